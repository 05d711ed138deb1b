/*
 * Shows the account-flow alert dialogs, a network-unavailable dialog and three transient popups
 * (sign-in credits, credit loading, sync completed), keeping each live instance in a field or map
 * of this singleton so a repeated request is skipped while one is open. Alert dialogs are inflated
 * from AlertDialogBinding per YceAlertDialogType, registered in dialogsByType before show() and
 * removed again by their own dismiss listener. The popup fields are read by one another to shift
 * vertically when two are on screen. Dismissing the loading popup shows the sync-completed popup,
 * which closes itself after 2000 ms through a main-looper Handler, as the sign-in popup does.
 * Views and the shared fields are touched directly, so every entry point must run on the UI
 * thread.
 */
package com.renvivel.utils

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.renvivel.credit.EternalPrefs
import com.pf.common.utility.ResourceUtils

import app.databinding2.AlertDialogBinding

import request.signing.YcePreferences

import w.dialogs.AlertDialog

import java.util.Locale

object YceDialogHelper {
    /**
     * Live loading popup; non-null from creation until dismissLoadingPopup clears it, and read by
     * the sign-in popup to choose its offset.
     */
    private var loadingCreditsPopup: PopupWindow? = null
    /**
     * Live sync-completed popup; cleared by its dismiss listener, by the timed dismiss or by
     * dismissSyncCompletedPopup.
     */
    private var syncCompletedPopup: PopupWindow? = null

    /**
     * Current network dialog; set to null by its dismiss listener so the next request builds a
     * fresh one.
     */
    @SuppressLint("StaticFieldLeak")
    private var networkAlertDialog: AlertDialog? = null
    /**
     * Live sign-in credits popup; while non-null, showSignInCreditsPopup returns at once.
     */
    private var signInCreditsPopup: PopupWindow? = null


    /**
     * True when no previous user was stored or the stored id matches the current one. Example:
     * stored null gives true; stored "a" and current "a" gives true; stored "a" and current null
     * gives false.
     */
    fun isSameUserLoggedIn(): Boolean {
        val currentUserId = YcePreferences.store.getUserInfo()?.userId
        val previousUserId = EternalPrefs.getEternalUserInfo()?.userId

        return previousUserId == null || previousUserId == currentUserId
    }


    // ---------------------------
    // Alert dialog related
    // ---------------------------
    @SuppressLint("SetTextI18n", "RtlHardcoded")
    fun showAlertDialog(
        context: Context,
        dialogType: YceAlertDialogType,
        onPositiveClicked: (() -> Unit)? = null,
        onNegativeClicked: (() -> Unit)? = null
    ) {
        // Only an Activity context can be checked for finishing and set as owner. With any other
        // Context both steps are skipped, so ownerActivity stays null and the purge below never
        // removes that entry; only the dismiss listener can.
        val activity = if (context is Activity) context else null
        if (activity != null && (activity.isFinishing || activity.isDestroyed)) return
        // One dialog per type at a time. A second request for a type that is already registered is
        // ignored until the first one's dismiss listener removes its entry, or its owner activity
        // has been destroyed.
        dialogsByType.entries.removeAll { it.value.ownerActivity?.isDestroyed == true }
        if (dialogsByType[dialogType] != null) return
        // None has no layout; it is checked after the lookup, but since None is never registered
        // the order does not change the result.
        if (dialogType == YceAlertDialogType.None) return

        // The owner is set only for Activity contexts, and the destroyed-owner purge relies on it.
        val dialog = Dialog(context).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            activity?.let { setOwnerActivity(it) }
        }

        // Inflated without a parent; the root is attached later through setContentView.
        val binding = AlertDialogBinding.inflate(LayoutInflater.from(context), null, false)

        // Gravity is set to absolute LEFT or RIGHT from the default locale's direction, not
        // START/END, so a right-to-left default locale right-aligns both title and message
        // whatever the view's own direction.
        val direction = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
        if (direction == View.LAYOUT_DIRECTION_RTL) {
            binding.title.gravity = Gravity.RIGHT
            binding.content.gravity = Gravity.RIGHT
        } else {
            binding.title.gravity = Gravity.LEFT
            binding.content.gravity = Gravity.LEFT
        }
        // Each branch sets title, message, positive label and positive handler. The negative
        // button is filled in and made visible only when onNegativeClicked is non-null; otherwise
        // it is left untouched. UnfinishedOrderBinding and GeneralError never touch it, whatever
        // is passed.
        when (dialogType) {
            YceAlertDialogType.SignOut -> {
                // The title is the sign-out string followed by a literal question mark, which is
                // why SetTextI18n is suppressed.
                binding.title.text = "${ResourceUtils.getString(R.string.yce_sign_out)}?"
                binding.content.text =
                    ResourceUtils.getString(R.string.setting_dialog_sign_out_msg)
                binding.positiveBtn.text = ResourceUtils.getString(R.string.yce_sign_out)
                binding.positiveBtn.setOnClickListener { v -> onSignOutConfirm(onPositiveClicked, dialog, v) }
                // apply only gates on a non-null callback; inside it onNegativeClicked is
                // smart-cast to non-null, matching the non-null parameter of the cancel handler.
                onNegativeClicked?.apply {
                    binding.negativeBtn.text =
                        ResourceUtils.getString(R.string.setting_dialog_cancel)
                    binding.negativeBtn.setOnClickListener { v -> onSignOutCancel(onNegativeClicked, dialog, v) }
                    binding.negativeBtn.visibility = View.VISIBLE
                }
            }

            YceAlertDialogType.DeleteAccount -> {
                binding.title.text =
                    "${ResourceUtils.getString(R.string.confirm_account_deletion)}?"
                binding.content.text =
                    ResourceUtils.getString(R.string.confirm_account_deletion_message)
                binding.positiveBtn.text = ResourceUtils.getString(R.string.yce_sign_up_continue)
                binding.positiveBtn.setOnClickListener { v -> onDeleteAccountConfirm(onPositiveClicked, dialog, v) }
                onNegativeClicked?.apply {
                    binding.negativeBtn.text =
                        ResourceUtils.getString(R.string.setting_dialog_cancel)
                    binding.negativeBtn.setOnClickListener { v -> onDeleteAccountCancel(onNegativeClicked, dialog, v) }
                    binding.negativeBtn.visibility = View.VISIBLE
                }
            }

            YceAlertDialogType.HaveBeenSignedOut -> {
                binding.title.text =
                    ResourceUtils.getString(R.string.setting_dialog_you_have_been_sign_out)
                // The string's format placeholder receives the display name from
                // YceApiRepositoryUtils.
                binding.content.text = ResourceUtils.getString(R.string.setting_dialog_you_have_been_sign_out_msg)
                    .format(YceApiRepositoryUtils.getDisplayName())

                binding.positiveBtn.text = ResourceUtils.getString(R.string.yce_sign_in)
                binding.positiveBtn.setOnClickListener { v -> onSignedOutSignIn(onPositiveClicked, dialog, v) }
                onNegativeClicked?.apply {
                    binding.negativeBtn.text = ResourceUtils.getString(R.string.setting_dialog_skip)
                    binding.negativeBtn.setOnClickListener { v -> onSignedOutSkip(onNegativeClicked, dialog, v) }
                    binding.negativeBtn.visibility = View.VISIBLE
                }
            }

            YceAlertDialogType.UnableToSignInNetworkIssue -> {
                binding.title.text =
                    ResourceUtils.getString(R.string.setting_dialog_unable_to_sign_in)
                binding.content.text =
                    ResourceUtils.getString(R.string.setting_dialog_unable_sign_in_network_issue_msg)

                binding.positiveBtn.text = ResourceUtils.getString(R.string.setting_dialog_retry)
                binding.positiveBtn.setOnClickListener { v -> onNetworkIssueRetry(onPositiveClicked, dialog, v) }
                onNegativeClicked?.apply {
                    binding.negativeBtn.text = ResourceUtils.getString(R.string.setting_dialog_skip)
                    binding.negativeBtn.setOnClickListener { v -> onNetworkIssueSkip(onNegativeClicked, dialog, v) }
                    binding.negativeBtn.visibility = View.VISIBLE
                }
            }

            YceAlertDialogType.UnableToSignInOtherIssue -> {
                binding.title.text =
                    ResourceUtils.getString(R.string.setting_dialog_unable_to_sign_in)
                binding.content.text =
                    ResourceUtils.getString(R.string.setting_dialog_unable_to_sign_in_msg)

                binding.positiveBtn.text = ResourceUtils.getString(R.string.setting_dialog_retry)
                binding.positiveBtn.setOnClickListener { v -> onOtherIssueRetry(onPositiveClicked, dialog, v) }
                onNegativeClicked?.apply {
                    binding.negativeBtn.text =
                        ResourceUtils.getString(R.string.setting_dialog_contact_us)
                    binding.negativeBtn.setOnClickListener { v -> onOtherIssueContactUs(onNegativeClicked, dialog, v) }
                    binding.negativeBtn.visibility = View.VISIBLE
                }
            }

            YceAlertDialogType.RefreshFailedNetworkIssue -> {
                binding.title.text = ResourceUtils.getString(R.string.settings_dialog_oops)
                binding.content.text =
                    ResourceUtils.getString(R.string.setting_dialog_unable_to_sign_up_subscription_and_credit_status_msg)
                binding.positiveBtn.text = ResourceUtils.getString(R.string.setting_dialog_retry)
                binding.positiveBtn.setOnClickListener { v -> onRefreshRetry(onPositiveClicked, dialog, v) }
                onNegativeClicked?.apply {
                    binding.negativeBtn.text =
                        ResourceUtils.getString(R.string.setting_dialog_contact_us)
                    binding.negativeBtn.setOnClickListener { v -> onRefreshContactUs(onNegativeClicked, dialog, v) }
                    binding.negativeBtn.visibility = View.VISIBLE
                }
            }

            // Both network-issue types share one text set and the same retry and skip handlers.
            YceAlertDialogType.BindFailedNetworkIssue, YceAlertDialogType.RestoreOrRebindNetworkIssue -> {
                binding.title.text = ResourceUtils.getString(R.string.settings_dialog_oops)
                binding.content.text =
                    ResourceUtils.getString(R.string.setting_dialog_unable_to_sign_up_subscription_and_credit_status_msg)
                binding.positiveBtn.text = ResourceUtils.getString(R.string.setting_dialog_retry)
                binding.positiveBtn.setOnClickListener { v -> onBindRetry(onPositiveClicked, dialog, v) }
                onNegativeClicked?.apply {
                    binding.negativeBtn.text = ResourceUtils.getString(R.string.setting_dialog_skip)
                    binding.negativeBtn.setOnClickListener { v -> onBindSkip(onNegativeClicked, dialog, v) }
                    binding.negativeBtn.visibility = View.VISIBLE
                }
            }

            YceAlertDialogType.BindFailedOtherIssue -> {
                binding.title.text =
                    ResourceUtils.getString(R.string.setting_dialog_something_went_wrong)
                binding.content.text =
                    ResourceUtils.getString(R.string.setting_dialog_something_went_wrong_msg)
                binding.positiveBtn.text = ResourceUtils.getString(R.string.setting_dialog_retry)
                binding.positiveBtn.setOnClickListener { v -> onBindOtherRetry(onPositiveClicked, dialog, v) }
                onNegativeClicked?.apply {
                    binding.negativeBtn.text =
                        ResourceUtils.getString(R.string.setting_dialog_contact_us)
                    binding.negativeBtn.setOnClickListener { v -> onBindOtherContactUs(onNegativeClicked, dialog, v) }
                    binding.negativeBtn.visibility = View.VISIBLE
                }
            }

            YceAlertDialogType.RestoreOrRebindOtherIssue -> {
                binding.title.text = ResourceUtils.getString(R.string.settings_dialog_oops)
                binding.content.text =
                    ResourceUtils.getString(R.string.setting_dialog_restore_rebind_error_msg)
                binding.positiveBtn.text = ResourceUtils.getString(R.string.setting_dialog_retry)
                binding.positiveBtn.setOnClickListener { v -> onRestoreRetry(onPositiveClicked, dialog, v) }
                onNegativeClicked?.apply {
                    binding.negativeBtn.text = ResourceUtils.getString(R.string.setting_dialog_skip)
                    binding.negativeBtn.setOnClickListener { v -> onRestoreSkip(onNegativeClicked, dialog, v) }
                    binding.negativeBtn.visibility = View.VISIBLE
                }
            }

            YceAlertDialogType.UnfinishedOrderBinding -> {
                binding.title.text =
                    ResourceUtils.getString(R.string.setting_dialog_processing_order)
                binding.content.text =
                    ResourceUtils.getString(R.string.setting_dialog_processing_order_msg)
                binding.positiveBtn.text = ResourceUtils.getString(R.string.setting_dialog_got_it)
                binding.positiveBtn.setOnClickListener { v -> onUnfinishedOrderGotIt(onPositiveClicked, dialog, v) }
            }

            YceAlertDialogType.AccountBeenDeleted -> {
                binding.title.text =
                    ResourceUtils.getString(R.string.setting_dialog_account_deleted)
                binding.content.text =
                    ResourceUtils.getString(R.string.setting_dialog_account_deleted_description)
                binding.positiveBtn.text = ResourceUtils.getString(R.string.yce_sign_in)
                binding.positiveBtn.setOnClickListener { v -> onAccountDeletedSignIn(onPositiveClicked, dialog, v) }
                onNegativeClicked?.apply {
                    binding.negativeBtn.text = ResourceUtils.getString(R.string.setting_dialog_skip)
                    binding.negativeBtn.setOnClickListener { v -> onAccountDeletedSkip(onNegativeClicked, dialog, v) }
                    binding.negativeBtn.visibility = View.VISIBLE
                }
            }

            YceAlertDialogType.UnexpectedError -> {
                binding.title.text =
                    ResourceUtils.getString(R.string.setting_dialog_unexpected_error)
                binding.content.text =
                    ResourceUtils.getString(R.string.setting_dialog_unexpected_error_description)
                // The label follows the callback: Retry when a positive callback is given, OK when
                // it is null, in which case a click only closes the dialog.
                binding.positiveBtn.text = if (onPositiveClicked != null) {
                    ResourceUtils.getString(R.string.setting_dialog_retry)
                } else {
                    ResourceUtils.getString(R.string.setting_dialog_ok)
                }
                binding.positiveBtn.setOnClickListener { v -> onUnexpectedErrorRetry(onPositiveClicked, dialog, v) }
                onNegativeClicked?.apply {
                    binding.negativeBtn.text =
                        ResourceUtils.getString(R.string.setting_dialog_contact_us)
                    binding.negativeBtn.setOnClickListener { v -> onUnexpectedErrorContactUs(onNegativeClicked, dialog, v) }
                    binding.negativeBtn.visibility = View.VISIBLE
                }
            }

            YceAlertDialogType.GeneralError -> {
                binding.title.text = ResourceUtils.getString(R.string.settings_dialog_oops)
                binding.content.text =
                    ResourceUtils.getString(R.string.setting_dialog_restore_rebind_error_msg)
                binding.positiveBtn.text = ResourceUtils.getString(R.string.setting_dialog_ok)
                binding.positiveBtn.setOnClickListener { v -> onGeneralErrorOk(onPositiveClicked, dialog, v) }
            }

            // Unreachable here because None returned earlier; listed so the when stays exhaustive.
            YceAlertDialogType.None -> Unit
        }

        dialog.setContentView(binding.root)


        // The default window background is replaced with a transparent drawable, so only the
        // inflated layout draws the dialog's frame.
        dialog.window?.setBackgroundDrawable(
            ContextCompat.getDrawable(
                context,
                android.R.color.transparent
            )
        )

        // The dismiss listener frees the type's slot in dialogsByType; Android's Dialog.cancel
        // also ends in dismiss, so the back key frees it too.
        dialog.setOnDismissListener { di ->
            removeDialog(dialogType, di)
        }
        // The back key may close the dialog, but touches outside it do not.
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(false)

        // The dialog is registered before show(). Apart from entries whose owner activity was
        // destroyed, the dismiss listener set above removes the entry, so every path that closes
        // the dialog must go through dismiss or cancel.
        dialogsByType[dialogType] = dialog
        dialog.show()
    }

    // Dialog click handlers
    private fun onSignOutConfirm(cb: (() -> Unit)?, d: Dialog, v: View) {
        // The caller's callback runs before the dialog is dismissed, so it sees the dialog's entry
        // still registered; a second showAlertDialog for the same type from inside the callback is
        // ignored.
        cb?.invoke()
        d.dismiss()
    }

    /**
     * Negative handlers take a non-null callback because they are attached only inside the
     * onNegativeClicked null check.
     */
    private fun onSignOutCancel(cb: (() -> Unit), d: Dialog, v: View) {
        cb.invoke()
        d.dismiss()
    }

    private fun onDeleteAccountConfirm(cb: (() -> Unit)?, d: Dialog, v: View) {
        cb?.invoke()
        d.dismiss()
    }

    private fun onDeleteAccountCancel(cb: (() -> Unit), d: Dialog, v: View) {
        cb.invoke()
        d.dismiss()
    }

    /**
     * With a null positive callback this still dismisses, so the button always closes the dialog.
     */
    private fun onSignedOutSignIn(cb: (() -> Unit)?, d: Dialog, v: View) {
        cb?.invoke()
        d.dismiss()
    }

    private fun onSignedOutSkip(cb: () -> Unit, d: Dialog, v: View) {
        cb.invoke()
        d.dismiss()
    }

    private fun onNetworkIssueRetry(cb: (() -> Unit)?, d: Dialog, v: View) {
        cb?.invoke()
        d.dismiss()
    }

    private fun onNetworkIssueSkip(cb: () -> Unit, d: Dialog, v: View) {
        cb.invoke()
        d.dismiss()
    }

    private fun onOtherIssueRetry(cb: (() -> Unit)?, d: Dialog, v: View) {
        cb?.invoke()
        d.dismiss()
    }

    private fun onOtherIssueContactUs(cb: () -> Unit, d: Dialog, v: View) {
        cb.invoke()
        d.dismiss()
    }

    private fun onRefreshRetry(cb: (() -> Unit)?, d: Dialog, v: View) {
        cb?.invoke()
        d.dismiss()
    }

    private fun onRefreshContactUs(cb: () -> Unit, d: Dialog, v: View) {
        cb.invoke()
        d.dismiss()
    }

    private fun onBindRetry(cb: (() -> Unit)?, d: Dialog, v: View) {
        cb?.invoke()
        d.dismiss()
    }

    private fun onBindSkip(cb: () -> Unit, d: Dialog, v: View) {
        cb.invoke()
        d.dismiss()
    }

    private fun onBindOtherRetry(cb: (() -> Unit)?, d: Dialog, v: View) {
        cb?.invoke()
        d.dismiss()
    }

    private fun onBindOtherContactUs(cb: () -> Unit, d: Dialog, v: View) {
        cb.invoke()
        d.dismiss()
    }

    private fun onRestoreRetry(cb: (() -> Unit)?, d: Dialog, v: View) {
        cb?.invoke()
        d.dismiss()
    }

    private fun onRestoreSkip(cb: () -> Unit, d: Dialog, v: View) {
        cb.invoke()
        d.dismiss()
    }

    /**
     * UnfinishedOrderBinding has only this positive handler; its dialog is closed by this click or
     * by back.
     */
    private fun onUnfinishedOrderGotIt(cb: (() -> Unit)?, d: Dialog, v: View) {
        cb?.invoke()
        d.dismiss()
    }

    private fun onAccountDeletedSignIn(cb: (() -> Unit)?, d: Dialog, v: View) {
        cb?.invoke()
        d.dismiss()
    }

    private fun onAccountDeletedSkip(cb: () -> Unit, d: Dialog, v: View) {
        cb.invoke()
        d.dismiss()
    }

    private fun onUnexpectedErrorRetry(cb: (() -> Unit)?, d: Dialog, v: View) {
        cb?.invoke()
        d.dismiss()
    }

    private fun onUnexpectedErrorContactUs(cb: () -> Unit, d: Dialog, v: View) {
        cb.invoke()
        d.dismiss()
    }

    /**
     * GeneralError, like UnfinishedOrderBinding, offers only this button.
     */
    private fun onGeneralErrorOk(cb: (() -> Unit)?, d: Dialog, v: View) {
        cb?.invoke()
        d.dismiss()
    }

    // Manage show-once semantics
    private val dialogsByType = mutableMapOf<YceAlertDialogType, Dialog>()

    /**
     * Removes by type alone, so the next showAlertDialog for that type builds a new dialog.
     */
    private fun removeDialog(type: YceAlertDialogType, di: DialogInterface) {
        dialogsByType.remove(type)
    }
    // ---------------------------
    // Network related
    // ---------------------------

    /**
     * 显示网络不可用的弹窗
     * @param activity Activity实例
     * @param onPositiveClicked 重试时的回调函数
     * @param onNegativeClicked 点击确定时的回调函数
     */
    fun showNetworkUnavailableDialog(
        activity: Activity,
        onPositiveClicked: () -> Unit,
        onNegativeClicked: () -> Unit
    ) {

        // A new network dialog is built only when none exists, the current one is hidden or its
        // activity was destroyed, so repeated calls while it is showing do nothing.
        if (networkAlertDialog == null || networkAlertDialog?.isShowing == false || networkAlertDialog?.activity?.isDestroyed == true) {

            // Built and shown in one chain; Retry forwards to onPositiveClicked and OK to
            // onNegativeClicked, with the positive label tinted from a color resource.
            networkAlertDialog =
                AlertDialog.ThemedBuilder(activity).setNoTitleStyle()
                    .setPositiveButtonColor(
                        ContextCompat.getColor(
                            activity,
                            R.color.dialog_positive_btn
                        )
                    )
                    .setPositiveButton(R.string.setting_dialog_retry){di,which-> onNetworkDialogRetry(onPositiveClicked,di,which)}
                    .setNegativeButton(R.string.setting_dialog_ok){di,which-> onNetworkDialogOk(onNegativeClicked,di,which)}
                    .setMessage(R.string.network_not_available)
                    .show()

            // The listener is attached after show() returns; clearing the field on dismiss is what
            // lets a later call show the dialog again.
            networkAlertDialog?.apply {
                setOnDismissListener { di -> clearNetworkAlertDialog(di) }
            }
        }
    }

    /**
     * Only forwards to the caller; the button index and interface are unused.
     */
    private fun onNetworkDialogRetry(onRetry: () -> Unit, di: DialogInterface, which: Int) {
        onRetry()
    }

    private fun onNetworkDialogOk(onOk: () -> Unit, di: DialogInterface, which: Int) {
        onOk()
    }

    /**
     * Resetting the field makes the next showNetworkUnavailableDialog take the build branch.
     */
    private fun clearNetworkAlertDialog(di: DialogInterface) {
        networkAlertDialog = null
    }

    // ---------------------------
    // Popup related
    // ---------------------------
    /**
     * 显示登录积分弹窗
     * @param context 上下文
     * @param signFreeCredit 要显示的积分数量， null时不显示
     * @param parent 父容器
     * @param showIcon 是否显示图标
     * @param onDismissCallback 弹窗隐藏时回调
     */
    fun showSignInCreditsPopup(
        context: Context,
        signFreeCredit: Int?,
        parent: View?,
        showIcon: Boolean = true,
        onDismissCallback: (() -> Unit)? = null
    ) {

        // Only one sign-in popup at a time; the field is cleared on dismiss, on the timed close,
        // or when there is no usable parent.
        if (signInCreditsPopup != null) return

        val popupView = LayoutInflater.from(context).inflate(
            R.layout.dialog_signin_gain_credits, null, false
        )

        // The message is replaced only when the credit feature is on, a credit count is given and
        // the same user is signed in; otherwise the layout's own text is kept.
        if (YcePreferences.store.isCreditFeatureEnabled() && signFreeCredit != null) {
            if(isSameUserLoggedIn()) {
                val message = buildString {
                    append(ResourceUtils.getString(R.string.credit_sign_in_successfully))
                    // The joiner depends on the icon. Example with 5 credits and showIcon true:
                    // success text, a space and a newline, then the credits line with 5; with
                    // showIcon false the two parts are joined by ". " on one line and the icon is
                    // hidden below.
                    append(if (showIcon) " \n" else ". ")
                    append(
                        ResourceUtils.getString(R.string.credit_get_credits).format(signFreeCredit)
                    )
                }
                val tv = popupView.findViewById<TextView>(R.id.sign_in_free_credits_desc)
                tv.text = message
            }
        }

        if (!showIcon) {
            popupView.findViewById<ImageView>(R.id.sign_in_free_credits_icon).visibility =
                View.GONE
        }

        // Created with focusable false, then switched to focusable and outside-touchable, so a tap
        // outside dismisses it early and the dismiss listener cancels the timer.
        signInCreditsPopup = PopupWindow(
            popupView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            false
        ).apply {
            animationStyle = R.style.LoginSuccess_PopupAnimation_SlideDown
        }

        signInCreditsPopup?.isOutsideTouchable = true
        signInCreditsPopup?.isFocusable = true
        signInCreditsPopup?.setBackgroundDrawable(null)

        // No parent, or a parent whose window token is gone, means there is nowhere to attach, so
        // the field is reset to let a later call try again.
        if (parent == null || parent.windowToken?.isBinderAlive != true) { signInCreditsPopup = null; return }

        // The sign-in popup moves down by the t80dp dimension when the loading or sync popup is
        // showing, while those two move up by the same amount, so the pair is separated by twice
        // that dimension around the center.
        val offsetY = when {
            loadingCreditsPopup?.isShowing == true -> context.resources.getDimension(R.dimen.t80dp)
                .toInt()
            syncCompletedPopup?.isShowing == true -> context.resources.getDimension(R.dimen.t80dp)
                .toInt()
            else -> 0
        }

        signInCreditsPopup?.showAtLocation(
            parent, Gravity.CENTER, 0, offsetY
        )

        // The handler and runnable are created per show so the dismiss listener can cancel exactly
        // this pending close.
        val handler = Handler(Looper.getMainLooper())
        val dismissRunnable = Runnable { dismissSignInPopupAfterDelay() }

        signInCreditsPopup?.apply {
            setOnDismissListener { onSignInPopupDismissed(onDismissCallback, handler, dismissRunnable) }
        }

        // Closes itself after 2000 ms unless it was dismissed earlier.
        handler.postDelayed(dismissRunnable, 2000)
    }

    /**
     * Skips a popup that is no longer showing, leaving its cleanup to the dismiss listener.
     */
    private fun dismissSignInPopupAfterDelay() {
        if (signInCreditsPopup?.isShowing == true) {
            signInCreditsPopup?.dismiss()
            signInCreditsPopup = null
        }
    }

    /**
     * Runs on every dismissal, timed or manual: notifies the caller, frees the slot and cancels
     * the pending close so it cannot fire later.
     */
    private fun onSignInPopupDismissed(
        onDismiss: (() -> Unit)?,
        handler: Handler,
        runnable: Runnable
    ) {
        onDismiss?.invoke()
        signInCreditsPopup = null
        handler.removeCallbacks(runnable)
    }

    /**
     * 显示加载积分弹窗
     * @param context 上下文
     * @param parent 父容器
     */
    fun showLoadingPopup(
        context: Context,
        parent: View?
    ) {
        // While a loading popup exists, further calls are ignored; only dismissLoadingPopup clears
        // the field.
        if (loadingCreditsPopup != null) return
        // Any sync-completed popup is closed before a new loading popup is shown.
        if (syncCompletedPopup != null) dismissSyncCompletedPopup()

        val popupView =
            LayoutInflater.from(context).inflate(R.layout.dialog_loading_credits, null, false)
        val progressBar = popupView.findViewById<ProgressBar>(R.id.creditLoadingProgress)

        // On API 29 (Q) and later the spinner is tinted with a BlendModeColorFilter; older
        // releases use the PorterDuff setColorFilter overload, both with SRC_ATOP and the accent
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            progressBar.indeterminateDrawable.colorFilter =
                BlendModeColorFilter(
                    getAccentColor(),
                    BlendMode.SRC_ATOP
                )
        } else {
            @Suppress("DEPRECATION")
            progressBar.indeterminateDrawable.setColorFilter(getAccentColor(), PorterDuff.Mode.SRC_ATOP)
        }

        loadingCreditsPopup = PopupWindow(
            popupView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            false
        ).apply {
            animationStyle = R.style.PopupAnimation_SlideDown
        }

        // Neither focusable nor outside-touchable, so touches pass to the screen underneath and
        // the popup stays until dismissed from code.
        loadingCreditsPopup?.isOutsideTouchable = false
        loadingCreditsPopup?.isFocusable = false
        loadingCreditsPopup?.setBackgroundDrawable(null)

        // Same parent check as the sign-in popup; on failure the field is cleared so a later call
        // can retry.
        if (parent == null || parent.windowToken?.isBinderAlive != true) { loadingCreditsPopup = null; return }

        // Shifted upward while the sign-in popup is visible, matching that popup's downward shift.
        val offsetY = if (signInCreditsPopup?.isShowing == true) -context.resources.getDimension(R.dimen.t80dp)
            .toInt() else 0

        loadingCreditsPopup?.showAtLocation(
            parent, Gravity.CENTER, 0, offsetY
        )
        // Dismissing the loading popup always chains into the sync-completed popup on the same
        // parent.
        loadingCreditsPopup?.apply {
            setOnDismissListener {
                showSyncCompletedAfterLoading(context, parent)
            }
        }
    }

    private fun showSyncCompletedAfterLoading(context: Context, parent: View?) {
        showSyncCompletedPopup(context, parent)
    }

    /**
     * Picks one of two fixed colors from a preference; also used to tint the loading spinner.
     */
    fun getAccentColor(): Int {
        return if (YcePreferences.store.useAlternateAccent()) {
            Color.parseColor("#17FFC1")
        } else {
            Color.parseColor("#4FD6FF")
        }
    }

    /**
     * Does nothing when the popup is not showing; when it is, the dismiss also triggers the
     * sync-completed popup.
     */
    fun dismissLoadingPopup() {
        if (loadingCreditsPopup?.isShowing == true) {
            loadingCreditsPopup?.dismiss()
            loadingCreditsPopup = null
        }
    }

    private fun showSyncCompletedPopup(
        context: Context,
        parent: View?
    ) {
        // At most one sync-completed popup; a request while one exists is dropped.
        if (syncCompletedPopup != null) return

        // Reuses the loading layout with the spinner hidden and the icon and sync-completed text
        // shown.
        val popupView =
            LayoutInflater.from(context).inflate(R.layout.dialog_loading_credits, null, false)
        popupView.findViewById<ProgressBar>(R.id.creditLoadingProgress).visibility = View.GONE
        popupView.findViewById<ImageView>(R.id.creditLoadingIcon).visibility = View.VISIBLE
        popupView.findViewById<TextView>(R.id.creditLoadingText).apply {
            text = ResourceUtils.getString(R.string.setting_dialog_sync_completed)
        }

        syncCompletedPopup = PopupWindow(
            popupView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            false
        ).apply {
            animationStyle = R.style.PopupAnimation_SlideDown

        }

        syncCompletedPopup?.isOutsideTouchable = false
        syncCompletedPopup?.isFocusable = false
        syncCompletedPopup?.setBackgroundDrawable(null)

        // Without an attached parent the popup is discarded and the field reset.
        if (parent == null || parent.windowToken?.isBinderAlive != true) { syncCompletedPopup = null; return }

        // Same upward shift as the loading popup when the sign-in popup is visible.
        val offsetY =
            if (signInCreditsPopup?.isShowing == true) -context.resources.getDimension(R.dimen.t80dp)
                .toInt() else 0

        syncCompletedPopup?.showAtLocation(
            parent, Gravity.CENTER, 0, offsetY
        )

        val handler = Handler(Looper.getMainLooper())
        val dismissRunnable = Runnable { dismissSyncPopupAfterDelay() }

        syncCompletedPopup?.apply {
            setOnDismissListener { onSyncPopupDismissed(handler, dismissRunnable) }
        }

        // Closes itself after 2000 ms; the dismiss listener removes this runnable if it closes
        // sooner.
        handler.postDelayed(dismissRunnable, 2000)
    }

    /**
     * Acts only on a showing popup; the dismiss listener also clears the field.
     */
    private fun dismissSyncPopupAfterDelay() {
        if (syncCompletedPopup?.isShowing == true) {
            syncCompletedPopup?.dismiss()
            syncCompletedPopup = null
        }
    }

    /**
     * Frees the slot and cancels the pending timed close for this popup.
     */
    private fun onSyncPopupDismissed(
        handler: Handler,
        runnable: Runnable
    ) {
        syncCompletedPopup = null
        handler.removeCallbacks(runnable)
    }

    /**
     * Public close, also called by showLoadingPopup; a popup that is not showing is left as is.
     */
    fun dismissSyncCompletedPopup() {
        if (syncCompletedPopup?.isShowing == true) {
            syncCompletedPopup?.dismiss()
            syncCompletedPopup = null
        }
    }
}
