/*
 * Wizard page that asks the user to make the app the default phone dialer. getStepInfo reports
 * whether the app already holds the dialer role, the checkbox decides through proceed whether the
 * continue action is enabled, and onConfirm starts the role request. The answer comes back through
 * onActivityResult and is passed to the host activity, which is captured in onAttach as the
 * WizardListener.
 */
package app.wizard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.call.DialerRoleUtils;
import app.calls.PinLockUtils;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.CallMasterApp;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;

import logging.Logger;

public class DefaultPhoneFragment extends Fragment implements WizardPage {
    /**
     * Host activity, set in onAttach; every use in this class checks it for null first.
     */
    public WizardListener listener = null;
    /**
     * Set true once the role request has been launched and cleared when request code 112 comes
     * back.
     */
    public boolean awaitingResult = false;
    public CheckBox defaultCheckBox;


    public DefaultPhoneFragment() {
    }

    @Override
    public StepInfo getStepInfo() {
        Context application = CallMasterApp.getAppContext();
        // The step counts as enabled only when the app is already the default dialer; the image
        // and description follow that flag.
        boolean isEnabled = DialerRoleUtils.isDefaultDialer(application);
        int imageRes;
        int descRes;
        if (isEnabled) {
            imageRes = R.drawable.perm_call;
            descRes = R.string.default_phone_app_enabled;
        } else {
            imageRes = R.drawable.perm_call_dis;
            descRes = R.string.summary_privacy_desc_disabled;
        }

        StepInfo info = new StepInfo(StepInfo.PageType.PRIVACY_POLICY_DIALER,
                isEnabled, imageRes, R.string.button_default_phone_app, descRes);
        return info;
    }

    /**
     * Continue is enabled only when the checkbox exists and is ticked; before onCreateView the
     * checkbox is null, so the action is posted disabled.
     */
    public final void proceed() {
        if(defaultCheckBox != null && defaultCheckBox.isChecked()) {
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
            // Only request code 112 is handled. RESULT_OK reports true and any other result,
            // including a cancel, reports false.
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
        // The host activity must implement WizardListener, otherwise this cast throws
        // ClassCastException.
        this.listener = (WizardListener) context;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup viewGroup,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.wizard_page_default,
                null);

        // If the layout has no such checkbox, no click listener is attached and proceed keeps
        // continue disabled.
        defaultCheckBox = v.findViewById(R.id.dialer_check);
        if(defaultCheckBox !=null) {
            defaultCheckBox.setOnClickListener(clickListener);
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
        // If the request could not be started, failure is reported at once because no activity
        // result will arrive.
        boolean result = DialerRoleUtils.requestDefaultDialer(activity);
        if (result) {
            // The pin-lock timeout is extended and the page marked as waiting only when a request
            // was actually launched.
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
     * Bound to this instance when the fragment is constructed; attached to the checkbox in
     * onCreateView.
     */
    public View.OnClickListener clickListener = this::onCheckboxClicked;

    @Override
    public void onConfirm() {
        requestDefaultDialer();
    }

    /**
     * Recomputes the continue action from the current checkbox state.
     */
    @Override
    public void onBack() {
        proceed();
    }
}
