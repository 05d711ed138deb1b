package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests

import typeref.TypeCapture

/**
 * Captures Any as the target type, so the acknowledgement stays untyped.
 */
class ObjectAckRequest : TypeCapture<Any>()
