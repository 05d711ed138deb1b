/*
 * Runtime Gson type token for a response body typed only as Any.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests

import com.google.gson.reflect.TypeToken

class ObjectResponseTypeB : TypeToken<Any>()
