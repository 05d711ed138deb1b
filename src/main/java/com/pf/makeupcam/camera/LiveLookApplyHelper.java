/*
 * Round-trips the current makeup selection through the live engine. buildLookParameters reads the
 * first setting of each BeautyMode's effect builder into a UILookParameters. getLookParameters
 * passes that, with an intensity, to BaseVenusLive and restores the -1 shimmer and gloss markers.
 * applyParametersToColors writes the engine's values back into the same MakeupColor objects, so
 * the map's settings are changed in place. applyLookParameters runs these three steps in that
 * order, no method keeps state between calls, and extractSelectedColors supplies the highlight and
 * contour colors in the same order for both directions.
 */
package com.pf.makeupcam.camera;

import com.torletro.youcammakeup.core.BaseVenusLive;
import com.torletro.youcammakeup.jniproxy.UIIntVector;
import com.torletro.youcammakeup.jniproxy.UILookParameters;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData.MakeupColor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class LiveLookApplyHelper {
    /**
     * The engine fills a fresh output object, which is returned whatever code comes back. The -1
     * markers are restored only when the code is 0.
     */
    public static UILookParameters getLookParameters(BaseVenusLive baseVenusLive, UILookParameters input, int intensity) {
        Log.debug("LiveLookApplyHelper", "GetLookParameters input params: ");
        input.print();
        UILookParameters output = new UILookParameters();
        int result = baseVenusLive.getLookParameters(input, intensity, output);
        fillUnsetParameters(result, input, output);
        return output;
    }

    /**
     * Nothing changes unless result is 0. For each of the five shimmer and gloss intensities, an
     * input of -1 replaces whatever the engine returned. For example, an input lipstick gloss of
     * -1 with an engine output of 40 ends as -1, while an input of 25 keeps the engine's value.
     */
    public static void fillUnsetParameters(int result, UILookParameters input, UILookParameters output) {
        if (result == 0) {
            Log.debug("LiveLookApplyHelper", "GetLookParameters output params: ");
            output.print();

            // A value of -1 in the input marks an invisible effect; keep that marker in the output.
            if (input.getEyeShadowShimmerIntensity() == -1)
                output.setEyeShadowShimmerIntensity(input.getEyeShadowShimmerIntensity());
            if (input.getLipstickGlossIntensity() == -1)
                output.setLipstickGlossIntensity(input.getLipstickGlossIntensity());
            if (input.getBlushShimmerIntensity() == -1)
                output.setBlushShimmerIntensity(input.getBlushShimmerIntensity());
            if (input.getLipstickShimmerIntensity() == -1)
                output.setLipstickShimmerIntensity(input.getLipstickShimmerIntensity());
            if (input.getSkinTonerShimmerIntensity() == -1)
                output.setSkinTonerShimmerIntensity(input.getSkinTonerShimmerIntensity());
        }
    }

    /**
     * Order matters: parameters are built from the map before the engine call, and the write-back
     * puts the engine's output into that same map. The builders' MakeupColor objects are therefore
     * mutated in place, and intensity goes to the engine unchanged.
     */
    public static void applyLookParameters(BaseVenusLive baseVenusLive, Map<BeautyMode, ApplyEffectCtrl.EffectBuilder> beautyModeEffectBuilderMap, int intensity) {
        UILookParameters input = buildLookParameters(beautyModeEffectBuilderMap);
        UILookParameters look = LiveLookApplyHelper.getLookParameters(baseVenusLive, input, intensity);
        applyParametersToColors(beautyModeEffectBuilderMap, look);
    }

    /**
     * A null map yields default parameters. Each mode present reads only setting 0: most modes
     * send just their first color, while eye shadow and face contour send whole color lists with a
     * count.
     */
    public static UILookParameters buildLookParameters(Map<BeautyMode, ApplyEffectCtrl.EffectBuilder> beautyModeEffectBuilderMap) {
        UILookParameters UILookParameters = new UILookParameters();
        if (beautyModeEffectBuilderMap == null) {
            return UILookParameters;
        }

        // Set eyebrow
        ApplyEffectCtrl.EffectBuilder builder = beautyModeEffectBuilderMap.get(BeautyMode.EYE_BROW);
        // Eyebrow is skipped when its color list is empty, and that list must not be null here.
        if (builder != null && !builder.getSetting(0).colors.isEmpty()) {
            UILookParameters.setEyebrowColor(builder.getSetting(0).colors.get(0).getColor());
        }

        // Set eye contact
        builder = beautyModeEffectBuilderMap.get(BeautyMode.EYE_CONTACT);
        if (builder != null) {
            List<MakeupColor> contactColor = builder.getSetting(0).colors;
            if (contactColor == null || contactColor.isEmpty()) {
                UILookParameters.setAlmeZaColor((int)LiveSettingCtrl.defaultIntensity(BeautyMode.EYE_CONTACT));
            } else {
                UILookParameters.setAlmeZaColor(contactColor.get(0).getColor());
            }
        }

        // Set eye shadow color and intensity
        builder = beautyModeEffectBuilderMap.get(BeautyMode.EYE_SHADOW);
        // Each non-null eye shadow color adds its color and its intensity together, so
        // colors.get(i) and alphaList.get(i) always describe the same shade. The count sent is the
        // list size.
        if (builder != null && builder.getSetting(0).colors != null) {
            List<MakeupColor> eyeShadowColors = builder.getSetting(0).colors;
            UIIntVector colors = new UIIntVector();
            UIIntVector alphaList = new UIIntVector();
            for (int i = 0; i < eyeShadowColors.size(); i++) {
                final MakeupColor makeupColor = eyeShadowColors.get(i);
                if (makeupColor != null) {
                    colors.add(makeupColor.getColor());
                    alphaList.add(makeupColor.getIntensity());
                }
            }
            UILookParameters.setEyeShadowColorCount(eyeShadowColors.size());
            UILookParameters.setEyeShadowColors(colors);
            UILookParameters.setEyeShadowIntensities(alphaList);
        }

        // Set eye line
        builder = beautyModeEffectBuilderMap.get(BeautyMode.EYE_LINES);
        if (builder != null) {
            // Eyeliner, eyelash, lipstick, skin toner and blush all read colors.get(0) with no
            // emptiness check, so a present builder for any of these modes must carry at least one
            // color.
            UILookParameters.setEyelinerColor(builder.getSetting(0).colors.get(0).getColor());
        }

        // Set eye lashes
        builder = beautyModeEffectBuilderMap.get(BeautyMode.EYE_LASHES);
        if (builder != null) {
            UILookParameters.setEyelashColor(builder.getSetting(0).colors.get(0).getColor());
        }

        // Set lip
        builder = beautyModeEffectBuilderMap.get(BeautyMode.LIP_STICK);
        if (builder != null) {
            UILookParameters.setLipstickColor(builder.getSetting(0).colors.get(0).getColor());
        }

        // Set hair dye color
        builder = beautyModeEffectBuilderMap.get(BeautyMode.HAIR_DYE);
        if (builder != null) {
            // A PeltaRelPayload takes priority, and its first color's getColorValue() is sent.
            // Otherwise the first plain color is used, and an empty list sends nothing.
            Object rawPayload = builder.getSetting(0).payload;
            if (rawPayload instanceof PeltaRelPayload) {
                PeltaRelPayload peltaRelPayload = (PeltaRelPayload) rawPayload;
                if (!peltaRelPayload.getColors().isEmpty()) {
                    UILookParameters.setPeltaRelColor(peltaRelPayload.getColors().get(0).getColorValue());
                }
            } else if (!builder.getSetting(0).colors.isEmpty()) {
                UILookParameters.setPeltaRelColor(builder.getSetting(0).colors.get(0).getColor());
            }

        }

        // Set skin toner and intensity
        builder = beautyModeEffectBuilderMap.get(BeautyMode.SKIN_TONER);
        if (builder != null) {
            UILookParameters.setSkinTonerColor(builder.getSetting(0).colors.get(0).getColor());
        }

        // Set blush
        builder = beautyModeEffectBuilderMap.get(BeautyMode.BLUSH);
        if (builder != null) {
            UILookParameters.setBlushColor(builder.getSetting(0).colors.get(0).getColor());
        }

        // Set face contour(Highlight, Contour)
        builder = beautyModeEffectBuilderMap.get(BeautyMode.FACE_CONTOUR);
        if (builder != null) {
            Object payload = builder.getSetting(0).payload;
            // Contour colors are sent only for a HighlightContourSettings payload that has a
            // highlight or contour item. They come from extractSelectedColors, so at most two are
            // sent, highlight first.
            if (payload instanceof HighlightContourSettings) {
                HighlightContourSettings hcs = (HighlightContourSettings) payload;
                if (hcs.getContour() != null || hcs.getHighlight() != null) {
                    List<MakeupColor> eyeShadowColors = extractSelectedColors(hcs);
                    UIIntVector colors = new UIIntVector();
                    for (int i = 0; i < eyeShadowColors.size(); i++) {
                        final MakeupColor makeupColor = eyeShadowColors.get(i);
                        if (makeupColor != null) {
                            colors.add(makeupColor.getColor());
                        }
                    }
                    UILookParameters.setFaceContourColorCount(eyeShadowColors.size());
                    UILookParameters.setFaceContourColors(colors);
                }
            }
        }

        return UILookParameters;
    }

    /**
     * Mirrors buildLookParameters: for each mode present, the engine's values overwrite setting
     * 0's colors in place. Modes absent from the map are untouched, and the map must not be null
     * here.
     */
    public static void applyParametersToColors(Map<BeautyMode, ApplyEffectCtrl.EffectBuilder> beautyModeEffectBuilderMap, UILookParameters look) {

        // Set eyebrow
        ApplyEffectCtrl.EffectBuilder builder = beautyModeEffectBuilderMap.get(BeautyMode.EYE_BROW);
        if (builder != null && !builder.getSetting(0).colors.isEmpty()) {
            builder.getSetting(0).colors.get(0).setColor(look.getEyebrowColor());
        }

        // Set eye contact
        builder = beautyModeEffectBuilderMap.get(BeautyMode.EYE_CONTACT);
        if (builder != null) {
            List<MakeupColor> contactColor = builder.getSetting(0).colors;
            // A null or empty contact color list gets nothing written back.
            if (contactColor == null || contactColor.isEmpty()) {

            } else {
                contactColor.get(0).setColor(look.getAlmeZaColor());
            }
        }

        // Set eye shadow color and intensity
        builder = beautyModeEffectBuilderMap.get(BeautyMode.EYE_SHADOW);
        if (builder != null && builder.getSetting(0).colors != null) {
            int expectedColorCount = look.getEyeShadowColorCount();
            List<MakeupColor> eyeShadowColors = builder.getSetting(0).colors;
            // Write-back needs at least as many stored colors as the engine returned. With 3
            // stored colors, a returned count of 2 updates the first two, while a count of 4 skips
            // eye shadow entirely. Null entries within that range are skipped but still use up
            // their index.
            if (eyeShadowColors.size() >= expectedColorCount) {
                UIIntVector colors = new UIIntVector();
                UIIntVector alphaList = new UIIntVector();
                look.getEyeShadowColors(colors);
                look.getEyeShadowIntensities(alphaList);
                for (int i = 0; i < expectedColorCount; i++) {
                    final MakeupColor makeupColor = eyeShadowColors.get(i);
                    if (makeupColor != null) {
                        makeupColor.setColor(colors.get(i));
                        makeupColor.setIntensity(alphaList.get(i));
                    }
                }

                // Sync to additional color list in multiple eye shadow case
                Object eyeShadowPayload = builder.getSetting(0).payload;
                // For a MakeupSettingsList payload, the i-th additional setting receives the i-th
                // returned color. It lands on the entry of that setting's color list at the index
                // its getIntensity() returns, and intensities are not copied here.
                if (eyeShadowPayload instanceof MakeupSettingsList) {
                    MakeupSettingsList eyeshadowSettings = (MakeupSettingsList) eyeShadowPayload;
                    List<MakeupSettingsList.MakeupColorSetting> additionalSettings = eyeshadowSettings.getSettings();
                    for (int i = 0; i < additionalSettings.size(); i++) {
                        MakeupSettingsList.MakeupColorSetting additionalSetting = additionalSettings.get(i);
                        MakeupColor color = additionalSetting.getColors().get(additionalSetting.getIntensity());
                        color.setColor(colors.get(i));
                    }
                }
            }
        }

        // Set eye line
        builder = beautyModeEffectBuilderMap.get(BeautyMode.EYE_LINES);
        if (builder != null) {
            builder.getSetting(0).colors.get(0).setColor(look.getEyelinerColor());
        }

        // Set eye lashes
        builder = beautyModeEffectBuilderMap.get(BeautyMode.EYE_LASHES);
        if (builder != null) {
            builder.getSetting(0).colors.get(0).setColor(look.getEyelashColor());
        }

        // Set lip
        builder = beautyModeEffectBuilderMap.get(BeautyMode.LIP_STICK);
        if (builder != null) {
            builder.getSetting(0).colors.get(0).setColor(look.getLipstickColor());
        }

        // Set hair dye color
        builder = beautyModeEffectBuilderMap.get(BeautyMode.HAIR_DYE);
        if (builder != null) {
            Object rawPayload = builder.getSetting(0).payload;
            if (rawPayload instanceof PeltaRelPayload) {
                PeltaRelPayload peltaRelPayload = (PeltaRelPayload) rawPayload;
                if (!peltaRelPayload.getColors().isEmpty()) {
                    // For a PeltaRelPayload, the returned hair dye color is stored in the first
                    // payload color's name field rather than through setColor.
                    peltaRelPayload.getColors().get(0).name = look.getPeltaRelColor();
                }
            } else if (!builder.getSetting(0).colors.isEmpty()) {
                builder.getSetting(0).colors.get(0).setColor(look.getPeltaRelColor());
            }
        }

        // Set skin toner and intensity
        builder = beautyModeEffectBuilderMap.get(BeautyMode.SKIN_TONER);
        if (builder != null) {
            builder.getSetting(0).colors.get(0).setColor(look.getSkinTonerColor());
        }

        // Set blush
        builder = beautyModeEffectBuilderMap.get(BeautyMode.BLUSH);
        if (builder != null) {
            builder.getSetting(0).colors.get(0).setColor(look.getBlushColor());
        }

        // Set face contour(Highlight, Contour)
        builder = beautyModeEffectBuilderMap.get(BeautyMode.FACE_CONTOUR);
        if (builder != null) {
            Object payload = builder.getSetting(0).payload;
            if (payload instanceof HighlightContourSettings) {
                HighlightContourSettings hcs = (HighlightContourSettings) payload;
                if (hcs.getContour() != null || hcs.getHighlight() != null) {
                    int expectedColorCount = look.getFaceContourColorCount();
                    List<MakeupColor> faceContourColors = extractSelectedColors(hcs);
                    // When fewer highlight and contour colors are selected than the engine
                    // returned, the method returns and contour colors stay unchanged. This is the
                    // last block, so no other mode is skipped. For example, a count of 2 with only
                    // a highlight selected writes nothing.
                    if (faceContourColors.size() < expectedColorCount) {
                        return;
                    }

                    UIIntVector colors = new UIIntVector();
                    look.getFaceContourColors(colors);
                    for (int i = 0; i < expectedColorCount; i++) {
                        final MakeupColor makeupColor = faceContourColors.get(i);
                        if (makeupColor != null) {
                            makeupColor.setColor(colors.get(i));
                        }
                    }
                }
            }
        }
    }

    /**
     * Collects at most two colors, highlight before contour, each taken at its item's
     * getColorIndex() only when that index lies in [0, size). For example, a highlight with 2
     * colors and index 3 is left out, so only a valid contour color comes back. Both build and
     * write-back pair colors with engine indices by this order.
     */
    public static List<MakeupColor> extractSelectedColors(HighlightContourSettings payload) {
        HighlightContourSettings.MakeupItemSetting highlight = payload.getHighlight();
        HighlightContourSettings.MakeupItemSetting contour = payload.getContour();
        List<MakeupColor> list = new ArrayList<>(2);
        if (highlight != null && highlight.getColorIndex() >= 0 && highlight.getColors().size() > highlight.getColorIndex()) {
            list.add(highlight.getColors().get(highlight.getColorIndex()));
        }
        if (contour != null && contour.getColorIndex() >= 0 && contour.getColors().size() > contour.getColorIndex()) {
            list.add(contour.getColors().get(contour.getColorIndex()));
        }
        return list;
    }
}
