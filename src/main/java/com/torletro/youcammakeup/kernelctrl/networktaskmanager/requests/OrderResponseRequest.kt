package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests

import app.network.response.GsonBaseResponse
import com.google.gson.reflect.TypeToken

/**
 * Captures the order response (a GsonBaseResponse, as OrderRequests reads it) as the target type for a converter.
 */
class OrderResponseRequest : TypeToken<GsonBaseResponse>()
