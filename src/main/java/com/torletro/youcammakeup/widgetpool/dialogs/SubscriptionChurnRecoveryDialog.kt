/*
 * Shows a dialog that offers a discounted subscription to a user who cancelled a subscription or a
 * free trial, with a looping, auto-scrolling image carousel above the offer. newInstance puts the
 * SubscriptionChurnRecoveryData into the arguments as a string, and onCreate parses it back into
 * churnData. Every text, event and preference write then branches on churnData.userStatus.
 * onActivityCreated binds the views, builds a fresh IAPUtils and wires the continue, close, terms,
 * privacy and restore actions. The carousel scrolls between onResume and onPause through a
 * self-reposting Handler task, and an onScrolled listener jumps it between copies of the same six
 * items so it never reaches an end.
 */
package com.torletro.youcammakeup.widgetpool.dialogs

import com.bumptech.glide.load.engine.DiskCacheStrategy
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.resources2.PurchaseListener
import camera.PremiumUpgradeHelper
import com.android.vending.billing.util.Purchase
import com.bumptech.glide.Glide
import com.torletro.youcammakeup.clflurry.SubscribePopupEvent
import com.torletro.youcammakeup.clflurry.YMKChurnRecoveryEvent
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.torletro.youcammakeup.utility.iap.IAPPrefHelper
import com.torletro.youcammakeup.utility.iap.IAPUtils
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper
import com.torletro.youcammakeup.utility.iap.SubscriptionChurnRecoveryData
import com.torletro.youcammakeup.widgetpool.common.CenterSmoothLinearLayout
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.renvivel.model.Model
import com.pf.common.utility.ConditionalGuards
import com.pf.common.utility.LocaleDefaults
import com.pf.common.utility.Log
import com.pf.common.utility.ResourceUtils
import com.torletro.youcammakeup.utility.ViewAnimationUtils.AnimationListenerAdapter as SimpleAnimationListener
import com.pf.common.utility.StringUtils
import com.pf.common.utility.ViewThrottler
import kotlin.jvm.JvmStatic
import app.multilayer.BaseDialogFragment
import com.bumptech.glide.request.RequestOptions
import com.torletro.beautycircle.Intents as ActivityResultHelper
import java.io.File

class SubscriptionChurnRecoveryDialog : BaseDialogFragment() {

    companion object {
        private const val TAG = "SubscriptionChurnRecoveryDialog"
        /**
         * Bundle key under which newInstance stores the serialized churn data and onCreate reads
         * it back.
         */
        private const val USER_DATA = "user_data"

        /**
         * Carousel image URLs are this prefix plus a 1-based index and ".jpg", so item index 0
         * loads ".../cancelled_subscriber/1.jpg".
         */
        private val assetBaseUrl =
            "file:///android_asset/SubscriptionChurnRecovery" + File.separator + "cancelled_subscriber" + File.separator
        /**
         * Resolved once, when the companion object is first used. Entry i captions image i+1, and
         * the list must hold at least as many entries as the adapter's itemsPerPage, because
         * onBindViewHolder indexes it by position modulo that value.
         */
        private val itemTexts = arrayListOf(
            ResourceUtils.getString(R.string.subscription_churn_recovery_for_cancel_free_trail_item1),
            ResourceUtils.getString(R.string.subscription_churn_recovery_for_cancel_free_trail_item15),
            ResourceUtils.getString(R.string.subscription_churn_recovery_for_cancel_free_trail_item11),
            ResourceUtils.getString(R.string.subscription_churn_recovery_for_cancel_free_trail_item2),
            ResourceUtils.getString(R.string.subscription_churn_recovery_for_cancel_free_trail_item3),
            ResourceUtils.getString(R.string.subscription_churn_recovery_for_cancel_free_trail_item16)
        )

        /**
         * The data travels as data.toString(), and onCreate turns that string back into an object
         * with Model.parseModel.
         */
        @JvmStatic
        fun newInstance(data: SubscriptionChurnRecoveryData): SubscriptionChurnRecoveryDialog {
            val instance = SubscriptionChurnRecoveryDialog()
            val arg = Bundle()
            arg.putString(USER_DATA, data.toString())
            instance.arguments = arg
            return instance
        }
    }

    private var recyclerView: RecyclerView? = null
    private var promoteInfoView: AppCompatTextView? = null
    private var contentView: AppCompatTextView? = null
    private var titleView: AppCompatTextView? = null
    private var continueButton: Button? = null
    private var cancelButton: ImageView? = null
    private var waitingCursor: View? = null
    private val clickWrapper = ViewThrottler()
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * creates the fragment.
     */
    private val handler = Handler()
    /**
     * Built on the first startAutoScroll and kept afterwards, so stopAutoScroll can remove the
     * same instance.
     */
    private var autoScrollTask: Runnable? = null
    private var adapter: PreviewAdapter? = null
    /**
     * Number of distinct carousel items. The adapter shows three copies of them, and the scroll
     * listener's wrap-around positions are computed from this value.
     */
    private var itemCount = 6   // count of items in page
    private var iapUtils: IAPUtils? = null

    /**
     * Stays at this default when the arguments carry no string or an empty one. In that case
     * logEvent and recordDismissTime treat the user as a cancelled free trial.
     */
    private var churnData = SubscriptionChurnRecoveryData()

    /**
     * The dismiss time and the continue event are recorded before the activity and purchaseId
     * checks, so they are written even when no purchase is launched. A purchase is started only
     * when purchaseId is non-null. A successful purchase records the order and closes the dialog.
     * A failure shows the billing error and leaves the dialog open.
     */
    private val continueClickListener = clickWrapper.throttleClick(View.OnClickListener {
        recordDismissTime()
        logEvent(YMKChurnRecoveryEvent.Operation.`continue`)
        if (!ConditionalGuards.isActivityAlive(activity)) return@OnClickListener
        val pid = churnData.purchaseId ?: return@OnClickListener
        iapUtils?.launchPurchase(requireActivity(), pid, true, object : PurchaseListener {
            override fun onPurchase(purchase: Purchase) {
                Log.debug(TAG, "Churn recovery purchase success")
                val orderId = purchase.orderId
                val helpData = purchase.token
                completePurchase(pid, orderId, helpData)
                reportResult("yes")
                this@SubscriptionChurnRecoveryDialog.dismiss()
            }

            override fun onFailure(code: Int) {
                Log.debug(TAG, "Churn recovery purchase error")
                IAPUtils.showBillingError(code)
                reportResult("no")
            }

            // The event source depends on the user type: cancel_subscribe gives
            // "churn_recovery_subscriber" and every other status gives "churn_recovery_trial". The
            // result string is "yes" or "no".
            private fun reportResult(result: String) {
                val eventName =
                    if (churnData.userStatus == YMKChurnRecoveryEvent.UserType.cancel_subscribe)
                        "churn_recovery_subscriber" else "churn_recovery_trial"
                SubscribePopupEvent.setSource(eventName)
                SubscribePopupEvent.SubscribeBuilder()
                    .setPurchaseSuccess(result)
                    .setPurchaseId(pid)
                    .send()
            }
        })
    })

    /**
     * Shows the waiting cursor and hands restoreAndCheck to IAPUtils.initIapUtils as its callback.
     * restoreAndCheck hides the cursor again.
     */
    private fun onRestoreClicked(@Suppress("UNUSED_PARAMETER") v: View) {
        waitingCursor?.visibility = View.VISIBLE
        IAPUtils.initIapUtils({ restoreAndCheck() }, iapUtils)
    }

    /**
     * Decides by IAPInfo.hasPurchased(). With no purchase, the dialog shows a billing error and
     * stays open. Otherwise it shows a toast, refreshes the web store purchase state and
     * dismisses.
     */
    private fun restoreAndCheck() {
        waitingCursor?.visibility = View.GONE
        val hasPurchased = IAPInfo.getInstance().hasPurchased()
        if (!hasPurchased) {
            IAPUtils.showBillingError(6)
        } else {
            IAPUtils.showToastThenRun(null, R.string.restored_successfully)
            IAPWebStoreHelper.refreshPurchaseState()
            dismiss()
        }
    }

    /**
     * The terms URL is the resource pattern formatted with the default locale tag. The page opens
     * only when both the label and the URL are non-empty. Any throwable is logged and swallowed,
     * so a failed launch leaves the dialog as it was.
     */
    private fun openTerms(tag: String, @Suppress("UNUSED_PARAMETER") v: View) {
        try {
            val url = String.format(ResourceUtils.getString(R.string.bc_url_terms_of_service), LocaleDefaults.getDefaultLocaleTag())
            if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(url)) {
                ActivityResultHelper.openWebPage(requireActivity(), url, 0, 0L, tag, false)
            }
        } catch (t: Throwable) {
            Log.error(TAG, "Start terms of use failed:$t")
        }
    }

    /**
     * Builds the privacy policy URL the same way as openTerms, and applies the same emptiness
     * checks and catch-all logging.
     */
    private fun openPrivacy(tag: String, @Suppress("UNUSED_PARAMETER") v: View) {
        try {
            val url = String.format(ResourceUtils.getString(R.string.bc_url_privacy_policy), LocaleDefaults.getDefaultLocaleTag())
            if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(url)) {
                ActivityResultHelper.openWebPage(requireActivity(), url, 0, 0L, tag, false)
            }
        } catch (t: Throwable) {
            Log.error(TAG, "Start terms of use failed:$t")
        }

    }

    /**
     * Only removes pending posts. The task object is kept, so the next startAutoScroll reuses it.
     */
    private fun stopAutoScroll() {
        autoScrollTask?.let {
            handler.removeCallbacks(it)
        }
    }

    /**
     * The task scrolls 2 px to the right and reposts itself with zero delay, so it runs again on
     * each pass of the handler queue until removed. Each call adds one more post, which is why
     * onResume pairs it with onPause's stop.
     */
    private fun startAutoScroll() {
        if (autoScrollTask == null) {
            autoScrollTask = object : Runnable {
                override fun run() {
                    recyclerView?.let {
                        it.scrollBy(2, 0)
                    }
                    handler.postDelayed(this, 0)
                }
            }
        }

        autoScrollTask?.let {
            handler.postDelayed(it, 0)
        }
    }

    /**
     * Records the order with IAPWebStoreHelper, updates the premium-upgrade preference for this
     * product id, and then resets PremiumUpgradeHelper.
     */
    private fun completePurchase(pid: String, orderId: String, token: String) {
        IAPWebStoreHelper.recordPurchase(pid, orderId, token)
        IAPPrefHelper.updatePremiumUpgradeBeforeDuration(pid)
        PremiumUpgradeHelper.resetState()
    }

    /**
     * Only cancel_subscribe maps to the subscriber type. Any other userStatus, the default
     * included, is sent as cancel_free_trial.
     */
    private fun logEvent(operation: YMKChurnRecoveryEvent.Operation) {
        if (churnData.userStatus == YMKChurnRecoveryEvent.UserType.cancel_subscribe) {
            YMKChurnRecoveryEvent(operation, YMKChurnRecoveryEvent.UserType.cancel_subscribe).send()
        } else {
            YMKChurnRecoveryEvent(operation, YMKChurnRecoveryEvent.UserType.cancel_free_trial).send()
        }
    }

    /**
     * Stores the current time in the preference for the matching user type. Subscribers and
     * free-trial users are kept apart the same way as in logEvent.
     */
    private fun recordDismissTime() {
        if (churnData.userStatus == YMKChurnRecoveryEvent.UserType.cancel_subscribe) {
            IAPPrefHelper.setLastShowCancelledSubscriber(System.currentTimeMillis())
        } else {
            IAPPrefHelper.setLastShowCancelFreeTrial(System.currentTimeMillis())
        }
    }

    /**
     * The offer line fills the string's two placeholders with discount plus "%" and the price. For
     * example, discount "30" and price "$1.99" give "30%" and "$1.99".
     */
    private fun refreshTexts() {
        promoteInfoView?.run {
            val promoteInfo = String.format(
                getString(R.string.subscription_churn_recovery_discount_for_cancelled_subscriber),
                churnData.discount + "%",
                churnData.price
            )
            setText(StringUtils.fromHtml(promoteInfo))
        }
        titleView?.run {
            setText(StringUtils.fromHtml("New"))
        }
        contentView?.run {
            setText(StringUtils.fromHtml(getString(R.string.subscription_churn_recovery_content_for_cancelled_subscriber)))
        }
        // The offer line is made visible only when both discount and price are non-empty.
        // Otherwise it keeps the visibility set by the layout.
        if (!TextUtils.isEmpty(churnData.discount) && !TextUtils.isEmpty(churnData.price)) {
            promoteInfoView?.visibility = View.VISIBLE
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        recyclerView = view?.findViewById(R.id.churn_recovery_dialog_recyclerView)
        // Disposes any earlier billing helper before creating a new one, so a repeated call does
        // not leave two connections open.
        iapUtils?.disposeBilling()
        iapUtils = IAPUtils()
        adapter = PreviewAdapter(itemCount)
        recyclerView?.run {
            val layoutManager = CenterSmoothLinearLayout(context, LinearLayoutManager.HORIZONTAL, false)
            setLayoutManager(layoutManager)
            // Inside run, this assignment sets the RecyclerView's adapter, taken from the dialog's
            // own adapter field.
            adapter = this@SubscriptionChurnRecoveryDialog.adapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // With 6 items the adapter holds 18 positions (0–17). When scrolling left with
                // position 1 fully visible, the list jumps to position 7, which shows the same
                // image in the middle copy. When the first visible position is a non-zero multiple
                // of 6 other than 6 itself (in practice 12), the list jumps back to 6, which shows
                // the same image at index 0.
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // wrap the position around so the carousel keeps looping
                    val index = (this@run.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                    val firstCompletelyVisible =
                        (this@run.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
                    if (dx < 0 && firstCompletelyVisible == 1) {
                        (recyclerView.layoutManager as LinearLayoutManager)
                            .scrollToPositionWithOffset(itemCount + 1, 0)
                    } else if (index != 0 && index != itemCount && index % itemCount == 0) {
                        recyclerView.layoutManager?.scrollToPosition(itemCount)
                    }
                }
            })
        }
        promoteInfoView = view?.findViewById(R.id.churn_recovery_dialog_promote_info)
        contentView = view?.findViewById(R.id.churn_recovery_dialog_content)
        titleView = view?.findViewById(R.id.churn_recovery_dialog_title)
        continueButton = view?.findViewById(R.id.churn_recovery_dialog_continue_button)
        continueButton?.setOnClickListener(continueClickListener)
        cancelButton = view?.findViewById(R.id.churn_recovery_dialog_cancel_button)
        // The close button gets its click listener, and the dialog becomes cancelable, only when
        // the entry animation ends. Until then the user cannot close the dialog.
        cancelButton?.run {
            val anim = AnimationUtils.loadAnimation(requireActivity(), R.anim.dialog_close_button_churn_recovery)
            setAnimation(anim)
            anim.setAnimationListener(object : SimpleAnimationListener() {
                override fun onAnimationEnd(animation: Animation) {
                    setOnClickListener(View.OnClickListener {
                        this@SubscriptionChurnRecoveryDialog.dismiss()
                        recordDismissTime()
                    })
                    this@SubscriptionChurnRecoveryDialog.isCancelable = true
                }
            })
        }
        waitingCursor = view?.findViewById(R.id.churn_recovery_dialog_waiting_cursor)
        // The decoded label text is shown and is also passed as the tag to openTerms. That tag is
        // one of the two values openTerms requires to be non-empty.
        view?.findViewById<AppCompatTextView>(R.id.churn_recovery_dialog_term_use)?.run {
            val tag = StringUtils.getHTMLDecodedString(ResourceUtils.getString(R.string.free_trial_user_profile_terms))
            setText(tag)
            setOnClickListener(clickWrapper.throttleClick(View.OnClickListener {
                this@SubscriptionChurnRecoveryDialog.openTerms(tag, it)
            }))
        }
        view?.findViewById<AppCompatTextView>(R.id.churn_recovery_dialog_privacy_policy)?.run {
            val tag = StringUtils.getHTMLDecodedString(ResourceUtils.getString(R.string.free_trial_user_profile_privacy))
            setText(tag)
            setOnClickListener(clickWrapper.throttleClick(View.OnClickListener {
                this@SubscriptionChurnRecoveryDialog.openPrivacy(tag, it)
            }))
        }
        // Restore is throttled through the same ViewThrottler as the other actions.
        view?.findViewById<AppCompatTextView>(R.id.churn_recovery_dialog_restore_purchase)?.run {
            setOnClickListener(clickWrapper.throttleClick(View.OnClickListener { onRestoreClicked(it) }))
        }
        // Runs last, because it writes into the views bound above.
        refreshTexts()
    }

    /**
     * A non-empty argument string replaces the default churnData. The show event is logged on
     * every onCreate, including when the fragment is recreated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { args ->
            args.getString(USER_DATA, "").run {
                if (this.isNotEmpty()) {
                    churnData = Model.parseModel(SubscriptionChurnRecoveryData::class.java, this)
                }
            }
        }
        logEvent(YMKChurnRecoveryEvent.Operation.show)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching. The dialog framework adds the view to its window.
        return inflater.inflate(R.layout.dialog_subscription_churn_recovery, container, false)
    }

    /**
     * Drops the view references and releases billing. After this point the purchase and restore
     * callbacks find null views.
     */
    override fun onDestroy() {
        super.onDestroy()
        recyclerView = null
        promoteInfoView = null
        contentView = null
        titleView = null
        continueButton = null
        cancelButton = null
        iapUtils?.disposeBilling()
    }

    /**
     * Stopping here keeps the zero-delay scroll task from running while the dialog is not in the
     * foreground.
     */
    override fun onPause() {
        super.onPause()
        stopAutoScroll()
    }

    override fun onResume() {
        super.onResume()
        startAutoScroll()
    }

    /**
     * Shows three consecutive copies of itemsPerPage items. That gives the scroll listener room to
     * jump between copies without the user seeing the end of the list.
     */
    class PreviewAdapter(private val itemsPerPage: Int) : RecyclerView.Adapter<PreviewAdapter.PreviewViewHolder>() {
        class PreviewViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
            val imageView: ImageView = rootView.findViewById(R.id.subscription_churn_recovery_item_image)
            var textView: AppCompatTextView = rootView.findViewById(R.id.subscription_churn_recovery_item_text)
        }

        // create new view
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PreviewViewHolder =
            PreviewViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_subscription_churn_recovery, parent, false)
            )

        // replace the content view
        override fun onBindViewHolder(holder: PreviewViewHolder, position: Int) {
            // The position wraps to an item index. For example, with 6 items, position 13 gives
            // index 1, which loads "2.jpg" and itemTexts[1]. Images skip disk caching and
            // transformations.
            val beginIndex = position
            val itemIndex = beginIndex % itemsPerPage
            val url = assetBaseUrl + (itemIndex + 1) + ".jpg"
            Glide.with(holder.rootView)
                .load(url)
                .placeholder(R.drawable.img_preloading_default)
                .apply(RequestOptions().dontTransform().diskCacheStrategy(DiskCacheStrategy.NONE))
                .into(holder.imageView)
            holder.textView.text = itemTexts[itemIndex]
        }

        /**
         * Three copies of the page, so 18 positions when itemsPerPage is 6.
         */
        override fun getItemCount() = itemsPerPage * 3
    }
}
