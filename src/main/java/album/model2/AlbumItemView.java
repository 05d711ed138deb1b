/*
 * Row view for one album. It inflates view_item_album into itself and keeps references to its
 * image, name, count and new-badge views. bindItem swaps in an item and rewrites the name and
 * count text, while the other setters each change a single view directly.
 */
package album.model2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import itemview.PhotoItemLoader;
import itemview.BaseItemView;

@SuppressLint({"ViewConstructor"})
public class AlbumItemView extends BaseItemView {

    public AlbumItem item;
    public TextView pickerNewIcon;
    public TextView displayNameView;
    public TextView photoCountView;
    public PhotoItemLoader presenter;

    // If the inflater service is unavailable, nothing is inflated and the view fields assigned
    // here stay null.
    public AlbumItemView(Context context, AlbumItem item) {
        super(context);
        this.item = item;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            View v = inflater.inflate(R.layout.view_item_album, this);
            imageView = (ImageView) v.findViewById(R.id.albumItemImage);

            displayNameView = (TextView) v.findViewById(R.id.albumDisplayName);
            photoCountView = (TextView) v.findViewById(R.id.albumDisplayPhotoCount);
            pickerNewIcon = (TextView) v.findViewById(R.id.picker_new_icon);
        }
    }

    @Override
    public AlbumItem getItem() {
        return item;
    }

    public void setItem(AlbumItem item) {
        this.item = item;
    }

    // Calls reset before storing the item, then refreshText rewrites the name and count from it;
    // setItem stores an item without touching any view.
    public void bindItem(AlbumItem item) {
        reset();
        this.item = item;
        refreshText();
    }

    public void setNewIconVisible(boolean visible) {
        pickerNewIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setDisplayNameRes(@StringRes int res) {
        displayNameView.setText(res);
    }

    public void setNumViewVisible(boolean visible) {
        photoCountView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    // Counts above 65536 are capped in the label: 70000 shows as "65536+", while 65536 itself
    // shows as "65536".
    public final void refreshText() {
        String displayName = item.getDisplayName();
        int photoCount = item.getPhotoCount();
        StringBuilder builder = new StringBuilder();
        if (photoCount > 65536) {
            builder.append(65536);
            builder.append("+");
        } else {
            builder.append(photoCount);
        }
        String photoCountString = builder.toString();
        displayNameView.setText(displayName);
        photoCountView.setText(photoCountString);
    }
}
