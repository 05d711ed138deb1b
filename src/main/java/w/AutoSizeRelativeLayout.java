/*
 * Scales each child's size and margins by a ratio of the current screen size to a design size. The
 * layout's constructor reads the design width, height and raw-size flag from attributes and caches
 * the display metrics in static fields. generateLayoutParams hands the design values to
 * LayoutParams, whose constructor converts the cached screen size to dp, optionally snaps it to a
 * fixed bucket, and applies one rate to width, height and all four margins. Every constructor call
 * overwrites the statics, so all instances and their params share the metrics written by the most
 * recently built layout.
 */
package w;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.multilayer.StyleableResources;

public class AutoSizeRelativeLayout extends RelativeLayout {

	// Design specs
	public int designWidth;
	/**
	 * Height in design units; 0 means only the width ratio is used.
	 */
	public int designHeight;
	/**
	 * When false, the screen size in dp is snapped down to a normalWidth bucket before the ratio
	 * is taken.
	 */
	public boolean useRawSize;

	// Cached screen dimensions
	public static int screenWidthPx;
	public static int screenHeightPx;
	public static int densityDpi;

	// Constructors
	public AutoSizeRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Cache screen metrics
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		densityDpi = dm.densityDpi;
		screenWidthPx = dm.widthPixels;
		screenHeightPx = dm.heightPixels;

		// Read design specs from attributes
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableResources.AutoResizeLayout);
		// Indices into the AutoResizeLayout styleable; absent attributes fall back to 0 and false.
		this.designWidth = a.getInteger(3, 0);
		this.designHeight = a.getInteger(2, 0);
		this.useRawSize = a.getBoolean(4, false);

		a.recycle();
	}

	public static int getScreenHeight() { return screenHeightPx; }
	public static int getScreenWidth() { return screenWidthPx; }
	public static int getDensityDpi() { return densityDpi; }

	@Override
	public boolean checkLayoutParams(android.view.ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	public LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		// Scaling happens only through this path; the other factories build unscaled params.
		return new LayoutParams(getContext(), attrs, designWidth, designHeight, useRawSize);
	}

	@Override
	public LayoutParams generateLayoutParams(android.view.ViewGroup.LayoutParams p) {
		// Keeps only width and height from p, without scaling.
		return new LayoutParams(p.width, p.height);
	}

	// ========================================================================
	// LayoutParams that scale the child's size and margins by the ratio of the screen size to the design size
	// ========================================================================
	public static class LayoutParams extends RelativeLayout.LayoutParams {

		// 设计规格
		public int designWidth;
		public int designHeight;

		public int[] specialTypeSize = { -1 /* ViewGroup.LayoutParams.MATCH_PARENT */, -1 /* ViewGroup.LayoutParams.FILL_PARENT */, -2 /* ViewGroup.LayoutParams.WRAP_CONTENT */ };
		/**
		 * Widths in dp used as buckets; getNormalScreenWidth picks the largest one not above the
		 * real width.
		 */
		public int[] normalWidth = { 320, 360, 480, 600, 800 };

		// ====================================================================
		// 自定义
		// ====================================================================
		public LayoutParams(Context context, AttributeSet attrs, int designWidth, int designHeight, boolean useRawSize) {
			super(context, attrs);

			// Read useRawSize from attributes if available
			TypedArray a = context.obtainStyledAttributes(attrs, StyleableResources.AutoResizeLayout);
			// The child's own attribute, when set, overrides the flag passed in by the parent.
			boolean useRawSizeAttr = a.getBoolean(4, useRawSize);
			if (useRawSize != useRawSizeAttr) {
				useRawSize = useRawSizeAttr;
			}
			a.recycle();
			
			this.designWidth = designWidth;
			this.designHeight = designHeight;
			// A design width of 0 turns scaling off for this child and leaves the inflated values
			// as they are.
			if (this.designWidth == 0) {
				return;
			}
			// 取得横向缩放比
			int refScreenWidth = (int) (getScreenWidth() / (getDensityDpi() / 160f));
			if (!useRawSize) {
				refScreenWidth = getNormalScreenWidth(refScreenWidth);
			}
			// With bucketing, 411 dp snaps to 360; against a design width of 360 that gives a rate
			// of 1.0.
			float xRate = (float) refScreenWidth / designWidth;
			// 取得纵向缩放比
			float yRate = xRate;
			if (designHeight != 0) {
				int refScreenHeight = (int) (getScreenHeight() / (getDensityDpi() / 160f));
				if (!useRawSize) {
					refScreenHeight = getNormalScreenHeight(refScreenHeight);
				}
				// E.g. a screen height of 800 dp against a design height of 640 gives 1.25; the
				// check below keeps the smaller 1.0, so the design fits both ways.
				yRate = (float) refScreenHeight / designHeight;
				// use the smaller of the two ratios
				if (!(xRate < yRate)) {
					xRate = yRate;
				}
			}

			// A zero or negative rate, e.g. from a negative design size, leaves every value
			// unscaled.
			if (!(xRate > 0)) {
				return;
			}

			// 对width属性取缩放值
			if (isSpecialTypeSize(width)) {
				width = width;
			} else {
				width = getNonZero(width, Math.round(width * xRate));
			}

			// 对height属性取缩放值
			if (isSpecialTypeSize(height)) {
				height = height;
			} else {
				// Height also uses xRate, which by now holds the smaller of the two rates, so
				// proportions are kept.
				height = getNonZero(height, Math.round(height * xRate));
			}

			// Margins use the same rate, so spacing scales with the views.
			leftMargin = getNonZero(leftMargin, Math.round(leftMargin * xRate));

			topMargin = getNonZero(topMargin, Math.round(topMargin * xRate));

			rightMargin = getNonZero(rightMargin, Math.round(rightMargin * xRate));

			bottomMargin = getNonZero(bottomMargin, Math.round(bottomMargin * xRate));
		}

		// Keeps a non-zero size from being scaled down to zero
		public final int getNonZero(int size, int scaledSize) {
			// E.g. a margin of 1 at rate 0.4 rounds to 0, so 1 is returned instead; the sign of
			// the original size is kept.
			if (scaledSize != 0) {
				return scaledSize;
			}
			else if (size == 0) {
				return size;
			} else {
				return size > 0 ? 1 : -1;
			}
		}

		/**
		 * Buckets are ascending, so the last one not above the input wins; inputs below 320 still
		 * get 320.
		 */
		public final int getNormalScreenWidth(int realScreenWidth) {
			int result = normalWidth[0];
			for (int i=0; i < normalWidth.length; i++) {
				if (realScreenWidth >= normalWidth[i]) {
					result = normalWidth[i];
				}
			}

			return result;
		}

		public final int getNormalScreenHeight(int realScreenHeight) {
			int result = normalWidth[0];
			for (int i=0; i < normalWidth.length; i++) {
				// This is the ratio of the cached pixel sizes. For example, 2400 by 1080
				// gives about 2.22, so the buckets become 711 to 1778. Below the smallest bucket, the
				// unscaled 320 is returned.
				int normalHeight = Math.round(normalWidth[i] * ((float) getScreenHeight() / getScreenWidth()));
				if (realScreenHeight >= normalHeight) {
					result = normalHeight;
				}
			}

			return result;
		}

		/**
		 * True when targetSize equals one of the layout flag constants.
		 */
		public final boolean isSpecialTypeSize(int targetSize) {
			boolean result = false;
			for (int size : specialTypeSize) {
				if (targetSize == size) {
					result = true;
				}
			}

			return result;
		}

		// ====================================================================
		// 其他
		// ====================================================================
		public LayoutParams(int w, int h) {
			// Builds plain, unscaled params.
			super(w, h);
		}

	}
}
