package com.torletro.youcammakeup.kernelctrl.networktaskmanager.skincare;

import typeref.TypeCapture;

/**
 * A second Object type token, kept as its own class.
 */
class SkincareUntypedAltResponseType extends TypeCapture<Object> {
}
