package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimsactivity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent

import com.torletro.youcammakeup.Globals
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.torletro.youcammakeup.utility.PermissionHelper
import com.torletro.youcammakeup.camera.AiRecommendCameraCtrl
import com.torletro.youcammakeup.camera.CameraCtrl
import com.pf.common.utility.AccessChecker
import com.pf.common.utility.Log
import com.pf.makeupcam.camera.GPUImageCameraView
import com.pf.common.permission.PermissionRequest
import com.pf.common.rx.ErrorHandler

import com.torletro.youcammakeup.activity.ExceptionHandlerActivity
import com.torletro.youcammakeup.activity.SplashActivity
/**
 * Hosts an AiRecommendCameraCtrl; when the splash checks fail at creation, every lifecycle hook
 * passes straight to super and no camera is built.
 */
class AiRecommendCameraActivity : ExceptionHandlerActivity() {
    
    private var redirectToSplash: Boolean = false
    private var cameraCtrl: AiRecommendCameraCtrl? = null
    private lateinit var cameraView: GPUImageCameraView

    /**
     * On close, prepareFinish always runs, but the activity finishes only when the AccessChecker
     * for this activity passes.
     */
    private val cameraListener = object : AiRecommendCameraCtrl.CloseListener {
        override fun onClose() {
            prepareFinish()
            if (AccessChecker.of(this@AiRecommendCameraActivity).pass()) {
                finish()
            }
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        // Skip the camera setup while the splash checks have not passed
        redirectToSplash = !SplashActivity.isAppInitialized(this) || !SplashActivity.areModulesReady(this)
        if (redirectToSplash) {
            // Null is passed instead of savedInstanceState here and below, so no saved state is
            // handed to super.
            super.onCreate(null)
            return
        }

        com.torletro.beautycircle.BeautyCircleInitializer.initialize()

        super.onCreate(null)
        Log.debug(TAG, "Create")

        setContentView(R.layout.activity_ai_recommend_camera)

        // The cache is released before the camera controller is created.
        ViewEngine.getInstance().releaseCache(-7L)
        StatusManager.getInstance().resetStartedFromExternalApp()

        StatusManager.getInstance().setCurrentView("cameraView")
        // If an exception is handled, the camera is stopped when a controller exists; the safe
        // call covers the time after onDestroy clears it.
        setOnExceptionAction(Runnable { cameraCtrl?.stopCamera() })

        cameraView = findViewById<GPUImageCameraView>(R.id.cameraGLSurfaceView)
        cameraCtrl = AiRecommendCameraCtrl(this, this, window.decorView, cameraView, cameraListener)
        cameraCtrl?.initialize()
        // The controller receives surface callbacks until onDestroy removes it.
        cameraView.holder.addCallback(cameraCtrl)
        runAfterPermission(null)
    }

    override fun onNewIntent(intent: Intent) {
        if (redirectToSplash) {
            super.onNewIntent(intent)
            return
        }
        Log.debug(TAG, "NewIntent")
        super.onNewIntent(intent)
        // The new intent is applied only after the permission request finishes.
        runAfterPermission(Runnable { updateIntent(intent) })
    }

    private fun updateIntent(intent: Intent) {
        // An intent with IGNORE_ON_NEW_INTENT set to true never replaces the current intent.
        if (intent.getBooleanExtra("IGNORE_ON_NEW_INTENT", false)) {
            return
        }
        // After onDestroy clears the controller, late permission results leave the intent
        // unchanged.
        if (cameraCtrl == null) {
            return
        }
        setIntent(intent)
    }

    override fun onStart() {
        if (redirectToSplash) {
            super.onStart()
            return
        }
        if (cameraCtrl == null) {
            super.onStart()
            return
        }
        super.onStart()
        Log.debug(TAG, "Start")

        cameraCtrl?.onStart()

    }

    override fun onResume() {
        if (redirectToSplash) {
            super.onResume()
            return
        }
        if (cameraCtrl == null) {
            super.onResume()
            return
        }
        super.onResume()
        Log.debug(TAG, "Resume")

        // The pending action is cleared before the permission check, so it is cleared even when
        // resume stops early.
        Globals.getInstance().setPendingAction(null)
        // Without permissions the camera is not resumed; the request started in onCreate or
        // onNewIntent handles that case.
        if (!cameraCtrl?.hasPermissions()!!)
            return

        cameraCtrl?.runBenchmarkIfNeeded()
        // While the benchmark activity is being launched the camera is not resumed; the result
        // comes back as request code 999.
        if (!launchGpuBenchmarkIfNeeded()) {
            cameraCtrl?.onResume()
        }

        StatusManager.getInstance().resetStartedFromExternalApp()
    }

    override fun onPause() {
        if (redirectToSplash) {
            super.onPause()
            return
        }
        if (cameraCtrl == null) {
            super.onPause()
            return
        }
        // The controller pauses and stops before super, the reverse of the start and resume order.
        Log.debug(TAG, "Pause")

        cameraCtrl?.onPause()

        super.onPause()
    }

    override fun onStop() {
        if (redirectToSplash) {
            super.onStop()
            return
        }
        if (cameraCtrl == null) {
            super.onStop()
            return
        }
        Log.debug(TAG, "Stop")

        cameraCtrl?.onStop()

        super.onStop()
    }

    override fun onDestroy() {
        if (redirectToSplash) {
            super.onDestroy()
            return
        }
        if (cameraCtrl == null) {
            super.onDestroy()
            return
        }
        Log.debug(TAG, "Destroy")
        // The surface callback is removed before the controller is destroyed and cleared, so no
        // surface event reaches a destroyed controller.
        cameraView.holder.removeCallback(cameraCtrl)
        cameraCtrl?.onDestroy()

        cameraCtrl = null
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (redirectToSplash) {
            super.onActivityResult(requestCode, resultCode, intent)
            return
        }
        Log.verbose(TAG, "onActivityResult requestCode:$requestCode resultCode:$resultCode data:$intent")
        super.onActivityResult(requestCode, resultCode, intent)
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
        if (redirectToSplash) {
            return super.onKeyUp(keyCode, event)
        }
        if (cameraCtrl == null) {
            // Without a controller the key-up event is handed to the onKeyDown of super.
            return super.onKeyDown(keyCode, event)
        }
        return super.onKeyUp(keyCode, event)
    }

    override fun handleBackPressed() {
        // Back presses already consumed stop here, before the redirect and controller checks.
        if (consumeBackPressed()) {
            return
        }
        if (redirectToSplash) {
            super.handleBackPressed()
            return
        }
        if (cameraCtrl == null) {
            super.handleBackPressed()
            return
        }
        // The activity goes back only when the controller returns true; null counts as false.
        if(cameraCtrl?.onBackPressed2()?: false) {
            super.handleBackPressed()
        }
    }

    /**
     * @return false if GpuBenchmark has already been run.
     * true if GpuBenchmarkActivity is launched.
     */
    private fun launchGpuBenchmarkIfNeeded(): Boolean {
        // Once the benchmark preference is marked done, it is never launched again from here.
        if (QuickLaunchPreferenceHelper.GpuBenchmarkPreference.hadRunGpuBenchmark()) {
            return false
        }

        startActivityForResult(Intent(getApplicationContext(), GpuBenchmarkActivity::class.java)
                .putExtra("TRIGGER_SOURCE", GpuBenchmarkActivity.Source.CAMERA.ordinal), 999)
        return true
    }

    companion object {
        private val TAG = "AiRecommendCameraActivity"
    }

    private fun runAfterPermission(action: Runnable?) {
        val request = buildPermissionRequest().build()
        // The action runs only after CameraCtrl has handled the permission result.
        request.requestPermissions().subscribe(object :PermissionRequest.Callback(request) {
            override fun a() {
                CameraCtrl.handlePermissionResult(this@AiRecommendCameraActivity, request)
                action?.run()
            }
        }, ErrorHandler.DEFAULT)
    }
    private fun buildPermissionRequest(): PermissionRequest.Builder {
        // Required and optional permissions come from CameraCtrl, so all camera activities ask for
        // the same set.
        return PermissionHelper.newRuntimePermissionBuilder(this, R.string.permission_camera_fail)
                .setPermissions(CameraCtrl.getRequiredPermissions())
                .setOptionalPermissions(CameraCtrl.getOptionalPermissions())
                .setIgnoredActivity(PromotionWebViewerActivity::class.java)
    }
}
