/*
 * Holds the language settings helpers. Locale strings are mapped to their index in a fixed table.
 * The maximum language count is read from the default preferences. Boolean entries are copied from
 * the add_lang preference file into lang_preferences. The indexes of the R.array.langkey entries
 * marked true in lang_preferences are sent through CatsClient. Because of the copy step, languages
 * added in add_lang count in what the send step reads, so updateExtraLanguagePreferences has to
 * run before sendCATSSwitchableLang for the added languages to be sent.
 */
package jp.co.velralio.advop.settings2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import jp.co.velralio.advop.cats.CatsClient;
import jp.co.velralio.advop.flairclient.event.Response;

public class UtilLang {

	private static final String TAG = "Settings2:UtilLang";
	private static final String LANG_PREFNAME = "lang_preferences";
	private static final String ADD_LANG_PREFNAME = "add_lang";

	/** 言語コード順のロケール (R.array.locale と同じ並び) */
	private static final String[] LOCALES = {
		"none", "ja", "en_GB", "en", "fr", "de", "it", "es", "nl", "nb",
		"da", "sv", "pl", "pt", "hu", "cs", "fi", "zh_CN", "zh_TW", "th",
		"ru", "iw", "ar", "el", "ko", "ca", "tr", "pt_BR", "af", "am",
		"be", "bg", "es_US", "et", "fa", "hi", "hr", "in", "lt", "lv",
		"ms", "rm", "ro", "sk", "sl", "sr", "sw", "tl", "uk", "vi",
		"zu"
	};

	/**
	 * ロケール文字列から言語コードを取得する
	 * @return 言語コード、不明な場合は-1
	 */
	public static int getGWCodeByLangCode(String lang) {
		// Linear, exact and case-sensitive match, where the table index is the code: "none" gives
		// 0 and "en" gives 3, while "EN", "en_US" or a null lang give -1.
		for (int i = 0; i < LOCALES.length; i++) {
			if (LOCALES[i].equals(lang)) {
				return i;
			}
		}
		return -1;
	}

	/** 選択可能な最大の言語数 */
	public static int getLangMax(Context context) {
		// Gives 0 when the key has never been stored.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(Util.KEY_LANG_MAX, 0);
	}

	/** 追加言語の情報を lang_preferences に反映する */
	public static void updateExtraLanguagePreferences(Context context) {
		SharedPreferences addPref = context.getSharedPreferences(ADD_LANG_PREFNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = context.getSharedPreferences(LANG_PREFNAME, Context.MODE_PRIVATE).edit();
		for (Map.Entry<String, ?> entry : addPref.getAll().entrySet()) {
			// Entries of any other type are skipped. Keys already in lang_preferences are
			// overwritten, and keys absent from add_lang are left as they are.
			if (entry.getValue() instanceof Boolean) {
				editor.putBoolean(entry.getKey(), (Boolean) entry.getValue());
			}
		}
		// commit writes synchronously, so the copied values are stored before this method returns.
		editor.commit();
	}

	/** 追加言語があるかどうか */
	public static boolean hasExtraLanguage(Context context) {
		// True for any stored entry of any type, even a single false Boolean.
		return !context.getSharedPreferences(ADD_LANG_PREFNAME, Context.MODE_PRIVATE).getAll().isEmpty();
	}

	/**
	 * lang_preferences で選択されている言語をCATSに送る
	 * @return CATSが受け付けたらtrue
	 */
	public static boolean sendCATSSwitchableLang(Context context) {
		SharedPreferences pref = context.getSharedPreferences(LANG_PREFNAME, Context.MODE_PRIVATE);
		String[] keylist = context.getResources().getStringArray(R.array.langkey);
		ArrayList<Integer> codes = new ArrayList<Integer>();
		for (int i = 0; i < keylist.length; i++) {
			// The code sent for a language is its position in R.array.langkey, not its LOCALES
			// index. Keys never stored count as not selected, so an empty file sends an empty
			// array.
			if (pref.getBoolean(keylist[i], false)) {
				codes.add(i);
			}
		}
		int[] langCodes = new int[codes.size()];
		for (int i = 0; i < langCodes.length; i++) {
			langCodes[i] = codes.get(i);
		}
		try {
			Response response = new CatsClient().setSelectLang(langCodes);
			// Any response code other than RESPONSE_OK also gives false; only an IOException is
			// caught.
			return response.getResponseCode() == Response.RESPONSE_OK;
		} catch (IOException e) {
			Log.e(TAG, "failed to set switchable lang.");
			return false;
		}
	}
}
