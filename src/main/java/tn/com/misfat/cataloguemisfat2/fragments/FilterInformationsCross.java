package tn.com.misfat.cataloguemisfat2.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import tn.com.misfat.cataloguemisfat2.MainActivity;
import tn.com.misfat.cataloguemisfat2.R;
import tn.com.misfat.cataloguemisfat2.db.DBManager;
import tn.com.misfat.cataloguemisfat2.models.BaseModel;
import tn.com.misfat.cataloguemisfat2.models.FilterInfosCross;

/**
 * Shows the maker cross references of one filter. It is index 1 of the information tabs; details
 * is 0 and applications is 2.
 */
public class FilterInformationsCross extends BaseFilterInformationsFrag implements DBManager.DBQueryListener
{
	public static final String ARG_FILTER_ID = "filterID";
	public static final String ARG_FILTER_REF = "filterRef";
	/**
	 * The rows of the filter shown, in row order. Null when the query returns no row.
	 */
	private FilterInfosCross m_CrossRefs[] = null;
	/**
	 * Filled by the query thread, then handed to m_CrossRefs on the UI thread, so the list never
	 * reads rows that are still arriving.
	 */
	private FilterInfosCross m_LoadingCrossRefs[] = null;
	private TextView m_Count;
	private ListView m_CrossList;
	private View m_ListFooter;
	private CrossAdapter m_CrossAdapter;
	private int m_FilterID = -1, m_RowIndex;
	private String m_FilterRef = "";
	
	@Override protected int getSelectedInformationsCategoryIndex()
	{
		return 1;
	}

	@Override protected void onSelectedInformationsCategory(int newIndex)
	{
		// Picking this fragment's own index (1) does nothing.
		if(newIndex == 0)
			((MainActivity)getActivity()).showFilterDetails(m_FilterID);
		else if(newIndex == 2)
			((MainActivity)getActivity()).showFilterApps(m_FilterID, getFilterRef());
	}

	@Override protected String getFilterRef()
	{
		return m_FilterRef;
	}
	
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View result = inflater.inflate(R.layout.filter_informations_cross, container, false);
		super.init(result);
		
		m_Count = (TextView)result.findViewById(R.id.count);
		m_CrossList = (ListView)result.findViewById(R.id.crossList);
		m_ListFooter = result.findViewById(R.id.crossListFooter);
		m_CrossAdapter = new CrossAdapter();
		m_CrossList.setAdapter(m_CrossAdapter);
		
		int filterID = -1;
		Bundle args = getArguments();
		
		if(args != null)
			filterID = args.getInt(ARG_FILTER_ID, -1);
			
		//Start the database query
		if(filterID != -1)
		{
			// The fragment instance outlives its view, so a rebuilt view for the same filter
			// reuses the loaded rows without querying again.
			if(m_FilterID != filterID)
			{
				m_FilterID = filterID;
				// Only reached when an id was found, so args is not null here.
				m_FilterRef = args.getString(ARG_FILTER_REF);
				
				if(m_FilterRef == null)
					m_FilterRef = "";
				
				android.util.Log.d("QUERY", "Launch query cross");
				// Only brands with isMaker = 1 are listed.
				DBManager.getInstance().queryDatabase("SELECT brands.name, cross.ref FROM brands,cross WHERE cross.id IN (SELECT crossID FROM linkCrossToFilter WHERE filterID = " + m_FilterID + ") AND cross.brandID = brands.id and brands.isMaker = 1", FilterInfosCross.class, this);
			}
			else
				//If already loaded display static fields
				fillStaticFields();
		}
		
		// The reference comes from the arguments, so the header can show it before the query ends.
		updateFilterRef();
		return result;
	}
	
	@Override public void onDBQueryStarted()
	{
		// Rows are stored from index 0 for each new query.
		m_RowIndex = 0;
	}

	@Override public void onDBQueryResultReceived(int rowCount)
	{
		// This fragment is reused for every filter, so no row may stay from the filter before.
		m_LoadingCrossRefs = rowCount > 0 ? new FilterInfosCross[rowCount] : null;
	}

	@Override public boolean onDBQueryRowReceived(Cursor data)
	{
		return true;
	}

	@Override public void onDBQueryRowParseFinished(BaseModel model)
	{
		// Relies on onDBQueryResultReceived having sized the array to the row count.
		m_LoadingCrossRefs[m_RowIndex++] = (FilterInfosCross)model;
	}

	@Override public void onDBQueryError(int errorCode) { }

	@Override public void onDBQueryFinished(boolean canceled)
	{
		android.util.Log.d("QUERY", "Query cross finished");
		
		// getActivity() is null once the fragment is detached, so the main looper takes the rows to
		// the UI thread. They are kept even then, as the fragment shows the same filter again
		// without a new query; views are only touched while it is added.
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override public void run()
			{
				m_CrossRefs = m_LoadingCrossRefs;
				if(isAdded())
				{
					m_CrossAdapter.notifyDataSetChanged();
					fillStaticFields();
				}
			}
		});
	}
	
	private void fillStaticFields()
	{
		int count = 0;
		
		// With no rows the footer is hidden and the count stays 0.
		if(m_CrossRefs != null && m_CrossRefs.length > 0)
			count = m_CrossRefs.length;
		else
			m_ListFooter.setVisibility(View.GONE);
		
		// 0 and 1 use the singular string, 2 or more the plural, e.g. "3 " + cross_found_multiple.
		if(count < 2)
			m_Count.setText(count + " " + getResources().getString(R.string.cross_found));
		else
			m_Count.setText(count + " " + getResources().getString(R.string.cross_found_multiple));
	}
	
	@Override public void onStop()
	{
		super.onStop();
	}
	
	private class CrossAdapter extends BaseAdapter
	{
		@Override public int getCount()
		{
			// Returns 1 when empty so a single "no cross found" row is shown instead of an empty
			// list.
			return m_CrossRefs != null && m_CrossRefs.length >= 1 ? m_CrossRefs.length : 1;
		}

		@Override public Object getItem(int position)
		{
			return null;
		}

		@Override public long getItemId(int position)
		{
			return 0;
		}

		@Override public View getView(int position, View convertView, ViewGroup parent)
		{
			if(convertView == null)
			{
				convertView = getLayoutInflater(null).inflate(R.layout.filter_informations_cross_item, parent, false);
				ViewHolder holder = new ViewHolder();
				holder.brand = (TextView)convertView.findViewById(R.id.brand);
				holder.ref = (TextView)convertView.findViewById(R.id.ref);
				convertView.setTag(holder);
			}
			
			ViewHolder holder = (ViewHolder)convertView.getTag();
			
			if(m_CrossRefs != null && m_CrossRefs.length >= 1)
			{
				holder.brand.setText(m_CrossRefs[position].getBrandName());
				holder.ref.setText(m_CrossRefs[position].getCrossRef());
			}
			else
			{
				holder.brand.setText(R.string.no_cross_found);
				holder.ref.setText("");
			}
			
			return convertView;
		}
		
		private class ViewHolder
		{
			public TextView brand, ref;
		}
	}
}
