package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests

import typeref.TypeCapture

/**
 * Captures Any, so Gson parses the body as a generic object tree.
 */
class UnusedObjectResponseType : TypeCapture<Any>()
