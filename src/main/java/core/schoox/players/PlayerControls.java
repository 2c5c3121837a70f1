package core.schoox.players;

/**
 * What Service_Player_Audio reports to the screen that controls it (set with setControls):
 * position and duration in milliseconds, state changes (0 playing, 1 paused, 2 reset, 3 completed,
 * 4 stopped), a pause at the end of playback, and playback errors.
 */
public interface PlayerControls {

    void setPosition(int positionMs);

    void setDuration(int durationMs);

    void setState(int state);

    void pause();

    void onError();
}
