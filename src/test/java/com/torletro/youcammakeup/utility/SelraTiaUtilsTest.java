/*
 * Checks SelraTiaUtils.findSkuByPantoneColor, read with blockingGet. It returns the (SKU GUID,
 * palette GUID) pair of the SKU-owned palette whose stored colour is nearest to an RGB value, or a
 * pair of empty strings when no palette belongs to a SKU. addSkuShade inserts test shades into the
 * app's database, and tearDown deletes exactly those rows.
 */
package com.torletro.youcammakeup.utility;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import app.multilayer.DatabaseHelper;
import app.multilayer.TableNames;

import kotlin.Pair;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shade finder's match: the stored foundation palette of a SKU nearest to the found colour. */
@RunWith(RobolectricTestRunner.class)
public class SelraTiaUtilsTest {

    /**
     * Each shade is one PaletteInfo row tagged skin_toner with a colour count of 1, linked through
     * the GUID palette + "_cs" to one ColorInfo row with intensity 60; the table names are
     * resolved through TableNames for this database.
     */
    private static void addSkuShade(SQLiteDatabase db, String sku, String palette, String color) {
        db.execSQL("INSERT INTO " + TableNames.getTableName(db, "PaletteInfo") + " (GUID, ColorSetGUID, ColorCount, Source, SkuGUID, Ext1) VALUES (?, ?, '1', 'DEFAULT', ?, 'skin_toner')",
                new Object[] {palette, palette + "_cs", sku});
        // The colour is stored as 8 hex digits with a leading ff alpha, for example ffe8c4a4.
        db.execSQL("INSERT INTO " + TableNames.getTableName(db, "ColorInfo") + " (Set_GUID, PatternType, Color, Intensity, Source) VALUES (?, 'skin_toner', ?, '60', 'DEFAULT')",
                new Object[] {palette + "_cs", color});
    }

    @After
    public void tearDown() {
        SQLiteDatabase db = DatabaseHelper.getWritableDatabase();
        // Only the two test palettes and their colour sets are deleted, so the built-in rows stay.
        db.execSQL("DELETE FROM " + TableNames.getTableName(db, "PaletteInfo") + " WHERE GUID IN ('shade_fair', 'shade_deep')");
        db.execSQL("DELETE FROM " + TableNames.getTableName(db, "ColorInfo") + " WHERE Set_GUID IN ('shade_fair_cs', 'shade_deep_cs')");
    }

    @Test
    public void picksTheNearestSkuShadeAndNoneWithoutSkus() {
        // The built-in catalogue's foundation palettes belong to no SKU: no match.
        assertEquals(new Pair<>("", ""), SelraTiaUtils.findSkuByPantoneColor(0xF0C8A8).blockingGet());

        SQLiteDatabase db = DatabaseHelper.getWritableDatabase();
        addSkuShade(db, "sku_brand", "shade_fair", "ffe8c4a4");
        addSkuShade(db, "sku_brand", "shade_deep", "ff6b4430");
        // 0xF0C8A8 is (240,200,168); the fair shade (232,196,164) differs by 8,4,4 and the deep
        // shade (107,68,48) by 133,132,120, so fair wins.
        assertEquals(new Pair<>("sku_brand", "shade_fair"), SelraTiaUtils.findSkuByPantoneColor(0xF0C8A8).blockingGet());
        // 0x704830 is (112,72,48); the deep shade differs by 5,4,0 and the fair shade by
        // 120,124,116, so deep wins.
        assertEquals(new Pair<>("sku_brand", "shade_deep"), SelraTiaUtils.findSkuByPantoneColor(0x704830).blockingGet());
    }
}
