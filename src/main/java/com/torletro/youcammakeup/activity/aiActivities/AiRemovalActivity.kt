/*
 * Runs the AI removal feature as a Flutter screen. onCreate reads the intent extras and shows a
 * busy indicator. It then copies the ViewEngine source image into a private buffer on an io
 * thread. Back on the main thread it builds an AiRemovalHelper around that copy, and the helper's
 * callback attaches a FlutterFragment bound to the helper's cached engine. The finished image
 * comes back through onImageReady, which opens EditViewActivity with the result and finishes.
 * finish releases image buffers according to the entry source, and onDestroy resets the shared
 * makeup and beauty modes before tearing down the helper.
 */
package com.torletro.youcammakeup.activity.aiActivities

import android.content.Intent
import android.os.Bundle
import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.activity.EditViewActivity
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent
import com.torletro.youcammakeup.jniproxy.CImageBuffer
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.torletro.youcammakeup.utility.AIHelper
import com.torletro.youcammakeup.utility.AiRemovalHelper
import com.torletro.youcammakeup.widgetpool.dialogs.ModelDownloadDialog
import com.torletro.youperfect.kernelctrl.ContentAwareFill
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.rx.hangup.RxHangUpSingle
import com.pf.common.utility.ConditionalGuards
import com.pf.common.utility.Log
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.MakeupMode
import com.pf.ymk.model.YMKFeatures
import app.imageutil.DialogManager
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.android.RenderMode
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AiRemovalActivity : AiFeatureRoomActivity(), AiRemovalHelper.UiActions {

    companion object

    /**
     * Stays null until the buffer copy succeeds, so the teardown calls in onDestroy use safe calls
     * and do nothing after a failed start.
     */
    private var presenter: AiRemovalHelper? = null
    /**
     * Stays null until attachFlutterFragment runs. handleBackPress uses this to choose between
     * forwarding the press and cancelling.
     */
    private var flutterFragment: FlutterFragment? = null

    private var sourceImageId = 0L
    /**
     * Assigned synchronously in onCreate, before the async chain starts, because finish and
     * onDestroy both read it.
     */
    private lateinit var entrySource: AIHelper.EntrySource
    private var deeplink: String? = null
    private var imageBuffer: ImageBufferWrapper? = null

    /**
     * Set only when a back press is forwarded to the fragment, and cleared by onCancel. finish
     * checks it only for entry sources other than photo_edit.
     */
    private var backPressed = false

    /**
     * Returns whether the removal model file is present. When it is missing, the download dialog
     * is shown first and the call then reports false.
     */
    override fun isSubscribed(): Boolean {
        if (!ContentAwareFill.getInstance().hasModelFile()) {
            val dialog = ModelDownloadDialog(ModelDownloadDialog.ModelType.AiRemoval, R.string.removal_model_download_description)
            DialogManager.showFragment(supportFragmentManager, dialog, ModelDownloadDialog::class.java.name)
        }
        return ContentAwareFill.getInstance().hasModelFile()
    }

    /**
     * Buffers are released before super.finish. For photo_edit, two fixed ids are released with
     * false. For every other source, the id passed in the intent is released with true.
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
     * Registers a one-shot allow callback that pushes the IAP status to the helper and then
     * unregisters itself. After that it opens the subscription store.
     */
    override fun onFeatureEvent(feature: String, guid: String?, dic: Map<String, Any>?) {
        setOnAllowCallback {
            presenter?.sendIapStatus()
            setOnAllowCallback(null)
        }
        launchSubscribeStore("photoedit_removal_panel")
    }

    /**
     * Once the fragment exists, back navigation is handed to Flutter, and backPressed is recorded
     * for finish. Before that, the room is simply cancelled.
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

    private fun onBeforeFinish() {}

    /**
     * The busy indicator is shown before super.onCreate. Passing null to super.onCreate means no
     * saved state, such as earlier fragments, is restored.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val sp = showBusyIndicator()
        super.onCreate(null)
        setContentView(R.layout.activity_flutter_special_room)

        // Defaults to 0 when the extra is absent. The lookup below then throws if ViewEngine has
        // no buffer under that id.
        sourceImageId = intent.getLongExtra("SOURCE_IMAGE_ID", 0L)

        var sourceFrom = intent.getSerializableExtra("ENTRY_SOURCE")
        // ENTRY_SOURCE may be the enum or its string form (an unknown name reads as deeplink);
        // anything else, including a missing extra, counts as photo_edit.
        entrySource = if (sourceFrom is AIHelper.EntrySource) {
            sourceFrom
        } else if (sourceFrom is String) {
            AIHelper.EntrySource.fromString(sourceFrom)
        } else {
            AIHelper.EntrySource.photo_edit
        }
        deeplink = intent.getStringExtra("deeplink")

        // YMK Event
        YMKPageViewFeatureRoomEvent.builder().feature(YMKFeatures.EventFeature.Removal)
            .lobbyTab(YMKPageViewFeatureRoomEvent.LobbyTab.edit).send()

        // Emission waits behind the activity hang-up guard, then moves to io for the copy.
        // doFinally closes the busy indicator on both success and error, before results return to
        // the main thread.
        addDisposable(
            Single.just(true)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxHangUpSingle.hangUp(ConditionalGuards.activityCondition(this)))
                .observeOn(Schedulers.io())
                .flatMap {
                    // A missing source buffer throws inside the chain, reaching the error handler,
                    // which leaves the room, so no presenter or fragment is created.
                    val sourceBuffer =
                        ViewEngine.getInstance().getImageBuffer(sourceImageId) ?: throw IllegalStateException("sourceBuffer == null")
                    // The new buffer is allocated with the source's width, height and bytes per
                    // pixel so CImageBuffer.copy fits exactly. The helper then owns a copy that
                    // does not depend on the ViewEngine buffer finish later releases.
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
                    // attachFlutterFragment is passed as the helper's afterInit callback, so the
                    // fragment is attached when the helper runs that callback, not straight after
                    // construction.
                    initPresenter {
                        attachFlutterFragment()
                    }
                }, {
                    Log.debugWithThrowable("AIRemovalActivity", "onCreate", it)
                    onCancel()
                })
        )
    }

    /**
     * The shared modes are reset and, for photo_edit, the edit screen is refreshed before
     * super.onDestroy. The helper is destroyed before its Flutter engine is released.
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
     * Relies on imageBuffer having been set, which holds because it is only called from the
     * success branch after the copy.
     */
    private fun initPresenter(afterInit: Runnable) {
        presenter = AiRemovalHelper(imageBuffer!!, entrySource, this, deeplink, afterInit)
        presenter?.uiActions = this
    }

    private fun unbindPresenter() {
        presenter?.releaseFlutterEngine()
    }

    private fun releasePresenter() {
        presenter?.onDestroy()
    }

    /**
     * Looks up the fragment by tag first, so an existing fragment is reused rather than a second
     * one being added. A new fragment needs presenter to be set, because it uses the helper's
     * engine name.
     */
    private fun attachFlutterFragment() {
        flutterFragment = supportFragmentManager.findFragmentByTag("AI_REMOVAL_FRAGMENT") as FlutterFragment?
        if (flutterFragment == null) {
            flutterFragment = FlutterFragment.withCachedEngine(presenter!!.engineName)
                .renderMode(RenderMode.surface)
                .build()

            supportFragmentManager.beginTransaction()
                .add(R.id.flutterContainer, flutterFragment!!, "AI_REMOVAL_FRAGMENT")
                .commit()
        }
    }

    /**
     * buildResult wraps the path with the removal type tag. The result goes to EditViewActivity
     * under RESULT_IMAGE_PATH, and this room then finishes.
     */
    override fun onImageReady(imagePath: String) {
        Log.info("AIRemovalActivity", "applyAndBackToPhotoEdit, imgPath: $imagePath")
        val result = AIHelper.AiResultBuilder.buildResult("TYPE_AI_REMOVAL", imagePath)
        Intent().setClass(this, EditViewActivity::class.java)
            .putExtra("RESULT_IMAGE_PATH", result)
            .let { startActivity(it) }
        finish()
    }
}
