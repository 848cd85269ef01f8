/*
 * Answers an ordered GET_ENABLE_LANG_LIST broadcast with the locales whose keys are present in the
 * lang_preferences store, after calling UtilLang.updateExtraLanguagePreferences. The langkey and
 * locale arrays are parallel, so index i of one pairs with index i of the other. Result code 0
 * comes with the list under ENABLE_LANG_LIST. The code is -2 when no key is present and -1 on an
 * exception.
 */
package jp.co.velralio.advop.settings2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

public class EnableLanguageReceiver extends BroadcastReceiver {

    private static final String TAG = "settings2EnableLanguageReceiver";
    private static final String GET_ENABLE_LANG_LIST="jp.co.velralio.advop.settings2.GET_ENABLE_LANG_LIST";
    private static final String KEY_LANGLIST="ENABLE_LANG_LIST";

    // リクエストを受け、有効な言語のロケール一覧を結果として返却
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive()");

        if (GET_ENABLE_LANG_LIST.equals(intent.getAction())) {

            SharedPreferences pref = context.getSharedPreferences(
                    "lang_preferences", Context.MODE_PRIVATE);
            String[] keylist = context.getResources().getStringArray(
                    R.array.langkey);
            String[] locale = context.getResources().getStringArray(
                    R.array.locale);
            UtilLang.updateExtraLanguagePreferences(context.getApplicationContext());

            try {
                ArrayList<String> locales = new ArrayList<String>();
                for(int i=0; i<keylist.length ; i++) {
                    // Only the key's presence counts, not its stored value: if keys 0 and 2 exist,
                    // locales gets locale[0] then locale[2]; a locale array shorter than langkey
                    // throws here and gives result -1.
                    if (pref.contains(keylist[i])) {
                        locales.add(locale[i]);
                        Log.i(TAG, "locale" + i + "=" +locale[i]);
                    }
                }

                if(locales.size() == 0) {
                    Log.e(TAG,"Can't found any locales");
                    setResultCode(-2);
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putStringArrayList(KEY_LANGLIST, locales);
                setResultExtras(bundle);
                setResultCode(0);
                Log.i(TAG, "bundle="+bundle);
            } catch (Exception err) {
                setResultCode(-1);
            }
        }
    }
}
