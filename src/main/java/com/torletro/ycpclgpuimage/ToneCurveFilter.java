package com.torletro.ycpclgpuimage;

import com.torletro.clgpuimage.BaseGpuFilter;

/**
 * Stand-in for the GPU library's height-stretch ("spring") pass that GLViewEngine runs: the GL
 * renderer and its curve shader are not rebuilt, so this pass keeps the levels
 * (the top, middle and bottom lines, in rows of the stretched picture), the stretch count and
 * the sizes it is given, answers the lines where they were set, and draws the picture through
 * unchanged.
 */
public class ToneCurveFilter extends BaseGpuFilter {

    /** Whether the device draws the pass (GLViewEngine.isRenderSupported). */
    public final boolean renderSupported;
    private int levelLow;
    private int levelMid;
    private int levelHigh;
    private int width;
    private int count;
    private int height;

    public ToneCurveFilter(boolean renderSupported) {
        super();
        this.renderSupported = renderSupported;
    }

    public void setLevelLow(int level) {
        levelLow = level;
    }

    public void setLevelMid(int level) {
        levelMid = level;
    }

    public void setLevelHigh(int level) {
        levelHigh = level;
    }

    /** The rows the picture may grow by (the stretched height less the original). */
    public void setWidth(int width) {
        this.width = width;
    }

    /** The rows the span between the lines grows by now. */
    public void setCount(int count) {
        this.count = count;
    }

    /** The stretched picture's height. */
    public void setHeight(int height) {
        this.height = height;
    }

    public int getLowCount() {
        return levelLow;
    }

    public int getMidCount() {
        return levelMid;
    }

    public int getHighLevel() {
        return levelHigh;
    }

    /** The picture's height as drawn: nothing is stretched here, so the height it was given. */
    public int getMiddleCount() {
        return height;
    }

    /** Readies the curve's points; the stand-in has no curve. */
    public void initCurvePoints() {
    }

    /** Works the curve out from the levels; the stand-in has no curve. */
    public void computeCurve() {
    }

    /** Asks for the next draw; the stand-in draws through unchanged. */
    public void requestDraw() {
    }
}
