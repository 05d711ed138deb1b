/*
 * Carries a fixed set of colouring parameters: a colour list, layer, priority, name, guid, pattern
 * type, two floats and a flag. Callers fill a Builder through its chained setters, then build()
 * hands the Builder to the constructor, which reads each field through the Builder's static
 * getters. The static buildColors and buildColorsWithIds helpers turn parallel input lists into
 * the ColorEntry list passed to Builder.colors. validate() checks only that the colour list is
 * present.
 */
package com.pf.makeupcam.camera;

import com.pf.common.utility.CollectionUtils;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import validation.Preconditions2;

public final class PeltaRelPayload implements Validatable {
    public final int layer;
    public final List<ColorEntry> colors;
    public final int priority;
    public final String name;
    public final String guid;
    public final YMKPrimitiveData.PeltaRelPatternType patternType;
    public final float brightness;
    public final float saturation;
    public final boolean fadeEnabled;

    /**
     * Copies each Builder field as it stands when build() is called; the colour list is taken by
     * reference, not copied, so later changes to that list show through.
     */
    public PeltaRelPayload(Builder builder) {
        colors = Builder.getColors(builder);
        brightness = Builder.getBrightness(builder);
        saturation = Builder.getSaturation(builder);
        fadeEnabled = Builder.getFadeEnabled(builder);
        patternType = Builder.getPatternType(builder);
        name = Builder.getName(builder);
        guid = Builder.getGuid(builder);
        priority = Builder.getPriority(builder);
        layer = Builder.getLayer(builder);
    }

    /**
     * Builds one entry per MakeupColor, so ymkColorList sets the count; colour strings pair by
     * index and fall back to the first string when colorList is shorter. Example: colorList [A]
     * with three MakeupColors gives three entries all with colorValue A, each with its own colour,
     * intensity and shine intensity.
     */
    public static List<ColorEntry> buildColors(List<String> colorList, List<YMKPrimitiveData.MakeupColor> ymkColorList) {
        if (!CollectionUtils.isCollectionEmpty(colorList) && !CollectionUtils.isCollectionEmpty(ymkColorList)) {
            List<ColorEntry> colors = new ArrayList<>();

            for (int i = 0; i < ymkColorList.size(); ++i) {
                ColorEntry colorBuilder = new ColorEntry();
                colorBuilder.colorValue = i < colorList.size() ? colorList.get(i) : colorList.get(0);
                colorBuilder.name = ymkColorList.get(i).getColor();
                colorBuilder.weight = ymkColorList.get(i).getIntensity();
                colorBuilder.shine = ymkColorList.get(i).getShineIntensity();
                colors.add(colorBuilder);
            }

            return colors;
        } else {
            // Either list empty yields the shared immutable empty list, which callers cannot add
            // to.
            return Collections.emptyList();
        }
    }

    /**
     * nameId sets the entry count; colorValue and weight each fall back to their first element
     * past their own length, so nameId of three with weight [50] gives weights 50, 50, 50. shine
     * stays 0 because no list supplies it.
     */
    public static List<ColorEntry> buildColorsWithIds(List<String> colorValue, List<Integer> nameId, List<Integer> weight) {
        if (!CollectionUtils.isCollectionEmpty(colorValue) && !CollectionUtils.isCollectionEmpty(nameId) && !CollectionUtils.isCollectionEmpty(weight)) {
            List<ColorEntry> colors = new ArrayList<>();

            for (int i = 0; i < nameId.size(); ++i) {
                ColorEntry colorEntry = new ColorEntry();
                colorEntry.colorValue = i < colorValue.size() ? colorValue.get(i) : colorValue.get(0);
                colorEntry.name = nameId.get(i);
                colorEntry.weight = i < weight.size() ? weight.get(i) : weight.get(0);
                colors.add(colorEntry);
            }

            return colors;
        }
        // Any of the three lists empty gives the immutable empty list.
        return Collections.emptyList();
    }

    /**
     * Rejects a null colour list, which getColors could not wrap; an empty list passes.
     */
    @Override
    public void validate() {
        Preconditions2.checkNotNull(colors, "payload colors == null");
    }

    public int getLayer() {
        return layer;
    }

    /**
     * Returns a read-only view over the same list, so callers cannot change it but still see
     * changes made through the original reference.
     */
    public List<ColorEntry> getColors() {
        return Collections.unmodifiableList(colors);
    }

    public int getPriority() {
        return priority;
    }

    public String getName() {
        return name;
    }

    public String getGuid() {
        return guid;
    }

    public YMKPrimitiveData.PeltaRelPatternType getPatternType() {
        return patternType;
    }

    public float getBrightness() {
        return brightness;
    }

    public float getSaturation() {
        return saturation;
    }

    public boolean isFadeEnabled() {
        return fadeEnabled;
    }

    // The hair panels' names of the same values: brightness is the ombre range (0 to 1, the
    // ItemInfo ombreRange it falls back to), saturation the ombre line offset (-1 to 1), and
    // fadeEnabled the swapped flag (the colours are filled in reverse order).
    public float getOmbreRange() {
        return brightness;
    }

    public float getOmbreLineOffset() {
        return saturation;
    }

    public boolean isSwapped() {
        return fadeEnabled;
    }

    /**
     * Mutable, reusable collector; unset fields keep Java defaults (0, 0f, false, null) except
     * patternType, which starts as NONE. Each setter returns this for chaining.
     */
    public static class Builder {
        public int layer;
        public List<ColorEntry> colors;
        public int priority;
        public String name;
        public String guid;
        public YMKPrimitiveData.PeltaRelPatternType patternType;
        public float brightness;
        public float saturation;
        public boolean fadeEnabled;

        public Builder() {
            this.patternType = YMKPrimitiveData.PeltaRelPatternType.NONE;
        }

        /**
         * Static readers the PeltaRelPayload constructor uses to copy each field.
         */
        public static List<ColorEntry> getColors(Builder builder) {
            return builder.colors;
        }

        public static float getBrightness(Builder builder) {
            return builder.brightness;
        }

        public static float getSaturation(Builder builder) {
            return builder.saturation;
        }

        public static boolean getFadeEnabled(Builder builder) {
            return builder.fadeEnabled;
        }

        public static YMKPrimitiveData.PeltaRelPatternType getPatternType(Builder builder) {
            return builder.patternType;
        }

        public static String getName(Builder builder) {
            return builder.name;
        }

        public static String getGuid(Builder builder) {
            return builder.guid;
        }

        public static int getPriority(Builder builder) {
            return builder.priority;
        }

        public static int getLayer(Builder builder) {
            return builder.layer;
        }

        /**
         * Each call makes a new payload from the current field values, so one Builder can be
         * changed and built again.
         */
        public PeltaRelPayload build() {
            return new PeltaRelPayload(this);
        }

        public Builder colors(List<ColorEntry> colorList) {
            this.colors = colorList;
            return this;
        }

        public Builder priority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder guid(String guid) {
            this.guid = guid;
            return this;
        }

        public Builder patternType(YMKPrimitiveData.PeltaRelPatternType patternType) {
            this.patternType = patternType;
            return this;
        }

        public Builder brightness(float brightness) {
            this.brightness = brightness;
            return this;
        }

        public Builder saturation(float saturation) {
            this.saturation = saturation;
            return this;
        }

        public Builder fadeEnabled(boolean fadeEnabled) {
            this.fadeEnabled = fadeEnabled;
            return this;
        }

        /** The ombre range is stored as brightness (see getOmbreRange). */
        public Builder setOmbreRange(float ombreRange) {
            return brightness(ombreRange);
        }

        /** The ombre line offset is stored as saturation (see getOmbreLineOffset). */
        public Builder setOmbreLineOffset(float ombreLineOffset) {
            return saturation(ombreLineOffset);
        }

        /** The swapped flag is stored as fadeEnabled (see isSwapped). */
        public Builder setSwapped(boolean swapped) {
            return fadeEnabled(swapped);
        }
    }

    /**
     * One colour's settings; all fields are public and mutable, and shine is filled only by
     * buildColors.
     */
    public static class ColorEntry {
        public String colorValue;
        public int name;
        public int weight;
        /** The colour's shine intensity (the hair-dye shine slider's value). */
        public int shine;

        public ColorEntry() {
        }

        /**
         * Returns the int held in name, not the colorValue string.
         */
        public int getColorValue() {
            return this.name;
        }

        /**
         * Returns the colorValue string, not the int name field.
         */
        public String getName() {
            return this.colorValue;
        }

        public int getWeight() {
            return this.weight;
        }

        public int getShine() {
            return this.shine;
        }
    }
}
