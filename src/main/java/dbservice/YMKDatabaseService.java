/*
 * Forwards each call to DatabaseHelper and returns a channel's read or writable template database;
 * a null channel id is passed straight through, so what it means is up to DatabaseHelper.
 */
package dbservice;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

import app.multilayer.DatabaseHelper;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;

/** The template database of a content channel (see DatabaseHelper.getDatabase). */
public final class YMKDatabaseService {
    private YMKDatabaseService() {
    }

    public static SQLiteDatabase getDatabase(@Nullable ChannelUnit.ChannelId channelId) {
        return DatabaseHelper.getDatabase(channelId);
    }

    public static SQLiteDatabase getWritableDatabase(@Nullable ChannelUnit.ChannelId channelId) {
        return DatabaseHelper.getWritableDatabase(channelId);
    }
}
