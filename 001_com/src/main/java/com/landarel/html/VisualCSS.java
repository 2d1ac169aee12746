package com.landarel.html;

/**
 * CSS values that Swing's {@link javax.swing.text.html.CSS} keeps package-private.
 */
public class VisualCSS {

    /**
     * A CSS font-weight value: 100 to 900, normal being 400 and bold 700.
     */
    public static class FontWeight {
        private int weight;

        public FontWeight() {
        }

        /**
         * Parses a CSS font-weight value.
         * @return the parsed value, or null if the text is no font weight
         */
        public Object parseCssValue(String value) {
            if (value == null) {
                return null;
            }
            FontWeight fw = new FontWeight();
            String v = value.trim().toLowerCase();
            if (v.equals("bold") || v.equals("bolder")) {
                fw.weight = 700;
            } else if (v.equals("normal") || v.equals("lighter")) {
                fw.weight = 400;
            } else {
                try {
                    fw.weight = Integer.parseInt(v);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            return fw;
        }

        public int getValue() {
            return weight;
        }

        public String toString() {
            return String.valueOf(weight);
        }
    }
}
