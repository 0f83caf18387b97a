package elmeto.co.uk.croppicker;

import android.content.Intent;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartupTest extends AppTestBase {
    @Test
    public void newInstallOpensRegistration() throws Exception {
        start(CheckLogin.class);
        waitUntil(() -> myApp() != null);
        Thread.sleep(300);
        idle();
        String strOpened = "";
        for (Intent i = nextStarted(); i != null; i = nextStarted()) strOpened += i.getComponent().getShortClassName() + " ";
        assertTrue(strOpened, strOpened.contains(".RegisterDevice"));
    }

    @Test
    public void supervisorReachesHome() throws Exception {
        Home home = atHome();
        assertTrue(allText(home.getWindow().getDecorView()).contains("Sue Supervisor"));
        assertEquals("11", myApp().strGetUserID());
    }
}
