/*
 * Drives the app's language receivers and screens under Robolectric and checks what they send to a
 * language controller, which the app reaches through a temporary properties file named by the
 * cats.controller system property. Each test seeds the lang_preferences, add_lang and default
 * preferences, then triggers a screen click or a broadcast. It then polls until the expected key
 * appears in the file or the expected broadcast is recorded, because the answers need not arrive
 * within the triggering call. Controller replies are simulated with sendLangInfo, and the helpers
 * below share the application, the temporary file and the locale saved in setUp.
 */
package jp.co.velralio.advop.settings2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    /**
     * Action prefix of this app's broadcasts; LEGACY prefixes the ones exchanged with the legacy
     * app.
     */
    private static final String S2 = "jp.co.velralio.advop.settings2.";
    private static final String LEGACY = "jp.co.velralio.advop.legacy.";

    private Application app;
    /**
     * File the app writes its controller requests into; controller(key) reads it back.
     */
    private File controller;
    /**
     * Default locale at setup, restored in tearDown because two tests change it.
     */
    private Locale locale;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        controller = File.createTempFile("language-test-cats", ".properties");
        // Set before any receiver runs, so every request made during the test lands in this test's
        // own file.
        System.setProperty("cats.controller", controller.getPath());
        // The machine language state is held statically on SetLanguageReceiver, so it is reset
        // here and again in tearDown to keep one test's progress out of the next.
        SetLanguageReceiver.setMachineLangState(SetLanguageReceiver.machineLangState.DEFAULT);
        locale = Locale.getDefault();
    }

    @After
    public void tearDown() {
        controller.delete();
        Locale.setDefault(locale);
        SetLanguageReceiver.setMachineLangState(SetLanguageReceiver.machineLangState.DEFAULT);
    }

    @Test
    public void selectLanguageSendsTheClickedLanguage() throws Exception {
        setLangMax(2);
        langPrefs().edit().putBoolean("lang_ja", true).putBoolean("lang_en", true)
                .putBoolean("lang_fr", false).commit();
        SelectLanguage screen = Robolectric.buildActivity(SelectLanguage.class).setup().get();

        // With two of the three stored languages checked, the screen is expected to list only
        // those two.
        assertEquals(2, screen.getPreferenceScreen().getPreferenceCount());
        assertEquals("English", screen.findPreference("lang_en").getTitle());
        click(screen, "lang_en");
        // Clicking English should write lang_code 3 and close the screen; the write is polled for,
        // since it need not happen within the click.
        waitFor(() -> "3".equals(controller("lang_code")));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void switchableLanguageKeepsItsLimitsAndSendsOnLeaving() throws Exception {
        setLangMax(2);
        langPrefs().edit().putBoolean("lang_ja", true).putBoolean("lang_en", true)
                .putBoolean("lang_fr", false).commit();
        addLang().edit().putBoolean("lang_de", false).commit();
        ActivityController<SwitchableLanguage> started =
                Robolectric.buildActivity(SwitchableLanguage.class).setup();
        SwitchableLanguage screen = started.get();
        // Three lang_preferences entries plus the one add_lang entry.
        assertEquals(4, screen.getPreferenceScreen().getPreferenceCount());

        click(screen, "lang_de"); // an extra language: not counted
        assertTrue(addLang().getBoolean("lang_de", false));
        click(screen, "lang_fr"); // a third one counted: refused
        assertFalse(checked(screen, "lang_fr"));
        // The refused click leaves fr unchecked and shows the max-2 message.
        assertDialog(R.string.select_lang_msg_max2);
        // Unchecking ja leaves en as the only counted language, so unchecking en as well would
        // fall below the minimum and is refused with the min-2 message.
        click(screen, "lang_ja");
        click(screen, "lang_en"); // the last one counted: kept
        assertTrue(checked(screen, "lang_en"));
        assertDialog(R.string.select_lang_msg_min2);

        // Pausing sends the languages left checked, en and the extra de, as "3,5" and closes the
        // screen.
        started.pause();
        waitFor(() -> "3,5".equals(controller("select_lang")));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void setLanguageSendsTheCodeAndReportsTheResult() throws Exception {
        // en_GB is stored unchecked yet accepted below, while fr, which has no entry here, is
        // refused.
        langPrefs().edit().putBoolean("lang_en_GB", false).commit();
        // The ordered result only acknowledges the request with 0; the outcome arrives later as a
        // SET_LANGUAGE_RESULT broadcast carrying RESULT and the caller's PACKAGE, and the
        // controller receives code 2.
        assertEquals(0, sendOrdered(new Intent(S2 + "SET_LANGUAGE")
                .putExtra("LANG", "en_GB").putExtra("PACKAGE", "com.example.caller")).code);
        Intent result = waitForBroadcast(S2 + "SET_LANGUAGE_RESULT", 1);
        // 9 is a value no result uses, so a missing RESULT extra cannot pass as 0 or -1.
        assertEquals(0, result.getIntExtra("RESULT", 9));
        assertEquals("com.example.caller", result.getStringExtra("PACKAGE"));
        assertEquals("2", controller("lang_code"));

        // unknown or not selectable: refused at once
        assertEquals(-1, sendOrdered(new Intent(S2 + "SET_LANGUAGE").putExtra("LANG", "xx")).code);
        assertEquals(-1, sendOrdered(new Intent(S2 + "SET_LANGUAGE").putExtra("LANG", "fr")).code);
        // a controller that does not answer
        System.setProperty("cats.controller", "/nonexistent-language-test/cats.properties");
        sendOrdered(new Intent(S2 + "SET_LANGUAGE").putExtra("LANG", "en_GB"));
        assertEquals(-1, waitForBroadcast(S2 + "SET_LANGUAGE_RESULT", 2).getIntExtra("RESULT", 9));
    }

    @Test
    public void matchingLanguageAskMatchesAgainOnlyAfterTheLegacyAppWasRemoved() throws Exception {
        app.sendBroadcast(new Intent(LEGACY + "MATCHING_LANGUAGE_ASK"));
        ShadowLooper.idleMainLooper();
        // Before any removal notice, the ask gets one answer and no language request is written.
        assertEquals(1, broadcasts(LEGACY + "MATCHING_LANGUAGE_RES").size());
        assertNull(controller("lang_code"));

        // Robolectric registers the manifest's receivers with their actions only, so an intent
        // with data reaches none of them: the system's notice is handed to the registered one.
        for (ShadowApplication.Wrapper w : Shadows.shadowOf(app).getRegisteredReceivers()) {
            if (w.getBroadcastReceiver() instanceof UninstallAppsReceiver) {
                w.getBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED,
                        Uri.parse("package:jp.co.velralio.advop.legacy")));
            }
        }
        // The removal of the legacy app is expected to be recorded as uninstall=1 in the default
        // preferences.
        assertEquals(1, defaultPrefs().getInt("uninstall", 0));

        // With the machine locale set to Japanese, the second ask makes the app send language
        // requests until lang_code reads 1.
        Locale.setDefault(Locale.JAPANESE);
        app.sendBroadcast(new Intent(LEGACY + "MATCHING_LANGUAGE_ASK"));
        ShadowLooper.idleMainLooper();
        waitFor(() -> "1".equals(controller("lang_code"))); // English first, then the machine's
        // A report with code 3 leaves the receiver waiting for a second report; the report with
        // code 1 then sends the second MATCHING_LANGUAGE_RES, clears the flag and stores the
        // resource parts.
        sendLangInfo(3, Arrays.asList(), Arrays.asList());
        assertEquals(SetLanguageReceiver.machineLangState.WAIT_CATS_2ND_RES,
                SetLanguageReceiver.getMachineLangState());
        sendLangInfo(1, Arrays.asList(), Arrays.asList());
        waitForBroadcast(LEGACY + "MATCHING_LANGUAGE_RES", 2);
        waitFor(() -> defaultPrefs().getInt("uninstall", 9) == 0); // cleared after the answer
        waitFor(() -> new File(app.getFilesDir(), "prefs_resource_parts.version").exists());
    }

    @Test
    public void switchableLanguageListIsReadAndSet() throws Exception {
        setLangMax(2);
        langPrefs().edit().putBoolean("lang_ja", true).putBoolean("lang_en", true)
                .putBoolean("lang_fr", false).commit();
        addLang().edit().putBoolean("lang_de", true).commit();
        Result get = sendOrdered(new Intent(S2 + "GET_SWITCHABLE_LANGUAGE"));
        assertEquals(0, get.code);
        // LANGLIST lists the checked lang_preferences entries in order, then the checked add_lang
        // ones, leaving out the unchecked fr; LANG_MAX echoes the stored limit.
        assertEquals(Arrays.asList("ja", "en", "de"), get.extras.getStringArrayList("LANGLIST"));
        assertEquals(2, get.extras.getInt("LANG_MAX"));

        // Setting fr and en should succeed, echo PACKAGE_NAME, send their codes "3,4" and uncheck
        // ja.
        app.sendBroadcast(setSwitchable("fr", "en"));
        Intent result = waitForBroadcast(S2 + "SET_SWITCHABLE_LANGUAGE_RESULT", 1);
        assertEquals(0, result.getIntExtra("RESULT", 9));
        assertEquals("com.example.caller", result.getStringExtra("PACKAGE_NAME"));
        assertEquals("3,4", controller("select_lang"));
        assertFalse(langPrefs().getBoolean("lang_ja", true));

        // -2 for more languages than LANG_MAX, -3 for a language without an entry; earlier results
        // stay recorded, so each check takes the n-th one.
        app.sendBroadcast(setSwitchable("fr", "en", "ja")); // more than LANG_MAX
        assertEquals(-2, waitForBroadcast(S2 + "SET_SWITCHABLE_LANGUAGE_RESULT", 2)
                .getIntExtra("RESULT", 9));
        app.sendBroadcast(setSwitchable("it")); // not available
        assertEquals(-3, waitForBroadcast(S2 + "SET_SWITCHABLE_LANGUAGE_RESULT", 3)
                .getIntExtra("RESULT", 9));
    }

    @Test
    public void enableLangListNamesEveryAvailableLanguage() throws Exception {
        langPrefs().edit().putBoolean("lang_ja", true).putBoolean("lang_fr", false).commit();
        addLang().edit().putBoolean("lang_de", false).commit();
        // Unlike LANGLIST, ENABLE_LANG_LIST names every entry of both stores, checked or not.
        Result result = sendOrdered(new Intent(S2 + "GET_ENABLE_LANG_LIST"));
        assertEquals(0, result.code);
        assertEquals(Arrays.asList("ja", "fr", "de"),
                result.extras.getStringArrayList("ENABLE_LANG_LIST"));
    }

    @Test
    public void controllerLanguageInfoIsStoredAndSwitchesTheLocale() throws Exception {
        // Report code 2, selectable 1 and 3, available 0 to 3; the test takes the version file as
        // the sign that the report was stored.
        sendLangInfo(2, Arrays.asList(1, 3), Arrays.asList(0, 1, 2, 3));
        File files = app.getFilesDir();
        waitFor(() -> new File(files, "prefs_resource_parts.version").exists());
        ShadowLooper.idleMainLooper();

        assertEquals(2, UtilLang.getLangMax(app));
        // Only the selected codes 1 and 3 (ja, en) are checked; the others must be stored as
        // false, which the defaults opposite each expected value would expose.
        assertEquals(Arrays.asList(false, true, false, true), Arrays.asList(
                langPrefs().getBoolean("lang_none", true), langPrefs().getBoolean("lang_ja", false),
                langPrefs().getBoolean("lang_en_GB", true), langPrefs().getBoolean("lang_en", false)));
        // One CSV line: the available count, the codes, their names, then an end marker.
        assertEquals(Arrays.asList("switchable_language,\"4\",\"0\",\"1\",\"2\",\"3\",\"None\","
                + "\"Japanese\",\"English (UK)\",\"English\",\"[SELECT_END]\""),
                Files.readAllLines(new File(files, "prefs_resource_parts.csv").toPath()));
        // Code 2 yields exactly one SET_LOCALE with Locale.UK, and the timeout manager remembers
        // en_GB as the locale being set.
        List<Intent> setLocale = broadcasts("com.android.settings.SET_LOCALE");
        assertEquals(1, setLocale.size());
        assertEquals(Locale.UK, setLocale.get(0).getSerializableExtra("LOCALE"));
        LangTimeOutManager timer = ((Settings2Application) app).getLangTimeOutManager();
        assertEquals("en_GB", timer.getSettingLocale());

        // the same language again while switching: not asked twice
        sendLangInfo(2, Arrays.asList(1, 3), Arrays.asList(0, 1, 2, 3, 4));
        // The changed switchable list shows this report was handled before the SET_LOCALE count is
        // checked.
        waitFor(() -> Files.readAllLines(new File(files, "prefs_switchablelist.csv").toPath())
                .equals(Arrays.asList("[0, 1, 2, 3, 4]")));
        ShadowLooper.idleMainLooper();
        assertEquals(1, broadcasts("com.android.settings.SET_LOCALE").size());

        // code 0, no language: nothing to switch to, the lists are still stored
        sendLangInfo(0, Arrays.asList(1, 3), Arrays.asList(0, 1, 2, 3));
        waitFor(() -> Files.readAllLines(new File(files, "prefs_switchablelist.csv").toPath())
                .equals(Arrays.asList("[0, 1, 2, 3]")));
        ShadowLooper.idleMainLooper();
        assertEquals(1, broadcasts("com.android.settings.SET_LOCALE").size());

        Locale.setDefault(Locale.UK);
        // Once the system reports the locale change, the remembered locale is cleared.
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        ShadowLooper.idleMainLooper();
        assertEquals("", timer.getSettingLocale());
    }

    /**
     * Builds a SET_SWITCHABLE_LANGUAGE request for the given locale names, with a fixed caller
     * package that the result must echo.
     */
    private Intent setSwitchable(String... locales) {
        return new Intent(S2 + "SET_SWITCHABLE_LANGUAGE")
                .putStringArrayListExtra("LANGLIST", new ArrayList<String>(Arrays.asList(locales)))
                .putExtra("PACKAGE_NAME", "com.example.caller");
    }

    /**
     * Simulates a controller report: the map travels as one serializable extra with its lists
     * copied into ArrayList, and idling the looper delivers it before returning.
     */
    private void sendLangInfo(int langcode, List<Integer> select, List<Integer> available) {
        HashMap<String, Object> info = new HashMap<String, Object>();
        info.put("langcode", langcode);
        info.put("select_lang2", new ArrayList<Integer>(select));
        info.put("available_lang", new ArrayList<Integer>(available));
        app.sendBroadcast(new Intent(
                "jp.co.velralio.advop.monitorservice.DID_CHANGE_RESOURCE.CheetahLangInfo")
                .putExtra("RESOURCE_OBJECT", info));
        ShadowLooper.idleMainLooper();
    }

    private static class Result {
        int code;
        Bundle extras;
    }

    private Result sendOrdered(Intent intent) {
        Result result = new Result();
        // The final receiver runs after all the others, so it sees the last code and extras; 9 is
        // the initial code, left if nobody sets one, and getResultExtras(true) gives an empty
        // Bundle rather than null.
        app.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                result.code = getResultCode();
                result.extras = getResultExtras(true);
            }
        }, null, 9, null, null);
        // Delivery is queued on the main looper, so the fields are filled only after idling.
        ShadowLooper.idleMainLooper();
        return result;
    }

    private List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<Intent>();
        // Scans a copy, so broadcasts recorded during the scan cannot disturb the loop; matches
        // come back oldest first.
        for (Intent intent : new ArrayList<Intent>(Shadows.shadowOf(app).getBroadcastIntents())) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    /**
     * count is one-based: 2 waits for at least two matching broadcasts and returns the second; the
     * extra idle lets its receivers run first.
     */
    private Intent waitForBroadcast(String action, int count) throws Exception {
        waitFor(() -> broadcasts(action).size() >= count);
        ShadowLooper.idleMainLooper();
        return broadcasts(action).get(count - 1);
    }

    /**
     * Polls every 20 ms for up to 10 seconds, idling the main looper each round so posted work can
     * progress, and fails with "timed out" otherwise.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Reads the file afresh on each call; a key the app has not written gives null.
     */
    private String controller(String key) throws Exception {
        Properties state = new Properties();
        try (InputStream in = new FileInputStream(controller)) {
            state.load(in);
        }
        return state.getProperty(key);
    }

    /**
     * Clicks the list position holding this very preference object, which is the path
     * PreferenceActivity uses to handle preference clicks; an entry that is not listed fails the
     * test.
     */
    private static void click(PreferenceActivity screen, String key) {
        ListView list = screen.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == screen.findPreference(key)) {
                list.performItemClick(null, i, 0);
                return;
            }
        }
        fail("no entry " + key);
    }

    private static boolean checked(PreferenceActivity screen, String key) {
        return ((CheckBoxPreference) screen.findPreference(key)).isChecked();
    }

    /**
     * Checks only the most recent alert dialog's message.
     */
    private void assertDialog(int message) {
        assertEquals(app.getString(message),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    private void setLangMax(int max) {
        // Stored in the default preferences under Util.KEY_LANG_MAX.
        defaultPrefs().edit().putInt(Util.KEY_LANG_MAX, max).commit();
    }

    private SharedPreferences defaultPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private SharedPreferences langPrefs() {
        // Base languages keyed lang_<locale>, true when checked.
        return app.getSharedPreferences("lang_preferences", Context.MODE_PRIVATE);
    }

    private SharedPreferences addLang() {
        // Extra languages, not counted against LANG_MAX.
        return app.getSharedPreferences("add_lang", Context.MODE_PRIVATE);
    }
}
