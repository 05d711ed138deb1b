/*
 * Defines the filter group that the edit-room renderer draws through and snapshots with;
 * subclasses supply rendering, zoom, gesture, watermark and crop handling. Static helpers turn a
 * background setting's foreground stickers into flipped RGBA buffers and upload them to a
 * background filter. The lifecycle and overlay hooks default to doing nothing, and getSnapshotInfo
 * returns null unless a subclass overrides it.
 */
package com.torletro.youcammakeup.kernelctrl.panzoomviewer;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import app.colorpicker.DropperRenderer;
import app.makeup.edit.BackgroundSetting;
import app.makeup.edit.EffectSetting;
import app.makeup.filter.BaseFilterGroup;

import com.torletro.clgpuimage.BaseGpuFilter;
import com.torletro.clgpuimage.GPUImageBackgroundFilter;
import com.torletro.clgpuimage.util.TextureAlignmentUtil;
import com.torletro.youcammakeup.database.ymk.background.BackgroundInfo;
import com.torletro.youcammakeup.database.ymk.background.BackgroundItem2;
import com.torletro.youcammakeup.kernelctrl.featurepoints.FeaturePointsDef;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.widgetpool.toolbar.WatermarkToolbar;
import com.pf.makeupcam.camera.BackgroundConfig;
import com.pf.makeupcam.camera.BackgroundEffectHelper;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.Map;
import java.util.Objects;

public abstract class PanZoomRenderer extends BaseFilterGroup {

	public PanZoomRenderer(int inputWidth, int inputHeight) {
		super(inputWidth, inputHeight);
	}

	public static Bitmap flipBitmap(Bitmap src, boolean horizontal, boolean vertical) {
		Matrix matrix = new Matrix();
		float offsetX = (horizontal)? -1.0f : 1.0f;
		float offsetY = (vertical)? -1.0f : 1.0f;
		// Scaling by -1 about the bitmap's center mirrors it in place; for example, horizontal
		// only gives scale (-1, 1) about (w/2, h/2).
		matrix.postScale(offsetX, offsetY, src.getWidth() / 2f, src.getHeight() / 2f);
		// The mirror matrix is applied while copying, so the source bitmap is left unchanged and a
		// new bitmap is returned.
		Bitmap flip = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);

		return flip;
	}

	public static void applyBackgroundBitmaps(@NonNull BaseGpuFilter filter, BackgroundSetting backgroundSetting) {
		// The filter must be a GPUImageBackgroundFilter, since setBackgroundBuffer casts it.
		Objects.requireNonNull(filter);
		BackgroundInfo info = backgroundSetting.getBackgroundInfo();
		if (info == null) {
			return;
		}

		// Sticker i is paired with frame provider i, so the provider list must be at least as long
		// as the sticker list.
		int i = 0;
		for (BackgroundConfig.StickerItem config: info.getForegroundStickers()) {
			Bitmap bitmap = backgroundSetting.getBackgroundInfo().getForegroundFrameProviders().get(i).toBitmap();
			boolean isStatic = backgroundSetting.getBackgroundInfo().getForegroundFrameProviders().get(i).isStatic();
			// The index moves on before the null check, so a skipped sticker does not shift the
			// pairing of later ones.
			i++;
			if (bitmap == null) {
				continue;
			}
			// Textures are uploaded upside down, so flip vertically first.
			Bitmap bmp = PanZoomRenderer.flipBitmap(bitmap, false, true);

			// The flipped bitmap is turned into RGBA bytes and wrapped without copying, then
			// uploaded with the sticker's alignment mode parsed from its name.
			ByteBuffer mask = ByteBuffer.wrap(BackgroundEffectHelper.toRgbaBytes(bmp));

			setBackgroundBuffer((GPUImageBackgroundFilter) filter, mask, bmp.getWidth(), bmp.getHeight(),
					TextureAlignmentUtil.AlignMode.fromName(config.alignMode), isStatic);

		}
	}

	public static void setBackgroundBuffer(GPUImageBackgroundFilter filter, Buffer buffer, int width, int height, TextureAlignmentUtil.AlignMode alignMode, boolean isStatic) {
		filter.uploadStaticTexture(buffer, width, height, alignMode, isStatic);
	}

	public abstract void setZoom(float zoom);

	public abstract void setTransformMatrix(Matrix transformMatrix);

	public abstract void setTextureSize(int textureWidth, int textureHeight);

	public abstract void setViewSize(int viewWidth, int viewHeight);

	public abstract void setOnRenderListener(GLImageView.RenderInfo onRenderListener);

	public abstract void setGestureListener(GLImageView.GestureInfo gestureListener);

	public void onBitmapLoaded(@NonNull Bitmap bitmap) {
	}

	public void onBitmapUnloaded(@NonNull Bitmap bitmap) {
	}

	public void setOverlayBitmap(@NonNull Bitmap bitmap) {
	}

	public void onAttached() {
	}

	public void onDetached() {
	}

	public void onViewportChanged(int x, int y, int width, int height) {
	}

	public void onZoomChanged(float zoom) {
	}

	public abstract void clearFilters();

	public abstract ImageBufferWrapper renderTexture(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer);

	public abstract ImageBufferWrapper renderSnapshotWithFilters(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer,
																 Iterable<BaseGpuFilter> filters);

	public abstract void setBitmapWithTag(boolean recycled, Bitmap bitmap, Object tag);

	public abstract void setFeaturePoints(Map<FeaturePointsDef.FeaturePoints, GLImageView.FeaturePointData> featurePointData);

	public abstract void setWatermark(WatermarkToolbar.WatermarkResources.WatermarkEntry watermarkEntry);

	public abstract void setClipRect(RectF uvRect);

	public abstract void setFlipHorizontal(boolean flipHorizontal);

	public abstract void setFlipVertical(boolean flipVertical);

	public abstract void setEnabled(boolean enabled);

	public abstract void setInverted(boolean inverted);

	public abstract void setBackgroundData(BackgroundSetting backgroundSetting);

	public abstract void setCropRects(EffectSetting effectSetting, RectF[] cropRects);

	public DropperRenderer getSnapshotInfo(int x, int y) {
		// Returns null unless a subclass provides dropper data for the point.
		return null;
	}
}
