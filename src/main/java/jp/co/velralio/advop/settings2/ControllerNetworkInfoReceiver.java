/*
 * Relays network information change notifications. When the action contains the network info
 * resource name, the serialized map extra is wrapped in NetworkInfo. If its receive event is 1,
 * the IPv4 enable flag, IPv4 address, MAC address, host name and domain name are rebroadcast under
 * NOTIFY_CONTROLLER_NETWORK_INFO. An unreadable extra, a null extra or any other receive event is
 * logged and ends the call without a broadcast.
 */
package jp.co.velralio.advop.settings2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;

import jp.co.velralio.advop.cats.resources.NetworkInfo;

public class ControllerNetworkInfoReceiver extends BroadcastReceiver {

    private static final String TAG = "Settings2:ControllerNetworkInfoReceiver";

    // システムリソースの変更通知
    private static final String ACTION_DID_CHANGE_RESOURCE_NETWORK_INFO = "jp.co.velralio.advop.monitorservice.DID_CHANGE_RESOURCE.NetworkInfo";

    // ネットワーク情報を配信するブロードキャスト
    private static final String ACTION_NOTIFY_NETWORK_INFO = "jp.co.velralio.advop.settings2.NOTIFY_CONTROLLER_NETWORK_INFO";

    // インテントに埋め込むキー
    private static final String KEY_RESOURCE_OBJECT = "RESOURCE_OBJECT";

    /**
     * These keys match the reply of ControllerNetworkInfoRequestService, so one listener can read
     * both broadcasts the same way, though this one carries no result code.
     */
    private static final String KEY_IPV4_ENABLE = "ipv4_enable";
    private static final String KEY_IPV4_ADDR = "ipv4_addr";
    private static final String KEY_MAC_ADDR = "mac_addr";
    private static final String KEY_HOST_NAME = "host_name";
    private static final String KEY_DOMAIN_NAME = "domain_name";


    // ネットワーク受信結果による分類
    private static final int RECV_EVENT_FALSE = 0; // 受信失敗
    private static final int RECV_EVENT_TRUE = 1; // 受信成功

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i(TAG, "onReceive:" + action);

        String resourceName = ACTION_DID_CHANGE_RESOURCE_NETWORK_INFO;
        // システムリソース名と照合する
        if (action.contains(resourceName)) {
            // 指定すべきシリアライズ済みのオブジェクトを取得する
            Serializable resourceObject;
            // If reading the extra throws, the error is logged and nothing is sent.
            try {
                resourceObject = intent.getSerializableExtra(KEY_RESOURCE_OBJECT);
            } catch (Exception err) {
                Log.e(TAG, "unknown resource");
                return;
            }

            if (resourceObject == null) {
                Log.e(TAG, "resource is null");
                return;
            }

            // Precondition: the sender stores a HashMap<String, String> under RESOURCE_OBJECT; any
            // other Serializable type fails this unchecked cast at runtime.
            @SuppressWarnings("unchecked")
            NetworkInfo result = new NetworkInfo((HashMap<String, String>) resourceObject);

            // Only 1 counts as success; 0 and any other value end here.
            if (result.getRecvEvent() != RECV_EVENT_TRUE) {
                Log.e(TAG, "recv_event is false");
                return;
            }

            int ipv4Enable = result.getIpv4Enable();
            String ipv4Addr = result.getIpv4Addr();
            String macAddr = result.getMacAddr();
            String hostName = result.getHostName();
            String domainName = result.getDomainName();

            Intent sendIntent = new Intent(ACTION_NOTIFY_NETWORK_INFO);
            sendIntent.putExtra(KEY_IPV4_ENABLE, ipv4Enable);
            sendIntent.putExtra(KEY_IPV4_ADDR, ipv4Addr);
            sendIntent.putExtra(KEY_MAC_ADDR, macAddr);
            sendIntent.putExtra(KEY_HOST_NAME, hostName);
            sendIntent.putExtra(KEY_DOMAIN_NAME, domainName);

            context.sendBroadcast(sendIntent);
        }

    }

}
