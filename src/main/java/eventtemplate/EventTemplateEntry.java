package eventtemplate;

import android.content.ContentValues;

import com.torletro.youcammakeup.database.ymk.types.CategoryType;

import filelocation.FileLocation;

/**
 * One downloaded template's file record, as DownloadMakeupHelper makes it after an install. Its row is
 * the MakeupTemplateFileInfo table's: only the values with a column of their own are written there.
 */
public final class EventTemplateEntry {
    public final String name;
    public final long id;
    public final long time;
    public final FileLocation location;
    public final CategoryType type;
    public final long publishDate;
    public final String thumbnailUrl;
    public final boolean isNew;
    public final long skuItemId;
    public final String extra;

    public EventTemplateEntry(String name, long id, long time, FileLocation location, CategoryType type,
                              long publishDate, String thumbnailUrl, boolean isNew, long skuItemId, String extra) {
        this.name = name;
        this.id = id;
        this.time = time;
        this.location = location;
        this.type = type;
        this.publishDate = publishDate;
        this.thumbnailUrl = thumbnailUrl;
        this.isNew = isNew;
        this.skuItemId = skuItemId;
        this.extra = extra;
    }

    /** The row: Tid (the item id), Stamp (the install time), FolderPath, TemplateType (the category id), PublishDate, IsNew. */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("Tid", id);
        values.put("Stamp", time);
        values.put("FolderPath", location == null || location.file == null ? "" : location.file.getPath());
        if (type != null) {
            values.put("TemplateType", type.categoryId);
        }
        values.put("PublishDate", publishDate);
        values.put("IsNew", isNew ? 1 : 0);
        return values;
    }
}
