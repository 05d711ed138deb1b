/*
 * Checks that PeltaRelSerializer, for a pattern with more palette colors than listed intensities,
 * writes one color reference per palette color and writes intensity "0" for each color past the
 * list. The test stores a pattern-palette row in the app's database, serializes one HAIR_DYE
 * palette that refers to it, searches the XML for the reference at color index 2, and deletes the
 * row afterwards.
 */
package selsanex;

import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.util.Xml;

import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.EffectInfo;
import com.pf.ymk.template.LocalizedString;
import com.pf.ymk.template.TemplateInfo;
import com.torletro.youcammakeup.template.TemplateUtils.ProcessGeneratorData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlSerializer;

import java.io.StringWriter;
import java.util.Collections;
import java.util.List;

import app.export.XmlSerializerHelper;
import app.multilayer.DatabaseHelper;
import pattern.palette.db.PatternPaletteInfo;
import pattern.palette.db.PatternPaletteInfoDao;

@RunWith(RobolectricTestRunner.class)
public class PeltaRelSerializerTest {

    @Test
    public void aPatternWithFewerIntensitiesThanColorsAlsoGetsOneWithEveryColor() throws Exception {
        // This is the app's database from DatabaseHelper, not an in-memory one. The row is removed
        // in finally so that it does not remain for later tests that use the same database.
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        // Three palette colors but two intensities, "50,60". Indices 0 and 1 take 50 and 60, and
        // index 2 has no intensity of its own.
        PatternPaletteInfoDao.insertPatternPalette(db,
                new PatternPaletteInfo("dyePattern", "dyePalette", "", "", 3, "50,60", "", "", null));
        // The palette id "dyePalette" matches the row's palette GUID; that is how the serializer
        // reaches the stored pattern.
        YMKPrimitiveData.PaletteData palette = new YMKPrimitiveData.PaletteData("dyePalette", "", 0,
                new LocalizedString(), "", "", YMKPrimitiveData.SourceType.DEFAULT, 1f, true, "", "", BeautyMode.HAIR_DYE);
        // Only the palette list holds anything, and no export folder is needed here.
        ProcessGeneratorData data = new ProcessGeneratorData(Collections.<EffectInfo>emptyList(),
                Collections.<YMKPrimitiveData.ItemInfo>emptyList(), Collections.singletonList(palette),
                Collections.<String, List<TemplateInfo>>emptyMap(), "");
        try {
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter out = new StringWriter();
            serializer.setOutput(out);
            new PeltaRelSerializer(data).writeElements(new XmlSerializerHelper(serializer));
            // endDocument flushes everything into the StringWriter before the contains check.
            serializer.endDocument();

            // A second pattern has one reference per palette color; the one past the intensities gets "0".
            assertTrue(out.toString(), out.toString().contains("palette_color_index=\"2\" color_intensity=\"0\""));
        } finally {
            // Removes the inserted row by its pattern GUID, whether or not the assertion passed.
            db.execSQL("DELETE FROM Live.PatternPaletteInfo WHERE PatternGUID=?", new Object[] {"dyePattern"});
        }
    }
}
