/*
 * Forwards two broadcasts to SmcReportService, setting the received action on the service Intent
 * so the service can tell them apart. For a resource change it takes the smc_type and exec_req
 * strings out of a serializable HashMap extra. For the SMC acquisition-complete action it passes
 * on SMC_ID and PACKAGE_NAME.
 */
package jp.co.velralio.advop.settings2.pref;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;

/**
 * SMCのステータスが変わったときにコールされるBroadcastReceiver
 */
public class SmcReportReceiver extends BroadcastReceiver {
	// リソース変更通知Intentのアクション
	public static final String ACTION_DID_CHANGE_RESOURCE = "jp.co.velralio.advop.monitorservice.DID_CHANGE_RESOURCE.SmcChReportReq";
	private static final String TAG = "Settings2:SmcReceiver";
	// リソースレポートの抽出用キー
	public static final String KEY_RESOURCE_OBJECT = "RESOURCE_OBJECT";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if(ACTION_DID_CHANGE_RESOURCE.equals(action)){
			// リソースレポートを受け取る
			@SuppressWarnings("unchecked")
			HashMap<String,Object> req = (HashMap<String, Object>) intent.getSerializableExtra(KEY_RESOURCE_OBJECT);
			Log.d(TAG, "req="+req);
			// SMCタイプを取得
			String smcType = (String)req.get("smc_type");
			// 実行要求を取得
			String execReq = (String)req.get("exec_req");

			Log.d(TAG,"onReceive() action="+action + " smcType="+smcType + " execReq="+execReq);

			// サービスに渡すIntentを作成
			Intent i = new Intent(context, SmcReportService.class);
			// Only smc_type and exec_req are copied from the report map; its other entries are not
			// passed on.
			i.setAction(action);
			i.putExtra("smc_type",smcType);
			i.putExtra("exec_req",execReq);
			context.startService(i);
		}else if("jp.co.velralio.advop.settings2.GET_SMC_COMPLETE".equals(action)){
			// SMC取得完了のイベント
			Log.d(TAG,"onReceive() action="+action);

			// サービスに渡すIntentを作成
			Intent i = new Intent(context, SmcReportService.class);
			i.setAction(action);
			// SMC_ID becomes -1 when the incoming Intent lacks it, and PACKAGE_NAME becomes null.
			i.putExtra("SMC_ID", intent.getLongExtra("SMC_ID", -1));
			i.putExtra("PACKAGE_NAME", intent.getStringExtra("PACKAGE_NAME"));
			context.startService(i);
		}
	}

}
