/*
 * Holds direct references to seven views of a credit detail layout so callers can reach them
 * without searching the view tree. A concrete subclass finds the views in the inflated tree and
 * supplies them through the constructor. The constructor passes the binding component, root and
 * observed-field count to ViewDataBinding, then stores each view in its final field.
 */
package app.databinding2;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

public abstract class CreditDetailBinding extends ViewDataBinding {

    @NonNull
    public final LinearLayout rootLayout;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final AppCompatTextView actionText;

    @NonNull
    public final LinearLayout firstItemLayout;

    @NonNull
    public final LinearLayout secondItemLayout;

    @NonNull
    public final AppCompatTextView footerText;

    public CreditDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
            LinearLayout rootLayout, TextView titleText, LinearLayout contentLayout,
            AppCompatTextView actionText, LinearLayout firstItemLayout,
            LinearLayout secondItemLayout, AppCompatTextView footerText) {
        // The superclass call must come first; the view fields are final, so each is set once here
        // and never reassigned.
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
        this.titleText = titleText;
        this.contentLayout = contentLayout;
        this.actionText = actionText;
        this.firstItemLayout = firstItemLayout;
        this.secondItemLayout = secondItemLayout;
        this.footerText = footerText;
    }

}
