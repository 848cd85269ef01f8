/*
 * Each constant ties a numeric tone type to a name string resource, a summary string resource, a
 * preference key, a string-array resource of melody choices and a default melody. Three static
 * lookups map back to a constant by number, by localized name or by preference key. Each lookup
 * scans values() in declaration order and returns null when nothing matches, so callers must check
 * for null.
 */
package jp.co.velralio.advop.settings2;

import android.content.res.Resources;

/**
 * Type of SoundStudio Portal
 *
 */
public enum ToneTypeEnum {
	/** タップ音 */
	TAP(107, R.string.sound_tap_item, R.string.tap_summary, "tappref", R.array.tap_key_lst, MelodyEnum.TONE),
	/** 無効音 */
	INVALID(108, R.string.sound_invalid_item, R.string.invalid_summary, "invalidpref", R.array.invalid_key_lst, MelodyEnum.TONE),
	/** 処理完了音 */
	FIN(110, R.string.sound_fin_item, R.string.fin_summary, "finpref", R.array.fin_key_lst, MelodyEnum.TONE),
	/** ウォームアップ完了音 */
	WARM_UP(111, R.string.sound_up_item, R.string.up_summary, "uppref", R.array.up_key_lst, MelodyEnum.TONE),
	/** 自動リセット音 */
	AUTO_RESET(112, R.string.sound_rst_item, R.string.rst_summary, "rstpref", R.array.rst_key_lst, MelodyEnum.TONE),
	/** エラー音1 */
	ERROR_1(114, R.string.sound_err_1_item, R.string.err_1_summary, "err1pref", R.array.error1_key_lst, MelodyEnum.TONE),
	/** エラー音2 */
	ERROR_2(115, R.string.sound_err_2_item, R.string.err_2_summary, "err2pref", R.array.error2_key_lst, MelodyEnum.TONE),
	/** 白紙確認音 */
	WHITE_PAPER(116, R.string.sound_wp_item, R.string.wp_summary, "wppref", R.array.wp_key_lst, MelodyEnum.TONE),
	/** ファクス印刷完了音 */
	FAX_PRINTED(121, R.string.sound_printed_fax_item, R.string.printed_fax_summary, "printedfaxpref", R.array.printed_fax_key_lst, MelodyEnum.TONE),
	/** ファクス受信完了音 */
	FAX_RECEIVE(120, R.string.sound_rcv_fax_item, R.string.rcv_fax_summary, "rcvfaxpref", R.array.rcv_fax_key_lst, MelodyEnum.TONE),
	/** ファクス送信完了音 */
	FAX_SEND(119, R.string.sound_snd_fax_item, R.string.snd_fax_summary, "sndfaxpref", R.array.snd_fax_key_lst, MelodyEnum.TONE),
	/** ログイン音 */
	LOG_IN(117, R.string.sound_login_item, R.string.login_summary, "loginpref", R.array.login_key_lst, MelodyEnum.TONE),
	/** ログアウト音 */
	LOG_OUT(118, R.string.sound_logout_item, R.string.logout_summary, "logoutpref", R.array.logout_key_lst, MelodyEnum.TONE)
	;

	/**
	 * トーンタイプ
	 */
	private int toneType;
	/**
	 * トーンタイプ名
	 */
	private int nameID;
	/**
	 * トーンタイプ概要
	 */
	private int summaryID;
	/**
	 * プリファレンスキー
	 */
	private String preferenceKey;
	/**
	 * メロディ選択肢キーリスト
	 */
	private int keyListID;
	/**
	 * デフォルトメロディ
	 */
	private MelodyEnum defaultMelody;

	/**
	 * コンストラクタ
	 * @param toneType トーンタイプ
	 * @param nameID トーンタイプ名
	 * @param summary トーンタイプ概要
	 * @param key プリファレンスキー
	 * @param keyListID メロディ選択肢キーリストID
	 */
	private ToneTypeEnum(int toneType, int nameID, int summary, String key, int keyListID, MelodyEnum defaultMelody) {
		// Every constant passes MelodyEnum.TONE here, so all tone types currently start from the
		// same default melody.
		this.toneType = toneType;
		this.nameID = nameID;
		this.summaryID = summary;
		this.preferenceKey = key;
		this.keyListID = keyListID;
		this.defaultMelody = defaultMelody;
	}

	/**
	 * ToneタイプからSoundStudioのタイプを取得します
	 * @return SoundStudioタイプ
	 */
	public int getToneType() {
		// This is the number matched by getToneTypeEnum(int), for example 114 for ERROR_1.
		return toneType;
	}

	/**
	 * ToneタイプからSoundStudioのタイプ名を取得します
	 * @return SoundStudioタイプ名
	 */
	public int getName() {
		// This returns a string resource ID, not text; getToneTypeEnum(String, Resources) resolves
		// it with Resources.getString before comparing.
		return nameID;
	}

	/**
	 * SoundStudioのタイプ概要を取得します
	 * @return SoundStudioのタイプ概要
	 */
	public int getSummary() {
		return summaryID;
	}

	/**
	 * プリファレンスキーを取得します
	 * @return プリファレンスキー
	 */
	public String getPreferenceKey() {
		return preferenceKey;
	}

	/**
	 * メロディ選択肢キーリストを取得します
	 * @return メロディ選択肢キーリスト
	 */
	public int getKeyListId() {
		// This returns an array resource ID that holds the selectable melody keys for this tone
		// type.
		return keyListID;
	}

	/**
	 * デフォルトでセットするメロディを取得します
	 * @return デフォルトで選択されるメロディ
	 */
	public MelodyEnum getDefaultMelody() {
		return defaultMelody;
	}

	/**
	 * Toneタイプを取得します
	 * @param toneType 取得したいタイプ
	 * @return SoundStudioのTypeに該当するToneタイプ
	 */
	public static ToneTypeEnum getToneTypeEnum(int toneType) {
		// The numbers are distinct, so at most one constant matches. For example, 120 yields
		// FAX_RECEIVE, and an unlisted number such as 113 falls through to null.
		for(ToneTypeEnum toneTypeEnum : ToneTypeEnum.values()) {
			if(toneTypeEnum.getToneType() == toneType) {
				return toneTypeEnum;
			}
		}
		return null;
	}

	/**
	 * Toneタイプを取得します
	 * @param name SoundStudioのタイプに対応したタイプ名
	 * @param res getStringするResources
	 * @return SoundStudioタイプ
	 */
	public static ToneTypeEnum getToneTypeEnum(String name, Resources res) {
		for(ToneTypeEnum toneTypeEnum : ToneTypeEnum.values()) {
			// The match uses the name resolved through res, so it only succeeds for text in the
			// locale that res supplies. Because the resolved string is on the left of equals, a
			// null name returns null rather than throwing.
			if(res.getString(toneTypeEnum.getName()).equals(name)) {
				return toneTypeEnum;
			}
		}
		return null;
	}

	/**
	 * 設定キーのリストからToneタイプを取得します
	 * @param key 設定キー
	 * @return, Toneタイプ
	 */
	public static ToneTypeEnum getTonTypeEnumFromKey(String key){
		for(ToneTypeEnum tone : ToneTypeEnum.values()){
			// Keys are distinct, so "err1pref" yields only ERROR_1. A null key returns null
			// because it sits on the right of equals.
			if(tone.getPreferenceKey().equals(key)){
				return tone;
			}
		}
		return null;
	}
}
