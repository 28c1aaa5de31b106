/*
 * Contract for models filled by column name: getFieldTypeForColumnName gives each column's
 * FIELD_TYPE_* kind and setFieldValue stores its value.
 */
package tn.com.misfat.cataloguemisfat2.models;

public interface BaseModel {
    int FIELD_TYPE_NULL = 0;
    int FIELD_TYPE_INTEGER = 1;
    int FIELD_TYPE_FLOAT = 2;
    int FIELD_TYPE_STRING = 3;
    int FIELD_TYPE_BLOB = 4;

    void setFieldValue(String col, Object o);
    int getFieldTypeForColumnName(String col);
}
