/*
 * Checks that EyeLashSerializer encodes level_color as a two-digit hex level_max, a two-digit hex
 * level_default, "00" and then the color, so a level below 16 keeps its leading zero. The test
 * builds one eye_lash effect whose mask path and intensity mode are empty JSON objects. It pairs
 * the effect with a single color template whose levels are 100 and 5, then serializes only the
 * attributes.
 */
package template.export;

import static org.junit.Assert.assertTrue;

import android.util.Xml;

import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.EffectInfo;
import com.pf.ymk.template.TemplateInfo;
import com.torletro.youcammakeup.template.TemplateUtils.ProcessGeneratorData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlSerializer;

import java.io.StringWriter;
import java.util.Collections;

import app.export.XmlSerializerHelper;

@RunWith(RobolectricTestRunner.class)
public class EyeLashSerializerTest {

    @Test
    public void levelsBelowSixteenKeepTwoHexDigitsInTheLevelColor() throws Exception {
        EffectInfo.EffectInfoBuilder builder = new EffectInfo.EffectInfoBuilder("lash", "name", "pattern", "eye_lash");
        // Both fields are set to "{}", an empty JSON object, rather than left unset.
        builder.maskPath = "{}";
        builder.intensityMode = "{}";
        // The level JSON gives the maximum as 100 and the default as 5. Written in hex, 5 alone
        // would be one digit, which is the case under test.
        TemplateInfo color = new TemplateInfo("c", "", "ff0000", "60", "",
                "{\"level_max\":\"100\",\"level_default\":\"5\"}", "", "");
        ProcessGeneratorData data = new ProcessGeneratorData(Collections.singletonList(builder.build()),
                Collections.<YMKPrimitiveData.ItemInfo>emptyList(), Collections.<YMKPrimitiveData.PaletteData>emptyList(),
                Collections.singletonMap("lash", Collections.singletonList(color)), "");

        XmlSerializer serializer = Xml.newSerializer();
        StringWriter out = new StringWriter();
        serializer.setOutput(out);
        // writeAttributes alone is enough to produce the level_color element.
        new EyeLashSerializer(data).writeAttributes(new XmlSerializerHelper(serializer));
        // endDocument flushes the output into the StringWriter before the search.
        serializer.endDocument();

        // max 100 is "64", default 5 is "05", then "00" and the color.
        assertTrue(out.toString(), out.toString().contains("<level_color>640500ff0000</level_color>"));
    }
}
