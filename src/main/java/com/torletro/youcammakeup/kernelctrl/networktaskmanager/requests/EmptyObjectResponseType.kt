package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests

import typeref.TypeCapture

/**
 * Captures Any; the body type is left untyped for Gson.
 */
class EmptyObjectResponseType : TypeCapture<Any>()
