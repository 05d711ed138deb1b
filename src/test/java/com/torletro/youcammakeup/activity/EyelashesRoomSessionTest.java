package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertSame;

import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.widgetpool.panel.ng.eyelashes.BaseEyelashPanel;
import com.torletro.youcammakeup.widgetpool.panel.ng.eyelashes.EyelashesPanel2;

import org.junit.Test;

import java.lang.reflect.Field;

/** The eyelash room hears a session change: its two sub-panels restore their SKU selection from the session. */
public class EyelashesRoomSessionTest extends EditorRoomTestBase {

    private static SkuUnit controllerOf(EyelashesPanel2 room, String subPanel) throws Exception {
        Field field = EyelashesPanel2.class.getDeclaredField(subPanel);
        field.setAccessible(true);
        return BaseEyelashPanel.getControllerOf((BaseEyelashPanel) field.get(room));
    }

    @Test
    public void aSessionChangeRestoresTheSubPanelsSkuSelection() throws Exception {
        EditViewActivity editor = openEditor();

        // The eyelash room opens; each sub-panel holds a palette the restored session does not have.
        StatusManager.getInstance().setBeautyMode(BeautyMode.EYE_LASHES);
        EyelashesPanel2 room = new EyelashesPanel2();
        editor.replacePanel(room).commitAllowingStateLoss();
        run(3);
        controllerOf(room, "eyelashesPanel").setCurrentPalette(new SkuUnit.PaletteHolder(null, "lash"));
        controllerOf(room, "mascaraPanel").setCurrentPalette(new SkuUnit.PaletteHolder(null, "mascara"));

        // The editor drops the premium effects (a session change): the room restores its SKUs from the session.
        editor.removePremiumState();
        run(1);
        assertSame(SkuUnit.PaletteHolder.EMPTY_PALETTE, controllerOf(room, "eyelashesPanel").getSelectedPalette());
        assertSame(SkuUnit.PaletteHolder.EMPTY_PALETTE, controllerOf(room, "mascaraPanel").getSelectedPalette());
    }
}
