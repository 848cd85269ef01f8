/*
 * Drives the app's broadcast receivers and content provider under Robolectric and checks what they
 * leave behind: SET_LAYOUT maps, other broadcasts recorded by the shadow application, rows read
 * back through the provider, preferences and files. send and keyboard idle the main looper after
 * each broadcast, so receivers have run before the assertions. answer registers receivers that
 * fill in the result extras of an ordered broadcast, playing the apps that would answer it.
 * broadcasts, lastBroadcast and indexOf search the shadow's list of sent intents, which keeps
 * growing through a test. AuthDataManager is a singleton that lives across tests, which is why
 * setUp resets it.
 */
package jp.co.velralio.advop.settings2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jp.co.velralio.advop.cats.resources.Sysconfig;
import jp.co.velralio.advop.cats.resources.Sysparam;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthTest {
    /**
     * Action prefixes; each action in the tests is one of these followed by a suffix.
     */
    private static final String AUTH = "jp.co.velralio.advop.auth.";
    private static final String MON = "jp.co.velralio.advop.monitorservice.";
    private static final String S2 = "jp.co.velralio.advop.settings2.";
    /**
     * Data table of the provider, read by dataValue and queried directly in the provider test.
     */
    private static final Uri DATA = Uri.parse("content://" + Settings2Provider.AUTHORITY + "/data");

    /**
     * Gives each test its own temporary folder, which JUnit deletes afterwards; the boot test
     * keeps its controller file there.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;

    @Before
    public void setUp() {
        // Robolectric gives each test a fresh application, so preferences and recorded broadcasts
        // start empty.
        app = RuntimeEnvironment.getApplication();
        // the holder lives as long as the process, which the tests share
        AuthDataManager.getInstance().setCerStateSys(-1, -1);
        AuthDataManager.getInstance().setCerSettingSys(-1);
        AuthDataManager.getInstance().setMachineDest(-1);
        AuthDataManager.getInstance().setMachineSerial(null);
        // The Wi-Fi manager answers the device-name gray-out. (Robolectric binds a result
        // receiver to a broadcast when it is queued, so the receiver that the two gray-out
        // broadcasts share must not be queued twice at once: this answer puts the second later.)
        answer("com.android.server.WifiManager.action.DEVICE_RENAME_GRAYOUT", "unused", 0);
    }

    @After
    public void tearDown() {
        // Clears the property set by the boot test so that no later test reads a path to a deleted
        // file.
        System.clearProperty("cats.controller");
    }

    @Test
    public void userStateReachesSettingsOnceTheUnitHasBooted() throws Exception {
        File controller = tmp.newFile();
        // The boot test expects this serial to end up in the machine_serial row once a login state
        // has been handled.
        Files.write(controller.toPath(), "machine_serial=SN0042\n".getBytes());
        System.setProperty("cats.controller", controller.getPath());
        // CER_SETTING_ASK is answered with limit_func_sys 0 and GET_RESOURCE_DETAIL with
        // RESOURCE_OBJECT 3. That 3 is what the test later expects as machine_destination and as
        // the dest extra of NOTIFY_DEST_CHANGE.
        answer(AUTH + "CER_SETTING_ASK", "limit_func_sys", 0);
        answer(MON + "GET_RESOURCE_DETAIL", "RESOURCE_OBJECT", 3);

        // the unit boots: the monitor service and the launcher say so
        send(new Intent(MON + "NOTIFY_UNIT_BOOT"));
        send(new Intent("com.android.launcher.action.TOP_MFPICON_REGISTED"));
        // Right after boot the machine_serial row exists but is empty, unlike a missing row, which
        // dataValue would report as null.
        assertEquals("", dataValue("machine_serial"));

        // a machine administrator logs in: every limit bit but the machine admin's
        int cerState = 0x180 | 0x1E;
        // The receiver stores the state under cerState in the auth preference file, checked on the
        // next line.
        send(new Intent(AUTH + "CER_STATE_SYS").putExtra("limit_func_sys", cerState));
        assertEquals(cerState, app.getSharedPreferences("auth", Context.MODE_PRIVATE).getInt("cerState", 0));
        // A key absent from the map, as MEDIA_VOLUME is here, is told apart from a key mapped to
        // FALSE.
        HashMap<Integer, Boolean> map = layout();
        assertEquals(Boolean.TRUE, map.get(PreferenceMap.MACHINE_SETTINGS));
        assertEquals(Boolean.TRUE, map.get(PreferenceMap.SD_CARD));
        assertEquals(Boolean.FALSE, map.get(PreferenceMap.EACH_WIFI));
        assertEquals(Boolean.FALSE, map.get(PreferenceMap.DEVELOPER_OPTIONS));
        assertEquals(Boolean.FALSE, map.get(PreferenceMap.BT_SWITCH_GRAY_OUT));
        assertFalse(map.containsKey(PreferenceMap.MEDIA_VOLUME));
        // Other apps are told in step with the layout: browser settings are enabled, and both
        // Wi-Fi gray-out broadcasts carry state 1.
        assertTrue(lastBroadcast("com.android.browser.CHANGE_BROWSER_SETTINGS")
                .getBooleanExtra("BROWSER_SETTINGS", false));
        assertEquals(1, lastBroadcast("com.android.server.WifiManager.action.WIFI_DIRECT_GRAYOUT")
                .getIntExtra("wifi_direct_grayout_state", 0));
        assertEquals(1, lastBroadcast("com.android.server.WifiManager.action.DEVICE_RENAME_GRAYOUT")
                .getIntExtra("device_name_grayout_state", 0));

        assertEquals("3", dataValue("machine_destination"));
        assertEquals(3, lastBroadcast(S2 + "NOTIFY_DEST_CHANGE").getIntExtra("dest", 0));
        assertNotNull(lastBroadcast(S2 + "NOTIFY_GET_DEST"));
        // The serial arrives asynchronously, so the row is polled up to 100 times, 50 ms apart,
        // about 5 s in all, before the final assertion.
        for (int i = 0; i < 100 && !"SN0042".equals(dataValue("machine_serial")); i++) {
            Thread.sleep(50);
        }
        assertEquals("SN0042", dataValue("machine_serial"));
    }

    @Test
    public void layoutFollowsTheKindOfUser() {
        send(new Intent("com.android.launcher.action.TOP_MFPICON_REGISTED"));
        // Destination, serial and setting are set directly on the singleton here, so this test
        // registers no answer receivers for them.
        AuthDataManager.getInstance().setMachineDest(3);
        AuthDataManager.getInstance().setMachineSerial("SN0042");
        AuthDataManager.getInstance().setCerSettingSys(0x10);

        // guest: user login on, the state equal to the setting and no ticket
        send(new Intent(AUTH + "CER_STATE_SYS").putExtra("limit_func_sys", 0x10));
        assertEquals(Boolean.FALSE, layout().get(PreferenceMap.MACHINE_SETTINGS));
        assertEquals(Boolean.FALSE, layout().get(PreferenceMap.EACH_WIFI));

        // the same state again only says that nothing changes
        int layouts = broadcasts("com.android.settings.SET_LAYOUT").size();
        send(new Intent(AUTH + "CER_STATE_SYS").putExtra("limit_func_sys", 0x10));
        assertEquals(layouts, broadcasts("com.android.settings.SET_LAYOUT").size());
        assertNotNull(lastBroadcast(S2 + "NOTIFY_LAYOUT_NOUPDATE"));

        // service mode: only the service items
        send(new Intent(AUTH + "CER_SETTING_SYS").putExtra("limit_func_sys", 0));
        send(new Intent(AUTH + "CER_STATE_SYS").putExtra("limit_func_sys", 0x100));
        assertEquals(Boolean.TRUE, layout().get(PreferenceMap.DEVELOPER_OPTIONS));
        assertEquals(Boolean.FALSE, layout().get(PreferenceMap.MACHINE_SETTINGS));
        assertEquals(Boolean.TRUE, layout().get(PreferenceMap.PORTFORWARDING_SETTINGS));

        // a network administrator sees port forwarding, a user administrator does not
        send(new Intent(AUTH + "CER_STATE_SYS").putExtra("limit_func_sys", 0x180 | 0x17));
        assertEquals(Boolean.TRUE, layout().get(PreferenceMap.PORTFORWARDING_SETTINGS));
        send(new Intent(AUTH + "CER_STATE_SYS").putExtra("limit_func_sys", 0x180 | 0x1D));
        assertEquals(Boolean.FALSE, layout().get(PreferenceMap.PORTFORWARDING_SETTINGS));

        // ... nor machine settings, unless ACL is on and a ticket exists
        assertEquals(Boolean.FALSE, layout().get(PreferenceMap.MACHINE_SETTINGS));
        // commit rather than apply, so the flag is stored before the next broadcast is handled.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("ACL_SETTINGS_ENABLE", true).commit();
        // The state is the same as the one above; only the ACL flag and ticket_info_exist 1
        // differ, and together they turn MACHINE_SETTINGS to TRUE.
        send(new Intent(AUTH + "CER_STATE_SYS").putExtra("limit_func_sys", 0x180 | 0x1D)
                .putExtra("ticket_info_exist", 1));
        assertEquals(Boolean.TRUE, layout().get(PreferenceMap.MACHINE_SETTINGS));
        assertEquals(Boolean.FALSE, layout().get(PreferenceMap.EACH_WIFI));
    }

    @Test
    public void launcherRegistrationWritesTheFunctionDisableRows() {
        File oem = new File("/ricoh/installer/OEM");
        // The directory must not exist at the start. Its absence gives false for the disable rows,
        // and its presence gives true.
        assertFalse(oem.exists());
        send(new Intent("com.android.launcher.action.TOP_MFPICON_REGISTED"));
        assertEquals("false", dataValue("wifi_disable"));
        assertEquals("false", dataValue("bluetooth_disable"));

        List<File> made = new ArrayList<File>();
        // Records every missing directory from the leaf upward, so the finally block deletes
        // exactly the directories mkdirs creates, deepest first.
        for (File f = oem; !f.exists(); f = f.getParentFile()) {
            made.add(f);
        }
        assertTrue(oem.mkdirs());
        try {
            send(new Intent("com.android.launcher.action.TOP_MFPICON_REGISTED"));
            assertEquals("true", dataValue("wifi_disable"));
            assertEquals("true", dataValue("wifi_direct_disable"));
            assertEquals("true", dataValue("bluetooth_disable"));
        } finally {
            for (File f : made) {
                f.delete();
            }
        }
    }

    @Test
    public void logoutClearsTheBrowserThenClosesItsTabs() {
        // Setting, destination and serial are seeded so that the state broadcasts are judged
        // without any queries.
        AuthDataManager.getInstance().setCerSettingSys(0);
        AuthDataManager.getInstance().setMachineDest(3);
        AuthDataManager.getInstance().setMachineSerial("SN0042");

        send(new Intent(AUTH + "CER_STATE_SYS").putExtra("limit_func_sys", 0x19E));
        // The first state produces no CLEAR; only the next one, sent with reason LOGOUT, must.
        assertNull(lastBroadcast("com.android.browser.CLEAR"));

        send(new Intent(AUTH + "CER_STATE_SYS").putExtra("limit_func_sys", 0x19F)
                .putExtra("reason", "LOGOUT"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // indexOf finds the first CLEAR in send order. ALL_TAB_CLOSE has to come after it, so the
        // browser is cleared before its tabs close.
        int clear = indexOf(sent, "com.android.browser.CLEAR");
        HashMap<?, ?> clearMap = (HashMap<?, ?>) sent.get(clear).getSerializableExtra("CLEAR_MAP");
        assertEquals(Boolean.TRUE, clearMap.get("CLEAR_COOKIES"));
        assertTrue(indexOf(sent, "com.android.browser.ALL_TAB_CLOSE") > clear);
    }

    @Test
    public void systemResetClosesTabsOnceTheBrowserIsLeft() {
        // With no browser task reported as running, a reset closes the tabs at once.
        send(new Intent(MON + "SYSTEM_RESET_INFO"));
        assertEquals(1, broadcasts("com.android.browser.ALL_TAB_CLOSE").size());

        // Once a task whose base activity is the browser is reported as running, the close waits
        // for the launcher's home-display broadcast. A second home broadcast sends nothing more.
        ActivityManager.RunningTaskInfo browser = new ActivityManager.RunningTaskInfo();
        browser.baseActivity = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Arrays.asList(browser));
        send(new Intent(MON + "SYSTEM_RESET_INFO"));
        assertEquals(1, broadcasts("com.android.browser.ALL_TAB_CLOSE").size());
        Intent home = new Intent("com.android.launcher").putExtra("ACTION_HOME", "ACTION_HOME_DISPLAY");
        send(home);
        assertEquals(2, broadcasts("com.android.browser.ALL_TAB_CLOSE").size());
        send(home);
        assertEquals(2, broadcasts("com.android.browser.ALL_TAB_CLOSE").size());
    }

    @Test
    public void monitorResourcesAreMirrored() throws Exception {
        // The row starts empty. The Sysparam value arrives asynchronously, so the test polls for
        // up to about 5 s.
        assertEquals("", dataValue("pnp_model"));
        send(new Intent(MON + "DID_CHANGE_RESOURCE.Sysparam")
                .putExtra("RESOURCE_OBJECT", new Sysparam("MODEL-X")));
        for (int i = 0; i < 100 && !"MODEL-X".equals(dataValue("pnp_model")); i++) {
            Thread.sleep(50);
        }
        assertEquals("MODEL-X", dataValue("pnp_model"));

        // The model counts as MFP until a Sysconfig with MACHINE_TYPE_LP arrives. That change is
        // checked right after idling, without polling.
        assertTrue(Util.isMFPModel(app));
        send(new Intent(MON + "DID_CHANGE_RESOURCE.Sysconfig")
                .putExtra("RESOURCE_OBJECT", new Sysconfig(Settings2Receiver.MACHINE_TYPE_LP)));
        assertFalse(Util.isMFPModel(app));
    }

    @Test
    public void providerServesDataAndTakesSmcRows() {
        // A query with no selection returns every data row, and a fresh provider holds six.
        Cursor all = app.getContentResolver().query(DATA, null, null, null, null);
        assertEquals(6, all.getCount());
        all.moveToFirst();
        long id = all.getLong(all.getColumnIndex("_id"));
        String key = all.getString(all.getColumnIndex("key"));
        all.close();
        // An id appended to the data URI selects just that row, with the same key as the first row
        // of the full query.
        Cursor one = app.getContentResolver().query(ContentUris.withAppendedId(DATA, id), null, null, null, null);
        assertEquals(1, one.getCount());
        one.moveToFirst();
        assertEquals(key, one.getString(one.getColumnIndex("key")));
        one.close();

        ContentValues smc = new ContentValues();
        smc.put("smc_id", "001");
        smc.put("package_name", "com.example.other");
        smc.put("value", "1");
        // Smc rows go through their own URI and get a positive row id. The same values inserted at
        // the data URI return null.
        Uri row = app.getContentResolver().insert(Settings2Provider.Smc.CONTENT_URI, smc);
        assertTrue(ContentUris.parseId(row) > 0);
        assertNull(app.getContentResolver().insert(DATA, smc));

        // Each URI form has its own MIME type: the data collection, a single data row and the smc
        // table.
        assertEquals(Settings2Provider.CONTENT_TYPE, app.getContentResolver().getType(DATA));
        assertEquals(Settings2Provider.CONTENT_ITEM_TYPE,
                app.getContentResolver().getType(ContentUris.withAppendedId(DATA, id)));
        assertEquals(Settings2Provider.CONTENT_TYPE_SMC,
                app.getContentResolver().getType(Settings2Provider.Smc.CONTENT_URI));
    }

    @Test
    public void keyboardsAreRegisteredInTheListFile() throws Exception {
        // The list file sits in the app's data directory. Missing parents are recorded and removed
        // afterwards, as in the launcher test.
        File dir = new File("/data/data/jp.co.velralio.advop.settings2");
        File list = new File(dir, "keyboardlist.txt");
        assertFalse(list.exists());
        List<File> made = new ArrayList<File>();
        for (File f = dir; !f.exists(); f = f.getParentFile()) {
            made.add(f);
        }
        dir.mkdirs();
        try {
            // Result codes: 0 when done; -1 when already in that state, as with a duplicate add or
            // removing an absent name; -2 when rejected, as with a null or empty name or a sixth
            // name while five are listed.
            assertEquals(0, keyboard("REGIST_EXCLUSION_KEYBOARD", "kb1"));
            assertEquals(-1, keyboard("REGIST_EXCLUSION_KEYBOARD", "kb1"));
            assertEquals(-2, keyboard("REGIST_EXCLUSION_KEYBOARD", null));
            for (int i = 2; i <= 5; i++) {
                assertEquals(0, keyboard("REGIST_EXCLUSION_KEYBOARD", "kb" + i));
            }
            assertEquals(-2, keyboard("REGIST_EXCLUSION_KEYBOARD", "kb6"));
            assertEquals(0, keyboard("UNREGIST_EXCLUSION_KEYBOARD", "kb3"));
            assertEquals(-1, keyboard("UNREGIST_EXCLUSION_KEYBOARD", "kb3"));
            assertEquals(-2, keyboard("UNREGIST_EXCLUSION_KEYBOARD", ""));
            // The file holds one name per line in insertion order, without the removed name.
            assertEquals(Arrays.asList("kb1", "kb2", "kb4", "kb5"), Files.readAllLines(list.toPath()));
        } finally {
            list.delete();
            for (File f : made) {
                f.delete();
            }
        }
    }

    /**
     * Sends an ordered broadcast with initial result code 1 and a final receiver that copies the
     * code left by the receivers. Idling runs that final receiver before the return, and 1 comes
     * back unchanged if no receiver sets a code.
     */
    private int keyboard(String action, String name) {
        // An array so that the anonymous receiver can write the result back.
        final int[] code = {1};
        app.sendOrderedBroadcast(new Intent(S2 + action).putExtra("KEYBOARD_NAME", name), null,
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        code[0] = getResultCode();
                    }
                }, null, 1, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        return code[0];
    }

    /** Plays another app that answers an ordered broadcast with one result extra. */
    private void answer(String action, final String key, final int value) {
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Replaces the result extras with a bundle holding only this one key.
                Bundle extras = new Bundle();
                extras.putInt(key, value);
                setResultExtras(extras);
            }
        }, new IntentFilter(action));
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        // Runs the queued receivers on the main looper, so their effects are visible when send
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String dataValue(String key) {
        Cursor c = app.getContentResolver().query(DATA, null, "key = ?", new String[] {key}, null);
        try {
            // Null means no row has this key, which differs from an existing row with an empty
            // value.
            return c.moveToFirst() ? c.getString(c.getColumnIndex("value")) : null;
        } finally {
            c.close();
        }
    }

    @SuppressWarnings("unchecked")
    private HashMap<Integer, Boolean> layout() {
        // Throws NullPointerException if no SET_LAYOUT has been sent yet.
        return (HashMap<Integer, Boolean>) lastBroadcast("com.android.settings.SET_LAYOUT")
                .getSerializableExtra("LAYOUT_MAP");
    }

    private List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<Intent>();
        // The shadow keeps every broadcast the application sent, in send order, for the whole
        // test.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                found.add(i);
            }
        }
        return found;
    }

    private Intent lastBroadcast(String action) {
        List<Intent> found = broadcasts(action);
        // Null when no broadcast with this action was sent.
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    private static int indexOf(List<Intent> sent, String action) {
        for (int i = 0; i < sent.size(); i++) {
            if (action.equals(sent.get(i).getAction())) {
                return i;
            }
        }
        // -1 when no broadcast with this action was sent.
        return -1;
    }
}
