/*
 * Enumerates four action kinds, each carrying a string label identical to its constant name; all()
 * returns a fresh array of them in declaration order.
 */
package com.torletro.youcammakeup.clflurry;

public enum ActionName {
        Shopping("Shopping"),
        MoreInfo("MoreInfo"),
        FreeSample("FreeSample"),
        Hidden("Hidden");
        private final String label;

        ActionName(String value) {
            label = value;
        }

        public String getLabel() {
            return label;
        }

        public static ActionName[] all() {
            return new ActionName[]{Shopping, MoreInfo, FreeSample, Hidden};
        }

    }
