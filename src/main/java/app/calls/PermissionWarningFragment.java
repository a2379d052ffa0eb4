package app.calls;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.premium.PremiumActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.wizard.PermissionWarningManager;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.wizard.WizardActivity;

/**
 * The warning card a screen shows above its content: what is missing (default phone app,
 * overlay permission, accessibility, premium) and a button that opens the wizard step or the
 * premium screen for it. Hosts add it under TAG, which is also its back-stack name. Closing it
 * reports the type to PermissionWarningManager, which spaces out the next cards, and removes it.
 */
public class PermissionWarningFragment extends Fragment {
    public static final String TAG = "EnablePermissionsWarningNew";
    public static final String ARG_WARNING_TYPE = "warning_type";
    public static final String ARG_HIDE_CLOSE = "hide_close";
    public static final String ARG_COMPACT = "compact";

    public enum WarningType {
        UNKNOWN(0), DEFAULT_DIALER(1), OVERLAY(2), PREMIUM(3), ACCESSIBILITY_NEUTRAL(4);

        public final int typeId;

        WarningType(int typeId) {
            this.typeId = typeId;
        }

        /**
         * Any id that names no type maps to UNKNOWN.
         */
        public static WarningType fromId(int id) {
            for (WarningType type : values()) {
                if (type.typeId == id) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }

    public WarningType warningType = WarningType.UNKNOWN;

    /**
     * hideClose leaves the card without its close button, so it stays while the screen shows;
     * compact leaves out the explanation text.
     */
    public static PermissionWarningFragment newInstance(WarningType warningType, boolean hideClose, boolean compact) {
        PermissionWarningFragment fragment = new PermissionWarningFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_WARNING_TYPE, warningType.typeId);
        args.putBoolean(ARG_HIDE_CLOSE, hideClose);
        args.putBoolean(ARG_COMPACT, compact);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.permission_warning_fragment, container, false);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        warningType = WarningType.fromId(args.getInt(ARG_WARNING_TYPE));

        int title;
        int text;
        int action;
        switch (warningType) {
            case DEFAULT_DIALER:
                title = R.string.warning_default_dialer_title;
                text = R.string.warning_default_dialer_text;
                action = R.string.warning_default_dialer_action;
                break;
            case OVERLAY:
                title = R.string.warning_overlay_title;
                text = R.string.warning_overlay_text;
                action = R.string.warning_overlay_action;
                break;
            case PREMIUM:
                title = R.string.warning_premium_title;
                text = R.string.warning_premium_text;
                action = R.string.warning_premium_action;
                break;
            case ACCESSIBILITY_NEUTRAL:
                title = R.string.warning_accessibility_title;
                text = R.string.warning_accessibility_text;
                action = R.string.warning_accessibility_action;
                break;
            default:
                // Nothing to warn about: the card takes no room.
                view.setVisibility(View.GONE);
                return view;
        }
        ((TextView) view.findViewById(R.id.warning_title)).setText(title);
        TextView textView = view.findViewById(R.id.warning_text);
        textView.setText(text);
        textView.setVisibility(args.getBoolean(ARG_COMPACT) ? View.GONE : View.VISIBLE);
        TextView actionButton = view.findViewById(R.id.warning_action);
        actionButton.setText(action);
        actionButton.setOnClickListener(v -> onActionClick());
        View closeButton = view.findViewById(R.id.warning_close);
        closeButton.setVisibility(args.getBoolean(ARG_HIDE_CLOSE) ? View.GONE : View.VISIBLE);
        closeButton.setOnClickListener(v -> onCloseClick());
        return view;
    }

    public final void onActionClick() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        switch (warningType) {
            case DEFAULT_DIALER:
                WizardActivity.start(activity, WizardActivity.WizardType.DEFAULT_DIALER);
                break;
            case OVERLAY:
                WizardActivity.start(activity, WizardActivity.WizardType.OVERLAY);
                break;
            case ACCESSIBILITY_NEUTRAL:
                WizardActivity.start(activity, WizardActivity.WizardType.ACCESSIBILITY);
                break;
            case PREMIUM:
                activity.startActivity(new Intent(activity, PremiumActivity.class));
                break;
            default:
                break;
        }
    }

    public final void onCloseClick() {
        PermissionWarningManager.getInstance().onItemChosen(warningType);
        if (isAdded()) {
            getParentFragmentManager().popBackStack(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
