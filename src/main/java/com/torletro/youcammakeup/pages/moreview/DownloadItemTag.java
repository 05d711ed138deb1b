/*
 * Mutable tag attached to a grid item, carrying its position, its current download state and the
 * metadata id that download callbacks compare against to tell whether an update belongs to the
 * bound item.
 */
package com.torletro.youcammakeup.pages.moreview;

public class DownloadItemTag {
    public int position;
    public DownloadGridItem.DownloadState state;
    public Long metadataId;

    public int getPosition() {
        return position;
    }

    public DownloadGridItem.DownloadState getState() {
        return state;
    }

    public Long getMetadataId() {
        return metadataId;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setState(DownloadGridItem.DownloadState state) {
        this.state = state;
    }

    public void setMetadataId(Long metadataId) {
        this.metadataId = metadataId;
    }

}
