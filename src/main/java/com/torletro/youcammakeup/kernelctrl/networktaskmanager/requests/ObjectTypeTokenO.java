/*
 * Named TypeToken subclass fixing Object as the captured type argument.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import com.google.gson.reflect.TypeToken;

class ObjectTypeTokenO extends TypeToken<Object> {
    public ObjectTypeTokenO() {
    }
}
