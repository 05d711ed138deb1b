package callback;

import android.view.View;

/**
 * A view click listener that a binding hands out for one of its views; the click comes back to the binding with
 * the id the binding gave it, so one binding can tell its click sources apart.
 */
public final class ClickListeners implements View.OnClickListener {
    public final ClickCallback callback;
    public final int sourceId;

    public ClickListeners(ClickCallback callback, int sourceId) {
        this.callback = callback;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View view) {
        callback._internalCallbackOnClick(sourceId, view);
    }

    public interface ClickCallback {
        void _internalCallbackOnClick(int sourceId, View view);
    }
}
