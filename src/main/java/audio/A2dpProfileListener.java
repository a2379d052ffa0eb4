package audio;

import android.bluetooth.BluetoothProfile;
import android.content.Context;

/**
 * The A2DP (media audio) profile proxy.
 */
public abstract class A2dpProfileListener extends BluetoothProfileListener {

    public A2dpProfileListener(Context context) {
        super(context, BluetoothProfile.A2DP);
    }
}
