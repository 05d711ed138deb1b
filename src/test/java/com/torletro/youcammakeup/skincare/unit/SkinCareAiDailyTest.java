/*
 * Checks the skin record SkinCareAiDaily keeps in local preferences: saving and then updating a
 * record, and reading per-feature scores from it. It also covers trimming a record list to its
 * newest dated entry, and mapping engine feature names to Score values. Each test starts from
 * cleared preferences, so no record carries over from another test.
 */
package com.torletro.youcammakeup.skincare.unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import app.context.PfCommon;

@RunWith(RobolectricTestRunner.class)
public class SkinCareAiDailyTest {

    @Before
    public void setUp() {
        // PfCommon gets the application context before SkinCareAiDaily opens its preferences;
        // clearAll then empties them so each test starts with no stored record.
        PfCommon.setContext(RuntimeEnvironment.getApplication());
        SkinCareAiDaily.getPrefs().clearAll();
    }

    /**
     * The wrinkle score is always 10 below the total (total 90 gives wrinkle 80), so the ALL and
     * WRINKLE lookups return different numbers.
     */
    private static SkinCareAiDaily.SkinRecord record(String uid, int total) {
        SkinCareAiDaily.SkinRecord record = new SkinCareAiDaily.SkinRecord();
        record.uid = uid;
        record.totalScore = total;
        record.wrinkle = total - 10;
        return record;
    }

    @Test
    public void savedRecordIsTheOneReadBack() {
        assertNull(SkinCareAiDaily.getLocalSkinRecord());
        // With nothing stored, update reports false; the first record has to be created by
        // saveLocalSkinRecord.
        assertFalse(SkinCareAiDaily.updateLocalSkinRecord(record("a", 80)));

        SkinCareAiDaily.saveLocalSkinRecord(record("a", 80));
        // Once a record exists, update returns true and replaces it, so the uid read back is "b".
        assertTrue(SkinCareAiDaily.updateLocalSkinRecord(record("b", 90)));

        SkinCareAiDaily.SkinRecord stored = SkinCareAiDaily.getLocalSkinRecord();
        assertEquals("b", stored.uid);
        // Score values come from the stored record b: 90 for ALL and 90 - 10 = 80 for WRINKLE.
        assertEquals(90, SkinCareAiDaily.Score.ALL.getScoreValue(stored, -1));
        assertEquals(80, SkinCareAiDaily.Score.WRINKLE.getScoreValue(stored, -1));
    }

    @Test
    public void trimKeepsOnlyTheNewestDatedRecord() {
        SkinCareAiDaily.SkinRecord old = record("old", 1);
        old.date = new Date(1000);
        SkinCareAiDaily.SkinRecord undated = record("undated", 2);
        SkinCareAiDaily.SkinRecord newest = record("new", 3);
        newest.date = new Date(5000);
        SkinCareAiDaily.LocalSkinRecord local = new SkinCareAiDaily.LocalSkinRecord();
        local.skinRecordList = new ArrayList<>(Arrays.asList(old, undated, newest));

        // The call returns true when it changed the list. Of old (dated 1000 ms), undated and
        // newest (dated 5000 ms), only newest is left; the undated record is removed too.
        assertTrue(SkinCareAiDaily.trimSkinRecords(local));
        assertEquals(1, local.skinRecordList.size());
        assertSame(newest, local.skinRecordList.get(0));
    }

    @Test
    public void unknownEngineFeatureCountsAsTheTotal() {
        // A suffixed name such as "dark_circle_v2" still maps to DARK_CIRCLE, while a name with no
        // matching Score falls back to ALL.
        assertSame(SkinCareAiDaily.Score.DARK_CIRCLE, SkinCareAiDaily.Score.fromEngineFeature("dark_circle_v2"));
        assertSame(SkinCareAiDaily.Score.ALL, SkinCareAiDaily.Score.fromEngineFeature("freckles"));
    }
}
