/*
 * Answers a REQUEST_SYSMESSAGE_TIME broadcast by sending NOTIFY_SYSMESSAGE_TIME with the show and
 * hide times from the default shared preferences. The Util defaults are used for any time never
 * stored.
 */
package jp.co.velralio.advop.settings2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class SystemMessageTimeReceiver extends BroadcastReceiver {

	private static final String TAG="Settings2:SMTR";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action is ignored and nothing is sent.
		if(intent.getAction().equals("jp.co.velralio.advop.settings2.REQUEST_SYSMESSAGE_TIME"))
		{
			Log.i(TAG, "receive :jp.co.velralio.advop.settings2.REQUEST_SYSMESSAGE_TIME");
			Intent i = new Intent("jp.co.velralio.advop.settings2.NOTIFY_SYSMESSAGE_TIME");
        	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        	i.putExtra("show", sp.getInt("sysmsg_show_time", Util.SYSMSG_SHOW_TIME_DEFAULT));
        	i.putExtra("hide", sp.getInt("sysmsg_hide_time", Util.SYSMSG_HIDE_TIME_DEFAULT));
        	context.sendBroadcast(i);
		}
	}

}
