/*
 * Row view for a notice list that inflates its layout into itself when constructed and exposes
 * setters for the date, version and feature text, the new icon's visibility and a pair of up and
 * down arrows. The arrow methods always switch both arrows together, so exactly one of them is
 * visible after either call. Because inflation happens in the constructor, the setters can be used
 * as soon as the view exists.
 */
package app.galtara;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import java.util.Objects;

public class NoticeGridItemView extends RelativeLayout {
    public View newIconView;
    public ImageView arrowUpView;
    public ImageView arrowDownView;
    public TextView dateView;
    public TextView versionView;
    public TextView featureView;

    public final Context context;

    public NoticeGridItemView(Context context) {
        super(context);
        this.context = context;
        this.initViews();
    }

    public void initViews() {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Objects.requireNonNull(mInflater);
        // With this view as the root, inflate attaches the layout's children here and returns this
        // view, so the lookups below search those children.
        View parentView = mInflater.inflate(R.layout.notice_grid_item, this);

        this.newIconView = parentView.findViewById(R.id.NoticeItemNewIcon);
        this.arrowUpView = (ImageView) parentView.findViewById(R.id.NoticeItemArrowUp);
        this.arrowDownView = (ImageView) parentView.findViewById(R.id.NoticeItemArrowDown);
        this.dateView = (TextView) parentView.findViewById(R.id.NoticeItemDate);
        this.versionView = (TextView) parentView.findViewById(R.id.NoticeItemVersion);
        this.featureView = (TextView) parentView.findViewById(R.id.NoticeItemFeature);
    }

    public void showArrowDown(){
        this.arrowUpView.setVisibility(GONE);
        this.arrowDownView.setVisibility(VISIBLE);
    }

    public void showArrowUp(){
        this.arrowUpView.setVisibility(VISIBLE);
        this.arrowDownView.setVisibility(GONE);
    }

    public void setDate(String date) {
        this.dateView.setText(date);
    }

    public void setFeature(String feature) {
        this.featureView.setText(feature);
    }

    /**
     * Takes a View visibility constant; INVISIBLE keeps the icon's space in the row, while GONE
     * removes it.
     */
    public void setNewIconVisibility(int visibility){
        this.newIconView.setVisibility(visibility);
    }

    public void setVersion(String version) {
        this.versionView.setText(version);
    }
}
