package com.torletro.youcammakeup.pages.editview.savemylook;

import android.graphics.Bitmap;
import android.text.TextUtils;
import androidx.annotation.Nullable;
import app.pattern.ItemAdapter;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.AssetUtils;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for the detail list of a saved look. Rows are DetailItem values, and reshape groups
 * carry their own child adjust items.
 */
public class DetailAdapter extends ItemAdapter<DetailAdapter.DetailItem, DetailAdapter.ViewHolder> {

    /**
     * Called with the source and target data when an item inside a group is moved.
     */
    @FunctionalInterface
    public interface ItemMoveListener {
        void onChange(DetailData from, DetailData to);
    }

    /**
     * Header row grouping the face reshape adjust items. Its children and move callback are
     * supplied by whoever builds the adapter's data.
     */
    public static class FaceReshapeGroup extends AdjustItem {

        public final List<AdjustItem> children;
        public final ItemMoveListener callback;

        /**
         * The children list is stored as passed, not copied. Later changes the caller makes to
         * that list are seen through getChildren().
         */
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

        /**
         * Of the four group types, only the face reshape group reports a summary. The eye, lip and
         * nose groups keep the base value of false.
         */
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
            // Upper-cased with Locale.US so the casing of group titles does not change with the
            // device locale.
            return getString(R.string.makeup_mode_face_reshape)
                    .toUpperCase(Locale.US);
        }
    }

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
     * Base for reshape and adjust rows. These rows have no SKU of their own, so they are built
     * with the default SKU info and report the default metadata. Subclasses override only the
     * values and labels they have.
     */
    public static class AdjustItem extends BaseDetailItem {

        public AdjustItem(MakeupState state) {
            super(state, SkuManager.DEFAULT_SKU_INFO);
        }

        /**
         * Builds the summary for items with overall, left and right values. A part is added only
         * when its value is strictly above getDefaultIndex(), and parts are kept in the order
         * overall, left, right. For example, with overall 20, left at the default and right -5,
         * the text is the "overall" string + " +20" and then " , " and the "right" string + " -5".
         * If all three are at the default, the result is "".
         */
        public String buildSummary() {
            String summaryText = "";
            int value = getOverallValue();
            int defIndex = getDefaultIndex();
            if (value > defIndex) {
                // Only positive values get an explicit "+". Zero is shown as " 0", and a negative
                // value keeps its own minus sign, so -15 becomes " -15".
                String prefix = (value > 0) ? " +" : " ";
                summaryText = getString(R.string.overall) + prefix + value;
            }
            value = getLeftValue();
            // The default is read again here. An override that returns a constant gives the same
            // threshold for all three parts.
            if (value > getDefaultIndex()) {
                String prefix = (value > 0) ? " +" : " ";
                // The separator is added only after an earlier part, so the text never begins with
                // " , ".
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
            return SkuManager.DEFAULT_SKU_METADATA;
        }

        /**
         * -1 means no icon resource. Subclasses return a drawable id.
         */
        public int getIconRes() {
            return -1;
        }

        /**
         * Sentinel meaning "no value". The value getters below return it, so a plain AdjustItem
         * never produces summary text. It is set low enough that zero and negative intensities
         * still count as set and are shown.
         */
        public int getDefaultIndex() {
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

        public String getSummary() {
            int value = getIntensity();
            int defIndex = getDefaultIndex();
            // Same threshold rule as buildSummary, but only for the single intensity value.
            // Returns "" when the value is at or below the default, so callers can test for an
            // empty string.
            if (value > defIndex) {
                String prefix = (value > 0) ? " +" : " ";
                return prefix + value;
            } else {
                return "";
            }
        }

        public boolean hasSummary() {
            return false;
        }

        /**
         * Leaf items have no children. The empty list is immutable, so callers must not add to it.
         */
        public List<AdjustItem> getChildren() {
            return Collections.emptyList();
        }

        /**
         * Only group items supply a move callback. Callers must handle null for every other item.
         */
        @Nullable
        public ItemMoveListener getCallback() {
            return null;
        }

        /**
         * All adjust rows ask for a cropped image, including groups that inherit this.
         */
        @Override
        public boolean shouldCropImage() {
            return true;
        }

        /**
         * Null here, in getPanelItem and in getName means the subclass did not provide the value.
         * Every concrete detail and group class overrides getBeautyMode and getName.
         */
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
     * Face reshape has separate overall, left and right values, so it uses buildSummary instead of
     * the single-intensity summary.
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
            return editCenter.getFaceReshapeLeft();
        }

        @Override
        public int getOverallValue() {
            return editCenter.getFaceReshapeOverall();
        }

        @Override
        public int getRightValue() {
            return editCenter.getFaceReshapeRight();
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
            return editCenter.getFaceMiddleIntensity();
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
            return editCenter.getFaceShortenIntensity();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.FACE_SHORTEN;
        }
    }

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
            return editCenter.getFaceWidthIntensity();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.FACE_WIDTH;
        }
    }

    /**
     * Temple also has overall, left and right values and keeps the default of -1000.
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
            return editCenter.getFaceTempleLeft();
        }

        @Override
        public int getOverallValue() {
            return editCenter.getFaceTempleOverall();
        }

        @Override
        public int getRightValue() {
            return editCenter.getFaceTempleRight();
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

    public static class FaceCheekboneDetail extends AdjustItem {

        public FaceCheekboneDetail(MakeupState state) {
            super(state);
        }

        @Override
        public int getIconRes() {
            return R.drawable.btn_gp_adjust_cheekbone_n;
        }

        /**
         * A default of -1 instead of -1000 hides any value of -1 or lower. A value of 0 is still
         * shown, as " 0".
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
            return editCenter.getFaceCheekboneIntensity();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.FACE_CHEEKBONE;
        }
    }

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
            return editCenter.getFaceJawIntensity();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.FACE_JAW;
        }
    }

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
            return editCenter.getFaceForeheadIntensity();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.FACE_FOREHEAD;
        }
    }

    public static class FaceLessenDetail extends AdjustItem {

        public FaceLessenDetail(MakeupState state) {
            super(state);
        }

        @Override
        public int getIconRes() {
            return R.drawable.btn_gp_adjust_lessen_n;
        }

        /**
         * With a default of -1, buildSummary leaves out any overall, left or right value of -1 or
         * lower. Zero and positive values are still listed.
         */
        @Override
        public int getDefaultIndex() {
            return -1;
        }

        @Override
        public int getLeftValue() {
            return editCenter.getFaceLessenLeft();
        }

        @Override
        public int getOverallValue() {
            return editCenter.getFaceLessenOverall();
        }

        @Override
        public int getRightValue() {
            return editCenter.getFaceLessenRight();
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
     * Chin reshape reports overall, left and right values and keeps the default of -1000.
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
            return editCenter.getChinReshapeLeft();
        }

        @Override
        public int getOverallValue() {
            return editCenter.getChinReshapeOverall();
        }

        @Override
        public int getRightValue() {
            return editCenter.getChinReshapeRight();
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

    public static class ChinLengthDetail extends AdjustItem {

        public ChinLengthDetail(MakeupState state) {
            super(state);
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

    public static class HeadSizeDetail extends AdjustItem {

        public HeadSizeDetail(MakeupState state) {
            super(state);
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
            // The stored head size is shown with its sign flipped, so 30 is shown as " -30". The
            // default check in getSummary runs after the flip. That means a stored value shows up
            // only when it is below 1000.
            return editCenter.getHeadSizeIntensity() * -1;
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.HEAD_SIZE;
        }
    }

    public static class HeadTopDetail extends AdjustItem {

        public HeadTopDetail(MakeupState state) {
            super(state);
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
            return editCenter.getAppleCheekIntensity();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.APPLE_CHEEK;
        }
    }

    /**
     * Row for the chosen background. It is not an adjust item and has no summary logic.
     */
    public static final class BackgroundItem extends BaseDetailItem {

        public BackgroundItem(MakeupState state) {
            super(state, SkuManager.DEFAULT_SKU_INFO);
        }

        /**
         * Null when the edit center has no background state.
         */
        @Nullable
        public String getBackgroundId() {
            AbstractMakeupState.BackgroundState state = editCenter.getBackgroundState();
            return (state != null) ? state.getBackground().getId() : null;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.BACKGROUND;
        }

        /**
         * Wraps the default SKU info with an empty second argument. The background has no
         * SKU-backed palette of its own.
         */
        @Override
        public SkuUnit.ItemHolder<?> getPanelItem() {
            return new SkuUnit.PaletteHolder(getSkuInfo(), "");
        }

        @Override
        public String getName() {
            return getString(R.string.makeup_mode_background)
                    .toUpperCase(Locale.US);
        }

        /**
         * Always empty. This row shows no description text.
         */
        @Override
        public String getDescription() {
            return "";
        }

        /**
         * Returns null when there is no background state or its image path is empty. Otherwise the
         * image is loaded from the app assets on each call, and nothing is cached here.
         */
        @Override
        public Bitmap getIcon() {
            AbstractMakeupState.BackgroundState state = editCenter.getBackgroundState();
            return (state != null && !TextUtils.isEmpty(state.getBackground().getImagePath())) ?
                    AssetUtils.loadBitmapFromAssets(state.getBackground().getImagePath()) : null;
        }
    }

    /**
     * One row of the adapter: the display name, its data, the view type used to pick the row
     * layout, and the owning adapter.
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

        /**
         * Static accessors so the name and adapter can be passed as method references.
         */
        public static String getName(DetailItem item) {
            return item.name;
        }

        public static DetailAdapter getAdapter(DetailItem item) {
            return item.adapter;
        }
    }
}
