package jp.co.velralio.advop.settings2;

/**
 * Converts volume indexes between the music stream, the notification stream and the controller's
 * buzzer.
 */
public class VolumeConverterUtil {

    /** Highest index of the music stream (the platform's default). */
    private static final int MUSIC_MAX_VOLUME = 15;

    /** Highest index of the notification stream (the platform's default). */
    private static final int NOTIFICATION_MAX_VOLUME = 7;

    /**
     * @param musicVolume music stream index
     * @return the notification stream index of the same level; 0 stays 0, any other index gives
     *         at least 1
     */
    public static int convertStreamVolumeFromMusic(int musicVolume) {
        return (musicVolume * NOTIFICATION_MAX_VOLUME + MUSIC_MAX_VOLUME - 1) / MUSIC_MAX_VOLUME;
    }

    /**
     * @param aosVolume notification stream index
     * @return the controller's buzzer volume, which takes the notification stream's levels
     */
    public static int convertFromAOSToCtl(int aosVolume) {
        return aosVolume;
    }
}
