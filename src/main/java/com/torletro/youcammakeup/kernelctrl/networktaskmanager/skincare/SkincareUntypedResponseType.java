package com.torletro.youcammakeup.kernelctrl.networktaskmanager.skincare;

import typeref.TypeCapture;

/**
 * Type token for Object, used where the response shape is left unparsed.
 */
class SkincareUntypedResponseType extends TypeCapture<Object> {
}
