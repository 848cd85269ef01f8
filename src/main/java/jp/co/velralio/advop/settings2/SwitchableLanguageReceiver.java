/*
 * Handles two broadcasts about the set of selected languages stored in lang_preferences. GET is
 * answered through the ordered-broadcast result: it collects the locale of every checked key and
 * returns them in LANGLIST, along with LANG_MAX from the default shared preferences. SET runs on a
 * new thread. It checks the count and content of the LANGLIST extra, clears every key present,
 * writes true for each requested language, and calls UtilLang.sendCATSSwitchableLang. It then
 * reports the outcome in a separate SET_SWITCHABLE_LANGUAGE_RESULT broadcast that carries the
 * caller's PACKAGE_NAME.
 */
package jp.co.velralio.advop.settings2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;

public class SwitchableLanguageReceiver extends BroadcastReceiver {
	
	private static final String TAG = "settings2SwitchableLanguageReceiver";
	private static final String GET_SWITCHABLE_LANGUAGE = "jp.co.velralio.advop.settings2.GET_SWITCHABLE_LANGUAGE";
	private static final String SET_SWITCHABLE_LANGUAGE = "jp.co.velralio.advop.settings2.SET_SWITCHABLE_LANGUAGE";
	private static final String SET_SWITCHABLE_LANGUAGE_RESULT = "jp.co.velralio.advop.settings2.SET_SWITCHABLE_LANGUAGE_RESULT";
	private static final String KEY_LANGULIST = "LANGLIST";	// 選択言語リスト
	
	private final int RESULT_SUCCESS = 0;	// 正常
	private final int RESULT_FAIL_CATS = -1;	// CATS接続エラー
	private final int RESULT_FAIL_PARAM_NUM = -2;	// 言語数エラー
	private final int RESULT_FAIL_PARAM = -3;	// 言語選択エラー
	private final String KEY_RESULT = "RESULT";	// 処理結果取得key
	private final String KEY_PACKAGE_NAME = "PACKAGE_NAME";	// 結果通知パッケージ取得
	private final int INDEX_NONE = 0; // 先頭の言語
	@Override
	public void onReceive(final Context context, final Intent intent) {
		String actionString = intent.getAction();
		Log.i(TAG, "onReceive()" + actionString);

		if(GET_SWITCHABLE_LANGUAGE.equals(actionString)){
			// 選択可能言語取得要求
			SharedPreferences pref = context.getSharedPreferences("lang_preferences", Context.MODE_PRIVATE);
			String[] keylist = context.getResources().getStringArray(R.array.langkey);
			// locale is read in parallel with langkey: locale[i] is the code returned for
			// keylist[i].
			String[] locale = context.getResources().getStringArray(R.array.locale);
			try{
				UtilLang.updateExtraLanguagePreferences(context);
				ArrayList<String> list = new ArrayList<String>();
				for( int i=0; i<keylist.length; i++){
					if( pref.contains(keylist[i]) && pref.getBoolean(keylist[i], false) ){
						list.add(locale[i]);
					}
				}
				// An empty selection is reported as RESULT_FAIL_PARAM_NUM with no extras.
				if( list.size() == 0 ){
					// 選択されている言語が無い場合はエラー
					Log.e(TAG, "Can't found any locales");
					setResultCode(RESULT_FAIL_PARAM_NUM);
					return;
				}
				
				SharedPreferences gPref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
				// 0 when LANG_MAX has never been stored.
				int MaxLangNum = gPref.getInt("LANG_MAX", 0);	// 選択可能最大数

				Bundle b = new Bundle();
				b.putStringArrayList(KEY_LANGULIST, list);
				b.putInt("LANG_MAX", MaxLangNum);
				setResultExtras(b);
				setResultCode(RESULT_SUCCESS);
			}catch (Exception e){
				Log.e(TAG, "Can't collect the selected languages", e);
				setResultCode(RESULT_FAIL_CATS);
				return;
			}
		}else if(SET_SWITCHABLE_LANGUAGE.equals(actionString)){
			// 選択可能言語設定
			final String[] keylist_f = context.getResources().getStringArray(R.array.langkey);
			(new Thread(new Runnable(){

				@Override
				public void run() {
					boolean ret;
					int resultCode;
					final	Intent i = new Intent(SET_SWITCHABLE_LANGUAGE_RESULT);
					// Every reply, success or failure, carries the caller's PACKAGE_NAME.
					i.putExtra(KEY_PACKAGE_NAME, intent.getStringExtra(KEY_PACKAGE_NAME));

					ArrayList<String> setLocale = new ArrayList<String>();
			    	setLocale = intent.getStringArrayListExtra(KEY_LANGULIST);
			    	if( setLocale == null ){
	                    i.putExtra(KEY_RESULT, RESULT_FAIL_PARAM);
	                    context.sendBroadcast(i);
						Log.i(TAG, "Param null");
			    		return;
			    	}else{
			    		// 選択言語数チェック
			    		int maxNum = UtilLang.getLangMax(context);
			    		// Example: with a maximum of 3, lists of 0 or 4 locales fail with
			    		// RESULT_FAIL_PARAM_NUM, and lists of 1 to 3 pass on.
			    		if( setLocale.size() < 1 || setLocale.size() > maxNum ){
		                    i.putExtra(KEY_RESULT, RESULT_FAIL_PARAM_NUM);
		                    context.sendBroadcast(i);
		    				Log.i(TAG, "Param Num Error:" + setLocale.size());
		    				return;
			    		}

			    		SharedPreferences lang_preferences = context.getSharedPreferences("lang_preferences", Context.MODE_PRIVATE);
			    		SharedPreferences.Editor editor = lang_preferences.edit();

						Log.i(TAG, "setLocale:" + setLocale);

			    		// 選択言語一覧チェック
			    		for( int j=0; j<setLocale.size(); j++ ){
			    			// The value from getGWCodeByLangCode is used as an index into langkey,
			    			// and -1 rejects the whole request.
			    			if(UtilLang.getGWCodeByLangCode(setLocale.get(j)) == -1){
			                    i.putExtra(KEY_RESULT, RESULT_FAIL_PARAM);
			                    context.sendBroadcast(i);
			    				Log.i(TAG, "Param Error:" +setLocale);
			    				return;
			    			}
			    			String selectlang = keylist_f[UtilLang.getGWCodeByLangCode(setLocale.get(j))];
				    		Log.i(TAG, "key:"+selectlang);
			    			// The first language is accepted even if its key is absent. Any other
			    			// language must already be a key in lang_preferences.
			    			if( selectlang.equals(keylist_f[INDEX_NONE]) ){
			    				// 先頭の言語はそのまま
				    			continue;
			    			}else if( !lang_preferences.contains(selectlang) ){
			                    i.putExtra(KEY_RESULT, RESULT_FAIL_PARAM);
			                    context.sendBroadcast(i);
			    				Log.i(TAG, "Param Error:" +setLocale);
			    				return;
			    			}
			    		}

			    		// 一旦設定clear
			    		for(int j=0; j<keylist_f.length; j++){
			    			// Every check has finished before this point, so a rejected request
			    			// leaves the stored selection unchanged. Only keys already present are
			    			// cleared.
			    			if( lang_preferences.contains(keylist_f[j]) ){
			    				editor.putBoolean(keylist_f[j], false);
			    			}
			    		}
			    		
			    		// 設定保存
			    		for(int j=0; j<setLocale.size(); j++){
			    			// No -1 check is needed here, because every entry passed the checking
			    			// loop above.
			    			String setLang = keylist_f[UtilLang.getGWCodeByLangCode(setLocale.get(j))];
				    		Log.i(TAG, "SET:"+setLocale.get(j));
			    			// A key set to false above is overwritten with true in the same edit,
			    			// so only the requested languages end up checked.
			    			editor.putBoolean(setLang, true);
                        }
					    // apply() updates the in-memory values at once and writes to disk in the
					    // background.
					    editor.apply();

						// CATSへ通知
						ret = UtilLang.sendCATSSwitchableLang(context);
						// A false return maps to RESULT_FAIL_CATS, but the new selection stays
						// saved.
						if(ret){
							resultCode = RESULT_SUCCESS;
							Log.i(TAG, "Set Switchable Language SUCCESS");
						}else{
							resultCode = RESULT_FAIL_CATS;
							Log.i(TAG, "CATS Connect Error");
                        }
                    }
						
		            i.putExtra(KEY_RESULT, resultCode);
		            context.sendBroadcast(i);
					return;
				}
				
			})).start();

		}
	}

}
