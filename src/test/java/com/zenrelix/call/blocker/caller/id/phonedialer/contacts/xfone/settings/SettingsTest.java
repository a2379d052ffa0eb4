package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.MainActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.PinEntryActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.SplashScreenActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.aftercallscreen.FloatingWidgetService;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.AppSettings;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.CallLogPrefs;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.ClientRegistry;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history.CallHistoryForNumberActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.premium.PremiumActivity;

import androidx.core.content.ContextCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import app.billing.PremiumPricing;
import app.calls.CallStateListener;
import app.calls.PinLockUtils;
import app.recording2.AppPreferences;

/** The settings tab and the dialer, caller-ID, assisted-dialing and PIN settings screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;

    @Before
    public void launcherSetUp() {
        app = ApplicationProvider.getApplicationContext();
        ClientRegistry.clients = null;
        // What the launcher does first in every process.
        AppPreferences.init(app);
        CallLogPrefs.setFlagEnabledOrFalse(app, false);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The main screen on its settings tab. */
    private MainActivity mainWithSettingsTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.tab_settings);
        return main;
    }

    /** Starts the launcher and returns the screen it routes to. */
    private Intent launch() {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        idle();
        return shadowOf(splash).getNextStartedActivity();
    }

    private static int backgroundRes(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void darkPickedInDialerSettingsIsTheThemeOfTheNextLaunch() {
        AppSettings.setThemeMode(app, 2);
        AppSettings.applyLightThemeDefaults(app);
        MainActivity main = mainWithSettingsTab();
        assertEquals(R.drawable.general_settings_big_btn_selector2, backgroundRes(main.findViewById(R.id.btn_pin)));
        // Unpaid (billing stand-in): the tab shows the premium reminder with the price.
        TextView reminder = main.findViewById(R.id.premium_message_1_small_screen);
        assertTrue(reminder.getText().toString().contains(PremiumPricing.getCurrent().getPriceText()));

        click(main, R.id.btn_dialer_settings);
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(10133, opened.requestCode);
        DialerSettingsActivity dialer = Robolectric.buildActivity(DialerSettingsActivity.class, opened.intent).setup().get();
        idle();
        Spinner theme = dialer.findViewById(R.id.app_theme_spinner);
        assertEquals("Light", theme.getSelectedItem());
        theme.setSelection(0);
        idle();
        assertEquals("Dark", theme.getSelectedItem());
        assertEquals(Activity.RESULT_OK, shadowOf(dialer).getResultCode());
        assertEquals(1, AppSettings.getThemeMode(app));

        // A new process: the launcher opens the main screen, whose settings tab is dark.
        ClientRegistry.clients = null;
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
        assertEquals(ContextCompat.getColor(app, R.color.graph_bg), AppSettings.getOverlayColor(app));
        MainActivity next = mainWithSettingsTab();
        assertEquals(R.drawable.general_settings_button_selector3, backgroundRes(next.findViewById(R.id.btn_pin)));
    }

    @Test
    public void callerIdSwitchedOffOnItsScreenKeepsTheCallerIdWindowAwayAndPremiumRowsAskForPremium() {
        ShadowSettings.setCanDrawOverlays(true);
        CallerIdSettingsActivity screen = Robolectric.buildActivity(CallerIdSettingsActivity.class).setup().get();
        click(screen, R.id.callerid_check);
        assertFalse(AppPreferences.getInstance(app).isCallerId());

        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "+12025550143");
        CallStateListener.callInProgress = false;
        app.sendBroadcast(ringing);
        idle();
        assertNull(shadowOf(app).getNextStartedService());

        click(screen, R.id.callerid_check);
        CallStateListener.callInProgress = false;
        app.sendBroadcast(ringing);
        idle();
        Intent widget = shadowOf(app).getNextStartedService();
        assertNotNull(widget);
        assertEquals(FloatingWidgetService.class.getName(), widget.getComponent().getClassName());

        // Unpaid: the spam-database rows are covered, and the cover opens the premium screen.
        View cover = screen.findViewById(R.id.spam_check_disabled_cover);
        assertEquals(View.VISIBLE, cover.getVisibility());
        cover.performClick();
        ShadowActivity.IntentForResult premium = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PremiumActivity.class.getName(), premium.intent.getComponent().getClassName());
        assertEquals(10171, premium.requestCode);
    }

    @Test
    public void askEveryTimeWhileRoamingShowsTheAssistedDialingDialogWhenACallIsPlaced() {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setIsNetworkRoaming(true);
        AssistedDialingSettingsActivity settings =
                Robolectric.buildActivity(AssistedDialingSettingsActivity.class).setup().get();
        click(settings, R.id.option_ask_every_time);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.option_ask_every_time_radio_on).getVisibility());

        Intent history = new Intent(app, CallHistoryForNumberActivity.class).putExtra("call_log_number_key", "5550143");
        CallHistoryForNumberActivity screen = Robolectric.buildActivity(CallHistoryForNumberActivity.class, history).setup().get();
        click(screen, R.id.call_layout);
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("AssistedDialingDialogFragment"));
    }

    @Test
    public void pinSetInPinSettingsIsAskedForAtTheNextLaunchAndBySettingsScreens() {
        PinSettingsActivity settings = Robolectric.buildActivity(PinSettingsActivity.class).setup().get();
        click(settings, R.id.pin_enable_check);
        for (int key : new int[] {R.id.pin_number_4, R.id.pin_number_7, R.id.pin_number_1, R.id.pin_number_9}) {
            click(settings, key);
        }
        click(settings, R.id.btn_ok);
        assertTrue(settings.isFinishing());
        assertEquals("4719", PinLockUtils.getPin(app));

        // A new process starts locked.
        PinLockUtils.setUnlocked(false);
        PinLockUtils.lastUnlockTime = 0;
        assertEquals(PinEntryActivity.class.getName(), launch().getComponent().getClassName());
        DialerSettingsActivity dialer = Robolectric.buildActivity(DialerSettingsActivity.class).setup().get();
        assertTrue(dialer.isFinishing());
        assertEquals(PinEntryActivity.class.getName(),
                shadowOf(dialer).getNextStartedActivity().getComponent().getClassName());
    }
}
