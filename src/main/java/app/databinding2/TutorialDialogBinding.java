/*
 * Keeps final references to the root LinearLayout, a title text, a got-it button with its text and
 * a tutorial container, all passed in by a subclass.
 */
package app.databinding2;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

public abstract class TutorialDialogBinding extends androidx.databinding.ViewDataBinding {

  @NonNull
  public final AppCompatTextView dialogTitle;

  @NonNull
  public final LinearLayout gotItBtn;

  @NonNull
  public final AppCompatTextView gotItBtnText;

  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final LinearLayout tutorialLayout;

  /**
   * rootLayout comes first in the parameters although it is declared fourth. The subclass passes
   * the tree's root here, so the root view is reachable through this field.
   */
  public TutorialDialogBinding(Object _bindingComponent, android.view.View _root, int _localFieldCount,
      LinearLayout rootLayout, AppCompatTextView dialogTitle, LinearLayout gotItBtn,
      AppCompatTextView gotItBtnText, LinearLayout tutorialLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.dialogTitle = dialogTitle;
    this.gotItBtn = gotItBtn;
    this.gotItBtnText = gotItBtnText;
    this.tutorialLayout = tutorialLayout;
  }
}
