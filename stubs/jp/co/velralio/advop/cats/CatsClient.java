/*
 * Stand-in for the device controller's client library, which cannot be had here.
 * One controller state per process: a java.util.Properties loaded at first use from the file
 * that the system property "cats.controller" names (loaded again when it names another file).
 * What only the controller knows is read from that state; a value that is not there throws
 * IOException, as a controller that does not answer. What the app sends is stored there (and
 * written back to the file), and the matching reads return it.
 */
package jp.co.velralio.advop.cats;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Properties;

import jp.co.velralio.advop.cats.resources.BuzzerSetting;
import jp.co.velralio.advop.cats.resources.LangCodeResult;
import jp.co.velralio.advop.cats.resources.NetworkInfo;
import jp.co.velralio.advop.cats.resources.Sysparam;
import jp.co.velralio.advop.flairclient.event.Response;

public class CatsClient {

    private static final String STATE_FILE_PROPERTY = "cats.controller";
    private static Properties sState;
    private static String sStateFile;

    private final int mTimeoutMillis;

    public CatsClient() {
        this(0);
    }

    public CatsClient(int timeoutMillis) {
        mTimeoutMillis = timeoutMillis;
    }

    private static synchronized Properties state() throws IOException {
        String file = System.getProperty(STATE_FILE_PROPERTY);
        if (sState == null || (file != null && !file.equals(sStateFile))) {
            sState = new Properties();
            sStateFile = file;
            if (file != null) {
                try (InputStream in = new FileInputStream(file)) {
                    sState.load(in);
                }
            }
        }
        return sState;
    }

    private static synchronized String read(String key) throws IOException {
        String value = state().getProperty(key);
        if (value == null) {
            throw new IOException("controller did not answer: " + key);
        }
        return value;
    }

    private static synchronized void store(String key, String value) throws IOException {
        Properties state = state();
        state.setProperty(key, value);
        if (sStateFile != null) {
            try (OutputStream out = new FileOutputStream(sStateFile)) {
                state.store(out, null);
            }
        }
    }

    public String getMachineSerial() throws IOException {
        return read("machine_serial");
    }

    public Sysparam getSysparam() throws IOException {
        return new Sysparam(read("pnp_model"));
    }

    public NetworkInfo getMachineNetworkInfo() throws IOException {
        HashMap<String, String> map = new HashMap<String, String>();
        for (String key : NetworkInfo.KEYS) {
            map.put(key, read(key));
        }
        return new NetworkInfo(map);
    }

    public LangCodeResult setLangCode(int langCode) throws IOException {
        store("lang_code", String.valueOf(langCode));
        return new LangCodeResult(LangCodeResult.RESULT_OK);
    }

    public Response setSelectLang(int[] langCodes) throws IOException {
        StringBuilder codes = new StringBuilder();
        for (int code : langCodes) {
            codes.append(codes.length() > 0 ? "," : "").append(code);
        }
        store("select_lang", codes.toString());
        return new Response(Response.RESPONSE_OK);
    }

    public BuzzerSetting sendBuzzerSetting(int set, int value) throws IOException {
        return buzzer("buzzer_volume", set, value);
    }

    public BuzzerSetting sendJobEndBuzzerSetting(int set, int value) throws IOException {
        return buzzer("jobend_buzzer", set, value);
    }

    public BuzzerSetting sendLostBuzzerSetting(int set, int value) throws IOException {
        return buzzer("lost_buzzer", set, value);
    }

    public BuzzerSetting sendWarmupBuzzerSetting(int set, int value) throws IOException {
        return buzzer("warmup_buzzer", set, value);
    }

    private BuzzerSetting buzzer(String key, int set, int value) throws IOException {
        if (set == 1) {
            store(key, String.valueOf(value));
        }
        return new BuzzerSetting(Integer.parseInt(read(key)));
    }

    public Response sendSmcReport(int type, int totalNum, int sentNum, String data)
            throws IOException {
        String sent = state().getProperty("smc_report", "");
        store("smc_report", sent + data);
        store("smc_report_sent", sentNum + "/" + totalNum);
        return new Response(Response.RESPONSE_OK);
    }
}
