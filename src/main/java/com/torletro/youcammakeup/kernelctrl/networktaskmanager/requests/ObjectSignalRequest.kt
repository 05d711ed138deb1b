/*
 * Type token that gives Gson Any, read as Object, as target.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests

import com.google.gson.reflect.TypeToken

class ObjectSignalRequest : TypeToken<Any>()
