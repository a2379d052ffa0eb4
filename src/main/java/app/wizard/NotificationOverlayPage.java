/*
 * Runs a setup step that needs two grants in sequence: notification access first, then permission
 * to draw over other apps. onConfirm requests notification access and either polls for it or moves
 * on to completeSetup. completeSetup requests the overlay permission and either polls for it, or
 * reopens the wizard and reports success to the host. The polling timers and onResume share the
 * four boolean flags, so whichever one acts first clears what the other checks. The host must be
 * both an Activity and a WizardListener.
 */
package app.wizard;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.callnotify.DialerRoleUtils;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.wizard.WizardActivity;

public class NotificationOverlayPage extends Fragment implements WizardPage {

    /**
     * Set in onAttach and cast to Activity wherever a context is needed.
     */
    public WizardListener host;
    /**
     * Set by onConfirm and cleared when the flow finishes. onResume does nothing while it is
     * false.
     */
    public boolean awaitingResume = false;
    /**
     * Set once the overlay stage starts, so onResume can tell which system screen the user is
     * returning from.
     */
    public boolean launchPending = false;
    /**
     * Each of these flags keeps its polling timer alive. Clearing one makes that timer cancel
     * itself on its next tick.
     */
    public boolean overlayWaiting = false;
    public boolean notificationWaiting = false;
    /**
     * A Handler built with no arguments posts to the looper of the thread that creates the
     * fragment.
     */
    public final Handler handler = new Handler();
    /**
     * Reports success. It is posted 100 ms after openWizard when the flow finishes from onResume.
     */
    public final Runnable returnRunnable = new Runnable() {
        @Override
        public void run() {
            host.onResult(true);
        }
    };

    public final void openWizard() {
        // REORDER_TO_FRONT brings an existing WizardActivity in the task to the front instead of
        // stacking a new one.
        Intent intent = new Intent((Activity) host, WizardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wizard_page_notification_overlay, null);
    }

    @Override
    public void onConfirm() {
        // Set before the request so that onResume, on the return from the system screen, knows
        // this step is in progress.
        awaitingResume = true;
        // If the call returns false, the page polls for access. If it returns true, the page goes
        // straight to the overlay stage and reports immediately.
        if (!DialerRoleUtils.requestNotificationAccess((Activity) host)) {
            waitForNotificationAccess();
        } else {
            notificationWaiting = false;
            completeSetup(false);
        }
    }

    @Override
    public void onBack() {
        showNextButton();
    }

    @Override
    public StepInfo getStepInfo() {
        // The step counts as done only when both the overlay permission and notification access
        // are held. If either is missing, the disabled image and description are used.
        boolean state = Settings.canDrawOverlays((Activity) host) && DialerRoleUtils.hasNotificationAccess((Activity) host);
        int imageId;
        int descId;
        if (state) {
            imageId = R.drawable.notifications_summary_enabled;
            descId = R.string.summary_notifoverlay_desc;
        } else {
            imageId = R.drawable.notifications_dis;
            descId = R.string.summary_notifoverlay_desc_disabled;
        }

        StepInfo info = new StepInfo(StepInfo.PageType.NOTIFICATIONS_OVERLAY,
                state,
                imageId,
                R.string.summary_notifoverlay,
                descId
        );
        return info;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the attaching context does not implement WizardListener.
        host = (WizardListener) activity;    }

    @Override
    public void onResume() {
        super.onResume();
        // Still in the notification stage: stops that poll and starts the overlay stage. If the
        // overlay permission is already held, the report goes through the delayed runnable.
        if (awaitingResume && !launchPending) {
            notificationWaiting = false;
            completeSetup(true);
        } else if (awaitingResume && launchPending) {
            notificationWaiting = false;
            overlayWaiting = false;
            awaitingResume = false;
            launchPending = false;
            openWizard();
            handler.postDelayed(returnRunnable, 100);
        }
    }

    public final boolean requestOverlayPermission() {

        // Returns true only when the permission is already held. Otherwise it opens this package's
        // overlay settings screen and returns false.
        if (!Settings.canDrawOverlays((Activity) host)) {
            // Same value as Settings.ACTION_MANAGE_OVERLAY_PERMISSION.
            final String name = "android.settings.action.MANAGE_OVERLAY_PERMISSION";
            Intent intent = new Intent(name, Uri.parse("package:" + ((Activity) host).getPackageName()));
            try {
                startActivityForResult(intent, 0);
            } catch (ActivityNotFoundException e) {
                // If no activity handles the settings action, a chooser is started in a new task
                // instead.
                intent = Intent.createChooser(intent, "");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            return false;
        } else {
            return true;
        }
    }

    public void waitForNotificationAccess() {
        notificationWaiting = true;
        // Checks every 500 ms for up to 100 s, which is at most 200 checks, and then stops.
        CountDownTimer timer = new CountDownTimer(100000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                // On grant, the timer cancels itself and starts the overlay stage, which reports
                // at once if that permission is already held.
                if (notificationWaiting && DialerRoleUtils.hasNotificationAccess((Activity) host)) {
                    cancel();
                    completeSetup(false);
                    notificationWaiting = false;
                }
                // Ends the poll once the flag has been cleared elsewhere, for example by onResume.
                if (!notificationWaiting) {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                cancel();
            }
        };
        timer.start();
    }

    public void waitForOverlayAccess() {
        overlayWaiting = true;
        CountDownTimer timer = new CountDownTimer(100000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                // On grant, reopens the wizard, clears the pending flags so that a following
                // onResume does nothing, and reports success at once.
                if (overlayWaiting && Settings.canDrawOverlays((Activity) host)) {
                    cancel();
                    openWizard();
                    awaitingResume = false;
                    launchPending = false;
                    host.onResult(true);
                }
                if (!overlayWaiting) {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                cancel();
            }
        };
        timer.start();
    }

    public final void completeSetup(boolean returnToWizard) {
        // Marks the overlay stage before the request, so onResume takes its second branch after
        // the settings screen closes.
        launchPending = true;
        if (!requestOverlayPermission()) {
            waitForOverlayAccess();
        } else {
            awaitingResume = false;
            launchPending = false;
            openWizard();
            // True only when called from onResume, in which case the report waits 100 ms after the
            // wizard reopens. Otherwise the report is immediate.
            if (returnToWizard) {
                handler.postDelayed(returnRunnable, 100);
            } else {
                host.onResult(true);
            }
        }
    }

    public final void showNextButton() {
        // Does nothing before attachment, while host is still null. Otherwise passes null as the
        // first argument and a next action labelled with R.string.next.
        if (host != null) {
            PageNavigation nav = new PageNavigation(true, 0, R.string.next);
            host.setActions(null, nav);
        }
    }
}
