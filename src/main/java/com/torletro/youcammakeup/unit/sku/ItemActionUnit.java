/*
 * Connects a product list adapter's button slots to SKU link actions, and its edit mode to
 * deletion, for one SkuPanel. bindItemHolder installs four ItemHolder selection filters. When a
 * row's button fires, matches resolves the row's SKU item and event feature, notifies the panel's
 * item-action listener and runs the optional completion. It then checks the network and calls the
 * matching perform method, which forwards to the ItemAction created in the constructor. bindPanel
 * installs edit-mode, dismiss and delete handlers that drive a PanelCallback. startIapWebView
 * opens the store with category extras.
 */
package com.torletro.youcammakeup.unit.sku;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.pattern.ProductListAdapter;
import app.pattern.SelectableAdapter;
import com.torletro.youcammakeup.database.ymk.types.CategoryType;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.utility.DownloadUseUtils;
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKFeatures;

import java.net.URI;

import io.reactivex.Observable;
import app.multilayer.IntentLauncher;
import w.BarrierView;
import w.dialogs.AlertDialog;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class ItemActionUnit {
    private static final String TAG = "ItemActionUnit";

    public final SkuPanel panel;

    /**
     * Enables every action until setChecker replaces it; bound holders read this field at click
     * time, so a later setChecker also affects adapters that are already bound.
     */
    public Checker checker = Checker.ALWAYS;
    /**
     * Assigned by the constructor through initItemAction; all four perform methods call through
     * it.
     */
    public ItemAction itemAction;

    /**
     * Selection filter for one button type: subclasses supply performAction, which notifies the
     * listener, and performDirect, which runs the link action once the network is up.
     */
    static abstract public class ItemHolder implements SelectableAdapter.SelectionFilter {
        @NonNull
        public final ProductListAdapter<?, ?, ?> itemSource;
        @Nullable
        public final ItemSubType subType;
        @NonNull
        public final Activity activity;

        @Nullable
        public Runnable completion;

        public ItemHolder(@NonNull Activity activity,
                          @NonNull ProductListAdapter<?, ?, ?> itemSource, @Nullable ItemSubType subType) {
            this.activity = activity;
            this.itemSource = itemSource;
            this.subType = subType;
        }

        public static boolean isSkuItemValid(SkuUnit.ItemHolder<?> item) {
            // An item without a button holder has no name for its links and events, so it is
            // logged with a stack trace and rejected.
            if (item.getButtonHolder() == null) {
                Log.warn(TAG, "SkuUnit.ItemHolder.getSkuItem() is null! It might be database/template broken issue. skuGUID=" + item.getSkuGuid(), new Throwable("Sku item is null."));
                return false;
            }
            return true;
        }

        @Override
        public final boolean matches(SelectableAdapter.SelectableViewHolder holder) {
            int position = holder.getPosition();
            // A position of -1 means the holder has no row, so the click is not consumed.
            if (position == -1) return false;

            SkuUnit.ItemHolder<?> item = resolveItem(holder);
            YMKFeatures.EventFeature eventFeature = resolveFeature(holder);

            if (item.isBuiltin() && item.hasShopping()) {
                // Builtin items with shopping skip the validity check.
                dispatchAction(item, eventFeature);
            } else if (isSkuItemValid(item)) {
                dispatchAction(item ,eventFeature);
            }

            // Returns true even when an invalid item was skipped, so the click still counts as
            // handled.
            return true;
        }

        /**
         * Order matters: listener, then completion, then the network-gated action. The completion
         * therefore runs before the link opens, even when the network is down.
         */
        public final void dispatchAction(SkuUnit.ItemHolder<?> item ,YMKFeatures.EventFeature eventFeature) {
            performAction(item, eventFeature);
            runCompletion();
            checkNetworkAndRun(item);
        }

        public abstract void performAction(SkuUnit.ItemHolder<?> item, YMKFeatures.EventFeature eventFeature);
        public abstract void performDirect(SkuUnit.ItemHolder<?> item);

        public final void checkNetworkAndRun(SkuUnit.ItemHolder<?> item) {
            // With no network a dialog offers Retry, which re-enters this method and checks again;
            // Cancel drops the action. performAction and the completion are not repeated on retry.
            if (YMKNetworkAPI.isNetworkAvailable())
                performDirect(item);
            else {
                new AlertDialog.ThemedBuilder(activity)
                    .setNoTitleStyle().setMessage(R.string.network_not_available)
                    .setPositiveButton(R.string.more_retry,
                            (dialog, which) -> onRetryClick(item, dialog, which))
                    .setNegativeButton(R.string.dialog_Cancel, null)
                    .show();
            }
        }

        public final void onRetryClick(@NonNull SkuUnit.ItemHolder<?> item, DialogInterface dialog, int which) {
            checkNetworkAndRun(item);
        }

        public final void runCompletion() {
            if (completion != null) {
                completion.run();
            }
        }

        public final YMKFeatures.EventFeature resolveFeature(SelectableAdapter.SelectableViewHolder holder) {
            // Reads the adapter item at the holder's current position and expects a ProductItem
            // there.
            ProductListAdapter.ProductItem item = (ProductListAdapter.ProductItem) itemSource.getItem(holder.getPosition());
            BeautyMode beautyMode = item.getBeautyMode();
            // Without a sub type, these two modes fall back to the beauty mode's own feature, like
            // every other mode.
            if ((beautyMode == BeautyMode.FACE_CONTOUR || beautyMode == BeautyMode.EYE_LASHES) && subType != null) {
                // 'ItemSubType' is necessary for differentiation.
                return subType.getEventFeature();
            }
            return beautyMode.getEventFeature();
        }

        public final SkuUnit.ItemHolder<?> resolveItem(SelectableAdapter.SelectableViewHolder holder) {
            ProductListAdapter.ProductItem item = (ProductListAdapter.ProductItem) itemSource.getItem(holder.getPosition());
            return item.getSkuItem();
        }

        public void setCompletion(@Nullable Runnable completion) {
            this.completion = completion;
        }
    }

    public final void initItemAction() {
        // Called from the constructor; replacing itemAction later changes what every perform
        // method and static action helper does.
        itemAction = new GenericItemAction();
    }

    public final void performFreeSample(SkuUnit.ItemHolder<?> item) {
        itemAction.openFreeSample(getActivity(), item);
    }

    public final void performMoreInfo(SkuUnit.ItemHolder<?> item) {
        itemAction.openMoreInfo(getActivity(), item);
    }

    public final void performWebOpen(SkuUnit.ItemHolder<?> item) {
        itemAction.openWeb(getActivity(), item);
    }

    public final void performShoppingCart(SkuUnit.ItemHolder<?> item) {
        itemAction.openShoppingCart(getActivity(), item);
    }

    public void setChecker(Checker checker) {
        this.checker = checker;
    }

    public interface Checker {
        /**
         * @return whether item actions may run.
         */
        boolean isEnabled();

        /**
         * The default checker; it lets every action run.
         */
        Checker ALWAYS = () -> true;
    }

    /**
     * An interface which controls the panel's basics.
     */
    public interface PanelCallback {
        /**
         * @return true if the panel has locked its state.
         */
        boolean isPanelLocked();

        /**
         * Close the panel.
         */
        void dismiss();

        /**
         * Sets the touch listener of the panel.
         * @param listener customised touch listener.
         */
        void setTouchListener(BarrierView.OnBarrierTouchListener listener);
    }

    public ItemActionUnit(SkuPanel panel) {
        this.panel = panel;
        initItemAction();
    }

    /**
     * Picks the check DeleteHandler runs before deleting: true uses checkPatternAsync and false
     * uses hasPaletteAsync. It is non-final, so a subclass can switch it.
     */
    public boolean usesDefaultPanelData() {
        return true;
    }

    public <T extends ProductListAdapter<?, ?, ?>> T bindDefault(@NonNull T itemSource) {
        return bindItemHolder(itemSource, null, null, null);
    }

    public <T extends ProductListAdapter<?, ?, ?>> T bindWithSubType(@NonNull T itemSource, @Nullable ItemSubType subType) {
        return bindItemHolder(itemSource, null, null, subType);
    }

    /**
     * All four holders share the same adapter, sub type and completion. Slots map as follows: info
     * to more info, buy to shopping cart, third to free sample, fourth to web. A non-null
     * normalFilter takes the buy slot in place of the cart holder.
     */
    public <T extends ProductListAdapter<?, ?, ?>> T bindItemHolder(@NonNull T itemSource, @Nullable Runnable completion, @Nullable SelectableAdapter.SelectionFilter normalFilter, @Nullable ItemSubType subType) {
        ItemHolder infoHolder = new ItemHolder(getActivity(), itemSource, subType) {
            @Override
            public void performAction(SkuUnit.ItemHolder<?> item, YMKFeatures.EventFeature eventFeature) {
                // Each holder tests the checker separately in performAction and performDirect, so
                // a checker that changes between the two calls can let one run without the other.
                if (checker.isEnabled()) panel.getItemActionListener().onMoreInfoClick(item, eventFeature);
            }

            @Override
            public void performDirect(SkuUnit.ItemHolder<?> item) {
                if (checker.isEnabled()) performMoreInfo(item);
            }
        };
        ItemHolder cartHolder = new ItemHolder(getActivity(), itemSource, subType) {
            @Override
            public void performAction(SkuUnit.ItemHolder<?> item, YMKFeatures.EventFeature eventFeature) {
                if (checker.isEnabled()) panel.getItemActionListener().onShoppingCartClick(item, eventFeature);
            }

            @Override
            public void performDirect(SkuUnit.ItemHolder<?> item) {
                if (checker.isEnabled()) performShoppingCart(item);
            }
        };
        ItemHolder sampleHolder = new ItemHolder(getActivity(), itemSource, subType) {
            @Override
            public void performAction(SkuUnit.ItemHolder<?> item, YMKFeatures.EventFeature eventFeature) {
                if (checker.isEnabled()) panel.getItemActionListener().onFreeSampleClick(item, eventFeature);
            }

            @Override
            public void performDirect(SkuUnit.ItemHolder<?> item) {
                if (checker.isEnabled()) performFreeSample(item);
            }
        };
        ItemHolder webOpenHolder = new ItemHolder(getActivity(), itemSource, subType) {
            @Override
            public void performAction(SkuUnit.ItemHolder<?> item, YMKFeatures.EventFeature eventFeature) {
                if (checker.isEnabled()) panel.getItemActionListener().onWebClick(item, eventFeature);
            }

            @Override
            public void performDirect(SkuUnit.ItemHolder<?> item) {
                if (checker.isEnabled()) performWebOpen(item);
            }
        };

        infoHolder.setCompletion(completion);
        cartHolder.setCompletion(completion);
        sampleHolder.setCompletion(completion);
        webOpenHolder.setCompletion(completion);

        itemSource.setInfoAction(infoHolder);
        itemSource.setBuyAction(normalFilter != null ? normalFilter : cartHolder);
        itemSource.setThirdAction(sampleHolder);
        itemSource.setFourthAction(webOpenHolder);
        return itemSource;
    }

    /*
     * Set the callbacks which controls the panel's basics for a 'Item Source'.
     */
    public <T extends ProductListAdapter<?, ?, ?>> T bindPanel(@NonNull T itemSource, @NonNull PanelCallback holder) {
        // Entering edit mode registers a barrier touch listener on the panel through the callback.
        itemSource.setEditModeAction(new SelectableAdapter.SelectionFilter() {
            public final BarrierView.OnBarrierTouchListener listener =
                    (view, event, isEnv) -> onBarrierTouch(holder, itemSource, view, event, isEnv);

            @Override
            public boolean matches(SelectableAdapter.SelectableViewHolder vh) {
                holder.setTouchListener(listener);
                return true;
            }

            public static boolean onBarrierTouch(PanelCallback holder, ProductListAdapter<?, ?, ?> item,
                                                 View view, MotionEvent event, boolean isEnv) {
                // A touch with isEnv true is not consumed; any other touch dismisses the panel
                // and, unless the panel is locked, also leaves edit mode.
                if (isEnv) return false;
                holder.dismiss();
                if (!holder.isPanelLocked()) {
                    item.disableEditMode();
                }
                return true;
            }
        });
        // Back/dismiss only closes the panel and consumes the event.
        itemSource.setDismissAction(vh -> onPanelBack(holder, vh));
        itemSource.setPrimaryAction(new DeleteHandler<>(itemSource, holder));
        return itemSource;
    }

    public static boolean onPanelBack(PanelCallback holder, SelectableAdapter.SelectableViewHolder vh) {
        holder.dismiss();
        return true;
    }

    /**
     * Hook called after each deletion with whether the deleted row was the selected one; empty
     * here, so subclasses can override it.
     */
    public void onItemDeleted(boolean deleteCurrent, String productGuid) {
    }

    /**
     * Inner class so it can reach the unit's usesDefaultPanelData, getActivity and onItemDeleted.
     */
    final public class DeleteHandler<T extends ProductListAdapter<?, ?, ?>> implements SelectableAdapter.SelectionFilter {
        public final T item;
        public final PanelCallback panelCallback;

        public DeleteHandler(T item, PanelCallback holder) {
            this.item = item;
            this.panelCallback = holder;
        }

        public void onPositionDeleted(int position, boolean deleteCurrent, String productGuid) {
            item.removeItem(position);
            Log.debug("OnItemDeleted", " deletePosition: " + position);
            onItemDeleted(deleteCurrent, productGuid);
        }

        @Override
        public boolean matches(SelectableAdapter.SelectableViewHolder vh) {
            // The product GUID is read at click time; the check then runs asynchronously, so
            // matches returns true before any deletion happens.
            final ProductListAdapter.ProductItem toDelete = (ProductListAdapter.ProductItem) item.getItem(vh.getPosition());
            final String productGuid = toDelete.getProductId();
            Observable<Boolean> checker =
                usesDefaultPanelData() ? PanelDataCenter.checkPatternAsync(productGuid) : PanelDataCenter.hasPaletteAsync(productGuid);
            // The check result is delivered on the scheduler returned by AndroidSchedulers.mainThread() before
            // confirmDelete runs.
            checker
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(old -> confirmDelete(productGuid, old), com.pf.common.rx.ErrorHandler.DEFAULT);

            return true;
        }

        public final void confirmDelete(String productGuid, Boolean old) {
            // When the check emits true, a confirmation dialog is shown and only Yes deletes;
            // false deletes at once.
            if (old) {
                new AlertDialog.ThemedBuilder(getActivity())
                        .setNoTitleStyle()
                        .setMessage(R.string.beautifier_download_delete_warning)
                        .setPositiveButton(R.string.btn_yes, (dialog, which) -> onDeleteConfirm(productGuid, dialog, which))
                        .setNegativeButton(R.string.btn_no, null)
                        .show();
            } else {
                deleteItem(productGuid);
            }
        }

        public final void deleteItem(String productGuid) {
            removeFromDb(productGuid);
            // If edit mode is still on and no purchasable item is left, the panel closes and edit
            // mode ends.
            if (item.isEditMode() && !item.hasPurchasableItem()) {
                panelCallback.dismiss();
                item.disableEditMode();
            }
        }

        public final void onDeleteConfirm(String productGuid, DialogInterface dialog, int which) {
            deleteItem(productGuid);
        }

        public final void removeFromDb(String productGuid) {
            int currentSuccessor = item.getFirstSelected();
            int toDelete = item.indexOfProductId(productGuid);
            boolean deleteCurrent = currentSuccessor == toDelete;
            // Adjusts the selection before removal. With nothing selected (-1) the selection is
            // cleared. Otherwise a selection at or after the deleted row moves back one, with a
            // floor of 0. For example, selected 3 with 1 deleted gives 2; selected 2 with 2
            // deleted gives 1 and deleteCurrent is true; selected 0 with 0 deleted gives -1,
            // clamped to 0. If the GUID is not found (toDelete -1) the selection stays put.
            if (currentSuccessor == -1) {
                item.clearSelection();
            } else {
                if (toDelete >= 0 && currentSuccessor >= toDelete)
                    --currentSuccessor;
                item.setSelectedPosition(Math.max(0, currentSuccessor));
            }

            // The PanelDataCenter call is subscribed without waiting for it, and its emitted value
            // is only logged; the adapter row is removed right away.
            PanelDataCenter.observeMakeupState(usesDefaultPanelData(), productGuid)
                    .subscribe(old -> Log.debug(TAG, "deleteFromDb " + productGuid + ": " + old), com.pf.common.rx.ErrorHandler.DEFAULT);

            onPositionDeleted(toDelete, deleteCurrent, productGuid);
        }
    }

    public final void startIapWebStore(CategoryType categoryType, String categoryName, String groupNo) {
        startIapWebView(categoryType, categoryName, groupNo, false);
    }

    public final void startIapWebView(CategoryType categoryType, String categoryName, String groupNo, boolean toMyProduct) {
        // The listener is told about the store opening before the intent is built. toMyProduct
        // picks the my-product URL over the store URL. The URL uses categoryType.categoryName,
        // while the categoryName argument only goes to the log and the extras.
        panel.getItemActionListener().onStoreOpen();
        long categoryId = CategoryType.getCategoryId(categoryType);
        Log.debug(TAG, "startIAPWebViewActivity. category:" + categoryName);

        String url = toMyProduct ? IAPWebStoreHelper.buildMyProductUrl(categoryType.categoryName, groupNo)
                : IAPWebStoreHelper.buildStoreUrl(categoryType.categoryName, groupNo);
        Intent intent = IntentLauncher.buildBackTargetIntent(getActivity(), url, false);

        intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_ID", categoryId);
        intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_NAME", categoryName);
        intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_TYPE", categoryType);
        intent.putExtra("KEY_EXTRA_DOWNLOAD_BACK_TO_MAIN", false);
        intent.putExtra("KEY_EXTRA_DOWNLOAD_HIDE_TOP_NEW_TAB", false);
        DownloadUseUtils.markDownloadUse(intent, true);
        panel.launchActivity(intent);
    }

    public final Activity getActivity() {
        return panel.getActivity();
    }

    /**
     * Static forwarders to the unit's activity, checker, panel and perform methods, for callers
     * holding a unit reference.
     */
    public static Activity getHostActivity(ItemActionUnit self) {
        return self.getActivity();
    }

    public static Checker getChecker(ItemActionUnit self) {
        return self.checker;
    }

    public static SkuPanel getPanel(ItemActionUnit self) {
        return self.panel;
    }

    public static void freeSampleAction(ItemActionUnit self, SkuUnit.ItemHolder<?> item) {
        self.performFreeSample(item);
    }

    public static void moreInfoAction(ItemActionUnit self, SkuUnit.ItemHolder<?> item) {
        self.performMoreInfo(item);
    }

    public static void shoppingCartAction(ItemActionUnit self, SkuUnit.ItemHolder<?> item) {
        self.performShoppingCart(item);
    }

    public static void webAction(ItemActionUnit self, SkuUnit.ItemHolder<?> item) {
        self.performWebOpen(item);
    }

    public static boolean hasUri(URI feedbackUri) {
        // Same rule as GenericItemAction.isValidUri: null or empty counts as absent.
        return feedbackUri != null && !feedbackUri.toString().isEmpty();
    }
}
