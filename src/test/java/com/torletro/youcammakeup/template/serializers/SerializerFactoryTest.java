/*
 * Checks SerializerFactory.selectSerializers, which takes a look's BeautyMode steps with their
 * effect data plus a version limit, and returns a Pair of a float and the serializers to write.
 * The tests write those serializers inside a preset element with Android's XmlSerializer and
 * compare the exact XML text. A mode not chosen is left out of the list, and a step above the
 * given limit is refused with SerializationException. A step with no effects passes selection but
 * fails when written.
 */
package com.torletro.youcammakeup.template.serializers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.Xml;

import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.template.EffectInfo;
import com.torletro.youcammakeup.template.TemplateUtils.ProcessGeneratorData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlSerializer;

import java.io.StringWriter;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.export.XmlSerializable;
import app.export.XmlSerializerHelper;
import kotlin.Pair;

@RunWith(RobolectricTestRunner.class)
public class SerializerFactoryTest {

    /**
     * Wraps one effect whose thumbnail becomes the effect_type text and whose intensityMode JSON
     * carries the intensity; data("chin_length.png", -20) writes effect_type chin_length.png and
     * intensity -20.
     */
    private static ProcessGeneratorData data(String thumbnail, int intensity) {
        EffectInfo.EffectInfoBuilder builder = new EffectInfo.EffectInfoBuilder("guid", "name", "path", thumbnail);
        builder.intensityMode = "{\"intensity\":\"" + intensity + "\"}";
        return new ProcessGeneratorData(Collections.singletonList(builder.build()));
    }

    /**
     * Each serializer writes its own elements inside one preset element; endDocument flushes the
     * serializer so the StringWriter holds the whole text.
     */
    private static String writePreset(List<XmlSerializable> serializers) throws Exception {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter out = new StringWriter();
        serializer.setOutput(out);
        XmlSerializerHelper writer = new XmlSerializerHelper(serializer);
        writer.startElement("preset");
        for (XmlSerializable serializable : serializers) {
            serializable.writeAttributes(writer);
        }
        writer.endElement("preset");
        serializer.endDocument();
        return out.toString();
    }

    @Test
    public void eyeAndFaceReshapeStepsAreWrittenAsTemplateEffects() throws Exception {
        // LinkedHashMap keeps insertion order, and the expected XML lists the effects in the order
        // the steps were put in.
        Map<BeautyMode, ProcessGeneratorData> look = new LinkedHashMap<>();
        look.put(BeautyMode.EYE_DISTANCE, data("eye_distance.png", 30));
        look.put(BeautyMode.CHIN_LENGTH, data("chin_length.png", -20));
        // SKIN_SMOOTHER is not selected: three steps go in and two serializers come out.
        look.put(BeautyMode.SKIN_SMOOTHER, data("smoother.png", 50));

        Pair<Float, List<XmlSerializable>> selected = SerializerFactory.selectSerializers(look, 100f);

        // The first value is 62 for these steps and also for the colour-effect and lip-width look
        // in the next test, with a limit of 100 both times.
        assertEquals(62f, selected.getFirst(), 0f);
        assertEquals(2, selected.getSecond().size());
        assertEquals("eye_distance", selected.getSecond().get(0).getName());
        assertEquals("<preset>"
                + "<effect><effect_type>eye_distance.png</effect_type><intensity>30</intensity></effect>"
                + "<effect><effect_type>chin_length.png</effect_type><intensity>-20</intensity></effect>"
                + "</preset>", writePreset(selected.getSecond()));
    }

    @Test
    public void anEffectFilterWritesItsPackItemAndIntensity() throws Exception {
        EffectInfo.EffectInfoBuilder builder = new EffectInfo.EffectInfoBuilder("guid", "name", "path", "sepia");
        // For the colour effect, pack guid, item guid and intensity come from the JSON in maskPath
        // rather than intensityMode; the thumbnail "sepia" is still the effect_type.
        builder.maskPath = "{\"pack_guid\":\"pack1\",\"item_guid\":\"item2\",\"intensity\":70}";
        Map<BeautyMode, ProcessGeneratorData> look = new LinkedHashMap<>();
        look.put(BeautyMode.COLOR_EFFECT, new ProcessGeneratorData(Collections.singletonList(builder.build())));
        look.put(BeautyMode.LIP_WIDTH, data("lip_width.png", 15));

        Pair<Float, List<XmlSerializable>> selected = SerializerFactory.selectSerializers(look, 100f);

        assertEquals(62f, selected.getFirst(), 0f);
        assertEquals("<preset>"
                + "<effect><effect_type>sepia</effect_type><pack_guid>pack1</pack_guid><item_guid>item2</item_guid>"
                + "<intensity>70</intensity></effect>"
                + "<effect><effect_type>lip_width.png</effect_type><intensity>15</intensity></effect>"
                + "</preset>", writePreset(selected.getSecond()));
    }

    @Test
    public void aStepNewerThanTheAllowedVersionIsRefused() {
        // With a limit of 40, selection throws instead of returning, and the message is expected
        // to mention face_cheekbone.
        Map<BeautyMode, ProcessGeneratorData> look = Collections.singletonMap(BeautyMode.FACE_JAW, data("jaw.png", 10));

        SerializationException error = assertThrows(SerializationException.class,
                () -> SerializerFactory.selectSerializers(look, 40f));
        assertTrue(error.getMessage().contains("face_cheekbone"));
    }

    @Test
    public void aStepWithoutEffectsFailsToWrite() {
        // Selection returns normally for a step with an empty effect list; the
        // IndexOutOfBoundsException comes only when that serializer is written.
        ProcessGeneratorData empty = new ProcessGeneratorData(Collections.<EffectInfo>emptyList());
        Pair<Float, List<XmlSerializable>> selected = SerializerFactory.selectSerializers(
                Collections.singletonMap(BeautyMode.EYE_SLANT, empty), 100f);

        assertThrows(IndexOutOfBoundsException.class, () -> writePreset(selected.getSecond()));
    }
}
