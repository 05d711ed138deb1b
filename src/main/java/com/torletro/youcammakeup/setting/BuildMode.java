/*
 * Build modes. isCurrent checks whether a constant's name matches, ignoring case, a string
 * resource read through Globals.
 */
package com.torletro.youcammakeup.setting;

import common.annotation.KeepEnum;

import com.torletro.youcammakeup.Globals;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

@KeepEnum
public enum BuildMode
{
    NORMAL,
    SECRET,
    BRAND;


    public boolean isCurrent()
    {
        return name().equalsIgnoreCase(Globals.getInstance().getString(R.string.FN_ENABLE_INPUT_SKU_SECRET_IDS));
    }
}
