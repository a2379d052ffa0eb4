/*
 * Runs a setup step that asks for permission to draw over other apps and then brings the user back
 * to the wizard. onConfirm calls completeSetup. That method requests the permission and either
 * polls for it with a timer, or reopens the wizard and reports success when the permission is
 * already held. onResume handles the return from the settings screen, and awaitingResume and
 * overlayWaiting make sure only one of onResume and the timer reports. Most methods check that the
 * fragment is added and its activity is not finishing before using the activity, and most reports
 * null-check host.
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
import androidx.fragment.app.FragmentActivity;

import app.call.DialerRoleUtils;
import logging.Logger;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.CallMasterApp;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.wizard.WizardActivity;

public class OverlayPage extends Fragment implements WizardPage {

    public WizardListener host;
    /**
     * Set by completeSetup. The timer clears it when it reports, so a following onResume does
     * nothing.
     */
    public boolean awaitingResume = false;
    /**
     * Keeps the overlay poll alive. onResume clears it, so the timer cancels itself on its next
     * tick.
     */
    public boolean overlayWaiting = false;
    public final Handler handler = new Handler();
    /**
     * Reports success 100 ms after the wizard reopens. Unlike the other reports, it does not
     * null-check host.
     */
    public final Runnable returnRunnable = new Runnable() {
        @Override
        public void run() {
            host.onResult(true);
        }
    };

    public final void openWizard() {
        FragmentActivity activity = getActivity();
        // Does nothing while the fragment is detached or its activity is finishing.
        if (!isAdded() || activity == null || activity.isFinishing()) {
            return;
        }

        Intent intent = new Intent(activity, WizardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Reads host once into a local and reports only if that value is non-null.
     */
    private void finishSetup() {
        WizardListener wizardHost = host;
        if (wizardHost != null) {
            wizardHost.onResult(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wizard_page_overlay, null);
    }

    @Override
    public void onConfirm() {
        completeSetup(false);
    }

    @Override
    public void onBack() {
        showNextButton();
        FragmentActivity activity = getActivity();
        // When the app holds the default dialer role, going back also reports success 10 ms later
        // through finishSetup.
        if (isAdded() && activity != null && !activity.isFinishing()
                && DialerRoleUtils.isDefaultDialer(activity)) {
            handler.postDelayed(this::finishSetup, 10);
        }
    }

    @Override
    public StepInfo getStepInfo() {
        // Uses host cast to Activity. If that is null, it falls back to the attached live activity
        // and then to the application instance.
        Context context = (Activity) host;
        if (context == null) {
            FragmentActivity activity = getActivity();
            if (isAdded() && activity != null && !activity.isFinishing()) {
                context = activity;
            }
        }
        if (context == null) {
            context = CallMasterApp.getInstance();
        }

        // context is null only if the application instance is also null, and state is then false.
        boolean state = context != null && Settings.canDrawOverlays(context);
        // When the app is the default dialer, this step returns no entry, so a provider's summary
        // array holds null at this page's position.
        if (context != null && DialerRoleUtils.isDefaultDialer(context)) {
            return null;
        }

        int imageId;
        int descId;
        if (state) {
            imageId = R.drawable.notifications_summary_enabled;
            descId = R.string.summary_overlay_desc;
        } else {
            imageId = R.drawable.notifications_dis;
            descId = R.string.summary_overlay_desc_disabled;
        }

        StepInfo info = new StepInfo(StepInfo.PageType.OVERLAY,
                state,
                imageId,
                R.string.summary_overlay,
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
        // Returning from the settings screen: clears both flags so the timer stands down, reopens
        // the wizard and reports after 100 ms, whether or not the permission was granted.
        if (awaitingResume) {
            overlayWaiting = false;
            awaitingResume = false;
            openWizard();
            handler.postDelayed(returnRunnable, 100);
        }
    }

    public final boolean requestOverlayPermission() {
        FragmentActivity activity = getActivity();
        // Without a live activity this returns false, so completeSetup starts polling. Each tick
        // then skips the check until the fragment is attached to a live activity again.
        if (!isAdded() || activity == null || activity.isFinishing()) {
            return false;
        }

        // Returns true only when the permission is already held. Otherwise it opens this package's
        // overlay settings screen and returns false.
        if (!Settings.canDrawOverlays(activity)) {
            // Same value as Settings.ACTION_MANAGE_OVERLAY_PERMISSION.
            final String name = "android.settings.action.MANAGE_OVERLAY_PERMISSION";
            Intent intent = new Intent(name, Uri.parse("package:" + activity.getPackageName()));
            try {
                startActivityForResult(intent, 0);
            } catch (ActivityNotFoundException e) {
                // If no activity handles the settings action, a chooser is started in a new task
                // instead.
                intent = Intent.createChooser(intent, "");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                // Any other launch failure is logged, and the method still returns false.
                Logger.logException(e);
            }
            return false;
        } else {
            return true;
        }
    }

    public void waitForOverlayAccess() {
        overlayWaiting = true;
        // Checks every 500 ms for up to 100 s, which is at most 200 checks, and then stops.
        CountDownTimer timer = new CountDownTimer(100000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                FragmentActivity activity = getActivity();
                // A detached fragment or a finishing activity counts as no activity, so the
                // permission is not checked on that tick.
                if (!isAdded() || activity == null || activity.isFinishing()) {
                    activity = null;
                }

                // On grant, reopens the wizard and clears awaitingResume so the following onResume
                // does nothing, then reports at once. overlayWaiting stays set, but the timer has
                // already cancelled itself.
                if (overlayWaiting && activity != null && Settings.canDrawOverlays(activity)) {
                    cancel();
                    openWizard();
                    awaitingResume = false;
                    WizardListener wizardHost = host;
                    if (wizardHost != null) {
                        wizardHost.onResult(true);
                    }
                }
                // Ends the poll once onResume has cleared the flag.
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
        // Set before the request so that onResume reacts when the user comes back from the
        // settings screen.
        awaitingResume = true;
        if (!requestOverlayPermission()) {
            waitForOverlayAccess();
        } else {
            awaitingResume = false;
            openWizard();
            // onConfirm passes false, so on that path the report is immediate; true delays it by
            // 100 ms.
            if (returnToWizard) {
                handler.postDelayed(returnRunnable, 100);
            } else {
                WizardListener wizardHost = host;
                if (wizardHost != null) {
                    wizardHost.onResult(true);
                }
            }
        }
    }

    public final void showNextButton() {
        // Does nothing before attachment. Otherwise passes null as the first argument and a next
        // action labelled with R.string.next.
        if (host != null) {
            PageNavigation nav = new PageNavigation(true, 0, R.string.next);
            host.setActions(null, nav);
        }
    }
}
