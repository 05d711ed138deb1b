package com.torletro.youcammakeup.debug

import typeref.TypeCapture

/**
 * Subclassing pins List<Any> as a generic type that survives erasure at runtime.
 */
class ListOfObjectToken : TypeCapture<List<Any>>()
