/*
 * Rebuilds the last saved editing session: unless restore is disabled, it takes the effects from
 * SessionRestoreUtil.cachedSessionInfo, wraps them in a payload and passes both to
 * saveSessionState, reporting the outcome once through onFinish.
 */
package com.torletro.youcammakeup.utility

import com.torletro.youcammakeup.template.TemplateUtils
import com.pf.common.utility.Log
import com.pf.ymk.model.YMKPrimitiveData
import com.pf.ymk.template.LocalizedString
import java.util.Calendar

suspend fun restoreSession(onFinish: (Boolean) -> Unit) {
    Log.debug("SessionRestoreUtil", "restoreSession start. Time: ${Calendar.getInstance().time}")

    // Reports failure through onFinish when restore is disabled.
    if (!SessionRestoreUtil.isEnableRestoreSession) {
        onFinish(false)
        return
    }

    // The !! reads below need cachedSessionInfo to be non-null by then; if it is still null they
    // throw NullPointerException.
    if (SessionRestoreUtil.cachedSessionInfo == null) {
        SessionRestoreUtil.needShowRestoreDialog()
    }

    val effectList = SessionRestoreUtil.cachedSessionInfo!!.effects
    Log.debug("SessionRestoreUtil", "restoreSession: readEffects complete. effects size: ${effectList.size}")
    // Payload with NULL_TEMPLATE_ID whose only job here is to carry the cached effects.
    val data = YMKPrimitiveData.Payload2(
        "",
        "",
        "",
        TemplateUtils.NULL_TEMPLATE_ID, 
        LocalizedString(""),
        LocalizedString(""),
        YMKPrimitiveData.SourceType.DEFAULT,
        true
    )
    data.setEffects(effectList)

    val succeeded = SessionRestoreUtil.saveSessionState(SessionRestoreUtil.cachedSessionInfo!!, data)
    onFinish(succeeded)

    Log.debug("SessionRestoreUtil", "restoreSession end. Time: ${Calendar.getInstance().time}")
}
