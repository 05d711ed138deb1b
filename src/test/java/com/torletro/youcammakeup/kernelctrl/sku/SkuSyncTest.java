/*
 * Checks how SkuUtils2.syncSkus stores the SKUs of a response, and how SkuManager hands on a SKU
 * whose update finished early, against the app database under Robolectric. Rows are written with a
 * language value used only here, and tearDown deletes those rows from the Live SkuMetadata and
 * SkuUpdateDao tables and restores the SKU version preference read when the test instance was
 * made. The first test seeds two downloaded SKUs, then syncs a response that changes one and adds
 * another while the request still requires the third. The second prepares an unpacked SKU folder,
 * starts a background update, waits on the unzip executor and then reads the update's result.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import app.multilayer.DatabaseHelper;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadataDao;
import com.torletro.youcammakeup.database.ymk.sku.SkuUpdateDao;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.sku.GetSkusResponse;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.pf.common.network.NetworkTaskManager;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.kernelctrl.sku.SkuDownloader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.reactivex.Single;

/** The SKUs a SKU request brings are stored as SkuRequestTask.applyResult hands them to SkuUtils2.syncSkus. */
@RunWith(RobolectricTestRunner.class)
public class SkuSyncTest {
    /**
     * Language value on every row these tests write, which lets tearDown delete just those rows.
     */
    private static final String LANGUAGE = "sync_test";
    /**
     * Read when the test instance is constructed, before the test runs, so tearDown restores the
     * value seen before it.
     */
    private final float skuVersion = PreferenceHelper.readFloat("SkuVersion", 0);

    @After
    public void tearDown() {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        db.execSQL("DELETE FROM Live.SkuMetadata WHERE language=?", new Object[]{LANGUAGE});
        db.execSQL("DELETE FROM Live.SkuUpdateDao WHERE language=?", new Object[]{LANGUAGE});
        PreferenceHelper.setSkuVersion(skuVersion);
    }

    /**
     * Smallest SKU JSON the tests use: its guid, a lastModified the tests vary to make a SKU count
     * as changed, and the type lipstick.
     */
    private static JSONObject sku(String guid, long lastModified) throws Exception {
        return new JSONObject().put("skuGUID", guid).put("lastModified", lastModified).put("type", "lipstick");
    }

    @Test
    public void aNewSkuIsAddedAChangedOneUpdatedAsDownloadedAndAnUnavailableOneMarkedDeleted() throws Exception {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        // Both seeds are stored at lastModified 1 with source type DOWNLOAD; the response below
        // carries changed at 2 and a new SKU, and leaves gone out.
        SkuMetadataDao.insertDownloadedSku(db, SkuMetadata.fromJson(sku("changed", 1).toString(), "DOWNLOAD"), LANGUAGE, sku("changed", 1));
        SkuMetadataDao.insertDownloadedSku(db, SkuMetadata.fromJson(sku("gone", 1).toString(), "DOWNLOAD"), LANGUAGE, sku("gone", 1));
        SkuRequestTask.RequestConfig config = new SkuRequestTask.RequestConfig.Builder().setCacheKey(LANGUAGE)
                .setSourceType("MAKEUP_COLLECTION").setRequiredSkus(Collections.singleton("gone")).build();
        GetSkusResponse response = new GetSkusResponse(new JSONObject().put("status", "OK")
                .put("skus", new org.json.JSONArray().put(sku("changed", 2)).put(sku("new", 1))).toString(), config.sourceType);

        SkuUtils2.syncSkus(response.getSkus(), config.requiredSkus, config);

        List<SkuMetadata> changed = SkuMetadataDao.querySkuMetadata(db, "SkuGuid=? and language=?", new String[]{"changed", LANGUAGE});
        // The row takes the response's lastModified 2 but keeps source type DOWNLOAD, although the
        // response was built with MAKEUP_COLLECTION.
        assertEquals(2, changed.get(0).getLastModified());
        assertEquals("DOWNLOAD", changed.get(0).getSourceType());
        // The stored copy it replaced is kept for the SKU downloader.
        assertEquals(1, SkuUpdateDao.getSku(db, "changed", LANGUAGE).getLastModified());
        assertNotNull(SkuMetadataDao.getSkuItem(db, "new", LANGUAGE));
        // get(0) would throw on an empty list, so the gone row must still exist, flagged deleted
        // rather than removed.
        assertTrue(SkuMetadataDao.querySkuMetadata(db, "SkuGuid=? and language=?", new String[]{"gone", LANGUAGE}).get(0).isDeleted());
    }

    /** An update the unzip worker has finished before its result is awaited still hands its SKU on. */
    @Test
    public void aSkuUpdateDoneBeforeItIsAwaitedStillHandsItsSkuOn() throws Exception {
        SkuMetadata sku = SkuMetadata.fromJson(sku("early", 1).toString(), "DOWNLOAD");
        // The options' taskPolicy feeds the SKU path below, so the folder is made where the update
        // looks for it.
        SkuDownloadOptions options = new SkuDownloadOptions.Builder().setTaskName(LANGUAGE).build();
        // The SKU's unpacked folder with its room file, as a finished download leaves it.
        File folder = new File(SkuDownloader.getPath(sku, SkuDownloader.DownloadType.IMAGE_ZIP, LANGUAGE, options.taskPolicy));
        // mkdirs returns false when the folder already exists, so isDirectory accepts one left by
        // an earlier run.
        assertTrue(folder.mkdirs() || folder.isDirectory());
        Files.write(new File(folder, "room.xml").toPath(), "<skus/>".getBytes(StandardCharsets.UTF_8));
        Single<TaskResult<SkuMetadata>> update = SkuManager.getInstance().updateSkuInBackground(sku,
                NetworkTaskManager.TaskPriority.HIGH, false, options);
        CountDownLatch done = new CountDownLatch(1);
        // A SkuDownloadTask2 whose base only counts down the latch is queued on the same unzip
        // executor after the update was requested; its run shows the executor has reached it.
        SkuManager.unzipExecutor.execute(new SkuDownloadTask2(new SkuDownloadTask2.SkuTaskBase() {
            @Override
            public void run() {
                done.countDown();
            }
        }, sku, NetworkTaskManager.TaskPriority.LOWER));
        // await returns false if the latch is not counted down within ten seconds, failing the
        // assertion instead of hanging.
        assertTrue(done.await(10, TimeUnit.SECONDS));

        // timeout makes a Single that never emits fail after five seconds; getValue would rethrow
        // a stored error instead of giving the SKU.
        assertEquals("early", update.timeout(5, TimeUnit.SECONDS).blockingGet().getValue().getSkuGuid());
    }
}
