/*
 * Runs a one-shot settings import as a started service that drives itself with intents. An
 * import-item intent carries parallel arrays of preference ids, binary flags and string values.
 * Each id that is in range and known to ImpExpItem is entered in mImportResultList as pending
 * (null) and sent out as an ordered broadcast, whose result receiver records true or false. Every
 * recorded result sends an import-end intent back to this service. Once no entry is pending, the
 * ids and 1/0 results are broadcast in ascending id order and the service stops.
 */
package jp.co.velralio.advop.settings2;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

public class ImportService extends Service {

	private final static String TAG = "Settings2:" + ImportService.class.getSimpleName();

	private final static String INTENT_ACTION_IMPORT_RETURN = "jp.co.velralio.advop.settings.IMPORT_RETURN";
	private final static String INTENT_ACTION_IMPORT_END = "jp.co.velralio.advop.settings2.IS_IMPORT_END";
	private final static String INTENT_ACTION_SET_BOOT_MODE = "jp.co.velralio.advop.settings2.SET_BOOT_MODE";
	private final static String INTENT_ACTION_SET_SERVER_SETTINGS = "jp.co.velralio.advop.serverservice.SET_SERVER_SETTINGS";
	private final static String INTENT_ACTION_SET_SD_SLOT_INFO = "jp.co.velralio.advop.settings2.SET_SD_SLOT_INFO";
	private final static String INTENT_ACTION_SET_PASSWORD_MODE_INFO = "jp.co.velralio.advop.settings2.SET_PASSWORD_MODE";

	private final static String INTENT_KEY_BOOT_MODE = "BOOT_MODE";
	private final static String INTENT_KEY_SD_SLOT_INFO = "SD_SLOT_INFO";

	private final static String INTENT_KEY_PREFERENCE_ID = "preferenceId";
	private final static String INTENT_KEY_RESULT = "result";
	private final static String INTENT_KEY_SERVER_PREFERENCE_ID = "preferenceId";
	private final static String INTENT_KEY_SERVER_ITEM_VALUE = "itemValue";
	private final static String INTENT_KEY_SERVER_RESULT = "result";

	/**
	 * Ids outside this inclusive range are dropped before lookup: 51500 and 51601 are ignored,
	 * while 51501 and 51600 go on to the ImpExpItem check.
	 */
	private final static int INTENT_VALUE_PREFERENCE_ID_MIN = 51501;
	private final static int INTENT_VALUE_PREFERENCE_ID_MAX = 51600;
	/**
	 * Item codes used inside the server-settings broadcast, separate from preference ids; the
	 * server result receiver maps them back to the two SERVER_SETTING items.
	 */
	private final static int INTENT_VALUE_SERVER_ENABLE = 1;
	private final static int INTENT_VALUE_SERVER_PORT_NUMBER = 2;

	/**
	 * A per-item code in the server reply equal to this counts as success; any other value records
	 * false.
	 */
	private final static int INTENT_VALUE_SERVER_OK = 1;

	/**
	 * Preference id to outcome, where null means that item's broadcast has not answered yet and
	 * true/false is final. It is replaced when an import starts and read by
	 * canBroadcastImportReturn and broadcastImportReturn.
	 */
	Map<Integer, Boolean> mImportResultList;

	enum ImportState {
		WAIT_FOR_IMPORT_ITEM, WAIT_FOR_IMPORT_RESULT_RECEIVE, IMPORT_END
	}

	/**
	 * Only moves forward: the first import item sets WAIT_FOR_IMPORT_RESULT_RECEIVE, and the
	 * return broadcast sets IMPORT_END. Nothing here sets it back, so one service instance handles
	 * one import.
	 */
	private ImportState mImportState = ImportState.WAIT_FOR_IMPORT_ITEM;

	/**
	 * Started-only service; binding is refused by returning null.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int result = super.onStartCommand(intent, flags, startId);
		// a restart of the service brings no intent
		String actionName = intent == null ? null : intent.getAction();

		// Item intents use the settings action name; end intents come only from this service
		// itself, through recvImportResult.
		if ("jp.co.velralio.advop.settings.IMPORT_ITEM".equals(actionName)) {
			recvImportItem(intent);
		} else if (INTENT_ACTION_IMPORT_END.equals(actionName)) {
			recvIsImportEnd(intent);
		} else {
			Log.e(TAG, "Unknown action name");
		}
		return result;
	}

	private void recvImportItem(Intent intent) {
		Log.d(TAG, "recvImportItem");

		switch (mImportState) {
		case WAIT_FOR_IMPORT_ITEM:
			// 初期化 (only for an import that starts, so a pending import keeps its results)
			mImportResultList = new TreeMap<Integer, Boolean>(new Comparator<Integer>() {

				@Override
				public int compare(Integer lhs, Integer rhs) {
					return lhs - rhs;
				}
			});
			// The state must change before the items are dispatched, because an import with no
			// accepted item queues its end event at once, and that event must find
			// WAIT_FOR_IMPORT_RESULT_RECEIVE.
			mImportState = ImportState.WAIT_FOR_IMPORT_RESULT_RECEIVE;
			recvImportItemWaitForImportItem(intent);
			break;

		case WAIT_FOR_IMPORT_RESULT_RECEIVE:
			// A second import item while one is in flight is logged and dropped; its arrays are
			// never read.
			Log.e(TAG, "ImportItem : Cant happen State[" + mImportState + "]");
			break;

		case IMPORT_END:
			Log.e(TAG, "ImportItem : Cant happen State[" + mImportState + "]");
			break;

		default:
			Log.e(TAG, "ImportItem : Cant happen State[" + mImportState + "]");
			break;
		}
	}

	private void recvImportItemWaitForImportItem(Intent intent) {
		// Index i of each array describes one item, and the loop is bounded by the id array's
		// length.
		int[] preferenceIdList = intent.getIntArrayExtra(INTENT_KEY_PREFERENCE_ID);
		int[] isBinaryList = intent.getIntArrayExtra("isBinary");
		String[] itemValueList = intent.getStringArrayExtra("itemValue");

		for (int i = 0; i < preferenceIdList.length; i++) {
			handleImportItem(preferenceIdList[i], isBinaryList[i], itemValueList[i]);
		}
		// no known item: the (empty) result is returned at once
		if (mImportResultList.isEmpty()) {
			recvImportResult();
		}
	}

	/**
	 * Items rejected here get no map entry, so they are left out of the returned result entirely.
	 * Items that fail later are reported as 0.
	 */
	private void handleImportItem(int preferenceId, int inBinary, String itemValue) {
		Log.i(TAG, "recv : preferenceId[" + preferenceId + "], inBinary[" + inBinary + "], itemValue[" + itemValue + "]");

		// check preferenceId min
		if (preferenceId < INTENT_VALUE_PREFERENCE_ID_MIN) {
			Log.e(TAG, "preference id is small");
			return;
		}
		// check preferenceId max
		if (INTENT_VALUE_PREFERENCE_ID_MAX < preferenceId) {
			Log.i(TAG, "preference id is big");
			return;
		}

		if (ImpExpItem.contains(preferenceId) == false) {
			Log.e(TAG, "Dont have this id");
			return;
		}

		// The null placeholder must be in place before tryImportItem, because a failure found
		// there calls setImportResult at once, which overwrites it with false and queues the
		// completion check.
		mImportResultList.put(preferenceId, null);

		tryImportItem(preferenceId, inBinary, itemValue);
	}

	/**
	 * Routes one accepted item to its setter by its ImpExpItem constant. A null value fails at
	 * once, without any broadcast.
	 */
	private void tryImportItem(int preferenceId, int inBinary, String itemValue) {
		// check enable infomation
		if (itemValue == null) {
			Log.e(TAG, "itemValue is null");
			setImportResult(preferenceId, false);
			return;
		}

		switch (ImpExpItem.convIdToEnum(preferenceId)) {
		case BOOT_MODE:
			importBootMode(itemValue);
			break;

		case SD_SLOT_ENABLE:
			importSdSlotEnable(itemValue);
			break;

		case PASSWORD_MODE_ENABLE:
			importPasswordModeEnable(itemValue);
			break;

		case SERVER_SETTING_ENABLE:
			importServerSettingEnable(itemValue);
			break;

		case SERVER_SETTING_PORT_NUMBER:
			importServerSettingProtNumber(itemValue);
			break;

		default:
			Log.e(TAG, "Unknown preferenceId[" + preferenceId + "]");
			break;
		}
	}

	/**
	 * Accepts only the exact strings String.valueOf gives for a boolean, "true" or "false"; input
	 * such as "TRUE" or "1" records false without broadcasting.
	 */
	private void importBootMode(String strEnable) {
		final ImpExpItem it = ImpExpItem.BOOT_MODE;

		boolean enable = false;

		if (String.valueOf(true).equals(strEnable)) {
			enable = true;
		} else if (String.valueOf(false).equals(strEnable)) {
			enable = false;
		} else {
			setImportResult(it.getPreferenceId(), false);
			return;
		}

		// 送出ブロードキャストを生成
		Intent intent = new Intent(INTENT_ACTION_SET_BOOT_MODE);

		// 全ての値をブロードキャストにセット
		intent.putExtra(INTENT_KEY_BOOT_MODE, enable);

		// Sent ordered so that mBootModeResultReceiver runs after every handler and can read the
		// final result code.
		Log.i(TAG, "Broadcast [" + it + "]");
		// 送出し
		sendOrderedBroadcast(intent, null, mBootModeResultReceiver, null, 0, null, null);
	}

	/**
	 * Same true/false parsing as importBootMode; the outcome arrives at mSdSlotInfoResultReceiver.
	 */
	private void importSdSlotEnable(String strEnable) {
		final ImpExpItem it = ImpExpItem.SD_SLOT_ENABLE;

		boolean enable = false;

		if (String.valueOf(true).equals(strEnable)) {
			enable = true;
		} else if (String.valueOf(false).equals(strEnable)) {
			enable = false;
		} else {
			setImportResult(it.getPreferenceId(), false);
			return;
		}

		// 送出ブロードキャストを生成
		Intent intent = new Intent(INTENT_ACTION_SET_SD_SLOT_INFO);

		// 全ての値をブロードキャストにセット
		intent.putExtra(INTENT_KEY_SD_SLOT_INFO, enable);

		Log.i(TAG, "Broadcast [" + it + "]");
		// 送出し
		sendOrderedBroadcast(intent, null, mSdSlotInfoResultReceiver, null, 0, null, null);
	}

	/**
	 * Same parsing; the flag travels under IS_ONLY_ASCII, the key its result receiver checks for.
	 */
	private void importPasswordModeEnable(String strEnable) {
		final ImpExpItem it = ImpExpItem.PASSWORD_MODE_ENABLE;

		boolean enable = false;

		if (String.valueOf(true).equals(strEnable)) {
			enable = true;
		} else if (String.valueOf(false).equals(strEnable)) {
			enable = false;
		} else {
			setImportResult(it.getPreferenceId(), false);
			return;
		}

		// 送出ブロードキャストを生成
		Intent intent = new Intent(INTENT_ACTION_SET_PASSWORD_MODE_INFO);

		// 全ての値をブロードキャストにセット
		intent.putExtra("IS_ONLY_ASCII", enable);

		Log.i(TAG, "Broadcast [" + it + "]");
		// 送出し
		sendOrderedBroadcast(intent, null, passwordModeInfoResultReceiver, null, 0, null, null);
	}

	/**
	 * The string is passed on unparsed, so the value is checked by whoever handles the
	 * server-settings broadcast, which answers per item. The id sent is server code 1, not the
	 * preference id.
	 */
	private void importServerSettingEnable(String strEnable) {
		final ImpExpItem it = ImpExpItem.SERVER_SETTING_ENABLE;

		int[] idList = { INTENT_VALUE_SERVER_ENABLE };
		String[] itemList = { strEnable };

		Log.i(TAG, "Broadcast [" + it + "]");
		for (int id : idList) {
			Log.d(TAG, "id = " + id);
		}
		for (String val : itemList) {
			Log.d(TAG, "val = " + val);
		}

		Intent intent = new Intent(INTENT_ACTION_SET_SERVER_SETTINGS);
		intent.putExtra(INTENT_KEY_SERVER_PREFERENCE_ID, new int[] { INTENT_VALUE_SERVER_ENABLE });
		intent.putExtra(INTENT_KEY_SERVER_ITEM_VALUE, new String[] { strEnable });

		sendOrderedBroadcast(intent, null, mServerSettingResultReceiver, null, 0, null, null);
	}

	/**
	 * The port number goes out as text in the same one-element array layout with server code 2.
	 * Both server items share mServerSettingResultReceiver.
	 */
	private void importServerSettingProtNumber(String strPortNumber) {
		final ImpExpItem it = ImpExpItem.SERVER_SETTING_PORT_NUMBER;

		int[] idList = { INTENT_VALUE_SERVER_PORT_NUMBER };
		String[] itemList = { strPortNumber };

		Log.i(TAG, "Broadcast [" + it + "]");
		for (int id : idList) {
			Log.d(TAG, "id = " + id);
		}
		for (String val : itemList) {
			Log.d(TAG, "val = " + val);
		}

		Intent intent = new Intent(INTENT_ACTION_SET_SERVER_SETTINGS);
		intent.putExtra(INTENT_KEY_SERVER_PREFERENCE_ID, idList);
		intent.putExtra(INTENT_KEY_SERVER_ITEM_VALUE, itemList);

		sendOrderedBroadcast(intent, null, mServerSettingResultReceiver, null, 0, null, null);
	}

	/**
	 * Runs last among the receivers of SET_BOOT_MODE. A missing extras bundle or a missing
	 * BOOT_MODE key records false without looking at the result code.
	 */
	private BroadcastReceiver mBootModeResultReceiver = new BroadcastReceiver() {

		private static final String TAG_RECEIVER = "Settings2:ImportService$BootModeResultReceiver[Receiver]";
		private static final String TAG = "Settings2:ImportService$BootModeResultReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG_RECEIVER, "onReceive");

			boolean res = false;
			ImpExpItem it = ImpExpItem.BOOT_MODE;

			Bundle extra = intent.getExtras();
			if (extra == null) {
				Log.w(TAG_RECEIVER, "extra is null");
				setImportResult(it.getPreferenceId(), res);
				return;
			}

			if (extra.containsKey(INTENT_KEY_BOOT_MODE) == false) {
				setImportResult(it.getPreferenceId(), res);
				return;
			}

			// The initial code passed to sendOrderedBroadcast is 0, so if no handler changes it,
			// the item counts as success; only a negative code fails it.
			res = getResultCode() >= 0 ? true : false;
			setImportResult(it.getPreferenceId(), res);
		}
	};

	/**
	 * Same checks as the boot-mode receiver, keyed on SD_SLOT_INFO.
	 */
	private BroadcastReceiver mSdSlotInfoResultReceiver = new BroadcastReceiver() {

		private static final String TAG_RECEIVER = "Settings2:ImportService$SdSlotInfoResultReceiver[Receiver]";
		private static final String TAG = "Settings2:ImportService$SdSlotInfoResultReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG_RECEIVER, "onReceive");

			boolean res = false;
			ImpExpItem it = ImpExpItem.SD_SLOT_ENABLE;

			Bundle extra = intent.getExtras();
			if (extra == null) {
				Log.w(TAG_RECEIVER, "extra is null");
				setImportResult(it.getPreferenceId(), res);
				return;
			}

			if (extra.containsKey(INTENT_KEY_SD_SLOT_INFO) == false) {
				setImportResult(it.getPreferenceId(), res);
				return;
			}

			res = getResultCode() >= 0 ? true : false;
			setImportResult(it.getPreferenceId(), res);
		}
	};

	/**
	 * Same checks as the boot-mode receiver, keyed on IS_ONLY_ASCII.
	 */
	private BroadcastReceiver passwordModeInfoResultReceiver = new BroadcastReceiver() {
		private final static String TAG_RECEIVER = "Settings2:ImportService$passwordModeInfoResultReceiver[Receiver]";
		private final static String TAG = "Settings2:ImportService$passwordModeInfoResultReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG_RECEIVER, "onReceive");

			boolean res = false;
			ImpExpItem it = ImpExpItem.PASSWORD_MODE_ENABLE;

			Bundle extra = intent.getExtras();
			if (extra == null) {
				Log.w(TAG_RECEIVER, "extra is null");
				setImportResult(it.getPreferenceId(), res);
				return;
			}

			if (extra.containsKey("IS_ONLY_ASCII") == false) {
				setImportResult(it.getPreferenceId(), res);
				return;
			}

			res = getResultCode() >= 0 ? true : false;
			setImportResult(it.getPreferenceId(), res);
		}
	};

	/**
	 * Reads which server items were sent from the broadcast's own extras. It then pairs them by
	 * index with the int array that a handler put into the result extras under "result".
	 */
	private BroadcastReceiver mServerSettingResultReceiver = new BroadcastReceiver() {
		private final static String TAG_RECEIVER = "Settings2:ImportService$ServerSettingResultReceiver[Receiver]";
		private final static String TAG = "Settings2:ImportService$ServerSettingResultReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extra = intent.getExtras();
			// Without an id list it returns before recording anything, so those items stay
			// pending.
			int[] idList = extra.getIntArray(INTENT_KEY_SERVER_PREFERENCE_ID);
			if (idList == null) {
				Log.e(TAG, "id List is null");
				return;
			}
			int resultCode = getResultCode();

			// result取得
			Bundle resultExtra = getResultExtras(false);
			int[] resList = null;
			if (resultExtra != null) {
				resList = resultExtra.getIntArray(INTENT_KEY_SERVER_RESULT);
			}
			if (resList == null) {
				Log.e(TAG, "resList is null");
			}

			// 項目ごとに結果を反映 (no result list fails each item)
			for (int i = 0; i < idList.length; i++) {
				int id = idList[i];
				// A negative overall code or a missing list fails every sent item. The server code
				// is mapped back to a preference id, and any code other than 1 is treated as the
				// port item.
				if (resultCode < 0 || resList == null) {
					Log.w(TAG_RECEIVER, "resultCode = " + resultCode);
					setImportResult((id == INTENT_VALUE_SERVER_ENABLE ? ImpExpItem.SERVER_SETTING_ENABLE
							: ImpExpItem.SERVER_SETTING_PORT_NUMBER).getPreferenceId(), false);
				} else {
					// resList is indexed like idList: ids {2} with results {1} records the port
					// item as true.
					int res = resList[i];

					switch (id) {
					case INTENT_VALUE_SERVER_ENABLE:
						recvServerEnableItem(res);
						break;

					case INTENT_VALUE_SERVER_PORT_NUMBER:
						recvServerPortItem(res);
						break;

					default:
						break;
					}
				}
			}
		}
	};

	/**
	 * Only a server code of 1 gives true; 0 or 2, for example, record false.
	 */
	protected void recvServerPortItem(int value) {
		final ImpExpItem it = ImpExpItem.SERVER_SETTING_PORT_NUMBER;

		boolean res = false;
		if (value == INTENT_VALUE_SERVER_OK) {
			res = true;
		}
		setImportResult(it.getPreferenceId(), res);
	}

	protected void recvServerEnableItem(int value) {
		final ImpExpItem it = ImpExpItem.SERVER_SETTING_ENABLE;

		boolean res = false;
		if (value == INTENT_VALUE_SERVER_OK) {
			res = true;
		}
		setImportResult(it.getPreferenceId(), res);
	}

	/**
	 * The one place where outcomes are written. It replaces an item's null placeholder, then asks
	 * for a completion check. The check is queued as a start intent rather than run here, so it
	 * happens in a later onStartCommand call.
	 */
	protected void setImportResult(Integer preferenceId, boolean res) {
		ImpExpItem it = ImpExpItem.convIdToEnum(preferenceId);
		if (it != null) {
			Log.i(TAG, "setImportResult: it[" + it + "], res[" + res + "]");
		} else {
			Log.i(TAG, "setImportResult: id[" + preferenceId + "], res[" + res + "]");
		}

		mImportResultList.put(preferenceId, res);

		printImportResult();

		// インポートの結果を受理させる
		recvImportResult();
	}

	/**
	 * One end event is queued per recorded result, so several may arrive. Only the one that finds
	 * no pending entry completes the import; later ones meet IMPORT_END and are ignored.
	 */
	private void recvImportResult() {
		Intent isEndIntent = new Intent(this, ImportService.class);
		isEndIntent.setAction(INTENT_ACTION_IMPORT_END);
		startService(isEndIntent);
	}

	/**
	 * An end event before any item is logged as impossible. After completion, end events are
	 * expected leftovers and are ignored.
	 */
	private void recvIsImportEnd(Intent intent) {
		Log.d(TAG, "recvIsImportEnd");

		switch (mImportState) {
		case WAIT_FOR_IMPORT_ITEM:
			Log.e(TAG, "ImportEnd : Cant happen State[" + mImportState + "]");
			break;

		case WAIT_FOR_IMPORT_RESULT_RECEIVE:
			recvIsImportWaitForImportResultReceive();
			break;

		case IMPORT_END:
			Log.e(TAG, "ImportEnd :Event Ignore State[" + mImportState + "]");
			break;

		default:
			Log.e(TAG, "ImportEnd : Cant happen State[" + mImportState + "]");
			break;
		}
	}

	/**
	 * While any entry is pending, nothing happens; the next recorded result queues another check.
	 */
	private void recvIsImportWaitForImportResultReceive() {
		// 施行結果確認
		if (canBroadcastImportReturn()) {
			Log.i(TAG, "Broadcast ImportReturn start");

			broadcastImportReturn();
			// Set right after the broadcast, so end events still queued fall into IMPORT_END
			// instead of sending the return a second time.
			mImportState = ImportState.IMPORT_END;
			stopSelf();
		}
	}

	/**
	 * Stops at the first null value. An empty map yields true, which lets an import with no
	 * accepted items return at once.
	 */
	private boolean canBroadcastImportReturn() {

		boolean getAllSettingItem = true;
		for (Map.Entry<Integer, Boolean> e : mImportResultList.entrySet()) {
			if (e.getValue() == null) {
				Log.i(TAG, "Cant broadcast : Not found " + ImpExpItem.convIdToEnum(e.getKey()).getItemName(this));
				getAllSettingItem = false;
				break;
			}
		}
		return getAllSettingItem;
	}

	/**
	 * Entries come out in ascending id order, and index i of both arrays describes the same item:
	 * {51501=true, 51503=false} becomes ids [51501, 51503] and results [1, 0].
	 */
	private void broadcastImportReturn() {
		Intent intent = new Intent(INTENT_ACTION_IMPORT_RETURN);
		int[] preferenceIdList = new int[mImportResultList.size()];
		int[] resultList = new int[mImportResultList.size()];

		printImportResult();

		int i = 0;
		for (Map.Entry<Integer, Boolean> e : mImportResultList.entrySet()) {
			preferenceIdList[i] = e.getKey();
			resultList[i] = e.getValue() ? 1 : 0;
			i++;
		}

		intent.putExtra(INTENT_KEY_PREFERENCE_ID, preferenceIdList);
		intent.putExtra(INTENT_KEY_RESULT, resultList);
		sendBroadcast(intent);
	}

	private void printImportResult() {
		for (Map.Entry<Integer, Boolean> e : mImportResultList.entrySet()) {
			Log.d(TAG, "mImportResultList : " + e);
		}
	}
}
