/*
 * Forwards two integer values from the private "auth" preferences as extras to an activity in
 * another package, then closes itself, so it shows no screen of its own.
 */
package jp.co.velralio.advop.settings2;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

/**
 * インストーラのファームウェアバージョン一覧画面を起動する。
 */
public class FirmwareVersionList extends Activity {
    private static final String TAG = "Settings2:FirmVierList";
    private static final String PREFNAME_AUTH = "auth";

    private static final String FIRMWAREVERSIONLIST = "jp.co.velralio.advop.installer.FIRMVERSIONLIST";
    private static final String INTENT_EXTRA_CERSTATE = "cerState";
    private static final String INTENT_EXTRA_CERSETTING = "cerSetting";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        try {
            Intent intent = new Intent(FIRMWAREVERSIONLIST);
            SharedPreferences pref = getSharedPreferences(PREFNAME_AUTH, MODE_PRIVATE);
            // A key missing from the preferences is sent as 0. The preference keys and the extra
            // names are the same strings.
            intent.putExtra(INTENT_EXTRA_CERSTATE, pref.getInt(INTENT_EXTRA_CERSTATE, 0));
            intent.putExtra(INTENT_EXTRA_CERSETTING, pref.getInt(INTENT_EXTRA_CERSETTING, 0));
            // An explicit component is set, so only that package's activity can receive this
            // intent.
            intent.setClassName("jp.co.velralio.advop.installer", "jp.co.velralio.advop.serverinstallui.FirmwareVersionList");
            startActivity(intent);
        } catch (Exception e) {
            // Any exception, such as the target activity not being installed, shows a long error
            // toast.
            Toast.makeText(this, R.string.launch_other_app_error, Toast.LENGTH_LONG).show();
        }
        // finish runs whether or not the launch succeeded.
        finish();
    }
}
