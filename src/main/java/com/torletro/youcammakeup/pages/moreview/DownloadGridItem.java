package com.torletro.youcammakeup.pages.moreview;

import androidx.annotation.LayoutRes;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

/**
 * One item of the download grid: the kinds of cell it lays out and the download states it shows.
 */
public class DownloadGridItem {

    public enum DownloadState {
        CanDownload,
        Downloaded,
        Error
    }

    public enum LayoutType {
        LOOK(R.layout.view_item_download_child),
        EYE_SHADOW(R.layout.view_item_download_child);

        @LayoutRes
        private final int layoutResId;

        LayoutType(@LayoutRes int layoutResId) {
            this.layoutResId = layoutResId;
        }

        @LayoutRes
        public int getLayoutResId() {
            return layoutResId;
        }
    }
}
