/*
 * Replies to a broadcast whose action contains the back-key string with the ENABLE flag stored in
 * world_read_shared. The flag defaults to true when never written, and this receiver only reads
 * it.
 */
package jp.co.velralio.advop.settings2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

public class BackKeyEnableReceiver extends BroadcastReceiver{

    private static final String TAG = "settings2:BackKeyEnableReceiver";

    private SharedPreferences preferences;

    private final static String GET_BACKKEY_ENABLE = "jp.co.velralio.advop.settings2.ENABLE_BACKKEY";

    @Override
    /*
     * onReceive()
     */
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive()");
        // setting Preferences
        preferences = context.getSharedPreferences("world_read_shared", Context.MODE_WORLD_READABLE + Context.MODE_MULTI_PROCESS);

        // filtering Action
        boolean isGetBackKeyEnable = intent.getAction().contains(GET_BACKKEY_ENABLE);

        if (isGetBackKeyEnable) {
            // Get Setting Result Extras
            Bundle extras = new Bundle();
            // The default of true means the back key counts as enabled until some writer stores
            // false.
            extras.putBoolean("ENABLE", preferences.getBoolean("ENABLE", true));
            Log.i(TAG,GET_BACKKEY_ENABLE+":"+String.valueOf(preferences.getBoolean("ENABLE", true)));
            setResultExtras(extras);
            setResultCode(0);
        }
    }

}
