/*
 * Keeps per-item enable flags for settings screens in the shared preferences file "prefMap" and
 * uses them to hide or restore Preference entries. updateMap copies a map of integer keys to
 * booleans from an intent into that file, and init only opens the file. One of these two must run
 * before isEnable, containsKey or checkVisibility, because all three read the static prefs handle.
 * checkVisibility takes a disabled entry out of its group after caching it in a static map, and
 * puts the cached object back once its key is enabled again. The prefs handle and the cache are
 * static, so every instance shares them.
 */
package jp.co.velralio.advop.settings2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/* 
PreferenceMap()
This class is a wrapper class that records each preference 
with flag of access control state
*/
public class PreferenceMap {
	// When add new value, check MAX_INDEX
	public static final int INTERFACE_SETTINGS = 0;
	public static final int EACH_WIFI = 1;
	public static final int WIFI_DIRECT = 2;
	public static final int WIFI_DIRECT_SETTING = 3;
	public static final int EACH_BLUETOOTH = 4;
	public static final int PROXY_SETTINGS = 5;
	public static final int VPN_SETTINGS = 6;
	public static final int ANDROID_BEAM = 7;
	public static final int MEDIA_VOLUME = 8;
	public static final int NOTIFICATION_VOLUME = 9;
	public static final int ALARM_VOLUME = 10;
	public static final int BRIGHTNESS = 11;
	public static final int FONT_SIZE = 12;
	public static final int WIRELESS_DISPLAY = 13;
	public static final int TOTAL_SPACE = 14;
	public static final int FREE_SPACE = 15;
	public static final int APPLICATION_SPACE = 16;
	public static final int SD_CARD = 17;
	public static final int ERASE_SD_CARD = 18;
	public static final int USB_STORAGE = 19;
	public static final int DOWNLOADED_APPS = 20;
	public static final int RUNNING_APPS = 21;
	public static final int ALL_APPS = 22;
	public static final int INSTALL_FROM_SD_APPS = 23;
	public static final int ENCRYPTION = 24;
	public static final int UNKNOWN_APPS = 25;
	public static final int VERIFY_APPS = 26;
	public static final int AUTHENTICATION_INFORMATION = 27;
	public static final int INSTALL_FROM_SD = 28;
	public static final int CLEAR_AUTHENTICATION_STORAGE = 29;
	public static final int SPELL_CHECK = 30;
	public static final int USER_DICTIONARY = 31;
	public static final int KEYBOARD_AND_INPUT = 32;
	public static final int VOICE = 33;
	public static final int MOUSE_TRACKPAD = 34;
	public static final int DATE_TIME = 35;
	public static final int SERVICE = 36;
	public static final int EXPANSION_OPERATION = 37;
	public static final int TEXT_TO_SPEECH_OUTPUT = 38;
	public static final int EXPANSION_WEB_ACCESSIBILITY = 39;
	public static final int DEVELOPER_OPTIONS = 40;
	public static final int WIFI_MAC_ADDRESS = 41;
	public static final int BLUETOOTH_ADDRESS = 42;
	public static final int LEGAL_INFORMATION =43;
	public static final int FIRMWARE_VERSION_LIST = 44;
	public static final int MACHINE_SETTINGS = 45;
	public static final int WPS_PIN_INPUT = 46;
	public static final int ADVANCED_SETTING = 47;
	public static final int HELP = 48;
	
	public static final int PASSWORD_SETTING = 49;
	
	//WiFi Direct, Bluetooth
	public static final int WIFI_DIRECT_TOP = 50;
	public static final int BT_SWITCH_GRAY_OUT = 51;
	public static final int BT_RENAME_DEVICE_DISPLAY = 52;
	public static final int BT_RENAME_DEVICE_GRAY_OUT = 53;
	public static final int BT_VISIBILITY_TIMEOUT_DISPLAY = 54;
	public static final int BT_VISIBILITY_TIMEOUT_GRAY_OUT = 55;
	public static final int BT_SHOW_RECEIVED_DISPLAY = 56;
	public static final int BT_ADVANCED_SETTINGS_DISPLAY = 57;
	public static final int BT_DEVICE_CONFIG_GRAY_OUT = 58;
	
	//Physical Keyboard
	public static final int PHYSICAL_KEYBOARD_DISPLAY = 59;
	public static final int PHYSICAL_KEYBOARD_GRAY_OUT = 60;
	
	//Portforwarding, micro SD card
	public static final int PORTFORWARDING_SETTINGS = 61;
	public static final int MICRO_SDCARD_SETTINGS = 62;
	//Language
	public static final int SWITCHABLE_LANGUAGE = 63;
	public static final int SELECT_LANGUAGE = 64;
	//keyboard
	public static final int MTU_SETTING = 65;
	public static final int KEYBOARD_REGIST = 66;
	public static final int LCD_INFO = 67;
	public static final int HELP_SERVICE = 68;
	
	//Update this!!
	public static final int MAX_INDEX = 69; // for loop

	/**
	 * These five values sit above MAX_INDEX, so a loop from 0 up to MAX_INDEX never reaches them.
	 */
	public static final int SECURITY = 100;
	public static final int CREDENTIALS = 101;
	public static final int ACCESSIBILITY = 102;
	public static final int STATUS = 103;
	public static final int STORAGE = 104;

	static final boolean DEBUG = true;
	static final String TAG = "PreferenceMap";
	
	/**
	 * Set by init or updateMap and null until one of them has run, so every reader below depends
	 * on that call coming first.
	 */
	private static SharedPreferences prefs; 
	private static SharedPreferences.Editor editor;
	private static HashMap<Integer, Boolean> sBoolMap	= new HashMap<Integer, Boolean>();
	/**
	 * Holds Preference objects that checkVisibility took out of their group, keyed by the same
	 * integer, so they can be put back later. An entry stays until it is overwritten for the same
	 * key.
	 */
	private static HashMap<Integer, Preference> sPreferenceMap = new HashMap<Integer, Preference>();
	/**
	 * updateMap()
	 * Update preference flag by received intent
	 * @param cont
	 * @param intent
	 */
	int updateMap(Context cont, Intent intent){
		Log.d(TAG,"updateMap()");
		// Reopening the file here lets isEnable and the other readers see the values written below
		// through the same static handle.
		prefs = cont.getSharedPreferences("prefMap",Context.MODE_WORLD_READABLE);
		editor = prefs.edit();
		// The extra LAYOUT_MAP is expected to be a HashMap of Integer to Boolean, and the
		// unchecked cast does not check the element types.
		HashMap<Integer, Boolean> mReceiveBool = (HashMap<Integer, Boolean>)intent.getExtra("LAYOUT_MAP");
		Integer key;
		int count=0;
		Set<Integer> keySet = mReceiveBool.keySet();
		Iterator<Integer> keyIte = keySet.iterator();
		while (keyIte.hasNext()) {
			key = keyIte.next();

			// Each key is stored as its decimal string, so key 5 becomes "5", which is the form
			// isEnable and containsKey look up. Only keys in the received map are written, and
			// keys already in the file that are not in the map keep their old values.
			editor.putBoolean(String.valueOf(key), mReceiveBool.get(key));
			count++;
			Log.d(TAG, "SharedPreferences.put:key = " + key + ":value = " + mReceiveBool.get(key));
		}
		// commit saves synchronously, so the new flags are stored by the time the caller gets the
		// count.
		editor.commit();
		return count;
	}
	
	/**
	 * isEnable()
	 * Return if received key setting is enable or disable
	 * If it's not recorded KEY, return true as default 
	 * @param prefKey
	 * @return boolean
	 */
	public boolean isEnable(Integer prefKey){
		// A key that was never written counts as enabled, so items default to visible. The false
		// default passed to getBoolean is reached only for keys that exist.
		if(prefs.contains(String.valueOf(prefKey))){
			return prefs.getBoolean(String.valueOf(prefKey),false);
		}else{
			return true;
		}
	}
	public static void setPreference(Integer key, Preference pre) {
		sPreferenceMap.put( key, pre);
	}
	public static Preference getPreference(Integer key) {
		return sPreferenceMap.get(key);
	}
	public boolean containsKey(Integer prefKey){
		return prefs.contains(String.valueOf(prefKey));
	}
	/**
	 * Only keys recorded in prefMap are acted on. When the key is enabled, pref is null and a
	 * cached object exists, the cached object is added to parentpref. When the key is disabled and
	 * pref is present, pref is cached and then removed.
	 */
	public void checkVisibility(PreferenceGroup parentpref,Preference pref, int preferenceMapKey) {
		Log.d(TAG, "checkVisibility:PreferenceGroup=" + parentpref + ":Preference="+ pref + ":key=" + preferenceMapKey);

		if (containsKey(preferenceMapKey)) {
			Log.d(TAG, "containsKey:true");
			if (isEnable(preferenceMapKey)) {

				if (pref == null && PreferenceMap.getPreference(preferenceMapKey) != null) {
					Log.d(TAG, "add:" + preferenceMapKey);
					parentpref.addPreference(PreferenceMap.getPreference(preferenceMapKey));
				}

			} else {
				if (pref != null) {
					Log.d(TAG, "remove:" + preferenceMapKey);
					// Caching before removing is what lets the same object return later. For
					// example, if key 5 is stored false and pref is found, pref is cached and
					// removed; after updateMap stores true for 5, a caller passing null gets the
					// cached object added back.
					PreferenceMap.setPreference(preferenceMapKey, pref);
					parentpref.removePreference(pref);
				}
			}
		}
	}
	/**
	 * Opens prefMap without writing to it. Call this before isEnable, containsKey or
	 * checkVisibility whenever updateMap has not run.
	 */
	public void init(Context cont){
		Log.d(TAG, "init()");
		prefs = cont.getSharedPreferences("prefMap",Context.MODE_WORLD_READABLE);		
	}
}
