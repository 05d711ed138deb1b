/*
 * Exposes the six views of one credit row (icon, value, date, expiry date, title and an inner
 * container layout) as final fields. The generated subclass finds them in the inflated row and
 * passes them in through the constructor. The constructor hands the binding component, root and
 * field count to ViewDataBinding before storing the views.
 */
package app.databinding2;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

public abstract class CreditItemBinding extends ViewDataBinding {

    @NonNull
    public final ImageView creditIcon;

    @NonNull
    public final AppCompatTextView creditValueText;

    @NonNull
    public final AppCompatTextView date;

    @NonNull
    public final AppCompatTextView expireDate;

    @NonNull
    public final RelativeLayout mainLayout;

    @NonNull
    public final AppCompatTextView title;

    public CreditItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ImageView creditIcon, AppCompatTextView creditValueText, AppCompatTextView date,
            AppCompatTextView expireDate, RelativeLayout mainLayout, AppCompatTextView title) {
        super(_bindingComponent, _root, _localFieldCount);
        this.creditIcon = creditIcon;
        this.creditValueText = creditValueText;
        this.date = date;
        this.expireDate = expireDate;
        this.mainLayout = mainLayout;
        this.title = title;
    }

}
