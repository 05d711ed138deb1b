/*
 * Turns a uri string into an InputStream and decodes bitmaps from it. openStream strips any of
 * three asset prefixes and opens the rest through an AssetManager, and opens other paths as files.
 * decodeBitmap and the load helpers build on openStream.
 */
package com.pf.common.utility;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.context.PfCommon;

import lombok.SneakyThrows;

import support.Callback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public enum AssetUtils {
    ;
    public static final Callback defaultInstance = new Callback() {};

    public static String assetsToFileUri(final @NonNull String assets) {
        return assets.replace("assets://", "file:///android_asset/");
    }

    @Nullable
    public static Bitmap loadBitmap(final AssetManager assets, final String uri) {
        return decodeBitmap(assets, uri, null);
    }

    @Nullable
    public static Bitmap decodeBitmap(final AssetManager assets, final String uri, final BitmapFactory.Options option) {
        // The stream is closed after decoding. Any Throwable is logged and turned into null,
        // including a missing file and a null uri.
        try (InputStream is = openStream(assets, uri)) {
            return BitmapFactory.decodeStream(is, null, option);
        } catch (final Throwable err) {
            Log.errorWithThrowable("AssetUtils", "loadImage", err);
            return null;
        }
    }

    @Nullable
    public static Bitmap loadBitmapFromAssets(final String uri) {
        return loadBitmap(PfCommon.getContext().getAssets(), uri);
    }

    @SneakyThrows
    public static InputStream openStream(final AssetManager assets, final String uri)
            throws FileNotFoundException {
        if (uri.startsWith("assets://")) {
            return assets.open(uri.substring("assets://".length()));
        }

        if (uri.startsWith("file:///android_asset/")) {
            return assets.open(uri.substring("file:///android_asset/".length()));
        }

        if (uri.startsWith("asset://")) {
            return assets.open(uri.substring("asset://".length()));
        }

        // Paths that isValidBitmap accepts are opened through the content resolver as a content
        // uri; any other path is opened directly as a file.
        if (PfCommon.isValidBitmap(uri)) {
            return PfCommon.getContext().getContentResolver().openInputStream(UriUtils.toContentUri(Uri.fromFile(new File(uri))));
        }

        return new FileInputStream(uri);
    }

    public static InputStream openAssetStream(final String uri) throws FileNotFoundException {
        return openStream(PfCommon.getContext().getAssets(), uri);
    }

    public static boolean isAssetUri(final String uri) {
        return !TextUtils.isEmpty(uri) && uri.startsWith("assets://");
    }
}
