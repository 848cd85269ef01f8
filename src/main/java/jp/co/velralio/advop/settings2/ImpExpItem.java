/*
 * Lists the settings that take part in import and export, each with a fixed preference id, a
 * display name from a string resource, a binary flag and a machine-settings flag. contains and
 * convIdToEnum map an id back to its constant by scanning all values, so declaration order does
 * not matter and ids need not be sequential, as 51505 sitting before 51503 shows.
 */
package jp.co.velralio.advop.settings2;

import android.content.Context;

/**
 * import export項目定義
 *
 */
public enum ImpExpItem {
	/** 起動モード */
	BOOT_MODE {
		@Override
		String getItemName(Context context) {
			return context.getString(R.string.setting2_title_boot);
		}

		@Override
		int getPreferenceId() {
			// Ids must stay unique: both lookups stop at the first constant with a matching id.
			return 51501;
		}

		@Override
		int isBinary() {
			// Every constant returns 0 here.
			return 0;
		}

		@Override
		boolean isMacineSettings() {
			return true;
		}
	},
	/** SDカード 挿入口の設定 */
	SD_SLOT_ENABLE {
		@Override
		String getItemName(Context context) {
			return context.getString(R.string.setting2_title_sdslot);
		}

		@Override
		int getPreferenceId() {
			return 51502;
		}

		@Override
		int isBinary() {
			return 0;
		}

		@Override
		boolean isMacineSettings() {
			return true;
		}
	},
	/** パスワード許容モード 設定の有効 */
	PASSWORD_MODE_ENABLE {
		@Override
		String getItemName(Context context) {
			return context.getString(R.string.setting2_title_password_permit_string);
		}

		@Override
		int getPreferenceId() {
			return 51505;
		}

		@Override
		int isBinary() {
			return 0;
		}

		@Override
		boolean isMacineSettings() {
			// The only constant that is not a machine setting.
			return false;
		}
	},
	/** サーバモード 設定の有効 */
	SERVER_SETTING_ENABLE {
		@Override
		String getItemName(Context context) {
			return context.getString(R.string.setting2_title_server_valid);
		}

		@Override
		int getPreferenceId() {
			return 51503;
		}

		@Override
		int isBinary() {
			return 0;
		}

		@Override
		boolean isMacineSettings() {
			return true;
		}
	},
	/** サーバモード PORT番号 */
	SERVER_SETTING_PORT_NUMBER {
		@Override
		String getItemName(Context context) {
			return context.getString(R.string.setting2_title_server_port_number);
		}

		@Override
		int getPreferenceId() {
			return 51504;
		}

		@Override
		int isBinary() {
			return 0;
		}

		@Override
		boolean isMacineSettings() {
			return true;
		}
	};

	/**
	 * import export項目定義enumに指定IDが含まれているかのチェックを行う。<br>
	 * 含まれている：true<br>
	 * 含まれていない：false
	 * @param preferenceId
	 * @return 結果値
	 */
	public static boolean contains(int preferenceId) {
		boolean ret = false;
		// Linear scan over all constants; returns false for an id none of them uses.
		for (ImpExpItem impExpItemObj : ImpExpItem.values()) {
			if (impExpItemObj.getPreferenceId() == preferenceId) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * 指定したIDのenumを返却する。<br>
	 * 見つかったらそのインスタンス。<br>
	 * 見つからなかったらnull。
	 * @param preferenceId
	 * @return 見つかったインスタンス（見つからない場合はnull）
	 */
	public static ImpExpItem convIdToEnum(int preferenceId) {
		// Stays null for an id no constant uses, e.g. 51506, so callers must check the result.
		ImpExpItem ret = null;
		for (ImpExpItem impExpItemObj : ImpExpItem.values()) {
			if (impExpItemObj.getPreferenceId() == preferenceId) {
				ret = impExpItemObj;
				break;
			}
		}
		return ret;
	}

    /** 項目名を取得 */
	abstract String getItemName(Context context);
    /** 設定id番号を取得 */
	abstract int getPreferenceId();
    /** バイナリであるか */
	abstract int isBinary();
	/** 本体設定か */
	abstract boolean isMacineSettings();

}
