package app.ads;

/**
 * Mutable holder of three ints; each setter returns this so calls can be chained.
 */
public class TripleIntBuilder {
    public int first;
    public int second;
    public int third;

    public TripleIntBuilder setFirst(int value) {
        this.first = value;
        return this;
    }

    public TripleIntBuilder setSecond(int value) {
        this.second = value;
        return this;
    }

    public TripleIntBuilder setThird(int value) {
        this.third = value;
        return this;
    }

    /** The three ints of an ad unit's layouts: the native layout, the Google native layout and the banner layout. */
    public TripleIntBuilder setNativeLayout(int layoutId) {
        return setFirst(layoutId);
    }

    public TripleIntBuilder setGoogleNativeLayout(int layoutId) {
        return setSecond(layoutId);
    }

    public TripleIntBuilder setBannerLayout(int layoutId) {
        return setThird(layoutId);
    }

    /** A unit of one native layout (the launcher's center ad item). */
    public TripleIntBuilder fromLayout(int layoutId) {
        return setNativeLayout(layoutId);
    }
}
