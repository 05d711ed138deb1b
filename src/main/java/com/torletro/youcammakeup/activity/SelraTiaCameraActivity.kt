/*
 * Runs a camera screen through a SelraTiaCameraCtrl. onCreate shows a consent dialog, which leads
 * to the camera permission request. It then builds the controller and hooks it to the GL surface
 * holder, and each lifecycle callback passes start, resume, pause, stop and destroy on to it.
 * cameraCtrl is the state all methods share: while it is null each lifecycle method only calls the
 * superclass, and onDestroy clears it after unhooking the surface. On resume with permissions
 * held, a one-time GPU benchmark activity may be launched instead of resuming the camera, and any
 * result other than RESULT_OK from it finishes the screen through the same callback the controller
 * uses.
 */
package com.torletro.youcammakeup.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import app.preferences.BenchmarkSettings
import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.camera.CameraCtrl
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimscamera.SelraTiaCameraCtrl
import com.torletro.youcammakeup.kernelctrl.BeautifierManager
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.torletro.youcammakeup.utility.BipaDialogCallback
import com.torletro.youcammakeup.utility.BipaDialogPresenter
import com.torletro.youcammakeup.utility.GdprActionCallback
import com.torletro.youcammakeup.utility.PermissionHint
import com.torletro.youcammakeup.utility.SelraTiaUtils
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.utility.ConditionalGuards
import com.pf.common.utility.Log
import com.pf.makeupcam.camera.GPUImageCameraView
import dialog.DialogHelper
import w.utility.GDPRUtils
import startup.CameraStartup

class SelraTiaCameraActivity : ExceptionHandlerActivity() {
    private val permissionHint = PermissionHint()
    private val dialogHelper = DialogHelper()
    private var cameraCtrl: SelraTiaCameraCtrl? = null
    private lateinit var cameraView: GPUImageCameraView
    private val cameraCallback = object : SelraTiaCameraCtrl.Callback {
        override fun onFinishRequested() {
            prepareToFinish()
            // prepareToFinish always runs, but the session reset and finish happen only while the
            // guard reports the activity as still valid.
            if (ConditionalGuards.activityCondition(this@SelraTiaCameraActivity).isValid()) {
                SelraTiaUtils.resetSession()
                finish()
            }
        }
    }

    /**
     * Returns true when the benchmark activity was started, which tells onResume not to resume the
     * camera; returns false without starting anything once the benchmark is recorded as run.
     */
    private fun launchGpuBenchmarkIfNeeded(): Boolean {
        if (BenchmarkSettings.hasRunGpuBenchmark()) return false

        val intent = Intent(
            applicationContext,
            GpuBenchmarkActivity::class.java
        ).putExtra(
            "TRIGGER_SOURCE",
            GpuBenchmarkActivity.Source.CAMERA.ordinal
        )
        // Request code 999 is what onActivityResult checks to recognise the benchmark's result.
        startActivityForResult(intent, 999)

        return true
    }

    /**
     * Drops intents flagged IGNORE_ON_NEW_INTENT and any intent that arrives while no controller
     * exists; otherwise replaces the stored intent so later getIntent calls see the new one.
     */
    private fun handleNewIntent(intent: Intent) {
        if (intent.getBooleanExtra("IGNORE_ON_NEW_INTENT", false)) {
            return
        }

        if (cameraCtrl == null) {
            return
        }

        setIntent(intent)
    }

    /**
     * Dismissing or agreeing both go on to the runtime permission request, while cancelling
     * behaves like a back press, so the runnable can only be reached through the permission path.
     */
    private fun checkPermissionThen(runnable: Runnable) {
        dialogHelper.show(this, BipaDialogPresenter(this, object : BipaDialogCallback {
            override fun onDismiss() {
                requestCameraPermission(runnable)
            }

            override fun onCancel() {
                this@SelraTiaCameraActivity.onBackPressed()
            }

            override fun onAgree() {
                requestCameraPermission(runnable)
            }
        }))
    }

    /**
     * The same runnable fills both trailing callback slots of checkPermissions, so whichever of
     * them is invoked does the same work.
     */
    private fun requestCameraPermission(doAfterGotPermission: Runnable) {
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

    override fun finish() {
        super.finish()
        // Passing 0 for both animations turns off the close transition.
        overridePendingTransition(0, 0)
    }

    override fun handleBackPress() {
        // While not resumed, back is swallowed here, so only resumed presses reach the controller.
        if (!isResumed) {
            return
        }

        // Copied to a local val because the property is a mutable var, which lets Kotlin
        // smart-cast it to non-null below.
        val cameraCtrl = cameraCtrl
        if (cameraCtrl == null) {
            super@SelraTiaCameraActivity.handleBackPress()
            return
        }

        // Default back handling runs only when the controller's onBackPressed returns true; false
        // leaves the activity open.
        if (cameraCtrl.onBackPressed()) {
            super@SelraTiaCameraActivity.handleBackPress()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.verbose("SelraTiaCameraActivity", "onActivityResult requestCode:$requestCode resultCode:$resultCode data:$data")
        super.onActivityResult(requestCode, resultCode, data)
        // -1 is RESULT_OK, so a cancelled or failed benchmark (for example resultCode 0) closes
        // the camera screen.
        if (requestCode == 999 && resultCode != -1) {
            cameraCallback.onFinishRequested()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // This starts before super.onCreate. The runnable reads cameraCtrl only when it runs, so
        // it reaches the controller only if it fires after the assignment below; before that, the
        // call does nothing.
        checkPermissionThen(Runnable { cameraCtrl?.handlePermissionGranted() })

        // GDPR User Opt In
        if (!TestConfigHelper.getInstance().isHideGdprDialog) {
            GDPRUtils.show7(this, GdprActionCallback.create(this))
        }

        BeautifierManager.ensureInstance()
        CameraStartup.prepare()

        // Passing null discards any saved state, so the screen is always rebuilt from scratch.
        super.onCreate(null)
        Log.debug("SelraTiaCameraActivity", "Create")
        setContentView(R.layout.activity_shade_finder_camera)

        ViewEngine.getInstance().clearImageCache(-7L)
        StatusManager.getSharedInstance().releaseAllSessions()
        StatusManager.getSharedInstance().setImagePath("cameraView")

        // The exit action reads cameraCtrl when it runs and does nothing once onDestroy has
        // cleared it.
        setExitAction(Runnable { cameraCtrl?.handleExit() })

        cameraView = findViewById(R.id.cameraGLSurfaceView)
        val cameraCtrl = SelraTiaCameraCtrl(
            this,
            this,
            window.decorView,
            cameraView,
            cameraCallback
        )
        // The field is set before initialize and before the surface callback is added, so the
        // permission runnable and the lifecycle methods can already see the controller.
        this.cameraCtrl = cameraCtrl
        cameraCtrl.initialize()
        // The controller is registered for surface events only after initialize, so those events
        // reach an initialised controller.
        cameraView.holder.addCallback(cameraCtrl)
    }

    override fun onDestroy() {
        val cameraCtrl = cameraCtrl
        if (cameraCtrl == null) {
            super@SelraTiaCameraActivity.onDestroy()
            return
        }

        Log.debug("SelraTiaCameraActivity", "Destroy")
        // The surface callback is removed before destroy so no surface event reaches a destroyed
        // controller; nulling the field afterwards sends later lifecycle calls down their
        // superclass-only path.
        cameraView.holder.removeCallback(cameraCtrl)
        cameraCtrl.destroy()
        this.cameraCtrl = null
        super@SelraTiaCameraActivity.onDestroy()
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyUp(keyCode, event)
    }

    override fun onNewIntent(intent: Intent) {
        Log.debug("SelraTiaCameraActivity", "NewIntent")
        super.onNewIntent(intent)

        // Every new intent goes through the consent dialog and permission check again, and the
        // intent is only applied from inside that callback.
        checkPermissionThen(Runnable {
            cameraCtrl?.handlePermissionGranted()
            handleNewIntent(intent)
        })
    }

    override fun onPause() {
        val cameraCtrl = cameraCtrl
        if (cameraCtrl == null) {
            super@SelraTiaCameraActivity.onPause()
            return
        }

        Log.debug("SelraTiaCameraActivity", "Pause")
        // The controller pauses before the superclass onPause.
        cameraCtrl.pause()
        super@SelraTiaCameraActivity.onPause()
    }

    override fun onResume() {
        if (cameraCtrl == null) {
            super.onResume()
            return
        }

        super.onResume()
        Log.debug("SelraTiaCameraActivity", "Resume")

        Globals.getInstance().setPendingAction(null)

        // Without permissions, resume stops here: no benchmark, no camera resume and no session
        // release. The permission callback later calls handlePermissionGranted.
        if (!cameraCtrl!!.hasRequiredPermissions()) {
            return
        }

        // The controller's own benchmark call runs on every resume that has permissions, before
        // the check for the separate benchmark activity.
        cameraCtrl?.runGpuBenchmark()

        if (!launchGpuBenchmarkIfNeeded()) {
            cameraCtrl?.resume()
        }

        StatusManager.getSharedInstance().releaseAllSessions()
    }

    override fun onStart() {
        if (cameraCtrl == null) {
            super.onStart()
            return
        }

        super.onStart()
        Log.debug("SelraTiaCameraActivity", "Start")
        // The controller starts after the superclass onStart, and in onStop it stops before the
        // superclass onStop.
        cameraCtrl?.start()
    }

    override fun onStop() {
        if (cameraCtrl == null) {
            super.onStop()
            return
        }

        Log.debug("SelraTiaCameraActivity", "Stop")
        cameraCtrl?.stop()
        super.onStop()
    }
}
