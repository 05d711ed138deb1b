package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests

import typeref.TypeCapture

/**
 * Captures Any as the target type, so the converter gets no field-level typing from it.
 */
class GenericObjectRequest : TypeCapture<Any>()
