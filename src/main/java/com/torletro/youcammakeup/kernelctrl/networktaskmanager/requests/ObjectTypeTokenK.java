package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import typeref.TypeCapture;

/**
 * Captures Object as its type argument for TypeCapture.
 */
class ObjectTypeTokenK extends TypeCapture<Object> {
    public ObjectTypeTokenK() {
    }
}
