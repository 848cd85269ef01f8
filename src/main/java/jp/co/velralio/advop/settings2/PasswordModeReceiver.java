/*
 * Answers two ordered-broadcast actions for an ASCII-only password flag, stored as IS_ONLY_ASCII
 * in the "set" shared preferences. Set stores the extra and returns result code 0, or -1 on any
 * exception. Get returns the stored flag, which defaults to true, in the result extras. Actions
 * are matched with contains, and the set branch runs before the get branch.
 */
package jp.co.velralio.advop.settings2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

/** PasswordMode Settings get Intent from Local Client */
public class PasswordModeReceiver extends BroadcastReceiver {
	private static final String GET_PASSWORD_MODE =
			"jp.co.velralio.advop.settings2.GET_PASSWORD_MODE";
	private static final String SET_PASSWORD_MODE =
			"jp.co.velralio.advop.settings2.SET_PASSWORD_MODE";
	private static final String TAG = "settings2:PasswordModeReceiver";
	private SharedPreferences.Editor editor;
	private SharedPreferences preferences;
	@Override
	public void onReceive(Context context, Intent intent) {
		preferences = context.getSharedPreferences("set", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		editor = preferences.edit();
		if (intent.getAction().contains(SET_PASSWORD_MODE)) {
			try {
				// Null extras throw here and lead to -1. A missing key reads as false.
				Boolean passwordMode = intent.getExtras().getBoolean("IS_ONLY_ASCII");
				Log.i(TAG,SET_PASSWORD_MODE+":"+passwordMode);
				editor.putBoolean("IS_ONLY_ASCII", passwordMode);
				editor.commit();
				// The activity object is created directly, so its onCreate never runs and
				// setPasswordMode only logs. The value that persists is the one committed above.
				new PasswordModeSettings().setPasswordMode(passwordMode);
				setResultCode(0);
			} catch (Exception e) {
				setResultCode(-1);
			}
		}
		if (intent.getAction().contains(GET_PASSWORD_MODE)) {
			Bundle b = new Bundle();
			b.putBoolean("IS_ONLY_ASCII", preferences.getBoolean("IS_ONLY_ASCII", true));
			Log.i(TAG,GET_PASSWORD_MODE+":"+String.valueOf(preferences.getBoolean("IS_ONLY_ASCII", true)));
			setResultExtras(b);
			setResultCode(0);
		}
	}
}
