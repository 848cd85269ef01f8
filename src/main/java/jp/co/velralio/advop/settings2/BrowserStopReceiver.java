/*
 * Clears or closes the browser in response to three broadcasts. A logout state change sends a
 * browser clear request for cache, history and cookies, and the tab close follows from that
 * request's result callback. A system reset closes all tabs at once, or defers the close by
 * setting the static flag when the browser's task is on top. A launcher broadcast reporting the
 * home display then performs any deferred close. The flag is static so it carries over between
 * receiver instances, and a logout resets it so a pending close is dropped.
 */
package jp.co.velralio.advop.settings2;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class BrowserStopReceiver extends BroadcastReceiver {
    private static final String TAG = "Settings2:BRSTR";
    private static final String SYSTEM_RESET_INFO = "jp.co.velralio.advop.monitorservice.SYSTEM_RESET_INFO";
    private static final String CER_STATE_SYS = "jp.co.velralio.advop.auth.CER_STATE_SYS";
    private static final String REASON = "reason";
    private static final String LIMIT_FUNC_SYS = "limit_func_sys";
    private static final String TICKET_EXIST = "ticket_info_exist";
    private static final String REASON_EXLOGOUT = "EXTERNAL_LOGOUT";
    private static final String REASON_LOGOUT = "LOGOUT";
    private static final String INTENT_LAUNCHER = "com.android.launcher";
    private static final String INTENT_EXTRA_ACTION_HOME_DISPLAY = "ACTION_HOME_DISPLAY";
    private static final String INTENT_EXTRA_ACTION_HOME_KEY = "ACTION_HOME";
    // Set while the browser is in front at system reset; tabs are closed once the home screen shows
    private static boolean isWaitHomeDisplay = false;
    private static final String BROWSER_PACKAGE_NAME = "com.android.browser";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action branches below are exclusive, so at most one of these flags is set per
        // delivery; for the launcher action both stay false and only its inline close runs.
        boolean isClearCookieAndStop = false;
        boolean isStop = false;

        if (intent.getAction().equals(CER_STATE_SYS)) {
            String reason = intent.getStringExtra(REASON);
            Log.i(TAG, "CER_STATE_SYS:reason = " + reason);
            // Only the two logout reasons trigger clearing; a missing reason extra or any other
            // reason leaves the flag false and nothing is sent.
            if(reason != null
               && (reason.equals(REASON_LOGOUT)
                   || reason.equals(REASON_EXLOGOUT))){
            	isClearCookieAndStop = true;
            }

        }else if(intent.getAction().equals(SYSTEM_RESET_INFO)){
        	isStop = true;

        }else if(intent.getAction().equals(INTENT_LAUNCHER)){
        	// The close runs only when a reset deferred it and the ACTION_HOME extra equals
        	// ACTION_HOME_DISPLAY; comparing with the constant first keeps a missing extra from
        	// throwing, and clearing the flag makes a second home display do nothing.
        	if(isWaitHomeDisplay
        			&& INTENT_EXTRA_ACTION_HOME_DISPLAY.equals(intent.getStringExtra(INTENT_EXTRA_ACTION_HOME_KEY))){
        		Log.i(TAG,"late ALL_TAB_CLOSE");
        		closeBrowserTab(context);
        		isWaitHomeDisplay = false;
        	}
        }

        if(isClearCookieAndStop){
          // The map is sent as a Serializable extra under CLEAR_MAP, with cache, history and
          // cookies each marked true.
          HashMap<String, Boolean> clearMap = new HashMap<String, Boolean>();
          clearMap.put("CLEAR_CACHE", true);
          clearMap.put("CLEAR_HISTORY", true);
          clearMap.put("CLEAR_COOKIES", true);

          Intent clearIntent = new Intent("com.android.browser.CLEAR");
          clearIntent.putExtra("CLEAR_MAP", clearMap);
          // Being ordered, the clear request reaches CookiesResultReceiver last, and that receiver
          // sends the tab close, so clearing comes before closing; resetting the flag drops a
          // close still waiting for the home screen because the chained close replaces it.
          context.sendOrderedBroadcast(clearIntent, null, new CookiesResultReceiver(), null, 0, null, null);
          isWaitHomeDisplay = false;
        } else if(isStop){
        	// With the browser on top, the close waits for the launcher's home display broadcast;
        	// otherwise tabs are closed right away.
        	if(isTopBrowser(context)){
        		Log.i(TAG, "WaitHomeDisplay");
        		isWaitHomeDisplay = true;
        	}else{
        		isWaitHomeDisplay = false;
        		closeBrowserTab(context);
        	}
        }
    }

    private void closeBrowserTab(Context context){
    	Intent intent = new Intent("com.android.browser.ALL_TAB_CLOSE");
        context.sendOrderedBroadcast(intent, null, new TabCloseResultReceiver(), null, 0, null, null);
    }

    private boolean isTopBrowser(Context context){

    	ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

        // A limit of 1 returns at most the most recent task, so the loop checks only the top
        // task's base activity package.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        if (taskInfo != null) {
            for(Iterator<ActivityManager.RunningTaskInfo> iterator = taskInfo.iterator(); iterator.hasNext();){
            	ActivityManager.RunningTaskInfo info = iterator.next();
            	if(BROWSER_PACKAGE_NAME.equals(info.baseActivity.getPackageName()))
            		return true;
            }
        }
        return false;
    }

    /**
     * Final receiver of the clear request: it sends the tab close whatever result code the
     * browser's receivers left, then logs that code.
     */
    class CookiesResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            int rst = getResultCode();
            Intent tabCloseIntent = new Intent("com.android.browser.ALL_TAB_CLOSE");
            context.sendOrderedBroadcast(tabCloseIntent, null,
                        new TabCloseResultReceiver(), null, 0, null, null);

            Log.i(TAG, "CookiesResultReceiver:rst = " + rst);
        }
    }

    /**
     * Final receiver of every tab close request; it only logs the result code.
     */
    class TabCloseResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            int rst = getResultCode();
            Log.i(TAG, "TabCloseResultReceiver:rst = " + rst);
        }
    }

}
