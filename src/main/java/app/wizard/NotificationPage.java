/*
 * Runs a setup step that asks for notification access and then brings the user back to the wizard.
 * onConfirm makes the request. If the call returns true, the host is told at once; otherwise a
 * timer polls for access while onResume handles the return from the system screen. Here
 * launchPending is the poll flag and awaitingResume marks a request that is still in progress.
 */
package app.wizard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

public class NotificationPage extends Fragment implements WizardPage {

    public WizardListener host;
    /**
     * Set by onConfirm. While it is true, the next onResume reopens the wizard and reports.
     */
    public boolean awaitingResume = false;
    /**
     * Keeps the notification poll running. onResume clears it, so the poll cancels on its next
     * tick.
     */
    public boolean launchPending = false;
    public final Handler handler = new Handler();
    /**
     * Reports success. It is posted 100 ms after onResume reopens the wizard.
     */
    public final Runnable returnRunnable = new Runnable() {
        @Override
        public void run() {
            host.onResult(true);
        }
    };

    public final void openWizard() {
        Intent intent = new Intent((Activity) host, WizardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public final void showNextButton() {
        if (host != null) {
            PageNavigation nav = new PageNavigation(true, 0, R.string.next);
            host.setActions(null, nav);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wizard_page_notification, null);
    }

    @Override
    public void onConfirm() {
        // Set before the request so that onResume acts when the user comes back from the system
        // screen.
        awaitingResume = true;
        if (!DialerRoleUtils.requestNotificationAccess((Activity) host)) {
            waitForNotificationAccess();
        } else {
            // Access is already settled, so the resume hook is disarmed and the host is told
            // immediately.
            awaitingResume = false;
            host.onResult(true);
        }
    }

    @Override
    public void onBack() {
        showNextButton();
    }

    @Override
    public StepInfo getStepInfo() {
        // The step counts as done only when the overlay permission and notification access are
        // both held, even though this page requests only notification access.
        boolean state = Settings.canDrawOverlays((Activity) host) && DialerRoleUtils.hasNotificationAccess((Activity) host);
        int imageId;
        int descId;
        if (state) {
            imageId = R.drawable.notifications_summary_enabled;
            descId = R.string.summary_notif_desc;
        } else {
            imageId = R.drawable.notifications_dis;
            descId = R.string.summary_notif_desc_disabled;
        }

        StepInfo info = new StepInfo(StepInfo.PageType.NOTIFICATIONS,
                state,
                imageId,
                R.string.summary_notif,
                descId
        );
        return info;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        host = (WizardListener) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers the return from the system screen, whether or not access was granted.
        if (awaitingResume) {
            launchPending = false;
            awaitingResume = false;
            openWizard();
            handler.postDelayed(returnRunnable, 100);
        }
    }

    public void waitForNotificationAccess() {
        launchPending = true;
        // Checks every 500 ms for up to 100 s, which is at most 200 checks.
        CountDownTimer timer = new CountDownTimer(100000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                // On grant, only reopens the wizard. No report is made here; awaitingResume stays
                // set, so the next onResume reopens the wizard and reports.
                if (DialerRoleUtils.hasNotificationAccess((Activity) host)) {
                    cancel();
                    openWizard();
                    launchPending = false;
                }
                // Ends the poll once onResume or a grant has cleared the flag.
                if (!launchPending) {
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
}
