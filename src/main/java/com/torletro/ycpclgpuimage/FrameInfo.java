/*
 * Holds one frame's image path, template, watermark path and timestamp flag as a model object.
 */
package com.torletro.ycpclgpuimage;

import com.torletro.youperfect.kernelctrl.frameComposer.FrameTemplate;
import com.renvivel.model.Model;

public class FrameInfo
  extends Model
{
  public String framePath;
  public boolean isContainTimeStamp = false;
  public FrameTemplate template;
  public String watermarkPath;
}
