package com.torletro.youcammakeup.utility.networkcache;

import static org.junit.Assert.assertEquals;

import app.network.response.DbProvider;
import app.network.response.NoticesResponse;

import com.pf.common.utility.CacheStrategies;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;

import notice.NoticeMetadata;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.Single;

/**
 * The notice page is kept and shown again until the server's status names newer notices: then the kept page is dropped
 * and the server's page replaces it (NoticeDataHandler, as Factory.NoticesTask asks with DELAY_ONE).
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeDataHandlerTest {
    private static final String KEY = "NoticeDataHandlerTest";

    @After
    public void tearDown() {
        CacheProviders.JSONCacheProviders.INSTANCE.noticeCache.flush();
        CacheProviders.JSONCacheProviders.INSTANCE.statusHelper.getCache().flush();
        PreferenceHelper.setNoticeLastModified(0);
    }

    private static void statusNamesNoticesOf(long lastModified) {
        CacheProviders.JSONCacheProviders.INSTANCE.statusHelper.saveResponse(
                new DbProvider("{\"status\":\"OK\",\"noticeStatus\":{\"lastModified\":\"" + lastModified + "\"}}"));
    }

    private static long request(Single<NoticesResponse> server) {
        NoticesResponse page = CacheStrategies.Strategy.DELAY_ONE.request(new NoticeDataHandler(KEY), server).blockingGet();
        return page.getNotices().iterator().next().getId();
    }

    private static Single<NoticesResponse> page(long noticeId) {
        return Single.just(new NoticesResponse("{\"status\":\"OK\",\"totalCount\":1,\"notices\":[{\"id\":" + noticeId + "}]}"));
    }

    private static final Single<NoticesResponse> NO_SERVER = Single.error(new IllegalStateException("no server"));

    @Test
    public void theKeptPageIsShownUntilTheStatusNamesNewerNotices() throws Exception {
        statusNamesNoticesOf(100);
        assertEquals(1, request(page(1)));
        assertEquals(1, request(NO_SERVER));

        statusNamesNoticesOf(200);
        // This request still shows the kept page while the server's newer one replaces it.
        assertEquals(1, request(page(2)));
        long shown = 0;
        for (int i = 0; i < 50 && shown != 2; i++) {
            Thread.sleep(100);
            shown = request(NO_SERVER);
        }
        assertEquals(2, shown);
    }
}
