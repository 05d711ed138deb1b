package com.torletro.youcammakeup.kernelctrl.networktaskmanager.response;

/**
 * The answer of a file upload (NetworkCacheFactory.UploadFileTask): the URL the uploaded file is
 * found at, which the feedback mail links to.
 */
public final class BrandActivationResponse2 {
    private final String fileUrl;

    public BrandActivationResponse2(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public static String toFileUrl(BrandActivationResponse2 response) {
        return response.fileUrl;
    }
}
