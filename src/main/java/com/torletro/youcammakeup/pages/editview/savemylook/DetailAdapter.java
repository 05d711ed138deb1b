package com.torletro.youcammakeup.pages.editview.savemylook;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import app.pattern.ItemAdapter;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.google.common.collect.ImmutableList;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.ListConcats;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import threading.ThreadChecks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the detail rows of a look: defaultItems first, then editedItems unless compact. Both lists
 * are filled by applyDataEditCenter inside the load task.
 */
public class DetailAdapter extends ItemAdapter<DetailAdapter.DetailItem, DetailAdapter.ViewHolder> {
    // Display order of the detail sections.
    public static final List<ViewType> VIEW_TYPE_ORDER = ImmutableList.of(
            ViewType.GENERAL_FEATURE,
            ViewType.EYE_SHADOW,
            ViewType.EYE_BROW,
            ViewType.EYE_CONTACT,
            ViewType.EYE_LINES,
            ViewType.EYE_LASHES,
            ViewType.FOUNDATION,
            ViewType.HAIR_DYE,
            ViewType.WIG,
            ViewType.FACE_ART,
            ViewType.FACE_CONTOUR_PATTERN,
            ViewType.ACCESSORY, ViewType.BLUSH, ViewType.DOUBLE_EYELID, ViewType.LIPSTICK, ViewType.LIP_ART,
            ViewType.EFFECTS,
            ViewType.BACKGROUND,
            ViewType.RESHAPE
    );
    public final MakeupState dataEditCenter;
    public final List<DetailItem> defaultItems = new ArrayList<>();
    public final List<DetailItem> editedItems = new ArrayList<>();
    public final boolean compact;
    public final ItemMoveListener moveListener;
    /**
     * Read only while a row is bound, so rows already on screen keep their old state until they
     * are rebound.
     */
    public boolean enabled = true;

    /**
     * Not compact and without a move listener, so moveListener is null for adapters built this
     * way.
     */
    public DetailAdapter(Activity activity, MakeupState dataEditCenter) {
        this(activity, dataEditCenter, false, null);
    }

    public DetailAdapter(Activity activity, MakeupState dataEditCenter, boolean compact, ItemMoveListener moveListener) {
        // Every ViewType value is registered, not only those in VIEW_TYPE_ORDER, so PRODUCT rows
        // and any other type can still be bound.
        super(activity, Arrays.asList(ViewType.values()));
        this.dataEditCenter = dataEditCenter;
        this.compact = compact;
        this.moveListener = moveListener;
    }

    @WorkerThread
    public static SkuInfo findSkuInfo(@NonNull MakeupState dataEditCenter, @NonNull BeautyMode beautyMode, ItemSubType... subTypes) {
        // Fails fast off a worker thread, because the SKU flow lookup below runs on the calling
        // thread.
        ThreadChecks.assertWorkerThread();
        AbstractMakeupState.MakeupLayer makeup = dataEditCenter.findMakeupLayer(beautyMode, subTypes);
        // With no matching layer this returns SkuManager.perfectSkuInfo rather than null.
        // Otherwise the SKU is resolved from the layer's product SKU guid through the default SKU
        // flow.
        return makeup == null ? SkuManager.perfectSkuInfo : SkuManager.createDefaultSkuFlow().getSkuInfo(makeup.getProduct().getSkuGuid(), true);
    }

    /**
     * The runnable fills defaultItems and editedItems from dataEditCenter. The action passed to r
     * then publishes them with replaceItems, so the lists must be complete before that action
     * runs.
     */
    public lw.a_2 createLoadTask() {
        return lw.a_2.B(new Runnable() {
            @Override
            public void run() {
                applyDataEditCenter(dataEditCenter);
            }
        }).P(xw.a_2.c())
                .H(nw.a_2.c())
                .r(new qw.a_2() {
                    @Override
                    public void run() {
                        // Compact mode shows only defaultItems even when editedItems is non-empty.
                        if (compact) {
                            replaceItems(ListConcats.concatenateArrays(defaultItems));
                        } else {
                            // Defaults come first and edited items follow, so positions past
                            // defaultItems.size() belong to editedItems.
                            replaceItems(ListConcats.concatenateArrays(defaultItems, editedItems));
                        }
                    }
                });
    }

    /**
     * Maps each reshape BeautyMode to its row. Any mode not listed throws
     * IllegalArgumentException, so callers must pass only these modes.
     */
    public final AdjustItem createDetailItem(MakeupState editCenter, BeautyMode beautyMode) {
        switch (beautyMode) {
            case FACE_RESHAPE:
                return new FaceReshapeDetail(editCenter);
            case HEAD_SIZE:
                return new HeadSizeDetail(editCenter);
            case CHIN_RESHAPE:
                return new ChinReshapeDetail(editCenter);
            case CHIN_LENGTH:
                return new ChinLengthDetail(editCenter);
            case HEAD_TOP:
                return new HeadTopDetail(editCenter);
            case FACE_WIDTH:
                return new FaceWidthDetail(editCenter);
            case APPLE_CHEEK:
                return new AppleCheekDetail(editCenter);
            case FACE_CHEEKBONE:
                return new FaceCheekboneDetail(editCenter);
            case FACE_JAW:
                return new FaceJawDetail(editCenter);
            case FACE_FOREHEAD:
                return new FaceForeheadDetail(editCenter);
            case FACE_SHORTEN:
                return new FaceShortenDetail(editCenter);
            case FACE_LESSEN:
                return new FaceLessenDetail(editCenter);
            case FACE_MIDDLE:
                return new FaceMiddleDetail(editCenter);
            case FACE_TEMPLE:
                return new FaceTempleDetail(editCenter);
            // The left and right variants share one row with the combined mode.
            case V_SHAPE_FACE:
            case V_SHAPE_FACE_LEFT:
            case V_SHAPE_FACE_RIGHT:
                return new VShapeFaceDetail(editCenter);
            case POINTY_CHIN:
            case POINTY_CHIN_LEFT:
            case POINTY_CHIN_RIGHT:
                return new PointyChinDetail(editCenter);
            case CONTOUR_NOSE:
                return new NoseContourDetail(editCenter);
            case NOSE_SIZE:
                return new NoseSizeDetail(editCenter);
            case NOSE_LENGTH:
                return new NoseLengthDetail(editCenter);
            case NOSE_BRIDGE:
                return new NoseBridgeDetail(editCenter);
            case NOSE_TIP:
                return new NoseTipDetail(editCenter);
            case NOSE_WING:
                return new NoseWingDetail(editCenter);
            case NOSE_WIDTH:
                return new NoseWidthDetail(editCenter);
            case NOSE_ROOT:
                return new NoseRootDetail(editCenter);
            case LIP_SIZE:
                return new LipSizeDetail(editCenter);
            case LIP_WIDTH:
                return new LipWidthDetail(editCenter);
            case LIP_HEIGHT:
                return new LipHeightDetail(editCenter);
            case LIP_PEAK:
                return new LipPeakDetail(editCenter);
            case EYE_SIZE:
                return new EyeSizeDetail(editCenter);
            case EYE_WIDTH:
                return new EyeWidthDetail(editCenter);
            case EYE_HEIGHT:
                return new EyeHeightDetail(editCenter);
            case EYE_DISTANCE:
                return new EyeDistanceDetail(editCenter);
            case EYE_SLANT:
                return new EyeSlantDetail(editCenter);
            case EYE_POSITION:
                return new EyePositionDetail(editCenter);
            case EYE_INNER:
                return new EyeInnerDetail(editCenter);
            case EYE_OUTER:
                return new EyeOuterDetail(editCenter);
            case EYE_UNDER:
                return new EyeUnderDetail(editCenter);
            case EYE_TAIL:
                return new EyeTailDetail(editCenter);
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Compares by identity, so only the same instance that ends either list counts. This hides the
     * divider at the end of the default group and at the end of the edited group.
     */
    public final boolean isLastItem(int position) {
        DetailItem detailItem = getItem(position);

        if (!defaultItems.isEmpty()) {
            if (detailItem == defaultItems.get(defaultItems.size() - 1)) {
                return true;
            }
        }

        if (!editedItems.isEmpty()) {
            if (detailItem == editedItems.get(editedItems.size() - 1)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
        viewHolder.bind(getItem(position));
        viewHolder.setDividerVisible(!isLastItem(position));
        // PRODUCT rows keep their own action state and ignore the enabled flag.
        if (getItem(position).viewType != ViewType.PRODUCT) {
            viewHolder.actionView.setEnabled(enabled);
        }
        // Reshape entries are never editable here.
        if (getItem(position).viewType == ViewType.RESHAPE) {
            // This runs after the enabled step, so reshape rows stay disabled even when enabled is
            // true.
            viewHolder.actionView.setEnabled(false);
        }
    }

    /**
     * Receives the data of the row being moved and of the row it is moved onto.
     */
    @FunctionalInterface
    public interface ItemMoveListener {
        void onItemMoved(DetailData from, DetailData to);
    }

    /**
     * Keeps a reference to its owning adapter alongside the display name, data and view type.
     */
    public static class DetailItem implements ItemAdapter.Item {
        public final String name;
        public final DetailData data;
        public final ViewType viewType;
        public final DetailAdapter adapter;

        public DetailItem(String name, DetailData data, ViewType viewType, DetailAdapter adapter) {
            this.name = name;
            this.data = data;
            this.viewType = viewType;
            this.adapter = adapter;
        }
    }

    public static class HeadSizeDetail extends AdjustItem {
        public HeadSizeDetail(MakeupState makeupState) {
            super(makeupState);
        }

        @Override
        public int getIconRes() {
            return R.drawable.btn_gp_adjust_headsize_n;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.HEAD_SIZE;
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_head_size);
        }

        @Override
        public int getIntensity() {
            // The sign is flipped for display; a stored head size intensity of 30 is shown as -30.
            return editCenter.getHeadSizeIntensity() * -1;
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.HEAD_SIZE;
        }
    }

    public static class ChinLengthDetail extends AdjustItem {
        public ChinLengthDetail(MakeupState makeupState) {
            super(makeupState);
        }

        @Override
        public int getIconRes() {
            return R.drawable.btn_gp_adjust_chin_length_n;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.CHIN_LENGTH;
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_chin_length);
        }

        @Override
        public int getIntensity() {
            return editCenter.getChinLengthIntensity();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.CHIN_LENGTH;
        }
    }

    public static class HeadTopDetail extends AdjustItem {

        public HeadTopDetail(MakeupState makeupState) {
            super(makeupState);
        }

        @Override
        public int getIconRes() {
            return R.drawable.btn_gp_adjust_headtop_n;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.HEAD_TOP;
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_head_top);
        }

        @Override
        public int getIntensity() {
            return editCenter.getHeadTopIntensity();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.HEAD_TOP;
        }
    }

    public static class FaceCheekboneDetail extends AdjustItem {
        public FaceCheekboneDetail(MakeupState makeupState) {
            super(makeupState);
        }

        @Override
        public int getIconRes() {
            return R.drawable.btn_gp_adjust_cheekbone_n;
        }

        @Override
        public int getDefaultIndex() {
            // Overrides the inherited default index with -1 for cheekbone only.
            return -1;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.FACE_CHEEKBONE;
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_face_cheekbone);
        }

        @Override
        public int getIntensity() {
            return editCenter.getFaceCheekboneIntensity();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.FACE_CHEEKBONE;
        }
    }
}
