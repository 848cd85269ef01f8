/*
 * Shows a machine settings screen whose entries are shown or hidden by certification bits, and
 * whose choices are stored and broadcast to other components. onCreate loads the preference XML,
 * looks up each entry by key and attaches click and change listeners. onStart copies stored values
 * into the list and checkbox entries, reads cerSetting, cerState and ticket from the "auth" file,
 * and calls showPreferences. showPreferences turns those three numbers into an index-to-visible
 * map through getHashMap and adds or removes entries by index. Clicks start other screens by
 * intent; changes write the "set" or "world_read_shared" file and send a broadcast; the initialize
 * dialog resets the "set" file, deletes record files and starts an initialize service.
 */
package jp.co.velralio.advop.settings2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import java.io.File;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Implements DialogInterface.OnClickListener so the initialize confirmation dialog can route both
 * of its buttons to onClick of this activity.
 */
public class MachineSettingActivity extends PreferenceActivity implements
		DialogInterface.OnClickListener {

	private static final String TAG = "settings2:MachineSettingActivity";
	/**
	 * Bit 7 of the certification state. Together with bit 8 it decides whether getHashMap keeps
	 * the state as stored or forces all other bits to 1.
	 */
	private static final int SERVICE_BIT_SETTING = 0x0080;
	private static final int DESIGNER_BIT_SETTING = 0x0100;
	/**
	 * The low four bits. They are used to test whether all admin bits are set in the state and
	 * whether any admin bit is set in the setting.
	 */
	private static final int ADMIN_BIT_SETTING = 0x000F;
	private Preference mOperationPreference;
	private Preference mInitPreference;
	private Preference mExportPreference;
	private Preference mImportPreference;
	private Preference mInpHistoryPreference;
	private Preference mServiceSetPreference;
	private Preference mServerSetPreference;
	private Preference mServerCertPreference;
	private Preference mServerPortPreference;
	private Preference mAppSettingPreference;
	private Preference mAuthPrecedencePreference;
	private Preference mAppAclPreference;
	private Preference mPriorityAppPreference;
	private Preference mFunctionKeyPreference;
	private Preference mHomeKeyPreference;
	private Preference mIcAppPreference;
	private Preference mAppListPreference;
	private Preference mBackupRestorePreference;

	/**
	 * Looks up the record files that the initialize dialog deletes; it is created at the end of
	 * onCreate.
	 */
	FileOperation mFoFileOperation;
	private SharedPreferences mPreferences;
	/**
	 * One editor serves the whole activity, and each change commits right after its puts.
	 */
	private SharedPreferences.Editor mEditor;
	private CheckBoxPreference mBackKeyPreference;
	private Preference mSysMsgTimePreference;
	/**
	 * Broadcast actions sent after the matching change is committed; each carries the new flag as
	 * a boolean extra.
	 */
	private static final String NOTIFY_SUPPRESS_SLEEP = 
	        "jp.co.velralio.advop.settings2.NOTIFY_SUPPRESS_SLEEP";
	private static final String NOTIFY_SD_SLOT_INFO = 
	        "jp.co.velralio.advop.settings2.NOTIFY_SD_SLOT_INFO";
	private static final String NOTIFY_USB_SLOT_INFO = 
	        "jp.co.velralio.advop.settings2.NOTIFY_USB_SLOT_INFO";
	
	/**
	 * Two boot mode list values. Index 0 maps to BOOT_MODE false and index 1 to true, both when
	 * reading in listPreferencesInvalidated and when writing in the change listener.
	 */
	private String bootModeKeys[];
	/**
	 * One binary string per entry, in the same order as the array in showPreferences. Each is
	 * parsed base 2 into a bit mask, so it may hold only 0 and 1 and must fit an int.
	 */
	private String[] machineShows;
	private ListPreference sdSlotPreference;
	private ListPreference usbSlotPreference;
	private ListPreference bootModePreference;
	private ListPreference userCustomizePreference;
	private CheckBoxPreference suppressSleepPreference;
	/**
	 * The "auth" file from which onStart reads the three certification numbers.
	 */
	private SharedPreferences sharedPreferences;
	private static final String INITILIZE_SERVICE = "intent.action.INITILIZE_SERVICE";
	private static final String SELFCHECK = "intent.action.SELFCHECK";

	private static final String INTENT_ACTION_APP_ACL = "jp.co.velralio.advop.addressbook.ACL_SETTINGS";
	private static final String INTENT_ACTION_BACKUP_RESTORE_SETTINGS = "jp.co.velralio.initilize.BACKUP_RESTORE_SETTING";
	/**
	 * Loaded in onStart, each defaulting to 0 when absent, then passed to getHashMap; they are not
	 * written here.
	 */
	private int cerSetting;
	private int cerState;
	private int ticket;

	/**
	 * Opened with MODE_WORLD_READABLE, so other apps can read the back-key flag stored here under
	 * the key ENABLE.
	 */
	private SharedPreferences mWorldReadPreferences;
	private SharedPreferences.Editor mWorldReadEditor;
	private static final String INTENT_ACTION_EXTRA_KEY_ENABLE = "ENABLE";
	/**
	 * Holds the latest visibility map; it is replaced on each showPreferences call.
	 */
	private HashMap<Integer, Boolean> map;
	private static final String ALL_APPS_SETTING_ACTION = "com.android.launcher.ALL_APPS_BUTTON_SETTING";
	private static final String INTENT_ACTION_MAIN = "android.intent.action.MAIN";
	private static final String INTENT_ACTION_HOME_KEY_SETTING = "com.android.launcher.HOME_KEY_SETTING";
	private static final String ACTION_HELPSERVICE = "jp.co.velralio.advop.helpservice.CONFIGRATION";

	private static final String PREFACT_MAIN_ICCD = "jp.co.velralio.advop.iccd.setting.MainPreferenceActivity";
	private static final String PACKAGE_NAME_ICCD = "jp.co.velralio.advop.iccd";
	private Preference helpServicePreference;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Both arrays are read before any listener exists, because the change listener and
		// getHashMap index into them.
		bootModeKeys = getResources().getStringArray(R.array.bootModeKey);
		machineShows = getResources().getStringArray(R.array.machineShows);

		// The casts below need each entry to have that type in this XML; a key missing from the
		// XML yields null from findPreference.
		addPreferencesFromResource(R.xml.machine);
		mPreferences = getSharedPreferences("set",
				Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		mEditor = mPreferences.edit();
		sharedPreferences = getSharedPreferences("auth", Context.MODE_PRIVATE);

		mWorldReadPreferences = getSharedPreferences("world_read_shared",
				Context.MODE_WORLD_READABLE | Context.MODE_MULTI_PROCESS);
		mWorldReadEditor = mWorldReadPreferences.edit();

		mInpHistoryPreference = findPreference("inputhistory");
		mInitPreference = findPreference("initall");
		mOperationPreference = findPreference("Operation");

		mServiceSetPreference = findPreference("serviceSet");
		bootModePreference = (ListPreference) findPreference("bootMode");
		mServerSetPreference = findPreference("serviceSet1");
		mServerCertPreference = findPreference("serviceSet2");
		mServerPortPreference = findPreference("serviceSet3");
		mAppAclPreference = findPreference("appAcl");

		mExportPreference = findPreference("input");
		mImportPreference = findPreference("output");
		sdSlotPreference = (ListPreference) findPreference("sdListPreference");
		usbSlotPreference = (ListPreference) findPreference("usbListPreference");

		mAppSettingPreference = findPreference("appSetting");
		mAuthPrecedencePreference = findPreference("authPrecedence");
		mPriorityAppPreference = findPreference("priorityApp");
		mFunctionKeyPreference = findPreference("functionKey");
		mHomeKeyPreference = findPreference("homeKey");
		mIcAppPreference = findPreference("icApp");
		userCustomizePreference = (ListPreference) findPreference("userCustomize");
		suppressSleepPreference = (CheckBoxPreference) findPreference("suppressSleep");
		mSysMsgTimePreference = findPreference("systemMessageTime");
		mBackKeyPreference = (CheckBoxPreference) findPreference("backKey");
		helpServicePreference = findPreference("helpService");
		mAppListPreference = findPreference("apps_list_disp_setting");
		mBackupRestorePreference = findPreference("backupRestoreSettings");

		int icTitleResourceId = R.string.setting2_title_iccard_software;

		final FunctionInfo functionInfo = FunctionInfo.getInstance(this);

		// When FunctionInfo reports the Bluetooth function enabled, the IC card entry takes the
		// Bluetooth title; otherwise it keeps the plain one.
		boolean iccard = functionInfo.isFuncEnabled(FunctionInfo.FUNC_BLUETOOTH);
		if (iccard) {
			icTitleResourceId = R.string.setting2_title_iccard_bluetooth_software;
		}
		mIcAppPreference.setTitle(icTitleResourceId);

		// Each entry gets its own listener instance. Neither listener class keeps state; each
		// dispatches by comparing the entry to the fields.
		userCustomizePreference.setOnPreferenceChangeListener(new OnPreferenceChange());
		sdSlotPreference.setOnPreferenceChangeListener(new OnPreferenceChange());
		usbSlotPreference.setOnPreferenceChangeListener(new OnPreferenceChange());

		mOperationPreference.setOnPreferenceClickListener(new OnPreferenceClick());
		mInitPreference.setOnPreferenceClickListener(new OnPreferenceClick());
		mServiceSetPreference
				.setOnPreferenceClickListener(new OnPreferenceClick());
		bootModePreference.setOnPreferenceChangeListener(new OnPreferenceChange());

		mAppAclPreference.setOnPreferenceClickListener(new OnPreferenceClick());
		mExportPreference.setOnPreferenceClickListener(new OnPreferenceClick());
		mImportPreference.setOnPreferenceClickListener(new OnPreferenceClick());
		mInpHistoryPreference
				.setOnPreferenceClickListener(new OnPreferenceClick());

		mAppSettingPreference
				.setOnPreferenceClickListener(new OnPreferenceClick());
		mAuthPrecedencePreference
				.setOnPreferenceClickListener(new OnPreferenceClick());
		mPriorityAppPreference
				.setOnPreferenceClickListener(new OnPreferenceClick());
		mFunctionKeyPreference
				.setOnPreferenceClickListener(new OnPreferenceClick());
		mHomeKeyPreference
				.setOnPreferenceClickListener(new OnPreferenceClick());
		mAppListPreference.setOnPreferenceClickListener(new OnPreferenceClick());

		suppressSleepPreference
				.setOnPreferenceChangeListener(new OnPreferenceChange());
		mSysMsgTimePreference.setOnPreferenceClickListener(new OnPreferenceClick());
		mBackKeyPreference
				.setOnPreferenceChangeListener(new OnPreferenceChange());
		mIcAppPreference.setOnPreferenceClickListener(new OnPreferenceClick());
		
		helpServicePreference.setOnPreferenceClickListener(new OnPreferenceClick());
		mBackupRestorePreference.setOnPreferenceClickListener(new OnPreferenceClick());

		mFoFileOperation = new FileOperation();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The Up arrow enabled in onCreate just finishes this screen, so the previous one shows.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * <pre>
	 * Set boot mode. 
	 * </pre>
	 */
	public void setBOOT_MODE(boolean isEnabled) {
		// With no boot mode entry this only logs. setValue stores the list value but does not call
		// the change listener, so nothing is written to the "set" file and no broadcast is sent.
		if (bootModePreference != null) {
			if (isEnabled) {
				bootModePreference.setValue("bootModeOn");
			} else {
				bootModePreference.setValue("bootModeOff");
			}
		}
		Log.d(TAG, "setBOOT_MODE:" + isEnabled);
	}

	/**
	 * Returns one entry per machineShows index, keyed 0 to length minus 1, with every key present;
	 * true means the matching entry in showPreferences is shown. It works on copies of the
	 * arguments, so adjusting cerState here leaves the field unchanged.
	 */
	public HashMap<Integer, Boolean> getHashMap(int cerSetting, int cerState,
			int ticket) {

        // With a ticket and all admin bits set, restrict the state to the
        // configured bits.
        if (Util.compareBit(Util.Bit.BIT_AUTH_USER, cerSetting, cerState, 1, 2)) {
            if (ticket > 0) {
                if ((cerState & ADMIN_BIT_SETTING) == ADMIN_BIT_SETTING) {
                    cerState &= cerSetting;
                }
            }
        }
		
		// When the service and designer bits are not both set, every other bit is forced to 1, so
		// after the XOR below only bits 7 and 8 can survive, each one only where the state lacked
		// it. Example: a state of 0x080 becomes 0xFFFFFEFF, and its reversed low nine bits are
		// 0x100, so only masks with bit 8 can show.
		if ((cerState & (SERVICE_BIT_SETTING | DESIGNER_BIT_SETTING)) < (SERVICE_BIT_SETTING | DESIGNER_BIT_SETTING)) {
			cerState |= ~(SERVICE_BIT_SETTING | DESIGNER_BIT_SETTING);
		}

		HashMap<Integer, Boolean> map = new HashMap<Integer, Boolean>();
		// Parses "111111111" base 2 to 511 and back through its decimal text, giving the nine-bit
		// mask 0x1FF. Example: a state of 0x180 keeps its value above and reverses to 0x07F.
		BigInteger bi = new BigInteger("111111111", 2);
		int bit = Integer.valueOf(bi.toString());
		int cerState_contrary = bit ^ cerState;
		Log.i(TAG, Integer.toBinaryString(bit) + "^" + "cerState"
				+ Integer.toBinaryString(cerState) + "=" + "cerState_contrary"
				+ Integer.toBinaryString(cerState_contrary));

		for (int i = 0; i < machineShows.length; i++) {
			String num = machineShows[i];
			BigInteger bigIntegerNum = new BigInteger(num, 2);
			// Each mask goes through the same binary-to-int round trip; for example "1111" gives
			// 15, and text with other digits throws NumberFormatException.
			int machineShow = Integer.valueOf(bigIntegerNum.toString());
            // A setting is shown only when some of its bits are set in the
            // reversed certification state.
			if (Util.compareBit(Util.Bit.BIT_AUTH_USER, cerSetting, cerState, 1, 2)
					&& cerSetting == cerState && ticket == 0) {
				// The test above does not depend on i, so when it holds every index gets false. It
				// compares against cerState as adjusted above.
				map.put(i, false);
				continue;
			}
			int calckResult = cerState_contrary & machineShow;
			if (calckResult > 0) {
				// Indices 2 and 3 are the export and import entries in the showPreferences array,
				// and they pass a stricter test.
				if (i == 2 || i == 3) {
					showSettingsExportAndImport(i, calckResult, cerSetting, map);
				} else {
					map.put(i, true);
				}
			} else {
				map.put(i, false);
			}
		}
		return map;
	}
	
	/*
	 * Export and import are shown only when all four low bits of the result
	 * are set and the certification setting has an admin bit.
	 */
	private void showSettingsExportAndImport(int i, int calckResult, int cerSetting,
			HashMap<Integer, Boolean> map) {
		// "1111" gives 15, so the entry shows only when the mask and reversed state share exactly
		// bits 0 to 3 and no others. Example: a reversed state of 0x07F and a mask of 0x00F give
		// 15, which is shown if cerSetting has any of bits 0 to 3.
		int rfuAndHdSdBit = Integer.valueOf(new BigInteger("1111", 2).toString());
		if (calckResult == rfuAndHdSdBit && (cerSetting & ADMIN_BIT_SETTING) > 0) {
			map.put(i, true);
		} else {
			map.put(i, false);
		}
	}

	public void showPreferences() {
		// Order here must match machineShows: map index i controls preference[i], so machineShows
		// may hold no more than these 25 entries. Indices 5 to 7 are the server sub-entries, which
		// this screen never adds or removes directly.
		Preference[] preference = new Preference[] { bootModePreference,
				sdSlotPreference, mExportPreference, mImportPreference, mInpHistoryPreference,
				mServerSetPreference, mServerCertPreference,
				mServerPortPreference, mInitPreference, mOperationPreference,
				mAppSettingPreference, mAuthPrecedencePreference,
				userCustomizePreference, usbSlotPreference,
				mPriorityAppPreference, suppressSleepPreference,
				mIcAppPreference, mFunctionKeyPreference, mBackKeyPreference,
				mSysMsgTimePreference, helpServicePreference, mHomeKeyPreference, mAppListPreference, mAppAclPreference ,
				mBackupRestorePreference };
		map = getHashMap(cerSetting, cerState, ticket);
		log(map);
		int hiddenServerCount = 0;
		// map.size equals machineShows.length and every key from 0 upward is present, so map.get
		// never returns null here.
		for (int i = 0; i < map.size(); i++) {
			// The three server sub-entries only count toward hiding their parent entry.
			if (i == 5 || i == 6 || i == 7) {
				if (!map.get(i)) {
					hiddenServerCount++;
				}
			} else {
				if (map.get(i)) {
					getPreferenceScreen().addPreference(preference[i]);
				} else {
					
						getPreferenceScreen().removePreference(preference[i]);
					
				}
			}
		}

		// The parent server entry is removed only when all three sub-entries are hidden; one
		// visible sub-entry keeps it.
		if (hiddenServerCount == 3) {
			Log.d(TAG, "num:" + String.valueOf(hiddenServerCount));
			getPreferenceScreen().removePreference(mServiceSetPreference);
		} else {
			Log.d(TAG, "num:" + String.valueOf(hiddenServerCount));
			getPreferenceScreen().addPreference(mServiceSetPreference);
		}

		// These checks run after the loop, so they override whatever the map decided for the help
		// service and ACL entries.
		if (!canVisibleHelpService()) {
			getPreferenceScreen().removePreference(helpServicePreference);
		}
		
		if (shouldHideAppAcl()) {
			getPreferenceScreen().removePreference(mAppAclPreference);
		}
	}
	
	/**
	 * The install scan runs only when the key is absent. Its result is cached under
	 * HELPSERVICE_AVAILAVILITY and reused afterwards, even if the package is later installed or
	 * removed. The entry is visible only when that flag and SMARTASSIST_USER_VISIBILITY are both
	 * true; the latter defaults to false and is not written here.
	 */
	private boolean canVisibleHelpService() {
		SharedPreferences sharedpreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		if (!sharedpreferences.contains("HELPSERVICE_AVAILAVILITY")) {
	        boolean isHelpserviceInstalled = false;
			PackageManager pm = getPackageManager();
			List<ApplicationInfo> applicationlist = pm.getInstalledApplications(PackageManager.GET_ACTIVITIES);
	        for(ApplicationInfo applicationinfo : applicationlist){
	            if("jp.co.velralio.advop.helpservice".equals(
	                    applicationinfo.packageName)){
	                isHelpserviceInstalled = true;
	                break;
	            }
	        }
			
	        SharedPreferences.Editor editor = sharedpreferences.edit();
	        editor.putBoolean("HELPSERVICE_AVAILAVILITY", isHelpserviceInstalled);
	        editor.commit();
		}
		boolean isHelpServiceAvailable = 
		    sharedpreferences.getBoolean("HELPSERVICE_AVAILAVILITY", false);
		
		boolean isSmartAssistVisible = 
	        sharedpreferences.getBoolean("SMARTASSIST_USER_VISIBILITY", false);
		
		 if (!isHelpServiceAvailable || !isSmartAssistVisible) {
		     return false;
		 }
		 return true;
	}
	
	/**
	 * Returns true, hiding the ACL entry, unless ACL_SETTINGS_ENABLE in the default preferences is
	 * true; a missing key counts as false.
	 */
	private boolean shouldHideAppAcl() {
		SharedPreferences sharedpreferences = 
		        PreferenceManager.getDefaultSharedPreferences(this);
		boolean isAppAclEnable = 
		        sharedpreferences.getBoolean("ACL_SETTINGS_ENABLE", false);
		
		 if (!isAppAclEnable) {
		     return true;
		 }
		 return false;
	}

	/**
	 * Copies stored flags into the three lists. Missing keys default to true, giving sd on, usb on
	 * and bootModeKeys[1]. setValue skips the change listener, so no broadcast is sent.
	 */
	public void listPreferencesInvalidated() {
		if (mPreferences.getBoolean("SD_SLOT_INFO", true)) {
			sdSlotPreference.setValue("sdOn");
			Log.d(TAG, "sdListPreference:" + true);
		} else {
			sdSlotPreference.setValue("sdOff");
			Log.d(TAG, "sdListPreference:" + false);
		}
		if (mPreferences.getBoolean("USB_SLOT_INFO", true)) {
			usbSlotPreference.setValue("usbOn");
			Log.d(TAG, "usbListPreference:" + true);
		} else {
			usbSlotPreference.setValue("usbOff");
			Log.d(TAG, "usbListPreference:" + false);
		}
		if (mPreferences.getBoolean("BOOT_MODE", true)) {
			bootModePreference.setValue(bootModeKeys[1]);
			Log.d(TAG, "bootModePreference:" + false);
		} else {
			bootModePreference.setValue(bootModeKeys[0]);
			Log.d(TAG, "bootModePreference:" + true);
		}
	}

	/**
	 * Suppress sleep defaults to unchecked and the back key to checked when their keys are
	 * missing. The summary is set here because setChecked does not go through the change listener
	 * that otherwise sets it.
	 */
	private void checkPreferencesInvalidated() {
		suppressSleepPreference.setChecked(mPreferences.getBoolean(
				"SUPPRESS_SLEEP", false));
		if (suppressSleepPreference.isChecked()) {
			suppressSleepPreference
					.setSummary(R.string.setting2_suppress_sleep_on);
		} else {
			suppressSleepPreference
					.setSummary(R.string.setting2_suppress_sleep_off);
		}
		mBackKeyPreference.setChecked(mWorldReadPreferences.getBoolean(
				INTENT_ACTION_EXTRA_KEY_ENABLE, true));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Lists and checkboxes are synced before the visibility pass. onStart runs again on return
		// from any screen started here, so changed auth values are picked up then.
		listPreferencesInvalidated();
		checkPreferencesInvalidated();
		
		cerSetting = sharedPreferences.getInt("cerSetting", 0);
		cerState = sharedPreferences.getInt("cerState", 0);
		ticket = sharedPreferences.getInt("ticket", 0);

		Log.d("MachineSettingActivity:",
				"cerState:" + Integer.toBinaryString(cerState));
		Log.d("MachineSettingActivity:",
				"cerSetting:" + Integer.toBinaryString(cerSetting));
		showPreferences();
	}

	/**
	 * Returning true marks every click handled, including clicks on entries with no branch below.
	 */
	class OnPreferenceClick implements Preference.OnPreferenceClickListener {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			if (preference == mInitPreference) {
				showCheckDialog();
			} else if (preference == mOperationPreference) {
				// Only this launch is guarded: an exception, such as no activity for the action,
				// is printed and the screen stays open.
				try {
					Intent intent = new Intent(SELFCHECK);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (preference == mExportPreference) {
				// The export entry launches the IMPORT_VIEW action, and the import entry launches
				// the EXPORT_VIEW action.
				Intent intent = new Intent(
						"jp.co.velralio.advop.impexprfu.IMPORT_VIEW");
				startActivity(intent);
			} else if (preference == mImportPreference) {
				Intent intent = new Intent(
						"jp.co.velralio.advop.impexprfu.EXPORT_VIEW");
				startActivity(intent);
			} else if (preference == mInpHistoryPreference) {
				Intent intent = new Intent(
						"jp.co.velralio.advop.impexprfu.IMPORT_RECORD_VIEW");
				startActivity(intent);
			} else if (preference == mServiceSetPreference) {
				startActivity(new Intent(MachineSettingActivity.this,
						ServerSettingActivity.class));
			} else if (preference == mAppSettingPreference) {
				startActivity(new Intent(MachineSettingActivity.this,
						AppServiceSettingActivity.class));
			} else if (preference == mAuthPrecedencePreference) {
				startActivity(new Intent(MachineSettingActivity.this,
						AuthPrecedenceSettingActivity.class));
			} else if (preference == mPriorityAppPreference) {
				Intent intent = new Intent();
				intent.setAction("com.android.launcher.PRIORITY_APP_SETTING");
				startActivity(intent);
			} else if (preference == mIcAppPreference) {
				Intent intent = new Intent(INTENT_ACTION_MAIN);
				intent.setClassName(PACKAGE_NAME_ICCD, PREFACT_MAIN_ICCD);
				// Calling the superclass startActivity acts like plain startActivity, as this
				// class does not override it.
				MachineSettingActivity.super.startActivity(intent);
			} else if (preference == mFunctionKeyPreference) {
				Intent intent = new Intent();
				intent.setAction("com.android.launcher.FUNCTION_KEY_SETTING");
				MachineSettingActivity.super.startActivity(intent);
			} else if (preference == mHomeKeyPreference) {
				Intent intent = new Intent(INTENT_ACTION_HOME_KEY_SETTING);
				MachineSettingActivity.super.startActivity(intent);
			} else if (preference == mAppListPreference) {
				Intent intent = new Intent(ALL_APPS_SETTING_ACTION);
				MachineSettingActivity.super.startActivity(intent);
			}else if(preference == mSysMsgTimePreference){
				startActivity(new Intent(MachineSettingActivity.this,
						SystemMessageTimeActivity.class));
			}  else if (preference == helpServicePreference) {
			      Intent intent = new Intent();
			      intent.setAction(ACTION_HELPSERVICE);
			      startActivity(intent);
			} else if (preference == mAppAclPreference) {
			    Intent intent = new Intent(INTENT_ACTION_APP_ACL);
			    MachineSettingActivity.super.startActivity(intent);
			} else if (preference == mBackupRestorePreference) {
				Intent intent = new Intent(INTENT_ACTION_BACKUP_RESTORE_SETTINGS);
			    MachineSettingActivity.super.startActivity(intent);
			}
			return true;
		}
	}

	/**
	 * Clearing removes every key in the "set" file, not only the list flags. Only the three lists
	 * are re-synced, so the suppress sleep checkbox keeps its old value until the next onStart,
	 * and no broadcast announces the reset.
	 */
	public void initListPreferences() {
		mEditor.clear();
		mEditor.commit();
		listPreferencesInvalidated();
	}

	/**
	 * Deletes each file the FileOperation lookup returns for the data path and "RECORD"; a null
	 * result skips the loop. Failures are only logged, and the toast shows even when nothing was
	 * deleted.
	 */
	public void clearRicohRecord() {
		Log.i(TAG, "clearRicohRecord");
		File file = new File(Util.Path.DATAPATH);
		File[] files = mFoFileOperation.getFiles(file, "RECORD");
		if (files != null) {
			for (File recordFile : files) {
				Log.i(TAG, "delate:" + recordFile.getPath());
				if (recordFile.exists()) {
					Log.i(TAG, "file is exists:" + recordFile.getPath());
					Boolean delete = recordFile.delete();
					if (delete) {
						Log.i(TAG, "Delete file suceess:" + recordFile.getPath());
					} else {
						Log.i(TAG, "Delete file failed:" + recordFile.getPath());
					}
				} else {
					Log.i(TAG, "file is no exists:" + recordFile.getPath());
				}
			}
		}
		Toast.makeText(this, "clear all records finish", Toast.LENGTH_LONG)
				.show();
	}

	/**
	 * Also receives the negative button, which does nothing; cancelling the dialog does not call
	 * this. The steps run in order: reset the preferences, delete the records, then start the
	 * service.
	 */
	public void onClick(DialogInterface dialog, int button) {
		try {
			if (button == DialogInterface.BUTTON_POSITIVE) {
				initListPreferences();
				clearRicohRecord();
				// Android refuses an implicit service intent: name the package that serves it.
				Intent intent = new Intent(INITILIZE_SERVICE);
				// If no service resolves, resolveService returns null and the resulting exception
				// is caught. The reset and deletions above stay done, but no service starts.
				intent.setPackage(getPackageManager().resolveService(intent, 0).serviceInfo.packageName);
				startService(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class OnPreferenceChange implements Preference.OnPreferenceChangeListener {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			Log.d(TAG, "OnPreferenceChange");
			if (preference == sdSlotPreference) {
				Intent intent = new Intent(NOTIFY_SD_SLOT_INFO);
				if (newValue.equals("sdOn")) {
					mEditor.putBoolean("SD_SLOT_INFO", true);
					intent.putExtra("SD_SLOT_INFO", true);
				} else if (newValue.equals("sdOff")) {
					mEditor.putBoolean("SD_SLOT_INFO", false);
					intent.putExtra("SD_SLOT_INFO", false);
				}
				Log.d(TAG, "sdListPreference:" + newValue.toString());
				mEditor.commit();
				sendBroadcast(intent);
			} else if (preference == usbSlotPreference) {
				Intent intent = new Intent(NOTIFY_USB_SLOT_INFO);
				if (newValue.equals("usbOn")) {
					mEditor.putBoolean("USB_SLOT_INFO", true);
					intent.putExtra("USB_SLOT_INFO", true);
				} else if (newValue.equals("usbOff")) {
					mEditor.putBoolean("USB_SLOT_INFO", false);
					intent.putExtra("USB_SLOT_INFO", false);
				}
				Log.d(TAG, "usbListPreference:" + newValue.toString());
				mEditor.commit();
				sendBroadcast(intent);
			} else if (preference == bootModePreference) {
				// Maps list values back to BOOT_MODE the same way listPreferencesInvalidated reads
				// them; boot mode sends no broadcast.
				if (newValue.equals(bootModeKeys[0])) {
					mEditor.putBoolean("BOOT_MODE", false);
				} else if (newValue.equals(bootModeKeys[1])) {
					mEditor.putBoolean("BOOT_MODE", true);
				}
				mEditor.commit();
				Log.d(TAG, "bootModePreference" + newValue.toString());

			} else if (preference == userCustomizePreference) {
				// Any value other than "on" is stored and broadcast as false.
				boolean userCustomize = newValue.equals("on");
				mEditor.putBoolean("USER_CUSTOMIZE",
						userCustomize);
				mEditor.commit();

				Intent intent = new Intent("jp.co.velralio.advop.settings2.NOTIFY_USER_CUSTOMIZE");
				intent.putExtra(INTENT_ACTION_EXTRA_KEY_ENABLE, userCustomize);
				sendBroadcast(intent);
				Log.d(TAG, "userCustomizeListPreference:" + newValue.toString());
				Log.d(TAG, "sendBroadcast:"
						+ "jp.co.velralio.advop.settings2.NOTIFY_USER_CUSTOMIZE");
			} else if (preference == suppressSleepPreference) {
				Intent intent = new Intent(NOTIFY_SUPPRESS_SLEEP);
				// Checkbox changes arrive as Boolean, so equals(true) compares against the boxed
				// value.
				if (newValue.equals(true)) {
					preference
							.setSummary(R.string.setting2_suppress_sleep_on);
					mEditor.putBoolean("SUPPRESS_SLEEP", true);
					intent.putExtra("ENABLE", true);
				} else if (newValue.equals(false)) {
					preference
							.setSummary(R.string.setting2_suppress_sleep_off);
					mEditor.putBoolean("SUPPRESS_SLEEP", false);
					intent.putExtra("ENABLE", false);
				}
				Log.d(TAG, "suppressSleepPreference:" + newValue.toString());
				mEditor.commit();
				sendBroadcast(intent);
			} else if (preference == mBackKeyPreference) {
				Intent intent = new Intent(
						"jp.co.velralio.advop.settings2.GET_ENABLE_BACKKEY");
				if (newValue.equals(true)) {
					// Writes to the world-readable file under ENABLE, the same key that
					// checkPreferencesInvalidated reads at start.
					mWorldReadEditor.putBoolean(
							INTENT_ACTION_EXTRA_KEY_ENABLE, true);
					intent.putExtra(INTENT_ACTION_EXTRA_KEY_ENABLE, true);
				} else if (newValue.equals(false)) {
					mWorldReadEditor.putBoolean(
							INTENT_ACTION_EXTRA_KEY_ENABLE, false);
					intent.putExtra(INTENT_ACTION_EXTRA_KEY_ENABLE, false);
				}
				Log.d(TAG, "backKeyPreference:" + newValue.toString());
				mWorldReadEditor.commit();
				sendBroadcast(intent);
			}
			return true;
		}
	}

	private void showCheckDialog() {
		// Both buttons use this activity as listener, so onClick decides. The dialog can also be
		// cancelled with the back key.
		final AlertDialog alertDialog = new AlertDialog.Builder(this).setCancelable(true)
				.setMessage(R.string.setting2_title_initial_guide)
				.setPositiveButton(R.string.setting2_initailize_yes, this)
				.setNegativeButton(R.string.setting2_initailize_no, this)
				.create();
		alertDialog.show();
	}

	private void log(HashMap<Integer, Boolean> map) {

		StringBuilder sb = new StringBuilder();
		// Logs one key=value line per map entry. HashMap order is not guaranteed, so lines may
		// appear out of index order.
		Iterator<Integer> iterator = map.keySet().iterator();
		while (iterator.hasNext()) {
			int key = iterator.next();
			sb.append(key + "=" + map.get(key) + "\n");
		}
		Log.i(TAG, sb.toString());
	}

}
