/*
 * Adds no fields, so it carries exactly the QueryShoppingCartResponse cart fields.
 */
package com.renvivel.model.network.store;

import com.pf.common.annotation.FieldsAreNullableByDefault;

@FieldsAreNullableByDefault
public class AddProductResponse extends QueryShoppingCartResponse {
}
