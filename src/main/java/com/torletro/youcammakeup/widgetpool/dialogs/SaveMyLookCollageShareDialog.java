/*
 * Shows a swipeable pager of collage previews for the current makeup session and lets the user
 * save, share, print or get a QR code for the page in view. initData must run before the view is
 * built: it reads the arguments into mode, picks a collage sku from the session, queues local
 * templates in pendingTemplates and starts remote template requests. onActivityCreated wires the
 * views and creates the adapter, and onStart flushes pendingTemplates to the back of it; remote
 * results are later inserted at the front. Every save-based action goes through savePhoto, which
 * caches exported ids per page index. releaseResources, run from onDestroyView, tears the pager,
 * adapter, id cache and StatusManager registration down.
 */
package com.torletro.youcammakeup.widgetpool.dialogs;

import static com.pf.common.checks.NonNullChecks.checkNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.print.PrintHelper;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.FutureCallback;
import app.multilayer.BaseDialogFragment;
import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.CameraLauncher;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.ImageStateCenter;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.clflurry.YMKBeforeAfterEvent;
import com.torletro.youcammakeup.clflurry.YMKLogger;
import com.torletro.youcammakeup.clflurry.YMKPhoto_QrcodeEvent;
import com.torletro.youcammakeup.clflurry.YMKResultPagePopupEvent;
import com.torletro.youcammakeup.clflurry.YMKShareToEvent;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.ShareActionProvider;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.EditState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.CollageTemplateRequest;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.CollageTemplateRequest.CollageTemplateCallback;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper.ConsultationPreference;
import com.torletro.youcammakeup.kernelctrl.preference.ToolbarPreferences;
import com.torletro.youcammakeup.kernelctrl.sku.PanelKernel;
import com.torletro.youcammakeup.kernelctrl.sku.SkuRenderer;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.VenusImageInput;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.masteraccess.Exporter;
import exporter.ImageExporter;
import com.torletro.youcammakeup.pages.editview.savemylook.collage.CollagePagerAdapter;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.template.PanelDataCenter.LookType;
import com.torletro.youcammakeup.unit.event.EventNavigator;
import com.torletro.youcammakeup.unit.event.EventUnit;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.utility.ViewAnimationUtils;
import com.torletro.youcammakeup.utility.brandcampaign.ShareUtils;
import com.torletro.youcammakeup.activity.CameraActivity;
import com.torletro.youcammakeup.activity.LandscapeMarker;
import com.torletro.youcammakeup.activity.LandscapePhotoQRCodeActivity;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimsactivity.PhotoQRCodeActivity;
import com.torletro.youcammakeup.consultation.ConsultationCollageTemplates;
import com.torletro.youcammakeup.consultation.ConsultationModeUnit;
import com.torletro.youcammakeup.widgetpool.collageBasicView.CollageTemplateSource;
import com.pf.common.AppContext;
import futures.FutureUtils;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.ActivityUtils;
import imaging.BitmapUtils;
import com.pf.common.utility.ClickWrapper;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ColorResolver;
import com.pf.common.utility.Log;
import com.torletro.youcammakeup.utility.ToastUtils;
import com.pf.ymk.model.BeautyMode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import w.IndicatorView;
import w.LoadingCircleView;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;

public class SaveMyLookCollageShareDialog extends BaseDialogFragment {

    /**
     * Static, so every instance of this dialog in the process shares one id; it keys the event sku
     * registration with StatusManager that releaseResources clears again.
     */
    public static final UUID INSTANCE_ID = UUID.randomUUID();
    /**
     * Key of the page last reported to analytics; it suppresses repeat logs for the same page and
     * is sent with the campaign popup events.
     */
    private String currentTemplateKey = "";
    private ViewPager collageViewPager;
    private CollagePagerAdapter pagerAdapter;
    private DataSetObserver dataSetObserver;
    /**
     * Templates gathered before the adapter can take them; notifyPagerAdapter appends the whole
     * list to the back of the adapter.
     */
    private final List<CollageTemplateSource.CollageTemplateItem> pendingTemplates = new LinkedList<>();
    /**
     * Set when classic or sku templates were already found locally, or always in campaign modes; a
     * new template callback copies it into its skuAdded flag.
     */
    private boolean hasRemoteTemplates = false;
    /**
     * Maps a pager index to the id of its exported collage, so repeated save, share or QR actions
     * on one page reuse the first export; releaseResources sets it to null, which the export
     * callback checks.
     */
    private SparseArray<Long> savedPhotoIds = new SparseArray<>();
    /**
     * Starts as the default sku id, then loadCollageTemplates replaces it with the session's
     * common sku or with -2 when a campaign id is set.
     */
    private long collageSkuId = SkuUnit.INSTANCE.getDefaultSkuId();
    /**
     * Key rendered from the session slot whose sku matches collageSkuId; when it is non-empty,
     * loadTemplatesForSku narrows the sku templates to a single item.
     */
    private String selectedTemplateKey = "";
    /**
     * Set when templates for collageSkuId itself were found locally; a new template callback
     * copies it into its defaultAdded flag.
     */
    private boolean templateLoaded;
    /**
     * Lets the first adapter change log the page then in view, which no page change has reported
     * yet.
     */
    private boolean firstPageSelection = true;

    /**
     * Each key doubles as the name of a boolean fragment argument read by modeFromArguments.
     */
    public enum Mode {
        NORMAL("Normal"),
        BRAND_CAMPAIGN("Brand_Campaign"),
        BC_CONTEST("BC_Contest");

        private final String key;

        Mode(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        /**
         * Both non-normal modes share the campaign behavior: slide animation, close button, popup
         * events and no before/after page logs.
         */
        public static boolean isCampaign(Mode m) {
            return m == BRAND_CAMPAIGN || m == BC_CONTEST;
        }
    }

    private Mode mode = Mode.NORMAL;
    private String eventId = "";
    private String campaignId = "";
    private View leftButtonText;
    private View middleButtonText;
    private View rightButtonText;
    /**
     * onStart runs on each restart of the fragment; this flag limits its body to the first call.
     */
    private boolean started;
    /**
     * True only when the COLLAGE_DONE_TARGET argument equals CameraActivity's class name;
     * doneListener then relaunches the camera instead of opening the consultation link.
     */
    private boolean returnsToCamera;
    private boolean showSaveButton;

    /**
     * The capability flags are read from the current brand once, when the dialog object is built;
     * printing also needs PrintHelper.systemSupportsPrint().
     */
    private final boolean canShare = ConsultationModeUnit.getCurrentBrand().isShareEnabled();
    private final boolean canGetPhoto = ConsultationModeUnit.getCurrentBrand().isGetPhotoEnabled();
    private final boolean canPrint = ConsultationModeUnit.getCurrentBrand().isPrintEnabled() && PrintHelper.systemSupportsPrint();
    private final boolean allActionsAvailable = canShare && canGetPhoto && canPrint;
    /**
     * True when any of the three actions is off. For example, share and get photo on but print off
     * gives false, true here, so setupBottomButtonsLimited uses setupBottomButtons and shows Share
     * in the middle and Get photo on the right.
     */
    private final boolean limitedActions = !allActionsAvailable;
    /**
     * Passed to EventNavigator when a contest entry is opened, so setLookType must be called
     * before the contest share button is tapped.
     */
    private LookType lookType = LookType.NONE;

    /**
     * Logs BACK with the current page key, or an empty key when the adapter has no pages, then
     * dismisses.
     */
    private final View.OnClickListener backListener = v -> {
        String templateKey = "";
        if (pagerAdapter.getCount() > 0) {
            final CollageTemplateSource.CollageTemplateItem item = pagerAdapter.getItem(collageViewPager.getCurrentItem());
            templateKey = item.key;
        }
        new YMKBeforeAfterEvent(YMKBeforeAfterEvent.Operation.BACK, templateKey).send();
        SaveMyLookCollageShareDialog.this.dismiss();
    };
    /**
     * Sends the same BACK operation as the back button, but also navigates after dismissing: to
     * the camera (unless already inside CameraActivity) when returnsToCamera is set, otherwise to
     * the consultation link.
     */
    private final View.OnClickListener doneListener = v -> {
        SaveMyLookCollageShareDialog.this.dismiss();
        String templateKey = "";
        if (pagerAdapter.getCount() > 0) {
            final CollageTemplateSource.CollageTemplateItem item = pagerAdapter.getItem(collageViewPager.getCurrentItem());
            templateKey = item.key;
        }
        new YMKBeforeAfterEvent(YMKBeforeAfterEvent.Operation.BACK, templateKey).send();
        if (returnsToCamera) {
            if (!(getActivity() instanceof CameraActivity)) {
                // The IGNORE_ON_NEW_INTENT extra goes along with the launch intent built here.
                CameraLauncher.start(getActivity(), new Intent().putExtra("IGNORE_ON_NEW_INTENT", true));
            }
        } else {
            ConsultationModeUnit.openConsultationLink(getActivity());
        }
    };
    /**
     * Unlike back and done, this logs HOME and opens the consultation link without dismissing the
     * dialog.
     */
    private final View.OnClickListener homeListener = v -> {
        String templateKey = "";
        if (pagerAdapter.getCount() > 0) {
            final CollageTemplateSource.CollageTemplateItem item = pagerAdapter.getItem(collageViewPager.getCurrentItem());
            templateKey = item.key;
        }
        new YMKBeforeAfterEvent(YMKBeforeAfterEvent.Operation.HOME, templateKey).send();
        ConsultationModeUnit.openConsultationLink(getActivity());
    };
    /**
     * Shared by the Share button in normal and consultation layouts; the tapped view stays
     * disabled from the tap until sharing finishes or the follow-up share dialog is dismissed.
     */
    private final View.OnClickListener shareListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            String templateKey = "";
            if (pagerAdapter.getCount() > 0) {
                final CollageTemplateSource.CollageTemplateItem item = pagerAdapter.getItem(collageViewPager.getCurrentItem());
                templateKey = item.key;
            }
            new YMKBeforeAfterEvent(YMKBeforeAfterEvent.Operation.SHARE, templateKey).send();
            v.setEnabled(false);
            showWaitingCursor();
            // savePhoto either reuses the page's cached export or exports the bitmap first; the
            // share continues in shareAfterSave with the resulting URI.
            savePhoto(uri -> shareAfterSave(v, uri));
        }

        // Stops when either the fragment or its activity fails the access check, leaving the
        // waiting cursor and the disabled button as they are. In consultation mode a brand with
        // exactly one share action type shares straight to that target; every other case opens
        // ShareDialog2 with the URI.
        private void shareAfterSave(final View v, final Uri uri) {
            final ActivityUtils.AccessResult accessResult = AccessChecker.forFragment(SaveMyLookCollageShareDialog.this);
            final ActivityUtils.AccessResult checkResult = AccessChecker.forActivity(getActivity());
            if (!AccessChecker.allOf(checkResult, accessResult).pass()) {
                return;
            }

            hideWaitingCursor();
            Uri shareUri = uri;
            // The brand's email subject and content ride along as EMAIL_SUBJECT and EMAIL_CONTENT
            // query parameters, but only when the subject is non-empty.
            if (ConsultationPreference.isActivated()) {
                if (!TextUtils.isEmpty(ConsultationModeUnit.getCurrentBrand().getEmailSubject())) {
                    shareUri = uri.buildUpon()
                            .appendQueryParameter("EMAIL_SUBJECT", ConsultationModeUnit.getCurrentBrand().getEmailSubject())
                            .appendQueryParameter("EMAIL_CONTENT", ConsultationModeUnit.getCurrentBrand().getEmailContent())
                            .build();
                }
                final List<ShareActionProvider.ShareActionType> shareActionTypes = ConsultationModeUnit.getCurrentBrand().getShareActionTypes();
                final int shareTypeSize = shareActionTypes.size();
                // With one configured type no chooser is shown; ShareUtils maps the type to its
                // target through targetsByActionType.
                if (shareTypeSize == 1) {
                    final ShareActionProvider.ShareActionType type = shareActionTypes.get(0);
                    final ShareUtils.ShareContent shareParams = new ShareUtils.ShareContent.ShareContentBuilder()
                            .setSubject(ConsultationModeUnit.getCurrentBrand().getEmailSubject())
                            .setContent(ConsultationModeUnit.getCurrentBrand().getEmailContent())
                            .setUri(shareUri)
                            .setTarget(ShareUtils.targetsByActionType.get(type))
                            .build();
                    ShareUtils.share(getActivity(), shareParams);
                    v.setEnabled(true);
                    return;
                }
            }
            final Bundle bundle = new Bundle();
            bundle.putString("BUNDLE_KEY_TITLE", ShareOptionsHolder.shareOptions);
            bundle.putParcelable("BUNDLE_KEY_URI", shareUri);
            final ShareDialog2 shareToMoreDialog = new ShareDialog2();
            shareToMoreDialog.setArguments(bundle);
            // The button is re-enabled only when the share dialog is dismissed.
            shareToMoreDialog.setDismissListener(dialog -> enableView(v, dialog));

            // Without a live fragment manager the share dialog is not shown and the button stays
            // disabled.
            final FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager == null || fragmentManager.isDestroyed()) {
                return;
            }
            final FragmentTransaction ft = fragmentManager.beginTransaction();
            // Any earlier dialog tagged ShareDialog is removed in the same transaction, so only
            // one is on screen.
            final Fragment previous = fragmentManager.findFragmentByTag("ShareDialog");
            if (previous != null) {
                ft.remove(previous);
            }
            // Committing a fragment transaction after state is saved throws IllegalStateException,
            // so the dialog is skipped then.
            if (!fragmentManager.isStateSaved()) {
                ft.addToBackStack(null);
                shareToMoreDialog.show(ft, "ShareDialog");
            }
        }

        private void enableView(final View v, final DialogInterface dialog) {
            v.setEnabled(true);
        }
    };
    private final View.OnClickListener printListener = this::printCollage;
    private final View.OnClickListener getPhotoListener = this::showQrCode;

    /**
     * Posts to the UI thread so the export callbacks, which may run elsewhere, can show toasts.
     */
    private static void displayMessage(final String message) {
        Globals.runOnUiThread(() -> showToast(message));
    }

    private static void showToast(final String message) {
        ToastUtils.show(message);
    }

    /**
     * Order matters: the arguments set mode and eventId, and the campaign id must be read before
     * loadCollageTemplates uses all three. Since mode also picks the layout and the window
     * animation, this has to run before the dialog view is created.
     */
    public final void initData() {
        readArguments();
        readCampaignId();
        loadCollageTemplates();
    }

    /**
     * Without arguments every field keeps its default: NORMAL mode, empty event id, no camera
     * return, no save button.
     */
    private void readArguments() {
        if (getArguments() == null) {
            return;
        }
        mode = modeFromArguments(getArguments());
        eventId = getArguments().getString("eventId", "");
        returnsToCamera = CameraActivity.class.getName().equals(getArguments().getString("COLLAGE_DONE_TARGET"));
        showSaveButton = getArguments().getBoolean("SHOW_SAVE_BUTTON");
    }

    private void readCampaignId() {
        campaignId = ConsultationPreference.getCampaignId();
    }

    /**
     * With a session state, firstCommonSku picks the sku and findSelectedKey then uses it. When
     * EventUnit is disabled the method stops there and pendingTemplates stays empty. Otherwise it
     * registers two event sku ids, queues local templates, and asks for remote ones through the Rx
     * loader in consultation mode or through CollageTemplateRequest when the network is up.
     */
    private void loadCollageTemplates() {
        final SessionState session = StatusManager.getInstance().getCurrentSession().getCurrentState();
        final MakeupState state = session != null ? session.getEditState() : null;
        if (state != null) {
            collageSkuId = firstCommonSku(loadSkuIds(state, mode));
            selectedTemplateKey = findSelectedKey(state);
        }
        if (!EventUnit.isEnabled()) {
            return;
        }

        final List<Long> eventSkus = new ArrayList<>();
        eventSkus.add(-10L);
        eventSkus.add(-11L);
        StatusManager.getInstance().register(eventSkus, INSTANCE_ID);

        // A campaign id switches to the campaign template sku (-2).
        if (!TextUtils.isEmpty(campaignId)) {
            collageSkuId = -2L;
        }
        // collectTemplates also sets hasRemoteTemplates and templateLoaded as it goes, so it must
        // run before createTemplateCallback copies those flags.
        pendingTemplates.addAll(ImmutableList.copyOf(collectTemplates(mode, collageSkuId)));

        if (Mode.isCampaign(mode)) {
            hasRemoteTemplates = true;
        }

        // When templates for the collage sku were already loaded the request is still sent but
        // with no callback, so its result is not handled here.
        final CollageTemplateCallback callback = templateLoaded ? null : createTemplateCallback();
        if (ConsultationPreference.isActivated()) {
            loadTemplatesAsync();
        } else if (YMKNetworkAPI.isNetworkAvailable()) {
            CollageTemplateRequest.request(collageSkuId, eventId, campaignId, callback, ConsultationModeUnit.ActionCallback.NONE);
        }
    }

    /**
     * Loads on the io scheduler and delivers on the main thread; errors go to an empty consumer,
     * so a failed load adds nothing and reports nothing.
     */
    private void loadTemplatesAsync() {
        addSubscription(new ConsultationCollageTemplates.Loader().load()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onTemplatesLoaded, Functions.emptyConsumer()));
    }

    /**
     * Inserts the loaded templates at the front; if the adapter has not been created yet, they are
     * dropped.
     */
    private void onTemplatesLoaded(final List<CollageTemplateSource.CollageTemplateItem> templateItems) throws Exception {
        if (pagerAdapter != null) {
            pagerAdapter.addTemplates(CollagePagerAdapter.AddDirection.Front, templateItems);
        }
    }

    /**
     * Builds a callback that collects templates across several responses. skuAdded tracks the
     * default-sku classic set and defaultAdded the collageSkuId set, and both start from the
     * current field values; the adapter receives the collection only once both are true.
     */
    private CollageTemplateCallback createTemplateCallback() {
        return new CollageTemplateCallback() {
            private final List<CollageTemplateSource.CollageTemplateItem> templates = new ArrayList<>();
            private boolean skuAdded = hasRemoteTemplates;
            private boolean defaultAdded = templateLoaded;

            @Override
            public void onTemplates(final long skuId, final String error, final CollageTemplateRequest.Result result) {
                // Example with collageSkuId S, both flags false: the S response inserts S
                // templates, so defaultAdded is true but skuAdded is not. It then requests the
                // default sku with this callback. The default response adds the classic list, sets
                // skuAdded, and pushes the S templates followed by the classic ones to the adapter
                // front.
                addSkuTemplates(skuId);
                boolean localTemplatesChanged = false;
                if (skuAdded && defaultAdded) {
                    if (pagerAdapter != null) {
                        pagerAdapter.addTemplates(CollagePagerAdapter.AddDirection.Front, templates);
                    }
                    onTemplatesFetched(templates, true);
                } else {
                    localTemplatesChanged = true;
                }
                // Any sku other than the default and -2 chains a request for the default sku with
                // empty event and campaign ids; it passes this callback only when nothing was
                // flushed in this call.
                if (skuId != SkuUnit.INSTANCE.getDefaultSkuId() && skuId != -2L) {
                    CollageTemplateRequest.request(SkuUnit.INSTANCE.getDefaultSkuId(), "", "", localTemplatesChanged ? this : null, ConsultationModeUnit.ActionCallback.NONE);
                }
            }

            // Sku templates go in at index 0 so they precede classic templates whichever response
            // arrives first. When collageSkuId is the default sku, one response sets both flags; a
            // -2 response also sets both, since no default-sku request follows it.
            private void addSkuTemplates(final long skuId) {
                if (!skuAdded && skuId == SkuUnit.INSTANCE.getDefaultSkuId()) {
                    final List<CollageTemplateSource.CollageTemplateItem> templateList = loadClassicTemplateList();
                    // An empty classic list leaves skuAdded false, so nothing is flushed on this
                    // response.
                    if (!CollectionUtils.isCollectionEmpty(templateList)) {
                        templates.addAll(templateList);
                        skuAdded = true;
                        if (skuId == collageSkuId) {
                            defaultAdded = true;
                        }
                    }
                } else if (!defaultAdded && skuId == collageSkuId) {
                    templates.addAll(0, loadTemplatesForSku());
                    defaultAdded = true;
                    if (skuId == -2L) {
                        skuAdded = true;
                    }
                }
            }
        };
    }

    /**
     * Order of the result: sku templates, then the CLASSIC map entry from loadMagazineTemplates,
     * then the MAGAZINE map entry from loadClassicTemplates. The first two calls update the
     * hasRemoteTemplates and templateLoaded flags.
     */
    private Collection<CollageTemplateSource.CollageTemplateItem> collectTemplates(final Mode mode, final long skuId) {
        final Collection<CollageTemplateSource.CollageTemplateItem> templates = new ArrayList<>();
        templates.addAll(loadSkuTemplates());
        templates.addAll(loadMagazineTemplates(mode));
        templates.addAll(loadClassicTemplates(mode, skuId));
        return templates;
    }

    /**
     * Acts only for campaign mode or the -2 sku, and only when nothing was fetched. It then falls
     * back to the default sku: it queues the NORMAL-mode local templates, flushes them to the
     * adapter when asked, and requests the default sku's remote templates. The mode field itself
     * stays unchanged.
     */
    private void onTemplatesFetched(final Collection<CollageTemplateSource.CollageTemplateItem> templates, final boolean pagerAdapterNotified) {
        if (!Mode.isCampaign(mode) && collageSkuId != -2L) {
            return;
        }
        if (!templates.isEmpty()) {
            return;
        }
        // Both flags are reset so collectTemplates below can set them afresh; the request is
        // skipped only if it marked both as already loaded.
        hasRemoteTemplates = false;
        templateLoaded = false;
        collageSkuId = SkuUnit.INSTANCE.getDefaultSkuId();
        pendingTemplates.addAll(ImmutableList.copyOf(collectTemplates(Mode.NORMAL, collageSkuId)));
        if (pagerAdapterNotified) {
            notifyPagerAdapter();
        }
        if (!hasRemoteTemplates || !templateLoaded) {
            CollageTemplateRequest.request(collageSkuId, "", "", createTemplateCallback(), ConsultationModeUnit.ActionCallback.NONE);
        }
    }

    /**
     * Returns the MAGAZINE map's entry under key 2, and only in NORMAL mode without the -2 sku;
     * otherwise, or when the map is missing, the result is an empty list.
     */
    private static Collection<? extends CollageTemplateSource.CollageTemplateItem> loadClassicTemplates(final Mode mode, final long skuId) {
        List<CollageTemplateSource.CollageTemplateItem> classicTemplates = Collections.emptyList();
        if (mode == Mode.NORMAL && skuId != -2L) {
            final HashMap<Integer, List<CollageTemplateSource.CollageTemplateItem>> itemMap = CollageTemplateSource.getInstance().magazineTemplates.get(CollageTemplateSource.ItemType.MAGAZINE);
            if (itemMap != null) {
                classicTemplates = itemMap.get(2);
            }
        }
        return classicTemplates;
    }

    /**
     * Returns nothing for campaign modes, for the -2 sku, or when a default-sku request is already
     * cached. A non-empty classic list sets hasRemoteTemplates, and also templateLoaded when the
     * collage sku is the default one, so the template callback counts it as present.
     */
    private Collection<? extends CollageTemplateSource.CollageTemplateItem> loadMagazineTemplates(final Mode mode) {
        if (mode != Mode.NORMAL || collageSkuId == -2L ||
                CollageTemplateRequest.isCached(SkuUnit.INSTANCE.getDefaultSkuId(), eventId, campaignId)) {
            return Collections.emptyList();
        }

        final List<CollageTemplateSource.CollageTemplateItem> classicTemplates = loadClassicTemplateList();
        if (!CollectionUtils.isCollectionEmpty(classicTemplates)) {
            hasRemoteTemplates = true;
            if (collageSkuId == SkuUnit.INSTANCE.getDefaultSkuId()) {
                templateLoaded = true;
            }
        }
        return classicTemplates;
    }

    /**
     * loadClassic runs before the CLASSIC map is read, and the entry under key 2 is returned; a
     * missing map gives an empty list.
     */
    private static List<CollageTemplateSource.CollageTemplateItem> loadClassicTemplateList() {
        List<CollageTemplateSource.CollageTemplateItem> templateList = Collections.emptyList();
        CollageTemplateSource.getInstance().loadClassic();
        final HashMap<Integer, List<CollageTemplateSource.CollageTemplateItem>> classicItemMap = CollageTemplateSource.getInstance().classicTemplates.get(CollageTemplateSource.ItemType.CLASSIC);
        if (classicItemMap != null) {
            templateList = classicItemMap.get(2);
        }
        return templateList;
    }

    /**
     * Only for a non-default sku whose request is not cached; a non-empty result sets both flags,
     * so a later callback won't add the same set again.
     */
    private Collection<? extends CollageTemplateSource.CollageTemplateItem> loadSkuTemplates() {
        Collection<CollageTemplateSource.CollageTemplateItem> templateItems = Collections.emptyList();
        if (collageSkuId != SkuUnit.INSTANCE.getDefaultSkuId() && !CollageTemplateRequest.isCached(collageSkuId, eventId, campaignId)) {
            templateItems = loadTemplatesForSku();
            if (!templateItems.isEmpty()) {
                templateLoaded = true;
                hasRemoteTemplates = true;
            }
        }
        return templateItems;
    }

    /**
     * Campaign modes ignore the session's skus, so firstCommonSku returns the default sku for
     * them.
     */
    private static List<Long> loadSkuIds(final MakeupState state, final Mode mode) {
        switch (mode) {
            case BRAND_CAMPAIGN:
            case BC_CONTEST:
                return Collections.singletonList(SkuUnit.INSTANCE.getDefaultSkuId());
            default:
                return state.getSkuIds();
        }
    }

    /**
     * Returns the one non-default sku shared by every non-null, non-default id, or the default sku
     * when there is none or there are two different ones. With D as default: [D, 7, 7] gives 7,
     * [7, 9] gives D, [] and [null, D] give D.
     */
    private static long firstCommonSku(final Iterable<Long> skuIds) {
        long firstSkuId = SkuUnit.INSTANCE.getDefaultSkuId();
        for (Long skuId : skuIds) {
            if (skuId == null || skuId.equals(SkuUnit.INSTANCE.getDefaultSkuId())) {
                continue;
            }
            if (firstSkuId == SkuUnit.INSTANCE.getDefaultSkuId()) {
                firstSkuId = skuId;
            } else if (firstSkuId != skuId) {
                firstSkuId = SkuUnit.INSTANCE.getDefaultSkuId();
                break;
            }
        }
        return firstSkuId;
    }

    /**
     * A non-empty event id takes precedence and ignores the sku entirely. Otherwise the sku and
     * campaign templates are returned, reduced to one item when a selected key exists.
     */
    private Collection<CollageTemplateSource.CollageTemplateItem> loadTemplatesForSku() {
        if (!TextUtils.isEmpty(eventId)) {
            return PanelDataCenter.getTemplatesByEvent(eventId);
        }
        final List<CollageTemplateSource.CollageTemplateItem> skuTemplates = CollageTemplateSource.getInstance().findTemplates(collageSkuId, campaignId);
        if (skuTemplates.isEmpty()) {
            return skuTemplates;
        }
        if (!TextUtils.isEmpty(selectedTemplateKey)) {
            return Collections.singletonList(findSelectedTemplate(skuTemplates));
        }
        return skuTemplates;
    }

    /**
     * Falls back to the first template when no key matches; the caller only passes a non-empty
     * list, so get(0) has an element.
     */
    private CollageTemplateSource.CollageTemplateItem findSelectedTemplate(final List<CollageTemplateSource.CollageTemplateItem> skuTemplates) {
        CollageTemplateSource.CollageTemplateItem selectedTemplate = skuTemplates.get(0);
        for (CollageTemplateSource.CollageTemplateItem template : skuTemplates) {
            if (template.key.equals(selectedTemplateKey)) {
                selectedTemplate = template;
                break;
            }
        }
        return selectedTemplate;
    }

    /**
     * Walks the sku features in BeautyMode order and stops at the first slot whose metadata sku
     * equals collageSkuId, so collageSkuId must already be set. The key comes from the PanelKernel
     * renderer given that slot's guid and level; no match gives an empty key.
     */
    private String findSelectedKey(final MakeupState editState) {
        String selectedTemplateKey = "";

        final SkuRenderer renderer = PanelKernel.getInstance();
        for (final BeautyMode feature : BeautyMode.getSkuFeatures()) {
            final EditState.SkuSlot slot = editState.getSlot(feature);
            if (slot == null || slot.getMetadata() == null) {
                continue;
            }
            final SkuMetadata metadata = slot.getMetadata();
            if (metadata.getSkuId() == collageSkuId) {
                selectedTemplateKey = renderer.render(metadata.getGuid(), slot.getSkuLevel());
                break;
            }
        }
        return selectedTemplateKey;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Only campaign modes get the collage slide animation, and checkNotNull throws if the
        // dialog has no window.
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (Mode.isCampaign(mode)) {
            checkNotNull(dialog.getWindow()).getAttributes().windowAnimations = R.style.SaveMyLookCollageDialogAnimation;
        }
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Before/after events stay inactive until the user first selects a page in the pager.
        YMKBeforeAfterEvent.setActive(false);
        return inflater.inflate(getLayoutId(), container);
    }

    private int getLayoutId() {
        // Only the contest layout holds the title edit field and pencil used by setupContest.
        return mode == Mode.BC_CONTEST ? R.layout.save_my_look_collage_share_dialog_with_edit : R.layout.save_my_look_collage_share_dialog;
    }

    /**
     * Finds the views, then applies the mode setups in order: normal Share on the right, brand or
     * contest buttons, and the consultation buttons last. Because they run last, the consultation
     * buttons override the right button chosen before them.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final BaseFragmentActivity activity = checkNotNull((BaseFragmentActivity) getActivity());

        YMKShareToEvent.record(YMKShareToEvent.Source.BEFORE_AFTER);
        if (getView() == null) {
            return;
        }
        collageViewPager = getView().findViewById(R.id.collageViewPager);
        collageViewPager.setPageMargin(ColorResolver.getDimensionPixelSize(R.dimen.f20dp));
        collageViewPager.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        leftButtonText = getView().findViewById(R.id.collageLeftButtonText);
        middleButtonText = getView().findViewById(R.id.collageMiddleButtonText);
        rightButtonText = getView().findViewById(R.id.collageRightButtonText);
        final View backButton = getView().findViewById(R.id.collageBackBtn);
        final TextView shareButton = getView().findViewById(R.id.collageDoneBtn);
        final View homeButton = getView().findViewById(R.id.collageHomeButton);

        backButton.setVisibility(ConsultationModeUnit.shouldHideBack() ? View.INVISIBLE : View.VISIBLE);
        if (showSaveButton) {
            setSaveButton(shareButton);
        } else {
            shareButton.setVisibility(View.GONE);
        }
        homeButton.setVisibility(View.GONE);

        setupCloseButton();

        setupBrandCampaign();
        setupContest();

        final IndicatorView indicator = getView().findViewById(R.id.saveMyLookCollageViewPagerIndicator);
        final LoadingCircleView busyIndicator = getView().findViewById(R.id.collageBusyIndicator);
        busyIndicator.start();
        indicator.setVisibility(View.INVISIBLE);

        // The adapter is created only when absent, and its listener captures the indicator and
        // busy views found here.
        if (pagerAdapter == null) {
            setAdapterListeners(indicator, busyIndicator);
        }
        if (collageViewPager.getAdapter() == null) {
            collageViewPager.setAdapter(pagerAdapter);
        }
        // Sized from the queued templates before they are flushed, at least one dot;
        // onPagesChanged corrects the count once pages arrive.
        IndicatorView.setup(indicator, getIndicatorCount(), R.drawable.shape_indicator_dot_n, R.drawable.shape_indicator_dot_share_page_p);

        collageViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                YMKBeforeAfterEvent.setActive(true);

                final String key = pagerAdapter.getItem(position).key;
                if (!currentTemplateKey.equals(key)) {
                    logSelectedPage(key);
                    currentTemplateKey = key;
                }
                indicator.setIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
            }
        });

        backButton.setOnClickListener(activity.getThrottler().wrap(backListener));
        if (mode == Mode.NORMAL) {
            setRightButton(R.string.common_Share, shareListener);
        }
        if (Mode.isCampaign(mode)) {
            ViewAnimationUtils.startAnimationRes(getView(), R.anim.slide_in_bottom);
        }
        setupBottomButtonsLimited();
    }

    private void setAdapterListeners(final IndicatorView indicator, final LoadingCircleView busyIndicator) {
        pagerAdapter = new CollagePagerAdapter(getActivity());
        pagerAdapter.setDirectionListener(direction -> onPagesChanged(indicator, busyIndicator, direction));
    }

    /**
     * On the first change it logs the page in view. A front insertion bumps the indicator count
     * and moves the pager one page forward without animation. Example: indicator 3, adapter 4,
     * current 0: the indicator becomes 4, the current page 1, and the counts already match. The
     * dots are shown only for more than one page, the busy spinner only while there are none.
     */
    private void onPagesChanged(final IndicatorView indicator, final LoadingCircleView busyIndicator, final CollagePagerAdapter.AddDirection dir) {
        if (firstPageSelection) {
            final CollageTemplateSource.CollageTemplateItem item = pagerAdapter.getItem(collageViewPager.getCurrentItem());
            if (item != null) {
                final String key = item.key;
                logSelectedPage(key);
                firstPageSelection = false;
                currentTemplateKey = key;
            }
        }
        if (getView() == null) {
            return;
        }
        final int adapterCount = pagerAdapter.getCount();
        int indicatorCount = indicator.getCount();
        if (dir == CollagePagerAdapter.AddDirection.Front) {
            final int index = collageViewPager.getCurrentItem() + 1;
            indicatorCount++;
            indicator.setCount(indicatorCount);
            indicator.setIndex(index);
            collageViewPager.setCurrentItem(index, false);
        }
        if (adapterCount != indicatorCount) {
            indicator.setCount(adapterCount);
        }
        indicator.setVisibility(adapterCount > 1 ? View.VISIBLE : View.INVISIBLE);
        busyIndicator.setVisibility(adapterCount <= 0 ? View.VISIBLE : View.INVISIBLE);
    }

    private void showWaitingCursor() {
        if (getView() != null) {
            getView().findViewById(R.id.dialogWaitingCursor).setVisibility(View.VISIBLE);
        }
    }

    private void hideWaitingCursor() {
        if (getView() != null) {
            getView().findViewById(R.id.dialogWaitingCursor).setVisibility(View.GONE);
        }
    }

    /**
     * The dialog cannot be cancelled until the adapter reports a change. In campaign mode with no
     * network the empty-template fallback runs at once, flushing to the adapter only if nothing
     * was queued before.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (started) {
            return;
        }
        started = true;
        registerAdapterObserver();
        if (Mode.isCampaign(mode) && !YMKNetworkAPI.isNetworkAvailable()) {
            onTemplatesFetched(Collections.emptyList(), pendingTemplates.isEmpty());
        }
    }

    /**
     * Never zero, so the indicator shows one dot before any template is known.
     */
    private int getIndicatorCount() {
        return pendingTemplates.isEmpty() ? 1 : pendingTemplates.size();
    }

    /**
     * Each resume sends a show event and a selection log for the current page; with no pages the
     * key is empty and logSelectedPage drops it.
     */
    @Override
    public void onResume() {
        Log.d("SaveMyLookCollageShareDialog", "onResume");
        super.onResume();
        String key = "";
        if (pagerAdapter != null) {
            Log.d("SaveMyLookCollageShareDialog", "collageViewAdapter.getCount() : " + pagerAdapter.getCount());
            final int index = collageViewPager.getCurrentItem();
            if (pagerAdapter.getCount() > 0) {
                final CollageTemplateSource.CollageTemplateItem item = pagerAdapter.getItem(index);
                key = item.key;
            }
        }
        logPageEvent(key);
        logSelectedPage(key);
        currentTemplateKey = key;
    }

    /**
     * Campaign modes send a popup SHOW with the event id; all other modes send a before/after SHOW
     * with the page key.
     */
    private void logPageEvent(final String key) {
        if (Mode.isCampaign(mode)) {
            new YMKResultPagePopupEvent.Builder(YMKResultPagePopupEvent.Operation.SHOW)
                    .setEventId(eventId)
                    .send();
        } else {
            new YMKBeforeAfterEvent(YMKBeforeAfterEvent.Operation.SHOW, key).send();
        }
    }

    /**
     * Empty keys and campaign modes are never logged as page selections.
     */
    private void logSelectedPage(final String key) {
        if (!key.isEmpty() && !Mode.isCampaign(mode)) {
            new YMKBeforeAfterEvent(key).send();
        }
    }

    @Override
    public void onDestroyView() {
        Log.d("SaveMyLookCollageShareDialog", "onDestroyView");
        // Runs before super so the pager and adapter are torn down while the view still exists.
        releaseResources();
        super.onDestroyView();
    }

    /**
     * A page exported earlier is served from savedPhotoIds: it sets the last saved id and either
     * toasts success (no callback) or hands over its file URI. Otherwise the current page's bitmap
     * is exported, and when the bitmap is invalid the dialog is dismissed without calling back.
     */
    public void savePhoto(final PhotoSavedCallback callback) {
        final int index = collageViewPager.getCurrentItem();
        if (savedPhotoIds != null && savedPhotoIds.get(index) != null) {
            final Long savedPhotoId = savedPhotoIds.get(index);
            Globals.getInstance().setLastSavedId(savedPhotoId);
            if (callback == null) {
                SaveMyLookCollageShareDialog.displayMessage(AppContext.getContext().getString(R.string.common_saved_successfully));
            } else {
                callback.onPhotoSaved(savedPhotoUri(savedPhotoId));
            }
            return;
        }

        final Bitmap collageBitmap = pagerAdapter.getBitmap(index);
        if (BitmapUtils.isValid(collageBitmap)) {
            exportBitmap(collageBitmap, callback);
        } else {
            dismiss();
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        PhotoQRCodeActivity.clearCache();
    }

    /**
     * The path comes from SharePageDialog; when there is none, a file-not-found toast is shown and
     * null is returned.
     */
    public static Uri savedPhotoUri(final long idOnShadow) {
        final String path = SharePageDialog.getImagePath(idOnShadow);
        if (path == null) {
            SaveMyLookCollageShareDialog.displayMessage(AppContext.getContext().getString(R.string.Message_Dialog_File_Not_Found));
            return null;
        }
        return Uri.parse("file://" + path);
    }

    /**
     * An earlier observer is removed first so only one stays registered; the new one is registered
     * before the flush so any change the flush reports re-enables cancelling.
     */
    private void registerAdapterObserver() {
        setCancelable(false);
        if (dataSetObserver != null) {
            pagerAdapter.unregisterDataSetObserver(dataSetObserver);
        }
        dataSetObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                setCancelable(true);
            }
        };
        pagerAdapter.registerDataSetObserver(dataSetObserver);

        notifyPagerAdapter();
    }

    /**
     * Appends every queued template to the back of the adapter.
     */
    private void notifyPagerAdapter() {
        pagerAdapter.addTemplates(CollagePagerAdapter.AddDirection.Back, pendingTemplates);
    }

    /**
     * The export result is handled on the exporter's callback. The bitmap wrapper is released on
     * both success and failure. The saved id is stored under the page that was current when the
     * export started.
     */
    private void exportBitmap(final Bitmap collageBitmap, final PhotoSavedCallback callback) {
        // Read before the asynchronous export so the id lands on the page that was exported, even
        // if the user swipes meanwhile.
        final int exportedIndex = collageViewPager.getCurrentItem();
        final VenusImageInput nullImageInput = new VenusImageInput();
        nullImageInput.setBitmap(collageBitmap);

        // ImageExporter.export receives two nulls and the collage bitmap; FutureUtils routes the
        // result to this callback.
        FutureUtils.addCallback(ImageExporter.export(null, null, collageBitmap), new FutureCallback<Exporter.ExportResult>() {
            @Override
            public void onSuccess(final Exporter.ExportResult result) {
                handleExported(result);
            }

            private void handleExported(final Exporter.ExportResult result) {
                releaseBitmap();
                // After releaseResources the id has nowhere to go, so an error is logged and the
                // caller's callback is never run.
                if (savedPhotoIds == null || collageViewPager == null) {
                    Log.e("SaveMyLookCollageShareDialog", "", new Throwable("call release() before image exported!!!"));
                    return;
                }
                Globals.getInstance().setLastSavedId(result.getSavedId());
                savedPhotoIds.put(exportedIndex, result.getSavedId());
                Globals.runOnUiThread(() -> notifyPhotoSaved(callback, result));
            }

            private void notifyPhotoSaved(final PhotoSavedCallback callback, final Exporter.ExportResult result) {
                if (callback != null) {
                    callback.onPhotoSaved(savedPhotoUri(result.getSavedId()));
                }
            }

            // The failure message is toasted and the bottom buttons are re-enabled on the UI
            // thread; the callback passed to savePhoto is not called.
            @Override
            public void onFailure(final Throwable t) {
                releaseBitmap();
                showMessage("error code: " + t.getMessage());
                Globals.runOnUiThread(SaveMyLookCollageShareDialog.this::onExportFailed);
            }

            private void releaseBitmap() {
                nullImageInput.release();
            }
        });
    }

    /**
     * Package-level entry to the same UI-thread toast.
     */
    static void showMessage(final String message) {
        displayMessage(message);
    }

    /**
     * Re-enables whichever of the three bottom button views exist and hides the waiting cursor
     * after a failed export.
     */
    private void onExportFailed() {
        hideWaitingCursor();
        for (final View button : new View[] {leftButtonText, middleButtonText, rightButtonText}) {
            if (button != null) {
                button.setEnabled(true);
            }
        }
    }

    /**
     * Detaches the adapter from the pager, unregisters the observer and releases the adapter. It
     * then nulls the saved id map, which pending export callbacks check, and registers a null list
     * under INSTANCE_ID to drop the event sku registration made in loadCollageTemplates.
     */
    public void releaseResources() {
        if (collageViewPager != null) {
            collageViewPager.setAdapter(null);
            collageViewPager = null;
        }
        if (pagerAdapter != null) {
            if (dataSetObserver != null) {
                pagerAdapter.unregisterDataSetObserver(dataSetObserver);
                dataSetObserver = null;
            }
            pagerAdapter.release();
            pagerAdapter = null;
        } else {
            dataSetObserver = null;
        }
        if (savedPhotoIds != null) {
            savedPhotoIds.clear();
            savedPhotoIds = null;
        }

        final List<Long> emptyList = null;
        StatusManager.getInstance().register(emptyList, INSTANCE_ID);
    }

    public void setLookType(final LookType lookType) {
        this.lookType = lookType;
    }

    /**
     * Campaign modes only: it hides back and done and shows a close button, except in consultation
     * mode, where the close button stays hidden.
     */
    private void setupCloseButton() {
        if (!Mode.isCampaign(mode)) {
            return;
        }
        if (!ActivityUtils.isActivityAlive(getActivity()) || getView() == null) {
            return;
        }
        final BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();

        getView().findViewById(R.id.collageBackBtn).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.collageDoneBtn).setVisibility(View.GONE);
        final View closeButton = getView().findViewById(R.id.collageCloseButton);
        closeButton.setVisibility(!ConsultationPreference.isActivated() ? View.VISIBLE : View.GONE);
        closeButton.setOnClickListener(activity.getThrottler().wrap(this::onCloseClicked));
    }

    /**
     * Logs CANCEL with the event id and current template key before dismissing.
     */
    private void onCloseClicked(final View v) {
        new YMKResultPagePopupEvent.Builder(YMKResultPagePopupEvent.Operation.CANCEL)
                .setEventId(eventId)
                .setTemplateKey(currentTemplateKey)
                .send();
        SaveMyLookCollageShareDialog.this.dismiss();
    }

    /**
     * Brand campaign only: the title and the Share button text come from ToolbarPreferences when
     * set, and an empty title hides the title view.
     */
    private void setupBrandCampaign() {
        if (mode != Mode.BRAND_CAMPAIGN || getView() == null) {
            return;
        }
        if (!TextUtils.isEmpty(ToolbarPreferences.getInstance().getTitle())) {
            ((TextView) getView().findViewById(R.id.collageTitle)).setText(ToolbarPreferences.getInstance().getTitle());
            getView().findViewById(R.id.collageTitle).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.collageTitle).setVisibility(View.GONE);
        }
        setRightButton(R.string.common_Share, this::onBrandShareClicked);
        if (!TextUtils.isEmpty(ToolbarPreferences.getInstance().getShareButtonText())) {
            ((TextView) getView().findViewById(R.id.collageRightButtonText)).setText(ToolbarPreferences.getInstance().getShareButtonText());
        }
    }

    /**
     * Logs the event id and a popup SHARE, then saves the page and shares it with shareUri.
     */
    private void onBrandShareClicked(final View v) {
        YMKLogger.logEventId(String.valueOf(eventId));
        new YMKResultPagePopupEvent.Builder(YMKResultPagePopupEvent.Operation.SHARE)
                .setEventId(eventId)
                .setTemplateKey(currentTemplateKey)
                .send();
        showWaitingCursor();
        SaveMyLookCollageShareDialog.this.savePhoto(this::shareUri);
    }

    /**
     * Shares to the target and content configured in ToolbarPreferences.
     */
    private void shareUri(final Uri uri) {
        hideWaitingCursor();
        final ShareUtils.ShareContent shareParams = new ShareUtils.ShareContent.ShareContentBuilder()
                .setContent(ToolbarPreferences.getInstance().getShareContent())
                .setUri(uri)
                .setTarget(ToolbarPreferences.getInstance().getShareType())
                .build();
        ShareUtils.share(getActivity(), shareParams);
    }

    /**
     * Contest only, and only when the host activity's intent carries an event other than EMPTY. It
     * fills the title from the event and seeds the edit field with the default title, which
     * focusing clears. The pencil opens the keyboard, and the right button shares the entry.
     */
    private void setupContest() {
        if (mode != Mode.BC_CONTEST) {
            return;
        }
        if (!ActivityUtils.isActivityAlive(getActivity()) || getView() == null) {
            return;
        }
        final BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
        final EventUnit.Event event = EventUnit.fromIntent(activity.getIntent());
        if (event == EventUnit.Event.EMPTY) {
            return;
        }

        if (!TextUtils.isEmpty(event.getTitle())) {
            ((TextView) getView().findViewById(R.id.collageTitle)).setText(event.getTitle());
            getView().findViewById(R.id.collageTitle).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.collageTitle).setVisibility(View.GONE);
        }
        final EditText titleEditText = getView().findViewById(R.id.collageTitleEditText);
        titleEditText.setOnFocusChangeListener(SaveMyLookCollageShareDialog::clearTitleText);
        titleEditText.setText(event.getDefaultTitle());
        getView().findViewById(R.id.collagePencil).setOnClickListener(activity.getThrottler().wrap(view -> showTitleKeyboard(titleEditText, view)));
        setRightButton(R.string.common_Share, view -> shareContest(titleEditText, event, activity, view));
        if (!TextUtils.isEmpty(event.getRightButtonText())) {
            ((TextView) getView().findViewById(R.id.collageRightButtonText)).setText(event.getRightButtonText());
        }
    }

    /**
     * This clears the text only when the field gains focus.
     */
    private static void clearTitleText(final View v, final boolean hasFocus) {
        final EditText editText = (EditText) v;
        if (hasFocus) {
            editText.getText().clear();
        }
    }

    /**
     * The InputMethodManager comes from the app-wide Globals context, and checkNotNull throws if
     * it is unavailable.
     */
    private static void showTitleKeyboard(final EditText titleEditText, final View view) {
        final InputMethodManager imm = checkNotNull((InputMethodManager) Globals.getInstance().getSystemService(Activity.INPUT_METHOD_SERVICE));
        imm.showSoftInput(titleEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * An emptied title field is refilled with the event's default title before saving, so the
     * contest entry always carries a title.
     */
    private void shareContest(final EditText titleEditText, final EventUnit.Event event, final BaseFragmentActivity activity, final View view) {
        new YMKResultPagePopupEvent.Builder(YMKResultPagePopupEvent.Operation.SHARE)
                .setEventId(eventId)
                .setTemplateKey(currentTemplateKey)
                .send();
        showWaitingCursor();
        if (TextUtils.isEmpty(titleEditText.getText().toString())) {
            titleEditText.setText(event.getDefaultTitle());
        }
        this.savePhoto(uri -> openContestEditor(activity, titleEditText, uri));
    }

    /**
     * Copies the activity's intent extras into a new intent with ImageURI and ContestTitle added,
     * then opens the event flow with the current share target and lookType.
     */
    private void openContestEditor(final BaseFragmentActivity activity, final EditText titleEditText, final Uri uri) {
        hideWaitingCursor();
        activity.setIntent(new Intent().putExtras(activity.getIntent())
                .putExtra("ImageURI", uri.toString())
                .putExtra("ContestTitle", titleEditText.getText().toString()));
        EventNavigator.open(activity, ImageStateCenter.Holder.current().getShareTarget(), lookType);
    }

    /**
     * BRAND_CAMPAIGN is checked first, so it wins when both flags are true; neither flag gives
     * NORMAL.
     */
    private static Mode modeFromArguments(final Bundle arguments) {
        for (final Mode mode : new Mode[] {Mode.BRAND_CAMPAIGN, Mode.BC_CONTEST}) {
            if (arguments.getBoolean(mode.getKey(), false)) {
                return mode;
            }
        }
        return Mode.NORMAL;
    }

    /**
     * View.findViewById returns the view itself when its id matches, so the stored button view is
     * the TextView given the new text. Nothing changes when the activity is no longer alive.
     */
    private void setLeftButton(final int stringResId, final View.OnClickListener listener) {
        if (!ActivityUtils.isActivityAlive(getActivity())) {
            return;
        }
        final BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
        ((TextView) leftButtonText.findViewById(R.id.collageLeftButtonText)).setText(stringResId);
        leftButtonText.setOnClickListener(activity.getThrottler().wrap(listener));
        leftButtonText.setVisibility(View.VISIBLE);
    }

    private void setMiddleButton(final int stringResId, final View.OnClickListener listener) {
        if (!ActivityUtils.isActivityAlive(getActivity())) {
            return;
        }
        final BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
        ((TextView) middleButtonText.findViewById(R.id.collageMiddleButtonText)).setText(stringResId);
        middleButtonText.setOnClickListener(activity.getThrottler().wrap(listener));
        middleButtonText.setVisibility(View.VISIBLE);
    }

    private void setRightButton(final int stringResId, final View.OnClickListener listener) {
        if (!ActivityUtils.isActivityAlive(getActivity())) {
            return;
        }
        final BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
        ((TextView) rightButtonText.findViewById(R.id.collageRightButtonText)).setText(stringResId);
        rightButtonText.setOnClickListener(activity.getThrottler().wrap(listener));
        rightButtonText.setVisibility(View.VISIBLE);
    }

    /**
     * The access check result is created here at setup and consulted on each tap; a failing result
     * makes the tap do nothing.
     */
    private void setSaveButton(final TextView textView) {
        if (!ActivityUtils.isActivityAlive(getActivity())) {
            return;
        }
        final BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
        final ActivityUtils.AccessResult accessResult = AccessChecker.forFragment(this);
        textView.setOnClickListener(activity.getThrottler().wrap(view -> onSaveClicked(accessResult, view)));
        textView.setText(R.string.action_SAVE);
        textView.setVisibility(View.VISIBLE);
    }

    /**
     * Logs SAVE with the current page key, then toasts success once the URI is ready, whether the
     * save was fresh or cached.
     */
    private void onSaveClicked(final ActivityUtils.AccessResult accessResult, final View view) {
        if (!accessResult.pass()) {
            return;
        }

        String key = "";
        if (pagerAdapter.getCount() > 0) {
            final CollageTemplateSource.CollageTemplateItem item = pagerAdapter.getItem(collageViewPager.getCurrentItem());
            key = item.key;
        }
        new YMKBeforeAfterEvent(YMKBeforeAfterEvent.Operation.SAVE, key).send();
        savePhoto((uri) -> onSaveComplete(uri));
    }

    private static void onSaveComplete(final Uri uri) {
        SaveMyLookCollageShareDialog.displayMessage(AppContext.getContext().getString(R.string.common_saved_successfully));
    }

    /**
     * Shows the done button and spreads the enabled actions over middle and right. Share takes the
     * middle when another action is on. Get photo outranks Print for the right, and when neither
     * share nor get photo is on, Print goes on the right.
     */
    private void setupBottomButtons() {
        if (!ActivityUtils.isActivityAlive(getActivity()) || getView() == null) {
            return;
        }
        final BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
        final View doneButton = getView().findViewById(R.id.collageDoneBtn);
        doneButton.setOnClickListener(activity.getThrottler().wrap(doneListener));
        doneButton.setVisibility(View.VISIBLE);
        if (canShare) {
            if (canGetPhoto) {
                setMiddleButton(R.string.common_Share, shareListener);
                setRightButton(R.string.get_photo, getPhotoListener);
            } else if (canPrint) {
                setMiddleButton(R.string.common_Share, shareListener);
                setRightButton(R.string.common_Print, printListener);
            } else {
                setRightButton(R.string.common_Share, shareListener);
            }
        } else if (canGetPhoto) {
            if (canPrint) {
                setMiddleButton(R.string.get_photo, getPhotoListener);
                setRightButton(R.string.common_Print, printListener);
            } else {
                setRightButton(R.string.get_photo, getPhotoListener);
            }
        } else {
            setRightButton(R.string.common_Print, printListener);
        }
    }

    /**
     * Shown only in the full consultation layout, where every action is enabled.
     */
    private void setupHomeButton() {
        if (!ActivityUtils.isActivityAlive(getActivity()) || getView() == null) {
            return;
        }
        final BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
        final View homeButton = getView().findViewById(R.id.collageHomeButton);
        homeButton.setOnClickListener(activity.getThrottler().wrap(homeListener));
        homeButton.setVisibility(View.VISIBLE);
    }

    /**
     * Outside consultation mode no button is changed. With all three actions on, the home button
     * plus Share, Get photo and Print fill the bar; otherwise setupBottomButtons lays out the
     * subset with a done button.
     */
    private void setupBottomButtonsLimited() {
        if (!ConsultationPreference.isActivated()) {
            return;
        }
        if (limitedActions) {
            setupBottomButtons();
        } else {
            setupHomeButton();
            setLeftButton(R.string.common_Share, shareListener);
            setMiddleButton(R.string.get_photo, getPhotoListener);
            setRightButton(R.string.common_Print, printListener);
        }
    }

    /**
     * Prints the current page's bitmap with a fixed job name, or toasts a generic error when the
     * bitmap is invalid; no export or save is involved.
     */
    private void printCollage(final View view) {
        String key = "";
        if (pagerAdapter.getCount() > 0) {
            final CollageTemplateSource.CollageTemplateItem item = pagerAdapter.getItem(collageViewPager.getCurrentItem());
            key = item.key;
        }
        new YMKBeforeAfterEvent(YMKBeforeAfterEvent.Operation.PRINT, key).send();
        final PrintHelper printHelper = new PrintHelper(getActivity());
        // The print job always uses the color mode.
        printHelper.setColorMode(PrintHelper.COLOR_MODE_COLOR);
        final Bitmap bitmap = pagerAdapter.getBitmap(collageViewPager.getCurrentItem());
        if (BitmapUtils.isValid(bitmap)) {
            printHelper.printBitmap("Face Beauty Makeup  Collage", bitmap);
        } else {
            displayMessage(AppContext.getContext().getString(R.string.more_error));
        }
    }

    /**
     * Logs GET_QR_CODE, then saves the page so the QR screen receives a file URI.
     */
    private void showQrCode(final View view) {
        String key = "";
        if (pagerAdapter.getCount() > 0) {
            final CollageTemplateSource.CollageTemplateItem item = pagerAdapter.getItem(collageViewPager.getCurrentItem());
            key = item.key;
        }
        new YMKBeforeAfterEvent(YMKBeforeAfterEvent.Operation.GET_QR_CODE, key).send();
        SaveMyLookCollageShareDialog.this.savePhoto(uri -> openQrCodeActivity(uri));
    }

    /**
     * Hosts marked LandscapeMarker get the landscape QR screen; the intent carries the image URI
     * and the B_A_CARD source.
     */
    private void openQrCodeActivity(final Uri collageUri) {
        if (!ActivityUtils.isActivityAlive(getActivity())) {
            return;
        }
        final Intent intent = new Intent(getActivity(), getActivity() instanceof LandscapeMarker ? LandscapePhotoQRCodeActivity.class : PhotoQRCodeActivity.class)
                .putExtra("KEY_IMAGE_URI", collageUri);
        YMKPhoto_QrcodeEvent.Source.B_A_CARD.putIntoIntent(intent);
        getActivity().startActivity(intent);
    }

    /**
     * Receives the saved collage URI, which can be null when savedPhotoUri finds no file path.
     */
    interface PhotoSavedCallback {
        void onPhotoSaved(Uri uri);
    }
}
