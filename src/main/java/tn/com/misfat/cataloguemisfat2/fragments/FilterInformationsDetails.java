/*
 * Shows the details of one filter, read from the database by the ID in the fragment arguments.
 * onCreateView starts the query only when that ID differs from the one already loaded. The query
 * thread then calls the listener methods, which keep the parsed row in m_Filter. When the query
 * finishes, fillDetails runs on the UI thread while the fragment is added, and copies the fields
 * and the two decoded images into the views. The category bar moves to the cross or applications
 * screens through MainActivity.
 */
package tn.com.misfat.cataloguemisfat2.fragments;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import tn.com.misfat.cataloguemisfat2.MainActivity;
import tn.com.misfat.cataloguemisfat2.R;
import tn.com.misfat.cataloguemisfat2.db.DBManager;
import tn.com.misfat.cataloguemisfat2.models.BaseModel;
import tn.com.misfat.cataloguemisfat2.models.Filter;

public class FilterInformationsDetails extends BaseFilterInformationsFrag implements DBManager.DBQueryListener
{
	public static final String ARG_FILTER_ID = "filterID";
	/**
	 * Parsed row set from the query thread; null until a row has been parsed, and getFilterRef
	 * returns an empty string while it is null.
	 */
	private Filter m_Filter = null;
	private TextView m_Type, m_Gencod, m_DeliveryStatus, m_QuantityForPalette, m_QuantityForPack, m_Weight, m_D1, m_D2, m_D3, m_D4, m_Height, m_Wrench, m_Comments;
	private ImageView m_Photo, m_Figure;
	/**
	 * -1 means no filter loaded yet; it is compared with the argument ID to decide between a new
	 * query and refilling from m_Filter.
	 */
	private int m_FilterID = -1;
	/**
	 * Bitmaps decoded from the image bytes of m_Filter, decoded again on every fillDetails call.
	 */
	private Bitmap m_PhotoImage = null, m_FigureImage = null;
	
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View result = inflater.inflate(R.layout.filter_informations_details, container, false);
		super.init(result);
		
		//Init members
		m_Photo = (ImageView)result.findViewById(R.id.photo);
		m_Type = (TextView)result.findViewById(R.id.type);
		m_Gencod = (TextView)result.findViewById(R.id.gencod);
		m_DeliveryStatus = (TextView)result.findViewById(R.id.deliveryStatus);
		m_QuantityForPack = (TextView)result.findViewById(R.id.quantityForPack);
		m_QuantityForPalette = (TextView)result.findViewById(R.id.quantityForPalette);
		m_Weight = (TextView)result.findViewById(R.id.weight);
		m_Figure = (ImageView)result.findViewById(R.id.figure);
		m_D1 = (TextView)result.findViewById(R.id.d1);
		m_D2 = (TextView)result.findViewById(R.id.d2);
		m_D3 = (TextView)result.findViewById(R.id.d3);
		m_D4 = (TextView)result.findViewById(R.id.d4);
		m_Height = (TextView)result.findViewById(R.id.height);
		m_Wrench = (TextView)result.findViewById(R.id.wrench);
		m_Comments = (TextView)result.findViewById(R.id.comments);
		
		// Stays -1 when there are no arguments or no ID key, and then no query runs and no view is
		// filled.
		int filterID = -1;
		Bundle args = getArguments();
		
		if(args != null)
			filterID = args.getInt(ARG_FILTER_ID, -1);
			
		//Start the database query
		if(filterID != -1)
		{
			// A fragment shown again for the same filter rebuilds its views but keeps m_Filter, so
			// it only refills them.
			if(m_FilterID != filterID)
			{
				m_FilterID = filterID;
				android.util.Log.d("QUERY", "Launch query details");
				// Inner join on type and figure, so a filter with no matching filtersTypes or
				// figures row returns no row at all.
				DBManager.getInstance().queryDatabase("SELECT filters.id, filters.ref, filtersTypes.typeCode, filters.gencode, filters.deliveryStatus, filters.quantityPack, filters.quantityPalette, filters.weight, filters.d1, filters.d2, filters.d3, filters.d4, filters.height, filters.wrench, filters.comments, filters.image, figures.image AS figure FROM filters, figures, filtersTypes WHERE filters.id = " + m_FilterID + " AND filtersTypes.id = filters.typeID AND figures.id = filters.figure_id", Filter.class, this);
			}
			else
				//If already loaded fill details
				fillDetails();
		}

		return result;
	}
	
	@Override protected int getSelectedInformationsCategoryIndex()
	{
		// Position of this screen in the category bar: 0 details, 1 cross, 2 applications.
		return 0;
	}

	@Override protected void onSelectedInformationsCategory(int newIndex)
	{
		// Index 0 is this screen, so selecting it does nothing.
		if(newIndex == 1)
			((MainActivity)getActivity()).showFilterCross(m_FilterID, getFilterRef());
		else if(newIndex == 2)
			((MainActivity)getActivity()).showFilterApps(m_FilterID, getFilterRef());
	}

	@Override public void onDBQueryStarted() { }

	@Override protected String getFilterRef()
	{
		return m_Filter != null ? m_Filter.getRef() : "";
	}
	
	@Override public void onDBQueryResultReceived(int rowCount) { }
	@Override public boolean onDBQueryRowReceived(Cursor data) { return true; }
	/**
	 * Each parsed row overwrites m_Filter, so if several rows came back the last one would win;
	 * the ID condition targets a single filter.
	 */
	@Override public void onDBQueryRowParseFinished(BaseModel model) { m_Filter = (Filter)model; }
	@Override public void onDBQueryError(int errorCode) { }

	@Override public void onDBQueryFinished(boolean canceled)
	{
		android.util.Log.d("QUERY", "Query details finished");
		
		// getActivity() is null once detached, so the views are filled only while added; the row
		// stays in m_Filter for a later view with the same ID.
		if(isAdded())
			getActivity().runOnUiThread(new Runnable()
			{
				@Override public void run()
				{
					fillDetails();
				}
			});
	}
	
	private void fillDetails()
	{
		// Null before any row has been parsed, in which case the views keep their layout contents.
		if(m_Filter != null)
		{
			//Set data to views
			m_Type.setText(m_Filter.getType().getResString());
			m_Gencod.setText(m_Filter.getGencode());
			m_DeliveryStatus.setText(m_Filter.getDeliveryStatus().getResString());
			m_QuantityForPack.setText(m_Filter.getQuantityPack());
			m_QuantityForPalette.setText(m_Filter.getQuantityPalette());
			m_Weight.setText(m_Filter.getWeight());
			m_D1.setText(m_Filter.getD1());
			m_D2.setText(m_Filter.getD2());
			m_D3.setText(m_Filter.getD3());
			m_D4.setText(m_Filter.getD4());
			m_Height.setText(m_Filter.getHeight());
			m_Wrench.setText(m_Filter.getWrench());
			m_Comments.setText(m_Filter.getComments());
			
			// Photo and figure are set only when bytes exist, otherwise the ImageView keeps what
			// the layout gave it.
			if(m_Filter.getImage() != null)
			{
				m_PhotoImage = BitmapFactory.decodeByteArray(m_Filter.getImage(), 0, m_Filter.getImage().length);
				m_Photo.setImageBitmap(m_PhotoImage);
			}
			
			if(m_Filter.getFigure() != null)
			{
				m_FigureImage = BitmapFactory.decodeByteArray(m_Filter.getFigure(), 0, m_Filter.getFigure().length);
				m_Figure.setImageBitmap(m_FigureImage);
			}
			
			// Called after m_Filter is set so getFilterRef returns the real reference instead of
			// an empty string.
			updateFilterRef();
		}
	}
}
