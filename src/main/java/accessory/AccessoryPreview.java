package accessory;

import com.torletro.youcammakeup.widgetpool.accessorypreviewview.AccessoryDrawingCtrl;

/**
 * The accessory preview over the photo (hats, eyewear ... as the accessory drawing shows them):
 * the removal room hides it while a finger is down and shows it again after.
 */
public final class AccessoryPreview {
    private static final AccessoryPreview INSTANCE = new AccessoryPreview();

    public static AccessoryPreview getInstance() {
        return INSTANCE;
    }

    private AccessoryPreview() {
    }

    /** View.VISIBLE, INVISIBLE or GONE for the preview: the accessory drawing follows it. */
    public void setVisibility(int visibility) {
        AccessoryDrawingCtrl.setDrawingVisibility(visibility);
    }
}
