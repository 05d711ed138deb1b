/*
 * Maps a deep-link type to a MakeupMode: "Look", in any letter case, gives LOOKS, and any other
 * type goes through BeautyMode's deep-link lookup.
 */
package com.torletro.youcammakeup.utility;

import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.MakeupMode;

public class MakeupModeParser {
    public static MakeupMode parseMakeupMode(String deeplinkType) {
        if (deeplinkType.equalsIgnoreCase("Look")) {
            return MakeupMode.LOOKS;
        } else {
            BeautyMode beautyMode = BeautyMode.valueOfDeepLinkType(deeplinkType);
            return beautyMode.getMakeupMode();
        }
    }
}
