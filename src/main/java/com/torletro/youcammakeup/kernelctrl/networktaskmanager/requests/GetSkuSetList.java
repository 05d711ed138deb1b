/*
 * Builds the SKU set list request for a set of guids and a Gson converter for its reply.
 * buildSkuSetRequest defers to buildParams inside get(), so every call builds a fresh request. The
 * Mode decides the base parameters: DEFAULT takes the shared common parameters, while EXCLUSIVE
 * and PREVIEW send their own platform, product, version and version type through addModeParams.
 * Parameters added after the switch go out in every mode.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.ResponseTypes;
import app.network.response.LookListResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.GuidListFormatter;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper.ConsultationPreference;
import com.torletro.youcammakeup.utility.LocaleUtils;
import com.torletro.youcammakeup.consultation.ConsultationModeUnit;
import com.pf.common.network.HandlerProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.HttpRequest;

import java.util.Collection;

public final class GetSkuSetList {
    public static HandlerProvider buildSkuSetRequest(final Collection<String> guids, final boolean isGuidsEncrypted, final Mode mode) {
        return new HandlerProvider() {
            @Override
            public HttpRequest get() {
                return buildParams(mode, guids, isGuidsEncrypted);
            }
        };
    }

    private static HttpRequest buildParams(Mode mode, Collection _guids, boolean isGuidsEncrypted) {
        HttpRequest req = new HttpRequest(YMKNetworkAPI.getSkuSetListUrl());
        // At most one base set is added, so mode and common parameters never mix; a null mode
        // throws NullPointerException at the switch.
        switch (mode) {
            case DEFAULT:
                YMKNetworkAPI.addCommonParams(req);
                break;
            case EXCLUSIVE:
            case PREVIEW:
                addModeParams(req, mode);
                break;
            default:
                break;
        }
        // brandId is sent only while the consultation preference is activated.
        if (ConsultationPreference.isActivated()) {
            req.addParam("brandId", ConsultationModeUnit.getBrandId());
        }
        // contentver is passed as a Float object rather than a string.
        req.addParam("contentver", Float.valueOf(2f));
        req.addParam("type", "SkuSet");
        req.addParam("guids", GuidListFormatter.format(_guids));
        LocaleUtils.putLocale(req, "country");

        // Encrypted guids add filterType=crossCountry; plain guids send no filterType.
        if (isGuidsEncrypted) {
            req.addParam("filterType", "crossCountry");
        }

        return req;
    }

    /**
     * Sends the mode's fixed fields and the device state; e.g. PREVIEW yields platform=all,
     * product=Preview, version=1.0 and versiontype=all, plus osversion from the SDK level.
     */
    private static void addModeParams(HttpRequest req, Mode mode) {
        req.addParam("platform", mode.platform);
        req.addParam("product", mode.product);
        req.addParam("version", mode.version);
        req.addParam("versiontype", mode.versionType);
        req.addParam("osversion", String.valueOf(Build.VERSION.SDK_INT));
        // forceIPCountry comes from the test config and is sent only when non-empty.
        String forceIpCountry = TestConfigHelper.getInstance().getForceIpCountry();
        if (!TextUtils.isEmpty(forceIpCountry)) {
            req.addParam("forceIPCountry", forceIpCountry);
        }
        req.addParam("lang", Value.getDeviceLanguage());
    }

    /**
     * Parses the body with the shared Gson instance into a LookListResponse (the SKU set list).
     */
    public static ResponseConverter<LookListResponse> buildSkuSetConverter() {
        return new ResponseConverter.GsonConverter<LookListResponse>(ResponseTypes.gson, new TypeToken<LookListResponse>() {
        });
    }

    /**
     * Parameter sets used when requesting the SKU set list.
     */
    public enum Mode {
        DEFAULT("", "", "", ""),
        EXCLUSIVE("all", "Exclusive", "1.0", "all"),
        PREVIEW("all", "Preview", "1.0", "all");

        /**
         * These fields are read only by addModeParams, so DEFAULT's values are never sent.
         */
        final String platform;
        final String product;
        final String version;
        final String versionType;

        Mode(String platform,
             String product,
             String version,
             String versionType) {
            this.platform = platform;
            this.product = product;
            this.version = version;
            this.versionType = versionType;
        }
    }
}
