package com.torletro.youcammakeup.kernelctrl.preference;

import com.torletro.youcammakeup.utility.brandcampaign.ShareUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of a brand's looks toolbar: whether it is on, its looks, whether it opens by
 * itself or waits to be shown, and its share page's title, button text, text and share target. Nothing
 * in this project sets them, so the toolbar stays off with no looks and the share page keeps its
 * own texts.
 */
public final class ToolbarPreferences {

    private static final ToolbarPreferences INSTANCE = new ToolbarPreferences();

    private boolean enabled;
    private boolean autoOpenEnabled;
    private boolean toolbarPending;
    private final List<String> lookGuids = new ArrayList<>();
    private String title = "";
    private String shareButtonText = "";
    private ShareUtils.Target shareType = ShareUtils.Target.NONE;
    private String shareContent = "";

    private ToolbarPreferences() {
    }

    public static ToolbarPreferences getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isAutoOpenEnabled() {
        return autoOpenEnabled;
    }

    public boolean isToolbarPending() {
        return toolbarPending;
    }

    public List<String> getLookGuids() {
        return lookGuids;
    }

    public String getTitle() {
        return title;
    }

    public String getShareButtonText() {
        return shareButtonText;
    }

    public ShareUtils.Target getShareType() {
        return shareType;
    }

    public String getShareContent() {
        return shareContent;
    }
}
