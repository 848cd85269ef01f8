/*
 * Holds shared constants for preference keys, intent actions and value ranges, along with static
 * helpers. The helpers test permission bits, read and write whole text files, and build a hardware
 * identification string from single-line system files. They also detect the fax option from a
 * sticky broadcast and tell whether the machine is the MFP model from a stored machine type.
 */
package jp.co.velralio.advop.settings2;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class Util {

	/** IsOnlyASCII関連 */
	public static final String PASSWORD_MODE = "IS_ONLY_ASCII";
	public static final String PASSWORD_MODE_FALSE = "all";
	public static final String PASSWORD_MODE_TRUE = "onlyascii";
	public static final String PASSWORD_MODE_PREFERENCE = "password_mode";

	public static final String EXTRA_ENBLE = "ENABLE";
	/**
	 * Both aliases equal EXTRA_ENBLE, and KEY_ENABLE and PREFKEY_BACKKEY hold the same "ENABLE"
	 * text, so all of these extras and keys share one name.
	 */
	public static final String INTENT_ACTION_EXTRA_KEY_ENABLE = EXTRA_ENBLE;
	public static final String INTENT_ACTION_EXTRA_BACKKEY_ENABLE = EXTRA_ENBLE;

	public static final String CLEAR_MAP = "CLEAR_MAP";
	public static final String LAYOUT_MAP = "LAYOUT_MAP";
	public static final String SUPPRESS_SLEEP = "SUPPRESS_SLEEP";
	public static final String BOOT_MODE = "BOOT_MODE";
	public static final String SD_SLOT_INFO = "SD_SLOT_INFO";
	public static final boolean SD_SLOT_INFO_DEFAULT = true;
	public static final String USB_SLOT_INFO = "USB_SLOT_INFO";
	public static final boolean USB_SLOT_INFO_DEFAULT = true;

	public static final boolean DEFAULT_BOOT_MODE = true;

	/** サービスマン専用機能 */
	public static final String CLEAR_CACHE_key 			= "CLEAR_CACHE";
	public static final String CLEAR_COOKIES_key 		= "CLEAR_COOKIES";
	public static final String CLEAR_HISTORY_key 		= "CLEAR_HISTORY";

	/** Shared Preference */
	public static final String SHAREDPREFERENCE_SET = "set";
	public static final String SHAREDPREFERENCE_WORLD_READ = "world_read_shared";

	/**
	 * 指定されたBitが立っているかチェックする
	 */
	public static Boolean compareBit(int bit, int cerSetting, int cerState, int isCerSettingNum, int iscerStateNum) {
		// Each side starts as true, so a mode value other than 0, 1 or 2 leaves that side
		// unchecked.
		Boolean isCerSetting = true;
		Boolean iscerState = true;

		// Mode 0 passes when at least one bit of the mask is clear, mode 1 passes only when every
		// bit of the mask is set, and mode 2 always passes. For example, with bit 2, setting 3 in
		// mode 1 passes since 3&2 is 2.
		if (isCerSettingNum == 0) {
			isCerSetting = ((cerSetting & bit) != bit);
		} else if (isCerSettingNum == 1) {
			isCerSetting = ((cerSetting & bit) == bit);
		} else if (isCerSettingNum == 2) {
			isCerSetting = ((cerSetting & bit) != bit) || ((cerSetting & bit) == bit);
		}

		// The state value uses the same mode rules. For example, with bit 2, state 0 in mode 0
		// passes since 0&2 is not 2, so together with the example above the result is true.
		if (iscerStateNum == 0) {
			iscerState = ((cerState & bit) != bit);
		} else if (iscerStateNum == 1) {
			iscerState = ((cerState & bit) == bit);
		} else if (iscerStateNum == 2) {
			iscerState = ((cerState & bit) != bit) || ((cerState & bit) == bit);
		}

		// The result is true only when both the setting check and the state check pass.
		if (isCerSetting && iscerState) {
			return true;
		}
		else {
			return false;
		}
	}

    /**
     * These are single-bit masks, powers of two from 1 up to 256, so they can be combined with OR
     * and passed to compareBit as one mask.
     */
    static class Bit {
    	/** 機械管理者のbit */
    	static final int BIT_MACHINE_ADMIN = 1<<0;
    	/** ユーザ管理者のbit */
    	static final int BIT_USER_ADMIN = 1<<1;
    	/** 文書管理者のbit */
    	static final int BIT_DOCUMENT_ADMIN = 1<<2;
    	/** ネットワーク管理者のbit */
    	static final int BIT_NWTWORK_ADMIN = 1<<3;
    	/** ユーザのログイン認証bit(ログインの有効／無効) */
    	static final int BIT_AUTH_USER = 1<<4;

    	/** スーパーユーザのbit */
    	static final int BIT_SUPER = 1<<5;
    	/** サービスマンのbit */
    	static final int BIT_SERVICE = 1<<6;
     	/** ゴーストモードのbit (リコーCHEETAHサービス)*/
		static final int BIT_CHEETAH_SERVICE = 1<<7;

		/** デザイナのbit (リコーCHEETAHサービスの中身)*/
		static final int BIT_DESIGNER = 1<<8;

    }

    /** SystemMessage Toll Hide Intent Key */
    public static final String INTENT_REQUEST_SYSMSGTIME = "jp.co.velralio.advop.settings2.REQUEST_SYSMESSAGE_TIME";
    public static final String INTENT_NOTIFY_SYSMSGTIME = "jp.co.velralio.advop.settings2.NOTIFY_SYSMESSAGE_TIME";
    public static final String INTENT_EXTRA_SYSMSGTIME_SHOW = "show";
    public static final String INTENT_EXTRA_SYSMSGHIDE = "hide";

    /**
     * 構成ファイルパス
     */
    static class Path {
	    static String DATAPATH = "/ricoh/";
	    /**
	     * This is evaluated once, when Path is first loaded, and does not follow later storage
	     * changes.
	     */
	    static String SDPATH = (Environment.getExternalStorageDirectory().getPath() + "/");
    }

    /**
     * 構成ファイル種別
     */
    static class FileType {
	    static final String TXT = "txt";
	    static final String RECORD = "RECORD";
    }

    /** SystemMessage Tool Hide Time */
    public static final String PREFKEY_SYSMSG_SHOW_TIME = "sysmsg_show_time";	//システムメッセージの表示時間
    public static final String PREFKEY_SYSMSG_HIDE_TIME = "sysmsg_hide_time";	//システムメッセージの非表示時間

    /**
     * Each default lies inside its range: show time 4000 within 1800 to 6000, and hide time 2000
     * within 800 to 3000.
     */
    public static final int SYSMSG_SHOW_TIME_DEFAULT = 4000;
    public static final int SYSMSG_SHOW_TIME_MAX     = 6000;
    public static final int SYSMSG_SHOW_TIME_MIN     = 1800;
    public static final int SYSMSG_HIDE_TIME_DEFAULT = 2000;
    public static final int SYSMSG_HIDE_TIME_MAX     = 3000;
    public static final int SYSMSG_HIDE_TIME_MIN     = 800;
    public static final int SYSMSG_INTERVAL = 200;

    /** パッケージ名：ヘルプサービス */
    public static final String PACKAGE_NAME_HELPSERVICE = "jp.co.velralio.advop.helpservice";

    public static final String KEY_ENABLE         = "ENABLE";
    public static final String KEY_DB_UPDATED     = "DB_UPDATED";
    /** CopyBar用 表示言語の最大数 */
    public static final String KEY_LANG_MAX       = "LANG_MAX";
    /** 戻るキー有効／無効設定 */
    public static final boolean DEFAULT_BACKKEY = true;
    public static final String PREFKEY_BACKKEY = "ENABLE";

	/** ヘルプサービス使用可能設定の設定キー */
	public static final String KEY_HELPSERVICE_AVAILABILITY     = "HELPSERVICE_AVAILAVILITY";
	/** 戻るキー有効／無効のブロードキャスト通知 */
	public static final String NOTIFY_BACKKEY_ENABLE		= "jp.co.velralio.advop.settings2.GET_ENABLE_BACKKEY";

	/** ACL機能権限有無の設定キー */
	public static final String KEY_ACL_SETTINGS_ENABLE = "ACL_SETTINGS_ENABLE";

	/** 後方互換・ファイルサービス機能のカスタマイズfor 操作部ブラウザ */
	public static final String USER_CUSTOMIZE = "USER_CUSTOMIZE";
	/** 後方互換・ファイルサービス機能のカスタマイズ(デフォルト) */
	public static final String PREFKEY_USER_CUSTOMIZE_DEF = "userCustomize";
	public static final String USER_CUSTOMIZE_DEF_ON  = "on";
	public static final String USER_CUSTOMIZE_DEF_OFF  = "off";
	/** 後方互換・ファイルサービス機能のカスタマイズ 値取得のブロードキャスト通知受信 */
	public static final String INTENT_ACTION_GET_USER_CUSTOMIZE    = "jp.co.velralio.advop.settings2.GET_USER_CUSTOMIZE";
	/** 後方互換・ファイルサービス機能のカスタマイズ(ON/OFF)のブロードキャスト通知受信 */
	public static final String INTENT_ACTION_SET_USER_CUSTOMIZE    = "jp.co.velralio.advop.settings2.SET_USER_CUSTOMIZE";
	/** 後方互換・ファイルサービス機能のカスタマイズ(ON/OFF)の変更通知のブロードキャスト送信 */
	public static final String INTENT_ACTION_NOTIFY_USER_CUSTOMIZE = "jp.co.velralio.advop.settings2.NOTIFY_USER_CUSTOMIZE";

	/** スマートアシスト利用者可否の設定キー */
	public static final String KEY_SMARTASSIST_USER_VISIBILITY = "SMARTASSIST_USER_VISIBILITY";

	/**
	 * Accepted MTU sizes run from 1280 to 1500, and the default of 1500 sits at the top of that
	 * range.
	 */
	public static final int MTU_SIZE_MAX     = 1500;
	public static final int MTU_SIZE_MIN     = 1280;
	public static final String MTU_SIZE_PREFKEY = "mtu_size_key";

	/**
	 * The enable flag is stored as a string in which "0" means enabled and "1" means disabled.
	 * DEFAULT_MTU_ENABLE "1" therefore agrees with DEFAULT_MTU_ENABLE_BOOLEAN false.
	 */
	public static final String MTU_ENABLE = "0";
	public static final String MTU_DISABLE = "1";
	public static final String MTU_ENABLE_PREFKEY = "mtu_enable_key";

	public static final boolean DEFAULT_MTU_ENABLE_BOOLEAN = false;
	public static final String DEFAULT_MTU_ENABLE = "1";
	public static final int DEFAULT_MTU_SIZE = 1500;

	/**
	 * These paths are relative and not final, so a caller must resolve them against a base
	 * directory.
	 */
	public static String MTU_ENABLE_FILE = "ricoh/mtu.txt";
	public static String MTU_SIZE_FILE = "ricoh/mtusize.txt";

	private static final String FILE_PCB_MAKER      = "/sys/devices/platform/mfppanel_power/log_pcb";
	private static final String PCB_RICOH           = "PCB_R";
	private static final String PCB_NEC             = "PCB_N";
	private static final String DISP_PCB_RICOH      = "R";
	private static final String DISP_PCB_NEC        = "N";

	private static final String FILE_LCD_SIZE      = "/sys/devices/platform/mfppanel_power/log_lcd";
	private static final String LCD_SIZE_10        = "LCD_10";
	private static final String LCD_SIZE_7         = "LCD_7";
	private static final String DISP_LCD_SIZE_10   = "1";
	private static final String DISP_LCD_SIZE_7    = "2";
	private static final String FILE_LCD_MAKER     = "/sys/devices/platform/mfppanel_power/lcd_maker";
	private static final String FILE_MINI_LCD_MAKER     = "/sys/devices/platform/mfppanel_power/mini_lcd_maker";
	private static final String FILE_EMMC_VERSION     = "/sys/block/mmcblk0/device/version";


	public static String readFile(File file){
		// Lines are joined with their terminators dropped, so a file holding "a", newline, "b"
		// returns "ab".
		StringBuffer sb = new StringBuffer();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			String line = br.readLine();
			while(line != null){
				sb.append(line);
				line = br.readLine();
			}
			br.close();
		} catch (IOException e) {
			// Any read failure returns the empty string, which callers cannot tell apart from an
			// empty file.
			return "";
		}
		return sb.toString();
	}

	/**
	 * Replaces the file's contents with str in the platform default charset. Returns false on any
	 * I/O failure, after trying to close the writer.
	 */
	public static boolean writeFile(File file,String str){
		BufferedWriter bw = null;
		try {
			bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
			bw.write(str);
			bw.close();
		} catch (IOException e) {
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException ignored) {
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * Builds one string from four parts in a fixed order: LCD size code, LCD maker, eMMC version
	 * and PCB code. For example, size "LCD_10" and PCB "PCB_N" give "1", then maker, then version,
	 * then "N".
	 */
	public static String getLcdInfo() {
		//LCDSIZE
		String lcdsize = getFileData(FILE_LCD_SIZE);
		String dispLcdSize = null;
		if (LCD_SIZE_7.equals(lcdsize)) {
			dispLcdSize = DISP_LCD_SIZE_7;
		} else if(LCD_SIZE_10.equals(lcdsize)) {
			dispLcdSize = DISP_LCD_SIZE_10;
		}

		//LCDMAKER
		String lcdmaker;
		// A 7-inch panel reads the mini maker file; any other or unknown size reads the main maker
		// file.
		if (DISP_LCD_SIZE_7.equals(dispLcdSize)) {
			lcdmaker = getFileData(FILE_MINI_LCD_MAKER);
		} else {
			lcdmaker = getFileData(FILE_LCD_MAKER);
		}

		//EMMC
		String emmcversion = getFileData(FILE_EMMC_VERSION);

		//PCB
		String pcb = null;
		String logPCB = getFileData(FILE_PCB_MAKER);
		if (PCB_NEC.equals(logPCB)) {
			pcb = DISP_PCB_NEC;
		} else if (PCB_RICOH.equals(logPCB)) {
			pcb = DISP_PCB_RICOH;
		}

		Log.i("getLcdInfo", " size:" + dispLcdSize + " LCD maker:" + lcdmaker + " eMMC:" + emmcversion + " PCB:" + pcb);

		// An unrecognized size or PCB value stays null and appears as the text "null", while an
		// unreadable file contributes "-1".
		String size_maker = dispLcdSize + lcdmaker + emmcversion + pcb;

		return size_maker;
	}

	/**
	 * Returns only the first line of the file. It yields "-1" when the file cannot be opened or
	 * read, and null when the file is empty, because readLine returns null there.
	 */
	private static String getFileData(String filepath){
		File file = new File(filepath);

		String result = "-1";
		FileInputStream fis = null;
		InputStreamReader isr = null;
		BufferedReader br = null;

		try {
			fis = new FileInputStream(file);
			isr = new InputStreamReader(fis);
			br = new BufferedReader(isr);

			result = br.readLine();

		} catch (FileNotFoundException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();

		} finally {
			// The streams are closed from the outermost wrapper inward, and the finally block runs
			// whether or not reading succeeded.
			try {
				if(br != null) br.close();
				if(isr != null) isr.close();
				if(fis != null) fis.close();

			} catch (IOException e2) {
				e2.printStackTrace();
			}
		}
		return result;
	}

	private static final String ACTION_BOOT_SHORTCUT =
			"jp.co.velralio.advop.legacyappmanager.action.BOOT_SHORTCUT";
	/**	ファクス・キー */
	private static final String FAX_KEY = "4";
	/** ファクスコネクト・キー */
	private static final String FAX_CONNECT_KEY = "10";

    /**
     * FAXの機能（オプション）が有効か否かを判定する。
     *
     * @param context Context
     * @return FAXの機能が有効の場合、true
     */
	public static boolean hasFax(Context context) {

		// Registering a null receiver does not subscribe; it only returns the current sticky
		// intent for this action, or null if there is none.
		IntentFilter filter = new IntentFilter(ACTION_BOOT_SHORTCUT);

		Intent intent = context.registerReceiver(null, filter);

		// With no sticky broadcast, the fax option counts as absent.
		if (intent != null) {

			Boolean isStarted_FAX = null;
			Boolean isStarted_FAX_CONNECT = null;

			if (intent.getExtras() != null) {

				// The extras are keyed by the strings "4" (fax) and "10" (fax connect). An absent
				// key leaves its flag null, which the check below treats as false.
				if (intent.getExtras().get(FAX_KEY) != null) {
					isStarted_FAX = (Boolean)intent.getExtras().get(FAX_KEY);
				}

				if (intent.getExtras().get(FAX_CONNECT_KEY) != null) {
					isStarted_FAX_CONNECT = (Boolean)intent.getExtras().get(FAX_CONNECT_KEY);
				}
			}

			// Either the fax flag or the fax connect flag being true is enough to report the fax
			// option.
			if ((isStarted_FAX != null && isStarted_FAX) ||
				(isStarted_FAX_CONNECT != null && isStarted_FAX_CONNECT)) {

				return true;
			}
		}

		return false;
	}
	public static boolean isMFPModel(Context context) {
		// The key "machine_type" in "sysconfig" reads -1 when absent. The result is true for any
		// stored type other than Settings2Receiver.MACHINE_TYPE_LP.
		SharedPreferences sharedPreferences = context.getSharedPreferences("sysconfig", Context.MODE_PRIVATE);
		int machineType = sharedPreferences.getInt("machine_type", -1);
		boolean result = (machineType!=Settings2Receiver.MACHINE_TYPE_LP);
		return result;
	}
}
