package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;

import androidx.test.core.app.ApplicationProvider;

import com.calldorado.ads.adsapi.AdsAPI;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.call.InCallScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ads.request.AdRequest;
import logging.Logger;

@RunWith(RobolectricTestRunner.class)
public class InAppAdManagerTest {
    private Context context;
    private InAppAdManager manager;

    /** The app has started the ads; requests left running by earlier tests run out first. */
    @Before
    public void setUp() throws Exception {
        context = ApplicationProvider.getApplicationContext();
        await(() -> AdsAPI.INSTANCE.getConfigLoaded());
        runOutEarlierRequests(context);
        manager = InAppAdManager.getInstance();
        manager.reset();
        manager.retryCount = 0;
        ShadowLog.clear();
    }

    /**
     * The app has started the ads from the settings file it ships: each after-call zone holds a DFP
     * banner and then an AppLovin native profile. Offline both fail, so the waterfall tries the DFP
     * loader, then the AppLovin one, and fails; the manager counts the failed try, holds no ad and
     * hides the ad slot.
     */
    @Test
    public void afterCallAdTriesEachProfileInTurnAndEndsWithTheSlotHidden() throws Exception {
        // The testers' switch of the ads' debug log: the waterfall then logs each loader it calls.
        Logger.getInstance(context).setLoggingEnabled(true);
        try {
            manager.loadAd(context);
            await(() -> manager.retryCount >= 1);

            assertEquals(List.of("index 0 provider dfp", "index 1 provider applovin"), loadersTried().subList(0, 2));
            assertFalse(manager.isReady());
            assertNull(manager.getAd());

            FrameLayout slot = new FrameLayout(context);
            manager.showAdIn(slot);
            assertEquals(View.GONE, slot.getVisibility());
        } finally {
            Logger.getInstance(context).setLoggingEnabled(false);
        }
    }

    /** Billing answers unpaid; a paid user, set by the test alone, opens the call screen and no ad is requested. */
    @Test
    public void premiumUserGetsNoAd() {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("PREF_PREMIUM_SUBSCRIPTION", true).commit();

        InCallScreenActivity screen = Robolectric.buildActivity(InCallScreenActivity.class).setup().get();

        assertFalse(screen.isFinishing());
        assertFalse(manager.loading);
        assertNull(manager.getAd());
    }

    /**
     * Screens of earlier tests may have left after-call requests running in the shared ads state:
     * asking for both zones here takes them over (or starts fresh ones), and they run out first.
     */
    private static void runOutEarlierRequests(Context context) throws InterruptedException {
        AdsAPI.AdRequestListener ignore = (AdsAPI.AdRequestListener) Proxy.newProxyInstance(
                InAppAdManagerTest.class.getClassLoader(), new Class<?>[]{AdsAPI.AdRequestListener.class},
                (proxy, method, args) -> null);
        AdRequest first = AdsAPI.loadAd(context, "in_app_1", "", false, ignore);
        AdRequest second = AdsAPI.loadAd(context, "in_app_2", "", false, ignore);
        await(() -> first.getWaterfall().isFinished() && second.getWaterfall().isFinished());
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
