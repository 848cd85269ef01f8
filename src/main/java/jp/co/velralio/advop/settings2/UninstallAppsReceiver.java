/*
 * Records in the default shared preferences that one particular package was removed. Each
 * broadcast's data string has its "package:" prefix cut off. When the remainder equals
 * PACKAGENAME_LUI, UNINSTALLED is stored under PREFS_KEY_UNINSTALL, and any other package leaves
 * preferences unchanged.
 */
package jp.co.velralio.advop.settings2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class UninstallAppsReceiver extends BroadcastReceiver
{
	private static final String TAG = "Settings2:" + UninstallAppsReceiver.class.getSimpleName();

	public static final String PREFS_KEY_UNINSTALL = "uninstall";
	private static final String PACKAGENAME_LUI = "jp.co.velralio.advop.legacy";
	private static final String REMOVE_KEY_PACKAGE = "package:";
	public static final int UNINSTALLED = 1;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.i(TAG, "Uninstall App:" + intent.getData());
		// This cuts by prefix length and does not check the prefix, so data such as "package:a.b"
		// yields "a.b".
		String packageName = intent.getData().toString().substring(REMOVE_KEY_PACKAGE.length());
		if (PACKAGENAME_LUI.equals(packageName)) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(PREFS_KEY_UNINSTALL, UNINSTALLED);
			// commit writes synchronously, so the flag is stored before onReceive returns.
			editor.commit();
		}
	}
}
