package com.torletro.youcammakeup.kernelctrl.networktaskmanager.download;

/**
 * Settings of a download. {@link #DEFAULT} keeps the download task's own defaults.
 */
public final class DownloadOptions {

    public static final DownloadOptions DEFAULT = new DownloadOptions();

    private DownloadOptions() {
    }
}
