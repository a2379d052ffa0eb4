/*
 * Callback receiving a position in seconds, a total and whether playback runs.
 */
package app.calls;

public interface PositionListener {
    void onPositionChanged(int sec, int total, boolean playing);
}
