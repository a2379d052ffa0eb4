package ads.events;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.calldorado.ads.adsapi.AdsAPI;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import ads.request.AdRequest;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WaterfallTest {

    /**
     * A profile the factory has no loader for, one whose loader never answers (DFP interstitials
     * are disabled) and one that fails: each ends its turn, the waterfall goes on to the next
     * profile and, with none left, fails.
     */
    @Test
    public void everyKindOfProfileFailureHandsOnToTheNextProfile() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        AdsAPI.INSTANCE.setConfig(new JSONObject("{\"zones\": [{\"name\": \"test_zone\", \"profiles\": ["
                + "{\"key\": \"unit_a\", \"provider\": \"unknown\", \"type\": \"banner\"},"
                + "{\"key\": \"unit_b\", \"provider\": \"dfp\", \"type\": \"interstitial\", \"timeout\": {\"base_milliseconds\": 300}},"
                + "{\"key\": \"unit_c\", \"provider\": \"dfp\", \"type\": \"banner\"}]}]}"), context);
        await(() -> AdsAPI.INSTANCE.getConfigLoaded());

        List<String> events = Collections.synchronizedList(new ArrayList<>());
        AdsAPI.AdRequestListener listener = (AdsAPI.AdRequestListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{AdsAPI.AdRequestListener.class}, (proxy, method, args) -> {
                    if (args != null && args.length == 2) {
                        Map<?, ?> props = (Map<?, ?>) args[1];
                        events.add(method.getName() + " " + props.get("waterfall_index") + " " + props.get("ad_key"));
                    }
                    return null;
                });
        AdRequest request = AdsAPI.loadAd(context, "test_zone", "", false, listener);
        await(() -> request.getWaterfall().isFinished());

        assertEquals(WaterfallState.FAILED, request.getWaterfall().getWaterfallState());
        assertEquals(List.of(
                "onWaterfallStarted 0 ",
                "onAdError 0 ",
                "onAdRequested 1 unit_b",
                "onAdTimeout 1 unit_b",
                "onAdRequested 2 unit_c",
                "onAdFailed 2 unit_c",
                "onWaterfallFailed 2 unit_c"), events);
    }

    /** Runs the main looper (the loaders answer there) until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
