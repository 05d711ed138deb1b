package com.pf.common.utility;

import android.graphics.Matrix;
import android.view.TextureView;

/**
 * Scales a TextureView's content to match a video's aspect ratio.
 */
public class VideoScaleTypeUtils {

    //Determine the image size change ratio of the video
    public static enum ScaleType {

        CENTER_CROP, FIT_CENTER, TOP, BOTTOM;
    }

	// Applies a scale matrix to the TextureView for the given video size and scale type
	public static void applyScaleType(TextureView textureView, int videoWidth,
			int videoHeight, ScaleType scaleType) {

		// Calculate width/height of scaled TextureView
		int scaledWidth = textureView.getWidth();
		int scaledHeight = textureView.getHeight();

		// No scaling unless one of the cases below applies
		float widthRatio = 1.0f;
		float heightRatio = 1.0f;

		// When the video is at least as large as the view on both sides, the ratios are video size
		// over view size; for example 1920x1080 in a 960x540 view gives 2.0 and 2.0.
		if (videoWidth >= scaledWidth && videoHeight >= scaledHeight) {
			widthRatio = (float) videoWidth / scaledWidth;
			heightRatio = (float) videoHeight / scaledHeight;
		} else if (videoWidth < scaledWidth && videoHeight < scaledHeight) {
			heightRatio = (float) scaledWidth / videoWidth;
			widthRatio = (float) scaledHeight / videoHeight;
		} else if (scaledWidth > videoWidth) {
			heightRatio = (float) scaledWidth / videoWidth;
			widthRatio = (float) scaledHeight / videoHeight;
			// Normalised so that one axis keeps scale 1.0 and only the other axis is stretched.
			heightRatio = heightRatio / widthRatio;
			widthRatio = 1.0f;
		} else if (scaledHeight > videoHeight) {
			widthRatio = (float) scaledHeight / videoHeight;
			heightRatio = (float) scaledWidth / videoWidth;
			widthRatio = widthRatio / heightRatio;
			heightRatio = 1.0f;
		}

		// The zoomed view should be displayed at the middle of TextureView
		int pivotPointX = (int) (scaledWidth / 2.0f);
		int pivotPointY = (int) (scaledHeight / 2.0f);

		// Recalculate view to scale type
		switch (scaleType) {
		case FIT_CENTER:
			// FIT_CENTER divides by the larger ratio, so one axis ends at 1.0 and the other
			// shrinks.
			if (widthRatio < heightRatio) {
				widthRatio = widthRatio / heightRatio;
				heightRatio = 1.0f;
			} else
			{
				heightRatio = heightRatio / widthRatio;
				widthRatio = 1.0f;
			}
			break;

		case CENTER_CROP:
			// CENTER_CROP divides by the smaller ratio, so one axis ends at 1.0 and the other
			// grows beyond the view.
			if (widthRatio > heightRatio) {
				widthRatio = widthRatio / heightRatio;
				heightRatio = 1.0f;
			} else
			{
				heightRatio = heightRatio / widthRatio;
				widthRatio = 1.0f;
			}
			break;

		case TOP:
			// TOP and BOTTOM keep the first-stage ratios and only move the pivot to a corner.
			pivotPointX = 0;
			pivotPointY = 0;

			break;
		case BOTTOM:
			pivotPointX = scaledWidth;
			pivotPointY = scaledHeight;
			break;
		}

		// Setup matrix
		Matrix matrix = new Matrix();
		matrix.setScale(widthRatio, heightRatio, pivotPointX, pivotPointY);

		// Apply matrix
		textureView.setTransform(matrix);
		// Requests layout and a redraw so the new transform appears.
		textureView.requestLayout();
		textureView.invalidate();
	}

	
}
