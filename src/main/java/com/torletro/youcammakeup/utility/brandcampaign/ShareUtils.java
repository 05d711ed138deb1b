/*
 * Shares an image URI, with optional subject and text, to one chosen social, mail or messaging
 * app. Callers fill a ShareContentBuilder, build a ShareContent and pass it to share, which
 * switches on its Target and calls one per-target method. The Facebook, package, U and WeChat
 * paths first call resolveShareActivity to find an installed activity for an image ACTION_SEND
 * intent. If none is found they call fallbackToStore, which opens the store listing for the
 * target's package. Otherwise they either start the intent directly or hand the URI to the
 * matching ShareActionProvider.ShareActionType.
 */
package com.torletro.youcammakeup.utility.brandcampaign;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.kernelctrl.ShareActionProvider;
import com.torletro.youcammakeup.utility.ActionUrlHelper;
import com.google.common.collect.ImmutableMap;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.Log;
import com.pf.common.utility.UriUtils;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import w.dialogs.AlertDialog;

public class ShareUtils {
    /**
     * Each target carries a package name. That name is the prefix used to match installed apps and
     * the id used in the store deeplink. INSTAGRAM and INSTAGRAM_STORIES share one package, and so
     * do WECHAT and WECHAT_MOMENT.
     */
    public enum Target {
        FACEBOOK_ME("com.facebook.katana"),
        TWITTER("com.twitter.android"),
        INSTAGRAM("com.instagram.android"),
        INSTAGRAM_STORIES("com.instagram.android"),
        WECHAT("com.tencent.mm"),
        WECHAT_MOMENT("com.tencent.mm"),
        WEIBO("com.sina.weibo"),
        EMAIL("com.android.email"),
        MESSAGES(ShareActionProvider.smsPackageName),
        U("com.torletro.U"),
        NONE("");

        private final String packageName;

        Target(String packageName) {
            this.packageName = packageName;
        }

        /**
         * Returns a new array on every call, in declaration order, so callers may modify it.
         */
        public static Target[] allTargets() {
            return new Target[]{FACEBOOK_ME, TWITTER, INSTAGRAM, INSTAGRAM_STORIES, WECHAT, WECHAT_MOMENT, WEIBO, EMAIL,
                MESSAGES, U, NONE};
        }


        public static String getPackageName(Target target) {
            return target.packageName;
        }
    }

    /**
     * Translates a ShareActionType into a Target. OTHERS maps to NONE, which share ignores. No
     * action type maps to WEIBO, and get on a missing key of this immutable map returns null.
     */
    public static final Map<ShareActionProvider.ShareActionType, Target> targetsByActionType =
        ImmutableMap.<ShareActionProvider.ShareActionType, Target>builder()
            .put(ShareActionProvider.ShareActionType.FACEBOOK, Target.FACEBOOK_ME)
            .put(ShareActionProvider.ShareActionType.TWITTER, Target.TWITTER)
            .put(ShareActionProvider.ShareActionType.INSTAGRAM, Target.INSTAGRAM)
            .put(ShareActionProvider.ShareActionType.INSTAGRAM_STORIES, Target.INSTAGRAM_STORIES)
            .put(ShareActionProvider.ShareActionType.WECHAT, Target.WECHAT)
            .put(ShareActionProvider.ShareActionType.WECHAT_MOMENT, Target.WECHAT_MOMENT)
            .put(ShareActionProvider.ShareActionType.EMAIL, Target.EMAIL)
            .put(ShareActionProvider.ShareActionType.MESSAGES, Target.MESSAGES)
            .put(ShareActionProvider.ShareActionType.U, Target.U)
            .put(ShareActionProvider.ShareActionType.OTHERS, Target.NONE)
            .build();

    /**
     * Holds the values copied from a builder at build time. target and uri are final, while
     * subject and content can still be reassigned afterwards.
     */
    public static class ShareContent {
        public final Target target;
        public final Uri uri;
        public String subject = "";
        public String content = "";

        /**
         * Reads each builder field through the builder's static accessors. Setter calls made on
         * the builder after build therefore do not affect this instance.
         */
        public ShareContent(ShareContentBuilder builder) {
            this.target = ShareContentBuilder.getTarget(builder);
            this.subject = ShareContentBuilder.getSubject(builder);
            this.content = ShareContentBuilder.getContent(builder);
            this.uri = ShareContentBuilder.getUri(builder);
        }

        public static Target getTarget(ShareContent shareContent) {
            return shareContent.target;
        }

        public static Uri getUri(ShareContent shareContent) {
            return shareContent.uri;
        }

        public static String getSubject(ShareContent shareContent) {
            return shareContent.subject;
        }

        public static String getContent(ShareContent shareContent) {
            return shareContent.content;
        }

        /**
         * By default subject and content are empty strings, uri is an empty Uri and target is
         * null. A target must be set before share, because switching on a null enum throws
         * NullPointerException.
         */
        public static class ShareContentBuilder {
            public Target target;
            public String subject = "";
            public String content = "";
            public Uri uri = new Uri.Builder().build();

            public static Target getTarget(ShareContentBuilder builder) {
                return builder.target;
            }

            public static String getSubject(ShareContentBuilder builder) {
                return builder.subject;
            }

            public static String getContent(ShareContentBuilder builder) {
                return builder.content;
            }

            public static Uri getUri(ShareContentBuilder builder) {
                return builder.uri;
            }

            /**
             * Each call creates a separate ShareContent, so one builder can produce several
             * snapshots.
             */
            public ShareContent build() {
                return new ShareContent(this);
            }

            public ShareContentBuilder setTarget(Target target) {
                this.target = target;
                return this;
            }

            public ShareContentBuilder setSubject(String subject) {
                this.subject = subject;
                return this;
            }

            public ShareContentBuilder setContent(String content) {
                this.content = content;
                return this;
            }

            public ShareContentBuilder setUri(Uri uri) {
                this.uri = uri;
                return this;
            }
        }
    }

    /**
     * Queries the activities that match the intent with MATCH_DEFAULT_ONLY and returns the first
     * whose package name, lower-cased with Locale.US, starts with the target's package name. The
     * target name itself is used as is. Because this is a prefix test, "com.tencent.mm" also
     * matches a package such as "com.tencent.mm.lite". Returns null when nothing matches.
     */
    @Nullable
    public static ResolveInfo resolveShareActivity(@NonNull Intent shareIntent, ShareContent shareContent) {
        PackageManager packageManager = Globals.getAppContext().getPackageManager();
        final List<ResolveInfo> availableActivities = packageManager.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
        final String targetPackageName = Target.getPackageName(ShareContent.getTarget(shareContent));
        for (ResolveInfo resolveInfo : availableActivities) {
            if (resolveInfo.activityInfo.packageName.toLowerCase(Locale.US).startsWith(targetPackageName)) {
                return resolveInfo;
            }
        }
        return null;
    }

    public static Uri appendEmailParams(final Uri uri, final String subject, final String content) {
        if (uri.getQueryParameter("EMAIL_SUBJECT") == null) {
            return uri.buildUpon()
                .appendQueryParameter("EMAIL_SUBJECT", subject)
                .appendQueryParameter("EMAIL_CONTENT", content).build();
        } else {
            return uri;
        }
    }

    /**
     * WEIBO and NONE reach the default branch, so sharing to them does nothing.
     */
    public static void share(Activity activity, ShareContent shareContent) {
        switch (ShareContent.getTarget(shareContent)) {
            case FACEBOOK_ME:
                shareToFacebook(activity, shareContent);
                break;

            case TWITTER:
            case INSTAGRAM:
            case INSTAGRAM_STORIES:
                shareViaPackage(activity, shareContent);
                break;

            case WECHAT:
            case WECHAT_MOMENT:
                shareToWeChat(activity, shareContent);
                break;

            case EMAIL:
                shareByEmail(activity, shareContent);
                break;

            case MESSAGES:
                shareByMessages(activity, shareContent);
                break;

            case U:
                shareToU(activity, shareContent);
                break;

            default:
                break;
        }
    }

    /**
     * A non-empty suffix on the FACEBOOK action type is shown as a toast and stops the share. That
     * path casts the activity to BaseFragmentActivity, so any other activity type throws
     * ClassCastException there.
     */
    public static void shareToFacebook(Activity activity, ShareContent shareContent) {
        final ShareActionProvider.ShareActionType shareActionType = ShareActionProvider.ShareActionType.FACEBOOK;

        if (!TextUtils.isEmpty(shareActionType.getSuffix())) {
            ((BaseFragmentActivity) activity).showToastMessage(shareActionType.getSuffix());
            return;
        }

        // This intent is only used to look up an installed app. It is never started here, because
        // the actual share goes through prepareAndShare.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");

        Uri imageUri = ShareContent.getUri(shareContent);

        ResolveInfo resolveInfo = resolveShareActivity(shareIntent, shareContent);
        if (resolveInfo == null) {
            fallbackToStore(activity, shareContent);
            return;
        }

        ShareActionProvider.ImageShareProvider imageShareProvider = new ShareActionProvider.ImageShareProvider(activity);
        // An installed app is not enough on its own: the action type must also report the provider
        // as available, or else the failure dialog is shown.
        if (shareActionType.isAvailable(imageShareProvider)) {
            shareActionType.prepareAndShare(imageShareProvider, Collections.singletonList(imageUri));
        } else {
            // setCancelable(false) is applied to the dialog that show returns, so the user can
            // only dismiss it with the OK button.
            new AlertDialog.ThemedBuilder(activity)
                .setNoTitleStyle()
                .setMessage(R.string.fail_to_share)
                .setPositiveButton(R.string.dialog_Ok, null)
                .show()
                .setCancelable(false);
        }
    }

    /**
     * Unlike the other paths, this one does no installed-app lookup and has no store fallback.
     * Subject and content travel as query parameters on the URI given to the EMAIL action type.
     */
    public static void shareByEmail(Activity activity, ShareContent shareContent) {
        final ShareActionProvider.ShareActionType shareActionType = ShareActionProvider.ShareActionType.EMAIL;
        ShareActionProvider.BasicImageShareProvider basicImageShareProvider = new ShareActionProvider.BasicImageShareProvider(activity);

        Uri uri = appendEmailParams(ShareContent.getUri(shareContent), ShareContent.getSubject(shareContent),
            ShareContent.getContent(shareContent));

        shareActionType.prepareAndShare(basicImageShareProvider, Collections.singletonList(uri));
    }

    /**
     * Works the same way as shareByEmail, including the EMAIL_SUBJECT and EMAIL_CONTENT
     * parameters, but uses the MESSAGES action type.
     */
    public static void shareByMessages(Activity activity, ShareContent shareContent) {
        final ShareActionProvider.ShareActionType shareActionType = ShareActionProvider.ShareActionType.MESSAGES;
        final ShareActionProvider.BasicImageShareProvider basicImageShareProvider = new ShareActionProvider.BasicImageShareProvider(activity);

        final Uri uri = appendEmailParams(ShareContent.getUri(shareContent), ShareContent.getSubject(shareContent),
            ShareContent.getContent(shareContent));

        shareActionType.prepareAndShare(basicImageShareProvider, Collections.singletonList(uri));
    }

    /**
     * Sends the content text as EXTRA_TEXT and the converted URI as EXTRA_STREAM.
     * FLAG_GRANT_READ_URI_PERMISSION is set so the receiving app is allowed to read the stream.
     * When a match is found, setPackage restricts the intent to that app's package before it is
     * started.
     */
    public static void shareViaPackage(Activity activity, ShareContent shareContent) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, ShareContent.getContent(shareContent));
        shareIntent.putExtra(Intent.EXTRA_STREAM, UriUtils.toContentUri(ShareContent.getUri(shareContent)));
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setType("image/*");

        ResolveInfo resolveInfo = resolveShareActivity(shareIntent, shareContent);

        if (resolveInfo != null) {
            shareIntent.setPackage(resolveInfo.activityInfo.packageName);
            activity.startActivity(shareIntent);
        } else {
            fallbackToStore(activity, shareContent);
        }
    }

    public static void fallbackToStore(Activity activity, ShareContent shareContent) {
        openStoreListing(activity, Target.getPackageName(ShareContent.getTarget(shareContent)));
    }

    public static void openStoreListing(Activity activity, @NonNull String packageName) {
        String deeplink = "market://details?id=" + packageName;

        try {
            ActionUrlHelper.startActivityByActionUrl(deeplink, activity, new Intent(), false);
        } catch (Throwable throwable) {
            Log.debugWithThrowable("ShareUtils", "ActionUrlHelper.startActivityByActionUrl failed", throwable);
            ActionUrlHelper.handleDeeplinkError(activity, throwable, null);
        }
    }

    /**
     * Follows the same steps as shareToFacebook, with the suffix toast and the store fallback, but
     * skips the isAvailable check.
     */
    public static void shareToU(Activity activity, ShareContent shareContent) {
        final ShareActionProvider.ShareActionType shareActionType = ShareActionProvider.ShareActionType.U;

        if (!TextUtils.isEmpty(shareActionType.getSuffix())) {
            ((BaseFragmentActivity) activity).showToastMessage(shareActionType.getSuffix());
            return;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");

        Uri imageUri = ShareContent.getUri(shareContent);

        ResolveInfo resolveInfo = resolveShareActivity(shareIntent, shareContent);
        if (resolveInfo == null) {
            fallbackToStore(activity, shareContent);
            return;
        }

        ShareActionProvider.ImageShareProvider imageShareProvider = new ShareActionProvider.ImageShareProvider(activity);
        shareActionType.prepareAndShare(imageShareProvider, Collections.singletonList(imageUri));
    }

    /**
     * Only WECHAT goes to the WECHAT action type. WECHAT_MOMENT, and any other target passed here
     * directly, is shared as WECHAT_MOMENT.
     */
    public static void shareToWeChat(Activity activity, ShareContent shareContent) {
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
        shareIntent.setType("image/*");

        final ResolveInfo resolveInfo = resolveShareActivity(shareIntent, shareContent);
        if (resolveInfo == null) {
            fallbackToStore(activity, shareContent);
            return;
        }

        ShareActionProvider.ImageShareProvider imageShareProvider = new ShareActionProvider.ImageShareProvider(activity);
        switch (ShareContent.getTarget(shareContent)) {
            case WECHAT:
                ShareActionProvider.ShareActionType.WECHAT.prepareAndShare(imageShareProvider, Collections.singletonList(ShareContent.getUri(shareContent)));
                break;

            case WECHAT_MOMENT:
            default:
                ShareActionProvider.ShareActionType.WECHAT_MOMENT.prepareAndShare(imageShareProvider, Collections.singletonList(ShareContent.getUri(shareContent)));
                break;
        }

    }
}
