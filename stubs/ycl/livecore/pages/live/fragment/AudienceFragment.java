// Stand-in for the live-streaming core's audience fragment (livecore, not served by a registry): the live player is not rebuilt; it keeps the states its hosts set.
package ycl.livecore.pages.live.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;

public class AudienceFragment extends Fragment {

    /** How the live page is shown. */
    public enum UIMode {
        LIVE_FULL_SCREEN,
        LIVE_FLOATING_WINDOW
    }

    private UIMode uiMode = UIMode.LIVE_FULL_SCREEN;
    private boolean cameraMode;
    private boolean controlsEnabled = true;

    public UIMode getUIMode() {
        return uiMode;
    }

    public void setUIMode(UIMode uiMode) {
        this.uiMode = uiMode;
    }

    public void setCameraMode(boolean cameraMode) {
        this.cameraMode = cameraMode;
    }

    public void setControlsEnabled(boolean enabled) {
        this.controlsEnabled = enabled;
    }

    /** Whether the page fills the screen (not the floating window). */
    public boolean isExpanded() {
        return uiMode == UIMode.LIVE_FULL_SCREEN;
    }

    /** The panel is about to fill the screen again. */
    public void prepareForExpand() {
        uiMode = UIMode.LIVE_FULL_SCREEN;
    }

    public void onPanelExpanded() {
        uiMode = UIMode.LIVE_FULL_SCREEN;
    }

    /** Redraws the page's view. */
    public void refreshViews() {
        View view = getView();
        if (view != null) {
            view.invalidate();
        }
    }
}
