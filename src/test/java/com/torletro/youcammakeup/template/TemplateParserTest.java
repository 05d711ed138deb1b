/*
 * Writes a makeup template into a temporary folder and runs TemplateParser over it with download
 * parameters, collecting the output in a ParseContext. The test checks that a pattern whose mask
 * image is missing from the folder is dropped, while a palette's colours and its pattern link are
 * kept.
 */
package com.torletro.youcammakeup.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.multilayer.DatabaseHelper;
import pattern.palette.db.PatternPaletteInfo;

import com.pf.ymk.model.YMKPrimitiveData.SourceType;
import com.pf.ymk.template.PatternInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A downloaded makeup item's template, read as the makeup download reads it (DownloadMakeupHelper.parseTemplate). */
@RunWith(RobolectricTestRunner.class)
public class TemplateParserTest {
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * Always writes makeup_template.xml into the temporary root and passes that root, ending in a
     * separator, as the item folder. parse2 fills the ParseContext handed to it rather than
     * returning a result.
     */
    private TemplateUtils.ParseContext parse(String xml) throws Exception {
        Files.write(new File(folder.getRoot(), "makeup_template.xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
        TemplateUtils.ParseContext parsed = new TemplateUtils.ParseContext();
        new TemplateParser(DatabaseHelper.getDatabase(), new TemplateUtils.ParseParams(folder.getRoot().getPath() + File.separator,
                "makeup_template.xml", SourceType.DOWNLOAD, false, "", Collections.emptyList()), parsed).parse2();
        return parsed;
    }

    @Test
    public void aPatternWhoseMaskFileDidNotComeIsLeftOutAndAPalettesPatternsAreLinked() throws Exception {
        // Only lip1.png is created; lip2's tattoo mask names a file that never exists.
        folder.newFile("lip1.png");
        TemplateUtils.ParseContext parsed = parse("<makeup version=\"5.0\"><lipstick>"
                + "<patterns><pattern guid=\"lip1\"><pattern_mask><mask src=\"lip1.png\"/></pattern_mask></pattern>"
                + "<pattern guid=\"lip2\"><tattoo_mask><mask src=\"lip2.png\"/></tattoo_mask></pattern></patterns>"
                + "<palettes><palette guid=\"pal1\" color_intensities=\"50,60\"><colors><color guid=\"c1\">FF0000</color>"
                + "<color guid=\"c2\">00FF00</color></colors><patterns><pattern_guid>lip1</pattern_guid></patterns></palette></palettes>"
                + "</lipstick></makeup>");

        // The missing mask file is not reported as an error: getError stays null and only that
        // pattern is omitted.
        assertNull(parsed.getError());
        List<String> patterns = new ArrayList<>();
        for (PatternInfo pattern : parsed.result.patternInfos) {
            patterns.add(pattern.getGuid());
        }
        assertEquals(Collections.singletonList("lip1"), patterns);
        // Only lip1's mask remains, so the masks list holds one entry.
        assertEquals(1, parsed.result.masks.size());
        assertEquals("pal1", parsed.result.colorPalettes.get(0).getGuid());
        // Two items are expected for the one palette, which lists two colours, c1 and c2.
        assertEquals(2, parsed.result.items.size());
        // patternsByGuid is keyed by palette guid and holds that palette's pattern links, here the
        // single pattern_guid lip1.
        assertEquals("lip1", ((PatternPaletteInfo) parsed.result.patternsByGuid.get("pal1").get(0)).getPatternGuid());
    }
}
