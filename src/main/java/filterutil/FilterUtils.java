// CameraCtrl.configureFilterChain's filter step: the preview's frame filter is made ready for a new
// filter chain, its regions cleared.
package filterutil;

import app.video.VideoFrameFilter;

public final class FilterUtils {
    private FilterUtils() {
    }

    public static VideoFrameFilter prepare(VideoFrameFilter filter) {
        filter.setRegions(null, 0);
        return filter;
    }
}
