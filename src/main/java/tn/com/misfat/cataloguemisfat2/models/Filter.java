/*
 * Holds one filter row built column by column through BaseModel. getFieldTypeForColumnName tells
 * whether each column carries an integer, string or blob, and setFieldValue stores it, converting
 * typeCode to a FilterType and deliveryStatus to a DeliveryStatus on the way. The getters then
 * expose the stored values unchanged.
 */
package tn.com.misfat.cataloguemisfat2.models;

public class Filter implements BaseModel {
    private int id;
    private String ref,
                    gencode;
    /**
     * Set only from the typeCode column; stays null when no such column is stored or when its
     * first character matches no FilterType.
     */
    private FilterType type;
    private DeliveryStatus deliveryStatus;
    private String quantityPack,
                    quantityPalette,
                    weight,
                    d1,
                    d2,
                    d3,
                    d4,
                    height,
                    wrench,
                    comments;
    /**
     * Both stay null until a figure or image column is stored; the getters return the stored array
     * itself, not a copy.
     */
    private byte[] figure = null,
                   image = null;

    //region BaseModel method implementation
    @Override
    public int getFieldTypeForColumnName(String col) {
        switch (col) {
            case "id":
                return FIELD_TYPE_INTEGER;
            case "figure":
            case "image":
                return FIELD_TYPE_BLOB;
            case "ref":
            case "typeCode":
            case "gencode":
            case "deliveryStatus":
            case "quantityPack":
            case "quantityPalette":
            case "weight":
            case "d1":
            case "d2":
            case "d3":
            case "d4":
            case "height":
            case "wrench":
            case "comments":
                return FIELD_TYPE_STRING;
            // Unknown columns give -1, which matches none of the FIELD_TYPE_* constants.
            default:
                return -1;
        }
    }

    @Override
    public void setFieldValue(String col, Object o) {
        // Each column name is compared in turn; a name matching no branch is ignored, leaving the
        // fields as they were.
        if (col.equals("id")) {
            // The Object is unboxed as an Integer, so a null or a Long here throws.
            id = (int) o;
        } else if (col.equals("ref")) {
            ref = (String) o;
        } else if (col.equals("typeCode")) {
            // Only the first character of the code counts, e.g. "H" resolves to OIL; a null or
            // empty string throws from charAt.
            type = FilterType.fromString((String) o);
        } else if (col.equals("gencode")) {
            gencode = (String) o;
        } else if (col.equals("deliveryStatus")) {
            // An unrecognised status code leaves deliveryStatus null rather than throwing.
            deliveryStatus =  DeliveryStatus.fromCode((String) o);
        } else if (col.equals("quantityPack")) {
            quantityPack = (String) o;
        } else if (col.equals("quantityPalette")) {
            quantityPalette = (String) o;
        } else if (col.equals("weight")) {
            weight = (String) o;
        } else if (col.equals("d1")) {
            d1 = (String) o;
        } else if (col.equals("d2")) {
            d2 = (String) o;
        } else if (col.equals("d3")) {
            d3 = (String) o;
        } else if (col.equals("d4")) {
            d4 = (String) o;
        } else if (col.equals("height")) {
            height = (String) o;
        } else if (col.equals("wrench")) {
            wrench = (String) o;
        } else if (col.equals("comments")) {
            comments = (String) o;
        } else if (col.equals("figure")) {
            figure = (byte[]) o;
        } else if (col.equals("image")) {
            image = (byte[]) o;
        }
    }
    //endregion

    //region Getters
    public int getID() {return id;}
    public String getRef() {return ref;}
    public FilterType getType() {return type;}
    public String getGencode() {return gencode;}
    public DeliveryStatus getDeliveryStatus() {return deliveryStatus;}
    public String getQuantityPack() {return quantityPack;}
    public String getQuantityPalette() {return quantityPalette;}
    public String getWeight() {return weight;}
    public String getD1() {return d1;}
    public String getD2() {return d2;}
    public String getD3() {return d3;}
    public String getD4() {return d4;}
    public String getHeight() {return height;}
    public String getWrench() {return wrench;}
    public String getComments() {return comments;}
    public byte[] getFigure() {return figure;}
    public byte[] getImage() {return image;}
    //endregion
}
