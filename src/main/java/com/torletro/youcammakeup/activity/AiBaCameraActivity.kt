/*
 * Runs a camera screen whose work is done by an AiBaCameraCtrl. onCreate builds the controller
 * around the GL surface view, registers it as that surface's holder callback and requests
 * permissions; each later lifecycle callback then forwards to it. When startup checks fail,
 * skipLifecycle is set and every lifecycle, result and back handler only calls super. On resume
 * the controller runs its benchmark and resumes, unless a one-time GPU benchmark activity is
 * launched first; a non-OK result from that activity closes the screen. onDestroy unregisters the
 * callback before destroying the controller and clearing the reference.
 */
package com.torletro.youcammakeup.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import startup.StartupInitializer
import com.torletro.youcammakeup.Globals
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.torletro.youcammakeup.utility.PermissionHelper
import com.torletro.youcammakeup.camera.AiBaCameraCtrl
import com.torletro.youcammakeup.camera.CameraCtrl
import app.permissions.PermissionRequest
import com.pf.common.rx.ErrorHandler
import com.pf.common.utility.AccessChecker
import com.pf.common.utility.Log
import com.pf.makeupcam.camera.GPUImageCameraView

class AiBaCameraActivity : ExceptionHandlerActivity() {
    companion object {
        private const val TAG = "AiBaCameraActivity"
    }
    /**
     * Set once in onCreate and read by every later callback; when true the controller is never
     * created, so cameraCtrl stays null.
     */
    private var skipLifecycle = false

    /**
     * Null before onCreate builds it, on the skip path, and after onDestroy; callbacks fall back
     * to plain super calls when it is null.
     */
    private var cameraCtrl: AiBaCameraCtrl? = null
    private lateinit var cameraGLSurfaceView: GPUImageCameraView

    private val cameraListener = object : AiBaCameraCtrl.CameraCtrlListener {
        // Reached from the controller and from onActivityResult; the exit handler is released
        // first, and the activity finishes only if the access check passes.
        override fun onCloseRequested() {
            releaseExitHandler()
            if (AccessChecker.check(this@AiBaCameraActivity).pass()) {
                finish()
            }
        }

    }

    override fun onCreate(bundle: Bundle?) {
        // Short-circuits: waitForVenusModule runs only when initialization has finished, and if
        // either check fails the layout is never set.
        skipLifecycle = !SplashActivity.hasInitializedThisVersion() || !SplashActivity.waitForVenusModule(this)
        if (skipLifecycle) {
            // Null is passed instead of the bundle here and below, so the framework restores no
            // saved view or fragment state on recreation.
            super.onCreate(null)
            return
        }
        StartupInitializer.initialize()
        super.onCreate(null)

        Log.debug(TAG, "Create")
        setContentView(R.layout.activity_ai_ba_camera)

        ViewEngine.getInstance().releaseImage(-7L)
        StatusManager.getInstance().releaseAllSessions()
        StatusManager.getInstance().setActiveViewName("cameraView")
        // The safe call makes this a no-op once onDestroy has cleared cameraCtrl.
        setExitAction(Runnable {
            cameraCtrl?.stopCamera()
        })

        cameraGLSurfaceView = findViewById(R.id.cameraGLSurfaceView)
        cameraCtrl = AiBaCameraCtrl(this, this, window.decorView, cameraGLSurfaceView, cameraListener)
        cameraCtrl?.initialize()

        // The controller receives the GL surface's holder events until onDestroy removes it.
        cameraGLSurfaceView.holder.addCallback(cameraCtrl)
        // No follow-up on first launch; a grant only restores camera settings.
        requestCameraPermission(null)
    }

    override fun onNewIntent(intent: Intent) {
        if (skipLifecycle) {
            super.onNewIntent(intent)
            return
        }
        Log.debug(TAG, "NewIntent")
        super.onNewIntent(intent)
        // The new intent is handled only after permissions are granted; if they are not, it is
        // dropped.
        requestCameraPermission(Runnable {
            handleNewIntent(intent)
        })
    }


    private fun handleNewIntent(intent: Intent) {
        // Flagged intents are not stored; otherwise, with a controller present, the intent
        // replaces the one getIntent() returns.
        if (intent.getBooleanExtra("IGNORE_ON_NEW_INTENT", false)) {
            return
        }
        cameraCtrl ?: return

        setIntent(intent)

    }

    override fun onStart() {
        if (skipLifecycle) {
            super.onStart()
            return
        }
        val ctrl = cameraCtrl ?: let {
            super.onStart()
            return
        }
        super.onStart()
        Log.debug(TAG, "Start")

        ctrl.startFocusArea()

    }

    override fun onResume() {
        if (skipLifecycle) {
            super.onResume()
            return
        }

        val ctrl = cameraCtrl ?: let {
            super.onResume()
            return
        }
        super.onResume()

        Log.debug(TAG, "Resume")



        Globals.getInstance().setPausedViewName(null)
        // Without permissions onResume stops here: no benchmark, no resume and no session release.
        if (!ctrl.hasPermissions()) {
            return
        }

        ctrl.runBenchmark()
        // When the benchmark activity is launched the controller is not resumed now; returning
        // from it triggers onResume again.
        if (!launchGpuBenchmarkIfNeeded()) {
            cameraCtrl?.resume()
        }
        StatusManager.getInstance().releaseAllSessions()
    }

    override fun onPause() {
        if (skipLifecycle) {
            super.onPause()
            return
        }
        val ctrl = cameraCtrl ?: let {
            super.onPause()
            return
        }
        Log.debug(TAG, "Pause")
        // The controller pauses before super.onPause, the reverse of onResume's order.
        ctrl.pause()
        super.onPause()
    }

    override fun onStop() {
        if (skipLifecycle) {
            super.onStop()
            return
        }
        val ctrl = cameraCtrl ?: let {
            super.onStop()
            return
        }
        Log.debug(TAG, "Stop")
        ctrl.stopFocusArea()
        super.onStop()
    }

    override fun onDestroy() {
        if (skipLifecycle) {
            super.onDestroy()
            return
        }
        val ctrl = cameraCtrl ?: let {
            super.onDestroy()
            return
        }
        Log.debug(TAG, "Destroy")

        // Unregistering first keeps surface events from reaching a destroyed controller.
        cameraGLSurfaceView.holder.removeCallback(cameraCtrl)
        ctrl.destroy()
        cameraCtrl = null
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (skipLifecycle) {
            super.onActivityResult(requestCode, resultCode, data)
            return
        }

        Log.verbose(TAG, "onActivityResult requestCode:$requestCode resultCode:$resultCode data:$data")
        super.onActivityResult(requestCode, resultCode, data)

        // 999 is the request code of the GPU benchmark launch
        if (requestCode == 999 && resultCode != Activity.RESULT_OK) {
            // Any non-OK result, including a cancel, closes the camera through the same path as
            // the controller's close request.
            cameraListener.onCloseRequested()
        }
    }

    override fun finish() {
        super.finish()
        // Passing 0 for both animations turns off the closing transition.
        overridePendingTransition(0, 0)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (skipLifecycle) {
            return super.onKeyUp(keyCode, event)
        }
        cameraCtrl ?: return super.onKeyUp(keyCode, event)
        return super.onKeyUp(keyCode, event)
    }

    override fun handleBackPress() {
        // tryLockBack is checked first, even when lifecycle handling is skipped.
        if (!tryLockBack()) {
            if (skipLifecycle) {
                super.handleBackPress()
                return
            }

            val ctrl = cameraCtrl ?: let {
                super.handleBackPress()
                return
            }

            // Default back handling runs only when the controller returns true.
            if (ctrl.onBackPressed()) {
                super.handleBackPress()
            }
        }
    }

    /** @return true if launched, false if not need */
    private fun launchGpuBenchmarkIfNeeded(): Boolean {
        // Returns false without launching once the preference records a completed run.
        if (QuickLaunchPreferenceHelper.GpuBenchmarkPreference.hadRunGpuBenchmark()) {
            return false
        }
        // Request code 999 ties the result back to onActivityResult; the trigger source is sent as
        // an enum ordinal.
        startActivityForResult(
            Intent(applicationContext, GpuBenchmarkActivity::class.java)
                .putExtra("TRIGGER_SOURCE", GpuBenchmarkActivity.Source.CAMERA.ordinal),
            999
        )
        return true
    }


    private fun createPermissionRunner(): PermissionRequest.PermissionRequestBuilder {
        return PermissionHelper.createDialog(this, R.string.permission_camera_fail)
            .permissions(CameraCtrl.getCameraPermissions())
            .extraPermissions(CameraCtrl.getPromotionPermissions())
            .targetClass(PromotionWebViewerActivity::class.java)
    }

    private fun requestCameraPermission(afterPermission: Runnable?) {
        // A fresh request is built on each call; only the grant path is handled, and errors go to
        // the default handler.
        val permission = createPermissionRunner().build()
        permission.createPermissionObservable().subscribe(object : PermissionRequest.PermissionCallback(permission) {
            override fun onGranted() {
                CameraCtrl.restoreSettings()
                afterPermission?.run()
            }
        }, ErrorHandler.DEFAULT)
    }
}
