package com.renvivel.model.network.account;

import android.net.Uri;

import com.renvivel.model.Model;
import com.pf.common.annotation.FieldsAreNullableByDefault;

/**
 * The signed-in account's profile as the account server returns it; absent keys stay null.
 */
@FieldsAreNullableByDefault
public class UserInfo extends Model {
    public Long id;
    public String email;
    public String region;
    public Uri avatarUrl;
    public Credit credit;
}
