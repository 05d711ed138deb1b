package com.torletro.youcammakeup.activity;

/**
 * The editor for a photo that another app handed in by intent (LibraryPickerActivityForIntent opens it). It works
 * as the editor does; the share page tells it apart to hide sharing back into the app.
 */
public final class EditViewActivityForIntent extends EditViewActivity {
}
