/*
 * Checks that the necklace serializer writes a pattern thumbnail path that resolves to an existing
 * file once it is joined to the export folder. The test builds one NECKLACE item whose thumbnail
 * is a temporary file and wraps it in ProcessGeneratorData with no effects, palettes or template
 * map. It runs NecklaceSerializer.writeElements through an XmlSerializerHelper into a string. It
 * then takes the first thumbnail attribute from the XML and asserts that the export folder path
 * plus that value names a real file.
 */
package necklace.export;

import static org.junit.Assert.assertTrue;

import android.util.Xml;

import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.EffectInfo;
import com.pf.ymk.template.LocalizedString;
import com.pf.ymk.template.TemplateInfo;
import com.torletro.youcammakeup.template.TemplateUtils.ProcessGeneratorData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.StringWriter;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.export.XmlSerializerHelper;

@RunWith(RobolectricTestRunner.class)
public class NecklaceSerializerTest {

    /**
     * JUnit gives each test a fresh temporary folder and deletes it afterwards, so the thumbnail
     * and export folder never carry over between runs.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void patternThumbnailPathPointsAtTheCopiedFile() throws Exception {
        File thumbnail = folder.newFile("necklace_thumb.png");
        // The trailing "/" is needed because the check below joins this path and the written value
        // by plain string concatenation.
        String exportFolder = folder.newFolder("export").getPath() + "/";
        // The item's thumbnail path is the temporary file; nothing else about the item is checked.
        YMKPrimitiveData.ItemInfo pattern = new YMKPrimitiveData.ItemInfo("necklacePattern", 1f, BeautyMode.NECKLACE,
                YMKPrimitiveData.SourceType.DEFAULT, false, thumbnail.getPath(), "", YMKPrimitiveData.LipstickStyle.DEFAULT,
                new LocalizedString(), YMKPrimitiveData.EyebrowMode.ORIGINAL, "", YMKPrimitiveData.TextureSupportedMode.NONE,
                YMKPrimitiveData.HiddenInRoom.NO, Boolean.FALSE, YMKPrimitiveData.WigColoringMode.NONE,
                YMKPrimitiveData.FentaRixLayer2.NO, YMKPrimitiveData.WigModelMode.NONE, YMKPrimitiveData.EyebrowMode.ORIGINAL,
                YMKPrimitiveData.PeltaRelPatternType.NONE, -1f, -1f, false);
        // Only the pattern list holds anything; the export folder goes in as the last argument,
        // which is where the serializer is expected to place the thumbnail.
        ProcessGeneratorData data = new ProcessGeneratorData(Collections.<EffectInfo>emptyList(),
                Collections.singletonList(pattern), Collections.<YMKPrimitiveData.PaletteData>emptyList(),
                Collections.<String, List<TemplateInfo>>emptyMap(), exportFolder);

        XmlSerializer serializer = Xml.newSerializer();
        StringWriter out = new StringWriter();
        serializer.setOutput(out);
        new NecklaceSerializer(data).writeElements(new XmlSerializerHelper(serializer));
        // endDocument flushes the serializer, so the StringWriter holds the whole XML before it is
        // searched.
        serializer.endDocument();

        // A template's reader takes the thumbnail relative to the export folder.
        Matcher written = Pattern.compile("thumbnail=\"([^\"]+)\"").matcher(out.toString());
        // The failure message is the whole XML, so a missing thumbnail attribute shows what was
        // written instead.
        assertTrue(out.toString(), written.find());
        // group(1) is the attribute value. A relative value such as "thumb.png" resolves to the
        // file inside the export folder.
        assertTrue(written.group(1), new File(exportFolder + written.group(1)).isFile());
    }
}
