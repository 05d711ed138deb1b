package com.torletro.clgpuimage;

public class BeautyFilterTwoPassBlend extends CLBeautyFilterBasicWithTwoPassBlendSource2 implements IBeautyFilter2 {

    // Each getter returns a different table than its name suggests.
    public static class CharTables {
        public final static char[] firstChars = new char[0];


        public final static char[] secondChars = new char[0];
        public final static char[] thirdChars = new char[0];
        public static char[] getFirstChars() {
            return secondChars;
        }
        public static char[] getSecondChars() {
            return thirdChars;
        }
        public static char[] getThirdChars() {
            return firstChars;
        }
    }

}
