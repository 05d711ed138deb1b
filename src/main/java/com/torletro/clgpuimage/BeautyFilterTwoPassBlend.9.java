package com.torletro.clgpuimage;

public class BeautyFilterTwoPassBlend extends CLBeautyFilterBasicWithTwoPassBlendSource2 implements IBeautyFilter2 {

    /**
     * Accessors that return the shared char[] tables of the enclosing class.
     */
    public static class EmptyCharHolder {
        public static char[] getTableA() { return nameCache; }
        public static char[] getTableB() { return defaultEyebrowMode; }
        public static char[] getTableC() { return fallbackChars; }
        public static char[] getTableD() { return makeupModes; }
    }

    /**
     * Empty char[] constants.
     */
    public static class ResourceChars {
        public static final char[] keyA = {};
        public static final char[] keyB = {};
        public static final char[] keyC = {};
    }
    
}
