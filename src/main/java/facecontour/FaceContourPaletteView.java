/*
 * Drives the palette part of a face contour panel. It finds views in the panel's custom tool
 * ViewFlipper and builds ColorChooser holders for one- and two-color brand palettes and for two
 * perfect brand palette views, then updates them as the SKU or colors change. loadPaletteAsync
 * resolves a palette GUID and label off the main thread, and showSku then shows the thumbnail,
 * label and SKU count on the main thread. setColors picks the flipper child that matches the
 * number of colors. Subclasses supply onPaletteClick, which is called when the perfect brand
 * palette view is clicked.
 */
package facecontour;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.torletro.youcammakeup.kernelctrl.ActivityImageLoader;
import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo;
import com.torletro.youcammakeup.template.SkuTemplateUtils;
import com.torletro.youcammakeup.unit.sku.SkuPanel;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.widgetpool.panel.ng.facecontour.FaceContourPanel;
import com.google.common.collect.ImmutableList;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.ConditionalGuards;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import app.colorpicker.EditingSessionPanel;
import app.colorpicker2.ColorChooser;
import app.multilayer.DatabaseHelper;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;

import validation.Preconditions2;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * It supports FaceContourPanel's palette part.
 * */
public abstract class FaceContourPaletteView {
    /**
     * Text height ratio for each palette size. This class reads only indices 0 and 1, and both are
     * 0.4f.
     */
    public static final List<Float> brandRatios = ImmutableList.of(0.4f, 0.4f, 0.6f, 0.7f, 0.8f);

    /**
     * Held weakly, so this object does not keep the panel alive. showShimmer does nothing once the
     * panel has been collected.
     */
    public final WeakReference<EditingSessionPanel> panelRef;
    public final ActivityImageLoader skuHelper;
    public final View toolViewImage;
    public final ViewFlipper toolViewFlipper;
    public final ImageView paletteImage;
    public final TextView paletteText;
    public final View brandIndicator;
    public final TextView brandIndicatorText;
    public final List<ColorChooser> brandPalettes;
    public final ColorChooser perfectBrandPaletteHolder;
    public final View perfectBrandPaletteWithSkuView;
    public final ColorChooser perfectBrandPaletteWithSkuHolder;
    public final View shimmerAnimation;
    public final String featureType = BeautyMode.FACE_CONTOUR.getFeatureType().toString();

    public FaceContourPaletteView(FaceContourPanel panel) {
        panelRef = new WeakReference<>(panel);
        skuHelper = ActivityImageLoader.getManager(Preconditions2.checkNotNull(panel.getEditViewActivity()));
        toolViewFlipper = (ViewFlipper) panel.findViewByResId(R.id.customToolView);
        paletteImage = toolViewFlipper.findViewById(R.id.palette_image);
        paletteText = toolViewFlipper.findViewById(R.id.palette_text);
        brandIndicator = toolViewFlipper.findViewById(R.id.brandNumberIndicator);
        brandIndicatorText = toolViewFlipper.findViewById(R.id.brandNumberIndicatorText);

        // A single highlight drawable is shared as the selected state by all four ColorChooser
        // holders.
        final Drawable colorHighLight = panel.getResources().getDrawable(R.drawable.colorbtn_eyeshadow_color_shine);

        {
            final ImmutableList.Builder<ColorChooser> builder = ImmutableList.builder();
            // Flipper child i + 1 holds the palette with i + 1 colors.
            for (int i = 0; i < 2; i++) {
                // Child 0 is the single-image view that loadPaletteAsync and the fallback in
                // setColors display. The loop therefore fills children 1 and 2, and
                // brandPalettes.get(n - 1) serves n colors.
                View view = toolViewFlipper.getChildAt(i + 1);
                ColorChooser chooser = new ColorChooser.Builder(view)
                        .setItemIds(ColorChooser.colorChooserIds.subList(0, i + 1))
                        .setArrowIds(Collections.emptyList())
                        .withArrows()
                        .setTextHeightRatio(brandRatios.get(i))
                        .setSelectedDrawable(colorHighLight)
                        .build();
                builder.add(chooser);
            }
            brandPalettes = builder.build();
        }

        // This view is also used below to find the shimmer, so the shimmer lives inside the
        // perfect brand palette.
        View view = panel.findViewByResId(R.id.perfectBrandPalette);
        perfectBrandPaletteHolder = new ColorChooser.Builder(view)
                .setItemIds(ColorChooser.colorChooserIds.subList(0, 2))
                .setArrowIds(Collections.emptyList())
                .withArrows()
                .setTextHeightRatio(brandRatios.get(1))
                .setSelectedDrawable(colorHighLight)
                .build();
        // Clicks are forwarded to the abstract onPaletteClick, so each subclass decides what a
        // palette tap does.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FaceContourPaletteView.this.onPaletteClick();
            }
        });

        {
            // Its visibility is switched against toolViewImage by setPerfectBrandVisible.
            perfectBrandPaletteWithSkuView = panel.findViewByResId(R.id.perfectBrandPaletteWithSku);
            perfectBrandPaletteWithSkuHolder = new ColorChooser.Builder(perfectBrandPaletteWithSkuView)
                    .setItemIds(ColorChooser.colorChooserIds.subList(0, 2))
                    .setArrowIds(Collections.emptyList())
                    .withArrows()
                    .setTextHeightRatio(brandRatios.get(1))
                    .setSelectedDrawable(colorHighLight)
                    .build();
        }

        toolViewImage = panel.findViewByResId(R.id.toolViewImage);
        // Starts INVISIBLE and is shown only by showShimmer.
        shimmerAnimation = view.findViewById(R.id.shimmer_animation);
        shimmerAnimation.setVisibility(View.INVISIBLE);
    }

    public abstract void onPaletteClick();

    public final void setPerfectBrandVisible(boolean visible) {
        // Exactly one of the two views is visible at a time. INVISIBLE rather than GONE keeps the
        // layout space of the hidden one.
        perfectBrandPaletteWithSkuView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        toolViewImage.setVisibility(!visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Load sku palette async. Update palette view when loading done.
     * */
    public final Completable loadPaletteAsync(SkuUnit skuUnit) {
        // Switches to the image child synchronously, before any background work, so the image view
        // is already showing when showSku fills it.
        toolViewFlipper.setDisplayedChild(0);
        // The SKU is captured once on the calling thread, so the background steps and showSku all
        // work on the same SKU even if the selection changes meanwhile.
        final SkuInfo currentSku = skuUnit.getCurrentSkuLocked();

        // The feature type and label are resolved on the DatabaseHelper scheduler. The result is
        // then delivered through AndroidSchedulers.mainThread() to showSku, which updates views.
        return Single.fromCallable(
                () -> resolveFeatureType(skuUnit, currentSku)
        ).map(
                featureType -> resolveLabel(currentSku, featureType)
        ).subscribeOn(
                DatabaseHelper.scheduler
        ).observeOn(
                AndroidSchedulers.mainThread()
        ).doOnSuccess(
                labelText -> showSku(currentSku, skuUnit, labelText)
        ).ignoreElement();
    }

    public final void showSku(SkuInfo currentSku, SkuUnit skuUnit, String labelText) {
        skuHelper.loadImage(currentSku.getThumbnailPath(), paletteImage);
        paletteImage.setVisibility(View.VISIBLE);

        setTextOrHide(paletteText, labelText);
        updateBrandNumber(skuUnit);
    }

    /**
     * When the selected palette is the EMPTY_PALETTE instance (compared by identity), returns the
     * GUID of the palette data in the SKU metadata, or "" if there is none. Otherwise returns the
     * selected palette's GUID.
     */
    public static String resolveFeatureType(SkuUnit skuUnit, SkuInfo currentSku) {
        SkuUnit.PaletteHolder paletteHolder = skuUnit.getSelectedPalette();
        return SkuUnit.PaletteHolder.EMPTY_PALETTE == paletteHolder
                ? (SkuTemplateUtils.getPaletteDataForSku(currentSku.getMetadata()) != null ? Preconditions2.checkNotNull(SkuTemplateUtils.getPaletteDataForSku(currentSku.getMetadata())).getGuid() : "")
                : skuUnit.getSelectedPalette().getPaletteGuid();
    }

    /**
     * Prefers the title for the palette id and falls back to the name when the title is null or
     * empty.
     */
    public static String resolveLabel(SkuInfo currentSku, String paletteId) {
        String labelText = currentSku.getTitle(paletteId);
        return TextUtils.isEmpty(labelText) ? currentSku.getName(paletteId) : labelText;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so either hides the view. The text is still set,
     * so passing "" also clears the old label.
     */
    public static void setTextOrHide(TextView textView, CharSequence text) {
        textView.setVisibility(TextUtils.isEmpty(text) ? View.INVISIBLE : View.VISIBLE);
        textView.setText(text);
    }

    /**
     * Set colors for current UI.
     * */
    public final void setColors(List<YMKPrimitiveData.MakeupColor> colors) {
        // Zero colors, or three or more, fall back to child 0 with the image gone and the label
        // hidden. Two colors show child 2 and fill brandPalettes.get(1). The perfect brand holders
        // receive colors only in the one- or two-color case.
        int colorCount = colors.size();
        if (colors.isEmpty() || colorCount > 2) {
            paletteImage.setVisibility(View.GONE);
            toolViewFlipper.setDisplayedChild(0);
            setTextOrHide(paletteText, "");
        } else {
            toolViewFlipper.setDisplayedChild(colorCount);
            brandPalettes.get(colorCount - 1).setColors(colors);
            perfectBrandPaletteHolder.setColors(colors);
            perfectBrandPaletteWithSkuHolder.setColors(colors);
        }
    }

    public final void updateBrandNumber(SkuUnit skuUnit) {
        // The badge shows the SKU count as decimal text and is hidden entirely when the unit has
        // no SKUs.
        if (skuUnit.hasSkus()) {
            brandIndicatorText.setVisibility(View.VISIBLE);
            brandIndicator.setVisibility(View.VISIBLE);
            brandIndicatorText.setText(String.valueOf(skuUnit.getSkuCount()));
        } else {
            brandIndicatorText.setVisibility(View.INVISIBLE);
            brandIndicator.setVisibility(View.INVISIBLE);
        }
    }

    public final void showShimmer() {
        final EditingSessionPanel panel = panelRef.get();
        if (panel == null) {
            return;
        }

        shimmerAnimation.setVisibility(View.VISIBLE);
        // Runs only while the panel is still reachable, and the guard is built from that same
        // panel.
        new SkuPanel.ShimmerAnimator(
                shimmerAnimation,
                ConditionalGuards.fragmentCondition(panel)
        ).start();
    }
}
