package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests

import typeref.TypeCapture

/**
 * Captures Any as the target type, so the payload stays untyped.
 */
class ObjectPayloadRequest : TypeCapture<Any>()
