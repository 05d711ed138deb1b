/*
 * Receives arc-menu actions for a color swatch whose menu a long press opened. Remove and apply
 * only log. Favorite branches on whether the listener's current position is custom: a custom color
 * looks up background names for its guid and updates the panel on the main thread, while a
 * built-in color passes its color code to applyMaskGuid. The subscription is handed to the panel's
 * addDisposable, and errors go to the default handler.
 */
package app.background;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.pf.common.utility.Log;

import com.pf.common.rx.ErrorHandler;

import java.util.Collections;
import java.util.List;

import color.items.ColorItem;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class ColorArcCallback implements EditViewActivity.LifecycleCallbacks {
    private final ColorTouchListener listener;
    private final ColorItem colorItem;

    public ColorArcCallback(final ColorTouchListener listener, final ColorItem colorItem) {
        this.listener = listener;
        this.colorItem = colorItem;
    }

    @Override
    public void onPresetRemoved() {
        Log.debug("BackgroundPanel", "onArcDelete");
    }

    @Override
    public void onPresetApplied() {
        Log.debug("BackgroundPanel", "onArcHide");

    }

    @Override
    public void onPresetFavorited() {
        Log.debug("BackgroundPanel", "onArcAdd");

        // For custom colors, the panel entry for that guid is reset; built-in colors apply their
        // color key (the palette selects it).
        if (BackgroundPanel.getColorAdapter(listener.backgroundPanel).isCustomPosition(ColorTouchListener.getPosition(listener))) {
            final String guid = colorItem.toGuid();
            listener.backgroundPanel.addDisposable(PanelDataCenter.getBackgroundNamesByFilterAsync(guid)
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(
                            list -> resetPanelItems(guid, list), ErrorHandler.DEFAULT));
        } else {
            BackgroundPanel.applyMaskGuid(listener.backgroundPanel, colorItem.getColorCode());
        }
    }
    
    private void resetPanelItems(final String guid, @NonNull final List<String> fileList) {
        // The update uses the guid with an empty list, whatever the lookup returned.
        BackgroundPanel.getColorAdapter(listener.backgroundPanel).applyPanelUpdate(guid, Collections.emptyList());
    }
}
