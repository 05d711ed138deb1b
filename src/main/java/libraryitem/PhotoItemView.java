/*
 * A square grid cell that shows one library photo or video. It inflates its layout into itself and
 * keeps the zoom button and selection icon. It shows a duration badge only for a video whose
 * duration is not empty. Tapping zoom finds the item's album, from the samples for a sample photo
 * and otherwise from the media-store settings, then asks the library view fragment to open its
 * zoom view. setItem resets the view before swapping the item and refreshing the badge, so one
 * view can be reused for different items.
 */
package libraryitem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torletro.youcammakeup.activity.LibraryPickerActivity;
import com.torletro.youcammakeup.pages.librarypicker.LibraryViewFragment;
import com.torletro.youcammakeup.utility.MakeupCameraSamples;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import app.multilayer.MediaStoreHelper;

import itemview.BaseItemView;
import itemview.PhotoItemLoader;

/**
 * The lint warning is suppressed because the only constructor also needs a PhotoItem.
 */
@SuppressLint("ViewConstructor")
public class PhotoItemView extends BaseItemView {
    public PhotoItemLoader photoItemLoader;
    public PhotoItem item;
    public final View itemView;
    public final Context context;
    public View zoomButton;
    public View selectIcon;

    public PhotoItemView(Context context, PhotoItem item) {
        super(context);
        this.item = item;

        this.context = context;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the layout to this view, so inflate returns this view
        // and itemView is the cell itself.
        itemView = layoutInflater.inflate(R.layout.view_item_photo, this);
        // imageView is not declared here; it is inherited from BaseItemView.
        imageView = itemView.findViewById(R.id.photoItemImage);

        zoomButton = itemView.findViewById(R.id.photoItemZoomBtn);
        // A layout without the zoom button leaves it null, and then no tap handler is set.
        if (null != zoomButton) {
            zoomButton.setOnClickListener(clickListener);
        }

        selectIcon = itemView.findViewById(R.id.photoItemSelectIcon);

        updateDurationLabel();
    }

    /**
     * Instance initializers run after super() and before the constructor body, so this listener
     * already exists when the constructor attaches it.
     */
    public OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tap from any context other than LibraryPickerActivity throws ClassCastException
            // here.
            LibraryPickerActivity activity = (LibraryPickerActivity) context;
            Long albumId;
            if (MakeupCameraSamples.isSamplePhoto(item.getFileId())) {
                albumId = MakeupCameraSamples.getSampleAlbumId();
            } else {
                albumId = MediaStoreHelper.getSettingsStore().getAlbumId(item.getFileId());
            }
            // If no album is known for the file, the tap does nothing.
            if (null == albumId) {
                return;
            }
            LibraryViewFragment libraryViewFragment = (LibraryViewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_library_view);
            if (null != libraryViewFragment) {
                libraryViewFragment.showPhotoZoomView(albumId, item.getFileId(), true);
            }
        }
    };

    @Override
    public PhotoItem getItem() {
        return item;
    }

    public void setItem(PhotoItem item) {
        // reset from BaseItemView runs while the old item is still set.
        reset();
        this.item = item;
        updateDurationLabel();
    }

    public void setSelectIconVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden icon takes up no space.
        int visibility = visible ? VISIBLE : GONE;
        if (selectIcon != null) {
            selectIcon.setVisibility(visibility);
        }
    }

    public void setZoomButtonVisible(boolean visible) {
        int visibility = visible ? VISIBLE : GONE;
        if (zoomButton != null) {
            zoomButton.setVisibility(visibility);
        }
    }

    /**
     * Final because the constructor calls it, so a subclass cannot override it. The views are
     * looked up again on each call. The ycv icon is hidden in both branches.
     */
    public final void updateDurationLabel() {
        View ycvIcon = itemView.findViewById(R.id.ycvIcon);
        View durationContainer = itemView.findViewById(R.id.durationContainer);
        TextView duration = itemView.findViewById(R.id.duration);
        if (null != this.item && this.item.isVideo()) {
            if (ycvIcon != null) {
                ycvIcon.setVisibility(View.GONE);
            }
            // A video with an empty duration hides the duration views.
            if (durationContainer != null && duration != null && !TextUtils.isEmpty(this.item.getDuration())) {
                durationContainer.setVisibility(View.VISIBLE);
                duration.setVisibility(View.VISIBLE);
                duration.setText(this.item.getDuration());
            } else if (durationContainer != null && duration != null) {
                durationContainer.setVisibility(View.GONE);
                duration.setVisibility(View.GONE);
            }
        } else {
            if (ycvIcon != null) {
                ycvIcon.setVisibility(View.GONE);
            }

            if (durationContainer != null && duration != null) {
                durationContainer.setVisibility(View.GONE);
                duration.setVisibility(View.GONE);
            }
        }
    }

    // Keeps the item square: the height follows the measured width.
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a width spec of 300 px AT_MOST becomes 300 px EXACTLY for both sides, whatever
        // the height spec was.
        int measureSize = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        super.onMeasure(measureSize, measureSize);
    }

    @Override
    public void setSelected(boolean selected) {
        // Only the icon shows selection: selected gives full opacity, unselected gives half.
        // super.setSelected is not called, so this view's own selected state is left unchanged.
        if (selectIcon != null) {
            selectIcon.setSelected(selected);
            selectIcon.setAlpha(selected ? 1.0f : 0.5f);
        }
    }
}
