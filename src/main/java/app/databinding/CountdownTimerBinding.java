/*
 * Holds the five views of a countdown row, one TextView and four CountdownDigit views, as final
 * fields set once through the constructor. CountdownTimerBindingImpl decides which mapped view
 * lands in each field.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.torletro.youcammakeup.utility.flipper.CountdownDigit;

public abstract class CountdownTimerBinding extends ViewDataBinding {
  @NonNull
  public final TextView mDigitsSplitter;

  @NonNull
  public final CountdownDigit mFirstMinuteDigit;

  @NonNull
  public final CountdownDigit mFirstSecondDigit;

  @NonNull
  public final CountdownDigit mSecondMinuteDigit;

  @NonNull
  public final CountdownDigit mSecondSecondDigit;

  /**
   * Parameters arrive in field order, not layout order. They are stored without checks after
   * ViewDataBinding receives the component, root and local field count.
   */
  public CountdownTimerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView mDigitsSplitter, CountdownDigit mFirstMinuteDigit,
      CountdownDigit mFirstSecondDigit, CountdownDigit mSecondMinuteDigit,
      CountdownDigit mSecondSecondDigit) {
    super(_bindingComponent, _root, _localFieldCount);
    this.mDigitsSplitter = mDigitsSplitter;
    this.mFirstMinuteDigit = mFirstMinuteDigit;
    this.mFirstSecondDigit = mFirstSecondDigit;
    this.mSecondMinuteDigit = mSecondMinuteDigit;
    this.mSecondSecondDigit = mSecondSecondDigit;
  }
}
