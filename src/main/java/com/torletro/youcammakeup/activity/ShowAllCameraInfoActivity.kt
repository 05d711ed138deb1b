/*
 * Lists every camera that the legacy Camera API reports. On a computation thread each id is
 * opened, its facing and flattened parameters are read, and the camera is released; rows are then
 * added on the main thread. Tapping a row opens a key-value dialog that splits the flattened
 * string on ";" and "=". The subscription is handed to addDisposable.
 */
package com.torletro.youcammakeup.activity

import android.hardware.Camera
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import com.torletro.youcammakeup.BaseFragmentActivity
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.utility.Log
import com.pf.makeupcam.utility.CameraUtils
import helper.ActivityResultHelper
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class ShowAllCameraInfoActivity : BaseFragmentActivity() {
    companion object {
        /** Returns the camera id, the facing label and the flattened camera parameters. */
        private fun readCameraInfo(cameraId: Int): Triple<Int, Int, String> {
            var camera: Camera? = null
            try {
                val info = CameraUtils.getCameraInfo(cameraId)
                // The camera is released in the finally block even when opening it or reading its
                // parameters throws; the exception still reaches the stream's error handler.
                camera = Camera.open(cameraId)
                val parameters = camera!!.parameters
                val value = parameters.flatten()
                return Triple(
                    cameraId,
                    when (info.facing) {
                        Camera.CameraInfo.CAMERA_FACING_BACK -> R.string.test_setting_back_camera
                        Camera.CameraInfo.CAMERA_FACING_FRONT -> R.string.test_setting_front_camera
                        else -> R.string.unknown
                    },
                    value
                )
            } finally {
                camera?.release()
            }
        }
    }

    private val TAG
        get() = "ShowAllCameraInfoActivity"

    val backImageView: ImageView by lazy {
         findViewById<ImageView>(R.id.show_all_back_image)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super@ShowAllCameraInfoActivity.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_all_camera_info_layout)
        backImageView.setOnClickListener {
            finish()
        }
        loadCameraInfo()
    }

    fun loadCameraInfo() {
        val listInfo = findViewById<LinearLayout>(R.id.list_show_all_camera_info)

        addDisposable(
            Observable
                .range(0, Camera.getNumberOfCameras())
                .subscribeOn(Schedulers.computation())
                .map { cameraId ->
                    readCameraInfo(cameraId)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { cameraInfo ->
                        addCameraInfoRow(listInfo, cameraInfo)
                    }
                ) { error ->
                    onLoadError(error)
                }
        )
    }

    private fun addCameraInfoRow(listInfo: LinearLayout, cameraInfo: Triple<Int, Int, String>) {
        val settingItemV2 = TestSettingActivity2.ItemBuilder(this)
            .setTitle(getString(R.string.u_camera) + " " + cameraInfo.first)
            .setSubtitle(cameraInfo.second)
            .setOnClickListener { _ ->
                ActivityResultHelper.showKeyValueDialog(
                    this,
                    "Camera Flatten",
                    cameraInfo.third,
                    ";",
                    "="
                )
            }
            .build()
        listInfo.addView(settingItemV2)
    }

    private fun onLoadError(error: Throwable) {
        Log.errorWithThrowable(TAG, "Init show all camera info error!", error)
    }
}
