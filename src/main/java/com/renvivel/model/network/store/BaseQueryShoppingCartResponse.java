/*
 * Holds a cart identifier and a primitive total quantity, which reads 0 rather than null when
 * unset.
 */
package com.renvivel.model.network.store;

import com.renvivel.model.Model;
import com.pf.common.annotation.FieldsAreNullableByDefault;

@FieldsAreNullableByDefault
public class BaseQueryShoppingCartResponse extends Model {
    public String cartId;
    public int totalQuantity;
}
