package isEditorBusy;

import android.content.ContentValues;

/**
 * A row of the LocalizationInfo table (Lang, Name, Value): a name's text in one language, keyed by the name's default
 * text, as TemplateParser reads a look's or a translation's locale texts.
 */
public final class LocalizedName {
    private final String lang;
    private final String name;
    private final String value;

    public LocalizedName(String lang, String name, String value) {
        this.lang = lang;
        this.name = name;
        this.value = value;
    }

    /** The row as the LocalizationInfo table stores it (the columns its reader reads). */
    public ContentValues toContentValues() {
        final ContentValues values = new ContentValues();
        values.put("Lang", lang);
        values.put("Name", name);
        values.put("Value", value);
        return values;
    }
}
