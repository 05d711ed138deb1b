package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import com.google.gson.reflect.TypeToken;

/**
 * Captures Object as its type argument for TypeToken.
 */
class ObjectTypeTokenN extends TypeToken<Object> {
    public ObjectTypeTokenN() {
    }
}
