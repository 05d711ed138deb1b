package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests

import models.OrderResponse
import typeref.TypeCapture

/**
 * Captures OrderResponse as the target type for a converter.
 */
class OrderResponseRequest : TypeCapture<OrderResponse>()
