package com.torletro.youcammakeup.pages.librarypicker.libraryviewfragment;

import com.torletro.youcammakeup.pages.librarypicker.LibraryViewFragment;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Saved state of the library page: the view type, ALBUM_VIEW by default, and the current album id,
 * which may be null.
 */
public class Status implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Get the view type of the library page.
     *
     * @return the current view type
     */
    public LibraryViewFragment.ViewType getViewType() {
        return mViewType;
    }

    /**
     * Get the id of current album.
     *
     * @return album id
     */
    public Long getAlbumId() {
        return mAlbumId;
    }

    /**
     * Set the view type of current page.
     *
     * @param viewType the expected view type
     */
    public void setViewType(final LibraryViewFragment.ViewType viewType) {
        mViewType = viewType;
    }

    /**
     * Set the id of current album.
     *
     * @param albumId album Id
     */
    public void setAlbumId(final Long albumId) {
        mAlbumId = albumId;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();

        return sb.toString();
    }

    private LibraryViewFragment.ViewType mViewType = LibraryViewFragment.ViewType.ALBUM_VIEW;
    private Long mAlbumId;

    /**
     * Allow deserialize failure.
     */
    private void readObject(final ObjectInputStream ois) {
        try {
            ois.defaultReadObject();
        } catch (Exception e) {
            mViewType = LibraryViewFragment.ViewType.ALBUM_VIEW;
            mAlbumId = null;
        }
    }

    /**
     * Allow serialize failure.
     */
    private void writeObject(final ObjectOutputStream oos) {
        try {
            oos.defaultWriteObject();
        } catch (Exception e) {
        }
    }
}
