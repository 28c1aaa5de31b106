/*
 * Robolectric tests of the vehicle screen's cascade of spinners, brand then model then series then
 * vehicle, each filled by a catalogue query and shown once the one before it has a pick. Tapping
 * Results opens FilterForVehicleFragment, whose header, lifetime row and filters list are checked,
 * and whose rows open filter details. pickVehicle and openFiltersOf drive that path for the tests
 * that start from a chosen vehicle.
 */
package tn.com.misfat.cataloguemisfat2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tn.com.misfat.cataloguemisfat2.db.DBManager;
import tn.com.misfat.cataloguemisfat2.fragments.FilterForVehicleFragment;
import tn.com.misfat.cataloguemisfat2.fragments.VehicleFragment;

/**
 * The vehicle search and the filters of a vehicle, on the sample catalogue.
 */
@RunWith(RobolectricTestRunner.class)
public class VehicleSearchTest {
    /** Picks a car down to its vehicle, then taps "Results". */
    static void openFiltersOf(MainActivity main, String series, String vehicle) {
        // The header is compared to the vehicle so that the helper returns only once the filters
        // screen shows it.
        pickVehicle(main, series, vehicle);
        Screens.click(main, R.id.results);
        Screens.waitFor(() -> Screens.text(main, R.id.modelName).equals(vehicle));
    }

    static void pickVehicle(MainActivity main, String series, String vehicle) {
        Screens.pick(main, R.id.brand, "Alden");
        // Entry 0 is the "Select" placeholder, which pick refuses by asserting a position above 0,
        // so a count above 1 means the query for the next spinner has filled it.
        Screens.waitFor(() -> ((Spinner)main.findViewById(R.id.model)).getCount() > 1);
        Screens.pick(main, R.id.model, "A3");
        Screens.waitFor(() -> ((Spinner)main.findViewById(R.id.modelSerie)).getCount() > 1);
        Screens.pick(main, R.id.modelSerie, series);
        Screens.waitFor(() -> ((Spinner)main.findViewById(R.id.modelsList)).getCount() > 1);
        Screens.pick(main, R.id.modelsList, vehicle);
    }

    @Test
    public void cascadeFromTabToVehicleOpensItsFilters() throws Exception {
        MainActivity main = Screens.startMain();
        assertEquals(Arrays.asList("Select", "Alden", "Brisk"), Screens.entries((Spinner)main.findViewById(R.id.brand)));
        // The model spinner is hidden until a brand is picked; the Results button is likewise
        // hidden until a vehicle is.
        assertFalse(main.findViewById(R.id.model).isShown());

        Screens.pick(main, R.id.brand, "Alden");
        Screens.waitFor(() -> main.findViewById(R.id.model).isShown());
        assertEquals(Arrays.asList("Select", "A3", "A5"), Screens.entries((Spinner)main.findViewById(R.id.model)));
        Screens.pick(main, R.id.model, "A3");
        Screens.waitFor(() -> main.findViewById(R.id.modelSerie).isShown());
        assertEquals(Arrays.asList("Select", "A3 I", "A3 II"), Screens.entries((Spinner)main.findViewById(R.id.modelSerie)));
        Screens.pick(main, R.id.modelSerie, "A3 I");
        Screens.waitFor(() -> main.findViewById(R.id.modelsList).isShown());
        assertEquals(Arrays.asList("Select", "A3 1.6", "A3 2.0 D"), Screens.entries((Spinner)main.findViewById(R.id.modelsList)));
        assertFalse(main.findViewById(R.id.results).isShown());
        Screens.pick(main, R.id.modelsList, "A3 2.0 D");
        Screens.click(main, R.id.results);

        Screens.waitFor(() -> Screens.text(main, R.id.modelName).equals("A3 2.0 D"));
        assertTrue(Screens.content(main) instanceof FilterForVehicleFragment);
    }

    @Test
    public void anotherTabResetsTheCascade() throws Exception {
        MainActivity main = Screens.startMain();
        Screens.pick(main, R.id.brand, "Alden");
        Screens.waitFor(() -> main.findViewById(R.id.model).isShown());

        // the brands shown stay until the new tab's brands replace them on the UI thread
        List<String> cars = Screens.entries((Spinner)main.findViewById(R.id.brand));
        main.findViewById(R.id.cat2).performClick();
        // awaitQueries lets the new tab's brand query end without running the main looper, so the
        // spinner still holds the first tab's brands.
        Screens.awaitQueries();
        assertEquals(cars, Screens.entries((Spinner)main.findViewById(R.id.brand)));
        Screens.waitFor(() -> Screens.entries((Spinner)main.findViewById(R.id.brand)).contains("Corvan"));
        assertEquals(Arrays.asList("Select", "Corvan", "Drava"), Screens.entries((Spinner)main.findViewById(R.id.brand)));
        // The new tab's brands clear the cascade: the model and series spinners are hidden again.
        assertFalse(main.findViewById(R.id.model).isShown());
        assertFalse(main.findViewById(R.id.modelSerie).isShown());
    }

    @Test
    public void backBeforeTheVehicleQueriesEndReturnsToTheVehicleScreen() throws Exception {
        MainActivity main = Screens.startMain();
        pickVehicle(main, "A3 I", "A3 1.6");
        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions on a query thread would not fail the test by themselves, so the default
        // handler collects them for the assertion below.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // DBManager opens the catalogue for a query under its own lock: held here, the
            // vehicle's query waits until the user has gone back.
            synchronized (DBManager.getInstance()) {
                // executePendingTransactions shows the filters screen at once, and back then
                // leaves it while its query is still blocked on the lock.
                main.findViewById(R.id.results).performClick();
                main.getSupportFragmentManager().executePendingTransactions();
                main.onBackPressed();
            }
            // Leaving the lock lets the query run; idle waits for it and runs what it posts after
            // its screen is gone.
            Screens.idle();
        } finally {
            // The previous handler is restored in the finally so that later tests do not have
            // their crashes swallowed.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(Collections.emptyList(), crashes);
        assertTrue(Screens.content(main) instanceof VehicleFragment);
    }

    @Test
    public void filtersOfAVehicleWithItsLifetimeRow() throws Exception {
        MainActivity main = Screens.startMain();
        openFiltersOf(main, "A3 I", "A3 1.6");
        ListView list = (ListView)main.findViewById(R.id.filtersList);
        // The adapter is filled from the UI thread, so the test waits for all three rows.
        Screens.waitFor(() -> list.getCount() == 3);

        assertEquals("A3 1.6|85 kW|AL16", Screens.text(main, R.id.modelName) + "|" + Screens.text(main, R.id.modelPower) + "|" + Screens.text(main, R.id.modelEngine));
        // The lifetime row is separate from the list's rows, with its own text and start date.
        assertEquals("Fuel filter: lifetime, in the tank|01/2010", Screens.texts(main.findViewById(R.id.lifetime)));
        assertTrue(main.findViewById(R.id.periodArrowLifeTime).isShown());
        assertEquals(Arrays.asList(
                "Engine AL16|01/2010|12/2014|AB101|Oil filter",
                "AB205|Air filter",
                "With air conditioning|03/2011|AB310|Cabin filter"), Screens.rows(list));
        // Row 1 has no dates and hides its period arrow; row 2 has a start date and shows it.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.periodArrow).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.periodArrow).getVisibility());

        // Row 1 is AB205, so its details open.
        Screens.clickRow(list, 1);
        Screens.waitForDetailsOf(main, "AB205");
    }

    @Test
    public void vehicleWithoutLifetimeRowHidesIt() throws Exception {
        MainActivity main = Screens.startMain();
        pickVehicle(main, "A3 I", "A3 2.0 D");
        // the filters found reach the list on the UI thread only
        assertEquals(Collections.emptyList(), Screens.rowsBeforeTheUIThreadRuns(main, main.findViewById(R.id.results), R.id.filtersList));
        ListView list = (ListView)main.findViewById(R.id.filtersList);
        Screens.waitFor(() -> list.getCount() == 2);

        // This vehicle has no lifetime filter, so the lifetime row and its separator are hidden
        // while the list's footer separator stays.
        assertFalse(main.findViewById(R.id.lifetime).isShown());
        assertFalse(main.findViewById(R.id.separatorLifeTime).isShown());
        assertTrue(main.findViewById(R.id.separatorListFooter).isShown());
    }
}
