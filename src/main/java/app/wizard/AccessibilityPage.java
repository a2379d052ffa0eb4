/*
 * A wizard step for the accessibility setting: it shows instructions chosen by Android version,
 * offers a Next action through the host's WizardListener, and reports the step as done with
 * onResult(true). Confirming finishes at once. When accessibilityCalled has been set
 * (markCalledRunnable sets it), the next onResume brings WizardActivity to the front and posts a
 * delayed onResult(true), guarded by retryPosted, which onBack clears.
 */
package app.wizard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.calls.ProgressListener;
import logging.Logger;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.wizard.WizardActivity;

public class AccessibilityPage extends Fragment implements WizardPage, ProgressListener {
    /**
     * Posts advanceRunnable with a delay, on the looper of the thread that constructs the
     * fragment.
     */
    public final Handler handler = new Handler();
    public WizardListener listener = null;
    public boolean accessibilityCalled = false;
    public boolean shouldNavigate = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement WizardListener, or this cast throws ClassCastException.
        listener = (WizardListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.wizard_page_accessibility, null);
        TextView instructions = v.findViewById(R.id.subtitle);
        final int sdkVersion = Build.VERSION.SDK_INT;
        // Android 12 (API 31, S) and newer get their own instructions text; every older release
        // gets the Android 11 text.
        if (sdkVersion >= Build.VERSION_CODES.S) {
            instructions.setText(R.string.accessibility_wizard_desc_android12);
        } else {
            instructions.setText(R.string.accessibility_wizard_desc_android11);
        }
        return v;
    }

    public final void showNextAction() {
        if (listener != null) {
            // Passes no first action and an enabled Next action at position 0; before onAttach
            // sets the listener nothing happens.
            listener.setActions(null,
                    new PageNavigation(true, 0, R.string.next));
        }
    }

    @Override
    public void onBack() {
        showNextAction();
        // Clears the guard so a later resume can post advanceRunnable again.
        retryPosted = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d("onResume(),accessibilityCalled: %s", accessibilityCalled);
        if (accessibilityCalled) {
            // Both flags are cleared first, so a second onResume does not repeat the hand-off.
            accessibilityCalled = false;
            shouldNavigate = false;

            // Bring the wizard activity to the front
            launchWizardActivity();
            // Continue
            if (!retryPosted) {
                // Blocks a second post while one is pending; it stays true until onBack resets it.
                retryPosted = true;
                // Reports success 200 ms after the request to bring the wizard forward has been
                // sent.
                handler.postDelayed(advanceRunnable, 200);
            }
        }
    }

    public final void launchWizardActivity() {
        Activity activity = getActivity();
        // Starting an activity from a fragment that is not attached throws IllegalStateException,
        // so the launch is skipped when the fragment is detached or the activity is finishing.
        if (!isAdded() || activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent(activity, WizardActivity.class);
        // REORDER_TO_FRONT brings an existing WizardActivity to the front instead of creating a
        // new instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public final void finishAccessibilityStep() {
        // Before attachment there is no listener to report to, so the step is not finished.
        if (listener == null) {
            return;
        }

        // Bring the wizard activity to the front
        launchWizardActivity();
        // Continue
        listener.onResult(true);
    }

    public boolean retryPosted = false;

    public final Runnable advanceRunnable = new Runnable() {
        @Override
        public void run() {
            listener.onResult(true);
        }
    };

    public final Runnable markCalledRunnable = new Runnable() {
        @Override
        public void run() {
            // Sets the flag that onResume checks before it brings the wizard forward and advances.
            accessibilityCalled = true;
        }
    };

    @Override
    public void onConfirm() {
        finishAccessibilityStep();
        return;
    }

    @Override
    public StepInfo getStepInfo() {
        // Accessibility type with enabled false, plus the image, title and summary resources that
        // the adapters' getSummaryItems collects.
        return new StepInfo(StepInfo.PageType.ACCESSIBILITY, false,
                R.drawable.deco_accessibility_overlay_2_dis, R.string.summary_accessibility_block_dis,
                R.string.summary_accessibility_block_disabled);
    }

    @Override
    public void onProgress(int p1, int p2, int p3) {

    }
}
