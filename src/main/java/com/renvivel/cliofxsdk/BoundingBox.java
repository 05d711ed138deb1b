/*
 * Result record returned in arrays by petDetection: four ints and a label.
 */
package com.renvivel.cliofxsdk;

import androidx.annotation.Keep;

@Keep
public class BoundingBox {
  public int x;
  public int y;
  public int w;
  public int h;
  public String label;
}
