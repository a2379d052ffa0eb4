package app.calllog.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import base.BaseFragment;
import app.call.DialerUtils;
import app.call.ShareRecordingTask;
import app.calls.AssistedDialingHelper;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.skydoves.balloon.Balloon;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.CallLogPrefs;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.AppSettings;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dialpad.CmDialpadView;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dialpad.CmDigitsEditText;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dialpad.graph.DayCallStats;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dialpad.graph.GraphFragment;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dialpad.graph.GraphPagerAdapter;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dialpad.graph.GraphSegment;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history.CallHistoryAdapter3;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history.ContactsAdapter;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.widget.CustomListView;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.widget.CustomRecyclerView;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.widget.ShadowLayout;
import gesture.TouchGestureDetector;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import logging.Logger;
import state.SelectionState;

/**
 * Dialpad screen that combines digit entry, a call log or contact list, and a paged call graph. It
 * listens to its own rows, pages and menus.
 */
public class DialpadFragment extends BaseFragment implements
        View.OnTouchListener,
        AdapterView.OnItemClickListener,
        View.OnClickListener,
        View.OnLongClickListener,
        ShareRecordingTask.ShareListener,
        ViewPager.OnPageChangeListener,
        CustomRecyclerView.OnClampPrescrollOffsetListener, PopupMenu.OnMenuItemClickListener {

    public static boolean skipResumeRefresh;
    public TextView emptyView;
    public Spinner typeSpinner;
    public TextView callCountText;
    public RelativeLayout daysSpinnerLayout;
    public int dialpadHeight;
    public TextView monthText;
    public RelativeLayout bottomBar;
    public LinearLayout contentLayout;
    public RelativeLayout footerLayout;
    public LinearLayout contactListLayout;
    public EditText searchEdit;
    public String searchQuery;
    public ShadowLayout bottomPanel;
    public ShadowLayout cardShadowSeven;
    public ShadowLayout bottomSheetShadow;
    public ImageButton deleteButton;
    public ShadowLayout callShadow;
    public ProgressBar loadingBar;
    public ShadowLayout btnShowGraphSl;
    public ShadowLayout btnHideGraphSl;
    public ShadowLayout btnSelectAllSl;
    public ShadowLayout actionShadow;
    public ShadowLayout addContactLayout;
    public MatrixCursor contactsCursor;
    public MatrixCursor contactCursor;
    public MatrixCursor historyCursor;
    public ImageView clearIcon;
    public CmDialpadView dialpadView;
    public TouchGestureDetector gestureDetector;
    public boolean animated;
    public ViewPager viewPager;
    public GraphPagerAdapter graphAdapter;
    public Balloon.a_2 balloon;
    public String[] dayOptions;
    public CmDigitsEditText digitsEditText;
    public bm.b_2 numberFormatter;
    public int currentPage;
    public DialpadListener listener;
    public AppBarLayout appBar;
    public View appBarOverlay;
    public CollapsingToolbarLayout collapsingToolbar;
    public CustomListView listView;
    public DialpadSearchAdapter searchAdapter;
    public int iconBg;
    public CustomRecyclerView recyclerView;
    public ImageView backgroundIcon;
    public int accentColor;
    public CallHistoryAdapter3 historyAdapter;
    public ImageView accentIcon;
    public int collapsedLogTextColor;
    public ContactsAdapter contactsAdapter;
    public Spinner daysSpinner;
    public int lastScrollY;
    public String digits = "";
    public String countryCode = "US";
    public boolean formatAsYouType = true;
    public boolean enableStar = true;
    public boolean enablePound = true;
    public boolean enablePlus = true;
    public boolean cursorVisible = false;
    public boolean deleteAllMode = false;
    public boolean selectionMode = false;
    public boolean searchActive = false;
    public boolean showContactList = false;
    public boolean hasInput = false;
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the fragment.
     */
    public final Handler handler = new Handler();
    public boolean animating = false;
    public boolean clearingDigits = false;
    public boolean isRefreshPending = false;
    public final HashMap<Long, DayCallStats> contactCache = new HashMap<>();
    public boolean daysInitialized = false;
    public boolean historyLoaderStarted = false;
    /**
     * Keyed by periods back from the current one, where 0 is the current period. Read by
     * updateCallCount.
     */
    public final HashMap<Integer, Integer> itemCounts = new HashMap<>();
    /**
     * Length of one graph page in days. 7 selects the first days-spinner option.
     */
    public int daysRange = 7;
    public boolean isCallPending = false;
    public int selectedTypeIndex = 0;
    public String pendingNumber = "";
    public String searchText = "";
    public boolean appBarExpanded = true;
    public boolean forceReload = false;
    public boolean keyboardLocked = false;
    public ToneGenerator toneGenerator = null;
    public final View.OnClickListener fabClickListener;
    public final View.OnClickListener menuClickListener;
    public final TextWatcher searchTextWatcher;
    public final View.OnFocusChangeListener searchFocusListener;
    public final View.OnClickListener searchClearListener;

    @Override
    public boolean onLongClick(View view) {
        // A long press on a list row toggles its selection. On either call control it goes to
        // handleItemLongPress. Any other view returns false so the press is not consumed.
        if (view.getId() == com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.item_holder) {
            return toggleItemSelection(view);
        }
        if (view.getId() != com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.call_btn
                && view.getId()
                != com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.call_layout_expanded) {
            return false;
        }
        return handleItemLongPress(view);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // With no number entered the menu click is left unhandled.
        if (TextUtils.isEmpty(searchQuery)) {
            return false;
        }
        // The menu item id is passed straight through as the call type.
        int callType = menuItem.getItemId();
        FragmentActivity activity = getActivity();
        // When assisted dialing takes over, the click is consumed without placing a call and
        // without marking a refresh.
        if (AssistedDialingHelper.showAssistedDialingIfNeeded(activity, getFragmentManager(), searchQuery, callType)) {
            return true;
        }
        DialerUtils.placeCall(activity, searchQuery, callType);
        // Set after a direct call so later code reading isRefreshPendingOf knows the list may need
        // reloading.
        isRefreshPending = true;
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Static, so one flag suppresses the resume refresh for every instance of this fragment.
        if (!skipResumeRefresh) {
            DialpadListener listener = this.listener;
            if (listener != null) {
                listener.onDataChanged();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the region code and these flags survive recreation. digits, search text and
        // daysRange are not written here.
        outState.putString("EXTRA_REGION_CODE", countryCode);
        outState.putBoolean("EXTRA_FORMAT_AS_YOU_TYPE", formatAsYouType);
        outState.putBoolean("EXTRA_ENABLE_STAR", enableStar);
        outState.putBoolean("EXTRA_ENABLE_POUND", enablePound);
        outState.putBoolean("EXTRA_ENABLE_PLUS", enablePlus);
        outState.putBoolean("EXTRA_CURSOR_VISIBLE", cursorVisible);
        outState.putBoolean("SHOW_CONTACT_LIST", showContactList);
    }

    public final void shareInvite() {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.SUBJECT",
                getResources()
                .getString(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.string.invite_subject));
        Intent chooser = Intent.createChooser(intent,
                getResources()
                .getString(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.string.btn_share));
        // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK.
        chooser.addFlags(268435456);
        try {
            startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            Logger.logException(e);
        }
    }

    public final void loadCallLog(Context context) {
        // A null adapter marks the first load for that source. The adapter is created and its
        // loader id (4 for history, 0 for contacts) goes through c(). Later calls reuse the
        // adapter and call e() on the same id.
        if (CallLogPrefs.isHistoryEnabled(context)) {
            if (historyAdapter == null) {
                historyAdapter = new CallHistoryAdapter3(context, this, this);
                getLoaderManager().c(4, null, historyLoaderCallbacks);
            } else {
                getLoaderManager().e(4, null, historyLoaderCallbacks);
            }
        } else if (contactsAdapter == null) {
            contactsAdapter = new ContactsAdapter(context, this, this);
            getLoaderManager().c(0, null, contactsLoaderCallbacks);
        } else {
            getLoaderManager().e(0, null, contactsLoaderCallbacks);
        }
    }

    public final void setupTypeSpinner() {
        FragmentActivity activity = getActivity();
        int themeMode = AppSettings.getThemeMode(activity);
        if (typeSpinner != null) {
            // Masks uiMode with UI_MODE_NIGHT_MASK, where 32 is UI_MODE_NIGHT_YES. The dark item
            // layout is used when themeMode is 1, or when themeMode is 0 and the system is in
            // night mode. Every other value gets the light layout.
            int nightMode = getResources().getConfiguration().uiMode & 0x30;
            if (themeMode != 1 && (themeMode != 0 || nightMode != 32)) {
                typeSpinner.setAdapter(new ArrayAdapter(activity,
                        com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.layout.theme_light_call_log_type_spinner_item,
                        getResources()
                        .getStringArray(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.array.call_log_type_options)));
            } else {
                typeSpinner.setAdapter(new ArrayAdapter(activity,
                        com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.layout.theme_dark_call_log_type_spinner_item,
                        getResources()
                        .getStringArray(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.array.call_log_type_options)));
            }
            // Runs after setAdapter so a freshly built adapter still shows the remembered type
            // index.
            typeSpinner.setSelection(selectedTypeIndex);
        }
    }

    // Page 999 shows the current period; each lower page lies one range further back.
    public final void updateCallCount(int position) {
        // Page positions map to itemCounts keys counted back from the newest period: position 999
        // reads key 0, 998 reads key 1, 997 reads key 2. If no count is stored for the page yet,
        // the label keeps its old text.
        Integer count = itemCounts.get(1000 - position - 1);
        if (count != null) {
            TextView view = callCountText;
            if (view != null) {
                view.setText(getResources()
                        .getQuantityString(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.plurals.calls_for_graph_days,
                        count.intValue(), count));
            }
        }
    }

    public final void updateMonthLabel(int position) {
        // Steps back one whole range per page before position 999. For example, position 998 with
        // daysRange 7 gives 1 * 7 * 86400000 = 604800000 ms, exactly seven days. The long literal
        // makes the final product long, so it cannot overflow int.
        long offset = (1000 - position - 1) * this.daysRange * 86400000L;
        long time = System.currentTimeMillis() - offset;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Field 2 is Calendar.MONTH and style 2 is Calendar.LONG, so this gives the full month
        // name in the default locale. It can be null, which leaves the label unchanged.
        String displayName = calendar.getDisplayName(2, 2, Locale.getDefault());
        if (displayName != null) {
            TextView view = monthText;
            if (view != null) {
                view.setText(displayName.toUpperCase(Locale.getDefault()));
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        updateCallCount(position);
        updateMonthLabel(position);
        int previousPage = this.currentPage;
        if (previousPage != position) {
            try {
                // Looks up the fragment of the page being left so it can be told it lost
                // selection. Any failure is logged, and currentPage still moves to the new
                // position below.
                Fragment fragment = (Fragment) this.graphAdapter.instantiateItem(viewPager, previousPage);
                if (fragment instanceof GraphFragment) {
                    ((GraphFragment) fragment).onPageDeselected();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        this.currentPage = position;
    }

    public final void setAppBarExpanded(boolean expanded, boolean animate) {
        AppBarLayout appBar = this.appBar;
        if (appBar != null) {
            appBar.setExpanded(expanded, animate);
        }
    }

    /**
     * Every character goes through the formatter in order, but only the result for the last
     * character is written to the field. Earlier return values are discarded. number must not be
     * null, and digitsEditText and numberFormatter must already be bound, because neither is
     * null-checked here.
     */
    public final void setDigits(String number) {
        char[] chars = number.toCharArray();
        if (chars.length > 0) {
            for (int i = 0; i < chars.length; i++) {
                if (i == chars.length - 1) {
                    digitsEditText.setText(numberFormatter.n(chars[i]));
                } else {
                    numberFormatter.n(chars[i]);
                }
            }
        } else {
            // Empty input only blanks the field and leaves the formatter untouched. clearDigits is
            // the path that also calls the formatter's h().
            digitsEditText.setText("");
        }
    }

    public final void clearDigits() {
        // Stays true for the whole clear, so code that reads isClearingDigitsOf while setText
        // fires text-change callbacks can tell this programmatic clear apart from user edits.
        clearingDigits = true;
        bm.b_2 formatter = numberFormatter;
        if (formatter != null) {
            formatter.h();
        }
        TextView digitsView = digitsEditText;
        if (digitsView != null) {
            digitsView.setText("");
        }
        digits = "";
        DialpadSearchAdapter adapter = this.searchAdapter;
        if (adapter != null) {
            adapter.filter("");
        }
        hasInput = false;
        animateView(deleteButton, false, null);
        clearingDigits = false;
    }

    public final void playDigit(int digit) {
        try {
            if (toneGenerator == null) {
                // Created on first use and reused for later key presses. Stream 1 is
                // AudioManager.STREAM_SYSTEM, and 30 is the volume on ToneGenerator's 0 to 100
                // scale.
                toneGenerator = new ToneGenerator(1, 30);
            }
            // For digits 0 to 9 the tone id equals ToneGenerator.TONE_DTMF_0 to TONE_DTMF_9. Each
            // tone lasts 100 ms.
            toneGenerator.startTone(digit, 100);
        } catch (Exception e) {
            Logger.logException(e);
        }
        // Runs even when the tone failed, so a broken audio path never loses a key press.
        // Character.forDigit returns '0' to '9' for 0 to 9.
        appendDigit(Character.forDigit(digit, 10));
    }

    public final void setupDaysSpinner() {
        FragmentActivity activity = getActivity();
        int themeMode = AppSettings.getThemeMode(activity);
        if (daysSpinner != null) {
            if (this.dayOptions != null) {
                int nightMode = getResources().getConfiguration().uiMode & 0x30;
                // Uses the same theme rule as the type spinner.
                if (themeMode != 1 && (themeMode != 0 || nightMode != 32)) {
                    daysSpinner.setAdapter(new ArrayAdapter(activity,
                            com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.layout.theme_light_number_of_days_spinner_item,
                            this.dayOptions));
                } else {
                    daysSpinner.setAdapter(new ArrayAdapter(activity,
                            com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.layout.theme_dark_number_of_days_spinner_item,
                            this.dayOptions));
                }
            }
            // daysRange 7 maps to the first option and any other value to the second. The
            // selection is applied even when dayOptions is null and no new adapter was set.
            if (daysRange == 7) {
                daysSpinner.setSelection(0);
            } else {
                daysSpinner.setSelection(1);
            }
        }
    }

    public void reloadList() {
        setInputEnabled(true);
        // Clears the shared selection before reloading so no stale row stays selected.
        SelectionState.getInstance().setSelected(null);
        View view = emptyView;
        if (view != null) {
            // 8 is View.GONE and 0 is View.VISIBLE. The list is hidden and the spinner shown until
            // the loader delivers data.
            view.setVisibility(8);
        }
        View list = recyclerView;
        if (list != null) {
            list.setVisibility(8);
        }
        View progress = loadingBar;
        if (progress != null) {
            progress.setVisibility(0);
        }
        loadCallLog(getActivity());
    }

    public final void setAppBarScrollEnabled(boolean enabled) {
        // Assumes appBar is non-null and is a direct child of a CoordinatorLayout, otherwise the
        // cast fails.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) layoutParams.getBehavior();
        if (behavior != null) {
            // Each call installs a new drag callback that captures this enabled value, replacing
            // the previous one.
            behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                @Override
                public boolean canDrag(AppBarLayout layout) {
                    return enabled;
                }
            });
            layoutParams.setBehavior(behavior);
            // Reapplies the params so the behavior change takes effect.
            appBar.setLayoutParams(layoutParams);
        }
        RecyclerView list = recyclerView;
        if (list != null) {
            // Turning nested scrolling off stops list scrolls from collapsing or expanding the app
            // bar. shouldClampPrescrollOffset reads this state.
            list.setNestedScrollingEnabled(enabled);
        }
    }

    /**
     * Static accessors and setters below give other classes and callbacks direct access to this
     * fragment's state.
     */
    public static Spinner typeSpinnerOf(DialpadFragment fragment) {
        return fragment.typeSpinner;
    }

    private boolean onDismissLongClick(View view) {
        updateEmptyState(false);
        return true;
    }

    public static boolean isCallPendingOf(DialpadFragment fragment) {
        return fragment.isCallPending;
    }

    public static boolean isRefreshPendingOf(DialpadFragment fragment) {
        return fragment.isRefreshPending;
    }

    private void onAppBarOffsetChanged(AppBarLayout layout, int offset) {
        appBarExpanded = offset == 0 || offset <= layout.getTotalScrollRange();
    }

    public static DialpadListener listenerOf(DialpadFragment fragment) {
        return fragment.listener;
    }

    public static boolean isKeyboardLockedOf(DialpadFragment fragment) {
        return fragment.keyboardLocked;
    }

    private void onDigitOneClick(View view) {
        playDigit(1);
    }

    public static boolean isSelectionModeOf(DialpadFragment fragment) {
        return fragment.selectionMode;
    }

    private void onDigitTwoClick(View view) {
        playDigit(2);
    }

    public static ShadowLayout addContactLayoutOf(DialpadFragment fragment) {
        return fragment.addContactLayout;
    }

    private void onDigitThreeClick(View view) {
        playDigit(3);
    }

    public static CmDialpadView dialpadViewOf(DialpadFragment fragment) {
        return fragment.dialpadView;
    }

    private void onDigitFourClick(View view) {
        playDigit(4);
    }

    public static CmDigitsEditText digitsEditTextOf(DialpadFragment fragment) {
        return fragment.digitsEditText;
    }

    private void onDigitFiveClick(View view) {
        playDigit(5);
    }

    public static boolean isSearchActiveOf(DialpadFragment fragment) {
        return fragment.searchActive;
    }

    private void onDigitSixClick(View view) {
        playDigit(6);
    }

    public static ShadowLayout bottomPanelOf(DialpadFragment fragment) {
        return fragment.bottomPanel;
    }

    private void onDigitSevenClick(View view) {
        playDigit(7);
    }

    public static boolean isClearingDigitsOf(DialpadFragment fragment) {
        return fragment.clearingDigits;
    }

    private void onDigitEightClick(View view) {
        playDigit(8);
    }

    public static String digitsOf(DialpadFragment fragment) {
        return fragment.digits;
    }

    private void onGraphSegmentClick(GraphSegment segment, DayCallStats stats) {
        showTooltip(segment, stats);
    }

    public static TextView emptyViewOf(DialpadFragment fragment) {
        return fragment.emptyView;
    }

    public static ContactsAdapter contactsAdapterOf(DialpadFragment fragment) {
        return fragment.contactsAdapter;
    }

    public static CallHistoryAdapter3 historyAdapterOf(DialpadFragment fragment) {
        return fragment.historyAdapter;
    }

    public static CustomRecyclerView recyclerViewOf(DialpadFragment fragment) {
        return fragment.recyclerView;
    }

    public static LinearLayout contentLayoutOf(DialpadFragment fragment) {
        return fragment.contentLayout;
    }

    public static CustomListView listViewOf(DialpadFragment fragment) {
        return fragment.listView;
    }

    public static LinearLayout contactListLayoutOf(DialpadFragment fragment) {
        return fragment.contactListLayout;
    }

    public static DialpadSearchAdapter searchAdapterOf(DialpadFragment fragment) {
        return fragment.searchAdapter;
    }

    public static boolean isAnimatedOf(DialpadFragment fragment) {
        return fragment.animated;
    }

    public static ProgressBar loadingBarOf(DialpadFragment fragment) {
        return fragment.loadingBar;
    }

    public static MatrixCursor historyCursorOf(DialpadFragment fragment) {
        return fragment.historyCursor;
    }

    public static MatrixCursor contactCursorOf(DialpadFragment fragment) {
        return fragment.contactCursor;
    }

    public static MatrixCursor contactsCursorOf(DialpadFragment fragment) {
        return fragment.contactsCursor;
    }

    public static Spinner daysSpinnerOf(DialpadFragment fragment) {
        return fragment.daysSpinner;
    }

    public static boolean isHistoryLoaderStartedOf(DialpadFragment fragment) {
        return fragment.historyLoaderStarted;
    }

    public static String searchTextOf(DialpadFragment fragment) {
        return fragment.searchText;
    }

    public static EditText searchEditOf(DialpadFragment fragment) {
        return fragment.searchEdit;
    }

    public static String pendingNumberOf(DialpadFragment fragment) {
        return fragment.pendingNumber;
    }

    private void endAnimationOnOpen() {
        animating = false;
    }

    public static boolean isShowContactListOf(DialpadFragment fragment) {
        return fragment.showContactList;
    }

    private void endAnimationOnClose() {
        animating = false;
    }

    public static void setForceReloadOf(DialpadFragment fragment, boolean forceReload) {
        fragment.forceReload = forceReload;
    }

    private void endAnimationOnExpand() {
        animating = false;
    }

    public static void setSelectedTypeIndexOf(DialpadFragment fragment, int selectedTypeIndex) {
        fragment.selectedTypeIndex = selectedTypeIndex;
    }

    private void endAnimationOnCollapse() {
        animating = false;
    }

    public static void setCallPendingOf(DialpadFragment fragment, boolean isCallPending) {
        fragment.isCallPending = isCallPending;
    }

    public static void setRefreshPendingOf(DialpadFragment fragment, boolean isRefreshPending) {
        fragment.isRefreshPending = isRefreshPending;
    }

    public static void setKeyboardLockedOf(DialpadFragment fragment, boolean z) {
        fragment.keyboardLocked = z;
    }

    public static void setSelectionModeOf(DialpadFragment fragment, boolean z) {
        fragment.selectionMode = z;
    }

    public static void setDaysRangeOf(DialpadFragment fragment, int daysRange) {
        fragment.daysRange = daysRange;
    }

    public static void setAnimatedOf(DialpadFragment fragment, boolean animated) {
        fragment.animated = animated;
    }

    private void onRefreshClick(View view) {
        refreshLayout();
    }

    public static void setHistoryCursorOf(DialpadFragment fragment, MatrixCursor cursor) {
        fragment.historyCursor = cursor;
    }

    private void onSearchClearClick(View view) {
        searchEdit.setText("");
    }

    public static void setContactCursorOf(DialpadFragment fragment, MatrixCursor cursor) {
        fragment.contactCursor = cursor;
    }

    public static void setContactsCursorOf(DialpadFragment fragment, MatrixCursor cursor) {
        fragment.contactsCursor = cursor;
    }

    public static void setHistoryLoaderStartedOf(DialpadFragment fragment, boolean historyLoaderStarted) {
        fragment.historyLoaderStarted = historyLoaderStarted;
    }

    public static void setSearchTextOf(DialpadFragment fragment, String searchText) {
        fragment.searchText = searchText;
    }

    public static void setPendingNumberOf(DialpadFragment fragment, String pendingNumber) {
        fragment.pendingNumber = pendingNumber;
    }

    public static void reloadPanelsDataOf(DialpadFragment fragment) {
        fragment.reloadPanelsData();
    }

    private void onDigitZeroClick(View view) {
        playDigit(0);
    }

    public static boolean isForceReloadOf(DialpadFragment fragment) {
        return fragment.forceReload;
    }

    public static void reloadContactListDataOf(DialpadFragment fragment) {
        fragment.reloadContactListData();
    }

    /**
     * A long press on zero enters '+' instead of a digit, with no tone.
     */
    private boolean onDigitZeroLongClick(View view) {
        appendDigit('+');
        return true;
    }

    public static z3.a_2.a_3 contactsLoaderCallbacksOf(DialpadFragment fragment) {
        return fragment.contactsLoaderCallbacks;
    }

    public static void reloadPrimaryDataOf(DialpadFragment fragment) {
        fragment.reloadPrimaryData();
    }

    private void onDigitNineClick(View view) {
        playDigit(9);
    }

    public static z3.a_2.a_3 historyLoaderCallbacksOf(DialpadFragment fragment) {
        return fragment.historyLoaderCallbacks;
    }

    private void onStarClick(View view) {
        appendDigit('*');
    }

    public static int selectedTypeIndexOf(DialpadFragment fragment) {
        return fragment.selectedTypeIndex;
    }

    private void onPoundClick(View view) {
        appendDigit('#');
    }

    public static ImageView clearIconOf(DialpadFragment fragment) {
        return fragment.clearIcon;
    }

    private void onDeleteClick(View view) {
        deleteDigit();
    }

    public CustomListView getListView() {
        return listView;
    }

    public DialpadSearchAdapter getSearchAdapter() {
        return searchAdapter;
    }

    public ShadowLayout getAddContactLayout() {
        return addContactLayout;
    }

    public String getDigits() {
        return digits;
    }

    @Override
    public boolean shouldClampPrescrollOffset() {
        // Clamps only while the app bar counts as expanded and setAppBarScrollEnabled(false) has
        // turned off the list's nested scrolling.
        return appBarExpanded && !recyclerView.isNestedScrollingEnabled();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public boolean isSearchActive() {
        return searchActive;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void markRefreshPending() {
        isRefreshPending = true;
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    public void setSelectionMode(boolean z) {
        selectionMode = z;
    }

    public void setSearchActive(boolean z) {
        searchActive = z;
    }

    /**
     * Callbacks to the host. onDataChanged fires on every resume unless skipResumeRefresh is set.
     */
    public interface DialpadListener {
        void onDismiss();

        void onDataChanged();

        void onListScrolled(int position, int offset, boolean expanded);

        void onCountChanged(int count);
    }
}
