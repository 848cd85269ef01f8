/*
 * Shows the wireless settings screen from R.xml.wireless with an action-bar up button that closes
 * it. Its "wifiset" entry hands off to whichever activity answers the WIRELESS action.
 */
package jp.co.velralio.advop.settings2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.MenuItem;

public class WirelessActivity extends PreferenceActivity {

	private PreferenceScreen wifiParentPreferenceScreen;
	private PreferenceScreen wifisetPreferenceScreen;

	private SharedPreferences sharedPreferences;
	private int cerSetting;
	private int cerState;


	private final static String WIRELESS = "jp.co.velralio.advop.settings2.WIRELESS";
	private static final String TAG = "settings2:WirelessActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG,"onCreate");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		addPreferencesFromResource(R.xml.wireless);
		// Reads the same "auth" masks that WifiService checks before choosing this screen.
		sharedPreferences = getSharedPreferences("auth", MODE_PRIVATE);
		cerSetting = sharedPreferences.getInt("cerSetting", 0);
		cerState = sharedPreferences.getInt("cerState", 0);

		wifiParentPreferenceScreen = (PreferenceScreen) findPreference("wifiParent");
		wifisetPreferenceScreen = (PreferenceScreen) findPreference("wifiset");
		wifisetPreferenceScreen.setOnPreferenceClickListener(
				new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {

						// The intent carries only the action string, so Android resolves the
						// target through intent filters. Returning true marks the click handled,
						// so the preference does nothing further.
						startActivity(new Intent(WIRELESS));

						return true;
					}
			});

	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home item is the up arrow enabled in onCreate; finishing returns to whatever screen
		// launched this one.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG,"onStart");
	}




}
