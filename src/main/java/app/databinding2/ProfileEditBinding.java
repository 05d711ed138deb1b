/*
 * Exposes ten views of a profile editing layout as typed final fields: a cancel image, a save
 * text, a title, a labelled name input, a photo label, and an avatar area made of two frames and
 * two images. A subclass supplies each view to the constructor, which passes the component, the
 * root and the observed-field count to the ViewDataBinding base before assigning anything. The
 * fields never change afterward.
 */
package app.databinding2;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

public abstract class ProfileEditBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final ImageView avatarPhoto;

  @NonNull
  public final FrameLayout avatarPlaceholder;

  @NonNull
  public final FrameLayout changeAvatarButton;

  @NonNull
  public final EditText displayNameInput;

  @NonNull
  public final AppCompatTextView displayNameLabel;

  @NonNull
  public final AppCompatTextView photoLabel;

  @NonNull
  public final ImageView profileAvatar;

  @NonNull
  public final ImageView profileCancelButton;

  @NonNull
  public final AppCompatTextView profileSaveButton;

  @NonNull
  public final AppCompatTextView titleText;

  /**
   * Parameters are in alphabetical field order, not in the layout's id order, so a subclass must
   * map its lookup slots onto them one by one.
   */
  public ProfileEditBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView avatarPhoto, FrameLayout avatarPlaceholder, FrameLayout changeAvatarButton,
      EditText displayNameInput, AppCompatTextView displayNameLabel, AppCompatTextView photoLabel,
      ImageView profileAvatar, ImageView profileCancelButton, AppCompatTextView profileSaveButton,
      AppCompatTextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.avatarPhoto = avatarPhoto;
    this.avatarPlaceholder = avatarPlaceholder;
    this.changeAvatarButton = changeAvatarButton;
    this.displayNameInput = displayNameInput;
    this.displayNameLabel = displayNameLabel;
    this.photoLabel = photoLabel;
    this.profileAvatar = profileAvatar;
    this.profileCancelButton = profileCancelButton;
    this.profileSaveButton = profileSaveButton;
    this.titleText = titleText;
  }
}
