/*
 * Gson type token that reads a response body as plain Any.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests

import com.google.gson.reflect.TypeToken

class ObjectResponseType : TypeToken<Any>()
