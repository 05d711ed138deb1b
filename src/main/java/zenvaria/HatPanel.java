/*
 * Hat variant of the ZenvaRia accessory panel: each override binds a base-class hook to the hat
 * slot of the current makeup state, the Stylist hat methods or the HAT category. applySku stores a
 * new HatSetting for a chosen SKU, and the preview and SKU Completables copy the stylist's hat
 * state back and update its drawing data. Compared with the eyewear panel, the store intent passes
 * false, prepareResultIntent also asks the download page to hide its top new tab, and the two
 * helpers behind the Completables are private.
 */
package zenvaria;

import android.content.Intent;
import android.text.TextUtils;

import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.database.ymk.types.CategoryType;
import com.torletro.youcammakeup.jniproxy.UITransform;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper;
import com.torletro.youcammakeup.widgetpool.accessorypreviewview.AccessoryDrawingCtrl;
import com.torletro.youcammakeup.widgetpool.panel.ng.accessory.ZenvaRia;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Collection;
import java.util.Objects;

import app.multilayer.IntentLauncher;
import io.reactivex.Completable;

public class HatPanel extends ZenvaRia {

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.HAT;
    }

    @Override
    public Stylist.StylistFeature getStylistMode() {
        return Stylist.getInstance().hatFeature;
    }

    @Override
    public AbstractMakeupState.BaseEffect getMakeupState() {
        return getCurrentMakeupState().getHatState();
    }

    @Override
    public YMKPrimitiveData.Mask getMask() {
        // Null when no hat is applied, so callers must handle a missing mask rather than expect an
        // empty one.
        return getCurrentMakeupState().getHatState() == null ? null : getCurrentMakeupState().getHatState().getMask();
    }

    @Override
    public String getSelectedKey() {
        // Null when no hat is applied; otherwise the applied hat's SKU GUID, which
        // onSkuMetadataLoaded passes to selectHat as the item to highlight.
        return getCurrentMakeupState().getHatState() == null ? null : getCurrentMakeupState().getHatState().getMetadata().getSkuGuid();
    }

    @Override
    public Intent createResultIntent() {
        Log.debug("HatPanel", "startIAPWebViewActivity");
        // The store URL uses the ACCESSORY category name, while prepareResultIntent sends the HAT
        // category. Throws if getActivity() is null.
        Intent result = IntentLauncher.buildBackTargetIntent(
                Objects.requireNonNull(getActivity()),
                IAPWebStoreHelper.buildStoreUrl(CategoryType.ACCESSORY.categoryName, ""),
                false);
        return result;
    }

    @Override
    public void onSkuMetadataLoaded(Collection<SkuMetadata> meta) {
        // Syncs and refreshes the stylist for the face from ZenvaRia.getFaceIndex(); only when a
        // hat is applied is it selected and the applied flag set, otherwise both stay as they
        // were.
        stylist.updateHat(getCurrentMakeupState(), ZenvaRia.getFaceIndex());
        stylist.refreshHat();
        if (getCurrentMakeupState().getHatState() != null) {
            boolean newTag = getCurrentMakeupState().getHatState().isNewTag();
            stylist.selectHat(getSelectedKey(), newTag);
            stylist.setAccessoryApplied(true);
        }
    }

    @Override
    public void refreshZenvaRia() {
        // Only sends a page-view event for the Hat feature under the beautify lobby tab.
        YMKPageViewFeatureRoomEvent.create().feature(YMKFeatures.EventFeature.Hat).lobbyTab(YMKPageViewFeatureRoomEvent.LobbyTab.beautify).send();
    }

    @Override
    public void setPreviewEnabled(boolean isOn) {
        stylist.setHatPreviewEnabled(isOn);
    }

    @Override
    public void applySku(SkuMetadata sku) {
        UITransform uiTransform = new UITransform();
        // Any existing hat is replaced by a setting built from the SKU, an empty pattern string, a
        // new default UITransform and false.
        getCurrentMakeupState().setHatAccessory(new AbstractMakeupState.HatSetting(sku, "", uiTransform, false));
    }

    @Override
    public void prepareResultIntent(Intent intent) {
        // When getActivity() is null no extras are added, and the caller gets the intent
        // unchanged.
        if (getActivity() != null) {
            final CategoryType category = CategoryType.HAT;
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_ID", CategoryType.getCategoryId(category));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_NAME", getString(R.string.accessories_hat));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_TYPE", category);
            // Among the two accessory panels, only the hat panel adds this flag.
            intent.putExtra("KEY_EXTRA_DOWNLOAD_HIDE_TOP_NEW_TAB", true);
        }
    }

    @Override
    public Completable createPreviewObservable() {
        // Nothing runs until the Completable is subscribed; then the stylist's hat state is
        // written into the makeup state.
        return Completable.fromRunnable(this::applyHatState);
    }

    @Override
    public Completable createSkuObservable(String skuGuid) {
        // The GUID is captured by the lambda and used only when the Completable is subscribed.
        return Completable.fromRunnable(()-> refreshAccessoryPreview(skuGuid));
    }

    /**
     * Overwrites the makeup state's hat with the stylist's current setting, replacing anything
     * applySku put there.
     */
    private void applyHatState() {
        final AbstractMakeupState.HatSetting hatSetting = stylist.getHatState();
        getCurrentMakeupState().setHatAccessory(hatSetting);
    }

    private void refreshAccessoryPreview(String skuGuid) {
        // Without a hat transform from VenusHelper, the stylist's hat drawing data is set to null
        // instead of the controller's data.
        stylist.setHatDrawingData(VenusHelper.getInstance().getHatTransform() == null ? null : AccessoryDrawingCtrl.getController(getBeautyMode()).getDrawingData());

        // TextUtils.isEmpty treats both null and "" as no SKU, and in that case the drawing
        // controller is cleared too.
        if (TextUtils.isEmpty(skuGuid)) {
            AccessoryDrawingCtrl.clear();
        }
    }

    @Override
    public MakeupState createDataEditState() {
        // The pattern GUID is reset only when the current state has a hat effect, which keeps
        // getHatState() from being read when it is absent.
        final MakeupState dataEditState = new MakeupState(getCurrentMakeupState());

        if (getMakeupState() != null) {
            dataEditState.getHatState().setPatternId("");
        }
        return dataEditState;
    }

    @Override
    public void onPreviewReady() {
        // Same stylist update that onSkuMetadataLoaded begins with, run again once the preview
        // reports it is ready.
        stylist.updateHat(getCurrentMakeupState(), ZenvaRia.getFaceIndex());
    }
}
