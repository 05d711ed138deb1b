/*
 * Uploads a zip archive as a multipart form, tagged with a secret ID, a product GUID and a session
 * GUID. createUploadTask defers buildUploadRequest into a HeaderAddingNetworkProvider, and
 * responseParser turns the reply into a BaseResponse. The zip is read from disk inside
 * buildUploadRequest, so a missing or unreadable file surfaces only when the provider invokes the
 * lambda, not when the task is created.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.HeaderAddingNetworkProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.network.HandlerProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.HttpRequest;

import app.util.Throwables2;

import com.pf.common.utility.FileUtils;

import java.io.File;

import app.network.response.BaseResponse;

public final class ZipUploadRequests {

    public static HandlerProvider createUploadTask(@NonNull String secretId, @NonNull File zipFile, @NonNull String productGuid, @NonNull String sessionGuid) {
        return new HeaderAddingNetworkProvider(() -> buildUploadRequest(secretId, zipFile, productGuid, sessionGuid));
    }

    public static ResponseConverter<BaseResponse> responseParser() {
        return ZipUploadRequests::parseResponse;
    }

    public static HttpRequest buildUploadRequest(String secretId, File zipFile, String productGuid, String sessionGuid) {
        HttpRequest request = new HttpRequest(YMKNetworkAPI.getUploadZipUrl());
        try {
            request.setMethod("multipart/form-data");
            YMKNetworkAPI.addCommonParams(request);
            request.addParam("secretId", secretId);
            // The archive goes under part name "zip" with its file name as the upload name.
            // productGuid is sent as "name" and sessionGuid as "guid", so the wire names differ
            // from the argument names.
            request.addFilePart("zip", FileUtils.read(zipFile), "application/octet-stream", zipFile.getName());
            request.addParam("name", productGuid);
            request.addParam("guid", sessionGuid);
            return request;
        } catch (Throwable e) {
            // Any failure, such as a read error on the zip, is rethrown through Throwables2
            // instead of returning a partly built request.
            throw Throwables2.sneakyRethrow(e);
        }
    }

    public static BaseResponse parseResponse(String content) {
        try {
            // A body that cannot be parsed into a BaseResponse is rethrown rather than turned into
            // a null result.
            return new BaseResponse(content);
        } catch (Throwable e) {
            throw Throwables2.sneakyRethrow(e);
        }
    }
}
