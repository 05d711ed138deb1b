package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import app.network.response.BaseResponse;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.AppContext;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.NetworkUtils;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import org.json.JSONObject;

import java.net.URI;

/**
 * The app's server API: the status a response carries, the address of each call (the server named by
 * the last init response), the parameters every call sends, and the errors the calls raise.
 */
public final class YMKNetworkAPI {

    private static volatile BaseResponse initResponse;

    /** Keeps the server's init response; its "productionDomain" is where every later call goes. */
    public static void setInitResponse(BaseResponse response) {
        initResponse = response;
        READY.set(getServerUrl());
    }

    private static final com.google.common.util.concurrent.SettableFuture<String> READY =
            com.google.common.util.concurrent.SettableFuture.create();

    /** Completes with the server's address once the first init response is kept. */
    public static ListenableFuture<String> getReady() {
        return READY;
    }

    /** The app's locale changed: the cached answers were for the old one, so they go, and the new tag is kept. */
    public static void onLocaleChanged() {
        com.torletro.youcammakeup.utility.networkcache.Factory.clearCache();
        com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper.setLastLocaleTag(com.pf.common.utility.LocaleTags.getLocaleTag());
    }

    /** The server's address from the last init response; empty before the first init. */
    public static String getServerUrl() {
        BaseResponse response = initResponse;
        JSONObject json = response == null ? null : response.getJson();
        return json == null ? "" : json.optString("productionDomain");
    }

    /** Whether the launcher shows the server notice text: no response field names it, so false. */
    public static boolean shouldShowNotice() {
        return false;
    }

    /** Whether the last init response turns the app's performance traces off; traces run before the first init. */
    public static boolean isPerformanceTracingDisabled() {
        BaseResponse response = initResponse;
        JSONObject json = response == null ? null : response.getJson();
        return json != null && json.optBoolean("disablePerformanceTracing");
    }

    /** Whether calls go to the init response's alternative domains (the FAQ's alternativeUrl); nothing turns it on here. */
    private static volatile boolean useAlternativeDomain;

    public static boolean useAlternativeDomain() {
        return useAlternativeDomain;
    }

    /** Whether the debug setting points the app at the test server (TestConfigHelper's switch). */
    public static boolean isTestServer() {
        return TestConfigHelper.getInstance().isUseTestServer();
    }

    /**
     * Stand-in for the brand colour-picker console's query, which would fill AppSettings.FeatureFlags
     * from the console's server. No such server is set: it answers an empty message at
     * once and leaves the flags as they are.
     */
    public static ListenableFuture<String> queryColorPickerInfo() {
        return Futures.immediateFuture("");
    }

    private static String apiUrl(String api) {
        return getServerUrl() + "/service/V2/" + api;
    }

    /**
     * The "status" field of a server response, matched by its upper-cased name.
     */
    public enum ResponseStatus {
        OK, ERROR, INVALIDFACE, NOTFOUND, EXPIRED, EXCEEDLIMITATION, NOTALLOWED, UNKNOWN_STATUS
    }

    /**
     * A thumbnail of an item to fetch: its address, the category and item it belongs to, and a
     * folder name that replaces the item's id when it is not null.
     */
    public static class ThumbnailRequest {
        private final String id;
        private final String category;
        private final URI uri;
        private final String customId;

        public ThumbnailRequest(String id, String category, URI uri, String customId) {
            this.id = id;
            this.category = category;
            this.uri = uri;
            this.customId = customId;
        }

        public String getId() {
            return id;
        }

        public String getCategory() {
            return category;
        }

        public URI getUri() {
            return uri;
        }

        public String getCustomId() {
            return customId;
        }
    }

    /** A thumbnail of an item that is kept in the cache folders once fetched. */
    public static class CachedThumbnailRequest {
        private final String id;
        private final String category;
        private final URI uri;

        public CachedThumbnailRequest(String id, String category, URI uri) {
            this.id = id;
            this.category = category;
            this.uri = uri;
        }

        public String getId() {
            return id;
        }

        public String getCategory() {
            return category;
        }

        public URI getUri() {
            return uri;
        }
    }

    /** A customer's logo to fetch: the customer's id, the folder its logos go to, and its address. */
    public static class LogoDownloadRequest {
        private final long id;
        private final String folder;
        private final URI uri;

        public LogoDownloadRequest(long id, String folder, URI uri) {
            this.id = id;
            this.folder = folder;
            this.uri = uri;
        }

        public long getId() {
            return id;
        }

        public String getFolder() {
            return folder;
        }

        public URI getUri() {
            return uri;
        }
    }

    /** A series customer's logo to fetch: the series customer's id, the folder, and its address. */
    public static class SeriesLogoDownloadRequest {
        private final String id;
        private final String folder;
        private final URI uri;

        public SeriesLogoDownloadRequest(String id, String folder, URI uri) {
            this.id = id;
            this.folder = folder;
            this.uri = uri;
        }

        public String getId() {
            return id;
        }

        public String getFolder() {
            return folder;
        }

        public URI getUri() {
            return uri;
        }
    }

    public static String getAIRecommendProductsUrl() {
        return apiUrl("aIRecommendProducts");
    }

    public static String getAdUnitProductsUrl() {
        return apiUrl("adUnitProducts");
    }

    public static String getAdUnitsUrl() {
        return apiUrl("adUnits");
    }

    public static String getAllStickerUrl() {
        return apiUrl("allSticker");
    }

    public static String getAnimatedCategoryUrl() {
        return apiUrl("animatedCategory");
    }

    public static String getAnimationHotCategoryUrl() {
        return apiUrl("animationHotCategory");
    }

    public static String getBannerSettingUrl() {
        return apiUrl("bannerSetting");
    }

    public static String getBarcodeUrl() {
        return apiUrl("barcode");
    }

    public static String getBrandMailUrl() {
        return apiUrl("brandMail");
    }

    public static String getCaseResultUrl() {
        return apiUrl("caseResult");
    }

    public static String getCategoryContentUrl() {
        return apiUrl("categoryContent");
    }

    public static String getCategoryTreeUrl() {
        return apiUrl("categoryTree");
    }

    public static String getCategoryUrl() {
        return apiUrl("category");
    }

    public static String getChannelTypesUrl() {
        return apiUrl("channelTypes");
    }

    public static String getCloudSettingsUrl() {
        return apiUrl("cloudSettings");
    }

    public static String getConfigUrl() {
        return apiUrl("config");
    }

    public static String getContentListUrl() {
        return apiUrl("contentList");
    }

    public static String getContentPageUrl() {
        return apiUrl("contentPage");
    }

    public static String getContentUrl() {
        return apiUrl("content");
    }

    public static String getContentVersionUrl() {
        return apiUrl("contentVersion");
    }

    public static String getContestUrl() {
        return apiUrl("contest");
    }

    public static String getCountryGuidListUrl() {
        return apiUrl("countryGuidList");
    }

    public static String getCountryUrl() {
        return apiUrl("country");
    }

    public static String getCustomerInfoUrl() {
        return apiUrl("customerInfo");
    }

    public static String getCydaTroUrl() {
        return apiUrl("cydaTro");
    }

    public static String getDefaultBeardUrl() {
        return apiUrl("defaultBeard");
    }

    public static String getEffectTreeUrl() {
        return apiUrl("effectTree");
    }

    public static String getEnvsUrl() {
        return apiUrl("envs");
    }

    public static String getEventIdsUrl() {
        return apiUrl("eventIds");
    }

    public static String getEventUrl() {
        return apiUrl("event");
    }

    public static String getExchangeUrl() {
        return apiUrl("exchange");
    }

    public static String getExclusiveUrl() {
        return apiUrl("exclusive");
    }

    public static String getFeatureNoticesUrl() {
        return apiUrl("featureNotices");
    }

    public static String getFilmUrl() {
        return apiUrl("film");
    }

    public static String getIbonSettingUrl() {
        return apiUrl("ibonSetting");
    }

    public static String getLauncherFeedUrl() {
        return apiUrl("launcherFeed");
    }

    public static String getLauncherSettingsUrl() {
        return apiUrl("launcherSettings");
    }

    public static String getLocaleCountryUrl() {
        return apiUrl("localeCountry");
    }

    public static String getMakeupItemListUrl() {
        return apiUrl("makeupItemList");
    }

    public static String getMakeupItemsUrl() {
        return apiUrl("makeupItems");
    }

    public static String getMakeupPayloadUrl() {
        return apiUrl("makeupPayload");
    }

    public static String getMemberUrl() {
        return apiUrl("member");
    }

    /** The machine id the tids request sends: this device's id. */
    public static String getMid() {
        return device.DeviceIdProvider.getDeviceId(app.context.PfCommon.getContext());
    }

    public static String getMkIdsUrl() {
        return apiUrl("mkIds");
    }

    public static String getNoticesUrl() {
        return apiUrl("notices");
    }

    public static String getOrderUrl() {
        return apiUrl("order");
    }

    public static String getPayloadUrl() {
        return apiUrl("payload");
    }

    public static String getPhoneUrl() {
        return apiUrl("phone");
    }

    public static String getProductGuidsUrl() {
        return apiUrl("productGuids");
    }

    public static String getProductTypeUrl() {
        return apiUrl("productType");
    }

    public static String getProductUrl() {
        return apiUrl("product");
    }

    public static String getPromoteItemsUrl() {
        return apiUrl("promoteItems");
    }

    public static String getPromotionUpgradeUrl() {
        return apiUrl("promotionUpgrade");
    }

    public static String getReplacedECLinkUrl() {
        return apiUrl("replacedECLink");
    }

    public static String getResourceByNamesUrl() {
        return apiUrl("resourceByNames");
    }

    public static String getSettingUrl() {
        return apiUrl("setting");
    }

    public static String getSkuSetListUrl() {
        return apiUrl("skuSetList");
    }

    public static String getSkuSetUrl() {
        return apiUrl("skuSet");
    }

    public static String getSkusByGuidsUrl() {
        return apiUrl("skusByGuids");
    }

    public static String getSkusByTypeUrl() {
        return apiUrl("skusByType");
    }

    /** The SKU list request's address (either priority). */
    public static String getSkuUrl(boolean priority) {
        return apiUrl("sku");
    }

    /**
     * The SKU request's retry address (either priority): the SKU list again, whose answer the retry parses as the
     * first request's, asked with mainBody=1 (as makeupItemByGuids takes that flag on its own address).
     */
    public static String getMainBodyUrl(boolean priority) {
        return apiUrl("sku");
    }

    /** The makeup-items-by-guid request's address (with or without the app's types: the same API). */
    public static String getMakeupItemByGuidsUrl(boolean includeYmkTypes) {
        return apiUrl("makeupItemByGuids");
    }

    public static String getStoreTemplatesUrl() {
        return apiUrl("storeTemplates");
    }

    public static String getStatusUrl() {
        return apiUrl("status");
    }

    public static String getSubscriptionDataUrl() {
        return apiUrl("subscriptionData");
    }

    public static String getSubscriptionIdsUrl() {
        return apiUrl("subscriptionIds");
    }

    public static String getTagUrl() {
        return apiUrl("tag");
    }

    public static String getTemplateVersionUrl() {
        return apiUrl("templateVersion");
    }

    public static String getTemplatesByGuidsUrl() {
        return apiUrl("templatesByGuids");
    }

    public static String getTidsUrl() {
        return apiUrl("tids");
    }

    public static String getTidsWithIdUrl() {
        return apiUrl("tidsWithId");
    }

    public static String getTranslationUrl() {
        return apiUrl("translation");
    }

    public static String getTreeUrl() {
        return apiUrl("tree");
    }

    public static String getUploadFileUrl() {
        return apiUrl("uploadFile");
    }

    public static String getUploadForAiUrl() {
        return apiUrl("uploadForAi");
    }

    public static String getUploadZipUrl() {
        return apiUrl("uploadZip");
    }

    public static String getVendorListUrl() {
        return apiUrl("vendorList");
    }

    public static String getWarmUpUrl() {
        return apiUrl("warmUp");
    }

    public static boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkAvailable();
    }

    /** The parameters every call sends: the platform, product (the app's label), version and version type of the app's default channel. */
    public static void addCommonParams(HttpRequest request) {
        request.addParam("platform", "Android");
        request.addParam("product", app.context.PfCommon.getContext().getApplicationInfo().loadLabel(app.context.PfCommon.getContext().getPackageManager()).toString());
        request.addParam("version", "1.0");
        request.addParam("versiontype", "for Android");
    }

    /**
     * The addresses the AI screens hand to their Flutter rooms: the app's API server as the last init
     * response names it (empty before the first init), the YCE API server (unset: empty), and
     * the terms and privacy pages as GDPRUtils shows them.
     */
    public static UrlConfig getUrlConfig() {
        return new UrlConfig();
    }

    /** The device facts the AI rooms are told (AiTransferHelper's env): region, language, device model and build number. */
    public static ClientInfo getClientInfo() {
        return new ClientInfo();
    }

    public static final class ClientInfo {
        /** The country of the app's locale. */
        public String getRegion() {
            return com.torletro.beautycircle.utility.AccountManager.getAppCountry();
        }

        /** The language tag the requests send (what Value.getLanguage gives). */
        public String getLanguage() {
            return com.pf.common.utility.IdProvider.getId();
        }

        public String getDeviceModel() {
            return app.info.ProductInfo.getModel();
        }

        public String getBuildNumber() {
            return app.info.ProductInfo.getBuildNumber();
        }
    }

    public static final class UrlConfig {
        public String getApiUrl() {
            return getServerUrl();
        }

        /**
         * No file names the YCE API's address: the test env's "yce" service gives it, else empty, which
         * the Flutter rooms take as unset.
         */
        public String getYceApiUrl() {
            return ApiDomainResolver.getTestServiceDomain("yce");
        }

        public String getTosUrl() {
            String url = w.utility.GDPRUtils.getTermsUrl();
            return url == null ? com.pf.common.utility.ResourceUtils.getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.bc_url_terms_of_service) : url;
        }

        public String getPrivacyUrl() {
            String url = w.utility.GDPRUtils.getPrivacyUrl();
            return url == null ? com.pf.common.utility.ResourceUtils.getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.bc_url_privacy_policy) : url;
        }

        /** The avatar room's avatar id, name, version and type (AiRemovalHelper's app config): unset, so empty. */
        public String getAvatarId() {
            return "";
        }

        public String getAvatarName() {
            return "";
        }

        public String getAvatarVersion() {
            return "";
        }

        public String getAvatarType() {
            return "";
        }

        /** The web server's address (AIClothingHelper's env): unset, so empty. */
        public String getWebUrl() {
            return "";
        }

        /** The country and language the rooms are told: the account's country and the app's language, as the other rooms send them. */
        public String getCountry() {
            return com.torletro.beautycircle.utility.AccountManager.getCountryCode();
        }

        public String getLanguage() {
            return com.pf.common.utility.IdProvider.getId();
        }

        /** The IAP web page's subscribe and consumable store pages: named nowhere in the tree, so empty (unset). */
        public String getSubscribeUrl() {
            return "";
        }

        public String getConsumableUrl() {
            return "";
        }
    }

    /** Thrown when the server has no template for the asked guid. */
    public static class TemplateNotFoundException extends RuntimeException {
        public TemplateNotFoundException() {
        }

        public TemplateNotFoundException(String message) {
            super(message);
        }
    }

    /** Thrown when a template needs a newer app than this one. */
    public static class TemplateVersionTooLowException extends RuntimeException {
    }

    /** Thrown when a template's format is one this app can't apply. */
    public static class TemplateNotSupportException extends RuntimeException {
        public TemplateNotSupportException(String message) {
            super(message);
        }
    }

    /** Thrown when a kept template is older than the server's. */
    public static class TemplateOutOfDateException extends RuntimeException {
    }

    public static class DownloadFailedException extends RuntimeException {
    }

    public static class IdSystemDataNotFoundException extends RuntimeException {
        public IdSystemDataNotFoundException(String message) {
            super(message);
        }
    }

    /** The text a screen shows for a failed call: no network, or the general error. */
    public static String getErrorMessage(Throwable error) {
        final boolean noNetwork = error instanceof NoConnectionException || !isNetworkAvailable();
        return AppContext.getContext().getString(noNetwork ? R.string.network_not_available : R.string.more_error);
    }

    /** Thrown when a call is made without a network. */
    public static class NoConnectionException extends RuntimeException {
    }

    /** Thrown when a response's status is not OK. */
    public static class StatusErrorException extends RuntimeException {
    }
}
