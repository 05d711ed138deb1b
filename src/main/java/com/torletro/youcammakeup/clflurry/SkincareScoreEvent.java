/*
 * Sends twelve skin analysis scores as one event. The Builder holds each score in a public int
 * field that is set through chained setters. send() constructs the event, which reads every field
 * through the Builder's static getters, converts it with String.valueOf and adds it to a base map
 * before finalizeParams. Every key is always sent, because an unset field keeps Java's default of
 * 0.
 */
package com.torletro.youcammakeup.clflurry;

import java.util.Map;

public class SkincareScoreEvent extends FlurryBaseEvent {
    /**
     * The second super argument is 3, and newBaseMap supplies the starting map that the scores are
     * added to.
     */
    public SkincareScoreEvent(Builder builder) {
        super("YMK_Skincare_Score", "3");
        final Map<String, String> params = newBaseMap();

        // Each score is written as its decimal text, so a score of 85 becomes 85 and a negative
        // score keeps its sign, as in -3.
        params.put("age", String.valueOf(Builder.getAge(builder)));
        params.put("skin_health", String.valueOf(Builder.getSkinHealth(builder)));
        params.put("spots", String.valueOf(Builder.getSpots(builder)));
        params.put("wrinkles", String.valueOf(Builder.getWrinkles(builder)));
        params.put("texture", String.valueOf(Builder.getTexture(builder)));
        params.put("dark_circle", String.valueOf(Builder.getDarkCircle(builder)));
        params.put("eyebag", String.valueOf(Builder.getEyebag(builder)));
        params.put("redness", String.valueOf(Builder.getRedness(builder)));
        params.put("oilness", String.valueOf(Builder.getOilness(builder)));
        params.put("pores", String.valueOf(Builder.getPores(builder)));
        params.put("moisture", String.valueOf(Builder.getMoisture(builder)));
        // Because unset fields stay 0, a score that was never set and a score set to 0 reach the
        // event in the same form.
        params.put("radiance", String.valueOf(Builder.getRadiance(builder)));

        finalizeParams(params);
    }

    public static class Builder {
        /**
         * Plain public fields with no range checks; the setters below and direct assignment both
         * feed the values the constructor reads.
         */
        public int age;
        public int skinHealth;
        public int spots;
        public int wrinkles;
        public int texture;
        public int darkCircle;
        public int eyebag;
        public int redness;
        public int oilness;
        public int pores;
        public int moisture;
        public int radiance;

        /**
         * The static getters return the field unchanged; the constructor reads the scores through
         * them rather than through the fields.
         */
        public static int getAge(Builder builder) {
            return builder.age;
        }

        public static int getSkinHealth(Builder builder) {
            return builder.skinHealth;
        }

        public static int getMoisture(Builder builder) {
            return builder.moisture;
        }

        public static int getRadiance(Builder builder) {
            return builder.radiance;
        }

        public static int getSpots(Builder builder) {
            return builder.spots;
        }

        public static int getWrinkles(Builder builder) {
            return builder.wrinkles;
        }

        public static int getTexture(Builder builder) {
            return builder.texture;
        }

        public static int getDarkCircle(Builder builder) {
            return builder.darkCircle;
        }

        public static int getEyebag(Builder builder) {
            return builder.eyebag;
        }

        public static int getRedness(Builder builder) {
            return builder.redness;
        }

        public static int getOilness(Builder builder) {
            return builder.oilness;
        }

        public static int getPores(Builder builder) {
            return builder.pores;
        }

        /**
         * Reads the fields at the moment of the call, so setters called after send() affect only a
         * later send.
         */
        public void send() {
            new SkincareScoreEvent(this).send();
        }

        /**
         * Each setter stores its value and returns this, so calls can be chained before send().
         */
        public SkincareScoreEvent.Builder setAge(int age) {
            this.age = age;
            return this;
        }

        public SkincareScoreEvent.Builder setDarkCircle(int darkCircle) {
            this.darkCircle = darkCircle;
            return this;
        }

        public SkincareScoreEvent.Builder setEyebag(int eyebag) {
            this.eyebag = eyebag;
            return this;
        }

        public SkincareScoreEvent.Builder setMoisture(int moisture) {
            this.moisture = moisture;
            return this;
        }

        public SkincareScoreEvent.Builder setOilness(int oilness) {
            this.oilness = oilness;
            return this;
        }

        public SkincareScoreEvent.Builder setPores(int pores) {
            this.pores = pores;
            return this;
        }

        public SkincareScoreEvent.Builder setRadiance(int radiance) {
            this.radiance = radiance;
            return this;
        }

        public SkincareScoreEvent.Builder setRedness(int redness) {
            this.redness = redness;
            return this;
        }

        public SkincareScoreEvent.Builder setSkinHealth(int skinHealth) {
            this.skinHealth = skinHealth;
            return this;
        }

        public SkincareScoreEvent.Builder setSpots(int spots) {
            this.spots = spots;
            return this;
        }

        public SkincareScoreEvent.Builder setTexture(int texture) {
            this.texture = texture;
            return this;
        }

        public SkincareScoreEvent.Builder setWrinkles(int wrinkles) {
            this.wrinkles = wrinkles;
            return this;
        }
    }
}
