package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests

import typeref.TypeCapture

/**
 * Captures the generic type Any for a converter that needs a concrete type token.
 */
class ObjectResponseTypeB : TypeCapture<Any>()
