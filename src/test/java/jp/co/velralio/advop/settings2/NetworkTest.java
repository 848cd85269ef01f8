/*
 * Robolectric tests of the network screens: the Wi-Fi service picking a screen from the auth bits,
 * the wireless and Wi-Fi lists with the connection dialog, the MTU screen reading and writing its
 * two files and asking for a reboot, and the port-forwarding menus and rule screens. Tests set up
 * state through Wi-Fi and connectivity shadows, the "auth" and "portforwarding_preferences" files
 * and the MTU files before each activity is built. Entries are tapped through the screen's root
 * adapter and onItemClick, the way the list view passes a tap; this also opens nested rule screens
 * as dialogs. enter builds on that to type into an EditTextPreference dialog and press OK.
 */
package jp.co.velralio.advop.settings2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.net.InetAddress;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

/** The network screens, opened and clicked as the user does. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    /**
     * Notice sent whenever port-forwarding settings change.
     */
    private static final String CONFIG_CHANGE =
            "jp.co.velralio.advop.settings2.PORT_FORWARDING_CONFIG_CHANGE";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * With no auth stored, the ACL action opens WirelessActivity.
     */
    @Test
    public void wifiServiceOpensWirelessScreenOrSystemWifiByAuthBits() {
        Robolectric.buildService(WifiService.class,
                new Intent("jp.co.velralio.advop.settings2.ACL_WIFISERVICE")).create().startCommand(0, 1);
        assertEquals(WirelessActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Bit 128 set in both the setting and the state: the system's own Wi-Fi settings.
        app.getSharedPreferences("auth", Context.MODE_PRIVATE).edit()
                .putInt("cerSetting", 128).putInt("cerState", 129).commit();
        // The second start is built without an intent and has start id 2; it reads the auth values
        // written just before.
        Robolectric.buildService(WifiService.class).create().startCommand(0, 2);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    /**
     * The entry starts an implicit action; pinning it to this package and resolving it checks that
     * the manifest maps the action to WifiActivity.
     */
    @Test
    public void wirelessEntryOpensWifiScreen() {
        WirelessActivity activity = Robolectric.setupActivity(WirelessActivity.class);
        click(activity.getPreferenceScreen(), "wifiset");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("jp.co.velralio.advop.settings2.WIRELESS", started.getAction());
        started.setPackage(app.getPackageName());
        assertEquals(WifiActivity.class.getName(),
                app.getPackageManager().resolveActivity(started, 0).activityInfo.name);
    }

    /**
     * The scan holds an open network and the secured network named in the connection info, and the
     * list shows a single entry titled with the quoted SSID. Its dialog shows the status, the
     * capabilities with the outer brackets stripped, "Good" for a signal level of 1, the link
     * speed with "Mbps" and the address. Once the network leaves the scan, the security line falls
     * back to "Open".
     */
    @Test
    public void wifiScreenShowsConnectedNetworkAndItsDialog() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Office");
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.20"));
        shadowOf(info).setLinkSpeed(72);
        shadowOf(info).setRssi(-50);
        ShadowWifiManager shadowWifi = shadowOf(wifi);
        shadowWifi.setConnectionInfo(info);
        ShadowWifiManager.setSignalLevelInPercent(1f);
        ScanResult other = new ScanResult();
        other.SSID = "Guest";
        other.capabilities = "[ESS]";
        ScanResult office = new ScanResult();
        office.SSID = "Office";
        office.capabilities = "[WPA2-PSK-CCMP][ESS]";
        shadowWifi.setScanResults(Arrays.asList(other, office));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        WifiActivity activity = Robolectric.setupActivity(WifiActivity.class);
        CheckBoxPreference onOff = (CheckBoxPreference) activity.findPreference("wifi");
        assertTrue(onOff.isChecked());
        // Wi-Fi is on, so the switch is checked, and the test expects it not to be enabled for the
        // user here.
        assertFalse(onOff.isEnabled());
        PreferenceCategory networks = (PreferenceCategory) activity.findPreference("wifiNet");
        assertEquals(1, networks.getPreferenceCount());
        Preference network = networks.getPreference(0);
        assertEquals("\"Office\"", network.getTitle());

        click(activity.getPreferenceScreen(), network);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Connected", text(dialog, R.id.tv_status));
        assertEquals("WPA2-PSK-CCMP][ESS", text(dialog, R.id.tv_security));
        assertEquals("Good", text(dialog, R.id.tv_signalStrength));
        assertEquals("72Mbps", text(dialog, R.id.tv_linkSpeed));
        assertEquals("192.168.1.20", text(dialog, R.id.tv_iPAddress));

        // gone from the scan: no longer the security of the last look, but the open label
        dialog.dismiss();
        shadowWifi.setScanResults(Arrays.asList(other));
        click(activity.getPreferenceScreen(), network);
        assertEquals("Open", text(ShadowAlertDialog.getLatestAlertDialog(), R.id.tv_security));
    }

    /**
     * The directory is made relative to the working directory and removed in finally only if this
     * test created it. An enable file of "0" shows as checked and a size of 1350 shows as the
     * summary. 1600 is refused with a toast, the file stays unchanged and pausing asks for no
     * reboot. Ticking writes "1", 1400 is stored and shown, and pausing then sends REBOOT_INFO
     * with the app name and type 2.
     */
    @Test
    public void mtuScreenReadsAndWritesItsFilesAndAsksForReboot() {
        File dir = new File("ricoh");
        boolean made = dir.mkdir();
        File enable = new File(Util.MTU_ENABLE_FILE);
        File size = new File(Util.MTU_SIZE_FILE);
        try {
            Util.writeFile(enable, "0");
            Util.writeFile(size, "1350");
            ActivityController<MtuSettings> controller = Robolectric.buildActivity(MtuSettings.class).setup();
            MtuSettings activity = controller.get();
            // Setting up the screen first shows a guide dialog; OK lets the screen stay open.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idleMainLooper();
            PreferenceScreen screen = activity.getPreferenceScreen();
            assertTrue(((CheckBoxPreference) screen.findPreference("mtu_enable_key")).isChecked());
            assertEquals("1350", screen.findPreference("mtu_size_key").getSummary());

            enter(screen, "mtu_size_key", "1600");
            assertEquals("Enter an MTU size from 1280 to 1500.", ShadowToast.getTextOfLatestToast());
            assertEquals("1350", Util.readFile(size));
            // a rejected size changes nothing, so leaving asks for no reboot
            controller.pause();
            assertNull(lastBroadcast("jp.co.velralio.advop.monitorservice.REBOOT_INFO"));
            controller.resume();

            click(screen, "mtu_enable_key");
            assertEquals("1", Util.readFile(enable));
            enter(screen, "mtu_size_key", "1400");
            assertEquals("1400", Util.readFile(size));
            assertEquals("1400", screen.findPreference("mtu_size_key").getSummary());

            controller.pause();
            Intent reboot = lastBroadcast("jp.co.velralio.advop.monitorservice.REBOOT_INFO");
            assertEquals(app.getPackageName(), reboot.getStringExtra("APP_NAME"));
            assertEquals(2, reboot.getIntExtra("REBOOT_TYPE", 0));
        } finally {
            enable.delete();
            size.delete();
            if (made) {
                dir.delete();
            }
        }
    }

    /**
     * Contents of "x" and 9000 are rewritten to "1" and "1500" as soon as the screen is set up,
     * before the guide is answered. Declining the guide finishes the activity, and pausing then
     * sends no reboot request.
     */
    @Test
    public void mtuGuideDeclinedClosesScreenAndBadFilesAreReset() {
        File dir = new File("ricoh");
        boolean made = dir.mkdir();
        File enable = new File(Util.MTU_ENABLE_FILE);
        File size = new File(Util.MTU_SIZE_FILE);
        try {
            Util.writeFile(enable, "x");
            Util.writeFile(size, "9000");
            ActivityController<MtuSettings> controller = Robolectric.buildActivity(MtuSettings.class).setup();
            assertEquals("1", Util.readFile(enable));
            assertEquals("1500", Util.readFile(size));
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idleMainLooper();
            assertTrue(controller.get().isFinishing());
            controller.pause();
            assertNull(lastBroadcast("jp.co.velralio.advop.monitorservice.REBOOT_INFO"));
        } finally {
            enable.delete();
            size.delete();
            if (made) {
                dir.delete();
            }
        }
    }

    /**
     * The auth state is read when the menu is created, so a new activity is set up after each
     * write.
     */
    @Test
    public void portForwardingMenuShowsEntriesByAuthAndOpensThem() {
        // Service and designer bits both clear in the state: a service login, the Service entry only.
        PortforwardingSettings activity = Robolectric.setupActivity(PortforwardingSettings.class);
        PreferenceScreen screen = activity.getPreferenceScreen();
        assertEquals(1, screen.getPreferenceCount());
        click(screen, "portForwardingServiceScreen");
        assertEquals(PortforwardingServiceSettings.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A network administrator (bit 3 clear): the Admin entry only.
        app.getSharedPreferences("auth", Context.MODE_PRIVATE).edit().putInt("cerState", 0x180 | 0x17).commit();
        screen = Robolectric.setupActivity(PortforwardingSettings.class).getPreferenceScreen();
        assertEquals(1, screen.getPreferenceCount());
        click(screen, "portForwardingAdminScreen");
        assertEquals(PortforwardingAdminSettings.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A user administrator: neither entry.
        app.getSharedPreferences("auth", Context.MODE_PRIVATE).edit().putInt("cerState", 0x180 | 0x1D).commit();
        activity = Robolectric.setupActivity(PortforwardingSettings.class);
        assertEquals(0, activity.getPreferenceScreen().getPreferenceCount());
    }

    /**
     * Rules 0 and 4 are enabled and rule 1 is not, so the table lists two rows. Row 1 is rule 4:
     * its stored "in,out" value is split at the comma and its protocol is shown upper-cased. The
     * forwarding switch starts "Off"; one tap stores true, shows "On" and sends the change notice.
     */
    @Test
    public void adminScreenListsEnabledRulesAndSwitchesForwarding() {
        String[] on = app.getResources().getStringArray(R.array.portForwardingCheckBoxKey);
        String[] ports = app.getResources().getStringArray(R.array.portForwardingInOutPortKey);
        String[] protocol = app.getResources().getStringArray(R.array.portForwardingProtocolKey);
        prefs().edit()
                .putBoolean(on[0], true).putString(ports[0], "8080,80").putString(protocol[0], "tcp")
                .putBoolean(on[1], false).putString(ports[1], "21,21")
                .putBoolean(on[4], true).putString(ports[4], "5000:5010,6000:6010").putString(protocol[4], "udp")
                .commit();
        PortforwardingAdminSettings activity = Robolectric.setupActivity(PortforwardingAdminSettings.class);
        ListAdapter table = ((ListView) activity.findViewById(R.id.listViewPortforwarding)).getAdapter();
        assertEquals(2, table.getCount());
        // A null convertView makes the adapter build a new row; a throwaway ListView serves as the
        // parent.
        View row = table.getView(1, null, new ListView(activity));
        assertEquals("5000:5010", ((TextView) row.findViewById(R.id.tv_inputport)).getText().toString());
        assertEquals("6000:6010", ((TextView) row.findViewById(R.id.tv_outputport)).getText().toString());
        assertEquals("UDP", ((TextView) row.findViewById(R.id.tv_protocol)).getText().toString());

        Preference checkbox = activity.findPreference("checkbox");
        assertEquals("Off", checkbox.getSummary());
        click(activity.getPreferenceScreen(), checkbox);
        assertTrue(prefs().getBoolean("checkbox", false));
        assertEquals("On", checkbox.getSummary());
        assertNotNull(lastBroadcast(CONFIG_CHANGE));
    }

    /**
     * The root lists 20 rule screens, and rule 1's switch is disabled until its ports are valid.
     * "8080" alone is refused with a toast. "08000:08100,90" is accepted and shown without leading
     * zeros. Turning the rule on stores true, locks the port entry and sends the change notice.
     */
    @Test
    public void ruleScreenChecksPortsAndSwitchesRulesOn() {
        PortforwardingServiceSettings activity = Robolectric.setupActivity(PortforwardingServiceSettings.class);
        String[] screens = app.getResources().getStringArray(R.array.portForwardingScreenKey);
        String[] on = app.getResources().getStringArray(R.array.portForwardingCheckBoxKey);
        String[] ports = app.getResources().getStringArray(R.array.portForwardingInOutPortKey);
        PreferenceScreen root = activity.getPreferenceScreen();
        assertEquals(20, root.getPreferenceCount());

        PreferenceScreen rule1 = (PreferenceScreen) root.findPreference(screens[0]);
        click(root, rule1);
        assertFalse(rule1.findPreference(on[0]).isEnabled());
        enter(rule1, ports[0], "8080");
        assertEquals("Enter the ports as input,output: each a port from 1 to 65535 or a range from:to.",
                ShadowToast.getTextOfLatestToast());
        enter(rule1, ports[0], "08000:08100,90");
        assertEquals("8000:8100,90", rule1.findPreference(ports[0]).getSummary());
        click(rule1, on[0]);
        assertTrue(prefs().getBoolean(on[0], false));
        assertFalse(rule1.findPreference(ports[0]).isEnabled());
        assertNotNull(lastBroadcast(CONFIG_CHANGE));
        // The rule screen's own summary, "On", ports and the default "TCP", is only checked after
        // its dialog is dismissed and the looper idled.
        rule1.getDialog().dismiss();
        idleMainLooper();
        assertEquals("On,8000:8100,90,TCP", rule1.getSummary());

        // Rule 2 overlaps rule 1 on the same protocol: it stays off.
        PreferenceScreen rule2 = (PreferenceScreen) root.findPreference(screens[1]);
        click(root, rule2);
        enter(rule2, ports[1], "8050,80");
        click(rule2, on[1]);
        assertEquals("These ports are already used by another rule.", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getBoolean(on[1], false));
    }

    /**
     * Preferences file shared by the port-forwarding screens.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences("portforwarding_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Returns the newest matching broadcast or null, so tests can assert that a notice was not
     * sent.
     */
    private Intent lastBroadcast(String action) {
        Intent found = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }

    /**
     * Reads the text of a view, found by id, in the dialog's content.
     */
    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Taps the entry as the list of the screen would. */
    static void click(PreferenceScreen screen, String key) {
        click(screen, screen.findPreference(key));
    }

    /**
     * The root adapter lists the screen's entries with those of its categories flattened, so the
     * entry's position there is what a tap on the list would pass. The view arguments are null. An
     * entry that is not listed fails the test, which also catches entries a screen has removed.
     */
    static void click(PreferenceScreen screen, Preference preference) {
        ListAdapter adapter = screen.getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                screen.onItemClick(null, null, i, 0);
                idleMainLooper();
                return;
            }
        }
        fail("not shown: " + preference.getKey());
    }

    /** Opens the text entry, types the text and presses OK. */
    static void enter(PreferenceScreen screen, String key, String text) {
        click(screen, key);
        EditTextPreference preference = (EditTextPreference) screen.findPreference(key);
        preference.getEditText().setText(text);
        ((AlertDialog) preference.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMainLooper();
    }
}
