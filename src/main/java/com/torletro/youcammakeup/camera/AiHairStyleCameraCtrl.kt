/*
 * AI hairstyle live-cam controller. On resume it saves the user's live-cam mode preference, writes
 * its own mode and hides most camera controls. On pause it writes the saved mode back. Analytics
 * pass only through sendEvent, which lets through only YMKAIHairStyleLivecamEvent; back, camera
 * switch and show each send one carrying the current hairstyle. A captured frame is wrapped,
 * cached under a fixed image id and handed to the edit screen, and then this activity finishes.
 * applySavedMode must run before restoreSavedMode, since savedMode starts at 0 and would otherwise
 * be written back as the mode.
 */
package com.torletro.youcammakeup.camera

import android.content.Intent
import android.view.View

import androidx.fragment.app.FragmentActivity


import com.torletro.clgpuimage.GPUImage
import com.torletro.youcammakeup.BaseFragmentActivity
import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.activity.EditViewActivity
import com.torletro.youcammakeup.clflurry.FlurryBaseEvent
import com.torletro.youcammakeup.clflurry.YMKAIHairStyleLivecamEvent
import com.torletro.youcammakeup.clflurry.YMKLiveCamEvent
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.torletro.youcammakeup.utility.AIHairStyleHelper
import com.torletro.youcammakeup.utility.AIHelper
import com.torletro.youcammakeup.utility.DownloadUseUtils
import com.torletro.youcammakeup.utility.LowMemoryRestriction
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.utility.ViewGroupHelper
import com.pf.makeupcam.camera.GPUImageCameraView
import com.pf.makeupcam.camera.LiveMakeupCtrl
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.MakeupMode

import app.multilayer.ActivityHost
import app.multilayer.IntentLauncher

class AiHairStyleCameraCtrl(
    activity: FragmentActivity,
    baseSupport: ActivityHost,
    accountHoldSupport: BaseFragmentActivity.PurchaseHelper,
    rootView: View,
    cameraGLSurfaceView: GPUImageCameraView,
    cameraCtrlListener: CameraEventListener,
) : CameraCtrl(activity, baseSupport, accountHoldSupport, rootView, cameraGLSurfaceView, cameraCtrlListener) {

    /**
     * Live-cam mode value written to preferences while this controller is resumed, and compared
     * with savedMode to decide whether a write is needed.
     */
    val aiHairStyleMode = 3

    /**
     * Holds the mode read in applySavedMode so restoreSavedMode can put it back; it is 0 until the
     * first resume.
     */
    var savedMode = 0

    /**
     * The hairstyle field of every event this controller sends, taken as the string form of the
     * helper's current hairstyle.
     */
    fun getHairStyleInfo(): String {
        return AIHairStyleHelper.getCurrentHairStyle().toString()
    }

    /**
     * The back event is sent before finish. When the back came from a user click and Globals
     * reports this is the last activity, the launcher is started first.
     */
    override fun onBack(isUserClickBack: Boolean) {
        val event = YMKAIHairStyleLivecamEvent.builder()
            .setOperation(YMKAIHairStyleLivecamEvent.Builder.Operation.back)
            .setHairStyle(getHairStyleInfo())
            .build()
        sendEvent(event)


        if (isUserClickBack && Globals.isLastActivity(activity)) {
            IntentLauncher.startLauncher(activity)
        }

        activity.finish()
    }


    /**
     * The parent switches the camera first, so the change_camera event is sent only after the
     * switch call returns.
     */
    override fun switchCamera() {
        super.switchCamera()

        val event = YMKAIHairStyleLivecamEvent.builder()
            .setHairStyle(getHairStyleInfo())
            .setOperation(YMKAIHairStyleLivecamEvent.Builder.Operation.change_camera).build()
        sendEvent(event)
    }

    /**
     * Record mode changes are deliberately ignored here.
     */
    override fun onRecordModeChanged(isVideo: Boolean) {

    }

    /**
     * The mode container is hidden once the parent has bound views, and hidden again on each
     * resume.
     */
    override fun bindViews() {
        super.bindViews()
        ViewGroupHelper.fromView(
            rootView,
            R.id.cameraModeContainer,
        ).gone()
    }

    /**
     * Only events whose runtime class matches an entry exactly are sent; subclasses do not match.
     */
    val eventClasses = listOf(
        YMKAIHairStyleLivecamEvent::class.java,
    )

    /**
     * A null event is ignored. Any event not in eventClasses is silently dropped, including ones
     * the parent passes here. A matching event is sent once and the loop returns.
     */
    override fun sendEvent(event: FlurryBaseEvent?) {
        if (event == null) return
        eventClasses.forEach {
            if (event.javaClass == it) {
                event.send()

                return
            }
        }
    }

    override fun sendLeavingPageEvent() {
        // Make sure parent method won't be called.
    }

    /**
     * The user's mode is written back before the parent pause runs.
     */
    override fun onPauseCamera() {
        restoreSavedMode()
        super.onPauseCamera()
    }

    /**
     * Stores the stay start time in nanoseconds on the shared YMKLiveCamEvent field, then sends
     * the show event.
     */
    override fun logShowEvent() {
        YMKLiveCamEvent.stayStartTime = System.nanoTime()

        val event = YMKAIHairStyleLivecamEvent.builder()
            .setHairStyle(getHairStyleInfo())
            .setOperation(YMKAIHairStyleLivecamEvent.Builder.Operation.show).build()
        sendEvent(event)
    }

    /**
     * applySavedMode runs first, so the preference already holds aiHairStyleMode when the parent
     * resume runs.
     */
    override fun onResumeCamera() {
        applySavedMode()
        super.onResumeCamera()
        // Scale type is set after super.onResumeCamera(), which could otherwise reset it.
        cameraView.gpuImage.setScaleType(GPUImage.ScaleType.FIT_XY_CAMERA_YUV_BUFFER)

        // The content and click target views are hidden too, leaving essentially only the capture
        // path visible.
        ViewGroupHelper.fromView(
            rootView,
            contentView,
            clickTargetView,
            R.id.cameraResetEffectIcon,
            R.id.lookAndCategoryArea,
            R.id.cameraPhotoPickerButton,
            R.id.videoRecModeBtn,
            R.id.cameraModeContainer,
            R.id.skinCareEntry,
            R.id.camera_detail_button,
            R.id.compareButton,
            R.id.cameraTimerModeButton
        ).gone()
        scheduleMainTask()
    }

    /**
     * Attaches the captured buffer to a new wrapper, sets the status image id, caches the buffer
     * under that same id, opens the editor and finishes this activity; it always returns false.
     */
    override fun handleImageSaved(result: LiveMakeupCtrl.CaptureResult2?, makeupState: MakeupState?, isLookUserCreate: Boolean): Boolean {
        val imageBufferWrapper = ImageBufferWrapper()
        imageBufferWrapper.attach(LiveMakeupCtrl.getCapturedBuffer())

        // The captured frame is stored under image id -14.
        StatusManager.getInstance().setImageId(-14, null)
        ViewEngine.getInstance().putCachedBuffer(-14, imageBufferWrapper)
        openEditView(-14)
        activity.finish()
        return false
    }

    fun openEditView(imageId: Long) {
        // On low-memory devices the edit intent carries only the entry source: no template extra
        // and no status changes.
        if (LowMemoryRestriction.isLowMemoryDevice()) {
            activity.startActivity(IntentLauncher.buildEditViewIntent(activity).putExtra("ENTRY_SOURCE", AIHelper.EntrySource.camera))
        } else {
            // Unlocks editing and sets the image id with no owner before launching the editor,
            // whose template extra asks for AI_HAIRSTYLE makeup and beauty modes.
            StatusManager.getInstance().setEditLocked(false)
            StatusManager.getInstance().setImageIdWithOwner(imageId, null)
            val intent = Intent()
                .setClass(activity, EditViewActivity::class.java)
                .putExtra("ENTRY_SOURCE", AIHelper.EntrySource.camera)
                .putExtra(
                    "EXTRA_KEY_DOWNLOADED_TEMPLATE",
                    DownloadUseUtils.UseTemplate.UseTemplateBuilder()
                        .setMakeupMode(MakeupMode.AI_HAIRSTYLE)
                        .setBeautyMode(BeautyMode.AI_HAIRSTYLE).build()
                )
            activity.startActivity(intent)
        }
    }

    fun restoreSavedMode(){
        // For example, savedMode 1 writes 1 back, while savedMode 3 equals aiHairStyleMode and
        // skips the write.
        if (aiHairStyleMode != savedMode) {
            PreferenceHelper.setLiveCamMode(savedMode)
        }
    }

    fun applySavedMode() {
        // For example, a stored mode of 1 is kept in savedMode and replaced by 3; a stored 3 is
        // kept and nothing is written.
        savedMode = PreferenceHelper.getLiveCamMode()
        if (aiHairStyleMode != savedMode) {
            PreferenceHelper.setLiveCamMode(aiHairStyleMode)
        }
    }
}
