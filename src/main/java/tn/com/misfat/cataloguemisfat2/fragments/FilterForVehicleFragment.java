/*
 * Shows one vehicle's name, power and engine code, an optional lifetime row, and the list of
 * filters linked to that vehicle; tapping a filter asks MainActivity to show its details. The data
 * comes from three chained database queries: the vehicle query's finish callback starts the
 * lifetime query, and its finish callback starts the filters query, so they run in that order and
 * all use m_VehicleID. Each listener stores its results in this fragment's fields and posts view
 * updates to the main looper. When the view is created again for the vehicle ID already loaded, no
 * query runs and the stored fields are copied into the new views.
 */
package tn.com.misfat.cataloguemisfat2.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import tn.com.misfat.cataloguemisfat2.MainActivity;
import tn.com.misfat.cataloguemisfat2.R;
import tn.com.misfat.cataloguemisfat2.db.BaseDBQueryListener;
import tn.com.misfat.cataloguemisfat2.db.DBManager;
import tn.com.misfat.cataloguemisfat2.models.BaseModel;
import tn.com.misfat.cataloguemisfat2.models.FilterForListingFromVehicle;
import tn.com.misfat.cataloguemisfat2.models.Vehicle;

public class FilterForVehicleFragment extends Fragment implements AdapterView.OnItemClickListener
{
  /**
   * Key of the int argument holding the vehicle ID; a missing argument or -1 leaves every view
   * unfilled.
   */
  public static final String ARG_VEHICLE_ID = "vehicleID";

  private ListView m_FiltersList;
  private View m_FiltersListFooter;
  private FiltersAdapter m_FiltersAdapter;

  private TextView m_ModelName;
  private TextView m_ModelPower;
  private TextView m_ModelEngine;
  private TextView m_LifeTimeSpecs;
  private TextView m_LifeTimeFrom;
  private TextView m_LifeTimeUpTo;
  private LinearLayout m_LifeTimeRow;
  private ImageView m_LifeTimePeriodArrow;
  private View m_LifeTimeSeparator;

  private Vehicle m_Vehicle;
  /**
   * -1 until a vehicle is requested; onCreateView compares it with the argument to choose between
   * querying and refilling from stored fields.
   */
  private int m_VehicleID = -1;
  /**
   * Null until the filters query has finished; only replaced on the UI thread.
   */
  private FilterForListingFromVehicle[] m_Filters = null;

  /**
   * Set by the lifetime query; decides whether the lifetime row is shown at all.
   */
  private boolean m_HasLifetimeFilter = false;
  /**
   * Empty strings until the lifetime query reads them; fillLifeTimeRow treats an empty date as
   * absent.
   */
  private String m_LifeTimeFilterSpecs = "";
  private String m_LifeTimeFilterFrom = "";
  private String m_LifeTimeFilterUpTo = "";

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View result = inflater.inflate(R.layout.filters_for_vehicle_list, container, false);

    m_ModelName = (TextView)result.findViewById(R.id.modelName);
    m_ModelPower = (TextView)result.findViewById(R.id.modelPower);
    m_ModelEngine = (TextView)result.findViewById(R.id.modelEngine);
    m_LifeTimeSpecs = (TextView)result.findViewById(R.id.specsLifeTime);
    m_LifeTimeFrom = (TextView)result.findViewById(R.id.dateFromLifeTime);
    m_LifeTimeUpTo = (TextView)result.findViewById(R.id.dateUpToLifeTime);
    m_LifeTimeRow = (LinearLayout)result.findViewById(R.id.lifetime);
    m_LifeTimePeriodArrow = (ImageView)result.findViewById(R.id.periodArrowLifeTime);

    m_FiltersList = (ListView)result.findViewById(R.id.filtersList);
    m_LifeTimeSeparator = result.findViewById(R.id.separatorLifeTime);
    m_FiltersListFooter = result.findViewById(R.id.separatorListFooter);
    m_FiltersAdapter = new FiltersAdapter();
    m_FiltersList.setAdapter(m_FiltersAdapter);
    m_FiltersList.setOnItemClickListener(this);

    int vehicleID = -1;
    Bundle args = getArguments();

    if (args != null)
      vehicleID = args.getInt(ARG_VEHICLE_ID, -1);

    if (vehicleID != -1)
    {
      // Example: the view is created again with argument 12 after vehicle 12 was loaded, so the
      // stored values are reused; an argument of 15 starts the query chain instead.
      if (m_VehicleID != vehicleID)
      {
        m_VehicleID = vehicleID;

        DBManager.getInstance().queryDatabase("SELECT * FROM vehicles WHERE id = " + m_VehicleID,
          Vehicle.class, new VehicleDBQueryListener());
      }
      else
      {
        fillVehicleInfos();

        if (m_HasLifetimeFilter)
          fillLifeTimeRow();

        // The footer is shown only when at least one filter was found.
        if (m_Filters != null && m_Filters.length > 0)
          m_FiltersListFooter.setVisibility(View.VISIBLE);

      }
    }

    return result;
  }

  /**
   * Copies m_Vehicle's name, power and engine code into the header views; called on the UI thread.
   */
  private void fillVehicleInfos()
  {
    m_ModelName.setText(m_Vehicle.getName());
    m_ModelPower.setText(m_Vehicle.getPower());
    m_ModelEngine.setText(m_Vehicle.getEngineCode());
  }

  /**
   * Each date is hidden when empty, and the arrow is shown if at least one date is visible.
   * Example: from "2005" and up-to "" shows only the from date plus the arrow.
   */
  private void fillLifeTimeRow()
  {
    m_LifeTimeSpecs.setText(m_LifeTimeFilterSpecs);

    if (m_LifeTimeFilterFrom.equals(""))
      m_LifeTimeFrom.setVisibility(View.GONE);
    else
    {
      m_LifeTimeFrom.setText(m_LifeTimeFilterFrom);
      m_LifeTimeFrom.setVisibility(View.VISIBLE);
    }

    if (m_LifeTimeFilterUpTo.equals(""))
      m_LifeTimeUpTo.setVisibility(View.GONE);
    else
    {
      m_LifeTimeUpTo.setText(m_LifeTimeFilterUpTo);
      m_LifeTimeUpTo.setVisibility(View.VISIBLE);
    }

    if (m_LifeTimeFrom.getVisibility() == View.VISIBLE || m_LifeTimeUpTo.getVisibility() == View.VISIBLE)
      m_LifeTimePeriodArrow.setVisibility(View.VISIBLE);
    else
      m_LifeTimePeriodArrow.setVisibility(View.GONE);

    m_LifeTimeRow.setVisibility(View.VISIBLE);
    m_LifeTimeSeparator.setVisibility(View.VISIBLE);
  }

  /**
   * position indexes m_Filters directly, the same array and order the adapter draws from.
   */
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    ((MainActivity)getActivity()).showFilterDetails(m_Filters[position].getFilterID());
  }

  /**
   * Last query of the chain; collects one FilterForListingFromVehicle per row of the vehicle's
   * linked filters.
   */
  private class FiltersDBQueryListener extends BaseDBQueryListener
  {
    /**
     * Slot in m_Rows for the next parsed row.
     */
    private int m_RowIndex;
    /**
     * Filled here, then handed to m_Filters on the UI thread, so the list never reads rows that are
     * still arriving.
     */
    private FilterForListingFromVehicle[] m_Rows = null;

    @Override
    public void onDBQueryResultReceived(int rowCount)
    {
      // The index is reset for every result set. The array is allocated only when rowCount > 0.
      // With no rows, m_Filters stays null and the list stays empty.
      m_RowIndex = 0;

      if (rowCount > 0)
        m_Rows = new FilterForListingFromVehicle[rowCount];
    }

    @Override
    public boolean onDBQueryRowReceived(Cursor cursor)
    {
      return true;
    }

    @Override
    public void onDBQueryRowParseFinished(BaseModel model)
    {
      // Rows are stored in arrival order; the index runs from 0 up to rowCount - 1.
      m_Rows[m_RowIndex++] = (FilterForListingFromVehicle)model;
    }

    @Override
    public void onDBQueryFinished(boolean canceled)
    {
      // View updates are posted to the UI thread, as the query callbacks are not assumed to run on
      // it. They go through the main looper, as a detached fragment has no activity.
      new Handler(Looper.getMainLooper()).post(new Runnable()
      {
        @Override
        public void run()
        {
          // m_Filters is replaced before notifyDataSetChanged, so the adapter's count and its rows
          // match.
          m_Filters = m_Rows;
          m_FiltersAdapter.notifyDataSetChanged();

          if (m_Filters != null && m_Filters.length > 0)
            m_FiltersListFooter.setVisibility(View.VISIBLE);
        }
      });
    }
  }

  /**
   * Middle query of the chain: reads the vehicle's lifetime entry straight from the cursor, as no
   * model class is passed for it.
   */
  private class FiltersLifetimeDBQueryListener extends BaseDBQueryListener
  {
    @Override
    public void onDBQueryResultReceived(int rowCount)
    {
      // Any row at all counts as a lifetime entry.
      m_HasLifetimeFilter = (rowCount > 0);
    }

    @Override
    public boolean onDBQueryRowReceived(Cursor cursor)
    {
      // With several rows each one overwrites these fields, so the values read last are kept.
      m_LifeTimeFilterSpecs = cursor.getString(cursor.getColumnIndex("specs"));
      m_LifeTimeFilterFrom = cursor.getString(cursor.getColumnIndex("dateFrom"));
      m_LifeTimeFilterUpTo = cursor.getString(cursor.getColumnIndex("dateUpTo"));

      return false;
    }

    @Override
    public void onDBQueryFinished(boolean canceled)
    {
      // With no lifetime entry the row keeps its layout visibility and is not filled.
      if (m_HasLifetimeFilter)
      {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
          @Override
          public void run()
          {
            fillLifeTimeRow();
          }
        });
      }

      // Started whether or not a lifetime entry was found, so the filters list always loads; it
      // joins link, filter and type tables for m_VehicleID.
      DBManager.getInstance().queryDatabase("SELECT filterID, specs, ref, filtersTypes.typeCode, dateFrom, dateUpTo " +
        "FROM linkVehicleToFilter, filters, filtersTypes WHERE filters.id = filterID AND vehicleID = " + m_VehicleID +
        " AND filtersTypes.id = filters.typeID", FilterForListingFromVehicle.class, new FiltersDBQueryListener());
    }
  }

  /**
   * First query of the chain: loads the vehicle whose id is m_VehicleID, then starts the lifetime
   * query.
   */
  private class VehicleDBQueryListener extends BaseDBQueryListener
  {
    @Override
    public boolean onDBQueryRowReceived(Cursor cursor)
    {
      return true;
    }

    @Override
    public void onDBQueryRowParseFinished(BaseModel model)
    {
      // If several rows arrive, the last parsed vehicle is kept.
      m_Vehicle = (Vehicle)model;
    }

    @Override
    public void onDBQueryFinished(boolean canceled)
    {
      new Handler(Looper.getMainLooper()).post(new Runnable()
      {
        @Override
        public void run()
        {
          fillVehicleInfos();
        }
      });

      // Next step: lifetime entries of this vehicle whose unknownRef is one of the two listed
      // values.
      DBManager.getInstance().queryDatabase("SELECT specs,dateFrom,dateUpTo FROM linkVehicleToUnknownFilter " +
          "WHERE vehicleID = " + m_VehicleID + " AND unknownRef IN ('SANS','SANS (Habitacle)')", null,
          new FiltersLifetimeDBQueryListener());
    }
  }

  /**
   * Draws rows straight from m_Filters; the count is 0 while it is null.
   */
  private class FiltersAdapter extends BaseAdapter
  {
    @Override
    public int getCount()
    {
      return m_Filters != null ?  m_Filters.length : 0;
    }

    @Override
    public Object getItem(int position)
    {
      return m_Filters[position];
    }

    @Override
    public long getItemId(int position)
    {
      // The row id is the filter's own ID.
      return m_Filters[position].getFilterID();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      View result = convertView;

      // Rows are recycled, so every field and visibility is set again below for each position.
      if (result == null)
        result = getLayoutInflater(null).inflate(R.layout.filter_for_vehicle_list_item, parent, false);

      TextView specs = (TextView)result.findViewById(R.id.specs);
      TextView dateFrom = (TextView)result.findViewById(R.id.dateFrom);
      TextView dateUpTo = (TextView)result.findViewById(R.id.dateUpTo);
      TextView ref = (TextView)result.findViewById(R.id.ref);
      TextView type = (TextView)result.findViewById(R.id.type);
      ImageView periodArrow = (ImageView)result.findViewById(R.id.periodArrow);

      specs.setText(m_Filters[position].getSpecs());

      // Same rule as the lifetime row: an empty date is hidden, and the arrow needs at least one
      // date.
      if (m_Filters[position].getDateFrom().equals(""))
        dateFrom.setVisibility(View.GONE);
      else
      {
        dateFrom.setText(m_Filters[position].getDateFrom());
        dateFrom.setVisibility(View.VISIBLE);
      }

      if (m_Filters[position].getDateUpTo().equals(""))
        dateUpTo.setVisibility(View.GONE);
      else
      {
        dateUpTo.setText(m_Filters[position].getDateUpTo());
        dateUpTo.setVisibility(View.VISIBLE);
      }

      if (dateFrom.getVisibility() == View.VISIBLE || dateUpTo.getVisibility() == View.VISIBLE)
        periodArrow.setVisibility(View.VISIBLE);
      else
        periodArrow.setVisibility(View.GONE);

      ref.setText(m_Filters[position].getRef());
      // The type text comes from the type's getResString.
      type.setText(m_Filters[position].getType().getResString());

      return result;
    }
  }
}
