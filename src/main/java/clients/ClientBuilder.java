package clients;

import android.content.Context;

/**
 * Builds the Client of one named store: setKey names the store.
 */
public class ClientBuilder {

    private final Context context;
    private String key;

    public ClientBuilder(Context context) {
        this.context = context;
    }

    public ClientBuilder setKey(String key) {
        this.key = key;
        return this;
    }

    public Client build() {
        return new Client(context.getSharedPreferences(key, Context.MODE_PRIVATE));
    }
}
