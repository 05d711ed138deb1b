package com.torletro.youcammakeup.kernelctrl.networktaskmanager.skincare;

import typeref.TypeCapture;

/**
 * Captures SkincareBrandResponse as a runtime type token for deserialization.
 */
class SkincareBrandResponseType extends TypeCapture<SkincareBrandResponse> {
}
