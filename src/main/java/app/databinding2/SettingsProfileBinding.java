/*
 * Holds typed references to ten views of a settings profile layout, including its root
 * ConstraintLayout, and offers static inflate methods that create the binding from a
 * LayoutInflater. Both inflate overloads end in ViewDataBinding.inflateInternal with the
 * settings_profile layout, which produces the concrete subclass whose constructor fills these
 * fields. The one-argument form only adds the default component.
 */
package app.databinding2;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import w.AutoResizeTextView;


public abstract class SettingsProfileBinding extends androidx.databinding.ViewDataBinding {
  /**
   * Unlike the other bindings in this package, here the root layout is a field of the abstract
   * class, so the subclass sets it through this constructor.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final AppCompatTextView profileAccType;

  @NonNull
  public final CardView profileAccTypeLayout;

  @NonNull
  public final ImageView profileAvatar;

  @NonNull
  public final ProgressBar profileLoadingProgress;

  @NonNull
  public final AutoResizeTextView profileNameOrEmail;

  @NonNull
  public final RelativeLayout profileSubLayout;

  @NonNull
  public final AppCompatTextView profileVerifyEmail;

  @NonNull
  public final CardView signInBtn;

  @NonNull
  public final AutoResizeTextView subLayoutEmail;

  public SettingsProfileBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout rootLayout, AppCompatTextView profileAccType, CardView profileAccTypeLayout,
      ImageView profileAvatar, ProgressBar profileLoadingProgress,
      AutoResizeTextView profileNameOrEmail, RelativeLayout profileSubLayout,
      AppCompatTextView profileVerifyEmail, CardView signInBtn, AutoResizeTextView subLayoutEmail) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.profileAccType = profileAccType;
    this.profileAccTypeLayout = profileAccTypeLayout;
    this.profileAvatar = profileAvatar;
    this.profileLoadingProgress = profileLoadingProgress;
    this.profileNameOrEmail = profileNameOrEmail;
    this.profileSubLayout = profileSubLayout;
    this.profileVerifyEmail = profileVerifyEmail;
    this.signInBtn = signInBtn;
    this.subLayoutEmail = subLayoutEmail;
  }

  @NonNull
  public static SettingsProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses whatever component DataBindingUtil currently holds as its default, which may be null.
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SettingsProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and with attachToParent false, so the returned binding's root is
    // detached and the caller must add it to a view tree. The cast assumes that settings_profile
    // inflates to a SettingsProfileBinding.
    return (SettingsProfileBinding) androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.settings_profile,
        null, false, component);
  }
}
