package com.torletro.youcammakeup.pages.editview.savemylook.collage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.torletro.youcammakeup.consultation.BitmapCombiner;
import com.torletro.youcammakeup.core.ImageBufferBridge;
import com.torletro.youcammakeup.database.ymk.types.CollageLayoutType;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.widgetpool.collageBasicView.CollageTemplateSource.CollageTemplateItem;
import com.pf.common.utility.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Pages the collage templates. Each template is rendered once, off the main thread, from the
 * look's two photos (image -11: the photo before the look, image -10: the photo with it), laid
 * out as the template's layout says (landscape: side by side; otherwise stacked), and written to
 * a file in the cache folder "collage" so that share pages can hand on its path.
 */
public class CollagePagerAdapter extends PagerAdapter {

    /** Where new pages go: in front of the pages there, or after them. */
    public enum AddDirection {
        Front,
        Back
    }

    /** Told each time an addTemplates call has rendered its templates. */
    public interface CollageFinishListener {
        void onFinish();
    }

    /** Told each time pages were added, with the side they went to. */
    public interface DirectionListener {
        void onAdded(AddDirection direction);
    }

    private static final class Page {
        final CollageTemplateItem item;
        final Bitmap bitmap;
        final File file;

        Page(CollageTemplateItem item, Bitmap bitmap, File file) {
            this.item = item;
            this.bitmap = bitmap;
            this.file = file;
        }
    }

    private final Activity activity;
    private final File folder;
    private final List<Page> pages = new ArrayList<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    private DirectionListener directionListener;
    private CollageFinishListener finishListener;
    private CollageFinishListener readyListener;
    private int renderCount;

    public CollagePagerAdapter(Activity activity) {
        this.activity = activity;
        this.folder = new File(activity.getCacheDir(), "collage");
    }

    public void setDirectionListener(DirectionListener listener) {
        directionListener = listener;
    }

    public void setOnFinishListener(CollageFinishListener listener) {
        finishListener = listener;
    }

    public void setOnCollageReadyListener(CollageFinishListener listener) {
        readyListener = listener;
    }

    public void addTemplates(AddDirection direction, Collection<? extends CollageTemplateItem> templates, boolean isFaceSlimmingApplied) {
        // The committed photos already carry the slimming, so the collage is drawn the same way.
        addTemplates(direction, templates);
    }

    /** Renders the templates not paged yet (by key) and adds their pages on the given side. */
    public void addTemplates(final AddDirection direction, Collection<? extends CollageTemplateItem> templates) {
        final List<CollageTemplateItem> items = new ArrayList<>(templates);
        disposables.add(Observable.fromIterable(items)
                .filter(item -> !hasKey(item.key))
                .concatMapMaybe(item -> Maybe.fromCallable(() -> render(item))
                        .doOnError(e -> Log.e("CollagePagerAdapter", "render collage " + item.key, e))
                        .onErrorComplete())
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rendered -> onRendered(direction, rendered), e -> {
                    Log.e("CollagePagerAdapter", "render collage", e);
                    onRendered(direction, new ArrayList<>());
                }));
    }

    private synchronized boolean hasKey(String key) {
        for (Page page : pages) {
            if (page.item.key.equals(key)) {
                return true;
            }
        }
        return false;
    }

    private void onRendered(AddDirection direction, List<Page> rendered) {
        final List<Page> added = new ArrayList<>();
        synchronized (this) {
            for (Page page : rendered) {
                if (hasKey(page.item.key)) {
                    page.bitmap.recycle();
                    if (!page.file.delete()) {
                        Log.d("CollagePagerAdapter", "keep " + page.file);
                    }
                    continue;
                }
                added.add(page);
            }
            pages.addAll(direction == AddDirection.Front ? 0 : pages.size(), added);
        }
        if (!added.isEmpty()) {
            notifyDataSetChanged();
            if (directionListener != null) {
                directionListener.onAdded(direction);
            }
        }
        if (finishListener != null) {
            finishListener.onFinish();
        }
        if (readyListener != null) {
            readyListener.onFinish();
        }
    }

    /** The template drawn with the look's photos and saved, or null when there is no photo. */
    private Page render(CollageTemplateItem item) throws Exception {
        final Bitmap before = photo(-11L);
        final Bitmap after = photo(-10L);
        final Bitmap first = before != null ? before : after;
        if (first == null) {
            return null;
        }
        final BitmapCombiner.Builder builder = new BitmapCombiner.Builder(first)
                .setOrientation(item.layout == CollageLayoutType.LANDSCAPE ? BitmapCombiner.Orientation.LANDSCAPE : BitmapCombiner.Orientation.PORTRAIT);
        if (before != null && after != null && item.photoCount != 1) {
            builder.setSecondBitmap(after);
        }
        final Bitmap collage = builder.build().buildAsync().blockingGet();
        folder.mkdirs();
        final File file = new File(folder, (renderCount++) + "_" + new File(String.valueOf(item.key)).getName() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            collage.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return new Page(item, collage, file);
    }

    private static Bitmap photo(long imageId) {
        final ImageBufferWrapper buffer = ViewEngine.getInstance().getImageBuffer(imageId);
        return buffer != null && buffer.getImageBuffer() != null ? ImageBufferBridge.toBitmap(buffer.getImageBuffer()) : null;
    }

    public synchronized CollageTemplateItem getItem(int position) {
        return position >= 0 && position < pages.size() ? pages.get(position).item : null;
    }

    public synchronized Bitmap getBitmap(int position) {
        return position >= 0 && position < pages.size() ? pages.get(position).bitmap : null;
    }

    /** The saved collage's file path, "" when there is no page at the position. */
    public synchronized String getImagePath(int position) {
        return position >= 0 && position < pages.size() ? pages.get(position).file.getAbsolutePath() : "";
    }

    @Override
    public synchronized int getCount() {
        return pages.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        final ImageView view = new ImageView(activity);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setImageBitmap(getBitmap(position));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Pages added in front move the others, so every page view is made again.
        return POSITION_NONE;
    }

    /** Stops rendering, frees the bitmaps and deletes the saved collages. */
    public void release() {
        disposables.dispose();
        synchronized (this) {
            for (Page page : pages) {
                page.bitmap.recycle();
                if (!page.file.delete()) {
                    Log.d("CollagePagerAdapter", "keep " + page.file);
                }
            }
            pages.clear();
        }
    }
}
