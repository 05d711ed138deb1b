/*
 * Gson type token that keeps SkincareBrandResponse's type at runtime.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.skincare;

import com.google.gson.reflect.TypeToken;

class SkincareBrandResponseType extends TypeToken<SkincareBrandResponse> {
}
