/*
 * Builds a settings export when the service is started. onStartCommand reads the export options,
 * gets the wanted items from PrefExportReceiver.getExportItem, and startExport fills a set of
 * results kept in ascending preference-ID order. Most values are read directly in one synchronous
 * pass. Boot mode, SD slot info and the two server settings are asked for with ordered broadcasts,
 * and their result receivers add those items later. Every path that adds results ends in
 * tryBroadcastExportItem, which writes two CSV files and broadcasts their paths once each item
 * still in exportList has an entry in the set.
 */
package jp.co.velralio.advop.settings2.pref;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import jp.co.velralio.advop.settings2.Util;
import jp.co.velralio.advop.settings2.UtilLang;

/**
 * Each run keeps its state in the two instance fields below, so a new start command replaces the
 * item list and, through startExport, the collected results.
 */
public class PrefExportService extends Service {
	
	/**
	 * The modules answering these two actions must put a boolean under BOOT_MODE or SD_SLOT_INFO
	 * in the result extras, because the matching receivers below read exactly those keys.
	 */
	private static final String INTENT_ACTION_GET_BOOT_MODE = "jp.co.velralio.advop.settings2.GET_BOOT_MODE";
	private static final String INTENT_ACTION_GET_SD_SLOT_INFO = "jp.co.velralio.advop.settings2.GET_SD_SLOT_INFO";
	
	/**
	 * ServerSettings:Intent
	 * Action of intent to get server settings.
	 */
	public static final String INTENT_ACTION_GET_SERVER_SETTINGS = "jp.co.velralio.advop.serverservice.GET_SERVER_SETTINGS";

	/**
	 * ServerSettings:Intent
	 * Server setting preference IDs key.
	 */
	public static final String INTENT_KEY_SERVER_PREFERENCE_ID = "preferenceId";
	/**
	 * ServerSettings:Intent
	 * Result of getting each setting.
	 */
	public static final String INTENT_KEY_RESULT = "result";
	/**
	 * ServerSettings:Intent
	 * Setting value of each preference.
	 */
	public static final String INTENT_KEY_ITEM_VALUE = "itemValue";

	private static final String TAG = "settings2:PrefExpServ";
	
	/**
	 * Items this run still expects, as returned by PrefExportReceiver.getExportItem. Fax-only and
	 * MFP-only sound items are removed from it on devices without those features. Both CSV writers
	 * iterate it, so its order is the row order in the files.
	 */
	private List<PrefItem> exportList;
	/**
	 * Results collected so far, ordered and deduplicated by preference ID through the comparator
	 * set in startExport. canBroadcastExportItem compares it with exportList to decide whether the
	 * export is complete.
	 */
	private Set<PrefItem> prefItemSet;

	@Override
	public IBinder onBind(Intent arg) {
		// Returning null makes the service unbindable, so it is driven only through start
		// commands.
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		Log.i(TAG, "onStartCommand()");
		
		super.onStartCommand(intent, flags, startId);
		
		// エクスポート種別取得
		int exportTarget = intent.getIntExtra("exportTarget", 2);
		// 機密情報を含むか取得
		boolean isNeedSercretInfo = intent.getBooleanExtra("isNeedSercretInfo", false);
		// 機種特有の設定情報を含むか取得
		boolean isNeedUniqueInfo = intent.getBooleanExtra("isNeedUniqueInfo", false);
		// ターゲットを取得
		int target = intent.getIntExtra("target", 1);
		
		Log.i(TAG, "exportTarget=" + exportTarget
		+ " isNeedSecretInfo=" + isNeedSercretInfo
		+ " isNeedUniqueInfo=" + isNeedUniqueInfo
		+ " target=" + target
		);
		
		// When extras are absent the defaults are exportTarget 2 and target 1, with secret and
		// unique info both excluded. The list returned here decides every branch taken in
		// setExportItemValue.
		exportList = PrefExportReceiver.getExportItem(exportTarget,
				isNeedSercretInfo, isNeedUniqueInfo, target,
				this);
		// Runs synchronously inside this call. Any broadcast queries it issues are answered only
		// after onStartCommand has returned, because their replies are delivered on this same main
		// thread.
		startExport();
		// If the process is killed while replies are still pending, the system does not recreate
		// the service to resume this export.
		return Service.START_NOT_STICKY;
	}
	
	public void startExport() {
		Log.i(TAG, "startExport()");
		// A fresh set is made for each run. Equality is by preference ID alone, so adding an item
		// whose ID is already present leaves the existing element in place instead of adding a
		// second one.
		prefItemSet = new TreeSet<PrefItem>(new Comparator<PrefItem>() {
			@Override
			public int compare(PrefItem a1, PrefItem a2) {
				// Orders by ascending ID. For IDs 3 and 5 this returns -2, so 3 sorts first.
				return a1.getPreferenceId() - a2.getPreferenceId();
			}
		});
		
		// Must come after the set is created, since every result is added to prefItemSet.
		setExportItemValue();
	}

	/**
	 * Reached after the files and the completion broadcast are done. It only logs, and nothing in
	 * this class calls stopSelf.
	 */
	public void stopExport() {
		Log.i(TAG, "stopExport()");
	}
	
	/**
	 * 設定値をファイルに書き込むため値をセット
	 */
	private void setExportItemValue() {

		// ---------------
		// ここから直接値取得
		// ---------------
		
		// 言語
		UtilLang.updateExtraLanguagePreferences(this);
		
		// A directly read item leaves its value empty and takes its display value from the item's
		// own getValueName. It is marked successful without any check of what getValueName
		// returned.
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING, "", PrefItem.NETWORK_PORTFORWARDING.getValueName(this), PrefUtil.EXP_SUCCESS);
		}

		// サウンド
		if (exportList.contains(PrefItem.SOUND_VOLUME_INFO)) {
			addPrefItemInfo(PrefItem.SOUND_VOLUME_INFO, "", PrefItem.SOUND_VOLUME_INFO.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.SOUND_MELODY_TAP)) {
			addPrefItemInfo(PrefItem.SOUND_MELODY_TAP, "", PrefItem.SOUND_MELODY_TAP.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.SOUND_MELODY_INVALID)) {
			addPrefItemInfo(PrefItem.SOUND_MELODY_INVALID, "", PrefItem.SOUND_MELODY_INVALID.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.SOUND_MELODY_FIN)) {
			addPrefItemInfo(PrefItem.SOUND_MELODY_FIN, "", PrefItem.SOUND_MELODY_FIN.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.SOUND_MELODY_FAXPRINTED)) {
			// Fax melodies apply only when Util.hasFax is true. Otherwise the item is dropped from
			// exportList, so the completeness check does not wait for it and neither CSV file
			// lists it.
			if(Util.hasFax(this)){
				addPrefItemInfo(PrefItem.SOUND_MELODY_FAXPRINTED, "", PrefItem.SOUND_MELODY_FAXPRINTED.getValueName(this), PrefUtil.EXP_SUCCESS);
			}else{
				exportList.remove(PrefItem.SOUND_MELODY_FAXPRINTED);
			}
		}
		if (exportList.contains(PrefItem.SOUND_MELODY_FAXSEND)) {
			if(Util.hasFax(this)){
				addPrefItemInfo(PrefItem.SOUND_MELODY_FAXSEND, "", PrefItem.SOUND_MELODY_FAXSEND.getValueName(this), PrefUtil.EXP_SUCCESS);
			}else{
				exportList.remove(PrefItem.SOUND_MELODY_FAXSEND);
			}
		}
		if (exportList.contains(PrefItem.SOUND_MELODY_FAXRECEIVE)) {
			if(Util.hasFax(this)){
				addPrefItemInfo(PrefItem.SOUND_MELODY_FAXRECEIVE, "", PrefItem.SOUND_MELODY_FAXRECEIVE.getValueName(this), PrefUtil.EXP_SUCCESS);
			}else{
				exportList.remove(PrefItem.SOUND_MELODY_FAXRECEIVE);
			}
		}
		if (exportList.contains(PrefItem.SOUND_MELODY_LOGIN)) {
			addPrefItemInfo(PrefItem.SOUND_MELODY_LOGIN, "", PrefItem.SOUND_MELODY_LOGIN.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.SOUND_MELODY_LOGOUT)) {
			addPrefItemInfo(PrefItem.SOUND_MELODY_LOGOUT, "", PrefItem.SOUND_MELODY_LOGOUT.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.SOUND_MELODY_WARMUP)) {
			addPrefItemInfo(PrefItem.SOUND_MELODY_WARMUP, "", PrefItem.SOUND_MELODY_WARMUP.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.SOUND_MELODY_AUTORESET)) {
			// Same rule for MFP-only melodies, decided by Util.isMFPModel.
			if(Util.isMFPModel(this)){
				addPrefItemInfo(PrefItem.SOUND_MELODY_AUTORESET, "", PrefItem.SOUND_MELODY_AUTORESET.getValueName(this), PrefUtil.EXP_SUCCESS);
			}else{
				exportList.remove(PrefItem.SOUND_MELODY_AUTORESET);
			}
		}
		if (exportList.contains(PrefItem.SOUND_MELODY_ERROR1)) {
			addPrefItemInfo(PrefItem.SOUND_MELODY_ERROR1, "", PrefItem.SOUND_MELODY_ERROR1.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.SOUND_MELODY_ERROR2)) {
			addPrefItemInfo(PrefItem.SOUND_MELODY_ERROR2, "", PrefItem.SOUND_MELODY_ERROR2.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.SOUND_MELODY_WHITEPAPER)) {
			if(Util.isMFPModel(this)){
				addPrefItemInfo(PrefItem.SOUND_MELODY_WHITEPAPER, "", PrefItem.SOUND_MELODY_WHITEPAPER.getValueName(this), PrefUtil.EXP_SUCCESS);
			}else{
				exportList.remove(PrefItem.SOUND_MELODY_WHITEPAPER);
			}
		}

		// パスワード規約
		if (exportList.contains(PrefItem.PASSWORD_MODE)) {
			addPrefItemInfo(PrefItem.PASSWORD_MODE, "", PrefItem.PASSWORD_MODE.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		
		// For asynchronous items only the query is sent here. The item stays missing from
		// prefItemSet until its result receiver runs, which keeps the tryBroadcastExportItem call
		// at the end of this method from writing anything yet.
		if (exportList.contains(PrefItem.BOOT_MODE)) {
			// Broadcastで後から取得
			askBootModeItem();
		}
		
		// Answered by mSdslotEnableResultReceiver, which stores the result as the string true or
		// false.
		if (exportList.contains(PrefItem.SD_SLOT_INFO)) {
			// Broadcastで後から取得
			askSdSlotEnable();
		}
		
		if (exportList.contains(PrefItem.USB_SLOT_INFO)) {
			addPrefItemInfo(PrefItem.USB_SLOT_INFO, "", PrefItem.USB_SLOT_INFO.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.USER_CUSTOMIZE)) {
			addPrefItemInfo(PrefItem.USER_CUSTOMIZE, "", PrefItem.USER_CUSTOMIZE.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		
		// The two server settings are requested in separate broadcasts carrying one ID each.
		// mServerSettingResultReceiver therefore runs once per request, and each run triggers its
		// own completeness check.
		if (exportList.contains(PrefItem.SERVER_SETTING_ENABLE)) {
			// Broadcastで後から取得
			askServerSettingsEnable();
		}
		
		if (exportList.contains(PrefItem.SERVER_SETTING_PORT_NUMBER)) {
			// Broadcastで後から取得
			askServerSettingsPortNumber();
		}
		
		// Authentication precedence mode and its two time items are copied the same direct way,
		// with no device check.
		if (exportList.contains(PrefItem.AUTH_PRECEDENCE_MODE)) {
			addPrefItemInfo(PrefItem.AUTH_PRECEDENCE_MODE, "", PrefItem.AUTH_PRECEDENCE_MODE.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.AUTH_PRECEDENCE_START_TIME)) {
			addPrefItemInfo(PrefItem.AUTH_PRECEDENCE_START_TIME, "", PrefItem.AUTH_PRECEDENCE_START_TIME.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.AUTH_PRECEDENCE_LIMIT_TIME)) {
			addPrefItemInfo(PrefItem.AUTH_PRECEDENCE_LIMIT_TIME, "", PrefItem.AUTH_PRECEDENCE_LIMIT_TIME.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		
		// ポートフォワーディング
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING1_ENABLE)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING1_ENABLE, "", PrefItem.NETWORK_PORTFORWARDING1_ENABLE.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING1_PORT)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING1_PORT, "", PrefItem.NETWORK_PORTFORWARDING1_PORT.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING1_PROTOCOL)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING1_PROTOCOL, "", PrefItem.NETWORK_PORTFORWARDING1_PROTOCOL.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING2_ENABLE)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING2_ENABLE, "", PrefItem.NETWORK_PORTFORWARDING2_ENABLE.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING2_PORT)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING2_PORT, "", PrefItem.NETWORK_PORTFORWARDING2_PORT.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING2_PROTOCOL)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING2_PROTOCOL, "", PrefItem.NETWORK_PORTFORWARDING2_PROTOCOL.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING3_ENABLE)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING3_ENABLE, "", PrefItem.NETWORK_PORTFORWARDING3_ENABLE.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING3_PORT)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING3_PORT, "", PrefItem.NETWORK_PORTFORWARDING3_PORT.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING3_PROTOCOL)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING3_PROTOCOL, "", PrefItem.NETWORK_PORTFORWARDING3_PROTOCOL.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING4_ENABLE)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING4_ENABLE, "", PrefItem.NETWORK_PORTFORWARDING4_ENABLE.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING4_PORT)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING4_PORT, "", PrefItem.NETWORK_PORTFORWARDING4_PORT.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING4_PROTOCOL)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING4_PROTOCOL, "", PrefItem.NETWORK_PORTFORWARDING4_PROTOCOL.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING5_ENABLE)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING5_ENABLE, "", PrefItem.NETWORK_PORTFORWARDING5_ENABLE.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING5_PORT)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING5_PORT, "", PrefItem.NETWORK_PORTFORWARDING5_PORT.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING5_PROTOCOL)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING5_PROTOCOL, "", PrefItem.NETWORK_PORTFORWARDING5_PROTOCOL.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING6_ENABLE)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING6_ENABLE, "", PrefItem.NETWORK_PORTFORWARDING6_ENABLE.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING6_PORT)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING6_PORT, "", PrefItem.NETWORK_PORTFORWARDING6_PORT.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING6_PROTOCOL)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING6_PROTOCOL, "", PrefItem.NETWORK_PORTFORWARDING6_PROTOCOL.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING7_ENABLE)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING7_ENABLE, "", PrefItem.NETWORK_PORTFORWARDING7_ENABLE.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING7_PORT)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING7_PORT, "", PrefItem.NETWORK_PORTFORWARDING7_PORT.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING7_PROTOCOL)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING7_PROTOCOL, "", PrefItem.NETWORK_PORTFORWARDING7_PROTOCOL.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING8_ENABLE)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING8_ENABLE, "", PrefItem.NETWORK_PORTFORWARDING8_ENABLE.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING8_PORT)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING8_PORT, "", PrefItem.NETWORK_PORTFORWARDING8_PORT.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING8_PROTOCOL)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING8_PROTOCOL, "", PrefItem.NETWORK_PORTFORWARDING8_PROTOCOL.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING9_ENABLE)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING9_ENABLE, "", PrefItem.NETWORK_PORTFORWARDING9_ENABLE.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING9_PORT)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING9_PORT, "", PrefItem.NETWORK_PORTFORWARDING9_PORT.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING9_PROTOCOL)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING9_PROTOCOL, "", PrefItem.NETWORK_PORTFORWARDING9_PROTOCOL.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING10_ENABLE)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING10_ENABLE, "", PrefItem.NETWORK_PORTFORWARDING10_ENABLE.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING10_PORT)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING10_PORT, "", PrefItem.NETWORK_PORTFORWARDING10_PORT.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING10_PROTOCOL)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING10_PROTOCOL, "", PrefItem.NETWORK_PORTFORWARDING10_PROTOCOL.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING11_ENABLE)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING11_ENABLE, "", PrefItem.NETWORK_PORTFORWARDING11_ENABLE.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING11_PORT)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING11_PORT, "", PrefItem.NETWORK_PORTFORWARDING11_PORT.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING11_PROTOCOL)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING11_PROTOCOL, "", PrefItem.NETWORK_PORTFORWARDING11_PROTOCOL.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING12_ENABLE)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING12_ENABLE, "", PrefItem.NETWORK_PORTFORWARDING12_ENABLE.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING12_PORT)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING12_PORT, "", PrefItem.NETWORK_PORTFORWARDING12_PORT.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING12_PROTOCOL)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING12_PROTOCOL, "", PrefItem.NETWORK_PORTFORWARDING12_PROTOCOL.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING13_ENABLE)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING13_ENABLE, "", PrefItem.NETWORK_PORTFORWARDING13_ENABLE.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING13_PORT)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING13_PORT, "", PrefItem.NETWORK_PORTFORWARDING13_PORT.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING13_PROTOCOL)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING13_PROTOCOL, "", PrefItem.NETWORK_PORTFORWARDING13_PROTOCOL.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING14_ENABLE)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING14_ENABLE, "", PrefItem.NETWORK_PORTFORWARDING14_ENABLE.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING14_PORT)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING14_PORT, "", PrefItem.NETWORK_PORTFORWARDING14_PORT.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING14_PROTOCOL)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING14_PROTOCOL, "", PrefItem.NETWORK_PORTFORWARDING14_PROTOCOL.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING15_ENABLE)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING15_ENABLE, "", PrefItem.NETWORK_PORTFORWARDING15_ENABLE.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING15_PORT)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING15_PORT, "", PrefItem.NETWORK_PORTFORWARDING15_PORT.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING15_PROTOCOL)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING15_PROTOCOL, "", PrefItem.NETWORK_PORTFORWARDING15_PROTOCOL.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING16_ENABLE)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING16_ENABLE, "", PrefItem.NETWORK_PORTFORWARDING16_ENABLE.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING16_PORT)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING16_PORT, "", PrefItem.NETWORK_PORTFORWARDING16_PORT.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING16_PROTOCOL)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING16_PROTOCOL, "", PrefItem.NETWORK_PORTFORWARDING16_PROTOCOL.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING17_ENABLE)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING17_ENABLE, "", PrefItem.NETWORK_PORTFORWARDING17_ENABLE.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING17_PORT)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING17_PORT, "", PrefItem.NETWORK_PORTFORWARDING17_PORT.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING17_PROTOCOL)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING17_PROTOCOL, "", PrefItem.NETWORK_PORTFORWARDING17_PROTOCOL.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING18_ENABLE)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING18_ENABLE, "", PrefItem.NETWORK_PORTFORWARDING18_ENABLE.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING18_PORT)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING18_PORT, "", PrefItem.NETWORK_PORTFORWARDING18_PORT.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING18_PROTOCOL)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING18_PROTOCOL, "", PrefItem.NETWORK_PORTFORWARDING18_PROTOCOL.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING19_ENABLE)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING19_ENABLE, "", PrefItem.NETWORK_PORTFORWARDING19_ENABLE.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING19_PORT)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING19_PORT, "", PrefItem.NETWORK_PORTFORWARDING19_PORT.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING19_PROTOCOL)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING19_PROTOCOL, "", PrefItem.NETWORK_PORTFORWARDING19_PROTOCOL.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING20_ENABLE)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING20_ENABLE, "", PrefItem.NETWORK_PORTFORWARDING20_ENABLE.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING20_PORT)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING20_PORT, "", PrefItem.NETWORK_PORTFORWARDING20_PORT.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.NETWORK_PORTFORWARDING20_PROTOCOL)) {
			addPrefItemInfo(PrefItem.NETWORK_PORTFORWARDING20_PROTOCOL, "", PrefItem.NETWORK_PORTFORWARDING20_PROTOCOL.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		
		// スリープモードの抑制
		if (exportList.contains(PrefItem.SUPPRESS_SLEEP_MODE)) {
			addPrefItemInfo(PrefItem.SUPPRESS_SLEEP_MODE, "", PrefItem.SUPPRESS_SLEEP_MODE.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		
		// 多言語
		if (exportList.contains(PrefItem.LANG_SWITCHABLE_LANGUAGE1)) {
			addPrefItemInfo(PrefItem.LANG_SWITCHABLE_LANGUAGE1, "", PrefItem.LANG_SWITCHABLE_LANGUAGE1.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.LANG_SWITCHABLE_LANGUAGE2)) {
			addPrefItemInfo(PrefItem.LANG_SWITCHABLE_LANGUAGE2, "", PrefItem.LANG_SWITCHABLE_LANGUAGE2.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.LANG_SWITCHABLE_LANGUAGE3)) {
			addPrefItemInfo(PrefItem.LANG_SWITCHABLE_LANGUAGE3, "", PrefItem.LANG_SWITCHABLE_LANGUAGE3.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.LANG_SWITCHABLE_LANGUAGE4)) {
			addPrefItemInfo(PrefItem.LANG_SWITCHABLE_LANGUAGE4, "", PrefItem.LANG_SWITCHABLE_LANGUAGE4.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.LANG_SWITCHABLE_LANGUAGE5)) {
			addPrefItemInfo(PrefItem.LANG_SWITCHABLE_LANGUAGE5, "", PrefItem.LANG_SWITCHABLE_LANGUAGE5.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.LANG_SWITCHABLE_LANGUAGE6)) {
			addPrefItemInfo(PrefItem.LANG_SWITCHABLE_LANGUAGE6, "", PrefItem.LANG_SWITCHABLE_LANGUAGE6.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.LANG_SWITCHABLE_LANGUAGE7)) {
			addPrefItemInfo(PrefItem.LANG_SWITCHABLE_LANGUAGE7, "", PrefItem.LANG_SWITCHABLE_LANGUAGE7.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.LANG_SWITCHABLE_LANGUAGE8)) {
			addPrefItemInfo(PrefItem.LANG_SWITCHABLE_LANGUAGE8, "", PrefItem.LANG_SWITCHABLE_LANGUAGE8.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.LANG_SWITCHABLE_LANGUAGE9)) {
			addPrefItemInfo(PrefItem.LANG_SWITCHABLE_LANGUAGE9, "", PrefItem.LANG_SWITCHABLE_LANGUAGE9.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.LANG_SWITCHABLE_LANGUAGE10)) {
			addPrefItemInfo(PrefItem.LANG_SWITCHABLE_LANGUAGE10, "", PrefItem.LANG_SWITCHABLE_LANGUAGE10.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.LANG_SWITCHABLE_LANGUAGE11)) {
			addPrefItemInfo(PrefItem.LANG_SWITCHABLE_LANGUAGE11, "", PrefItem.LANG_SWITCHABLE_LANGUAGE11.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.LANG_SWITCHABLE_LANGUAGE12)) {
			addPrefItemInfo(PrefItem.LANG_SWITCHABLE_LANGUAGE12, "", PrefItem.LANG_SWITCHABLE_LANGUAGE12.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.LANG_SWITCHABLE_LANGUAGE13)) {
			addPrefItemInfo(PrefItem.LANG_SWITCHABLE_LANGUAGE13, "", PrefItem.LANG_SWITCHABLE_LANGUAGE13.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.LANG_SWITCHABLE_LANGUAGE14)) {
			addPrefItemInfo(PrefItem.LANG_SWITCHABLE_LANGUAGE14, "", PrefItem.LANG_SWITCHABLE_LANGUAGE14.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.LANG_SWITCHABLE_LANGUAGE15)) {
			addPrefItemInfo(PrefItem.LANG_SWITCHABLE_LANGUAGE15, "", PrefItem.LANG_SWITCHABLE_LANGUAGE15.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.LANG_SWITCHABLE_LANGUAGE16)) {
			addPrefItemInfo(PrefItem.LANG_SWITCHABLE_LANGUAGE16, "", PrefItem.LANG_SWITCHABLE_LANGUAGE16.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.LANG_SWITCHABLE_LANGUAGE17)) {
			addPrefItemInfo(PrefItem.LANG_SWITCHABLE_LANGUAGE17, "", PrefItem.LANG_SWITCHABLE_LANGUAGE17.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.LANG_SWITCHABLE_LANGUAGE18)) {
			addPrefItemInfo(PrefItem.LANG_SWITCHABLE_LANGUAGE18, "", PrefItem.LANG_SWITCHABLE_LANGUAGE18.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.LANG_SWITCHABLE_LANGUAGE19)) {
			addPrefItemInfo(PrefItem.LANG_SWITCHABLE_LANGUAGE19, "", PrefItem.LANG_SWITCHABLE_LANGUAGE19.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.LANG_SWITCHABLE_LANGUAGE20)) {
			addPrefItemInfo(PrefItem.LANG_SWITCHABLE_LANGUAGE20, "", PrefItem.LANG_SWITCHABLE_LANGUAGE20.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.LANG_SWITCHABLE_LANGUAGE21)) {
			addPrefItemInfo(PrefItem.LANG_SWITCHABLE_LANGUAGE21, "", PrefItem.LANG_SWITCHABLE_LANGUAGE21.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.LANG_SWITCHABLE_LANGUAGE22)) {
			addPrefItemInfo(PrefItem.LANG_SWITCHABLE_LANGUAGE22, "", PrefItem.LANG_SWITCHABLE_LANGUAGE22.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.LANG_SWITCHABLE_LANGUAGE23)) {
			addPrefItemInfo(PrefItem.LANG_SWITCHABLE_LANGUAGE23, "", PrefItem.LANG_SWITCHABLE_LANGUAGE23.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.LANG_SWITCHABLE_LANGUAGE24)) {
			addPrefItemInfo(PrefItem.LANG_SWITCHABLE_LANGUAGE24, "", PrefItem.LANG_SWITCHABLE_LANGUAGE24.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.LANG_SWITCHABLE_LANGUAGE25)) {
			addPrefItemInfo(PrefItem.LANG_SWITCHABLE_LANGUAGE25, "", PrefItem.LANG_SWITCHABLE_LANGUAGE25.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.LANG_SWITCHABLE_LANGUAGE26)) {
			addPrefItemInfo(PrefItem.LANG_SWITCHABLE_LANGUAGE26, "", PrefItem.LANG_SWITCHABLE_LANGUAGE26.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.LANG_SWITCHABLE_LANGUAGE27)) {
			addPrefItemInfo(PrefItem.LANG_SWITCHABLE_LANGUAGE27, "", PrefItem.LANG_SWITCHABLE_LANGUAGE27.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		
		// システムメッセージ設定
		if (exportList.contains(PrefItem.SYSTEM_BANNER_MSG_SHOW_TIME)) {
			addPrefItemInfo(PrefItem.SYSTEM_BANNER_MSG_SHOW_TIME, "", PrefItem.SYSTEM_BANNER_MSG_SHOW_TIME.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.SYSTEM_BANNER_MSG_HIDE_TIME)) {
			addPrefItemInfo(PrefItem.SYSTEM_BANNER_MSG_HIDE_TIME, "", PrefItem.SYSTEM_BANNER_MSG_HIDE_TIME.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.BACKKEY_ENABLE)) {
			addPrefItemInfo(PrefItem.BACKKEY_ENABLE, "", PrefItem.BACKKEY_ENABLE.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.MTU_ENABLE)) {
			addPrefItemInfo(PrefItem.MTU_ENABLE, "", PrefItem.MTU_ENABLE.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		if (exportList.contains(PrefItem.MTU_SIZE)) {
			addPrefItemInfo(PrefItem.MTU_SIZE, "", PrefItem.MTU_SIZE.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		
		if (exportList.contains(PrefItem.KEYBOARD_REGIST)) {
			addPrefItemInfo(PrefItem.KEYBOARD_REGIST, "", PrefItem.KEYBOARD_REGIST.getValueName(this), PrefUtil.EXP_SUCCESS);
		}
		
		// ---------------
		// 取得終了
		// ---------------
		
		tryBroadcastExportItem();
	}
	
	/**
	 * Records one result by setting value, display value and failure reason on the given item
	 * object, then adding it to prefItemSet. The CSV writers read these fields from the objects in
	 * exportList, not from the set, so the setters carry the results into the files and the set
	 * only records which IDs have arrived. Secret items log *** instead of their display value.
	 */
	private void addPrefItemInfo(PrefItem item,
			String value,
			String valueName,
			int failureReason
			) {
		// 機密情報の値はログに出さない
		Log.i(TAG, "addPrefItemInfo item:[" + item.getPreferenceId() + "]" + item.toString() +  " valueName:"
				+ (item.isSecretInfo() ? "***" : valueName));
		item.setValue(value);
		item.setValueName(valueName);
		item.setFailueReason(failureReason);
		// If an item with the same ID is already present, the set keeps it unchanged, but the
		// fields set above still change on the passed object.
		prefItemSet.add(item);
	}

	/**
	 * Called at the end of the synchronous pass and after every broadcast reply. It acts on the
	 * first call at which nothing is missing. Both files are written before the broadcast that
	 * names them.
	 */
	private void tryBroadcastExportItem() {
		Log.i(TAG, "BroadcastExportItem");
		if (canBroadcastExportItem()) {
			createCsvFile();
			createResultFile();
			broadcastExportItem();
			stopExport();
		}
	}
	
	/**
	 * Collects the IDs already in prefItemSet and checks each exportList item against them.
	 * Example: exportList holds BOOT_MODE and MTU_SIZE. After the synchronous pass only MTU_SIZE
	 * is present, so BOOT_MODE is logged as not found and the result is false. Once the boot-mode
	 * reply is added both IDs match and the result is true. An empty exportList returns true at
	 * once.
	 */
	private boolean canBroadcastExportItem() {
		List<Integer> nowPrefIdList = new LinkedList<Integer>();
		for (PrefItem e : prefItemSet) {
			nowPrefIdList.add(e.getPreferenceId());
		}
		for (PrefItem e : exportList) {
			if (!nowPrefIdList.contains(e.getPreferenceId())) {
				Log.i(TAG, "Not found " + e.getName(this));
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Maps true to 1 and false to 0 for the flag columns of the export CSV.
	 */
	private int convInt(boolean bool) {
		return bool ? 1 : 0;
	}
	/**
	 * Writes one quoted row per successful exportList item, in list order, to export_pref.csv in
	 * the app's files directory, replacing any earlier file. The columns are ID, secret flag,
	 * unique flag, binary flag, name and display value. Example: ID 12, secret, not unique, not
	 * binary, name Foo, value bar gives "12","1","0","0","Foo","bar".
	 */
	private void createCsvFile() {
		Log.i(TAG, "createCsvFile()");
		PrintWriter pw = null;
		try {
			pw = new PrintWriter(openFileOutput("export_pref.csv", MODE_WORLD_READABLE));
			for (PrefItem info : exportList) {
				if(info.getFailureReason() == PrefUtil.EXP_SUCCESS){
					String str = "\"" + info.getPreferenceId()
							+ "\",\"" + convInt(info.isSecretInfo())
							+ "\",\"" + convInt(info.isUniqueInfo())
							+ "\",\"" + convInt(info.isBinary())
							+ "\",\"" + info.getName(getApplicationContext())
							+ "\",\"" + info.getValueName() + "\"";
					pw.println(str);
				}
			}
		} catch (IOException e) {
			// An I/O failure is only logged. The completion broadcast still goes out with this
			// path.
			Log.w(TAG, "createCsvFile error.", e);
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
	}
	
	/**
	 * Writes the failures: one row per exportList item whose reason is not EXP_SUCCESS, holding
	 * ID, reason code and name. Because the two writers use opposite conditions, each exported
	 * item lands in just one of the two files.
	 */
	private void createResultFile() {
		Log.i(TAG, "createResultFile()");
		PrintWriter pw = null;
		try {
			pw = new PrintWriter(openFileOutput("export_result.csv", MODE_WORLD_READABLE));
			for (PrefItem info : exportList) {
				if(info.getFailureReason() != PrefUtil.EXP_SUCCESS){
					String str = "\"" + info.getPreferenceId()
							+ "\",\"" + info.getFailureReason()
							+ "\",\"" + info.getName(getApplicationContext()) + "\"";
					pw.println(str);
				}
			}
		} catch (IOException e) {
			// Failures here are only logged, as in createCsvFile.
			Log.w(TAG, "", e);
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
	}
	
	/**
	 * Announces completion with the module ID M_Settings2 and the two paths
	 * PrefUtil.createLocalFilePath builds for the file names written above. These names must stay
	 * in step with createCsvFile and createResultFile.
	 */
	private void broadcastExportItem() {
		Intent intent = new Intent("jp.co.velralio.advop.impexpservice.controllerneed.EXPORT_ITEM");
		intent.putExtra("mId", "M_Settings2");
		intent.putExtra("filePath", PrefUtil.createLocalFilePath(this, "export_pref.csv"));
		intent.putExtra("resultFilePath", PrefUtil.createLocalFilePath(this, "export_result.csv"));
		sendBroadcast(intent);
	}
	/**
	 * Result-extra key the boot-mode responder must set.
	 */
	private static final String INTENT_KEY_BOOT_MODE = "BOOT_MODE";
	/**
	 * Result receiver for askBootModeItem. A negative result code, missing result extras, or
	 * extras without BOOT_MODE each record BOOT_MODE as EXP_MODULE_ERROR. Every path adds the
	 * item, so the completeness check can pass whatever the reply was.
	 */
	private BroadcastReceiver mBootModeResultReceiver = new BroadcastReceiver() {
		private static final String TAG = "ExportService$BootModeResultReceiver";
		private static final String TAG_RECEIVER = TAG + "[Receiver]";
		
		@Override
		public void onReceive(Context context, Intent intent) {
			int resultCode = getResultCode();
			// Passing false fetches the existing extras without creating a map, so null means
			// nothing in the chain set any. The request starts with code 0 and null extras, so a
			// broadcast no one handles arrives here as code 0 with null extras and counts as a
			// module error.
			Bundle resultExtras = getResultExtras(false);
			// Only a negative code is treated as failure. Zero and positive codes go on to read
			// the extras.
			if (resultCode < 0) {
				Log.w(TAG_RECEIVER, "resultCode = " + resultCode);
				addPrefItemInfo(PrefItem.BOOT_MODE, "", "", PrefUtil.EXP_MODULE_ERROR);
			} else {
				if (resultExtras == null) {
					Log.w(TAG_RECEIVER, "resultExtras is null");
					addPrefItemInfo(PrefItem.BOOT_MODE, "", "", PrefUtil.EXP_MODULE_ERROR);
				} else {
					if (resultExtras.containsKey(INTENT_KEY_BOOT_MODE)) {
						recvBootModeItem(resultExtras.getBoolean(INTENT_KEY_BOOT_MODE));
					} else {
						addPrefItemInfo(PrefItem.BOOT_MODE, "", "", PrefUtil.EXP_MODULE_ERROR);
					}
				}
			}
			// Runs after every reply, whatever its outcome, so the last missing item to arrive
			// triggers the export.
			tryBroadcastExportItem();
		}
		
		private void recvBootModeItem(boolean bootMode) {
			Log.i(TAG_RECEIVER, "bootMode[" + bootMode + "]");
			PrefItem item = PrefItem.BOOT_MODE;
			// true becomes bootModeOn and false becomes bootModeOff, stored as both value and
			// display value.
			String bootModeString = bootMode ? "bootModeOn" : "bootModeOff";
			addPrefItemInfo(item, bootModeString, bootModeString, PrefUtil.EXP_SUCCESS);
		}
	};
	
	private static final String INTENT_KEY_SD_SLOT_INFO = "SD_SLOT_INFO";
	/**
	 * Result receiver for askSdSlotEnable. It applies the same three failure checks as the
	 * boot-mode receiver, keyed on SD_SLOT_INFO.
	 */
	private BroadcastReceiver mSdslotEnableResultReceiver = new BroadcastReceiver() {
		private static final String TAG = "ExportService$SdslotEnableResultReceiver";
		private static final String TAG_RECEIVER = TAG + "[Receiver]";

		@Override
		public void onReceive(Context context, Intent intent) {
			int resultCode = getResultCode();
			Bundle resultExtras = getResultExtras(false);
			if (resultCode < 0) {
				Log.w(TAG_RECEIVER, "resultCode = " + resultCode);
				addPrefItemInfo(PrefItem.SD_SLOT_INFO, "", "", PrefUtil.EXP_MODULE_ERROR);
			} else {
				if (resultExtras == null) {
					Log.w(TAG_RECEIVER, "resultExtras is null");
					addPrefItemInfo(PrefItem.SD_SLOT_INFO, "", "", PrefUtil.EXP_MODULE_ERROR);
				} else {
					if (resultExtras.containsKey(INTENT_KEY_SD_SLOT_INFO)) {
						recvSdSlotEnableItem(resultExtras.getBoolean(INTENT_KEY_SD_SLOT_INFO));
					} else {
						addPrefItemInfo(PrefItem.SD_SLOT_INFO, "", "", PrefUtil.EXP_MODULE_ERROR);
					}
				}
			}
			tryBroadcastExportItem();
		}
		
		private void recvSdSlotEnableItem(boolean enable) {
			Log.i(TAG_RECEIVER, "enable[" + enable + "]");
			PrefItem item = PrefItem.SD_SLOT_INFO;
			// Stored as the string true or false through Boolean.toString, used for both value and
			// display value.
			addPrefItemInfo(item, Boolean.toString(enable), Boolean.toString(enable), PrefUtil.EXP_SUCCESS);
		}
	};

	/**
	 * IDs the server module uses for its settings. They are sent in the request array and matched
	 * back when the reply arrives: ENABLE is 1 and PORT is 2.
	 */
	public enum ServerSettingsPreferenceId {
		ENABLE {
			@Override
			int getPreferenceId() {
				return 1;
			}
		},/* 使用状態 */
		PORT {
			@Override
			int getPreferenceId() {
				return 2;
			}
		}/* ポート番号 */;
		
		abstract int getPreferenceId();
		/**
		 * Scans the constants in order and returns null for any ID other than 1 or 2.
		 */
		public static ServerSettingsPreferenceId convIdToEnum(int preferenceId) {
			for (ServerSettingsPreferenceId e : values()) {
				if (e.getPreferenceId() == preferenceId) {
					return e;
				}
			}
			return null;
		}
	}
	
	/**
	 * Shared result receiver for both server queries. It reads the requested IDs back from the
	 * broadcast intent itself and pairs them by index with the result and value arrays from the
	 * result extras. A result of 0 at index i marks id[i] as failed; any other result stores
	 * valList[i] under the matching item. Example: request {2}, results {1}, values {"8080"}
	 * stores 8080 as SERVER_SETTING_PORT_NUMBER.
	 */
	private BroadcastReceiver mServerSettingResultReceiver = new BroadcastReceiver() {
		private static final String TAG = "ExportService$ServerSettingResultReceiver";
		private static final String TAG_RECEIVER = TAG + "[Receiver]";

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "onReceive");
			int resultCode = getResultCode();
			Bundle resultExtras = getResultExtras(false);
			if (resultCode < 0) {
				Log.w(TAG_RECEIVER, "resultCode = " + resultCode);
				// Failure here covers every ID the request asked for, so each one still reaches
				// prefItemSet.
				recvServerFailedItems(intent);
			} else {
				if (resultExtras == null) {
					Log.w(TAG_RECEIVER, "resultExtras is null");
					recvServerFailedItems(intent);
				} else {
					// These arrays feed only the debug log that follows.
					int id_d[] = intent.getExtras().getIntArray(INTENT_KEY_SERVER_PREFERENCE_ID);
					int res_d[] = resultExtras.getIntArray(INTENT_KEY_RESULT);
					String valList_d[] = resultExtras.getStringArray(INTENT_KEY_ITEM_VALUE);

					Log.d(TAG, "id_");
					for (int id_ : id_d) {
						Log.d(TAG, " id_ = " + id_);
					}

					Log.d(TAG, "res_");
					if (res_d != null) {
						for (int res_ : res_d) {
							Log.d(TAG, " res = " + res_);
						}
					}

					Log.d(TAG, "valList_");
					if (valList_d != null) {
						for (String valList_ : valList_d) {
							Log.d(TAG, " valList_ = " + valList_);
						}
					}

					// Both reply arrays must be present for the per-index pass. Otherwise every
					// requested ID is recorded as failed.
					if (resultExtras.containsKey(INTENT_KEY_RESULT) && resultExtras
							.containsKey(INTENT_KEY_ITEM_VALUE)) {
						int[] id = intent.getExtras().getIntArray(INTENT_KEY_SERVER_PREFERENCE_ID);
						int[] res = resultExtras.getIntArray(INTENT_KEY_RESULT);
						String[] valList = resultExtras.getStringArray(INTENT_KEY_ITEM_VALUE);
						// The loop length comes from the result array, and the ID and value arrays
						// are indexed in step with it.
						for (int i = 0; i < res.length; i++) {
							// A result of 0 means the server module could not supply this ID.
							if (res[i] == 0) {
								Log.e(TAG, "Err : preferenceId[" + id[i] + "]");
								recvServerFailedItem(id[i]);
							} else {
								String val = valList[i];
								// Maps the numeric ID back to ENABLE or PORT to choose which item
								// receives the value.
								final ServerSettingsPreferenceId pId = ServerSettingsPreferenceId.convIdToEnum(id[i]);
								switch (pId) {
								case ENABLE:
									recvServerEnableItem(val);
									break;
								case PORT:
									recvServerPortItem(val);
									break;
								
								default:
									break;
								}
							}
						}
					} else {
						recvServerFailedItems(intent);
					}
				}
			}
			// One completeness check per reply. Since each server request carries a single ID,
			// each reply completes one item.
			tryBroadcastExportItem();
		}

		/** Each server item asked by the intent gets a failure entry. */
		private void recvServerFailedItems(Intent intent) {
			// Reads the same ID array that askServerSettingsEnable or askServerSettingsPortNumber
			// put on the request.
			for (int id : intent.getIntArrayExtra(INTENT_KEY_SERVER_PREFERENCE_ID)) {
				recvServerFailedItem(id);
			}
		}

		private void recvServerFailedItem(int id) {
			// ID 1 maps to SERVER_SETTING_ENABLE. Every other ID, including ones convIdToEnum does
			// not know, maps to SERVER_SETTING_PORT_NUMBER.
			PrefItem item = ServerSettingsPreferenceId.convIdToEnum(id) == ServerSettingsPreferenceId.ENABLE
					? PrefItem.SERVER_SETTING_ENABLE : PrefItem.SERVER_SETTING_PORT_NUMBER;
			addPrefItemInfo(item, "", "", PrefUtil.EXP_MODULE_ERROR);
		}
		
		// The reply string is stored unchanged as both value and display value.
		private void recvServerEnableItem(String enable) {
			PrefItem item = PrefItem.SERVER_SETTING_ENABLE;
			addPrefItemInfo(item, enable, enable, PrefUtil.EXP_SUCCESS);
		}
		
		private void recvServerPortItem(String port) {
			// Same as the enable case: the port string from the reply becomes both value and
			// display value.
			PrefItem item = PrefItem.SERVER_SETTING_PORT_NUMBER;
			addPrefItemInfo(item, port, port, PrefUtil.EXP_SUCCESS);
		}
	};
	
	/**
	 * Sends an ordered broadcast with this service's receiver as the final result receiver. There
	 * is no permission and no scheduler, so the reply runs on the main thread; the initial code is
	 * 0 and there is no initial data or extras.
	 */
	private void askBootModeItem() {
		Intent intent = new Intent(INTENT_ACTION_GET_BOOT_MODE);
		sendOrderedBroadcast(intent, null, mBootModeResultReceiver, null, 0, null, null);
	}
	
	/**
	 * Same request pattern as askBootModeItem, answered by mSdslotEnableResultReceiver.
	 */
	private void askSdSlotEnable() {
		Intent intent = new Intent(INTENT_ACTION_GET_SD_SLOT_INFO);
		sendOrderedBroadcast(intent, null, mSdslotEnableResultReceiver, null, 0, null, null);
	}
	
	// ServerSettings:Intent
	private void askServerSettingsEnable() {
		// The one-element ID array put on this intent is read back by the receiver when the reply
		// arrives.
		Intent intent = new Intent(INTENT_ACTION_GET_SERVER_SETTINGS);
		int preferenceIdList[] = {
				ServerSettingsPreferenceId.ENABLE.getPreferenceId()};
		intent.putExtra(INTENT_KEY_SERVER_PREFERENCE_ID, preferenceIdList);
		Log.i(TAG, "intent:" + intent);
		for (int id : preferenceIdList) {
			Log.i(TAG, "id =" + id);
		}
		sendOrderedBroadcast(intent, null, mServerSettingResultReceiver, null, 0, null, null);
	}
	
	/**
	 * Same request as askServerSettingsEnable but for PORT, ID 2, so the two replies can be told
	 * apart by that ID.
	 */
	private void askServerSettingsPortNumber() {
		Intent intent = new Intent(INTENT_ACTION_GET_SERVER_SETTINGS);
		int preferenceIdList[] = {
				ServerSettingsPreferenceId.PORT.getPreferenceId()
				};
		intent.putExtra(INTENT_KEY_SERVER_PREFERENCE_ID, preferenceIdList);
		Log.i(TAG, "intent:" + intent);
		for (int id : preferenceIdList) {
			Log.i(TAG, "id =" + id);
		}
		sendOrderedBroadcast(intent, null, mServerSettingResultReceiver, null, 0, null, null);
	}
	
}
