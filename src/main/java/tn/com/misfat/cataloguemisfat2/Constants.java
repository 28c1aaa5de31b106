/*
 * Defines app-wide constants: the catalogue database URL, the supported language codes, and the
 * shared-preferences file name with its language key.
 */
package tn.com.misfat.cataloguemisfat2;

public class Constants {
	public static final String DB_URL = "http://www.filter-catalogue.example/__android__/catalogues.sqlite";
	
	//LANGUAGES TO SUPPORT
	public static final String LANG_EN = "en";
	public static final String LANG_FR = "fr";
	public static final String LANG_PL = "pl";
	
	//PREFERENCES
	public static final String SHARED_PREFS_FILE = "misfat_prefs";
	public static final String PREF_LANG = "lang";
}
