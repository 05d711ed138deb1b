/*
 * A shader filter built from a fixed pass-through vertex shader and whatever fragment shader the
 * caller supplies, feeding that shader a set of float and float-array uniforms. The constructor
 * fills the Java fields with defaults. onInit looks up each uniform's location in the linked
 * program, and onInitialized then replays every field through its setter so the program starts
 * with those values. Each setter both records its value and uploads it to the matching location,
 * so the fields mirror what was last sent.
 */
package com.torletro.ycpclgpuimage;

import android.content.Context;
import android.opengl.GLES20;

import com.torletro.clgpuimage.BaseGpuFilter;

public class GridEffectRenderer extends BaseGpuFilter {

    /**
     * Uniform handles from glGetUniformLocation, filled in onInit; a handle is -1 when the
     * fragment shader has no active uniform of that name.
     */
    public int filterTypeLocation;
    public int imageWidthLocation;
    public int imageHeightLocation;
    public int colorToneLocation;
    public int gridSizeLocation;
    public int whiteGridRateLocation;
    public int filterIntensityLocation;

    public int thetaLocation;

    public int degreeWeight1Location;
    public int degreeWeight2Location;

    public int rateWeight1Location;
    public int rateWeight2Location;

    /**
     * Last values given to the setters, or the constructor defaults; onInitialized sends them
     * again.
     */
    public float filterType;
    public float colorTone;
    public float gridSize;
    public float whiteGridRate;
    public float filterIntensity;
    public float imageHeight;
    public float imageWidth;
    public float[] degreeWeight1;
    public float[] degreeWeight2;
    public float[] rateWeight1;
    public float[] rateWeight2;

    // stored in degrees; only 90, 180 and 270 are kept, anything else becomes 0
    public float theta;

    public void setFilterType(float type) {
        this.filterType = type;
        setFloat(this.filterTypeLocation, type);
    }

    public void setImageWidth(float imageWidth) {
        this.imageWidth = imageWidth;
        setFloat(this.imageWidthLocation, imageWidth);
    }

    public void setImageHeight(float imageHeight) {
        this.imageHeight = imageHeight;
        setFloat(this.imageHeightLocation, imageHeight);
    }

    public void setColorTone(float colorTone) {
        this.colorTone = colorTone;
        setFloat(this.colorToneLocation, colorTone);
    }

    public void setGridSize(float gridSize) {
        this.gridSize = gridSize;
        setFloat(this.gridSizeLocation, gridSize);
    }

    public void setWhiteGridRate(float whiteGridRate) {
        this.whiteGridRate = whiteGridRate;
        setFloat(this.whiteGridRateLocation, whiteGridRate);
    }

    public void setFilterIntensity(float filterIntensity) {
        this.filterIntensity = filterIntensity;
        setFloat(this.filterIntensityLocation, filterIntensity);
    }

    public void setDegreeWeight1(float[] degree) {
        // The caller's array itself is stored, not a copy, so later edits to it change what
        // onInitialized would upload again.
        this.degreeWeight1 = degree;
        this.setFloatArray(this.degreeWeight1Location, degreeWeight1);
    }

    public void setDegreeWeight2(float[] degree) {
        this.degreeWeight2 = degree;
        this.setFloatArray(this.degreeWeight2Location, degreeWeight2);
    }

    public void setRateWeight1(float[] rate) {
        this.rateWeight1 = rate;
        this.setFloatArray(this.rateWeight1Location, rateWeight1);
    }

    public void setRateWeight2(float[] rate) {
        this.rateWeight2 = rate;
        this.setFloatArray(this.rateWeight2Location, rate);
    }

    public void setTheta(float theta) {
        // The field keeps the degrees asked for, but 270 reaches the shader as -90: setTheta(270f)
        // stores 270 and uploads -90, while setTheta(45f) stores and uploads 0. The checks use
        // exact float equality, so 90.0001f also falls through to 0.
        if (theta == 90.0f) {
            this.theta = 90.0f;
            setFloat(this.thetaLocation, 90.0f);
        } else if (theta == 180.0f) {
            this.theta = 180.0f;
            setFloat(this.thetaLocation, 180.0f);
        } else if (theta == 270.0f) {
            this.theta = 270.0f;
            setFloat(this.thetaLocation, -90.0f);
        } else {
            this.theta = 0.0f;
            setFloat(this.thetaLocation, 0.0f);
        }
    }

    public GridEffectRenderer(Context ctx, String fragmentShader) {
        // The vertex shader passes each vertex position straight through and copies the first two
        // components of inputTextureCoordinate into textureCoordinate for the fragment shader.
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", fragmentShader);

        // These defaults reach the GPU only when onInitialized replays them through the setters.
        this.colorTone = 0.0f;
        this.gridSize = 5.0f;
        this.whiteGridRate = 0.15f;
        this.filterIntensity = 1.0f;
        this.imageHeight = 976.0f;
        this.imageWidth = 650.0f;
        this.degreeWeight1 = new float[]{0.0f, 60.0f, 240.0f};
        this.degreeWeight2 = new float[]{120.0f, 300.0f, -1.0f};
        this.rateWeight1 = new float[]{0.151f, 0.217f, 0.368f};
        this.rateWeight2 = new float[]{0.477f, 0.5f, 1.0f};
        this.filterType = 1.0f;
        this.theta = 0.0f;
    }

    @Override
    public void onInit() {
        // super.onInit runs first so getProgram returns the program that the lookups below search.
        super.onInit();
        this.colorToneLocation = GLES20.glGetUniformLocation(getProgram(), "colorTone");
        this.gridSizeLocation = GLES20.glGetUniformLocation(getProgram(), "gridSize");
        this.whiteGridRateLocation = GLES20.glGetUniformLocation(getProgram(), "whiteGridRate");
        this.filterIntensityLocation = GLES20.glGetUniformLocation(getProgram(), "filterIntensity");
        this.imageHeightLocation = GLES20.glGetUniformLocation(getProgram(), "imageHeight");
        this.imageWidthLocation = GLES20.glGetUniformLocation(getProgram(), "imageWidth");
        this.degreeWeight1Location = GLES20.glGetUniformLocation(getProgram(), "degreeWeight1");
        this.degreeWeight2Location = GLES20.glGetUniformLocation(getProgram(), "degreeWeight2");
        this.rateWeight1Location = GLES20.glGetUniformLocation(getProgram(), "rateWeight1");
        this.rateWeight2Location = GLES20.glGetUniformLocation(getProgram(), "rateWeight2");
        this.filterTypeLocation = GLES20.glGetUniformLocation(getProgram(), "filterType");
        this.thetaLocation = GLES20.glGetUniformLocation(getProgram(), "theta");
    }

    @Override
    public void onInitialized() {
        // Runs after onInit, so every location is set before the stored values are uploaded; a
        // field changed by a setter earlier is sent here with its latest value.
        super.onInitialized();
        this.setColorTone(this.colorTone);
        this.setGridSize(this.gridSize);
        this.setWhiteGridRate(this.whiteGridRate);
        this.setFilterIntensity(this.filterIntensity);
        this.setImageHeight(this.imageHeight);
        this.setImageWidth(this.imageWidth);
        this.setDegreeWeight1(this.degreeWeight1);
        this.setDegreeWeight2(this.degreeWeight2);
        this.setRateWeight1(this.rateWeight1);
        this.setRateWeight2(this.rateWeight2);
        this.setFilterType(this.filterType);
        this.setTheta(this.theta);
    }
}
