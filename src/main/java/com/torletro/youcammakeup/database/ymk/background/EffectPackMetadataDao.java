/*
 * Converts BackgroundMetadata to and from rows of the table named in the constructor.
 * toContentValues and readEntity are inverses over the same ten columns. usageType is stored as
 * its text form, and the two longs stay longs.
 */
package com.torletro.youcammakeup.database.ymk.background;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.database.ymk.BaseDao;
import com.torletro.youcammakeup.database.ymk.Contract;

public final class EffectPackMetadataDao extends BaseDao<BackgroundMetadata> {
    public static final EffectPackMetadataDao INSTANCE = new EffectPackMetadataDao();

    public EffectPackMetadataDao() {
        super("EffectPackMetadataDao", "BackgroundMetadata", Contract.BackgroundMetadataColumns.columns);
    }

    @Override
    @NonNull
    public ContentValues toContentValues(@NonNull BackgroundMetadata metadata) {
        // metadata.usageType must be non-null, because its text field is read.
        ContentValues cv = new ContentValues();
        cv.put("guid", metadata.guid);
        cv.put("usageType", metadata.usageType.text);
        cv.put("name", metadata.name);
        cv.put("thumbnail", metadata.thumbnail);
        cv.put("downloadFileSize", metadata.downloadFileSize);
        cv.put("downloadUrl", metadata.downloadUrl);
        cv.put("downloadChecksum", metadata.downloadChecksum);
        cv.put("publishDate", metadata.publishDate);
        cv.put("expiredDate", metadata.expiredDate);
        cv.put("lastModified", metadata.lastModified);
        return cv;
    }

    @Override
    @NonNull
    public BackgroundMetadata readEntity(@NonNull Cursor c) {
        // Reading goes back through BackgroundMetadata.Builder, so a row with an empty guid goes
        // through the same checkNotEmpty step as any other build.
        String guid = getStringByColumn(c, "guid");
        String usageType = getStringByColumn(c, "usageType");
        String name = getStringByColumn(c, "name");
        String thumbnail = getStringByColumn(c, "thumbnail");
        long downloadFileSize = getLongByColumn(c, "downloadFileSize");
        String downloadUrl = getStringByColumn(c, "downloadUrl");
        String downloadChecksum = getStringByColumn(c, "downloadChecksum");
        String publishDate = getStringByColumn(c, "publishDate");
        String expiredDate = getStringByColumn(c, "expiredDate");
        long lastModified = getLongByColumn(c, "lastModified");

        return BackgroundMetadata.builder()
                .setGuid(guid)
                .setUsageType(BackgroundUsageType.as(usageType))
                .setName(name)
                .setThumbnail(thumbnail)
                .setDownloadFileSize(downloadFileSize)
                .setDownloadUrl(downloadUrl)
                .setDownloadChecksum(downloadChecksum)
                .setPublishDate(publishDate)
                .setExpiredDate(expiredDate)
                .setLastModified(lastModified)
                .build();
    }
}
