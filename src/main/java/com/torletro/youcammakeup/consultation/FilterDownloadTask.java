package com.torletro.youcammakeup.consultation;

/**
 * The consultation filter download's saved page (ExpiredWebViewActivity shows it as expired and
 * stops the idle timer on it). No page url is stored anywhere, so none is saved.
 */
public final class FilterDownloadTask {
    private FilterDownloadTask() {
    }

    public static String getSavedUrl() {
        return "";
    }
}
