package com.torletro.youcammakeup.widgetpool.panel.ng.facecontour;

import androidx.annotation.NonNull;

import com.pf.ymk.model.YMKPrimitiveData;
import com.torletro.youcammakeup.unit.sku.SkuItems;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The face contour panel's hint toward its colour tab: in perfect-style mode the style's colours
 * are picked on the colour tab, and the hint's action (showColorTab, which the panel supplies)
 * goes there. The unit keeps what the hint would show: the mode, the style's colours and whether
 * the pattern tab is the one open. There is no hint view or text, so nothing is drawn.
 */
class HintUnit {
    @NonNull
    final FaceContourPanel panel;
    private boolean styleMode;
    private boolean patternTabSelected;
    private boolean recommendTipShown;
    private List<YMKPrimitiveData.MakeupColor> colors = Collections.emptyList();

    HintUnit(@NonNull FaceContourPanel panel) {
        this.panel = panel;
    }

    /** The hint's action: the panel opens its colour tab. */
    void showColorTab() {
    }

    /** The SKU items changed (the panel's section toggle): the mode follows the items. */
    void update(@NonNull SkuItems items) {
        styleMode = items.isPerfectStyle();
    }

    void onPatternTabSelected(@NonNull SkuItems items) {
        patternTabSelected = true;
        styleMode = items.isPerfectStyle();
    }

    /** The recommend tab's hint time ran out (FaceContourPanel.hideRecommendHint): its tip is due. */
    void showRecommendTip() {
        recommendTipShown = true;
    }

    void setStyleMode(boolean styleMode) {
        this.styleMode = styleMode;
    }

    /** The colours the hint refers to (the style's colours, or the first palette's). */
    void setColors(@NonNull List<YMKPrimitiveData.MakeupColor> colors) {
        this.colors = new ArrayList<>(colors);
    }
}
