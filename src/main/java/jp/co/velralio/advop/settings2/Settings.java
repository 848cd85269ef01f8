/*
 * Shows the settings screen from the settings XML resource and routes clicks on its three entries.
 * Wireless starts a service in this package, machine settings starts an activity by action, and
 * the third entry opens an activity in the installer package with two authentication values copied
 * from the auth preferences. The preferences looked up in onCreate are shared with the click
 * listener, which tells the entries apart by reference, so onCreate must run before any click.
 */
package jp.co.velralio.advop.settings2;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.MenuItem;

public class Settings extends PreferenceActivity {

	private static final String TAG = "settings2:Settings";

	/**
	 * Sent with startService, and setPackage keeps resolution inside this app's own package.
	 */
	private static final String WIFISERVICE = "jp.co.velralio.advop.settings2.ACL_WIFISERVICE";

	private static final String MACHINESETTING = "jp.co.velralio.advop.settings2.MACHINESETTING";

	// サーバデータインストールへ遷移の際に使用するアクション
	private static final String FIRMWAREVERSIONLIST = "jp.co.velralio.advop.installer.FIRMVERSIONLIST";

	// サーバーデータインストールに渡す認証状態の保存先とキー
	private static final String PREFNAME_AUTH = "auth";
	/**
	 * Each name is used both as the key in the auth preferences and as the extra name on the
	 * launch intent.
	 */
	private static final String INTENT_EXTRA_CERSTATE = "cerState";
	private static final String INTENT_EXTRA_CERSETTING = "cerSetting";

	private Preference wirelessPreferences = null;
	private Preference machineSetPreferences = null;
	private Preference appShowPreferences = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getActionBar returns null when the theme has no action bar, so the next call relies on
		// one being present.
		ActionBar actionBar = getActionBar();

		// アップボタンを付ける
		actionBar.setDisplayHomeAsUpEnabled(true);

		Log.i(TAG, "onCreate");

		// 設定画面の設定
		addPreferencesFromResource(R.xml.settings);

		// findPreference returns null for a key missing from the XML, and the listener calls below
		// would then throw.
		wirelessPreferences = findPreference("wireless");
		machineSetPreferences = findPreference("machineSet");
		appShowPreferences = findPreference("appShow");

		OnPreferenceClick clickListener = new OnPreferenceClick();

		wirelessPreferences.setOnPreferenceClickListener(clickListener);
		machineSetPreferences.setOnPreferenceClickListener(clickListener);
		appShowPreferences.setOnPreferenceClickListener(clickListener);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;

		// The home (up) item finishes this activity; every other item is passed on to the
		// superclass.
		switch (item.getItemId()) {
		// アップボタンの処理
		case android.R.id.home:
			// 自Activityを終了する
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
		Log.i(TAG, "onStart");
	}

	class OnPreferenceClick implements Preference.OnPreferenceClickListener {

		@Override
		public boolean onPreferenceClick(Preference preference) {
			Log.i(TAG, "OnPreferenceClick");
			// Compared by identity against the objects stored in onCreate, not by key.
			if (preference == wirelessPreferences) {
				Intent wirelessIntent = new Intent(WIFISERVICE);
				wirelessIntent.setPackage(getPackageName());
				startService(wirelessIntent);
			} else if (preference == machineSetPreferences) {
				Intent machineSetIntent = new Intent(MACHINESETTING);
				startActivity(machineSetIntent);
			} else if (preference == appShowPreferences) {

				/*
				 * サーバーデータインストールの画面を呼び出す
				 */

				Intent firmareVersionList = new Intent(FIRMWAREVERSIONLIST);

				// Both values default to 0 when the auth preferences have never stored them.
				SharedPreferences authPrefs = getSharedPreferences(
						PREFNAME_AUTH, Context.MODE_PRIVATE);
				firmareVersionList.putExtra(INTENT_EXTRA_CERSTATE,
						authPrefs.getInt(INTENT_EXTRA_CERSTATE, 0)); // addendum
																		// ステータス
				firmareVersionList.putExtra(INTENT_EXTRA_CERSETTING,
						authPrefs.getInt(INTENT_EXTRA_CERSETTING, 0)); // 認証モード
				// An explicit component in the installer package, so the action alone does not
				// decide which activity opens.
				firmareVersionList.setClassName("jp.co.velralio.advop.installer",
						"jp.co.velralio.advop.serverinstallui.FirmwareVersionList");

				startActivity(firmareVersionList);

			}

			// Returns true for any preference, marking the click as handled.
			return true;
		}

	}

}
