/*
 * Turns a GET_CONTROLLER_NETWORK_INFO broadcast into a start of
 * ControllerNetworkInfoRequestService, which does the blocking fetch and broadcasts the result;
 * other actions are ignored.
 */
package jp.co.velralio.advop.settings2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ControllerNetworkInfoRequestReceiver extends BroadcastReceiver {

    // コントローラのネットワーク情報の取得要求
    private static final String ACTION_GET_NETWORK_INFO = "jp.co.velralio.advop.settings2.GET_CONTROLLER_NETWORK_INFO";

    @Override
    public void onReceive(Context context, Intent intent) {

        // コントローラのネットワーク情報の取得要求を受けたら取得のためのサービスを開始する
        if (ACTION_GET_NETWORK_INFO.equals(intent.getAction())){
            Intent serviceIntent = new Intent(context, ControllerNetworkInfoRequestService.class);
            context.startService(serviceIntent);
        }
    }

}
