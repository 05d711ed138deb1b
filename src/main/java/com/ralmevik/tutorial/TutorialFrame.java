/*
 * Places the tutorial's five children at index-based rectangles scaled from an 841 by 1870
 * reference image. onMeasure computes every rectangle into bounds and measures each child exactly;
 * onLayout only applies them, so it relies on a prior measure pass. The navigation buttons and
 * indicators sit near the bottom of a frame made of the scaled content plus an 80 dp reserve.
 * Window insets are turned into padding, and all placement is offset from that padding.
 */
package com.ralmevik.tutorial;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class TutorialFrame extends ViewGroup {
  private static final int IMAGE_WIDTH = 841;
  private static final int IMAGE_HEIGHT = 1870;
  /**
   * Reference height of the content area; scaled, and with the 80 dp reserve added, it must fit
   * the usable height.
   */
  private static final int IMAGE_BOTTOM = 1680;
  private static final float TUTORIAL_TEXT_SP = 15f;
  // Per child: left, top, right, bottom.
  private final int[][] bounds = new int[5][4];

  public TutorialFrame(Context context) {
    super(context);
  }

  @Override
  protected boolean fitSystemWindows(Rect insets) {
    setPadding(insets.left, insets.top, insets.right, insets.bottom);
    // Returning true consumes the insets, so they are not passed on to children.
    return true;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = MeasureSpec.getSize(heightMeasureSpec);
    setMeasuredDimension(width, height);
    // With any other child count, nothing is measured or placed and bounds keep their old values.
    if (getChildCount() != 5) return;
    int usableWidth = Math.max(1, width - getPaddingLeft() - getPaddingRight());
    int usableHeight = Math.max(1, height - getPaddingTop() - getPaddingBottom());
    int reservedBottom = dp(80);
    // Takes the smallest of three fits; e.g. usable 1080 by 2200 with an 80 dp reserve of 220 px
    // gives 1.284, 1.176 and 1.179, so scale is 1.176, the image is 989 by 2200 and left is 45.
    float scale = Math.min(
        Math.min(usableWidth / (float) IMAGE_WIDTH, usableHeight / (float) IMAGE_HEIGHT),
        Math.max(1, usableHeight - reservedBottom) / (float) IMAGE_BOTTOM);
    int imageWidth = Math.max(1, Math.round(IMAGE_WIDTH * scale));
    int imageHeight = Math.max(1, Math.round(IMAGE_HEIGHT * scale));
    int scaledButtonHeight = Math.round(IMAGE_BOTTOM * scale) + reservedBottom;
    // The frame is the taller of the image and the button area, centred vertically, so both fit.
    int frameHeight = Math.max(imageHeight, scaledButtonHeight);
    int left = getPaddingLeft() + (usableWidth - imageWidth) / 2;
    int top = getPaddingTop() + (usableHeight - frameHeight) / 2;
    place(0, left, top, imageWidth, imageHeight);

    int buttonHeight = dp(48);
    // Buttons end 12 dp above the frame bottom, and the indicators start 20 dp above the buttons'
    // top.
    int buttonTop = top + frameHeight - dp(12) - buttonHeight;
    placeSkip(usableWidth, buttonHeight);
    int indicatorTop = buttonTop - dp(20);
    int indicatorHeight = dp(8);
    place(2, left, indicatorTop, imageWidth, indicatorHeight);
    // Previous is 36% and next 48% of the image width, each inset 6% from its side.
    int arrowWidth = Math.max(1, Math.round(imageWidth * 0.36f));
    int navigationWidth = Math.max(1, Math.round(imageWidth * 0.48f));
    int edge = Math.round(imageWidth * 0.06f);
    place(3, left + edge, buttonTop, arrowWidth, buttonHeight);
    place(4, left + imageWidth - edge - navigationWidth, buttonTop, navigationWidth, buttonHeight);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    // The arguments are ignored; children get the rectangles saved by the last measure.
    for (int index = 0; index < getChildCount() && index < 5; index++) {
      View child = getChildAt(index);
      int[] value = bounds[index];
      child.layout(value[0], value[1], value[2], value[3]);
    }
  }

  @Override
  protected LayoutParams generateDefaultLayoutParams() {
    return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
  }

  /**
   * Stores the rectangle and measures the child exactly. A TextView (Buttons included) has its
   * text shrunk to fit: for example, a 41.25 px preferred size with text 400 px wide and 300 px
   * available gives 30.9 px. The size is then capped at half the height, and the child is measured
   * again so the new size takes effect.
   */
  private void place(int index, int left, int top, int width, int height) {
    bounds[index][0] = left;
    bounds[index][1] = top;
    bounds[index][2] = left + width;
    bounds[index][3] = top + height;
    View child = getChildAt(index);
    child.measure(
        MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    if (child instanceof TextView) {
      TextView text = (TextView) child;
      float preferredSize = TUTORIAL_TEXT_SP * getResources().getDisplayMetrics().scaledDensity;
      int available = Math.max(1, width - text.getPaddingLeft() - text.getPaddingRight());
      Paint measurement = new Paint(text.getPaint());
      measurement.setTextSize(preferredSize);
      float measuredWidth = measurement.measureText(text.getText().toString());
      float adjustedSize = measuredWidth > available ? preferredSize * (available / measuredWidth) : preferredSize;
      text.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.min(adjustedSize, height * 0.50f));
      child.measure(
          MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
          MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
  }

  /**
   * The skip button is at least 48 dp wide and wide enough for its text plus compound padding,
   * which includes the arrow drawable. Its width is capped at the frame width minus a 14 dp
   * margin, and it sits 14 dp from the right and 8 dp below the top padding.
   */
  private void placeSkip(int frameWidth, int detectedButtonHeight) {
    View child = getChildAt(1);
    int width = dp(48);
    int height = detectedButtonHeight;
    if (child instanceof TextView) {
      TextView text = (TextView) child;
      int textWidth = (int) text.getPaint().measureText(text.getText().toString())
          + text.getCompoundPaddingLeft() + text.getCompoundPaddingRight() + 2;
      width = Math.max(width, textWidth);
      height = Math.max(height, text.getLineHeight() + text.getCompoundPaddingTop() + text.getCompoundPaddingBottom());
    }
    int margin = dp(14);
    width = Math.max(1, Math.min(width, frameWidth - margin));
    int left = getPaddingLeft() + frameWidth - margin - width;
    int top = getPaddingTop() + dp(8);
    bounds[1][0] = left;
    bounds[1][1] = top;
    bounds[1][2] = left + width;
    bounds[1][3] = top + height;
    child.measure(
        MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
  }

  private int dp(int value) {
    float density = getResources().getDisplayMetrics().density;
    return Math.round(value * density);
  }
}
