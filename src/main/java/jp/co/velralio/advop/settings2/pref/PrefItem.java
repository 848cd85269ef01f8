/*
 * Defines every exportable and importable device setting as one enum constant carrying a numeric
 * id, a name string id and classification flags, and knowing how to give its default, read its
 * current value and apply an imported string. Values live mostly in SharedPreferences files; the
 * volume item works through AudioManager, the MTU items also write files through Util, and the
 * keyboard item keeps a plain text file. Import methods check the incoming text and return a
 * PrefUtil IMP_ code, and most write only when the text passes. Sound items share updateMelody and
 * writeSoundSettingsPref, port-forwarding slots share the private get/set helpers indexed by slot
 * number, and language items share getSwtichableLanguage. Callers find constants through contains
 * and convIdToEnum, and getPrefString formats one quoted export row.
 */
package jp.co.velralio.advop.settings2.pref;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.velralio.advop.settings2.FunctionInfo;
import jp.co.velralio.advop.settings2.MelodyEnum;
import jp.co.velralio.advop.settings2.R;
import jp.co.velralio.advop.settings2.SoundForCtlUtil;
import jp.co.velralio.advop.settings2.SoundVolumePreference;
import jp.co.velralio.advop.settings2.ToneTypeEnum;
import jp.co.velralio.advop.settings2.Util;
import jp.co.velralio.advop.settings2.VolumeConverterUtil;
import jp.co.velralio.advop.settings2.VolumePreferenceForSettings2;

enum PrefItem {
    /** @id 10100000 port forwarding(Check) , 始まり 通信関連 */
    // @param  isBinary                Whether the settings value is in the binary or not
    // @param  isMachineSettings       Whether this preferences is the machine settings or not
    // @param  isSecretInfo            Whether the content is secret information or not
    // @param  isUniqueInfo            Whether the content is information held by the object or not
    // @param  isCCInfo                Whether the content is information needed for CC or not
    NETWORK_PORTFORWARDING(
            R.string.setting2_title_portforwarding,
            10100000,
            false,
            true,
            false,
            false,
            true,
            false) {
        // Same file name the port-forwarding helpers at the bottom open by literal, so this
        // "checkbox" key sits in one file with the per-slot keys.
        static final String PORTFORWARDING_PREFNAME = "portforwarding_preferences";

        /** デフォルト値取得 */
        @Override
        public String getDefaultValueName(Context context) {
            // Matches the fallback used in getValueName, so a device that never saved the flag
            // reports its default.
            return String.valueOf(true);
        }

        /** 現在の値取得 */
        @Override
        public String getValueName(Context context) {
            // Reads the "checkbox" flag; when the key is absent the true fallback is used, giving
            // "true".
            boolean ret = context.getSharedPreferences(PORTFORWARDING_PREFNAME,
                    Context.MODE_PRIVATE).getBoolean("checkbox", true);
            return String.valueOf(ret);
        }

        @Override
        public Object getValue(Context context) {
            // getValue returns null here, so getPrefString writes the text null in this item's
            // value column.
            return null;
        }

        /** エクスポート設定値インポート処理 */
        @Override
        public int importValue(Context context, String value) {
            int ret;
            // Only the exact lowercase strings pass; "TRUE" or " true" return IMP_INVALID_VALUE
            // and the stored flag stays as it was.
            if (value.equals("true") || value.equals("false")) {
                SharedPreferences pref = context.getSharedPreferences(PORTFORWARDING_PREFNAME,
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = pref.edit();
                edit.putBoolean("checkbox", Boolean.valueOf(value));
                // commit writes synchronously, so the flag is persisted before IMP_SUCCESS goes
                // back to the caller.
                edit.commit();
                ret = PrefUtil.IMP_SUCCESS;
            } else ret = PrefUtil.IMP_INVALID_VALUE;
            return ret;
        }

        @Override
        public boolean isFuncDisabled(Context context) {
            // Reports the item disabled when FunctionInfo says the Wi-Fi Direct function is off
            // for this context.
            return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
        }
    },
    /** @id 10100001 音量,  機器 */
    // @param  isBinary                Whether the settings value is in the binary or not
    // @param  isMachineSettings       Whether this preferences is the machine settings or not
    // @param  isSecretInfo            Whether the content is secret information or not
    // @param  isUniqueInfo            Whether the content is information held by the object or not
    // @param  isCCInfo                Whether the content is information needed for CC or not
    SOUND_VOLUME_INFO(
            R.string.volume_item,
            10100001,
            false,
            true,
            false,
            false,
            true,
            false) {

        // Computed once when this constant initializes: the DEFAULT_STREAM_VOLUME entry for
        // STREAM_MUSIC, converted by VolumeConverterUtil; the default name is this number as text.
        final int DEFAULT_VOLUME = VolumeConverterUtil.convertStreamVolumeFromMusic(
                android.media.AudioSystem.DEFAULT_STREAM_VOLUME[AudioManager.STREAM_MUSIC]);

        /** デフォルト値取得*/
        @Override
        public String getDefaultValueName(Context context) {
            return String.valueOf(DEFAULT_VOLUME);
        }

        /** 現在の値取得 */
        @Override
        public String getValueName(Context context) {
            // Nothing is stored for this item; the current music-stream level is read live each
            // time, so the export reflects the stream as it is now.
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int amVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            // The raw stream level is converted to a seek-bar position, which is the same scale
            // that importValue accepts.
            return String.valueOf(VolumePreferenceForSettings2.SeekBarPosUtil
                    .getLikelySeekBarPosition(amVolume));
        }

        @Override
        public Object getValue(Context context) {
            return null;
        }

        /** エクスポート設定値インポート処理 */
        @Override
        public int importValue(Context context, String value) {
            int ret;
            int volume;
            try {
                // Integer.valueOf throws NumberFormatException on text such as "5a" or "", and the
                // catch below turns that into IMP_INVALID_VALUE.
                volume = Integer.valueOf(value);
                // Accepts seek positions 0 through 11 inclusive; 12 or -1 take the invalid branch
                // and no stream is touched.
                if (0 <= volume && volume <= 11) {
                    AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    // Read before any stream changes, so the zero test passed to setVolume
                    // describes the state before this import.
                    int currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                    // Converts the seek position back to a stream level; the same level is then
                    // used for every stream below.
                    int amVolume = VolumePreferenceForSettings2.SeekBarPosUtil.getVolume(volume);
                    // Runs before the stream levels are written, receiving whether music was
                    // silent beforehand and the new level.
                    SoundVolumePreference.setVolume(
                            context,
                            currentVolume == 0,
                            amVolume);

                    // Flag 0 asks AudioManager for no volume panel and no feedback sound for this
                    // change.
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, amVolume, 0);

                    // Ring, notification and alarm get the same level as music, so one imported
                    // number sets four streams.
                    am.setStreamVolume(AudioManager.STREAM_RING, amVolume, 0);
                    am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, amVolume, 0);
                    am.setStreamVolume(AudioManager.STREAM_ALARM, amVolume, 0);
                    // Reached only after all four setStreamVolume calls return.
                    ret = PrefUtil.IMP_SUCCESS;
                } else {
                    ret = PrefUtil.IMP_INVALID_VALUE;
                }
            } catch (NumberFormatException e) {
                ret = PrefUtil.IMP_INVALID_VALUE;
            }
            return ret;
        }
    },
    /** @id 10100002 TAP */
    // @param  isBinary                Whether the settings value is in the binary or not
    // @param  isMachineSettings       Whether this preferences is the machine settings or not
    // @param  isSecretInfo            Whether the content is secret information or not
    // @param  isUniqueInfo            Whether the content is information held by the object or not
    // @param  isCCInfo                Whether the content is information needed for CC or not
    SOUND_MELODY_TAP(
            R.string.sound_tap_item,
            10100002,
            false,
            true,
            false,
            false,
            true,
            false) {

        // Ties this constant to the TAP tone; the tone's numeric id as text is both the
        // SoundSettingPreference key and the key in the melody broadcast map.
        final ToneTypeEnum toneType = ToneTypeEnum.TAP;

        /** デフォルト値取得*/
        @Override
        public String getDefaultValueName(Context context) {
            // The default is the file name string resource named by the tone's default melody.
            return context.getString(toneType.getDefaultMelody().getFileName());
        }

        /** 現在の値取得 */
        @Override
        public String getValueName(Context context) {

            // SoundSettingPreference holds one file name per tone, keyed by tone id as text;
            // writeSoundSettingsPref writes the same file.
            SharedPreferences sp = context.getSharedPreferences(
                    "SoundSettingPreference", Context.MODE_PRIVATE);
            String ret = sp.getString(String.valueOf(toneType.getToneType()),
                    "");
            // An empty string means not set: an absent key returns the "" fallback, and in that
            // case the default file name is reported instead.
            if (ret.equals("")) {
                ret = this.getDefaultValueName(context);
            }
            return ret;
        }

        /** 設定値obj取得
         * */
        @Override
        public Object getValue(Context context) {
            // getValue returns null, so the export row carries the text null while getValueName
            // carries the file name.
            return null;
        }

        /** エクスポート設定値インポート処理
         * @return 成功：0, 失敗：2
         * */
        @Override
        public int importValue(Context context, String value) {
            int ret;
            // Accepted names are the resource strings for mute, tone and the four click files;
            // comparison is exact, so different casing or added spaces reject the value and
            // nothing is broadcast or stored.
            if (value.equals(context.getString(R.string.mute_file_name))
                    || value.equals(context.getString(R.string.tone_file_name))
                    || value.equals(context.getString(R.string.click_01_file))
                    || value.equals(context.getString(R.string.click_02_file))
                    || value.equals(context.getString(R.string.click_03_file))
                    || value.equals(context.getString(R.string.click_04_file))) {

                // updateMelody runs before the new name is stored. Its broadcast is built from
                // SoundSettingPreference, with this tone set to the new name.
                updateMelody(context, toneType, MelodyEnum.getMelodyEnum(value, context.getResources()));
                // Written with apply(), so the in-memory preference changes at once and the disk
                // write completes later.
                writeSoundSettingsPref(context, String.valueOf(toneType.getToneType()), value);
                ret = PrefUtil.IMP_SUCCESS;

            } else {
                // Rejected names cause no broadcast and no control-sound change.
                ret = PrefUtil.IMP_INVALID_VALUE;
            }
            return ret;
        }
    },
    /** @id 10100003 INVALID */
    // @param  isBinary                Whether the settings value is in the binary or not
    // @param  isMachineSettings       Whether this preferences is the machine settings or not
    // @param  isSecretInfo            Whether the content is secret information or not
    // @param  isUniqueInfo            Whether the content is information held by the object or not
    // @param  isCCInfo                Whether the content is information needed for CC or not
    SOUND_MELODY_INVALID(
            R.string.sound_invalid_item,
            10100003,
            false,
            true,
            false,
            false,
            true,
            false) {

        // Binds this constant to the INVALID tone type; its id selects the preference key and the
        // map entry in updateMelody.
        final ToneTypeEnum toneType = ToneTypeEnum.INVALID;

        /** デフォルト値取得*/
        @Override
        public String getDefaultValueName(Context context) {
            // Default file name comes from the INVALID tone's default melody resource.
            return context.getString(toneType.getDefaultMelody().getFileName());
        }

        /** 現在の値取得 */
        @Override
        public String getValueName(Context context) {
            // Same lookup as the other sound items: key is the tone id as text, and "" or an
            // absent key falls back to the default name.
            SharedPreferences sp = context.getSharedPreferences(
                    "SoundSettingPreference", Context.MODE_PRIVATE);
            String ret = sp.getString(String.valueOf(toneType.getToneType()),
                    "");
            if (ret.equals("")) {
                ret = this.getDefaultValueName(context);
            }
            return ret;
        }

        /** 設定値obj取得
         * */
        @Override
        public Object getValue(Context context) {
            return null;
        }

        /** エクスポート設定値インポート処理
         * 
         * */
        @Override
        public int importValue(Context context, String value) {
            int ret;
            // The INVALID tone accepts mute, tone and the two ng files; anything else returns
            // IMP_INVALID_VALUE with no side effects.
            if (value.equals(context.getString(R.string.mute_file_name))
                    || value.equals(context.getString(R.string.tone_file_name))
                    || value.equals(context.getString(R.string.ng_01_file))
                    || value.equals(context.getString(R.string.ng_02_file))) {

                // INVALID is not one of the three tones updateMelody forwards to SoundForCtlUtil,
                // so here the call only sends the melody broadcast.
                updateMelody(context, toneType, MelodyEnum.getMelodyEnum(value, context.getResources()));
                // Stored after the broadcast, keyed by the INVALID tone id.
                writeSoundSettingsPref(context, String.valueOf(toneType.getToneType()), value);
                ret = PrefUtil.IMP_SUCCESS;

            } else {
                ret = PrefUtil.IMP_INVALID_VALUE;
            }
            return ret;
        }
    },
    /** @id 10100004 FIN */
    // @param  isBinary                Whether the settings value is in the binary or not
    // @param  isMachineSettings       Whether this preferences is the machine settings or not
    // @param  isSecretInfo            Whether the content is secret information or not
    // @param  isUniqueInfo            Whether the content is information held by the object or not
    // @param  isCCInfo                Whether the content is information needed for CC or not
    SOUND_MELODY_FIN(
            R.string.sound_fin_item,
            10100004,
            false,
            true,
            false,
            false,
            true,
            false) {

        // FIN is one of the tones for which updateMelody also updates a control sound.
        final ToneTypeEnum toneType = ToneTypeEnum.FIN;

        /** デフォルト値取得*/
        @Override
        public String getDefaultValueName(Context context) {
            // Default file name comes from the FIN tone's default melody resource.
            return context.getString(toneType.getDefaultMelody().getFileName());
        }

        /** 現在の値取得 */
        @Override
        public String getValueName(Context context) {
            // Returns the stored FIN file name, or the default when nothing or "" is stored.
            SharedPreferences sp = context.getSharedPreferences(
                    "SoundSettingPreference", Context.MODE_PRIVATE);
            String ret = sp.getString(String.valueOf(toneType.getToneType()),
                    "");
            if (ret.equals("")) {
                ret = this.getDefaultValueName(context);
            }
            return ret;
        }

        /** 設定値obj取得
         * */
        @Override
        public Object getValue(Context context) {
            return null;
        }

        /** エクスポート設定値インポート処理
         * 
         * */
        @Override
        public int importValue(Context context, String value) {
            int ret;
            // FIN accepts mute, tone and the three finish files.
            if (value.equals(context.getString(R.string.mute_file_name))
                    || value.equals(context.getString(R.string.tone_file_name))
                    || value.equals(context.getString(R.string.finish_01_file))
                    || value.equals(context.getString(R.string.finish_02_file))
                    || value.equals(context.getString(R.string.finish_03_file))) {

                // Besides the broadcast, updateMelody passes FIN to
                // SoundForCtlUtil.setCtlJobendSound with flag 1 when the new melody is mute or
                // music volume is 0, otherwise 0.
                updateMelody(context, toneType, MelodyEnum.getMelodyEnum(value, context.getResources()));
                // Stored under the FIN tone id after the broadcast has gone out.
                writeSoundSettingsPref(context, String.valueOf(toneType.getToneType()), value);
                ret = PrefUtil.IMP_SUCCESS;
            } else {
                ret = PrefUtil.IMP_INVALID_VALUE;
            }
            return ret;
        }
    },
    /** @id 10100005 FAX SEND */
    // @param  isBinary                Whether the settings value is in the binary or not
    // @param  isMachineSettings       Whether this preferences is the machine settings or not
    // @param  isSecretInfo            Whether the content is secret information or not
    // @param  isUniqueInfo            Whether the content is information held by the object or not
    // @param  isCCInfo                Whether the content is information needed for CC or not
    SOUND_MELODY_FAXSEND(
            R.string.sound_snd_fax_item,
            10100005,
            false,
            true,
            false,
            false,
            true,
            false) {

        // Binds this constant to the FAX_SEND tone type.
        final ToneTypeEnum toneType = ToneTypeEnum.FAX_SEND;

        /** デフォルト値取得*/
        @Override
        public String getDefaultValueName(Context context) {
            // Default file name comes from the FAX_SEND tone's default melody resource.
            return context.getString(toneType.getDefaultMelody().getFileName());
        }

        /** 現在の値取得 */
        @Override
        public String getValueName(Context context) {
            // Stored FAX_SEND file name, with the default standing in for "" or an absent key.
            SharedPreferences sp = context.getSharedPreferences(
                    "SoundSettingPreference", Context.MODE_PRIVATE);
            String ret = sp.getString(String.valueOf(toneType.getToneType()),
                    "");
            if (ret.equals("")) {
                ret = this.getDefaultValueName(context);
            }
            return ret;
        }

        /** 設定値obj取得
         * */
        @Override
        public Object getValue(Context context) {
            return null;
        }

        /** エクスポート設定値インポート処理
         * 
         * */
        @Override
        public int importValue(Context context, String value) {
            int ret;
            // FAX_SEND accepts mute, tone and the three faxsend files; other names return
            // IMP_INVALID_VALUE.
            if (value.equals(context.getString(R.string.mute_file_name))
                    || value.equals(context.getString(R.string.tone_file_name))
                    || value.equals(context.getString(R.string.faxsend_01_file))
                    || value.equals(context.getString(R.string.faxsend_02_file))
                    || value.equals(context.getString(R.string.faxsend_03_file))) {

                // FAX_SEND has no control-sound case in updateMelody, so only the broadcast
                // results.
                updateMelody(context, toneType, MelodyEnum.getMelodyEnum(value, context.getResources()));
                writeSoundSettingsPref(context, String.valueOf(toneType.getToneType()), value);
                ret = PrefUtil.IMP_SUCCESS;
            } else {
                ret = PrefUtil.IMP_INVALID_VALUE;
            }
            return ret;
        }
    },
    /** @id 10100006 FAX RECEIVE*/
    // @param  isBinary                Whether the settings value is in the binary or not
    // @param  isMachineSettings       Whether this preferences is the machine settings or not
    // @param  isSecretInfo            Whether the content is secret information or not
    // @param  isUniqueInfo            Whether the content is information held by the object or not
    // @param  isCCInfo                Whether the content is information needed for CC or not
    SOUND_MELODY_FAXRECEIVE(
            R.string.sound_rcv_fax_item,
            10100006,
            false,
            true,
            false,
            false,
            true,
            false) {

        // Binds this constant to the FAX_RECEIVE tone type.
        final ToneTypeEnum toneType = ToneTypeEnum.FAX_RECEIVE;

        /** デフォルト値取得*/
        @Override
        public String getDefaultValueName(Context context) {
            // Default file name comes from the FAX_RECEIVE tone's default melody resource.
            return context.getString(toneType.getDefaultMelody().getFileName());
        }

        /** 現在の値取得 */
        @Override
        public String getValueName(Context context) {
            // Stored FAX_RECEIVE file name, falling back to the default when unset or "".
            SharedPreferences sp = context.getSharedPreferences(
                    "SoundSettingPreference", Context.MODE_PRIVATE);
            String ret = sp.getString(String.valueOf(toneType.getToneType()),
                    "");
            if (ret.equals("")) {
                ret = this.getDefaultValueName(context);
            }
            return ret;
        }

        /** 設定値obj取得
         * */
        @Override
        public Object getValue(Context context) {
            return null;
        }

        /** エクスポート設定値インポート処理
         * 
         * */
        @Override
        public int importValue(Context context, String value) {
            int ret;
            // FAX_RECEIVE accepts mute, tone and the four faxreceive files.
            if (value.equals(context.getString(R.string.mute_file_name))
                    || value.equals(context.getString(R.string.tone_file_name))
                    || value.equals(context.getString(R.string.faxreceive_01_file))
                    || value.equals(context.getString(R.string.faxreceive_02_file))
                    || value.equals(context.getString(R.string.faxreceive_03_file))
                    || value.equals(context.getString(R.string.faxreceive_04_file))) {

                // Broadcast only; FAX_RECEIVE falls to the default case of the control-sound
                // switch.
                updateMelody(context, toneType, MelodyEnum.getMelodyEnum(value, context.getResources()));
                writeSoundSettingsPref(context, String.valueOf(toneType.getToneType()), value);
                ret = PrefUtil.IMP_SUCCESS;
            } else {
                ret = PrefUtil.IMP_INVALID_VALUE;
            }
            return ret;
        }
    },
    /** @id 10100007 LOGIN*/
    // @param  isBinary                Whether the settings value is in the binary or not
    // @param  isMachineSettings       Whether this preferences is the machine settings or not
    // @param  isSecretInfo            Whether the content is secret information or not
    // @param  isUniqueInfo            Whether the content is information held by the object or not
    // @param  isCCInfo                Whether the content is information needed for CC or not
    SOUND_MELODY_LOGIN(
            R.string.sound_login_item,
            10100007,
            false,
            true,
            false,
            false,
            true,
            false) {

        // Binds this constant to the LOG_IN tone type.
        final ToneTypeEnum toneType = ToneTypeEnum.LOG_IN;

        /** デフォルト値取得*/
        @Override
        public String getDefaultValueName(Context context) {
            // Default file name comes from the LOG_IN tone's default melody resource.
            return context.getString(toneType.getDefaultMelody().getFileName());
        }

        /** 現在の値取得 */
        @Override
        public String getValueName(Context context) {
            // Stored LOG_IN file name, or the default when unset or "".
            SharedPreferences sp = context.getSharedPreferences(
                    "SoundSettingPreference", Context.MODE_PRIVATE);
            String ret = sp.getString(String.valueOf(toneType.getToneType()),
                    "");
            if (ret.equals("")) {
                ret = this.getDefaultValueName(context);
            }
            return ret;
        }

        /** 設定値obj取得
         * */
        @Override
        public Object getValue(Context context) {
            return null;
        }

        /** エクスポート設定値インポート処理
         * 
         * */
        @Override
        public int importValue(Context context, String value) {
            int ret;
            // LOG_IN accepts mute, tone and the two login files.
            if (value.equals(context.getString(R.string.mute_file_name))
                    || value.equals(context.getString(R.string.tone_file_name))
                    || value.equals(context.getString(R.string.login_01_file))
                    || value.equals(context.getString(R.string.login_02_file))) {

                // The broadcast map carries the new LOG_IN name alongside the stored names of
                // every other tone.
                updateMelody(context, toneType, MelodyEnum.getMelodyEnum(value, context.getResources()));
                // Persists the LOG_IN choice under its tone id.
                writeSoundSettingsPref(context, String.valueOf(toneType.getToneType()), value);
                ret = PrefUtil.IMP_SUCCESS;
            } else {
                ret = PrefUtil.IMP_INVALID_VALUE;
            }
            return ret;
        }
    },
    /** @id 10100008 LOGOUT*/
    // @param  isBinary                Whether the settings value is in the binary or not
    // @param  isMachineSettings       Whether this preferences is the machine settings or not
    // @param  isSecretInfo            Whether the content is secret information or not
    // @param  isUniqueInfo            Whether the content is information held by the object or not
    // @param  isCCInfo                Whether the content is information needed for CC or not
    SOUND_MELODY_LOGOUT(
            R.string.sound_logout_item,
            10100008,
            false,
            true,
            false,
            false,
            true,
            false) {

        // Binds this constant to the LOG_OUT tone type.
        final ToneTypeEnum toneType = ToneTypeEnum.LOG_OUT;

        /** デフォルト値取得*/
        @Override
        public String getDefaultValueName(Context context) {
            // Default file name comes from the LOG_OUT tone's default melody resource.
            return context.getString(toneType.getDefaultMelody().getFileName());
        }

        /** 現在の値取得 */
        @Override
        public String getValueName(Context context) {
            // Stored LOG_OUT file name, or the default when unset or "".
            SharedPreferences sp = context.getSharedPreferences(
                    "SoundSettingPreference", Context.MODE_PRIVATE);
            String ret = sp.getString(String.valueOf(toneType.getToneType()),
                    "");
            if (ret.equals("")) {
                ret = this.getDefaultValueName(context);
            }
            return ret;
        }

        /** 設定値obj取得
         * */
        @Override
        public Object getValue(Context context) {
            return null;
        }

        /** エクスポート設定値インポート処理
         * 
         * */
        @Override
        public int importValue(Context context, String value) {
            int ret;
            // LOG_OUT accepts mute, tone and the two logout files.
            if (value.equals(context.getString(R.string.mute_file_name))
                    || value.equals(context.getString(R.string.tone_file_name))
                    || value.equals(context.getString(R.string.logout_01_file))
                    || value.equals(context.getString(R.string.logout_02_file))) {

                // Broadcast only; LOG_OUT has no control-sound case.
                updateMelody(context, toneType, MelodyEnum.getMelodyEnum(value, context.getResources()));
                writeSoundSettingsPref(context, String.valueOf(toneType.getToneType()), value);
                ret = PrefUtil.IMP_SUCCESS;
            } else {
                ret = PrefUtil.IMP_INVALID_VALUE;
            }
            return ret;
        }
    },
    /** @id 10100009 WarmUp*/
    // @param  isBinary                Whether the settings value is in the binary or not
    // @param  isMachineSettings       Whether this preferences is the machine settings or not
    // @param  isSecretInfo            Whether the content is secret information or not
    // @param  isUniqueInfo            Whether the content is information held by the object or not
    // @param  isCCInfo                Whether the content is information needed for CC or not
    SOUND_MELODY_WARMUP(
            R.string.sound_up_item,
            10100009,
            false,
            true,
            false,
            false,
            true,
            false) {

        // WARM_UP is one of the tones for which updateMelody also updates a control sound.
        final ToneTypeEnum toneType = ToneTypeEnum.WARM_UP;

        /** デフォルト値取得*/
        @Override
        public String getDefaultValueName(Context context) {
            // Default file name comes from the WARM_UP tone's default melody resource.
            return context.getString(toneType.getDefaultMelody().getFileName());
        }

        /** 現在の値取得 */
        @Override
        public String getValueName(Context context) {
            // Stored WARM_UP file name, or the default when unset or "".
            SharedPreferences sp = context.getSharedPreferences(
                    "SoundSettingPreference", Context.MODE_PRIVATE);
            String ret = sp.getString(String.valueOf(toneType.getToneType()),
                    "");
            if (ret.equals("")) {
                ret = this.getDefaultValueName(context);
            }
            return ret;
        }

        /** 設定値obj取得
         * */
        @Override
        public Object getValue(Context context) {
            return null;
        }

        /** エクスポート設定値インポート処理
         * 
         * */
        @Override
        public int importValue(Context context, String value) {
            int ret;
            // WARM_UP accepts mute, tone and the two warmup files.
            if (value.equals(context.getString(R.string.mute_file_name))
                    || value.equals(context.getString(R.string.tone_file_name))
                    || value.equals(context.getString(R.string.warmup_01_file))
                    || value.equals(context.getString(R.string.warmup_02_file))) {

                // Besides the broadcast, updateMelody passes WARM_UP to
                // SoundForCtlUtil.setCtlWarmupSound with the mute flag, on a background task.
                updateMelody(context, toneType, MelodyEnum.getMelodyEnum(value, context.getResources()));
                writeSoundSettingsPref(context, String.valueOf(toneType.getToneType()), value);
                ret = PrefUtil.IMP_SUCCESS;
            } else {
                ret = PrefUtil.IMP_INVALID_VALUE;
            }
            return ret;
        }
    },
    /** @id 10100010 AUTO RESET*/
    // @param  isBinary                Whether the settings value is in the binary or not
    // @param  isMachineSettings       Whether this preferences is the machine settings or not
    // @param  isSecretInfo            Whether the content is secret information or not
    // @param  isUniqueInfo            Whether the content is information held by the object or not
    // @param  isCCInfo                Whether the content is information needed for CC or not
    SOUND_MELODY_AUTORESET(
            R.string.sound_rst_item,
            10100010,
            false,
            true,
            false,
            false,
            true,
            false) {

        // Binds this constant to the AUTO_RESET tone type.
        final ToneTypeEnum toneType = ToneTypeEnum.AUTO_RESET;

        /** デフォルト値取得*/
        @Override
        public String getDefaultValueName(Context context) {
            // Default file name comes from the AUTO_RESET tone's default melody resource.
            return context.getString(toneType.getDefaultMelody().getFileName());
        }

        /** 現在の値取得 */
        @Override
        public String getValueName(Context context) {
            // Stored AUTO_RESET file name, or the default when unset or "".
            SharedPreferences sp = context.getSharedPreferences(
                    "SoundSettingPreference", Context.MODE_PRIVATE);
            String ret = sp.getString(String.valueOf(toneType.getToneType()),
                    "");
            if (ret.equals("")) {
                ret = this.getDefaultValueName(context);
            }
            return ret;
        }

        /** 設定値obj取得
         * */
        @Override
        public Object getValue(Context context) {
            return null;
        }

        /** エクスポート設定値インポート処理
         * 
         * */
        @Override
        public int importValue(Context context, String value) {
            int ret;
            // AUTO_RESET accepts mute, tone and the two reset files.
            if (value.equals(context.getString(R.string.mute_file_name))
                    || value.equals(context.getString(R.string.tone_file_name))
                    || value.equals(context.getString(R.string.reset_01_file))
                    || value.equals(context.getString(R.string.reset_02_file))) {

                // Broadcast only; AUTO_RESET falls to the default case of the control-sound
                // switch.
                updateMelody(context, toneType, MelodyEnum.getMelodyEnum(value, context.getResources()));
                writeSoundSettingsPref(context, String.valueOf(toneType.getToneType()), value);
                ret = PrefUtil.IMP_SUCCESS;
            } else {
                ret = PrefUtil.IMP_INVALID_VALUE;
            }
            return ret;
        }
    },
    /** @id 10100011 ERROR 1*/
    // @param  isBinary                Whether the settings value is in the binary or not
    // @param  isMachineSettings       Whether this preferences is the machine settings or not
    // @param  isSecretInfo            Whether the content is secret information or not
    // @param  isUniqueInfo            Whether the content is information held by the object or not
    // @param  isCCInfo                Whether the content is information needed for CC or not
    SOUND_MELODY_ERROR1(
            R.string.sound_err_1_item,
            10100011,
            false,
            true,
            false,
            false,
            true,
            false) {

        // ERROR_1 is one of the tones for which updateMelody also updates a control sound.
        final ToneTypeEnum toneType = ToneTypeEnum.ERROR_1;

        /** デフォルト値取得*/
        @Override
        public String getDefaultValueName(Context context) {
            // Default file name comes from the ERROR_1 tone's default melody resource.
            return context.getString(toneType.getDefaultMelody().getFileName());
        }

        /** 現在の値取得 */
        @Override
        public String getValueName(Context context) {
            // Stored ERROR_1 file name, or the default when unset or "".
            SharedPreferences sp = context.getSharedPreferences(
                    "SoundSettingPreference", Context.MODE_PRIVATE);
            String ret = sp.getString(String.valueOf(toneType.getToneType()),
                    "");
            if (ret.equals("")) {
                ret = this.getDefaultValueName(context);
            }
            return ret;
        }

        /** 設定値obj取得
         * */
        @Override
        public Object getValue(Context context) {
            return null;
        }

        /** エクスポート設定値インポート処理
         * 
         * */
        @Override
        public int importValue(Context context, String value) {
            int ret;
            // ERROR_1 accepts mute, tone and the three alert files.
            if (value.equals(context.getString(R.string.mute_file_name))
                    || value.equals(context.getString(R.string.tone_file_name))
                    || value.equals(context.getString(R.string.alert_01_file))
                    || value.equals(context.getString(R.string.alert_02_file))
                    || value.equals(context.getString(R.string.alert_03_file))) {

                // Besides the broadcast, updateMelody passes ERROR_1 to
                // SoundForCtlUtil.setCtlLostSound with the mute flag.
                updateMelody(context, toneType, MelodyEnum.getMelodyEnum(value, context.getResources()));
                writeSoundSettingsPref(context, String.valueOf(toneType.getToneType()), value);
                ret = PrefUtil.IMP_SUCCESS;
            } else {
                ret = PrefUtil.IMP_INVALID_VALUE;
            }
            return ret;
        }
    },
    /** @id 10100012 ERROR 2*/
    // @param  isBinary                Whether the settings value is in the binary or not
    // @param  isMachineSettings       Whether this preferences is the machine settings or not
    // @param  isSecretInfo            Whether the content is secret information or not
    // @param  isUniqueInfo            Whether the content is information held by the object or not
    // @param  isCCInfo                Whether the content is information needed for CC or not
    SOUND_MELODY_ERROR2(
            R.string.sound_err_2_item,
            10100012,
            false,
            true,
            false,
            false,
            true,
            false) {

        // Binds this constant to the ERROR_2 tone type.
        final ToneTypeEnum toneType = ToneTypeEnum.ERROR_2;

        /** デフォルト値取得*/
        @Override
        public String getDefaultValueName(Context context) {
            // Unlike the other tones, the default is the literal "tone" rather than a resource
            // lookup, so it does not depend on the tone type's default melody.
            return "tone";
        }

        /** 現在の値取得 */
        @Override
        public String getValueName(Context context) {
            // Stored ERROR_2 file name; when unset or "" the literal "tone" above is reported.
            SharedPreferences sp = context.getSharedPreferences(
                    "SoundSettingPreference", Context.MODE_PRIVATE);
            String ret = sp.getString(String.valueOf(toneType.getToneType()),
                    "");
            if (ret.equals("")) {
                ret = this.getDefaultValueName(context);
            }
            return ret;
        }

        /** 設定値obj取得
         * */
        @Override
        public Object getValue(Context context) {
            return null;
        }

        /** エクスポート設定値インポート処理
         * 
         * */
        @Override
        public int importValue(Context context, String value) {
            int ret;
            // ERROR_2 accepts mute, tone and the three error files.
            if (value.equals(context.getString(R.string.mute_file_name))
                    || value.equals(context.getString(R.string.tone_file_name))
                    || value.equals(context.getString(R.string.error_01_file))
                    || value.equals(context.getString(R.string.error_02_file))
                    || value.equals(context.getString(R.string.error_03_file))) {

                // Broadcast only; ERROR_2 has no control-sound case.
                updateMelody(context, toneType, MelodyEnum.getMelodyEnum(value, context.getResources()));
                writeSoundSettingsPref(context, String.valueOf(toneType.getToneType()), value);
                ret = PrefUtil.IMP_SUCCESS;
            } else {
                ret = PrefUtil.IMP_INVALID_VALUE;
            }
            return ret;
        }
    },
    /** @id 10100013 WHITE_PAPER */
    // @param  isBinary                Whether the settings value is in the binary or not
    // @param  isMachineSettings       Whether this preferences is the machine settings or not
    // @param  isSecretInfo            Whether the content is secret information or not
    // @param  isUniqueInfo            Whether the content is information held by the object or not
    // @param  isCCInfo                Whether the content is information needed for CC or not
    SOUND_MELODY_WHITEPAPER(
            R.string.sound_wp_item,
            10100013,
            false,
            true,
            false,
            false,
            true,
            false) {

        // Binds this constant to the WHITE_PAPER tone type.
        final ToneTypeEnum toneType = ToneTypeEnum.WHITE_PAPER;

        /** デフォルト値取得*/
        @Override
        public String getDefaultValueName(Context context) {
            // Default file name comes from the WHITE_PAPER tone's default melody resource.
            return context.getString(toneType.getDefaultMelody().getFileName());
        }

        /** 現在の値取得 */
        @Override
        public String getValueName(Context context) {
            // Stored WHITE_PAPER file name, or the default when unset or "".
            SharedPreferences sp = context.getSharedPreferences(
                    "SoundSettingPreference", Context.MODE_PRIVATE);
            String ret = sp.getString(String.valueOf(toneType.getToneType()),
                    "");
            if (ret.equals("")) {
                ret = this.getDefaultValueName(context);
            }
            return ret;
        }

        /** 設定値obj取得
         * */
        @Override
        public Object getValue(Context context) {
            return null;
        }

        /** エクスポート設定値インポート処理
         * 
         * */
        @Override
        public int importValue(Context context, String value) {
            int ret;
            // WHITE_PAPER accepts mute, tone and the three whitepaper files.
            if (value.equals(context.getString(R.string.mute_file_name))
                    || value.equals(context.getString(R.string.tone_file_name))
                    || value.equals(context.getString(R.string.whitepaper_01_file))
                    || value.equals(context.getString(R.string.whitepaper_02_file))
                    || value.equals(context.getString(R.string.whitepaper_03_file))) {

                // Broadcast only; WHITE_PAPER falls to the default case of the control-sound
                // switch.
                updateMelody(context, toneType, MelodyEnum.getMelodyEnum(value, context.getResources()));
                writeSoundSettingsPref(context, String.valueOf(toneType.getToneType()), value);
                ret = PrefUtil.IMP_SUCCESS;
            } else {
                ret = PrefUtil.IMP_INVALID_VALUE;
            }
            return ret;
        }
    },
    /** @id 10100014 パスワードモード */
    PASSWORD_MODE(
            R.string.setting2_title_password_permit_string,
            10100014,
            false,
            true,
            false,
            false,
            true,
            true) {
        /** デフォルト値取得 */
        @Override
        public String getDefaultValueName(Context context) {
            // Export names are "onlyascii" and "all"; the default matches the true fallback of
            // IS_ONLY_ASCII.
            return "onlyascii";
        }

        /** 現在の値取得 */
        @Override
        public String getValueName(Context context) {
            // Reads IS_ONLY_ASCII from the shared "set" file opened with MODE_MULTI_PROCESS, which
            // reloads writes made by other processes; true or an absent key maps to "onlyascii",
            // false to "all".
            return context.getSharedPreferences("set", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).getBoolean(
                    "IS_ONLY_ASCII", true) ? "onlyascii"
                    : "all";
        }

        @Override
        public Object getValue(Context context) {
            return null;
        }

        @Override
        public int importValue(Context context, String value) {
            // Returns IMP_SUCCESS for any string and writes nothing, so an import leaves
            // IS_ONLY_ASCII as it was.
            return PrefUtil.IMP_SUCCESS;
        }

    },

    /** @id 10100015 起動方法 */
    BOOT_MODE(
            R.string.setting2_title_boot,
            10100015,
            false,
            true,
            false,
            false,
            true,
            false) {
        /** デフォルト値取得 */
        @Override
        public String getDefaultValueName(Context context) {
            // Matches the name getValueName gives when BOOT_MODE is true or absent.
            return "bootModeOn";
        }

        /** 現在の値取得 */
        @Override
        public String getValueName(Context context) {
            // true maps to "bootModeOn", false to "bootModeOff"; an absent key counts as true.
            return context.getSharedPreferences("set", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).getBoolean(
                    "BOOT_MODE", true) ? "bootModeOn"
                    : "bootModeOff";
        }

        @Override
        public Object getValue(Context context) {
            // getValue yields the raw Boolean, so the export row carries "true" or "false" while
            // getValueName gives the bootMode names.
            return context.getSharedPreferences("set", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).getBoolean(
                    "BOOT_MODE", true);
        }

        @Override
        public int importValue(Context context, String value) {
            // Accepts any string and stores nothing.
            return PrefUtil.IMP_SUCCESS;
        }

    },
    /** @id 10100016 SD スロット情報 */
    SD_SLOT_INFO(
            R.string.setting2_title_sdslot,
            10100016,
            false,
            true,
            false,
            false,
            true,
            true) {

        /** デフォルト値取得 */
        @Override
        public String getDefaultValueName(Context context) {
            return String.valueOf(true);
        }

        /** 現在の値取得 */
        @Override
        public String getValueName(Context context) {
            // Reads SD_SLOT_INFO from the shared "set" file; an absent key counts as true.
            return String.valueOf(context.getSharedPreferences("set", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS)
                    .getBoolean("SD_SLOT_INFO", true));
        }

        @Override
        public Object getValue(Context context) {
            // Same flag as getValueName, returned as a Boolean for the export row.
            return context.getSharedPreferences("set", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).getBoolean(
                    "SD_SLOT_INFO", true);
        }

        @Override
        public int importValue(Context context, String value) {
            // Accepts any string and writes nothing.
            return PrefUtil.IMP_SUCCESS;
        }
    },

    /** @id 10100017 USB スロット情報 */
    USB_SLOT_INFO(
            R.string.setting2_title_usbslot,
            10100017,
            false,
            true,
            false,
            false,
            true,
            true) {
        /** デフォルト値取得 */
        @Override
        public String getDefaultValueName(Context context) {
            return String.valueOf(true);
        }

        /** 現在の値取得 */
        @Override
        public String getValueName(Context context) {
            // Reads USB_SLOT_INFO from the shared "set" file; an absent key counts as true.
            return String.valueOf(context.getSharedPreferences("set", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS)
                    .getBoolean("USB_SLOT_INFO", true));
        }
        @Override
        public Object getValue(Context context) {
            // Same flag as getValueName, returned as a Boolean for the export row.
            return context.getSharedPreferences("set", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).getBoolean(
                    "USB_SLOT_INFO", true);
        }
        @Override
        public int importValue(Context context, String value) {
            return PrefUtil.IMP_SUCCESS;
        }

    },
    /** @id 10100018 サーバ設定の有効無効 */
    SERVER_SETTING_ENABLE(
            R.string.setting2_title_server_valid,
            10100018,
            false,
            true,
            false,
            false,
            true,
            true) {
        /** デフォルト値取得 */
        @Override
        public String getDefaultValueName(Context context) {
            return String.valueOf(true);
        }

        /** 現在の値取得 */
        @Override
        public String getValueName(Context context) {
            // Returns null, and getValue below does too, so the export row shows null for this
            // item.
            return null;
        }

        @Override
        public Object getValue(Context context) {
            return null;
        }

        @Override
        public int importValue(Context context, String value) {
            // Accepts any string and writes nothing.
            return PrefUtil.IMP_SUCCESS;
        }

    },
    /** @id 10100019 ユーザーカスタマイズ */
    USER_CUSTOMIZE(
            R.string.setting2_title_user_customize,
            10100019,
            false,
            true,
            false,
            false,
            true,
            true) {
        /** デフォルト値取得 */
        @Override
        public String getDefaultValueName(Context context) {
            return String.valueOf(false);
        }

        /** 現在の値取得 */
        @Override
        public String getValueName(Context context) {
            // Reads USER_CUSTOMIZE from the shared "set" file; an absent key counts as false,
            // matching the default.
            return String.valueOf(context.getSharedPreferences("set", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS)
                    .getBoolean("USER_CUSTOMIZE", false));
        }

        @Override
        public Object getValue(Context context) {
            // Same flag returned as a Boolean for the export row.
            return context.getSharedPreferences("set", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).getBoolean(
                    "USER_CUSTOMIZE", false);
        }

        @Override
        public int importValue(Context context, String value) {
            return PrefUtil.IMP_SUCCESS;
        }

    },
    /** @id 10100020 認証モード */
    AUTH_PRECEDENCE_MODE(
            R.string.setting2_title_auth_precedence_mode,
            10100020,
            false,
            false,
            false,
            false,
            true,
            false) {
        /** デフォルト値取得 */
        @Override
        public String getDefaultValueName(Context context) {
            return String.valueOf(false);
        }

        /** 現在の値取得 */
        @Override
        public String getValueName(Context context) {
            // Reads precedence_mode_key from the auth_precedence file, defaulting to false.
            Boolean ret = context.getSharedPreferences("auth_precedence", Context.MODE_PRIVATE).getBoolean("precedence_mode_key", false);
            return ret.toString();
        }

        @Override
        public Object getValue(Context context) {
            return context.getSharedPreferences("auth_precedence",Context.MODE_PRIVATE).getBoolean("precedence_mode_key", false);
        }

        @Override
        public int importValue(Context context, String value) {
            // Starts as success; only a failed check below turns it into IMP_INVALID_VALUE.
            int ret = PrefUtil.IMP_SUCCESS;
            // mode check.
            SharedPreferences pref = context.getSharedPreferences("auth_precedence", Context.MODE_PRIVATE);
            // Uses the start and limit already stored, not values arriving later in the same
            // import, so import order decides which times are checked; with nothing stored the
            // defaults "0000" and "1" both pass.
            String start = pref.getString("precedence_start_time_key", "0000");
            String limit = pref.getString("precedence_limit_time_key", "1");
            // Example: value "true" with a stored start "2500" fails on hour 25, returns
            // IMP_INVALID_VALUE and leaves the mode as it was.
            if (!isValidAuthMode(value, start, limit)) {
                ret = PrefUtil.IMP_INVALID_VALUE;
            } else {
                SharedPreferences.Editor edit = pref.edit();
                // Reached only for exact "true" or "false", so Boolean.valueOf parses it
                // unambiguously.
                edit.putBoolean("precedence_mode_key", Boolean.valueOf(value));
                edit.commit();
            }
            return ret;
        }

        // Combines the value check with the time-format checks for enabling the mode.
        private boolean isValidAuthMode(String value, String start, String limit) {
            // Anything but the exact lowercase strings is rejected.
            if (!value.equals("true") && !value.equals("false")) {
                return false;
            } else {
                if (value.equals("true")) {
                    // Turning the mode on needs both a valid HHMM start and a limit from 1 to 10.
                    return isValidFormatAuthStartTime(start) && isValidFormatAuthLimitTime(limit);
                } else {
                    // Turning the mode off never looks at the stored times.
                    return true;
                }
            }
        }

    },
    /** @id 10100021 開始時刻 */
    AUTH_PRECEDENCE_START_TIME(
            R.string.setting2_title_auth_precedence_start_time,
            10100021,
            false,
            false,
            false,
            false,
            true,
            false) {
        /** デフォルト値取得 */
        @Override
        public String getDefaultValueName(Context context) {
            return "0000";
        }

        /** 現在の値取得 */
        @Override
        public String getValueName(Context context) {
            // Stored as the raw four-character string; "0000" when unset.
            return context.getSharedPreferences("auth_precedence", Context.MODE_PRIVATE).getString("precedence_start_time_key", "0000");
        }

        @Override
        public Object getValue(Context context) {
            return context.getSharedPreferences("auth_precedence", Context.MODE_PRIVATE).getString("precedence_start_time_key", "0000");
        }

        @Override
        public int importValue(Context context, String value) {
            int ret = PrefUtil.IMP_SUCCESS;
            // Example: "0930" passes, "2400" fails on the hour, "0960" fails on the minute, "930"
            // fails on length.
            if (!isValidFormatAuthStartTime(value)) {
                ret = PrefUtil.IMP_INVALID_VALUE;
            } else {
                SharedPreferences pref = context.getSharedPreferences("auth_precedence", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = pref.edit();
                // Stored exactly as imported, so the leading zero of "0930" is kept.
                edit.putString("precedence_start_time_key", value);
                edit.commit();
            }
            return ret;
        }

    },
    /**
     * @id 10100022
     * 解除時刻
     */
    AUTH_PRECEDENCE_LIMIT_TIME(
            R.string.setting2_title_auth_precedence_limit_time,
            10100022,
            false,
            false,
            false,
            false,
            true,
            false) {
        /**
         * デフォルト値取得
         */
        @Override
        public String getDefaultValueName(Context context) {
            return "1";
        }

        /**
         * 現在の値取得
         */
        @Override
        public String getValueName(Context context) {
            // Stored as text; "1" when unset.
            return context.getSharedPreferences("auth_precedence", Context.MODE_PRIVATE).getString("precedence_limit_time_key", "1");
        }

        @Override
        public Object getValue(Context context) {
            return context.getSharedPreferences("auth_precedence", Context.MODE_PRIVATE).getString("precedence_limit_time_key", "1");
        }

        @Override
        public int importValue(Context context, String value) {
            int ret = PrefUtil.IMP_SUCCESS;
            // Example: "1" and "10" pass, while "0", "11" and "1.5" fail.
            if (!isValidFormatAuthLimitTime(value)) {
                ret = PrefUtil.IMP_INVALID_VALUE;
            } else {
                SharedPreferences pref = context.getSharedPreferences("auth_precedence", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = pref.edit();
                // Saved as the original text, not the parsed number.
                edit.putString("precedence_limit_time_key", value);
                edit.commit();
            }
            return ret;
        }

    },
    /** @id 10100023 モバイルポートディテクタのポート番号 */
    SERVER_SETTING_PORT_NUMBER(
            R.string.setting2_title_server_port_number,
            10100023,
            false,
            false,
            false,
            false,
            true,
            false) {
        /** デフォルト値取得 */
        @Override
        public String getDefaultValueName(Context context) {
            // The default "55101" differs from getValueName's "", since this item reads nothing
            // from storage.
            return "55101";
        }

        /** 現在の値取得 */
        @Override
        public String getValueName(Context context) {
            // Always "", and getValue also returns "", so export shows an empty value.
            return "";
        }

        @Override
        public Object getValue(Context context) {
            return "";
        }

        @Override
        public int importValue(Context context, String value) {
            // Accepts any string and writes nothing.
            return PrefUtil.IMP_SUCCESS;
        }

    },
    /** @id 10100024 */
    NETWORK_PORTFORWARDING1_ENABLE(
    		R.string.port1_string,
    		10100024,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 1; every helper call below turns it into array index 0.
    	final int PORTNUM = 1;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		// Overrides the nameId lookup so each slot exports a distinct name, slot label and
    		// on/off label joined by "-".
    		return context.getString(R.string.port1_string) + "-" + context.getString(R.string.port_onoff_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
    		String[] enables = context.getResources().getStringArray(R.array.portForwardingCheckBoxDefault);
    		// Element 0 of portForwardingCheckBoxDefault when the array has at least 1 entry,
    		// otherwise null.
    		return  (enables.length >= PORTNUM ? enables[PORTNUM - 1] : null);
    		
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Reads the slot-1 checkbox key with a false fallback, so an unset slot exports
    		// "false".
    		return String.valueOf(getPortForwardingEnable(context, PORTNUM));
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// Turning slot 1 on while it is already on re-checks its stored port; an empty port or
    		// a clash with another enabled slot on the same protocol returns IMP_INTERLOCK_ERROR.
    		return setPortForwardingEnable(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		// Every port-forwarding slot constant reports itself disabled when the Wi-Fi Direct
    		// function is off.
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100025 */
    NETWORK_PORTFORWARDING1_PORT(
    		R.string.port_inout_string,
    		10100025,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 1, index 0 into portForwardingInOutPortKey.
    	final int PORTNUM = 1;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		// getSmcName still resolves nameId, the shared in/out label without a slot number,
    		// since it does not go through this override.
    		return context.getString(R.string.port1_string) + "-" + context.getString(R.string.port_inout_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
			String[] ports = context.getResources().getStringArray(R.array.portForwardingInOutPortDefault);
			// Element 0 of portForwardingInOutPortDefault, or null if the array is empty.
			return  (ports.length >= PORTNUM ? ports[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Stored port text for slot 1, or "" when none is saved.
    		return getPortForwardingPort(context, PORTNUM);
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// Stores "" or a pair such as "8080,80" or "100:200,300" with no clash check; clashes
    		// are only checked when the slot is enabled.
    		return setPortForwardingPort(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100026 */
    NETWORK_PORTFORWARDING1_PROTOCOL(
    		R.string.port_select_protocol_string,
    		10100026,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 1, index 0 into portForwardingProtocolKey.
    	final int PORTNUM = 1;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		return context.getString(R.string.port1_string) + "-" + context.getString(R.string.port_select_protocol_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
			String[] protocols = context.getResources().getStringArray(R.array.portForwardingProtocolDefault);
			// Element 0 of portForwardingProtocolDefault, or null if the array is empty.
			return  (protocols.length >= PORTNUM ? protocols[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Returns "tcp" when slot 1 has no protocol stored, the same fallback the clash check
    		// uses.
    		return getPortForwardingProtocol(context, PORTNUM);
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// Only lowercase "tcp" or "udp" are stored; "TCP" returns IMP_INVALID_VALUE.
    		return setPortForwardingProtocol(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100027 */
    NETWORK_PORTFORWARDING2_ENABLE(
    		R.string.port2_string,
    		10100027,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 2, giving array index 1 in the helpers.
    	final int PORTNUM = 2;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		return context.getString(R.string.port2_string) + "-" + context.getString(R.string.port_onoff_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
    		String[] enables = context.getResources().getStringArray(R.array.portForwardingCheckBoxDefault);
    		// Element 1 of portForwardingCheckBoxDefault when the array has at least 2 entries,
    		// otherwise null.
    		return  (enables.length >= PORTNUM ? enables[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Slot-2 checkbox with a false fallback, exported as "true" or "false".
    		return String.valueOf(getPortForwardingEnable(context, PORTNUM));
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// Same interlock as slot 1, checked against the stored port and protocol at index 1.
    		return setPortForwardingEnable(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100028 */
    NETWORK_PORTFORWARDING2_PORT(
    		R.string.port_inout_string,
    		10100028,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 2, index 1 into portForwardingInOutPortKey.
    	final int PORTNUM = 2;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		return context.getString(R.string.port2_string) + "-" + context.getString(R.string.port_inout_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
			String[] ports = context.getResources().getStringArray(R.array.portForwardingInOutPortDefault);
			// Element 1 of the in/out port defaults, or null when the array has fewer than 2
			// entries.
			return  (ports.length >= PORTNUM ? ports[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Port text at index 1, or "" when unset.
    		return getPortForwardingPort(context, PORTNUM);
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// Accepts "" or text like "9000:9010,90"; "9000" alone has no comma and is rejected.
    		return setPortForwardingPort(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100029 */
    NETWORK_PORTFORWARDING2_PROTOCOL(
    		R.string.port_select_protocol_string,
    		10100029,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 2, index 1 into portForwardingProtocolKey.
    	final int PORTNUM = 2;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		return context.getString(R.string.port2_string) + "-" + context.getString(R.string.port_select_protocol_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
			String[] protocols = context.getResources().getStringArray(R.array.portForwardingProtocolDefault);
			// Element 1 of the protocol defaults, or null when there are fewer than 2.
			return  (protocols.length >= PORTNUM ? protocols[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Protocol at index 1, "tcp" when unset.
    		return getPortForwardingProtocol(context, PORTNUM);
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// Lowercase "tcp" or "udp" only.
    		return setPortForwardingProtocol(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100030 */
    NETWORK_PORTFORWARDING3_ENABLE(
    		R.string.port3_string,
    		10100030,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 3, array index 2.
    	final int PORTNUM = 3;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		return context.getString(R.string.port3_string) + "-" + context.getString(R.string.port_onoff_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
    		String[] enables = context.getResources().getStringArray(R.array.portForwardingCheckBoxDefault);
    		// Element 2 of the checkbox defaults when at least 3 exist; a 2-entry array gives
    		// null.
    		return  (enables.length >= PORTNUM ? enables[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Slot-3 checkbox, false when unset.
    		return String.valueOf(getPortForwardingEnable(context, PORTNUM));
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// Enabling an already-on slot 3 fails with IMP_INTERLOCK_ERROR if its port is "" or
    		// overlaps another enabled slot's first range on the same protocol.
    		return setPortForwardingEnable(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100031 */
    NETWORK_PORTFORWARDING3_PORT(
    		R.string.port_inout_string,
    		10100031,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 3, index 2 into the in/out port keys.
    	final int PORTNUM = 3;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		return context.getString(R.string.port3_string) + "-" + context.getString(R.string.port_inout_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
			String[] ports = context.getResources().getStringArray(R.array.portForwardingInOutPortDefault);
			// Element 2 of the in/out port defaults, or null with fewer than 3.
			return  (ports.length >= PORTNUM ? ports[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Port text at index 2, or "".
    		return getPortForwardingPort(context, PORTNUM);
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// Example: "21,2121" matches the single,single form and is stored as given.
    		return setPortForwardingPort(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100032 */
    NETWORK_PORTFORWARDING3_PROTOCOL(
    		R.string.port_select_protocol_string,
    		10100032,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 3, index 2 into the protocol keys.
    	final int PORTNUM = 3;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		return context.getString(R.string.port3_string) + "-" + context.getString(R.string.port_select_protocol_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
			String[] protocols = context.getResources().getStringArray(R.array.portForwardingProtocolDefault);
			// Element 2 of the protocol defaults, or null with fewer than 3.
			return  (protocols.length >= PORTNUM ? protocols[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Protocol at index 2, "tcp" when unset.
    		return getPortForwardingProtocol(context, PORTNUM);
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// Only "tcp" or "udp" pass.
    		return setPortForwardingProtocol(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100033 */
    NETWORK_PORTFORWARDING4_ENABLE(
    		R.string.port4_string,
    		10100033,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 4, array index 3.
    	final int PORTNUM = 4;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		return context.getString(R.string.port4_string) + "-" + context.getString(R.string.port_onoff_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
    		String[] enables = context.getResources().getStringArray(R.array.portForwardingCheckBoxDefault);
    		// Element 3 of the checkbox defaults when at least 4 exist, else null.
    		return  (enables.length >= PORTNUM ? enables[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Slot-4 checkbox, false when unset.
    		return String.valueOf(getPortForwardingEnable(context, PORTNUM));
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// Disabling with "false" always writes, with no interlock check.
    		return setPortForwardingEnable(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100034 */
    NETWORK_PORTFORWARDING4_PORT(
    		R.string.port_inout_string,
    		10100034,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 4, index 3 into the in/out port keys.
    	final int PORTNUM = 4;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		return context.getString(R.string.port4_string) + "-" + context.getString(R.string.port_inout_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
			String[] ports = context.getResources().getStringArray(R.array.portForwardingInOutPortDefault);
			// Element 3 of the in/out port defaults, or null with fewer than 4.
			return  (ports.length >= PORTNUM ? ports[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Port text at index 3, or "".
    		return getPortForwardingPort(context, PORTNUM);
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// "" clears slot 4's port; a later enable of an already-on slot 4 would then fail the
    		// empty-port check.
    		return setPortForwardingPort(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100035 */
    NETWORK_PORTFORWARDING4_PROTOCOL(
    		R.string.port_select_protocol_string,
    		10100035,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 4, index 3 into the protocol keys.
    	final int PORTNUM = 4;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		return context.getString(R.string.port4_string) + "-" + context.getString(R.string.port_select_protocol_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
			String[] protocols = context.getResources().getStringArray(R.array.portForwardingProtocolDefault);
			// Element 3 of the protocol defaults, or null with fewer than 4.
			return  (protocols.length >= PORTNUM ? protocols[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Protocol at index 3, "tcp" when unset.
    		return getPortForwardingProtocol(context, PORTNUM);
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// "udp" or "tcp" only.
    		return setPortForwardingProtocol(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100036 */
    NETWORK_PORTFORWARDING5_ENABLE(
    		R.string.port5_string,
    		10100036,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 5, array index 4.
    	final int PORTNUM = 5;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		return context.getString(R.string.port5_string) + "-" + context.getString(R.string.port_onoff_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
    		String[] enables = context.getResources().getStringArray(R.array.portForwardingCheckBoxDefault);
    		// Element 4 of the checkbox defaults when at least 5 exist, else null.
    		return  (enables.length >= PORTNUM ? enables[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Slot-5 checkbox, false when unset.
    		return String.valueOf(getPortForwardingEnable(context, PORTNUM));
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// Clash test runs over all 20 slots except index 4 itself.
    		return setPortForwardingEnable(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100037 */
    NETWORK_PORTFORWARDING5_PORT(
    		R.string.port_inout_string,
    		10100037,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 5, index 4 into the in/out port keys.
    	final int PORTNUM = 5;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		return context.getString(R.string.port5_string) + "-" + context.getString(R.string.port_inout_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
			String[] ports = context.getResources().getStringArray(R.array.portForwardingInOutPortDefault);
			// Element 4 of the in/out port defaults, or null with fewer than 5.
			return  (ports.length >= PORTNUM ? ports[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Port text at index 4, or "".
    		return getPortForwardingPort(context, PORTNUM);
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// Example: "5000:5100,5000:5100" uses the range,range form and passes.
    		return setPortForwardingPort(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100038 */
    NETWORK_PORTFORWARDING5_PROTOCOL(
    		R.string.port_select_protocol_string,
    		10100038,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 5, index 4 into the protocol keys.
    	final int PORTNUM = 5;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		return context.getString(R.string.port5_string) + "-" + context.getString(R.string.port_select_protocol_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
			String[] protocols = context.getResources().getStringArray(R.array.portForwardingProtocolDefault);
			// Element 4 of the protocol defaults, or null with fewer than 5.
			return  (protocols.length >= PORTNUM ? protocols[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Protocol at index 4, "tcp" when unset.
    		return getPortForwardingProtocol(context, PORTNUM);
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// Only "tcp" or "udp".
    		return setPortForwardingProtocol(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100039 */
    NETWORK_PORTFORWARDING6_ENABLE(
    		R.string.port6_string,
    		10100039,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 6, array index 5.
    	final int PORTNUM = 6;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		return context.getString(R.string.port6_string) + "-" + context.getString(R.string.port_onoff_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
    		String[] enables = context.getResources().getStringArray(R.array.portForwardingCheckBoxDefault);
    		// Element 5 of the checkbox defaults when at least 6 exist, else null.
    		return  (enables.length >= PORTNUM ? enables[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Slot-6 checkbox, false when unset.
    		return String.valueOf(getPortForwardingEnable(context, PORTNUM));
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// Same enable rules as the other slots, applied at index 5.
    		return setPortForwardingEnable(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100040 */
    NETWORK_PORTFORWARDING6_PORT(
    		R.string.port_inout_string,
    		10100040,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 6, index 5 into the in/out port keys.
    	final int PORTNUM = 6;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		return context.getString(R.string.port6_string) + "-" + context.getString(R.string.port_inout_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
			String[] ports = context.getResources().getStringArray(R.array.portForwardingInOutPortDefault);
			// Element 5 of the in/out port defaults, or null with fewer than 6.
			return  (ports.length >= PORTNUM ? ports[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Port text at index 5, or "".
    		return getPortForwardingPort(context, PORTNUM);
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// "a,b" with letters fails the digit pattern and returns IMP_INVALID_VALUE.
    		return setPortForwardingPort(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100041 */
    NETWORK_PORTFORWARDING6_PROTOCOL(
    		R.string.port_select_protocol_string,
    		10100041,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 6, index 5 into the protocol keys.
    	final int PORTNUM = 6;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		return context.getString(R.string.port6_string) + "-" + context.getString(R.string.port_select_protocol_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
			String[] protocols = context.getResources().getStringArray(R.array.portForwardingProtocolDefault);
			// Element 5 of the protocol defaults, or null with fewer than 6.
			return  (protocols.length >= PORTNUM ? protocols[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Protocol at index 5, "tcp" when unset.
    		return getPortForwardingProtocol(context, PORTNUM);
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// Only "tcp" or "udp".
    		return setPortForwardingProtocol(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100042 */
    NETWORK_PORTFORWARDING7_ENABLE(
    		R.string.port7_string,
    		10100042,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 7, array index 6.
    	final int PORTNUM = 7;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		return context.getString(R.string.port7_string) + "-" + context.getString(R.string.port_onoff_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
    		String[] enables = context.getResources().getStringArray(R.array.portForwardingCheckBoxDefault);
    		// Element 6 of the checkbox defaults when at least 7 exist, else null.
    		return  (enables.length >= PORTNUM ? enables[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Slot-7 checkbox, false when unset.
    		return String.valueOf(getPortForwardingEnable(context, PORTNUM));
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// Enabling an already-on slot 7 checks its port at index 6 against every other enabled
    		// slot.
    		return setPortForwardingEnable(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100043 */
    NETWORK_PORTFORWARDING7_PORT(
    		R.string.port_inout_string,
    		10100043,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 7, index 6 into the in/out port keys.
    	final int PORTNUM = 7;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		return context.getString(R.string.port7_string) + "-" + context.getString(R.string.port_inout_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
			String[] ports = context.getResources().getStringArray(R.array.portForwardingInOutPortDefault);
			// Element 6 of the in/out port defaults, or null with fewer than 7.
			return  (ports.length >= PORTNUM ? ports[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Port text at index 6, or "".
    		return getPortForwardingPort(context, PORTNUM);
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// A trailing space, as in "80,80 ", fails the full-string match.
    		return setPortForwardingPort(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100044 */
    NETWORK_PORTFORWARDING7_PROTOCOL(
    		R.string.port_select_protocol_string,
    		10100044,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 7, index 6 into the protocol keys.
    	final int PORTNUM = 7;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		return context.getString(R.string.port7_string) + "-" + context.getString(R.string.port_select_protocol_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
			String[] protocols = context.getResources().getStringArray(R.array.portForwardingProtocolDefault);
			// Element 6 of the protocol defaults, or null with fewer than 7.
			return  (protocols.length >= PORTNUM ? protocols[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Protocol at index 6, "tcp" when unset.
    		return getPortForwardingProtocol(context, PORTNUM);
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// Only "tcp" or "udp".
    		return setPortForwardingProtocol(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100045 */
    NETWORK_PORTFORWARDING8_ENABLE(
    		R.string.port8_string,
    		10100045,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 8, array index 7.
    	final int PORTNUM = 8;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		return context.getString(R.string.port8_string) + "-" + context.getString(R.string.port_onoff_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
    		String[] enables = context.getResources().getStringArray(R.array.portForwardingCheckBoxDefault);
    		// Element 7 of the checkbox defaults when at least 8 exist, else null.
    		return  (enables.length >= PORTNUM ? enables[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Slot-8 checkbox, false when unset.
    		return String.valueOf(getPortForwardingEnable(context, PORTNUM));
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// Same enable rules, applied at index 7.
    		return setPortForwardingEnable(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100046 */
    NETWORK_PORTFORWARDING8_PORT(
    		R.string.port_inout_string,
    		10100046,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 8, index 7 into the in/out port keys.
    	final int PORTNUM = 8;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		return context.getString(R.string.port8_string) + "-" + context.getString(R.string.port_inout_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
			String[] ports = context.getResources().getStringArray(R.array.portForwardingInOutPortDefault);
			// Element 7 of the in/out port defaults, or null with fewer than 8.
			return  (ports.length >= PORTNUM ? ports[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Port text at index 7, or "".
    		return getPortForwardingPort(context, PORTNUM);
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// Only the part before the comma takes part in clash checks later; the second part is
    		// stored but not compared.
    		return setPortForwardingPort(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100047 */
    NETWORK_PORTFORWARDING8_PROTOCOL(
    		R.string.port_select_protocol_string,
    		10100047,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 8, index 7 into the protocol keys.
    	final int PORTNUM = 8;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		return context.getString(R.string.port8_string) + "-" + context.getString(R.string.port_select_protocol_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
			String[] protocols = context.getResources().getStringArray(R.array.portForwardingProtocolDefault);
			// Element 7 of the protocol defaults, or null with fewer than 8.
			return  (protocols.length >= PORTNUM ? protocols[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Protocol at index 7, "tcp" when unset.
    		return getPortForwardingProtocol(context, PORTNUM);
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// Only "tcp" or "udp".
    		return setPortForwardingProtocol(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100048 */
    NETWORK_PORTFORWARDING9_ENABLE(
    		R.string.port9_string,
    		10100048,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 9, array index 8.
    	final int PORTNUM = 9;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		return context.getString(R.string.port9_string) + "-" + context.getString(R.string.port_onoff_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
    		String[] enables = context.getResources().getStringArray(R.array.portForwardingCheckBoxDefault);
    		// Element 8 of the checkbox defaults when at least 9 exist, else null.
    		return  (enables.length >= PORTNUM ? enables[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Slot-9 checkbox, false when unset.
    		return String.valueOf(getPortForwardingEnable(context, PORTNUM));
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// Same enable rules, applied at index 8.
    		return setPortForwardingEnable(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100049 */
    NETWORK_PORTFORWARDING9_PORT(
    		R.string.port_inout_string,
    		10100049,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 9, index 8 into the in/out port keys.
    	final int PORTNUM = 9;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		return context.getString(R.string.port9_string) + "-" + context.getString(R.string.port_inout_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
			String[] ports = context.getResources().getStringArray(R.array.portForwardingInOutPortDefault);
			// Element 8 of the in/out port defaults, or null with fewer than 9.
			return  (ports.length >= PORTNUM ? ports[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Port text at index 8, or "".
    		return getPortForwardingPort(context, PORTNUM);
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// Same pattern check as every slot; "1:2:3,4" has two colons and is rejected.
    		return setPortForwardingPort(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100050 */
    NETWORK_PORTFORWARDING9_PROTOCOL(
    		R.string.port_select_protocol_string,
    		10100050,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 9, index 8 into the protocol keys.
    	final int PORTNUM = 9;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		return context.getString(R.string.port9_string) + "-" + context.getString(R.string.port_select_protocol_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
			String[] protocols = context.getResources().getStringArray(R.array.portForwardingProtocolDefault);
			// Element 8 of the protocol defaults, or null with fewer than 9.
			return  (protocols.length >= PORTNUM ? protocols[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Protocol at index 8, "tcp" when unset.
    		return getPortForwardingProtocol(context, PORTNUM);
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// Only "tcp" or "udp".
    		return setPortForwardingProtocol(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100051 */
    NETWORK_PORTFORWARDING10_ENABLE(
    		R.string.port10_string,
    		10100051,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 10, array index 9.
    	final int PORTNUM = 10;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		// Name joins the port10 label and the on/off label with "-".
    		return context.getString(R.string.port10_string) + "-" + context.getString(R.string.port_onoff_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
    		String[] enables = context.getResources().getStringArray(R.array.portForwardingCheckBoxDefault);
    		// Element 9 of the checkbox defaults when at least 10 exist, else null.
    		return  (enables.length >= PORTNUM ? enables[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Slot-10 checkbox, false when unset.
    		return String.valueOf(getPortForwardingEnable(context, PORTNUM));
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// Same enable rules, applied at index 9.
    		return setPortForwardingEnable(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100052 */
    NETWORK_PORTFORWARDING10_PORT(
    		R.string.port_inout_string,
    		10100052,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 10, index 9 into the in/out port keys.
    	final int PORTNUM = 10;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		return context.getString(R.string.port10_string) + "-" + context.getString(R.string.port_inout_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
			String[] ports = context.getResources().getStringArray(R.array.portForwardingInOutPortDefault);
			// Element 9 of the in/out port defaults, or null with fewer than 10.
			return  (ports.length >= PORTNUM ? ports[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Port text at index 9, or "".
    		return getPortForwardingPort(context, PORTNUM);
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// Stores the text unchanged, so "080,80" keeps its leading zero.
    		return setPortForwardingPort(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100053 */
    NETWORK_PORTFORWARDING10_PROTOCOL(
    		R.string.port_select_protocol_string,
    		10100053,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 10, index 9 into the protocol keys.
    	final int PORTNUM = 10;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		return context.getString(R.string.port10_string) + "-" + context.getString(R.string.port_select_protocol_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
			String[] protocols = context.getResources().getStringArray(R.array.portForwardingProtocolDefault);
			// Element 9 of the protocol defaults, or null with fewer than 10.
			return  (protocols.length >= PORTNUM ? protocols[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Protocol at index 9, "tcp" when unset.
    		return getPortForwardingProtocol(context, PORTNUM);
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// Only "tcp" or "udp".
    		return setPortForwardingProtocol(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100054 */
    NETWORK_PORTFORWARDING11_ENABLE(
    		R.string.port11_string,
    		10100054,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 11, array index 10.
    	final int PORTNUM = 11;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		return context.getString(R.string.port11_string) + "-" + context.getString(R.string.port_onoff_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
    		String[] enables = context.getResources().getStringArray(R.array.portForwardingCheckBoxDefault);
    		// Element 10 of the checkbox defaults when at least 11 exist, else null.
    		return  (enables.length >= PORTNUM ? enables[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Slot-11 checkbox, false when unset.
    		return String.valueOf(getPortForwardingEnable(context, PORTNUM));
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// Same enable rules, applied at index 10.
    		return setPortForwardingEnable(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100055 */
    NETWORK_PORTFORWARDING11_PORT(
    		R.string.port_inout_string,
    		10100055,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 11, index 10 into the in/out port keys.
    	final int PORTNUM = 11;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		return context.getString(R.string.port11_string) + "-" + context.getString(R.string.port_inout_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
			String[] ports = context.getResources().getStringArray(R.array.portForwardingInOutPortDefault);
			// Element 10 of the in/out port defaults, or null with fewer than 11.
			return  (ports.length >= PORTNUM ? ports[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Port text at index 10, or "".
    		return getPortForwardingPort(context, PORTNUM);
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// Same accepted forms: "", single,single, range,single, single,range or range,range.
    		return setPortForwardingPort(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100056 */
    NETWORK_PORTFORWARDING11_PROTOCOL(
    		R.string.port_select_protocol_string,
    		10100056,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 11, index 10 into the protocol keys.
    	final int PORTNUM = 11;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		return context.getString(R.string.port11_string) + "-" + context.getString(R.string.port_select_protocol_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
			String[] protocols = context.getResources().getStringArray(R.array.portForwardingProtocolDefault);
			// Element 10 of the protocol defaults, or null with fewer than 11.
			return  (protocols.length >= PORTNUM ? protocols[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Protocol at index 10, "tcp" when unset.
    		return getPortForwardingProtocol(context, PORTNUM);
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// Only "tcp" or "udp".
    		return setPortForwardingProtocol(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100057 */
    NETWORK_PORTFORWARDING12_ENABLE(
    		R.string.port12_string,
    		10100057,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 12, array index 11.
    	final int PORTNUM = 12;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		return context.getString(R.string.port12_string) + "-" + context.getString(R.string.port_onoff_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
    		String[] enables = context.getResources().getStringArray(R.array.portForwardingCheckBoxDefault);
    		// Element 11 of the checkbox defaults when at least 12 exist, else null.
    		return  (enables.length >= PORTNUM ? enables[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Slot-12 checkbox, false when unset.
    		return String.valueOf(getPortForwardingEnable(context, PORTNUM));
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// Same enable rules, applied at index 11.
    		return setPortForwardingEnable(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100058 */
    NETWORK_PORTFORWARDING12_PORT(
    		R.string.port_inout_string,
    		10100058,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 12, index 11 into the in/out port keys.
    	final int PORTNUM = 12;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		return context.getString(R.string.port12_string) + "-" + context.getString(R.string.port_inout_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
			String[] ports = context.getResources().getStringArray(R.array.portForwardingInOutPortDefault);
			// Element 11 of the in/out port defaults, or null with fewer than 12.
			return  (ports.length >= PORTNUM ? ports[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Port text at index 11, or "".
    		return getPortForwardingPort(context, PORTNUM);
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// Same pattern check; a stored value is written with commit before IMP_SUCCESS
    		// returns.
    		return setPortForwardingPort(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100059 */
    NETWORK_PORTFORWARDING12_PROTOCOL(
    		R.string.port_select_protocol_string,
    		10100059,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 12, index 11 into the protocol keys.
    	final int PORTNUM = 12;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		return context.getString(R.string.port12_string) + "-" + context.getString(R.string.port_select_protocol_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
			String[] protocols = context.getResources().getStringArray(R.array.portForwardingProtocolDefault);
			// Element 11 of the protocol defaults, or null with fewer than 12.
			return  (protocols.length >= PORTNUM ? protocols[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Protocol at index 11, "tcp" when unset.
    		return getPortForwardingProtocol(context, PORTNUM);
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// Only "tcp" or "udp".
    		return setPortForwardingProtocol(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100060 */
    NETWORK_PORTFORWARDING13_ENABLE(
    		R.string.port13_string,
    		10100060,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 13, array index 12.
    	final int PORTNUM = 13;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		return context.getString(R.string.port13_string) + "-" + context.getString(R.string.port_onoff_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
    		String[] enables = context.getResources().getStringArray(R.array.portForwardingCheckBoxDefault);
    		// Element 12 of the checkbox defaults when at least 13 exist, else null.
    		return  (enables.length >= PORTNUM ? enables[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Slot-13 checkbox, false when unset.
    		return String.valueOf(getPortForwardingEnable(context, PORTNUM));
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// Same enable rules, applied at index 12.
    		return setPortForwardingEnable(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100061 */
    NETWORK_PORTFORWARDING13_PORT(
    		R.string.port_inout_string,
    		10100061,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 13, index 12 into the in/out port keys.
    	final int PORTNUM = 13;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		return context.getString(R.string.port13_string) + "-" + context.getString(R.string.port_inout_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
			String[] ports = context.getResources().getStringArray(R.array.portForwardingInOutPortDefault);
			// Element 12 of the in/out port defaults, or null with fewer than 13.
			return  (ports.length >= PORTNUM ? ports[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Port text at index 12, or "".
    		return getPortForwardingPort(context, PORTNUM);
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// Same pattern check as the other slots.
    		return setPortForwardingPort(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100062 */
    NETWORK_PORTFORWARDING13_PROTOCOL(
    		R.string.port_select_protocol_string,
    		10100062,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 13, index 12 into the protocol keys.
    	final int PORTNUM = 13;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		return context.getString(R.string.port13_string) + "-" + context.getString(R.string.port_select_protocol_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
			String[] protocols = context.getResources().getStringArray(R.array.portForwardingProtocolDefault);
			// Element 12 of the protocol defaults, or null with fewer than 13.
			return  (protocols.length >= PORTNUM ? protocols[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Protocol at index 12, "tcp" when unset.
    		return getPortForwardingProtocol(context, PORTNUM);
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// Only "tcp" or "udp".
    		return setPortForwardingProtocol(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100063 */
    NETWORK_PORTFORWARDING14_ENABLE(
    		R.string.port14_string,
    		10100063,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 14, array index 13.
    	final int PORTNUM = 14;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		return context.getString(R.string.port14_string) + "-" + context.getString(R.string.port_onoff_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
    		String[] enables = context.getResources().getStringArray(R.array.portForwardingCheckBoxDefault);
    		// Element 13 of the checkbox defaults when at least 14 exist, else null.
    		return  (enables.length >= PORTNUM ? enables[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Slot-14 checkbox, false when unset.
    		return String.valueOf(getPortForwardingEnable(context, PORTNUM));
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// Same enable rules, applied at index 13.
    		return setPortForwardingEnable(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100064 */
    NETWORK_PORTFORWARDING14_PORT(
    		R.string.port_inout_string,
    		10100064,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 14, index 13 into the in/out port keys.
    	final int PORTNUM = 14;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		return context.getString(R.string.port14_string) + "-" + context.getString(R.string.port_inout_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
			String[] ports = context.getResources().getStringArray(R.array.portForwardingInOutPortDefault);
			// Element 13 of the in/out port defaults, or null with fewer than 14.
			return  (ports.length >= PORTNUM ? ports[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Port text at index 13, or "".
    		return getPortForwardingPort(context, PORTNUM);
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// Same pattern check as the other slots.
    		return setPortForwardingPort(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100065 */
    NETWORK_PORTFORWARDING14_PROTOCOL(
    		R.string.port_select_protocol_string,
    		10100065,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 14, index 13 into the protocol keys.
    	final int PORTNUM = 14;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		return context.getString(R.string.port14_string) + "-" + context.getString(R.string.port_select_protocol_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
			String[] protocols = context.getResources().getStringArray(R.array.portForwardingProtocolDefault);
			// Element 13 of the protocol defaults, or null with fewer than 14.
			return  (protocols.length >= PORTNUM ? protocols[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Protocol at index 13, "tcp" when unset.
    		return getPortForwardingProtocol(context, PORTNUM);
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// Only "tcp" or "udp".
    		return setPortForwardingProtocol(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100066 */
    NETWORK_PORTFORWARDING15_ENABLE(
    		R.string.port15_string,
    		10100066,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 15, array index 14.
    	final int PORTNUM = 15;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		return context.getString(R.string.port15_string) + "-" + context.getString(R.string.port_onoff_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
    		String[] enables = context.getResources().getStringArray(R.array.portForwardingCheckBoxDefault);
    		// Element 14 of the checkbox defaults when at least 15 exist, else null.
    		return  (enables.length >= PORTNUM ? enables[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Slot-15 checkbox, false when unset.
    		return String.valueOf(getPortForwardingEnable(context, PORTNUM));
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// Same enable rules, applied at index 14.
    		return setPortForwardingEnable(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100067 */
    NETWORK_PORTFORWARDING15_PORT(
    		R.string.port_inout_string,
    		10100067,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 15, index 14 into the in/out port keys.
    	final int PORTNUM = 15;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		return context.getString(R.string.port15_string) + "-" + context.getString(R.string.port_inout_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
			String[] ports = context.getResources().getStringArray(R.array.portForwardingInOutPortDefault);
			// Element 14 of the in/out port defaults, or null with fewer than 15.
			return  (ports.length >= PORTNUM ? ports[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Port text at index 14, or "".
    		return getPortForwardingPort(context, PORTNUM);
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// Same pattern check as the other slots.
    		return setPortForwardingPort(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100068 */
    NETWORK_PORTFORWARDING15_PROTOCOL(
    		R.string.port_select_protocol_string,
    		10100068,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 15, index 14 into the protocol keys.
    	final int PORTNUM = 15;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		return context.getString(R.string.port15_string) + "-" + context.getString(R.string.port_select_protocol_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
			String[] protocols = context.getResources().getStringArray(R.array.portForwardingProtocolDefault);
			// Element 14 of the protocol defaults, or null with fewer than 15.
			return  (protocols.length >= PORTNUM ? protocols[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Protocol at index 14, "tcp" when unset.
    		return getPortForwardingProtocol(context, PORTNUM);
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// Only "tcp" or "udp".
    		return setPortForwardingProtocol(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100069 */
    NETWORK_PORTFORWARDING16_ENABLE(
    		R.string.port16_string,
    		10100069,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 16, array index 15.
    	final int PORTNUM = 16;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		return context.getString(R.string.port16_string) + "-" + context.getString(R.string.port_onoff_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
    		String[] enables = context.getResources().getStringArray(R.array.portForwardingCheckBoxDefault);
    		// Element 15 of the checkbox defaults when at least 16 exist, else null.
    		return  (enables.length >= PORTNUM ? enables[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Slot-16 checkbox, false when unset.
    		return String.valueOf(getPortForwardingEnable(context, PORTNUM));
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// Same enable rules, applied at index 15.
    		return setPortForwardingEnable(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100070 */
    NETWORK_PORTFORWARDING16_PORT(
    		R.string.port_inout_string,
    		10100070,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 16, index 15 into the in/out port keys.
    	final int PORTNUM = 16;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		return context.getString(R.string.port16_string) + "-" + context.getString(R.string.port_inout_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
			String[] ports = context.getResources().getStringArray(R.array.portForwardingInOutPortDefault);
			// Element 15 of the in/out port defaults, or null with fewer than 16.
			return  (ports.length >= PORTNUM ? ports[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Port text at index 15, or "".
    		return getPortForwardingPort(context, PORTNUM);
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// Same pattern check as the other slots.
    		return setPortForwardingPort(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100071 */
    NETWORK_PORTFORWARDING16_PROTOCOL(
    		R.string.port_select_protocol_string,
    		10100071,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 16, index 15 into the protocol keys.
    	final int PORTNUM = 16;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		return context.getString(R.string.port16_string) + "-" + context.getString(R.string.port_select_protocol_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
			String[] protocols = context.getResources().getStringArray(R.array.portForwardingProtocolDefault);
			// Element 15 of the protocol defaults, or null with fewer than 16.
			return  (protocols.length >= PORTNUM ? protocols[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Protocol at index 15, "tcp" when unset.
    		return getPortForwardingProtocol(context, PORTNUM);
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// Only "tcp" or "udp".
    		return setPortForwardingProtocol(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100072 */
    NETWORK_PORTFORWARDING17_ENABLE(
    		R.string.port17_string,
    		10100072,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 17, array index 16.
    	final int PORTNUM = 17;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		return context.getString(R.string.port17_string) + "-" + context.getString(R.string.port_onoff_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
    		String[] enables = context.getResources().getStringArray(R.array.portForwardingCheckBoxDefault);
    		// Element 16 of the checkbox defaults when at least 17 exist, else null.
    		return  (enables.length >= PORTNUM ? enables[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Slot-17 checkbox, false when unset.
    		return String.valueOf(getPortForwardingEnable(context, PORTNUM));
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// Same enable rules, applied at index 16.
    		return setPortForwardingEnable(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100073 */
    NETWORK_PORTFORWARDING17_PORT(
    		R.string.port_inout_string,
    		10100073,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 17, index 16 into the in/out port keys.
    	final int PORTNUM = 17;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		return context.getString(R.string.port17_string) + "-" + context.getString(R.string.port_inout_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
			String[] ports = context.getResources().getStringArray(R.array.portForwardingInOutPortDefault);
			// Element 16 of the in/out port defaults, or null with fewer than 17.
			return  (ports.length >= PORTNUM ? ports[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Port text at index 16, or "".
    		return getPortForwardingPort(context, PORTNUM);
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// Same pattern check as the other slots.
    		return setPortForwardingPort(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100074 */
    NETWORK_PORTFORWARDING17_PROTOCOL(
    		R.string.port_select_protocol_string,
    		10100074,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 17, index 16 into the protocol keys.
    	final int PORTNUM = 17;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		return context.getString(R.string.port17_string) + "-" + context.getString(R.string.port_select_protocol_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
			String[] protocols = context.getResources().getStringArray(R.array.portForwardingProtocolDefault);
			// Element 16 of the protocol defaults, or null with fewer than 17.
			return  (protocols.length >= PORTNUM ? protocols[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Protocol at index 16, "tcp" when unset.
    		return getPortForwardingProtocol(context, PORTNUM);
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// Only "tcp" or "udp".
    		return setPortForwardingProtocol(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100075 */
    NETWORK_PORTFORWARDING18_ENABLE(
    		R.string.port18_string,
    		10100075,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 18, array index 17.
    	final int PORTNUM = 18;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		return context.getString(R.string.port18_string) + "-" + context.getString(R.string.port_onoff_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
    		String[] enables = context.getResources().getStringArray(R.array.portForwardingCheckBoxDefault);
    		// Element 17 of the checkbox defaults when at least 18 exist, else null.
    		return  (enables.length >= PORTNUM ? enables[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Slot-18 checkbox, false when unset.
    		return String.valueOf(getPortForwardingEnable(context, PORTNUM));
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// Same enable rules, applied at index 17.
    		return setPortForwardingEnable(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100076 */
    NETWORK_PORTFORWARDING18_PORT(
    		R.string.port_inout_string,
    		10100076,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 18, index 17 into the in/out port keys.
    	final int PORTNUM = 18;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		return context.getString(R.string.port18_string) + "-" + context.getString(R.string.port_inout_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
			String[] ports = context.getResources().getStringArray(R.array.portForwardingInOutPortDefault);
			// Element 17 of the in/out port defaults, or null with fewer than 18.
			return  (ports.length >= PORTNUM ? ports[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Port text at index 17, or "".
    		return getPortForwardingPort(context, PORTNUM);
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// Same pattern check as the other slots.
    		return setPortForwardingPort(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100077 */
    NETWORK_PORTFORWARDING18_PROTOCOL(
    		R.string.port_select_protocol_string,
    		10100077,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 18, index 17 into the protocol keys.
    	final int PORTNUM = 18;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		return context.getString(R.string.port18_string) + "-" + context.getString(R.string.port_select_protocol_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
			String[] protocols = context.getResources().getStringArray(R.array.portForwardingProtocolDefault);
			// Element 17 of the protocol defaults, or null with fewer than 18.
			return  (protocols.length >= PORTNUM ? protocols[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Protocol at index 17, "tcp" when unset.
    		return getPortForwardingProtocol(context, PORTNUM);
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// Only "tcp" or "udp".
    		return setPortForwardingProtocol(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100078 */
    NETWORK_PORTFORWARDING19_ENABLE(
    		R.string.port19_string,
    		10100078,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 19, array index 18.
    	final int PORTNUM = 19;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		return context.getString(R.string.port19_string) + "-" + context.getString(R.string.port_onoff_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
    		String[] enables = context.getResources().getStringArray(R.array.portForwardingCheckBoxDefault);
    		// Element 18 of the checkbox defaults when at least 19 exist, else null.
    		return  (enables.length >= PORTNUM ? enables[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Slot-19 checkbox, false when unset.
    		return String.valueOf(getPortForwardingEnable(context, PORTNUM));
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// Same enable rules, applied at index 18.
    		return setPortForwardingEnable(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100079 */
    NETWORK_PORTFORWARDING19_PORT(
    		R.string.port_inout_string,
    		10100079,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 19, index 18 into the in/out port keys.
    	final int PORTNUM = 19;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		return context.getString(R.string.port19_string) + "-" + context.getString(R.string.port_inout_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
			String[] ports = context.getResources().getStringArray(R.array.portForwardingInOutPortDefault);
			// Element 18 of the in/out port defaults, or null with fewer than 19.
			return  (ports.length >= PORTNUM ? ports[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Port text at index 18, or "".
    		return getPortForwardingPort(context, PORTNUM);
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// Same pattern check as the other slots.
    		return setPortForwardingPort(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100080 */
    NETWORK_PORTFORWARDING19_PROTOCOL(
    		R.string.port_select_protocol_string,
    		10100080,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 19, index 18 into the protocol keys.
    	final int PORTNUM = 19;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		return context.getString(R.string.port19_string) + "-" + context.getString(R.string.port_select_protocol_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
			String[] protocols = context.getResources().getStringArray(R.array.portForwardingProtocolDefault);
			// Element 18 of the protocol defaults, or null with fewer than 19.
			return  (protocols.length >= PORTNUM ? protocols[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Protocol at index 18, "tcp" when unset.
    		return getPortForwardingProtocol(context, PORTNUM);
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// Only "tcp" or "udp".
    		return setPortForwardingProtocol(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100081 */
    NETWORK_PORTFORWARDING20_ENABLE(
    		R.string.port20_string,
    		10100081,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 20, array index 19, the last index the clash check loop visits since
    	// PORT_CONFIG_NUM is 20.
    	final int PORTNUM = 20;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		return context.getString(R.string.port20_string) + "-" + context.getString(R.string.port_onoff_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
    		String[] enables = context.getResources().getStringArray(R.array.portForwardingCheckBoxDefault);
    		// Element 19 of the checkbox defaults when at least 20 exist, else null.
    		return  (enables.length >= PORTNUM ? enables[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Slot-20 checkbox, false when unset.
    		return String.valueOf(getPortForwardingEnable(context, PORTNUM));
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// Same enable rules, applied at index 19.
    		return setPortForwardingEnable(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100082 */
    NETWORK_PORTFORWARDING20_PORT(
    		R.string.port_inout_string,
    		10100082,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 20, index 19 into the in/out port keys.
    	final int PORTNUM = 20;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		return context.getString(R.string.port20_string) + "-" + context.getString(R.string.port_inout_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
			String[] ports = context.getResources().getStringArray(R.array.portForwardingInOutPortDefault);
			// Element 19 of the in/out port defaults, or null with fewer than 20.
			return  (ports.length >= PORTNUM ? ports[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Port text at index 19, or "".
    		return getPortForwardingPort(context, PORTNUM);
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// Same pattern check as the other slots.
    		return setPortForwardingPort(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100083 */
    NETWORK_PORTFORWARDING20_PROTOCOL(
    		R.string.port_select_protocol_string,
    		10100083,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Slot 20, index 19 into the protocol keys.
    	final int PORTNUM = 20;
    	/** 名称 */
    	@Override
    	public String getName(Context context) {
    		return context.getString(R.string.port20_string) + "-" + context.getString(R.string.port_select_protocol_string);
    	}

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
			String[] protocols = context.getResources().getStringArray(R.array.portForwardingProtocolDefault);
			// Element 19 of the protocol defaults, or null with fewer than 20.
			return  (protocols.length >= PORTNUM ? protocols[PORTNUM - 1] : null);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Protocol at index 19, "tcp" when unset.
    		return getPortForwardingProtocol(context, PORTNUM);
    	}

    	@Override
    	public Object getValue(Context context) {
    		return null;
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		// Only "tcp" or "udp".
    		return setPortForwardingProtocol(context, value, PORTNUM);
    	}
    	@Override
    	public boolean isFuncDisabled(Context context) {
    		return !FunctionInfo.getInstance(context).isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT);
    	}
    },
    /** @id 10100084 */
    // @param  isBinary                Whether the settings value is in the binary or not
    // @param  isMachineSettings       Whether this preferences is the machine settings or not
    // @param  isSecretInfo            Whether the content is secret information or not
    // @param  isUniqueInfo            Whether the content is information held by the object or not
    // @param  isCCInfo                Whether the content is information needed for CC or not
    SUPPRESS_SLEEP_MODE(
    		R.string.setting2_title_suppress_sleep,
    		10100084,
    		false,
    		false,
    		false,
    		false,
    		true,
    		false) {
    	// Broadcast action sent when an import changes the suppress-sleep flag.
    	private static final String NOTIFY_SUPPRESS_SLEEP = 
    			"jp.co.velralio.advop.settings2.NOTIFY_SUPPRESS_SLEEP";
    	// Extra key carrying the new flag in that broadcast.
    	private static final String INTENT_ACTION_EXTRA_KEY_ENABLE = "ENABLE";

    	/** デフォルト値取得 */
    	@Override
    	public String getDefaultValueName(Context context) {
    		return String.valueOf(false);
    	}

    	/** 現在の値取得 */
    	@Override
    	public String getValueName(Context context) {
    		// Reads SUPPRESS_SLEEP from the shared "set" file; an absent key counts as false,
    		// matching the default.
    		Boolean ret = context.getSharedPreferences("set",
    				Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).getBoolean(
    						"SUPPRESS_SLEEP",
    						false);
    		return ret.toString();
    	}

    	@Override
    	public Object getValue(Context context) {
    		// Same flag returned as a Boolean for the export row.
    		return context
    				.getSharedPreferences("set", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS)
    				.getBoolean("SUPPRESS_SLEEP", false);
    	}

    	/** エクスポート設定値インポート処理 */
    	@Override
    	public int importValue(Context context, String value) {
    		int ret = PrefUtil.IMP_SUCCESS;
    		// Only exact "true" or "false" pass; anything else returns IMP_INVALID_VALUE without
    		// touching the preference.
    		if (!( String.valueOf(true).equals(value) || String.valueOf(false).equals(value) ) ) {
    			ret = PrefUtil.IMP_INVALID_VALUE;
    		} else {
    			SharedPreferences pref = 
    					context.getSharedPreferences("set", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    			// Read before the write so the broadcast goes out only on a real change.
    			Boolean oldValue = pref.getBoolean("SUPPRESS_SLEEP", false);
    			SharedPreferences.Editor edit = pref.edit();
    			edit.putBoolean("SUPPRESS_SLEEP", Boolean.valueOf(value));
    			edit.commit();
    			// Both sides are autoboxed through Boolean.valueOf, which returns the shared TRUE
    			// and FALSE instances, so != compares the values here. Importing the value already
    			// stored sends no broadcast.
    			if (oldValue != Boolean.valueOf(value)) {
    				Intent intent = new Intent(NOTIFY_SUPPRESS_SLEEP);
    				// value is already known to be "true" or "false" here, so one of the two
    				// branches always sets the extra.
    				if (value.equals("true")) {
    					intent.putExtra(INTENT_ACTION_EXTRA_KEY_ENABLE, true);
    				} else if (value.equals("false")) {
    					intent.putExtra(INTENT_ACTION_EXTRA_KEY_ENABLE, false);
    				}
    				Log.d(TAG,"suppressSleep:" + value.toString());
    				// Sent after commit, so a receiver that reads the "set" file sees the new
    				// flag.
    				context.sendBroadcast(intent);
    			}
    		}
    		return ret;
    	}
    },

    /** @id 10100085 */
    LANG_SWITCHABLE_LANGUAGE1(
    		R.string.switchable_language1,
            10100085,
            false,
            true,
            false,
            false,
            true,
            false) {
        /** デフォルト値取得 */
        @Override
        public String getDefaultValueName(Context context) {
            // Empty default; getValueName yields "0" rather than "" when no language matches.
            return "";
        }

        /** 現在の値取得 */
        @Override
        public String getValueName(Context context) {
            // INDEX is a 1-based rank: 1 asks for the first language that is enabled in
            // lang_preferences and absent from add_lang.
            final int INDEX = 1;
            return getSwtichableLanguage(context, INDEX);
        }

        @Override
        public Object getValue(Context context) {
            return null;
        }

        /** エクスポート設定値インポート処理 */
        @Override
        public int importValue(Context context, String value) {
            // Accepts any string and writes nothing.
            return PrefUtil.IMP_SUCCESS;
        }
    },
    /** @id 10100086 */
    LANG_SWITCHABLE_LANGUAGE2(
    		R.string.switchable_language2,
            10100086,
            false,
            true,
            false,
            false,
            true,
            false) {
        /** デフォルト値取得 */
        @Override
        public String getDefaultValueName(Context context) {
            return "";
        }

        /** 現在の値取得 */
        @Override
        public String getValueName(Context context) {
            // Rank 2 among eligible languages; the result is that language's position in langkey,
            // as text.
            final int INDEX = 2;
            return getSwtichableLanguage(context, INDEX);
        }

        @Override
        public Object getValue(Context context) {
            return null;
        }

        /** エクスポート設定値インポート処理 */
        @Override
        public int importValue(Context context, String value) {
            // Accepts any string and writes nothing.
            return PrefUtil.IMP_SUCCESS;
        }
    },
    /** @id 10100087 */
    LANG_SWITCHABLE_LANGUAGE3(
    		R.string.switchable_language3,
            10100087,
            false,
            true,
            false,
            false,
            true,
            false) {
        /** デフォルト値取得 */
        @Override
        public String getDefaultValueName(Context context) {
            return "";
        }

        /** 現在の値取得 */
        @Override
        public String getValueName(Context context) {
            // Rank 3 among eligible languages.
            final int INDEX = 3;
            return getSwtichableLanguage(context, INDEX);
        }

        @Override
        public Object getValue(Context context) {
            return null;
        }

        /** エクスポート設定値インポート処理 */
        @Override
        public int importValue(Context context, String value) {
            // Accepts any string and writes nothing.
            return PrefUtil.IMP_SUCCESS;
        }
    },
    /** @id 10100088 */
    LANG_SWITCHABLE_LANGUAGE4(
    		R.string.switchable_language4,
            10100088,
            false,
            true,
            false,
            false,
            true,
            false) {
        /** デフォルト値取得 */
        @Override
        public String getDefaultValueName(Context context) {
            return "";
        }

        /** 現在の値取得 */
        @Override
        public String getValueName(Context context) {
            // Rank 4 among eligible languages.
            final int INDEX = 4;
            return getSwtichableLanguage(context, INDEX);
        }

        @Override
        public Object getValue(Context context) {
            return null;
        }

        /** エクスポート設定値インポート処理 */
        @Override
        public int importValue(Context context, String value) {
            // Accepts any string and writes nothing.
            return PrefUtil.IMP_SUCCESS;
        }
    },
    /** @id 10100089 */
    LANG_SWITCHABLE_LANGUAGE5(
    		R.string.switchable_language5,
            10100089,
            false,
            true,
            false,
            false,
            true,
            false) {
        /** デフォルト値取得 */
        @Override
        public String getDefaultValueName(Context context) {
            return "";
        }

        /** 現在の値取得 */
        @Override
        public String getValueName(Context context) {
            // Rank 5 among eligible languages.
            final int INDEX = 5;
            return getSwtichableLanguage(context, INDEX);
        }

        @Override
        public Object getValue(Context context) {
            return null;
        }

        /** エクスポート設定値インポート処理 */
        @Override
        public int importValue(Context context, String value) {
            // Accepts any string and writes nothing.
            return PrefUtil.IMP_SUCCESS;
        }
    },

    /** @id 10100090 */
    // @param  isBinary                Whether the settings value is in the binary or not
    // @param  isMachineSettings       Whether this preferences is the machine settings or not
    // @param  isSecretInfo            Whether the content is secret information or not
    // @param  isUniqueInfo            Whether the content is information held by the object or not
    // @param  isCCInfo                Whether the content is information needed for CC or not
    BACKKEY_ENABLE(
    		R.string.setting2_title_backkey_enable,
            10100090,
            false,
            true,
            false,
            false,
            true,
            false) {

        /** デフォルト値取得 */
        @Override
        public String getDefaultValueName(Context context) {
            return String.valueOf(true);
        }

        /** 現在の値取得 */
        @Override
        public String getValueName(Context context) {
            // Reads ENABLE from the world_read_shared file opened with MODE_WORLD_READABLE and
            // MODE_MULTI_PROCESS; an absent key counts as true, matching the default.
            Boolean ret = context.getSharedPreferences(
                    "world_read_shared", 
                    Context.MODE_WORLD_READABLE | Context.MODE_MULTI_PROCESS)
                    .getBoolean("ENABLE", true);
            return ret.toString();
        }

        @Override
        public Object getValue(Context context) {
            // Same flag returned as a Boolean for the export row.
            return context.getSharedPreferences(
                    "world_read_shared",
                    Context.MODE_WORLD_READABLE | Context.MODE_MULTI_PROCESS)
                    .getBoolean("ENABLE", true);
        }

        /** エクスポート設定値インポート処理 */
        @Override 
        public int importValue(Context context, String value) {
            int ret = PrefUtil.IMP_SUCCESS;
            // Only exact "true" or "false" pass.
            if (!( String.valueOf(true).equals(value) || String.valueOf(false).equals(value) ) ) {
                ret = PrefUtil.IMP_INVALID_VALUE;
            } else {                                                            
                SharedPreferences pref = 
                        context.getSharedPreferences(
                                "world_read_shared",
                                Context.MODE_WORLD_READABLE | Context.MODE_MULTI_PROCESS);
                // Old value read first so the broadcast below fires only when the flag actually
                // changes.
                Boolean oldValue = pref.getBoolean(
                        "ENABLE", true);
                SharedPreferences.Editor edit = pref.edit();
                edit.putBoolean("ENABLE",
                        Boolean.valueOf(value));
                edit.commit();
                // Autoboxed Booleans come from the TRUE and FALSE caches, so this reference test
                // compares values.
                if (oldValue != Boolean.valueOf(value)) {
                    // The action string is the one receivers of this change listen for; the new
                    // state goes in the ENABLE extra.
                    Intent intent = 
                            new Intent("jp.co.velralio.advop.settings2.GET_ENABLE_BACKKEY");
                    if (value.equals("true")) {
                        intent.putExtra("ENABLE", true);
                    } else if (value.equals("false")) {
                        intent.putExtra("ENABLE", false);
                    }
                    Log.d(TAG,"backKeyEnable:" + value.toString());
                    // Sent after commit, so readers of world_read_shared already see the new
                    // value.
                    context.sendBroadcast(intent);
                }
            }
            return ret;
        }
    },

    /** @id 10100091 */
    // @param  isBinary                Whether the settings value is in the binary or not
    // @param  isMachineSettings       Whether this preferences is the machine settings or not
    // @param  isSecretInfo            Whether the content is secret information or not
    // @param  isUniqueInfo            Whether the content is information held by the object or not
    // @param  isCCInfo                Whether the content is information needed for CC or not
    MTU_ENABLE(
    		R.string.setting2_title_mtu_enable,
            10100091,
            false,
            false,
            false,
            false,
            true,
            false) {

        /** デフォルト値取得 */
        @Override
        public String getDefaultValueName(Context context) {
            return String.valueOf(false);
        }

        /** 現在の値取得 */
        @Override
        public String getValueName(Context context) {
            // Reads mtu_enable_key from the default SharedPreferences, false when unset.
            Boolean ret = PreferenceManager.getDefaultSharedPreferences(context).
                    getBoolean("mtu_enable_key", false);
            return ret.toString();
        }

        @Override
        public Object getValue(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).
                    getBoolean("mtu_enable_key", false);
        }

        /** エクスポート設定値インポート処理 */
        @Override
        public int importValue(Context context, String value) {
            int ret = PrefUtil.IMP_SUCCESS;
            // Only exact "true" or "false" pass; other text changes neither the preference nor the
            // file.
            if (!( String.valueOf(true).equals(value) || String.valueOf(false).equals(value) ) ) {
                ret = PrefUtil.IMP_INVALID_VALUE;
            } else {
                SharedPreferences pref = 
                        PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor edit = pref.edit();
                edit.putBoolean("mtu_enable_key", Boolean.valueOf(value));
                edit.commit();
                String strValue;
                // The file gets the inverse digit of the flag: "true" writes "0" and "false"
                // writes "1".
                if (Boolean.valueOf(value)) {
                    strValue = "0";
                } else {
                    strValue = "1";
                }
                // Runs after the preference commit, so the preference is saved even if the file
                // write does not succeed.
                Util.writeFile(new File(Util.MTU_ENABLE_FILE), strValue);
            }
            return ret;
        }
    },

    /** @id 10100092 */
    // @param  isBinary                Whether the settings value is in the binary or not
    // @param  isMachineSettings       Whether this preferences is the machine settings or not
    // @param  isSecretInfo            Whether the content is secret information or not
    // @param  isUniqueInfo            Whether the content is information held by the object or not
    // @param  isCCInfo                Whether the content is information needed for CC or not
    MTU_SIZE(
    		R.string.setting2_title_mtu_size,
            10100092,
            false,
            false,
            false,
            false,
            true,
            false) {

        /** デフォルト値取得 */
        @Override
        public String getDefaultValueName(Context context) {
            return String.valueOf(1500);
        }

        /** 現在の値取得 */
        @Override
        public String getValueName(Context context) {
            SharedPreferences pref = 
                    PreferenceManager.getDefaultSharedPreferences(context);
            // Stored as a string; "1500" when unset.
            return pref.getString("mtu_size_key", String.valueOf(1500));
        }

        @Override
        public Object getValue(Context context) {
            SharedPreferences pref = 
                    PreferenceManager.getDefaultSharedPreferences(context);
            return pref.getString("mtu_size_key", String.valueOf(1500));
        }

        /** エクスポート設定値インポート処理 */
        @Override
        public int importValue(Context context, String value) {
            // Overwritten on every path below; non-numeric text ends as IMP_OTHER_ERROR while
            // out-of-range numbers give IMP_INVALID_VALUE.
            int ret = PrefUtil.IMP_OTHER_ERROR;
            int size;
            try {
                size = Integer.valueOf(value);
                // Accepts 1280 through 1500 inclusive; 1279 and 1501 are rejected.
                if (1280 <= size && size <= 1500) {
                    SharedPreferences pref = 
                            PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor edit = pref.edit();
                    // Keeps the imported text itself, not the parsed int.
                    edit.putString("mtu_size_key", value);
                    edit.commit();

                    // The same text goes to the MTU size file after the preference is committed.
                    Util.writeFile(new File(Util.MTU_SIZE_FILE), value);
                    ret = PrefUtil.IMP_SUCCESS;
                } else {
                    ret = PrefUtil.IMP_INVALID_VALUE;
                }
            } catch (NumberFormatException e) {
                ret = PrefUtil.IMP_OTHER_ERROR;
            }
            return ret;
        }
    },
    /** @id 10100093 キーボード登録 */
    // @param  isBinary                Whether the settings value is in the binary or not
    // @param  isMachineSettings       Whether this preferences is the machine settings or not
    // @param  isSecretInfo            Whether the content is secret information or not
    // @param  isUniqueInfo            Whether the content is information held by the object or not
    // @param  isCCInfo                Whether the content is information needed for CC or not
    KEYBOARD_REGIST(
    		R.string.keyboard_regist,
            10100093,
            true,
            false,
            false,
            false,
            false,
            false) {
        // File that holds the keyboard names added on this device; importValue rewrites it and
        // getValueName reports its path.
        final String addFilePath = "/data/data/jp.co.velralio.advop.settings2/keyboardlist.txt";
        // Read-only list of keyboard names; lines found here are dropped from imports.
        final String fixedFilePath = "/system/etc/ricoh/settings2/keyboardlist.txt";

        /** デフォルト値取得 */
        @Override
        public String getDefaultValueName(Context context) {
            return "";
        }

        /** 現在の値取得 */
        @Override
        public String getValueName(Context context) {
            // The exported value is the file path, not its content, which fits this constant's
            // isBinary flag being true.
            File file = new File(addFilePath);
            if(!file.exists()) {
                try {
                    // Creates an empty list file on first use; an IOException is only printed and
                    // the path is still returned.
                    file.createNewFile();
                    // setReadable(true, false) makes the file readable by everyone;
                    // setWritable(true, true) keeps write access to the owner.
                    file.setReadable(true, false);
                    file.setWritable(true, true);
                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
            return addFilePath;
        }
        @Override
        public Object getValue(Context context) {
            return null;
        }

        /** エクスポート設定値インポート処理 */
        @Override
        public int importValue(Context context, String value) {
            BufferedReader br = null;
            FileWriter fw = null;
            // The add file is created here too, so the writer below always has a file to truncate.
            File file = new File(addFilePath);
            if(!file.exists()) {
                try {
                    file.createNewFile();
                    file.setReadable(true, false);
                    file.setWritable(true, true);
                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
            // 追加ファイルのうち工場出荷時ファイルと一致する行を除く処理
            ArrayList<String> fixedList = new ArrayList<String>();
            try {
                // If the fixed file cannot be opened, the exception is printed, the list stays
                // empty and every imported line is kept.
                br = new BufferedReader(new FileReader(new File(fixedFilePath)));
                String str;
                while((str = br.readLine()) != null) {
                    fixedList.add(str);
                }
            } catch(FileNotFoundException e) {
                e.printStackTrace();
            } catch(IOException e) {
                e.printStackTrace();
            } finally {
                // Closes the fixed-list reader before br is reused for the imported file.
                if(br != null) {
                    try {
                        br.close();
                    } catch(IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            try {
                String line;
                // value is the path of the imported list file. It is opened before the writer, so
                // a missing source returns IMP_OTHER_ERROR while the add file still holds its old
                // lines.
                br = new BufferedReader(new FileReader(new File(value)));
                // Append flag false truncates the add file, so it ends up holding only the lines
                // written below.
                fw = new FileWriter(new File(addFilePath), false);
                fw.write("");
                while ((line = br.readLine()) != null) {
                    // Lines found verbatim in the fixed list are skipped. Example: fixed holds A
                    // and B, the import holds B and C, and the add file ends with just C.
                    if(!fixedList.contains(line)) {
                        fw.write(line);
                        fw.write("\n");
                        Log.i(TAG, "Import keyboard name:" + line);
                    } else {
                        Log.i(TAG, "Skip keyboard name:" + line);
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // An IOException while copying also returns IMP_OTHER_ERROR, but lines written
                // before it stay in the truncated file.
                return PrefUtil.IMP_OTHER_ERROR;
            } catch (IOException e) {
                e.printStackTrace();
                return PrefUtil.IMP_OTHER_ERROR;
            } finally {
                // Both readers and the writer are closed on every path, including the early
                // returns.
                try {
                    if(br != null) {
                        br.close();
                    }
                    if(fw != null) {
                        fw.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return PrefUtil.IMP_SUCCESS;
        }
    },
    /**
     * Id 10100094; the value is an int kept under sysmsg_show_time in the default
     * SharedPreferences.
     */
    SYSTEM_BANNER_MSG_SHOW_TIME(
            R.string.setting2_title_banner_msg_show_period,
            10100094,
            false,
            true,
            false,
            false,
            true,
            false) {
        @Override
        public String getDefaultValueName(
                Context context) {
            return String.valueOf(4000);
        }

        @Override
        public String getValueName(Context context) {
            // getValue returns an Integer, so this yields its decimal text, "4000" when unset.
            return String.valueOf(getValue(context));
        }

        @Override
        public Object getValue(Context context) {
            SharedPreferences sp = 
                    PreferenceManager.getDefaultSharedPreferences(context);
            return sp.getInt("sysmsg_show_time", 
                    4000);
        }

        @Override
        public int importValue(Context context, String value) {
            // Starts as invalid, so non-numeric text falls through the catch with this result.
            int ret = PrefUtil.IMP_INVALID_VALUE;
            try {
                int time = Integer.valueOf(value);
                // Passes when 1800 ≤ time ≤ 6000 and time is a multiple of 200. Example: 4000
                // passes, 4100 fails the remainder, 6200 fails the range.
                if (!(time < 1800 || 
                        6000 < time ||
                        time % 200 != 0)) {
                    SharedPreferences sp = 
                            PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor editor = sp.edit();
                    // Stored as an int with putInt, matching the getInt read in getValue.
                    editor.putInt("sysmsg_show_time", time);
                    editor.commit();
                    ret = PrefUtil.IMP_SUCCESS;
                }
            } catch (NumberFormatException e) {
                Log.i(TAG, "import SYSTEM_BANNER_MSG_SHOW_TIME: invalid format");
            }
            
            return ret;
        }
    },
    /**
     * Id 10100095; the value is an int kept under sysmsg_hide_time in the default
     * SharedPreferences.
     */
    SYSTEM_BANNER_MSG_HIDE_TIME(
            R.string.setting2_title_banner_msg_hide_period,
            10100095,
            false,
            true,
            false,
            false,
            true,
            false) {
        
        @Override
        public String getDefaultValueName(Context context) {
            return String.valueOf(2000);
        }

        @Override
        public String getValueName(Context context) {
            // Decimal text of the stored int, "2000" when unset.
            return String.valueOf(getValue(context));
        }

        @Override
        public Object getValue(Context context) {
            SharedPreferences sp = 
                    PreferenceManager.getDefaultSharedPreferences(context);
            return sp.getInt("sysmsg_hide_time", 
                    2000);
        }

        @Override
        public int importValue(Context context, String value) {
            int ret = PrefUtil.IMP_INVALID_VALUE;
            try {
                int time = Integer.valueOf(value);
                // Passes when 800 ≤ time ≤ 3000 and time is a multiple of 200. Example: 2000
                // passes, 900 fails the remainder, 3200 fails the range.
                if (!(time < 800 || 
                        3000 < time ||
                        time % 200 != 0)) {
                    SharedPreferences sp = 
                            PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("sysmsg_hide_time", time);
                    editor.commit();
                    ret = PrefUtil.IMP_SUCCESS;
                }
            } catch (NumberFormatException e) {
                Log.i(TAG, "import SYSTEM_BANNER_MSG_HIDE_TIME: invalid format");
            }
            
            return ret;
        }
    },
    /** @id 10100096 FAX PRINTED */
    SOUND_MELODY_FAXPRINTED(
            R.string.sound_printed_fax_item,
            10100096,
            false,
            true,
            false,
            false,
            true,
            false) {

        // Binds this constant to the FAX_PRINTED tone type; updateMelody also lists it in every
        // melody broadcast.
        final ToneTypeEnum toneType = ToneTypeEnum.FAX_PRINTED;

        /** デフォルト値取得*/
        @Override
        public String getDefaultValueName(Context context) {
            // Default file name comes from the FAX_PRINTED tone's default melody resource.
            return context.getString(toneType.getDefaultMelody().getFileName());
        }

        /** 現在の値取得 */
        @Override
        public String getValueName(Context context) {
            // Stored FAX_PRINTED file name, or the default when unset or "".
            SharedPreferences sp = context.getSharedPreferences(
                    "SoundSettingPreference", Context.MODE_PRIVATE);
            String ret = sp.getString(String.valueOf(toneType.getToneType()),
                    "");
            if (ret.equals("")) {
                ret = this.getDefaultValueName(context);
            }
            return ret;
        }

        /** 設定値obj取得*/
        @Override
        public Object getValue(Context context) {
            return null;
        }

        /** エクスポート設定値インポート処理 */
        @Override
        public int importValue(Context context, String value) {
            int ret;
            // FAX_PRINTED accepts mute, tone and the three faxprinted files.
            if (value.equals(context.getString(R.string.mute_file_name))
                    || value.equals(context.getString(R.string.tone_file_name))
                    || value.equals(context.getString(R.string.faxprinted_01_file))
                    || value.equals(context.getString(R.string.faxprinted_02_file))
                    || value.equals(context.getString(R.string.faxprinted_03_file))) {
                // Broadcast only; FAX_PRINTED has no control-sound case.
                updateMelody(context, toneType, MelodyEnum.getMelodyEnum(value, context.getResources()));
                // 値をSharedPreferencesに保存
                writeSoundSettingsPref(context, String.valueOf(toneType.getToneType()), value);
                ret = PrefUtil.IMP_SUCCESS;
            } else {
                ret = PrefUtil.IMP_INVALID_VALUE;
            }
            return ret;
        }
    },

    /** @id 10100099 */
    LANG_SWITCHABLE_LANGUAGE6(
    		R.string.switchable_language6,
            10100099,
            false,
            true,
            false,
            false,
            true,
            false) {
        /** デフォルト値取得 */
        @Override
        public String getDefaultValueName(Context context) {
            return "";
        }

        /** 現在の値取得 */
        @Override
        public String getValueName(Context context) {
            // Rank 6 among eligible languages.
            final int INDEX = 6;
            return getSwtichableLanguage(context, INDEX);
        }

        @Override
        public Object getValue(Context context) {
            return null;
        }

        /** エクスポート設定値インポート処理 */
        @Override
        public int importValue(Context context, String value) {
            // Accepts any string and writes nothing.
            return PrefUtil.IMP_SUCCESS;
        }
    },
    /** @id 10100100 */
    LANG_SWITCHABLE_LANGUAGE7(
    		R.string.switchable_language7,
            10100100,
            false,
            true,
            false,
            false,
            true,
            false) {
        /** デフォルト値取得 */
        @Override
        public String getDefaultValueName(Context context) {
            return "";
        }

        /** 現在の値取得 */
        @Override
        public String getValueName(Context context) {
            // Rank 7 among eligible languages.
            final int INDEX = 7;
            return getSwtichableLanguage(context, INDEX);
        }

        @Override
        public Object getValue(Context context) {
            return null;
        }

        /** エクスポート設定値インポート処理 */
        @Override
        public int importValue(Context context, String value) {
            // Accepts any string and writes nothing.
            return PrefUtil.IMP_SUCCESS;
        }
    },
    /** @id 10100101 */
    LANG_SWITCHABLE_LANGUAGE8(
    		R.string.switchable_language8,
            10100101,
            false,
            true,
            false,
            false,
            true,
            false) {
        /** デフォルト値取得 */
        @Override
        public String getDefaultValueName(Context context) {
            return "";
        }

        /** 現在の値取得 */
        @Override
        public String getValueName(Context context) {
            // Rank 8 among eligible languages.
            final int INDEX = 8;
            return getSwtichableLanguage(context, INDEX);
        }

        @Override
        public Object getValue(Context context) {
            return null;
        }

        /** エクスポート設定値インポート処理 */
        @Override
        public int importValue(Context context, String value) {
            return PrefUtil.IMP_SUCCESS;
        }
    },
    /** @id 10100102 */
    LANG_SWITCHABLE_LANGUAGE9(
    		R.string.switchable_language9,
            10100102,
            false,
            true,
            false,
            false,
            true,
            false) {
        /** デフォルト値取得 */
        @Override
        public String getDefaultValueName(Context context) {
            return "";
        }

        /** 現在の値取得 */
        @Override
        public String getValueName(Context context) {
            // Rank 9 among eligible languages.
            final int INDEX = 9;
            return getSwtichableLanguage(context, INDEX);
        }

        @Override
        public Object getValue(Context context) {
            return null;
        }

        /** エクスポート設定値インポート処理 */
        @Override
        public int importValue(Context context, String value) {
            return PrefUtil.IMP_SUCCESS;
        }
    },
    /** @id 10100103 */
    LANG_SWITCHABLE_LANGUAGE10(
    		R.string.switchable_language10,
            10100103,
            false,
            true,
            false,
            false,
            true,
            false) {
        /** デフォルト値取得 */
        @Override
        public String getDefaultValueName(Context context) {
            return "";
        }

        /** 現在の値取得 */
        @Override
        public String getValueName(Context context) {
            // Rank 10 among eligible languages.
            final int INDEX = 10;
            return getSwtichableLanguage(context, INDEX);
        }

        @Override
        public Object getValue(Context context) {
            return null;
        }

        /** エクスポート設定値インポート処理 */
        @Override
        public int importValue(Context context, String value) {
            return PrefUtil.IMP_SUCCESS;
        }
    },
    /** @id 10100104 */
    LANG_SWITCHABLE_LANGUAGE11(
    		R.string.switchable_language11,
            10100104,
            false,
            true,
            false,
            false,
            true,
            false) {
        /** デフォルト値取得 */
        @Override
        public String getDefaultValueName(Context context) {
            return "";
        }

        /** 現在の値取得 */
        @Override
        public String getValueName(Context context) {
            // Rank 11 among eligible languages.
            final int INDEX = 11;
            return getSwtichableLanguage(context, INDEX);
        }

        @Override
        public Object getValue(Context context) {
            return null;
        }

        /** エクスポート設定値インポート処理 */
        @Override
        public int importValue(Context context, String value) {
            return PrefUtil.IMP_SUCCESS;
        }
    },
    /** @id 10100105 */
    LANG_SWITCHABLE_LANGUAGE12(
    		R.string.switchable_language12,
            10100105,
            false,
            true,
            false,
            false,
            true,
            false) {
        /** デフォルト値取得 */
        @Override
        public String getDefaultValueName(Context context) {
            return "";
        }

        /** 現在の値取得 */
        @Override
        public String getValueName(Context context) {
            // Rank 12 among eligible languages.
            final int INDEX = 12;
            return getSwtichableLanguage(context, INDEX);
        }

        @Override
        public Object getValue(Context context) {
            return null;
        }

        /** エクスポート設定値インポート処理 */
        @Override
        public int importValue(Context context, String value) {
            return PrefUtil.IMP_SUCCESS;
        }
    },
    /** @id 10100106 */
    LANG_SWITCHABLE_LANGUAGE13(
    		R.string.switchable_language13,
            10100106,
            false,
            true,
            false,
            false,
            true,
            false) {
        /** デフォルト値取得 */
        @Override
        public String getDefaultValueName(Context context) {
            return "";
        }

        /** 現在の値取得 */
        @Override
        public String getValueName(Context context) {
            // Rank 13 among eligible languages.
            final int INDEX = 13;
            return getSwtichableLanguage(context, INDEX);
        }

        @Override
        public Object getValue(Context context) {
            return null;
        }

        /** エクスポート設定値インポート処理 */
        @Override
        public int importValue(Context context, String value) {
            return PrefUtil.IMP_SUCCESS;
        }
    },
    /** @id 10100107 */
    LANG_SWITCHABLE_LANGUAGE14(
    		R.string.switchable_language14,
            10100107,
            false,
            true,
            false,
            false,
            true,
            false) {
        /** デフォルト値取得 */
        @Override
        public String getDefaultValueName(Context context) {
            return "";
        }

        /** 現在の値取得 */
        @Override
        public String getValueName(Context context) {
            // Rank 14 among eligible languages.
            final int INDEX = 14;
            return getSwtichableLanguage(context, INDEX);
        }

        @Override
        public Object getValue(Context context) {
            return null;
        }

        /** エクスポート設定値インポート処理 */
        @Override
        public int importValue(Context context, String value) {
            return PrefUtil.IMP_SUCCESS;
        }
    },
    /** @id 10100108 */
    LANG_SWITCHABLE_LANGUAGE15(
    		R.string.switchable_language15,
            10100108,
            false,
            true,
            false,
            false,
            true,
            false) {
        /** デフォルト値取得 */
        @Override
        public String getDefaultValueName(Context context) {
            return "";
        }

        /** 現在の値取得 */
        @Override
        public String getValueName(Context context) {
            // Rank 15 among eligible languages.
            final int INDEX = 15;
            return getSwtichableLanguage(context, INDEX);
        }

        @Override
        public Object getValue(Context context) {
            return null;
        }

        /** エクスポート設定値インポート処理 */
        @Override
        public int importValue(Context context, String value) {
            return PrefUtil.IMP_SUCCESS;
        }
    },
    /** @id 10100109 */
    LANG_SWITCHABLE_LANGUAGE16(
    		R.string.switchable_language16,
            10100109,
            false,
            true,
            false,
            false,
            true,
            false) {
        /** デフォルト値取得 */
        @Override
        public String getDefaultValueName(Context context) {
            return "";
        }

        /** 現在の値取得 */
        @Override
        public String getValueName(Context context) {
            // Rank 16 among eligible languages.
            final int INDEX = 16;
            return getSwtichableLanguage(context, INDEX);
        }

        @Override
        public Object getValue(Context context) {
            return null;
        }

        /** エクスポート設定値インポート処理 */
        @Override
        public int importValue(Context context, String value) {
            return PrefUtil.IMP_SUCCESS;
        }
    },
    /** @id 10100110 */
    LANG_SWITCHABLE_LANGUAGE17(
    		R.string.switchable_language17,
            10100110,
            false,
            true,
            false,
            false,
            true,
            false) {
        /** デフォルト値取得 */
        @Override
        public String getDefaultValueName(Context context) {
            return "";
        }

        /** 現在の値取得 */
        @Override
        public String getValueName(Context context) {
            // Rank 17 among eligible languages.
            final int INDEX = 17;
            return getSwtichableLanguage(context, INDEX);
        }

        @Override
        public Object getValue(Context context) {
            return null;
        }

        /** エクスポート設定値インポート処理 */
        @Override
        public int importValue(Context context, String value) {
            return PrefUtil.IMP_SUCCESS;
        }
    },
    /** @id 10100111 */
    LANG_SWITCHABLE_LANGUAGE18(
    		R.string.switchable_language18,
            10100111,
            false,
            true,
            false,
            false,
            true,
            false) {
        /** デフォルト値取得 */
        @Override
        public String getDefaultValueName(Context context) {
            return "";
        }

        /** 現在の値取得 */
        @Override
        public String getValueName(Context context) {
            // Rank 18 among eligible languages.
            final int INDEX = 18;
            return getSwtichableLanguage(context, INDEX);
        }

        @Override
        public Object getValue(Context context) {
            return null;
        }

        /** エクスポート設定値インポート処理 */
        @Override
        public int importValue(Context context, String value) {
            return PrefUtil.IMP_SUCCESS;
        }
    },
    /** @id 10100112 */
    LANG_SWITCHABLE_LANGUAGE19(
    		R.string.switchable_language19,
            10100112,
            false,
            true,
            false,
            false,
            true,
            false) {
        /** デフォルト値取得 */
        @Override
        public String getDefaultValueName(Context context) {
            return "";
        }

        /** 現在の値取得 */
        @Override
        public String getValueName(Context context) {
            // Rank 19 among eligible languages.
            final int INDEX = 19;
            return getSwtichableLanguage(context, INDEX);
        }

        @Override
        public Object getValue(Context context) {
            return null;
        }

        /** エクスポート設定値インポート処理 */
        @Override
        public int importValue(Context context, String value) {
            return PrefUtil.IMP_SUCCESS;
        }
    },
    /** @id 10100113 */
    LANG_SWITCHABLE_LANGUAGE20(
    		R.string.switchable_language20,
            10100113,
            false,
            true,
            false,
            false,
            true,
            false) {
        /** デフォルト値取得 */
        @Override
        public String getDefaultValueName(Context context) {
            return "";
        }

        /** 現在の値取得 */
        @Override
        public String getValueName(Context context) {
            // Rank 20 among eligible languages.
            final int INDEX = 20;
            return getSwtichableLanguage(context, INDEX);
        }

        @Override
        public Object getValue(Context context) {
            return null;
        }

        /** エクスポート設定値インポート処理 */
        @Override
        public int importValue(Context context, String value) {
            return PrefUtil.IMP_SUCCESS;
        }
    },
    /** @id 10100114 */
    LANG_SWITCHABLE_LANGUAGE21(
    		R.string.switchable_language21,
            10100114,
            false,
            true,
            false,
            false,
            true,
            false) {
        /** デフォルト値取得 */
        @Override
        public String getDefaultValueName(Context context) {
            return "";
        }

        /** 現在の値取得 */
        @Override
        public String getValueName(Context context) {
            // Rank 21 among eligible languages.
            final int INDEX = 21;
            return getSwtichableLanguage(context, INDEX);
        }

        @Override
        public Object getValue(Context context) {
            return null;
        }

        /** エクスポート設定値インポート処理 */
        @Override
        public int importValue(Context context, String value) {
            return PrefUtil.IMP_SUCCESS;
        }
    },
    /** @id 10100115 */
    LANG_SWITCHABLE_LANGUAGE22(
    		R.string.switchable_language22,
            10100115,
            false,
            true,
            false,
            false,
            true,
            false) {
        /** デフォルト値取得 */
        @Override
        public String getDefaultValueName(Context context) {
            return "";
        }

        /** 現在の値取得 */
        @Override
        public String getValueName(Context context) {
            // Rank 22 among eligible languages.
            final int INDEX = 22;
            return getSwtichableLanguage(context, INDEX);
        }

        @Override
        public Object getValue(Context context) {
            return null;
        }

        /** エクスポート設定値インポート処理 */
        @Override
        public int importValue(Context context, String value) {
            return PrefUtil.IMP_SUCCESS;
        }
    },
    /** @id 10100116 */
    LANG_SWITCHABLE_LANGUAGE23(
    		R.string.switchable_language23,
            10100116,
            false,
            true,
            false,
            false,
            true,
            false) {
        /** デフォルト値取得 */
        @Override
        public String getDefaultValueName(Context context) {
            return "";
        }

        /** 現在の値取得 */
        @Override
        public String getValueName(Context context) {
            // Rank 23 among eligible languages.
            final int INDEX = 23;
            return getSwtichableLanguage(context, INDEX);
        }

        @Override
        public Object getValue(Context context) {
            return null;
        }

        /** エクスポート設定値インポート処理 */
        @Override
        public int importValue(Context context, String value) {
            return PrefUtil.IMP_SUCCESS;
        }
    },
    /** @id 10100117 */
    LANG_SWITCHABLE_LANGUAGE24(
    		R.string.switchable_language24,
            10100117,
            false,
            true,
            false,
            false,
            true,
            false) {
        /** デフォルト値取得 */
        @Override
        public String getDefaultValueName(Context context) {
            return "";
        }

        /** 現在の値取得 */
        @Override
        public String getValueName(Context context) {
            // Rank 24 among eligible languages.
            final int INDEX = 24;
            return getSwtichableLanguage(context, INDEX);
        }

        @Override
        public Object getValue(Context context) {
            return null;
        }

        /** エクスポート設定値インポート処理 */
        @Override
        public int importValue(Context context, String value) {
            return PrefUtil.IMP_SUCCESS;
        }
    },
    /** @id 10100118 */
    LANG_SWITCHABLE_LANGUAGE25(
    		R.string.switchable_language25,
            10100118,
            false,
            true,
            false,
            false,
            true,
            false) {
        /** デフォルト値取得 */
        @Override
        public String getDefaultValueName(Context context) {
            return "";
        }

        /** 現在の値取得 */
        @Override
        public String getValueName(Context context) {
            // Rank 25 among eligible languages.
            final int INDEX = 25;
            return getSwtichableLanguage(context, INDEX);
        }

        @Override
        public Object getValue(Context context) {
            return null;
        }

        /** エクスポート設定値インポート処理 */
        @Override
        public int importValue(Context context, String value) {
            return PrefUtil.IMP_SUCCESS;
        }
    },
    /** @id 10100119 */
    LANG_SWITCHABLE_LANGUAGE26(
    		R.string.switchable_language26,
            10100119,
            false,
            true,
            false,
            false,
            true,
            false) {
        /** デフォルト値取得 */
        @Override
        public String getDefaultValueName(Context context) {
            return "";
        }

        /** 現在の値取得 */
        @Override
        public String getValueName(Context context) {
            // Rank 26 among eligible languages.
            final int INDEX = 26;
            return getSwtichableLanguage(context, INDEX);
        }

        @Override
        public Object getValue(Context context) {
            return null;
        }

        /** エクスポート設定値インポート処理 */
        @Override
        public int importValue(Context context, String value) {
            return PrefUtil.IMP_SUCCESS;
        }
    },
    /** @id 10100120 */
    LANG_SWITCHABLE_LANGUAGE27(
    		R.string.switchable_language27,
            10100120,
            false,
            true,
            false,
            false,
            true,
            false) {
        /** デフォルト値取得 */
        @Override
        public String getDefaultValueName(Context context) {
            return "";
        }

        /** 現在の値取得 */
        @Override
        public String getValueName(Context context) {
            // Rank 27 among eligible languages; with fewer than 27 eligible languages the result
            // is "0".
            final int INDEX = 27;
            return getSwtichableLanguage(context, INDEX);
        }

        @Override
        public Object getValue(Context context) {
            return null;
        }

        /** エクスポート設定値インポート処理 */
        @Override
        public int importValue(Context context, String value) {
            // Accepts any string and writes nothing.
            return PrefUtil.IMP_SUCCESS;
        }
    };

    /**
     * String resource id used by the default getName and by getSmcName; port slot constants
     * override getName but not getSmcName.
     */
    private final int nameId;
    /**
     * Numeric id matched by contains and convIdToEnum and written first in getPrefString.
     */
    public final int preferenceId;
    public final boolean isBinary;
    public final boolean isMachineSettings;
    public final boolean isSecretInfo;
    public final boolean isUniqueInfo;
    public final boolean existResourceFile;
    public final boolean isCCInfo;

    /**
     * checkDuplicatedPort visits indexes 0 through 19, so each port key array must hold at least
     * 20 entries; the slot constants above run from 1 to 20.
     */
    static final int PORT_CONFIG_NUM = 20; // ポートフォワーディングの設定可能数

    /**
     * Mutable per-constant state: each constant is one shared instance, so a value set by one
     * caller is seen by every other user of that constant until it is set again.
     */
    private String valueName;
    private String value;
    private int failureReason;

    /**
     * This no-argument overload returns the field set through setValueName, not the live value
     * read by getValueName(Context).
     */
    public String getValueName(){
        return this.valueName;
    }
    /**
     * Returns the String field set through setValue, unlike getValue(Context), which reads
     * storage.
     */
    public String getValue(){
        return this.value;
    }
    public int getFailureReason(){
        return this.failureReason;
    }

    public void setValueName(String valueName){
        this.valueName = valueName;
    }
    public void setValue(String value){
        this.value = value;
    }
    /**
     * Stores a failure code for later reading through getFailureReason.
     */
    public void setFailueReason(int reason){
        this.failureReason = reason;
    }

    /**
     * Enum constructors are private; only the constant declarations above call this.
     */
    PrefItem(int nameId, int preferenceId, boolean isBinary, boolean isMachineSettings, boolean isSecretInfo, boolean isUniqueInfo, boolean existResourceFile, boolean isCCInfo) {
        this.nameId = nameId;
        this.preferenceId = preferenceId;
        this.isBinary = isBinary;
        this.isMachineSettings = isMachineSettings;
        this.isSecretInfo = isSecretInfo;
        this.isUniqueInfo = isUniqueInfo;
        this.existResourceFile = existResourceFile;
        this.isCCInfo = isCCInfo;
    }

    /**
     * Resolves nameId through the context's resources, so the name follows the active
     * configuration.
     */
    public String getName(Context context) {
        return context.getResources().getString(nameId);
    }

    public String getSmcName(Context context) {
       	// Goes through getStringSmc with nameId directly, bypassing any getName override.
       	return getStringSmc(context, this.nameId);
    }
    public String getPrefString(Context context) {
        // Builds one row of seven double-quoted fields: id, isSecretInfo, isUniqueInfo, isBinary,
        // isCCInfo, name, then getValue(context). Example for BOOT_MODE with its flag true:
        // "10100015","false","false","false","false","<name>","true". A null getValue appears as
        // the text null.
        return "\""+preferenceId + "\",\""+isSecretInfo + "\",\""+isUniqueInfo + "\",\""+isBinary + "\",\""+isCCInfo + "\",\"" + getName(context) + "\",\""+getValue(context) + "\"";
    }
    public int getPreferenceId() {
        return preferenceId;
    }

    public boolean isBinary() {
        return isBinary;
    }

    public boolean isMachineSettings() {
        return isMachineSettings;
    }

    public boolean isSecretInfo() {
        return isSecretInfo;
    }

    public boolean isUniqueInfo() {
        return isUniqueInfo;
    }

    public boolean existResourceFile() {
        return existResourceFile;
    }
    public boolean isCCInfo() {
        return isCCInfo;
    }

    /**
     * Default for constants without an override; port-forwarding constants replace it with the
     * Wi-Fi Direct check.
     */
    public boolean isFuncDisabled(Context context) {
        return false;
    }

    /**
     * Linear scan over values(), which returns a fresh array copy on each call.
     */
    public static boolean contains(int preferenceId) {
        boolean exists = false;
        for (PrefItem e : PrefItem.values()) {
            if (e.preferenceId == preferenceId) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    /**
     * First constant in declaration order with a matching id, or null when none matches.
     */
    public static PrefItem convIdToEnum(int preferenceId) {
        PrefItem ret = null;
        for (PrefItem e : PrefItem.values()) {
            if (e.preferenceId == preferenceId) {
                ret = e;
                break;
            }
        }
        return ret;
    }

    public static PrefItem convIdToEnum(String preferenceId) {
        PrefItem ret = null;
        try {
            // Example: "10100090" gives BACKKEY_ENABLE; "abc", "" or null make parseInt throw
            // NumberFormatException, which is logged at warn level and yields null.
            int id = Integer.parseInt(preferenceId);
            ret = PrefItem.convIdToEnum(id);
        } catch (NumberFormatException e) {
            Log.w(TAG, "", e);
        }
        return ret;
    }
 
    /**
     * Value name used when nothing is stored; some constants return null when their default
     * resource array is too short.
     */
    public abstract String getDefaultValueName(Context context);

    /**
     * Text form of the current value, as exported.
     */
    public abstract String getValueName(Context context);

    /**
     * Raw value placed in the getPrefString row; many constants return null here.
     */
    public abstract Object getValue(Context context);

    /**
     * Applies an imported string and returns a PrefUtil IMP_ code; most constants write only when
     * the string passes their checks.
     */
    public abstract int importValue(Context context, String value);
    
    private static boolean isValidFormatAuthStartTime(String value) {
    	boolean ret = false;
    	boolean isFormat = true;
    	// null is logged and rejected rather than dereferenced.
    	if (null == value) {
    		Log.i(TAG,"isValidFormatAuthStartTime: value is null.");
    		isFormat = false;
    	} else {
    		int length = value.length();
    		// Exactly four characters, HHMM.
    		if (length != 4) {
    			isFormat = false;
    		} else {
    			try {
    			    // Hour above 23 or minute above 59 fails, and non-digit text fails through the
    			    // catch. Example: "2359" passes, "2360" fails.
    			    int hour = Integer.valueOf(value.substring(0, 2));
    			    int min = Integer.valueOf(value.substring(2, 4));
    			    if (hour > 23 || min > 59) {
    			    	isFormat = false;
    			    }
    			} catch(NumberFormatException e) {
    				isFormat = false;
    			}
    		}
    	}
    	if (isFormat) {
    		ret = true;
    	}
    	return ret;
    }
    
    private static boolean isValidFormatAuthLimitTime(String value) {
    	boolean ret = false;
    	boolean isFormat = true;
    	int i;
    	if (null == value) {
    		Log.i(TAG,"isValidFormatAuthLimitTime: value is null.");
    		isFormat = false;
    	} else {
    	    try {
    	    	// Must parse as an int from 1 to 10 inclusive.
    	    	i = Integer.valueOf(value);
    	    	if (i > 10 || i < 1) {
    	    		isFormat = false;
    	    	}
    	    } catch(NumberFormatException e) {
    	    	isFormat = false;
    	    }
    	}
    	if (isFormat) {
    		ret = true;
    	}
    	return ret;
    }
    
    /**
     * port_num is 1-based and indexes the key array at port_num - 1, so it must lie between 1 and
     * the array length; the default is false.
     */
    private static boolean getPortForwardingEnable(Context context, int port_num) {
    	SharedPreferences preferences = context.getSharedPreferences("portforwarding_preferences", Context.MODE_PRIVATE);
    	String[] port_checkbox_key = context.getResources().getStringArray(R.array.portForwardingCheckBoxKey);
    	return preferences.getBoolean(port_checkbox_key[port_num - 1], false);
    }
    
    private static String getPortForwardingPort(Context context, int port_num) {
    	SharedPreferences preferences = context.getSharedPreferences("portforwarding_preferences", Context.MODE_PRIVATE);
    	String[] port_inoutport_key = context.getResources().getStringArray(R.array.portForwardingInOutPortKey);
    	// Empty string when the slot has no port stored.
    	return preferences.getString(port_inoutport_key[port_num - 1], "");
    }
    
    private static String getPortForwardingProtocol(Context context, int port_num) {
    	SharedPreferences preferences = context.getSharedPreferences("portforwarding_preferences", Context.MODE_PRIVATE);
    	String[] port_protocol_key = context.getResources().getStringArray(R.array.portForwardingProtocolKey);
    	// Falls back to "tcp", as does the protocol lookup in checkDuplicatedPort.
    	return preferences.getString(port_protocol_key[port_num - 1], "tcp");
    }
    
    private static int setPortForwardingEnable(Context context, String value, int port_num) {
    	int ret;
    	SharedPreferences preferences = context.getSharedPreferences("portforwarding_preferences", Context.MODE_PRIVATE);
    	String[] port_checkbox_key = context.getResources().getStringArray(R.array.portForwardingCheckBoxKey);
    	String[] port_inoutport_key = context.getResources().getStringArray(R.array.portForwardingInOutPortKey);
    	String[] port_protocol_key = context.getResources().getStringArray(R.array.portForwardingProtocolKey);
    	// Exact "true" or "false" only; anything else returns before any write.
    	if (!(value.equals(String.valueOf(true)) || value.equals(String.valueOf(false))) ) {
    		ret = PrefUtil.IMP_INVALID_VALUE;
    	} else {
     		// The interlock runs only when enabling a slot whose stored checkbox is already true;
     		// enabling a slot that is off, or disabling, goes straight to the write.
     		if (value.equals(String.valueOf(true))) {
     			// check checkbox value
     			boolean checkbox = preferences.getBoolean(port_checkbox_key[port_num - 1], false);
     			if (checkbox) {
     				String inoutport = preferences.getString(port_inoutport_key[port_num - 1], "");
     				String protocol = preferences.getString(port_protocol_key[port_num - 1], "tcp");
     				// An enabled slot with no stored port cannot be re-enabled;
     				// IMP_INTERLOCK_ERROR returns before anything is written.
     				if (inoutport.equals("")) {
     					return PrefUtil.IMP_INTERLOCK_ERROR;
     				}
     				// A clash with any other enabled slot also returns IMP_INTERLOCK_ERROR with
     				// nothing written.
     				if (!checkDuplicatedPort(inoutport, protocol, preferences, port_checkbox_key, port_inoutport_key, port_protocol_key, port_num)) {
     					return PrefUtil.IMP_INTERLOCK_ERROR;
     				}
     			}
     		}
    		SharedPreferences.Editor editor = preferences.edit();
    		// Reached for "false", for enabling a slot that was off, or for re-enabling one that
    		// passed both checks.
    		editor.putBoolean(port_checkbox_key[port_num - 1], Boolean.valueOf(value));
    		editor.commit();
    		ret = PrefUtil.IMP_SUCCESS;
    	}
    	return ret;
    }
    
    /**
     * Returns false when the first range of inoutport shares any port with the first range of another
     * enabled slot using protocol; the slot itself is skipped. Only the part before the comma is
     * compared.
     */
    private static boolean checkDuplicatedPort(String inoutport, String protocol, SharedPreferences preferences, String[] port_checkbox_key, 
    		String[] port_inoutport_key, String[] port_protocol_key, int port_num) {
    	String str_port = ""; //temp data
    	// Example: "100:200,300" keeps "100:200", split into ["100","200"], giving min 100 and max
    	// 200; "8080,80" keeps "8080", so min and max are both 8080.
    	String[] inputPort = inoutport.split(",")[0].split(":");
    	// Stored values come through the digit pattern of setPortForwardingPort, but a digit run
    	// too large for an int makes parseInt throw, and nothing in this method catches it.
    	int inputPortMin = Integer.parseInt(inputPort[0]);
    	int inputPortMax = Integer.parseInt(inputPort[inputPort.length - 1]);
    	int reservedPortMin, reservedPortMax, value;
    	// Walks every slot index 0 to 19, skipping the slot being enabled.
    	for(int i = 0; i < PORT_CONFIG_NUM; i++) {
    		if (i != port_num - 1) {
    			// Disabled slots never clash, whatever port they store.
    			if (preferences.getBoolean(port_checkbox_key[i], false)) {
    				str_port = preferences.getString(port_inoutport_key[i], "");
    				if (!str_port.equals("")) {
    					String[] reservedPort = str_port.split(",")[0].split(":");
    					reservedPortMin = Integer.parseInt(reservedPort[0]);
    					reservedPortMax = Integer.parseInt(reservedPort[reservedPort.length - 1]);
    	    			// Tests each end of the incoming range against the other slot's range.
    	    			// Example: incoming 100:200 against a reserved 150 finds nothing, since
    	    			// neither 100 nor 200 lies in 150..150.
    	    			for(String portName : inputPort) {
    	    				value = Integer.parseInt(portName);
        					if(reservedPortMin <= value && value <= reservedPortMax) {
        						// Overlap alone is not a clash; the other slot must also use the
        						// same protocol, with "tcp" assumed when unset.
        						if(protocol.equals(preferences.getString(port_protocol_key[i], "tcp"))) {
        							return false;
        						}
        					}
        				}
    	    			// Tests the other slot's ends against the incoming range. In the example,
    	    			// 150 lies in 100..200, so a matching protocol returns false. The two
    	    			// loops together catch every overlap of two ranges.
    	    			for(String portName : reservedPort) {
    	    				value = Integer.parseInt(portName);
        					if(inputPortMin <= value && value <= inputPortMax) {
        						if(protocol.equals(preferences.getString(port_protocol_key[i], "tcp"))) {
        							return false;
        						}
        					}
        				}
    				}
    			}
    		}
    	}
    	return true;
    }
    
    private static int setPortForwardingPort(Context context, String value, int port_num) {
    	int ret;
    	SharedPreferences preferences = context.getSharedPreferences("portforwarding_preferences", Context.MODE_PRIVATE);
    	String[] port_inoutport_key = context.getResources().getStringArray(R.array.portForwardingInOutPortKey);
    	// Accepts "" to clear, or two comma-separated parts, each a number or number:number, such
    	// as "8080,80" or "100:200,300:400"; matches() requires the whole string to fit.
    	if (!(value.equals("") || value.matches("(\\d+:\\d+|\\d+),(\\d+:\\d+|\\d+)")) ) {
    		ret = PrefUtil.IMP_INVALID_VALUE;
    	} else {
    		SharedPreferences.Editor editor = preferences.edit();
    		// Written without any clash check; clashes are tested only when a slot is enabled.
    		editor.putString(port_inoutport_key[port_num - 1], value);
    		editor.commit();
    		ret = PrefUtil.IMP_SUCCESS;
    	}
    	return ret;
    }
    
    private static int setPortForwardingProtocol(Context context, String value, int port_num) {
    	int ret;
    	SharedPreferences preferences = context.getSharedPreferences("portforwarding_preferences", Context.MODE_PRIVATE);
    	String[] port_protocol_key = context.getResources().getStringArray(R.array.portForwardingProtocolKey);
    	// Lowercase "tcp" or "udp" only.
    	if (!(value.equals("tcp") || value.equals("udp")) ) {
    		ret = PrefUtil.IMP_INVALID_VALUE;
    	} else {
    		SharedPreferences.Editor editor = preferences.edit();
    		editor.putString(port_protocol_key[port_num - 1], value);
    		editor.commit();
    		ret = PrefUtil.IMP_SUCCESS;
    	}
    	return ret;
    }
    
    /**
     * A compile-time constant, so the constant bodies above can log with it.
     */
    private static final String TAG = "settings2:PrefItem";

    private static void writeSoundSettingsPref(Context context, String soundId, String value) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("SoundSettingPreference",
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(soundId, value);
        // apply() updates the in-memory preference immediately and writes to disk in the
        // background.
        editor.apply();
    }

    private static void updateMelody(final Context context, final ToneTypeEnum tone, final MelodyEnum melody) {

        // 現在のメロディ設定をブロードキャスト
        HashMap<Integer, String> currentMelodyMap = new HashMap<>();
        // Each getValueName reads SoundSettingPreference, falling back to that tone's default
        // name, so the map always holds a name for each of the 13 tones put below.
        currentMelodyMap.put(ToneTypeEnum.TAP.getToneType(), SOUND_MELODY_TAP.getValueName(context));
        currentMelodyMap.put(ToneTypeEnum.FIN.getToneType(), SOUND_MELODY_FIN.getValueName(context));
        currentMelodyMap.put(ToneTypeEnum.INVALID.getToneType(), SOUND_MELODY_INVALID.getValueName(context));
        currentMelodyMap.put(ToneTypeEnum.WARM_UP.getToneType(), SOUND_MELODY_WARMUP.getValueName(context));
        currentMelodyMap.put(ToneTypeEnum.AUTO_RESET.getToneType(), SOUND_MELODY_AUTORESET.getValueName(context));
        currentMelodyMap.put(ToneTypeEnum.ERROR_1.getToneType(), SOUND_MELODY_ERROR1.getValueName(context));
        currentMelodyMap.put(ToneTypeEnum.ERROR_2.getToneType(), SOUND_MELODY_ERROR2.getValueName(context));
        currentMelodyMap.put(ToneTypeEnum.WHITE_PAPER.getToneType(), SOUND_MELODY_WHITEPAPER.getValueName(context));

        currentMelodyMap.put(ToneTypeEnum.FAX_RECEIVE.getToneType(), SOUND_MELODY_FAXRECEIVE.getValueName(context));
        currentMelodyMap.put(ToneTypeEnum.FAX_SEND.getToneType(), SOUND_MELODY_FAXSEND.getValueName(context));

        currentMelodyMap.put(ToneTypeEnum.LOG_IN.getToneType(), SOUND_MELODY_LOGIN.getValueName(context));
        currentMelodyMap.put(ToneTypeEnum.LOG_OUT.getToneType(), SOUND_MELODY_LOGOUT.getValueName(context));

        currentMelodyMap.put(ToneTypeEnum.FAX_PRINTED.getToneType(), SOUND_MELODY_FAXPRINTED.getValueName(context));
        // Put last so this entry overwrites the stored name for the tone being changed.
        currentMelodyMap.put(tone.getToneType(), context.getString(melody.getFileName()));

        Intent intent = new Intent("com.android.media.SET_AUDIO_SETTING");
        intent.putExtra("MELODY_SETTING", currentMelodyMap);
        // Ordered broadcast with no permission, result receiver, scheduler or initial extras.
        context.sendOrderedBroadcast(intent, null, null, null, 0, null, null);

        // 音量設定を取得
        AudioManager am = (AudioManager) context.getSystemService( Context.AUDIO_SERVICE );
        // Reads the music level at call time, so importing volume after the melodies means this
        // flag used the earlier level.
        int currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Mute when the new melody is MelodyEnum.MUTE or music is at level 0; muteFlag becomes 1
        // for mute and 0 otherwise.
        boolean mute = melody == MelodyEnum.MUTE || currentVolume == 0;

        // ミュート時は1、それ以外は0
        final int muteFlag = mute ? 1 : 0;
        AsyncTask<Context, Void, Void> asyncTask =
                new AsyncTask<Context, Void, Void>() {

                    @Override
                    protected Void doInBackground(Context... params) {
                        // Only FIN, WARM_UP and ERROR_1 reach SoundForCtlUtil; every other tone
                        // does nothing in the background task.
                        switch (tone) {
                            case FIN:
                                // 処理完了音を変更
                                SoundForCtlUtil.setCtlJobendSound(muteFlag);
                                break;
                            case WARM_UP:
                                // ウォームアップ音を変更
                                SoundForCtlUtil.setCtlWarmupSound(muteFlag);
                                break;
                            case ERROR_1:
                                // 紙無し音を変更
                                SoundForCtlUtil.setCtlLostSound(muteFlag);
                                break;
                            default:
                                break;
                        }
                        return null;
                    }
                };
        // Runs the control-sound update off the calling thread, so importValue returns without
        // waiting for it.
        asyncTask.execute(context);

    }

    // 言語切換名取得
    private static String getSwtichableLanguage(Context context, int index) {
        // lang_preferences holds a true/false flag per language key; add_lang lists keys that are
        // left out of the count.
        SharedPreferences pref = context.getSharedPreferences("lang_preferences", Context.MODE_PRIVATE);
        SharedPreferences addPref = context.getSharedPreferences("add_lang", Context.MODE_PRIVATE);
        String[] keylist = context.getResources().getStringArray(R.array.langkey);
        int count = 0; 
        // Example: langkey [a,b,c,d], with a, c and d true, b false, and c in add_lang, leaves
        // eligible a (position 0) and d (position 3); index 2 returns "3" and index 3 returns "0".
        for (int i = 0; i < keylist.length; i++) {
            // prefに指定のキーがあって、値がtrue、かつadd_langにない言語要素をカウント
            if (pref.contains(keylist[i]) && pref.getBoolean(keylist[i], false)
                    && !addPref.contains(keylist[i])) {
                // index is 1-based while count starts at 0, hence count + 1.
                if (index == count +1) {
                    Log.i(TAG, "getSwtichableLanguage : HIT, index:" + index);
                    return String.valueOf(i);
                }
                count++;
           }
        }
        // 該当なし
        Log.i(TAG, "getSwtichableLanguage : NONE, index:" + index);
        // A miss yields "0", the same string a hit on the first langkey entry yields.
        return String.valueOf(0);
    }

    public static String getStringSmc(Context context, int id) {
        // Passes null as the format arguments to the overload below.
        return getStringSmc(context, id, null);
    }

    public static String getStringSmc(Context context, int id, Object... formatArgs) {
        // Resolves the string resource with context.getString, applying formatArgs.
        final String ret = context.getString(id, formatArgs);
        return ret;
    }
}
