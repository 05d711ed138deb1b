/*
 * Holds the views of an inflated card layout for data binding: the constructor hands the root to
 * ViewDataBinding, then keeps the card, title and guideline in final fields, while the one
 * bindable item stays open.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.torletro.youcammakeup.utility.DomainClickHandler;

public abstract class CardBinding extends ViewDataBinding
{
    @NonNull
    public final CardView cardView;
    /**
     * This is not final and has no setter here, so changing it fires no change notice from this
     * class.
     */
    @Bindable
    public DomainClickHandler item;
    @NonNull
    public final AppCompatTextView titleText;

    @NonNull
    public final Guideline guideline;


    public CardBinding(Object obj, View view, int i, CardView cardView, AppCompatTextView appCompatTextView,Guideline guideline)
    {
        // This must run before the field copies, because it gives the binding component, root view
        // and observed-field count to ViewDataBinding.
        super(obj, view, i);
        this.cardView = cardView;
        this.titleText = appCompatTextView;
        this.guideline = guideline;
    }
}
