/*
 * Builds and caches one crop rectangle (offset plus size) per long key for a ViewEngine.
 * getOrCreateRect returns a cached rectangle if present; otherwise it takes the engine's
 * presetRect or, failing that, the photo record queried by key, swaps axes for rotated cover
 * images, makes the x values even, and caches the result. Both maps keep the first value stored
 * for a key, so later putRect, cacheRect or cacheOffset calls for that key change nothing.
 * clearRects and remove touch only the rectangle map, never offsetsByKey.
 */
package com.torletro.youcammakeup.kernelctrl.viewengine;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.jniproxy.UIImageOrientation;

import java.util.HashMap;
import java.util.Map;

import app.multilayer.MediaStoreHelper;
import app.launcher3.PhotoRecord;
import app.launcher3.QueryHelper;

public class ViewEngineRectCache {
    /**
     * Holds offset (first) and size (second) coordinates, so both sources can feed getOrCreateRect
     * the same way.
     */
    public static class CropQuad {
        public final long firstX;
        public final long firstY;
        public final long secondX;
        public final long secondY;
        public CropQuad(long firstX, long firstY, long secondX, long secondY) {
            this.firstX = firstX;
            this.firstY = firstY;
            this.secondX = secondX;
            this.secondY = secondY;
        }

        public static long getFirstX(CropQuad quad) {
            return quad.firstX;
        }

        public static long getFirstY(CropQuad quad) {
            return quad.firstY;
        }

        public static long getSecondX(CropQuad quad) {
            return quad.secondX;
        }

        public static long getSecondY(CropQuad quad) {
            return quad.secondY;
        }
    }

    public static CropQuad fromRequest(@NonNull PhotoRecord record) {
        return new CropQuad(
                record.getFirstX(),
                record.getFirstY(),
                record.getSecondX(),
                record.getSecondY());
    }

    /**
     * Maps the result's offset width and height to firstX and firstY, and its size width and
     * height to secondX and secondY.
     */
    public static CropQuad toCropQuad(@NonNull ViewEngine.PeltaRelMaskResult result) {
        return new CropQuad(
                result.offset.width,
                result.offset.height,
                result.size.width,
                result.size.height);
    }

    public final ViewEngine viewEngine;
    public final Map<Long, ViewEngine.PeltaRelMaskResult> rectsByKey;
    public final Map<Long, ViewEngine.BufferSize> offsetsByKey;

    public ViewEngineRectCache(ViewEngine viewEngine) {
        rectsByKey = new HashMap<>();
        offsetsByKey = new HashMap<>();
        this.viewEngine = viewEngine;
    }

    public void clearRects() {
        rectsByKey.clear();
    }

    public void remove(long key) {
        rectsByKey.remove(key);
    }

    /**
     * A presetRect on the engine wins over the queried record; the record is still queried
     * whenever the key is not cached.
     */
    public ViewEngine.PeltaRelMaskResult getOrCreateRect(long key, boolean isFromCover) {
        if (rectsByKey.containsKey(key)) {
            return rectsByKey.get(key);
        }

        QueryHelper.ErrorHolder errorHolder = new QueryHelper.ErrorHolder();
        PhotoRecord record = MediaStoreHelper.getQueryHelper().queryRecord(key, errorHolder);

        CropQuad options;
        if (viewEngine.presetRect != null) {
            options = toCropQuad(viewEngine.presetRect);
        } else if (record != null) {
            options = fromRequest(record);
        } else {
            // Thrown only when there is no preset and the query returned null, carrying the
            // query's error message.
            throw new NullPointerException(errorHolder.message);
        }

        long firstX = CropQuad.getFirstX(options);
        long firstY = CropQuad.getFirstY(options);
        long secondX = CropQuad.getSecondX(options);
        long secondY = CropQuad.getSecondY(options);

        // Reaching here with no preset means record is non-null, since the null case already
        // threw. Only cover images with a 90 or 270 degree orientation get their x and y swapped;
        // for example, offset (10,20) and size (300,400) become (20,10) and (400,300).
        if (viewEngine.presetRect == null && isFromCover) {
            UIImageOrientation orientation = record.getOrientation();
            if (orientation == UIImageOrientation.ImageRotate90
                    || orientation == UIImageOrientation.ImageRotate90AndFlipHorizontal
                    || orientation == UIImageOrientation.ImageRotate270
                    || orientation == UIImageOrientation.ImageRotate270AndFlipHorizontal) {
                long tempX = secondX;
                secondX = secondY;
                secondY = tempX;
                long tempY = firstX;
                firstX = firstY;
                firstY = tempY;
            }
        }

        // Round odd horizontal values up to an even number
        if (secondX % 2 == 1)
            secondX++;
        // For example, firstX 3 becomes 4 and secondX 5 becomes 6. Y values are left as they are.
        if (firstX % 2 == 1)
            firstX++;
        final ViewEngine.BufferSize _offset = new ViewEngine.BufferSize(firstX, firstY),
                _size = new ViewEngine.BufferSize(secondX, secondY);

        ViewEngine.PeltaRelMaskResult rect = new ViewEngine.PeltaRelMaskResult (_offset, _size);
        cacheRect(key, rect);
        return rect;
    }

    public void putRect(long key, long firstX, long firstY, long secondX, long secondY) {
        ViewEngine.PeltaRelMaskResult rect = new ViewEngine.PeltaRelMaskResult(
                new ViewEngine.BufferSize(firstX,firstY),
                new ViewEngine.BufferSize(secondX,secondY));
        cacheRect(key, rect);
    }

    /**
     * An existing entry is never replaced, so to change a key's rectangle, remove it first.
     */
    public final void cacheRect(long key, ViewEngine.PeltaRelMaskResult rect) {
        if (!rectsByKey.containsKey(key)) {
            rectsByKey.put(key, rect);
        }
    }

    public void cacheOffset(long key, long width, long height) {
        if (!offsetsByKey.containsKey(key)) {
            offsetsByKey.put(key, new ViewEngine.BufferSize(width, height));
        }
    }
}
