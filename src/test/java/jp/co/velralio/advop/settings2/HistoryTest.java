/*
 * Runs the settings app's activities and services under Robolectric and checks their screens and
 * what they produce: broadcasts, started activities and services, files and preferences. Work that
 * finishes off the main thread is awaited by sleeping and idling the main looper until a condition
 * holds or a deadline passes. Robolectric does not run started services on its own. Each test
 * therefore takes the next started-service intent from the shadow application and runs it through
 * a ServiceController. runImport does this for ImportService and keeps one controller in a field
 * across the imports of a test until the service stops itself.
 */
package jp.co.velralio.advop.settings2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private static final String PKG = "jp.co.velralio.advop.settings2.";
    private static final String LEGACY = "jp.co.velralio.advop.settings.";
    private static final String SERVER = "jp.co.velralio.advop.serverservice.";

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = Shadows.shadowOf(app);
    /**
     * Kept across runImport calls in one test, so a service that is still running receives each
     * new start as it would in a live process.
     */
    private ServiceController<ImportService> importService;
    /**
     * Start ids keep increasing across the imports of a test, as the platform hands them out.
     */
    private int importStartId;

    @Test
    public void historyListsNewestRecordAndSavesItToSd() throws Exception {
        File dir = new File("/ricoh/");
        // True only if this test created the directory, so only then is it removed in the finally
        // block.
        boolean made = dir.mkdirs();
        // the newest name there is, so that it heads the list whatever else /ricoh holds
        File record = new File(dir, "209912312359histtest.RECORD");
        try (FileOutputStream out = new FileOutputStream(record)) {
            // One application in the record: name Scanner, id SC01 and version 2.10, each checked
            // against the list row below.
            out.write(("<?xml version='1.0' encoding='utf-8' ?><applications><application>"
                    + "<applicationName>Scanner</applicationName><applicationId>SC01</applicationId>"
                    + "<applicationVersion>2.10</applicationVersion></application></applications>")
                    .getBytes(StandardCharsets.UTF_8));
        }
        try {
            // Storage reported as mounted; the save button is expected to be enabled under this
            // state.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            ActivityController<FirmwareVersionListHistory> screen =
                    Robolectric.buildActivity(FirmwareVersionListHistory.class).setup();
            FirmwareVersionListHistory history = screen.get();
            LinearLayout records = history.findViewById(R.id.scrolllayout);
            // Loading is asynchronous, so the test waits up to 30 s for the first record view and
            // for historyContent.
            long end = System.currentTimeMillis() + 30000;
            while ((records.getChildCount() == 0 || history.historyContent == null)
                    && System.currentTimeMillis() < end) {
                Thread.sleep(100);
                Shadows.shadowOf(Looper.getMainLooper()).idle();
            }
            TextView time = records.getChildAt(0).findViewById(R.id.texttime);
            // The time comes from the record's file name: its first twelve digits are shown as
            // "2099-12-31 23:59", so this record heads the list.
            assertEquals("2099-12-31 23:59", time.getText().toString());
            ListView apps = records.getChildAt(0).findViewById(R.id.list_history);
            assertEquals(1, apps.getAdapter().getCount());
            // getView with no convertView inflates a fresh row, exercising AppsAdapter's inflation
            // path.
            View row = apps.getAdapter().getView(0, null, apps);
            assertEquals("Scanner", ((TextView) row.findViewById(R.id.tv_appname)).getText().toString());
            assertEquals("SC01", ((TextView) row.findViewById(R.id.tv_id)).getText().toString());
            assertEquals("2.10", ((TextView) row.findViewById(R.id.tv_version)).getText().toString());

            // left with Home and opened again from the task list: each record once, newest first
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            int shown = records.getChildCount();
            // Cleared so the loop below can tell when the reload after resuming has finished.
            history.historyContent = null;
            // Restart followed by resume is the path taken when the screen comes back from the
            // task list. The row count must then equal the one before, so the reload replaces
            // record views rather than appending them.
            screen.pause().stop().restart().resume();
            end = System.currentTimeMillis() + 30000;
            while (history.historyContent == null && System.currentTimeMillis() < end) {
                Thread.sleep(100);
                Shadows.shadowOf(Looper.getMainLooper()).idle();
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            assertEquals(shown, records.getChildCount());
            time = records.getChildAt(0).findViewById(R.id.texttime);
            assertEquals("2099-12-31 23:59", time.getText().toString());

            Button save = history.findViewById(R.id.btn_sd_history_save);
            assertTrue(save.isEnabled());
            save.performClick();
            // The click starts a service by action only; resolving it confirms that this action
            // maps to SdSaveService.
            Intent start = shadowApp.getNextStartedService();
            assertEquals(PKG + "SD_SAVE_SERVICE", start.getAction());
            assertEquals(SdSaveService.class.getName(), app.getPackageManager()
                    .resolveService(start, 0).serviceInfo.name);
            // Runs the save with flags 0 and start id 1.
            Robolectric.buildService(SdSaveService.class, start).create().startCommand(0, 1);
            end = System.currentTimeMillis() + 10000;
            // The outcome is shown as an alert dialog, polled for up to 10 s.
            while (ShadowAlertDialog.getLatestAlertDialog() == null
                    && System.currentTimeMillis() < end) {
                Thread.sleep(100);
                Shadows.shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(app.getString(R.string.setting2_list_sd_success), Shadows.shadowOf(
                    ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // Exactly one file with this prefix must be in SDPATH, and its text must contain both
            // the record's time and the application name.
            File[] saved = new File(Util.Path.SDPATH).listFiles((d, n) -> n.startsWith("installRecordList_"));
            assertEquals(1, saved.length);
            String text = new String(Files.readAllBytes(saved[0].toPath()), StandardCharsets.UTF_8);
            assertTrue(text, text.contains("2099-12-31 23:59") && text.contains("Scanner"));

            // asked with nothing to save, it answers that the save failed
            Robolectric.buildService(SdSaveService.class, new Intent(PKG + "SD_SAVE_SERVICE")).create().startCommand(0, 2);
            Intent answer = null;
            // Keeps the last SD_SAVE broadcast, so the answer to this second start is the one
            // checked.
            for (Intent sent : shadowApp.getBroadcastIntents()) {
                answer = "intent.action.SD_SAVE".equals(sent.getAction()) ? sent : answer;
            }
            assertEquals(false, answer.getBooleanExtra("save", true));
        } finally {
            record.delete();
            if (made) {
                dir.delete();
            }
        }
    }

    @Test
    public void firmwareVersionListHandsOnTheUsersBitsOrToasts() {
        // cerState 3 and cerSetting 7 from the auth file are expected as int extras on the
        // installer activity, after which the list activity finishes itself.
        app.getSharedPreferences("auth", Context.MODE_PRIVATE).edit()
                .putInt("cerState", 3).putInt("cerSetting", 7).commit();
        Activity list = Robolectric.buildActivity(FirmwareVersionList.class).setup().get();
        Intent installer = shadowApp.getNextStartedActivity();
        assertEquals("jp.co.velralio.advop.serverinstallui.FirmwareVersionList",
                installer.getComponent().getClassName());
        assertEquals(3, installer.getIntExtra("cerState", 0));
        assertEquals(7, installer.getIntExtra("cerSetting", 0));
        assertTrue(list.isFinishing());

        // the installer is not there
        shadowApp.checkActivities(true);
        Robolectric.buildActivity(FirmwareVersionList.class).setup();
        assertEquals(app.getString(R.string.launch_other_app_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lcdInfoShowsThePanelsInfo() {
        Activity lcd = Robolectric.buildActivity(LcdInfoActivity.class).setup().get();
        // The text view shows the fixed "LCD info:" label followed by the value of
        // Util.getLcdInfo.
        assertEquals("LCD info:" + Util.getLcdInfo(),
                ((TextView) lcd.findViewById(R.id.lcd_info)).getText().toString());
    }

    @Test
    public void microSdShowsSpaceAndOpensFormat() {
        // Arguments are path, block count, free blocks and available blocks. With a 4096-byte
        // block, the total summary is 1000 * 4096 and the second summary uses the 250 available
        // blocks, not the 400 free.
        ShadowStatFs.registerStats("/intsd/", 1000, 400, 250);
        MicroSDSettingPreference sd =
                Robolectric.buildActivity(MicroSDSettingPreference.class).setup().get();
        PreferenceScreen screen = sd.getPreferenceScreen();
        assertEquals(3, screen.getPreferenceCount());
        assertEquals("Total space", screen.getPreference(0).getTitle());
        assertEquals(Formatter.formatFileSize(sd, 1000L * 4096),
                screen.getPreference(0).getSummary());
        assertEquals(Formatter.formatFileSize(sd, 250L * 4096),
                screen.getPreference(1).getSummary());
        Preference format = screen.getPreference(2);
        // Clicking the third preference must start MediaFormat.
        format.getOnPreferenceClickListener().onPreferenceClick(format);
        assertEquals(MediaFormat.class.getName(),
                shadowApp.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mediaFormatHandsTheCardToTheFormatterAfterTwoConfirmations() {
        MediaFormat format = Robolectric.buildActivity(MediaFormat.class).setup().get();
        // The first click only swaps the layout: no service has started until the second button on
        // the new layout is clicked.
        format.findViewById(R.id.initiate_media_format).performClick();
        assertNull(shadowApp.getNextStartedService());
        format.findViewById(R.id.execute_media_format).performClick();
        Intent formatter = shadowApp.getNextStartedService();
        assertEquals("com.android.internal.os.storage.ExternalStorageFormatter",
                formatter.getComponent().getClassName());
        assertEquals("com.android.internal.os.storage.FORMAT_ONLY", formatter.getAction());
        assertTrue(format.isFinishing());
    }

    @Test
    public void legacyExportAnswersWithTheFiveItems() {
        // Three of the five exported items come from the set file; the other two come from the
        // server app's answer.
        app.getSharedPreferences("set", Context.MODE_PRIVATE).edit()
                .putBoolean("BOOT_MODE", false).putBoolean("SD_SLOT_INFO", true)
                .putBoolean("IS_ONLY_ASCII", false).commit();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The export asks the server app for its items 1 and 2 and gets "true" and "8080",
                // each with result 1.
                assertArrayEquals(new int[] {1, 2}, intent.getIntArrayExtra("preferenceId"));
                Bundle b = new Bundle();
                b.putIntArray("result", new int[] {1, 1});
                b.putStringArray("itemValue", new String[] {"true", "8080"});
                setResultExtras(b);
            }
        }, new IntentFilter(SERVER + "GET_SERVER_SETTINGS"));
        // Collects every EXPORT_ITEM answer as it is broadcast.
        List<Intent> answers = listen(LEGACY + "EXPORT_ITEM");

        app.sendBroadcast(new Intent(LEGACY + "GET_EXPORT_ITEM"));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowApp.getNextStartedService();
        // The GET_EXPORT_ITEM receiver only starts ExportService, so the test runs the service to
        // get the answer.
        assertEquals(ExportService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(ExportService.class, start).create().startCommand(0, 1);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, answers.size());
        Intent export = answers.get(0);
        // Trace: 51501 is Boot mode "false" and 51502 is SD card slot "true", both from the set
        // file; 51503 "true" and 51504 "8080" come from the server; 51505 is Password characters
        // "false", from IS_ONLY_ASCII.
        assertArrayEquals(new int[] {51501, 51502, 51503, 51504, 51505},
                export.getIntArrayExtra("preferenceId"));
        assertArrayEquals(new String[] {"false", "true", "true", "8080", "false"},
                export.getStringArrayExtra("itemValue"));
        assertArrayEquals(new String[] {"Boot mode", "SD card slot", "Server enabled", "Server port number",
                "Password characters"}, export.getStringArrayExtra("itemName"));
        // Only the first item's isMachineSetting flag is checked here.
        assertTrue(export.getBooleanArrayExtra("isMachineSetting")[0]);
    }

    @Test
    public void legacyImportSetsEachItemAndReturnsItsResult() {
        List<Intent> serverSets = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The answer depends on how many SET requests have arrived. The first gets result
                // code 0 with result {1}, the second code -1, and the third code 0 with null
                // extras.
                serverSets.add(intent);
                Bundle b = new Bundle();
                b.putIntArray("result", new int[] {1});
                // the server app refuses the second import, and answers the third with no results
                setResult(serverSets.size() == 2 ? -1 : 0, null, serverSets.size() == 3 ? null : b);
            }
        }, new IntentFilter(SERVER + "SET_SERVER_SETTINGS"));
        List<Intent> answers = listen(LEGACY + "IMPORT_RETURN");

        // one server item: Robolectric mixes up two ordered broadcasts pending at one receiver
        Intent item = new Intent(LEGACY + "IMPORT_ITEM");
        // 51504 is the only item passed on to the server, as its id 2 with value "8080". The other
        // three are stored in the set file, so BOOT_MODE, SD_SLOT_INFO and IS_ONLY_ASCII all
        // become false.
        item.putExtra("preferenceId", new int[] {51501, 51502, 51504, 51505});
        item.putExtra("isBinary", new int[] {0, 0, 0, 0});
        item.putExtra("itemValue", new String[] {"false", "false", "8080", "false"});
        runImport(item);

        assertEquals(1, answers.size());
        assertArrayEquals(new int[] {51501, 51502, 51504, 51505},
                answers.get(0).getIntArrayExtra("preferenceId"));
        assertArrayEquals(new int[] {1, 1, 1, 1}, answers.get(0).getIntArrayExtra("result"));
        SharedPreferences set = app.getSharedPreferences("set", Context.MODE_PRIVATE);
        assertEquals(false, set.getBoolean("BOOT_MODE", true));
        assertEquals(false, set.getBoolean("SD_SLOT_INFO", true));
        assertEquals(false, set.getBoolean("IS_ONLY_ASCII", true));
        assertEquals(1, serverSets.size());
        assertArrayEquals(new int[] {2}, serverSets.get(0).getIntArrayExtra("preferenceId"));
        assertArrayEquals(new String[] {"8080"}, serverSets.get(0).getStringArrayExtra("itemValue"));

        // a second import in the same running process, which the server refuses
        item.putExtra("preferenceId", new int[] {51501, 51503});
        item.putExtra("itemValue", new String[] {"true", "true"});
        runImport(item);
        assertEquals(2, answers.size());
        assertArrayEquals(new int[] {51501, 51503}, answers.get(1).getIntArrayExtra("preferenceId"));
        assertArrayEquals(new int[] {1, 0}, answers.get(1).getIntArrayExtra("result"));
        assertEquals(true, set.getBoolean("BOOT_MODE", false));

        // The server's third answer has no result array, so this lone server item is reported as
        // failed.
        item.putExtra("preferenceId", new int[] {51504});
        item.putExtra("itemValue", new String[] {"8081"});
        runImport(item);
        assertEquals(3, answers.size());
        assertArrayEquals(new int[] {0}, answers.get(2).getIntArrayExtra("result"));
    }

    @Test
    public void legacyImportFailsBadValuesAndSkipsUnknownIds() {
        List<Intent> answers = listen(LEGACY + "IMPORT_RETURN");
        Intent item = new Intent(LEGACY + "IMPORT_ITEM");
        // "yes" is not a boolean and null has no value, so 51501 and 51502 fail. 51599 and 100 are
        // unknown ids, left out of the answer rather than failed.
        item.putExtra("preferenceId", new int[] {51501, 51502, 51599, 100});
        item.putExtra("isBinary", new int[] {0, 0, 0, 0});
        item.putExtra("itemValue", new String[] {"yes", null, "true", "true"});
        runImport(item);

        assertEquals(1, answers.size());
        assertArrayEquals(new int[] {51501, 51502}, answers.get(0).getIntArrayExtra("preferenceId"));
        assertArrayEquals(new int[] {0, 0}, answers.get(0).getIntArrayExtra("result"));
        // The rejected "yes" does not write BOOT_MODE as false.
        assertTrue(app.getSharedPreferences("set", Context.MODE_PRIVATE).getBoolean("BOOT_MODE", true));

        // no known id at all: answered at once, with no results
        item.putExtra("preferenceId", new int[] {51599, 100});
        runImport(item);
        assertEquals(2, answers.size());
        assertEquals(0, answers.get(1).getIntArrayExtra("preferenceId").length);
        // a restart by the system brings no intent and is ignored
        Robolectric.buildService(ImportService.class).create().get().onStartCommand(null, 0, 1);
    }

    /** Sends IMPORT_ITEM and runs each start of ImportService, on a new instance once it has stopped itself, as Android would. */
    private void runImport(Intent item) {
        app.sendBroadcast(item);
        // Idling lets the IMPORT_ITEM receiver queue its start of ImportService before the loop
        // below reads it.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Takes every queued service start in turn and checks that each one targets ImportService.
        for (Intent start; (start = shadowApp.getNextStartedService()) != null; ) {
            assertEquals(ImportService.class.getName(), start.getComponent().getClassName());
            // A new controller is built only on first use or after the service has called
            // stopSelf, so a running instance keeps its state between starts.
            if (importService == null || Shadows.shadowOf(importService.get()).isStoppedBySelf()) {
                importService = Robolectric.buildService(ImportService.class, start).create();
            }
            // withIntent sets the intent for this start; the start id keeps growing across all the
            // imports of a test.
            importService.withIntent(start).startCommand(0, ++importStartId);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails when the broadcast started no service at all during the first import.
        assertNotNull(importService);
    }

    private List<Intent> listen(String action) {
        List<Intent> got = new ArrayList<>();
        // Appends every matching broadcast; the list fills as the main looper is idled.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter(action));
        return got;
    }
}
