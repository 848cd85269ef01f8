/*
 * Robolectric tests that drive the machine-settings menu and the screens it opens the way a user
 * would: clicking entries, picking list values, typing into text dialogs and pressing dialog
 * buttons. After each gesture they check the shared preferences written, the activities and
 * services started, the toasts shown and the broadcasts sent. Several tests first seed state
 * (preferences, the function database, fake installed packages, a record file) and then build a
 * new activity, because the screens read that state when they are created. Each gesture helper
 * idles the main looper afterwards, so work the screen posts has run before the assertions read
 * the recorded results. FunctionInfo keeps static fields, which the @After method resets through
 * reflection so one test's cached values do not reach the next.
 */
package jp.co.velralio.advop.settings2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The machine-settings menu and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class MachineTest {

    /**
     * Prefix of this package's broadcast actions; each test appends an action name to it.
     */
    private static final String S2 = "jp.co.velralio.advop.settings2.";

    /**
     * Application of the running test; its shadow records every broadcast, started activity and
     * started service, which the assertions read back.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = Shadows.shadowOf(app);

    /**
     * Runs after every test and is also called directly in the IC card test, so the static
     * instance and disable flags are cleared and the next read goes to the database again. Without
     * it, function info cached by an earlier test would decide what a later one sees.
     */
    @After
    public void forgetFunctionInfo() throws Exception {
        setStatic("mInstance", null);
        setStatic("mFuncDisable", 0);
    }

    /**
     * Each choice is checked twice: the boolean in the "set" preferences and the extra on the
     * newest matching broadcast. Extras and preferences are read with the opposite of the expected
     * value as default, so a missing key fails instead of passing by default.
     */
    @Test
    public void menuStoresEachChoiceAndNotifies() {
        MachineSettingActivity menu = Robolectric.setupActivity(MachineSettingActivity.class);
        SharedPreferences set = app.getSharedPreferences("set", Context.MODE_PRIVATE);

        choose(menu, "sdListPreference", "sdOff");
        assertFalse(set.getBoolean("SD_SLOT_INFO", true));
        assertFalse(lastBroadcast(S2 + "NOTIFY_SD_SLOT_INFO").getBooleanExtra("SD_SLOT_INFO", true));
        choose(menu, "usbListPreference", "usbOff");
        assertFalse(set.getBoolean("USB_SLOT_INFO", true));
        assertFalse(lastBroadcast(S2 + "NOTIFY_USB_SLOT_INFO").getBooleanExtra("USB_SLOT_INFO", true));
        choose(menu, "bootMode", "bootModeOff");
        assertFalse(set.getBoolean("BOOT_MODE", true));
        choose(menu, "userCustomize", "on");
        assertTrue(set.getBoolean("USER_CUSTOMIZE", false));
        assertTrue(lastBroadcast(S2 + "NOTIFY_USER_CUSTOMIZE").getBooleanExtra("ENABLE", false));

        // suppressSleep starts unchecked, so one plain click turns it on, stores true, sends the
        // notice and swaps the summary to the "on" text.
        click(menu, "suppressSleep");
        assertTrue(set.getBoolean("SUPPRESS_SLEEP", false));
        assertTrue(lastBroadcast(S2 + "NOTIFY_SUPPRESS_SLEEP").getBooleanExtra("ENABLE", false));
        assertEquals(app.getString(R.string.setting2_suppress_sleep_on),
                menu.findPreference("suppressSleep").getSummary());
        // The back key flag is stored in its own preferences file, "world_read_shared", not in
        // "set"; one click takes it from its default to false.
        click(menu, "backKey");
        assertFalse(app.getSharedPreferences("world_read_shared", Context.MODE_PRIVATE)
                .getBoolean("ENABLE", true));
        assertFalse(lastBroadcast(S2 + "GET_ENABLE_BACKKEY").getBooleanExtra("ENABLE", true));
    }

    @Test
    public void menuEntriesOpenTheirScreens() {
        MachineSettingActivity menu = Robolectric.setupActivity(MachineSettingActivity.class);
        // Entries in this table start an explicit component and are compared by class name; icApp
        // names a class of another app, hence the literal string.
        String[][] opens = {
                {"serviceSet", ServerSettingActivity.class.getName()},
                {"appSetting", AppServiceSettingActivity.class.getName()},
                {"authPrecedence", AuthPrecedenceSettingActivity.class.getName()},
                {"systemMessageTime", SystemMessageTimeActivity.class.getName()},
                {"icApp", "jp.co.velralio.advop.iccd.setting.MainPreferenceActivity"}};
        for (String[] entry : opens) {
            // getNextStartedActivity removes the intent it returns, so each click must start
            // exactly one activity or every later pair would be compared with the wrong intent.
            click(menu, entry[0]);
            assertEquals(entry[1], shadowApp.getNextStartedActivity().getComponent().getClassName());
        }
        // Entries in this table start implicit intents, so only the action is compared.
        String[][] actions = {
                {"Operation", "intent.action.SELFCHECK"},
                {"priorityApp", "com.android.launcher.PRIORITY_APP_SETTING"},
                {"functionKey", "com.android.launcher.FUNCTION_KEY_SETTING"},
                {"homeKey", "com.android.launcher.HOME_KEY_SETTING"},
                {"apps_list_disp_setting", "com.android.launcher.ALL_APPS_BUTTON_SETTING"},
                {"backupRestoreSettings", "jp.co.velralio.initilize.BACKUP_RESTORE_SETTING"}};
        for (String[] entry : actions) {
            click(menu, entry[0]);
            assertEquals(entry[1], shadowApp.getNextStartedActivity().getAction());
        }
    }

    /**
     * Confirming "initialise all" must clear the "set" preferences, reset the list entry to
     * "sdOn", delete the record file, show the finish toast and start the service registered for
     * the initialise action.
     */
    @Test
    public void initialiseAllAsksThenClearsSettingsAndRecords() throws Exception {
        // The record file sits in an absolute directory that is created if needed, and is deleted
        // in finally whatever the outcome.
        File record = new File("/ricoh/zzzz-machine-test.RECORD");
        record.getParentFile().mkdirs();
        // createNewFile returns false when the file already exists, so either result is accepted
        // as long as the file is there.
        assertTrue(record.createNewFile() || record.exists());
        try {
            app.getSharedPreferences("set", Context.MODE_PRIVATE).edit()
                    .putBoolean("SD_SLOT_INFO", false).commit();
            // A fake service with an intent filter for the initialise action lets the implicit
            // intent resolve; the started intent is then expected to carry this package.
            ComponentName initializer = new ComponentName("com.example.init", "com.example.init.Service");
            Shadows.shadowOf(app.getPackageManager()).addServiceIfNotPresent(initializer);
            Shadows.shadowOf(app.getPackageManager()).addIntentFilterForService(initializer,
                    new IntentFilter("intent.action.INITILIZE_SERVICE"));
            MachineSettingActivity menu = Robolectric.setupActivity(MachineSettingActivity.class);

            // The click only opens the confirmation dialog: its message is the guide text and the
            // record still exists until OK is pressed.
            click(menu, "initall");
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app.getString(R.string.setting2_title_initial_guide),
                    Shadows.shadowOf(ask).getMessage().toString());
            assertTrue(record.exists());
            ok(ask);

            assertFalse(app.getSharedPreferences("set", Context.MODE_PRIVATE).contains("SD_SLOT_INFO"));
            assertEquals("sdOn", ((ListPreference) menu.findPreference("sdListPreference")).getValue());
            assertFalse(record.exists());
            assertEquals("clear all records finish", ShadowToast.getTextOfLatestToast());
            Intent service = shadowApp.getNextStartedService();
            assertEquals("intent.action.INITILIZE_SERVICE", service.getAction());
            assertEquals("com.example.init", service.getPackage());
        } finally {
            record.delete();
        }
    }

    /**
     * Which entries appear is decided when the menu is created, so a new activity is set up after
     * each change of state. shown checks that the preference still exists, so an entry counts as
     * hidden only when the menu removed it.
     */
    @Test
    public void entriesFollowTheUserAndTheOtherAppsNotices() {
        // No user state stored: the server entry shows, export / import and the optional ones do not.
        MachineSettingActivity menu = Robolectric.setupActivity(MachineSettingActivity.class);
        assertTrue(shown(menu, "serviceSet"));
        assertFalse(shown(menu, "input") || shown(menu, "output"));
        assertFalse(shown(menu, "helpService") || shown(menu, "appAcl"));

        // The help service gets installed, smart assist makes it visible, ACL gets enabled.
        installed(Intent.ACTION_PACKAGE_ADDED);
        app.sendBroadcast(new Intent(S2 + "SMARTASSIST_USER_VISIBILITY").putExtra("ENABLE", true));
        app.sendBroadcast(new Intent("jp.co.velralio.advop.auth.NOTIFY_ACL_SETTING_ENABLE")
                .putExtra("ENABLE", true));
        // The sent broadcasts are queued on the main looper; idling delivers them to the app's
        // receivers before the auth values are written.
        ShadowLooper.idleMainLooper();
        // An administrator with all four administrator bits: export and import show too.
        app.getSharedPreferences("auth", Context.MODE_PRIVATE).edit()
                .putInt("cerSetting", 0xF).putInt("cerState", 0x180).commit();
        menu = Robolectric.setupActivity(MachineSettingActivity.class);
        assertTrue(shown(menu, "helpService") && shown(menu, "appAcl"));
        assertTrue(shown(menu, "input") && shown(menu, "output"));
        click(menu, "helpService");
        assertEquals("jp.co.velralio.advop.helpservice.CONFIGRATION",
                shadowApp.getNextStartedActivity().getAction());
        click(menu, "input");
        assertEquals("jp.co.velralio.advop.impexprfu.IMPORT_VIEW",
                shadowApp.getNextStartedActivity().getAction());

        // The help service is removed; then user login is on and the state equals the setting:
        // nothing is shown, the server entry neither.
        installed(Intent.ACTION_PACKAGE_REMOVED);
        menu = Robolectric.setupActivity(MachineSettingActivity.class);
        assertFalse(shown(menu, "helpService"));
        app.getSharedPreferences("auth", Context.MODE_PRIVATE).edit()
                .putInt("cerSetting", 0x190).putInt("cerState", 0x190).commit();
        menu = Robolectric.setupActivity(MachineSettingActivity.class);
        // A count of zero proves that every entry was removed, the server entry included, not only
        // the optional ones.
        assertEquals(0, menu.getPreferenceScreen().getPreferenceCount());
    }

    /**
     * The first menu is built with nothing written to the database and shows the Bluetooth IC card
     * title. After "true" is written under bluetooth_disable, it shows the plain IC card title.
     * forgetFunctionInfo runs before each build so the static cache is read again from the
     * database.
     */
    @Test
    public void icCardTitleFollowsBluetoothFunction() throws Exception {
        forgetFunctionInfo();
        MachineSettingActivity menu = Robolectric.setupActivity(MachineSettingActivity.class);
        assertEquals(app.getString(R.string.setting2_title_iccard_bluetooth_software),
                menu.findPreference("icApp").getTitle());

        forgetFunctionInfo();
        // update only changes existing rows, so this relies on data_table already holding a
        // bluetooth_disable row.
        android.content.ContentValues value = new android.content.ContentValues();
        value.put("value", "true");
        new Settings2OpenHelper(app).getWritableDatabase()
                .update("data_table", value, "key = ?", new String[] {"bluetooth_disable"});
        menu = Robolectric.setupActivity(MachineSettingActivity.class);
        assertEquals(app.getString(R.string.setting2_title_iccard_software),
                menu.findPreference("icApp").getTitle());
    }

    /**
     * The server screen must hold exactly three entries, each starting one server-service action.
     */
    @Test
    public void serverScreenOpensTheServerServiceScreens() {
        ServerSettingActivity server = Robolectric.setupActivity(ServerSettingActivity.class);
        assertEquals(3, server.getPreferenceScreen().getPreferenceCount());
        String[][] actions = {
                {"serviceSet1", "jp.co.velralio.advop.serverservice.EDIT_SERVER_ENABLED"},
                {"serviceSet2", "jp.co.velralio.advop.serverservice.INSTALL_SERVER_KEYSTORE"},
                {"serviceSet3", "jp.co.velralio.advop.serverservice.EDIT_SERVER_PORT"}};
        for (String[] entry : actions) {
            click(server, entry[0]);
            assertEquals(entry[1], shadowApp.getNextStartedActivity().getAction());
        }
    }

    /**
     * Two packages are installed with labels, but only one has an activity registered. With
     * checkActivities(true), Robolectric throws ActivityNotFoundException for an intent that no
     * registered activity resolves, so the plain app's row cannot open a screen. The test expects
     * nothing started and a toast made of the label, a colon and the no-setting message.
     */
    @Test
    public void appSettingsOpensAnAppsSettingsScreenOrSaysThereIsNone() {
        install("com.example.withsettings", "With settings");
        install("com.example.plain", "Plain");
        ComponentName settings = new ComponentName("com.example.withsettings",
                "com.example.withsettings.ServiceSettingActivity");
        Shadows.shadowOf(app.getPackageManager()).addActivityIfNotPresent(settings);
        shadowApp.checkActivities(true);

        AppServiceSettingActivity screen = Robolectric.setupActivity(AppServiceSettingActivity.class);
        row(screen, "With settings").performClick();
        assertEquals(settings, shadowApp.getNextStartedActivity().getComponent());
        row(screen, "Plain").performClick();
        assertNull(shadowApp.getNextStartedActivity());
        assertEquals("Plain:" + app.getString(R.string.no_setting_message),
                ShadowToast.getTextOfLatestToast());
    }

    /**
     * Ticking the box before valid times are stored is refused with a toast and leaves it
     * unchecked. The start time is typed as digits: 2460 is refused and 930 is shown as 09:30. A
     * limit of 11 is refused and 5 is accepted. Ticking again then sends the notice with hour 9,
     * minute 30 and term 5, and disables the start time entry. The GET request answers code 0 with
     * the same four values.
     */
    @Test
    public void authPrecedenceChecksItsValuesThenNotifies() {
        AuthPrecedenceSettingActivity screen =
                Robolectric.setupActivity(AuthPrecedenceSettingActivity.class);
        click(screen, "precedence_mode_key");
        assertEquals(app.getString(R.string.warning_not_collect_checkbox), ShadowToast.getTextOfLatestToast());
        assertFalse(((CheckBoxPreference) screen.findPreference("precedence_mode_key")).isChecked());

        type(screen, "precedence_start_time_key", "2460");
        assertEquals(app.getString(R.string.warning_not_collect_starttime), ShadowToast.getTextOfLatestToast());
        type(screen, "precedence_start_time_key", "930");
        assertEquals("09:30", screen.findPreference("precedence_start_time_key").getSummary());
        type(screen, "precedence_limit_time_key", "11");
        assertEquals(app.getString(R.string.warning_not_collect_limittime), ShadowToast.getTextOfLatestToast());
        type(screen, "precedence_limit_time_key", "5");

        click(screen, "precedence_mode_key");
        Intent notice = lastBroadcast(S2 + "NOTIFY_PRECEDENCE_AUHT_EFFICIENCY");
        assertTrue(notice.getBooleanExtra("ENABLE", false));
        assertEquals(9, notice.getIntExtra("HOUR", -1));
        assertEquals(30, notice.getIntExtra("MINUTE", -1));
        assertEquals(5, notice.getIntExtra("TERM", -1));
        assertFalse(screen.findPreference("precedence_start_time_key").isEnabled());

        MachineReceiversTest.Answer answer = MachineReceiversTest.ask(
                new Intent(S2 + "GET_PRECEDENCE_AUHT_EFFICIENCY"));
        assertEquals(0, answer.code);
        assertTrue(answer.extras.getBoolean("ENABLE"));
        assertEquals(9, answer.extras.getInt("HOUR"));
        assertEquals(30, answer.extras.getInt("MINUTE"));
        assertEquals(5, answer.extras.getInt("TERM"));
    }

    /**
     * The picker opens at index 11 and is set to 1. That is stored as 2000 ms under
     * sysmsg_show_time, shown as "2.0" and broadcast as "show". clearBroadcastIntents empties the
     * record so that the reply to REQUEST is the only NOTIFY found; it reports 2000 for both show
     * and hide.
     */
    @Test
    public void systemMessageTimeIsPickedStoredAndTold() {
        SystemMessageTimeActivity screen = Robolectric.setupActivity(SystemMessageTimeActivity.class);
        click(screen, "show_time");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The picker is taken as the first child of the dialog's custom view.
        NumberPicker picker = (NumberPicker) ((ViewGroup) Shadows.shadowOf(dialog).getView()).getChildAt(0);
        assertEquals(11, picker.getValue()); // 4.0 s
        picker.setValue(1);
        ok(dialog);

        assertEquals(2000, PreferenceManager.getDefaultSharedPreferences(app).getInt("sysmsg_show_time", 0));
        assertEquals("2.0", screen.findPreference("show_time").getSummary());
        assertEquals(2000, lastBroadcast(S2 + "NOTIFY_SYSMESSAGE_TIME").getIntExtra("show", 0));

        shadowApp.clearBroadcastIntents();
        app.sendBroadcast(new Intent(S2 + "REQUEST_SYSMESSAGE_TIME"));
        ShadowLooper.idleMainLooper();
        Intent told = lastBroadcast(S2 + "NOTIFY_SYSMESSAGE_TIME");
        assertEquals(2000, told.getIntExtra("show", 0));
        assertEquals(2000, told.getIntExtra("hide", 0));
    }

    /**
     * The mode starts as "onlyascii". Choosing "all" makes GET answer false, read with a default
     * of true so a missing extra fails. A SET to true answers code 0, and a newly built screen
     * reads "onlyascii" back, so the receiver's write reaches what the screen loads.
     */
    @Test
    public void passwordModeIsChosenAndAnswered() {
        PasswordModeSettings screen = Robolectric.setupActivity(PasswordModeSettings.class);
        assertEquals("onlyascii", ((ListPreference) screen.findPreference("password_mode")).getValue());
        choose(screen, "password_mode", "all");
        assertFalse(MachineReceiversTest.ask(new Intent(S2 + "GET_PASSWORD_MODE"))
                .extras.getBoolean("IS_ONLY_ASCII", true));

        assertEquals(0, MachineReceiversTest.ask(new Intent(S2 + "SET_PASSWORD_MODE")
                .putExtra("IS_ONLY_ASCII", true)).code);
        screen = Robolectric.setupActivity(PasswordModeSettings.class);
        assertEquals("onlyascii", ((ListPreference) screen.findPreference("password_mode")).getValue());
    }

    /**
     * Calls the preference's own performClick with the screen, which runs its click handling or
     * opens its dialog, then idles the looper. choose and type build on it.
     */
    static void click(PreferenceActivity activity, String key) {
        Preference preference = activity.findPreference(key);
        preference.performClick(activity.getPreferenceScreen());
        ShadowLooper.idleMainLooper();
    }

    /** Taps a list entry, then the choice of the given value in its dialog. */
    static void choose(PreferenceActivity activity, String key, String value) {
        // The list is fetched before the click so the value can be turned into an entry position;
        // clickOnItem picks by that position in the dialog.
        ListPreference list = (ListPreference) activity.findPreference(key);
        click(activity, key);
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(list.findIndexOfValue(value));
        ShadowLooper.idleMainLooper();
    }

    /** Taps a text entry, types the text in its dialog and presses OK. */
    private static void type(PreferenceActivity activity, String key, String text) {
        // The EditText belongs to the preference and is shown in the dialog the click opens; the
        // text set here is what OK hands to the preference.
        EditTextPreference edit = (EditTextPreference) activity.findPreference(key);
        click(activity, key);
        edit.getEditText().setText(text);
        ok(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Presses the positive button and idles the looper so the button's handlers and anything they
     * post have run.
     */
    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Hands the system's package notice for the help service to InstallationReceiver. Robolectric
     * registers manifest receivers with their actions only (not the package data scheme), so a
     * broadcast with package data would reach no one: the notice goes to the receiver directly.
     */
    private void installed(String action) {
        // The URI names the help service package; the uid and data-removed extras are the same for
        // both the added and the removed notice.
        new InstallationReceiver().onReceive(app, new Intent(action,
                android.net.Uri.parse("package:jp.co.velralio.advop.helpservice"))
                .putExtra(Intent.EXTRA_UID, 10100).putExtra(Intent.EXTRA_DATA_REMOVED, true));
    }

    /**
     * True while the key is on the screen; entries the screen removed give null.
     */
    private static boolean shown(PreferenceActivity activity, String key) {
        Preference preference = activity.findPreference(key);
        return preference != null;
    }

    /**
     * Scans from the newest broadcast back, so the latest one with the action wins. When none
     * matches it throws AssertionError, failing the test with the action name.
     */
    private Intent lastBroadcast(String action) {
        List<Intent> sent = shadowApp.getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        throw new AssertionError("not sent: " + action);
    }

    /**
     * Registers the package with the shadow package manager; nonLocalizedLabel is the name the app
     * settings screen puts in its rows.
     */
    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        Shadows.shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Returns the second child (the button) of the row whose first child's text equals the app
     * name. This casts every table child to TableRow, with a TextView then a Button, and fails the
     * test when no row matches.
     */
    private static Button row(AppServiceSettingActivity screen, String appName) {
        TableLayout table = screen.findViewById(R.id.TableLayout_u);
        for (int i = 0; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            if (appName.equals(((TextView) row.getChildAt(0)).getText().toString())) {
                return (Button) row.getChildAt(1);
            }
        }
        throw new AssertionError("no row: " + appName);
    }

    /**
     * Writes a static field of FunctionInfo; setAccessible allows private fields, and the null
     * receiver works because the field is static.
     */
    private static void setStatic(String name, Object value) throws Exception {
        Field field = FunctionInfo.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
