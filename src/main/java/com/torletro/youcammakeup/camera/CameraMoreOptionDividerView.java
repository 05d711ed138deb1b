/*
 * Draws a thin, half-transparent white line along the bottom edge of the view, with a triangular
 * notch rising to the top edge at a horizontal position set by slantFraction. The path is rebuilt
 * whenever the size changes and drawn in onDraw after shifting the origin to the bottom edge.
 */
package com.torletro.youcammakeup.camera;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.ResourceUtils;


public class CameraMoreOptionDividerView extends View {
   public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
   public final Path dividerPath = new Path();
   public float slantFraction;

   public CameraMoreOptionDividerView(Context context, @Nullable AttributeSet attrs) {
      super(context, attrs);
      if(attrs != null) {
         TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CameraMoreOptionDividerView);
         // The slant fraction defaults to 0, which puts the notch at the left edge.
         this.slantFraction = ta.getFloat(R.styleable.CameraMoreOptionDividerView_slantFraction, 0.0F);
         ta.recycle();
      }

   }

   /**
    * Width 400, fraction 0.25 and height 20 give leftX 100: the line runs from the origin to
    * (100,0), peaks at (120,-20), drops back at (140,0), then continues to (400,0).
    */
   public final void updateDividerPath() {
      this.strokePaint.setColor(Color.WHITE);
      this.strokePaint.setStyle(Paint.Style.STROKE);
      this.strokePaint.setStrokeWidth(ResourceUtils.getDimensionPixels(R.dimen.t1dp));
      // Alpha is set after setColor, because setColor(Color.WHITE) resets alpha to full.
      this.strokePaint.setAlpha(128);
      int leftX = (int)(this.getWidth() * this.slantFraction);
      int rightX = this.getWidth();
      int height = this.getHeight();
      this.dividerPath.reset();
      this.dividerPath.lineTo(leftX, 0.0F);
      this.dividerPath.lineTo(leftX + height, -height);
      this.dividerPath.lineTo(leftX + 2 * height, 0.0F);
      this.dividerPath.lineTo(rightX, 0.0F);
   }

   @Override
   public void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      if(!this.isInEditMode()) {
         // Moves y=0 to the bottom edge, so the notch peak at -height lands on the top edge.
         canvas.translate(0.0F, this.getHeight());
         canvas.drawPath(this.dividerPath, this.strokePaint);
      }
   }

   @Override
   public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
      super.onSizeChanged(width, height, oldWidth, oldHeight);
      if(!this.isInEditMode()) {
         this.updateDividerPath();
      }

   }
}
