/*
 * Saves fetched eternal user info as JSON in EternalPrefs, then runs the optional callback;
 * failures are dropped.
 */
package com.renvivel.credit

import com.renvivel.utils.ResultCallback
import com.renvivel.yce.model.ApiFailure
import com.renvivel.yce.model.YceUserInfo

class EternalUserInfoCallback(val successCallback: (() -> Unit)?) : ResultCallback<YceUserInfo> {
    override fun onSuccess(data: YceUserInfo) {
        EternalPrefs.saveEternalUserInfo(data.toJson())
        // Runs after the save, so the callback can read the stored info.
        successCallback?.invoke()
    }

    override fun onFailure(apiFailure: ApiFailure) {
    }
}
