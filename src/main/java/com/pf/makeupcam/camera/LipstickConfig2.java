/*
 * Immutable holder that groups a lipstick style, an int index, a UIShimmer and a text label. All
 * four are set once by the constructor and read back through plain getters, with no checks, so any
 * of them may be null.
 */
package com.pf.makeupcam.camera;

import com.torletro.youcammakeup.jniproxy.UIShimmer;
import com.pf.ymk.model.YMKPrimitiveData;

public final class LipstickConfig2 {
    public final UIShimmer shimmer;
    public final YMKPrimitiveData.LipstickStyle style;
    public final int index;
    public final String label;

    public LipstickConfig2(YMKPrimitiveData.LipstickStyle style, int index, UIShimmer shimmer, String label) {
        this.style = style;
        this.index = index;
        this.shimmer = shimmer;
        this.label = label;
    }

    public int getIndex() {
        return index;
    }

    public YMKPrimitiveData.LipstickStyle getStyle() {
        return style;
    }

    public String getLabel() {
        return label;
    }

    public UIShimmer getShimmer() {
        return shimmer;
    }
}
