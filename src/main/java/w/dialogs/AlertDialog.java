/*
 * Builds and shows a configurable alert dialog. A Builder collects the title, message, checkbox,
 * input, list, spinner, button and window settings, and create() turns them into an AlertDialog
 * whose constructor copies each params object. onCreate binds those copies to the layout's views,
 * so nothing reaches the views before the dialog is created. Buttons live in a three-slot array
 * indexed by the platform's which value plus BUTTON_COUNT, and the builder, the dialog and the
 * buttonAttrs view ids all share that order. ThemedBuilder supplies styled defaults and is the
 * only builder type that create() can move to the offline layout for network alerts.
 * CheckBoxListener and TextInputListener read the checkbox state or the input text back from the
 * dialog when a button is clicked.
 */
package w.dialogs;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.KeyListener;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.context.PfCommon;

import app.dialog.BaseDialog;


import com.ralmevik.editorpalette.TopTheme;
import com.lanvaria.magicads.DialogAds;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.common.utility.StatusBarUtils;
import com.pf.common.utility.ViewGroupHelper;

import app.ui.WindowHelper;

import androidx.core.graphics.Insets;

import java.util.ArrayList;
import java.util.List;

import w.MaterialSpinner;

import androidx.core.view.OnApplyWindowInsetsListener;

import validation.Preconditions2;

public class AlertDialog extends BaseDialog
{
    /**
     * These colours are read once, when the class is first loaded, from PfCommon's context, so
     * that context must be usable before any dialog code runs. TextParams defaults and
     * ThemedBuilder's colours come from these three values.
     */
    public static final int defaultTextColor = PfCommon.getContext().getResources().getColor(R.color.alert_dialog_text_default_color);
    public static final int highlightTextColor = PfCommon.getContext().getResources().getColor(R.color.alert_dialog_text_highlight_color);
    public static final int messageTextColor = PfCommon.getContext().getResources().getColor(R.color.alert_dialog_message_text_color_android_style);
    public static final TextStyle defaultTextStyle = TextStyle.NORMAL;
    /**
     * View ids in slot order, where index = which + BUTTON_COUNT. BUTTON_NEUTRAL (-3) maps to 0,
     * BUTTON_NEGATIVE (-2) to 1 and BUTTON_POSITIVE (-1) to 2. Reordering this array would bind
     * each button's params to another button's view.
     */
    public static final int[] buttonAttrs = new int[]{R.id.alertDialog_buttonNeutral, R.id.alertDialog_buttonNegative, R.id.alertDialog_buttonPositive};

    public final TextParams titleParams;
    public final TextParams textParams;
    public final TextParams checkboxParams;
    /**
     * Holds one slot per button, in the same order as buttonAttrs. A null slot means the button
     * was never set, and onCreate leaves its view as the layout has it.
     */
    public final ButtonParams[] buttons = new ButtonParams[Builder.BUTTON_COUNT];
    public final TextParams hintParams;
    public final TextParams inputParams;
    public final ListParams listParams;
    public final ItemsParams itemsParams;
    /**
     * Zero or less means no length limit; see applyMaxLength.
     */
    public final int maxLength;
    public final KeyListener keyListener;
    public final boolean singleLineInput;
    public final InputFilter[] inputFilters;
    public final View customView;
    /**
     * -1 means no custom layout. When one is set, onCreate inflates it, and it takes the place of
     * customView.
     */
    @LayoutRes
    public final int customLayoutRes;
    public final boolean dismissOnButtonClick;

    /**
     * This field is not final. create() sets it through the overridden setCanceledOnTouchOutside,
     * and onTouchEvent reads it.
     */
    public boolean canceledOnTouchOutside;

    public final boolean accessibilityMode;

    /**
     * create() sets this after construction, and onApplyWindowInsets delegates to it.
     */
    public OnApplyWindowInsetsListener insetsListener;

    /**
     * Uses the theme that BaseDialog.resolveThemeRes picks for the builder's activity.
     */
    public AlertDialog(Builder builder)
    {
        this(builder, BaseDialog.resolveThemeRes(Builder.getActivity(builder)));
    }

    /**
     * Copies each params object from the builder, so builder changes made after create() don't
     * reach this dialog. The copy of listParams still shares the choices list, while itemsParams
     * gets its own list. Settings such as cancelable, the dismiss listener and rotation are not
     * copied here; Builder.create() applies them to the finished dialog.
     */
    public AlertDialog(Builder builder, @StyleRes int themeRes)
    {
        super(Builder.getActivity(builder), Builder.getLayoutRes(builder), themeRes);
        titleParams = new TextParams(builder.titleParams);
        textParams = new TextParams(Builder.getTextParams(builder));
        checkboxParams = new TextParams(Builder.getCheckboxParams(builder));
        hintParams = new TextParams(Builder.getHintParams(builder));
        inputParams = new TextParams(Builder.getInputParams(builder));
        listParams = new ListParams(Builder.getListParams(builder));
        itemsParams = new ItemsParams(builder.itemsParams);
        maxLength = Builder.getMaxLength(builder);
        keyListener = Builder.getKeyListener(builder);
        singleLineInput = builder.singleLineInput;
        inputFilters = Builder.getInputFilters(builder);
        customView = Builder.getCustomView(builder);
        customLayoutRes = Builder.getCustomLayoutRes(builder);
        dismissOnButtonClick = Builder.isDismissOnButtonClick(builder);
        // Copies the slots one by one, so each button gets its own ButtonParams and unset buttons
        // stay null.
        for (int i = 0; i < builder.buttons.length; i++)
        {
            ButtonParams other = builder.buttons[i];
            buttons[i] = other != null ? new ButtonParams(other) : null;
        }
        accessibilityMode = Builder.isAccessibilityMode(builder);
    }

    /**
     * Read by each button's click handler, which onCreate installs.
     */
    public static boolean shouldDismissOnClick(AlertDialog dialog)
    {
        return dialog.dismissOnButtonClick;
    }

    /**
     * Shows the view and sets its hint only when the params have text. With null or empty text the
     * view keeps the visibility and hint from the layout. The view is returned either way, and it
     * is null when the layout lacks the id.
     */
    public final TextView bindHint(@IdRes int id, final TextParams params)
    {
        TextView textView = findViewById(id);
        if (textView != null && !TextUtils.isEmpty(params.text))
        {
            textView.setVisibility(View.VISIBLE);
            textView.setHint(params.text);
            textView.setTextColor(params.color);
            textView.setTypeface(textView.getTypeface(), params.style.getStyle());
        }
        return textView;
    }

    /**
     * A null listener leaves the EditText's own key listener in place.
     */
    public void applyKeyListener(@IdRes int id, KeyListener keyListener)
    {
        EditText editText = findViewById(id);
        if (editText != null && keyListener != null)
        {
            editText.setKeyListener(keyListener);
        }
    }

    /**
     * For example, maxLength 20 installs a LengthFilter of 20 characters, while 0 (the builder's
     * default) installs nothing.
     */
    public void applyMaxLength(@IdRes int id, int maxLength)
    {
        if (maxLength > 0)
        {
            applyFilters(id, new InputFilter.LengthFilter(maxLength));
        }
    }

    /**
     * setFilters replaces the EditText's whole filter array rather than adding to it.
     */
    public void applyFilters(@IdRes int id, InputFilter... filters)
    {
        EditText editText = findViewById(id);
        if (editText != null && filters != null)
        {
            editText.setFilters(filters);
        }
    }

    public void setInsetsListener(OnApplyWindowInsetsListener insetsListener)
    {
        this.insetsListener = insetsListener;
    }

    /**
     * Without a listener the insets are returned unchanged and unconsumed.
     */
    @NonNull
    @Override
    public WindowInsetsCompat onApplyWindowInsets(@NonNull final View v, @NonNull WindowInsetsCompat insets)
    {
        if (insetsListener != null)
        {
            return insetsListener.onApplyWindowInsets(v, insets);
        }
        return insets;
    }

    /**
     * Fills the RecyclerView with a vertical ChoiceDialogAdapter over the choices, starting from
     * the selected index. A tapped row calls the listener with this dialog and the row's position
     * as which, so here which is an index into choices, not a button constant.
     */
    public final RecyclerView bindRadioGroup(@IdRes int id, final ListParams params)
    {
        RecyclerView radioGroup = (RecyclerView)findViewById(id);
        if (radioGroup != null && params != null)
        {
            LinearLayoutManager llm = new LinearLayoutManager(getContext());
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            radioGroup.setOverScrollMode(View.OVER_SCROLL_NEVER);
            ChoiceDialogAdapter adapter = new ChoiceDialogAdapter(params.choices, params.selected);
            if (params.listener != null)
            {
                adapter.setItemClickListener(new ChoiceDialogAdapter.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(final View view, final int position)
                    {
                        params.listener.onClick(AlertDialog.this, position);
                    }
                });
            }
            radioGroup.setAdapter(adapter);
            radioGroup.setLayoutManager(llm);
        }
        return radioGroup;
    }

    /**
     * Follows the same rule as bindHint: text, colour and style are applied only for non-empty
     * text, and the view (possibly null) is returned either way. onCreate relies on that return
     * value to wire up the buttons.
     */
    public final TextView bindText(@IdRes int textViewId, final TextParams params)
    {
        TextView textView = findViewById(textViewId);
        if (textView != null && !TextUtils.isEmpty(params.text))
        {
            textView.setVisibility(View.VISIBLE);
            textView.setText(params.text);
            textView.setTextColor(params.color);
            // Keeps the view's current typeface and changes only its style; for example,
            // TextStyle.BOLD passes Typeface.BOLD.
            textView.setTypeface(textView.getTypeface(), params.style.getStyle());
        }
        return textView;
    }

    /**
     * Runs only when the activity guard passes and the layout's spinner view is a Spinner. That
     * view must also be a MaterialSpinner for the cast below to succeed.
     */
    public final void bindSpinner(ItemsParams params)
    {
        if (ConditionalGuards.activityCondition(getActivity()).isSatisfied())
        {
            @IdRes final int id = R.id.alertDialog_spinner;
            if (findViewById(id) instanceof Spinner)
            {
                final MaterialSpinner spinner = (MaterialSpinner) findViewById(id);

                //set selected & default item style
                final ArrayAdapter<String> array=new ArrayAdapter<>(getActivity(), R.layout.alert_dialog_spinner_item_selected, params.items);
                // While closed, the spinner shows the chosen item with the selected-item layout;
                // the open drop-down list uses the plain item layout.
                array.setDropDownViewResource(R.layout.alert_dialog_spinner_item);
                spinner.setAdapter(array);

                //set open & close listener
                spinner.setSpinnerEventsListener(new MaterialSpinner.SpinnerEventsListener()
                {
                    @Override
                    public void onOpened()
                    {
                        // The spinner is unselected while its list is open and selected again once
                        // the list closes, so its selected state tracks whether the list is shut.
                        spinner.setSelected(false);
                    }

                    @Override
                    public void onClosed()
                    {
                        spinner.setSelected(true);
                    }
                });
            }
        }
    }

    /**
     * Binds every copied params object to its view after the superclass has set up the content.
     * Each bind step skips views the chosen layout lacks, so this one method serves every layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        bindText(R.id.alertDialog_title, titleParams);
        bindText(R.id.alertDialog_text, textParams);
        bindText(R.id.alertDialog_checkbox_message, checkboxParams);
        // The input text and the hint go to the same EditText; the hint only shows while the text
        // is empty.
        bindText(R.id.alert_dialog_input_edit_text, inputParams);
        bindHint(R.id.alert_dialog_input_edit_text, hintParams);
        // Both applyMaxLength and applyFilters call setFilters, which replaces the whole array.
        // When inputFilters is non-null it takes the place of the LengthFilter installed here, so
        // a length limit then has to be among inputFilters.
        applyMaxLength(R.id.alert_dialog_input_edit_text, maxLength);
        applyKeyListener(R.id.alert_dialog_input_edit_text, keyListener);
        if (singleLineInput)
        {
            EditText input = findViewById(R.id.alert_dialog_input_edit_text);
            if (input != null)
            {
                input.setSingleLine(true);
            }
        }
        // Runs after applyMaxLength; see the note on that call about setFilters replacing the
        // array.
        applyFilters(R.id.alert_dialog_input_edit_text, inputFilters);
        bindRadioGroup(R.id.radio_group, listParams);
        bindSpinner(itemsParams);

        // Set once any button's view is found, so the buttons container is made visible only in
        // that case.
        boolean hasButton = false;
        TextView buttonTextView;
        // i is the slot index, so buttonAttrs[i] is the matching view id.
        for (int i = 0; i < buttons.length; i++)
        {
            final ButtonParams params = buttons[i];
            if (params == null)
            {
                continue;
            }
            // A slot created only by setButtonColor has no text, so bindText leaves its view as
            // the layout has it. That view is still found, though, and is wired up and counted
            // below.
            buttonTextView = bindText(buttonAttrs[i], params);
            if (buttonTextView != null)
            {
                hasButton = true;
                buttonTextView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(final View v)
                    {
                        // The dialog is dismissed before the listener runs. The listener receives
                        // params.which, the platform button constant, for example -1 for the
                        // positive button.
                        if (shouldDismissOnClick(AlertDialog.this))
                        {
                            AlertDialog.this.dismiss();
                        }
                        if (params.listener != null)
                        {
                            params.listener.onClick(AlertDialog.this, params.which);
                        }
                    }
                });
                // Zero, the default, keeps the layout's line count and text size. textSize is
                // interpreted in pixels.
                if (params.maxLines > 0)
                {
                    buttonTextView.setMaxLines(params.maxLines);
                }
                if (params.textSize > 0)
                {
                    buttonTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.textSize);
                }
            }
        }
        if (hasButton)
        {
            ViewGroupHelper.fromDialog(this, R.id.alertDialog_buttonsContainer).setVisibility(View.VISIBLE);
        }
        View customView = this.customView;
        // A custom layout takes precedence over customView. It is inflated with the content view
        // as parent only to get layout params, without attaching it, and is then added to the
        // android.R.id.custom frame at full width and wrap-content height.
        if (customLayoutRes != -1)
        {
            customView = LayoutInflater.from(getContext()).inflate(customLayoutRes, (ViewGroup) getContentView(), false);
        }
        if (customView != null)
        {
            FrameLayout customViewContainer = (FrameLayout)findViewById(android.R.id.custom);
            // A layout without that frame drops the custom view without any error.
            if (customViewContainer != null)
            {
                customViewContainer.addView(customView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        // Runs last, after every view has been bound.
        RequestedDialogTheme.apply(this);
    }

    /**
     * The flag lives in this class rather than in the superclass. While it is set and the dialog
     * is showing, any ACTION_DOWN that reaches this handler cancels the dialog and consumes the
     * event. This happens whatever setCancelable said, since cancel() does not check that setting.
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event)
    {
        if (canceledOnTouchOutside && isShowing() && event.getAction() == MotionEvent.ACTION_DOWN)
        {
            cancel();
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Only stores the flag. The superclass never sees it, so this call does not enable its own
     * outside-touch handling; onTouchEvent applies the flag instead.
     */
    @Override
    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside)
    {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    /**
     * Shows the dialog only while the activity guard passes and the activity isn't finishing;
     * otherwise nothing happens. Any Throwable, including one from the accessibility steps, is
     * logged instead of reaching the caller.
     */
    @Override
    public void show()
    {
        try
        {
            if (ConditionalGuards.activityCondition(getActivity()).isSatisfied() && !getActivity().isFinishing())
            {
                super.show();
                TopTheme.offline(this);
                // If either view is missing, the exception goes to the catch below, after the
                // dialog is already on screen.
                if (accessibilityMode)
                {
                    // focus the message for accessibility services
                    findViewById(R.id.pf_dialog_body).setClickable(false);
                    View text = findViewById(R.id.alertDialog_text);
                    text.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                }
            }
        }
        catch (Throwable e)
        {
            Log.errorWithThrowable("AlertDialog", "show error.", e);
        }
    }

    /**
     * TextParams plus the platform button constant, which is passed back to the click listener,
     * and that listener itself.
     */
    public static final class ButtonParams extends TextParams
    {
        public int which;
        public DialogInterface.OnClickListener listener;

        public ButtonParams()
        {

        }

        /**
         * Copies the text fields through TextParams and keeps the same listener object.
         */
        public ButtonParams(ButtonParams other)
        {
            super(other);
            which = other.which;
            listener = other.listener;
        }
    }

    /**
     * Collects settings through chained setters. create() reads them, and the dialog constructor
     * copies the params objects through the static getters below. The fields are public, so
     * callers may also set them directly.
     */
    @Deprecated
    public static class Builder
    {
        public final TextParams textParams;
        public final TextParams checkboxParams;
        public final ListParams listParams;
        public final ItemsParams itemsParams;
        public final TextParams titleParams;
        public final TextParams hintParams;
        public final TextParams inputParams;
        public int maxLength;
        public KeyListener keyListener;
        public boolean singleLineInput;
        public InputFilter[] inputFilters;
        public View customView;
        @LayoutRes
        public int customLayoutRes;
        public boolean accessibilityMode;
        /**
         * Used for resources and string lookups, and for its window's fullscreen state in
         * create().
         */
        public final Activity activity;

        public final ButtonParams[] buttons = new ButtonParams[BUTTON_COUNT];

        public boolean cancelable;
        /**
         * create() passes this to the dialog's setCanceledOnTouchOutside.
         */
        public boolean canceledOnTouchOutside2;
        public boolean fullScreen;
        public boolean dismissOnButtonClick;
        /**
         * Defaults to true and is read only for fullScreen dialogs.
         */
        public boolean showKeyboard = true;
        public boolean dismissOnTouch;
        public boolean windowed;
        public boolean radioGroup;
        /**
         * A Surface rotation constant. create() turns ROTATION_90 and ROTATION_270 into a rotation
         * of the dialog body; any other value gives no rotation.
         */
        public int rotation;
        /**
         * create() hands this to the dialog. setRadioGroup installs applyBackgroundPadding here.
         */
        public OnApplyWindowInsetsListener insetsListener;
        /** The dialog's theme; -1 keeps the default one (BaseDialog.resolveThemeRes). */
        @StyleRes
        public int dialogStyle = -1;

        /**
         * create() ignores this style when fullScreen or radioGroup picks the theme instead.
         */
        public Builder setDialogStyle(@StyleRes int themeRes)
        {
            this.dialogStyle = themeRes;
            return this;
        }

        /**
         * create() sets the listener on the dialog, so changes made after create() don't reach it.
         */
        public Builder setOnDismissListener(DialogInterface.OnDismissListener dismissListener)
        {
            this.dismissListener = dismissListener;
            return this;
        }

        /**
         * With this set, create() makes a click on the content view dismiss the dialog.
         */
        public Builder setDismissOnTouch(boolean dismissOnTouch)
        {
            this.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public Builder setInputText(String text)
        {
            inputParams.text = text;
            return this;
        }

        public Builder setKeyListener(KeyListener keyListener)
        {
            this.keyListener = keyListener;
            return this;
        }

        /** Keeps the input box to one line. */
        public Builder setSingleLineInput()
        {
            this.singleLineInput = true;
            return this;
        }

        public Builder setMaxLength(int maxLength)
        {
            this.maxLength = maxLength;
            return this;
        }

        public Builder setInputFilters(InputFilter... filters)
        {
            this.inputFilters = filters;
            return this;
        }

        public Builder setFilters(InputFilter... filters)
        {
            return setInputFilters(filters);
        }

        public Builder setTitleText(CharSequence text)
        {
            return setTitle(text);
        }

        /**
         * The default layout puts the buttons side by side. ThemedBuilder and its style setters
         * replace it, and create() may replace it with the offline layout.
         */
        @LayoutRes
        public int layoutRes = R.layout.pf_alert_dialog_horizontal_buttons;

        public DialogInterface.OnDismissListener dismissListener;

        /**
         * Selects the input-dialog window setup in create(): a fullscreen or non-fullscreen theme
         * matching the activity, and the soft keyboard unless setShowKeyboard(false) was called.
         */
        public Builder setFullScreen()
        {
            this.fullScreen = true;
            return this;
        }

        /**
         * Also sets radioGroup, which makes create() choose a radio-group theme and skip the
         * offline layout. The names list is stored, not copied, so the dialog shares it.
         */
        public Builder setChoices(List<String> names, int selected, DialogInterface.OnClickListener listener)
        {
            this.radioGroup = true;
            listParams.choices = names;
            listParams.selected = selected;
            listParams.listener = listener;
            return this;
        }

        public Builder setLayoutRes(@LayoutRes int layoutRes)
        {
            this.layoutRes = layoutRes;
            return this;
        }

        /**
         * Defaults: the title gets the highlight colour and other text the default colour and
         * style. There is no custom layout (-1), buttons dismiss the dialog, and the dialog is
         * cancelable.
         */
        public Builder(@NonNull Activity activity)
        {
            this.activity = Preconditions2.checkNotNull(activity, "activity can't be null");

            titleParams = new TextParams().withColor(AlertDialog.highlightTextColor);
            textParams = new TextParams();
            checkboxParams = new TextParams();
            hintParams = new TextParams();
            inputParams = new TextParams();
            listParams = new ListParams();
            itemsParams = new ItemsParams();
            customLayoutRes = -1;
            dismissOnButtonClick = true;
            cancelable = true;
        }

        /**
         * These static accessors are how the dialog constructor reads the builder.
         */
        public static KeyListener getKeyListener(Builder builder)
        {
            return builder.keyListener;
        }

        public static InputFilter[] getInputFilters(Builder builder)
        {
            return builder.inputFilters;
        }

        public static View getCustomView(Builder builder)
        {
            return builder.customView;
        }

        public static int getCustomLayoutRes(Builder builder)
        {
            return builder.customLayoutRes;
        }

        public static boolean isDismissOnButtonClick(Builder builder)
        {
            return builder.dismissOnButtonClick;
        }

        public static boolean isAccessibilityMode(Builder builder)
        {
            return builder.accessibilityMode;
        }

        public static Activity getActivity(Builder builder)
        {
            return builder.activity;
        }

        public static int getLayoutRes(Builder builder)
        {
            return builder.layoutRes;
        }

        public static TextParams getTextParams(Builder builder)
        {
            return builder.textParams;
        }

        public static TextParams getCheckboxParams(Builder builder)
        {
            return builder.checkboxParams;
        }

        public static TextParams getHintParams(Builder builder)
        {
            return builder.hintParams;
        }

        public static TextParams getInputParams(Builder builder)
        {
            return builder.inputParams;
        }

        public static ListParams getListParams(Builder builder)
        {
            return builder.listParams;
        }

        public static int getMaxLength(Builder builder)
        {
            return builder.maxLength;
        }

        /**
         * Resolves the string at once through the activity's resources, so the text is fixed when
         * the setter is called.
         */
        public Builder setMessage(@StringRes int messageId)
        {
            return setMessage(getText(messageId));
        }

        public Builder setMessage(CharSequence text)
        {
            textParams.text = text;
            return this;
        }

        public Builder setMessageColor(@ColorInt int color)
        {
            textParams.color = color;
            return this;
        }

        /**
         * Each button setter goes through setButtonRes or setButtonText to getButtonParams, so a
         * ThemedBuilder styles the button the first time it is set.
         */
        public Builder setNegativeButton(@StringRes int textId, @Nullable DialogInterface.OnClickListener listener)
        {
            return setButtonRes(Dialog.BUTTON_NEGATIVE, textId, listener);
        }

        public Builder setNegativeButton(CharSequence text, @Nullable DialogInterface.OnClickListener listener)
        {
            return setButtonText(Dialog.BUTTON_NEGATIVE, text, listener);
        }

        public Builder setNegativeButtonColor(int color)
        {
            return setButtonColor(Dialog.BUTTON_NEGATIVE, color);
        }

        public Builder setNeutralButton(@StringRes int textId, @Nullable DialogInterface.OnClickListener listener)
        {
            return setButtonRes(Dialog.BUTTON_NEUTRAL, textId, listener);
        }

        /**
         * Unlike the other setters, this one returns nothing, so it can't be chained.
         */
        public void setInsetsListener(OnApplyWindowInsetsListener insetsListener)
        {
            this.insetsListener = insetsListener;
        }

        public Builder setPositiveButton(@StringRes int textId, @Nullable DialogInterface.OnClickListener listener)
        {
            return setButtonRes(Dialog.BUTTON_POSITIVE, textId, listener);
        }

        public Builder setPositiveButton(CharSequence text, @Nullable DialogInterface.OnClickListener listener)
        {
            return setButtonText(Dialog.BUTTON_POSITIVE, text, listener);
        }

        public Builder setPositiveButtonColor(int color)
        {
            return setButtonColor(Dialog.BUTTON_POSITIVE, color);
        }

        public Builder setTitle(@StringRes int titleId)
        {
            return setTitle(getText(titleId));
        }

        public Builder setTitle(CharSequence text)
        {
            titleParams.text = text;
            return this;
        }

        /** The dialog shows no title: a title set before is dropped, so the title view stays hidden. */
        public Builder noTitle()
        {
            titleParams.text = null;
            return this;
        }

        public Builder setTitleColor(@ColorInt int color)
        {
            titleParams.color = color;
            return this;
        }

        public Builder setTitleStyle(TextStyle textStyle)
        {
            titleParams.style = textStyle;
            return this;
        }

        /**
         * Creates and shows the dialog in one step. show() is a short name for this; build() only
         * creates the dialog.
         */
        public AlertDialog show4()
        {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }

        // The names callers use for the members of this builder.
        public AlertDialog show()
        {
            return show4();
        }

        public Builder title(@StringRes int titleId)
        {
            return setTitle(titleId);
        }

        public Builder message(CharSequence text)
        {
            return setMessage(text);
        }

        public AlertDialog build()
        {
            return create();
        }

        public Builder positiveButton(@StringRes int textId, @Nullable DialogInterface.OnClickListener listener)
        {
            return setPositiveButton(textId, listener);
        }

        public Builder negativeButton(@StringRes int textId, @Nullable DialogInterface.OnClickListener listener)
        {
            return setNegativeButton(textId, listener);
        }

        public Builder neutralButtonText(CharSequence text, @Nullable DialogInterface.OnClickListener listener)
        {
            return setButtonText(DialogInterface.BUTTON_NEUTRAL, text, listener);
        }

        public Builder setCheckBoxText(@StringRes int messageId)
        {
            return setCheckboxMessage(messageId);
        }

        /**
         * Builds the dialog in three stages. First, a network alert may be switched to the offline
         * layout. Next, the theme and window setup are chosen. Last, settings such as cancel
         * behaviour, rotation, insets and the checkbox are applied to the finished dialog.
         * DialogAds.prepare runs first with this builder, before any setting is read.
         */
        public AlertDialog create()
        {
            DialogAds.prepare(this);
            boolean specialCheckbox = false;

            // A do-while(false) block: each break below skips the rest of the offline switch and
            // goes on to build the dialog with the layout as it stands.
            do
            {
                // only a plain themed dialog can be switched to the offline layout;
                if (!(this instanceof ThemedBuilder)
                        || fullScreen || radioGroup || customView != null || customLayoutRes != -1)
                {
                    break;
                }

                // The message must equal one of the two network strings exactly; any other
                // message, or none, keeps the current layout.
                CharSequence messageText = this.textParams.text;
                // if this is not a network alert;
                if (!TextUtils.equals(messageText, getText(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.network_not_available)) &&
                        !TextUtils.equals(messageText, getText(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.network_server_not_available)))
                {
                    break;
                }

                // skip dialogs with a neutral button;
                if (buttons[Dialog.BUTTON_NEUTRAL + BUTTON_COUNT] != null)
                {
                    break;
                }

                // Slot index is which + BUTTON_COUNT: positive (-1) gives 2, negative (-2) gives
                // 1, and the neutral (-3) slot checked above is 0.
                final ButtonParams positive = buttons[Dialog.BUTTON_POSITIVE + BUTTON_COUNT];
                // The offline layout needs a positive button with text; a negative button is
                // optional.
                if (positive == null || TextUtils.isEmpty(positive.text))
                {
                    break;
                }

                // Fetched now because a successful switch below recolours the negative button too.
                final ButtonParams negative = buttons[Dialog.BUTTON_NEGATIVE + BUTTON_COUNT];
                // try to fetch the expected layout id;
                int layoutId = this.activity.getResources().getIdentifier("pf_alert_dialog_offline_ok_blue",
                        "layout", this.activity.getPackageName());
                // getIdentifier looks the layout up by name at run time and returns 0 when the
                // package has no such layout, which ends the switch.
                if (layoutId == 0)
                {
                    break;
                }

                boolean shouldReplaceLayout = false;

                // if the layout already is the expected one;
                if (layoutRes == layoutId)
                {
                    // A builder whose layout is already the offline one, for example on a second
                    // create() from the same builder, keeps that layout. It shows the checkbox
                    // only if checkbox text was set.
                    shouldReplaceLayout = true;
                    specialCheckbox = !TextUtils.isEmpty(checkboxParams.text);
                }
                // if current layout is the one for checkbox;
                else if (layoutRes == com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.pf_alert_dialog_android_style_checkbox)
                {
                    // The checkbox layout always moves to the offline layout with the checkbox
                    // shown.
                    shouldReplaceLayout = true;
                    specialCheckbox = true;
                }
                // if current layout is the one which doesn't have checkbox;
                else if (layoutRes == R.layout.pf_alert_dialog_android_style_no_title
                        || layoutRes == com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.pf_alert_dialog_android_style
                        || layoutRes == com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.pf_alert_dialog_android_vertical_style_no_title
                        || layoutRes == com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.pf_alert_dialog_editor_leave)
                {
                    shouldReplaceLayout = true;
                }
                // Changes the builder itself: layoutRes and the colours of the positive and
                // negative ButtonParams stay changed for any later create(). The dialog
                // constructor copies them only after this point.
                if (shouldReplaceLayout)
                {
                    this.layoutRes = layoutId;
                    positive.color = Color.WHITE;
                    if (negative != null)
                    {
                        negative.color = 0xFF8A8A8A;
                    }
                }
            }
            while (false);

            // Whether the activity's own window is fullscreen decides between the fullscreen and
            // non-fullscreen themes, for both the input case and the radio-group case.
            boolean isFullScreen = StatusBarUtils.isFullscreen(this.activity.getWindow());

            final AlertDialog alertDialog;
            if (this.fullScreen)
            {
                alertDialog = new AlertDialog(this, isFullScreen ? R.style.FullScreenInputDialogStyle : R.style.NonFullScreenBaseDialog);
                if (!isFullScreen)
                {
                    // With the non-fullscreen theme, the dialog's content view gets the
                    // alert_dialog_black_background colour as its background.
                    View content = alertDialog.getContentView();
                    content.setBackgroundResource(R.color.alert_dialog_black_background);
                }
                Window window = alertDialog.getWindow();
                if (window != null)
                {
                    if (isFullScreen)
                    {
                        // Matches the activity, so the dialog's window is fullscreen as well.
                        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                    // The soft keyboard is forced visible (unless setShowKeyboard(false)) and the
                    // window resizes for it. This is meant for input dialogs.
                    if (showKeyboard)
                    {
                        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    }
                }
            }
            else if (this.radioGroup)
            {
                alertDialog = new AlertDialog(this, isFullScreen ? R.style.FullScreenRadioGroupDialogTheme : R.style.NonFullScreenRadioGroupDialogTheme);
            }
            else
            {
                alertDialog = dialogStyle != -1 ? new AlertDialog(this, dialogStyle) : new AlertDialog(this);
            }
            if (windowed)
            {
                WindowHelper.setTransparentStatusBar(alertDialog);
            }
            // These settings are applied to the finished dialog, since the constructor doesn't
            // copy them. canceledOnTouchOutside2 goes through the overridden setter, so
            // onTouchEvent handles it.
            alertDialog.setCanceledOnTouchOutside(canceledOnTouchOutside2);
            alertDialog.setCancelable(cancelable);
            alertDialog.setOnDismissListener(dismissListener);
            // The listener sits on the whole content view. A child view that handles its own
            // clicks consumes them, so those clicks don't dismiss the dialog.
            if (dismissOnTouch)
            {
                alertDialog.getContentView().setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(final View v)
                    {
                        alertDialog.dismiss();
                    }
                });
            }

            View content = alertDialog.getContentView();
            if (content != null)
            {
                View dialogBodyContent = content.findViewById(R.id.pf_dialog_body);
                if (dialogBodyContent != null)
                {
                    View body = alertDialog.getContentView().findViewById(R.id.pf_dialog_body);
                    int rotate = 0;
                    // For example, rotation = Surface.ROTATION_90 (1) rotates the body 90 degrees;
                    // ROTATION_0 and ROTATION_180 leave it at 0.
                    switch (rotation)
                    {
                        case Surface.ROTATION_90:
                            rotate = 90;
                            break;
                        case Surface.ROTATION_270:
                            rotate = 270;
                            break;
                    }
                    // setRotation is always called, so any body rotation set by the layout is
                    // reset to 0 for values other than 90 and 270.
                    body.setRotation(rotate);
                }
            }

            alertDialog.setInsetsListener(insetsListener);

            // Set only by the offline switch above; it makes the layout's checkbox visible.
            if (specialCheckbox)
            {
                content = alertDialog.getContentView();
                if (content != null)
                {
                    View checkboxView = content.findViewById(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.alertDialog_checkbox);
                    if (checkboxView != null)
                    {
                        checkboxView.setVisibility(View.VISIBLE);
                    }
                }
            }
            return alertDialog;
        }

        /**
         * The slot of the button in the builder's buttons, created on first use; ThemedBuilder's also
         * gives it its colour and style.
         */
        public ButtonParams getButtonParams(int which)
        {
            // A new slot records its which value so that the click listener in onCreate can pass
            // it back.
            ButtonParams params = buttons[which + BUTTON_COUNT];
            if (params == null)
            {
                params = new ButtonParams();
                params.which = which;
                buttons[which + BUTTON_COUNT] = params;
            }
            return params;
        }

        /**
         * Returns a String even though the return type is CharSequence, so any styling in the
         * string resource is dropped.
         */
        public final CharSequence getText(@StringRes int stringId)
        {
            return this.activity.getResources().getString(stringId);
        }

        /**
         * Sizes both button arrays, and is also the offset from the negative platform constants to
         * array indexes.
         */
        static final int BUTTON_COUNT = 3;

        public Builder setCancelable(boolean cancelable)
        {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside2(boolean canceledOnTouchOutside2)
        {
            this.canceledOnTouchOutside2 = canceledOnTouchOutside2;
            return this;
        }

        public Builder setCheckboxMessage(@StringRes int messageId)
        {
            checkboxParams.text = getText(messageId);
            return this;
        }

        public Builder setAccessibilityMode(boolean accessibilityMode)
        {
            this.accessibilityMode = accessibilityMode;
            return this;
        }

        /**
         * Resolves textId at once. The listener may be null; the click then only does what
         * dismissOnButtonClick allows.
         */
        public Builder setButtonRes(int which, @StringRes int textId, @Nullable DialogInterface.OnClickListener listener)
        {
            return setButtonText(which, getText(textId), listener);
        }

        public Builder setButtonText(int which, CharSequence text, @Nullable DialogInterface.OnClickListener listener)
        {
            ButtonParams params = getButtonParams(which);
            params.text = text;
            params.listener = listener;
            return this;
        }

        public Builder setButtonColor(int which, @ColorInt int color)
        {
            ButtonParams params = getButtonParams(which);
            params.color = color;
            return this;
        }

        public Builder setHint(String hint)
        {
            hintParams.text = hint;
            return this;
        }

        /**
         * When false, the button click handlers only call their listener and the dialog stays
         * open.
         */
        public Builder setDismissOnButtonClick(boolean dismissOnButtonClick)
        {
            this.dismissOnButtonClick = dismissOnButtonClick;
            return this;
        }

        /**
         * Whether an input dialog opens with the soft keyboard shown (the default).
         */
        public Builder setShowKeyboard(boolean showKeyboard)
        {
            this.showKeyboard = showKeyboard;
            return this;
        }
    }

    /**
     * The themed builder: it styles the buttons (see getButtonParams). It is also the only type
     * that create() can switch to the offline layout.
     */
    public static class ThemedBuilder extends AlertDialog.Builder
    {
        /**
         * Starts from the android-style layout with a bold title in the default colour and the
         * message text in the message colour. The style setters below change only the layout and
         * the message colour.
         */
        public ThemedBuilder(@NonNull Activity activity)
        {
            super(activity);
            this.setLayoutRes(R.layout.pf_alert_dialog_android_style);
            this.setTitleColor(AlertDialog.defaultTextColor);
            this.setTitleStyle(TextStyle.BOLD);

            this.setMessageColor(AlertDialog.messageTextColor);
        }

        /**
         * Besides the list layout, installs applyBackgroundPadding as the insets listener, so the
         * dialog background is padded by the system bars. The with-confirm variant below does not
         * install it.
         */
        public ThemedBuilder setRadioGroup(@NonNull List<String> names, int selected, @Nullable DialogInterface.OnClickListener listener)
        {
            this.setLayoutRes(R.layout.pf_alert_dialog_android_style_radio_group);
            this.setChoices(names, selected, listener);
            this.setInsetsListener((view, insets) -> applyBackgroundPadding(view, insets));
            return this;
        }

        public ThemedBuilder setRadioGroupWithConfirm(@NonNull List<String> names, int selected, @Nullable DialogInterface.OnClickListener listener)
        {
            this.setLayoutRes(R.layout.pf_alert_dialog_android_style_radio_group_with_confirm);
            this.setChoices(names, selected, listener);
            return this;
        }

        /**
         * This checkbox layout is also the one that create() moves to the offline layout with the
         * checkbox shown.
         */
        public ThemedBuilder setCheckbox()
        {
            this.setLayoutRes(R.layout.pf_alert_dialog_android_style_checkbox);
            this.setMessageColor(Color.BLACK);
            return this;
        }

        public ThemedBuilder setInputTextStyle()
        {
            this.setLayoutRes(R.layout.pf_alert_dialog_android_style_input_text);
            this.setMessageColor(Color.BLACK);
            return this;
        }

        /** A title in the plain (not bold) style. */
        public ThemedBuilder setPlainStyle()
        {
            this.setTitleStyle(TextStyle.NORMAL);
            return this;
        }

        public ThemedBuilder setNoTitleStyle()
        {
            this.setLayoutRes(R.layout.pf_alert_dialog_android_style_no_title);
            this.setMessageColor(Color.BLACK);
            return this;
        }

        // The names callers use for the styles above; the constructor already sets the default one.

        public ThemedBuilder withInput()
        {
            return setInputTextStyle();
        }

        public ThemedBuilder asCheckBoxDialog()
        {
            return setCheckbox();
        }

        /**
         * These methods return the builder unchanged, because the constructor has already applied
         * the default style.
         */
        public ThemedBuilder useDefaultStyle()
        {
            return this;
        }

        public ThemedBuilder withDefaultStyle()
        {
            return this;
        }

        public ThemedBuilder setDefaultStyle()
        {
            return this;
        }

        public ThemedBuilder applyTheme()
        {
            return this;
        }

        /**
         * Pads the view with id alertDialog_background by the system-bar insets; for example, a
         * 24-pixel status bar gives 24 pixels of top padding. The insets are returned unchanged.
         */
        public static WindowInsetsCompat applyBackgroundPadding(final View view, WindowInsetsCompat windowInsets)
        {
            final Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            View parent = view.findViewById(R.id.alertDialog_background);
            if (parent != null)
            {
                parent.setPadding(insets.left, insets.top, insets.right, insets.bottom);
            }
            return windowInsets;
        }

        @Override
        public ButtonParams getButtonParams(int which)
        {
            // The slot is created on first use (Builder's), so calling setButtonText and then
            // setButtonColor changes the same params. A which outside -3 to -1 goes out of the
            // array's bounds. A new slot is bold; the positive button gets the highlight color,
            // neutral and negative get the message color.
            if (buttons[which + BUTTON_COUNT] != null)
            {
                return buttons[which + BUTTON_COUNT];
            }
            // Only a new slot gets the theme's defaults, so a colour or style set earlier is never
            // overwritten here.
            ButtonParams params = super.getButtonParams(which);
            params.style = TextStyle.BOLD;
            params.color = which == Dialog.BUTTON_POSITIVE ? AlertDialog.highlightTextColor : AlertDialog.messageTextColor;
            return params;
        }
    }

    /**
     * Text, colour and typeface style for one text view. A null or empty text leaves its view as
     * the layout has it.
     */
    public static class TextParams
    {
        @ColorInt
        public int color;

        public TextStyle style;
        public CharSequence text;

        /**
         * Zero means keep the layout's value. onCreate applies these two fields only to buttons,
         * with textSize in pixels.
         */
        public int maxLines;
        public int textSize;

        public TextParams()
        {
            this.color = defaultTextColor;
            this.style = defaultTextStyle;
        }

        /**
         * Copies every field; the text object itself is shared, not cloned.
         */
        public TextParams(TextParams other)
        {
            text = other.text;
            color = other.color;
            style = other.style;
            maxLines = other.maxLines;
            textSize = other.textSize;
        }

        /**
         * Returns this so it can be chained in an initializer, as the Builder does for the title.
         */
        public TextParams withColor(int color)
        {
            this.color = color;
            return this;
        }
    }

    /**
     * Maps each style to the Typeface constant that the bind methods pass to setTypeface.
     */
    public enum TextStyle
    {
        NORMAL(Typeface.NORMAL),
        BOLD(Typeface.BOLD),
        ITALIC(Typeface.ITALIC),
        BOLD_ITALIC(Typeface.BOLD_ITALIC);

        private final int style;

        /**
         * Returns a new array on each call, so a caller's changes never affect later calls.
         */
        public static TextStyle[] allStyles()
        {
            return new TextStyle[]{NORMAL, BOLD, ITALIC, BOLD_ITALIC};
        }

        TextStyle(int style)
        {
            this.style = style;
        }

        public final int getStyle()
        {
            return style;
        }
    }

    /**
     * Entries for the spinner. The copy constructor builds a new list, so the dialog's list is
     * independent of the builder's.
     */
    public static final class ItemsParams
    {
        public List<String> items;

        public ItemsParams()
        {
            this.items = new ArrayList<>();
        }

        public ItemsParams(ItemsParams other)
        {
            this.items = new ArrayList<>();
            this.items.addAll(other.items);
        }
    }

    /**
     * Choices for the radio list, the selected index and the row click listener. The copy shares
     * the same choices list.
     */
    public static final class ListParams
    {
        public List<String> choices;
        public int selected;
        public DialogInterface.OnClickListener listener;

        public ListParams()
        {

        }

        public ListParams(ListParams other)
        {
            selected = other.selected;
            listener = other.listener;
            choices = other.choices;
        }
    }

    /**
     * A button listener that passes on the checkbox state. The dialog must be an AlertDialog whose
     * layout has a CheckBox with id alertDialog_checkbox; otherwise the cast or the call throws.
     * With dismissOnButtonClick set, it runs after the dismiss.
     */
    public static abstract class CheckBoxListener implements DialogInterface.OnClickListener
    {
        public abstract void onCheck(DialogInterface dialog, int which, boolean checked);

        @Override
        public final void onClick(DialogInterface dialog, int which)
        {
            onCheck(dialog, which, ((CheckBox)((AlertDialog)dialog).findViewById(R.id.alertDialog_checkbox)).isChecked());
        }
    }

    /**
     * A button listener that passes on the current text of the input EditText. The dialog must be
     * an AlertDialog whose layout has the alert_dialog_input_edit_text view; otherwise the cast or
     * the call throws.
     */
    public static abstract class TextInputListener implements DialogInterface.OnClickListener
    {
        public abstract void onInput(DialogInterface dialog, int which, String text);

        @Override
        public final void onClick(final DialogInterface dialog, final int which)
        {
            final EditText input = ((AlertDialog)dialog).findViewById(R.id.alert_dialog_input_edit_text);
            onInput(dialog, which, input.getText().toString());
        }
    }

    /** ThemedBuilder under the name some callers write. */
    public static class AlertDialogBuilder extends ThemedBuilder
    {
        /**
         * Adds nothing to ThemedBuilder's setup.
         */
        public AlertDialogBuilder(@NonNull Activity activity)
        {
            super(activity);
        }
    }

    /** TextInputListener under the name some callers write. */
    public static abstract class InputListener extends TextInputListener
    {
    }
}
