package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimscamera

import android.graphics.Bitmap
import android.hardware.Camera
import com.torletro.youcammakeup.jniproxy.SelraTiaMode
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.kernelctrl.networktaskmanager.response.BrandActivationResponse2
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.masteraccess.Exporter
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.utility.networkcache.NetworkCacheFactory
import com.pf.common.AppContext
import com.pf.common.utility.BitmapUtils
import com.pf.common.utility.Log
import com.pf.makeupcam.camera.LiveMakeupCtrl
import com.pf.makeupcam.camera.ShadeAnalysisData
import com.pf.makeupcam.camera.SelraTiaQualityCheck
import com.pf.makeupcam.camera.SelraTiaReport
import com.pf.makeupcam.camera.SkinCare
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.internal.functions.Functions
import kotlin.jvm.internal.Ref
import java.io.File
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

class SelraTiaCameraCtrl {

    class CameraRefHelper(private val ctrl: SelraTiaCameraCtrl) {

        class SelraTiaStopTask(private val ctrl: SelraTiaCameraCtrl) : Runnable {
            override fun run() {
                ctrl.stopCamera()
            }
        }

        class SelraTiaPostTask(private val ctrl: SelraTiaCameraCtrl) : Runnable {
            override fun run() {
                ctrl.triggerOpenCamera()
                // The camera is opened before focus-moving is cleared on the main handler, so live
                // makeup does not stay paused after reopen.
                postToHandler()
            }

            private fun postToHandler() {
                ctrl.getMainHandler().post(LiveMakeupDisabler)
            }

            private object LiveMakeupDisabler : Runnable {
                override fun run() {
                    LiveMakeupCtrl.setFocusMoving(false)
                }
            }
        }

        class ExportCameraRunnable(private val ctrl: SelraTiaCameraCtrl) : Runnable {
            override fun run() {
                ctrl.triggerChangeCameraFacing()
            }
        }
    }

    class Helper {

        class BitmapExportCallable(private val frame: LiveMakeupCtrl.FrameData) : Callable<File> {
            override fun call(): File {
                return with(frame) { exportToFile() }
            }

            private fun LiveMakeupCtrl.FrameData.exportToFile(): File {
                // The raw frame is turned into a bitmap and saved as JPEG at the exporter's output
                // path; the returned file points to that path.
                val bmp = BitmapUtils.toBitmap(data, width, height)
                val path = Exporter.getOutputPath()
                BitmapUtils.saveBitmap(bmp, Bitmap.CompressFormat.JPEG, path)
                return File(path)
            }
        }

        object S3UploadFunction : Function<File, io.reactivex.u<BrandActivationResponse2>> {
            override fun apply(file: File): io.reactivex.u<BrandActivationResponse2> {
                return file.uploadToS3()
            }

            private fun File.uploadToS3(): io.reactivex.u<BrandActivationResponse2> {
                // The upload is tagged with "Shade" and "Y4B_Android" and passes true as the
                // second argument.
                return NetworkCacheFactory.Uploader(
                    this,
                    true,
                    "Shade",
                    "Y4B_Android"
                ).upload()
            }
        }

        object UploadResponseLogger : Consumer<BrandActivationResponse2?> {
            override fun accept(response: BrandActivationResponse2?) {
                response.logUploadResponse()
            }

            private fun BrandActivationResponse2?.logUploadResponse() {
                Log.b(
                    "SelraTiaCameraCtrl",
                    "upload to S3 response: $this"
                )
            }
        }

        object UploadErrorLogger : Consumer<Throwable?> {
            override fun accept(e: Throwable?) {
                e.logUploadError()
            }

            private fun Throwable?.logUploadError() {
                Log.e(
                    "SelraTiaCameraCtrl",
                    "upload to S3 failed: ",
                    this
                )
            }
        }
    }

    private class ShadeAnalysisReportListener(
        private val callback: SelraTiaCameraCtrl.ShadeAnalysisCallback?
    ) : SelraTiaReport.Listener {

        override fun onReport(report: SelraTiaReport, skinCheckResult: SkinCare.SkinCareCheckResult, frame: LiveMakeupCtrl.FrameData) {
            // The report, the skin check result and the frame are handled on the UI thread, so the
            // listener returns at once and the callback always runs on the UI thread.
            AppContext.runOnUiThread {
                // The mask 16777215 keeps the low 24 bits, so alpha is dropped and only RGB is
                // logged; for example 0xFF123456 prints as 123456.
                val skin = String.format("%1\$02X", report.skin_color and 16777215)
                val pantone = String.format("%1\$02X", report.pantone_color and 16777215)
                Log.b("SelraTiaCameraCtrl", "skin_color=$skin, pantone_color=$pantone, imatch_color_name_1st=${report.imatch_color_name_1st}, imatch_color_name_2nd=${report.imatch_color_name_2nd}")
                // The report and the check result are copied before they are handed on, so the
                // callback holds its own instances rather than the ones passed to onReport.
                val report2 = SelraTiaReport(report)
                val skinCheckResult2 = SkinCare.SkinCareCheckResult(skinCheckResult)
                val mSkinCheckResult = SelraTiaQualityCheck(skinCheckResult2, true)
                // The callback is forced non-null here, so building this listener with a null
                // callback throws once a report arrives.
                callback!!.onAnalyze(ShadeAnalysisData(report2, mSkinCheckResult), mSkinCheckResult, frame)
            }
        }
    }

    class CameraSetupTask(private val ctrl: SelraTiaCameraCtrl) : Runnable {

        override fun run() {
            try {
                ctrl.triggerWaitForLayout()
                ctrl.applyControlsVisible(true)
                startSelraTiaTimer()
                resetCameraFlags()
                // Preview starts only after layout, controls, timer and flags are set; an
                // exception in any earlier step skips startPreview and is only logged.
                ctrl.getCameraRefHelper().startPreview()
            } catch (e: Exception) {
                Log.e("SelraTiaCameraCtrl", "setupCameraParameters error: ", e)
            }
        }

        private fun startSelraTiaTimer() {
            // The timer fires once: the frame time subject is combined with the ready signal, the
            // first pair is taken, and on the main thread the shade finder mode is configured
            // through a handler post.
            Observable
                .a(ctrl.getFrameTimeSubject(), createReadyObservable(), FirstValueCombiner())
                .b(1)
                .a(AndroidSchedulers.mainThread())
                .c(CloseCameraAction(this))
                .subscribe(DeferredPostConsumer(this), Functions.emptyConsumer())
                .also { disposable ->
                    ctrl.setFocusDisposable(disposable)
                }
        }

        private fun configureSelraTiaMode() {
            // Only the fourth feature flag is on, then the shade finder mode is chosen before the
            // shade finder is enabled.
            ctrl.getMakeupCamKernelOf().getKernel().setFeatures(
                false,
                false,
                false,
                true
            )
            ctrl.getMakeupCamKernelOf().getKernel().setSelraTiaMode(SelraTiaMode.SHADE_FINDER_WITHOUT_CALIBRATION_V4)
            ctrl.getMakeupCamKernelOf().getKernel().enableSelraTia(true)
        }

        private fun createReadyObservable(): ObservableSource<Any> {
            // Ready means either five seconds have passed or the camera view has been laid out,
            // whichever comes first, so setup goes ahead even if layout never signals.
            return Observable.a<Any>(Observable.b(5L, TimeUnit.SECONDS), ctrl.onCameraViewLaidOut)
        }

        private fun resetCameraFlags() {
            // The alpha is set to true and then to false, so whatever state it was in before, the
            // preview ends up with the false setting.
            ctrl.applyPreviewAlpha(true)
            ctrl.applyPreviewAlpha(false)
        }

        class FirstValueCombiner : BiFunction<Any, Any, Any> {
            override fun apply(
                first: Any,
                second: Any
            ): Any {
                // Only the first stream's value is passed on; the ready value only gates timing.
                return first
            }
        }

        class CloseCameraAction(
            private val setupTask: SelraTiaCameraCtrl.CameraSetupTask
        ) : Action {
            override fun run() {
                setupTask.ctrl.applyPreviewAlpha(true)
                setupTask.ctrl.getResourceHolder().close()
            }
        }

        class DeferredPostConsumer(
            private val setupTask: SelraTiaCameraCtrl.CameraSetupTask
        ) : Consumer<Any?> {

            override fun accept(
                unused: Any?
            ) {
                // Configuration is posted to the main handler instead of run inline, so it runs
                // after the current main-thread work.
                setupTask.ctrl.getMainHandler().post(SetupRetryRunnable(this))
            }

            private class SetupRetryRunnable(
                private val deferred: SelraTiaCameraCtrl.CameraSetupTask.DeferredPostConsumer
            ) : Runnable {
                override fun run() {
                    deferred.setupTask.configureSelraTiaMode()
                }
            }
        }
    }

    class AutoFocusMoveListener : Camera.AutoFocusMoveCallback {
        override fun onAutoFocusMoving(
            start: Boolean,
            camera: Camera?
        ) {
            Log.b("onAutoFocusMoving", start.toString())
            // Each start or stop callback maps straight onto the live makeup focus flag.
            if (start) {
                LiveMakeupCtrl.setFocusMoving(true)
            } else {
                LiveMakeupCtrl.setFocusMoving(false)
            }
        }
    }

    object SkuShadeErrorLogger : Consumer<Throwable?> {
        override fun accept(e: Throwable?) {
            e.logSkuShadeError()
        }

        private fun Throwable?.logSkuShadeError() {
            Log.e("SelraTiaCameraCtrl", "[getAllSkusShadeResult] - failed with error: ", this)
        }
    }

    private class SkuShadeResultConsumer(
        private val ref: Ref.ObjectRef<Pair<String, String>>
    ) : Consumer<Pair<String, String>?> {
        override fun accept(result: Pair<String, String>?) {
            result.storeSkuShadeResult(ref)
        }

        private fun Pair<String, String>?.storeSkuShadeResult(ref: Ref.ObjectRef<Pair<String, String>>) {
            Log.b("SelraTiaCameraCtrl", "[getAllSkusShadeResult] - guidAndItemGuid pair is: $this")
            // A null pair is only logged; the ref keeps its earlier value, so a missing result
            // never clears a stored one.
            if (this != null) {
                val guidAndItemGuid: Pair<String, String> = this
                ref.element = guidAndItemGuid
                Log.b("SelraTiaCameraCtrl", "[getAllSkusShadeResult] - used sku guid: ${guidAndItemGuid.first} with sku item guid: ${guidAndItemGuid.second}")
            }
        }
    }
}
