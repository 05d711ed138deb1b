/*
 * Extends the per-SKU product fields with a list of further QueryProductBySkuResponse entries, one
 * level nested.
 */
package com.renvivel.model.network.store;

import com.pf.common.annotation.FieldsAreNullableByDefault;

import java.util.List;

@FieldsAreNullableByDefault
public class QueryProductByLookResponse extends QueryProductBySkuResponse {
    public List<QueryProductBySkuResponse> productRefs;
}
