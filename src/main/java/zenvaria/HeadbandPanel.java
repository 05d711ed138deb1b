/*
 * Drives the hair band accessory panel by keeping one hair band layer in step between the current
 * makeup state and the shared stylist. initStylist loads and applies the stylist, then sets the
 * selected SKU's applied state from the layer's active flag. applySku stores a new layer with a
 * blank transform, and loadStateFromStylist copies the stylist's layer back. updateAccessory
 * refreshes the stylist's drawing data. The Completables set no scheduler, so their actions run on
 * whichever thread subscribes.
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

import io.reactivex.Completable;
import app.multilayer.IntentLauncher;

public class HeadbandPanel extends ZenvaRia {
    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.HAIR_BAND;
    }

    @Override
    public Stylist.StylistStage getStylistStage() {
        return Stylist.getInstance().hairBandStage;
    }

    @Override
    public AbstractMakeupState.BaseEffect getCurrentEffect() {
        return getCurrentMakeupState().getHairBandState();
    }

    @Override
    public YMKPrimitiveData.Mask getMask() {
        // Null when no hair band layer is set; getSelectedKey follows the same rule and returns
        // the layer's SKU GUID.
        return getCurrentMakeupState().getHairBandState() == null ? null : getCurrentMakeupState().getHairBandState().getMask();
    }

    @Override
    public String getSelectedKey() {
        return getCurrentMakeupState().getHairBandState() == null ? null : getCurrentMakeupState().getHairBandState().getMetadata().getSkuGuid();
    }

    @Override
    public Intent createIapIntent() {
        Log.debug("HeadbandPanel", "startIAPWebViewActivity");
        // Throws NullPointerException when no activity is attached. The URL comes from
        // buildCategoryUrl with a fixed tag, not from the subcategory builder that the earrings
        // and necklace panels use.
        return IntentLauncher.buildBackTargetIntent(Objects.requireNonNull(getActivity()), IAPWebStoreHelper.buildCategoryUrl(CategoryType.HAIR_BAND.categoryName, "photoedit_headband"), false);
    }

    @Override
    public void initStylist(Collection<SkuMetadata> allHeadbands) {
        stylist.loadHairBand(getCurrentMakeupState(), ZenvaRia.getFaceIndex());
        stylist.applyHairBand();
        if (getCurrentMakeupState().getHairBandState() != null) {
            // The layer's isActive value becomes the applied state, keyed by the raw SKU GUID with
            // no toStylistKey lookup. Nothing is set when no layer exists.
            boolean flip = getCurrentMakeupState().getHairBandState().isActive();
            stylist.setHairBandApplied(getSelectedKey(), flip);
            stylist.setAccessoryUpdated(true);
        }
    }

    @Override
    public void sendPageViewEvent() {
        YMKPageViewFeatureRoomEvent.newBuilder()
                .feature(YMKFeatures.EventFeature.HairBand)
                .lobbyTab(YMKPageViewFeatureRoomEvent.LobbyTab.beautify)
                .send();
    }

    @Override
    public void setFlipped(boolean isFlipped) {
        stylist.setHairBandFlipped(isFlipped);
    }

    @Override
    public void applySku(SkuMetadata metadata) {
        final UITransform transform = new UITransform();
        // The new layer holds the SKU with an empty string, a fresh UITransform and false for its
        // flag.
        getCurrentMakeupState().setHairBandAccessory(new AbstractMakeupState.HairBandState(metadata, "", transform, false));
    }

    @Override
    public void putDownloadExtras(Intent intent) {
        // Without an activity the intent is left unchanged.
        if (getActivity() != null) {
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_ID", CategoryType.getCategoryId(CategoryType.HAIR_BAND));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_NAME", this.getString(R.string.accessories_hair_band));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_TYPE", CategoryType.HAIR_BAND);
            intent.putExtra("KEY_EXTRA_DOWNLOAD_HIDE_TOP_NEW_TAB", true);
        }
    }

    @Override
    public Completable loadStateFromStylist() {
        return Completable.fromAction(() -> {
            // A null state from the stylist goes straight to the makeup state. fromAction emits no
            // value, so null needs no wrapping here.
            AbstractMakeupState.HairBandState hairBandState = stylist.getHairBandState();
            getCurrentMakeupState().setHairBandAccessory(hairBandState);
        });
    }

    @Override
    public Completable updateAccessory(String selectedId) {
        return Completable.fromAction(() -> {
            // Drawing data is taken only when VenusHelper has a hair band transform, otherwise
            // null. An empty selectedId clears all drawings. A non-empty one triggers no redraw
            // here, unlike the earrings panel.
            stylist.setHairBandDrawing(VenusHelper.getInstance().getHairBandTransform() == null
                    ? null
                    : AccessoryDrawingCtrl.forBeautyMode(getBeautyMode()).getDrawingData());
            if (TextUtils.isEmpty(selectedId)) {
                AccessoryDrawingCtrl.clearAll();
            }
        });
    }

    @Override
    public MakeupState createSavedState() {
        MakeupState makeupState = new MakeupState(getCurrentMakeupState());
        // Blanks the pattern id on the new state only when a hair band effect exists, so
        // getHairBandState is never read for a missing layer.
        if (getCurrentEffect() != null) {
            makeupState.getHairBandState().setPatternId("");
        }
        return makeupState;
    }

    @Override
    public void refreshStylist() {
        // Reloads the stylist without applying it or restoring the applied state that initStylist
        // sets.
        stylist.loadHairBand(getCurrentMakeupState(), ZenvaRia.getFaceIndex());
    }
}
