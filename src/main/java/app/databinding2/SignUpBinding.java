/*
 * Keeps typed references to six views of a sign-up layout: a close image, title and description
 * texts, a register text, and two sign-up buttons. The two buttons are held as plain View, so any
 * view type can fill them. The constructor sets up the ViewDataBinding base, then stores what a
 * subclass passes.
 */
package app.databinding2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

public abstract class SignUpBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final AppCompatTextView description;

  @NonNull
  public final TextView registerDescriptionText;

  @NonNull
  public final ImageView signUpCloseBtn;

  @NonNull
  public final View signUpWithEmailBtn;

  @NonNull
  public final View signUpWithGoogleBtn;

  @NonNull
  public final AppCompatTextView title;

  public SignUpBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView description, TextView registerDescriptionText, ImageView signUpCloseBtn,
      View signUpWithEmailBtn, View signUpWithGoogleBtn, AppCompatTextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.description = description;
    this.registerDescriptionText = registerDescriptionText;
    this.signUpCloseBtn = signUpCloseBtn;
    this.signUpWithEmailBtn = signUpWithEmailBtn;
    this.signUpWithGoogleBtn = signUpWithGoogleBtn;
    this.title = title;
  }
}
