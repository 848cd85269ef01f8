/*
 * Holds the constants shared by the pref receivers and services: this module's ID, file names,
 * broadcast actions, extra keys, result codes and switchable-list labels. getCsvLineList splits
 * one CSV line into fields, handling quoted fields and doubled quotes, and createLocalFilePath
 * builds a path under the app's files directory.
 */
package jp.co.velralio.advop.settings2.pref;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * プリファレンスに関するユーティリティクラス
 */
public class PrefUtil {
	/**
	 * SEPARATOR and ENCLOSE are single characters; getCsvLineList compares them through
	 * one-character substrings.
	 */
	private static final String SEPARATOR = ",";
	private static final String ENCLOSE = "\"";
	// 自アプリのモジュールID
	public static final String MODULE_ID = "M_Settings2";
	public static final String EXPORT_FILE_NAME = "export_pref.csv";
	public static final String EXPORT_RESULT_FILE_NAME = "export_result.csv";
	public static final String PREFS_SWITCHABLE_LIST_FILE_NAME = "prefs_switchablelist.csv";
	public static final String RESOURCE_PARTS_VERSION_FILE_NAME = "prefs_resource_parts.version";
	public static final String RESROUCE_PARTS_VERSION = "4";
	public static final String IMPORT_RESULT_FILE_NAME = "import_result.csv";
	public static final String RESOURCE_PARTS_FILE_NAME = "prefs_resource_parts.csv";

	public static final String INTENT_ACTION_EXPORT_PRE_COMFIRM = "jp.co.velralio.advop.impexpservice.controllerneed.EXPORT_PRE_COMFIRM";
	public static final String INTENT_ACTION_EXPORT_COMFIRM = "jp.co.velralio.advop.impexpservice.controllerneed.EXPORT_COMFIRM";
	public static final String INTENT_ACTION_EXPORT_ITEM = "jp.co.velralio.advop.impexpservice.controllerneed.EXPORT_ITEM";
	public static final String INTENT_ACTION_NOTIFY_END = "jp.co.velralio.advop.impexpservice.controllerneed.NOTIFY_END";
	/**
	 * Its value is the IMPORT_PRE_COMFIRM action string, the same one PrefImportReceiver matches
	 * for import pre-confirm.
	 */
	public static final String INTENT_ACTION_IMPORT_CONFIRM = "jp.co.velralio.advop.impexpservice.controllerneed.IMPORT_PRE_COMFIRM";
	public static final String INTENT_ACTION_IMPORT_ITEM = "jp.co.velralio.advop.impexpservice.controllerneed.IMPORT_ITEM";
	public static final String INTENT_ACTION_IMPORT_RETURN = "jp.co.velralio.advop.impexpservice.controllerneed.IMPORT_RETURN";

	public static final String INTENT_KEY_MODULE_ID = "mId";
	public static final String INTENT_KEY_RESULT_FILE_PATH = "resultFilePath";
	/**
	 * Key values must match the senders' extra names character for character.
	 */
	public static final String INTENT_KEY_IS_NEED_SECRET_INFO = "isNeedSercretInfo";
	public static final String INTENT_KEY_IS_NEED_UNIQUE_INFO = "isNeedUniqueInfo";
	public static final String INTENT_KEY_EXPORT_TARGET = "exportTarget";
	public static final String INTENT_KEY_TARGET = "target";
	public static final String INTENT_KEY_LANG = "lang";
	public static final String INTENT_KEY_FILE_PATH = "filePath";

	// 下記以降はエラーコード
	// 成功
	public static final int EXP_SUCCESS = 0;
	/**
	 * Export and import codes reuse numbers (0, 2 and 4 appear in both), so a code is read
	 * correctly only when it is known to be an export or an import result.
	 */
	public static final int IMP_SUCCESS = 0;
	// リクエストが不正
	public static final int EXP_INVALID_REQUEST = 2;
	// 指定された値が不正
	public static final int IMP_INVALID_VALUE = 2;
	// ビジー状態
	public static final int EXP_BUSY = 1;
	// 指定されたファイルが存在しない
	public static final int IMP_NOT_EXIST = 4;
	// 出力先が不正
	public static final int EXP_INVALID_OUTPUT_DIR = 4;
	// アクセス権限が無い
	public static final int IMP_PERMISSION_ERROR = 3;
	// その他のエラー
	public static final int IMP_OTHER_ERROR = 6;
	// 連動エラー
	public static final int IMP_INTERLOCK_ERROR = 5;
	// ディスクフル
	public static final int EXP_DISK_FULL = 8;
	// デバイスエラー
	public static final int EXP_DEVICE_ERROR = 9;
	// ログエラー
	public static final int EXP_LOG_ERROR = 10;
	// ファイルが無効
	public static final int EXP_NVALID_FILE = 21;
	// 一部の項目が失敗
	public static final int EXP_PART_FAILED = 20;
	public static final int EXP_MODULE_ERROR = 7;
	// 暗号化／解読用鍵無効
	public static final int EXP_INVALID_KEY = 22;

	// Switch可能項目リスト用テーブル表記
	public static final String BOOT_ON = "bootModeOn";
	public static final String BOOT_OFF = "bootModeOff";
	public static final String ALL = "all";
	public static final String ONLYASCII = "onlyascii";

	/**
	 * CSVファイルの一行を分割しリストを返す
	 */
	public static List<String> getCsvLineList(String line) {
		// line must not be null. An empty line yields an empty list.
		List<String> list = new ArrayList<String>();
		int s = 0;
		String tmp;
		StringBuilder sb = new StringBuilder();
		while (s < line.length()) {
			// A field opening with a quote is read up to the next quote; otherwise up to the next
			// comma, or to the end of the line if none.
			boolean encloseFlg = line.substring(s, s + 1).equals(ENCLOSE);
			if (encloseFlg) {
				s++;
			}
			int e = line.indexOf(encloseFlg ? ENCLOSE : SEPARATOR, s);
			if (e < 0) {
				e = line.length();
			}
			tmp = line.substring(s, e);
			// A doubled quote is kept as one quote: s moves onto the second quote, which the next
			// pass treats as an opening quote and skips. Tracing a,"b""c", gives the fields a, b"c
			// and an empty field.
			if (encloseFlg && e < line.length() - 1 &&
					line.substring(e + 1, e + 2).equals(ENCLOSE)) {
				// エスケープされた引用符
				sb.append(tmp);
				sb.append(ENCLOSE);
				s = e + 1;
			} else {
				list.add(sb.toString() + tmp);
				sb.setLength(0);
				// Adding 2 after a quoted field steps past the closing quote and the character
				// after it, normally the separator.
				s = e + (encloseFlg ? 2 : 1);
			}
			// Without this, a trailing comma would drop the last empty field; "a," gives a and an
			// empty field.
			if (line.length() == s &&
					line.substring(s - 1, s).equals(SEPARATOR)) {
				// 行末が区切り文字の場合は空の項目を追加
				list.add("");
			}
		}
		return list;
	}

	public static String createLocalFilePath(Context context, String fileName){
		// Returns the path as a string only; nothing is created. EXPORT_FILE_NAME gives
		// /data/data/<package>/files/export_pref.csv.
		return "/data/data/" + context.getPackageName() + "/files/" + fileName;
	}
}
