/*
 * Holds the state of one on-screen accessory: its frame, the three corner handles, and the
 * rotate-and-scale gesture that drives it. Setters and gestures call updateBounds, which rebuilds
 * the image rectangle, the handle rectangles and two matrices. drawMatrix rotates the frame for
 * drawing, and touchMatrix undoes that rotation so hit tests run against the unrotated rectangles.
 * onTouchEvent records start values on a down event, then on each move derives rotation, scale or
 * offset from them and passes the result to AccessoryDrawingCtrl.forType(type). drawAccessory is a
 * separate static path that stamps an effect bitmap onto a source bitmap using a saved transform.
 */
package com.torletro.youcammakeup.widgetpool.accessorypreviewview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.ImageUtils2;
import app.makeup.edit.EditSettings;

public final class AccessoryPreviewItem
{
    /**
     * Half the side of a square handle; each handle rectangle is centered on a corner of
     * imageRect, so it reaches this far past the corner.
     */
    public static final int halfSize = Globals.getInstance().getResources().getDimensionPixelSize(R.dimen.accessory_controller_half_size);
    public static final int controllerSize = halfSize * 2;
    public static final int minWidth = Globals.getInstance().getResources().getDimensionPixelSize(R.dimen.accessory_min_width);
    public static final int minHeight = Globals.getInstance().getResources().getDimensionPixelSize(R.dimen.accessory_min_height);
    public static final int earringMinWidth = Globals.getInstance().getResources().getDimensionPixelSize(R.dimen.accessory_earring_min_width);
    public static final int earringMinHeight = Globals.getInstance().getResources().getDimensionPixelSize(R.dimen.accessory_earring_min_height);
    public static final int boundMargin = Globals.getInstance().getResources().getDimensionPixelSize(R.dimen.accessory_bound_margin);
    /**
     * overlayBitmap is drawn in the edit handle and also gates isOnEditHandle; decorBitmap is
     * drawn in the delete handle.
     */
    public final Bitmap overlayBitmap, decorBitmap;
    public final Paint borderPaint, outlinePaint, imagePaint, handlePaint, shadePaint;
    /**
     * bounds is the unrotated frame from position and size; imageRect is that frame after the
     * minimum-size clamp and zoom in fitBounds.
     */
    public final RectF bounds = new RectF(), imageRect = new RectF();
    public final RectF innerRect = new RectF(), outerRect = new RectF();
    public final RectF scaleHandleRect = new RectF();
    public final RectF editHandleRect = new RectF();
    public final RectF deleteHandleRect = new RectF();
    /**
     * drawMatrix rotates by +rotation about the frame center and touchMatrix by -rotation, so
     * touchMatrix maps screen points back into the unrotated frame.
     */
    public final Matrix drawMatrix = new Matrix(), touchMatrix = new Matrix();
    public final AccessoryDrawingCtrl.AccessoryType type;
    public final float zoom;
    /**
     * Minimum frame size in item units, fixed per accessory type in the constructor.
     */
    public final float minBoundWidth;
    public final float minBoundHeight;
    public boolean visible;
    public boolean dragging;
    public boolean rotating;
    public boolean scaling;
    public boolean changed;
    /**
     * Set by fitBounds when the frame was enlarged to the minimum size, so imageRect is not simply
     * bounds times zoom; the one-finger scale math corrects for it.
     */
    public boolean sizeClamped;
    public float touchDownX;
    public float touchDownY;
    public float centerX, centerY;
    public float startRotation;
    public float startPositionX, startPositionY;
    public float startWidth, startHeight;
    /**
     * Half the frame diagonal at touch-down, the finger-to-center distance that counts as scale 1
     * before zoom.
     */
    public double startDiagonal;
    public float startAngle;
    public float startOffsetX, startOffsetY;
    public float startScale = 1.0f;
    public float scale = 1.0f;
    public float pointer1StartX, pointer1StartY;
    public float pointer2StartX, pointer2StartY;
    public double startPinchDistance;
    public float positionX, positionY, width, height;
    public float rotation;
    public float imageWidth, imageHeight;
    public float targetRotation;
    public Bitmap mainBitmap;
    /**
     * Shared scratch matrices reused by every drawAccessory call and reset before each use.
     */
    public static final Matrix rotateMatrix = new Matrix();
    public static final Matrix translateMatrix = new Matrix();
    public static final Matrix scaleMatrix = new Matrix();
    public static final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final MotionEvent.PointerCoords pointerCoordsHolder = new MotionEvent.PointerCoords();

    // Signed angle in degrees at the center point, from the start point to the end point.
    public static float angleBetween(final float startX, final float startY,
                                     final float endX, final float endY,
                                     final float centerX, final float centerY) {
        final double ac2 = (double) (endX - centerX) * (endX - centerX) + (double) (endY - centerY) * (endY - centerY);
        final double bc2 = (double) (startX - centerX) * (startX - centerX) + (double) (startY - centerY) * (startY - centerY);
        final double ab2 = (double) (endX - startX) * (endX - startX) + (double) (endY - startY) * (endY - startY);
        double ang = Math.acos((ac2 + bc2 - ab2) / (2 * Math.sqrt(ac2 * bc2)));
        ang = Math.toDegrees(ang);

        final float dot = (centerY - startY) * (endX - startX) - (endY - startY) * (centerX - startX);
        // A zero cross product, meaning collinear points, takes the negative branch.
        if (!(dot > 0)) {
            ang = -ang;
        }

        return (float) ang;
    }

    /**
     * Wraps any angle into [0, 360) by whole turns; -30 becomes 330 and 725 becomes 5.
     */
    public static float normalizeAngle(float angle) {
        while (angle < 0) {
            angle += 360.0f;
        }

        while (angle >= 360) {
            angle -= 360.0f;
        }

        return angle;
    }

    /**
     * Each of the three early returns leaves src untouched when a bitmap is unusable or the item
     * carries no transform.
     */
    public static void drawAccessory(Bitmap src, Bitmap effect, EditSettings.EditItem item) {
        if (!ImageUtils2.isUsable(src)) {
            return;
        }

        if (!ImageUtils2.isUsable(effect)) {
            return;
        }

        if ((item == null) || (item.transform == null)) {
            return;
        }

        final Canvas canvas = new Canvas(src);

        final int canvasSaveCount = canvas.save();

        final Matrix rotateMatrix = AccessoryPreviewItem.rotateMatrix;

        rotateMatrix.reset();
        // The transform stores rotation in radians; Matrix wants degrees.
        rotateMatrix.postRotate((float) Math.toDegrees(item.transform.getRotation()));
        // Canvas.concat pre-multiplies, so the three concats map each effect pixel as
        // rotate(scale(translate(p))): the effect is moved to (x, y), then that position and the
        // bitmap are scaled and rotated about the canvas origin.
        canvas.concat(rotateMatrix);

        final int rotateSave = canvas.save();

        final Matrix scaleMatrix = AccessoryPreviewItem.scaleMatrix;

        scaleMatrix.reset();
        scaleMatrix.postScale(item.transform.getScale(), item.transform.getScale());
        canvas.concat(scaleMatrix);

        final int scaleSave = canvas.save();

        final Matrix translateMatrix = AccessoryPreviewItem.translateMatrix;

        translateMatrix.reset();
        translateMatrix.postTranslate(item.transform.getX(), item.transform.getY());
        canvas.concat(translateMatrix);

        final Matrix matrix = new Matrix();

        // Source and destination rectangles are the same, so this matrix is the identity and the
        // effect is drawn at its own size before the canvas transform.
        matrix.setRectToRect(new RectF(0, 0, effect.getWidth(), effect.getHeight()),
                new RectF(0, 0, effect.getWidth(), effect.getHeight()),
                Matrix.ScaleToFit.CENTER);

        canvas.drawBitmap(effect, matrix, bitmapPaint);

        canvas.restoreToCount(scaleSave);
        canvas.restoreToCount(rotateSave);
        // Restoring to the first save count undoes all three concats and leaves the canvas as it
        // was built.
        canvas.restoreToCount(canvasSaveCount);
    }

    /**
     * Writes imageRect only and sets sizeClamped; bounds itself is never changed here.
     */
    public final void fitBounds(final RectF bounds) {
        if (zoom >= 1.0f) {
            //no limit for zoom in
            imageRect.set(bounds);
            return;
        }

        final float centerX = (bounds.left + bounds.right) / 2;
        final float centerY = (bounds.top + bounds.bottom) / 2;
        float boundWidth = bounds.width();
        float boundHeight = bounds.height();

        // Clamping follows the image aspect ratio. The width check runs first and the height check
        // can then override it. Example: if minBoundWidth were 100 and bounds were 50x50 with a
        // 320x320 image, the frame grows to 100x100, and at zoom 0.5 imageRect is 50x50 around the
        // old center.
        if ((boundWidth < minBoundWidth) || (boundHeight < minBoundHeight)) {
            sizeClamped = true;

            if (boundWidth < minBoundWidth) {
                boundWidth = minBoundWidth;
                boundHeight = minBoundWidth / imageWidth * imageHeight;
            }

            if (boundHeight < minBoundHeight) {
                boundWidth = imageWidth * (minBoundHeight / imageHeight);
                boundHeight = minBoundHeight;
            }
        } else {
            sizeClamped = false;
        }

        // Below zoom 1 the frame shrinks about its own center.
        final float halfWidth = zoom * boundWidth / 2;
        final float halfHeight = zoom * boundHeight / 2;

        imageRect.set(
                centerX - halfWidth,
                centerY - halfHeight,
                centerX + halfWidth,
                centerY + halfHeight
        );
    }

    /**
     * Snapshots the frame, its center and half-diagonal, and the controller's offset and scale.
     * Moves are then computed against these fixed start values rather than built up step by step.
     */
    public final void saveTouchState(final float touchDownX, final float touchDownY) {
        this.touchDownX = touchDownX;
        this.touchDownY = touchDownY;

        startPositionX = positionX;
        startPositionY = positionY;
        startRotation = rotation;

        startWidth = width;
        startHeight = height;

        final float halfWidth = width / 2;
        final float halfHeight = height / 2;

        centerX = startPositionX + halfWidth;
        centerY = startPositionY + halfHeight;

        startDiagonal = Math.sqrt(halfWidth * halfWidth + halfHeight * halfHeight);

        // Offsets and scale are read from the controller for this type, so drag and scale updates
        // add onto the controller's current values.
        startOffsetX = AccessoryDrawingCtrl.forType(type).getOffsetX();
        startOffsetY = AccessoryDrawingCtrl.forType(type).getOffsetY();

        startScale = AccessoryDrawingCtrl.forType(type).getScale();

        // The bottom-right corner is mapped through the inverse of touchMatrix, which is the
        // rotated screen position. The angle from it to the touch point is the offset between the
        // handle and the finger; moves are measured from the touch point, so it is not added again.
        final PointF rightBottomCorner = new PointF(positionX + width, positionY + height);

        InverseMatrixMapper.mapPointInverse(touchMatrix, rightBottomCorner);
        startAngle = angleBetween(rightBottomCorner.x, rightBottomCorner.y,
                touchDownX, touchDownY,
                centerX, centerY);
    }

    /**
     * Clears every gesture flag and start value; startScale goes back to 1, the neutral factor
     * used in the scale calculation.
     */
    public final void resetTouch() {
        dragging = false;
        rotating = false;
        scaling = false;
        changed = false;
        touchDownX = 0;
        touchDownY = 0;
        centerX = 0;
        centerY = 0;
        startRotation = 0;
        startPositionX = 0;
        startPositionY = 0;
        startWidth = 0;
        startHeight = 0;
        startDiagonal = 0;
        startAngle = 0;
        startOffsetX = 0;
        startOffsetY = 0;
        startScale = 1.0f;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Stored normalized; moves subtract it from the gesture rotation before handing the angle to
     * the controller.
     */
    public void setTargetRotation(float targetRotation) {
        this.targetRotation = normalizeAngle(targetRotation);
    }

    public AccessoryDrawingCtrl.AccessoryType getType() {
        return type;
    }

    public void setImageSize(float width, float height) {
        imageWidth = width;
        imageHeight = height;
    }

    /**
     * Each of the three geometry setters calls updateBounds, so the handles and matrices follow
     * immediately; setImageSize does not, so its effect shows on the next one.
     */
    public void setRotation(float rotation) {
        this.rotation = normalizeAngle(rotation);

        updateBounds();
    }

    public void setPosition(float x, float y) {
        positionX = x;
        positionY = y;

        updateBounds();
    }

    public void setSize(float w, float h) {
        width = w;
        height = h;

        updateBounds();
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Screen point is rotated into the unrotated frame first, so the test follows the item's
     * rotation. It checks bounds, not the zoomed imageRect.
     */
    public boolean containsPoint(float x, float y) {
        final float[] point = new float[2];

        point[0] = x;
        point[1] = y;

        touchMatrix.mapPoints(point);

        return bounds.contains(point[0], point[1]);
    }

    public final boolean isOnScaleHandle(float x, float y) {
        final float[] point = new float[2];

        point[0] = x;
        point[1] = y;

        touchMatrix.mapPoints(point);

        return scaleHandleRect.contains(point[0], point[1]);
    }

    public boolean isOnDeleteHandle(float x, float y) {
        final float[] point = new float[2];

        point[0] = x;
        point[1] = y;

        touchMatrix.mapPoints(point);

        return deleteHandleRect.contains(point[0], point[1]);
    }

    public boolean isOnEditHandle(float x, float y) {
        // Without an overlay bitmap there is no visible edit handle, so it never counts as hit.
        if (overlayBitmap == null) {
            return false;
        }

        final float[] point = new float[2];

        point[0] = x;
        point[1] = y;

        touchMatrix.mapPoints(point);

        return editHandleRect.contains(point[0], point[1]);
    }


    /**
     * Must run after any change to position, size, rotation or zoom-related state, since the hit
     * tests and draw read only the rectangles and matrices built here.
     */
    public final void updateBounds() {
        bounds.set(positionX, positionY, positionX + width, positionY + height);

        fitBounds(bounds);

        // innerRect and outerRect sit 3 pixels inside and outside the image frame and give the
        // black outline around the white border.
        innerRect.set(
                imageRect.left + 3.0f,
                imageRect.top + 3.0f,
                imageRect.right - 3.0f,
                imageRect.bottom - 3.0f
        );

        outerRect.set(
                imageRect.left - 3.0f,
                imageRect.top - 3.0f,
                imageRect.right + 3.0f,
                imageRect.bottom + 3.0f
        );

        // Scale handle is centered on the bottom-right corner, edit on the bottom-left, and delete
        // on the top-left, each controllerSize square.
        scaleHandleRect.set(
                imageRect.right - halfSize,
                imageRect.bottom - halfSize,
                imageRect.right - halfSize + controllerSize,
                imageRect.bottom - halfSize + controllerSize
        );

        editHandleRect.set(
                imageRect.left - halfSize,
                imageRect.bottom - halfSize,
                imageRect.left - halfSize + controllerSize,
                imageRect.bottom - halfSize + controllerSize
        );

        deleteHandleRect.set(
                imageRect.left - halfSize,
                imageRect.top - halfSize,
                imageRect.left - halfSize + controllerSize,
                imageRect.top - halfSize + controllerSize
        );

        // The pivot is the center of bounds; imageRect is centered on the same point, so the
        // handles rotate with the frame.
        final float halfWidth = width / 2;
        final float halfHeight = height / 2;
        final float centerX = positionX + halfWidth;
        final float centerY = positionY + halfHeight;

        drawMatrix.reset();
        drawMatrix.postTranslate(-centerX, -centerY);
        drawMatrix.postRotate(rotation);
        drawMatrix.postTranslate(centerX, centerY);

        touchMatrix.reset();
        touchMatrix.postTranslate(-centerX, -centerY);
        touchMatrix.postRotate(-rotation);
        touchMatrix.postTranslate(centerX, centerY);
    }

    /**
     * deltaX and deltaY shift view coordinates into item coordinates before hit tests; the pointer
     * coordinates read during a pinch use raw event positions.
     */
    public void onTouchEvent(View view, MotionEvent event,
                             float deltaX, float deltaY,
                             RectF clipRect) {
        final int action = event.getActionMasked();
        final float x = event.getX() - deltaX;
        final float y = event.getY() - deltaY;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The scale handle takes priority over the body, and one finger on it both rotates
                // and resizes.
                if (isOnScaleHandle(x, y)) {
                    rotating = true;
                } else if (containsPoint(x, y)) {
                    dragging = true;
                }

                // Start values are recorded even when nothing was hit, so a later move always has
                // a consistent baseline.
                saveTouchState(x, y);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger starts a pinch only when the handle gesture is not running, and
                // it replaces dragging.
                if (event.getPointerCount() == 2) {
                    if (!rotating) {
                        saveTouchState(x, y);

                        scaling = true;
                        dragging = false;

                        event.getPointerCoords(0, pointerCoordsHolder);
                        pointer1StartX = pointerCoordsHolder.x;
                        pointer1StartY = pointerCoordsHolder.y;

                        event.getPointerCoords(1, pointerCoordsHolder);
                        pointer2StartX = pointerCoordsHolder.x;
                        pointer2StartY = pointerCoordsHolder.y;

                        final double pinchDeltaX = pointer2StartX - pointer1StartX;
                        final double pinchDeltaY = pointer2StartY - pointer1StartY;

                        startPinchDistance = Math.sqrt(pinchDeltaX * pinchDeltaX +
                                pinchDeltaY * pinchDeltaY);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting a finger from a pinch ends it. Dragging was cleared when the pinch
                // began, so the remaining finger moves nothing until a new down event.
                if (event.getPointerCount() <= 2) {
                    resetPinch();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (scaling || rotating) {
                    float newRotation;
                    float newWidth;
                    float newHeight;

                    if (scaling && (event.getPointerCount() >= 2)) {
                        event.getPointerCoords(0, pointerCoordsHolder);

                        final float pointer1StartMoveX = pointerCoordsHolder.x;
                        final float pointer1StartMoveY = pointerCoordsHolder.y;
                        event.getPointerCoords(1, pointerCoordsHolder);

                        final float pointer2StartMoveX = pointerCoordsHolder.x;
                        final float pointer2StartMoveY = pointerCoordsHolder.y;
                        final double moveDeltaX1 = pointer2StartMoveX - pointer1StartMoveX;
                        final double moveDeltaY1 = pointer2StartMoveY - pointer1StartMoveY;

                        // Pointer 2's current position is shifted by pointer 1's movement so both
                        // vectors start at pointer 1's start point; the angle between them is the
                        // twist of the two fingers, subtracted from the start rotation.
                        final float angle = angleBetween(
                                pointer2StartMoveX + (pointer1StartX - pointer1StartMoveX),
                                pointer2StartMoveY + (pointer1StartY - pointer1StartMoveY),
                                pointer2StartX,
                                pointer2StartY,
                                pointer1StartX,
                                pointer1StartY);
                        newRotation = normalizeAngle(startRotation - angle);

                        if (angle != 0.0f) {
                            Stylist.getInstance().setModified(true);
                        }

                        final double moveDistance = Math.sqrt(moveDeltaX1 * moveDeltaX1 + moveDeltaY1 * moveDeltaY1);
                        // Ratio of current to starting finger distance; fingers spread from 100 to
                        // 150 pixels give 1.5.
                        double scale = moveDistance / startPinchDistance;

                        if ((pointer1StartMoveX - pointer1StartX != 0) || (pointer1StartMoveY - pointer1StartY != 0) ||
                                (pointer2StartMoveX - pointer2StartX != 0) || (pointer2StartMoveY - pointer2StartY != 0)) {
                            Stylist.getInstance().setModified(true);
                        }

                        newWidth = (float) (startWidth * scale);
                        newHeight = (float) (startHeight * scale);
                    } else {
                        // The handle is turned about the frame center, so rotation is the angle
                        // swept from the touch-down point to the finger.
                        final float angle = angleBetween(touchDownX, touchDownY, x, y, centerX, centerY);
                        newRotation = normalizeAngle(startRotation + angle);

                        if (angle != 0.0f) {
                            Stylist.getInstance().setModified(true);
                        }

                        final double centerDeltaX = centerX - x;
                        final double centerDeltaY = centerY - y;
                        final double diagonal = Math.sqrt(centerDeltaX * centerDeltaX + centerDeltaY * centerDeltaY);
                        // The visible handle sits zoom times the half-diagonal from the center, so
                        // a finger left on it gives scale 1.
                        double scale = diagonal / (startDiagonal * zoom);

                        if (sizeClamped && (bounds.width() != 0.0f)) {
                            // When clamped, imageRect is bigger than bounds times zoom, so the
                            // handle is farther out. Example: bounds 50 wide, imageRect 50 wide,
                            // zoom 0.5 gives a factor of 2, and a finger at twice
                            // startDiagonal*zoom yields scale 1 again.
                            scale /= imageRect.width() / bounds.width() / zoom;
                        }

                        newWidth = (float) (startWidth * scale);
                        newHeight = (float) (startHeight * scale);
                    }

                    // Only when both sides fall below their minimum is the size reset, to the
                    // minimum of the larger side with the image aspect kept for the other.
                    if ((newWidth < minBoundWidth) && (newHeight < minBoundHeight)) {
                        if (newWidth >= newHeight) {
                            newWidth = minBoundWidth;
                            newHeight = minBoundWidth / imageWidth * imageHeight;
                        } else {
                            newWidth = minBoundHeight / imageHeight * imageWidth;
                            newHeight = minBoundHeight;
                        }
                    }
                    // Rotation and scale go only to the controller; this item's own rotation,
                    // width and height are not changed during the move.
                    AccessoryDrawingCtrl.forType(type).setRotation(normalizeAngle(newRotation - targetRotation));
                    if (newWidth >= minBoundWidth || newHeight >= minBoundHeight) {
                        changed = true;

                        // Set the average of the width and height ratios as the accessory scale
                        final float widthScale = newWidth / startWidth;
                        final float heightScale = newHeight / startHeight;
                        // Example: start 320x320 and new 160x160 give 0.5 times startScale. After
                        // the clamp above the two ratios can differ, so their mean is used.
                        final float scale = ((widthScale + heightScale) / 2.0f) * startScale;
                        AccessoryDrawingCtrl.forType(type).setScale(scale);
                    }

                    view.invalidate();
                } else if (dragging) {
                    float adjX = x;
                    float adjY = y;

                    // A finger that starts inside clipRect is held to its edges. One that starts
                    // outside may not move farther out than where it started on that side, but is
                    // otherwise held to clipRect.
                    if (!clipRect.contains(x, y)) {
                        if (clipRect.contains(touchDownX, touchDownY)) {
                            if (adjX < clipRect.left) {
                                adjX = clipRect.left;
                            }

                            if (adjX > clipRect.right) {
                                adjX = clipRect.right;
                            }

                            if (adjY < clipRect.top) {
                                adjY = clipRect.top;
                            }

                            if (adjY > clipRect.bottom) {
                                adjY = clipRect.bottom;
                            }
                        } else {
                            if (touchDownX < clipRect.left) {
                                if (adjX < touchDownX) {
                                    adjX = touchDownX;
                                }
                            } else {
                                if (adjX < clipRect.left) {
                                    adjX = clipRect.left;
                                }
                            }

                            if (touchDownX > clipRect.right) {
                                if (adjX > touchDownX) {
                                    adjX = touchDownX;
                                }
                            } else {
                                if (adjX > clipRect.right) {
                                    adjX = clipRect.right;
                                }
                            }

                            if (touchDownY < clipRect.top) {
                                if (adjY < touchDownY) {
                                    adjY = touchDownY;
                                }
                            } else {
                                if (adjY < clipRect.top) {
                                    adjY = clipRect.top;
                                }
                            }

                            if (touchDownY > clipRect.bottom) {
                                if (adjY > touchDownY) {
                                    adjY = touchDownY;
                                }
                            } else {
                                if (adjY > clipRect.bottom) {
                                    adjY = clipRect.bottom;
                                }
                            }
                        }
                    }

                    final float dragDeltaX = adjX - touchDownX;
                    final float dragDeltaY = adjY - touchDownY;
                    final float newPositionX = startPositionX + dragDeltaX;
                    final float newPositionY = startPositionY + dragDeltaY;
                    if (dragDeltaX != 0 || dragDeltaY != 0) {
                        AccessoryDrawingCtrl.forType(type).setOffset(
                                dragDeltaX / scale + startOffsetX,
                                dragDeltaY / scale + startOffsetY);
                        setPosition(newPositionX, newPositionY);
                        view.invalidate();
                        Stylist.getInstance().setModified(true);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Recomputes the rectangles and matrices from the current fields after a rotate or
                // scale gesture.
                if (changed) {
                    updateBounds();
                }

                resetTouch();
                resetPinch();

                view.invalidate();
                break;
            default:
                break;
        }
    }

    /**
     * Clears only pinch state, so dragging and rotating keep their current values.
     */
    public final void resetPinch() {
        scaling = false;
        pointer1StartX = 0;
        pointer1StartY = 0;
        pointer2StartX = 0;
        pointer2StartY = 0;
        startPinchDistance = 0;
    }

    /**
     * Drops this item's reference; draw skips the scale-handle image while mainBitmap is not
     * usable.
     */
    public void releaseBitmap() {
        mainBitmap = null;
    }

    /**
     * The save, concat and restore run even when hidden, so the canvas state is the same
     * afterwards either way.
     */
    public void draw(Canvas canvas) {
        final int saveCount = canvas.save();

        canvas.concat(drawMatrix);

        if (visible) {
            canvas.drawRect(innerRect, outlinePaint);
            canvas.drawRect(outerRect, outlinePaint);
            canvas.drawRect(imageRect, borderPaint);

            if (ImageUtils2.isUsable(mainBitmap)) {
                // Each handle bitmap is stretched to fill its handle rectangle.
                canvas.drawBitmap(mainBitmap, null, scaleHandleRect, imagePaint);
            }

            if (ImageUtils2.isUsable(overlayBitmap)) {
                canvas.drawBitmap(overlayBitmap, null, editHandleRect, imagePaint);
            }

            if (ImageUtils2.isUsable(decorBitmap)) {
                canvas.drawBitmap(decorBitmap, null, deleteHandleRect, imagePaint);
            }
        }

        canvas.restoreToCount(saveCount);
    }

    public AccessoryPreviewItem(final Bitmap mainBitmap,
                                final Bitmap overlayBitmap,
                                final Bitmap decorBitmap,
                                AccessoryDrawingCtrl.AccessoryType type,
                                final float zoom) {
        this.mainBitmap = mainBitmap;
        this.overlayBitmap = overlayBitmap;
        this.decorBitmap = decorBitmap;

        borderPaint = ImageUtils2.createPaint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4);
        borderPaint.setColor(Color.WHITE);

        outlinePaint = ImageUtils2.createPaint();
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(1);
        outlinePaint.setColor(Color.BLACK);

        imagePaint = ImageUtils2.createPaint();

        handlePaint = ImageUtils2.createPaint();
        handlePaint.setStrokeWidth(2);
        handlePaint.setColor(Color.WHITE);

        shadePaint = ImageUtils2.createPaint();
        shadePaint.setColor(Color.GRAY);
        shadePaint.setAlpha(128);

        this.type = type;

        // Earrings use their own minimum, and the bound margin is added on both sides of each
        // dimension.
        minBoundWidth = ((type == AccessoryDrawingCtrl.AccessoryType.LEFT_EARRING || type == AccessoryDrawingCtrl.AccessoryType.RIGHT_EARRING) ? earringMinWidth : minWidth) + boundMargin * 2;
        minBoundHeight = ((type == AccessoryDrawingCtrl.AccessoryType.LEFT_EARRING || type == AccessoryDrawingCtrl.AccessoryType.RIGHT_EARRING) ? earringMinHeight : minHeight) + boundMargin * 2;

        // zoom and the minimum sizes must be set before the setters below, since each setter runs
        // updateBounds, which reads them in fitBounds.
        this.zoom = zoom;

        setPosition(0, 0);
        setSize(320, 320);
        setImageSize(320, 320);
        // This updateBounds runs after setImageSize, so the aspect-preserving clamp sees the
        // 320x320 image size.
        setRotation(0);
        setTargetRotation(0);
    }

    public static class InverseMatrixMapper {
        public static final float[] tempPoint = new float[8];
        public static final Matrix inverseMatrix = new Matrix();

        /**
         * Inverts into one shared static matrix and buffer, then maps the point in place. If the
         * matrix cannot be inverted the point is left unchanged.
         */
        public static void mapPointInverse(final Matrix matrix, final PointF point) {
            final Matrix inverse = inverseMatrix;

            if (!matrix.invert(inverse)) {
                return;
            }

            final float[] tempPoint = InverseMatrixMapper.tempPoint;

            tempPoint[0] = point.x;
            tempPoint[1] = point.y;

            inverse.mapPoints(tempPoint, 0, tempPoint, 0, 1);

            point.x = tempPoint[0];
            point.y = tempPoint[1];
        }
    }
}
