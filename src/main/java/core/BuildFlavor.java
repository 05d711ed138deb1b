package core;

import com.pf.common.android.PackageUtils;
import com.torletro.youcammakeup.setting.StoreProvider;

/**
 * Which edition of the app this build is: the China edition, or the global one published on Google
 * Play.
 */
public final class BuildFlavor {
    private BuildFlavor() {
    }

    public static boolean isChinaBuild() {
        return PackageUtils.isChinaBuild();
    }

    public static boolean isGlobalBuild() {
        return StoreProvider.CURRENT == StoreProvider.Google;
    }
}
