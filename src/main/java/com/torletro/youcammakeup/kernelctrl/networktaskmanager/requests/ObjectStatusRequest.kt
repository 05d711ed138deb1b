package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests

import typeref.TypeCapture

/**
 * Captures Any as the target type, so the status stays untyped.
 */
class ObjectStatusRequest : TypeCapture<Any>()
