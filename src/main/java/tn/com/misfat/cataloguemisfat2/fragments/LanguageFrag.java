/*
 * Lets the user pick one of three interface languages shown as flag images. The current language
 * gets an orange background. Tapping a different flag stores it and restarts the app from Splash
 * in a new, cleared task, so every screen is rebuilt in that language.
 */
package tn.com.misfat.cataloguemisfat2.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import tn.com.misfat.cataloguemisfat2.Constants;
import tn.com.misfat.cataloguemisfat2.Language;
import tn.com.misfat.cataloguemisfat2.R;
import tn.com.misfat.cataloguemisfat2.Splash;

public class LanguageFrag extends Fragment implements View.OnClickListener
{
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View result = inflater.inflate(R.layout.language, container, false);
		String curLang = Language.getLanguage(getActivity());
		ImageView selected = null;
		
		ImageView langEn = (ImageView)result.findViewById(R.id.lang_en);
		// Each flag starts transparent and only the match is highlighted; a stored language
		// matching none leaves all three plain.
		langEn.setBackgroundColor(Color.TRANSPARENT);
		langEn.setOnClickListener(this);
		
		if(curLang.equals(Constants.LANG_EN))
			selected = langEn;
		
		ImageView langFr = (ImageView)result.findViewById(R.id.lang_fr);
		langFr.setBackgroundColor(Color.TRANSPARENT);
		langFr.setOnClickListener(this);
		
		if(curLang.equals(Constants.LANG_FR))
			selected = langFr;
		
		ImageView langPl = (ImageView)result.findViewById(R.id.lang_pl);
		langPl.setBackgroundColor(Color.TRANSPARENT);
		langPl.setOnClickListener(this);
		
		if(curLang.equals(Constants.LANG_PL))
			selected = langPl;
		
		if(selected != null)
			selected.setBackgroundColor(getResources().getColor(R.color.MISFAT_ORANGE));
		
		return result;
	}
	
	@Override public void onClick(View v)
	{
		String lang = null;
		
		switch(v.getId())
		{
			case R.id.lang_en:
				lang = Constants.LANG_EN;
				break;
			case R.id.lang_fr:
				lang = Constants.LANG_FR;
				break;
			case R.id.lang_pl:
				lang = Constants.LANG_PL;
				break;
		}
		
		// lang stays null for any other view, and tapping the language already in use does
		// nothing.
		if(lang != null && !lang.equals(Language.getLanguage(getActivity())))
		{
			Language.setLanguage(getActivity(), lang);
			Intent intent = new Intent(getActivity(), Splash.class);
			// CLEAR_TASK takes effect only together with NEW_TASK; the pair finishes the existing
			// activities before Splash starts.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}
}
