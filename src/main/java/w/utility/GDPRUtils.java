/*
 * Shows a consent dialog for the terms of use and privacy policy, keeps the user's agreement in
 * AppPreferences, and revokes that agreement when a daily ETag check finds that either hosted
 * document has changed. The show overloads resolve colors and images, store them through
 * setColors, and then either report done and run fetchEtags, or call showIfRequired.
 * showIfRequired builds a first-launch or a changed-content GdprDialog, and the button handlers
 * then call markAgreed, the consent listener, listener.onAgree and afterAgreeRunnable. All state
 * is static and shared: the open dialog, the colors, the listeners, the two in-flight check flags
 * and the test flags set by showTestDialog.
 */
package w.utility;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.ralmevik.dialog.DialogTextPalette;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.pf.common.android.PackageUtils;
import com.pf.common.io.IO;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.LocaleDefaults;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.ResourceUtils;
import com.pf.common.utility.StringUtils;

import app.ui.AdLogger;
import app.ui.AppPreferences;
import core.BuildFlavor;
import app.ui.DeviceCheck;


import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

public class GDPRUtils {

    /**
     * Only setTestServer assigns these URLs. While they are null, fetchEtags formats the URL
     * resources directly. Each is a format string with one locale-tag placeholder.
     */
    public static String termsUrl;
    public static String privacyUrl;
    /**
     * These flags keep fetchEtags from starting a second request for the same document. Each is
     * set to true before its task starts and reset in that task's onResult.
     */
    public static boolean termsChecking;
    public static boolean privacyChecking;
    /**
     * When true, needsDialog returns false, so show only reports done and checks the ETags.
     */
    public static boolean disabled = false;
    public static final long ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1L);
    /**
     * setColors fills these four values at the start of every show call. Both dialog builders and
     * the checkbox and agree handlers read them, so they hold defaults until show has run once.
     */
    public static int linkColor;
    public static int uncheckedImageRes;
    public static int checkedImageRes;
    public static int agreeTextColor;
    /**
     * Holds the dialog currently on screen. Both agree paths clear it after dismissing, and
     * isDialogShowing clears it once it is hidden or its activity is no longer active.
     */
    public static GdprDialog dialog;
    /**
     * A default listener that ignores the event, so onConsentChanged can be called without a null
     * check unless setConsentListener is given null.
     */
    public static final ConsentListener NO_OP_LISTENER = GDPRUtils::noOp;
    public static ConsentListener consentListener = NO_OP_LISTENER;
    /**
     * afterAgreeRunnable runs after every successful agreement, in both agree paths.
     * beforeShowRunnable runs in showIfRequired just before the stored agreement is reset.
     */
    public static Runnable afterAgreeRunnable;
    public static Runnable beforeShowRunnable;

    // test parameter
    public static boolean firstLaunch = false;
    /**
     * Set only by setPendingFlags. hasPendingChange reads all three to force the dialog.
     * termsChanged and privacyChanged also select the changed-content dialog and decide which
     * document it names.
     */
    public static boolean termsChanged = false;
    public static boolean privacyChanged = false;
    /**
     * Called when terms of use button is clicked.
     */
    public static void onTermsClicked(boolean useCurrent, GdprActionListener listener, View view) {
        // Open TermOfUse website.
        String title = ResourceUtils.getString(R.string.term_of_use);
        // useCurrent picks the current locale tag over the default one, and that tag fills the URL
        // placeholder.
        String termOfUse = String.format(
                ResourceUtils.getString(R.string.bc_url_terms_of_service),
                useCurrent ? LocaleDefaults.getCurrentLocaleTag() : LocaleDefaults.getDefaultLocaleTag());
        // The listener is called only when both the title and the formatted URL are non-empty.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(termOfUse)) {
            listener.onTermsOpen(title, termOfUse);
        }
    }

    /**
     * Called when privacy policy button is clicked.
     */
    public static void onPrivacyClicked(boolean useCurrent, GdprActionListener listener, View view) {
        // Open PrivacyPolicy website.
        String title = ResourceUtils.getString(R.string.privacy_police);
        String privacy = String.format(
                ResourceUtils.getString(R.string.bc_url_privacy_policy),
                useCurrent ? LocaleDefaults.getCurrentLocaleTag() : LocaleDefaults.getDefaultLocaleTag());
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(privacy)) {
            listener.onPrivacyOpen(title, privacy);
        }
    }

    /**
     * Called when the data collection text is clicked.
     */
    public static void onDataCollectionClicked(GdprActionListener listener, View view) {
        // Once the agreement is stored, tapping the data-collection text does nothing.
        if (isAgreed()) {
            return;
        }

        // Open DataCollection website.
        listener.onDataCollectionOpen();
    }

    /**
     * Called when a user selects the checkbox
     */
    public static void onCheckboxToggled(boolean[] mChecked, ImageView checkBox,
                                         View view,
                                         TextView agreeBtnText, int textColor, View v) {
        // mChecked is a one-element array, so the lambda built in showFirstLaunchDialog and this
        // method share one mutable flag across clicks.
        mChecked[0] = !mChecked[0];
        checkBox.setImageResource(mChecked[0] ? checkedImageRes : uncheckedImageRes);
        if (view != null) {
            // The agree button is enabled only while the box is checked. onAgreeClicked ignores
            // clicks on a disabled button in the checkbox layout.
            view.setEnabled(mChecked[0]);
        }
        if (agreeBtnText != null) {
            // textColor is the disabled color passed in by showFirstLaunchDialog. Unchecking the
            // box puts it back, and checking it switches to agreeTextColor.
            DialogTextPalette.apply(agreeBtnText, mChecked[0] ? agreeTextColor : textColor);
        }
    }

    /**
     * Called when agree and continue is clicked.
     */
    public static void onAgreeAndContinue(Activity activity, GdprActionListener listener, View v) {
        // Blocks repeated taps: once markAgreed has saved the agreement, any later click returns
        // here.
        if (isAgreed()) {
            return;
        }

        // The agreement is saved before the activity check, so it persists even when the activity
        // is no longer active and the listener is skipped.
        markAgreed();
        // The consent listener, listener.onAgree and the dismissal run only for an active
        // activity. This differs from onAgreeClicked, which reports consent unconditionally.
        if (ConditionalGuards.activityCondition(activity).isActive()) {
            AdLogger.showDebug("agree and continue");
            consentListener.onConsentChanged(true);
            listener.onAgree();
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        }

        // Runs once consent is saved and the dialog closed, as finishAgree runs it.
        if (afterAgreeRunnable != null) {
            afterAgreeRunnable.run();
        }

        // Fetches only when neither ETag is stored yet, which records the first baseline. Later
        // checks come from show through fetchEtags.
        if (AppPreferences.getPrefs().getString("PREF_KEY_ETAG_TERMS", null) == null
                && AppPreferences.getPrefs().getString("PREF_KEY_ETAG_PRIVACY", null) == null) {
            fetchEtags();
        }
    }

    /**
     * Called when agree button is clicked.
     */
    public static void onAgreeClicked(boolean isNewDialog, ImageView checkBoxIcon,
                                 Activity activity, GdprActionListener listener, View view) {
        // In the checkbox layout a disabled agree button means the box is unchecked, so the click
        // is ignored.
        if (isNewDialog && !view.isEnabled()) {
            return;
        }

        if (isAgreed()) {
            return;
        }

        // This icon is the checkCircle image beside the agree button, which may be absent. It
        // switches to checked before the 500 ms delay, so the user sees the change before the
        // dialog closes.
        if (checkBoxIcon != null) {
            checkBoxIcon.setImageResource(checkedImageRes);
        }
        // The agreement is saved and reported at once, while the dismissal and listener.onAgree
        // wait for the delayed finishAgree.
        markAgreed();
        consentListener.onConsentChanged(true);
        if (ConditionalGuards.activityCondition(activity).isActive()) {
            AdLogger.showDebug("agree and continue");
        }
        // checkbox icon animation delay
        new Handler().postDelayed(() -> finishAgree(activity, listener), 500L);
        // Same baseline rule as onAgreeAndContinue: the ETags are fetched only when neither is
        // stored yet.
        if (AppPreferences.getPrefs().getString("PREF_KEY_ETAG_TERMS", null) == null
                && AppPreferences.getPrefs().getString("PREF_KEY_ETAG_PRIVACY", null) == null) {
            fetchEtags();
        }
    }

    /**
     * After agree was clicked and animation finished, this method will be called.
     */
    public static void finishAgree(Activity activity, GdprActionListener listener) {
        // Runs 500 ms after the click, when the activity may already be gone, so the activity
        // state is checked again. afterAgreeRunnable still runs even when it is gone.
        if (ConditionalGuards.activityCondition(activity).isActive()) {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            listener.onAgree();
        }

        if (afterAgreeRunnable != null) {
            afterAgreeRunnable.run();
        }
    }

    /**
     * Only forwards the event. The dialog stays open and the stored agreement remains false, as
     * set by showIfRequired.
     */
    public static void onDisagreeClicked(GdprActionListener listener, View view) {
        listener.onDisagree();
    }

    /**
     * Marks predefined button as Button element in accessibility.
     */
    public static void setAccessibleButton(View button) {
        // The view must be clickable and focusable for accessibility services to treat it as an
        // actionable control.
        button.setClickable(true);
        button.setFocusable(true);

        ViewCompat.setAccessibilityDelegate(button, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, @NonNull AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // Reporting the Button class name makes screen readers announce the view as a
                // button, whatever its real class is.
                info.setClassName(Button.class.getName());
            }
        });
    }

    /**
     * Marks predefined text view as Link in accessibility.
     */
    public static void setAccessibleLink(TextView textView) {
        textView.setClickable(true);
        textView.setFocusable(true);

        ViewCompat.setAccessibilityDelegate(textView, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, @NonNull AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName(TextView.class.getName());
                // The click action and the "link" role description let screen readers announce the
                // text as an activatable link.
                info.addAction(AccessibilityNodeInfoCompat.ACTION_CLICK);
                info.setRoleDescription("link");
            }
        });
    }

    public interface DoneCallback {
        void onDone();
    }

    /**
     * Has the ConsentListener signature, so NO_OP_LISTENER can refer to it as a method reference.
     */
    public static void noOp(boolean agreed){}

    /**
     * Set whether user has said yes to GDPR dialog or not.
     * @param value to be saved into preference.
     */
    public static void setGdprAgreed(boolean value) {
        // isAgreed reads this key. fetchEtags sets it to false when a document's ETag changes, and
        // showIfRequired sets it to false before each dialog is shown.
        AppPreferences.getPrefs().putBooleanIfChanged("PREF_KEY_GDPR_AGREE", value);
    }

    /**
     * Saves the agreement and clears the content-changed flags.
     */
    public static void markAgreed() {
        // Clearing both content-changed flags makes the next showIfRequired choose the
        // first-launch layout unless fetchEtags detects a new change. Saving the two languages
        // matches what each fetchEtags result also does.
        setGdprAgreed(true);
        AppPreferences.getPrefs().putBooleanIfChanged("PREF_KEY_CONTENT_CHANGED_TERMS", false);
        AppPreferences.getPrefs().putBooleanIfChanged("PREF_KEY_CONTENT_CHANGED_PRIVACY", false);
        AppPreferences.saveTermsLanguage();
        AppPreferences.savePpLanguage();
    }

    /**
     * Register a listener that will be called when GDPR consent is updated
     */
    public static void setConsentListener(ConsentListener consentListener) {
        // Passing null replaces NO_OP_LISTENER, and the agree paths then call onConsentChanged on
        // null.
        GDPRUtils.consentListener = consentListener;
    }

    /**
     * Set the runnable that is run when the user agrees to the GDPR dialog.
     */
    public static void setAfterAgreeRunnable(Runnable runnable) {
        GDPRUtils.afterAgreeRunnable = runnable;
    }

    public static void setBeforeShowRunnable(Runnable runnable) {
        GDPRUtils.beforeShowRunnable = runnable;
    }

    public static String getTermsUrl() {
        return termsUrl;
    }

    /**
     * An alias for isAgreed, used by the link spans from createLinkSpan.
     */
    public static boolean isGdprAgreed() {
        return isAgreed();
    }

    public static String getPrivacyUrl() {
        return privacyUrl;
    }

    // check and fetch etags
    public static void fetchEtags() {
        // check terms of service updates
        if ((AppPreferences.isTermsLanguageChanged()
                || isRequestDue("TERMS_OF_SERVICE_LAST_REQUEST_TIME"))
                && !termsChecking) {
            // The flag is set before the task starts, so a second fetchEtags call during the
            // request skips this block.
            termsChecking = setTermsChecking(true);
            // process performs the blocking request, and its return value is passed to onResult,
            // which compares and stores the ETag.
            new PromisedTask<Void, Void, String>() {

                @Override
                public String process(Void o) {
                    InputStream in = null;
                    HttpURLConnection connection = null;
                    String eTag = null;
                    // Falls back to the resource URL while setTestServer has not been called.
                    String url = getTermsUrl() == null ? ResourceUtils.getString(R.string.bc_url_terms_of_service) : getTermsUrl();
                    try {
                        // Always uses the current locale tag, unlike the click handlers, which may
                        // use the default locale.
                        URL termsOfServiceUrl = new URL(String.format(url, LocaleDefaults.getCurrentLocaleTag()));
                        connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(termsOfServiceUrl.openConnection());
                        connection.setUseCaches(true);
                        in = connection.getInputStream();
                        // The ETag is read after the stream opens. It stays null when the header
                        // is absent or an IOException occurs, and then onResult only records the
                        // time and language.
                        eTag = connection.getHeaderField("ETag");
                    } catch (IOException e) {
                        Log.errorWithThrowable("GDPRUtils", "checkETagUpdate", e);
                    } finally {
                        // Closes the stream and disconnects on both the success and failure paths.
                        IO.closeQuietly(in);
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                    return eTag;
                }

                @Override
                public synchronized void onResult(String eTag) {
                    super.onResult(eTag);
                    // set request time first
                    saveTimestamp("TERMS_OF_SERVICE_LAST_REQUEST_TIME", System.currentTimeMillis());
                    // The timestamp and language are saved before the null check, so a failed
                    // request also waits a day unless the language changes.
                    AppPreferences.saveTermsLanguage();
                    if (eTag != null) {
                        eTag = normalizeEtag(eTag);
                        final String lastETag = AppPreferences.getPrefs().getString("PREF_KEY_ETAG_TERMS", null);
                        Log.debug("GDPRUtils", "ToS ETag: " + eTag);
                        Log.debug("GDPRUtils", "Last ToS ETag: " + lastETag);
                        // On the first fetch lastETag is null, so only the baseline is stored.
                        // Example: stored "v1", server "v2" sets the terms content-changed flag,
                        // clears the agreement and stores "v2", so needsDialog becomes true and
                        // showIfRequired picks the changed dialog.
                        if (lastETag != null && !eTag.equals(lastETag)) {
                            AppPreferences.getPrefs().putBooleanIfChanged("PREF_KEY_CONTENT_CHANGED_TERMS", true);
                            setGdprAgreed(false);
                        }
                        AppPreferences.getPrefs().putStringIfChanged("PREF_KEY_ETAG_TERMS", eTag);
                    }
                    // Reset even when no ETag arrived, so a later call can retry once isRequestDue
                    // or a language change allows it.
                    setTermsChecking(false);
                }
            }.execute(null);
        }

        // check privacy updates
        if ((AppPreferences.isPpLanguageChanged()
                || isRequestDue("PRIVACY_POLICY_LAST_REQUEST_TIME")) && !privacyChecking) {
            // Mirrors the terms check, using the privacy keys, the privacy URL and savePpLanguage.
            privacyChecking = setPrivacyChecking(true);
            new PromisedTask<Void, Void, String>() {

                @Override
                public String process(Void o) {
                    InputStream in = null;
                    HttpURLConnection connection = null;
                    String eTag = null;
                    // Falls back to the privacy URL resource while setTestServer has not been
                    // called.
                    String url = getPrivacyUrl() == null ? ResourceUtils.getString(R.string.bc_url_privacy_policy) : getPrivacyUrl();
                    try {
                        URL privacyUrl = new URL(String.format(url, LocaleDefaults.getCurrentLocaleTag()));
                        connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(privacyUrl.openConnection());
                        connection.setUseCaches(true);
                        in = connection.getInputStream();
                        // Null when the header is missing or the request failed. onResult then
                        // only records the time and language.
                        eTag = connection.getHeaderField("ETag");
                    } catch (IOException e) {
                        Log.errorWithThrowable("GDPRUtils", "CheckingPrivacy", e);
                    } finally {
                        IO.closeQuietly(in);
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                    return eTag;
                }

                @Override
                public synchronized void onResult(String eTag) {
                    super.onResult(eTag);
                    // set request time first
                    saveTimestamp("PRIVACY_POLICY_LAST_REQUEST_TIME", System.currentTimeMillis());

                    AppPreferences.savePpLanguage();
                    if (eTag != null) {
                        eTag = normalizeEtag(eTag);
                        String lastETag = AppPreferences.getPrefs().getString("PREF_KEY_ETAG_PRIVACY", null);
                        Log.debug("GDPRUtils", "PP ETag: " + eTag);
                        Log.debug("GDPRUtils", "Last PP ETag: " + lastETag);
                        // Only a stored, different ETag counts as a change. The first result is
                        // only stored as the baseline.
                        if (lastETag != null && !eTag.equals(lastETag)) {
                            AppPreferences.getPrefs().putBooleanIfChanged("PREF_KEY_CONTENT_CHANGED_PRIVACY", true);
                            setGdprAgreed(false);
                        }
                        AppPreferences.getPrefs().putStringIfChanged("PREF_KEY_ETAG_PRIVACY", eTag);
                    }
                    // Reset after every result, so a later call can run a new privacy check.
                    setPrivacyChecking(false);
                }
            }.execute(null);
        }
    }

    // remove double-quote around the etag
    public static String normalizeEtag(String etag) {
        // The substring starts after the first quote and drops the last character whenever a quote
        // exists. Example: "\"abc\"" gives abc, and W/"abc" (index 2, so first 3, last 6) also
        // gives abc. Without any quote, indexOf gives -1, first becomes 0 and the string is
        // returned whole.
        int first = etag.indexOf("\"") + 1;
        int last = etag.length();
        if (first != 0) {
            last -= 1;
        }

        return etag.substring(first, last);
    }

    /**
     * Check whether a new request is due for the given setting.
     *
     * @param settingName setting name under which the last request time is saved
     * @return true if no valid time is saved, the clock went back, or a day has passed.
     */
    public static boolean isRequestDue(String settingName) {

        // An empty setting name never makes a request due.
        if (TextUtils.isEmpty(settingName)) {
            return false;
        }

        final long nowTimeStampMillis = System.currentTimeMillis();
        // The default of 0 when nothing was saved makes the first call due.
        long lastTimestamp = AppPreferences.getPrefs().getLong(settingName, 0L);

        // Example: last saved at 1,000 and now at 1,000 + 86,400,000 gives a difference equal to
        // ONE_DAY_MILLIS, so a request is due. If now is at or before last, the clock is treated
        // as invalid and a request is also due.
        return lastTimestamp <= 0 || nowTimeStampMillis <= lastTimestamp || // illegal time
                nowTimeStampMillis - lastTimestamp >= ONE_DAY_MILLIS;
    }

    /**
     * Save a timestamp under the given setting name.
     *
     * @param settingName setting name whose timestamp would be saved
     * @param nowTimeStampMillis setting value that would be saved
     */
    public static void storeTimestamp(final String settingName, long nowTimeStampMillis) {
        // Empty names and negative times are not stored.
        if (!TextUtils.isEmpty(settingName) && nowTimeStampMillis >= 0) {
            AppPreferences.getPrefs().putLongIfChanged(settingName, nowTimeStampMillis);
        }
    }

    /**
     * Forwards to storeTimestamp with the same checks. Both fetchEtags results call this.
     */
    public static void saveTimestamp(String settingName, long nowTimeStampMillis) {
        storeTimestamp(settingName, nowTimeStampMillis);
    }

    public static void applyLinkSpan(SpannableString spannable, ClickableSpan clickableSpan, int loc, int endOfStr) {
        // Rejects ranges outside the text or empty ranges. buildChangeText gets loc = -1 when the
        // second occurrence is missing, and in that case no span is set.
        if (loc < 0 || endOfStr > spannable.length() ||
                loc >= endOfStr) {
            Log.debug("GDPRUtils", "The spannable string format is wrong.");
            return;
        }

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(linkColor);
        UnderlineSpan underlineSpan = new UnderlineSpan();
        // Clickable, color and underline spans cover the same range. SPAN_EXCLUSIVE_EXCLUSIVE
        // keeps text inserted at either edge outside the link.
        spannable.setSpan(clickableSpan, loc, endOfStr, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(colorSpan, loc, endOfStr, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(underlineSpan, loc, endOfStr, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }



    // Use testing server for Terms and Privacy.
    public static void setTestServer(boolean testServer) {
        // The swapped URLs affect only fetchEtags. The click handlers and createLinkSpan always
        // format the URL resources directly.
        if (testServer) {
            Log.debug("GDPRUtils", "Using testing server.");
            termsUrl = ResourceUtils.getString(R.string.test_bc_url_terms_of_service);
            privacyUrl = ResourceUtils.getString(R.string.test_bc_url_privacy_policy);
        } else {
            termsUrl = ResourceUtils.getString(R.string.bc_url_terms_of_service);
            privacyUrl = ResourceUtils.getString(R.string.bc_url_privacy_policy);
        }
    }

    // Set a testing status.
    public static void setPendingFlags(boolean first, boolean hasCurrentServerTermsChange, boolean hasCurrentServerPrivacyChange) {
        firstLaunch = first;
        termsChanged = hasCurrentServerTermsChange;
        privacyChanged = hasCurrentServerPrivacyChange;
    }

    // Show gdpr dialog for testing.
    public static void showTestDialog(String type) {
        // Matches the given label against each constant's label. An unknown label falls back to
        // DEFAULT, which clears all three flags.
        GdprDialogTestType testType = GdprDialogTestType.DEFAULT;
        for (GdprDialogTestType nType : GdprDialogTestType.values()) {
            if (nType.getLabel().equals(type)) {
                testType = nType;
                break;
            }
        }

        // Only sets the test flags and shows nothing itself. They take effect on the next show
        // call through needsDialog and showIfRequired.
        switch (testType) {
            case DEFAULT:
                setPendingFlags(false, false, false);
                break;
            case FIRST_LAUNCH:
                setPendingFlags(true, false, false);
                break;
            case TOS:
                setPendingFlags(false, true, false);
                break;
            case PP:
                setPendingFlags(false, false, true);
                break;
            case BOTH_CHANGED:
                setPendingFlags(false, true, true);
                break;
            default:
                setPendingFlags(false, false, false);
        }
    }

    /**
     * Show GDPR dialog with update.
     */
    public static void showChangedDialog(@NonNull Activity activity, @NonNull GdprActionListener listener,
                                          boolean isCurrent, boolean isToS, boolean isPP) {
        // For a dead activity nothing is built and the dialog field keeps its previous value.
        if (!ConditionalGuards.isActivityAlive(activity)) {
            return;
        }

        // The override pads only the bottom of the container by the original bottom padding and
        // reports the insets as consumed.
        dialog = new GdprDialog(activity) {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull Insets originalPadding, @NonNull WindowInsetsCompat insets) {
                v.findViewById(R.id.container).setPadding(0, 0, 0, originalPadding.bottom);
                return WindowInsetsCompat.CONSUMED;
            }
        };

        // no title bar
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // GdprDialog's setContentView inflates the layout and registers the insets listener on the
        // inflated root.
        dialog.setContentView(R.layout.bc_dialog_privacy_change_gdpr);

        Window window = dialog.getWindow();

        if (window != null) {
            window.setWindowAnimations(R.style.GdprWindowAnimation);
            // A full-size window with a translucent background drawable. The short-edges cutout
            // mode lets the window extend into a display cutout on the short edges.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawableResource(R.drawable.bc_gdpr_black_background_alpha_40);
            WindowManager.LayoutParams params = window.getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(params);
        }

        TextView gdprDescription = dialog.findViewById(R.id.privacy_term_title);
        // buildChangeText places clickable spans in the text, and LinkMovementMethod is needed for
        // taps to reach those spans.
        SpannableString ss = buildChangeText(listener, isCurrent, isToS, isPP);
        gdprDescription.setText(ss);
        gdprDescription.setMovementMethod(LinkMovementMethod.getInstance());
        TextView agreeBtnText = dialog.findViewById(R.id.agree_btn_text);
        agreeBtnText.setTextColor(agreeTextColor);
        View agreeBtn = dialog.findViewById(R.id.agree_btn);
        // The changed-content layout has no checkbox or disagree button. Its agree button goes
        // through onAgreeAndContinue, with no animation delay.
        agreeBtn.setOnClickListener(v -> onAgreeAndContinue(activity, listener, v));
        dialog.show();
    }

    /**
     * Show dialog
     */
    public static void showFirstLaunchDialog(@NonNull Activity activity, @NonNull GdprActionListener listener, boolean isCurrent) {
        if (!ConditionalGuards.isActivityAlive(activity)) {
            return;
        }

        Log.debug("GDPRUtils", "Show first launch dialog.");

        dialog = new GdprDialog(activity) {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull Insets originalPadding, @NonNull WindowInsetsCompat insets) {
                v.findViewById(R.id.container).setPadding(0, 0, 0, originalPadding.bottom);
                return WindowInsetsCompat.CONSUMED;
            }
        };

        // no title bar
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The same locale choice as the links. For example, a tag "ko-KR" lowercases to a "ko"
        // prefix and selects the Korean layout.
        String systemLanguage = isCurrent ? LocaleDefaults.getCurrentLocaleTag() : LocaleDefaults.getDefaultLocaleTag();
        boolean isLanguageKo = systemLanguage != null && systemLanguage.toLowerCase().startsWith("ko");
        // PackageUtils.isNotGooglePlay() takes priority over the language when choosing the
        // layout.
        if (PackageUtils.isNotGooglePlay()) {
            dialog.setContentView(R.layout.bc_dialog_gdpr_cn);
        } else {
            if (isLanguageKo) {
                dialog.setContentView(R.layout.dialog_gdpr_ko);
            } else {
                dialog.setContentView(R.layout.bc_dialog_gdpr);
            }
        }

        // ui for korean
        View checkCollectionView = dialog.findViewById(R.id.check_collection);
        // Only layouts with a data-collection checkbox contain checkOption, so isNewDialog is
        // derived from whether this view exists.
        ImageView checkBoxIcon = dialog.findViewById(R.id.checkOption);
        TextView agreeKorBtn = dialog.findViewById(R.id.agree_btn_kor);
        // Checks if page has data collection.
        final boolean isNewDialog = checkBoxIcon != null;

        // ui for agree button with checkbox
        ImageView checkBoxIconWithAgree = dialog.findViewById(R.id.checkCircle);
        // The checkCircle icon exists only in some layouts and starts unchecked. onAgreeClicked
        // later sets it to checked.
        if (checkBoxIconWithAgree != null) {
            checkBoxIconWithAgree.setImageResource(uncheckedImageRes);
        }
        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.GdprWindowAnimation);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawableResource(R.drawable.bc_gdpr_black_background_alpha_40);
            WindowManager.LayoutParams params = window.getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(params);
        }

        TextView gdprDescription = dialog.findViewById(R.id.privacy_term_title);
        int id;
        // A China build takes the China text, a global build the GDPR text, and any other build
        // the non-GDPR text.
        if (BuildFlavor.isChinaBuild()) {
            id = R.string.bc_gdpr_description_cn_build;
        } else {
            if (BuildFlavor.isGlobalBuild()) {
                id = R.string.bc_gdpr_description;
            } else {
                id = R.string.bc_none_gdpr_description;
            }
        }
        gdprDescription.setText(id);
        gdprDescription.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        gdprDescription.setFocusable(true);

        TextView termsBtn = dialog.findViewById(R.id.terms_of_use_btn);
        setAccessibleLink(termsBtn);
        // Html.fromHtml with <u> underlines the label. Clicks use the same locale choice as the
        // dialog.
        termsBtn.setText(Html.fromHtml("<u>" + ResourceUtils.getString(R.string.term_of_use) + "</u>"));
        termsBtn.setOnClickListener(v -> onTermsClicked(isCurrent, listener, v));
        DialogTextPalette.apply(termsBtn, linkColor);

        TextView privacyBtn = dialog.findViewById(R.id.privacy_policy_btn);
        setAccessibleLink(privacyBtn);
        privacyBtn.setText(Html.fromHtml("<u>" + ResourceUtils.getString(R.string.privacy_police) + "</u>"));
        privacyBtn.setOnClickListener(v -> onPrivacyClicked(isCurrent, listener, v));
        DialogTextPalette.apply(privacyBtn, linkColor);

        TextView agreeBtnText = dialog.findViewById(R.id.agree_btn_text);

        View agreeBtn = dialog.findViewById(R.id.agree_btn);
        // This disabled color is used for the agree text while the box is unchecked.
        // onCheckboxToggled restores it when the box is unchecked again.
        int typeColor = ResourceUtils.getColor3(R.color.pf_common_widget_gdpr_button_disable_color);

        // layout with a data collection checkbox
        if (isNewDialog) {
            // The checkbox layout starts unchecked with the agree button disabled, so agreeing
            // requires checking the box first.
            checkBoxIcon.setImageResource(uncheckedImageRes);
            if (agreeBtn != null) {
                agreeBtn.setEnabled(false);
            }
            if (agreeBtnText != null) {
                DialogTextPalette.apply(agreeBtnText, typeColor);
            }
            // set the default value to false
            boolean mChecked[] = {false};
            // Tapping the whole check_collection row toggles the shared flag, the icon, the button
            // state and the text color.
            if (checkCollectionView != null) {
                checkCollectionView.setOnClickListener(v -> onCheckboxToggled(mChecked, checkBoxIcon, agreeBtn, agreeBtnText, typeColor, v));
            }
            // set agree_btn_kor
            if (agreeKorBtn != null) {
                // The text is announced as a link, and tapping it opens the data-collection page
                // through the listener while no agreement is stored.
                setAccessibleLink(agreeKorBtn);
                String gdprDataCollection = ResourceUtils.getString(R.string.gdpr_agree_data_collection);
                Spanned gdprAgreeText = StringUtils.parseHtml(gdprDataCollection);
                final SpannableStringBuilder dataCollection = new SpannableStringBuilder(gdprAgreeText);
                // Each URLSpan is removed and replaced by color and underline spans over the same
                // range, so the HTML links look like links without being clickable.
                for (final URLSpan urlSpan : dataCollection.getSpans(0, dataCollection.length(), URLSpan.class)) {
                    final int start = dataCollection.getSpanStart(urlSpan);
                    final int end = dataCollection.getSpanEnd(urlSpan);
                    dataCollection.removeSpan(urlSpan);
                    dataCollection.setSpan(new ForegroundColorSpan(linkColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    dataCollection.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                agreeKorBtn.setText(dataCollection);
                agreeKorBtn.setOnClickListener(v -> onDataCollectionClicked(listener, v));
                // With no movement method, no span handles taps, and every tap on the view goes to
                // its click listener.
                agreeKorBtn.setMovementMethod(null);
                agreeKorBtn.setHighlightColor(Color.TRANSPARENT);
            }
        } else {
            // Without a checkbox the agree button is usable at once, so its text starts in the
            // enabled color.
            if (agreeBtnText != null) {
                DialogTextPalette.apply(agreeBtnText, agreeTextColor);
            }
        }

        if (agreeBtn != null) {
            agreeBtn.setContentDescription(ResourceUtils.getString(R.string.bc_gdpr_agree));
            setAccessibleButton(agreeBtn);
            // checkBoxIconWithAgree may be null here, and onAgreeClicked checks for that.
            agreeBtn.setOnClickListener(v -> onAgreeClicked(isNewDialog, checkBoxIconWithAgree, activity, listener, v));
        }

        View disagreeBtn = dialog.findViewById(R.id.disagree_btn);
        if (disagreeBtn != null) {
            // Only layouts that contain a disagree button get this listener.
            disagreeBtn.setOnClickListener(v -> onDisagreeClicked(listener, v));
        }
        dialog.show();
    }

    /**
     * @see #show(Activity, GdprActionListener, DoneCallback)
     */
    public static void show(@NonNull Activity activity, @NonNull GdprActionListener listener) {
        // The overloads chain with a null doneCallback, then useCurrent = true, then resources
        // that depend on PackageUtils.isYcp().
        show(activity, listener, null);
    }

    /**
     * @see #show(Activity, GdprActionListener, DoneCallback, boolean)
     */
    public static void show(@NonNull Activity activity, @NonNull GdprActionListener listener, DoneCallback doneCallback) {
        show(activity, listener, doneCallback, true);
    }

    /**
     * @see #show(Activity, GdprActionListener, DoneCallback, boolean, int, int, int, int)
     */
    public static void show(@NonNull Activity activity, @NonNull GdprActionListener listener, DoneCallback doneCallback, boolean useCurrent) {
        // Default resources. When PackageUtils.isYcp() is true, all four are replaced.
        int microlinkColor = R.color.pf_common_widget_app_main_color;
        int uncheckedImg = R.drawable.btn_photo_check_none;
        int checkedImg = R.drawable.btn_photo_check;
        int agreeTextColor = R.color.pf_common_widget_app_main_color;

        if (PackageUtils.isYcp()) {
            microlinkColor = R.color.pf_common_widget_ycp_hyperlink_color;
            uncheckedImg = R.drawable.btn_gdpr_check_none_ycp;
            checkedImg = R.drawable.btn_gdpr_checked_ycp;
            agreeTextColor = R.color.pf_common_widget_ycp_button_color;
        }
        show(activity, listener, doneCallback, useCurrent, microlinkColor, uncheckedImg, checkedImg, agreeTextColor);
    }

    /**
     * Shows the GDPR dialog if required, otherwise reports done and checks the ETags.
     */
    public static void show(@NonNull Activity activity, @NonNull GdprActionListener listener,
                            DoneCallback doneCallback, boolean useCurrent, int linkColorRes, int uncheckedRes, int checkedRes, int agreeTextColorRes) {
        // Colors are set before needsDialog, so both dialog builders and the handlers read the
        // values from this call.
        setColors(linkColorRes, uncheckedRes, checkedRes, agreeTextColorRes);
        if (needsDialog()) {
            showIfRequired(activity, listener, useCurrent);
        } else {
            // doneCallback runs only when no dialog is needed. When a dialog is shown, completion
            // is reported through listener.onAgree and afterAgreeRunnable.
            if (doneCallback != null) {
                doneCallback.onDone();
            }
            // Runs the daily or language-triggered ETag checks only when no dialog is needed.
            // Otherwise the agree handlers fetch only a first baseline.
            fetchEtags();
        }
    }

    public static void setColors(int linkColorRes, int uncheckedRes, int checkedRes, int agreeTextColorRes) {
        // the resolved colors are not used; a fixed color is set instead
        ResourceUtils.getColor3(linkColorRes);
        linkColor = -1020791;
        // The images are stored as drawable resource ids and resolved later by setImageResource.
        uncheckedImageRes = uncheckedRes;
        checkedImageRes = checkedRes;
        ResourceUtils.getColor3(agreeTextColorRes);
        agreeTextColor = -1020791;
    }

    /**
     * Checks whether GDPR dialog has to show or not.
     * @param activity Current activity.
     * @param listener Callback for listening user actions.
     * @param useCurrent whether to use current locale.
     */
    public static void showIfRequired(@NonNull Activity activity, @NonNull GdprActionListener listener, boolean useCurrent) {
        // Avoids stacking a second dialog over one that is still shown on a live activity.
        if (isDialogShowing()) {
            return;
        }

        // Each flag combines the stored content-changed preference with the test flag for that
        // document.
        boolean tosChangedTemp = AppPreferences.isTermsContentChanged() || termsChanged;
        boolean ppChangedTemp = AppPreferences.isPrivacyContentChanged() || privacyChanged;

        if (beforeShowRunnable != null) {
            beforeShowRunnable.run();
        }

        // Clearing the agreement before building lets the isAgreed guards in the handlers pass and
        // keeps the link spans clickable until the user agrees.
        setGdprAgreed(false);
        // With neither document changed, the first-launch dialog is shown. Otherwise the changed
        // dialog names the changed documents.
        if (!tosChangedTemp && !ppChangedTemp) {
            showFirstLaunchDialog(activity, listener, useCurrent);
        } else {
            showChangedDialog(activity, listener, useCurrent, tosChangedTemp, ppChangedTemp);
        }
    }

    /**
     * Whether GDPR agreed or no.
     */
    public static boolean isAgreed() {
        // Defaults to false when the key was never written.
        return AppPreferences.getPrefs().getBoolean("PREF_KEY_GDPR_AGREE", false);
    }

    /**
     * Whether the GDPR dialog has to be shown: not agreed yet, a pending
     * Terms of Use or Privacy Policy check, or a test case set.
     */
    public static boolean needsDialog() {
        // Example: agreed, no language change and no test flag gives false. Setting termsChanged
        // through showTestDialog makes it true even after agreement.
        return !disabled && (!isAgreed() || AppPreferences.isTermsLanguageChanged() || AppPreferences.isPpLanguageChanged() || hasPendingChange());
    }

    public static boolean hasNoEtags() {
        // Both lookups default to null, so this is true only when neither ETag has ever been
        // stored.
        String lastETag = AppPreferences.getPrefs().getString("PREF_KEY_ETAG_PRIVACY", null);
        String lastToSETag = AppPreferences.getPrefs().getString("PREF_KEY_ETAG_TERMS", null);
        return lastETag == null && lastToSETag == null;
    }

    /**
     * Whether the GDPR dialog is showing on a live activity; a stale dialog is cleared.
     */
    public static boolean isDialogShowing() {
        // Returns true only when the dialog is showing and its base context is an active activity.
        // Otherwise the field is cleared.
        if (dialog != null) {
            if (dialog.isShowing()) {
                try {
                    // The cast or the lookup may throw for an unexpected context type. The
                    // exception is logged and the dialog is treated as not showing.
                    Context context = ((ContextWrapper) dialog.getContext()).getBaseContext();
                    if (context instanceof Activity && ConditionalGuards.activityCondition((Activity) context).isActive()) {
                        return true;
                    }
                } catch (Exception e) {
                    Log.wtfWithThrowable("GDPRUtils", "isGDPRShowed", e);
                }
            }
            // Also reached when the dialog is hidden, so a dismissed dialog is cleared here.
            dialog = null;
        }
        return false;
    }

    public static boolean hasPendingChange() {
        // Any test flag forces needsDialog to return true.
        return firstLaunch || termsChanged || privacyChanged;
    }

    /**
     * Build a text of GDPR change dialog.
     * @param isCurrent whether it's used in current locale
     * @param isToSChanged whether ToS has changed from loaded ETag
     * @param isPPChanged whether PP has changed from loaded ETag
     * @return String that will show on the GDPR
     */
    public static SpannableString buildChangeText(@NonNull GdprActionListener listener,
                                                   boolean isCurrent, boolean isToSChanged, boolean isPPChanged) {
        int loc, endOfStr;
        String tmp;
        String term = ResourceUtils.getString(R.string.term_of_use);
        String privacy = ResourceUtils.getString(R.string.privacy_police);

        Log.debug("GDPRUtils", "PP ETag Changed: " + isPPChanged);
        Log.debug("GDPRUtils", "ToS ETag Changed: " + isToSChanged);
        // Formats the text with the term, privacy, term and privacy titles, then links the second
        // occurrence of each, leaving the first mention as plain text.
        if (isToSChanged && isPPChanged) {
            String txt = String.format(ResourceUtils.getString(R.string.bc_gdpr_content_double_change_description), term, privacy, term, privacy);
            // The search starts one character after the first match, so it finds the next
            // occurrence. If there is none, loc is -1 and applyLinkSpan skips it.
            loc = txt.indexOf(term, txt.indexOf(term) + 1);
            endOfStr = loc + term.length();
            SpannableString ss = SpannableString.valueOf(txt);
            applyLinkSpan(ss, createLinkSpan(listener, isCurrent, true), loc, endOfStr);

            tmp = txt;
            // Same second-occurrence search for the privacy title, which gets the privacy link
            // span.
            loc = tmp.indexOf(privacy, tmp.indexOf(privacy) + 1);
            endOfStr = loc + privacy.length();
            applyLinkSpan(ss, createLinkSpan(listener, isCurrent, false), loc, endOfStr);

            return ss;
        }

        // In case only one of them changed
        term = isToSChanged ? term : privacy;
        privacy = String.format(ResourceUtils.getString(R.string.bc_gdpr_content_single_change_description), term, term);
        loc = privacy.indexOf(term, privacy.indexOf(term) + 1);
        endOfStr = loc + term.length();
        SpannableString str = SpannableString.valueOf(privacy);

        // isToSChanged picks a terms span or a privacy span, matching the title linked above.
        applyLinkSpan(str, createLinkSpan(listener, isCurrent, isToSChanged), loc, endOfStr);
        return str;
    }

    public static ClickableSpan createLinkSpan(@NonNull GdprActionListener listener,
                                                boolean isCurrent, boolean isTerm) {
        // Each span ignores clicks once the agreement is stored. Otherwise it formats the URL
        // resource with the chosen locale and calls the listener if both strings are non-empty.
        if (isTerm) {
            return new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (GDPRUtils.isGdprAgreed()) {
                        return;
                    }

                    // Open TermOfUse website.
                    String title = ResourceUtils.getString(R.string.term_of_use);
                    String termOfUse = String.format(ResourceUtils.getString(R.string.bc_url_terms_of_service),
                            isCurrent ? LocaleDefaults.getCurrentLocaleTag() : LocaleDefaults.getDefaultLocaleTag());
                    if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(termOfUse)) {
                        listener.onTermsOpen(title, termOfUse);
                    }
                }
            };
        } else {
            return new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (GDPRUtils.isGdprAgreed()) {
                        return;
                    }

                    // Open PrivacyPolicy website.
                    String title = ResourceUtils.getString(R.string.privacy_police);
                    String privacy = String.format(ResourceUtils.getString(R.string.bc_url_privacy_policy),
                            isCurrent ? LocaleDefaults.getCurrentLocaleTag() : LocaleDefaults.getDefaultLocaleTag());
                    if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(privacy)) {
                        listener.onPrivacyOpen(title, privacy);
                    }
                }
            };
        }
    }

    /**
     * Returning the value lets fetchEtags set the flag and the field in one assignment.
     */
    public static boolean setTermsChecking(boolean value) {
        termsChecking = value;
        return value;
    }

    public static boolean setPrivacyChecking(boolean value) {
        privacyChecking = value;
        return value;
    }

    /**
     * Implemented by the caller to react to dialog actions. This code only calls it from button,
     * link and span handlers, and onAgree runs after the dialog is dismissed.
     */
    public interface GdprActionListener {
        /**
         * Called when the user agrees
         */
        void onAgree();

        /**
         * Called when the user disagrees
         */
        void onDisagree();

        /**
         * Called when a user tries to open the terms of use
         * @param title The dialog title for terms of use
         * @param url The url for terms of use in the correct locale
         */
        void onTermsOpen(@NonNull String title, @NonNull String url);

        /**
         * Called when a user tries to open the privacy policy
         * @param title The dialog title for privacy police
         * @param url The url for privacy police in the correct locale
         */
        void onPrivacyOpen(@NonNull String title, @NonNull String url);

        /**
         * Called when a user tries to open the data collection webpage
         */
        void onDataCollectionOpen();
    }

    /**
     * The agree paths call it only with true. Revocation in fetchEtags does not call it.
     */
    public interface ConsentListener {
        /**
         * Called when GDPR consent updates.
         */
        void onConsentChanged(boolean hasConsent);
    }

    /**
     * The dialog that holds the consent screen. It keeps its activity weakly and refuses to show
     * once that activity is inactive.
     */
    public static class GdprDialog extends Dialog implements EdgeToEdgeView {

        public WeakReference<Activity> activityRef;

        public GdprDialog(@NonNull Activity activity) {
            // The theme depends on whether edge-to-edge display is enabled.
            super(activity, EdgeToEdgeView.isEdgeToEdgeEnabled() ? R.style.NonFullScreenWindow : R.style.FullScreenWindow);
            // A weak reference, so a pending dialog does not keep the activity alive.
            this.activityRef = new WeakReference<>(activity);
            DeviceCheck.disableWindowAnimations(this);
        }

        @Override
        public void setContentView(@NonNull View view) {
            super.setContentView(view);
            registerOnApplyInsetsListener(view);
        }

        @Override
        public void setContentView(@NonNull View view, @Nullable ViewGroup.LayoutParams params) {
            super.setContentView(view, params);
            registerOnApplyInsetsListener(view);
        }

        @Override
        public void setContentView(int layoutResID) {
            // Inflated with a null parent and passed to the View overload of the superclass, so
            // the insets listener is registered on that same root view.
            View view = getLayoutInflater().inflate(layoutResID, null);
            super.setContentView(view);
            registerOnApplyInsetsListener(view);
        }

        @Override
        public void onBackPressed() {
            // shutdown app which including all task stack
            Activity mActivity = activityRef.get();
            // Back finishes this activity and those below it in the task instead of dismissing the
            // dialog, so back never skips the consent choice.
            if (mActivity != null) {
                mActivity.finishAffinity();
            }
        }

        @Override
        public void show() {
            // Skips showing silently when the activity is gone. The static dialog field still
            // refers to this dialog until isDialogShowing clears it.
            if (!ConditionalGuards.activityCondition(activityRef.get()).isActive()) {
                return;
            }
            super.show();
        }
    }

    /**
     * Labels come from string resources when the enum class is first loaded. showTestDialog
     * matches incoming text against these labels.
     */
    public enum GdprDialogTestType {
        DEFAULT(ResourceUtils.getString(R.string.test_setting_default)),
        FIRST_LAUNCH(ResourceUtils.getString(R.string.test_setting_first_launch)),
        TOS(ResourceUtils.getString(R.string.test_setting_term_of_service)),
        PP(ResourceUtils.getString(R.string.test_setting_privacy_police)),
        BOTH_CHANGED(ResourceUtils.getString(R.string.test_setting_tos_and_pp));

        private String name;

        GdprDialogTestType(String name) {
            this.name = name;
        }

        public String getLabel() {
            return name;
        }
    }
}
