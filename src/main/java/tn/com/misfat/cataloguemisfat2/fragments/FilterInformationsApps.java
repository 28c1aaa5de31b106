/*
 * Lists the vehicles a single filter fits, with brand, model, series, vehicle, specs and dates,
 * under a count of results; it is the category at index 2 of the base fragment's selector.
 * Switching category asks MainActivity for the filter details (0) or its cross references (1), and
 * tapping a row shows the vehicles for that row's vehicle ID. The fragment is its own DBManager
 * listener: onCreateView starts the query only when the filter ID argument differs from the one
 * already loaded. The callbacks fill m_LoadingApps, and onDBQueryFinished hands it to m_Apps on
 * the main thread; for the same ID the stored results are shown again.
 */
package tn.com.misfat.cataloguemisfat2.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import tn.com.misfat.cataloguemisfat2.MainActivity;
import tn.com.misfat.cataloguemisfat2.R;
import tn.com.misfat.cataloguemisfat2.db.DBManager;
import tn.com.misfat.cataloguemisfat2.models.BaseModel;
import tn.com.misfat.cataloguemisfat2.models.FilterInfosApp;

public class FilterInformationsApps extends BaseFilterInformationsFrag
    implements DBManager.DBQueryListener, AdapterView.OnItemClickListener
{
  /**
   * Key of the int argument naming the filter; -1 or a missing argument starts no query.
   */
  public static final String ARG_FILTER_ID = "filterID";
  /**
   * Key of the optional string argument with the filter reference; a missing value becomes "".
   */
  public static final String ARG_FILTER_REF = "filterRef";

  private TextView m_Count;
  private ListView m_AppsList;
  private View m_ListFooter;
  private AppsAdapter m_AppsAdapter;

  private FilterInfosApp[] m_Apps = null;
  /**
   * Filled by the query thread, then handed to m_Apps on the UI thread, so the list never reads
   * rows that are still arriving.
   */
  private FilterInfosApp[] m_LoadingApps = null;

  /**
   * -1 until a filter is requested; compared with the argument to decide whether a new query is
   * needed.
   */
  private int m_FilterID = -1;
  private String m_FilterRef = "";

  /**
   * Slot in m_LoadingApps for the next parsed row; reset when each query starts.
   */
  private int m_RowIndex = 0;

  @Override
  protected int getSelectedInformationsCategoryIndex()
  {
    // Position of this screen in the category selector; 0 and 1 lead to the other two screens.
    return 2;
  }

  @Override
  protected void onSelectedInformationsCategory(int newIndex)
  {
    if (newIndex == 0)
      ((MainActivity)getActivity()).showFilterDetails(m_FilterID);
    else if (newIndex == 1)
      ((MainActivity)getActivity()).showFilterCross(m_FilterID, getFilterRef());
  }

  @Override
  protected String getFilterRef()
  {
    return m_FilterRef;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View result = inflater.inflate(R.layout.filter_informations_app, container, false);
    super.init(result);

    m_Count = (TextView)result.findViewById(R.id.count);
    m_AppsList = (ListView)result.findViewById(R.id.appsList);
    m_ListFooter = result.findViewById(R.id.appsListFooter);
    m_AppsAdapter = new AppsAdapter();
    m_AppsList.setAdapter(m_AppsAdapter);
    m_AppsList.setOnItemClickListener(this);

    int selectedFilterID = -1;
    Bundle args = getArguments();

    if (args != null)
      selectedFilterID = args.getInt(ARG_FILTER_ID, -1);

    if (selectedFilterID != -1)
    {
      if (m_FilterID != selectedFilterID)
      {
        m_FilterID = selectedFilterID;
        // args cannot be null here, as selectedFilterID only differs from -1 when args was
        // present.
        m_FilterRef = args.getString(ARG_FILTER_REF);

        if (m_FilterRef == null)
          m_FilterRef = "";

        // The query below orders by brand, model, series and vehicle, so the list is grouped in
        // that order.
        Log.d("QUERY", "Launch query Apps");

        // Query for applications
        DBManager.getInstance().queryDatabase("SELECT brands.name AS brand, models.name AS model, " +
            "series.name AS series, fullVehiclesLink.name AS vehicle, " +
            "fullVehiclesLink.specs AS specs, fullVehiclesLink.dateFrom AS dateFrom, " +
            "fullVehiclesLink.dateUpTo AS dateUpTo, fullVehiclesLink.vehicleID AS vehicleID FROM brands, models, " +
            "series, fullVehiclesLink WHERE fullVehiclesLink.filterID = " + m_FilterID + " AND " +
            "fullvehiclesLink.brandID = brands.id AND fullVehiclesLink.modelID = models.id AND " +
            "fullVehiclesLink.seriesID = series.id " +
            "ORDER BY brand, model, series, vehicle;", FilterInfosApp.class, this);
      }
      else
        fillStaticFields();
    }

    updateFilterRef();

    return result;
  }

  @Override
  public void onDBQueryStarted()
  {
    // Reset before any row arrives, so a second query writes from slot 0 again.
    m_RowIndex = 0;
  }

  @Override
  public void onDBQueryResultReceived(int rowCount)
  {
    // With zero rows m_Apps becomes null, so the count shows 0 and no row of the filter shown
    // before stays, as this fragment is reused for every filter.
    m_LoadingApps = rowCount > 0 ? new FilterInfosApp[rowCount] : null;
  }

  @Override
  public boolean onDBQueryRowReceived(Cursor cursor)
  {
    return true;
  }

  @Override
  public void onDBQueryRowParseFinished(BaseModel model)
  {
    // Rows fill the array in arrival order, up to the rowCount given earlier.
    m_LoadingApps[m_RowIndex++] = (FilterInfosApp)model;
  }

  @Override
  public void onDBQueryError(int errorCode)
  {

  }

  @Override
  public void onDBQueryFinished(boolean canceled)
  {
    Log.d("QUERY", "Query Apps finished");

    // The fragment may already be detached when the query ends, and then getActivity() would give
    // no activity to post to, so the main looper takes the rows to the UI thread. They are kept
    // even then, as the fragment shows the same filter again without a new query; views are only
    // refreshed while it is added.
    new Handler(Looper.getMainLooper()).post(new Runnable()
    {
      @Override
      public void run()
      {
        m_Apps = m_LoadingApps;
        // fillStaticFields and the adapter touch views and resources, which are only used while
        // the fragment is added.
        if (isAdded())
        {
          m_AppsAdapter.notifyDataSetChanged();
          fillStaticFields();
        }
      }
    });
  }

  /**
   * Example: 0 or 1 app gives "count + apps_found", 2 or more gives "count + apps_found_multiple".
   * The footer is hidden when there are no rows.
   */
  private void fillStaticFields()
  {
    int count = 0;

    if (m_Apps != null && m_Apps.length > 0)
      count = m_Apps.length;
    else
      m_ListFooter.setVisibility(View.GONE);

    if (count < 2)
      m_Count.setText(count + " " + getResources().getString(R.string.apps_found));
    else
      m_Count.setText(count + " " + getResources().getString(R.string.apps_found_multiple));
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // A tap can only come from a drawn row, but m_Apps is still checked before indexing.
    if (m_Apps != null)
      ((MainActivity)getActivity()).showVehiclesFromApps(m_Apps[position].getVehicleID());
  }

  @Override
  public void onStop()
  {
    super.onStop();
  }

  private class AppsAdapter extends BaseAdapter
  {
    @Override
    public int getCount()
    {
      // The list is empty until the first result is handed over on the UI thread.
      return m_Apps == null ? 0 : m_Apps.length;
    }

    @Override
    public Object getItem(int position)
    {
      // getItem and getItemId return nothing useful; the click handler reads m_Apps by position
      // instead.
      return null;
    }

    @Override
    public long getItemId(int position)
    {
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      ViewHolder holder;

      // The ViewHolder keeps the child view lookups for each inflated row in its tag, so recycled
      // rows skip findViewById.
      if (convertView == null)
      {
        convertView = getLayoutInflater(null).inflate(R.layout.filter_informations_apps_item, parent, false);
        holder = new ViewHolder();

        holder.brand = (TextView)convertView.findViewById(R.id.brand);
        holder.model = (TextView)convertView.findViewById(R.id.model);
        holder.series = (TextView)convertView.findViewById(R.id.series);
        holder.vehicle = (TextView)convertView.findViewById(R.id.vehicle);
        holder.specs = (TextView)convertView.findViewById(R.id.specs);
        holder.dateFrom = (TextView)convertView.findViewById(R.id.dateFrom);
        holder.dateUpTo = (TextView)convertView.findViewById(R.id.dateUpTo);

        convertView.setTag(holder);
      }
      else
      {
        holder = (ViewHolder)convertView.getTag();
      }

      holder.brand.setText(m_Apps[position].getBrand());
      holder.model.setText(m_Apps[position].getModel());
      holder.series.setText(m_Apps[position].getSeries());
      holder.vehicle.setText(m_Apps[position].getVehicle());
      holder.specs.setText(m_Apps[position].getSpecs());
      holder.dateFrom.setText(m_Apps[position].getDateFrom());
      holder.dateUpTo.setText(m_Apps[position].getDateUpTo());

      return convertView;
    }

    private class ViewHolder
    {
      public TextView brand;
      public TextView model;
      public TextView series;
      public TextView vehicle;
      public TextView specs;
      public TextView dateFrom;
      public TextView dateUpTo;
    }
  }
}
