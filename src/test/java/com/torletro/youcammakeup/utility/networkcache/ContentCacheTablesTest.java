/*
 * Runs the caches for film pages, makeup categories and category metadata through CacheStrategies
 * DELAY_ONE. A successful Single fills a cache, and a failing one then proves that later answers
 * come from what was stored. tearDown empties the three Live cache tables and resets the
 * preferences the caches use, writing back the category language read when the test object was
 * built. Updates that land after an answer has been returned are awaited by polling the database.
 */
package com.torletro.youcammakeup.utility.networkcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import app.metadata.AlignmentData;
import app.metadata.CategoryMetadata;
import app.multilayer.DatabaseHelper;
import app.network.response.BeautyFilmListResponse;
import app.network.response.DbProvider;
import app.network.response.GetCategoryResponse;
import app.network.response.GetTreeResponse.MakeupCategory;
import category.MakeupCategoryTable;
import metadata.CategoryMetadataDAO;

import com.pf.common.utility.CacheStrategies;
import com.torletro.youcammakeup.activity.CountryPickerActivity;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import io.reactivex.Single;

/**
 * The server's content answers are kept in the template database, whose tables are views over the downloaded and
 * built-in files there: each cache writes to the downloaded file's table and reads the answers back.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentCacheTablesTest {
    /**
     * The channel id used in the status timestamps, as the FilmCache key and in the category
     * metadata row.
     */
    private static final long CHANNEL = 7;
    /**
     * A two-film page whose totalCount matches its list, so a cached read can return both films.
     */
    private static final String FILMS = "{\"status\":\"OK\",\"totalCount\":2,\"filmList\":[{\"id\":1},{\"id\":2}]}";

    /**
     * Read when the test object is built, before any test changes it, so tearDown can restore the
     * earlier value.
     */
    private final String categoryLanguage = PreferenceHelper.readString("MAKEUP_CATEGORY_LANGUAGE", "");

    @After
    public void tearDown() {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        // Only rows are deleted, so the tables remain for the next test.
        db.execSQL("DELETE FROM Live.FilmMetadataCache");
        db.execSQL("DELETE FROM Live.MakeupCategoryCache");
        db.execSQL("DELETE FROM Live.CategoryMetadataCache");
        PreferenceHelper.removeBeautyCategoryLastModified(String.valueOf(CHANNEL));
        PreferenceHelper.removeBeautyFilmTotalCount(CHANNEL);
        PreferenceHelper.writeStringSetting("MAKEUP_CATEGORY_LANGUAGE", categoryLanguage);
    }

    /** The film page the content list asks for (Factory.PagedItemsTask), with the server's answer. */
    private static Collection<AlignmentData> requestFilms(Single<BeautyFilmListResponse> server) {
        // The status lists channel 7 with timestamp 5. FilmCache receives this status, the
        // channel, and 1 and 2 as its remaining arguments.
        DbProvider status = new DbProvider("{\"status\":\"OK\",\"channelTimestamps\":[{\"channelId\":\"" + CHANNEL
                + "\",\"timestamp\":\"5\"}]}");
        // blockingGet waits for whichever answer DELAY_ONE picks, from the cache or from the
        // server.
        return CacheStrategies.Strategy.DELAY_ONE.request(new FilmCache(status, CHANNEL, 1, 2), server).blockingGet();
    }

    private static List<String> json(Collection<AlignmentData> films) {
        List<String> texts = new ArrayList<>();
        for (AlignmentData film : films) {
            texts.add(film.toJson().toString());
        }
        return texts;
    }

    @Test
    public void aFilmPageFromTheServerIsKeptAndThenServedFromTheCache() throws Exception {
        Collection<AlignmentData> fetched = requestFilms(Single.just(new BeautyFilmListResponse(FILMS)));

        // The server now fails, so two films can come only from what the first request stored, and
        // comparing their JSON text shows every field matches.
        Collection<AlignmentData> cached = requestFilms(Single.error(new IllegalStateException("no server")));
        assertEquals(2, cached.size());
        assertEquals(json(fetched), json(cached));
    }

    @Test
    public void makeupCategoriesFromTheServerAreKeptAndANewVersionReplacesThem() throws Exception {
        // Category 3 at version 100 on the tree matches the lastModified in the answer below.
        List<MakeupItemTreeManager.CategoryInfo> first = Collections.singletonList(new MakeupItemTreeManager.CategoryInfo(3, 100));
        GetCategoryResponse answer = new GetCategoryResponse(
                "{\"status\":\"OK\",\"categoryList\":[{\"categoryId\":\"3\",\"lastModified\":\"100\",\"internalName\":\"lips\"}]}");
        // The first request finds another language's table (none saved yet): it is cleared and the server asked.
        CacheStrategies.Strategy.DELAY_ONE.request(new MakeupCategoryMetadataCache(first), Single.just(answer)).blockingGet();

        // The version is unchanged and the server fails, so the answer must come from the table.
        List<MakeupCategory> cached = CacheStrategies.Strategy.DELAY_ONE.request(new MakeupCategoryMetadataCache(first),
                Single.<GetCategoryResponse>error(new IllegalStateException("no server"))).blockingGet();
        assertEquals("lips", cached.get(0).internalName);

        // A newer version on the tree: the cached copy is shown and the server's answer replaces it.
        List<MakeupItemTreeManager.CategoryInfo> newer = Collections.singletonList(new MakeupItemTreeManager.CategoryInfo(3, 200));
        GetCategoryResponse update = new GetCategoryResponse(
                "{\"status\":\"OK\",\"categoryList\":[{\"categoryId\":\"3\",\"lastModified\":\"200\",\"internalName\":\"lips2\"}]}");
        // Version 200 on the tree is newer than the stored 100, so this call returns the cached
        // copy and the update is written afterwards; the row is therefore polled.
        CacheStrategies.Strategy.DELAY_ONE.request(new MakeupCategoryMetadataCache(newer), Single.just(update)).blockingGet();
        MakeupCategory stored = null;
        // Polls up to 50 times at 100 ms, about five seconds, until category 3 has lastModified
        // 200. If that never happens, stored keeps the old row or stays null and the check below
        // fails.
        for (int i = 0; i < 50 && (stored == null || stored.getLastModified() != 200); i++) {
            Thread.sleep(100);
            stored = MakeupCategoryTable.getCategory(DatabaseHelper.getDatabase(), 3);
        }
        assertEquals("lips2", stored.internalName);
    }

    @Test
    public void aConfirmedCountrysCacheClearDropsEachBeautyCategorysFilms() throws Exception {
        // A metadata row for channel 7 and a film page under that channel give the clear something
        // to remove from both tables.
        CategoryMetadataDAO.insert(DatabaseHelper.getDatabase(), 1,
                new CategoryMetadata(new JSONObject().put("categoryId", CHANNEL).put("lastModified", 5)));
        requestFilms(Single.just(new BeautyFilmListResponse(FILMS)));

        // get() blocks until the clear has finished, so the checks below see its effect.
        CountryPickerActivity.cleanSkuAndCaches().get();

        // Both the category metadata and the films cached for its channel must be gone.
        assertTrue(CategoryMetadataDAO.getAll(DatabaseHelper.getDatabase()).isEmpty());
        assertEquals(0, android.database.DatabaseUtils.queryNumEntries(DatabaseHelper.getDatabase(), "FilmMetadataCache"));
    }
}
