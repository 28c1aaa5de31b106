/*
 * Side menu with four screen items plus language and update entries. A selector view marks the
 * chosen item by being laid out below it. m_SelectedID holds that item's view ID, or 0 for none.
 * selectMenuItem moves the selector and, when asked, opens the matching screen through
 * MainActivity. selectMenu lets other code move the highlight without opening a screen again.
 */
package tn.com.misfat.cataloguemisfat2.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tn.com.misfat.cataloguemisfat2.MainActivity;
import tn.com.misfat.cataloguemisfat2.R;

public class LeftMenu extends Fragment implements View.OnClickListener
{
	/**
	 * Values accepted by selectMenu, not view IDs.
	 */
	public static final int MENU_ITEM_VEHICLES = 0, MENU_ITEM_SEARCH = 1, MENU_ITEM_DIMENSIONS = 2, MENU_ITEM_NEWFILTERS = 3;
	private TextView m_Vehicle, m_Search, m_Dimensions, m_NewFilters, m_Language, m_Update;
	private View m_Selector;
	/**
	 * 0 means nothing selected; starting at 0 lets the first selectMenuItem call in onCreateView
	 * pass its check and open the vehicles screen.
	 */
	private int m_SelectedID = 0;

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View result = inflater.inflate(R.layout.left_menu, container, false);
		
		m_Vehicle = (TextView)result.findViewById(R.id.vehicles);
		m_Search = (TextView)result.findViewById(R.id.search);
		m_Dimensions = (TextView)result.findViewById(R.id.dimensions);
		m_NewFilters = (TextView)result.findViewById(R.id.news);
		m_Language = (TextView)result.findViewById(R.id.language);
		m_Update = (TextView)result.findViewById(R.id.update);
		m_Selector = result.findViewById(R.id.menu_select);
		
		m_Vehicle.setOnClickListener(this);
		m_Search.setOnClickListener(this);
		m_Dimensions.setOnClickListener(this);
		m_NewFilters.setOnClickListener(this);
		m_Language.setOnClickListener(this);
		m_Update.setOnClickListener(this);
		
		//First item (vehicles)
		selectMenuItem(m_Vehicle, true);
		
		return result;
	}
	
	private void selectMenuItem(View dest, boolean showFrag)
	{
		// Tapping the item already selected neither moves the selector nor reloads its screen.
		if(m_SelectedID != dest.getId())
		{
    		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)m_Selector.getLayoutParams();
    		int[] rules = params.getRules();
    		// The BELOW rule is changed through the array getRules returns, then the params are
    		// handed back with setLayoutParams so the selector is laid out again under dest.
    		rules[RelativeLayout.BELOW] = dest.getId();
    		m_Selector.setLayoutParams(params);
    		// The selector may have been hidden by a language or update tap.
    		m_Selector.setVisibility(View.VISIBLE);
			
    		if(showFrag)
    			switch(dest.getId())
    			{
    				case R.id.vehicles:
    					((MainActivity)getActivity()).showVehicles();
    					break; 
    				case R.id.search:
    					((MainActivity)getActivity()).showSearch();
    					break; 
    				case R.id.dimensions:
    					((MainActivity)getActivity()).showDimensions();
    					break; 
    				case R.id.news:
    					((MainActivity)getActivity()).showNews();
    					break; 
    			}
    		
    		// Recorded after the screen switch so the next tap on the same item is ignored.
    		m_SelectedID = dest.getId();
		}
	}
	
	public void selectMenu(int menuID)
	{
		View dest = null;
		
		switch(menuID)
		{
			case MENU_ITEM_VEHICLES:
				dest = m_Vehicle;
				break;
			case MENU_ITEM_SEARCH:
				dest = m_Search;
				break;
			case MENU_ITEM_DIMENSIONS:
				dest = m_Dimensions;
				break;
			case MENU_ITEM_NEWFILTERS:
				dest = m_NewFilters;
				break;
		}
		
		// An unknown menuID leaves the selection unchanged.
		if(dest != null)
			selectMenuItem(dest, false);
	}
	
	@Override public void onClick(View v)
	{
		if(v.getId() == R.id.language)
		{
			// Language and update are not tracked as selections, so the selector is hidden while
			// their menus show, and the item selected before opens its screen again when tapped.
			m_Selector.setVisibility(View.INVISIBLE);
			m_SelectedID = 0;
			((MainActivity)getActivity()).showLanguageMenu();
		}
		else if(v.getId() == R.id.update)
		{
			m_Selector.setVisibility(View.INVISIBLE);
			m_SelectedID = 0;
			((MainActivity)getActivity()).showUpdateMenu();
		}
		else
			selectMenuItem(v, true);
	}
}
