/*
 * Shows the most recently added gallery images as a horizontally scrolling strip of thumbnails.
 * reloadImages cancels any earlier load and starts a background task that queries MediaStore
 * newest first. When at least five images exist, the task decodes up to ten mini thumbnails. Its
 * done callback either fills the inner LinearLayout, reusing item views it already holds, or calls
 * onPrepare when too few thumbnails came back. imageCount is shared between the background run and
 * the callback, and both listeners are read only when results arrive.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimswidgetpool.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torletro.youcammakeup.Globals;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

import android.widget.HorizontalScrollView;

public class GalleryHorizontalViewer extends HorizontalScrollView {
    private LinearLayout container;
    /**
     * Holds the in-flight load so a later reloadImages call can cancel it; it is replaced on each
     * reload.
     */
    private PromisedTask<Void, Void, ArrayList<Bitmap>> loadTask;
    private OnPrepareListener prepareListener;
    private OnClickListener imageClickListener;

    public interface OnPrepareListener {
        void onPrepare();

        void onImageCount(int count);
    }

    /**
     * Total rows from the last media query. It is written on the background task and read in the
     * done callback to report through onImageCount, and it is set even when too few images are
     * found.
     */
    private int imageCount;

    public GalleryHorizontalViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContainer(context);
    }

    /**
     * Inflates the container layout with this view as parent, so its root is attached here, then
     * keeps the inner LinearLayout that thumbnail items are added to.
     */
    private void initContainer(Context context) {
        LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View galleryContainer = inflater.inflate(R.layout.view_gallery_container, this);
        container = galleryContainer.findViewById(R.id.image_container);
    }

    public void setOnPrepareListener(OnPrepareListener onPrepareListener) {
        this.prepareListener = onPrepareListener;
    }

    public void setOnImageClickListener(OnClickListener onImageClickListener) {
        this.imageClickListener = onImageClickListener;
    }

    public void reloadImages() {
        // Cancelling the previous task before starting a new one keeps an older query from
        // delivering its thumbnails after a newer reload.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        loadTask = new PromisedTask<Void, Void, ArrayList<Bitmap>>() {
            @Override
            protected ArrayList<Bitmap> run(Void param) {
                ArrayList<Bitmap> images = new ArrayList<>();
                ContentResolver resolver = Globals.getInstance().getContentResolver();
                // Only the _ID and DATA columns are read below.
                String[] projection = new String[]{MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.BUCKET_ID,
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.ImageColumns.DATA,
                };
                // Newest images come first, so the ten kept are the most recently added.
                String orderBy = MediaStore.Images.Media.DATE_ADDED + " DESC";
                Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection, null, null, orderBy);

                if (cursor != null) {
                    imageCount = cursor.getCount();
                    // If query result is lower than 5 then return empty array to indicate current state.
                    if (cursor.getCount() >= 5) {
                        int imageLimit = 10;

                        while (cursor.moveToNext()) {
                            try {
                                // A null path makes new File throw, and the outer catch swallows
                                // any exception on a row, so that row is skipped and does not
                                // count toward the limit.
                                String filePath = cursor.getString(
                                        cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                                File file = new File(filePath);
                                if (file.getParent() != null) {
                                    final long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                                    try {
                                        images.add(MediaStore.Images.Thumbnails.getThumbnail(Globals.getInstance()
                                                .getContentResolver(), id, MediaStore.Images.Thumbnails.MINI_KIND,
                                                null));
                                    } catch (StackOverflowError err) {
                                        Log.e("GalleryHorizontalViewer", "android.media.ExifInterface stack overflow");
                                    }

                                    // Stops after ten thumbnails; for example, with 40 images only
                                    // the 10 newest with a path are decoded.
                                    if (images.size() == imageLimit) {
                                        break;
                                    }
                                }
                            } catch (Exception ignore) {
                            }
                        }
                    }
                    // Closed whether or not the count reached the threshold.
                    cursor.close();
                }
                return images;
            }
        }.execute(null);
        loadTask.addCallback(new PromisedTask.TaskCallback () {
            @Override
            protected void onDone(Object o) {
                // The result is cast back from the untyped callback; it is the list built by run
                // above.
                showThumbnails((ArrayList<Bitmap>) o);
            }

            protected void showThumbnails(ArrayList<Bitmap> images) {
                if (container == null) {
                    return;
                }
                // The strip needs more than five thumbnails. With exactly 5 gallery images, run
                // returns 5 bitmaps, so this takes the else branch and onPrepare is called
                // instead.
                if (images != null && images.size() > 5) {
                    if (prepareListener != null) {
                        prepareListener.onImageCount(imageCount);
                    }

                    // Existing item views are reused and only the difference in count is inflated,
                    // so a reload with the same number of images adds no views.
                    int oldViewsCount = container.getChildCount();
                    int delta = images.size() - oldViewsCount;
                    if (delta > 0) {
                        // Example: 6 children and 10 images give delta 4, so four more item views
                        // are inflated without attaching and then appended.
                        for (int i = 0; i < delta; i++) {
                            LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(
                                    container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                            View galleryImage = inflater.inflate(R.layout.view_item_gallery_image, container, false);
                            container.addView(galleryImage);
                        }
                    } else if (delta < 0) {
                        container.removeViews(images.size() + delta, Math.abs(delta));
                    }

                    // Child i gets image i and the shared click listener; the listener receives
                    // the clicked ImageView and no position.
                    for (int i = 0; i < images.size(); i++) {
                        View child = container.getChildAt(i);
                        ImageView imageView = child.findViewById(R.id.display_image);
                        imageView.setImageBitmap(images.get(i));
                        imageView.setOnClickListener(imageClickListener);
                    }
                } else {
                    if (prepareListener != null) {
                        prepareListener.onPrepare();
                    }
                    Log.d("GalleryHorizontalViewer", "Query result is less than 3 and don't show Gallery view");
                }
            }
        });
    }
}
