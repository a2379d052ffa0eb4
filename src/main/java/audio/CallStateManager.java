package audio;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the audio route of the calls for the in-call screen. Registered listeners hear of every
 * change of the communication device (from Android 12): onModeChanged gets 1 when the built-in
 * speaker carries the call and 2 for any other device, then onStateChanged follows.
 */
public class CallStateManager {

    /**
     * Implemented by the in-call screen.
     */
    public interface CallListener {
        void onStateChanged();

        void onModeChanged(int mode);
    }

    private static CallStateManager instance;

    private final List<CallListener> listeners = new ArrayList<>();
    private Object deviceListener;

    public static synchronized CallStateManager getInstance() {
        if (instance == null) {
            instance = new CallStateManager();
        }
        return instance;
    }

    /**
     * Below Android 12 Bluetooth needs no runtime permission; from 12 on both BLUETOOTH_CONNECT and
     * BLUETOOTH_SCAN must be granted.
     */
    public boolean hasBluetoothPermissions(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return true;
        }
        return ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED;
    }

    public synchronized void register(CallListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * The last listener to leave also ends the device watch.
     */
    public synchronized void unregister(CallListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            removeBluetoothCallback();
        }
    }

    /**
     * Starts watching the communication device once; nothing happens below Android 12.
     */
    public synchronized void addBluetoothCallback(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || deviceListener != null) {
            return;
        }
        AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        AudioManager.OnCommunicationDeviceChangedListener listener = this::onDeviceChanged;
        audioManager.addOnCommunicationDeviceChangedListener(context.getMainExecutor(), listener);
        deviceListener = new Object[]{audioManager, listener};
    }

    private synchronized void removeBluetoothCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && deviceListener != null) {
            Object[] pair = (Object[]) deviceListener;
            ((AudioManager) pair[0]).removeOnCommunicationDeviceChangedListener(
                    (AudioManager.OnCommunicationDeviceChangedListener) pair[1]);
        }
        deviceListener = null;
    }

    private void onDeviceChanged(AudioDeviceInfo device) {
        int mode = device != null && device.getType() == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER ? 1 : 2;
        List<CallListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (CallListener listener : copy) {
            listener.onModeChanged(mode);
            listener.onStateChanged();
        }
    }
}
