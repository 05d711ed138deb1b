/*
 * Declares the view fields and the three binding variables of the discount banner layout: a
 * launcher banner item plus separate click handlers for the background and the timer. The
 * variables are public @Bindable fields. The abstract setters are what DiscountBannerBindingImpl
 * implements to store a value, mark it dirty and request a rebind. Unlike the other base bindings
 * in this package, it offers no static inflate method.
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

import com.torletro.youcammakeup.utility.ClickHandler;

public abstract class DiscountBannerBaseBinding extends ViewDataBinding {

    @Bindable
    public com.torletro.youcammakeup.ui.launcher.LauncherDiscountCountDownBanner mLauncherItem;

    @Bindable
    public ClickHandler mBackgroundClickHandler;

    @Bindable
    public ClickHandler mTimerClickHandler;

    @NonNull
    public final View backgroundView;

    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final ImageView bannerImage;

    @NonNull
    public final TextView timerText;

    @NonNull
    public final TextView specialDiscountText;

    /**
     * The three Guideline fields only position other views inside the ConstraintLayout and draw
     * nothing themselves.
     */
    @NonNull
    public final Guideline verticalGuideline1;

    @NonNull
    public final Guideline verticalGuideline2;

    @NonNull
    public final Guideline verticalGuideline3;

    /**
     * Views are stored exactly as passed; the parameter order differs from the slot order, so the
     * implementation casts each argument from its own slot index.
     */
    public DiscountBannerBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
        View backgroundView, ConstraintLayout container, ImageView bannerImage, TextView timerText,
        TextView specialDiscountText, Guideline verticalGuideline1, Guideline verticalGuideline2,
        Guideline verticalGuideline3) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backgroundView = backgroundView;
        this.container = container;
        this.bannerImage = bannerImage;
        this.timerText = timerText;
        this.specialDiscountText = specialDiscountText;
        this.verticalGuideline1 = verticalGuideline1;
        this.verticalGuideline2 = verticalGuideline2;
        this.verticalGuideline3 = verticalGuideline3;
    }

    public abstract void setBackgroundClickHandler(@Nullable com.torletro.youcammakeup.utility.ClickHandler backgroundClickHandler);

    public abstract void setTimerClickHandler(@Nullable com.torletro.youcammakeup.utility.ClickHandler timerClickHandler);

    public abstract void setLauncherItem(@Nullable com.torletro.youcammakeup.ui.launcher.LauncherDiscountCountDownBanner launcherItem);
}
