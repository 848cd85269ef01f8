/*
 * Manages a fixed number of port forwarding slots stored in the "portforwarding_preferences" file,
 * each with an on/off switch, an in/out port text and a protocol list. onCreate loads the per-slot
 * key arrays and inflates the screens, then initialize reads the stored values into summaries and
 * attaches validators to the switch and the port text. While the activity is resumed,
 * onSharedPreferenceChanged refreshes the affected slot's pieces, rebuilds every slot screen
 * summary and broadcasts PORT_FORWARDING_CONFIG_CHANGE when a switch changes. A slot that is on
 * locks its port and protocol fields, and a slot can only be switched on when its first port range
 * does not overlap another slot that is on with the same protocol.
 */
package jp.co.velralio.advop.settings2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

public class PortforwardingServiceSettings extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    static final String TAG = "settings2:PortforwardingServiceSettings";

    static final String PORTFORWARDING_PREFNAME = "portforwarding_preferences";

    /**
     * Number of slots; every key array loaded in onCreate is indexed 0 to PORT_CONFIG_NUM-1, so
     * each must hold at least this many entries.
     */
    static final int PORT_CONFIG_NUM = 20;

    private SharedPreferences preferences;
    private PreferenceScreen[] preferenceScreen = new PreferenceScreen[PORT_CONFIG_NUM];
    /**
     * Per-slot text pieces that setPreferenceScreenSummary joins into each slot screen's summary;
     * they are cached so a change to one piece can rebuild the whole line without rereading the
     * others.
     */
    private String[] checkboxSummary = new String[PORT_CONFIG_NUM];
    private String[] inoutportSummary = new String[PORT_CONFIG_NUM];
    private String[] protocolSummary = new String[PORT_CONFIG_NUM];
    /**
     * Edit boxes of the port dialogs, kept so stored or normalized values can be written back into
     * them.
     */
    private EditText[] inoutportEditText = new EditText[PORT_CONFIG_NUM];

    /**
     * Per-slot preference keys from resources; index i in each of these four arrays names the same
     * slot.
     */
    private String[] port_screen_key;
    private String[] port_checkbox_key;
    private String[] port_inoutport_key;
    private String[] port_protocol_key;

    private static final String INTENT_ACTION_PORT_FORWARDING_CONFIG_CHANGE = "jp.co.velralio.advop.settings2.PORT_FORWARDING_CONFIG_CHANGE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        port_screen_key = getResources().getStringArray(
                R.array.portForwardingScreenKey);
        port_checkbox_key = getResources().getStringArray(
                R.array.portForwardingCheckBoxKey);
        port_inoutport_key = getResources().getStringArray(
                R.array.portForwardingInOutPortKey);
        port_protocol_key = getResources().getStringArray(
                R.array.portForwardingProtocolKey);

        // Must run before addPreferencesFromResource so the inflated preferences read and persist
        // to the same file that the preferences field reads.
        getPreferenceManager().setSharedPreferencesName(PORTFORWARDING_PREFNAME);

        preferences = getSharedPreferences(PORTFORWARDING_PREFNAME, MODE_PRIVATE);

        addPreferencesFromResource(R.xml.portforwardinglist);

        // Needs the key arrays and the inflated preference tree, so it has to come last.
        initialize();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean result = false;
        switch (id) {
        // The action bar up arrow closes this screen.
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

    /**
     * initialize.
     * To read a current setting of preferences and display it.
     */
    private void initialize() {

        for (int i = 0; i < PORT_CONFIG_NUM; i++) {
            // A slot that is on locks its port and protocol fields, so they can only be edited
            // after the slot is switched off.
            if (preferences.getBoolean(port_checkbox_key[i], false)) {
                findPreference(port_checkbox_key[i]).setSummary(
                        R.string.setting2_portforwarding_on);
                checkboxSummary[i] = getText(R.string.port_onoff_summary_on)
                        .toString();
                // If Port forwarding is on, disables to change the setting.
                findPreference(port_inoutport_key[i]).setEnabled(false);
                findPreference(port_protocol_key[i]).setEnabled(false);
            } else {
                findPreference(port_checkbox_key[i]).setSummary(
                        R.string.setting2_portforwarding_off);
                checkboxSummary[i] = getText(R.string.port_onoff_summary_off)
                        .toString();
                // If Port forwarding is off, enables to change the setting.
                findPreference(port_inoutport_key[i]).setEnabled(true);
                findPreference(port_protocol_key[i]).setEnabled(true);
            }

            String inoutportValue = preferences.getString(
                    port_inoutport_key[i], "null");
            // Stored ports may carry leading zeros, such as "0080"; the summary and cache hold the
            // normalized form.
            inoutportValue = removeLeadingZero(inoutportValue);
            findPreference(port_inoutport_key[i]).setSummary(inoutportValue);
            inoutportSummary[i] = inoutportValue;
            // If not set the inoutport yet, disable the enabling switch. (if
            // EditText is empty)
            if (TextUtils.isEmpty(inoutportValue)) {
                findPreference(port_checkbox_key[i]).setEnabled(false);
            } else {
                findPreference(port_checkbox_key[i]).setEnabled(true);
            }

            // ListPreference summary
            ListPreference pref = (ListPreference) findPreference(port_protocol_key[i]);
            // getEntry gives the display label of the stored value, not the stored value itself.
            findPreference(port_protocol_key[i]).setSummary(pref.getEntry());
            protocolSummary[i] = pref.getEntry().toString();

            // Sets the PreferenceScreen summary.
            preferenceScreen[i] = (PreferenceScreen) findPreference(port_screen_key[i]);
            setPreferenceScreenSummary(preferenceScreen[i],
                    checkboxSummary[i], inoutportSummary[i],
                    protocolSummary[i]);

            // Each click on a slot screen attaches a dismiss listener to the dialog it opens, so
            // summaries are refreshed when that dialog closes.
            preferenceScreen[i]
                    .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                        // PreferenceScreen On/Off, Input/Output Port No. and
                        // Protocol setting...
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            return screenPreference_OnPreferenceClick(preference);
                        }
                    });

            CheckBoxPreference checkboxPref = (CheckBoxPreference) findPreference(port_checkbox_key[i]);
            // Android calls this listener before the new value is stored; returning false leaves
            // the box unchecked.
            checkboxPref
                    .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        // On/Off value changed...
                        @Override
                        public boolean onPreferenceChange(Preference pref,
                                Object newValue) {
                            boolean result = true;
                            Log.d(TAG,
                                    "Port Forwarding ON/OFF OnPreferenceChange");
                            // if On
                            if ((Boolean) newValue == true) {
                                // Finds the index of the slot that owns this switch; this inner i
                                // shadows the loop variable of initialize.
                                for (int i = 0; i < PORT_CONFIG_NUM; i++) {
                                    if (pref.getKey().equals(
                                            port_checkbox_key[i])) {
                                        String inoutport = preferences
                                                .getString(
                                                        port_inoutport_key[i],
                                                        null);
                                        String protocol = preferences
                                                .getString(
                                                        port_protocol_key[i],
                                                        null);

                                        // Because this slot still reads as off in storage at this
                                        // point, checkDuplicatedPort compares it only with the
                                        // other slots that are on.
                                        if (!checkDuplicatedPort(inoutport,
                                                protocol)) {
                                            displayError(getText(
                                                    R.string.warning_duplicatedport_error)
                                                    .toString());
                                            result = false; // Not accept
                                            break;
                                        }
                                    }
                                }
                            }
                            return result;
                        }
                    });

            EditTextPreference inoutportPref = (EditTextPreference) findPreference(port_inoutport_key[i]);
            inoutportEditText[i] = inoutportPref.getEditText();

            // EditText - Input/Output Port No.
            inoutportPref
                    .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        // Sets the current value of inoutport to edittext.
                        @Override
                        public boolean onPreferenceClick(Preference pref) {
                            // Resets the edit box of every slot, not only the clicked one, to its
                            // cached summary, so text left unsaved in any dialog is replaced.
                            for (int i = 0; i < inoutportEditText.length; i++) {
                                inoutportEditText[i].setText(inoutportSummary[i]);
                            }
                            return true;
                        }
                    });

            inoutportPref
                    .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        // Check if inoutport value format is collect...
                        @Override
                        public boolean onPreferenceChange(Preference pref,
                                Object newValue) {
                            boolean result = true;
                            Log.d(TAG,
                                    "Input/Output Port No. OnPreferenceChange");
                            // In case of "" -> "" (not input)
                            if (((String) newValue).equals("")) {
                            }
                            // if the value format is collect
                            else if (((String) newValue).matches("([0-9]{1,5}+:[0-9]{1,5}+|[0-9]{1,5}+),([0-9]{1,5}+:[0-9]{1,5}+|[0-9]{1,5}+)")) { // accept
                                // The pattern only checks digits, so each part is range-checked
                                // here; "80:90,70000" passes the pattern but fails on 70000.
                                String[] port = ((String) newValue).split(",");
                                for (String s : port) {
                                    if (!checkPortStringFormat(s)) {
                                        displayError(getText(
                                                R.string.warning_format_error)
                                                .toString());
                                        result = false; // Not accept
                                        break;
                                    }
                                }
                            }
                            // illegal value format
                            else { // don't accept
                                displayError(getText(
                                        R.string.warning_format_error)
                                        .toString());
                                result = false;
                            }

                            return result;
                        }
                    });

        }

    }

    /**
     * check whether input value's format is collect or not.
     * The value format # to # or one #
     */
    public static boolean checkPortStringFormat(String port_string) {
        // Accepts "a" or "a:b" where every number is 1 to 65535 and a is not above b; "80:8080"
        // gives true, "9000:80", "0" and "x" give false.
        boolean rc = false;

        // For a single number the array has one element, so the check below compares port[0] with
        // itself and passes.
        String[] inputPort = port_string.split(":");
        int[] port = new int[inputPort.length];
        try {
            for (int i = 0; i < inputPort.length; i++) {
                port[i] = Integer.parseInt(inputPort[i]);
                if (!(port[i] >= 1 && port[i] <= 65535)) {
                    return rc;
                }
            }

            // The 1st value should be less than or equal to the 2nd one.
            if (port[0] <= port[port.length-1]) {
                rc = true;
            }

        } catch (NumberFormatException e) {
            return rc;
        }

        return rc;
    }

    /**
     * Check whether the input value is duplicated with other port forwarding
     * config or not.
     */

    private boolean checkDuplicatedPort(String port_string, String protocol) {

        boolean rc = true;
        int inputPortMin;
        int inputPortMax;
        int reservedPortMin;
        int reservedPortMax;

        // Only the part before the first comma is compared; for "8000:8010,9000" the range is 8000
        // to 8010 and 9000 is ignored.
        String[] inputPort = port_string.split(",")[0].split(":");

        inputPortMin = Integer.parseInt(inputPort[0]);
        inputPortMax = Integer.parseInt(inputPort[inputPort.length-1]);

        for (int i = 0; i < PORT_CONFIG_NUM; i++) {
            // Only slots that are on reserve ports; slots that are off may overlap freely.
            // A slot that is on with no ports stored reserves none.
            String reservedInOutPort = preferences.getString(port_inoutport_key[i], "");
            // An empty stored string is skipped here because splitting it would leave nothing for
            // parseInt.
            if (preferences.getBoolean(port_checkbox_key[i], false) && !reservedInOutPort.equals("")) { // The Port
                                                        // forwarding is on...
                String[] reservedPort = reservedInOutPort.split(",")[0].split(":");
                reservedPortMin = Integer.parseInt(reservedPort[0]);
                reservedPortMax = Integer.parseInt(reservedPort[reservedPort.length-1]);

                // If they are overlapped...
                for (String s : inputPort) {
                    int value = Integer.parseInt(s);
                    if (reservedPortMin <= value && value <= reservedPortMax) {
                        // Overlapping ports conflict only when the stored protocol values are
                        // equal strings. A missing protocol reads as tcp, as everywhere else.
                        if (protocol.equals(preferences.getString(
                                port_protocol_key[i], "tcp"))) {
                            return false;
                        }

                    }
                }
                for (String s : reservedPort) {
                    int value = Integer.parseInt(s);
                    if (inputPortMin <= value && value <= inputPortMax) {
                        if (protocol.equals(preferences.getString(
                                port_protocol_key[i], "tcp"))) {
                            return false;
                        }

                    }
                }
            }

        }

        return rc;
    }

    /**
     * to display error message...
     */
    private void displayError(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Registers a dismiss listener on the dialog of the clicked PreferenceScreen.
     */
    private boolean screenPreference_OnPreferenceClick(Preference preference) {
        // The PreferenceScreen's dialog is the one opened by this click, so the listener is set
        // anew on each click.
        PreferenceScreen screenPref = (PreferenceScreen) preference;

        // PreferenceScreen Dialog
        Dialog d = screenPref.getDialog();

        // Sets the OnDismissListener for the dialog
        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Dialog_OnDismiss(dialog);
            }
        });

        return true;
    }

    /**
     * Refreshes the summaries when the dialog is dismissed.
     */
    private void Dialog_OnDismiss(DialogInterface dialog) {
        // Sets the PreferenceScreen summary.
        for (int i = 0; i < PORT_CONFIG_NUM; i++) {

            // Rereads every slot from storage, since any number of values may have changed while
            // the dialog was open.
            if (preferences.getBoolean(port_checkbox_key[i], false) == true) {
                findPreference(port_checkbox_key[i]).setSummary(
                        R.string.setting2_portforwarding_on);
                checkboxSummary[i] = getText(R.string.port_onoff_summary_on)
                        .toString();
            } else {
                findPreference(port_checkbox_key[i]).setSummary(
                        R.string.setting2_portforwarding_off);
                checkboxSummary[i] = getText(R.string.port_onoff_summary_off)
                        .toString();
            }
            // If the key is absent, the text "unknown" becomes the summary.
            findPreference(port_inoutport_key[i]).setSummary(
                    removeLeadingZero(preferences.getString(
                            port_inoutport_key[i], "unknown")));
            inoutportSummary[i] = removeLeadingZero(preferences.getString(
                    port_inoutport_key[i], "unknown"));
            ListPreference pref = (ListPreference) findPreference(port_protocol_key[i]);
            findPreference(port_protocol_key[i]).setSummary(pref.getEntry());

            // Sets the PreferenceScreen summary.
            preferenceScreen[i] = (PreferenceScreen) findPreference(port_screen_key[i]);
            setPreferenceScreenSummary(preferenceScreen[i],
                    checkboxSummary[i], inoutportSummary[i],
                    protocolSummary[i]);
        }

        // Refreshes
        ListView v = getListView();
        // Forces the list rows to redraw so the rebuilt slot summaries become visible.
        v.invalidateViews();
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        // Registered in onResume and removed in onPause, so edits reach onSharedPreferenceChanged
        // only while the activity is in the foreground.
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    // state - execute a broadcast jp.co.velralio.advop.settings2.PORT_FORWARDING_CONFIG_CHANGE
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
        Log.d(TAG, "OnSharedPreferenceChange");
        String inoutportValue = null;
        Intent intent = new Intent();

        // The changed key belongs to at most one slot; that slot's pieces are updated, but every
        // slot screen summary is rebuilt on each pass.
        for (int i = 0; i < PORT_CONFIG_NUM; i++) {
            // Print On/Off (CheckBox summary)
            if (key.equals(port_checkbox_key[i])) {
                if (sharedPreferences
                        .getBoolean(port_checkbox_key[i], false) == true) {
                    findPreference(port_checkbox_key[i]).setSummary(
                            R.string.setting2_portforwarding_on);
                    checkboxSummary[i] = getText(
                            R.string.port_onoff_summary_on).toString();
                    // When Port forwarding is on, disables to change the setting
                    findPreference(port_inoutport_key[i]).setEnabled(false);
                    findPreference(port_protocol_key[i]).setEnabled(false);
                } else {
                    findPreference(port_checkbox_key[i]).setSummary(
                            R.string.setting2_portforwarding_off);
                    checkboxSummary[i] = getText(
                            R.string.port_onoff_summary_off).toString();
                    // When Port forwarding is off, enables to change the setting
                    findPreference(port_inoutport_key[i]).setEnabled(true);
                    findPreference(port_protocol_key[i]).setEnabled(true);
                }

                // broadcast PORT_FORWARDING_CONFIG_CHANGE
                intent.setAction(INTENT_ACTION_PORT_FORWARDING_CONFIG_CHANGE);
                sendBroadcast(intent);
                Log.d(TAG, "broadcast action="
                        + INTENT_ACTION_PORT_FORWARDING_CONFIG_CHANGE);
            }

            // Print Protocol summary
            if (key.equals(port_protocol_key[i])) {
                ListPreference pref = (ListPreference) findPreference(port_protocol_key[i]);
                findPreference(port_protocol_key[i]).setSummary(pref.getEntry());
                protocolSummary[i] = pref.getEntry().toString();
            }

            // Print Input/Output Port No. summary
            if (key.equals(port_inoutport_key[i])) {
                inoutportValue = preferences.getString(port_inoutport_key[i],
                        "null");
                inoutportValue = removeLeadingZero(inoutportValue);
                findPreference(port_inoutport_key[i]).setSummary(inoutportValue);
                // Writes the normalized value back into the edit box so the next dialog opens with
                // it.
                inoutportEditText[i].setText(inoutportValue);
                inoutportSummary[i] = inoutportValue;

                // If not set the inoutport yet, disable the enabling switch.
                // (if EditText is empty)
                if (TextUtils.isEmpty(inoutportValue)) {
                    findPreference(port_checkbox_key[i]).setEnabled(false);
                } else {
                    findPreference(port_checkbox_key[i]).setEnabled(true);
                }
            }

            // Sets the PreferenceScreen summary.
            setPreferenceScreenSummary(preferenceScreen[i],
                    checkboxSummary[i], inoutportSummary[i],
                    protocolSummary[i]);
        }

    }

    /**
     * Sets the PreferenceScreen summary..
     */
    private void setPreferenceScreenSummary(PreferenceScreen preferenceScreen,
            String checkboxSummary, String inoutportSummary,
            String protocolSummary) {

        // With ports set the summary reads switch text, ports and protocol joined by commas; with
        // empty ports it shows the switch text alone.
        if (!inoutportSummary.equals("")) { // If Inoutport number has set...
            preferenceScreen.setSummary(checkboxSummary + ","
                    + removeLeadingZero(inoutportSummary) + ","
                    + protocolSummary);
        } else {
            preferenceScreen.setSummary(checkboxSummary);
        }
    }

    /**
     * Remove Preceding zero
     */
    private String removeLeadingZero (String value) {
        // Values without a comma are returned unchanged, so "0080" stays "0080"; with a comma,
        // "0080:0090,08080" becomes "80:90,8080".
        if (value.contains(",")) {
            String[] portRange = value.split(",");
            for (int j = 0; j < portRange.length; j++) {
                if (portRange[j].contains(":")) {
                    String[] portNum = portRange[j].split(":");
                    for (int k = 0; k < portNum.length; k++) {
                        try {
                            Integer portnum = Integer
                                    .parseInt(portNum[k]);
                            portNum[k] = portnum.toString();
                        } catch (NumberFormatException e) {
                            Log.e(TAG,
                                    "NumberFormatException:" + portNum[k]);
                        }
                    }
                    // Only the first two colon pieces are kept, which matches the one-colon format
                    // accepted by checkPortStringFormat.
                    portRange[j] = portNum[0] + ":"
                            + portNum[1];
                } else {
                    // This inner loop walks every part, so a part already rewritten with a colon,
                    // such as "80:90", fails parseInt, is logged and left as it is.
                    for (int l = 0; l < portRange.length; l++) {
                        try {
                            Integer portnum = Integer
                                    .parseInt(portRange[l]);
                            portRange[l] = portnum.toString();
                        } catch (NumberFormatException e) {
                            Log.e(TAG,
                                    "NumberFormatException:" + portRange[l]);
                        }
                    }
                }
            }

            Log.i(TAG, "removeZero num:" + portRange[0] + "," + portRange[1]);
            // Only the first two comma parts are kept, matching the two-part format the port
            // validator accepts.
            value = portRange[0] + "," + portRange[1];
        } else {
            Log.i(TAG, "removeZero num:" + value);
        }

        return value;
    }
}
