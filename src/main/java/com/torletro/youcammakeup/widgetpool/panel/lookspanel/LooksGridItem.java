/*
 * A checkable grid cell for a looks panel. It inflates one of two item layouts, depending on
 * whether the consultation preference is active, caches the child views, and exposes setters that
 * change their content and visibility. Images come from a bitmap, a resource, or a path decoded in
 * the background while a placeholder shows. Checked state maps onto View selection. The delete
 * icon hides itself before reporting the click to the listener set through setClickListener,
 * passing this item as the clicked view.
 */
package com.torletro.youcammakeup.widgetpool.panel.lookspanel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.pf.common.utility.AccessChecker;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.Objects;

public class LooksGridItem extends FrameLayout implements Checkable
{
    private ImageView                       photoView;
    private View                            howToLayer;
    private TextView                        howToText;
    private View                            shoppingCartButton;
    private View                            freeSampleButton;
    private TextView                        nameText;
    private TextView                        vendorText;
    private View                            itemContainer;
    private View                            moreContainer;
    private View                            noneContainer;
    private View                            newIcon;
    private View                            editMoreRedIcon;
    private View                            downloadIcon;
    private View                            downloadProgressContainer;
    private ProgressBar                     downloadProgress;
    /**
     * Read only by isProgressState; setProgress acts only while this holds a ProgressState.
     */
    private ItemState                       state;
    private ImageView                       hotSaleIcon;
    private ImageView                       favoriteIcon;
    private View                            deleteIcon;
    /**
     * Kept for callers through setPosition and getPosition; nothing in this class reads it.
     */
    private int                             position;
    private OnClickListener                 clickListener = null;
    private Context                         context;

    public LooksGridItem(Context context) {
        super(context);
        this.context = context;
        // requireNonNull throws at once if the inflater service is unavailable, instead of failing
        // later inside inflate.
        LayoutInflater inflater = Objects.requireNonNull((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // Inflates with this as root, so the layout's views become children of this FrameLayout
        // and findViewById on either this or view reaches them.
        View view = inflater.inflate(
                QuickLaunchPreferenceHelper.ConsultationPreference.isActivated() ? R.layout.view_item_look_consultation : R.layout.view_item_look, this);
        initViews(view);
    }

    public LooksGridItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * findViewById returns null for ids the inflated layout lacks. The setters that null-check
     * (setPreviewImage, setRedIconVisible, setHotSale) tolerate that; the others assume the view
     * is present.
     */
    private void initViews(View view) {
        photoView = view.findViewById(R.id.lookPhoto);
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        howToLayer = view.findViewById(R.id.makeupHowToLayer);
        howToText = view.findViewById(R.id.makeupHowToText);
        shoppingCartButton = view.findViewById(R.id.item_shopping_cart_button);
        freeSampleButton = view.findViewById(R.id.item_free_sample_button);
        nameText = view.findViewById(R.id.lookItemName);
        vendorText = view.findViewById(R.id.lookVendorName);
        itemContainer = view.findViewById(R.id.lookItemContainer);
        moreContainer = view.findViewById(R.id.lookMoreBtnContainer);
        noneContainer = view.findViewById(R.id.lookNoneContainer);
        newIcon = view.findViewById(R.id.lookItemNewIcon);
        editMoreRedIcon = view.findViewById(R.id.editLookMoreBtnRedIcon);
        downloadIcon = view.findViewById(R.id.lookItemDownloadIcon);
        downloadProgressContainer = view.findViewById(R.id.lookItemDownloadProgressContainer);
        downloadProgress = view.findViewById(R.id.lookItemDownloadProgress);
        hotSaleIcon = view.findViewById(R.id.lookHotSaleIcon);
        favoriteIcon = findViewById(R.id.lookFavoriteIcon);
        deleteIcon = findViewById(R.id.effectDeleteIcon);
        deleteIcon.setOnClickListener(clickedView -> onDeleteClick(clickedView));
    }

    private void onDeleteClick(View view) {
        // A disabled icon ignores clicks. Otherwise the icon hides itself first, then the listener
        // is called with this whole item rather than the icon, so setClickListener must have been
        // called beforehand.
        if (!deleteIcon.isEnabled()) {
            return;
        }
        setDeleteVisible(false);
        clickListener.onClick(this);
    }

    public void setName(CharSequence name) {
        nameText.setText(name);
    }

    public void setVendorName(CharSequence vendorName) {
        if (vendorName != null && vendorName.length() > 0) {
            vendorText.setVisibility(View.VISIBLE);
            vendorText.setText(vendorName);
        } else {
            // INVISIBLE keeps the vendor line's space in the layout, unlike GONE. The text is
            // cleared too, so null or empty input shows nothing.
            vendorText.setVisibility(View.INVISIBLE);
            vendorText.setText("");
        }
    }

    public void setImage(Bitmap image) {
        photoView.setImageBitmap(image);
    }

    public void setImage(int imageResId) {
        photoView.setImageResource(imageResId);
    }

    public void setImage(final String path) {
        // The placeholder goes in first, so the previous image is replaced before decoding starts.
        // A null path leaves the placeholder in place.
        showPlaceholder();
        if (path == null) {
            return;
        }

        final AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bitmap;
                // Paths with the "assets://" prefix are read from the app's assets
                if (path.indexOf("assets://") == 0) {
                    try (BufferedInputStream in = new BufferedInputStream(context.getAssets().open(path.substring("assets://".length())))) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } catch (IOException e) {
                        e.printStackTrace();
                        bitmap = null;
                    }
                } else {
                    // decodeFile returns null for a missing or undecodable file, which falls
                    // through to the placeholder in showBitmap.
                    bitmap = BitmapFactory.decodeFile(path);
                }

                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                showBitmap(bitmap);
            }

            protected void showBitmap(Bitmap bitmap) {
                if (bitmap != null) {
                    photoView.setImageBitmap(bitmap);
                }
                else {
                    showPlaceholder();
                }
            }
        };

        // SERIAL_EXECUTOR runs these decodes one at a time, in submission order, across all tasks
        // that use it.
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    public void showPlaceholder() {
        photoView.setImageResource(R.drawable.preloading_preset_s);
    }

    public void setPreviewImage(Bitmap image) {
        if (photoView != null) {
            photoView.setImageBitmap(image);
        }
    }

    /**
     * Switches between the more-button container and the normal item content, keeping exactly one
     * of them visible.
     */
    public void setMoreMode(boolean isMoreMode) {
        if (isMoreMode) {
            moreContainer.setVisibility(View.VISIBLE);
            itemContainer.setVisibility(View.GONE);
        } else {
            moreContainer.setVisibility(View.GONE);
            itemContainer.setVisibility(View.VISIBLE);
        }
    }

    public void setRedIconVisible(boolean visible) {
        final int visibility = visible ? View.VISIBLE : View.GONE;

        if (editMoreRedIcon != null) {
            editMoreRedIcon.setVisibility(visibility);
        }
    }

    public void setProgress(int progress) {
        if (!isProgressState()) {
            return;
        }

        // Values outside 0..100 are dropped. For example, 100 is applied, while 101 and -1 are
        // ignored.
        if (progress < 0 || 100 < progress) {
            return;
        }

        // The progress container is revealed on the first accepted value and left visible
        // afterwards.
        if (downloadProgressContainer.getVisibility() != View.VISIBLE) {
            downloadProgressContainer.setVisibility(View.VISIBLE);
        }
        downloadProgress.setProgress(progress);
    }

    public boolean isProgressState() {
        return this.state instanceof ProgressState;
    }

    public void setHotSale(Uri iconUri) {
        final Context context = getContext();
        // Loads only when the context is an Activity that AccessChecker passes, and only if the
        // layout has the hot-sale icon.
        if (!(context instanceof Activity) || !AccessChecker.of((Activity) context).pass()) {
            return;
        }

        if (hotSaleIcon == null) {
            return;
        }

        // Without a URI, the bundled hot-sale drawable is shown instead.
        if (iconUri == null) {
            Glide.with(context)
                    .load(R.drawable.icon_hotsale)
                    .into(hotSaleIcon);
        } else {
            Glide.with(context)
                    .load(iconUri)
                    .into(hotSaleIcon);
        }
    }

    public void setDeleteVisible(boolean deleteMode) {
        int visibility = deleteMode ? VISIBLE : GONE;
        deleteIcon.setVisibility(visibility);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void setChecked(boolean checked) {
        // Checked state is stored as View selection, so isChecked mirrors isSelected.
        setSelected(checked);
    }

    @Override
    public boolean isChecked() {
        return isSelected();
    }

    @Override
    public void toggle() {
    }

    /**
     * Marker types: only the subclass matters, and isProgressState tests for it.
     */
    private abstract class ItemState {
    };

    private class ProgressState extends ItemState {

    }
}
