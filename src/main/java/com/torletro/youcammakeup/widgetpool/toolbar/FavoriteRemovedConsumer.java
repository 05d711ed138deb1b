/*
 * Applies the looks list reloaded after a favorite removal and repairs the selection. When the
 * selected flag is false, the selection is cleared outright. Otherwise the selected position is
 * kept, moved up by one, or reset to the original look, depending on where the removed item sat.
 * Both paths leave edit mode if no editable looks remain, then refresh the looks and favorite
 * views.
 */
package com.torletro.youcammakeup.widgetpool.toolbar;

import com.torletro.youcammakeup.widgetpool.panel.lookspanel.LooksImageAdapter;
import com.pf.common.utility.Log;

import io.reactivex.functions.Consumer;

class FavoriteRemovedConsumer implements Consumer<LooksImageAdapter.LooksData>
{

    final LongPressAction action;
    final int position;
    final int selectedPosition;
    final boolean selected;

    FavoriteRemovedConsumer(LongPressAction action, int position, int selectedPosition, boolean selected)
    {
        this.action = action;
        this.position = position;
        this.selectedPosition = selectedPosition;
        this.selected = selected;
    }

    @Override
    public void accept(LooksImageAdapter.LooksData looksData)
            throws Exception
    {
        Log.debug("MakeupLooksBottomToolbar", "onFavoriteRemoved succeed for position: " + position);
        action.listener.toolbar.getLooksAdapter().setLooksData(looksData);
        // selectedPosition was captured before the reload, so it indexes the old list.
        int newSelectedPosition = selectedPosition;
        if(!selected)
        {
            action.listener.toolbar.clearSelection();
            if(action.listener.toolbar.getLooksAdapter().isInEditMode() && !action.listener.toolbar.getLooksAdapter().hasEditableLooks())
                action.listener.toolbar.exitEditMode();
            action.listener.toolbar.refreshLooks(true);
            action.listener.toolbar.updateFavoriteViews(true);
            return;
        }
        if(newSelectedPosition == position)
        {
            // The removed look was the selected one, so the default original look is applied and
            // slot 0 is selected.
            action.listener.toolbar.applyLook("default_original_looks", null, false);
            action.listener.toolbar.getLooksAdapter().setSelectedPosition(0);
        } else
        if(newSelectedPosition > position)
        {
            // One item above the selection is gone: removing position 2 with 5 selected makes 4
            // selected. A selection below the removed item keeps its index.
            newSelectedPosition--;
            action.listener.toolbar.getLooksAdapter().setSelectedPosition(newSelectedPosition);
        }
        if(action.listener.toolbar.getLooksAdapter().isInEditMode() && !action.listener.toolbar.getLooksAdapter().hasEditableLooks())
            action.listener.toolbar.exitEditMode();
        action.listener.toolbar.getLooksAdapter().refreshItems();
        action.listener.toolbar.refreshLooks(true);
        action.listener.toolbar.updateFavoriteViews(true);
    }
}
