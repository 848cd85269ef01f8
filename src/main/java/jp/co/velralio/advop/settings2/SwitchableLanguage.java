/*
 * Shows one check box per switchable language so the user can pick which languages are offered,
 * between one and the count from UtilLang.getLangMax. onCreate builds the boxes from the parallel
 * langkey and langname arrays, only for keys present in lang_preferences and never for the first
 * entry. select_count tracks how many checked boxes belong to languages not listed in add_lang. A
 * click on one of those boxes is undone, with a dialog, when it would push that count past the
 * maximum or below one. Languages in add_lang are saved straight to add_lang with no limit.
 * Leaving the screen passes the selection to UtilLang.sendCATSSwitchableLang on a worker thread
 * and closes the activity.
 */
package jp.co.velralio.advop.settings2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.MenuItem;

public class SwitchableLanguage extends PreferenceActivity implements DialogInterface.OnClickListener{

	private static final String LANG_PREFNAME = "lang_preferences";

	private static final String TAG = "Settings2:SwitchableLanguage";
	private int  mLangMax; // 選択可能な最大の言語数
	private Context mContext;
	/**
	 * Count of checked languages not in add_lang. setLangCheckBoxPreference sets it up, and the
	 * click listener keeps it within 1..mLangMax.
	 */
	private int  select_count;
	/**
	 * Last clicked box among languages not in add_lang. onPause unchecks it when the count is over
	 * the maximum.
	 */
	private Preference lastpref;

	private SharedPreferences mPref;
	private SharedPreferences mAddPref;
	private String[] mKeylist;
	private String[] mLangname;

	private static final int INDEX_NONE = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    mContext = this;

		getActionBar().setDisplayHomeAsUpEnabled(true);
	    addPreferencesFromResource(R.xml.switchablelanguage);
	    select_count = 0;
	    
	    mLangMax = UtilLang.getLangMax(this.getApplicationContext());

	    // Check boxes added after this line store their state in lang_preferences, the same file
	    // that mPref reads.
	    getPreferenceManager().setSharedPreferencesName(LANG_PREFNAME);

	    // 追加言語の情報を lang_preferences に反映する
	    UtilLang.updateExtraLanguagePreferences(this.getApplicationContext());
	    mPref = getSharedPreferences(LANG_PREFNAME, MODE_PRIVATE);
	    mAddPref = getSharedPreferences("add_lang", MODE_PRIVATE);

	    // 言語 key
	    mKeylist = getResources().getStringArray(R.array.langkey);
		// 表示用ラベル
	    mLangname = getResources().getStringArray(R.array.langname);

	    // langkey and langname are read at the same index, so the two arrays must have the same
	    // length and order.
	    for(int i=0; i<mKeylist.length; i++) {
	    	// 先頭(INDEX_NONE)の言語はチェックボックスを作らない
	    	if ( (i != INDEX_NONE) && mPref.contains(mKeylist[i]) ) {
		    	setLangCheckBoxPreference(mKeylist[i], mLangname[i], mPref.getBoolean(mKeylist[i], false));
	    	}
	    }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            finish();
	            return true;
	    }
	    return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// The click listener never raises the count past mLangMax, so the count can exceed it only
		// when the stored selection already did at load. In that case the last clicked box is
		// reverted.
		if( select_count > mLangMax && lastpref != null ){
			Log.i(TAG, "onPause() move back last preference to false");
			((CheckBoxPreference)lastpref).setChecked(false);
		}
		(new Thread(new Runnable(){

			@Override
			public void run() {
				UtilLang.sendCATSSwitchableLang(getApplicationContext());
			}
			
		})).start();
		// Finishing on pause means the screen never stays in the back stack once the user leaves
		// it.
		finish();
	}

	private void setLangCheckBoxPreference(final String key, String title, boolean ischecked) {
	    CheckBoxPreference cb = new CheckBoxPreference(this);
	    cb.setTitle(title);
	    cb.setKey(key);
	    cb.setChecked(ischecked);
	    cb.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	    	
			@Override
			public boolean onPreferenceClick(Preference pref) {
				
				if(mAddPref.contains(key)) {
					// 追加言語ファイルにある場合
					SharedPreferences.Editor editor = mAddPref.edit();
					editor.putBoolean(key, ((CheckBoxPreference)pref).isChecked());
					editor.commit();
				} else {
					// 内部ストレージにある場合
					if (((CheckBoxPreference)pref).isChecked()) {
				    	// Example: with mLangMax 3 and three boxes checked, checking a fourth box
				    	// reverts it and the count stays 3.
				    	if (select_count == mLangMax) {
				    		Log.i(TAG, "Reach up to MAX_SELECT num");
				    		((CheckBoxPreference)pref).setChecked(false);
				    		
				    		int resid;
					    	if( UtilLang.hasExtraLanguage(mContext) ){
					    		resid = R.string.select_lang_msg_max2;
					    	}else{
					    		resid = R.string.select_lang_msg_max;
					    	}
							AlertDialog dlg = new AlertDialog.Builder(
									SwitchableLanguage.this).setCancelable(false)
									.setMessage(resid)
									.setPositiveButton(
											R.string.select_ok_button,
											SwitchableLanguage.this).create();
							dlg.show();

						} else {
							select_count ++;
						}
					} else {
						// Unchecking the only counted language is reverted, so at least one stays
						// selected.
						if (select_count == 1) {
				    		Log.i(TAG, "Reach down to MINIMUM_SELECT num");
				    		((CheckBoxPreference)pref).setChecked(true);
				    		
				    		int resid;
					    	if( UtilLang.hasExtraLanguage(mContext) ){
					    		resid = R.string.select_lang_msg_min2;
					    	}else{
					    		resid = R.string.select_lang_msg_min;
					    	}

							AlertDialog dlg = new AlertDialog.Builder( SwitchableLanguage.this )
									.setCancelable(false)
									.setMessage(resid)
									.setPositiveButton(
											R.string.select_ok_button,
											SwitchableLanguage.this).create();
							dlg.show();
						} else {
							select_count--;
						}
					}
					lastpref = pref;
				}
				
				Log.i(TAG, "SelectLangCnt:" + select_count);
				return true;
			}
		});

	    getPreferenceScreen().addPreference(cb);

	    // Only checked languages not in add_lang count toward the limit.
	    if ( !mAddPref.contains(key) && ischecked ) {
	    	// 内部ストレージにある場合のみ選択数設定
	    	//   true 選択言語数をインクリメント
	    	select_count++;
	    	if (select_count > mLangMax) {
	    		Log.e(TAG, "Inalid Select Count:" + select_count);
	    	}
	    }
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// ダイアログを閉じるだけ
	}

}
