/*
 * Wraps a layout whose only bound view is a verification code input. The static helpers bind an
 * existing view to the sign_up_verification_item_layout resource and cast the result to this type.
 * The one-argument version uses the default component from DataBindingUtil.
 */
package app.databinding2;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;


public abstract class SignUpVerificationItemBinding extends ViewDataBinding {

    @NonNull
    public final EditText verificationCodeInput;

    public SignUpVerificationItemBinding(Object _bindingComponent, View _root,
            int _localFieldCount, EditText verificationCodeInput) {
        super(_bindingComponent, _root, _localFieldCount);
        this.verificationCodeInput = verificationCodeInput;
    }

    public static SignUpVerificationItemBinding inflate(@NonNull View parent) {
        return inflateWithBindingComponent(parent, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static SignUpVerificationItemBinding inflateWithBindingComponent(@NonNull View parent,
            @Nullable Object bindingComponent) {
        // Binds the passed view itself rather than inflating a new one, so the caller must supply
        // a view already created from this layout.
        return (SignUpVerificationItemBinding)ViewDataBinding.bind(bindingComponent, parent, R.layout.sign_up_verification_item_layout);
    }

}
