package com.torletro.youcammakeup.pages.editview.savemylook;

import android.text.TextUtils;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import app.pattern.ItemAdapter;

/**
 * Adapter for the detail list of a saved look. Each nested AdjustItem subclass reads one feature
 * from a MakeupState and reports the BeautyMode, ItemSubType, icon and label that go with it.
 * Several labels and icons are shared between features (size, width, height), so code that needs
 * to tell items apart should compare getBeautyMode() or getItemSubType(), not getName() or
 * getIconRes().
 */
public class DetailAdapter extends ItemAdapter<DetailAdapter.DetailItem, DetailAdapter.ViewHolder> {

    /**
     * One row of the detail list. All fields are final and set only here. The row keeps a
     * reference back to its adapter, so it is tied to the adapter that created it.
     */
    public static class DetailItem implements ItemAdapter.Item {
        public final String name;
        public final DetailData data;
        public final DetailAdapter.ViewType viewType;
        public final DetailAdapter adapter;

        public DetailItem(String name, DetailData data, DetailAdapter.ViewType viewType, DetailAdapter adapter) {
            this.name = name;
            this.data = data;
            this.viewType = viewType;
            this.adapter = adapter;
        }
    }

    /**
     * Face feature with separate left, overall and right values. Like the other three-value items,
     * it inherits buildSummary() and sets hasSummary() to true so the row shows that text.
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
            return state.getVShapeLeft();
        }

        @Override
        public int getOverallValue() {
            return state.getVShapeOverall();
        }

        @Override
        public int getRightValue() {
            return state.getVShapeRight();
        }

        /**
         * The text is built from the three getters above. Changing one of them changes what this
         * row shows.
         */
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
     * Three-value feature like VShapeFaceDetail, but it keeps the inherited default index.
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
            return state.getPointyChinLeft();
        }

        @Override
        public int getOverallValue() {
            return state.getPointyChinOverall();
        }

        @Override
        public int getRightValue() {
            return state.getPointyChinRight();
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
     * Single-value feature. Its value comes from getIntensity(), not from the left, overall or
     * right getters, and it keeps the inherited summary behaviour.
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

        /**
         * beautifier_size is also the label for NoseSizeDetail and EyeSizeDetail.
         */
        @Override
        public String getName() {
            return getString(R.string.beautifier_size);
        }

        @Override
        public int getIntensity() {
            return state.getLipSize();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.LIP_SIZE;
        }
    }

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

        /**
         * beautifier_width is also the label for NoseWidthDetail and EyeWidthDetail.
         */
        @Override
        public String getName() {
            return getString(R.string.beautifier_width);
        }

        @Override
        public int getIntensity() {
            return state.getLipWidth();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.LIP_WIDTH;
        }
    }

    /**
     * Lip height is stored as overall, upper and lower values rather than left and right. For that
     * reason it builds its own summary instead of calling buildSummary().
     */
    public static class LipHeightDetail extends AdjustItem {

        public LipHeightDetail(MakeupState state) {
            super(state);
        }

        @Override
        public int getIconRes() {
            return R.drawable.btn_gp_adjust_lip_height_n;
        }

        /**
         * Each of the three parts is added only when its value is above -1000. Values of -1000 or
         * lower are left out. If all three are left out, the result is the empty string.
         */
        @Override
        public String getSummary() {
            String summary = "";

            int overall = state.getLipHeightOverall();
            // Positive values get " +" in front. Zero and negative values get only a space, so 0
            // shows as " 0" and -5 shows as " -5".
            if (overall > -1000) {
                summary += getString(R.string.overall) + (overall > 0 ? " +" : " ") + overall;
            }

            int upper = state.getLipHeightUpper();
            if (upper > -1000) {
                // The separator is added only after a part has already been written. This keeps "
                // , " from appearing at the start when overall is left out. Example: overall 20,
                // upper -1000, lower -5 gives the overall label + " +20 , " + the lower label + "
                // -5".
                if (!TextUtils.isEmpty(summary)) {
                    summary += " , ";
                }
                summary += getString(R.string.upper) + (upper > 0 ? " +" : " ") + upper;
            }

            int lower = state.getLipHeightLower();
            if (lower > -1000) {
                // Same rule as for upper: the joiner is added only when an earlier part exists. So
                // upper and lower alone give the upper label, " , ", then the lower label.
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

        /**
         * beautifier_height is also the label for EyeHeightDetail.
         */
        @Override
        public String getName() {
            return getString(R.string.beautifier_height);
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.LIP_HEIGHT;
        }
    }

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
            return state.getLipPeak();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.LIP_PEAK;
        }
    }

    /**
     * This is the only item here that does not override getItemSubType(), so it reports the value
     * inherited from AdjustItem.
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

        /**
         * The cast narrows the stored contour value to int. Any fractional part is dropped,
         * truncated toward zero.
         */
        @Override
        public int getIntensity() {
            return (int) state.getNoseContour();
        }
    }

    /**
     * Shares the size icon and label with LipSizeDetail and EyeSizeDetail. Only the mode and sub
     * type tell them apart.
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
            return state.getNoseSize();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.NOSE_SIZE;
        }
    }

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
            return state.getNoseLength();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.NOSE_LENGTH;
        }
    }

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
            return state.getNoseBridge();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.NOSE_BRIDGE;
        }
    }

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
            return state.getNoseTip();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.NOSE_TIP;
        }
    }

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
            return state.getNoseWing();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.NOSE_WING;
        }
    }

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
            return state.getNoseWidth();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.NOSE_WIDTH;
        }
    }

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
            return state.getNoseRoot();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.NOSE_ROOT;
        }
    }

    /**
     * Three-value eye feature. It shares the generic size icon and label with the lip and nose
     * size items, but reads the left, overall and right values instead of a single intensity.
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
            return state.getEyeSizeLeft();
        }

        @Override
        public int getOverallValue() {
            return state.getEyeSizeOverall();
        }

        @Override
        public int getRightValue() {
            return state.getEyeSizeRight();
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
            return state.getEyeWidth();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.EYE_WIDTH;
        }
    }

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
            return state.getEyeHeight();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.EYE_HEIGHT;
        }
    }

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
            return state.getEyeDistance();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.EYE_DISTANCE;
        }
    }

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
            return state.getEyeSlant();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.EYE_SLANT;
        }
    }

    /**
     * Three-value eye feature. Its row text comes from buildSummary() over the three position
     * values.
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
            return state.getEyePositionLeft();
        }

        @Override
        public int getOverallValue() {
            return state.getEyePositionOverall();
        }

        @Override
        public int getRightValue() {
            return state.getEyePositionRight();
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
     * Three-value eye feature. Its row text comes from buildSummary() over the three inner values.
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
            return state.getEyeInnerLeft();
        }

        @Override
        public int getOverallValue() {
            return state.getEyeInnerOverall();
        }

        @Override
        public int getRightValue() {
            return state.getEyeInnerRight();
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

}
