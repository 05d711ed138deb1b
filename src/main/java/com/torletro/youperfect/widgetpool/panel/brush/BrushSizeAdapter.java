/*
 * Lists every MultiLayerBrushSize in the brush size layout with the given size preselected, and
 * scales each row's icon by that size's UI scale.
 */
package com.torletro.youperfect.widgetpool.panel.brush;

import android.content.Context;
import android.widget.ImageView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

public class BrushSizeAdapter extends SingleChoiceAdapter<MultiLayerBrushSize> {

    public BrushSizeAdapter(Context context, MultiLayerBrushSize selectedSize) {
        super(context,
                R.layout.mosaic_brush_style_size,
                MultiLayerBrushSize.values(),
                selectedSize
        );
    }

    @Override
    public void bindIcon(int position, ImageView view) {
        // Scaling the icon view, e.g. by 2 for GIANT, resizes the preview without changing the
        // layout resource.
        MultiLayerBrushSize size = getItem(position);
        if (size != null) {
            float scale = size.getUIScale();
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    }
}
