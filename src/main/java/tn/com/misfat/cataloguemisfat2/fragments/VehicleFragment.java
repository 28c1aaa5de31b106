/*
 * Drives a cascading vehicle picker: four category tabs, then brand, model, series and vehicle
 * spinners, each filled from a database query filtered by every choice above it. A tap on a tab
 * runs the brands query, and picking a real spinner entry runs the query for the next level. Each
 * query listener fills a parallel ID array and name list, which a fill method wraps in an adapter
 * on the UI thread, with a "select" prompt at the front. When started with a vehicle ID argument,
 * the fragment loads that vehicle and selects its category. Each listener then records the row
 * matching the vehicle so the fill step can select it, which starts the next query, until the
 * vehicle spinner is reached and the activity is asked to show that vehicle's filters.
 */
package tn.com.misfat.cataloguemisfat2.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import tn.com.misfat.cataloguemisfat2.MainActivity;
import tn.com.misfat.cataloguemisfat2.R;
import tn.com.misfat.cataloguemisfat2.db.BaseDBQueryListener;
import tn.com.misfat.cataloguemisfat2.db.DBManager;
import tn.com.misfat.cataloguemisfat2.models.BaseModel;
import tn.com.misfat.cataloguemisfat2.models.Vehicle;

/**
 * Serves as the click listener for the tabs and results view and as the item listener for all four
 * spinners, telling them apart by view id.
 */
public class VehicleFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Any value other than -1 under this key makes onCreateView look up that vehicle instead of
     * showing an empty first category.
     */
    public static final String ARGS_VEHICLE_ID = "vehicleID";
    /**
     * Child i of this layout is the tab for category index i, because setSelectedCategoryIndex
     * indexes it directly, so the layout order must match indices 0 to 3.
     */
    private LinearLayout m_Categories;
    private TextView m_ModelsLabel;
    private TextView m_SeriesLabel;
    private TextView m_VehiclesLabel;
    private Spinner m_BrandsSpinner;
    private Spinner m_ModelsSpinner;
    private Spinner m_SeriesSpinner;
    private Spinner m_VehiclesSpinner;
    private TextView m_Results;

    /**
     * These hold spinner positions, not IDs: -1 means nothing chosen yet, 0 is the leading prompt,
     * and a position p above 0 refers to entry p-1 of the matching ID array.
     */
    private int m_SelectedCatIndex = -1;
    private int m_BrandSelected = -1;
    private int m_ModelSelected = -1;
    private int m_SeriesSelected = -1;
    private int m_VehicleSelected = -1;

    /**
     * Each name list is one longer than its ID array once the prompt is inserted; for example 3
     * brand rows give IDs of length 3 and names [prompt, A, B, C], so position 2 maps to
     * m_BrandsIDs[1].
     */
    private ArrayList<String> m_BrandsNames=null;
    private int[] m_BrandsIDs = null;
    private ArrayList<String> m_ModelsNames=null;
    private int[] m_ModelsIDs = null;
    private ArrayList<String> m_SeriesNames=null;
    private int[] m_SeriesIDs = null;
    private ArrayList<String> m_VehiclesNames=null;
    private int[] m_VehiclesIDs = null;

    /**
     * Read from the arguments; -1 means no vehicle was requested.
     */
    private int m_VehicleIDToShow = -1;
    /**
     * Holds the requested vehicle while the selection cascade runs; vehicleSelected clears it,
     * which stops the listeners from recording rows and the fill methods from selecting anything.
     */
    private Vehicle m_VehicleToShow = null;
    /**
     * These are row indices within each query result, without the prompt, so the fill methods add
     * 1 to turn them into spinner positions.
     */
    private int m_VehicleToShowBrandIndex = -1;
    private int m_VehicleToShowModelIndex = -1;
    private int m_VehicleToShowSeriesIndex = -1;
    private int m_VehicleToShowVehicleIndex = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.vehicle_fragment,container,false);

        m_Categories = (LinearLayout) result.findViewById(R.id.categories);
        m_BrandsSpinner = (Spinner) result.findViewById(R.id.brand);
        m_ModelsSpinner = (Spinner) result.findViewById(R.id.model);
        m_SeriesSpinner = (Spinner) result.findViewById(R.id.modelSerie);
        m_VehiclesSpinner = (Spinner) result.findViewById(R.id.modelsList);
        m_ModelsLabel = (TextView) result.findViewById(R.id.labelModel);
        m_SeriesLabel = (TextView) result.findViewById(R.id.labelSeries);
        m_VehiclesLabel = (TextView) result.findViewById(R.id.labelModelsList);
        m_Results = (TextView) result.findViewById(R.id.results);

        result.findViewById(R.id.cat1).setOnClickListener(this);
        result.findViewById(R.id.cat2).setOnClickListener(this);
        result.findViewById(R.id.cat3).setOnClickListener(this);
        result.findViewById(R.id.cat4).setOnClickListener(this);
        result.findViewById(R.id.results).setOnClickListener(this);


        // A positive vehicle position means this instance still holds a full choice from an
        // earlier view, so the spinners are rebuilt from the stored lists without adding a second
        // prompt, and the old positions are restored.
        if(m_VehicleSelected>0) {
            fillBrandsSpinner(false);
            fillModelsSpinner(false);
            fillSeriesSpinner(false);
            fillVehiclesSpinner(false);
            // onCreateView runs on the UI thread, so the posted setAdapter calls above have
            // already run. These positions equal the stored fields, so when the spinners later
            // report them, the index guards in the *Selected methods skip any new query.
            m_BrandsSpinner.setSelection(m_BrandSelected);
            m_ModelsSpinner.setSelection(m_ModelSelected);
            m_SeriesSpinner.setSelection(m_SeriesSelected);
            m_VehiclesSpinner.setSelection(m_VehicleSelected);
            // forceUpdate true only repaints the tab, keeping the restored choices and skipping
            // the brands query.
            setSelectedCategoryIndex(m_SelectedCatIndex, true);
        } else {
            // With no arguments or no vehicle ID, the first category is selected, which starts the
            // brands query.
            Bundle args = getArguments();
            if(args == null) {
                setSelectedCategoryIndex(0, false);
            } else {
                m_VehicleIDToShow = args.getInt(ARGS_VEHICLE_ID, -1);
                if(m_VehicleIDToShow==-1) {
                    setSelectedCategoryIndex(0, false);
                } else {
                    // Only the vehicle row is fetched here; everything else waits for
                    // VehicleToShowQueryListener to finish.
                    DBManager.getInstance().queryDatabase("SELECT * FROM vehicles WHERE id = "+m_VehicleIDToShow, Vehicle.class, new VehicleToShowQueryListener());
                }
            }
        }

        // Attached after the restore steps so the positions set above are compared against the
        // stored fields rather than starting a reset.
        m_BrandsSpinner.setOnItemSelectedListener(this);
        m_ModelsSpinner.setOnItemSelectedListener(this);
        m_SeriesSpinner.setOnItemSelectedListener(this);
        m_VehiclesSpinner.setOnItemSelectedListener(this);

        return result;
    }

    /**
     * Guarded so a repeated callback for the same position does nothing. A real brand runs the
     * models query within the current category; the prompt position clears the levels below and
     * hides their spinners.
     */
    private void brandSelected(int index) {
        if(index!=m_BrandSelected) {
            m_BrandSelected = index;
            if(index>0) {
                String cats = getSelectedCategoryForQuery();
                // For example category index 0 and brand position 2 give IN (1,2,3,4) and brandID
                // = m_BrandsIDs[1].
                String query = String.format(Locale.US, "SELECT DISTINCT vehicles.modelID,models.name FROM vehicles,models WHERE vehicles.catID IN (%s) AND vehicles.brandID = %d AND vehicles.modelID = models.id ORDER BY models.name",cats,m_BrandsIDs[m_BrandSelected-1]);
                DBManager.getInstance().queryDatabase(query, null, new ModelsDBQueryListener());
            } else {
                m_ModelSelected = -1;
                m_SeriesSelected = -1;
                m_VehicleSelected = -1;
                // The models spinner only appears once its query finishes and fillModelsSpinner
                // refreshes visibility.
                updateSpinnersVisibility();
            }
        }
    }

    /**
     * Like brandSelected one level down: a real model runs the series query for the chosen brand
     * and model, and the prompt clears the series and vehicle choices.
     */
    private void modelSelected(int index) {
        if(index!=m_ModelSelected) {
            m_ModelSelected = index;
            if(index>0) {
                String cats = getSelectedCategoryForQuery();
                // Both indices subtract 1 for the prompt, so this needs a real brand to be chosen
                // already, which the visibility rules ensure since the models spinner is hidden
                // otherwise.
                String query = String.format(Locale.US, "SELECT DISTINCT vehicles.seriesID,series.name FROM vehicles,series WHERE vehicles.catID IN (%s) AND vehicles.brandID = %d AND vehicles.modelID = %d AND vehicles.seriesID = series.id ORDER BY series.name",cats,m_BrandsIDs[m_BrandSelected-1],m_ModelsIDs[m_ModelSelected-1]);
                DBManager.getInstance().queryDatabase(query, null, new SeriesDBQueryListener());
            } else {
                m_SeriesSelected = -1;
                m_VehicleSelected = -1;
                updateSpinnersVisibility();
            }
        }
    }

    /**
     * A real series runs the final query, which reads vehicle ids and names straight from the
     * vehicles table, filtered by category, brand, model and series.
     */
    private void serieSelected(int index) {
        if(index!=m_SeriesSelected) {
            m_SeriesSelected = index;
            if(index>0) {
                String cats = getSelectedCategoryForQuery();
                String query = String.format(Locale.US, "SELECT DISTINCT id,name FROM vehicles WHERE catID IN (%s) AND brandID = %d AND modelID = %d AND seriesID = %d ORDER BY name",cats,m_BrandsIDs[m_BrandSelected-1],m_ModelsIDs[m_ModelSelected-1],m_SeriesIDs[m_SeriesSelected-1]);
                DBManager.getInstance().queryDatabase(query, null, new VehiclesDBQueryListener());
            } else {
                m_VehicleSelected = -1;
                updateSpinnersVisibility();
            }
        }
    }

    /**
     * Shows the results view for a real vehicle. During the cascade it ends the cascade and asks
     * the activity to show filters for this vehicle at once.
     */
    private void vehicleSelected(int index) {
        if(index!=m_VehicleSelected) {
            m_VehicleSelected = index;
            updateSpinnersVisibility();
            if(m_VehicleToShow!=null) {
                m_VehicleToShow=null;
                // Cleared before the activity call so later spinner fills in this fragment don't
                // select the requested vehicle again.
                m_VehicleToShowBrandIndex = m_VehicleToShowModelIndex = m_VehicleToShowSeriesIndex = m_VehicleToShowVehicleIndex = -1;
                ((MainActivity)getActivity()).showFiltersForVehicle(m_VehiclesIDs[m_VehicleSelected-1]);
            }
        }
    }

    /**
     * Each level's spinner and label are visible only when the level above has a real choice. For
     * example brand 3 and model 0 show the models spinner but hide series and vehicles, and the
     * results view shows only for a real vehicle.
     */
    private void updateSpinnersVisibility() {
        m_Results.setVisibility(View.GONE);
        if(m_VehicleSelected>0) {
            m_Results.setVisibility(View.VISIBLE);
        }
        if(m_SeriesSelected>0) {
            m_VehiclesSpinner.setVisibility(View.VISIBLE);
            m_VehiclesLabel.setVisibility(View.VISIBLE);
        } else {
            m_VehiclesSpinner.setVisibility(View.GONE);
            m_VehiclesLabel.setVisibility(View.GONE);
        }
        if(m_ModelSelected>0) {
            m_SeriesSpinner.setVisibility(View.VISIBLE);
            m_SeriesLabel.setVisibility(View.VISIBLE);
        } else {
            m_SeriesSpinner.setVisibility(View.GONE);
            m_SeriesLabel.setVisibility(View.GONE);
        }
        if(m_BrandSelected>0) {
            m_ModelsSpinner.setVisibility(View.VISIBLE);
            m_ModelsLabel.setVisibility(View.VISIBLE);
        } else {
            m_ModelsSpinner.setVisibility(View.GONE);
            m_ModelsLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Index 0 uses the left-edge drawable, 1 and 2 the center one and 3 the right-edge one. Any
     * other index returns 0.
     */
    private int getCategoryBackground(int catIndex,boolean selected) {
        int result = 0;
        switch(catIndex) {
            case 0:
                if(selected) {
                    result = R.drawable.vehicle_cat_left_back_selected;
                } else {
                    result = R.drawable.vehicle_cat_left_back_unselected;
                }
                break;
            case 1:
            case 2:
                if(selected) {
                    result = R.drawable.vehicle_cat_center_back_selected;
                } else {
                    result = R.drawable.vehicle_cat_center_back_unselected;
                }
                break;
            case 3:
                if(selected) {
                    result = R.drawable.vehicle_cat_right_back_selected;
                } else {
                    result = R.drawable.vehicle_cat_right_back_unselected;
                }
                break;
        }
        return result;
    }

    /**
     * Maps the tab index to the category IDs placed in the SQL IN clause. The switch in
     * VehicleToShowQueryListener maps these IDs back to tabs, so both must change together. An
     * index outside 0 to 3 returns null.
     */
    private String getSelectedCategoryForQuery() {
        String cats = null;
        switch(m_SelectedCatIndex) {
            case 0:
                cats = "1,2,3,4";
                break;
            case 1:
                cats = "7,10";
                break;
            case 2:
                cats = "6,8,9,11";
                break;
            case 3:
                cats = "5";
                break;
        }
        return cats;
    }

    /**
     * Indices outside 0 to 3 are ignored. Without forceUpdate, picking the current tab again does
     * nothing; picking another resets all four levels and runs the brands query for the new
     * category.
     */
    private void setSelectedCategoryIndex(int catIndex,boolean forceUpdate) {
        if(catIndex>=0 && catIndex<=3) {
            if(forceUpdate || catIndex!=m_SelectedCatIndex) {
                // -1 means no tab has been painted as selected yet, so there is nothing to
                // unpaint.
                if(m_SelectedCatIndex>-1) {
                    m_Categories.getChildAt(m_SelectedCatIndex).setBackgroundResource(getCategoryBackground(m_SelectedCatIndex,false));
                }
                m_Categories.getChildAt(catIndex).setBackgroundResource(getCategoryBackground(catIndex,true));
                m_SelectedCatIndex = catIndex;
                if(!forceUpdate) {
                    m_BrandSelected = -1;
                    m_ModelSelected = -1;
                    m_SeriesSelected = -1;
                    m_VehicleSelected = -1;
                    String cats = getSelectedCategoryForQuery();
                    String query = String.format(Locale.US, "SELECT DISTINCT vehicles.brandID,brands.name FROM vehicles,brands WHERE vehicles.catID IN (%s) AND vehicles.brandID = brands.id ORDER BY brands.name",cats);
                    DBManager.getInstance().queryDatabase(query, null, new BrandsDBQueryListener());
                }
                // Runs here as well as in the fill methods, so the lower spinners hide at once
                // after a reset.
                updateSpinnersVisibility();
            }
        }
    }

    /**
     * select is true when a query has just built a fresh list, so the prompt goes in once at
     * position 0. The restore path passes false because its stored list already has it.
     */
    private void fillBrandsSpinner(boolean select) {
        if(select) {
            m_BrandsNames.add(0,getResources().getString(R.string.select));
        }
        // The adapter is built on the calling thread, which may be the database callback; only
        // setAdapter and setSelection go to the UI thread. It wraps m_BrandsNames itself, and the
        // next brand query fills a new list.
        final ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, m_BrandsNames);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Making UI changes, run on UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_BrandsSpinner.setAdapter(dataAdapter);
                // During the cascade this selects the vehicle's brand, for example row 4 becomes
                // position 5. The spinner's item callback then runs brandSelected, which starts
                // the models query.
                if(m_VehicleToShowBrandIndex!=-1) {
                    m_BrandsSpinner.setSelection(m_VehicleToShowBrandIndex+1);
                }
            }
        });
    }
    /**
     * Works like fillBrandsSpinner, and also refreshes visibility because brandSelected doesn't
     * for a real brand, so the models spinner appears only once its list is ready.
     */
    private void fillModelsSpinner(boolean select) {
        if(select) {
            m_ModelsNames.add(0,getResources().getString(R.string.select));
        }
        final ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, m_ModelsNames);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Making UI changes, run on UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_ModelsSpinner.setAdapter(dataAdapter);
                updateSpinnersVisibility();
                // Selecting the vehicle's model here runs modelSelected, which continues the
                // cascade with the series query.
                if(m_VehicleToShowModelIndex!=-1) {
                    m_ModelsSpinner.setSelection(m_VehicleToShowModelIndex+1);
                }
            }
        });
    }
    /**
     * Same pattern for series; a recorded series row is selected as row + 1, which runs
     * serieSelected and the vehicles query.
     */
    private void fillSeriesSpinner(boolean select) {
        if(select) {
            m_SeriesNames.add(0,getResources().getString(R.string.select));
        }
        final ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, m_SeriesNames);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Making UI changes, run on UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_SeriesSpinner.setAdapter(dataAdapter);
                updateSpinnersVisibility();
                if(m_VehicleToShowSeriesIndex!=-1) {
                    m_SeriesSpinner.setSelection(m_VehicleToShowSeriesIndex+1);
                }
            }
        });
    }
    /**
     * Last fill of the cascade. Selecting the recorded vehicle runs vehicleSelected, which clears
     * the cascade state and opens the vehicle's filters.
     */
    private void fillVehiclesSpinner(boolean select) {
        if(select) {
            m_VehiclesNames.add(0,getResources().getString(R.string.select));
        }
        final ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, m_VehiclesNames);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Making UI changes, run on UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_VehiclesSpinner.setAdapter(dataAdapter);
                updateSpinnersVisibility();
                if(m_VehicleToShowVehicleIndex!=-1) {
                    m_VehiclesSpinner.setSelection(m_VehicleToShowVehicleIndex+1);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.cat1:
                setSelectedCategoryIndex(0,false);
                break;
            case R.id.cat2:
                setSelectedCategoryIndex(1,false);
                break;
            case R.id.cat3:
                setSelectedCategoryIndex(2,false);
                break;
            case R.id.cat4:
                setSelectedCategoryIndex(3,false);
                break;
            case R.id.results:
                ((MainActivity)getActivity()).showFiltersForVehicle(m_VehiclesIDs[m_VehicleSelected-1]);
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch(parent.getId()) {
            case R.id.brand:
                brandSelected(position);
                break;
            case R.id.model:
                modelSelected(position);
                break;
            case R.id.modelSerie:
                serieSelected(position);
                break;
            case R.id.modelsList:
                vehicleSelected(position);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Loads the requested vehicle and, when the query completes, selects the tab of its category,
     * which starts the cascade through the other listeners.
     */
    private class VehicleToShowQueryListener extends BaseDBQueryListener {
        @Override
        public boolean onDBQueryRowReceived(Cursor cursor) {
            return true;
        }

        @Override
        public void onDBQueryRowParseFinished(BaseModel model) {
            // The cast matches the Vehicle.class passed with the query in onCreateView.
            m_VehicleToShow = (Vehicle)model;
        }

        @Override
        public void onDBQueryFinished(boolean canceled) {
            if(!canceled && m_VehicleToShow!=null) {
                // Get the corresponding category to select
                int catIndex = -1;
                // Inverse of getSelectedCategoryForQuery: for example category ID 8 maps to tab 2.
                // An ID in no case leaves -1, and no tab is selected.
                switch(m_VehicleToShow.getCategoryID()) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        catIndex=0;
                        break;
                    case 5:
                        catIndex=3;
                        break;
                    case 6:
                    case 8:
                    case 9:
                    case 11:
                        catIndex=2;
                        break;
                    case 7:
                    case 10:
                        catIndex=1;
                        break;
                }
                // Skipped when the fragment has no activity, so there is nothing to post to.
                if(catIndex!=-1 && getActivity()!=null) {
                    // Posted to the UI thread since it changes views. The tab it selects runs the
                    // brands query, whose listener records the vehicle's brand row.
                    getActivity().runOnUiThread(new SelectCatRunner(catIndex));
                }
            }
        }

        /**
         * Carries the tab index into the posted run, where it is applied without forceUpdate so
         * the brands query runs.
         */
        private class SelectCatRunner implements Runnable {
            private int m_CatIndex;
            public SelectCatRunner(int catIndex) {
                m_CatIndex = catIndex;
            }
            @Override
            public void run() {
                setSelectedCategoryIndex(m_CatIndex, false);
            }
        }
    }

    /**
     * Builds the brand list from each row's brandID and name columns. The column indices are
     * looked up on the first row and reused for the rest.
     */
    private class BrandsDBQueryListener implements DBManager.DBQueryListener {
        private int m_RowIndex;
        private int m_IDColumnIndex=-1;
        private int m_NameColumnIndex=-1;

        @Override
        public void onDBQueryStarted() { }

        @Override
        public void onDBQueryResultReceived(int resultCount) {
            // Reset because each query creates a new listener instance, and rows are written from
            // index 0.
            m_RowIndex=0;
            // A new list each time, as the spinner's adapter still shows the old one until the new
            // adapter is set on the UI thread.
            m_BrandsNames = new ArrayList<>();
            // Sized to the reported count, one slot per row received below.
            m_BrandsIDs = new int[resultCount];
        }

        @Override
        public boolean onDBQueryRowReceived(Cursor cursor) {
            if(m_IDColumnIndex==-1) {
                m_IDColumnIndex = cursor.getColumnIndex("brandID");
            }
            if(m_NameColumnIndex==-1) {
                m_NameColumnIndex = cursor.getColumnIndex("name");
            }
            m_BrandsNames.add(cursor.getString(m_NameColumnIndex));
            m_BrandsIDs[m_RowIndex] = cursor.getInt(m_IDColumnIndex);
            // During the cascade this records which row holds the requested vehicle's brand, so
            // fillBrandsSpinner can select it.
            if(m_VehicleToShow!=null && m_VehicleToShow.getBrandID()==m_BrandsIDs[m_RowIndex]) {
                m_VehicleToShowBrandIndex = m_RowIndex;
            }
            m_RowIndex++;
            // Returns false, the value each list listener here gives for every row, since all the
            // needed data is copied from the cursor here.
            return false;
        }

        @Override
        public void onDBQueryRowParseFinished(BaseModel model) {}

        @Override
        public void onDBQueryError(int errorCode) {}

        @Override
        public void onDBQueryFinished(boolean canceled) {
            // A detached fragment has no activity to fill the spinner with.
            if(!canceled && getActivity()!=null) {
                // true adds the prompt, so positions in the new spinner are row + 1.
                fillBrandsSpinner(true);
            }
        }
    }

    /**
     * Same as BrandsDBQueryListener for models, keyed on the modelID column, and it records the
     * requested vehicle's model row.
     */
    private class ModelsDBQueryListener implements DBManager.DBQueryListener {
        private int m_RowIndex;
        private int m_IDColumnIndex=-1;
        private int m_NameColumnIndex=-1;

        @Override
        public void onDBQueryStarted() { }

        @Override
        public void onDBQueryResultReceived(int resultCount) {
            m_RowIndex=0;
            // A new list each time, as the spinner's adapter still shows the old one until the new
            // adapter is set on the UI thread.
            m_ModelsNames = new ArrayList<>();
            m_ModelsIDs = new int[resultCount];
        }

        @Override
        public boolean onDBQueryRowReceived(Cursor cursor) {
            if(m_IDColumnIndex==-1) {
                m_IDColumnIndex = cursor.getColumnIndex("modelID");
            }
            if(m_NameColumnIndex==-1) {
                m_NameColumnIndex = cursor.getColumnIndex("name");
            }
            m_ModelsNames.add(cursor.getString(m_NameColumnIndex));
            m_ModelsIDs[m_RowIndex] = cursor.getInt(m_IDColumnIndex);
            // The match is by model ID within the chosen brand and category, so its row index
            // lines up with the list being built.
            if(m_VehicleToShow!=null && m_VehicleToShow.getModelID()==m_ModelsIDs[m_RowIndex]) {
                m_VehicleToShowModelIndex = m_RowIndex;
            }
            m_RowIndex++;
            return false;
        }

        @Override
        public void onDBQueryRowParseFinished(BaseModel model) {}

        @Override
        public void onDBQueryError(int errorCode) {}

        @Override
        public void onDBQueryFinished(boolean canceled) {
            // A detached fragment has no activity to fill the spinner with.
            if(!canceled && getActivity()!=null) {
                // Fills the models spinner with the prompt in front, which also reveals it now
                // that a brand is chosen.
                fillModelsSpinner(true);
            }
        }
    }

    /**
     * Same pattern for series, keyed on the seriesID column, and it records the requested
     * vehicle's series row.
     */
    private class SeriesDBQueryListener implements DBManager.DBQueryListener {
        private int m_RowIndex;
        private int m_IDColumnIndex=-1;
        private int m_NameColumnIndex=-1;

        @Override
        public void onDBQueryStarted() { }

        @Override
        public void onDBQueryResultReceived(int resultCount) {
            m_RowIndex=0;
            // A new list each time, as the spinner's adapter still shows the old one until the new
            // adapter is set on the UI thread.
            m_SeriesNames = new ArrayList<>();
            m_SeriesIDs = new int[resultCount];
        }

        @Override
        public boolean onDBQueryRowReceived(Cursor cursor) {
            if(m_IDColumnIndex==-1) {
                m_IDColumnIndex = cursor.getColumnIndex("seriesID");
            }
            if(m_NameColumnIndex==-1) {
                m_NameColumnIndex = cursor.getColumnIndex("name");
            }
            m_SeriesNames.add(cursor.getString(m_NameColumnIndex));
            m_SeriesIDs[m_RowIndex] = cursor.getInt(m_IDColumnIndex);
            // Recorded so fillSeriesSpinner can select this series as row + 1 and continue the
            // cascade.
            if(m_VehicleToShow!=null && m_VehicleToShow.getSeriesID()==m_SeriesIDs[m_RowIndex]) {
                m_VehicleToShowSeriesIndex = m_RowIndex;
            }
            m_RowIndex++;
            return false;
        }

        @Override
        public void onDBQueryRowParseFinished(BaseModel model) {}

        @Override
        public void onDBQueryError(int errorCode) {}

        @Override
        public void onDBQueryFinished(boolean canceled) {
            // A detached fragment has no activity to fill the spinner with.
            if(!canceled && getActivity()!=null) {
                fillSeriesSpinner(true);
            }
        }
    }

    /**
     * Same pattern for the final level, keyed on the vehicles table's own id column rather than a
     * foreign key.
     */
    private class VehiclesDBQueryListener implements DBManager.DBQueryListener {
        private int m_RowIndex;
        private int m_IDColumnIndex=-1;
        private int m_NameColumnIndex=-1;

        @Override
        public void onDBQueryStarted() { }

        @Override
        public void onDBQueryResultReceived(int resultCount) {
            m_RowIndex=0;
            // A new list each time, as the spinner's adapter still shows the old one until the new
            // adapter is set on the UI thread.
            m_VehiclesNames = new ArrayList<>();
            m_VehiclesIDs = new int[resultCount];
        }

        @Override
        public boolean onDBQueryRowReceived(Cursor cursor) {
            if(m_IDColumnIndex==-1) {
                m_IDColumnIndex = cursor.getColumnIndex("id");
            }
            if(m_NameColumnIndex==-1) {
                m_NameColumnIndex = cursor.getColumnIndex("name");
            }
            m_VehiclesNames.add(cursor.getString(m_NameColumnIndex));
            m_VehiclesIDs[m_RowIndex] = cursor.getInt(m_IDColumnIndex);
            // Compared with the vehicle's own id; this row becomes the final selection of the
            // cascade.
            if(m_VehicleToShow!=null && m_VehicleToShow.getId()==m_VehiclesIDs[m_RowIndex]) {
                m_VehicleToShowVehicleIndex = m_RowIndex;
            }
            m_RowIndex++;
            return false;
        }

        @Override
        public void onDBQueryRowParseFinished(BaseModel model) {}

        @Override
        public void onDBQueryError(int errorCode) {}

        @Override
        public void onDBQueryFinished(boolean canceled) {
            // A detached fragment has no activity to fill the spinner with.
            if(!canceled && getActivity()!=null) {
                // The IDs array filled here is what vehicleSelected and the results click read, at
                // position - 1.
                fillVehiclesSpinner(true);
            }
        }
    }
}
