/*
 * Holds the nine views of one countdown digit. These are the upper and lower halves of a back and
 * a front layer, each a FrameLayout with an AlignedTextView, plus a divider view. Subclasses
 * locate the views and hand them to the constructor, which only stores them. The static inflate
 * methods create an instance from the view_countdown_clock_digit layout. No variables are bound,
 * so the class adds no binding logic.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.torletro.youcammakeup.utility.flipper.AlignedTextView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

public abstract class CountdownDigitBaseBinding extends ViewDataBinding {

    // views
    @NonNull
    public final FrameLayout backLower;
    @NonNull
    public final AlignedTextView backLowerText;
    @NonNull
    public final FrameLayout backUpper;
    @NonNull
    public final AlignedTextView backUpperText;
    @NonNull
    public final View digitDivider;
    @NonNull
    public final FrameLayout frontLower;
    @NonNull
    public final AlignedTextView frontLowerText;
    @NonNull
    public final FrameLayout frontUpper;
    @NonNull
    public final AlignedTextView frontUpperText;

    /**
     * Parameters come in alphabetical order, not layout order. Subclasses must pass each view in
     * the matching position, because two swapped views of the same type would still compile.
     */
    public CountdownDigitBaseBinding(final Object bindingComponent, final View root, final int localFieldCount
        , final FrameLayout backLower
        , final AlignedTextView backLowerText
        , final FrameLayout backUpper
        , final AlignedTextView backUpperText
        , final View digitDivider
        , final FrameLayout frontLower
        , final AlignedTextView frontLowerText
        , final FrameLayout frontUpper
        , final AlignedTextView frontUpperText
        ) {
        // localFieldCount tells the base class how many observable fields to track; the shown
        // subclass passes 0.
        super(bindingComponent, root, localFieldCount);
        this.backLower = backLower;
        this.backLowerText = backLowerText;
        this.backUpper = backUpper;
        this.backUpperText = backUpperText;
        this.digitDivider = digitDivider;
        this.frontLower = frontLower;
        this.frontLowerText = frontLowerText;
        this.frontUpper = frontUpper;
        this.frontUpperText = frontUpperText;
    }
    @NonNull
    public static CountdownDigitBaseBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attachToRoot) {
        // Uses the application-wide default component held by DataBindingUtil.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static CountdownDigitBaseBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attachToRoot, @Nullable final Object bindingComponent) {
        // inflateInternal inflates the layout and returns the binding created for it. The cast
        // assumes that binding extends this class.
        return (CountdownDigitBaseBinding) ViewDataBinding.inflateInternal(inflater, R.layout.view_countdown_clock_digit, root, attachToRoot, bindingComponent);
    }

}
