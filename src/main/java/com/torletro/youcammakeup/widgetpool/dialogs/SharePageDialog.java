package com.torletro.youcammakeup.widgetpool.dialogs;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.ActivityState;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResourceUtils;
import com.pf.common.utility.UriUtils;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.data.PremiumUpgradeInfo;
import com.torletro.youcammakeup.kernelctrl.ShareActionProvider;
import com.torletro.youcammakeup.unit.PanelView;
import com.torletro.youcammakeup.utility.brandcampaign.ShareUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.launcher3.ImageInfo;
import app.multilayer.BaseDialogFragment;
import app.multilayer.IntentLauncher;
import app.multilayer.MediaStoreHelper;

/**
 * The share page shown over a saved result: a preview of the saved image, the first two share
 * targets that the device offers, the system chooser ("more") and the way home. Its static parts
 * (ShareHelper, ShareLauncher, the launch helpers) are what the video result page and the Flutter
 * result page use for the same share row.
 */
public class SharePageDialog extends BaseDialogFragment {

    private static final String TAG = "SharePageDialog";
    private static final String INSTAGRAM_PACKAGE = "com.instagram.android";

    private long imageId = -1L;
    private long sourceImageId = -1L;
    private boolean aiResult;
    private boolean sharingEnabled = true;
    private boolean hairCamMode;
    @Nullable
    private String imagePath;
    @Nullable
    private String sharePath;
    @Nullable
    private String lookId;
    @Nullable
    private PanelView panelView;

    public void setImageId(long imageId) {
        this.imageId = imageId;
    }

    public void setSourceImageId(long sourceImageId) {
        this.sourceImageId = sourceImageId;
    }

    public void setAiResult(boolean aiResult) {
        this.aiResult = aiResult;
    }

    public void setImagePath(@Nullable String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * The exported file; it takes the place of the image path once the export is done.
     */
    public void setSharePath(@Nullable String sharePath) {
        this.sharePath = sharePath;
    }

    public void setLookId(@Nullable String lookId) {
        this.lookId = lookId;
    }

    public void setSharingEnabled(boolean sharingEnabled) {
        this.sharingEnabled = sharingEnabled;
    }

    public void setHairCamMode(boolean hairCamMode) {
        this.hairCamMode = hairCamMode;
    }

    /**
     * The saving panel that stays up until this page shows; the page closes it when it starts.
     */
    public void setPanelView(@Nullable PanelView panelView) {
        this.panelView = panelView;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_share_page, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final String path = resolvePath();
        final ImageView preview = view.findViewById(R.id.sharePageImage);
        final Bitmap bitmap = TextUtils.isEmpty(path) ? null : BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            preview.setImageBitmap(bitmap);
        }
        bindShareRow(view, path);
        view.findViewById(R.id.homeButton).setOnClickListener(v -> {
            dismissAllowingStateLoss();
            launchHome(requireActivity(), false);
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        if (panelView != null) {
            panelView.close();
            panelView = null;
        }
    }

    /**
     * The exported file wins over the given path, and the saved image's path is the last resort.
     */
    @Nullable
    private String resolvePath() {
        if (!TextUtils.isEmpty(sharePath)) {
            return sharePath;
        }
        if (!TextUtils.isEmpty(imagePath)) {
            return imagePath;
        }
        return imageId != -1L ? getImagePath(imageId) : null;
    }

    private void bindShareRow(View root, @Nullable String path) {
        final View share1 = root.findViewById(R.id.shareToApp1);
        final View share2 = root.findViewById(R.id.shareToApp2);
        final View more = root.findViewById(R.id.sharePageContinueEditing);
        if (!sharingEnabled || TextUtils.isEmpty(path)) {
            share1.setVisibility(View.GONE);
            share2.setVisibility(View.GONE);
            more.setVisibility(View.GONE);
            return;
        }
        final Uri uri = UriUtils.toContentUri(Uri.fromFile(new File(path)));
        final ShareActionProvider provider = new ShareActionProvider.ImageShareProvider(requireActivity());
        final List<ShareActionProvider.ShareActionType> types = ShareHelper.getAvailableShareTypes(provider, true);
        final View[] slots = {share1, share2};
        for (int i = 0; i < slots.length; i++) {
            if (i >= types.size()) {
                slots[i].setVisibility(View.GONE);
                continue;
            }
            final ShareActionProvider.ShareActionType type = types.get(i);
            final String label = ShareHelper.getTypeLabel(provider, type);
            ShareHelper.bindButtonIcon(slots[i], type.getIcon(provider), label);
            slots[i].setOnClickListener(v -> {
                if (ShareHelper.isInstagram(type)) {
                    ShareHelper.shareToInstagram(requireActivity(), provider, label, uri);
                } else {
                    ShareHelper.share(requireActivity(), provider, type, label, uri);
                }
            });
        }
        ShareHelper.bindButton(more, R.drawable.btn_ymk_more_dots_dark, R.string.text_more);
        more.setOnClickListener(v -> ShareHelper.share(requireActivity(), provider,
                ShareActionProvider.ShareActionType.OTHERS, ShareHelper.getTypeLabel(provider, ShareActionProvider.ShareActionType.OTHERS), uri));
    }

    /**
     * The file path of an app image id, or null when the media store knows no such image.
     */
    @Nullable
    public static String getImagePath(long imageId) {
        final long mediaId = MediaStoreHelper.getQueryHelper().toMediaId(imageId);
        final ImageInfo imageInfo = MediaStoreHelper.getSettingsStore().getImageInfo(mediaId);
        return imageInfo != null ? imageInfo.getPath() : null;
    }

    /**
     * As getImagePath, with an empty string when the image is unknown.
     */
    @NonNull
    public static String getSavedImagePath(long savedImageId) {
        final String path = getImagePath(savedImageId);
        return path != null ? path : "";
    }

    public static void launchHome(Activity activity, boolean isPromotionChurn) {
        IntentLauncher.startLauncherWithChurnPromo(activity, isPromotionChurn);
    }

    public static void returnHome(Activity activity) {
        launchHome(activity, false);
    }

    /**
     * Opens the photo picker for the next edit; the calling page closes unless keepPage is set.
     */
    public static void launchPhotoPicker(Activity activity, boolean keepPage) {
        IntentLauncher.startEditViewPicker(activity, null);
        if (!keepPage) {
            activity.finish();
        }
    }

    /**
     * The library button of the photo-edit camera page: it starts the next photo from the picker.
     */
    public static void startSharing(Activity activity) {
        launchPhotoPicker(activity, true);
    }

    /**
     * Goes back to the edit screen, which still holds the saved image, and opens its animated
     * sticker room there; the calling page closes unless keepPage is set.
     */
    public static void launchStickerAnimator(Activity activity, long savedImageId, @Nullable String imagePath, boolean keepPage) {
        final EditViewActivity editView = Globals.getInstance().getEditViewActivity();
        if (!ActivityState.isAlive(editView)) {
            Log.warn(TAG, "no edit screen for image " + savedImageId + " (" + imagePath + ")");
            return;
        }
        editView.showAnimatedEffectDialog();
        if (!keepPage) {
            activity.finish();
        }
    }

    /**
     * The yearly-plan upgrade banner shows only for an offer with a discount and a product to buy.
     */
    public static boolean shouldShowUpgradeBanner(@Nullable PremiumUpgradeInfo upgradeInfo) {
        return upgradeInfo != null && upgradeInfo.discount > 0 && !TextUtils.isEmpty(upgradeInfo.afterPid);
    }

    /**
     * The share row: which targets to offer, how a button shows one, and the share itself.
     */
    public static final class ShareHelper {

        private ShareHelper() {
        }

        /**
         * The targets in the provider's default order; appTargetsOnly leaves out OTHERS (the
         * system chooser, which the "more" button opens).
         */
        public static List<ShareActionProvider.ShareActionType> getShareTypes(boolean appTargetsOnly) {
            final List<ShareActionProvider.ShareActionType> types = new ArrayList<>();
            for (ShareActionProvider.ShareActionType type : ShareActionProvider.ShareActionType.getDefaultOrder()) {
                if (!appTargetsOnly || type != ShareActionProvider.ShareActionType.OTHERS) {
                    types.add(type);
                }
            }
            return types;
        }

        public static List<ShareActionProvider.ShareActionType> getAvailableShareTypes(ShareActionProvider provider, boolean appTargetsOnly) {
            final List<ShareActionProvider.ShareActionType> types = new ArrayList<>();
            for (ShareActionProvider.ShareActionType type : getShareTypes(appTargetsOnly)) {
                if (type.isAvailable(provider)) {
                    types.add(type);
                }
            }
            return types;
        }

        /**
         * The target's label with its suffix (the note a target that misbehaves in this build
         * carries); an empty string when nothing resolves.
         */
        public static String getTypeLabel(ShareActionProvider provider, ShareActionProvider.ShareActionType type) {
            final CharSequence label = type.getLabel(provider);
            return (label != null ? label.toString() : "") + type.getSuffix();
        }

        public static boolean isFacebook(ShareActionProvider.ShareActionType type) {
            return type == ShareActionProvider.ShareActionType.FACEBOOK;
        }

        public static boolean isInstagram(ShareActionProvider.ShareActionType type) {
            return type == ShareActionProvider.ShareActionType.INSTAGRAM;
        }

        public static void bindButton(View button, int iconRes, int labelRes) {
            bindButtonIcon(button, ResourceUtils.getDrawable2(iconRes), ResourceUtils.getString4(labelRes));
        }

        /**
         * A TextView shows the icon above its text; a group shows them in its first ImageView and
         * first TextView. The label is always the button's content description.
         */
        public static void bindButtonIcon(View button, @Nullable Drawable icon, @Nullable CharSequence label) {
            button.setVisibility(View.VISIBLE);
            button.setContentDescription(label);
            if (button instanceof TextView) {
                ((TextView) button).setText(label);
                ((TextView) button).setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
            } else if (button instanceof ImageView) {
                ((ImageView) button).setImageDrawable(icon);
            } else if (button instanceof ViewGroup) {
                final ImageView iconView = findChild((ViewGroup) button, ImageView.class);
                final TextView labelView = findChild((ViewGroup) button, TextView.class);
                if (iconView != null) {
                    iconView.setImageDrawable(icon);
                }
                if (labelView != null) {
                    labelView.setText(label);
                }
            }
        }

        @Nullable
        private static <T extends View> T findChild(ViewGroup group, Class<T> type) {
            for (int i = 0; i < group.getChildCount(); i++) {
                final View child = group.getChildAt(i);
                if (type.isInstance(child)) {
                    return type.cast(child);
                }
                if (child instanceof ViewGroup) {
                    final T found = findChild((ViewGroup) child, type);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }

        public static void share(Activity activity, ShareActionProvider provider, ShareActionProvider.ShareActionType type, String typeLabel, Uri uri) {
            Log.debug(TAG, "share to " + typeLabel + ": " + uri);
            type.prepareAndShare(provider, Collections.singletonList(uri));
        }

        /**
         * Instagram opens straight on its resolved share activity; without Instagram its store
         * listing opens instead.
         */
        public static void shareToInstagram(Activity activity, ShareActionProvider provider, String typeLabel, Uri uri) {
            final ComponentName component = ShareLauncher.resolveComponentName(provider, ShareActionProvider.ShareActionType.INSTAGRAM);
            if (component == null) {
                ShareUtils.openStoreListing(activity, INSTAGRAM_PACKAGE);
                return;
            }
            Log.debug(TAG, "share to " + typeLabel + ": " + uri);
            ShareLauncher.share(activity, provider, component, uri);
        }
    }

    /**
     * Sends the media to one resolved share activity.
     */
    public static final class ShareLauncher {

        private ShareLauncher() {
        }

        /**
         * The share activity of the type's app, or null when the app has none for this media.
         */
        @Nullable
        public static ComponentName resolveComponentName(ShareActionProvider provider, ShareActionProvider.ShareActionType type) {
            final ActivityInfo info = type.resolveActivity(provider);
            return info != null ? new ComponentName(info.packageName, info.name) : null;
        }

        public static void share(Activity activity, ShareActionProvider provider, @Nullable ComponentName component, Uri uri) {
            if (component == null) {
                Log.warn(TAG, "no share activity for " + uri);
                return;
            }
            provider.shareWithComponent(component.getPackageName(), component.getClassName(), provider.getMimeType(), Collections.singletonList(uri));
        }
    }
}
