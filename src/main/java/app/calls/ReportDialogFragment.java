/*
 * Shows a dialog for reporting a phone number: an avatar, initials, the number and a name, plus a
 * caller-type spinner and a feedback field. Arguments packed by newInstance are read in
 * onCreateDialog to build the views. Send first opens PrivacyActivity. When that returns OK,
 * onActivityResult copies the form into fields and either submits through CallLogSync with the
 * stored account name or opens the Google account picker, whose result reaches onActivityResult
 * and submits then. Undo instead hands the caller class and view id to the hosting activity.
 */
package app.calls;

import app.recording.PlaceLookupTask;
import app.recording.PlaceRank;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.PrivacyActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.CallLogPrefs;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.CallLogSync;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dbmodel.PlacesData;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history.ContactIconLoader;

import app.call.AppUtils;
import app.call.PhoneNumberHelper;

import app.places.PlacesManager;

import tasks.TaskRunner;

import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.GoogleApiAvailability;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collections;
import timber.log.Timber;

public class ReportDialogFragment extends DialogFragment {

    /**
     * Normalized number from the arguments. It is sent in the report and shown when no call-log
     * number exists.
     */
    public String resolvedNumber;
    /**
     * Exactly one of nameView and nameEdit is visible: the label when a name is known, the edit
     * field otherwise.
     */
    public TextView nameView;
    public Spinner callerTypeSpinner;

    public EditText nameEdit;
    public EditText feedbackEdit;
    /**
     * Form values are copied when the privacy screen returns. They are kept in fields because the
     * account-picker path submits them in a later onActivityResult call.
     */
    public String editedName;
    /**
     * Spinner position, or -1 when there is no spinner.
     */
    public int callerTypeIndex;
    public String feedbackText;


    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // Runs after onCreateDialog. It strips the title and makes the window transparent so only
        // the layout is drawn.
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        requireDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // 10141: account picker, 10181: privacy screen
        if (requestCode == 10141) {
            Activity context = getActivity();
            if (resultCode == Activity.RESULT_OK) {
                String accountName = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                if (!TextUtils.isEmpty(accountName)) {
                    CallLogPrefs.setStoredString(context, accountName);
                    CallLogSync sync = new CallLogSync(
                            context,
                            resolvedNumber,
                            editedName,
                            callerTypeIndex,
                            feedbackText, accountName);
                    sync.submitReport();
                    dismiss();
                } else {
                    CallLogPrefs.setStoredString(context, null);
                }
            } else {
                CallLogPrefs.setStoredString(context, null);
            }
        } else if (requestCode == 10181 && resultCode == Activity.RESULT_OK) {
            editedName = null;
            if (nameView != null && nameView.getText() != null) {
                editedName = nameView.getText().toString();
            }
            if (TextUtils.isEmpty(editedName)) {
                if (nameEdit != null && nameEdit.getText() != null) {
                    editedName = nameEdit.getText().toString();
                }
            }

            feedbackText = null;
            if (feedbackEdit != null && feedbackEdit.getText() != null) {
                feedbackText = feedbackEdit.getText().toString();
            }
            callerTypeIndex = callerTypeSpinner != null ?
                    callerTypeSpinner.getSelectedItemPosition() : -1;

            Activity context = getActivity();
            // Reuses an account saved by an earlier pick. Only when none is saved does the picker
            // open, which defers submission to its result.
            String accountName = CallLogPrefs.getStoredString(context);
            if (TextUtils.isEmpty(accountName)) {
                startAccountPicker(context);
            } else {
                CallLogSync sync = new CallLogSync(
                        context,
                        resolvedNumber,
                        editedName,
                        callerTypeIndex,
                        feedbackText,
                        accountName);
                sync.submitReport();
                dismiss();
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Every value comes from the Bundle that newInstance sets, so the fragment must be created
        // through newInstance or getArguments() is null here.
        String phoneNumber = getArguments().getString("call_log_number");
        resolvedNumber = getArguments().getString("resolved_number");
        String name = getArguments().getString("name");
        String contactIdStr = getArguments().getString("contact_id");
        String callerClass = getArguments().getString("caller_class");
        int callerId = getArguments().getInt("view_id");

        Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        LayoutInflater inflater = activity.getLayoutInflater();
        View rootView = inflater.inflate(R.layout.dialog_report, null);

        ImageView image = rootView.findViewById(R.id.avatar_image);
        image.setImageDrawable(null);
        // A contact id string is passed straight to ImageLoader as the image URI. Without one,
        // ContactIconLoader resolves an icon from the number and the name.
        if (!TextUtils.isEmpty(contactIdStr)) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(contactIdStr, image, AppUtils.getSampledOptions());
        } else {
            ContactIconLoader contactIconLoader = new ContactIconLoader(activity, image, phoneNumber);
            contactIconLoader.execute(name);
        }

        TextView nameLetter1 = rootView.findViewById(R.id.first_letter);
        TextView nameLetter2 = rootView.findViewById(R.id.second_letter);
        // Initials are the first letters of the first two whitespace-separated words, so "Mary Ann
        // Lee" gives "M" and "A". A one-word name leaves the second letter empty, a leading space
        // makes the first part empty so the first letter stays blank, and no name shows "?".
        if(name == null || name.length() == 0) {
            nameLetter1.setText("?");
            nameLetter2.setText("");
        } else {
            nameLetter1.setText("");
            nameLetter2.setText("");
            String[] parts = name.split("\\s+");
            if (parts != null && parts.length > 0) {
                if (parts[0] != null && parts[0].length() > 0) {
                    nameLetter1.setText(parts[0].substring(0, 1));
                }
                if (parts.length > 1) {
                    if (parts[1] != null && parts[1].length() > 0) {
                        nameLetter2.setText(parts[1].substring(0, 1));
                    }
                }
            }
        }

        TextView numberText = rootView.findViewById(R.id.number);

        // The call-log number is shown with non-dial characters stripped. The resolved number is
        // used only when that number is null.
        if(phoneNumber != null) {
            numberText.setText(PhoneNumberHelper.stripNonDialChars(phoneNumber));
        } else {
            numberText.setText(resolvedNumber);
        }

        nameView = rootView.findViewById(R.id.name);
        nameEdit = rootView.findViewById(R.id.name_et);
        // The name is taken in order from the name argument, then a place name from PlacesManager.
        // If neither exists, an async place lookup runs while the edit field stays open for
        // typing.
        boolean showNameNotEdit = false;
        if (!TextUtils.isEmpty(name)) {
            nameView.setText(name);
            nameEdit.setVisibility(View.GONE);
            nameView.setVisibility(View.VISIBLE);
            showNameNotEdit = true;
        } else {
            String placeName = PlacesManager.getPlaceNameFor(phoneNumber);
            if (!TextUtils.isEmpty(placeName)) {
                nameView.setText(placeName);
                nameEdit.setVisibility(View.GONE);
                nameView.setVisibility(View.VISIBLE);
                showNameNotEdit = true;
            }
        }

        if (!showNameNotEdit) {
            nameView.setVisibility(View.GONE);
            nameEdit.setVisibility(View.VISIBLE);
            nameEdit.requestFocus();

            // If the lookup finds a place, applyPlaceName later swaps the edit field for the
            // label.
            lookupName(phoneNumber);
        }


        callerTypeSpinner = rootView.findViewById(R.id.caller_type_spinner);
        // Items come from the caller_type_options string array. The selected position is the value
        // that gets reported.
        String[] callerTypes = getResources().getStringArray(R.array.caller_type_options);
        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(activity, R.layout.caller_type_spinner_item,
                        callerTypes);
        callerTypeSpinner.setAdapter(adapter);

        feedbackEdit = rootView.findViewById(R.id.feedback);

        LinearLayout btnUndo = rootView.findViewById(R.id.btn_undo);
        // Undo passes the caller class and view id, captured from the arguments, to the activity.
        btnUndo.setOnClickListener(v -> {
            onUndoClicked(activity, callerClass, callerId, v);
        });

        LinearLayout btnDismiss = rootView.findViewById(R.id.btn_dismiss);
        btnDismiss.setOnClickListener(this::onDismissClicked);

        LinearLayout btnSend = rootView.findViewById(R.id.btn_send);
        // Send does not submit directly. It opens the privacy screen, whose OK result triggers
        // submission.
        btnSend.setOnClickListener(v -> {
            openPrivacySettings(activity, v);
        });

        builder.setView(rootView);
        return builder.create();
    }

    private void onDismissClicked(View v) {
        dismiss();
    }
    private void onUndoClicked(Activity context,
                               String callerClass,
                               int callerId,
                               View v) {
        // The hosting activity must implement NumberReportListener, or this cast throws
        // ClassCastException.
        NumberReportListener reportListener = (NumberReportListener) context;
        reportListener.onNumberReported(callerClass, callerId);
        dismiss();
    }

    private void openPrivacySettings(Activity activity, View v) {
        Intent pit = new Intent(activity, PrivacyActivity.class);
        startActivityForResult(pit, 10181);
    }


    /**
     * Stores every value in the arguments Bundle so onCreateDialog can read them again when the
     * fragment is re-created.
     */
    public static ReportDialogFragment newInstance(String incomingNumber,
                                                   String normalizedNumber,
                                                   String name,
                                                   String contactId,
                                                   String callerClass,
                                                   int  callerId) {
        ReportDialogFragment frag = new ReportDialogFragment();
        Bundle args = new Bundle();
        args.putString("call_log_number", incomingNumber);
        args.putString("resolved_number", normalizedNumber);
        args.putString("name", name);
        args.putString("contact_id", contactId);
        args.putString("caller_class", callerClass);
        args.putInt("view_id", callerId);
        frag.setArguments(args);

        return frag;
    }


    /**
     * Status 0 is ConnectionResult.SUCCESS. In that case the picker opens limited to accounts of
     * type "com.google", and a launch failure is only logged. For any other status, Play services'
     * own error dialog is shown with request code 0.
     */
    public final void startAccountPicker(Activity activity) {
        final GoogleApiAvailability playUtil = GoogleApiAvailability.getInstance();
                final int playServicesStatus = playUtil.isGooglePlayServicesAvailable(activity);

        if (playServicesStatus == 0) {
            try {
                Intent intent = AccountPicker.newChooseAccountIntent(new AccountPicker.AccountChooserOptions.Builder()
                        .setAllowableAccountsTypes(Collections.singletonList("com.google"))
                        .build());
                startActivityForResult(intent, 10141);
                PinLockUtils.extendTimeout();
            } catch (Exception e) {
                Timber.w(e);
            }
        } else {
            playUtil.getErrorDialog(activity, playServicesStatus, 0).show();
        }
    }


    /**
     * Runs PlaceLookupTask through TaskRunner and hands its result to applyPlaceName.
     */
    public final void lookupName(String phoneNumber) {
        TaskRunner runner = new TaskRunner();
        PlaceLookupTask lookupTask = new PlaceLookupTask(phoneNumber, -1);
        runner.executeAsync(lookupTask, this::applyPlaceName);

    }

    /**
     * Shows the found place's name in the label and hides the edit field. When no place is found,
     * the edit field stays visible.
     */
    private void applyPlaceName(PlaceRank placeRank) {
        PlacesData place = placeRank.getPlace();
        if (place != null) {
            nameView.setText(place.getPlaceName());
            nameEdit.setVisibility(View.GONE);
            nameView.setVisibility(View.VISIBLE);
        }
    }
}
