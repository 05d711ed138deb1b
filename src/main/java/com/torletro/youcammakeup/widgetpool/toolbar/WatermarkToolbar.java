/*
 * Edit-screen fragment for choosing a watermark and drawing it into the bottom-right corner of an
 * image. WatermarkResources keeps static state shared by every instance: the thumbnail resource
 * ids, the selected index saved through PreferenceHelper, a few flags and a cache of decoded
 * bitmaps. WatermarkViewAdapter lists those ids, with item 0 as the no-watermark entry; on a click
 * it saves the new index and refreshes the pan-zoom view. The fragment inflates its layout, then
 * in onActivityCreated wires its back, save and close buttons and attaches the adapter.
 */
package com.torletro.youcammakeup.widgetpool.toolbar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.utility.iap.IAPPrefHelper;
import com.torletro.youcammakeup.widgetpool.panel.ng.beard.BeardItem;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.lanvaria.magicads.LocalAds;
import com.pf.common.utility.Bitmaps;

import app.pattern.SelectableAdapter;
import validation.Preconditions2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 水印功能
 */
public class WatermarkToolbar extends EditViewActivity.BaseEditFragment {
    public View rootView;
    public RecyclerView recyclerView;
    public WatermarkViewAdapter adapter;
    /**
     * Whether the series' customer (brand) logo is shown as a watermark: the SKU menu sets it
     * when a series is picked (shown only while the series has a logo image).
     */
    public static final class CustomerLogo {
        /**
         * Static, so one flag is shared across the app; it is false until setVisible is called.
         */
        private static boolean visible;

        private CustomerLogo() {
        }

        public static void setVisible(boolean isVisible) {
            visible = isVisible;
        }

        public static boolean isVisible() {
            return visible;
        }
    }

    public static class WatermarkResources {
        @DrawableRes private static final int THUMB_ID_1 = R.drawable.watermark_thumb_00;
        @DrawableRes private static final int THUMB_ID_2 = R.drawable.btn_none_logo_n;
        /**
         * Index 0 holds -1, the no-watermark entry with no drawable; adapter positions match these
         * indices one to one.
         */
        public static final List<Integer> thumbnailIds = ImmutableList.<Integer>builder().add(-1, THUMB_ID_1, THUMB_ID_2).build();
        /**
         * Maps a thumbnail id to the drawable used for the current watermark: -1 stays -1, the
         * none icon maps to itself and the first thumbnail maps to the live-video drawable.
         */
        public static final Map<Integer, Integer> liveVideoMap = ImmutableMap.<Integer, Integer>builder().put(-1, -1).put(THUMB_ID_2, THUMB_ID_2).put(THUMB_ID_1, R.drawable.watermark_live_video).build();
        /**
         * Within this file only setSelectedIndex writes it; the adapter constructor loads the
         * stored index into the adapter's own field rather than into this one.
         */
        public static int selectedIndex; // UI-index for the selected watermark
        public static boolean active = false;
        public static boolean forceEnabled = false;
        public static boolean needsRefresh = false;
        /**
         * Holds non-premultiplied decodes keyed by drawable id; clearCache recycles and drops
         * every entry.
         */
        public static final Map<Integer, Bitmap> bitmapCache = new HashMap<>();
        /**
         * Shared, and set up again on each drawCircleBackground call.
         */
        public static final Paint circlePaint = new Paint();

        @DrawableRes
        public static int getCurrentIconRes() {
            // Example: selectedIndex 1 gives the first thumbnail id and so the live-video
            // drawable, while 0 gives -1; an index outside 0 to 2 makes the list lookup throw.
            return Preconditions2.checkNotNull(liveVideoMap.get((thumbnailIds.get(selectedIndex)))).intValue();
        }

        public static List<Integer> getThumbnailIds() {
            return thumbnailIds;
        }

        public static int loadSelectedIndex() {
            return PreferenceHelper.getSelectedWatermarkIndex();
        }

        public static void setSelectedIndex(int writeValue) {
            selectedIndex = writeValue;
            PreferenceHelper.setSelectedWatermarkIndex(writeValue);
        }

        public static void setActive(boolean watermarkStatus) {
            active = watermarkStatus;
        }

        public static void setForceEnabled(boolean value) {
            forceEnabled = value;
        }

        public static boolean isAlwaysAvailable() {
            return true;
        }

        public static boolean isIndexTwo() {
            return 2 == selectedIndex;
        }

        /**
         * Because isAlwaysAvailable returns true, this returns true whatever forceEnabled holds.
         */
        public static boolean shouldShowWatermark() {
            return forceEnabled || isAlwaysAvailable();
        }

        /**
         * Sizes by the first thumbnail's bitmap, which takes the 23.8% width branch of
         * computeDrawRect.
         */
        public static RectF computeThumbRect(RectF imageRect) {
            return computeRect(imageRect, WatermarkToolbar.WatermarkResources.THUMB_ID_1);
        }

        public static WatermarkEntry createCurrentEntry(RectF imageRect) {
            return createEntry(imageRect, getCurrentIconRes());
        }

        /**
         * The bitmap comes from the shared cache, so recycling it would leave a recycled bitmap in
         * the cache for later callers.
         */
        public static WatermarkEntry createEntry(RectF imageRect, @DrawableRes int resId) {
            Bitmap bitmap = loadBitmap(resId);
            RectF rectF = computeDrawRect(imageRect, resId, bitmap);
            return new WatermarkEntry(resId, bitmap, rectF);
        }

        /**
         * Decodes a fresh bitmap that bypasses the cache, so the caller owns it and must recycle
         * it.
         */
        public static WatermarkEntry createPremultipliedEntry(RectF imageRect, @DrawableRes int resId) {
            Bitmap bitmap = decodeBitmap(resId, true);
            RectF rectf = computeDrawRect(imageRect, resId, bitmap);
            return new WatermarkEntry(resId, bitmap, rectf);
        }

        public static RectF computeRect(RectF imageRect, @DrawableRes int resId) {
            Bitmap bitmap = loadBitmap(resId);
            return computeDrawRect(imageRect, resId, bitmap);
        }

        /**
         * Scales the bitmap to a share of the image width and places it against the image's right
         * and bottom edges, pulled in by offsets given in bitmap pixels and scaled the same way.
         * Example with image rect 0,0,1000,800 and a 200x100 bitmap other than the none icon:
         * scale = 238/200 = 1.19, the y offset is 47.6 and the x offset 0. The rect is then left
         * 762, top 633.4, right 1000, bottom 752.4.
         */
        public static RectF computeDrawRect(RectF imageRect, @DrawableRes int resId, Bitmap bitmap) {
            float width;
            float yOffset;
            float logoRatio;
            int bitmapWidth = bitmap.getWidth();
            int height = bitmap.getHeight();
            // The none icon takes 12% of the image width and sits 6 and 15 bitmap pixels in from
            // the right and bottom edges; every other id takes 23.8% with a 40-pixel lift and no
            // side inset.
            if (resId == THUMB_ID_2) {
                width = 0.12f;
                logoRatio = 6.0f;
                yOffset = 15.0f;
            } else {
                width = 0.238f;
                yOffset = 40.0f;
                logoRatio = 0.0f;
            }
            float scale = (imageRect.width() * width) / ((float) bitmapWidth);
            float yOffsetScaled = scale * yOffset;
            float xOffsetScaled = scale * logoRatio;
            RectF fit = new RectF();
            fit.left = (imageRect.right - (((float) bitmapWidth) * scale)) - xOffsetScaled;
            fit.top = (imageRect.bottom - (((float) height) * scale)) - yOffsetScaled;
            fit.right = imageRect.right - xOffsetScaled;
            fit.bottom = imageRect.bottom - yOffsetScaled;
            return fit;
        }
        //绘制水印
        public static void drawWatermark(Canvas canvas, RectF drawRect, @DrawableRes int resId) {
            // drawRect is the image area, not the watermark bounds. The fresh bitmap is drawn with
            // SRC_ATOP, so it shows only over pixels the canvas already covers, and it is recycled
            // right after drawing.
            WatermarkEntry target = createPremultipliedEntry(drawRect, resId);
            target.bitmap.setPremultiplied(true);
            Paint p = new Paint();
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            canvas.drawBitmap(target.bitmap, null, target.bounds, p);
            target.bitmap.recycle();
        }
        //载入并且解码一个图片，生成位图
        public static Bitmap loadBitmap(@DrawableRes int resId) {
            return decodeBitmap(resId, false);
        }

        /**
         * With premultiplied true, this always decodes a new bitmap and returns it without caching
         * it. With false, it decodes once per id, caches the result and returns the cached
         * instance from then on.
         */
        public static Bitmap decodeBitmap(@DrawableRes int resId, boolean premultiplied) {
            Bitmap bitmap = null;
            if (!bitmapCache.containsKey(resId) || premultiplied) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPremultiplied = premultiplied;
                options.inMutable = true;
                bitmap = BitmapFactory.decodeResource(Globals.getInstance().getResources(), resId, options);
                bitmap.setPremultiplied(true);
                if (resId == THUMB_ID_2) {
                    // the no-watermark icon gets a translucent circle background
                    Bitmap copiedBitmap = drawCircleBackground(bitmap);
                    // The original decode is recycled once copied, so only the composited bitmap
                    // is returned or cached.
                    bitmap.recycle();
                    bitmap = copiedBitmap;
                }
                if (premultiplied) {
                    return bitmap;
                }
                bitmapCache.put(resId, bitmap);
            }
            return bitmapCache.get(resId);
        }

        @NonNull
        public static Bitmap drawCircleBackground(Bitmap bitmap) {
            Bitmap copiedBitmap = Bitmaps.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(copiedBitmap);
            RectF rectF = new RectF(0.0f, 0.0f, bitmap.getWidth(), bitmap.getHeight());
            // The circle's diameter is 98/154 of the bitmap width: a 154-pixel-wide icon gets a
            // 98-pixel circle with radius 49.
            float circleRadius = ((bitmap.getWidth() / 154.0f) * 98.0f) / 2.0f;
            Paint paint = circlePaint;
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(Color.BLACK);
            // Alpha 63 out of 255 makes the black fill roughly a quarter opaque.
            paint.setAlpha(63);
            canvas.drawColor(Color.TRANSPARENT);
            canvas.drawCircle(rectF.centerX(), rectF.centerY(), circleRadius, paint);
            // Drawn after the circle so the icon sits on top; the destination rect equals the
            // bitmap's own size, so no scaling happens.
            canvas.drawBitmap(bitmap, null, rectF, null);
            return copiedBitmap;
        }

        //清理当前位图缓存
        public static void clearCache() {
            // Every bitmap handed out earlier from the cache by loadBitmap, createEntry or
            // computeRect is recycled here and can no longer be drawn.
            bitmapCache.forEach((Integer icon, Bitmap bitmap) -> {
                recycleBitmap(icon, bitmap);
            });
            bitmapCache.clear();
        }

        //重置到初始状态
        public static void resetState() {
            // Clears the cache and the flags but leaves the selected index and its stored value
            // untouched.
            clearCache();
            active = false;
            forceEnabled = false;
            needsRefresh = false;
        }

        public static void recycleBitmap(Integer icon, Bitmap b) {
            b.recycle();
        }

        /**
         * Returns true only when no subscription is recorded and either BeardItem.isPremiumMode
         * accepts the eye state's text or an eyelashes state exists; the result is also stored in
         * needsRefresh. Example: a subscribed user always gets false.
         */
        public static boolean checkNeedsRefresh(@NonNull MakeupState makeupState) {
            boolean shouldCleanUp;
            boolean hasSubscribed = IAPPrefHelper.hasPurchaseSubscribed();
            boolean isPremiumBeard = false;
            boolean isPremiumEyelashes = false;
            if (makeupState.getEyeState() != null && BeardItem.isPremiumMode(makeupState.getEyeState().text)) {
                isPremiumBeard = true;
            }
            if (makeupState.getEyelashes() != null) {
                isPremiumEyelashes = true;
            }
            if (!hasSubscribed && (isPremiumBeard || isPremiumEyelashes)) {
                shouldCleanUp = true;
            } else {
                shouldCleanUp = false;
            }
            needsRefresh = shouldCleanUp;
            return shouldCleanUp;
        }
        /**
         * Pairs a drawable id with its bitmap and the rect where it is drawn, in the same
         * coordinates as the image rect it was computed from.
         */
        public static final class WatermarkEntry {
            @DrawableRes public final int id;
            public final RectF bounds;
            public final Bitmap bitmap;

            public WatermarkEntry(int id, Bitmap bitmap, RectF bounds) {
                this.id = id;
                this.bitmap = bitmap;
                this.bounds = bounds;
            }
        }
    }
    public static class WatermarkViewAdapter extends RecyclerView.Adapter<WatermarkViewAdapter.WatermarkViewHolder> {
        public final EditViewActivity.BaseEditFragment host;
        public final List<Integer> items;
        // UI-index for the selected watermark
        public static int selectedIndex;

        /**
         * Ordinals double as RecyclerView view types, so the constant order must match
         * getItemViewType and the values() lookup in onCreateViewHolder.
         */
        public enum ViewType implements SelectableAdapter.ViewHolderFactory<WatermarkViewHolder> {
            NONE {
                @Override
                public WatermarkViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
                    View view = LayoutInflater.from(viewGroup.getContext()).inflate(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.view_item_watermark_none, viewGroup, false);
                    return new WatermarkViewHolder(view);
                }
            },
            WATERMARK {
                @Override
                public WatermarkViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
                    View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_item_watermark, viewGroup, false);
                    return new WatermarkViewHolder(view);
                }
            };

            public static ViewType[] getAll() {
                return new ViewType[]{NONE, WATERMARK};
            }
        }

        public WatermarkViewAdapter(EditViewActivity.BaseEditFragment fragment) {
            host = fragment;
            items = WatermarkResources.getThumbnailIds();
            selectedIndex = WatermarkResources.loadSelectedIndex();
        }

        public final void refreshEditState() {
            WatermarkViewAdapter.this.host.getPanZoomView().refresh();
        }

        /**
         * Keeps the adapter's index, WatermarkResources' index and the stored preference in step,
         * then redraws the edit view with the new watermark.
         */
        public final void applySelection(int position) {
            selectedIndex = position;
            WatermarkResources.setSelectedIndex(position);
            refreshEditState();
        }

        @Override
        public void onBindViewHolder(@NonNull WatermarkViewHolder holder, int position) {
            // Clicks pass through the host's throttler. Tapping the already-selected item does
            // nothing; any other tap rebinds every row so the old selection loses its selected
            // look.
            holder.itemView.setOnClickListener(wrapClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (getSelectedIndex() == position) {
                        return;
                    }
                    applySelection(position);
                    notifyDataSetChanged();
                }
            }));

            //set selection
            holder.updateSelection(position);

            //position 0 is the no-watermark item and has no thumbnail
            if (position != 0) {
                holder.setThumb(items.get(position));
            }
        }

        @NonNull
        @Override
        public WatermarkViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            // viewType is an ordinal from getItemViewType, so it indexes ViewType directly.
            WatermarkViewHolder holder = ViewType.values()[viewType].createViewHolder(LayoutInflater.from(viewGroup.getContext()), viewGroup);
            return holder;
        }

        @NonNull
        public final View.OnClickListener wrapClickListener(View.OnClickListener listener) {
            return host.getThrottler().wrap(listener);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return ViewType.NONE.ordinal();
            }
            return ViewType.WATERMARK.ordinal();
        }

        public static int getSelectedIndex() {
            return selectedIndex;
        }

        public static class WatermarkViewHolder extends RecyclerView.ViewHolder {
            public final ImageView thumbView;

            public WatermarkViewHolder(View view) {
                super(view);
                thumbView = (ImageView) view.findViewById(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.watermarkThumb);
            }

            public void setThumb(int resId) {
                thumbView.setImageResource(resId);
            }


            /**
             * The argument is the holder's position; the row is selected when it equals the
             * adapter's static index.
             */
            public void updateSelection(int selectedIndex) {
                if (selectedIndex == getSelectedIndex()) {
                    itemView.setSelected(true);
                } else {
                    itemView.setSelected(false);
                }
            }
        }
    }
    public boolean backRequested = false;

    /**
     * Returns true at most once per back click: a true read clears the flag, so the next call
     * returns false.
     */
    public final boolean consumeBackRequested() {
        boolean result = backRequested;
        if (result) {
            backRequested = false;
        }
        return result;
    }

    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.toolbar_watermark, container, false);
        return rootView;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: findRecyclerView must run before setupAdapter, which attaches the adapter
        // to that field; all three need the view created in onCreateView.
        bindButtons();
        findRecyclerView();
        setupAdapter();
    }

    //赋值点击事件
    private void bindButtons() {
        findView(R.id.watermarkToolBarBackBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before onBackPressed, so anything it triggers that calls
                // consumeBackRequested sees the back button as the cause.
                backRequested = true;
                goBack();
            }
        });
        // Save goes through the throttler to applyWatermark, which asks the top toolbar to save.
        LocalAds.bind(findView(R.id.watermarkToolBarSaveBtn), getThrottler().wrap(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyWatermark();
            }
        }));
        findView(R.id.watermarkToolBarCloseBtn).setOnClickListener(getThrottler().wrap(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeEditor();
            }
        }));
    }

    private void goBack() {
        getEditActivity().onBackPressed();
    }

    private void closeEditor() {
        getEditActivity().removeWatermarkToolbar();
    }
    /**
     * The cast is unchecked, so a wrong target type fails at the caller's assignment; requireView
     * throws when the fragment has no view yet or no longer has one.
     */
    public final <V extends View> V findView(@IdRes int id) {
        return (V) requireView().findViewById(id);
    }
    public final void applyWatermark() {
        getTopToolBar().save();
    }
    public final void closeWatermark() {
        closeEditor();
    }
    public final void setupAdapter() {
        // Keeps the adapter in the field and attaches it; each new adapter reloads the selected
        // index from preferences.
        WatermarkViewAdapter adapter = this.adapter = new WatermarkViewAdapter(this);
        recyclerView.setAdapter(adapter);
    }
    public final void findRecyclerView() {
        recyclerView = (RecyclerView) findView(R.id.watermarkRecyclerView);
    }
}
