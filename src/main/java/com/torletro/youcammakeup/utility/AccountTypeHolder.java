package com.torletro.youcammakeup.utility;

import android.app.Activity;
import android.text.TextUtils;

import com.renvivel.model.network.account.UserInfo;
import com.renvivel.yce.model.AccountType;
import com.torletro.beautycircle.utility.AccountManager;

import request.signing.YcePreferences;

/**
 * Which account the user is signed in with now (the credit features and the launcher's account
 * reload ask it), and a safe way back to an activity's UI thread for the account steps.
 */
public final class AccountTypeHolder {
    public static final AccountTypeHolder instance = new AccountTypeHolder();

    private AccountTypeHolder() {
    }

    /**
     * The YCE account first; else a Beauty Circle account, verified when it has an e-mail address
     * (an unverified one, such as a Facebook sign-in, is asked for its e-mail); else none.
     */
    public AccountType getAccountType() {
        if (YcePreferences.isSignIn()) {
            return AccountType.YceAccount;
        }
        if (TextUtils.isEmpty(AccountManager.getAccountToken())) {
            return AccountType.NoAccount;
        }
        UserInfo info = AccountManager.getAccountInfo();
        return info != null && !TextUtils.isEmpty(info.email) ? AccountType.VerifiedBcAccount : AccountType.UnverifiedBcAccount;
    }

    /**
     * Runs the step on the activity's UI thread; nothing runs once the activity is finishing or
     * destroyed (network callbacks arrive on other threads, possibly after the screen is gone).
     */
    public void runOnUiThreadSafe(Activity activity, Runnable runnable) {
        activity.runOnUiThread(() -> {
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                runnable.run();
            }
        });
    }
}
