/*
 * Plugs an AI lighting enhancer into the shared enhance-activity flow and hands its results to
 * EditViewActivity. initEnhancer builds the helper from the inherited buffer and entry source;
 * onSaveRequested logs a tryout event, then passes the result and intensity to the editor.
 * finishIfRootTask sends photo-edit callers bound for the beauty agent back to the editor.
 */
package com.torletro.youcammakeup.activity.aiActivities

import android.content.Intent
import com.torletro.youcammakeup.activity.EditViewActivity
import com.torletro.youcammakeup.clflurry.YMKApplyBaseEvent
import com.torletro.youcammakeup.clflurry.YMKTryoutEvent
import com.torletro.youcammakeup.regrouping.MakeupMenuBottomToolbarRegroupingViewModel
import com.torletro.youcammakeup.utility.AIHelper
import com.torletro.youcammakeup.utility.AiLightingEnhanceHelper
import com.pf.common.utility.Log
import com.pf.ymk.model.YMKFeatures
import com.pf.common.utility.StringUtils

class AiLightingActivity : AiEnhanceActivity() {
    companion object {
        /**
         * Serves both as the result type in buildResult and as RESULT_CANCELLED_TYPE, so the
         * editor can tell which tool returned.
         */
        private const val TYPE_AI_LIGHTING = "TYPE_AI_LIGHTING"
    }

    /**
     * getEventFeature returns this field, so reassigning it changes the reported feature.
     */
    @JvmField
    var feature: YMKFeatures.EventFeature = YMKFeatures.EventFeature.AiLighting

    // True when the caller asked to navigate back to the beauty agent
    private val isBeautyAgentTobeBack: Boolean
        get() {
            val naviBack = intent?.getStringExtra("naviBackTarget")
            val isFromBeautyAgent = StringUtils.equals("beautyAgent", naviBack, true)
            return isFromBeautyAgent
        }

   override fun getEventFeature(): YMKFeatures.EventFeature {
        return feature
    }

    override fun finishIfRootTask(): Boolean {
        // Both conditions must hold; any other case keeps the base class behavior.
        if (entrySource == AIHelper.EntrySource.photo_edit && isBeautyAgentTobeBack) {
            val intent = Intent()
                .setClass(this@AiLightingActivity, EditViewActivity::class.java)
                .putExtra("RESULT_CANCELLED_TYPE", TYPE_AI_LIGHTING)
                .putExtra("naviBackTarget", "beautyAgent")

            startActivity(intent)

            finish()
            return true
        } else {
            return super.finishIfRootTask()
        }
    }

    override fun onSaveRequested(imgPath: String, params: Map<String, Any>?) {
        Log.info("AiEnhanceActivity", "applyAndBackToPhotoEdit, imgPath: $imgPath")

        // params must map "intensity" to a numeric String, e.g. "75" becomes 75; a missing or
        // non-numeric value throws here or below.
        var resultPair = AIHelper.AiResultBuilder.buildResult(TYPE_AI_LIGHTING, imgPath);

        //send Logs
        YMKTryoutEvent(
            YMKFeatures.EventFeature.AiLighting,
            YMKTryoutEvent.Page.FEATURE_ROOM,
            MakeupMenuBottomToolbarRegroupingViewModel.ItemType.EDIT
        )
            .also { it ->  YMKApplyBaseEvent.logReshapeIntensity(
                YMKFeatures.EventFeature.AiLighting,
                (params?.get("intensity") as String).toInt(),
                it)
            }
            .send();


        val intent = Intent()
            .setClass(this@AiLightingActivity, EditViewActivity::class.java)
            .putExtra("RESULT_IMAGE_PATH", resultPair)
            .putExtra("AI_LIGHTING_INTENSITY_SETTING", (params?.get("intensity") as String).toInt())

        // Forwards the caller's target only when present, so the editor can continue the return
        // chain.
        val naviBackTarget = this@AiLightingActivity.intent?.getStringExtra("naviBackTarget")

        if (naviBackTarget != null) {
            intent.putExtra("naviBackTarget", naviBackTarget)
        }

        startActivity(intent)

        finish()
    }

    override fun initEnhancer(afterInit: Runnable) {
        // afterInit goes to the helper rather than running here.
        enhancer = AiLightingEnhanceHelper(sourceImageBuffer, entrySource, this@AiLightingActivity, afterInit)
        enhancer?.setUiAction(this@AiLightingActivity)
    }
}
