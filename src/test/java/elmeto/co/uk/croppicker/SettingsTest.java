/*
 * Drives the Settings screen under Robolectric. Values typed, chosen and ticked there are stored
 * once OK is pressed and appear again when the screen reopens. An empty container delay is refused
 * with a dialog, and the screen stays open.
 */
package elmeto.co.uk.croppicker;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SettingsTest extends AppTestBase {
    @Test
    public void settingsAreSavedAndShownAgain() throws Exception {
        Home home = atHome();
        // Clearing the started intents first makes the next one taken the screen that the options
        // button opens.
        clearStarted();
        home.findViewById(R.id.btnOptions).performClick();
        Settings settings = start(nextStarted());
        ((EditText) settings.findViewById(R.id.txtContainerDelay)).setText("7");
        ((EditText) settings.findViewById(R.id.txtBackUpFrequency)).setText("30");
        ((Spinner) settings.findViewById(R.id.ddSite)).setSelection(1);
        ((CheckBox) settings.findViewById(R.id.chkUniqueLabel)).setChecked(true);
        settings.findViewById(R.id.btnOK).performClick();
        assertTrue(settings.isFinishing());

        assertEquals("7", myApp().strGetSettingsData("ContainerDelay"));
        // Spinner row 1 is the site with ID 11, and the reopened spinner shows that site's name
        // below.
        assertEquals(11, myApp().CurrentSite());
        Settings again = start(Settings.class);
        assertEquals("30", ((EditText) again.findViewById(R.id.txtBackUpFrequency)).getText().toString());
        assertEquals("Home Farm", ((Spinner) again.findViewById(R.id.ddSite)).getSelectedItem().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.chkUniqueLabel)).isChecked());
    }

    @Test
    public void emptyContainerDelayIsRefused() throws Exception {
        registeredDevice();
        Settings settings = start(Settings.class);
        ((EditText) settings.findViewById(R.id.txtContainerDelay)).setText("");
        settings.findViewById(R.id.btnOK).performClick();
        assertTrue(lastDialogText().contains("container delay"));
        // The screen must not finish while the refusal is being shown.
        assertTrue(!settings.isFinishing());
    }
}
