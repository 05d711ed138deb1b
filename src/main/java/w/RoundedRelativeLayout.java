/*
 * Lays out children like a RelativeLayout but clips them to a circle or a rounded rectangle
 * through the view outline. Its circular flag, corner radius and a porter-duff mode number come
 * from the same styleable as RoundedColorView. readAttributes runs in the constructor, installs
 * the outline provider and turns on clipping. On each size change the circular flag decides
 * between the circle and rounded-corner hooks.
 */
package w;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;


import com.pf.common.utility.ImageUtils2;
import com.pf.common.utility.Log;

public class RoundedRelativeLayout extends RelativeLayout {
    public boolean circular;
    public int porterDuffMode;
    public float cornerRadius;
    public final Paint paint = ImageUtils2.createPaint();

    public RoundedRelativeLayout(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);

        readAttributes(attrs);
    }

    public final void applyCircle() {
    }

    public final void applyRoundedCorners() {
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    public final void readAttributes(@Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RoundedColorView);
            circular = typedArray.getBoolean(R.styleable.RoundedColorView_circular, false);
            // The default of 5 is used when the attribute is absent.
            porterDuffMode = typedArray.getInteger(R.styleable.RoundedColorView_porter_duff_mode, 5);
            cornerRadius = typedArray.getDimensionPixelOffset(R.styleable.RoundedColorView_corner_radius, 0);
            typedArray.recycle();
        }

        // The provider reads circular and cornerRadius each time an outline is requested, so it
        // uses whatever the fields hold at that moment.
        setOutlineProvider(new ViewOutlineProvider() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void getOutline(View view, Outline outline) {
                if (circular) {
                    // The oval spans the whole view, so a view that is not square is clipped to an
                    // ellipse rather than a circle.
                    outline.setOval(0, 0, view.getWidth(), view.getHeight());
                } else {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
                }
            }
        });
        setClipToOutline(true);
    }

    @Override
    @CallSuper
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Circular takes precedence; the rounded-corner hook runs only for a positive radius.
        if (circular) {
            applyCircle();
        } else if (cornerRadius > 0) {
            applyRoundedCorners();
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        // The given drawable is never applied; the call is only logged along with an exception.
        Log.wtfWithThrowable("RoundedRelativeLayout", "setBackgroundDrawable", new UnsupportedOperationException("RTFM!!!"));
    }
}
