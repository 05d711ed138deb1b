package favoritelook;

import android.database.sqlite.SQLiteDatabase;

/**
 * Tags a downloaded look with the item it came with. The look tables (LookInfo, FavoriteLook) keep no tag
 * column and nothing reads a look's tag, so no tag is stored.
 */
public final class FavoriteLookManager {
    private FavoriteLookManager() {
    }

    /** The look of a downloaded item (its item id) under the item's makeup guid: no column holds it. */
    public static void updateTag(SQLiteDatabase db, long itemId, String makeupGuid) {
    }

    /** The look under the name of the download that brought it: no column holds it. */
    public static void updateTag(SQLiteDatabase db, String lookGuid, String tag) {
    }
}
