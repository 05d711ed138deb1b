/*
 * An activity whose onCreate always throws UnsupportedOperationException, so any launch of it
 * fails before anything is set up.
 */
package com.torletro.youcammakeup.pages.libraryview;

import android.app.Activity;
import android.os.Bundle;

/**
 * Deprecated Activity.
 */
public class LibraryViewActivity extends Activity
{
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        throw new UnsupportedOperationException("Deprecated activity.");
    }
}
