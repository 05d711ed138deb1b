/*
 * Eyewear variant of the ZenvaRia accessory panel: each override ties a base-class hook to the
 * eyewear slot of the current makeup state, the Stylist eyewear methods or the EYE_WEAR category.
 * applySku stores a fresh EyeWearState for a chosen SKU, while the preview and SKU Completables
 * later copy the stylist's eyewear state back and push drawing data to it. createResultIntent and
 * prepareResultIntent build the intent for the eyewear store page and fill its download-category
 * extras.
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

public class EyewearPanel extends ZenvaRia{
    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_WEAR;
    }

    @Override
    public Stylist.StylistFeature getStylistMode() {
        return Stylist.getInstance().eyewearFeature;
    }

    @Override
    public AbstractMakeupState.BaseEffect getMakeupState() {
        return getCurrentMakeupState().getEyeWearMakeup();
    }

    @Override
    public YMKPrimitiveData.Mask getMask() {
        // Returns null instead of throwing when no eyewear effect is applied, so callers must
        // accept a null mask.
        return getCurrentMakeupState().getEyeWearMakeup() == null ? null : getCurrentMakeupState().getEyeWearMakeup().getMask();
    }

    @Override
    public String getSelectedKey() {
        // Null when no eyewear is applied; otherwise the SKU GUID from the applied effect's
        // metadata, which onSkuMetadataLoaded hands to selectEyewear.
        return getCurrentMakeupState().getEyeWearMakeup() == null ? null : getCurrentMakeupState().getEyeWearMakeup().getMetadata().getSkuGuid();
    }

    @Override
    public Intent createResultIntent() {
        Log.debug("EyewearPanel", "startIAPWebViewActivity");
        // Throws if getActivity() is null, unlike prepareResultIntent, which skips its extras in that case.
        Intent result = IntentLauncher.buildBackTargetIntent(
                Objects.requireNonNull(getActivity()),
                IAPWebStoreHelper.buildStoreUrl(CategoryType.EYE_WEAR.categoryName, "photoedit_eyewear"),
                true);
        return result;
    }

    @Override
    public void onSkuMetadataLoaded(Collection<SkuMetadata> meta) {
        // Pushes the current state for the face given by ZenvaRia.getFaceIndex() into the stylist
        // and refreshes it; selection and the applied flag follow only when an eyewear effect
        // exists, so with none they are left as they were.
        stylist.updateEyewear(getCurrentMakeupState(), ZenvaRia.getFaceIndex());
        stylist.refreshEyewear();
        if (getCurrentMakeupState().getEyeWearMakeup() != null) {
            boolean newTag = getCurrentMakeupState().getEyeWearMakeup().isNewTag();
            stylist.selectEyewear(getSelectedKey(), newTag);
            stylist.setAccessoryApplied(true);
        }
    }

    @Override
    public void refreshZenvaRia() {
        // Only sends a page-view event for the EyeWear feature under the beautify lobby tab; no
        // panel state changes here.
        YMKPageViewFeatureRoomEvent.create().feature(YMKFeatures.EventFeature.EyeWear).lobbyTab(YMKPageViewFeatureRoomEvent.LobbyTab.beautify).send();
    }

    @Override
    public void setPreviewEnabled(boolean isOn) {
        stylist.setEyewearPreviewEnabled(isOn);
    }

    @Override
    public void applySku(SkuMetadata sku) {
        UITransform uiTransform = new UITransform();
        // Replaces any current eyewear effect with one built from the SKU, an empty pattern
        // string, a new default UITransform and false.
        getCurrentMakeupState().setEyeWearMakeup(new AbstractMakeupState.EyeWearState(sku, "", uiTransform, false));
    }

    @Override
    public void prepareResultIntent(Intent intent) {
        // Extras are added only while getActivity() is non-null; otherwise the intent passed in is
        // left unchanged.
        if (getActivity() != null) {
            final CategoryType category = CategoryType.EYE_WEAR;
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_ID", CategoryType.getCategoryId(category));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_NAME", getString(R.string.accessories_eyewear));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_TYPE", category);
        }
    }

    @Override
    public Completable createPreviewObservable() {
        // The runnable is deferred, so the state is written only when the returned Completable is
        // subscribed.
        return Completable.fromRunnable(this::applyEyewearState);
    }

    /**
     * Overwrites the makeup state's eyewear with whatever the stylist currently holds, including
     * anything applySku stored earlier.
     */
    public final void applyEyewearState() {
        final AbstractMakeupState.EyeWearState eyeWearState = stylist.getEyewearState();
        getCurrentMakeupState().setEyeWearMakeup(eyeWearState);
    }

    @Override
    public Completable createSkuObservable(String skuGuid) {
        return Completable.fromRunnable(()-> refreshAccessoryPreview(skuGuid));
    }

    public final void refreshAccessoryPreview(String skuGuid) {
        // Drawing data comes from the eyewear drawing controller only when VenusHelper has an
        // eyewear transform; otherwise the stylist receives null.
        stylist.setEyewearDrawingData(VenusHelper.getInstance().getEyewearTransform() == null ? null : AccessoryDrawingCtrl.getController(getBeautyMode()).getDrawingData());

        // A null or empty GUID means no SKU is chosen, so the drawing controller is also cleared,
        // after the drawing data above was already set.
        if (TextUtils.isEmpty(skuGuid)) {
            AccessoryDrawingCtrl.clear();
        }
    }

    @Override
    public MakeupState createDataEditState() {
        // The eyewear check below reads the current state, and the pattern ID is then reset to an
        // empty string on the new state's eyewear.
        final MakeupState dataEditState = new MakeupState(getCurrentMakeupState());

        if (getMakeupState() != null) {
            dataEditState.getEyeWearMakeup().setPatternId("");
        }
        return dataEditState;
    }

    @Override
    public void onPreviewReady() {
        // Repeats the stylist update that onSkuMetadataLoaded starts with, using the current state
        // and face index once the preview is ready.
        stylist.updateEyewear(getCurrentMakeupState(), ZenvaRia.getFaceIndex());
    }
}
