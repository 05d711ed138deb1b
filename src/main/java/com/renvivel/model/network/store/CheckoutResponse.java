/*
 * Single-field holder for a target URL string, which is null until assigned.
 */
package com.renvivel.model.network.store;

import com.renvivel.model.Model;
import com.pf.common.annotation.FieldsAreNullableByDefault;

@FieldsAreNullableByDefault
public class CheckoutResponse extends Model {
    public String targetUrl;
}
