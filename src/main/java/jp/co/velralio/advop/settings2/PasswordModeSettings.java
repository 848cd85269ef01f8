/*
 * Shows the ASCII-only password flag as a list preference with the values "onlyascii" or "all".
 * The flag is stored as IS_ONLY_ASCII in the "set" preferences, which PasswordModeReceiver also
 * writes. onStart sets the list from the stored flag, which defaults to true. When the user picks
 * a value, onPreferenceChange passes it to setPasswordMode, which writes the flag and updates the
 * list value.
 */
package jp.co.velralio.advop.settings2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.MenuItem;

public class PasswordModeSettings extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {
	private static final String TAG = "settings2:PasswordModeSettings";
	private SharedPreferences.Editor editor;
	private ListPreference passwordModePreference;
	private SharedPreferences preferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getActionBar().setDisplayHomeAsUpEnabled(true);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.passwordmode);
		preferences = getSharedPreferences("set", Context.MODE_PRIVATE |Context.MODE_MULTI_PROCESS);
		editor = preferences.edit();
		passwordModePreference = (ListPreference) findPreference("password_mode");
		passwordModePreference.setOnPreferenceChangeListener(this);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}
	public void setPasswordMode(boolean password_mode) {
		// Only an instance whose onCreate has run has the preference and the editor. Any other
		// instance stores nothing and only logs.
		if (passwordModePreference != null) {
			if (password_mode) {
				editor.putBoolean("IS_ONLY_ASCII", true);
				passwordModePreference.setValue("onlyascii");
			} else {
				editor.putBoolean("IS_ONLY_ASCII", false);
				passwordModePreference.setValue("all");
			}
			editor.commit();
		}
		Log.d(TAG, "setPasswordMode:" + password_mode);
	}
	@Override
	protected void onStart() {
		super.onStart();
		// The default of true matches the default used by PasswordModeReceiver, so both report the
		// same mode before anything has been stored.
		if (preferences.getBoolean("IS_ONLY_ASCII", true)) {
			passwordModePreference.setValue("onlyascii");
			Log.d(TAG, "passwordPreference:true");
		} else {
			passwordModePreference.setValue("all");
			Log.d(TAG, "passwordPreference:false");
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		Log.d(TAG, "OnPreferenceChange");
		boolean password_mode;
		// Any value other than "onlyascii" counts as false.
		if (newValue.equals("onlyascii")) {
			password_mode = true;
		} else {
			password_mode = false;
		}
		setPasswordMode(password_mode);
		// Returning true also lets the ListPreference save the new value under its own key,
		// "password_mode".
		return true;
	}
}
