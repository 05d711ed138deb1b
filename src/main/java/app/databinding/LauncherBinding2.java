/*
 * Keeps references to every view and nested binding of the launcher screen layout, so the screen
 * can reach them without lookups. The constructor passes the shared binding arguments to
 * ViewDataBinding, then copies each later argument into one final field by position. The only
 * mutable state is three bindable values: two click-handler items and the launcher view model. The
 * item getters read the public fields, and every setter is left abstract for a concrete subclass.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.torletro.youcammakeup.activity.LiveViewPager;
import com.torletro.youcammakeup.ui.customview.NestedScrollableHost;
import com.torletro.youcammakeup.ui.launcher.LauncherViewModel;
import com.torletro.youcammakeup.utility.DomainClickHandler;

import w.IndicatorView;
import w.RoundedRelativeLayout;

public abstract class LauncherBinding2 extends ViewDataBinding
{

    @NonNull
    public final View bottomDivider;
    @NonNull
    public final View centerDivider;
    /**
     * This is public and mutable, so getFirstItem returns whatever was last stored here, including
     * null, whether it came through the setter or a direct write.
     */
    @Bindable
    public DomainClickHandler firstItem;
    @NonNull
    public final FrameLayout frameContainer;
    /**
     * Wraps a ViewStub whose layout is not inflated until requested, so the view it stands for may
     * not exist yet.
     */
    @NonNull
    public final ViewStubProxy stubProxy;
    @Bindable
    public DomainClickHandler secondItem;
    @NonNull
    public final View topDivider;
    @Bindable
    public LauncherViewModel viewModel;
    /**
     * A child binding for an included layout; its own views are reached through it, not through
     * this class.
     */
    @NonNull
    public final LauncherItemBaseBinding contentBinding;
    @NonNull
    public final NestedScrollableHost scrollHost;
    @NonNull
    public final RecyclerView topRecycler;
    @NonNull
    public final ConstraintLayout rootLayout;
    @NonNull
    public final RoundedRelativeLayout roundedContainer;
    @NonNull
    public final AppCompatTextView titleText;
    @NonNull
    public final AppCompatTextView subtitleText;
    @NonNull
    public final ImageView logoImage;
    @NonNull
    public final ViewPager pager;
    @NonNull
    public final IndicatorView indicator;
    @NonNull
    public final ImageView arrowImage;
    @NonNull
    public final RecyclerView bottomRecycler;
    @NonNull
    public final NestedScrollableHost bottomScrollHost;
    @NonNull
    public final AppCompatTextView footerText;
    @NonNull
    public final ConstraintLayout footerLayout;
    @NonNull
    public final ImageView footerImage;
    @NonNull
    public final RecyclerView thumbnailRecycler;
    @NonNull
    public final LiveViewPager livePager;
    @NonNull
    public final LauncherBaseBinding headerBinding;
    @NonNull
    public final View overlayView;
    @NonNull
    public final NestedScrollView contentScroll;
    /**
     * This is the first of three sections that share the SelectableItemBinding type; only their
     * position in the constructor tells them apart.
     */
    @NonNull
    public final SelectableItemBinding firstSection;
    @NonNull
    public final SwipeRefreshLayout refreshLayout;
    @NonNull
    public final RecyclerView listRecycler;
    @NonNull
    public final NestedScrollableHost nestedScrollHost;
    @NonNull
    public final SelectableItemBinding secondSection;
    @NonNull
    public final SelectableItemBinding thirdSection;
    @NonNull
    public final RecyclerView gridRecycler;

    @NonNull
    public final AppCompatTextView labelOne;
    @NonNull
    public final AppCompatTextView labelTwo;
    @NonNull
    public final AppCompatTextView labelThree;
    @NonNull
    public final AppCompatTextView labelFour;
    @NonNull
    public final AppCompatTextView labelFive;

    @NonNull
    public final Guideline guidelineOne;
    @NonNull
    public final Guideline guidelineTwo;
    @NonNull
    public final Guideline guidelineThree;

    /**
     * Arguments bind by position only, and many share a type. Swapping two of the three leading
     * Views, the eight text views or the three guidelines still compiles but wires the wrong view
     * to a field.
     */
    public LauncherBinding2(Object obj, View view, int i, View view2, View view3, View view4, FrameLayout frameLayout, ViewStubProxy viewStubProxy, LauncherItemBaseBinding launcherItemBaseBinding, NestedScrollableHost nestedScrollableHost, RecyclerView recyclerView, ConstraintLayout constraintLayout, RoundedRelativeLayout roundedRelativeLayout, AppCompatTextView appCompatTextView, AppCompatTextView appCompatTextView2, ImageView imageView, ViewPager viewPager, IndicatorView indicatorView, ImageView imageView2, RecyclerView recyclerView2, NestedScrollableHost nestedScrollableHost2, AppCompatTextView appCompatTextView3, ConstraintLayout constraintLayout2, ImageView imageView3, RecyclerView recyclerView3, LiveViewPager liveViewPager, LauncherBaseBinding launcherBaseBinding, View view5, NestedScrollView nestedScrollView, SelectableItemBinding selectableItemBinding, SwipeRefreshLayout swipeRefreshLayout, RecyclerView recyclerView4, NestedScrollableHost nestedScrollableHost3, SelectableItemBinding selectableItemBinding2, SelectableItemBinding selectableItemBinding3, RecyclerView recyclerView5,
                                   AppCompatTextView appCompatTextView4, AppCompatTextView appCompatTextView5, AppCompatTextView appCompatTextView6,AppCompatTextView appCompatTextView7,AppCompatTextView appCompatTextView8,
                                   Guideline guidelineFour, Guideline guidelineFive, Guideline guidelineSix)
    {
        // This must run before the field copies, because it gives the binding component, root view
        // and observed-field count to ViewDataBinding.
        super(obj, view, i);
        // The mapping does not follow declaration order: view2 fills topDivider, view3 fills
        // bottomDivider and view4 fills centerDivider, although bottomDivider is declared first.
        this.topDivider = view2;
        this.bottomDivider = view3;
        this.centerDivider = view4;
        this.frameContainer = frameLayout;
        this.stubProxy = viewStubProxy;
        this.contentBinding = launcherItemBaseBinding;
        this.scrollHost = nestedScrollableHost;
        this.topRecycler = recyclerView;
        this.rootLayout = constraintLayout;
        this.roundedContainer = roundedRelativeLayout;
        this.titleText = appCompatTextView;
        this.subtitleText = appCompatTextView2;
        this.logoImage = imageView;
        this.pager = viewPager;
        this.indicator = indicatorView;
        this.arrowImage = imageView2;
        this.bottomRecycler = recyclerView2;
        this.bottomScrollHost = nestedScrollableHost2;
        this.footerText = appCompatTextView3;
        this.footerLayout = constraintLayout2;
        this.footerImage = imageView3;
        this.thumbnailRecycler = recyclerView3;
        this.livePager = liveViewPager;
        this.headerBinding = launcherBaseBinding;
        this.overlayView = view5;
        this.contentScroll = nestedScrollView;
        // The sections are not next to each other in the argument list: the first comes before the
        // refresh layout, and the second and third come after the nested scroll host.
        this.firstSection = selectableItemBinding;
        this.refreshLayout = swipeRefreshLayout;
        this.listRecycler = recyclerView4;
        this.nestedScrollHost = nestedScrollableHost3;
        this.secondSection = selectableItemBinding2;
        this.thirdSection = selectableItemBinding3;
        this.gridRecycler = recyclerView5;
        // The five labels take appCompatTextView4 to appCompatTextView8 in order, so their
        // numbering continues from the three earlier text views.
        this.labelOne = appCompatTextView4;
        this.labelTwo = appCompatTextView5;
        this.labelThree = appCompatTextView6;
        this.labelFour = appCompatTextView7;
        this.labelFive = appCompatTextView8;
        // Parameter names do not match fields: guidelineFour lands in guidelineOne, guidelineFive
        // in guidelineTwo and guidelineSix in guidelineThree.
        this.guidelineOne = guidelineFour;
        this.guidelineTwo = guidelineFive;
        this.guidelineThree = guidelineSix;
    }

    /**
     * This is nullable because the field starts null and nothing in this class assigns it.
     */
    @Nullable
    public DomainClickHandler getFirstItem()
    {
        return this.firstItem;
    }

    @Nullable
    public DomainClickHandler getSecondItem()
    {
        return this.secondItem;
    }

    /**
     * This is abstract, so the concrete subclass decides how the item is stored and how the bound
     * views are refreshed.
     */
    public abstract void setFirstItem(@Nullable DomainClickHandler domainClickHandler);

    public abstract void setSecondItem(@Nullable DomainClickHandler domainClickHandler);

    /**
     * The current model is read from the public viewModel field; as with the item setters, storage
     * and refresh belong to the subclass.
     */
    public abstract void setViewModel(@Nullable LauncherViewModel launcherViewModel);
}
