/*
 * Drives the sound settings screen and the boot receiver under Robolectric and checks stream
 * volumes, stored melodies, sent broadcasts and the controller state. CatsClient keeps that state
 * in the properties file named by the cats.controller system property, so each test gets a fresh
 * temp file and reads it back to see what the app sent. Screens are driven through list-view item
 * clicks, dialog button presses and main-looper idling. Controller writes are checked through
 * awaitController, which polls the file rather than reading it once.
 */
package jp.co.velralio.advop.settings2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import jp.co.velralio.advop.cats.CatsClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToneGenerator;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {

    private static final String SET_AUDIO = "com.android.media.SET_AUDIO_SETTING";
    private static final String NOTIFY_CHANGE = "jp.co.velralio.advop.settings2.NOTIFY_SOUND_CHANGE";
    private static final String BOOT = "android.intent.action.BOOT_COMPLETED";

    private Application app;
    private AudioManager am;
    /**
     * Temp properties file that CatsClient loads as the controller state and writes back to on
     * every store.
     */
    private File controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // A new unique path each time makes CatsClient reload its state, so a test starts from
        // what writeController put there. An empty file gives a state in which every read throws
        // IOException.
        controller = File.createTempFile("sound-controller", ".properties");
        System.setProperty("cats.controller", controller.getPath());
    }

    @After
    public void tearDown() {
        // With the property cleared, CatsClient keeps the state it last loaded until a later test
        // names another file.
        System.clearProperty("cats.controller");
        controller.delete();
    }

    @Test
    public void soundScreenSetsVolumeAndMelody() throws Exception {
        // Seeds the controller before the activity starts: volume 0 and all three buzzer switches
        // at 1.
        writeController("buzzer_volume", "0", "jobend_buzzer", "1", "lost_buzzer", "1", "warmup_buzzer", "1");
        // Music volume starts at 0 so that the cancelled dialog below can be shown to change
        // nothing.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        SoundSettingPreference activity = Robolectric.buildActivity(SoundSettingPreference.class).setup().get();
        // With no fax shortcut and no machine_type stored, the printed-fax entry is expected to be
        // absent and wppref present. With nothing stored, the job-end summary is expected to read
        // "Tone".
        assertNull(activity.findPreference("printedfaxpref"));
        assertNotNull(activity.findPreference("wppref"));
        assertEquals("Tone", activity.findPreference("finpref").getSummary().toString());

        // Volume: cancel changes nothing; OK at position 6 sets the streams and the controller.
        click(activity, "volumepref");
        // Takes the most recently shown dialog, so it is fetched again after each click.
        AlertDialog volume = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) volume.findViewById(R.id.seekbar)).setProgress(3);
        press(volume, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        click(activity, "volumepref");
        volume = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) volume.findViewById(R.id.seekbar)).setProgress(6);
        press(volume, DialogInterface.BUTTON_POSITIVE);
        // Worked values: seek position 6 is expected to give music volume 8, notification volume 4
        // and controller buzzer_volume 4, while the summary shows the position itself.
        assertEquals(8, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("6", activity.findPreference("volumepref").getSummary().toString());
        // Waits for warmup_buzzer to leave its seeded 1 before the remaining checks read the
        // notification volume and the controller file.
        awaitController("warmup_buzzer", "0");
        assertEquals(4, am.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        Properties state = readController();
        assertEquals("4", state.getProperty("buzzer_volume"));
        assertEquals("0", state.getProperty("jobend_buzzer"));
        assertEquals("0", state.getProperty("lost_buzzer"));

        // Job end melody: a row previews it, OK with Mute stores and announces it.
        click(activity, "finpref");
        AlertDialog melody = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = (ListView) Shadows.shadowOf(melody).getView();
        // Clears earlier tones so that get(0) below is the preview played for the "Tone" row.
        ShadowToneGenerator.reset();
        pick(list, "Tone");
        // Expects the preview's tone type to equal 110, the same number that keys the job-end
        // melody in the preferences and in the broadcast map.
        assertEquals(110, ShadowToneGenerator.getPlayedTones().get(0).type());
        pick(list, "Mute");
        press(melody, DialogInterface.BUTTON_POSITIVE);
        // The stored value is "mute" while the summary shows the display name "Mute".
        assertEquals("mute", prefs().getString("110", null));
        assertEquals("Mute", activity.findPreference("finpref").getSummary().toString());
        List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
        // find returns the latest SET_AUDIO broadcast. Its map is expected to hold all 13 melodies
        // even though only one is stored.
        HashMap<?, ?> map = (HashMap<?, ?>) find(sent, SET_AUDIO).getSerializableExtra("MELODY_SETTING");
        // map.get(110) boxes to Integer, so the map must be keyed by Integer, unlike the String
        // key "110" used in the preferences.
        assertEquals("mute", map.get(110));
        assertEquals(13, map.size());
        Intent notify = find(sent, NOTIFY_CHANGE);
        assertEquals(110, notify.getIntExtra("KEY", 0));
        assertEquals("mute", notify.getStringExtra("VALUE"));
        awaitController("jobend_buzzer", "1");
    }

    @Test
    public void faxAndPrinterOnlyEntriesAndFaxPrintedMelody() throws Exception {
        // Both the sticky shortcut broadcast and machine_type 1 are in place before the activity
        // is built, so it sees them on creation. The checks expect them to drop wppref and rstpref
        // and to add the fax entries.
        app.sendStickyBroadcast(new Intent("jp.co.velralio.advop.legacyappmanager.action.BOOT_SHORTCUT")
                .putExtra("4", true));
        app.getSharedPreferences("sysconfig", Context.MODE_PRIVATE).edit().putInt("machine_type", 1).commit();
        SoundSettingPreference activity = Robolectric.buildActivity(SoundSettingPreference.class).setup().get();
        assertNull(activity.findPreference("wppref"));
        assertNull(activity.findPreference("rstpref"));
        assertNotNull(activity.findPreference("sndfaxpref"));

        click(activity, "printedfaxpref");
        AlertDialog melody = ShadowAlertDialog.getLatestAlertDialog();
        pick((ListView) Shadows.shadowOf(melody).getView(), "Fax printed 2");
        press(melody, DialogInterface.BUTTON_POSITIVE);
        // The row's display name maps to a stored file name under key "121".
        assertEquals("faxprinted_02.ogg", prefs().getString("121", null));
        assertEquals("Fax printed 2", activity.findPreference("printedfaxpref").getSummary().toString());
    }

    @Test
    public void bootBroadcastsDefaultsWhileNothingIsStored() {
        app.sendBroadcast(new Intent(BOOT));
        // The receiver runs only when the main looper is idled, so the broadcasts are read after
        // that.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        HashMap<?, ?> map = (HashMap<?, ?>) find(Shadows.shadowOf(app).getBroadcastIntents(), SET_AUDIO)
                .getSerializableExtra("MELODY_SETTING");
        // With nothing stored, all 13 melodies are expected to be sent with defaults, such as
        // "tone" for 114.
        assertEquals(13, map.size());
        assertEquals("tone", map.get(114));
    }

    @Test
    public void bootBroadcastsStoredMelodiesAndSyncsControllerOnceItAnswers() throws Exception {
        prefs().edit().putString("110", "mute").putString("114", "alert_01.ogg")
                .putString("111", "tone").commit();
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 15, 0);
        app.sendBroadcast(new Intent(BOOT));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        HashMap<?, ?> map = (HashMap<?, ?>) find(Shadows.shadowOf(app).getBroadcastIntents(), SET_AUDIO)
                .getSerializableExtra("MELODY_SETTING");
        // With three melodies stored, only those three are expected in the map, not the 13
        // defaults.
        assertEquals(3, map.size());
        assertEquals("alert_01.ogg", map.get(114));

        // The controller does not answer at first; it comes up with every buzzer off.
        Thread.sleep(500);
        // This client shares CatsClient's static state and file with the app. Calling each send
        // with set 1 stores the value, seeding volume 0, job-end 0, lost 1 and warmup 1.
        CatsClient controllerUp = new CatsClient();
        controllerUp.sendBuzzerSetting(1, 0);
        controllerUp.sendJobEndBuzzerSetting(1, 0);
        controllerUp.sendLostBuzzerSetting(1, 1);
        controllerUp.sendWarmupBuzzerSetting(1, 1);
        awaitController("warmup_buzzer", "0");
        Properties state = readController();
        // Worked values: music volume 15 is expected to give controller buzzer_volume 7, as volume
        // 8 gave 4 above.
        assertEquals("7", state.getProperty("buzzer_volume"));
        assertEquals("1", state.getProperty("jobend_buzzer"));
        assertEquals("0", state.getProperty("lost_buzzer"));
    }

    private SharedPreferences prefs() {
        // Uses the activity's public constant, so the test reads the same preferences file the
        // screen writes.
        return app.getSharedPreferences(SoundSettingPreference.SHARED_PREF_KEY, Context.MODE_PRIVATE);
    }

    /**
     * Clicks through the list view so that the activity's own item-click path opens the entry's
     * dialog, then idles the looper so posted work has run. A removed entry gives null, which
     * matches no row, so the test fails with "no entry" rather than a NullPointerException.
     */
    private static void click(PreferenceActivity activity, String key) {
        Preference preference = activity.findPreference(key);
        ListView listView = activity.getListView();
        ListAdapter adapter = listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                listView.performItemClick(null, i, adapter.getItemId(i));
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no entry " + key);
    }

    private static void pick(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Adapter items are compared with the display name, so the list must hold the names as
            // its items.
            if (name.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        fail("no melody " + name);
    }

    private static void press(AlertDialog dialog, int button) {
        // The looper is idled after the click so that the button's handler and any work it posts
        // have run before the checks.
        dialog.getButton(button).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent find(List<Intent> intents, String action) {
        // Searches from the end, so the latest of several matching broadcasts wins.
        for (int i = intents.size() - 1; i >= 0; i--) {
            if (action.equals(intents.get(i).getAction())) {
                return intents.get(i);
            }
        }
        throw new AssertionError("not sent: " + action);
    }

    private void writeController(String... keyValues) throws Exception {
        Properties state = new Properties();
        // Takes key and value pairs; an odd count throws ArrayIndexOutOfBoundsException. The file
        // is replaced as a whole.
        for (int i = 0; i < keyValues.length; i += 2) {
            state.setProperty(keyValues[i], keyValues[i + 1]);
        }
        try (OutputStream out = new FileOutputStream(controller)) {
            state.store(out, null);
        }
    }

    private Properties readController() throws Exception {
        Properties state = new Properties();
        // Loads the file afresh each time, so it sees every CatsClient write-back.
        try (InputStream in = new FileInputStream(controller)) {
            state.load(in);
        }
        return state;
    }

    private void awaitController(String key, String value) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        // A missing key reads as null, which never equals value, so polling continues every 50 ms
        // for up to 15 seconds before the test fails.
        while (!value.equals(readController().getProperty(key))) {
            if (System.currentTimeMillis() > end) {
                fail(key + " never became " + value);
            }
            Thread.sleep(50);
        }
    }
}
