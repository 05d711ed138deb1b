package com.torletro.youcammakeup.utility.networkcache.request;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.BrandList;
import com.torletro.youcammakeup.utility.networkcache.CacheMissingException;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Single;

/**
 * The skin-care brand list that {@link BrandListRequest} downloaded last, kept in memory for the
 * running process.
 */
public final class DownloadRequest {

    private static final AtomicReference<BrandList> DOWNLOADED = new AtomicReference<>();

    static void keep(BrandList brandList) {
        DOWNLOADED.set(brandList);
    }

    /** Emits the kept list; fails with CacheMissingException when none was downloaded yet. */
    public Single<BrandList> build() {
        return Single.fromCallable(() -> {
            final BrandList brandList = DOWNLOADED.get();
            if (brandList == null) {
                throw new CacheMissingException();
            }
            return brandList;
        });
    }
}
