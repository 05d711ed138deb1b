/*
 * Exists as a ContentProvider only for its onCreate, which initializes WorkManager with a default
 * Configuration. Android creates providers on the main thread before Application.onCreate, so
 * WorkManager is ready before the application's own setup runs. The provider exposes no data.
 * Every query or change returns null or 0.
 */
package com.pf.common.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.Configuration;

import validation.Preconditions2;

import androidx.work.WorkManager;

/**
 * A ContentProvider to initialize WorkManager.
 */

public class BasicPreferenceWorkManagerInitializer extends ContentProvider
{

    @Override
    public boolean onCreate()
    {
        // Fails fast if the provider is not yet attached to a context.
        Context context = Preconditions2.requireNonNull(getContext());
        Configuration config = new Configuration.Builder().build();
        // WorkManager allows only one initialize per process, and a second call throws
        // IllegalStateException.
        WorkManager.initialize(context, config);
        // true tells Android that the provider loaded.
        return true;
    }

    /**
     * No data is served: query, getType and insert return null, and delete and update report 0
     * rows.
     */
    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder)
    {
        return null;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri)
    {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues)
    {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues contentValues, @Nullable String selection, @Nullable String[] selectionArgs)
    {
        return 0;
    }
}
