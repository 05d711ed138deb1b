package w;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The busy spinner: an indeterminate circular progress bar centred in its frame. It is made by
 * {@link #create} for a given parent (which the caller then adds it to) or inflated from a layout,
 * and spins once started.
 */
public class LoadingCircleView extends FrameLayout {
    private final ProgressBar progressBar;

    public LoadingCircleView(Context context) {
        this(context, null);
    }

    public LoadingCircleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.INVISIBLE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** A spinner that fills the given parent; it is not added to the parent. */
    @NonNull
    public static LoadingCircleView create(@NonNull Activity activity, @NonNull ViewGroup parent) {
        final LoadingCircleView view = new LoadingCircleView(activity);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /** Shows the view and starts the spinning. */
    public void start() {
        setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void startLoading() {
        start();
    }

    public void show() {
        start();
    }
}
