/*
 * Wizard page that combines accepting the privacy policy with requesting the default dialer role.
 * Continue is enabled only when both the terms checkbox and the dialer checkbox are ticked, and
 * confirming asks the system for the role. The answer arrives in onActivityResult and goes to the
 * host WizardListener, while getStepInfo summarizes whether the app already holds the role.
 */
package app.wizard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.call.DialerRoleUtils;
import app.calls.PinLockUtils;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.CallMasterApp;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;

import logging.Logger;

public class PrivacyPolicyFragment extends Fragment implements WizardPage {
    public WizardListener listener = null;
    /**
     * True between a successfully launched role request and the arrival of request code 112.
     */
    public boolean awaitingResult = false;
    public CheckBox tosCheckBox;
    /**
     * Both checkboxes share one click listener, so a tick on either one re-runs proceed.
     */
    public CheckBox dialerCheckBox;

    public PrivacyPolicyFragment() {
    }

    @Override
    public StepInfo getStepInfo() {
        Context application = CallMasterApp.getAppContext();
        // The step's enabled flag, image and description all follow whether the app is the default
        // dialer right now.
        boolean isEnabled = DialerRoleUtils.isDefaultDialer(application);
        int imageRes;
        int descRes;
        if (isEnabled) {
            imageRes = R.drawable.perm_call;
            descRes = R.string.summary_privacy_desc;
        } else {
            imageRes = R.drawable.perm_call_dis;
            descRes = R.string.summary_privacy_desc_disabled;
        }

        StepInfo info = new StepInfo(StepInfo.PageType.PRIVACY_POLICY_DIALER,
                isEnabled, imageRes, R.string.summary_privacy, descRes);
        return info;
    }

    /**
     * Both boxes must exist and be ticked; e.g. terms ticked but dialer unticked posts a disabled
     * continue action.
     */
    public final void proceed() {
        if(tosCheckBox != null && tosCheckBox.isChecked() &&
            dialerCheckBox != null && dialerCheckBox.isChecked()) {
            if(listener != null) {
                listener.setActions(null, new PageNavigation(true, 0,
                        R.string.title_continue));
            }
        } else {
            if(listener != null) {
                listener.setActions(null, new PageNavigation(false, 0,
                        R.string.title_continue));
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d("onActivityResult");

        switch (requestCode) {
            // Only request code 112 is handled; RESULT_OK reports true, any other result reports
            // false.
            case 112:
                Logger.d("resultCode: %d", resultCode);
                awaitingResult = false;
                if(listener != null) {
                    listener.onResult(resultCode == Activity.RESULT_OK);
                }
                break;
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement WizardListener or this cast throws ClassCastException.
        this.listener = (WizardListener) context;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup viewGroup,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.wizard_page_privacy,
                null);

        // LinkMovementMethod makes links inside the text open when tapped; skipped if the layout
        // lacks this view.
        TextView ppLink = v.findViewById(R.id.pp_link);
        if(ppLink != null) {
            ppLink.setMovementMethod(LinkMovementMethod.getInstance());
            ppLink.setClickable(true);
        }

        tosCheckBox = v.findViewById(R.id.tos_checkbox);
        if(tosCheckBox != null) {
            tosCheckBox.setOnClickListener(clickListener);
        }

        dialerCheckBox = v.findViewById(R.id.dialer_check);
        if(dialerCheckBox !=null) {
            dialerCheckBox.setOnClickListener(clickListener);
        }


        return v;
    }

    public final void requestDefaultDialer() {
        if(listener == null) {
            return;
        }
        // Passes null for both actions before the system prompt is launched.
        listener.setActions(null, null);
        Activity activity = (Activity) listener;
        // When the request cannot be started, failure is reported immediately since no activity
        // result will follow.
        boolean result = DialerRoleUtils.requestDefaultDialer(activity);
        if (result) {
            PinLockUtils.extendTimeout();
            awaitingResult = true;
        } else {
            listener.onResult(false);
        }
    }


    private void onCheckboxClicked(View v) {
        proceed();
    }


    /**
     * Bound when the fragment is constructed and shared by both checkboxes.
     */
    public View.OnClickListener clickListener = this::onCheckboxClicked;

    @Override
    public void onConfirm() {
        requestDefaultDialer();
    }

    /**
     * Recomputes the continue action from both checkboxes.
     */
    @Override
    public void onBack() {
        proceed();
    }
}
