/*
 * Holds typed references to six views of one layout, so callers can reach them directly instead of
 * searching the view tree. A subclass finds the views and hands them to the constructor, which
 * keeps each one in a final field.
 */
package app.databinding2;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

public abstract class BindAccountBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final FrameLayout avatarFrame;

  @NonNull
  public final ImageView avatarImage;

  @NonNull
  public final AppCompatTextView button;

  @NonNull
  public final AppCompatTextView description;

  @NonNull
  public final AppCompatTextView email;

  @NonNull
  public final AppCompatTextView title;

  /**
   * The base constructor runs first with the component, the root and the count of observed fields,
   * and the views are stored only after it returns.
   */
  public BindAccountBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout avatarFrame, ImageView avatarImage, AppCompatTextView button,
      AppCompatTextView description, AppCompatTextView email, AppCompatTextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.avatarFrame = avatarFrame;
    this.avatarImage = avatarImage;
    this.button = button;
    this.description = description;
    this.email = email;
    this.title = title;
  }
}
