/*
 * Keeps final references to nine views: two CardViews, two TextViews, two ConstraintLayout
 * Guidelines, a plain View, an AppCompatTextView and a LinearLayout. It declares no inflate
 * method, so instances come only from a subclass constructor, which must pass the views in
 * parameter order; here that order matches the field order.
 */
package app.databinding2;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Guideline;

public abstract class LayoutWithGuidelinesBinding extends androidx.databinding.ViewDataBinding {

  @NonNull
  public final CardView firstCard;

  /**
   * A Guideline is a ConstraintLayout positioning helper that draws nothing, so this reference can
   * be used to move the guide but not to show content.
   */
  @NonNull
  public final Guideline startGuideline;

  @NonNull
  public final Guideline endGuideline;

  @NonNull
  public final TextView firstText;

  @NonNull
  public final TextView secondText;

  @NonNull
  public final CardView secondCard;

  @NonNull
  public final View divider;

  @NonNull
  public final AppCompatTextView actionText;

  @NonNull
  public final LinearLayout contentLayout;

  public LayoutWithGuidelinesBinding(Object _bindingComponent, android.view.View _root,
      int _localFieldCount, CardView firstCard, Guideline startGuideline, Guideline endGuideline,
      TextView firstText, TextView secondText, CardView secondCard, View divider,
      AppCompatTextView actionText, LinearLayout contentLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.firstCard = firstCard;
    this.startGuideline = startGuideline;
    this.endGuideline = endGuideline;
    this.firstText = firstText;
    this.secondText = secondText;
    this.secondCard = secondCard;
    this.divider = divider;
    this.actionText = actionText;
    this.contentLayout = contentLayout;
  }
}
