package com.torletro.youcammakeup.kernelctrl.networktaskmanager.skincare;

import typeref.TypeCapture;

/**
 * Captures the generic type SkincareListResponse so a converter can read it at runtime.
 */
class SkincareListResponseType extends TypeCapture<SkincareListResponse> {
}
