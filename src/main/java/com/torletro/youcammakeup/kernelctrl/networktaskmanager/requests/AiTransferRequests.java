/*
 * Builds a multipart upload of a captured photo to the server's uploadFile API, tagged with the
 * content's id, revision and class revision. The request is wrapped in a
 * HeaderAddingNetworkProvider, and responseParser turns the answer text into a LookSkuInfo.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.HeaderAddingNetworkProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.network.HandlerProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.HttpRequest;

import com.torletro.beautycircle.model.network.NetworkFile;
import com.pf.common.utility.FileUtils;

import app.network.response.LookSkuInfo;
import app.util.Throwables2;

import java.io.File;

/**
 * Uploads a captured photo for the AI transfer of a content item (its id and revisions) and
 * answers the looks found for it.
 */
public final class AiTransferRequests {
    public static HandlerProvider createRequest(String contentId, String revision, String classRevision, NetworkFile.AttachmentInfo attachment) {
        // The provider gets a lambda, so buildRequest runs, and reads the file, only when the
        // provider calls it.
        return new HeaderAddingNetworkProvider(() -> buildRequest(contentId, revision, classRevision, attachment));
    }

    public static ResponseConverter<LookSkuInfo> responseParser() {
        return new ResponseConverter<LookSkuInfo>() {
            @Override
            public LookSkuInfo convert(String text) {
                try {
                    // Any failure while parsing the text, including errors, is passed through
                    // ExceptionUtils.wrap and thrown.
                    return new LookSkuInfo(text);
                } catch (Throwable e) {
                    throw ExceptionUtils.wrap(e);
                }
            }
        };
    }

    public static HttpRequest buildRequest(String contentId, String revision, String classRevision, NetworkFile.AttachmentInfo attachment) {
        // Before the first init response the server part is empty, so the address starts with
        // "/service/V2/uploadFile".
        HttpRequest request = new HttpRequest(YMKNetworkAPI.getUploadFileUrl());
        try {
            request.setMethod("multipart/form-data");
            YMKNetworkAPI.addCommonParams(request);
            request.addParam("contentId", contentId);
            request.addParam("revision", revision);
            request.addParam("classRevision", classRevision);
            // The whole file is read into memory and sent as one part named "file", under its own
            // file name.
            File file = new File(attachment.filePath);
            request.addFilePart("file", FileUtils.read(file), "application/octet-stream", file.getName());
            return request;
        } catch (Throwable e) {
            // Failures here, such as an unreadable file, are rethrown unchanged, so buildRequest
            // declares no checked exception.
            throw Throwables2.sneakyRethrow(e);
        }
    }
}
