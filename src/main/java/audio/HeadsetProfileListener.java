package audio;

import android.bluetooth.BluetoothProfile;
import android.content.Context;

/**
 * The HEADSET (call audio) profile proxy.
 */
public abstract class HeadsetProfileListener extends BluetoothProfileListener {

    public HeadsetProfileListener(Context context) {
        super(context, BluetoothProfile.HEADSET);
    }
}
