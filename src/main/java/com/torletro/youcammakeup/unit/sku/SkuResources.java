/*
 * Maps a beauty mode to the series layout its SKU list uses, with GENERAL as the fallback. Each
 * SeriesLayout returns a layout resource. The default layout switches between the video and plain
 * series items by its video flag. The contour and almeZa layouts override that choice with fixed
 * items, and selected series always use the perfect series item.
 */
package com.torletro.youcammakeup.unit.sku;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.BeautyMode;

enum SkuResources {
    GENERAL(BeautyMode.UNDEFINED, SeriesLayout.getDefault()),
    FACE_CONTOUR_PATTERN(BeautyMode.FACE_CONTOUR, SeriesLayout.getContourLayout()),
    EYE_SHADOW(BeautyMode.EYE_SHADOW, SeriesLayout.getContourLayout()),
    EYE_CONTACT(BeautyMode.EYE_CONTACT, SeriesLayout.getAlmeZaLayout()),
    ;

    final BeautyMode mFeature;
    final SeriesLayout mLayout;

    SkuResources(BeautyMode feature, SeriesLayout layout) {
        mFeature = feature;
        mLayout = layout;
    }

    /**
     * Returns the same four constants as values(), in declaration order, in a new array.
     */
    public static SkuResources[] getAll() {
        return new SkuResources[] {GENERAL, FACE_CONTOUR_PATTERN, EYE_SHADOW, EYE_CONTACT};
    }

    /**
     * Scans the constants in declaration order and returns the first whose mode equals feature. An
     * unmatched or null mode gives GENERAL, and so does UNDEFINED, since GENERAL is declared
     * first.
     */
    public static SkuResources fromBeautyMode(BeautyMode feature) {
        for (SkuResources item : SkuResources.values()) {
            if (item.mFeature == feature) {
                return item;
            }
        }
        return GENERAL;
    }

    public SeriesLayout getLayout() {
        return mLayout;
    }

    /** fromBeautyMode under the name SkuPanel uses. */
    public static SkuResources of(BeautyMode feature) {
        return fromBeautyMode(feature);
    }

    public SeriesLayout getSeriesLayout() {
        return getLayout();
    }

    public static class SeriesLayout {

        public static final SeriesLayout defaultLayout = new SeriesLayout();
        public static final SeriesLayout contourLayout = new SeriesLayout() {
            @Override
            public int getLayoutResId() {
                return R.layout.item_sku_series_face_contour;
            }
        };
        public static final SeriesLayout almeZaLayout = new SeriesLayout() {
            @Override
            public int getLayoutResId() {
                return R.layout.item_sku_series_eye_contact;
            }
        };

        /**
         * The layouts are shared static instances. setVideo on the default layout changes it for
         * every mode that uses it. FACE_CONTOUR_PATTERN and EYE_SHADOW share contourLayout, and
         * the overriding layouts never read this flag.
         */
        public boolean video;

        public static SeriesLayout getDefault() {
            return defaultLayout;
        }

        public static SeriesLayout getContourLayout() {
            return contourLayout;
        }

        public static SeriesLayout getAlmeZaLayout() {
            return almeZaLayout;
        }

        public int getPerfectLayoutResId() {
            return R.layout.item_sku_perfect_series;
        }

        /**
         * Goes through getLayoutResId, so the contour and almeZa overrides apply here.
         */
        public int getNormalLayout() {
            return getLayoutResId();
        }

        /**
         * The series of a perfect SKU (SkuPanel passes PanelKernel.isPerfectSku as hasSelected);
         * the normal, one-brand and consultation series use this mode's series layout.
         */
        public int getSelectedLayout() {
            return getPerfectLayoutResId();
        }

        public int getLayoutResId() {
            return video ? R.layout.item_sku_series_video : R.layout.item_sku_series;
        }

        public void setVideo(boolean video) {
            this.video = video;
        }

        /**
         * Kept for the panels' call shape: there is no compact variant of the series layouts, so
         * the flag does not change the layout returned.
         */
        public boolean compact;

        public void setCompact(boolean compact) {
            this.compact = compact;
        }

        /**
         * Returns the same item as a normal series for every accessibility value.
         */
        public int getOneBrandLayout(boolean accessibility) {
            return getLayoutResId();
        }

        public int getConsultationLayout(boolean accessibility) {
            return getLayoutResId();
        }
    }
}
