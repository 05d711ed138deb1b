package com.torletro.youcammakeup.debug

import com.google.gson.reflect.TypeToken

/**
 * Gson TypeToken capturing List<Any>, so the generic type survives erasure.
 */
class ListOfObjectToken : TypeToken<List<Any>>()
