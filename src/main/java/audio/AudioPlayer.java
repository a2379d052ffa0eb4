package audio;

import android.media.AudioAttributes;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one recording. The file is prepared in the background; the listener hears when it is
 * prepared (and then starts it), finished, or failed.
 */
public class AudioPlayer {
    private final MediaPlayer player = new MediaPlayer();

    public <L extends MediaPlayer.OnPreparedListener & MediaPlayer.OnInfoListener
            & MediaPlayer.OnErrorListener & MediaPlayer.OnCompletionListener>
    AudioPlayer(String path, L listener) throws IOException {
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build());
        player.setOnPreparedListener(listener);
        player.setOnInfoListener(listener);
        player.setOnErrorListener(listener);
        player.setOnCompletionListener(listener);
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            player.release();
            throw e;
        }
    }

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void seekTo(int positionMs) {
        player.seekTo(positionMs);
    }

    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public void release() {
        player.release();
    }
}
