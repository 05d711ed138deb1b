/*
 * Renders one launcher banner, identified by the ID passed through newInstance's arguments, as an
 * image, a static image and optionally a video. onCreateView resolves the ID in order: a bundled
 * drawable, a banner in LauncherBannerManager.activeBanners, the "ad" ID, and finally a default
 * image loaded on a background thread through the hosting activity's disposables. isVideoBanner is
 * set there and gates playVideo, which the adapter calls when the page is selected. Playback stops
 * in onPause and onDestroyView. With debug flags on, a debug area shows the ID, the end date and
 * the video flag.
 */
package app.launcher2;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torletro.youcammakeup.widgetpool.AsyncTextureVideoView;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.Log;

import app.activity.DebugFlags;

import com.pf.common.rx.ErrorHandler;

import app.multilayer.DisposableHost;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Completable;

/**
 * Fragment that shows a single banner.
 * It supports images and videos.
 */
public class BannerFragment extends Fragment {

    public AsyncTextureVideoView videoView;
    public ImageView staticImage;
    public ImageView bannerImage;

    public String bannerId;
    public boolean isVideoBanner;

    public static Fragment newInstance(@NonNull String bannerId) {
        final Fragment fragment = new BannerFragment();
        final Bundle bundle = new Bundle();
        // The same key is read back in onCreateView; without it the banner falls back to the model
        // banner.
        bundle.putString("BannerFragment_ARG_BANNER_ID", bannerId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_launcher_banner, container, false);
        bannerImage = root.findViewById(R.id.banner_image);
        staticImage = root.findViewById(R.id.banner_static_image);
        videoView = root.findViewById(R.id.launcherVideo);


        if (getArguments() != null) {
            bannerId = getArguments().getString("BannerFragment_ARG_BANNER_ID");
        }

        if (TextUtils.isEmpty(bannerId)) {
            // A missing or empty ID falls back to the model banner's ID, so the lookups below
            // always get an ID.
            bannerId = LauncherBanner.modelBanner.getBannerId();
        }


        // A banner bundled as a drawable is shown directly.
        final String bannerName = LauncherBannerManager.mapLocalBannerName(bannerId);
        if (bannerName != null) {
            isVideoBanner = false;
            // Drawable banners never play video, so isVideoBanner stays false and onPause and
            // onDestroyView skip stopping playback.
            if (null != videoView) videoView.setVisibility(View.GONE);
            final Context context = getContext();
            if (null != context) {
                // getIdentifier returns 0 when no drawable has that name, and in that case both
                // image views are left untouched.
                final int resId = context.getResources().getIdentifier(bannerName, "drawable", context.getPackageName());
                if (resId != 0) {
                    if (null != bannerImage) {
                        bannerImage.setImageResource(resId);
                        bannerImage.setVisibility(View.VISIBLE);
                    }
                    if (null != staticImage) {
                        staticImage.setImageResource(resId);
                        staticImage.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Returns before the debug area, so drawable banners never show debug details.
            return root;
        }

        final LauncherBanner banner = LauncherBannerManager.findBannerById(LauncherBannerManager.activeBanners, bannerId);
        if (null != banner) {
            Log.w("BannerFragment", "[BannerFragment] onCreateView banner:" + banner.getBannerId());
            // Both image views load from the banner; null is passed where the ad path passes the
            // root view.
            banner.loadBanner(getActivity(), bannerImage, null);
            banner.loadStaticBanner(getActivity(), staticImage, null);
            isVideoBanner = banner.hasVideo;

            if (isVideoBanner) {
                // The video view is bound here and again in playVideo once the adapter selects the
                // page.
                banner.bindVideoView(getActivity(), videoView);
                videoView.setVisibility(View.VISIBLE);
            } else {
                videoView.setVisibility(View.GONE);
            }
        } else if (bannerId.equals("ad")) {
            final LauncherBanner adBanner = LauncherBanner.adBanner;
            // Unlike active banners, the ad banner also gets the root view to load into.
            adBanner.loadBanner(getActivity(), bannerImage, root);
        } else {
            ((DisposableHost) getActivity())
                    .addDisposable(Completable.fromAction(this::loadImage)
                            .subscribeOn(Schedulers.io())
                            .subscribe(BannerFragment::doNothing, ErrorHandler.DEFAULT));
        }

        // Only a banner found among the active banners has an end date, so the ad and default
        // paths show no debug details.
        if (DebugFlags.isEnabled() && banner != null) {
            ViewGroup debugArea = root.findViewById(R.id.launcher_banner_debug_area);
            // Any failure here, such as a layout without these views, is swallowed so debug output
            // never stops the banner from showing.
            try {
                ((TextView) debugArea.findViewById(R.id.launcher_banner_debug_id)).setText("id: " + bannerId);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss'(UTC)'", Locale.US);
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                // getLifetime is treated as epoch milliseconds and printed in UTC; for example, 0
                // prints 1970-01-01 00:00:00(UTC).
                String date = dateFormat.format(new Date(banner.getLifetime()));
                ((TextView) debugArea.findViewById(R.id.launcher_banner_debug_enddate)).setText("endDate: " + date);
                ((TextView) debugArea.findViewById(R.id.launcher_banner_debug_is_video)).setText("isVideo: " + isVideoBanner);
            } catch (Throwable ignore) {
                // no op
            }
        }

        return root;
    }

    public final void loadImage() {
        // Runs on an io scheduler thread, as subscribed in onCreateView, not on the main thread.
        LauncherBanner.loadDefaultImage(getActivity(), bannerImage);
    }

    public static void doNothing() {
        // we don't need to do anything here
    }

    public void playVideo() {
        // Does nothing for non-video banners, before a video view exists, or while detached from
        // an activity.
        if (isVideoBanner && null != videoView && null != getActivity()) {
            LauncherBanner banner =
                    LauncherBannerManager.findBannerById(LauncherBannerManager.activeBanners, bannerId);
            if (null == banner) {
                return;
            }
            banner.bindVideoView(getActivity(), videoView);
            videoView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        Log.w("BannerFragment", "[BannerFragment] onPause banner:" + bannerId);
        if (isVideoBanner) videoView.stopPlayback();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        Log.w("BannerFragment", "[BannerFragment] onDestroyView banner:" + bannerId);
        if (isVideoBanner) {
            videoView.stopPlayback();
        }
        // The video view is released for every banner, video or not, and the images are cleared so
        // their drawables are not held past the view.
        videoView.release();
        bannerImage.setImageDrawable(null);
        staticImage.setImageDrawable(null);
        super.onDestroyView();
    }
}
