/*
 * Copies the ACL flag carried by the notify broadcast into the default shared preferences under
 * ACL_SETTINGS_ENABLE.
 */
package jp.co.velralio.advop.settings2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * ACL機能の設定が有効か無効かを受け取る
 *
 */
public class AuthenticationReceiver extends BroadcastReceiver {

    private static final String TAG = "Settings2:"
            + AuthenticationReceiver.class.getSimpleName();

    private static final String KEY_NOTIFY_ACL_SETTINGS_ENABLE = "jp.co.velralio.advop.auth.NOTIFY_ACL_SETTING_ENABLE";
    private static final String KEY_ENABLE = "ENABLE";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both the exact action and the ENABLE extra are required; otherwise only an error is
        // logged, so a broadcast without the extra never overwrites the stored flag.
        if (KEY_NOTIFY_ACL_SETTINGS_ENABLE.equals(intent.getAction()) && intent.hasExtra(KEY_ENABLE)) {
            boolean isEnabled = intent.getBooleanExtra(KEY_ENABLE, false);

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            Editor editor = sp.edit();

            editor.putBoolean("ACL_SETTINGS_ENABLE", isEnabled);
            // commit writes synchronously, so the value is stored before onReceive returns.
            editor.commit();
            Log.i(TAG, "ACL_SETTINGS: " + isEnabled);

        } else {
            Log.e(TAG, "Invalid Action or Extra: " + intent.getAction());
        }
    }
}
