package com.torletro.youcammakeup.pages.editview.savemylook;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.Pair;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import context.AppContext;
import app.pattern.ItemAdapter;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.CollectionUtils;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;
import threading.ThreadChecks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Splits the applied makeup of a state into product rows (defaultItems) and look detail rows
 * (editedItems), each list headed by a section row. buildItems appends and never clears either
 * list, so each call adds to what is already there.
 */
public class DetailAdapter extends ItemAdapter<DetailAdapter.DetailItem, DetailAdapter.ViewHolder>{
    @NonNull
    public final List<DetailItem> defaultItems = new ArrayList<>();
    @NonNull
    public final List<DetailItem> editedItems = new ArrayList<>();

    /**
     * Writing this field directly skips the refresh that setEnabled does.
     */
    public boolean enabled = true;

    @NonNull
    public final ItemMoveListener moveListener;

    @WorkerThread
    public final void buildItems(@Nullable final MakeupState editCenter) {
        // Building runs SKU lookups, so calling this on the main thread fails the assertion
        // instead of blocking the UI.
        ThreadChecks.assertWorkerThread();

        // With no edit center, a fresh MakeupState stands in and its applied modes drive the loop;
        // the eyebrow shape group below is then never built.
        final MakeupState state = null != editCenter ? editCenter.getCurrentChannelState() : new MakeupState();
        final List<BeautyMode> modes = state.getAppliedModes();

        // The HAIR_DYE case reads its GUIDs from the channel state, so the edit center's hair dye
        // setting is copied onto it first.
        if (null != editCenter && editCenter.hasBeautyMode(BeautyMode.HAIR_DYE)) {
            state.setPeltaRelSetting(editCenter.getPeltaRelSetting());
        }
        final List<AdjustItem> faceItems = new ArrayList<>();
        final List<AdjustItem> noseItems = new ArrayList<>();
        final List<AdjustItem> lipItems = new ArrayList<>();
        final List<AdjustItem> eyeItems = new ArrayList<>();
        @Nullable EyebrowGroup eyebrowGroup = null;

        for (final BeautyMode beautyMode : modes) {
            final List<DetailItem> items = new ArrayList<>();
            DetailData data;

            switch (beautyMode) {
            case WIG:
                data = new WigDetail(state, findSkuInfo(state, beautyMode));
                items.add(new DetailItem(data.getName(), data, ViewType.WIG, this));
                break;
            case EYE_BROW:
                data = new EyebrowItem(state, findSkuInfo(state, beautyMode));
                // The detail is created even when no brow is applied, so data stays non-null while
                // no row is added.
                if (state.getEyebrowSetting().isBrowApplied()) {
                    items.add(new DetailItem(data.getName(), data, ViewType.EYE_BROW, this));
                }

                if (state.hasEyebrowShape()) {
                    final List<AdjustItem> eyebrowItems = new ArrayList<>();
                    // Shape sliders come only from a non-null edit center with the shape applied;
                    // each slider is added only when its value passes isValidIntensity, and an
                    // empty slider list leaves eyebrowGroup null.
                    if (editCenter != null && editCenter.getEyebrowSetting() != null) {
                        if (editCenter.getEyebrowSetting().isShapeApplied()) {
                            if (AbstractMakeupState.isValidIntensity(editCenter.getEyebrowSetting().getHeight())) {
                                eyebrowItems.add(new BrowHeightItem(editCenter));
                            }
                            if (AbstractMakeupState.isValidIntensity(editCenter.getEyebrowSetting().getThickness())) {
                                eyebrowItems.add(new BrowThicknessItem(editCenter));
                            }
                            if (AbstractMakeupState.isValidIntensity(editCenter.getEyebrowSetting().getArch())) {
                                eyebrowItems.add(new BrowArchItem(editCenter));
                            }
                            if (AbstractMakeupState.isValidIntensity(editCenter.getEyebrowSetting().getPosition())) {
                                eyebrowItems.add(new BrowPositionItem(editCenter));
                            }
                        }
                    }
                    if (!CollectionUtils.isEmpty(eyebrowItems)) {
                        eyebrowGroup = new EyebrowGroup(editCenter, eyebrowItems, moveListener);
                    }
                }
                break;
            case EYE_CONTACT:
                data = new AlmeZaDetail(state, findSkuInfo(state, beautyMode));
                items.add(new DetailItem(data.getName(), data, ViewType.EYE_CONTACT, this));
                break;
            case EYE_LINES:
                data = new EyeLinesDetail(state, findSkuInfo(state, beautyMode));
                items.add(new DetailItem(data.getName(), data, ViewType.EYE_LINES, this));
                break;
            case EYE_SHADOW:
                data = new ColorSetItem(state, findSkuInfo(state, beautyMode));
                items.add(new DetailItem(data.getName(), data, ViewType.EYE_SHADOW, this));
                break;
            case EYE_LASHES:
                data = new EyeLashesDetail(state, findSkuInfo(state, beautyMode));
                items.add(new DetailItem(data.getName(), data, ViewType.EYE_LASHES, this));
                break;
            case LIP_STICK:
                data = new ImageItem(state, findSkuInfo(state, beautyMode));
                items.add(new DetailItem(data.getName(), data, ViewType.LIPSTICK, this));
                break;
            case LIP_ART:
                data = new FenveBexItem(state, findSkuInfo(state, beautyMode));
                items.add(new DetailItem(data.getName(), data, ViewType.LIP_ART, this));
                break;
            case BLUSH:
                data = new ComplexionDetail(state, findSkuInfo(state, beautyMode));
                items.add(new DetailItem(data.getName(), data, ViewType.BLUSH, this));
                break;
            case SKIN_TONER:
                data = new SkinWhitenDetail(state, findSkuInfo(state, beautyMode));
                items.add(new DetailItem(data.getName(), data, ViewType.FOUNDATION, this));
                break;
            case DOUBLE_EYELID:
                data = new DoubleEyelidDetail(state, findSkuInfo(state, beautyMode));
                items.add(new DetailItem(data.getName(), data, ViewType.DOUBLE_EYELID, this));
                break;
            case FACE_ART:
                data = new FentaRixDetail(state, findSkuInfo(state, beautyMode));
                items.add(new DetailItem(data.getName(), data, ViewType.FACE_ART, this));
                break;
            case MUSTACHE:
                data = new MustacheDetail(state, findSkuInfo(state, beautyMode));
                items.add(new DetailItem(data.getName(), data, ViewType.GENERAL_FEATURE, this));
                break;
            case FACE_CONTOUR:
                if (state.getContourSetting() != null) {
                    data = new FaceContourDetail(state, findSkuInfo(state, beautyMode, ItemSubType.CONTOUR));
                    items.add(new DetailItem(data.getName(), data, ViewType.FACE_CONTOUR_PATTERN, this));
                } else {
                    data = null;
                }
                // When both settings exist, two rows are added and data ends up as the highlight
                // detail, which drives the editedItems switch below.
                if (state.getHighlightSetting() != null) {
                    data = new FaceHighlightDetail(state, findSkuInfo(state, beautyMode, ItemSubType.HIGHLIGHT));
                    items.add(new DetailItem(data.getName(), data, ViewType.FACE_CONTOUR_PATTERN, this));
                }
                break;
            case EYE_WEAR:
                data = new EyewearDetail(state, findSkuInfo(state, beautyMode));
                items.add(new DetailItem(data.getName(), data, ViewType.ACCESSORY, this));
                break;
            case HAIR_BAND:
                data = new HairBandDetail(state, findSkuInfo(state, beautyMode));
                items.add(new DetailItem(data.getName(), data, ViewType.ACCESSORY, this));
                break;
            case NECKLACE:
                data = new NecklaceDetail(state, findSkuInfo(state, beautyMode));
                items.add(new DetailItem(data.getName(), data, ViewType.ACCESSORY, this));
                break;
            case EARRINGS:
                data = new EarringsDetail(state, findSkuInfo(state, beautyMode));
                items.add(new DetailItem(data.getName(), data, ViewType.ACCESSORY, this));
                break;
            case HAT:
                data = new HatDetail(state, findSkuInfo(state, beautyMode));
                items.add(new DetailItem(data.getName(), data, ViewType.ACCESSORY, this));
                break;
            case COLOR_EFFECT:
                data = new ColorEffectDetail(state);
                items.add(new DetailItem(data.getName(), data, ViewType.EFFECTS, this));
                break;
            case BACKGROUND:
                data = new BackgroundDetail(state);
                items.add(new DetailItem(data.getName(), data, ViewType.BACKGROUND, this));
                break;
            case HAIR_DYE:
                final List<String> categoryNames = state.getPeltaRelSetting().getSkuGuids();
                final Map<String, SkuInfo> skuInfoMap = new HashMap<>();
                for (final String name : categoryNames) {
                    // Each GUID is looked up against the currently selected SKUs; a repeated GUID
                    // keeps only the last lookup in the map.
                    final SkuInfo skuInfo = SkuManager.createDefaultSkuFlow().getSkuInfo(name, SkuUnit.getSelectedSkus());
                    skuInfoMap.put(name, skuInfo);
                }
                data = new PeltaRelDetail(state, findSkuInfo(state, beautyMode), skuInfoMap);
                items.add(new DetailItem(data.getName(), data, ViewType.HAIR_DYE, this));
                break;
            case FACE_RESHAPE:
            case HEAD_SIZE:
            case CHIN_RESHAPE:
            case CHIN_LENGTH:
            case HEAD_TOP:
            case FACE_WIDTH:
            case APPLE_CHEEK:
            case FACE_CHEEKBONE:
            case FACE_JAW:
            case FACE_FOREHEAD:
            case FACE_SHORTEN:
            case FACE_LESSEN:
            case FACE_MIDDLE:
            case FACE_TEMPLE:
            case V_SHAPE_FACE:
            case V_SHAPE_FACE_LEFT:
            case V_SHAPE_FACE_RIGHT:
            case POINTY_CHIN:
            case POINTY_CHIN_LEFT:
            case POINTY_CHIN_RIGHT: {
                // Reshape modes add nothing to items, so they get no product row and no row of
                // their own; they appear only inside their group after the loop.
                final AdjustItem item = createDetailItem(state, beautyMode);
                data = item;
                // Collected into one face reshape group below
                faceItems.add(item);
                break;
            }
            case CONTOUR_NOSE:
            case NOSE_SIZE:
            case NOSE_LENGTH:
            case NOSE_BRIDGE:
            case NOSE_TIP:
            case NOSE_WING:
            case NOSE_WIDTH:
            case NOSE_ROOT: {
                final AdjustItem noseItem = createDetailItem(state, beautyMode);
                data = noseItem;
                // Collected into one nose reshape group below
                noseItems.add(noseItem);
                break;
            }
            case LIP_SIZE:
            case LIP_WIDTH:
            case LIP_HEIGHT:
            case LIP_PEAK: {
                final AdjustItem lipItem = createDetailItem(state, beautyMode);
                data = lipItem;
                // Collected into one lip size group below
                lipItems.add(lipItem);
                break;
            }
            case EYE_SIZE:
            case EYE_WIDTH:
            case EYE_HEIGHT:
            case EYE_DISTANCE:
            case EYE_SLANT:
            case EYE_POSITION:
            case EYE_INNER:
            case EYE_OUTER:
            case EYE_UNDER:
            case EYE_TAIL: {
                final AdjustItem eyeItem = createDetailItem(state, beautyMode);
                data = eyeItem;
                // Collected into one eye size group below
                eyeItems.add(eyeItem);
                break;
            }
            default:
                // Every mode that getAppliedModes can return needs a case here, or building
                // throws.
                throw new IllegalArgumentException();
            }

            // Push to defaultItems and editedItems lists
            for (final DetailItem item : items) {
                // Only non-custom items get a product row, and that row shares the same data
                // object as the detail row.
                if (!item.data.isCustom()) {
                    switch (item.data.getBeautyMode()) {
                        case HAIR_DYE:
                            // Hair dye with more than one selected color gets the multi-product
                            // layout.
                            if (item.data.getSelectedColors().size() > 1) {
                                defaultItems.add(new DetailItem(item.name, item.data, ViewType.PRODUCTS, this));
                            } else {
                                defaultItems.add(new DetailItem(item.name, item.data, ViewType.PRODUCT, this));
                            }
                            break;
                        default:
                            defaultItems.add(new DetailItem(item.name, item.data, ViewType.PRODUCT, this));
                            break;
                    }
                }
            }
            // Only FACE_CONTOUR with neither a contour nor a highlight setting leaves data null,
            // and its items list is then empty, so nothing was pushed before this throws.
            if (data == null) {
                throw new IllegalArgumentException();
            }

            switch (data.getBeautyMode()) {
                case FACE_ART:
                    // Face art gets detail rows only when it has bitmaps to show.
                    if (!data.getBitmaps().isEmpty()) {
                        editedItems.addAll(items);
                    }
                    break;
                default:
                    // A non-custom accessory appears only in the product section, never among the
                    // details.
                    if (!data.isCustom() && data.getBeautyMode().isAccessory()) {
                        break;
                    }
                    editedItems.addAll(items);
                    break;
            }
        }

        // Groups come after all per-mode rows, always in the order face, nose, lip, eye, eyebrow.
        if (!CollectionUtils.isEmpty(faceItems)) {
            final FaceReshapeGroup faceReshapeGroup = new FaceReshapeGroup(state, faceItems, moveListener);
            editedItems.add(new DetailItem(faceReshapeGroup.getName(), faceReshapeGroup, ViewType.RESHAPE, this));
        }

        if (!CollectionUtils.isEmpty(noseItems)) {
            final NoseReshapeGroup noseReshapeGroup = new NoseReshapeGroup(state, noseItems, moveListener);
            editedItems.add(new DetailItem(noseReshapeGroup.getName(), noseReshapeGroup, ViewType.RESHAPE, this));
        }

        if (!CollectionUtils.isEmpty(lipItems)) {
            final LipSizeGroup lipSizeGroup = new LipSizeGroup(state, lipItems, moveListener);
            editedItems.add(new DetailItem(lipSizeGroup.getName(), lipSizeGroup, ViewType.RESHAPE, this));
        }

        if (!CollectionUtils.isEmpty(eyeItems)) {
            final EyeSizeGroup eyeSizeGroup = new EyeSizeGroup(state, eyeItems, moveListener);
            editedItems.add(new DetailItem(eyeSizeGroup.getName(), eyeSizeGroup, ViewType.RESHAPE, this));
        }

        if (eyebrowGroup != null) {
            editedItems.add(new DetailItem(eyebrowGroup.getName(), eyebrowGroup, ViewType.RESHAPE, this));
        }

        // Headers go in at index 0 only after everything else is added, and only for a non-empty
        // list, so an empty section shows no header.
        if (!defaultItems.isEmpty()) {
            defaultItems.add(0, new DetailItem(Globals.getAppContext().getString(R.string.details_product), null, ViewType.SECTION_PRODUCT, this));
        }

        if (!editedItems.isEmpty()) {
            editedItems.add(0, new DetailItem(AppContext.get().getString(R.string.look_details), null, ViewType.SECTION_DETAIL, this));
        }
    }

    @Override
    public int getItemViewType(final int position) {
        // The view type is the ViewType ordinal, so reordering or inserting ViewType constants
        // changes these numbers.
        return ((DetailItem)getItem(position)).viewType.ordinal();
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
        // Visible rows are refreshed so they pick up the new enabled state.
        refreshItems();
    }

    /**
     * One adapter row. For section headers data is null, so code handling headers must not touch
     * data.
     */
    public static class DetailItem implements ItemAdapter.Item {
        public final String name;
        public final DetailData data;
        public final ViewType viewType;
        public final DetailAdapter adapter;

        public DetailItem(final String name, final DetailData data, final ViewType viewType, final DetailAdapter adapter) {
            this.name = name;
            this.data = data;
            this.viewType = viewType;
            this.adapter = adapter;
        }
    }

    /**
     * Read-only view of one applied makeup item or group that each row type draws from.
     */
    public interface DetailData {
        List<YMKPrimitiveData.MakeupColor> getColors();

        BeautyMode getBeautyMode();

        int getLevel();

        AbstractMakeupState.Setting getSetting();

        SkuMetadata.Item getMetadataItem();

        YMKPrimitiveData.LipstickStyle.Style getLipstickStyle();

        SkuUnit.SkuItem<?> getSkuItem();

        String getName();

        String getSkuGuid();

        SkuMetadata getSkuMetadata();

        int getIntensity();

        Pair<PointF, PointF> getPoints();

        Bitmap getImage();

        boolean isCustom();

        String getItemGuid();

        ItemSubType getItemSubType();

        MakeupState getMakeupState();

        Bitmap getThumbnail();

        String getPatternGuid();

        List<Bitmap> getBitmaps();

        List<YMKPrimitiveData.MakeupColor> getSelectedColors();

        SkuInfo getSkuInfo(String guid);

        String getPaletteGuid();
    }

    /**
     * Same data and display as ImageItem; only the reported beauty mode differs.
     */
    public static final class FenveBexItem extends ImageItem {
        public FenveBexItem(@NonNull final MakeupState editCenter, @NonNull final SkuInfo skuInfo) {
            super(editCenter, skuInfo);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.LIP_ART;
        }
    }

    /**
     * Eyebrow shape sliders all report EYE_BROW_SHAPE and are told apart by item sub type.
     */
    public static class BrowThicknessItem extends AdjustItem {
        public BrowThicknessItem(@NonNull final MakeupState editCenter) {
            super(editCenter);
        }

        @Override
        public int getIcon() {
            return R.drawable.btn_gp_adjust_borw_thickness_n;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EYE_BROW_SHAPE;
        }

        @Override
        public String getName() {
            return getString(R.string.eyebrow_thickness);
        }

        @Override
        public int getIntensity() {
            // With no eyebrow setting the slider shows the default index instead of throwing.
            return null != editCenter.getEyebrowSetting() ? editCenter.getEyebrowSetting().getThickness() : getDefaultIndex();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.BROW_THICKNESS;
        }
    }

    public static class BrowArchItem extends AdjustItem {
        public BrowArchItem(@NonNull final MakeupState editCenter) {
            super(editCenter);
        }

        @Override
        public int getIcon() {
            return R.drawable.btn_gp_adjust_browr_arch_n;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EYE_BROW_SHAPE;
        }

        @Override
        public String getName() {
            return getString(R.string.eyebrow_arch);
        }

        @Override
        public int getIntensity() {
            // With no eyebrow setting the slider shows the default index instead of throwing.
            return null != editCenter.getEyebrowSetting() ? editCenter.getEyebrowSetting().getArch() : getDefaultIndex();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.BROW_ARCH;
        }
    }

    public static class BrowHeightItem extends AdjustItem {
        public BrowHeightItem(@NonNull final MakeupState editCenter) {
            super(editCenter);
        }

        @Override
        public int getIcon() {
            return R.drawable.btn_gp_adjust_borw_height_n;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EYE_BROW_SHAPE;
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_height);
        }

        @Override
        public int getIntensity() {
            // With no eyebrow setting the slider shows the default index instead of throwing.
            return null != editCenter.getEyebrowSetting() ? editCenter.getEyebrowSetting().getHeight() : getDefaultIndex();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.BROW_HEIGHT;
        }
    }

    /**
     * Shared by every reshape and eyebrow group built here, so one callback receives moves from
     * all groups.
     */
    @FunctionalInterface
    public interface ItemMoveListener {
        void onItemMoved(DetailData from, DetailData to);
    }
}
