/*
 * Supplies value restrictions for names typed by the user. One shared instance rejects null, empty
 * or blank values. Two restrictions carry their own state: one checks against a list of taken
 * names, the other against a previous name. Each restriction pairs its check with a localized
 * error message looked up by key.
 */
package com.landarel.client.util;

import com.landarel.util.ValueRestriction;

/**
 * Restrictions on the names the user enters.
 */
public class ClientRestrictions {
    /**
     * One stateless instance is shared by every caller of getNotEmptyNameRestriction.
     */
    private static final ValueRestriction NOT_EMPTY_NAME = new NotEmptyNameRestriction();

    private ClientRestrictions() {
    }

    public static ValueRestriction getNotEmptyNameRestriction() {
        return NOT_EMPTY_NAME;
    }

    /**
     * The name may not be empty or blank.
     */
    public static class NotEmptyNameRestriction implements ValueRestriction {
        public boolean check(Object value) {
            // Any object is judged by its toString; trimming makes "  " fail while " a " passes.
            return value != null && value.toString().trim().length() > 0;
        }

        public String getErrorMessage() {
            return Inter.get("restriction.emptyName");
        }
    }

    /**
     * The name may not be one of the given names (null entries are skipped).
     */
    public static class UniqueNameRestriction implements ValueRestriction {
        private String[] names;

        public UniqueNameRestriction(String[] names) {
            this.names = names;
        }

        public boolean check(Object value) {
            // With no name list or a null value the check passes, so null is left to other
            // restrictions.
            if (names == null || value == null) {
                return true;
            }
            for (int i = 0; i < names.length; i++) {
                // Comparison is exact and case-sensitive: "Doc" passes against {"doc"}. A null
                // entry never equals a string, so it is skipped.
                if (value.toString().equals(names[i])) {
                    return false;
                }
            }
            return true;
        }

        public String getErrorMessage() {
            return Inter.get("restriction.uniqueName");
        }
    }

    /**
     * The name must differ from the old name.
     */
    public static class NewNameRestriction implements ValueRestriction {
        private String oldName;

        public NewNameRestriction(String oldName) {
            this.oldName = oldName;
        }

        public boolean check(Object value) {
            // A null value passes; otherwise the value fails only when its text equals the old
            // name exactly.
            return value == null || !value.toString().equals(oldName);
        }

        public String getErrorMessage() {
            return Inter.get("restriction.newName");
        }
    }
}
