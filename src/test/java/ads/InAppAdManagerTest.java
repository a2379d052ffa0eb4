package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.test.core.app.ApplicationProvider;

import com.calldorado.ads.adsapi.AdsAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import logging.Logger;

@RunWith(RobolectricTestRunner.class)
public class InAppAdManagerTest {

    /**
     * The app has started the ads from the settings file it ships: each after-call zone holds a DFP
     * banner and then an AppLovin native profile. Offline both fail, so each waterfall tries the
     * DFP loader, then the AppLovin one; the manager retries until its four tries are used up, no
     * ad becomes ready and the ad slot is hidden.
     */
    @Test
    public void afterCallAdTriesEachProfileInTurnAndEndsWithTheSlotHidden() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        // The testers' switch of the ads' debug log: the waterfall then logs each loader it calls.
        Logger.getInstance(context).setLoggingEnabled(true);
        await(() -> AdsAPI.INSTANCE.getConfigLoaded());

        InAppAdManager manager = InAppAdManager.getInstance();
        manager.reset();
        manager.loadAd(context);
        await(() -> loadersTried().size() == 8 && !manager.loading && manager.retryCount == 0);

        List<String> oneWaterfall = List.of("index 0 provider dfp", "index 1 provider applovin");
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            expected.addAll(oneWaterfall);
        }
        assertEquals(expected, loadersTried());
        assertFalse(manager.isReady());
        assertNull(manager.getAd());

        FrameLayout slot = new FrameLayout(context);
        manager.showAdIn(slot);
        assertEquals(View.GONE, slot.getVisibility());
    }

    private static List<String> loadersTried() {
        List<String> tried = new ArrayList<>();
        for (ShadowLog.LogItem item : new ArrayList<>(ShadowLog.getLogsForTag("7.0_Waterfall"))) {
            if (item.msg.startsWith("Calling loadAd for ")) {
                tried.add(item.msg.substring("Calling loadAd for ".length()));
            }
        }
        return tried;
    }

    /** Runs the main looper (the loaders work there) until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out; loaders tried: " + loadersTried());
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
