package audio;

import android.content.Context;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

/**
 * Calls onStateChanged when an audio device (wired headset, Bluetooth, USB) is added or removed.
 */
public abstract class AudioDeviceListener extends AudioDeviceCallback {

    public abstract void onStateChanged();

    @Override
    public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
        onStateChanged();
    }

    @Override
    public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
        onStateChanged();
    }

    public void register(Context context) {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).registerAudioDeviceCallback(this, null);
    }

    public void unregister(Context context) {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).unregisterAudioDeviceCallback(this);
    }
}
