/*
 * Each sound choice is tied to two Android string resource IDs, one for the file name that gets
 * stored and one for the name shown to the user. The two static lookups turn a string back into
 * its constant by loading each constant's resource through the given Resources and comparing the
 * text. Both lookups scan values() in declaration order, return the first match, and return null
 * when nothing matches.
 */
package jp.co.velralio.advop.settings2;

import android.content.res.Resources;

/**
 * Tone and file name list.<br>
 */
public enum MelodyEnum {
	/**
	 * The startup sound sync compares the result of getMelodyEnum against MUTE by identity to
	 * decide that a buzzer must be off.
	 */
	MUTE(R.string.mute_file_name, R.string.mute_sound), // 0
	TONE(R.string.tone_file_name, R.string.tone_sound), // 1
	CLICK_1(R.string.click_01_file, R.string.click_1_sound), // 2
	CLICK_2(R.string.click_02_file, R.string.click_2_sound), // 3
	CLICK_3(R.string.click_03_file, R.string.click_3_sound), // 4
	CLICK_4(R.string.click_04_file, R.string.click_4_sound), // 5
	NG_1(R.string.ng_01_file, R.string.ng_1_sound), // 6
	NG_2(R.string.ng_02_file, R.string.ng_2_sound), // 7
	FIN_1(R.string.finish_01_file, R.string.fin_1_sound), // 8
	/**
	 * The trailing numbers are ordinal() values, so FIN_2 and FIN_3 are 9 and 10. Declaration
	 * order sets both the ordinals and the lookup order, so inserting a constant shifts every
	 * later ordinal.
	 */
	FIN_2(R.string.finish_02_file, R.string.fin_2_sound),
	FIN_3(R.string.finish_03_file, R.string.fin_3_sound),
	UP_1(R.string.warmup_01_file, R.string.warmup_1_sound), // 11
	UP_2(R.string.warmup_02_file, R.string.warmup_2_sound), // 12
	RST_1(R.string.reset_01_file, R.string.rst_1_sound), // 13
	RST_2(R.string.reset_02_file, R.string.rst_2_sound), // 14
	ALT_1(R.string.alert_01_file, R.string.alert_1_sound), // 15
	ALT_2(R.string.alert_02_file, R.string.alert_2_sound), // 16
	ALT_3(R.string.alert_03_file, R.string.alert_3_sound), // 17
	WP_1(R.string.whitepaper_01_file, R.string.wp_1_sound), // 18
	WP_2(R.string.whitepaper_02_file, R.string.wp_2_sound), // 19
	WP_3(R.string.whitepaper_03_file, R.string.wp_3_sound), // 20
	ERROR_1(R.string.error_01_file, R.string.error_1_sound), // 21
	ERROR_2(R.string.error_02_file, R.string.error_2_sound), // 22
	ERROR_3(R.string.error_03_file, R.string.error_3_sound), // 23
	FAX_PRINTED_1(R.string.faxprinted_01_file, R.string.faxprinted_1_sound), // 24
	FAX_PRINTED_2(R.string.faxprinted_02_file, R.string.faxprinted_2_sound), // 25
	FAX_PRINTED_3(R.string.faxprinted_03_file, R.string.faxprinted_3_sound), // 26
	FAX_SND_1(R.string.faxsend_01_file, R.string.faxsend_1_sound), // 27
	FAX_SND_2(R.string.faxsend_02_file, R.string.faxsend_2_sound), // 28
	FAX_SND_3(R.string.faxsend_03_file, R.string.faxsend_3_sound), // 29
	FAX_RCV_1(R.string.faxreceive_01_file, R.string.faxrecv_1_sound), // 30
	FAX_RCV_2(R.string.faxreceive_02_file, R.string.faxrecv_2_sound), // 31
	FAX_RCV_3(R.string.faxreceive_03_file, R.string.faxrecv_3_sound), // 32
	FAX_RCV_4(R.string.faxreceive_04_file, R.string.faxrecv_4_sound), // 33
	LOGIN_1(R.string.login_01_file, R.string.login_1_sound), // 34
	LOGIN_2(R.string.login_02_file, R.string.login_2_sound), // 35
	LOGOUT_1(R.string.logout_01_file, R.string.logout_1_sound), // 36
	LOGOUT_2(R.string.logout_02_file, R.string.logout_2_sound); // 37

	/**
	 * Both fields hold R.string IDs, not text. The text is loaded at lookup time, so matches
	 * depend on the strings in effect for the Resources passed in.
	 */
	private int fileNameID;

	private int melodyNameID;

	/**
	 * The file name resource comes first and the display name second. Swapping them would make
	 * getMelodyEnum compare against display names.
	 */
	private MelodyEnum(int fileNameId, int melodyNameId) {
		this.fileNameID = fileNameId;
		this.melodyNameID = melodyNameId;
	}

	/** Use translated file name */
	public int getFileName() {
		return fileNameID;
	}

	/** Use translated Melody Name */
	public int getMelodyName() {
		return melodyNameID;
	}
	
	/** Get Melody enum from file name */
	public static MelodyEnum getMelodyEnum(String name, Resources res) {
		// A null name never matches, because String.equals(null) is false, so the method returns
		// null. If two constants resolve to the same text, the earlier one wins. Each call may
		// load up to all 38 strings.
		MelodyEnum melodyEnum = null;
		for (MelodyEnum enu : values()) {
			if (res.getString(enu.getFileName()).equals(name)) {
				melodyEnum = enu;
				break;
			}
		}
		return melodyEnum;
	}
	
	/** Get Melody enum from Melody name */
	public static MelodyEnum getMelodyEnumFromName(String name, Resources res) {
		// This repeats the scan against display names, so a display name only matches in the
		// language of the Resources given.
		MelodyEnum melodyEnum = null;
		for (MelodyEnum enu : values()) {
			if (res.getString(enu.getMelodyName()).equals(name)) {
				melodyEnum = enu;
				break;
			}
		}
		return melodyEnum;
	}
}
