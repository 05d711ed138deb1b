/*
 * Builds one grid cell that shows a title and a horizontal strip of thumbnail entries for a
 * downloadable item, inflating its content from the layout that the given type supplies. Each
 * loadThumbnail call creates a child frame and decodes the image file on the serial AsyncTask
 * executor. It then appends the frame, or a bare image view, to the menu strip on the main thread.
 * The layout type fixed at construction decides both the kind of frame and how the decoded bitmap
 * is placed. clearMenu empties the strip so the cell can be refilled.
 */
package com.torletro.youcammakeup.pages.moreview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import w.FixedAspectRatioFrameLayout;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.ResourceUtils;

import java.util.Objects;

public class DownloadItemLayout extends FrameLayout{

    public DownloadGridItem.LayoutType layoutType;
    public final TextView titleView;
    public final LinearLayout menuLayout;
    public DownloadItemLayout(Context context, DownloadGridItem.LayoutType layoutType) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated content is attached to this view itself, so the title and menu lookups
        // below only find their views after this step.
        Objects.requireNonNull(inflater).inflate(layoutType.getLayoutResId(), this);
        this.layoutType = layoutType;
        this.titleView = (TextView)findViewById(R.id.DownloadItemChildTitle);
        this.menuLayout = (LinearLayout)findViewById(R.id.DownloadItemChildMenu);
    }

    // adds an entry without an image at the default size
    public final void applyDefaultSize() {
        // A null path makes the background decode return null, so only an empty frame is appended;
        // for non-LOOK types that frame gets a 26 by 186 aspect ratio.
        loadThumbnail(26, 186, null, null, false);
    }

    public void setThumbnail(int thumbWidth, int thumbHeight, String path) {
        loadThumbnail(thumbWidth, thumbHeight, path, null, false);
        // With a positive size and a path, a default-sized empty entry follows the real one, so
        // such a call appends two children to the strip once both tasks finish.
        if (thumbWidth > 0 && thumbHeight > 0 && path != null) {
            applyDefaultSize();
        }

    }

    public void loadThumbnail(final int thumbWidth, final int thumbHeight, final String path, final String unlockName, final boolean enableBtn) {
        final FixedAspectRatioFrameLayout frame;
        // LOOK cells inflate a frame that holds an image, an unlock name and a lock icon, and
        // ignore thumbWidth and thumbHeight; other types get a bare frame with the given ratio,
        // zero starting width and full parent height.
        if (layoutType == DownloadGridItem.LayoutType.LOOK) {
            frame = (FixedAspectRatioFrameLayout)LayoutInflater.from(getContext()).inflate(R.layout.view_item_download_look_child_child, menuLayout, false);
        } else {
            frame = new FixedAspectRatioFrameLayout(this.getContext());
            frame.setAspectRatio(thumbWidth, thumbHeight);
            frame.setLayoutParams(new FrameLayout.LayoutParams(0, FrameLayout.LayoutParams.MATCH_PARENT));
        }

        AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            public Bitmap doInBackground(Void... voids) {
                // A null path skips decoding, and decodeFile returns null for a file it cannot
                // read or decode, so both cases reach the no-image path.
                if (path == null) {
                    return null;
                } else {
                    return BitmapFactory.decodeFile(path);
                }
            }

            @Override
            public void onPostExecute(Bitmap bitmap) {
                // Without a bitmap no branch runs, but the empty frame is still appended below and
                // stays in the strip as a placeholder.
                if (bitmap != null) {
                    if (layoutType == DownloadGridItem.LayoutType.LOOK) {

                        ImageView imageView = (ImageView)frame.findViewById(R.id.imageContainer);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageView.setImageBitmap(bitmap);
                        TextView textView = (TextView)frame.findViewById(R.id.unlock_name);
                        if (unlockName != null)
                            textView.setText(unlockName);
                        // enableBtn hides the lock icon; otherwise the icon keeps the visibility
                        // it was inflated with.
                        if (enableBtn) {
                            View iconView = frame.findViewById(R.id.lock_icon);
                            iconView.setVisibility(INVISIBLE);
                        }
                    } else if (layoutType == DownloadGridItem.LayoutType.EYE_SHADOW) {
                        // Eye shadow images go straight into the strip at a fixed size from
                        // dimension resources, and the return below keeps the unused frame out of
                        // it.
                        ImageView imageView = new ImageView(getContext());
                        imageView.setLayoutParams(new FrameLayout.LayoutParams(
                                ResourceUtils.getDimensionPixels(R.dimen.t71dp),
                                ResourceUtils.getDimensionPixels(R.dimen.t60dp)));
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        imageView.setImageBitmap(bitmap);
                        getMenuLayout().addView(imageView);
                        return;

                    } else {
                        ImageView imageView = new ImageView(getContext());
                        imageView.setLayoutParams(new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT));
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageView.setImageBitmap(bitmap);
                        // The image fills the frame, and the shadow background is drawn behind it.
                        frame.setBackgroundResource(R.drawable.shadow);
                        frame.addView(imageView);
                    }
                }
                getMenuLayout().addView(frame);
            }
        };
        // The serial executor runs the decodes one at a time in submission order, so entries are
        // appended in the order they were requested.
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
    private LinearLayout getMenuLayout() {
        return menuLayout;
    }
    /**
     * Removes every thumbnail entry but keeps the title and the layout type.
     */
    public void clearMenu() {
        menuLayout.removeAllViews();
    }
    public void setTitle(String name) {
        titleView.setText(name);
    }
}
