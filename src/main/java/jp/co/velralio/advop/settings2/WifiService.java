/*
 * Acts as a one-shot launcher. Each start reads the cerSetting and cerState bit masks from the
 * private "auth" preferences and keeps only the state bits also set in cerSetting. Util.compareBit
 * on those values picks either WirelessActivity or the system Wi-Fi settings screen, which is
 * opened before the service stops itself.
 */
package jp.co.velralio.advop.settings2;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

public class WifiService extends Service {

	private static final String TAG = "settings2:WifiService";
	private Intent intent;
	private SharedPreferences sharedPreferences;
	private int cerSetting;
	private int cerState;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can only start this service, not bind to it.
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(this.intent, startId);
		Log.i(TAG,"onStart");
		sharedPreferences = getSharedPreferences("auth",MODE_PRIVATE);
		cerSetting = sharedPreferences.getInt("cerSetting", 0);
		cerState = sharedPreferences.getInt("cerState", 0);
		cerState = cerSetting & cerState;
		Log.i(TAG,"cerState:"+Integer.toBinaryString(cerState));
		Log.i(TAG,"cerSetting:"+Integer.toBinaryString(cerSetting));
		if(Util.compareBit(Util.Bit.BIT_CHEETAH_SERVICE, cerSetting, cerState, 2,0)){
			this.intent = new Intent(this,WirelessActivity.class);
		}else{
			this.intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		}
		// NEW_TASK is needed because the activity is launched from a Service context, which has no
		// task of its own.
		this.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(this.intent);
		stopSelf();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG,"onDestroy");
	}




}
