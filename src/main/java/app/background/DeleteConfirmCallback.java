/*
 * Handles arc-menu actions for a long-pressed background item. Only removal acts, and the other
 * two callbacks just log. For a database-backed item it looks up background names for the item's
 * guid, then on the main thread either removes the item at once or asks the user first. Removal
 * falls back to the default original background if that guid is current, deletes its data on the
 * database scheduler and then reloads the adapter's items. Each subscription goes to the panel's
 * addDisposable.
 */
package app.background;

import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.multilayer.DatabaseHelper;

import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.camera.panel.paging.BackgroundItem;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;

import com.pf.common.rx.ErrorHandler;

import java.util.Collections;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;

import w.dialogs.AlertDialog;
import io.reactivex.Completable;
import io.reactivex.internal.functions.Functions;

public class DeleteConfirmCallback implements EditViewActivity.LifecycleCallbacks {
    private final LongPressRunnable longPressRunnable;
    private final BackgroundItem backgroundItem;

    public DeleteConfirmCallback(final LongPressRunnable longPressRunnable, final BackgroundItem backgroundItem) {
        this.longPressRunnable = longPressRunnable;
        this.backgroundItem = backgroundItem;
    }


    @Override
    public void onPresetRemoved() {
        Log.debug("BackgroundPanel", "onArcDelete");

        // Only database items are handled. Removing any other kind of item does nothing.
        if (backgroundItem instanceof BackgroundItem.DatabaseBackgroundItem) {
            final String guid = ((BackgroundItem.DatabaseBackgroundItem)backgroundItem).getGuid();
            longPressRunnable.listener.backgroundPanel.addDisposable(PanelDataCenter.getBackgroundNamesByFilterAsync(guid)
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(
                            list -> confirmDelete(guid, list), ErrorHandler.DEFAULT));
        }

    }
    
    private void removeItem(final String guid, @NonNull final List<String> fileList) {
        // If the deleted background is the one in use, selection moves to the default original
        // background first. useMask is then re-read from the edit state so it follows the new
        // selection.
        if (TextUtils.equals(guid, longPressRunnable.listener.backgroundPanel.getCurrentGuid())) {
            BackgroundPanel.setSelection(longPressRunnable.listener.backgroundPanel, new BackgroundPanel.SelectedBackground("default_original_background", true));
            longPressRunnable.listener.backgroundPanel.useMask = longPressRunnable.listener.backgroundPanel.getDataEditState().isMaskApplied();
        }
        
        // The delete runs on the database scheduler, and andThen chains the adapter reload, so
        // items reload only after the delete completes. Errors from either stage go to the default
        // handler.
        longPressRunnable.listener.backgroundPanel.addDisposable(Completable.fromRunnable(() -> clearPanelData(guid, fileList))
                .subscribeOn(DatabaseHelper.SCHEDULER)
                .andThen(BackgroundPanel.getBackgroundAdapter(longPressRunnable.listener.backgroundPanel).loadBackgroundItems(longPressRunnable.listener.backgroundPanel.hasCustomBackground())).subscribe(Functions.EMPTY_ACTION, ErrorHandler.DEFAULT));
    }

    private static void clearPanelData(final String guid, @NonNull final List<String> fileList) {
        // Deletes through a one-element guid list together with the given file names.
        PanelDataCenter.deleteBackgrounds(Collections.singletonList(guid), fileList);
    }


    private void confirmDelete(final String guid, @NonNull final List<String> fileList) {
        // Without a live activity no dialog can be shown, and with no names there is nothing to
        // list, so both cases remove at once with an empty file list.
        if (!ConditionalGuards.isActivityAlive(longPressRunnable.listener.backgroundPanel.getActivity()) || CollectionUtils.isCollectionEmpty(fileList)) {
            removeItem(guid, Collections.emptyList());
            return;
        }

        // Yes removes the item with the fetched file names. No passes a null listener, so nothing
        // is deleted.
        new AlertDialog.ThemedBuilder(longPressRunnable.listener.backgroundPanel.getActivity())
                .setNoTitleStyle()
                .setMessage(R.string.beautifier_download_delete_warning)
                .setPositiveButton(
                        R.string.btn_yes,
                        (dialog, which) -> onDeleteConfirmed(guid, fileList, dialog, which))
                .setNegativeButton(R.string.btn_no, null)
                .show4();
    }

    @SuppressWarnings("unused")
    private void onDeleteConfirmed(final String guid, final List<String> fileList, DialogInterface d, int res) {
        removeItem(guid, fileList);
    }
    
    
    @Override
    public void onPresetApplied() {
        Log.debug("BackgroundPanel", "onArcHide");
    }

    @Override
    public void onPresetFavorited() {
        Log.debug("BackgroundPanel", "onArcAdd");
    }

}
