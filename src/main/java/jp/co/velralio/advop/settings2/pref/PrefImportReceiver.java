/*
 * Answers two import broadcasts whose action strings are equal to PrefUtil's
 * INTENT_ACTION_IMPORT_CONFIRM and INTENT_ACTION_IMPORT_ITEM values. The pre-confirm action
 * appends this module's ID and an import flag of 1 to the mIdList and canExport lists in the
 * result extras. The import action copies the file path, the secret and unique flags and the
 * target into an Intent and starts PrefImportService, which does the import.
 */
package jp.co.velralio.advop.settings2.pref;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

/**
 * プリファレンスのインポートを要求するIntentを受け取るBroadcastReceiver
 */
public class PrefImportReceiver extends BroadcastReceiver {

	private static final String TAG = "Settings2:PrefImportReceiver";
	private static final String INTENT_ACTION_IMPORT_PRE_COMFIRM = "jp.co.velralio.advop.impexpservice.controllerneed.IMPORT_PRE_COMFIRM";
	private static final String INTENT_ACTION_IMPORT_ITEM = "jp.co.velralio.advop.impexpservice.controllerneed.IMPORT_ITEM";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.i(TAG, "onReceive["+action+"]");
		if(INTENT_ACTION_IMPORT_PRE_COMFIRM.equals(action)){

			boolean isNeedSercretInfo = intent.getBooleanExtra(PrefUtil.INTENT_KEY_IS_NEED_SECRET_INFO, false);
			boolean isNeedUniqueInfo = intent.getBooleanExtra(PrefUtil.INTENT_KEY_IS_NEED_UNIQUE_INFO,false);
			// On pre-confirm the flags and target are read only for logging; the reply does not
			// depend on them.
			int target = intent.getIntExtra(PrefUtil.INTENT_KEY_TARGET, 1);

			Log.i(TAG,"sercre="+isNeedSercretInfo+ "uniqueInfo="+isNeedUniqueInfo+"target="+target);

			//返却用のList（M_Settings2とインポート可否にあたるValueをmIdListとcanExportにaddする）
			Bundle result = getResultExtras(true);
			// A ClassCastException from reading the lists is logged and leaves the result extras
			// unchanged.
			try{
				List<String> imIdList = (List<String>) result.get("mIdList");
				List<Integer> imlist = result.getIntegerArrayList("canExport");

				// Both lists must exist; unlike the export pre-confirm, no item count is appended.
				if(imIdList != null && imlist != null){
					//インポートIntentに渡すid、value
					imIdList.add(PrefUtil.MODULE_ID);
					imlist.add(1);
				}else{
					Log.w(TAG, "list is null.");
				}
			}catch(ClassCastException e){
				Log.w(TAG, "list cast error.", e);
			}
		}else if(INTENT_ACTION_IMPORT_ITEM.equals(action)){

			// A missing path extra gives null, which is forwarded to the service as it is.
			String filePath = intent.getStringExtra(PrefUtil.INTENT_KEY_FILE_PATH);
			boolean isNeedSercretInfo = intent.getBooleanExtra(PrefUtil.INTENT_KEY_IS_NEED_SECRET_INFO,false);
			boolean isNeedUniqueInfo = intent.getBooleanExtra(PrefUtil.INTENT_KEY_IS_NEED_UNIQUE_INFO,false);
			int target = intent.getIntExtra(PrefUtil.INTENT_KEY_TARGET, 1);

			Log.i(TAG,"path="+filePath+"sercret="+isNeedSercretInfo+"unique="+isNeedUniqueInfo+"target="+target);

			//インポートの開始。サービスを普通に起動。
			Intent i = new Intent(context,PrefImportService.class);
			i.putExtra(PrefUtil.INTENT_KEY_FILE_PATH, filePath);
			i.putExtra(PrefUtil.INTENT_KEY_IS_NEED_SECRET_INFO,isNeedSercretInfo);
			i.putExtra(PrefUtil.INTENT_KEY_IS_NEED_UNIQUE_INFO,isNeedUniqueInfo);
			i.putExtra(PrefUtil.INTENT_KEY_TARGET, target);
			// Nothing is written to the result extras on this action.
			context.startService(i);
		}
	}
}
