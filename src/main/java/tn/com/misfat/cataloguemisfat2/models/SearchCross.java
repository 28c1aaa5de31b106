/*
 * Holds one cross-reference search result, a filter id and three strings, filled through
 * BaseModel's column-name setter.
 */
package tn.com.misfat.cataloguemisfat2.models;

public class SearchCross implements BaseModel {
    private int m_FilterID;
    private String m_Brand,
                   m_Ref,
                   m_Misfat;

    /**
     * Starts with -1 and empty strings, so getters return -1 or empty for columns never stored
     * rather than 0 or null; a column stored with a null value still overwrites them with null.
     */
    public SearchCross() {
        m_FilterID = -1;
        m_Brand = "";
        m_Ref = "";
        m_Misfat = "";
    }

    //region BaseModel method implementation
    @Override
    public int getFieldTypeForColumnName(String col) {
        switch (col) {
            case "filterID":
                return FIELD_TYPE_INTEGER;
            case "brand":
            case "crossRef":
            case "misfatRef":
                return FIELD_TYPE_STRING;
            default:
                return -1;
        }
    }

    @Override
    public void setFieldValue(String col, Object o) {
        if (col.equals("filterID")) {
            m_FilterID = (int) o;
        } else if (col.equals("brand")) {
            m_Brand =  (String) o;
        } else if (col.equals("crossRef")) {
            // The crossRef column lands in m_Ref, which is read back through getRef.
            m_Ref = (String) o;
        } else if (col.equals("misfatRef")) {
            m_Misfat =  (String) o;
        }
    }
    //endregion

    //region Getters
    public int getFilterID() {return m_FilterID;}
    public String getBrand() {return m_Brand;}
    public String getRef() {return m_Ref;}
    public String getMisfat() {return m_Misfat;}
    //endregion
}
