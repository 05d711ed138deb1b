/*
 * Describes one shop promotion entry as eight immutable fields: an id, image and thumbnail URLs,
 * an action link, a promotion place, an in-place flag, and a second image URL and link for the
 * not-in-place case. Items are built through ShopItemBuilder, whose static getters feed the
 * ShopItem constructor, or through a private no-argument constructor that no shown code calls.
 * Only the id has a public getter. PromotionPlace pairs two placement constants with their type
 * names.
 */
package com.torletro.youcammakeup.unit.event.shop;

import com.pf.common.gson.Gsonlizable;

@Gsonlizable
public class ShopItem {

    private final String guid;

    private final String actionImageURL;

    private final String thumbnailURL;

    private final String actionLink;

    private final String promotionPlace;

    private final boolean inplace;

    private final String notInplaceActionImageURL;

    private final String notInplaceActionLink;

    /**
     * Gives every field a non-null value (empty strings and false). No shown code calls it, so
     * outside code can reach it only through reflection.
     */
    private ShopItem() {
        this.guid = "";
        this.actionImageURL = "";
        this.thumbnailURL = "";
        this.actionLink = "";
        this.promotionPlace = "";
        this.inplace = false;
        this.notInplaceActionImageURL = "";
        this.notInplaceActionLink = "";
    }

    /**
     * Reads each builder field once through the static getters, so later changes to the builder do
     * not reach this item. Fields the builder never set stay null here, unlike on the no-argument
     * path.
     */
    public ShopItem(ShopItemBuilder builder) {
        guid = ShopItemBuilder.getGuid(builder);
        actionImageURL = ShopItemBuilder.getActionImageURL(builder);
        thumbnailURL = ShopItemBuilder.getThumbnailURL(builder);
        actionLink = ShopItemBuilder.getActionLink(builder);
        promotionPlace = ShopItemBuilder.getPromotionPlace(builder);
        inplace = ShopItemBuilder.isInplace(builder);
        notInplaceActionImageURL = ShopItemBuilder.getNotInplaceActionImageURL(builder);
        notInplaceActionLink = ShopItemBuilder.getNotInplaceActionLink(builder);
    }

    public String getGuid() {
        return guid;
    }

    public enum PromotionPlace {
        PROMOTE_NATURAL("Makeup Cam/Nature"),
        PROMOTE_COSTUME("Costume");

        /**
         * Returns a new array on each call, in declaration order, so a caller may change it
         * without affecting the enum or other callers.
         */
        public static PromotionPlace[] allValues() {
            return new PromotionPlace[]{
                    PROMOTE_NATURAL, PROMOTE_COSTUME};
        }

        private PromotionPlace(String typeName) {
            this.typeName = typeName;
        }

        public String getTypeName() {
            return typeName;
        }

        private final String typeName;
    }

    /**
     * guid is the only required value and is fixed at construction. Every setter returns the
     * builder for chaining, and build can be called more than once, each call making a separate
     * item from the values set so far.
     */
    public static final class ShopItemBuilder {
        public final String guid;

        public String actionImageURL;

        public String thumbnailURL;

        public String actionLink;

        /**
         * Held as a plain String; no shown code converts it to PromotionPlace or checks it against
         * that enum.
         */
        public String promotionPlace;

        public boolean inplace;

        public String notInplaceActionImageURL;

        public String notInplaceActionLink;

        public ShopItemBuilder(String guid) {
            this.guid = guid;
        }

        /**
         * These static accessors take the builder as an argument; the ShopItem constructor uses
         * them to read each field.
         */
        public static String getGuid(ShopItemBuilder builder) {
            return builder.guid;
        }

        public static String getActionImageURL(ShopItemBuilder builder) {
            return builder.actionImageURL;
        }

        public static String getThumbnailURL(ShopItemBuilder builder) {
            return builder.thumbnailURL;
        }

        public static String getActionLink(ShopItemBuilder builder) {
            return builder.actionLink;
        }

        public static String getPromotionPlace(ShopItemBuilder builder) {
            return builder.promotionPlace;
        }

        public static boolean isInplace(ShopItemBuilder builder) {
            return builder.inplace;
        }

        public static String getNotInplaceActionImageURL(ShopItemBuilder builder) {
            return builder.notInplaceActionImageURL;
        }

        public static String getNotInplaceActionLink(ShopItemBuilder builder) {
            return builder.notInplaceActionLink;
        }

        public ShopItem build(){
            return new ShopItem(this);
        }

        public ShopItemBuilder setActionImageURL(String actionImageURL) {
            this.actionImageURL = actionImageURL;
            return this;
        }

        public ShopItemBuilder setThumbnailURL(String thumbnailURL) {
            this.thumbnailURL = thumbnailURL;
            return this;
        }

        public ShopItemBuilder setActionLink(String actionLink) {
            this.actionLink = actionLink;
            return this;
        }

        public ShopItemBuilder setPromotionPlace(String promotionPlace) {
            this.promotionPlace = promotionPlace;
            return this;
        }

        public ShopItemBuilder setInplace(boolean inplace) {
            this.inplace = inplace;
            return this;
        }

        public ShopItemBuilder setNotInplaceActionImageURL(String notInplaceActionImageURL) {
            this.notInplaceActionImageURL = notInplaceActionImageURL;
            return this;
        }

        public ShopItemBuilder setNotInplaceActionLink(String notInplaceActionLink) {
            this.notInplaceActionLink = notInplaceActionLink;
            return this;
        }
    }
}
