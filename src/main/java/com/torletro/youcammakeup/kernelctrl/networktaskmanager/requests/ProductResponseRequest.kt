/*
 * Type token that tells a Gson converter to build SkuResponse.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests

import app.network.response.SkuResponse
import com.google.gson.reflect.TypeToken

class ProductResponseRequest : TypeToken<SkuResponse>()
