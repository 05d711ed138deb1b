package category;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.torletro.youcammakeup.database.ymk.makeup.MakeupCategoryDao;
import com.torletro.youcammakeup.database.ymk.makeup.MakeupCategoryMetadata;
import com.pf.common.utility.Log;

import app.network.response.GetTreeResponse.MakeupCategory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The category list's categories in the MakeupCategoryCache table, through MakeupCategoryDao: a
 * category is kept as the JSON of its id, last-modified time and internal name.
 */
public final class MakeupCategoryTable {
    private static final String TAG = "MakeupCategoryTable";

    private MakeupCategoryTable() {
    }

    @WorkerThread
    public static void clear(SQLiteDatabase db) {
        MakeupCategoryDao.clear(db);
    }

    /** The stored category of that id; null when none is stored or its JSON can't be read. */
    @Nullable
    @WorkerThread
    public static MakeupCategory getCategory(SQLiteDatabase db, long id) {
        MakeupCategoryMetadata metadata = MakeupCategoryDao.get(db, id);
        if (metadata == null) {
            return null;
        }
        try {
            return new MakeupCategory(new JSONObject(metadata.toJson()));
        } catch (JSONException | RuntimeException e) {
            Log.warnWithThrowable(TAG, "getCategory " + id, e);
            return null;
        }
    }

    @WorkerThread
    public static boolean update(SQLiteDatabase db, MakeupCategory category) {
        return MakeupCategoryDao.update(db, toMetadata(category));
    }

    @WorkerThread
    public static boolean insert(SQLiteDatabase db, long id, MakeupCategory category) {
        return MakeupCategoryDao.insert(db, id, toMetadata(category));
    }

    /**
     * The step a new makeup tree takes on this table before it is stored (CacheProviders.MakeupTreeHelper). It
     * changes nothing: the rows are checked against the live versions and the language
     * when they are read (MakeupCategoryMetadataCache), so nothing is changed or dropped here.
     */
    @WorkerThread
    public static void update(SQLiteDatabase db) {
    }

    private static MakeupCategoryMetadata toMetadata(MakeupCategory category) {
        try {
            return MakeupCategoryMetadata.fromJson(new JSONObject()
                    .put("categoryId", category.getCategoryId())
                    .put("lastModified", category.getLastModified())
                    .put("internalName", category.internalName)
                    .toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
