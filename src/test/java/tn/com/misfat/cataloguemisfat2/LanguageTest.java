/*
 * Robolectric tests of the language screen. The flag of the current language has the orange
 * background and the other flag none, and choosing the other language stores it and restarts
 * Splash in a cleared task, after which the app comes up in French. Choosing the language already
 * in use starts nothing, and Back from the language screen finishes MainActivity.
 */
package tn.com.misfat.cataloguemisfat2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tn.com.misfat.cataloguemisfat2.fragments.VehicleFragment;

/**
 * Choosing the language in the language screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    private static int background(MainActivity main, int id) {
        // The cast expects the flag's background to be a plain color, and a color of 0 is what the
        // tests read for a flag without highlight.
        return ((ColorDrawable)((ImageView)main.findViewById(id)).getBackground()).getColor();
    }

    @Test
    public void anotherLanguageIsStoredAndTheAppRestartsInIt() throws Exception {
        MainActivity main = Screens.startMain();
        Screens.click(main, R.id.language);
        assertEquals(main.getResources().getColor(R.color.MISFAT_ORANGE), background(main, R.id.lang_en));
        assertEquals(0, background(main, R.id.lang_fr));

        Screens.click(main, R.id.lang_fr);
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(Splash.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags());

        Splash splash = Robolectric.buildActivity(Splash.class, restart).setup().get();
        // Idling for this long lets Splash start MainActivity, which the next line takes from the
        // recorded intent.
        Screens.idleFor(Duration.ofMillis(2600));
        // MainActivity is built from the intent that Splash started, so it comes up as it would
        // after a real restart and uses the stored language.
        MainActivity french = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        Screens.idle();
        assertEquals("Recherche par véhicule", Screens.text(french, R.id.vehicles));
        assertEquals("Tourisme", Screens.text(french, R.id.cat1));
        Screens.click(french, R.id.language);
        assertEquals(french.getResources().getColor(R.color.MISFAT_ORANGE), background(french, R.id.lang_fr));
    }

    @Test
    public void theLanguageInUseDoesNothingAndTheMenuLeadsBack() throws Exception {
        MainActivity main = Screens.startMain();
        Screens.click(main, R.id.language);
        Screens.click(main, R.id.lang_en);
        // No restart is recorded because English is already in use.
        assertNull(shadowOf(main).getNextStartedActivity());

        Screens.click(main, R.id.vehicles);
        assertTrue(Screens.content(main) instanceof VehicleFragment);

        // from a screen on the back stack, Back leaves the language screen, bringing no other back
        Screens.searchRef(main, "AB");
        Screens.click(main, R.id.language);
        main.onBackPressed();
        Screens.idle();
        assertTrue(main.isFinishing());
    }
}
