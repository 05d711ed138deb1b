package app.ads;

/**
 * Mutable holder of three ints; each setter returns this so calls can be chained. An ad unit's
 * layouts (AdConfig): first the native layout, second the Google native layout, third the banner layout.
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
}
