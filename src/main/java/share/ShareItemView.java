/*
 * A row view for the share list that inflates its layout when it is constructed.
 */
package share;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import java.util.Objects;

public class ShareItemView extends RelativeLayout {

    public final Context context;

    public ShareItemView(Context context) {
        super(context);
        this.context = context;
        inflateLayout();
    }

    public void inflateLayout() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this view as root, the layout's views become its children, where ShareAdapter finds
        // the icon, label and divider by id.
        Objects.requireNonNull(inflater).inflate(R.layout.view_item_share, this);
    }
}
