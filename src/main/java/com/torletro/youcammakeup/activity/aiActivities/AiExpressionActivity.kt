/*
 * Hosts the AI expression feature. onCreate reads the source image id and entry source from the
 * intent, waits for the network task manager to initialise, loads the source image buffer on an IO
 * thread, and then on the main thread starts an AiExpressionHelper whose init callback adds a
 * Flutter fragment bound to the helper's cached engine. The helper calls back through UiAction
 * methods: onSave returns the result to EditViewActivity, and onImageSaved stores the result as
 * image buffer -5 before a delayed share dialog. finish and onDestroy release buffers, reset
 * makeup state and release the helper, with different steps for photo_edit entries.
 */
package com.torletro.youcammakeup.activity.aiActivities

import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.activity.EditViewActivity
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.torletro.youcammakeup.unit.PanelView as CustomBusySession
import com.torletro.youcammakeup.utility.AIHelper
import com.torletro.youcammakeup.utility.AiExpressionHelper
import com.torletro.youcammakeup.widgetpool.dialogs.SharePageDialog
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.concurrent.CallingThread
import com.pf.common.rx.hangup.RxHangUpSingle
import com.pf.common.utility.ConditionalGuards
import com.pf.common.utility.Log
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.MakeupMode
import com.pf.ymk.model.YMKFeatures
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.android.RenderMode
import io.reactivex.Single
import io.reactivex.SingleSource
import app.preferences.AppSettings
import rxfuture.toSingle as toRxSingle
import app.multilayer.BaseDialogFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

open class AiExpressionActivity : AiFeatureRoomActivity(), AiExpressionHelper.UiAction {
    /**
     * Stays 0 when the intent has no extra; prepareSourceBuffer looks the buffer up by this id,
     * and finish releases it for entries other than photo_edit.
     */
    private var sourceImageId: Long = 0
    lateinit var entrySource: AIHelper.EntrySource
    private var helper: AiExpressionHelper? = null
    private var flutterFragment: FlutterFragment? = null
    /**
     * Set only in prepareSourceBuffer; startHelper reads it, so the helper must not start before
     * the buffer is prepared or lateinit access throws.
     */
    lateinit var mSourceImageBuffer: ImageBufferWrapper

    private var initialized = false

    /**
     * True while a back press has been handed to the Flutter fragment; cleared by onConfirm,
     * onImageSaved or a back press with no fragment.
     */
    private var backPending = false

    open val eventFeature: YMKFeatures.EventFeature = YMKFeatures.EventFeature.AiExpression

    override fun onCreate(savedInstanceState: Bundle?) {
        // Opened first so the user sees progress during initialisation; the network chain closes
        // it in doFinally on both success and error.
        val busyIndicator = showBusyIndicator()
        sourceImageId = intent.getLongExtra("SOURCE_IMAGE_ID", 0L)
        // A missing or wrongly typed extra throws here; entrySource is set before super.onCreate
        // because finish and onDestroy branch on it.
        val ais = intent.getSerializableExtra("ENTRY_SOURCE")!! as AIHelper.EntrySource
        entrySource = ais

        // The saved state is not forwarded, so the base class starts fresh instead of restoring
        // earlier state.
        super.onCreate(null)

        // init
        AppSettings.markAiExpressionTileNew()

        if (YMKNetworkAPI.isNetworkAvailable()) {
            // The hang-up guard ties the chain to the activity condition, the buffer lookup runs
            // on IO, and the result is handled on main; the disposable is registered so it ends
            // with the activity.
            NetworkTaskManagerProvider.getNetworkTaskManager().getInitFuture()
                .toRxSingle(CallingThread.MAIN)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxHangUpSingle.hangUp(ConditionalGuards.activityCondition(this)))
                .observeOn(Schedulers.io())
                .flatMap { prepareSourceBuffer(it) }
                .doFinally { busyIndicator.close() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onEntryResult(it) }, { logCreateError(it) })
                .run { addDisposable(this) }

        } else {
            // Without a network the feature cannot start, so a dialog is shown whose buttons both
            // lead out of the activity.
            val retryMsg = getString(R.string.network_not_available)

            showErrorDialog(
                this,
                retryMsg,
                { dlg, datas -> onRetryClicked(dlg, datas) }) { dialog -> onDialogCancelled(dialog) }
        }

        // API 30 and above hide the status bar through the insets controller; older versions fall
        // back to the low-profile flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.decorView.windowInsetsController?.hide(WindowInsets.Type.statusBars())
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE
        }



        // clflurry
        val ymkLook = StatusManager.getInstance().getLookType()
        // Logs a feature-room page view with the current look type and eventFeature, which
        // subclasses may override.
        YMKPageViewFeatureRoomEvent.newBuilder()
            .setLookType(ymkLook).setFeature(eventFeature).setLobbyTab(YMKPageViewFeatureRoomEvent.LobbyTab.beautify).send()
    }

    /**
     * When the entry is not photo_edit, any open EditViewActivity is finished; the helper then
     * starts with addFlutterFragment as its init callback.
     */
    private fun onEntryResult(force: Boolean?) {
        if (entrySource != AIHelper.EntrySource.photo_edit) {
            Globals.getInstance().getEditViewActivity<EditViewActivity>()?.finish()
        }
        startHelper { addFlutterFragment() }
    }

    /**
     * Any failure in the start-up chain, including a missing source buffer, is logged and the
     * activity exits through onConfirm.
     */
    private fun logCreateError(e: Throwable) {
        Log.debugWithThrowable(TAG, "onCreate", e)
        onConfirm()
    }

    private fun onDialogCancelled(dialog: DialogInterface) {
        dismissDialogAndExit(dialog)
    }

    /**
     * The retry button behaves the same as cancelling: the dialog is dismissed and the activity
     * exits.
     */
    private fun onRetryClicked(dialog: DialogInterface, which: Int) {
        dismissDialogAndExit(dialog)
    }

    fun dismissDialogAndExit(dialog: DialogInterface) {
        dialog.dismiss()
        onConfirm()
    }

    private fun showDialogFragment(
        dialogFragment: BaseDialogFragment,
        tag: String
    ) {
        val conditions = ConditionalGuards.allOf(
            ConditionalGuards.activityCondition(this),
            ConditionalGuards.activityCondition(this)
        )

        // Returns silently when the activity condition fails, so no fragment transaction runs on
        // an unusable activity.
        if (!conditions.isSatisfied()) {
            return
        }

        val fm = supportFragmentManager
        if (fm.isDestroyed()) {
            return
        }
        val ft = fm.beginTransaction()
        // Any dialog already shown under the same tag is removed in the same transaction, so only
        // one stays visible.
        val oldFragment = fm.findFragmentByTag(tag)

        if (oldFragment != null) {
            ft.remove(oldFragment)
        }

        // Once state is saved, committing would throw, so nothing is shown;
        // executePendingTransactions applies the show at once.
        if (!fm.isStateSaved()) {
            ft.addToBackStack(null)
            dialogFragment.show(ft, tag)
            fm.executePendingTransactions()
        }
    }

    private fun scheduleShareDialog(busySession: CustomBusySession, imgPath: String) {
        // Waits 500 ms before trying; by then the activity may be gone, so
        // showShareDialogIfResumed checks its condition again.
        Globals.postDelayed({ showShareDialogIfResumed(this, imgPath, busySession) }, 500)
    }

    internal fun showShareDialogIfResumed(
        activity: AiExpressionActivity,
        imgPath: String,
        busySession: CustomBusySession
    ) {
        if (!ConditionalGuards.activityCondition(activity).isSatisfied()) {
            return
        }

        // Showing is deferred through runWhenShown rather than done directly.
        activity.runWhenShown { showSharePageDialog(activity, imgPath, busySession) }
    }

    private fun showSharePageDialog(
        activity: AiExpressionActivity,
        imgPath: String,
        busySession: CustomBusySession
    ) {
        val dialog = SharePageDialog()
        // -5 is the buffer id under which onImageSaved stored the decoded result.
        dialog.setImageId(-5L)
        dialog.setAiResult(true)
        dialog.setSourceImageId(activity.sourceImageId)
        dialog.setImagePath(imgPath)
        activity.showDialogFragment(dialog, "SharePageDialog")
        // The busy panel opened in onImageSaved is closed only after the dialog has been
        // requested.
        busySession.close()
    }

    private fun addFlutterFragment() {
        // Reuses a fragment already registered under the tag, so recreation does not add a second
        // Flutter view.
        flutterFragment =
            supportFragmentManager.findFragmentByTag("EXPRESSION_FRAGMENT") as FlutterFragment?
        if (flutterFragment == null) {
            // Requires helper to be set, because the fragment attaches to the helper's cached
            // engine by id.
            flutterFragment = FlutterFragment
                .withCachedEngine(helper!!.getEngineId())
                .renderMode(RenderMode.surface)
                .build()
            supportFragmentManager.beginTransaction()
                .add(R.id.flutterContainer, flutterFragment!!, "EXPRESSION_FRAGMENT")
                .commit()
        }
    }

    /**
     * The incoming value is ignored; a missing buffer throws, and the chain passes the error to
     * logCreateError.
     */
    fun prepareSourceBuffer(it: String): SingleSource<Boolean> {
        val sourceBuffer: ImageBufferWrapper =
            ViewEngine.getInstance()
                .getImageBuffer(sourceImageId) ?: throw IllegalStateException("sourceBuffer == null")
        mSourceImageBuffer = sourceBuffer
        setTargetImage(null)
        return Single.just(true)
    }

    open fun startHelper(afterInit: Runnable) {
        // afterInit is passed to the helper, which runs it when ready; the UiAction is attached
        // right after construction.
        helper = AiExpressionHelper(mSourceImageBuffer, entrySource, this, afterInit)
        helper!!.setUiAction(this)
    }

    override fun onSave(
        imgPath: String,
        params: Map<String, Any>?,
        isFreeFeature: Boolean
    ) {
        // Packs the path and the helper's params into the intent, opens EditViewActivity, then
        // finishes, which releases buffers.
        Log.info(TAG, "applyAndBackToPhotoEdit, imgPath: $imgPath")
        val aiResult = AIHelper.buildResult("TYPE_AI_EXPRESSION", imgPath)
        val aiExpressionSetting = AbstractMakeupState.AiExpressionSetting(
            params,
            isFreeFeature
        )

        val returnData: Intent = Intent().setClass(this, EditViewActivity::class.java)
            .putExtra("RESULT_IMAGE_PATH", aiResult)
            .putExtra("AI_EXPRESSION_SETTING", aiExpressionSetting)
        startActivity(returnData)
        finish()
    }

    override fun onConfirm() {
        // Cancels the helper and finishes; finishIfRootTask returns true in every case.
        finishIfRootTask()
        backPending = false
    }

    override fun finishIfRootTask(): Boolean {
        helper?.cancel()
        finish()
        return true
    }

    override fun onDetectionStart() {
        initialized = true
    }

    override fun finish() {
        // A photo_edit entry releases buffers -5 and -13 with false; any other entry releases its
        // source buffer with true.
        if (entrySource == AIHelper.EntrySource.photo_edit) {
            ViewEngine.getInstance().releaseImageBuffer(-5, false)
            ViewEngine.getInstance().releaseImageBuffer(-13, false)
        } else {
            ViewEngine.getInstance().releaseImageBuffer(sourceImageId, true)
        }
        super.finish()
    }

    override fun onDestroy() {
        // Clears the makeup and beauty modes, and on photo_edit refreshes the editor's image and
        // toolbar; the helper is released after super.onDestroy.
        StatusManager.getInstance().setMakeupMode(MakeupMode.UNDEFINED, false)
        StatusManager.getInstance().setBeautyMode(BeautyMode.UNDEFINED)

        if (entrySource == AIHelper.EntrySource.photo_edit) {
            Globals.getInstance().getEditViewActivity<EditViewActivity>()?.refreshImageState()
            Globals.getInstance().getEditViewActivity<EditViewActivity>()?.resetToolbarState()
        }
        super.onDestroy()
        helper?.release()
    }

    override fun handleBackPress() {
        // With a fragment present, the back press goes to Flutter and the flag stays set until a
        // callback clears it; otherwise the activity exits.
        if (flutterFragment != null) {
            backPending = true
            flutterFragment!!.onBackPressed()
        } else {
            backPending = false
            onConfirm()
        }
    }

    override fun onImageSaved(imgPath: String) {
        backPending = false

        // The first element of the decoded pair is stored as buffer -5, which the share dialog
        // reads by id and finish releases for photo_edit.
        val aiResultBitdata = AIHelper.decodeBitmap(imgPath).first
        ViewEngine.getInstance().setImageBuffer(-5, ImageBufferWrapper(aiResultBitdata))

        // The busy indicator is used as a panel with the saved-image layout, and it stays open
        // until showSharePageDialog closes it.
        val busyIndicator = showBusyIndicator(0L, 0) as CustomBusySession
        busyIndicator.setLayoutResource(R.layout.image_saved_dialog)
        scheduleShareDialog(busyIndicator, imgPath)
    }

    companion object {
        private const val TAG = "AiExpressionActivity"
    }
}
