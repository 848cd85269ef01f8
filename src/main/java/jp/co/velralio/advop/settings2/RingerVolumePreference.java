/*
 * Shows a dialog with a seek bar for the music stream volume. When the dialog view is bound, the
 * bar is set from the stream's current index. Only when the user confirms is the bar's position
 * written back as a music volume. Both directions go through SeekBarPosUtil, which maps the
 * stream's 0 to 15 onto bar positions 0 to 11.
 */
package jp.co.velralio.advop.settings2;

import android.content.Context;
import android.media.AudioManager;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * Dialog preference with a seek bar for the music stream volume.
 */
public class RingerVolumePreference extends DialogPreference {

    /**
     * Set in onBindDialogView and read in onDialogClosed, so the dialog must have been bound
     * before it closes.
     */
    private SeekBar mSeekBar;

    public RingerVolumePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.preference_dialog_ringervolume);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        mSeekBar = (SeekBar) view.findViewById(R.id.seekbar);
        mSeekBar.setMax(VolumePreferenceForSettings2.SeekBarPosUtil.MAX_POSITION);
        // Example: a stream volume of 7 gives round(7 * 11 / 15) = round(5.13) = 5; going back,
        // position 5 gives round(5 * 15 / 11) = round(6.82) = 7.
        mSeekBar.setProgress(VolumePreferenceForSettings2.SeekBarPosUtil
                .getLikelySeekBarPosition(am.getStreamVolume(AudioManager.STREAM_MUSIC)));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // A cancelled dialog leaves the stream volume as it was.
        if (positiveResult) {
            AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            // Flags of 0 change the volume without showing the system volume panel or playing a
            // sound.
            am.setStreamVolume(AudioManager.STREAM_MUSIC,
                    VolumePreferenceForSettings2.SeekBarPosUtil.getVolume(mSeekBar.getProgress()), 0);
        }
    }
}
