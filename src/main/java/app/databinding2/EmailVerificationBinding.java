/*
 * Keeps typed references to four views of an email verification layout: an edit field, two texts
 * and a clickable linear container. A subclass locates them, and the constructor stores each once
 * in a final field after the ViewDataBinding base is set up.
 */
package app.databinding2;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

public abstract class EmailVerificationBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final EditText emailEditText;

  @NonNull
  public final TextView emailWarningText;

  @NonNull
  public final TextView registerDescriptionText;

  @NonNull
  public final LinearLayout sendVerificationCodeBtn;

  public EmailVerificationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText emailEditText, TextView emailWarningText, TextView registerDescriptionText,
      LinearLayout sendVerificationCodeBtn) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emailEditText = emailEditText;
    this.emailWarningText = emailWarningText;
    this.registerDescriptionText = registerDescriptionText;
    this.sendVerificationCodeBtn = sendVerificationCodeBtn;
  }
}
