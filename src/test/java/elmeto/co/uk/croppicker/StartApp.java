package elmeto.co.uk.croppicker;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

/**
 * The README's start: the app in its host (Robolectric), with the cloud stand-in serving the seed farm.
 * Launches the manifest's launcher activity, CheckLogin, and prints what it and each screen it opens show.
 */
public class StartApp extends AppTestBase {
    @Test
    public void start() throws Exception {
        startCloud();
        Activity screen = start(CheckLogin.class);
        print(screen);
        // Runs the main looper for a second so CheckLogin's posted work can start its next screen
        // before the queue is drained.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // Each queued screen is started and printed in turn. A screen that opens another adds to
        // the chain until nothing is left.
        for (Intent next = nextStarted(); next != null; next = nextStarted()) print(start(next));
    }

    private void print(Activity screen) {
        System.out.println("==== " + screen.getClass().getSimpleName() + ": " + screen.getTitle());
        System.out.println(allText(screen.getWindow().getDecorView()));
    }
}
