/*
 * A full-screen dialog shown after a live-camera capture that previews the effect image, reveals
 * the original while the preview is long-pressed, and offers retake, save, share, edit and
 * image-to-video actions. A Builder collects the activity, both bitmaps and the options, and each
 * constructor copies them into fields, replaces the static share-look builder and records whether
 * the activity intent is in hair-cam mode. Save and share both go through prepareExport, which
 * runs a mode-change check on a background pool, exports both bitmaps, caches the result in
 * savedResult and shows a brief saved panel before its future completes. Edit and image-to-video
 * flatten the captured frame into the view engine and start the editor, the latter after resolving
 * a source path off the main thread. dismiss cancels a pending export, disposes Rx subscriptions
 * and clears the static share-look builder.
 */
package sharephoto;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.dialog.BaseDialog;
import app.launcher3.ImageInfo;
import app.multilayer.ActivityHost;
import app.multilayer.BaseDialogFragment;
import app.multilayer.IntentLauncher;
import app.multilayer.MediaStoreHelper;
import app.state.BeautifierCommitHelper;
import app.activity.BackKeyDialog;
import futures.FutureUtils;
import futures.TaskCallback;
import live.fragment.MakeupStateFactory;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import androidx.core.graphics.Insets;
import io.reactivex.disposables.CompositeDisposable;
import exporter.ImageExporter;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.camera.CameraCtrl;
import com.torletro.youcammakeup.clflurry.ModeChangeChecker;
import com.torletro.youcammakeup.clflurry.YMKHairCamEvent;
import com.torletro.youcammakeup.clflurry.YMKHairCamPreviewpage;
import com.torletro.youcammakeup.clflurry.YMKLiveCamPreviewpage;
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent;
import com.torletro.youcammakeup.clflurry.YMKResultPageEvent;
import com.torletro.youcammakeup.clflurry.YMKSaveEvent;
import com.torletro.youcammakeup.clflurry.YMKSavingPageEvent;
import com.torletro.youcammakeup.jniproxy.UIImageCodecErrorCode;
import com.torletro.youcammakeup.kernelctrl.ShareActionProvider;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.TempFolderHelper;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.masteraccess.Exporter;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.unit.PanelView;
import com.torletro.youcammakeup.utility.AIHelper;
import com.torletro.youcammakeup.utility.DeviceInfo;
import com.torletro.youcammakeup.utility.DownloadUseUtils;
import com.torletro.youcammakeup.utility.IbonManager;
import com.torletro.youcammakeup.utility.ToastUtils;
import com.torletro.youcammakeup.widgetpool.dialogs.ShareDialog2;
import com.torletro.youcammakeup.widgetpool.dialogs.ShareOptionsHolder;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.lanvaria.magicads.LocalAds;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.ImageUtils2;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.MakeupMode;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import w.dialogs.AlertDialog;
import w.utility.EdgeToEdgeView;

public class SharePhotoDialog extends BaseDialog {
    public View previewArea;
    public View makeupButton;
    public View shareButton;
    public View saveButton;
    public View retakeButton;
    public View imageToVideoButton;
    public ImageView originalPreview;
    public ImageView effectPreview;
    /**
     * Controls whether imageToVideoButton is shown (VISIBLE) or removed from layout (GONE) in
     * bindViews.
     */
    public boolean imageToVideoEnabled;
    /**
     * Forwarded unchanged into the edit intent by createEditIntent.
     */
    public boolean swapSettings;
    /**
     * When true, launchAndFinish flattens the captured frame before starting the editor, and
     * putTemplateExtra uses a fixed guid instead of templateName and templateId.
     */
    public boolean originalLooks;
    /**
     * Early-return guard checked by the retake, save, share, edit and AI-enhance handlers. Only
     * editClickListener sets it, and nothing here clears it, so once the editor launch starts
     * every other action is ignored.
     */
    public boolean saving;
    /**
     * Shown by default in effectPreview, passed to the exporter, and written to a temporary JPEG
     * when image-to-video needs a file for the live frame.
     */
    public Bitmap effectBitmap;
    public Bitmap originalBitmap;
    public BackKeyDialog backKeyDialog;
    public SaveCallback saveCallback;
    public DismissAction dismissAction;
    /**
     * Static so the static showPreview can read it; every constructor overwrites it from its
     * activity intent, so the most recently constructed dialog decides its value.
     */
    public static boolean hairCamMode;
    /**
     * Result of the first successful export. prepareExport returns it at once on later calls, so
     * repeated save or share taps do not export again.
     */
    public Exporter.ExportResult savedResult;
    public String templateId;
    public String templateName;

    /**
     * Holds the IbonManager subscription from share and the path subscription from image-to-video;
     * dismiss clears it so pending results are dropped once the dialog closes.
     */
    public CompositeDisposable subscriptions = new CompositeDisposable();

    /**
     * When true, the next BackKeyDialog onResume skips the preview-shown event once and resets the
     * flag to false.
     */
    public boolean suppressNextBack;
    /**
     * Latest export future from save or share; dismiss cancels it if it is still pending.
     */
    public ListenableFuture<Exporter.ExportResult> saveFuture;

    /**
     * Told the outcome of save and share: onSuccess2 after a successful export (for share, after
     * the share dialog is requested), onFailure when the export fails or the shared file cannot be
     * found. NO_OP ignores both calls.
     */
    public interface SaveCallback {
        SaveCallback NO_OP = new SaveCallback() {
            @Override
            public void onSuccess2() {}
            @Override
            public void onFailure() {}
        };

        void onSuccess2();

        void onFailure();
    }

    /**
     * Uses the default share-photo layout. Every builder option is copied into a field; a share
     * source that was never set is passed as null to the new ShareLookInfo.Builder.
     */
    public SharePhotoDialog(Builder builder) {
        super(Builder.getActivity(builder), R.layout.dialog_share_photo);
        this.effectBitmap = Builder.getEffectBitmap(builder);
        this.originalBitmap = Builder.getOriginalBitmap(builder);
        this.originalLooks = Builder.isOriginalLooks(builder);
        this.saveCallback = Builder.getSaveCallback(builder);
        this.imageToVideoEnabled = Builder.isImageToVideo(builder);
        this.dismissAction = Builder.getDismissAction(builder);
        this.swapSettings = Builder.isSwapSettings(builder);
        // Reset shareLookInfo
        ShareActionProvider.shareLookBuilder = new ShareActionProvider.ShareLookInfo.Builder(Builder.getShareSource(builder));
        // Reads the hair-cam flag from the intent of the builder's activity, not from any builder
        // option.
        hairCamMode = CameraCtrl.isHairCamMode(Builder.getActivity(builder).getIntent());
        this.templateId = Builder.getTemplateId(builder);
        this.templateName = Builder.getTemplateName(builder);
    }

    /**
     * Same as the other constructor but with a caller-chosen layout. That layout must hold every
     * view id that bindViews and computePreviewRect look up, because their findViewById results
     * are used without null checks.
     */
    public SharePhotoDialog(Builder builder, @LayoutRes int layoutId) {
        super(Builder.getActivity(builder), layoutId);
        this.effectBitmap = Builder.getEffectBitmap(builder);
        this.originalBitmap = Builder.getOriginalBitmap(builder);
        this.originalLooks = Builder.isOriginalLooks(builder);
        this.saveCallback = Builder.getSaveCallback(builder);
        this.imageToVideoEnabled = Builder.isImageToVideo(builder);
        this.dismissAction = Builder.getDismissAction(builder);
        this.swapSettings = Builder.isSwapSettings(builder);
        // Reset shareLookInfo
        ShareActionProvider.shareLookBuilder = new ShareActionProvider.ShareLookInfo.Builder(Builder.getShareSource(builder));
        hairCamMode = CameraCtrl.isHairCamMode(Builder.getActivity(builder).getIntent());
        this.templateId = Builder.getTemplateId(builder);
        this.templateName = Builder.getTemplateName(builder);
    }

    /**
     * The activity and both bitmaps are required through the constructor; every other option has a
     * default. build() always uses the default layout, so a custom layout needs the two-argument
     * dialog constructor called directly.
     */
    public static class Builder {
        // required
        public final Activity activity;
        public final Bitmap effectBitmap;
        public final Bitmap originalBitmap;
        // optional
        public SaveCallback saveCallback = SaveCallback.NO_OP;
        public DismissAction dismissAction = DismissAction.NO_OP;
        public boolean originalLooks;
        public boolean swapSettings;
        public ShareActionProvider.ShareLookInfo.ShareSource shareSource;
        public boolean imageToVideo;
        public String templateId;
        public String templateName;

        public Builder(@NonNull Activity activity,
                @NonNull Bitmap effectBitmap,
                @NonNull Bitmap originalBitmap) {
            this.activity = activity;
            this.effectBitmap = effectBitmap;
            this.originalBitmap = originalBitmap;
        }

        public Builder setDismissAction(DismissAction dismissAction) {
            // Null is replaced by NO_OP so editClickListener can call onAction without a null
            // check.
            this.dismissAction = dismissAction == null ? DismissAction.NO_OP : dismissAction;
            return this;
        }

        public Builder setOriginalLooks(boolean originalLooks) {
            this.originalLooks = originalLooks;
            return this;
        }

        public Builder setSwapSettings(boolean swapSettings) {
            this.swapSettings = swapSettings;
            return this;
        }

        public Builder setSaveCallback(SaveCallback saveCallback) {
            // Stores the value as given; the NO_OP default applies only when this setter is never
            // called.
            this.saveCallback = saveCallback;
            return this;
        }

        public Builder setTemplateId(String templateId) {
            this.templateId = templateId;
            return this;
        }

        public Builder setTemplateName(String templateName) {
            this.templateName = templateName;
            return this;
        }

        public Builder setShareSource(@NonNull ShareActionProvider.ShareLookInfo.ShareSource source) {
            this.shareSource = source;
            return this;
        }

        public SharePhotoDialog build() {
            return new SharePhotoDialog(this);
        }

        public Builder setImageToVideo(boolean enabled) {
            this.imageToVideo = enabled;
            return this;
        }

        /**
         * These static accessors read the builder's fields directly and exist for the dialog
         * constructors.
         */
        public static Activity getActivity(Builder builder) {
            return builder.activity;
        }

        public static String getTemplateId(Builder builder) {
            return builder.templateId;
        }

        public static String getTemplateName(Builder builder) {
            return builder.templateName;
        }

        public static Bitmap getEffectBitmap(Builder builder) {
            return builder.effectBitmap;
        }

        public static Bitmap getOriginalBitmap(Builder builder) {
            return builder.originalBitmap;
        }

        public static boolean isOriginalLooks(Builder builder) {
            return builder.originalLooks;
        }

        public static SaveCallback getSaveCallback(Builder builder) {
            return builder.saveCallback;
        }

        public static boolean isImageToVideo(Builder builder) {
            return builder.imageToVideo;
        }

        public static ShareActionProvider.ShareLookInfo.ShareSource getShareSource(Builder builder) {
            return builder.shareSource;
        }

        public static boolean isSwapSettings(Builder builder) {
            return builder.swapSettings;
        }

        public static DismissAction getDismissAction(Builder builder) {
            return builder.dismissAction;
        }
    }

    public interface DismissAction {
        DismissAction NO_OP = () -> {};

        void onAction();
    }

    /**
     * Pads the root view by the system bar top and bottom insets so content clears the status and
     * navigation bars; side insets are ignored. Returning CONSUMED keeps child views from applying
     * the same insets again.
     */
    @Override
    @NonNull
    public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
        Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(0, systemInsets.top, 0, systemInsets.bottom);
        return WindowInsetsCompat.CONSUMED;
    }

    /**
     * Returns padding values in a Rect (left, top, right, bottom), not coordinates, for fitting an
     * image of width by height into the preview. Integer division truncates each quotient, and a
     * zero width or height throws ArithmeticException. Example: image 1080x1440, view 1080x1200,
     * bottom panel top 1000: expectedViewHeight is 1440, above both 1000 and 1200, so
     * expectedViewWidth = 1080*1200/1440 = 900 and l = r = 90; the 1.33 ratio is far from 16:9, so
     * Rect(90,0,90,0) is returned.
     */
    public Rect computePreviewRect(int width, int height, int viewWidth, int viewHeight) {
        // Height the image would need if scaled to the full view width.
        int expectedViewHeight = height * viewWidth / width;
        int bottomPanelTop = findViewById(R.id.shareBottomPanel).getTop();
        int l = 0, t = 0, r = 0, b = 0;
        // Side padding is used only when the scaled image would run past both the bottom panel and
        // the view. Example: a 1080x1080 image in a 1080x1800 view with the panel top at 1500
        // gives expectedViewHeight 1080, so this branch is skipped and b = 1800 - 1080 = 720.
        if (bottomPanelTop < expectedViewHeight
                && viewHeight < expectedViewHeight) {
            // fit to the view height and center horizontally
            int expectedViewWidth = width * viewHeight / height;
            l = (viewWidth - expectedViewWidth) / 2;
            // Computed as the remainder so an odd leftover pixel goes to the right side.
            r = viewWidth - expectedViewWidth - l;
        } else {
            b = viewHeight - expectedViewHeight;
        }
        float ratio = (float) height / width;
        // Images whose height to width ratio is more than 0.1 away from 16:9 (about 1.778) keep
        // the padding computed above.
        if (Math.abs(ratio - 1.7777778f) > 0.1) {
            return new Rect(l, t, r, b);
        } else if (l <= 0) {
            return new Rect(l, t, r, b);
        } else {
            // a 16:9 image with side padding is padded vertically instead
            int newViewWidth = viewWidth - l * 2;
            // Scales the view height by viewWidth/newViewWidth, then splits the difference from
            // viewHeight equally between top and bottom with no side padding.
            int newViewHeight = viewHeight * viewWidth / newViewWidth;
            t = b = (viewHeight - newViewHeight) / 2;
            return new Rect(0, t, 0, b);
        }
    }

    /**
     * Passes the shorter image side as width, so a landscape image is measured as if it were
     * portrait and the ratio given to computePreviewRect is at least 1. Sizes are read from
     * originalPreview, but the padding is applied to previewArea. This needs a completed layout,
     * which is why bindViews calls it from a one-time global layout listener.
     */
    public void updatePreviewPadding(int imageWidth, int imageHeight) {
        final int viewWidth = originalPreview.getWidth();
        final int viewHeight = originalPreview.getHeight();
        Rect fitRect;
        if (imageWidth > imageHeight) {
            fitRect = computePreviewRect(imageHeight, imageWidth, viewWidth, viewHeight);
        } else {
            fitRect = computePreviewRect(imageWidth, imageHeight, viewWidth, viewHeight);
        }
        previewArea.setPadding(fitRect.left, fitRect.top, fitRect.right, fitRect.bottom);
    }

    @Override
    public EdgeToEdgeView.SystemBarAppearance getNavigationBarAppearance() {
        return EdgeToEdgeView.SystemBarAppearance.LIGHT;
    }

    @Override
    public EdgeToEdgeView.SystemBarAppearance getStatusBarAppearance() {
        return EdgeToEdgeView.SystemBarAppearance.LIGHT;
    }

    /**
     * Order matters: bindViews assigns the view fields that setupListeners attaches to, and
     * setupDismissHandler creates backKeyDialog, which dismiss later unregisters.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerOnApplyInsetsListener(getContentView());
        bindViews();
        setupListeners();
        setupDismissHandler();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (DeviceInfo.isSamsungSmG900I()) {
            // request another layout pass on this device
            Log.w(TAG, "requestLayout again");
            getContentView().requestLayout();
        }
    }

    /**
     * backKeyDialog is assigned in onCreate, so this assumes the dialog was created before it is
     * dismissed.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (saveFuture != null && ! saveFuture.isCancelled()) {
            // Cancels with interruption allowed, so an export still running is abandoned when the
            // dialog goes away.
            saveFuture.cancel(true);
        }
        subscriptions.clear();
        backKeyDialog.unregister();
        // Clearing the static builder makes a late export success in prepareExport skip
        // setMakeupState.
        ShareActionProvider.shareLookBuilder = null;
    }

    /**
     * originalPreview starts INVISIBLE rather than GONE, so both previews keep their laid-out size
     * and swapping them on long press causes no relayout.
     */
    public void bindViews() {
        previewArea = findViewById(R.id.previewArea);
        originalPreview = findViewById(R.id.previewOriginal);
        originalPreview.setImageBitmap(originalBitmap);
        originalPreview.setVisibility(View.INVISIBLE);
        effectPreview = findViewById(R.id.previewEffect);
        effectPreview.setImageBitmap(effectBitmap);
        effectPreview.setVisibility(View.VISIBLE);
        shareButton = findViewById(R.id.shareButton);
        retakeButton = findViewById(R.id.videoRetakeButton);
        imageToVideoButton = findViewById(R.id.imageToVideoButton);
        makeupButton = findViewById(R.id.makeupButton);
        saveButton = findViewById(R.id.saveButton);

        imageToVideoButton.setVisibility(imageToVideoEnabled ? View.VISIBLE : View.GONE);
        imageToVideoButton.setOnClickListener(getFeatureHost().getThrottler().throttleClickListener(v -> onAiEnhanceClick(v)));

        // Before the first layout pass the preview width and height read as 0, so padding is
        // computed inside this listener.
        originalPreview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed before doing any work so the padding is computed only on the first
                // layout pass, from effectBitmap's dimensions.
                originalPreview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                updatePreviewPadding(effectBitmap.getWidth(), effectBitmap.getHeight());
            }
        });
    }

    /**
     * Casts the activity without a check; an activity that is not an ActivityHost throws
     * ClassCastException. The click throttler, busy indicator and panel view all come from this
     * host.
     */
    public ActivityHost getFeatureHost() {
        return (ActivityHost)getActivity();
    }

    public void setupListeners() {
        // PreviewGestureListener returns true from onDown; without that the detector would not
        // keep receiving the gesture and onLongPress would never fire.
        final GestureDetector gestureDetector = new GestureDetector(getContext(), new PreviewGestureListener());

        previewArea.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getActionMasked();
                // Release or cancel always restores the effect view, whether or not a long press
                // happened, before the event is handed to the detector.
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    originalPreview.setVisibility(View.INVISIBLE);
                    effectPreview.setVisibility(View.VISIBLE);
                }
                return gestureDetector.onTouchEvent(motionEvent);
            }
        });

        retakeButton.setOnClickListener(getFeatureHost().getThrottler().throttleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (saving) {
                    return;
                }
                if (hairCamMode) {
                    YMKHairCamEvent.setSource(YMKHairCamEvent.Source.PREVIEW_PAGE);
                    new YMKHairCamPreviewpage(YMKHairCamPreviewpage.Operation.RETAKE).send();
                }
                dismiss();
            }
        }));

        // The save listener is attached through LocalAds.bind instead of setOnClickListener; like
        // the other buttons it is wrapped by the host throttler.
        LocalAds.bind(saveButton, getFeatureHost().getThrottler().throttleClickListener(saveClickListener));
        makeupButton.setOnClickListener(getFeatureHost().getThrottler().throttleClickListener(editClickListener));
        shareButton.setOnClickListener(getFeatureHost().getThrottler().throttleClickListener(shareClickListener));
    }

    /**
     * Sends the preview-shown analytics event once now and again on each BackKeyDialog onResume,
     * unless suppressNextBack asks to skip a single resume.
     */
    public void setupDismissHandler() {
        showPreview();
        backKeyDialog = new BackKeyDialog(getActivity()) {
            @Override
            public void onResume() {
                if (suppressNextBack) {
                    suppressNextBack = false;
                    return;
                }
                showPreview();
            }
        };
    }

    /**
     * Copies every extra of the current activity intent, so values such as SOURCE_IMAGE_ID carry
     * over when present. NEW_TASK with CLEAR_TASK removes the existing task, leaving the editor as
     * its only activity. The back-target key is read from a string resource.
     */
    public Intent createEditIntent() {
        return new Intent(getActivity().getApplicationContext(), EditViewActivity.class)
                .putExtras(getActivity().getIntent())
                .putExtra("EXTRA_FINISH_ALL_ACTIVITIES", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .putExtra(Globals.getInstance().getString(R.string.BACK_TARGET_FINISH), false)
                .putExtra("swap_settings_when_mirror_mode_disabled", swapSettings);
    }

    /**
     * Releases the status manager session for the current image and clears local sessions before
     * launching. This method does not finish the current activity itself; with an intent from
     * createEditIntent, the CLEAR_TASK flag removes the existing task.
     */
    public void launchAndFinish(Intent intent) {
        BeautifierCommitHelper.statusManager.releaseSession(BeautifierCommitHelper.statusManager.getImageId());
        BeautifierCommitHelper.statusManager.clearLocalSessions();
        if (originalLooks) {
            // Only for original looks is the captured frame registered as image -7 first, and the
            // intent marks that the effect is already flattened.
            flattenEffect();
            intent.putExtra("IS_EFFECT_FLATTENED", true);
        }
        getActivity().startActivity(intent);
    }

    /**
     * Converts the app image id to a media id through the query helper, then looks up its
     * ImageInfo; returns null when no info exists for that id.
     */
    @Nullable
    private static String getImagePath(long imageId) {
        long realId = MediaStoreHelper.getQueryHelper().toMediaId(imageId);
        ImageInfo imageInfo = MediaStoreHelper.getSettingsStore().getImageInfo(realId);
        return imageInfo != null ? imageInfo.getPath() : null;
    }

    /**
     * Static and driven by the static hairCamMode: it sends a SHOW event to the hair-cam preview
     * page when that flag is set, and to the live-cam preview page otherwise.
     */
    public static void showPreview() {
        if (hairCamMode) {
            new YMKHairCamPreviewpage(YMKHairCamPreviewpage.Operation.SHOW).send();
        } else {
            new YMKLiveCamPreviewpage(YMKLiveCamPreviewpage.Operation.SHOW).send();
        }
    }

    /**
     * A long press swaps to the original image; the touch listener in setupListeners swaps back on
     * release or cancel.
     */
    public final class PreviewGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            originalPreview.setVisibility(View.VISIBLE);
            effectPreview.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Exports with the SAVE tag. A repeated tap after a success gets the cached savedResult
     * straight away, with no busy indicator and no saved panel, and the success callback runs
     * again.
     */
    public final View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (saving) {
                return;
            }

            if (hairCamMode) {
                YMKHairCamEvent.setSource(YMKHairCamEvent.Source.PREVIEW_PAGE);
                new YMKHairCamPreviewpage(YMKHairCamPreviewpage.Operation.SAVE).send();
            }

            saveFuture = prepareExport(YMKSaveEvent.SaveButton.SAVE);
            FutureUtils.addCallback(saveFuture, new TaskCallback<Exporter.ExportResult>() {
                @Override
                public void onFailure(Throwable throwable) {
                    String message = throwable.getMessage();
                    // Only failure messages containing the disk-full or file-not-found codec codes
                    // show the not-enough-space dialog; other failures reach saveCallback without
                    // any message to the user.
                    if (message != null && (message.contains(UIImageCodecErrorCode.UIIMGCODEC_DISK_FULL.toString()) ||
                            (message.contains(UIImageCodecErrorCode.UIIMGCODEC_FILE_NOT_FOUND.toString())))) {
                        showErrorDialog(R.string.save_my_look_not_enough_space_warning);
                    }
                    saveCallback.onFailure();
                }

                @Override
                public void onSuccess(Exporter.ExportResult result) {
                    // When the test configuration asks to save the original photo, the dialog
                    // stays open after saving; otherwise it closes.
                    if (!TestConfigHelper.getInstance().isMakeupCamSaveOriginalPhoto()) {
                        dismiss();
                    }
                    saveCallback.onSuccess2();
                }

                // Themed alert with no title whose single OK button closes it.
                public final void showErrorDialog(@StringRes int stringId) {
                    new AlertDialog.ThemedBuilder(getActivity())
                            .setNoTitleStyle()
                            .setMessage(stringId)
                            .setPositiveButton(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            });
        }
    };

    /**
     * Reports whether the makeup state has mode differences, as computed by ModeChangeChecker with
     * false as its second argument. prepareExport runs this on a background pool and passes the
     * result on to exportAfterSave.
     */
    public static Boolean saveLookImage(MakeupState makeupState) {
        return ModeChangeChecker.hasModeDifferences(makeupState, false);
    }

    /**
     * Wraps the last captured live frame in an ImageBufferWrapper and registers it under image id
     * -7, first with the shared StatusManager and then with the ViewEngine. It then releases the
     * BeautifierCommitHelper session, unlocks editing and enables saving so the editor can treat
     * the frame as a normal image.
     */
    public void flattenEffect() {
        ImageBufferWrapper liveBufferWrapper = new ImageBufferWrapper();
        liveBufferWrapper.attach(LiveMakeupCtrl.getCapturedFrame());
        // -7 is the image id of the live camera frame
        StatusManager.getSharedInstance().setImageIdWithOwner(-7L, null);
        ViewEngine.getInstance().setImageBuffer(-7L, liveBufferWrapper);
        BeautifierCommitHelper.statusManager.releaseSession(BeautifierCommitHelper.statusManager.getImageId());
        StatusManager.getSharedInstance().setEditLocked(false);
        StatusManager.getSharedInstance().setSaveEnabled(true);
    }

    /**
     * Sends a save event for the live-cam preview page with the clicked button and whether modes
     * changed, treating a null result as false, then exports both bitmaps with the given makeup
     * state. The future is raw-typed; prepareExport consumes it as an ExportResult future.
     */
    public final ListenableFuture exportAfterSave(YMKSaveEvent.SaveButton saveButton, MakeupState makeupState, Boolean modeChanges) {
        YMKSaveEvent ymkSaveEvent = new YMKSaveEvent(
                YMKSaveEvent.Page.LIVE_CAM_PREVIEW,
                saveButton,
                modeChanges != null ? modeChanges : false);
        makeupState.sendEvent(ymkSaveEvent);

        return ImageExporter.export(makeupState, originalBitmap, effectBitmap);
    }

    /**
     * Prepares the image to share and fires a save event for {@code saveButton}.
     * @param saveButton used to indicate which button the user clicked in a save event
     */
    public ListenableFuture<Exporter.ExportResult> prepareExport(YMKSaveEvent.SaveButton saveButton) {
        // A cached result skips the busy indicator, the export and the saved panel entirely.
        if (savedResult != null) {
            return Futures.immediateFuture(savedResult);
        }

        final BusySession busySession = getFeatureHost().showBusyIndicator();
        // The makeup state is created on the calling thread and shared by the mode check, the
        // export and the share-look builder.
        final MakeupState makeupState = MakeupStateFactory.createMakeupState();

        // The task is only created here; nothing runs until it is handed to the thread pool below.
        ListenableFutureTask<Boolean> saveLookImageTask = ListenableFutureTask.create(() -> saveLookImage(makeupState));
        // CallingThread.ANY lets the export start on whichever thread finishes the mode check,
        // which is the pool thread.
        ListenableFuture<Exporter.ExportResult> saveImageFuture =
                Futures.transformAsync(
                        saveLookImageTask,
                        modeChanges -> exportAfterSave(saveButton, makeupState, modeChanges),
                        CallingThread.ANY
                );

        // Move onto background thread
        AsyncTask.THREAD_POOL_EXECUTOR.execute(saveLookImageTask);

        // The returned future completes only after showSavedDialog's task runs on the main thread,
        // so save and share callbacks fire after the saved panel has closed.
        return Futures.transformAsync(
                FutureUtils.addCallback(saveImageFuture, new TaskCallback<Exporter.ExportResult>() {
                    @Override
                    public void onFailure(Throwable throwable) {
                        Log.errorWithThrowable(TAG, "saveImage", throwable);
                    }

                    @Override
                    public void onSuccess(Exporter.ExportResult result) {
                        // Records the saved path globally and caches the result so later save or
                        // share calls reuse it.
                        Globals.getInstance().setLastSavedPath(result.getPath());
                        savedResult = result;

                        ShareActionProvider.ShareLookInfo.Builder shareLookBuilder = ShareActionProvider.shareLookBuilder;
                        // The builder is null once the dialog has been dismissed.
                        if (shareLookBuilder != null) {
                            shareLookBuilder.setMakeupState(makeupState);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Closes the busy indicator opened at the start of this method.
                        busySession.close();
                    }
                }),
                this::showSavedDialog,
                CallingThread.MAIN);
    }

    /**
     * Places the saved layout in the host's panel view and schedules a task 1000 ms later that
     * closes the panel and completes with the same export result. The returned task is that
     * scheduled future, so callers resume only after the delay.
     */
    public ListenableFuture<Exporter.ExportResult> showSavedDialog(Exporter.ExportResult result) {
        View savedView = View.inflate(getActivity(), R.layout.image_share_photo_saved_dialog, null);
        final PanelView panel = (PanelView) getFeatureHost().getPanelView(0L, 0);
        panel.setCustomView(savedView);

        ListenableFutureTask<Exporter.ExportResult> task = ListenableFutureTask.create(new Runnable() {
            @Override
            public void run() {
                panel.close();
            }
        }, result);

        Globals.postDelayed(task, 1000L);
        return task;
    }

    /**
     * Returns the file URI of the current image, or null if it cannot be found.
     */
    public Parcelable getSharedImageUri() {
        //check if file exist
        try {
            long imageId = StatusManager.getSharedInstance().getImageId();
            String imagePath = getImagePath(imageId);
            if (imagePath == null) {
                String message = getActivity().getResources().getString(R.string.Message_Dialog_File_Not_Found);
                ToastUtils.showToastMessageDefaultGravity(message);
                return null;
            } else {
                return Uri.parse("file://" + imagePath);
            }
        } catch (Throwable e) {
            Log.errorWithThrowable(TAG, "getImageUri fail", e);
        }
        return null;
    }

    /**
     * Sets saving before anything else so every other handler returns early from then on; nothing
     * here resets it. The dismiss action runs before the editor intent is built, and the template
     * extra is added before launching.
     */
    public final View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (saving) {
                return;
            }

            saving = true;
            dismissAction.onAction();
            YMKSavingPageEvent.setSource(YMKSavingPageEvent.Source.LIVE_CAM);
            YMKResultPageEvent.setSource(YMKResultPageEvent.Source.LIVE_CAM);
            Intent editIntent = createEditIntent();
            putTemplateExtra(editIntent);
            launchAndFinish(editIntent);
        }
    };

    /**
     * Exports with the SHARE tag, like save but without dismissing this dialog on success.
     */
    public final View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (saving) {
                return;
            }

            if (hairCamMode) {
                new YMKHairCamPreviewpage(YMKHairCamPreviewpage.Operation.SHARE).send();
            }

            saveFuture = prepareExport(YMKSaveEvent.SaveButton.SHARE);
            FutureUtils.addCallback(saveFuture, new TaskCallback<Exporter.ExportResult>() {
                @Override
                public void onFailure(Throwable throwable) {
                    saveCallback.onFailure();
                }

                @Override
                public void onSuccess(Exporter.ExportResult result) {
                    Parcelable imageUri = getSharedImageUri();
                    // A successful export whose file cannot be found is still reported as a
                    // failure.
                    if (imageUri == null) {
                        saveCallback.onFailure();
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("BUNDLE_KEY_TITLE", ShareOptionsHolder.shareOptions);
                    bundle.putString("BUNDLE_KEY_MESSAGE", null);
                    bundle.putParcelable("BUNDLE_KEY_URI", imageUri);
                    ShareDialog2 dialog = new ShareDialog2();
                    dialog.setArguments(bundle);
                    showDialogSafely(getActivity(), dialog, "ShareDialog");
                    // Reported as success once the share dialog is requested, even if
                    // showDialogSafely could not show it.
                    saveCallback.onSuccess2();

                    // The share dialog is told it is ready only when the fetched setting is true;
                    // errors are logged. The subscription is added to subscriptions, so dismissing
                    // this dialog disposes it.
                    subscriptions.add(IbonManager.fetchIbonSetting()
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean aBoolean) throws Exception {
                                    if (aBoolean) {
                                        dialog.onShareReady();
                                    }
                                }
                            }, throwable -> logSaveError(throwable)));
                }

                // Shows the dialog only for a FragmentActivity that passes the activity guard and
                // whose fragment manager is not destroyed. An existing fragment with the same tag
                // is removed in the same transaction. If state is already saved, nothing is shown
                // and the transaction holding the removal is never committed, since
                // DialogFragment.show is what commits it.
                public final void showDialogSafely(Activity activity, final BaseDialogFragment dialog, String tag) {
                    if (ConditionalGuards.activityCondition(activity).isSatisfied() && activity instanceof FragmentActivity) {
                        FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
                        if (fragmentManager != null && !fragmentManager.isDestroyed()) {
                            FragmentTransaction fm = fragmentManager.beginTransaction();
                            Fragment prev = fragmentManager.findFragmentByTag(tag);
                            if (prev != null) {
                                fm.remove(prev);
                            }
                            if (!fragmentManager.isStateSaved()) {
                                fm.addToBackStack(null);
                                dialog.show(fm, tag);
                            }
                        }
                    }
                }

                public void logSaveError(Throwable throwable) {
                    Log.errorWithThrowable(TAG, "saveImageFuture error", throwable);
                }
            });
        }
    };

    /**
     * Unlike the edit action, this does not set saving, so the dialog's other handlers stay
     * active. The captured frame is always flattened here, whether or not originalLooks is set,
     * before the edit intent is built.
     */
    public final void onAiEnhanceClick(View view) {
        if (saving) {
            return;
        }

        new YMKLiveCamPreviewpage(YMKLiveCamPreviewpage.Operation.AI_ENHANCE).send();
        YMKSavingPageEvent.setSource(YMKSavingPageEvent.Source.LIVE_CAM);
        YMKResultPageEvent.setSource(YMKResultPageEvent.Source.LIVE_CAM);

        BeautifierCommitHelper.statusManager.releaseSession(BeautifierCommitHelper.statusManager.getImageId());
        BeautifierCommitHelper.statusManager.clearLocalSessions();
        flattenEffect();
        Intent i2vEditIntent = createEditIntent();
        prepareImageToVideo(i2vEditIntent);
    }

    /**
     * SOURCE_IMAGE_ID comes from extras copied from the activity intent and falls back to -7, the
     * live frame id, when missing. The path is resolved on the io scheduler and the launch happens
     * on the main thread; errors are only logged. Because the subscription is in subscriptions,
     * dismissing first prevents the launch.
     */
    public void prepareImageToVideo(Intent i2vEditIntent) {
        final long srcImageId = i2vEditIntent.getLongExtra("SOURCE_IMAGE_ID", -7L);
        subscriptions.add(Single.fromCallable(() -> resolveSourcePath(srcImageId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(path -> launchImageToVideo(srcImageId, i2vEditIntent, path), throwable -> logImageError(throwable)));
    }

    /**
     * For id -7 the effect bitmap is written as a JPEG with a fixed name in the temp folder,
     * overwriting any earlier file; other ids are looked up in the media store. Any failure gives
     * an empty string instead of null, because a null return from the Single.fromCallable in
     * prepareImageToVideo would signal an error instead of a value.
     */
    public final String resolveSourcePath(long imageId) {
        String sourcePath = null;
        if (imageId == -7L) {
            if (effectBitmap != null) {
                try {
                    String tempDir = TempFolderHelper.getTempDir();
                    File tempDirFile = new File(tempDir);
                    if (!tempDirFile.exists()) {
                        tempDirFile.mkdirs();
                    }
                    File tempImageFile = new File(tempDirFile, "temp_i2v_source.jpg");
                    sourcePath = tempImageFile.getAbsolutePath();
                    ImageUtils2.saveBitmap(effectBitmap, Bitmap.CompressFormat.JPEG, sourcePath);
                } catch (Exception e) {
                    Log.errorWithThrowable(TAG, "Failed to save temp image", e);
                    sourcePath = null;
                }
            }
        } else {
            try {
                sourcePath = getImagePath(imageId);
            } catch (Exception e) {
                Log.errorWithThrowable(TAG, "Failed to resolve image path", e);
            }
        }
        return sourcePath != null ? sourcePath : "";
    }

    /**
     * The JSON extras hold an imagePaths array with the single source path only when that path is
     * non-empty; otherwise they are an empty JSON object. If building the JSON throws, extras stay
     * null and the launch still happens.
     */
    public final void launchImageToVideo(long imageId, Intent i2vEditIntent, String sourcePath) {
        String uriExtras = "ymk://action/imageToVideo?isAnimatePhoto=true";
        String extras = null;
        try {
            JSONObject jsonObject = new JSONObject();
            if (!sourcePath.isEmpty()) {
                JSONArray imagePathsArray = new JSONArray();
                imagePathsArray.put(sourcePath);
                jsonObject.put("imagePaths", imagePathsArray);
            }
            extras = jsonObject.toString();
        } catch (JSONException e) {
            Log.errorWithThrowable(TAG, "Failed to create launch params", e);
        }
        IntentLauncher.startImageToVideoWithExtras(
                getActivity(), AIHelper.EntrySource.resultpage, imageId, uriExtras, extras, YMKPageViewFeatureRoomEvent.LobbyTab.direct_launch, i2vEditIntent);
    }

    public static void logImageError(Throwable throwable) {
        Log.errorWithThrowable(TAG, "Failed to prepare image for ImageToVideo", throwable);
    }

    /**
     * Turns off automatic downloads globally, then describes a LOOKS-mode template with an
     * undefined beauty mode. Original looks always use a fixed guid; otherwise templateName
     * becomes the guid and templateId the template id, each only when non-empty, so with both
     * empty neither is set.
     */
    public void putTemplateExtra(Intent intent) {
        DownloadUseUtils.setAutoDownload(false);
        DownloadUseUtils.UseTemplate.UseTemplateBuilder builder = new DownloadUseUtils.UseTemplate.UseTemplateBuilder()
                .setMakeupMode(MakeupMode.LOOKS)
                .setBeautyMode(BeautyMode.UNDEFINED);

        if (originalLooks) {
            builder.setGuid("default_original_looks");
        } else {
            if (!TextUtils.isEmpty(templateName)) {
                builder.setGuid(templateName);
            }
            if (!TextUtils.isEmpty(templateId)) {
                builder.setTemplateId(templateId);
            }
        }
        intent.putExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE", builder.build());
    }

    private static final String TAG = "SharePhotoDialog";
}
