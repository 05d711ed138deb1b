// Plain stand-in for the native engine's Java proxy: the native library is not available.
package com.torletro.youcammakeup.jniproxy;

public class UILookParameters {
    private int eyebrowColor;
    private int almeZaColor;
    private int eyeShadowColorCount;
    private int eyelinerColor;
    private int eyelashColor;
    private int lipstickColor;
    private int peltaRelColor;
    private int skinTonerColor;
    private int blushColor;
    private int faceContourColorCount;
    private int eyeShadowShimmerIntensity;
    private int lipstickGlossIntensity;
    private int blushShimmerIntensity;
    private int lipstickShimmerIntensity;
    private int skinTonerShimmerIntensity;
    private final UIIntVector eyeShadowColors = new UIIntVector();
    private final UIIntVector eyeShadowIntensities = new UIIntVector();
    private final UIIntVector faceContourColors = new UIIntVector();

    public int getEyebrowColor() {
        return eyebrowColor;
    }

    public void setEyebrowColor(int value) {
        eyebrowColor = value;
    }

    public int getAlmeZaColor() {
        return almeZaColor;
    }

    public void setAlmeZaColor(int value) {
        almeZaColor = value;
    }

    public int getEyeShadowColorCount() {
        return eyeShadowColorCount;
    }

    public void setEyeShadowColorCount(int value) {
        eyeShadowColorCount = value;
    }

    public int getEyelinerColor() {
        return eyelinerColor;
    }

    public void setEyelinerColor(int value) {
        eyelinerColor = value;
    }

    public int getEyelashColor() {
        return eyelashColor;
    }

    public void setEyelashColor(int value) {
        eyelashColor = value;
    }

    public int getLipstickColor() {
        return lipstickColor;
    }

    public void setLipstickColor(int value) {
        lipstickColor = value;
    }

    public int getPeltaRelColor() {
        return peltaRelColor;
    }

    public void setPeltaRelColor(int value) {
        peltaRelColor = value;
    }

    public int getSkinTonerColor() {
        return skinTonerColor;
    }

    public void setSkinTonerColor(int value) {
        skinTonerColor = value;
    }

    public int getBlushColor() {
        return blushColor;
    }

    public void setBlushColor(int value) {
        blushColor = value;
    }

    public int getFaceContourColorCount() {
        return faceContourColorCount;
    }

    public void setFaceContourColorCount(int value) {
        faceContourColorCount = value;
    }

    public int getEyeShadowShimmerIntensity() {
        return eyeShadowShimmerIntensity;
    }

    public void setEyeShadowShimmerIntensity(int value) {
        eyeShadowShimmerIntensity = value;
    }

    public int getLipstickGlossIntensity() {
        return lipstickGlossIntensity;
    }

    public void setLipstickGlossIntensity(int value) {
        lipstickGlossIntensity = value;
    }

    public int getBlushShimmerIntensity() {
        return blushShimmerIntensity;
    }

    public void setBlushShimmerIntensity(int value) {
        blushShimmerIntensity = value;
    }

    public int getLipstickShimmerIntensity() {
        return lipstickShimmerIntensity;
    }

    public void setLipstickShimmerIntensity(int value) {
        lipstickShimmerIntensity = value;
    }

    public int getSkinTonerShimmerIntensity() {
        return skinTonerShimmerIntensity;
    }

    public void setSkinTonerShimmerIntensity(int value) {
        skinTonerShimmerIntensity = value;
    }

    /** Copies the held values into out. */
    public void getEyeShadowColors(UIIntVector out) {
        out.clear();
        for (int i = 0; i < eyeShadowColors.size(); i++) {
            out.add(eyeShadowColors.get(i));
        }
    }

    public void setEyeShadowColors(UIIntVector values) {
        eyeShadowColors.clear();
        for (int i = 0; i < values.size(); i++) {
            eyeShadowColors.add(values.get(i));
        }
    }

    /** Copies the held values into out. */
    public void getEyeShadowIntensities(UIIntVector out) {
        out.clear();
        for (int i = 0; i < eyeShadowIntensities.size(); i++) {
            out.add(eyeShadowIntensities.get(i));
        }
    }

    public void setEyeShadowIntensities(UIIntVector values) {
        eyeShadowIntensities.clear();
        for (int i = 0; i < values.size(); i++) {
            eyeShadowIntensities.add(values.get(i));
        }
    }

    /** Copies the held values into out. */
    public void getFaceContourColors(UIIntVector out) {
        out.clear();
        for (int i = 0; i < faceContourColors.size(); i++) {
            out.add(faceContourColors.get(i));
        }
    }

    public void setFaceContourColors(UIIntVector values) {
        faceContourColors.clear();
        for (int i = 0; i < values.size(); i++) {
            faceContourColors.add(values.get(i));
        }
    }

    /** The native side prints the parameters to its own log; nothing is printed here. */
    public void print() {
    }

    public static long nativePointerOf(UILookParameters obj) {
        return 0;
    }
}
