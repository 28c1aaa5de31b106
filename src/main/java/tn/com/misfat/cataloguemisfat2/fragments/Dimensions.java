/*
 * Lets the user choose a filter type, then one of its shapes, enter dimensions and a tolerance,
 * and start a search. On first view creation the types are loaded through DBManager; choosing a
 * type runs a second query for that type's shapes; choosing a shape shows its figure and the
 * dimension rows it uses. The search button gathers the values and hands them to
 * MainActivity.showResultsForDimensions. Both spinners hold a "select" placeholder at position 0,
 * so spinner position p matches list index p - 1. The lists and selections are kept in fields, so
 * a rebuilt view is filled again without repeating the type query.
 */
package tn.com.misfat.cataloguemisfat2.fragments;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

import tn.com.misfat.cataloguemisfat2.MainActivity;
import tn.com.misfat.cataloguemisfat2.R;
import tn.com.misfat.cataloguemisfat2.db.BaseDBQueryListener;
import tn.com.misfat.cataloguemisfat2.db.DBManager;
import tn.com.misfat.cataloguemisfat2.models.BaseModel;
import tn.com.misfat.cataloguemisfat2.models.FilterSubTypeModel;
import tn.com.misfat.cataloguemisfat2.models.FilterType;

public class Dimensions extends Fragment  implements AdapterView.OnItemSelectedListener, View.OnClickListener
{

    private Spinner m_TypesSpinner;

    private TextView m_ShapeLabel;
    private Spinner m_ShapeSpinner;

    private RelativeLayout m_Dimensions;
    private ImageView m_Figure;
    /**
     * Four rows, one per possible dimension label of a shape, indexed like the label array from
     * getDimsLabelsRes.
     */
    private DimsRow[] m_DimsRows;
    private Spinner m_Tolerance;
    private EditText m_Height;

    /**
     * Parallel arrays filled by the type query: m_FilterTypes[i] is shown at spinner position i +
     * 1, and m_FilterTypesIDs[i] is its database id.
     */
    private FilterType[] m_FilterTypes = null;
    private int[] m_FilterTypesIDs = null;

    /**
     * Type spinner position; 0 means the placeholder is selected.
     */
    private int m_FilterTypeSelected = 0;

    private ArrayList<FilterSubTypeModel> m_SubTypes = null;
    /**
     * Shape spinner position; shape p is m_SubTypes.get(p - 1).
     */
    private int m_FilterSubTypeSelected = 0;

    /**
     * Bitmap decoded for the shown shape; it is recycled before another one replaces it.
     */
    private Bitmap m_FigureBitmap = null;

    /*
    Methods
     */

    public Dimensions()
    {
        // The rows exist before any view, so onCreateView only has to attach widgets to them.
        m_DimsRows = new DimsRow[4];
        m_DimsRows[0] = new DimsRow();
        m_DimsRows[1] = new DimsRow();
        m_DimsRows[2] = new DimsRow();
        m_DimsRows[3] = new DimsRow();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View result = inflater.inflate(R.layout.dimensions, container, false);

        m_TypesSpinner = (Spinner)result.findViewById(R.id.filterType);

        m_ShapeLabel = (TextView)result.findViewById(R.id.labelFilterShape);
        m_ShapeSpinner = (Spinner)result.findViewById(R.id.filterShape);

        m_Dimensions = (RelativeLayout)result.findViewById(R.id.dimensions);
        m_Figure = (ImageView)result.findViewById(R.id.figure);
        m_DimsRows[0].row = (TableRow)result.findViewById(R.id.rowD1);
        m_DimsRows[0].label = (TextView)result.findViewById(R.id.labelD1);
        m_DimsRows[0].value = (EditText)result.findViewById(R.id.valueD1);
        m_DimsRows[1].row = (TableRow)result.findViewById(R.id.rowD2);
        m_DimsRows[1].label = (TextView)result.findViewById(R.id.labelD2);
        m_DimsRows[1].value = (EditText)result.findViewById(R.id.valueD2);
        m_DimsRows[2].row = (TableRow)result.findViewById(R.id.rowD3);
        m_DimsRows[2].label = (TextView)result.findViewById(R.id.labelD3);
        m_DimsRows[2].value = (EditText)result.findViewById(R.id.valueD3);
        m_DimsRows[3].row = (TableRow)result.findViewById(R.id.rowD4);
        m_DimsRows[3].label = (TextView)result.findViewById(R.id.labelD4);

        m_Tolerance = (Spinner)result.findViewById(R.id.valueT);
        m_Height = (EditText)result.findViewById(R.id.valueH);

        // Shape controls and dimensions stay hidden until a type and then a shape are chosen.
        m_ShapeLabel.setVisibility(View.GONE);
        m_ShapeSpinner.setVisibility(View.GONE);
        m_Dimensions.setVisibility(View.GONE);

        m_TypesSpinner.setOnItemSelectedListener(this);
        m_ShapeSpinner.setOnItemSelectedListener(this);
        // The tolerance spinner starts on its second entry.
        m_Tolerance.setSelection(1);

        result.findViewById(R.id.search).setOnClickListener(this);

        // On first creation the types are loaded from the database. When the view is rebuilt, the
        // cached lists and both selections are restored instead; the shapes only once a type is
        // chosen and its shapes are loaded, and the dimensions only once a shape is chosen.
        if (m_FilterTypes == null)
        {
            DBManager.getInstance().queryDatabase("SELECT id, typeCode FROM filtersTypes WHERE id IN (SELECT DISTINCT typeID FROM filters);",
                                                  null,
                                                  new FiltersTypesQueryListener());
        }
        else
        {
            fillTypesSpinner();

            if ((m_FilterTypeSelected != 0) && (m_SubTypes != null))
            {
                m_ShapeLabel.setVisibility(View.VISIBLE);
                m_ShapeSpinner.setVisibility(View.VISIBLE);
                fillSubTypesSpinner();
            }

            m_TypesSpinner.setSelection(m_FilterTypeSelected);
            m_ShapeSpinner.setSelection(m_FilterSubTypeSelected);

            if (m_FilterSubTypeSelected != 0)
            {
                showDimensions();
            }
        }

        return result;
    }

    private void fillTypesSpinner ()
    {
        ArrayList<String> filtersNames = new ArrayList<String>();
        // The placeholder goes first, so with types A and B the spinner lists "select", A and B.
        // Position 2 then means m_FilterTypes[1] and m_FilterTypesIDs[1].
        filtersNames.add(getResources().getString(R.string.select));
        // With no type in the catalogue only the placeholder is offered.
        if (m_FilterTypes != null)
        {
            for (FilterType t : m_FilterTypes)
            {
                filtersNames.add(getResources().getString(t.getResString()));
            } //for t
        }

        final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                getActivity(),
                android.R.layout.simple_spinner_item,
                filtersNames);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // The adapter is set on the UI thread, where the query callback also calls this.
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                m_TypesSpinner.setAdapter(dataAdapter);
            }
        });
    }

    private void fillSubTypesSpinner ()
    {
        ArrayList<String> filtersSubTypes = new ArrayList<String>();
        filtersSubTypes.add(getResources().getString(R.string.select));
        // Needs m_SubTypes to be non-null, which holds once a shape query has started.
        for (FilterSubTypeModel st : m_SubTypes)
        {
            filtersSubTypes.add(getResources().getString(st.getSubType().getStringRes()));
        } //for st

        final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                getActivity(),
                android.R.layout.simple_spinner_item,
                filtersSubTypes);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                m_ShapeSpinner.setAdapter(dataAdapter);
            }
        });
    }

    private void showDimensions ()
    {
        // Needs a shape position of at least 1; position 1 is the first element of m_SubTypes.
        FilterSubTypeModel st = m_SubTypes.get(m_FilterSubTypeSelected - 1);

        if (m_FigureBitmap != null)
        {

            // The image view is cleared before the recycle, so it never draws a recycled bitmap.
            m_Figure.setImageDrawable(null);
            m_FigureBitmap.recycle();
            m_FigureBitmap = null;
        }
        // A shape without figure bytes leaves the image empty after the clear above.
        if (st.getFigure() != null)
        {
            m_FigureBitmap = BitmapFactory.decodeByteArray(st.getFigure(), 0, st.getFigure().length);
            m_Figure.setImageBitmap(m_FigureBitmap);
        }

        // A label resource of 0 means the shape has no such dimension, so its row is hidden. For
        // example, labels {a, b, 0, 0} show only the first two rows.
        int[] dimsLabels = st.getSubType().getDimsLabelsRes();
        for (int i=0; i<4; i++)
        {
            if (dimsLabels[i] == 0)
            {
                m_DimsRows[i].row.setVisibility(View.GONE);
            }
            else
            {
                m_DimsRows[i].label.setText(dimsLabels[i]);
                m_DimsRows[i].row.setVisibility(View.VISIBLE);
            }
        } //for i

        m_Dimensions.setVisibility(View.VISIBLE);
    }

    /*
    Overrides
     */

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        switch (parent.getId())
        {
            case R.id.filterType: // Filter type spinner
                // Positions are compared with the stored ones. When setSelection restores the same
                // position, no new query starts and the shape choice is not reset.
                if (position != m_FilterTypeSelected)
                {
                    m_FilterTypeSelected = position;
                    // Going back to the placeholder drops the shape choice and hides everything
                    // below the type spinner.
                    if (m_FilterTypeSelected == 0)
                    {
                        m_FilterSubTypeSelected = 0;
                        m_ShapeLabel.setVisibility(View.GONE);
                        m_ShapeSpinner.setVisibility(View.GONE);
                        m_Dimensions.setVisibility(View.GONE);
                    }
                    else
                    {
                        // The type id comes from the position minus one. FilterSubTypeModel.class
                        // is passed, and FiltersShapeQueryListener then receives each row as that
                        // model.
                        DBManager.getInstance().queryDatabase("select filtersSubTypes.id, filtersTypes.typeCode, filtersSubTypes.subTypeCode, filtersSubTypes.figure" +
                                                              " FROM filtersSubTypes, filtersTypes" +
                                                              " WHERE filtersSubTypes.typeID = " + m_FilterTypesIDs[m_FilterTypeSelected - 1] +
                                                              " AND filtersSubTypes.typeID = filtersTypes.id;",
                                                              FilterSubTypeModel.class,
                                                              new FiltersShapeQueryListener());
                    }
                }
                break;

            case R.id.filterShape: // Filter sub type spinner
                if (position != m_FilterSubTypeSelected)
                {
                    m_FilterSubTypeSelected = position;
                    // Shape position 0 is the placeholder, so the dimensions are hidden again.
                    if (m_FilterSubTypeSelected != 0)
                    {
                        showDimensions();
                    }
                    else
                    {
                        m_Dimensions.setVisibility(View.GONE);
                    }
                }
                break;

        } //switch id
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {

    }

    @Override
    public void onClick (View v)
    {
        if (v.getId() == R.id.search)
        {
            // Empty fields arrive as null. The fourth row's field is not read.
            String d1 = getValueFromEditText(m_DimsRows[0].value);
            String d2 = getValueFromEditText(m_DimsRows[1].value);
            String d3 = getValueFromEditText(m_DimsRows[2].value);
            String h = getValueFromEditText(m_Height);

            // The tolerance text is taken from the string array at the same position as the
            // spinner's selection.
            String t = getResources().getStringArray(R.array.tolerance_values)[m_Tolerance.getSelectedItemPosition()];

            ((MainActivity)getActivity()).
                    showResultsForDimensions(Integer.toString(m_FilterTypesIDs[m_FilterTypeSelected - 1]),
                                             Integer.toString(m_SubTypes.get(m_FilterSubTypeSelected - 1).getID()),
                                             d1, d2, d3, h, t);
        }
    }

    /**
     * Returns the field's text, or null when the view or its text is null or the text is empty.
     * Whitespace is kept as typed.
     */
    private String getValueFromEditText (EditText e)
    {
        String result = null;

        if ((e != null) && (e.getText() != null))
        {
            result = e.getText().toString();

            if (result.equals(""))
            {
                result = null;
            }
        } //if e exists

        return result;
    }

    /*
    Inner classes
     */

    private class FiltersTypesQueryListener extends BaseDBQueryListener
    {
        /**
         * Next free slot in the two parallel arrays.
         */
        private int m_RowIndex = 0;

        /**
         * Column positions, looked up on the first row and reused for the rest.
         */
        private int m_IDColumnIndex = -1;
        private int m_TypeCodeColumnIndex = -1;

        @Override
        public void onDBQueryResultReceived(int rowCount)
        {
            // With zero rows the arrays stay null, and fillTypesSpinner then offers only the
            // placeholder.
            if (rowCount > 0)
            {
                m_FilterTypes = new FilterType[rowCount];
                m_FilterTypesIDs = new int[rowCount];
            } //if rowCount > 0
        }

        @Override
        public boolean onDBQueryRowReceived(Cursor cursor)
        {
            if (m_IDColumnIndex == -1)
            {
                m_IDColumnIndex = cursor.getColumnIndex("id");
            } //if idColumnIndex == -1
            if (m_TypeCodeColumnIndex == -1)
            {
                m_TypeCodeColumnIndex = cursor.getColumnIndex("typeCode");
            } //if TypeCodeColumnIndex == -1

            m_FilterTypes[m_RowIndex] = FilterType.fromString(cursor.getString(m_TypeCodeColumnIndex));
            m_FilterTypesIDs[m_RowIndex++] = cursor.getInt(m_IDColumnIndex);

            // This listener reads each row straight from the cursor. The shape listener returns
            // true and instead receives parsed models in onDBQueryRowParseFinished.
            return false;
        }

        @Override
        public void onDBQueryFinished(boolean canceled)
        {
            // Through the main looper, as a detached fragment has no activity or resources; the
            // spinner is only filled while the fragment is added.
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (isAdded())
                    {
                        fillTypesSpinner();
                    }
                }
            });
        }
    } //class FiltersTypesQueryListener

    private class FiltersShapeQueryListener extends BaseDBQueryListener
    {
        @Override
        public void onDBQueryResultReceived(int rowCount)
        {
            // One list is reused for each type choice and cleared at the start of every shape
            // query, so shapes of an earlier type do not remain.
            if (m_SubTypes == null)
            {
                m_SubTypes = new ArrayList<FilterSubTypeModel>();
            }
            else
            {
                m_SubTypes.clear();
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
            FilterSubTypeModel st = (FilterSubTypeModel)model;
            // Shapes whose name resolves to the undefined label are left out, so the user never
            // sees them.
            if (st.getSubType().getStringRes() != R.string.filter_shape_undefined)
            {
                m_SubTypes.add(st);
            } //if st is valid
        }

        @Override
        public void onDBQueryFinished (boolean canceled)
        {
            // Through the main looper, as a detached fragment has no activity.
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!isAdded())
                    {
                        return;
                    }
                    m_ShapeLabel.setVisibility(View.VISIBLE);
                    m_ShapeSpinner.setVisibility(View.VISIBLE);
                    fillSubTypesSpinner();
                }
            });
        }
    }

    /**
     * Groups the widgets of one dimension line so that showDimensions can loop over them by index.
     */
    private class DimsRow
    {
        public TableRow row;
        public TextView label;
        public EditText value;
    }
}
