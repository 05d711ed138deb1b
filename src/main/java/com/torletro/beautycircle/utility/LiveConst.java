/*
 * Holds LiveEpgMode, an enum with three constants, inside a class used only as a constant holder.
 */
package com.torletro.beautycircle.utility;

public class LiveConst {

    public enum LiveEpgMode {
        PastStreaming,
        Epg,
        VideoWall,
    }
}
