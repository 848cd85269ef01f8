/*
 * Shows or hides three server entries according to authentication bit fields saved in the auth
 * preferences; each entry opens another screen through its intent action. onStart reloads
 * cerSetting, cerState and ticket each time the screen comes forward, then calls showPreferences.
 * showPreferences builds a key-to-boolean map with getHashMap and applies keys 5, 6 and 7 to the
 * server set, certificate and port entries. getHashMap tests an adjusted cerState against bit
 * patterns read as binary strings from the machineShows array.
 */
package jp.co.velralio.advop.settings2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.MenuItem;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Iterator;

public class ServerSettingActivity extends PreferenceActivity {

	private static final String TAG = "settings2:ServerSettingActivity";
	private SharedPreferences sharedPreferences;
	private String[] machineShows;
	private HashMap<Integer, Boolean> hashMap;
	private int cerSetting;
	private int ticket;
	private int cerState;
	/**
	 * These are bit 8 and bit 7 of cerState, and ADMIN_BIT_SETTING covers the low four bits.
	 */
	private static final int DESIGNER_BIT_SETTING = 0x100;
	private static final int SERVICE_BIT_SETTING = 0x80;
	private static final int ADMIN_BIT_SETTING = 0xf;

	private Preference serverSetPreference;
	private Preference serverCertPreference;
	private Preference serverPortPreference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		addPreferencesFromResource(R.xml.server);
		machineShows = getResources().getStringArray(R.array.machineShows);

		sharedPreferences = getSharedPreferences("auth",
				Context.MODE_PRIVATE);

		serverSetPreference = findPreference("serviceSet1");
		serverCertPreference = findPreference("serviceSet2");
		serverPortPreference = findPreference("serviceSet3");

		serverSetPreference.setOnPreferenceClickListener(new OnPreferenceClick());
		serverCertPreference.setOnPreferenceClickListener(new OnPreferenceClick());
		serverPortPreference.setOnPreferenceClickListener(new OnPreferenceClick());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public HashMap<Integer, Boolean> getHashMap(int cerSetting_tmp, int cerState_tmp, int ticket) {
		// When Util.compareBit holds, a ticket is present and all four low bits of cerState are
		// set, the state is narrowed to the bits also set in cerSetting.
		if (Util.compareBit(Util.Bit.BIT_AUTH_USER, cerSetting_tmp, cerState_tmp, 1, 2)
				&& ticket > 0 && (cerState_tmp & ADMIN_BIT_SETTING) == ADMIN_BIT_SETTING) {
			cerState_tmp = cerSetting_tmp & cerState_tmp;
		}

		// Unless both service and designer bits are set, set every other bit
		if ((cerState_tmp & (DESIGNER_BIT_SETTING + SERVICE_BIT_SETTING)) < (DESIGNER_BIT_SETTING + SERVICE_BIT_SETTING)) {
			// For example, cerState 0x80 lacks 0x100, so it becomes 0x80 | ~0x180, which has every
			// bit set except bit 8.
			cerState_tmp = cerState_tmp | ~(SERVICE_BIT_SETTING + DESIGNER_BIT_SETTING);
		}

		HashMap<Integer, Boolean> map = new HashMap<Integer, Boolean>();
		// num is 511, which is nine one bits, so XOR flips the low nine bits of the state. In the
		// example, the low nine bits become 0x100 and the higher bits stay set.
		int num = Integer.valueOf(new BigInteger("111111111", 2).toString());
		int cerState_contrary = cerState_tmp ^ num;

		Log.i(TAG, Integer.toBinaryString(num) + "^" + "cerState"
				+ Integer.toBinaryString(cerState_tmp) + "=" + "cerState_contrary"
				+ Integer.toBinaryString(cerState_contrary));

		for (int key = 0; key < machineShows.length; key++) {

			String string_num = machineShows[key];
			// Each machineShows entry is parsed as base 2, so "100000000" gives 256.
			string_num = new BigInteger(string_num, 2).toString();
			int show = Integer.valueOf(string_num);
			// When compareBit is true, cerSetting equals the adjusted state and there is no
			// ticket, every key maps to false and all entries are hidden.
			if (Util.compareBit(Util.Bit.BIT_AUTH_USER, cerSetting_tmp, cerState_tmp, 1, 2)
					&& cerSetting_tmp == cerState_tmp && ticket == 0) {
				map.put(key, false);
			} else {
				int result = cerState_contrary & show;
				// An entry shows when its pattern shares a set bit with the flipped state. In the
				// example, a pattern of 256 shows because bit 8 was clear in cerState.
				if (result > 0) {
					map.put(key, true);
				} else {
					map.put(key, false);
				}
			}
		}

		return map;
	}
	public void showPreferences() {
		hashMap = getHashMap(cerSetting, cerState, ticket);
		log(hashMap);
		Preference pref = null;
		// Keys run from 0 to the map size minus one, matching the machineShows indexes. Only 5, 6
		// and 7 change anything here: true adds the entry and false removes it.
		for (int key = 0; key < hashMap.size(); key++) {
			if (key == 5 || key == 6 || key == 7) {
				if (key == 5) {
					pref = serverSetPreference;
				} else if (key == 6) {
					pref = serverCertPreference;
				} else if (key == 7) {
					pref = serverPortPreference;
				}
				if (hashMap.get(key)) {
					getPreferenceScreen().addPreference(pref);
				} else {
					getPreferenceScreen().removePreference(pref);
				}
			}
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Missing values read as 0. Reading them here rather than in onCreate picks up changes
		// made while the screen was in the background.
		cerSetting = sharedPreferences.getInt("cerSetting", 0);
		cerState = sharedPreferences.getInt("cerState", 0);
		ticket = sharedPreferences.getInt("ticket", 0);
		Log.d("MachineSettingActivity:", "cerState:" + Integer.toBinaryString(cerState));
		Log.d("MachineSettingActivity:", "cerSetting:" + Integer.toBinaryString(cerSetting));
		showPreferences();
	}

	private void log(HashMap<Integer, Boolean> hashMap) {
		StringBuilder sb = new StringBuilder();
		Iterator<Integer> ite = hashMap.keySet().iterator();
		int key;
		while (ite.hasNext()) {
			key = ite.next();
			sb.append(key + "=" + hashMap.get(key) + "\n");
		}
		Log.i(TAG, sb.toString());
	}

	class OnPreferenceClick implements Preference.OnPreferenceClickListener {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			// Matching is by object identity with the fields set in onCreate, and a preference
			// that matches none of them still returns true.
			if (preference == serverSetPreference) {
				startActivity(new Intent(
						"jp.co.velralio.advop.serverservice.EDIT_SERVER_ENABLED"));
			} else if (preference == serverCertPreference) {
				startActivity(new Intent(
						"jp.co.velralio.advop.serverservice.INSTALL_SERVER_KEYSTORE"));
			} else if (preference == serverPortPreference) {
				startActivity(new Intent(
						"jp.co.velralio.advop.serverservice.EDIT_SERVER_PORT"));
			}
			return true;
		}

	}
}
