/*
 * Robolectric tests that send the broadcasts the device's other apps send and check how the
 * network receivers answer. Port-forwarding rules go through ordered broadcasts whose final result
 * is collected by a last receiver. Machine and controller network requests go out as plain
 * broadcasts and are answered by result broadcasts, and a monitor change notice is forwarded.
 * Controller state is faked by writing a properties file and pointing the "cats.controller" system
 * property at it; the @After method clears that property.
 */
package jp.co.velralio.advop.settings2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Properties;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The network receivers, sent what the device's other apps send. */
@RunWith(RobolectricTestRunner.class)
public class NetworkReceiverTest {

    /**
     * Prefix of this package's actions; each test appends the action name.
     */
    private static final String S2 = "jp.co.velralio.advop.settings2.";

    /**
     * Holds the controller state files; JUnit deletes them after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Clears the property so a later test that writes no controller file does not read this test's
     * file.
     */
    @After
    public void forgetController() {
        System.clearProperty("cats.controller");
    }

    /**
     * One enabled udp rule, 8080 to 80, goes into the first of 20 slots. Slot 1 stays empty, with
     * null ports and the default protocol "tcp", and the overall STATE stays false because the add
     * enables only the rule. A config change notice is also sent.
     */
    @Test
    public void portForwardingConfigAddsToFirstFreeRuleAndGetsAll() {
        Intent add = new Intent(S2 + "ADD_PORT_FORWARDING_CONFIG").putExtra("EACH_STATE", true)
                .putExtra("INPUT_PORT", "8080").putExtra("OUTPUT_PORT", "80").putExtra("PROTOCOL", "udp");
        assertEquals(0, ordered(add).getInt("code"));
        Bundle got = ordered(new Intent(S2 + "GET_PORT_FORWARDING_CONFIG"));
        assertEquals(0, got.getInt("code"));
        assertFalse(got.getBoolean("STATE"));
        assertEquals(20, got.getBooleanArray("EACH_STATE").length);
        assertTrue(got.getBooleanArray("EACH_STATE")[0]);
        assertFalse(got.getBooleanArray("EACH_STATE")[1]);
        assertEquals("8080", got.getStringArray("INPUT_PORT")[0]);
        assertEquals("80", got.getStringArray("OUTPUT_PORT")[0]);
        assertEquals("udp", got.getStringArray("PROTOCOL")[0]);
        assertEquals("tcp", got.getStringArray("PROTOCOL")[1]);
        assertNull(got.getStringArray("INPUT_PORT")[1]);
        assertTrue(broadcast(S2 + "PORT_FORWARDING_CONFIG_CHANGE", 0) != null);
    }

    /**
     * The tcp range 1000:1010 takes slot 0. Port 1005 on tcp falls inside it and gets -1, while
     * the same port on udp is accepted into slot 1. Port 70000, the reversed range 2000:1999,
     * protocol icmp and a missing OUTPUT_PORT each get -1 and take no slot, so slot 2 stays null.
     */
    @Test
    public void portForwardingConfigRefusesBadOrOverlappingRules() {
        Intent add = new Intent(S2 + "ADD_PORT_FORWARDING_CONFIG").putExtra("EACH_STATE", true)
                .putExtra("INPUT_PORT", "1000:1010").putExtra("OUTPUT_PORT", "80").putExtra("PROTOCOL", "tcp");
        assertEquals(0, ordered(add).getInt("code"));
        assertEquals(-1, ordered(new Intent(add).putExtra("INPUT_PORT", "1005")).getInt("code"));
        assertEquals(0, ordered(new Intent(add).putExtra("INPUT_PORT", "1005").putExtra("PROTOCOL", "udp"))
                .getInt("code"));
        assertEquals(-1, ordered(new Intent(add).putExtra("INPUT_PORT", "70000")).getInt("code"));
        assertEquals(-1, ordered(new Intent(add).putExtra("INPUT_PORT", "2000:1999")).getInt("code"));
        assertEquals(-1, ordered(new Intent(add).putExtra("INPUT_PORT", "2000").putExtra("PROTOCOL", "icmp"))
                .getInt("code"));
        // Copies the request and drops one extra, keeping the rest unchanged.
        Intent noOutput = new Intent(add);
        noOutput.removeExtra("OUTPUT_PORT");
        assertEquals(-1, ordered(noOutput).getInt("code"));
        String[] ports = ordered(new Intent(S2 + "GET_PORT_FORWARDING_CONFIG")).getStringArray("INPUT_PORT");
        assertArrayEquals(new String[] { "1000:1010", "1005", null }, new String[] { ports[0], ports[1], ports[2] });
    }

    /**
     * Serial and model written to the fake controller must come back in the result broadcast, with
     * RESULT true.
     */
    @Test
    public void machineInfoRequestAnswersSerialAndModel() throws Exception {
        controller("machine_serial", "E123456789", "pnp_model", "MP C3004");
        app.sendBroadcast(new Intent(S2 + "GET_MACHINE_INFO")
                .putExtra("GET_MACHINE_SERIAL", true).putExtra("GET_PNP_MODEL", true));
        idleMainLooper();
        Intent result = broadcast(S2 + "GET_MACHINE_INFO_RESULT", 5000);
        assertTrue(result.getBooleanExtra("RESULT", false));
        assertEquals("E123456789", result.getStringExtra("MACHINE_SERIAL"));
        assertEquals("MP C3004", result.getStringExtra("PNP_MODEL"));
    }

    /**
     * With recv_event "1" and all fields in the controller file, the result is 0 and each field
     * comes back. Default values of 9 match no expected value, so a missing extra fails.
     */
    @Test
    public void controllerNetworkInfoRequestAnswersThroughItsService() throws Exception {
        controller("recv_event", "1", "ipv4_enable", "1", "ipv4_addr", "10.0.0.5",
                "mac_addr", "00:11:22:33:44:55", "host_name", "mfp", "domain_name", "example.org");
        Intent result = requestNetworkInfo();
        assertEquals(0, result.getIntExtra("result", 9));
        assertEquals(1, result.getIntExtra("ipv4_enable", 9));
        assertEquals("10.0.0.5", result.getStringExtra("ipv4_addr"));
        assertEquals("00:11:22:33:44:55", result.getStringExtra("mac_addr"));
        assertEquals("mfp", result.getStringExtra("host_name"));
        assertEquals("example.org", result.getStringExtra("domain_name"));
    }

    /**
     * recv_event "1" with no other fields gives -1. recv_event "0" gives -2 and no address even
     * though the fields are present. The broadcast record is cleared in between because broadcast
     * returns the oldest match, which would otherwise be the first request's result.
     */
    @Test
    public void controllerNetworkInfoRequestReportsNoAnswerAndNotReceived() throws Exception {
        controller("recv_event", "1");
        assertEquals(-1, requestNetworkInfo().getIntExtra("result", 9));
        shadowOf(app).clearBroadcastIntents();
        controller("recv_event", "0", "ipv4_enable", "1", "ipv4_addr", "10.0.0.5",
                "mac_addr", "00:11:22:33:44:55", "host_name", "mfp", "domain_name", "example.org");
        Intent result = requestNetworkInfo();
        assertEquals(-2, result.getIntExtra("result", 9));
        assertFalse(result.hasExtra("ipv4_addr"));
    }

    /**
     * The monitor service's notice carries a HashMap of strings; the forwarded notify broadcast
     * must hold the same fields, with ipv4_enable read as the int 1.
     */
    @Test
    public void networkInfoChangeIsForwarded() {
        HashMap<String, String> info = new HashMap<String, String>();
        info.put("recv_event", "1");
        info.put("ipv4_enable", "1");
        info.put("ipv4_addr", "10.0.0.7");
        info.put("mac_addr", "00:11:22:33:44:66");
        info.put("host_name", "mfp2");
        info.put("domain_name", "example.net");
        app.sendBroadcast(new Intent("jp.co.velralio.advop.monitorservice.DID_CHANGE_RESOURCE.NetworkInfo")
                .putExtra("RESOURCE_OBJECT", info));
        idleMainLooper();
        Intent notify = broadcast(S2 + "NOTIFY_CONTROLLER_NETWORK_INFO", 0);
        assertEquals(1, notify.getIntExtra("ipv4_enable", 9));
        assertEquals("10.0.0.7", notify.getStringExtra("ipv4_addr"));
        assertEquals("00:11:22:33:44:66", notify.getStringExtra("mac_addr"));
        assertEquals("mfp2", notify.getStringExtra("host_name"));
        assertEquals("example.net", notify.getStringExtra("domain_name"));
    }

    /** Sends GET_CONTROLLER_NETWORK_INFO and starts the service as the receiver asks. */
    private Intent requestNetworkInfo() throws Exception {
        // The receiver only starts the service. Robolectric records startService without running
        // it, so the test builds the service from the recorded intent and runs onStartCommand
        // itself.
        app.sendBroadcast(new Intent(S2 + "GET_CONTROLLER_NETWORK_INFO"));
        idleMainLooper();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ControllerNetworkInfoRequestService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(ControllerNetworkInfoRequestService.class, start).create().startCommand(0, 1);
        return broadcast(S2 + "GET_CONTROLLER_NETWORK_INFO_RESULT", 5000);
    }

    /** Sends an ordered broadcast and returns the result extras, with the result code as "code". */
    private Bundle ordered(Intent intent) {
        // Filled by the final receiver with the result extras and code left after every receiver
        // has run. The initial code of 99 stays when no receiver sets one, so it cannot be
        // mistaken for 0 or -1.
        final Bundle result = new Bundle();
        app.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result.putAll(getResultExtras(true));
                result.putInt("code", getResultCode());
            }
        }, null, 99, null, null);
        // Ordered delivery is queued on the main looper; idling runs every receiver and the final
        // one before the bundle is returned.
        idleMainLooper();
        return result;
    }

    /**
     * Polls the recorded broadcasts every 20 ms until a match appears or waitMillis passes; with 0
     * it looks exactly once. It returns the oldest match, and fails the test on timeout or
     * interrupt.
     */
    private Intent broadcast(String action, long waitMillis) {
        long end = System.currentTimeMillis() + waitMillis;
        do {
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                if (action.equals(intent.getAction())) {
                    return intent;
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        } while (System.currentTimeMillis() < end);
        fail("no " + action);
        return null;
    }

    /**
     * Takes alternating keys and values, so an odd count throws ArrayIndexOutOfBoundsException.
     * Each call writes a new file and repoints the property, so only the latest call counts.
     */
    private void controller(String... keyValues) throws Exception {
        Properties state = new Properties();
        for (int i = 0; i < keyValues.length; i += 2) {
            state.setProperty(keyValues[i], keyValues[i + 1]);
        }
        File file = tmp.newFile();
        try (OutputStream out = new FileOutputStream(file)) {
            state.store(out, null);
        }
        System.setProperty("cats.controller", file.getPath());
    }
}
