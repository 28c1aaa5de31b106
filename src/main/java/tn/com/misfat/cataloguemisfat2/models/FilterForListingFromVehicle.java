/*
 * Holds one filter entry listed for a vehicle, filled by column name through BaseModel; typeCode
 * is converted to a FilterType and the dates are kept as raw strings.
 */
package tn.com.misfat.cataloguemisfat2.models;

public class FilterForListingFromVehicle implements BaseModel {
    private int filterID;
    private String specs,
                   ref;
    private FilterType type;
    private String dateFrom,
                   dateUpTo;

    //region BaseModel method implementation
    @Override
    public int getFieldTypeForColumnName(String col) {
        // Only filterID is an integer; every other name, including unknown ones, reports
        // FIELD_TYPE_STRING instead of -1.
        switch (col) {
            case "filterID":
                return FIELD_TYPE_INTEGER;
            default:
                return FIELD_TYPE_STRING;
        }
    }

    @Override
    public void setFieldValue(String col, Object o) {
        if (col.equals("filterID")) {
            filterID = (int) o;
        } else if (col.equals("specs")) {
            specs = (String) o;
        } else if (col.equals("ref")) {
            ref =  (String) o;
        } else if (col.equals("typeCode")) {
            // Uses the same first-character lookup as Filter: an unmatched code yields a null
            // type, and a null or empty string throws.
            type = FilterType.fromString((String) o);
        } else if (col.equals("dateFrom")) {
            dateFrom =  (String) o;
        } else if (col.equals("dateUpTo")) {
            dateUpTo = (String) o;
        }
    }
    //endregion

    //region Getters
    public int getFilterID() {return filterID;}
    public String getSpecs() {return specs;}
    public String getRef() {return ref;}
    public FilterType getType() {return type;}
    public String getDateFrom() {return dateFrom;}
    public String getDateUpTo() {return dateUpTo;}
    //endregion
}
