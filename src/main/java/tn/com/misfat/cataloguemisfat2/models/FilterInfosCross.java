/*
 * Holds one cross-reference pair, a brand name and a cross reference, filled from the name and ref
 * columns through BaseModel.
 */
package tn.com.misfat.cataloguemisfat2.models;

public class FilterInfosCross implements BaseModel {
    private String m_BrandName,
                   m_CrossRef;

    //region BaseModel method implementation
    @Override
    public int getFieldTypeForColumnName(String col) {
        switch (col) {
            case "name":
            case "ref":
                return FIELD_TYPE_STRING;
            default:
                return -1;
        }
    }

    @Override
    public void setFieldValue(String col, Object o) {
        // Only these two string columns are kept; any other name is ignored, and a null value is
        // stored as null.
        if (col.equals("name")) {
            m_BrandName = (String) o;
        } else if (col.equals("ref")) {
            m_CrossRef =  (String) o;
        }
    }
    //endregion

    //region Getters
    public String getBrandName() {return m_BrandName;}
    public String getCrossRef() {return m_CrossRef;}
    //endregion
}
