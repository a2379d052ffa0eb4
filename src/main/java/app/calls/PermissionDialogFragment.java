/*
 * Non-cancelable dialog that explains a permission using its system label and description, with
 * retry and cancel buttons. newInstance stores the permission name in arguments and the listener
 * in a static field. onCreateDialog looks up the permission through the package manager and builds
 * the message, and both button handlers forward to that listener.
 */
package app.calls;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.CallMasterApp;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;

import logging.Logger;

import java.util.Locale;

public class PermissionDialogFragment extends DialogFragment {
    /**
     * Static, so the last newInstance call sets the listener for every shown dialog, and the
     * listener is not kept in the arguments.
     */
    public static ConfirmListener callback;

    /**
     * Does nothing when no listener has been set; the same holds for the other handler.
     */
    public static void onRetryClicked(DialogInterface dialog, int which) {
        if (callback != null) {
            callback.onCancel();
        }
    }

    public static void onCancelClicked(DialogInterface dialog, int which) {
        if (callback != null) {
            callback.onConfirm2();
        }
    }

    public static PermissionDialogFragment newInstance(String permission, ConfirmListener callback) {
        PermissionDialogFragment f = new PermissionDialogFragment();
        Bundle args = new Bundle();
        args.putString("permission", permission);
        f.setArguments(args);
        PermissionDialogFragment.callback = callback;
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String permission = getArguments().getString("permission");
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(R.string.permission_title);
        PackageManager pm = CallMasterApp.getAppContext().getPackageManager();
        PermissionInfo pi = null;
        try {
            pi = pm.getPermissionInfo(permission, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException ex) {
            Logger.logException(ex);
        }

        // The label is uppercased in the default locale and separated from the description by a
        // blank line.
        String text = pi.loadLabel(pm).toString().toUpperCase(Locale.getDefault()) + "\n\n";
        text += pi.loadDescription(pm).toString();
        // Both the builder and the fragment are made non-cancelable, so back presses and outside
        // taps do not close it and one of the two buttons must be pressed.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setMessage(text);
        setCancelable(false);
        return dialogBuilder.setPositiveButton(R.string.retry, PermissionDialogFragment::onRetryClicked)
                .setNegativeButton(android.R.string.cancel, PermissionDialogFragment::onCancelClicked)
                .create();
    }
}
