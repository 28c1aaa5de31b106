/*
 * Stand-in for the phone: runs the app's launcher, Splash, under Robolectric, with the catalogue
 * server stand-in on loopback, and prints what the screen says. With -Dhost.answer=yes it then
 * taps Yes, lets the download run, and prints the screen of the MainActivity that it opens.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import catalogue.CatalogueServer;
import tn.com.misfat.cataloguemisfat2.MainActivity;
import tn.com.misfat.cataloguemisfat2.R;
import tn.com.misfat.cataloguemisfat2.Screens;
import tn.com.misfat.cataloguemisfat2.Splash;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
    @Test
    public void start() throws Exception {
        CatalogueServer server = new CatalogueServer(Screens.SAMPLE, 0, 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getPort()));

        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Screens.idle();
        print(splash);

        if ("yes".equals(System.getProperty("host.answer"))) {
            Screens.click(splash, R.id.btnYES);
            Screens.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
            Intent next = shadowOf(splash).getNextStartedActivity();
            Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            Screens.idle();
            print(main);
        }
        server.stop();
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " says: "
                + Screens.texts(activity.getWindow().getDecorView()));
    }
}
