/*
 * Error handler for the looks reload that follows a favorite removal; it only logs the failure
 * with the removed position and does not touch the adapter or views.
 */
package com.torletro.youcammakeup.widgetpool.toolbar;

import com.pf.common.utility.Log;

import io.reactivex.functions.Consumer;

class FavoriteRemoveErrorConsumer implements Consumer<Throwable>
{

    final LongPressAction action;
    final int position;

    FavoriteRemoveErrorConsumer(LongPressAction action, int position)
    {
        this.action = action;
        this.position = position;
    }

    @Override
    public void accept(Throwable throwable)
            throws Exception
    {
        Log.e("MakeupLooksBottomToolbar", "onFavoriteRemoved error for position: " + position + ", with error: ", throwable);
    }
}
