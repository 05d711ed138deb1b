package com.torletro.youcammakeup.widgetpool.accessorypreviewview;

import android.view.View;

import com.pf.ymk.model.BeautyMode;

import java.util.EnumMap;
import java.util.Map;

/**
 * The user's manual placement of each accessory (offset, scale, rotation), one controller per
 * accessory type, and the visibility of the accessory drawing over the photo. The accessory
 * preview items change it while dragging; the accessory panels hand its drawing data to the
 * stylist when they apply.
 */
public final class AccessoryDrawingCtrl {

    public enum AccessoryType {
        EYEWEAR(BeautyMode.EYE_WEAR),
        HAT(BeautyMode.HAT),
        HEADBAND(BeautyMode.HAIR_BAND),
        NECKLACE(BeautyMode.NECKLACE),
        LEFT_EARRING(BeautyMode.EARRINGS),
        RIGHT_EARRING(BeautyMode.EARRINGS);

        public final BeautyMode beautyMode;

        AccessoryType(BeautyMode beautyMode) {
            this.beautyMode = beautyMode;
        }

        /** The type of a beauty mode; earrings give the left one. */
        public static AccessoryType of(BeautyMode beautyMode) {
            for (AccessoryType type : values()) {
                if (type.beautyMode == beautyMode) {
                    return type;
                }
            }
            throw new IllegalArgumentException("No accessory for " + beautyMode);
        }
    }

    /** A copy of one controller's placement at the time it was asked for. */
    public static final class DrawingData {
        public final AccessoryType type;
        public final float offsetX;
        public final float offsetY;
        public final float scale;
        public final float rotation;

        DrawingData(AccessoryType type, float offsetX, float offsetY, float scale, float rotation) {
            this.type = type;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.scale = scale;
            this.rotation = rotation;
        }
    }

    private static final Map<AccessoryType, AccessoryDrawingCtrl> CONTROLLERS = new EnumMap<>(AccessoryType.class);
    private static int drawingVisibility = View.VISIBLE;
    private static Runnable redrawListener;

    static {
        for (AccessoryType type : AccessoryType.values()) {
            CONTROLLERS.put(type, new AccessoryDrawingCtrl(type));
        }
    }

    private final AccessoryType type;
    private float offsetX;
    private float offsetY;
    private float scale = 1.0f;
    private float rotation;

    private AccessoryDrawingCtrl(AccessoryType type) {
        this.type = type;
    }

    public static AccessoryDrawingCtrl forType(AccessoryType type) {
        return CONTROLLERS.get(type);
    }

    public static AccessoryDrawingCtrl forBeautyMode(BeautyMode beautyMode) {
        return forType(AccessoryType.of(beautyMode));
    }

    public static AccessoryDrawingCtrl getController(BeautyMode beautyMode) {
        return forBeautyMode(beautyMode);
    }

    /** Puts every accessory back to its detected place. */
    public static synchronized void clearAll() {
        for (AccessoryDrawingCtrl ctrl : CONTROLLERS.values()) {
            ctrl.reset();
        }
        redraw();
    }

    public static void clear() {
        clearAll();
    }

    /** Asks the view that draws the accessories (if one is set) to draw them again. */
    public static void redraw() {
        final Runnable listener = redrawListener;
        if (listener != null) {
            listener.run();
        }
    }

    public static void setRedrawListener(Runnable listener) {
        redrawListener = listener;
    }

    /** View.VISIBLE, INVISIBLE or GONE for the accessory drawing over the photo. */
    public static void setDrawingVisibility(int visibility) {
        drawingVisibility = visibility;
        redraw();
    }

    public static void setVisibility(int visibility) {
        setDrawingVisibility(visibility);
    }

    public static int getDrawingVisibility() {
        return drawingVisibility;
    }

    public AccessoryType getType() {
        return type;
    }

    public synchronized float getOffsetX() {
        return offsetX;
    }

    public synchronized float getOffsetY() {
        return offsetY;
    }

    public synchronized void setOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public synchronized float getScale() {
        return scale;
    }

    public synchronized void setScale(float scale) {
        this.scale = scale;
    }

    public synchronized float getRotation() {
        return rotation;
    }

    public synchronized void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public synchronized DrawingData getDrawingData() {
        return new DrawingData(type, offsetX, offsetY, scale, rotation);
    }

    private synchronized void reset() {
        offsetX = 0;
        offsetY = 0;
        scale = 1.0f;
        rotation = 0;
    }
}
