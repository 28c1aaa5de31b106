/*
 * Holds one news entry about a filter, filled through BaseModel's column-name setter: ids, a
 * reference, applications text, a NewsCategory decoded from the integer type column, and the
 * creation date kept as a string.
 */
package tn.com.misfat.cataloguemisfat2.models;

public class News implements BaseModel {
    private int m_ID,
                m_FilterID;
    private String m_Ref,
                   m_Apps;
    private NewsCategory m_Cat;
    private String m_Date;

    //region BaseModel method implementation
    @Override
    public int getFieldTypeForColumnName(String col) {
        // Three columns are integers, including type, which setFieldValue turns into a
        // NewsCategory; unknown names give -1.
        switch (col) {
            case "id":
            case "filterID":
            case "type":
                return FIELD_TYPE_INTEGER;
            case "ref":
            case "apps":
            case "dateCreate":
                return FIELD_TYPE_STRING;
            default:
                return -1;
        }
    }

    @Override
    public void setFieldValue(String col, Object o) {
        if (col.equals("id")) {
            m_ID = (int) o;
        } else if (col.equals("filterID")) {
            m_FilterID = (int) o;
        } else if (col.equals("ref")) {
            m_Ref =  (String) o;
        } else if (col.equals("apps")) {
            m_Apps =  (String) o;
        } else if (col.equals("type")) {
            // The integer is looked up with NewsCategory.fromCatID, so values outside 1 to 4 leave
            // m_Cat null; a null value throws on unboxing.
            m_Cat =  NewsCategory.fromCatID((int) o);
        } else if (col.equals("dateCreate")) {
            m_Date =  (String) o;
        }
    }
    //endregion

    //region Getters
    public int getID() {return m_ID;}
    public int getFilterID() {return m_FilterID;}
    public String getRef() {return m_Ref;}
    public String getApps() {return m_Apps;}
    public NewsCategory getCat() {return m_Cat;}
    public String getDate() {return m_Date;}
    //endregion
}
