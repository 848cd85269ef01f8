package jp.co.velralio.advop.settings2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

public class OnStartupSoundSetter extends BroadcastReceiver {
	private static final String TAG = "Settings2:SoundSetting";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive." + String.valueOf(intent.getAction()));
		MelodySetOnStartTask task = new MelodySetOnStartTask(context);
		new Thread(task).start();
	}
	/** 
	 * Melody Setting from Ctl Service task class.<br>
	 * For up to 2 minutes try check CTL status as synchronize Android Settings.<br>
	 * and try interval is 5 seconds.<br>
	 * solve Android start faster than CTL.<br>
	 * And reset All Setting Android to CTL.<br>
	 */
	private static class MelodySetOnStartTask implements Runnable {
		/** synchronize interval 5 sec */
		private static final int RETRY_INTERVAL = 5 * 1000;
		/** 2 mins retry loop */
		private static final int RETRY_COUNT = 24;
		/** Flag:Need to inverse to ON Buzzer */
		private static int NEED_BUZZER_ON = 1;
		/** Flag:Need to inverse to OFF Buzzer */
		private static int NEED_BUZZER_OFF = -1;
		/** Flag:No Need to Inevrse Buzzer */
		private static int NO_NEED = 0;

		private Context context;
		public MelodySetOnStartTask(Context context) {
			this.context = context;
		}
		@Override
		public void run() {
			SharedPreferences sp = context.getSharedPreferences(
					"SoundSettingPreference", Context.MODE_PRIVATE);
			HashMap<String, String> shared = (HashMap<String, String>) sp.getAll();
			if (shared.isEmpty()) {
				Log.d(TAG, "onStartup Volume: No SoundPref");
				return;
			}
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			int onStartupVolume = VolumeConverterUtil.convertStreamVolumeFromMusic(
					am.getStreamVolume(AudioManager.STREAM_MUSIC));
			Log.d(TAG, "onStartup Volume" + onStartupVolume);
			for (int i = 0; i < RETRY_COUNT; i++) {
				try {
					syncVolume(onStartupVolume, shared);
					Log.v(TAG, "onStartup Volume: sync complete");
					return;
				} catch (IOException e) {
					Log.e(TAG, "Sound settings sync error.", e);
					try {
						Thread.sleep(RETRY_INTERVAL);
					} catch (InterruptedException e2) {
						return;
					}
				}
			}
			Log.w(TAG, "onStartup Volume: sync timeout");
		}
		/**
		 * Synchronizing Preferences and CTL.<br>
		 */
		private void syncVolume(int aosVolume , HashMap<String, String> shared) throws IOException {
			// check current volume.
			int ctlCurrentVolume = SoundForCtlUtil.getCtlVolume();
			// check current volume in Android Settings
			int aosCurrentVolumee = VolumeConverterUtil.convertFromAOSToCtl(aosVolume);
			// if not match CTL and Android Settings values
			if (ctlCurrentVolume != aosCurrentVolumee) {
				// Set Android Settings values to CTL.
				SoundForCtlUtil.setCtlVolume(aosCurrentVolumee);
			}
			// check job end sound on/off & volumme
			int ctlCurrentJobend = SoundForCtlUtil.getCtlJobendSound();
			String jobend = shared.get(String.valueOf(ToneTypeEnum.FIN.getToneType()));
			int currentJobend = needSet(ctlCurrentJobend, aosCurrentVolumee, jobend, context);
			if (currentJobend != NO_NEED) {
				// need inverse switch or volume setting.
				int newValue = 1;
				if (currentJobend == NEED_BUZZER_ON) {
					newValue = 0;
				}
				SoundForCtlUtil.setCtlJobendSound(newValue);
			}
			// check error state sound on/off & volumme
			int ctlCurrentError = SoundForCtlUtil.getCtlLostSound();
			String error = shared.get(String.valueOf(ToneTypeEnum.ERROR_1.getToneType()));
			int currentError = needSet(ctlCurrentError, aosCurrentVolumee, error, context);
			if (currentError != NO_NEED) {
				// need inverse switch or volume setting.
				int newValue = 1;
				if (currentError == NEED_BUZZER_ON) {
					newValue = 0;
				}
				SoundForCtlUtil.setCtlLostSound(newValue);
			}

			// check warming up sound on/off & volumme
			int ctlCurrentWaming = SoundForCtlUtil.getCtlWarmupSound();
			String waming = shared.get(String.valueOf(ToneTypeEnum.WARM_UP.getToneType()));
			int currentWaming = needSet(ctlCurrentWaming, aosCurrentVolumee, waming, context);
			if (currentWaming != NO_NEED) {
				// need inverse switch or volume setting.
				int newValue = 1;
				if (currentWaming == NEED_BUZZER_ON) {
					newValue = 0;
				}
				SoundForCtlUtil.setCtlWarmupSound(newValue);
			}
		}
		/**
		 * Check need to set Sound ValueAndroid to CTL.<br>
		 * @param ctl
		 *            CTL Value of each sound status.<br>
		 * @param aosVolumme
		 *            current Android Volume Value.<br>
		 * @param fileName
		 *            Android choose Sound File Name.<br>
		 * @param context
		 *            Context used to read the resources.<br>
		 * @return
		 *         <li> 0: No need to set
		 *         <li>-1: turn off Buzzer
		 *         <li> 1: turn on Buzzer
		 */
		private int needSet(
				int ctl, int aosVolumme, String fileName, Context context) {
			MelodyEnum info = MelodyEnum.getMelodyEnum(fileName, context.getResources());
			if (ctl == 1) {
				if (aosVolumme != 0 && info != MelodyEnum.MUTE) {
					return NEED_BUZZER_ON;
				}
			} else {
				if (aosVolumme == 0 || info == MelodyEnum.MUTE) {
					return NEED_BUZZER_OFF;
				}
			}
			return NO_NEED;
		}
	}
}
