/*
 * Gson type token for reading a map of string to string.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests

import com.google.gson.reflect.TypeToken

class StringMapRequest : TypeToken<Map<String, String>>()
