/*
 * Fetches the controller's network information when started and broadcasts it under
 * GET_CONTROLLER_NETWORK_INFO_RESULT, with a result code. On success the code is 0 and the reply
 * carries the five network fields. The code is -2 when the receive event is not 1, and -1 when the
 * client throws IOException. Each start command runs the fetch on its own thread, and the finally
 * block of that thread calls stopSelf. Binding returns null, so the service works only when
 * started.
 */
package jp.co.velralio.advop.settings2;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;

import jp.co.velralio.advop.cats.CatsClient;
import jp.co.velralio.advop.cats.resources.NetworkInfo;

public class ControllerNetworkInfoRequestService extends Service {

    private static final String TAG = "Settings2:ControllerNetworkInfoRequestService";

    // CATSクライアントとの通信タイムアウト(3s)
    private static final int CATS_CLIENT_TIMEOUT = 3000; // msec

    // サービスによるコントローラのネットワーク情報の取得結果を通知
    private static final String ACTION_GET_NETWORK_INFO_RESULT = "jp.co.velralio.advop.settings2.GET_CONTROLLER_NETWORK_INFO_RESULT";

    // インテントに埋め込むキー
    private static final String KEY_RESULT = "result";
    private static final String KEY_IPV4_ENABLE = "ipv4_enable";
    private static final String KEY_IPV4_ADDR = "ipv4_addr";
    private static final String KEY_MAC_ADDR = "mac_addr";
    private static final String KEY_HOST_NAME = "host_name";
    private static final String KEY_DOMAIN_NAME = "domain_name";

    /**
     * Values of the result extra: listeners can tell no connection (-1) apart from a reply without
     * valid data (-2).
     */
    private static final int RESULT_SUCCESS = 0;
    private static final int RESULT_UNABLE_CONNECT = -1;
    private static final int RESULT_UNRECEIVED = -2;

    // ネットワーク受信結果による分類
    private static final int RECV_EVENT_FALSE = 0; // 受信失敗
    private static final int RECV_EVENT_TRUE = 1; // 受信成功

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.i(TAG, "onStartCommand");

        // コントローラのネットワーク情報を取得する
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Intent sendIntent = new Intent(ACTION_GET_NETWORK_INFO_RESULT);
                CatsClient catsClient;
                try {
                    // CATSクライアントの準備
                    catsClient = new CatsClient(CATS_CLIENT_TIMEOUT);
                    // CATSでネットワーク情報を取得する
                    NetworkInfo result = catsClient.getMachineNetworkInfo();

                    // 有効情報を取得できたかどうか確認する
                    if (result.getRecvEvent() != RECV_EVENT_TRUE) {
                        Log.i(TAG, "recv_event = 0");
                        sendIntent.putExtra(KEY_RESULT, RESULT_UNRECEIVED);
                        sendBroadcast(sendIntent);
                        return;
                    }

                    int ipv4Enable = result.getIpv4Enable();
                    String ipv4Addr = result.getIpv4Addr();
                    String macAddr = result.getMacAddr();
                    String hostName = result.getHostName();
                    String domainName = result.getDomainName();

                    Log.i(TAG, "ipv4Enable:" + ipv4Enable);

                    // 取得したデータをブロードキャストする
                    sendIntent.putExtra(KEY_RESULT, RESULT_SUCCESS);
                    sendIntent.putExtra(KEY_IPV4_ENABLE, ipv4Enable);
                    sendIntent.putExtra(KEY_IPV4_ADDR, ipv4Addr);
                    sendIntent.putExtra(KEY_MAC_ADDR, macAddr);
                    sendIntent.putExtra(KEY_HOST_NAME, hostName);
                    sendIntent.putExtra(KEY_DOMAIN_NAME, domainName);

                    sendBroadcast(sendIntent);

                } catch (IOException e) {
                    // Any IOException from the client inside this try, during construction or the
                    // fetch, gives a reply with only the result code.
                    sendIntent.putExtra(KEY_RESULT, RESULT_UNABLE_CONNECT);
                    sendBroadcast(sendIntent);
                    Log.i(TAG, e.toString());
                } finally {
                    Log.i(TAG, "stopSelf()");
                    // Because this is in finally, the service stops after success, after the early
                    // return for an unreceived event, and after an IOException.
                    stopSelf();
                }
            }
        });
        thread.start();

        // START_STICKY asks the system to recreate the service if it is killed; onStartCommand may
        // then get a null intent, which this method never reads.
        return START_STICKY;
    }

}
