/*
 * Builds and shows the detail list for a saved look, split into a product section and a details
 * section, each headed by a title row, all read from a MakeupState. createLoadTask runs buildItems
 * on an io thread. buildItems walks the state's available beauty modes, wraps each one in a
 * DetailData implementation and files the resulting DetailItems into defaultItems and editedItems.
 * Back on the main thread those lists replace the adapter's rows; in compact mode only the product
 * list is shown. Reshape-style modes are not listed one by one: their AdjustItem entries are
 * gathered into one group row per face area, whose children appear in a nested list and report
 * taps to the ItemMoveListener. Each DetailItem's ViewType picks the ViewHolder subclass that
 * binds it, and most DetailData getters read the shared MakeupState only when a holder calls them.
 */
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
import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.Pair;
import androidx.annotation.Nullable;
import com.pf.common.AppContext;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.pf.common.utility.CollectionUtils;
import com.pf.ymk.model.YMKPrimitiveData;
import java.util.HashMap;
import java.util.Map;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import app.pattern.SelectableAdapter;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.pf.common.utility.AssetUtils;
import java.util.Locale;
import android.graphics.BitmapFactory;
import com.torletro.youcammakeup.unit.sku.SkuSetUnit;
import com.torletro.youcammakeup.utility.BitmapUtilsWrapper;
import com.pf.common.utility.StringUtils;
import java.util.Collections;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.torletro.youcammakeup.kernelctrl.PeltaRelCache;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.utility.BackgroundColors;
import com.torletro.youcammakeup.widgetpool.panel.ng.skuset.peltarel.TwoColorDrawable;
import com.google.common.collect.Lists;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResourceUtils;
import peltarel.PigmentDrawable;
import observers.SingleObservers;
import android.content.res.ColorStateList;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import app.colorpicker2.ColorChooser;
import app.context.PfCommon;
import imaging.BitmapUtils;
import pattern.palette.db.PatternPaletteInfo;
import w.TintableImageView;
import com.torletro.youcammakeup.unit.SkuSetProductItemInfoUnit;
import com.torletro.youcammakeup.unit.SkuSetProductItemInfoUnit.SkuSetProductItemInfoAdapter.SkuItemData;
import com.torletro.youcammakeup.unit.sku.GenericItemAction;
import com.torletro.youcammakeup.unit.sku.ItemAction;
import com.torletro.youcammakeup.utility.SkuItemHelper;
import w.MultiColorView;
import w.RoundedColorView;
import w.TwoColorGradientView;
import android.util.TypedValue;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.unit.sku.SkuPanel;

/**
 * Rows are DetailItem objects; the ViewType of each row chooses which ViewHolder subclass is
 * inflated for it, and the rows themselves come only from the lists that buildItems fills.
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
    /**
     * State that createLoadTask passes to buildItems; buildItems lists that state's current
     * channel state, not the object itself.
     */
    public final MakeupState dataEditCenter;
    /**
     * Rows for the product section. buildItems appends one PRODUCT or PRODUCTS row per non-custom
     * item and then puts a SECTION_PRODUCT title at index 0 if anything was added.
     */
    public final List<DetailItem> defaultItems = new ArrayList<>();
    /**
     * Rows for the details section: per-mode rows, reshape group rows and, if any were added, a
     * SECTION_DETAIL title at index 0. This list is left out of the display when compact is true.
     */
    public final List<DetailItem> editedItems = new ArrayList<>();
    /**
     * Chosen at construction. When true, createLoadTask shows only defaultItems, so no detail or
     * reshape rows reach the list.
     */
    public final boolean compact;
    /**
     * Handed to every reshape group built in buildItems. The two-argument constructor leaves it
     * null, and then every nested reshape row is bound disabled and taps on children report
     * nothing.
     */
    public final ItemMoveListener moveListener;
    /**
     * Applied to every non-PRODUCT row on each bind; change it through setEnabled so that bound
     * rows are refreshed.
     */
    public boolean enabled = true;

    /**
     * Convenience form for a full, non-compact list with no listener for reshape taps.
     */
    public DetailAdapter(Activity activity, MakeupState dataEditCenter) {
        this(activity, dataEditCenter, false, null);
    }

    public DetailAdapter(Activity activity, MakeupState dataEditCenter, boolean compact, ItemMoveListener moveListener) {
        // Every ViewType constant is registered as a factory, in declaration order, matching the
        // ordinal that getItemViewType reports for a row.
        super(activity, Arrays.asList(ViewType.values()));
        this.dataEditCenter = dataEditCenter;
        this.compact = compact;
        this.moveListener = moveListener;
    }

    /**
     * Must run off the main thread: the first call asserts a worker thread, so calling it from the
     * UI thread fails at once.
     */
    @WorkerThread
    public static SkuInfo findSkuInfo(@NonNull MakeupState dataEditCenter, @NonNull BeautyMode beautyMode, ItemSubType... subTypes) {
        ThreadChecks.assertWorkerThread();
        // The layer for the mode (narrowed by any sub types) is null when the state has nothing
        // applied for it.
        AbstractMakeupState.MakeupLayer makeup = dataEditCenter.getGeneralSetting(beautyMode, subTypes);
        // A missing layer yields the shared perfectSkuInfo placeholder. Otherwise the SKU is
        // looked up by the guid stored in the layer's metadata, through a fresh default SKU flow.
        return makeup == null ? SkuManager.perfectSkuInfo : SkuManager.createDefaultSkuFlow().getSkuInfoFlagged(makeup.getMetadata().getSkuGuid(), true);
    }

    /**
     * Builds a cold Completable: nothing runs until a caller subscribes, and each subscription
     * runs buildItems again on the state held in dataEditCenter.
     */
    public Completable createLoadTask() {
        return Completable.fromRunnable(new Runnable() {
            @Override
            public void run() {
                // Runs on an io thread because of subscribeOn below; buildItems and several
                // DetailData constructors assert a worker thread and load bitmaps.
                buildItems(dataEditCenter);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() {
                        // Runs on the main thread after buildItems succeeds, so the item lists are
                        // complete before they are handed to the adapter.
                        if (compact) {
                            // Compact mode passes only the product rows.
                            replaceItems(ListConcats.concatenateArrays(defaultItems));
                        } else {
                            // Full mode shows the product section first and then the details
                            // section, so each list's title row lands directly above its own rows.
                            replaceItems(ListConcats.concatenateArrays(defaultItems, editedItems));
                        }
                    }
                });
    }

    /**
     * Maps one reshape beauty mode to its AdjustItem subclass, bound to the given state. Any mode
     * outside the listed cases throws IllegalArgumentException, so buildItems calls it only from
     * its reshape branches.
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
            // All three V-shape modes map to the same class, which reads overall, left and right
            // values itself. If all three modes are available, buildItems creates one instance per
            // mode.
            case V_SHAPE_FACE:
            case V_SHAPE_FACE_LEFT:
            case V_SHAPE_FACE_RIGHT:
                return new VShapeFaceDetail(editCenter);
            // The three pointy-chin modes likewise share one class with its own left, overall and
            // right getters.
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
                // Reached for any mode that has no reshape detail class, such as makeup or
                // accessory modes.
                throw new IllegalArgumentException();
        }
    }

    /**
     * Decides whether a row is the last one of its section, so that its divider can be hidden. For
     * example, with defaultItems holding a title plus two products, the second product returns
     * true.
     */
    public final boolean isLastItem(int position) {
        DetailItem detailItem = getItem(position);

        if (!defaultItems.isEmpty()) {
            // Compares by identity, so the check works only for the exact DetailItem instances
            // stored in the lists. A row that was rebuilt with equal fields would not match.
            if (detailItem == defaultItems.get(defaultItems.size() - 1)) {
                return true;
            }
        }

        // The same test against the details section; title rows sit at index 0, so the last
        // element is always a real row when the list is not empty.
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
        // The divider is hidden only on the final row of each section; holders without a divider
        // ignore the call.
        viewHolder.setDividerVisible(!isLastItem(position));
        // PRODUCT rows keep the enabled state their holder computed from the purchase and
        // more-info buttons, so the adapter-wide flag does not override it.
        if (getItem(position).viewType != ViewType.PRODUCT) {
            viewHolder.itemView.setEnabled(enabled);
        }
        // Reshape entries are never editable here.
        if (getItem(position).viewType == ViewType.RESHAPE) {
            viewHolder.itemView.setEnabled(false);
        }
    }

    /**
     * Receives taps on the children of reshape group rows.
     */
    public interface ItemMoveListener {
        /**
         * No-op by default, so implementations need only supply onChange.
         */
        default void onItemMoved(DetailData from, DetailData to) {
        }
        /**
         * Called from Reshape.onChildSelected with the group's AdjustItem as from and the tapped
         * child as to.
         */
        void onChange(DetailData from, DetailData to);
    }

    /**
     * One row in the list. The name is precomputed from the data so that binding does not have to
     * call getName again.
     */
    public static class DetailItem implements ItemAdapter.Item {
        public final String name;
        /**
         * Null for the two section title rows; every other row carries the DetailData its holder
         * reads from.
         */
        public final DetailData data;
        public final ViewType viewType;
        /**
         * Back reference that holders with nested lists use to get the Activity for their inner
         * adapters.
         */
        public final DetailAdapter adapter;

        public DetailItem(String name, DetailData data, ViewType viewType, DetailAdapter adapter) {
            this.name = name;
            this.data = data;
            this.viewType = viewType;
            this.adapter = adapter;
        }

        /**
         * Returns the same field as getName below.
         */
        public static String getName4(final DetailItem item) {
            return item.name;
        }

        public static DetailAdapter getAdapter(final DetailItem item) {
            return item.adapter;
        }

        public static String getName(DetailItem item) {
            return item.name;
        }
    }

    /**
     * Head size row in the face reshape group.
     */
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
            // The state's value is sign-flipped before display. For example, a stored 20 shows as
            // " -20" in the summary, because -20 is still above the -1000 default index.
            return editCenter.getHeadSizeIntensity() * -1;
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.HEAD_SIZE;
        }
    }

    /**
     * Chin length row in the face reshape group.
     */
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
            // Reads the state's saturation-range getter as this row's intensity.
            return editCenter.getSaturationRange();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.CHIN_LENGTH;
        }
    }

    /**
     * Head top row in the face reshape group; its intensity comes straight from the state's
     * head-top value.
     */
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
            return editCenter.getHeadTop();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.HEAD_TOP;
        }
    }

    /**
     * Cheekbone row in the face reshape group.
     */
    public static class FaceCheekboneDetail extends AdjustItem {
        public FaceCheekboneDetail(MakeupState makeupState) {
            super(makeupState);
        }

        @Override
        public int getIconRes() {
            return R.drawable.btn_gp_adjust_cheekbone_n;
        }

        /**
         * Lowers the "unset" threshold from -1000 to -1, so a stored 0 counts as set and shows as
         * " 0" in getSummary.
         */
        @Override
        public int getDefaultIndex() {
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
            // Reads the state's fade level as this row's intensity.
            return editCenter.getFadeLevel();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.FACE_CHEEKBONE;
        }
    }

    @WorkerThread
    public final void buildItems(@Nullable final MakeupState editCenter) {
        ThreadChecks.assertWorkerThread();

        // A null editCenter falls back to an empty MakeupState, whose available modes decide what
        // gets listed, if anything.
        final MakeupState state = null != editCenter ? editCenter.getCurrentChannelState() : new MakeupState();
        final List<BeautyMode> modes = state.getAvailableModes();

        // Copies the hair dye data from editCenter onto the channel state when that mode is
        // available, so that the HAIR_DYE branch below can read its guids from state.
        if (null != editCenter && editCenter.isModeAvailable(BeautyMode.HAIR_DYE)) {
            state.setPeltaRel(editCenter.getPeltaRel());
        }
        // Reshape items are buffered per face area here and turned into one group row each after
        // the loop, instead of one row per mode.
        final List<AdjustItem> faceItems = new ArrayList<>();
        final List<AdjustItem> noseItems = new ArrayList<>();
        final List<AdjustItem> lipItems = new ArrayList<>();
        final List<AdjustItem> eyeItems = new ArrayList<>();
        // Set only when the eyebrow state has at least one adjusted shape value in range; becomes
        // a RESHAPE row at the end.
        @Nullable EyebrowReshapeGroup eyebrowGroup = null;

        // One pass per available mode. Every branch must leave data non-null or the check after
        // the switch throws.
        for (final BeautyMode beautyMode : modes) {
            // Rows produced by this mode: zero for reshape modes and for an invalid eyebrow, two
            // for face contour with both layers, otherwise one.
            final List<DetailItem> items = new ArrayList<>();
            DetailData data;

            switch (beautyMode) {
            case WIG:
                // Wig rows and most rows below look up their SKU through findSkuInfo, which is why
                // this whole method is tied to a worker thread.
                data = new WigDetail(state, findSkuInfo(state, beautyMode));
                items.add(new DetailItem(data.getName(), data, ViewType.WIG, this));
                break;
            case EYE_BROW:
                // data is set even when no row is added, so an invalid eyebrow still passes the
                // null check further down.
                data = new EyebrowItem(state, findSkuInfo(state, beautyMode));
                if (state.getEyebrowState().isValid()) {
                    items.add(new DetailItem(data.getName(), data, ViewType.EYE_BROW, this));
                }

                // The eyebrow shape children are built from editCenter rather than from the
                // channel state, and only when the state reports an active eyebrow.
                if (state.hasActiveEyebrow()) {
                    final List<AdjustItem> eyebrowItems = new ArrayList<>();
                    if (editCenter != null && editCenter.getEyebrowState() != null) {
                        // Only a dirty eyebrow state contributes shape children; an untouched one
                        // adds no group.
                        if (editCenter.getEyebrowState().isDirty()) {
                            // Each of the four shape values becomes a child only when
                            // AbstractMakeupState.isValidRange accepts it, so the group can hold
                            // anywhere from one to four children.
                            if (AbstractMakeupState.isValidRange(editCenter.getEyebrowState().getYOffset())) {
                                eyebrowItems.add(new BrowHeightItem(editCenter));
                            }
                            if (AbstractMakeupState.isValidRange(editCenter.getEyebrowState().getThickness())) {
                                eyebrowItems.add(new BrowThicknessItem(editCenter));
                            }
                            if (AbstractMakeupState.isValidRange(editCenter.getEyebrowState().getScale())) {
                                eyebrowItems.add(new BrowArchItem(editCenter));
                            }
                            if (AbstractMakeupState.isValidRange(editCenter.getEyebrowState().getXOffset())) {
                                eyebrowItems.add(new EyebrowDistanceDetail(editCenter));
                            }
                        }
                    }
                    // An empty child list means no group; editCenter is non-null whenever this is
                    // reached, because children are added only under that check.
                    if (!CollectionUtils.isCollectionEmpty(eyebrowItems)) {
                        eyebrowGroup = new EyebrowReshapeGroup(editCenter, eyebrowItems, moveListener);
                    }
                }
                break;
            case EYE_CONTACT:
                // Eye contact rows use the EYE_CONTACT holder, which also shows the size strength.
                data = new AlmeZaDetail(state, findSkuInfo(state, beautyMode));
                items.add(new DetailItem(data.getName(), data, ViewType.EYE_CONTACT, this));
                break;
            case EYE_LINES:
                data = new EyeLinesDetail(state, findSkuInfo(state, beautyMode));
                items.add(new DetailItem(data.getName(), data, ViewType.EYE_LINES, this));
                break;
            case EYE_SHADOW:
                data = new EyeShadowDetail(state, findSkuInfo(state, beautyMode));
                items.add(new DetailItem(data.getName(), data, ViewType.EYE_SHADOW, this));
                break;
            case EYE_LASHES:
                data = new EyeLashesDetail(state, findSkuInfo(state, beautyMode));
                items.add(new DetailItem(data.getName(), data, ViewType.EYE_LASHES, this));
                break;
            case LIP_STICK:
                // LipStickDetail loads its two bitmaps in its constructor and asserts a worker
                // thread, which holds here.
                data = new LipStickDetail(state, findSkuInfo(state, beautyMode));
                items.add(new DetailItem(data.getName(), data, ViewType.LIPSTICK, this));
                break;
            case LIP_ART:
                // Lip art reuses the lipstick detail class with a different reported mode.
                data = new FenveBexItem(state, findSkuInfo(state, beautyMode));
                items.add(new DetailItem(data.getName(), data, ViewType.LIP_ART, this));
                break;
            case BLUSH:
                data = new ComplexionDetail(state, findSkuInfo(state, beautyMode));
                items.add(new DetailItem(data.getName(), data, ViewType.BLUSH, this));
                break;
            case SKIN_TONER:
                // Skin toner items are shown with the FOUNDATION holder.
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
                // Mustache rows use the plain GENERAL_FEATURE layout.
                data = new MustacheDetail(state, findSkuInfo(state, beautyMode));
                items.add(new DetailItem(data.getName(), data, ViewType.GENERAL_FEATURE, this));
                break;
            case FACE_CONTOUR:
                // Face contour can give two rows, one for the contour overlay layer and one for
                // the highlight, each with its own sub type for the SKU lookup.
                if (state.getOverlayLayer() != null) {
                    data = new FaceContourDetail(state, findSkuInfo(state, beautyMode, ItemSubType.CONTOUR));
                    items.add(new DetailItem(data.getName(), data, ViewType.FACE_CONTOUR_PATTERN, this));
                } else {
                    // Stays null only when neither layer exists, which makes the check after the
                    // switch throw.
                    data = null;
                }
                if (state.getHighlight() != null) {
                    // If both layers exist, data ends up as the highlight detail; both rows are
                    // still in items.
                    data = new FaceHighlightDetail(state, findSkuInfo(state, beautyMode, ItemSubType.HIGHLIGHT));
                    items.add(new DetailItem(data.getName(), data, ViewType.FACE_CONTOUR_PATTERN, this));
                }
                break;
            case EYE_WEAR:
                // All five accessory modes share the ACCESSORY holder, and the accessory check
                // further down keeps their non-custom rows out of the details list.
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
                // Effects carry no SKU; the detail uses the perfectSkuInfo placeholder.
                data = new ColorEffectDetail(state);
                items.add(new DetailItem(data.getName(), data, ViewType.EFFECTS, this));
                break;
            case BACKGROUND:
                data = new BackgroundItem(state);
                items.add(new DetailItem(data.getName(), data, ViewType.BACKGROUND, this));
                break;
            case HAIR_DYE:
                // One SKU lookup per hair dye guid, kept in a map that PeltaRelDetail.findSkuInfo
                // later serves to the products list.
                final List<String> categoryNames = state.getPeltaRel().getGuids();
                final Map<String, SkuInfo> skuInfoMap = new HashMap<>();
                for (final String name : categoryNames) {
                    // Unlike findSkuInfo, this lookup passes the currently selected SKUs and does
                    // not use the flagged variant.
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
                // Reshape modes add no row directly; items stays empty, so neither the push loop
                // nor the switch below adds anything for them.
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
                // The same buffering for nose modes; all of them end up in one NoseReshapeGroup.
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
                // Lip reshape modes are buffered for one LipSizeGroup.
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
                // Eye reshape modes are buffered for one EyeSizeGroup.
                final AdjustItem eyeItem = createDetailItem(state, beautyMode);
                data = eyeItem;
                // Collected into one eye size group below
                eyeItems.add(eyeItem);
                break;
            }
            default:
                // Any mode not handled above aborts the whole build with IllegalArgumentException,
                // and nothing reaches the adapter.
                throw new IllegalArgumentException();
            }

            // Push to defaultItems and editedItems lists
            for (final DetailItem item : items) {
                // Only non-custom items get a product row; custom items appear only in the details
                // section.
                if (!item.data.isCustom()) {
                    switch (item.data.getBeautyMode()) {
                        case HAIR_DYE:
                            // Hair dye with more than one selected color gets the PRODUCTS layout,
                            // a nested list of one product per guid; a single color gets the plain
                            // PRODUCT row.
                            if (item.data.getSelectedColors().size() > 1) {
                                defaultItems.add(new DetailItem(item.name, item.data, ViewType.PRODUCTS, this));
                            } else {
                                defaultItems.add(new DetailItem(item.name, item.data, ViewType.PRODUCT, this));
                            }
                            break;
                        default:
                            // Every other non-custom item gets one PRODUCT row that shares the
                            // same DetailData as its detail row.
                            defaultItems.add(new DetailItem(item.name, item.data, ViewType.PRODUCT, this));
                            break;
                    }
                }
            }
            // Guards the beauty mode switch below; in the cases above only FACE_CONTOUR without
            // either layer reaches it.
            if (data == null) {
                throw new IllegalArgumentException();
            }

            switch (data.getBeautyMode()) {
                case FACE_ART:
                    // Face art is listed only when at least one of its patterns produced a bitmap.
                    if (!data.getBitmaps().isEmpty()) {
                        editedItems.addAll(items);
                    }
                    break;
                default:
                    // Non-custom accessories appear only as products. Any other mode, or a custom
                    // accessory, adds its rows to the details section; for reshape modes that adds
                    // nothing because items is empty.
                    if (!data.isCustom() && data.getBeautyMode().isAccessory()) {
                        break;
                    }
                    editedItems.addAll(items);
                    break;
            }
        }

        // Group rows are appended after all per-mode rows, in the fixed order face, nose, lip,
        // eye, eyebrow, and each shares the moveListener.
        if (!CollectionUtils.isCollectionEmpty(faceItems)) {
            final FaceReshapeGroup faceReshapeGroup = new FaceReshapeGroup(state, faceItems, moveListener);
            editedItems.add(new DetailItem(faceReshapeGroup.getName(), faceReshapeGroup, ViewType.RESHAPE, this));
        }

        if (!CollectionUtils.isCollectionEmpty(noseItems)) {
            final NoseReshapeGroup noseReshapeGroup = new NoseReshapeGroup(state, noseItems, moveListener);
            editedItems.add(new DetailItem(noseReshapeGroup.getName(), noseReshapeGroup, ViewType.RESHAPE, this));
        }

        if (!CollectionUtils.isCollectionEmpty(lipItems)) {
            final LipSizeGroup lipSizeGroup = new LipSizeGroup(state, lipItems, moveListener);
            editedItems.add(new DetailItem(lipSizeGroup.getName(), lipSizeGroup, ViewType.RESHAPE, this));
        }

        if (!CollectionUtils.isCollectionEmpty(eyeItems)) {
            final EyeSizeGroup eyeSizeGroup = new EyeSizeGroup(state, eyeItems, moveListener);
            editedItems.add(new DetailItem(eyeSizeGroup.getName(), eyeSizeGroup, ViewType.RESHAPE, this));
        }

        if (eyebrowGroup != null) {
            editedItems.add(new DetailItem(eyebrowGroup.getName(), eyebrowGroup, ViewType.RESHAPE, this));
        }

        // The title is inserted only when the section has rows, so an empty section shows no
        // header.
        if (!defaultItems.isEmpty()) {
            defaultItems.add(0, new DetailItem(Globals.getAppContext().getString(R.string.details_product), null, ViewType.SECTION_PRODUCT, this));
        }

        // Section titles carry null data; their holder reads only the name.
        if (!editedItems.isEmpty()) {
            editedItems.add(0, new DetailItem(AppContext.getContext().getString(R.string.look_details), null, ViewType.SECTION_DETAIL, this));
        }
    }

    @Override
    public int getItemViewType(final int position) {
        return getItem(position).viewType.ordinal();
    }

    /**
     * Rebinds every row so that onBindViewHolder applies the new flag to each visible row.
     */
    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
        notifyDataSetChanged();
    }

    /**
     * What a detail row exposes to its holders. Several members are pure aliases implemented as
     * defaults, and BaseDetailItem supplies the common behavior.
     */
    public interface DetailData {
        List<YMKPrimitiveData.MakeupColor> getColors();

        BeautyMode getBeautyMode();

        /**
         * Same value as getIntensity.
         */
        default int getLevel() {
            return getIntensity();
        }

        // Other names of the members below: each hands on to the one the items implement.
        default AbstractMakeupState.MakeupLayer getSetting() {
            return getMakeupState();
        }

        default SkuMetadata.Item getMetadataItem() {
            // Looks the panel item's guid up in the metadata; this relies on getPanelItem
            // returning non-null.
            return getMetadata().findItem(getItemGuid());
        }

        /**
         * Only lipstick-based details implement this; BaseDetailItem throws
         * UnsupportedOperationException.
         */
        YMKPrimitiveData.LipstickStyle.Style getLipstickStyle();

        default SkuUnit.ItemHolder<?> getSkuItem() {
            return getPanelItem();
        }

        String getName();

        default String getSkuGuid() {
            return getSkuId();
        }

        default SkuMetadata getSkuMetadata() {
            return getMetadata();
        }

        /**
         * Displayed as a percentage by most holders; BaseDetailItem throws by default, so each
         * detail bound by a holder that shows it must override it.
         */
        int getIntensity();

        default Pair<PointF, PointF> getPoints() {
            return getCropBounds();
        }

        default Bitmap getImage() {
            return getCroppedBitmap();
        }

        /**
         * Decides whether the row gets a product entry in buildItems and how some color holders
         * display it.
         */
        boolean isCustom();

        default String getItemGuid() {
            // Same as getPanelItem().getGuid(); it relies on a non-null panel item.
            return getPanelItem().getGuid();
        }

        ItemSubType getItemSubType();

        /**
         * The makeup layer this detail reads from; overriding it changes colors, palette, pattern
         * and metadata lookups together.
         */
        AbstractMakeupState.MakeupLayer getMakeupState();

        default Bitmap getThumbnail() {
            return getIcon();
        }

        String getPatternGuid();

        List<Bitmap> getBitmaps();

        /**
         * The colors shown as swatches; by default the layer's colors.
         */
        List<YMKPrimitiveData.MakeupColor> getSelectedColors();

        default SkuInfo getSkuInfo(String guid) {
            return findSkuInfo(guid);
        }

        String getPaletteGuid();

        /**
         * Only the eye contact detail overrides this; the base implementation throws.
         */
        int getDefaultIntensity();

        SkuMetadata.Item getItemMetadata();

        /**
         * Wraps the detail's SKU and palette or pattern guid. Several details return null here.
         */
        SkuUnit.ItemHolder<?> getPanelItem();

        String getSkuId();

        SkuMetadata getMetadata();

        Pair<PointF, PointF> getCropBounds();

        Bitmap getCroppedBitmap();

        String getDescription();

        /**
         * The state the detail was built from; the products list reads hair dye guids through it.
         */
        MakeupState getEditCenter();

        Bitmap getIcon();

        String getProductLongName();

        /**
         * Resolves a SKU by guid; only the hair dye detail returns real entries.
         */
        SkuInfo findSkuInfo(String guid);

        String getBrandName();

        /** The product image's asset path (getSkuId, the image getCroppedBitmap cuts by getCropBounds); the share page sends it with that crop rule. */
        String getProductIcon();
    }

    /**
     * Same data and display as LipStickDetail; only the reported beauty mode differs.
     */
    public static final class FenveBexItem extends LipStickDetail {
        /**
         * Must also run on a worker thread, because the LipStickDetail constructor loads bitmaps.
         */
        public FenveBexItem(@NonNull final MakeupState editCenter, @NonNull final SkuInfo skuInfo) {
            super(editCenter, skuInfo);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.LIP_ART;
        }
    }

    /**
     * Eyebrow thickness child of the brow reshape group; buildItems adds it only when the
     * thickness value passes isValidRange.
     */
    public static class BrowThicknessItem extends AdjustItem {
        public BrowThicknessItem(@NonNull final MakeupState editCenter) {
            super(editCenter);
        }

        @Override
        public int getIconRes() {
            return R.drawable.btn_gp_adjust_borw_thickness_n;
        }

        @Override
        public BeautyMode getBeautyMode() {
            // Every eyebrow shape child reports EYE_BROW_SHAPE; the sub type tells them apart.
            return BeautyMode.EYE_BROW_SHAPE;
        }

        @Override
        public String getName() {
            return getString(R.string.eyebrow_thickness);
        }

        @Override
        public int getIntensity() {
            // A missing eyebrow state yields the default index, -1000, which getSummary treats as
            // unset and renders as an empty string.
            return null != editCenter.getEyebrowState() ? editCenter.getEyebrowState().getThickness() : getDefaultIndex();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.BROW_THICKNESS;
        }
    }

    /**
     * Eyebrow arch child; its value is the eyebrow state's scale.
     */
    public static class BrowArchItem extends AdjustItem {
        public BrowArchItem(@NonNull final MakeupState editCenter) {
            super(editCenter);
        }

        @Override
        public int getIconRes() {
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
            // Falls back to -1000 without an eyebrow state, hiding the summary.
            return null != editCenter.getEyebrowState() ? editCenter.getEyebrowState().getScale() : getDefaultIndex();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.BROW_ARCH;
        }
    }

    /**
     * Eyebrow height child; its value is the eyebrow state's vertical offset.
     */
    public static class BrowHeightItem extends AdjustItem {
        public BrowHeightItem(@NonNull final MakeupState editCenter) {
            super(editCenter);
        }

        @Override
        public int getIconRes() {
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
            // Same null fallback as the other brow children.
            return null != editCenter.getEyebrowState() ? editCenter.getEyebrowState().getYOffset() : getDefaultIndex();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.BROW_HEIGHT;
        }
    }

    /**
     * Eyelash detail; the image is cropped to its top three quarters and the intensity is the
     * layer's.
     */
    public static final class EyeLashesDetail extends BaseDetailItem {
        public EyeLashesDetail(MakeupState makeupState, SkuInfo skuInfo) {
            super(makeupState, skuInfo);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EYE_LASHES;
        }

        @Override
        public SkuUnit.ItemHolder<?> getPanelItem() {
            // The panel item pairs this detail's SKU with the layer's palette id.
            return new SkuUnit.PaletteHolder(getSkuInfo(), getMakeupState().getPaletteId());
        }

        @Override
        public String getName() {
            // Titles are upper-cased with a fixed locale, so the result does not vary with the
            // device's locale rules.
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.beautifier_eye_lashes)
                    .toUpperCase(Locale.US);
        }

        @Override
        public int getIntensity() {
            return getMakeupState().getIntensity();
        }

        @Override
        public boolean shouldCropImage() {
            return true;
        }
    }

    /**
     * One constant per row kind; each creates its holder from a layout. getItemViewType reports
     * the ordinal, so a constant's position in this list is its view type.
     */
    public enum ViewType implements SelectableAdapter.ViewHolderFactory<ViewHolder> {
        /**
         * Both section titles share one layout and holder; only their names differ.
         */
        SECTION_PRODUCT {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup group) {
                return new ViewHolder.SectionTitleViewHolder(inflater.inflate(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.view_item_detail_section,
                        group, false));
            }
        },
        SECTION_DETAIL {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup group) {
                return new ViewHolder.SectionTitleViewHolder(inflater.inflate(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.view_item_detail_section,
                        group, false));
            }
        },
        /**
         * Single product row with brand, names, swatches and purchase or more-info button.
         */
        PRODUCT {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup group) {
                return new ViewHolder.SkuDetailViewHolder(inflater.inflate(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.view_item_detail_product,
                        group, false));
            }
        },
        /**
         * Nested list of products, used for hair dye with more than one color.
         */
        PRODUCTS {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup group) {
                return new ViewHolder.ProductListViewHolder(inflater.inflate(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.view_item_detail_products,
                        group, false));
            }
        },
        /**
         * Generic row layout used for the mustache detail.
         */
        GENERAL_FEATURE {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup group) {
                return new ViewHolder.BaseViewHolder(inflater.inflate(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.view_item_detail_parameter,
                        group, false));
            }
        },
        /**
         * Eye shadow colors are drawn with arrowed color buttons and per-color intensity labels.
         */
        EYE_SHADOW {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup group) {
                return new ViewHolder.EyeShadowViewHolder(inflater.inflate(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.view_item_detail_parameter_eyeshadow,
                        group, false));
            }
        },
        EYE_BROW {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup group) {
                return new ViewHolder.EyebrowViewHolder(inflater.inflate(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.view_item_detail_parameter_eyebrow,
                        group, false));
            }
        },
        EYE_CONTACT {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup group) {
                return new ViewHolder.AlmeZaViewHolder(inflater.inflate(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.view_item_detail_parameter_shape,
                        group, false));
            }
        },
        EYE_LINES {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup group) {
                // Eye liner uses the plain parameter layout and shows the layer intensity as a
                // percentage.
                return new ViewHolder.PercentSecondViewHolder(inflater.inflate(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.view_item_detail_parameter,
                        group, false));
            }
        },
        EYE_LASHES {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup group) {
                return new ViewHolder.PercentOnlyViewHolder(inflater.inflate(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.view_item_detail_parameter,
                        group, false));
            }
        },
        FOUNDATION {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup group) {
                // Foundation uses the plain parameter layout with a fixed pattern image.
                return new ViewHolder.FoundationViewHolder(inflater.inflate(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.view_item_detail_parameter,
                        group, false));
            }
        },
        WIG {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup group) {
                return new ViewHolder.WigViewHolder(inflater.inflate(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.view_item_detail_parameter_wig,
                        group, false));
            }
        },
        FACE_ART {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup group) {
                return new ViewHolder.PatternViewHolder(inflater.inflate(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.view_item_detail_parameter_face_art,
                        group, false));
            }
        },
        FACE_CONTOUR_PATTERN {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup group) {
                // Face contour and highlight rows show each selected color with its intensity.
                return new ViewHolder.ColorListViewHolder(inflater.inflate(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.view_item_detail_parameter_face_contour,
                        group, false));
            }
        },
        HAIR_DYE {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup group) {
                return new ViewHolder.PeltaRelViewHolder(inflater.inflate(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.view_item_detail_parameter_hair_dye,
                        group, false));
            }
        },
        ACCESSORY {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup group) {
                // Accessories show only the name and the icon image.
                return new ViewHolder.ImageViewHolder(inflater.inflate(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.view_item_detail_parameter_accessory,
                        group, false));
            }
        },
        BLUSH {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup group) {
                return new ViewHolder.PercentTextViewHolder(inflater.inflate(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.view_item_detail_parameter,
                        group, false));
            }
        },
        DOUBLE_EYELID {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup group) {
                return new ViewHolder.PercentViewHolder(inflater.inflate(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.view_item_detail_parameter,
                        group, false));
            }
        },
        LIPSTICK {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup group) {
                return new ViewHolder.ColorMaskViewHolder(inflater.inflate(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.view_item_detail_parameter_lipstick,
                        group, false));
            }
        },
        LIP_ART {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup group) {
                // Lip art shows only the name and the icon, without intensity or colors.
                return new ViewHolder.DefaultViewHolder(inflater.inflate(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.view_item_detail_parameter_lip_art,
                        group, false));
            }
        },
        EFFECTS {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup group) {
                // Effects show the effect thumbnail and its localized name.
                return new ViewHolder.EffectNameViewHolder(inflater.inflate(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.view_item_detail_parameter_effects,
                        group, false));
            }
        },
        BACKGROUND {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup group) {
                // Background rows show either the background thumbnail or a solid color swatch.
                return new ViewHolder.SolidColorViewHolder(inflater.inflate(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.view_item_detail_parameter_background,
                        group, false));
            }
        },
        RESHAPE {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup group) {
                // Group rows that host a nested list of reshape children.
                return new ViewHolder.Reshape(inflater.inflate(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.view_item_detail_parameter_reshape,
                        group, false));
            }
        }
    }

    /**
     * Wig detail; its image is the SKU thumbnail and its description is the wig pattern's
     * localized name.
     */
    public static final class WigDetail extends BaseDetailItem {
        public WigDetail(MakeupState makeupState, SkuInfo skuInfo) {
            super(makeupState, skuInfo);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.WIG;
        }

        @Override
        public SkuUnit.ItemHolder<?> getPanelItem() {
            // Wigs are pattern based, so the panel item pairs the SKU with the layer's pattern id.
            return new SkuUnit.PatternHolder(getSkuInfo(), getMakeupState().getPatternId());
        }

        @Override
        public String getName() {
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.makeup_mode_hair)
                    .toUpperCase(Locale.US);
        }

        @Override
        public int getIntensity() {
            // Read from the wig state; WigViewHolder shows 100 minus this value.
            return editCenter.getWigState().getIntensity();
        }

        @Override
        public Pair<PointF, PointF> getCropBounds() {
            // The full image, from (0,0) to (1,1), with no crop.
            return new Pair<>(new PointF(0.0f, 0.0f), new PointF(1.0f, 1.0f));
        }

        @Override
        public Bitmap getCroppedBitmap() {
            // Loaded uncropped from the SKU's thumbnail or menu popup path rather than from
            // getSkuId.
            return AssetUtils.loadBitmapFromAssets(getSkuInfo().getThumbnailOrMenuPopupPath());
        }

        @Override
        public String getDescription() {
            YMKPrimitiveData.ItemInfo findPattern = PanelDataCenter.findPattern(getPanelItem().getGuid());
            // Empty when the pattern is unknown or has no name.
            return findPattern != null && findPattern.getName() != null ? findPattern.getName().getLocalizedValue() : "";
        }
    }

    /**
     * Eye shadow detail; images come from an asset path named by the SKU and are cut to their top
     * 70%.
     */
    public static final class EyeShadowDetail extends BaseDetailItem {
        public EyeShadowDetail(MakeupState makeupState, SkuInfo skuInfo) {
            super(makeupState, skuInfo);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EYE_SHADOW;
        }

        @Override
        public SkuUnit.ItemHolder<?> getPanelItem() {
            return new SkuUnit.PaletteHolder(getSkuInfo(), getMakeupState().getPaletteId());
        }

        @Override
        public String getName() {
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.beautifier_eye_shadow)
                    .toUpperCase(Locale.US);
        }

        @Override
        public String getSkuId() {
            // The SKU's name for the panel item's guid doubles as the asset path that
            // getCroppedBitmap loads.
            return getSkuInfo().getName(getPanelItem().getGuid());
        }

        @Override
        public Pair<PointF, PointF> getCropBounds() {
            // Matches the 0.7 crop applied in getCroppedBitmap.
            return new Pair<>(new PointF(0.0f, 0.0f), new PointF(1.0f, 0.7f));
        }

        @Override
        public Bitmap getCroppedBitmap() {
            Bitmap loadBitmapFromAssets = AssetUtils.loadBitmapFromAssets(getSkuId());
            // Keeps only the top 70% of the image.
            return loadBitmapFromAssets != null
                    ? Bitmap.createBitmap(loadBitmapFromAssets, 0, 0, loadBitmapFromAssets.getWidth(), (int) (loadBitmapFromAssets.getHeight() * 0.7)) : null;
        }

        @Override
        public String getDescription() {
            // The palette is looked up by the layer's palette id; an unknown palette gives an
            // empty description.
            YMKPrimitiveData.PaletteData loadLookData = PanelDataCenter.loadLookData(getMakeupState().getPaletteId());
            if (loadLookData == null) {
                return "";
            }
            SkuInfo skuInfo = getSkuInfo();
            String itemInfo = skuInfo.getTemplateId(loadLookData.getGuid());
            // Prefers the SKU's template id for the palette and falls back to the SKU thumbnail
            // string for the panel item's guid.
            return TextUtils.isEmpty(itemInfo) ? skuInfo.getThumbnail(getPanelItem().getGuid()) : itemInfo;
        }
    }

    /**
     * Eyebrow detail; besides the usual getters it exposes the raw eyebrow values that
     * EyebrowViewHolder prints.
     */
    public static final class EyebrowItem extends BaseDetailItem {
        public EyebrowItem(MakeupState makeupState, SkuInfo skuInfo) {
            super(makeupState, skuInfo);
        }

        public int getArch() {
            // These accessors read editCenter's eyebrow state directly and assume that it is
            // present.
            return editCenter.getEyebrowState().getCurvature();
        }

        public int getBaseValue() {
            // Strength is truncated to an int for the percentage label, for example 42.9 shows as
            // 42%.
            return (int) editCenter.getEyebrowState().getStrength();
        }

        public int getThickness() {
            return editCenter.getEyebrowState().getThickness();
        }

        public int getTilt() {
            return editCenter.getEyebrowState().getShapeIntensity();
        }

        public boolean isEnabled() {
            // Decides which eyebrow labels and images EyebrowViewHolder shows.
            return editCenter.getEyebrowState().isActive();
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EYE_BROW;
        }

        @Override
        public SkuUnit.ItemHolder<?> getPanelItem() {
            // Pairs the SKU with the layer's palette id.
            return new SkuUnit.PaletteHolder(getSkuInfo(), getMakeupState().getPaletteId());
        }

        @Override
        public String getName() {
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.beautifier_eye_brow)
                    .toUpperCase(Locale.US);
        }

        @Override
        public int getIntensity() {
            return editCenter.getEyebrowState().getIntensity();
        }

        @Override
        public boolean shouldCropImage() {
            return true;
        }
    }

    /**
     * Eyebrow height shape item; its values and fallback are the same as BrowHeightItem's.
     */
    public static class EyebrowHeightDetail extends AdjustItem {
        public EyebrowHeightDetail(MakeupState makeupState) {
            super(makeupState);
        }

        @Override
        public int getIconRes() {
            return com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.drawable.btn_gp_adjust_borw_height_n;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EYE_BROW_SHAPE;
        }

        @Override
        public String getName() {
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.beautifier_height);
        }

        @Override
        public int getIntensity() {
            return editCenter.getEyebrowState() != null ? editCenter.getEyebrowState().getYOffset() : getDefaultIndex();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.BROW_HEIGHT;
        }
    }

    /**
     * Eyebrow thickness shape item with the same -1000 fallback.
     */
    public static class EyebrowThicknessItem extends AdjustItem {
        public EyebrowThicknessItem(MakeupState makeupState) {
            super(makeupState);
        }

        @Override
        public int getIconRes() {
            return com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.drawable.btn_gp_adjust_borw_thickness_n;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EYE_BROW_SHAPE;
        }

        @Override
        public String getName() {
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.eyebrow_thickness);
        }

        @Override
        public int getIntensity() {
            return editCenter.getEyebrowState() != null ? editCenter.getEyebrowState().getThickness() : getDefaultIndex();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.BROW_THICKNESS;
        }
    }

    /**
     * Eyebrow arch shape item; the value is the eyebrow state's scale.
     */
    public static class EyebrowArchDetail extends AdjustItem {
        public EyebrowArchDetail(MakeupState makeupState) {
            super(makeupState);
        }

        @Override
        public int getIconRes() {
            return com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.drawable.btn_gp_adjust_browr_arch_n;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EYE_BROW_SHAPE;
        }

        @Override
        public String getName() {
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.eyebrow_arch);
        }

        @Override
        public int getIntensity() {
            return editCenter.getEyebrowState() != null ? editCenter.getEyebrowState().getScale() : getDefaultIndex();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.BROW_ARCH;
        }
    }

    /**
     * Eyebrow distance child; buildItems adds it when the horizontal offset is in range.
     */
    public static class EyebrowDistanceDetail extends AdjustItem {
        public EyebrowDistanceDetail(MakeupState makeupState) {
            super(makeupState);
        }

        @Override
        public int getIconRes() {
            return com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.drawable.btn_gp_adjust_brow_distance_n;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EYE_BROW_SHAPE;
        }

        @Override
        public String getName() {
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.beautifier_distance);
        }

        @Override
        public int getIntensity() {
            return editCenter.getEyebrowState() != null ? editCenter.getEyebrowState().getXOffset() : getDefaultIndex();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.BROW_DISTANCE;
        }
    }

    /**
     * Parent row for the eyebrow shape children; it is shown as a RESHAPE row, and its nested rows
     * list the children.
     */
    public static class EyebrowReshapeGroup extends AdjustItem {
        /**
         * Listed in the nested reshape list in this order; it is the list buildItems built, held
         * by reference.
         */
        public final List<AdjustItem> children;
        /**
         * May be null, which disables the nested rows and drops taps.
         */
        public final ItemMoveListener callback;

        public EyebrowReshapeGroup(MakeupState makeupState, List<AdjustItem> children, ItemMoveListener callback) {
            super(makeupState);
            this.children = children;
            this.callback = callback;
        }

        @Override
        public ItemMoveListener getCallback() {
            return callback;
        }

        @Override
        public List<AdjustItem> getChildren() {
            return children;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EYE_BROW_SHAPE;
        }

        @Override
        public String getName() {
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.beautifier_brow_reshape)
                    .toUpperCase(Locale.US);
        }
    }

    /**
     * Eye contact detail; the intensity and the size strength come from the contact state.
     */
    public static final class AlmeZaDetail extends BaseDetailItem {
        public AlmeZaDetail(MakeupState makeupState, SkuInfo skuInfo) {
            super(makeupState, skuInfo);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EYE_CONTACT;
        }

        @Override
        public int getDefaultIntensity() {
            // Shown by AlmeZaViewHolder as the second percentage next to the strength image.
            return editCenter.getAlmeZaState().getSizeStrength();
        }

        @Override
        public SkuUnit.ItemHolder<?> getPanelItem() {
            // Pattern based: the SKU is paired with the layer's pattern id.
            return new SkuUnit.PatternHolder(getSkuInfo(), getMakeupState().getPatternId());
        }

        @Override
        public String getName() {
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.beautifier_eye_contact)
                    .toUpperCase(Locale.US);
        }

        @Override
        public int getIntensity() {
            return editCenter.getAlmeZaState().getIntensity();
        }

        @Override
        public String getDescription() {
            // An unknown pattern id gives an empty description; otherwise the template id is used,
            // falling back to the SKU thumbnail string.
            YMKPrimitiveData.ItemInfo findPattern = PanelDataCenter.findPattern(getMakeupState().getPatternId());
            if (findPattern == null) {
                return "";
            }
            SkuInfo skuInfo = getSkuInfo();
            String itemInfo = skuInfo.getTemplateId(findPattern.getGuid());
            return TextUtils.isEmpty(itemInfo) ? skuInfo.getThumbnail(getPanelItem().getGuid()) : itemInfo;
        }

        @Override
        public boolean shouldCropImage() {
            return true;
        }
    }
    public final List<DetailItem> detailItems = new ArrayList<>();

    /**
     * Hair dye detail; it carries SKU lookups for every guid in the hair dye data so that the
     * products list can resolve each entry.
     */
    public static final class PeltaRelDetail extends BaseDetailItem {
        /**
         * Built by buildItems, keyed by the guids from the state's hair dye data.
         */
        public final Map<String, SkuInfo> skuInfoMap;

        public PeltaRelDetail(MakeupState makeupState, SkuInfo skuInfo, Map<String, SkuInfo> skuInfoMap) {
            super(makeupState, skuInfo);
            this.skuInfoMap = skuInfoMap;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.HAIR_DYE;
        }

        @Override
        public String getName() {
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.beautifier_hair_color)
                    .toUpperCase(Locale.US);
        }

        @Override
        public String getSkuId() {
            // Falls back to a fixed hair menu image path when the SKU has no id, so the product
            // image still loads.
            if (!TextUtils.isEmpty(super.getSkuId())) {
                return super.getSkuId();
            }
            return SkuSetUnit.menuHairPfJpgPath;
        }

        @Override
        public boolean shouldCropImage() {
            return true;
        }

        @Override
        public SkuUnit.ItemHolder<?> getPanelItem() {
            // Pairs the SKU with the layer's palette guid.
            return new SkuUnit.PaletteHolder(getSkuInfo(), getMakeupState().getPaletteGuid());
        }

        @Override
        public Bitmap getIcon() {
            // The icon is a fixed pattern image, whatever the selected color.
            return AssetUtils.loadBitmapFromAssets(SkuSetUnit.haircolorPattenPath);
        }

        @Override
        public SkuInfo findSkuInfo(String id) {
            // Returns null for a guid that was not in the state when buildItems ran.
            return skuInfoMap.get(id);
        }
    }

    /**
     * Face contour detail bound to the overlay layer rather than the layer of its beauty mode.
     */
    public static final class FaceContourDetail extends BaseDetailItem {
        public FaceContourDetail(MakeupState makeupState, SkuInfo skuInfo) {
            super(makeupState, skuInfo);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.FACE_CONTOUR;
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.CONTOUR;
        }

        @Override
        public String getName() {
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.beautifier_contour_face)
                    .toUpperCase(Locale.US);
        }

        @Override
        public AbstractMakeupState.MakeupLayer getMakeupState() {
            // All BaseDetailItem getters that go through getMakeupState now read the overlay
            // layer.
            return editCenter.getOverlayLayer();
        }

        @Override
        public String getDescription() {
            // Looks the palette up by guid; a missing palette gives an empty description.
            final YMKPrimitiveData.PaletteData paletteData = PanelDataCenter.loadLookData(getMakeupState().getPaletteGuid());
            if (paletteData == null) {
                return "";
            }
            final SkuInfo skuInfo = getSkuInfo();
            final String templateName = skuInfo.getTemplateId(paletteData.getGuid());
            if (TextUtils.isEmpty(templateName)) {
                return skuInfo.getThumbnail(getPanelItem().getGuid());
            }
            return templateName;
        }

        @Override
        public String getSkuId() {
            // The SKU name for the panel guid is the asset path used by getCroppedBitmap.
            return getSkuInfo().getName(getPanelItem().getGuid());
        }

        @Override
        public SkuUnit.ItemHolder<?> getPanelItem() {
            return new SkuUnit.PaletteHolder(getSkuInfo(), getMakeupState().getPaletteGuid());
        }

        @Override
        public List<YMKPrimitiveData.MakeupColor> getSelectedColors() {
            // Only the one palette color the layer marks as selected is returned.
            final AbstractMakeupState.OverlayLayer overlayLayer = editCenter.getOverlayLayer();
            List<YMKPrimitiveData.MakeupColor> list = new ArrayList<>();
            // For example, with three colors and index 1, the result is that one color; an index
            // of -1 or 3 gives an empty list.
            if (!CollectionUtils.isCollectionEmpty(overlayLayer.getColors()) && overlayLayer.getPaletteColorIndex() > -1
                    && overlayLayer.getColors().size() > overlayLayer.getPaletteColorIndex()) {
                list.add(overlayLayer.getColors().get(overlayLayer.getPaletteColorIndex()));
            }
            return list;
        }

        @Override
        public Pair<PointF, PointF> getCropBounds() {
            return new Pair<>(new PointF(0.0f, 0.0f), new PointF(1.0f, 0.7f));
        }

        @Override
        public Bitmap getCroppedBitmap() {
            final Bitmap bitmap = AssetUtils.loadBitmapFromAssets(getSkuId());
            if (bitmap == null) {
                return null;
            }
            // Keep only the top 70% of the pattern image.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), (int) (bitmap.getHeight() * 0.7));
        }
    }

    /**
     * Highlight detail, same shape as the contour detail but bound to the highlight layer; it
     * keeps the 0.75 crop bounds from the base class.
     */
    public static final class FaceHighlightDetail extends BaseDetailItem {
        public FaceHighlightDetail(MakeupState makeupState, SkuInfo skuInfo) {
            super(makeupState, skuInfo);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.FACE_CONTOUR;
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.HIGHLIGHT;
        }

        @Override
        public String getName() {
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.beautifier_face_highlight)
                    .toUpperCase(Locale.US);
        }

        @Override
        public AbstractMakeupState.MakeupLayer getMakeupState() {
            // Redirects every base getter to the highlight layer.
            return editCenter.getHighlight();
        }

        @Override
        public String getDescription() {
            final YMKPrimitiveData.PaletteData paletteData = PanelDataCenter.loadLookData(getMakeupState().getPaletteGuid());
            if (paletteData == null) {
                return "";
            }
            final SkuInfo skuInfo = getSkuInfo();
            final String templateName = skuInfo.getTemplateId(paletteData.getGuid());
            if (TextUtils.isEmpty(templateName)) {
                return skuInfo.getThumbnail(getPanelItem().getGuid());
            }
            return templateName;
        }

        @Override
        public String getSkuId() {
            return getSkuInfo().getName(getPanelItem().getGuid());
        }

        @Override
        public SkuUnit.ItemHolder<?> getPanelItem() {
            return new SkuUnit.PaletteHolder(getSkuInfo(), getMakeupState().getPaletteGuid());
        }

        @Override
        public List<YMKPrimitiveData.MakeupColor> getSelectedColors() {
            // The same single-color selection as the contour detail, read from the highlight
            // layer.
            final AbstractMakeupState.OverlayLayer overlayLayer = editCenter.getHighlight();
            List<YMKPrimitiveData.MakeupColor> list = new ArrayList<>();
            if (!CollectionUtils.isCollectionEmpty(overlayLayer.getColors()) && overlayLayer.getPaletteColorIndex() > -1
                    && overlayLayer.getColors().size() > overlayLayer.getPaletteColorIndex()) {
                list.add(overlayLayer.getColors().get(overlayLayer.getPaletteColorIndex()));
            }
            return list;
        }

        @Override
        public Bitmap getCroppedBitmap() {
            final Bitmap bitmap = AssetUtils.loadBitmapFromAssets(getSkuId());
            if (bitmap == null) {
                return null;
            }
            // Keep only the top 70% of the pattern image.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), (int) (bitmap.getHeight() * 0.7));
        }
    }

    /**
     * Mustache detail, shown with the general layout; it has no panel item.
     */
    public static final class MustacheDetail extends BaseDetailItem {
        public MustacheDetail(MakeupState makeupState, SkuInfo skuInfo) {
            super(makeupState, skuInfo);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.MUSTACHE;
        }

        @Override
        public String getName() {
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.beautifier_mustache)
                    .toUpperCase(Locale.US);
        }

        @Override
        public SkuUnit.ItemHolder<?> getPanelItem() {
            // Null, so the panel-item-based lookups in DetailData cannot be used on this detail.
            return null;
        }
    }

    /**
     * Face art detail; it gathers thumbnails for every pattern stored in the secondary layer.
     */
    public static final class FentaRixDetail extends BaseDetailItem {
        public FentaRixDetail(MakeupState makeupState, SkuInfo skuInfo) {
            super(makeupState, skuInfo);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.FACE_ART;
        }

        @Override
        public String getName() {
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.beautifier_face_art)
                    .toUpperCase(Locale.US);
        }

        @Override
        public SkuUnit.ItemHolder<?> getPanelItem() {
            return null;
        }

        @Override
        public List<Bitmap> getBitmaps() {
            final List<Bitmap> out = new ArrayList<>();
            // Walks a copy of the secondary layer's pattern guids in their stored order.
            for (final String id : editCenter.getSecondaryLayer().copyGuids()) {
                YMKPrimitiveData.ItemInfo itemInfo = PanelDataCenter.findPattern(id);
                // Skips unknown patterns and those flagged as hidden in room.
                if (itemInfo == null || itemInfo.getHiddenInRoom() == YMKPrimitiveData.HiddenInRoom.YES) {
                    continue;
                }
                final Bitmap bitmap = AssetUtils.loadBitmapFromAssets(itemInfo.getThumbnail());
                // A thumbnail that fails to load is still added, as null.
                out.add(bitmap);
            }
            return out;
        }
    }

    /**
     * Double eyelid detail; the intensity is the layer's and there is no panel item.
     */
    public static final class DoubleEyelidDetail extends BaseDetailItem {
        public DoubleEyelidDetail(MakeupState makeupState, SkuInfo skuInfo) {
            super(makeupState, skuInfo);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.DOUBLE_EYELID;
        }

        @Override
        public String getName() {
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.beautifier_eyelid)
                    .toUpperCase(Locale.US);
        }

        @Override
        public SkuUnit.ItemHolder<?> getPanelItem() {
            return null;
        }

        @Override
        public int getIntensity() {
            return getMakeupState().getIntensity();
        }
    }

    /**
     * Common base for the five accessories: pattern based, image from the pattern thumbnail,
     * description from the pattern name.
     */
    public abstract static class AccessoryDetail extends BaseDetailItem {
        public AccessoryDetail(MakeupState makeupState, SkuInfo skuInfo) {
            super(makeupState, skuInfo);
        }

        @Override
        public SkuUnit.ItemHolder<?> getPanelItem() {
            // Pairs the SKU with the layer's pattern guid.
            return new SkuUnit.PatternHolder(getSkuInfo(), getMakeupState().getPatternGuid());
        }

        @Override
        public String getSkuId() {
            // The pattern thumbnail path stands in for the SKU id, so getProductIcon returns it.
            return getImagePath();
        }

        @Override
        public Pair<PointF, PointF> getCropBounds() {
            return new Pair<>(new PointF(0.0f, 0.0f), new PointF(1.0f, 1.0f));
        }

        @Override
        public Bitmap getCroppedBitmap() {
            // The icon is used whole, with no crop.
            return getIcon();
        }

        @Override
        public String getDescription() {
            // Empty when the pattern is unknown or unnamed.
            final YMKPrimitiveData.ItemInfo itemInfo = PanelDataCenter.findPattern(getPanelItem().getGuid());
            if (itemInfo == null || itemInfo.getName() == null) {
                return "";
            }
            return itemInfo.getName().getLocalizedValue();
        }
    }

    /**
     * Hat detail whose icon prefers the hat mask image.
     */
    public static final class HatDetail extends AccessoryDetail {
        public HatDetail(MakeupState makeupState, SkuInfo skuInfo) {
            super(makeupState, skuInfo);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.HAT;
        }

        @Override
        public String getName() {
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.accessories_hat)
                    .toUpperCase(Locale.US);
        }

        @Override
        public Bitmap getIcon() {
            final BitmapFactory.Options opts = new BitmapFactory.Options();
            // A sample size of 4 decodes at a quarter of the width and height; for example, a
            // 1024x1024 mask loads as 256x256.
            opts.inSampleSize = 4;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            final YMKPrimitiveData.Mask mask = editCenter.getHatState().getMask();
            if (mask != null) {
                // The mask image is preferred over the pattern thumbnail when the hat state has
                // one.
                return BitmapUtilsWrapper.loadBitmapSafely(Globals.getAppContext(), mask.getImagePath(), opts);
            }
            // Without a mask the base icon, the first pattern bitmap, is used.
            return super.getIcon();
        }

        @Override
        public Pair<PointF, PointF> getCropBounds() {
            return new Pair<>(new PointF(0.0f, 0.0f), new PointF(1.0f, 1.0f));
        }

        @Override
        public Bitmap getCroppedBitmap() {
            return getIcon();
        }
    }

    /**
     * Necklace detail; everything except the mode and the title comes from AccessoryDetail.
     */
    public static final class NecklaceDetail extends AccessoryDetail {
        public NecklaceDetail(MakeupState makeupState, SkuInfo skuInfo) {
            super(makeupState, skuInfo);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.NECKLACE;
        }

        @Override
        public String getName() {
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.accessories_necklace)
                    .toUpperCase(Locale.US);
        }
    }

    /**
     * Earrings detail; the mode and the title are its only differences.
     */
    public static final class EarringsDetail extends AccessoryDetail {
        public EarringsDetail(MakeupState makeupState, SkuInfo skuInfo) {
            super(makeupState, skuInfo);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EARRINGS;
        }

        @Override
        public String getName() {
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.accessories_earrings)
                    .toUpperCase(Locale.US);
        }
    }

    /**
     * Eyewear detail; the mode and the title are its only differences.
     */
    public static final class EyewearDetail extends AccessoryDetail {
        public EyewearDetail(MakeupState makeupState, SkuInfo skuInfo) {
            super(makeupState, skuInfo);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EYE_WEAR;
        }

        @Override
        public String getName() {
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.accessories_eyewear)
                    .toUpperCase(Locale.US);
        }
    }

    /**
     * Hair band detail whose icon prefers the hair band mask at a quarter size, like the hat.
     */
    public static final class HairBandDetail extends AccessoryDetail {
        public HairBandDetail(MakeupState makeupState, SkuInfo skuInfo) {
            super(makeupState, skuInfo);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.HAIR_BAND;
        }

        @Override
        public String getName() {
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.accessories_hair_band)
                    .toUpperCase(Locale.US);
        }

        @Override
        public Bitmap getIcon() {
            final BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 4;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            final YMKPrimitiveData.Mask mask = editCenter.getHairBandState().getMask();
            if (mask != null) {
                return BitmapUtilsWrapper.loadBitmapSafely(Globals.getAppContext(), mask.getImagePath(), opts);
            }
            return super.getIcon();
        }

        @Override
        public Pair<PointF, PointF> getCropBounds() {
            return new Pair<>(new PointF(0.0f, 0.0f), new PointF(1.0f, 1.0f));
        }

        @Override
        public Bitmap getCroppedBitmap() {
            return getIcon();
        }
    }

    /**
     * Color effect detail; the thumbnail and the name come from the state's effect item, not from
     * a SKU.
     */
    public static final class ColorEffectDetail extends BaseDetailItem {
        public ColorEffectDetail(MakeupState makeupState) {
            // Effects have no SKU, so the shared placeholder SKU is used.
            super(makeupState, SkuManager.perfectSkuInfo);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.COLOR_EFFECT;
        }

        @Override
        public String getName() {
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.makeup_mode_effects)
                    .toUpperCase(Locale.US);
        }

        @Override
        public SkuUnit.ItemHolder<?> getPanelItem() {
            // An empty palette guid, since effects have no palette.
            return new SkuUnit.PaletteHolder(getSkuInfo(), "");
        }

        @Override
        public Bitmap getIcon() {
            final AbstractMakeupState.EffectState effectState = editCenter.getEffectState();
            if (effectState != null) {
                // Null when no effect state is present.
                return AssetUtils.loadBitmapFromAssets(effectState.getEffectItem().getThumbnailPath());
            }
            return null;
        }

        @Override
        public String getDescription() {
            final AbstractMakeupState.EffectState effectState = this.editCenter.getEffectState();
            if (effectState != null) {
                // The effect's localized name is what EffectNameViewHolder shows.
                return effectState.getEffectItem().getLocaleResolver().getLocalized();
            }
            return "";
        }
    }

    /**
     * Lipstick detail; it loads its default and lip-type bitmaps up front so that
     * ColorMaskViewHolder can draw them on the main thread.
     */
    public static class LipStickDetail extends BaseDetailItem {
        /**
         * Set by loadDefaultBitmap during construction; it may be null if the asset fails to load.
         */
        public Bitmap defaultBitmap;
        /**
         * Stays null when the layer has no pattern guid or the icon fails to load.
         */
        public Bitmap lipTypeBitmap;

        /**
         * Both loaders assert a worker thread, so this constructor, and FenveBexDetail's with it,
         * must run off the main thread. Both bitmaps are loaded eagerly here, before the item is
         * handed out.
         */
        public LipStickDetail(final MakeupState state, final SkuInfo info) {
            super(state, info);
            loadLipTypeBitmap();
            loadDefaultBitmap();
        }

        @WorkerThread
        public final void loadLipTypeBitmap() {
            ThreadChecks.assertWorkerThread();
            String lipstickTypeId = getMakeupState().getPatternGuid();
            // No pattern guid means no lip-type overlay, and the bitmap stays null.
            if (StringUtils.isNullOrEmpty(lipstickTypeId)) {
                return;
            }
            // The pattern guid is parsed as a lipstick type, whose icon path is then loaded from
            // assets.
            String iconUrl = YMKPrimitiveData.LipstickType.fromString(lipstickTypeId).getIconPath();
            this.lipTypeBitmap = AssetUtils.loadBitmapFromAssets(iconUrl);
        }

        @WorkerThread
        public final void loadDefaultBitmap() {
            ThreadChecks.assertWorkerThread();
            // Loaded for every lipstick detail, whatever its pattern.
            this.defaultBitmap = AssetUtils.loadBitmapFromAssets(YMKPrimitiveData.getDefaultBitmapPath());

        }

        @Nullable
        public Bitmap getDefaultBitmap() {
            return this.defaultBitmap;
        }

        @Nullable
        public Bitmap getLipTypeBitmap() {
            return this.lipTypeBitmap;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.LIP_STICK;
        }

        @Override
        public String getName() {
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.beautifier_lip_stick)
                    .toUpperCase(Locale.US);
        }

        @Override
        public int getIntensity() {
            return getMakeupState().getIntensity();
        }

        @Override
        public boolean shouldCropImage() {
            return true;
        }

        @Override
        public SkuUnit.ItemHolder<?> getPanelItem() {
            return new SkuUnit.PaletteHolder(getSkuInfo(), getMakeupState().getPaletteGuid());
        }
        @Override
        public YMKPrimitiveData.LipstickStyle.Style getLipstickStyle() {
            // The style is looked up by the layer's palette guid.
            final YMKPrimitiveData.LipstickStyle lipstickStyle = PanelDataCenter.getLipstickStyle2(getMakeupState().getPaletteGuid());
            String styleName;
            if (lipstickStyle != null) {
                styleName = lipstickStyle.getStyleName();
            } else {
                styleName = "";
            }
            // A missing style is passed on as an empty name for Style.fromName to resolve.
            return YMKPrimitiveData.LipstickStyle.Style.fromName(styleName);
        }

        @Override
        public List<YMKPrimitiveData.MakeupColor> getSelectedColors() {
            // Colors come from the SKU's palette for the layer's palette guid, not from the
            // layer's own color list.
            final SkuUnit.PaletteHolder holder = new SkuUnit.PaletteHolder(getSkuInfo(), getMakeupState().getPaletteGuid());
            return holder.getSkuColors();
        }
    }

    /**
     * Lip art detail built on the lipstick detail.
     */
    public static final class FenveBexDetail extends LipStickDetail {
        public FenveBexDetail(final MakeupState state, final SkuInfo info) {
            super(state, info);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.LIP_ART;
        }
    }

    /**
     * Eye liner detail: layer intensity, cropped image, palette-based panel item.
     */
    public static final class EyeLinesDetail extends BaseDetailItem {
        public EyeLinesDetail(MakeupState makeupState, SkuInfo skuInfo) {
            super(makeupState, skuInfo);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EYE_LINES;
        }

        @Override
        public String getName() {
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.beautifier_eye_lines)
                    .toUpperCase(Locale.US);
        }

        @Override
        public int getIntensity() {
            return getMakeupState().getIntensity();
        }

        @Override
        public boolean shouldCropImage() {
            return true;
        }

        @Override
        public SkuUnit.ItemHolder<?> getPanelItem() {
            return new SkuUnit.PaletteHolder(getSkuInfo(), getMakeupState().getPaletteGuid());
        }

    }

    /**
     * Skin toner detail; it uses the same intensity, crop and palette rules as the eye liner
     * detail.
     */
    public static final class SkinWhitenDetail extends BaseDetailItem {
        public SkinWhitenDetail(MakeupState makeupState, SkuInfo skuInfo) {
            super(makeupState, skuInfo);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.SKIN_TONER;
        }

        @Override
        public String getName() {
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.beautifier_skin_whiten)
                    .toUpperCase(Locale.US);
        }

        @Override
        public int getIntensity() {
            return getMakeupState().getIntensity();
        }

        @Override
        public boolean shouldCropImage() {
            return true;
        }

        @Override
        public SkuUnit.ItemHolder<?> getPanelItem() {
            return new SkuUnit.PaletteHolder(getSkuInfo(), getMakeupState().getPaletteGuid());
        }
    }

    /**
     * Blush detail; like the lipstick detail, it takes its swatch colors from the SKU palette.
     */
    public static final class ComplexionDetail extends BaseDetailItem {
        public ComplexionDetail(MakeupState makeupState, SkuInfo skuInfo) {
            super(makeupState, skuInfo);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.BLUSH;
        }

        @Override
        public String getName() {
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.beautifier_complexion)
                    .toUpperCase(Locale.US);
        }

        @Override
        public int getIntensity() {
            return getMakeupState().getIntensity();
        }

        @Override
        public boolean shouldCropImage() {
            return true;
        }

        @Override
        public SkuUnit.ItemHolder<?> getPanelItem() {
            return new SkuUnit.PaletteHolder(getSkuInfo(), getMakeupState().getPaletteGuid());
        }

        @Override
        public List<YMKPrimitiveData.MakeupColor> getSelectedColors() {
            final SkuUnit.PaletteHolder holder = new SkuUnit.PaletteHolder(getSkuInfo(), getMakeupState().getPaletteGuid());
            // SKU palette colors for the layer's palette guid.
            return holder.getSkuColors();
        }
    }

    /**
     * Parent row for the face reshape children; it reports FACE_RESHAPE.
     */
    public static class FaceReshapeGroup extends AdjustItem {

        /**
         * The same list object that buildItems filled, in the order of the available modes.
         */
        public final List<AdjustItem> children;
        /**
         * Null disables the nested rows; otherwise it receives taps on children.
         */
        public final ItemMoveListener callback;

        public FaceReshapeGroup(MakeupState state, List<AdjustItem> children, ItemMoveListener callback) {
            super(state);
            this.children = children;
            this.callback = callback;
        }

        @Override
        public ItemMoveListener getCallback() {
            return callback;
        }

        @Override
        public List<AdjustItem> getChildren() {
            return children;
        }

        @Override
        public boolean hasSummary() {
            return true;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.FACE_RESHAPE;
        }

        @Override
        public String getName() {
            return getString(R.string.makeup_mode_face_reshape)
                    .toUpperCase(Locale.US);
        }
    }

    /**
     * Parent row for the eye reshape children; it reports EYE_SIZE.
     */
    public static class EyeSizeGroup extends AdjustItem {

        public final List<AdjustItem> children;
        public final ItemMoveListener callback;

        public EyeSizeGroup(MakeupState state, List<AdjustItem> children, ItemMoveListener callback) {
            super(state);
            this.children = children;
            this.callback = callback;
        }

        @Override
        public ItemMoveListener getCallback() {
            return callback;
        }

        @Override
        public List<AdjustItem> getChildren() {
            return children;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EYE_SIZE;
        }

        @Override
        public String getName() {
            return getString(R.string.makeup_mode_eye_reshape)
                    .toUpperCase(Locale.US);
        }
    }

    /**
     * Parent row for the lip reshape children; it reports LIP_SIZE.
     */
    public static final class LipSizeGroup extends AdjustItem {

        public final List<AdjustItem> children;
        public final ItemMoveListener callback;

        public LipSizeGroup(MakeupState state, List<AdjustItem> children, ItemMoveListener callback) {
            super(state);
            this.children = children;
            this.callback = callback;
        }

        @Override
        public ItemMoveListener getCallback() {
            return callback;
        }

        @Override
        public List<AdjustItem> getChildren() {
            return children;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.LIP_SIZE;
        }

        @Override
        public String getName() {
            return getString(R.string.makeup_mode_lip_reshape)
                    .toUpperCase(Locale.US);
        }
    }

    /**
     * Parent row for the nose reshape children; it reports CONTOUR_NOSE.
     */
    public static class NoseReshapeGroup extends AdjustItem {

        public final List<AdjustItem> children;
        public final ItemMoveListener callback;

        public NoseReshapeGroup(MakeupState state, List<AdjustItem> children, ItemMoveListener callback) {
            super(state);
            this.children = children;
            this.callback = callback;
        }

        @Override
        public ItemMoveListener getCallback() {
            return callback;
        }

        @Override
        public List<AdjustItem> getChildren() {
            return children;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.CONTOUR_NOSE;
        }

        @Override
        public String getName() {
            return getString(R.string.makeup_mode_nose_reshape)
                    .toUpperCase(Locale.US);
        }
    }

    /**
     * Base for reshape rows and their groups. Its values are plain ints where the default index
     * means unset, and it carries the placeholder SKU and metadata.
     */
    public static class AdjustItem extends BaseDetailItem {

        public AdjustItem(MakeupState state) {
            // Reshape values have no SKU, so the shared placeholder SKU is used.
            super(state, SkuManager.perfectSkuInfo);
        }

        /**
         * Joins the overall, left and right values that are above the default index, separated by
         * " , ". For example, overall 20, left -1000 and right 5 give the overall label + " +20 ,
         * " + the right label + " +5".
         */
        public String buildSummary() {
            String summaryText = "";
            int value = getOverallValue();
            int defIndex = getDefaultIndex();
            // Only values above the default index are listed, so -1000 (or -1 in subclasses that
            // lower it) hides a side.
            if (value > defIndex) {
                // Positive values get a plus sign and others only a space; -5 renders as " -5",
                // and 0 as " 0".
                String prefix = (value > 0) ? " +" : " ";
                summaryText = getString(R.string.overall) + prefix + value;
            }
            value = getLeftValue();
            if (value > getDefaultIndex()) {
                String prefix = (value > 0) ? " +" : " ";
                // The separator is added only after an earlier part, so a lone right value has no
                // leading comma.
                if (!TextUtils.isEmpty(summaryText)) {
                    summaryText += " , ";
                }
                summaryText += getString(R.string.left) + prefix + value;
            }
            value = getRightValue();
            if (value > getDefaultIndex()) {
                String prefix = (value > 0) ? " +" : " ";
                if (!TextUtils.isEmpty(summaryText)) {
                    summaryText += " , ";
                }
                summaryText += getString(R.string.right) + prefix + value;
            }
            return summaryText;
        }

        @Override
        public SkuMetadata getMetadata() {
            // Reshape rows always use the placeholder metadata, whatever the state.
            return SkuManager.perfectSkuMetadata;
        }

        public int getIconRes() {
            // -1 means no icon; only the children shown in the nested list override it.
            return -1;
        }

        public int getDefaultIndex() {
            // The "unset" sentinel that every summary compares against; subclasses that return -1
            // instead let 0 show.
            return -1000;
        }

        @Override
        public int getIntensity() {
            return getDefaultIndex();
        }

        public int getLeftValue() {
            return getDefaultIndex();
        }

        public int getOverallValue() {
            return getDefaultIndex();
        }

        public int getRightValue() {
            return getDefaultIndex();
        }

        /**
         * Single-value summary; for example, intensity 30 with default -1000 gives " +30", and an
         * intensity equal to the default gives "".
         */
        public String getSummary() {
            int value = getIntensity();
            int defIndex = getDefaultIndex();
            if (value > defIndex) {
                String prefix = (value > 0) ? " +" : " ";
                return prefix + value;
            } else {
                return "";
            }
        }

        public boolean hasSummary() {
            // False picks the single-line nested layout for this row; true picks the multi-value
            // layout.
            return false;
        }

        public List<AdjustItem> getChildren() {
            // Only the group classes return children.
            return Collections.emptyList();
        }

        @Nullable
        public ItemMoveListener getCallback() {
            return null;
        }

        @Override
        public boolean shouldCropImage() {
            return true;
        }

        @Nullable
        @Override
        public BeautyMode getBeautyMode() {
            return null;
        }

        @Nullable
        @Override
        public SkuUnit.ItemHolder<?> getPanelItem() {
            return null;
        }

        @Nullable
        @Override
        public String getName() {
            return null;
        }
    }

    /**
     * Face reshape child that summarizes three values instead of one intensity.
     */
    public static final class FaceReshapeDetail extends AdjustItem {

        public FaceReshapeDetail(MakeupState state) {
            super(state);
        }

        @Override
        public int getIconRes() {
            return R.drawable.btn_gp_adjust_face_shaper_n;
        }

        @Override
        public int getLeftValue() {
            // The left value comes from the state's opacity getter, the overall value from its
            // rotation and the right value from its blend mode.
            return editCenter.getOpacity();
        }

        @Override
        public int getOverallValue() {
            return editCenter.getRotation();
        }

        @Override
        public int getRightValue() {
            return editCenter.getBlendMode();
        }

        @Override
        public String getSummary() {
            return buildSummary();
        }

        @Override
        public boolean hasSummary() {
            return true;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.FACE_RESHAPE;
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_face_reshape);
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.FACE_RESHAPE;
        }
    }

    /**
     * Face middle child; its value is the state's tint level.
     */
    public static class FaceMiddleDetail extends AdjustItem {

        public FaceMiddleDetail(MakeupState state) {
            super(state);
        }

        @Override
        public int getIconRes() {
            return R.drawable.btn_gp_adjust_middle_n;
        }

        @Override
        public int getIntensity() {
            return editCenter.getTintLevel();
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.FACE_MIDDLE;
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_face_middle);
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.FACE_MIDDLE;
        }
    }

    /**
     * Face shorten child; its value is the state's alternate fade level.
     */
    public static class FaceShortenDetail extends AdjustItem {

        public FaceShortenDetail(MakeupState state) {
            super(state);
        }

        @Override
        public int getIconRes() {
            return R.drawable.btn_gp_adjust_shorten_n;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.FACE_SHORTEN;
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_face_shorten);
        }

        @Override
        public int getIntensity() {
            return editCenter.getFadeLevelAlt();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.FACE_SHORTEN;
        }
    }

    /**
     * Face width child; its value is the state's tint strength.
     */
    public static class FaceWidthDetail extends AdjustItem {

        public FaceWidthDetail(MakeupState state) {
            super(state);
        }

        @Override
        public int getIconRes() {
            return R.drawable.btn_gp_adjust_face_width_n;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.FACE_WIDTH;
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_width);
        }

        @Override
        public int getIntensity() {
            return editCenter.getTintStrength();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.FACE_WIDTH;
        }
    }

    /**
     * Temple child summarizing three values: matte level (left), gloss level (overall) and sparkle
     * level (right).
     */
    public static class FaceTempleDetail extends AdjustItem {

        public FaceTempleDetail(MakeupState state) {
            super(state);
        }

        @Override
        public int getIconRes() {
            return R.drawable.btn_gp_adjust_temple_n;
        }

        @Override
        public int getLeftValue() {
            return editCenter.getMatteLevel();
        }

        @Override
        public int getOverallValue() {
            return editCenter.getGlossLevel();
        }

        @Override
        public int getRightValue() {
            return editCenter.getSparkleLevel();
        }

        @Override
        public String getSummary() {
            return buildSummary();
        }

        @Override
        public boolean hasSummary() {
            return true;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.FACE_TEMPLE;
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_face_temple);
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.FACE_TEMPLE;
        }
    }

    /**
     * Jaw child with default index -1, so 0 is shown.
     */
    public static class FaceJawDetail extends AdjustItem {

        public FaceJawDetail(MakeupState state) {
            super(state);
        }

        @Override
        public int getIconRes() {
            return R.drawable.btn_gp_adjust_jaw_n;
        }

        @Override
        public int getDefaultIndex() {
            return -1;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.FACE_JAW;
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_face_jaw);
        }

        @Override
        public int getIntensity() {
            // Reads the state's cool level.
            return editCenter.getCoolLevel();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.FACE_JAW;
        }
    }

    /**
     * Forehead child; its value is the state's midtone level.
     */
    public static class FaceForeheadDetail extends AdjustItem {

        public FaceForeheadDetail(MakeupState state) {
            super(state);
        }

        @Override
        public int getIconRes() {
            return R.drawable.btn_gp_adjust_forehead_n;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.FACE_FOREHEAD;
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_face_forehead);
        }

        @Override
        public int getIntensity() {
            return editCenter.getMidtoneLevel();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.FACE_FOREHEAD;
        }
    }

    /**
     * Face lessen child with default index -1, so a 0 on any side is listed in its three-part
     * summary.
     */
    public static class FaceLessenDetail extends AdjustItem {

        public FaceLessenDetail(MakeupState state) {
            super(state);
        }

        @Override
        public int getIconRes() {
            return R.drawable.btn_gp_adjust_lessen_n;
        }

        @Override
        public int getDefaultIndex() {
            return -1;
        }

        @Override
        public int getLeftValue() {
            // The left value comes from the warm level, the overall value from the grain level and
            // the right value from the alternate cool level.
            return editCenter.getWarmLevel();
        }

        @Override
        public int getOverallValue() {
            return editCenter.getGrainLevel();
        }

        @Override
        public int getRightValue() {
            return editCenter.getCoolLevelAlt();
        }

        @Override
        public String getSummary() {
            return buildSummary();
        }

        @Override
        public boolean hasSummary() {
            return true;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.FACE_LESSEN;
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_face_lessen);
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.FACE_LESSEN;
        }
    }

    /**
     * Chin reshape child; its left, overall and right values come from the tint index, mask offset
     * and hue shift.
     */
    public static class ChinReshapeDetail extends AdjustItem {

        public ChinReshapeDetail(MakeupState state) {
            super(state);
        }

        @Override
        public int getIconRes() {
            return R.drawable.btn_gp_adjust_chin_shaper_n;
        }

        @Override
        public int getLeftValue() {
            return editCenter.getTintIndex();
        }

        @Override
        public int getOverallValue() {
            return editCenter.getMaskOffset();
        }

        @Override
        public int getRightValue() {
            return editCenter.getHueShift();
        }

        @Override
        public String getSummary() {
            return buildSummary();
        }

        @Override
        public boolean hasSummary() {
            return true;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.CHIN_RESHAPE;
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_chin_reshape);
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.CHIN_RESHAPE;
        }
    }

    /**
     * Apple cheek child with default index -1; its value is the hue range.
     */
    public static class AppleCheekDetail extends AdjustItem {

        public AppleCheekDetail(MakeupState state) {
            super(state);
        }

        @Override
        public int getIconRes() {
            return R.drawable.btn_gp_adjust_cheeklift_n;
        }

        @Override
        public int getDefaultIndex() {
            return -1;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.APPLE_CHEEK;
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_apple_cheek);
        }

        @Override
        public int getIntensity() {
            return editCenter.getHueRange();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.APPLE_CHEEK;
        }
    }

    /**
     * Background detail; it is either an image background with a thumbnail or a color background
     * identified by its id.
     */
    public static final class BackgroundItem extends BaseDetailItem {

        public BackgroundItem(MakeupState state) {
            super(state, SkuManager.perfectSkuInfo);
        }

        @Nullable
        public String getBackgroundId() {
            AbstractMakeupState.BackgroundState state = editCenter.getBackgroundState();
            // Null when there is no background state; SolidColorViewHolder treats null or empty as
            // an image background.
            return (state != null) ? state.getBackground().getId() : null;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.BACKGROUND;
        }

        @Override
        public SkuUnit.ItemHolder<?> getPanelItem() {
            // An empty palette guid, since backgrounds are not palette based.
            return new SkuUnit.PaletteHolder(getSkuInfo(), "");
        }

        @Override
        public String getName() {
            return getString(R.string.makeup_mode_background)
                    .toUpperCase(Locale.US);
        }

        @Override
        public String getDescription() {
            return "";
        }

        @Override
        public Bitmap getIcon() {
            AbstractMakeupState.BackgroundState state = editCenter.getBackgroundState();
            // Null when there is no state or the thumbnail path is empty; otherwise the thumbnail
            // is loaded from assets.
            return (state != null && !TextUtils.isEmpty(state.getBackground().getThumbnailPath())) ?
                    AssetUtils.loadBitmapFromAssets(state.getBackground().getThumbnailPath()) : null;
        }
    }

    /**
     * V-shape child with default index -1; the left, overall and right values come from the
     * state's V-shape getters.
     */
    public static class VShapeFaceDetail extends AdjustItem {

        public VShapeFaceDetail(MakeupState state) {
            super(state);
        }

        @Override
        public int getIconRes() {
            return R.drawable.btn_fr_vshape;
        }

        @Override
        public int getDefaultIndex() {
            return -1;
        }

        @Override
        public int getLeftValue() {
            return editCenter.getVShapeFaceLeft();
        }

        @Override
        public int getOverallValue() {
            return editCenter.getVShapeFace();
        }

        @Override
        public int getRightValue() {
            return editCenter.getVShapeFaceRight();
        }

        @Override
        public String getSummary() {
            return buildSummary();
        }

        @Override
        public boolean hasSummary() {
            return true;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.V_SHAPE_FACE;
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_vshape);
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.V_SHAPE_FACE;
        }
    }

    /**
     * Pointy chin child; the mask scale, alpha and rotation supply its left, overall and right
     * values.
     */
    public static class PointyChinDetail extends AdjustItem {

        public PointyChinDetail(MakeupState state) {
            super(state);
        }

        @Override
        public int getIconRes() {
            return R.drawable.btn_fr_chin_pointy;
        }

        @Override
        public int getLeftValue() {
            return editCenter.getMaskScale();
        }

        @Override
        public int getOverallValue() {
            return editCenter.getMaskAlpha();
        }

        @Override
        public int getRightValue() {
            return editCenter.getMaskRotation();
        }

        @Override
        public String getSummary() {
            return buildSummary();
        }

        @Override
        public boolean hasSummary() {
            return true;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.POINTY_CHIN;
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_pointy_chin);
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.POINTY_CHIN;
        }
    }

    /**
     * Lip size child; its value is the state's shine level.
     */
    public static final class LipSizeDetail extends AdjustItem {

        public LipSizeDetail(MakeupState state) {
            super(state);
        }

        @Override
        public int getIconRes() {
            return R.drawable.btn_gp_adjust_size_n;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.LIP_SIZE;
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_size);
        }

        @Override
        public int getIntensity() {
            return editCenter.getShineLevel();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.LIP_SIZE;
        }
    }

    /**
     * Lip width child; its value is read from the state's lip width.
     */
    public static final class LipWidthDetail extends AdjustItem {

        public LipWidthDetail(MakeupState state) {
            super(state);
        }

        @Override
        public int getIconRes() {
            return R.drawable.btn_gp_adjust_lip_width_n;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.LIP_WIDTH;
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_width);
        }

        @Override
        public int getIntensity() {
            return editCenter.getLipWidth();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.LIP_WIDTH;
        }
    }

    /**
     * Lip height child with its own three-part summary, labelled overall, upper and lower.
     */
    public static class LipHeightDetail extends AdjustItem {

        public LipHeightDetail(MakeupState state) {
            super(state);
        }

        @Override
        public int getIconRes() {
            return R.drawable.btn_gp_adjust_lip_height_n;
        }

        @Override
        public String getSummary() {
            String summary = "";

            // The overall value is read from the brow level getter.
            int overall = editCenter.getBrowLevel();
            // The threshold is the fixed -1000, not getDefaultIndex; for example, overall 0 and
            // upper 12 give the overall label + " 0 , " + the upper label + " +12".
            if (overall > -1000) {
                summary += getString(R.string.overall) + (overall > 0 ? " +" : " ") + overall;
            }

            // The upper value comes from the eyelash level getter.
            int upper = editCenter.getEyelashLevel();
            if (upper > -1000) {
                if (!TextUtils.isEmpty(summary)) {
                    summary += " , ";
                }
                summary += getString(R.string.upper) + (upper > 0 ? " +" : " ") + upper;
            }

            int lower = editCenter.getLipHeightLower();
            if (lower > -1000) {
                if (!TextUtils.isEmpty(summary)) {
                    summary += " , ";
                }
                summary += getString(R.string.lower) + (lower > 0 ? " +" : " ") + lower;
            }
            return summary;
        }

        @Override
        public boolean hasSummary() {
            return true;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.LIP_HEIGHT;
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_height);
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.LIP_HEIGHT;
        }
    }

    /**
     * Lip peak child; its value is the state's contour level.
     */
    public static class LipPeakDetail extends AdjustItem {

        public LipPeakDetail(MakeupState state) {
            super(state);
        }

        @Override
        public int getIconRes() {
            return R.drawable.btn_gp_adjust_lip_peak_n;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.LIP_PEAK;
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_lip_peak);
        }

        @Override
        public int getIntensity() {
            return editCenter.getContourLevel();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.LIP_PEAK;
        }
    }

    /**
     * Nose enhance child with default index -1; it keeps the base NONE sub type.
     */
    public static class NoseContourDetail extends AdjustItem {

        public NoseContourDetail(MakeupState state) {
            super(state);
        }

        @Override
        public int getIconRes() {
            return R.drawable.btn_gp_adjust_nose_n;
        }

        @Override
        public int getDefaultIndex() {
            return -1;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.CONTOUR_NOSE;
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_enhance);
        }

        @Override
        public int getIntensity() {
            // The state's scale is truncated to an int, for example 7.8 becomes 7.
            return (int) editCenter.getScale();
        }
    }

    /**
     * Nose size child; its value is read from the render width.
     */
    public static class NoseSizeDetail extends AdjustItem {

        public NoseSizeDetail(MakeupState state) {
            super(state);
        }

        @Override
        public int getIconRes() {
            return R.drawable.btn_gp_adjust_size_n;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.NOSE_SIZE;
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_size);
        }

        @Override
        public int getIntensity() {
            return editCenter.getRenderWidth();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.NOSE_SIZE;
        }
    }

    /**
     * Nose length child; its value is read from the render height.
     */
    public static class NoseLengthDetail extends AdjustItem {

        public NoseLengthDetail(MakeupState state) {
            super(state);
        }

        @Override
        public int getIconRes() {
            return R.drawable.btn_gp_adjust_nose_length_n;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.NOSE_LENGTH;
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_length);
        }

        @Override
        public int getIntensity() {
            return editCenter.getRenderHeight();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.NOSE_LENGTH;
        }
    }

    /**
     * Nose bridge child; its value is read from the state's nose bridge value.
     */
    public static class NoseBridgeDetail extends AdjustItem {

        public NoseBridgeDetail(MakeupState state) {
            super(state);
        }

        @Override
        public int getIconRes() {
            return R.drawable.btn_gp_adjust_nose_bridge_n;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.NOSE_BRIDGE;
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_bridge);
        }

        @Override
        public int getIntensity() {
            return editCenter.getNoseBridge();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.NOSE_BRIDGE;
        }
    }

    /**
     * Nose tip child; its value is read from the state's nose tip value.
     */
    public static class NoseTipDetail extends AdjustItem {

        public NoseTipDetail(MakeupState state) {
            super(state);
        }

        @Override
        public int getIconRes() {
            return R.drawable.btn_gp_adjust_nose_tip_n;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.NOSE_TIP;
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_tip);
        }

        @Override
        public int getIntensity() {
            return editCenter.getNoseTip();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.NOSE_TIP;
        }
    }

    /**
     * Nose wing child; its value is read from the state's horizontal scale.
     */
    public static class NoseWingDetail extends AdjustItem {

        public NoseWingDetail(MakeupState state) {
            super(state);
        }

        @Override
        public int getIconRes() {
            return R.drawable.btn_gp_adjust_nose_wing_n;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.NOSE_WING;
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_wing);
        }

        @Override
        public int getIntensity() {
            return editCenter.getScaleX();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.NOSE_WING;
        }
    }

    /**
     * Nose width child; its value is read from the state's vertical scale.
     */
    public static class NoseWidthDetail extends AdjustItem {

        public NoseWidthDetail(MakeupState state) {
            super(state);
        }

        @Override
        public int getIconRes() {
            return R.drawable.btn_gp_adjust_nose_width_n;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.NOSE_WIDTH;
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_width);
        }

        @Override
        public int getIntensity() {
            return editCenter.getScaleY();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.NOSE_WIDTH;
        }
    }

    /**
     * Nose root child; its value is read from the state's eyeshadow level getter.
     */
    public static class NoseRootDetail extends AdjustItem {

        public NoseRootDetail(MakeupState state) {
            super(state);
        }

        @Override
        public int getIconRes() {
            return R.drawable.btn_gp_adjust_nose_root_n;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.NOSE_ROOT;
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_root);
        }

        @Override
        public int getIntensity() {
            return editCenter.getEyeshadowLevel();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.NOSE_ROOT;
        }
    }

    /**
     * Eye size child summarizing the left, overall and right eye values.
     */
    public static class EyeSizeDetail extends AdjustItem {

        public EyeSizeDetail(MakeupState state) {
            super(state);
        }

        @Override
        public int getIconRes() {
            return R.drawable.btn_gp_adjust_size_n;
        }

        @Override
        public int getLeftValue() {
            return editCenter.getEyeLeft();
        }

        @Override
        public int getOverallValue() {
            return editCenter.getEyeSizeLevel();
        }

        @Override
        public int getRightValue() {
            return editCenter.getEyeRight();
        }

        @Override
        public String getSummary() {
            return buildSummary();
        }

        @Override
        public boolean hasSummary() {
            return true;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EYE_SIZE;
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_size);
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.EYE_SIZE;
        }
    }

    /**
     * Eye width child; its value is the state's eye width.
     */
    public static class EyeWidthDetail extends AdjustItem {

        public EyeWidthDetail(MakeupState state) {
            super(state);
        }

        @Override
        public int getIconRes() {
            return R.drawable.btn_gp_adjust_eye_width_n;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EYE_WIDTH;
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_width);
        }

        @Override
        public int getIntensity() {
            return editCenter.getEyeWidth();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.EYE_WIDTH;
        }
    }

    /**
     * Eye height child; its value is the state's eye height.
     */
    public static class EyeHeightDetail extends AdjustItem {

        public EyeHeightDetail(MakeupState state) {
            super(state);
        }

        @Override
        public int getIconRes() {
            return R.drawable.btn_gp_adjust_eye_height_n;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EYE_HEIGHT;
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_height);
        }

        @Override
        public int getIntensity() {
            return editCenter.getEyeHeight();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.EYE_HEIGHT;
        }
    }

    /**
     * Eye distance child; its value is the state's eye distance.
     */
    public static class EyeDistanceDetail extends AdjustItem {

        public EyeDistanceDetail(MakeupState state) {
            super(state);
        }

        @Override
        public int getIconRes() {
            return R.drawable.btn_gp_adjust_eye_distance_n;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EYE_DISTANCE;
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_distance);
        }

        @Override
        public int getIntensity() {
            return editCenter.getEyeDistance();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.EYE_DISTANCE;
        }
    }

    /**
     * Eye slant child; its value is read from the state's glow level.
     */
    public static class EyeSlantDetail extends AdjustItem {

        public EyeSlantDetail(MakeupState state) {
            super(state);
        }

        @Override
        public int getIconRes() {
            return R.drawable.btn_gp_adjust_eye_slant_n;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EYE_SLANT;
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_slant);
        }

        @Override
        public int getIntensity() {
            return editCenter.getGlowLevel();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.EYE_SLANT;
        }
    }

    /**
     * Eye position child with left, overall and right values.
     */
    public static class EyePositionDetail extends AdjustItem {

        public EyePositionDetail(MakeupState state) {
            super(state);
        }

        @Override
        public int getIconRes() {
            return R.drawable.btn_gp_adjust_eye_positiion_n;
        }

        @Override
        public int getLeftValue() {
            return editCenter.getEyePositionLeft();
        }

        @Override
        public int getOverallValue() {
            return editCenter.getEyePosition();
        }

        @Override
        public int getRightValue() {
            return editCenter.getEyePositionRight();
        }

        @Override
        public String getSummary() {
            return buildSummary();
        }

        @Override
        public boolean hasSummary() {
            return true;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EYE_POSITION;
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_position);
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.EYE_POSITION;
        }
    }

    /**
     * Inner-corner child with left, overall and right values.
     */
    public static class EyeInnerDetail extends AdjustItem {

        public EyeInnerDetail(MakeupState state) {
            super(state);
        }

        @Override
        public int getIconRes() {
            return R.drawable.btn_gp_adjust_eye_inner_n;
        }

        @Override
        public int getLeftValue() {
            return editCenter.getEyeInnerLeft();
        }

        @Override
        public int getOverallValue() {
            return editCenter.getEyeInner();
        }

        @Override
        public int getRightValue() {
            return editCenter.getEyeInnerRight();
        }

        @Override
        public String getSummary() {
            return buildSummary();
        }

        @Override
        public boolean hasSummary() {
            return true;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EYE_INNER;
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_inner);
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.EYE_INNER;
        }
    }

    /**
     * Eye tail child with left, overall and right values.
     */
    public static class EyeTailDetail extends AdjustItem {
        public EyeTailDetail(MakeupState editCenter) {
            super(editCenter);
        }

        @Override
        public int getIconRes() {
            return com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.drawable.btn_gp_adjust_eye_tail_n;
        }

        @Override
        public int getOverallValue() {
            return editCenter.getEyeTail();
        }

        @Override
        public int getLeftValue() {
            return editCenter.getEyeTailLeft();
        }

        @Override
        public int getRightValue() {
            return editCenter.getEyeTailRight();
        }

        @Override
        public String getSummary() {
            return buildSummary();
        }

        @Override
        public boolean hasSummary() {
            return true;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EYE_TAIL;
        }

        @Override
        public String getName() {
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.beautifier_tail);
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.EYE_TAIL;
        }
    }

    /**
     * Outer-corner child with left, overall and right values.
     */
    public static class EyeOuterDetail extends AdjustItem {
        public EyeOuterDetail(MakeupState editCenter) {
            super(editCenter);
        }

        @Override
        public int getIconRes() {
            return com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.drawable.btn_gp_adjust_eye_outer_n;
        }

        @Override
        public int getOverallValue() {
            return editCenter.getEyeOuter();
        }

        @Override
        public int getLeftValue() {
            return editCenter.getEyeOuterLeft();
        }

        @Override
        public int getRightValue() {
            return editCenter.getEyeOuterRight();
        }

        @Override
        public String getSummary() {
            return buildSummary();
        }

        @Override
        public boolean hasSummary() {
            return true;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EYE_OUTER;
        }

        @Override
        public String getName() {
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.beautifier_outer);
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.EYE_OUTER;
        }
    }

    /**
     * Under-eye child with left, overall and right values.
     */
    public static class EyeUnderDetail extends AdjustItem {
        public EyeUnderDetail(MakeupState editCenter) {
            super(editCenter);
        }

        @Override
        public int getIconRes() {
            return com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.drawable.btn_gp_adjust_eye_under_n;
        }

        @Override
        public int getOverallValue() {
            return editCenter.getEyeUnder();
        }

        @Override
        public int getLeftValue() {
            return editCenter.getEyeUnderLeft();
        }

        @Override
        public int getRightValue() {
            return editCenter.getEyeUnderRight();
        }

        @Override
        public String getSummary() {
            return buildSummary();
        }

        @Override
        public boolean hasSummary() {
            return true;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EYE_UNDER;
        }

        @Override
        public String getName() {
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.beautifier_under);
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.EYE_UNDER;
        }
    }

    /**
     * Root of all row holders. bind does nothing here, so each subclass must fill its own views,
     * and setDividerVisible is a no-op unless a subclass has a divider.
     */
    public static class ViewHolder extends SelectableAdapter.SelectableViewHolder {

        /**
         * Used for lip art; it sets only the name and the icon and skips the base color and
         * intensity binding.
         */
        public static class DefaultViewHolder extends ViewHolder.BaseViewHolder {
            public DefaultViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bind(DetailItem item) {
                DetailData defaultDetailData = item.data;
                featureName.setText(item.name);
                patternImage.setImageBitmap(defaultDetailData.getIcon());
            }
        }

        /**
         * Binds everything through the base holder, then replaces the intensity text with
         * getIntensity as a percentage.
         */
        public static class PercentViewHolder extends ViewHolder.BaseViewHolder {
            public PercentViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bind(DetailItem item) {
                DetailData defaultDetailData = item.data;
                // super.bind first writes the first color's intensity; the next line overwrites
                // it.
                super.bind(item);
                intensityText.setText(defaultDetailData.getIntensity() + "%");
            }

            @Override
            public void bindItem(DetailItem item) {
                super.bindItem(item);
                intensityText.setText(item.data.getIntensity() + "%");
            }
        }

        /**
         * Blush row: the base binding plus the layer intensity as a percentage.
         */
        public static class PercentTextViewHolder extends ViewHolder.BaseViewHolder {
            public PercentTextViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bind(DetailItem item) {
                DetailData defaultDetailData = item.data;
                super.bind(item);
                intensityText.setText(defaultDetailData.getIntensity() + "%");
            }
        }

        /**
         * Effect row: thumbnail and effect name, without the base color and intensity binding.
         */
        public static class EffectNameViewHolder extends ViewHolder.BaseViewHolder {
            public final TextView effectName = (TextView) findChildView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.details_effect_name);

            public EffectNameViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bind(DetailItem item) {
                DetailData defaultDetailData = item.data;
                featureName.setText(item.name);
                patternImage.setImageBitmap(defaultDetailData.getIcon());
                effectName.setText(item.data.getDescription());
            }
        }

        /**
         * Hair dye row; it draws the selected colors as a two-part swatch or shows the full-color
         * pattern image.
         */
        public static class PeltaRelViewHolder extends ViewHolder.BaseViewHolder {
            public final ImageView twoColorView = (ImageView) findChildView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.twoColorView);
            public final View colorsContainer = findChildView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.details_colors_container);

            public PeltaRelViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bind(DetailItem item) {
                DetailData defaultDetailData = item.data;
                featureName.setText(item.name);
                patternImage.setImageBitmap(defaultDetailData.getIcon());
                intensityText.setText(formatIntensity(defaultDetailData));
                // The multi-color swatch container is hidden; colors are drawn into twoColorView
                // instead.
                colorsContainer.setVisibility(View.GONE);
                List<YMKPrimitiveData.MakeupColor> colors = item.data.getSelectedColors();
                // The cast requires the hair dye layer to be a PatternMakeupState; any other layer
                // type throws ClassCastException here.
                YMKPrimitiveData.PeltaRelPatternType type = ((AbstractMakeupState.PatternMakeupState) defaultDetailData.getMakeupState()).getPatternType();
                applyPatternColors(type, defaultDetailData);

                // && binds tighter than ||, so the percentage is hidden either when there are two
                // or more colors or when the pattern is a one-color ombre.
                if (!CollectionUtils.isCollectionEmpty(colors) && colors.size() > 1 || type == YMKPrimitiveData.PeltaRelPatternType.ONE_COLOR_OMBRE) {
                    intensityText.setVisibility(View.GONE);
                }
            }

            /**
             * FULL_COLORS uses the pattern's own image; every other type builds the swatch from
             * the selected colors.
             */
            public final void applyPatternColors(YMKPrimitiveData.PeltaRelPatternType type, DetailData data) {
                if (type == YMKPrimitiveData.PeltaRelPatternType.FULL_COLORS) {
                    Bitmap bitmap = AssetUtils.loadBitmapFromAssets(((AbstractMakeupState.PatternMakeupState) data.getMakeupState()).getPatternImagePath());
                    twoColorView.setImageBitmap(bitmap);
                } else {
                    loadColorsThenApply(data.getSelectedColors(), type);
                }
            }

            /**
             * An empty list leaves the view unchanged. When every mask is already cached, it draws
             * at once.
             */
            public void loadColorsThenApply(List<YMKPrimitiveData.MakeupColor> colors, YMKPrimitiveData.PeltaRelPatternType type) {
                if (CollectionUtils.isCollectionEmpty(colors)) return;
                if (allMasksExist(colors)) {
                    setBackgroundFromColors(colors, type);
                } else {
                    // Masks are missing: build them first, then draw once done
                    VenusHelper.getInstance().initPeltaRelColorThumbnails(colors)
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnError(e -> logThumbnailFailure(e))
                            .doFinally(() -> applyColorBackground(colors, type))
                            .subscribe(SingleObservers.onSuccess(aBoolean -> logThumbnailSuccess(aBoolean)));
                }
            }

            public static void logThumbnailFailure(Throwable e) {
                Log.errorWithThrowable("DetailAdapter", "initPeltaRelColorThumbnails failed: ", e);
            }

            public static void logThumbnailSuccess(Boolean success) {
                Log.debug("DetailAdapter", "initPeltaRelColorThumbnails success: " + success);
            }

            public final void applyColorBackground(List<YMKPrimitiveData.MakeupColor> colors, YMKPrimitiveData.PeltaRelPatternType type) {
                setBackgroundFromColors(colors, type);
            }

            /**
             * One color fills both halves with the same mask; two colors are combined; any other
             * count leaves the background as it was.
             */
            public void setBackgroundFromColors(List<YMKPrimitiveData.MakeupColor> colors, YMKPrimitiveData.PeltaRelPatternType type) {
                switch (colors.size()) {
                    case 1:
                        // decodeFile returns null when the cached mask file cannot be read, and
                        // then nothing is set.
                        Bitmap whiteBmp = BitmapFactory.decodeFile(PeltaRelCache.getMaskPath(colors.get(0).getColorCode(), colors.get(0).getPeltaRelMode()));
                        if (whiteBmp != null)
                            twoColorView.setBackground(new TwoColorDrawable(whiteBmp, whiteBmp));
                        break;
                    case 2:
                        Bitmap whiteOrTopBmp = BitmapFactory.decodeFile(PeltaRelCache.getMaskPath(colors.get(0).getColorCode(), colors.get(0).getPeltaRelMode()));
                        Bitmap blackOrBottomBmp = BitmapFactory.decodeFile(PeltaRelCache.getMaskPath(colors.get(1).getColorCode(), colors.get(1).getPeltaRelMode()));
                        if (whiteOrTopBmp != null && blackOrBottomBmp != null) {
                            // The pigment drawable takes the two masks in the reverse order to the
                            // two-color drawable.
                            if (type == YMKPrimitiveData.PeltaRelPatternType.TWO_COLOR_PIGMENT)
                                twoColorView.setBackground(new PigmentDrawable(blackOrBottomBmp, whiteOrTopBmp));
                            else
                                twoColorView.setBackground(new TwoColorDrawable(whiteOrTopBmp, blackOrBottomBmp));
                        }
                        break;
                    default:
                        break;
                }
            }

            /**
             * A color counts as missing when the cache returns an empty mask path for its code and
             * mode.
             */
            public static boolean allMasksExist(Iterable<YMKPrimitiveData.MakeupColor> colors) {
                for (YMKPrimitiveData.MakeupColor c : colors) {
                    if (TextUtils.isEmpty(PeltaRelCache.getMaskPath(c.getColorCode(), c.getPeltaRelMode()))) return false;
                }
                return true;
            }
        }

        /**
         * Accessory row: name and icon only.
         */
        public static class ImageViewHolder extends ViewHolder.BaseViewHolder {
            public ImageViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bind(DetailItem item) {
                DetailData defaultDetailData = item.data;
                featureName.setText(item.name);
                patternImage.setImageBitmap(defaultDetailData.getIcon());
            }

            @Override
            public void bindItem(DetailItem item) {
                DetailData data = item.data;
                featureName.setText(DetailItem.getName(item));
                patternImage.setImageBitmap(data.getIcon());
            }
        }

        /**
         * Background row; it shows either the thumbnail or a solid swatch, never intensity.
         */
        public static class SolidColorViewHolder extends ViewHolder.BaseViewHolder {
            public final View colorsContainer = findChildView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.details_colors_container);
            public final View imageContainer = findChildView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.details_image_container);

            public SolidColorViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bind(final DetailItem item) {
                final BackgroundItem backgroundItem = (BackgroundItem) item.data;
                featureName.setText(item.name);
                intensityText.setVisibility(View.GONE);
                colorsContainer.setVisibility(View.GONE);
                // An image background shows its thumbnail and returns early, leaving the image
                // container as the layout has it.
                if (TextUtils.isEmpty(backgroundItem.getBackgroundId())) {
                    patternImage.setImageBitmap(backgroundItem.getIcon());
                    return;
                } else {
                    imageContainer.setVisibility(View.GONE);
                    colorsContainer.setVisibility(View.VISIBLE);
                }

                String hexColor = backgroundItem.getBackgroundId();
                // The background id is converted to a hex string; Color.parseColor throws
                // IllegalArgumentException if the result is not a color string it accepts.
                hexColor = BackgroundColors.toHexColor(hexColor);
                int color = Color.parseColor(hexColor);
                multiColorView.setBackgroundColor(color);
            }
        }

        /**
         * Group row that lists its AdjustItem children in a nested RecyclerView.
         */
        public static class Reshape extends ViewHolder.ItemBaseViewHolder {
            public final RecyclerView recyclerView = (RecyclerView) findChildView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.details_reshape_recycler_view);
            /**
             * The children wrapped for the nested list; built together with reshapeAdapter.
             */
            public List<ReshapeItem> reshapeItems;
            public ItemAdapter<ReshapeItem, ReshapeViewHolder> reshapeAdapter;

            /**
             * Nested row kinds: MULTI_ITEMS for children with a three-part summary, SINGLE_ITEM
             * for the rest.
             */
            public enum ViewType implements SelectableAdapter.ViewHolderFactory<ReshapeViewHolder> {
                MULTI_ITEMS {
                    @Override
                    public ReshapeViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                        return new ReshapeViewHolder.MultiItemViewHolder(
                                inflater.inflate(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.detail_reshape_multiple_items, parent, false));
                    }
                },
                SINGLE_ITEM {
                    @Override
                    public ReshapeViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                        return new ReshapeViewHolder(
                                inflater.inflate(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.detail_reshape_single_item, parent, false));
                    }
                },
                ;
            }

            public Reshape(View itemView) {
                super(itemView);
            }

            @Override
            public void bind(DetailItem item) {
                featureName.setText(item.name);
                // The nested adapter and its item list are created on the first bind of this
                // holder only; later binds reattach the same adapter.
                if (reshapeAdapter == null) {
                    reshapeAdapter = new ItemAdapter<ReshapeItem, ReshapeViewHolder>(item.adapter.getActivity(), Lists.newArrayList(ViewType.values())) {
                        @Override
                        public void onBindViewHolder(ReshapeViewHolder holder, int position) {
                            super.onBindViewHolder(holder, position);
                            holder.bindItem(position, reshapeItems);
                            AdjustItem data = (AdjustItem) item.data;
                            // Nested rows are tappable only when the group captured at creation
                            // has a listener.
                            holder.itemView.setEnabled(data.getCallback() != null);
                        }

                        @Override
                        public int getItemViewType(int position) {
                            return reshapeItems.get(position).viewType.ordinal();
                        }
                    };

                    this.reshapeItems = new ArrayList<>();
                    AdjustItem defaultDetailData = (AdjustItem) item.data;
                    if (!CollectionUtils.isCollectionEmpty(defaultDetailData.getChildren())) {
                        for (AdjustItem child : defaultDetailData.getChildren()) {
                            // Children whose hasSummary is true get the multi-value layout.
                            this.reshapeItems.add(new ReshapeItem(child, toViewType(child.hasSummary())));
                        }
                    }

                    // Every nested row routes taps through onChildSelected.
                    this.reshapeAdapter.setSelectFilterForAll(child -> onChildSelected(item, child));
                    this.reshapeAdapter.replaceItems(reshapeItems);
                }

                // The adapter is attached again on every bind, including later binds of this
                // holder.
                recyclerView.setAdapter(reshapeAdapter);
            }

            public final ViewType toViewType(boolean summary) {
                return summary ? ViewType.MULTI_ITEMS : ViewType.SINGLE_ITEM;
            }

            // Hands the tapped child over to the parent item's callback; always accepts the selection
            public final boolean onChildSelected(DetailItem item, SelectableAdapter.SelectableViewHolder selectedHolder) {
                DetailData data = item.data;
                AdjustItem detailData = (AdjustItem) data;
                if (detailData.getCallback() != null) {
                    // getAdapterPosition returns -1 while the row is not laid out; the range check
                    // drops such taps.
                    int p = selectedHolder.getAdapterPosition();
                    if (p >= 0 && p < reshapeItems.size()) {
                        AdjustItem selectedItem = (AdjustItem) reshapeItems.get(p).data;
                        // The group is reported as from and the tapped child as to.
                        detailData.getCallback().onChange(detailData, selectedItem);
                    }
                }

                return true;
            }

            /**
             * Inner row item: a child detail and the layout chosen for it.
             */
            public final class ReshapeItem implements ItemAdapter.Item {
                public final DetailData data;
                public final ViewType viewType;

                public ReshapeItem(DetailData data, ViewType viewType) {
                    this.data = data;
                    this.viewType = viewType;
                }
            }

            /**
             * Nested row showing a child's icon and its name followed by its summary on one line.
             */
            public static class ReshapeViewHolder extends SelectableAdapter.SelectableViewHolder {
                public final View divider = findChildView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.details_product_divider);
                public final TextView titleText = (TextView) findChildView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.reshapeText);
                public final ImageView patternImage = (ImageView) findChildView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.details_pattern_image);

                public ReshapeViewHolder(View view) {
                    super(view);
                }

                @SuppressLint("SetTextI18n")
                public void bindItem(int index, List<ReshapeItem> reshapeItems) {
                    if (index < 0 || index >= reshapeItems.size()) return;
                    // The divider is hidden only under the last child.
                    divider.setVisibility(index != reshapeItems.size() - 1 ? View.VISIBLE : View.GONE);
                    ReshapeItem item = reshapeItems.get(index);
                    if (item != null) {
                        AdjustItem data = (AdjustItem) item.data;
                        // getIconRes must be a real drawable id; the base AdjustItem returns -1.
                        patternImage.setImageDrawable(ResourceUtils.getDrawable(data.getIconRes()));
                        // For example, a size child with intensity 30 shows its name followed by "
                        // +30".
                        titleText.setText(data.getName() + data.getSummary());
                    }
                }

                /**
                 * Multi-value row: the name on its own line, with the summary in a separate text
                 * view.
                 */
                public static class MultiItemViewHolder extends ReshapeViewHolder {
                    public final TextView multiIntensityText;

                    public MultiItemViewHolder(View view) {
                        super(view);
                        multiIntensityText = (TextView) view.findViewById(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.reshapeMultiIntensity);
                    }

                    @Override
                    public void bindItem(int index, List<ReshapeItem> reshapeItems) {
                        if (index < 0 || index >= reshapeItems.size()) return;
                        divider.setVisibility(index != reshapeItems.size() - 1 ? View.VISIBLE : View.GONE);
                        ReshapeItem item = reshapeItems.get(index);
                        if (item != null) {
                            AdjustItem data = (AdjustItem) item.data;
                            patternImage.setImageDrawable(ResourceUtils.getDrawable(data.getIconRes()));
                            titleText.setText(data.getName());
                            multiIntensityText.setText(data.getSummary());
                        }
                    }
                }
            }
        }

        /**
         * Adds a shape image and a shape percentage to the base row; the eye contact and eyebrow
         * holders fill them.
         */
        public static class ItemBaseViewHolder extends ViewHolder.BaseViewHolder {
            public ImageView shapeImage = (ImageView) findChildView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.details_shape_image);
            public TextView shapeIntensityText = (TextView) findChildView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.details_shape_intensity);

			public ItemBaseViewHolder(View view) {
				super(view);
				shapeImage = (ImageView) findChildView(R.id.details_shape_image);
				shapeIntensityText = (TextView) findChildView(R.id.details_shape_intensity);
			}

            @Override
            public void bind(DetailItem item) {
                DetailData defaultDetailData = item.data;
                featureName.setText(item.name);
                patternImage.setImageBitmap(defaultDetailData.getIcon());
                // Goes through setColorIntensities, so subclasses that label each color change how
                // colors are bound here.
                setColorIntensities(defaultDetailData.getSelectedColors());
                intensityText.setText(formatIntensity(defaultDetailData));
            }

            @Override
            public String formatIntensity(DetailData item) {
                // Shows the detail's own intensity rather than the first color's.
                return item.getIntensity() + "%";
            }
        }

        public ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * No-op; section titles and the other subclasses override it.
         */
        public void bind(DetailItem item) {

        }

        /** Another name of bind; the holders that override it call super on it. */
        public void bindItem(DetailItem item) {
            bind(item);
        }

        /**
         * No-op for holders without a divider view.
         */
        public void setDividerVisible(boolean isVisible) {

        }

        /**
         * Lipstick row: colors, a gradient for styled lipsticks and a lip-type mask that
         * holographic types tint and cover with a gloss layer.
         */
        public static class ColorMaskViewHolder extends BaseViewHolder {

            public final TintableImageView colorMask;
            public final View glossMask;

            public ColorMaskViewHolder(final View view) {
                super(view);
                // Either view may be absent from the layout; the helpers below check for null
                // before using them.
                colorMask = (TintableImageView) findChildView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.colorItemMask);
                glossMask = findChildView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.colorGlossMask);
            }

            @Override
            public void bind(final DetailItem detailItem) {
                super.bind(detailItem);
                final DetailData data = detailItem.data;
                patternImage.setImageBitmap(data.getIcon());
                // Replaces the first-color intensity written by super.bind with the layer
                // intensity.
                intensityText.setText(detailItem.data.getIntensity() + "%");
                // Needs getLipstickStyle, which only the lipstick-based details implement.
                setGradient(detailItem.data.getSelectedColors(), detailItem.data.getLipstickStyle());
                // The data must be a LipStickDetail, otherwise this cast throws ClassCastException.
                LipStickDetail imageItem = (LipStickDetail) data;
                loadBitmapForItem(imageItem);
            }

            public final void setBitmapFromItem(LipStickDetail imageItem) {
                // The gloss background is the detail's default bitmap when it is valid, otherwise
                // an empty drawable; either way the gloss view is made visible.
                Bitmap bitmap = imageItem.getDefaultBitmap();
                if (BitmapUtils.isValid(bitmap)) {
                    this.setGlossBackground(bitmap);
                } else {
                    this.setGlossBackground(null);
                }
            }

            public void loadBitmapForItem(LipStickDetail imageItem) {
                final String skuId = imageItem.getMakeupState().getPaletteGuid();
                final String itemId = imageItem.getMakeupState().getPatternGuid();
                // Without a palette or pattern guid the mask and gloss are left as they are.
                if (TextUtils.isEmpty(skuId) || TextUtils.isEmpty(itemId)) {
                    return;
                }
                Bitmap lipTypeBitmap = imageItem.getLipTypeBitmap();

                // An invalid lip-type bitmap is passed as null, which applyHolographic treats as
                // not holographic.
                if (BitmapUtils.isValid(lipTypeBitmap)) {
                    applyHolographic(imageItem, skuId, itemId, lipTypeBitmap);
                } else {
                    applyHolographic(imageItem, skuId, itemId, null);
                }
            }

            // Holographic patterns tint the mask with the palette color and show the gloss layer
            public final void applyHolographic(LipStickDetail imageItem, final String skuId, final String itemId, Bitmap bitmap) {
                // A missing bitmap or a non-holographic pattern hides the gloss and sets the mask
                // image, which may be an empty drawable.
                if (bitmap == null || !YMKPrimitiveData.isHolographic(itemId)) {
                    hideGloss();
                    setColorMaskImage(bitmap);
                } else {
                    PatternPaletteInfo.Options pair = PanelDataCenter.getPatternPaletteOptions(
                            YMKPrimitiveData.LipstickType.HOLOGRAPHIC.getValue(), skuId);
                    // The pattern palette lookup returns the EMPTY sentinel when nothing matches,
                    // and then the default color is used.
                    int glossColor = pair == PatternPaletteInfo.EMPTY ? YMKPrimitiveData.DEFAULT_COLOR : pair.getColor();
                    setColorMask(bitmap, glossColor);
                    setBitmapFromItem(imageItem);
                }
            }

            public void hideGloss() {
                if (glossMask != null) {
                    glossMask.setVisibility(View.GONE);
                }
            }

            public void setColorMaskImage(Bitmap bitmap) {
                if (colorMask != null) {
                    colorMask.setImageDrawable(new BitmapDrawable(colorMask.getContext().getResources(), bitmap));
                    // Refreshes the tint after the drawable changes.
                    colorMask.updateTint();
                }
            }

            // apply color to color mask
            public void setColorMask(Bitmap lipTypeBitmap, int color) {
                if (colorMask != null) {
                    colorMask.setImageBitmap(lipTypeBitmap);
                    // The whole mask is tinted with the single given color.
                    colorMask.setColorFilter(ColorStateList.valueOf(color));
                }
            }

            public void setGlossBackground(Bitmap backgroundBitmap) {
                if (glossMask != null) {
                    glossMask.setBackground(
                            new BitmapDrawable(glossMask.getContext().getResources(), backgroundBitmap));
                    glossMask.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Face contour row: colors drawn with a flag set, plus one intensity label per color.
         */
        public static class ColorListViewHolder extends ColorIntensityViewHolder {

            public ColorListViewHolder(final View view) {
                super(view);
            }

            @Override
            public void setColorIntensities(final List<YMKPrimitiveData.MakeupColor> colors) {
                // Passes true to setColorsWithFlag; the eye shadow holder uses plain setColors
                // instead.
                colorButtons.setColorsWithFlag(colors, true);
                for (int i = 0; i < intensityTexts.size(); ++i) {
                    // With five labels and three colors, the first three are shown and the last
                    // two are hidden with "0%".
                    intensityTexts.get(i).setVisibility(i < colors.size() ? View.VISIBLE : View.GONE);
                    intensityTexts.get(i).setText((i < colors.size() ? colors.get(i).getIntensity() : 0) + "%");
                }
            }

            @Override
            public ColorChooser.Builder createColorButton() {
                // Only the selected drawable is set and no arrows are used.
                final Drawable selectedDrawable = itemView.getResources().getDrawable(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.drawable.colorbtn_eyeshadow_color_shine);
                return new ColorChooser.Builder(itemView)
                        .setSelectedDrawable(selectedDrawable)
                        .setArrowIds(Collections.emptyList());
            }
        }

        /**
         * Face art row with up to three pattern image slots.
         */
        public static class PatternViewHolder extends BaseViewHolder {

            public final List<ImageView> patternImages;

            public final ImageView patternImage1 = (ImageView) findChildView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.details_pattern_image1);
            public final ImageView patternImage2;
            public final ImageView patternImage3;

            public PatternViewHolder(final View view) {
                super(view);
                patternImage2 = (ImageView) findChildView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.details_pattern_image2);
                patternImage3 = (ImageView) findChildView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.details_pattern_image3);
                patternImages = Arrays.asList(
                        patternImage1,
                        patternImage2,
                        patternImage3
                );
            }

            @Override
            public void bind(final DetailItem detailItem) {
                // The list must hold at most three bitmaps, one per slot, or patternImages.get
                // throws IndexOutOfBoundsException.
                final List<Bitmap> patterns = detailItem.data.getBitmaps();
                featureName.setText(detailItem.name);
                for (int i = 0; i < patterns.size(); ++i) {
                    setPatternImage(i, patterns.get(i));
                }
            }

            public void setPatternImage(final int i, final Bitmap image) {
                // Each filled slot is made visible explicitly.
                patternImages.get(i).setVisibility(View.VISIBLE);
                patternImages.get(i).setImageBitmap(image);
            }
        }

        /**
         * Eyelash row: base binding, then the layer intensity.
         */
        public static class PercentOnlyViewHolder extends BaseViewHolder {

            public PercentOnlyViewHolder(View view) {
                super(view);
            }

            @Override
            public void bind(final DetailItem detailItem) {
                super.bind(detailItem);
                intensityText.setText(detailItem.data.getIntensity() + "%");
            }
        }

        /**
         * Eye liner row: base binding, then the layer intensity.
         */
        public static class PercentSecondViewHolder extends BaseViewHolder {

            public PercentSecondViewHolder(View view) {
                super(view);
            }

            @Override
            public void bind(final DetailItem detailItem) {
                super.bind(detailItem);
                intensityText.setText(detailItem.data.getIntensity() + "%");
            }
        }

        /**
         * Foundation row: base binding, then a fixed pattern image and the layer intensity.
         */
        public static class FoundationViewHolder extends BaseViewHolder {

            public FoundationViewHolder(final View view) {
                super(view);
            }

            @Override
            public void bind(final DetailItem detailItem) {
                super.bind(detailItem);
                patternImage.setImageBitmap(AssetUtils.loadBitmapFromAssets("assets://makeup/skintoner/pattern_foundation.png"));
                intensityText.setText(detailItem.data.getIntensity() + "%");
            }

        }

        /**
         * Wig row; it shows the inverse of the wig intensity and switches between the color list
         * and a placeholder.
         */
        public static class WigViewHolder extends BaseViewHolder {

            public View colorsContainer = findChildView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.details_colors_container);
            public View intensityPlaceHolder = findChildView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.details_intensity_place_holder);

            public WigViewHolder(final View view) {
                super(view);

            }

            @Override
            public void bind(final DetailItem item) {
                super.bind(item);
                intensityText.setText(formatIntensity(item.data));
                updateWigVisibility(item);
            }

            @Override
            public String formatIntensity(final DetailData data) {
                // For example, a wig intensity of 30 shows as "70%".
                return (100 - data.getIntensity()) + "%";
            }

            // Colored wigs show the intensity placeholder instead of the color list
            public final void updateWigVisibility(final DetailItem item) {
                // A panel item that is not a PatternHolder is logged and replaced with
                // PatternHolder.EMPTY before use.
                SkuUnit.ItemHolder before = SkuUnit.PatternHolder.EMPTY;
                try {
                    before = (SkuUnit.PatternHolder) item.data.getPanelItem();
                } catch (Exception e) {
                    Log.wtfWithThrowable("DetailAdapter", "Wig data item should be a pattern!!!", e);
                }

                // The holder's item is cast to ItemInfo; colored wigs hide the color list and show
                // the placeholder.
                boolean isColoredStyle = ((YMKPrimitiveData.ItemInfo) before.getItem()).getWigModelMode()
                        == YMKPrimitiveData.WigModelMode.COLORED;
                colorsContainer.setVisibility(isColoredStyle ? View.GONE : View.VISIBLE);
                intensityPlaceHolder.setVisibility(isColoredStyle ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Eye shadow row; its color buttons use both drawables and arrows.
         */
        public static class EyeShadowViewHolder extends ColorIntensityViewHolder {

            @Override
            public ColorChooser.Builder createColorButton() {
                final Drawable selectedDrawable = itemView.getResources().getDrawable(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.drawable.colorbtn_eyeshadow_color_shine);
                final Drawable unselectedDrawable = itemView.getResources().getDrawable(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.drawable.colorbtn_eyeshadow_color);

                return new ColorChooser.Builder(itemView)
                        .withArrows()
                        .setUnselectedDrawable(unselectedDrawable)
                        .setSelectedDrawable(selectedDrawable)
                        .setArrowIds(Collections.emptyList());
            }

            public EyeShadowViewHolder(final View view) {
                super(view);
            }
        }

        /**
         * Eye contact row: the strength image with the size strength, plus the layer intensity.
         */
        public static class AlmeZaViewHolder extends ItemBaseViewHolder {

            public AlmeZaViewHolder(final View view) {
                super(view);
            }

            @Override
            public void bind(final DetailItem detailItem) {
                super.bind(detailItem);
                final DetailData data = detailItem.data;
                shapeImage.setImageBitmap(AssetUtils.loadBitmapFromAssets("assets://makeup/misc/strenth_almeza.png"));
                // Shape percentage from getDefaultIntensity, which for eye contact is the size
                // strength.
                shapeIntensityText.setText(data.getDefaultIntensity() + "%");
                intensityText.setText(data.getIntensity() + "%");
            }
        }

        /**
         * Eyebrow row; its labels and images depend on the pattern guid, isCustom and whether the
         * eyebrow state is active.
         */
        public static class EyebrowViewHolder extends ItemBaseViewHolder {
            public final TextView patternText;
            public final TextView archIntensityText;
            /**
             * Shadows the inherited shapeIntensityText; the inherited one is reached through super
             * and shows the base strength.
             */
            public final TextView shapeIntensityText;
            public final TextView thickIntensityText;


            public EyebrowViewHolder(final View view) {
                super(view);
                patternText = (TextView) findChildView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.details_pattern_text);
                archIntensityText = (TextView) findChildView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.arch_intensity);
                shapeIntensityText = (TextView) findChildView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.shape_intensity);
                thickIntensityText = (TextView) findChildView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.thick_intensity);
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void bind(final DetailItem detailItem) {
                super.bind(detailItem);
                final EyebrowItem data = (EyebrowItem) detailItem.data;

                // Compared against one fixed eyebrow pattern guid.
                boolean isOriginal = TextUtils.equals(data.editCenter.getEyebrowState().getPatternGuid(),
                        "pattern_eyebrow_210722_original_eyebrow_3D");
                // The fixed pattern on a non-custom item shows the "original" text with no image.
                boolean eyebrowPatternSelected = isOriginal && !data.isCustom();
                if (eyebrowPatternSelected) {
                    patternImage.setImageBitmap(null);
                    patternText.setText(PfCommon.getContext().getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.common_original));
                } else if (TextUtils.equals(data.editCenter.getEyebrowState().getPatternGuid(), "pattern_eyebrow_210722_original_eyebrow_3D")) {
                    patternImage.setImageBitmap(null);
                    patternText.setText(PfCommon.getContext().getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.common_no_pattern));
                } else {
                    patternImage.setImageBitmap(detailItem.data.getIcon());
                    patternText.setText("");
                }

                shapeImage.setImageBitmap(AssetUtils.loadBitmapFromAssets("assets://makeup/misc/strenth_eyebrowahape.png"));
                // The inherited shape label shows the truncated strength.
                super.shapeIntensityText.setText(data.getBaseValue() + "%");
                archIntensityText.setText(PfCommon.getContext().getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.eyebrow_arch) + " " + data.getArch() + "%");
                shapeIntensityText.setText(PfCommon.getContext().getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.beautifier_shape) + " " + data.getTilt() + "%");
                thickIntensityText.setText(PfCommon.getContext().getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.eyebrow_thickness) + " " + data.getThickness() + "%");

                // An active eyebrow hides the strength image and label and shows the detail labels
                // instead.
                shapeImage.setVisibility(data.isEnabled() ? View.GONE : View.VISIBLE);
                super.shapeIntensityText.setVisibility(data.isEnabled() ? View.GONE : View.VISIBLE);

                // The arch and thickness labels also stay hidden when the original pattern is
                // selected on a non-custom item.
                archIntensityText.setVisibility((data.isEnabled() && !eyebrowPatternSelected) ? View.VISIBLE : View.GONE);
                shapeIntensityText.setVisibility(data.isEnabled() ? View.VISIBLE : View.GONE);
                thickIntensityText.setVisibility((data.isEnabled() && !eyebrowPatternSelected) ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Base for rows that label each selected color with its own intensity, up to five labels.
         */
        public abstract static class ColorIntensityViewHolder extends BaseViewHolder {

            /**
             * Label ids in display order; colors beyond the fifth get no label.
             */
            public static final List<Integer> intensityIds = ImmutableList.of(
                    com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.colorIntensity1,
                    com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.colorIntensity2,
                    com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.colorIntensity3,
                    com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.colorIntensity4,
                    com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.colorIntensity5
            );
            public final List<TextView> intensityTexts = new ArrayList<>();
            public final View intensityTextContainer = findChildView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.intensity_text_container);
            /**
             * Built during construction, after BaseViewHolder's constructor has set itemView but
             * before any subclass field is initialized, so createColorButton must rely only on
             * itemView.
             */
            public final ColorChooser colorButtons = createColorButton().build();

            public ColorIntensityViewHolder(final View view) {
                super(view);
                for (int viewId : intensityIds) {
                    intensityTexts.add((TextView) findChildView(viewId));
                }
            }

            @Override
            public void bind(final DetailItem detailItem) {
                final DetailData data = detailItem.data;
                featureName.setText(detailItem.name);
                patternImage.setImageBitmap(data.getIcon());

                // The default branch labels each color. Eye shadow and hair dye label colors only
                // for custom items; non-custom ones show bare color buttons and hide the labels.
                switch (data.getBeautyMode()) {
                    default:
                        setColorIntensities(detailItem.data.getSelectedColors());
                        intensityTextContainer.setVisibility(View.VISIBLE);
                        break;

                    case EYE_SHADOW:
                    case HAIR_DYE:
                        if (detailItem.data.isCustom()) {
                            setColorIntensities(detailItem.data.getSelectedColors());
                            intensityTextContainer.setVisibility(View.VISIBLE);
                        } else {
                            colorButtons.setColors(detailItem.data.getSelectedColors());
                            intensityTextContainer.setVisibility(View.GONE);
                        }
                        break;
                }
            }

            /**
             * Also the path ItemBaseViewHolder.bind takes for these holders.
             */
            @Override
            public void setColorIntensities(final List<YMKPrimitiveData.MakeupColor> colors) {
                colorButtons.setColors(colors);
                for (int i = 0; i < intensityTexts.size(); ++i) {
                    intensityTexts.get(i).setVisibility(i < colors.size() ? View.VISIBLE : View.GONE);
                    intensityTexts.get(i).setText((i < colors.size() ? colors.get(i).getIntensity() : 0) + "%");
                }
            }

            public abstract ColorChooser.Builder createColorButton();

        }

		/**
		 * Common row holder: pattern image, intensity text, multi-color swatch and an optional
		 * gradient.
		 */
		public static class BaseViewHolder extends FeatureViewHolder {

			public final ImageView patternImage;
			public final TextView intensityText;
			public final MultiColorView multiColorView;
			/**
			 * The list last passed to setColors; getColorValue indexes into it.
			 */
			public List<YMKPrimitiveData.MakeupColor> colors;
			public final TwoColorGradientView gradientView;

			public BaseViewHolder(View view) {
				super(view);
				intensityText = (TextView) findChildView(R.id.details_intensity);
				patternImage = (ImageView) findChildView(R.id.details_pattern_image);
				multiColorView = (MultiColorView) findChildView(R.id.details_colors);
				gradientView = (TwoColorGradientView) findChildView(R.id.details_gradient_colors);
			}

			@Override
			public void bind(DetailItem item) {
				DetailData data = item.data;
				// The title is the name stored in the DetailItem.
				featureName.setText(DetailItem.getName(item));
				patternImage.setImageBitmap(data.getIcon());
				// Swatch colors come from getSelectedColors, while the intensity below comes from
				// getColors.
				setColors(data.getSelectedColors());
				intensityText.setText(formatIntensity(data));
			}

			public int getColorValue(int index) {
				// Throws IndexOutOfBoundsException if index is not below the size of the last list
				// passed to setColors.
				return colors.get(index).getColor();
			}

			/** Shows the item's colors; holders that label each color's intensity override it. */
			public void setColorIntensities(List<YMKPrimitiveData.MakeupColor> colors) {
				setColors(colors);
			}

			public String formatIntensity(DetailData data) {
				// Shows the first layer color's intensity, or "0%" when the layer has no colors.
				return (data.getColors().isEmpty() ? 0 : data.getColors().get(0).getIntensity()) + "%";
			}

			/**
			 * Shows one to four colors; any other count is logged.
			 */
			public void setColors(List<YMKPrimitiveData.MakeupColor> selectedColors) {
				// The list is stored before the size switch, so getColorValue reads the new
				// colors.
				colors = selectedColors;
				int size = selectedColors.size();
				switch (size) {
					case 1:
						multiColorView.setBackgroundColor(getColorValue(0));
						break;
					case 2:
						multiColorView.setTwoColors(getColorValue(0), getColorValue(1));
						break;
					case 3:
						// Three colors are drawn with a fixed 0.7 ratio argument.
						multiColorView.setThreeColors(getColorValue(0), getColorValue(1), getColorValue(2), 0.7f);
						break;
					case 4:
						multiColorView.setFourColors(getColorValue(0), getColorValue(1), getColorValue(2), getColorValue(3));
						break;
					default:
						// An empty list, or five or more colors, only logs and leaves the swatch
						// as it was.
						Log.wtfWithThrowable("DetailAdapter", "colors is empty", new IllegalArgumentException());
				}
			}

			public void setGradient(@NonNull List<YMKPrimitiveData.MakeupColor> selectedColors, @NonNull YMKPrimitiveData.LipstickStyle.Style style) {
				// Fewer than two colors, or a NONE style, hides the gradient.
				if (selectedColors.size() < 2) {
					setGradientVisible(false);
				} else {
					if (style != YMKPrimitiveData.LipstickStyle.Style.NONE) {
						setGradientColors(selectedColors.get(0).getColor(), selectedColors.get(1).getColor());
						setGradientVisible(true);
					} else {
						setGradientVisible(false);
					}
				}
			}

			public void setGradientVisible(boolean visible) {
				// INVISIBLE rather than GONE, so the gradient's space in the layout is kept.
				gradientView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
			}

			public void setGradientColors(int startColor, int endColor) {
				gradientView.setColors(startColor, endColor);
			}

		}

		/**
		 * Hair dye products row; it nests one product entry per guid in the hair dye data.
		 */
		public static class ProductListViewHolder extends FeatureViewHolder {
			public final RecyclerView productsRecycler;
			public ItemAdapter<ProductItem, ProductItemViewHolder> itemAdapter;
			public List<ProductItem> productItems;
			/**
			 * On a tap it opens the first available action in this order: web for free sample or
			 * more, shopping cart, more info, free sample. It always returns true.
			 */
			public final SelectableAdapter.SelectionFilter clickFilter = new SelectableAdapter.SelectionFilter() {
				@Override
				public boolean matches(SelectableAdapter.SelectableViewHolder holder) {
					ProductItem productItem = itemAdapter.getItem(holder.getAdapterPosition());
					// The palette holder is rebuilt from the product's SKU and guid on every tap.
					SkuUnit.ItemHolder<YMKPrimitiveData.PaletteData> panelItem = new SkuUnit.PaletteHolder(ProductItem.getSkuItemData(productItem).getItemInfo().getSku(), ProductItem.getSkuItemData(productItem).getSkuItemKey().skuId);
					ItemAction action = new GenericItemAction();
					if (panelItem.hasFreeSampleOrMore()) {
						action.openWeb(itemAdapter.getActivity(), panelItem);
					} else if (panelItem.hasShopping()) {
						action.openShoppingCart(itemAdapter.getActivity(), panelItem);
					} else if (panelItem.hasMoreInfo()) {
						action.openMoreInfo(itemAdapter.getActivity(), panelItem);
					} else if (panelItem.hasFreeSample()) {
						action.openFreeSample(itemAdapter.getActivity(), panelItem);
					}
					return true;
				}
			};

			public ProductListViewHolder(View view) {
				super(view);
				this.productsRecycler = (RecyclerView) findChildView(R.id.details_products_recycler_view);
			}

			@Override
			public void bind(DetailItem item) {
				featureName.setText(DetailItem.getName(item));
				// The nested adapter and its product list are built on this holder's first bind
				// only.
				if (itemAdapter == null) {
					itemAdapter = new ItemAdapter<ProductItem, ProductItemViewHolder>(DetailItem.getAdapter(item).getActivity(),
							Lists.<SelectableAdapter.ViewHolderFactory<ProductItemViewHolder>>newArrayList(this::createItemViewHolder)) {
						@Override
						public void onBindViewHolder(ProductItemViewHolder d, int i) {
							super.onBindViewHolder(d, i);
							d.bindPosition(i);
						}

						@Override
						public int getItemViewType(int filterPosition) {
							// All product entries use the single factory, view type 0.
							return 0;
						}
					};
					itemAdapter.setSelectFilterForAll(clickFilter);
					productItems = new ArrayList<>();
					// Only hair dye fills the product list; any other mode leaves it empty.
					switch (item.data.getBeautyMode()) {
						case HAIR_DYE:
							List<String> skuIds = item.data.getEditCenter().getPeltaRel().getGuids();
							if (!CollectionUtils.isCollectionEmpty(skuIds)) {
								for (String skuId : skuIds) {
									// Each guid gets an entry whose key pairs the mode with that
									// guid; its info is resolved lazily when bound.
									productItems.add(new ProductItem(item.data, new SkuItemData(
											new SkuSetProductItemInfoUnit.SkuItemKey(item.data.getBeautyMode(), skuId)
									)));
								}
							}
							break;
					}
					itemAdapter.replaceItems(productItems);
				}
				this.productsRecycler.setAdapter(itemAdapter);
			}

			public final ProductItemViewHolder createItemViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
				View productItemView = inflater.inflate(R.layout.detail_product_item, viewGroup, false);
				return new ProductItemViewHolder(productItemView);
			}

			/**
			 * One nested product entry: the parent detail plus the SKU key and info for one guid.
			 */
			public static final class ProductItem implements ItemAdapter.Item {
				public final DetailAdapter.DetailData detailData;
				public final SkuItemData skuItemData;

				public ProductItem(@NonNull DetailAdapter.DetailData detailData, SkuItemData skuItemData) {
					this.detailData = detailData;
					this.skuItemData = skuItemData;
				}

				public static SkuItemData getSkuItemData(ProductItem productItem) {
					return productItem.skuItemData;
				}

				public static DetailAdapter.DetailData getDetailData(ProductItem productItem) {
					return productItem.detailData;
				}
			}

			/**
			 * Inner class, so it reads the enclosing holder's productItems to find its entry and
			 * its divider state.
			 */
			public class ProductItemViewHolder extends SelectableAdapter.SelectableViewHolder {
				public final ImageView brandImage;
				public final TextView brandName;
				public final TextView productLongName;
				public final TextView shadeLongNameTop;
				public final TextView shadeLongName;
				public final View purchaseButton;
				public final View moreInfoButton;
				public final View productDivider;

				public ProductItemViewHolder(View itemView) {
					super(itemView);
					this.brandImage = (ImageView) findChildView(R.id.details_brand_image);
					this.brandName = (TextView) findChildView(R.id.details_brand_name);
					this.productLongName = (TextView) findChildView(R.id.details_product_long_name);
					this.shadeLongNameTop = (TextView) findChildView(R.id.details_shade_long_name_top);
					this.shadeLongName = (TextView) findChildView(R.id.details_shade_long_name);
					this.purchaseButton = findChildView(R.id.details_purchase);
					this.moreInfoButton = findChildView(R.id.details_more_info);
					this.productDivider = findChildView(R.id.details_product_divider);
					// The background selector drives the pressed look, and setEnabled below
					// controls whether taps count.
					itemView.setBackgroundResource(R.drawable.image_selector_detail_item);
				}

				public void bindPosition(int position) {
					// The divider is hidden under the last product.
					this.productDivider.setVisibility(position != productItems.size() - 1 ? View.VISIBLE : View.GONE);
					ProductItem productItem = productItems.get(position);
					SkuItemHelper.ItemInfo itemInfo = ProductItem.getSkuItemData(productItem).getItemInfo();
					// The PERFECT_ITEM placeholder means the info is not resolved yet; it is
					// resolved through the detail's SKU map and stored back, so later binds skip
					// the lookup.
					if (itemInfo == SkuItemHelper.ItemInfo.PERFECT_ITEM) {
						// Resolve the real item info and keep it for later binds.
						itemInfo = SkuItemHelper.getItemInfoForSku(ProductItem.getSkuItemData(productItem).getSkuItemKey().beautyMode, ProductItem.getSkuItemData(productItem).getSkuItemKey().skuId, ProductItem.getDetailData(productItem).findSkuInfo(ProductItem.getSkuItemData(productItem).getSkuItemKey().skuId));
						// If resolution still lands on the placeholder metadata, this is logged,
						// and the placeholder-based info is kept.
						if (itemInfo.getSku().getMetadata() == SkuManager.perfectSkuMetadata) {
							Log.wtfWithThrowable("DetailAdapter", "The sku id " + ProductItem.getSkuItemData(productItem).getSkuItemKey().skuId + " not in ready Sku.", new IllegalArgumentException());
						}
						ProductItem.getSkuItemData(productItem).setItemInfo(itemInfo);
					}
					// The SKU description for this mode is used as the asset path of the brand
					// image.
					String skuDescription = SkuSetProductItemInfoUnit.SkuSetProductItemInfoAdapter.getSkuDescription(itemInfo.getSku(), ProductItem.getSkuItemData(productItem).getSkuItemKey().beautyMode);
					if (brandImage != null && !TextUtils.isEmpty(skuDescription)) {
						Bitmap bitmap = AssetUtils.loadBitmapFromAssets(skuDescription);
						if (bitmap != null) {
							// Only the top three quarters of the brand image are shown.
							brandImage.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), (int) (bitmap.getHeight() * 0.75)));
							brandImage.setVisibility(View.VISIBLE);
						} else {
							brandImage.setVisibility(View.GONE);
						}
					}
					if (!TextUtils.isEmpty(itemInfo.getBrandName())) {
						brandName.setText(itemInfo.getBrandName());
						brandName.setVisibility(View.VISIBLE);
					} else {
						brandName.setVisibility(View.GONE);
					}
					if (!TextUtils.isEmpty(itemInfo.getProductName())) {
						productLongName.setText(itemInfo.getProductName());
						productLongName.setVisibility(View.VISIBLE);
					} else {
						productLongName.setVisibility(View.GONE);
					}
					if (!TextUtils.isEmpty(itemInfo.getItemName())) {
						shadeLongNameTop.setText(itemInfo.getItemName());
						shadeLongName.setText(itemInfo.getItemName());
					} else {
						shadeLongNameTop.setText("");
						shadeLongName.setText("");
					}

					// Built from the info stored above, so it reflects the resolved SKU.
					SkuUnit.ItemHolder<YMKPrimitiveData.PaletteData> panelItem = new SkuUnit.PaletteHolder(ProductItem.getSkuItemData(productItem).getItemInfo().getSku(), ProductItem.getSkuItemData(productItem).getSkuItemKey().skuId);
					// Purchase shows only with shopping and no free-sample-or-more link; otherwise
					// more info shows if any info or sample link exists.
					boolean showPurchaseButton = panelItem.hasShopping() && !panelItem.hasFreeSampleOrMore();
					boolean showMoreInfoButton = !showPurchaseButton && (panelItem.hasMoreInfo() || panelItem.hasFreeSample() || panelItem.hasFreeSampleOrMore());
					purchaseButton.setVisibility(showPurchaseButton ? View.VISIBLE : View.GONE);
					moreInfoButton.setVisibility(showMoreInfoButton ? View.VISIBLE : View.GONE);
					// The row is tappable only when one of the two buttons is visible.
					itemView.setEnabled(purchaseButton.getVisibility() == View.VISIBLE || moreInfoButton.getVisibility() == View.VISIBLE);
					// Entry N shows the Nth selected color in the first chooser slot; entries
					// beyond the color count show no swatch.
					if (position < ProductItem.getDetailData(productItem).getSelectedColors().size()) {
						YMKPrimitiveData.MakeupColor makeupColor = ProductItem.getDetailData(productItem).getSelectedColors().get(position);
						View colorChooserItemView = findChildView(ColorChooser.colorChooserIds.get(0));
						if (colorChooserItemView != null) {
							colorChooserItemView.setVisibility(View.VISIBLE);
							((RoundedColorView) colorChooserItemView.findViewById(R.id.colorView)).setColor(makeupColor.getColor());
						}
					}
					// The single-line shade name is always the one shown here.
					shadeLongNameTop.setVisibility(View.GONE);
					shadeLongName.setVisibility(View.VISIBLE);
				}
			}
		}

        /**
         * Single product row; its image, names, buttons and swatches all come from the detail.
         */
        public static class SkuDetailViewHolder extends ViewHolder.FeatureViewHolder {
            public final ImageView brandImage = (ImageView) findChildView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.details_brand_image);
            public final TextView brandName = (TextView) findChildView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.details_brand_name);
            public final TextView productLongName = (TextView) findChildView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.details_product_long_name);
            public final TextView shadeLongNameTop = (TextView) findChildView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.details_shade_long_name_top);
            public final TextView shadeLongName = (TextView) findChildView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.details_shade_long_name);
            public final View purchaseButton = findChildView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.details_purchase);
            public final View moreInfoButton = findChildView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.details_more_info);

            public SkuDetailViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bind(DetailItem item) {
                featureName.setText(DetailItem.getName(item));
                // The image is the detail's cropped bitmap, so the per-detail crop rules apply
                // here.
                brandImage.setImageBitmap(item.data.getCroppedBitmap());
                brandName.setText(item.data.getBrandName());
                productLongName.setText(item.data.getProductLongName());
                shadeLongNameTop.setText(item.data.getDescription());
                shadeLongName.setText(item.data.getDescription());

                // Null for details without a panel item; the button checks below call into it.
                SkuUnit.ItemHolder<?> panelItem = item.data.getPanelItem();
                // The purchase button wins over the more-info button; only one of them is shown
                boolean showPurchase = panelItem.hasShopping() && !panelItem.hasFreeSampleOrMore();
                // A free sample or more-info link never shows purchase, even with shopping, so it
                // always falls through to more info.
                boolean showMoreInfo = !showPurchase && (panelItem.hasMoreInfo() || panelItem.hasFreeSample() || panelItem.hasFreeSampleOrMore());

                purchaseButton.setVisibility(showPurchase ? View.VISIBLE : View.GONE);
                moreInfoButton.setVisibility(showMoreInfo ? View.VISIBLE : View.GONE);
                itemView.setEnabled(purchaseButton.getVisibility() == View.VISIBLE || moreInfoButton.getVisibility() == View.VISIBLE);

                List<YMKPrimitiveData.MakeupColor> colors = item.data.getSelectedColors();
                if (!CollectionUtils.isCollectionEmpty(colors)) {
                    List<Integer> colorViewIds = ColorChooser.colorChooserIds;
                    // Each chooser slot up to the color count shows that color; the remaining
                    // slots are hidden.
                    for (int i = 0; i < colorViewIds.size(); i++) {
                        View colorChooser = findChildView(colorViewIds.get(i).intValue());
                        if (colorChooser != null) {
                            if (i < colors.size()) {
                                colorChooser.setVisibility(View.VISIBLE);
                                ((RoundedColorView) colorChooser.findViewById(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.colorView))
                                        .setColor(colors.get(i).getColor());
                            } else {
                                colorChooser.setVisibility(View.GONE);
                            }
                        }
                    }
                    // With two or more colors the shade name moves to the top line; with one it
                    // stays on the lower line.
                    if (colors.size() > 1) {
                        shadeLongNameTop.setVisibility(View.VISIBLE);
                        shadeLongName.setVisibility(View.GONE);
                        return;
                    }
                    shadeLongNameTop.setVisibility(View.GONE);
                    shadeLongName.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Adds the feature title and a divider; every content row holder derives from it.
         */
        public static class FeatureViewHolder extends ViewHolder {
            public final View divider = findChildView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.details_divider);
            public final TextView featureName = (TextView) findChildView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.details_feature_name);

            public FeatureViewHolder(View itemView) {
                super(itemView);
                // The device language string is matched by substring.
                String lan = Value.getDeviceLanguage();
                // Dutch and German labels are longer, so they get a smaller text and padding
                if (lan.contains("nl") || lan.contains("de")) {
                    featureName.setPadding(ResourceUtils.getDimensionPixels(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.dimen.f8dp),
                            0,
                            ResourceUtils.getDimensionPixels(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.dimen.f8dp),
                            0);
                    featureName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            ResourceUtils.getDimensionPixels(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.dimen.f8dp));
                }
            }

            @Override
            public void setDividerVisible(boolean visible) {
                // GONE rather than INVISIBLE, so the last row of a section takes no divider space.
                divider.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Title row for the two sections; it shows only the DetailItem's name.
         */
        public static class SectionTitleViewHolder extends ViewHolder {
            public final TextView sectionTitle;

            public SectionTitleViewHolder(View itemView) {
                super(itemView);
                sectionTitle = (TextView) itemView.findViewById(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.details_section_title);
            }

            @Override
            public void bind(DetailItem item) {
                sectionTitle.setText(DetailItem.getName(item));
            }
        }
    }

    /**
     * Default DetailData for makeup items: most getters read the layer of the detail's beauty mode
     * from the shared state, with SKU data from the given SkuInfo.
     */
    public abstract static class BaseDetailItem implements DetailData {
        public final MakeupState editCenter;
        /**
         * Fixed at construction; the placeholder SKU for effects, backgrounds and reshape rows.
         */
        public final SkuInfo skuInfo;

        public BaseDetailItem(MakeupState editCenter, SkuInfo skuInfo) {
            this.editCenter = editCenter;
            this.skuInfo = skuInfo;
        }

        @Override
        public List<YMKPrimitiveData.MakeupColor> getColors() {
            // The layer's colors; an empty list makes formatIntensity show "0%".
            return getMakeupState().getColors();
        }

        @Override
        public int getDefaultIntensity() {
            // Throws unless overridden; only eye contact supplies a value.
            throw new UnsupportedOperationException();
        }

        @Override
        public AbstractMakeupState.MakeupLayer getMakeupState() {
            // Resolves the layer by getBeautyMode each time, so a subclass's mode decides which
            // layer it reads.
            return editCenter.getLayer(getBeautyMode());
        }

        @Override
        public String getPaletteGuid() {
            return getMakeupState().getPaletteGuid();
        }

        @Override
        public String getPatternGuid() {
            return getMakeupState().getPatternGuid();
        }

        @Override
        public SkuMetadata.Item getItemMetadata() {
            // Needs a non-null panel item.
            return getSkuInfo().findItem(getPanelItem().getGuid());
        }

        @Override
        public YMKPrimitiveData.LipstickStyle.Style getLipstickStyle() {
            throw new UnsupportedOperationException("getStyle is not implemented");
        }

        @Override
        public String getSkuId() {
            // The SKU id doubles as the asset path of the product image.
            return getSkuInfo().getSkuId();
        }

        @Override
        public SkuMetadata getMetadata() {
            return getMakeupState().getMetadata();
        }

        @Override
        public int getIntensity() {
            // Throws unless overridden; any detail bound by a holder that prints getIntensity must
            // supply it.
            throw new UnsupportedOperationException();
        }

        @Override
        public Pair<PointF, PointF> getCropBounds() {
            // The top three quarters of the image, from (0,0) to (1,0.75).
            return new Pair<>(new PointF(0.0F, 0.0F), new PointF(1.0F, 0.75F));
        }

        /** Keeps the top three quarters of the image when cropping is enabled. */
        @Override
        public Bitmap getCroppedBitmap() {
            Bitmap bitmap = AssetUtils.loadBitmapFromAssets(getSkuId());
            // The crop applies only when shouldCropImage is true and the asset loaded; otherwise
            // the bitmap is returned as loaded, possibly null.
            return shouldCropImage() && bitmap != null
                    ? Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), (int) (bitmap.getHeight() * 0.75)) : bitmap;
        }

        @Override
        public boolean isCustom() {
            // Decided from the layer's metadata.
            return SkuManager.isCustomSku(getMetadata());
        }

        @Override
        public String getDescription() {
            // An unknown palette gives an empty description.
            YMKPrimitiveData.PaletteData paletteInfo = PanelDataCenter.getPalette(getMakeupState().getPaletteGuid());
            if (paletteInfo == null) {
                return "";
            }
            String templateId = getSkuInfo().getTemplateId(paletteInfo.getGuid());
            // Prefers the SKU's template id for the palette and falls back to the palette's name.
            return TextUtils.isEmpty(templateId) ? paletteInfo.getName() : templateId;
        }

        @Override
        public ItemSubType getItemSubType() {
            // NONE unless a detail has a sub type.
            return ItemSubType.NONE;
        }

        @Override
        public MakeupState getEditCenter() {
            return editCenter;
        }

        @Override
        public Bitmap getIcon() {
            List<Bitmap> bitmaps = getBitmaps();
            // The first of getBitmaps, or null when there is no pattern.
            return !bitmaps.isEmpty() ? bitmaps.get(0) : null;
        }

        @Override
        public String getBrandName() {
            return getMetadata().getVendor();
        }

        @Override
        public List<Bitmap> getBitmaps() {
            YMKPrimitiveData.ItemInfo patternInfo = PanelDataCenter.findPattern(getMakeupState().getPatternGuid());
            // A singleton with the pattern thumbnail, or an empty list when the layer's pattern
            // guid is unknown.
            return patternInfo != null ? Collections.singletonList(AssetUtils.loadBitmapFromAssets(patternInfo.getThumbnail())) : Collections.emptyList();
        }

        @Override
        public List<YMKPrimitiveData.MakeupColor> getSelectedColors() {
            return getColors();
        }

        @Override
        public SkuInfo findSkuInfo(String guid) {
            // Returns the shared noSkuInfo for any guid; only the hair dye detail overrides this.
            return SkuManager.noSkuInfo;
        }

        @Override
        public String getProductLongName() {
            // Prefers the metadata's long name and falls back to its short name.
            return !TextUtils.isEmpty(getMetadata().getLongName()) ? getMetadata().getLongName() : getMetadata().getName();
        }

        public boolean shouldCropImage() {
            // No cropping unless a subclass opts in.
            return false;
        }

        @Override
        public String getProductIcon() {
            // The product image path is the SKU id.
            return getSkuId();
        }

        public String getImagePath() {
            YMKPrimitiveData.ItemInfo patternInfo = PanelDataCenter.findPattern(getMakeupState().getPatternGuid());
            // The pattern thumbnail path, or "" when the pattern is unknown.
            return patternInfo != null ? patternInfo.getThumbnail() : "";
        }

        public SkuInfo getSkuInfo() {
            return skuInfo;
        }

        public String getString(int resId) {
            // Strings are resolved through the application's Globals instance, so detail objects
            // need no Context.
            return Globals.getInstance().getString(resId);
        }
    }
}
