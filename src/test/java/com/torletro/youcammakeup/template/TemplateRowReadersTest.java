/*
 * Checks the readers that turn template database rows into model objects: colour rows into
 * MakeupColor values, and MaskInfo rows into colour-set masks and Mask values. It also covers
 * colour rows found by set guid, and palette-style rows leading to their style. Most tests create
 * the needed tables in an in-memory SQLite database from the Contract commands, so they see only
 * their own rows; the last one writes to the shared DatabaseHelper database. One test inserts rows
 * through each model's toContentValues, so writers and readers must agree on column names.
 */
package com.torletro.youcammakeup.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.Contract;
import com.pf.ymk.template.MaskItem;
import com.pf.ymk.template.TemplateInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import app.multilayer.DatabaseHelper;
import color.ColorDao;
import colorset.ColorSetDao;
import palette.PaletteStyle;
import palette.PaletteStyleDao;
import style.StyleDao;
import style.StyleInfo;

@RunWith(RobolectricTestRunner.class)
public class TemplateRowReadersTest {

    @Test
    public void colorRowsBecomeOpaqueColorsWithIntensityAndShimmer() {
        // The extra data's third argument, 1, together with 35 and 20, reads back below as shimmer
        // on, shimmer intensity 35 and shine intensity 20.
        TemplateInfo shimmer = new TemplateInfo("set1", "eye_shadow", "00FF8000", "60", "DEFAULT",
                YMKPrimitiveData.MakeupColor.ExtraData.create(0, 0, 1, 35, "", 20, "").toString(), "c1", "");
        // A colour string that is not hex is dropped rather than failing the list, which is why
        // three rows give two colours.
        TemplateInfo broken = new TemplateInfo("set1", "eye_shadow", "not a colour", "60", "DEFAULT", "", "c2", "");
        // An empty intensity and empty extra data still give a colour, with shimmer off.
        TemplateInfo plain = new TemplateInfo("set1", "eye_shadow", "000000FF", "", "DEFAULT", "", "c3", "");

        List<YMKPrimitiveData.MakeupColor> colors = TemplateUtils.toMakeupColors(Arrays.asList(shimmer, broken, plain));

        assertEquals(2, colors.size());
        // The first two hex digits are replaced with FF: "00FF8000" becomes 0xFFFF8000, and
        // "000000FF" below becomes 0xFF0000FF.
        assertEquals(0xFFFF8000, colors.get(0).getColor());
        assertEquals(60, colors.get(0).getIntensity());
        assertTrue(colors.get(0).isShimmer());
        assertEquals(35, colors.get(0).getShimmerIntensity());
        assertEquals(20, colors.get(0).getShineIntensity());
        assertEquals(0xFF0000FF, colors.get(1).getColor());
        assertFalse(colors.get(1).isShimmer());
        // toHexColor upper-cases the hex digits and keeps all eight.
        assertEquals("00FF8000", TemplateUtils.toHexColor("00ff8000"));
    }

    @Test
    public void levelColorRowsKeepTheirLevelsAndEngineColorSlots() {
        // create(100, 50, ...) reads back as level max 100 and level default 50; the slot string
        // "12,,34,,,,," has eight comma-separated places.
        TemplateInfo level = new TemplateInfo("set1", "lipstick", "00FF0000", "50", "DEFAULT",
                YMKPrimitiveData.MakeupColor.ExtraData.create(100, 50, 0, 0, "12,,34,,,,,", 0, "").toString(), "c1", "");
        TemplateInfo plain = new TemplateInfo("set1", "lipstick", "0000FF00", "50", "DEFAULT",
                YMKPrimitiveData.MakeupColor.ExtraData.createDefault().toString(), "c2", "");

        List<YMKPrimitiveData.MakeupColor> colors = TemplateUtils.toMakeupColors(Arrays.asList(level, plain));

        assertEquals(50, colors.get(0).getLevelDefault());
        assertEquals(100, colors.get(0).getLevelMax());
        // Empty slots become -1, so "12,,34,,,,," reads as 12, -1, 34 and five more -1 values.
        assertEquals(Arrays.toString(new int[]{12, -1, 34, -1, -1, -1, -1, -1}), Arrays.toString(colors.get(0).getEngineColors()));
        assertEquals(0, colors.get(1).getLevelMax());
        // Default extra data gives level max 0 and all eight engine colour slots set to -1.
        assertEquals(Arrays.toString(new int[]{-1, -1, -1, -1, -1, -1, -1, -1}), Arrays.toString(colors.get(1).getEngineColors()));
    }

    @Test
    public void coloredMasksOfAPatternAreItsMasksWithAColorSet() {
        // SQLiteDatabase.create(null) opens an in-memory database that is discarded on close, so
        // these tests leave no rows behind.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL(Contract.DatabaseTable.MASK_INFO.createTableCommand);
        // The three rows are p1 without a colour set (empty Ext_2), p1 with set9, and p2 with
        // set8; only p1's set9 row is expected back.
        db.execSQL("INSERT INTO MaskInfo (PatternId, MaskOrder, MaskPath, ExtraData, Ext_1, Ext_2, HairWarpingStrength)"
                + " VALUES ('p1', '1', '/m/plain.png', '', '', '', 0)");
        db.execSQL("INSERT INTO MaskInfo (PatternId, MaskOrder, MaskPath, ExtraData, Ext_1, Ext_2, HairWarpingStrength)"
                + " VALUES ('p1', '2', '/m/colored.png', '{\"side\":\"left\"}', '/m/thumb.png', 'set9', 3)");
        db.execSQL("INSERT INTO MaskInfo (PatternId, MaskOrder, MaskPath, ExtraData, Ext_1, Ext_2, HairWarpingStrength)"
                + " VALUES ('p2', '1', '/m/other.png', '', '', 'set8', 0)");

        List<MaskItem> colored = ColorSetDao.queryColorSets(db, "p1");

        assertEquals(1, colored.size());
        assertEquals("set9", colored.get(0).getColorSetId());
        // toMask keeps the pattern id, MaskPath as image path, Ext_1 as thumbnail and
        // HairWarpingStrength as given.
        YMKPrimitiveData.Mask mask = TemplateUtils.toMask(colored.get(0));
        assertEquals("p1", mask.getPatternGuid());
        assertEquals("/m/colored.png", mask.getImagePath());
        assertEquals("/m/thumb.png", mask.getThumbnail());
        assertEquals(3, mask.getHairWarpingStrength());
        db.close();
    }

    @Test
    public void anEffectsColorGuidFindsTheColorsOfItsSet() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL(Contract.DatabaseTable.COLOR_INFO.createTableCommand);
        // The row's Set_GUID is "set1" and its Ext_1 is "color1"; the lookup below passes "set1".
        db.execSQL("INSERT INTO ColorInfo (Set_GUID, Color, Ext_1) VALUES ('set1', '#ff0000', 'color1')");

        assertEquals(1, ColorDao.getTemplatesByColorGuid(db, "set1").size());
        db.close();
    }

    @Test
    public void paletteStyleLeadsToTheStyleRow() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL(Contract.DatabaseTable.STYLE_INFO.createTableCommand);
        db.execSQL(Contract.DatabaseTable.PALETTE_STYLE_INFO.createTableCommand);
        // The link row stores inner ratio '40' and feather strength '25.0'; PaletteStyle reads
        // them back as the ints 40 and 25.
        db.execSQL("INSERT INTO PaletteStyleInfo (palette_guid, style_guid, inner_ratio, feather_strength, intensity)"
                + " VALUES ('pal1', 'st1', '40', '25.0', '100')");
        db.execSQL("INSERT INTO StyleInfo (GUID, ExtraData, Ext1, Ext2) VALUES ('st1', '', '40', '25')");

        PaletteStyle link = PaletteStyleDao.getStyle(db, "pal1");

        assertEquals("st1", link.getStyleGuid());
        assertEquals(40, link.getInnerRatio());
        assertEquals(25, link.getFeatherStrength());
        // StyleInfo keeps its values as strings, so the feather strength read through StyleDao is
        // "25".
        assertEquals("25", StyleDao.getStyle(db, link.getStyleGuid()).getFeatherStrength());
        // A palette guid with no link row gives null rather than throwing.
        assertNull(PaletteStyleDao.getStyle(db, "pal2"));
        db.close();
    }

    @Test
    public void parsedRowsAreStoredInTheColumnsTheirReadersRead() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL(Contract.DatabaseTable.MASK_INFO.createTableCommand);
        db.execSQL(Contract.DatabaseTable.STYLE_INFO.createTableCommand);
        db.execSQL(Contract.DatabaseTable.PALETTE_STYLE_INFO.createTableCommand);
        // Each row is written from its model's toContentValues, so a column that a writer and its
        // reader name differently shows up as a wrong value below.
        db.insert("MaskInfo", null, new MaskItem("p1", "1", "/m/a.png", "", "/m/t.png", "set3", "", "", 7).toContentValues());
        db.insert("StyleInfo", null, new StyleInfo("st1", "", "40", "25", "", "", "").toContentValues());
        db.insert("PaletteStyleInfo", null, new PaletteStyle("pal1", "st1", 40, 25, 100).toContentValues());

        MaskItem mask = ColorSetDao.queryColorSets(db, "p1").get(0);
        assertEquals("set3", mask.getColorSetId());
        assertEquals(7, TemplateUtils.toMask(mask).getHairWarpingStrength());
        assertEquals("st1", PaletteStyleDao.getStyle(db, "pal1").getStyleGuid());
        // StyleInfo's third constructor argument reads back as its inner ratio, "40".
        assertEquals("40", StyleDao.getStyle(db, "st1").getInnerRatio());
        db.close();
    }

    @Test
    public void anEffectsMasksAreTheMasksOfItsPattern() {
        // Writes into the shared database's Live.MaskInfo table, where Effect.getMasks looks up
        // masks by pattern guid.
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        db.insert("Live.MaskInfo", null, new MaskItem("contour1", "1", "/m/c.png", "", "", "", "", "", 0).toContentValues());
        // An Effect built with pattern guid contour1 finds the one mask row inserted for that
        // guid.
        assertEquals(1, new YMKPrimitiveData.Effect(BeautyMode.FACE_CONTOUR, "contour1", null, null, null, null).getMasks().size());
    }
}
