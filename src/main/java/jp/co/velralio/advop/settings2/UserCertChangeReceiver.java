/*
 * Caches authentication limit values (cerState, ticket, cerSetting) from broadcasts in the "auth"
 * preferences and the AuthDataManager singleton, then turns them into a map from menu-item index
 * to visibility that is sent as SET_LAYOUT. A CER_STATE_SYS or CER_SETTING_SYS broadcast stores
 * its own value and, while the singleton lacks some data, asks for the other half by ordered
 * broadcast, requests the machine destination and starts a thread for the serial.
 * TOP_MFPICON_REGISTED and NOTIFY_UNIT_BOOT seed function-disable rows in data_table. The layout
 * is only built after one of those two has happened; until then this instance registers itself for
 * NOTIFY_UNIT_BOOT.
 */
package jp.co.velralio.advop.settings2;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.velralio.advop.cats.CatsClient;

/**
 * All fields below are per-instance state set up at the start of onReceive; the inner non-static
 * receivers read and write the same fields, so they only work on the instance that sent their
 * ordered broadcast.
 */
public class UserCertChangeReceiver extends BroadcastReceiver{
    private static final String TAG = "settings2:UserCertChangeReceiver";
    /**
     * Incoming action whose limit_func_sys and ticket_info_exist extras carry a new cerState and
     * ticket.
     */
    private static final String CER_STATE_SYS = "jp.co.velralio.advop.auth.CER_STATE_SYS"; // intent-filter
    /**
     * Ordered broadcast sent after a new cerState to fetch the matching cerSetting; the reply is
     * read in CerResultReceiver.
     */
    private static final String CER_SETTING_ASK = "jp.co.velralio.advop.auth.CER_SETTING_ASK";
    /**
     * Incoming action whose limit_func_sys extra carries a new cerSetting.
     */
    private static final String CER_SETTING_SYS = "jp.co.velralio.advop.auth.CER_SETTING_SYS";
    /**
     * Ordered broadcast sent after a new cerSetting to fetch cerState and ticket; the reply is
     * read in CerResultReceiver.
     */
    private static final String CER_STATE_ASK = "jp.co.velralio.advop.auth.CER_STATE_ASK";
    /**
     * Sent instead of a new layout when an incoming value equals the cached one and the singleton
     * already holds all auth data.
     */
    static final String NOTIFY_LAYOUT_NOUPDATE = "jp.co.velralio.advop.settings2.NOTIFY_LAYOUT_NOUPDATE";

    /*** set broadcast param ***/
    static final String CHANGE_BROWSER_SETTINGS = "com.android.browser.CHANGE_BROWSER_SETTINGS";
    /**
     * Carries the visibility map as the LAYOUT_MAP extra.
     */
    static final String SET_LAYOUT = "com.android.settings.SET_LAYOUT";
    /**
     * Carries a CLEAR_MAP extra whose keys select what the browser clears.
     */
    static final String CLEAR = "com.android.browser.CLEAR";
    private static final String WIFI_DIRECT_DISP_MODE_ACTION = "com.android.settings.SET_WIFI_DIRECT_DISPLAY_MODE";
    private static final String ACTION_WIFI_DIRECT_GRAYOUT = "com.android.server.WifiManager.action.WIFI_DIRECT_GRAYOUT";
    private static final String ACTION_DEVICE_RENAME_GRAYOUT = "com.android.server.WifiManager.action.DEVICE_RENAME_GRAYOUT";
    private static final String KEY_WIFI_DIRECT_GRAYOUT_STATE = "wifi_direct_grayout_state";
    private static final String KEY_DEVICE_NAME_GRAYOUT_STATE = "device_name_grayout_state";
    /**
     * Asked with RESOURCE_NAME MACHINE_DESTINATION; the reply is read as the int result extra
     * RESOURCE_OBJECT.
     */
    private static final String RESOURCE_DETAIL_ACTION = "jp.co.velralio.advop.monitorservice.GET_RESOURCE_DETAIL";
    private static final String KEY_DEST_CHANGE = "dest";
    /**
     * Sent only when the stored destination string differs from the new one.
     */
    private static final String NOTIFY_DEST_CHANGE = "jp.co.velralio.advop.settings2.NOTIFY_DEST_CHANGE";
    /**
     * Sent after every destination reply, changed or not.
     */
    private static final String NOTIFY_SETTINGS_GET_DEST = "jp.co.velralio.advop.settings2.NOTIFY_GET_DEST";
    
    /*** get broadcast param ***/
    static final String BROWSER_SETTINGS = "BROWSER_SETTINGS";
    /**
     * Extra key read both from incoming intents and from ordered-broadcast result extras.
     */
    private static final String TICKET_EXIST = "ticket_info_exist";
    private static final String LIMIT_FUNC_SYS = "limit_func_sys";
    /**
     * Keys of the "auth" preferences file; the ask path and the direct path write the same keys.
     */
    private static final String KEY_TICKET = "ticket";
    private static final String KEY_CERSTATE = "cerState";
    private static final String KEY_CERSETTING = "cerSetting";
    
    /**
     * The 0x10 bit passed to Util.compareBit for the user checks.
     */
    private static final int USER_BIT_SETTING = 16;

    /**
     * Map indexes whose values changeBluetoothDisplayMode overwrites after getHashMap has filled
     * the map.
     */
    private static final int INDEX_BLUETOOTH_GRAYOUT = 51;
    private static final int INDEX_BLUETOOTH_GRAYOUT_RENAME = 53;
    private static final int INDEX_BLUETOOTH_GRAYOUT_TIMEOUT = 55;
    private static final int INDEX_BLUETOOTH_GRAYOUT_PAIRED = 58;

    private static final String TOP_MFPICON_REGISTED = "com.android.launcher.action.TOP_MFPICON_REGISTED";
    
    /**
     * Set by NOTIFY_UNIT_BOOT so notifyCerStatusChange can build the layout even before DB_UPDATED
     * is stored.
     */
    private boolean mIsUnitBoot = false;
    /**
     * Non-null once this instance has registered itself for NOTIFY_UNIT_BOOT, which keeps it from
     * registering twice.
     */
    private IntentFilter mUnitBootFilter = null;
    private static final String NOTIFY_UNIT_BOOT = "jp.co.velralio.advop.monitorservice.NOTIFY_UNIT_BOOT";

    private static final int RESULT_FAILURE = -1;
    /**
     * Compared with the result code in ResultReceiver; ordered broadcasts here start with code 0,
     * so a reply that leaves it unchanged counts as success.
     */
    private static final int RESULT_SUCCESS = 0;

    /*** this value represent the status of function ***/
    private static final int VALUE_GRAYOUT_OFF = 0;
    /**
     * Values put in the Wi-Fi Direct and device-name gray-out extras.
     */
    private static final int VALUE_GRAYOUT_ON = 1;

    /**
     * The "auth" file holding cerState, ticket and cerSetting.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Default preferences holding DB_UPDATED and ACL_SETTINGS_ENABLE.
     */
    private SharedPreferences defaultSharedPref;
    private int cerState;
    private int ticket;
    private int cerSetting;
    /**
     * Snapshot of the stored values taken before this broadcast is handled, used by browserClear
     * to detect a change.
     */
    private int preCerState;
    private int preCerSetting;
    private SharedPreferences.Editor editor;

    /**
     * 128 is 0x80 and 256 is 0x100; together they form the 0x180 test in notifyCerStatusChange.
     */
    private static final int SERVICE_BIT_SETTING = 128;
    private static final int ADMIN_BIT_SETTING = 15;
    private static final int DESIGNER_BIT_SETTING = 256;

    /**
     * Set only on the ask path, right before setMachineSerial, whose thread opens the database
     * with it.
     */
    private Context mContext;
    /**
     * Last layout map built, logged by HashMapResultReceiver.
     */
    private HashMap<Integer, Boolean> hashMap;
    /**
     * Last browser-settings intent, read back by ChangeBrowserSettingsResult.
     */
    private Intent intentBrowserSettings;
    /**
     * Broadcasting of TOP_MFPICON_REGISTED or NOTIFY_UNIT_BOOT is received from 
     * launcher or monitorservice when booting Android settings process start.
     * In this timing, insert DB from /ricoh/installer/OEM.
     * - wifi_disable
     * - wifi_direct_disable
     * - bluetooth_disable
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Preferences and editor are fetched on each call because every helper and inner receiver
        // relies on these fields.
        sharedPreferences = context.getSharedPreferences("auth", context.MODE_PRIVATE);
        defaultSharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        // Read before any branch writes, so these hold the values from the previous broadcast.
        preCerState = sharedPreferences.getInt(KEY_CERSTATE, 0);
        preCerSetting = sharedPreferences.getInt(KEY_CERSETTING, 0);

        /*
         *  Reset menu list
         */
        Resources res = context.getResources();
        // Loaded before the branches because getHashMap indexes this array, including when it runs
        // later from CerResultReceiver.
        shows = res.getStringArray(R.array.shows);
        String act = intent.getAction();
        Log.i(TAG, "onReceive act:" + act);
        Intent askIntent = null;

        // The action must be non-null, since equals is called on it.
        if (act.equals(CER_STATE_SYS)) {
            cerState = intent.getIntExtra(LIMIT_FUNC_SYS, 0);
            ticket = intent.getIntExtra(TICKET_EXIST, 0);
            // A repeat of the cached pair, for example cerState 5 with ticket 0 twice, returns
            // here without storing or asking.
            if (cerState == AuthDataManager.getInstance().getCerStateSys() && ticket == AuthDataManager.getInstance().getTicketSys()) {
                Log.i(TAG, "skip CER_STATE_SYS by same prev value: " + cerState);
                if (AuthDataManager.getInstance().hasAllAuthData()) {
                    Intent noUpdateIntent = new Intent(NOTIFY_LAYOUT_NOUPDATE);
                    context.sendBroadcast(noUpdateIntent);
                }
                return;
            }
            // The stored values default to -1, so the first value ever received always counts as
            // changed when TalkBack is on.
            int isEnableTalkBack = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
            if (isEnableTalkBack == 1 &&
                            (cerState != sharedPreferences.getInt(KEY_CERSTATE, -1) || ticket != sharedPreferences.getInt(KEY_TICKET, -1))) {
                Intent intentDialog = new Intent("com.android.settings.HIDE_DISABLE_TALKBACK_DIALOG");
                context.sendBroadcast(intentDialog);
            }
            // Stored in preferences and singleton before the ask, so the reply handler and
            // hasAllAuthData see the new value.
            editor.putInt(KEY_CERSTATE, cerState);
            editor.putInt(KEY_TICKET, ticket);
            editor.commit();
            AuthDataManager.getInstance().setCerStateSys(cerState, ticket);
            Log.i(TAG, "CER_STATE_SYS cerState:" + Integer.toBinaryString(cerState));

            // Asks for the other half; it is only sent below when the singleton still lacks some
            // data.
            askIntent = new Intent(CER_SETTING_ASK);
        } else if (act.equals(CER_SETTING_SYS)) {
            cerSetting = intent.getIntExtra(LIMIT_FUNC_SYS, 0);
            if(cerSetting == AuthDataManager.getInstance().getCerSettingSys()) {
                Log.i(TAG, "skip CER_SETTING_SYS by same prev value: " + cerSetting);
                if (AuthDataManager.getInstance().hasAllAuthData()) {
                    Intent noUpdateIntent = new Intent(NOTIFY_LAYOUT_NOUPDATE);
                    context.sendBroadcast(noUpdateIntent);
                }
                return;
            }
            int isEnableTalkBack = Settings.Secure.getInt(context.getContentResolver(), android.provider.Settings.Secure.ACCESSIBILITY_ENABLED, 0);
            if (isEnableTalkBack == 1 && cerSetting != sharedPreferences.getInt(KEY_CERSETTING, -1)) {
                Intent intentDialog = new Intent("com.android.settings.HIDE_DISABLE_TALKBACK_DIALOG");
                context.sendBroadcast(intentDialog);
            }
            editor.putInt(KEY_CERSETTING, cerSetting);
            editor.commit();
            AuthDataManager.getInstance().setCerSettingSys(cerSetting);
            Log.i(TAG, "CER_SETTING_SYS cerSetting:" + Integer.toBinaryString(cerSetting));

            askIntent = new Intent(CER_STATE_ASK);
        } else if (act.equals(TOP_MFPICON_REGISTED)) {
            // Each key is written as the string "true" or "false".
            Settings2OpenHelper settings2OpenHelper = new Settings2OpenHelper(context);
            SQLiteDatabase sqLiteDatabase = settings2OpenHelper.getWritableDatabase();
            insertOrUpdateDbValue(sqLiteDatabase, "wifi_disable", String.valueOf(isFuncDisabled("wifi_disable")));
            insertOrUpdateDbValue(sqLiteDatabase, "wifi_direct_disable", String.valueOf(isFuncDisabled("wifi_direct_disable")));
            insertOrUpdateDbValue(sqLiteDatabase, "bluetooth_disable", String.valueOf(isFuncDisabled("bluetooth_disable")));
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
            if (settings2OpenHelper != null) {
                settings2OpenHelper.close();
            }
            // mark the function-disable values as stored
            SharedPreferences.Editor editor = defaultSharedPref.edit();
            // This local editor shadows the field and writes to the default preferences;
            // notifyCerStatusChange reads this flag to allow building the layout.
            editor.putBoolean("DB_UPDATED", true);
            editor.commit();
        } else if (act.equals(NOTIFY_UNIT_BOOT)) {
            // Unit Boot
            Settings2OpenHelper settings2OpenHelper = new Settings2OpenHelper(context);
            // Inserts empty values only for missing keys, so values already written on the
            // TOP_MFPICON_REGISTED path are kept.
            SQLiteDatabase sqLiteDatabase = settings2OpenHelper.getWritableDatabase();
            insertRecordIfNotExists(sqLiteDatabase, "wifi_disable", "");
            insertRecordIfNotExists(sqLiteDatabase, "wifi_direct_disable", "");
            insertRecordIfNotExists(sqLiteDatabase, "bluetooth_disable", "");
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
            if (settings2OpenHelper != null) {
                settings2OpenHelper.close();
            }
            // Set before the call so notifyCerStatusChange passes its gate even when DB_UPDATED is
            // still false.
            mIsUnitBoot = true;
            notifyCerStatusChange(context);
        }

        /*
         * Use previous status value
         */
        if (AuthDataManager.getInstance().hasAllAuthData()) {
            // With all data cached the layout is rebuilt from the singleton at once; for the two
            // boot actions askIntent stays null, so nothing is asked.
            notifyCerStatusChange(context);
        } else if (askIntent != null) {
            // Only the CER_STATE_SYS and CER_SETTING_SYS branches reach here, with the opposite
            // request.
            askIntent.putExtra("kind", "sys");
            CerResultReceiver r = new CerResultReceiver();
            // CerResultReceiver runs last and reads the result extras set by the receivers of the
            // request.
            context.sendOrderedBroadcast(askIntent, null, r, null, 0, null, null);
            // get machine destination
            Intent machineDetailIntent = new Intent(RESOURCE_DETAIL_ACTION);
            machineDetailIntent.putExtra("RESOURCE_NAME", "MACHINE_DESTINATION");

            MachineDetailResultReceiver receiver = new MachineDetailResultReceiver();
            context.sendOrderedBroadcast(machineDetailIntent, null, receiver, null, 0, null, null);
            // Must be set before setMachineSerial starts its thread, which reads this field.
            mContext = context;

            // get Machine Serial
            setMachineSerial(context);
        }
    }

    /**
     * Stores whichever half the reply carries, then rebuilds the layout from the singleton.
     * getResultExtras(true) gives an empty bundle when no receiver answered, so the values then
     * read as 0.
     */
    class CerResultReceiver extends BroadcastReceiver {

        private static final String TAG = "settings2:CerResultReceiver:";

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action here is the one of the sent request, which tells which half the reply
            // holds.
            if (intent.getAction().equals(CER_SETTING_ASK)) {
                cerSetting = getResultExtras(true).getInt(LIMIT_FUNC_SYS);
                Log.i(TAG, "cerSetting:" + Integer.toBinaryString(cerSetting));
                editor.putInt(KEY_CERSETTING, cerSetting);
                editor.commit();
                AuthDataManager.getInstance().setCerSettingSys(cerSetting);
            } else if (intent.getAction().equals(CER_STATE_ASK)) {
                cerState = getResultExtras(true).getInt(LIMIT_FUNC_SYS);
                ticket = getResultExtras(true).getInt(TICKET_EXIST);
                Log.i(TAG, "cerState:" + Integer.toBinaryString(cerState));
                editor.putInt(KEY_CERSTATE, cerState);
                editor.putInt(KEY_TICKET, ticket);
                editor.commit();
                AuthDataManager.getInstance().setCerStateSys(cerState, ticket);
            }
            notifyCerStatusChange(context);
        }

    }

    /**
     * Only logs the result code of the CLEAR broadcast.
     */
    static class CookiesResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int rst = getResultCode();
            Log.i(TAG, "CookiesResultReceiver:rst = " + rst);
            Log.i(TAG, "ChangeBrowserSettingsResult:browser chach clear success");
        }
    }

    /**
     * Logs the result code and the value that was sent, read from the shared field, so a later
     * changeBrowserSettings call on this instance changes what is logged.
     */
    class ChangeBrowserSettingsResult extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int rst = getResultCode();
            Log.i(TAG, "ChangeBrowserSettingsResult:rst = " + rst);
            Log.i(TAG, "ChangeBrowserSettingsResult:value:" + intentBrowserSettings.getBooleanExtra(BROWSER_SETTINGS, false));
        }
    }

    class HashMapResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int rst = getResultCode();
            Log.i(TAG, "HashMapResultReceiver:rst = " + rst);
            log(hashMap);
        }
    }

    /**
     * Stores the destination reply in data_table, the singleton and listeners.
     * getResultExtras(false) returns null when no extras were set, so getInt then throws
     * NullPointerException.
     */
    class MachineDetailResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent requestIntent) {
            Log.i(TAG, "MachineDetailResultReceiver:onReceive");

            int machineDest = getResultExtras(false).getInt("RESOURCE_OBJECT");
            Log.i(TAG, "MachineDetailResultReceiver:DEST=" + machineDest);

            Settings2OpenHelper settings2OpenHelper = new Settings2OpenHelper(context);
            SQLiteDatabase sqLiteDatabase = settings2OpenHelper.getWritableDatabase();
            // LIKE with no wildcard matches the key exactly, apart from ASCII case.
            String selection = "key LIKE ?";
            String[] selectionArgs = {"machine_destination"};
            Cursor cursor = sqLiteDatabase.query("data_table", null, selection, selectionArgs, null, null, null);
            // Without an existing machine_destination row nothing is inserted; the value still
            // reaches the singleton and NOTIFY_SETTINGS_GET_DEST below.
            if (cursor != null && cursor.moveToFirst()) {
                try {
                    String str = cursor.getString(cursor.getColumnIndex("value"));
                    // Compared as strings: with 2 stored as "2" and a reply of 2, no update and no
                    // NOTIFY_DEST_CHANGE.
                    if (str == null || !str.equals(String.valueOf(machineDest))) {
                        ContentValues values = new ContentValues();
                        values.put("value", String.valueOf(machineDest));
                        int updateCount = sqLiteDatabase.update("data_table", values, selection, selectionArgs);
                        // Redraw List
                        Intent destChangeIntent = new Intent(NOTIFY_DEST_CHANGE);
                        destChangeIntent.putExtra(KEY_DEST_CHANGE, machineDest);
                        context.sendBroadcast(destChangeIntent);
                        Log.i(TAG, "machineDest=" + machineDest + " updated:" + updateCount);
                    }
                } catch (CursorIndexOutOfBoundsException e) {
                    Log.e(TAG, "MachineDetailResultReceiver: CursorIndexOutOfBoundsException");
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            // Closing the helper also closes the database it opened.
            if (settings2OpenHelper != null) {
                settings2OpenHelper.close();
            }

            AuthDataManager.getInstance().setMachineDest(machineDest);
            Intent intent = new Intent(NOTIFY_SETTINGS_GET_DEST);
            context.sendBroadcast(intent);
        }

    }

    /**
     * Function is disabled if /ricoh/installer/OEM exists
     */
    private boolean isFuncDisabled(String func) {
        // The func argument does not change the result: each key gets true exactly when the OEM
        // installer directory exists.
        boolean ret = false;
        File OEMDir = new File("/ricoh/installer/OEM");
        if (OEMDir.exists()) {
            ret = true;
        }
        return ret;
    }

    /**
     * Binary visibility masks of the menu items, "null" for items without a mask
     */
    String[] shows;
    /**
     * Builds the map from index in shows to visibility; "null" entries get no key. The nine-bit
     * constant 0b111111111 is 511, and XOR flips the low nine bits of cerState, so a mask bit
     * shows an item when that cerState bit is clear. Example: cerState 3 gives 508; mask "100" (4)
     * gives 508 & 4 = 4, shown if FunctionInfo enables index i, while mask "1" gives 0, hidden.
     * Each mask must fit in an int, or Integer.valueOf throws NumberFormatException.
     */
    public HashMap<Integer, Boolean> getHashMap(int cerSetting, int cerState, int ticket, Context pContext) {
        HashMap<Integer, Boolean> map = new HashMap<Integer, Boolean>();
        int contrary = Integer.valueOf(new BigInteger("111111111", 2).toString());
        FunctionInfo functionInfo = FunctionInfo.getInstance(pContext);

        int cerState_contrary = contrary ^ cerState;
        Log.i(TAG, Integer.toBinaryString(contrary) + "^" + "cerState" + Integer.toBinaryString(cerState) + "="
                        + "cerState_contrary" + Integer.toBinaryString(cerState_contrary));
        for (int i = 0; i < shows.length; i++) {
            String show_num = shows[i];
            if (!(show_num.equals("null"))) {
                String result = new BigInteger(show_num, 2).toString();
                int show = Integer.valueOf(result);
                
                // When compareBit on 0x10 holds, cerSetting equals cerState and no ticket exists,
                // every masked item is set false.
                if (Util.compareBit(USER_BIT_SETTING, cerSetting, cerState, 1, 2) && (cerSetting == cerState) && (ticket == 0)) {
                    // guest state: every item is hidden
                    map.put(i, false);
                    Log.i(TAG, "(guest):" + i + "=false");
                    continue;
                }

                int bit = cerState_contrary & show;
                if ((bit > 0) && functionInfo.isItemEnabled(i)) {
                    map.put(i, true);
                } else {
                    map.put(i, false);
                }
            }
        }

        return map;
    }

    /**
     * Change display mode of wifi direct item
     */
    private void changeWifiDirectDisplayModeG1(Context context) {
        boolean enable_setting;
        enable_setting = Util.compareBit(Util.Bit.BIT_NWTWORK_ADMIN, cerSetting, cerState, 2, 0);
        Intent wifiIntent = new Intent(WIFI_DIRECT_DISP_MODE_ACTION);
        wifiIntent.putExtra("ENABLE_WRITE", enable_setting);
        context.sendBroadcast(wifiIntent);
        Log.i(TAG, "changeBrowserDisplayMode:sendIFI_DIRECT_DISP_MODE_ACTION:enableWrite=" + enable_setting);
    }

    /**
     * Change gray-out state of wifi direct and device name
     */
    private void changeWifiDirectDisplayMode(Context context) {
        // The same test as changeBluetoothDisplayMode: true turns gray-out off (0), false turns it
        // on (1).
        boolean isWifiDirect = Util.compareBit(Util.Bit.BIT_NWTWORK_ADMIN, cerSetting, cerState, 2, 0);
        int extraData;
        if (isWifiDirect) {
            extraData = VALUE_GRAYOUT_OFF;
        } else {
            extraData = VALUE_GRAYOUT_ON;
        }

        Intent wifiDirectGrayoutChangeIntent = new Intent(ACTION_WIFI_DIRECT_GRAYOUT);
        wifiDirectGrayoutChangeIntent.putExtra(KEY_WIFI_DIRECT_GRAYOUT_STATE, extraData);
        // One ResultReceiver serves both ordered broadcasts and only logs non-zero result codes.
        ResultReceiver grayoutReceiver = new ResultReceiver();
        context.sendOrderedBroadcast(wifiDirectGrayoutChangeIntent, null, grayoutReceiver, null, 0, null, null);

        // device name original button enable/disable
        Intent intent = new Intent(ACTION_DEVICE_RENAME_GRAYOUT);
        intent.putExtra(KEY_DEVICE_NAME_GRAYOUT_STATE, extraData);
        context.sendOrderedBroadcast(intent, null, grayoutReceiver, null, 0, null, null);
    }

    /**
     * Change display mode of the Bluetooth gray-out items
     */
    private void changeBluetoothDisplayMode(HashMap<Integer, Boolean> targetHashMap) {
        // All four indexes get the same value, replacing whatever getHashMap computed for them,
        // and are added even if their masks were "null".
        boolean isBluetooth = Util.compareBit(Util.Bit.BIT_NWTWORK_ADMIN, cerSetting, cerState, 2, 0);
        targetHashMap.put(INDEX_BLUETOOTH_GRAYOUT, isBluetooth);
        targetHashMap.put(INDEX_BLUETOOTH_GRAYOUT_RENAME, isBluetooth);
        targetHashMap.put(INDEX_BLUETOOTH_GRAYOUT_TIMEOUT, isBluetooth);
        targetHashMap.put(INDEX_BLUETOOTH_GRAYOUT_PAIRED, isBluetooth);
    }

    /**
     * Hide Application Authentication Setting item when required
     * */
    private void changeMachineSettings(Context context, HashMap<Integer, Boolean> targetHashMap) {
        final int INDEX_APPLICATION_AUTHENTICATION_SETTING = 45;
        // get returns a Boolean; if index 45 has no entry, unboxing throws NullPointerException.
        // shouldHideAppAuthSettings is only asked while the item is visible.
        if (targetHashMap.get(INDEX_APPLICATION_AUTHENTICATION_SETTING) && shouldHideAppAuthSettings(context)) {
            targetHashMap.put(INDEX_APPLICATION_AUTHENTICATION_SETTING, false);
        }
    }

    /**
     * Whether hide application authentication setting
     * Hide "Application Authentication Settings"
     * if hasLimitPermission is true and hasUserPermission is false,
     * unless ACL settings are enabled and a ticket exists
     */
    private boolean shouldHideAppAuthSettings(Context context) {
        boolean ret = false;
        // Uses the adjusted cerState from notifyCerStatusChange. Example: cerState 1 with
        // ACL_SETTINGS_ENABLE false hides; with it true and ticket 1 it stays. After the
        // 0xFFFFFE7F OR, bits 0 and 1 are both set, so this returns false.
        boolean hasLimitPermission = (cerState & 1) != 0;
        boolean hasUserPermission = (cerState & 2) != 0;
        if (hasLimitPermission && !hasUserPermission) {
            boolean designerEnabled = defaultSharedPref.getBoolean("ACL_SETTINGS_ENABLE", false);
            if (designerEnabled) {
                boolean designerAdminBitON = ticket > 0;
                if (!designerAdminBitON) {
                    ret = true;
                }
            } else {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Send the browser settings enable state to the browser
     */
    public void changeBrowserSettings(Context context) {
        intentBrowserSettings = new Intent(CHANGE_BROWSER_SETTINGS);
        ChangeBrowserSettingsResult r = new ChangeBrowserSettingsResult();

        // BROWSER_SETTINGS is true exactly when compareBit holds for the machine-admin bit.
        if (Util.compareBit(Util.Bit.BIT_MACHINE_ADMIN, cerSetting, cerState, 2, 0)) {
            intentBrowserSettings.putExtra(BROWSER_SETTINGS, true);
        } else {
            intentBrowserSettings.putExtra(BROWSER_SETTINGS, false);
        }

        context.sendOrderedBroadcast(intentBrowserSettings, null, r, null, 0, null, null);
    }

    public void browserClear(Context context) {
        // clear browser cache, history and cookies when the user bit state changes
        if (!Util.compareBit(USER_BIT_SETTING, preCerSetting, preCerState, 1, 1)) {
            if (Util.compareBit(USER_BIT_SETTING, cerSetting, cerState, 1, 1)) {

                Map<String, Boolean> clearMap = new HashMap<String, Boolean>();
                clearMap.put("CLEAR_CACHE", true);
                clearMap.put("CLEAR_HISTORY", true);
                clearMap.put("CLEAR_COOKIES", true);
                Intent intentClear = new Intent(CLEAR);
                // The cast holds because clearMap was built as a HashMap, and it selects the
                // Serializable putExtra.
                intentClear.putExtra("CLEAR_MAP", (HashMap<String, Boolean>) clearMap);
                CookiesResultReceiver r = new CookiesResultReceiver();
                context.sendOrderedBroadcast(intentClear, null, r, null, 0, null, null);
            }
        }
    }

    /**
     * Rebuilds and sends the layout from the singleton's values once DB_UPDATED or mIsUnitBoot
     * allows, writing cerState, ticket and cerSetting into the fields every helper below reads.
     */
    private void notifyCerStatusChange(Context context) {
        boolean dbUpdated = defaultSharedPref.getBoolean("DB_UPDATED", false);
        Log.i(TAG, "notifyCerStatusChange DB updated:" + dbUpdated + " isUnitBoot:" + mIsUnitBoot);
        if (dbUpdated || mIsUnitBoot) {
            // Reloaded from the singleton so values from either the direct or the ask path are
            // used.
            cerState = AuthDataManager.getInstance().getCerStateSys();
            ticket = AuthDataManager.getInstance().getTicketSys();
            cerSetting = AuthDataManager.getInstance().getCerSettingSys();
            
            // with a ticket and bit 0x10 off, restrict the state to the setting
            if (Util.compareBit(USER_BIT_SETTING, cerSetting, cerState, 1, 2)) {
                // Example: cerSetting 0b0110, cerState 0b0011, ticket 1 gives cerState 0b0010.
                if ((ticket > 0) && ((cerState & USER_BIT_SETTING) == 0)) {
                    cerState = cerSetting & cerState;
                }
            }
            
            // 0x180 is 384; if bit 0x80 or 0x100 is clear the sum is smaller, and OR with
            // 0xFFFFFE7F sets every bit except those two. Example: 0x80 becomes 0xFFFFFEFF, which
            // getHashMap XORs to 0xFFFFFF00, so within nine-bit masks only those with bit 0x100
            // stay visible.
            if ((cerState & (DESIGNER_BIT_SETTING | SERVICE_BIT_SETTING)) < (DESIGNER_BIT_SETTING | SERVICE_BIT_SETTING)) {
                cerState = cerState | 0xFFFFFE7F;
            }
            // The adjusted fields are set before these calls, and the overrides run after
            // getHashMap, so the sent map carries them.
            changeBrowserSettings(context);
            changeWifiDirectDisplayMode(context);

            hashMap = getHashMap(cerSetting, cerState, ticket, context);
            changeBluetoothDisplayMode(hashMap);
            changeMachineSettings(context, hashMap);
            
            Intent intentSetLayout = new Intent(SET_LAYOUT);
            // The HashMap goes as a Serializable extra.
            intentSetLayout.putExtra("LAYOUT_MAP", hashMap);

            HashMapResultReceiver h = new HashMapResultReceiver();
            context.sendOrderedBroadcast(intentSetLayout, null, h, null, 0, null, null);
        } else {
            // Registers this same instance, so a later NOTIFY_UNIT_BOOT sets mIsUnitBoot on it and
            // retries.
            if(mUnitBootFilter == null) {
                // Register broadcast to receive unit boot
                mUnitBootFilter = new IntentFilter();
                mUnitBootFilter.addAction(NOTIFY_UNIT_BOOT);
                context.registerReceiver(this, mUnitBootFilter);
            }
        }
    }

    /**
     * Writes one key=value line per entry, in HashMap iteration order.
     */
    public void log(HashMap<Integer, Boolean> hashMap) {
        StringBuilder sb = new StringBuilder();
        Iterator<Integer> iterator = hashMap.keySet().iterator();
        while (iterator.hasNext()) {
            Integer key = iterator.next();
            sb.append(key + "=" + hashMap.get(key) + "\n");
        }
        Log.i(TAG, sb.toString());
    }

    /**
     * Logs only when a receiver set a non-zero result code; with no change the initial 0 stays and
     * nothing is logged.
     */
    private class ResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int resultCode = getResultCode();
            if (resultCode != RESULT_SUCCESS) {
                Log.e(TAG, intent.getAction() + " Failed resultCode="
                                + resultCode);
            }
        }
    }

    /**
     * Fetches the serial on a new thread and stores it in data_table and the singleton; the
     * database is opened with mContext, not the context argument.
     */
    private void setMachineSerial(Context context) {
        final String KEY_NAME = "machine_serial";
        new Thread(new Runnable() {
            @Override
            public void run() {
                CatsClient mCatsClient = new CatsClient(30000);
                String machineSerial = null;
                try {
                    // On IOException machineSerial stays null and nothing is stored.
                    machineSerial = mCatsClient.getMachineSerial();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                if (machineSerial != null && !"".equals(machineSerial)) {
                    Settings2OpenHelper settings2OpenHelper = new Settings2OpenHelper(mContext);
                    SQLiteDatabase sqLiteDatabase = settings2OpenHelper.getWritableDatabase();
                    String selection = "key LIKE ?";
                    String[] selectionArgs = {KEY_NAME};
                    Cursor cursor = sqLiteDatabase.query("data_table", null, selection, selectionArgs, null, null, null);
                    // Only an existing machine_serial row is updated; without one, just the
                    // singleton gets the value.
                    if (cursor != null && cursor.moveToFirst()) {
                        try {
                            String str = cursor.getString(cursor.getColumnIndex("value"));
                            if (str == null || !str.equals(String.valueOf(machineSerial))) {
                                ContentValues values = new ContentValues();
                                values.put("value", String.valueOf(machineSerial));
                                int updateCount = sqLiteDatabase.update("data_table", values, selection, selectionArgs);
                                Log.i(TAG, "serial=" + machineSerial + " updated:" + updateCount);
                            }
                        } catch(CursorIndexOutOfBoundsException e) {
                            Log.e(TAG, "CursorIndexOutOfBoundsException");
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (settings2OpenHelper != null) {
                        settings2OpenHelper.close();
                    }
                    AuthDataManager.getInstance().setMachineSerial(machineSerial);
                }
            }
        }).start();
    }

    /**
     * Matches the key exactly; updates the value only when it differs and inserts a row when none
     * exists. With a null database nothing happens.
     */
    private void insertOrUpdateDbValue(SQLiteDatabase sqLiteDatabase, String key, String value) {
        String selection = "key = ?";
        String[] selectionArgs = {key};
        Cursor cursor = null;
        if (sqLiteDatabase != null) {
            cursor = sqLiteDatabase.query("data_table", null, selection, selectionArgs, null, null, null);
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                try {
                    String str = cursor.getString(cursor.getColumnIndex("value"));
                    if (str == null || !str.equals(value)) {
                        ContentValues values = new ContentValues();
                        values.put("value", value);
                        sqLiteDatabase.update("data_table", values, selection, selectionArgs);
                        Log.i(TAG, "update DB:function disable. key:" + key + " value:" + value);
                    }
                } catch (CursorIndexOutOfBoundsException e) {
                    Log.e(TAG, "insertOrUpdateDbValue: CursorIndexOutOfBoundsException");
                }
            } else {
                insertRecord(sqLiteDatabase, key, value);
            }
            cursor.close();
        }
    }

    /**
     * Leaves an existing row untouched whatever its value; with a null database nothing happens.
     */
    private void insertRecordIfNotExists(SQLiteDatabase sqLiteDatabase, String key, String value) {
        String selection = "key = ?";
        String[] selectionArgs = {key};
        Cursor cursor = null;
        if (sqLiteDatabase != null) {
            cursor = sqLiteDatabase.query("data_table", null, selection, selectionArgs, null, null, null);
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Inserted value.
                Log.i(TAG, "insertRecordIfNotExists: already inserted. key[" + key + "]");
            } else {
                insertRecord(sqLiteDatabase, key, value);
            }
            cursor.close();
        }
    }

    private void insertRecord(SQLiteDatabase sqLiteDatabase, String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        // insert returns -1 on error, which is only logged.
        long id = sqLiteDatabase.insert("data_table", null, values);
        Log.i(TAG, "insert data_table into(" + values + ") result[" + id + "]");
    }
}
