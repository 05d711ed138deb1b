/*
 * Holds an immutable set of five int parameters built with ParamConfigBuilder, and any value left
 * unset stays -1. DEFAULT is a config with all five set to -1. build copies the builder's current
 * values, so later setter calls on the same builder leave configs already built unchanged, and one
 * builder can produce several configs.
 */
package com.torletro.youcammakeup.utility;

public class ParamConfig {
    public static final ParamConfig DEFAULT = new ParamConfigBuilder().build();
    
    public final int first;
    public final int second;
    public final int third;
    public final int fourth;
    public final int fifth;

    private ParamConfig(ParamConfigBuilder builder) {
        first = builder.first;
        second = builder.second;
        third = builder.third;
        fourth = builder.fourth;
        fifth = builder.fifth;
    }

    /**
     * Setters return the builder so calls chain; new ParamConfigBuilder().setFirst(3).build()
     * gives first 3 and the other four -1.
     */
    public static class ParamConfigBuilder {
        private int first = -1;
        private int second = -1;
        private int third = -1;
        private int fourth = -1;
        private int fifth = -1;

        public ParamConfigBuilder setFirst(final int first) {
            this.first = first;
            return this;
        }

        public ParamConfigBuilder setSecond(final int second) {
            this.second = second;
            return this;
        }

        public ParamConfigBuilder setThird(final int third) {
            this.third = third;
            return this;
        }

        public ParamConfigBuilder setFourth(final int fourth) {
            this.fourth = fourth;
            return this;
        }

        public ParamConfigBuilder setFifth(final int fifth) {
            this.fifth = fifth;
            return this;
        }

        public ParamConfig build() {
            return new ParamConfig(this);
        }
    }
}
