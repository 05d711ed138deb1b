/*
 * Parses a sticker template JSON file from a temporary folder and checks its guid, its action
 * hints and the per-face sticker slots filled for a requested face count; a file that does not
 * exist gives the shared EMPTY template.
 */
package com.pf.ymk.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FunStickerTemplateTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void parsesTemplateFileAndFillsFaceSlotsByCount() throws Exception {
        File dir = folder.newFolder("sticker");
        try (FileWriter writer = new FileWriter(new File(dir, "template.json"))) {
            writer.write("{\"guid\":\"g1\",\"version\":2,"
                    + "\"multi_face_sticker\":[{\"face_count\":2,\"face_sticker\":[]},{\"face_count\":3,\"face_sticker\":[]}],"
                    + "\"action_hint\":[\"MOUTH_OPEN\",\"BLINK\"]}");
        }

        // Four faces are requested, while the file defines groups for 2 and 3 faces.
        FunStickerTemplate template = FunStickerTemplate.parseTemplate(dir.getPath(), "template.json", 4,
                Collections.<FunStickerTemplate.SupportedFeature>emptyList());

        assertEquals("g1", template.getGuid());
        // The face list has one entry per requested face, 4.
        assertEquals(4, template.getFaces().size());
        // Faces 0 and 1 are the same object and face 2 is a different one, so faces taken from one
        // group share it and a new group starts at index 2.
        assertSame(template.getFaces().get(0), template.getFaces().get(1));
        assertNotSame(template.getFaces().get(1), template.getFaces().get(2));
        // Action hints keep the order they have in the file.
        assertEquals(Arrays.asList(FunStickerTemplate.ActionHint.MOUTH_OPEN, FunStickerTemplate.ActionHint.BLINK),
                template.getActionHints());
    }

    @Test
    public void missingFileGivesEmptyTemplate() {
        FunStickerTemplate template = FunStickerTemplate.parseTemplate(folder.getRoot().getPath(), "absent.json", 1,
                Collections.<FunStickerTemplate.SupportedFeature>emptyList());
        // An identity check: the missing file returns the EMPTY object itself, not a fresh empty
        // template.
        assertSame(FunStickerTemplate.EMPTY, template);
    }
}
