/*
 * Imports settings from a CSV file named by the start intent: rows whose item is known and allowed
 * are gathered into an id-to-value map, their number is broadcast, and a worker thread applies
 * them. Each item is applied directly through its PrefItem, by writing shared preferences, or by
 * an ordered broadcast whose result receiver reports later on the main thread. All outcomes pass
 * through the synchronized setImportResult into importResultList, which starts with a null
 * placeholder per id. The return broadcast, with a failure-only result CSV and a success count,
 * goes out once no placeholder is null; switchable languages are buffered and applied together.
 */
package jp.co.velralio.advop.settings2.pref;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.settings2.R;
import jp.co.velralio.advop.settings2.UtilLang;

/**
 * 設定インポートサービス
 */
public class PrefImportService extends Service {
	/** ログ用タグ */
	private static final String TAG = "settings2:PrefImpServ";
	/**
	 * 起動モード設定を指示するIntent Action
	 */
	private static final String INTENT_ACTION_SET_BOOT_MODE = "jp.co.velralio.advop.settings2.SET_BOOT_MODE";
	/** 起動モード設定を指示するIntent Extraパラメータ
	 * 値:boolean true:起動モード有効 false:無効  必須 */
	private static final String INTENT_KEY_BOOT_MODE = "BOOT_MODE";
	/**
	 * パスワードモード設定を指示するIntent Action
	 */
	private static final String INTENT_ACTION_SET_PASSWORD_MODE = "jp.co.velralio.advop.settings2.SET_PASSWORD_MODE";
	/**
	 * SDカードスロット設定を指示するIntent Action
	 */
	private static final String INTENT_ACTION_SET_SD_SLOT_INFO = "jp.co.velralio.advop.settings2.SET_SD_SLOT_INFO";
	/** SDカードスロット設定を指示するIntent Extraパラメータ
	 * 値:boolean true:有効化 false:無効化  必須*/
	private static final String INTENT_KEY_SD_SLOT_INFO = "SD_SLOT_INFO";
	/**
	 * USBスロット設定を指示するIntent Action
	 */
	private static final String INTENT_ACTION_SET_USB_SLOT_INFO = "jp.co.velralio.advop.settings2.SET_USB_SLOT_INFO";
	/** USBスロット設定を指示するIntent Extraパラメータ
	 * 値:boolean true:有効化 false:無効化  必須*/
	private static final String INTENT_KEY_USB_SLOT_INFO = "USB_SLOT_INFO";
	/**
	 * サーバ有効設定/ポート番号設定を指示するIntent Action
	 */
	private static final String INTENT_ACTION_SET_SERVER_SETTINGS = "jp.co.velralio.advop.serverservice.SET_SERVER_SETTINGS";
	/** サーバ有効設定/ポート番号設定を指示するIntent Extraパラメータ
	 * int[] preference id  必須*/
	private static final String INTENT_KEY_SERVER_PREFERENCE_ID = "preferenceId";
	/** サーバ有効設定/ポート番号設定を指示するIntent Extraパラメータ
	 * String[] 設定値(数値はStringに変換して渡す)  必須 */
	private static final String INTENT_KEY_SERVER_ITEM_VALUE = "itemValue";
	/** サーバ有効設定/ポート番号設定の結果Extraパラメータ
	 * int[] 処理結果 */
	private static final String INTENT_KEY_SERVER_RESULT = "result";
	/** サーバ有効設定のID */
	private static final int INTENT_VALUE_SERVER_ENABLE = 1;
	/** ポート番号設定のID */
	private static final int INTENT_VALUE_SERVER_PORT_NUMBER = 2;
	/** サーバ有効設定/ポート番号設定の処理結果
	 * 1:正常終了 */
	private static final int INTENT_VALUE_SERVER_OK = 1;

	/**
	 * インポート対象件数を通知するIntent Action
	 */
	private static final String INTENT_ACTION_IMPORT_ITEM_RES = "jp.co.velralio.advop.impexpservice.controllerneed.IMPORT_ITEM_RES";
	/**
	 * インポート対象件数を通知するIntent Extraパラメータ
	 * String モジュールID  必須 */
	private static final String INTENT_KEY_IMPORT_ITEM_RES_M_ID_LIST = "mIdList";
	/** インポート対象件数を通知するIntent Extraパラメータ
	 * int 処理時間(秒)  必須*/
	private static final String INTENT_KEY_IMPORT_ITEM_RES_LIMIT_SECONDS = "limitSeconds";
	/** インポート対象件数を通知するIntent Extraパラメータ
	 * int インポート対象の設定数  必須*/
	private static final String INTENT_KEY_IMPORT_ITEM_RES_TOTAL_NUM = "totalNum";
	/** 処理時間(秒)として通知する値 */
	private static final int LIMIT_SECONDS = 0;

	/**
	 * Broadcast by the worker thread once per import, after both passes, when the map held any
	 * numbered port forwarding item, whatever those items' results were.
	 */
	private static final String INTENT_ACTION_PORT_FORWARDING_CONFIG_CHANGE = "jp.co.velralio.advop.settings2.PORT_FORWARDING_CONFIG_CHANGE";

	/**
	 * インポート結果を応答するIntent Extraパラメータ
	 * 結果ファイルパス  必須*/
	private static final String INTENT_KEY_RESULT = "resultFilePath";
	/**
	 * インポート結果を応答するIntent Extraパラメータ
	 * 成功数 */
	private static final String INTENT_KEY_SUCCESS_COUNT = "successCount";

	/**
	 * Key for the module id in the import return broadcast; the same module id string is also sent
	 * with the item count in checkImport.
	 */
	private static final String INTENT_KEY_RETURN_MODULE_ID = "mId";

	private static final int INDEX_NONE = 0;
	/** CSV line内の設定ID カラム位置 */
	private static final int CSV_INDEX_PREFERENCE_ID = 0;
	/** CSV line内の設定値カラム位置 */
	private static final int CSV_INDEX_VALUE = 5;

	/** 言語設定のプリファレンス名 */
	private static final String LANG_PREFFERENCES = "lang_preferences";


	/** Preferenceの項目値リスト */
	private HashMap<String, String> mPreferenceHashMap = null;

	/**
	 * インポート結果<br>
	 * 値がnullの項目はインポートが終了していない
	 */
	Map<Integer, Integer> importResultList;

	/** True once this import's return has been broadcast, so it is sent once. */
	private boolean mImportReturnSent = false;

	/**
	 * Started-only service: returning null refuses binding, so an import begins only through
	 * onStartCommand.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Resets the per-request state, reads the file and reports the count on the calling thread,
	 * then hands the applying to a worker thread. checkImport must run before startImport because
	 * the worker reads the map and the highest language number that checkImport fills.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand()");
		super.onStartCommand(intent, flags, startId);

		// 設定Receiverから取得した実行結果リスト
		importResultList = new HashMap<>();
		// Filled by checkImport; a later row with the same id overwrites the earlier value, so
		// each id is imported once.
		mPreferenceHashMap = new HashMap<>();
		// Reset before checkImport so the language array of this request is sized only from this
		// file's rows.
		mMaxImportSwitchableLangNum = 0;
		// Cleared so the one-time guard in tryBroadcastImportItem applies to this request.
		mImportReturnSent = false;
		checkImport(intent);
		startImport();

		Log.d(TAG, "bundle " + intent.getExtras().toString());
		// Not sticky: if the process is killed during an import, the system does not recreate the
		// service just to call this again with a null intent.
		return START_NOT_STICKY;
	}

	/**
	 * インポートするCSVファイルを読み込み、インポート対象件数を通知する.<br>
	 *
	 * @param intent
	 *            インポートを要求するIntent
	 */
	private void checkImport(Intent intent) {
		Log.d(TAG, "checkImportItem");

		// Path of the CSV to import, taken from the start intent's filePath extra.
		String filePath = intent.getStringExtra("filePath");
		Log.d(TAG, "filePath=" + filePath);

		BufferedReader br = null;
		File file;

        // バックアップ先
        int target = intent.getIntExtra("target", 1);
        // A missing file returns before the count broadcast; the map stays empty, so the worker's
        // final check finds nothing pending and sends a return with a success count of 0 and an
        // empty result file.
        try {
            // 処理対象とするCSVファイルを取得する
            file = new File(filePath);
            if (!file.exists()) {
                Log.w(TAG, "file is not found." + filePath);
                return;
            }

            br = new BufferedReader(new FileReader(filePath));
            // One CSV row per line; column 0 is the preference id and column 5 the value, and the
            // other columns are not used here.
            for(String line; (line = br.readLine()) != null;){
                List<String> strs = PrefUtil.getCsvLineList(line);

                // Counted before the filter below, so a language row that is disabled or excluded
                // by target still raises the array size; its slot then stays null and the worker
                // marks the other languages as failed.
                countImportSwitchableLang(strs.get(CSV_INDEX_PREFERENCE_ID));
                // Prefあり項目が許可される場合だけ処理
                PrefItem item = PrefItem.convIdToEnum(strs.get(CSV_INDEX_PREFERENCE_ID));
                // Unknown ids (null item) and items whose isFuncDisabled(this) is true are
                // dropped, so every key left in the map resolves to a non-null PrefItem, which the
                // enum switches in isNeedLaterImport, importItem and isPortForwardingItem rely on.
                if ((item != null) && (!item.isFuncDisabled(this))){
                	// Target 4 keeps only rows whose item reports isCCInfo(); any other target,
                	// including the default 1 when the extra is absent, keeps every allowed row.
                	// Example: with target 4 a non-CC row is read and counted for languages but
                	// not stored.
                	if ((target == 4) && item.isCCInfo()){
                		mPreferenceHashMap.put(strs.get(CSV_INDEX_PREFERENCE_ID), strs.get(CSV_INDEX_VALUE));
                	} else if(target != 4 ){
                		mPreferenceHashMap.put(strs.get(CSV_INDEX_PREFERENCE_ID), strs.get(CSV_INDEX_VALUE));
                	}
                }
            }
        } catch (IOException e) {
            // A read failure keeps the rows stored so far, and their count is still reported
            // below.
            Log.w(TAG, "", e);
        } finally {
            // Closing in finally releases the file whether the loop ended normally or by an
            // exception; a close failure is ignored.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    // なにもしない
                }
            }
        }

        // インポート対象件数を通知する
        Intent resIntent = new Intent(INTENT_ACTION_IMPORT_ITEM_RES);
        // The count is the map size, so duplicate ids count once and dropped rows are not counted;
        // it equals the number of placeholders the worker will register.
        resIntent.putExtra(INTENT_KEY_IMPORT_ITEM_RES_M_ID_LIST, "M_Settings2");
        // LIMIT_SECONDS is 0, sent as the processing time.
        resIntent.putExtra(INTENT_KEY_IMPORT_ITEM_RES_LIMIT_SECONDS, LIMIT_SECONDS);
        resIntent.putExtra(INTENT_KEY_IMPORT_ITEM_RES_TOTAL_NUM, mPreferenceHashMap.size());
        sendBroadcast(resIntent);

	}

	/**
	 * 設定を後で取り込む設定かどうか確認 後で取り込むのは認証優先モードとポートフォワーディングの有効設定
	 * @param preferenceId
	 * @return 後で取り込むならtrue 先に取り込むならfalse
	 */
	private boolean isNeedLaterImport(String preferenceId){
		// Only called with map keys, which always resolve to an item; switching on a null enum
		// would throw.
		PrefItem pi = PrefItem.convIdToEnum(preferenceId);
		// Authentication precedence mode and the twenty port forwarding enable flags are deferred
		// to the second pass; their port, protocol and time items stay in the first.
		switch(pi){
		case AUTH_PRECEDENCE_MODE:
		case NETWORK_PORTFORWARDING1_ENABLE:
		case NETWORK_PORTFORWARDING2_ENABLE:
		case NETWORK_PORTFORWARDING3_ENABLE:
		case NETWORK_PORTFORWARDING4_ENABLE:
		case NETWORK_PORTFORWARDING5_ENABLE:
		case NETWORK_PORTFORWARDING6_ENABLE:
		case NETWORK_PORTFORWARDING7_ENABLE:
		case NETWORK_PORTFORWARDING8_ENABLE:
		case NETWORK_PORTFORWARDING9_ENABLE:
		case NETWORK_PORTFORWARDING10_ENABLE:
		case NETWORK_PORTFORWARDING11_ENABLE:
		case NETWORK_PORTFORWARDING12_ENABLE:
		case NETWORK_PORTFORWARDING13_ENABLE:
		case NETWORK_PORTFORWARDING14_ENABLE:
		case NETWORK_PORTFORWARDING15_ENABLE:
		case NETWORK_PORTFORWARDING16_ENABLE:
		case NETWORK_PORTFORWARDING17_ENABLE:
		case NETWORK_PORTFORWARDING18_ENABLE:
		case NETWORK_PORTFORWARDING19_ENABLE:
		case NETWORK_PORTFORWARDING20_ENABLE:
			return true;
		default:
			break;
		}
		return false;
	}

	/**
	 * 設定のインポートを開始する.<br>
	 */
	private void startImport() {
		Log.d(TAG, "startImportItem");

		// 別スレッドでインポートを実行する
		RunImportItem rii = new RunImportItem(mPreferenceHashMap);
		new Thread(rii).start();
	}

	/**
	 * 設定のインポートを停止する.<br>
	 *
	 */
	private void stopImport() {
		// Only logs the end of the import; it runs once, right after the return broadcast.
		Log.i(TAG, "stopImport()");
	}

	/**
	 * インポート結果リストへ結果を設定する
	 *
	 */
	protected synchronized void setImportResult(Integer preferenceId, int res) {
		// Synchronized on the service because the worker thread and the result receivers on the
		// main thread both report here. A second report for the same id replaces the first, and
		// every report checks whether the return can now be sent.
		Log.i(TAG, "result: id[" + preferenceId + "], res[" + res + "]");
		// Ids that had no placeholder, such as languages absent from the file, are added as new
		// entries and then also appear in the return's count and result file.
		importResultList.put(preferenceId, res);
		tryBroadcastImportItem();
	}

	/**
	 * 全項目のインポート結果が揃っていれば、インポート結果を通知する。<br>
	 *
	 */
	private synchronized void tryBroadcastImportItem() {
		Log.i(TAG, "BroadcastImportItem");

		// The flag makes the return fire once even though every later result also calls this; a
		// result arriving after the return still updates the map but sends nothing.
		if (!mImportReturnSent && canEndBroadcastImportItem()) {
			mImportReturnSent = true;
			broadcastImportReturn();
			stopImport();
		}
	}

	/**
	 * 全ての結果が揃っていればtrue.
	 *
	 * @return true:全て完了 false:未完了あり
	 */
	private boolean canEndBroadcastImportItem() {
		// An empty map passes, which is how an import with no rows still ends: the worker's final
		// call finds nothing pending.
		for (Map.Entry<Integer, Integer> e : importResultList.entrySet()) {
			if (e.getValue() == null) {
				Log.d(TAG,
						"Not found "
								+ PrefItem.convIdToEnum(e.getKey()).getName(
										this));
				return false;
			}
		}
		return true;
	}

	/**
	 * すべてのインポートが完了したときにReturnIntentを送信する.
	 */
	private void broadcastImportReturn() {

		// The result file is written before the intent is sent, so the receiver can read it from
		// the path in the extras.
		Intent intent = new Intent(
				"jp.co.velralio.advop.impexpservice.controllerneed.IMPORT_RETURN");

		// インポート結果ファイルの生成
		printImportResult();

		createResultCsvFile();

		intent.putExtra(INTENT_KEY_RETURN_MODULE_ID, "M_Settings2");
		// The path is built from the same file name that createResultCsvFile writes with
		// openFileOutput.
		intent.putExtra(INTENT_KEY_RESULT,
				PrefUtil.createLocalFilePath(this, "import_result.csv"));

		// Counts every map entry whose value equals IMP_SUCCESS; the failure lines in the result
		// file cover the remaining entries.
		int successCount = 0;
		for (Map.Entry<Integer, Integer> e : importResultList.entrySet()) {
			if (e.getValue() == PrefUtil.IMP_SUCCESS) {
				successCount++;
			}
		}
		intent.putExtra(INTENT_KEY_SUCCESS_COUNT, successCount);
		sendBroadcast(intent);
	}

	/**
	 * インポート結果ファイルの生成.
	 */
	private void createResultCsvFile() {
		Log.i(TAG, "createResultCsvFile()");

		// 結果ファイルの書込
		PrintWriter pw = null;
		PrefItem info;
		try {
			// Without MODE_APPEND, openFileOutput replaces any earlier result file;
			// MODE_WORLD_READABLE lets other apps read it at the path sent in the return.
			pw = new PrintWriter(openFileOutput("import_result.csv",
					MODE_WORLD_READABLE));
			for (Map.Entry<Integer, Integer> e : importResultList.entrySet()) {
				// 失敗時以外は出力しない
				if (e.getValue() != PrefUtil.IMP_SUCCESS) {
					info = PrefItem.convIdToEnum(e.getKey());
					// The reason is stored on the enum constant and read back on the next line, so
					// each line's reason comes from this assignment.
					info.setFailueReason(e.getValue());

					String str = "\"" + info.getPreferenceId() + "\",\""
							+ info.getFailureReason() + "\",\""
							+ info.getName(getApplicationContext())+"\"";
					pw.println(str);
				}
			}
		} catch (IOException e) {
			Log.w(TAG, "", e);
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
	}

	/**
	 * インポート結果をログに出力する.<br>
	 */
	private void printImportResult() {

		for (Map.Entry<Integer, Integer> e : importResultList.entrySet()) {
			Log.d(TAG, "importResultList : " + e);
		}
	}

	/**
	 * 設定をインポートする。
	 * @param preferenceId 設定ID
	 * @param itemValue 設定値
	 */
	private void importItem(String preferenceId, String itemValue) {
		Log.i(TAG, "recv : Id[" + preferenceId + "], value[" + itemValue + "]");

		// The initial 0 is never reported; every branch that reports ret assigns it first.
		int ret = 0;
		PrefItem pi = PrefItem.convIdToEnum(preferenceId);
		// Results are recorded in three ways: importValue followed at once by setImportResult, an
		// ordered broadcast whose receiver reports later, or a language slot that reports when all
		// slots are full. Each id handled here must end in setImportResult, because its null
		// placeholder otherwise holds back the return broadcast.
		switch (pi) {
		case SOUND_VOLUME_INFO:
		case SOUND_MELODY_TAP:
		case SOUND_MELODY_INVALID:
		case SOUND_MELODY_FIN:
		case SOUND_MELODY_FAXSEND:
		case SOUND_MELODY_FAXRECEIVE:
		case SOUND_MELODY_LOGIN:
		case SOUND_MELODY_LOGOUT:
		case SOUND_MELODY_WARMUP:
		case SOUND_MELODY_AUTORESET:
		case SOUND_MELODY_ERROR1:
		case SOUND_MELODY_ERROR2:
		case SOUND_MELODY_WHITEPAPER:
		case SOUND_MELODY_FAXPRINTED:
			// importValue applies the value and returns the result code, which is recorded
			// immediately on the worker thread.
			ret = pi.importValue(this, itemValue);
			setImportResult(pi.getPreferenceId(), ret);
			break;
		case PASSWORD_MODE:
			// Reported later by mPasswordModeResultReceiver, or at once if the value is rejected.
			importPasswordMode(itemValue);
			break;
		case BOOT_MODE:
			// Reported later by mBootModeResultReceiver, or at once if the value is rejected.
			importBootMode(itemValue);
			break;
		case SD_SLOT_INFO:
			// Reported later by mSdSlotInfoResultReceiver, or at once if the value is rejected.
			importSdSlotEnable(itemValue);
			break;
		case USB_SLOT_INFO:
			// Reported later by mUsbSlotInfoResultReceiver, or at once if the value is rejected.
			importUsbSlotEnable(itemValue);
			break;
		case SERVER_SETTING_ENABLE:
			// Reported later by mServerSettingResultReceiver, or at once if the value is rejected.
			importServerSettingEnable(itemValue);
			break;
		case NETWORK_PORTFORWARDING:
			ret = pi.importValue(this, itemValue);
			setImportResult(pi.getPreferenceId(), ret);
			break;
		case USER_CUSTOMIZE:
			// Applied and reported synchronously inside importUserCustomize.
			importUserCustomize(itemValue);
			break;
		case AUTH_PRECEDENCE_MODE:
		case AUTH_PRECEDENCE_START_TIME:
		case AUTH_PRECEDENCE_LIMIT_TIME:
			ret = pi.importValue(this, itemValue);
			setImportResult(pi.getPreferenceId(), ret);
			break;
		case SERVER_SETTING_PORT_NUMBER:
			// Shares mServerSettingResultReceiver with the enable setting; a port out of range is
			// reported at once.
			importServerSettingProtNumber(itemValue);
			break;
		case NETWORK_PORTFORWARDING1_ENABLE:
		case NETWORK_PORTFORWARDING1_PORT:
		case NETWORK_PORTFORWARDING1_PROTOCOL:
		case NETWORK_PORTFORWARDING2_ENABLE:
		case NETWORK_PORTFORWARDING2_PORT:
		case NETWORK_PORTFORWARDING2_PROTOCOL:
		case NETWORK_PORTFORWARDING3_ENABLE:
		case NETWORK_PORTFORWARDING3_PORT:
		case NETWORK_PORTFORWARDING3_PROTOCOL:
		case NETWORK_PORTFORWARDING4_ENABLE:
		case NETWORK_PORTFORWARDING4_PORT:
		case NETWORK_PORTFORWARDING4_PROTOCOL:
		case NETWORK_PORTFORWARDING5_ENABLE:
		case NETWORK_PORTFORWARDING5_PORT:
		case NETWORK_PORTFORWARDING5_PROTOCOL:
		case NETWORK_PORTFORWARDING6_ENABLE:
		case NETWORK_PORTFORWARDING6_PORT:
		case NETWORK_PORTFORWARDING6_PROTOCOL:
		case NETWORK_PORTFORWARDING7_ENABLE:
		case NETWORK_PORTFORWARDING7_PORT:
		case NETWORK_PORTFORWARDING7_PROTOCOL:
		case NETWORK_PORTFORWARDING8_ENABLE:
		case NETWORK_PORTFORWARDING8_PORT:
		case NETWORK_PORTFORWARDING8_PROTOCOL:
		case NETWORK_PORTFORWARDING9_ENABLE:
		case NETWORK_PORTFORWARDING9_PORT:
		case NETWORK_PORTFORWARDING9_PROTOCOL:
		case NETWORK_PORTFORWARDING10_ENABLE:
		case NETWORK_PORTFORWARDING10_PORT:
		case NETWORK_PORTFORWARDING10_PROTOCOL:
		case NETWORK_PORTFORWARDING11_ENABLE:
		case NETWORK_PORTFORWARDING11_PORT:
		case NETWORK_PORTFORWARDING11_PROTOCOL:
		case NETWORK_PORTFORWARDING12_ENABLE:
		case NETWORK_PORTFORWARDING12_PORT:
		case NETWORK_PORTFORWARDING12_PROTOCOL:
		case NETWORK_PORTFORWARDING13_ENABLE:
		case NETWORK_PORTFORWARDING13_PORT:
		case NETWORK_PORTFORWARDING13_PROTOCOL:
		case NETWORK_PORTFORWARDING14_ENABLE:
		case NETWORK_PORTFORWARDING14_PORT:
		case NETWORK_PORTFORWARDING14_PROTOCOL:
		case NETWORK_PORTFORWARDING15_ENABLE:
		case NETWORK_PORTFORWARDING15_PORT:
		case NETWORK_PORTFORWARDING15_PROTOCOL:
		case NETWORK_PORTFORWARDING16_ENABLE:
		case NETWORK_PORTFORWARDING16_PORT:
		case NETWORK_PORTFORWARDING16_PROTOCOL:
		case NETWORK_PORTFORWARDING17_ENABLE:
		case NETWORK_PORTFORWARDING17_PORT:
		case NETWORK_PORTFORWARDING17_PROTOCOL:
		case NETWORK_PORTFORWARDING18_ENABLE:
		case NETWORK_PORTFORWARDING18_PORT:
		case NETWORK_PORTFORWARDING18_PROTOCOL:
		case NETWORK_PORTFORWARDING19_ENABLE:
		case NETWORK_PORTFORWARDING19_PORT:
		case NETWORK_PORTFORWARDING19_PROTOCOL:
		case NETWORK_PORTFORWARDING20_ENABLE:
		case NETWORK_PORTFORWARDING20_PORT:
		case NETWORK_PORTFORWARDING20_PROTOCOL:
		case SUPPRESS_SLEEP_MODE:
		case MTU_ENABLE:
		case MTU_SIZE:
			ret = pi.importValue(this, itemValue);
			setImportResult(pi.getPreferenceId(), ret);
			break;
		case LANG_SWITCHABLE_LANGUAGE1:
			// Language N is stored at index N-1; the array length is the highest language number
			// seen by checkImport, so the index is in range for every language present in the map.
			mImportSwitchableLangList[0] = itemValue;
			// Returns at once unless this store filled the last empty slot.
			tryImportSwitchableLang();
			break;
		case LANG_SWITCHABLE_LANGUAGE2:
			mImportSwitchableLangList[1] = itemValue;
			tryImportSwitchableLang();
			break;
		case LANG_SWITCHABLE_LANGUAGE3:
			mImportSwitchableLangList[2] = itemValue;
			tryImportSwitchableLang();
			break;
		case LANG_SWITCHABLE_LANGUAGE4:
			mImportSwitchableLangList[3] = itemValue;
			tryImportSwitchableLang();
			break;
		case LANG_SWITCHABLE_LANGUAGE5:
			mImportSwitchableLangList[4] = itemValue;
			tryImportSwitchableLang();
			break;
		case BACKKEY_ENABLE:
		case SYSTEM_BANNER_MSG_SHOW_TIME:
		case SYSTEM_BANNER_MSG_HIDE_TIME:
			ret = pi.importValue(this, itemValue);
			setImportResult(pi.getPreferenceId(), ret);
			break;
		case KEYBOARD_REGIST:
			ret = pi.importValue(this, itemValue);
			setImportResult(pi.getPreferenceId(), ret);
			break;
		case LANG_SWITCHABLE_LANGUAGE6:
			mImportSwitchableLangList[5] = itemValue;
			tryImportSwitchableLang();
			break;
		case LANG_SWITCHABLE_LANGUAGE7:
			mImportSwitchableLangList[6] = itemValue;
			tryImportSwitchableLang();
			break;
		case LANG_SWITCHABLE_LANGUAGE8:
			mImportSwitchableLangList[7] = itemValue;
			tryImportSwitchableLang();
			break;
		case LANG_SWITCHABLE_LANGUAGE9:
			mImportSwitchableLangList[8] = itemValue;
			tryImportSwitchableLang();
			break;
		case LANG_SWITCHABLE_LANGUAGE10:
			mImportSwitchableLangList[9] = itemValue;
			tryImportSwitchableLang();
			break;
		case LANG_SWITCHABLE_LANGUAGE11:
			mImportSwitchableLangList[10] = itemValue;
			tryImportSwitchableLang();
			break;
		case LANG_SWITCHABLE_LANGUAGE12:
			mImportSwitchableLangList[11] = itemValue;
			tryImportSwitchableLang();
			break;
		case LANG_SWITCHABLE_LANGUAGE13:
			mImportSwitchableLangList[12] = itemValue;
			tryImportSwitchableLang();
			break;
		case LANG_SWITCHABLE_LANGUAGE14:
			mImportSwitchableLangList[13] = itemValue;
			tryImportSwitchableLang();
			break;
		case LANG_SWITCHABLE_LANGUAGE15:
			mImportSwitchableLangList[14] = itemValue;
			tryImportSwitchableLang();
			break;
		case LANG_SWITCHABLE_LANGUAGE16:
			mImportSwitchableLangList[15] = itemValue;
			tryImportSwitchableLang();
			break;
		case LANG_SWITCHABLE_LANGUAGE17:
			mImportSwitchableLangList[16] = itemValue;
			tryImportSwitchableLang();
			break;
		case LANG_SWITCHABLE_LANGUAGE18:
			mImportSwitchableLangList[17] = itemValue;
			tryImportSwitchableLang();
			break;
		case LANG_SWITCHABLE_LANGUAGE19:
			mImportSwitchableLangList[18] = itemValue;
			tryImportSwitchableLang();
			break;
		case LANG_SWITCHABLE_LANGUAGE20:
			mImportSwitchableLangList[19] = itemValue;
			tryImportSwitchableLang();
			break;
		case LANG_SWITCHABLE_LANGUAGE21:
			mImportSwitchableLangList[20] = itemValue;
			tryImportSwitchableLang();
			break;
		case LANG_SWITCHABLE_LANGUAGE22:
			mImportSwitchableLangList[21] = itemValue;
			tryImportSwitchableLang();
			break;
		case LANG_SWITCHABLE_LANGUAGE23:
			mImportSwitchableLangList[22] = itemValue;
			tryImportSwitchableLang();
			break;
		case LANG_SWITCHABLE_LANGUAGE24:
			mImportSwitchableLangList[23] = itemValue;
			tryImportSwitchableLang();
			break;
		case LANG_SWITCHABLE_LANGUAGE25:
			mImportSwitchableLangList[24] = itemValue;
			tryImportSwitchableLang();
			break;
		case LANG_SWITCHABLE_LANGUAGE26:
			mImportSwitchableLangList[25] = itemValue;
			tryImportSwitchableLang();
			break;
		case LANG_SWITCHABLE_LANGUAGE27:
			mImportSwitchableLangList[26] = itemValue;
			tryImportSwitchableLang();
			break;
		default:
			break;
		}
	}

	/**
	 * 起動モード有効設定をインポートする。<br>
	 *
	 * @param strEnable
	 *            起動モード有効設定
	 */
	private void importBootMode(String strEnable) {
		PrefItem item = PrefItem.BOOT_MODE;
		boolean enable;
		// Only the exact strings bootModeOn and bootModeOff are accepted; anything else, including
		// null, is recorded as invalid at once and nothing is sent.
		if ("bootModeOn".equals(strEnable)) {
			enable = true;
		} else if ("bootModeOff".equals(strEnable)) {
			enable = false;
		} else {
			setImportResult(item.getPreferenceId(), PrefUtil.IMP_INVALID_VALUE);
			return;
		}

		// 起動モード有効設定を指示するIntent
		Intent intent = new Intent(INTENT_ACTION_SET_BOOT_MODE);
		intent.putExtra(INTENT_KEY_BOOT_MODE, enable);
		Log.d(TAG, "Broadcast [" + item + "]");
		// Initial code 0 and no initial extras: if no receiver changes the code,
		// mBootModeResultReceiver sees 0 and records success, so a receiver must set a negative
		// code to report failure.
		sendOrderedBroadcast(intent, null, mBootModeResultReceiver, null,
				0, null, null);

	}

    /**
     * Runs on its own thread: registers a null placeholder for every id, applies the rows in two
     * passes, signals a port forwarding change, settles incomplete languages and finally checks
     * whether the return can be sent.
     */
    private class RunImportItem implements Runnable {
        private HashMap<String, String> hm;

		public RunImportItem(HashMap<String, String> hm){
			this.hm = hm;
		}
		@Override
		public void run() {
			boolean existPortForwarding = false;
			// インポートする言語数分だけ格納する領域を用意
			mImportSwitchableLangList = new String[mMaxImportSwitchableLangNum];
			Log.i(TAG, "import lang num:" + mMaxImportSwitchableLangNum);
			for (Map.Entry<String, String> e : hm.entrySet()) {
				PrefItem pi = PrefItem.convIdToEnum(e.getKey());
				if (pi != null){
					// All placeholders are registered before the first item is imported, so an
					// early synchronous result cannot find the map complete and send the return
					// too soon.
					importResultList.put(Integer.parseInt(e.getKey()), null);
					// Only the first numbered port forwarding item matters; after that the flag
					// stays true.
					if (existPortForwarding == false){
						if (isPortForwardingItem(e.getKey())){
							existPortForwarding = true;
						}
					}
				}
			}
            // First pass over every item except the deferred ones, in HashMap iteration order,
            // which is not the file order.
            for (Map.Entry<String, String> e : hm.entrySet()) {
                if (!isNeedLaterImport(e.getKey())){
                	importItem(e.getKey(), e.getValue());
        		}
            }
            // Second pass for the deferred items. Broadcast-based items of the first pass have
            // only sent their request, so this order fixes when the calls are made, not when their
            // results arrive.
            for (Map.Entry<String, String> e : hm.entrySet()) {
            	if (isNeedLaterImport(e.getKey())){
            		importItem(e.getKey(), e.getValue());
            	}
            }

            // Sent once for the whole file, not per item, and regardless of the items' results.
            if (existPortForwarding){
            	Log.i(TAG, "send PortForwarding Config Change");
            	Intent intent = new Intent(INTENT_ACTION_PORT_FORWARDING_CONFIG_CHANGE);
            	sendBroadcast(intent);
            }

        	// 値が1つでもnullなら未完了
            boolean isIncomplete = false;
            // A null slot means a language number below the highest never reached importItem; for
            // example rows for languages 1 and 3 but not 2 give length 3 with slot 1 null, and
            // tryImportSwitchableLang then applied nothing.
            for(int i = 0; i < mImportSwitchableLangList.length; i++) {
            	if(mImportSwitchableLangList[i] == null) {
            		isIncomplete = true;
            		break;
            	}
            }
            if(isIncomplete) {
            	// Each language that did arrive is recorded as an other error so its placeholder
            	// is filled; the missing language has no placeholder to fill.
            	for(int i = 0; i < mImportSwitchableLangList.length; i++) {
            		if(mImportSwitchableLangList[i] != null) {
                    	setImportResultPrefSwitchableLanguage(PrefUtil.IMP_OTHER_ERROR, i);
            		}
            	}
            }

            // 全項目の結果が揃っていれば通知を返す.
            tryBroadcastImportItem();

        }
    }

	/**
	 * Result receiver of the boot mode ordered broadcast; it runs on the main thread after every
	 * receiver of that broadcast and records BOOT_MODE's result.
	 */
	private BroadcastReceiver mBootModeResultReceiver = new BroadcastReceiver() {

		private static final String TAG_RECEIVER
			= "settings2:PrefImpServ$BootModeResultReceiver[Receiver]";

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG_RECEIVER, "onReceive");
			PrefItem item = PrefItem.BOOT_MODE;

			// The intent here is the broadcast importBootMode sent, so its extras hold the key
			// that was put there.
			Bundle extra = intent.getExtras();
			if (extra == null) {
				Log.w(TAG_RECEIVER, "extra is null");
				setImportResult(item.getPreferenceId(), PrefUtil.IMP_INVALID_VALUE);
				return;
			}

			// 送信したキーのデータが返ってきていないので失敗とする。
			if (!extra.containsKey(INTENT_KEY_BOOT_MODE)) {
				setImportResult(item.getPreferenceId(), PrefUtil.IMP_INVALID_VALUE);
				return;
			}

			// The code left by the last receiver in the chain, starting from the 0 that
			// importBootMode passed.
			int receiverResultCode = getResultCode();

			// 結果コードが0以上なら正常終了とする。
			int resultCode;
			// Example: a code of 0 or 1 gives IMP_SUCCESS, and -1 gives IMP_INVALID_VALUE.
			if (receiverResultCode >= 0) {
				resultCode = PrefUtil.IMP_SUCCESS;
			} else {
				resultCode = PrefUtil.IMP_INVALID_VALUE;
			}

			PrefImportService.this.setImportResult(item.getPreferenceId(), resultCode);
		}
	};

	/**
	 * Same checks as the boot mode receiver, for PASSWORD_MODE, using the IS_ONLY_ASCII key that
	 * importPasswordMode sends.
	 */
	private BroadcastReceiver mPasswordModeResultReceiver = new BroadcastReceiver() {

		private static final String TAG_RECEIVER
			= "settings2:PrefImpServ$PasswordModeResultReceiver[Receiver]";

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG_RECEIVER, "onReceive");
			PrefItem item = PrefItem.PASSWORD_MODE;

			Bundle extra = intent.getExtras();
			if (extra == null) {
				Log.w(TAG_RECEIVER, "extra is null");
				setImportResult(item.getPreferenceId(), PrefUtil.IMP_INVALID_VALUE);
				return;
			}

			// 送信したキーのデータが返ってきていないので失敗とする。
			if (!extra.containsKey("IS_ONLY_ASCII")) {
				setImportResult(item.getPreferenceId(), PrefUtil.IMP_INVALID_VALUE);
				return;
			}

			int receiverResultCode = getResultCode();

			// 結果コードが0以上なら正常終了とする。
			int resultCode;
			if (receiverResultCode >= 0) {
				resultCode = PrefUtil.IMP_SUCCESS;
			} else {
				resultCode = PrefUtil.IMP_INVALID_VALUE;
			}

			PrefImportService.this.setImportResult(item.getPreferenceId(), resultCode);
		}
	};

	/**
	 * SDカード有効設定をインポートする。<br>
	 *
	 * @param strEnable
	 *            SDカード有効設定
	 */
	private void importSdSlotEnable(String strEnable) {

		PrefItem item = PrefItem.SD_SLOT_INFO;

		boolean enable;
		// 有効(「有効」「無効」は英語で返ってくる)
		if (String.valueOf(true).equals(strEnable)) {
			enable = true;
		// 無効
		} else if (String.valueOf(false).equals(strEnable)) {
			enable = false;
		} else {
			setImportResult(item.getPreferenceId(), PrefUtil.IMP_INVALID_VALUE);
			return;
		}

		// SDカード有効設定を指示するIntent
		Intent intent = new Intent(INTENT_ACTION_SET_SD_SLOT_INFO);
		intent.putExtra(INTENT_KEY_SD_SLOT_INFO, enable);
		Log.d(TAG, "Broadcast [" + item + "]");
		// As with boot mode, an unchanged code of 0 reaches the receiver as success.
		sendOrderedBroadcast(intent, null, mSdSlotInfoResultReceiver, null,
				0, null, null);

	}

	/**
	 * Same checks as the boot mode receiver, for SD_SLOT_INFO and the SD_SLOT_INFO extra.
	 */
	private BroadcastReceiver mSdSlotInfoResultReceiver = new BroadcastReceiver() {

		private static final String TAG_RECEIVER
			= "settings2:PrefImpServ$SdSlotInfoResultReceiver[Receiver]";

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG_RECEIVER, "onReceive");
			PrefItem item = PrefItem.SD_SLOT_INFO;

			Bundle extra = intent.getExtras();
			if (extra == null) {
				Log.w(TAG_RECEIVER, "extra is null");
				setImportResult(item.getPreferenceId(), PrefUtil.IMP_INVALID_VALUE);
				return;
			}

			// 送信したキーのデータが返ってきていないので失敗とする。
			if (!extra.containsKey(INTENT_KEY_SD_SLOT_INFO)) {
				setImportResult(item.getPreferenceId(), PrefUtil.IMP_INVALID_VALUE);
				return;
			}

			int receiverResultCode = getResultCode();

			// 結果コードが0以上なら正常終了とする。
			int resultCode;
			if (receiverResultCode >= 0) {
				resultCode = PrefUtil.IMP_SUCCESS;
			} else {
				resultCode = PrefUtil.IMP_INVALID_VALUE;
			}

			PrefImportService.this.setImportResult(item.getPreferenceId(), resultCode);
		}
	};

	/**
	 * USBスロット有効設定をインポートする。<br>
	 *
	 * @param strEnable
	 *            USBスロット有効設定
	 */
	private void importUsbSlotEnable(String strEnable) {

		PrefItem item = PrefItem.USB_SLOT_INFO;

		boolean enable;
		// 有効(「有効」「無効」は英語で返ってくる)
		if (String.valueOf(true).equals(strEnable)) {
			enable = true;
		// 無効
		} else if (String.valueOf(false).equals(strEnable)) {
			enable = false;
		} else {
			setImportResult(item.getPreferenceId(), PrefUtil.IMP_INVALID_VALUE);
			return;
		}

		// USBスロット有効設定を指示するIntent
		Intent intent = new Intent(INTENT_ACTION_SET_USB_SLOT_INFO);
		intent.putExtra(INTENT_KEY_USB_SLOT_INFO, enable);
		Log.d(TAG, "Broadcast [" + item + "]");
		sendOrderedBroadcast(intent, null, mUsbSlotInfoResultReceiver, null,
				0, null, null);

	}

	/**
	 * Same checks as the boot mode receiver, for USB_SLOT_INFO and the USB_SLOT_INFO extra.
	 */
	private BroadcastReceiver mUsbSlotInfoResultReceiver = new BroadcastReceiver() {

		private static final String TAG_RECEIVER
			= "settings2:PrefImpServ$UsbSlotInfoResultReceiver[Receiver]";

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG_RECEIVER, "onReceive");
			PrefItem item = PrefItem.USB_SLOT_INFO;

			Bundle extra = intent.getExtras();
			if (extra == null) {
				Log.w(TAG_RECEIVER, "extra is null");
				setImportResult(item.getPreferenceId(), PrefUtil.IMP_INVALID_VALUE);
				return;
			}

			// 送信したキーのデータが返ってきていないので失敗とする。
			if (!extra.containsKey(INTENT_KEY_USB_SLOT_INFO)) {
				setImportResult(item.getPreferenceId(), PrefUtil.IMP_INVALID_VALUE);
				return;
			}

			int receiverResultCode = getResultCode();

			// 結果コードが0以上なら正常終了とする。
			int resultCode;
			if (receiverResultCode >= 0) {
				resultCode = PrefUtil.IMP_SUCCESS;
			} else {
				resultCode = PrefUtil.IMP_INVALID_VALUE;
			}

			PrefImportService.this.setImportResult(item.getPreferenceId(), resultCode);
		}
	};

	/**
	 * サーバ有効設定をインポートする。<br>
	 *
	 * @param strEnable
	 */
	private void importServerSettingEnable(String strEnable) {

		PrefItem item = PrefItem.SERVER_SETTING_ENABLE;

		// 有効/無効(「有効」「無効」は英語で返ってくる)以外は失敗とする
		if (!String.valueOf(true).equals(strEnable)
				&& !String.valueOf(false).equals(strEnable)) {
			setImportResult(item.getPreferenceId(), PrefUtil.IMP_INVALID_VALUE);
			return;
		}

		// Requests are parallel arrays: position i of the id list pairs with position i of the
		// value list and of the returned result list, and each call here sends a single pair.
		int[] idList = {INTENT_VALUE_SERVER_ENABLE};
		String[] itemList = {strEnable};
		Log.d(TAG, "Broadcast [" + item + "]");
		for(int id: idList) {
			Log.d(TAG, "id = " + id);
		}
		for(String val: itemList) {
			Log.d(TAG, "val = " + val);
		}

		Intent intent = new Intent(INTENT_ACTION_SET_SERVER_SETTINGS);
		intent.putExtra(INTENT_KEY_SERVER_PREFERENCE_ID, idList);
		intent.putExtra(INTENT_KEY_SERVER_ITEM_VALUE, itemList);
		// The enable and port requests share one result receiver, which tells them apart by the id
		// list in the delivered intent.
		sendOrderedBroadcast(intent, null, mServerSettingResultReceiver,
				null, 0, null, null);
	}

	/**
	 * サーバのポート番号設定をインポートする。<br>
	 *
	 * @param strPortNumber ポート番号
	 */
	private void importServerSettingProtNumber(String strPortNumber) {

		// ポート番号の範囲チェック
		try {
			// Example: 8080 is forwarded, while 0, 65536 or abc are recorded as invalid without
			// sending anything; a null string also throws NumberFormatException here.
			int port = Integer.valueOf(strPortNumber);
			if(port < 1 || port > 65535) {
				setImportResult(PrefItem.SERVER_SETTING_PORT_NUMBER.getPreferenceId(), PrefUtil.IMP_INVALID_VALUE);
				return;
			}
		} catch (NumberFormatException ne) {
			setImportResult(PrefItem.SERVER_SETTING_PORT_NUMBER.getPreferenceId(), PrefUtil.IMP_INVALID_VALUE);
			return;
		}

		PrefItem item = PrefItem.SERVER_SETTING_PORT_NUMBER;

		int[] idList = {INTENT_VALUE_SERVER_PORT_NUMBER};
		// The original string is forwarded, so 080 passes the range check as 80 but is sent as
		// 080.
		String[] itemList = {strPortNumber};

		Log.d(TAG, "Broadcast [" + item + "]");
		for(int id: idList) {
			Log.d(TAG, "id = " + id);
		}
		for(String val: itemList) {
			Log.d(TAG, "val = " + val);
		}

		Intent intent = new Intent(INTENT_ACTION_SET_SERVER_SETTINGS);
		intent.putExtra(INTENT_KEY_SERVER_PREFERENCE_ID, idList);
		intent.putExtra(INTENT_KEY_SERVER_ITEM_VALUE, itemList);
		sendOrderedBroadcast(intent, null, mServerSettingResultReceiver,
				null, 0, null, null);
	}

	private BroadcastReceiver mServerSettingResultReceiver = new BroadcastReceiver() {

		private static final String TAG_RECEIVER
			= "settings2:PrefImpServ$ServerSettingResultReceiver[Receiver]";

		@Override
		public void onReceive(Context context, Intent intent) {
			// Result code and result extras come from the last receiver of the chain; the sender
			// started them as 0 and null.
			int receiverResultCode = getResultCode();
			Bundle resultExtras = this.getResultExtras(false);

			// Read back from the broadcast this service sent, so it holds the ids of the request
			// being answered.
			int[] idList = intent.getExtras().getIntArray(INTENT_KEY_SERVER_PREFERENCE_ID);
			// Without result extras there is no per-id outcome, so each requested id is recorded
			// as an other error.
			if(resultExtras == null) {
				Log.w(TAG_RECEIVER, "resultExtras is null");
				for (int i=0; i < idList.length; i++) {
					int id = idList[i];
					PrefImportService.this.setImportResult(serverItemId(id), PrefUtil.IMP_OTHER_ERROR);
				}
				return;
			}
			// Indexed like idList: resList[i] is the outcome for idList[i].
			int[] resList = resultExtras.getIntArray(INTENT_KEY_SERVER_RESULT);
			for (int i=0; i < idList.length; i++) {
				int id = idList[i];
				if(i != 1) {
					// A negative chain code fails the id whatever resList holds for it.
					if (receiverResultCode < 0) {
						// 要求が通っていないエラー
						Log.w(TAG_RECEIVER, "resultCode = " + receiverResultCode);
						PrefImportService.this.setImportResult(serverItemId(id), PrefUtil.IMP_OTHER_ERROR);
						continue;
					}
					switch (id) {
					case INTENT_VALUE_SERVER_ENABLE:
						recvServerEnableItem(resList[i]);
						break;
					case INTENT_VALUE_SERVER_PORT_NUMBER:
						recvServerPortItem(resList[i]);
						break;
					default:
						break;
					}
				}
			}
		}
	};

	/** The preference id of the server setting with the given server id. */
	private int serverItemId(int id) {
		// Any id other than INTENT_VALUE_SERVER_ENABLE maps to the port number item.
		return (id == INTENT_VALUE_SERVER_ENABLE ? PrefItem.SERVER_SETTING_ENABLE
				: PrefItem.SERVER_SETTING_PORT_NUMBER).getPreferenceId();
	}

	/**
	 * Only INTENT_VALUE_SERVER_OK (1) counts as success; any other value, such as 0, becomes
	 * IMP_OTHER_ERROR.
	 */
	protected void recvServerEnableItem(int result) {
		PrefItem item = PrefItem.SERVER_SETTING_ENABLE;
		int resultCode;
		if(result == INTENT_VALUE_SERVER_OK) {
			resultCode = PrefUtil.IMP_SUCCESS;
		} else {
			resultCode = PrefUtil.IMP_OTHER_ERROR;
		}
		setImportResult(item.getPreferenceId(), resultCode);
	}

	/**
	 * Same rule as recvServerEnableItem, recorded for the port number item.
	 */
	protected void recvServerPortItem(int result) {
		PrefItem item = PrefItem.SERVER_SETTING_PORT_NUMBER;
		int resultCode;
		if(result == INTENT_VALUE_SERVER_OK) {
			resultCode = PrefUtil.IMP_SUCCESS;
		} else {
			resultCode = PrefUtil.IMP_OTHER_ERROR;
		}
		setImportResult(item.getPreferenceId(), resultCode);
	}

	/**
	 * Applied synchronously: stores the flag in two preference files, announces it, and records
	 * success without waiting for any reply. Only lowercase true or false is accepted.
	 */
	private void importUserCustomize(String strEnable) {

		PrefItem item = PrefItem.USER_CUSTOMIZE;

		boolean enable;
		// 有効(「有効」「無効」は英語で返ってくる)
		if (String.valueOf(true).equals(strEnable)) {
			enable = true;
		// 無効
		} else if (String.valueOf(false).equals(strEnable)) {
			enable = false;
		} else {
			setImportResult(item.getPreferenceId(), PrefUtil.IMP_INVALID_VALUE);
			return;
		}

		// 初期設定プリファレンスにユーザカスタマイズの有効/無効を保存
		SharedPreferences preferences = getSharedPreferences(
				"set",
				Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		// The set file keeps the boolean under the enum constant's name; MODE_MULTI_PROCESS makes
		// other processes reload the file.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(PrefItem.USER_CUSTOMIZE.name(), enable);
		// commit writes before returning, so the value is saved before the default preferences and
		// the broadcast below.
		editor.commit();

		// デフォルトプリファレンスにユーザカスタマイズ設定を保存
		SharedPreferences defPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor defeditor = defPreferences.edit();
		// The default preferences hold the same setting as the string on or off under
		// userCustomize.
		defeditor.putString("userCustomize", enable ? "on" : "off");
		defeditor.commit();

		// ユーザカスタマイズ設定の変更を通知
		Intent intent = new Intent("jp.co.velralio.advop.settings2.NOTIFY_USER_CUSTOMIZE");
		intent.putExtra("ENABLE", enable);
		// Sent after both commits, so a listener reading either file sees the new value.
		sendBroadcast(intent);

		// インポート成功を結果に設定する
		setImportResult(item.getPreferenceId(), PrefUtil.IMP_SUCCESS);

	}

	/**
	 * パスワードモード設定をインポートする。<br>
	 *
	 * @param strEnable
	 *            パスワードモード
	 */
	private void importPasswordMode(String strEnable) {
		PrefItem item = PrefItem.PASSWORD_MODE;
		boolean enable;
		// onlyascii maps to true and all to false for IS_ONLY_ASCII; any other string is invalid
		// and nothing is sent.
		if ("onlyascii".equals(strEnable)) {
			enable = true;
		} else if ("all".equals(strEnable)) {
			enable = false;
		} else {
			setImportResult(item.getPreferenceId(), PrefUtil.IMP_INVALID_VALUE);
			return;
		}

		// 半角限定(認証)設定を指示するIntent
		Intent intent = new Intent(INTENT_ACTION_SET_PASSWORD_MODE);
		intent.putExtra("IS_ONLY_ASCII", enable);
		Log.d(TAG, "Broadcast [" + item + "]");
		sendOrderedBroadcast(intent, null, mPasswordModeResultReceiver, null,
				0, null, null);

	}

	/**
	 * インポートする切替可能言語の値
	 */
	private String[] mImportSwitchableLangList;
	/**
	 * インポートする切替可能言語数 (the highest language number in the file)
	 */
	private int mMaxImportSwitchableLangNum = 0;

	/**
	 * インポートする切替可能言語がすべて揃ったら、
	 * mImportSwitchableLangList[]をもとに言語設定の切替可否を再設定する。
	 */
	private void tryImportSwitchableLang() {
		// 値が1つでもnullなら未完了
		for(String lang:mImportSwitchableLangList) {
			// Called after each language slot is stored; every call before the slot that completes
			// the array returns here, so the work below runs at most once per import, on the
			// worker thread.
			if(lang == null) {
				return;
			}
		}

		SharedPreferences pref = getSharedPreferences(LANG_PREFFERENCES, MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		// Each slot value is an index into this key list.
		String[] keylist = getResources().getStringArray(R.array.langkey);

		for(String s : mImportSwitchableLangList) {
			Log.d(TAG, "LIST:" + s);
		}

		// 指定された言語KEYが有効な言語か確認する
		int langcount = 0;
		boolean[] failed = new boolean[mImportSwitchableLangList.length];
		for (int i = 0 ; i < mImportSwitchableLangList.length; i++) {
			try {
				// Example: a value of 3 selects keylist[3]; a key equal to keylist[0] is neither
				// counted nor failed, a key missing from lang_preferences is an other error, and a
				// non-number or out-of-range index such as -1 is invalid.
				String key = keylist[Integer.valueOf(mImportSwitchableLangList[i])];
				if (!key.equals(keylist[0])) {
					if (pref.contains(key)) {
						langcount++;
					} else {
						setImportResultPrefSwitchableLanguage(PrefUtil.IMP_OTHER_ERROR, i);
						failed[i] = true;
					}
				}
			} catch (NumberFormatException | ArrayIndexOutOfBoundsException ex) {
				setImportResultPrefSwitchableLanguage(PrefUtil.IMP_INVALID_VALUE, i);
				failed[i] = true;
			}
		}

		// With no usable language the whole set is rejected: all 27 language ids get
		// IMP_INTERLOCK_ERROR, overwriting the errors just set and adding entries for languages
		// not in the file, and no preference is changed.
		if (langcount < 1) {
			setImportResultPrefSwitchableLanguage(PrefUtil.IMP_INTERLOCK_ERROR);
			return;
		}

		SharedPreferences add_pref = getSharedPreferences("add_lang", MODE_PRIVATE);
		// 追加言語ファイルに存在しない言語KEYを一旦OFFにする
		UtilLang.updateExtraLanguagePreferences(this);
		for (int i = 0 ; i < keylist.length; i++) {
			//追加言語ファイルに存在する言語KEYはスキップ
			if (pref.contains(keylist[i]) && !add_pref.contains(keylist[i])) {
				Log.d(TAG, "INIT:" + keylist[i]);
				edit.putBoolean(keylist[i], false);
			}
		}
		for (int i = 0 ; i < mImportSwitchableLangList.length; i++) {
			try {
				// Unlike the first loop this also sets a key equal to keylist[0] when
				// lang_preferences has it; failed slots are skipped because their key is missing
				// or their index is bad.
				String key = keylist[Integer.valueOf(mImportSwitchableLangList[i])];
				if (pref.contains(key)) {
					Log.i(TAG, "SET:" + mImportSwitchableLangList[i]);
					edit.putBoolean(key, true);
				}
			} catch (NumberFormatException | ArrayIndexOutOfBoundsException ex) {
			}
		}

		// apply updates the in-memory preferences at once and writes the file in the background.
		edit.apply();

		// Whether sending the language list succeeded decides the result for each slot not already
		// failed.
		boolean ret = UtilLang.sendCATSSwitchableLang(getApplicationContext());
		if (ret) {
			setImportResultPrefSwitchableLanguage(PrefUtil.IMP_SUCCESS, failed);
		} else {
			setImportResultPrefSwitchableLanguage(PrefUtil.IMP_OTHER_ERROR, failed);
		}
	}

	/**
	 * 設定IDがポートフォワーディングの設定かどうか
	 * @param preferenceId 設定ID
	 * @return ポートフォワーディングの設定IDならtrue
	 */
	private boolean isPortForwardingItem(String preferenceId){
		// Only called with map keys, which always resolve to an item.
		PrefItem pi = PrefItem.convIdToEnum(preferenceId);
		switch(pi){
		// Covers enable, port and protocol of entries 1 to 20; the single NETWORK_PORTFORWARDING
		// item is not included, so it alone does not trigger the config change broadcast.
		case NETWORK_PORTFORWARDING1_ENABLE:
		case NETWORK_PORTFORWARDING1_PORT:
		case NETWORK_PORTFORWARDING1_PROTOCOL:
		case NETWORK_PORTFORWARDING2_ENABLE:
		case NETWORK_PORTFORWARDING2_PORT:
		case NETWORK_PORTFORWARDING2_PROTOCOL:
		case NETWORK_PORTFORWARDING3_ENABLE:
		case NETWORK_PORTFORWARDING3_PORT:
		case NETWORK_PORTFORWARDING3_PROTOCOL:
		case NETWORK_PORTFORWARDING4_ENABLE:
		case NETWORK_PORTFORWARDING4_PORT:
		case NETWORK_PORTFORWARDING4_PROTOCOL:
		case NETWORK_PORTFORWARDING5_ENABLE:
		case NETWORK_PORTFORWARDING5_PORT:
		case NETWORK_PORTFORWARDING5_PROTOCOL:
		case NETWORK_PORTFORWARDING6_ENABLE:
		case NETWORK_PORTFORWARDING6_PORT:
		case NETWORK_PORTFORWARDING6_PROTOCOL:
		case NETWORK_PORTFORWARDING7_ENABLE:
		case NETWORK_PORTFORWARDING7_PORT:
		case NETWORK_PORTFORWARDING7_PROTOCOL:
		case NETWORK_PORTFORWARDING8_ENABLE:
		case NETWORK_PORTFORWARDING8_PORT:
		case NETWORK_PORTFORWARDING8_PROTOCOL:
		case NETWORK_PORTFORWARDING9_ENABLE:
		case NETWORK_PORTFORWARDING9_PORT:
		case NETWORK_PORTFORWARDING9_PROTOCOL:
		case NETWORK_PORTFORWARDING10_ENABLE:
		case NETWORK_PORTFORWARDING10_PORT:
		case NETWORK_PORTFORWARDING10_PROTOCOL:
		case NETWORK_PORTFORWARDING11_ENABLE:
		case NETWORK_PORTFORWARDING11_PORT:
		case NETWORK_PORTFORWARDING11_PROTOCOL:
		case NETWORK_PORTFORWARDING12_ENABLE:
		case NETWORK_PORTFORWARDING12_PORT:
		case NETWORK_PORTFORWARDING12_PROTOCOL:
		case NETWORK_PORTFORWARDING13_ENABLE:
		case NETWORK_PORTFORWARDING13_PORT:
		case NETWORK_PORTFORWARDING13_PROTOCOL:
		case NETWORK_PORTFORWARDING14_ENABLE:
		case NETWORK_PORTFORWARDING14_PORT:
		case NETWORK_PORTFORWARDING14_PROTOCOL:
		case NETWORK_PORTFORWARDING15_ENABLE:
		case NETWORK_PORTFORWARDING15_PORT:
		case NETWORK_PORTFORWARDING15_PROTOCOL:
		case NETWORK_PORTFORWARDING16_ENABLE:
		case NETWORK_PORTFORWARDING16_PORT:
		case NETWORK_PORTFORWARDING16_PROTOCOL:
		case NETWORK_PORTFORWARDING17_ENABLE:
		case NETWORK_PORTFORWARDING17_PORT:
		case NETWORK_PORTFORWARDING17_PROTOCOL:
		case NETWORK_PORTFORWARDING18_ENABLE:
		case NETWORK_PORTFORWARDING18_PORT:
		case NETWORK_PORTFORWARDING18_PROTOCOL:
		case NETWORK_PORTFORWARDING19_ENABLE:
		case NETWORK_PORTFORWARDING19_PORT:
		case NETWORK_PORTFORWARDING19_PROTOCOL:
		case NETWORK_PORTFORWARDING20_ENABLE:
		case NETWORK_PORTFORWARDING20_PORT:
		case NETWORK_PORTFORWARDING20_PROTOCOL:
			return true;
		default:
			break;
		}
		return false;
	}

	/** 切替可能言語1～27のすべてに結果を設定する */
	private void setImportResultPrefSwitchableLanguage(int result) {
		// Sets all 27 ids whether or not they were in the file.
		setImportResult(PrefItem.LANG_SWITCHABLE_LANGUAGE1.getPreferenceId(), result);
		setImportResult(PrefItem.LANG_SWITCHABLE_LANGUAGE2.getPreferenceId(), result);
		setImportResult(PrefItem.LANG_SWITCHABLE_LANGUAGE3.getPreferenceId(), result);
		setImportResult(PrefItem.LANG_SWITCHABLE_LANGUAGE4.getPreferenceId(), result);
		setImportResult(PrefItem.LANG_SWITCHABLE_LANGUAGE5.getPreferenceId(), result);
		setImportResult(PrefItem.LANG_SWITCHABLE_LANGUAGE6.getPreferenceId(), result);
		setImportResult(PrefItem.LANG_SWITCHABLE_LANGUAGE7.getPreferenceId(), result);
		setImportResult(PrefItem.LANG_SWITCHABLE_LANGUAGE8.getPreferenceId(), result);
		setImportResult(PrefItem.LANG_SWITCHABLE_LANGUAGE9.getPreferenceId(), result);
		setImportResult(PrefItem.LANG_SWITCHABLE_LANGUAGE10.getPreferenceId(), result);
		setImportResult(PrefItem.LANG_SWITCHABLE_LANGUAGE11.getPreferenceId(), result);
		setImportResult(PrefItem.LANG_SWITCHABLE_LANGUAGE12.getPreferenceId(), result);
		setImportResult(PrefItem.LANG_SWITCHABLE_LANGUAGE13.getPreferenceId(), result);
		setImportResult(PrefItem.LANG_SWITCHABLE_LANGUAGE14.getPreferenceId(), result);
		setImportResult(PrefItem.LANG_SWITCHABLE_LANGUAGE15.getPreferenceId(), result);
		setImportResult(PrefItem.LANG_SWITCHABLE_LANGUAGE16.getPreferenceId(), result);
		setImportResult(PrefItem.LANG_SWITCHABLE_LANGUAGE17.getPreferenceId(), result);
		setImportResult(PrefItem.LANG_SWITCHABLE_LANGUAGE18.getPreferenceId(), result);
		setImportResult(PrefItem.LANG_SWITCHABLE_LANGUAGE19.getPreferenceId(), result);
		setImportResult(PrefItem.LANG_SWITCHABLE_LANGUAGE20.getPreferenceId(), result);
		setImportResult(PrefItem.LANG_SWITCHABLE_LANGUAGE21.getPreferenceId(), result);
		setImportResult(PrefItem.LANG_SWITCHABLE_LANGUAGE22.getPreferenceId(), result);
		setImportResult(PrefItem.LANG_SWITCHABLE_LANGUAGE23.getPreferenceId(), result);
		setImportResult(PrefItem.LANG_SWITCHABLE_LANGUAGE24.getPreferenceId(), result);
		setImportResult(PrefItem.LANG_SWITCHABLE_LANGUAGE25.getPreferenceId(), result);
		setImportResult(PrefItem.LANG_SWITCHABLE_LANGUAGE26.getPreferenceId(), result);
		setImportResult(PrefItem.LANG_SWITCHABLE_LANGUAGE27.getPreferenceId(), result);
	}
	/** Sets the result for each imported switchable language that has not failed already. */
	private void setImportResultPrefSwitchableLanguage(int result, boolean[] failed) {
		// failed has one entry per array slot, so index i stands for language i+1.
		for (int i = 0; i < failed.length; i++) {
			if (!failed[i]) {
				setImportResultPrefSwitchableLanguage(result, i);
			}
		}
	}

	/** 指定インデックスの切替可能言語に結果を設定する */
	private void setImportResultPrefSwitchableLanguage(int result, int index) {

		Log.i(TAG, "setImportResultPrefSwitchableLanguage" + result + ":" + index);
		// Index 0 to 26 maps to language 1 to 27; any other index records nothing.
		if(index == 0) {
			setImportResult(PrefItem.LANG_SWITCHABLE_LANGUAGE1.getPreferenceId(), result);
		} else if(index == 1) {
			setImportResult(PrefItem.LANG_SWITCHABLE_LANGUAGE2.getPreferenceId(), result);
		} else if(index == 2) {
			setImportResult(PrefItem.LANG_SWITCHABLE_LANGUAGE3.getPreferenceId(), result);
		} else if(index == 3) {
			setImportResult(PrefItem.LANG_SWITCHABLE_LANGUAGE4.getPreferenceId(), result);
		} else if(index == 4) {
			setImportResult(PrefItem.LANG_SWITCHABLE_LANGUAGE5.getPreferenceId(), result);
		} else if(index == 5) {
			setImportResult(PrefItem.LANG_SWITCHABLE_LANGUAGE6.getPreferenceId(), result);
		} else if(index == 6) {
			setImportResult(PrefItem.LANG_SWITCHABLE_LANGUAGE7.getPreferenceId(), result);
		} else if(index == 7) {
			setImportResult(PrefItem.LANG_SWITCHABLE_LANGUAGE8.getPreferenceId(), result);
		} else if(index == 8) {
			setImportResult(PrefItem.LANG_SWITCHABLE_LANGUAGE9.getPreferenceId(), result);
		} else if(index == 9) {
			setImportResult(PrefItem.LANG_SWITCHABLE_LANGUAGE10.getPreferenceId(), result);
		} else if(index == 10) {
			setImportResult(PrefItem.LANG_SWITCHABLE_LANGUAGE11.getPreferenceId(), result);
		} else if(index == 11) {
			setImportResult(PrefItem.LANG_SWITCHABLE_LANGUAGE12.getPreferenceId(), result);
		} else if(index == 12) {
			setImportResult(PrefItem.LANG_SWITCHABLE_LANGUAGE13.getPreferenceId(), result);
		} else if(index == 13) {
			setImportResult(PrefItem.LANG_SWITCHABLE_LANGUAGE14.getPreferenceId(), result);
		} else if(index == 14) {
			setImportResult(PrefItem.LANG_SWITCHABLE_LANGUAGE15.getPreferenceId(), result);
		} else if(index == 15) {
			setImportResult(PrefItem.LANG_SWITCHABLE_LANGUAGE16.getPreferenceId(), result);
		} else if(index == 16) {
			setImportResult(PrefItem.LANG_SWITCHABLE_LANGUAGE17.getPreferenceId(), result);
		} else if(index == 17) {
			setImportResult(PrefItem.LANG_SWITCHABLE_LANGUAGE18.getPreferenceId(), result);
		} else if(index == 18) {
			setImportResult(PrefItem.LANG_SWITCHABLE_LANGUAGE19.getPreferenceId(), result);
		} else if(index == 19) {
			setImportResult(PrefItem.LANG_SWITCHABLE_LANGUAGE20.getPreferenceId(), result);
		} else if(index == 20) {
			setImportResult(PrefItem.LANG_SWITCHABLE_LANGUAGE21.getPreferenceId(), result);
		} else if(index == 21) {
			setImportResult(PrefItem.LANG_SWITCHABLE_LANGUAGE22.getPreferenceId(), result);
		} else if(index == 22) {
			setImportResult(PrefItem.LANG_SWITCHABLE_LANGUAGE23.getPreferenceId(), result);
		} else if(index == 23) {
			setImportResult(PrefItem.LANG_SWITCHABLE_LANGUAGE24.getPreferenceId(), result);
		} else if(index == 24) {
			setImportResult(PrefItem.LANG_SWITCHABLE_LANGUAGE25.getPreferenceId(), result);
		} else if(index == 25) {
			setImportResult(PrefItem.LANG_SWITCHABLE_LANGUAGE26.getPreferenceId(), result);
		} else if(index == 26) {
			setImportResult(PrefItem.LANG_SWITCHABLE_LANGUAGE27.getPreferenceId(), result);
		}
	}

	/**
	 * インポート言語数をカウントする
	 * @param str インポート設定ID
	 */
	private void countImportSwitchableLang(String str) {
		// A non-numeric id leaves id at 0, which is then compared like any other value.
		int id = 0;

		try {
			id = Integer.parseInt(str);
		} catch (NumberFormatException ne) {
			// 数字でなければ何もしない
			Log.e(TAG, "error param:" + str);
		}

		if(id == PrefItem.LANG_SWITCHABLE_LANGUAGE1.getPreferenceId()
				|| id == PrefItem.LANG_SWITCHABLE_LANGUAGE2.getPreferenceId()
				|| id == PrefItem.LANG_SWITCHABLE_LANGUAGE3.getPreferenceId()
				|| id == PrefItem.LANG_SWITCHABLE_LANGUAGE4.getPreferenceId()
				|| id == PrefItem.LANG_SWITCHABLE_LANGUAGE5.getPreferenceId()
				|| id == PrefItem.LANG_SWITCHABLE_LANGUAGE6.getPreferenceId()
				|| id == PrefItem.LANG_SWITCHABLE_LANGUAGE7.getPreferenceId()
				|| id == PrefItem.LANG_SWITCHABLE_LANGUAGE8.getPreferenceId()
				|| id == PrefItem.LANG_SWITCHABLE_LANGUAGE9.getPreferenceId()
				|| id == PrefItem.LANG_SWITCHABLE_LANGUAGE10.getPreferenceId()
				|| id == PrefItem.LANG_SWITCHABLE_LANGUAGE11.getPreferenceId()
				|| id == PrefItem.LANG_SWITCHABLE_LANGUAGE12.getPreferenceId()
				|| id == PrefItem.LANG_SWITCHABLE_LANGUAGE13.getPreferenceId()
				|| id == PrefItem.LANG_SWITCHABLE_LANGUAGE14.getPreferenceId()
				|| id == PrefItem.LANG_SWITCHABLE_LANGUAGE15.getPreferenceId()
				|| id == PrefItem.LANG_SWITCHABLE_LANGUAGE16.getPreferenceId()
				|| id == PrefItem.LANG_SWITCHABLE_LANGUAGE17.getPreferenceId()
				|| id == PrefItem.LANG_SWITCHABLE_LANGUAGE18.getPreferenceId()
				|| id == PrefItem.LANG_SWITCHABLE_LANGUAGE19.getPreferenceId()
				|| id == PrefItem.LANG_SWITCHABLE_LANGUAGE20.getPreferenceId()
				|| id == PrefItem.LANG_SWITCHABLE_LANGUAGE21.getPreferenceId()
				|| id == PrefItem.LANG_SWITCHABLE_LANGUAGE22.getPreferenceId()
				|| id == PrefItem.LANG_SWITCHABLE_LANGUAGE23.getPreferenceId()
				|| id == PrefItem.LANG_SWITCHABLE_LANGUAGE24.getPreferenceId()
				|| id == PrefItem.LANG_SWITCHABLE_LANGUAGE25.getPreferenceId()
				|| id == PrefItem.LANG_SWITCHABLE_LANGUAGE26.getPreferenceId()
				|| id == PrefItem.LANG_SWITCHABLE_LANGUAGE27.getPreferenceId()) {
			// Languages 1-5 and 6-27 each have consecutive ids; the array holds up to the highest number.
			int num = id < PrefItem.LANG_SWITCHABLE_LANGUAGE6.getPreferenceId()
					? id - PrefItem.LANG_SWITCHABLE_LANGUAGE1.getPreferenceId() + 1
					: id - PrefItem.LANG_SWITCHABLE_LANGUAGE6.getPreferenceId() + 6;
			// Keeps the highest number, not a count: rows for languages 2 and 7 give 7. Example:
			// language 3 gives id minus LANGUAGE1's id plus 1 = 3, and language 8 gives id minus
			// LANGUAGE6's id plus 6 = 8.
			mMaxImportSwitchableLangNum = Math.max(mMaxImportSwitchableLangNum, num);
		}
	}

}
