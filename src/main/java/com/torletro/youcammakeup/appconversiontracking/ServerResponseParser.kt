/*
 * Turns the HTTP reply of the conversion request into a ConversionTrackingResponse as the final
 * step of the NetTask chain.
 */
package com.torletro.youcammakeup.appconversiontracking

import com.torletro.youcammakeup.data.appconversiontracking.ConversionTrackingResponse
import com.renvivel.model.Model
import com.pf.common.utility.Log
import com.pf.common.utility.NetTask
import com.pf.common.utility.PromisedTask

internal class ServerResponseParser : PromisedTask<NetTask.HttpResponse, Void, ConversionTrackingResponse>() {
    override fun process(param: NetTask.HttpResponse): ConversionTrackingResponse? {
        // A status other than 200, or a null or empty body, gives null, which the view model
        // reports as ERROR.
        return if (param.responseCode != 200 || param.body == null || param.body.isEmpty()) {
            Log.debug("AppConversionTrackingViewModel", "Get response failed")
            null
        } else Model.parseModel(ConversionTrackingResponse::class.java, param.body)
    }
}
