/*
 * Robolectric tests of DBManager under concurrency. Each query's listener holds its worker in
 * onDBQueryStarted until the test counts down its go latch, so the test decides when each query
 * runs relative to the others and to a catalogue update. The first test checks that cancelQuery
 * still reaches a newer query after an older one has ended. The second starts updateDB from inside
 * a row callback and checks that the running query still receives all 20000 rows.
 */
package tn.com.misfat.cataloguemisfat2;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import catalogue.CatalogueServer;
import tn.com.misfat.cataloguemisfat2.db.BaseDBQueryListener;
import tn.com.misfat.cataloguemisfat2.db.DBManager;

/**
 * The catalogue's queries, each on its own thread, beside other queries and the catalogue update.
 */
@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {
    /** Starts once let go, and tells how it ended. */
    private static class Query extends BaseDBQueryListener {
        /**
         * m_Go blocks the query in onDBQueryStarted until the test releases it, and m_Ended is
         * counted down once in onDBQueryFinished so the test can wait for the end with a timeout.
         */
        final CountDownLatch m_Go = new CountDownLatch(1);
        final CountDownLatch m_Ended = new CountDownLatch(1);
        /**
         * Volatile because the callbacks write these fields on the query's thread while the test
         * thread reads them after m_Ended.
         */
        volatile boolean m_Canceled;
        volatile int m_Rows;

        @Override
        public void onDBQueryStarted() {
            try {
                m_Go.await();
            } catch (InterruptedException e) {
                // An interrupt while the query is held becomes an AssertionError, so the failure
                // shows up instead of the query going on unreleased.
                throw new AssertionError(e);
            }
        }

        @Override
        public boolean onDBQueryRowReceived(Cursor cursor) {
            m_Rows++;
            return false;
        }

        @Override
        public void onDBQueryFinished(boolean canceled) {
            m_Canceled = canceled;
            m_Ended.countDown();
        }
    }

    @Test
    public void aQueryEndingAfterANewerOneStartedLeavesTheNewerOneCancelable() throws Exception {
        Screens.installCatalogue(RuntimeEnvironment.getApplication());
        Query older = new Query();
        Query newer = new Query();
        // Both queries are submitted before either is released, so the older one ends while the
        // newer one is still held by its own latch.
        DBManager.getInstance().queryDatabase("SELECT id FROM brands", null, older);
        DBManager.getInstance().queryDatabase("SELECT id FROM brands", null, newer);
        older.m_Go.countDown();
        assertTrue(older.m_Ended.await(15, SECONDS));

        // cancelQuery is called only after the older query has ended, so it must still reach the
        // newer one, and the m_Canceled assertion below checks that it did.
        DBManager.getInstance().cancelQuery(false);
        newer.m_Go.countDown();
        assertTrue(newer.m_Ended.await(15, SECONDS));
        assertTrue(newer.m_Canceled);
    }

    @Test
    public void anUpdateEndingDuringAQueryLeavesTheQueryAllItsRows() throws Exception {
        Screens.installCatalogue(RuntimeEnvironment.getApplication());
        CatalogueServer server = new CatalogueServer(Screens.SAMPLE, 0, 0);
        // These standard Java proxy properties send the app's HTTP requests to the local server's
        // port on loopback.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getPort()));
        CountDownLatch updated = new CountDownLatch(1);
        AtomicBoolean replaced = new AtomicBoolean();
        DBManager.DBManagerUpdateListener update = new DBManager.DBManagerUpdateListener() {
            public void onUpdateStart(int totalDownloadSize) {
            }

            public void onUpdateProgress(int dataReadSize) {
            }

            public void onUpdateError(int errorCode) {
                updated.countDown();
            }

            public void onUpdateFinished(boolean canceled) {
                replaced.set(!canceled);
                updated.countDown();
            }
        };
        // On the first row only, this subclass starts the update and blocks the query thread until
        // the update reports an error or a finish, so the catalogue is replaced while the query's
        // cursor is still open.
        Query query = new Query() {
            @Override
            public boolean onDBQueryRowReceived(Cursor cursor) {
                // The check runs before super increments m_Rows, so the zero count marks the first
                // row.
                if (m_Rows == 0) {
                    DBManager.getInstance().updateDB(update);
                    try {
                        updated.await();
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
                return super.onDBQueryRowReceived(cursor);
            }
        };
        // more rows than one cursor window holds, so the cursor reads the database again after the
        // update has replaced it
        DBManager.getInstance().queryDatabase("WITH RECURSIVE n(x) AS (SELECT 1 UNION ALL SELECT x + 1 FROM n WHERE x < 20000) "
                + "SELECT x, hex(zeroblob(100)) FROM n", null, query);
        // The query is released only after the update listener and the row hook are in place, and
        // its final count must equal the 20000 rows the recursive query produces.
        query.m_Go.countDown();
        try {
            assertTrue(query.m_Ended.await(15, SECONDS));
        } finally {
            server.stop();
        }
        // replaced is true only when onUpdateFinished ran with canceled false, and an update error
        // leaves it false.
        assertTrue(replaced.get());
        assertEquals(20000, query.m_Rows);
    }
}
