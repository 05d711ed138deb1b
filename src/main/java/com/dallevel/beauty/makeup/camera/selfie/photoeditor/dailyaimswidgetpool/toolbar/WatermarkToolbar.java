/*
 * Lets the user pick a watermark for the edited image and draws it. WatermarkState keeps static,
 * process-wide state: the selected index into thumbIds, the enabled and forced-on flags, and a
 * one-entry bitmap cache. isVisible and isHidden combine that state with preferences, and
 * drawWatermark turns the selected index into a logo placed at the bottom right of a crop rect.
 * The toolbar inflates its layout, then wires the back, save and close buttons and a list whose
 * rows are the thumbIds entries. Tapping a row stores its index in memory and in preferences, then
 * refreshes the host preview.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimswidgetpool.toolbar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.torletro.youcammakeup.Globals;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes;
import com.torletro.youperfect.utility.CommonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WatermarkToolbar extends EditViewActivity.ToolbarHost {

    /**
     * Thread not safe
     */
    public static class WatermarkState {
        /**
         * Position 0 holds -1 and is the row shown without a thumbnail; the other entries are
         * drawable ids shown as thumbnails. selectedIndex and the saved preference are indices
         * into this list.
         */
        private final static List<Integer> thumbIds = ImmutableList.<Integer>builder()
                .add(-1)
                .add(R.drawable.watermark_thumb_00)
                .add(R.drawable.btn_none_logo_n).build();
        /**
         * Maps a thumbnail to the logo drawn on the image; -1 maps to -1, which isHidden treats as
         * no watermark.
         */
        private final static Map<Integer, Integer> thumbToLogo = ImmutableMap.<Integer, Integer>builder()
                .put(-1, -1)
                .put(R.drawable.btn_none_logo_n, R.drawable.btn_none_logo_n)
                .put(R.drawable.watermark_thumb_00, R.drawable.watermark_live_video).build();

        /**
         * Not bounds-checked here; an index outside thumbIds makes getCurrentLogoResId throw.
         */
        private static int selectedIndex = 0;

        private static boolean enabledFlag = false;

        /**
         * When set, isVisible returns true regardless of every check in isHidden.
         */
        private static boolean forcedOn = false;

        /**
         * Holds at most one bitmap at a time; see loadBitmap.
         */
        private static final Map<Integer, Bitmap> bitmapCache = new HashMap<>();

        public static List<Integer> getThumbIds() {
            return thumbIds;
        }

        public static int getSavedIndex() {
            return PreferenceHelper.getWatermarkIndex();
        }

        public static void setSelectedIndex(final int i) {
            selectedIndex = i;
            // Saved as well, so getSavedIndex returns this value to the next adapter.
            PreferenceHelper.setWatermarkIndex(selectedIndex);
        }

        public static boolean isWatermarkSelected() {
            // Tests the index, not a resource id: index 2 is the third thumbIds entry,
            // btn_none_logo_n.
            return 2 == selectedIndex;
        }

        public static int getCurrentLogoResId() {
            // Example: index 1 gives watermark_thumb_00, which maps to watermark_live_video.
            // checkNotNull fails if a thumbnail is missing from thumbToLogo.
            final Integer r = thumbToLogo.get(thumbIds.get(selectedIndex));
            return CommonUtils.NonNullChecks.checkNotNull(r);
        }

        public static boolean isVisible() {
            if (forcedOn) {
                return true;
            }
            return !isHidden();
        }

        public static boolean isHidden() {
            // The checks run in this order, so the logo lookup happens only while enabledFlag is
            // true.
            if (!enabledFlag) {
                return true;
            }

            if (getCurrentLogoResId() == -1) {
                return true;
            }

            return !PreferenceHelper.isWatermarkEnabled();
        }

        public static void setEnabledFlag(final boolean enabledFlag) {
            WatermarkState.enabledFlag = enabledFlag;
        }

        public static void setForcedOn(final boolean forcedOn) {
            WatermarkState.forcedOn = forcedOn;
        }

        private static final Paint paint = new Paint();

        public static void drawWatermark(Canvas c, RectF cropRect) {
            // At index 0 the id is -1, and it is passed to decodeResource as is.
            final int id = getCurrentLogoResId();
            final Bitmap logo = loadBitmap(id);
            // Loads the same id as the line above, so the cache returns the bitmap already
            // decoded.
            final RectF rect = computeRect(cropRect, getCurrentLogoResId());
            if (id == R.drawable.btn_none_logo_n){
                // Circle diameter is 98/154 of the bitmap width, rescaled to the drawn rect, so
                // radius = rect.width * 98 / 308; for a rect 100 wide the radius is about 31.8.
                float Distans = ((float) logo.getWidth()/ 154)*98;
                float scala_x = rect.width()/logo.getWidth();
                float scala = scala_x;
                float R = (Distans*scala)/2;
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setColor(Color.BLACK);
                // Must follow setColor, which sets the whole ARGB value and so resets alpha to the
                // opaque black; 63 of 255 makes the circle translucent.
                paint.setAlpha(63);
                c.drawCircle(rect.centerX(),rect.centerY(),R,paint);

            }
            // A null source rect scales the whole bitmap into rect.
            c.drawBitmap(logo, null, rect, null);
        }

        /**
         * One scale s makes the logo FRAC of the destination width and keeps its aspect ratio. The
         * margins are in bitmap pixels multiplied by s, so they grow with the logo. Example:
         * destination 1000 wide, logo 200x100, FRAC 0.238: s = 1.19, so the logo is 238x119 with a
         * 47.6 bottom margin and no right margin.
         */
        private static RectF computeRect(final RectF dstRect, final int logoId) {
            final Bitmap logo = loadBitmap(logoId);

            // Watermark width as a fraction of the rect's width
            final float FRAC = logoId == R.drawable.btn_none_logo_n ? 0.12f: 0.238f;
            final float marginRight = logoId == R.drawable.btn_none_logo_n ? 6f: 0f;
            final float marginBottom = logoId == R.drawable.btn_none_logo_n ? 15f: 40f;
            final float w0 = logo.getWidth();
            final float h0 = logo.getHeight();

            final float s = dstRect.width() * FRAC / w0;
            final float bot = marginBottom * s;

            final float right = marginRight * s;
            final RectF newRect = new RectF();

            newRect.left = dstRect.right - w0 * s - right;
            newRect.top = dstRect.bottom - h0 * s - bot;
            newRect.right = dstRect.right - right;
            newRect.bottom = dstRect.bottom - bot;
            return newRect;
        }

        public static RectF defaultRect(final RectF cropRect) {
            // Always sized for watermark_live_video, whatever is currently selected.
            return computeRect(cropRect, R.drawable.watermark_live_video);
        }

        private static Bitmap loadBitmap(int id) {
            // On a miss the cache is emptied before decoding, so switching logos evicts the
            // previous bitmap and alternating between two ids decodes on every call.
            if (!bitmapCache.containsKey(id)) {
                bitmapCache.clear();
                bitmapCache.put(id, BitmapFactory.decodeResource(Globals.getInstance().getResources(), id));
            }

            return bitmapCache.get(id);
        }

        /**
         * Leaves selectedIndex unchanged, so the selection outlives a reset.
         */
        public static void reset() {
            bitmapCache.clear();
            enabledFlag = false;
            forcedOn = false;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.toolbar_watermark, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindButtons();
        // Must run before setupAdapter, which sets the adapter on this field.
        bindRecyclerView();
        setupAdapter();
    }

    private void bindButtons() {
        this.<View>findView(R.id.watermarkToolBarBackBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Set before goBack so that consumeBackPressed can tell the back came from this
                // button.
                backPressed = true;
                goBack();
            }
        });

        // Save and close go through the host's click wrapper; the back button does not.
        this.<View>findView(R.id.watermarkToolBarSaveBtn).setOnClickListener(getClickWrapper().wrap(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                saveWatermark();
            }
        }));

        this.<View>findView(R.id.watermarkToolBarCloseBtn).setOnClickListener(getClickWrapper().wrap(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                closeEditor();
            }
        }));
    }

    private void goBack() {
        getEditViewActivity().onBackPressed();
    }

    private View rootView;

    private RecyclerView recyclerView;

    private WatermarkViewAdapter adapter;

    private boolean backPressed;

    public final void closeFromOutside() {
        closeEditor();
    }

    private void saveWatermark(){
       getSaveHandler().save();
    }

    private void closeEditor() {
        getEditViewActivity().closeToolbar();
    }

    /**
     * Reports a back-button press once: the flag is cleared, so a second call returns false.
     */
    public final boolean consumeBackPressed() {
        final boolean b = this.backPressed;
        if (b) {
            this.backPressed = false;
        }
        return b;
    }

    private void bindRecyclerView() {
        this.recyclerView = findView(R.id.watermarkRecyclerView);
    }

    private void setupAdapter() {
        adapter = new WatermarkViewAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Each row is one thumbIds entry, and the selected row is the one at the static selectedIndex.
     */
    private static class WatermarkViewAdapter extends RecyclerView.Adapter<WatermarkViewAdapter.WatermarkViewHolder> {
        private final EditViewActivity.ToolbarHost host;

        private final List<Integer> thumbIds;

        public WatermarkViewAdapter(final EditViewActivity.ToolbarHost host) {
            this.host = host;
            thumbIds = WatermarkState.getThumbIds();
            // The selection starts from the saved preference, and WatermarkState's in-memory
            // index is set to match it.
            selectedIndex = WatermarkState.getSavedIndex();
            WatermarkState.setSelectedIndex(selectedIndex);
        }

        enum ViewType implements AdapterTypes.ViewTypeFactory<WatermarkViewHolder> {
            NONE {
                @Override
                public WatermarkViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                    final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_watermark_none, parent, false);
                    return new WatermarkViewHolder(v);
                }
            },
            WATERMARK {
                @Override
                public WatermarkViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                    final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_watermark, parent, false);
                    return new WatermarkViewHolder(v);
                }
            }
        }

        @Override
        public WatermarkViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            // The view type is an enum ordinal, the same value getItemViewType returns, so the two
            // stay in step if constants are reordered.
            final ViewType type = ViewType.values()[viewType];
            return type.createViewHolder(LayoutInflater.from(parent.getContext()), parent);
        }

        @Override
        public void onBindViewHolder(final WatermarkViewHolder holder, final int position) {
            // The listener captures position at bind time; notifyDataSetChanged rebinds every row
            // after a change, so the captured value stays current.
            holder.itemView.setOnClickListener(wrapListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (selectedIndex == position) {
                        return;
                    }

                    selectIndex(position);
                    // Rebinds all rows so that both the old and the new selected row update their
                    // selected state.
                    notifyDataSetChanged();
                }
            }));
            holder.setSelectedState(position);
            // Row 0 uses the none layout and gets no thumbnail.
            if (position == 0) {
                return;
            }
            holder.setThumb(thumbIds.get(position));
        }

        /**
         * Static, so it is shared by every adapter instance and readable from the static holder
         * class.
         */
        private static int selectedIndex;

        @Override
        public int getItemViewType(final int position) {
            if (position == 0) {
                return ViewType.NONE.ordinal();
            }

            return ViewType.WATERMARK.ordinal();
        }

        @Override
        public int getItemCount() {
            return thumbIds.size();
        }

        private View.OnClickListener wrapListener(final View.OnClickListener l) {
            return host.getClickWrapper().wrap(l);
        }

        private void selectIndex(final int position) {
            // Stored before refreshHost so the preview reads the new index when it redraws.
            selectedIndex = position;
            WatermarkState.setSelectedIndex(selectedIndex);
            refreshHost();
        }

        private void refreshHost() {
            host.getPreview().refresh();
        }

        static class WatermarkViewHolder extends RecyclerView.ViewHolder {
            private final ImageView thumbView;

            public WatermarkViewHolder(final View itemView) {
                super(itemView);
                thumbView = (ImageView) itemView.findViewById(R.id.watermarkThumb);
            }

            public void setThumb(final int resId) {
                thumbView.setImageResource(resId);
            }

            public void setSelectedState(final int position) {
                // Compares with the adapter's static selectedIndex, not with any state held by the
                // holder.
                if (position == selectedIndex) {
                    itemView.setSelected(true);
                } else {
                    itemView.setSelected(false);
                }
            }
        }
    }

    public final <V extends View> V findView(final int id) {
        // Fails if called before the fragment view exists. The return type is inferred at the call
        // site, so asking for the wrong view type fails only there.
        return CommonUtils.NonNullChecks.checkNotNull(getView()).findViewById(id);
    }
}
