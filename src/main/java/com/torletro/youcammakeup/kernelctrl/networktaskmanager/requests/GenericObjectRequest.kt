/*
 * Gson type token capturing Any, which Gson sees as Object.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests

import com.google.gson.reflect.TypeToken

class GenericObjectRequest : TypeToken<Any>()
