/*
 * Runs a prefix search on filter references through DBManager and lists each match with its
 * reference, gencode, type label and comments; tapping a row opens MainActivity's filter details
 * for that filter's ID. The term comes from the fragment argument ARGS_SEARCH_TERM. The listener
 * callbacks expect a row count first, then one parsed Filter at a time, then a finish call; rows
 * fill m_LoadingResults and are swapped into m_Results on the main thread, where the list and
 * count header refresh. If the view is rebuilt after results exist, the stored rows are reused
 * without a new query.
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
import tn.com.misfat.cataloguemisfat2.models.Filter;

public class SearchResultsRefMisfat extends Fragment implements DBManager.DBQueryListener,
                                                                AdapterView.OnItemClickListener {

    // fragment arguments keys
    public static final String ARGS_SEARCH_TERM = "term";

    /**
     * When there are no results the adapter reports a single row, which getView turns into the
     * no-results message; getItem and getItemId return fixed values because clicks index m_Results
     * directly.
     */
    private class SearchResultsRefMisfatAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // For example, null or empty results give 1 (the message row), and five filters give
            // 5.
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

            // A new row view is inflated only when none is being recycled; the four TextViews are
            // stored in a ViewHolder tag so reused rows avoid further lookups.
            if (convertView == null) {
                convertView = getLayoutInflater(null).inflate(R.layout.search_results_misfat_item, parent, false);

                holder = new ViewHolder();
                holder.ref = (TextView)convertView.findViewById(R.id.ref);
                holder.gencod = (TextView)convertView.findViewById(R.id.gencod);
                holder.type = (TextView)convertView.findViewById(R.id.type);
                holder.comments = (TextView)convertView.findViewById(R.id.comments);

                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder)convertView.getTag();
            }

            // The type column shows the text from the filter type's own resource string instead of
            // the raw type code.
            if (m_Results != null && m_Results.length >= 1) {
                holder.ref.setText(m_Results[position].getRef());
                holder.gencod.setText(m_Results[position].getGencode());
                holder.type.setText(m_Results[position].getType().getResString());
                holder.comments.setText(m_Results[position].getComments());
            }
            else {
                // The message row clears the other three columns so that a recycled view shows no
                // text from an earlier filter.
                holder.ref.setText(R.string.search_no_refs);
                holder.gencod.setText("");
                holder.type.setText("");
                holder.comments.setText("");
            }

            return convertView;
        }

        private class ViewHolder {
            private TextView ref;
            private TextView gencod;
            private TextView type;
            private TextView comments;
        }
    }

    private TextView m_Count;
    private ListView m_List;
    private View m_Footer;
    private SearchResultsRefMisfatAdapter m_Adapter;

    /**
     * Null until a query has finished with rows; onCreateView uses this to decide whether a query
     * is needed.
     */
    private Filter[] m_Results = null;
    /**
     * Filled by the query thread, then handed to m_Results on the UI thread, so the list never
     * reads rows that are still arriving.
     */
    private Filter[] m_LoadingResults = null;
    /**
     * Index of the next free slot in m_LoadingResults, reset to 0 when each new row count arrives.
     */
    private int m_RowIndex;
    private String m_Term = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.search_results_misfat, container, false);

        m_Count = (TextView)result.findViewById(R.id.count);
        m_List = (ListView)result.findViewById(R.id.resultList);
        m_Footer = result.findViewById(R.id.resultListFooter);

        m_Adapter = new SearchResultsRefMisfatAdapter();

        m_List.setAdapter(m_Adapter);
        m_List.setOnItemClickListener(this);

        // Querying only while no results are held means recreating the view shows the same rows
        // instead of searching again.
        if (m_Results == null) {
            Bundle args = getArguments();
            if (args != null) {
                m_Term = args.getString(ARGS_SEARCH_TERM);
                // LIKE 'term%' is a prefix match: "MF" finds "MF100" but not "XMF". Joining
                // filtersTypes on typeID adds each filter's typeCode to its row.
                if (m_Term != null) {
                    // quotes are doubled so the term stays inside the SQL string literal
                    DBManager.getInstance().queryDatabase("SELECT filters.id, ref, filtersTypes.typeCode, gencode, comments " +
                                                            "FROM filters, filtersTypes " +
                                                            "WHERE ref LIKE '" + m_Term.replace("'", "''") + "%' " +
                                                            "AND filtersTypes.id = filters.typeID",
                                                            Filter.class,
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
        // When count is 0 no array is made and m_LoadingResults keeps its prior value, null on a
        // first query, so the no-results row is shown.
        m_RowIndex = 0;
        if (count > 0) {
            m_LoadingResults = new Filter[count];
        }
    }

    @Override
    public boolean onDBQueryRowReceived(Cursor cursor) {
        return true;
    }

    @Override
    public void onDBQueryRowParseFinished(BaseModel row) {
        // Each parsed Filter takes the next slot in arrival order, in an array sized from the
        // count reported just before.
        m_LoadingResults[m_RowIndex++] = (Filter)row;
    }

    @Override
    public void onDBQueryError(int code) {

    }

    @Override
    public void onDBQueryFinished(boolean canceled) {
        // The rows are handed over and views changed on the UI thread, through the main looper, as
        // a detached fragment has no activity. The adapter and header refresh even when the query
        // was canceled, but only while the fragment is added.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The rows are handed over even while the fragment is detached, so the next
                // onCreateView finds them and skips the query.
                m_Results = m_LoadingResults;
                if (isAdded()) {
                    m_Adapter.notifyDataSetChanged();
                    fillStaticFields();
                }
            }
        });
    }

    /**
     * Sets the header text from the result count and the term, and hides the list footer when
     * nothing was found; nothing here makes it visible again.
     */
    private void fillStaticFields() {
        int count = 0;
        if (m_Results != null && m_Results.length > 0) {
            count = m_Results.length;
        }
        else {
            m_Footer.setVisibility(View.GONE);
        }

        // Counts of 0 and 1 use the singular string and 2 or more use the plural one, so 3 results
        // for MF read "3 <found multiple> "MF"".
        if (count < 2) {
            m_Count.setText(count + " " + getResources().getString(R.string.search_results_found) + " \"" + m_Term + "\"");
        }
        else {
            m_Count.setText(count + " " + getResources().getString(R.string.search_results_found_multiple) + " \"" + m_Term + "\"");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores taps on the no-results row at position 0, which has no filter behind it.
        if (m_Results != null && m_Results.length > 0) {
            ((MainActivity)getActivity()).showFilterDetails(m_Results[position].getID());
        }
    }
}
