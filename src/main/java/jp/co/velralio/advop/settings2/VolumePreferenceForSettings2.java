package jp.co.velralio.advop.settings2;

/**
 * Volume seek bar of Settings2.
 */
public class VolumePreferenceForSettings2 {

    /**
     * Converts between the volume seek bar's positions and music stream indexes.
     */
    public static class SeekBarPosUtil {

        /** Highest position of the seek bar. */
        public static final int MAX_POSITION = 11;

        /** Highest index of the music stream (the platform's default). */
        private static final int MUSIC_MAX_VOLUME = 15;

        /**
         * @param volume music stream index
         * @return the nearest seek bar position
         */
        public static int getLikelySeekBarPosition(int volume) {
            return Math.round((float) volume * MAX_POSITION / MUSIC_MAX_VOLUME);
        }

        /**
         * @param position seek bar position
         * @return the music stream index of the position
         */
        public static int getVolume(int position) {
            return Math.round((float) position * MUSIC_MAX_VOLUME / MAX_POSITION);
        }
    }
}
