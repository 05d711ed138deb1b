/*
 * Extends the platform ScrollView to report every scroll offset change to one optional listener.
 * The view passes itself along with the new and old offsets. A size-change listener type exists
 * but is never used.
 */
package w;

import android.content.Context;
import android.util.AttributeSet;

public class ScrollView extends android.widget.ScrollView {
    public interface OnSizeChangedListener {
    }

    public interface OnScrollViewListener {
        void onScrollChanged(ScrollView v, int l, int t, int oldl, int oldt);
    }

    /**
     * Holds a single listener; the setter replaces it, and passing null stops the callbacks.
     */
    public OnScrollViewListener onScrollViewListener;

    public ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Called after super, so the listener sees the view's scroll state already updated.
        if (onScrollViewListener != null) {
            onScrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setOnScrollViewListener(OnScrollViewListener onScrollViewListener) {
        this.onScrollViewListener = onScrollViewListener;
    }

    // The listener is not stored; size changes are not reported.
    public void setOnSizeChangedListener(OnSizeChangedListener onSizeChangedListener) {
    }
}
