/*
 * Serializes a makeup template into one XML file through a single XmlPull serializer and copies
 * the image files the XML refers to into folders beside it. generate opens the document and the
 * root makeup element, then writes either the content's patterns and palettes (legacy mode) or the
 * shared effects followed by the presets, and only then writes the buffered XML to disk. The write
 * methods nest into one another: effects lead to pattern groups, patterns to masks and pattern
 * palettes, and palettes to colors and supported patterns. Because they share the serializer, each
 * method must close exactly the tags it opens and must write its attributes before any child
 * element or text. Lookups go to PanelDataCenter and to DAOs over DatabaseHelper's database, and
 * many of the write methods rethrow failures wrapped by ExceptionUtils.
 */
package com.torletro.youcammakeup.template;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Xml;

import com.torletro.youcammakeup.template.PanelDataCenter.MaskColorList;
import com.torletro.youcammakeup.template.PanelDataCenter.TattooMask;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.primitives.Floats;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.ListConcats;
import com.pf.common.utility.Log;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.DateUtils2;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData.ItemInfo;
import com.pf.ymk.model.YMKPrimitiveData.MakeupColor;
import com.pf.ymk.model.YMKPrimitiveData.Mask;
import com.pf.ymk.model.YMKPrimitiveData.PaletteData;
import com.pf.ymk.template.EffectInfo;
import com.pf.ymk.template.Palette;
import com.pf.ymk.template.PatternInfo;
import com.pf.ymk.template.TemplateConsts;
import com.pf.ymk.template.TemplateInfo;

import app.info.ProductInfo;
import color.ColorDao;
import app.multilayer.DatabaseHelper;
import favoritelook.FavoriteLook;
import data.favoritelook.LookRecord;
import app.cydatro.PelneVel;
import app.palette.ColorInfoQuery;
import palette.PaletteStyle;
import palette.PaletteStyleDao;
import pattern.palette.db.PeltaRelCatalog;
import pattern.palette.db.PatternPaletteInfo;
import pattern.palette.db.PatternPaletteInfoDao;
import style.StyleDao;
import style.StyleInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

/**
 * One instance serves one export. The constructor fixes the destination, the data and the format
 * switches, and generate drives the shared serializer from the start of the document to its end;
 * the public write helpers depend on generate having already pointed that serializer at its
 * output.
 */
public class TemplateXmlWriter
{
    /**
     * folderPath is joined by plain string concatenation, with no separator added, to the output
     * file name, to the thumb folder and to the per-component folders that receive copied images.
     */
    public final TemplateUtils.OutputInfo outputConfig;
    /**
     * Its content supplies the looks, look records, look categories, effects, color pieces,
     * patterns and palettes that the write methods walk, along with the extended-format flag and
     * the content version.
     */
    public final TemplateUtils.TemplateData makeupData;
    /**
     * Selects the layout of the makeup element: true writes the category element built from
     * patterns and palettes, false writes effects and presets. It is also one of the two
     * conditions for isExtendedFormat.
     */
    public final boolean legacyMode;
    /**
     * Written as the root version attribute, except in extended format, where the content's own
     * version is written instead.
     */
    public final float version;
    /**
     * One serializer per writer. generate sets its output to an in-memory StringWriter, and every
     * startTag, attribute and text call in this class goes through it.
     */
    public final XmlSerializer serializer =  Xml.newSerializer();

    public TemplateXmlWriter(TemplateUtils.OutputInfo outputConfig, TemplateUtils.TemplateData makeupData, boolean legacyMode, float version) {
        this.outputConfig = outputConfig;
        this.makeupData = makeupData;
        this.legacyMode = legacyMode;
        this.version = version;
    }

    /**
     * Builds the whole XML in memory and then writes it to folderPath + fileName. Any failure is
     * logged and rethrown wrapped, so a caller sees the error instead of a partial document.
     */
    public void generate() {
        // No separator is inserted here, so folderPath must already end with one for the file to
        // land inside that folder.
        final String filePath = outputConfig.folderPath + outputConfig.fileName;
        // The result is ignored because mkdirs also returns false when the folder already exists,
        // and that case is normal here.
        ensureDirectory(outputConfig.folderPath);
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                // If the file cannot be created, generate returns quietly, writing nothing and
                // raising no error.
                if (!file.createNewFile()) {
                    return;
                }
            }

            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            // The XML is collected in a StringWriter and the file is opened only after endDocument
            // succeeds, so a failure partway through leaves the file as it was before (empty when
            // it was just created).
            StringWriter stringWriter = new StringWriter();
            serializer.setOutput(stringWriter);
            serializer.startDocument("UTF-8", true);

            startTag("makeup");
            // A fixed content_version string is written ahead of the version attribute on every
            // document.
            writeAttribute("content_version", "61300");
            // Version is printed with one decimal place under Locale.US, so the decimal mark is
            // always a point. For example, 3.0 gives "3.0" and 1.25 gives "1.3".
            if (isExtendedFormat()) {
                writeAttribute("version", String.format(Locale.US, "%.1f", makeupData.content.version));
            }
            else {
                writeAttribute("version", String.format(Locale.US, "%.1f", version));
            }
            // These comments must come after the makeup attributes, because writing a comment ends
            // the start tag and no attribute can be added to makeup after that.
            serializer.comment("From Android");
            serializer.comment(ProductInfo.getBuildNumber());
            serializer.comment(DateUtils2.formatDateWithPattern(new Date(), "yyyyMMdd"));
            
            // The two layouts are exclusive: legacy documents carry patterns and palettes under
            // one category element, and the other layout carries the effect elements followed by
            // the presets element.
            if (legacyMode) {
                writePatternsAndPalettes();
            }
            else {
                writeEffects();
                writePresets();
            }
            endTag("makeup");

            // endDocument closes any open elements and flushes the serializer into the
            // StringWriter before its text is copied to the file.
            serializer.endDocument();

            // The FileWriter replaces any previous contents, and try-with-resources closes it even
            // when write throws.
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
                writer.write(stringWriter.toString());
            }
        }
        catch (Throwable e) {
            // The failure is logged under TAG before it is rethrown wrapped, so it is recorded
            // even if a caller swallows the rethrown exception.
            Log.errorWithThrowable(TAG, "generate error.", e);
            throw ExceptionUtils.wrap(e);
        }
    }

    /**
     * Writes one preset element for each look, in list order. The preset carries the look's
     * identity, images, localized texts, the look categories, and effect elements regrouped from
     * the whole effect list.
     */
    public final void writePresets() {
        try {
            // Preset thumbnails are copied into a thumb folder directly under folderPath. Their
            // XML path is built with an empty component name, which keeps them apart from the
            // per-component thumb folders that writePatterns uses.
            final String thumbDir = outputConfig.folderPath + "/thumb/";
            ensureDirectory(thumbDir);
            startTag("presets");

            for (int i = 0; i < makeupData.content.looks.size(); ++i) {
                final FavoriteLook favoriteLookPackage = makeupData.content.looks.get(i);
                LookRecord look = null;
                // The look record is found by a linear search on guid, and the first match wins.
                // When no record matches, look stays null and look_type falls back to the USERMADE
                // key.
                for (LookRecord record : makeupData.content.lookRecords) {
                    if (record.getGuid().equals(favoriteLookPackage.getGuid())) {
                        look = record;
                        break;
                    }
                }
                
                startTag("preset");
                writeAttribute("guid", favoriteLookPackage.getGuid());

                final String thumbnail = favoriteLookPackage.getThumbnail();
                // The thumbnail path is rewritten for the output while the source file is copied
                // into thumbDir. The preview image path is rewritten but its file is not copied
                // here.
                writeAttribute("thumbnail", TemplateUtils.toOutputPath("", thumbnail));
                TemplateUtils.copyToFolder(thumbnail, thumbDir);
                
                writeAttribute("preview_image", TemplateUtils.toOutputPath("", favoriteLookPackage.getPreviewImage()));
                writeAttribute("look_type", look != null ? look.getType() : PanelDataCenter.LookType.USERMADE.getKey());
                writeAttribute("supported_mode", PanelDataCenter.SupportMode.valueOf(favoriteLookPackage.getSupportMode()).getXml());

                startTag("name");
                // writeLocalizedText emits one child element per locale that has text, so a name
                // without any localized entries leaves an empty name element.
                writeLocalizedText(favoriteLookPackage.getName());
                endTag("name");

                startTag("description");
                writeLocalizedText(favoriteLookPackage.getDescription());
                endTag("description");
                {
                    startTag("look_categories");
                    startTag("look_category");

                    // The same category block is rebuilt for every preset from all look
                    // categories. If two categories share a locale, JSONObject.put keeps the later
                    // name.
                    JSONObject jsonObject = new JSONObject();
                    for (PelneVel category : makeupData.content.lookCategories) {
                        jsonObject.put(category.getLocale(), category.getName());
                    }
                    writeLocalizedText(jsonObject.toString());

                    endTag("look_category");
                    endTag("look_categories");
                }

                // Effects are grouped by their thumbnail path, which this code uses as the effect
                // category. The map is rebuilt from the full effect list for each preset, so every
                // preset gets the same effect elements, and HashMap iteration leaves the category
                // order unspecified.
                Map <String, List <EffectInfo>> categoryMap = new HashMap<>();
                for (EffectInfo info : makeupData.content.effects) {
                    List <EffectInfo> tmpList = categoryMap.get(info.getThumbnailPath());
                    // A fresh list is created only when the category has no entries yet; otherwise
                    // the effect is appended to the existing list and the same list is put back.
                    if (CollectionUtils.isCollectionEmpty(tmpList)) {
                        tmpList = new ArrayList<>();
                    }
                    tmpList.add(info);
                    categoryMap.put(info.getThumbnailPath(), tmpList);
                }

                // face_art effects each get their own effect element. Every other category gets
                // one effect element for its whole list, whose scalar entries writeEffectEntries
                // reads from the list's first effect.
                for (String category : categoryMap.keySet()) {
                    List <EffectInfo> infos = null;
                    switch (category) {
                        case "face_art":
                            infos = categoryMap.get(category);
                            Objects.requireNonNull(infos);
                            for (EffectInfo info : infos) {
                                startTag("effect");
                                writeEffectEntries(Collections.singletonList((info)));
                                endTag("effect");
                            }
                            break;
                        default:
                            startTag("effect");
                            writeEffectEntries(categoryMap.get(category));
                            endTag("effect");
                            break;
                    }
                }

                endTag("preset");
            }
            endTag("presets");
        }
        catch (Throwable e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    /**
     * Legacy layout: a single element named after the content's category holds a patterns section
     * and then a palettes (or, for skin_toner, colors) section.
     */
    public final void writePatternsAndPalettes() {
        // At least one pattern or palette is required, because the category below is read with
        // get(0) from their combined categories.
        if (CollectionUtils.isCollectionEmpty(makeupData.content.patterns) && CollectionUtils.isCollectionEmpty(makeupData.content.palettes)) {
            throw new RuntimeException("No any pattern or palette!");
        }

        try {
            // The category lists are joined patterns first and palettes second, and element 0 of
            // the result names the section. When patterns exist, the first pattern's category is
            // used.
            final String category = (String) ListConcats.concatenateArrays(
                Lists.transform(ImmutableList.<PatternInfo>copyOf(makeupData.content.patterns), PatternInfo::getCategory),
                Lists.transform(ImmutableList.<Palette>copyOf(makeupData.content.palettes), Palette::getCategory)
            ).get(0);

            startTag(category);

            // Write patterns
            if (!CollectionUtils.isCollectionEmpty(makeupData.content.patterns)) {
                // Lists.transform gives a lazy view, so findPattern runs while writePatterns
                // iterates, and patterns it cannot find come back as null and are skipped there.
                // The palette guid is null, so eye_contact masks get no defaultcolorguid
                // attribute.
                writePatterns(Lists.transform(ImmutableList.copyOf(makeupData.content.patterns), TemplateXmlWriter::toPrimitivePattern), category, TemplateUtils.effectTypeToEffectExportName(category), null);
            }

            // Write palettes
            if (!CollectionUtils.isCollectionEmpty(makeupData.content.palettes)) {
                // skin_toner palettes become color elements inside colors. All other categories
                // write palette elements inside palettes, using a category-specific writer, and
                // each palette is loaded once by its guid.
                switch (category) {
                    case "skin_toner":
                        startTag("colors");
                        for (Palette palette : makeupData.content.palettes) {
                            final PaletteData paletteData = PanelDataCenter.loadLookData(palette.getGuid());
                            writeColorPalette(paletteData);
                        }
                        endTag("colors");
                        break;
                    default:
                        startTag("palettes");
                        for (Palette palette : makeupData.content.palettes) {
                            final PaletteData paletteData = PanelDataCenter.loadLookData(palette.getGuid());
                            switch (category) {
                                case "eye_contact":
                                    // eye_contact palettes here have no real pattern, so
                                    // ItemInfo.DEFAULT's guid is used as the pattern key when
                                    // color intensities and radius are looked up.
                                    writeAlmeZaPalette(paletteData, ItemInfo.DEFAULT.getGuid());
                                    break;
                                case "hair_dye":
                                    writePeltaRelPalette(paletteData);
                                    break;
                                default:
                                    writePalette(paletteData, category, TemplateUtils.effectTypeToEffectExportName(category));
                                    break;
                            }
                        }
                        endTag("palettes");
                        break;
                }
            }

            endTag(category);
        } catch (Throwable e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    /**
     * Writes one element per effect category. Categories without grouping get one element per
     * effect, while face_art, face_contour_pattern, eye_shadow and hair_dye effects are pooled and
     * written afterwards as one element each.
     */
    public final void writeEffects() {
        try {
            // The effects are shared by all looks, so they are written once when any look exists.
            if (!makeupData.content.looks.isEmpty()) {
                List<EffectInfo> fentaRixEffectGroup = new ArrayList<>();
                List<EffectInfo> faceContourPatternEffectGroup = new ArrayList<>();
                List<EffectInfo> eyeShadowEffectGroup = new ArrayList<>();
                List<EffectInfo> peltaRelEffectGroup = new ArrayList<>();
                // The switch sorts grouped categories into their lists and continues, so only
                // ungrouped effects reach the per-effect writing below. A null thumbnail path
                // would make the string switch throw, and that exception is rethrown wrapped.
                for (EffectInfo info : makeupData.content.effects) {
                    final String category = info.getThumbnailPath();
                    switch (category) {
                        case "face_art":
                            fentaRixEffectGroup.add(info);
                            continue;
                        case "face_contour_pattern":
                            faceContourPatternEffectGroup.add(info);
                            continue;
                        case "eye_shadow":
                            eyeShadowEffectGroup.add(info);
                            continue;
                        case "nose_enhancement":
                            // nose_enhancement effects are dropped from this section.
                            continue;
                        case "hair_dye":
                            peltaRelEffectGroup.add(info);
                            continue;
                    }
                    startTag(category);
                    // An effect with an empty asset path gets no patterns, but its style and
                    // palettes are still written inside its category element.
                    if (!TextUtils.isEmpty(info.getAssetPath())) {
                        writeEffectGroup(Collections.singletonList(info));
                    }
                    writeInnerStyle(info);
                    writeEffectPalettes(info);
                    endTag(category);
                }

                // The pooled groups follow all ungrouped categories, always in this order.
                // face_art writes patterns only, while the other three also write their palettes
                // through writeTypedPalettes.
                if (!fentaRixEffectGroup.isEmpty()) {
                    startTag("face_art");
                    writeEffectGroup(fentaRixEffectGroup);
                    endTag("face_art");
                }
                if (!CollectionUtils.isCollectionEmpty(faceContourPatternEffectGroup)) {
                    startTag("face_contour_pattern");
                    writeEffectGroup(faceContourPatternEffectGroup);
                    writeTypedPalettes(faceContourPatternEffectGroup, "face_contour_pattern");
                    endTag("face_contour_pattern");
                }
                if (!CollectionUtils.isCollectionEmpty(eyeShadowEffectGroup)) {
                    startTag("eye_shadow");
                    writeEffectGroup(eyeShadowEffectGroup);
                    writeTypedPalettes(eyeShadowEffectGroup, "eye_shadow");
                    endTag("eye_shadow");
                }
                if (!CollectionUtils.isCollectionEmpty(peltaRelEffectGroup)) {
                    startTag("hair_dye");
                    writeEffectGroup(peltaRelEffectGroup);
                    writeTypedPalettes(peltaRelEffectGroup, "hair_dye");
                    endTag("hair_dye");
                }
            }
        } catch (Throwable e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    /**
     * Resolves the effect's palette to a PaletteStyle and then to a StyleInfo, and writes one
     * style element with its guid, inner ratio and feather strength. If either lookup finds
     * nothing, no styles element is written.
     */
    public final void writeInnerStyle(EffectInfo info) {
        PaletteStyle paletteStyle = PaletteStyleDao.getStyle(DatabaseHelper.getDatabase(), TemplateUtils.getPaletteGuid(info));
        StyleInfo style = null;
        if (paletteStyle != null) {
            style = StyleDao.getStyle(DatabaseHelper.getDatabase(), paletteStyle.getStyleGuid());
        }
        if (style == null) {
            return;
        }
        try {
            startTag("styles");
            startTag("style");
            writeAttribute("guid", style.getGuid());
            writeAttribute("inner_ratio", style.getInnerRatio());
            writeAttribute("feather_strength", style.getFeatherStrength());
            endTag("style");
            endTag("styles");
        }
        catch (Throwable e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    /**
     * Writes the palette's style link as a style_guid element whose text is the style guid. If the
     * palette has no PaletteStyle, nothing is written.
     */
    public final void writeStyleGuid(String paletteGuid) {
        PaletteStyle paletteStyle = PaletteStyleDao.getStyle(DatabaseHelper.getDatabase(), paletteGuid);
        if (paletteStyle == null) {
            return;
        }
        try {
            startTag("styles");
            startTag("style_guid");
            // These go through writeIntAttribute, so a ratio or strength of -1 is left out.
            writeIntAttribute("inner_ratio", paletteStyle.getInnerRatio());
            writeIntAttribute("feather_strength", paletteStyle.getFeatherStrength());
            writeText(paletteStyle.getStyleGuid());
            endTag("style_guid");
            endTag("styles");
        }
        catch (Throwable e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    /**
     * Writes one palettes element for a pooled effect group. The eye_shadow and
     * face_contour_pattern groups resolve their palettes through the effects' palette guids,
     * hair_dye delegates to writePeltaRelPalettes, and any other category yields an empty palettes
     * element.
     */
    public final void writeTypedPalettes(List<EffectInfo> effectInfos, String category) throws IOException {
        startTag("palettes");
        switch (category) {
            case "eye_shadow":
            case "face_contour_pattern": {
                // Collect all palettes and write them.
                Collection<String> paletteGuids = new ArrayList<>();
                for (EffectInfo effectInfo : effectInfos) {
                    final String paletteGuid = TemplateUtils.getPaletteGuid(effectInfo);
                    // Guids are collected uniquely in first-seen order. For example, effects with
                    // palettes A, A and B write A and then B, but if any effect has an empty or
                    // unavailable palette guid, no palette is written at all.
                    if (!TextUtils.isEmpty(paletteGuid) && PanelDataCenter.isLookAvailable(paletteGuid)) {
                        if (!paletteGuids.contains(paletteGuid)) {
                            paletteGuids.add(paletteGuid);
                        }
                    } else {
                        // The palettes tag is closed before the early return so that the caller's
                        // element nesting stays balanced.
                        endTag("palettes");
                        return;
                    }
                }

                for (String paletteGuid : paletteGuids) {
                    PaletteData paletteData = PanelDataCenter.getPalette(paletteGuid, false);
                    writePalette(paletteData, category, TemplateUtils.effectTypeToEffectExportName(category));
                }
                break;
            }
            case "hair_dye":
                writePeltaRelPalettes(effectInfos);
                break;
        }
        endTag("palettes");
    }

    /**
     * Writes the palette referenced by a single effect. Nothing is written when the effect has no
     * palette guid or PanelDataCenter reports the palette as unavailable.
     */
    public final void writeEffectPalettes(EffectInfo effectInfo) throws IOException {
        final String paletteGuid = TemplateUtils.getPaletteGuid(effectInfo);
        if (TextUtils.isEmpty(paletteGuid) || !PanelDataCenter.isLookAvailable(paletteGuid)) {
            return;
        }
        PaletteData paletteData = PanelDataCenter.getPalette(paletteGuid, false);

        final String category = effectInfo.getThumbnailPath();
        // skin_toner palettes are written as a colors element; every other category gets a
        // palettes element with one palette chosen by category-specific rules.
        switch (category) {
            case "skin_toner": {
                startTag("colors");
                writeColorPalette(paletteData);
                endTag("colors");
                break;
            }
            default: {
                startTag("palettes");
                switch (category) {
                    case "hair_dye":
                        writePeltaRelPalette(paletteData);
                        break;
                    case "eye_contact":
                        // For eye_contact, the effect's asset path is the pattern guid used to
                        // look up the palette's color intensities and radius.
                        writeAlmeZaPalette(paletteData, effectInfo.getAssetPath());
                        break;
                    case "wig":
                        // For wig, the asset path is passed as the guid that writePaletteIfChanged
                        // compares against the look's default palette.
                        writeWigPalette(paletteData, effectInfo.getAssetPath());
                        break;
                    default:
                        writePalette(paletteData, effectInfo.getThumbnailPath(), TemplateUtils.effectTypeToEffectExportName(effectInfo.getThumbnailPath()));
                        break;
                }
                endTag("palettes");
                break;
            }
        }
    }

    /**
     * Builds the pattern set for a group of effects and writes it as one patterns section. The set
     * holds each effect's own pattern plus the patterns linked to the effects' palettes.
     */
    public final void writeEffectGroup(List<EffectInfo> effectInfos) {

        // Collect the patterns of the effects' palettes as well as the effects' own patterns.

        Collection<String> patternGuids = new HashSet<>();
        Collection<String> paletteGuids = new HashSet<>();
        for (EffectInfo info : effectInfos) {
            // Skip SKU templates
            if (!SkuTemplateUtils.isSkuMode(SkuTemplateUtils.beautyModeForName(info.getThumbnailPath()))) {
                paletteGuids.add(TemplateUtils.getPaletteGuid(info));
            }
        }
        for (String paletteGuid : paletteGuids) {
            // HashSets remove duplicates between palettes, so a pattern shared by two palettes is
            // written once. They also leave the pattern order in the XML unspecified.
            patternGuids.addAll(PanelDataCenter.listPatternIds(paletteGuid, null));
        }
        for (EffectInfo info : effectInfos) {
            patternGuids.add(info.getAssetPath());
        }

        // The group must not be empty: its first effect supplies the category and the palette guid
        // passed down to the masks. The callers in writeEffects pass only singleton lists or
        // non-empty groups.
        final String category = effectInfos.get(0).getThumbnailPath();

        // Exclude missing patterns and those filtered out by their texture mode
        Collection<ItemInfo> patternItemInfos = new ArrayList<>();
        for (String guid : patternGuids) {
            ItemInfo itemInfo = PanelDataCenter.findPattern(guid);
            // A guid is dropped when PanelDataCenter has no pattern for it or when its texture
            // mode is unsupported in this category.
            if (itemInfo != null && !TemplateUtils.isTextureModeUnsupported(category, itemInfo.getTextureSupportedMode())) {
                patternItemInfos.add(itemInfo);
            }
        }

        // When every candidate is filtered out, no patterns element is written at all.
        if (patternItemInfos.isEmpty()) {
            return;
        }
        
        writePatterns(patternItemInfos, category, TemplateUtils.effectTypeToEffectExportName(category), TemplateUtils.getPaletteGuid(effectInfos.get(0)));
    }

    /**
     * Writes up to three mask sections under the current pattern, always in the order
     * pattern_mask, colored_mask, tattoo_mask. Each section is omitted when its source list is
     * empty.
     */
    public final void writeMasks(String patternGuid, String paletteGuid, String componentName, String outFolderName) {
        try {
            writePatternMask(patternGuid, paletteGuid, componentName, outFolderName);
            writeColoredMasks(patternGuid, componentName, outFolderName);
            writeTattooMask(patternGuid, componentName, outFolderName);
        }
        catch (Throwable e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    /**
     * Writes one mask element per stored mask of the pattern. The attributes are chosen by
     * component name, and every image a mask refers to is copied into outFolderName while its XML
     * path is rewritten through toOutputPath.
     */
    public final void writePatternMask(String patternGuid, String paletteGuid, String componentName, String outFolderName) throws IOException {
        List<Mask> masks = PanelDataCenter.getMasks2(patternGuid);
        if (masks.isEmpty()) {
            return;
        }

        startTag("pattern_mask");
        for (Mask mask : masks) {
            startTag("mask");

            // The component decides which geometry and image attributes apply. Points equal to
            // UNSET_POINT and empty strings are skipped by the helpers, so a mask only carries the
            // values it actually has.
            switch (componentName) {
                case "eye_brow":
                {
                    writePointAttribute("browhead", mask.getBrowHead());
                    writePointAttribute("browtop", mask.getBrowTop());
                    writePointAttribute("browtail", mask.getBrowTail());
                    writePointAttribute("basicbrowhead", mask.getBasicBrowHead());
                    writePointAttribute("basicbrowtail", mask.getBasicBrowTail());
                    writePointAttribute("basicbrowtop", mask.getBasicBrowTop());
                    writePointAttribute("basiceyehead", mask.getBasicEyeHead());
                    writePointAttribute("basiceyetail", mask.getBasicEyeTail());
                    writePointAttribute("basiceyetop", mask.getBasicEyeTop());
                    writePointAttribute("browhead3d", mask.getBrowHead3d());
                    writePointAttribute("browtop3d", mask.getBrowTop3d());
                    writePointAttribute("browtail3d", mask.getBrowTail3d());
                    // For these brow adjustments -1000 marks an unset value and is omitted.
                    // Definition and oversized ratio use -1 instead.
                    writeIntAttributeIfChanged("browcurvature", mask.getBrowCurvature(), -1000);
                    writeIntAttributeIfChanged("browthickness", mask.getBrowThickness(), -1000);
                    writeIntAttributeIfChanged("browpositionx", mask.getBrowPositionX(), -1000);
                    writeIntAttributeIfChanged("browpositiony", mask.getBrowPositionY(), -1000);
                    writeIntAttributeIfChanged("browdefinition", mask.getBrowDefinition(), -1);
                    writeIntAttributeIfChanged("oversizedratio", mask.getOversizedRatio(), -1);
                    writePointAttribute("upperhead3d", mask.getUpperHead3d());
                    writePointAttribute("uppermiddle3d", mask.getUpperMiddle3d());
                    writePointAttribute("uppertail3d", mask.getUpperTail3d());
                    writePointAttribute("lowerhead3d", mask.getLowerHead3d());
                    writePointAttribute("lowermiddle3d", mask.getLowerMiddle3d());
                    writePointAttribute("lowertail3d", mask.getLowerTail3d());
                    writeIntAttributeIfChanged("browheadlocation", mask.getBrowHeadLocation(), -1000);
                    writeIntAttributeIfChanged("browtaillocation", mask.getBrowTailLocation(), -1000);

                    // The four optional brow images are written and copied only when present, so a
                    // 2D-only brow mask carries no 3D file attributes.
                    final String shapeSrc = mask.getShapeSrc();
                    if (!TextUtils.isEmpty(shapeSrc)) {
                        writeAttribute("shapesrc", TemplateUtils.toOutputPath(componentName, shapeSrc));
                        TemplateUtils.copyToFolder(shapeSrc, outFolderName);
                    }

                    final String brushSrc = mask.getImagePath();
                    if (!TextUtils.isEmpty(brushSrc)) {
                        writeAttribute("src", TemplateUtils.toOutputPath(componentName, brushSrc));
                        TemplateUtils.copyToFolder(brushSrc, outFolderName);
                    }

                    final String shapeSrc3d = mask.getShapeSrc3d();
                    if (!TextUtils.isEmpty(shapeSrc3d)) {
                        writeAttribute("shapesrc3d", TemplateUtils.toOutputPath(componentName, shapeSrc3d));
                        TemplateUtils.copyToFolder(shapeSrc3d, outFolderName);
                    }

                    final String brushSrc3d = mask.getFeatherSrc3d();
                    if (!TextUtils.isEmpty(brushSrc3d)) {
                        writeAttribute("feathersrc3d", TemplateUtils.toOutputPath(componentName, brushSrc3d));
                        TemplateUtils.copyToFolder(brushSrc3d, outFolderName);
                    }

                    // These flags are written as 1 or 0. The value 0 still appears, because
                    // writeIntAttribute skips only -1.
                    writeIntAttribute("browgoldenratio", mask.isBrowGoldenRatio() ? 1 : 0);
                    writeIntAttribute("browmatchthickness", mask.isBrowMatchThickness() ? 1 : 0);
                }
                    break;
                case "eye_lash":
                case "eye_line":
                    writePointAttribute("eyebottom", mask.getEyeBottom());
                    writePointAttribute("eyeleft", mask.getEyeLeft());
                    writePointAttribute("eyeright", mask.getEyeRight());
                    writePointAttribute("eyetop", mask.getEyeTop());
                    // The position is lowercased under Locale.US so the output does not depend on
                    // the device locale.
                    writeAttribute("position", mask.getPosition().toString().toLowerCase(Locale.US));
                {
                    final String src = mask.getImagePath();
                    writeAttribute("src", TemplateUtils.toOutputPath(componentName, src));
                    TemplateUtils.copyToFolder(src, outFolderName);
                }
                    break;
                case "eye_shadow":
                    writePointAttribute("eyebottom", mask.getEyeBottom());
                    writePointAttribute("eyeleft", mask.getEyeLeft());
                    writePointAttribute("eyeright", mask.getEyeRight());
                    writePointAttribute("eyetop", mask.getEyeTop());
                {
                    final String src = mask.getImagePath();
                    writeAttribute("src", TemplateUtils.toOutputPath(componentName, src));
                    TemplateUtils.copyToFolder(src, outFolderName);
                }
                    break;
                case "wig":
                {
                    final String src = mask.getImagePath();
                    writeAttribute("src", TemplateUtils.toOutputPath(componentName, src));
                    TemplateUtils.copyToFolder(src, outFolderName);
                    // Wig masks also carry the pattern template's default color, written with a
                    // "00" prefix, and its guid. Both are omitted when the template lookup returns
                    // null.
                    final PatternInfo template = PanelDataCenter.getTemplate(patternGuid);
                    if (template != null) {
                        writeAttribute("defaultcolor", "00" + template.getDefaultColor());
                        writeAttribute("defaultcolorguid", template.getDefaultColorGuid());
                    }
                }
                    writePointAttribute("modelanchorlefteye", mask.getModelAnchorLeftEye());
                    writePointAttribute("modelanchorrighteye", mask.getModelAnchorRightEye());
                    writePointAttribute("modelanchorleftface", mask.getModelAnchorLeftFace());
                    writePointAttribute("modelanchorrightface", mask.getModelAnchorRightFace());

                    writeIntAttribute("wigshadowstrength", mask.getWigShadowStrength());
                    break;
                case "face_contour_pattern":
                {
                    final String src = mask.getImagePath();
                    writeAttribute("src", TemplateUtils.toOutputPath(componentName, src));
                    TemplateUtils.copyToFolder(src, outFolderName);
                }
                    writePointAttribute("modelanchorlefttop", mask.getModelAnchorLeftTop());
                    writeAttribute("position", mask.getPosition().toString().toLowerCase(Locale.US));
                    break;
                case "face_art":
                {
                    final String src = mask.getImagePath();
                    writeAttribute("src", TemplateUtils.toOutputPath(componentName, src));
                    TemplateUtils.copyToFolder(src, outFolderName);
                }
                    writePointAttribute("modelanchorlefttop", mask.getModelAnchorLeftTop());
                    break;
                case "eye_contact": {
                    final String src = mask.getImagePath();
                    // The palette guid comes from writeEffectGroup's first effect. In the legacy
                    // path it is null, and writeAttribute then omits defaultcolorguid.
                    writeAttribute("defaultcolorguid", paletteGuid);
                    writeAttribute("src", TemplateUtils.toOutputPath(componentName, src));
                    TemplateUtils.copyToFolder(src, outFolderName);
                    {
                        // eye_contact masks have a second image, which is written as imagesrc and
                        // copied like src.
                        final String maskOutputName = mask.getImageSrc();
                        writeAttribute("imagesrc", TemplateUtils.toOutputPath(componentName, maskOutputName));
                        TemplateUtils.copyToFolder(maskOutputName, outFolderName);
                    }
                    break;
                }
                case "blush":
                {
                    writeAttribute("position", mask.getPosition().toString().toLowerCase(Locale.US));
                    final String src = mask.getImagePath();
                    writeAttribute("src", TemplateUtils.toOutputPath(componentName, src));
                    TemplateUtils.copyToFolder(src, outFolderName);
                }
                    break;
                default:
                {
                    // Components not listed above get generic eyewear-style anchors and settings.
                    // Here the file is copied before its src attribute is written, which does not
                    // change the XML.
                    final String brushSrc = mask.getImagePath();
                    TemplateUtils.copyToFolder(brushSrc, outFolderName);
                    writeAttribute("src", TemplateUtils.toOutputPath(componentName, brushSrc));
                }
                    writeIntAttribute("eyewearwidth", mask.getEyewearWidth());
                    writePointAttribute("modelanchorleft", mask.getModelAnchorLeft());
                    writePointAttribute("modelanchorlefttop", mask.getModelAnchorLeftTop());
                    writePointAttribute("modelanchorleftbottom", mask.getModelAnchorLeftBottom());
                    writePointAttribute("modelanchorright", mask.getModelAnchorRight());
                    writePointAttribute("modelanchorrighttop", mask.getModelAnchorRightTop());
                    writePointAttribute("modelanchorrightbottom", mask.getModelAnchorRightBottom());
                    writeAttribute("thumbnail", mask.getThumbnail());
                    writeIntAttribute("hair_warping_strength", mask.getHairWarpingStrength());
                    break;
            }
            endTag("mask");
        }
        endTag("pattern_mask");
    }

    /**
     * Writes the pattern's colored mask variants, each with its two images, anchor points,
     * thumbnail and the list of colors that belong to it.
     */
    public final void writeColoredMasks(String patternGuid, String componentName, String outFolderName) throws IOException {
        final MaskColorList maskColorList = PanelDataCenter.buildColoredMasks(patternGuid);
        if (maskColorList.size() == 0) {
            return;
        }

        startTag("colored_mask");
        // Masks and color lists are paired by index i, so getColors(i) belongs to getMask(i).
        for (int i = 0; i < maskColorList.size(); ++i) {
            final Mask mask = maskColorList.getMask(i);
            final String primarySrc = mask.getImagePath();
            final String secondarySrc = mask.getSecondSrc();
            // Files are copied only when their paths are non-empty; the src and secondsrc
            // attributes are likewise dropped by writeAttribute when empty.
            if (!TextUtils.isEmpty(primarySrc)) {
                TemplateUtils.copyToFolder(primarySrc, outFolderName);
            }
            if (!TextUtils.isEmpty(secondarySrc)) {
                TemplateUtils.copyToFolder(secondarySrc, outFolderName);
            }

            startTag("mask");
            writeAttribute("src", TemplateUtils.toOutputPath(componentName, primarySrc));
            writeAttribute("secondsrc", TemplateUtils.toOutputPath(componentName, secondarySrc));
            writeIntAttribute("eyewearwidth", mask.getEyewearWidth());
            writePointAttribute("modelanchorleft", mask.getModelAnchorLeft());
            writePointAttribute("modelanchorlefttop", mask.getModelAnchorLeftTop());
            writePointAttribute("modelanchorleftbottom", mask.getModelAnchorLeftBottom());
            writePointAttribute("modelanchorright", mask.getModelAnchorRight());
            writePointAttribute("modelanchorrighttop", mask.getModelAnchorRightTop());
            writePointAttribute("modelanchorrightbottom", mask.getModelAnchorRightBottom());
            writeAttribute("thumbnail", TemplateUtils.toOutputPath("", mask.getThumbnail()));

            for (MakeupColor color : maskColorList.getColors(i)) {
                startTag("color");
                writeText(TemplateUtils.colorToHex(color));
                endTag("color");
            }
            endTag("mask");
        }
        endTag("colored_mask");
    }

    /**
     * Writes the pattern's tattoo masks with side, blend mode, intensity and image. Only the brow
     * and eye components have attribute rules, so a tattoo mask of any other component yields a
     * bare mask element.
     */
    public final void writeTattooMask(String patternGuid, String componentName, String outFolderName) {
        List<TattooMask> tattooMasks = PanelDataCenter.getTattooMasks(patternGuid);
        if (tattooMasks.isEmpty()) {
            return;
        }
        try {
            startTag("tattoo_mask");
            for (TattooMask mask : tattooMasks) {
                startTag("mask");
                switch (componentName) {
                    case "eye_brow":
                    {
                        writePointAttribute("browhead", mask.getBrowHead());
                        writePointAttribute("browtop", mask.getBrowTop());
                        writePointAttribute("browtail", mask.getBrowTail());
                        // Enum names are lowercased under Locale.US, so a value such as LEFT would
                        // be written as "left".
                        writeAttribute("side", mask.getSide().name().toLowerCase(Locale.US));
                        writeAttribute("blend_mode", mask.getBlendMode().name().toLowerCase(Locale.US));
                        writeAttribute("intensity", String.valueOf(mask.getIntensity()));

                        final String brushSrc = mask.getMaskPath();
                        if (!TextUtils.isEmpty(brushSrc)) {
                            writeAttribute("src", TemplateUtils.toOutputPath(componentName, brushSrc));
                            TemplateUtils.copyToFolder(brushSrc, outFolderName);
                        }
                    }
                        break;
                    case "eye_lash":
                    case "eye_line":
                    case "eye_shadow":
                        writePointAttribute("eyetop", mask.getEyeTop());
                        writePointAttribute("eyeleft", mask.getEyeLeft());
                        writePointAttribute("eyeright", mask.getEyeRight());
                        writePointAttribute("eyebottom", mask.getEyeBottom());
                        // A position of NONE is left out instead of being written as "none".
                        if (mask.getPosition() != TattooMask.TattooPosition.NONE) {
                            writeAttribute("position", mask.getPosition().name().toLowerCase(Locale.US));
                        }

                        writeAttribute("side", mask.getSide().name().toLowerCase(Locale.US));
                        writeAttribute("blend_mode", mask.getBlendMode().name().toLowerCase(Locale.US));
                        writeAttribute("intensity", String.valueOf(mask.getIntensity()));
                    {
                        final String src = mask.getMaskPath();
                        writeAttribute("src", TemplateUtils.toOutputPath(componentName, src));
                        TemplateUtils.copyToFolder(src, outFolderName);
                    }
                        break;
                }
                endTag("mask");
            }
            endTag("tattoo_mask");
        }
        catch (Throwable e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    /**
     * Writes the hair-dye style palettes referenced by a group of effects. The palette guid is
     * read from each effect's extras JSON, which is stored in its mask path.
     */
    public final void writePeltaRelPalettes(Iterable<EffectInfo> effectInfos) {
        try {
            // Collect all palettes and write them.
            Collection<String> paletteGuids = new ArrayList<>();
            for (EffectInfo effectInfo : effectInfos) {
                final EffectInfo.Extras extras = EffectInfo.Extras.fromJson(effectInfo.getMaskPath());
                final String paletteLayerGuid = extras.getPaletteID();
                // Guids are collected uniquely in first-seen order, as in writeTypedPalettes. If
                // any effect lacks a usable palette guid, the method returns before writing
                // anything, leaving the caller's palettes element empty.
                if (!TextUtils.isEmpty(paletteLayerGuid) && PanelDataCenter.isLookAvailable(paletteLayerGuid)) {
                    if (!paletteGuids.contains(paletteLayerGuid)) {
                        paletteGuids.add(paletteLayerGuid);
                    }
                } else {
                    return;
                }
            }

            for (String paletteLayerGuid : paletteGuids) {
                PaletteData paletteData = PanelDataCenter.getPalette(paletteLayerGuid, false);
                writePeltaRelPalette(paletteData);
            }
        } catch (Throwable e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    /**
     * Writes the patterns section.
     */
    public final void writePatterns(Collection<ItemInfo> patterns, String component, String inFolderName, String paletteGuid) {
        // Pattern images go to a folder named after inFolderName under folderPath, and pattern
        // thumbnails to a thumb folder inside it. Both folders are created before any pattern is
        // written.
        final String inFolderPath = outputConfig.folderPath + inFolderName + "/";
        final String inFolderThumbDirPath = inFolderPath + "thumb/";
        ensureDirectory(inFolderPath);
        ensureDirectory(inFolderThumbDirPath);

        try {
            startTag("patterns");
            for (ItemInfo pi : patterns) {
                // Null entries come from toPrimitivePattern when findPattern has no pattern for a
                // guid, and they are skipped without writing anything.
                if (pi == null) {
                    continue;
                }
                // The catalog row may be missing, in which case premium status and eyebrow extra
                // data are simply not written.
                PatternInfo patternInfo = PeltaRelCatalog.getPatternInfo(DatabaseHelper.getDatabase(), pi.getGuid());
                startTag("pattern");
                writeAttribute("guid", pi.getGuid());

                writeAttribute("thumbnail", TemplateUtils.toOutputPath(component, pi.getThumbnail()));
                final String sku_guid = pi.getSkuGuid();
                if (sku_guid != null && !sku_guid.isEmpty()) {
                    writeAttribute("sku_guid", sku_guid);
                }
                final String thumbName = pi.getThumbnail();
                TemplateUtils.copyToFolder(thumbName, inFolderThumbDirPath);
                // Every attribute of the pattern, is_premium included, is written before the first
                // child element, because the serializer accepts no attributes after children
                // start.
                writeAttribute("texture_supported_mode", pi.getTextureSupportedMode().getValue());
                writeAttribute("hidden_in_room", pi.getHiddenInRoom().getValue());
                writeAttribute("wig_coloring_mode", pi.getWigColoringMode().getValue());
                writeAttribute("face_art_layer2", pi.getFentaRixLayer2().getValue());
                writeAttribute("wig_model_mode", pi.getWigModelMode().getValue());
                writeAttribute("type", pi.getPatternType().getValue());
                // The ombre values are omitted when they equal their unset markers, -1.0 for the
                // range and -2.0 for the line offset.
                writeFloatAttribute("ombre_range", pi.getOmbreRange(), -1.0f);
                writeFloatAttribute("ombre_line_offset", pi.getOmbreLineOffset(), -2.0f);

                // is_premium appears only when it is true; non-premium patterns carry no such
                // attribute.
                if(null!=patternInfo && patternInfo.isPremium()) {
                    writeAttribute("is_premium", String.valueOf(patternInfo.isPremium()));
                }

                // Some components add one child element: lipstick its style type, eye_brow its 2D
                // and 3D eyebrow modes from the catalog's extra JSON, and wig its localized name.
                switch (component) {
                    case "lipstick":
                        startTag("lipstick_profile");
                        writeAttribute("type", pi.getLipstickStyle().getType().name());
                        endTag("lipstick_profile");
                        break;
                    case "eye_brow":
                        if (patternInfo != null && !TextUtils.isEmpty(patternInfo.getExtraData())) {
                            JSONObject jsonObject = new JSONObject(patternInfo.getExtraData());
                            final String eyebrowModel = jsonObject.optString("eyebrow_mode");
                            if (!TextUtils.isEmpty(eyebrowModel)) {
                                startTag("eyebrow_mode");
                                writeAttribute("type", eyebrowModel);
                                endTag("eyebrow_mode");
                            }

                            final String eyebrowModel3d = jsonObject.optString("eyebrow_mode_3d");
                            if (!TextUtils.isEmpty(eyebrowModel3d)) {
                                startTag("eyebrow_mode_3d");
                                writeAttribute("type", eyebrowModel3d);
                                endTag("eyebrow_mode_3d");
                            }
                        }
                        break;
                    case "wig":
                        startTag("name");
                        writeLocalizedText(pi.getName().toJson().toString());
                        endTag("name");
                        break;
                }

                // Masks are written inside the pattern element, with their images copied into the
                // component folder rather than its thumb folder.
                writeMasks(pi.getGuid(), paletteGuid, component, inFolderPath);

                // Pattern-level palettes are written only for SKU beauty modes and for LIP_ART.
                if (SkuTemplateUtils.isSkuMode(pi.getBeautyMode()) || pi.getBeautyMode() == BeautyMode.LIP_ART) {
                    writePatternPalettes(pi);
                }
                endTag("pattern");
            }

            endTag("patterns");
        }
        catch (Throwable e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    /**
     * Lists every palette linked to the pattern with its per-pair settings from the
     * pattern-palette table, each as a palette_guid element whose text is the palette guid.
     */
    public final void writePatternPalettes(ItemInfo patternInfo) throws IOException {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        List<String> paletteGuids = PatternPaletteInfoDao.getPaletteGuids(db, patternInfo.getGuid(), null /*type*/);
        // With no linked palettes, only a debug line is logged and no palettes element is written.
        if (paletteGuids.isEmpty()) {
            Log.debug(TAG, "getPattern: getPalettesGuidList is empty, patternID: " + patternInfo.getGuid());
            return;
        }

        startTag("palettes");
        if (!CollectionUtils.isCollectionEmpty(paletteGuids)) {
            for (String paletteGuid : paletteGuids) {
                // The intensities stored for this pattern-palette pair come first; the fallback
                // below applies only when they are empty.
                String colorIntensity = PatternPaletteInfoDao.getColorIntensities(db, patternInfo.getGuid(), paletteGuid);
                // Fall back to the color intensity of the palette's first piece.
                if (TextUtils.isEmpty(colorIntensity)) {
                    Palette palette = ColorInfoQuery.getPalette(db, paletteGuid);
                    Objects.requireNonNull(palette);
                    List<TemplateInfo> pieces = ColorDao.queryBySetId(db, palette.getColorSetGuid());
                    if (!pieces.isEmpty()) {
                        colorIntensity = pieces.get(0).getThumbnailPath();
                    }
                }
                final String radius = PatternPaletteInfoDao.getRadius(db, patternInfo.getGuid(), paletteGuid);
                // Radius and the option values come from the same pattern-palette pair. Empty
                // strings and -1 integers are dropped by the attribute helpers.
                PatternPaletteInfo.Options options = PatternPaletteInfoDao.getPatternPaletteExtra(db, patternInfo.getGuid(), paletteGuid);

                startTag("palette_guid");
                writeAttribute("color_intensities", colorIntensity);
                writeAttribute("radius", radius);
                writeAttribute("lipstick_pattern", options.getLipstickPattern());
                writeIntAttribute("gloss", options.getGloss());
                writeAttribute("shimmer_color", options.getShimmerColor());
                writeIntAttribute("shimmer_intensity", options.getShimmerIntensity());
                writeIntAttribute("shimmer_density", options.getShimmerDensity());
                writeIntAttribute("shimmer_granularity", options.getShimmerGranularity());
                writeAttribute("lipstick_style", options.getLipstickStyle());
                writeAttribute("inner_ratio", options.getInnerRatio());
                writeAttribute("feather_strength", options.getFeatherStrength());
                writeText(paletteGuid);
                endTag("palette_guid");
            }
        }
        endTag("palettes");
    }

    /**
     * Writes one color element for a palette from the first piece of its color set. An empty color
     * set makes get(0) throw, and that is rethrown wrapped.
     */
    public final void writeColorPalette(PaletteData pd) {
        try {
            List<TemplateInfo> templateInfos = ColorDao.queryBySetId(DatabaseHelper.getDatabase(), pd.getColorSetGuid());
            TemplateInfo ti = templateInfos.get(0);
            startTag("color");
            String skuGuid = pd.getSkuGuid();
            // The guid, sku_guid and color_number attributes are written only for SKU palettes,
            // meaning those with a non-empty SKU guid.
            if (!TextUtils.isEmpty(skuGuid)) {
                writeAttribute("guid", pd.getGuid());
                writeAttribute("sku_guid", skuGuid);
                writeAttribute("color_number", pd.getColorNumber());
            }
            writeAttribute("intensity", ti.getThumbnailPath());
            // The piece's file path holds the color value, and it is written with a "00" prefix.
            writeText("00" + ti.getFilePath());
            endTag("color");
        } catch (Throwable e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    /**
     * Writes the entries of a hair_dye effect group. Shared settings come from the first effect's
     * extras, colors and intensities come from the color pieces, and pattern elements are grouped
     * by pattern and mask index. A null piece list is treated as empty.
     */
    public final void writePeltaRelEffect(List<EffectInfo> effectInfos, List<TemplateInfo> templateInfos) {
        if (templateInfos == null) {
            templateInfos = Collections.emptyList();
        }
        try {
            if (!CollectionUtils.isCollectionEmpty(effectInfos)) {
                Map<String, List<EffectInfo>> mapInfo = new LinkedHashMap<>();
                Map<String, Integer> paletteMap = new LinkedHashMap<>();
                // Effects are grouped under the key "assetPath,maskIndex" in a LinkedHashMap, so
                // patterns appear in first-seen order. The palette map keeps each palette guid at
                // its first position but holds the color index of its last effect.
                for (EffectInfo info : effectInfos) {
                    EffectInfo.Extras extras = EffectInfo.Extras.fromJson(info.getMaskPath());
                    String key;
                    int maskIndex = extras.getPatternMaskIndex();
                    String paletteLayerGuid = extras.getPaletteID();
                    int paletteColorIndex = extras.getPaletteColorIndex();
                    if (!TextUtils.isEmpty(paletteLayerGuid)) {
                        paletteMap.put(paletteLayerGuid, paletteColorIndex);
                    }
                    key = info.getAssetPath() + "," + maskIndex;

                    List<EffectInfo> list = mapInfo.get(key);
                    if (null == list) {
                        list = new ArrayList<>();
                    }

                    list.add(info);
                    mapInfo.put(key, list);
                }

                EffectInfo effectInfo = effectInfos.get(0);
                // The sku set, ombre values and brightness of the whole group are read from the
                // first effect only.
                EffectInfo.Extras extras = EffectInfo.Extras.fromJson(effectInfo.getMaskPath());
                String skuSet = extras.getSkuSetId();
                float ombreRange = extras.getOmbreRange();
                float ombreLineOffset = extras.getOmbreLineOffset();
                int brightness = extras.getBrightness();

                if (!TextUtils.isEmpty(skuSet)) {
                    writeStringElement("sku_set", skuSet);
                }
                // The ombre elements follow the same unset markers as the pattern attributes, and
                // brightness is left out when it is -1.
                writeFloatElement("ombre_range", ombreRange, -1.0f);
                writeFloatElement("ombre_line_offset", ombreLineOffset, -2.0f);
                writeIntElementIfChanged("brightness", brightness, -1);

                if (!CollectionUtils.isCollectionEmpty(templateInfos)) {
                    startTag("colors");
                    for (TemplateInfo ti : templateInfos) {
                        startTag("color");
                        writeText("00" + ti.getFilePath());
                        endTag("color");
                    }
                    endTag("colors");
                }

                // Shine and intensity lists are written even when templateInfos is empty.
                startTag("shine_intensities");
                for (TemplateInfo ti : templateInfos) {
                    JSONObject jsonObject = new JSONObject(ti.getAuthor());
                    // optDouble returns NaN when shine_intensity is missing, and casting NaN to
                    // int gives 0, so a piece without that key writes 0 rather than being skipped.
                    int shineIntensity = (int) jsonObject.optDouble("shine_intensity");
                    writeIntElement("shine_intensity", shineIntensity);
                }
                endTag("shine_intensities");

                startTag("color_intensities");
                for (TemplateInfo ti : templateInfos) {
                    writeStringElement("color_intensity", ti.getThumbnailPath());
                }
                endTag("color_intensities");

                startTag("patterns");
                for (String mapKey : mapInfo.keySet()) {
                    startTag("pattern");

                    // The grouping key is split back on its comma, so "P1,2" writes pattern_guid
                    // P1 and pattern_mask_index 2.
                    writeAttribute("pattern_guid", mapKey.split(",")[0]);
                    writeAttribute("pattern_mask_index", mapKey.split(",")[1]);

                    startTag("palettes");
                    // Every pattern gets the same palette list. For example, with no sku set and
                    // three pieces, it gets three palette elements that share the first effect's
                    // palette guid, with indexes 0, 1 and 2.
                    if (TextUtils.isEmpty(skuSet) || CollectionUtils.isMapEmpty(paletteMap)) {
                        for (int i = 0; i < templateInfos.size(); i++) {
                            startTag("palette");
                            writeAttribute("palette_guid", extras.getPaletteID());
                            // Without sku_set, palette_color_index counts up from 0.
                            writeIntAttribute("palette_color_index", i);
                            endTag("palette");
                        }
                    } else {
                        for (String paletteGuid : paletteMap.keySet()) {
                            startTag("palette");
                            writeAttribute("palette_guid", paletteGuid);
                            // With sku_set, palette_color_index comes from the effect's extras.
                            writeIntAttribute("palette_color_index", paletteMap.get(paletteGuid));
                            endTag("palette");
                        }
                    }
                    endTag("palettes");
                    endTag("pattern");
                }
                endTag("patterns");
            }
        } catch (Throwable e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    /**
     * Writes one eye_contact style palette. Color intensities and radius are looked up for the
     * given pattern guid, and colors are included only when the palette reports a positive color
     * count.
     */
    public final void writeAlmeZaPalette(PaletteData pd, String patternGuid) {
        try {
            startTag("palette");
            writeAttribute("guid", pd.getGuid());
            writeAttribute("color_number", pd.getColorNumber());
            writeAttribute("sku_guid", pd.getSkuGuid());

            // The value is keyed by the pair of pattern and palette; a missing or empty result
            // leaves the attribute out.
            String colorIntensities = PatternPaletteInfoDao.getColorIntensities(DatabaseHelper.getDatabase(), patternGuid, pd.getGuid());
            if (colorIntensities != null && !colorIntensities.isEmpty()) {
                writeAttribute("color_intensities", colorIntensities);
            }
            String radius = PatternPaletteInfoDao.getRadius(DatabaseHelper.getDatabase(), patternGuid, pd.getGuid());
            if (!TextUtils.isEmpty(radius)) {
                writeAttribute("radius", radius);
            }

            if (pd.getColorCount() > 0) {
                startTag("colors");
                List<MakeupColor> mainColors = PanelDataCenter.getPaletteColors(pd);
                for (MakeupColor color : mainColors) {
                    startTag("color");
                    writeText(TemplateUtils.colorToHex(color));
                    endTag("color");
                }
                endTag("colors");
            }

            endTag("palette");
        } catch (Throwable e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    /**
     * Writes a hair_dye style palette: identity attributes, per-color intensity lists, mode and
     * colors, and then a supported_patterns section with one or more pattern elements per linked
     * pattern.
     */
    public final void writePeltaRelPalette(PaletteData pd) {
        try {
            startTag("palette");
            writeAttribute("guid", pd.getGuid());
            writeAttribute("color_number", pd.getColorNumber());
            writeAttribute("sku_guid", pd.getSkuGuid());

            if (pd.getColorCount() > 0) {
                List<Integer> intensities = new ArrayList<>();
                List<Integer> shineIntensities = new ArrayList<>();
                String peltarelMode = null;
                List<TemplateInfo> pieces = ColorDao.queryBySetId(DatabaseHelper.getDatabase(), pd.getColorSetGuid());
                for (TemplateInfo templateInfo : pieces) {
                    JSONObject jsonObject = new JSONObject(templateInfo.getAuthor());
                    // Pieces whose intensity parses to -1 are not added, which makes the list
                    // shorter than the color count.
                    int colorIntensity = TemplateConsts.parseInt(templateInfo.getThumbnailPath());
                    if (colorIntensity != -1) {
                        intensities.add(colorIntensity);
                    }

                    int shineIntensity = TemplateConsts.parseInt(jsonObject.optString("shine_intensity"));
                    if (shineIntensity != -1) {
                        shineIntensities.add(shineIntensity);
                    }
                    // The mode is overwritten on each pass, so the last piece's hair_dye_mode is
                    // the one written.
                    peltarelMode = jsonObject.optString("hair_dye_mode");
                }

                // The intensity lists are all-or-nothing. With three colors and one piece parsing
                // to -1, two values are collected, the sizes differ, and color_intensities is
                // omitted.
                if (intensities.size() == pd.getColorCount()) {
                    writeAttribute("color_intensities", Joiner.on(',').join(Lists.transform(intensities, TemplateXmlWriter::integerToString)));
                }

                if (shineIntensities.size() == pd.getColorCount()) {
                    writeAttribute("shine_intensities", Joiner.on(',').join(Lists.transform(shineIntensities, TemplateXmlWriter::shineToString)));
                }
                writeAttribute("hair_dye_mode", peltarelMode);

                // The colors follow the intensity attributes because attributes must precede child
                // elements. Each color is the piece's file path with a "00" prefix.
                startTag("colors");
                for (TemplateInfo ti : pieces) {
                    startTag("color");
                    writeText("00" + ti.getFilePath());
                    endTag("color");
                }
                endTag("colors");
            }

            List<PatternPaletteInfo> patternList = PatternPaletteInfoDao.getPatternPalettesByPalette(DatabaseHelper.getDatabase(), pd.getGuid());
            if (!CollectionUtils.isCollectionEmpty(patternList)) {
                startTag("supported_patterns");

                for (PatternPaletteInfo pi : patternList) {
                    // Without a stored palette color index, references are numbered 0, 1, 2 and so
                    // on by position.
                    String[] paletteColorIndex = TextUtils.isEmpty(pi.getPaletteColorIndex()) ? null : pi.getPaletteColorIndex().trim().split(",");
                    // Java's split returns one element for an empty string, so empty intensities
                    // still count as one reference, whose empty color_intensity attribute
                    // writeAttribute then drops.
                    String[] colorIntensities = pi.getColorIntensities().trim().split(",");
                    String[] shineIntensities = pi.getShineIntensities().trim().split(",");

                    // Always write the intensity count; add the palette color count when it differs.
                    Collection<Integer> formats = new ArrayList<>();
                    // For example, with intensities "30,40" (length 2), three palette colors and
                    // no color index, the formats are 2 and 3, which gives two pattern elements
                    // for the same guid, with two and three color references.
                    formats.add(colorIntensities.length);
                    if (null == paletteColorIndex && colorIntensities.length != pi.getColorCount()) {
                        formats.add(pi.getColorCount());
                    }
                    for (int colorIndexCount : formats) {
                        startTag("pattern");
                        writeAttribute("pattern_guid", pi.getPatternGuid());
                        startTag("color_references");

                        for (int i = 0; i < colorIndexCount; i++) {
                            startTag("color_reference");
                            // As in the eye-shadow branch, a second format pass longer than
                            // colorIntensities falls back to "0" past the end of the array.
                            writeAttribute("palette_color_index", (null == paletteColorIndex) ? String.valueOf(i) : paletteColorIndex[i].trim());
                            writeAttribute("color_intensity", (i < colorIntensities.length) ? colorIntensities[i].trim() : "0");
                            // Shine values are written only when their count matches the intensity
                            // count.
                            if (!CollectionUtils.isArrayEmpty(shineIntensities) && shineIntensities.length == colorIntensities.length && i < shineIntensities.length) {
                                writeAttribute("shine_intensity", shineIntensities[i].trim());
                            }
                            endTag("color_reference");
                        }

                        endTag("color_references");
                        endTag("pattern");
                    }
                }
                endTag("supported_patterns");
            }

            endTag("palette");
        } catch (Throwable e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    /**
     * Writes the wig palette with its colors and engine colors, and then, through
     * writePaletteIfChanged, possibly a second palette element for the look's default palette.
     */
    public final void writeWigPalette(PaletteData pd, String defaultColorGuid) {
        try {
            writePaletteElement(pd, PanelDataCenter.getPaletteColors(pd));
            writePaletteIfChanged(pd.getGuid(), defaultColorGuid);
        }
        catch (Throwable e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    /**
     * Writes one palette element whose shape depends on category. Categories not matched by the
     * switch write nothing, although the component folder and its thumb folder are still created.
     */
    public final void writePalette(PaletteData pd, String category, String outFolderName) {
        try {
            final String guid = pd.getGuid();
            // These ids are the patterns linked to this palette and are used for the patterns
            // sections of the brow and lip groups.
            List<String> paletteLayerGuids = PanelDataCenter.listPatternIds(guid, null);
            List<MakeupColor> colors = PanelDataCenter.getPaletteColors(pd);

            final String inFolderName = outputConfig.folderPath + outFolderName + "/";
            final String thumbFolderName = inFolderName + "thumb/";
            ensureDirectory(inFolderName);
            ensureDirectory(thumbFolderName);

            switch (category) {
                case "eye_lash":
                case "eye_brow": {
                    startTag("palette");
                    writeAttribute("guid", guid);
                    writeAttribute("color_number", pd.getColorNumber());
                    writeAttribute("sku_guid", pd.getSkuGuid());
                    final String subtype = pd.getSubtype();
                    // subtype is written only when present; an empty or null value leaves it out.
                    if (subtype != null && !subtype.isEmpty()) {
                        writeAttribute("subtype", subtype);
                    }
                    if (pd.getColorCount() > 0) {
                        startTag("colors");
                        for (MakeupColor color : colors) {
                            startTag("color");
                            writeText(TemplateUtils.colorToHex(color));
                            endTag("color");
                        }
                        endTag("colors");
                    }
                    if (!CollectionUtils.isCollectionEmpty(paletteLayerGuids)) {
                        startTag("patterns");
                        for (String paletteLayerGuid : paletteLayerGuids) {
                            // Each linked pattern needs a pattern-palette row; when none is found,
                            // no pattern_guid element is written for that pattern.
                            PatternPaletteInfo pi = PatternPaletteInfoDao.getPatternPalette(DatabaseHelper.getDatabase(), paletteLayerGuid, guid);
                            PatternPaletteInfo.Options options = PatternPaletteInfoDao.getPatternPaletteExtra(DatabaseHelper.getDatabase(), paletteLayerGuid, guid);
                            if (pi != null) {
                                String colorIntensities = pi.getColorIntensities();
                                String hiddenIntensity = pi.getHiddenIntensity();

                                startTag("pattern_guid");
                                writeAttribute("color_intensities", colorIntensities);
                                writeAttribute("hidden_intensity", hiddenIntensity);
                                // The brow adjustments stored for this pattern-palette pair use
                                // the same unset markers as the mask attributes: -1000, or -1 for
                                // definition.
                                writeIntAttributeIfChanged("browcurvature", options.getBrowCurvature(), -1000);
                                writeIntAttributeIfChanged("browthickness", options.getBrowThickness(), -1000);
                                writeIntAttributeIfChanged("browpositionx", options.getBrowPositionX(), -1000);
                                writeIntAttributeIfChanged("browpositiony", options.getBrowPositionY(), -1000);
                                writeIntAttributeIfChanged("browdefinition", options.getBrowDefinition(), -1);
                                writeIntAttributeIfChanged("browheadlocation", options.getBrowHeadLocation(), -1000);
                                writeIntAttributeIfChanged("browtaillocation", options.getBrowTailLocation(), -1000);

                                writeText(paletteLayerGuid);
                                endTag("pattern_guid");
                            }
                        }
                        endTag("patterns");
                    }
                    endTag("palette");
                    break;
                }
                case "eye_line":
                case "lipstick":
                case "lip_art":
                case "blush":
                {
                    startTag("palette");
                    writeAttribute("guid", guid);
                    writeAttribute("color_number", pd.getColorNumber());
                    writeAttribute("sku_guid", pd.getSkuGuid());
                    if (pd.getColorCount() > 0) {
                        startTag("colors");
                        for (MakeupColor color : colors) {
                            // For example, level max 100, level default 50 and color hex FF0000
                            // give "6432" followed by FF0000, so the element text is "6432FF0000".
                            final boolean isLevelColor = "lipstick".equals(category) || "lip_art".equals(category);
                            startTag(isLevelColor ? "level_color" : "color");

                            final String levelColor = isLevelColor ? String.format("%02X", color.getLevelMax()) + String.format("%02X", color.getLevelDefault()) + TemplateUtils.colorToHex(color) : TemplateUtils.colorToHex(color);
                            writeText(levelColor);

                            endTag(isLevelColor ? "level_color" : "color");
                        }
                        endTag("colors");
                    }

                    // Lip art palettes write no patterns
                    if (!CollectionUtils.isCollectionEmpty(paletteLayerGuids) && !"lip_art".equals(category)) {
                        // Patterns whose pair has no color intensities are skipped, so a patterns
                        // element may end up empty.
                        startTag("patterns");
                        for (String paletteLayerGuid : paletteLayerGuids) {
                            String colorIntensities = PatternPaletteInfoDao.getColorIntensities(DatabaseHelper.getDatabase(), paletteLayerGuid, guid);
                            PatternPaletteInfo.Options options = PatternPaletteInfoDao.getPatternPaletteExtra(DatabaseHelper.getDatabase(), paletteLayerGuid, guid);

                            if (colorIntensities != null && !colorIntensities.isEmpty()) {
                                startTag("pattern_guid");
                                writeAttribute("color_intensities", colorIntensities);
                                // Options are compared by identity with the shared EMPTY_OPTIONS
                                // instance. The non-negative check then drops gloss and shimmer
                                // values below zero.
                                if (options != PatternPaletteInfo.EMPTY_OPTIONS) {
                                    writeAttributeIfNonNegative("gloss", options.getGloss());
                                    writeAttribute("shimmer_color", options.getShimmerColor());
                                    writeAttributeIfNonNegative("shimmer_intensity", options.getShimmerIntensity());
                                    writeAttributeIfNonNegative("shimmer_density", options.getShimmerDensity());
                                    writeAttributeIfNonNegative("shimmer_granularity", options.getShimmerGranularity());
                                }
                                writeText(paletteLayerGuid);
                                endTag("pattern_guid");
                            }
                        }
                        endTag("patterns");
                    }

                    // The style link comes after the colors and patterns children and is written
                    // only when the palette has a PaletteStyle.
                    writeStyleGuid(guid);

                    endTag("palette");
                    break;
                }

                case "eye_shadow":
                case "face_contour_pattern":
                {
                    startTag("palette");
                    writeAttribute("guid", guid);
                    writeAttribute("color_number", pd.getColorNumber());
                    writeAttribute("sku_guid", pd.getSkuGuid());

                    // Colors, shimmer flags and shimmer intensities are three parallel lists in
                    // the same color order, so the n-th entry of each describes the same color.
                    if (pd.getColorCount() > 0) {
                        startTag("colors");
                        for (MakeupColor color : colors) {
                            startTag("color");
                            writeText(TemplateUtils.colorToHex(color));
                            endTag("color");
                        }
                        endTag("colors");

                        startTag("color_is_shimmers");
                        for (MakeupColor color : colors) {
                            startTag("color_is_shimmer");
                            writeText(color.isShimmer() ? "1" : "0");
                            endTag("color_is_shimmer");
                        }
                        endTag("color_is_shimmers");

                        startTag("shimmer_intensities");
                        for (MakeupColor color : colors) {
                            startTag("shimmer_intensity");
                            writeIntText(color.getShimmerIntensity());
                            endTag("shimmer_intensity");
                        }
                        endTag("shimmer_intensities");
                    }

                    List<PatternPaletteInfo> supportedPatterns = PatternPaletteInfoDao.getPatternPalettesByPalette(DatabaseHelper.getDatabase(), guid);
                    if (!CollectionUtils.isCollectionEmpty(supportedPatterns)) {
                        // Extended format writes a flat list of pattern guids with their
                        // intensities; otherwise, each linked pattern gets per-color references
                        // under supported_patterns.
                        if (isExtendedFormat()) {
                            startTag("patterns");
                            for (PatternPaletteInfo pi : supportedPatterns) {
                                String colorIntensities = pi.getColorIntensities();
                                String patternGuid = pi.getPatternGuid();

                                startTag("pattern_guid");
                                writeAttribute("color_intensities", colorIntensities);
                                writeText(patternGuid);
                                endTag("pattern_guid");
                            }
                            endTag("patterns");
                        }
                        else {
                            startTag("supported_patterns");
                            for (PatternPaletteInfo pi : supportedPatterns) {
                                String[] paletteColorIndex = TextUtils.isEmpty(pi.getPaletteColorIndex()) ? null : pi.getPaletteColorIndex().trim().split(",");
                                String[] colorIntensities = pi.getColorIntensities().trim().split(",");
                                String[] shineIntensities = pi.getShineIntensities().trim().split(",");

                                // Always write the intensity count; add the palette color count when it differs.
                                Collection<Integer> formats = new ArrayList<>();
                                formats.add(colorIntensities.length);
                                if (null == paletteColorIndex && colorIntensities.length != pi.getColorCount()) {
                                    formats.add(pi.getColorCount());
                                }
                                for (int colorIndexCount : formats) {
                                    startTag("pattern");
                                    writeAttribute("pattern_guid", pi.getPatternGuid());
                                    startTag("color_references");
                                    writeAttribute("id", pi.getColorReferencesId());

                                    for (int i = 0; i < colorIndexCount; i++) {
                                        startTag("color_reference");
                                        // A stored index shorter than the loop falls back to the
                                        // position, so an index "4" with two intensities gives
                                        // palette_color_index 4 and then 1.
                                        writeAttribute("palette_color_index", (null != paletteColorIndex && i < paletteColorIndex.length) ? paletteColorIndex[i].trim() : String.valueOf(i));
                                        writeAttribute("color_intensity", (i < colorIntensities.length) ? colorIntensities[i].trim() : "0");
                                        if (!CollectionUtils.isArrayEmpty(shineIntensities) && shineIntensities.length == colorIntensities.length && i < shineIntensities.length) {
                                            writeAttribute("shine_intensity", shineIntensities[i].trim());
                                        }
                                        endTag("color_reference");
                                    }

                                    endTag("color_references");
                                    endTag("pattern");
                                }
                            }
                            endTag("supported_patterns");
                        }
                    }

                    endTag("palette");
                    break;
                }
            }
        }
        catch (Throwable e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    /**
     * Used as a Lists.transform function when joining intensities; a null Integer becomes "null".
     */
    public static String integerToString(Integer value) {
        return "" + value;
    }

    /**
     * Extended format applies only in legacy mode, and only when the content itself is flagged as
     * extended.
     */
    public final boolean isExtendedFormat() {
        return this.legacyMode && this.makeupData.content.extendedFormat;
    }

    /**
     * Same conversion as integerToString, used when joining shine intensities.
     */
    public static String shineToString(Integer value) {
        return "" + value;
    }

    /**
     * Writes the child elements of one effect element. Scalar entries come from the first effect,
     * and grouped pattern and palette lists are built for eye_shadow and face_contour_pattern.
     * hair_dye is handed to writePeltaRelEffect. The list must not be empty.
     */
    public final void writeEffectEntries(List<EffectInfo> effectInfos) {
        try {
            final EffectInfo info = effectInfos.get(0);
            // Color pieces are found by the effect's asset guid. A missing entry gives null, which
            // skips every piece-based block below.
            final List<TemplateInfo> pieces = makeupData.content.colorPieces.get(info.getAssetGuid());

            final EffectInfo.Extras extras = EffectInfo.Extras.fromJson(info.getMaskPath());
            final String patternGuid = info.getAssetPath();
            final String paletteGuid = extras.getPaletteID();

            final String category = info.getThumbnailPath();

            // Write effect_type
            writeStringElement("effect_type", category);

            // pattern_guid is left out for the two categories whose patterns are listed per mask
            // index further down, and palette_guid is also left out for skin_toner, whose palette
            // guid goes on its color elements instead.
            if (!"face_contour_pattern".equals(category) && !"hair_dye".equals(category)) {
                writeStringElement("pattern_guid", patternGuid);
            }

            if (!"skin_toner".equals(category) && !"face_contour_pattern".equals(category) && !"hair_dye".equals(category)) {
                writeStringElement("palette_guid", paletteGuid);
            }

            if ("face_contour_pattern".equals(category)) {
                // face_contour_pattern carries a global intensity, which is omitted when it is -1.
                writeIntElement("global_intensity", extras.getGlobalIntensity());
            }

            // Write level colors
            if (pieces != null && !pieces.isEmpty() && !"face_art".equals(category) && !"face_contour_pattern".equals(category) && !"eye_shadow".equals(category) && !"hair_dye".equals(category) && !"lip_art".equals(category)) {
                // This block covers categories whose colors are a simple list. face_art, lip_art
                // and the grouped categories write their colors elsewhere or not at all.
                startTag("colors");
                for (TemplateInfo ti : pieces) {
                    final JSONObject jsonObject = new JSONObject(ti.getAuthor());
                    // When both levels are present, max 100 and default 50 with file path FF0000
                    // give the text "643200FF0000". When either level is missing, a plain color
                    // element is written instead.
                    final String defaultLevel = jsonObject.optString("level_default");
                    final String maxLevel = jsonObject.optString("level_max");

                    if (!TextUtils.isEmpty(maxLevel) && !TextUtils.isEmpty(defaultLevel)) {
                        // Each level is padded to two hex digits, like the %02X form in writePalette.
                        writeStringElement("level_color", String.format("%02x", Integer.parseInt(maxLevel)) + String.format("%02x", Integer.parseInt(defaultLevel)) + "00" + ti.getFilePath());
                    }
                    else {
                        startTag("color");
                        // Only skin_toner colors carry a guid attribute, which holds the effect's
                        // palette guid.
                        final String paletteInfoGuid = "skin_toner".equals(category) ? paletteGuid : null;
                        if (!TextUtils.isEmpty(paletteInfoGuid)) {
                            writeAttribute("guid", paletteInfoGuid);
                        }
                        writeText("00" + ti.getFilePath());
                        endTag("color");
                    }
                }
                endTag("colors");
            }

            if (pieces != null && !pieces.isEmpty() && !"face_art".equals(category) && !"hair_dye".equals(category)
                    && !"face_contour_pattern".equals(category) && !"eye_shadow".equals(category)
                    && !"lip_art".equals(category)) {
                // The piece's thumbnail path is written as its color intensity, in the same piece
                // order as the colors above.
                startTag("color_intensities");
                for (TemplateInfo ti : pieces) {
                    writeStringElement("color_intensity", ti.getThumbnailPath());
                }
                endTag("color_intensities");
            }

            // The intensity settings are parsed from JSON stored in the intensity mode. Values of
            // -1 (or -1000 for the brow adjustments, except definition) are omitted.
            EffectInfo.Intensities intensities = EffectInfo.Intensities.fromJson(info.getIntensityMode());
            writeIntElement("intensity", intensities.getIntensity());
            writeIntElement("hidden_intensity", intensities.getHiddenIntensity());
            writeIntElement("radius", intensities.getRadius());
            writeIntElementIfChanged("browdefinition", intensities.getDefinition(), -1);
            writeIntElementIfChanged("browcurvature", intensities.getCurvature(), -1000);
            writeIntElementIfChanged("browthickness", intensities.getThickness(), -1000);
            writeIntElementIfChanged("browpositionx", intensities.getPositionX(), -1000);
            writeIntElementIfChanged("browpositiony", intensities.getPositionY(), -1000);
            writeIntElementIfChanged("browheadlocation", intensities.getHeadLocation(), -1000);
            writeIntElementIfChanged("browtaillocation", intensities.getTailLocation(), -1000);

            // The extras supply the colored mask index, position and foundation intensity mode; -1
            // and empty strings are left out.
            writeIntElement("colored_mask_index", extras.getColoredMaskIndex());
            writeStringElement("position", extras.getPosition());
            writeStringElement("foundation_intensity_mode", extras.getFoundationIntensityMode());

            switch (category) {
                case "face_contour_pattern":
                case "eye_shadow": {
                    if (!CollectionUtils.isCollectionEmpty(effectInfos)) {
                        // For example, effects (P1, mask 0, palette A), (P1, mask 0, palette B)
                        // and (P2, mask 1, palette A) give two patterns: P1 mask 0 with palettes A
                        // and B, and P2 mask 1 with palette A.
                        Map<String, List<EffectInfo>> mapInfo = new LinkedHashMap<>();
                        for (EffectInfo effectInfo : effectInfos) {
                            EffectInfo.Extras ext = EffectInfo.Extras.fromJson(effectInfo.getMaskPath());
                            int maskIndex = ext.getPatternMaskIndex();

                            String key = effectInfo.getAssetPath() + "," + maskIndex;

                            List<EffectInfo> effectList = mapInfo.get(key);
                            if (null == effectList) {
                                effectList = new ArrayList<>();
                            }

                            effectList.add(effectInfo);
                            mapInfo.put(key, effectList);
                        }

                        if (!CollectionUtils.isCollectionEmpty(pieces)) {
                            startTag("colors");
                            for (TemplateInfo ti : pieces) {
                                startTag("color");
                                writeText("00" + ti.getFilePath());
                                endTag("color");
                            }
                            endTag("colors");

                            startTag("color_is_shimmers");
                            for (TemplateInfo ti : pieces) {
                                JSONObject jsonObject = new JSONObject(ti.getAuthor());
                                boolean isShimmer = jsonObject.optBoolean("is_shimmer");
                                writeStringElement("color_is_shimmer", isShimmer ? "1" : "0");
                            }
                            endTag("color_is_shimmers");

                            startTag("shimmer_intensities");
                            for (TemplateInfo ti : pieces) {
                                JSONObject jsonObject = new JSONObject(ti.getAuthor());
                                // As with shine intensity, a missing shimmer_intensity turns NaN
                                // into 0 and writes 0.
                                int shimmerIntensity = (int) jsonObject.optDouble("shimmer_intensity");
                                writeIntElement("shimmer_intensity", shimmerIntensity);
                            }
                            endTag("shimmer_intensities");

                            startTag("color_intensities");
                            for (TemplateInfo ti : pieces) {
                                writeStringElement("color_intensity", ti.getThumbnailPath());
                            }
                            endTag("color_intensities");
                        }

                        startTag("patterns");

                        for (String mapKey : mapInfo.keySet()) {
                            startTag("pattern");
                            List<EffectInfo> effectList = mapInfo.get(mapKey);

                            writeAttribute("pattern_guid", mapKey.split(",")[0]);
                            writeAttribute("pattern_mask_index", mapKey.split(",")[1]);

                            startTag("palettes");
                            Objects.requireNonNull(effectList);
                            for (EffectInfo effectInfo : effectList) {
                                startTag("palette");
                                EffectInfo.Extras ext = EffectInfo.Extras.fromJson(effectInfo.getMaskPath());
                                writeAttribute("palette_guid", ext.getPaletteID());
                                writeIntAttribute("palette_color_index", ext.getPaletteColorIndex());

                                endTag("palette");
                            }
                            endTag("palettes");
                            endTag("pattern");
                        }

                        endTag("patterns");
                    }
                    break;
                }
                case "lipstick": {
                    StyleInfo lipstickStyleInfo = null;
                    // The effect's fallback name is used as the style guid for the lipstick's
                    // feather strength and inner ratio. When it is empty or no style is found,
                    // neither element is written.
                    if(!TextUtils.isEmpty(info.getFallbackName())) {
                        lipstickStyleInfo = StyleDao.getStyle(DatabaseHelper.getDatabase(), info.getFallbackName());
                    }
                    if (null != lipstickStyleInfo) {
                        writeStringElement("feather_strength", lipstickStyleInfo.getFeatherStrength());
                        writeStringElement("inner_ratio", lipstickStyleInfo.getInnerRatio());
                    }
                    break;
                }
                case "hair_dye": {
                    // pieces may be null here; writePeltaRelEffect treats that as an empty list.
                    writePeltaRelEffect(effectInfos, pieces);
                    break;
                }
            }
        }
        catch (Throwable e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    /**
     * Writes one child element per locale enum value that has non-empty text, named after the enum
     * constant and in enum declaration order. The JSON is parsed again for each locale, and a
     * parse failure is rethrown wrapped.
     */
    public final void writeLocalizedText(String originalJsonString) {
        for (TemplateConsts.LocaleEnum localeEnum : TemplateConsts.LocaleEnum.values()) {
            try {
                JSONObject jsonObject = new JSONObject(originalJsonString);
                String localeStr = localeEnum.name();
                String localeText = jsonObject.optString(localeStr);
                if (localeText != null && !localeText.isEmpty()) {
                    startTag(localeStr);
                    writeText(localeText);
                    endTag(localeStr);
                }
            }
            catch (Exception e) {
                throw ExceptionUtils.wrap(e);
            }
        }
    }

    /**
     * Looks the pattern up again as an ItemInfo by guid. A null argument throws at once, while a
     * guid that is not found returns null.
     */
    public static ItemInfo toPrimitivePattern(PatternInfo patternInfo) {
        Objects.requireNonNull(patternInfo);
        return PanelDataCenter.findPattern(patternInfo.getGuid());
    }

    /**
     * mkdirs creates missing parent folders too. It returns false both on failure and when the
     * folder already exists, which is why callers ignore the result.
     */
    public static boolean ensureDirectory(String folder) {
        return new File(folder).mkdirs();
    }

    static private final String TAG = "TemplateGenerator";

    /**
     * Elements are written without a namespace; each startTag must be matched by an endTag of the
     * same name in reverse order.
     */
    public final void startTag(String tag) throws IOException {
        serializer.startTag(null, tag);
    }

    public final void endTag(String tag) throws IOException {
        serializer.endTag(null, tag);
    }

    /**
     * Null or empty values are dropped, so callers can pass optional strings directly. Like every
     * attribute call, it must come before any child element or text of the current element.
     */
    public final void writeAttribute(String tag, String val) throws IOException {
        if (!TextUtils.isEmpty(val)) {
            serializer.attribute(null, tag, val);
        }
    }

    /**
     * -1 is the unset marker here, so a real value of -1 can never be written through this method.
     */
    public final void writeIntAttribute(String tag, int value) throws IOException {
        writeIntAttributeIfChanged(tag, value, -1);
    }

    /**
     * The attribute is written in decimal unless the value equals the given unset marker; for
     * example, 5 against -1000 writes "5".
     */
    public final void writeIntAttributeIfChanged(String tag, int value, int defaultValue) throws IOException {
        if (defaultValue == value) return;
        serializer.attribute(null, tag, "" + value);
    }

    /**
     * Negative values are dropped before the call, and IOException is wrapped so this can be used
     * in code without a throws clause.
     */
    public final void writeAttributeIfNonNegative(String tag, int value) {
        if (value >= 0) {
            try {
                writeIntAttribute(tag, value);
            }
            catch (Throwable e) {
                throw ExceptionUtils.wrap(e);
            }
        }
    }

    /**
     * Floats.compare treats NaN as equal to NaN and 0.0 as different from -0.0. A value of 0.5 is
     * written as "0.5", while one equal to the marker is skipped.
     */
    public final void writeFloatAttribute(String tag, float value, float defaultValue) throws IOException {
        if (Floats.compare(value, defaultValue) == 0) return;
        serializer.attribute(null, tag, "" + value);
    }

    public final void writeFloatElement(String tag, float value, float defaultValue) throws IOException {
        if (Floats.compare(value, defaultValue) == 0) return;
        startTag(tag);
        writeText("" + value);
        endTag(tag);
    }

    /**
     * The element is written with decimal text unless the value is -1, which is treated as unset.
     */
    public final void writeIntElement(String tag, int value) throws IOException {
        if (-1 == value) return;
        startTag(tag);
        writeText("" + value);
        endTag(tag);
    }

    /**
     * Element form of writeIntAttributeIfChanged: the element is omitted when the value equals the
     * given marker.
     */
    public final void writeIntElementIfChanged(String tag, int value, int defaultValue) throws IOException {
        if (defaultValue == value) return;
        startTag(tag);
        writeText("" + value);
        endTag(tag);
    }

    /**
     * Null or empty strings write nothing, not even an empty element.
     */
    public final void writeStringElement(String tag, String str) throws IOException {
        if (TextUtils.isEmpty(str)) return;
        startTag(tag);
        writeText(str);
        endTag(tag);
    }

    public final void writeText(String str) throws IOException {
        serializer.text(str);
    }

    public final void writeIntText(int value) throws IOException {
        serializer.text("" + value);
    }

    /**
     * Points equal to UNSET_POINT are skipped; others are formatted by
     * TemplateUtils.pointToString.
     */
    public final void writePointAttribute(String tag, Point pt) throws IOException {
        if (TemplateConsts.UNSET_POINT.equals(pt)) {
            return;
        }
        writeAttribute(tag, TemplateUtils.pointToString(pt));
    }

    /**
     * Writes the look's default palette as an extra palette element only when one exists and its
     * guid differs, ignoring case, from the given guid.
     */
    public final void writePaletteIfChanged(String lookGuid, String paletteGuid) {
        final String newPaletteGuid = PanelDataCenter.getDefaultPaletteGuid(lookGuid);
        if (TextUtils.isEmpty(newPaletteGuid)) {
            return;
        }
        if (newPaletteGuid.equalsIgnoreCase(paletteGuid)) {
            return;
        }

        PaletteData pd = PanelDataCenter.loadLookData(newPaletteGuid);
        writePaletteElement(pd, PanelDataCenter.getPaletteColors(pd));
    }

    /**
     * Writes a palette with its display colors and an engine_colors list. The engine colors are
     * written even when the palette reports no colors, in which case the list simply stays empty
     * if colors is empty.
     */
    public final void writePaletteElement(PaletteData pd, Iterable<MakeupColor> colors) {
        try {
            startTag("palette");
            writeAttribute("guid", pd.getGuid());
            writeAttribute("color_number", pd.getColorNumber());
            writeAttribute("sku_guid", pd.getSkuGuid());
            if (pd.getColorCount() > 0) {
                startTag("colors");
                for (MakeupColor color : colors) {
                    startTag("color");
                    writeText(TemplateUtils.colorToHex(color));
                    endTag("color");
                }
                endTag("colors");
            }

            startTag("engine_colors");
            for (MakeupColor color : colors) {
                startTag("engine_color");
                String val = "";
                final int[] engineColors = color.getEngineColors();
                // Eight comma-separated slots; unset slots stay empty
                for (int i = 0; i < 8; ++i) {
                    // Each color array needs at least eight entries. For example, [5, -1, ... -1]
                    // gives "5,,,,,,,", while eight set values give "1,2,3,4,5,6,7,8," with a
                    // trailing comma.
                    if (engineColors[i] != -1) {
                        val += engineColors[i] + ",";
                    } else {
                        if (i < 7) {
                            val += ",";
                        }
                    }
                }
                writeText(val);
                endTag("engine_color");
            }
            endTag("engine_colors");

            endTag("palette");
        } catch (Throwable e) {
            throw ExceptionUtils.wrap(e);
        }
    }
}
