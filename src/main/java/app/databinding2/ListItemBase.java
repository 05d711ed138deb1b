/*
 * Holds the four child views of a list row as final fields that a concrete binding fills in once,
 * through the constructor, from views it has already located.
 */
package app.databinding2;

import android.view.View;

import androidx.annotation.NonNull;

public abstract class ListItemBase extends androidx.databinding.ViewDataBinding {

    @NonNull
    public final android.widget.ImageView iconAtTheEnd;
    @NonNull
    public final android.widget.RelativeLayout mainLayout;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView subtitle;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView title;

    /**
     * The first three arguments go to ViewDataBinding unchanged, and the views are stored as
     * given, so subclasses must pass them in exactly this order.
     */
    public ListItemBase(Object bindingComponent, View root, int localFieldCount
        , android.widget.ImageView iconAtTheEnd
        , android.widget.RelativeLayout mainLayout
        , androidx.appcompat.widget.AppCompatTextView subtitle
        , androidx.appcompat.widget.AppCompatTextView title
    ) {
        super(bindingComponent, root, localFieldCount);
        this.iconAtTheEnd = iconAtTheEnd;
        this.mainLayout = mainLayout;
        this.subtitle = subtitle;
        this.title = title;
    }
}
