package player;

/**
 * Controls of an audio playback (Service_Player_Audio) as the player screen uses them.
 */
public interface AudioPlayer {

    /** Prepares the source at url (a stream URL or a local path) and starts from position ms. */
    void load(String url, int position);

    void play();

    void pause();

    void stopPlayback();

    /** Back to the start of the same source. */
    void reset();

    void seekTo(int position);

    void setMetadata(String title, String artist);

    boolean isPlaying();
}
