/*
 * Runs the AI replace feature as a Flutter screen, but only when the network is available.
 * onCreate waits for the network task manager to finish initialising. It then copies the
 * ViewEngine source image into a private buffer on an io thread and builds an AIReplaceHelper
 * whose callback attaches a FlutterFragment on the helper's cached engine. Without a network, an
 * error dialog appears instead, and any way of closing it cancels the room. Results reach
 * openImage, which logs a tryout event with the helper's extra params before returning to
 * EditViewActivity. finish and onDestroy release buffers and reset shared state as for the removal
 * room.
 */
package com.torletro.youcammakeup.activity.aiActivities

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.activity.EditViewActivity
import com.torletro.youcammakeup.clflurry.YMKApplyBaseEvent
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent
import com.torletro.youcammakeup.clflurry.YMKTryoutEvent
import com.torletro.youcammakeup.jniproxy.CImageBuffer
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.torletro.youcammakeup.regrouping.MakeupMenuBottomToolbarRegroupingViewModel
import com.torletro.youcammakeup.utility.AIHelper
import com.torletro.youcammakeup.utility.AIReplaceHelper
import com.torletro.youcammakeup.utility.HistoryPageHelper
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.concurrent.CallingThread
import com.pf.common.rx.hangup.RxHangUpSingle
import com.pf.common.utility.ConditionalGuards
import com.pf.common.utility.Log
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.MakeupMode
import com.pf.ymk.model.YMKFeatures
import futures.FutureConverter
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.android.RenderMode
import app.multilayer.IntentLauncher
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AiReplaceActivity : AiFeatureRoomActivity(), AIReplaceHelper.UiActions {

    companion object

    /**
     * Stays null when there is no network or the setup chain fails, so the safe calls in onDestroy
     * then do nothing.
     */
    private var presenter: AIReplaceHelper? = null
    private var flutterFragment: FlutterFragment? = null

    private var sourceImageId = 0L
    private lateinit var entrySource: AIHelper.EntrySource
    private var deeplink: String? = null
    private var imageBuffer: ImageBufferWrapper? = null

    /**
     * Set when a back press is forwarded to the Flutter fragment and cleared by onCancel. finish
     * reads it only for entry sources other than photo_edit.
     */
    private var backPressed: Boolean = false


    /**
     * Releases the two fixed buffer ids for photo_edit, or the intent's source id for any other
     * entry, before super.finish.
     */
    override fun finish() {
        if (entrySource != AIHelper.EntrySource.photo_edit) {
            if (backPressed) {
                onBeforeFinish()
            }
        }
        if (entrySource == AIHelper.EntrySource.photo_edit) {
            ViewEngine.getInstance().releaseImageBuffer(-5, false)
            ViewEngine.getInstance().releaseImageBuffer(-13, false)
        } else {
            ViewEngine.getInstance().releaseImageBuffer(sourceImageId, true)
        }
        super.finish()
    }

    /**
     * Only delegates to the base implementation.
     */
    override fun onGoCreditsIapPage(feature: String, guid: String?, dic: Map<String, Any?>?) {
        super.onGoCreditsIapPage(feature, guid, dic)
    }

    /**
     * A null or blank feature falls back to AI_REPLACE, and so does a name that fromString cannot
     * match. For example, "" and an unknown tab name both open the AI_REPLACE tab.
     */
    override fun openHistory(feature: String?) {
        val historyType = feature?.let { if (it.isBlank()) null else it }
            ?: HistoryPageHelper.HistoryPageTab.AI_REPLACE.toString()

        IntentLauncher.startHistoryPage(
            this,
            HistoryPageHelper.HistoryPageTab.fromString(historyType) ?: HistoryPageHelper.HistoryPageTab.AI_REPLACE,
            null,
            HistoryPageHelper.HistoryEntrySource.FEATURE_ROOM
        )
    }

    /**
     * Hands back navigation to Flutter once the fragment exists. Otherwise it cancels at once.
     */
    override fun handleBackPress() {
        if (flutterFragment != null) {
            backPressed = true
            flutterFragment!!.onBackPressed()
        } else {
            backPressed = false
            onCancel()
        }
    }

    override fun onCancel() {
        finishIfRootTask()
        backPressed = false
    }

    /**
     * super.onCreate receives null, so no saved state, fragments included, is restored.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val sp = showBusyIndicator()
        super.onCreate(null)
        setContentView(R.layout.activity_flutter_special_room)

        sourceImageId = intent.getLongExtra("SOURCE_IMAGE_ID", 0L)
        // ENTRY_SOURCE must be an AIHelper.EntrySource value. A missing extra, or one of another
        // type such as a string, throws at this line.
        entrySource = intent.getSerializableExtra("ENTRY_SOURCE")!! as AIHelper.EntrySource
        deeplink = intent.getStringExtra("deeplink")

        // YMK Event
        YMKPageViewFeatureRoomEvent.builder().feature(YMKFeatures.EventFeature.AiReplace)
            .lobbyTab(YMKPageViewFeatureRoomEvent.LobbyTab.edit).send()

        // All further setup happens only in this branch. Without a network no helper or fragment
        // is created, and the dialog below is the only way out.
        if (YMKNetworkAPI.isNetworkAvailable()) {
            // Emits once the network task manager's init future completes, converted to a Single
            // on the main thread. The hang-up guard then holds it until the activity condition
            // allows it.
            addDisposable(
                FutureConverter.toSingle(NetworkTaskManagerProvider.getNetworkTaskManager().getInitFuture(), CallingThread.MAIN)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(RxHangUpSingle.hangUp(ConditionalGuards.activityCondition(this)))
                    .observeOn(Schedulers.io())
                    .flatMap { downloadPath ->
                        val sourceBuffer =
                            ViewEngine.getInstance().getImageBuffer(sourceImageId) ?: throw IllegalStateException("sourceBuffer == null")
                        // Allocates a buffer with the source's dimensions and bytes per pixel,
                        // then copies the pixels, so the helper holds its own image independent of
                        // the ViewEngine buffer.
                        imageBuffer = ImageBufferWrapper()
                        imageBuffer!!.allocate(
                            sourceBuffer.getWidth(),
                            sourceBuffer.getHeight(),
                            sourceBuffer.getBytesPerPixel()
                        )
                        CImageBuffer.copy(sourceBuffer.getImageBuffer(), imageBuffer!!.getImageBuffer())
                        Single.just(true)
                    }
                    .doFinally { sp.close() }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // The helper runs attachFlutterFragment through its afterInit callback.
                        initPresenter {
                            attachFlutterFragment()
                        }
                    }, {
                        Log.debugWithThrowable("AIReplaceActivity", "onCreate", it)
                        // Skips onCancel when the activity is already finishing, so a failure
                        // arriving during shutdown does not cancel a second time.
                        if (!isFinishing) {
                            onCancel()
                        }
                    })
            )
        } else {
            // Both the button callback and the cancel callback route through dismissAndCancel, so
            // any way of closing the dialog leaves the room.
            showErrorDialog(
                this, getString(R.string.network_not_available),
                { dialog, _ -> dismissAndCancel(dialog) },
                { dialog -> dismissAndCancel(dialog) })
        }
    }

    /**
     * Resets the shared makeup and beauty modes, and refreshes the edit screen for photo_edit,
     * before super.onDestroy. The helper's teardown runs before its engine is released.
     */
    override fun onDestroy() {
        StatusManager.getSharedInstance().setMakeupModeAndNotify(MakeupMode.UNDEFINED, false)
        StatusManager.getSharedInstance().setBeautyMode(BeautyMode.UNDEFINED)

        if (entrySource == AIHelper.EntrySource.photo_edit) {
            Globals.getInstance().getEditViewActivity<EditViewActivity>()?.refreshImageState()
            Globals.getInstance().getEditViewActivity<EditViewActivity>()?.resetToolbarState()
        }
        super.onDestroy()
        releasePresenter()
        unbindPresenter()
    }

    /**
     * Dismisses the dialog first, then leaves through finishIfRootTask.
     */
    fun dismissAndCancel(dialog: DialogInterface) {
        dialog.dismiss()
        onCancel()
    }

    private fun onBeforeFinish() {

    }

    /**
     * Only reached from the success branch, after imageBuffer has been set, so the non-null
     * assertion holds.
     */
    private fun initPresenter(afterInit: Runnable) {
        presenter = AIReplaceHelper(imageBuffer!!, entrySource, this, deeplink, afterInit)
        presenter?.setUiActions(this)
    }

    private fun unbindPresenter() {
        presenter?.releaseFlutterEngine()
    }

    private fun releasePresenter() {
        presenter?.onDestroy()
    }

    /**
     * Reuses a fragment already registered under the tag. A new one is built on the helper's
     * cached engine id, so presenter must exist by this point.
     */
    private fun attachFlutterFragment() {
        flutterFragment = supportFragmentManager.findFragmentByTag("AI_REPLACE_FRAGMENT") as FlutterFragment?
        if (flutterFragment == null) {
            flutterFragment = FlutterFragment.withCachedEngine(presenter!!.engineId)
                .renderMode(RenderMode.surface)
                .build()

            supportFragmentManager.beginTransaction()
                .add(R.id.flutterContainer, flutterFragment!!, "AI_REPLACE_FRAGMENT")
                .commit()
        }
    }

    /**
     * Tags the result path with the replace type and logs a tryout event before opening
     * EditViewActivity with RESULT_IMAGE_PATH. Finally it finishes this room.
     */
    override fun openImage(imagePath: String) {
        Log.info("AIReplaceActivity", "applyAndBackToPhotoEdit, imgPath: $imagePath")
        val result = AIHelper.AiResultBuilder.buildResult("TYPE_AI_REPLACE", imagePath)
        // YMK Event
        val eventFeature = YMKFeatures.EventFeature.AiReplace
        val event = YMKTryoutEvent(
            eventFeature,
            YMKTryoutEvent.Page.FEATURE_ROOM,
            MakeupMenuBottomToolbarRegroupingViewModel.ItemType.EDIT
        )
        YMKApplyBaseEvent.logFeatureBoolean(eventFeature, true, event)
        // Put the helper's extra params to the event
        presenter?.extraParams?.let {
            for ((key, value) in it)
                event.putParam2(key, value.toString())
        }

        event.send()

        Intent().setClass(this, EditViewActivity::class.java)
            .putExtra("RESULT_IMAGE_PATH", result)
            .let { startActivity(it) }
        finish()
    }
}
