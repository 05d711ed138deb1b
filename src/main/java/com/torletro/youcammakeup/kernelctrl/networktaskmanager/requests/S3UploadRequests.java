/*
 * Uploads a file as a multipart form. Both create methods defer buildUploadRequest into a
 * HeaderAddingNetworkProvider, and responseParser reads the reply into a ResourceUrl.
 * buildUploadRequest attaches the file bytes and the optional ttl, region, type and project
 * fields. It then signs them with computeSignature over a fresh nonce. The signature and the
 * parameters must agree: when doesNotDelete is set, the ttl is left out of both, and an empty
 * region is hashed as "" while the region parameter is omitted.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.HeaderAddingNetworkProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.google.common.hash.Hashing;
import com.pf.common.network.HandlerProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.Log;
import com.pf.common.utility.HttpRequest;

import app.util.Throwables2;

import com.pf.common.utility.FileUtils;

import java.io.File;

import randomutil.RandomStrings;

import app.network.response.GsonBaseResponse;
import app.network.response.ResourceUrl;

import com.google.gson.reflect.TypeToken;

public final class S3UploadRequests {
    public static final String KEY_FILE = "file";
    public static final String KEY_SIGNATURE = "signature";
    public static final String KEY_NONCE = "nonce";
    public static final String KEY_TTL = "ttl";
    public static final String KEY_TYPE_FILE = "type";
    public static final String KEY_PROJECT = "project";
    private static final String TAG = "UploadFileToS3";
    private static final String KEY_REGION = "region";
    /**
     * Appended last to the text that computeSignature hashes; it is never added to the request as
     * a parameter of its own.
     */
    private static final String UPLOAD_KEY = "YOUR_UPLOAD_KEY";

    public static String generateNonce() {
        // Called once per buildUploadRequest, and that one value is both hashed into the signature
        // and sent as the nonce parameter.
        return RandomStrings.generate(10);
    }

    public static HandlerProvider createUploadTask(@NonNull File file, int ttl, boolean doesNotDelete, @NonNull String type, @NonNull String project) {
        // An empty region means no region parameter is sent and "" is hashed in its place.
        return createRegionUploadTask(file, ttl, "", doesNotDelete, type, project);
    }

    public static HandlerProvider createRegionUploadTask(@NonNull File file, int ttl, @NonNull String region, boolean doesNotDelete, @NonNull String type, @NonNull String project) {
        return new HeaderAddingNetworkProvider(() -> buildUploadRequest(file, doesNotDelete, ttl, region, type, project));
    }

    public static ResponseConverter<ResourceUrl> responseParser() {
        return new ResponseConverter.GsonConverter<>(GsonBaseResponse.GSON, new TypeToken<ResourceUrl>() {});
    }

    // MD5 of the concatenated fields and the upload key; empty on failure
    public static String computeSignature(@NonNull String filename,
                                          @NonNull String nonce,
                                          @NonNull String region,
                                          @NonNull String ttl) {
        String signature = "";
        // The fields are joined without separators in the order filename, nonce, region, ttl, key,
        // e.g. "a.jpg" + nonce + "" + "3600" + key. getBytes() uses the platform default charset,
        // which affects non-ASCII file names.
        String signedText = filename + nonce + region + ttl + UPLOAD_KEY;
        try {
            // Guava's HashCode.toString() gives lowercase hex, 32 characters for an MD5 digest.
            signature = Hashing.md5().hashBytes(signedText.getBytes()).toString();
        } catch (Exception e) {
            Log.error(TAG, "There is a error when MD5 encryption executes");
        }
        return signature;
    }

    public static HttpRequest buildUploadRequest(File file, boolean doesNotDelete, int ttl, String region, String type, String project) {
        HttpRequest request = new HttpRequest(YMKNetworkAPI.getUploadFileUrl());
        request.setMethod("multipart/form-data");
        String nonce = generateNonce();

        try {
            YMKNetworkAPI.addCommonParams(request);
            // The file part is named by file.getName(), the same name that is later fed into the
            // signature.
            request.addFilePart(KEY_FILE, FileUtils.read(file), "application/octet-stream", file.getName());
            // The ttl is sent only when doesNotDelete is false. For example, ttl 3600 appears as
            // "3600" both here and in the signed text; with doesNotDelete true it is omitted here
            // and "" is hashed instead.
            if (!doesNotDelete) {
                request.addParam(KEY_TTL, ttl);
            }
            if (!TextUtils.isEmpty(region)) {
                request.addParam(KEY_REGION, region);
            }
            // Computed over the same region and ttl decisions made above, so changing either
            // condition means changing this argument list to match.
            request.addParam(KEY_SIGNATURE, computeSignature(file.getName(), nonce, region, doesNotDelete ? "" : String.valueOf(ttl)));
            request.addParam(KEY_NONCE, nonce);
            if (!TextUtils.isEmpty(type)) {
                request.addParam(KEY_TYPE_FILE, type);
            }
            if (!TextUtils.isEmpty(project)) {
                request.addParam(KEY_PROJECT, project);
            }
        } catch (Throwable e) {
            // Any failure, including a read error on the file, is rethrown through Throwables2, so
            // no partly built request is returned.
            throw Throwables2.sneakyRethrow(e);
        }
        Log.debug(TAG, "upload to S3 url=" + request.buildUrlWithParams());
        return request;
    }
}
