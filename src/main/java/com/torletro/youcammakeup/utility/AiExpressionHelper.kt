package com.torletro.youcammakeup.utility

import com.torletro.youcammakeup.utility.FlutterUtils as FlutterEngineHelper
import android.app.Activity
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState.AiExpressionSetting
import androidx.annotation.MainThread
import com.torletro.youcammakeup.flutter.PigeonEventUtils
import com.torletro.youcammakeup.flutter.PigeonFlutterFeatureRoom
import com.torletro.youcammakeup.flutter.PigeonIapWebPage
import com.torletro.youcammakeup.flutter.PigeonTraceUtils
import com.torletro.youcammakeup.jniproxy.CImageBuffer
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.pf.common.utility.Log
import io.flutter.embedding.engine.FlutterEngine
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * The AI expression room's helper: it keeps the source image as a file and runs the room's
 * Flutter engine (the shared feature-room, store, event and trace channels), as the enhance
 * room's helper does; the screen hands in its UiAction for the room's save, leave and detection
 * calls. afterInit runs on the main thread once the image is saved and the engine is up.
 */
class AiExpressionHelper(
    imageBufferWrapper: ImageBufferWrapper,
    private val entrySource: AIHelper.EntrySource,
    activity: Activity,
    private val afterInit: Runnable
) : AIHelper(activity) {

    /** What the room asks of the screen that shows it. */
    interface UiAction {
        fun onSave(imgPath: String, params: Map<String, Any>?, isFreeFeature: Boolean)
        fun onConfirm()
        fun onDetectionStart()
        fun onImageSaved(imgPath: String)
    }

    private var flutterEngine: FlutterEngine? = null
    private var uiAction: UiAction? = null
    private var sourceImagePath: String = ""
    private val engineId: String = "aiExpressionMain" + AiEnhanceHelper.nextSessionId()
    private val initDisposable: Disposable

    init {
        // The buffer is copied and the copy saved off the main thread; the engine starts after.
        initDisposable = Completable.fromAction {
            val copy = ImageBufferWrapper()
            copy.initFrom(imageBufferWrapper)
            CImageBuffer.copy(imageBufferWrapper.getImageBuffer(), copy.getImageBuffer())
            sourceImagePath = saveSourceImage(copy)
            copy.release()
        }.subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            initFlutterEngine()
            afterInit.run()
        }, { error ->
            Log.errorWithThrowable(TAG, "Init fail", error)
        })
        addDisposable(initDisposable)
    }

    @MainThread
    fun initFlutterEngine() {
        val act = getActivity() ?: return
        // No entrypoint is told for this room: the engine runs the host's default one.
        val engine = FlutterEngineHelper.createEngine(act, getEngineId(), "main")
        PigeonFlutterFeatureRoom.FlutterFeatureRoomCallbackApi.setUp(engine.getDartExecutor(), FeatureRoomRenewBannerHandler(act))
        PigeonIapWebPage.IapWebPageCallbackApi.setUp(engine.getDartExecutor(), IapWebPageHandler())
        PigeonEventUtils.EventUtilsSetup.setUp(engine.getDartExecutor(), FlutterEventApi())
        PigeonTraceUtils.TraceUtilsApi.setUp(engine.getDartExecutor(), FlutterTraceUtilsApiImpl())
        flutterEngine = engine
    }

    fun releaseFlutterEngine() {
        val engine = flutterEngine
        if (engine != null) {
            PigeonFlutterFeatureRoom.FlutterFeatureRoomCallbackApi.setUp(engine.getDartExecutor(), null)
            PigeonIapWebPage.IapWebPageCallbackApi.setUp(engine.getDartExecutor(), null)
            PigeonEventUtils.EventUtilsSetup.setUp(engine.getDartExecutor(), null)
            PigeonTraceUtils.TraceUtilsApi.setUp(engine.getDartExecutor(), null)
        }
        FlutterEngineHelper.releaseEngine(getEngineId())
        flutterEngine = null
    }

    fun getEngineId(): String = engineId

    fun setUiAction(uiAction: UiAction) {
        this.uiAction = uiAction
    }

    /** Stops the room's start-up work when the screen leaves before it is done. */
    fun cancel() {
        initDisposable.dispose()
    }

    /** The engine is released; the saved source image is kept for the photo editor's entry only. */
    override fun onDestroy() {
        releaseFlutterEngine()
        if (entrySource !== AIHelper.EntrySource.photo_edit && sourceImagePath.isNotEmpty()) {
            File(sourceImagePath).delete()
        }
        super.onDestroy()
    }

    companion object {
        private const val TAG = "AiExpressionHelper"

        /** The expression result as the edit view's new image state, its makeup state carrying the expression setting. */
        @JvmStatic
        fun saveToGlobalHistory(activity: Activity, savedImagePath: String, aiExpressionSetting: AiExpressionSetting?) =
            AITextToImageHelper.saveResultToGlobalHistory(activity, savedImagePath) { it.setExpressionSetting(aiExpressionSetting) }
    }
}
