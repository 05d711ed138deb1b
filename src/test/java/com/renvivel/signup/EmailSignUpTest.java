/*
 * Runs the e-mail sign-up flow against a local AppServer that is started before each test and
 * stopped after it. sendAddress opens the page and submits EMAIL, and enterCode fills the six code
 * boxes and presses continue. confirmFromSettings sends a settings action over the Flutter message
 * channel and confirms the dialog that follows. Server replies arrive off the main thread, so
 * every check goes through waitFor. Sign-in state is read from YcePreferences.
 */
package com.renvivel.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;

import app.channel.BasicMessageChannel;

import androidx.lifecycle.ViewModelProvider;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.renvivel.credit.BaseSettingsViewModel;
import com.renvivel.event.SignInPageEvent;
import com.renvivel.utils.AccountLogoutHelper;
import com.torletro.youcammakeup.activity.SettingsFlutterActivity;
import com.torletro.youcammakeup.flutter.PigeonSettings;

import io.flutter.embedding.engine.FlutterEngineCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import request.signing.YcePreferences;
import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class EmailSignUpTest {
    /**
     * The same address is typed into the page and used to ask the server for the code it sent.
     */
    private static final String EMAIL = "new.user@example.com";
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server under the app's files directory.
        server = AppServer.startAndPointApp(new File(RuntimeEnvironment.getApplication().getFilesDir(), "server"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Lets the page's server calls run, up to ten seconds, until done holds. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 100 times, 100 ms apart, for about ten seconds. Each round idles the main
        // looper so replies posted back to it are delivered. The final assert fails the test if
        // time runs out.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The e-mail page as the opening tutorial's e-mail button opens it; the address typed and sent. */
    private static SignUpEmailActivity sendAddress() throws InterruptedException {
        // A plain Activity gives createIntent a context to build the intent from.
        Activity tutorial = Robolectric.buildActivity(Activity.class).setup().get();
        SignUpEmailActivity page = Robolectric.buildActivity(SignUpEmailActivity.class,
                SignUpEmailActivity.createIntent(tutorial, SignInPageEvent.Source.opening_tutorial, null)).setup().get();
        ((EditText) page.findViewById(R.id.emailEditText)).setText(EMAIL);
        page.findViewById(R.id.sendVerificationCodeBtn).performClick();
        // The code boxes only appear once the server has accepted the address and sent a code.
        waitFor(() -> page.findViewById(R.id.verificationCodeLayout) != null);
        return page;
    }

    private static void enterCode(SignUpEmailActivity page, String code) {
        ViewGroup boxes = page.findViewById(R.id.verificationCodeLayout);
        // Types one character per box, so the code needs at least six characters or substring
        // throws.
        for (int i = 0; i < 6; i++) {
            ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        }
        page.findViewById(R.id.continueBtn).performClick();
    }

    /** The settings page's row (its action as the Dart page sends it: "log_out", "delete_account") and the notice's confirm button. */
    private static SettingsFlutterActivity confirmFromSettings(String action) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SettingsFlutterActivity settings = Robolectric.buildActivity(SettingsFlutterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsFlutterActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        // Sends performAction the way the Dart page would: a two-item list of the action and null,
        // with the reply ignored. The engine is looked up under "settings" after the activity's
        // setup.
        new BasicMessageChannel<>(FlutterEngineCache.getInstance().get("settings").getDartExecutor(),
                "dev.flutter.pigeon.pf_flutter_common.SettingsCallbackApi.performAction",
                PigeonSettings.SettingsCallbackApi.getCodec())
                .send(new ArrayList<>(Arrays.asList(action, null)), reply -> { });
        // Idling lets the channel handler run and show its confirmation dialog, which becomes the
        // latest dialog.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.positiveBtn).performClick();
        return settings;
    }

    @Test
    public void aNewAddressSignsUpWithTheMailedCodeAndSignOutEndsTheSession() throws Exception {
        SignUpEmailActivity page = sendAddress();
        String code = server.getSentCode(EMAIL);
        assertNotNull(code);

        enterCode(page, code);
        // When the sign-up succeeds, the page finishes with RESULT_OK and the account is stored as
        // signed in.
        waitFor(page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(YcePreferences.isSignIn());
        assertEquals(EMAIL, YcePreferences.getUserInfo().getEmail());

        confirmFromSettings("log_out");
        // The sign-out clears the flag, then the auth, on the request's thread.
        waitFor(() -> !YcePreferences.isSignIn() && YcePreferences.getUserAuth() == null);
    }

    @Test
    public void deletingTheAccountFromSettingsSignsOut() throws Exception {
        SignUpEmailActivity page = sendAddress();
        enterCode(page, server.getSentCode(EMAIL));
        waitFor(page::isFinishing);

        confirmFromSettings("delete_account");
        // The sign-out clears the flag, then the auth, on the request's thread.
        waitFor(() -> !YcePreferences.isSignIn() && YcePreferences.getUserAuth() == null);
    }

    @Test
    public void aWrongCodeMarksTheBoxesAndSignsNobodyIn() throws Exception {
        SignUpEmailActivity page = sendAddress();
        String code = server.getSentCode(EMAIL);
        // Picks a code that cannot match: if the real code is "000000", it types "111111" instead.
        enterCode(page, code.equals("000000") ? "111111" : "000000");

        ViewGroup boxes = page.findViewById(R.id.verificationCodeLayout);
        // Failure is detected by the first box's background switching to the warning drawable.
        waitFor(() -> shadowOf(boxes.getChildAt(0).getBackground()).getCreatedFromResId() == R.drawable.send_verification_item_warning);
        assertFalse(page.isFinishing());
        assertFalse(YcePreferences.isSignIn());
    }

    @Test
    public void withTheServerDownSignOutAndDeleteKeepTheAccountAndEndTheWait() throws Exception {
        SignUpEmailActivity page = sendAddress();
        enterCode(page, server.getSentCode(EMAIL));
        waitFor(page::isFinishing);

        // Stopping the server after signing in makes the log-out and delete requests fail.
        server.stop();
        try {
            for (String action : new String[] {"log_out", "delete_account"}) {
                // The view model comes from the settings activity's store, so it is the same
                // instance the page updates.
                BaseSettingsViewModel settings = new ViewModelProvider(confirmFromSettings(action)).get(BaseSettingsViewModel.class);
                // The wait ends once an error is set and loading is back to false. Each time, the
                // account must still be signed in.
                waitFor(() -> settings.getError().getValue() != null && !settings.getLoading().getValue());
                assertTrue(YcePreferences.isSignIn());
                assertNotNull(YcePreferences.getUserAuth());
            }
        } finally {
            // The auth state is cleared even if an assert fails, so no signed-in account outlives
            // the test.
            AccountLogoutHelper.INSTANCE.clearAuthState();
        }
    }
}
