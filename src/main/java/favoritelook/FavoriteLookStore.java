package favoritelook;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import data.favoritelook.FavoriteLookDao;

/**
 * Keeps a list of looks in the FavoriteLook table (PanelDataCenter.saveTemplateList): each guid gets
 * its row once.
 */
public final class FavoriteLookStore {
    private FavoriteLookStore() {
    }

    public static void saveTemplates(SQLiteDatabase db, List<String> templateGuids) {
        for (String guid : templateGuids) {
            if (!FavoriteLookDao.exists(db, guid)) {
                FavoriteLookDao.insertGuid(db, guid);
            }
        }
    }
}
