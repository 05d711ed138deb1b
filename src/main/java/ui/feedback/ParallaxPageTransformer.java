/*
 * Transforms ViewPager pages that lie within one page of the centre. It slides the child with
 * targetViewId against the swipe and shrinks the whole page by offsetPx, while the centred page
 * keeps scale 1.
 */
package ui.feedback;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ParallaxPageTransformer implements ViewPager.PageTransformer {

    public int targetViewId;
    public int offsetPx = 0;
    public float parallaxFactor = 0.2f;

    public ParallaxPageTransformer(int targetViewId) {
        this.targetViewId = targetViewId;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void transformPage(View view, float position) {
        View toTransform = view.findViewById(targetViewId);
        if (toTransform != null) {
            float width = toTransform.getWidth();

            // With a 400 px target at position 0.5 and factor 0.2, the target moves by -40 px.
            // With a 1000 px page and offsetPx 50, the page scales to 0.95. Pages at or beyond ±1,
            // or with a zero-width target, are left untouched.
            if (position > -1.0f && position < 1.0f && width > 0) {
                toTransform.setTranslationX(-(width * position * parallaxFactor));

                final float scaleFactor = (view.getWidth() - (float) offsetPx) / view.getWidth();
                if (position == 0) {
                    view.setScaleX(1);
                    view.setScaleY(1);
                } else {
                    view.setScaleX(scaleFactor);
                    view.setScaleY(scaleFactor);
                }
            }
        }
    }

    public void setParallaxFactor(float parallaxFactor) {
        this.parallaxFactor = parallaxFactor;
    }
}
