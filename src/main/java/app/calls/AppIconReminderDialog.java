/*
 * Shows an untitled dialog with a transparent window background that asks about the app icon, with
 * a place action and a cancel action. onCreateDialog inflates the layout and wires both buttons.
 * Either button dismisses the dialog and calls disableAppIconReminder on AppPreferences. Only the
 * place action also posts the app notification through NotificationHelper.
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;

import app.recording2.AppPreferences;

import app.call.NotificationHelper;

public class AppIconReminderDialog extends DialogFragment {

    /**
     * Factory with no arguments, because the dialog reads nothing from a Bundle and keeps no state
     * beyond the hosting activity.
     */
    public static AppIconReminderDialog newInstance() {
        return new AppIconReminderDialog();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // onCreateView runs after onCreateDialog, so requireDialog() returns the built dialog.
        // Removing its title and making the window background transparent leaves only the inflated
        // layout drawn.
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        requireDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @SuppressLint("SetTextI18n")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        LayoutInflater inflater = activity.getLayoutInflater();
        View rootView = inflater.inflate(R.layout.dialog_app_icon_reminder, null);

        // The layout holds both a two-button row and a single OK frame. This dialog always hides
        // the single frame and shows the row.
        LinearLayout twoButtonsFrame = rootView.findViewById(R.id.buttons_layout);
        FrameLayout singleButtonFrame = rootView.findViewById(R.id.btn_ok);

        TextView btnCancel = rootView.findViewById(R.id.txt_cancel);
        // Both handlers capture the activity from getActivity(), so each can reach preferences and
        // notifications when the click arrives.
        btnCancel.setOnClickListener(
                v -> onCancelClicked(activity, v));

        FrameLayout btnPlace = rootView.findViewById(R.id.btn_place);
        btnPlace.setOnClickListener(
                v -> onPlaceClicked(activity, v));

        singleButtonFrame.setVisibility(View.GONE);
        twoButtonsFrame.setVisibility(View.VISIBLE);

        builder.setView(rootView);
        return builder.create();
    }

    /**
     * Dismisses the dialog, posts the app notification for the activity, then disables the
     * reminder in AppPreferences.
     */
    private void onPlaceClicked(Activity activity, View v) {
        dismiss();
        NotificationHelper.showAppNotification(activity);
        AppPreferences prefs = AppPreferences.getInstance(activity);
        prefs.disableAppIconReminder();
    }

    /**
     * Matches the place action except that no notification is posted, so cancelling still disables
     * the reminder.
     */
    private void onCancelClicked(Activity activity, View v) {
        dismiss();
        AppPreferences prefs = AppPreferences.getInstance(activity);
        prefs.disableAppIconReminder();
    }
}
