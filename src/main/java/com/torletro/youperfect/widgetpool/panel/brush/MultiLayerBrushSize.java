/*
 * Brush sizes, each carrying the factor BrushSizeAdapter uses to scale its icon.
 */
package com.torletro.youperfect.widgetpool.panel.brush;

public enum MultiLayerBrushSize implements BrushSizeOption {
        MINI(0.6666667f),
        NORMAL(0.9333334f),
        BIG(1.2f),
        HUGE(1.6f),
        GIANT(2f);

        final float UIScale;

        MultiLayerBrushSize(float scale) {
            this.UIScale = scale;
        }

        /**
         * Returns a new array in the same order as values(), so callers may change it freely.
         */
        public static MultiLayerBrushSize[] allSizes() {
            return new MultiLayerBrushSize[]{
                    MINI, NORMAL, BIG, HUGE, GIANT
            };
        }

        public float getUIScale() {
            return UIScale;
        }
    }
