/*
 * Declares the two named views of a credit history layout, a list container and a time label, as
 * final fields that a generated subclass fills from its mapped view array.
 */
package app.databinding2;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class CreditHistoryBinding extends ViewDataBinding {

    @NonNull
    public final LinearLayout creditHistoryListLayout;

    @NonNull
    public final TextView timeText;

    public CreditHistoryBinding(Object _bindingComponent, View _root, int _localFieldCount,
            LinearLayout creditHistoryListLayout, TextView timeText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.creditHistoryListLayout = creditHistoryListLayout;
        this.timeText = timeText;
    }

}
