/*
 * A settings row: a layout inflated into this FrameLayout and configured once, in the constructor,
 * from a Builder's fields. Each child part is found by id and silently skipped when the chosen
 * layout lacks it, so a custom layout may omit any part. A row is in either switch mode, when a
 * checked listener is given, or click mode, where its click listener and selected state are used
 * instead. In switch mode the switch is tagged with this row, so a listener given only the button
 * can get the row back through `from`. Later setters look up the child views again on every call.
 */
package w;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.SwitchCompat;

import com.pf.common.utility.StringUtils;

public class PreferenceItemView extends FrameLayout {
    // Also used as the tag key under which the switch refers back to its item view
    public final static int defaultLayoutRes = com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.pf_preference_view;
    /**
     * Kept so `setCheckedWithoutListner` can reattach the same listener after a silent change.
     */
    public CompoundButton.OnCheckedChangeListener checkedChangeListener;

    public PreferenceItemView(@NonNull Builder builder) {
        super(Builder.getContext(builder));

        final LayoutInflater inf = (LayoutInflater) Builder.getContext(builder).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // `attachToRoot` true makes the layout's views children of this row, so the `findViewById`
        // calls below search that layout.
        inf.inflate(Builder.getLayoutRes(builder), this, true);


        // A row built without a title is hidden as a whole, though every other part is still
        // configured.
        if (Builder.getTitle(builder) != null) {
            setVisibility(VISIBLE);
            final TextView leftText = findViewById(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.item_goto_left_text);
            leftText.setText(Builder.getTitle(builder));
            // A margin of 0 or less keeps the margin from the layout.
            if (Builder.getLeftMargin(builder) > 0) {
                ((ViewGroup.MarginLayoutParams) leftText.getLayoutParams()).leftMargin = Builder.getLeftMargin(builder);
            }
            if (Builder.getTitleColor(builder) != null) {
                leftText.setTextColor(Builder.getTitleColor(builder));
            }
        } else {
            setVisibility(GONE);
        }

        // Icon res 0 means "not given" here, so the icon's visibility from the layout is left
        // alone rather than hidden.
        if (Builder.getIconRes(builder) != 0) {
            setIconRes(Builder.getIconRes(builder));
        }
        if (Builder.getIconColor(builder) != null) {
            setIconColor(Builder.getIconColor(builder));
        }
        if (Builder.getValue2(builder) != null) {
            setValue(Builder.getValue2(builder));
        }

        if (Builder.getValueColor(builder) != null) {
            final TextView rightText = findViewById(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.item_goto_right_text);
            if (rightText != null) {
                rightText.setTextColor(Builder.getValueColor(builder));
            }
        }

        // Only ever shows the marker; false keeps whatever the layout declares.
        if (Builder.isSelected(builder)) {
            final View item = findViewById(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.item_selected_image);
            if (item != null) {
                item.setVisibility(VISIBLE);
            }
        }

        if (Builder.getBackgroundColor(builder) != null) {
            final View item = findViewById(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.preference_view);
            if (item != null) {
                item.setBackgroundColor(Builder.getBackgroundColor(builder));
            }
        }

        // Always applied, so a false alert hides the badge even if the layout shows it.
        setAlert(Builder.isAlert(builder));

        checkedChangeListener = Builder.getCheckedListener(builder);

        // A checked listener selects switch mode, and any click listener from the builder is then
        // ignored.
        if (checkedChangeListener != null) {
            final CompoundButton chkSwitch = findViewById(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.item_switch);
            if (chkSwitch != null) {
                // Thumb and track tints only work on `SwitchCompat`; other `CompoundButton` types
                // keep their own look.
                if (chkSwitch instanceof SwitchCompat) {
                    SwitchCompat compat = (SwitchCompat) chkSwitch;
                    if (Builder.getThumbTint(builder) != null) {
                        compat.setThumbTintList(Builder.getThumbTint(builder));
                    }
                    if (Builder.getTrackTint(builder) != null) {
                        compat.setTrackTintList(Builder.getTrackTint(builder));
                    }
                }

                // The initial state is set before the listener is attached, so building a row
                // never fires the listener.
                chkSwitch.setChecked(Builder.isChecked(builder));
                chkSwitch.setVisibility(VISIBLE);
                chkSwitch.setTag(defaultLayoutRes, this);
                chkSwitch.setOnCheckedChangeListener(checkedChangeListener);

                // Clicking anywhere on the row flips the switch, which then calls the checked
                // listener like a direct tap.
                if (Builder.isToggleOnClick(builder)) {
                    setOnClickListener(v -> {
                        toggleSwitch(chkSwitch, v);
                    });
                }
            }
        } else {
            if (Builder.getClickListener(builder) != null) {
                setOnClickListener(Builder.getClickListener(builder));
            }
            // In click mode the builder's checked flag becomes this row's selected state.
            setSelected(Builder.isChecked(builder));
        }
        // Applied last, because `setOnClickListener` makes a view clickable; an explicit false
        // here overrides that.
        if (builder.clickable != null) {
            setClickable(builder.clickable);
        }
    }

    public static int getDefaultLayoutRes() {
        return defaultLayoutRes;
    }

    /**
     * `setChecked` calls the button's change listener only when the state actually changes, which
     * flipping always does.
     */
    public static void toggleSwitch(CompoundButton compoundButton, View view) {
        compoundButton.setChecked(!compoundButton.isChecked());
    }

    /**
     * Returns null for any view without the row tag, such as the row itself or a child other than
     * its switch.
     */
    public static PreferenceItemView fromView(View view) {
        final Object tag = view.getTag(defaultLayoutRes);
        if (tag instanceof PreferenceItemView) {
            return (PreferenceItemView) tag;
        }
        return null;
    }

    public static PreferenceItemView from(View view) {
        return fromView(view);
    }

    /**
     * A layout without a switch reads as unchecked.
     */
    public final boolean isChecked() {
        final CompoundButton chkSwitch = findViewById(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.item_switch);
        if (chkSwitch != null) {
            return chkSwitch.isChecked();
        }
        return false;
    }

    public final void setChecked(boolean checked) {
        final CompoundButton compoundButton = findViewById(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.item_switch);
        if (compoundButton != null) {
            compoundButton.setChecked(checked);
        }
    }

    /**
     * Detaching the listener around the change lets code update the switch with no callback. It
     * reattaches the stored listener, which is null for a row in click mode.
     */
    public final void setCheckedWithoutListner(boolean checked) {
        final CompoundButton chkSwitch = findViewById(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.item_switch);
        if (chkSwitch != null) {
            chkSwitch.setOnCheckedChangeListener(null);
            chkSwitch.setChecked(checked);
            chkSwitch.setOnCheckedChangeListener(checkedChangeListener);
        }
    }

    /**
     * `super.setEnabled` changes only this view's own state and not its children, so the disabled
     * look comes from showing the mask view over the row.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        final View view = findViewById(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.item_disable_mask);
        if (view != null) {
            view.setVisibility(enabled ? GONE : VISIBLE);
        }
    }

    /**
     * Unlike the constructor, passing 0 here actively hides the icon.
     */
    public final void setIconRes(int iconRes) {
        final ImageView iconImage = findViewById(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.item_icon_image);
        if (iconImage != null) {
            if (iconRes != 0) {
                iconImage.setImageResource(iconRes);
                iconImage.setVisibility(VISIBLE);
            } else {
                iconImage.setVisibility(GONE);
            }
        }
    }

    /**
     * Tints the icon with a colour filter, so it takes the given colour while its shape comes from
     * the drawable.
     */
    public void setIconColor(@ColorInt int color) {
        final ImageView item_icon_image = findViewById(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.item_icon_image);
        if (item_icon_image != null) {
            item_icon_image.setColorFilter(color);
        }
    }

    /**
     * Returns an empty string, not null, when the layout has no value text.
     */
    public final CharSequence getValue() {
        final TextView rightText = findViewById(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.item_goto_right_text);
        if (rightText != null) {
            return rightText.getText();
        }
        return "";
    }

    public final void setValue(CharSequence value) {
        final TextView rightText = findViewById(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.item_goto_right_text);
        if (rightText != null) {
            rightText.setText(value);
        }
    }

    /**
     * The string is turned into styled text by `StringUtils.fromHtml` before it is shown.
     */
    public void setValueFromHtml(String html) {
        final TextView rightText = findViewById(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.item_goto_right_text);
        if (rightText != null) {
            rightText.setText(StringUtils.fromHtml(html));
        }
    }

    public final void setValueTextColor(@ColorInt int color) {
        final TextView rightText = findViewById(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.item_goto_right_text);
        if (rightText != null) {
            rightText.setTextColor(color);
        }
    }

    public final void setValueMaxLines(int lines) {
        final TextView rightText = findViewById(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.item_goto_right_text);
        if (rightText != null) {
            rightText.setMaxLines(lines);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the badge's space, so the row's layout does not shift as
     * the alert toggles.
     */
    public void setAlert(boolean alert) {
        final View alertView = findViewById(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.item_goto_alert);
        if (alertView != null) {
            alertView.setVisibility(alert ? VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Collects the row's settings in public fields, which the `PreferenceItemView` constructor
     * reads through the static getters below. Colours are boxed Integers, so null means "leave the
     * layout's colour"; this keeps it distinct from colour 0, which is transparent. One builder
     * can call `build` more than once, and each call makes a new row from the current fields.
     */
    public static class Builder {
        public final Context context;
        @LayoutRes
        public int layoutRes = PreferenceItemView.getDefaultLayoutRes();
        @DrawableRes
        public int iconRes;
        @ColorInt
        public Integer iconColor;
        public CharSequence title;
        @ColorInt
        public Integer titleColor;
        public CharSequence value;
        @ColorInt
        public Integer valueColor;
        public boolean alert;
        @ColorInt
        public Integer backgroundColor;
        public int leftMargin;
        public boolean checked;
        public boolean toggleOnClick;
        public View.OnClickListener clickListener;
        public boolean selected;
        /**
         * A non-null value here switches the built row into switch mode.
         */
        public CompoundButton.OnCheckedChangeListener checkedListener;
        public ColorStateList thumbTint;
        public ColorStateList trackTint;

        public Builder(Context context) {
            this.context = context;
        }

        public static Context getContext(Builder builder) {
            return builder.context;
        }

        public static int getLayoutRes(Builder builder) {
            return builder.layoutRes;
        }

        public static Integer getBackgroundColor(Builder builder) {
            return builder.backgroundColor;
        }

        public static boolean isAlert(Builder builder) {
            return builder.alert;
        }

        public static CompoundButton.OnCheckedChangeListener getCheckedListener(Builder builder) {
            return builder.checkedListener;
        }

        public static ColorStateList getThumbTint(Builder builder) {
            return builder.thumbTint;
        }

        public static ColorStateList getTrackTint(Builder builder) {
            return builder.trackTint;
        }

        public static boolean isChecked(Builder builder) {
            return builder.checked;
        }

        public static boolean isToggleOnClick(Builder builder) {
            return builder.toggleOnClick;
        }

        public static View.OnClickListener getClickListener(Builder builder) {
            return builder.clickListener;
        }

        public static CharSequence getTitle(Builder builder) {
            return builder.title;
        }

        public static int getLeftMargin(Builder builder) {
            return builder.leftMargin;
        }

        public static Integer getTitleColor(Builder builder) {
            return builder.titleColor;
        }

        public static int getIconRes(Builder builder) {
            return builder.iconRes;
        }

        public static Integer getIconColor(Builder builder) {
            return builder.iconColor;
        }

        public static CharSequence getValue2(Builder builder) {
            return builder.value;
        }

        public static Integer getValueColor(Builder builder) {
            return builder.valueColor;
        }

        public static boolean isSelected(Builder builder) {
            return builder.selected;
        }

        public Builder setLayoutRes(@LayoutRes int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        /**
         * The string is resolved through the builder's context when the setter is called, not when
         * the row is built.
         */
        public final CharSequence resolveString(@StringRes int resId) {
            return context.getResources().getString(resId);
        }

        public Builder setTitleRes(@StringRes int titleRes) {
            title = resolveString(titleRes);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * Java picks this overload for a String argument and for a null literal, since String is
         * more specific than CharSequence.
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setValueRes(@StringRes int valueRes) {
            this.value = resolveString(valueRes);
            return this;
        }

        public Builder setValue3(CharSequence value) {
            this.value = value;
            return this;
        }


        /**
         * Title and value share this pattern: each setter replaces the same field, so the last one
         * called wins.
         */
        public Builder setValue2(String value) {
            this.value = value;
            return this;
        }

        public Builder setAlert2(boolean x) {
            alert = x;
            return this;
        }

        public Builder setChecked2(boolean x) {
            checked = x;
            return this;
        }

        public Builder setCheckedListener(CompoundButton.OnCheckedChangeListener checkedListener) {
            this.checkedListener = checkedListener;
            return this;
        }

        public Builder setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        // The names other screens build rows with; each hands on to the setter above.

        public Builder setTitle(@StringRes int titleRes) {
            return setTitleRes(titleRes);
        }

        public Builder setValue(CharSequence value) {
            return setValue3(value);
        }

        public Builder setChecked(boolean checked) {
            return setChecked2(checked);
        }

        public Builder setOnClickListener(View.OnClickListener clickListener) {
            return setClickListener(clickListener);
        }

        public Builder setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener checkedListener) {
            return setCheckedListener(checkedListener);
        }

        /** Whether the row takes clicks; unset, its click listener decides. */
        public Boolean clickable;

        public Builder setClickable(boolean clickable) {
            this.clickable = clickable;
            return this;
        }

        /** Marks the row as the selected one. */
        public Builder setHighlighted(boolean highlighted) {
            // `selected` only ever shows the marker in the constructor; false leaves the layout's
            // default.
            selected = highlighted;
            return this;
        }

        public Builder setLayout(@LayoutRes int layoutRes) {
            return setLayoutRes(layoutRes);
        }

        /**
         * Everything is read once, in the constructor, so later changes to this builder do not
         * affect rows already built.
         */
        public PreferenceItemView build() {
            return new PreferenceItemView(this);
        }
    }
}
