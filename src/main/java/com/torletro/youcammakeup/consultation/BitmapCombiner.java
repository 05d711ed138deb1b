/*
 * Merges up to three bitmaps into one image inside a white padded frame and delivers it as an
 * RxJava Single. A Builder collects the bitmaps, target size, orientation and padding, and the
 * private constructor fills in missing sizes from the orientation. buildAsync asks the orientation
 * to compose. Portrait stacks every present bitmap at the target width. Landscape stacks the first
 * and third in a left panel and fits the second into a right panel, after which addPadding frames
 * the result. The first and third inputs and every intermediate bitmap are recycled along the way,
 * so those inputs are not usable after a build.
 */
package com.torletro.youcammakeup.consultation;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Matrix.ScaleToFit;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.pf.common.utility.Log;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.util.ArrayList;
import java.util.Collection;
import io.reactivex.schedulers.Schedulers;

public final class BitmapCombiner {
   /**
    * Panel bounds on the default 1920x1080 landscape canvas; combineLandscape multiplies them by
    * width/1920 and height/1080 for other sizes.
    */
   private static final RectF leftRect = new RectF(50.0F, 36.0F, 740.0F, 1044.0F);
   private static final RectF rightRect = new RectF(790.0F, 36.0F, 1870.0F, 1044.0F);
   /**
    * Bitmap filtering smooths images drawn through scaling matrices.
    */
   private static final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
   private final Bitmap sourceBitmap;
   private final Bitmap secondBitmap;
   private final Bitmap thirdBitmap;
   /**
    * Always positive after construction, because builder values of zero or less become the
    * orientation's defaults; height shapes only landscape output, since portrait height comes from
    * the stacked content.
    */
   private final int width;
   private final int height;
   private final BitmapCombiner.Orientation orientation;
   private final Rect padding;

   /**
    * Composes on whichever scheduler the chained subscribeOn(...) selects, not the caller's thread. Any
    * failure in composing or padding is logged and sent to the subscriber as an error instead of a
    * value.
    */
   public Single<Bitmap> buildAsync() {
      return Single.create(new SingleOnSubscribe<Bitmap>() {
         @Override
         public void subscribe(SingleEmitter<Bitmap> emitter) throws Exception {
            Bitmap bitmap;
            try {
               // addPadding recycles the composed bitmap, so only the padded copy reaches the
               // subscriber.
               bitmap = BitmapCombiner.this.orientation.compose(BitmapCombiner.this);
               emitter.onSuccess(BitmapCombiner.this.addPadding(bitmap));
            } catch (Throwable error) {
               Log.errorWithThrowable("BitmapCombiner", "build bitmap error", error);
               emitter.onError(error);
               return;
            }

         }
      }).subscribeOn(Schedulers.io());
   }

   private Bitmap stackPortrait() {
      // Null slots are dropped, so the stack keeps source, second, third order for whichever
      // exist; with none, the zero total height makes Bitmap.createBitmap throw, which buildAsync
      // reports as an error.
      return scaleAndStack(filterNonNull(new Bitmap[]{this.sourceBitmap, this.secondBitmap, this.thirdBitmap}), this.width);
   }

   private Bitmap combineLandscape() {
      // For a 960x540 request both factors are 0.5, so the left panel becomes (25,18,370,522) and
      // the stack width 345.
      float scaleX = (float)this.width / (float)BitmapCombiner.Orientation.LANDSCAPE.getDefaultWidth();
      float scaleY = (float)this.height / (float)BitmapCombiner.Orientation.LANDSCAPE.getDefaultHeight();
      Bitmap result = Bitmap.createBitmap(this.width, this.height, Config.ARGB_8888);
      Canvas canvas = new Canvas(result);
      // The third bitmap sits below the source in the left panel, and scaleAndStack recycles both.
      Iterable<Bitmap> leftBitmaps = filterNonNull(new Bitmap[]{this.sourceBitmap, this.thirdBitmap});
      int leftWidth = (int)(leftRect.width() * scaleX);
      Bitmap leftBitmap = scaleAndStack(leftBitmaps, leftWidth);
      // CENTER keeps the stack's aspect ratio inside the scaled panel, so uncovered margins stay
      // transparent until addPadding paints white beneath them.
      canvas.drawBitmap(leftBitmap, createFitMatrix(new RectF(0.0F, 0.0F, (float)leftBitmap.getWidth(), (float)leftBitmap.getHeight()), scaleRect(leftRect, scaleX, scaleY), ScaleToFit.CENTER), paint);
      leftBitmap.recycle();
      // Without a second bitmap the right panel stays empty.
      if (this.secondBitmap != null) {
         int rightWidth = (int)(rightRect.width() * scaleX);
         int rightHeight = (int)(rightRect.height() * scaleY);
         // The second bitmap is first fitted into a panel-sized bitmap, then that bitmap is placed
         // on the canvas; unlike the left inputs, the second bitmap itself is not recycled here.
         Bitmap rightBitmap = this.renderOverlay(rightWidth, rightHeight);
         canvas.drawBitmap(rightBitmap, createFitMatrix(new RectF(0.0F, 0.0F, (float)rightBitmap.getWidth(), (float)rightBitmap.getHeight()), scaleRect(rightRect, scaleX, scaleY), ScaleToFit.CENTER), paint);
         rightBitmap.recycle();
      }

      return result;
   }

   private Bitmap renderOverlay(int targetWidth, int targetHeight) {
      Bitmap result = Bitmap.createBitmap(targetWidth, targetHeight, Config.ARGB_8888);
      Canvas canvas = new Canvas(result);
      // A 1000x1000 image into a 540x504 target scales to 504x504, offset 18 px from the left.
      Matrix matrix = createFitMatrix(new RectF(0.0F, 0.0F, (float)this.secondBitmap.getWidth(), (float)this.secondBitmap.getHeight()), new RectF(0.0F, 0.0F, (float)targetWidth, (float)targetHeight), ScaleToFit.CENTER);
      canvas.drawBitmap(this.secondBitmap, matrix, paint);
      return result;
   }

   /**
    * Input order is kept, which sets the top-to-bottom order of stacked images.
    */
   private static Iterable<Bitmap> filterNonNull(Bitmap... bitmaps) {
      Collection<Bitmap> result = new ArrayList<>();
      int count = bitmaps.length;

      for(int index = 0; index < count; ++index) {
         Bitmap bitmap = bitmaps[index];
         if (bitmap != null) {
            result.add(bitmap);
         }
      }

      return result;
   }

   private static RectF scaleRect(RectF rect, float scaleX, float scaleY) {
      return new RectF(rect.left * scaleX, rect.top * scaleY, rect.right * scaleX, rect.bottom * scaleY);
   }

   // Scales every bitmap to the given width and stacks them vertically; the inputs are recycled.
   private static Bitmap scaleAndStack(Iterable<Bitmap> bitmaps, int targetWidth) {
      Collection<Bitmap> scaledBitmaps = new ArrayList<>();

      for (Bitmap bitmap : bitmaps) {
         if (bitmap != null) {
            // A 500x400 bitmap with target width 1000 gets scale 2 and a 1000x800 destination,
            // preserving the aspect ratio.
            float scale = (float)targetWidth / (float)bitmap.getWidth();
            Matrix matrix = createFitMatrix(new RectF(0.0F, 0.0F, (float)bitmap.getWidth(), (float)bitmap.getHeight()), new RectF(0.0F, 0.0F, (float)targetWidth, scale * (float)bitmap.getHeight()), ScaleToFit.CENTER);
            Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            scaledBitmaps.add(scaled);
            // createBitmap can return the same object when the matrix changes nothing; recycling
            // it here would destroy the part about to be drawn, and it is recycled after drawing
            // anyway.
            if (scaled != bitmap) {
               bitmap.recycle();
            }
         }
      }

      Bitmap result = Bitmap.createBitmap(targetWidth, totalHeight(scaledBitmaps), Config.ARGB_8888);
      Canvas canvas = new Canvas(result);
      int top = 0;

      for (Bitmap part : scaledBitmaps) {
         // Parts go edge to edge from the top using each part's actual size, since createBitmap
         // rounds the scaled dimensions.
         Rect destination = new Rect(0, top, part.getWidth(), part.getHeight() + top);
         canvas.drawBitmap(part, new Rect(0, 0, part.getWidth(), part.getHeight()), destination, paint);
         part.recycle();
         top = destination.bottom;
      }

      return result;
   }

   private static int totalHeight(Iterable<Bitmap> bitmaps) {
      int total = 0;

      for (Bitmap bitmap : bitmaps) {
         // Called only with scaled parts, which are non-null, so no null check is needed.
         total += bitmap.getHeight();
      }

      return total;
   }

   private static Matrix createFitMatrix(RectF source, RectF destination, ScaleToFit fit) {
      Matrix matrix = new Matrix();
      matrix.setRectToRect(source, destination, fit);
      return matrix;
   }

   /**
    * Landscape uses FILL onto exactly width by height, matching the composed size, while portrait
    * keeps the composed size so CENTER draws it unscaled; padding (10,20,10,20) around a 1080x2400
    * stack gives 1100x2440.
    */
   private Bitmap addPadding(Bitmap bitmap) {
      int contentWidth;
      if (this.orientation == BitmapCombiner.Orientation.LANDSCAPE) {
         contentWidth = this.width;
      } else {
         contentWidth = bitmap.getWidth();
      }

      int contentHeight;
      if (this.orientation == BitmapCombiner.Orientation.LANDSCAPE) {
         contentHeight = this.height;
      } else {
         contentHeight = bitmap.getHeight();
      }

      Bitmap result = Bitmap.createBitmap(this.padding.left + contentWidth + this.padding.right, this.padding.top + contentHeight + this.padding.bottom, Config.ARGB_8888);
      Canvas canvas = new Canvas(result);
      // The padding and any transparent areas show white.
      canvas.drawColor(Color.WHITE);
      canvas.drawBitmap(bitmap, createFitMatrix(new RectF(0.0F, 0.0F, (float)bitmap.getWidth(), (float)bitmap.getHeight()), new RectF((float)this.padding.left, (float)this.padding.top, (float)(this.padding.left + contentWidth), (float)(this.padding.top + contentHeight)), this.orientation == BitmapCombiner.Orientation.LANDSCAPE ? ScaleToFit.FILL : ScaleToFit.CENTER), paint);
      bitmap.recycle();
      return result;
   }

   /**
    * Width and height of zero or less fall back to the orientation's default size, so a portrait
    * builder without sizes stacks at width 1080.
    */
   private BitmapCombiner(BitmapCombiner.Builder builder) {
      this.sourceBitmap = builder.source;
      this.secondBitmap = builder.second;
      this.thirdBitmap = builder.third;
      this.padding = builder.padding;
      this.orientation = builder.orientation;
      int resolvedWidth;
      if (builder.width > 0) {
         resolvedWidth = builder.width;
      } else {
         resolvedWidth = this.orientation.getDefaultWidth();
      }

      this.width = resolvedWidth;
      int resolvedHeight;
      if (builder.height > 0) {
         resolvedHeight = builder.height;
      } else {
         resolvedHeight = this.orientation.getDefaultHeight();
      }

      this.height = resolvedHeight;
   }

   /**
    * Each constant supplies its compose strategy and the default canvas size used when the builder
    * gives none.
    */
   public static enum Orientation {
      PORTRAIT(1080, 1920) {
         @Override
         Bitmap compose(BitmapCombiner combiner) {
            return combiner.stackPortrait();
         }
      },
      LANDSCAPE(1920, 1080) {
         @Override
         Bitmap compose(BitmapCombiner combiner) {
            return combiner.combineLandscape();
         }
      };

      private final int defaultWidth;
      private final int defaultHeight;

      private Orientation(int defaultWidth, int defaultHeight) {
         this.defaultWidth = defaultWidth;
         this.defaultHeight = defaultHeight;
      }

      int getDefaultWidth() {
         return this.defaultWidth;
      }

      int getDefaultHeight() {
         return this.defaultHeight;
      }

      abstract Bitmap compose(BitmapCombiner combiner);
   }

   public static class Builder {
      private final Bitmap source;
      private Bitmap second;
      private Bitmap third;
      private int width;
      private int height;
      private BitmapCombiner.Orientation orientation;
      private Rect padding;

      /**
       * Defaults are portrait orientation, zero padding, and width and height of 0, which makes
       * the orientation's sizes apply.
       */
      public Builder(Bitmap source) {
         this.orientation = BitmapCombiner.Orientation.PORTRAIT;
         this.padding = new Rect();
         this.source = source;
      }

      /**
       * Values of zero or less still fall back to the orientation's defaults at build time.
       */
      public Builder(Bitmap source, int width, int height) {
         this.orientation = BitmapCombiner.Orientation.PORTRAIT;
         this.padding = new Rect();
         this.source = source;
         this.width = width;
         this.height = height;
      }

      public BitmapCombiner.Builder setSecondBitmap(Bitmap bitmap) {
         this.second = bitmap;
         return this;
      }

      public BitmapCombiner.Builder setThirdBitmap(Bitmap bitmap) {
         this.third = bitmap;
         return this;
      }

      /**
       * Orientation is read only in build and later calls, so it can be set in any order relative
       * to the sizes.
       */
      public BitmapCombiner.Builder setOrientation(BitmapCombiner.Orientation orientation) {
         this.orientation = orientation;
         return this;
      }

      /**
       * Each side is a pixel count added outside the content area, and the margin it creates is
       * painted white.
       */
      public BitmapCombiner.Builder setPadding(Rect padding) {
         this.padding = padding;
         return this;
      }

      public BitmapCombiner build() {
         return new BitmapCombiner(this);
      }
   }
}
