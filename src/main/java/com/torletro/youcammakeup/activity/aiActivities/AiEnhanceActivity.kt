/*
 * Opening the room has three steps. First, onCreate reads the photo id and entry source and waits
 * for the network task manager's init future. Next, it loads the photo's buffer from ViewEngine on
 * an IO thread. Last, on the main thread, it builds the helper with addFlutterFragment as its
 * after-init callback. The helper answers through the UiAction overrides: a save either goes to
 * the editor through the open onSaveRequested or opens the share dialog. Exits go through
 * finishIfRootTask, and onDestroy releases the helper.
 */
package com.torletro.youcammakeup.activity.aiActivities

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.activity.EditViewActivity
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.torletro.youcammakeup.utility.AIHelper
import com.torletro.youcammakeup.utility.AiEnhanceHelper
import com.torletro.youcammakeup.widgetpool.dialogs.SharePageDialog
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.concurrent.CallingThread
import com.pf.common.utility.Log
import com.pf.ymk.model.YMKFeatures
import futures.FutureConverter
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.android.RenderMode
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The AI enhance room (IntentLauncher.startAiEnhance): the Flutter page of AiEnhanceHelper over the
 * photo stored under SOURCE_IMAGE_ID. A photo-edit entry hands the result back to the editor; other
 * entries save it and show the share page. AiLightingActivity is the same room with its own helper.
 */
open class AiEnhanceActivity : AiFeatureRoomActivity(), AiEnhanceHelper.UiAction {
    /**
     * Zero when the intent has no SOURCE_IMAGE_ID; both the buffer lookup and the share dialog use
     * it.
     */
    private var sourceImageId: Long = 0
    lateinit var entrySource: AIHelper.EntrySource
    /**
     * Assigned only by prepareSourceBuffer on the IO thread, before initEnhancer reads it on the
     * main thread; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var sourceImageBuffer: ImageBufferWrapper
    var enhancer: AiEnhanceHelper? = null
    private var flutterFragment: FlutterFragment? = null

    open fun getEventFeature(): YMKFeatures.EventFeature = YMKFeatures.EventFeature.AiEnhance

    override fun onCreate(savedInstanceState: Bundle?) {
        val busyIndicator = showBusyIndicator()
        sourceImageId = intent.getLongExtra("SOURCE_IMAGE_ID", 0L)
        // Read before super.onCreate so that finishIfRootTask can use it on any later path; a
        // missing extra fails here with a NullPointerException from the !!.
        entrySource = intent.getSerializableExtra("ENTRY_SOURCE")!! as AIHelper.EntrySource
        // Saved state is dropped, as in the other rooms: the Flutter fragment needs the helper's engine.
        super.onCreate(null)

        if (YMKNetworkAPI.isNetworkAvailable()) {
            // The map step runs on Schedulers.io and throws when ViewEngine has no buffer, which
            // leads to the error branch; doFinally closes the busy indicator after either branch.
            addDisposable(
                FutureConverter.toSingle(NetworkTaskManagerProvider.getNetworkTaskManager().getInitFuture(), CallingThread.MAIN)
                    .observeOn(Schedulers.io())
                    .map { prepareSourceBuffer() }
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally { busyIndicator.close() }
                    .subscribe({ initEnhancer(Runnable { addFlutterFragment() }) },
                        { e ->
                            Log.debugWithThrowable(TAG, "onCreate", e)
                            // Any failure, whether from the init future or from a missing buffer,
                            // is only logged at debug level before the room closes.
                            finishIfRootTask()
                        })
            )
        } else {
            // Without a network the indicator closes at once, and the room ends from the dialog.
            busyIndicator.close()
            // Both the button and a dismiss lead to dismissAndExit, so the room closes however the
            // dialog goes away.
            showErrorDialog(this, getString(R.string.network_not_available),
                DialogInterface.OnClickListener { dialog, _ -> dismissAndExit(dialog) },
                DialogInterface.OnDismissListener { dialog -> dismissAndExit(dialog) })
        }

        // Sent on both branches, so the page view is counted even when the room cannot open.
        YMKPageViewFeatureRoomEvent.builder()
            .feature(getEventFeature())
            .lobbyTab(YMKPageViewFeatureRoomEvent.LobbyTab.beautify)
            .send()
    }

    private fun dismissAndExit(dialog: DialogInterface) {
        dialog.dismiss()
        finishIfRootTask()
    }

    /**
     * The Boolean only gives the Single a value to carry; the real result is the field it sets. A
     * null buffer throws here and ends the chain in its error branch.
     */
    private fun prepareSourceBuffer(): Boolean {
        sourceImageBuffer = ViewEngine.getInstance().getImageBuffer(sourceImageId)
            ?: throw IllegalStateException("sourceBuffer == null")
        return true
    }

    open fun initEnhancer(afterInit: Runnable) {
        // Runs on the main thread from the subscribe callback; setUiAction then routes the
        // helper's events to this activity's overrides.
        enhancer = AiEnhanceHelper(sourceImageBuffer, entrySource, this, afterInit)
        enhancer?.setUiAction(this)
    }

    private fun addFlutterFragment() {
        // A fragment already held under FRAGMENT_TAG is reused, so a second call adds no second
        // Flutter view.
        flutterFragment = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) as FlutterFragment?
        if (flutterFragment == null) {
            // Needs the helper already built, since the fragment attaches to the helper's cached
            // engine by its id; surface render mode draws it on a SurfaceView.
            flutterFragment = FlutterFragment.withCachedEngine(enhancer!!.getEngineId())
                .renderMode(RenderMode.surface)
                .build()
            supportFragmentManager.beginTransaction()
                .add(R.id.flutterContainer, flutterFragment!!, FRAGMENT_TAG)
                .commit()
        }
    }

    /** The result goes back to the photo editor, which applies it as an AI enhance result. */
    open fun onSaveRequested(imgPath: String, params: Map<String, Any>?) {
        // params goes unused here; the result is tagged TYPE_AI_ENHANCE, and the room finishes
        // right after starting the editor.
        val resultPair = AIHelper.AiResultBuilder.buildResult(TYPE_AI_ENHANCE, imgPath)
        startActivity(Intent().setClass(this, EditViewActivity::class.java).putExtra("RESULT_IMAGE_PATH", resultPair))
        finish()
    }

    override fun onSaveToEdit(imgPath: String, params: Map<String, Any>?) {
        // Goes through the open onSaveRequested, so a subclass can change where the result goes.
        onSaveRequested(imgPath, params)
    }

    override fun onImageSaved(imgPath: String) {
        val dialog = SharePageDialog()
        // The share dialog is marked as an AI result and gets the source id along with the saved
        // path.
        dialog.setAiResult(true)
        dialog.setSourceImageId(sourceImageId)
        dialog.setImagePath(imgPath)
        dialog.show(supportFragmentManager, "SharePageDialog")
    }

    override fun onFaceDetectionStart() {
    }

    override fun onCancel() {
        // Closes the room the same way as back or an error, including the editor rule in
        // finishIfRootTask.
        finishIfRootTask()
    }

    override fun handleBackPress() {
        if (flutterFragment != null) {
            // Flutter handles back itself and answers with onCancel when the room closes.
            flutterFragment!!.onBackPressed()
        } else {
            // Before the fragment exists, back closes the room directly.
            finishIfRootTask()
        }
    }

    override fun finishIfRootTask(): Boolean {
        // From photo edit the editor is still below; other entries leave no editor behind.
        if (entrySource != AIHelper.EntrySource.photo_edit) {
            // Safe call: when no editor is registered, nothing else is finished.
            Globals.getInstance().getEditViewActivity<EditViewActivity>()?.finish()
        }
        finish()
        // Always true, whatever was finished.
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy; enhancer is still null when the network was missing or init
        // failed, so release is skipped then.
        enhancer?.release()
    }

    companion object {
        private const val TAG = "AiEnhanceActivity"
        private const val FRAGMENT_TAG = "AI_ENHANCE_FRAGMENT"
        private const val TYPE_AI_ENHANCE = "TYPE_AI_ENHANCE"
    }
}
