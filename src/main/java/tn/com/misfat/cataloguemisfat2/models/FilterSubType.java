/*
 * Maps each filter shape code stored in the catalogue database to its display string and to the
 * labels of its four dimension rows. fromCode scans the constants in declaration order and returns
 * the first whose code equals the given one, falling back to UNDEFINED. Callers then read
 * getStringRes for the shape's name and getDimsLabelsRes for the row labels.
 */
package tn.com.misfat.cataloguemisfat2.models;

import tn.com.misfat.cataloguemisfat2.R;

public enum FilterSubType {
    /**
     * Each array holds four label ids in row order D1, D2, D3, D4, and a 0 entry marks a row the
     * shape lacks, as in FLAT's third entry.
     */
    OVAL("OVAL", R.string.filter_shape_oval, new int[] {R.string.D1_2, R.string.D2_2, R.string.D3_3, R.string.H}),
    FLAT("FLAT", R.string.filter_shape_flat, new int[] {R.string.D1_2, R.string.D2_2, 0, R.string.H}),
    ROUND("ROUND", R.string.filter_shape_round, new int[] {R.string.D1_1, R.string.D2_1, R.string.D3_1, R.string.H}),
    SPIN_ON_FILTER("SPIN_ON", R.string.filter_shape_spin_on_filter, new int[] {R.string.D1_1, R.string.D2_3, R.string.D3_2, R.string.d4}),
    IN_LINE_FILTER("IN_LINE", R.string.filter_shape_in_line_filter, new int[] {R.string.D1_1, R.string.D2_4, 0, R.string.H}),
    FILTER_ELEMENT("ELEMENT", R.string.filter_shape_filter_element, new int[] {R.string.D1_1, R.string.D2_1, R.string.D3_1, R.string.H}),
    NO_DEMOUNTABLE_FILTER_ELEMENT("NO_DEMOUNTABLE", R.string.filter_shape_no_demountable_filter_element, new int[] {R.string.D1_1, R.string.D2_1, 0, R.string.H}),
    IONISER("IONISER", R.string.filter_shape_ioniser, new int[] {R.string.D1_2, R.string.D2_2, 0, R.string.H}),
    ROTOR_FOR_OIL_EXTRACTOR("ROTOR", R.string.filter_shape_rotor_for_oil_extractor, new int[] {R.string.D1_1, R.string.D2_1, 0, R.string.H}),
    /**
     * UNDEFINED has 0 in all four positions, so none of its dimension rows has a label.
     */
    UNDEFINED("", R.string.filter_shape_undefined, new int[] {0, 0, 0, 0});

    private String codeInDB;
    private int stringRes;
    private int[] dimsLabelsRes;

    FilterSubType(String codeInDB, int stringRes, int[] dimsLabelsRes) {
        this.codeInDB = codeInDB;
        this.stringRes = stringRes;
        this.dimsLabelsRes = dimsLabelsRes;
    }

    public int getStringRes() {return stringRes;}
    /**
     * Labels of the dimension rows D1 to D4; 0 where the shape has no such row.
     */
    public int[] getDimsLabelsRes() {return dimsLabelsRes;}

    /**
     * Unknown and null codes give UNDEFINED.
     */
    public static FilterSubType fromCode(String codeInDB) {
        for (FilterSubType type : FilterSubType.values()) {
            // equals is called on the constant's code and not on the argument, so a null argument
            // matches nothing and reaches the UNDEFINED return instead of throwing.
            if (type.codeInDB.equals(codeInDB))
                return type;
        }
        return UNDEFINED;
    }
}
