package quavirio;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torletro.youcammakeup.database.ymk.Contract;
import com.torletro.youcammakeup.database.ymk.types.OrderType;
import com.torletro.youcammakeup.database.ymk.unzipped.UnzippedAnimationMetadata;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.List;

import app.multilayer.TableNames;
import filter.OrderFilter;

/**
 * The animated templates on the device (table QuaviRioFileInfo): one row for each template that
 * was downloaded and unzipped, with the folder it was unzipped into.
 */
public final class QuaviRioDao {
    private static final String TABLE = "QuaviRioFileInfo";
    private static final String WHERE = "TemplateType=? AND CollageType=? AND CollageLayout=?";

    public static final FileInfoDao effectDao = new FileInfoDao();

    private QuaviRioDao() {
    }

    /** One stored template: its id (Tid), guid and the files of its unzipped folder. */
    public static final class TemplateInfo {
        public final long id;
        public final String guid;
        public final UnzippedAnimationMetadata unzippedMetadata;

        TemplateInfo(long id, String guid, UnzippedAnimationMetadata unzippedMetadata) {
            this.id = id;
            this.guid = guid;
            this.unzippedMetadata = unzippedMetadata;
        }
    }

    /** Deletes the stored templates' rows. */
    public static final class FileInfoDao {
        public void deleteAll(SQLiteDatabase db) {
            db.delete(TableNames.getTableName(db, TABLE), null, null);
        }
    }

    private static String[] args(OrderFilter filter) {
        return new String[]{filter.getCategoryType().name(), filter.getCollageType().name(),
                filter.getCollageLayoutType().name()};
    }

    /**
     * Templates that match the filter's category, collage type and layout, at most count of them;
     * download order is the order of their stamps, newest first. Null when the query fails.
     */
    public static List<TemplateInfo> queryTemplates(SQLiteDatabase db, OrderFilter filter, int count) {
        if (count <= 0) {
            return new ArrayList<>();
        }
        String orderBy = filter.getOrderType() == OrderType.Download ? "Stamp DESC" : "_id DESC";
        try (Cursor cursor = db.query(TABLE, Contract.QuaviRioFileInfoColumns.columns, WHERE, args(filter),
                null, null, orderBy, String.valueOf(count))) {
            List<TemplateInfo> result = new ArrayList<>();
            int tid = cursor.getColumnIndex("Tid");
            int guid = cursor.getColumnIndex("Guid");
            int folder = cursor.getColumnIndex("FolderPath");
            while (cursor.moveToNext()) {
                String folderPath = cursor.getString(folder);
                result.add(new TemplateInfo(cursor.getLong(tid), cursor.getString(guid),
                        folderPath != null ? new UnzippedAnimationMetadata(folderPath) : null));
            }
            return result;
        } catch (Exception e) {
            Log.error("QuaviRioDao", "queryTemplates: " + e.getMessage());
            return null;
        }
    }

    /** How many templates match the filter; 0 when the query fails. */
    public static int countTemplates(SQLiteDatabase db, OrderFilter filter) {
        try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE " + WHERE, args(filter))) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } catch (Exception e) {
            Log.error("QuaviRioDao", "countTemplates: " + e.getMessage());
            return 0;
        }
    }
}
