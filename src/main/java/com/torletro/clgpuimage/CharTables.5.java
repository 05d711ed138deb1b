package com.torletro.clgpuimage;

public class CharTables extends CharTableBase {
    public static class CharArrays {
        public static final char[] EMPTY_CHARS = {};
    }
}
