package looks;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import app.multilayer.DatabaseHelper;
import com.torletro.youcammakeup.template.PanelDataCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LooksImageAdapterTest {

    @Test
    public void aStoredLookIsListedByTheLooksToolbarsMode() {
        // The database joins the downloaded (Live) rows with the built-in file's; a natural look for the editor is stored.
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        db.execSQL("INSERT INTO Live.LookInfo (GUID, Source, SupportMode) VALUES ('natural1', 'DEFAULT', 'EDIT')");
        db.execSQL("INSERT INTO Live.PelneVelInfo (GUID, Type) VALUES ('natural1', ?)", new Object[]{PanelDataCenter.LookType.NATURAL.getKey()});

        assertEquals(Collections.singletonList("natural1"), LooksImageAdapter.NATURAL_MODE.loadDefaultGuids().blockingGet());
    }
}
