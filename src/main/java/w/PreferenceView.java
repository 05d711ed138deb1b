/*
 * Builds a settings row through a builder whose short, chainable names each hand one value to an
 * inherited PreferenceItemView.Builder setter and return this subclass's builder. Build then makes
 * a PreferenceView from it.
 */
package w;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

/**
 * A settings row (PreferenceItemView) as some settings screens build it: with the short builder names (title,
 * value, onClick, checked ...), which hand on to PreferenceItemView.Builder.
 */
public class PreferenceView extends PreferenceItemView {

    public PreferenceView(@NonNull Builder builder) {
        super(builder);
    }

    /** The row whose switch this is. */
    @Nullable
    public static PreferenceView from(View view) {
        // Goes through PreferenceItemView.fromView and keeps the result only when it is a
        // PreferenceView; any other row, or null, gives null.
        final PreferenceItemView row = fromView(view);
        return row instanceof PreferenceView ? (PreferenceView) row : null;
    }

    public static class Builder extends PreferenceItemView.Builder {
        public Builder(Context context) {
            super(context);
        }

        public Builder title(@StringRes int titleRes) {
            setTitleRes(titleRes);
            return this;
        }

        public Builder value(CharSequence value) {
            setValue3(value);
            return this;
        }

        public Builder onClick(View.OnClickListener clickListener) {
            setClickListener(clickListener);
            return this;
        }

        public Builder onCheckedChange(CompoundButton.OnCheckedChangeListener checkedListener) {
            setCheckedListener(checkedListener);
            return this;
        }

        public Builder checked(boolean checked) {
            setChecked2(checked);
            return this;
        }

        public Builder highlighted(boolean highlighted) {
            setHighlighted(highlighted);
            return this;
        }

        /**
         * The inherited setter names are routed to the short ones, so either style stores the
         * value the same way and still returns this builder type for chaining.
         */
        @Override
        public Builder setTitle(@StringRes int titleRes) {
            return title(titleRes);
        }

        @Override
        public Builder setChecked(boolean checked) {
            return checked(checked);
        }

        @Override
        public Builder setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener checkedListener) {
            return onCheckedChange(checkedListener);
        }

        /**
         * Overridden so the builder yields a PreferenceView rather than a plain row.
         */
        @Override
        public PreferenceView build() {
            return new PreferenceView(this);
        }
    }
}
