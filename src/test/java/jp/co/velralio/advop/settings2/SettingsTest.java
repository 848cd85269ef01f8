/*
 * Checks under Robolectric that the settings activity's top screen holds three entries and that
 * clicking each one hands off to the right target: a Wi-Fi service start, a machine-settings
 * activity start, and an installer activity start that carries two values from the "auth"
 * preferences. The click helper looks up an entry by key, requires a title and calls its listener
 * directly. The test then reads what each listener started from the shadow application's queues.
 */
package jp.co.velralio.advop.settings2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void topScreenHandsEachEntryOn() {
        Settings settings = Robolectric.setupActivity(Settings.class);
        PreferenceScreen screen = settings.getPreferenceScreen();
        assertEquals(3, screen.getPreferenceCount());
        ShadowApplication app = Shadows.shadowOf(settings.getApplication());

        click(settings, "wireless");
        // Each getNext call takes the oldest intent not yet taken, so clicks and reads must stay
        // in the same order.
        Intent service = app.getNextStartedService();
        assertEquals("jp.co.velralio.advop.settings2.ACL_WIFISERVICE", service.getAction());

        click(settings, "machineSet");
        assertEquals("jp.co.velralio.advop.settings2.MACHINESETTING",
                app.getNextStartedActivity().getAction());

        // Stored before the third click; the checks below expect 2 and 5 to come back as extras of
        // the same names, whereas a missing extra would read as the default 0.
        settings.getSharedPreferences("auth", Context.MODE_PRIVATE).edit()
                .putInt("cerState", 2).putInt("cerSetting", 5).commit();
        click(settings, "appShow");
        Intent installer = app.getNextStartedActivity();
        assertEquals("jp.co.velralio.advop.serverinstallui.FirmwareVersionList",
                installer.getComponent().getClassName());
        assertEquals(2, installer.getIntExtra("cerState", 0));
        assertEquals(5, installer.getIntExtra("cerSetting", 0));
    }

    private static void click(Settings settings, String key) {
        Preference preference = settings.findPreference(key);
        assertNotNull(preference.getTitle());
        // Calling the listener directly skips the list-view click path, so an entry with no
        // listener fails here with a NullPointerException.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }
}
