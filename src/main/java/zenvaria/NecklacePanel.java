/*
 * Drives the necklace accessory panel by keeping one necklace layer in step between the current
 * makeup state and the shared stylist. initStylist loads and applies the stylist, then sets the
 * necklace's applied flag from the layer's active flag. applySku stores a new layer with a blank
 * transform, and loadStateFromStylist copies the stylist's layer back. updateAccessory refreshes
 * the stylist's drawing data. The Completables set no scheduler, so their actions run on whichever
 * thread subscribes.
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

public class NecklacePanel extends ZenvaRia {
    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.NECKLACE;
    }

    @Override
    public Stylist.StylistStage getStylistStage() {
        return Stylist.getInstance().necklaceStage;
    }

    @Override
    public AbstractMakeupState.BaseEffect getCurrentEffect() {
        return getCurrentMakeupState().getNecklaceMakeup();
    }

    @Override
    public YMKPrimitiveData.Mask getMask() {
        // Null when no necklace layer is set; getSelectedKey follows the same rule and returns the
        // layer's SKU GUID.
        return getCurrentMakeupState().getNecklaceMakeup() == null ? null : getCurrentMakeupState().getNecklaceMakeup().getMask();
    }

    @Override
    public String getSelectedKey() {
        return getCurrentMakeupState().getNecklaceMakeup() == null ? null : getCurrentMakeupState().getNecklaceMakeup().getMetadata().getSkuGuid();
    }

    @Override
    public Intent createIapIntent() {
        Log.debug("NecklacePanel", "startIAPWebViewActivity");
        // Throws NullPointerException when no activity is attached. The URL targets the necklace
        // subcategory of the accessory category, and the last argument is true where the earrings
        // and hair band panels pass false.
        return IntentLauncher.buildBackTargetIntent(Objects.requireNonNull(getActivity()), IAPWebStoreHelper.buildSubcategoryUrl(CategoryType.ACCESSORY.categoryName, String.valueOf(CategoryType.NECKLACE.categoryId), ""), true);
    }

    @Override
    public void initStylist(Collection<SkuMetadata> allHeadbands) {
        stylist.loadNecklace(getCurrentMakeupState(), ZenvaRia.getFaceIndex());
        stylist.applyNecklace();
        if (getCurrentMakeupState().getNecklaceMakeup() != null) {
            // The layer's isActive value becomes the applied flag. Unlike the other two panels,
            // the setter takes no SKU key. Nothing is set when no layer exists.
            boolean flip = getCurrentMakeupState().getNecklaceMakeup().isActive();
            stylist.setNecklaceApplied(flip);
            stylist.setAccessoryUpdated(true);
        }
    }

    @Override
    public void sendPageViewEvent() {
        YMKPageViewFeatureRoomEvent.newBuilder()
                .feature(YMKFeatures.EventFeature.Necklace)
                .lobbyTab(YMKPageViewFeatureRoomEvent.LobbyTab.beautify)
                .send();
    }

    @Override
    public void setFlipped(boolean isFlipped) {
        stylist.setNecklaceFlipped(isFlipped);
    }

    @Override
    public void applySku(SkuMetadata metadata) {
        final UITransform transform = new UITransform();
        // The new layer holds the SKU with an empty string, a fresh UITransform and false for its
        // flag.
        getCurrentMakeupState().setNecklaceMakeup(new AbstractMakeupState.NecklaceState(metadata, "", transform, false));
    }

    @Override
    public void putDownloadExtras(Intent intent) {
        // Without an activity the intent is left unchanged.
        if (getActivity() != null) {
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_ID", CategoryType.getCategoryId(CategoryType.NECKLACE));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_NAME", this.getString(R.string.accessories_necklace));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_TYPE", CategoryType.NECKLACE);
            intent.putExtra("KEY_EXTRA_DOWNLOAD_HIDE_TOP_NEW_TAB", true);
        }
    }

    @Override
    public Completable loadStateFromStylist() {
        return Completable.fromAction(() -> {
            // A null state from the stylist goes straight to the makeup state, since fromAction
            // emits no value.
            AbstractMakeupState.NecklaceState hairBandState = stylist.getNecklaceState();
            getCurrentMakeupState().setNecklaceMakeup(hairBandState);
        });
    }

    @Override
    public Completable updateAccessory(String selectedId) {
        return Completable.fromAction(() -> {
            // Drawing data is taken only when VenusHelper has a necklace transform, otherwise
            // null. An empty selectedId clears all drawings, and a non-empty one triggers no
            // redraw here.
            stylist.setNecklaceDrawing(VenusHelper.getInstance().getNecklaceTransform() == null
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
        // Blanks the pattern id on the new state only when a necklace effect exists, so
        // getNecklaceMakeup is never read for a missing layer.
        if (getCurrentEffect() != null) {
            makeupState.getNecklaceMakeup().setPatternId("");
        }
        return makeupState;
    }

    @Override
    public void refreshStylist() {
        // Reloads the stylist without applying it or restoring the applied flag that initStylist
        // sets.
        stylist.loadNecklace(getCurrentMakeupState(), ZenvaRia.getFaceIndex());
    }
}
