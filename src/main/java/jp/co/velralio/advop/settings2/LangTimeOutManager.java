/*
 * Remembers the locale last requested through SET_LOCALE as a string, where an empty string means
 * nothing is pending. The request is cleared by stopTimer, by checkSettingLocale once the default
 * locale matches it, or by a Handler task that runs 10 seconds after startTimer.
 */
package jp.co.velralio.advop.settings2;

import android.os.Handler;
import android.util.Log;

import java.util.Locale;

public class LangTimeOutManager {

	private static final String TAG = "Settings2:LangTimeMng";
	private static final int RETRY_TIME = 10000;

	private Runnable mTimerTask = null;
	private Handler mHandler = new Handler();
	private String mSettingLocale = "";

	/*
	 * start timer
	 */
	public void startTimer(String settingLocale){
		Log.i(TAG, "[start] Locale : " + mSettingLocale + " -> " + settingLocale);
		// Cancels any earlier timeout first, so only one task is ever pending and the new locale
		// replaces the old one.
		stopTimer();

		mSettingLocale = settingLocale;
    	mTimerTask = new Runnable(){
        	public void run() {
        		Log.i(TAG, "[timeout] clear Locale : " + mSettingLocale);
        		stopTimer();
        	}
        };
		mHandler.postDelayed(mTimerTask, RETRY_TIME);
	}

	/*
	 * stop timer
	 */
	public void stopTimer(){
		if (mTimerTask != null){
			Log.i(TAG, "[stop] clear Locale");
			mHandler.removeCallbacks(mTimerTask);
			mTimerTask = null;
			mSettingLocale = "";
		}
	}

	public String getSettingLocale(){
		return mSettingLocale;
	}

	public void checkSettingLocale(){
		Log.i(TAG, "Default Locale : " + Locale.getDefault() + " request Locale: " +  mSettingLocale);
		if(Locale.getDefault().toString().equals(mSettingLocale)){
			stopTimer();
		}
	}
}
