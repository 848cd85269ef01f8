/*
 * Shows one clickable entry for each language whose key is stored as true in lang_preferences, and
 * sends the chosen language's code to CATS through CatsClient. onCreate first refreshes the stored
 * flags with UtilLang. It then walks the langkey array and adds entries titled from the langname
 * array at the same index. A click looks up the clicked key's index in langkey, which is the code
 * sent, on a background thread and closes the screen right away.
 */
package jp.co.velralio.advop.settings2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.MenuItem;

import java.io.IOException;

import jp.co.velralio.advop.cats.CatsClient;

/**
 * SelectLanguage
 * 
 */
public class SelectLanguage extends PreferenceActivity {
    private static final String LANG_PREFNAME = "lang_preferences";

    private int[] mPrefIndex;
    private String[] mKeylist;
    private String[] mLangname;

    private static final String TAG = "Settings2:SelectLanguage";
	/* (Non Java-doc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 * 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mPrefIndex = new int[UtilLang.getLangMax(getApplicationContext())];

        // タイトル表示
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // 設定ファイルロード
		addPreferencesFromResource(R.xml.selectlanguage);

		// 設定ファイル名設定
        getPreferenceManager().setSharedPreferencesName(LANG_PREFNAME);

        // インスタンス取得
        SharedPreferences pref = getSharedPreferences(LANG_PREFNAME, Context.MODE_PRIVATE);

        // Preferenceキーリスト取得
        mKeylist = getResources().getStringArray(R.array.langkey);
        // langkey and langname are read as parallel arrays, so mLangname must have an entry at
        // every index of mKeylist.
        mLangname = getResources().getStringArray(R.array.langname);

		// Preferenceアップデート処理
		UtilLang.updateExtraLanguagePreferences(this);

        // Preference更新処理
        int lang_count = 0;
        // Keys that are missing from the file or stored as false get no entry, so only enabled
        // languages are listed.
        for (int i = 0; i < mKeylist.length; i++) {
            if (pref.contains(mKeylist[i])) {
                if (pref.getBoolean(mKeylist[i], false)) {
                	setLangPreference(mKeylist[i], mLangname[i]);
                	mPrefIndex[lang_count] = i;
                }
            }
        }
	}

	/** (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

	/**
     * 言語設定のプリファレンスを作成.
     *
     * @param key
     *            プリファレンスキー
     * @param langname
     *              言語名
     */
    private void setLangPreference(String key, String langname) {

        Preference cb = new Preference(this);
        cb.setTitle(langname);
        cb.setKey(key);

        // The click returns true to mark it handled. finish runs without waiting for the thread,
        // so the send can still be running after the screen closes.
        cb.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference pref) {
            	//ライン追加言語の切り替え処理.
            	new Thread(new Runnable() {
					public void run() {
			        	// pref is the clicked Preference, whose key, set above, maps back to its
			        	// index.
			        	int gw_lang_code = getLangCodeGWID(pref);
			        	if(gw_lang_code == - 1){
			            	Log.e(TAG, "Can't found lang code");
			        	} else {
							//CATSにGWのlangCodeを渡す
			        		sendCATSSelectLang(gw_lang_code);
			        	}
					}
            	}).start();
            	finish();
            	return true;
            }
        });
        getPreferenceScreen().addPreference(cb);
    }
    /**
    *
    * Get selectlang gw_lang_code.
    *
    * @param pref
    *            preference whose key is looked up
    *
    * @return int gw langcode, or -1 if not found
    */
    private int getLangCodeGWID(Preference pref){
    	// A linear search where the index of the first equal key is the code: a key at position 2
    	// in langkey yields 2, and a key not in the list yields -1.
    	int ret_lang_code = -1;
    	for(int i=0;i<mKeylist.length; i++){
    		if(mKeylist[i].equals(pref.getKey())){
    			ret_lang_code = i;
    			break;
    		}
    	}

    	return ret_lang_code;
    }
    
    /**
    *
    * Send selected selectlang code to CATS.
    *
    * @param id
    *            gw lang code
    */
    private void sendCATSSelectLang(int id) {
		CatsClient cc = new CatsClient();

		Log.d(TAG, "set selectlang to ctl." + id);
		try {
			// A failed send is only logged, with no retry or broadcast, and by then the activity
			// has already finished.
			cc.setLangCode(id);
		} catch (IOException e) {
			Log.e(TAG, "failed to set selectlang.");
		}
    }
}
