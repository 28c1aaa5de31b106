/*
 * Hosts every catalogue screen as a fragment swapped into the single R.id.content container,
 * applying the stored language before inflating its layout. Top-level screens (vehicles, search,
 * news, dimensions, language, update) first empty the whole back stack and are shown without a
 * back-stack entry, so each acts as a root. Drill-down screens (filters for a vehicle, filter
 * details, search results, dimension results) are pushed onto the back stack so Back returns to
 * the screen that opened them. The three filter-detail fragments are created once per activity and
 * reused, and prepareFilterDetailsFrags pops one entry when any of them is already attached, so
 * switching between them replaces rather than piles up.
 */
package tn.com.misfat.cataloguemisfat2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import tn.com.misfat.cataloguemisfat2.fragments.Dimensions;
import tn.com.misfat.cataloguemisfat2.fragments.DimensionsResults;
import tn.com.misfat.cataloguemisfat2.fragments.FilterForVehicleFragment;
import tn.com.misfat.cataloguemisfat2.fragments.FilterInformationsApps;
import tn.com.misfat.cataloguemisfat2.fragments.FilterInformationsCross;
import tn.com.misfat.cataloguemisfat2.fragments.FilterInformationsDetails;
import tn.com.misfat.cataloguemisfat2.fragments.LanguageFrag;
import tn.com.misfat.cataloguemisfat2.fragments.LeftMenu;
import tn.com.misfat.cataloguemisfat2.fragments.NewsFrag;
import tn.com.misfat.cataloguemisfat2.fragments.Search;
import tn.com.misfat.cataloguemisfat2.fragments.SearchResultsCross;
import tn.com.misfat.cataloguemisfat2.fragments.SearchResultsRefMisfat;
import tn.com.misfat.cataloguemisfat2.fragments.UpdateFrag;
import tn.com.misfat.cataloguemisfat2.fragments.VehicleFragment;

public class MainActivity extends FragmentActivity 
{
	/**
	 * Tags passed to replace(); of these, only the three filter-info tags are ever looked up, in
	 * prepareFilterDetailsFrags.
	 */
	private static final String FRAG_TAG_FILTERS_FOR_VEHICLE		= "filters_for_vehicle";
	
	private static final String FRAG_TAG_VEHICLE_SELECT				= "vehicle_select";
	private static final String FRAG_TAG_FILTER_INFOS_DETAILS		= "filter_infos_details";
	private static final String FRAG_TAG_FILTER_INFOS_APPS			= "filter_infos_apps";
	private static final String FRAG_TAG_FILTER_INFOS_CROSS			= "filter_infos_cross";
	private static final String FRAG_TAG_SEARCH						= "search";
	private static final String FRAG_TAG_SEARCH_RESULTS_MISFAT		= "search_results_misfat";
	private static final String FRAG_TAG_SEARCH_RESULTS_CROSS		= "search_results_cross";
	private static final String FRAG_TAG_NEWS						= "news";
	private static final String FRAG_TAG_DIMENSIONS					= "dimensions";
	private static final String FRAG_TAG_DIMENSIONS_RESULTS			= "dimensions_results";
	private static final String FRAG_TAG_LANGUAGE					= "language";
	private static final String FRAG_TAG_UPDATE						= "update";
	
	//---------------------------------------------------------------------------------------------------------------
	//makes sure two instances of each Filter-Details fragment won't run simultaneously
	private class FilterDetailsFrags
	{
		public FilterInformationsDetails	m_Details;
		public FilterInformationsCross		m_Cross;
		public FilterInformationsApps		m_Apps;
	}
	/**
	 * Null until the first filter-details request; from then on the same three instances are
	 * reused for the life of this activity instead of new ones being created.
	 */
	private FilterDetailsFrags m_FilterDetailsFrags = null;
	
	
	
	//----------------------------------------------------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Runs before setContentView, so any locale change it makes is already in effect when the
		// layout is inflated.
		Language.changeActivityLanguage(this, Language.getLanguage(this));
		
		setContentView(R.layout.main_activity);
	}

	
	
	
	//----------------------------------------------------------------------------------------------------------------------------
	//SHOWING FRAGMENTS
	private void showFrag(Fragment frag, Bundle fragParams, String tag, boolean addToBackStack)
	{
		// With null, the fragment keeps whatever arguments it already has.
		if(fragParams != null)
			frag.setArguments(fragParams);
		
		FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
		// replace removes whichever fragment currently occupies R.id.content, so only one screen
		// is shown at a time.
		ft.replace(R.id.content, frag, tag);
		
		// Entries are unnamed; the code only ever pops the top entry or all of them at once, never
		// a named one.
		if(addToBackStack)
			ft.addToBackStack(null);
		
		// commit() runs the transaction later on the main thread, unlike the popBackStackImmediate
		// calls made before showFrag.
		ft.commit();
	}

	
	
	
	//VEHICLE SELECT AND DETAILS
	public void showVehicles()
	{
		// A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so no drill-down screen
		// stays beneath the new root.
		this.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		showFrag(new VehicleFragment(), null, FRAG_TAG_VEHICLE_SELECT, false);
	}
	public void showVehiclesFromApps(int vehicleID)
	{
		this.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		Bundle args = new Bundle();
		// Unlike showVehicles, the vehicle screen receives a vehicle ID under its own argument
		// key.
		args.putInt(VehicleFragment.ARGS_VEHICLE_ID, vehicleID);
		
		// Requires a LeftMenu fragment in left_menu; selects its vehicles entry before the vehicle
		// screen is shown.
		LeftMenu left = (LeftMenu)this.getSupportFragmentManager().findFragmentById(R.id.left_menu);
		left.selectMenu(LeftMenu.MENU_ITEM_VEHICLES);
		
		showFrag(new VehicleFragment(), args, FRAG_TAG_VEHICLE_SELECT, false);
	}
	
	
	public void showFiltersForVehicle(int vehicleID)
	{
		Bundle args = new Bundle();
		args.putInt(FilterForVehicleFragment.ARG_VEHICLE_ID, vehicleID);
		
		// Pushed onto the back stack so Back returns to the screen that opened it.
		showFrag(new FilterForVehicleFragment(), args, FRAG_TAG_FILTERS_FOR_VEHICLE, true);
	}

	
	
	
	//FILTER DETAILS
	//makes sure there will not be two fragment of class FilterInformation added to the fragment manager
	private void prepareFilterDetailsFrags()
	{
		// Lazy creation: the three instances are built together on the first call and kept
		// afterwards.
		if(m_FilterDetailsFrags == null)
		{
			m_FilterDetailsFrags = new FilterDetailsFrags();
			m_FilterDetailsFrags.m_Details	= new FilterInformationsDetails();
			m_FilterDetailsFrags.m_Cross	= new FilterInformationsCross();
			m_FilterDetailsFrags.m_Apps		= new FilterInformationsApps();
		}
		
		//if one of the frags is present, pop the last back stack entry
		FragmentManager fm = this.getSupportFragmentManager();
		// Each of these fragments is shown with addToBackStack, so when one is attached, popping
		// the top entry removes it; e.g. Details then Cross leaves one stacked entry, not two.
		if(fm.findFragmentByTag(FRAG_TAG_FILTER_INFOS_CROSS) != null || 
				fm.findFragmentByTag(FRAG_TAG_FILTER_INFOS_APPS) != null || 
				fm.findFragmentByTag(FRAG_TAG_FILTER_INFOS_DETAILS) != null)
		{
			// Popped immediately so the previous filter-info fragment is already gone when
			// showFrag runs its replace with a shared instance.
			fm.popBackStackImmediate();
		}
	}
	
	
	public void showFilterDetails(int filterID)
	{
		//prepare Fragments only to be sure there are no two same instances of Fragments with different ID's
		prepareFilterDetailsFrags();
		
		Bundle args = new Bundle();
		args.putInt(FilterInformationsDetails.ARG_FILTER_ID, filterID);
		
		// Shows the shared instance kept in m_FilterDetailsFrags rather than a new fragment, so
		// its arguments are replaced with the new filter ID.
		showFrag(m_FilterDetailsFrags.m_Details, args, FRAG_TAG_FILTER_INFOS_DETAILS, true);
	}
	
	
	public void showFilterCross(int filterID, String filterRef)
	{
		//prepare Fragments only to be sure there are no two same instances of Fragments with different ID's
		prepareFilterDetailsFrags();
		
		Bundle args = new Bundle();
		args.putInt(FilterInformationsCross.ARG_FILTER_ID, filterID);
		// The cross and apps screens get the filter reference string as well as the ID; the
		// details screen gets only the ID.
		args.putString(FilterInformationsCross.ARG_FILTER_REF, filterRef);
		
		showFrag(m_FilterDetailsFrags.m_Cross, args, FRAG_TAG_FILTER_INFOS_CROSS, true);
	}
	
	
	public void showFilterApps(int filterID, String filterRef)
	{
		//prepare Fragments only to be sure there are no two same instances of Fragments with different ID's
		prepareFilterDetailsFrags();
		
		Bundle args = new Bundle();
		args.putInt(FilterInformationsApps.ARG_FILTER_ID, filterID);
		args.putString(FilterInformationsApps.ARG_FILTER_REF, filterRef);
		
		showFrag(m_FilterDetailsFrags.m_Apps, args, FRAG_TAG_FILTER_INFOS_APPS, true);
	}


	
	
	//SEARCH MENU
	public void showSearch()
	{
		// Root screen: clears the back stack first, like the other menu entries.
		this.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		showFrag(new Search(), null, FRAG_TAG_SEARCH, false);
	}
	
	
	public void showSearchForMisfatRef(String searchTerm)
	{
		Bundle args = new Bundle();
		args.putString(SearchResultsRefMisfat.ARGS_SEARCH_TERM, searchTerm);
		
		// Results are stacked so Back returns to the screen where the search was started.
		showFrag(new SearchResultsRefMisfat(), args, FRAG_TAG_SEARCH_RESULTS_MISFAT, true);
	}
	public void showSearchForCross(String searchTerm)
	{
		Bundle args = new Bundle();
		args.putString(SearchResultsCross.ARGS_SEARCH_TERM, searchTerm);
		
		// Same stacking as the reference search, with the cross-reference results fragment and its
		// own argument key.
		showFrag(new SearchResultsCross(), args, FRAG_TAG_SEARCH_RESULTS_CROSS, true);
	}
	
	
	
	
	//NEWS
	public void showNews()
	{
		this.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		showFrag(new NewsFrag(), null, FRAG_TAG_NEWS, false);
	}
	
	
	
	
	//DIMENSIONS
	public void showDimensions()
	{
		this.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		showFrag(new Dimensions(), null, FRAG_TAG_DIMENSIONS, false);
	}
	
	
	/**
	 * Dimensions travel as the strings given, unparsed, under DimensionsResults' argument keys.
	 */
	public void showResultsForDimensions(String typeID, String shapeID, String d1, String d2, String d3, String h, String t)
	{
		Bundle args = new Bundle();
		args.putString(DimensionsResults.ARGS_D1, d1);
		args.putString(DimensionsResults.ARGS_D2, d2);
		args.putString(DimensionsResults.ARGS_D3, d3);
		args.putString(DimensionsResults.ARGS_H, h);
		args.putString(DimensionsResults.ARGS_TOLERANCE, t);
		args.putString(DimensionsResults.ARGS_TYPE_ID, typeID);
		args.putString(DimensionsResults.ARGS_SHAPE_ID, shapeID);
		
		// Stacked above the screen that requested it, so Back returns there with its form in
		// place.
		showFrag(new DimensionsResults(), args, FRAG_TAG_DIMENSIONS_RESULTS, true);
	}
	
	
	
	
	//LANGUAGE
	public void showLanguageMenu()
	{
		// Like the other top-level screens, it starts from an empty back stack, so Back cannot
		// bring an earlier screen back under it.
		this.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		showFrag(new LanguageFrag(), null, FRAG_TAG_LANGUAGE, false);
	}
	
	
	
	
	//UPDATE
	public void showUpdateMenu()
	{
		// Same root-screen reset as the language menu.
		this.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		showFrag(new UpdateFrag(), null, FRAG_TAG_UPDATE, false);
	}
}
