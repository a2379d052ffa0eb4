/*
 * Wizard page where the user may pick one call theme from a horizontal list. onBack enables
 * continue and, if the theme manager already holds themes, fills the list sorted by popularity.
 * The adapter sends item clicks back to onClick, which toggles the selection and moves the
 * highlight between view holders. onConfirm saves the chosen theme and queues its download when
 * one is picked, and reports success to the host WizardListener either way.
 */
package app.wizard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex.LorbeRex;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex.ThemeManager;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex.ThemePrefs;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.themes.ThemeDownloadWorker;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.utils.CustomLinearLayoutManager;

import java.util.List;

import logging.Logger;

public class ThemesFragment extends Fragment implements WizardPage, View.OnClickListener {
    public WizardListener listener = null;
    /**
     * Null means no theme is picked; onConfirm then only logs and continues.
     */
    public LorbeRex selectedTheme = null;
    public View rootView;
    /**
     * Passed unchanged to the adapter in loadThemes.
     */
    public String sourceTag = "";

    public ThemesFragment() {
    }



    @Override
    public StepInfo getStepInfo() {
        StepInfo info = new StepInfo(StepInfo.PageType.THEMES, true,
                R.drawable.themes_summary, R.string.summary_themes, R.string.summary_themes_desc);
        return info;
    }

    public final void proceed() {
        // Continue is always enabled because picking a theme is optional.
        listener.setActions(null, new PageNavigation(true, 0, R.string.title_continue));
    }



    @Override
    public void onConfirm() {
        if(selectedTheme != null) {
            Logger.d("Theme set: " + selectedTheme.getId());
            // The theme is queued for download and saved as the preference before success is
            // reported.
            ThemeDownloadWorker.enqueue(getActivity(), selectedTheme);
            ThemePrefs.saveTheme(getActivity(), selectedTheme);

        } else {
            Logger.d("Theme NOT Set");
        }
        listener.onResult(true);
    }



    @Override
    public void onBack() {
        proceed();
        List<LorbeRex> themes = ThemeManager.getInstance().getThemes();
        // Loads the list only when the theme manager already has themes; otherwise the list stays
        // empty.
        if(!themes.isEmpty()) {
            loadThemes();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.listener = (WizardListener) context;
    }

    @Override
    public void onClick(View v) {
        // The adapter stores each item's view holder as the clicked view's tag.
        ThemeListAdapter.ThemeViewHolder holder = (ThemeListAdapter.ThemeViewHolder)v.getTag();

        int position = holder.getBindingAdapterPosition();
        // A second click on the selected item toggles it: if its theme is the selected one it is
        // deselected and selectedPosition becomes -1, otherwise it is selected again.
        if(position != -1 && position == selectedPosition) {
            LorbeRex theme = themes.get(position);
            if(theme == selectedTheme) {
                holder.themeFrame.setBackgroundResource(R.drawable.theme_default_background_wizard);
                holder.selectedPlaceholder.setVisibility(View.GONE);
                selectedPosition = -1;
                selectedTheme = null;
            } else {
                holder.themeFrame.setBackgroundResource(R.drawable.theme_selected_background_wizard);
                holder.selectedPlaceholder.setVisibility(View.VISIBLE);
                selectedTheme = themes.get(position);
            }
        } else {
            // A different item was clicked, so the previously highlighted holder is reset first.
            if(selectedPosition >= 0) {
                selectedHolder.themeFrame.setBackgroundResource(R.drawable.theme_default_background_wizard);
                selectedHolder.selectedPlaceholder.setVisibility(View.GONE);
                selectedTheme = null;
            }

            // A position of -1 means the holder is not bound to an item, so nothing new is
            // selected.
            if(position != -1) {
                selectedTheme = themes.get(position);
                Logger.d("Theme clicked: " + selectedTheme.getId());

                holder.themeFrame.setBackgroundResource(R.drawable.theme_selected_background_wizard);
                holder.selectedPlaceholder.setVisibility(View.VISIBLE);
                selectedPosition = position;

                // Remembered so the highlight can be removed from this holder when another item is
                // picked.
                selectedHolder = holder;
            }
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup viewGroup,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.wizard_page_themes,
                null);
        rootView = v;
        
        return v;
    }

    public void loadThemes() {
        Activity activity = getActivity();
        // Skips loading when the fragment is detached, the activity is finishing or the view was
        // not created yet.
        if (!isAdded() || activity == null || activity.isFinishing() || rootView == null) {
            return;
        }
        themesList = rootView.findViewById(R.id.hottest_picks_rv);
        themesList.setNestedScrollingEnabled(false);

        // Horizontal, not reversed.
        layoutManager = new CustomLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL,
                false);
        themesList.setLayoutManager(layoutManager);
        // Sorted by popularity; the adapter is set only when the list is not empty.
        themes = ThemeManager.getInstance().getThemesByPopularity();
        int nThemes = themes.size();

        if (nThemes > 0) {
            adapter = new ThemeListAdapter(activity, themes, sourceTag, startOffset,
                    this, ThemeListAdapter.ThemeListMode.PREVIEW_HOTTEST_PICKS);
            themesList.setAdapter(adapter);
        }
    }

    public View.OnClickListener clickListener = this::onContinueClicked;
    public CustomLinearLayoutManager layoutManager;
    public List<LorbeRex> themes;
    public int startOffset = 0;
    public RecyclerView themesList;
    public ThemeListAdapter adapter;
    /**
     * -1 means nothing is selected; otherwise the index in themes of the highlighted item.
     */
    public int selectedPosition = -1;
    public ThemeListAdapter.ThemeViewHolder selectedHolder;

    private void onContinueClicked(View v) {
        proceed();
    }
}
