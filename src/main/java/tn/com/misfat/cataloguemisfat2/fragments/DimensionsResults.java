/*
 * Runs a filter search for the dimensions passed as arguments and lists the matching filters. On
 * first view creation, each non-empty dimension becomes a range around its value widened by the
 * tolerance, optionally narrowed to a type and shape, and the query goes to DBManager.
 * FiltersDBQueryListener collects the rows and hands them to m_Filters on the main thread, which
 * updates the count text and the list. When the view is rebuilt with results already held, no
 * query runs and those results are shown again. Tapping a result opens its details through
 * MainActivity.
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
import android.widget.ListView;
import android.widget.TextView;

import java.util.Locale;

import tn.com.misfat.cataloguemisfat2.MainActivity;
import tn.com.misfat.cataloguemisfat2.R;
import tn.com.misfat.cataloguemisfat2.db.BaseDBQueryListener;
import tn.com.misfat.cataloguemisfat2.db.DBManager;
import tn.com.misfat.cataloguemisfat2.models.BaseModel;
import tn.com.misfat.cataloguemisfat2.models.Filter;

public class DimensionsResults extends Fragment implements AdapterView.OnItemClickListener
{
    /**
     * Argument keys; every value is read as a string, and the dimensions and tolerance as decimal
     * text.
     */
    public static final String ARGS_D1 = "d1";
    public static final String ARGS_D2 = "d2";
    public static final String ARGS_D3 = "d3";
    public static final String ARGS_H = "h";
    public static final String ARGS_TOLERANCE = "t";
    public static final String ARGS_TYPE_ID = "type_id";
    public static final String ARGS_SHAPE_ID = "shape_id";

    private TextView m_Count;
    private ListView m_Results;
    private FiltersAdapter m_FiltersAdapter;
    private View m_ResultsFooter;

    /**
     * Stays null until a query finishes and outlives view rebuilds.
     */
    private Filter[] m_Filters = null;

    /*
    Methods
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View result = inflater.inflate(R.layout.dimensions_results, container, false);

        m_Count = (TextView)result.findViewById(R.id.count);
        m_Results = (ListView)result.findViewById(R.id.list);
        m_ResultsFooter = result.findViewById(R.id.listFooter);
        m_FiltersAdapter = new FiltersAdapter();
        m_Results.setAdapter(m_FiltersAdapter);
        m_Results.setOnItemClickListener(this);
        // The footer appears only once at least one result is shown.
        m_ResultsFooter.setVisibility(View.GONE);

        if (m_Filters == null)
        {
            Bundle args = getArguments();
            StringBuilder whereClause = null;
            // Without arguments no query runs, and the list keeps its single "no refs" row.
            if (args != null)
            {
                whereClause = addToWhereClause(whereClause, "d1", args.getString(ARGS_D1), args.getString(ARGS_TOLERANCE));
                whereClause = addToWhereClause(whereClause, "d2", args.getString(ARGS_D2), args.getString(ARGS_TOLERANCE));
                whereClause = addToWhereClause(whereClause, "d3", args.getString(ARGS_D3), args.getString(ARGS_TOLERANCE));
                whereClause = addToWhereClause(whereClause, "height", args.getString(ARGS_H), args.getString(ARGS_TOLERANCE));

                // A query runs only if at least one dimension was added. Type and shape alone do
                // not start a search.
                if ((whereClause != null) && (whereClause.length() > 0))
                {
                    String typeID = args.getString(ARGS_TYPE_ID);
                    String shapeID = args.getString(ARGS_SHAPE_ID);
                    if ((typeID != null) && (shapeID != null))
                    {
                        // Type and shape narrow the search only when both are present.
                        whereClause.append(String.format(Locale.US, " AND typeID = %s AND subTypeID = %s", typeID, shapeID));
                    }

                    DBManager.getInstance().queryDatabase("SELECT filters.id, ref, typeCode, d1, d2, d3, height FROM filters,filtersTypes WHERE " + whereClause.toString() + " AND filtersTypes.id = filters.typeID",
                                                          Filter.class,
                                                          new FiltersDBQueryListener());
                }
            } //if args != null
        }
        else
        {
            // The results from an earlier query are shown on the rebuilt view.
            searchResultReceived(true);
        }

        return result;
    }

    /**
     * Adds a range test for one column and returns the builder, creating it on first use. An empty
     * or null value returns the builder as given, which may be null. A value or tolerance that
     * does not parse also skips the column, but may return a new empty builder, hence the length
     * check by the caller. Example: key d1, value "52", tolerance "0.5" gives "d1 >= 51.50 AND d1
     * <= 52.50".
     */
    private StringBuilder addToWhereClause (StringBuilder builder, String key, String value, String tolerance)
    {
        if ((value != null) && (!value.equals("")))
        {
            if (builder == null)
            {
                builder = new StringBuilder();
            }

            double dim;
            double dimTolerance;
            try
            {
                dim = Double.parseDouble(value);
                dimTolerance = Double.parseDouble(tolerance);
            }
            catch (NumberFormatException e)
            {
                e.printStackTrace();
                return builder;
            }

            // Later conditions are joined with AND, so a filter must fit every dimension given.
            if (builder.length() > 0)
            {
                builder.append(" AND ");
            }

            double dimL = dim - dimTolerance;
            double dimH = dim + dimTolerance;

            // Locale.US keeps a dot as the decimal mark whatever the device locale is, so the SQL
            // number stays valid.
            builder.append(String.format(Locale.US, "%s >= %.02f AND %s <= %.02f", key, dimL, key, dimH));
        } //if value != null

        return builder;
    }

    private void searchResultReceived (boolean fromBack)
    {
        // With no results the count text is left unchanged and the footer stays hidden, while the
        // adapter shows its placeholder row.
        if ((m_Filters != null) && (m_Filters.length > 0))
        {
            // One result takes the singular string; two or more take the plural one.
            if (m_Filters.length < 2)
            {
                m_Count.setText(m_Filters.length + " " + getResources().getString(R.string.cross_found));
            }
            else
            {
                m_Count.setText(m_Filters.length + " " + getResources().getString(R.string.cross_found_multiple));
            }

            // After a rebuild the new adapter already reads m_Filters, so only a fresh result
            // needs the change notice.
            if (!fromBack)
            {
                m_FiltersAdapter.notifyDataSetChanged();
            }
            m_ResultsFooter.setVisibility(View.VISIBLE);
        }
    }

    /*
    Overrides
     */

    @Override
    public void onItemClick (AdapterView<?> parent, View view, int position, long id)
    {
        // The guard keeps a tap on the placeholder row from opening details.
        if ((m_Filters != null) && (m_Filters.length > 0))
        {
            ((MainActivity)getActivity()).showFilterDetails(m_Filters[position].getID());
        }
    }

    /*
    Inner classes
     */

    private class FiltersAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            // Reports one row when there are no results, so the placeholder message is shown.
            return ((m_Filters != null) && (m_Filters.length > 0)) ? m_Filters.length : 1;
        }

        @Override
        public Object getItem(int position)
        {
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

            // A new row view stores its widget lookups in a ViewHolder tag, so recycled rows skip
            // findViewById.
            if (convertView == null)
            {
                convertView = getLayoutInflater(null).inflate(R.layout.dimensions_results_item, parent, false);

                holder = new ViewHolder();
                holder.ref = (TextView)convertView.findViewById(R.id.ref);
                holder.type = (TextView)convertView.findViewById(R.id.type);
                holder.d1 = (TextView)convertView.findViewById(R.id.d1);
                holder.d2 = (TextView)convertView.findViewById(R.id.d2);
                holder.d3 = (TextView)convertView.findViewById(R.id.d3);
                holder.h = (TextView)convertView.findViewById(R.id.h);

                convertView.setTag(holder);
            } //if convertView == null
            else
            {
                holder = (ViewHolder)convertView.getTag();
            } //if convertView != null

            if ((m_Filters != null) && (m_Filters.length > 0))
            {
                holder.ref.setText(m_Filters[position].getRef());
                holder.type.setText(m_Filters[position].getType().getResString());
                holder.d1.setText(m_Filters[position].getD1());
                holder.d2.setText(m_Filters[position].getD2());
                holder.d3.setText(m_Filters[position].getD3());
                holder.h.setText(m_Filters[position].getHeight());
            }
            else
            {
                // The placeholder row shows only the "no refs" message and blanks every other
                // column.
                holder.ref.setText(R.string.search_no_refs);
                holder.type.setText("");
                holder.d1.setText("");
                holder.d2.setText("");
                holder.d3.setText("");
                holder.h.setText("");
            }

            return convertView;
        }

        /*
        Inner classes
         */

        private class ViewHolder
        {
            public TextView ref;
            public TextView type;
            public TextView d1;
            public TextView d2;
            public TextView d3;
            public TextView h;
        } //class ViewHolder
    } //class FiltersAdapter

    private class FiltersDBQueryListener extends BaseDBQueryListener
    {
        private int m_RowIndex;
        /**
         * Filled here, then handed to m_Filters on the UI thread, so the list never reads rows that
         * are still arriving.
         */
        private Filter[] m_Rows = null;

        @Override
        public void onDBQueryResultReceived(int rowCount)
        {
            // The index restarts with each result set, so rows fill the array from slot 0.
            m_RowIndex = 0;
            // With zero rows m_Rows stays null, and m_Filters becomes null when the query
            // finishes.
            if (rowCount > 0)
            {
                m_Rows = new Filter[rowCount];
            }
        }

        @Override
        public boolean onDBQueryRowReceived(Cursor cursor)
        {
            return true;
        }

        @Override
        public void onDBQueryRowParseFinished(BaseModel model)
        {
            // Models are stored in the order they arrive, one slot per row counted in
            // onDBQueryResultReceived.
            m_Rows[m_RowIndex++] = (Filter)model;
        }

        @Override
        public void onDBQueryFinished (boolean canceled)
        {
            // The list and count are updated on the UI thread because this callback is where the
            // query finishes. The main looper takes them there, as a detached fragment has no
            // activity, and the views are only updated while the fragment is added.
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    // m_Filters is set even while the fragment is detached, so a later view
                    // rebuild shows the results through searchResultReceived(true).
                    m_Filters = m_Rows;
                    if (isAdded())
                    {
                        searchResultReceived(false);
                    }
                }
            });
        }
    } //class FiltersDBQueryListener
}
