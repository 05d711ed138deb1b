/*
 * Checks NoticeMetadata's JSON handling. The JSON constructor reads id, feature,
 * featureDescription, actionName, actionUrl and date as milliseconds. Text fields that are absent
 * read as empty strings and an absent date reads as 0. A notice without an id throws
 * JSONException. toJson writes keys that the JSON constructor reads back.
 */
package notice;

import static org.junit.Assert.assertEquals;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoticeMetadataTest {

    @Test
    public void readsTheNoticeFields() throws JSONException {
        NoticeMetadata notice = new NoticeMetadata(new JSONObject("{\"id\":42,\"feature\":\"Hair color\","
                + "\"featureDescription\":\"New shades\",\"actionName\":\"Try it\","
                + "\"actionUrl\":\"ymk://extra/LOOKS\",\"date\":1000}"));

        // The id is read as an int, so the expected value is 42 and not 42L.
        assertEquals(42, notice.getId());
        assertEquals("Hair color", notice.getFeature());
        assertEquals("New shades", notice.getFeatureDescription());
        assertEquals("Try it", notice.getActionName());
        assertEquals("ymk://extra/LOOKS", notice.getActionUrl());
        // date 1000 is taken as milliseconds since the epoch, so getDate().getTime() gives back
        // exactly 1000.
        assertEquals(1000L, notice.getDate().getTime());
    }

    @Test
    public void absentTextReadsEmpty() throws JSONException {
        // Only id is present, so every other field takes its default.
        NoticeMetadata notice = new NoticeMetadata(new JSONObject("{\"id\":1}"));

        assertEquals("", notice.getFeature());
        assertEquals("", notice.getActionUrl());
        assertEquals(0L, notice.getDateMillis());
    }

    /**
     * The id is required: its absence fails construction rather than giving a default.
     */
    @Test(expected = JSONException.class)
    public void aNoticeWithoutIdIsRejected() throws JSONException {
        new NoticeMetadata(new JSONObject("{\"feature\":\"x\"}"));
    }

    @Test
    public void writesBackUnderTheSameKeys() throws JSONException {
        NoticeMetadata notice = new NoticeMetadata(7, "f", "d", "a", "u", 5L);
        // Round trip: whatever toJson writes must be readable by the JSON constructor under the
        // same keys.
        NoticeMetadata copy = new NoticeMetadata(notice.toJson());

        assertEquals(7, copy.getId());
        assertEquals("u", copy.getActionUrl());
        assertEquals(5L, copy.getDateMillis());
    }
}
