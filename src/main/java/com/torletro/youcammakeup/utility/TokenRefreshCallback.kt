/*
 * Receives the credit token reload for the hairstyle helper: the loaded tokens update the credit
 * totals, then on the UI thread the room's error is cleared (code 0) and the subscription status
 * is reported. A failure is logged and, on the UI thread, clears the error when treatAsSuccess is
 * set or reports code -1 with the failure's text. When the host screen is gone, neither UI step
 * runs.
 */
package com.torletro.youcammakeup.utility

import com.renvivel.credit.CreditUtils
import com.renvivel.utils.ListCallback
import com.renvivel.yce.model.ApiFailure
import com.renvivel.yce.model.GetTokenResult
import com.pf.common.utility.Log

class TokenRefreshCallback(
    private val helper: AIHairStyleHelper,
    private val treatAsSuccess: Boolean
) : ListCallback<GetTokenResult> {
    companion object {
        private fun applyRefreshSuccess(helper: AIHairStyleHelper) {
            helper.reportFeatureRoomError(0L, null)
            helper.reportSubscriptionStatus()
        }

        private fun applyRefreshResult(
            success: Boolean,
            helper: AIHairStyleHelper,
            error: ApiFailure
        ) {
            if (success) {
                helper.reportFeatureRoomError(0L, null)
            } else {
                helper.reportFeatureRoomError(-1L, error.error)
            }
        }
    }

    override fun onListLoaded(list: List<GetTokenResult>) {
        CreditUtils.updateCreditsFromTokens(list)
        Log.debug("AIHairStyleHelper", "getToken onSuccess totalAmount=${CreditUtils.getCreditInfo().getTotalAmount()}")
        helper.getHostActivity()?.runOnUiThread { applyRefreshSuccess(helper) }
    }

    override fun onFailure(error: ApiFailure) {
        Log.error("AIHairStyleHelper", "getToken onError error=${error.error}")
        helper.getHostActivity()?.runOnUiThread {
            applyRefreshResult(treatAsSuccess, helper, error)
        }
    }
}
