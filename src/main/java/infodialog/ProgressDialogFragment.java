package infodialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.imageutil.DialogManager;

/**
 * The progress panel that DialogManager puts in its dialog container: a message over a progress bar.
 * The bar spins until a progress value is set. When the panel is cancelable, the back key reports to
 * the cancel listener.
 */
public class ProgressDialogFragment extends Fragment {

    /** Told once the panel has come up on screen (its showing is complete). */
    public interface CompleteListener {
        void onComplete();
    }

    private String message;
    private int progress = -1;
    private boolean cancelable;
    private DialogManager.CancelListener cancelListener;
    private CompleteListener completeListener;
    private boolean shown;
    private TextView messageView;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(inflater.getContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        root.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        messageView = new TextView(inflater.getContext());
        messageView.setGravity(Gravity.CENTER);
        root.addView(messageView);
        root.setFocusableInTouchMode(true);
        root.setOnKeyListener((v, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK && onBackKey(event));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showMessage();
        showProgress();
        view.requestFocus();
        shown = true;
        notifyComplete();
    }

    /**
     * The listener runs once the panel is shown: at once when it already is, else when its view
     * comes up; null removes it.
     */
    public void setCompleteListener(CompleteListener listener) {
        this.completeListener = listener;
        if (shown) {
            notifyComplete();
        }
    }

    private void notifyComplete() {
        final CompleteListener listener = completeListener;
        if (listener != null) {
            completeListener = null;
            listener.onComplete();
        }
    }

    @Override
    public void onDestroyView() {
        shown = false;
        super.onDestroyView();
    }

    private boolean onBackKey(KeyEvent event) {
        if (!cancelable || cancelListener == null) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            cancelListener.onCancel();
        }
        return true;
    }

    public void setMessage(String message) {
        this.message = message;
        showMessage();
    }

    /**
     * Progress in percent; a value below 0 shows a spinning bar.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        showProgress();
    }

    public void setCancelListener(DialogManager.CancelListener listener) {
        this.cancelListener = listener;
    }

    public void setProgressCancelable(Boolean cancelable) {
        this.cancelable = Boolean.TRUE.equals(cancelable);
    }

    private void showMessage() {
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    private void showProgress() {
        if (progressBar != null) {
            progressBar.setIndeterminate(progress < 0);
            progressBar.setProgress(Math.max(progress, 0));
        }
    }
}
