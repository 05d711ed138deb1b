/*
 * Asks the user to rate with a row of star views, then routes them by score. Each star tap stores
 * a zero-based rating, shows that star's description, highlights every star up to it and sets the
 * confirm panel's texts. The first tap animates the confirm panel open from zero height to the
 * height measured at first layout. Confirm sends a 4- or 5-star rating to the market page and any
 * lower rating to the feedback screen, records the rating pref, logs an event and dismisses. The
 * back key logs its own event with the current rating.
 */
package com.torletro.youcammakeup.widgetpool.dialogs

import android.animation.ValueAnimator
import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView
import com.torletro.beautycircle.controller.activity.EditFeedbackActivity
import com.torletro.youcammakeup.clflurry.YMKRatingCardEvent
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.android.PackageUtils
import com.pf.common.utility.ConditionalGuards
import com.pf.common.utility.Log
import com.pf.common.utility.ResourceUtils
import app.dialog.BaseDialog
import java.util.concurrent.atomic.AtomicBoolean
import app.resources3.AppPrefs
import app.multilayer.IntentLauncher

class RateUsDialog(
    activity: Activity,
    private val isShowStarAnim: Boolean,
    private val eventSource: YMKRatingCardEvent.Source
) : BaseDialog(activity, R.layout.dialog_rate_us_layout, 0) {
    private lateinit var titleTextView: TextView

    private lateinit var starDisplayPanel: LinearLayout
    private lateinit var confirmPanel: LinearLayout
    private lateinit var confirmButton: TextView
    private lateinit var confirmDescView: TextView
    /**
     * True when the star index is above 2, which means a 4- or 5-star rating.
     */
    private var gotoStore = false
    // Zero-based index of the selected star, -1 while none is selected
    private var rating = -1
    /**
     * Set in the first global layout pass, before the panel is collapsed to zero height.
     */
    private var confirmPanelHeight = 0
    /**
     * Ensures the opening animation runs once, however many stars are tapped.
     */
    private val animationStarted = AtomicBoolean(false)

    private fun onConfirmClick(view: View) {
        // Converts the zero-based index to a 1–5 star count for the events.
        val rateValue = rating + 1
        if (gotoStore) {
            // The pref and the review event are recorded only when the market page opens. On
            // failure the code only logs, and the dialog is still dismissed below.
            if (PackageUtils.openMarketPage(activity, PackageUtils.getYmkPackageName(), "", "")) {
                AppPrefs.getInstance().putBoolean("PREF_KEY_HAS_RATE", true)
                sendReviewEvent(rateValue)
            } else {
                Log.error(TAG, "RateUsButton#onClick startActivity exception")
            }
        } else {
            // If the activity is gone, nothing is recorded, but the dialog is still dismissed.
            if (ConditionalGuards.isActivityAlive(activity)) {
                IntentLauncher.FeedbackIntentBuilder(activity)
                    .withTopBarStyle(0)
                    .withFeedbackConfig(EditFeedbackActivity.getFeedbackConfig())
                    .show()
                AppPrefs.getInstance().putBoolean("PREF_KEY_HAS_RATE", true)
                sendFeedbackEvent(rateValue)
            }
        }
        dismiss()
    }

    fun startPanelAnimation() {
        // If this runs before the layout listener has measured the panel, confirmPanelHeight is 0
        // and the panel stays collapsed.
        val animation = ValueAnimator.ofInt(0, confirmPanelHeight)
        animation.addUpdateListener { updatePanelHeight(it) }
        animation.duration = 300L
        animation.start()
    }

    private fun updatePanelHeight(animation: ValueAnimator) {
        val params = confirmPanel.layoutParams
        // Each frame writes the animated value into the panel's layout height, so the panel grows
        // from 0 to its full height.
        params.height = animation.animatedValue as kotlin.Int
        confirmPanel.layoutParams = params
    }

    private fun onStarClick(starDescView: TextView, view: View) {
        // The tag is the child index set in initStarPanel. For example, tapping the third star
        // gives rating 2, so gotoStore is false and the negative texts are shown.
        rating = view.tag as Int
        gotoStore = rating > 2
        setStarDescription(starDescView, rating)
        updateStars(rating)
        updateButtons(gotoStore)
    }

    /**
     * Only ACTION_DOWN is counted, so one back press logs one event. The event logs 0 when no star
     * was chosen. Returning false leaves the default back handling in place.
     */
    private fun onBackKey(di: DialogInterface, i: Int, event: KeyEvent): Boolean {
        if (i == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            sendBackEvent(rating + 1)
        }
        return false
    }

    fun updateButtons(isGotoStore: Boolean) {
        confirmButton.text = ResourceUtils.getString(if (isGotoStore) R.string.rate_us_dialog_positive else R.string.rate_us_dialog_negative)
        confirmDescView.text = ResourceUtils.getString(if (isGotoStore) R.string.rate_us_dialog_sub_desc else R.string.star_dialog_lower_rate_desc)
        if (animationStarted.compareAndSet(false, true)) {
            startPanelAnimation()
        }
    }

    fun updateStars(selectIndex: Int) {
        // For example, selectIndex 3 selects children 0–3 and clears every child after them.
        val starCount = selectIndex + 1

        for (i in 0 until starCount) {
            starDisplayPanel.getChildAt(i).isSelected = true
        }
        for (i in starCount until starDisplayPanel.childCount) {
            starDisplayPanel.getChildAt(i).isSelected = false
        }
    }

    fun initConfirmPanel() {
        confirmPanel = findViewById<LinearLayout>(R.id.confirmBottomPanel)

        confirmButton = confirmPanel.findViewById<TextView>(R.id.confirmBtn)
        confirmButton.setOnClickListener { onConfirmClick(it) }
        confirmDescView = confirmPanel.findViewById<TextView>(R.id.confirmDesc)

        //init animation
        confirmPanel.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removing the listener at once means only the first layout is measured.
                // Collapsing the height afterwards then hides the panel until a star is tapped.
                confirmPanel.viewTreeObserver.removeOnGlobalLayoutListener(this)
                confirmPanelHeight = confirmPanel.height
                val params = confirmPanel.layoutParams

                //move out of window
                params.height = 0
                confirmPanel.layoutParams = params
            }
        })
    }

    /**
     * All lateinit views are assigned here. updateButtons, updateStars and the animation methods
     * must not run before onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        titleTextView = findViewById<TextView>(R.id.MessageDialogTitle)
        titleTextView.setText(R.string.rate_us_dialog_title)

        initConfirmPanel()
        initStarPanel()
        // Tapping outside does not close the dialog.
        setCanceledOnTouchOutside(false)
        setOnKeyListener(fun(di: DialogInterface, i: Int, event: KeyEvent): Boolean {
            return onBackKey(di, i, event)
        })
    }

    fun initStarPanel() {
        val starDescText = findViewById<TextView>(R.id.starDescText)
        starDisplayPanel = findViewById<LinearLayout>(R.id.starDisplayPanel)
        for (i in 0 until starDisplayPanel.getChildCount()) {
            val starView = starDisplayPanel.getChildAt(i)
            // The index stored here is read back as the rating in onStarClick.
            starView.tag = i
            starView.setOnClickListener(View.OnClickListener { view -> onStarClick(starDescText, view) })
        }
    }

    fun sendBackEvent(rating: Int) {
        YMKRatingCardEvent(YMKRatingCardEvent.Operation.BACK, rating, eventSource).send()
    }

    fun sendFeedbackEvent(rating: Int) {
        YMKRatingCardEvent(YMKRatingCardEvent.Operation.SEND_FEEDBACK, rating, eventSource).send()
    }

    fun sendReviewEvent(rating: Int) {
        YMKRatingCardEvent(YMKRatingCardEvent.Operation.WRITE_REVIEW, rating, eventSource).send()
    }

    fun setStarDescription(starDescView: TextView, rate: Int) {
        starDescView.visibility = View.VISIBLE
        val showStringId: Int
        // Index 3 maps to the 4-star text. Every other value not listed, including anything above
        // 3, falls to the 5-star text.
        showStringId = when (rate) {
            0 -> R.string.star_dialog_1_start
            1 -> R.string.star_dialog_2_start
            2 -> R.string.star_dialog_3_start
            3 -> R.string.star_dialog_4_start
            else -> R.string.star_dialog_5_start
        }
        starDescView.text = ResourceUtils.getString(showStringId)
    }

    companion object {
        private const val TAG = "RateUsDialog"
    }
}
