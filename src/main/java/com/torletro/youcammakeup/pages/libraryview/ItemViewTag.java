package com.torletro.youcammakeup.pages.libraryview;

import com.torletro.youcammakeup.database.FileInfo;

public class ItemViewTag
{
    private final long id;
    private final FileInfo fileInfo;
    private volatile ItemState state = ItemState.Init;

    public ItemViewTag(long id, FileInfo fileInfo) {
        this.id = id;
        this.fileInfo = fileInfo;
    }

    public long getId() {
        return id;
    }

    public FileInfo getFileInfo() {
        return fileInfo;
    }

    public long getFileId() {
        return fileInfo.getId();
    }

    public boolean isVideo() {
        return fileInfo.isVideo();
    }

    public String getDuration() {
        return fileInfo.getDuration();
    }

    public ItemState getState() {
        return state;
    }

    public void setState(ItemState state) {
        this.state = state;
    }

    /** Whether a tap opens the item in the library's zoom view rather than picking it; no item of the library is marked so. */
    public boolean showsInLibraryView() {
        return false;
    }

    /**
     * States a library item can be in while its content loads or is cancelled.
     */
    public enum ItemState
    {
        Loading,
        Loaded,
        Canceling,
        Canceled,
        Error,
        Dirty,
        Init,
    }
}
