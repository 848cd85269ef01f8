/*
 * Answers ordered broadcasts that read or write one boolean flag, SUPPRESS_SLEEP, in the shared
 * preferences file "set". A GET request returns the stored value in the result extras under
 * ENABLE. A SET request stores the ENABLE extra, then rebroadcasts it under NOTIFY_SUPPRESS_SLEEP
 * so that listeners learn the new value. Both requests report result code 0.
 */
package jp.co.velralio.advop.settings2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

public class SuppressSleepModeReceiver extends BroadcastReceiver {

	private static final String TAG = "settings2:SupSleepModeReceiver";

	// スリープ、電源OFF抑止状態制御の有無（設定）のget
	private static final String GET_SUPPRESS_SLEEP_MODE = "jp.co.velralio.advop.settings2.GET_SUPPRESS_SLEEP";
	// スリープ、電源OFF抑止状態制御の有無（設定）のset
	private static final String SET_SUPPRESS_SLEEP_MODE = "jp.co.velralio.advop.settings2.SET_SUPPRESS_SLEEP";
	// スリープ、電源OFF抑止状態制御の有無（設定）の通知
	private static final String NOTIFY_SUPPRESS_SLEEP = "jp.co.velralio.advop.settings2.NOTIFY_SUPPRESS_SLEEP";
	// スリープ、電源OFF抑止状態制御の有無（設定）のset用パラメータ：有効/無効
	private static final String SET_PARAM_ENABLE = "ENABLE";
	// スリープ、電源OFF抑止状態制御の有無（設定）の通知用パラメータ：有効/無効
	private static final String NOTIFY_PARAM_ENABLE = "ENABLE";

	// 動作結果
	private static final int RESULT_SUCCESS = 0; // 正常

	@Override
	public void onReceive(Context context, Intent intent) {
		String actionString = intent.getAction();
		// MODE_MULTI_PROCESS makes the file be checked again for changes written by other
		// processes, not only served from memory.
		SharedPreferences sp = context.getSharedPreferences("set", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);

		if( GET_SUPPRESS_SLEEP_MODE.equals(actionString) ){
			// スリープ、電源OFF抑止状態制御の有無（設定）のget
			boolean enable = sp.getBoolean("SUPPRESS_SLEEP", false);
			Bundle b = new Bundle();
			b.putBoolean(NOTIFY_PARAM_ENABLE, enable);

			Log.i(TAG, GET_SUPPRESS_SLEEP_MODE + ":" + enable);
			// The result extras and code reach the sender only when the broadcast was sent ordered
			// with a result receiver.
			setResultExtras(b);
			setResultCode(RESULT_SUCCESS);
		}else if( SET_SUPPRESS_SLEEP_MODE.equals(actionString) ){
			// スリープ、電源OFF抑止状態制御の有無（設定）のset

			// 設定内容を保存
			boolean enable = intent.getBooleanExtra(SET_PARAM_ENABLE, false);
			Log.i(TAG, SET_SUPPRESS_SLEEP_MODE + ":" + enable);
			SharedPreferences.Editor ed = sp.edit();
			ed.putBoolean("SUPPRESS_SLEEP", enable);
			// commit() writes synchronously, so the value is stored before the notify broadcast
			// goes out.
			ed.commit();

			// 設定内容を通知
			Intent i = new Intent(NOTIFY_SUPPRESS_SLEEP);
			i.putExtra(NOTIFY_PARAM_ENABLE, enable);
			context.sendBroadcast(i);
			
			// 結果通知
			setResultCode(RESULT_SUCCESS);
		}else{
			// An unknown action leaves the result code unchanged.
			Log.w(TAG, "unknown action:" + actionString);
		}
	}

}
