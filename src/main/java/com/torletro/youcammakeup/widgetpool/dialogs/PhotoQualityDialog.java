/*
 * Shows the supported photo qualities in a RecyclerView and marks the one saved in preferences.
 * Each onStart builds a new adapter, which looks up the saved quality's row; getItemViewType picks
 * one of three row layouts. A tap on an unselected row goes to a store page, to a confirmation
 * alert, or straight to selectQuality, which records the position, writes the preference and
 * rebinds every row. refreshAdapter lets the owner push SMART_HD as the choice, with a warning
 * first when memory is low or a large photo failed before.
 */
package com.torletro.youcammakeup.widgetpool.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletro.youcammakeup.CameraLauncher;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.setting.PhotoQuality;
import com.torletro.youcammakeup.setting.StoreProvider;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper;
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes;
import com.pf.common.android.DeviceUtils;
import com.pf.common.utility.ClickWrapper;

import java.util.List;

import w.dialogs.AlertDialog;
import app.dialog.BaseDialog;

/**
 * Settings dialog listing photo qualities; the choice is saved to preferences as soon as it is
 * made.
 */
public class PhotoQualityDialog extends BaseDialog {
    /**
     * Looked up in onCreate; it gets a fresh adapter on every onStart.
     */
    private RecyclerView recyclerView;
    private QualityViewAdapter adapter;

    public PhotoQualityDialog(final Activity ownerActivity) {
        super(ownerActivity, R.layout.dialog_photo_quality);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onStart, because setupAdapter sets the adapter on recyclerView.
        initRecyclerView();
        initBackButton();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The adapter is rebuilt on every start, so the selection is read again from preferences.
        setupAdapter();
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.theGridView);
    }

    private void initBackButton() {
        // The owner activity must implement ClickWrapperHost, or this cast throws
        // ClassCastException.
        final ClickWrapper wrapper = ((ClickWrapper.ClickWrapperHost) getActivity()).getClickWrapper();
        final ImageView backButton = (ImageView) findViewById(R.id.aboutBackBtn);
        backButton.setOnClickListener(wrapper.wrap(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Nothing is reported on close, because each choice was already saved when it was
                // tapped.
                dismiss();
            }
        }));
    }

    private void setupAdapter() {
        // The list order sets the row order, and so which quality gets the first-row style.
        adapter = new QualityViewAdapter(getActivity(), PhotoQuality.getSupportedQualities());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Call only after onStart has run; before that adapter is null.
     */
    public void refreshAdapter() {
        adapter.selectDefaultQuality();
    }

    private static class QualityViewAdapter extends RecyclerView.Adapter {

        private final Activity activity;
        private final List<PhotoQuality> qualities;
        /**
         * Read from preferences when each adapter is built; row highlighting goes by
         * selectedPosition, not by this field.
         */
        private PhotoQuality currentQuality = PreferenceHelper.getPhotoQuality();

        /**
         * Static, so every adapter instance and view holder share one selection; a new adapter
         * resets it. It is -1 if the saved quality is not in the list.
         */
        private static int selectedPosition;

        public QualityViewAdapter(Activity activity, List<PhotoQuality> qualities) {
            this.activity = activity;
            this.qualities = qualities;
            // indexOf compares with equals: if the saved quality is second in the list,
            // selectedPosition becomes 1 and that row is drawn selected.
            selectedPosition = this.qualities.indexOf(currentQuality);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int typeId) {
            return createItemHolder(parent, typeId);
        }

        public QualityViewHolder createItemHolder(ViewGroup parent, int typeId) {
            // typeId must be a ViewType ordinal, as returned by getItemViewType.
            return ViewType.values()[typeId].createViewHolder(LayoutInflater.from(parent.getContext()), parent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((QualityViewHolder) holder, position);
        }

        public void bindViewHolder(final QualityViewHolder holder, final int position) {
            // position must be within 0 to getItemCount() - 1.
            final PhotoQuality quality = qualities.get(position);

            holder.setTitle(quality.getTitleResId());

            // A new listener is set on each bind, holding this row's quality and position, so a
            // recycled view acts for the row it shows now.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // SMART_HD first opens the store page when a purchase is needed, except in the
                    // China store.
                    if (IAPInfo.getInstance().isFreeTier() && (quality == PhotoQuality.SMART_HD) && !StoreProvider.CURRENT.isChina()) {
                        String url = IAPWebStoreHelper.getStoreUrl("setting_photo_quality");
                        CameraLauncher.openStorePage(activity, url, 34567, "setting_photo_quality");
                        // Returns before any selection is made, so the saved quality stays as it
                        // was.
                        return;
                    }
                    // check memory
                    if (selectedPosition != position) {
                        // The null check runs before the comparison, so a null size is never
                        // unboxed.
                        Integer size = DeviceUtils.getTotalMemoryKbCached();
                        // ULTRA_HIGH and SMART_HD ask for confirmation if an ultra-high attempt
                        // failed before, or if total memory is unknown or at most 1,153,024 KB
                        // (1126 MB).
                        if ((quality == PhotoQuality.ULTRA_HIGH || quality == PhotoQuality.SMART_HD) && (PreferenceHelper.isApplyLargePhotoFailedOnce() || size == null || size <= 1_153_024))
                        {
                            // For example, with 1,048,576 KB and no earlier failure, tapping
                            // ULTRA_HIGH opens the warning; with 2,097,152 KB it is selected at
                            // once.
                            showQualityWarning(quality, position);
                        } else {
                            selectQuality(quality, position);
                        }
                    }
                }
            });

            // Set on every bind from the shared selectedPosition, so recycled views don't keep an
            // old highlight.
            holder.setSelectedState(position);
        }

        /**
         * Only the first row has no border, and it uses the hot style when it is SMART_HD.
         */
        @Override
        public int getItemViewType(final int position) {
            // For a list that starts with SMART_HD, row 0 is HOT and every other row is
            // WITH_BORDER.
            if (position == 0) {
                if (qualities.get(position) == PhotoQuality.SMART_HD) {
                    return ViewType.HOT.ordinal();
                }
                return ViewType.NO_BORDER.ordinal();
            }
            return ViewType.WITH_BORDER.ordinal();
        }

        @Override
        public int getItemCount() {
            return qualities.size();
        }

        private void showQualityWarning(final PhotoQuality quality, final int position) {
            int warningStringId;
            // An earlier large-photo failure replaces both quality-specific messages.
            warningStringId = quality == PhotoQuality.SMART_HD ? R.string.setting_smart_hd_warning : R.string.setting_ultra_high_warning;
            (new AlertDialog.AlertDialogBuilder(activity))
                .useDefaultStyle()
                .setMessage(PreferenceHelper.isApplyLargePhotoFailedOnce() ? R.string.setting_ultra_high_warning_failed_once : warningStringId)
                .setPositiveButton(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only OK selects; Cancel has a null listener, so the alert just closes
                        // and the old selection stays.
                        selectQuality(quality, position);
                    }
                }).setNegativeButton(R.string.dialog_Cancel, null).show();
        }

        private void selectQuality(PhotoQuality quality, int position) {
            // The position is stored before notifyDataSetChanged so the rebind sees the new
            // selection.
            selectedPosition = position;
            savePreference(quality);
            // Rebinds every row, which clears the old highlight and marks the new one.
            notifyDataSetChanged();
        }

        private void savePreference(PhotoQuality quality) {
            this.currentQuality = quality;
            PreferenceHelper.setPhotoQuality(quality);
        }

        /**
         * The threshold differs from the click check: 1.5 x 1024 x 1024 = 1,572,864 KB. Unknown
         * memory selects SMART_HD here without warning. Position 0 assumes SMART_HD is listed
         * first.
         */
        private void selectDefaultQuality() {
            Integer size = DeviceUtils.getTotalMemoryKbCached();
            // With 2,000,000 KB and no earlier failure, SMART_HD is selected directly; with
            // 1,500,000 KB the warning opens and row 0 is selected only on OK.
            if (!PreferenceHelper.isApplyLargePhotoFailedOnce() && (size == null || (size > 1.5f * 1024 * 1024))) {
                selectQuality(PhotoQuality.SMART_HD, 0);
            } else {
                showQualityWarning(PhotoQuality.SMART_HD, 0);
            }
        }

        /**
         * Static, yet it reads the adapter's static selectedPosition directly.
         */
        static class QualityViewHolder extends RecyclerView.ViewHolder {

            public QualityViewHolder(View itemView) {
                super(itemView);
            }

            public void setTitle(final int id) {
                TextView left = (TextView) itemView.findViewById(R.id.bc_selector_left_text);
                left.setText(id);
            }

            public void setSelectedState(int position) {
                // When selectedPosition is -1, no row matches and none is drawn selected.
                if (position == selectedPosition) {
                    itemView.setSelected(true);
                } else {
                    itemView.setSelected(false);
                }
            }

        }

        /**
         * The view type id is the constant's ordinal, both in getItemViewType and in
         * createItemHolder, so reordering the constants keeps the two sides in step.
         */
        enum ViewType implements AdapterTypes.ViewTypeFactory<QualityViewAdapter.QualityViewHolder>  {
            NO_BORDER {
                @Override
                public QualityViewHolder createViewHolder(LayoutInflater li, ViewGroup parent) {
                    return inflateHolder(li, parent);
                }

                public QualityViewHolder inflateHolder(LayoutInflater li, ViewGroup parent) {
                    // The passed inflater is not used; one is built from the parent's context, and
                    // attachToRoot is false because RecyclerView attaches rows itself.
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_with_check_circle_no_div, parent, false);
                    return new QualityViewHolder(itemView);
                }
            },
            WITH_BORDER {
                @Override
                public QualityViewHolder createViewHolder(LayoutInflater li, ViewGroup parent) {
                    return inflateHolder(li, parent);
                }

                public QualityViewHolder inflateHolder(LayoutInflater li, ViewGroup parent) {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_with_check_circle, parent, false);
                    return new QualityViewHolder(itemView);
                }
            },
            HOT {
                @Override
                public QualityViewHolder createViewHolder(LayoutInflater li, ViewGroup parent) {
                    return inflateHolder(li, parent);
                }

                public QualityViewHolder inflateHolder(LayoutInflater li, ViewGroup parent) {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_with_check_circle_hot_no_div, parent, false);
                    return new QualityViewHolder(itemView);
                }
            }
        }

    }
}
