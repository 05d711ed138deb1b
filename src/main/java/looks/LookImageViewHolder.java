/*
 * Holds the views of one look item in a FlexibleAdapter list and maps item data onto them. The
 * constructor looks up each child view by id, so the setters assume those lookups have run. The
 * inner ViewState classes drive the download display. Constructing a state sets the download icon
 * and progress container, updateState picks the starting state from the unlock and download flags,
 * and advanceState steps through nextState. setDownloadProgress acts only while the current state
 * is a DownloadingState, and photos load through ImageLoader2 with a default drawable as fallback.
 */
package looks;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.torletro.youcammakeup.database.ymk.makeup.MakeupItemMetadata;
import com.torletro.youcammakeup.kernelctrl.ActivityImageLoader;
import com.torletro.youcammakeup.template.PanelDataCenter;
import app.image.ImageLoader2;
import com.ralmevik.livepalette.LiveTheme;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.AssetUtils;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.ExpandableViewHolder;

import java.io.File;

public class LookImageViewHolder extends ExpandableViewHolder implements Checkable {
    public View.OnClickListener clickListener = null;
    public Context context;
    public View downloadIcon;
    public ImageView favoriteIcon;
    /**
     * Current download display state; it is null until updateState or setDownloadingState runs,
     * and null again after resetState, so advanceState must not be called while it is null.
     */
    public ViewState state;
    /**
     * Each subclass's constructor applies its look to the download icon and progress container at
     * once, so creating a state is what updates the UI; nextState returns the state to move to.
     */
    public abstract class ViewState {
        public abstract ViewState nextState();

        public ViewState() {
        }
        public ViewState(BitmapAsyncTask task) {
            this();
        }
    }

    /**
     * Terminal state for items that are not unlocked: the lock drawable is shown, progress is
     * hidden, and nextState returns the same object.
     */
    public class LockedState extends ViewState {
        public LockedState() {
            super(null);
            getDownloadIcon(LookImageViewHolder.this).setBackgroundResource(R.drawable.lock_icon);
            getDownloadIcon(LookImageViewHolder.this).setVisibility(View.VISIBLE);
            getDownloadProgress(LookImageViewHolder.this).setVisibility(View.GONE);
        }

        @Override // looks.LookImageViewHolder.ViewState
        public ViewState nextState() {
            Log.d("LookImageViewHolder", "from StateLocked to StateLocked");
            return this;
        }
    }

    /**
     * Unlocked but not yet downloaded: shows the in-place download drawable with progress hidden.
     */
    public class CanDownloadState extends ViewState {
        public CanDownloadState() {
            super(null);
            getDownloadIcon(LookImageViewHolder.this).setBackgroundResource(R.drawable.btn_icon_inplace_download);
            getDownloadIcon(LookImageViewHolder.this).setVisibility(View.VISIBLE);
            getDownloadProgress(LookImageViewHolder.this).setVisibility(View.GONE);
        }

        @Override // looks.LookImageViewHolder.ViewState
        public ViewState nextState() {
            Log.d("LookImageViewHolder", "from StateCanDownload to StateDownloading");
            LookImageViewHolder.this.setDownloadProgress(0);
            // INVISIBLE rather than GONE, so the icon keeps its layout space while the progress
            // container appears in its place.
            getDownloadIcon(LookImageViewHolder.this).setVisibility(View.INVISIBLE);
            getDownloadProgress(LookImageViewHolder.this).setVisibility(View.VISIBLE);
            return new DownloadingState();
        }
    }

    /**
     * Its constructor touches no views, so entering it through setDownloadingState leaves the icon
     * and progress visibility as they already were.
     */
    public class DownloadingState extends ViewState {
        public DownloadingState() {
            super(null);
        }

        @Override // looks.LookImageViewHolder.ViewState
        public ViewState nextState() {
            Log.d("LookImageViewHolder", "from StateDownloading to StateCanDownload");
            // The state is still DownloadingState here, so the bar really resets to 0 and briefly
            // shows its container before the next lines hide it, leaving the bar at 0 for the next
            // download.
            LookImageViewHolder.this.setDownloadProgress(0);
            getDownloadIcon(LookImageViewHolder.this).setVisibility(View.VISIBLE);
            getDownloadProgress(LookImageViewHolder.this).setVisibility(View.GONE);
            return new CanDownloadState();
        }
    }

    /**
     * Terminal state after a download: the icon and progress are both hidden, and nextState
     * returns the same object.
     */
    public class DownloadCompletedState extends ViewState {
        public DownloadCompletedState() {
            super(null);
            getDownloadIcon(LookImageViewHolder.this).setVisibility(View.INVISIBLE);
            getDownloadProgress(LookImageViewHolder.this).setVisibility(View.GONE);
        }

        @Override // looks.LookImageViewHolder.ViewState
        public ViewState nextState() {
            Log.d("LookImageViewHolder", "from StateDownloadCompleted to StateDownloadCompleted");
            return this;
        }
    }

    /**
     * The checked state is stored as itemView's selected flag; toggle below does nothing.
     */
    public void setChecked(boolean checked) {
        itemView.setSelected(checked);
    }

    public boolean isChecked() {
        return itemView.isSelected();
    }

    public void toggle() {
    }
    public ProgressBar downloadProgressBar;
    public ImageView photoView;
    public View freeSampleButton;
    public View itemContainer;
    public TextView itemNameView;
    public View shoppingCartButton;
    public View moreBtnContainer;
    public View newIcon;
    public View editMoreRedIcon;
    public View noneContainer;
    public View downloadProgressContainer;
    public View premiumIconContainer;
    public TextView vendorNameView;

    /**
     * The free-sample and shopping-cart buttons exclude each other: showing one hides the other.
     * Each calls the other only with false, which takes the plain hide branch, so the calls never
     * recurse.
     */
    public void setFreeSampleVisible(boolean visible) {
        if (visible) {
            this.freeSampleButton.setVisibility(View.VISIBLE);
            setShoppingCartVisible(false);
            return;
        }
        this.freeSampleButton.setVisibility(View.GONE);
    }

    /**
     * Swaps the item container for the more-button container or back, so exactly one of the two is
     * visible afterwards.
     */
    public void setMoreBtnShown(boolean shown) {
        if (shown) {
            this.moreBtnContainer.setVisibility(View.VISIBLE);
            this.itemContainer.setVisibility(View.GONE);
            return;
        }
        this.moreBtnContainer.setVisibility(View.GONE);
        this.itemContainer.setVisibility(View.VISIBLE);
    }

    public void setItemNameVisibility(int visibility) {
        this.itemNameView.setVisibility(visibility);
    }

    public void applyLiveThemeStyle() {
        LiveTheme.lookBackground(this.itemNameView, Color.parseColor("#CC000000"));
        this.itemNameView.setTextColor(Color.parseColor("#FFFFFFFF"));
    }

    public void setNewIconVisible(boolean isVisible) {
        // Starts from GONE and switches to VISIBLE only when asked, so a hidden new icon takes no
        // layout space.
        int i = View.GONE;
        View view = this.newIcon;
        if (isVisible) {
            i = View.VISIBLE;
        }
        view.setVisibility(i);
    }

    public void setPremiumIconVisible(boolean isVisible) {
        // findViewById returns null when the layout has no such id, and this guard lets the holder
        // work with such layouts; hiding uses INVISIBLE, which keeps the container's space.
        if (this.premiumIconContainer == null) {
            return;
        }
        this.premiumIconContainer.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Binds all child views at once, so every setter can be called right after construction.
     */
    public LookImageViewHolder(Context context, View view, FlexibleAdapter adapter) {
        super(view, adapter);
        this.context = context;
        bindViews(view);
    }

    /**
     * Looks up each child by id within the item view and sets the photo to CENTER_CROP, so
     * thumbnails fill their frame.
     */
    public final void bindViews(View view) {
        this.photoView = (ImageView) view.findViewById(R.id.lookPhoto);
        this.photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.shoppingCartButton = view.findViewById(R.id.item_shopping_cart_button);
        this.freeSampleButton = view.findViewById(R.id.item_free_sample_button);
        this.itemNameView = (TextView) view.findViewById(R.id.lookItemName);
        this.vendorNameView = (TextView) view.findViewById(R.id.lookVendorName);
        this.itemContainer = view.findViewById(R.id.lookItemContainer);
        this.moreBtnContainer = view.findViewById(R.id.lookMoreBtnContainer);
        this.noneContainer = view.findViewById(R.id.lookNoneContainer);
        this.newIcon = view.findViewById(R.id.lookItemNewIcon);
        this.editMoreRedIcon = view.findViewById(R.id.editLookMoreBtnRedIcon);
        this.downloadIcon = view.findViewById(R.id.lookItemDownloadIcon);
        this.downloadProgressContainer = view.findViewById(R.id.lookItemDownloadProgressContainer);
        this.downloadProgressBar = (ProgressBar) view.findViewById(R.id.lookItemDownloadProgress);
        this.favoriteIcon = (ImageView) view.findViewById(R.id.lookFavoriteIcon);
        this.premiumIconContainer = view.findViewById(R.id.PremiumIconContainer);
    }

    /** A recycled holder drops the previous item's download state; updateState sets the new one. */
    public void resetState() {
        // With state cleared, isDownloading is false, so setDownloadProgress calls are ignored
        // until a new state is set.
        this.state = null;
        getDownloadIcon(this).setVisibility(View.INVISIBLE);
        getDownloadProgress(this).setVisibility(View.GONE);
    }

    public boolean isDownloading() {
        return this.state instanceof DownloadingState;
    }

    /**
     * For Locked and DownloadCompleted, nextState returns the same object; CanDownload and
     * Downloading alternate with each other.
     */
    public void advanceState() {
        this.state = this.state.nextState();
    }

    // Items that are not unlocked show the lock icon; unlocked ones show either the download or the completed state.
    public void updateState(boolean isUnlocked, boolean isDownloaded) {
        // Each branch builds a fresh state object, and that constructor is what changes the icon
        // and progress views.
        if (!isUnlocked) {
            this.state = new LockedState();
        } else if (isDownloaded) {
            this.state = new DownloadCompletedState();
        } else {
            this.state = new CanDownloadState();
        }
    }

    /**
     * Enters the downloading state without touching any view, because DownloadingState's
     * constructor sets nothing.
     */
    public void setDownloadingState() {
        this.state = new DownloadingState();
    }

    public void setFavoriteVisible(boolean isVisible) {
        this.favoriteIcon.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setShoppingCartVisible(boolean isVisible) {
        if (isVisible) {
            this.shoppingCartButton.setVisibility(View.VISIBLE);
            setFreeSampleVisible(false);
            return;
        }
        this.shoppingCartButton.setVisibility(View.GONE);
    }

    /**
     * Ignored unless downloading. Values outside 0..100, such as -1 or 101, are dropped, and the
     * first valid value makes the progress container visible if it was not already.
     */
    public void setDownloadProgress(int percent) {
        if (!isDownloading()) {
            return;
        }
        if (percent >= 0 && percent <= 100) {
            if (this.downloadProgressContainer.getVisibility() != View.VISIBLE) {
                this.downloadProgressContainer.setVisibility(View.VISIBLE);
            }
            this.downloadProgressBar.setProgress(percent);
        }
    }

    public void setItemName(CharSequence name) {
        this.itemNameView.setText(name);
    }

    /**
     * Null or empty text hides the label with INVISIBLE, keeping its space, and clears text left
     * from a previous item.
     */
    public void setVendorName(CharSequence text) {
        if (text == null || text.length() <= 0) {
            this.vendorNameView.setVisibility(View.INVISIBLE);
            this.vendorNameView.setText("");
            return;
        }
        this.vendorNameView.setVisibility(View.VISIBLE);
        this.vendorNameView.setText(text);
    }

    /**
     * Hides with GONE, unlike the state classes, which use INVISIBLE when hiding the icon.
     */
    public void setDownloadIconVisible(boolean isVisible) {
        this.downloadIcon.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Loads the metadata's thumbnail URL into photoView through ImageLoader2, with the default
     * store drawable as fallback; nothing happens if photoView is null.
     */
    public void setMetadataImage(MakeupItemMetadata metadata, PanelDataCenter.ImageType source) {
        ImageView imageView = this.photoView;
        if (imageView != null) {
            ImageLoader2.loadImage(metadata.getThumbnailUrl(), imageView, R.drawable.store_natural_default);
        }
    }

    public void setPhoto(ActivityImageLoader loader, @Nullable String photoPath) {
        ImageView imageView = this.photoView;
        if (imageView != null) {
            // Clears the previous bitmap first, so the last item's photo does not stay in view
            // while the new one loads.
            imageView.setImageBitmap(null);
            if (photoPath == null) {
                this.photoView.setImageResource(R.drawable.store_natural_default);
            } else if (photoPath.contains("assets://")) {
                ImageLoader2.loadImage(Uri.parse(AssetUtils.assetsToFileUri(photoPath)), this.photoView, R.drawable.store_natural_default);
            } else {
                ImageLoader2.loadImage(Uri.fromFile(new File(photoPath)), this.photoView, R.drawable.store_natural_default);
            }
        }
    }

    /**
     * The inner state classes use these static accessors to reach the holder's views;
     * getDownloadProgress returns the progress container, not the bar itself.
     */
    public static View getDownloadIcon(LookImageViewHolder holder) {
        return holder.downloadIcon;
    }

    public static View getDownloadProgress(LookImageViewHolder holder) {
        return holder.downloadProgressContainer;
    }
}
