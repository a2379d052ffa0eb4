/*
 * Shows an untitled information dialog, with a transparent window background, built from a layout
 * whose single OK button dismisses it. onCreateDialog inflates the layout and wires the button.
 * onCreateView then strips the title and makes the dialog window transparent.
 */
package app.calls;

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

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;

public class FingerprintInfoDialog extends DialogFragment {


    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // onCreateView runs after onCreateDialog, so requireDialog() returns the built dialog. Its
        // title is removed and its window made transparent so only the layout's own background is
        // drawn.
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        requireDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);


        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        LayoutInflater inflater = activity.getLayoutInflater();
        View rootView = inflater.inflate(R.layout.dialog_fingerprint_info, null);

        AppCompatButton btnOk = rootView.findViewById(R.id.btn_ok);
        // The listener is a method reference to this fragment. Clicking only dismisses the dialog
        // and has no other effect.
        btnOk.setOnClickListener(this::onOkClicked);

        builder.setView(rootView);
        return builder.create();

    }

    private void onOkClicked(View view) {
        dismiss();
    }

    /**
     * No arguments are stored, so there is nothing to restore when the fragment is re-created.
     */
    public static FingerprintInfoDialog newInstance() {
        return new FingerprintInfoDialog();
    }

}
