/*
 * Lists each camera on the device as a row on this screen, reading camera data off the main
 * thread. loadCameraInfoList emits ids from 0 to the camera count minus one on a computation
 * thread. CameraInfoMapper turns each id into the id, a facing string resource and the flattened
 * parameters. The main thread then adds one row per result, and clicking a row shows that camera's
 * parameters. Any error goes to CameraInfoErrorHandler, which only logs it.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimsactivity

import android.app.Activity
import android.hardware.Camera
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.torletro.beautycircle.Intents
import com.torletro.youcammakeup.BaseFragmentActivity
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.utility.Log
import com.pf.makeupcam.utility.CameraUtility

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

import kotlin.Triple
import io.reactivex.schedulers.Schedulers

import com.torletro.youcammakeup.activity.TestSettingActivity
class ShowAllCameraInfoActivity : BaseFragmentActivity() {

    /**
     * Lazy, so the lookup first runs inside onCreate after setContentView; read before that, the
     * view would not exist yet.
     */
    val showAllBackImageView by lazy { findViewById<ImageView>(R.id.show_all_back_image) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_all_camera_info_layout)

        showAllBackImageView.setOnClickListener {
            finish()
        }

        // Must follow setContentView, because the chain looks up the list container in this
        // layout.
        loadCameraInfoList()
    }

    private fun loadCameraInfoList() {
        // With zero cameras the range emits nothing and the list stays empty; map keeps order, so
        // rows appear as camera 0, 1 and so on.
        val cameraInfoList = findViewById<LinearLayout>(R.id.list_show_all_camera_info)
        // Get camera info list
        addDisposable(
            Observable.range(0, Camera.getNumberOfCameras())
                .subscribeOn(Schedulers.computation())
                .map(CameraInfoMapper)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Consumer<Triple<Int, Int, String>> { (id, facing, flatten) ->
                        cameraInfoList.addView(
                            TestSettingActivity.PreferenceItem(this)
                                .setTitle(getString(R.string.u_camera) + " " + id)
                                .setValueRes(facing)
                                .setOnClickListener(
                                    View.OnClickListener {
                                        // Camera.Parameters.flatten joins key=value pairs with
                                        // semicolons, so ";" and "=" are passed as the separators
                                        // for that form, as in "a=1;b=2".
                                        Intents.showKeyValueList(this as Activity, "Camera Flatten", flatten, ";", "=")
                                    }
                                )
                                .build()
                        )
                    },
                    CameraInfoErrorHandler
                )
        )
    }

    companion object
}

// Opens each camera to read its facing and its flattened parameters.
object CameraInfoMapper : Function<Int, Triple<Int, Int, String>> {
    override fun apply(id: Int): Triple<Int, Int, String> {
        var camera: Camera? = null
        try {
            val info = CameraUtility.getCameraInfo(id)
            // If opening fails, for example while another client holds the camera, the exception
            // ends the whole stream, so later cameras get no row.
            camera = Camera.open(id)
            val flatten = camera!!.parameters.flatten()
            val facingStrId = when (info.facing) {
                Camera.CameraInfo.CAMERA_FACING_BACK -> R.string.test_setting_back_camera
                Camera.CameraInfo.CAMERA_FACING_FRONT -> R.string.test_setting_front_camera
                else -> R.string.unknown
            }
            // The facing is returned as a string resource id, not text, so the main thread can
            // pass it straight to setValueRes.
            return Triple(id, facingStrId, flatten)
        } finally {
            // Runs on both paths, so each camera is freed before the next id is opened; camera is
            // still null when open failed.
            camera?.release()
        }
    }
}

/**
 * Invoked at most once, since an error terminates the stream.
 */
object CameraInfoErrorHandler : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        logInitError(e)
    }

    private fun logInitError(e: Throwable) {
        Log.e("ShowAllCameraInfoActivity", "Init show all camera info error!", e)
    }
}
