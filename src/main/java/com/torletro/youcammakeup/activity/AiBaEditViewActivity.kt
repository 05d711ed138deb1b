/*
 * Shows a loaded image in a reduced edit screen: the pan-zoom viewer is disabled, the toolbar
 * hooks do nothing, and a TryLookFragment takes over once loading completes. initViews creates the
 * lateinit fragment and binds the buttons, so it must run before any click or back press. The
 * loaded handler closes both load conditions, installs the fragment and moves the makeup mode from
 * UNDEFINED to LOOKS. Back and save wait for the fragment to be ready; save writes a JPEG and
 * opens a share page, and on failure shows a dialog only when offline.
 */
package com.torletro.youcammakeup.activity

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.masteraccess.Exporter
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.unit.event.EventUnit
import com.torletro.youcammakeup.utility.ScanResultCache
import com.torletro.youcammakeup.consultation.FilterDownloadTask
import com.torletro.youcammakeup.camera.panel.consultationmode.TryLookFragment
import com.pf.common.utility.AccessChecker
import com.pf.common.utility.Log
import com.pf.ymk.model.MakeupMode
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import w.dialogs.AlertDialog

class AiBaEditViewActivity: EditViewActivity() {

    private lateinit var aiBaTryLookFragment: TryLookFragment
    private lateinit var backButton: View
    private lateinit var saveButton: View
    companion object {
        private val TAG = "AiBaEditViewActivity"

    }

    override fun setLayoutForMode() {
        setContentView(R.layout.activity_edit_view_ai_ba)
    }

    override fun initViews() {
        // The mode stays UNDEFINED until the loaded handler sets LOOKS.
        StatusManager.getInstance().setMakeupMode(MakeupMode.UNDEFINED, true)
        backButton = findViewById(R.id.backButton)
        saveButton = findViewById(R.id.saveButton)
        aiBaTryLookFragment = TryLookFragment()
        aiBaTryLookFragment.setArguments(Bundle().apply {
            val tryLookId = intent.getStringExtra("AI_BA_TRY_LOOK_ID")
            // The look id is copied only when non-null and non-empty; otherwise the fragment gets
            // an empty bundle.
            if (!TextUtils.isEmpty(tryLookId)) {
                putString("AI_BA_TRY_LOOK_ID", tryLookId)
            }
        })
        bindButtons()
        configureViewer()
    }

    override fun setupTopToolbar() {

    }

    override fun setupBottomToolbar() {

    }

    override fun configureViewer() {
        getPanZoomView()?.setEnabled(false)
    }

    override fun createLoadedHandler(): Consumer<Any> {
        return Consumer {
            getLoadConditions().imageLoaded.close()
            getLoadConditions().viewerLoaded.close()
            supportFragmentManager.beginTransaction().apply {
                replace(R.id.aiBaTryLookFragment, aiBaTryLookFragment)
                // Allowing state loss avoids an exception if state was already saved, but the
                // transaction can be lost on recreation.
                commitAllowingStateLoss()
            }
            StatusManager.getInstance().setMakeupMode(MakeupMode.LOOKS, true)
        }
    }

    override   fun getImageUri(): Any {

        // The launching intent can lack the imageURL extra; an empty string is returned then.
        return intent.getStringExtra("imageURL") ?: ""
    }

    private fun isTryLookReady(): Boolean {
        return aiBaTryLookFragment.isReady()
    }

    override fun handleBackPress() {
        // Presses before the fragment is ready are ignored, with no fallback to default back
        // handling.
        if (!isTryLookReady()) {
            return
        }

        navigateBack()
    }

    private fun bindButtons() {
        backButton.setOnClickListener(getThrottler().wrap {
            // Clicks are throttled, and back runs only when the access check passes.
            if (AccessChecker.check(this).pass()) {
                handleBackPress()
            }
        })

        saveButton.setOnClickListener(getThrottler().wrap {
            if (!isTryLookReady()) {
                return@wrap
            }

            // Results are observed on the main thread because both outcomes touch the UI.
            ScanResultCache.BitmapSaver.save(this, Exporter.createOutputPath(".jpg"))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Bitmap> {
                    EventUnit.loadEventImage(false)
                    startActivity(Intent(this, SharePageWebViewActivity::class.java)
                        .putExtra("HideTopBar", true)
                        .putExtra("RedirectUrl", FilterDownloadTask.getSavedUrl())
                        .putExtra("EVENT_PREFIX", "cosmetic"))
                }, Consumer<Throwable> { throwable ->
                    Log.e(TAG, "save image error" + throwable)
                    // Other save failures are only logged.
                    if (!YMKNetworkAPI.isNetworkAvailable()) {
                        AlertDialog.AlertDialogBuilder(this)
                            .setDefaultStyle()
                            .setMessage(R.string.network_not_available)
                            .setPositiveButton(R.string.dialog_Ok, DismissDialogListener.INSTANCE)
                            .show()
                    }
                })
        })
    }
}
