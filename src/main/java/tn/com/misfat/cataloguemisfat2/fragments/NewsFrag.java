/*
 * Lists new filters read from the database, each linked to its filter and to an online data sheet.
 * The query starts only the first time a view is created while no list is loaded. The query thread
 * fills m_LoadingNews slot by slot using m_RowIndex. The UI thread then moves that array into
 * m_News, which the adapter reads. Tapping a reference opens that filter's details, and tapping
 * the icon opens the data sheet in an app chosen by the user.
 */
package tn.com.misfat.cataloguemisfat2.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import tn.com.misfat.cataloguemisfat2.MainActivity;
import tn.com.misfat.cataloguemisfat2.R;
import tn.com.misfat.cataloguemisfat2.db.DBManager;
import tn.com.misfat.cataloguemisfat2.models.BaseModel;
import tn.com.misfat.cataloguemisfat2.models.News;

public class NewsFrag extends Fragment implements DBManager.DBQueryListener
{
	/**
	 * Array the adapter reads; it is kept after the view is destroyed, so a recreated view shows
	 * it without a new query.
	 */
	private News m_News[] = null;
	/**
	 * Filled by the query thread, then handed to m_News on the UI thread, so the list never reads
	 * rows that are still arriving.
	 */
	private News m_LoadingNews[] = null;
	private ListView m_List;
	private NewsAdapter m_Adapter;
	private View m_ListFooter;
	/**
	 * Next free slot in m_LoadingNews, reset once the row count is known.
	 */
	private int m_RowIndex;
	
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View result = inflater.inflate(R.layout.news, container, false);
		m_List = (ListView)result.findViewById(R.id.list);
		m_ListFooter = result.findViewById(R.id.listFooter);
		m_Adapter = new NewsAdapter();
		m_List.setAdapter(m_Adapter);
		
		//Start the database query
		if(m_News == null)
			DBManager.getInstance().queryDatabase("SELECT news.*, filters.id AS filterID FROM news, filters WHERE filters.ref = news.ref", News.class, this);
		else if(m_News == null || m_News.length < 1)
			m_ListFooter.setVisibility(View.GONE);
		
		return result;
	}
	
	@Override public void onDBQueryStarted()
	{
	}

	@Override public void onDBQueryResultReceived(int rowCount)
	{
		// Reset before any row arrives, since rows are parsed only after the count is reported.
		m_RowIndex = 0;
		
		if(rowCount > 0)
			m_LoadingNews = new News[rowCount];
	}

	@Override public boolean onDBQueryRowReceived(Cursor data)
	{
		return true;
	}

	@Override public void onDBQueryRowParseFinished(BaseModel model)
	{
		// Rows fill slots in cursor order; with 3 rows they land in 0, 1 and 2.
		m_LoadingNews[m_RowIndex++] = (News)model;
	}

	@Override public void onDBQueryError(int errorCode)
	{
	}

	@Override public void onDBQueryFinished(boolean canceled)
	{
		// getActivity() is null once detached, so late results are dropped. The rows are handed
		// over and views changed only on the UI thread.
		if(isAdded())
			getActivity().runOnUiThread(new Runnable()
			{
				@Override public void run()
				{
					m_News = m_LoadingNews;
					m_Adapter.notifyDataSetChanged();
					
					// The footer is hidden when there is no news to list.
					if(m_News == null || m_News.length < 1)
						m_ListFooter.setVisibility(View.GONE);
				}
			});
	}
	
	private class NewsAdapter extends BaseAdapter
	{
		@Override public int getCount()
		{
			// Returns 0 while nothing is loaded, so getView is never called on a null array.
			return m_News != null && m_News.length >= 1 ? m_News.length : 0;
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
				convertView = getLayoutInflater(null).inflate(R.layout.news_item, parent, false);
				ViewHolder holder = new ViewHolder();
				holder.ref = (TextView)convertView.findViewById(R.id.ref);
				holder.apps = (TextView)convertView.findViewById(R.id.apps);
				holder.cat = (TextView)convertView.findViewById(R.id.cat);
				holder.date = (TextView)convertView.findViewById(R.id.date);
				holder.sheet = (ImageView)convertView.findViewById(R.id.icon);
				convertView.setTag(holder);
			}
			
			ViewHolder holder = (ViewHolder)convertView.getTag();
			holder.ref.setText(m_News[position].getRef());
			// Recycled rows show different positions, so each bind attaches new listeners holding
			// the current position; they read m_News only when clicked.
			holder.ref.setOnClickListener(new RefClick(position));
			holder.apps.setText(m_News[position].getApps());
			holder.cat.setText(m_News[position].getCat().getResString());
			holder.date.setText(m_News[position].getDate());
			holder.sheet.setOnClickListener(new SheetClick(position));
			return convertView;
		}
		
		private class ViewHolder
		{
			public TextView ref, apps, cat, date;
			public ImageView sheet;
		}
	}
	
	private class SheetClick implements View.OnClickListener
	{
		private int m_NewsIndex;
		
		public SheetClick(int newsIndex)
		{
			m_NewsIndex = newsIndex;
		}

		@Override public void onClick(View v)
		{
			// The news ID is appended as the data sheet query parameter.
			Uri dataSheetURI = Uri.parse("http://www.catalogue.example/fiches.php?fichesid=" + m_News[m_NewsIndex].getID());
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(dataSheetURI);
			Intent chooser = Intent.createChooser(intent, null);
			
			// Checked on the plain intent: with no app able to view the link nothing starts,
			// instead of startActivity failing.
			if(intent.resolveActivity(getActivity().getPackageManager()) != null)
				startActivity(chooser);
		}
	}
	
	private class RefClick implements View.OnClickListener
	{
		private int m_NewsIndex;
		
		public RefClick(int newsIndex)
		{
			m_NewsIndex = newsIndex;
		}

		@Override public void onClick(View v)
		{
			((MainActivity)getActivity()).showFilterDetails(m_News[m_NewsIndex].getFilterID());
		}
	}
}
