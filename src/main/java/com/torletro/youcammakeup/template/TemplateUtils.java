package com.torletro.youcammakeup.template;

import android.graphics.Point;

import com.pf.ymk.template.EffectInfo;

import java.util.List;

/**
 * Helpers shared by the template exporters, and the data handed to each feature's serializers.
 */
public final class TemplateUtils {

    private TemplateUtils() {
    }

    /**
     * A point as template files write it: "x,y".
     */
    public static String pointToString(Point point) {
        return point.x + "," + point.y;
    }

    /**
     * What one feature of a look hands to its serializers when the look is written as a template.
     */
    public static class ProcessGeneratorData {
        public final List<EffectInfo> effects;

        public ProcessGeneratorData(List<EffectInfo> effects) {
            this.effects = effects;
        }
    }
}
