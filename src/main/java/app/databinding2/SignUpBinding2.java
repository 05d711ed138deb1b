/*
 * Holds the five views of a sign-up screen: the root constraint layout, top and bottom bars, a
 * back button and a frame layout meant to host other content. Unlike the other bindings here, the
 * root itself is a field of this class, so the subclass passes slot 0 in through the constructor.
 * The constructor stores each view after ViewDataBinding is set up.
 */
package app.databinding2;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class SignUpBinding2 extends ViewDataBinding {

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final ImageView emailBackBtn;

    @NonNull
    public final FrameLayout fragmentContainer;

    @NonNull
    public final LinearLayout signUpBottomBar;

    @NonNull
    public final RelativeLayout signUpTopBar;

    public SignUpBinding2(Object _bindingComponent, View _root, int _localFieldCount,
            ConstraintLayout rootLayout, ImageView emailBackBtn,
            FrameLayout fragmentContainer, LinearLayout signUpBottomBar,
            RelativeLayout signUpTopBar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
        this.emailBackBtn = emailBackBtn;
        this.fragmentContainer = fragmentContainer;
        this.signUpBottomBar = signUpBottomBar;
        this.signUpTopBar = signUpTopBar;
    }

}
