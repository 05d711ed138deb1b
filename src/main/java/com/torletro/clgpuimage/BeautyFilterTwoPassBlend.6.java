package com.torletro.clgpuimage;

public class BeautyFilterTwoPassBlend extends CLBeautyFilterBasicWithTwoPassBlendSource2 implements IBeautyFilter2 {

    public static class EmptyCharHolder {
        public static final char[] emptyChars2 = {};
    }
}
