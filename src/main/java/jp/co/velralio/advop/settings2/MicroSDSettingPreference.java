/*
 * Shows the total and available size of the filesystem at /intsd/ as two preference rows, plus a
 * third row that opens MediaFormat. Sizes come from StatFs in onCreate and are refreshed by
 * updateSummary on every onResume and on each media-mounted broadcast. The receiver is registered
 * at the end of onCreate, after the rows it updates exist, and is unregistered in onDestroy.
 */
package jp.co.velralio.advop.settings2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.StatFs;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.format.Formatter;
import android.util.Log;
import android.view.MenuItem;

public class MicroSDSettingPreference extends PreferenceActivity {


	protected static final String TAG = "MicroSDSettingPreference";

	private Preference mTotalPref;
	private Preference mFreePref;

	private Preference mFormatPref;

	/**
	 * The filter built in onCreate holds only ACTION_MEDIA_MOUNTED, so the action check passes for
	 * every delivered intent. updateSummary needs mTotalPref and mFreePref, which exist only once
	 * onCreate has built them.
	 */
	BroadcastReceiver mMediaReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
				updateSummary();
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		addPreferencesFromResource(R.xml.microsd);

		// Block count and block size are ints, and each is cast to long before multiplying. For
		// example, 4,000,000 blocks of 4096 bytes give 16,384,000,000 bytes, which is far beyond
		// the int maximum of 2,147,483,647.
		StatFs statFs = new StatFs("/intsd/");
		int blockCount = 0;
		int blockSize = 0;
		blockCount = statFs.getBlockCount();
		blockSize = statFs.getBlockSize();
		long totalSize = (long) blockCount * blockSize;

		// Available blocks are the ones usable by applications, so the free size can be lower than
		// total minus used.
		int availableBlockCount = statFs.getAvailableBlocks();
		long availableSize = (long) availableBlockCount * blockSize;

		setTitle(R.string.microsd_settings);

		// total size 
		mTotalPref = new Preference(this);
		mTotalPref.setTitle(R.string.memory_size);
		// formatFileSize turns the raw byte count into a short string with a unit, formatted for
		// this context.
		mTotalPref.setSummary(getISUByte(totalSize));
		getPreferenceScreen().addPreference(mTotalPref);
		// free size
		mFreePref = new Preference(this);
		mFreePref.setTitle(R.string.memory_available);
		mFreePref.setSummary(getISUByte(availableSize));
		getPreferenceScreen().addPreference(mFreePref);

		// confirm to format the external storage
		mFormatPref = new Preference(this);
		mFormatPref.setTitle(R.string.media_format_title);
		mFormatPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// launch format activity
				startConfirmation();
				return true;
			}
		});
		getPreferenceScreen().addPreference(mFormatPref);

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		// Media broadcasts carry a file: URI, and a filter with no data scheme does not match
		// intents that carry data, so the receiver would never fire without this.
		filter.addDataScheme("file");
		registerReceiver(mMediaReceiver, filter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;
		switch (item.getItemId()) {
		// The action bar up arrow closes this screen instead of navigating to a parent.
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
	public void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so the sizes are computed twice on first
		// display. Later calls pick up changes made while the format screen was in front.
		updateSummary(); 

	}

	private void updateSummary() {

		// This repeats the size computation from onCreate, including the long casts, so any change
		// to one copy belongs in both.
		StatFs statFs = new StatFs("/intsd/");
		int blockCount = 0;
		int blockSize = 0;
		blockCount = statFs.getBlockCount();
		blockSize = statFs.getBlockSize();
		long totalSize = (long) blockCount * blockSize;

		int availableBlockCount = statFs.getAvailableBlocks();
		long availableSize = (long) availableBlockCount * blockSize;

		mTotalPref.setSummary(getISUByte(totalSize));
		mFreePref.setSummary(getISUByte(availableSize));
		Log.i(TAG, "updateSummary():" + totalSize + ":" + availableSize);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		unregisterReceiver(mMediaReceiver);
	}

	private String getISUByte(long bytes) {
		return Formatter.formatFileSize(this, bytes);
	}
	private void startConfirmation() {
		// launch format activity
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The target component is set explicitly, so ACTION_VIEW plays no part in choosing the
		// activity.
		intent.setClass(MicroSDSettingPreference.this,
				MediaFormat.class);
		startActivity(intent);
	}
}
