/*
 * Shows a horizontal list of beard items above a toolbar with eraser, apply and close buttons, and
 * passes the user's choices to the view model and the host's Callbacks. A tap goes from
 * createItemCallback to selectPosition, which updates the view model, tells the host, sets the
 * buttons and redraws the list. After that the view model's onItemClicked is called with a
 * callback that restores the previous selection if it reports false. onCreateView must run before
 * onViewCreated, and the adapter and buttons are set there before any selection is made.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.beard

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.databinding.BeardPanelBinding
import app.pattern.BannerItem
import app.ui.banner.BannerAdapter
import com.torletro.youcammakeup.clflurry.YMKTryoutFeatureEvent
import com.torletro.youcammakeup.unit.ScrollUtils
import com.torletro.youcammakeup.utility.DomainClickHandler
import com.torletro.youcammakeup.utility.ViewVisibilityUtils
import com.torletro.youcammakeup.utility.iap.IAPPrefHelper
import com.torletro.youcammakeup.widgetpool.common.CustomLinearLayoutManager
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.ymk.model.YMKFeatures

/**
 * noFace only decides whether the list scrolls back to its first item after the first layout.
 */
class BeardBottomBarFragment(private val mViewModel: BeardItem2, private val mCallBacks: Callbacks, private val noFace: Boolean) : Fragment() {

    lateinit var rootView: View
    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null whenever the fragment has no
     * view.
     */
    var binding: BeardPanelBinding? = null
    lateinit var beardItemAdapter: BannerAdapter
    lateinit var mEraserBtn: View
    lateinit var mApplyBtn: View

    @SuppressLint("NotifyDataSetChanged")
    fun selectPosition(position: Int) {
        // Choosing the item that is already selected does nothing here, so the host is not told
        // again and the list is not redrawn.
        if (mViewModel.getSelectedPosition() == position) return

        mViewModel.selectItem(position)
        mCallBacks.onEnableChanged(!mViewModel.getCurrentItem().isNone)
        updateButtonsEnabled()

        beardItemAdapter.notifyDataSetChanged()

        // binding is cleared in onDestroyView, so a revert arriving after that skips the scroll.
        binding?.let { ScrollUtils.centerPosition(it.beardList, position) }
    }

    fun updateButtonsEnabled() {
        val enabled = !mViewModel.getCurrentItem().isNone
        mApplyBtn.isEnabled = enabled
        mEraserBtn.isEnabled = enabled
    }

    /**
     * The click runs selectPosition first and then picks one case. For example, if a premium item
     * is already selected and the user has no subscription, tapping it again skips the view model
     * call and triggers onPurchaseRequired.
     */
    fun createItemCallback(): DomainClickHandler<BannerItem> {
        return DomainClickHandler { item: BannerItem ->
            if (item !is BeardItem) {
                return@DomainClickHandler
            }

            // This must be read before selectPosition runs, or it would always equal
            // selectedPosition.
            val prevPosition = mViewModel.getSelectedPosition()
            val selectedPosition = mViewModel.getItemPosition(item)
            // Restores the previous selection when applying the feature fails
            val wrapCallback: (Boolean) -> Unit = {
                if (!it) {
                    // If the activity is gone, the revert is skipped. selectPosition changes
                    // views, so it runs on the UI thread.
                    activity?.runOnUiThread {
                        selectPosition(prevPosition)
                    }
                }
            }

            selectPosition(selectedPosition)
            if (item.isNone) {
                // The none item turns the feature off and passes an empty mode.
                mViewModel.onItemClicked(false, "", wrapCallback)
            } else if (selectedPosition != prevPosition) {
                mViewModel.onItemClicked(true, item.mode, wrapCallback)
                YMKTryoutFeatureEvent.FeatureEventBuilder(YMKTryoutFeatureEvent.getFeatureName(YMKFeatures.EventFeature.Beard))
                        .setSource(YMKTryoutFeatureEvent.currentSource())
                        .send()
            } else if (item.isPremium && !IAPPrefHelper.hasPurchaseSubscribed()) {
                mCallBacks.onPurchaseRequired()
            }
        }
    }

    private fun initToolBar() {
        val bottomToolBar = rootView.findViewById<View>(R.id.bottomToolBar)
        bottomToolBar.findViewById<View>(R.id.ExtendFunctionPanel).visibility = View.VISIBLE

        val eraserBtn = bottomToolBar.findViewById<View>(R.id.BottomEraserBtn)
        eraserBtn.visibility = View.VISIBLE
        eraserBtn.setOnClickListener { mCallBacks.onEraser() }
        // Both buttons start disabled, and updateButtonsEnabled turns them on once an item other
        // than none is selected.
        eraserBtn.isEnabled = false
        this.mEraserBtn = eraserBtn

        val applyBtn = bottomToolBar.findViewById<View>(R.id.toolBarApplyBtn)
        applyBtn.setOnClickListener { mCallBacks.onApply() }
        applyBtn.isEnabled = false
        this.mApplyBtn = applyBtn

        bottomToolBar.findViewById<View>(R.id.toolBarCloseBtn).setOnClickListener {
            mCallBacks.onClose()
            // The toolbar view is disabled after close.
            bottomToolBar.isEnabled = false
        }
    }

    private fun initBeardList() {
        binding!!.beardList.also { recyclerView ->
            recyclerView.layoutManager = CustomLinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
            beardItemAdapter = BannerAdapter().also {
                recyclerView.adapter = it
                it.clickListener = createItemCallback()
            }
        }
        if (noFace) {
            val beardTypeRecyclerView = binding!!.beardList
            // Waiting for layout lets the scroll work on a list whose items have been measured.
            ViewVisibilityUtils.runOnGlobalLayout(beardTypeRecyclerView) {
                ScrollUtils.scrollTo(binding!!.beardList, 0)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate<BeardPanelBinding>(inflater, R.layout.beard_bottom_bar, container, false).apply {
            setItem(mViewModel)
        }
        rootView = binding!!.root
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // All items are redrawn each time the fragment resumes.
        beardItemAdapter.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initToolBar sets the lateinit buttons that selectPosition uses, so no selection can
        // happen before both of these calls finish.
        initBeardList()
        initToolBar()
    }

    abstract class Callbacks {
        abstract fun onApply()
        abstract fun onClose()
        abstract fun onPurchaseRequired()
        abstract fun onEraser()
        abstract fun onEnableChanged(enable: Boolean)
    }

    companion object
}
