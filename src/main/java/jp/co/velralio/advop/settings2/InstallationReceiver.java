/*
 * Keeps a default-preferences flag in step with whether the help service package is installed. A
 * first install of that package stores true under HELPSERVICE_AVAILAVILITY, and a full removal
 * stores false. Updates, other packages and other actions are only logged.
 */
package jp.co.velralio.advop.settings2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class InstallationReceiver extends BroadcastReceiver {

   private final static String TAG = "Settings2:" + InstallationReceiver.class.getSimpleName();
   private final static String REMOVE_KEY_PACKAGE = "package:";

   @Override
   public void onReceive(Context context, Intent intent) {
      // Package broadcasts carry data of the form "package:<name>", so cutting off the scheme
      // prefix leaves the bare package name.
      String packageName = intent.getDataString().substring(REMOVE_KEY_PACKAGE.length());
      Log.i(TAG, intent.getAction() + " : " + packageName);

      if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)
            && intent.getExtras().getBoolean(Intent.EXTRA_REPLACING) == false) {
         if("jp.co.velralio.advop.helpservice".equals(packageName)){
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("HELPSERVICE_AVAILAVILITY", true);
            // commit writes synchronously, so the flag is stored before onReceive returns.
            editor.commit();
            Log.i(TAG, "install HelpService");
         }
      } else if(intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)
            && intent.getExtras().getBoolean(Intent.EXTRA_DATA_REMOVED)
            && intent.getExtras().getBoolean(Intent.EXTRA_REPLACING) == false){
         if("jp.co.velralio.advop.helpservice".equals(packageName)){
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("HELPSERVICE_AVAILAVILITY", false);
            editor.commit();
            Log.i(TAG, "uninstall HelpService");
         }
      }
   }
}
