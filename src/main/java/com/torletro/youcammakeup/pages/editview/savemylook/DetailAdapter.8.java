package com.torletro.youcammakeup.pages.editview.savemylook;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import app.pattern.ItemAdapter;
import app.pattern.SelectableAdapter;
import app.colorpicker2.ColorChooser;
import app.context.PfCommon;
import imaging.BitmapUtils;
import pattern.palette.db.PatternPaletteInfo;
import w.TintableImageView;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.utility.BackgroundColors;
import com.google.common.collect.ImmutableList;
import com.pf.common.utility.AssetUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for the saved-look detail list. Each view type binds a DetailItem into one of the nested
 * holders.
 */
public class DetailAdapter extends ItemAdapter<DetailAdapter.DetailItem, DetailAdapter.ViewHolder> {

    public static class ViewHolder extends SelectableAdapter.SelectableViewHolder {

        public static class ImageViewHolder extends BaseViewHolder {

            public ImageViewHolder(final View view) {
                super(view);
            }

            @Override
            public void bind(final DetailItem detailItem) {
                final DetailData data = detailItem.data;
                titleText.setText(detailItem.name);
                iconImage.setImageBitmap(data.getIcon());
            }
        }

        public static class ColorMaskViewHolder extends BaseViewHolder {

            public final TintableImageView colorMask;
            public final View glossMask;

            public ColorMaskViewHolder(final View view) {
                super(view);
                colorMask = (TintableImageView) findChildView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.colorItemMask);
                glossMask = findChildView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.colorGlossMask);
            }

            @Override
            public void bind(final DetailItem detailItem) {
                super.bind(detailItem);
                final DetailData data = detailItem.data;
                iconImage.setImageBitmap(data.getIcon());
                intensityText.setText(detailItem.data.getIntensity() + "%");
                applyColors(detailItem.data.getSelectedColors(), detailItem.data.getLipstickStyle());
                // The data must be an ImageItem, otherwise this cast throws ClassCastException.
                ImageItem imageItem = (ImageItem) data;
                loadBitmapForItem(imageItem);
            }

            public final void setBitmapFromItem(ImageItem imageItem) {
                Bitmap bitmap = imageItem.getDefaultBitmap();
                // The gloss layer is made visible in both cases. With an invalid default bitmap
                // its background wraps a null bitmap.
                if (BitmapUtils.isValid(bitmap)) {
                    this.setGlossBackground(bitmap);
                } else {
                    this.setGlossBackground(null);
                }
            }

            public void loadBitmapForItem(ImageItem imageItem) {
                final String skuId = imageItem.getMakeupState().getPaletteGuid();
                final String itemId = imageItem.getMakeupState().getPatternGuid();
                // If either the palette or the pattern guid is empty, the mask and gloss are left
                // as they are.
                if (TextUtils.isEmpty(skuId) || TextUtils.isEmpty(itemId)) {
                    return;
                }
                Bitmap lipTypeBitmap = imageItem.getLipTypeBitmap();

                // An invalid lip-type bitmap is passed on as null, which takes the non-holographic
                // path in applyHolographic.
                if (BitmapUtils.isValid(lipTypeBitmap)) {
                    applyHolographic(imageItem, skuId, itemId, lipTypeBitmap);
                } else {
                    applyHolographic(imageItem, skuId, itemId, null);
                }
            }

            // Holographic patterns tint the mask with the palette color and show the gloss layer
            public final void applyHolographic(ImageItem imageItem, final String skuId, final String itemId, Bitmap bitmap) {
                // Without a valid lip-type bitmap, or for a non-holographic pattern, the gloss
                // layer is hidden and the mask gets a plain drawable with its tint refreshed. Only
                // the holographic path tints the mask with a palette color and shows the gloss.
                if (bitmap == null || !YMKPrimitiveData.isHolographic(itemId)) {
                    hideGloss();
                    setColorMaskImage(bitmap);
                } else {
                    PatternPaletteInfo.Options pair = PanelDataCenter.findPaletteOptions(
                            YMKPrimitiveData.LipstickType.HOLOGRAPHIC.getTypeName(), skuId);
                    // The palette lookup is compared by identity with the EMPTY sentinel. A
                    // missing palette falls back to the default gloss color instead of reading
                    // EMPTY's color.
                    int glossColor = pair == PatternPaletteInfo.EMPTY ? YMKPrimitiveData.DEFAULT_GLOSS_COLOR : pair.getColor();
                    setColorMask(bitmap, glossColor);
                    setBitmapFromItem(imageItem);
                }
            }

            public void hideGloss() {
                // glossMask and colorMask are null-checked, so these helpers do nothing when the
                // view was not found in the layout.
                if (glossMask != null) {
                    glossMask.setVisibility(View.GONE);
                }
            }

            public void setColorMaskImage(Bitmap bitmap) {
                if (colorMask != null) {
                    // Sets the image as a drawable and refreshes the tint, so any tint from the
                    // view's own state is reapplied to the new image.
                    colorMask.setImageDrawable(new BitmapDrawable(colorMask.getContext().getResources(), bitmap));
                    colorMask.refreshTint();
                }
            }

            // apply color to color mask
            public void setColorMask(Bitmap lipTypeBitmap, int color) {
                if (colorMask != null) {
                    // The tint here comes from a fixed color passed in, not from the view's own
                    // tint state.
                    colorMask.setImageBitmap(lipTypeBitmap);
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

        public static class ColorListViewHolder extends ColorIntensityViewHolder {

            public ColorListViewHolder(final View view) {
                super(view);
            }

            @Override
            public void setColorIntensities(final List<YMKPrimitiveData.MakeupColor> colors) {
                colorButtons.setColorsWithFlag(colors, true);
                // Labels past the number of colors are hidden and set to "0%". At most five colors
                // get a label, one per entry in intensityIds.
                for (int i = 0; i < intensityTexts.size(); ++i) {
                    intensityTexts.get(i).setVisibility(i < colors.size() ? View.VISIBLE : View.GONE);
                    intensityTexts.get(i).setText((i < colors.size() ? colors.get(i).getIntensity() : 0) + "%");
                }
            }

            @Override
            public ColorChooser.Builder createColorButton() {
                // Only a selected drawable and no arrow ids are given, unlike the eye-shadow
                // builder, which also sets arrows and an unselected drawable.
                final Drawable selectedDrawable = rootView.getResources().getDrawable(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.drawable.colorbtn_eyeshadow_color_shine);
                return new ColorChooser.Builder(rootView)
                        .setSelectedDrawable(selectedDrawable)
                        .setArrowIds(Collections.emptyList());
            }
        }

        public static class PatternViewHolder extends BaseViewHolder {

            public final List<ImageView> patternImages;

            /**
             * This field initializer runs right after the base constructor, so all three slots are
             * set before patternImages is built.
             */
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
                final List<Bitmap> patterns = detailItem.data.getBitmaps();
                titleText.setText(detailItem.name);
                // Slot i shows pattern i, and only slots below patterns.size() are touched. More
                // than three patterns would overrun patternImages and throw.
                for (int i = 0; i < patterns.size(); ++i) {
                    setPatternImage(i, patterns.get(i));
                }
            }

            public void setPatternImage(final int i, final Bitmap image) {
                patternImages.get(i).setVisibility(View.VISIBLE);
                patternImages.get(i).setImageBitmap(image);
            }
        }

        public static class PercentViewHolder extends BaseViewHolder {

            public PercentViewHolder(final View view) {
                super(view);
            }

            @Override
            public void bind(final DetailItem item) {
                super.bind(item);
                intensityText.setText(item.data.getIntensity() + "%");
            }
        }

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

        public static class PercentTextViewHolder extends BaseViewHolder {

            public PercentTextViewHolder(View view) {
                super(view);
            }

            @Override
            public void bind(final DetailItem detailItem) {
                super.bind(detailItem);
                intensityText.setText(detailItem.data.getIntensity() + "%");
            }
        }

        public static class FoundationViewHolder extends BaseViewHolder {

            public FoundationViewHolder(final View view) {
                super(view);
            }

            @Override
            public void bind(final DetailItem detailItem) {
                super.bind(detailItem);
                // Foundation always shows the same bundled pattern image, whatever the item's own
                // icon is.
                iconImage.setImageBitmap(AssetUtils.loadBitmapFromAssets("assets://makeup/skintoner/pattern_foundation.png"));
                intensityText.setText(detailItem.data.getIntensity() + "%");
            }

        }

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
                // Shown as the complement of the stored intensity: a stored 30 displays as "70%".
                return (100 - data.getIntensity()) + "%";
            }

            // Colored wigs show the intensity placeholder instead of the color list
            public final void updateWigVisibility(final DetailItem item) {
                SkuUnit.ItemHolder before = SkuUnit.PatternHolder.EMPTY;
                try {
                    // A non-pattern holder makes this cast throw. The failure is logged and the
                    // EMPTY pattern holder is kept, so the visibility check below still runs.
                    before = (SkuUnit.PatternHolder) item.data.getPanelItem();
                } catch (Exception e) {
                    Log.wtfWithThrowable("DetailAdapter", "Wig data item should be a pattern!!!", e);
                }

                // Colored wigs hide the color list and show the intensity placeholder. Other wigs
                // do the reverse, so exactly one of the two is visible.
                boolean isColoredStyle = ((YMKPrimitiveData.ItemInfo) before.getItem()).getWigModelMode()
                        == YMKPrimitiveData.WigModelMode.COLORED;
                colorsContainer.setVisibility(isColoredStyle ? View.GONE : View.VISIBLE);
                intensityPlaceHolder.setVisibility(isColoredStyle ? View.VISIBLE : View.GONE);
            }
        }

        public static class EyeShadowViewHolder extends ColorIntensityViewHolder {

            @Override
            public ColorChooser.Builder createColorButton() {
                final Drawable selectedDrawable = rootView.getResources().getDrawable(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.drawable.colorbtn_eyeshadow_color_shine);
                final Drawable unselectedDrawable = rootView.getResources().getDrawable(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.drawable.colorbtn_eyeshadow_color);

                return new ColorChooser.Builder(rootView)
                        .withArrows()
                        .setUnselectedDrawable(unselectedDrawable)
                        .setSelectedDrawable(selectedDrawable)
                        .setArrowIds(Collections.emptyList());
            }

            public EyeShadowViewHolder(final View view) {
                super(view);
            }
        }

        public static class AlmeZaViewHolder extends ItemBaseViewHolder {

            public AlmeZaViewHolder(final View view) {
                super(view);
            }

            @Override
            public void bind(final DetailItem detailItem) {
                super.bind(detailItem);
                final DetailData data = detailItem.data;
                // The bundled default-intensity image is shown next to both the default and the
                // current intensity.
                defaultIntensityImage.setImageBitmap(AssetUtils.loadBitmapFromAssets("assets://makeup/misc/strenth_almeza.png"));
                defaultIntensityText.setText(data.getDefaultIntensity() + "%");
                intensityText.setText(data.getIntensity() + "%");
            }
        }

        public static class EyebrowViewHolder extends ItemBaseViewHolder {
            public final TextView patternText;
            public final TextView archIntensityText;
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

                boolean isOriginal = TextUtils.equals(data.editCenter.getEyebrowState().getPatternGuid(),
                        "pattern_eyebrow_210722_original_eyebrow_3D");
                // "Original" text appears only when the original 3D pattern is set and the look is
                // not custom.
                boolean eyebrowPatternSelected = isOriginal && !data.isCustom();
                if (eyebrowPatternSelected) {
                    iconImage.setImageBitmap(null);
                    patternText.setText(PfCommon.getContext().getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.common_original));
                } else if (TextUtils.equals(data.editCenter.getEyebrowState().getPatternGuid(), "pattern_eyebrow_210722_original_eyebrow_3D")) {
                    iconImage.setImageBitmap(null);
                    patternText.setText(PfCommon.getContext().getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.common_no_pattern));
                } else {
                    iconImage.setImageBitmap(detailItem.data.getIcon());
                    patternText.setText("");
                }

                defaultIntensityImage.setImageBitmap(AssetUtils.loadBitmapFromAssets("assets://makeup/misc/strenth_eyebrowahape.png"));
                defaultIntensityText.setText(data.getDefaultShapeIntensity() + "%");
                archIntensityText.setText(PfCommon.getContext().getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.eyebrow_arch) + " " + data.getArchIntensity() + "%");
                shapeIntensityText.setText(PfCommon.getContext().getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.beautifier_shape) + " " + data.getShapeIntensity() + "%");
                thickIntensityText.setText(PfCommon.getContext().getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.eyebrow_thickness) + " " + data.getThicknessIntensity() + "%");

                // The default-intensity image and text show only when there are no shape
                // adjustments. They never appear together with the shape line.
                defaultIntensityImage.setVisibility(data.hasShapeAdjustments() ? View.GONE : View.VISIBLE);
                defaultIntensityText.setVisibility(data.hasShapeAdjustments() ? View.GONE : View.VISIBLE);

                // Arch and thickness lines are hidden for the plain original pattern, while the
                // shape line depends only on hasShapeAdjustments.
                archIntensityText.setVisibility((data.hasShapeAdjustments() && !eyebrowPatternSelected) ? View.VISIBLE : View.GONE);
                shapeIntensityText.setVisibility(data.hasShapeAdjustments() ? View.VISIBLE : View.GONE);
                thickIntensityText.setVisibility((data.hasShapeAdjustments() && !eyebrowPatternSelected) ? View.VISIBLE : View.GONE);
            }
        }

        public static class SolidColorViewHolder extends BaseViewHolder {
            public final View colorsContainer = findChildView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.details_colors_container);

            public final View imageContainer = findChildView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.details_image_container);

            public SolidColorViewHolder(final View view) {
                super(view);
            }

            @Override
            public void bind(final DetailItem item) {
                final BackgroundItem backgroundItem = (BackgroundItem) item.data;
                titleText.setText(item.name);
                // Background rows never show intensity, and the color list stays hidden until a
                // non-empty id is known.
                intensityText.setVisibility(View.GONE);
                colorsContainer.setVisibility(View.GONE);
                // An empty background id keeps the image view and shows the icon. Otherwise the
                // image is hidden and a single color swatch is shown.
                if (TextUtils.isEmpty(backgroundItem.getBackgroundId())) {
                    iconImage.setImageBitmap(backgroundItem.getIcon());
                    return;
                } else {
                    imageContainer.setVisibility(View.GONE);
                    colorsContainer.setVisibility(View.VISIBLE);
                }

                String hexColor = backgroundItem.getBackgroundId();
                hexColor = BackgroundColors.toHexColor(hexColor);
                // Color.parseColor throws IllegalArgumentException if the converted id is not a
                // color string it accepts.
                int color = Color.parseColor(hexColor);
                colorView.setOneColor(color);
            }
        }

        public abstract static class ColorIntensityViewHolder extends BaseViewHolder {

            /**
             * The order of these ids fixes which label shows which color: the label at index i
             * shows the intensity of color i.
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
             * This initializer runs after BaseViewHolder's constructor but before any subclass
             * field or constructor body. So createColorButton is called on a partly built subclass
             * and may rely only on base-holder state such as rootView.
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
                titleText.setText(detailItem.name);
                iconImage.setImageBitmap(data.getIcon());

                switch (data.getBeautyMode()) {
                    default:
                        setColorIntensities(detailItem.data.getSelectedColors());
                        intensityTextContainer.setVisibility(View.VISIBLE);
                        break;

                    // Eye shadow and hair dye show per-color intensities only for custom looks.
                    // Preset looks show the colors alone and hide the intensity labels.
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

            @Override
            public void setColorIntensities(final List<YMKPrimitiveData.MakeupColor> colors) {
                colorButtons.setColors(colors);
                // The same labeling rule as the list holder: extra labels are hidden with "0%",
                // and colors beyond five have no label.
                for (int i = 0; i < intensityTexts.size(); ++i) {
                    intensityTexts.get(i).setVisibility(i < colors.size() ? View.VISIBLE : View.GONE);
                    intensityTexts.get(i).setText((i < colors.size() ? colors.get(i).getIntensity() : 0) + "%");
                }
            }

            public abstract ColorChooser.Builder createColorButton();

        }

    }

    /**
     * One row of the detail list. The view type picks the holder, and data supplies everything the
     * holder binds.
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

    /**
     * The data a detail row reads. Holders cast it to a concrete type where they need more, so the
     * data and the view type must match.
     */
    public interface DetailData {
        String getName();

        AbstractMakeupState.MakeupLayer getMakeupState();

        MakeupState getEditCenter();

        String getBrandName();

        String getProductLongName();

        YMKPrimitiveData.LipstickStyle.Style getLipstickStyle();

        BeautyMode getBeautyMode();

        int getIntensity();

        int getDefaultIntensity();

        String getSkuId();

        List<YMKPrimitiveData.MakeupColor> getSelectedColors();

        SkuUnit.ItemHolder<?> getPanelItem();

        Bitmap getIcon();

        List<Bitmap> getBitmaps();

        boolean isCustom();

        List<YMKPrimitiveData.MakeupColor> getColors();

        SkuMetadata getMetadata();

        SkuMetadata.ItemMetadata getItemMetadata();

        ItemSubType getItemSubType();

        String getDescription();

        Pair<PointF, PointF> getCropBounds();

        SkuInfo findSkuInfo(String skuGuid);

        Bitmap getCroppedBitmap();
    }

    public static final class EyeLashesDetail extends BaseDetailItem {
        public EyeLashesDetail(MakeupState editCenter, SkuInfo skuInfo) {
            super(editCenter, skuInfo);
        }

        @Override
        public String getName() {
            // Upper-casing with Locale.US keeps the title independent of the device locale, where
            // case rules for some letters differ.
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.beautifier_eye_lashes).toUpperCase(Locale.US);
        }

        @Override
        public boolean shouldCropImage() {
            return true;
        }

        @Override
        public int getIntensity() {
            // The int cast drops any fractional part of the stored intensity.
            return (int) getMakeupState().getIntensity();
        }

        @Override
        public SkuUnit.ItemHolder<?> getPanelItem() {
            // A new holder is built on every call, keyed by the palette guid of the current makeup
            // state.
            return new SkuUnit.PaletteHolder(getSkuInfo(), getMakeupState().getPaletteGuid());
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EYE_LASHES;
        }
    }

    public abstract static class AccessoryDetail extends BaseDetailItem {
        public AccessoryDetail(MakeupState editCenter, SkuInfo skuInfo) {
            super(editCenter, skuInfo);
        }

        @Override
        public Pair<PointF, PointF> getCropBounds() {
            // The bounds span the unit square from (0,0) to (1,1), so no part of the image is cut
            // away.
            return new Pair<>(new PointF(0.0F, 0.0F), new PointF(1.0F, 1.0F));
        }

        @Override
        public String getDescription() {
            YMKPrimitiveData.ItemInfo pattern = PanelDataCenter.findPattern(getPanelItem().getId());
            // Returns an empty string when the pattern or its info is missing, so callers never
            // get null here.
            return pattern != null && pattern.getInfo() != null ? pattern.getInfo().getDescription() : "";
        }

        @Override
        public SkuUnit.ItemHolder<?> getPanelItem() {
            // Accessories are keyed by pattern guid, unlike eyelashes, which are keyed by palette
            // guid.
            return new SkuUnit.PatternHolder(getSkuInfo(), getMakeupState().getPatternGuid());
        }

        @Override
        public String getSkuId() {
            // For accessories the sku id reported is the image path.
            return getImagePath();
        }

        @Override
        public Bitmap getCroppedBitmap() {
            // With full crop bounds the cropped bitmap is just the icon.
            return getIcon();
        }
    }

    public static final class EarringsDetail extends AccessoryDetail {
        public EarringsDetail(MakeupState editCenter, SkuInfo skuInfo) {
            super(editCenter, skuInfo);
        }

        @Override
        public String getName() {
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.accessories_earrings).toUpperCase(Locale.US);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EARRINGS;
        }
    }

}
