/*
 * Gives direct, typed access to five views of a login info layout: a text, a close image, and a
 * clickable row made of a container, an icon and a label. The constructor initialises the
 * ViewDataBinding base, then stores the views a subclass hands it.
 */
package app.databinding2;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

public abstract class LoginInfoBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final AppCompatTextView loginInfoText;

  @NonNull
  public final ImageView signUpCloseBtn;

  @NonNull
  public final LinearLayout testbedBtn;

  @NonNull
  public final ImageView testbedBtnIcon;

  @NonNull
  public final AppCompatTextView testbedBtnText;

  public LoginInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView loginInfoText, ImageView signUpCloseBtn, LinearLayout testbedBtn,
      ImageView testbedBtnIcon, AppCompatTextView testbedBtnText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.loginInfoText = loginInfoText;
    this.signUpCloseBtn = signUpCloseBtn;
    this.testbedBtn = testbedBtn;
    this.testbedBtnIcon = testbedBtnIcon;
    this.testbedBtnText = testbedBtnText;
  }
}
