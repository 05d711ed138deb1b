/*
 * Gson type token whose captured type is Any, seen as Object.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests

import com.google.gson.reflect.TypeToken

class ObjectAckRequest : TypeToken<Any>()
