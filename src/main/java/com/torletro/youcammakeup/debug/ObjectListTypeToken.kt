package com.torletro.youcammakeup.debug

import com.google.gson.reflect.TypeToken

/**
 * Gson TypeToken capturing List<Any>, the same type ListOfObjectToken holds.
 */
class ObjectListTypeToken : TypeToken<List<Any>>()
