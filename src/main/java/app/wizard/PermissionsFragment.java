/*
 * Wizard page that requests the runtime permissions the calling features need, using the Dexter
 * library. onBack sets up notification channels on newer releases, enables the accept action and,
 * if every required permission is already held, reports success to the host WizardListener.
 * onConfirm and onCancel both start the request; a full grant reports success, while a denial
 * shows the first denied permission in a PermissionDialogFragment. This fragment is that dialog's
 * ConfirmListener, so its onConfirm and onCancel retry the request and onConfirm2 closes the host
 * activity.
 */
package app.wizard;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.CallMasterApp;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;

import java.util.List;

import app.calls.ConfirmListener;
import app.calls.NotificationChannels;
import app.calls.PermissionDialogFragment;
import app.calls.ProgressListener;

import logging.Logger;

public class PermissionsFragment extends Fragment implements ConfirmListener, WizardPage, ProgressListener {
    /**
     * Created without a Looper argument, so it posts to the thread that built the fragment; used
     * to defer results and dialog work.
     */
    public final Handler handler = new Handler();
    public WizardListener listener = null;


    private void onPermissionsGranted() {
        if(listener != null) {
            listener.onResult(true);
        }
    }

    @Override
    public void onBack() {
        // Channels are set up only above S_V2 (API 32), that is from API 33 on.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            NotificationChannels.getInstance(getContext()).setupAllChannels();
        }
        notifyAccepted();
        Logger.d("Init");
        // Posting defers the success report until after onBack has returned instead of calling the
        // listener from inside it.
        if(hasAllPermissions()) {
            handler.postDelayed(PermissionsFragment.this::onPermissionsGranted, 10);
        }
    }


    /**
     * The && chain stops at the first missing permission. On API 28 exactly, ANSWER_PHONE_CALLS is
     * also required; at any other level the eight listed permissions are enough, e.g. on API 30
     * with all eight granted this returns true whether or not ANSWER_PHONE_CALLS is held.
     */
    public final boolean hasAllPermissions() {
        if(isPermissionGranted(Manifest.permission.READ_CONTACTS) &&
        isPermissionGranted( Manifest.permission.READ_PHONE_STATE) &&
        isPermissionGranted( Manifest.permission.RECORD_AUDIO) &&
        isPermissionGranted( Manifest.permission.MODIFY_AUDIO_SETTINGS) &&
        isPermissionGranted( Manifest.permission.PROCESS_OUTGOING_CALLS) &&
        isPermissionGranted( Manifest.permission.READ_CALL_LOG) &&
        isPermissionGranted( Manifest.permission.WRITE_CALL_LOG) &&
        isPermissionGranted( Manifest.permission.CALL_PHONE )) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
                return isPermissionGranted(Manifest.permission.ANSWER_PHONE_CALLS);
            } else {
                return true;
            }
        }

        return false;
    }

    /**
     * Checked against the application context; any result other than PERMISSION_GRANTED gives
     * false.
     */
    public final boolean isPermissionGranted(String permission) {
        Context context = CallMasterApp.getAppContext();

        return ContextCompat.checkSelfPermission(context,
                permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.listener = (WizardListener) context;
    }

    @Override
    public void onProgress(int progress, int max, int position) {

    }



    /**
     * From API 26 (O) the request adds ANSWER_PHONE_CALLS to the same eight permissions. The
     * return value is always true; the actual outcome arrives later through the Dexter listener,
     * and onSameThread has Dexter call back on the calling thread.
     */
    public final boolean requestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Dexter.withContext((Activity)listener)
                    .withPermissions(
                            Manifest.permission.READ_CONTACTS,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.MODIFY_AUDIO_SETTINGS,
                            Manifest.permission.PROCESS_OUTGOING_CALLS,
                            Manifest.permission.READ_CALL_LOG,
                            Manifest.permission.WRITE_CALL_LOG,
                            Manifest.permission.CALL_PHONE,
                            Manifest.permission.ANSWER_PHONE_CALLS).withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            if (report.areAllPermissionsGranted()) {
                                listener.onResult(true);
                            } else {
                                // Only the first entry of the denied list is shown; any other
                                // denied permissions are not named in the dialog.
                                PermissionDeniedResponse response = report.getDeniedPermissionResponses().get(0);
                                showPermissionDeniedDialog(response.getPermissionName());
                            }

                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                            // No rationale is shown; the request goes straight on to the system
                            // prompt.
                            token.continuePermissionRequest();
                        }
                    }).onSameThread().check();
        } else {
            Dexter.withContext((Activity)listener)
                    .withPermissions(
                            Manifest.permission.READ_CONTACTS,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.MODIFY_AUDIO_SETTINGS,
                            Manifest.permission.PROCESS_OUTGOING_CALLS,
                            Manifest.permission.READ_CALL_LOG,
                            Manifest.permission.WRITE_CALL_LOG,
                            Manifest.permission.CALL_PHONE).withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            if (report.areAllPermissionsGranted()) {
                                listener.onResult(true);
                            } else {
                                PermissionDeniedResponse response = report.getDeniedPermissionResponses().get(0);
                                showPermissionDeniedDialog(response.getPermissionName());
                            }

                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                            token.continuePermissionRequest();
                        }
                    }).onSameThread().check();
        }
        return true;
    }

    /**
     * Enables the next action labelled accept.
     */
    public final void notifyAccepted() {
        if(listener != null) {
            listener.setActions(null, new PageNavigation(true, 0,
                    R.string.accept));
        }
    }



    @Override
    public void onConfirm() {
        requestPermissions();
    }

    @Override
    public void onConfirm2() {
        // Closes the host activity, which must be a FragmentActivity for this cast.
        FragmentActivity t = (FragmentActivity) listener;
        t.finish();
    }

    @Override
    public StepInfo getStepInfo() {
        // Always reported as enabled, whatever the current grant state.
        return new StepInfo(StepInfo.PageType.PERMISSIONS, true,
                R.drawable.mixed_permits, R.string.summary_permissions,
                R.string.summary_permissions_desc);
    }

    @Override
    public void onCancel() {
        // Cancel in the denial dialog retries the same request as confirm.
        requestPermissions();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.wizard_page_permissions, null);
        return v;
    }

    public void showPermissionDeniedDialog(String permissionName) {
        // Posted through the handler so the dialog transaction runs after the permission callback
        // has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                PermissionDialogFragment newFragment = PermissionDialogFragment.newInstance(permissionName, PermissionsFragment.this);
                FragmentManager fragmentManager = ((FragmentActivity)listener).getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Added with no container view, under the tag "loading".
                transaction.add(newFragment, "loading");
                // commit throws IllegalStateException once the activity state has been saved; the
                // exception is printed and the dialog is not shown.
                try {
                    transaction.commit();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }



}
