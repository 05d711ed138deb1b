package com.torletro.clgpuimage;

public class CharTables extends CharTableBase{
    public static class CharAccessor {
        public static final char[] chars = {};
    }
}
