/*
 * Provides the shared base for feature-room screens. It sets up a full-screen layout with a hidden
 * no-face panel, gates work behind storage permission and a GDPR-then-BIPA consent chain, and
 * opens two store flows whose boolean result runs either the stored allow callback or the stored
 * deny callback. Subclasses call the public helpers (permissions, consent, credit observation,
 * Flutter channel binding) from their own setup, and results come back through callbacks rather
 * than return values. The one piece of UI state it owns is the sign-in credit dialog, which is
 * dismissed and cleared on finish, on destroy, or after a two-second timer.
 */
package com.torletro.youcammakeup.activity.aiActivities

import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.lanmelor.BipaConsentManager
import com.torletro.youcammakeup.BaseFragmentActivity
import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.activity.IapStoreActivity
import com.torletro.youcammakeup.clflurry.CLFlurryAgentHelper
import com.torletro.youcammakeup.clflurry.NoFaceDetectedPanelEvent
import com.torletro.youcammakeup.clflurry.YMKIapPageEvent
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent
import com.torletro.youcammakeup.flutter.PigeonFlutterFeatureRoom
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper
import com.torletro.youcammakeup.unit.face.FaceDataUnit
import com.torletro.youcammakeup.utility.DownloadUseUtils
import com.torletro.youcammakeup.utility.FeatureRoomRenewBannerHandler
import com.torletro.youcammakeup.utility.GdprActionCallback
import com.torletro.youcammakeup.utility.BipaDialogCallback
import com.torletro.youcammakeup.utility.BipaDialogPresenter
import com.torletro.youcammakeup.utility.PermissionHint
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper
import com.torletro.youcammakeup.viewmodel.CreditSystemViewModel
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.renvivel.credit.EternalPrefs
import com.pf.common.utility.NetworkUtils
import com.pf.ymk.model.YMKFeatures
import face.data.FaceData
import androidx.core.graphics.Insets as InsetsInfo
import io.flutter.embedding.engine.dart.DartExecutor
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.ui.AdLogger
import app.multilayer.IntentLauncher
import app.permissions.PermissionRequest
import visibility.ViewVisibilityHelper
import w.dialogs.AlertDialog
import w.utility.GDPRUtils
import request.signing.YcePreferences
import java.util.ArrayList

/**
 * The class is abstract, so concrete rooms subclass it. The two result launchers are property
 * initializers, so they are registered during construction, before the activity is started, as
 * registerForActivityResult requires.
 */
abstract class AiFeatureRoomActivity : BaseFragmentActivity() {

    /**
     * Holds the latest sign-in credit dialog so that a new one can replace it and finish or
     * onDestroy can dismiss it. The auto-dismiss coroutine clears it only while it still points at
     * that coroutine's own dialog.
     */
    private var signInDialog: Dialog? = null

    // True when the current photo has no detected face
    private var noFaceDetected = false
    /**
     * Run when either store flow comes back unsuccessful; when it is null, nothing runs.
     */
    private var onDenyCallback: Runnable? = null
    /**
     * Run when either store flow reports success; when it is null, nothing runs.
     */
    private var onAllowCallback: Runnable? = null
    private var sourceImage: ImageBufferWrapper? = null
    private var targetImage: ImageBufferWrapper? = null

    /**
     * Built on first use in showGdprConsent, so a room that never asks for consent never creates
     * the consent manager.
     */
    private val consentHelper by lazy { createConsentHelper() }
    /**
     * Passed as the callback-API implementation in bindFlutterWithHelper, so every call shares one
     * handler instance.
     */
    val activityHelper by lazy { FeatureRoomRenewBannerHandler(this) }

    /**
     * findViewById needs the layout to be set, so onCreate calls this only after setContentView;
     * logNoFaceShown is registered as the panel's shown action.
     */
    private fun bindNoFacePanel() {
        val noFacePanel: View = findViewById(R.id.noFaceFoundPanel)
        ViewVisibilityHelper.onShown(noFacePanel, this) {
            logNoFaceShown()
        }
    }

    /**
     * Sets up the callback API on this executor with a null implementation, whereas
     * bindFlutterWithHelper installs activityHelper instead.
     */
    fun bindFlutterChannel(
        dartExecutor: DartExecutor,
    ) {
        PigeonFlutterFeatureRoom.FlutterFeatureRoomCallbackApi.setUp(dartExecutor, null)
    }

    fun bindFlutterWithHelper(
        dartExecutor: DartExecutor,
    ) {
        PigeonFlutterFeatureRoom.FlutterFeatureRoomCallbackApi.setUp(
            dartExecutor,
            activityHelper,
        )
    }

    /**
     * If any storage permission is missing, afterGetPermission is handed to the permission hint
     * flow; otherwise it runs at once on the caller's thread.
     */
    fun ensurePhotoPermission(afterGetPermission: Runnable) {
        val permissions = ArrayList<String>()
        permissions.addAll(PermissionRequest.getStoragePermissions())
        if (!PermissionRequest.hasAllPermissions(this, permissions)) {
            requestPhotoPermission(afterGetPermission)
        } else {
            afterGetPermission.run()
        }
    }

    private fun requestPhotoPermission(afterGetPermission: Runnable) {
        PermissionHint().checkPermissions(
            this,
            lifecycle,
            PermissionHint.Type.PHOTO_PICKER,
            PermissionRequest.getStoragePermissions(),
            listOf(),
            null,
            afterGetPermission,
        )
    }

    /**
     * The source string becomes the store activity's launch input, and the outcome goes to
     * handleSubscribeResult.
     */
    fun launchSubscribeStore(source: String) {
        iapStoreLauncher.launch(source)
    }

    /**
     * Observes the sign-in free-credit value for this activity's lifecycle. A non-null value shows
     * the credit dialog and is then cleared in the view model, while null is ignored.
     */
    fun observeCredits(creditSystemViewModel: CreditSystemViewModel) {
        creditSystemViewModel.getSignInFreeCredit().observe(
            this,
            FunctionObserver { event: Int? ->
                onCreditsChanged(this, creditSystemViewModel, event)
            },
        )
    }

    open fun logPageView(
        eventFeature: YMKFeatures.EventFeature,
        lobbyTab: YMKPageViewFeatureRoomEvent.LobbyTab,
    ) {
        YMKPageViewFeatureRoomEvent.builder()
            .setFeature(eventFeature)
            .setLobbyTab(lobbyTab)
            .send()
    }

    private fun onCreditsChanged(
        activity: Activity,
        creditSystemViewModel: CreditSystemViewModel,
        event: Int?,
    ) {
        if (event != null) {
            showSignInSuccessAsDialog(event)
            creditSystemViewModel.clearSignInFreeCredit()
        }
    }

    /**
     * The normal path shows GDPRUtils with a listener whose agree path, like its done callback,
     * leads to the BIPA step; disagree only shows a hint and never runs agreeCallback. When the
     * test config hides the GDPR dialog, control goes straight to the BIPA step.
     */
    fun checkGdprThenRun(agreeCallback: Runnable) {
        val confirmGdprCallback: GDPRUtils.GdprActionListener =
            GdprActionCallback.createWithCallbacks(
                this,
                Runnable { runGdprConsent(this, agreeCallback) },
                Runnable { showGdprDisagreeHint() },
            )

        if (!TestConfigHelper.getInstance().isHideGdprDialog()) {
            GDPRUtils.show(
                this,
                confirmGdprCallback,
                GDPRUtils.DoneCallback { showGdprConsentFallback(this, agreeCallback) },
            )
        } else {
            showGdprConsent(agreeCallback)
        }
    }

    /**
     * Wraps agreeCallback so that a BIPA agree or dismiss runs it and a cancel finishes the
     * activity through finishIfRootTask.
     */
    private fun showGdprConsent(agreeCallback: Runnable) {
        val consentBipaDialogPresenter = BipaDialogPresenter(
            this,
            AgreeCallback(agreeCallback, this),
        )
        consentHelper.showIfNeeded(this, consentBipaDialogPresenter, false)
    }

    /**
     * A non-null list decides by emptiness, so an empty list means no face; a null list falls back
     * to FaceDataUnit's own check.
     */
    fun updateNoFaceDetected(currentFaceLists: List<FaceData>?) {
        noFaceDetected = if (currentFaceLists != null) currentFaceLists.isEmpty() else FaceDataUnit.hasNoFaces()
    }

    /**
     * Builds the dialog on the activity passed in, not necessarily this one; dismissListener may
     * be null.
     */
    fun showErrorDialog(
        activity: Activity,
        errorMessage: CharSequence,
        onOkClickListener: DialogInterface.OnClickListener,
        dismissListener: DialogInterface.OnDismissListener?,
    ) {
        AlertDialog.Builder(activity)
            .setMessage(errorMessage)
            .setPositiveButton(R.string.dialog_Ok, onOkClickListener)
            .setOnDismissListener(dismissListener)
            .show()
    }

    /**
     * Returns early while the activity is finishing or destroyed, because a dialog cannot be shown
     * on a dead window.
     */
    fun showSignInSuccessAsDialog(freeCredits: Int?) {
        if (isFinishing) {
            return
        }
        if (isDestroyed) {
            return
        }
        // Dismisses any dialog already showing so that only one credit dialog is up at a time.
        val dialog = signInDialog
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }

        val contentView = layoutInflater.inflate(
            R.layout.dialog_signin_gain_credits,
            null,
            false,
        )
        val eternalUserInfo = EternalPrefs.getEternalUserInfo()
        val eternalUserId = if (eternalUserInfo != null) eternalUserInfo.userId else null
        val userInfo = YcePreferences.getUserInfo()
        val currentUserId = userInfo?.userId
        // True when no eternal user is stored or its id matches the current user's id. For
        // example, a stored id A with a current id B gives false.
        val isCurrentUserConsistent = eternalUserId == null || eternalUserId == currentUserId
        // The custom text needs all four conditions to hold. With freeCredits of 0 or null, the
        // layout's own text is kept.
        if (YcePreferences.isFirstTime() &&
            freeCredits != null &&
            freeCredits > 0 &&
            isCurrentUserConsistent
        ) {
            val detailView = contentView.findViewById<TextView>(R.id.sign_in_free_credits_desc)
            detailView.text = getString(R.string.credit_sign_in_successfully) + ". " +
                getString(R.string.credit_get_credits, freeCredits)
        }
        val subDialog = Dialog(this)
        subDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        subDialog.setContentView(contentView)
        val window = subDialog.window
        if (window != null) {
            // The transparent background, cleared dimming, and the not-focusable, not-touch-modal
            // and not-touchable flags make the dialog a passive overlay: touches go to the screen
            // beneath and it never takes input focus.
            window.setBackgroundDrawable(ColorDrawable(0))
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }
        subDialog.show()
        signInDialog = subDialog

        // The finally block runs both after the 2000 ms delay and when lifecycleScope is cancelled
        // on destroy, so the dialog is dismissed either way. The field is cleared only if it still
        // holds this dialog, so a newer dialog shown in the meantime is left alone.
        lifecycleScope.launch {
            try {
                delay(SIGN_IN_SUCCESS_DISMISS_DELAY_MS)
            } finally {
                if (subDialog.isShowing) {
                    subDialog.dismiss()
                }
                var fieldSignInDialog = signInDialog
                if (fieldSignInDialog == subDialog) {
                    signInDialog = null
                }
            }
        }
    }

    fun setOnDenyCallback(onDenyCallback: Runnable?) {
        this.onDenyCallback = onDenyCallback
    }

    fun setOnAllowCallback(onAllowCallback: Runnable?) {
        this.onAllowCallback = onAllowCallback
    }

    /** The room's shared source image (the engine buffer it was entered with); null lets it go. */
    fun setSourceImage(image: ImageBufferWrapper?) {
        sourceImage = image
    }

    /** The room's shared result image; null clears it. */
    fun setTargetImage(image: ImageBufferWrapper?) {
        targetImage = image
    }

    /**
     * Reads its store settings from the loosely typed dic map, so every lookup is a safe cast, and
     * a missing or wrongly typed entry is treated as absent.
     */
    open fun onGoCreditsIapPage(feature: String, guid: String?, dic: Map<String, Any?>?) {

        var guidValue = guid
        // Falls back from the guid argument to dic's "guid", then to "style_guid". For example, a
        // null guid with dic {"style_guid": "x"} sets "x".
        if (guidValue == null) {
            guidValue = dic?.get(
                "guid",
            ) as? String
        }

        if (guidValue == null) {
            guidValue = dic?.get("style_guid") as? String
        }
        YMKIapPageEvent.setGuid(guidValue)
        val mode = dic?.get("mode") as? String
        // Any mode other than exactly "pro", including null, maps to "std".
        val model = if (mode == "pro") "pro" else "std"
        // Numeric entries are read as Number and converted to Int, so 3L or 3.0 both give 3;
        // absent or non-numeric entries stay null.
        val procUnit = (dic?.get("procUnit") as? Number)?.toInt()
        val token = (dic?.get("token") as? Number)?.toInt()
        val defaultPack = (dic?.get("defaultPack") as? Number)?.toInt()
        val source = dic?.get("source") as? String ?: ""
        // With no network, the given source is replaced by a fixed no-network source; otherwise a
        // missing source is the empty string.
        val finalSource = if (!NetworkUtils.isNetworkAvailable()) "setting_member_status_no_network" else source
        val storeParams = IAPWebStoreHelper.StoreParams(
            model,
            procUnit,
            token,
            defaultPack,
            false,
            null,
        )
        val urlWithSource = IAPWebStoreHelper.buildStoreUrl(finalSource, storeParams)
        iapWebLauncher.launch(urlWithSource!!)
    }

    /**
     * Returns true only for RESULT_OK with an intent whose "is_subscribe_success" extra is true.
     * Any other result, including a cancel, gives false and so runs onDenyCallback.
     */
    private val iapWebLauncher =
        registerForActivityResult(
            object : ActivityResultContract<String, Boolean>() {
                override fun createIntent(
                    context: Context,
                    input: String,
                ): Intent {
                    return IntentLauncher
                        .buildIapIntent(this@AiFeatureRoomActivity, input)
                }

                override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
                    return if ((resultCode == Activity.RESULT_OK) && intent != null) {
                        intent.getBooleanExtra("is_subscribe_success", false)
                    } else {
                        false
                    }
                }
            },
        ) { isSuccess: Boolean -> handleIapResult(this, isSuccess) }

    /**
     * Uses the same success rule as iapWebLauncher but opens IapStoreActivity, and routes the
     * outcome to handleSubscribeResult.
     */
    private val iapStoreLauncher =
        registerForActivityResult(
            IapStoreResultContract(),
        ) { isSuccess: Boolean -> handleSubscribeResult(this, isSuccess) }

    /**
     * Dismisses the dialog before super.finish so it does not outlive the activity, and resets the
     * analytics helper's current activity, which onCreate had set to this.
     */
    override fun finish() {
        // Dismiss the sign-in dialog if it is still showing
        val dialog = signInDialog
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
        signInDialog = null
        CLFlurryAgentHelper.setCurrentActivity(null)
        super.finish()
    }

    /**
     * Equality and hash code come from the wrapped function, so two wrappers around the same
     * function instance compare equal.
     */
    private class FunctionObserver<T>(private val function: (T?) -> Unit) :
        Observer<T?> {
        override fun onChanged(t: T?) {
            function(t)
        }

        override fun equals(other: Any?): Boolean {
            if (other !is FunctionObserver<*>) return false
            return function == other.function
        }

        override fun hashCode(): Int {
            return function.hashCode()
        }
    }

    private class IapStoreResultContract : ActivityResultContract<String, Boolean>() {
        override fun createIntent(context: Context, input: String): Intent {
            return IapStoreActivity.createIntentWithParams(context, input)
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
            return if ((resultCode == Activity.RESULT_OK) && intent != null) {
                intent.getBooleanExtra("is_subscribe_success", false)
            } else {
                false
            }
        }
    }

    /**
     * Both agree and dismiss run agreeCallback, so closing the BIPA dialog without cancelling
     * still goes ahead. Only a cancel stops the chain, by finishing the activity.
     */
    private class AgreeCallback(
        private val agreeCallback: Runnable,
        private val activity: AiFeatureRoomActivity,
    ) : BipaDialogCallback {
        override fun onDismiss() {
            agreeCallback.run()
        }

        override fun onCancel() {
            activity.finishIfRootTask()
        }

        override fun onAgree() {
            agreeCallback.run()
        }
    }


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must come before the findViewById calls below and in bindNoFacePanel.
        setContentView(R.layout.activity_flutter_special_room)

        val appView =
            findViewById<View>(R.id.noFaceFoundPanel)
        // The panel starts hidden, and the null check tolerates a layout that lacks it.
        if (appView != null) {
            appView.visibility = View.GONE
        }

        CLFlurryAgentHelper.setCurrentActivity(this)

        bindNoFacePanel()
        DownloadUseUtils.setEnabled(true)
        DownloadUseUtils.attach(this)

        // Hide the status bar; before Android R fall back to low-profile mode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android R and later hide the status bar through the insets controller; older
            // versions can only dim it with the low-profile flag.
            window.decorView.windowInsetsController?.let { controller ->
                controller.hide(WindowInsets.Type.statusBars())
            }
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE
        }
    }


    /**
     * Dismisses and clears the dialog here too, covering destruction that does not go through
     * finish.
     */
    public override fun onDestroy() {
        val dialog = signInDialog
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
        signInDialog = null
        super.onDestroy()
    }

    /**
     * Returns the insets unchanged, without applying any system-bar padding.
     */
    override fun onApplyWindowInsets(
        v: View,
        systemBarInsets: InsetsInfo,
        originalInsets: WindowInsetsCompat,
    ): WindowInsetsCompat {
        return originalInsets
    }

    companion object {
        /**
         * How long the sign-in credit dialog stays up: 2000 ms, or two seconds.
         */
        private const val SIGN_IN_SUCCESS_DISMISS_DELAY_MS = 2000L

        private fun logNoFaceShown() {
            NoFaceDetectedPanelEvent(NoFaceDetectedPanelEvent.Operation.SHOW).send()
        }

        private fun runGdprConsent(
            activity: AiFeatureRoomActivity,
            agreeCallback: Runnable,
        ) {
            activity.showGdprConsent(agreeCallback)
        }

        private fun showGdprDisagreeHint() {
            AdLogger.showResource(R.string.bc_gdpr_disagree_hint)
        }

        private fun showGdprConsentFallback(activity: AiFeatureRoomActivity, agreeCallback: Runnable) {
            activity.showGdprConsent(agreeCallback)
        }

        /**
         * A false result runs onDenyCallback and a true result runs onAllowCallback; whichever one
         * is null is skipped.
         */
        private fun handleIapResult(activity: AiFeatureRoomActivity, isSuccess: Boolean) {
            if (!isSuccess) activity.onDenyCallback?.run()
            else activity.onAllowCallback?.run()
        }

        private fun handleSubscribeResult(activity: AiFeatureRoomActivity, isSuccess: Boolean) {
            if (!isSuccess) activity.onDenyCallback?.run()
            else activity.onAllowCallback?.run()
        }

        private fun createConsentHelper(): BipaConsentManager {
            return BipaConsentManager()
        }
    }
}
