package app.ads;

import com.lanroRel.AdAdapter;
import com.lanroRel.PFADInitParam;
import com.lanroRel.events.AdListener;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The state of one ad placement: its parameters, the adapter that serves it, the listener told
 * about it, the resolved ad type, and whether it was shown and counted as seen.
 */
public class BaseAdConfig {
    public PFADInitParam initParam;
    public AdAdapter adAdapter;
    public AdListener adListener;
    public int adType;
    public boolean adShown;
    public final AtomicBoolean adImpressed = new AtomicBoolean(false);

    public BaseAdConfig(PFADInitParam param) {
        this.initParam = param;
    }
}
