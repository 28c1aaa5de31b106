/*
 * Enumerates delivery statuses, each pairing the text code stored in the database with an R.string
 * id; fromCode maps a stored code back to its constant.
 */
package tn.com.misfat.cataloguemisfat2.models;

import tn.com.misfat.cataloguemisfat2.R;

public enum DeliveryStatus {
    DISPO("DISPO", R.string.status_dispo),
    SUPPR("SUPPR", R.string.status_suppr),
    PREPA("PREPA", R.string.status_prepa),
    JEXTE("JEXTE", R.string.status_jexte),
    SDEMA("SDEMA", R.string.status_sdema),
    VIRTU("VIRTU", R.string.status_virtu);

    private String codeInDB;
    private int resString;

    DeliveryStatus(String codeInDB, int resString) {
        this.codeInDB = codeInDB;
        this.resString = resString;
    }

    public String getCodeInDB() {return codeInDB;}
    public int getResString() {return resString;}

    /**
     * Scans the six constants in order, comparing codes exactly and case-sensitively; an unknown
     * code returns null, and so does null, since equals never matches null.
     */
    public static DeliveryStatus fromCode(String codeInDB) {
        for (DeliveryStatus type : DeliveryStatus.values()) {
            if (type.getCodeInDB().equals(codeInDB))
                return type;
        }
        return null;
    }
}
