package com.torletro.clgpuimage;

public class CharTables extends CharTableBase {

    // Holds two empty character tables.
    public static class CharAccessor {
        public static final char[] charsFirst = {};
        public static final char[] charsSecond = {};
    }
}
