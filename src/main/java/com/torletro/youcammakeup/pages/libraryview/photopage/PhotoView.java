/*
 * A library grid view that hands its construction to ContentGridView and reports no checked
 * images.
 */
package com.torletro.youcammakeup.pages.libraryview.photopage;

import android.content.Context;
import android.util.AttributeSet;

import com.torletro.youcammakeup.pages.libraryview.ContentGridView;

public class PhotoView extends ContentGridView
{
    /**
     * Passes the context, attribute set and third argument unchanged to the superclass
     * constructor.
     */
    public PhotoView(Context context, AttributeSet attributeset, int i)
    {
        super(context, attributeset, i);
    }

    @Override
    public long[] getCheckedImageIds()
    {
        // Always null; there is no checked-image list here.
        return null;
    }
}
