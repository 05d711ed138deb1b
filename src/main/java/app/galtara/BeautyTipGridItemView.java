/*
 * Builds one grid cell for a beauty tip. The constructor inflates a layout into this
 * RelativeLayout and keeps references to four child views, which the other methods then fill, show
 * or hide. The cell also carries a film id that callers set and read back. resetThumbnail and
 * resetDescription put the cell back to a preloading image and the app name text, and
 * resetThumbnail also hides the error marker.
 */
package app.galtara;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import java.util.Objects;

public class BeautyTipGridItemView extends RelativeLayout {
    public long filmId;
    public TextView descriptionView;
    public ImageView thumbnailView;
    public View newIconView;
    public View thumbnailErrorView;

    public BeautyTipGridItemView(Context context) {
        super(context);

        // Inflation runs in the constructor, so every child-view field is looked up before any
        // setter can be called.
        inflateViews(context);
    }

    public static @DrawableRes int getDefaultThumbnail() {
        return R.drawable.preloading_frame;
    }

    public long getFilmId() {
        return filmId;
    }

    public void setFilmId(long filmId) {
        this.filmId = filmId;
    }

    public void setNewIconVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden icon also gives up its space in the layout.
        int visibility = (visible) ? View.VISIBLE : View.GONE;
        newIconView.setVisibility(visibility);
    }

    private void setThumbnailError(boolean hasError) {
        int visibility = (hasError) ? View.VISIBLE : View.GONE;
        thumbnailErrorView.setVisibility(visibility);
    }

    /**
     * Declared final because the constructor calls it, so a subclass cannot override it while the
     * object is still being built.
     */
    public final void inflateViews(Context context) {
        LayoutInflater layoutInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Passing this as the root attaches the inflated layout to this cell. The lookups below
        // then search the new children. requireNonNull throws NullPointerException if the context
        // returns no inflater service.
        View view = Objects.requireNonNull(layoutInflater).inflate(
                R.layout.view_item_beauty_tips_grid_item, this);

        newIconView = view.findViewById(R.id.galtaRaGridItemNewIcon);
        descriptionView = view.findViewById(R.id.galtaRaGridItemDescription);
        thumbnailView = view.findViewById(R.id.galtaRaGridItemThumbnail);
        thumbnailErrorView = view.findViewById(R.id.galtaRaGridItemThumbnailError);
    }

    public void setDescription(CharSequence description) {
        // If the layout has no description view, the call does nothing.
        if (descriptionView != null) {
            descriptionView.setText(description);
        }
    }

    public void resetDescription() {
        if (descriptionView != null) {
            descriptionView.setText(R.string.app_name);
        }
    }

    public ImageView getThumbnailView() {
        return thumbnailView;
    }

    public void resetThumbnail() {
        // Hides the error marker before restoring the placeholder, so a cell whose earlier load
        // failed shows only the preloading image.
        setThumbnailError(false);
        thumbnailView.setImageResource(getDefaultThumbnail());
    }
}
