/*
 * Exercises the machine-setting receivers only through ordered broadcasts, reading each answer
 * from the final result. The first test checks defaults, sets values, reads them back through the
 * matching GET actions and checks that MachineSettingActivity shows the same stored values. The
 * second checks that sets lacking their extra fail or change nothing. Robolectric gives each test
 * a fresh application, so both start from the defaults.
 */
package jp.co.velralio.advop.settings2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The machine-settings receivers, asked and told as the device's other apps do. */
@RunWith(RobolectricTestRunner.class)
public class MachineReceiversTest {

    private static final String S2 = "jp.co.velralio.advop.settings2.";

    /**
     * Result code and extras captured by ask.
     */
    static class Answer {
        int code;
        Bundle extras;
    }

    /** Sends an ordered broadcast and returns the result code and extras it ends with. */
    static Answer ask(Intent intent) {
        final Answer answer = new Answer();
        // 7 is the initial code, kept if no receiver sets one; getResultExtras(true) gives an
        // empty Bundle, so an absent key reads as its default.
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                answer.code = getResultCode();
                answer.extras = getResultExtras(true);
            }
        }, null, 7, null, null);
        // Delivery is queued on the main looper; idling runs it before the answer is read.
        ShadowLooper.idleMainLooper();
        return answer;
    }

    @Test
    public void setReceiversStoreWhatTheMenuAndGetReceiversShow() {
        Application app = RuntimeEnvironment.getApplication();
        // Defaults: boot mode on and the back key enabled.
        assertTrue(ask(new Intent(S2 + "GET_BOOT_MODE")).extras.getBoolean("BOOT_MODE"));
        assertTrue(ask(new Intent(S2 + "ENABLE_BACKKEY")).extras.getBoolean("ENABLE"));

        assertEquals(0, ask(new Intent(S2 + "SET_BOOT_MODE").putExtra("BOOT_MODE", false)).code);
        assertEquals(0, ask(new Intent(S2 + "SET_SD_SLOT_INFO").putExtra("SD_SLOT_INFO", false)).code);
        assertEquals(0, ask(new Intent(S2 + "SET_SUPPRESS_SLEEP").putExtra("ENABLE", true)).code);
        // Its result code is unchecked; the change must instead be announced by
        // NOTIFY_USER_CUSTOMIZE as the last broadcast recorded.
        ask(new Intent(S2 + "SET_USER_CUSTOMIZE").putExtra("ENABLE", true));
        Intent notice = Shadows.shadowOf(app).getBroadcastIntents().get(
                Shadows.shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(S2 + "NOTIFY_USER_CUSTOMIZE", notice.getAction());
        assertTrue(notice.getBooleanExtra("ENABLE", false));

        Answer answer = ask(new Intent(S2 + "GET_BOOT_MODE"));
        assertEquals(0, answer.code);
        assertFalse(answer.extras.getBoolean("BOOT_MODE"));
        // The default true makes a missing SD_SLOT_INFO fail; USB stays on since only SD was set.
        assertFalse(ask(new Intent(S2 + "GET_SD_SLOT_INFO")).extras.getBoolean("SD_SLOT_INFO", true));
        assertTrue(ask(new Intent(S2 + "GET_USB_SLOT_INFO")).extras.getBoolean("USB_SLOT_INFO"));
        assertTrue(ask(new Intent(S2 + "GET_SUPPRESS_SLEEP")).extras.getBoolean("ENABLE"));
        assertTrue(ask(new Intent(S2 + "GET_USER_CUSTOMIZE")).extras.getBoolean("ENABLE"));

        // The menu reads the same storage, so it shows bootModeOff, sdOff, user customize on and
        // suppress sleep checked.
        MachineSettingActivity menu = Robolectric.setupActivity(MachineSettingActivity.class);
        assertEquals("bootModeOff", ((ListPreference) menu.findPreference("bootMode")).getValue());
        assertEquals("sdOff", ((ListPreference) menu.findPreference("sdListPreference")).getValue());
        assertEquals("on", ((ListPreference) menu.findPreference("userCustomize")).getValue());
        assertTrue(((CheckBoxPreference) menu.findPreference("suppressSleep")).isChecked());
    }

    @Test
    public void setsWithoutTheirValueFailOrAreIgnored() {
        // Each set without its value extra is refused with -1.
        assertEquals(-1, ask(new Intent(S2 + "SET_BOOT_MODE")).code);
        assertEquals(-1, ask(new Intent(S2 + "SET_USB_SLOT_INFO")).code);
        assertEquals(-1, ask(new Intent(S2 + "SET_PASSWORD_MODE")).code);
        ask(new Intent(S2 + "SET_USER_CUSTOMIZE"));
        // Without ENABLE, user customize stays at its default, off, and the refused USB set leaves
        // USB slot info on.
        assertFalse(ask(new Intent(S2 + "GET_USER_CUSTOMIZE")).extras.getBoolean("ENABLE"));
        assertTrue(ask(new Intent(S2 + "GET_USB_SLOT_INFO")).extras.getBoolean("USB_SLOT_INFO"));

        Answer precedence = ask(new Intent(S2 + "GET_PRECEDENCE_AUHT_EFFICIENCY"));
        assertEquals(0, precedence.code);
        assertFalse(precedence.extras.getBoolean("ENABLE"));
        // With the precedence setting off, the answer carries no HOUR.
        assertFalse(precedence.extras.containsKey("HOUR"));
    }
}
