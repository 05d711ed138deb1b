/*
 * Keeps final references to twenty-five views of one layout, among them three CardViews, a
 * NestedScrollView, a ProgressBar and a RelativeLayout. No binding logic or inflate method is
 * declared. Every reference arrives from a subclass through the constructor and then stays fixed
 * for the life of the binding.
 */
package app.databinding2;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;

public abstract class ScrollableContentBinding extends androidx.databinding.ViewDataBinding {

  @NonNull
  public final CardView actionCard;

  @NonNull
  public final LinearLayout actionFirstContainer;

  @NonNull
  public final AppCompatTextView actionFirstLabel;

  @NonNull
  public final LinearLayout actionSecondContainer;

  @NonNull
  public final AppCompatTextView actionSecondLabel;

  @NonNull
  public final ProgressBar loadingProgress;

  /**
   * Although this RelativeLayout is named rootOverlay, nothing here makes it the binding's root;
   * that root remains the View passed as _root.
   */
  @NonNull
  public final RelativeLayout rootOverlay;

  @NonNull
  public final CardView footerCard;

  @NonNull
  public final ImageView footerIcon;

  @NonNull
  public final AppCompatTextView footerLabel;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final CardView headerCard;

  @NonNull
  public final ImageView leadingIcon;

  @NonNull
  public final ImageView trailingIcon;

  @NonNull
  public final AppCompatTextView titleText;

  /**
   * Which of the other views sit inside this NestedScrollView is decided by the layout, not by
   * this class.
   */
  @NonNull
  public final NestedScrollView contentScrollView;

  @NonNull
  public final AppCompatTextView firstActionText;

  /**
   * firstDivider and secondDivider are typed as plain View, so only View methods such as
   * setVisibility are available on them without a cast.
   */
  @NonNull
  public final View firstDivider;

  @NonNull
  public final AppCompatTextView firstLabel;

  @NonNull
  public final LinearLayout firstContainer;

  @NonNull
  public final AppCompatTextView secondActionText;

  @NonNull
  public final View secondDivider;

  @NonNull
  public final AppCompatTextView secondLabel;

  @NonNull
  public final LinearLayout secondContainer;

  @NonNull
  public final AppCompatTextView thirdLabel;

  /**
   * Parameter order differs sharply from field order: contentScrollView comes second and
   * rootOverlay comes last, although rootOverlay is the seventh field. Subclasses must follow the
   * parameter list exactly. Swapping two views of the same type, such as firstContainer and
   * secondContainer, still compiles but crosses the references.
   */
  public ScrollableContentBinding(Object _bindingComponent, android.view.View _root,
      int _localFieldCount, CardView actionCard, NestedScrollView contentScrollView,
      ImageView leadingIcon, ImageView trailingIcon, AppCompatTextView titleText,
      LinearLayout firstContainer, LinearLayout secondContainer, ProgressBar loadingProgress,
      AppCompatTextView firstLabel, AppCompatTextView secondLabel, AppCompatTextView thirdLabel,
      View firstDivider, CardView headerCard, AppCompatTextView firstActionText,
      ImageView footerIcon, TextView footerText, AppCompatTextView footerLabel,
      AppCompatTextView secondActionText, View secondDivider, CardView footerCard,
      LinearLayout actionFirstContainer, LinearLayout actionSecondContainer,
      AppCompatTextView actionFirstLabel, AppCompatTextView actionSecondLabel,
      RelativeLayout rootOverlay) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionCard = actionCard;
    this.actionFirstContainer = actionFirstContainer;
    this.actionFirstLabel = actionFirstLabel;
    this.actionSecondContainer = actionSecondContainer;
    this.actionSecondLabel = actionSecondLabel;
    this.loadingProgress = loadingProgress;
    this.rootOverlay = rootOverlay;
    this.footerCard = footerCard;
    this.footerIcon = footerIcon;
    this.footerLabel = footerLabel;
    this.footerText = footerText;
    this.headerCard = headerCard;
    this.leadingIcon = leadingIcon;
    this.trailingIcon = trailingIcon;
    this.titleText = titleText;
    this.contentScrollView = contentScrollView;
    this.firstActionText = firstActionText;
    this.firstDivider = firstDivider;
    this.firstLabel = firstLabel;
    this.firstContainer = firstContainer;
    this.secondActionText = secondActionText;
    this.secondDivider = secondDivider;
    this.secondLabel = secondLabel;
    this.secondContainer = secondContainer;
    this.thirdLabel = thirdLabel;
  }
}
