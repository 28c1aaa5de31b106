/*
 * Holds one vehicle row: its id, name, power and engine code, plus category, brand, model and
 * series ids and a cabin flag. getFieldTypeForColumnName classifies each column, and setFieldValue
 * stores it, turning is_cabin from an integer into a boolean.
 */
package tn.com.misfat.cataloguemisfat2.models;

public class Vehicle implements BaseModel {
    private int id;
    private String name,
                   power,
                   engineCode;
    private int categoryID,
                brandID,
                modelID,
                seriesID;
    private boolean isCabin;

    //region BaseModel method implementation
    @Override
    public int getFieldTypeForColumnName(String col) {
        // Six columns are integers, is_cabin included; their names must match exactly, e.g. catID,
        // not categoryID.
        if (col.equals("id") ||
            col.equals("catID") ||
            col.equals("brandID") ||
            col.equals("modelID") ||
            col.equals("seriesID") ||
            col.equals("is_cabin"))
            return FIELD_TYPE_INTEGER;
        if (col.equals("name") ||
            col.equals("power") ||
            col.equals("engineCode"))
            return FIELD_TYPE_STRING;
        // Unknown names give FIELD_TYPE_NULL (0) here, where most other models return -1.
        return FIELD_TYPE_NULL;
    }

    @Override
    public void setFieldValue(String col, Object o) {
        if (col.equals("id")) {
            id = (int) o;
        } else if (col.equals("name")) {
            name = (String) o;
        } else if (col.equals("catID")) {
            // The catID column fills categoryID, which is read through getCategoryID.
            categoryID = (int) o;
        } else if (col.equals("brandID")) {
            brandID = (int) o;
        } else if (col.equals("modelID")) {
            modelID = (int) o;
        } else if (col.equals("seriesID")) {
            seriesID = (int) o;
        } else if (col.equals("power")) {
            power = (String) o;
        } else if (col.equals("engineCode")) {
            engineCode = (String) o;
        } else if (col.equals("is_cabin")) {
            // Only exactly 1 sets the flag, so 0, 2 or -1 all read as false; a null value throws
            // on unboxing.
            isCabin = (int) o == 1;
        }
    }
    //endregion

    //region Getters
    public int getId() { return id; }
    public String getName() { return name; }
    public int getCategoryID() { return categoryID; }
    public int getBrandID() { return brandID; }
    public int getModelID() { return modelID; }
    public int getSeriesID() { return seriesID; }
    public String getPower() { return power; }
    public String getEngineCode() { return engineCode; }
    public boolean isCabin() { return isCabin; }
    //endregion
}
