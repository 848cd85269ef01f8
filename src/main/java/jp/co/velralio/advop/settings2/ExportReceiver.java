/*
 * Starts ExportService when a GET_EXPORT_ITEM broadcast arrives, and only logs any other action;
 * the export work happens in the service.
 */
package jp.co.velralio.advop.settings2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Export項目の取得要求を受けてExportサービスを開始するReceiver
 *
 */
public class ExportReceiver extends BroadcastReceiver{

	private static final String TAG = "Settings2:ExportReceiver";
	private static final String TAG_RECEIVER = TAG+"[Receiver]";

	private static final String INTENT_ACTION_GET_EXPORT_ITEM = "jp.co.velralio.advop.settings.GET_EXPORT_ITEM";

	@Override
	public void onReceive(Context context, Intent intent) {
		String actionName = intent.getAction();
		Log.i(TAG_RECEIVER,"onReceive["+actionName+"]");
		// Putting the constant first makes a null action fall through, logged and ignored, instead
		// of throwing.
		if (INTENT_ACTION_GET_EXPORT_ITEM.equals(actionName)) {
			startExportService(context);
		}
	}

	/**
	 * Exportサービスを開始する。
	 *
	 */
	private void startExportService(Context context){
		Intent intent = new Intent(context, ExportService.class);
		context.startService(intent);
	}

}
