package jp.co.velralio.advop.settings2;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * The object for volume preference
 *
 */
public class SoundVolumePreference extends RingerVolumePreference {
    private static String TAG = "Settings2:SoundSetting";

    private OnCloseListener listener = null;

    private int currentVolume;

    /**
     * The interface for SoundVolumePreference
     *
     */
    public interface OnCloseListener {
        /**
         * is called when onDialogClosed is called
         * 
         * @param to current music stream volume
         */
        void onClose(int to);
    }

    /**
     * constructor
     */
    public SoundVolumePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Captured at construction so the next positive close can tell whether it is leaving mute.
        currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
    }
    @Override
    public void onDialogClosed(boolean positiveResult) {
        Log.i(TAG, "onDialogClosed");
        super.onDialogClosed(positiveResult);

        if (positiveResult)  {
            // muted describes the volume before this dialog's change, not after it.
            boolean muted = currentVolume == 0;

            // update the volume
            AudioManager audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);

            // set current volume.
            VolumeSetter setter = new VolumeSetter(muted);
            // The controller calls run off the UI thread. VolumeSetter reads currentVolume when it
            // runs.
            new Thread(setter).start();
        }

        // The listener is also called on cancel, with the unchanged volume.
        if (listener != null)  {
            listener.onClose(currentVolume);
        }
    }

    /**
     * set OnCloseListener
     *
     * @param listener
     */
    public void setOnCloseListener(OnCloseListener listener) {
        this.listener = listener;
    }

    /**
     *
     * @return current volume which is converted by VolumePreferenceForSettings2.SeekBarPosUtil
     */
    public int getVolume() {
        // Returns a seek bar position rather than the raw stream volume.
        return VolumePreferenceForSettings2.SeekBarPosUtil.getLikelySeekBarPosition(currentVolume);
    }

    /**
     * conver stream volume to ctl value and set icctl
     *
     * @param context 
     * @param muted    if true, convert it from mute  
     * @param currentVolume current music stream volume
     */
    public static void setVolume(Context context, boolean muted, int currentVolume) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // set stream volume.
        final int converted = VolumeConverterUtil.convertStreamVolumeFromMusic(currentVolume);
        // The notification stream follows the converted music volume. Flag 0 means no volume UI is
        // shown.
        am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, converted, 0);
        Log.d(TAG, "volume set." + currentVolume);

        // send setting to icctl
        SoundForCtlUtil.setCtlVolume(VolumeConverterUtil.convertFromAOSToCtl(VolumeConverterUtil.convertStreamVolumeFromMusic(currentVolume)));
        // Volume 0 sets all three buzzers to 1, and leaving 0 sets them back to 0. A change
        // between two nonzero volumes leaves them as they are. These are the same 1 and 0 values
        // that MelodyUpdateTask sends.
        if (currentVolume == 0) {
            Log.d(TAG, "set to mute");
            SoundForCtlUtil.setCtlJobendSound(1);
            SoundForCtlUtil.setCtlLostSound(1);
            SoundForCtlUtil.setCtlWarmupSound(1);
        } else if (muted) {
            Log.d(TAG, "change from mute");
            SoundForCtlUtil.setCtlJobendSound(0);
            SoundForCtlUtil.setCtlLostSound(0);
            SoundForCtlUtil.setCtlWarmupSound(0);
        }
    }

    /**
     * The class to set volume. (for CatsController)
     *
     */
    private class VolumeSetter implements Runnable {

        private boolean muted;

        public VolumeSetter(boolean muted) {
            this.muted = muted;
        }

        @Override
        public void run() {
            setVolume(getContext(), muted, currentVolume);
        }
    }
}
