package com.torletro.clgpuimage;

public class CharTables extends CharTablesBase {

    // Static accessors for the four shared character tables of the outer class.
    public static class CharAccessor {
        public static char[] getFirstChars() {
            return firstChars;
        }

        public static char[] getSecondChars() {
            return secondChars;
        }

        public static char[] getThirdChars() {
            return thirdChars;
        }

        public static char[] getFourthChars() {
            return fourthChars;
        }
    }

    // Three empty character arrays.
    public static class CharArrays {
        public static final char[] emptyFirst = new char[] {};
        public static final char[] emptySecond = new char[] {};
        public static final char[] emptyThird = new char[] {};
    }
}
