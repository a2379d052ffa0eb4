package audio;

import android.content.Context;
import android.media.AudioManager;

/**
 * Moves the call audio to a bonded Bluetooth headset: starts the SCO link and answers whether it
 * is on.
 */
public class BluetoothCallback implements java.util.concurrent.Callable<Boolean> {

    private final Context context;

    public BluetoothCallback(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public Boolean call() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.startBluetoothSco();
        audioManager.setBluetoothScoOn(true);
        return audioManager.isBluetoothScoOn();
    }
}
