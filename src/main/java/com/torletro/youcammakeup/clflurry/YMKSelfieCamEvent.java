/*
 * Keeps static analytics state for the selfie camera: the look and category of the last chosen
 * color effect, plus a source that defaults to LAUNCHER_TILE.
 */
package com.torletro.youcammakeup.clflurry;

import com.torletro.youcammakeup.camera.panel.ColorEffectAdapter;

public class YMKSelfieCamEvent extends BaseEvent
{
    private static String selectedLook;
    private static String selectedCategory;
    private static Source source = YMKSelfieCamEvent.Source.LAUNCHER_TILE;
    private static String look = "";
    private static String category = "";

    /**
     * Sets both selected fields from the same item, so the look and the category describe one
     * effect.
     */
    public static void setSelection(ColorEffectAdapter.ColorEffect item)
    {
        YMKSelfieCamEvent.selectedLook = item.getLook();
        YMKSelfieCamEvent.selectedCategory = item.getCategory();
    }

    public enum Source
    {
        TUTORIAL        ("tutorial"),
        LAUNCHER_TILE   ("launcher_tile"),
        DEEP_LINK       ("deeplink")
        {
        };

        private final String name;

        Source(final String name)
        {
            this.name = name;
        }
    }

    protected YMKSelfieCamEvent()
    {
        super(null);
    }
}
