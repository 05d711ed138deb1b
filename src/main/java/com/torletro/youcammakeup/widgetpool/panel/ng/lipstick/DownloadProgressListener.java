/*
 * Shows download progress on a list row: each emitted progress value is scaled to a percentage and
 * written to the holder's downloadItemProgress bar.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.lipstick;

import android.widget.ProgressBar;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.network.KeyValue;

import app.pattern.SelectableAdapter;

import io.reactivex.functions.Consumer;

public class DownloadProgressListener implements Consumer<KeyValue.ProgressValue> {

    private final LipstickPanel panel;
    private final SelectableAdapter.SelectableViewHolder holder;

    public DownloadProgressListener(LipstickPanel panel, SelectableAdapter.SelectableViewHolder holder) {
        this.panel = panel;
        this.holder = holder;
    }

    @Override
    public void accept(KeyValue.ProgressValue progress) {
        // The bar is looked up on every emission, so whatever item view the holder has at that
        // moment is updated.
        final ProgressBar downloadProgress = holder.itemView.findViewById(R.id.downloadItemProgress);
        // The cast truncates toward zero, so a value of 0.456 sets the bar to 45, not 46.
        downloadProgress.setProgress((int) (progress.getDoubleValue() * 100));
    }

}
