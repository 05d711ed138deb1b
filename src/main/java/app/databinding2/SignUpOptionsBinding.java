/*
 * Gives direct access to the twelve views of the sign-up options screen. They are the close and
 * next buttons, a Google and an email sign-up button, and a row and label for each method's info.
 * The rest are a logout button per method, a delete-account button and a description label. A
 * generated subclass finds them in the inflated tree and passes them to the constructor, which
 * stores each once after ViewDataBinding is set up.
 */
package app.databinding2;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

public abstract class SignUpOptionsBinding extends ViewDataBinding {

    @NonNull
    public final LinearLayout deleteAccountBtn;

    @NonNull
    public final AppCompatTextView emailInfo;

    @NonNull
    public final LinearLayout emailInfoLayout;

    @NonNull
    public final AppCompatTextView googleInfo;

    @NonNull
    public final LinearLayout googleInfoLayout;

    @NonNull
    public final LinearLayout logoutEmailBtn;

    @NonNull
    public final LinearLayout logoutGoogleBtn;

    @NonNull
    public final TextView registerDescriptionText;

    @NonNull
    public final ImageView signUpCloseBtn;

    @NonNull
    public final AppCompatTextView signUpNextBtn;

    @NonNull
    public final LinearLayout signUpWithEmailBtn;

    @NonNull
    public final LinearLayout signUpWithGoogleBtn;

    /**
     * Parameters are ordered alphabetically by field name, not by slot, so the subclass must pass
     * each view in exactly this sequence; swapping two adjacent LinearLayout arguments would still
     * compile.
     */
    public SignUpOptionsBinding(Object _bindingComponent, View _root, int _localFieldCount,
            LinearLayout deleteAccountBtn, AppCompatTextView emailInfo,
            LinearLayout emailInfoLayout, AppCompatTextView googleInfo,
            LinearLayout googleInfoLayout, LinearLayout logoutEmailBtn,
            LinearLayout logoutGoogleBtn, TextView registerDescriptionText,
            ImageView signUpCloseBtn, AppCompatTextView signUpNextBtn,
            LinearLayout signUpWithEmailBtn, LinearLayout signUpWithGoogleBtn) {
        super(_bindingComponent, _root, _localFieldCount);
        this.deleteAccountBtn = deleteAccountBtn;
        this.emailInfo = emailInfo;
        this.emailInfoLayout = emailInfoLayout;
        this.googleInfo = googleInfo;
        this.googleInfoLayout = googleInfoLayout;
        this.logoutEmailBtn = logoutEmailBtn;
        this.logoutGoogleBtn = logoutGoogleBtn;
        this.registerDescriptionText = registerDescriptionText;
        this.signUpCloseBtn = signUpCloseBtn;
        this.signUpNextBtn = signUpNextBtn;
        this.signUpWithEmailBtn = signUpWithEmailBtn;
        this.signUpWithGoogleBtn = signUpWithGoogleBtn;
    }

}
