package com.torletro.youcammakeup.template;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.pages.editview.savemylook.DetailAdapter;
import com.pf.common.utility.Log;

import java.io.File;
import java.util.Arrays;

import app.look.LookPostMaker;

/**
 * The look-sharing page's look: its details listed on the page, and the images and look file a
 * Beauty Circle post of it carries.
 */
public final class MyLookUtils {

    private MyLookUtils() {
    }

    /** The pictures and the look file of a look post, and where the look already stands online. */
    public static final class MyLookImage {
        /** The post's picture. */
        public Uri imageUri;
        /** The post's two sub-pictures; null when the post has none. */
        public Uri firstSubImage;
        public Uri secondSubImage;
        /** The look file uploaded with the post. */
        public File lookFile;
        /** Whether the look uses premium items. */
        public boolean premiumLook;
        /** The look file's address once it was uploaded; null before. */
        public String lookUrl;

        public boolean isLookUploaded() {
            return lookUrl != null;
        }
    }

    /**
     * The post's pictures and look file for the state (LookSharingActivity's share task). No look file
     * is written, so no post can be made: the answer is a
     * failed future, which the caller's failure branch handles (it logs and hides its progress).
     */
    public static ListenableFuture<MyLookImage> getMyLookImage(View clickMask, View arrowDown, Activity activity,
            MakeupState state) {
        return Futures.immediateFailedFuture(new UnsupportedOperationException("look file format given nowhere"));
    }

    /**
     * Loads the adapter's rows (its load task) and lists them all in the group, as the look's
     * rendered details do (LookPostMaker): the rows only show.
     */
    public static void fillDetails(@NonNull DetailAdapter adapter, @NonNull ViewGroup detailRoot) {
        adapter.createLoadTask().subscribe(
                () -> LookPostMaker.addViewsOfTypes(adapter, detailRoot, Arrays.asList(DetailAdapter.ViewType.values())),
                throwable -> Log.e("MyLookUtils", "fillDetails", throwable));
    }
}
