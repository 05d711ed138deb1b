/*
 * Holds one immutable link between an event id and a template GUID, and turns it into
 * ContentValues keyed by the EventId and TemplateGUID columns.
 */
package app.eventtemplate;

import android.content.ContentValues;

public class EventTemplate {

    public final String eventId;
    public final String templateGuid;

    public EventTemplate(String eventId, String templateGuid) {
        this.eventId = eventId;
        this.templateGuid = templateGuid;
    }

    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("EventId", eventId);
        contentValues.put("TemplateGUID", templateGuid);
        return contentValues;
    }
}
