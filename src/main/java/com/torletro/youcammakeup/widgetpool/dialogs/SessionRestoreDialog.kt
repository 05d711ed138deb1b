/*
 * A dialog fragment that asks whether to continue or discard the last saved editing session.
 * onCreateView logs a SHOW event, wires both buttons, and starts loading the session's latest
 * original image in the background for the snapshot view. Continue relaunches the session through
 * IntentLauncher and Discard deletes it; each logs its own event before dismissing. Pressing back
 * also deletes the session.
 */
package com.torletro.youcammakeup.widgetpool.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.multilayer.BaseDialogFragment
import app.multilayer.IntentLauncher
import com.torletro.youcammakeup.clflurry.YMKContinueEditingEvent
import com.torletro.youcammakeup.utility.SessionRestoreUtil
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.utility.Log
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * 询问继续或放弃上次编辑的弹窗
 */
class SessionRestoreDialog : BaseDialogFragment() {

    companion object {
        private const val TAG = "SessionRestoreDialog"
    }

    /** 继续编辑按钮 */
    lateinit var continueButton: View
        /**
         * The button is readable from outside but assigned only in onCreateView; reading it
         * earlier throws.
         */
        private set
    /** 抛弃按钮 */
    lateinit var discardButton: View
        private set

    private lateinit var snapshotImageView: ImageView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.session_restore_dialog, container, false)
        YMKContinueEditingEvent.Builder()
                .setOperation(YMKContinueEditingEvent.Operation.SHOW)
                .build()?.log()

        continueButton = rootView.findViewById(R.id.continueButton)
        continueButton.setOnClickListener { view -> onContinueClick(view) }

        discardButton = rootView.findViewById(R.id.discardButton)
        discardButton.setOnClickListener {
            onDiscardClick(it)
        }

        snapshotImageView = rootView.findViewById(R.id.snapshot_view)

        // This starts only after snapshotImageView is assigned, because the result callback writes
        // to it.
        subscribeSnapshot()

        return rootView
    }

    override fun onBackPressedHook() {
        // A back press discards the session the same way the discard button does, but logs no
        // DISCARD event.
        SessionRestoreUtil.deleteSession()
    }

    private fun subscribeSnapshot() {
        addSubscription(Single.just(true)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap {
                    // flatMap defers loadLatestOriginal until subscription, so it runs on an io
                    // thread rather than when the chain is built.
                    Single.just(SessionRestoreUtil.loadLatestOriginal())
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ bitmap ->
                    if (bitmap != null) {
                        snapshotImageView.setImageBitmap(bitmap)
                    } else {
                        Log.debug(TAG, "updateSnapShot fail.")
                    }

                }, { throwable -> Log.errorWithThrowable(TAG, "updateSnapShot fail.", throwable) }))
    }

    /**
     * 恢复 session 数据
     *
     * @param view 继续编辑按钮
     */
    private fun onContinueClick(view: View) {
        // Restoring needs a context, and requireContext throws if the fragment is no longer
        // attached.
        IntentLauncher.restoreSession(requireContext())
        YMKContinueEditingEvent.Builder()
                .setOperation(YMKContinueEditingEvent.Operation.CONTINUE)
                .build()?.log()
        dismiss()
    }

    /**
     * 删除 session 数据
     *
     * @param view 抛弃按钮
     */
    private fun onDiscardClick(view: View) {
        // The session is deleted before the DISCARD event is logged and the dialog closes.
        SessionRestoreUtil.deleteSession()
        YMKContinueEditingEvent.Builder()
                .setOperation(YMKContinueEditingEvent.Operation.DISCARD)
                .build()?.log()
        dismiss()
    }
}
