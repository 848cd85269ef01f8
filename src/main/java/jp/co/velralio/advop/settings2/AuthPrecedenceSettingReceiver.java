/*
 * Answers a broadcast whose action contains the GET setting string by reading the auth_precedence
 * preferences written by AuthPrecedenceSettingActivity. It returns them as result extras: ENABLE
 * always, and TERM, HOUR and MINUTE only when the mode is on. The result code is 0 on success and
 * -1 if reading or parsing throws.
 */
package jp.co.velralio.advop.settings2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

public class AuthPrecedenceSettingReceiver extends BroadcastReceiver {

    private SharedPreferences preferences;

    private final static String GET_SETTING = "jp.co.velralio.advop.settings2.GET_PRECEDENCE_AUHT_EFFICIENCY";

    @Override
    /*
     * onReceive()
     */
    public void onReceive(Context context, Intent intent) {
        // setting Preferences
        preferences = context.getSharedPreferences(AuthPrecedenceSettingActivity.PRECEDENCE_PREFERENCE_NAME, Context.MODE_PRIVATE);

        // filtering Action
        boolean isGet = intent.getAction().contains(GET_SETTING);
        try {
            if (isGet) {
                // Get Setting Result Extras
                Bundle extras = new Bundle();
                boolean mode = preferences.getBoolean(AuthPrecedenceSettingActivity.PRECEDENCE_MODE_KEY, false);
                extras.putBoolean("ENABLE", mode);

                if (mode){
                    // The default "0000" and the left-padding match the activity's handling, so a
                    // stored "930" yields HOUR 9 and MINUTE 30.
                    String startTime = preferences.getString(AuthPrecedenceSettingActivity.PRECEDENCE_START_TIME_KEY, "0000");
                    for(;startTime.length()<4;) {
                        startTime = "0" + startTime;
                    }
                    // TERM falls back to "0" when no limit has been saved.
                    extras.putInt("TERM", Integer.valueOf(preferences.getString(AuthPrecedenceSettingActivity.PRECEDENCE_LIMIT_TIME_KEY, "0")));
                    extras.putInt("HOUR", Integer.valueOf(startTime.substring(0,2)));
                    extras.putInt("MINUTE", Integer.valueOf(startTime.substring(2,4)));
                    Log.d("AuthPrecedenceSettingReceiver","TERM:"+preferences.getString(AuthPrecedenceSettingActivity.PRECEDENCE_LIMIT_TIME_KEY, "0")
                            + "HOURMINUT:"+startTime);
                }

                Log.d("AuthPrecedenceSettingReceiver","MODE:"+mode);
                setResultExtras(extras);
                setResultCode(0);
            }
        } catch(Exception e) {
            // Any exception, for example from parsing a non-numeric stored value, leaves the
            // result extras unset and reports -1.
            setResultCode(-1);
        }

    }

}
