/*
 * Wraps a list of per-item color settings for live makeup, with validate checking that the list is
 * not empty. The builder starts with an empty list, so build without setSettings yields a list
 * that fails validation. Each MakeupColorSetting stores its item names, intensity and blend mode,
 * and duplicates its colors so later changes to the caller's color objects do not reach it.
 */
package com.pf.makeupcam.camera;

import com.pf.common.utility.CollectionUtils;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MakeupSettingsList  implements Validatable{
    /**
     * The list is stored as passed, without a copy.
     */
    public final List<MakeupColorSetting> settings;

    public MakeupSettingsList(List<MakeupColorSetting> settings) {
        this.settings = settings;
    }

    @Override
    public void validate() {
        if(CollectionUtils.isCollectionEmpty(settings)){
            throw new IllegalArgumentException("settings is empty");
        }
    }


    public List<MakeupColorSetting> getSettings() {
        return settings;
    }

    public static class SettingsListBuilder{

        public List<MakeupColorSetting> settings = Collections.emptyList();

        public MakeupSettingsList build(){
            return new MakeupSettingsList(settings);
        }

        public SettingsListBuilder setSettings(List<MakeupColorSetting> settings) {
            this.settings = settings;
            return this;
        }
    }

    public static class MakeupColorSetting{
        public final String itemName;
        public final String itemKey;
        public final int intensity;
        public final List<YMKPrimitiveData.MakeupColor> colors;
        public final int blendMode;

        /**
         * colors must be non-null; each entry is duplicated through the MakeupColor copy
         * constructor into a new list owned by this setting.
         */
        public MakeupColorSetting(String itemName, String itemKey, int intensity, int blendMode, List<YMKPrimitiveData.MakeupColor> colors) {
            this.itemName = itemName;
            this.itemKey = itemKey;
            this.intensity = intensity;
            this.blendMode = blendMode;

            this.colors = new ArrayList<>();

            for(YMKPrimitiveData.MakeupColor makeupColor : colors){
                this.colors.add(new YMKPrimitiveData.MakeupColor(makeupColor));
            }
        }

        /**
         * Returns a read-only view over the owned list, so callers cannot add or remove colors,
         * though they receive the same color objects.
         */
        public List<YMKPrimitiveData.MakeupColor> getColors() {
            return Collections.unmodifiableList(colors);
        }

        public int getIntensity() {
            return intensity;
        }

        public String getItemKey() {
            return itemKey;
        }

        public String getItemName() {
            return itemName;
        }

        public int getBlendMode() {
            return blendMode;
        }

        // The live eye shadow panel's names of the same values: the settings are built as
        // (pattern guid, palette guid, colour index, position) - CameraEyeShadowPanel and
        // ApplyEffectCtrl construct them so, MakeupStateFactory.toEyeShadowColor reads them into a
        // ColorUnit in that order, and LiveLookApplyHelper picks getColors().get(getIntensity()).
        public String getPatternGuid() {
            return itemName;
        }

        public String getPaletteGuid() {
            return itemKey;
        }

        public int getColorIndex() {
            return intensity;
        }

        public int getPosition() {
            return blendMode;
        }
    }
}
