package com.pf.makeupcam.camera;
import android.graphics.PointF;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.common.base.Function;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.TemplateConsts;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import validation.Checks;

public final class ApplyEffectCtrl {
    public static final Object lock = new Object();

    public PointF[] facePoints;

    public static void generateBuilders(ComputingLinkedHashMap<BeautyMode, EffectBuilder> builders, Iterable<YMKPrimitiveData.Effect> primitiveEffects, float lookVersion, int stageId, ApplyEffectCtrl.BufferBuilder bufferBuilder, ApplyEffectCtrl.ConfigFactory configFactory) {
        Map<BeautyMode, List<YMKPrimitiveData.Effect>> effects = new LinkedHashMap<>();
        for (YMKPrimitiveData.Effect effect: primitiveEffects) {
            List<YMKPrimitiveData.Effect> effectsFiltered = effects.get(effect.getBeautyMode());
            if (null == effectsFiltered){
                effects.put(effect.getBeautyMode(), effectsFiltered = new ArrayList<>());
            }
            effectsFiltered.add(effect);
        }

        // When lip art and face art are both present, qualifying face art patterns are applied with the lip art
        List<String> fenveBexPatternIds = new ArrayList<>();
        List<YMKPrimitiveData.Effect> fenveBexEffects = effects.get(BeautyMode.LIP_ART);
        List<YMKPrimitiveData.Effect> fentaRixEffects = effects.get(BeautyMode.FACE_ART);
        if(null != fenveBexEffects && null != fentaRixEffects) {
            for (YMKPrimitiveData.Effect effect : fenveBexEffects) {
                fenveBexPatternIds.add(effect.getPatternName());
            }
            for (YMKPrimitiveData.Effect effect : fentaRixEffects) {
                YMKPrimitiveData.ItemInfo itemInfo = LiveSettingCtrl.getCurrent().getItemInfo(effect.getPatternName());
                if (null != itemInfo && itemInfo.getAttributes().isEnabled()) {
                    fenveBexPatternIds.add(effect.getPatternName());
                }
            }
            effects.remove(BeautyMode.FACE_ART);
        }

        for (BeautyMode mode: effects.keySet()) {
            try {
                List<YMKPrimitiveData.Effect> effectList = effects.get(mode);
                EffectConfig.EffectConfigBuilder configBuilder = new EffectConfig.EffectConfigBuilder();

                if (!CollectionUtils.isCollectionEmpty(effectList)) {
                    EffectBuilder effectBuilder = null;
                    switch (mode) {
                        case EYE_SHADOW: {
                            configBuilder .setBeautyMode(effectList.get(0).getBeautyMode()) .setPatternId(effectList.get(0).getPatternId()) .setPatternName(effectList.get(0).getPatternName());
                            List<MakeupSettingsList.MakeupColorSetting> layers = new ArrayList<>();
                            // Picking a whole palette happens only for a single effect whose color
                            // index is -1; it then yields one layer per pattern color, with layer
                            // i using color i and mask i.
                            boolean pick = effectList.size() == 1 && effectList.get(0).getColorIndex() == -1;
                            List<YMKPrimitiveData.MakeupColor> pickedColorList;
                            if(pick) {
                                List<YMKPrimitiveData.MakeupColor> patternColors = effectList.get(0).getColors();
                                // Unset colors in the pattern's list are filled in place before
                                // the list becomes both the layers' colors and the builder's
                                // colors.
                                TemplateConsts.ColorListUtils.fillUnsetColors(patternColors, 0);
                                for (int i =0 ; i < patternColors.size();  ++i) {
                                    layers.add(new MakeupSettingsList.MakeupColorSetting(effectList.get(0).getPatternName(), effectList.get(0).getPatternId(), i, i, patternColors));
                                }
                                pickedColorList = patternColors;
                            } else {
                                List<YMKPrimitiveData.MakeupColor> colors = new ArrayList<>();
                                for (int i = 0; i < effectList.size(); ++i) {
                                    YMKPrimitiveData.Effect effect  = effectList.get(i);
                                    List<YMKPrimitiveData.MakeupColor> pattenColorList = effect.getColors();
                                    List<YMKPrimitiveData.MakeupColor> patternColors = new ArrayList<>();
                                    // Each effect gets its own copy of the pattern's stored
                                    // colors, so overwriting one slot below never changes the
                                    // shared list or the other layers.
                                    for (YMKPrimitiveData.MakeupColor color : LiveSettingCtrl.getCurrent().getPatternColors(effect.getPatternId()))
                                        patternColors.add(new YMKPrimitiveData.MakeupColor(color));
                                    int colorIndex;
                                    // The effect's own color index is used only when it is set and
                                    // fits the pattern palette. Otherwise the effect's position i
                                    // is used. For example, with three pattern colors, an effect
                                    // at i = 1 with index -1 writes slot 1. An effect that fits
                                    // neither way adds no layer and no color.
                                    if (effect.getColorIndex() != -1 && effect.getColorIndex() < patternColors.size() && i < pattenColorList.size()) {
                                        colorIndex = effect.getColorIndex();
                                    } else if (i < patternColors.size() && i < pattenColorList.size()) {
                                        colorIndex = i;
                                    } else {
                                        continue;
                                    }
                                    // The i-th color of the effect replaces the chosen slot, so
                                    // that layer shows the pattern palette with one color swapped
                                    // in.
                                    patternColors.set(colorIndex, pattenColorList.get(i));
                                    colors.add(pattenColorList.get(i));
                                    // The mask index falls back to the effect's position when it
                                    // is -1, the same fallback the color index uses.
                                    layers.add(new MakeupSettingsList.MakeupColorSetting(effectList.get(0).getPatternName(), effectList.get(0).getPatternId(), colorIndex, effect.getMaskIndex() != -1 ? effect.getMaskIndex() : i, patternColors));
                                    // This runs inside the loop, so the collected colors are
                                    // filled after every added layer, not just once at the end.
                                    TemplateConsts.ColorListUtils.fillUnsetColors(colors, 0);
                                }
                                pickedColorList = colors;
                            }
                            configBuilder .setLayers(layers);
                            effectBuilder = builders.getOrComputeDefault(effectList.get(0).getBeautyMode())
                                    .setPatternName(stageId, effectList.get(0).getPatternName())
                                    .setPatternId(stageId, effectList.get(0).getPatternId())
                                    .setColors(stageId, pickedColorList)
                                    .setLookVersion(stageId, lookVersion);
                            break;
                        }
                        case HAIR_DYE: {
                            configBuilder .setBeautyMode(effectList.get(0).getBeautyMode()) .setPatternId(effectList.get(0).getPatternId()) .setPatternName(effectList.get(0).getPatternName());
                            List<Integer> colorIds = new ArrayList<>();
                            List<Integer> colorIndexes = new ArrayList<>();
                            List<YMKPrimitiveData.MakeupColor> colorList = effectList.get(0).getColors();
                            for (YMKPrimitiveData.MakeupColor color: colorList) {
                                colorIds.add( color.getColorId() );
                                colorIndexes.add( color.getColorIndex() );
                            }
                            List<String> colorNames = new ArrayList<>();
                            // A single hair dye effect keeps its own colors and only takes
                            // intensity from the pattern colors. Several effects merge the colors
                            // of all their patterns, and each pattern id becomes a color name.
                            if(1 == effectList.size()) {
                                String patternId = effectList.get(0).getPatternId();
                                List<YMKPrimitiveData.MakeupColor> patternColors = LiveSettingCtrl.getCurrent().getPatternColors(patternId);
                                // The intensity is adjusted only when both lists are non-empty and
                                // the same length. Otherwise the effect's colors are used as
                                // given.
                                if (!CollectionUtils.isCollectionEmpty(colorList) && !CollectionUtils.isCollectionEmpty(patternColors) && colorList.size() ==patternColors.size()) {
                                    if (colorList.size() == 1) {
                                        YMKPrimitiveData.MakeupColor color = SkinCareListener.applyIntensity(colorList.get(0), patternColors.get(0).getIntensity());
                                        // The effect's color list is changed in place, so the
                                        // effect object itself ends up holding the adjusted color.
                                        colorList.clear();
                                        colorList.add(color);
                                    } else {
                                        colorList = SkinCareListener.mergeColors(patternColors, colorList);
                                    }
                                }
                                colorNames.add(effectList.get(0).getPatternId());
                            } else {
                                List<YMKPrimitiveData.MakeupColor> finalColorList = new ArrayList<>();
                                for (int i = 0; i < effectList.size(); ++i) {
                                    String patternId =  effectList.get(i).getPatternId();
                                    List<YMKPrimitiveData.MakeupColor> pattenColorList = LiveSettingCtrl.getCurrent().getPatternColors(patternId);
                                    if (!CollectionUtils.isCollectionEmpty(pattenColorList)) {
                                        finalColorList.addAll(pattenColorList);
                                    }
                                    colorNames.add(patternId);
                                }
                                colorList = SkinCareListener.mergeColors(finalColorList, colorList);
                            }
                            configBuilder .setColorNames(colorNames) .setColorIds(colorIds) .setColorIndexes(colorIndexes);

                            float height = effectList.get(0).getExtraInfo().getHeight();
                            // A height of -1 means unset and leaves the builder's default. The
                            // width, by contrast, is used only when it lies in the unit range.
                            if (-1.0f != height) {
                                configBuilder.setHeight(height);
                            }
                            float width = effectList.get(0).getExtraInfo().getWidth();
                            if (TemplateConsts.UNIT_RANGE.contains(width)) {
                                configBuilder.setWidth(width);
                            }
                            configBuilder.setTitle(effectList.get(0).getExtraInfo().getTitle());
                            YMKPrimitiveData.ItemInfo itemInfo = LiveSettingCtrl.getCurrent().getItemInfo(effectList.get(0).getPatternName());
                            // The hair dye item info is dereferenced without a null check, so a
                            // missing item throws, and the catch below skips only this mode.
                            configBuilder.setDyePattern(itemInfo.getPeltaRelPatternType());
                            // Pattern tag, palette tag and level are set only for full-colors dye
                            // that has at least one mask. A level of -1 means unset.
                            if (itemInfo.getPeltaRelPatternType() == YMKPrimitiveData.PeltaRelPatternType.FULL_COLORS) {
                                List<YMKPrimitiveData.Mask> masks = LiveSettingCtrl.getCurrent().getMasks(itemInfo.getMaskPatternName());
                                if (!CollectionUtils.isCollectionEmpty(masks)) {
                                    configBuilder.setPatternTag(masks.get(0).getPatternTag());
                                    configBuilder.setPaletteTag(itemInfo.getPaletteTag());
                                    int level = effectList.get(0).getExtraInfo().getLevel();
                                    if (-1 != level) {
                                        configBuilder.setLevel(level);
                                    }
                                }
                            }
                            // When the factory's configuration is enabled and has a non-empty
                            // label, the label is used as the pattern id in place of the effect's
                            // own id.
                            ApplyEffectCtrl.ConfigFactory.Configuration configuration = configFactory.createConfiguration(new ApplyEffectCtrl.EffectGroup.EffectGroupBuilder().setMode(effectList.get(0).getBeautyMode()).setEffects(effectList).build());
                            effectBuilder = builders.getOrComputeDefault(effectList.get(0).getBeautyMode())
                                    .setPatternName(stageId, effectList.get(0).getPatternName()).setPatternId(stageId, configuration.enabled && !TextUtils.isEmpty(configuration.label) ? configuration.label : effectList.get(0).getPatternId())
                                    .setColors(stageId, colorList)
                                    .setLookVersion(stageId, lookVersion);
                            String referenceId = effectList.get(0).getExtraInfo().getReferenceId();
                            if (!TextUtils.isEmpty(referenceId)) {
                                effectBuilder .setReferenceId( stageId, referenceId );
                            }
                            break;
                        }
                        default: {
                            // Every effect in the group writes to the same config builder, so when
                            // setters overlap, the last effect's values win. Each effect also
                            // updates the builder for its own beauty mode.
                            for (YMKPrimitiveData.Effect effect : effectList) {
                                configBuilder .setBeautyMode(effect.getBeautyMode()) .setPatternId(effect.getPatternId()) .setPaletteId(effect.getPaletteId()) .setPatternName(effect.getPatternName());
                                switch (effect.getBeautyMode()) {
                                    case EYE_BROW: {
                                        // The first mask is taken without a size check; an empty
                                        // mask list throws, and the catch skips this mode.
                                        YMKPrimitiveData.Mask mask = LiveSettingCtrl.getCurrent().getMasks(effect.getPatternName()).get(0);
                                        // -1000 (or -1) marks a value the effect leaves unset; the mask's value is used instead
                                        configBuilder .setHiddenIntensity( effect.getHiddenIntensity() != -1000 ? effect.getHiddenIntensity() : mask.getHiddenIntensity() ) .setSizeIntensity( effect.getSizeIntensity() != -1000 ? effect.getSizeIntensity() : mask.getSizeIntensity() ) .setLipIntensity( effect.getLipIntensity() != -1000 ? effect.getLipIntensity() : mask.getLipIntensity() ) .setFaceIntensity( effect.getFaceIntensity() != -1000 ? effect.getFaceIntensity() : mask.getFaceIntensity() ) .setEyeIntensity( effect.getEyeIntensity() != -1 ? effect.getEyeIntensity() : effect.getIntensity() != -1? effect.getIntensity() : mask.getEyeIntensity() ) .setChinIntensity( effect.getChinIntensity() != -1000 ? effect.getChinIntensity() : mask.getChinIntensity() ) .setHeadIntensity( effect.getHeadIntensity() != -1000 ? effect.getHeadIntensity() : mask.getHeadIntensity() ) .setNoseIntensity(mask.getNoseIntensity()) .setBlendEnabled(mask.isBlendEnabled()) .setMaskEnabled(mask.isMaskEnabled());
                                        break;
                                    }
                                    case FACE_CONTOUR: {
                                        List<YMKPrimitiveData.Mask> masks = LiveSettingCtrl.getCurrent().getMasks(effect.getPatternName());
                                        // A mask index of -1 means no specific position, which
                                        // sets both the left and right patterns from the effect's
                                        // own colors.
                                        YMKPrimitiveData.Mask.Position Pos = effect.getMaskIndex() != -1 ? masks.get(effect.getMaskIndex()).getPosition() : YMKPrimitiveData.Mask.Position.NONE;
                                        YMKPrimitiveData.ItemInfo itemInfo = LiveSettingCtrl.getCurrent().getItemInfo(effect.getPatternName());
                                        List<YMKPrimitiveData.MakeupColor> colorList = LiveSettingCtrl.getCurrent().getPatternColors(effect.getPatternId());
                                        switch (Pos) {
                                            case HIGHLIGHT:
                                                // The color at this effect's position in the group
                                                // replaces the chosen slot of the pattern's stored
                                                // color list. That list is not copied here, so it
                                                // changes in place.
                                                colorList.set(effect.getColorIndex(), effect.getColors().get(effectList.indexOf(effect) ));
                                                configBuilder .setLeftPattern( new HighlightContourSettings.MakeupItemSetting(effect.getPatternName(), effect.getPatternId(), colorList, ItemSubType.HIGHLIGHT, effect.getMaskIndex(), effect.getColorIndex(),  itemInfo.getAttributes().isEnabled()) ) .setLookIndex( effect.getLookIndex() );
                                                break;
                                            case CONTOUR:
                                                colorList.set(effect.getColorIndex(), effect.getColors().get(effectList.indexOf(effect) ));
                                                configBuilder .setRightPattern( new HighlightContourSettings.MakeupItemSetting(effect.getPatternName(), effect.getPatternId(), colorList, ItemSubType.CONTOUR, effect.getMaskIndex(), effect.getColorIndex(), itemInfo.getAttributes().isEnabled())) .setLookIndex( effect.getLookIndex() );
                                                break;
                                            default:
                                                // A negative mask or color index falls back to 0 for
                                                // the left side and to 1 for the right side.
                                                configBuilder .setLeftPattern( new HighlightContourSettings.MakeupItemSetting(effect.getPatternName(), effect.getPatternId(), effect.getColors(), ItemSubType.HIGHLIGHT_CONTOUR, effect.getMaskIndex() < 0 ? 0 : effect.getMaskIndex(), effect.getColorIndex() < 0 ? 0 : effect.getColorIndex(), itemInfo.getAttributes().isEnabled()) ) .setLookIndex( effect.getLookIndex() );
                                                configBuilder .setRightPattern( new HighlightContourSettings.MakeupItemSetting(effect.getPatternName(), effect.getPatternId(), effect.getColors(), ItemSubType.HIGHLIGHT_CONTOUR, effect.getMaskIndex() < 0 ? 1 : effect.getMaskIndex(), effect.getColorIndex() < 0 ?1 : effect.getColorIndex(), itemInfo.getAttributes().isEnabled()) ) .setLookIndex(effect.getLookIndex());
                                                break;
                                        }
                                        break;
                                    }
                                    case BACKGROUND: {
                                        configBuilder.setSubtitle(effect.getExtraInfo().getSubtitle());
                                        configBuilder.setCode(effect.getExtraInfo().getCode());
                                        configBuilder.setLabel(effect.getExtraInfo().getLabel());
                                        break;
                                    }
                                    case EARRINGS: {
                                        YMKPrimitiveData.Effect.Position side = effect.getPosition();
                                        // BOTH sets both flags. LEFT sets only flag A and RIGHT
                                        // sets only flag B.
                                        configBuilder .setFlagA( side == YMKPrimitiveData.Effect.Position.BOTH || side == YMKPrimitiveData.Effect.Position.LEFT) .setFlagB( side == YMKPrimitiveData.Effect.Position.BOTH || side == YMKPrimitiveData.Effect.Position.RIGHT );
                                        break;
                                    }
                                    case LIP_SIZE:
                                    case LIP_WIDTH:
                                    case LIP_HEIGHT:
                                    case LIP_HEIGHT_UPPER:
                                    case LIP_HEIGHT_LOWER:
                                    case LIP_PEAK:
                                    case LIP_PLUMPER:
                                    case LIP_WRINKLE:
                                    case FACE_RESHAPE:
                                    case FACE_RESHAPE_LEFT:
                                    case FACE_RESHAPE_RIGHT:
                                    case CHIN_RESHAPE:
                                    case CHIN_RESHAPE_LEFT:
                                    case CHIN_RESHAPE_RIGHT:
                                    case CHIN_LENGTH:
                                    case HEAD_TOP:
                                    case FACE_SHORTEN:
                                    case FACE_LESSEN:
                                    case FACE_LESSEN_LEFT:
                                    case FACE_LESSEN_RIGHT:
                                    case FACE_MIDDLE:
                                    case FACE_WIDTH:
                                    case APPLE_CHEEK:
                                    case FACE_CHEEKBONE:
                                    case FACE_JAW:
                                    case FACE_FOREHEAD:
                                    case CONTOUR_NOSE:
                                    case NOSE_SIZE:
                                    case NOSE_LENGTH:
                                    case NOSE_BRIDGE:
                                    case NOSE_TIP:
                                    case NOSE_WING:
                                    case NOSE_WIDTH:
                                    case EYE_SIZE:
                                    case EYE_SIZE_LEFT:
                                    case EYE_SIZE_RIGHT:
                                    case EYE_WIDTH:
                                    case EYE_HEIGHT:
                                    case EYE_DISTANCE:
                                    case EYE_SLANT:
                                    case FACE_TEMPLE:
                                    case FACE_TEMPLE_LEFT:
                                    case FACE_TEMPLE_RIGHT: {
                                        configBuilder.setSortOrder(effect.getSortOrder());
                                        break;
                                    }
                                    case HEAD_SIZE: {
                                        // Head size stores its sort order negated, unlike the
                                        // other reshape modes listed above.
                                        configBuilder .setSortOrder( effect.getSortOrder() * -1 );
                                        break;
                                    }
                                    default:
                                        break;
                                }
                                effectBuilder = builders.getOrComputeDefault(effect.getBeautyMode())
                                        .setPatternName(stageId, effect.getPatternName()).setPatternId(stageId, effect.getPatternId())
                                        .setColors(stageId, effect.getColors())
                                        .setLookVersion(stageId, lookVersion)
                                        .setIntensity(stageId, effect.getIntensity()).setWeight(stageId, effect.getWeight());
                            }
                            break;
                        }
                    }
                    // The builder map can return null when no default mapping function produces a
                    // value. Such a mode gets no configuration at all.
                    if (null != effectBuilder) {
                        Object configuration = bufferBuilder.create( configBuilder.build() );
                        effectBuilder.setConfiguration(stageId, configuration);
                        // Lip art carries the combined lip and face art names collected above.
                        // Face art groups carry their own pattern names instead.
                        if (mode == BeautyMode.LIP_ART && !CollectionUtils.isCollectionEmpty( fenveBexPatternIds )) {
                            effectBuilder.setPatternIds(stageId, fenveBexPatternIds);
                        } else if(mode == BeautyMode.FACE_ART || mode == BeautyMode.FACE_ART_LAYER_2 ) {
                            List<String> patternIds = new ArrayList<>();
                            for (YMKPrimitiveData.Effect effect : effectList) {
                                patternIds.add(effect.getPatternName());
                            }
                            effectBuilder.setPatternIds(stageId, patternIds);
                        }
                    }
                }
            } catch (Throwable e) {
                // A failure in one mode is logged and skipped, so the other modes still get their
                // builders.
                Log.error("ApplyEffectCtrl", "generateBuilders::mode=" + mode, e);
            }
        }
    }

    @FunctionalInterface
    public interface ConfigFactory {

        /**
         * Called for hair dye groups only. Its enabled flag and label decide whether the label
         * takes over as the pattern id.
         */
        Configuration createConfiguration(EffectGroup settings);

        final class Configuration {

            public final boolean enabled;

            public final String label;

            public Configuration(ApplyEffectCtrl.ConfigFactory.Configuration.ConfigurationBuilder builder) {
                enabled = ApplyEffectCtrl.ConfigFactory.Configuration.ConfigurationBuilder.getFlag(builder);
                label = ConfigurationBuilder.getLabel(builder);
            }

            public static final class ConfigurationBuilder {

                public boolean enabled;

                public String label;

                public Configuration build() {
                    return new Configuration(this);
                }

                public ApplyEffectCtrl.ConfigFactory.Configuration.ConfigurationBuilder setLabel(String label) {
                    this.label = label;
                    return this;
                }

                public ApplyEffectCtrl.ConfigFactory.Configuration.ConfigurationBuilder setEnabled(boolean enabled) {
                    this.enabled = enabled;
                    return this;
                }

                public static boolean getFlag(ApplyEffectCtrl.ConfigFactory.Configuration.ConfigurationBuilder builder) {
                    return builder.enabled;
                }

                public static String getLabel(ApplyEffectCtrl.ConfigFactory.Configuration.ConfigurationBuilder builder) {
                    return builder.label;
                }
            }
        }
    }

    @FunctionalInterface
    public interface BufferBuilder {
        /**
         * Turns the finished config into the object that is stored on the effect builder for the
         * stage.
         */
        Object create(EffectConfig config);
    }

    /**
     * A beauty mode paired with the effects in it. It is used to ask the config factory for a
     * configuration.
     */
    public static class EffectGroup {
        public final BeautyMode mode;
        public final List<YMKPrimitiveData.Effect> effects;

        public EffectGroup(ApplyEffectCtrl.EffectGroup.EffectGroupBuilder builder) {
            mode = builder.mode;
            effects = builder.effects;
        }

        public BeautyMode getMode() {
            return mode;
        }

        public List<YMKPrimitiveData.Effect> getEffects() {
            return effects;
        }

        public static class EffectGroupBuilder {

            public BeautyMode mode;
            public List<YMKPrimitiveData.Effect> effects;

            public EffectGroupBuilder() {
                // Until they are set, the mode is UNDEFINED and the effect list is an immutable
                // empty list.
                mode = BeautyMode.UNDEFINED;
                effects = Collections.emptyList();
            }

            public ApplyEffectCtrl.EffectGroup build() {
                return new ApplyEffectCtrl.EffectGroup(this);
            }

            public ApplyEffectCtrl.EffectGroup.EffectGroupBuilder setMode(BeautyMode mode) {
                this.mode = mode;
                return this;
            }

            public ApplyEffectCtrl.EffectGroup.EffectGroupBuilder setEffects(List<YMKPrimitiveData.Effect> effects) {
                // A null or empty list is ignored, so the effects field never becomes null.
                if (!CollectionUtils.isCollectionEmpty( effects )) {
                    this.effects = effects;
                }
                return this;
            }
        }
    }

    /**
     * A linked hash map that creates missing values on demand and keeps keys in insertion order.
     */
    public static final class ComputingLinkedHashMap<K, V> extends LinkedHashMap<K, V> {

        private Function<? super K, ? extends V> defaultMappingFunction;

        @Nullable
        public V getOrCompute(K key, @NonNull Function<? super K, ? extends V> mappingFunction) {
            Checks.checkNotNull(mappingFunction);

            V current = get(key);

            // A null computed value is not stored, so the next call runs the mapping function
            // again.
            if (current == null) {
                current = mappingFunction.apply(key);
                if (current != null) {
                    put(key, current);
                }
            }

            return current;
        }

        @Nullable
        public V getOrComputeDefault(K key) {
            return getOrCompute(key, defaultMappingFunction);
        }

        public ApplyEffectCtrl.ComputingLinkedHashMap<K, V> setDefaultMappingFunction(@Nullable Function<? super K, ? extends V> mappingFunction) {
            defaultMappingFunction = mappingFunction;
            return this;
        }
    }

}
