package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests

import typeref.TypeCapture

/**
 * Captures Any as the target type, so the result stays untyped.
 */
class ObjectResultRequest : TypeCapture<Any>()
