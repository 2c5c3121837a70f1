package core.schoox.players;

/**
 * Base of a screen's listener for the audio service: turns the service's PlayerControls calls into
 * the on... callbacks a screen overrides (each does nothing unless overridden).
 */
public abstract class PlaybackCallback implements PlayerControls {

    public static final int PLAYING = 0;
    public static final int PAUSED = 1;
    public static final int RESET = 2;
    public static final int COMPLETED = 3;
    public static final int STOPPED = 4;

    public static String stateToString(int state) {
        switch (state) {
            case PLAYING:
                return "PLAYING";
            case PAUSED:
                return "PAUSED";
            case RESET:
                return "RESET";
            case COMPLETED:
                return "COMPLETED";
            case STOPPED:
                return "STOPPED";
            default:
                return "N/A";
        }
    }

    public void onPositionChanged(int position) {
    }

    public void onDurationSet(int duration) {
    }

    public void onStateChanged(int state) {
    }

    public void onPlaybackReset() {
    }

    void onPlaybackFailed() {
    }

    @Override
    public void setPosition(int positionMs) {
        onPositionChanged(positionMs);
    }

    @Override
    public void setDuration(int durationMs) {
        onDurationSet(durationMs);
    }

    @Override
    public void setState(int state) {
        onStateChanged(state);
        if (state == RESET) {
            onPlaybackReset();
        }
    }

    /** Sent after COMPLETED: the state callback has already told the screen; nothing more to do. */
    @Override
    public void pause() {
    }

    @Override
    public void onError() {
        onPlaybackFailed();
    }
}
