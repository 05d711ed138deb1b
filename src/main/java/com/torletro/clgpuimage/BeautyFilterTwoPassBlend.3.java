package com.torletro.clgpuimage;

public class BeautyFilterTwoPassBlend extends CLBeautyFilterBasicWithTwoPassBlendSource2 implements IBeautyFilter2 {

    public float smoothLevel = 70;
    public float brightenLevel = 70;
    public float sharpenLevel = 0;

    public static class CharTables2 {

        public static final char tableA[] = {};

        public static final char tableB[] = {};

        public static final char tableC[] = {};

    }

    // Pushes the stored levels into the filter after the base setup.
    @Override
    public void applyEffects() {
        super.applyEffects();
        setHairScale(smoothLevel);
        setColorStrength(brightenLevel);
        setWhitenStrength(sharpenLevel);
    }

}
