package com.torletro.youcammakeup.wxapi;

/**
 * Adds no behaviour of its own; it only places the inherited activity in this package.
 */
public class WXEntryActivity extends com.renvivel.beautycircle.wxapi.WXEntryActivity {
}
