/*
 * Robolectric tests of the search screen opened from MainActivity, for own references and for
 * cross references. Each test starts from Screens.startMain, then types a term and taps a search
 * button through Screens.search, which waits until the count line has text. Rows are read back
 * with Screens.rows, one string per row of visible, non-empty texts joined by "|".
 */
package tn.com.misfat.cataloguemisfat2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import tn.com.misfat.cataloguemisfat2.db.DBManager;
import tn.com.misfat.cataloguemisfat2.fragments.Search;

/**
 * Search by own reference and by cross reference, typed into the search screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Shows the list while more rows arrive, then searches again and goes back as one query ends,
     * and before another ends.
     */
    private static void searchAndLeave(MainActivity main, int fieldID, int buttonID, String term) throws Exception {
        // The content fragment is told of two more rows than it shows; the list must keep the rows
        // it already has rather than change before the new ones are parsed.
        Screens.assertRowsStayWhileRowsArrive(main, Screens.search(main, fieldID, buttonID, term));
        main.onBackPressed();
        Screens.idle();

        Screens.search(main, fieldID, buttonID, term);
        DBManager.DBQueryListener query = (DBManager.DBQueryListener)Screens.content(main);
        // The first ending comes from another thread, as a query thread would send it, and is
        // joined so that what it posts is queued before the user goes back.
        Thread ending = new Thread(() -> query.onDBQueryFinished(false));
        ending.start();
        ending.join();
        main.onBackPressed();
        // A second ending arrives after back; once idle runs what both posted, the search screen
        // must still be shown, not the results.
        query.onDBQueryFinished(false);
        Screens.idle();
        assertTrue(Screens.content(main) instanceof Search);
    }

    @Test
    public void resultsListOnlyRowsHandedOverAndQueriesEndingAfterBackChangeNothing() throws Exception {
        MainActivity main = Screens.startMain();
        searchAndLeave(main, R.id.searchRef, R.id.resultRefs, "AB");
        searchAndLeave(main, R.id.searchCross, R.id.resultCross, "N-");
    }

    @Test
    public void referenceSearchListsTheReferencesStartingWithTheTerm() throws Exception {
        MainActivity main = Screens.startMain();
        ListView results = Screens.searchRef(main, "AB");

        assertEquals("4 results found for \"AB\"", Screens.text(main, R.id.count));
        // Empty TextViews are skipped, so AB102, which has no description, gives only three texts.
        assertEquals(Arrays.asList("AB101|3760000000011|Oil filter|With anti-drain valve", "AB102|3760000000028|Oil filter",
                "AB205|3760000000035|Air filter|Panel", "AB310|3760000000042|Cabin filter"), Screens.rows(results));
        // Position 2 is the AB205 row, so its details open.
        Screens.clickRow(results, 2);
        Screens.waitForDetailsOf(main, "AB205");
    }

    @Test
    public void crossSearchListsCrossReferencesWithTheirFilter() throws Exception {
        MainActivity main = Screens.startMain();
        ListView results = Screens.search(main, R.id.searchCross, R.id.resultCross, "N-");

        assertEquals("2 results found for \"N-\"", Screens.text(main, R.id.count));
        // Each cross row reads brand, cross reference, then own reference; row 1 belongs to AB205.
        assertEquals(Arrays.asList("Norfil|N-1001|AB101", "Norfil|N-2050|AB205"), Screens.rows(results));
        Screens.clickRow(results, 1);
        Screens.waitForDetailsOf(main, "AB205");
    }

    @Test
    public void termsShorterThanTwoCharactersAreRefused() throws Exception {
        MainActivity main = Screens.startMain();
        Screens.click(main, R.id.search);
        ((TextView)main.findViewById(R.id.searchRef)).setText("A");
        // A one-character term opens an alert instead of results.
        Screens.click(main, R.id.resultRefs);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please type at least 2 characters.", shadowOf(alert).getMessage().toString());
        alert.dismiss();

        Screens.click(main, R.id.resultCross);
        // The cross button also raises a new alert, and no results screen opens.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != alert);
        assertTrue(Screens.content(main) instanceof Search);
    }

    @Test
    public void noMatchShowsOneRowThatOpensNothing() throws Exception {
        MainActivity main = Screens.startMain();
        ListView results = Screens.searchRef(main, "O'Z");

        // The term holds an apostrophe and still gives the count line, with "result" in the
        // singular for zero.
        assertEquals("0 result found for \"O'Z\"", Screens.text(main, R.id.count));
        assertEquals(Collections.singletonList("No reference found"), Screens.rows(results));
        Screens.clickRow(results, 0);
        // Tapping the placeholder row leaves the same results list on screen.
        assertEquals(results, main.findViewById(R.id.resultList));
    }
}
