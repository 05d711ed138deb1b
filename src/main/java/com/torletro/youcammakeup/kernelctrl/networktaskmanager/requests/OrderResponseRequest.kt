package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests

import models.OrderResponse
import com.google.gson.reflect.TypeToken

/**
 * Captures OrderResponse as the target type for a converter.
 */
class OrderResponseRequest : TypeToken<OrderResponse>()
