package audio;

import android.content.Context;
import android.media.AudioManager;

import java.util.concurrent.Callable;

/**
 * Reads whether the call audio goes over Bluetooth (SCO link or A2DP) right now.
 */
public class BluetoothStateLoader implements Callable<Boolean> {

    private final Context context;

    public BluetoothStateLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public Boolean call() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.isBluetoothScoOn() || audioManager.isBluetoothA2dpOn();
    }
}
