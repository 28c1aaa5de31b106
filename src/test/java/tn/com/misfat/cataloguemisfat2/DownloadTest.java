/*
 * Robolectric tests of the first-run download in Splash and of the catalogue update from
 * MainActivity, with a local CatalogueServer started before each test and reached through the HTTP
 * proxy properties. answerYes starts Splash and taps yes. okOnDialog waits for the latest alert
 * dialog, checks its message and taps its positive button, and the two assert helpers then check
 * whether the activity finishes or starts Splash again. The cases are a download written byte for
 * byte, a refusal, a missing server file, a cancel by button or by Back, a successful update, an
 * update cut off by leaving the app, and an update error or cancel.
 */
package tn.com.misfat.cataloguemisfat2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import catalogue.CatalogueServer;

/**
 * First-run download and catalogue update, through the catalogue server stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private CatalogueServer m_Server;

    @Before
    public void startServer() throws Exception {
        // slow enough for a cancel to land during the download
        m_Server = new CatalogueServer(Screens.SAMPLE, 0, 15);
        // These standard Java properties send the app's HTTP requests to the local server's port,
        // so the test needs no change to the catalogue address.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(m_Server.getPort()));
    }

    @After
    public void stopServer() throws Exception {
        // Runs after every test, even a failing one, and closes the server that startServer
        // opened.
        m_Server.stop();
    }

    private static File dbFile(String name) {
        // The catalogue and its .tmp file both sit in the app's files directory, which is where
        // the assertions look.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    }

    private static Splash answerYes() {
        // setup takes the activity through create, start and resume, and the idle call runs
        // pending work before the yes button is clicked.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Screens.idle();
        Screens.click(splash, R.id.btnYES);
        return splash;
    }

    /** Waits for the dialog, checks its message and taps its OK. */
    private static void okOnDialog(String message) {
        // The dialog must be both present and showing, because a dialog from an earlier step can
        // still be the latest one after it has been dismissed.
        Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
    }

    private static void assertDialogOkFinishes(Activity activity, String message) {
        okOnDialog(message);
        assertTrue(activity.isFinishing());
    }

    private static void assertDialogOkRestartsSplash(Activity activity, String message) {
        okOnDialog(message);
        // getNextStartedActivity removes the recorded intent, so each call checks the next start
        // that follows.
        assertEquals(Splash.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void yesDownloadsTheCatalogueAndOpensMainActivity() throws Exception {
        Splash splash = answerYes();
        assertEquals("Downloading the catalogue…", Screens.text(splash, R.id.textDownloading));

        // peekNextStartedActivity leaves the intent in place, so the next line can take it and
        // check it.
        Screens.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The percent is read after MainActivity has started, so it shows the final value.
        assertEquals("100%", Screens.text(splash, R.id.dldingPercent));
        // The installed file must equal the served sample byte for byte, and no .tmp file may be
        // left beside it.
        assertTrue(Arrays.equals(Files.readAllBytes(Screens.SAMPLE.toPath()), Files.readAllBytes(dbFile("catalogues.sqlite").toPath())));
        assertFalse(dbFile("catalogues.sqlite.tmp").exists());
    }

    @Test
    public void noFinishesSplash() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Screens.idle();
        Screens.click(splash, R.id.btnNO);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void serverErrorShowsTheErrorDialogAndLeavesNoFile() throws Exception {
        // Pointing the server at a file that does not exist drives the download into the error
        // dialog checked below.
        m_Server.setFile(new File("no such catalogue"));
        Splash splash = answerYes();

        assertDialogOkFinishes(splash, "The catalogue could not be downloaded.");
        assertFalse(dbFile("catalogues.sqlite").exists());
        assertFalse(dbFile("catalogues.sqlite.tmp").exists());
    }

    @Test
    public void cancelButtonAndBackStopTheDownload() throws Exception {
        Splash splash = answerYes();
        // Waiting for a percent makes sure the download is under way before it is canceled.
        Screens.waitFor(() -> Screens.text(splash, R.id.dldingPercent).endsWith("%"));
        Screens.click(splash, R.id.btnCancel);
        assertDialogOkFinishes(splash, "The download was canceled.");
        assertFalse(dbFile("catalogues.sqlite").exists());

        // A second Splash repeats the cancel, this time through Back, after the first cancel left
        // no catalogue file.
        Splash again = answerYes();
        Screens.waitFor(() -> Screens.text(again, R.id.dldingPercent).endsWith("%"));
        again.onBackPressed();
        assertDialogOkFinishes(again, "The download was canceled.");
        assertFalse(dbFile("catalogues.sqlite").exists());
    }

    @Test
    public void updateReplacesTheCatalogueAndRestartsSplash() throws Exception {
        // A copy of the sample with one cross reference renamed from QP-77 to QP-78 lets the test
        // tell the new catalogue from the old one.
        File changed = File.createTempFile("catalogue", ".sqlite");
        Files.copy(Screens.SAMPLE.toPath(), changed.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(changed.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE cross SET ref = ? WHERE ref = ?", new Object[] {"QP-78", "QP-77"});
        db.close();
        m_Server.setFile(changed);

        MainActivity main = Screens.startMain();
        Screens.click(main, R.id.update);
        Screens.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(Splash.class.getName(), restart.getComponent().getClassName());
        // The two flags together clear the task, so the restarted Splash is the only activity
        // left.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags());

        // the next query reads the new catalogue
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView results = Screens.search(next, R.id.searchCross, R.id.resultCross, "QP");
        assertEquals(Arrays.asList("Quickparts|QP-78|AB101"), Screens.rows(results));
    }

    @Test
    public void updateStoppedByLeavingTheAppStartsAgainOnReturnAndBackLeavesIt() throws Exception {
        // Installing the catalogue first lets MainActivity search before the update starts.
        Screens.installCatalogue(RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // A search puts a screen on the back stack before the update, yet the final Back must
        // still finish MainActivity.
        Screens.searchRef(main, "AB");
        Screens.click(main, R.id.update);
        Screens.waitFor(() -> Screens.text(main, R.id.dldingPercent).endsWith("%"));
        // Pausing and stopping during the download interrupts the update, and restart and resume
        // must start it again and lead to the Splash restart.
        controller.pause().stop();
        controller.restart().resume();

        Screens.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(Splash.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void updateErrorAndCancelRestartSplash() throws Exception {
        MainActivity main = Screens.startMain();
        Screens.click(main, R.id.update);
        Screens.waitFor(() -> Screens.text(main, R.id.dldingPercent).endsWith("%"));
        Screens.click(main, R.id.btnCancel);
        assertDialogOkRestartsSplash(main, "The download was canceled.");

        // With the server stopped, the update cannot connect and shows the download error instead
        // of the cancel message.
        m_Server.stop();
        MainActivity other = Screens.startMain();
        Screens.click(other, R.id.update);
        assertDialogOkRestartsSplash(other, "The catalogue could not be downloaded.");
    }
}
