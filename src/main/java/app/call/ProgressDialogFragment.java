/*
 * Shows an indeterminate progress dialog. newInstance stores the title, message, cancel behaviour
 * and dimming in the arguments bundle, and onCreateDialog reads them back. Keeping them in the
 * arguments lets the framework rebuild the same dialog when it recreates the fragment.
 */
package app.call;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

/**
 * An indeterminate progress dialog.
 */
public class ProgressDialogFragment extends DialogFragment {

    /**
     * Creates a new dialog fragment.
     */
    public static ProgressDialogFragment newInstance(int title, int message, boolean cancelable,
                                                     boolean dimBehind) {
        ProgressDialogFragment frag = new ProgressDialogFragment();

        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putInt("message", message);
        args.putBoolean("cancelable", cancelable);
        args.putBoolean("dim_behind", dimBehind);

        frag.setArguments(args);

        return frag;
    }

    /**
     * Creates a new dialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int title = getArguments().getInt("title");
        int message = getArguments().getInt("message");
        boolean cancelable = getArguments().getBoolean("cancelable");
        boolean dimBehind = getArguments().getBoolean("dim_behind");

        ProgressDialog dialog = new ProgressDialog(getActivity());
        // A title of 0 or less means no title. message is passed to getString with no such check,
        // so it must be a valid string resource.
        if (title > 0) {
            dialog.setTitle(title);
        }
        dialog.setMessage(getString(message));
        dialog.setIndeterminate(true);
        dialog.setCancelable(cancelable);

        // The fragment's own cancelable flag is set too, because DialogFragment applies its flag
        // to the dialog and would otherwise override the dialog's value.
        setCancelable(cancelable);

        Window window = dialog.getWindow();
        // Dialog windows dim what is behind them by default; the flag is cleared only when
        // dimBehind is false.
        if (!dimBehind && window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        return dialog;
    }

    // Empty constructor required for dialog fragment.
    public ProgressDialogFragment() {

    }
}
