package com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.wxapi;

/**
 * Adds no behaviour of its own; it only places the inherited activity in this package.
 */
public class WXEntryActivity extends com.renvivel.beautycircle.wxapi.WXEntryActivity {
}
