/*
 * Declares the abstract binding for a launcher look card with a CardView root, a title, a
 * thumbnail and a Guideline, plus two bindable inputs: the LauncherLookItem shown and the
 * DomainClickHandler for clicks. The static inflate methods build the item_launcher_look layout
 * and cast it to this type, and a subclass implements the two setters and the rebinding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.torletro.youcammakeup.utility.DomainClickHandler;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import launcher.LauncherLookItem;

public abstract class ItemLauncherLookBinding extends ViewDataBinding {

    @NonNull
    public final CardView rootCard;

    @NonNull
    public final AppCompatTextView titleText;

    @NonNull
    public final ImageView thumbnail;

    @NonNull
    public final Guideline guideline;

    /**
     * Set it through setLookItem so the subclass can mark it dirty and rebind; assigning the field
     * directly schedules nothing.
     */
    @Bindable
    public LauncherLookItem lookItem;

    @Bindable
    public DomainClickHandler clickHandler;

    /**
     * Views are taken by position and must come in this order; the int is the count of observed
     * local fields handed to ViewDataBinding.
     */
    public ItemLauncherLookBinding(Object _bindingComponent, View _root, int _localFieldCount,
          CardView rootCard, AppCompatTextView titleText, ImageView thumbnail, Guideline guideline)
    {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootCard = rootCard;
        this.titleText = titleText;
        this.thumbnail = thumbnail;
        this.guideline = guideline;
    }

    public abstract void setLookItem(@Nullable LauncherLookItem item);

    public abstract void setClickHandler(@Nullable DomainClickHandler clickHandler);

    @NonNull
    public static ItemLauncherLookBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot)
    {
        // Uses the default DataBindingComponent from DataBindingUtil.
        return inflateInternal(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }


    @NonNull
    @Deprecated
    public static ItemLauncherLookBinding inflateInternal(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component)
    {
        // Throws ClassCastException if the inflated layout's binding is not a subclass of this
        // type.
        return (ItemLauncherLookBinding) ViewDataBinding.inflateInternal(inflater, R.layout.item_launcher_look, root, attachToRoot, component);
    }

}
