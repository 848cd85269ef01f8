/*
 * Shows or hides the admin and service port forwarding sub-screens from authority values stored in
 * the "auth" preferences. onStart reloads cerSetting, cerState and ticket, getHashMap turns them
 * into one visibility flag per entry of the portforwardingShows resource, and
 * showPortForwardingPreferences adds or removes the matching sub-screen under
 * portForwardingScreen. Because this runs on every start, visibility follows authority values
 * changed while the activity was stopped.
 */
package jp.co.velralio.advop.settings2;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.MenuItem;

import java.math.BigInteger;
import java.util.HashMap;

/**
 * Activity to display Port Forwarding Setting items.
 */
public class PortforwardingSettings extends PreferenceActivity {

    static final String TAG = "settings2:Portforwarding";

    private PreferenceScreen preferenceScreen;
    private PreferenceScreen preferenceAdminScreen;
    private PreferenceScreen preferenceServiceScreen;

    private SharedPreferences sharedPreferences;

    private String[] portforwardingShows;

    private int cerState;
    private int cerSetting;
    private int ticket;

    /**
     * Bit masks over the authority values: the low four bits, bit 7 (0x80) and bit 8 (0x100).
     */
    private static final int ADMIN_BIT_SETTING = 0x0000000f; // 00000000 00000000
                                                             // 00000000
                                                             // 00001111
    private static final int SERVICE_BIT_SETTING = 0x00000080; // 00000000 00000000
                                                               // 00000000
                                                               // 10000000
    private static final int DESIGNER_BIT_SETTING = 0x00000100; // 00000000
                                                                // 00000000
                                                                // 00000001
                                                                // 00000000
    private HashMap<Integer, Boolean> hashMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        addPreferencesFromResource(R.xml.portforwarding);

        portforwardingShows = getResources().getStringArray(
                R.array.portforwardingShows);

        // Missing keys in this file read as 0 in onStart.
        sharedPreferences = getSharedPreferences("auth", MODE_PRIVATE);

        preferenceScreen = (PreferenceScreen) findPreference("portForwardingScreen");

        preferenceAdminScreen = (PreferenceScreen) findPreference("portForwardingAdminScreen");
        preferenceServiceScreen = (PreferenceScreen) findPreference("portForwardingServiceScreen");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean result = false;
        switch (id) {
        case android.R.id.home:
            finish();
            result = true;
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }
        return result;
    }

    @Override
    protected void onStart() {
        super.onStart();
        cerSetting = sharedPreferences.getInt("cerSetting", 0);
        cerState = sharedPreferences.getInt("cerState", 0);
        ticket = sharedPreferences.getInt("ticket", 0);

        Log.d(TAG, "cerState:" + Integer.toBinaryString(cerState));
        Log.d(TAG, "cerSetting:" + Integer.toBinaryString(cerSetting));

        showPortForwardingPreferences();
    }

    public HashMap<Integer, Boolean> getHashMap(int cerSetting_t,
            int cerState_t, int ticket_t) {
        // if a designer has logged in with authority
        if (Util.compareBit(Util.Bit.BIT_AUTH_USER, cerSetting_t, cerState_t, 1, 2)
                && ticket_t > 0) {
            // if designer's authority is same as admin's authority
            if ((cerState_t & ADMIN_BIT_SETTING) == ADMIN_BIT_SETTING) {
                cerState_t = cerState_t & cerSetting_t;
            }
        }

        // if a service has logged in with authority
        if ((cerState_t & (SERVICE_BIT_SETTING | DESIGNER_BIT_SETTING)) < (SERVICE_BIT_SETTING | DESIGNER_BIT_SETTING)) {
            cerState_t = cerState_t | (~(SERVICE_BIT_SETTING | DESIGNER_BIT_SETTING));
        }

        HashMap<Integer, Boolean> hashmap = new HashMap<Integer, Boolean>();
        // The binary string "111111111" parses to 511, a mask of the low nine bits.
        int num = Integer.valueOf(new BigInteger("111111111", 2).toString());
        // Within the low nine bits this holds the bits clear in the state; after the step above
        // only bits 7 and 8 can remain, so for a state of 0x80 only bit 8 stays set.
        int cerState_contrary = num ^ cerState_t;
        Log.i(TAG, Integer.toBinaryString(num) + "^" + "cerState"
                + Integer.toBinaryString(cerState_t) + "=" + "cerState_contrary"
                + Integer.toBinaryString(cerState_contrary));

        for (int key = 0; key < portforwardingShows.length; key++) {
            String string_num = portforwardingShows[key];
            // Each resource entry is a binary string read as a bit mask; the entry is shown when
            // it shares a bit with cerState_contrary.
            String string_show = new BigInteger(string_num, 2).toString();
            int show = Integer.valueOf(string_show);

            // if enable Administrator Authentication
            if (Util.compareBit(Util.Bit.BIT_AUTH_USER, cerSetting_t, cerState_t, 1, 2)) {
                // if admin's authority is same as designer's authority, and a
                // designer has logged in.
                if (cerSetting_t == cerState_t && ticket_t == 0) {
                    hashmap.put(key, false);
                } else {
                    // calculate the result of show & contrary machine
                    // configration
                    int result = cerState_contrary & show;
                    // if the result > 0,then true
                    if (result > 0) {
                        hashmap.put(key, true);
                    } else {
                        hashmap.put(key, false);
                    }
                }
            } else {
                // calculate the result of show & contrary machine configration
                int result = cerState_contrary & show;
                // if the result > 0,then true
                if (result > 0) {
                    hashmap.put(key, true);
                } else {
                    hashmap.put(key, false);
                }
            }
        }
        return hashmap;
    }

    private void showPortForwardingPreferences() {
        Preference[] preferences = { preferenceAdminScreen,
                preferenceServiceScreen };
        hashMap = getHashMap(cerSetting, cerState, ticket);
        // The map key indexes the preferences array, so key 0 drives the admin screen and key 1
        // the service screen.
        for (int key = 0; key < hashMap.size(); key++) {
            if (hashMap.get(key) == true) {
                // Each start re-adds or removes the screen, so a screen hidden earlier can
                // reappear when the flags change.
                preferenceScreen.addPreference(preferences[key]);
            } else {
                preferenceScreen.removePreference(preferences[key]);
            }
        }
    }
}
