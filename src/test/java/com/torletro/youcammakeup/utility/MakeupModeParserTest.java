/*
 * Checks that MakeupModeParser.parseMakeupMode turns deep-link type names, written in upper, lower
 * and mixed case, into MakeupMode constants, with UNDEFINED for an unknown name.
 */
package com.torletro.youcammakeup.utility;

import static org.junit.Assert.assertSame;

import com.pf.ymk.model.MakeupMode;

import org.junit.Test;

public class MakeupModeParserTest {

    @Test
    public void deepLinkTypeGivesItsPanelsMakeupMode() {
        // assertSame works because the results are enum constants.
        assertSame(MakeupMode.LOOKS, MakeupModeParser.parseMakeupMode("LOOK"));
        assertSame(MakeupMode.MOUTH, MakeupModeParser.parseMakeupMode("lipstick"));
        assertSame(MakeupMode.FACE, MakeupModeParser.parseMakeupMode("Blush"));
        assertSame(MakeupMode.UNDEFINED, MakeupModeParser.parseMakeupMode("no_such_panel"));
    }
}
