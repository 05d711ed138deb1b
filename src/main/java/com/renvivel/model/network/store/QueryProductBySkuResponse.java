/*
 * Holds one product's descriptive, pricing and availability fields as flat public members. A
 * nested SkinCareScore groups four Score ranges, each with a minimum and a maximum.
 */
package com.renvivel.model.network.store;

import com.renvivel.model.Model;
import com.pf.common.annotation.FieldsAreNullableByDefault;

import java.util.ArrayList;

@FieldsAreNullableByDefault
public class QueryProductBySkuResponse extends Model {
    public ArrayList<String> badges;
    public String brandId;
    public String brandImageUrl;
    public String brandName;
    public String detailUrl;
    /**
     * Prices are kept only as strings, in raw and formatted forms, with no numeric conversion in
     * this class.
     */
    public String formattedOriginalPrice;
    public String formattedSellingPrice;
    public String imageUrl;
    /**
     * These flags and valid are primitive booleans, so an unset value reads false, unlike the
     * nullable reference fields.
     */
    public boolean isAbleToAddToCart;
    public boolean isBuyable;
    public boolean isSoldOut;
    public String lookGuid;
    public String originalPrice;
    public String postId;
    public String productDesc;
    public String productDetailUrl;
    public String productId;
    public String productName;
    public String productType;
    public String productUrl;
    public String purchaseUrl;
    public String sellingPrice;
    public SkinCareScore skinCareScore;
    public ArrayList<String> skinTypes;
    public String skuGuid;
    public String skuItemGuid;
    public String skuType;
    public String sourceType;
    public boolean valid;
    public String ycsUrl;

    /**
     * Each upper-case field holds one skin category's Score. Any of the four may be null.
     */
    public static final class SkinCareScore extends Model {
        public Score DARK_CIRCLE;
        public Score TEXTURE;
        public Score WRINKLE;
        public Score SPOT;
    }

    public static final class Score extends Model {
        /**
         * Both bounds are primitive ints defaulting to 0. Nothing here checks that minScore does
         * not exceed maxScore.
         */
        public int maxScore;
        public int minScore;
    }
}
