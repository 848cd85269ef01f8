/*
 * Serves get and set requests for the USER_CUSTOMIZE flag kept in the "set" preferences file. A
 * get request returns the stored flag (false if it was never written) as result extras under
 * EXTRA_ENBLE. A set request stores the flag, mirrors it as "on" or "off" into the default
 * preferences under PREFKEY_USER_CUSTOMIZE_DEF, and then broadcasts the change.
 */
package jp.co.velralio.advop.settings2;

import static jp.co.velralio.advop.settings2.Util.EXTRA_ENBLE;
import static jp.co.velralio.advop.settings2.Util.INTENT_ACTION_GET_USER_CUSTOMIZE;
import static jp.co.velralio.advop.settings2.Util.INTENT_ACTION_NOTIFY_USER_CUSTOMIZE;
import static jp.co.velralio.advop.settings2.Util.INTENT_ACTION_SET_USER_CUSTOMIZE;
import static jp.co.velralio.advop.settings2.Util.PREFKEY_USER_CUSTOMIZE_DEF;
import static jp.co.velralio.advop.settings2.Util.SHAREDPREFERENCE_SET;
import static jp.co.velralio.advop.settings2.Util.USER_CUSTOMIZE;
import static jp.co.velralio.advop.settings2.Util.USER_CUSTOMIZE_DEF_OFF;
import static jp.co.velralio.advop.settings2.Util.USER_CUSTOMIZE_DEF_ON;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

public class UserCustomizeSettingReceiver extends BroadcastReceiver {
	private static final String TAG = "settings2:UCSR";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "onReceive:" + intent.getAction());
		// MODE_MULTI_PROCESS makes the file be reloaded, so values committed by another process
		// are seen.
		SharedPreferences setPreferences = context.getSharedPreferences(SHAREDPREFERENCE_SET,
					Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);

		if (intent.getAction().equals(INTENT_ACTION_GET_USER_CUSTOMIZE)) {
			boolean enable = setPreferences.getBoolean(USER_CUSTOMIZE, false);
			Bundle b = new Bundle();
			b.putBoolean(EXTRA_ENBLE, enable);
			Log.i(TAG, "  USER_CUSTOMIZE=" + enable);
			// Result extras and the code 0 travel back to the sender only when the request was
			// sent as an ordered broadcast.
			setResultExtras(b);
			setResultCode(0);
		}
		else if (intent.getAction().equals(INTENT_ACTION_SET_USER_CUSTOMIZE)) {
			// Without the extra, nothing is stored and no change notice goes out, so a missing
			// value is never treated as false.
			if (!intent.hasExtra(EXTRA_ENBLE)) {
				Log.e(TAG, "no extra:" + EXTRA_ENBLE);
			}
			else {
				boolean enable = intent.getBooleanExtra(EXTRA_ENBLE, false);
				SharedPreferences.Editor editor = setPreferences.edit();
				editor.putBoolean(USER_CUSTOMIZE, enable);
				editor.commit();
				//Default
				SharedPreferences defPreferences = PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor defeditor = defPreferences.edit();
				// The same flag is kept twice: as a boolean in "set" and as the string "on" or
				// "off" in the default preferences.
				defeditor.putString(PREFKEY_USER_CUSTOMIZE_DEF, (enable ? USER_CUSTOMIZE_DEF_ON : USER_CUSTOMIZE_DEF_OFF));
				defeditor.commit();

				Log.i(TAG, "  USER_CUSTOMIZE=" + enable);
				// The notice is sent only after both commits, so listeners that read either
				// preference file see the new value.
				Intent notify = new Intent(INTENT_ACTION_NOTIFY_USER_CUSTOMIZE);
				notify.putExtra(EXTRA_ENBLE, enable);
				context.sendBroadcast(notify);
			}
		}
	}
}
