package com.torletro.youcammakeup.setting;

import common.annotation.KeepEnum;

import com.pf.common.android.PackageUtils;

/**
 * The app store this build is published in, read from the FN_STORE_NAME string resource.
 */
@KeepEnum
public enum StoreProvider
{
    Google,
    Huawei,
    China,
    /** Any other store name. */
    Other;

    public static final StoreProvider CURRENT = fromName(PackageUtils.storeName);

    private static StoreProvider fromName(String storeName)
    {
        if (PackageUtils.isChinaBuild()) {
            return China;
        }
        for (StoreProvider provider : values()) {
            if (provider.name().equalsIgnoreCase(storeName)) {
                return provider;
            }
        }
        return Other;
    }

    public boolean isChina()
    {
        return this == China;
    }

    public boolean isHuawei()
    {
        return this == Huawei;
    }
}
