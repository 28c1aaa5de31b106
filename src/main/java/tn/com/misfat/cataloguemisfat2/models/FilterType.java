/*
 * Enumerates filter types, each keyed by a single character stored in the database and paired with
 * an R.string id; fromCode and fromString map stored codes back to constants.
 */
package tn.com.misfat.cataloguemisfat2.models;

import tn.com.misfat.cataloguemisfat2.R;

public enum FilterType {
    OIL('H', R.string.filter_type_oil),
    DIESEL('G', R.string.filter_type_diesel),
    AIR('A', R.string.filter_type_air),
    PETROL('E', R.string.filter_type_petrol),
    CABIN('R', R.string.filter_type_cabin),
    DRYING('D', R.string.filter_type_drying),
    WATER('O', R.string.filter_type_water),
    KEY('C', R.string.filter_type_key),
    IONIZER('I', R.string.filter_type_ionizer),
    UREA('U', R.string.filter_type_urea);

    private char codeInDB;
    private int resString;

    FilterType(char codeInDB, int resString) {
        this.codeInDB = codeInDB;
        this.resString = resString;
    }

    public char getCodeInDB() {return codeInDB;}
    public int getResString() {return resString;}

    /**
     * Scans the ten constants in order; a character matching none of them returns null.
     */
    public static FilterType fromCode(char codeInDB) {
        for (FilterType type : FilterType.values()) {
            if (type.getCodeInDB() == codeInDB)
                return type;
        }
        return null;
    }

    public static FilterType fromString(String str) {
        // Only the first character is read, so "AB" resolves like "A" to AIR; null or empty input
        // throws.
        return FilterType.fromCode(str.charAt(0));
    }
}
