package com.torletro.clgpuimage;

public class CharTables extends CharTableBase {

    // Exposes the shared char tables of the outer class through accessor methods.
    public static class CharBuffers {
    public static final char[] empty = {};

    public static char[] getTableC()
    {
    	return tableC;
    }

    public static char[] getEmpty()
    {
    	return empty;
    }

    public static char[] getTableA()
    {
    	return tableA;
    }

    public static char[] getTableB()
    {
    	return tableB;
    }
    }
}
