/*
 * An AppCompatImageView with only the three standard view constructors, so it can be built in code
 * or inflated from XML, with or without a default style attribute.
 */
package w;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/** The app's image view (photo previews set by URI). */
public class PfImageView extends AppCompatImageView {
    public PfImageView(Context context) {
        super(context);
    }

    public PfImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PfImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
