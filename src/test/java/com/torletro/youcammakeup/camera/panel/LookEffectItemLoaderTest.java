/*
 * Saves three live-support looks as favourites and loads the favourite panel's list through
 * LookEffectItemLoader. The list must come back newest favourite first. A proxy camera answers
 * every call with null and nothing else, and tearDown deletes both the favourite and the look row
 * of each GUID.
 */
package com.torletro.youcammakeup.camera.panel;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.torletro.youcammakeup.camera.LiveCamController;
import com.torletro.youcammakeup.template.PanelDataCenter;

import app.multilayer.DatabaseHelper;
import data.favoritelook.FavoriteLookDao;
import favoritelook.FavoriteLook;
import look.LookDao;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The live camera's favourite looks panel's list (FavoriteLookEffectPanel builds it through LookEffectItemLoader). */
@RunWith(RobolectricTestRunner.class)
public class LookEffectItemLoaderTest {
    /**
     * Added in the order a, c, b, so the expected b, c, a is the reverse of when they were
     * favourited and matches neither alphabetical order nor its reverse.
     */
    private static final String[] LOOKS = {"look-a", "look-c", "look-b"};

    @After
    public void tearDown() {
        SQLiteDatabase db = DatabaseHelper.getWritableDatabase();
        for (String guid : LOOKS) {
            FavoriteLookDao.delete(db, guid);
            LookDao.delete(db, guid);
        }
    }

    @Test
    public void theFavouriteLooksComeNewestFavouriteFirst() {
        SQLiteDatabase db = DatabaseHelper.getWritableDatabase();
        for (String guid : LOOKS) {
            // Each look is stored with LIVE support before it is marked favourite.
            LookDao.insert(db, new FavoriteLook.Builder(guid).supportMode("LIVE").build());
            PanelDataCenter.addFavoriteLook(guid);
        }

        // The camera is not asked while the list loads.
        LiveCamController camera = (LiveCamController) Proxy.newProxyInstance(LiveCamController.class.getClassLoader(),
                new Class<?>[] {LiveCamController.class}, (proxy, method, args) -> null);
        List<String> shown = new ArrayList<>();
        // loadItems returns a single list; blockingGet waits for it.
        for (LookEffectItem.BaseLookItem item : new LookEffectItemLoader(new FavoriteLookEffectPanel(), camera).loadItems().blockingGet()) {
            shown.add(item.itemId);
        }

        assertEquals(Arrays.asList("look-b", "look-c", "look-a"), shown);
    }
}
