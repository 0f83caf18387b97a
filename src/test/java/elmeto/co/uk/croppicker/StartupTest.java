/*
 * Checks where CheckLogin sends the user. A fresh install goes on to RegisterDevice. A logged-in
 * launch hands over to Home once, with the initial-checks flag, and finishes. A supervisor reaches
 * Home showing their name and user ID.
 */
package elmeto.co.uk.croppicker;

import android.content.Intent;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StartupTest extends AppTestBase {
    @Test
    public void newInstallOpensRegistration() throws Exception {
        start(CheckLogin.class);
        waitUntil(() -> myApp() != null);
        // CheckLogin's choice arrives after the application exists, so the test waits briefly and
        // drains the looper before reading every started intent.
        Thread.sleep(300);
        idle();
        String strOpened = "";
        for (Intent i = nextStarted(); i != null; i = nextStarted()) strOpened += i.getComponent().getShortClassName() + " ";
        assertTrue(strOpened, strOpened.contains(".RegisterDevice"));
    }

    @Test
    public void loggedInLaunchLeavesCheckLoginForHome() throws Exception {
        atHome();
        ActivityController<CheckLogin> launch = Robolectric.buildActivity(CheckLogin.class).setup();
        // The launch finishes by itself once it has handed over, which is what the loop waits for.
        waitUntil(() -> launch.get().isFinishing());
        launch.pause().stop().destroy(); // what Android does with a finishing activity
        Intent home = nextStarted();
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        assertEquals("true", home.getStringExtra("DoInitalChecks"));
        assertNull(nextStarted()); // Home once, not again at destroy
    }

    @Test
    public void supervisorReachesHome() throws Exception {
        Home home = atHome();
        assertTrue(allText(home.getWindow().getDecorView()).contains("Sue Supervisor"));
        // After atHome the logged-in user ID is 11.
        assertEquals("11", myApp().strGetUserID());
    }
}
