/*
 * Shows a horizontal strip of recent gallery thumbnails. loadGalleryImages queries the device's
 * image store on a background PromisedTask, newest first, and collects up to ten thumbnails. A
 * chained result task then inflates or removes item views in the container so their number matches
 * the result, and binds each bitmap and the shared click listener. The total image count is
 * written to a field by the background step and read by the delivery step, which reports either
 * onLoaded or onNoGallery to the prepare listener.
 */
package com.torletro.youcammakeup.widgetpool.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.BaseColumns;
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

import app.launcher3.MediaStoreColumns;

import android.widget.HorizontalScrollView;

public class GalleryHorizontalViewer extends HorizontalScrollView {

    /**
     * Callbacks from a load: onNoGallery when too few thumbnails came back, onLoaded with the
     * total image count otherwise.
     */
    public interface PrepareListener {
        void onNoGallery();
        void onLoaded(int mediaCount);
    }

    /**
     * Total rows of the image query, set on the worker thread before delivery reads it.
     */
    public int count;

    public LinearLayout container;

    public View.OnClickListener imageClickListener;

    public PrepareListener prepareListener;

    /**
     * The current load, kept so a new call can cancel it.
     */
    public PromisedTask<Void, Void, ArrayList<Bitmap>> loadTask;


    public GalleryHorizontalViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Inflates the container layout into this view and keeps its image row, which every later load
     * fills.
     */
    public final void initView(Context context) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View root = Objects.requireNonNull(inflater).inflate(R.layout.view_gallery_container, this);
        container = root.findViewById(R.id.image_container);
    }

    public void loadGalleryImages() {
        // Only one load runs at a time; a pending one is cancelled before the next starts.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        loadTask = new PromisedTask<Void, Void, ArrayList<Bitmap>>() {
            @Override
            public ArrayList<Bitmap> process(Void param) {
                ArrayList<Bitmap> bitmapArray = new ArrayList<>();
                ContentResolver cr = Globals.getAppContext().getContentResolver();
                final String[] columns = new String[]{
                        MediaStore.Images.Media._ID,
                        MediaStoreColumns.getBucketId(),
                        BaseColumns._ID,
                        MediaStore.Images.ImageColumns.DATA
                };

                // Sorted by date added descending, so the thumbnails are the newest images first.
                Cursor metaCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
                if (metaCursor != null) {
                    count = metaCursor.getCount();

                    // With fewer than five images an empty list is returned, which delivery treats
                    // as no gallery.
                    if (metaCursor.getCount() < 5) {
                        metaCursor.close();
                        return bitmapArray;
                    }

                    while (metaCursor.moveToNext()) {
                        try {
                            String path = metaCursor.getString(metaCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                            // Rows whose path has no parent directory are skipped.
                            if (new File(path).getParent() == null) {
                                continue;
                            }
                            long id = metaCursor.getLong(metaCursor.getColumnIndex(BaseColumns._ID));
                            try {
                                bitmapArray.add(MediaStore.Images.Thumbnails.getThumbnail(Globals.getAppContext().getContentResolver(), id, MediaStore.Images.Thumbnails.MINI_KIND, null));
                            } catch (StackOverflowError ignore) {
                                Log.error("GalleryHorizontalViewer", "android.media.ExifInterface stack overflow");
                            }

                            // Stops at ten thumbnails, so at most ten views are bound.
                            if (bitmapArray.size() == 10) {
                                break;
                            }
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                    metaCursor.close();
                }
                return bitmapArray;
            }
        }.execute(null);

        loadTask.setNextTask(new PromisedTask.ResultTask<ArrayList<Bitmap>>() {
            @Override
            public void deliver(ArrayList<Bitmap> result) {
                if (container == null) {
                    return;
                }

                // Needs at least six thumbnails; five or fewer, including the empty list, go to
                // onNoGallery.
                if (result != null && result.size() > 5) {
                    if (prepareListener != null) {
                        prepareListener.onLoaded(count);
                    }
                    int preChildCount = container.getChildCount();
                    // Example: with 4 existing item views and 8 thumbnails, newDiff is 4 and four
                    // items are inflated; with more views than thumbnails, abs(newDiff) children
                    // are removed, so the child count equals the result size.
                    int newDiff = result.size() - preChildCount;
                    if (newDiff > 0) {
                        for (int i = 0; i < newDiff; i++) {
                            final LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            final View root = Objects.requireNonNull(inflater).inflate(R.layout.view_item_gallery_image,
                                    container, false);
                            container.addView(root);
                        }
                    } else if (newDiff < 0) {
                        container.removeViews(result.size() + newDiff, Math.abs(newDiff));
                    }

                    // Child i shows thumbnail i, and every image shares the listener set before
                    // delivery.
                    for (int i = 0; i < result.size(); i++) {
                        ImageView iv = container.getChildAt(i).findViewById(R.id.display_image);
                        iv.setImageBitmap(result.get(i));
                        iv.setOnClickListener(imageClickListener);
                    }

                } else {
                    if (prepareListener != null) {
                        prepareListener.onNoGallery();
                    }
                    Log.warn("GalleryHorizontalViewer", "Query result is less than 3 and don't show Gallery view");
                }
            }
        });
    }

    public void setOnImageClickListener(View.OnClickListener l) {
        imageClickListener = l;
    }

    public void setOnPrepareListener(PrepareListener listener) {
        prepareListener = listener;
    }
}
