/*
 * Robolectric tests of a filter's details screen and its cross and applications tabs, reached by
 * searching a reference in MainActivity and clicking the first result. tab clicks a tab and waits
 * until the count text starts with the expected number and a space, and back presses Back a given
 * number of times, idling after each press. The tests compare the details sheet, the cross and
 * application rows and where Back leads. They also check that a filter without cross references or
 * applications shows none after another filter's tabs were open.
 */
package tn.com.misfat.cataloguemisfat2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tn.com.misfat.cataloguemisfat2.fragments.FilterForVehicleFragment;
import tn.com.misfat.cataloguemisfat2.fragments.SearchResultsRefMisfat;

/**
 * The details, cross references and applications tabs of a filter.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterInformationsTest {
    /** Opens the filter's details from the reference search results. */
    private static MainActivity openFilter(String ref) throws Exception {
        MainActivity main = Screens.startMain();
        openFromResults(main, ref);
        return main;
    }

    private static void openFromResults(MainActivity main, String ref) {
        ListView results = Screens.searchRef(main, ref);
        Screens.clickRow(results, 0);
        Screens.waitForDetailsOf(main, ref);
    }

    private static void tab(MainActivity main, int id, int count) {
        Screens.click(main, id);
        // The count view is looked up on each check because it belongs to the tab just opened, and
        // the trailing space stops an expected 2 from matching a count such as 20.
        Screens.waitFor(() -> main.findViewById(R.id.count) != null && Screens.text(main, R.id.count).startsWith(count + " "));
    }

    private static void back(MainActivity main, int times) {
        for (int i = 0; i < times; i++) {
            main.onBackPressed();
            // Idling after each press lets the fragment change finish before the next Back.
            Screens.idle();
        }
    }

    @Test
    public void detailsShowTheSheetFromTheCatalogue() throws Exception {
        MainActivity main = openFilter("AB101");

        assertEquals("AB101", Screens.text(main, R.id.ref));
        // All the sheet's texts are compared as one string, so a missing, extra or reordered field
        // fails the test.
        assertEquals("AB101|Details|Cross|Applications|Oil filter|3760000000011|Available|1|240|0.35 kg|76|20|71|62|100|74-76|With anti-drain valve",
                Screens.texts((View)main.findViewById(R.id.type).getParent()));
        assertNotNull(((ImageView)main.findViewById(R.id.photo)).getDrawable());
        assertNotNull(((ImageView)main.findViewById(R.id.figure)).getDrawable());
    }

    @Test
    public void crossListsOnlyMakersAndTabsReplaceEachOtherForBack() throws Exception {
        MainActivity main = openFilter("AB101");

        tab(main, R.id.cross, 2);
        assertEquals("2 references found", Screens.text(main, R.id.count));
        assertEquals("AB101", Screens.text(main, R.id.ref));
        assertEquals(Arrays.asList("Norfil|N-1001", "Velta|V-550"), Screens.rows((ListView)main.findViewById(R.id.crossList)));
        Screens.assertRowsStayWhileRowsArrive(main, (ListView)main.findViewById(R.id.crossList));

        tab(main, R.id.applications, 3);
        assertEquals("AB101", Screens.text(main, R.id.ref));
        Screens.click(main, R.id.details);
        Screens.waitFor(() -> main.findViewById(R.id.gencod) != null);

        // A single Back after three tabs lands on the search results, so each tab replaced the one
        // before it without adding to the back stack.
        back(main, 1);
        assertTrue(Screens.content(main) instanceof SearchResultsRefMisfat);
    }

    @Test
    public void filterWithoutCrossOrApplicationsShowsNoneAfterAnotherFilter() throws Exception {
        MainActivity main = openFilter("AB101");
        tab(main, R.id.cross, 2);
        back(main, 2);
        openFromResults(main, "AB205");
        tab(main, R.id.cross, 1);
        assertEquals("1 reference found", Screens.text(main, R.id.count));
        back(main, 2);

        openFromResults(main, "AB102");
        // AB102 has no cross references, and waiting for a count that starts with 0 keeps rows
        // left over from AB101 or AB205 from passing the placeholder check.
        tab(main, R.id.cross, 0);
        assertEquals(Collections.singletonList("No cross reference found"), Screens.rows((ListView)main.findViewById(R.id.crossList)));
        tab(main, R.id.applications, 0);
        assertEquals("0 application found", Screens.text(main, R.id.count));
        // Unlike the cross list, the applications list shows no placeholder row when it is empty.
        assertEquals(0, ((ListView)main.findViewById(R.id.appsList)).getCount());
    }

    @Test
    public void applicationRowOpensThatVehicleAndItsFilters() throws Exception {
        MainActivity main = openFilter("AB101");
        tab(main, R.id.applications, 3);
        ListView apps = (ListView)main.findViewById(R.id.appsList);
        assertEquals(Arrays.asList(
                "Alden|A3|A3 I|A3 1.6|Engine AL16|01/2010|12/2014",
                "Alden|A3|A3 I|A3 2.0 D|Engine AL20D|06/2011",
                "Alden|A3|A3 II|A3 1.4|01/2014"), Screens.rows(apps));
        Screens.assertRowsStayWhileRowsArrive(main, apps);

        // Clicking the third row opens that vehicle's filters, and the wait needs both that
        // fragment and a loaded model name.
        Screens.clickRow(apps, 2);
        Screens.waitFor(() -> Screens.content(main) instanceof FilterForVehicleFragment && Screens.text(main, R.id.modelName).length() > 0);
        assertEquals("A3 1.4", Screens.text(main, R.id.modelName));
        RelativeLayout.LayoutParams marker = (RelativeLayout.LayoutParams)main.findViewById(R.id.menu_select).getLayoutParams();
        // The menu marker is placed below the vehicles entry, which marks the vehicle search as
        // the current menu item.
        assertEquals(R.id.vehicles, marker.getRules()[RelativeLayout.BELOW]);

        back(main, 1);
        // Back lands on the vehicle search with the model spinner set to the vehicle that was
        // opened.
        assertEquals("A3 1.4", ((Spinner)main.findViewById(R.id.modelsList)).getSelectedItem());

        // The opened vehicle's rows no longer choose the positions of another brand or tab.
        Screens.pick(main, R.id.brand, "Brisk");
        Screens.waitFor(() -> Screens.entries((Spinner)main.findViewById(R.id.model)).contains("B7"));
        assertEquals("Select", ((Spinner)main.findViewById(R.id.model)).getSelectedItem());
        assertFalse(main.findViewById(R.id.modelSerie).isShown());
        // Switching to cat2 must list that category's own brands with nothing preselected.
        Screens.click(main, R.id.cat2);
        Screens.waitFor(() -> Screens.entries((Spinner)main.findViewById(R.id.brand)).contains("Corvan"));
        assertEquals(Arrays.asList("Select", "Corvan", "Drava"), Screens.entries((Spinner)main.findViewById(R.id.brand)));
        assertEquals("Select", ((Spinner)main.findViewById(R.id.brand)).getSelectedItem());
        assertFalse(main.findViewById(R.id.model).isShown());
    }
}
