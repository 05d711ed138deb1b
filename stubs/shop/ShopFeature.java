// Stand-in for the product shop's availability switch (the maker's shopping service): no shop is offered here.
package shop;

/** Whether the in-app product shop is offered; this build has no shop, so its entries stay hidden. */
public final class ShopFeature {

    private ShopFeature() {
    }

    public static boolean isEnabled() {
        return false;
    }

    /** Whether the shop carries products of the given tag; none without a shop. */
    public static boolean isSupported(String tag) {
        return false;
    }
}
