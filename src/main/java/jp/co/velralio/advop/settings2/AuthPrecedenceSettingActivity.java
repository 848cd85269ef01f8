/*
 * Preference screen for a precedence mode with a start time and a limit value. The values are
 * stored in the private preferences file auth_precedence under the three public keys, which
 * AuthPrecedenceSettingReceiver reads back. onPreferenceChange checks each edit before it is
 * saved: a 3–4 digit HHMM start time, a limit from 1 to 10, and enabling only when both texts are
 * set. Toggling the mode greys out the two text items and broadcasts the notify action with the
 * new settings.
 */
package jp.co.velralio.advop.settings2;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

public class AuthPrecedenceSettingActivity extends PreferenceActivity
implements OnPreferenceChangeListener {
    private final static String TAG = "settings2:AuthPrecedenceSettingActivity";

    public static final String PRECEDENCE_PREFERENCE_NAME = "auth_precedence";

    private static final String ACTION_NOTIFY_PRECEDENCE_AUHT_EFFICIENCY = "jp.co.velralio.advop.settings2.NOTIFY_PRECEDENCE_AUHT_EFFICIENCY";

    public static final String PRECEDENCE_MODE_KEY = "precedence_mode_key";
    public static final String PRECEDENCE_START_TIME_KEY = "precedence_start_time_key";
    public static final String PRECEDENCE_LIMIT_TIME_KEY = "precedence_limit_time_key";

    private CheckBoxPreference checkbox;
    private EditTextPreference startTime;
    private EditTextPreference limitTimes;

    private Editor editor;
    private SharedPreferences sp;

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        PreferenceManager prefManager = getPreferenceManager();
        // Both calls must come before addPreferencesFromResource so that the XML items bind to the
        // auth_precedence file instead of the default preferences.
        prefManager.setSharedPreferencesMode(MODE_PRIVATE);
        prefManager.setSharedPreferencesName(PRECEDENCE_PREFERENCE_NAME);

        addPreferencesFromResource(R.xml.authprecedence);

        sp = getSharedPreferences("auth_precedence", MODE_PRIVATE);
        this.checkbox = (CheckBoxPreference)findPreference(PRECEDENCE_MODE_KEY);
        this.checkbox.setOnPreferenceChangeListener(this);
        this.startTime = (EditTextPreference)findPreference(PRECEDENCE_START_TIME_KEY);
        this.startTime.setOnPreferenceChangeListener(this);
        this.limitTimes = (EditTextPreference)findPreference(PRECEDENCE_LIMIT_TIME_KEY);
        this.limitTimes.setOnPreferenceChangeListener(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isConsumed;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();// このアクティビティを終了
                isConsumed = true;
                break;
            default:
                isConsumed = super.onOptionsItemSelected(item);
                break;
        }
        return isConsumed;
    }

    /**
     *プレファレンス画面表示時に呼ばれる
     */
    @Override
    protected void onStart(){
        super.onStart();

        //表示する設定項目のグレーアウトフラグ
        if(this.checkbox.isChecked()) changeAllPreferencesEnableFlag(true);

        String sStartTime = startTime.getText();
        Log.d(TAG, "sStartTime" + sStartTime);
        String summaryStartTime = null;
        //画面表示項目をセッティング
        if(sStartTime != null) {
            // Left-pads the stored text to four digits and then formats the summary; "930" becomes
            // "0930" and shows as "09:30". The padded form is written back with setText.
            for(;sStartTime.length()<4;) {
                sStartTime = "0" + sStartTime;
            }
            summaryStartTime = sStartTime.substring(0, 2) + ":" + sStartTime.substring(2, 4);
        }
        startTime.setSummary(summaryStartTime);
        startTime.setText(sStartTime);
        limitTimes.setSummary(limitTimes.getText());
    }

    /**
     * プレファレンス値変更時に呼ばれる
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        Log.d(TAG, "OnPreferenceChange");
        String key = preference.getKey();

        if(PRECEDENCE_MODE_KEY.equals(key)) {
            boolean enable = (Boolean)newValue;
            // Returning false rejects the change, so the checkbox keeps its old state until both
            // text values exist.
            if(enable && isTextEmpty()) {
                Log.d(TAG, "checkbox:" + checkbox.isChecked());
                Toast.makeText(this, R.string.warning_not_collect_checkbox, Toast.LENGTH_LONG).show();
                return false;
            }
            changeAllPreferencesEnableFlag(enable);
            sendIntent(enable);
        }else if(PRECEDENCE_START_TIME_KEY.equals(key)) {
            String value = newValue.toString();
            // Only 3 or 4 characters are accepted; "930" is padded to "0930", giving hour 9 and
            // minute 30, while "2400" fails because hour 24 > 23.
            if(value == null || value.equals("") || value.length()<3 || value.length() > 4) {
                Toast.makeText(this, R.string.warning_not_collect_starttime, Toast.LENGTH_LONG).show();
                return false;
            }
            if(value.length() == 3){
                value = "0"+value;
            }
            int hour = Integer.valueOf(value.substring(0,2));
            int minut = Integer.valueOf(value.substring(2,4));
            if(hour >23 || minut >59) {
                Toast.makeText(this, R.string.warning_not_collect_starttime, Toast.LENGTH_LONG).show();
                return false;
            }
            // Only the summary gets the colon form; the accepted raw text, such as "930", is what
            // gets saved.
            value = value.substring(0, 2) + ":" + value.substring(2, 4);
            preference.setSummary(value);

        } else if(PRECEDENCE_LIMIT_TIME_KEY.equals(key)) {
            String s_value = (String)newValue;
            // Empty text leaves value at 0, which fails the 1–10 range check, so an empty limit is
            // rejected; "5" passes and "11" does not.
            int value = 0;
            if(s_value != null && !s_value.equals("")) {
                value = Integer.valueOf(s_value);
            }
            if(value>10||value<1) {
                Toast.makeText(this, R.string.warning_not_collect_limittime, Toast.LENGTH_LONG).show();
                return false;
            }
            preference.setSummary(newValue.toString());

        }
        return true;
    }

    /**
     * The flag is inverted: true disables both text items while the mode is on.
     */
    private void changeAllPreferencesEnableFlag(boolean flag) {
        startTime.setEnabled(!flag);
        limitTimes.setEnabled(!flag);
    }

    private boolean isTextEmpty() {
        boolean empty = false;
        String s_startTime = startTime.getText();
        String s_limitTime = limitTimes.getText();

        if(s_startTime == null || s_startTime.equals("") || s_limitTime == null || s_limitTime.equals("")) {
            empty = true;
        }
        return empty;
    }

    /**
     * When disabled, the broadcast carries only ENABLE=false. When enabled, HOUR and MINUTE come
     * from the padded start time ("930" gives 9 and 30) and TERM is parsed from the limit text,
     * which isTextEmpty has already required to be non-empty.
     */
    private void sendIntent(boolean isChecked) {
        Intent intent = new Intent(ACTION_NOTIFY_PRECEDENCE_AUHT_EFFICIENCY);
        if(!isChecked) {
            intent.putExtra("ENABLE", false);
            sendBroadcast(intent);
            Log.d(TAG, "sendIntent:" + isChecked);
        }else {
            intent.putExtra("ENABLE", true);
            int hour=0,minute = 0;
            String s_startTime = startTime.getText();
            if(s_startTime != null) {
                for(;s_startTime.length()<4;) {
                    s_startTime = "0" + s_startTime;
                }
                hour = Integer.valueOf(s_startTime.substring(0, 2));
                minute = Integer.valueOf(s_startTime.substring(2, 4));
            }
            intent.putExtra("HOUR", hour);
            intent.putExtra("MINUTE", minute);
            intent.putExtra("TERM", Integer.valueOf(limitTimes.getText()));
            Log.d(TAG, "sendIntent:ENABLE=" + isChecked + ":HOUR=" + hour + ":MINUTE=" + minute + ":TERM=" + limitTimes.getText());
            sendBroadcast(intent);
        }
    }

}
