package com.torletro.youperfect.textbubble.utility;

import android.graphics.Color;
import android.graphics.RectF;
import android.text.Layout;

/**
 * Builds text bubble templates.
 */
public final class TextBubbleParser {

    private TextBubbleParser() {
    }

    /**
     * The plain bubble a text clip gets when no template is chosen: the wide layout with no images,
     * centred white text with a black outline in the default font, laid out in the bubble model's
     * own default rect. A new instance each time, since the model keeps and changes the rect.
     */
    public static TextBubbleTemplate getDefaultTemplate() {
        TextBubbleTemplate template = new TextBubbleTemplate();
        template.textRect = new RectF(10f, 10f, 490f, 255f);
        template.alignmentIndex = Layout.Alignment.ALIGN_CENTER.ordinal();
        template.fillColor = Color.WHITE;
        template.fillAlpha = 255;
        template.strokeColor = Color.BLACK;
        template.strokeAlpha = 255;
        return template;
    }
}
