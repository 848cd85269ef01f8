/*
 * Edits two values kept in files through a checkbox and a text preference: the MTU enable flag and
 * the MTU size. onStart reloads both preferences from the files, creating or resetting a file that
 * is missing or invalid, and then shows a guide dialog that cannot be cancelled; its negative
 * button closes the screen. Each edit the user makes is validated in onPreferenceChange, written
 * back to its file, and sets isChanged. onPause then broadcasts a reboot request while isChanged
 * is true. The enable file is inverted: "0" means checked and "1" means unchecked.
 */
package jp.co.velralio.advop.settings2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import java.io.File;

/** MTU Setting Preference
 *
 */
public class MtuSettings extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener,
		android.content.DialogInterface.OnClickListener {
	// Static final String for Log tag of this class
	static final String TAG = "settings2:MtuSettings";
	// MTU Enable Preference
	private CheckBoxPreference mtuEnblePreference;
	// MTU Size Preference
	private EditTextPreference mtuSizePreference;
	// Flag of Settings included MTU is Changed
	private boolean isChanged = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		addPreferencesFromResource(R.xml.mtusettings);
		// Get Preferences
		mtuEnblePreference = (CheckBoxPreference)
				findPreference("mtu_enable_key");
		// Both keys must exist in R.xml.mtusettings with these preference types, otherwise the
		// cast or the listener setup in the next lines fails.
		mtuSizePreference = (EditTextPreference)
				findPreference("mtu_size_key");
		// Set onPreferenceChange listeners
		mtuEnblePreference.setOnPreferenceChangeListener(this);
		mtuSizePreference.setOnPreferenceChangeListener(this);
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
	@Override
	protected void onStart() {
		super.onStart();
		// Preferences are refreshed from the files before the dialog appears, and this happens on
		// every onStart, including a return from another screen.
		updatePreferences();

		// Show Confirm Dialog
		AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(false)
				.setMessage(R.string.setting2_title_mtu_guide)
				.setPositiveButton(R.string.setting2_initailize_yes, this)
				.setNegativeButton(R.string.setting2_initailize_no, this)
				.create();
		dialog.show();


	}
	@Override
	protected void onPause() {
		super.onPause();
		// Once set, isChanged stays true for the life of this activity, so every later pause sends
		// the broadcast again.
		if (isChanged) {
			// Show Rebooting Toast Message
			Toast.makeText(this, R.string.setting2_title_mtu_rebooting, Toast.LENGTH_LONG).show();
			// Send Reboot Intent
			Intent intent = new Intent(
					"jp.co.velralio.advop.monitorservice.REBOOT_INFO");
			// The receiver of this action defines what APP_NAME and REBOOT_TYPE 2 mean.
			intent.putExtra("APP_NAME", getPackageName());
			intent.putExtra("REBOOT_TYPE", 2);
			sendBroadcast(intent);
		}
	}
	private void updatePreferences() {
		// check MTU Enable File
		File mtuFile = new File(Util.MTU_ENABLE_FILE);
		// A missing file is created holding "1", the unchecked encoding, so the file and the
		// checkbox agree.
		if (!mtuFile.exists()) {
			mtuEnblePreference.setChecked(false);
			Util.writeFile(mtuFile, "1");
		} else {
			String ret = Util.readFile(mtuFile);
			// setChecked changes the value only when it differs. A programmatic setChecked does
			// not call the change listener, so isChanged is not touched.
			if ("0".equals(ret)) {
				if (!mtuEnblePreference.isChecked()) {
					mtuEnblePreference.setChecked(true);
				}
			} else if ("1".equals(ret)) {
				if (mtuEnblePreference.isChecked()) {
					mtuEnblePreference.setChecked(false);

				}
			} else {
				// Any content other than "0" or "1" is treated like a missing file: the box is
				// unchecked and the file is rewritten as "1".
				mtuEnblePreference.setChecked(false);
				Util.writeFile(mtuFile, "1");
			}
		}

		// check MTU SIZE File
		File mtuSizeFile = new File(Util.MTU_SIZE_FILE);
		if (!mtuSizeFile.exists()) {
			mtuSizePreference.setText(String.valueOf(Util.DEFAULT_MTU_SIZE));
			Util.writeFile(mtuSizeFile, String.valueOf(Util.DEFAULT_MTU_SIZE));
		} else {
			String fileValue = Util.readFile(mtuSizeFile);
			// an unreadable value falls into the NumberFormatException path and is reset
			if (fileValue == null || !fileValue.equals(mtuSizePreference.getText())) {
				try {
					// Integer.valueOf(null) also throws NumberFormatException. For example, a file
					// holding "abc" resets both the text and the file to DEFAULT_MTU_SIZE. The
					// range check includes both MTU_SIZE_MIN and MTU_SIZE_MAX.
					int mtuSize = Integer.valueOf(fileValue);
					if (Util.MTU_SIZE_MIN <= mtuSize && mtuSize <= Util.MTU_SIZE_MAX) {
						mtuSizePreference.setText(fileValue);
					} else {
						mtuSizePreference.setText(String.valueOf(Util.DEFAULT_MTU_SIZE));
						Util.writeFile(mtuSizeFile, String.valueOf(Util.DEFAULT_MTU_SIZE));
					}

				} catch (NumberFormatException e) {
					mtuSizePreference.setText(String.valueOf(Util.DEFAULT_MTU_SIZE));
					Util.writeFile(mtuSizeFile, String.valueOf(Util.DEFAULT_MTU_SIZE));
				}
			}
			// This runs only when the file existed. The summary mirrors the text whether or not
			// the text just changed.
			mtuSizePreference.setSummary(mtuSizePreference.getText());
		}
	}
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		Log.d(TAG, "OnPreferenceChange");
		if (preference == mtuEnblePreference) {
			File mtuFile = new File(Util.MTU_ENABLE_FILE);
			// A CheckBoxPreference passes a Boolean. Checking the box writes "0" and unchecking it
			// writes "1".
			if (newValue.equals(true)) {
				Util.writeFile(mtuFile, "0");
			} else {
				Util.writeFile(mtuFile, "1");
			}
		} else if (preference == mtuSizePreference) {
			File mtuSizeFile = new File(Util.MTU_SIZE_FILE);
			try {
				// The value is written exactly as typed. For example, "01500" parses to 1500 and
				// is stored as "01500", while " 1500" with a space fails to parse.
				int mtuSize = Integer.valueOf((String) newValue);
				if (Util.MTU_SIZE_MIN <= mtuSize && mtuSize <= Util.MTU_SIZE_MAX) {
					Util.writeFile(mtuSizeFile, (String) newValue);
					preference.setSummary(newValue.toString());
				} else {
					Log.e(TAG, "Invalid MTU Size Value: " + newValue);
					Toast.makeText(this, R.string.warning_not_correct_mtu_size,
							Toast.LENGTH_LONG).show();
					// Returning false rejects the edit, so the preference keeps its old text and
					// isChanged stays as it was.
					return false;
				}
			} catch (NumberFormatException e) {
				Log.e(TAG, "Invalid MTU Size String: " + newValue);
				e.printStackTrace();
				// Non-numeric input is rejected without a toast, and only a log entry is written.
				return false;
			}

		}
		// This is reached only after an accepted edit, from either preference.
		isChanged = true;
		return true;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The positive button takes the default branch: the dialog closes and the screen stays
		// open.
		switch (which) {
		case DialogInterface.BUTTON_NEGATIVE:
			// negative button closes the settings screen
			finish();
			break;
		default:
			break;
		}
	}
}
