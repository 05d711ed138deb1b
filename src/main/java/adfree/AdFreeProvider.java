package adfree;

/**
 * Where the ad code learns whether the user is ad-free: IAPInfo hands its isAdFree as the
 * supplier.
 */
public final class AdFreeProvider {
    private AdFreeProvider() {
    }

    /** Answers whether ads are to be left out now. */
    public interface AdFreeSupplier {
        boolean isAdFree();
    }
}
