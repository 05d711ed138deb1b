/*
 * Gson type token for responses read as a plain Any.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests

import com.google.gson.reflect.TypeToken

class EmptyObjectResponseType : TypeToken<Any>()
