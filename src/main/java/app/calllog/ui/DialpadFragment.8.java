package app.calllog.ui;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.c1_2;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.skydoves.balloon.Balloon;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.MainActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dialpad.CmDialpadView;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dialpad.CmDigitsEditText;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dialpad.graph.GraphController;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.widget.CustomListView;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.widget.CustomRecyclerView;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.widget.ShadowLayout;

import accounts.AccountStore;

import base.BaseFragment;
import app.call.PhoneNumberHelper;
import app.call.ShareRecordingTask;
import compat.ColorCompat;
import format.AsYouTypeFormatter;
import logging.Logger;
import sim.SimManager;
import fk.b_2;
import fk.c_2;
import fk.e_2;

public class DialpadFragment extends BaseFragment implements
        View.OnTouchListener,
        AdapterView.OnItemClickListener, View.OnClickListener, View.OnLongClickListener,
        ShareRecordingTask.ShareListener, ViewPager.j_2, CustomRecyclerView.OnClampPrescrollOffsetListener, c1_2.c_2 {

    public static boolean isRunning;

    public TextView emptyView;
    public Spinner typeSpinner;
    public TextView callCountText;
    public RelativeLayout daysSpinnerLayout;
    public TextView emptyMessageText;
    public RelativeLayout footerLayout;
    public LinearLayout contentLayout;
    public RelativeLayout bottomBar;
    public LinearLayout footerContainer;
    public EditText searchEdit;
    public LinearLayout contentLayout2;
    public ShadowLayout btnShowGraphSl;
    public LinearLayout searchLayout;
    public ShadowLayout bottomPanel;
    public LinearLayout contentLayout3;
    public ShadowLayout btnHideGraphSl;
    public ImageButton deleteButton;
    public ShadowLayout callShadow;
    public ProgressBar loadingBar;
    public ShadowLayout actionShadow;
    public ProgressBar footerProgress;
    public ShadowLayout addContactLayout;
    public FrameLayout btnShowGraph;
    public ShadowLayout cardShadowSeven;
    public FrameLayout btnHideGraph;
    public ShadowLayout btnSelectAllSl;
    public FrameLayout actionButtonsGap;
    public ShadowLayout bottomSheetShadow;
    public FrameLayout btnSearch;
    public FrameLayout filterButtonOne;
    public FrameLayout filterButtonTwo;
    public FrameLayout selectAllButton;
    public MatrixCursor historyCursor;
    public FrameLayout bannerFrame;
    public MatrixCursor contactCursor;
    public ImageView btnShowGraphIcon;
    public MatrixCursor contactsCursor;
    public ImageView backIcon;
    public ImageView btnHideGraphIcon;
    public ImageView accentIcon;
    public CmDialpadView dialpadView;
    public ImageView addIcon;
    public ImageView searchIcon;
    public ImageView avatarIcon;
    public AccountStore gestureHandler;
    public ViewPager viewPager;
    public GraphController graphAdapter;
    public Balloon.Builder balloon;
    public String[] tabTitles;
    public CmDigitsEditText digitsEditText;

    /** The digit number formatter for the current locale and country code. */
    public AsYouTypeFormatter numberFormatter;

    public DialpadListener listener;
    public AppBarLayout appBar;
    public CollapsingToolbarLayout collapsingToolbar;
    public CustomListView listView;
    public ContactsAdapter callHistoryAdapter;
    public CustomRecyclerView recyclerView;
    public ImageView clearIcon;
    public ImageView btnSelectAllIcon;
    public Spinner daysSpinner;

    public String digits = "";

    /** The country code used for dialpad and number formatting. */
    public String countryCode = "US";

    public boolean formatAsYouType = true;
    public boolean enableStar = true;
    public boolean enablePound = true;
    public boolean enablePlus = true;
    public boolean cursorVisible = false;
    public boolean isDialpadHidden = false;
    public boolean showContactList = false;
    public boolean inputCleared = false;
    public boolean clearingDigits = false;
    public boolean daysInitialized = false;
    public boolean isCallPending = false;
    public boolean animating = false;

    public final View.OnClickListener keyClickListener;
    public final View.OnLongClickListener keyLongClickListener;
    public final View.OnClickListener actionClickListener;
    public final View.OnClickListener menuClickListener;
    public final View.OnClickListener searchClearListener;
    public final TextWatcher searchTextWatcher;
    public final View.OnFocusChangeListener searchFocusListener;
    public final View.OnTouchListener searchTouchListener;
    public final AdapterView.OnItemSelectedListener filterItemListener;
    public final View.OnClickListener hideGraphClickListener;
    public final View.OnClickListener headerClickListener;
    public final View.OnClickListener fabClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Saved state takes precedence. The fragment arguments are read only when there is none,
        // so both must use the same extra keys.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        if (savedInstanceState != null) {
            // Unlike the flags below, the region falls back to the literal "US" and not to the
            // current field value.
            countryCode = savedInstanceState.getString("EXTRA_REGION_CODE", "US");
            // Each flag falls back to its field initializer when the key is missing. That means
            // formatting, star, pound and plus are on, and the cursor is hidden.
            formatAsYouType = savedInstanceState.getBoolean("EXTRA_FORMAT_AS_YOU_TYPE", formatAsYouType);
            enableStar = savedInstanceState.getBoolean("EXTRA_ENABLE_STAR", enableStar);
            enablePound = savedInstanceState.getBoolean("EXTRA_ENABLE_POUND", enablePound);
            enablePlus = savedInstanceState.getBoolean("EXTRA_ENABLE_PLUS", enablePlus);
            cursorVisible = savedInstanceState.getBoolean("EXTRA_CURSOR_VISIBLE", cursorVisible);

            // When the key is absent, the contact list is not shown by default.
            showContactList = savedInstanceState.getBoolean("SHOW_CONTACT_LIST", showContactList);

        }

        final Context context = getActivity();
        final Resources resources = getResources();
        final View fragmentView = inflater.inflate(R.layout.dialpad_fragment, container,
                false);

        dialpadView = (CmDialpadView) fragmentView.findViewById(R.id.dialpad_view);
        dialpadView.setShowVoicemailButton(false);

        digitsEditText = (CmDigitsEditText) fragmentView.findViewById(R.id.digits);

        AccessibilityManager am = (AccessibilityManager) getContext()
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (am.isEnabled()) {
            // The text view must be selected to send accessibility events.
            digitsEditText.setSelected(true);
        }

        // The cursor is shown only when EXTRA_CURSOR_VISIBLE was set; by default it stays hidden.
        digitsEditText.setCursorVisible(cursorVisible);

        dialpadView.findViewById(R.id.zero).setOnClickListener(view -> onKeyZeroClick(view));

        // Plus can only be entered by long-pressing zero, and only when plus is enabled. Otherwise
        // zero has no long-press action.
        if (enablePlus) {
            dialpadView.findViewById(R.id.zero).setOnLongClickListener(view -> onPlusClick(view));
        }

        dialpadView.findViewById(R.id.one).setOnClickListener(view -> onKeyOneClick(view));
        dialpadView.findViewById(R.id.two).setOnClickListener(view -> onKeyTwoClick(view));
        dialpadView.findViewById(R.id.three).setOnClickListener(view -> onKeyThreeClick(view));
        dialpadView.findViewById(R.id.four).setOnClickListener(view -> onKeyFourClick(view));
        dialpadView.findViewById(R.id.five).setOnClickListener(view -> onKeyFiveClick(view));
        dialpadView.findViewById(R.id.six).setOnClickListener(view -> onKeySixClick(view));
        dialpadView.findViewById(R.id.seven).setOnClickListener(view -> onKeySevenClick(view));
        dialpadView.findViewById(R.id.eight).setOnClickListener(view -> onKeyEightClick(view));
        dialpadView.findViewById(R.id.nine).setOnClickListener(view -> onKeyNineClick(view));

        // A disabled star or pound key is set to GONE, so it takes up no space in the layout, not
        // just left without a listener.
        if (enableStar) {
            dialpadView.findViewById(R.id.star).setOnClickListener(view -> onStarClick(view));
        } else {
            dialpadView.findViewById(R.id.star).setVisibility(View.GONE);
        }

        if (enablePound) {
            dialpadView.findViewById(R.id.pound).setOnClickListener(view -> onPoundClick(view));
        } else {
            dialpadView.findViewById(R.id.pound).setVisibility(View.GONE);
        }

        deleteButton = (ImageButton) fragmentView.findViewById(R.id.deleteButton);
        this.deleteButton.setOnClickListener(view -> {
            onBackspaceClick(view);
        });
        this.deleteButton.setOnLongClickListener(view -> onOverlayLongClick(view));
        animateView(deleteButton, false, null);
        // When formatting is off, an empty region is passed, so the formatter is not bound to
        // countryCode.
        numberFormatter = PhoneNumberHelper.getPhoneUtil(context)
                .getAsYouTypeFormatter(formatAsYouType ? countryCode : "");

        fragmentView.findViewById(R.id.fab_ok).setOnClickListener(keyClickListener);
        // The long-press action on the call button is wired only when more than one SIM is
        // reported.
        if (SimManager.get(context).hasMultipleSims()) {
            fragmentView.findViewById(R.id.fab_ok).setOnLongClickListener(keyLongClickListener);
        }

        digitsEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit reloads the contact list unless digits are being cleared. Text
                // changes made while clearingDigits is set never trigger a reload.
                if (!DialpadFragment.isClearingDigits(DialpadFragment.this)) {
                    DialpadFragment.reloadContactList(DialpadFragment.this);
                }
            }
        });

        bottomSheetShadow = (ShadowLayout) fragmentView.findViewById(R.id.dialpad_container_sl);

        FrameLayout hideDialpadLayout = (FrameLayout) fragmentView.findViewById(R.id.hide_dialpad_layout);
        hideDialpadLayout.setOnClickListener(v -> onHomeClicked(v));

        // This id comes from a different R class. The null check keeps a layout without this view
        // from crashing here.
        loadingBar = (ProgressBar) fragmentView.findViewById(com.applovin.mediation.adapters.facebook.R.id.progressBar);
        if (loadingBar != null) {
            loadingBar.setVisibility(View.VISIBLE);
        }

        listView = (CustomListView)fragmentView.findViewById(R.id.contact_list);
        // Inflated with a null parent, so the root layout params of the footer are not applied at
        // this point.
        footerContainer = (LinearLayout) inflater.inflate(R.layout.dialpad_contact_list_footer_item, null);

        recyclerView = fragmentView.findViewById(R.id.call_history);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(null);
        recyclerView.setOnClampPrescrollOffsetListener(this);

        emptyView = fragmentView.findViewById(R.id.call_history_empty);

        contentLayout = (LinearLayout) fragmentView.findViewById(R.id.call_history_toolbar);


        // Uses the application context, so the store holds no reference to the hosting activity.
        gestureHandler = new AccountStore(context.getApplicationContext(), swipeListener);
        dialpadView.setOnTouchListener(this);

        hideSearchBar(false);

        viewPager = fragmentView.findViewById(R.id.graph_pager);
        viewPager.b(this);

        footerProgress = fragmentView.findViewById(R.id.progressBarGraph);
        // Shown at creation; the graph data is not loaded in this method.
        if (footerProgress != null) {
            footerProgress.setVisibility(View.VISIBLE);
        }

        callCountText = fragmentView.findViewById(R.id.calls_for_graph_days);
        // INVISIBLE rather than GONE, so the text keeps its space while hidden.
        callCountText.setVisibility(View.INVISIBLE);

        contentLayout2 = fragmentView.findViewById(R.id.graph_top_layout);
        // GONE, so the graph header takes no space until it is shown.
        contentLayout2.setVisibility(View.GONE);

        btnHideGraph = fragmentView.findViewById(R.id.btn_hide_graph);
        btnHideGraph.setOnClickListener(hideGraphClickListener);

        btnHideGraphIcon = fragmentView.findViewById(R.id.btn_hide_graph_icon);

        btnHideGraphSl = fragmentView.findViewById(R.id.btn_hide_graph_sl);

        btnShowGraph = fragmentView.findViewById(R.id.btn_show_graph);
        btnShowGraph.setOnClickListener(headerClickListener);

        btnShowGraphIcon = fragmentView.findViewById(R.id.btn_show_graph_icon);

        btnShowGraphSl = fragmentView.findViewById(R.id.btn_show_graph_sl);

        emptyMessageText = fragmentView.findViewById(R.id.graph_current_month);

        callShadow = fragmentView.findViewById(R.id.graph_bg_sl);

        footerLayout = fragmentView.findViewById(R.id.graph_bg_rl);

        bottomBar = fragmentView.findViewById(R.id.call_log_type_spinner_layout);

        typeSpinner = fragmentView.findViewById(R.id.call_log_type_spinner);
        // Reset on each view creation, before the spinner listener is attached and the spinner is
        // updated, so nothing from an earlier view carries over.
        isCallPending = false;

        typeSpinner.setOnItemSelectedListener(filterSelectedListener);

        updateTypeSpinner();

        accentIcon = fragmentView.findViewById(R.id.call_log_type_icon);

        addIcon = fragmentView.findViewById(R.id.call_log_type_arrow);

        actionShadow = fragmentView.findViewById(R.id.call_log_type_spinner_sl);

        actionButtonsGap = fragmentView.findViewById(R.id.action_buttons_gap);

        btnSearch = fragmentView.findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(actionClickListener);

        searchIcon = fragmentView.findViewById(R.id.btn_search_icon);

        addContactLayout = fragmentView.findViewById(R.id.btn_search_sl);

        searchLayout = fragmentView.findViewById(R.id.search_layout);

        cardShadowSeven = fragmentView.findViewById(R.id.search_layout_sl);

        filterButtonOne = fragmentView.findViewById(R.id.search_back);
        filterButtonOne.setOnClickListener(menuClickListener);

        avatarIcon = fragmentView.findViewById(R.id.search_back_icon);

        searchEdit = fragmentView.findViewById(R.id.search_edit);
        searchEdit.addTextChangedListener(searchTextWatcher);
        searchEdit.setOnFocusChangeListener(searchFocusListener);
        searchEdit.setOnTouchListener(searchTouchListener);

        filterButtonTwo = fragmentView.findViewById(R.id.search_clear);
        filterButtonTwo.setOnClickListener(searchClearListener);

        clearIcon = fragmentView.findViewById(R.id.search_clear_icon);

        selectAllButton = fragmentView.findViewById(R.id.btn_select_all);
        selectAllButton.setOnClickListener(fabClickListener);

        btnSelectAllIcon = fragmentView.findViewById(R.id.btn_select_all_icon);

        btnSelectAllSl = fragmentView.findViewById(R.id.btn_select_all_sl);

        appBar = fragmentView.findViewById(R.id.app_bar_layout);

        // The behavior is set in code, and the params are written back to the view so the change
        // takes effect.
        CoordinatorLayout.LayoutParams params1 = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
        params1.setBehavior(new AppBarLayout.Behavior());
        appBar.setLayoutParams(params1);
        appBar.d((appBarLayout, i) -> updateAppBarState(appBarLayout, i));

        daysSpinner = fragmentView.findViewById(R.id.number_of_days_spinner);
        // The day options are 7 and 14, each formatted through the number_of_days string.
        tabTitles = new String[]{
                getString(R.string.number_of_days, 7),
                getString(R.string.number_of_days, 14),
        };
        // Reset before the listener is attached and updateDaysSpinner runs, for the same reason as
        // isCallPending above.
        daysInitialized = false;

        daysSpinner.setOnItemSelectedListener(filterItemListener);
        updateDaysSpinner();

        backIcon = fragmentView.findViewById(R.id.number_of_days_spinner_arrow);
        bottomPanel = fragmentView.findViewById(R.id.number_of_days_spinner_sl);

        daysSpinnerLayout = fragmentView.findViewById(R.id.number_of_days_spinner_rl);

        contentLayout3 = fragmentView.findViewById(R.id.graph_title_layout);

        updateLayout(context);

        collapsingToolbar = fragmentView.findViewById(R.id.collapsing_toolbar_layout);

        bannerFrame = fragmentView.findViewById(R.id.dialpad_fragment_bg);
        applyTheme(false);

        balloon = new Balloon.Builder(context)
                .f(resources.getInteger(R.integer.graph_tooltip_arrow_size))
                .c(b_2.ALIGN_FIXED)
                .e(c_2.ALIGN_ANCHOR)
                .o(Integer.MIN_VALUE)
                .k(Integer.MIN_VALUE)
                .i(resources.getInteger(R.integer.graph_tooltip_corner_radius))
                .g(ColorCompat.getColor(context, R.color.white))
                .h(e_2.OVERSHOOT)
                .m(this)
                .n(() -> {
                    refreshCurrentPage();
                });

        refreshViews(false);
        return fragmentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each cursor is closed in its own try block. A failure closing one does not stop the
        // others from being closed, and errors are only logged.
        try {
            // The isClosed check skips cursors that were already closed.
            if (contactCursor != null && !contactCursor.isClosed()) {
                contactCursor.close();
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
        
        try {
            if (contactsCursor != null && !contactsCursor.isClosed()) {
                contactsCursor.close();
            }
        } catch (Exception e) {
            Logger.logError(e);
        }

        try {
            if (historyCursor != null && !historyCursor.isClosed()) {
                historyCursor.close();
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Keeps the digits watcher from reloading the list while the picked number is filled in.
        clearingDigits = true;

        String num;
        // The row is read from the adapter cursor at the clicked position, which assumes list
        // positions match cursor rows.
        Cursor cursor = callHistoryAdapter.getCursor();
        cursor.moveToPosition(position);
        // Column 4 of the adapter cursor holds the number for the picked row.
        num = cursor.getString(4);

        inputCleared = true;
        digits = num;


        if (callHistoryAdapter != null) {
            callHistoryAdapter.setQuery(digits);
        }

        String number = digits;
        // The number is converted to E.164 before it is displayed. digits and the adapter query
        // keep the raw value from the row, so the shown text can differ from digits.
        number = PhoneNumberHelper.formatNumberE164(getActivity(), number);

        // A new formatter is built for each pick, so state left by earlier typing does not carry
        // into the new number. This one always uses countryCode, unlike the one built in
        // onCreateView.
        numberFormatter = PhoneNumberHelper.getPhoneUtil(getActivity())
                .getAsYouTypeFormatter(countryCode);

        if (formatAsYouType) {
            updateFormattedDigits(number);
        } else {
            digitsEditText.setText(number);
        }
        // Moves the caret to the end of the shown number. If the text is null, the position falls
        // back to 0.
        digitsEditText.setSelection(digitsEditText.getText() != null ?
                digitsEditText.getText().length() : 0);

        getLoaderManager().e(2, null,
                recentsLoaderCallbacks);

        // Reopens the dialpad only when its container is GONE. The hidden flag and the activity's
        // dialpad button are updated before the sheet is shown.
        if (bottomSheetShadow != null && bottomSheetShadow.getVisibility() == View.GONE) {
            isDialpadHidden = true;

            FragmentActivity activity = getActivity();
            // Only a MainActivity host has its dialpad button hidden; any other host skips this
            // step.
            if(activity instanceof MainActivity) {
                ((MainActivity) activity).hideDialpadButton();
            }

            showBottomSheet(true);
        }

        // Cleared only after the text and selection are set, so later typing reloads the contact
        // list again.
        clearingDigits = false;
    }
}
