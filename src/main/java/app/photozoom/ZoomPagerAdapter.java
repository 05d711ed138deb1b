/*
 * Feeds a TouchViewPager with one zoomable page per picked file, in array order. For photos it
 * looks up the MediaStore image id, loads the bitmap on a one-thread executor and keeps the id per
 * file id so getCurrentImageId can answer for the current page; videos are loaded by Glide
 * straight from the file path. Each page view is its own key object and carries its FileInfo as a
 * tag.
 */
package app.photozoom;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.torletro.youcammakeup.activity.LibraryPickerActivity;
import com.torletro.youcammakeup.database.FileInfo;
import com.torletro.youcammakeup.pages.librarypicker.photozoompage.TouchViewPager;
import com.torletro.youcammakeup.widgetpool.touchview.TouchImageView;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import app.multilayer.MediaStoreHelper;
import threading.NamedThreadFactory;
import threading.ThreadPool;
import image.load.BitmapLoadTask;

public class ZoomPagerAdapter extends PagerAdapter {
    public final LibraryPickerActivity activity;
    public final ArrayList<FileInfo> fileInfos;
    /**
     * Maps FileInfo id to MediaStore image id; only photo pages add entries when built, so video
     * files never appear.
     */
    public final HashMap<Long, Long> idMap = new HashMap<>();
    public final TouchViewPager viewPager;
    public final ExecutorService executor;

    public ZoomPagerAdapter(Activity activity, FileInfo[] fileInfoArray, TouchViewPager viewPager) {
        this.activity = (LibraryPickerActivity)activity;
        fileInfos = new ArrayList<>();
        fileInfos.addAll(Arrays.asList(fileInfoArray));
        this.viewPager = viewPager;

        // One thread, so bitmap loads run one at a time in the order they were submitted.
        executor = ThreadPool.newFixedThreadPool(1, NamedThreadFactory.namedCounting("ZOOM_VIEW_PAGER_EXECUTOR"));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        return fileInfos.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final View view = activity.getLayoutInflater().inflate(R.layout.view_library_zoom_item, null);
        final FileInfo fileInfo = fileInfos.get(position);
        final TouchImageView imageView = (TouchImageView)view.findViewById(R.id.imageViewPhoto);

        if (!fileInfo.isVideo()) {
            final long imageId = MediaStoreHelper.getInstance().getImageId(fileInfo.getId());
            imageView.setImageId(imageId);
            // The image id is set on the view and stored in idMap even when there is no image
            // info; only the load is skipped.
            if (MediaStoreHelper.getInstance().getImageInfo(imageId) != null) {
                new BitmapLoadTask(imageView, imageId).executeOnExecutor(executor);
            }
            idMap.put(fileInfo.getId(), imageId);
        } else {
            Glide.with(activity)
                    .asBitmap()
                    .load(Uri.fromFile(new File(fileInfo.getFilePath())))
                    .into(imageView);
        }

        view.setTag(fileInfo);
        container.addView(view, 0);
        // Holds the image view of the page built last, which can be an off-screen neighbour rather
        // than the page on screen.
        viewPager.currentView = imageView;
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public long getCurrentImageId() {
        final int position = viewPager.getCurrentItem();
        if (position < fileInfos.size() && position >= 0) {
            final long fileId = fileInfos.get(position).getId();
            final Long imageId = idMap.get(fileId);
            // -1 covers both a position out of range and a file with no stored image id, such as a
            // video.
            return imageId != null ? imageId : -1;
        }
        return -1;
    }

    public FileInfo getCurrentFileInfo() {
        final int position = viewPager.getCurrentItem();
        if (position < fileInfos.size() && position >= 0) {
            return fileInfos.get(position);
        }
        // Never null: a position out of range gives a new empty FileInfo.
        return new FileInfo();
    }

    public int removeItemAt(ViewPager viewPager, int idx) {
        // Re-attaching the adapter rebuilds all pages after the removal.
        viewPager.setAdapter(null);
        // idx must be within 0..size-1 or ArrayList.remove throws; later files move down by one.
        fileInfos.remove(idx);
        viewPager.setAdapter(this);
        // The same index now names the next file; removing the last of five at 4 returns 4, which
        // equals the new count.
        return idx;
    }
}
