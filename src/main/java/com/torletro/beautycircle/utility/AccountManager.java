package com.torletro.beautycircle.utility;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.context.PfCommon;

import com.pf.common.utility.Log;
import com.renvivel.model.Model;
import com.renvivel.model.network.account.UserInfo;

import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The signed-in Beauty Circle account: its token, profile and sign-in source, and the locales the
 * app and the account use. Everything is kept in one preferences file, so it outlives the process;
 * listeners hear each change of the account's profile.
 */
public final class AccountManager {
    private static final String TAG = "AccountManager";
    private static final String PREFS = "BC_ACCOUNT";
    private static final String KEY_TOKEN = "AccountToken";
    private static final String KEY_USER_INFO = "AccountUserInfo";
    private static final String KEY_SOURCE = "AccountSource";
    private static final String KEY_LOCALE = "Locale";
    private static final String KEY_APP_LOCALE = "AppLocale";
    private static final String KEY_ACCOUNT_LOCALE = "AccountLocale";

    private static final CopyOnWriteArrayList<AccountChangeListener> listeners = new CopyOnWriteArrayList<>();
    private static UserInfo cachedUserInfo;
    private static boolean loaded;

    /** Where the account signed in from. */
    public enum AccountSource {
        EMAIL,
        FACEBOOK
    }

    public interface AccountChangeListener {
        void onAccountInfoChanged(UserInfo userInfo);
    }

    public interface AccountInfoCallback {
        void onSuccess();

        void onError(int errorCode);
    }

    /** What waits for an account token: it runs once one is there. */
    public interface AccountTokenCallback {
        void onTokenReady();

        void onTokenFailed();

        void onTokenCanceled();
    }

    /** A pending change of the account's profile; nothing happens before start(). */
    public static final class AccountInfoTask {
        private final String token;
        private final UserInfo info;
        private final AccountInfoCallback callback;
        private final boolean dispatch;

        AccountInfoTask(String token, UserInfo info, AccountInfoCallback callback, boolean dispatch) {
            this.token = token;
            this.info = info;
            this.callback = callback;
            this.dispatch = dispatch;
        }

        public AccountInfoTask start() {
            // A change for another account than the one signed in is refused.
            if (token == null || !token.equals(getAccountToken())) {
                PfCommon.runOnMainThread(() -> callback.onError(-1));
                return this;
            }
            saveUserInfo(info);
            if (dispatch) {
                dispatchAccountInfo();
            }
            PfCommon.runOnMainThread(callback::onSuccess);
            return this;
        }
    }

    private AccountManager() {
    }

    private static SharedPreferences prefs() {
        return PfCommon.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Reads the stored account once, so later calls answer from memory. */
    public static synchronized void init() {
        if (loaded) {
            return;
        }
        String json = prefs().getString(KEY_USER_INFO, null);
        cachedUserInfo = json == null ? null : Model.parseModel(UserInfo.class, json);
        loaded = true;
        Log.debug(TAG, "init: signed in " + (getAccountToken() != null));
    }

    private static synchronized void saveUserInfo(UserInfo info) {
        cachedUserInfo = info;
        loaded = true;
        prefs().edit().putString(KEY_USER_INFO, info == null ? null : Model.toJsonString(info)).apply();
    }

    // ---- the account

    /** The signed-in account's token, or null when no one is signed in. */
    public static String getAccountToken() {
        return prefs().getString(KEY_TOKEN, null);
    }

    public static String getAccessToken() {
        return getAccountToken();
    }

    /**
     * Runs the callback once the account has a token: at once when someone is signed in; without
     * an account the callback hears that the token was not given.
     */
    public static void getAccountToken(Activity activity, String title, AccountTokenCallback callback) {
        if (getAccountToken() != null) {
            callback.onTokenReady();
        } else {
            Log.debug(TAG, "getAccountToken: not signed in (" + title + ")");
            callback.onTokenCanceled();
        }
    }

    public static synchronized UserInfo getAccountInfo() {
        init();
        return getAccountToken() == null ? null : cachedUserInfo;
    }

    public static UserInfo getAccount() {
        return getAccountInfo();
    }

    public static AccountInfoTask setAccountInfo(String token, UserInfo info, AccountInfoCallback callback, boolean dispatch) {
        return new AccountInfoTask(token, info, callback, dispatch);
    }

    /** The signed-in user's id, or null when no one is signed in. */
    public static String getUserId() {
        UserInfo info = getAccountInfo();
        return info == null || info.id == null ? null : String.valueOf(info.id);
    }

    /** The signed-in user's id, or "" when no one is signed in. */
    public static String getAccountId() {
        String id = getUserId();
        return id == null ? "" : id;
    }

    /**
     * The referrer the AI replace room's config carries (AIReplaceCommonDelegate). No file stores or
     * names one: empty.
     */
    public static String h() {
        return "";
    }

    public static String getAccountEmail() {
        UserInfo info = getAccountInfo();
        return info == null ? null : info.email;
    }

    public static String getAccountName() {
        return getAccountEmail();
    }

    public static AccountSource getAccountSource() {
        String source = prefs().getString(KEY_SOURCE, null);
        if (source == null) {
            return null;
        }
        try {
            return AccountSource.valueOf(source);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The stored sign-in as JSON (token, source and profile), or null when no one is signed in. */
    public static String getAuthResponse() {
        String token = getAccountToken();
        if (token == null) {
            return null;
        }
        try {
            org.json.JSONObject json = new org.json.JSONObject();
            json.put("token", token);
            AccountSource source = getAccountSource();
            json.put("source", source == null ? null : source.name());
            UserInfo info = getAccountInfo();
            if (info != null) {
                json.put("userInfo", new org.json.JSONObject(Model.toJsonString(info)));
            }
            return json.toString();
        } catch (org.json.JSONException e) {
            Log.error(TAG, "getAuthResponse: " + e);
            return null;
        }
    }

    public static void clearAccount() {
        prefs().edit().remove(KEY_TOKEN).remove(KEY_SOURCE).remove(KEY_ACCOUNT_LOCALE).apply();
        saveUserInfo(null);
    }

    /**
     * Signs the account out on this device. With bSignOut the listeners hear the change;
     * bSyncAccount keeps the account's locale for the next sign-in.
     */
    public static void signOut(boolean bSignOut, boolean bSyncAccount, String serverMode) {
        Log.debug(TAG, "signOut (" + serverMode + ")");
        String accountLocale = getAccountLocale();
        clearAccount();
        if (bSyncAccount && accountLocale != null) {
            setAccountLocale(accountLocale);
        }
        if (bSignOut) {
            dispatchAccountInfo();
        }
    }

    // ---- listeners

    public static void addAccountInfoChangeListener(AccountChangeListener listener) {
        listeners.addIfAbsent(listener);
    }

    public static void removeAccountInfoChangeListener(AccountChangeListener listener) {
        listeners.remove(listener);
    }

    public static void dispatchAccountInfo() {
        UserInfo info = getAccountInfo();
        for (AccountChangeListener listener : listeners) {
            listener.onAccountInfoChanged(info);
        }
    }

    // ---- locales: codes such as "en_US"

    private static String defaultLocale() {
        Locale locale = Locale.getDefault();
        return TextUtils.isEmpty(locale.getCountry()) ? locale.getLanguage() : locale.getLanguage() + "_" + locale.getCountry();
    }

    private static String countryOf(String localeCode) {
        if (localeCode == null) {
            return "";
        }
        int at = localeCode.indexOf('_');
        if (at < 0) {
            at = localeCode.indexOf('-');
        }
        return at < 0 ? "" : localeCode.substring(at + 1).toUpperCase(Locale.US);
    }

    /** The Beauty Circle locale the content is asked in. */
    public static String getLocale() {
        return prefs().getString(KEY_LOCALE, defaultLocale());
    }

    public static void setLocale(String localeCode) {
        prefs().edit().putString(KEY_LOCALE, localeCode).apply();
    }

    /** The signed-in account's own locale, or the Beauty Circle locale without one. */
    public static String getLocaleCode() {
        String accountLocale = getAccountLocale();
        return accountLocale != null ? accountLocale : getLocale();
    }

    public static String getAccountLocale() {
        return prefs().getString(KEY_ACCOUNT_LOCALE, null);
    }

    public static void setAccountLocale(String localeCode) {
        prefs().edit().putString(KEY_ACCOUNT_LOCALE, localeCode).apply();
    }

    public static void setAppLocale(String localeCode) {
        prefs().edit().putString(KEY_APP_LOCALE, localeCode).apply();
    }

    /** The country of the app's locale, as chosen in the country picker. */
    public static String getAppCountry() {
        return countryOf(prefs().getString(KEY_APP_LOCALE, defaultLocale()));
    }

    /** The country of the Beauty Circle locale. */
    public static String getCountryCode() {
        return countryOf(getLocale());
    }

    public static String getCountry() {
        return getCountryCode();
    }

    /** The free-trial variant the AI rooms are told: no trial variant is stored for the account, so none (null). */
    public static String getTrialVariant() {
        return null;
    }

    /** Moves the Beauty Circle locale to another country, keeping its language. */
    public static void updateCountryCode(String countryCode) {
        String locale = getLocale();
        int at = locale.indexOf('_');
        String language = at < 0 ? locale : locale.substring(0, at);
        setLocale(language + "_" + countryCode.toUpperCase(Locale.US));
    }
}
