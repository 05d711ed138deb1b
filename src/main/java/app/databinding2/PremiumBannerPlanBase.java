/*
 * Holds the nine views of a premium plan banner as final fields that a subclass constructor sets
 * once. These are the banner card, two padding guidelines, the app name and plan texts, and the
 * call-to-action card with its text, shine view and inner container.
 */
package app.databinding2;

import android.view.View;

import androidx.annotation.NonNull;

public abstract class PremiumBannerPlanBase extends androidx.databinding.ViewDataBinding {

    @NonNull
    public final androidx.cardview.widget.CardView bannerArea;
    @NonNull
    public final androidx.constraintlayout.widget.Guideline bannerEndPadding;
    @NonNull
    public final androidx.constraintlayout.widget.Guideline bannerStartPadding;
    @NonNull
    public final android.widget.TextView premiumBannerAppName;
    @NonNull
    public final android.widget.TextView premiumBannerPlanText;
    @NonNull
    public final androidx.cardview.widget.CardView settingPremiumCtaBtn;
    @NonNull
    public final android.view.View settingPremiumCtaShine;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView settingPremiumCtaTextView;
    @NonNull
    public final android.widget.LinearLayout settingPremiumInnerContainer;

    /**
     * Parameters are in alphabetical order of field name rather than layout order, so
     * bannerEndPadding comes before bannerStartPadding. Callers must match this order; because
     * both guidelines share a type, swapping them would still compile.
     */
    public PremiumBannerPlanBase(Object bindingComponent, View root, int localFieldCount
        , androidx.cardview.widget.CardView bannerArea
        , androidx.constraintlayout.widget.Guideline bannerEndPadding
        , androidx.constraintlayout.widget.Guideline bannerStartPadding
        , android.widget.TextView premiumBannerAppName
        , android.widget.TextView premiumBannerPlanText
        , androidx.cardview.widget.CardView settingPremiumCtaBtn
        , android.view.View settingPremiumCtaShine
        , androidx.appcompat.widget.AppCompatTextView settingPremiumCtaTextView
        , android.widget.LinearLayout settingPremiumInnerContainer
    ) {
        // ViewDataBinding receives the component, root and local field count, and the views are
        // stored only after it returns.
        super(bindingComponent, root, localFieldCount);
        this.bannerArea = bannerArea;
        this.bannerEndPadding = bannerEndPadding;
        this.bannerStartPadding = bannerStartPadding;
        this.premiumBannerAppName = premiumBannerAppName;
        this.premiumBannerPlanText = premiumBannerPlanText;
        this.settingPremiumCtaBtn = settingPremiumCtaBtn;
        this.settingPremiumCtaShine = settingPremiumCtaShine;
        this.settingPremiumCtaTextView = settingPremiumCtaTextView;
        this.settingPremiumInnerContainer = settingPremiumInnerContainer;
    }
}
