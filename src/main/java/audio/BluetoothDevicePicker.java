package audio;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog that lists the bonded Bluetooth devices; the one tapped goes to the callback. Without
 * Bluetooth or bonded devices no dialog is shown.
 */
public class BluetoothDevicePicker {

    public interface Callback {
        void onDevicePicked(BluetoothDevice device);
    }

    private final Activity activity;

    public BluetoothDevicePicker(Activity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("MissingPermission")
    public void pick(Callback callback) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }
        List<BluetoothDevice> devices = new ArrayList<>(adapter.getBondedDevices());
        if (devices.isEmpty()) {
            return;
        }
        String[] names = new String[devices.size()];
        for (int i = 0; i < names.length; i++) {
            String name = devices.get(i).getName();
            names[i] = name != null ? name : devices.get(i).getAddress();
        }
        new AlertDialog.Builder(activity)
                .setItems(names, (dialog, which) -> callback.onDevicePicked(devices.get(which)))
                .show();
    }
}
