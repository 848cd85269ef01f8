/*
 * Answers two broadcasts that share result extras with their sender: the pre-confirm action
 * reports that this module can export and how many items match, and the confirm action reports the
 * item count and a time limit, then starts PrefExportService with the same parameters plus the
 * language. Both item counts come from getExportItem, which filters every PrefItem against the
 * request flags. Each reply is appended to lists already placed in the result extras under
 * mIdList, canExport, totalNum or limitSeconds, so entries sit at the same index across lists. If
 * a required list is absent, nothing is added and no service starts.
 */
package jp.co.velralio.advop.settings2.pref;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * プリファレンスのエクスポートを要求するIntentを受け取るBroadcastReceiver
 */
public class PrefExportReceiver extends BroadcastReceiver {
	private static final String TAG = "Settings2:PrefExportReceiver";

	/**
	 * Reported in the limitSeconds list for every confirmed export, so this module always reports
	 * 0.
	 */
	private static final int LIMIT_SECONDS = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.i(TAG, "onReceive["+action+"]");

		if (PrefUtil.INTENT_ACTION_EXPORT_PRE_COMFIRM.equals(action)) {
			// エクスポート可否確認

			// Intentから値を取得
			int exportTarget = intent.getIntExtra(PrefUtil.INTENT_KEY_EXPORT_TARGET, 1);
			boolean isNeedSecretInfo = intent.getBooleanExtra(PrefUtil.INTENT_KEY_IS_NEED_SECRET_INFO, false);
			boolean isNeedUniqueInfo = intent.getBooleanExtra(PrefUtil.INTENT_KEY_IS_NEED_UNIQUE_INFO, false);
			// When an extra is absent, exportTarget and target default to 1 and both flags default
			// to false.
			int target = intent.getIntExtra(PrefUtil.INTENT_KEY_TARGET, 1);

			Log.i(TAG,"exportTarget="+ exportTarget);
			Log.i(TAG,"isNeedSecretInfo="+ isNeedSecretInfo);
			Log.i(TAG,"isNeedUniqueInfo="+ isNeedUniqueInfo);
			Log.i(TAG,"target="+ target);

			// 結果を返却するBundle
			Bundle result = getResultExtras(true);
			// getResultExtras(true) returns an empty Bundle when there are no extras, so in that
			// case all three lookups yield null and the else branch runs.
			List<String> idList = (List<String>) result.get("mIdList");
			List<Integer> numList = result.getIntegerArrayList("canExport");
			List<Integer> totalList = result.getIntegerArrayList("totalNum");

			// All three lists must exist; the three appends that follow keep this module's ID,
			// flag and count at matching positions.
			if(idList != null && numList != null && totalList != null){
				// 自アプリのモジュールIDを追加
				idList.add(PrefUtil.MODULE_ID);
				numList.add(1);
				// Only the size is used here; the same filter runs again when the export is
				// confirmed.
				int totalNum = getExportItem(exportTarget, isNeedSecretInfo, isNeedUniqueInfo, target, context).size();
				totalList.add(totalNum);
			}else{
				Log.w(TAG, "list is null.");
			}
		} else if (PrefUtil.INTENT_ACTION_EXPORT_COMFIRM.equals(action)) {
			// エクスポート

			// Intentから値を取得
			int exportTarget = intent.getIntExtra(PrefUtil.INTENT_KEY_EXPORT_TARGET, 1);
			boolean isNeedSecretInfo = intent.getBooleanExtra(PrefUtil.INTENT_KEY_IS_NEED_SECRET_INFO, false);
			boolean isNeedUniqueInfo = intent.getBooleanExtra(PrefUtil.INTENT_KEY_IS_NEED_UNIQUE_INFO, false);
			int target = intent.getIntExtra(PrefUtil.INTENT_KEY_TARGET, 1);
			int lang = intent.getIntExtra(PrefUtil.INTENT_KEY_LANG, 1);

			Log.i(TAG,"exportTarget="+ exportTarget);
			Log.i(TAG,"isNeedSecretInfo="+ isNeedSecretInfo);
			Log.i(TAG,"isNeedUniqueInfo="+ isNeedUniqueInfo);
			Log.i(TAG,"target="+ target);
			Log.i(TAG,"lang="+ lang);

			// 結果を返却するBundle
			Bundle result = getResultExtras(true);
			List<String> idList = (List<String>) result.get("mIdList");
			List<Integer> totalList = result.getIntegerArrayList("totalNum");
			List<Integer> secondsList = result.getIntegerArrayList("limitSeconds");

			// This branch needs limitSeconds instead of canExport; canExport is not read or
			// changed on confirm.
			if(idList != null && secondsList != null && totalList != null){
				// 自アプリのモジュールIDを追加
				idList.add(PrefUtil.MODULE_ID);
				// 項目数を追加
				int totalNum = getExportItem(exportTarget, isNeedSecretInfo, isNeedUniqueInfo, target, context).size();
				totalList.add(totalNum);
				secondsList.add(LIMIT_SECONDS);

				// エクスポートIntent発行
				Intent i = new Intent(context, PrefExportService.class);
				i.putExtra(PrefUtil.INTENT_KEY_EXPORT_TARGET, exportTarget);
				i.putExtra(PrefUtil.INTENT_KEY_IS_NEED_SECRET_INFO, isNeedSecretInfo);
				i.putExtra(PrefUtil.INTENT_KEY_IS_NEED_UNIQUE_INFO, isNeedUniqueInfo);
				i.putExtra(PrefUtil.INTENT_KEY_TARGET, target);
				i.putExtra(PrefUtil.INTENT_KEY_LANG, lang);
				context.startService(i);
			}else{
				Log.w(TAG, "list is null.");
			}
		}
	}

	/**
	 * 指定された条件に合うエクスポート対象のリストを返す
	 *
	 * @param exportTarget	エクスポート対象(機械 or コントローラー)
	 * @param isNeedSercretInfo	秘匿情報をエクスポートするかのフラグ
	 * @param isNeedUniqueInfo	固有情報をエクスポートするかのフラグ
	 * @param target	エクスポート対象
	 * @param context
	 * @return	PrefItemのリスト
	 */
	public static List<PrefItem> getExportItem(int exportTarget, boolean isNeedSercretInfo, boolean isNeedUniqueInfo, int target, Context context) {
		List<PrefItem> list = new ArrayList<PrefItem>();
		for (PrefItem item : PrefItem.values()) {
			// 追加対象の一覧を取得
			boolean isMatch = false;

			// Order of checks decides the outcome: a disabled function is excluded even if it is
			// CC info, and with target 4 a CC-info item is included regardless of exportTarget,
			// the secret and unique flags, or resource files. exportTarget 1 selects
			// machine-settings items and 2 selects the rest. In the last check target 1 takes all,
			// 2 only items with a resource file, 3 only items without one; e.g. target 4 with a
			// non-CC item passes none of the three terms and is excluded.
			if (item.isFuncDisabled(context)) {
				// 未サポートファンクション
				isMatch = false;
			} else if (target == 4 && item.isCCInfo()) {
				// 機種/コントローラ情報
				isMatch = true;
			} else if (exportTarget != (item.isMachineSettings() ? 1 : 2)) {
				// エクスポート対象
				isMatch = false;
			} else if (!isNeedSercretInfo && item.isSecretInfo()) {
				// 秘匿情報
				isMatch = false;
			} else if (!isNeedUniqueInfo && item.isUniqueInfo()) {
				// 固有情報
				isMatch = false;
			} else if (!(target == 1 || target == 2 && item.existResourceFile() ||
					target == 3 && !item.existResourceFile())) {
				// リソースファイルの有無による対象外
				isMatch = false;
			} else {
				isMatch = true;
			}

			// Matches are added in PrefItem.values() order.
			if (isMatch) {
				list.add(item);
			}
		}
		Log.d(TAG, "getExportItem() list="+list);
		return list;
	}
}
