package com.torletro.youcammakeup.debug

import typeref.TypeCapture

/**
 * Subclassing pins List<Any> as the captured type argument at runtime.
 */
class ObjectListTypeToken : TypeCapture<List<Any>>()
