/*
 * Gives typed access to twenty views of the R.layout.settings_my_credit layout, named for credit,
 * subscription and pay-as-you-go items. The static inflate passes the default binding component to
 * inflateWithComponent. That method inflates the layout through ViewDataBinding.inflateInternal
 * with no parent and casts the result, and the concrete subclass fills every field once through
 * the constructor.
 */
package app.databinding2;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;


public abstract class SettingsMyCreditBinding extends androidx.databinding.ViewDataBinding {

  @NonNull
  public final ImageView creditCoinIcon;

  /**
   * Filled from the view with id R.id.creditDetail, so the id and the field name differ.
   */
  @NonNull
  public final CardView creditDetailCard;

  /**
   * Filled from the view with id R.id.creditQuestion.
   */
  @NonNull
  public final ImageView creditQuestionIcon;

  @NonNull
  public final AppCompatTextView creditTitle;

  @NonNull
  public final RelativeLayout creditTitleLayout;

  @NonNull
  public final AppCompatTextView creditValue;

  @NonNull
  public final AppCompatTextView creditValueLabel;

  @NonNull
  public final ConstraintLayout currentCreditsLayout;

  @NonNull
  public final ImageView detailArrowIcon;

  /**
   * Typed as plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final AppCompatTextView payAsYouGoCreditsLabel;

  @NonNull
  public final AppCompatTextView paysAsYouGoBtn;

  @NonNull
  public final CardView paysAsYouGoLayout;

  @NonNull
  public final AppCompatTextView paysAsYouGoTitle;

  @NonNull
  public final AppCompatTextView paysAsYouGoValue;

  @NonNull
  public final AppCompatTextView subscribeBtn;

  @NonNull
  public final AppCompatTextView subscribeCreditsLabel;

  @NonNull
  public final CardView subscribeLayout;

  @NonNull
  public final AppCompatTextView subscribeValue;

  @NonNull
  public final AppCompatTextView subscriptionTitle;

  /**
   * Parameters, like the fields, run in case-sensitive alphabetical order, and subclasses must
   * pass the views in exactly this order. Several views share a type, so a swap still compiles but
   * crosses the references.
   */
  public SettingsMyCreditBinding(Object _bindingComponent, android.view.View _root,
      int _localFieldCount, ImageView creditCoinIcon, CardView creditDetailCard,
      ImageView creditQuestionIcon, AppCompatTextView creditTitle, RelativeLayout creditTitleLayout,
      AppCompatTextView creditValue, AppCompatTextView creditValueLabel,
      ConstraintLayout currentCreditsLayout, ImageView detailArrowIcon, View divider,
      AppCompatTextView payAsYouGoCreditsLabel, AppCompatTextView paysAsYouGoBtn,
      CardView paysAsYouGoLayout, AppCompatTextView paysAsYouGoTitle,
      AppCompatTextView paysAsYouGoValue, AppCompatTextView subscribeBtn,
      AppCompatTextView subscribeCreditsLabel, CardView subscribeLayout,
      AppCompatTextView subscribeValue, AppCompatTextView subscriptionTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.creditCoinIcon = creditCoinIcon;
    this.creditDetailCard = creditDetailCard;
    this.creditQuestionIcon = creditQuestionIcon;
    this.creditTitle = creditTitle;
    this.creditTitleLayout = creditTitleLayout;
    this.creditValue = creditValue;
    this.creditValueLabel = creditValueLabel;
    this.currentCreditsLayout = currentCreditsLayout;
    this.detailArrowIcon = detailArrowIcon;
    this.divider = divider;
    this.payAsYouGoCreditsLabel = payAsYouGoCreditsLabel;
    this.paysAsYouGoBtn = paysAsYouGoBtn;
    this.paysAsYouGoLayout = paysAsYouGoLayout;
    this.paysAsYouGoTitle = paysAsYouGoTitle;
    this.paysAsYouGoValue = paysAsYouGoValue;
    this.subscribeBtn = subscribeBtn;
    this.subscribeCreditsLabel = subscribeCreditsLabel;
    this.subscribeLayout = subscribeLayout;
    this.subscribeValue = subscribeValue;
    this.subscriptionTitle = subscriptionTitle;
  }

  /**
   * Takes no parent or attach flag: the layout is always inflated detached, so the caller must add
   * getRoot() to a container itself.
   */
  public static @NonNull SettingsMyCreditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflateWithComponent(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  /**
   * Passing null as the parent and false for attach keeps the root unattached. The cast holds only
   * if the library maps R.layout.settings_my_credit to a subclass of this type.
   */
  @Deprecated
  public static @NonNull SettingsMyCreditBinding inflateWithComponent(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    return (SettingsMyCreditBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.settings_my_credit, null, false, component);
  }
}
