package bridge;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import logging.Logger;

/**
 * Stand-in for the bridge to the outside stats and attribution SDK, whose servers can't be had.
 * Its remote settings come from the settings file the app ships (assets/sdk_settings.json:
 * section, then key, then value), so the ads read their waterfall from there. Events are logged
 * instead of sent, and no install campaign is ever reported.
 */
public final class SdkBridge {
    public static final String SETTINGS_FILE = "sdk_settings.json";
    private static final String TAG = "SdkBridge";

    private static volatile JSONObject settings = new JSONObject();

    private SdkBridge() {
    }

    /** Reads the settings file and then reports the bridge ready. */
    public static void initialize(Context context, String appId, String apiKey, Function0<Unit> onReady) {
        settings = readSettings(context);
        onReady.invoke();
    }

    /** @return the setting as text (an object or array as its JSON), or the default when absent */
    public static String getConfigString(String section, String key, String defaultValue) {
        JSONObject values = settings.optJSONObject(section);
        if (values == null || !values.has(key) || values.isNull(key)) {
            return defaultValue;
        }
        return String.valueOf(values.opt(key));
    }

    public static void sendEvent(String name, String type) {
        Logger.log(TAG, "event " + type + " " + name);
    }

    public static void sendEventWithParams(String name, String type, HashMap<String, String> params) {
        Logger.log(TAG, "event " + type + " " + name + " " + params);
    }

    /** The campaign comes from the attribution server, which is not reached: the listener is never called. */
    public static void setCampaignListener(Function1<? super String, Unit> listener) {
    }

    private static JSONObject readSettings(Context context) {
        try (InputStream in = context.getAssets().open(SETTINGS_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(out.toString(StandardCharsets.UTF_8.name()));
        } catch (Exception e) {
            Logger.log(TAG, "no settings: " + e.getMessage());
            return new JSONObject();
        }
    }
}
