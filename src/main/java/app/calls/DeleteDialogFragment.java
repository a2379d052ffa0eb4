/*
 * Confirmation dialog for deleting a call log entry or recording, or several at once. newInstance
 * packs the list position, the id of the delete button and the recordings-only flag into
 * arguments; onCreateDialog reads them back, picks the message text and wires up the buttons.
 * Confirming reports those three values to the host activity and closes the dialog, while cancel
 * and close only dismiss it.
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
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;

import app.recording.HistoryCache;

public class DeleteDialogFragment extends DialogFragment {
    public int listPosition;
    public int deleteButtonId;
    public boolean recordingsOnly;

    /**
     * The host activity must implement PositionListener; otherwise the cast throws
     * ClassCastException when OK is pressed.
     */
    private void onOkClicked(Activity activity, View v) {
        ((PositionListener) activity).onPositionChanged(listPosition, deleteButtonId, recordingsOnly);
        dismiss();
    }

    private void onCancelClicked(View v) {
        dismiss();
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    /**
     * Values travel in the arguments Bundle rather than in fields, so they survive the fragment
     * being recreated; the keys must match those read in onCreateDialog.
     */
    public static DeleteDialogFragment newInstance(int position, int viewId, boolean recordingsOnly) {
        DeleteDialogFragment f = new DeleteDialogFragment();
        Bundle args = new Bundle();
        args.putInt("list_position", position);
        args.putInt("delete_btn_view_id", viewId);
        args.putBoolean("delete_recordings_only", recordingsOnly);
        f.setArguments(args);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Removes the title bar and makes the window background transparent, so only the inflated
        // layout's own shape shows.
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        requireDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        listPosition = getArguments().getInt("list_position");
        deleteButtonId = getArguments().getInt("delete_btn_view_id");
        recordingsOnly = getArguments().getBoolean("delete_recordings_only");
        Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_delete, null);

        TextView txtName = dialogView.findViewById(R.id.name);
        // A position of -1 means a bulk delete, where the message is plural when the history cache
        // holds more than one item: 3 items give the plural text and 1 gives the singular.
        if (listPosition != -1) {
            if (recordingsOnly) {
                txtName.setText(getString(R.string.delete_recording));
            } else {
                txtName.setText(getString(R.string.delete_call_log_entry));
            }
        } else {
            int count = HistoryCache.getInstance().getItems().size();
            if (recordingsOnly) {
                txtName.setText(count > 1 ? getString(R.string.delete_recordings) : getString(R.string.delete_recording));
            } else {
                txtName.setText(count > 1 ? getString(R.string.delete_call_log_entries) : getString(R.string.delete_call_log_entry));
            }
        }
        AppCompatButton btnOk = dialogView.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(v -> {
            onOkClicked(activity, v);
        });

        AppCompatButton btnCancel = dialogView.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this::onCancelClicked);

        FrameLayout frmClose = dialogView.findViewById(R.id.close_dlg);
        frmClose.setOnClickListener(this::onCloseClicked);

        builder.setView(dialogView);
        return builder.create();
    }
}
