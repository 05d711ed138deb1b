package com.torletro.youcammakeup.unit.sku;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.BeautyMode;

/**
 * Maps a beauty mode to the SKU item layout it uses. Modes without an entry fall back to GENERAL.
 */
enum SkuResources {
    GENERAL(BeautyMode.UNDEFINED, SkuLayout.getDefault()),
    FACE_CONTOUR_PATTERN(BeautyMode.FACE_CONTOUR, SkuLayout.getContourLayout()),
    /**
     * Eye shadow reuses the contour layout.
     */
    EYE_SHADOW(BeautyMode.EYE_SHADOW, SkuLayout.getContourLayout()),
    EYE_CONTACT(BeautyMode.EYE_CONTACT, SkuLayout.getAlmeZaLayout()),
    ;

    final BeautyMode mFeature;
    final SkuLayout mLayout;

    SkuResources(BeautyMode feature, SkuLayout layout) {
        mFeature = feature;
        mLayout = layout;
    }

    public static SkuResources[] getAll() {
        return new SkuResources[] {GENERAL, FACE_CONTOUR_PATTERN, EYE_SHADOW, EYE_CONTACT};
    }

    /**
     * values() is scanned in declaration order, so GENERAL is checked first. Passing UNDEFINED
     * therefore returns GENERAL.
     */
    public static SkuResources fromBeautyMode(BeautyMode feature) {
        for (SkuResources item : SkuResources.values()) {
            if (item.mFeature == feature) {
                return item;
            }
        }
        return GENERAL;
    }

    public SkuLayout getLayout() {
        return mLayout;
    }

    public static class SkuLayout {

        /**
         * These layouts are shared singletons. setVideo on the default layout affects every mode
         * that uses it.
         */
        public static final SkuLayout defaultLayout = new SkuLayout();
        public static final SkuLayout contourLayout = new SkuLayout() {
            @Override
            public int getLayoutResId() {
                return R.layout.item_sku_series_face_contour;
            }
        };
        public static final SkuLayout almeZaLayout = new SkuLayout() {
            @Override
            public int getLayoutResId() {
                return R.layout.item_sku_series_eye_contact;
            }
        };

        public boolean video;

        public static SkuLayout getDefault() {
            return defaultLayout;
        }

        public static SkuLayout getContourLayout() {
            return contourLayout;
        }

        public static SkuLayout getAlmeZaLayout() {
            return almeZaLayout;
        }

        public int getPerfectLayoutResId() {
            return R.layout.item_sku_perfect_series;
        }

        /**
         * Only the default layout reacts to the video flag. The contour and eye contact layouts
         * override this method and ignore it.
         */
        public int getLayoutResId() {
            return video ? R.layout.item_sku_series_video : R.layout.item_sku_series;
        }

        public void setVideo(boolean video) {
            this.video = video;
        }
    }
}
