package connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Watches the default network and tells its listener when the network comes (true) or goes
 * (false).
 */
public final class ConnectivityObserver {
    private final ConnectivityManager connectivityManager;
    private Function1<? super Boolean, Unit> networkChangeListener;

    public ConnectivityObserver(Context context) {
        connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                notifyListener(true);
            }

            @Override
            public void onLost(Network network) {
                notifyListener(false);
            }
        });
    }

    public void setNetworkChangeListener(Function1<? super Boolean, Unit> listener) {
        this.networkChangeListener = listener;
    }

    public NetworkStatus getNetworkStatus() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected() ? NetworkStatus.AVAILABLE : NetworkStatus.UNAVAILABLE;
    }

    private void notifyListener(boolean available) {
        Function1<? super Boolean, Unit> listener = networkChangeListener;
        if (listener != null) {
            listener.invoke(available);
        }
    }
}
