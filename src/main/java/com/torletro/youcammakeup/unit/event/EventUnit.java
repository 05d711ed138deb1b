/*
 * Keeps two image copies in the ViewEngine under fixed ids, one of the current session image and
 * one event source image, and answers whether an event flow applies to an intent, activity or uri.
 * loadEventImage and cacheEventImage fill both slots, and hasCachedEventImage and isEnabled report
 * whether the session slot is filled, so a load has to come before those checks turn true.
 * resetEventImages passes both ids to releaseImage. Every intent, activity and uri check here
 * returns false, so handleStart never runs its step and putBackTargetExtra never adds its extra.
 * ShareTo and Event are plain holders for share and event text.
 */
package com.torletro.youcammakeup.unit.event;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.state.BeautifierCommitHelper;

import com.torletro.youcammakeup.core.ImageBufferBridge;
import com.torletro.youcammakeup.jniproxy.CImageBuffer;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.status.SessionManager;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.ResourceUtils;
import com.pf.makeupcam.camera.LiveMakeupCtrl;

public class EventUnit {

    // -10 holds the current session image, -11 the event source image.
    public static void resetEventImages() {
        // Both ids go to releaseImage in one call, pairing with loadEventImage, which fills both.
        ViewEngine.getInstance().releaseImage(-10L, false);
        ViewEngine.getInstance().releaseImage(-11L, false);
    }

    public static boolean hasCachedEventImage() {
        // Becomes true once getCurrentSessionBitmap or getBitmapFromWrapper has stored a copy
        // under -10. A getCurrentSessionBitmap call that finds no current state buffer stores
        // nothing.
        return ViewEngine.getInstance().getImageBuffer(-10L) != null;
    }

    /** The collage page is drawn from the cached event images, so it has templates only once they are cached. */
    public static boolean isEnabled() {
        return hasCachedEventImage();
    }

    public static void cacheEventImage() {
        // Called only for its side effect of caching the session copy under -10; the returned
        // bitmap is dropped.
        getCurrentSessionBitmap();

        ImageBufferWrapper eventOriginalImageBuffer = new ImageBufferWrapper();
        // The captured frame is attached to a fresh wrapper without the allocateLike and copy
        // steps that copyToEventBitmap uses.
        eventOriginalImageBuffer.attach(LiveMakeupCtrl.getCapturedFrame());
        ViewEngine.getInstance().putImageBuffer(-11L, eventOriginalImageBuffer);
    }

    public static void loadEventImage(boolean ignoreRestorePreviousMakeupState) {
        // The captured frame is used when the caller asks to ignore the previous state, or when
        // the last makeup state came from live or camera mode. Otherwise the source is the
        // session's initial state image. For example, a last state with isCameraState true takes
        // the first branch even with the flag false.
        if (ignoreRestorePreviousMakeupState || shouldSkipEvent(BeautifierCommitHelper.getLastMakeupState())) {
            cacheEventImage();
        } else {
            // Fills -10 the same way cacheEventImage does, so both branches leave a session copy
            // cached whenever the current state has a buffer.
            getCurrentSessionBitmap();

            long imageId = StatusManager.getSharedInstance().getImageId();
            SessionManager sessionManager = StatusManager.getSharedInstance().getOrCreateSession(imageId);
            // The initial state's buffer, not the current state's, becomes the event source under
            // -11.
            ImageBufferWrapper imageBufferWrapper = sessionManager.getInitialState().getImageBuffer();
            copyToEventBitmap(imageBufferWrapper);
        }
    }

    /**
     * Allocates a buffer shaped like src, copies src's pixels into it, stores that new buffer
     * under -11 and returns it as a Bitmap. The wrapper passed in is not the one stored.
     */
    public static Bitmap copyToEventBitmap(ImageBufferWrapper src) {
        ImageBufferWrapper imageBufferWrapper = new ImageBufferWrapper();
        imageBufferWrapper.allocateLike(src);
        CImageBuffer.copy(src.getImageBuffer(), imageBufferWrapper.getImageBuffer());
        ViewEngine.getInstance().putImageBuffer(-11L, imageBufferWrapper);
        return ImageBufferBridge.toBitmap(imageBufferWrapper.getImageBuffer());
    }

    /**
     * Returns null, and caches nothing, when the current state or its buffer is missing. Otherwise
     * it caches a copy under -10 through getBitmapFromWrapper and returns that copy's bitmap.
     */
    @Nullable
    public static Bitmap getCurrentSessionBitmap() {
        long imageId = StatusManager.getSharedInstance().getImageId();
        SessionManager sessionManager = StatusManager.getSharedInstance().getOrCreateSession(imageId);
        ImageBufferWrapper imageBufferWrapper = sessionManager.getCurrentState() != null ? sessionManager.getCurrentState().getImageBuffer() : null;
        if (imageBufferWrapper == null) return null;

        return getBitmapFromWrapper(imageBufferWrapper);
    }

    /**
     * Uses the same steps as copyToEventBitmap but stores the copy under -10, so calling it fills
     * the slot that hasCachedEventImage checks.
     */
    public static Bitmap getBitmapFromWrapper(ImageBufferWrapper src) {
        ImageBufferWrapper imageBufferWrapper = new ImageBufferWrapper();
        imageBufferWrapper.allocateLike(src);
        CImageBuffer.copy(src.getImageBuffer(), imageBufferWrapper.getImageBuffer());
        ViewEngine.getInstance().putImageBuffer(-10L, imageBufferWrapper);
        return ImageBufferBridge.toBitmap(imageBufferWrapper.getImageBuffer());
    }

    /**
     * Parcelable holder of share text, an image path and a target package. writeToParcel and the
     * Parcel constructor must keep the same five-field order, since the strings are read back by
     * position.
     */
    public static class ShareTo implements Parcelable {
        public static final ShareTo EMPTY = new ShareTo("", "", "", "", "");

        public String title = "";
        public String subject = "";
        public String text = "";
        public String imagePath = "";
        public String packageName = "";

        public ShareTo(String title, String subject, String text, String imagePath, String packageName) {
            this.title = title;
            this.subject = subject;
            this.text = text;
            this.imagePath = imagePath;
            this.packageName = packageName;
        }

        public ShareTo(Parcel in) {
            // If a field is added to one side and not the other, every later string shifts into
            // the wrong field.
            title = in.readString();
            subject = in.readString();
            text = in.readString();
            imagePath = in.readString();
            packageName = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(subject);
            dest.writeString(text);
            dest.writeString(imagePath);
            dest.writeString(packageName);
        }

        public static final Creator<ShareTo> CREATOR = new Creator<ShareTo>() {
            @Override
            public ShareTo createFromParcel(Parcel in) {
                return new ShareTo(in);
            }

            @Override
            public ShareTo[] newArray(int size) {
                return new ShareTo[size];
            }
        };
    }

    /**
     * True for a state recorded in live or camera mode; loadEventImage then takes the captured
     * frame instead of the session's initial image.
     */
    public static boolean shouldSkipEvent(@NonNull MakeupState makeupState){
        return makeupState.isLiveState() || makeupState.isCameraState();
    }


    /**
     * Returns false for every activity.
     */
    public static boolean isEventActivity(Activity activity) {
        return false;
    }

    // An event intent as the camera screens ask about it: saved or edited after the capture.
    public static boolean isSaveEvent(Intent intent) {
        return isEventIntent(intent);
    }

    public static boolean isEditEvent(Intent intent) {
        return isEventIntent(intent);
    }

    /**
     * Returns false for every intent, so isSaveEvent, isEditEvent and handleStart treat no intent
     * as an event.
     */
    public static boolean isEventIntent(Intent intent) {
        return false;
    }

    /**
     * Returns false for every uri.
     */
    public static boolean isEventUri(@NonNull Uri uri) {
        return false;
    }

    /** Runs the screen's event step when it was started by an event intent. */
    public static void handleStart(Intent intent, @NonNull Runnable eventStep) {
        if (isEventIntent(intent)) {
            eventStep.run();
        }
    }

    /**
     * Same as handleStart: the step runs only when isEventIntent accepts the intent.
     */
    public static void handleIntent(Intent intent, @NonNull Runnable eventStep) {
        handleStart(intent, eventStep);
    }

    public static void putBackTargetExtra(@NonNull Activity currentActivity, @NonNull Intent nextIntent) {
        // Both conditions must hold, so an activity at the root of its task never gets the extra.
        // With shouldFinishOnReturn returning false, the extra is not added.
        if (!currentActivity.isTaskRoot() && shouldFinishOnReturn(currentActivity.getIntent())) {
            nextIntent.putExtra(ResourceUtils.getString4(R.string.BACK_TARGET_FINISH), true);
        }
    }

    public static boolean shouldFinishOnReturn(@NonNull Intent intent) {
        return false;
    }

    /** The event (a contest) an intent opens: its title, the default title of an entry and the share button's text. */
    public static class Event {
        /**
         * The shared instance that fromIntent returns.
         */
        public static final Event EMPTY = new Event("", "", "");

        /**
         * These fields are final and set only by the constructor, so an Event, EMPTY included,
         * cannot change after creation.
         */
        private final String title;
        private final String defaultTitle;
        private final String rightButtonText;

        public Event(String title, String defaultTitle, String rightButtonText) {
            this.title = title;
            this.defaultTitle = defaultTitle;
            this.rightButtonText = rightButtonText;
        }

        public String getTitle() {
            return title;
        }

        public String getDefaultTitle() {
            return defaultTitle;
        }

        public String getRightButtonText() {
            return rightButtonText;
        }
    }

    /** The event the intent opens: EMPTY, as no intent here is an event intent (isEventIntent). */
    public static Event fromIntent(Intent intent) {
        return Event.EMPTY;
    }
}
