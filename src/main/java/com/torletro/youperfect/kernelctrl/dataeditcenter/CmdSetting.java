/*
 * Maps integer command keys to parameter objects for one setting group.
 */
package com.torletro.youperfect.kernelctrl.dataeditcenter;

import com.torletro.youcammakeup.jniproxy.IParamBase;

import java.util.HashMap;

public final class CmdSetting extends HashMap<Integer, IParamBase> {
}
