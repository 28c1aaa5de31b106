/*
 * Holds one vehicle application of a filter: a vehicle id plus brand, model, series, vehicle,
 * specs and date-range strings, filled through BaseModel's column-name setter and read back
 * through getters. The dates stay the strings they were stored as, and no parsing happens here.
 */
package tn.com.misfat.cataloguemisfat2.models;

public class FilterInfosApp implements BaseModel {
    /**
     * Defaults to 0 until a vehicleID column is stored; the string fields default to null.
     */
    private int m_VehicleID;
    private String m_Brand,
                   m_Model,
                   m_Series,
                   m_Vehicle,
                   m_Specs,
                   m_DateFrom,
                   m_DateUpTo;

    //region BaseModel method implementation
    @Override
    public int getFieldTypeForColumnName(String col) {
        switch (col) {
            case "vehicleID":
                return FIELD_TYPE_INTEGER;
            case "brand":
            case "model":
            case "series":
            case "vehicle":
            case "specs":
            case "dateFrom":
            case "dateUpTo":
                return FIELD_TYPE_STRING;
            default:
                // Names outside the eight listed columns give -1.
                return -1;
        }
    }

    @Override
    public void setFieldValue(String col, Object o) {
        // Column names are matched case-sensitively, and unmatched names are ignored without
        // error.
        if (col.equals("vehicleID")) {
            // The value must be an Integer object: unboxing a null throws NullPointerException,
            // and any other type throws ClassCastException.
            m_VehicleID = (int) o;
        } else if (col.equals("brand")) {
            m_Brand = (String) o;
        } else if (col.equals("model")) {
            m_Model =  (String) o;
        } else if (col.equals("series")) {
            m_Series =  (String) o;
        } else if (col.equals("vehicle")) {
            m_Vehicle =  (String) o;
        } else if (col.equals("specs")) {
            m_Specs =  (String) o;
        } else if (col.equals("dateFrom")) {
            m_DateFrom =  (String) o;
        } else if (col.equals("dateUpTo")) {
            m_DateUpTo =  (String) o;
        }
    }
    //endregion

    //region Getters
    public int getVehicleID() {return m_VehicleID;}
    public String getBrand() {return m_Brand;}
    public String getModel() {return m_Model;}
    public String getSeries() {return m_Series;}
    public String getVehicle() {return m_Vehicle;}
    public String getSpecs() {return m_Specs;}
    public String getDateFrom() {return m_DateFrom;}
    public String getDateUpTo() {return m_DateUpTo;}
    //endregion
}
