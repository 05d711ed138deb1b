/*
 * Adds a double amount, 0.0 when unset, and a product list to the base cart id and quantity.
 */
package com.renvivel.model.network.store;

import com.pf.common.annotation.FieldsAreNullableByDefault;

import java.util.List;

@FieldsAreNullableByDefault
public class QueryShoppingCartResponse extends BaseQueryShoppingCartResponse {
    public double amount;
    public List<Product> products;
}
