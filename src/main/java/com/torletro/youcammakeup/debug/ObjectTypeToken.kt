package com.torletro.youcammakeup.debug

import com.google.gson.reflect.TypeToken

/**
 * Gson TypeToken capturing plain Any, for reading JSON with no target class.
 */
class ObjectTypeToken : TypeToken<Any>()
