/*
 * Describes the settings screen as a set of final references. Some are plain views, such as the
 * close button, scroll view, divider and sign-up hint. The others are child bindings for the eight
 * sections that come from included layouts: profile, credit, account, warning, two banners, and
 * the preference list and item. The generated subclass finds every piece in the inflated tree and
 * hands them to the constructor. The constructor passes the binding component, root and
 * observed-field count to ViewDataBinding, then stores each reference once.
 */
package app.databinding2;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.renvivel.credit.ui.MyNestedScrollView;

public abstract class SettingsBinding extends ViewDataBinding {

    /**
     * Fields typed as bindings rather than views refer to included layouts; the subclass registers
     * each of them as contained so they rebind together with this screen.
     */
    @NonNull
    public final SettingsBinding2 settingsAccountManager;

    @NonNull
    public final ImageView creditSettingsCloseBtn;

    @NonNull
    public final View divider;

    @NonNull
    public final SettingsMyCreditBinding settingsMyCredit;

    @NonNull
    public final LinearLayout preferenceItemsLayout;

    @NonNull
    public final LayoutWithGuidelinesBinding ycpBanner;

    @NonNull
    public final AppCompatTextView premiumBannerPP;

    @NonNull
    public final PremiumBannerPlanBase ycpBannerSubscribed;

    @NonNull
    public final AppCompatTextView premiumBannerToS;

    @NonNull
    public final SettingsProfileBinding settingsProfile;

    @NonNull
    public final ListItemBase settingsPreferenceItemLayout;

    @NonNull
    public final LinearLayout settingsListLayout;

    @NonNull
    public final PreferenceCategoryBase settingsPreferenceList;

    /**
     * The scroll view has a custom type from the credit UI package; the layout must declare this
     * exact class, or the cast in the subclass fails.
     */
    @NonNull
    public final MyNestedScrollView scrollView;

    @NonNull
    public final TextView signUpHint;

    @NonNull
    public final FrameLayout signUpHintContainer;

    @NonNull
    public final WarningBinding settingsWarningBanner;

    public SettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
            SettingsBinding2 settingsAccountManager, ImageView creditSettingsCloseBtn, View divider,
            SettingsMyCreditBinding settingsMyCredit, LinearLayout preferenceItemsLayout,
            LayoutWithGuidelinesBinding ycpBanner, AppCompatTextView premiumBannerPP,
            PremiumBannerPlanBase ycpBannerSubscribed, AppCompatTextView premiumBannerToS,
            SettingsProfileBinding settingsProfile,
            ListItemBase settingsPreferenceItemLayout, LinearLayout settingsListLayout,
            PreferenceCategoryBase settingsPreferenceList,
            MyNestedScrollView scrollView, TextView signUpHint, FrameLayout signUpHintContainer,
            WarningBinding settingsWarningBanner) {
        // The superclass must be set up before the fields are assigned, and each reference is
        // assigned exactly once here.
        super(_bindingComponent, _root, _localFieldCount);
        this.settingsAccountManager = settingsAccountManager;
        this.creditSettingsCloseBtn = creditSettingsCloseBtn;
        this.divider = divider;
        this.settingsMyCredit = settingsMyCredit;
        this.preferenceItemsLayout = preferenceItemsLayout;
        this.ycpBanner = ycpBanner;
        this.premiumBannerPP = premiumBannerPP;
        this.ycpBannerSubscribed = ycpBannerSubscribed;
        this.premiumBannerToS = premiumBannerToS;
        this.settingsProfile = settingsProfile;
        this.settingsPreferenceItemLayout = settingsPreferenceItemLayout;
        this.settingsListLayout = settingsListLayout;
        this.settingsPreferenceList = settingsPreferenceList;
        this.scrollView = scrollView;
        this.signUpHint = signUpHint;
        this.signUpHintContainer = signUpHintContainer;
        this.settingsWarningBanner = settingsWarningBanner;
    }

}
