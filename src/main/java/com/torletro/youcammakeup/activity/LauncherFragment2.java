package com.torletro.youcammakeup.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.analytics.ClflurryEventLogger;

import app.databinding.LauncherMainBinding;
import app.launcher2.BannerViewPagerController;
import app.launcher2.LauncherBannerManager;
import app.launcher.LauncherTileBinder;
import app.multilayer.IntentLauncher;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.ViewThrottler2;
import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.CameraLauncher;
import com.torletro.youcammakeup.clflurry.YMKLauncherEvent;
import com.torletro.youcammakeup.clflurry.YMKLiveCamEvent;
import com.torletro.youcammakeup.data.bc.local.ADUnitLocalDataSource;
import com.torletro.youcammakeup.data.bc.local.LauncherLookLocalDataSource;
import com.torletro.youcammakeup.data.bc.remote.ADUnitRemoteDataSource;
import com.torletro.youcammakeup.data.bc.remote.LauncherLookRemoteDataSource;
import com.torletro.youcammakeup.database.BCDatabase;
import com.torletro.youcammakeup.database.LauncherDatabase;
import com.torletro.youcammakeup.domain.minerix.MinerixUseCase;
import com.torletro.youcammakeup.repository.bc.DefaultBCRepository;
import com.torletro.youcammakeup.repository.nonbc.LauncherLookRepository;
import com.torletro.youcammakeup.ui.launcher.FeaturedAdapter;
import com.torletro.youcammakeup.ui.launcher.LauncherBannerAdapter;
import com.torletro.youcammakeup.ui.launcher.LauncherItemAdapter;
import com.torletro.youcammakeup.ui.launcher.LauncherMinerixTracker;
import com.torletro.youcammakeup.ui.launcher.LauncherPlayerController;
import com.torletro.youcammakeup.ui.launcher.LauncherSectionAdapter;
import com.torletro.youcammakeup.ui.launcher.LauncherViewModel;
import com.torletro.youcammakeup.ui.launcher.LauncherViewModelFactory;
import com.torletro.youcammakeup.utility.AIHelper;
import com.torletro.youcammakeup.utility.ActionUrlHelper;
import com.torletro.youcammakeup.utility.ClickHandler;
import com.torletro.youcammakeup.utility.DomainClickHandler;
import com.torletro.youcammakeup.utility.FlutterUtils;
import com.torletro.youcammakeup.utility.LauncherUtility;

import kotlin.Unit;
import kotlinx.coroutines.Dispatchers;
import launcher.LauncherLookItem;
import launcher.LauncherSocialKitItem;
import launcher.LauncherTopButton;

/**
 * The launcher's home page (AbTestManager.getLauncherFragmentClass): the feature tiles that
 * LauncherTileBinder builds, the home cards that HairColorCardClickListener binds, and the screens
 * they open.
 */
public class LauncherFragment2 extends Fragment {
    /** Null before onCreateView and after onDestroyView. */
    @Nullable
    public LauncherMainBinding binding;
    private final ViewThrottler2 throttler = new ViewThrottler2();
    @Nullable
    private LauncherTileBinder tileBinder;
    /** Drives the top bar, the countdown and the featured, look, retouch and social-kit rows. */
    private LauncherViewModel viewModel;
    /** Set when the user, not the automatic rotation, moved the banner pager. */
    private boolean userScrollChange;
    /** Rotates the banner pager; null before onViewCreated and after onDestroyView. */
    @Nullable
    private BannerViewPagerController bannerController;

    // The listeners below are not throttled: the tiles hand their clicks on to them from inside a
    // listener that wrapClickListener already throttles.
    private final View.OnClickListener hairStyleClickListener = v -> launchBeautyMode(BeautyMode.HAIR_DYE);

    private final View.OnClickListener aiHairStyleClickListener = v -> {
        Activity activity = getActivity();
        if (ConditionalGuards.isFragmentAlive(this)) {
            IntentLauncher.startHairStylePickerDefault(activity, AIHelper.EntrySource.launcher_tile);
        }
    };

    private final View.OnClickListener skinCareClickListener = v -> {
        Activity activity = getActivity();
        if (ConditionalGuards.isFragmentAlive(this)) {
            new YMKLauncherEvent.LauncherEventBuilder().withTileType(YMKLauncherEvent.TileType.SKINCARE).withOperation(YMKLauncherEvent.Operation.CLICK).withSection(YMKLauncherEvent.Section.TILE).send();
            IntentLauncher.startSkinCare(activity);
        }
    };

    /**
     * Used while Flutter features are restricted: the enhance page can't open, so the tile takes the
     * non-Flutter enhance picker, as the AI panel's enhance tile and the enhance link do then.
     */
    private final View.OnClickListener aiEnhanceClickListener = v -> {
        Activity activity = getActivity();
        if (ConditionalGuards.isFragmentAlive(this)) {
            ActionUrlHelper.openAiEnhance(activity);
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.launcher_fragment2, container, false);
        binding.setLifecycleOwner(getViewLifecycleOwner());
        // The look row's binding adapter hands its list to the row's LauncherItemAdapter, so the row
        // needs one before the first bind. LauncherViewModel gives that list empty, so no look item
        // is ever there to click.
        binding.bottomRecycler.setAdapter(new LauncherItemAdapter(new DomainClickHandler<LauncherLookItem>(item -> Unit.INSTANCE)));
        // The featured, retouch and social-kit rows' binding adapters cast their rows' adapters
        // too. The view model gives those lists empty (nothing fills the social kit), so their
        // clicks only report to the view model.
        binding.topRecycler.setAdapter(new FeaturedAdapter(new DomainClickHandler<>(item -> {
            viewModel.onFeaturedItemClick(item);
            return Unit.INSTANCE;
        }), new LauncherPlayerController()));
        binding.listRecycler.setAdapter(new LauncherBannerAdapter(new ClickHandler<>(item -> {
            viewModel.onRetouchItemClick(item);
            return Unit.INSTANCE;
        })));
        binding.gridRecycler.setAdapter(new LauncherSectionAdapter(new ClickHandler<LauncherSocialKitItem>(item -> Unit.INSTANCE)));
        viewModel = new ViewModelProvider(this, createViewModelFactory()).get(LauncherViewModel.class);
        binding.setViewModel(viewModel);
        // The top bar: the premium button (shown only in a YMK package outside China, to a user who
        // bought nothing) opens the store page under the store's default source (IapIntentFactory),
        // the setting button the settings.
        binding.firstSection.setHandler(new ClickHandler<LauncherTopButton>(button -> {
            if (ConditionalGuards.isFragmentAlive(this)) {
                IapStoreActivity.startWithSource(requireActivity(), "premium_button");
            }
            return Unit.INSTANCE;
        }));
        binding.secondSection.setHandler(new ClickHandler<LauncherTopButton>(button -> {
            if (getActivity() instanceof LauncherActivity) {
                ((LauncherActivity) getActivity()).openSettings();
            }
            return Unit.INSTANCE;
        }));
        return binding.getRoot();
    }

    /** Builds the view model's repositories and tracker on the app's databases and servers. */
    private LauncherViewModelFactory createViewModelFactory() {
        Application app = requireActivity().getApplication();
        return new LauncherViewModelFactory(
                new DefaultBCRepository(new ADUnitRemoteDataSource(),
                        new ADUnitLocalDataSource(BCDatabase.Companion.getInstance(app).getEditorChoiceDao(), Dispatchers.getIO()), Dispatchers.getIO()),
                new LauncherLookRepository(new LauncherLookRemoteDataSource(),
                        new LauncherLookLocalDataSource(LauncherDatabase.Companion.getInstance(app).getLauncherDao(), Dispatchers.getIO()), Dispatchers.getIO()),
                new LauncherMinerixTracker(new MinerixUseCase(new ClflurryEventLogger(), Dispatchers.getIO())),
                app);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The header's photo makeup and makeup camera buttons open the photo picker and the live
        // camera (with no makeup chosen).
        binding.headerBinding.launcherNaturalMakeupBtn.setOnClickListener(wrapClickListener(v -> openHomeRetouchPicker()));
        binding.headerBinding.launcherMakeupCamBtn.setOnClickListener(wrapClickListener(v -> CameraLauncher.startCameraActivity(requireActivity())));
        // Binds the look, makeup, retouch and hair cards of the page.
        new HairColorCardClickListener(this);
        if (getActivity() instanceof LauncherActivity) {
            tileBinder = new LauncherTileBinder((LauncherActivity) getActivity(), this, binding.thumbnailRecycler);
            tileBinder.setup();
        }
        // The banner pager: the overlay pager above it passes its touches on to it, and
        // LauncherBannerManager's page listener reports a user's swipe here. initBanners shows the
        // six local banners alone (BannerFilter), so no ad takes a slot, nothing listens for one
        // and no banner is pending.
        binding.livePager.setDelegateView(binding.pager);
        bannerController = LauncherBannerManager.initBanners(requireActivity(), this, binding.pager, binding.livePager, binding.indicator, null, false, null, null);
    }

    /** The banners turn again on return: the controller's resume shows the current one and schedules the next. */
    @Override
    public void onStart() {
        super.onStart();
        if (bannerController != null) {
            bannerController.resume();
        }
    }

    /** The banners rest while the home is stopped, as LauncherFragment stops its banner pager on stop. */
    @Override
    public void onStop() {
        if (bannerController != null) {
            bannerController.cancelRotation();
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        throttler.cancelPending();
        // Stops the rotation and drops the pagers' listeners before the views go.
        if (bannerController != null) {
            bannerController.release();
            bannerController = null;
        }
        tileBinder = null;
        binding = null;
        super.onDestroyView();
    }

    /** Guards a click against a quick second tap. */
    public View.OnClickListener wrapClickListener(View.OnClickListener listener) {
        return throttler.throttleClickListener(listener);
    }

    public View.OnClickListener getHairStyleClickListener() {
        return hairStyleClickListener;
    }

    public View.OnClickListener getAiHairStyleClickListener() {
        return aiHairStyleClickListener;
    }

    public View.OnClickListener getSkinCareClickListener() {
        return skinCareClickListener;
    }

    public View.OnClickListener getAiEnhanceClickListener() {
        return aiEnhanceClickListener;
    }

    /** Logs the AI enhance tile's click; the tile then opens the enhancer one way or the other. */
    public void prepareAiEnhance() {
        new YMKLauncherEvent.LauncherEventBuilder().withTileType(YMKLauncherEvent.TileType.AI_ENHANCE).withOperation(YMKLauncherEvent.Operation.CLICK).withSection(YMKLauncherEvent.Section.TILE).send();
    }

    /** Starts loading the Flutter engine that the enhance page runs on while the user picks a photo. */
    public void prepareAiEnhancePicker() {
        Activity activity = getActivity();
        if (activity != null) {
            FlutterUtils.INSTANCE.prepareEngine(activity, () -> Unit.INSTANCE);
        }
    }

    /** Opens the live makeup camera on the given mode's panel. */
    public void launchMakeup(BeautyMode mode) {
        Activity activity = getActivity();
        if (!ConditionalGuards.isFragmentAlive(this)) {
            return;
        }
        Intent intent = new Intent().putExtra("SkuType", mode.getDeepLinkType());
        YMKLiveCamEvent.Source.LAUNCHER.putToIntent(intent);
        IntentLauncher.startLiveCamera(activity, intent);
    }

    /** Opens the photo picker, whose photo then opens in the editor on the given mode. */
    public void launchBeautyMode(BeautyMode mode) {
        Activity activity = getActivity();
        if (ConditionalGuards.isFragmentAlive(this)) {
            LauncherUtility.launchDeepLink(activity, "ymk://action/pickphoto/" + mode.getDeepLinkType());
        }
    }

    /** Opens the photo picker for retouching in the editor. */
    public void openHomeRetouchPicker() {
        Activity activity = getActivity();
        if (ConditionalGuards.isFragmentAlive(this)) {
            IntentLauncher.startEditViewLibrary(activity);
        }
    }

    /** The user bought premium: the page's premium offer banner goes. */
    public void onPremiumPurchased() {
        if (binding != null) {
            binding.roundedContainer.setVisibility(View.GONE);
        }
        if (tileBinder != null) {
            tileBinder.refreshList();
        }
    }

    /** Back first brings a scrolled page to its top; true when it did. */
    public boolean handleBackPressed() {
        if (binding != null && binding.contentScroll.getScrollY() > 0) {
            scrollToTop(true);
            return true;
        }
        return false;
    }

    /** The launcher was brought to front again: the page starts from its top. */
    public void handleNewIntent(Intent intent) {
        scrollToTop(false);
    }

    /** The host shows page {@code page}; page 0 is this home page, whose showing is logged. */
    public void selectPage(int page) {
        if (page == 0) {
            new YMKLauncherEvent.LauncherEventBuilder().withTileType(YMKLauncherEvent.TileType.LAUNCHER).withOperation(YMKLauncherEvent.Operation.SHOW).withSection(YMKLauncherEvent.Section.LAUNCHER).send();
        }
    }

    public void scrollToTop(boolean smooth) {
        if (binding == null) {
            return;
        }
        if (smooth) {
            binding.contentScroll.smoothScrollTo(0, 0);
        } else {
            binding.contentScroll.scrollTo(0, 0);
        }
    }

    public void setUserScrollChange(boolean userScrollChange) {
        this.userScrollChange = userScrollChange;
    }
}
