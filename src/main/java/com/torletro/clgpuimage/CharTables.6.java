package com.torletro.clgpuimage;

public class CharTables extends CharTableBase {
    public static class CharArrays {
        public static char[] getCharsA() {
            return emptyFirst;
        }
        public static char[] getCharsB() {
            return emptySecond;
        }
        public static char[] getCharsC() {
            return emptyThird;
        }
        public static char[] getCharsD() {
            return EMPTY_CHARS;
        }
    }

    public static class CharBuffers {
        public static final char[] bufferA = new char[] {};
        public static final char[] bufferB = new char[] {};
        public static final char[] bufferC = new char[] {};
    }
}
