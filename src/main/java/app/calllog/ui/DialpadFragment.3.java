package app.calllog.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.widget.c1_2;
import androidx.viewpager.widget.ViewPager;

import com.daimajia.androidanimations.library.Techniques;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.AppSettings;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.CallLogPrefs;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dialpad.graph.DayCallStats;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history.CallHistoryAdapter3;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history.ContactsAdapter;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.widget.CustomListView;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.widget.CustomRecyclerView;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.widget.ShadowLayout;

import app.call.ShareRecordingTask;
import base.BaseFragment;
import java.util.HashMap;

/**
 * Call log screen fragment. It handles touch, item click, click, long click and share callbacks
 * itself, and re-colors its header, lists and bottom bar from AppSettings whenever applyTheme
 * runs.
 */
public class DialpadFragment extends BaseFragment
        implements
        View.OnTouchListener,
        AdapterView.OnItemClickListener,
        View.OnClickListener,
        View.OnLongClickListener,
        ShareRecordingTask.ShareListener,
        ViewPager.j_2,
        CustomRecyclerView.OnClampPrescrollOffsetListener,
        c1_2.c_2 {
    /**
     * Static, so one flag is shared by every instance. applyTheme reads it but never clears it.
     */
    public static boolean needsRefresh;

    public int currentTab;
    public CallHistoryAdapter3 historyAdapter;
    public ContactsAdapter contactsAdapter;
    public CallHistoryListAdapter callHistoryAdapter;

    // Graph tooltip background drawable
    public int iconBg;

    public String[] tabTitles;

    public int dialpadHeight;

    /*** Header icons ***/
    public ImageView backIcon, avatarIcon, searchIcon, btnSelectAllIcon;
    public ImageView btnShowGraphIcon, btnHideGraphIcon;
    public FrameLayout btnShowGraph, btnHideGraph;

    /*** Header search widgets ***/
    public EditText searchEdit;
    public ImageView clearIcon;

    /*** Action bar texts ***/
    public TextView callCountText;
    public TextView titleText;

    /*** Action bar filter buttons ***/
    public FrameLayout btnSearch, btnSelectAll, btnDelete;
    public FrameLayout filterButtonOne, filterButtonTwo;
    public ShadowLayout btnShowGraphSl, btnHideGraphSl;

    public Spinner typeSpinner;
    public ImageView addIcon;
    public ImageView accentIcon;

    public ShadowLayout addContactLayout, btnSelectAllSl;

    /*** Actionbar search layout ***/
    public LinearLayout searchLayout;

    /*** Bottom bar ***/
    public RelativeLayout bottomBar;

    /*** Bottom sheet shadow ***/
    public ShadowLayout bottomSheetShadow;

    public LinearLayout contentLayout;

    /*** Banner frame ***/
    public FrameLayout bannerFrame;

    // Theme color and graph tooltip drawable fields
    public int accentColor;
    /**
     * applyTheme fills these with drawable resource IDs for the graph tooltips, not with a tab
     * index or a scroll offset.
     */
    public int lastTabIndex, lastScrollY;

    public CustomListView listView;

    public AppBarLayout appBar;
    public RelativeLayout footerLayout, daysSpinnerLayout;
    public TextView emptyView;
    public ShadowLayout actionShadow, bottomPanel;
    public ShadowLayout cardShadowFive;
    public ShadowLayout cardShadowSeven;

    public CollapsingToolbarLayout collapsingToolbar;

    public CustomRecyclerView recyclerView;

    /**
     * Cleared by updateEmptyState whenever it hides listView.
     */
    public boolean listShown = false;
    public final HashMap<Long, DayCallStats> contactCache = new HashMap<>();

    public String searchQuery;
    public boolean forceReload = false;

    public final AdapterView.OnItemSelectedListener filterItemListener;

    /**
     * Re-applies the theme colors to every bound view. When isVisibleToUser is true, it also
     * reloads adapter colors and refreshes the list, empty state, spinners and toolbar. The view
     * fields may be null here, so each one is skipped rather than assumed.
     */
    public void applyTheme(boolean isVisibleToUser) {
        Activity activity = getActivity();
        // The AppSettings getters and getResources below need a live, attached activity, so a
        // detached fragment or a finishing activity leaves every view untouched.
        if (!isAdded() || activity == null || activity.isFinishing()) return;
        int toolbarSurfaceColor = AppSettings.getToolbarColor(activity);
        int toolbarIconColor = AppSettings.getSurfaceColor(activity);
        int toolbarShadowColor = AppSettings.getShadowSecondColor(activity);
        int accentIconColor = AppSettings.getSpinnerArrowDarkColor(activity);
        int headerTextColor = AppSettings.getGridLineColor(activity);
        int staticIconTint = AppSettings.getGraphCardColor(activity);
        int searchSpinnerColor = AppSettings.getOverlayColor(activity);

        accentColor = AppSettings.getCallReceivedIconColor(activity);

        dialpadHeight = AppSettings.getCallHistoryBlueColor(activity);

        currentTab = AppSettings.getMissedCallIconColor(activity);

        // Header
        if (appBar != null) {
            appBar.setBackgroundColor(toolbarSurfaceColor);
        }

        if (collapsingToolbar != null) {
            // The collapsed scrim gets the same surface color as the app bar, so the header keeps
            // one shade while it collapses.
            collapsingToolbar.setContentScrimColor(toolbarSurfaceColor);
        }

        if (callCountText != null) {
            callCountText.setTextColor(toolbarIconColor);
        }
        // Header shadow layouts
        if (btnHideGraphSl != null) {
            btnHideGraphSl.setShadowColor(toolbarShadowColor);
            btnHideGraphSl.invalidateShadow();
        }
        if (btnShowGraphSl != null) {
            btnShowGraphSl.setShadowColor(toolbarShadowColor);
            btnShowGraphSl.invalidateShadow();
        }
        if (bottomPanel != null) {
            bottomPanel.setShadowColor(toolbarShadowColor);
            bottomPanel.invalidateShadow();
        }

        if (cardShadowFive != null) {
            cardShadowFive.setShadowColor(toolbarShadowColor);
            cardShadowFive.invalidateShadow();
        }
        if (backIcon != null) {
            backIcon.setColorFilter(accentIconColor);
        }

        if (titleText != null) {
            titleText.setTextColor(toolbarIconColor);
        }

        if (actionShadow != null) {
            actionShadow.setShadowColor(toolbarShadowColor);
            actionShadow.invalidateShadow();
        }

        if (accentIcon != null)
            accentIcon.setColorFilter(headerTextColor);

        if (addIcon != null)
            addIcon.setColorFilter(staticIconTint);

        if (addContactLayout != null) {
            addContactLayout.setShadowColor(toolbarShadowColor);
            addContactLayout.invalidateShadow();
        }

        if (btnSelectAllSl != null) {
            btnSelectAllSl.setShadowColor(toolbarShadowColor);
            btnSelectAllSl.invalidateShadow();
        }

        if (cardShadowSeven != null) {
            cardShadowSeven.setShadowColor(toolbarShadowColor);
            cardShadowSeven.invalidateShadow();
        }

        if (avatarIcon != null)
            avatarIcon.setColorFilter(headerTextColor);

        if (searchEdit != null) {
            searchEdit.setTextColor(headerTextColor);
            searchEdit.setHintTextColor(searchSpinnerColor);
        }

        if (clearIcon != null) {
            clearIcon.setColorFilter(headerTextColor);
        }

        View bannerContainer = bannerFrame;
        if (bannerContainer != null) {
            bannerContainer.setBackgroundColor(toolbarSurfaceColor);
        }

        if (emptyView != null) {
            emptyView.setTextColor(toolbarIconColor);
        }

        if (recyclerView != null) {
            recyclerView.setBackgroundColor(toolbarSurfaceColor);
        }

        if (listView != null) {
            listView.setBackgroundColor(toolbarSurfaceColor);
        }

        if (bottomSheetShadow != null) {
            bottomSheetShadow.setShadowColor(toolbarShadowColor);
            bottomSheetShadow.invalidateShadow();
        }

        // Theme Color Change
        int gs = AppSettings.getThemeMode(activity);
        // Only the night bits of uiMode are compared, so UI_MODE_NIGHT_UNDEFINED counts as not
        // dark.
        boolean isSystemDark = (getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;

        // Mode 1 forces the dark theme, mode 0 follows the system setting
        if (gs != 1 && (gs != 0 || !isSystemDark)) {
            // Light theme
            if (btnHideGraph != null) {
                btnHideGraph.setBackgroundResource(R.drawable.call_history_btn_white_bg);
            }

            if (btnHideGraphIcon != null) {
                btnHideGraphIcon.setImageResource(R.drawable.theme_light_graphshow);
            }

            if (btnShowGraph != null) {
                btnShowGraph.setBackgroundResource(R.drawable.call_history_btn_white_bg);
            }

            if (btnShowGraphIcon != null) {
                btnShowGraphIcon.setImageResource(R.drawable.theme_light_graphshow);
            }

            if (daysSpinnerLayout != null) {
                daysSpinnerLayout.setBackgroundResource(R.drawable.theme_light_call_history_graph_bg);
            }

            if (footerLayout != null) {
                footerLayout.setBackgroundResource(R.drawable.theme_light_number_of_days_spinner_bg);
            }

            if (bottomBar != null) {
                bottomBar.setBackgroundResource(R.drawable.theme_light_call_history_type_spinner_bg);
            }

            if (typeSpinner != null) {
                typeSpinner.setPopupBackgroundResource(R.drawable.theme_light_call_history_type_popup_bg);
            }

            if (btnSearch != null) {
                btnSearch.setBackgroundResource(R.drawable.call_history_btn_white_bg);
            }

            if (searchIcon != null) {
                searchIcon.setImageResource(R.drawable.theme_light_search_call_log);
            }


            if (btnDelete != null) {
                btnDelete.setBackgroundResource(R.drawable.call_history_btn_white_bg);
            }


            if (btnSelectAllIcon != null) {
                btnSelectAllIcon.setImageResource(R.drawable.theme_light_select_all_call_log);
            }

            if (searchLayout != null) {
                searchLayout.setBackgroundResource(R.drawable.theme_light_search_bg);
            }

            if (filterButtonOne != null) {
                filterButtonOne.setBackgroundResource(R.drawable.call_history_btn_white_bg);
            }

            if (filterButtonTwo != null) {
                filterButtonTwo.setBackgroundResource(R.drawable.call_history_btn_white_bg);
            }


            // Both branches must set all three fields, or they keep the drawables from the
            // previous theme.
            iconBg = R.drawable.call_history_btn_blue;
            lastTabIndex = R.drawable.theme_light_graph_tooltip_made_bg;
            lastScrollY = R.drawable.theme_light_graph_tooltip_missed_bg;


        } else {
            if (btnHideGraph != null) {
                btnHideGraph.setBackgroundResource(R.drawable.theme_dark_call_history_graph_hide_btn_bg);
            }

            if (btnHideGraphIcon != null) {
                btnHideGraphIcon.setImageResource(R.drawable.theme_dark_graphshow);
            }

            if (btnShowGraph != null) {
                btnShowGraph.setBackgroundResource(R.drawable.theme_dark_call_history_toolbar_btn_bg);
            }

            if (btnShowGraphIcon != null) {
                btnShowGraphIcon.setImageResource(R.drawable.theme_dark_graphshow);
            }

            if (daysSpinnerLayout != null) {
                daysSpinnerLayout.setBackgroundResource(R.drawable.theme_dark_call_history_graph_bg);
            }

            if (footerLayout != null) {
                footerLayout.setBackgroundResource(R.drawable.theme_dark_number_of_days_spinner_bg);
            }

            if (bottomBar != null) {
                bottomBar.setBackgroundResource(R.drawable.theme_dark_call_history_type_spinner_bg);
            }

            if (typeSpinner != null) {
                typeSpinner.setPopupBackgroundResource(R.drawable.theme_dark_call_history_type_popup_bg);
            }

            if (btnSearch != null) {
                btnSearch.setBackgroundResource(R.drawable.theme_dark_call_history_toolbar_btn_bg);
            }

            if (searchIcon != null) {
                searchIcon.setImageResource(R.drawable.theme_dark_search);
            }


            if (btnDelete != null) {
                btnDelete.setBackgroundResource(R.drawable.theme_dark_call_history_toolbar_btn_bg);
            }


            if (btnSelectAllIcon != null) {
                btnSelectAllIcon.setImageResource(R.drawable.theme_dark_select_all);
            }

            if (searchLayout != null) {
                searchLayout.setBackgroundResource(R.drawable.theme_dark_search_bg_call_history);
            }

            if (filterButtonOne != null) {
                filterButtonOne.setBackgroundResource(R.drawable.theme_dark_call_history_toolbar_btn_bg);
            }

            if (filterButtonTwo != null) {
                filterButtonTwo.setBackgroundResource(R.drawable.theme_dark_call_history_toolbar_btn_bg);
            }


            iconBg = R.drawable.theme_dark_graph_tooltip_received_bg;
            lastTabIndex = R.drawable.call_history_btn_blue;
            lastScrollY = R.drawable.theme_dark_graph_tooltip_missed_bg;


        }

        // Adapter colors are reloaded before the list is refreshed, so rows rebound by refresh use
        // the new theme.
        if (isVisibleToUser) {

            // Update adapter color cache before refreshing list
            if (CallLogPrefs.isPromptShown(activity)) {
                if (historyAdapter != null) {
                    historyAdapter.loadColorsAndDrawables(activity);
                }
            } else if (contactsAdapter != null) {
                contactsAdapter.refreshColors(activity);
            }

            if (callHistoryAdapter != null) {
                callHistoryAdapter.loadColors(activity);
            }

            // The selection panel is closed before the empty state is recomputed.
            dismissSelectionPanel();
            // Passing false shows the list without the fade-in while the theme is applied.
            updateEmptyState(false);  // empty state refresh without animation

            // Runs only when the shared flag was set elsewhere. Passing false is kept as the
            // caller gave it.
            if (DialpadFragment.needsRefresh) {
                refresh(false);
            }
            // This runs after updateEmptyState, so on this path the empty view ends up hidden even
            // when that call showed it.
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }

            updateDaysSpinner();

            refreshToolbar();

            updateTypeSpinner();
        }
    }

    /**
     * Decides between the list and the empty view. If CallLogPrefs.isPromptShown is true,
     * historyAdapter decides; otherwise contactsAdapter does. A null adapter or a count of zero
     * counts as no data.
     */
    public void updateEmptyState(boolean animate) {
        // Dialed digits are cleared before the list state is rebuilt, so the result reflects an
        // empty dial string.
        clearDigits();
        if (listView != null) {
            // listView is always hidden here, whatever the data, and listShown is kept in step.
            listView.setVisibility(View.GONE);
        }
        listShown = false;

        boolean hasData = false;

        if (CallLogPrefs.isPromptShown(getActivity())) {

            // Only a positive item count counts as data, so an adapter that is still loading shows
            // the empty view.
            if (historyAdapter != null && historyAdapter.getItemCount() > 0) {

                hasData = true;
            }

            if (hasData) {

                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }

                // Animates only from GONE. A list that is already VISIBLE is not faded in again,
                // and one left INVISIBLE stays hidden.
                if (recyclerView != null && recyclerView.getVisibility() == View.GONE) {
                    showWithAnimation(
                            recyclerView,
                            animate,
                            Techniques.FadeIn
                    );
                }

            } else {

                // With no data, the recycler is hidden without animation, even when animate is
                // true.
                if (recyclerView != null) {
                    recyclerView.setVisibility(View.GONE);
                }

                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (contactsAdapter != null && contactsAdapter.getItemCount() > 0) {

                hasData = true;
            }

            if (hasData) {

                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }

                if (recyclerView != null && recyclerView.getVisibility() == View.GONE) {
                    showWithAnimation(
                            recyclerView,
                            animate,
                            Techniques.FadeIn
                    );
                }

            } else {

                if (recyclerView != null) {
                    recyclerView.setVisibility(View.GONE);
                }

                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                }

            }

        }

        // The content container is always shown at the end, so either the list or the empty view
        // inside it becomes visible.
        if (contentLayout != null) {
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

}
