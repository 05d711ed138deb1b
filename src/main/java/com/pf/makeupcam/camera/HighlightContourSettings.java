/*
 * Bundles a highlight item setting, a contour item setting and one intensity, created through a
 * builder whose intensity starts at 50 and whose item settings start null. validate accepts the
 * bundle when at least one of the two settings is present. Each MakeupItemSetting names an item,
 * its colors, subtype, mask index and chosen color index, and MakeupBitmapUtils reads those
 * indexes to pick a color and load a mask.
 */
package com.pf.makeupcam.camera;

import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.List;

public final class HighlightContourSettings implements Validatable {
    public final MakeupItemSetting highlight;
    public final MakeupItemSetting contour;
    public final int intensity;

    public HighlightContourSettings(MakeupItemSetting highlight,
                                    MakeupItemSetting contour,
                                    int intensity){
        this.highlight = highlight;
        this.contour = contour;
        this.intensity = intensity;
    }

    @Override
    public void validate() {
        // Signals with NullPointerException, unlike MakeupSettingsList.validate, which throws
        // IllegalArgumentException, so callers handling both must catch both types.
        if(highlight == null && contour == null){
            throw new NullPointerException("highlight and contour setting are null");
        }
    }

    public MakeupItemSetting getContour() {
        return contour;
    }

    public int getIntensity() {
        return intensity;
    }

    public MakeupItemSetting getHighlight() {
        return highlight;
    }

    /**
     * Setters return the builder for chaining; build may be called repeatedly, each time making a
     * new settings object from the current fields.
     */
    public static class HighlightContourBuilder{
        public MakeupItemSetting highlight;
        public MakeupItemSetting contour;
        public int intensity = 50;

        public HighlightContourBuilder(){}

        public HighlightContourBuilder setContour(MakeupItemSetting contour) {
            this.contour = contour;
            return this;
        }

        public HighlightContourSettings build(){
            return new HighlightContourSettings(highlight, contour, intensity);
        }

        public HighlightContourBuilder setIntensity(int intensity) {
            this.intensity = intensity;
            return this;
        }

        public HighlightContourBuilder setHighlight(MakeupItemSetting highlight) {
            this.highlight = highlight;
            return this;
        }
    }

    /**
     * All fields are final except colors, which setColors can replace after construction; the list
     * reference passed in is stored as given.
     */
    public static class MakeupItemSetting{
        public final String itemId;
        public final String itemKey;
        public List<YMKPrimitiveData.MakeupColor> colors;
        public final ItemSubType subType;
        public final int maskIndex;
        /**
         * colorIndex selects an entry of colors and maskIndex an entry of the item's mask list;
         * MakeupBitmapUtils treats a colorIndex outside the list as no color and a negative
         * maskIndex as no mask.
         */
        public final int colorIndex;
        public final boolean enabled;

        public MakeupItemSetting(String itemId,
                                 String itemKey,
                                 List<YMKPrimitiveData.MakeupColor> colors,
                                 ItemSubType subType,
                                 int maskIndex,
                                 int colorIndex,
                                 boolean enabled) {
            this.itemId = itemId;
            this.itemKey = itemKey;
            this.colors = colors;
            this.subType = subType;
            this.maskIndex = maskIndex;
            this.colorIndex = colorIndex;
            this.enabled = enabled;
        }

        public ItemSubType getSubType() {
            return subType;
        }

        public List<YMKPrimitiveData.MakeupColor> getColors() {
            return colors;
        }

        public int getColorIndex() {
            return colorIndex;
        }

        public String getItemKey() {
            return itemKey;
        }

        public String getItemId() {
            return itemId;
        }

        public int getMaskIndex() {
            return maskIndex;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setColors(List<YMKPrimitiveData.MakeupColor> colors) {
            this.colors = colors;
        }
    }
}
