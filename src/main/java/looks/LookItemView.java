/*
 * A standalone FrameLayout that inflates the look item layout into itself and offers setters for
 * the name, vendor, photo, hot-sale image and checked state. The constructor inflates and binds
 * the children before any setter can run. Photos given as a path are decoded off the main thread
 * on AsyncTask's serial executor and applied in onPostExecute. A placeholder is shown before
 * decoding starts and again when decoding fails.
 */
package looks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.ConditionalGuards;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.Objects;

@SuppressWarnings("unused")
public class LookItemView extends FrameLayout implements Checkable {
    public View.OnClickListener clickListener = null;
    public Context context;
    public View downloadIcon;
    public ProgressBar downloadProgressBar;
    public View downloadProgressContainer;
    public View editMoreRedIcon;
    public ImageView favoriteIcon;
    public ImageView hotSaleView;
    public View itemContainer;
    public TextView itemNameView;
    public View moreBtnContainer;
    public View newIcon;
    public View noneContainer;
    /**
     * A plain value the caller stores through setPosition and reads back through getPosition.
     */
    public int position;
    public ImageView photoView;
    public View freeSampleButton;
    public View shoppingCartButton;
    public TextView vendorNameView;

    /**
     * The checked state is stored as this view's selected flag; toggle does nothing.
     */
    public void setChecked(boolean checked) {
        setSelected(checked);
    }

    public boolean isChecked() {
        return isSelected();
    }

    public void toggle() {
    }
    public LookItemView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Throws NullPointerException right away if the inflater service is unavailable.
        Objects.requireNonNull(inflater);
        // Passing this as root attaches the layout as a child and returns this view. bindViews
        // therefore searches the same tree whether it calls view.findViewById or findViewById.
        View view = inflater.inflate(R.layout.view_item_look, this);
        bindViews(view);
    }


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
        this.favoriteIcon = (ImageView) findViewById(R.id.lookFavoriteIcon);
    }

    // Download progress is never shown for this view.
    public boolean canShowProgress() {
        return false;
    }

    public void showPlaceholder() {
        this.photoView.setImageResource(R.drawable.preloading_preset_s);
    }

    /**
     * Switches to the empty slot, with the none container replacing the item container; nothing in
     * this class switches it back.
     */
    public void showNoneState() {
        this.noneContainer.setVisibility(View.VISIBLE);
        this.itemContainer.setVisibility(View.GONE);
    }

    /**
     * Uses the same 0..100 range check and container reveal as the holder's setDownloadProgress,
     * but is gated by canShowProgress.
     */
    public void setProgress(int percent) {
        if (!canShowProgress()) {
            return;
        }
        if (percent >= 0 && percent <= 100) {
            if (this.downloadProgressContainer.getVisibility() != View.VISIBLE) {
                this.downloadProgressContainer.setVisibility(View.VISIBLE);
            }
            this.downloadProgressBar.setProgress(percent);
        }
    }
    public void setName(CharSequence name) {
        this.itemNameView.setText(name);
    }

    /**
     * Null or empty text hides the vendor label while keeping its space, and clears any old text.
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

    @SuppressLint("CheckResult")
    public void setHotSale(@Nullable Uri iconUrl) {
        Context c = getContext();
        // Loads only into an active Activity, since Glide.with rejects a destroyed one; any other
        // kind of context skips the load entirely.
        if (c instanceof Activity && ConditionalGuards.activityCondition((Activity) c).isActive()) {
            if (this.hotSaleView == null) {
                return;
            }
            // A null iconUrl falls back to the bundled hot-sale drawable.
            if (iconUrl == null) {
                Glide.with(c).load(R.drawable.icon_hotsale).into(this.hotSaleView);
            } else {
                Glide.with(c).load(iconUrl).into(this.hotSaleView);
            }
        }
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @SuppressLint("StaticFieldLeak")
    public void setImage(String imagePath) {
        // The placeholder shows at once, so the old image does not remain while decoding; a null
        // path leaves only the placeholder.
        showPlaceholder();
        if (imagePath != null) {
            // The serial executor decodes one image at a time in call order, so when setImage is
            // called twice the later image is applied last.
            new AsyncTask<Void, Void, Bitmap>() {
                @Override // android.os.AsyncTask
                public Bitmap doInBackground(Void... params) {
                    Bitmap bitmap;
                    if (imagePath.indexOf("assets://") == 0) {
                        try (BufferedInputStream in = new BufferedInputStream(context.getAssets().open(imagePath.substring("assets://".length())))) {
                            bitmap = BitmapFactory.decodeStream(in);
                        } catch (IOException e) {
                            e.printStackTrace();
                            bitmap = null;
                        }
                    } else {
                        bitmap = BitmapFactory.decodeFile(imagePath);
                    }
                    return bitmap;
                }

                // Runs on the main thread, so the ImageView is touched only there.
                public void onPostExecute(Bitmap bitmap) {
                    if (bitmap != null) {
                        photoView.setImageBitmap(bitmap);
                    } else {
                        showPlaceholder();
                    }
                }
            }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
        }
    }

    public static ImageView getPhotoView(LookItemView lookItemView) {
        return lookItemView.photoView;
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Null-checks photoView, unlike the setImage overloads below, which assume bindViews found it.
     */
    public void setPreviewImage(Bitmap bitmap) {
        ImageView imageView = this.photoView;
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Returns whatever Context was passed to the constructor.
     */
    public static Context getAppContext(LookItemView lookItemView) {
        return lookItemView.context;
    }

    public void setImage(Bitmap bitmap) {
        this.photoView.setImageBitmap(bitmap);
    }

    public void setImage(int res) {
        this.photoView.setImageResource(res);
    }
}
