/*
 * Minimal product holder that carries only a product identifier string, null by default.
 */
package com.renvivel.model.network.store;

import com.renvivel.model.Model;
import com.pf.common.annotation.FieldsAreNullableByDefault;

@FieldsAreNullableByDefault
public class Product extends Model {
    public String productId;
}
