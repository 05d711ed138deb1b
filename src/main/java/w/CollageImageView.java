/*
 * An ImageView that also stores an integer position, set from outside through setPosition;
 * setImageDrawable simply defers to ImageView, so images are shown exactly as the base class shows
 * them.
 */
package w;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CollageImageView extends ImageView {
    public int position;
    public CollageImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
    }
    public void setPosition(int offset) {
        this.position = offset;
    }

}
