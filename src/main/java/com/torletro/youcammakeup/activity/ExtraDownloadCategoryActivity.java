package com.torletro.youcammakeup.activity;

import java.util.UUID;

/**
 * The looks store (IntentLauncher.buildExtraDownloadIntent with tracking; ActionUrlHelper's look
 * store links): the store page of the look category the intent names, under its own session.
 */
public class ExtraDownloadCategoryActivity extends ExtraDownloadActivity {

    /** The editing session the looks are tried under (ActionUrlHelper.resetEditRecord). */
    public static final UUID SESSION_ID = UUID.randomUUID();
}
