/*
 * Checks that ShareAccountInfo.fromUserInfo copies the user's id and region, adds the token, the
 * login email and the account source, and returns null when there is no user.
 */
package com.torletro.beautycircle.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renvivel.model.network.account.UserInfo;
import com.torletro.beautycircle.utility.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareAccountInfoTest {

    @Test
    public void sharedInfoKeepsTheUsersFieldsAndAddsTheAccount() {
        UserInfo user = new UserInfo();
        user.id = 42L;
        user.email = "user@example.com";
        user.region = "TW";

        ShareAccountInfo info = ShareAccountInfo.fromUserInfo(user, "token-1", "login@example.com",
                AccountManager.AccountSource.FACEBOOK);

        assertEquals(Long.valueOf(42L), info.id);
        assertEquals("TW", info.region);
        assertEquals("token-1", info.token);
        assertEquals("login@example.com", info.accountEmail);
        // The source is kept as the enum constant's name, a String.
        assertEquals("FACEBOOK", info.accountSource);
        // A null user gives null even though a token and an email are passed; a null source is
        // accepted here.
        assertNull(ShareAccountInfo.fromUserInfo(null, "t", "e", null));
    }
}
