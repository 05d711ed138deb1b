package com.pf.ymk.model;

/**
 * The makeup data model: colours, palettes, patterns and looks, as the templates and the database
 * describe them.
 */
public final class YMKPrimitiveData {

    private YMKPrimitiveData() {
    }

    /**
     * One colour of a makeup item; -1 marks a colour that is not set yet.
     */
    public static class MakeupColor {
        private int color;

        public MakeupColor(int color) {
            this.color = color;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }
    }
}
