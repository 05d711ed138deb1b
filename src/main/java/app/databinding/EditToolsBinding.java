/*
 * Holds typed references to thirty-eight views of one layout, so callers reach them as fields
 * instead of looking them up by id. The class is abstract and declares no bindable variables,
 * setters or inflate helpers. A subclass resolves the views and passes them to the constructor.
 * The constructor hands the binding component, root and observed-field count to ViewDataBinding,
 * then stores each view exactly once. Every field is final, so the set of references never changes
 * after construction.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import w.TintableImageView;

/**
 * The field types mix ImageView, TintableImageView, RelativeLayout, LinearLayout, TextView and
 * plain View. If a view's class changes in the layout, both the field type and the matching
 * constructor parameter must change together.
 */
public abstract class EditToolsBinding extends ViewDataBinding {
    /**
     * The NonNull annotation is not checked at run time. Whatever the constructor receives,
     * including null, is what the field keeps.
     */
    @NonNull public final ImageView imageView0;
    @NonNull public final RelativeLayout layoutView1;
    @NonNull public final ImageView imageView2;
    @NonNull public final ImageView imageView3;
    @NonNull public final ImageView imageView4;
    @NonNull public final ImageView imageView5;
    @NonNull public final ImageView imageView6;
    @NonNull public final ImageView imageView7;
    @NonNull public final ImageView imageView8;
    @NonNull public final ImageView imageView9;
    @NonNull public final ImageView imageView10;
    @NonNull public final LinearLayout layoutView11;
    @NonNull public final ImageView imageView12;
    @NonNull public final ImageView imageView13;
    @NonNull public final ImageView imageView14;
    @NonNull public final ImageView imageView15;
    @NonNull public final ImageView imageView16;
    /**
     * TintableImageView fields (here, tintedImage21 and tintedImage36) require that subclass to be
     * passed; a plain ImageView will not compile into this slot.
     */
    @NonNull public final TintableImageView tintedImage17;
    @NonNull public final ImageView imageView18;
    @NonNull public final TextView textView19;
    @NonNull public final ImageView imageView20;
    @NonNull public final TintableImageView tintedImage21;
    @NonNull public final LinearLayout layoutView22;
    @NonNull public final RelativeLayout layoutView23;
    @NonNull public final RelativeLayout layoutView24;
    @NonNull public final TextView textView25;
    @NonNull public final RelativeLayout layoutView26;
    @NonNull public final TextView textView27;
    /**
     * view28 and view29 are typed only as View, so reaching anything beyond View methods on them
     * needs a cast.
     */
    @NonNull public final View view28;
    @NonNull public final View view29;
    @NonNull public final ImageView imageView30;
    @NonNull public final ImageView imageView31;
    @NonNull public final ImageView imageView32;
    @NonNull public final ImageView imageView33;
    @NonNull public final TextView textView34;
    @NonNull public final ImageView imageView35;
    @NonNull public final TintableImageView tintedImage36;
    @NonNull public final ImageView imageView37;


    /**
     * Parameters follow field order, index 0 through 37. Many neighbouring parameters share the
     * ImageView type, so swapping two arguments still compiles but silently wires the wrong view
     * to a field.
     */
    public EditToolsBinding(Object _bindingComponent, View _root, int _localFieldCount,
                               ImageView imageView0,
                                RelativeLayout layoutView1,
                                ImageView imageView2,
                                ImageView imageView3,
                                ImageView imageView4,
                                ImageView imageView5,
                                ImageView imageView6,
                                ImageView imageView7,
                                ImageView imageView8,
                                ImageView imageView9,
                                ImageView imageView10,
                                LinearLayout layoutView11,
                                ImageView imageView12,
                                ImageView imageView13,
                                ImageView imageView14,
                                ImageView imageView15,
                                ImageView imageView16,
                                TintableImageView tintedImage17,
                                ImageView imageView18,
                                TextView textView19,
                                ImageView imageView20,
                                TintableImageView tintedImage21,
                                LinearLayout layoutView22,
                                RelativeLayout layoutView23,
                                RelativeLayout layoutView24,
                                TextView textView25,
                                RelativeLayout layoutView26,
                                TextView textView27,
                                View view28,
                                View view29,
                                ImageView imageView30,
                                ImageView imageView31,
                                ImageView imageView32,
                                ImageView imageView33,
                                TextView textView34,
                                ImageView imageView35,
                                TintableImageView tintedImage36,
                                ImageView imageView37) {
        // The superclass must be initialised first. _localFieldCount tells ViewDataBinding how
        // many observable fields it tracks.
        super(_bindingComponent, _root, _localFieldCount);
        // Each argument is copied into the field of the same name without checks. No assignment
        // reads another field, so the order of these lines does not matter.
        this.imageView0 = imageView0;
        this.layoutView1 = layoutView1;
        this.imageView2 = imageView2;
        this.imageView3 = imageView3;
        this.imageView4 = imageView4;
        this.imageView5 = imageView5;
        this.imageView6 = imageView6;
        this.imageView7 = imageView7;
        this.imageView8 = imageView8;
        this.imageView9 = imageView9;
        this.imageView10 = imageView10;
        this.layoutView11 = layoutView11;
        this.imageView12 = imageView12;
        this.imageView13 = imageView13;
        this.imageView14 = imageView14;
        this.imageView15 = imageView15;
        this.imageView16 = imageView16;
        this.tintedImage17 = tintedImage17;
        this.imageView18 = imageView18;
        this.textView19 = textView19;
        this.imageView20 = imageView20;
        this.tintedImage21 = tintedImage21;
        this.layoutView22 = layoutView22;
        this.layoutView23 = layoutView23;
        this.layoutView24 = layoutView24;
        this.textView25 = textView25;
        this.layoutView26 = layoutView26;
        this.textView27 = textView27;
        this.view28 = view28;
        this.view29 = view29;
        this.imageView30 = imageView30;
        this.imageView31 = imageView31;
        this.imageView32 = imageView32;
        this.imageView33 = imageView33;
        this.textView34 = textView34;
        this.imageView35 = imageView35;
        this.tintedImage36 = tintedImage36;
        this.imageView37 = imageView37;
    }

}
