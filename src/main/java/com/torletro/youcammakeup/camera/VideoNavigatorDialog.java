/*
 * Runs the result page shown after a capture is saved: a preview thumbnail, share buttons,
 * cross-promotion cards, a premium-upgrade banner, a native ad slot and result-page analytics
 * events. The constructor binds views and click handlers and builds the share cards. The host then
 * calls showResult or loadImageThumbnail once saving is done, and both end in displayMedia, which
 * stores the saved URIs, sets the preview and hides the busy indicator. onStart shows the busy
 * indicator, loads the ad and calls resume, which refreshes the cards, share buttons and banner
 * and sends events. The host activity must implement ViewThrottler2.ThrottlerHolder, and click
 * handlers read the shared media field at click time.
 */
package com.torletro.youcammakeup.camera;

import camera.PremiumUpgradeHelper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Size;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pf.common.AppContext;
import app.dialog.BaseDialog;
import app.multilayer.IntentLauncher;
import app.multilayer.MediaStoreHelper;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.activity.LauncherActivity;
import com.torletro.youcammakeup.activity.ResultPageActivity;
import com.torletro.youcammakeup.clflurry.CrossPromote;
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent;
import com.torletro.youcammakeup.clflurry.YMKPromoteYCVEvent;
import com.torletro.youcammakeup.clflurry.YMKResultPageEvent;
import com.torletro.youcammakeup.clflurry.YMKSavingPageEvent;
import com.torletro.youcammakeup.data.PremiumUpgradeInfo;
import com.torletro.youcammakeup.kernelctrl.ShareActionProvider;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.masteraccess.Exporter;
import com.torletro.youcammakeup.utility.AIHelper;
import com.torletro.youcammakeup.utility.AppStoreLauncher;
import com.torletro.youcammakeup.utility.AbTestManager;
import com.torletro.youcammakeup.utility.StoreAppUtils;
import com.torletro.youcammakeup.utility.VersionUtils;
import com.torletro.youcammakeup.utility.ToastUtils;
import com.torletro.youcammakeup.utility.ad.AdController;
import com.torletro.youcammakeup.utility.ad.AdEventListener;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.utility.iap.IAPPrefHelper;
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper;
import com.torletro.youcammakeup.widgetpool.common.GalleryHorizontalViewer;
import com.torletro.youcammakeup.widgetpool.dialogs.ShareDialog2;
import com.torletro.youcammakeup.widgetpool.dialogs.ShareOptionsHolder;
import com.torletro.youcammakeup.widgetpool.dialogs.SharePageDialog;
import com.google.common.util.concurrent.SettableFuture;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResourceUtils;
import com.pf.common.utility.StringUtils;
import com.pf.common.utility.UriUtils;
import com.pf.common.utility.ViewThrottler2;

import futures.FutureUtils;
import futures.TaskCallback;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import com.bumptech.glide.request.target.Target;

import featureflags.FeatureFlags;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import androidx.core.graphics.Insets;
import com.bumptech.glide.Glide;

/**
 * Registers itself as the AdEventListener of its AdController, so ad callbacks land in the onAd*
 * methods below.
 */
public class VideoNavigatorDialog extends BaseDialog implements AdEventListener {
    /**
     * Starts as ResultMedia.EMPTY and is replaced only in displayMedia; share, edit and card
     * clicks read whatever it holds when clicked.
     */
    public ResultMedia media = ResultMedia.EMPTY;
    /**
     * One-shot flag carried by the next SHOW event. onStart and onShareClick set it, and
     * recordShowEvent sends it and clears it, so only the first show after a start or a share
     * round trip is flagged.
     */
    public boolean pendingShowEvent;
    public View busyIndicator;
    public ImageView previewImage;
    public boolean backToHome;
    public ShareCard ycpCard;
    public PhotoShareCard photoCard;
    /**
     * Set while the constructor builds the share buttons, so the first refreshShareButtons skips
     * an identical rebuild; later refreshes rebuild the section.
     */
    public boolean skipShareRefresh;
    /**
     * Fixed at construction. It picks the image or video share provider, the MIME type passed to
     * the share dialog, and whether showResult may hand off to ResultPageActivity.
     */
    public boolean photoMode;
    /**
     * Passed to ResultPageActivity by showResult; setMediaType ignores null and empty values, so
     * it keeps its last non-empty value.
     */
    public String mediaType = "video";
    public RelativeLayout adContainer;
    /**
     * Set once an AdController was obtained and attached, so later onStart calls do not attach the
     * container again.
     */
    public boolean adLoaded;
    @Nullable
    public AdController adController;
    /**
     * One flag set shared with both share cards; the cards set flags during refreshState, and
     * refreshResultPage then sends them in a single event.
     */
    public final YMKResultPageEvent.CardFlags resultEvent = new YMKResultPageEvent.CardFlags();

    public VideoNavigatorDialog(@NonNull Activity activity) {
        this(activity, false);
    }

    /**
     * The analytics mode is set before any view work so events sent while binding already carry
     * it. createShareCards runs last because the cards look up views in this dialog's layout.
     */
    public VideoNavigatorDialog(@NonNull Activity activity, boolean photoMode) {
        super(activity, R.layout.dialog_video_navigator);
        this.photoMode = photoMode;
        YMKResultPageEvent.setMode(photoMode ? YMKResultPageEvent.Mode.PHOTO : YMKResultPageEvent.Mode.VIDEO);
        bindViews();
        bindButtons();
        createShareCards();
    }

    public final void bindViews() {
        busyIndicator = findViewById(R.id.busyIndicator);
        previewImage = findViewById(R.id.sharePageTipImage);
        adContainer = findViewById(R.id.camera_result_page_native_ad_container);
    }

    private void bindButtons() {
        // The host activity must implement ViewThrottler2.ThrottlerHolder, or this cast throws
        // ClassCastException during construction.
        ViewThrottler2.ThrottlerHolder holder = (ViewThrottler2.ThrottlerHolder) getActivity();
        ViewThrottler2 throttler = holder.getThrottler();
        View btnHome = findViewById(R.id.homeButton);
        View btnCamera = findViewById(R.id.captureButton);

        setupShareOptions(throttler);

        // Continue editing only dismisses this dialog and leaves the host activity where it is.
        findViewById(R.id.continueEditing).setOnClickListener(throttler.throttleClickListener(this::onContinueEditingClick));
        findViewById(R.id.imageToVideoButton).setOnClickListener(this::onImageToVideoClick);
        // This button reuses the continue-editing view but gets the record-another label and the
        // onRecordAnotherClick handler.
        TextView continueEditingButtonView = (TextView) findViewById(R.id.continueEditingButton);
        continueEditingButtonView.setText(R.string.action_record_another_video);
        continueEditingButtonView.setOnClickListener(throttler.throttleClickListener(this::onRecordAnotherClick));
        btnHome.setOnClickListener(throttler.throttleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new YMKResultPageEvent(YMKResultPageEvent.Operation.HOME, false).send();
                // NEW_TASK together with CLEAR_TASK drops the current task, so the launcher starts
                // as the only activity; the backToHome flag then lets isBackToHome report this
                // exit.
                Intent intent = new Intent(getActivity(), LauncherActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getActivity().startActivity(intent);
                backToHome = true;
                dismiss();
            }
        }));
        btnCamera.setOnClickListener(throttler.throttleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back to the camera finishes the host activity and then closes the dialog.
                new YMKResultPageEvent(YMKResultPageEvent.Operation.CAMERA, false).send();
                getActivity().finish();
                dismiss();
            }
        }));
    }

    public final void setupShareOptions(ViewThrottler2 throttler) {
        // Buttons are built here during construction, and this flag makes the first
        // refreshShareButtons call skip a second build.
        skipShareRefresh = true;
        setupShareSection(throttler);
        setupMoreButton(throttler);
    }

    public final void setupMoreButton(ViewThrottler2 throttler) {
        View moreButton = findViewById(R.id.sharePageContinueEditing);
        SharePageDialog.ShareHelper.bindButton(moreButton, R.drawable.btn_ymk_more_dots_dark, R.string.text_more);
        moreButton.setOnClickListener(throttler.throttleClickListener(this::onShareClick));
    }

    public final void setupShareSection(ViewThrottler2 throttler) {
        // The provider decides which share targets count as available, images in photo mode and
        // videos otherwise.
        ShareActionProvider shareActionProvider = photoMode ?
                new ShareActionProvider.ImageShareProvider(getActivity()) :
                new ShareActionProvider.VideoShareProvider(getActivity());

        final View btnShare1 = findViewById(R.id.shareToApp1);
        final View btnShare2 = findViewById(R.id.shareToApp2);
        final View btnEdit = findViewById(R.id.videoEditBtn);
        // With package flag C in video mode, the edit button takes the first slot and only one
        // share target is shown; in every other case two share slots are filled from the available
        // list.
        if (VersionUtils.isPackageFlagC() && isVideo()) {
            setupVideoShare(btnEdit, btnShare1, btnShare2, shareActionProvider, throttler);
        } else {
            setupShareButtons(btnShare1, btnShare2, shareActionProvider, throttler);
        }
    }

    /**
     * Shows the edit button and hides the first share slot. The second slot gets the first
     * available share type, or is hidden when findShareType returns OTHERS.
     */
    public final void setupVideoShare(View btnEdit, View btnShare1, View btnShare2, ShareActionProvider shareActionProvider, ViewThrottler2 throttler) {
        btnEdit.setVisibility(View.VISIBLE);
        btnShare1.setVisibility(View.GONE);
        SharePageDialog.ShareHelper.bindButton(btnEdit, R.drawable.btn_share_ycv, R.string.animation_export_video);
        btnEdit.setOnClickListener(this::onEditClick);

        // For example, with preferred types [A, B] where only B is available, the second slot
        // becomes B; with neither available it is OTHERS and the slot is hidden.
        ShareActionProvider.ShareActionType shareType = findShareType(shareActionProvider);
        if (ShareActionProvider.ShareActionType.OTHERS != shareType) {
            String typeLabel = SharePageDialog.ShareHelper.getTypeLabel(shareActionProvider, shareType);
            setupShareButton(btnShare2, shareActionProvider, shareType, typeLabel, throttler);
        } else {
            btnShare2.setVisibility(View.GONE);
        }
    }

    /**
     * Walks the preferred share types in list order and returns the first one the provider reports
     * as available. It falls back to OTHERS when none is, so callers cannot tell "nothing
     * available" from "OTHERS found first".
     */
    public static ShareActionProvider.ShareActionType findShareType(ShareActionProvider shareActionProvider) {
        List<ShareActionProvider.ShareActionType> shareActionTypes = SharePageDialog.ShareHelper.getShareTypes(true);
        ShareActionProvider.ShareActionType shareType = ShareActionProvider.ShareActionType.OTHERS;

        for (ShareActionProvider.ShareActionType type : shareActionTypes) {
            if (type.isAvailable(shareActionProvider)) {
                shareType = type;
                break;
            }
        }
        return shareType;
    }

    public final void setupShareButtons(View btnShare1, View btnShare2, ShareActionProvider shareActionProvider, ViewThrottler2 throttler) {
        // Only types the provider reports as available are listed, in preferred order.
        List<ShareActionProvider.ShareActionType> shareTypes = SharePageDialog.ShareHelper.getAvailableShareTypes(shareActionProvider, true);

        // An empty list hides both slots, one type fills slot one and hides slot two, and three or
        // more types still use only the first two.
        if (!CollectionUtils.isCollectionEmpty(shareTypes)) {
            ShareActionProvider.ShareActionType shareType = shareTypes.get(0);
			String typeLabel = SharePageDialog.ShareHelper.getTypeLabel(shareActionProvider, shareType);
			setupShareButton(btnShare1, shareActionProvider, shareType, typeLabel, throttler);
            if (shareTypes.size() > 1) {
                shareType = shareTypes.get(1);
                typeLabel = SharePageDialog.ShareHelper.getTypeLabel(shareActionProvider, shareType);
                setupShareButton(btnShare2, shareActionProvider, shareType, typeLabel, throttler);
            } else {
                btnShare2.setVisibility(View.GONE);
            }
        } else {
            btnShare1.setVisibility(View.GONE);
            btnShare2.setVisibility(View.GONE);
        }
    }

    public final void setupShareButton(View button, ShareActionProvider shareActionProvider, ShareActionProvider.ShareActionType shareType, String typeLabel, ViewThrottler2 throttler) {
        // Facebook and Instagram get fixed brand drawables, and every other type uses the provider
        // icon. The label is typeLabel, the provider's label with any suffix note.
        if (SharePageDialog.ShareHelper.isFacebook(shareType)) {
            SharePageDialog.ShareHelper.bindButtonIcon(button, ResourceUtils.getDrawable2(R.drawable.btn_facebook_blue), typeLabel);
        } else if (SharePageDialog.ShareHelper.isInstagram(shareType)) {
            SharePageDialog.ShareHelper.bindButtonIcon(button, ResourceUtils.getDrawable2(R.drawable.btn_instagram_color), typeLabel);
        } else {
            SharePageDialog.ShareHelper.bindButtonIcon(button, shareType.getIcon(shareActionProvider), typeLabel);
        }
        // The listener captures this type, provider and label, so a rebuild in refreshShareButtons
        // replaces it with one matching the current availability.
        button.setOnClickListener(throttler.throttleClickListener(v -> onShareOptionClick(shareType, shareActionProvider, typeLabel, v)));
    }

    public final void onContinueEditingClick(View view) {
        dismiss();
    }

    public final void onImageToVideoClick(View view) {
        openImageToVideo(getActivity());
    }

    /**
     * Sets the analytics sources, clears the active session with -1 and drops the image ids before
     * the video camera starts, then finishes the host so the camera replaces it.
     */
    public final void onRecordAnotherClick(View view) {
        YMKSavingPageEvent.setSource(YMKSavingPageEvent.Source.RESULT_PAGE_LIB);
        new YMKResultPageEvent(YMKResultPageEvent.Operation.RECORD_ANOTHER, false).send();
        CrossPromote.setLibraryPickerSource(CrossPromote.LibraryPickerSource.RESULT_PAGE);
        StatusManager.getSharedInstance().setActiveSession(-1L);
        StatusManager.getSharedInstance().setImageIds(null);
        IntentLauncher.startCameraVideo(getActivity());
        getActivity().finish();
    }

    /**
     * Both branches share media.contentUri as read at click time; the Instagram branch also skips
     * sharing when the dialog no longer has an activity.
     */
    private void onShareOptionClick(ShareActionProvider.ShareActionType shareType, ShareActionProvider shareActionProvider, String typeLabel, View view) {
        if (SharePageDialog.ShareHelper.isInstagram(shareType)) {
            if (getActivity() != null)
                SharePageDialog.ShareHelper.shareToInstagram(getActivity(), shareActionProvider, typeLabel, media.contentUri);
        } else {
            SharePageDialog.ShareHelper.share(getActivity(), shareActionProvider, shareType, typeLabel, media.contentUri);
        }
    }

    @Override
    public void onServerCallback() {
        // The ad is loaded only when loadNativeAd already obtained a controller; this dialog then
        // registers as its listener.
        if (adController != null) {
            adController.loadMainAd();
            adController.setAdListener(this);
        }
    }

    public void showResult(String imagePath, Uri contentUri) {
        // In video mode, result-page test group B hands off to ResultPageActivity and closes this
        // dialog, but only while the activity is alive; otherwise the result is shown here.
        if (!photoMode && "B".equals(AbTestManager.getCachedResultPageGroup())) {
            Activity activity = getActivity();
            if (ConditionalGuards.isActivityAlive(activity)) {
                dismiss();
                ResultPageActivity.startVideoResultPage(activity, imagePath, mediaType);
                return;
            }
        }

        // A null bitmap makes displayMedia create the thumbnail itself.
        displayMedia(imagePath, contentUri, null);
    }

    /**
     * Loads the first frame of the saved file into the preview through Glide without
     * transformation or disk caching, then passes the decoded bitmap to displayMedia so that no
     * second thumbnail is made. Returns at once when the activity is no longer alive.
     */
    public void loadImageThumbnail(String videoPath, Uri contentUri) {
        Activity activity = getActivity();
        if (!ConditionalGuards.isActivityAlive(activity)) {
            return;
        }

        Glide.with(activity)
                .asBitmap()
                .load(UriUtils.resolveUri(Uri.fromFile(new File(videoPath))))
                .apply(new RequestOptions().dontTransform().diskCacheStrategy(DiskCacheStrategy.NONE))
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        displayMedia(videoPath, contentUri, resource);
                        // Returning false lets Glide also deliver the bitmap to previewImage as
                        // usual.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // On failure the error is only logged; displayMedia is not called, so
                        // media and the busy indicator stay as they were.
                        Log.errorWithThrowable("VideoNavigatorDialog", "onSaveImageSuccess: onLoadFailed", e);
                        return false;
                    }
                })
                .into(previewImage);
    }

    /**
     * Records the saved URIs first so that share clicks have them even if the thumbnail fails. A
     * supplied bitmap is used as is; otherwise one is created by one of three routes that depend
     * on scoped storage and on where the export was saved.
     */
    public final void displayMedia(String videoPath, Uri contentUri, @Nullable Bitmap bitmap) {
        media = ResultMedia.of(contentUri, videoPath);
        try {
            // Create the video thumbnail when none was given and pass it to the share card
            if (bitmap == null) {
                // With scoped storage, a file saved to MediaStore is found by its media id and
                // read as a legacy MINI_KIND thumbnail; any other file is read through its content
                // URI.
                if (FeatureFlags.isScopedStorage()) {
                    if (Exporter.isSavedToMediaStore()) {
                        Uri fileUri = UriUtils.resolveUri(media.fileUri);
                        Long id = MediaStoreHelper.getSettingsStore().getMediaId(fileUri);
                        // A null id from the lookup throws when unboxed; the catch below turns
                        // that into a log entry.
                        bitmap = MediaStore.Video.Thumbnails.getThumbnail(AppContext.getContext().getContentResolver(), id, MediaStore.Video.Thumbnails.MINI_KIND, null);
                    } else {
                        bitmap = loadVideoThumbnail(contentUri);
                    }
                } else {
                    // Without scoped storage the thumbnail is decoded straight from the file path,
                    // and requireNonNull throws if the file URI has no path.
                    bitmap = ThumbnailUtils.createVideoThumbnail(Objects.requireNonNull(media.fileUri.getPath()), MediaStore.Video.Thumbnails.MINI_KIND);
                }
            }

            // The same bitmap goes to the preview and to the photo card, and the card also keeps
            // the content URI for its share click.
            previewImage.setImageBitmap(bitmap);
            photoCard.setShareUri(media.contentUri);
            photoCard.setPhoto(bitmap);
        } catch (Throwable e) {
            // Any failure, including errors rather than exceptions, is only logged, so control
            // always reaches hideBusyIndicator below.
            Log.errorWithThrowable("VideoNavigatorDialog", "afterDisplayImage exception", e);
        }
        hideBusyIndicator();
    }

    /**
     * ContentResolver.loadThumbnail exists only from API 29; callers reach it only on the
     * scoped-storage path. It asks for a 640 by 480 thumbnail and throws IOException when none can
     * be made.
     */
    @TargetApi(29)
    public static Bitmap loadVideoThumbnail(Uri uri) throws IOException {
        return Globals.getInstance().getContentResolver().loadThumbnail(uri, new Size(640, 480), null);
    }

    public void onSaveVideoSuccess(String path) {
        hideBusyIndicator();
        ToastUtils.showToastMessageDefaultGravity(path);
    }

    /** A save message (such as the save error), shown the way onSaveVideoSuccess shows the saved path. */
    public void showSaveMessage(String message) {
        hideBusyIndicator();
        ToastUtils.showToastMessageDefaultGravity(message);
    }

    /** The user leaves the result page: the leave event reports the stay time counted from resume(). */
    public static void leaveResultPage() {
        new YMKResultPageEvent(YMKResultPageEvent.Operation.LEAVE, false).send();
    }

    /**
     * Null or empty input leaves the current value unchanged, so it stays "video" unless a
     * non-empty type is given.
     */
    public void setMediaType(String mediaType) {
        if (mediaType != null && !mediaType.isEmpty())
            this.mediaType = mediaType;
    }

    /**
     * The start time is taken before the SHOW event so the stay time reported on leaving starts
     * here. The ad reload runs after loadNativeAd in onStart, so a controller obtained there is
     * reloaded at once.
     */
    public void resume() {
        YMKResultPageEvent.startTime = System.nanoTime();
        recordShowEvent();
        resumeAd();
        refreshResultPage();
    }

    /**
     * The cards update the shared resultEvent flags in refreshState, so they must run before the
     * event below is sent.
     */
    public void refreshResultPage() {
        ycpCard.refreshState();
        photoCard.refreshState();
        refreshShareButtons();
        updatePremiumBanner();
        new YMKResultPageEvent(resultEvent).send();
    }

    public final void refreshShareButtons() {
        // Consumes the one-shot flag: the first refresh after construction keeps the buttons
        // already built, and each later one rebuilds them.
        if (skipShareRefresh) {
            skipShareRefresh = false;
            return;
        }
        // A rebuild brings share availability up to date, for example when an app was installed
        // while the share dialog was open.
        setupShareSection(((ViewThrottler2.ThrottlerHolder) getActivity()).getThrottler());
    }

    private void updatePremiumBanner() {
        // Users without a purchase return here, so the banner keeps whatever visibility it has in
        // the layout.
        if (!IAPInfo.getInstance().hasPurchased())
            return;

        long lastDate = IAPPrefHelper.getLastUpdateUpgradePremiumInfo();

        // An upgrade-info request is started at most when the stored update time is not today; the
        // banner below uses the info stored in prefs at this point.
        if (StoreAppUtils.isNotToday(lastDate))
            PremiumUpgradeHelper.INSTANCE.requestUpgradeInfo();

        PremiumUpgradeInfo upgradeInfo = IAPPrefHelper.getPremiumUpgradeInfo();

        View bannerView = findViewById(R.id.premiumUpgradeBanner);

        if (SharePageDialog.shouldShowUpgradeBanner(upgradeInfo)) {
            // The discount is formatted into the string resource, and the result is parsed as HTML
            // so the markup in it is rendered.
            showBanner(bannerView, String.format(ResourceUtils.getString4(R.string.share_discount_for_upgrade_yearly_plan), upgradeInfo.discount));
            bannerView.setOnClickListener(this::onBannerClick);
        } else {
            bannerView.setVisibility(View.GONE);
        }
    }

    private void showBanner(View bannerView, String s) {
        TextView upgradeDiscountHintView = bannerView.findViewById(R.id.premiumUpgradeDiscountHint);
        upgradeDiscountHintView.setText(StringUtils.parseHtml(s));
        bannerView.setVisibility(View.VISIBLE);
        // A BANNER_SHOW event is sent on every refresh that shows the banner, not only the first
        // one.
        new YMKResultPageEvent(YMKResultPageEvent.Operation.BANNER_SHOW, false).send();
    }

    public final void onBannerClick(View view) {
        Activity activity = getActivity();
        if (!ConditionalGuards.isActivityAlive(activity))
            return;
        // The web-store URL is tagged with the result-page banner source before it opens in the
        // store or a web view.
        IntentLauncher.openStoreOrWebView(activity, IAPWebStoreHelper.getWebStoreUrl("result_page_banner"));
        new YMKResultPageEvent(YMKResultPageEvent.Operation.BANNER_CLICK, false).send();
    }

    public final void onEditClick(View view) {
        // The edit event is sent before any check, so it is recorded even when the guards below
        // stop the action.
        new YMKResultPageEvent(YMKResultPageEvent.Operation.YCV_EDIT, false).send();
        // Needs a saved content URI and a valid activity that is a FragmentActivity; otherwise the
        // click does nothing more.
        if (media.contentUri != null &&
                ConditionalGuards.activityCondition(getActivity()).isValid() &&
                getActivity() instanceof FragmentActivity) {
            // If the fixed external package is installed, the video is sent to it directly;
            // otherwise a promotion dialog offers its store page.
            if (PackageUtils.isInstalled(AppContext.getContext(), "com.youcam.videoeditor.reface.makeup")) {
                Log.info("VideoNavigatorDialog",
                        "result page edit button onClick: YCVB has installed and is in AutoSaveMode");
                Intent intent = new Intent();
                intent.setPackage("com.youcam.videoeditor.reface.makeup");
                // ACTION_SEND with EXTRA_STREAM and type video/mp4, limited to that one package,
                // hands over the saved video URI.
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, media.contentUri);
                intent.setType("video/mp4");
                try {
                    getActivity().startActivity(intent);
                } catch (android.content.ActivityNotFoundException ex) {
                    // When the package has no activity that accepts the send, its store page opens
                    // instead.
                    AppStoreLauncher.launch(getActivity(), "com.youcam.videoeditor.reface.makeup",
                            CrossPromote.UtmSource.YMK_CROSS_PROMOTE.value(),
                            CrossPromote.UtmCampaign.YMK_RESULT_PAGE_ICON.value());
                }
            } else {
                // The same map is reused: the show event is sent now, and the try-now click
                // changes only the operation, so that event keeps the same source.
                HashMap eventParam = new HashMap();
                eventParam.put("operation", "show");
                eventParam.put("source", YMKPromoteYCVEvent.Source.RESULT_PAGE.getValue());
                YMKPromoteYCVEvent.create(eventParam).send();
                CrossPromote.showPromoteDialog(
                        getActivity(), (DialogInterface dialog, int which) -> {
                            eventParam.put("operation", "try_now");
                            YMKPromoteYCVEvent.create(eventParam).send();
                            AppStoreLauncher.launch(getActivity(), "com.youcam.videoeditor.reface.makeup",
                                    CrossPromote.UtmSource.YMK_CROSS_PROMOTE.value(),
                                    CrossPromote.UtmCampaign.YMK_RESULT_PAGE_ICON.value());
                        }, null
                );
            }
        }
    }

    /**
     * Both cards share resultEvent and this dialog, and their click handlers are bound once here;
     * refreshState later only changes what they show.
     */
    public final void createShareCards() {
        ycpCard = new YcpShareCard(this, resultEvent);
        photoCard = new WeChatShareCard(this, resultEvent);

        ycpCard.bindClicks();
        photoCard.bindClicks();
    }

    /**
     * Attaches the ad container at most once per dialog. It returns when network ads are not
     * allowed, when the dialog has no activity, or when an ad was already attached.
     */
    public final void loadNativeAd() {
        if (!AdController.isNetworkAdAllowed())
            return;

        Activity activity = getActivity();
        if (activity == null || adLoaded)
            return;

        adController = AdController.getInstance(activity);
        // When getInstance returns null, adLoaded stays false and the next onStart tries again.
        if (adController != null) {
            adController.setAdContainer(adContainer, R.id.native_ad_media_container);
            adController.showAdIfReady(this);
            // showAdIfReady gets this listener, and onServerCallback may later load the main ad on
            // the same controller.
            adLoaded = true;
        }
    }

    public final void resumeAd() {
        if (adController != null) {
            adController.reloadOnResume();
        }
    }

    public final void showBusyOverlay() {
        showBusyIndicator();
    }

    public final void onShareClick(View v) {
        // Set before the share dialog opens, so the SHOW sent from onShareDismiss is flagged; the
        // LEAVE event ends the current stay.
        pendingShowEvent = true;
        recordLeaveEvent();
        new YMKResultPageEvent(YMKResultPageEvent.Operation.SHARE, false).send();
        Bundle args = new Bundle();

        args.putString("BUNDLE_KEY_TITLE", ShareOptionsHolder.shareOptions);
        args.putString("BUNDLE_KEY_MESSAGE", null);

        // The share dialog receives the MIME type that matches the mode, images in photo mode and
        // mp4 video otherwise.
        if (photoMode) {
            args.putString("BUNDLE_KEY_SHARE_TYPE", "image/*");
        } else {
            args.putString("BUNDLE_KEY_SHARE_TYPE", "video/mp4");
        }

        // The URI is read from media now, so the dialog shares whatever displayMedia last stored.
        args.putParcelable("BUNDLE_KEY_URI", media.contentUri);

        ShareDialog2 dialog = new ShareDialog2();
        dialog.setArguments(args);
        dialog.setDismissListener(this::onShareDismiss);

        // Only a valid FragmentActivity whose fragment manager is not destroyed can host the share
        // dialog; otherwise nothing is shown, and the leave event above has already been sent.
        if (ConditionalGuards.activityCondition(getActivity()).isValid() && getActivity() instanceof FragmentActivity) {
            FragmentManager manager = ((FragmentActivity) getActivity()).getSupportFragmentManager();
            if (manager != null && !manager.isDestroyed()) {
                FragmentTransaction transaction = manager.beginTransaction();

                // An earlier share dialog with the same tag is removed in the same transaction, so
                // at most one stays.
                Fragment prevDialog = manager.findFragmentByTag("ShareDialog");
                if (prevDialog != null) {
                    transaction.remove(prevDialog);
                }

                // show commits the transaction, which is not allowed after the state is saved; in
                // that case neither the removal nor the new dialog is committed.
                if (!manager.isStateSaved()) {
                    transaction.addToBackStack(null);
                    dialog.show(transaction, "ShareDialog");
                }
            }
        }
    }

    /**
     * On return from the share dialog, a SHOW is sent with the flag set in onShareClick and the
     * page is refreshed, which rebuilds the share buttons.
     */
    public final void onShareDismiss(DialogInterface dialog) {
        recordShowEvent();
        refreshResultPage();
    }

    @Override
    public void onStart() {
        // The ad flag is cleared before resume sends its events; onAdReward sets it again. The
        // busy indicator stays until displayMedia or a save callback hides it.
        super.onStart();
        YMKResultPageEvent.setHasAd(false);
        pendingShowEvent = true;
        showBusyOverlay();
        loadNativeAd();
        resume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    @NonNull
    public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
        // The system-bar insets become top and bottom padding; left and right padding is set to
        // zero.
        Insets safeInset = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(0, safeInset.top, 0, safeInset.bottom);
        // Returning CONSUMED stops these insets from reaching the child views, so they are not
        // applied twice.
        return WindowInsetsCompat.CONSUMED;
    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdShown(int position) {
        // Each time an ad is shown, a native-ad promotion event is sent.
        new YMKResultPageEvent(YMKResultPageEvent.Operation.NATIVE_AD_PROMOTION, false).send();

    }

    @Override
    public void onAdFailed(int position) {

    }

    @Override
    public void onAdReward(int position) {
        // A reward sets both the global ad flag and the card flag that the next refreshResultPage
        // event sends.
        YMKResultPageEvent.setHasAd(true);
        resultEvent.nativeAdPromotion = true;
    }

    @Override
    public void onAdClosed(int position) {

    }

    @Override
    public void onAdError(int position) {

    }

    @Override
    public void onAdExpired(int position) {

    }

    public boolean isBackToHome() {
        return backToHome;
    }

    public boolean isVideo() {
        return !photoMode;
    }

    private static void recordLeaveEvent() {
        new YMKResultPageEvent(YMKResultPageEvent.Operation.LEAVE, false).send();
    }

    private void recordShowEvent() {
        // The flag goes out with this event and is then cleared, so only the first SHOW after it
        // was set carries true.
        new YMKResultPageEvent(YMKResultPageEvent.Operation.SHOW, pendingShowEvent).send();
        pendingShowEvent = false;
    }

    private void hideBusyIndicator() {
        busyIndicator.setVisibility(View.GONE);
    }

    public final void showBusyIndicator() {
        busyIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * Static so it can be called without a dialog; it sends the event and opens image-to-video
     * with the result page as entry source.
     */
    public static void openImageToVideo(Activity activity) {
        new YMKResultPageEvent(YMKResultPageEvent.Operation.IMAGE_TO_VIDEO, false).send();
        IntentLauncher.startImageToVideoFromSource(activity, AIHelper.EntrySource.resultpage, null, null, YMKPageViewFeatureRoomEvent.LobbyTab.direct_launch);
    }

    /**
     * Card for the package named by PackageUtils.getYcpPackageName. When installed it shows the
     * installed title and an edit label; otherwise it shows a gallery whose item count fills the
     * title, and it hides itself when the gallery has nothing to show.
     */
    public static final class YcpShareCard extends ShareCard {

        public final ImageView installedIcon;
        public final TextView titleView;
        public final TextView descriptionView;
        public final TextView freeButtonText;
        public final TextView editButtonText;
        public final View editButton;
        public final GalleryHorizontalViewer galleryViewer;
        public final View shareCardView;

        public YcpShareCard(BaseDialog activity, YMKResultPageEvent.CardFlags resultEvent) {
            super(activity, PackageUtils.getYcpPackageName(), resultEvent);

            shareCardView = findView(R.id.sharePageCardYCP);
            installedIcon = findView(R.id.sharePageYCPIcon);
            titleView = findView(R.id.sharePageYCPTitle);
            descriptionView = findView(R.id.sharePageYCPDescription);
            editButton = findView(R.id.sharePageYCPEditBtn);
            freeButtonText = findView(R.id.sharePageYCPFreeBtnText);
            editButtonText = findView(R.id.sharePageYCPEditBtnText);
            galleryViewer = findView(R.id.sharePageYCPGalleryViewer);
        }

        @Override
        public void onPackageInstalled() {
            installedIcon.setVisibility(View.VISIBLE);
            titleView.setText(R.string.share_ycp_title_installed);
            titleView.setVisibility(View.VISIBLE);
            galleryViewer.setVisibility(View.GONE);
            descriptionView.setText(R.string.share_ycp_description_installed);
            freeButtonText.setVisibility(View.GONE);
            editButtonText.setVisibility(View.VISIBLE);
            // Only sets the flag; refreshResultPage sends it after both cards refresh.
            resultEvent.ycpUse = true;
        }

        @Override
        public void openPromotion() {
            new YMKResultPageEvent(YMKResultPageEvent.Operation.YCP_INSTALL, false).send();
            super.openPromotion();
        }

        @Override
        public void openApp() {
            new YMKResultPageEvent(YMKResultPageEvent.Operation.YCP_USE, false).send();
            super.openApp();
        }

        @Override
        public void showNotInstalled() {
            installedIcon.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            galleryViewer.setVisibility(View.VISIBLE);
            // The gallery is set up again each time the not-installed state is shown, that is on
            // every refresh while the package is missing.
            setupGallery();
            descriptionView.setText(R.string.share_ycp_description);
            freeButtonText.setVisibility(View.VISIBLE);
            editButtonText.setVisibility(View.GONE);
            resultEvent.ycpInstall = true;
        }

        @Override
        public void bindClicks() {
            shareCardView.setOnClickListener(clickListener);
            editButton.setOnClickListener(clickListener);
        }

        /**
         * A fresh listener and future are made on each call, and the gallery completes the future
         * through its prepare callbacks. Success shows the card with the count in the title;
         * failure hides the whole card.
         */
        public final void setupGallery() {
            ResultCountListener listener = new ResultCountListener();

            TaskCallback<Integer> countCallback = new TaskCallback<Integer>() {
                @Override
                public void onSuccess(Integer resultCount) {
                    shareCardView.setVisibility(View.VISIBLE);
                    // The count is formatted into the title resource and rendered as HTML, so a
                    // count of 5 puts 5 into the title text.
                    titleView.setText(Html.fromHtml(String.format(getString2(R.string.share_ycp_title), resultCount)));
                    titleView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailure(Throwable t) {
                    shareCardView.setVisibility(View.GONE);
                }
            };

            // The callback is wrapped with the activity condition guard, so the card views are
            // changed only as that guard allows.
            FutureUtils.addCallback(listener.countFuture, ConditionalGuards.guardFutureCallback(ConditionalGuards.activityCondition(getActivity()), countCallback));
            galleryViewer.setOnPrepareListener(listener);
            galleryViewer.setOnImageClickListener(clickListener);
            galleryViewer.loadGalleryImages();
        }

        /**
         * Bridges the gallery's prepare callbacks to a future: onLoaded completes it with the
         * count and onNoGallery fails it. Only the first of these calls takes effect, because a
         * SettableFuture completes once.
         */
        public static final class ResultCountListener implements GalleryHorizontalViewer.PrepareListener {
            public final SettableFuture<Integer> countFuture = SettableFuture.create();

            @Override
            public void onNoGallery() {
                countFuture.setException(new Exception("Query result is less than 3 and don't show Gallery view"));
            }

            @Override
            public void onLoaded(int resultCount) {
                countFuture.set(resultCount);
            }
        }
    }

    /**
     * Card that shows the result thumbnail. Its whole view is visible when the package is
     * installed and gone otherwise; displayMedia supplies the photo and the URI used by a
     * subclass's share click.
     */
    public abstract static class PhotoShareCard extends ShareCard {

        public final View cardView;
        public final ImageView photoView;
        /**
         * Stays null until displayMedia calls setShareUri.
         */
        public Uri shareUri;

        public PhotoShareCard(BaseDialog activity, int resId, String packageName, YMKResultPageEvent.CardFlags resultEvent) {
            super(activity, packageName, resultEvent);
            cardView = findView(resId);
            photoView = findChild(cardView, R.id.shareCardPhoto);
        }

        @Override
        public void onPackageInstalled() {
            cardView.setVisibility(View.VISIBLE);
        }

        @Override
        public void showNotInstalled() {
            cardView.setVisibility(View.GONE);
        }

        public void setPhoto(Bitmap bitmap) {
            photoView.setImageBitmap(bitmap);
        }

        public void setShareUri(Uri contentUri) {
            this.shareUri = contentUri;
        }
    }

    /**
     * Base for the cards, which share one click rule: open the app when installed, otherwise open
     * its promotion. refreshState applies the same installed check to choose how the card looks.
     */
    public abstract static class ShareCard {

        public final YMKResultPageEvent.CardFlags resultEvent;

        public final BaseDialog activityRef;
        public final String packageName;
        /**
         * The installed check runs at click time, so a package installed after the last refresh
         * already opens the app.
         */
        public final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInstalled()) {
                    openApp();
                } else {
                    openPromotion();
                }
            }
        };

        public ShareCard(BaseDialog activity, String packageName, YMKResultPageEvent.CardFlags resultEvent) {
            this.activityRef = activity;
            this.packageName = packageName;
            this.resultEvent = resultEvent;
        }

        public abstract void onPackageInstalled();

        public abstract void showNotInstalled();

        public abstract void bindClicks();

        /**
         * Looks up the id in the owning dialog's layout, typed to whatever the caller assigns it
         * to.
         */
        public final <V extends View> V findView(@IdRes int resId) {
            return activityRef.findViewById(resId);
        }

        public static <V extends View> V findChild(View parent, @IdRes int resId) {
            return parent.findViewById(resId);
        }

        public final Activity getActivity() {
            return activityRef.getActivity();
        }

        public final String getString2(@StringRes int resId) {
            return activityRef.getContext().getString(resId);
        }

        public void openPromotion() {
            // Opens the store page for this card's package with fixed source and campaign tags.
            AppStoreLauncher.launch(getActivity(), packageName, "ymk", "result_page");
        }

        public boolean isInstalled() {
            return PackageUtils.isInstalled(Globals.getInstance(), packageName);
        }

        public void openApp() {
            PackageUtils.launchPackage(getActivity(), packageName);
        }

        /**
         * Each call asks again whether the package is installed, so the card can switch state
         * between refreshes.
         */
        public final void refreshState() {
            if (isInstalled()) {
                onPackageInstalled();
            } else {
                showNotInstalled();
            }
        }
    }

    /**
     * Photo card tied to the package given in its constructor; its button shares the stored result
     * URI through the WECHAT share type. Its isInstalled override returns false, so refreshState
     * always takes the showNotInstalled path.
     */
    public static final class WeChatShareCard extends PhotoShareCard {

        public final View wechatButton;

        public WeChatShareCard(BaseDialog activity, YMKResultPageEvent.CardFlags resultEvent) {
            super(activity, R.id.shareCardWeChat, "com.tencent.mm", resultEvent);

            wechatButton = findView(R.id.shareWeChatCardBtn);
        }

        @Override
        public void onPackageInstalled() {
            super.onPackageInstalled();
            // Sets the social-share flag in addition to showing the card.
            resultEvent.shareToSocial = true;
        }

        @Override
        public boolean isInstalled() {
            return false;
        }

        @Override
        public void bindClicks() {
            wechatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new video share provider is made on each click, and the single stored URI
                    // is shared; the event is sent after the share is started.
                    ShareActionProvider.VideoShareProvider shareActionProvider = new ShareActionProvider.VideoShareProvider(getActivity());
                    ShareActionProvider.ShareActionType.WECHAT.prepareAndShare(
                            shareActionProvider,
                            Collections.singletonList(shareUri)
                    );
                    new YMKResultPageEvent(YMKResultPageEvent.Operation.SHARE_TO_SOCIAL, false).send();
                }
            });
        }
    }

    // Content and file URIs of the saved result.
    public static final class ResultMedia {
        /**
         * Both URIs are final; a new result replaces the whole object in the dialog's media field.
         */
        public final Uri contentUri;
        public final Uri fileUri;
        public static final ResultMedia EMPTY = empty();

        public ResultMedia(Uri contentUri, Uri fileUri) {
            this.contentUri = contentUri;
            this.fileUri = fileUri;
        }

        public static ResultMedia empty() {
            return new ResultMedia(Uri.parse(""), Uri.parse(""));
        }

        /**
         * The content URI is kept as given, and the path becomes a file URI through fromPath.
         */
        public static ResultMedia of(Uri contentUri, String imagePath) {
            Uri fileUri = fromPath(imagePath);
            return new ResultMedia(contentUri, fileUri);
        }

        public static Uri fromPath(String imagePath) {
            return Uri.parse("file://" + imagePath);
        }
    }
}
