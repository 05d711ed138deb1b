/*
 * Drives the earrings accessory panel by moving the earrings layer of the current makeup state to
 * and from the shared stylist, which tracks left and right earrings separately. initStylist loads
 * and applies the stylist, then copies per-side flip and applied flags from the stored layer.
 * applySku puts a new layer with blank transforms into the makeup state. updateAccessory and
 * loadStateFromStylist do their reads on DatabaseHelper.scheduler and their writes on the Android
 * main thread.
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
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import app.multilayer.DatabaseHelper;
import app.multilayer.IntentLauncher;

public class EarringsPanel extends ZenvaRia {
    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EARRINGS;
    }

    /**
     * Marks both sides applied under stylistKey whatever the stored layer says. Each side gets its
     * AccessoryDrawingCtrl drawing data only when VenusHelper holds a transform for that side,
     * otherwise null. An empty or null key clears all accessory drawings, and any other key
     * redraws them.
     */
    public final void applyEarringsAccessories(String key, String stylistKey) {
        stylist.setLeftEarringApplied(stylistKey, true);
        stylist.setRightEarringApplied(stylistKey, true);
        stylist.setLeftEarringDrawing(VenusHelper.getInstance().getEarringTransform(AccessoryDrawingCtrl.AccessoryType.LEFT_EARRING) == null
                ? null
                : AccessoryDrawingCtrl.forType(AccessoryDrawingCtrl.AccessoryType.LEFT_EARRING).getDrawingData());
        stylist.setRightEarringDrawing(VenusHelper.getInstance().getEarringTransform(AccessoryDrawingCtrl.AccessoryType.RIGHT_EARRING) == null
                ? null
                : AccessoryDrawingCtrl.forType(AccessoryDrawingCtrl.AccessoryType.RIGHT_EARRING).getDrawingData());
        if (TextUtils.isEmpty(key)) {
            AccessoryDrawingCtrl.clearAll();
        } else {
            AccessoryDrawingCtrl.redraw();
        }
    }

    public static String toStylistKey(String skuGuid) {
        return Stylist.resolveAccessoryKey(skuGuid);
    }

    @Override
    public Stylist.StylistStage getStylistStage() {
        return Stylist.getInstance().earringsStage;
    }

    @Override
    public AbstractMakeupState.BaseEffect getCurrentEffect() {
        return getCurrentMakeupState().getEarringsState();
    }

    @Override
    public YMKPrimitiveData.Mask getMask() {
        // Null when no earrings layer is set; getSelectedKey below follows the same rule and
        // returns the layer's SKU GUID.
        return getCurrentMakeupState().getEarringsState() == null ? null : getCurrentMakeupState().getEarringsState().getMask();
    }

    @Override
    public String getSelectedKey() {
        return getCurrentMakeupState().getEarringsState() == null ? null : getCurrentMakeupState().getEarringsState().getMetadata().getSkuGuid();
    }

    @Override
    public Intent createIapIntent() {
        Log.debug("EarringsPanel", "startIAPWebViewActivity");
        // Objects.requireNonNull throws NullPointerException when no activity is attached. The URL
        // targets the earrings subcategory of the accessory category.
        return IntentLauncher.buildBackTargetIntent(Objects.requireNonNull(getActivity()), IAPWebStoreHelper.buildSubcategoryUrl(CategoryType.ACCESSORY.categoryName, String.valueOf(CategoryType.EARRINGS.categoryId), ""), false);
    }

    @Override
    public void initStylist(Collection<SkuMetadata> collection) {
        // Loading and applying come first, so the flags set below act on the freshly loaded
        // earrings.
        stylist.loadEarrings(getCurrentMakeupState(), ZenvaRia.getFaceIndex());
        stylist.applyEarrings();
        stylist.setEarringsSkus(collection);

        if (getCurrentMakeupState().getEarringsState() != null) {
            // Left flip comes from isFlipped and right flip from isMirrored, so one layer carries
            // a separate flip state for each side.
            boolean leftFlip = getCurrentMakeupState().getEarringsState().isFlipped();
            boolean rightFlip = getCurrentMakeupState().getEarringsState().isMirrored();
            // isLeft and isRight tell which sides wear the earring.
            boolean useLeft = getCurrentMakeupState().getEarringsState().isLeft();
            boolean useRight = getCurrentMakeupState().getEarringsState().isRight();
            // All four setters use the key resolved from the selected SKU GUID. Unlike
            // applyEarringsAccessories, which sets both sides applied, these follow the stored
            // layer.
            String stylistKey = toStylistKey(getSelectedKey());
            stylist.setLeftEarringFlipped(stylistKey, leftFlip);
            stylist.setRightEarringFlipped(stylistKey, rightFlip);
            stylist.setLeftEarringApplied(stylistKey, useLeft);
            stylist.setRightEarringApplied(stylistKey, useRight);
            stylist.setAccessoryUpdated(true);
        }
    }

    @Override
    public void sendPageViewEvent() {
        YMKPageViewFeatureRoomEvent.newBuilder()
                .feature(YMKFeatures.EventFeature.Earrings)
                .lobbyTab(YMKPageViewFeatureRoomEvent.LobbyTab.beautify)
                .send();
    }

    @Override
    public void setFlipped(boolean isFlipped) {
        stylist.setEarringsFlipped(isFlipped);
    }

    @Override
    public void applySku(SkuMetadata metadata) {
        // Each side gets its own new UITransform, and the layer starts with an empty string and
        // all four boolean flags false.
        final UITransform transformLeft = new UITransform();
        final UITransform transformRight = new UITransform();
        getCurrentMakeupState().setCropAccessory(new AbstractMakeupState.CropLayer(metadata, "",
                transformLeft, transformRight, false, false, false, false));
    }

    @Override
    public void putDownloadExtras(Intent intent) {
        // Without an activity the intent is left unchanged.
        if (getActivity() != null) {
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_ID", CategoryType.getCategoryId(CategoryType.EARRINGS));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_NAME", this.getString(R.string.accessories_earrings));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_TYPE", CategoryType.EARRINGS);
            intent.putExtra("KEY_EXTRA_DOWNLOAD_HIDE_TOP_NEW_TAB", true);
        }
    }

    public final AbstractMakeupState.CropLayer getEarringsState() {
        return stylist.getEarringsState();
    }

    public final void setEarringsState(AbstractMakeupState.CropLayer cropLayer) {
        getCurrentMakeupState().setCropAccessory(cropLayer);
    }

    @Override
    public Completable loadStateFromStylist() {
        // The layer is wrapped in a one-element array because an RxJava Single cannot emit null. A
        // stylist with no earrings state therefore still succeeds and passes null on to
        // setEarringsState through crop[0].
        return Single.fromCallable(() -> new AbstractMakeupState.CropLayer[]{getEarringsState()})
                .subscribeOn(DatabaseHelper.scheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(crop -> setEarringsState(crop[0]))
                .ignoreElement();
    }

    @Override
    public Completable updateAccessory(String selectedId) {
        // Resolves the key off the main thread and applies it on the main thread. The raw
        // selectedId, not the resolved key, decides between clearing and redrawing.
        return Single.fromCallable(() -> toStylistKey(selectedId))
                .subscribeOn(DatabaseHelper.scheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(stylistKey -> applyEarringsAccessories(selectedId, stylistKey))
                .ignoreElement();
    }

    @Override
    public MakeupState createSavedState() {
        // The pattern id is blanked only when an earrings effect exists, which keeps
        // getEarringsState on the new state from being read for a missing layer.
        MakeupState makeupState = new MakeupState(getCurrentMakeupState());
        if (getCurrentEffect() != null) {
            makeupState.getEarringsState().setPatternId("");
        }
        return makeupState;
    }

    @Override
    public void refreshStylist() {
        // Reloads the stylist without applying it or restoring the per-side flags that initStylist
        // sets.
        stylist.loadEarrings(getCurrentMakeupState(), ZenvaRia.getFaceIndex());
    }
}
