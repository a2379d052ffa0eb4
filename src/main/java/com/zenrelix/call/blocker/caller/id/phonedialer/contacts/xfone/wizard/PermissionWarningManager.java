/*
 * Picks which warning card to show (default dialer, overlay permission, premium or none) and
 * records card closes so the warnings pause. Apart from the singleton and premiumPending, all
 * state is kept in AppPreferences, so it survives restarts. getWarningType first requires a full
 * day since the stored warning timestamp, then resolveWarningType checks the cards in a fixed
 * priority. onItemChosen and closeReceiver both move that timestamp forward, starting a new quiet
 * day.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.wizard;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import app.call.DialerRoleUtils;
import app.calls.PermissionWarningFragment;
import logging.Logger;
import app.recording2.AppPreferences;
import app.wizard.ThemeSelectionListener;

public class PermissionWarningManager implements ThemeSelectionListener {
    // Singleton instance
    public static PermissionWarningManager instance;

    /**
     * Set when a non-resuming call picks PREMIUM, so the next resuming call returns PREMIUM again
     * and clears it.
     */
    public boolean premiumPending = false;

    public static PermissionWarningManager getInstance() {
        if (instance == null) {
            instance = new PermissionWarningManager();
        }
        return instance;
    }

    /**
     * Any close message restarts the one-day quiet period checked by isOneDayPassed.
     */
    public final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Logger.debug("Permission warning closed message received!");
            AppPreferences appPreferences = AppPreferences.getInstance();
            appPreferences.setWarningTimestamp(System.currentTimeMillis());
        }
    };

    @Override
    public void onItemChosen(PermissionWarningFragment.WarningType warningType) {
        AppPreferences appPreferences = AppPreferences.getInstance();
        appPreferences.setLastClosedCard(warningType.typeId);
        if (appPreferences.incrementCardCloseCount() >= 3) {
            Logger.debug("setWarningTimestamp");
            appPreferences.setCardCloseCount(0);
            appPreferences.setWarningTimestamp(System.currentTimeMillis());
            if (warningType.typeId == PermissionWarningFragment.WarningType.PREMIUM.typeId) {
                appPreferences.setPremiumTimestamp(System.currentTimeMillis());
            }
        }
    }

    /**
     * Reads and then clears the last closed card, so a card closed just now is skipped once and
     * can come back on a later call.
     */
    private PermissionWarningFragment.WarningType resolveWarningType(Activity activity, boolean isResuming) {
        AppPreferences prefs = AppPreferences.getInstance();
        PermissionWarningFragment.WarningType lastCard =
                PermissionWarningFragment.WarningType.fromId(prefs.getLastClosedCard());
        prefs.setLastClosedCard(PermissionWarningFragment.WarningType.UNKNOWN.typeId);
        boolean isDefaultDialer = DialerRoleUtils.isDefaultDialer(activity);

        // The default-dialer card ranks first; once the app is the default dialer, the overlay
        // card is not offered either.
        if (!isDefaultDialer && lastCard != PermissionWarningFragment.WarningType.DEFAULT_DIALER) {
            return PermissionWarningFragment.WarningType.DEFAULT_DIALER;
        }
        if (!isDefaultDialer && !Settings.canDrawOverlays(activity) && lastCard != PermissionWarningFragment.WarningType.OVERLAY) {
            return PermissionWarningFragment.WarningType.OVERLAY;
        }
        // Example: a non-resuming call returns PREMIUM and sets premiumPending to true. A resuming
        // call right after it then returns PREMIUM even if it was the last card closed, unless a
        // dialer or overlay card ranks first, and sets the flag back to false.
        if ((isPremiumReminderDue() && lastCard != PermissionWarningFragment.WarningType.PREMIUM)
                || (isResuming && premiumPending)) {
            premiumPending = !isResuming;
            return PermissionWarningFragment.WarningType.PREMIUM;
        }
        return PermissionWarningFragment.WarningType.UNKNOWN;
    }

    public PermissionWarningFragment.WarningType getWarningType(Activity activity, boolean isResuming) {
        // A fresh, non-resuming check drops any premium card carried over from before.
        if (!isResuming) {
            premiumPending = false;
        }
        if (!isOneDayPassed()) {
            return PermissionWarningFragment.WarningType.UNKNOWN;
        }
        AppPreferences prefs = AppPreferences.getInstance();
        WizardActivity.WizardType wizardType = WizardActivity.WizardType.fromId(prefs.getWizardType());
        if (wizardType == WizardActivity.WizardType.DIALER) {
            return resolveWarningType(activity, isResuming);
        }
        return resolveWarningType(activity, isResuming);
    }

    private boolean isOneDayPassed() {
        AppPreferences appPreferences = AppPreferences.getInstance();
        long warningAge = System.currentTimeMillis() - appPreferences.getWarningTimestamp();
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, so a warning stamped 23 hours ago still blocks
        // every card.
        return warningAge > 24 * 60 * 60 * 1000;
    }

    private boolean isPremiumReminderDue() {
        AppPreferences appPreferences = AppPreferences.getInstance();
        // Subscribers never get the premium reminder.
        if (appPreferences.isPremiumSubscription()) {
            return false;
        }
        final long now = System.currentTimeMillis();
        final long lastPremiumShown = appPreferences.getPremiumTimestamp();
        // A zero timestamp means the premium card has never been recorded as shown, so it is due
        // at once.
        if (lastPremiumShown == 0) {
            return true;
        }
        int daysBetween = appPreferences.getPremiumReminderDays();
        // With 7 reminder days the interval is 7 * 86,400 * 1000 = 604,800,000 ms.
        final long reminderInterval = daysBetween * 24 * 60 * 60 * 1000L;

        return ((now - lastPremiumShown) > reminderInterval);
    }
}
