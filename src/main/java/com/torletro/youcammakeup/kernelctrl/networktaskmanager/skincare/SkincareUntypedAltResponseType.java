/*
 * Type token for Object, so replies decode untyped into Gson's default structures.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.skincare;

import com.google.gson.reflect.TypeToken;

class SkincareUntypedAltResponseType extends TypeToken<Object> {
}
