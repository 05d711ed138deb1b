/*
 * Abstract holder for the three views of a state item, a ConstraintLayout root, an ImageView and a
 * TextView; it passes the component, root and local field count to ViewDataBinding, then keeps
 * each view in a final field set once.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class StateItemBindingBase extends ViewDataBinding {

    @NonNull
    public final ConstraintLayout rootContainer;
    @NonNull
    public final ImageView stateRadioButton;
    @NonNull
    public final TextView stateTextView;

    public StateItemBindingBase(Object _bindingComponent, View _root, int _localFieldCount
            , ConstraintLayout rootContainer
            , ImageView stateRadioButton
            , TextView stateTextView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootContainer = rootContainer;
        this.stateRadioButton = stateRadioButton;
        this.stateTextView = stateTextView;
    }
}
