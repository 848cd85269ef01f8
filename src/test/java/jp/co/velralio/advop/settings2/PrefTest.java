/*
 * Robolectric tests that run the settings export, import and SMC report services end to end
 * through broadcasts. Each test seeds shared preferences and registers receivers that answer the
 * server app's and other packages' actions. It then sends the import/export or monitor broadcasts
 * and calls pump, which feeds every started service intent to one service instance until a
 * condition holds. Results are read from broadcast extras, CSV files in the app files directory,
 * shared preferences, and a properties file whose path the code under test receives through the
 * cats.controller system property.
 */
package jp.co.velralio.advop.settings2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.Callable;

import jp.co.velralio.advop.settings2.pref.PrefExportService;
import jp.co.velralio.advop.settings2.pref.PrefImportService;
import jp.co.velralio.advop.settings2.pref.SmcReportService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class PrefTest {
    /**
     * Action prefixes: CTL for the import/export controller's actions, SERVER for the server app's
     * actions and S2 for this package's own SMC actions.
     */
    private static final String CTL = "jp.co.velralio.advop.impexpservice.controllerneed.";
    private static final String SERVER = "jp.co.velralio.advop.serverservice.";
    private static final String S2 = "jp.co.velralio.advop.settings2.";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Temporary properties file created fresh for each test; controller() reloads it to check keys
     * the services store, such as select_lang, smc_report and smc_report_sent.
     */
    private File controller;
    /**
     * Built by pump on the first started intent and then reused, so every later start in the same
     * test reaches the same service object; smcRequest also locks on that object.
     */
    private ServiceController<? extends Service> service;
    /**
     * Increases with each startCommand so each start carries a distinct id, as the system would
     * assign.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        controller = File.createTempFile("pref-controller", ".properties");
        // Set before any service runs so the services find the file through the property.
        System.setProperty("cats.controller", controller.getPath());
    }

    @After
    public void tearDown() {
        System.clearProperty("cats.controller");
        controller.delete();
    }

    @Test
    public void exportWritesTheMachineSettingsAndAnnouncesTheFile() throws Exception {
        app.getSharedPreferences("set", Context.MODE_PRIVATE).edit().putBoolean("BOOT_MODE", false).commit();
        app.getSharedPreferences("SoundSettingPreference", Context.MODE_PRIVATE).edit().putString("107", "mute").commit();
        app.getSharedPreferences("lang_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("lang_en", false).putBoolean("lang_fr", true).commit();
        List<Intent> asked = server("GET_SERVER_SETTINGS", "false");
        List<Intent> items = listen(CTL + "EXPORT_ITEM");

        // The pre-confirm receiver is expected to add M_Settings2 to mIdList and 1 to canExport in
        // the ordered broadcast's shared lists.
        Bundle pre = ordered(new Intent(CTL + "EXPORT_PRE_COMFIRM").putExtra("exportTarget", 1), "canExport");
        assertEquals(Arrays.asList("M_Settings2"), pre.get("mIdList"));
        assertEquals(Arrays.asList(1), pre.get("canExport"));
        // The confirm step must report the same totalNum as pre-confirm and a limitSeconds of 0.
        Bundle go = ordered(new Intent(CTL + "EXPORT_COMFIRM").putExtra("exportTarget", 1), "limitSeconds");
        assertEquals(pre.get("totalNum"), go.get("totalNum"));
        assertEquals(Arrays.asList(0), go.get("limitSeconds"));
        // The export runs on the service, so the test pumps until the EXPORT_ITEM announcement
        // arrives.
        pump(PrefExportService.class, () -> !items.isEmpty());

        // The server app is asked exactly once, for the one server-side item.
        assertEquals(1, asked.size());
        assertEquals(1, items.size());
        assertEquals("M_Settings2", items.get(0).getStringExtra("mId"));
        assertTrue(items.get(0).getStringExtra("filePath").endsWith("/files/export_pref.csv"));
        List<String> csv = read(new File(app.getFilesDir(), "export_pref.csv"));
        // Each CSV row is id, three zero columns, title and value; the tap sound stored under key
        // 107 as mute is exported as row 10100002.
        assertTrue(csv.contains("\"10100002\",\"0\",\"0\",\"0\",\"Tap sound\",\"mute\""));
        assertTrue(csv.contains("\"10100015\",\"0\",\"0\",\"0\",\"Boot mode\",\"bootModeOff\""));
        assertTrue(csv.contains("\"10100016\",\"0\",\"0\",\"0\",\"SD card slot\",\"true\""));
        assertTrue(csv.contains("\"10100018\",\"0\",\"0\",\"0\",\"" + app.getString(R.string.setting2_title_server_valid)
                + "\",\"false\""));
        // With only lang_fr enabled, the first switchable language is exported as 4.
        assertTrue(csv.contains("\"10100085\",\"0\",\"0\",\"0\",\"Switchable language 1\",\"4\""));
        // The result file must exist and be empty, since no item failed; read throws if the file
        // is missing.
        assertEquals(0, read(new File(app.getFilesDir(), "export_result.csv")).size());
    }

    @Test
    public void exportFailsTheServerItemTheServerDoesNotGive() throws Exception {
        // the server refuses the item, then answers without its lists, then fails the request
        List<Intent> asked = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                asked.add(intent);
                Bundle b = new Bundle();
                // Only the first request gets result 0 with an empty value; later requests carry
                // an empty bundle.
                if (asked.size() == 1) {
                    b.putIntArray("result", new int[] {0});
                    b.putStringArray("itemValue", new String[] {""});
                }
                setResultExtras(b);
                // The third request gets result code -1, so the three runs cover a refusal, an
                // answer without lists and a failed request.
                setResultCode(asked.size() == 3 ? -1 : 0);
            }
        }, new IntentFilter(SERVER + "GET_SERVER_SETTINGS"));
        List<Intent> items = listen(CTL + "EXPORT_ITEM");
        for (int run = 1; run <= 3; run++) {
            ordered(new Intent(CTL + "EXPORT_COMFIRM").putExtra("exportTarget", 1), "limitSeconds");
            // Copied into an effectively final local for the lambda.
            int done = run;
            pump(PrefExportService.class, () -> items.size() == done);
            assertEquals(run, items.size());
            // The file holds exactly one line after every run, so each export rewrites
            // export_result.csv rather than appending: the server row with code 7.
            assertEquals(Arrays.asList("\"10100018\",\"7\",\"" + app.getString(R.string.setting2_title_server_valid) + "\""),
                    read(new File(app.getFilesDir(), "export_result.csv")));
        }
    }

    @Test
    public void importAppliesEachItemOfTheCsvAndReturnsTheSuccessCount() throws Exception {
        app.getSharedPreferences("SoundSettingPreference", Context.MODE_PRIVATE).edit().putString("110", "mute").commit();
        app.getSharedPreferences("lang_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("lang_en", false).putBoolean("lang_fr", true).putBoolean("lang_de", false).commit();
        // rules 1 and 2 on, rule 2 with no ports stored
        String[] rules = app.getResources().getStringArray(R.array.portForwardingCheckBoxKey);
        app.getSharedPreferences("portforwarding_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean(rules[0], true).putBoolean(rules[1], true).commit();
        // The value null makes itemValue a one-element array holding null; only the received
        // intents are checked.
        List<Intent> set = server("SET_SERVER_SETTINGS", null);
        List<Intent> res = listen(CTL + "IMPORT_ITEM_RES");
        List<Intent> ret = listen(CTL + "IMPORT_RETURN");
        // Six lines plus the 27 language rows make 33 items; only the MTU value 99 fails, giving
        // 32 successes and one failure line with code 2.
        File csv = languagesCsv(3, 5, "\"10100002\",\"0\",\"0\",\"0\",\"Tap sound\",\"click_02.ogg\"\n"
                + "\"10100015\",\"0\",\"0\",\"0\",\"Boot mode\",\"bootModeOff\"\n"
                + "\"10100018\",\"0\",\"0\",\"0\",\"Server\",\"false\"\n"
                + "\"10100025\",\"0\",\"0\",\"0\",\"Port 1\",\"8080,80\"\n"
                + "\"10100024\",\"0\",\"0\",\"0\",\"Port 1\",\"true\"\n"
                + "\"10100092\",\"0\",\"0\",\"0\",\"MTU size\",\"99\"\n");
        try {
            Bundle pre = ordered(new Intent(CTL + "IMPORT_PRE_COMFIRM"), "canExport");
            assertEquals(Arrays.asList("M_Settings2"), pre.get("mIdList"));
            assertEquals(Arrays.asList(1), pre.get("canExport"));
            app.sendBroadcast(new Intent(CTL + "IMPORT_ITEM").putExtra("filePath", csv.getPath()));
            pump(PrefImportService.class, () -> !ret.isEmpty());
        } finally {
            csv.delete();
        }

        assertEquals(33, res.get(0).getIntExtra("totalNum", 0));
        assertEquals(32, ret.get(0).getIntExtra("successCount", 0));
        assertEquals(Arrays.asList("\"10100092\",\"2\",\"" + app.getString(R.string.setting2_title_mtu_size) + "\""),
                read(new File(app.getFilesDir(), "import_result.csv")));
        assertFalse(app.getSharedPreferences("set", Context.MODE_PRIVATE).getBoolean("BOOT_MODE", true));
        // The server item from the CSV reaches the server app as the string false.
        assertArrayEquals(new String[] {"false"}, set.get(0).getStringArrayExtra("itemValue"));
        assertEquals("8080,80", app.getSharedPreferences("portforwarding_preferences", Context.MODE_PRIVATE)
                .getString(app.getResources().getStringArray(R.array.portForwardingInOutPortKey)[0], null));
        SharedPreferences lang = app.getSharedPreferences("lang_preferences", Context.MODE_PRIVATE);
        // Import values 3 and 5 for the first two languages leave lang_en and lang_de on and
        // lang_fr off.
        assertTrue(lang.getBoolean("lang_en", false) && lang.getBoolean("lang_de", false) && !lang.getBoolean("lang_fr", true));
        assertEquals("3,5", controller().getProperty("select_lang"));
        // Keeps the MELODY_SETTING map of the last audio broadcast sent.
        HashMap<?, ?> melodies = null;
        for (Intent sent : Shadows.shadowOf(app).getBroadcastIntents()) {
            if ("com.android.media.SET_AUDIO_SETTING".equals(sent.getAction())) {
                melodies = (HashMap<?, ?>) sent.getSerializableExtra("MELODY_SETTING");
            }
        }
        // Key 107 takes the imported tap sound, 110 keeps the mute stored before the import, and
        // 114, never set by the test, reads tone.
        assertEquals("click_02.ogg", melodies.get(107));
        assertEquals("mute", melodies.get(110));
        assertEquals("tone", melodies.get(114));

        // a second import through the same running service sets the languages of its own file
        Callable<Boolean> allLanguages = () -> ret.stream().anyMatch(r -> r.getIntExtra("successCount", 0) == 27);
        // First language 4 and no second language, so only lang_fr should end up on and
        // select_lang becomes 4.
        csv = languagesCsv(4, 0, "");
        try {
            app.sendBroadcast(new Intent(CTL + "IMPORT_ITEM").putExtra("filePath", csv.getPath()));
            pump(PrefImportService.class, allLanguages);
        } finally {
            csv.delete();
        }
        assertTrue(allLanguages.call());
        // answered once, though its thread ends after its last result
        Thread.sleep(300);
        // Delivers any IMPORT_RETURN posted after the sleep; exactly two returns means one per
        // import.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ret.size());
        assertTrue(lang.getBoolean("lang_fr", false) && !lang.getBoolean("lang_en", true) && !lang.getBoolean("lang_de", true));
        assertEquals("4", controller().getProperty("select_lang"));
    }

    @Test
    public void importReportsEachItemThatFails() throws Exception {
        app.getSharedPreferences("lang_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("lang_en", false).putBoolean("lang_fr", true).commit();
        // the server app refuses
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every SET_SERVER_SETTINGS request fails with result code -1.
                setResultCode(-1);
            }
        }, new IntentFilter(SERVER + "SET_SERVER_SETTINGS"));
        List<Intent> ret = listen(CTL + "IMPORT_RETURN");
        File result = new File(app.getFilesDir(), "import_result.csv");

        // an unknown second language and the server item fail on their own
        File csv = languagesCsv(3, 99, "\"10100018\",\"0\",\"0\",\"0\",\"Server\",\"true\"\n");
        try {
            app.sendBroadcast(new Intent(CTL + "IMPORT_ITEM").putExtra("filePath", csv.getPath()));
            pump(PrefImportService.class, () -> ret.size() == 1);
        } finally {
            csv.delete();
        }
        assertEquals(26, ret.get(0).getIntExtra("successCount", 0));
        List<String> failed = read(result);
        assertEquals(2, failed.size());
        assertTrue(failed.contains("\"10100018\",\"6\",\"" + app.getString(R.string.setting2_title_server_valid) + "\""));
        assertTrue(failed.contains("\"10100086\",\"2\",\"Switchable language 2\""));
        // The valid first language 3 is still applied even though language 2 failed.
        assertTrue(app.getSharedPreferences("lang_preferences", Context.MODE_PRIVATE).getBoolean("lang_en", false));

        // languages 1 and 3 without 2: the set is incomplete and both fail
        csv = File.createTempFile("pref-import", ".csv");
        try (FileWriter w = new FileWriter(csv)) {
            // Rows 10100085 and 10100087 are the first and third language ids that languagesCsv
            // writes.
            w.write("\"10100085\",\"0\",\"0\",\"0\",\"Language\",\"4\"\n"
                    + "\"10100087\",\"0\",\"0\",\"0\",\"Language\",\"0\"\n");
        }
        try {
            app.sendBroadcast(new Intent(CTL + "IMPORT_ITEM").putExtra("filePath", csv.getPath()));
            pump(PrefImportService.class, () -> ret.size() == 2);
        } finally {
            csv.delete();
        }
        assertEquals(0, ret.get(1).getIntExtra("successCount", 0));
        // Two failure lines again, one per row of the second file, so the file from the first
        // import was replaced.
        assertEquals(2, read(result).size());
    }

    /** A CSV of the given lines and the 27 switchable languages as an export writes them: the two given, then none. */
    private static File languagesCsv(int first, int second, String lines) throws Exception {
        File csv = File.createTempFile("pref-import", ".csv");
        try (FileWriter w = new FileWriter(csv)) {
            w.write(lines);
            for (int i = 1; i <= 27; i++) {
                // Ids run 10100085 to 10100089 for i from 1 to 5, then 10100099 to 10100120 for i
                // from 6 to 27 (i equal to 6 gives 10100093 plus 6); 10100090 to 10100098,
                // including MTU size 10100092, are skipped.
                w.write("\"" + (i <= 5 ? 10100084 + i : 10100093 + i) + "\",\"0\",\"0\",\"0\",\"Language\",\""
                        + (i == 1 ? first : i == 2 ? second : 0) + "\"\n");
            }
        }
        return csv;
    }

    @Test
    public void smcReportGoesOutOnceEveryPackageHasCompletedAndInChunks() throws Exception {
        // The server answers true, which appears in the report's server row.
        server("GET_SERVER_SETTINGS", "true");
        // two other packages: each names itself on the ask, writes its rows and completes at once
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long id = intent.getLongExtra("SMC_ID", 0);
                for (String pkg : new String[] {"com.example.alpha", "com.example.beta"}) {
                    // getResultExtras(true) returns the ordered broadcast's extras, so the list
                    // must already be there; each package adds itself, then writes its rows.
                    getResultExtras(true).getStringArrayList("PACKAGE_NAME_LIST").add(pkg);
                    // 60 rows per package, with the loop index as title suffix, value and order
                    // number, and default 0.
                    for (int i = 0; i < 60; i++) {
                        ContentValues row = new ContentValues();
                        row.put("smc_id", id);
                        row.put("package_name", pkg);
                        row.put("title", "Item " + i);
                        row.put("default_value", "0");
                        row.put("value", String.valueOf(i));
                        row.put("order_number", i);
                        context.getContentResolver().insert(Settings2Provider.Smc.CONTENT_URI, row);
                    }
                    // Each package signals completion for the same SMC_ID right after writing its
                    // rows.
                    context.sendBroadcast(new Intent(S2 + "GET_SMC_COMPLETE").putExtra("SMC_ID", id)
                            .putExtra("PACKAGE_NAME", pkg));
                }
            }
        }, new IntentFilter(S2 + "GET_SMC_ASK"));

        smcRequest("1", "0");
        Properties state = controller();
        // smc_report_sent has the form sent/total.
        String[] sent = state.getProperty("smc_report_sent").split("/");
        assertEquals("100", sent[0]);
        String first = state.getProperty("smc_report");
        // The first chunk holds the first 100 lines and opens with the alpha header, then its rows
        // as title, default and value.
        assertTrue(first, first.startsWith("com.example.alpha,*****************************,*************\nItem 0,0,0\n"));
        // Both packages completed, so no No Response line appears.
        assertFalse(first.contains("No Response"));

        smcRequest("1", "1");
        state = controller();
        // After the second request every line has been sent: both numbers equal the first total.
        assertEquals(sent[1] + "/" + sent[1], state.getProperty("smc_report_sent"));
        String report = state.getProperty("smc_report");
        assertTrue(report, report.contains("\njp.co.velralio.advop.settings2,*****************************,*************\n"));
        assertTrue(report, report.contains("\n  Tap sound,tone,tone\n"));
        assertTrue(report, report.contains("\n    " + app.getString(R.string.setting2_title_server_valid) + ",true,true\n"));
        // split drops trailing empty strings, so the line count ignores blank lines at the end of
        // the report.
        assertEquals(Integer.parseInt(sent[1]), report.split("\n").length);
    }

    @Test
    public void smcType0PutsTheLateEmmcAnswerInItsReservedPlace() throws Exception {
        // The server answers 55101 for every setting asked, which shows up as the server port
        // number.
        server("GET_SERVER_SETTINGS", "55101");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle b = new Bundle();
                b.putString("MINIMUM", "1");
                b.putString("MAXIMUM", "9");
                b.putString("AVERAGE", "5");
                // The eMMC receiver supplies minimum 1, maximum 9 and average 5 in the result
                // extras.
                setResultExtras(b);
            }
        }, new IntentFilter("jp.co.velralio.advop.monitorservice.GET_EMMC_ERASED_BLOCK_COUNT"));
        smcRequest("0", "0");
        String report = controller().getProperty("smc_report");
        // Report rows are title, default and value, indented by level; the rule's port line is
        // empty when no ports are stored.
        assertTrue(report, report.contains("\n  Rule 20,false,false\n    Input port_output port,,\n"));
        assertTrue(report, report.contains("\n    Server port number,55101,55101\n"));
        // The eMMC values fill the third column under their heading and sit just before LCD info.
        assertTrue(report, report.contains("\neMMC erased block count,,\n  Minimum,,1\n  Maximum,,9\n"
                + "  Average,,5\n  LCD info,,"));
        // The type 0 report ends with a blank line.
        assertTrue(report, report.endsWith("\n\n"));

        // a cancel, then a completion that carries no request's id, is ignored
        HashMap<String, Object> cancel = new HashMap<>();
        cancel.put("smc_type", "0");
        cancel.put("exec_req", "2");
        app.sendBroadcast(new Intent("jp.co.velralio.advop.monitorservice.DID_CHANGE_RESOURCE.SmcChReportReq")
                .putExtra("RESOURCE_OBJECT", cancel));
        // SMC_ID 0 with this app's own package name.
        app.sendBroadcast(new Intent(S2 + "GET_SMC_COMPLETE").putExtra("SMC_ID", 0L)
                .putExtra("PACKAGE_NAME", app.getPackageName()));
        int[] rounds = {0};
        // done is false on its first call and true on its second, so exactly one round runs to
        // deliver these broadcasts and any start they cause; the test passes if that round throws
        // nothing.
        pump(SmcReportService.class, () -> rounds[0]++ > 0);
    }

    /** Asks for the report as the monitor service does and waits for the next chunk at the controller. */
    private void smcRequest(String type, String exec) throws Exception {
        // Null before any chunk is sent; Objects.equals handles null, so a first chunk also counts
        // as a change.
        String before = controller().getProperty("smc_report_sent");
        HashMap<String, Object> req = new HashMap<>();
        req.put("smc_type", type);
        req.put("exec_req", exec);
        app.sendBroadcast(new Intent("jp.co.velralio.advop.monitorservice.DID_CHANGE_RESOURCE.SmcChReportReq")
                .putExtra("RESOURCE_OBJECT", req));
        pump(SmcReportService.class, () -> !Objects.equals(before, controller().getProperty("smc_report_sent")));
        synchronized (service.get()) {
            // the sending thread holds the service until the controller has stored the chunk
        }
    }

    /**
     * Registers a receiver that answers every request on the given server action with result 1 and
     * the one value, and returns the list of requests received.
     */
    private List<Intent> server(String action, String value) {
        List<Intent> got = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
                Bundle b = new Bundle();
                b.putIntArray("result", new int[] {1});
                b.putStringArray("itemValue", new String[] {value});
                setResultExtras(b);
            }
        }, new IntentFilter(SERVER + action));
        return got;
    }

    /** Sends an ordered broadcast with the lists the import/export service hands round, returns the result. */
    private Bundle ordered(Intent intent, String countList) {
        // The initial extras carry empty lists for the receivers to append to: mIdList, the given
        // count list and totalNum.
        Bundle lists = new Bundle();
        lists.putStringArrayList("mIdList", new ArrayList<String>());
        lists.putIntegerArrayList(countList, new ArrayList<Integer>());
        lists.putIntegerArrayList("totalNum", new ArrayList<Integer>());
        Bundle[] result = new Bundle[1];
        // The final receiver runs last and keeps the extras as the receivers left them; a
        // one-element array lets the anonymous class store it.
        app.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result[0] = getResultExtras(true);
            }
        }, null, 0, null, lists);
        // Delivers the ordered broadcast, including the final receiver, before the result is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    /** Runs each start of the service on its one instance, as Android would, until done() or 10 s. */
    private void pump(Class<? extends Service> type, Callable<Boolean> done) throws Exception {
        // On timeout the loop just ends; the caller's assertions then fail.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            // Delivers pending broadcasts first, since they may start the service.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            for (Intent start; (start = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
                // Every start in one call must target the given service class.
                assertEquals(type.getName(), start.getComponent().getClassName());
                if (service == null) {
                    service = Robolectric.buildService(type, start).create();
                }
                service.withIntent(start).startCommand(0, ++startId);
            }
            // Delivers what the service posted; the sleep then gives its background threads time
            // to progress before done is checked again.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * Registers a receiver that records each intent on the action, and returns that live list.
     */
    private List<Intent> listen(String action) {
        List<Intent> got = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter(action));
        return got;
    }

    /**
     * Reloads the file on every call so values written since the last read are seen.
     */
    private Properties controller() throws Exception {
        Properties state = new Properties();
        try (InputStream in = new FileInputStream(controller)) {
            state.load(in);
        }
        return state;
    }

    /**
     * Reads all lines as UTF-8; throws if the file does not exist.
     */
    private static List<String> read(File file) throws Exception {
        return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
    }
}
