/*
 * Hosts the AI recommendation camera screen and forwards the activity lifecycle to an
 * AiRecommendCameraCtrl. onCreate starts a consent dialog that leads to a camera permission check.
 * It then builds the controller, attaches it to the surface holder and checks permissions again.
 * Most lifecycle overrides reach the controller only while it is set, and onDestroy clears it. The
 * first resume with permission granted launches a GPU benchmark, and a non-OK result from it
 * closes the screen through the controller's close callback.
 */
package com.torletro.youcammakeup.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import app.lanmelor.BipaConsentManager
import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.camera.AiRecommendCameraCtrl
import com.torletro.youcammakeup.camera.CameraCtrl
import com.torletro.youcammakeup.kernelctrl.BeautifierManager
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.torletro.youcammakeup.utility.BipaDialogCallback
import com.torletro.youcammakeup.utility.BipaDialogPresenter
import com.torletro.youcammakeup.utility.GdprActionCallback
import com.torletro.youcammakeup.utility.PermissionHint
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.utility.ConditionalGuards
import com.pf.common.utility.Log
import com.pf.makeupcam.camera.GPUImageCameraView
import app.preferences.AppSettings
import startup.StartupInitializer
import w.utility.GDPRUtils

class AiRecommendCameraActivity : ExceptionHandlerActivity() {
    companion object {
        /**
         * A null intent is ignored. Otherwise preview callbacks resume, and updateIntent decides
         * whether the new intent replaces the current one.
         */
        private fun handleNewIntent(intent: Intent?, activity: AiRecommendCameraActivity) {
            if (null == intent) return
            activity.cameraCtrl?.resumePreviewCallbacks()
            activity.updateIntent(intent)
        }

        /**
         * Serves as the exit action set in onCreate and stops the camera if a controller exists.
         */
        private fun resumeCameraCtrl(activity: AiRecommendCameraActivity) {
            activity.cameraCtrl?.run {
                stopCamera()
            }
        }

        /**
         * Runs at the end of the permission flow started in onCreate and resumes preview callbacks
         * if a controller exists.
         */
        private fun pauseCameraCtrl(activity: AiRecommendCameraActivity) {
            activity.cameraCtrl?.run {
                resumePreviewCallbacks()
            }
        }

        private fun requestPermissionThen(activity: AiRecommendCameraActivity, runnable: Runnable) {
            activity.checkCameraPermission(runnable)
        }
    }

    private fun updateIntent(intent: Intent) {
        // The new intent is kept only when it is not flagged to be ignored and a controller
        // exists; otherwise getIntent still returns the previous one.
        if (intent.getBooleanExtra("IGNORE_ON_NEW_INTENT", false)) return
        cameraCtrl ?: return
        setIntent(intent)
    }

    lateinit var cameraGLSurfaceView: GPUImageCameraView
    var cameraCtrl: AiRecommendCameraCtrl? = null
    val permissionHint = PermissionHint()
    val bipaConsentManager = BipaConsentManager()

    /**
     * Dismissing or agreeing to the consent dialog both continue to the camera permission check
     * with the given runnable, while cancelling backs out of the screen.
     */
    private fun requestPermission(runnable: Runnable) {
        bipaConsentManager.show(
            this,
            BipaDialogPresenter(
                this,
                object : BipaDialogCallback {

                    override fun onDismiss() {
                        requestPermissionThen(this@AiRecommendCameraActivity, runnable)
                    }

                    override fun onCancel() {
                        this@AiRecommendCameraActivity.onBackPressed()
                    }

                    override fun onAgree() {
                        requestPermissionThen(this@AiRecommendCameraActivity, runnable)
                    }
                }
            )
        )
    }

    /**
     * The same runnable is passed in both callback slots of checkPermissions.
     */
    fun checkCameraPermission(doAfterGotPermission: Runnable) {
        permissionHint.checkPermissions(
            this,
            lifecycle,
            PermissionHint.Type.CAMERA_FINISH_WHEN_FAILED,
            CameraCtrl.getCameraPermissions(),
            CameraCtrl.getPromotionPermissions(),
            doAfterGotPermission,
            doAfterGotPermission
        )
    }

    /**
     * Returns true when it has started the benchmark activity with request code 999, which tells
     * onResume not to resume the controller. onActivityResult handles the outcome.
     */
    fun startBenchmarkIfNeeded(): Boolean {
        // Run the GPU benchmark first if it has not been done yet
        if (AppSettings.BenchmarkSettings.hasRunGpuBenchmark()) {
            return false
        }
        startActivityForResult(
            Intent(applicationContext, GpuBenchmarkActivity::class.java).putExtra(
                "TRIGGER_SOURCE",
                GpuBenchmarkActivity.Source.CAMERA.ordinal
            ), 999
        )
        return true
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    /**
     * A locked back press is swallowed. Otherwise the controller gets the first say, and default
     * handling runs only if it returns true or when there is no controller.
     */
    override fun handleBackPress() {
        if (tryLockBack()) {
            return
        }
        cameraCtrl?.let {
            if (it.onBackPressed()) {
                super.handleBackPress()
            }
        } ?: run {
            super.handleBackPress()
        }
    }

    val cameraCtrlCallback = object : AiRecommendCameraCtrl.CameraCtrlListener {
        override fun onClose() {
            // The exit handler is released first, and finish is skipped when the guard reports
            // that the activity is no longer valid.
            releaseExitHandler()
            if (ConditionalGuards.of(this@AiRecommendCameraActivity).isValid()) {
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.verbose(
            "AiRecommendCameraActivity",
            "onActivityResult requestCode:$requestCode resultCode:$resultCode data:$data"
        )
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than OK from the benchmark closes the screen, as if the controller had
        // asked to close.
        if (requestCode == 999 && resultCode != Activity.RESULT_OK) {
            cameraCtrlCallback.onClose()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The consent and permission flow starts before super.onCreate, and its runnable is run
        // from the permission callbacks.
        requestPermission { pauseCameraCtrl(this) }
        if (!TestConfigHelper.getInstance().isHideGdprDialog) {
            GDPRUtils.show(this, GdprActionCallback.create(this))
        }
        BeautifierManager.ensureInstance()
        StartupInitializer.initialize()
        // Null is passed instead of the saved bundle, so the base class gets no saved state to
        // restore.
        super.onCreate(null)
        Log.debug("AiRecommendCameraActivity", "Create")
        setContentView(R.layout.activity_ai_recommend_camera)
        // Releases the image registered under -7 and all sessions, and sets the camera image path,
        // before the controller is built.
        ViewEngine.getInstance().releaseImage(-7L)
        StatusManager.getSharedInstance().releaseAllSessions()
        StatusManager.getSharedInstance().imagePath = "cameraView"
        setExitAction {
            resumeCameraCtrl(this)
        }
        cameraGLSurfaceView = findViewById<GPUImageCameraView>(R.id.cameraGLSurfaceView)

        AiRecommendCameraCtrl(this, this, window.decorView, cameraGLSurfaceView, cameraCtrlCallback).also { cameraCtrl ->
            this.cameraCtrl = cameraCtrl
            cameraCtrl.onCreate()
            cameraGLSurfaceView.holder.addCallback(cameraCtrl)
        }
        // A second check with no callbacks, separate from the one reached through the consent
        // dialog.
        permissionHint.checkPermissions(
            this,
            lifecycle,
            PermissionHint.Type.CAMERA_FINISH_WHEN_FAILED,
            CameraCtrl.getCameraPermissions(),
            CameraCtrl.getPromotionPermissions(),
            null,
            null
        )
    }

    override fun onDestroy() {
        cameraCtrl?.let {
            Log.debug("AiRecommendCameraActivity", "Destroy")
            // The holder callback is removed before the controller is destroyed. The field is then
            // nulled, so the other lifecycle methods skip the controller.
            cameraGLSurfaceView.holder.removeCallback(it)
            it.onDestroy()
            cameraCtrl = null
            super.onDestroy()
        } ?: run {
            super.onDestroy()
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        cameraCtrl ?: return super.onKeyDown(keyCode, event)
        return super.onKeyUp(keyCode, event)
    }

    override fun onNewIntent(intent: Intent) {
        Log.debug("AiRecommendCameraActivity", "NewIntent")
        super.onNewIntent(intent)
        // Each new intent goes through the consent and permission flow again before it is applied.
        requestPermission { handleNewIntent(intent, this) }
    }

    override fun onPause() {
        cameraCtrl?.let {
            Log.debug("AiRecommendCameraActivity", "Pause")
            it.onPause()
            super.onPause()
        } ?: run {
            super.onPause()
        }
    }

    override fun onResume() {
        cameraCtrl ?: run {
            super.onResume()
            return
        }
        super.onResume()
        Log.debug("AiRecommendCameraActivity", "Resume")
        Globals.getInstance().setPausedViewName(null)
        // Without camera permission, resume stops here, so the benchmark and the controller resume
        // wait for a later onResume.
        if (!cameraCtrl?.isCameraPermissionGranted()!!) return

        cameraCtrl?.initBenchmark()
        if (!startBenchmarkIfNeeded()) {
            cameraCtrl?.onResume()
        }
        StatusManager.getSharedInstance().releaseAllSessions()
    }

    override fun onStart() {
        cameraCtrl ?: run {
            super.onStart()
            return
        }
        super.onStart()
        Log.debug("AiRecommendCameraActivity", "Start")
        cameraCtrl?.onStart()
    }

    override fun onStop() {
        cameraCtrl?.let {
            Log.debug("AiRecommendCameraActivity", "Stop")
            it.onStop()
            super.onStop()
        } ?: run {
            super.onStop()
        }
    }
}
