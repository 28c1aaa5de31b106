package tn.com.misfat.cataloguemisfat2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import tn.com.misfat.cataloguemisfat2.db.DBManager;
import tn.com.misfat.cataloguemisfat2.fragments.FilterInformationsDetails;

/**
 * Drives the app's screens the way a user does, while the app's worker threads run.
 */
public final class Screens {
    public static final File SAMPLE = new File(System.getProperty("catalogue.file", "target/catalogues.sqlite"));

    private Screens() {
    }

    /** Puts the sample catalogue where the download puts it, and points DBManager at it as Splash does. */
    public static void installCatalogue(Context context) throws IOException {
        Files.copy(SAMPLE.toPath(), new File(context.getFilesDir(), "catalogues.sqlite").toPath(), StandardCopyOption.REPLACE_EXISTING);
        DBManager.getInstance().init(context.getFilesDir());
    }

    /** MainActivity on the sample catalogue, with its vehicle screen loaded. */
    public static MainActivity startMain() throws IOException {
        installCatalogue(org.robolectric.RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ((Spinner)activity.findViewById(R.id.brand)).getCount() > 1);
        return activity;
    }

    /** Searches own references from the left menu's search screen and waits for the results. */
    public static ListView searchRef(MainActivity main, String term) {
        return search(main, R.id.searchRef, R.id.resultRefs, term);
    }

    /** Types the term into the search screen's field, taps its button and waits for the results. */
    public static ListView search(MainActivity main, int fieldID, int buttonID, String term) {
        if (main.findViewById(fieldID) == null) {
            click(main, R.id.search);
        }
        ((TextView)main.findViewById(fieldID)).setText(term);
        click(main, buttonID);
        waitFor(() -> main.findViewById(R.id.count) != null && text(main, R.id.count).length() > 0);
        return (ListView)main.findViewById(R.id.resultList);
    }

    /** The fragment that the content frame shows. */
    public static Fragment content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** Waits until the content frame shows the details of the filter with this reference. */
    public static void waitForDetailsOf(MainActivity main, String ref) {
        waitFor(() -> content(main) instanceof FilterInformationsDetails && text(main, R.id.ref).equals(ref));
    }

    /** Runs the main looper until the condition holds; worker threads go on meanwhile. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void idle() {
        idleFor(Duration.ofMillis(100));
    }

    /**
     * Runs the main looper's tasks due within the span, as ShadowLooper.idleFor does, but one at a
     * time and each only once no catalogue query runs, so that what a query posts when it ends is run
     * in the same span, whatever the speed of its thread.
     */
    public static void idleFor(Duration span) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + span.toMillis();
        while (true) {
            awaitQueries();
            long next = looper.getNextScheduledTaskTime().toMillis();
            if (next == 0 || next > end) {
                break;
            }
            looper.runOneTask();
        }
        if (SystemClock.uptimeMillis() < end) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(end - SystemClock.uptimeMillis()));
        }
    }

    /** Waits until no DBManager query thread is alive, including one that a finishing query starts. */
    static void awaitQueries() {
        String queryThread = DBManager.class.getName() + "$DBQueryThread";
        boolean running = true;
        while (running) {
            running = false;
            Thread[] threads = new Thread[Thread.activeCount() + 16];
            int count = Thread.enumerate(threads);
            for (int i = 0; i < count; i++) {
                if (threads[i].getClass().getName().equals(queryThread)) {
                    running = true;
                    try {
                        threads[i].join(15000);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                    assertTrue("query still runs", !threads[i].isAlive());
                }
            }
        }
    }

    public static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    public static void click(View view) {
        assertTrue("not shown: " + view, view.isShown());
        view.performClick();
        idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView)activity.findViewById(id)).getText().toString();
    }

    public static String text(View parent, int id) {
        return ((TextView)parent.findViewById(id)).getText().toString();
    }

    /** Picks the entry with this text. */
    public static void pick(Activity activity, int spinnerID, String entry) {
        Spinner spinner = (Spinner)activity.findViewById(spinnerID);
        assertTrue("not shown", spinner.isShown());
        int position = entries(spinner).indexOf(entry);
        assertTrue(entry + " not in " + entries(spinner), position > 0);
        spinner.setSelection(position);
        idle();
    }

    public static List<String> entries(AdapterView<?> spinner) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            result.add(String.valueOf(spinner.getItemAtPosition(i)));
        }
        return result;
    }

    /** The rows of a list, laid out, each as the texts of its TextViews joined by "|". */
    public static List<String> rows(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        List<String> result = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            result.add(texts(list.getChildAt(i)));
        }
        return result;
    }

    /**
     * The content screen's query thread has counted more rows than the list shows but parsed none
     * yet: the list, laid out meanwhile, still shows the rows handed over to it.
     */
    public static void assertRowsStayWhileRowsArrive(MainActivity main, ListView list) {
        List<String> shown = rows(list);
        ((DBManager.DBQueryListener)content(main)).onDBQueryResultReceived(shown.size() + 2);
        list.requestLayout();
        assertEquals(shown, rows(list));
    }

    /**
     * Taps the button, then lays out the list of the screen that it opens once that screen's
     * queries have ended but before the UI thread has run what they posted.
     */
    public static List<String> rowsBeforeTheUIThreadRuns(MainActivity main, View button, int listID) {
        button.performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        awaitQueries();
        ListView list = (ListView)main.findViewById(listID);
        list.requestLayout();
        return rows(list);
    }

    public static void clickRow(ListView list, int position) {
        rows(list);
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        idle();
    }

    /** The shown texts under a view, joined by "|". */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView)view).getText().length() > 0) {
            out.append(out.length() > 0 ? "|" : "").append(((TextView)view).getText());
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
                collect(((ViewGroup)view).getChildAt(i), out);
            }
        }
    }
}
