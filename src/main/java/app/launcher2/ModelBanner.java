/*
 * Built-in banner that always shows the cached default image and always reports itself available.
 * It has a zero display duration and ignores download and cancel requests, so its folder is never
 * filled or deleted.
 */
package app.launcher2;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.torletro.youcammakeup.utility.banner.launcher.Type;

import futures.TaskCallback;

public class ModelBanner extends LauncherBanner {
    public ModelBanner(String url, String clickUrl, Type type, String bannerId) {
        super(url, clickUrl, type, bannerId);
    }

    @Override
    public void loadBanner(Activity activity, ImageView imageView, View parentView) {
        loadDefaultImage(activity, imageView);
    }

    @Override
    public long getDisplayDuration() {
        return 0;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    // the built-in banner has nothing to download
    @Override
    public void downloadBanner(TaskCallback callback, LauncherBannerManager.LoadCallback loadCallback) {
    }

    @Override
    public void cancelDownloads() {

    }
}
