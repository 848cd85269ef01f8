/*
 * On the system locale-changed broadcast, has the application's LangTimeOutManager compare the new
 * default locale with the pending request and clear it on a match.
 */
package jp.co.velralio.advop.settings2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class LocaleChangedReceiver extends BroadcastReceiver {
	private static final String TAG = "Settings2:LocaleChRx";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "onReceive : " + intent.getAction());
		String action = intent.getAction();
		if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
    		((Settings2Application)context.getApplicationContext()).getLangTimeOutManager().checkSettingLocale();
		}
	}
}
