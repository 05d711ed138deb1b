/*
 * Deprecated holder of a product list. Its ProductDetail adds nothing to
 * QueryProductBySkuResponse, so each entry has exactly those fields.
 */
package com.renvivel.model.network.store;

import com.renvivel.model.Model;
import com.pf.common.annotation.FieldsAreNullableByDefault;

import java.util.List;

@FieldsAreNullableByDefault
@Deprecated
public class QueryProductResponse extends Model {
    public List<ProductDetail> products;

    @Deprecated
    public static class ProductDetail extends QueryProductBySkuResponse {
    }
}
