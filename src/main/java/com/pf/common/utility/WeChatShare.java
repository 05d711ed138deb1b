/*
 * Finds a specific share activity of a fixed third-party app package and hands it, with file URIs,
 * to ShareActionProvider.shareToActivity. resolveActivity builds an intent from action, category
 * and MIME type and queries matching activities. It returns the first result whose resolved filter
 * has that action and category and whose package and class match, or null if none does.
 * findWeChatActivity picks the friends or timeline class by toTimeline.
 */
package com.pf.common.utility;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.annotation.NonNull;

import app.context.PfCommon;
import com.torletro.youcammakeup.kernelctrl.ShareActionProvider;
import com.google.common.base.Preconditions;

import java.util.List;

public class WeChatShare {
    public static ActivityInfo resolveActivity(
            @NonNull PackageManager pm,
            @NonNull String packageName,
            @NonNull String targetClass,
            String action,
            String category,
            String mimeType) {

        Preconditions.checkNotNull(pm, "packageManager can't be null");
        Preconditions.checkNotNull(packageName, "packageName can't be null");

        Intent intent = action == null ? new Intent() : new Intent(action);
        intent.addCategory(category);
        // Without a MIME type, the query matches only filters that accept an intent with no type.
        if (mimeType != null) {
            intent.setType(mimeType);
        }

        // GET_RESOLVED_FILTER fills r.filter; without it every filter would be null and nothing
        // would match.
        for (ResolveInfo r : pm.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER)) {
            ActivityInfo ai = r.activityInfo;
            IntentFilter filter = r.filter;

            if (filter != null)
                if (filter.hasAction(action) && filter.hasCategory(category)) {
                    // The package must match exactly, while the class name comparison ignores
                    // case.
                    if (ai.packageName.equals(packageName) && targetClass.equalsIgnoreCase(ai.name)) {
                        return ai;
                    }
                }
        }

        return null;
    }

    public static ActivityInfo findWeChatActivity(ShareActionProvider shareActionProvider, boolean toTimeline) {
        try {
            String weChatShareActivity_toFriends = "com.tencent.mm.ui.tools.ShareImgUI";
            String weChatShareActivity_toTimeline = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
            String weChatShareActivity = toTimeline ? weChatShareActivity_toTimeline : weChatShareActivity_toFriends;
            String weChatPackageName = "com.tencent.mm";

            // find WeChat share activity
            return resolveActivity(PfCommon.getContext().getPackageManager(), weChatPackageName, weChatShareActivity, Intent.ACTION_SEND, Intent.CATEGORY_DEFAULT, shareActionProvider.mimeType);
        }
        catch (Throwable e) {
            // Any failure, including a null provider, yields null, which shareToFriends and
            // shareToTimeline pass unchanged to shareToActivity.
            return null;
        }
    }

    public static void shareToFriends(ShareActionProvider shareActionProvider, List<Uri> uris) {
        shareActionProvider.shareToActivity(findWeChatActivity(shareActionProvider, false), uris);
    }

    public static void shareToTimeline(ShareActionProvider shareActionProvider, List<Uri> uris) {
        shareActionProvider.shareToActivity(findWeChatActivity(shareActionProvider, true), uris);
    }

}
