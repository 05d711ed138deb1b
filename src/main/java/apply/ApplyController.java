package apply;

import androidx.annotation.Nullable;

import app.colorpicker.EditingSessionPanel;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;

/**
 * The apply controls of a panel's selected SKU: shown with the SKU's product info while a colour
 * of that SKU is applied, hidden when none is (FaceFoundationPanel).
 */
public class ApplyController {

    private final EditingSessionPanel panel;

    public ApplyController(EditingSessionPanel panel) {
        this.panel = panel;
    }

    /** Shows the controls for the SKU; nothing to show without one. */
    public void show(@Nullable SkuMetadata sku) {
        if (sku == null) {
            hide();
            return;
        }
        panel.updateSkuTemplate(sku.getGuid(), null);
    }

    public void hide() {
        panel.hideBottomPanel();
    }
}
