/*
 * Supplies ColorSubMenuFragment with a fixed palette and an adapter that shows each palette entry
 * as a plain swatch.
 */
package com.torletro.youperfect.widgetpool.textbubble.submenu;

import com.torletro.youperfect.widgetpool.textbubble.submenu.ColorItem.ColorSwatch;
import com.torletro.youperfect.widgetpool.textbubble.submenu.ColorItem.ItemType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ColorSwatchPanel extends ColorSubMenuFragment {
    /**
     * 35 colors as "#AARRGGBB" strings, the form ColorItem.setColor passes to Color.parseColor.
     */
    public static final String[] presetColors =
            {"#ffffffff", "#ff000000", "#ff93aec9", "#ffc2daf2", "#ffb6c5b2", "#ff97a58c", "#ffe3b4b6",
                    "#ffba9fb2", "#ffab7984", "#ff975257", "#ffe9b9a1", "#ffbdaa9c", "#ffaa0001", "#fff72030",
                    "#ffff3a70", "#ffff7c7c", "#fffc8b00", "#ffffba00", "#fffffe03", "#ffa4db27", "#ff59d638",
                    "#ff3c7e34", "#ff1b4a29", "#ff17bbc5", "#ff0395dd", "#ff0078ff", "#ff4547ad", "#ff6545ad",
                    "#ffab6fc0", "#ffa306ba", "#ffff8fca", "#ffffd2d3", "#ffebcda7", "#ffbd9157", "#ff704e20"};

    @Override
    public List<String> getDefaultColors() {
        // Copies into a new ArrayList so callers can add or remove entries without touching the
        // shared array.
        return new ArrayList<>(Arrays.asList(presetColors));
    }

    @Override
    public ColorSwatchAdapter createFillAdapter(List<ColorSwatch> colors) {
        // getActivity supplies the context, so this must run while the fragment is attached.
        return new ColorSwatchAdapter(getActivity(), colors, ItemType.FILL);
    }
}
