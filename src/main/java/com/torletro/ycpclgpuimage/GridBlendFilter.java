/*
 * Builds a GPU filter whose fragment shader is an off-grid template with one chosen blend mode
 * spliced in, and hands all drawing to a GridEffectRenderer compiled from that source. The
 * constructor assembles the source and stores it in the static shaderSource, which every instance
 * shares. It then gives that source to a new renderer. The lifecycle calls pass through in order:
 * onInit sets up the base class and then the renderer, onDraw forwards each frame, and onDestroy
 * frees the renderer before the base class. The setters forward animated values to renderer
 * uniforms.
 */
package com.torletro.ycpclgpuimage;

import android.content.Context;

import com.torletro.clgpuimage.BaseGpuFilter;
import com.torletro.clgpuimage.TextureLoader;

import java.nio.FloatBuffer;

public class GridBlendFilter
  extends BaseGpuFilter
{
  public static String shaderSource;
  /**
   * Holds the last value given to setOpacity; the same value also drives the renderer's theta
   * uniform.
   */
  public float opacity;
  public String tag = "[Grid Effect][GridBlendFilter]";
  public GridBlendFilter.FilterType filterType = GridBlendFilter.FilterType.POST_EDIT;
  /**
   * The constructor overwrites this with the mode the shader was built for, so it matches the
   * renderer's blend.
   */
  public GridBlendFilter.BlendMode blendMode = GridBlendFilter.BlendMode.BLEND_NORMAL;
  /**
   * Owns the compiled program: it is created in the constructor, initialised in onInit and
   * destroyed in onDestroy.
   */
  public GridEffectRenderer renderer;

  public GridBlendFilter(Context context, GridBlendFilter.BlendMode mode)
  {
    // This writes the static field, so every instance sees the source of the most recently
    // constructed filter, not necessarily its own; the renderer below gets this call's result.
    shaderSource = buildShaderSource(context, mode);
    this.blendMode = mode;
    // The renderer is compiled from this source, so changing the blend mode later needs a new
    // filter.
    this.renderer = new GridEffectRenderer(context, shaderSource);
  }

  // Injects the blend function of the given mode into the off-grid shader template.
  public static String buildShaderSource(Context context, GridBlendFilter.BlendMode mode)
  {
    // The template must contain the markers "//Blending function" and "//Add Blending".
    // String.replace swaps every occurrence, and if a marker is missing the source comes back
    // without that piece.
    String source = TextureLoader.loadAssetString(context, "GLSL/OffGrid.glsl");
    String blendFunction;
    // Each case loads one blend asset and inserts one call line; most pass textureColor first and
    // outputColor second. A null mode throws NullPointerException here.
    switch (mode)
    {
    case BLEND_MULTIPLY:
      blendFunction = TextureLoader.loadAssetString(context, "GLSL/MultiplyBlend.glsl");
      source = source.replace("//Blending function", blendFunction).replace("//Add Blending", "outputColor = blendingFilter(textureColor, outputColor);");
      break;
    case BLEND_COLOR_BURN:
      blendFunction = TextureLoader.loadAssetString(context, "GLSL/ColorBurnBlend.glsl");
      // Color burn takes the operands in reverse order and remaps the texture colour in all four
      // channels, including alpha; for example 0.4 becomes 0.4 / 2.0 + 0.5 = 0.7.
      source = source.replace("//Blending function", blendFunction).replace("//Add Blending", "outputColor = blendingFilter(outputColor, textureColor / 2.0 + vec4(0.5));");
      break;
    case BLEND_DARKEN:
      blendFunction = TextureLoader.loadAssetString(context, "GLSL/DarkenBlend.glsl");
      source = source.replace("//Blending function", blendFunction).replace("//Add Blending", "outputColor = blendingFilter(textureColor, outputColor);");
      break;
    case BLEND_LIGHTEN:
      blendFunction = TextureLoader.loadAssetString(context, "GLSL/LightenBlend.glsl");
      source = source.replace("//Blending function", blendFunction).replace("//Add Blending", "outputColor = blendingFilter(textureColor, outputColor);");
      break;
    case BLEND_SCREEN:
      blendFunction = TextureLoader.loadAssetString(context, "GLSL/ScreenBlend.glsl");
      source = source.replace("//Blending function", blendFunction).replace("//Add Blending", "outputColor = blendingFilter(textureColor, outputColor);");
      break;
    case BLEND_OVERLAY:
      blendFunction = TextureLoader.loadAssetString(context, "GLSL/OverlayBlend.glsl");
      source = source.replace("//Blending function", blendFunction).replace("//Add Blending", "outputColor = blendingFilter(textureColor, outputColor);");
      break;
    case BLEND_SOFT_LIGHT:
      blendFunction = TextureLoader.loadAssetString(context, "GLSL/SoftLightBlend.glsl");
      source = source.replace("//Blending function", blendFunction).replace("//Add Blending", "outputColor = blendingFilter(textureColor, outputColor);");
      break;
    case BLEND_HARD_LIGHT:
      blendFunction = TextureLoader.loadAssetString(context, "GLSL/HardLightBlend.glsl");
      source = source.replace("//Blending function", blendFunction).replace("//Add Blending", "outputColor = blendingFilter(textureColor, outputColor);");
      break;
    case BLEND_LUMINOSITY:
      blendFunction = TextureLoader.loadAssetString(context, "GLSL/LuminosityBlend.glsl");
      // Luminosity, like saturation below, passes outputColor first and textureColor second.
      source = source.replace("//Blending function", blendFunction).replace("//Add Blending", "outputColor = blendingFilter(outputColor, textureColor);");
      break;
    case BLEND_EXCLUSION:
      blendFunction = TextureLoader.loadAssetString(context, "GLSL/ExclusionBlend.glsl");
      source = source.replace("//Blending function", blendFunction).replace("//Add Blending", "outputColor = blendingFilter(textureColor, outputColor);");
      break;
    case BLEND_SATURATION:
      blendFunction = TextureLoader.loadAssetString(context, "GLSL/SaturationBlend.glsl");
      source = source.replace("//Blending function", blendFunction).replace("//Add Blending", "outputColor = blendingFilter(outputColor, textureColor);");
      break;
    case BLEND_ADD:
      blendFunction = TextureLoader.loadAssetString(context, "GLSL/AddBlend.glsl");
      // Add, like color dodge below, halves the texture colour before blending; for example 0.8
      // enters as 0.4.
      source = source.replace("//Blending function", blendFunction).replace("//Add Blending", "outputColor = blendingFilter(textureColor * 0.5, outputColor);");
      break;
    case BLEND_COLOR_DODGE:
      blendFunction = TextureLoader.loadAssetString(context, "GLSL/ColorDodgeBlend.glsl");
      source = source.replace("//Blending function", blendFunction).replace("//Add Blending", "outputColor = blendingFilter(textureColor * 0.5, outputColor);");
      break;
    case BLEND_SUBTRACT:
      blendFunction = TextureLoader.loadAssetString(context, "GLSL/SubtractBlend.glsl");
      // Subtract triples both colours and keeps only the rgb of the result, so outputColor's alpha
      // is left as it was; for example 0.2 and 0.3 enter as 0.6 and 0.9.
      source = source.replace("//Blending function", blendFunction).replace("//Add Blending", "outputColor.rgb = blendingFilter(textureColor * 3.0, outputColor * 3.0).rgb;");
      break;
    default:
      // Only BLEND_NORMAL reaches this branch, since it is the only constant without its own case.
      blendFunction = TextureLoader.loadAssetString(context, "GLSL/NormalBlend.glsl");
      source = source.replace("//Blending function", blendFunction).replace("//Add Blending", "outputColor = blendingFilter(textureColor, outputColor);");
      break;
    }
    return source;
  }

  @Override
  public void onDestroy()
  {
    // The renderer is freed before the base class tears down, the reverse of the order in onInit.
    this.renderer.destroy();
    super.onDestroy();
  }

  @Override
  public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer)
  {
    this.renderer.onDraw(textureId, cubeBuffer, textureBuffer);
  }

  @Override
  public void onInit()
  {
    // The base class is set up first, and then the renderer builds its program from the source
    // given in the constructor.
    super.onInit();
    this.renderer.init();
  }

  @Override
  public void onOutputSizeChanged(int width, int height)
  {
    // Only the base class learns the new size here; the renderer's image width and height come
    // from setRotation and setCellScale.
    super.onOutputSizeChanged(width, height);
  }

  // The setters below carry the animation's names; each hands its value to the renderer's
  // uniform of the same job (grid size, colour tone, white-grid rate, intensity, degree and rate
  // weights, image size and turn).
  public void setBorderWidth(float value)
  {
    this.renderer.setGridSize(value);
  }

  public void setCellScale(float value)
  {
    this.renderer.setImageHeight(value);
  }

  public void setColorTint(float[] values)
  {
    this.renderer.setDegreeWeight1(values);
  }

  public void setEdgeSoftness(float value)
  {
    this.renderer.setWhiteGridRate(value);
  }

  public void setGridSpacing(float value)
  {
    this.renderer.setColorTone(value);
  }

  public void setLineWidth(float value)
  {
    this.renderer.setFilterIntensity(value);
  }

  public void setOffsetVector(float[] values)
  {
    this.renderer.setRateWeight1(values);
  }

  public void setOpacity(float value)
  {
    // A copy is kept in opacity, and the same value feeds the renderer's theta uniform below.
    this.opacity = value;
    this.renderer.setTheta(value);
  }

  public void setRotation(float value)
  {
    this.renderer.setImageWidth(value);
  }

  public void setTextureMatrix(float[] values)
  {
    this.renderer.setRateWeight2(values);
  }

  public void setVignetteColor(float[] values)
  {
    this.renderer.setDegreeWeight2(values);
  }

  /**
   * BLEND_NORMAL is the constant that the default branch of buildShaderSource handles.
   */
  public enum BlendMode
  {
    BLEND_NORMAL,
    BLEND_MULTIPLY,
    BLEND_COLOR_BURN,
    BLEND_DARKEN,
    BLEND_LIGHTEN,
    BLEND_SCREEN,
    BLEND_OVERLAY,
    BLEND_SOFT_LIGHT,
    BLEND_HARD_LIGHT,
    BLEND_LUMINOSITY,
    BLEND_EXCLUSION,
    BLEND_SATURATION,
    BLEND_ADD,
    BLEND_COLOR_DODGE,
    BLEND_SUBTRACT;

    /**
     * Returns a new array on each call holding all 15 modes in declaration order, so a caller may
     * change it without affecting others.
     */
    public static BlendMode[] allModes()
    {
      return new BlendMode[] { BLEND_NORMAL, BLEND_MULTIPLY, BLEND_COLOR_BURN, BLEND_DARKEN, BLEND_LIGHTEN, BLEND_SCREEN, BLEND_OVERLAY, BLEND_SOFT_LIGHT, BLEND_HARD_LIGHT, BLEND_LUMINOSITY, BLEND_EXCLUSION, BLEND_SATURATION, BLEND_ADD, BLEND_COLOR_DODGE, BLEND_SUBTRACT };
    }
  }

  public enum FilterType
  {
    LIVE_PREVIEW,
    POST_EDIT;

    public static FilterType[] allTypes()
    {
      // Returns a new array on each call holding both types in declaration order.
      return new FilterType[] { LIVE_PREVIEW, POST_EDIT };
    }
  }
}
