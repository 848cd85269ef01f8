/*
 * Static helpers that pass the volume and three buzzer settings (job end, lost, warm up) to the
 * controller, each call through a new CatsClient. Each setter sends 1 with the new value and only
 * logs an IOException, so callers never see a failure. Each getter sends 0 and 0, returns
 * getValue() of the reply, and lets IOException reach the caller.
 */
package jp.co.velralio.advop.settings2;

import android.util.Log;

import java.io.IOException;

import jp.co.velralio.advop.cats.CatsClient;

/**
 * Util for melody setting
 */
public class SoundForCtlUtil {

    private static final String TAG = "setting2:SoundSetting";

    /**
     * Volume setting
     */
    public static void setCtlVolume(int value) {
        CatsClient cc = new CatsClient();
        Log.d(TAG, "volume set to ctl.");
        try {
            // Setters pass 1 together with the new value, where the getters pass 0 and 0.
            cc.sendBuzzerSetting(1, value);
        } catch (IOException e) {
            // The failure is only logged, so the caller cannot tell that the setting was not
            // applied.
            Log.e(TAG, "failed to set volume.");
        }
    }

    /**
     * Get Volume setting value
     */
    public static int getCtlVolume() throws IOException {
        CatsClient cc = new CatsClient();
        // Unlike the setters, an IOException from the client goes straight to the caller.
        return cc.sendBuzzerSetting(0, 0).getValue();
    }

    /**
     * Job end buzzer setting
     */
    public static void setCtlJobendSound(int value) {
        CatsClient cc = new CatsClient();
        Log.d(TAG, "jobend sound set to ctl.");
        try {
            cc.sendJobEndBuzzerSetting(1, value);
        } catch (IOException e) {
            Log.e(TAG, "failed to set jobend sound.");
        }
    }

    /**
     * Get Job end buzzer setting value
     */
    public static int getCtlJobendSound() throws IOException {
        CatsClient cc = new CatsClient();
        return cc.sendJobEndBuzzerSetting(0, 0).getValue();
    }

    /**
     * Lost buzzer setting
     */
    public static void setCtlLostSound(int value) {
        CatsClient cc = new CatsClient();
        Log.d(TAG, "lost sound set to ctl.");
        try {
            cc.sendLostBuzzerSetting(1, value);
        } catch (IOException e) {
            Log.e(TAG, "failed to set lost sound.");
        }
    }

    /**
     * Get Lost buzzer setting value
     */
    public static int getCtlLostSound() throws IOException {
        CatsClient cc = new CatsClient();
        return cc.sendLostBuzzerSetting(0, 0).getValue();
    }

    /**
     * Warm up buzzer setting
     */
    public static void setCtlWarmupSound(int value) {
        CatsClient cc = new CatsClient();
        Log.d(TAG, "warmup sound set to ctl.");
        try {
            cc.sendWarmupBuzzerSetting(1, value);
        } catch (IOException e) {
            Log.e(TAG, "failed to set warmup sound.");
        }
    }

    /**
     * Get Warm up buzzer setting value
     */
    public static int getCtlWarmupSound() throws IOException {
        CatsClient cc = new CatsClient();
        return cc.sendWarmupBuzzerSetting(0, 0).getValue();
    }
}
