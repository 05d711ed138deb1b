package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimsactivity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent

import com.torletro.youcammakeup.Globals
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import app.preferences.AppSettings
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.torletro.youcammakeup.utility.PermissionHelper
import com.torletro.youcammakeup.utility.SelraTiaUtils
import com.torletro.youcammakeup.camera.CameraCtrl
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimscamera.SelraTiaCameraCtrl
import com.pf.common.utility.AccessChecker
import com.pf.common.utility.Log
import com.pf.makeupcam.camera.GPUImageCameraView
import app.permissions.PermissionRequest
import com.pf.common.rx.ErrorHandler

import com.torletro.youcammakeup.activity.ExceptionHandlerActivity
import com.torletro.youcammakeup.activity.GpuBenchmarkActivity
import com.torletro.youcammakeup.activity.SplashActivity
import com.torletro.youcammakeup.activity.PromotionWebViewerActivity
/**
 * Hosts a SelraTiaCameraCtrl; when the splash checks fail at creation, every lifecycle hook
 * passes straight to super and no camera is built.
 */
class SelraTiaCameraActivity : ExceptionHandlerActivity() {
    
    private var redirectToSplash: Boolean = false
    private var cameraCtrl: SelraTiaCameraCtrl? = null
    private lateinit var cameraView: GPUImageCameraView
    override fun onCreate(savedInstanceState: Bundle?) {
        // Skip the camera setup while the splash checks have not passed
        this.redirectToSplash = !SplashActivity.hasInitializedThisVersion() || !SplashActivity.waitForVenusModule(
            this
        )
        if (this.redirectToSplash) {
            // Null is passed instead of savedInstanceState here and below, so no saved state is
            // handed to super.
            super.onCreate(null)
            return
        }

        startup.StartupInitializer.initialize()

        super.onCreate(null)
        Log.debug(TAG, "Create")

        setContentView(R.layout.activity_shade_finder_camera)

        ViewEngine.getInstance()
            .releaseImage(-7L)
        StatusManager.getInstance().releaseAllSessions()

        StatusManager.getInstance().setImagePath("cameraView")

        // The null check covers exceptions handled after onDestroy has cleared the controller.
        setExitAction(Runnable { if(null!=cameraCtrl) cameraCtrl!!.stopCamera() })

        this.cameraView = findViewById(R.id.cameraGLSurfaceView)
        // cameraListener is declared further down the class but is already set at this point,
        // since property initializers run during construction, before onCreate.
        this.cameraCtrl = SelraTiaCameraCtrl(this, this, window.decorView, cameraView, cameraListener)
        cameraCtrl!!.onCreate()
        // The controller receives surface callbacks until onDestroy removes it.
        cameraView.holder.addCallback(this.cameraCtrl)
        this.runAfterPermission(null)
    }

    override fun onNewIntent(intent: Intent) {
        if (this.redirectToSplash) {
            super.onNewIntent(intent)
            return
        }
        Log.debug(TAG, "NewIntent")
        super.onNewIntent(intent)
        // The new intent is applied only after the permission request finishes.
        this.runAfterPermission(Runnable { updateIntent(intent) })
    }

    private fun updateIntent(intent: Intent) {
        // An intent with IGNORE_ON_NEW_INTENT set to true never replaces the current intent.
        if (intent.getBooleanExtra("IGNORE_ON_NEW_INTENT", false)) {
            return
        }
        if (this.cameraCtrl == null) {
            return
        }
        setIntent(intent)
    }

    override fun onStart() {
        if (this.redirectToSplash) {
            super.onStart()
            return
        }
        if (this.cameraCtrl == null) {
            super.onStart()
            return
        }
        super.onStart()
        Log.debug(TAG, "Start")

        cameraCtrl!!.onStart()
    }

    override fun onResume() {
        if (this.redirectToSplash) {
            super.onResume()
            return
        }
        if (this.cameraCtrl == null) {
            super.onResume()
            return
        }
        super.onResume()
        Log.debug(TAG, "Resume")

        // The paused view name is cleared before the permission check, so it is cleared even when
        // resume stops early.
        Globals.getInstance().setPausedViewName(null)
        // Only camera permission is checked here; without it the camera is not resumed.
        if (!cameraCtrl!!.hasCameraPermission()) {
            return
        }

        cameraCtrl!!.checkGpuBenchmark()
        // While the benchmark activity is being launched the camera is not resumed; the result
        // comes back as request code 999.
        if (!launchGpuBenchmarkIfNeeded()) {
            cameraCtrl!!.onResume()
        }

        StatusManager.getInstance().releaseAllSessions()
    }

    override fun onPause() {
        if (this.redirectToSplash) {
            super.onPause()
            return
        }
        if (this.cameraCtrl == null) {
            super.onPause()
            return
        }
        // The controller pauses and stops before super, the reverse of the start and resume order.
        Log.debug(TAG, "Pause")

        cameraCtrl!!.onPause()

        super.onPause()
    }

    override fun onStop() {
        if (this.redirectToSplash) {
            super.onStop()
            return
        }
        if (this.cameraCtrl == null) {
            super.onStop()
            return
        }
        Log.debug(TAG, "Stop")

        cameraCtrl!!.onStop()

        super.onStop()
    }

    override fun onDestroy() {
        if (this.redirectToSplash) {
            super.onDestroy()
            return
        }
        if (this.cameraCtrl == null) {
            super.onDestroy()
            return
        }
        Log.debug(TAG, "Destroy")
        // The surface callback is removed before the controller is destroyed and cleared, so no
        // surface event reaches a destroyed controller.
        cameraView.holder.removeCallback(cameraCtrl)
        cameraCtrl!!.onDestroy()

        cameraCtrl = null
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (this.redirectToSplash) {
            super.onActivityResult(requestCode, resultCode, data)
            return
        }
        Log.verbose(TAG, "onActivityResult requestCode:$requestCode resultCode:$resultCode data:$data")
        super.onActivityResult(requestCode, resultCode, data)
        // 999 is the request code used by launchGpuBenchmarkIfNeeded.
        if (requestCode == 999) {
            // Close the camera when the GPU benchmark did not end with RESULT_OK
            if (resultCode != Activity.RESULT_OK) {
                cameraListener.onClose()
            }
        }
    }

    override fun finish() {
        super.finish()
        // Zero animation resources turn off the closing transition.
        overridePendingTransition(0, 0)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (this.redirectToSplash) {
            return super.onKeyUp(keyCode, event)
        }
        if (this.cameraCtrl == null) {
            // Without a controller the key-up event is handed straight to super.
            return super.onKeyUp(keyCode, event)
        }
        return super.onKeyUp(keyCode, event)
    }

    override fun handleBackPress() {
        // Back presses already consumed stop here, before the redirect and controller checks.
        if (tryLockBack()) {
            return
        }
        if (this.redirectToSplash) {
            super.handleBackPress()
            return
        }
        if (this.cameraCtrl == null) {
            super.handleBackPress()
            return
        }
        // The activity goes back only when the controller returns true.
        if (cameraCtrl!!.onBackPressed()) {
            super.handleBackPress()
        }
    }

    /**
     * @return false if GpuBenchmark has already been run.
     * true if GpuBenchmarkActivity is launched.
     */
    private fun launchGpuBenchmarkIfNeeded(): Boolean {
        // Once the benchmark is marked run (GpuBenchmarkActivity marks it), it is never launched again from here.
        if (AppSettings.BenchmarkSettings.hasRunGpuBenchmark()) {
            return false
        }

        startActivityForResult(
            Intent(
                applicationContext,
                GpuBenchmarkActivity::class.java
            )
                .putExtra(
                    "TRIGGER_SOURCE",
                    GpuBenchmarkActivity.Source.CAMERA.ordinal
                ), 999
        )
        return true
    }
    private val cameraListener: SelraTiaCameraCtrl.CloseListener = object : SelraTiaCameraCtrl.CloseListener {
        override fun onClose() {
            releaseExitHandler()
            if (AccessChecker.of(this@SelraTiaCameraActivity).pass()) {
                // Shade finder state is reset only when the activity actually finishes, after the
                // access check passes.
                SelraTiaUtils.reset()
                finish()
            }
        }
    }

    companion object {
        private val TAG: String = "SelraTiaCameraActivity"
    }

    private fun runAfterPermission(action: Runnable?) {
        val request = buildPermissionRequest().build()
        request.createPermissionObservable().subscribe(object : PermissionRequest.PermissionCallback(request) {
            override fun onGranted() {
                // The action runs only after CameraCtrl has handled the permission result.
                CameraCtrl.restoreSettings()
                action?.run()
            }
        }, ErrorHandler.DEFAULT)
    }

    private fun buildPermissionRequest(): PermissionRequest.PermissionRequestBuilder {
        // Required and optional permissions come from CameraCtrl, so all camera activities ask for
        // the same set.
        return PermissionHelper.createDialog(this, R.string.permission_camera_fail)
                .setPermissions(CameraCtrl.getCameraPermissions())
                .setExtraPermissions(CameraCtrl.getPromotionPermissions())
                .targetClass(PromotionWebViewerActivity::class.java)
    }
}
