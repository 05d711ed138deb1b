/*
 * Converts a MakeupState into share-look template data, and manages the files that shared looks
 * leave on disk. getEffectsFromState walks every part of the state in a fixed sequence. It turns
 * each present layer or accepted slider value into a YMKPrimitiveData.Effect, using
 * createColorEffect, createPositionedEffect and createIntensityEffect as helpers. buildTemplate
 * then turns those effects into EffectInfo rows plus per-effect TemplateInfo color rows, gathered
 * in a TemplateResult; createTemplate chains the two steps. Several steps call setIntensity or
 * setShineIntensity on the color objects returned by the state's getters before collecting them.
 * The remaining methods build paths under the app's shareLook directory, clear it, save thumbnails
 * there, and give looks the next free numbered custom name using a counter kept in preferences.
 */
package com.torletro.youcammakeup.template;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.widgetpool.panel.ng.peltarel.ColoringSection;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.ImageUtils2;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.FileUtils;
import com.pf.common.utility.StringUtils;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.EffectInfo;
import com.pf.ymk.template.LocalizedString;
import com.pf.ymk.template.TemplateConsts;
import com.pf.ymk.template.TemplateInfo;

import com.torletro.youcammakeup.masteraccess.Exporter;

import app.multilayer.DatabaseHelper;

import peltarel.PeltaRelUtilsKt;

import pattern.palette.db.PatternPaletteInfoDao;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds only static helpers; the single nested type, TemplateResult, carries what buildTemplate
 * produces.
 */
public class ShareLookHelper {

    /**
     * Removes the whole shareLook directory and its contents when it exists. Exporter is told
     * about the deleted path in every case, even when there was nothing to delete.
     */
    public static void clearShareLookDir(){
        final File dir = new File(getShareLookDir());
        if (dir.exists()) {
            FileUtils.deleteRecursively(dir);
        }
        Exporter.notifyDeleted(dir.getAbsolutePath());
    }

    /**
     * Gathers effects from the state through getEffectsFromState, then converts them with
     * buildTemplate. The template's order values therefore follow the order in which
     * getEffectsFromState appends effects.
     */
    public static TemplateResult createTemplate(final String templateName, MakeupState state, final YMKPrimitiveData.SourceType sourceType) {
        return buildTemplate(templateName, getEffectsFromState(state), sourceType);
    }

    /**
     * Each effect gets two fresh GUIDs. key identifies the effect and indexes its color rows in
     * colorsByKey; colorId is shared by every color row of that effect and is referenced from its
     * EffectInfo. Example: two effects, the first with two colors and the second with none, give
     * colorsByKey entries holding two rows and zero rows, and order values "0" and "1". An empty
     * iterable yields an empty result.
     */
    public static TemplateResult buildTemplate(final String templateName, final Iterable<YMKPrimitiveData.Effect> effects, final YMKPrimitiveData.SourceType sourceType) {

        final TemplateResult result = new TemplateResult();
        // effectIndex counts effects in iteration order and becomes the EffectInfo order string,
        // so the saved order follows the order of the input.
        int effectIndex = 0;
        for (final YMKPrimitiveData.Effect effect : effects) {
            final String key = TemplateUtils.newGuid();
            final String colorId = TemplateUtils.newGuid();
            final String modeName = TemplateConsts.toTagName(effect.getBeautyMode());
            // The list is registered before the color loop, so an effect without colors still has
            // an empty entry under its key.
            result.colorsByKey.put(key, new ArrayList<>());
            for (final YMKPrimitiveData.MakeupColor color : effect.getColors()) {

                // The extra data packs the RGBA components, the palette index as formatted by
                // ExtraData.formatPaletteIndex, the shine intensity and an empty string argument.
                // It is stored in the TemplateInfo as JSON text.
                final JSONObject extra = YMKPrimitiveData.MakeupColor.ExtraData.create(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha(),
                        YMKPrimitiveData.MakeupColor.ExtraData.formatPaletteIndex(color.getColorIndex()), color.getShineIntensity(), "");
                final List<TemplateInfo> target = result.colorsByKey.get(key);
                if (target != null) {
                    // Each row records the color as hex, that color's own intensity and the source
                    // type name. All rows of one effect share colorId.
                    target.add(new TemplateInfo(colorId, modeName, TemplateUtils.toHexColor(color.getColor()), String.valueOf(color.getIntensity()),
                            sourceType.name(), extra.toString(), "", ""));
                }
            }

            // Ties the effect key to the template name, asset path and mode tag, and links the
            // shared colorId with the effect-level intensity. The intensities and extras are
            // stored as JSON strings.
            final EffectInfo.EffectInfoBuilder infoBuilder =
                    new EffectInfo.EffectInfoBuilder(key, templateName, effect.getAssetPath(), modeName)
                            .color(colorId, String.valueOf(effect.getIntensity()))
                            .intensities(effect.getIntensities().toJson().toString())
                            .order(String.valueOf(effectIndex))
                            .extras(effect.getExtras().toJson().toString())
                            .setFallbackName(effect.getFallbackName());

            result.effects.add(infoBuilder.build());
            effectIndex++;
        }
        return result;
    }

    /**
     * Builds an effect for an item placed by position: no colors and default intensities. Its
     * extras hold the palette id, the colored-mask index and the position name.
     */
    public static YMKPrimitiveData.Effect createPositionedEffect(final BeautyMode mode, final AbstractMakeupState.BaseEffect effect) {

        final List<YMKPrimitiveData.MakeupColor> colors = Collections.emptyList();
        final EffectInfo.Intensities intensities = new EffectInfo.Intensities.IntensitiesBuilder().build();

        // The mask index stays 0 when the effect has no mask. Otherwise it is the mask's place in
        // what PanelDataCenter.buildColoredMasks returns for the effect's pattern GUID.
        int infoIndex = 0;
        if (effect.getMask() != null) {
            infoIndex = PanelDataCenter.buildColoredMasks(effect.getPatternGuid()).indexOf(effect.getMask());
        }

        final YMKPrimitiveData.Effect.Position position = effect.getPosition();
        EffectInfo.Extras extras = new EffectInfo.Extras.ExtrasBuilder()
                .setPaletteID(effect.getPaletteId())
                .setColoredMaskIndex(infoIndex)
                .setPosition(position.name)
                .build();

        return new YMKPrimitiveData.Effect(mode, effect.getPatternGuid(), colors, intensities, null, extras);
    }

    /**
     * Builds a slider-only effect: empty pattern name, no colors, default extras, and intensities
     * carrying only the given value. Each add...Effects method uses it for every accepted reshape
     * value.
     */
    public static YMKPrimitiveData.Effect createIntensityEffect(final BeautyMode mode, final int intensity) {
        return new YMKPrimitiveData.Effect(mode, "", Collections.emptyList(), new EffectInfo.Intensities.IntensitiesBuilder().setIntensity(intensity).build(), null, new EffectInfo.Extras.ExtrasBuilder().build());
    }

    /**
     * Builds a pattern-plus-colors effect from a layer, keeping its pattern GUID, fallback name
     * and palette id. The layer's intensity is written into every color, because the effect-level
     * intensities stay at their defaults.
     */
    public static YMKPrimitiveData.Effect createColorEffect(final BeautyMode mode, final AbstractMakeupState.MakeupLayer layer) {

        final String feature = layer.getPatternGuid();
        final String fallbackName = layer.getFallbackName();
        final List<YMKPrimitiveData.MakeupColor> colors = new ArrayList<>();

        // setIntensity is called on the color objects the layer returns, before they are added to
        // the new list.
        for (final YMKPrimitiveData.MakeupColor color : layer.getColors()) {
            color.setIntensity(layer.getIntensity());
            colors.add(color);
        }

        EffectInfo.Extras extras = new EffectInfo.Extras.ExtrasBuilder()
                .setPaletteID(layer.getPaletteId())
                .build();

        return new YMKPrimitiveData.Effect(mode, feature, colors, new EffectInfo.Intensities.IntensitiesBuilder().build(), fallbackName, extras);
    }

    /**
     * Appends one or more effects for each part of the state that is present. Null parts, and
     * slider values rejected by isValidValue or isValidRange, add nothing, so an empty state
     * yields an empty list. The sequence of blocks sets the order values that buildTemplate
     * assigns, so moving a block changes the saved order.
     */
    public static List<YMKPrimitiveData.Effect> getEffectsFromState(MakeupState state) {

        final List<YMKPrimitiveData.Effect> effects = new ArrayList<>();

        // One FACE_ART effect per GUID in the secondary layer, each carrying the single color
        // stored under that GUID.
        if (state.getSecondaryLayer() != null) {

            final AbstractMakeupState.ColorLayer layer = state.getSecondaryLayer();
            final List<String> keys = layer.copyGuids();

            for (String key: keys) {
                final List<YMKPrimitiveData.MakeupColor> colors = new ArrayList<>();
                colors.add(layer.getColor(key));
                effects.add(new YMKPrimitiveData.Effect(BeautyMode.FACE_ART, key, colors, new EffectInfo.Intensities.IntensitiesBuilder().build(), null, new EffectInfo.Extras.ExtrasBuilder().build()));
            }
        }

        // LIP_ART is added only when both sub-states exist and the color layer holds at least one
        // GUID. Only the first GUID and the primary state's first color are used, together with
        // the reshape state's own palette id.
        if (state.getReshapeState() != null) {
            final AbstractMakeupState.ReshapeState imageState = state.getReshapeState();
            final AbstractMakeupState.MakeupLayer layer = imageState.primaryState;
            final AbstractMakeupState.ColorLayer colorLayer = imageState.secondaryState;

            if (layer != null && colorLayer != null) {
                final List<String> feature = colorLayer.copyGuids();
                if (!CollectionUtils.isCollectionEmpty(feature)) {
                    final List<YMKPrimitiveData.MakeupColor> colors = new ArrayList<>();
                    final YMKPrimitiveData.MakeupColor color = layer.getFirstColor();
                    color.setIntensity(layer.getIntensity());
                    colors.add(color);
                    EffectInfo.Extras extras = new EffectInfo.Extras.ExtrasBuilder()
                            .setPaletteID(imageState.getPaletteId())
                            .build();
                    effects.add(new YMKPrimitiveData.Effect(BeautyMode.LIP_ART, feature.get(0), colors, new EffectInfo.Intensities.IntensitiesBuilder().build(), null, extras));
                }
            }
        }

        // Same shape as the secondary-layer block, but each GUID becomes a MUSTACHE effect.
        if (state.getMainLayer() != null) {
            final AbstractMakeupState.ColorLayer layer = state.getMainLayer();
            final List<String> keys = layer.copyGuids();
            for (String key: keys) {
                final List<YMKPrimitiveData.MakeupColor> colors = new ArrayList<>();
                colors.add(layer.getColor(key));
                effects.add(new YMKPrimitiveData.Effect(BeautyMode.MUSTACHE, key, colors, new EffectInfo.Intensities.IntensitiesBuilder().build(), null, new EffectInfo.Extras.ExtrasBuilder().build()));
            }
        }

        // WIG keeps the pattern GUID, the palette id and one color. Because of the inversion
        // below, a stored intensity of 30 is written to the color as 70, and 0 becomes 100.
        if (state.getWigState() != null) {
            final AbstractMakeupState.MakeupLayer layer = state.getWigState();
            final String feature = layer.getPatternGuid();
            final List<YMKPrimitiveData.MakeupColor> colors = new ArrayList<>();
            final YMKPrimitiveData.MakeupColor color = layer.getFirstColor();
            // The wig stores its intensity inverted.
            color.setIntensity(100 - layer.getIntensity());
            colors.add(color);
            EffectInfo.Extras extras = new EffectInfo.Extras.ExtrasBuilder()
                    .setPaletteID(layer.getPaletteId())
                    .build();
            effects.add(new YMKPrimitiveData.Effect(BeautyMode.WIG, feature, colors, new EffectInfo.Intensities.IntensitiesBuilder().build(), null, extras));
        }

        // Every color unit becomes an EYE_SHADOW effect. All of them share the state's single
        // colors list and differ only in pattern, pattern index, palette color index and palette
        // id.
        if (state.getColorUnitsState() != null) {

            final AbstractMakeupState.ColorUnitsState peltaRelState = state.getColorUnitsState();
            final List<YMKPrimitiveData.MakeupColor> colors = peltaRelState.getColors();

            for (AbstractMakeupState.ColorUnitsState.ColorUnit colorUnit : peltaRelState.getColorUnits()) {
                final String feature = colorUnit.getPatternId();
                String paletteId;
                // Uses the unit's own palette when PanelDataCenter.isLookAvailable accepts it;
                // otherwise it looks one up in the database by pattern and color count. Example: a
                // three-color unit whose palette is unavailable is looked up as (pattern, 3), and
                // then as (null, 3) if that returns null.
                if (PanelDataCenter.isLookAvailable(colorUnit.getPaletteId())) {
                    paletteId = colorUnit.getPaletteId();
                } else {
                    paletteId = PatternPaletteInfoDao.getPaletteGuid(DatabaseHelper.getDatabase(), feature, colors.size());
                }
                // Fall back to a palette that does not depend on the pattern.
                if (paletteId == null) {
                    paletteId = PatternPaletteInfoDao.getPaletteGuid(DatabaseHelper.getDatabase(), null, colors.size());
                }
                final EffectInfo.Extras extras = new EffectInfo.Extras.ExtrasBuilder()
                        .setPatternMaskIndex(colorUnit.getPatternIndex())
                        .setPaletteColorIndex(colorUnit.getColorIndex())
                        .setPaletteID(paletteId)
                        .build();
                effects.add(new YMKPrimitiveData.Effect(BeautyMode.EYE_SHADOW, feature, colors, new EffectInfo.Intensities.IntensitiesBuilder().build(), null, extras));
            }
        }

        // The eyebrow color is optional: without a first color, the effect has an empty color
        // list. Shape settings travel in intensities: the shape intensity plus the seven values
        // passed to setBrowParams.
        if (state.getEyebrowState() != null) {

            final AbstractMakeupState.EyebrowState eyebrowState = state.getEyebrowState();
            final String feature = eyebrowState.getPatternGuid();
            final List<YMKPrimitiveData.MakeupColor> colors = new ArrayList<>();
            YMKPrimitiveData.MakeupColor color = eyebrowState.getFirstColor();
            if (color != null) {
                color.setIntensity(eyebrowState.getIntensity());
                colors.add(color);
            }
            final EffectInfo.Extras extras = new EffectInfo.Extras.ExtrasBuilder()
                    .setPaletteID(eyebrowState.getPaletteId())
                    .build();
            effects.add(new YMKPrimitiveData.Effect(BeautyMode.EYE_BROW, feature, colors,
                    new EffectInfo.Intensities.IntensitiesBuilder()
                            .setIntensity(eyebrowState.getShapeIntensity())
                            .setBrowParams(eyebrowState.getDefinition(), eyebrowState.getCurvature(), eyebrowState.getThickness(), eyebrowState.getPositionX(), eyebrowState.getPositionY(), eyebrowState.getHeadLocation(), eyebrowState.getTailLocation())
                            .build(), eyebrowState.getFallbackName(), extras));
        }

        // EYE_CONTACT writes the state's intensity into every color and passes the size strength
        // as the radius in intensities.
        if (state.getAlmeZaState() != null) {

            final AbstractMakeupState.SizeStrengthState almeZaState = state.getAlmeZaState();
            final String feature = almeZaState.getPatternGuid();
            final List<YMKPrimitiveData.MakeupColor> colors = new ArrayList<>();

            for (final YMKPrimitiveData.MakeupColor color : almeZaState.getColors()) {
                color.setIntensity(almeZaState.getIntensity());
                colors.add(color);
            }
            final EffectInfo.Extras extras = new EffectInfo.Extras.ExtrasBuilder()
                    .setPaletteID(almeZaState.getPaletteId())
                    .build();
            effects.add(new YMKPrimitiveData.Effect(BeautyMode.EYE_CONTACT, feature, colors, new EffectInfo.Intensities.IntensitiesBuilder().setRadius(almeZaState.getSizeStrength()).build(), null, extras));
        }

        // Eye lines, eye lashes, lipstick and the base layer all go through createColorEffect,
        // each under its own mode.
        if (state.getEyeLinesState() != null) {
            effects.add(createColorEffect(BeautyMode.EYE_LINES, state.getEyeLinesState()));
        }

        if (state.getEyeLashesState() != null) {
            effects.add(createColorEffect(BeautyMode.EYE_LASHES, state.getEyeLashesState()));
        }

        if (state.getLipstickState() != null) {
            effects.add(createColorEffect(BeautyMode.LIP_STICK, state.getLipstickState()));
        }

        if (state.getBaseLayer() != null) {
            effects.add(createColorEffect(BeautyMode.BLUSH, state.getBaseLayer()));
        }

        // Built like createColorEffect, but the extras also record the foundation intensity mode
        // name.
        if (state.getSkinTonerState() != null) {

            final AbstractMakeupState.FoundationState skinTonerState = state.getSkinTonerState();
            final String feature = skinTonerState.getPatternGuid();
            final String fallbackName = skinTonerState.getFallbackName();
            final List<YMKPrimitiveData.MakeupColor> colors = new ArrayList<>();
            for (final YMKPrimitiveData.MakeupColor color : skinTonerState.getColors()) {
                color.setIntensity(skinTonerState.getIntensity());
                colors.add(color);
            }
            // Locale.ROOT keeps the lower-casing independent of the device language, so the stored
            // mode name does not change with locale rules such as the Turkish dotted and dotless
            // i.
            EffectInfo.Extras extras = new EffectInfo.Extras.ExtrasBuilder()
                    .setPaletteID(skinTonerState.getPaletteId())
                    .setFoundationIntensityMode(skinTonerState.getIntensityMode().name().toLowerCase(java.util.Locale.ROOT))
                    .build();
            effects.add(new YMKPrimitiveData.Effect(BeautyMode.SKIN_TONER, feature, colors, new EffectInfo.Intensities.IntensitiesBuilder().build(), fallbackName, extras));
        }

        // The state's colors are collected once, with per-color intensity and shine applied. One
        // HAIR_DYE effect is then added per pattern key, and all of them share that same color
        // list.
        if (state.getPeltaRel() != null) {

            AbstractMakeupState.PatternMakeupState peltaRelPatternState = state.getPeltaRel();
            List<YMKPrimitiveData.MakeupColor> colors = new ArrayList<>();
            final List<YMKPrimitiveData.MakeupColor> candidateColors = peltaRelPatternState.getColors();
            if (!CollectionUtils.isCollectionEmpty(candidateColors)) {

                final boolean isRtl = peltaRelPatternState.isOmbreTop();
                final List<Integer> tintIndexes = peltaRelPatternState.getColorIntensities();
                final List<Integer> intensityList = peltaRelPatternState.getShineIntensities();
                // Colors are collected in reverse order when the pattern is reversed.
                for (int i = 0; i < candidateColors.size(); i++) {
                    // Example with three colors in reversed order: i = 0, 1, 2 reads idx 2, 1, 0.
                    // The intensity and shine lists are read at idx, the source position, so each
                    // value stays with its color after reversal. A list with no entry at idx
                    // leaves that color's value as it was.
                    final int idx = isRtl ? candidateColors.size() - 1 - i : i;
                    final YMKPrimitiveData.MakeupColor color = candidateColors.get(idx);
                    if (!CollectionUtils.isCollectionEmpty(tintIndexes) && tintIndexes.size() > idx) {
                        color.setIntensity(tintIndexes.get(idx));
                    }
                    if (!CollectionUtils.isCollectionEmpty(intensityList) && intensityList.size() > idx) {
                        color.setShineIntensity(intensityList.get(idx));
                    }
                    colors.add(color);
                }
            }

            final List<String> patternKeyList = peltaRelPatternState.getGuids();
            // With no GUIDs, a single effect is made and the palette id serves as its palette key;
            // otherwise there is one effect per GUID.
            final List<String> processedPatternKeyList = CollectionUtils.isCollectionEmpty(patternKeyList) ? Collections.singletonList(peltaRelPatternState.getPaletteId()) : patternKeyList;
            for (String patternKey : processedPatternKeyList) {
                final EffectInfo.Extras.ExtrasBuilder builder = new EffectInfo.Extras.ExtrasBuilder().setPaletteID(patternKey);
                final String skuSetId = peltaRelPatternState.getSkuSetGuid();
                if (!TextUtils.isEmpty(skuSetId)) {
                    builder.setSkuSetId(skuSetId);
                }
                // Optional extras are set only when they carry a value: the ombre range when above
                // -1, and the line offset when inside TemplateConsts.UNIT_RANGE. The coloring
                // section is added for one-color ombre, and brightness from the brightness color
                // for full-color patterns.
                if (peltaRelPatternState.getOmbreRange() > -1f) {
                    builder.setOmbreRange(peltaRelPatternState.getOmbreRange());
                }
                if (TemplateConsts.UNIT_RANGE.contains(peltaRelPatternState.getOmbreLineOffset())) {
                    builder.setOmbreLineOffset(peltaRelPatternState.getOmbreLineOffset());
                }
                if (peltaRelPatternState.getPatternType() == YMKPrimitiveData.PeltaRelPatternType.ONE_COLOR_OMBRE) {
                    builder.setColoringSection(peltaRelPatternState.isOmbreTop() ? ColoringSection.TOP.getValue() : ColoringSection.BOTTOM.getValue());
                }
                if (peltaRelPatternState.getPatternType() == YMKPrimitiveData.PeltaRelPatternType.FULL_COLORS) {
                    builder.setBrightness(PeltaRelUtilsKt.rgbToBrightness(peltaRelPatternState.getBrightnessColor()));
                }
                builder.setPaletteColorIndex(0);

                // The fallback name is the pattern GUID when the state has one. Failing that, it
                // is the fixed one-color pattern name when exactly one color was collected and the
                // type is not one-color ombre. Otherwise the name stays empty and no pattern mask
                // index is set; for example, two colors and no pattern GUID give an empty name.
                String fallbackName = "";
                if (!TextUtils.isEmpty(peltaRelPatternState.getPatternGuid())) {
                    fallbackName = peltaRelPatternState.getPatternGuid();
                    builder.setPatternMaskIndex(0);
                } else if (colors.size() == 1 && peltaRelPatternState.getPatternType() != YMKPrimitiveData.PeltaRelPatternType.ONE_COLOR_OMBRE) {
                    fallbackName = "peltarel_pattern_one_color_full";
                    builder.setPatternMaskIndex(0);
                }
                final EffectInfo.Extras extras = builder.build();
                // The legacy strength is cast to int (a floating value is truncated toward zero)
                // and becomes the effect's intensity.
                effects.add(new YMKPrimitiveData.Effect(BeautyMode.HAIR_DYE, fallbackName, colors, new EffectInfo.Intensities.IntensitiesBuilder().setIntensity((int) peltaRelPatternState.getLegacyStrength()).build(), "", extras));
            }
        }

        // DOUBLE_EYELID carries the layer's pattern GUID and its first color, with default
        // intensities and empty extras.
        if (state.getEffectLayer() != null) {
            final AbstractMakeupState.MakeupLayer layer = state.getEffectLayer();
            final String feature = layer.getPatternGuid();
            final List<YMKPrimitiveData.MakeupColor> colors = new ArrayList<>();
            colors.add(layer.getFirstColor());
            EffectInfo.Extras extras = new EffectInfo.Extras.ExtrasBuilder()
                    .build();
            effects.add(new YMKPrimitiveData.Effect(BeautyMode.DOUBLE_EYELID, feature, colors, new EffectInfo.Intensities.IntensitiesBuilder().build(), null, extras));
        }

        // Five accessory parts go through createPositionedEffect, each under its own mode.
        if (state.getEyeWearMakeup() != null) {
            effects.add(createPositionedEffect(BeautyMode.EYE_WEAR, state.getEyeWearMakeup()));
        }

        if (state.getHairBandState() != null) {
            effects.add(createPositionedEffect(BeautyMode.HAIR_BAND, state.getHairBandState()));
        }

        if (state.getNecklaceMakeup() != null) {
            effects.add(createPositionedEffect(BeautyMode.NECKLACE, state.getNecklaceMakeup()));
        }

        if (state.getCropLayer() != null) {
            effects.add(createPositionedEffect(BeautyMode.EARRINGS, state.getCropLayer()));
        }

        if (state.getHatState() != null) {
            effects.add(createPositionedEffect(BeautyMode.HAT, state.getHatState()));
        }

        // Collects the selected palette color of the overlay layer, then of the highlight; an
        // index outside a layer's color list skips that layer's color. Example: overlay index 1 of
        // three colors and highlight index 5 of three colors leave one color, the overlay's.
        final List<YMKPrimitiveData.MakeupColor> faceColors = new ArrayList<>();

        if (state.getOverlayLayer() != null) {
            final int index = state.getOverlayLayer().getPaletteColorIndex();
            if (index >= 0 && index < state.getOverlayLayer().getColors().size()) {
                YMKPrimitiveData.MakeupColor makeupColor = state.getOverlayLayer().getColors().get(index);
                faceColors.add(makeupColor);
            }
        }

        if (state.getHighlight() != null) {
            final int index = state.getHighlight().getPaletteColorIndex();
            if (index >= 0 && index < state.getHighlight().getColors().size()) {
                YMKPrimitiveData.MakeupColor makeupColor = state.getHighlight().getColors().get(index);
                faceColors.add(makeupColor);
            }
        }

        // The overlay layer and the highlight each produce a FACE_CONTOUR effect. Both receive the
        // same faceColors list, so each carries the selected colors of both layers, while the
        // extras keep each layer's own mask index, palette color index and palette id.
        if (state.getOverlayLayer() != null) {

            final AbstractMakeupState.OverlayLayer layer = state.getOverlayLayer();
            final String feature = layer.getPatternGuid();

            final EffectInfo.Extras extras = new EffectInfo.Extras.ExtrasBuilder()
                    .setPatternMaskIndex(layer.getPatternMaskIndex())
                    .setPaletteColorIndex(layer.getPaletteColorIndex())
                    .setPaletteID(layer.getPaletteId())
                    .build();

            effects.add(new YMKPrimitiveData.Effect(BeautyMode.FACE_CONTOUR, feature, faceColors, new EffectInfo.Intensities.IntensitiesBuilder().build(), null, extras));
        }

        if (state.getHighlight() != null) {

            final AbstractMakeupState.OverlayLayer layer = state.getHighlight();
            final String feature = layer.getPatternGuid();

            final EffectInfo.Extras extras = new EffectInfo.Extras.ExtrasBuilder()
                    .setPatternMaskIndex(layer.getPatternMaskIndex())
                    .setPaletteColorIndex(layer.getPaletteColorIndex())
                    .setPaletteID(layer.getPaletteId())
                    .build();

            effects.add(new YMKPrimitiveData.Effect(BeautyMode.FACE_CONTOUR, feature, faceColors, new EffectInfo.Intensities.IntensitiesBuilder().build(), null, extras));
        }

        // The color effect has no pattern and no colors; the pack GUID, item GUID and intensity
        // all go into extras.
        if (state.getEffectState() != null) {

            final AbstractMakeupState.EffectState colorEffectState = state.getEffectState();

            final EffectInfo.Extras extras = new EffectInfo.Extras.ExtrasBuilder()
                    .setPackGuid(colorEffectState.getEffect().guid)
                    .setItemGuid(colorEffectState.getEffectItem().guid)
                    .setIntensity(colorEffectState.getIntensity())
                    .build();

            effects.add(new YMKPrimitiveData.Effect(BeautyMode.COLOR_EFFECT, "", Collections.emptyList(), new EffectInfo.Intensities.IntensitiesBuilder().build(), null, extras));
        }

        // The background image path starts empty and becomes the fixed custom-image path when the
        // item GUID is the custom-image GUID. A non-empty tag on the state replaces either value.
        if (state.getSkinLayer() != null) {
            final AbstractMakeupState.BackgroundState layer = state.getSkinLayer();
            final String feature = layer.getBackground().guid;
            final String backgroundColor = layer.getBackground().getBackgroundColor();

            String tag = "";

            if (TextUtils.equals(feature, "Background_custom_image")) {
                tag = "background/custom_image.jpg";
            }
            if (!StringUtils.isEmpty(state.getSkinLayer().tag)) {
                tag = state.getSkinLayer().tag;
            }

            final EffectInfo.Extras extras = new EffectInfo.Extras.ExtrasBuilder()
                    .setItemGuid(feature)
                    .setImagePath(tag)
                    .setBackgroundColor(backgroundColor)
                    .build();

            effects.add(new YMKPrimitiveData.Effect(BeautyMode.BACKGROUND, "", Collections.emptyList(), new EffectInfo.Intensities.IntensitiesBuilder().build(), null, extras));
        }

        // The slider-based effects come last, in the order lips, face, nose, eyes.
        addLipEffects(effects, state);
        addFaceEffects(effects, state);
        addNoseEffects(effects, state);
        addEyeEffects(effects, state);

        return effects;
    }

    /**
     * Appends an eye intensity effect for each value that AbstractMakeupState.isValidValue
     * accepts, in a fixed order; each value is passed unchanged.
     */
    public static void addEyeEffects(final List<YMKPrimitiveData.Effect> effects, MakeupState state) {

        if (AbstractMakeupState.isValidValue(state.getEyeSizeLevel())) {
            effects.add(createIntensityEffect(BeautyMode.EYE_SIZE, state.getEyeSizeLevel()));
        }

        if (AbstractMakeupState.isValidValue(state.getEyeLeft())) {
            effects.add(createIntensityEffect(BeautyMode.EYE_SIZE_LEFT, state.getEyeLeft()));
        }

        if (AbstractMakeupState.isValidValue(state.getEyeRight())) {
            effects.add(createIntensityEffect(BeautyMode.EYE_SIZE_RIGHT, state.getEyeRight()));
        }

        if (AbstractMakeupState.isValidValue(state.getStrength())) {
            effects.add(createIntensityEffect(BeautyMode.EYE_WIDTH, state.getStrength()));
        }

        if (AbstractMakeupState.isValidValue(state.getEyeHeight())) {
            effects.add(createIntensityEffect(BeautyMode.EYE_HEIGHT, state.getEyeHeight()));
        }

        if (AbstractMakeupState.isValidValue(state.getEyeDistance())) {
            effects.add(createIntensityEffect(BeautyMode.EYE_DISTANCE, state.getEyeDistance()));
        }

        if (AbstractMakeupState.isValidValue(state.getGlowLevel())) {
            effects.add(createIntensityEffect(BeautyMode.EYE_SLANT, state.getGlowLevel()));
        }

        if (AbstractMakeupState.isValidValue(state.getEyePosition())) {
            effects.add(createIntensityEffect(BeautyMode.EYE_POSITION, state.getEyePosition()));
        }

        if (AbstractMakeupState.isValidValue(state.getEyePositionLeft())) {
            effects.add(createIntensityEffect(BeautyMode.EYE_POSITION_LEFT, state.getEyePositionLeft()));
        }

        if (AbstractMakeupState.isValidValue(state.getEyePositionRight())) {
            effects.add(createIntensityEffect(BeautyMode.EYE_POSITION_RIGHT, state.getEyePositionRight()));
        }

        if (AbstractMakeupState.isValidValue(state.getEyeInner())) {
            effects.add(createIntensityEffect(BeautyMode.EYE_INNER, state.getEyeInner()));
        }

        if (AbstractMakeupState.isValidValue(state.getEyeInnerLeft())) {
            effects.add(createIntensityEffect(BeautyMode.EYE_INNER_LEFT, state.getEyeInnerLeft()));
        }

        if (AbstractMakeupState.isValidValue(state.getEyeInnerRight())) {
            effects.add(createIntensityEffect(BeautyMode.EYE_INNER_RIGHT, state.getEyeInnerRight()));
        }

        if (AbstractMakeupState.isValidValue(state.getEyeOuter())) {
            effects.add(createIntensityEffect(BeautyMode.EYE_OUTER, state.getEyeOuter()));
        }

        if (AbstractMakeupState.isValidValue(state.getEyeOuterLeft())) {
            effects.add(createIntensityEffect(BeautyMode.EYE_OUTER_LEFT, state.getEyeOuterLeft()));
        }

        if (AbstractMakeupState.isValidValue(state.getEyeOuterRight())) {
            effects.add(createIntensityEffect(BeautyMode.EYE_OUTER_RIGHT, state.getEyeOuterRight()));
        }

        if (AbstractMakeupState.isValidValue(state.getEyeUnder())) {
            effects.add(createIntensityEffect(BeautyMode.EYE_UNDER, state.getEyeUnder()));
        }

        if (AbstractMakeupState.isValidValue(state.getEyeLinerLevel())) {
            effects.add(createIntensityEffect(BeautyMode.EYE_UNDER_LEFT, state.getEyeLinerLevel()));
        }

        if (AbstractMakeupState.isValidValue(state.getCheekLevel())) {
            effects.add(createIntensityEffect(BeautyMode.EYE_UNDER_RIGHT, state.getCheekLevel()));
        }

        if (AbstractMakeupState.isValidValue(state.getEyeTail())) {
            effects.add(createIntensityEffect(BeautyMode.EYE_TAIL, state.getEyeTail()));
        }

        if (AbstractMakeupState.isValidValue(state.getEyeTailLeft())) {
            effects.add(createIntensityEffect(BeautyMode.EYE_TAIL_LEFT, state.getEyeTailLeft()));
        }

        if (AbstractMakeupState.isValidValue(state.getEyeTailRight())) {
            effects.add(createIntensityEffect(BeautyMode.EYE_TAIL_RIGHT, state.getEyeTailRight()));
        }
    }

    /**
     * Appends face reshape intensity effects. Some values are checked with isValidValue and others
     * with isValidRange, so switching a value to the other check changes when it is exported.
     */
    public static void addFaceEffects(final List<YMKPrimitiveData.Effect> effects, MakeupState state) {

        if (AbstractMakeupState.isValidValue(state.getRotation())) {
            effects.add(createIntensityEffect(BeautyMode.FACE_RESHAPE, state.getRotation()));
        }

        if (AbstractMakeupState.isValidValue(state.getOpacity())) {
            effects.add(createIntensityEffect(BeautyMode.FACE_RESHAPE_LEFT, state.getOpacity()));
        }

        if (AbstractMakeupState.isValidValue(state.getBlendMode())) {
            effects.add(createIntensityEffect(BeautyMode.FACE_RESHAPE_RIGHT, state.getBlendMode()));
        }

        if (AbstractMakeupState.isValidValue(state.getHeadSize())) {
            // Head size is exported negated: a state value of 20 becomes an intensity of -20. The
            // validity check runs on the value before negation.
            effects.add(createIntensityEffect(BeautyMode.HEAD_SIZE, -1 * state.getHeadSize()));
        }

        if (AbstractMakeupState.isValidRange(state.getVShapeFace())) {
            effects.add(createIntensityEffect(BeautyMode.V_SHAPE_FACE, state.getVShapeFace()));
        }

        if (AbstractMakeupState.isValidRange(state.getVShapeFaceLeft())) {
            effects.add(createIntensityEffect(BeautyMode.V_SHAPE_FACE_LEFT, state.getVShapeFaceLeft()));
        }

        if (AbstractMakeupState.isValidRange(state.getVShapeFaceRight())) {
            effects.add(createIntensityEffect(BeautyMode.V_SHAPE_FACE_RIGHT, state.getVShapeFaceRight()));
        }

        if (AbstractMakeupState.isValidValue(state.getMaskOffset())) {
            effects.add(createIntensityEffect(BeautyMode.CHIN_RESHAPE, state.getMaskOffset()));
        }

        if (AbstractMakeupState.isValidValue(state.getTintIndex())) {
            effects.add(createIntensityEffect(BeautyMode.CHIN_RESHAPE_LEFT, state.getTintIndex()));
        }

        if (AbstractMakeupState.isValidValue(state.getHueShift())) {
            effects.add(createIntensityEffect(BeautyMode.CHIN_RESHAPE_RIGHT, state.getHueShift()));
        }

        if (AbstractMakeupState.isValidValue(state.getMaskAlpha())) {
            effects.add(createIntensityEffect(BeautyMode.POINTY_CHIN, state.getMaskAlpha()));
        }

        if (AbstractMakeupState.isValidValue(state.getMaskScale())) {
            effects.add(createIntensityEffect(BeautyMode.POINTY_CHIN_LEFT, state.getMaskScale()));
        }

        if (AbstractMakeupState.isValidValue(state.getMaskRotation())) {
            effects.add(createIntensityEffect(BeautyMode.POINTY_CHIN_RIGHT, state.getMaskRotation()));
        }

        if (AbstractMakeupState.isValidValue(state.getSaturationRange())) {
            effects.add(createIntensityEffect(BeautyMode.CHIN_LENGTH, state.getSaturationRange()));
        }

        if (AbstractMakeupState.isValidValue(state.getHeadTop())) {
            effects.add(createIntensityEffect(BeautyMode.HEAD_TOP, state.getHeadTop()));
        }

        if (AbstractMakeupState.isValidValue(state.getTintLevel())) {
            effects.add(createIntensityEffect(BeautyMode.FACE_MIDDLE, state.getTintLevel()));
        }

        if (AbstractMakeupState.isValidRange(state.getFadeLevelAlt())) {
            effects.add(createIntensityEffect(BeautyMode.FACE_SHORTEN, state.getFadeLevelAlt()));
        }

        if (AbstractMakeupState.isValidRange(state.getGrainLevel())) {
            effects.add(createIntensityEffect(BeautyMode.FACE_LESSEN, state.getGrainLevel()));
        }

        if (AbstractMakeupState.isValidRange(state.getWarmLevel())) {
            effects.add(createIntensityEffect(BeautyMode.FACE_LESSEN_LEFT, state.getWarmLevel()));
        }

        if (AbstractMakeupState.isValidRange(state.getCoolLevelAlt())) {
            effects.add(createIntensityEffect(BeautyMode.FACE_LESSEN_RIGHT, state.getCoolLevelAlt()));
        }

        if (AbstractMakeupState.isValidValue(state.getTintStrength())) {
            effects.add(createIntensityEffect(BeautyMode.FACE_WIDTH, state.getTintStrength()));
        }

        if (AbstractMakeupState.isValidRange(state.getHueRange())) {
            effects.add(createIntensityEffect(BeautyMode.APPLE_CHEEK, state.getHueRange()));
        }

        if (AbstractMakeupState.isValidRange(state.getFadeLevel())) {
            effects.add(createIntensityEffect(BeautyMode.FACE_CHEEKBONE, state.getFadeLevel()));
        }

        if (AbstractMakeupState.isValidRange(state.getCoolLevel())) {
            effects.add(createIntensityEffect(BeautyMode.FACE_JAW, state.getCoolLevel()));
        }

        if (AbstractMakeupState.isValidValue(state.getMidtoneLevel())) {
            effects.add(createIntensityEffect(BeautyMode.FACE_FOREHEAD, state.getMidtoneLevel()));
        }

        if (AbstractMakeupState.isValidValue(state.getGlossLevel())) {
            effects.add(createIntensityEffect(BeautyMode.FACE_TEMPLE, state.getGlossLevel()));
        }

        if (AbstractMakeupState.isValidValue(state.getMatteLevel())) {
            effects.add(createIntensityEffect(BeautyMode.FACE_TEMPLE_LEFT, state.getMatteLevel()));
        }

        if (AbstractMakeupState.isValidValue(state.getSparkleLevel())) {
            effects.add(createIntensityEffect(BeautyMode.FACE_TEMPLE_RIGHT, state.getSparkleLevel()));
        }
    }

    /**
     * Appends a lip reshape intensity effect for each value isValidValue accepts, passed
     * unchanged.
     */
    public static void addLipEffects(final List<YMKPrimitiveData.Effect> effects, MakeupState state) {

        if (AbstractMakeupState.isValidValue(state.getShineLevel())) {
            effects.add(createIntensityEffect(BeautyMode.LIP_SIZE, state.getShineLevel()));
        }

        if (AbstractMakeupState.isValidValue(state.getBlushLevel())) {
            effects.add(createIntensityEffect(BeautyMode.LIP_WIDTH, state.getBlushLevel()));
        }

        if (AbstractMakeupState.isValidValue(state.getBrowLevel())) {
            effects.add(createIntensityEffect(BeautyMode.LIP_HEIGHT, state.getBrowLevel()));
        }

        if (AbstractMakeupState.isValidValue(state.getEyelashLevel())) {
            effects.add(createIntensityEffect(BeautyMode.LIP_HEIGHT_UPPER, state.getEyelashLevel()));
        }

        if (AbstractMakeupState.isValidValue(state.getLipHeightLower())) {
            effects.add(createIntensityEffect(BeautyMode.LIP_HEIGHT_LOWER, state.getLipHeightLower()));
        }

        if (AbstractMakeupState.isValidValue(state.getContourLevel())) {
            effects.add(createIntensityEffect(BeautyMode.LIP_PEAK, state.getContourLevel()));
        }

        if (AbstractMakeupState.isValidValue(state.getLipPlumper())) {
            effects.add(createIntensityEffect(BeautyMode.LIP_PLUMPER, state.getLipPlumper()));
        }

        if (AbstractMakeupState.isValidValue(state.getLipWrinkle())) {
            effects.add(createIntensityEffect(BeautyMode.LIP_WRINKLE, state.getLipWrinkle()));
        }
    }

    /**
     * Appends nose reshape intensity effects, one per accepted value.
     */
    public static void addNoseEffects(final List<YMKPrimitiveData.Effect> effects, MakeupState state) {

        // The scale is cast to int before both the range check and the effect, so the check sees
        // exactly the value that is stored.
        if (AbstractMakeupState.isValidRange((int) state.getScale())) {
            effects.add(createIntensityEffect(BeautyMode.CONTOUR_NOSE, (int) state.getScale()));
        }

        if (AbstractMakeupState.isValidValue(state.getRenderWidth())) {
            effects.add(createIntensityEffect(BeautyMode.NOSE_SIZE, state.getRenderWidth()));
        }

        if (AbstractMakeupState.isValidValue(state.getRenderHeight())) {
            effects.add(createIntensityEffect(BeautyMode.NOSE_LENGTH, state.getRenderHeight()));
        }

        if (AbstractMakeupState.isValidValue(state.getOffsetX())) {
            effects.add(createIntensityEffect(BeautyMode.NOSE_BRIDGE, state.getOffsetX()));
        }

        if (AbstractMakeupState.isValidValue(state.getOffsetY())) {
            effects.add(createIntensityEffect(BeautyMode.NOSE_TIP, state.getOffsetY()));
        }

        if (AbstractMakeupState.isValidValue(state.getScaleX())) {
            effects.add(createIntensityEffect(BeautyMode.NOSE_WING, state.getScaleX()));
        }

        if (AbstractMakeupState.isValidValue(state.getScaleY())) {
            effects.add(createIntensityEffect(BeautyMode.NOSE_WIDTH, state.getScaleY()));
        }

        if (AbstractMakeupState.isValidValue(state.getEyeshadowLevel())) {
            effects.add(createIntensityEffect(BeautyMode.NOSE_ROOT, state.getEyeshadowLevel()));
        }
    }

    /**
     * The path ends with a separator, so file names can be appended directly; getTempDir relies on
     * this.
     */
    public static String getShareLookDir() {
        return Globals.getInstance().getFilesDir() + "/shareLook/";
    }

    /**
     * Example: tempName "a" gives the app files directory followed by shareLook/temp/a/, ending
     * with a separator.
     */
    public static String getTempDir(String tempName) {
        return getShareLookDir() + "temp" + File.separator + tempName + File.separator;
    }

    /**
     * Adds the .mklk extension to the given name and places the file directly in the shareLook
     * directory.
     */
    public static String getMklkPath(String mklkFileName) {
        return new File(getShareLookDir(), mklkFileName +".mklk").getPath();
    }

    /** A downloaded user-made look takes the next free custom name, as a look saved here does (saveToCustomSlot). */
    public static void onUserLookDownloaded(String lookGuid) {
        saveToCustomSlot(lookGuid);
    }

    /**
     * Gives the look the next free numbered name among custom looks and saves the counter.
     * Counting starts at the stored value (1 when none is stored), numbers below 10 get a leading
     * zero, and names already in use are skipped. Example: stored 3 with "03" and "04" taken tries
     * 03, 04, then 05, names the look "05" and stores 6.
     */
    public static void saveToCustomSlot(String name) {
        int count = PreferenceHelper.readInt("KEY_SAVE_COUNT", 1);
        List<String> nameList = PanelDataCenter.getLocalizedNamesBySource(YMKPrimitiveData.SourceType.CUSTOM);
        String defaultName;
        do {
            if (count < 10) {
                defaultName = "0" + String.valueOf(count);
            } else {
                defaultName = String.valueOf(count);
            }
            // The increment happens inside the loop, so the stored counter is one past the name
            // used and the next call starts its search after it.
            ++count;
        } while (nameList.contains(defaultName));
        // The name is wrapped in a LocalizedString that has only a default value, and is resolved
        // through getLocalizedValue before PanelDataCenter.resetLookName renames the look.
        LocalizedString localizedString = new LocalizedString();
        localizedString.setDefaultValue(defaultName);
        PanelDataCenter.resetLookName(name, localizedString.getLocalizedValue());
        PreferenceHelper.writeIntSetting("KEY_SAVE_COUNT", count);
    }

    /**
     * Writes the thumbnail into the shareLook directory as name_thumbnail.png when transparent, or
     * name_thumbnail.jpg otherwise, and returns its absolute path.
     */
    public static String saveThumbnail(String name, Bitmap thumbnail, boolean isTransparent) {
        final File file = new File(new File(getShareLookDir()), name + "_thumbnail" + (isTransparent ? ".png" : ".jpg"));

        if (isTransparent) {
            // Only the PNG path, which keeps alpha, changes the bitmap's premultiplied flag; JPEG
            // output has no alpha channel.
            thumbnail.setPremultiplied(false);
            ImageUtils2.saveBitmap(thumbnail, Bitmap.CompressFormat.PNG, file.getPath());
        } else {
            ImageUtils2.saveBitmap(thumbnail, Bitmap.CompressFormat.JPEG, file.getPath());
        }
        // The bitmap is recycled after saving, so callers must not read or draw the passed bitmap
        // afterwards.
        thumbnail.recycle();

        return file.getAbsolutePath();
    }

    /**
     * Output of buildTemplate, filled in a single pass over the effects.
     */
    public static class TemplateResult {

        /**
         * One EffectInfo per input effect, in input order.
         */
        public List<EffectInfo> effects = new ArrayList<>();
        /**
         * Color rows keyed by each effect's generated key. Every effect has an entry here, which
         * may be an empty list.
         */
        public Map<String, List<TemplateInfo>> colorsByKey = new HashMap<>();
    }
}
