package app.galtara;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import java.util.Objects;

/**
 * The open part of a notice group (NoticeItemAdapter's only child of each group): the feature's
 * description and the action link that opens the notice's action URL.
 */
public class NoticeChildView extends RelativeLayout {
    public final TextView descriptionView;
    public final TextView actionView;

    public NoticeChildView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View parentView = Objects.requireNonNull(inflater).inflate(R.layout.notice_child_item, this);
        descriptionView = parentView.findViewById(R.id.NoticeChildDescription);
        actionView = parentView.findViewById(R.id.NoticeChildAction);
    }

    /**
     * A tap on the action goes to the listener with this view, whose tag (the group position) tells
     * the adapter which notice it was.
     */
    public void setActionOnclickListener(View.OnClickListener listener) {
        actionView.setOnClickListener(listener == null ? null : v -> listener.onClick(this));
    }

    public void setFeatureDescription(String description) {
        descriptionView.setText(description);
    }

    public void setActionName(String actionName) {
        actionView.setText(actionName);
    }

    public void setActionVisible(boolean visible) {
        actionView.setVisibility(visible ? VISIBLE : GONE);
    }
}
