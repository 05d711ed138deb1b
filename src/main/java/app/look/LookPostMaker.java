/*
 * Produces images for a look in two ways: it builds the product rows of a DetailAdapter into a
 * detached view tree and draws that tree into a bitmap scaled to 1080 px wide, and it runs the
 * beautifier on the sample image and saves a thumbnail whose path comes back through a
 * ListenableFuture. Both getLookThumbnail branches end in exportSampleImage, whose callback turns
 * the result buffer into a face image with toBitmap and passes it to
 * ShareLookHelper.saveThumbnail. The export reads its setting from the shared BeautifierEditCenter
 * singleton and reapplies the committed edit state when the task completes, so callers see that
 * singleton change.
 */
package app.look;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.torletro.youcammakeup.kernelctrl.BeautifierManager;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierEditCenter;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifySetting;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.pages.editview.savemylook.DetailAdapter;
import com.torletro.youcammakeup.pages.editview.savemylook.DetailAdapter.ViewHolder;
import com.torletro.youcammakeup.pages.editview.savemylook.DetailAdapter.ViewType;
import com.torletro.youcammakeup.template.ShareLookHelper;
import com.torletro.youcammakeup.utility.FaceImageHelper;
import com.torletro.youcammakeup.utility.MakeupCameraSamples;
import com.google.common.base.Optional;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.Log;
import com.pf.common.utility.ViewGroupHelper;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import app.state.BeautifierCommitHelper;
import face.data.FaceData;
import futures.FutureUtils;
import futures.TaskCallback;
import live.fragment.MakeupStateFactory;

/**
 * Collect functions for generating image of a look.
 */
public class LookPostMaker {

    /**
     * Every method is static and the class has no fields, so an instance carries no state.
     */
    public LookPostMaker() {}

    /**
     * Generate and store image for a look specified by {@code setting}.
     *
     * @param lookId lookId to generate image.
     * @param setting look's setting.
     * @return a ListenableFuture with the result of the export, or an exception if failed.
     */
    public static ListenableFuture<String> exportLookImage(String lookId, BeautifySetting setting) {
        // Returns the same future that exportSampleImage returns, with no extra work.
        return exportSampleImage(lookId, setting);
    }

    /**
     * Calls the adapter's create and bind methods directly for each position whose viewType is in
     * viewTypes and appends the new views to detailRoot in adapter order; nothing is recycled, so
     * each matching item gets its own new view.
     */
    public static void addViewsOfTypes(DetailAdapter adapter, ViewGroup detailRoot, Collection<ViewType> viewTypes) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            DetailAdapter.DetailItem item = adapter.getItem(i);
            if (viewTypes.contains(item.viewType)) {
                // detailRoot is passed as the parent so the row gets layout params that suit it,
                // but it is attached only by the addView below.
                ViewHolder holder = adapter.onCreateViewHolder(detailRoot, adapter.getItemViewType(i));
                adapter.onBindViewHolder(holder, i);

                // Purchase parts are hidden before the view is attached, so they are absent when
                // the tree is measured and drawn.
                setupPurchaseButtons(holder);

                detailRoot.addView(holder.itemView);
            }
        }
    }

    public static void addProductViews(DetailAdapter adapter, ViewGroup detailRoot) {
        // Only these three view types are copied; every other row of the adapter is left out of
        // the detail layout.
        List<ViewType> viewTypes = Arrays.asList(ViewType.SECTION_PRODUCT, ViewType.PRODUCT, ViewType.PRODUCTS);
        addViewsOfTypes(adapter, detailRoot, viewTypes);
    }

    public static void setupPurchaseButtons(ViewHolder holder) {
        // The row is disabled, and its purchase and more-info child views are set to GONE so that
        // they take no space in layout.
        holder.itemView.setEnabled(false);
        int pictureKitPart = R.id.details_purchase;
        int morePart = R.id.details_more_info;
        ViewGroupHelper
                .fromView(holder.itemView, pictureKitPart, morePart)
                .setVisibility(View.GONE);
    }

    /**
     * Inflating with a null parent and no attach gives a detached root that has no window, so it
     * must be measured and laid out by hand, as captureViewAsBitmap does.
     */
    public static ViewGroup inflateDetailLayout(Activity activity) {
        return (ViewGroup) LayoutInflater.from(activity)
                .inflate(
                        R.layout.unit_look_details,
                        null,
                        false);
    }

    /**
     * Each call inflates a new layout and new rows, so repeated calls share no views.
     */
    public static Bitmap renderDetailBitmap(Activity activity, DetailAdapter adapter) {
        ViewGroup detailRoot = inflateDetailLayout(activity);
        addProductViews(adapter, detailRoot);

        return captureViewAsBitmap(activity, detailRoot);
    }

    /**
     * Render {@code detailRoot} to a bitmap by {@link View#draw(Canvas)} API.
     *
     * The width of the bitmap will be 1080px, and the height of the bitmap will be depends
     * on the result of layout.
     *
     * @param activity context
     * @param detailRoot root layout for the bitmap generation
     * @return rendered bitmap
     */
    public static Bitmap captureViewAsBitmap(Activity activity, View detailRoot) {
        int destinationWidth;

        {
            // The view is laid out at the device's current display width in pixels, and the result
            // is rescaled to 1080 px further down.
            Resources resources = activity.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            destinationWidth = metrics.widthPixels;
        }

        // EXACTLY pins the width, while the UNSPECIFIED height lets the content take as much
        // height as it needs, so a long product list is not clipped.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(
                destinationWidth,
                View.MeasureSpec.EXACTLY);

        int heightSpec = View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED);

        // The view is not attached to a window, so measure and layout must run here; without them
        // getWidth and getHeight would stay 0 and no bitmap of that size could be drawn.
        detailRoot.measure(widthSpec, heightSpec);
        detailRoot.layout(
                0,
                0,
                detailRoot.getMeasuredWidth(),
                detailRoot.getMeasuredHeight());

        int detailWidth = detailRoot.getWidth();
        int detailHeight = detailRoot.getHeight();

        Bitmap bitmap = Bitmaps.createBitmap(
                detailWidth,
                detailHeight,
                Bitmap.Config.ARGB_8888);

        // draw renders the whole laid-out tree into the ARGB_8888 bitmap at display resolution.
        Canvas canvas = new Canvas(bitmap);
        detailRoot.draw(canvas);

        // Width is scaled to 1080 and height by the same factor, keeping the aspect ratio: a 1440
        // x 3000 layout gives scale 0.75 and 1080 x 2250, and a 720 x 1500 layout gives scale 1.5
        // and also 1080 x 2250.
        float detailScale = 1080.0f / (float) detailWidth;
        int scaledDetailWidth = (int) (detailWidth * detailScale);
        int scaledDetailHeight = (int) (detailHeight * detailScale);

        // Passing true asks for filtered scaling, which smooths the result when it is shrunk or
        // enlarged.
        bitmap = Bitmap.createScaledBitmap(
                bitmap,
                scaledDetailWidth,
                scaledDetailHeight,
                true);
        return bitmap;
    }

    /**
     * Apply {@code setting} to the sample image and save the result for {@code lookId}.
     */
    public static ListenableFuture<String> exportSampleImage(final String lookId, BeautifySetting setting) {
        // The same sample path is read again in toBitmap to load face data, so both refer to the
        // same sample image.
        final String path = MakeupCameraSamples.getSamplePath();
        final SettableFuture<String> future = SettableFuture.create();
        // The task runs asynchronously; the returned future stays pending until onTaskCompleted
        // sets its value or exception.
        BeautifierManager.getInstance().exportSampleImage(setting, path, new BeautifierManager.TaskInfoListener() {
            @Override
            public void onTaskCompleted(BeautifierTaskInfo taskInfo) {
                ImageStateInfo imageStateInfo = BeautifierCommitHelper.getImageStateInfo();
                boolean isFace;
                // Refreshes the edit state from the committed image; with no edit session the state
                // is cleared and the face flag is false.
                if (imageStateInfo != null && imageStateInfo.getEditStateHolder() != null) {
                    BeautifierEditCenter.getInstance().applySettings(imageStateInfo.getEditStateHolder().getEditSettings(), false);
                    isFace = imageStateInfo.hasFace();
                } else {
                    BeautifierEditCenter.getInstance().applySettings(null, false);
                    isFace = false;
                }
                // A missing result buffer fails the future; otherwise it gets the path returned by
                // saveThumbnail.
                if (taskInfo.getResultBuffer() == null) {
                    future.setException(new Throwable("exportSampleImage getResultBuffer is null"));
                } else {
                    // toBitmap releases the result buffer, so it must not be used after this line.
                    Bitmap bitmap = toBitmap(taskInfo.getResultBuffer());
                    // isFace comes from the committed image state found above, not from the sample
                    // image, and it is passed on to saveThumbnail.
                    future.set(ShareLookHelper.saveThumbnail(lookId, bitmap, isFace));
                }
            }

        });
        return future;
    }

    /**
     * Copies the buffer into a new ARGB_8888 bitmap of the buffer's size, releases the buffer,
     * then passes the bitmap to FaceImageHelper with the sample's face bounds; the buffer must not
     * already be released when this is called.
     */
    public static Bitmap toBitmap(ImageBufferWrapper imageBufferWrapper) {
        Bitmap bitmap = Bitmaps.createBitmap(
                (int)imageBufferWrapper.getWidth(),
                (int)imageBufferWrapper.getHeight(),
                Bitmap.Config.ARGB_8888);

        imageBufferWrapper.copyToBitmap(bitmap);
        imageBufferWrapper.release();

        FaceData faceData = MakeupCameraSamples.loadFaceData(MakeupCameraSamples.getSamplePath(), 1.0f, true);
        // When there is no face data, or it has no bounds, an empty Rect is passed instead of face
        // bounds.
        Optional<Rect> faceRect = faceData != null ? faceData.getFaceBounds() : Optional.<Rect>absent();

        // ImageRotate0 asks for no rotation of the copied bitmap.
        bitmap = FaceImageHelper.getFaceImage(
                bitmap,
                faceRect.or(new Rect()),
                UIImageOrientation.ImageRotate0,
                true,
                false);

        return bitmap;
    }

    /**
     * Either rebuilds the makeup state through the stylist and then exports, or exports at once
     * with the edit center's current setting; in both cases the returned future mirrors the export
     * future through setFuture.
     */
    public static ListenableFuture<String> getLookThumbnail(final String lookId , final boolean recreateBeautifierSetting) {
        Log.debug("LookPostMaker", "getLookThumbnail recreateBeautifierSetting=" + recreateBeautifierSetting);
        final SettableFuture<String> future = SettableFuture.create();

        if (recreateBeautifierSetting) {
            // Both singletons are reset before the makeup state is built and submitted, so the
            // stylist run starts from cleared state.
            BeautifierEditCenter.getInstance().reset();
            Stylist.getInstance().reset();
            MakeupState makeupState = MakeupStateFactory.createMakeupState();
            // The request enables makeup and asks for a VENUS result buffer; the result itself is
            // only logged in onSuccess.
            BeautifierTaskInfo beautifierTaskInfo = BeautifierTaskInfo.builder()
                    .enableMakeup()
                    .withResultBuffer(BeautifierTaskInfo.ResultBufferType.VENUS)
                    .build();
            Stylist.StylistRequest stylistRequest = new Stylist.StylistRequest.StylistRequestBuilder(makeupState, beautifierTaskInfo).build();

            ListenableFuture<BeautifierTaskInfo> lookTaskFuture = Stylist.getInstance().submit(stylistRequest);
            // Whichever of setFuture in onComplete and setException in onFailure runs first
            // decides the outcome, since a SettableFuture ignores later attempts to complete it.
            FutureUtils.addCallback(lookTaskFuture, new TaskCallback<BeautifierTaskInfo>() {
                @Override
                public void onComplete() {
                    // The setting is read only once the stylist task is done, so the export uses
                    // the state that this run left in the edit center.
                    future.setFuture(LookPostMaker.exportLookImage(lookId, BeautifierEditCenter.getInstance().getBeautifySetting()));
                }

                @Override
                public void onSuccess(BeautifierTaskInfo result) {
                    Log.debug("LookPostMaker", "getLookThumbnail onSuccess");
                }

                @Override
                public void onFailure(Throwable throwable) {
                    Log.debug("LookPostMaker", "getLookThumbnail onFailure");
                    future.setException(throwable);
                }
            });
        }
        else {
            // No reset happens here; the export uses whatever setting the edit center holds at
            // call time.
            future.setFuture(exportSampleImage(lookId, BeautifierEditCenter.getInstance().getBeautifySetting()));
        }
        return future;
    }
}
