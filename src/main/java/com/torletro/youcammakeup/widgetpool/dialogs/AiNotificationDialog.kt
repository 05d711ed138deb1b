package com.torletro.youcammakeup.widgetpool.dialogs

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.torletro.youcammakeup.clflurry.AiAvatarPackReadyNotificationEvent
import com.torletro.youcammakeup.clflurry.YMKLauncherEvent
import com.torletro.youcammakeup.utility.ActionUrlHelper
import com.torletro.youcammakeup.utility.StatusBarHelper
import com.torletro.youcammakeup.utility.ainotification.AINotificationResultUtility
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import app.multilayer.BaseDialogFragment
import androidx.core.graphics.Insets as InsetsInfo
import kotlinx.coroutines.launch
import app.preferences.AppSettings
import com.pf.common.utility.ConditionalGuards

/**
 * A dialog fragment that notifies the user about AI results and
 * provides actions to either check them immediately or dismiss the notification.
 *
 * User interactions (show, cancel, check now) are tracked with analytics events.
 */
class AiNotificationDialog : BaseDialogFragment() {
    private var type: String = ""
    private var deeplink: String? = null
    private var aigcFeature: String = ""

    companion object {
        /**
         * Factory method to create a new instance with the given notification info.
         * @param info The notification information containing type, deeplink, and feature data.
         * @return A configured AiNotificationDialog instance.
         */
        fun newInstance(info: AINotificationResultUtility.StatusResultInform): AiNotificationDialog = AiNotificationDialog().apply {
            arguments = Bundle().apply {
                putString("arg_type", info.type)
                putString("arg_deeplink", info.deeplink)
                putString("arg_aigc_feature", info.aigcFeature)
            }
        }

        /**
         * Shows the first ready AI result (AINotificationResultUtility's next notification) over
         * the launcher's bottom bar; nothing when none is ready.
         */
        @JvmStatic
        fun showNextIfReady(activity: FragmentActivity) {
            AINotificationResultUtility.getNextNotification { info ->
                if (info != null) {
                    activity.runOnUiThread {
                        if (ConditionalGuards.isActivityAlive(activity) && !activity.supportFragmentManager.isStateSaved) {
                            newInstance(info).show(activity.supportFragmentManager, "AiNotificationDialog")
                        }
                    }
                }
            }
        }
    }

    /**
     * Binds title text for the notification.
     */
    private fun bindTitle(v: View) {
        // Null-safe lookup: a layout without this id simply keeps its default text.
        v.findViewById<TextView>(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.title)?.setText(R.string.ai_notification_title_explore_history)
    }

    /**
     * Binds description text for the notification.
     */
    private fun bindDescription(v: View) {
        v.findViewById<TextView>(R.id.description)?.let { tv ->
            tv.setText(R.string.ai_notification_description_explore_history)
        }
    }

    /**
     * Cancels the notification and dismisses the dialog.
     */
    override fun onBackPressedHook() {
        cancelAndDismiss()
    }

    /**
     * Calculates the height of the bottom navigation bar.
     * Uses the bottom bar panel view if available, otherwise falls back to a default dimension.
     * @return The bottom bar height in pixels.
     */
    private fun getBottomBarHeight(): Int {
        // A height of 0 means the panel is not measured yet, so the dimension resource is used
        // instead.
        return (activity?.findViewById<View>(R.id.fragment_bottombar_panel_new)?.height?.takeIf { it > 0 }
            ?: resources.getDimensionPixelSize(R.dimen.t58dp))
    }

    /**
     * Gets the current status bar height.
     * @return The status bar height in pixels.
     */
    private fun getStatusBarHeight(): Int = StatusBarHelper.getStatusBarHeight()

    /**
     * Cancels the notification and dismisses the dialog.
     * Tracks analytics events including avatar pack cancellation and YMK launcher notification cancellation.
     */
    private fun cancelAndDismiss() {
        AiAvatarPackReadyNotificationEvent.Builder()
            .withOperation(AiAvatarPackReadyNotificationEvent.Operation.CANCEL)
            .withAigcFeature(aigcFeature)
            .withEventKey(getEventKey())
            .send()
        YMKLauncherEvent.LauncherEventBuilder()
            .withTileType(YMKLauncherEvent.TileType.LAUNCHER)
            .withOperation(YMKLauncherEvent.Operation.CLICK)
            .withSection(YMKLauncherEvent.Section.HISTORY_TASK_NOTIFICATION)
            .withNotificationType(YMKLauncherEvent.NotificationType.CANCEL)
            .send()
        // The dismiss time is recorded only on cancel (close button or back), not on check now.
        AppSettings.putAiNotificationDialogDismissTime(System.currentTimeMillis())
        dismiss()
    }

    /**
     * Gets the event key based on the current type, used for analytics.
     * @return The event key string.
     */
    private fun getEventKey(): String = toStyleCategory(type) ?: ""

    /**
     * Navigates to the deeplink (if available) and dismisses the dialog.
     * Tracks analytics events for check now action.
     */
    private fun checkNowAndOpen() {
        AiAvatarPackReadyNotificationEvent.Builder()
            .withOperation(AiAvatarPackReadyNotificationEvent.Operation.CHECK_NOW)
            .withAigcFeature(aigcFeature)
            .withEventKey(getEventKey())
            .send()
        YMKLauncherEvent.LauncherEventBuilder()
            .withTileType(YMKLauncherEvent.TileType.LAUNCHER)
            .withOperation(YMKLauncherEvent.Operation.CLICK)
            .withSection(YMKLauncherEvent.Section.HISTORY_TASK_NOTIFICATION)
            .withNotificationType(YMKLauncherEvent.NotificationType.CHECK)
            .send()
        // dismiss runs in finally, so the dialog closes even when removing packs or opening the
        // link fails.
        lifecycleScope.launch {
            try {
                // Pack removal runs first; if it throws, the deeplink is not opened, and the
                // failure is only logged.
                runCatching {
                    AINotificationResultUtility.removeReadyPacks()
                    ActionUrlHelper.startActivityByActionUrl(deeplink, activity, Intent(), false)
                }.onFailure { throwable: Throwable ->
                    Log.e("AiNotificationDialog", "ActionUrlHelper.startActivityByActionUrl failed", throwable)
                }
            } finally {
                dismiss()
            }
        }
    }

    /**
     * Binds button click listeners for close and check now actions.
     */
    private fun bindButtons(v: View) {
        v.findViewById<View?>(R.id.close_btn)?.setOnClickListener { cancelAndDismiss() }
        v.findViewById<View?>(R.id.check_now_btn)?.setOnClickListener { checkNowAndOpen() }
    }

    /**
     * Binds all views in the dialog (buttons, title, description).
     */
    private fun bindViews(v: View) {
        bindButtons(v)
        bindTitle(v)
        bindDescription(v)
    }

    /**
     * Computes the bottom offset for the dialog window.
     * Keeps the dialog above the bottom bar panel, at least by the status bar and bottom bar heights.
     * @return The computed offset in pixels.
     */
    private fun computeTopOffset(): Int {
        val statusBarH = getStatusBarHeight()
        val bottomBarH = getBottomBarHeight()
        val marginBottom = 20
        val barsTotal = statusBarH + bottomBarH
        val bottomPanel = activity?.findViewById<View>(R.id.fragment_bottombar_panel_new)
        var bottomTop = 0
        // A panel that is not yet laid out has height 0, and its on-screen position would be
        // meaningless.
        if (bottomPanel != null && bottomPanel.height > 0) {
            val loc = IntArray(2)
            bottomPanel.getLocationOnScreen(loc)
            bottomTop = loc[1]
        }
        val screenH = resources.displayMetrics.heightPixels
        // Only a panel top strictly inside the screen counts; e.g. screen 2000 with panel top 1800
        // gives 200, while 0 or off-screen gives 0.
        val fullOffset = when {
            bottomTop in 1..<screenH -> screenH - bottomTop
            else -> 0
        }
        // The offset never drops below status plus bottom bar height, then 20 px are added; e.g.
        // 200 vs bars 60+150=210 gives 230.
        return (fullOffset.coerceAtLeast(barsTotal)) + marginBottom
    }

    /**
     * Applies the window offset to the dialog window if it has changed.
     * @param window The dialog window.
     * @param topOffsetPx The offset to apply.
     */
    private fun applyWindowOffset(window: Window, topOffsetPx: Int) {
        val lp = window.attributes
        // Window attributes are reassigned only on a real change, because each assignment triggers
        // a window relayout and insets can arrive repeatedly.
        if (lp.y != topOffsetPx) {
            lp.y = topOffsetPx
            window.attributes = lp
        }
    }

    /**
     * Called when window insets are applied.
     * Adjusts the dialog window offset for the root view and consumes the insets.
     * @param v The view receiving insets.
     * @param systemBarInsets The system bar insets.
     * @param originalInsets The window insets.
     * @return The processed insets.
     */
    override fun onApplyWindowInsets(v: View, systemBarInsets: InsetsInfo, originalInsets: WindowInsetsCompat): WindowInsetsCompat {
        var processedInsets = originalInsets
        // Only the dialog root repositions the window; insets for other views pass through
        // unchanged.
        if (v.id == R.id.ai_notification_root) {
            dialog?.window?.let { applyWindowOffset(it, computeTopOffset()) }
            // Consuming keeps child views from adding system-bar padding on top of the window
            // offset.
            processedInsets = WindowInsetsCompat.CONSUMED
        }
        return processedInsets
    }

    /**
     * Called when the fragment is created.
     * Extracts arguments and sets up the dialog.
     * @param savedInstanceState The saved instance state.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Missing string arguments become empty, while the deeplink stays null.
            type = it.getString("arg_type", "")
            deeplink = it.getString("arg_deeplink")
            aigcFeature = it.getString("arg_aigc_feature", "")
        }
    }

    /**
     * Creates and returns the dialog's view hierarchy.
     * Sets up button click listeners and tracks show analytics.
     * @param inflater The LayoutInflater object.
     * @param container The parent view that the fragment's UI should be attached to.
     * @param savedInstanceState The saved instance state.
     * @return The inflated view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.ai_notification_dialog, container, false)
        bindViews(v)
        // The show events go out on every view creation, so a recreated view reports show again.
        AiAvatarPackReadyNotificationEvent.Builder()
            .withOperation(AiAvatarPackReadyNotificationEvent.Operation.SHOW)
            .withAigcFeature(aigcFeature)
            .withEventKey(getEventKey())

            .send()
        YMKLauncherEvent.LauncherEventBuilder()
            .withTileType(YMKLauncherEvent.TileType.LAUNCHER)
            .withOperation(YMKLauncherEvent.Operation.SHOW)
            .withSection(YMKLauncherEvent.Section.HISTORY_TASK_NOTIFICATION)
            .send()
        return v
    }

    /**
     * Called when the fragment starts.
     * Configures the dialog window properties (flags, background, gravity, size).
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            // No dimming and not touch-modal, so touches outside the dialog still reach the screen
            // behind it.
            clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setGravity(Gravity.BOTTOM)
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            // Initial placement before any insets arrive; onApplyWindowInsets repeats it later
            // with the same calculation.
            applyWindowOffset(this, computeTopOffset())
        }
    }

}
