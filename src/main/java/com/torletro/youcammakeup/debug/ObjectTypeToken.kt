package com.torletro.youcammakeup.debug

import typeref.TypeCapture

/**
 * Subclassing pins Any as the captured type argument at runtime.
 */
class ObjectTypeToken : TypeCapture<Any>()
