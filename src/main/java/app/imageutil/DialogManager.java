/*
 * Shows two kinds of dialog: a full-screen platform Dialog for text input, built and wired
 * entirely by static methods, and fragments placed in a container view that is layered over an
 * activity's decor view. The instance methods share one object from getInstance. That object
 * tracks the shown fragment in currentDialog and isDialogShowing, and the last progress fragment
 * in progressDialog. showDialogFragment sets the tracking fields and showProgress passes through
 * it. hide, dismiss and hideUnlessLocked all lead to hideFragment, which clears them.
 * isForceCloseShown blocks hiding, and it also blocks showing while a dialog is up.
 */
package app.imageutil;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResourceUtils;
import infodialog.ProgressDialogFragment;

/**
 * Dialog Manager is used to create dialogs of different type
 */
public class DialogManager {

    /**
     * Handed to the current progress fragment by setCancelListener; nothing is stored here when no
     * progress fragment exists yet.
     */
    public interface CancelListener {
        void onCancel();
    }

    /**
     * The input dialog's confirm button asks this once per click, with the field's text at that
     * moment.
     */
    public interface InputValidator {
        // return true if no error else false
        boolean validate(String input);
    }

    /**
     * While true, hideFragment leaves the current fragment in place, and showDialogFragment
     * refuses a new one if isDialogShowing is also true.
     */
    public boolean isForceCloseShown = false; // Default dialog is not force close dialog
    /**
     * Created on the first getInstance call.
     */
    public static DialogManager instance;

    /**
     * Set true after showDialogFragment commits and false once hideFragment removes the fragment;
     * together with isForceCloseShown it gates new shows.
     */
    public boolean isDialogShowing = false;
    /**
     * The fragment last put in the container. hideFragment removes only this one, and only when it
     * belongs to the given activity's fragment manager.
     */
    public Fragment currentDialog;
    /**
     * Replaced on each showProgress call and not cleared by hideFragment, so setProgress and the
     * cancel setters still reach the last progress fragment after it is hidden.
     */
    public ProgressDialogFragment progressDialog;

    /**
     * Read only by hideUnlessLocked; when true that call does nothing, while hide and dismiss
     * still proceed.
     */
    public boolean skipHide;

    /**
     * Synchronized, so concurrent first calls create a single instance.
     */
    public synchronized static DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }

        return instance;
    }

    /**
     * Dismisses only when the validator accepts the text; otherwise the dialog stays open so the
     * user can correct the input.
     */
    public static void onInputConfirm(EditText editText, InputValidator validator, final Dialog dialog, View view) {
        final String input = editText.getText().toString();
        if (validator.validate(input)) {
            dialog.dismiss();
        }
    }

    public static void onDialogCancel(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * The text watcher would also hide the clean button on this change; setting it here makes it
     * immediate either way.
     */
    public static void onClearClicked(EditText editText, final View buttonClean, View view) {
        editText.setText("");
        buttonClean.setVisibility(View.INVISIBLE);
    }

    /**
     * Same as showFragmentAnimated with animation off.
     */
    public static void showFragment(FragmentManager fragmentManager, DialogFragment fragment, String tag) {
        showFragmentAnimated(fragmentManager, fragment, tag, false);
    }

    @SuppressLint("NewApi")
    public static void showFragmentAnimated(FragmentManager fragmentManager, DialogFragment fragment, String tag, boolean animated) {
        // Returns silently when there is no manager or fragment, when state is already saved (a
        // show then would throw), or when the fragment is already added.
        if (fragmentManager == null || fragmentManager.isStateSaved() || fragment == null || fragment.isAdded()) {
            return;
        }

        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Any earlier fragment with the same tag is removed in the same transaction, so at most
        // one fragment holds that tag.
        final Fragment prev = fragmentManager.findFragmentByTag(tag);
        if (prev != null) {
            transaction.remove(prev);
        }
        // Back-stacked so the back key pops the whole transaction, removing the dialog and
        // restoring any removed previous one.
        transaction.addToBackStack(null);

        if (animated) {
            transaction.setCustomAnimations(R.animator.panel_fade_in, R.animator.panel_fade_out);
        }
        try {
            fragment.show(transaction, tag);
            // Runs the transaction now, so the fragment counts as added on return and a repeated
            // call is stopped by the isAdded check.
            fragmentManager.executePendingTransactions();
        } catch (Exception e) {
            // Failures are only logged; the caller gets no signal that nothing was shown.
            Log.error("DialogManager", e.getMessage());
        }
    }

    /**
     * title fills the text field as its starting value rather than serving as a heading; hint
     * shows only while the field is empty.
     */
    public static void showInputDialog(Context context, String title, String hint, String buttonText,
                                       InputValidator validator, boolean selectAll) {
        if (context == null) {
            Log.error("DialogManager", "context is null");
            return;
        }

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.hint_input_textbubble_dialog);

        final EditText inputEditText = (EditText) dialog.findViewById(R.id.inputEditText);
        inputEditText.setText(title);
        inputEditText.requestFocus();
        if (!TextUtils.isEmpty(title)) {
            // Puts the cursor after the prefilled text, e.g. after "abc" at position 3.
            inputEditText.setSelection(inputEditText.length());
        }
        inputEditText.setHint(hint);
        // Selecting all replaces the end-cursor placement made above.
        if (selectAll) {
            inputEditText.selectAll();
        }

        // The confirm button shows only when buttonText is non-null; here its value is only
        // tested, never displayed.
        View view = dialog.findViewById(R.id.dialogButtonText1);
        if (view != null) {
            view.setVisibility(View.GONE);
            if (buttonText != null) {
                view.setVisibility(View.VISIBLE);
                view.setOnClickListener(v -> onInputConfirm(inputEditText, validator, dialog, v));
            }
        }

        // The cancel button is always shown when the layout has one.
        view = dialog.findViewById(R.id.dialogButtonText2);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(v -> onDialogCancel(dialog, v));
        }

        // Visible only while the field holds text: it is set from the prefilled title now and then
        // kept in step by the watcher below.
        final View buttonClean = dialog.findViewById(R.id.dialogButtonClean);
        if (buttonClean != null) {
            String inputEditTextContent = inputEditText.getText().toString();
            buttonClean.setVisibility(inputEditTextContent.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            buttonClean.setOnClickListener(v -> onClearClicked(inputEditText, buttonClean, v));

            inputEditText.addTextChangedListener(
                    new TextWatcher() {

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            String inputEditTextContent = inputEditText.getText().toString();
                            buttonClean.setVisibility(inputEditTextContent.length() > 0 ? View.VISIBLE : View.INVISIBLE);
                        }
                    });

        }

        final Window window = dialog.getWindow();
        if (window != null) {
            // 0 turns off window animations for this dialog.
            window.setWindowAnimations(0);// no window animation
            window.setBackgroundDrawableResource(R.color.dialog_background_dark);
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            // Resize mode shrinks the window when the keyboard opens instead of letting the
            // keyboard cover the buttons.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // Leaves no dismiss listener, so closing the dialog triggers nothing further.
        dialog.setOnDismissListener(null);
        dialog.show();
    }

    /**
     * May return a fragment that has already been hidden, or null before any showProgress.
     */
    public ProgressDialogFragment getProgressDialog() {
        return progressDialog;
    }

    /**
     * To dismiss a Dialog in current activity.
     *
     * @param activityContext the Activity you want to show the dialog.
     */
    public void hide(Context activityContext) {
        if (activityContext == null) {
            Log.error("DialogManager", "[hide] , activityContext == null");
            return;
        }

        // Only FragmentActivity contexts can be hidden; any other context is logged and ignored.
        try {
            hideFragment((FragmentActivity) activityContext);
        } catch (ClassCastException e) {
            Log.error("[hide] ", "can't cast activityContext to FragmentActivity");
        }
    }

    public void hideFragment(FragmentActivity activity) {
        if (isForceCloseShown) {
            Log.debug("DialogManager", "[hide] isShowForceCloseMsg");
            return;
        }

        // Skips activities that are finishing or gone, where a fragment transaction could fail.
        if (!ConditionalGuards.isActivityAlive(activity)) {
            Log.debug("DialogManager", "[hide] Activity is not ready");
            return;
        }

        // The container exists only after showDialogFragment has run for this activity; without it
        // there is nothing to remove.
        View dialogContainer = activity.findViewById(R.id.dialogContainer);
        if (currentDialog != null && dialogContainer != null) {
            try {
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                // A fragment from another activity's manager is left in place, and so are the
                // tracking fields. An unattached fragment makes this call throw, which the catch
                // below logs.
                if (currentDialog.getParentFragmentManager() != fragmentManager) {
                    return;
                }

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(currentDialog);
                // Allows state loss so hiding still works after onSaveInstanceState; the removal
                // may then be lost if the activity is restored.
                transaction.commitAllowingStateLoss();
                currentDialog = null;
                // Close the dialog container
                dialogContainer.setVisibility(View.GONE);
                isDialogShowing = false;
                Log.debug("DialogManager", "[hide] currentDialog is destroyed");
            } catch(Throwable t) {
                Log.wtfFromThrowable("DialogManager", t);
            }
        }
    }

    /**
     * To dismiss a Dialog in current activity.
     *
     * @param activityContext the Activity you want to show the dialog.
     */
    public void dismiss(Context activityContext) {
        // Identical to hide.
        hide(activityContext);
    }

    public void hideUnlessLocked(Context activityContext) {
        if (skipHide) {
            return;
        }

        hide(activityContext);
    }

    /**
     * To setup cancel listener to support back key behavior.
     */
    public void setCancelListener(CancelListener listener) {
        // No effect until showProgress has created a progress fragment.
        if (progressDialog != null) {
            progressDialog.setCancelListener(listener);
        }
    }

    public void setProgressCancelable(Boolean isCancelable) {
        if (progressDialog != null) {
            progressDialog.setProgressCancelable(isCancelable);
        }
    }

    /**
     * To generic a fragment as a DialogFragment to show on screen.
     *
     * @param fragment     the show fragment
     * @param activityContext the Activity you want to show the fragment
     * @param isDimEnabled the action about dim screen
     */
    public void showDialogFragment(Fragment fragment, Context activityContext, boolean isDimEnabled, boolean isAnimationEnabled) {
        // Both flags must be set; a force-close flag alone does not block a show when nothing is
        // showing.
        if (isDialogShowing && isForceCloseShown) {
            Log.debug("DialogManager", "[show] isShow && isShowForceCloseMsg");
            return;
        }

        // Unlike hide, a non-FragmentActivity context is not caught here, so the cast throws
        // ClassCastException.
        FragmentActivity activity = (FragmentActivity) activityContext;

        if (!ConditionalGuards.activityCondition(activity).isActive()) {
            Log.debug("DialogManager", "[show] Activity is not ready");
            return;
        }

        //Check dialogContainer ungenerated
        RelativeLayout dialogContainer = (RelativeLayout) activity.findViewById(R.id.dialogContainer);
        // The first call for an activity builds the container: a full-size wrapper is added on top
        // of the decor view, and the container inside it is sized to the visible display frame,
        // e.g. a 1080x2200 frame gives a 1080x2200 container at the wrapper's top-left.
        if (dialogContainer == null) {
            FrameLayout rootFrameLayout = (FrameLayout) activity.getWindow().getDecorView();
            FrameLayout contentLayout = (FrameLayout) activity.findViewById(android.R.id.content);

            RelativeLayout wrapperLayout = new RelativeLayout(activity);

            RelativeLayout.LayoutParams originLayoutParams;

            Rect rectangle = new Rect();
            contentLayout.getWindowVisibleDisplayFrame(rectangle);
            dialogContainer = new RelativeLayout(activity);
            originLayoutParams = new RelativeLayout.LayoutParams(rectangle.width(), rectangle.height());
            rootFrameLayout.addView(wrapperLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            wrapperLayout.addView(dialogContainer, originLayoutParams);
            // Setting the id lets later findViewById calls and the replace below find this
            // container.
            dialogContainer.setId(R.id.dialogContainer);
        }

        // Making the container clickable keeps touches from reaching the views beneath it while a
        // dialog shows.
        dialogContainer.setClickable(true);

        if (!isDimEnabled) {
            dialogContainer.setBackgroundColor(Color.TRANSPARENT);
        } else {
            dialogContainer.setBackgroundResource(R.color.dialog_background);
        }
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();

        if (isAnimationEnabled) {
            transaction.setCustomAnimations(R.animator.panel_fade_in, R.animator.panel_fade_out);
        }
        // replace drops whatever fragment the container held, so only one dialog fragment is shown
        // at a time.
        transaction.replace(R.id.dialogContainer, fragment);

        // The commit runs asynchronously, but the tracking fields below are set at once, so
        // hideFragment can remove the fragment straight away.
        transaction.commitAllowingStateLoss();
        dialogContainer.setVisibility(View.VISIBLE);
        isDialogShowing = true;
        currentDialog = fragment;
        Log.debug("DialogManager", "[show] currentDialog is created");
    }

    /**
     * Show general processing progress dialog (i.e. "Processing..." message).
     * This should be paired with hide(context) function.
     *
     * @param activityContext the Activity you want to show the dialog.
     */
    public void showProcessing(Context activityContext) {
        // A null context is ignored, so no progress fragment is created.
        if (activityContext != null) {
            showProgress(activityContext, ResourceUtils.getString(R.string.common_Processing));
        }
    }

    /**
     * Show progress dialog with your message message.
     * This should be paired with hide(context) or dismiss(context) function.
     *
     * @param activityContext    the Activity you want to show the dialog.
     * @param message the message you want to show.
     */
    public void showProgress(Context activityContext, String message) {
        // A new fragment on each call, with no dimming and no animation.
        progressDialog = new ProgressDialogFragment();
        showDialogFragment(progressDialog, activityContext, false, false);
        progressDialog.setMessage(message);
    }

    // Does nothing.
    public void showDelayed(final Context activity, long delayMillis) {}

    // Does nothing.
    public void showDelayedAlt(final Context activity, long delayMillis) {}

    /**
     * Forwards with touches blocked, no dark style and mirroring on.
     */
    public void showMessage(Context activity, String message, long durationMillis) {
        showMessageWithOptions(activity, message, durationMillis, true, false, true);
    }

    // Does nothing.
    public void showMessageWithOptions(Context activity, String message, long durationMillis,
                                       boolean blockTouch, boolean darkToast, boolean mirrorEnabled) {
    }

    /**
     * Ignored until showProgress has created a progress fragment.
     */
    public void setProgress(int progress) {
        if (progressDialog != null) {
            progressDialog.setProgress(progress);
        }
    }
}
