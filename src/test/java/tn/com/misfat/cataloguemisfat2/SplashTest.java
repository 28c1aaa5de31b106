/*
 * Robolectric tests of Splash: with no catalogue file it asks whether to download one, and with
 * the sample catalogue installed it starts MainActivity after a delay measured on the main
 * looper's clock. A third test checks that resource ids in R resolve to entries of the same name
 * and type.
 */
package tn.com.misfat.cataloguemisfat2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @Test
    public void withoutCatalogueAsksToDownload() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Screens.idle();

        // Visible, non-empty texts under the content view, joined by "|": the question, then the
        // Yes and No buttons.
        assertEquals("The filter catalogue is not on this device yet. Download it now?|Yes|No",
                Screens.texts(splash.findViewById(R.id.content)));
    }

    @Test
    public void withCatalogueOpensMainActivityAfterTheDelay() throws Exception {
        Screens.installCatalogue(RuntimeEnvironment.getApplication());
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

        Screens.idleFor(Duration.ofMillis(2400));
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Nothing has started after 2400 ms but MainActivity has by 2600 ms, which pins the delay
        // between the two.
        Screens.idleFor(Duration.ofMillis(200));
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void packagedResourcesAnswerToTheIdsOfR() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int found = 0;
        for (Class<?> type : R.class.getClasses()) {
            for (Field field : type.getFields()) {
                try {
                    String name = res.getResourceEntryName(field.getInt(null));
                    // Each field of a nested R class, such as id or layout, must map back to its
                    // own name, and to that class's name as resource type.
                    assertEquals(type.getSimpleName(), name, field.getName());
                    assertEquals(type.getSimpleName(), res.getResourceTypeName(field.getInt(null)));
                    found++;
                } catch (Resources.NotFoundException e) {
                    // named by R.java, but nothing uses it, so it is not written
                }
            }
        }
        // The floor keeps the test from passing when most lookups fail and are skipped.
        assertTrue("only " + found, found >= 229);
    }
}
