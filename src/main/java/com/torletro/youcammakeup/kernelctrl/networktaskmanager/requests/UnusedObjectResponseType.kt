/*
 * Gson type token declaring Any as the response type to parse.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests

import com.google.gson.reflect.TypeToken

class UnusedObjectResponseType : TypeToken<Any>()
