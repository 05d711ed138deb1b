package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import typeref.TypeCapture;

/**
 * Captures Object as its type argument for TypeCapture.
 */
class ObjectTypeTokenL extends TypeCapture<Object> {
    public ObjectTypeTokenL() {
    }
}
