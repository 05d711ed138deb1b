/*
 * Decides which live-camera makeup categories or tabs a screen offers, shows them in a horizontal
 * RecyclerView strip, and maps a picked category to the panel fragment that edits it. The
 * constructor builds the category list from the launch intent, the consultation preferences and
 * the ready SKUs. It then installs either a flat category strip (consultation or video
 * consultation) or a tab strip (every other launch), and preselects the deep-linked entry. Taps
 * and the public select methods all go through selectPosition, which applies the
 * video-consultation gates, moves the highlight, logs an event and calls the CategoryListener.
 * Static flags for video mode and panel-shown state are shared by all instances and read by the
 * row view types at bind time.
 */
package com.torletro.youcammakeup.camera;

import io.reactivex.Completable;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.Globals;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.CameraLauncher;
import com.torletro.youcammakeup.clflurry.YMKLiveCamEvent;
import com.torletro.youcammakeup.kernelctrl.LiveDemoConfigHelper;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.sku.FindSkuParams;
import com.torletro.youcammakeup.kernelctrl.sku.PanelKernel;
import com.torletro.youcammakeup.kernelctrl.sku.SupportedMode;
import com.torletro.youcammakeup.setting.StoreProvider;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.RecyclerScrollUtils;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.utility.IntentExtras;
import com.torletro.youcammakeup.utility.SelraTiaUtils;
import com.torletro.youcammakeup.utility.VideoConsultationUtility;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper;
import com.torletro.youcammakeup.utility.iap.IapProductLoader;
import com.torletro.youcammakeup.videoconsultation.doserver.msg.VideoConsultationSession;
import com.torletro.youcammakeup.camera.panel.CameraHairPanel;
import com.torletro.youcammakeup.camera.panel.CameraLipstickPanel;
import com.torletro.youcammakeup.camera.panel.RetryListener;
import com.torletro.youcammakeup.camera.panel.LiveBlushPanel;
import com.torletro.youcammakeup.camera.panel.EyelashesPanel;
import com.torletro.youcammakeup.camera.panel.EyeLinerPanel;
import com.torletro.youcammakeup.camera.panel.CameraEyeShadowPanel;
import com.torletro.youcammakeup.camera.panel.LiveEyebrowPanel;
import com.torletro.youcammakeup.camera.panel.EyeColorPanel;
import com.torletro.youcammakeup.camera.panel.SkinTonerPanel;
import com.torletro.youcammakeup.camera.panel.HighlightPanel;
import com.torletro.youcammakeup.camera.panel.CameraFaceContourPanel;
import com.torletro.youcammakeup.camera.panel.CameraHairCategoryPanel;
import com.torletro.youcammakeup.camera.panel.paging.LiveLookEffectPanel;
import com.torletro.youcammakeup.camera.panel.paging.CameraLookPanel;
import com.torletro.youcammakeup.camera.panel.FavoriteLookEffectPanel;
import com.torletro.youcammakeup.camera.panel.SkinCareBaPanel;
import com.torletro.youcammakeup.camera.panel.SkinCarePanel;
import com.torletro.youcammakeup.camera.panel.LookEffectPanel;
import com.torletro.youcammakeup.camera.panel.paging.PremiumLooksPanel;
import com.torletro.youcammakeup.camera.panel.consultationmode.BlushConsultationPanel;
import com.torletro.youcammakeup.camera.panel.consultationmode.BlushBrandPanel;
import com.torletro.youcammakeup.camera.panel.consultationmode.BlushOldSchoolPanel;
import com.torletro.youcammakeup.camera.panel.consultationmode.EyelashesBrandPanel;
import com.torletro.youcammakeup.camera.panel.consultationmode.EyelashesOldSchoolPanel;
import com.torletro.youcammakeup.camera.panel.consultationmode.MascaraBrandPanel;
import com.torletro.youcammakeup.camera.panel.consultationmode.MascaraOldSchoolPanel;
import com.torletro.youcammakeup.camera.panel.consultationmode.EyelinerBrandPanel;
import com.torletro.youcammakeup.camera.panel.consultationmode.EyelinerOldSchoolPanel;
import com.torletro.youcammakeup.camera.panel.consultationmode.EyeShadowConsultationPanel;
import com.torletro.youcammakeup.camera.panel.consultationmode.EyeShadowBrandPanel;
import com.torletro.youcammakeup.camera.panel.consultationmode.EyeShadowOldSchoolPanel;
import com.torletro.youcammakeup.camera.panel.consultationmode.LipConsultationPanel;
import com.torletro.youcammakeup.camera.panel.consultationmode.LipBrandPanel;
import com.torletro.youcammakeup.camera.panel.consultationmode.LipOldSchoolPanel;
import com.torletro.youcammakeup.camera.panel.consultationmode.EyeBrowBrandPanel;
import com.torletro.youcammakeup.camera.panel.consultationmode.EyeBrowOldSchoolPanel;
import com.torletro.youcammakeup.camera.panel.consultationmode.AlmeZaBrandPanel;
import com.torletro.youcammakeup.camera.panel.consultationmode.AlmeZaOldSchoolPanel;
import com.torletro.youcammakeup.camera.panel.consultationmode.FoundationBrandPanel;
import com.torletro.youcammakeup.camera.panel.consultationmode.FoundationOldSchoolPanel;
import com.torletro.youcammakeup.camera.panel.consultationmode.FoundationShadePanel;
import com.torletro.youcammakeup.camera.panel.consultationmode.HairBrandPanel;
import com.torletro.youcammakeup.camera.panel.consultationmode.HairOldSchoolPanel;
import com.torletro.youcammakeup.camera.panel.consultationmode.HighlightBrandPanel;
import com.torletro.youcammakeup.camera.panel.consultationmode.HighlightOldSchoolPanel;
import com.torletro.youcammakeup.camera.panel.consultationmode.ContourBrandPanel;
import com.torletro.youcammakeup.camera.panel.consultationmode.ContourOldSchoolPanel;
import com.torletro.youcammakeup.camera.panel.consultationmode.AllConsultationPanel;
import com.torletro.youcammakeup.consultation.ConsultationModeUnit;
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes;
import com.torletro.youcammakeup.widgetpool.common.ItemListAdapter;
import com.torletro.youcammakeup.widgetpool.panel.livemakeup.BlushLivePanel;
import com.torletro.youcammakeup.widgetpool.panel.livemakeup.EyelashesLivePanel;
import com.torletro.youcammakeup.widgetpool.panel.livemakeup.EyelinerLivePanel;
import com.torletro.youcammakeup.widgetpool.panel.livemakeup.EyeShadowLivePanel;
import com.torletro.youcammakeup.widgetpool.panel.livemakeup.LipLivePanel;
import com.torletro.youcammakeup.widgetpool.panel.livemakeup.EyeBrowLivePanel;
import com.torletro.youcammakeup.widgetpool.panel.livemakeup.AlmeZaLivePanel;
import com.torletro.youcammakeup.widgetpool.panel.livemakeup.FoundationLivePanel;
import com.torletro.youcammakeup.widgetpool.panel.livemakeup.HairLivePanel;
import com.torletro.youcammakeup.widgetpool.panel.livemakeup.HighlightLivePanel;
import com.torletro.youcammakeup.widgetpool.panel.livemakeup.ContourLivePanel;
import com.torletro.youcammakeup.widgetpool.panel.livemakeup.LiveMakeupPanel;
import live.fragment.LiveBaseFragment;
import com.pf.common.AppContext;
import com.pf.common.rx.ErrorHandler;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.ClickWrapper;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ColorResolver;
import com.pf.common.utility.DimensionUtils;
import com.pf.common.utility.Log;
import com.torletro.youcammakeup.utility.LocaleUtils;
import com.torletro.youcammakeup.utility.ViewAnimationUtils;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.SkuBeautyMode;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Single;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import w.TintableImageView;
import w.dialogs.AlertDialog;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class LiveCategoryCtrl
{
    /**
     * Log tag shared by this class and its nested adapter, holder and tab classes.
     */
    private static final String TAG = "LiveCategoryCtrl";

    /**
     * Assigned only in the video consultation branch of the constructor, from the session. It is
     * read by selectPosition, the SKINCARE case of getPanel, the downloaded-category subscription
     * and CategoryItem.getViewType.
     */
    private static boolean isVideoMode;
    /**
     * Switched by onPanelShown and onPanelHidden, and so also by reset and restore. It picks video
     * or photo row layouts, and in initTabs it decides whether the premium tab needs a purchase.
     */
    private static boolean isPanelShown;
    /**
     * When true, the LIP_COLOR, BLUSH and ALL cases of getPanel and createEyeShadowPanel return
     * the consultation panels before any SKU checks. The constructor also narrows the categories
     * to the recommended ones.
     */
    private static final boolean isConsultationMode = ConsultationModeUnit.getInstance().isAiRecommendMode();

    /**
     * Also handed to BottomTabs, so the bottom tab clicks are wrapped the same way as the
     * activity's other clicks.
     */
    private final ClickWrapper clickWrapper;
    /**
     * Replaced as a whole by setupCategoryAdapter or setupTabAdapter. One adapter holds either
     * category items or tab items, never both, because each factory builds a single kind of item.
     */
    private CategoryAdapter categoryAdapter;
    /**
     * Looked up from the root view by setupRecyclerView. While it is null, selectPosition returns
     * early and visibility changes do nothing.
     */
    private RecyclerView categoryRecyclerView;
    /**
     * Dereferenced each time a new panel is bound and when consultation events are logged.
     */
    private final WeakReference<CameraViewBase> cameraRef;

    /**
     * Built by the constructor in strip display order. updateCategories assigns a new list, so a
     * caller holding an earlier getLiveCategories result keeps the old contents.
     */
    private List<LiveCategory> liveCategories = new LinkedList<>();
    /**
     * Cleared and refilled by initTabs. getTabCategories returns this same object, so callers see
     * later refills.
     */
    private final List<TabCategory> tabCategories = new LinkedList<>();
    /**
     * Nine categories in a fixed order. ImmutableList throws on any attempt to change it.
     */
    public static final List<LiveCategory> SUPPORTED_CATEGORIES = ImmutableList.of(
            LiveCategory.SKINCARE, LiveCategory.LOOKS,
            LiveCategory.LIP_COLOR, LiveCategory.BLUSH,
            LiveCategory.FOUNDATION, LiveCategory.EYE_LINER,
            LiveCategory.EYELASHES, LiveCategory.EYE_SHADOW, LiveCategory.EYE_BROW);
    /**
     * The tabs that the launch intent's "category" extra can name: every tab (an unknown or
     * missing name is NONE).
     */
    public static final Set<TabCategory> INTENT_TABS = Collections.unmodifiableSet(EnumSet.complementOf(EnumSet.of(TabCategory.NONE)));
    /** A named tab is selected at once; without one the launch waits for the categories. */
    public static final Set<TabCategory> DIRECT_TABS = INTENT_TABS;
    /**
     * Holds one listener; setCategoryListener and setListener both replace it. While it is null,
     * selections still move the strip highlight but notify no one.
     */
    private CategoryListener categoryListener;
    /**
     * Built in every mode, but every strip setup hides its root. It still receives the favorite
     * dot calls and the photo/video layout switches.
     */
    private final BottomTabs bottomTabs;

    /**
     * This field and the panel fields below are filled lazily, by getPanel, getNoneCategoryPanel
     * or the no-argument getPanel. Each panel is bound to the camera once, when it is created, and
     * reused for the life of this controller.
     */
    private CameraLookPanel looksPanel;
    private LookEffectPanel makeupLookPanel;
    /**
     * Used for LOOKS in live mode outside consultation. looksPanel serves consultation and
     * makeupLookPanel the remaining case.
     */
    private CameraLookPanel pagingLooksPanel;
    private FavoriteLookEffectPanel favoriteLooksPanel;
    private PremiumLooksPanel premiumLooksPanel;
    private LiveLookEffectPanel effectsPanel;
    private LiveMakeupPanel eyeShadowPanel;
    private CameraHairCategoryPanel hairCategoryPanel;
    private SkinCareBaPanel skinCareBaPanel;
    private SkinCarePanel skinCarePanel;
    /**
     * Found on the activity rather than on the root view. When video consultation is enabled,
     * selectPosition fades it around each switch.
     */
    private View panelContainer;
    private NoneCategoryPanel noneCategoryPanel;
    /**
     * Created by the no-argument getPanel.
     */
    private LiveMakeupMenuFragment makeupMenuPanel;

    /**
     * The last position that went through a full selectPosition; -1 means none, and reset sets it
     * back to -1. It can differ from the adapter's own highlight, because the hair camera branch
     * of the constructor sets the adapter directly.
     */
    private int selectedPosition = -1;

    /**
     * Starts as EMPTY and is replaced only in the video consultation branch of the constructor, so
     * every other mode uses EMPTY for the advisor and message checks.
     */
    private VideoConsultationSession videoSession = VideoConsultationSession.EMPTY;

    /**
     * Builds the category list for the launch mode, filters it by consultation settings, then
     * wires either the flat category strip or the tab strip and preselects the deep-linked
     * category. The camera controller is held weakly so this object does not keep it alive.
     */
    public LiveCategoryCtrl(final View root, final CameraViewBase cameraCtrl, final Activity activity)
    {
        this.cameraRef = new WeakReference<>(cameraCtrl);
        // Falls back to a private ClickWrapper when the activity does not host one.
        this.clickWrapper = (activity instanceof ClickWrapper.ClickWrapperHost) ?
                ((ClickWrapper.ClickWrapperHost) activity).getClickWrapper() : new ClickWrapper();
        // INVISIBLE hides the strip but keeps its layout space. Everything below is still built as
        // usual.
        if (LiveDemoConfigHelper.getInstance().isDemoMode()) {
            root.setVisibility(View.INVISIBLE);
        }
        // Hair color camera launches show only the hair color category.
        if (CameraCtrl.isHairCamMode(activity.getIntent())) {
            liveCategories.add(LiveCategory.HAIR_COLOR);
        } else {
            // Eyelashes is offered unless mascara alone has ready SKUs; in consultation it also
            // needs ready eyelash SKUs, or eyelashes must not be a SKU-required category.
            if (isEyelashesOrMascaraSupported()) {
                if (QuickLaunchPreferenceHelper.ConsultationPreference.isActivated()) {
                    if (hasReadySku(BeautyMode.EYE_LASHES, ItemSubType.EYELASHES)
                            || !ConsultationModeUnit.getInstance().getSkuRequiredCategories().contains(LiveCategory.EYELASHES)) {
                        liveCategories.add(LiveCategory.EYELASHES);
                    }
                } else {
                    liveCategories.add(LiveCategory.EYELASHES);
                }
            }
            // hasReadySku is false outside consultation, so MASCARA can only appear in
            // consultation when mascara SKUs are ready.
            if (hasReadySku(BeautyMode.EYE_LASHES, ItemSubType.MASCARA)) {
                liveCategories.add(LiveCategory.MASCARA);
            }
            // List order here is the display order of the category strip.
            liveCategories.add(LiveCategory.EYE_SHADOW);
            liveCategories.add(LiveCategory.EYE_BROW);
            // SKINCARE sits between eye brow and eye liner, and only when video consultation is
            // enabled.
            if (VideoConsultationUtility.isEnabled()) {
                liveCategories.add(LiveCategory.SKINCARE);
            }
            liveCategories.add(LiveCategory.EYE_LINER);
            liveCategories.add(LiveCategory.LOOKS);
            liveCategories.add(LiveCategory.LIP_COLOR);
            liveCategories.add(LiveCategory.FOUNDATION);
            liveCategories.add(LiveCategory.BLUSH);
            liveCategories.add(LiveCategory.EYE_CONTACT);
            liveCategories.add(LiveCategory.CONTOUR);
            liveCategories.add(LiveCategory.HIGHLIGHT);
            // With consultation and video consultation both off, the list now holds eleven
            // entries: EYELASHES, EYE_SHADOW, EYE_BROW, EYE_LINER, LOOKS, LIP_COLOR, FOUNDATION,
            // BLUSH, EYE_CONTACT, CONTOUR, HIGHLIGHT.
            if (QuickLaunchPreferenceHelper.ConsultationPreference.isActivated()) {
                liveCategories.add(LiveCategory.HAIR_COLOR);
            }
        }
        // Hidden categories are removed only when consultation is on and a brand filter or hidden
        // list exists.
        if (hasConsultationBrands()) {
            // removeAll drops every occurrence of each hidden category, so a hidden category
            // cannot survive through a duplicate entry.
            liveCategories.removeAll(ConsultationModeUnit.getInstance().getHiddenCategories());
        }

        // Without extras the mode stays UNDEFINED and the guid empty. fromMode then resolves them
        // to LOOKS, unless the launch is a hair tab launch.
        final Bundle extras = activity.getIntent().getExtras();
        BeautyMode subCategory = BeautyMode.UNDEFINED;
        String skuGuid = "";
        if (extras != null) {
            // Bundle.getString with a default returns "" for a missing key, so the deep-link
            // lookup below always gets a non-null name.
            final String deepLinkSkuTypeName = extras.getString("SkuType", "");
            skuGuid = extras.getString("SkuGuid", "");
            subCategory = BeautyMode.valueOfDeepLinkType(deepLinkSkuTypeName);
        }

        // The helper's result is not assigned, so any narrowing has to happen on the
        // liveCategories list passed in.
        final String preSelectedSkuGuids = QuickLaunchPreferenceHelper.ConsultationPreference.getPreSelectedSkuGuids();
        if (!TextUtils.isEmpty(preSelectedSkuGuids)) {
            ConsultationModeUnit.AiRecommendHelper.filterCategoriesBySkus(liveCategories, preSelectedSkuGuids);
        }
        // isConsultationMode is static final, read once when the class loads, so changes to the
        // recommend mode later in the process are not seen.
        if (isConsultationMode) {
            ConsultationModeUnit.AiRecommendHelper.filterByRecommendedCategories(liveCategories);
        }

        // BottomTabs receives a listener that forwards tab selections to categoryListener and
        // answers a favorites tap with a dialog. Its favorites checker is backed by
        // subscribePanelData.
        this.bottomTabs = new BottomTabs(
                clickWrapper,
                root.findViewById(R.id.liveCameraMenuBottomTabs),
                new BottomTabs.TabSelectionListener()
                {
                    @Override
                    public void onTabSelected(TabCategory category, boolean isDirectlyClicked)
                    {
                        // categoryListener is read when the tab is selected, so a listener set
                        // after construction still receives tab selections.
                        if (LiveCategoryCtrl.this.categoryListener != null) {
                            LiveCategoryCtrl.this.categoryListener.onTabCategorySelected(category);
                        }
                    }

                    @Override
                    public void onTabTapped(TabCategory tab)
                    {
                        // BottomTabs reports a tap only for favorites, when none exist or the
                        // check failed. Other tabs never reach this method.
                        if (tab == TabCategory.FAVORITE_LOOKS) {
                            showNoFavoriteDialog();
                        }
                    }

                    private void showNoFavoriteDialog()
                    {
                        // The dialog is built only when AccessChecker passes for the activity;
                        // otherwise the tap has no visible effect.
                        if (AccessChecker.of(activity).pass()) {
                            new AlertDialog.AlertDialogBuilder(activity)
                                    .setDefaultStyle()
                                    .setPositiveButton(R.string.dialog_Ok, null)
                                    .setMessage(R.string.preset_no_favorite_looks_message)
                                    .show();
                        }
                    }
                },
                (resultConsumer, errorConsumer) -> subscribePanelData(resultConsumer, errorConsumer));

        // May be null if the activity's layout lacks this id. Every use in selectPosition checks
        // for that.
        this.panelContainer = activity.findViewById(R.id.cameraPanelContainer);

        // Consultation is tested first, so it wins when video consultation is also enabled. Both
        // of these branches use the flat category strip; every other launch gets the tab strip
        // from initTabs.
        if (QuickLaunchPreferenceHelper.ConsultationPreference.isActivated()) {
            // The adapter has to exist before setupRecyclerView attaches it, and
            // setRecyclerVisibility does nothing while either one is null.
            setupCategoryAdapter(activity, liveCategories);
            setupRecyclerView(root);
            if (CameraCtrl.isHairCamMode(activity.getIntent())) {
                setRecyclerVisibility(View.INVISIBLE);
                bottomTabs.setTabsVisibility(View.GONE);
                // With a single category the strip is hidden, so it is selected up front because
                // the user cannot tap it.
                if (liveCategories.size() == 1) {
                    categoryAdapter.setSelectedPosition(0);
                }
            } else {
                setRecyclerVisibility(View.VISIBLE);
                bottomTabs.setTabsVisibility(View.GONE);
            }
        } else if (VideoConsultationUtility.isEnabled()) {
            // Only a controller that itself implements the session gets video consultation
            // behaviour; otherwise the EMPTY session is used.
            videoSession = (cameraCtrl instanceof VideoConsultationSession) ?
                    (VideoConsultationSession)cameraCtrl : VideoConsultationSession.EMPTY;
            // isVideoMode is static and shared by all instances and by item view types, so the
            // latest constructed controller decides it.
            isVideoMode = videoSession.isVideoMode();
            // Same order as the consultation branch: adapter, then RecyclerView, then visibility.
            setupCategoryAdapter(activity, liveCategories);
            setupRecyclerView(root);
            setRecyclerVisibility(View.VISIBLE);
            bottomTabs.setTabsVisibility(View.GONE);
            // Runs after the adapter exists, because the subscription reads the adapter's activity
            // to register its Disposable.
            subscribeDownloadedCategories();
        }
        else {
            // Builds the tab adapter and attaches it; liveCategories stays built but is not shown
            // in this mode.
            initTabs(activity, root);
        }

        // Resolved after the strip exists so the result can be looked up in the adapter. The
        // subtype name comes from the "subType" extra, and the guid from the deep link read above.
        final LiveCategory initialLiveCategory = LiveCategory.fromMode(subCategory, activity.getIntent(),
                IntentExtras.getString(activity, "subType", ""), skuGuid);
        // Only the flat strip and tab strip set an adapter; indexOf returns -1 when the category
        // is absent, which selectPosition ignores.
        if (categoryAdapter != null) {
            // A category missing from the strip falls back to its tab. For example, a LIP_STICK
            // deep link in the tab strip finds no LIP_COLOR item (-1). The MAKEUP tab is then
            // found at position 4 and selected.
            int initialPosition = categoryAdapter.indexOf(initialLiveCategory);
            if (initialPosition < 0) {
                initialPosition = categoryAdapter.indexOf(initialLiveCategory.getTabCategory());
            }
            // performByUserClick is false, so consultation logging records this preselection as
            // FEATURE_SLIP.
            selectPosition(initialPosition, false);
        }
    }

    /**
     * The single entry point for every selection, from taps or code. The checks run in this order:
     * bad position, NONE/NONE item, video-mode download lock, unsupported feature, reselection.
     * Only after them come the highlight, the scroll, the event, the listeners and the stored
     * position.
     */
    private void selectPosition(int position, boolean performByUserClick) {
        // holder.getAdapterPosition() returns -1 for a row that is no longer bound, and this check
        // drops that case as well.
        if (position < 0 || null == categoryRecyclerView || null == categoryAdapter) {
            return;
        }
        // A NONE/NONE item is not selectable; such entries never reach listeners or the selection
        // state.
        if (categoryAdapter.getItem(position).category == LiveCategory.NONE &&
                categoryAdapter.getItem(position).tabCategory == TabCategory.NONE) {
            return;
        }
        // In video mode a category stays locked until its assets are reported downloaded; the user
        // gets a wait message and the selection is unchanged.
        if (VideoConsultationUtility.isEnabled()
                && isVideoMode
                && !VideoConsultationUtility.getInstance().getDownloadedCategories().contains(categoryAdapter.getItem(position).category)) {
            videoSession.getMessageHelper().showMessage(R.string.more_downloading_wait);
            return;
        }
        // When the user side does not support every feature, an unsupported category shows a
        // dialog and is not selected.
        if (VideoConsultationUtility.isEnabled() && !VideoConsultationUtility.getInstance().isUserSideSupportAll() && isVideoMode
        && !VideoConsultationUtility.getInstance().isFeatureSupported(categoryAdapter.getItem(position).category.getFeatureType())) {
            // The adapter's activity supplies the dialog's context; the dialog has only an OK
            // button with no action.
            new AlertDialog.AlertDialogBuilder(categoryAdapter.getActivity())
                    .setDefaultStyle()
                    .setMessage(R.string.the_feature_not_support_in_user_side)
                    .setPositiveButton(R.string.dialog_Ok, null)
                    .show();
            return;
        }
        // Reselecting the current position fires no listener or event again; it only restores the
        // panel fade in video mode, recenters otherwise, and repairs the adapter highlight if it
        // was cleared.
        if (position == selectedPosition) {
            if (VideoConsultationUtility.isEnabled()) {
                if (isVideoMode) {
                    // Alpha goes back to 1 only in the fade-in's end listener, so a 0 here means
                    // that fade has not completed. It is restarted from the beginning.
                    if (panelContainer != null && panelContainer.getAlpha() <= 0f) {
                        panelContainer.clearAnimation();
                        panelContainer.startAnimation(ViewAnimationUtils.fadeInAnimation());
                    }
                } else {
                    RecyclerScrollUtils.smoothScrollToCenter(categoryRecyclerView, position);
                }
            }
            if (categoryAdapter.getSelectedPosition() < 0) {
                categoryAdapter.setSelectedPosition(position);
            }
            return;
        }

        // The adapter highlight moves before the listeners run, so listeners that read the
        // selected item see the new one.
        categoryAdapter.setSelectedPosition(position);
        if (VideoConsultationUtility.isEnabled()) {
            if (panelContainer != null) {
                // Stops any running fade before the container is hidden for the switch.
                panelContainer.clearAnimation();
                // The panel is hidden at zero alpha while the new panel is swapped in, then faded
                // back in below; the end listener pins alpha at 1 so the view stays visible after
                // the animation clears.
                panelContainer.setAlpha(0f);
            }
        }
        // A new selection is always centred. On reselection, centring happens only when video
        // consultation is on and video mode is off.
        RecyclerScrollUtils.smoothScrollToCenter(categoryRecyclerView, position);

        // Click Event
        final LiveCategory liveCategory = categoryAdapter.getItem(position).category;
        if (QuickLaunchPreferenceHelper.ConsultationPreference.isActivated()) {
            YMKLiveCamEvent.setFeatureName(liveCategory.eventName);
            // Programmatic selections are logged as slips and taps as clicks; cameraRef.get() is
            // dereferenced here without a null check, so the camera controller must still be
            // alive.
            new YMKLiveCamEvent((performByUserClick ? YMKLiveCamEvent.Operation.FEATURE_CLICK : YMKLiveCamEvent.Operation.FEATURE_SLIP),
                    cameraRef.get().getMode(), cameraRef.get().getTabCategory())
                    .send();
            YMKLiveCamEvent.setChangeFeature(true);
        }

        // Every item holds one kind only, so a category tap fires only onLiveCategorySelected and
        // a tab tap only onTabCategorySelected.
        final TabCategory tabCategory = categoryAdapter.getItem(position).tabCategory;
        if (categoryListener != null) {
            if (liveCategory != LiveCategory.NONE) {
                categoryListener.onLiveCategorySelected(liveCategory);
            }
            if (tabCategory != TabCategory.NONE) {
                categoryListener.onTabCategorySelected(tabCategory);
            }
        }
        // selectedPosition is updated only after listeners run, so a reentrant selectPosition from
        // a listener still sees the old position.
        selectedPosition = position;
        if (VideoConsultationUtility.isEnabled()) {
            if (panelContainer != null) {
                // A fresh animation per switch, with its own end listener; it starts only after
                // the listeners have run.
                Animation animation = ViewAnimationUtils.fadeInAnimation();
                animation.setAnimationListener(new ViewAnimationUtils.AnimationListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animation animation) {
                        panelContainer.setAlpha(1f);
                    }
                });
                panelContainer.startAnimation(animation);
            }
        }
    }

    /**
     * Used by both flat-strip modes. The accessibility setting chooses the adapter class at this
     * point, so a later change of that setting needs a new adapter.
     */
    private void setupCategoryAdapter(final Activity activity, final List<LiveCategory> liveCategories) {
        this.categoryAdapter = CategoryAdapterFactory.create(activity, liveCategories, ConsultationModeUnit.isAccessibilityMode());
        // onTrigger returns true on every path, including when the advisor message replaces the
        // selection.
        this.categoryAdapter.setOnTriggerListener(new AdapterTypes.TriggerListener() {
            @Override
            public boolean onTrigger(final AdapterTypes.AdapterItemHolder holder) {
                // While an advisor is connected, the user side cannot change categories itself and
                // is told to ask the advisor.
                if (videoSession.isAdvisorConnected() && !isVideoMode) {
                    if (videoSession.getMessageHelper() != null) {
                        videoSession.getMessageHelper().showMessage(R.string.ask_your_beauty_advisor_for_help);
                    }
                } else {
                    // Passed as a user click, which consultation logging records as FEATURE_CLICK.
                    selectPosition(holder.getAdapterPosition(), true);
                }
                return true;
            }
        });
    }

    /**
     * Builds the tab strip adapter. Each tap first marks a tab click for the live-camera event and
     * then takes a path chosen by the tapped tab.
     */
    private void setupTabAdapter(final Activity activity, final List<TabCategory> tabCategories) {
        this.categoryAdapter = CategoryAdapterFactory.createTabAdapter(activity, tabCategories);
        this.categoryAdapter.setOnTriggerListener(new AdapterTypes.TriggerListener() {
            @Override
            public boolean onTrigger(final AdapterTypes.AdapterItemHolder holder) {
                YMKLiveCamEvent.setTabClicked(true);
                // The item is looked up by the holder's adapter position at the moment of the tap.
                final CategoryViewHolderBase.BaseCategoryItem item = categoryAdapter.getItem(holder.getAdapterPosition());
                // The tab strip's host must be a BaseFragmentActivity, since the cast is
                // unchecked; the asynchronous subscriptions below are handed to it through
                // addDisposable.
                final BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) activity;
                // Favorite and premium tabs are selected only after an asynchronous check; other
                // tabs select at once.
                switch (item.tabCategory) {
                    case FAVORITE_LOOKS:
                        // The favorites check is asynchronous; the tab is selected, or the dialog
                        // shown, in the main-thread callback.
                        baseFragmentActivity.addDisposable(
                                PanelDataCenter.hasFavoriteLooks()
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe((Consumer<Boolean>) hasFavorite -> onFavoriteResult(holder, hasFavorite),
                                                (Consumer<Throwable>) e -> onFavoriteError(e)));
                        break;
                    case PREMIUM:
                        // Without a purchase the premium tab opens straight away and its red dot
                        // is cleared through the visited flag.
                        if (!IAPInfo.getInstance().hasPurchased()) {
                            selectPosition(holder.getAdapterPosition(), true);
                            PreferenceHelper.setPremiumTabVisited(true);
                            break;
                        }
                        // Premium looks from both loader calls are merged before deciding; an
                        // empty result offers a store download instead of opening the tab.
                        baseFragmentActivity.addDisposable(Single.zip(
                                IapProductLoader.loadPremiumCollections(),
                                IapProductLoader.loadPremiumCollections(Arrays.asList(PanelDataCenter.SupportMode.ALL, PanelDataCenter.SupportMode.LIVE)),
                                (collection, collection1) -> mergeCollections(collection, collection1))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe((Consumer<List>) premiumLooks -> onPremiumResult(holder, premiumLooks),
                                        (Consumer<Throwable>) e -> onPremiumError(e)));
                        break;
                    // Any other tab, for example EFFECTS, HAIR, LOOKS or MAKEUP, is selected at
                    // once.
                    default:
                        selectPosition(holder.getAdapterPosition(), true);
                        break;
                }
                return true;
            }

            // The holder's adapter position is read again when the result arrives, not captured at
            // tap time.
            private void onFavoriteResult(final AdapterTypes.AdapterItemHolder holder, final Boolean hasFavorite) throws Exception {
                if (hasFavorite) {
                    selectPosition(holder.getAdapterPosition(), true);
                } else {
                    showNoFavoriteDialog();
                }
            }

            // A failed check is handled like having no favorites.
            private void onFavoriteError(final Throwable e) throws Exception {
                Log.e(TAG, "mTabFavoriteLooks onClick error: ", e);
                showNoFavoriteDialog();
            }

            // Concatenates both loader results in order, keeping duplicates. ImmutableList.builder
            // throws on a null element, which would reach the error consumer.
            private List mergeCollections(final Collection a, final Collection b) throws Exception {
                return ImmutableList.builder().addAll(a).addAll(b).build();
            }

            private void onPremiumResult(final AdapterTypes.AdapterItemHolder holder, final List premiumLooks) throws Exception {
                // If the premium tab was already selected while the load was in flight, the result
                // is dropped to avoid reselecting it.
                if (categoryAdapter.getItem(categoryAdapter.getSelectedPosition()).tabCategory == TabCategory.PREMIUM) {
                    return;
                }
                // An empty merged list means neither loader produced a premium look, so the
                // download dialog is offered instead.
                if (CollectionUtils.isCollectionEmpty(premiumLooks)) {
                    showPremiumDownloadDialog();
                } else {
                    selectPosition(holder.getAdapterPosition(), true);
                    PreferenceHelper.setPremiumTabVisited(true);
                }
            }

            // A failure of either load is handled like an empty result.
            private void onPremiumError(final Throwable e) throws Exception {
                Log.e(TAG, "premium tab onClick error: ", e);
                showPremiumDownloadDialog();
            }

            // The same message as the bottom tabs' favorites dialog, with a single OK button.
            private void showNoFavoriteDialog() {
                if (AccessChecker.of(activity).pass()) {
                    new AlertDialog.AlertDialogBuilder(activity)
                            .setDefaultStyle()
                            .setPositiveButton(R.string.dialog_Ok, null)
                            .setMessage(R.string.preset_no_favorite_looks_message)
                            .show();
                }
            }

            // The positive button opens the web store; the negative button has no listener
            // attached.
            private void showPremiumDownloadDialog() {
                if (AccessChecker.of(activity).pass()) {
                    new AlertDialog.AlertDialogBuilder(activity)
                            .setDefaultStyle()
                            .setPositiveButton(R.string.common_download,
                                    (dialogInterface, which) -> openWebStore(activity, dialogInterface, which))
                            .setNegativeButton(R.string.location_promotion_setting_negative_text, null)
                            .setMessage(R.string.no_makeup_collections_in_premium_message)
                            .show();
                }
            }

            private void openWebStore(final Activity activity, final DialogInterface dialogInterface, final int which) {
                // The store URL is requested with a null argument and launched through
                // CameraLauncher with the "Live" label. The dialog and button arguments are not
                // used.
                CameraLauncher.launch(activity, IAPWebStoreHelper.getWebStoreUrl((String) null), "Live");
            }
        });
    }

    /**
     * Sends an accessibility focus event to the selected item's view; nothing happens if that row
     * is not currently laid out.
     */
    public void focusSelectedCategory()
    {
        if (categoryRecyclerView != null && categoryAdapter != null) {
            int position = categoryAdapter.getSelectedPosition();
            RecyclerView.ViewHolder holder = categoryRecyclerView.findViewHolderForAdapterPosition(position);
            if (holder != null && holder.itemView != null) {
                holder.itemView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        }
    }

    /**
     * Called after every adapter setup so the RecyclerView shows the newest adapter. A layout
     * without the id leaves the field null, and the strip methods then do nothing.
     */
    private void setupRecyclerView(final View root) {
        this.categoryRecyclerView = (root.findViewById(R.id.categoryRecyclerView));
        if (null != this.categoryRecyclerView) {
            this.categoryRecyclerView.setAdapter(this.categoryAdapter);
        }
    }

    /**
     * Calls made before both the strip and an adapter exist are dropped.
     */
    public void setRecyclerVisibility(final int visibility) {
        if (this.categoryRecyclerView != null && this.categoryAdapter != null) {
            this.categoryRecyclerView.setVisibility(visibility);
        }
    }

    /**
     * Backs BottomTabs' FavoriteChecker. Each call starts a new favorites check and delivers the
     * result or the error on the main thread.
     */
    private static void subscribePanelData(final Consumer nxt, final Consumer err) {
        PanelDataCenter.hasFavoriteLooks()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(nxt, err);
    }

    /**
     * Rebuilds the tab list from scratch each call. Premium is shown unless the store is the China
     * store, and when the panel is shown it needs a purchase.
     */
    public void initTabs(final Activity activity, final View root) {
        // Clearing first keeps repeated calls from duplicating tabs.
        tabCategories.clear();
        // These five fixed tabs set the positions: EFFECTS 0, HAIR 1, FAVORITE_LOOKS 2, LOOKS 3,
        // MAKEUP 4, and PREMIUM 5 when it is added.
        tabCategories.add(TabCategory.EFFECTS);
        tabCategories.add(TabCategory.HAIR);
        tabCategories.add(TabCategory.FAVORITE_LOOKS);
        tabCategories.add(TabCategory.LOOKS);
        tabCategories.add(TabCategory.MAKEUP);
        // For example, outside the China store with the panel hidden this gives six tabs. With the
        // panel shown and no purchase it gives five.
        if ((!LiveCategoryCtrl.isPanelShown || IAPInfo.getInstance().hasPurchased()) && !StoreProvider.CURRENT.isChina()) {
            tabCategories.add(TabCategory.PREMIUM);
        }
        // Replaces any earlier adapter, so its highlight is gone, while selectedPosition keeps its
        // old value.
        setupTabAdapter(activity, tabCategories);
        setupRecyclerView(root);
        setRecyclerVisibility(View.VISIBLE);
        bottomTabs.setTabsVisibility(View.GONE);
    }

    /**
     * False only when mascara has ready SKUs and eyelashes has none; outside consultation
     * hasReadySku is always false, so this is true.
     */
    private static boolean isEyelashesOrMascaraSupported() {
        return !hasReadySku(BeautyMode.EYE_LASHES, ItemSubType.MASCARA) ||
                hasReadySku(BeautyMode.EYE_LASHES, ItemSubType.EYELASHES);
    }

    /**
     * In flat strip modes the category itself is selected; in tab mode only its tab is, and only
     * if it differs from the current tab. Position 0 is treated as no current tab because of the
     * check position > 0.
     */
    public void selectCategory(final LiveCategory liveCategory) {
        if (QuickLaunchPreferenceHelper.ConsultationPreference.isActivated() || VideoConsultationUtility.isEnabled()) {
            selectPosition(categoryAdapter.indexOf(liveCategory), false);
        } else {
            // For example, with MAKEUP selected at position 4, LIP_COLOR (tab MAKEUP) leaves the
            // selection alone, while LOOKS moves it to position 3.
            final int position = categoryAdapter.getSelectedPosition();
            final TabCategory currentTab = (position > 0)
                    ? categoryAdapter.getItem(position).tabCategory
                    : TabCategory.NONE;
            if (liveCategory.getTabCategory() != currentTab) {
                selectPosition(categoryAdapter.indexOf(liveCategory.getTabCategory()), false);
            }
        }
        // Stored whether or not a selection took place; getMakeupCategory reads it back by the
        // category's toString name.
        PreferenceHelper.setMakeupMirrorLiveCategory(liveCategory);
    }

    /**
     * Downloaded categories are tracked in a set local to this subscription; each new one
     * refreshes its row so its text colour updates.
     */
    private void subscribeDownloadedCategories() {
        // Events are observed on the main thread, so this set is only read and changed there. It
        // is local to this subscription, so each call starts empty.
        final Collection<LiveCategory> downloadedLiveCategories = EnumSet.noneOf(LiveCategory.class);
        // Outside video mode nothing is subscribed, so download events never refresh the rows.
        if (isVideoMode) {
            final LiveCategoryCtrl ctrl = this;
            // subscribeOn moves the subscription to the io scheduler, and observeOn delivers each
            // downloaded category on the main thread. Errors go to ErrorHandler.DEFAULT.
            final Disposable disposable = VideoConsultationUtility.getInstance().downloadedCategoryEvents
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .subscribe((Consumer<LiveCategory>) category -> ctrl.addDownloadedCategory(downloadedLiveCategories, category),
                            ErrorHandler.DEFAULT);
            // Only a BaseFragmentActivity receives the Disposable; with any other activity it is
            // not registered anywhere.
            if (categoryAdapter.getActivity() instanceof BaseFragmentActivity) {
                ((BaseFragmentActivity) categoryAdapter.getActivity()).addDisposable(disposable);
            }
        }
    }

    /**
     * Duplicate download events are ignored; unknown or NONE categories are logged and skipped.
     */
    private void addDownloadedCategory(final Collection downloadedLiveCategories, final LiveCategory downloadedLiveCategory) throws Exception {
        if (categoryAdapter == null || categoryRecyclerView == null) {
            Log.d(TAG, "categoryAdapter == null || categoryRecyclerView == null");
            return;
        }
        // Both flat modes hold category items. In a tab adapter every category lookup would return
        // -1 and be skipped here.
        final int adapterPosition = categoryAdapter.indexOf(downloadedLiveCategory);
        if (adapterPosition < 0 || categoryAdapter.getItem(adapterPosition).category == LiveCategory.NONE) {
            Log.d(TAG, "position < 0 || (categoryAdapter.getItem(position).category == LiveCategory.NONE)");
            return;
        }
        if (downloadedLiveCategories.contains(downloadedLiveCategory)) {
            Log.d(TAG, "This category is already added");
        } else {
            downloadedLiveCategories.add(downloadedLiveCategory);
            Log.d(TAG, "This category " + downloadedLiveCategory + " add into downloadedLiveCategories");
            // Only this one row is rebound. The local set only stops repeat refreshes; the colour
            // itself comes from CategoryViewHolder.bind, which reads the utility's downloaded set.
            categoryAdapter.notifyItemChanged(adapterPosition);
        }
    }

    /**
     * Programmatic selection, logged as a slip in consultation. A tab that is not in the strip
     * gives -1 and nothing happens.
     */
    public void selectTab(TabCategory tabCategory) {
        if (null != categoryAdapter) {
            selectPosition(categoryAdapter.indexOf(tabCategory), false);
        }
    }

    /**
     * Selects the tab first, then the category; in a given adapter one of the two lookups usually
     * returns -1 and is ignored.
     */
    public void updateCategory(final LiveCategory liveCategory) {

        if (null != categoryAdapter) {
            // For example, LIP_COLOR in the tab strip: the first call selects MAKEUP at position
            // 4, and the second finds no LIP_COLOR item (-1).
            selectPosition(categoryAdapter.indexOf(liveCategory.getTabCategory()), false);
            selectPosition(categoryAdapter.indexOf(liveCategory), false);
        }
        PreferenceHelper.setMakeupMirrorLiveCategory(liveCategory);
    }

    /**
     * Returns the field itself, not a copy, so changes made by a caller show up in
     * getMakeupCategory.
     */
    public List<LiveCategory> getLiveCategories() {
        return liveCategories;
    }

    /**
     * The makeup category selected last (selectCategory/updateCategory store it); with none stored,
     * or one this screen does not offer, the first makeup category offered.
     */
    public LiveCategory getMakeupCategory() {
        // Compared with toString, so HAIR and HAIR_COLOR are both stored as "HAIR_COLOR". Only
        // HAIR_COLOR belongs to the MAKEUP tab and can match here.
        final String stored = PreferenceHelper.readString("MAKEUP_MIRROR_LIVE_CATEGORY", "");
        LiveCategory first = LiveCategory.NONE;
        for (final LiveCategory category : liveCategories) {
            if (category.getTabCategory() == TabCategory.MAKEUP) {
                if (category.toString().equals(stored)) {
                    return category;
                }
                // first keeps the earliest MAKEUP entry in strip order. With the eleven-entry
                // default list and nothing stored, that is EYELASHES.
                if (first == LiveCategory.NONE) {
                    first = category;
                }
            }
        }
        // NONE when the list holds no MAKEUP-tab category at all.
        return first;
    }

    public List<TabCategory> getTabCategories() {
        return tabCategories;
    }

    /** The categories are built in the constructor, so they are loaded at once. */
    public Completable loadCategories() {
        return Completable.complete();
    }

    /** Runs the action once the categories are loaded, which they are from construction on. */
    public void runWhenReady(final Runnable action) {
        action.run();
    }

    /**
     * A null or empty list leaves the current categories unchanged. The list is copied, and the
     * adapter items are rebuilt as plain category items.
     */
    public void updateCategories(final List<LiveCategory> categories) {
        if (CollectionUtils.isCollectionEmpty(categories)) {
            return;
        }
        liveCategories = new LinkedList<>();
        liveCategories.addAll(categories);
        if (categoryAdapter != null) {
            // selectedPosition keeps its index, which after this refers to whatever item now sits
            // at that position.
            categoryAdapter.setItems(CategoryAdapter.createItems(categories));
            categoryAdapter.notifyDataSetChanged();
        }
    }

    public void setRecyclerVisibilityByState(final int state) {
        // States 1 and 3 hide the strip; every other state shows it.
        final boolean hideInterest = (state == 1 || state == 3);
        setRecyclerVisibility(hideInterest ? View.GONE : View.VISIBLE);
    }

    private boolean hasConsultationBrands() {
        return QuickLaunchPreferenceHelper.ConsultationPreference.isActivated() &&
                (ConsultationModeUnit.getInstance().hasBrandFilter() || !(CollectionUtils.isCollectionEmpty(ConsultationModeUnit.getInstance().getHiddenCategories())));
    }

    /**
     * Covers only the three look panels created so far. Nulls are filtered first because toSet
     * builds an ImmutableSet, which rejects null elements.
     */
    public Set<? extends LiveBaseFragment> getActivePanels()
    {
        return FluentIterable
                .of(looksPanel, makeupLookPanel, effectsPanel)
                .filter(Predicates.notNull())
                .toSet();
    }

    /** The look panels of getActivePanels that take a retry (CameraCtrl.loadDefaultLooks asks each one). */
    public List<RetryListener> getPanels() {
        // filter(Class) keeps instances of RetryListener only; null fields fail that test and drop
        // out.
        return FluentIterable.of(looksPanel, makeupLookPanel, effectsPanel).filter(RetryListener.class).toList();
    }

    /**
     * Shared panels (eye shadow, looks, favorites, premium, effects, hair, skincare, none) are
     * created once and reused; the other categories get a fresh panel on each call.
     */
    public LiveBaseFragment getPanel(LiveCategory liveCategory, boolean isLiveMode) {
        // Cases that reuse a cached panel return directly; the rest leave a fresh panel here to be
        // bound after the switch.
        LiveMakeupPanel panel = null;
        switch (liveCategory) {
            case EYE_SHADOW:
                if (eyeShadowPanel == null) {
                    eyeShadowPanel = createEyeShadowPanel();
                    eyeShadowPanel.bindCamera(cameraRef.get());
                }
                return eyeShadowPanel;
            case EYE_BROW:
                // Branded panels need ready SKUs and at least one SKU vendor; one vendor without
                // the brand wall gives the brand panel.
                if (hasReadySku(BeautyMode.EYE_BROW) && !isShowOldSchoolPanel(BeautyMode.EYE_BROW, SupportedMode.LIVE_MODES)) {
                    // Vendors are counted over the live modes here, while isOneBrandConsultation
                    // counts over the consultation modes.
                    if (isShowOneBrandConsultationUI(BeautyMode.EYE_BROW, SupportedMode.LIVE_MODES)) {
                        panel = new EyeBrowBrandPanel();
                    } else {
                        panel = new EyeBrowOldSchoolPanel();
                    }
                } else if (isShowOldSchoolPanel(BeautyMode.EYE_BROW, SupportedMode.LIVE_MODES)) {
                    panel = new EyeBrowLivePanel();
                } else {
                    panel = new LiveEyebrowPanel();
                }
                break;
            case EYE_CONTACT:
                // With ready SKUs, one vendor gives the brand panel and several give the
                // old-school panel. In consultation with no ready SKUs the live panel is used, and
                // outside consultation EyeColorPanel.
                if (hasReadySku(BeautyMode.EYE_CONTACT)) {
                    if (isOneBrandConsultation(BeautyMode.EYE_CONTACT)) {
                        panel = new AlmeZaBrandPanel();
                    } else {
                        panel = new AlmeZaOldSchoolPanel();
                    }
                } else if (hasNoReadySku(BeautyMode.EYE_CONTACT)) {
                    panel = new AlmeZaLivePanel();
                } else {
                    panel = new EyeColorPanel();
                }
                break;
            case LOOKS:
                // Consultation is tested before live mode. The three look panels are cached
                // separately, so different isLiveMode values across calls return different
                // instances.
                if (QuickLaunchPreferenceHelper.ConsultationPreference.isActivated()) {
                    if (looksPanel == null) {
                        looksPanel = new CameraLookPanel();
                        looksPanel.bindCamera(cameraRef.get());
                    }
                    return looksPanel;
                } else if (isLiveMode) {
                    if (pagingLooksPanel == null) {
                        pagingLooksPanel = new CameraLookPanel();
                        pagingLooksPanel.bindCamera(cameraRef.get());
                    }
                    return pagingLooksPanel;
                } else {
                    if (makeupLookPanel == null) {
                        makeupLookPanel = new LookEffectPanel();
                        makeupLookPanel.bindCamera(cameraRef.get());
                    }
                    return makeupLookPanel;
                }
            case FAVORITE_LOOKS:
                if (favoriteLooksPanel == null) {
                    favoriteLooksPanel = new FavoriteLookEffectPanel();
                    favoriteLooksPanel.bindCamera(cameraRef.get());
                }
                return favoriteLooksPanel;
            case PREMIUM_LOOKS:
                if (premiumLooksPanel == null) {
                    premiumLooksPanel = new PremiumLooksPanel();
                    premiumLooksPanel.bindCamera(cameraRef.get());
                }
                return premiumLooksPanel;
            case EFFECTS:
                if (effectsPanel == null) {
                    effectsPanel = new LiveLookEffectPanel();
                    effectsPanel.bindCamera(cameraRef.get());
                }
                return effectsPanel;
            case LIP_COLOR:
                // The AI recommend flag is tested before the SKUs, so the consultation panel is
                // used even when ready lipsticks exist. BLUSH follows the same order.
                if (isConsultationMode) {
                    panel = new LipConsultationPanel();
                } else if (hasReadySku(BeautyMode.LIP_STICK)) {
                    if (isOneBrandConsultation(BeautyMode.LIP_STICK)) {
                        panel = new LipBrandPanel();
                    } else {
                        panel = new LipOldSchoolPanel();
                    }
                } else if (hasNoReadySku(BeautyMode.LIP_STICK)) {
                    panel = new LipLivePanel();
                } else {
                    panel = new CameraLipstickPanel();
                }
                break;
            case MASCARA:
                // No ready-SKU check is made here. A single consultation vendor for mascara gives
                // the brand panel, and anything else the old-school panel.
                if (isOneBrandConsultation(BeautyMode.EYE_LASHES, ItemSubType.MASCARA)) {
                    panel = new MascaraBrandPanel();
                } else {
                    panel = new MascaraOldSchoolPanel();
                }
                break;
            case EYELASHES:
                // Eyelash SKUs are tried first, then mascara SKUs. Either one with a single vendor
                // of that subtype gives the eyelashes brand panel.
                if (hasReadySku(BeautyMode.EYE_LASHES, ItemSubType.EYELASHES)) {
                    if (isOneBrandConsultation(BeautyMode.EYE_LASHES, ItemSubType.EYELASHES)) {
                        panel = new EyelashesBrandPanel();
                    } else {
                        panel = new EyelashesOldSchoolPanel();
                    }
                } else if (hasReadySku(BeautyMode.EYE_LASHES, ItemSubType.MASCARA)) {
                    if (isOneBrandConsultation(BeautyMode.EYE_LASHES, ItemSubType.MASCARA)) {
                        panel = new EyelashesBrandPanel();
                    } else {
                        panel = new EyelashesOldSchoolPanel();
                    }
                }
                 else if (hasNoReadySku(BeautyMode.EYE_LASHES)) {
                    panel = new EyelashesLivePanel();
                } else {
                    // Outside consultation the three checks above are all false, so this plain
                    // panel is used.
                    panel = new EyelashesPanel();
                }
                break;
            case EYE_LINER:
                // Same order as lips without the recommend step: ready SKUs by vendor count, then
                // the live panel when none are ready, then the plain panel.
                if (hasReadySku(BeautyMode.EYE_LINES)) {
                    if (isOneBrandConsultation(BeautyMode.EYE_LINES)) {
                        panel = new EyelinerBrandPanel();
                    } else {
                        panel = new EyelinerOldSchoolPanel();
                    }
                } else if (hasNoReadySku(BeautyMode.EYE_LINES)) {
                    panel = new EyelinerLivePanel();
                } else {
                    panel = new EyeLinerPanel();
                }
                break;
            case BLUSH:
                if (isConsultationMode) {
                    panel = new BlushConsultationPanel();
                } else if (hasReadySku(BeautyMode.BLUSH)) {
                    if (isOneBrandConsultation(BeautyMode.BLUSH)) {
                        panel = new BlushBrandPanel();
                    } else {
                        panel = new BlushOldSchoolPanel();
                    }
                } else if (hasNoReadySku(BeautyMode.BLUSH)) {
                    panel = new BlushLivePanel();
                } else {
                    panel = new LiveBlushPanel();
                }
                break;
            case FOUNDATION:
                // The vendor count is taken before the mode test because both branches use it.
                if (hasReadySku(BeautyMode.SKIN_TONER)) {
                    boolean isOneVendor = isOneBrandConsultation(BeautyMode.SKIN_TONER);
                    if (!ConsultationModeUnit.isSelraTiaMode()) {
                        if (isOneVendor) {
                            panel = new FoundationBrandPanel();
                        } else {
                            panel = new FoundationOldSchoolPanel();
                        }
                        break;
                    }
                    // Foundation Shade Finder Consultation
                    if (isSelraTiaEnabled() && isOneVendor) {
                        // The shade panel needs SelraTia mode, its availability and a single
                        // vendor. For example, SelraTia mode with two vendors leaves this block;
                        // the SKUs are ready, so hasNoReadySku is false and SkinTonerPanel is
                        // used.
                        panel = new FoundationShadePanel();
                        break;
                    }
                }
                // Reached without ready SKUs, or in SelraTia mode when the shade panel was not
                // chosen.
                if (hasNoReadySku(BeautyMode.SKIN_TONER)) {
                    panel = new FoundationLivePanel();
                } else {
                    panel = new SkinTonerPanel();
                }
                break;
            case HAIR_COLOR:
                // Same shape as EYE_BROW: ready SKUs with at least one live-mode vendor pick brand
                // or old-school; no vendor in consultation gives the live panel; otherwise the
                // plain panel.
                if (hasReadySku(BeautyMode.HAIR_DYE) && !isShowOldSchoolPanel(BeautyMode.HAIR_DYE, SupportedMode.LIVE_MODES)) {
                    if (isShowOneBrandConsultationUI(BeautyMode.HAIR_DYE, SupportedMode.LIVE_MODES)) {
                        panel = new HairBrandPanel();
                    } else {
                        panel = new HairOldSchoolPanel();
                    }
                } else if (isShowOldSchoolPanel(BeautyMode.HAIR_DYE, SupportedMode.LIVE_MODES)) {
                    panel = new HairLivePanel();
                } else {
                    panel = new CameraHairPanel();
                }
                break;
            case HIGHLIGHT:
                if (hasReadySku(BeautyMode.FACE_CONTOUR) && !isShowOldSchoolPanel(BeautyMode.FACE_CONTOUR, SupportedMode.LIVE_MODES)) {
                    // The old-school test passes no subtypes, but the vendor count for the brand
                    // panel is limited to highlight and highlight-contour items.
                    if (isShowOneBrandConsultationUI(BeautyMode.FACE_CONTOUR, SupportedMode.LIVE_MODES, ItemSubType.HIGHLIGHT, ItemSubType.HIGHLIGHT_CONTOUR)) {
                        panel = new HighlightBrandPanel();
                    } else {
                        panel = new HighlightOldSchoolPanel();
                    }
                } else if (isShowOldSchoolPanel(BeautyMode.FACE_CONTOUR, SupportedMode.LIVE_MODES)) {
                    panel = new HighlightLivePanel();
                } else {
                    panel = new HighlightPanel();
                }
                break;
            case CONTOUR:
                if (hasReadySku(BeautyMode.FACE_CONTOUR) && !isShowOldSchoolPanel(BeautyMode.FACE_CONTOUR, SupportedMode.LIVE_MODES)) {
                    // Mirrors HIGHLIGHT, with the vendor count limited to contour and
                    // highlight-contour items.
                    if (isShowOneBrandConsultationUI(BeautyMode.FACE_CONTOUR, SupportedMode.LIVE_MODES, ItemSubType.CONTOUR, ItemSubType.HIGHLIGHT_CONTOUR)) {
                        panel = new ContourBrandPanel();
                    } else {
                        panel = new ContourOldSchoolPanel();
                    }
                } else if (isShowOldSchoolPanel(BeautyMode.FACE_CONTOUR, SupportedMode.LIVE_MODES)) {
                    panel = new ContourLivePanel();
                } else {
                    panel = new CameraFaceContourPanel();
                }
                break;
            case HAIR:
                // The hair tab's panel is made once; both log lines trace whether it was created
                // or reused.
                if (hairCategoryPanel == null) {
                    Log.d(TAG, "create new cameraHairCategoryPanel");
                    hairCategoryPanel = new CameraHairCategoryPanel();
                    hairCategoryPanel.bindCamera(cameraRef.get());
                }
                Log.d(TAG, "return cameraHairCategoryPanel");
                return hairCategoryPanel;
            case SKINCARE:
                if (VideoConsultationUtility.isEnabled()) {
                    // Video mode gets the skincare BA panel and user mode the plain skincare
                    // panel, each cached in its own field.
                    if (isVideoMode) {
                        if (skinCareBaPanel == null) {
                            skinCareBaPanel = new SkinCareBaPanel();
                            skinCareBaPanel.bindCamera(cameraRef.get());
                        }
                        return skinCareBaPanel;
                    } else {
                        if (skinCarePanel == null) {
                            skinCarePanel = new SkinCarePanel();
                            skinCarePanel.bindCamera(cameraRef.get());
                        }
                        return skinCarePanel;
                    }
                }
                // Outside video consultation SKINCARE, and outside consultation mode ALL, leave
                // panel null, so requireNonNull throws here.
                break;
            case ALL:
                // Only consultation mode has a panel for ALL.
                if (isConsultationMode) {
                    panel = new AllConsultationPanel();
                }
                break;
            case NONE:
                // Delegates so a new none panel also takes the current panel-shown state.
                return getNoneCategoryPanel();
            default:
                break;
        }
        // Fails fast with a NullPointerException for any category that picked no panel.
        Objects.requireNonNull(panel).bindCamera(cameraRef.get());
        ConsultationModeUnit.log(TAG, "camera panel fragment is " + panel);
        return panel;
    }

    /**
     * Static, so it reads only static state and the preferences; the EYE_SHADOW case binds the
     * result to the camera and caches it.
     */
    private static LiveMakeupPanel createEyeShadowPanel() {
        LiveMakeupPanel panel;
        // Same decision order as LIP_COLOR: recommend mode, then ready SKUs by vendor count, then
        // the live panel, then the plain panel.
        if (isConsultationMode) {
            panel = new EyeShadowConsultationPanel();
        } else if (hasReadySku(BeautyMode.EYE_SHADOW)) {
            if (isOneBrandConsultation(BeautyMode.EYE_SHADOW)) {
                panel = new EyeShadowBrandPanel();
            } else {
                panel = new EyeShadowOldSchoolPanel();
            }
        } else if (hasNoReadySku(BeautyMode.EYE_SHADOW)) {
            panel = new EyeShadowLivePanel();
        } else {
            panel = new CameraEyeShadowPanel();
        }
        return panel;
    }

    /** The makeup tab's panel: the menu of the makeup categories (made once). */
    public LiveBaseFragment getPanel() {
        // Created and bound once; later calls return the same fragment.
        if (makeupMenuPanel == null) {
            makeupMenuPanel = new LiveMakeupMenuFragment();
            makeupMenuPanel.bindCamera(cameraRef.get());
        }
        return makeupMenuPanel;
    }

    /**
     * Null until getPanel has been asked for EYE_SHADOW.
     */
    public LiveMakeupPanel getEyeShadowPanel() {
        return eyeShadowPanel;
    }

    /**
     * Both conditions are required. isSelraTiaMode alone decides the FOUNDATION branch in
     * getPanel, while this adds availability for the shade panel.
     */
    private static boolean isSelraTiaEnabled() {
        return ConsultationModeUnit.isSelraTiaMode() && SelraTiaUtils.isSelraTiaAvailable();
    }

    /**
     * True only in consultation with at least one ready SKU; outside consultation it is always
     * false.
     */
    private static boolean hasReadySku(final BeautyMode beautyMode, final ItemSubType... itemSubTypes) {
        // The kernel is queried even outside consultation, so the log line always shows both
        // values. For example, consultation off with three ready lipsticks still returns false.
        final boolean isConsultMode = QuickLaunchPreferenceHelper.ConsultationPreference.isActivated();
        // The feature type's toString is the key passed to the kernel. Empty varargs are passed
        // through as an empty array.
        final boolean hasReadySku = !PanelKernel.getInstance().getReadySkus(beautyMode.getFeatureType().toString(), itemSubTypes).isEmpty();
        ConsultationModeUnit.log(TAG, "Consultation enabled " + isConsultMode +
                    " hasReadySku " + hasReadySku + " for BeautyMode "
                    + beautyMode + " and for ItemSubType " + Lists.newArrayList(itemSubTypes));
        return isConsultMode && hasReadySku;
    }

    /**
     * Not simply the negation of hasReadySku: outside consultation both are false, which selects
     * the plain panel.
     */
    private static boolean hasNoReadySku(final BeautyMode beautyMode, final ItemSubType... itemSubTypes) {
        // && stops early, so outside consultation the kernel is not queried and the result is
        // false.
        return QuickLaunchPreferenceHelper.ConsultationPreference.isActivated()
                && PanelKernel.getInstance().getReadySkus(beautyMode.getFeatureType().toString(), itemSubTypes).isEmpty();
    }

    /**
     * True when consultation is on and no vendor matches the whitelist, vendor filter and modes;
     * panels then use the live variant.
     */
    private static boolean isShowOldSchoolPanel(BeautyMode beautyMode, Set<SupportedMode> supportedModes, ItemSubType... itemSubTypes)
    {
        final boolean isConsultMode = QuickLaunchPreferenceHelper.ConsultationPreference.isActivated();
        // Built from the same SkuUnit filters as isShowOneBrandConsultationUI; the two differ only
        // in the test applied to the vendor result.
        final FindSkuParams param = new FindSkuParams.Builder()
                .setFeatureType(beautyMode.getFeatureType().toString())
                .setItemSubTypes(Arrays.asList(itemSubTypes))
                .setSupportedModes(supportedModes)
                .setSkuWhiteList(SkuUnit.getSkuWhiteList())
                .setNeedShowNonDeletedSku(SkuUnit.isNeedShowNonDeletedSku())
                .setVendorFilter(SkuUnit.getVendorFilter())
                .build();
        // Empty vendors means no vendor survives the whitelist, the vendor filter and the given
        // modes.
        final boolean hasNoSku = PanelKernel.getInstance().getSkuVendors(param).isEmpty();
        ConsultationModeUnit.log(TAG,
                "[isShowOldSchoolPanel] SkuUnit.getSkuWhiteList() " + SkuUnit.getSkuWhiteList() + " SkuUnit.isNeedShowNonDeletedSku() " + SkuUnit.isNeedShowNonDeletedSku());
        ConsultationModeUnit.log(TAG, "[isShowOldSchoolPanel] Consultation enabled " + isConsultMode +
                " hasNoSkuVendor " + hasNoSku + " for BeautyMode "
                + beautyMode + " and for ItemSubType " + Lists.newArrayList(itemSubTypes) + " and for supportedModes " + supportedModes);
        // Outside consultation this is false, so getPanel falls through to the plain panels.
        return isConsultMode && hasNoSku;
    }

    /**
     * Counts vendors over the consultation modes, with any given subtypes.
     */
    private static boolean isOneBrandConsultation(final BeautyMode beautyMode, final ItemSubType... itemSubTypes) {
        return isShowOneBrandConsultationUI(beautyMode, SupportedMode.CONSULTATION_MODES, itemSubTypes);
    }

    /**
     * The brand panel needs exactly one vendor; zero or several vendors, or the always-show brand
     * wall setting, give false.
     */
    private static boolean isShowOneBrandConsultationUI(final BeautyMode beautyMode, final Set<SupportedMode> supportedModes, final ItemSubType... itemSubTypes) {
        final boolean isConsultMode = QuickLaunchPreferenceHelper.ConsultationPreference.isActivated();
        final FindSkuParams param = new FindSkuParams.Builder()
                .setFeatureType(beautyMode.getFeatureType().toString())
                .setItemSubTypes(Arrays.asList(itemSubTypes))
                .setSupportedModes(supportedModes)
                .setSkuWhiteList(SkuUnit.getSkuWhiteList())
                .setNeedShowNonDeletedSku(SkuUnit.isNeedShowNonDeletedSku())
                .setVendorFilter(SkuUnit.getVendorFilter())
                .build();
        // For example, two vendors give false and the old-school panel. One vendor gives true
        // unless the always-show brand wall setting is on.
        final boolean hasOnlyOneSkuVendor = PanelKernel.getInstance().getSkuVendors(param).size() == 1;
        final boolean isAlwaysShowBrandWall = ConsultationModeUnit.isAlwaysShowBrandWall();
        ConsultationModeUnit.log(TAG,
                "[isShowOneBrandConsultationUI] SkuUnit.getSkuWhiteList() " + SkuUnit.getSkuWhiteList() + " SkuUnit.isNeedShowNonDeletedSku() " + SkuUnit.isNeedShowNonDeletedSku());
        ConsultationModeUnit.log(TAG, "[isShowOneBrandConsultationUI] Consultation enabled " +
                isConsultMode + " hasOnlyOneSkuVendor " + hasOnlyOneSkuVendor +
                " isAlwaysShowBrandWall " + isAlwaysShowBrandWall + " for BeautyMode "
                + beautyMode + " and for ItemSubType " + Lists.newArrayList(itemSubTypes) + " and for supportedModes " + supportedModes);
        return isConsultMode && hasOnlyOneSkuVendor && !isAlwaysShowBrandWall;
    }

    /**
     * Lazily created, bound to the camera and reused, like the other shared panels.
     */
    public NoneCategoryPanel getNoneCategoryPanel()
    {
        if (noneCategoryPanel == null)
        {
            noneCategoryPanel = new NoneCategoryPanel();
            noneCategoryPanel.bindCamera(cameraRef.get());
            // A new none panel takes the current panel-shown state so it matches layout created
            // earlier.
            noneCategoryPanel.setVideoMode(isPanelShown);
        }
        return noneCategoryPanel;
    }

    /**
     * Replaces any earlier listener; null stops notifications.
     */
    public void setCategoryListener(final CategoryListener listener) {
        this.categoryListener = listener;
    }

    /**
     * Same as setCategoryListener.
     */
    public void setListener(final CategoryListener listener) {
        setCategoryListener(listener);
    }

    /**
     * Shows the dot without any check, unlike the startup check, which needs existing favorites
     * and the preference flag.
     */
    void onResumeFavoriteDot() {
        bottomTabs.showFavoriteDot();
    }

    /**
     * INVISIBLE keeps the dot's space in the layout.
     */
    void onPauseFavoriteDot() {
        bottomTabs.hideFavoriteDot();
    }

    /**
     * isPanelShown is static, so later adapters and new none panels pick up the video layout.
     */
    void onPanelShown() {
        // The static flag is set first, so rows and a none panel created afterwards pick up the
        // video layout.
        LiveCategoryCtrl.isPanelShown = true;
        if (noneCategoryPanel != null) {
            noneCategoryPanel.setVideoMode(true);
        }
        bottomTabs.applyVideoLayout();
        if (categoryRecyclerView != null) {
            // requestLayout asks for a new measure and layout but does not rebind rows;
            // CategoryItem reads isPanelShown when rows are next bound.
            categoryRecyclerView.requestLayout();
        }
    }

    void onPanelHidden() {
        LiveCategoryCtrl.isPanelShown = false;
        if (noneCategoryPanel != null) {
            noneCategoryPanel.setVideoMode(false);
        }
        bottomTabs.applyPhotoLayout();
        if (categoryRecyclerView != null) {
            categoryRecyclerView.requestLayout();
        }
    }

    /** The screen orientation the camera last reported (CameraCtrl's orientation change). */
    private int orientation;
    /** Arguments for a tab, stored before the camera switches to it (CameraCtrl's promotion link). */
    private final Map<TabCategory, Bundle> tabArguments = new EnumMap<>(TabCategory.class);

    /**
     * Only stores the value.
     */
    public void setOrientation(final int orientation) {
        this.orientation = orientation;
    }

    /**
     * EnumMap keeps one Bundle per tab; a second call for the same tab replaces the first.
     */
    public void setTabArguments(final TabCategory tabCategory, final Bundle arguments) {
        tabArguments.put(tabCategory, arguments);
    }

    /** Shows the category strip's items again. */
    public void refresh() {
        // Rebinds every row, so view types and labels are worked out again from the current static
        // state.
        if (categoryAdapter != null) {
            categoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The photo-mode UI (VideoRecordingCtrl.restorePanelUi): the selection is cleared, so the next
     * pick of any category is a new selection, and the strip takes the photo layout.
     */
    public void reset() {
        selectedPosition = -1;
        onPanelHidden();
    }

    /** After a preview-type switch: the tab is selected again when the strip holds no selection (or always, forced). */
    public boolean shouldSwitch(boolean force) {
        // For example, shouldSwitch(false) is true right after reset, when the position is -1, and
        // false once anything has been selected.
        return force || selectedPosition < 0;
    }

    /** The idle video-mode UI (VideoRecordingCtrl.restoreIdleUi): the strip takes the video layout. */
    public void restore() {
        onPanelShown();
    }

    /**
     * Affects only a none panel that already exists. Unlike onPanelShown it leaves isPanelShown as
     * is, so a none panel created later still takes the static flag.
     */
    public void setNoneCategoryPanelVisible(final boolean isVisible) {
        if (noneCategoryPanel != null) {
            noneCategoryPanel.setVideoMode(isVisible);
        }
    }

    /**
     * Each category carries its label, analytics event name, toString name, owning tab and SKU
     * feature type. HAIR and HAIR_COLOR share an event and toString name but belong to different
     * tabs.
     */
    public enum LiveCategory
    {
        /**
         * FAVORITE_LOOKS and NONE carry 0 as textId. CategoryViewHolder.bind looks up a category
         * label only for non-NONE categories.
         */
        EFFECTS(R.string.bottomToolBarTab_EFFECTS, "filters", "EFFECTS", TabCategory.EFFECTS, SkuBeautyMode.FeatureType.UNDEFINED),
        FAVORITE_LOOKS(0, "", "FAVORITE_LOOKS", TabCategory.FAVORITE_LOOKS, SkuBeautyMode.FeatureType.UNDEFINED),
        PREMIUM_LOOKS(R.string.bottomToolBarTab_PREMIUM, "", "PREMIUM_LOOKS", TabCategory.PREMIUM, SkuBeautyMode.FeatureType.UNDEFINED),
        LOOKS(R.string.makeup_mode_looks, "looks", "LOOKS", TabCategory.LOOKS, SkuBeautyMode.FeatureType.UNDEFINED),
        HAIR(R.string.makeup_mode_hair, "haircolor", "HAIR_COLOR", TabCategory.HAIR, SkuBeautyMode.FeatureType.HAIR_DYE),
        EYE_LINER(R.string.beautifier_eye_lines, "eyeliner", "EYE_LINER", TabCategory.MAKEUP, SkuBeautyMode.FeatureType.EYE_LINE ),
        EYELASHES(R.string.beautifier_eye_lashes, "eyelashes", "EYELASHES", TabCategory.MAKEUP, SkuBeautyMode.FeatureType.EYE_LASH ),
        MASCARA(R.string.eyelashes_category_mascara, "mascara", "MASCARA", TabCategory.MAKEUP, SkuBeautyMode.FeatureType.EYE_LASH ),
        EYE_SHADOW(R.string.beautifier_eye_shadow, "eyeshadow", "EYE_SHADOW", TabCategory.MAKEUP, SkuBeautyMode.FeatureType.EYE_SHADOW ),
        LIP_COLOR(R.string.beautifier_lip_stick, "lipcolor", "LIP_COLOR", TabCategory.MAKEUP, SkuBeautyMode.FeatureType.LIPSTICK ),
        BLUSH(R.string.beautifier_complexion, "blush", "BLUSH", TabCategory.MAKEUP, SkuBeautyMode.FeatureType.BLUSH ),
        EYE_BROW(R.string.beautifier_eye_brow, "eyebrows", "EYE_BROW", TabCategory.MAKEUP, SkuBeautyMode.FeatureType.EYE_BROW ),
        EYE_CONTACT(R.string.beautifier_eye_contact, "eyecolor", "EYE_CONTACT", TabCategory.MAKEUP, SkuBeautyMode.FeatureType.EYE_CONTACT ),
        FOUNDATION(R.string.beautifier_skin_whiten, "foundation", "FOUNDATION", TabCategory.MAKEUP, SkuBeautyMode.FeatureType.SKIN_TONE ),
        HAIR_COLOR(R.string.makeup_mode_hair, "haircolor", "HAIR_COLOR", TabCategory.MAKEUP, SkuBeautyMode.FeatureType.HAIR_DYE ),
        HIGHLIGHT(R.string.beautifier_face_highlight, "highlight", "HIGHLIGHT", TabCategory.MAKEUP, SkuBeautyMode.FeatureType.FACE_CONTOUR_PATTERN ),
        CONTOUR(R.string.beautifier_face_contour, "contour", "CONTOUR", TabCategory.MAKEUP, SkuBeautyMode.FeatureType.FACE_CONTOUR_PATTERN ),
        SKINCARE(R.string.beautifier_skincare, "skincare", "SKINCARE", TabCategory.SKINCARE, SkuBeautyMode.FeatureType.SKIN_CARE),
        ALL(R.string.beautifier_all, "all", "ALL", TabCategory.ALL, SkuBeautyMode.FeatureType.UNDEFINED),
        RETOUCH(R.string.bottomToolBarItem_retouch, "retouch", "RETOUCH", TabCategory.RETOUCH, SkuBeautyMode.FeatureType.UNDEFINED),
        /**
         * NONE has no label or event name, and its owning tab is MAKEUP.
         */
        NONE(0, "", "", TabCategory.MAKEUP, SkuBeautyMode.FeatureType.UNDEFINED);

        /**
         * Used by resolveType for any mode without its own mapping, UNDEFINED included.
         */
        private static final LiveCategory DEFAULT_CATEGORY = LiveCategory.LOOKS;

        private final int textId;
        private final String eventName;
        private final String enumName;
        private final TabCategory tabCategory;
        private final SkuBeautyMode.FeatureType featureType;

        LiveCategory(final int textId, final String eventName, final String enumName, final TabCategory category, final SkuBeautyMode.FeatureType featureType)
        {
            this.textId = textId;
            this.eventName = eventName;
            this.enumName = enumName;
            this.tabCategory = category;
            this.featureType = featureType;
        }

        @Override
        public String toString() {
            // Returns the third constructor argument rather than name(); this is the value stored
            // and compared by getMakeupCategory.
            return enumName;
        }

        public TabCategory getTabCategory()
        {
            return tabCategory;
        }

        public int getTextId()
        {
            return textId;
        }

        public SkuBeautyMode.FeatureType getFeatureType()
        {
            return featureType;
        }

        /**
         * A hair tab launch wins over any deep link. A hair dye deep link is dropped unless shop
         * camera mode or the allowance is set, and then resolves to LOOKS.
         */
        public static LiveCategory fromMode(final BeautyMode subCategory, final Intent intent, final String deepLinkSubTypeName, final String skuGuid) {
            if (CameraCtrl.isHairCamTab(intent)) {
                return HAIR;
            }
            final BeautyMode mode = (!isModeAllowed(subCategory, intent)) ? BeautyMode.UNDEFINED : subCategory;
            return resolve(mode, deepLinkSubTypeName, skuGuid);
        }

        public static LiveCategory fromMode(final BeautyMode subCategory, final Intent intent, final String deepLinkSubTypeName) {
            // A null guid is fine: resolve tests it with TextUtils.isEmpty, which is true for
            // null.
            return fromMode(subCategory, intent, deepLinkSubTypeName, null);
        }

        /**
         * Returns the first match in declaration order, so shared feature types resolve to the
         * earlier one, e.g. FACE_CONTOUR_PATTERN gives HIGHLIGHT, and UNDEFINED gives EFFECTS.
         */
        public static LiveCategory fromFeatureType(final String featureType) {
            // Compared by the feature type's toString, so the caller must pass exactly that
            // spelling.
            for (final LiveCategory category : values()) {
                if (category.getFeatureType().toString().equals(featureType)) {
                    return category;
                }
            }
            return NONE;
        }

        /**
         * An explicit subtype name beats the subtype read from the SKU; with neither, the default
         * per mode is used.
         */
        private static LiveCategory resolve(final BeautyMode subCategory, final String deepLinkSubTypeName, final String skuGuid) {
            final ItemSubType itemSubType;
            if (!TextUtils.isEmpty(deepLinkSubTypeName)) {
                itemSubType = ItemSubType.fromName(subCategory, deepLinkSubTypeName);
            } else if (!TextUtils.isEmpty(skuGuid)) {
                // The SKU is fetched from the kernel by guid and its stored subtype name is
                // matched against the mode.
                itemSubType = ItemSubType.fromName(subCategory,
                        PanelKernel.getInstance().getSku(skuGuid, SkuUnit.getSkuType(skuGuid)).getSubType());
            } else {
                itemSubType = ItemSubType.NONE;
            }
            return resolveType(subCategory, itemSubType);
        }

        private static LiveCategory resolveType(final BeautyMode subCategory, final ItemSubType subType) {
            switch (subCategory) {
                case EYE_LINES:
                    return EYE_LINER;
                case EYE_LASHES:
                    // Mascara is only a separate category in consultation; otherwise all lashes
                    // map to EYELASHES.
                    if(!QuickLaunchPreferenceHelper.ConsultationPreference.isActivated()){
                        return EYELASHES;
                    }
                    // In consultation, EYE_LASHES with subtype MASCARA gives MASCARA, while
                    // EYELASHES, NONE or any other subtype gives EYELASHES.
                    switch (subType) {
                        case EYELASHES:
                            return EYELASHES;
                        case MASCARA:
                            return MASCARA;
                        default:
                            return EYELASHES;
                    }
                case EYE_SHADOW:
                    return EYE_SHADOW;
                case EYE_BROW:
                    return EYE_BROW;
                case EYE_CONTACT:
                    return EYE_CONTACT;
                case BLUSH:
                    return BLUSH;
                case LIP_STICK:
                    return LIP_COLOR;
                case SKIN_TONER:
                    return FOUNDATION;
                case HAIR_DYE:
                    return HAIR_COLOR;
                case FACE_CONTOUR:
                    // HIGHLIGHT gives HIGHLIGHT; CONTOUR, NONE and any other subtype give CONTOUR.
                    switch (subType) {
                        case HIGHLIGHT:
                            return HIGHLIGHT;
                        case CONTOUR:
                            return CONTOUR;
                        default:
                            return CONTOUR;
                    }
                default:
                    return DEFAULT_CATEGORY;
            }
        }

        private static boolean isModeAllowed(final BeautyMode subCategory, final Intent intent) {
            // Every mode but HAIR_DYE passes. A null intent only skips the ShopCameraMode check;
            // the allowance can still pass HAIR_DYE.
            return (intent != null && intent.getBooleanExtra("ShopCameraMode", false)) || ConsultationModeUnit.isPeltaRelDeepLinkAllowed() || (subCategory != BeautyMode.HAIR_DYE);
        }
    }

    /**
     * Each tab has an analytics event name and a label id; NONE uses "" and 0.
     */
    public enum TabCategory {
        EFFECTS("effects", R.string.bottomToolBarTab_EFFECTS),
        HAIR("hair", R.string.bottomToolBarTab_HAIR),
        /**
         * The favorites tab has no label (0); CategoryViewHolder shows its image instead of text.
         */
        FAVORITE_LOOKS("my_favorite", 0),
        LOOKS("looks", R.string.bottomToolBarTab_LOOKS),
        MAKEUP("makeup", R.string.bottomToolBarTab_MAKEUP),
        SKINCARE("skincare", R.string.beautifier_skincare),
        PREMIUM("premium", R.string.bottomToolBarTab_PREMIUM),
        ALL("all", R.string.beautifier_all),
        RETOUCH("retouch", R.string.bottomToolBarItem_retouch),
        NONE("", 0);
        private final String eventName;
        private final int textId;

        private TabCategory(final String eventName, final int textId)
        {
            this.eventName = eventName;
            this.textId = textId;
        }

        public final String getEventName() {
            return eventName;
        }

        public final int getTextId() {
            return textId;
        }

        /**
         * Unknown names, including null-safe misses, return NONE; an empty name matches NONE
         * itself.
         */
        public static TabCategory fromEventName(final String eventName) {
            // For example, "makeup" gives MAKEUP, while "Makeup" gives NONE because equals is
            // case-sensitive.
            for (final TabCategory category : values()) {
                if (category.getEventName().equals(eventName)) {
                    return category;
                }
            }
            return NONE;
        }
    }

    /**
     * selectPosition calls the two selection methods only with non-NONE values; BottomTabs
     * selections reach onTabCategorySelected.
     */
    public interface CategoryListener
    {
        void onLiveCategorySelected(LiveCategory liveCategory);
        void onTabCategorySelected(TabCategory tabCategory);

        /** The category selection was cleared (CameraCtrl resets its views then). */
        default void onCategoryCleared() {
        }
    }

    /** The camera screens' form of {@link CategoryListener}. */
    public interface CategorySelectionListener extends CategoryListener
    {
        /**
         * Implementers supply these two methods; the defaults below route the base callbacks to
         * them.
         */
        void onTabSelected(TabCategory tab);
        void onCategorySelected(LiveCategory category);

        @Override
        default void onLiveCategorySelected(LiveCategory liveCategory) {
            onCategorySelected(liveCategory);
        }

        @Override
        default void onTabCategorySelected(TabCategory tabCategory) {
            onTabSelected(tabCategory);
        }
    }

    /**
     * Adds no methods of its own.
     */
    public interface OnCategoryListener extends CategorySelectionListener
    {
    }

    /**
     * Registers its own view type enum, so the ordinals its items return refer to
     * AccessibilityCategoryAdapter.ViewType rather than CategoryAdapter.ViewType.
     */
    private static class AccessibilityCategoryAdapter extends CategoryAdapter {
        AccessibilityCategoryAdapter(final Activity activity, final List<CategoryViewHolderBase.BaseCategoryItem> items) {
            // Passes the accessibility view types to CategoryAdapter's three-argument constructor
            // in place of the default set.
            super(activity, items, Arrays.asList(AccessibilityCategoryAdapter.ViewType.values()));
        }

        /**
         * Wraps every category in an accessibility item, whose view type is always DEFAULT
         * (ordinal 0).
         */
        static List<CategoryViewHolderBase.BaseCategoryItem> createItems(final List<LiveCategory> liveCategories) {
            final List<CategoryViewHolderBase.BaseCategoryItem> items = new ArrayList<>();
            for (final LiveCategory category : liveCategories) {
                items.add(new CategoryViewHolderBase.AccessibilityCategoryItem(category));
            }
            return items;
        }

        enum ViewType implements AdapterTypes.ViewTypeFactory<CategoryViewHolderBase> {
            DEFAULT {
                @Override
                public CategoryViewHolderBase createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                // The inflater argument is not used; one is taken from the parent's context
                // instead.
                final View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_makeup_category_accessibility, parent, false);
                return new AccessibilityCategoryViewHolder(root);
            }
        },
        PADDING {
            @Override
            public CategoryViewHolderBase createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                // A blank view of the computed width, excluded from accessibility so screen
                // readers skip it.
                final View root = new View(parent.getContext());
                root.setLayoutParams(new ViewGroup.LayoutParams(getPaddingWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
                root.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                return new PaddingViewHolder(root);
            }
        };
            /**
             * Width that lets the first and last real item centre: half of the screen width minus
             * one 100dp item, e.g. (1080 - 300) * 0.5 = 390 px.
             */
            private static int getPaddingWidth() {
                return Math.round((Globals.getInstance().getResources().getDisplayMetrics().widthPixels - DimensionUtils.getDimensionPixelSize(R.dimen.t100dp)) * 0.5F);
            }
        }
    }

    /**
     * Base of every row holder; bind receives the item that bindHolder looked up for the position.
     */
    private abstract static class CategoryViewHolderBase extends AdapterTypes.AdapterItemHolder {
        protected CategoryViewHolderBase(final View root) {
            super(root);
        }

        public abstract void bind(BaseCategoryItem item);

        /**
         * Holds either a category or a tab. The other field stays NONE, which is how
         * selectPosition, indexOf and bind tell the two kinds apart.
         */
        private abstract static class BaseCategoryItem implements ItemListAdapter.ItemModel {
            protected LiveCategory category = LiveCategory.NONE;
            protected TabCategory tabCategory = TabCategory.NONE;

            /**
             * Only the category is set; tabCategory keeps its NONE initial value.
             */
            BaseCategoryItem(final LiveCategory category) {
                this.category = category;
            }

            BaseCategoryItem(final TabCategory tabCategory) {
                this.tabCategory = tabCategory;
            }

            /**
             * Returns an ordinal of the owning adapter's view type enum; getItemViewType passes it
             * to RecyclerView as the view type.
             */
            public abstract int getViewType();
        }

        private static class AccessibilityCategoryItem extends BaseCategoryItem {
            AccessibilityCategoryItem(final LiveCategory category) {
                super(category);
            }

            @Override
            public int getViewType() {
                // Always ordinal 0 of the accessibility enum.
                return AccessibilityCategoryAdapter.ViewType.DEFAULT.ordinal();
            }
        }

        private static class CategoryItem extends BaseCategoryItem {
            /**
             * Set only for tab items; category items keep false.
             */
            private boolean hasPremium;

            CategoryItem(final LiveCategory category) {
                super(category);
            }

            CategoryItem(final TabCategory tabCategory, final boolean hasPremium) {
                super(tabCategory);
                this.hasPremium = hasPremium;
            }

            /**
             * View type is chosen at bind time from static state, so video mode and panel state
             * changes apply when rows are next rebound.
             */
            @Override
            public int getViewType() {
                // Checked in order: video consultation, then consultation, then premium, then the
                // plain layouts. For example, the tab strip with premium and the panel hidden
                // gives SMALLER_PADDING_PHOTO_MODE, ordinal 3.
                if (VideoConsultationUtility.isEnabled()) {
                    return (isVideoMode
                            ? CategoryAdapter.ViewType.BA_FLATTEN
                            : CategoryAdapter.ViewType.USER_FLATTEN).ordinal();
                }
                // Consultation rows use one layout whatever the panel-shown state.
                if (QuickLaunchPreferenceHelper.ConsultationPreference.isActivated()) {
                    return CategoryAdapter.ViewType.DEFAULT.ordinal();
                }
                // hasPremium is the same on every tab item, so all tab rows switch to the narrower
                // layouts together.
                if (hasPremium) {
                    return (isPanelShown
                            ? CategoryAdapter.ViewType.SMALLER_PADDING_VIDEO_MODE
                            : CategoryAdapter.ViewType.SMALLER_PADDING_PHOTO_MODE).ordinal();
                }
                return (isPanelShown
                        ? CategoryAdapter.ViewType.VIDEO_MODE
                        : CategoryAdapter.ViewType.PHOTO_MODE).ordinal();
            }
        }
    }

    /**
     * Adapter for both the category strip and the tab strip; rows differ only in the items and
     * view types they carry.
     */
    private static class CategoryAdapter extends ItemListAdapter<CategoryViewHolderBase.BaseCategoryItem, CategoryViewHolderBase> {

        /**
         * The view type id is the constant's ordinal: DEFAULT 0 up to PADDING 7, so reordering
         * constants changes the ids that items return. Each constant keeps its layout resource.
         */
        enum ViewType implements AdapterTypes.ViewTypeFactory<CategoryViewHolderBase> {
            DEFAULT(R.layout.item_makeup_category) {
                @Override
                public CategoryViewHolderBase createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                    final View root = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
                    return new CategoryViewHolder(root);
                }
            },
            PHOTO_MODE(R.layout.item_makeup_category_photo) {
                @Override
                public CategoryViewHolderBase createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                    final View root = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
                    return new CategoryViewHolder(root);
                }
            },
            VIDEO_MODE(R.layout.item_makeup_category_video) {
                @Override
                public CategoryViewHolderBase createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                    final View root = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
                    return new CategoryViewHolder(root);
                }
            },
            SMALLER_PADDING_PHOTO_MODE(R.layout.item_makeup_category_photo_smaller_padding) {
                @Override
                public CategoryViewHolderBase createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                    final View root = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
                    return new CategoryViewHolder(root);
                }
            },
            SMALLER_PADDING_VIDEO_MODE(R.layout.item_makeup_category_video_smaller_padding) {
                @Override
                public CategoryViewHolderBase createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                    final View root = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
                    return new CategoryViewHolder(root);
                }
            },
            BA_FLATTEN(R.layout.unit_live_makeup_menu_flatten_item_ba) {
                @Override
                public CategoryViewHolderBase createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                    final View root = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
                    return new CategoryViewHolder(root);
                }
            },
            USER_FLATTEN(R.layout.unit_live_makeup_menu_flatten_item) {
                @Override
                public CategoryViewHolderBase createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                    final View root = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
                    return new CategoryViewHolder(root);
                }
            },
            /**
             * -1 is never inflated; this constant builds a plain View instead.
             */
            PADDING(-1) {
                @Override
                public CategoryViewHolderBase createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                    final View root = new View(parent.getContext());
                    // Same width as the accessibility padding, but its accessibility importance is
                    // left unchanged.
                    root.setLayoutParams(new ViewGroup.LayoutParams(getPaddingWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
                    return new PaddingViewHolder(root);
                }
            };

            final int layoutId;

            ViewType(final int layoutId) {
                this.layoutId = layoutId;
            }

            /**
             * Same formula as the accessibility padding width.
             */
            private static int getPaddingWidth() {
                return Math.round((Globals.getInstance().getResources().getDisplayMetrics().widthPixels - DimensionUtils.getDimensionPixelSize(R.dimen.t100dp)) * 0.5F);
            }
        }

        /**
         * Each category becomes a CategoryItem with tab NONE and hasPremium false.
         */
        static List<CategoryViewHolderBase.BaseCategoryItem> createItems(final List<LiveCategory> liveCategories) {
            final List<CategoryViewHolderBase.BaseCategoryItem> items = new ArrayList<>();
            for (final LiveCategory category : liveCategories) {
                items.add(new CategoryViewHolderBase.CategoryItem(category));
            }
            return items;
        }

        /**
         * Each tab becomes a CategoryItem with category NONE.
         */
        static List<CategoryViewHolderBase.BaseCategoryItem> createTabItems(final List<TabCategory> tabCategories) {
            final List<CategoryViewHolderBase.BaseCategoryItem> items = new ArrayList<>();
            // Every tab item records whether premium is present so all rows use the narrower
            // padding layouts together.
            final boolean hasPremium = tabCategories.contains(TabCategory.PREMIUM);
            for (final TabCategory tabCategory : tabCategories) {
                items.add(new CategoryViewHolderBase.CategoryItem(tabCategory, hasPremium));
            }
            return items;
        }

        /**
         * Registers all eight view types of this adapter.
         */
        CategoryAdapter(final Activity activity, final List<CategoryViewHolderBase.BaseCategoryItem> items) {
            this(activity, items, Arrays.asList(ViewType.values()));
        }

        CategoryAdapter(final Activity activity, final List<CategoryViewHolderBase.BaseCategoryItem> items, final List<? extends AdapterTypes.ViewTypeFactory<CategoryViewHolderBase>> viewTypeFactories)
        {
            super(activity, viewTypeFactories);
            // Items are set once here; updateCategories later replaces them through setItems.
            setItems(items);
        }

        @Override
        public int getItemViewType(final int position) {
            // Delegates to the item, so each row's layout comes from the static state at the time
            // RecyclerView asks.
            return getItem(position).getViewType();
        }

        @Override
        public void bindHolder(final CategoryViewHolderBase holder, final int position) {
            // The base bind runs first, then the typed bind receives the item at this position.
            super.bindHolder(holder, position);
            holder.bind(getItem(position));
        }

        /**
         * Returns the first index whose category matches, or -1 when empty or absent.
         */
        int indexOf(final LiveCategory liveCategory) {
            // First match only. For example, the eleven-entry default list gives indexOf(LOOKS) =
            // 4.
            if (getItemCount() <= 0) {
                return -1;
            }
            for (int index = 0; index < getItemCount(); ++index) {
                if (getItem(index).category == liveCategory) {
                    return index;
                }
            }
            return -1;
        }

        /**
         * On a category strip every item's tab is NONE, so indexOf(TabCategory.NONE) returns 0
         * there.
         */
        int indexOf(final TabCategory tabCategory) {
            if (getItemCount() <= 0) {
                return -1;
            }
            for (int index = 0; index < getItemCount(); ++index) {
                if (getItem(index).tabCategory == tabCategory) {
                    return index;
                }
            }
            return -1;
        }
    }

    private static class CategoryAdapterFactory {
        /**
         * The accessibility adapter is chosen only for flat strips; the tab strip always uses the
         * plain adapter.
         */
        static CategoryAdapter create(final Activity activity, final List<LiveCategory> liveCategories, final boolean isAccessibilityOn) {
            return isAccessibilityOn ? new AccessibilityCategoryAdapter(activity, AccessibilityCategoryAdapter.createItems(liveCategories))
                    : new CategoryAdapter(activity, CategoryAdapter.createItems(liveCategories));
        }

        /**
         * Tab items record whether PREMIUM is present, which picks their padding layout.
         */
        static CategoryAdapter createTabAdapter(final Activity activity, final List<TabCategory> tabCategories) {
            return new CategoryAdapter(activity, CategoryAdapter.createTabItems(tabCategories));
        }
    }

    private static class CategoryViewHolder extends CategoryViewHolderBase {
        protected final TextView categoryText;
        protected final ImageView categoryImage;
        protected final View redDot;

        /**
         * Layouts may lack some of these ids, so findViewById can return null.
         */
        CategoryViewHolder(final View root) {
            super(root);
            this.categoryText = root.findViewById(R.id.category);
            if (null != this.categoryText) {
                // Sans serif is set once here; accessibility rows change the face on every bind.
                this.categoryText.setTypeface(Typeface.SANS_SERIF);
            }
            this.categoryImage = root.findViewById(R.id.categoryImage);
            this.redDot = root.findViewById(R.id.redDot);
        }

        @Override
        public void bind(CategoryViewHolderBase.BaseCategoryItem item) {
            if (this.categoryText != null) {
                if (item.category != LiveCategory.NONE) {
                    // Uppercased with the locale from LocaleUtils.
                    this.categoryText.setText(Globals.getInstance().getString(item.category.textId).toUpperCase(LocaleUtils.getLocale()));
                    // Download colouring applies only to BA_FLATTEN rows in video mode; other rows
                    // keep their layout's text colour.
                    if (VideoConsultationUtility.isEnabled() && isVideoMode && item.getViewType() == CategoryAdapter.ViewType.BA_FLATTEN.ordinal()) {
                        if (VideoConsultationUtility.getInstance().getDownloadedCategories().contains(item.category)) {
                            // If the colour state list cannot be loaded, the error is logged and
                            // plain white is used.
                            try {
                                this.categoryText.setTextColor(ContextCompat.getColorStateList(AppContext.getContext(), R.color.color_selector_live_cam_menu_tab_text_video_consultation_ba));
                            } catch (final Throwable thr) {
                                Log.e(TAG, "getColorStateList fail", thr);
                                this.categoryText.setTextColor(ColorResolver.getColor(R.color.white));
                            }
                        } else {
                            this.categoryText.setTextColor(ColorResolver.getColor(R.color.text_highlight_alpha));
                        }
                    }
                } else if (item.tabCategory != TabCategory.NONE) {
                    // The favorites tab shows its icon instead of text; other tabs show text and
                    // hide the image.
                    if (item.tabCategory != TabCategory.FAVORITE_LOOKS) {
                        this.categoryText.setText(Globals.getInstance().getString(item.tabCategory.getTextId()).toUpperCase(LocaleUtils.getLocale()));
                        this.categoryText.setVisibility(View.VISIBLE);
                        this.categoryImage.setVisibility(View.GONE);
                    } else {
                        this.categoryText.setVisibility(View.GONE);
                        this.categoryImage.setVisibility(View.VISIBLE);
                    }
                }
            }
            // The red dot shows only on an unvisited premium tab.
            if (this.redDot != null && item.tabCategory != TabCategory.NONE) {
                this.redDot.setVisibility((item.tabCategory != TabCategory.PREMIUM || PreferenceHelper.isPremiumTabVisited())
                        ? View.INVISIBLE
                        : View.VISIBLE);
            }
        }
    }

    /**
     * Used only by AccessibilityCategoryAdapter, whose items always carry a category.
     */
    private static class AccessibilityCategoryViewHolder extends CategoryViewHolder {
        AccessibilityCategoryViewHolder(final View root) {
            super(root);
        }

        @Override
        public void bind(CategoryViewHolderBase.BaseCategoryItem item) {
            if (this.categoryText != null) {
                // Bold text marks the activated item for accessibility users; the content
                // description adds the button suffix.
                this.categoryText.setTypeface(this.categoryText.isActivated() ? Typeface.DEFAULT_BOLD : Typeface.SANS_SERIF);
                this.categoryText.setText(Globals.getInstance().getString(item.category.textId).toUpperCase(LocaleUtils.getLocale()));
                // The content description is the label (not uppercased) followed by the
                // accessibility button suffix.
                this.categoryText.setContentDescription(Globals.getInstance().getString(item.category.textId) + Globals.getInstance().getString(R.string.accessibility_button));
            }
        }
    }

    /**
     * Padding rows carry no data.
     */
    private static class PaddingViewHolder extends CategoryViewHolderBase {
        PaddingViewHolder(final View root) {
            super(root);
        }

        /**
         * Nothing to bind; the padding width is fixed when the view is created.
         */
        @Override
        public void bind(final CategoryViewHolderBase.BaseCategoryItem item) {
        }
    }

    /**
     * A separate row of five tabs, each with a photo and a video label view. Selection state is
     * kept in the views' selected flags, not in fields, and the row's root is hidden by every
     * strip setup in LiveCategoryCtrl.
     */
    private static class BottomTabs {
        private final ClickWrapper clickWrapper;
        private final View root;
        private final TabSelectionListener listener;
        private final FavoriteChecker favoriteChecker;

        private final View effectsTab;
        private final View hairTab;
        private final View favoriteTab;
        private final View looksTab;
        private final View makeupTab;

        private final TextView effectsText;
        private final TextView hairText;
        private final TintableImageView favoriteImage;
        private final TextView looksText;
        private final TextView makeupText;

        private final View effectsTextVideo;
        private final View hairTextVideo;
        private final View favoriteImageVideo;
        /**
         * There is a single dot view, shared by the photo and video layouts.
         */
        private final View favoriteRedDot;
        private final View looksTextVideo;
        private final View makeupTextVideo;

        BottomTabs(final ClickWrapper clickWrapper, final View root, final TabSelectionListener listener, final FavoriteChecker favoriteChecker) {
            this.clickWrapper = clickWrapper;
            this.root = root;

            this.effectsTab = root.findViewById(R.id.liveCameraMenuBottomTabEffects);
            this.hairTab = root.findViewById(R.id.liveCameraMenuBottomTabHair);
            this.favoriteTab = root.findViewById(R.id.liveCameraMenuBottomTabFavoriteLooks);
            this.looksTab = root.findViewById(R.id.liveCameraMenuBottomTabLooks);
            this.makeupTab = root.findViewById(R.id.liveCameraMenuBottomTabMakeup);

            this.effectsText = root.findViewById(R.id.liveCameraMenuBottomTabEffectsText);
            this.hairText = root.findViewById(R.id.liveCameraMenuBottomTabHairText);
            this.favoriteImage = root.findViewById(R.id.liveCameraMenuBottomTabFavoriteLooksImage);
            this.looksText = root.findViewById(R.id.liveCameraMenuBottomTabLooksText);
            this.makeupText = root.findViewById(R.id.liveCameraMenuBottomTabMakeupText);

            this.effectsTextVideo = root.findViewById(R.id.liveCameraMenuBottomTabEffectsText_video);
            this.hairTextVideo = root.findViewById(R.id.liveCameraMenuBottomTabHairText_video);
            this.favoriteImageVideo = root.findViewById(R.id.liveCameraMenuBottomTabFavoriteLooksImage_video);
            this.favoriteRedDot = root.findViewById(R.id.liveCameraMenuBottomTabFavoriteLooksRedDot);
            this.looksTextVideo = root.findViewById(R.id.liveCameraMenuBottomTabLooksText_video);
            this.makeupTextVideo = root.findViewById(R.id.liveCameraMenuBottomTabMakeupText_video);

            this.listener = listener;
            this.favoriteChecker = favoriteChecker;

            // Effects is hidden in consultation.
            this.effectsTab.setVisibility((QuickLaunchPreferenceHelper.ConsultationPreference.isActivated()
                    ? View.GONE : View.VISIBLE));
            // The hair tab is hidden on API level 19 and below.
            this.hairTab.setVisibility(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT ? View.VISIBLE : View.GONE);

            // The favorites check starts during construction, so the dot may appear before any tab
            // is used; click handlers are bound afterwards.
            this.subscribeFavorite();
            this.bindClicks();
        }

        /**
         * The result arrives through the checker's callbacks, on the main thread when the checker
         * is subscribePanelData.
         */
        void subscribeFavorite() {
            this.favoriteChecker.hasFavorite(
                    (hasFavorite) -> onFavoriteDotChecked(hasFavorite),
                    (throwable) -> onFavoriteDotError(throwable));
        }

        private void onFavoriteDotChecked(final Boolean hasFavorite) throws Exception {
            Log.d(TAG, "initFavoriteLooksRedDot hasFavorite: " + hasFavorite);
            // The dot needs both existing favorites and the stored flag.
            if (hasFavorite && PreferenceHelper.shouldShowMakeupCamFavoriteRedDot()) {
                showFavoriteDot();
            }
        }

        /**
         * An error leaves the dot as it was and is only logged.
         */
        private static void onFavoriteDotError(final Throwable e) throws Exception {
            Log.e(TAG, "initFavoriteLooksRedDot error: ", e);
        }

        /**
         * Sets only the row's root; each tab keeps its own visibility.
         */
        void setTabsVisibility(final int visibility) {
            this.root.setVisibility(visibility);
        }

        /**
         * Only the label views swap; tab containers and click handlers stay the same.
         */
        void applyVideoLayout() {
            this.effectsText.setVisibility(View.GONE);
            this.hairText.setVisibility(View.GONE);
            this.favoriteImage.setVisibility(View.GONE);
            this.looksText.setVisibility(View.GONE);
            this.makeupText.setVisibility(View.GONE);

            this.effectsTextVideo.setVisibility(View.VISIBLE);
            this.hairTextVideo.setVisibility(View.VISIBLE);
            this.favoriteImageVideo.setVisibility(View.VISIBLE);
            this.looksTextVideo.setVisibility(View.VISIBLE);
            this.makeupTextVideo.setVisibility(View.VISIBLE);
        }

        /**
         * The exact reverse of applyVideoLayout.
         */
        void applyPhotoLayout() {
            this.effectsText.setVisibility(View.VISIBLE);
            this.hairText.setVisibility(View.VISIBLE);
            this.favoriteImage.setVisibility(View.VISIBLE);
            this.looksText.setVisibility(View.VISIBLE);
            this.makeupText.setVisibility(View.VISIBLE);

            this.effectsTextVideo.setVisibility(View.GONE);
            this.hairTextVideo.setVisibility(View.GONE);
            this.favoriteImageVideo.setVisibility(View.GONE);
            this.looksTextVideo.setVisibility(View.GONE);
            this.makeupTextVideo.setVisibility(View.GONE);
        }

        /**
         * Shows the dot with no condition; the checks happen in the callers.
         */
        void showFavoriteDot() {
            this.favoriteRedDot.setVisibility(View.VISIBLE);
        }

        /**
         * INVISIBLE keeps the dot's space in the layout.
         */
        void hideFavoriteDot() {
            this.favoriteRedDot.setVisibility(View.INVISIBLE);
        }

        /**
         * Reselecting an already selected tab does nothing. Visible photo or video views decide
         * the state, except LOOKS, which always reads the photo text.
         */
        private void selectTab(final TabCategory tab, boolean isDirectlyClicked) {
            final boolean isSelected;
            switch (tab) {
                case EFFECTS:
                    isSelected = effectsText.getVisibility() == View.VISIBLE
                            ? effectsText.isSelected() : effectsTextVideo.isSelected();
                    break;
                case HAIR:
                    isSelected = hairText.getVisibility() == View.VISIBLE
                            ? hairText.isSelected() : hairTextVideo.isSelected();
                    break;
                case FAVORITE_LOOKS:
                    isSelected = favoriteImage.getVisibility() == View.VISIBLE
                            ? favoriteImage.isSelected() : favoriteImageVideo.isSelected();
                    break;
                case LOOKS:
                    isSelected = looksText.isSelected();
                    break;
                case MAKEUP:
                    isSelected = makeupText.getVisibility() == View.VISIBLE
                            ? makeupText.isSelected() : makeupTextVideo.isSelected();
                    break;
                default:
                    isSelected = false;
            }
            if (isSelected) {
                return;
            }

            // Each photo label is selected only for its own tab and set bold when selected.
            this.effectsText.setSelected(tab == TabCategory.EFFECTS);
            this.effectsText.setTypeface(null, (tab == TabCategory.EFFECTS ? Typeface.BOLD : Typeface.NORMAL));

            this.hairText.setSelected(tab == TabCategory.HAIR);
            this.hairText.setTypeface(null, (tab == TabCategory.HAIR ? Typeface.BOLD : Typeface.NORMAL));

            this.favoriteImage.setSelected(tab == TabCategory.FAVORITE_LOOKS);
            // When selected, the image is tinted with the highlight colour list; otherwise the
            // filter is cleared with null.
            this.favoriteImage.setColorFilter((tab == TabCategory.FAVORITE_LOOKS ? ContextCompat.getColorStateList(AppContext.getContext(), R.color.live_cam_menu_tab_text_highlight) : null));
            // Opening favorites clears the dot and both stored flags so it stays hidden
            // afterwards.
            if (tab == TabCategory.FAVORITE_LOOKS && this.favoriteRedDot.getVisibility() == View.VISIBLE) {
                hideFavoriteDot();
                PreferenceHelper.setShowMakeupCamFavoriteRedDot(false);
                PreferenceHelper.setFavoriteLooksUpdated(false);
            }

            this.looksText.setSelected(tab == TabCategory.LOOKS);
            this.looksText.setTypeface(null, (tab == TabCategory.LOOKS ? Typeface.BOLD : Typeface.NORMAL));

            this.makeupText.setSelected(tab == TabCategory.MAKEUP);
            this.makeupText.setTypeface(null, (tab == TabCategory.MAKEUP ? Typeface.BOLD : Typeface.NORMAL));

            // Video views mirror the photo ones, so switching layouts later shows the same
            // selection.
            this.effectsTextVideo.setSelected(tab == TabCategory.EFFECTS);
            this.hairTextVideo.setSelected(tab == TabCategory.HAIR);
            this.favoriteImageVideo.setSelected(tab == TabCategory.FAVORITE_LOOKS);
            this.looksTextVideo.setSelected(tab == TabCategory.LOOKS);
            this.makeupTextVideo.setSelected(tab == TabCategory.MAKEUP);

            // Runs after every view is updated; LiveCategoryCtrl forwards it to categoryListener.
            this.listener.onTabSelected(tab, isDirectlyClicked);
        }

        /**
         * Every tab click goes through clickWrapper, and each passes isDirectlyClicked as true.
         */
        private void bindClicks() {
            this.effectsTab.setOnClickListener(this.clickWrapper.wrap(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    selectTab(TabCategory.EFFECTS, true);
                }
            }));

            this.hairTab.setOnClickListener(this.clickWrapper.wrap(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    selectTab(TabCategory.HAIR, true);
                }
            }));

            // Favorites go through the asynchronous check instead of selecting directly.
            this.favoriteTab.setOnClickListener(this.clickWrapper.wrap((view) -> onFavoriteClick(view)));

            this.looksTab.setOnClickListener(this.clickWrapper.wrap(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    selectTab(TabCategory.LOOKS, true);
                }
            }));

            this.makeupTab.setOnClickListener(this.clickWrapper.wrap(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    selectTab(TabCategory.MAKEUP, true);
                }
            }));
        }

        /**
         * Favorites open only when some exist; otherwise, or on error, the listener is told so it
         * can show the no-favorites dialog.
         */
        private void onFavoriteClick(final View view) {
            this.favoriteChecker.hasFavorite(
                    (hasFavorite) -> onFavoriteChecked(hasFavorite),
                    (error) -> onFavoriteError(error));
        }

        /**
         * True selects the favorites tab; false passes the tap to the listener.
         */
        private void onFavoriteChecked(final Boolean hasFavorite) throws Exception {
            Log.d(TAG, "mTabFavoriteLooks onClick hasFavorite: " + hasFavorite);
            if (hasFavorite) {
                selectTab(TabCategory.FAVORITE_LOOKS, true);
            } else {
                listener.onTabTapped(TabCategory.FAVORITE_LOOKS);
            }
        }

        /**
         * Errors are logged and reported like having no favorites.
         */
        private void onFavoriteError(final Throwable e) throws Exception {
            Log.e(TAG, "mTabFavoriteLooks onClick error: ", e);
            listener.onTabTapped(TabCategory.FAVORITE_LOOKS);
        }

        /**
         * onTabSelected follows a real change of tab; onTabTapped is used only for favorites
         * without content.
         */
        interface TabSelectionListener {
            void onTabSelected(TabCategory tab, boolean isDirectlyClicked);
            void onTabTapped(TabCategory tab);
        }

        /**
         * Delivers the result through callbacks; LiveCategoryCtrl passes subscribePanelData.
         */
        interface FavoriteChecker {
            void hasFavorite(Consumer<? super Boolean> onSuccess, Consumer<? super Throwable> onError);
        }
    }
}
