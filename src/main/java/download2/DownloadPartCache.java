/*
 * Process-wide entry point for saving and loading download-part rows. getInstance lazily builds
 * the single cache, which binds the shared DAO to a DownloadDbHelper opened on the app context.
 * Rows are keyed by source URL, so callers insert parts one by one, read every part of a URL back,
 * or drop them all together.
 */
package download2;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.context.PfCommon;

import java.util.List;

public final class DownloadPartCache {
    public static final Object lock = new Object();

    @Nullable
    public static DownloadPartCache instance;

    @NonNull
    public final DownloadPartDao dao;

    @Nullable
    public volatile SQLiteOpenHelper dbHelper;

    @NonNull
    public static DownloadPartCache getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new DownloadPartCache();
                instance.init(PfCommon.getContext());
            }
        }

        return instance;
    }

    public DownloadPartCache() {
        dao = DownloadPartDao.getInstance();
    }


    public void insert(@NonNull final DownloadPart action) {
        dao.insert(action);
    }

    @NonNull
    public List<DownloadPart> queryByUrl(@NonNull final String url) {
        return dao.query("downloadUrl=?", url);
    }

    public void deleteByUrl(@NonNull final String url) {
        dao.deleteWhere("downloadUrl=?", url);
    }

    public final void init(@NonNull final Context context) {
        // Only the first call creates a helper; later calls keep it and leave the DAO's helper as
        // it is.
        if (dbHelper == null) {
            dbHelper = new DownloadDbHelper(context);
            dao.setDbHelper(dbHelper);
        }
    }
}
