package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests

import typeref.TypeCapture

/**
 * Captures Any, so Gson yields untyped maps and lists for the body.
 */
class ObjectResponseType : TypeCapture<Any>()
