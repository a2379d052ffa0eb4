package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.karumi.dexter.DexterActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.CallLogPrefs;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.ClientRegistry;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.notification.NotificationService;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.premium.PremiumActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.wizard.WizardActivity;

import app.billing.PremiumPricing;
import app.calls.PinLockUtils;
import app.wizard.FullSetupPagerAdapter;
import app.wizard.SetupPagerAdapter;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

/** The app's start from the launcher: wizard, main screen, PIN lock, premium and consent screens. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Application app;

    @Before
    public void freshProcess() {
        app = ApplicationProvider.getApplicationContext();
        // What a new process starts with: no cached stores, locked.
        ClientRegistry.clients = null;
        PinLockUtils.setUnlocked(false);
        PinLockUtils.lastUnlockTime = 0;
    }

    /** Starts the launcher and returns the screen it routes to. */
    private Intent launch() {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    private static void idle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    @Test
    public void firstStartRunsTheWizardIntoTheMainScreenWhereTheNextStartGoes() {
        ShadowSettings.setCanDrawOverlays(true);
        Intent first = launch();
        assertEquals(WizardActivity.class.getName(), first.getComponent().getClassName());
        WizardActivity wizard = Robolectric.buildActivity(WizardActivity.class, first).setup().get();
        idle();

        // Terms and the default-dialer role: both boxes, then the role request (112) is granted.
        click(wizard, R.id.tos_checkbox);
        click(wizard, R.id.dialer_check);
        click(wizard, R.id.button_continue);
        ShadowActivity.IntentForResult roleRequest = shadowOf(wizard).getNextStartedActivityForResult();
        assertEquals(112, roleRequest.requestCode);
        shadowOf(wizard).receiveResult(roleRequest.intent, Activity.RESULT_OK, null);
        idle();
        // Accept on the permissions page asks through Dexter's activity; the user grants them all.
        // As on a phone, an activity of the app missing from its manifest can't be started.
        assertEquals(1, wizard.currentPage);
        shadowOf(app).checkActivities(true);
        click(wizard, R.id.button_continue);
        shadowOf(app).checkActivities(false);
        DexterActivity ask = Robolectric.buildActivity(DexterActivity.class,
                shadowOf(wizard).getNextStartedActivity()).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(ask).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        idle();
        // The overlay page continues.
        assertEquals(2, wizard.currentPage);
        click(wizard, R.id.button_continue);
        assertEquals(3, wizard.currentPage);
        click(wizard, R.id.button_continue);

        Intent next;
        do {
            next = shadowOf(wizard).getNextStartedActivity();
        } while (next != null && !next.getComponent().getClassName().equals(MainActivity.class.getName()));
        assertTrue("the wizard ends in the main screen", next != null);
        assertTrue(wizard.isFinishing());

        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void wizardTypeWithoutAdapterGetsTheOrganicFlowAndACampaignSwitchesIt() {
        Intent themes = new Intent(app, WizardActivity.class)
                .putExtra(WizardActivity.EXTRA_WIZARD_TYPE, WizardActivity.WizardType.THEMES);
        WizardActivity wizard = Robolectric.buildActivity(WizardActivity.class, themes).setup().get();
        idle();
        assertTrue(wizard.pagerAdapter instanceof SetupPagerAdapter);

        // "extendeddialer" holds "dialer" too: the longer key wins.
        WizardActivity.handleCampaign(app, "Promo_ExtendedDialer_1");
        idle();
        assertEquals(WizardActivity.WizardType.EXTENDED_DIALER_CAMPAIGN, wizard.wizardType);
        assertTrue(wizard.pagerAdapter instanceof FullSetupPagerAdapter);
    }

    @Test
    public void savedPinLocksTheAppUntilTheRightPin() {
        CallLogPrefs.setFlagEnabledOrFalse(app, false);
        PinLockUtils.savePin(app, true, "2580");
        PinLockUtils.setUnlocked(false);
        Intent pinScreen = launch();
        assertEquals(PinEntryActivity.class.getName(), pinScreen.getComponent().getClassName());

        PinEntryActivity wrong = Robolectric.buildActivity(PinEntryActivity.class, pinScreen).setup().get();
        for (int key : new int[] {R.id.pin_number_1, R.id.pin_number_2, R.id.pin_number_3, R.id.pin_number_4}) {
            click(wrong, key);
        }
        assertEquals(View.VISIBLE, wrong.findViewById(R.id.pin_error).getVisibility());
        assertNull(shadowOf(wrong).getNextStartedActivity());

        PinEntryActivity right = Robolectric.buildActivity(PinEntryActivity.class, pinScreen).setup().get();
        for (int key : new int[] {R.id.pin_number_2, R.id.pin_number_5, R.id.pin_number_8, R.id.pin_number_0}) {
            click(right, key);
        }
        assertEquals(MainActivity.class.getName(),
                shadowOf(right).getNextStartedActivity().getComponent().getClassName());
        assertTrue(right.isFinishing());
    }

    @Test
    public void premiumScreenShowsThePriceAndReturnsGetPremium() {
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        String text = ((TextView) premium.findViewById(R.id.pay_hook_desc)).getText().toString();
        assertTrue(text, text.contains(PremiumPricing.getCurrent().getPriceText()));
        click(premium, R.id.btn_get_premium);
        assertEquals(Activity.RESULT_OK, shadowOf(premium).getResultCode());
        assertTrue(premium.isFinishing());
    }

    @Test
    public void privacyConsentIsOkOnlyOnConfirm() {
        PrivacyActivity cancelled = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        click(cancelled, R.id.cancel_btn);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());

        PrivacyActivity confirmed = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        click(confirmed, R.id.confirm_btn);
        assertEquals(Activity.RESULT_OK, shadowOf(confirmed).getResultCode());
        assertTrue(confirmed.isFinishing());
    }

    @Test
    public void overlayGrantedInSettingsAdvancesTheWizardOnceAndFinishEnds() {
        ShadowSettings.setCanDrawOverlays(false);
        Intent overlay = new Intent(app, WizardActivity.class)
                .putExtra(WizardActivity.EXTRA_WIZARD_TYPE, WizardActivity.WizardType.OVERLAY);
        ActivityController<WizardActivity> controller =
                Robolectric.buildActivity(WizardActivity.class, overlay).setup();
        WizardActivity wizard = controller.get();
        idle();
        // Continue opens the overlay settings; the user grants it there and comes back.
        click(wizard, R.id.button_continue);
        ShadowSettings.setCanDrawOverlays(true);
        controller.pause().resume();
        idle();
        assertEquals(1, wizard.currentPage);
        click(wizard, R.id.button_continue);
        assertTrue("Finish on the summary ends the wizard", wizard.isFinishing());
    }

    @Test
    public void notificationStepWithAccessAlreadyHeldContinues() {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationService.class).flattenToString());
        Intent notifications = new Intent(app, WizardActivity.class)
                .putExtra(WizardActivity.EXTRA_WIZARD_TYPE, WizardActivity.WizardType.NOTIFICATIONS);
        WizardActivity wizard = Robolectric.buildActivity(WizardActivity.class, notifications).setup().get();
        idle();
        click(wizard, R.id.button_continue);
        assertEquals(1, wizard.currentPage);
    }
}
