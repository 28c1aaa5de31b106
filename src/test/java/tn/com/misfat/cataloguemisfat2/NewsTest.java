/*
 * Robolectric tests of the news list opened from MainActivity, where openNews clicks the news
 * entry and waits until the list has rows. One test compares the rows and opens a reference's
 * details from its ref text. The other checks that the data sheet icon starts nothing while no app
 * handles the view intent, and starts a chooser around that intent once a browser is registered
 * with the shadow package manager.
 */
package tn.com.misfat.cataloguemisfat2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * The news list, its references and its data sheet icons.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    private static ListView openNews(MainActivity main) {
        Screens.click(main, R.id.news);
        ListView list = (ListView)main.findViewById(R.id.list);
        Screens.waitFor(() -> list.getCount() > 0);
        return list;
    }

    @Test
    public void listShowsTheNewsOfFiltersAndAReferenceOpensItsDetails() throws Exception {
        MainActivity main = Screens.startMain();
        ListView list = openNews(main);

        assertEquals(Arrays.asList(
                "AB101|Alden A3 1.6|New filter|2016-03-01|Data sheet",
                "CD121|Corvan C40|Replacement|2016-02-15|Data sheet",
                "AB205|Alden A5, Brisk B7|Discontinued|Data sheet"), Screens.rows(list));
        Screens.assertRowsStayWhileRowsArrive(main, list);
        Screens.click(list.getChildAt(1).findViewById(R.id.ref));
        Screens.waitForDetailsOf(main, "CD121");
    }

    @Test
    public void iconOpensTheDataSheetOnlyWhenAnAppCanShowIt() throws Exception {
        MainActivity main = Screens.startMain();
        ListView list = openNews(main);
        Screens.rows(list);

        Screens.click(list.getChildAt(1).findViewById(R.id.icon));
        // With no activity able to handle the view intent, tapping the icon starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "web.browser";
        browser.activityInfo.name = "Browser";
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.catalogue.example/fiches.php?fichesid=2"));
        // Registering an activity for this exact view intent makes the package manager resolve the
        // second item's sheet address.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(view, browser);
        Screens.click(list.getChildAt(1).findViewById(R.id.icon));

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real intent in EXTRA_INTENT, and its action and address must be
        // those of the second item's data sheet.
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, target.getAction());
        assertEquals("http://www.catalogue.example/fiches.php?fichesid=2", target.getDataString());
    }
}
