/*
 * Offers a choice of three forms of one phone number before a call is placed: E.164, international
 * form, or the number with only non-dial characters removed. newInstance packs the number and SIM
 * into the fragment arguments, and onCreateDialog reads them back into the fields. It then builds
 * three labelled rows and a cancel button and wires each to a handler. A row handler passes its
 * number and the SIM to the hosting activity, cast to NumberActionListener, and closes the dialog.
 */
package app.calls;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import app.call.PhoneNumberHelper;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;

public class AssistedDialingDialogFragment extends DialogFragment {
    /**
     * Set from the arguments in onCreateDialog and then replaced by its stripped form, so the
     * no-country row and onNoCountClick both use the stripped number.
     */
    public String phoneNumber;

    /**
     * SIM value read from the arguments and passed unchanged to the listener by all three number
     * handlers.
     */
    public int simForCalls;

    /**
     * The values go into the arguments Bundle rather than straight into the fields, so a fragment
     * the framework rebuilds after recreation still finds them in onCreateDialog.
     */
    public static AssistedDialingDialogFragment newInstance(String phoneNumber, int simForCalls) {
        AssistedDialingDialogFragment f = new AssistedDialingDialogFragment();
        Bundle b = new Bundle();
        b.putString("phone_number", phoneNumber);
        b.putInt("sim_for_calls", simForCalls);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removes the window title and makes the window background transparent, so only the
        // inflated layout's own background shows; requireDialog throws if the dialog does not
        // exist yet when this runs.
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        requireDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View v = super.onCreateView(inflater, container, savedInstanceState);
        return v;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Expects the arguments set by newInstance; getArguments() is read without a null check.
        phoneNumber = getArguments().getString("phone_number");
        simForCalls = getArguments().getInt("sim_for_calls");

        Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_assisted_dialing, null);

        // Stripping happens before any formatting, so all three rows start from the same dial-only
        // characters.
        phoneNumber = PhoneNumberHelper.stripNonDialChars(phoneNumber);

        TextView textField;

        textField = view.findViewById(R.id.home_country);
        // The click lambda captures this formatted string, so the number passed on is exactly the
        // one shown in the label.
        String homeCountryNumber = PhoneNumberHelper.formatNumberE164(activity, phoneNumber);
        textField.setText(getString(R.string.assisted_dialing_home) + " (" + homeCountryNumber + ")");
        textField.setOnClickListener(v -> onHomeCountClick(activity, homeCountryNumber, v));

        textField = view.findViewById(R.id.roaming_country);
        String roamingCountryNumber = PhoneNumberHelper.formatInternational(activity, phoneNumber);
        textField.setText(getString(R.string.assisted_dialing_roaming) + " (" + roamingCountryNumber + ")");
        textField.setOnClickListener(v -> onRoamingCountClick(activity, roamingCountryNumber, v));

        textField = view.findViewById(R.id.no_country);
        textField.setText(getString(R.string.assisted_dialing_no_country) + " (" + phoneNumber + ")");
        textField.setOnClickListener(v -> onNoCountClick(activity, v));

        AppCompatButton cancel = view.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(v -> onCancelClick(v));

        builder.setView(view);
        return builder.create();
    }

    /**
     * Passes the chosen number together with the SIM from the arguments, then calls dismiss().
     */
    private void onHomeCountClick(Activity activity, String homeCountryNumber, View view) {
        // The host activity must implement NumberActionListener, or this cast throws
        // ClassCastException when the row is tapped.
        NumberActionListener listener = (NumberActionListener) activity;
        listener.onNumberAction(homeCountryNumber, simForCalls);
        dismiss();
    }

    /**
     * Same flow as the home row, but passes the international form captured when the dialog was
     * built.
     */
    private void onRoamingCountClick(Activity activity, String roamingCountryNumber, View view) {
        NumberActionListener listener = (NumberActionListener) activity;
        listener.onNumberAction(roamingCountryNumber, simForCalls);
        dismiss();
    }

    private void onNoCountClick(Activity activity, View view) {
        NumberActionListener listener = (NumberActionListener) activity;
        // Passes the stripped field value, the same text shown in the no-country row.
        listener.onNumberAction(phoneNumber, simForCalls);
        dismiss();
    }

    /**
     * Cancel only calls dismiss(), and no number reaches the listener.
     */
    private void onCancelClick(View v) {
        dismiss();
    }
}
