/*
 * Holds one filter sub-type entry: an id, the FilterType decoded from typeCode, the FilterSubType
 * built from subTypeCode, and an optional figure blob, all filled through BaseModel's column-name
 * setter.
 */
package tn.com.misfat.cataloguemisfat2.models;

public class FilterSubTypeModel implements BaseModel {
    private int m_ID;
    private FilterType m_Type;
    private FilterSubType m_SubType;
    /**
     * Stays null until a figure column is stored.
     */
    private byte[] m_Figure;

    //region BaseModel method implementation
    @Override
    public int getFieldTypeForColumnName(String col) {
        switch (col) {
            case "id":
                return FIELD_TYPE_INTEGER;
            case "figure":
                return FIELD_TYPE_BLOB;
            case "typeCode":
            case "subTypeCode":
                return FIELD_TYPE_STRING;
            default:
                return -1;
        }
    }

    @Override
    public void setFieldValue(String col, Object o) {
        if (col.equals("id")) {
            m_ID = (int) o;
        } else if (col.equals("typeCode")) {
            m_Type = FilterType.fromString((String) o);
        } else if (col.equals("subTypeCode")) {
            // The raw subTypeCode string goes to FilterSubType.fromCode unchanged, whereas
            // FilterType.fromString reduces typeCode to its first character.
            m_SubType = FilterSubType.fromCode((String) o);
        } else if (col.equals("figure")) {
            m_Figure = (byte[]) o;
        }
    }
    //endregion

    //region Getters
    public int getID() {return m_ID;}
    public FilterType getType() {return m_Type;}
    public FilterSubType getSubType() {return m_SubType;}
    public byte[] getFigure() {return m_Figure;}
    //endregion
}
