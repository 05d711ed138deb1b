package com.torletro.youcammakeup.widgetpool.collageBasicView;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torletro.youcammakeup.database.ymk.types.CollageLayoutType;
import com.torletro.youcammakeup.database.ymk.types.CollageType;
import com.torletro.youperfect.database.more.types.CategoryType;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.multilayer.DatabaseHelper;

/**
 * The collage templates that stand on the device: the collage rows of the downloaded template
 * table (QuaviRioFileInfo), each with the folder it was unzipped into, its collage type and
 * layout and the number of photos it takes (CollageSourceAmount). Classic rows fill the classic
 * map, modern rows the magazine map; both maps are keyed by item type, then by photo count.
 */
public final class CollageTemplateSource {

    private static final CollageTemplateSource INSTANCE = new CollageTemplateSource();

    /** Which map a template list sits in. */
    public enum ItemType {
        CLASSIC,
        MAGAZINE
    }

    /** The kind of a stored template; NONE when it is no collage on this device. */
    public enum Type {
        NONE,
        CLASSIC,
        MAGAZINE
    }

    public final HashMap<ItemType, HashMap<Integer, List<CollageTemplateItem>>> classicTemplates = new HashMap<>();
    public final HashMap<ItemType, HashMap<Integer, List<CollageTemplateItem>>> magazineTemplates = new HashMap<>();

    /** One stored collage template: key (its guid), folder, layout and photo count. */
    public static class CollageTemplateItem {
        public final String key;
        public final String folderPath;
        public final CollageLayoutType layout;
        public final int photoCount;

        public CollageTemplateItem(String key, String folderPath, CollageLayoutType layout, int photoCount) {
            this.key = key;
            this.folderPath = folderPath;
            this.layout = layout;
            this.photoCount = photoCount;
        }
    }

    /** A template as the share pages hand it to the pager. */
    public static class Template extends CollageTemplateItem {
        public Template(String key, String folderPath, CollageLayoutType layout, int photoCount) {
            super(key, folderPath, layout, photoCount);
        }
    }

    private CollageTemplateSource() {
    }

    public static CollageTemplateSource getInstance() {
        return INSTANCE;
    }

    /** Reads the stored collage rows again and refills both maps. */
    public synchronized void loadClassic() {
        final HashMap<Integer, List<CollageTemplateItem>> classic = new HashMap<>();
        final HashMap<Integer, List<CollageTemplateItem>> magazine = new HashMap<>();
        for (Row row : queryRows(null)) {
            if (row.type == CollageType.NONE) {
                continue;
            }
            final HashMap<Integer, List<CollageTemplateItem>> target = row.type == CollageType.CLASSIC ? classic : magazine;
            List<CollageTemplateItem> list = target.get(row.item.photoCount);
            if (list == null) {
                list = new ArrayList<>();
                target.put(row.item.photoCount, list);
            }
            list.add(row.item);
        }
        classicTemplates.put(ItemType.CLASSIC, classic);
        magazineTemplates.put(ItemType.MAGAZINE, magazine);
    }

    /** The stored templates with the given guids, in the guids' order; guids not stored are skipped. */
    public List<CollageTemplateItem> getTemplates(Collection<String> guids) {
        final List<CollageTemplateItem> result = new ArrayList<>();
        for (String guid : guids) {
            for (Row row : queryRows(guid)) {
                result.add(row.item);
            }
        }
        return result;
    }

    /**
     * The templates that belong to a sku or campaign. Only the server's template request links
     * templates to a sku, and that request's address is unset, so no stored template is
     * linked and the list is empty.
     */
    public List<CollageTemplateItem> findTemplates(long skuId, String campaignId) {
        return Collections.emptyList();
    }

    /** CLASSIC or MAGAZINE for a stored collage template, NONE otherwise. */
    public Type getType(String templateGuid) {
        for (Row row : queryRows(templateGuid)) {
            return row.type == CollageType.CLASSIC ? Type.CLASSIC : row.type == CollageType.MODERN ? Type.MAGAZINE : Type.NONE;
        }
        return Type.NONE;
    }

    private static final class Row {
        final CollageType type;
        final CollageTemplateItem item;

        Row(CollageType type, CollageTemplateItem item) {
            this.type = type;
            this.item = item;
        }
    }

    private static List<Row> queryRows(String guid) {
        final List<Row> rows = new ArrayList<>();
        final String where = guid == null ? "TemplateType=?" : "TemplateType=? AND Guid=?";
        final String[] args = guid == null ? new String[]{CategoryType.COLLAGES.name()} : new String[]{CategoryType.COLLAGES.name(), guid};
        try {
            final SQLiteDatabase db = DatabaseHelper.getReadableDatabase();
            try (Cursor cursor = db.query("QuaviRioFileInfo", new String[]{"Guid", "FolderPath", "CollageType", "CollageLayout", "CollageSourceAmount"},
                    where, args, null, null, "_id DESC")) {
                while (cursor.moveToNext()) {
                    rows.add(new Row(collageType(cursor.getString(2)), new CollageTemplateItem(cursor.getString(0), cursor.getString(1),
                            layoutType(cursor.getString(3)), cursor.getInt(4))));
                }
            }
        } catch (Exception e) {
            Log.error("CollageTemplateSource", "query collage templates: " + e.getMessage());
        }
        return rows;
    }

    private static CollageType collageType(String name) {
        for (CollageType type : CollageType.values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return CollageType.NONE;
    }

    private static CollageLayoutType layoutType(String name) {
        for (CollageLayoutType type : CollageLayoutType.values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return CollageLayoutType.NONE;
    }
}
