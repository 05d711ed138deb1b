/*
 * Gson type token that keeps SkincareListResponse's type at runtime.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.skincare;

import com.google.gson.reflect.TypeToken;

class SkincareListResponseType extends TypeToken<SkincareListResponse> {
}
