/*
 * Reads three disable flags, for Wi-Fi, Wi-Fi Direct and Bluetooth, from a content provider,
 * combines them into a bitmask, and derives per-item enabled flags from a resource array of binary
 * masks. getInstance builds the single instance on its first call and returns that same instance
 * afterwards, so the static state is filled once and later provider changes are not read again.
 */
package jp.co.velralio.advop.settings2;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

/**
 * 
 * 機能の有効/無効の状態を管理するクラス
 *
 */
public class FunctionInfo {
	private static final String TAG = "settings2:FuncInfo";

	private static final String DATA_KEY = "key";
	private static final String DATA_VALUE = "value";
	private static final String DATA_KEY_WIFI = "wifi_disable";
	private static final String DATA_KEY_WIFI_DIRECT = "wifi_direct_disable";
	private static final String DATA_KEY_BLUETOOTH = "bluetooth_disable";
	private static final Uri CONTENT_URI = Uri.parse("content://jp.co.velralio.advop.settings2.settings2provider/data");

	/** 機能定義 **/
	public static final int  FUNC_WIFI = 0X01;
	public static final int  FUNC_WIFI_DIRECT = 0X02;
	public static final int  FUNC_BLUETOOTH = 0X04;

	/** 機能の状態が格納されたインスタンス **/
	private static FunctionInfo mInstance = null;

	/** 機能状態格納用領域 **/
	private static int mFuncDisable = 0;
	/** 項目ごとの有効/無効 **/
	private static boolean[] mItemEnable = null;


	/**
	 * インスタンス取得
	 * <P>
	 * FunctionInfoのインスタンスを取得する
	 * </P>
	 * @param context 
	 * @return インスタンス
	 */
	public static synchronized FunctionInfo getInstance(Context context) {
		if (null == mInstance) {
			mInstance = new FunctionInfo(context);
		}
		return mInstance;
	}

	/**
	 * 項目有効
	 * <P>
	 * 項目が有効かどうかを判定する
	 * </P>
	 * @param itemNum 
	 * @return true 有効 false 無効
	 */
	public boolean isItemEnabled(int itemNum) {
		// itemNum indexes R.array.funcInfo; an index outside that array throws
		// ArrayIndexOutOfBoundsException.
		return mItemEnable[itemNum];
	}

	/**
	 * 機能有効
	 * <P>
	 * 機能が有効かどうかを判定する
	 * </P>
	 * @param func 
	 * @return true 有効 false 無効
	 */
	public boolean isFuncEnabled(int func) {
		// true:有効、false:無効
		boolean result = true;

		// 機能が無効なら、falseを返す
		if ((mFuncDisable & func) > 0) {
			// False if any bit of func is disabled, e.g. func 0x05 with only Bluetooth disabled
			// gives 0x05 & 0x04 = 0x04.
			result = false;
		}
		return result;
	}

	/**
	 * FunctionInfo
	 * <P>
	 * コンストラクタ
	 * </P>
	 * @param context 
	 */
	@SuppressWarnings("deprecation")
	private FunctionInfo(Context context) {

		// A flag missing from the provider leaves its bit clear, so that function counts as
		// enabled.
		if (isDisabled(context, DATA_KEY_WIFI)) {
			mFuncDisable |= FUNC_WIFI;
		}
		if (isDisabled(context, DATA_KEY_WIFI_DIRECT)) {
			mFuncDisable |= FUNC_WIFI_DIRECT;
		}
		if (isDisabled(context, DATA_KEY_BLUETOOTH)) {
			mFuncDisable |= FUNC_BLUETOOTH;
		}
		Log.i(TAG,"FunctionInfo mFuncDisable:" + Integer.toHexString(mFuncDisable));

		// 無効にするItemを設定する
		String[] function = context.getResources().getStringArray(R.array.funcInfo);
		// One flag per array entry; entries are binary strings, e.g. "011" parses to 3 (Wi-Fi plus
		// Wi-Fi Direct), and the item is disabled if any of its bits is disabled. A non-binary
		// entry makes parseInt throw NumberFormatException.
		mItemEnable = new boolean[function.length];
		for(int j=0; j<function.length; j++)
		{
			// 文字列を2進数の整数値に変換する
			int itemFuncs = Integer.parseInt(function[j], 2);
			// 機能のItemが無効の場合
			if ((mFuncDisable & itemFuncs) > 0) {
				mItemEnable[j] = false;
			} else {
				mItemEnable[j] = true;
			}
		}
		Log.d(TAG,"FunctionInfo mItemEnable:" + mItemEnable);
	}

	/**
	 * FunctionInfo
	 * <P>
	 * コンストラクタ
	 * </P>
	 */
	private FunctionInfo () {}

	/**
	 * 機能無効判定
	 * <P>
	 * 機能が無効かどうかを設定データから取得する
	 * </P>
	 * @param context 
	 * @param key
	 * @return true 無効 false 有効
	 */
	private boolean isDisabled (Context context, String key) {
		boolean disabled = false;
		Cursor cursor = null;
		try {
			// Matches the key column with LIKE against the key and reads the value column of the
			// first row only.
			cursor = context.getContentResolver().query(CONTENT_URI, null, DATA_KEY + " LIKE '" + key + "'", null, null);
			if (null !=  cursor) {
				if (cursor.moveToFirst()) {
					String valueString = cursor.getString(cursor.getColumnIndex(DATA_VALUE));
					// Boolean.valueOf is true only for "true" in any letter case; any other text
					// or null means enabled.
					disabled = Boolean.valueOf(valueString);
				} else {
					Log.w(TAG, "isDisabled record[key:" + key + "] is not exists.");
				}
			} else {
				Log.e(TAG, "isDisabled cursor is null. key:" + key);
			}
		} finally {
			// The cursor is closed even when the query or the read throws.
			if (cursor != null)
				cursor.close();
		}
		return disabled;
	}
}
