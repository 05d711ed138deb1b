package com.torletro.clgpuimage;

public class BeautyFilterTwoPassBlend extends CLBeautyFilterBasicWithTwoPassBlendSource2 implements IBeautyFilter2 {

    public static class CharTables2 {
        public static final char[] empty = new char[]{};
        public static char[] getTableA() {return firstTable;}
        public static char[] getTableB() {return secondTable;}
        public static char[] getTableC() { return thirdTable; }
        public static char[] getEmpty() { return empty; }
    }
}
