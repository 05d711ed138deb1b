/*
 * Writes through the panels' and downloaders' own code into the shared template database and
 * checks the resulting rows. Disabling a palette item clears its flag in the palette row. Storing
 * one look's payload twice keeps one sub-item with the newer SKU. A collection is ready once its
 * SKU row exists. tearDown deletes every row keyed by the guids these tests use (pal1, col1,
 * sku1), so later tests do not see them.
 */
package com.torletro.youcammakeup.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import app.multilayer.DatabaseHelper;
import app.palette.ColorInfoQuery;
import app.pattern.MakeupPanelAdapter;
import makeup.collection.db.MakeupCollectionSubItemDao;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.utility.iap.CollectionDownloader;
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The panels and downloads change rows of the template database, whose tables are views over the downloaded and
 * built-in files there: the changes go to the downloaded file's rows.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateStoreWritesTest {

    @After
    public void tearDown() {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        db.execSQL("DELETE FROM Live.PaletteInfo WHERE GUID='pal1'");
        db.execSQL("DELETE FROM Live.MakeupCollection WHERE CollectionGUID='col1'");
        db.execSQL("DELETE FROM Live.MakeupCollectionSubItem WHERE CollectionGUID='col1'");
        // The Sku table's name comes from DatabaseHelper.getTableName instead of a fixed Live.
        // prefix.
        db.execSQL("DELETE FROM " + DatabaseHelper.getTableName(db, "Sku") + " WHERE skuGuid='sku1'");
    }

    @Test
    public void aNewPalettePickedInAPanelIsNoLongerNew() {
        // The palette row starts with isNew 1 and Ext4 'true'; after disable, the enabled text
        // read back from the database is "false".
        DatabaseHelper.getDatabase().execSQL("INSERT INTO Live.PaletteInfo (GUID, ColorSetGUID, ColorCount, Name, Source, isNew, Ext1, Ext4)"
                + " VALUES ('pal1', 'cs1', '1', '{}', 'DOWNLOAD', 1, 'lipstick', 'true')");
        MakeupPanelAdapter.MakeupItem item = new MakeupPanelAdapter.MakeupItem(
                new SkuUnit.PaletteHolder(SkuManager.noSkuInfo, "pal1", ChannelUnit.getDefaultChannelId()));

        // disable writes through to the palette row, which is why the check reads the database and
        // not only the item.
        item.disable();

        assertFalse(item.isEnabled());
        assertEquals("false", ColorInfoQuery.getPalette(DatabaseHelper.getDatabase(), "pal1").getEnabledText());
    }

    /**
     * Builds a payload for collection col1 with one look sub-item, look1, whose skuGUID is the
     * given value; the PayloadWrapper's second argument is null.
     */
    private static IAPWebStoreHelper.PayloadWrapper collection(String skuGuid) {
        IAPWebStoreHelper.SubItemInfo look = new IAPWebStoreHelper.SubItemInfo();
        look.guid = "look1";
        look.apiType = "look";
        look.type = "look";
        look.skuGUID = skuGuid;
        IAPWebStoreHelper.Payload payload = new IAPWebStoreHelper.Payload();
        payload.collectionGUID = "col1";
        payload.subItems.add(look);
        return new IAPWebStoreHelper.PayloadWrapper(payload, null);
    }

    @Test
    public void aCollectionsLookDownloadedAgainKeepsOneItemWithTheNewPayload() {
        // The collection downloader stores each look's part of the payload once its files are in.
        PanelDataCenter.addPayload(collection("sku1"), "look1").blockingAwait();
        // The same look stored again with sku2 replaces the earlier row instead of adding a second
        // one.
        PanelDataCenter.addPayload(collection("sku2"), "look1").blockingAwait();

        SQLiteDatabase db = DatabaseHelper.getDatabase();
        // Counting col1's rows shows no duplicate sub-item is left after the second store.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "MakeupCollectionSubItem", "CollectionGUID='col1'"));
        assertEquals("sku2", MakeupCollectionSubItemDao.getByCollectionAndGuid(db, "col1", "look1").getSkuGUID());
    }

    @Test
    public void aCollectionWhoseSkuIsStoredIsReadyAndKeepsItsSku() {
        IAPWebStoreHelper.SubItemInfo sku = new IAPWebStoreHelper.SubItemInfo();
        sku.guid = "sku1";
        sku.apiType = "sku";
        sku.type = "lipstick";
        sku.skuGUID = "sku1";
        IAPWebStoreHelper.Payload payload = new IAPWebStoreHelper.Payload();
        payload.collectionGUID = "col1";
        payload.subItems.add(sku);
        // The one-argument addPayload stores the whole payload, here a single sku-type sub-item.
        PanelDataCenter.addPayload(new IAPWebStoreHelper.PayloadWrapper(payload, null)).blockingAwait();
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        // The Sku row is inserted after the payload, so readiness is checked against a row that
        // exists by then.
        db.execSQL("INSERT INTO " + DatabaseHelper.getTableName(db, "Sku") + " (skuGuid, language) VALUES ('sku1', 'en')");

        assertTrue(CollectionDownloader.isMakeupCollectionReady("col1").blockingGet());
        // The readiness check leaves the SKU row in place and not marked deleted: isDeleted stays
        // 0.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "Sku", "skuGuid='sku1' AND isDeleted=0"));
    }
}
