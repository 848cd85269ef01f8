/*
 * Records the user-visibility flag from a broadcast's ENABLE extra in the default shared
 * preferences under SMARTASSIST_USER_VISIBILITY, and logs an error without storing anything when
 * the extra is absent.
 */
package jp.co.velralio.advop.settings2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * スマートアシストからのユーザー可視状態変更通知受信クラス。
 * Intentのパラメータから可視状態を判断し、可視状態、非可視状態の
 * 設定を行う。
 * 
 */
public class SmartAssistReceiver extends BroadcastReceiver {

	private static final String TAG = "Settings2:" +
			SmartAssistReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.hasExtra("ENABLE")) {
			// getBooleanExtra returns the default false when the extra holds a value that is not a
			// boolean.
			boolean isUserVisible = intent.getBooleanExtra("ENABLE", false);

			// ステータスを保持
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("SMARTASSIST_USER_VISIBILITY", isUserVisible);
			// commit writes synchronously on the receiver's thread, so the value is on disk before
			// onReceive returns.
			editor.commit();

			Log.i(TAG, "UserVisibility: " +
					isUserVisible);
		} else {
			Log.e(TAG, "Invalid Extra");
		}
	}
}
