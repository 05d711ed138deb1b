// Stand-in for the video consultation's state: the consultation screens and their server
// (VideoConsultationUserActivity, videoconsultation.doserver) are not in this build, so no call
// starts and the live camera reads "no consultation".
package com.torletro.youcammakeup.utility;

import com.torletro.youcammakeup.camera.LiveCategoryCtrl;
import com.pf.ymk.model.SkuBeautyMode;

import java.util.Collections;
import java.util.Set;

import io.reactivex.Observable;

/**
 * What the live camera asks about a running video consultation: whether the camera runs inside
 * one, which live categories the call has downloaded, and which features the user's side
 * supports.
 */
public final class VideoConsultationUtility {

    private static final VideoConsultationUtility INSTANCE = new VideoConsultationUtility();

    /** The live categories the call reports downloaded, one event each; none without a call. */
    public final Observable<LiveCategoryCtrl.LiveCategory> downloadedCategoryEvents = Observable.empty();

    private VideoConsultationUtility() {
    }

    public static VideoConsultationUtility getInstance() {
        return INSTANCE;
    }

    /** Whether the camera runs inside a video consultation. */
    public static boolean isEnabled() {
        return false;
    }

    public Set<LiveCategoryCtrl.LiveCategory> getDownloadedCategories() {
        return Collections.emptySet();
    }

    /** Whether the user's side supports every feature; no user side restricts any without a call. */
    public boolean isUserSideSupportAll() {
        return true;
    }

    public boolean isFeatureSupported(SkuBeautyMode.FeatureType featureType) {
        return isUserSideSupportAll();
    }
}
