/*
 * Accepts a broadcast and, for the import action, logs its parallel extras arrays and re-sends the
 * same intent to ImportService. Any other action is only logged.
 */
package jp.co.velralio.advop.settings2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * import receiver
 * 
 */
public class ImportReceiver extends BroadcastReceiver {

	private static final String TAG = "Settings2:ImportReceiver";
	private static final String TAG_RECEIVER = TAG + "[Receiver]";
	public static final String INTENT_ACTION_IMPORT_ITEM = "jp.co.velralio.advop.settings.IMPORT_ITEM";

	public static final String INTENT_KEY_PREFERENCE_ID = "preferenceId";
	public static final String INTENT_KEY_IS_BINARY = "isBinary";
	public static final String INTENT_KEY_ITEM_VALUE = "itemValue";

	/* (非 Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String actionName = intent.getAction();
		Log.i(TAG_RECEIVER, "onReceive[" + actionName + "]");

		if (INTENT_ACTION_IMPORT_ITEM.equals(actionName)) {
			// インポートの場合
			recvImportItem(context, intent);
		}
	}

	/**
	 * インポートサービスの起動処理
	 * @param intent
	 */
	private void recvImportItem(Context context, Intent intent) {
		printImportItemArgs(intent);

		Intent attachIntent = intent;
		// Modifies the received intent in place: setClass makes it explicit for ImportService
		// while keeping its action and extras.
		attachIntent.setClass(context, ImportService.class);
		context.startService(attachIntent);
	}

	/**
	 * Logs each preference id with the isBinary flag and item value at the same index; no
	 * per-entry line is logged unless all three arrays are present.
	 */
	public static void printImportItemArgs(Intent intent) {
		Bundle bundle = intent.getExtras();
		int[] preferenceId = null;
		int cnt = 0;
		int[] isBinary = null;
		String[] itemValue = null;

		// id番号リスト取得
		if (bundle.containsKey(INTENT_KEY_PREFERENCE_ID)) {
			preferenceId = bundle.getIntArray(INTENT_KEY_PREFERENCE_ID);
		}
		// isBinaryリスト取得
		if (bundle.containsKey(INTENT_KEY_IS_BINARY)) {
			isBinary = bundle.getIntArray(INTENT_KEY_IS_BINARY);
		}
		// 項目値取得
		if (bundle.containsKey(INTENT_KEY_ITEM_VALUE)) {
			itemValue = bundle.getStringArray(INTENT_KEY_ITEM_VALUE);
		}

		Log.w(TAG, "id[" + cnt + "]");
		if ((null != preferenceId) && (null != isBinary) && (null != itemValue)) {
			// The id array drives the loop; a shorter isBinary array yields -1 and a shorter value
			// array yields an empty string, e.g. ids {51501, 51502} with isBinary {0} log
			// isBinary[-1] for the second id.
			for (int idx = 0; idx < preferenceId.length; idx++) {
				// 番号の取得
				int nowPreferenceId = preferenceId[idx];
				// isBinaryの取得
				int nowIsBinary = -1;
				if (isBinary.length > idx) {
					nowIsBinary = isBinary[idx];
				}
				// 項目値の取得
				String nowItemValue = "";
				if (itemValue.length > idx) {
					nowItemValue = itemValue[idx];
				}

				Log.w(TAG, "prefId[" + nowPreferenceId + "], "
						+ "isBinary[" + nowIsBinary + "], "
						+ "itemValue[" + nowItemValue + "]");
			}
		}
	}
}
