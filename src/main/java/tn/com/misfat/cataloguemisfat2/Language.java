package tn.com.misfat.cataloguemisfat2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Keeps the language chosen in LanguageFrag and applies it to an activity's resources.
 */
public class Language
{
	/**
	 * The stored code, or the device's language while none has been chosen.
	 */
	public static String getLanguage(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(Constants.SHARED_PREFS_FILE, Context.MODE_PRIVATE);
		return prefs.getString(Constants.PREF_LANG, Locale.getDefault().getLanguage());
	}
	
	public static void setLanguage(Context context, String lang)
	{
		SharedPreferences prefs = context.getSharedPreferences(Constants.SHARED_PREFS_FILE, Context.MODE_PRIVATE);
		prefs.edit().putString(Constants.PREF_LANG, lang).commit();
	}
	
	/**
	 * Must run before setContentView, so that the layout inflates in that language.
	 */
	public static void changeActivityLanguage(Activity activity, String lang)
	{
		Resources res = activity.getResources();
		Configuration config = res.getConfiguration();
		config.locale = new Locale(lang);
		res.updateConfiguration(config, res.getDisplayMetrics());
	}
}
