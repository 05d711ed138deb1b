/*
 * Extends user info with a token, account email and account source; the factory copies a UserInfo
 * through its string form, then sets those three fields.
 */
package com.torletro.beautycircle.model;

import com.torletro.beautycircle.utility.AccountManager;
import com.renvivel.model.Model;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.annotation.FieldsAreNullableByDefault;

@FieldsAreNullableByDefault
public class ShareAccountInfo extends UserInfo {
    public String token;
    public String accountEmail;
    public String accountSource;

    public static ShareAccountInfo fromUserInfo(UserInfo userInfo, String token, String accountEmail, AccountManager.AccountSource accountSource) {
        // A null userInfo gives null.
        if(userInfo == null) {
            return null;
        }

        // Copies the user data by parsing userInfo's toString output as a ShareAccountInfo; a null
        // result skips the extra fields and is returned as is.
        ShareAccountInfo shareAccountInfo = Model.parseModel(ShareAccountInfo.class, userInfo.toString());
        if(shareAccountInfo != null) {
            shareAccountInfo.token = token;
            shareAccountInfo.accountEmail = accountEmail;
            // Keeps the source's string form, and null for a null source.
            shareAccountInfo.accountSource = (accountSource != null) ? accountSource.toString() : null;
        }

        return shareAccountInfo;
    }
}
