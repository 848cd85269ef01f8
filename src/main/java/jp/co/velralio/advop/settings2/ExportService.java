/*
 * Collects a fixed set of device and server settings from other components and rebroadcasts them
 * together as one export intent. Each start resets a preference-id-ordered set, then sends four
 * ordered broadcasts: boot mode, SD slot, password mode and server settings. Each broadcast has
 * its own result receiver, which turns the returned extras into SettingItemInfo entries, adds them
 * through the synchronized addSettingItemInfo, and then retries the export. The export intent goes
 * out only once the set holds an entry for every ImpExpItem preference id. It carries the items as
 * parallel arrays in ascending id order.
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
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class ExportService extends Service {
	private static final String TAG = "Settings2:ExportService";

	private static final String INTENT_KEY_PREFERENCE_ID = "preferenceId";
	private static final String INTENT_KEY_IS_BINARY = "isBinary";
	private static final String INTENT_KEY_ITEM_NAME = "itemName";
	private static final String INTENT_KEY_IS_MACHINE_SETTING = "isMachineSetting";
	private static final String INTENT_KEY_ITEM_VALUE = "itemValue";

	private static final String INTENT_ACTION_GET_BOOT_MODE = "jp.co.velralio.advop.settings2.GET_BOOT_MODE";
	private static final String INTENT_ACTION_GET_SD_SLOT_INFO = "jp.co.velralio.advop.settings2.GET_SD_SLOT_INFO";
	private static final String INTENT_ACTION_GET_PASSWORD_MODE_INFO = "jp.co.velralio.advop.settings2.GET_PASSWORD_MODE";
	private static final String INTENT_ACTION_EXPORT_ITEM = "jp.co.velralio.advop.settings.EXPORT_ITEM";
	private static final String INTENT_ACTION_GET_SERVER_SETTINGS = "jp.co.velralio.advop.serverservice.GET_SERVER_SETTINGS";

	private static final String INTENT_KEY_SERVER_PREFERENCE_ID = "preferenceId";

	/**
	 * Holds the items collected so far, keyed and ordered only by preference id. It is replaced on
	 * every start, so a second start discards what an earlier run had gathered, and late results
	 * from that run land in the new set.
	 */
	private Set<SettingItemInfo> mItemSet;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		startExport();
		// START_NOT_STICKY keeps the system from restarting the service with a null intent after
		// it is killed. A lost export is not resumed.
		return START_NOT_STICKY;
	}

	public void startExport() {
		// The comparator makes two items with the same preference id equal, so TreeSet.add keeps
		// the first one and ignores any later duplicate. The iteration order is ascending id,
		// which fixes the order of the exported arrays.
		mItemSet = new TreeSet<SettingItemInfo>(new Comparator<SettingItemInfo>() {
			@Override
			public int compare(SettingItemInfo lhs, SettingItemInfo rhs) {
				return lhs.getPreferenceId() - rhs.getPreferenceId();
			}
		});
		setExportItemValue();
	}

	public void stopExport() {
	}

	/**
	 * sendOrderedBroadcast returns at once, and the result receivers run later on the main thread.
	 * The final tryBroadcastExportItem call therefore sees only what has already arrived. Normally
	 * that is the empty set, and each receiver repeats the check as its answer comes in.
	 */
	private void setExportItemValue() {
		askBootModeItem();
		askSdSlotEnable();
		askPasswordModeEnable();
		askServerSettings();
		tryBroadcastExportItem();
	}

	private void askBootModeItem() {
		Intent intent = new Intent(INTENT_ACTION_GET_BOOT_MODE);
		sendOrderedBroadcast(intent, null, mBootModeResultReceiver, null, 0, null, null);
	}

	private void askSdSlotEnable() {
		Intent intent = new Intent(INTENT_ACTION_GET_SD_SLOT_INFO);
		sendOrderedBroadcast(intent, null, mSdslotEnableResultReceiver, null, 0, null, null);
	}

	private void askPasswordModeEnable() {
		Intent intent = new Intent(INTENT_ACTION_GET_PASSWORD_MODE_INFO);
		Log.w(TAG, "askPasswordModeEnable()");
		sendOrderedBroadcast(intent, null, passwordModeEnableResultReceiver, null, 0, null, null);
	}

	private void askServerSettings() {
		Intent intent = new Intent(INTENT_ACTION_GET_SERVER_SETTINGS);
		// Builds the list of server preference ids from the enum in declaration order, giving {1,
		// 2} for ENABLE and PORT. The receiver reads this same array back from the broadcast
		// intent to pair each result slot with its id.
		int[] preferenceIdList = new int[ServerSettingsPreferenceId.values().length];
		{
			int i = 0;
			for (ServerSettingsPreferenceId e : ServerSettingsPreferenceId.values()) {
				preferenceIdList[i] = e.getPreferenceId();
				i++;
			}
		}
		intent.putExtra(INTENT_KEY_SERVER_PREFERENCE_ID, preferenceIdList);
		Log.i(TAG, "intent:" + intent);

		for (int id : preferenceIdList) {
			Log.i(TAG, "id =" + id);
		}
		sendOrderedBroadcast(intent, null, mServerSettingResultReceiver, null, 0, null, null);
	}

	/**
	 * Synchronized because the set is shared by every result receiver. The whole set is logged
	 * after each insertion.
	 */
	private synchronized void addSettingItemInfo(SettingItemInfo item) {
		mItemSet.add(item);

		Log.i(TAG, "Now ItemMap List");
		for (SettingItemInfo info : mItemSet) {
			Log.i(TAG, info.toString());
		}

	}

	private void tryBroadcastExportItem() {
		Log.i(TAG, "Try BroadcastExportItem");
		if (canBroadcastExportItem()) {
			broadcastExportItem();
			stopExport();
		}
	}

	/**
	 * Returns true only when every ImpExpItem preference id is present in the collected set. It
	 * stops at the first missing id and logs that item's name. A receiver that found no value
	 * therefore leaves the export pending.
	 */
	private boolean canBroadcastExportItem() {

		List<Integer> nowPrefIdList = new LinkedList<Integer>();
		for (SettingItemInfo e : mItemSet) {
			nowPrefIdList.add(e.getPreferenceId());
		}

		boolean getAllSettingItem = true;

		for (ImpExpItem e : ImpExpItem.values()) {
			if (!nowPrefIdList.contains(e.getPreferenceId())) {
				Log.i(TAG, "Not found " + e.getItemName(ExportService.this));
				getAllSettingItem = false;
				break;
			}
		}

		return getAllSettingItem;
	}

	private void broadcastExportItem() {
		Intent intent = new Intent(INTENT_ACTION_EXPORT_ITEM);

		// All five arrays have the same length and share an index, so position i in each array
		// describes the same item. The items are in ascending preference-id order because they
		// come from the TreeSet.
		int[] preferenceId = new int[mItemSet.size()];
		int[] isBinary = new int[mItemSet.size()];
		String[] itemName = new String[mItemSet.size()];
		boolean[] isMachineSetting = new boolean[mItemSet.size()];
		String[] itemValue = new String[mItemSet.size()];

		SettingItemInfo[] settingItemInfo = mItemSet.toArray(new SettingItemInfo[0]);
		for (int i = 0; i < mItemSet.size(); i++) {
			preferenceId[i] = settingItemInfo[i].getPreferenceId();
			isBinary[i] = settingItemInfo[i].getIsBinary();
			itemName[i] = settingItemInfo[i].getName();
			isMachineSetting[i] = settingItemInfo[i].isMachineSetting();
			itemValue[i] = settingItemInfo[i].getValue();
		}

		// Each array is sent under its own key, and a receiver must read all five together by
		// index to rebuild the items.
		intent.putExtra(INTENT_KEY_PREFERENCE_ID, preferenceId);
		intent.putExtra(INTENT_KEY_IS_BINARY, isBinary);
		intent.putExtra(INTENT_KEY_ITEM_NAME, itemName);
		intent.putExtra(INTENT_KEY_IS_MACHINE_SETTING, isMachineSetting);
		intent.putExtra(INTENT_KEY_ITEM_VALUE, itemValue);
		sendBroadcast(intent);
	}

	/**
	 * The numeric ids requested from the server-settings component: ENABLE is 1 and PORT is 2.
	 */
	enum ServerSettingsPreferenceId {
		ENABLE {
			@Override
			int getPreferenceId() {
				return 1;
			}
		},
		PORT {
			@Override
			int getPreferenceId() {
				return 2;
			}
		},;

		abstract int getPreferenceId();

		/**
		 * Linear lookup by numeric id. It returns null when no constant matches, for example for
		 * 3.
		 */
		public static ServerSettingsPreferenceId convIdToEnum(int preferenceId) {
			ServerSettingsPreferenceId id = null;
			for (ServerSettingsPreferenceId e : values()) {
				if (e.getPreferenceId() == preferenceId) {
					id = e;
					break;
				}
			}
			return id;
		}
	}

	/**
	 * A single exported setting: its preference id, binary flag, display name, string value and
	 * machine-setting flag. The values never change after construction.
	 */
	class SettingItemInfo {
		private int mPreferenceId;
		private int mIsBinary;
		private String mName;
		private boolean mIsMachineSetting;
		private String mValue;

		/**
		 * Note the argument order: value comes before isMachineSetting, which differs from the
		 * field order.
		 */
		public SettingItemInfo(int preferenceId, int isBinary, String name, String value,
				boolean isMachineSetting) {
			mPreferenceId = preferenceId;
			mIsBinary = isBinary;
			mName = name;
			mIsMachineSetting = isMachineSetting;
			mValue = value;
		}

		public int getPreferenceId() {
			return mPreferenceId;
		}

		public int getIsBinary() {
			return mIsBinary;
		}

		public String getName() {
			return mName;
		}

		public String getValue() {
			return mValue;
		}

		public boolean isMachineSetting() {
			return mIsMachineSetting;
		}

		@Override
		public String toString() {
			return "mPreferenceId[" + mPreferenceId + "], mIsBinary[" + mIsBinary + "], mName["
					+ mName + "], " + "isMachineSetting[" + mIsMachineSetting + "]," + "mValue["
					+ mValue + "]";
		}

	}

	private BroadcastReceiver mBootModeResultReceiver = new BroadcastReceiver() {
		private static final String TAG = "ExportService$BootModeResultReceiver";
		private static final String TAG_RECEIVER = TAG + "[Receiver]";
		private static final String INTENT_KEY_BOOT_MODE = "BOOT_MODE";

		@Override
		public void onReceive(Context context, Intent intent) {

			// A negative result code or missing result extras count as failure. In both cases
			// nothing is recorded and the export is not retried from this receiver.
			// getResultExtras(false) returns null instead of creating an empty bundle.
			int resultCode = getResultCode();
			Bundle resultExtras = getResultExtras(false);

			// If an error occurred, this application
			// takes no action.
			if (resultCode < 0) {
				Log.w(TAG_RECEIVER, "resultCode = " + resultCode);
			} else if (resultExtras == null) {
				Log.w(TAG_RECEIVER, "resultExtras is null");
			} else {
				// Reads the boot_mode setting info.
				if (resultExtras.containsKey(INTENT_KEY_BOOT_MODE)) {
					boolean bootMode = resultExtras.getBoolean(INTENT_KEY_BOOT_MODE);
					recvBootModeItem(bootMode);
				}
				// The retry runs even when BOOT_MODE is absent. In that case the boot-mode item
				// stays missing and the export is held back.
				tryBroadcastExportItem();
			}
		}

		private void recvBootModeItem(boolean bootMode) {
			Log.i(TAG_RECEIVER, "bootMode[" + bootMode + "]");
			ImpExpItem exportItem = ImpExpItem.BOOT_MODE;
			// The boolean is stored as the string "true" or "false". Name, binary flag and
			// machine-setting flag come from the matching ImpExpItem constant.
			SettingItemInfo itemInfo = new SettingItemInfo(exportItem.getPreferenceId(),
					exportItem.isBinary(), exportItem.getItemName(ExportService.this),
					String.valueOf(bootMode), exportItem.isMacineSettings());
			addSettingItemInfo(itemInfo);
		}
	};

	private BroadcastReceiver mSdslotEnableResultReceiver = new BroadcastReceiver() {
		private static final String TAG = "ExportService$SdslotEnableResultReceiver";
		private static final String TAG_RECEIVER = TAG + "[Receiver]";
		private static final String INTENT_KEY_SD_SLOT_INFO = "SD_SLOT_INFO";

		@Override
		public void onReceive(Context context, Intent intent) {

			int resultCode = getResultCode();
			Bundle resultExtras = getResultExtras(false);

			// If an error occurred, this application
			// takes no action.
			if (resultCode < 0) {
				Log.w(TAG_RECEIVER, "resultCode = " + resultCode);
			} else if (resultExtras == null) {
				Log.w(TAG_RECEIVER, "resultExtras is null");
			} else {
				// Reads the SD slot Enable/Disable setting info.
				if (resultExtras.containsKey(INTENT_KEY_SD_SLOT_INFO)) {
					boolean enable = resultExtras.getBoolean(INTENT_KEY_SD_SLOT_INFO);
					recvSdSlotEnableItem(enable);
				}
				// Retried whether or not SD_SLOT_INFO was present, so that an earlier partial
				// result can still complete the export.
				tryBroadcastExportItem();
			}
		}

		private void recvSdSlotEnableItem(boolean enable) {
			Log.i(TAG_RECEIVER, "enable[" + enable + "]");
			ImpExpItem exportItem = ImpExpItem.SD_SLOT_ENABLE;
			SettingItemInfo itemInfo = new SettingItemInfo(exportItem.getPreferenceId(),
					exportItem.isBinary(), exportItem.getItemName(ExportService.this),
					String.valueOf(enable), exportItem.isMacineSettings());
			addSettingItemInfo(itemInfo);
		}
	};

	private BroadcastReceiver passwordModeEnableResultReceiver = new BroadcastReceiver() {
		// Tag
		private static final String TAG = "ExportService$passwordModeEnableResultReceiver";
		private static final String TAG_RECEIVER = TAG + "[Receiver]";

		@Override
		public void onReceive(Context context, Intent intent) {
			int resultCode = getResultCode();
			Log.w(TAG_RECEIVER, "resultCode = " + resultCode);
			Bundle resultExtras = getResultExtras(false);

			// If an error occurred, this application
			// takes no action.
			if (resultCode < 0) {
				Log.w(TAG_RECEIVER, "resultCode(error) = " + resultCode);
			} else if (resultExtras == null) {
				Log.w(TAG_RECEIVER, "resultExtras is null");
			} else {
				// Reads the password mode setting info.
				if (resultExtras.containsKey("IS_ONLY_ASCII")) {
					boolean enable = resultExtras.getBoolean("IS_ONLY_ASCII");
					recvPasswordModeEnableItem(enable);
				}
				tryBroadcastExportItem();
			}
		}

		private void recvPasswordModeEnableItem(boolean enable) {
			Log.i(TAG_RECEIVER, "enable[" + enable + "]");
			ImpExpItem exportItem = ImpExpItem.PASSWORD_MODE_ENABLE;
			SettingItemInfo itemInfo = new SettingItemInfo(exportItem.getPreferenceId(),
					exportItem.isBinary(), exportItem.getItemName(ExportService.this),
					String.valueOf(enable), exportItem.isMacineSettings());
			addSettingItemInfo(itemInfo);
		}
	};
	private BroadcastReceiver mServerSettingResultReceiver = new BroadcastReceiver() {
		private static final String TAG = "ExportService$ServerSettingResultReceiver";
		private static final String TAG_RECEIVER = TAG + "[Receiver]";
		private static final String INTENT_KEY_ITEM_VALUE = "itemValue";
		private static final String INTENT_KEY_RESULT = "result";

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "onReceive");

			int resultCode = getResultCode();
			Bundle resultExtras = getResultExtras(false);

			// If an error occurred, this application
			// takes no action.
			if (resultCode < 0) {
				Log.w(TAG_RECEIVER, "resultCode = " + resultCode);
			} else if (resultExtras == null) {
				Log.w(TAG_RECEIVER, "resultExtras is null");
			} else {
				// These three arrays are read only for logging. The values that are actually used
				// are read again inside the key check below.
				int[] id_ = intent.getExtras().getIntArray(INTENT_KEY_SERVER_PREFERENCE_ID);
				int[] res = resultExtras.getIntArray(INTENT_KEY_RESULT);
				String[] valList = resultExtras.getStringArray(INTENT_KEY_ITEM_VALUE);

				Log.d(TAG, "id_");
				if (id_ != null) {
					for (int id : id_) {
						Log.d(TAG, " id_ = " + id);
					}
				}

				Log.d(TAG, "res_");
				if (res != null) {
					for (int result : res) {
						Log.d(TAG, " res = " + result);
					}
				}

				Log.d(TAG, "valList_");
				if (valList != null) {
					for (String value : valList) {
						Log.d(TAG, " valList_ = " + value);
					}
				}

				// Values are processed only when both the per-id result flags and the value
				// strings were returned. Either way the export is retried afterwards.
				if (resultExtras.containsKey(INTENT_KEY_RESULT)
						&& resultExtras.containsKey(INTENT_KEY_ITEM_VALUE)) {

					int[] id = intent.getExtras().getIntArray(INTENT_KEY_SERVER_PREFERENCE_ID);
					int[] result = resultExtras.getIntArray(INTENT_KEY_RESULT);
					String[] values = resultExtras.getStringArray(INTENT_KEY_ITEM_VALUE);
					// Walks the result array by index and expects the id and values arrays to be
					// at least as long. For example, ids {1, 2}, results {1, 0} and values
					// {"true", "x"} record only the ENABLE item as "true", log an error for id 2,
					// and leave the export waiting for the port item.
					for (int i = 0; i < result.length; i++) {
						// A result flag of 0 marks a failed lookup for that id, so its value is
						// skipped. Any other flag accepts the value.
						if (result[i] == 0) {
							Log.e(TAG, "Err : preferenceId[" + id[i] + "]");
						} else {
							String val = values[i];
							ServerSettingsPreferenceId prefIdCode = ServerSettingsPreferenceId
									.convIdToEnum(id[i]);
							switch (prefIdCode) {
							case ENABLE:
								recvServerEnableItem(val);
								break;
							case PORT:
								recvServerPortItem(val);
								break;
							default:
								break;
							}
						}
					}
				}
				tryBroadcastExportItem();
			}
		}

		// The server answers are already strings, so they are stored unchanged as the
		// SERVER_SETTING_ENABLE item.
		private void recvServerEnableItem(String enable) {
			ImpExpItem item = ImpExpItem.SERVER_SETTING_ENABLE;
			SettingItemInfo itemInfo = new SettingItemInfo(item.getPreferenceId(),
					item.isBinary(), item.getItemName(ExportService.this), enable,
					item.isMacineSettings());
			addSettingItemInfo(itemInfo);
		}

		private void recvServerPortItem(String port) {
			// The port value is also stored as the returned string, with no numeric parsing.
			ImpExpItem item = ImpExpItem.SERVER_SETTING_PORT_NUMBER;
			SettingItemInfo itemInfo = new SettingItemInfo(item.getPreferenceId(),
					item.isBinary(), item.getItemName(ExportService.this), port,
					item.isMacineSettings());
			addSettingItemInfo(itemInfo);
		}
	};
}
