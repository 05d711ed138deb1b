/*
 * Shows the user's credit balances and a day-grouped credit history in a bottom sheet, with the
 * data supplied by CreditHistoryViewModel. onCreate reads the style and tutorial-mode arguments,
 * onCreateView inflates the layout through that style, and onViewCreated starts loading,
 * subscribes to the view model's LiveData and wires the clicks. Each history result rebuilds one
 * inflated section per day, with one row per entry. Scrolling calls fetchTokenHistory again at the
 * bottom and keeps a sticky header showing the current day's title. Network failures open a retry
 * dialog that either reloads or opens Wi-Fi settings.
 */
package com.renvivel.credit

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.ShapeDrawable
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.IdRes
import androidx.annotation.StyleRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.toColorInt
import androidx.core.widget.NestedScrollView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.renvivel.utils.YceApiRepositoryUtils
import com.renvivel.utils.YceDialogHelper
import com.renvivel.viewmodel.CreditHistoryViewModel
import com.renvivel.yce.model.ApiFailure
import com.renvivel.yce.model.ApiNoNetworkError
import com.renvivel.yce.model.CreditHistoryModel
import com.pf.common.android.PackageUtils
import com.pf.common.utility.CrashlyticsLog
import com.pf.common.utility.NetworkUtils
import com.pf.common.utility.ResourceUtils

import java.text.SimpleDateFormat
import java.util.Locale

import kotlin.math.max



import app.databinding2.CreditItemBinding
import app.databinding2.CreditHistoryBinding
import app.databinding2.ScrollableContentBinding

class CreditHistoryBottomSheetFragment : BottomSheetDialogFragment() {

    /**
     * Null until onCreateView runs, so every view access goes through binding?. and is skipped
     * rather than failing before then.
     */
    private var binding: ScrollableContentBinding? = null
    /**
     * Read only by createViewModelFactory when the lazy viewModel is first touched, so setCallback
     * has an effect only if called before that.
     */
    private var callback: CreditHistoryProvider? = null
    /**
     * Replaced in onCreate from the arguments; used as the dialog style and as the theme for
     * inflating views and resolving history colors.
     */
    private var style: Int = R.style.BottomSheetDialogStyle
    private var isTutorialDarkMode = false
    val viewModel: CreditHistoryViewModel by viewModels { createViewModelFactory() }
    /**
     * Called by the actionFirstContainer click; invoking it does not dismiss the sheet by itself.
     */
    private var dismissListener: (() -> Unit)? = null

    /**
     * The default argument is evaluated per call, so bindClickListeners shows the cached info
     * first and the creditInfo observer later overwrites it with the loaded model. Expiry texts
     * are set only for a non-zero timestamp, and the millisecond value is formatted as MM/dd/yyyy
     * in US locale in the default time zone.
     */
    fun bindCreditInfo(creditInfo: CreditInfoModel = CreditUtils.getCreditInfo()) {
        binding?.apply {
            titleText.setText(creditInfo.getTotalAmount().toString())
            actionFirstLabel.setText(creditInfo.subscriptionAmount.toString())
            thirdLabel.setText(creditInfo.payAsYouGoAmount.toString())
            if (creditInfo.subscriptionExpiryTimeStamp != 0L) {
                secondActionText.setText(
                    String.format(
                        ResourceUtils.getString(R.string.will_expire_at),
                        SimpleDateFormat(
                            "MM/dd/yyyy",
                            Locale.US
                        ).format(creditInfo.subscriptionExpiryTimeStamp)
                    )
                )
            }
            if (creditInfo.payAsYouGoExpiryTimeStamp != 0L) {
                // The format string receives two values, first the soon-expiring pay-as-you-go
                // amount and then the formatted date.
                secondLabel.setText(
                    String.format(
                        ResourceUtils.getString(R.string.credit_will_expire_at),
                        creditInfo.payAsYouGoSoonExpiry,
                        SimpleDateFormat(
                            "MM/dd/yyyy",
                            Locale.US
                        ).format(creditInfo.payAsYouGoExpiryTimeStamp)
                    )
                )
            }
        }
    }

    /**
     * Runs last in onViewCreated, after the binding exists, so every listener attaches to real
     * views.
     */
    private fun bindClickListeners() {
        binding?.apply {

            bindCreditInfo()

            leadingIcon.setOnClickListener {
                showInfoDialog(it)
            }
            trailingIcon.setOnClickListener {
                onCloseClick(it)
            }
            // Each scroll event drives both the bottom-of-list fetch and the sticky header
            // position.
            contentScrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                onScrollChanged(v, scrollX, scrollY, oldScrollX, oldScrollY)
            })
            actionFirstContainer.setOnClickListener {
                onDismissClick(it)
            }

            if (PackageUtils.isYmk()) {
                footerIcon.visibility = View.GONE
            }
        }
    }

    private fun showInfoDialog(view: View) {
        // Shown through this sheet's childFragmentManager, so the tutorial is managed together
        // with the sheet.
        CreditTutorialDialog.newInstance(isTutorialDarkMode).apply {
            show(this@CreditHistoryBottomSheetFragment.childFragmentManager, tag)
        }
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    fun onScrollChanged(
        v: NestedScrollView,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int
    ) {

        // canScrollVertically(1) is false once the content is scrolled to its bottom or cannot
        // scroll at all.
        if (!v.canScrollVertically(1)) {
            // Requires an explicit false, so a loading value that is null or true skips the fetch
            // and repeated scroll events do not stack requests.
            if (viewModel.loading.value == false) {
                viewModel.fetchTokenHistory()
            }
        }

        updateStickyHeader()
    }

    private fun onDismissClick(view: View) {
        dismissListener?.invoke()
    }

    private fun onLoadingChanged(loading: Boolean) {
        // requireActivity throws if the fragment is no longer attached when the loading value
        // arrives.
        requireActivity().runOnUiThread {
            setLoadingVisible(loading)
        }
    }

    private fun setLoadingVisible(loading: Boolean) {
        binding?.loadingProgress?.visibility = if (loading) View.VISIBLE else View.GONE
    }

    private fun onHistoryLoaded(map: Map<String, List<CreditHistoryModel>>?) {
        // Expects the grouped history LiveData never to emit null.
        renderHistory(map!!)
    }

    private fun onLoadFailed(failure: ApiFailure) {
        // Either a typed no-network failure or no current connection counts as offline and gets
        // the retry dialog. Other failures are only reported and show nothing to the user.
        if (failure is ApiNoNetworkError || !NetworkUtils.isNetworkAvailable()) {
            // Network not available → show retry dialog
            failure.logFailure(tag)
            showRetryDialog()
        } else {
            // Network exists → log the exception
            CrashlyticsLog.INSTANCE.logException(failure)
        }
    }

    private fun onCreditInfoLoaded(model: CreditInfoModel?) {
        bindCreditInfo(model!!)
    }

    /**
     * Run from the show listener because the design_bottom_sheet view is found only once the
     * dialog is showing.
     */
    private fun expandBottomSheet(di: DialogInterface) {
        val d = di as BottomSheetDialog
        // Stretch the sheet to full height once the dialog is shown
        @IdRes val bottomSheetId = R.id.design_bottom_sheet
        d.findViewById<View>(bottomSheetId)?.let { bottomSheet ->
            val behavior = BottomSheetBehavior.from(bottomSheet)
            bottomSheet.layoutParams.apply {
                height = ViewGroup.LayoutParams.MATCH_PARENT
            }.let {
                // Assigning layoutParams back asks the sheet to lay out again at full height.
                bottomSheet.layoutParams = it
            }

            // State 3 is BottomSheetBehavior.STATE_EXPANDED.
            behavior.setState(3)
        }
    }

    private fun showRetryDialog() {

        val activity = requireActivity()
        YceDialogHelper.showNetworkUnavailableDialog(
            activity,
            onPositiveClicked = {
                onRetry()
            },
            onNegativeClicked = {
                openWifiSettings()
            })
    }

    /**
     * While the network is still down, the dialog reappears instead of loading, so the user can
     * retry repeatedly.
     */
    private fun onRetry() {
        if (!NetworkUtils.isNetworkAvailable()) {
            showRetryDialog()
        } else {
            loadInitialData()
        }
    }

    private fun openWifiSettings() {
        // Failures such as a missing settings activity are swallowed and leave the sheet open.
        runCatching {
            startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
        }
    }

    @SuppressLint("SetTextI18n")
    fun renderHistory(tokenMap: Map<String, List<CreditHistoryModel>>) {

        if (tokenMap.isEmpty() && !YceApiRepositoryUtils.isLoggedIn()) {
            binding?.actionSecondContainer?.visibility = View.VISIBLE
        } else {
            binding?.actionSecondContainer?.visibility = View.GONE

            binding?.secondContainer?.removeAllViews()

            val themedContext = ContextThemeWrapper(requireContext(), style)
            val inflater = LayoutInflater.from(themedContext)
            val theme = themedContext.theme

            // Both colors are resolved once per render from the sheet's style, with black and red
            // as fallbacks when the attribute is missing.
            val positiveColor = resolveColor(
                theme,
                R.attr.historyPositiveCreditTextColor,
                Color.BLACK
            )
            val negativeColor = resolveColor(
                theme,
                R.attr.historyNegativeCreditTextColor,
                Color.RED
            )

            tokenMap.forEach { (day, list) ->
                binding?.secondContainer?.let {
                    val sectionBinding = DataBindingUtil.inflate<CreditHistoryBinding>(
                        inflater,
                        R.layout.credit_history_list_layout,
                        it,
                        false
                    )
                    sectionBinding.timeText.setText(day)
                    // Each section gets its own one-dp grey divider. Alpha 192 of 255 is about 75%
                    // opacity.
                    val divider = ShapeDrawable()
                    divider.intrinsicHeight =
                        requireContext().resources.getDimension(R.dimen.t1dp).toInt()
                    // BlendModeColorFilter needs API 29; older devices use the PorterDuff form of
                    // the same SRC_ATOP tint.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        divider.colorFilter = BlendModeColorFilter(
                            "#B6B6B6".toColorInt(),
                            BlendMode.SRC_ATOP
                        )
                    } else {
                        @Suppress("DEPRECATION") divider.setColorFilter(
                            "#B6B6B6".toColorInt(),
                            PorterDuff.Mode.SRC_ATOP
                        )
                    }
                    divider.alpha = 192
                    sectionBinding.creditHistoryListLayout.dividerDrawable = divider
                    // SHOW_DIVIDER_MIDDLE draws dividers only between rows, not above the first or
                    // below the last.
                    sectionBinding.creditHistoryListLayout.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
                    list.forEach { model ->
                        val itemBinding = DataBindingUtil.inflate<CreditItemBinding>(
                            inflater,
                            R.layout.credit_history_item_layout,
                            binding?.secondContainer,
                            false
                        )
                        // A server-provided title wins; otherwise the view model derives one from
                        // the action and its type.
                        val t = model.title ?: viewModel.getCreditActionTitle(
                            model.action,
                            model.creditActionType
                        )
                        itemBinding.title.setText(t)
                        itemBinding.date.setText(model.date)
                        itemBinding.creditValueText.setText(model.amount.toString())
                        // Only amounts above zero get the positive color and an expiry line. An
                        // amount of 0 or -5 takes the negative color, and expireDate keeps the
                        // visibility set by its layout.
                        if (model.amount > 0) {
                            itemBinding.creditValueText.setTextColor(positiveColor)
                            itemBinding.expireDate.setText(
                                ResourceUtils.getString(R.string.credit_history_expired_day)
                                        + " " + SimpleDateFormat(
                                    "MM/dd/yyyy",
                                    Locale.US
                                ).format(model.expTimestamp)
                            )
                            itemBinding.expireDate.visibility = View.VISIBLE
                        } else {
                            itemBinding.creditValueText.setTextColor(negativeColor)
                        }
                        sectionBinding.creditHistoryListLayout.addView(itemBinding.root)
                    }
                    it.addView(sectionBinding.root)
                }
            }
        }
        // Posted so the header is computed after the new sections are laid out; this runs in both
        // branches.
        binding?.secondContainer?.post {
            updateStickyHeader()
        }
    }

    /**
     * resolveAttribute follows references, so a nonzero resourceId means the attribute points to a
     * color resource, which is looked up. A zero id means the theme held a literal color, which is
     * returned from data. An unresolved attribute returns defaultColor.
     */
    fun resolveColor(
        theme: Resources.Theme,
        attr: Int,
        defaultColor: Int
    ): Int {
        val typedValue = TypedValue()
        if (!theme.resolveAttribute(attr, typedValue, true)) return defaultColor

        return if (typedValue.resourceId != 0) {
            ContextCompat.getColor(requireContext(), typedValue.resourceId)
        } else {
            typedValue.data
        }
    }

    fun setCallback(callback: CreditHistoryProvider?) {
        this.callback = callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments fall back to the default style and light tutorial; newInstance always
        // sets both keys.
        style = arguments?.getInt(ARG_STYLE) ?: R.style.BottomSheetDialogStyle
        isTutorialDarkMode = arguments?.getBoolean(ARG_IS_TUTORIAL_DARK_MODE) ?: false
        // Style 0 is DialogFragment.STYLE_NORMAL, combined with the chosen theme.
        setStyle(0, style)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setOnShowListener {
            expandBottomSheet(it)
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Cloning the inflater with the themed context makes the layout's theme attributes resolve
        // against the chosen style.
        val themedContext = ContextThemeWrapper(requireContext(), style)
        binding = DataBindingUtil.inflate<ScrollableContentBinding>(
            inflater.cloneInContext(
                themedContext
            ), R.layout.settings_my_credit_history, container, false
        )

        return binding?.root
    }

    override fun onResume() {
        super.onResume()

        // Hides the login prompt when the user returns already logged in, for example after
        // signing in from another screen.
        if (YceApiRepositoryUtils.isLoggedIn()) {
            binding?.actionSecondContainer?.visibility = View.GONE
        }
    }

    override fun onStart() {
        super.onStart()

        // With skipCollapsed, dragging the sheet down hides it instead of stopping at a collapsed
        // height.
        if (PackageUtils.isYmk()) {
            if (dialog is BottomSheetDialog) {
                val bottomSheet =
                    (dialog as BottomSheetDialog).findViewById<View>(R.id.design_bottom_sheet)
                bottomSheet?.let {
                    val behavior = BottomSheetBehavior.from(it)
                    behavior.setSkipCollapsed(true)
                }
            }
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // loadInitialData creates the view model first, so the factory reads the callback here.
        // The observers attach afterward, and LiveData still delivers its latest values to them
        // when the view starts.
        loadInitialData()
        observeViewModel()
        bindClickListeners()
    }

    fun observeViewModel() {
        // Tied to the view lifecycle, so the callbacks stop when the view is destroyed even if the
        // fragment remains.
        viewModel.loading.observe(viewLifecycleOwner, Observer { loading ->
            onLoadingChanged(loading)
        })

        viewModel.groupedHistoryLiveData.observe(viewLifecycleOwner, Observer { history ->
            onHistoryLoaded(history)
        })

        // A null error value is ignored.
        viewModel.error.observe(viewLifecycleOwner, Observer { error ->
            error?.let { onLoadFailed(it) }
        })

        viewModel.creditInfo.observe(viewLifecycleOwner, Observer { creditInfoModel ->
            onCreditInfoLoaded(creditInfoModel)
        })
    }

    /**
     * Also run by onRetry once the network is back, fetching both the balance and the history.
     */
    fun loadInitialData() {
        viewModel.fetchUserToken()
        viewModel.fetchTokenHistory()
    }

    private fun createViewModelFactory(): ViewModelProvider.Factory {
        // An explicitly set callback takes priority over a parent fragment that implements
        // CreditHistoryProvider. If neither exists, the factory receives null.
        val cb = callback ?: (parentFragment as? CreditHistoryProvider)

        return CreditHistoryViewModel.CreditHistoryViewModelFactory(cb)
    }

    /**
     * Shows the title of the section at the top of the [creditHistoryScrollView] viewport
     * in the [stickyHeader], and clips the header when the next section's title
     * reaches it, using a scrollY check and clipping.
     */
    fun updateStickyHeader() {
        val binding = binding ?: return

        val scrollView = binding.contentScrollView
        val contentContainer = binding.secondContainer
        val stickyHeader = binding.footerText

        val scrollY = scrollView.scrollY
        val sectionCount = contentContainer.childCount
        val firstSectionOffset = scrollView.paddingTop
        // Uses the measured height once laid out, otherwise the layout height. A WRAP_CONTENT
        // height of -2 fails the later greater-than-zero check, so no clipping happens.
        val stickyHeaderHeight =
            stickyHeader.measuredHeight.takeIf { it > 0 } ?: stickyHeader.layoutParams?.height ?: 0

        // While the scroll position is inside the top padding, no section has reached the top, so
        // the header is hidden and reset.
        if (scrollY < firstSectionOffset) {
            stickyHeader.visibility = View.GONE
            stickyHeader.clipBounds = null
            stickyHeader.translationY = 0f
            return
        }

        var activeTitle: TextView? = null
        var nextTitle: View? = null

        run {
            // Finds the first section whose span contains scrollY, in scroll-content coordinates.
            // For example, container top 40 and section top 300 with height 200 span 340 to 540,
            // so scrollY 400 picks it. Children whose first child is not a TextView are skipped.
            for (i in 0 until sectionCount) {
                val hEntry = (contentContainer.getChildAt(i) as? ViewGroup) ?: continue
                val title = hEntry.getChildAt(0) as? TextView ?: continue

                val top: Int = contentContainer.top + hEntry.top
                val bottom: Int = top + hEntry.height

                if (top <= scrollY && bottom > scrollY) {
                    activeTitle = title
                    // The last section has no follower, so nextTitle stays null and no clipping
                    // applies.
                    if (i + 1 >= sectionCount) return@run
                    // The whole next section view is taken, and its top is where that section's
                    // title begins.
                    nextTitle = contentContainer.getChildAt(i + 1)
                    return@run
                }
            }
        }

        if (activeTitle == null) {
            stickyHeader.visibility = View.GONE
            stickyHeader.clipBounds = null
            stickyHeader.translationY = 0f
            return
        }

        stickyHeader.text = activeTitle.text
        stickyHeader.visibility = View.VISIBLE

        // Manage clipping when we hit the next section
        if (nextTitle != null && stickyHeaderHeight > 0) {
            // This is the next section's distance from the viewport top. With a 48px header and
            // nextTop 30, only the header's upper 30px stays visible. A negative nextTop is
            // clamped to an empty clip.
            val nextTop = (contentContainer.top + nextTitle.top - scrollY)
            if (nextTop < stickyHeaderHeight) {
                val clipWidth =
                    stickyHeader.width.takeIf { it > 0 } ?: scrollView.width
                // Falls back to the scroll view's width before the header is measured; with both
                // at zero the clip is dropped.
                if (clipWidth > 0) {
                    clipRect.set(0, 0, clipWidth, max(0, nextTop))
                    stickyHeader.clipBounds = clipRect
                } else {
                    stickyHeader.clipBounds = null
                }
                // The header is only clipped, never shifted, so every branch resets translationY
                // to 0.
                stickyHeader.translationY = 0f
            } else {
                stickyHeader.clipBounds = null
                stickyHeader.translationY = 0f
            }
        } else {
            stickyHeader.clipBounds = null
            stickyHeader.translationY = 0f
        }
    }
    /**
     * A single Rect reused for every clipping update instead of a new one per scroll event.
     */
    private val clipRect = Rect()

    /**
     * Replaces any previous listener; only the actionFirstContainer click invokes it.
     */
    fun setDismissListener(callback: () -> Unit) {
        this.dismissListener = callback
    }

    companion object {
        private const val ARG_STYLE = "arg_style"
        private const val ARG_IS_TUTORIAL_DARK_MODE = "arg_is_tutorial_dark_mode"

        @JvmStatic
    fun newInstance(
            @StyleRes style: Int = R.style.BottomSheetDialogStyle,
            isTutorialDarkMode: Boolean = false
        ) =
            CreditHistoryBottomSheetFragment().apply {
                // Stored in arguments rather than fields so onCreate finds the same values when
                // the fragment is recreated.
                arguments = Bundle().apply {
                    putInt(ARG_STYLE, style)
                    putBoolean(ARG_IS_TUTORIAL_DARK_MODE, isTutorialDarkMode)
                }
            }
    }
}
