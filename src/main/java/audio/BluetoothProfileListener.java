package audio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

/**
 * Binds one Bluetooth profile proxy between start and stop. onProfileChanged runs when the proxy
 * is bound and when it is lost.
 */
public abstract class BluetoothProfileListener implements BluetoothProfile.ServiceListener {

    private final Context context;
    private final int profile;
    private BluetoothProfile proxy;

    protected BluetoothProfileListener(Context context, int profile) {
        this.context = context;
        this.profile = profile;
    }

    public abstract void onProfileChanged();

    public BluetoothProfile getProxy() {
        return proxy;
    }

    /**
     * Does nothing on a device without Bluetooth.
     */
    public void start() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.getProfileProxy(context, this, profile);
        }
    }

    public void stop() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && proxy != null) {
            adapter.closeProfileProxy(profile, proxy);
        }
        proxy = null;
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        this.proxy = proxy;
        onProfileChanged();
    }

    @Override
    public void onServiceDisconnected(int profile) {
        proxy = null;
        onProfileChanged();
    }
}
