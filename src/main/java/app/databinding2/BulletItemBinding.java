/*
 * Keeps final references to two text views, bulletText and tutorialText, that a subclass passes in
 * after finding them in the inflated tree; no inflate method is declared here.
 */
package app.databinding2;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

public abstract class BulletItemBinding extends androidx.databinding.ViewDataBinding {

  @NonNull
  public final AppCompatTextView bulletText;

  @NonNull
  public final AppCompatTextView tutorialText;

  public BulletItemBinding(Object _bindingComponent, android.view.View _root, int _localFieldCount,
      AppCompatTextView bulletText, AppCompatTextView tutorialText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bulletText = bulletText;
    this.tutorialText = tutorialText;
  }
}
