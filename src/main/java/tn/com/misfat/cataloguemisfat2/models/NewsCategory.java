/*
 * Enumerates news categories, each with the integer id stored in the database and an R.string id;
 * fromCatID turns a stored id back into its constant.
 */
package tn.com.misfat.cataloguemisfat2.models;

import tn.com.misfat.cataloguemisfat2.R;

public enum NewsCategory {
    NEW_FILTER(1, R.string.news_cat_new),
    ASPECT_CHANGE(2, R.string.news_cat_change),
    REPLACEMENT(3, R.string.news_cat_replace),
    ABONDONED(4, R.string.news_cat_abondoned);

    private int m_CatID,
                m_ResString;

    NewsCategory(int catID, int resString) {
        m_CatID = catID;
        m_ResString = resString;
    }

    public int getCatID() {return m_CatID;}
    public int getResString() {return m_ResString;}

    /**
     * Checks the four constants in order; ids other than 1, 2, 3 or 4 return null.
     */
    public static NewsCategory fromCatID(int catID) {
        for (NewsCategory cat : values()) {
            if (cat.getCatID() == catID)
                return cat;
        }
        return null;
    }
}
