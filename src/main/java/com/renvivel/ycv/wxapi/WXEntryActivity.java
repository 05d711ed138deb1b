/*
 * Inherits everything from the beautycircle WXEntryActivity, under this package's wxapi name.
 */
package com.renvivel.ycv.wxapi;

public class WXEntryActivity extends com.renvivel.beautycircle.wxapi.WXEntryActivity
{
}
