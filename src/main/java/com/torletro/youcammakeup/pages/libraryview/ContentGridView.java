/*
 * Abstract horizontal grid whose subclasses report the ids of their checked images. Every instance
 * shares one static database handle.
 */
package com.torletro.youcammakeup.pages.libraryview;

import android.content.Context;
import android.util.AttributeSet;

import com.torletro.youcammakeup.database.DatabaseHandle;

import w.HorizontalGridView;

public abstract class ContentGridView extends HorizontalGridView
{
    public static final DatabaseHandle database = DatabaseHandle.INSTANCE;

    public ContentGridView(final Context context, final AttributeSet attributeset, final int i)
    {
        super(context, attributeset, i);
    }

    public abstract long[] getCheckedImageIds();
}
