package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import typeref.TypeCapture;

class ObjectTypeTokenO extends TypeCapture<Object> {
    public ObjectTypeTokenO() {
    }
}
