/*
 * Runs a prefix search on cross references through DBManager and lists each match as brand, cross
 * reference and filter reference; tapping a row opens MainActivity's filter details for that row's
 * filter ID. The term comes from the fragment argument ARGS_SEARCH_TERM. The listener callbacks
 * expect a row count first, then one parsed row at a time, then a finish call; rows fill
 * m_LoadingResults and are swapped into m_Results on the main thread before the list and header
 * refresh. If the view is built again after results exist, no query runs and only the header is
 * refilled.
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

import tn.com.misfat.cataloguemisfat2.MainActivity;
import tn.com.misfat.cataloguemisfat2.R;
import tn.com.misfat.cataloguemisfat2.db.DBManager;
import tn.com.misfat.cataloguemisfat2.models.BaseModel;
import tn.com.misfat.cataloguemisfat2.models.SearchCross;

public class SearchResultsCross extends Fragment implements DBManager.DBQueryListener,
                                                            AdapterView.OnItemClickListener {

    // fragment arguments keys
    public static final String ARGS_SEARCH_TERM = "term";

    /**
     * With no results the adapter reports one row, which getView fills with the no-results
     * message; getItem and getItemId return fixed values, and clicks read m_Results directly
     * instead.
     */
    private class SearchResultsCrossAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // For example, null or empty results give a count of 1 (the message row), and three
            // results give 3.
            return (m_Results != null && m_Results.length >= 1) ? m_Results.length : 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A new row view is inflated only when none is recycled; its three TextViews are
            // cached in a ViewHolder tag so reused rows skip findViewById.
            if (convertView == null) {
                convertView = getLayoutInflater(null).inflate(R.layout.search_results_cross_item, parent, false);

                holder = new ViewHolder();
                holder.brand = (TextView)convertView.findViewById(R.id.brand);
                holder.ref = (TextView)convertView.findViewById(R.id.ref);
                holder.misfat = (TextView)convertView.findViewById(R.id.misfat);

                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder)convertView.getTag();
            }

            // Position 0 with no results is the message row, so the reference and filter columns
            // are cleared so that no text remains from an earlier use.
            if (m_Results != null && m_Results.length >= 1) {
                holder.brand.setText(m_Results[position].getBrand());
                holder.ref.setText(m_Results[position].getRef());
                holder.misfat.setText(m_Results[position].getMisfat());
            }
            else {
                holder.brand.setText(R.string.search_no_refs);
                holder.ref.setText("");
                holder.misfat.setText("");
            }

            return convertView;
        }

        private class ViewHolder {
            private TextView brand;
            private TextView ref;
            private TextView misfat;
        }
    }

    private TextView m_Count;
    private ListView m_List;
    private View m_Footer;
    private SearchResultsCrossAdapter m_Adapter;

    /**
     * Stays null until a query has finished with rows; onCreateView checks this to choose between
     * querying and reusing.
     */
    private SearchCross[] m_Results = null;
    /**
     * Filled by the query thread, then handed to m_Results on the UI thread, so the list never
     * reads rows that are still arriving.
     */
    private SearchCross[] m_LoadingResults = null;
    /**
     * Next free slot in m_LoadingResults, reset to 0 when each new row count arrives.
     */
    private int m_RowIndex;
    private String m_Term = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.search_results_cross, container, false);

        m_Count = (TextView)result.findViewById(R.id.count);
        m_List = (ListView)result.findViewById(R.id.resultList);
        m_Footer = result.findViewById(R.id.resultListFooter);

        m_Adapter = new SearchResultsCrossAdapter();

        m_List.setAdapter(m_Adapter);
        m_List.setOnItemClickListener(this);

        // A query runs only while no results are held, so recreating the view keeps the earlier
        // rows and skips a second query.
        if (m_Results == null) {
            Bundle args = getArguments();
            if (args != null) {
                m_Term = args.getString(ARGS_SEARCH_TERM);
                // LIKE 'term%' matches references that start with the term: "AB" matches "AB12"
                // but not "XAB". Each match is joined through linkCrossToFilter to its filter and
                // through brandID to its brand, so a cross reference linked to two filters yields
                // two rows.
                if (m_Term != null) {
                    // quotes are doubled so the term stays inside the SQL string literal
                    DBManager.getInstance().queryDatabase("SELECT brands.name AS brand, cross.ref AS crossRef, " +
                            "filters.ref AS misfatRef, linkCrossToFilter.filterID FROM brands, cross, filters, linkCrossToFilter " +
                            "WHERE crossRef LIKE '" + m_Term.replace("'", "''") + "%' AND brands.id = cross.brandID " +
                            "AND linkCrossToFilter.crossID = cross.id " +
                            "AND filters.id = linkCrossToFilter.filterID",
                            SearchCross.class,
                            this);
                }
            }
        }
        else {
            fillStaticFields();
        }

        return result;
    }

    @Override
    public void onDBQueryStarted() {

    }

    @Override
    public void onDBQueryResultReceived(int count) {
        // With a count of 0 no array is made and m_LoadingResults keeps its earlier value, which
        // is still null on a first query, so the list shows the no-results row.
        m_RowIndex = 0;
        if (count > 0) {
            m_LoadingResults = new SearchCross[count];
        }
    }

    @Override
    public boolean onDBQueryRowReceived(Cursor cursor) {
        return true;
    }

    @Override
    public void onDBQueryRowParseFinished(BaseModel row) {
        // The array was sized from the count in onDBQueryResultReceived, so each parsed row takes
        // the next slot in arrival order.
        m_LoadingResults[m_RowIndex++] = (SearchCross)row;
    }

    @Override
    public void onDBQueryError(int code) {

    }

    @Override
    public void onDBQueryFinished(boolean canceled) {
        // The rows are handed over and the list and header touched only on the UI thread, through
        // the main looper, as a detached fragment has no activity. The refresh runs whether or not
        // the query was canceled, but only while the fragment is added.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The handover happens even when the fragment is detached, so a later onCreateView
                // finds m_Results set and does not query again.
                m_Results = m_LoadingResults;
                if (isAdded()) {
                    m_Adapter.notifyDataSetChanged();
                    fillStaticFields();
                }
            }
        });
    }

    /**
     * Writes the header as count, a found string and the quoted term, and hides the footer when
     * there are no results; nothing here shows it again.
     */
    private void fillStaticFields() {
        int count = 0;
        if (m_Results != null && m_Results.length > 0) {
            count = m_Results.length;
        }
        else {
            m_Footer.setVisibility(View.GONE);
        }

        // Counts of 0 and 1 use the singular string and 2 or more use the plural one, so 1 result
        // for AB reads "1 <found> "AB"".
        if (count < 2) {
            m_Count.setText(count + " " + getResources().getString(R.string.search_results_found) + " \"" + m_Term + "\"");
        }
        else {
            m_Count.setText(count + " " + getResources().getString(R.string.search_results_found_multiple) + " \"" + m_Term + "\"");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Skips clicks on the no-results row, which sits at position 0 with no entry behind it.
        if (m_Results != null && m_Results.length > 0) {
            ((MainActivity)getActivity()).showFilterDetails(m_Results[position].getFilterID());
        }
    }
}
