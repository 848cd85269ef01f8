/*
 * Stores and reports two boolean flags, SD_SLOT_INFO and USB_SLOT_INFO, in the "set" preferences
 * opened with MODE_MULTI_PROCESS. SET actions read the flag from the intent extras under the same
 * key and commit it. GET actions return the stored value in the result extras.
 */
package jp.co.velralio.advop.settings2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

public class MediaSlotInfoReceiver extends BroadcastReceiver {
	private static final String TAG = "settings2:MediaSlotInfoReceiver";
    static final String SET_SD_SLOT_INFO = "jp.co.velralio.advop.settings2.SET_SD_SLOT_INFO";
    static final String GET_SD_SLOT_INFO = "jp.co.velralio.advop.settings2.GET_SD_SLOT_INFO";
    static final String SET_USB_SLOT_INFO = "jp.co.velralio.advop.settings2.SET_USB_SLOT_INFO";
    static final String GET_USB_SLOT_INFO = "jp.co.velralio.advop.settings2.GET_USB_SLOT_INFO";

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

        String key = "SD_SLOT_INFO";
        Boolean def = true ;
        // USB actions switch the key; every other action, including unknown ones, uses the SD key.
        // Both keys default to true.
        if (GET_USB_SLOT_INFO.equals(action) || SET_USB_SLOT_INFO.equals(action)) {
        	key = "USB_SLOT_INFO";
            def = true ;
        }
		preferences = context.getSharedPreferences("set",Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        editor = preferences.edit();

		if( SET_SD_SLOT_INFO.equals(action) || SET_USB_SLOT_INFO.equals(action) ) {
			try{
				Bundle b = intent.getExtras();
				// If the intent has no extras, b is null and the exception is caught, giving -1; a
				// missing key reads as false.
				Boolean isEnable = b.getBoolean(key);
				Log.i(TAG, action + ":" + isEnable);

	        	editor.putBoolean( key, isEnable );
	        	editor.commit();

				setResultCode( 0 );
			}catch( Exception e ){
				setResultCode( -1 );
			}
		} else if( GET_SD_SLOT_INFO.equals(action) || GET_USB_SLOT_INFO.equals(action) ) {
			Bundle b = new Bundle();
    		Boolean isEnable = preferences.getBoolean( key, def );

			b.putBoolean( key, isEnable );
			Log.i(TAG, action + ":" + isEnable);

			// The extras and code reach the sender only for an ordered broadcast; actions that are
			// neither SET nor GET leave the result untouched.
			setResultExtras( b );
			setResultCode( 0 );
		}
	}
}
