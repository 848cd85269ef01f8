/*
 * Writes and reads a BOOT_MODE flag in the set preferences file. The SET action takes a BOOT_MODE
 * extra, commits it, passes it to MachineSettingActivity.setBOOT_MODE and reports result 0, or -1
 * on any exception. The GET action returns the stored flag as result extras, defaulting to true.
 * The two checks are independent substring tests run in order, set first.
 */
package jp.co.velralio.advop.settings2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.util.Log;

public class BootModeReceiver extends BroadcastReceiver{

    private static final String TAG = "settings2:BootModeReceiver";
    private SharedPreferences preferences;
    private Editor editor;
    private final static String GET_BOOT_MODE = "jp.co.velralio.advop.settings2.GET_BOOT_MODE";

    private final static String SET_BOOT_MODE = "jp.co.velralio.advop.settings2.SET_BOOT_MODE";

    @Override
    /*
     * onReceive()
     */
    public void onReceive(Context context, Intent intent) {

        // setting Preferences
        preferences = context.getSharedPreferences("set", Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
        editor = preferences.edit();

        // filtering Action

        //Write BootMode prf
        if(intent.getAction().contains(SET_BOOT_MODE)){
            try {
                // A missing BOOT_MODE key reads as false; a broadcast with no extras at all throws
                // and is reported as -1.
                Boolean bootMode = intent.getExtras().getBoolean("BOOT_MODE");
                Log.i(TAG,GET_BOOT_MODE+":"+bootMode);
                editor.putBoolean("BOOT_MODE",bootMode);
                editor.commit();
                new MachineSettingActivity().setBOOT_MODE(bootMode);
                setResultCode(0);
            } catch (Exception e) {
                setResultCode(-1);
            }
        }

        //Read BootMode prf
        if (intent.getAction().contains(GET_BOOT_MODE)) {

            // Get Setting Result Extras
            Bundle extras = new Bundle();
            // Reads the value committed above when a single action triggers both branches, and
            // yields true if nothing was ever stored.
            extras.putBoolean("BOOT_MODE", preferences.getBoolean("BOOT_MODE", true));
            Log.i(TAG,GET_BOOT_MODE+":"+String.valueOf(preferences.getBoolean("BOOT_MODE", true)));
            setResultExtras(extras);
            setResultCode(0);
        }
    }

}
