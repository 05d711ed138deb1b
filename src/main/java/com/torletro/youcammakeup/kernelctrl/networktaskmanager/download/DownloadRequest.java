package com.torletro.youcammakeup.kernelctrl.networktaskmanager.download;

import java.net.URI;

/**
 * One file to download: its id, its name (the folder under {@link #folder()} it is kept in), the
 * kind of download it belongs to, and its address.
 */
public interface DownloadRequest {

    long id();

    String name();

    String folder();

    URI url();
}
