/*
 * Binds a screen layout to a LauncherViewModel. The constructor pulls 42 view slots, including
 * five included layouts and a view stub, out of the inflated tree and passes them to the
 * superclass. LiveData read during binding are registered under local field ids, and onFieldChange
 * turns each id 0–16 into one bit of mDirtyFlags; setViewModel and invalidateAll set their own
 * bits, and requestRebind schedules executeBindings. That pass snapshots and clears the bits,
 * re-reads only the values whose mask is hit, and pushes them to recyclers, visibilities and
 * included bindings before running the included and stub bindings.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.torletro.youcammakeup.activity.LiveViewPager;
import com.torletro.youcammakeup.ui.customview.NestedScrollableHost;
import com.torletro.youcammakeup.ui.launcher.LauncherBindingAdaptersKt;
import com.torletro.youcammakeup.ui.launcher.LauncherDiscountCountDownButton;
import com.torletro.youcammakeup.ui.launcher.LauncherViewModel;
import com.torletro.youcammakeup.utility.DomainClickHandler;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import java.util.List;

import launcher.LauncherBannerItem;
import launcher.LauncherLookItem;
import launcher.LauncherSocialKitItem;
import launcher.LauncherTopButton;
import w.IndicatorView;
import w.RoundedRelativeLayout;

public class LauncherMainBinding extends LauncherBinding2 {

    /**
     * Sized to the 42 slots so mapBindings can place the included layouts at their fixed indexes.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(42);
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    @NonNull
    public final FrameLayout mRootLayout;

    static {
        // The five layouts are included inside the view in slot 1 and land in slots 7 to 11; slots
        // 8, 10 and 11 share one layout, so each gets its own SelectableItemBinding instance.
        sIncludes.setIncludes(1, new String[]{"launcher_camera_new_layout2", "item_launcher_top_button",
                "item_launcher_discount_countdown_button", "item_launcher_top_button", "item_launcher_top_button"},
                new int[]{7, 8, 9, 10, 11},
                new int[]{R.layout.launcher_camera_new_layout2,
                R.layout.item_launcher_top_button,
                R.layout.item_launcher_discount_countdown_button,
                R.layout.item_launcher_top_button,
                R.layout.item_launcher_top_button});
        // Ids map to slots 12 to 41. Slots below 12 hold the root, the views that executeBindings
        // writes to, and the includes; they are not looked up through this table.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.pullToRefresh, 12);
        sViewsWithIds.put(R.id.nestedScrollView, 13);
        sViewsWithIds.put(R.id.backgroundColor, 14);
        sViewsWithIds.put(R.id.launcher_main_area, 15);
        sViewsWithIds.put(R.id.launcher_banner_viewpager, 16);
        sViewsWithIds.put(R.id.liveOverlayPager, 17);
        sViewsWithIds.put(R.id.launcherNewCenterColorBackground, 18);
        sViewsWithIds.put(R.id.launcherTileRecyclerView, 19);
        sViewsWithIds.put(R.id.mainButtonDivideLine, 20);
        sViewsWithIds.put(R.id.verticalGuidelineStart, 21);
        sViewsWithIds.put(R.id.verticalGuidelineSixty, 22);
        sViewsWithIds.put(R.id.verticalGuidelineEnd, 23);
        sViewsWithIds.put(R.id.textViewFeatured, 24);
        sViewsWithIds.put(R.id.featureItemsHost, 25);
        sViewsWithIds.put(R.id.launcherLookTitle, 26);
        sViewsWithIds.put(R.id.textViewLauncherLookSeeAll, 27);
        sViewsWithIds.put(R.id.imageViewLauncherLookSeeAll, 28);
        sViewsWithIds.put(R.id.launcherLookItemsHost, 29);
        sViewsWithIds.put(R.id.iapFlatBanner, 30);
        sViewsWithIds.put(R.id.crownIcon, 31);
        sViewsWithIds.put(R.id.arrowIcon, 32);
        sViewsWithIds.put(R.id.iapFlatBannerTitle, 33);
        sViewsWithIds.put(R.id.iapFlatBannerDescription, 34);
        sViewsWithIds.put(R.id.textViewRetouch, 35);
        sViewsWithIds.put(R.id.retouchItemsHost, 36);
        sViewsWithIds.put(R.id.textViewYouCamSocialKit, 37);
        sViewsWithIds.put(R.id.launcherLogo, 38);
        sViewsWithIds.put(R.id.specialOfferTxt, 39);
        sViewsWithIds.put(R.id.discountBannerContainer, 40);
        sViewsWithIds.put(R.id.discountCountDownBannerStub, 41);
    }

    public LauncherMainBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 42 must equal the highest slot index plus one, here 41 + 1, or the casts in the next
        // constructor index past the array.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 42, sIncludes, sViewsWithIds));
    }
    public LauncherMainBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 17 is the number of local field ids this binding can observe, matching cases 0 to 16 in
        // onFieldChange.
        super(bindingComponent, root, 17
                , (View) bindings[32]
                , (View) bindings[14]
                , (View) bindings[31]
                , (FrameLayout) bindings[40]
                , new ViewStubProxy((ViewStub) bindings[41])
                , (LauncherItemBaseBinding) bindings[9]
                , (NestedScrollableHost) bindings[25]
                , (RecyclerView) bindings[3]
                , (ConstraintLayout) bindings[1]
                , (RoundedRelativeLayout) bindings[30]
                , (AppCompatTextView) bindings[34]
                , (AppCompatTextView) bindings[33]
                , (ImageView) bindings[28]
                , (ViewPager) bindings[16]
                , (IndicatorView) bindings[2]
                , (ImageView) bindings[38]
                , (RecyclerView) bindings[4]
                , (NestedScrollableHost) bindings[29]
                , (AppCompatTextView) bindings[26]
                , (ConstraintLayout) bindings[15]
                , (ImageView) bindings[18]
                , (RecyclerView) bindings[19]
                , (LiveViewPager) bindings[17]
                , (LauncherBaseBinding) bindings[7]
                , (View) bindings[20]
                , (NestedScrollView) bindings[13]
                , (SelectableItemBinding) bindings[8]
                , (SwipeRefreshLayout) bindings[12]
                , (RecyclerView) bindings[5]
                , (NestedScrollableHost) bindings[36]
                , (SelectableItemBinding) bindings[11]
                , (SelectableItemBinding) bindings[10]
                , (RecyclerView) bindings[6]
                , (AppCompatTextView) bindings[39]
                , (AppCompatTextView) bindings[24]
                , (AppCompatTextView) bindings[27]
                , (AppCompatTextView) bindings[35]
                , (AppCompatTextView) bindings[37]
                , (Guideline) bindings[23]
                , (Guideline) bindings[22]
                , (Guideline) bindings[21]
        );
        // Links the stub back to this binding so the layout inflated from it later can be bound as
        // part of this one.
        this.stubProxy.setContainingBinding(this);
        // Each included binding is registered as contained, so rebinds and lifecycle handling
        // reach it from this binding.
        this.setContainedBinding(contentBinding);
        // The tags on views this binding writes to are cleared once the views have been taken out
        // of the bindings array.
        this.topRecycler.setTag(null);
        this.rootLayout.setTag(null);
        this.indicator.setTag(null);
        this.bottomRecycler.setTag(null);
        this.setContainedBinding(headerBinding);
        this.mRootLayout = (FrameLayout) bindings[0];
        this.mRootLayout.setTag(null);
        this.setContainedBinding(firstSection);
        this.listRecycler.setTag(null);
        this.setContainedBinding(secondSection);
        this.setContainedBinding(thirdSection);
        this.gridRecycler.setTag(null);
        setRootTag(root);
        // Runs last, after every view field is set, because it can lead to a rebind that touches
        // them all.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns 0x200000 rather than ORing it in. That bit appears in every mask of
                // executeBindings, so the next pass recomputes every value and is the only pass
                // that sets accessibility traversal on the indicator.
                mDirtyFlags = 0x200000L;
        }
        // Each include is invalidated too, because an include tracks its own dirty state and would
        // otherwise skip its own pass.
        headerBinding.invalidateAll();
        firstSection.invalidateAll();
        contentBinding.invalidateAll();
        thirdSection.invalidateAll();
        secondSection.invalidateAll();
        this.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        headerBinding.setLifecycleOwner(lifecycleOwner);
        firstSection.setLifecycleOwner(lifecycleOwner);
        contentBinding.setLifecycleOwner(lifecycleOwner);
        thirdSection.setLifecycleOwner(lifecycleOwner);
        secondSection.setLifecycleOwner(lifecycleOwner);
    }
    @Override
    public boolean hasPendingBindings() {
        // Checks its own bits first, then each include in turn, and stops at the first that
        // reports pending work.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (headerBinding.hasPendingBindings()) {
            return true;
        }
        if (firstSection.hasPendingBindings()) {
            return true;
        }
        if (contentBinding.hasPendingBindings()) {
            return true;
        }
        if (thirdSection.hasPendingBindings()) {
            return true;
        }
        if (secondSection.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration; for example, slot 9, the
        // inner retouch list, reaches onChangeBannerItemsLive and sets 0x200. Ids outside 0–16
        // fall through and return false, so they cause no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeBannerGroupsLive((LiveData<LiveData<List<LauncherBannerItem>>>) object, fieldId);
            case 1 :
                return onChangeTopButtonRight((SelectableItemBinding) object, fieldId);
            case 2 :
                return onChangeTopButtonLeft((SelectableItemBinding) object, fieldId);
            case 3 :
                return onChangeSpecialOfferFlag((androidx.lifecycle.MutableLiveData<Integer>) object, fieldId);
            case 4 :
                return onChangeTopButtonState((LauncherBaseBinding) object, fieldId);
            case 5 :
                return onChangeSelectedItem((androidx.lifecycle.MutableLiveData<LauncherTopButton>) object, fieldId);
            case 6 :
                return onChangeTabIndex((androidx.lifecycle.MutableLiveData<Integer>) object, fieldId);
            case 7 :
                return onChangeLookGroups((LiveData<LiveData<List<LauncherLookItem>>>) object, fieldId);
            case 8 :
                return onChangeTitleText((androidx.lifecycle.MutableLiveData<String>) object, fieldId);
            case 9 :
                return onChangeBannerItemsLive((LiveData<List<LauncherBannerItem>>) object, fieldId);
            case 10 :
                return onChangeTopButtonCenter((SelectableItemBinding) object, fieldId);
            case 11 :
                return onChangeBannerItems((LiveData<List<LauncherBannerItem>>) object, fieldId);
            case 12 :
                return onChangeRetouchItems((LiveData<List<LauncherSocialKitItem>>) object, fieldId);
            case 13 :
                return onChangeLookItems((LiveData<List<LauncherLookItem>>) object, fieldId);
            case 14 :
                return onChangeBannerGroups((LiveData<LiveData<List<LauncherBannerItem>>>) object, fieldId);
            case 15 :
                return onChangeTopBannerState((LauncherItemBaseBinding) object, fieldId);
            case 16 :
                return onChangeDiscountItem((androidx.lifecycle.MutableLiveData<LauncherTopButton>) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeBannerGroupsLive(LiveData<LiveData<List<LauncherBannerItem>>> LiveData, int fieldId) {
        // Only fieldId 0 marks the binding dirty; any other id returns false. Every handler below
        // follows the same pattern, each with its own bit from 0x1 up to 0x10000.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeTopButtonRight(SelectableItemBinding SelectableItemBinding, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeTopButtonLeft(SelectableItemBinding SelectableItemBinding, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeSpecialOfferFlag(androidx.lifecycle.MutableLiveData<Integer> MutableLiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeTopButtonState(LauncherBaseBinding LauncherBaseBinding, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeSelectedItem(androidx.lifecycle.MutableLiveData<LauncherTopButton> MutableLiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeTabIndex(androidx.lifecycle.MutableLiveData<Integer> MutableLiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeLookGroups(LiveData<LiveData<List<LauncherLookItem>>> LiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeTitleText(androidx.lifecycle.MutableLiveData<String> MutableLiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeBannerItemsLive(LiveData<List<LauncherBannerItem>> LiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeTopButtonCenter(SelectableItemBinding SelectableItemBinding, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeBannerItems(LiveData<List<LauncherBannerItem>> LiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeRetouchItems(LiveData<List<LauncherSocialKitItem>> LiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeLookItems(LiveData<List<LauncherLookItem>> LiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeBannerGroups(LiveData<LiveData<List<LauncherBannerItem>>> LiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeTopBannerState(LauncherItemBaseBinding LauncherItemBaseBinding, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeDiscountItem(androidx.lifecycle.MutableLiveData<LauncherTopButton> MutableLiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x10000L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setFirstItem(@Nullable DomainClickHandler FirstItem) {
        this.firstItem = FirstItem;
    }
    @Override
    public void setSecondItem(@Nullable DomainClickHandler SecondItem) {
        this.secondItem = SecondItem;
    }
    @Override
    public void setViewModel(@Nullable LauncherViewModel ViewModel) {
        // The field is assigned before the bit is set, so a pass triggered by requestRebind reads
        // the new model.
        this.viewModel = ViewModel;
        synchronized(this) {
            // 0x40000 is part of every value mask in executeBindings, so swapping the model
            // re-reads and re-registers all of its LiveData.
            mDirtyFlags |= 0x40000L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        // Takes and clears the flags under the lock; a change that lands during the pass ORs fresh
        // bits in, and those are handled by the next pass rather than lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        LauncherViewModel viewModelValue = viewModel;
        LauncherDiscountCountDownButton discountCountButton;
        LauncherTopButton premiumButton;
        List<LauncherLookItem> lookItems;
        String titleText;
        List<LauncherBannerItem> featuredBannerItems;
        List<LauncherSocialKitItem> socialKitItems;
        LauncherTopButton settingButton;
        int firstSectionVisibility;
        int contentVisibility;
        List<LauncherBannerItem> retouchItems;
        LauncherTopButton discountButton;
        // 0x257be9 is the union of every value mask below. If none of those bits is set, all
        // values keep their null or 0 defaults, and each write further down is guarded by the same
        // mask as its read, so those defaults never reach a view.
        if ((dirtyFlags & 0x257be9L) != 0L) {
            // 0x240201 joins invalidateAll, the view model swap, the outer LiveData (0x1) and the
            // inner list (0x200). When the outer value emits a new inner LiveData, bit 0x1 re-runs
            // this block and moves registration 9 onto the new inner one.
            if ((dirtyFlags & 0x240201L) != 0L) {
                LiveData<LiveData<List<LauncherBannerItem>>> retouchGroups = (viewModelValue != null) ? viewModelValue.getRetouchItems() : null;
                // When viewModelValue is null, null is passed here, which clears the slot's
                // registration instead of leaving an observer on a previous model.
                updateLiveDataRegistration(0, retouchGroups);
                LiveData<List<LauncherBannerItem>> retouchItemsLiveData = (retouchGroups != null) ? retouchGroups.getValue() : null;
                updateLiveDataRegistration(9, retouchItemsLiveData);
                retouchItems = (retouchItemsLiveData != null) ? retouchItemsLiveData.getValue() : null;
            } else {
                retouchItems = null;
            }
            if ((dirtyFlags & 0x240008L) != 0L) {
                LiveData firstSectionVisibilityLiveData = (viewModelValue != null) ? viewModelValue.getFirstSectionVisibility() : null;
                updateLiveDataRegistration(3, firstSectionVisibilityLiveData);
                // safeUnbox turns a null Integer into 0, so a missing model or value gives
                // visibility 0, which is View.VISIBLE.
                firstSectionVisibility = ViewDataBinding.safeUnbox(firstSectionVisibilityLiveData != null ? (Integer) firstSectionVisibilityLiveData.getValue() : null);
            } else {
                firstSectionVisibility = 0;
            }
            // These two items are fetched from the model without observation; they are refreshed
            // only on invalidateAll or a model swap, and stay null when the model is null.
            if ((dirtyFlags & 0x240000L) != 0L && viewModelValue != null) {
                discountCountButton = viewModelValue.createDiscountCountdownItem();
                discountButton = viewModelValue.getDiscountButtonItem();
            } else {
                discountCountButton = null;
                discountButton = null;
            }
            if ((dirtyFlags & 0x240020L) != 0L) {
                LiveData premiumButtonLiveData = (viewModelValue != null) ? viewModelValue.getPremiumButton() : null;
                updateLiveDataRegistration(5, premiumButtonLiveData);
                premiumButton = (premiumButtonLiveData != null) ? (LauncherTopButton) premiumButtonLiveData.getValue() : null;
            } else {
                premiumButton = null;
            }
            if ((dirtyFlags & 0x240040L) != 0L) {
                LiveData contentVisibilityLiveData = (viewModelValue != null) ? viewModelValue.getDiscountVisibility() : null;
                updateLiveDataRegistration(6, contentVisibilityLiveData);
                contentVisibility = ViewDataBinding.safeUnbox(contentVisibilityLiveData != null ? (Integer) contentVisibilityLiveData.getValue() : null);
            } else {
                contentVisibility = 0;
            }
            // Same two-level pattern as the retouch block: registration 7 tracks the outer
            // LiveData (bit 0x80) and registration 13 the inner list (bit 0x2000), giving 0x200000
            // | 0x40000 | 0x2000 | 0x80 = 0x242080.
            if ((dirtyFlags & 0x242080L) != 0L) {
                LiveData<LiveData<List<LauncherLookItem>>> lookItemsGroups = (viewModelValue != null) ? viewModelValue.getLookItems() : null;
                updateLiveDataRegistration(7, lookItemsGroups);
                LiveData<List<LauncherLookItem>> lookItemsLiveData = (lookItemsGroups != null) ? lookItemsGroups.getValue() : null;
                updateLiveDataRegistration(13, lookItemsLiveData);
                lookItems = (lookItemsLiveData != null) ? lookItemsLiveData.getValue() : null;
            } else {
                lookItems = null;
            }
            if ((dirtyFlags & 0x240100L) != 0L) {
                LiveData titleTextLiveData = (viewModelValue != null) ? viewModelValue.getCountdownText() : null;
                updateLiveDataRegistration(8, titleTextLiveData);
                titleText = (titleTextLiveData != null) ? (String) titleTextLiveData.getValue() : null;
            } else {
                titleText = null;
            }
            if ((dirtyFlags & 0x241000L) != 0L) {
                LiveData<List<LauncherSocialKitItem>> socialkitItemsLiveData = (viewModelValue != null) ? viewModelValue.getLookGroups() : null;
                updateLiveDataRegistration(12, socialkitItemsLiveData);
                socialKitItems = (socialkitItemsLiveData != null) ? socialkitItemsLiveData.getValue() : null;
            } else {
                socialKitItems = null;
            }
            // Here the outer LiveData sits at registration 14 (bit 0x4000) and the inner one at 11
            // (bit 0x800).
            if ((dirtyFlags & 0x244800L) != 0L) {
                LiveData<LiveData<List<LauncherBannerItem>>> featuredBannerGroups = (viewModelValue != null) ? viewModelValue.getFeaturedItems() : null;
                updateLiveDataRegistration(14, featuredBannerGroups);
                LiveData<List<LauncherBannerItem>> featuredBannerItemsLiveData = (featuredBannerGroups != null) ? featuredBannerGroups.getValue() : null;
                updateLiveDataRegistration(11, featuredBannerItemsLiveData);
                featuredBannerItems = (featuredBannerItemsLiveData != null) ? featuredBannerItemsLiveData.getValue() : null;
            } else {
                featuredBannerItems = null;
            }
            // The setting button is registered under slot 16, so onChangeDiscountItem's bit
            // 0x10000 is what refreshes secondSection's item.
            if ((dirtyFlags & 0x250000L) != 0L) {
                LiveData settingButtonLiveData = (viewModelValue != null) ? viewModelValue.getSettingButton() : null;
                updateLiveDataRegistration(16, settingButtonLiveData);
                settingButton = (settingButtonLiveData != null) ? (LauncherTopButton) settingButtonLiveData.getValue() : null;
            } else {
                settingButton = null;
            }
        } else {
            firstSectionVisibility = 0;
            discountButton = null;
            contentVisibility = 0;
            discountCountButton = null;
            premiumButton = null;
            retouchItems = null;
            lookItems = null;
            titleText = null;
            settingButton = null;
            featuredBannerItems = null;
            socialKitItems = null;
        }
        // Each write below runs under the same mask as the read that produced its value, so only
        // views whose source changed are touched.
        if ((dirtyFlags & 0x240040L) != 0) {
            this.contentBinding.getRoot().setVisibility(contentVisibility);
        }
        if ((dirtyFlags & 0x240000L) != 0) {
            this.contentBinding.setItem(discountCountButton);
            this.thirdSection.setItem(discountButton);
        }
        if ((dirtyFlags & 0x240100L) != 0) {
            this.contentBinding.setTitle(titleText);
        }
        if ((dirtyFlags & 0x244800L) != 0) {
            LauncherBindingAdaptersKt.setFeaturedItems(this.topRecycler, featuredBannerItems);
        }
        // Runs only for bit 0x200000, that is, after invalidateAll, including the first pass from
        // the constructor.
        if ((dirtyFlags & 0x200000L) != 0) {
            LauncherBindingAdaptersKt.setAccessibilityTraversal(this.indicator, true);
        }
        if ((dirtyFlags & 0x242080L) != 0) {
            LauncherBindingAdaptersKt.setLauncherLookItems(this.bottomRecycler, lookItems);
        }
        if ((dirtyFlags & 0x240008L) != 0) {
            this.firstSection.getRoot().setVisibility(firstSectionVisibility);
        }
        if ((dirtyFlags & 0x240020L) != 0) {
            this.firstSection.setItem(premiumButton);
        }
        if ((dirtyFlags & 0x240201L) != 0) {
            LauncherBindingAdaptersKt.setRetouchItems(this.listRecycler, retouchItems);
        }
        if ((dirtyFlags & 0x250000L) != 0) {
            this.secondSection.setItem(settingButton);
        }
        if ((dirtyFlags & 0x241000L) != 0) {
            LauncherBindingAdaptersKt.setSocialKitItems(this.gridRecycler, socialKitItems);
        }
        // The included bindings run after this binding has pushed new items and visibilities into
        // them, so they show those values in the same frame.
        ViewDataBinding.executeBindingsOn(headerBinding);
        ViewDataBinding.executeBindingsOn(firstSection);
        ViewDataBinding.executeBindingsOn(contentBinding);
        ViewDataBinding.executeBindingsOn(thirdSection);
        ViewDataBinding.executeBindingsOn(secondSection);
        // the stub's binding exists only once the stub has been inflated
        if (stubProxy.getBinding() != null) {
            ViewDataBinding.executeBindingsOn(stubProxy.getBinding());
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
