/*
 * Robolectric tests that drive the dimensions screen of MainActivity. openShape picks a filter
 * type and then a shape through the two spinners, each time waiting until the spinner holds more
 * than its first entry, and search presses the screen's own search button and returns the results
 * list. The tests check that types and shapes come from the catalogue, that the dimension rows
 * follow the chosen shape, that matches fall within a tolerance, that results reach the list only
 * when the UI thread runs, and that empty input or no match gives a single no-reference row.
 */
package tn.com.misfat.cataloguemisfat2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * The dimension search, typed into the dimensions screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DimensionsTest {
    private static MainActivity openShape(String type, String shape) throws Exception {
        MainActivity main = Screens.startMain();
        Screens.click(main, R.id.dimensions);
        // A count above 1 means entries after the leading Select row have been loaded from the
        // catalogue.
        Screens.waitFor(() -> ((Spinner)main.findViewById(R.id.filterType)).getCount() > 1);
        Screens.pick(main, R.id.filterType, type);
        Screens.waitFor(() -> ((Spinner)main.findViewById(R.id.filterShape)).getCount() > 1);
        Screens.pick(main, R.id.filterShape, shape);
        return main;
    }

    private static ListView search(MainActivity main) {
        // the left menu has a "search" too
        Screens.click(main.findViewById(R.id.content).findViewById(R.id.search));
        Screens.idle();
        return (ListView)main.findViewById(R.id.list);
    }

    @Test
    public void typesAndShapesComeFromTheCatalogueAndShapesShowTheirRows() throws Exception {
        MainActivity main = openShape("Air filter", "Flat");
        assertEquals(Arrays.asList("Select", "Oil filter", "Air filter", "Diesel filter", "Cabin filter"),
                Screens.entries((Spinner)main.findViewById(R.id.filterType)));
        assertEquals(Arrays.asList("Select", "Flat", "Round"), Screens.entries((Spinner)main.findViewById(R.id.filterShape)));
        // Flat has no D3 row, which matches the 0 in FilterSubType.FLAT's third label.
        assertFalse(main.findViewById(R.id.rowD3).isShown());

        Screens.pick(main, R.id.filterType, "Oil filter");
        // Changing the type reloads the shape spinner, so the test waits for a shape that only oil
        // filters offer before it compares the whole list.
        Screens.waitFor(() -> Screens.entries((Spinner)main.findViewById(R.id.filterShape)).contains("Spin-on filter"));
        assertEquals(Arrays.asList("Select", "Spin-on filter", "Filter element"), Screens.entries((Spinner)main.findViewById(R.id.filterShape)));
        // With the type changed and no shape picked again yet, the dimensions view inside the
        // content stays hidden.
        assertFalse(main.findViewById(R.id.content).findViewById(R.id.dimensions).isShown());
        Screens.pick(main, R.id.filterShape, "Spin-on filter");
        // Spin-on shows a D3 row and labels its fourth row with the d4 string, as
        // FilterSubType.SPIN_ON_FILTER sets.
        assertTrue(main.findViewById(R.id.rowD3).isShown());
        assertEquals("D4: seal inner diameter", Screens.text(main, R.id.labelD4));
        assertNotNull(((ImageView)main.findViewById(R.id.figure)).getDrawable());
    }

    @Test
    public void searchFindsTheFilterWithinTheToleranceAndOpensIt() throws Exception {
        MainActivity main = openShape("Oil filter", "Spin-on filter");
        // 76 +/- 0.5 takes AB101 (76) and leaves AB102 (76.6); 71 takes both on D3
        ((TextView)main.findViewById(R.id.valueD1)).setText("76");
        ((TextView)main.findViewById(R.id.valueD3)).setText("71");
        ListView list = search(main);
        // The count text stays empty until results arrive, so its length signals that the search
        // has finished.
        Screens.waitFor(() -> Screens.text(main, R.id.count).length() > 0);

        assertEquals("1 reference found", Screens.text(main, R.id.count));
        // Only AB101 passes both D1 and D3, so exactly one row comes back.
        assertEquals(Collections.singletonList("AB101|Oil filter|76|20|71|100"), Screens.rows(list));
        Screens.clickRow(list, 0);
        Screens.waitForDetailsOf(main, "AB101");
    }

    @Test
    public void resultsReachTheListOnTheUIThreadOnly() throws Exception {
        MainActivity main = openShape("Oil filter", "Spin-on filter");
        ((TextView)main.findViewById(R.id.valueD3)).setText("71");
        // Read before the UI thread runs, the list must hold only the placeholder row, so any
        // match added from another thread would fail here.
        assertEquals(Collections.singletonList("No reference found"),
                Screens.rowsBeforeTheUIThreadRuns(main, main.findViewById(R.id.content).findViewById(R.id.search), R.id.list));

        // After idling, both AB101 and AB102 match the D3 value of 71 on its own.
        Screens.idle();
        assertEquals(2, Screens.rows((ListView)main.findViewById(R.id.list)).size());
    }

    @Test
    public void noDimensionOrNothingInRangeShowsTheNoReferenceRow() throws Exception {
        MainActivity main = openShape("Oil filter", "Spin-on filter");
        // With no dimension typed, the search gives the placeholder row and not every filter of
        // the shape.
        ListView list = search(main);
        assertEquals(Collections.singletonList("No reference found"), Screens.rows(list));

        // Back returns to the form so that a value can be typed for the next search.
        main.onBackPressed();
        Screens.idle();
        ((TextView)main.findViewById(R.id.valueH)).setText("110");
        list = search(main);
        assertEquals(Collections.singletonList("No reference found"), Screens.rows(list));
    }
}
