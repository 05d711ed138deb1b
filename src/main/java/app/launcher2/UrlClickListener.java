/*
 * Click handler that logs the banner click through the inner ClickListener, then opens the
 * banner's click url with fixed source labels.
 */
package app.launcher2;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import com.torletro.beautycircle.Intents;

public class UrlClickListener extends LauncherBanner.ClickListener {
    public final Activity activity;
    public final LauncherBanner banner;

    public UrlClickListener(LauncherBanner banner, Activity activity) {
        // The qualified super call binds the inner ClickListener to this banner, so logClick
        // reports it.
        banner.super();
        this.banner = banner;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intents.handleActionUrl(activity, Uri.parse(LauncherBanner.getClickUrl(banner)), "ymk", "launcher_banner");
    }
}
