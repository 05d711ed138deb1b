package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests

import app.network.response.SkuResponse
import typeref.TypeCapture

/**
 * Captures SkuResponse as the target type for a converter.
 */
class ProductResponseRequest : TypeCapture<SkuResponse>()
