/*
 * Runs the AI transfer screen: it copies a stored photo, checks it for faces, and then hands it to
 * a Flutter view through AiTransferHelper. onCreate reads the source image id and entry source,
 * shows a busy indicator and, when the network is available, starts one Rx chain. The chain waits
 * for the network task manager to initialize, copies the ViewEngine image into its own buffer on
 * an io thread, runs face detection on the beautifier scheduler, and on the main thread creates
 * the helper and attaches the fragment. The helper reports save, done and retake through the
 * UiAction listener. A replacement photo is stored in ViewEngine under id -5 and the screen
 * relaunches itself with that id; finish releases that id.
 */
package com.torletro.youcammakeup.activity.aiActivities

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import androidx.activity.result.contract.ActivityResultContract
import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.activity.EditViewActivity
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent
import com.torletro.youcammakeup.jniproxy.CImageBuffer
import com.torletro.youcammakeup.jniproxy.UIImageOrientation
import com.torletro.youcammakeup.kernelctrl.BeautifierManager
import com.torletro.youcammakeup.kernelctrl.VenusHelper
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.torletro.youcammakeup.unit.BusySession
import com.torletro.youcammakeup.utility.AIHelper
import com.torletro.youcammakeup.utility.AiTransferHelper
import com.torletro.youcammakeup.utility.CloudSettingUtils
import com.pf.common.concurrent.CallingThread
import com.pf.common.rx.hangup.RxHangUpSingle
import com.pf.common.utility.ConditionalGuards
import com.pf.common.utility.Log
import com.pf.ymk.model.YMKFeatures
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper
import app.multilayer.IntentLauncher
import futures.FutureConverter
import io.reactivex.Single
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.android.RenderMode
import java.lang.ref.WeakReference
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AiTransferActivity : AiFeatureRoomActivity() {
    private var transferHelper: AiTransferHelper? = null
    /**
     * Stays 0 when the intent has no SOURCE_IMAGE_ID; loadSourceImage looks up the ViewEngine
     * buffer by this id.
     */
    private var sourceImageId: Long = 0
    /**
     * Set in onCreate before super.onCreate. The launchers and finishIfRootTask read it, so
     * reading it before onCreate throws.
     */
    private lateinit var entrySource: AIHelper.EntrySource
    private var flutterFragment: FlutterFragment? = null
    /**
     * Owned by this activity: allocated in loadSourceImage, shared with the face detector and the
     * helper, and destroyed in onDestroy.
     */
    private val imageBuffer = ImageBufferWrapper()
    /**
     * Listener and launcher callbacks reach the activity through this weak reference, so they do
     * nothing once it has been collected.
     */
    private val activityRef = WeakReference(this@AiTransferActivity)

    companion object {}

    /**
     * Detects faces in the copied buffer with no rotation and reports the result to
     * updateNoFaceDetected. It emits TRUE whatever it receives.
     */
    private fun applyCurrentImage(it: Boolean): Single<Boolean> {
        updateNoFaceDetected(VenusHelper.getInstance().detectFaces(imageBuffer, UIImageOrientation.ImageRotate0))
        return Single.just(java.lang.Boolean.TRUE)
    }

    /**
     * Maps the helper's three UI actions to returning a result to photo edit, leaving the screen,
     * or picking a new photo.
     */
    private val transferListener: AiTransferHelper.UiAction = object : AiTransferHelper.UiAction() {
        override fun onSave(imagePath: String, setting: AbstractMakeupState.AiTransferSetting) {
            getActivityRef().get()?.returnToPhotoEdit(imagePath, setting)
        }

        override fun onDone() {
            getActivityRef().get()?.goBack()
        }

        override fun onRetake() {
            getActivityRef().get()?.launchImagePicker()
        }
    }

    /**
     * Reports true only for RESULT_OK and passes that value to onRepickResult.
     */
    private val pickerLauncher = registerForActivityResult(object : ActivityResultContract<Unit, Boolean>() {
        override fun createIntent(context: Context, input: Unit): Intent {
            return IntentLauncher.getAiTransferPickerActivityForRePickIntent(context, entrySource)
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
            return resultCode == Activity.RESULT_OK
        }
    }, this::onRepickResult)

    /**
     * The chosen image does not come back through parseResult. It arrives through the callback
     * registered in createIntent, which calls loadImageFromPath. The parsed string, which is empty
     * on cancel or a missing extra, goes to ignoreResult.
     */
    private val bingSearchLauncher = registerForActivityResult(object : ActivityResultContract<Boolean, String>() {
        override fun createIntent(context: Context, input: Boolean): Intent {
            // The callback is registered again on each launch, before the intent is built.
            BingSearchActivity.setResultCallback(object : BingSearchActivity.ResultCallback() {
                override fun onResult(imagePath: String?) {
                    this@AiTransferActivity.loadImageFromPath(imagePath)
                }
            })
            return IntentLauncher.buildBingSearchIntent(activityRef.get())
        }

        override fun parseResult(resultCode: Int, intent: Intent?): String {
            return if (resultCode == Activity.RESULT_OK && intent != null) {
                intent.getStringExtra("RESULT_IMAGE_PATH") ?: ""
            } else {
                ""
            }
        }
    }, this::ignoreResult)

    /**
     * The helper must be created first, because attachFlutterFragment reads its engine id through
     * a non-null assertion.
     */
    private fun initAndShowFragment(applied: Boolean) {
        createTransferHelper()
        attachFlutterFragment()
    }

    private fun logCreateError(e: Throwable) {
        Log.debugWithThrowable("AiEnhanceActivity", "onCreate", e)
        goBack()
    }

    private fun onNetworkDialogButton(di: DialogInterface, i: Int) {
        onDialogDismissed(di)
    }

    private fun onNetworkDialogDismissed(di: DialogInterface) {
        onDialogDismissed(di)
    }

    private fun closeProgress(busySession: BusySession) {
        busySession.close()
    }

    private fun onRepickResult(result: Boolean) {
        // On success the screen relaunches with image id -5 and a didChangePhoto deeplink.
        // super.finish() skips the overridden finish, so whatever is stored under -5 stays
        // available to the new instance.
        if (result) {
            // Reopen the feature with the changed photo
            IntentLauncher.startAiTransfer(
                activityRef.get()!!,
                entrySource,
                -5L,
                0L,
                "ymk://action/pickphoto/ai_transfer?didChangePhoto=true"
            )
            super.finish()
        }
    }

    private fun ignoreResult(it: String) {}

    fun getActivityRef(): WeakReference<AiTransferActivity> {
        return activityRef
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val busySession = showBusyIndicator()
        // A missing SOURCE_IMAGE_ID leaves 0. A missing ENTRY_SOURCE throws at the next line.
        sourceImageId = getIntent().getLongExtra("SOURCE_IMAGE_ID", 0L)
        entrySource = getIntent().getSerializableExtra("ENTRY_SOURCE")!! as AIHelper.EntrySource
        // Saved state is not passed on, so the base setup always starts fresh.
        super.onCreate(null)
        PreferenceHelper.setEditPageAiTransferNewIconShown(true)
        if (YMKNetworkAPI.isNetworkAvailable()) {
            // Thread path: the init future resolves on main, the image copy runs on io, face
            // detection runs on the beautifier scheduler, and the fragment is set up on main. The
            // hang-up guard ties the chain to this activity. doFinally closes the busy session on
            // both success and error, and any error, such as a missing source buffer, ends in
            // logCreateError and leaves the screen.
            addDisposable(
                FutureConverter.toSingle(NetworkTaskManagerProvider.getNetworkTaskManager().getInitFuture(), CallingThread.MAIN)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(RxHangUpSingle.hangUp(ConditionalGuards.of(this)))
                    .observeOn(Schedulers.io())
                    .flatMap { s: String -> loadSourceImage(s) }
                    .observeOn(BeautifierManager.getInstance().scheduler)
                    .flatMap { loaded: Boolean -> applyCurrentImage(loaded) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally { closeProgress(busySession) }
                    .subscribe({ applied: Boolean -> initAndShowFragment(applied) }, { e: Throwable -> logCreateError(e) })
            )
        } else {
            val errMsg = getString(R.string.network_not_available)
            // Both the button and dismissing the dialog go to onDialogDismissed, which leaves the
            // screen.
            showErrorDialog(this, errMsg, this::onNetworkDialogButton, this::onNetworkDialogDismissed)
        }
        // Hide the status bar, or dim the system bars on older versions
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            getWindow().getDecorView().getWindowInsetsController()?.hide(WindowInsets.Type.statusBars())
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE)
        }
        // Sent on every onCreate, whether or not the network is available.
        YMKPageViewFeatureRoomEvent.builder()
            .feature(YMKFeatures.EventFeature.AiTransfer)
            .lobbyTab(YMKPageViewFeatureRoomEvent.LobbyTab.beautify)
            .send()
    }

    override fun onDestroy() {
        imageBuffer.destroy()
        super.onDestroy()
        transferHelper?.release()
    }

    private fun createTransferHelper() {
        // Defaults: face index -1 and an empty deeplink when the extras are missing.
        val faceIndex = getIntent().getLongExtra("face_index", -1L)
        val deeplinkStr = getIntent().getStringExtra("deeplink") ?: ""
        transferHelper = AiTransferHelper(imageBuffer, this, entrySource, transferListener, faceIndex, deeplinkStr)
    }

    private fun attachFlutterFragment() {
        // Reuses a fragment already registered under the tag, so the same container is not given a
        // second copy. Otherwise it builds one on the helper's cached engine with surface
        // rendering.
        flutterFragment = getSupportFragmentManager().findFragmentByTag("AI_TRANSFER_FRAGMENT") as FlutterFragment?
        if (flutterFragment == null) {
            val engineId = transferHelper!!.getEngineId()
            flutterFragment = FlutterFragment.withCachedEngine(engineId)
                .renderMode(RenderMode.surface)
                .build()
            getSupportFragmentManager().beginTransaction()
                .add(R.id.flutterContainer, flutterFragment!!, "AI_TRANSFER_FRAGMENT")
                .commit()
        }
    }

    private fun loadSourceImage(it: String): Single<Boolean?> {
        // No buffer for the id throws here, and the error path leaves the screen.
        val sourceBuffer = ViewEngine.getInstance().getImageBuffer(sourceImageId)
            ?: throw java.lang.IllegalStateException("sourceBuffer == null")
        // The local buffer gets the source's width, height and bytes per pixel before the pixel
        // data is copied into it.
        imageBuffer.allocate(sourceBuffer.getWidth(), sourceBuffer.getHeight(), sourceBuffer.getBytesPerPixel())
        CImageBuffer.copy(sourceBuffer.getImageBuffer(), imageBuffer.getImageBuffer())
        return Single.just(java.lang.Boolean.TRUE)
    }

    override fun handleBackPress() {
        // While the fragment exists, back presses go to Flutter, which may answer through the
        // listener's onDone.
        if (flutterFragment != null) {
            flutterFragment!!.onBackPressed()
        } else {
            goBack()
        }
    }

    override fun finishIfRootTask(): Boolean {
        // When opened from photo edit, the helper is told to exit and the base class decides. From
        // any other entry it returns to the entry screen, finishes the EditViewActivity held in
        // Globals if there is one, finishes itself, and reports true.
        if (entrySource == AIHelper.EntrySource.photo_edit) {
            if (transferHelper != null) {
                transferHelper!!.onExit()
            }
            return super.finishIfRootTask()
        } else {
            IntentLauncher.backToEntry(this, entrySource, null)
            val mainActivity = Globals.getInstance().getEditViewActivity<EditViewActivity>()
            mainActivity?.finish()
            finish()
            return true
        }
    }

    override fun finish() {
        // Releases the image stored under -5, so a normal finish drops a replacement photo.
        ViewEngine.getInstance().releaseImage(-5L, false)
        super.finish()
    }

    fun onDialogDismissed(dialog: DialogInterface) {
        dialog.dismiss()
        goBack()
    }

    /**
     * A null or empty path, or a file BitmapFactory cannot decode, returns without doing anything.
     * Otherwise the bitmap is turned into a buffer, any old image under -5 is replaced with it,
     * and the screen relaunches with super.finish() so -5 survives.
     */
    fun loadImageFromPath(imagePath: String?) {
        if (imagePath == null || imagePath.isEmpty()) return

        val bitmap = BitmapFactory.decodeFile(imagePath) ?: return
        val buffer = ImageBufferWrapper(bitmap)
        bitmap.recycle()
        ViewEngine.getInstance().releaseImage(-5L, false)
        ViewEngine.getInstance().putImageBuffer(-5L, buffer)
        // Reopen the feature with the changed photo
        IntentLauncher.startAiTransfer(
            activityRef.get()!!,
            entrySource,
            -5L,
            0L,
            "ymk://action/pickphoto/ai_transfer?didChangePhoto=true"
        )
        super.finish()
    }

    fun launchImagePicker() {
        // The cloud setting decides between Bing search and the regular picker.
        if (CloudSettingUtils.isBingSearchEnabled()) {
            bingSearchLauncher.launch(true)
        } else {
            pickerLauncher.launch(Unit)
        }
    }

    fun goBack() {
        finishIfRootTask()
    }

    fun returnToPhotoEdit(imgPath: String, aiTransferSetting: AbstractMakeupState.AiTransferSetting) {
        Log.info("AiEnhanceActivity", "applyAndBackToPhotoEdit, imgPath: $imgPath")
        val resultPair = AIHelper.AiResultBuilder.buildResult("TYPE_AI_TRANSFER", imgPath)
        // EditViewActivity receives the transfer setting plus the built result for the image path.
        // finish() then releases image -5.
        val editIntent = Intent()
            .setClass(this, EditViewActivity::class.java)
            .putExtra("AI_TRANSFER_SETTING", aiTransferSetting)
            .putExtra("RESULT_IMAGE_PATH", resultPair)
        startActivity(editIntent)
        finish()
    }
}
