/*
 * A CollectionDownloader.DownloadCallback that declares no behaviour of its own.
 */
package app.iap;

import com.torletro.youcammakeup.utility.iap.CollectionDownloader;

public final class NoOpPurchaseListener implements CollectionDownloader.DownloadCallback {
}
