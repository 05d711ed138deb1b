/*
 * Holds one CsiUrlBuilder_Factory, created when the class loads, and returns that same instance
 * from its static getter.
 */
package csi;

import com.google.android.gms.ads.nonagon.util.logging.csi.CsiUrlBuilder_Factory;

public final class CsiFactoryHolder {
    public static final CsiUrlBuilder_Factory factory = new CsiUrlBuilder_Factory();

    public static CsiUrlBuilder_Factory getFactory() {
        return factory;
    }
}
