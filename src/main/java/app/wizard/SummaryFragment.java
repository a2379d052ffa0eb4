/*
 * Final wizard page that lists the outcome of each step. onBack enables the finish action, asks
 * the static summaryProvider for StepInfo items and builds one row per non-null item, adding a fix
 * button to rows whose step is not enabled. Pressing a fix button passes that item's array index
 * to the host's onFixClicked. newInstance stores the provider both in the static field and on the
 * instance, and onDestroy clears the static only when the activity is finishing and the static
 * still holds this instance's provider.
 */
package app.wizard;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.CallMasterApp;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;

import app.call.AppUtils;

import logging.Logger;

public class SummaryFragment extends Fragment implements WizardPage, View.OnClickListener {
    public WizardListener listener;
    /**
     * Reset to true at the start of populateRows and set false by any disabled item.
     */
    public boolean allFeatures = true;
    public LayoutInflater inflater;
    public ViewGroup rowContainer;
    public LinearLayout.LayoutParams rowParams;
    public View rootView;
    /**
     * Bottom margin of each row in dp, converted to pixels in onCreateView.
     */
    public static int rowMarginDp = 8;
    public static SummaryProvider summaryProvider;
    /**
     * Instance copy used only by onDestroy to check whether the static provider still belongs to
     * this fragment.
     */
    private SummaryProvider provider;

    public SummaryFragment() {

    }

    public static SummaryFragment newInstance(SummaryProvider provider) {
        summaryProvider = provider;
        SummaryFragment fragment = new SummaryFragment();
        fragment.provider = provider;
        return fragment;
    }

    @Override
    public StepInfo getStepInfo() {
        // The summary page has no step entry of its own.
        return null;
    }

    @Override
    public void onBack() {
        Logger.d("Init");
        enableFinish();
        // Reads the static provider, so newInstance must have set it before this runs.
        StepInfo[] items = summaryProvider.getSummaryItems();
        populateRows(items);
    }

    public final void enableFinish() {
        if(listener != null) {
            listener.setActions(null, new PageNavigation(true, 0, R.string.finish));
        }
    }

    @Override
    public void onConfirm() {

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.listener = (WizardListener) context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A recreated instance has a null provider field, so it clears the static only if it is
        // already null.
        if (getActivity() != null && getActivity().isFinishing() && summaryProvider == provider) {
            summaryProvider = null;
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the item's index in the array, not the row's position on screen; e.g. for
        // items [A, null, B disabled] B's button carries 2.
        int tag = (Integer) v.getTag();
        listener.onFixClicked(tag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup viewGroup,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.wizard_page_summary_all, null);
        rowContainer = rootView.findViewById(R.id.summary_rows_container);

        rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Every row gets the same bottom margin; e.g. 8 dp at density 2.0 is 16 px, assuming
        // dpToPx multiplies by density.
        rowParams.setMargins(0, 0, 0, (int) (AppUtils.dpToPx(rowMarginDp,
                CallMasterApp.getAppContext())));

        return rootView;
    }

    /**
     * Any exception is caught and logged, e.g. when called before onCreateView with rowContainer
     * still null; rows already added stay and later ones are dropped.
     */
    public final void populateRows(StepInfo[] items) {

        try {
            // Old rows are removed first so repeated onBack calls rebuild the list instead of
            // appending to it.
            rowContainer.removeAllViews();
            allFeatures = true;
            for (int i = 0; i < items.length; i++) {
                StepInfo item = items[i];
                // Null items produce no row but still take up an index, which keeps fix-button
                // tags equal to array positions.
                if (item != null) {
                    View rowLayout;
                    if (item.enabled) {
                        rowLayout = inflater.inflate(R.layout.wizard_summary_success_row, null);
                    } else {
                        rowLayout = inflater.inflate(R.layout.wizard_summary_fail_row, null);
                        Button fixButton = rowLayout.findViewById(R.id.fix_button);
                        fixButton.setTag(i);
                        fixButton.setOnClickListener(this);
                        allFeatures = false;
                    }

                    ImageView pageIcon = rowLayout.findViewById(R.id.page_icon);
                    pageIcon.setImageResource(item.imageRes);

                    TextView title = rowLayout.findViewById(R.id.title);
                    title.setText(item.titleRes);

                    TextView subtitle = rowLayout.findViewById(R.id.subtitle);
                    subtitle.setText(item.summaryRes);

                    rowContainer.addView(rowLayout, rowParams);
                }
            }

            // The page subtitle says all features are on only when no item was disabled.
            if (allFeatures) {
                TextView summarySubtitle = rootView.findViewById(R.id.summary_all_subtitle);
                summarySubtitle.setText(R.string.all_features);
            } else {
                TextView summarySubtitle = rootView.findViewById(R.id.summary_all_subtitle);
                summarySubtitle.setText(R.string.some_features);
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }
}
