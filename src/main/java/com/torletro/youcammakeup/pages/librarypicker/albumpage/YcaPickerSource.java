/*
 * Promotion album source that always reports itself available; albumAdapter.super ties it, as an
 * inner AlbumSource, to the given adapter.
 */
package com.torletro.youcammakeup.pages.librarypicker.albumpage;

public class YcaPickerSource extends AlbumAdapter.AlbumSource {

    private final AlbumAdapter albumAdapter;
    public YcaPickerSource(AlbumAdapter albumAdapter, int id, int iconRes, int titleRes) {
        albumAdapter.super(id, iconRes, titleRes);
        this.albumAdapter = albumAdapter;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }
}
