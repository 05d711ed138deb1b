/*
 * Base for launcher banner bindings. It stores the banner's views along with four bindable values:
 * the item, a primary and a secondary ClickHandler, and a title. Subclasses set those values
 * through the abstract setters and decide how they reach the views; the constructor only assigns
 * the views it receives.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.torletro.youcammakeup.ui.launcher.LauncherDiscountCountDownBanner;
import com.torletro.youcammakeup.utility.ClickHandler;

public abstract class LauncherBannerBinding extends ViewDataBinding {
    @NonNull
    public final View backgroundView;
    @NonNull
    public final ImageView bannerImage;
    @NonNull
    public final ConstraintLayout contentLayout;
    @NonNull
    public final Guideline horizontalGuideline;
    /**
     * Stays null until setItem runs; DiscountBannerBinding reads it when a click arrives rather
     * than during binding.
     */
    @Bindable
    public LauncherDiscountCountDownBanner mItem;
    @Bindable
    public ClickHandler mPrimaryAction;
    @Bindable
    public ClickHandler mSecondaryAction;
    @Bindable
    public String mTitle;
    @NonNull
    public final TextView priceText;
    @NonNull
    public final TextView specialDiscountText;
    @NonNull
    public final TextView specialDiscountTitle;
    @NonNull
    public final Guideline verticalGuideline1;
    @NonNull
    public final Guideline verticalGuideline2;
    @NonNull
    public final Guideline verticalGuideline3;

    /**
     * DiscountBannerBinding implements each setter by storing the field, setting a dirty bit and
     * requesting a rebind.
     */
    public abstract void setItem(@Nullable LauncherDiscountCountDownBanner launcherDiscountCountDownBanner);

    public abstract void setPrimaryAction(@Nullable ClickHandler clickHandler);

    public abstract void setSecondaryAction(@Nullable ClickHandler clickHandler);

    public abstract void setTitle(@Nullable String str);

    /**
     * Views are assigned by position, so two swapped arguments of the same type still compile but
     * bind the wrong view; note that textView2 becomes specialDiscountText and textView3 becomes
     * specialDiscountTitle.
     */
    public LauncherBannerBinding(Object obj, View view, int i, View view2, ConstraintLayout constraintLayout, ImageView imageView, TextView textView, Guideline guideline, TextView textView2, TextView textView3, Guideline guideline2, Guideline guideline3, Guideline guideline4) {
        super(obj, view, i);
        this.backgroundView = view2;
        this.contentLayout = constraintLayout;
        this.bannerImage = imageView;
        this.priceText = textView;
        this.horizontalGuideline = guideline;
        this.specialDiscountText = textView2;
        this.specialDiscountTitle = textView3;
        this.verticalGuideline1 = guideline2;
        this.verticalGuideline2 = guideline3;
        this.verticalGuideline3 = guideline4;
    }
}
