/*
 * Reacts to a broadcast that carries a language resource map. It turns the map's language code
 * into a Locale, asks for that locale with an ordered SET_LOCALE broadcast, and records in
 * "lang_preferences" which language keys are available and which are selectable. A two-stage state
 * held in SetLanguageReceiver controls the first entry: in WAIT_CATS_1ST_RES an English code only
 * moves the state to WAIT_CATS_2ND_RES, and in WAIT_CATS_2ND_RES the worker thread resets the
 * state, answers with ACTION_MATCHING_LANGUAGE_RES and clears the "uninstall" flag. The pending
 * locale and its timeout are kept by the application's LangTimeOutManager, so a locale already
 * being switched to is not requested again. The preference keys then feed a switchable-language
 * CSV in app storage, which is rebuilt only when its inputs differ from the saved ones.
 */
package jp.co.velralio.advop.settings2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import jp.co.velralio.advop.cats.resources.CheetahLangInfo;
import jp.co.velralio.advop.cats.resources.SelectLang;

public class LangSettingReceiver extends BroadcastReceiver {
	private static final String TAG = "Settings2:LangSettingReceiver";
	/**
	 * Index 0 of the langkey array stands for "none": it always heads the available list, and
	 * getLocale(0) returns null, so it never triggers a switch.
	 */
	private static int INDEX_NONE = 0;
	/**
	 * The resource parts asset starts with six header lines, and the third of them is a
	 * comma-separated language list whose column count is checked against supported_resource_lang.
	 */
	private static int HEADER_LINENUM_ALL = 6;
	private static int HEADER_LINENUM_LANGLIST = 3;
    static final String PREFNAME = "lang_preferences";

	/**
	 * Filled from R.array.langkey; position i in this array is treated as language code i
	 * throughout the class.
	 */
	private String[] mKeylist;
	private int[] mResourcelang;
	/**
	 * Appended as the last quoted field of every generated CSV line, after the count, the indexes
	 * and all localized names.
	 */
	private final String SELECT_END = "[SELECT_END]";

    private static final int RESULT_OK = 0;
    private static final int RESULT_NG = -1;
    private static final String EXTRA_LOCALE = "LOCALE";
    private static final String SET_LOCALE = "com.android.settings.SET_LOCALE";

    private String[] mLocale;
	/**
	 * Milliseconds the worker thread sleeps before it reads the extras and decides on a switch.
	 */
	private static int SWITCH_LANG_WAIT = 500;

	/**
	 * Both fields are shared by onReceive's worker thread; editor is reassigned for the default
	 * preferences (LANG_MAX) and later for lang_preferences.
	 */
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	public static final String ACTION_MATCHING_LANGUAGE_RES = "jp.co.velralio.advop.legacy.MATCHING_LANGUAGE_RES";
	private static final String INTENT_EXTRA_KEY_RESOURCE_OBJECT = "RESOURCE_OBJECT";

	/**
	 * Set on every onReceive and read by the worker thread started there.
	 */
	private Context mContext;
	/**
	 * Result receiver of the ordered SET_LOCALE broadcast, which starts with RESULT_OK. If any
	 * receiver in the chain changes the code, the timer is stopped, which clears the pending
	 * locale so the same locale can be requested again.
	 */
	class LangResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent){
			int ret = getResultCode();
			Log.i(TAG, "langIntent ret = " + ret);
			if( ret != RESULT_OK ){
				((Settings2Application)context.getApplicationContext()).getLangTimeOutManager().stopTimer();
			}
		}
	}

	public LangSettingReceiver() {
		super();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "onReceive : "+ intent.getAction());

		// WAIT_CATS_1ST_RES Check At First Entry
		if( SetLanguageReceiver.getMachineLangState() == SetLanguageReceiver.machineLangState.WAIT_CATS_1ST_RES ){
			CheetahLangInfo cheetahLangInfo = new CheetahLangInfo((HashMap<String, Object>) intent.getSerializableExtra(INTENT_EXTRA_KEY_RESOURCE_OBJECT));
			int langcode = cheetahLangInfo.getLangcode();
			// An English code in the first stage only advances the state: no locale switch and no
			// preference update happen for this broadcast.
			if( langcode == SetLanguageReceiver.LANG_CODE_ENGLISH ){
				// create Resource Parts stage 1st ---> 2nd
				Log.i(TAG, "setMachineLangState 1ST to 2ND");
				SetLanguageReceiver.setMachineLangState(SetLanguageReceiver.machineLangState.WAIT_CATS_2ND_RES);
				return;
			}
		}
		// Common Entry Process, done on a worker thread

		mContext = context;
		// Everything after this runs on a separate thread, so onReceive returns at once; the
		// thread uses the captured context and intent.
		Thread thread = new Thread( new Runnable(){
			@Override
			public void run() {
				// status WAIT_CATS_2ND_RES Check At Second Entry
				if( SetLanguageReceiver.getMachineLangState() == SetLanguageReceiver.machineLangState.WAIT_CATS_2ND_RES ){
					// response intent to LUI to inform setting language has been done.
					SetLanguageReceiver.setMachineLangState(SetLanguageReceiver.machineLangState.DEFAULT);
					Intent responseIntent = new Intent();
					responseIntent.setAction(ACTION_MATCHING_LANGUAGE_RES);
					mContext.sendBroadcast(responseIntent);
					Log.i(TAG, "notify LUI Success");

					// Clear uninstall language flag
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
					SharedPreferences.Editor editor = sp.edit();
					// Writes 0 under "uninstall" in the default preferences once the second-stage
					// response has been sent.
					editor.putInt("uninstall", 0);
					editor.commit();
				}

				//switch language
				try {
					Thread.sleep(SWITCH_LANG_WAIT);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

		        // The resource map is read again from the intent here, independent of the read
		        // done in the first-stage check.
		        CheetahLangInfo cheetahLangInfo = new CheetahLangInfo((HashMap<String, Object>) intent.getSerializableExtra(INTENT_EXTRA_KEY_RESOURCE_OBJECT));

		        //change default language in settings2
		        int langcode = cheetahLangInfo.getLangcode();

		        //Extract From SelectLang2
		        List<SelectLang> selectLang = cheetahLangInfo.getSelectLang2().getArray();
		        List<SelectLang> availableLang = cheetahLangInfo.getAvailableLang().getArray();

		        // The count of selectable languages is stored as LANG_MAX, and is written only
		        // when it differs from the stored value (0 if absent).
		        if (selectLang != null){
		        	int max = selectLang.size();
		        	Log.i(TAG, "select lang max:" + max);

		        	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
		        	int oldMax = sp.getInt("LANG_MAX", 0);

		        	if (max != oldMax){
		        		editor = sp.edit();
		        		editor.putInt("LANG_MAX", max);
		        		editor.commit();
		        	}
		        }

		        Log.i(TAG, "Default Locale : " + Locale.getDefault() + " request Locale: " +  getLocale(langcode));
		        // don't execute requesting none(langcode 0) or same language as current language(Contains re-requesting before end switch)
		        if(getLocale(langcode) != null && !getLocale(langcode).equals(getNowLocale(mContext))){
		        	Log.i(TAG, "Changing Locale. : " + getLocale(langcode).toString());

			        Intent langIntent = new Intent(SET_LOCALE);
			        langIntent.putExtra(EXTRA_LOCALE, getLocale(langcode));
			        LangResultReceiver langResultReceiver = new LangResultReceiver();
			        // Sent as an ordered broadcast so that LangResultReceiver sees the final
			        // result code; the timeout starts at once with the requested locale's string
			        // form.
			        context.sendOrderedBroadcast(langIntent, null, langResultReceiver, null, RESULT_OK, null, null);
			        ((Settings2Application)mContext.getApplicationContext()).getLangTimeOutManager().startTimer(getLocale(langcode).toString());
		        }
//-------------------------------------------------------------------------------------------------------------//

		        if (selectLang != null && availableLang != null){
			        preferences = context.getSharedPreferences(PREFNAME, Context.MODE_PRIVATE);
			        editor = preferences.edit();
		        	String[] langSelectArray = context.getResources().getStringArray(R.array.langkey);
			        // The array position langIndex is the language code compared with each
			        // SelectLang's getL() value.
			        for (int langIndex = 0; langIndex < langSelectArray.length; langIndex++){
			        	String key = langSelectArray[langIndex];
			        	Boolean isLanguageAvailable = false;
			        	//Compare Available sets
			        	for (SelectLang availableItem : availableLang){
			        		if (langIndex == availableItem.getL()){
			        			isLanguageAvailable = true;
			        			break;
			        		}
			        	}
			        	if (isLanguageAvailable){
				        	boolean isLanguageSelectable = false;
				        	//Compare Selectable sets
				        	for (SelectLang selectableItem : selectLang){
				        		if (langIndex == selectableItem.getL()){
				        			isLanguageSelectable = true;
				        			break;
				        		}
				        	}
				        	//Check Setting Status
			        		if (preferences.contains(key) && preferences.getBoolean(key,false) != isLanguageSelectable){
			        			editor.putBoolean(key,isLanguageSelectable);
			        			editor.commit();
			        			// Index 0 has no locale, so it is logged as "none" instead of
			        			// calling toString on null.
			        			if (langIndex != 0)
				        			Log.i(TAG, "edit available language param:[" + getLocale(langIndex).toString() + "=" + isLanguageSelectable + "]");
			        			else
				        			Log.i(TAG, "edit available language param:[none=" + isLanguageSelectable + "]");
			        		}else if (!preferences.contains(key)){
			    	        	editor.putBoolean(key,isLanguageSelectable);
			    	        	editor.commit();
			    	        	if (langIndex != 0)
				        			Log.i(TAG, "create available language param:[" + getLocale(langIndex).toString() + "=" + isLanguageSelectable + "]");
			    	        	else
				        			Log.i(TAG, "create available language param:[none=" + isLanguageSelectable + "]");
			        		}
				        }else{
				        	//Language had become Not Available
				        	//Delete Setting Info
				        	if (preferences.contains(key)){
					        	// Removing the key is what drops the language from the available
					        	// list that createResourceStringSwitchableLang builds with
					        	// contains().
					        	editor.remove(key);
					        	editor.commit();
				        	}
				        }
			        }
		        	// create switchable language list
	            	createResourceStringSwitchableLang(context);
		        }
			}
		});
		thread.start();
	}

	// at the end switch, this method return requesting language
	private Locale getNowLocale(Context context)
	{
		// confirm timeout
		((Settings2Application)context.getApplicationContext()).getLangTimeOutManager().checkSettingLocale();
		// checkSettingLocale first clears the pending request if the default locale already
		// matches it. If a request remains, its string is parsed with '_' replaced by '-', e.g.
		// "en_GB" becomes tag "en-GB"; otherwise the default locale is returned.
		Locale retLocale = Locale.getDefault();

		String reqLocale = ((Settings2Application)context.getApplicationContext()).getLangTimeOutManager().getSettingLocale();
		if (!"".equals(reqLocale)){
			Log.i(TAG, "Default(changing) Locale: " + reqLocale);
			retLocale = Locale.forLanguageTag(reqLocale.replace('_', '-'));
		}
		return retLocale;
	}

	//change language from integer value of langcode
	private Locale getLocale(int lang){
		Locale langLocale ;
		// Code 0 maps to null ("none"), and any code without a case falls back to "en", e.g. 99
		// gives Locale("en").
		switch(lang){
		case 1:		//ja
			langLocale = new Locale("ja");
			break;
		case 2:		//en_GB
			langLocale = new Locale("en","GB");
			break;
		case 3:		//en
			langLocale = new Locale("en");
			break;
		case 4:		//fr
			langLocale = new Locale("fr");
			break;
		case 5:		//de
			langLocale = new Locale("de");
			break;
		case 6:		//it
			langLocale = new Locale("it");
			break;
		case 7:		//es
			langLocale = new Locale("es");
			break;
		case 8:		//nl
			langLocale = new Locale("nl");
			break;
		case 9:		//nb
			langLocale = new Locale("nb");
			break;
		case 10:		//da
			langLocale = new Locale("da");
			break;
		case 11:		//sv
			langLocale = new Locale("sv");
			break;
		case 12:		//pl
			langLocale = new Locale("pl");
			break;
		case 13:		//pt
			langLocale = new Locale("pt");
			break;
		case 14:		//hu
			langLocale = new Locale("hu");
			break;
		case 15:		//cs
			langLocale = new Locale("cs");
			break;
		case 16:		//fi
			langLocale = new Locale("fi");
			break;
		case 17:		//zh_CN
			langLocale = new Locale("zh","CN");
			break;
		case 18:		//zh_TW
			langLocale = new Locale("zh","TW");
			break;
		case 19:		//th
			langLocale = new Locale("th");
			break;
		case 20:		//ru
			langLocale = new Locale("ru");
			break;
		case 21:		//iw
			langLocale = new Locale("iw");
			break;
		case 22:		//ar
			langLocale = new Locale("ar");
			break;
		case 23:		//el
			langLocale = new Locale("el");
			break;
		case 24:		//ko
			langLocale = new Locale("ko");
			break;
		case 25: 		//ca
			langLocale = new Locale("ca");
			break;
		case 26:		//tr
			langLocale = new Locale("tr");
			break;
		case 27:		//pt_BR
			langLocale = new Locale("pt","BR");
			break;
		case 28:		//af
			langLocale = new Locale("af");
			break;
		case 29:		//am
			langLocale = new Locale("am");
			break;
		case 30:		//be
			langLocale = new Locale("be");
			break;
		case 31:		//bg
			langLocale = new Locale("bg");
			break;
		case 32:		//es_US
			langLocale = new Locale("es","US");
			break;
		case 33:		//et
			langLocale = new Locale("et");
			break;
		case 34:		//fa
			langLocale = new Locale("fa");
			break;
		case 35:		//hi
			langLocale = new Locale("hi");
			break;
		case 36:		//hr
			langLocale = new Locale("hr");
			break;
		case 37:		//in
			langLocale = new Locale("in");
			break;
		case 38:		//lt
			langLocale = new Locale("lt");
			break;
		case 39:		//lv
			langLocale = new Locale("lv");
			break;
		case 40:		//ms
			langLocale = new Locale("ms");
			break;
		case 41:		//rm
			langLocale = new Locale("rm");
			break;
		case 42:		//ro
			langLocale = new Locale("ro");
			break;
		case 43:		//sk
			langLocale = new Locale("sk");
			break;
		case 44:		//sl
			langLocale = new Locale("sl");
			break;
		case 45:		//sr
			langLocale = new Locale("sr");
			break;
		case 46:		//sw
			langLocale = new Locale("sw");
			break;
		case 47:		//tl
			langLocale = new Locale("tl");
			break;
		case 48:		//uk
			langLocale = new Locale("uk");
			break;
		case 49:		//vi
			langLocale = new Locale("vi");
			break;
		case 50:		//zu
			langLocale = new Locale("zu");
			break;
		case 0:		//none
			langLocale = null;
			break;
		default:		//other
			langLocale = new Locale("en");
			break;
		}
		return langLocale;
	}

	/**
	 * Create the resource parts CSV: each line of the asset CSV (after the header)
	 * is extended with the switchable language list and the language names
	 * localized for every supported resource language.
	 *
	 * @param context	context
	 */
	private void createResourceStringSwitchableLang(Context context) {
		int total_langnum = 0;
		ArrayList<String> slanglist = new ArrayList<String>();
		ArrayList<String> availables = new ArrayList<String>();

        SharedPreferences pref = context.getSharedPreferences("lang_preferences", Context.MODE_PRIVATE);

    	mKeylist = context.getResources().getStringArray(R.array.langkey);

		mResourcelang = context.getResources().getIntArray(R.array.supported_resource_lang);

    	// create available list
      	availables.add(String.valueOf(INDEX_NONE));
    	// Starts at 1 because index 0 was already added; e.g. if only keys 2 and 4 exist in
    	// lang_preferences, the list is [0, 2, 4].
    	for(int i=1;i<mKeylist.length;i++) {
    		if(pref.contains(mKeylist[i])) {
    	      	availables.add(String.valueOf(i));
    		}
    	}

		// compare available list
    	// return true if equal available list and 's switch lang list'
		if(isEqualResourceParts(context,availables) == true) {
			Log.i(TAG,"Resource parts has been already created.");
			return;
		}

		try {
	    	// Saved as List.toString(), e.g. "[0, 2, 4]", which is the exact string
	    	// isEqualResourceParts compares on the next run.
	    	PrintWriter pw = new PrintWriter(context.openFileOutput("prefs_switchablelist.csv",Context.MODE_PRIVATE));
	    	pw.println(availables.toString());
	    	pw.close();
		} catch(IOException e) {
			Log.e(TAG,"IOException: prefs_switchablelist.csv");
			return;
		}

		// slanglist begins with the count and then the indexes, e.g. "3", "0", "2", "4".
		slanglist.add(String.valueOf(availables.size()));
		slanglist.addAll(availables);
		try {
			AssetManager assetManager = context.getResources().getAssets();
			InputStreamReader isr = new InputStreamReader(assetManager.open("prefs_resource_parts.csv"));
			BufferedReader r = new BufferedReader(isr);
			// Consumes all six header lines so that the later read loop starts at the first data
			// line; only the third line is parsed.
			for(int i=0; i<HEADER_LINENUM_ALL; i++) {
				if(i + 1 == HEADER_LINENUM_LANGLIST) {
					String csvLangList = r.readLine();
					String delm = ",";
					String[] col = csvLangList.split(delm, 0);
					total_langnum = col.length;
				} else {
					r.readLine();
				}
			}
			// check csv lang list num
			if(total_langnum != mResourcelang.length) {
				Log.e(TAG,"Unexpected Resource Header Lang List!");
			}

			// add target langname
			for(int i=0; i<mResourcelang.length; i++) {
				slanglist.addAll(getSelectItemStringList(context, availables, mResourcelang[i]));
	    	}
			slanglist.add(SELECT_END);

			// Create string(Language) for each Key's mapped
			PrintWriter pw = new PrintWriter(context.openFileOutput("prefs_resource_parts.csv",Context.MODE_PRIVATE));
	    	Iterator<String> it = slanglist.iterator();
	    	// Each item is quoted and joined with commas, e.g. "3","0","2","4",...,"[SELECT_END]".
	    	StringBuffer strbuf = new StringBuffer();
	    	while (it.hasNext()) {
	    		strbuf.append('"' + it.next() + '"');
	    		if (it.hasNext()) {
	    			strbuf.append(",");
	    		}
	    	}

			// Matching Fixed Keydata with Target String(Language)
	    	String line;
			// Every remaining asset line gets the same quoted suffix.
			while( (line=r.readLine()) != null ) {
		    	pw.println(line + "," + strbuf.toString());
			}
	    	pw.close();
	    	r.close();

	    	// Create Version File
			Log.i(TAG,"Create Version File");
			// The version file is written only after the CSV has been written completely.
			PrintWriter vfpw = new PrintWriter(context.openFileOutput("prefs_resource_parts.version",Context.MODE_PRIVATE));
			vfpw.println("4");
			vfpw.close();

		} catch(IOException e) {
			Log.e(TAG,"IOException: prefs_resource_parts.csv");
			return;
		}
		return;
	}

	/**
	 * Check that is equal resource parts
	 *
	 * @param Context	context:
	 * @param ArrayList<String>	alist:
	 * @return true/false	result
	 */
	private boolean isEqualResourceParts(Context context, ArrayList<String> alist) {
		// All three checks always run, and any mismatch, missing file or read error makes the
		// result false.
		boolean ret = true;
		String filename = "prefs_resource_parts.csv";

		// Check Available List
		try {
			FileInputStream fis = context.openFileInput("prefs_switchablelist.csv");
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			// The saved first line must equal the current list's toString() exactly, including
			// brackets and spacing.
			if(alist.toString().equals(br.readLine()) == false) {
				ret = false;
			}
			br.close();
		} catch(FileNotFoundException e) {
			Log.e(TAG,"Not found prefs_switchablelist.csv");
			ret = false;
		} catch(IOException e) {
			Log.e(TAG,"IOException prefs_switchablelist.csv");
			ret = false;
		}

		// Check file exist
		try {
			FileInputStream rps = context.openFileInput(filename);
			if( rps != null ) {
				rps.close();
			}
		} catch(FileNotFoundException e) {
			Log.e(TAG,"Not found " + filename);
			ret = false;
		} catch(IOException e) {
			Log.e(TAG,"IOEx can't close" + filename);
			ret = false;
		}

		// Check version match
		try {
			FileInputStream fis = context.openFileInput("prefs_resource_parts.version");
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			if("4".equals(br.readLine()) == false) {
				ret = false;
			}
			br.close();
		} catch(FileNotFoundException e) {
			Log.e(TAG,"Not found prefs_resource_parts.version");
			ret = false;
		} catch(IOException e) {
			Log.e(TAG,"IOException prefs_resource_parts.version");
			ret = false;
		}
		return ret;
	}

	private List<String> getSelectItemStringList(Context context, List<String> availables, int langcode) {
		ArrayList<String> ret = new ArrayList<String>();
		Locale defaultConfigLocale;
		String[] langname;

		// change language temporarily
		Configuration config = context.getResources().getConfiguration();
		defaultConfigLocale = config.locale;
		config.locale = getLocale(langcode);
		context.getResources().updateConfiguration(config, null);

		langname = context.getResources().getStringArray(R.array.langname);
		for(int i=0; i<availables.size(); i++) {
			// Each available entry is a decimal string index into langname, e.g. "4" selects
			// langname[4].
			ret.add(langname[Integer.valueOf(availables.get(i))]);
		}

		// set default language
		config.locale = defaultConfigLocale;
		context.getResources().updateConfiguration(config, null);

		return ret;
	}
}
