/*
 * Answers machine information requests by querying a CatsClient on a new thread and broadcasting a
 * reply. The request's boolean extras select the machine serial, the PnP model, or both. Each
 * selected value that is fetched without an IOException is added to the reply. RESULT is true if
 * at least one of them was. A request selecting neither still gets a reply, with RESULT false.
 */
package jp.co.velralio.advop.settings2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;

import jp.co.velralio.advop.cats.CatsClient;

public class ControllerInfoRequestReceiver extends BroadcastReceiver {

    private static final String TAG = "Settings2:ControllerInfoRequestReceiver";

    // CATSクライアントとの通信タイムアウト(30s)
    private static final int TIMEOUT_MILLIS = 30000; // msec

    private static final String GET_MACHINE_INFO = "jp.co.velralio.advop.settings2.GET_MACHINE_INFO";
    private static final String KEY_GET_MACHINE_SERIAL = "GET_MACHINE_SERIAL";
    private static final String KEY_GET_PNP_MODEL = "GET_PNP_MODEL";

    private static final String KEY_RESULT = "RESULT";

    private static final String KEY_MACHINE_SERIAL = "MACHINE_SERIAL";
    private static final String KEY_PNP_MODEL = "PNP_MODEL";

    private static final String GET_MACHINE_INFO_RESULT = "jp.co.velralio.advop.settings2.GET_MACHINE_INFO_RESULT";

    public void onReceive(Context context, Intent intent) {

        Log.d(TAG, "onReceive:" + intent.getAction());

        // マシン情報取得要求を受けたら取得する
        if (GET_MACHINE_INFO.equals(intent.getAction())) {
            // The request is copied into final locals so the anonymous Runnable can use it after
            // onReceive returns; the work runs off the main thread because the client is built
            // with a 30 s timeout and can block.
            final Intent i = intent;
            final Context c = context;
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    CatsClient mCatsClient = new CatsClient(TIMEOUT_MILLIS);
                    Intent intentSend = new Intent(GET_MACHINE_INFO_RESULT);

                    boolean result = false;

                    // A failed serial fetch does not stop the model fetch, and RESULT is true if
                    // either worked, so a listener must check for each value's key rather than
                    // rely on RESULT alone.
                    if(i.getBooleanExtra(KEY_GET_MACHINE_SERIAL, false)){
                        try {
                            String machineSerialValue = mCatsClient.getMachineSerial();
                            result = true;
                            intentSend.putExtra(KEY_MACHINE_SERIAL, machineSerialValue);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if(i.getBooleanExtra(KEY_GET_PNP_MODEL, false)){
                        try {
                            String pnpValue = mCatsClient.getSysparam().getPnpModel();
                            result = true;
                            intentSend.putExtra(KEY_PNP_MODEL, pnpValue);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    intentSend.putExtra(KEY_RESULT,result);
                    // The reply is a plain broadcast with nothing linking it to the request, so
                    // every listener for GET_MACHINE_INFO_RESULT gets it.
                    c.sendBroadcast(intentSend);

                    Log.d(TAG, "onReceive:result="+result);
                }
            });
            thread.start();
        }
    }


}
