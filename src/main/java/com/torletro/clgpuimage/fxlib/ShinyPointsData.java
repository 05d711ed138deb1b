/*
 * Mutable holder of effect settings with defaults; the constructor sets every component of the
 * five three-value colors in colorfulColor to 255.
 */
package com.torletro.clgpuimage.fxlib;

import java.util.Arrays;

class ShinyPointsData {
    public int interval = 3;
    public int seed = 0;
    public int edgeWidth = 10;
    public int edgeHeight = 10;
    public int detectNumber = 40;
    public int randomNumber = 0;
    public float colorMode = 0.0f;
    public float time = 0.0f;
    public boolean gradientColor = false;
    public float[][] colorfulColor = new float[5][3];

    public ShinyPointsData() {
        for (float[] color : colorfulColor)
            Arrays.fill(color, 255.0f);
    }
}
