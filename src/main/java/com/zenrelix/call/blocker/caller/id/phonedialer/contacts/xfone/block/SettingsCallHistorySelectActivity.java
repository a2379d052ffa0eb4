/*
 * Lets the user pick call log entries to add to a block list, whose type arrives as the intent
 * extra "list_type_key". Loader 0 builds a MatrixCursor through CallLogCursorLoader from the
 * current search text and call-type index, and the result is swapped into CallHistoryAdapter. The
 * selection lives in the shared list returned by BlockListHolder.getInstance().getBlockedItems(),
 * and updateSelectionUi derives the title count and Done button visibility from that list's size.
 * Changing the filter clears the selection and restarts the loader. Done normalises the selected
 * numbers, removes duplicates, hands them to ContactSettingsUpdater on ThreadPools and finishes.
 * Each resume is gated by PinLockUtils.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.block;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.PinEntryActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.ContactSettingsUpdater;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history.CallLogCursorLoader;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.widget.CustomListView;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.widget.ShadowLayout;

import app.call.PhoneNumberHelper;
import app.call.ProgressDialogFragment;
import app.call.ThreadPools;

import app.callblock.BlockListHolder;

import app.calls.PinLockUtils;

import logging.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Also serves as the View.OnClickListener for rows: it is passed to CallHistoryAdapter's
 * constructor, and onClick expects the clicked view to carry a CallHistoryViewHolder as its tag.
 */
public class SettingsCallHistorySelectActivity extends AppCompatActivity implements View.OnClickListener {
    // UI elements
    public LinearLayout container;
    public ImageButton backButton;
    public LinearLayout titleLayout;
    public TextView titleText;
    public AppCompatButton doneButton;

    public Spinner typeSpinner;
    public RelativeLayout spinnerLayout;
    public ShadowLayout typeSpinnerShadow;
    /**
     * False until the spinner's first onItemSelected callback, which only sets it to true. That
     * first callback comes from the initial setup rather than the user, and loader 0 is already
     * being started by onCreate, so reloading there would be wasted work.
     */
    public boolean spinnerReady = false;
    public ImageView typeIcon;
    public ImageView typeArrow;
    public FrameLayout actionButtonsGap;

    public FrameLayout searchButton;
    public ShadowLayout searchButtonShadow;
    public ImageView searchIcon;

    public LinearLayout searchLayout;
    public ShadowLayout searchLayoutShadow;
    public FrameLayout searchBackButton;
    public ImageView searchBackIcon;
    public EditText searchEdit;
    public FrameLayout searchClearButton;
    public ImageView searchClearIcon;

    public FrameLayout selectAllButton;
    public ImageView selectAllIcon;
    public ShadowLayout selectAllShadow;

    public TextView emptyText;
    public CustomListView callHistoryList;
    public ProgressBar progressBar;

    public CallHistoryAdapter callHistoryAdapter;
    /**
     * The cursor from the most recent load. Older cursors are closed when they are swapped out of
     * the adapter, and this one is closed in onDestroy.
     */
    public MatrixCursor cursor;

    // Selected call log type (position in the type spinner)
    public int selectedTypeIndex = 0;
    // Search query
    public String searchQuery = "";
    // Last search query (used for filtering when typing in search field)
    public String lastQuery = "";

    /**
     * Stays null when the intent has no extras. It is only read in onDoneClick, where it is passed
     * unchanged to ContactSettingsUpdater.
     */
    public BlockSettings.BlockType listType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_call_history_select_activity);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            listType = (BlockSettings.BlockType) extras.getSerializable("list_type_key");
        }

        // The adapter is created before any load is started, because onLoadFinished swaps cursors
        // into it and attaches it to the list.
        callHistoryAdapter = new CallHistoryAdapter(this, this);

        callHistoryList = findViewById(R.id.call_history);
        callHistoryList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Any state other than 0 (SCROLL_STATE_IDLE) means a touch scroll or fling has
                // begun, so the soft keyboard is dismissed to give the list room.
                if (i != 0) {
                    hideKeyboard();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });

        progressBar = findViewById(R.id.progressBar);
        if (progressBar != null) {
            // Shown until the first onLoadFinished, which hides it whether or not rows came back.
            progressBar.setVisibility(View.VISIBLE);
        }

        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this::onBackClick);

        titleText = findViewById(R.id.title_text);
        titleLayout = findViewById(R.id.title);

        doneButton = findViewById(R.id.btn_done);
        doneButton.setOnClickListener(doneClickListener);

        // Initialize type spinner.
        spinnerLayout = findViewById(R.id.call_log_type_spinner_layout);
        typeSpinner = findViewById(R.id.call_log_type_spinner);
        // Reset before the listener is attached, so the callback triggered by setupTypeSpinner's
        // setSelection is the one that gets swallowed.
        spinnerReady = false;
        typeSpinner.setOnItemSelectedListener(typeSelectedListener);
        setupTypeSpinner();

        typeIcon = findViewById(R.id.call_log_type_icon);
        typeArrow = findViewById(R.id.call_log_type_arrow);
        typeSpinnerShadow = findViewById(R.id.call_log_type_spinner_sl);
        actionButtonsGap = findViewById(R.id.action_buttons_gap);

        searchButton = findViewById(R.id.btn_search);
        searchButton.setOnClickListener(searchClickListener);
        searchIcon = findViewById(R.id.btn_search_icon);
        searchButtonShadow = findViewById(R.id.btn_search_sl);

        searchLayout = findViewById(R.id.search_layout);
        searchLayoutShadow = findViewById(R.id.search_layout_sl);
        searchBackButton = findViewById(R.id.search_back);
        searchBackButton.setOnClickListener(searchBackClickListener);
        searchBackIcon = findViewById(R.id.search_back_icon);
        searchEdit = findViewById(R.id.search_edit);
        searchEdit.addTextChangedListener(searchTextWatcher);
        searchClearButton = findViewById(R.id.search_clear);
        searchClearButton.setOnClickListener(searchClearClickListener);
        searchClearIcon = findViewById(R.id.search_clear_icon);

        selectAllButton = findViewById(R.id.btn_select_all);
        selectAllButton.setOnClickListener(selectAllClickListener);
        selectAllIcon = findViewById(R.id.btn_select_all_icon);
        selectAllShadow = findViewById(R.id.btn_select_all_sl);

        emptyText = findViewById(R.id.call_history_empty);
        container = findViewById(R.id.container);

        // Runs after every findViewById, because applyTheme skips any view reference that is still
        // null.
        applyTheme();

        // Start the loader
        getSupportLoaderManager().initLoader(0, null, loaderCallbacks);
    }

    public final View.OnClickListener doneClickListener = v -> {
        onDoneClick(v);
    };

    /**
     * The progress dialog is dismissed in this same call, right after the update task is queued,
     * so it does not stay up while ContactSettingsUpdater runs. The activity finishes whether or
     * not the shared list was null.
     */
    private void onDoneClick(View v) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            try {
                ProgressDialogFragment progressDialogFragment = ProgressDialogFragment.newInstance(
                        0,
                        R.string.please_wait,
                        true,
                        false);
                progressDialogFragment.show(fragmentManager, "update_progress_dialog");

            } catch (IllegalStateException e) {
                // ignored
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        ArrayList<CallRecord> listWithData = BlockListHolder.getInstance().getBlockedItems();
        if (listWithData != null) {
            int listSize = listWithData.size();
            ArrayList<String> phoneNumbers = new ArrayList<>();
            // Duplicates collapse only after normalisation. For example, "(555) 123-4567" and
            // "555-123-4567" strip to the same digits, format to the same E.164 string, and yield
            // one entry. The order of phoneNumbers follows HashSet iteration, not the order in
            // which rows were selected.
            Set<String> phoneNumbersSet = new HashSet<>();
            for (int i = 0; i < listSize; i++) {
                CallRecord callItem = listWithData.get(i);
                String number = callItem.getNumber();
                number = PhoneNumberHelper.stripNonDialChars(number);
                number = PhoneNumberHelper.formatNumberE164(SettingsCallHistorySelectActivity.this, number);
                phoneNumbersSet.add(number);
            }
            phoneNumbers.addAll(phoneNumbersSet);
            // ContactSettingsUpdater receives its own ArrayList built from the set, so the shared
            // list is not passed to the background task.
            ThreadPools.execute(new ContactSettingsUpdater(SettingsCallHistorySelectActivity.this, phoneNumbers, listType));
        } else {
            // A missing list is only logged. No update is queued, and the screen still closes
            // below.
            Logger.logException(new NullPointerException("SettingsCallHistoryMultiSelectList.getInstance().getList() returned null"));
        }

        if (fragmentManager != null) {
            // The dialog is looked up by its tag instead of through the local variable, because
            // show may have thrown, in which case no fragment exists and the instanceof check
            // skips dismissal.
            Fragment fragment = fragmentManager.findFragmentByTag("update_progress_dialog");
            if (fragment instanceof ProgressDialogFragment) {
                ((ProgressDialogFragment) fragment).dismiss();
            }
        }
        finish();
    }

    /**
     * Only loader id 0 is used. Each restartLoader call creates a fresh CallLogCursorLoader
     * holding the filter values current at that moment.
     */
    public final LoaderManager.LoaderCallbacks<MatrixCursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<MatrixCursor>() {

        @Override
        public void onLoadFinished(Loader<MatrixCursor> loader, MatrixCursor data) {
            // set the cursor
            cursor = data;

            // Cursors from any other loader id are stored in the field above but never shown.
            if (loader.getId() == 0) {
                // swapCursor hands back the previous cursor without closing it, so it is closed
                // here. The new one stays open because the adapter reads from it.
                Cursor old = callHistoryAdapter.swapCursor(cursor);
                if (old != null) {
                    old.close();
                }

                // The adapter is attached on the first delivery only, so the list has no adapter
                // until data exists. Later loads just swap the cursor.
                if (callHistoryList != null
                        && callHistoryList.getAdapter() == null) {
                    callHistoryList.setAdapter(callHistoryAdapter);
                }

                // The spinner is hidden in both branches. The list and the empty text are never
                // visible at the same time.
                if (callHistoryAdapter.getCount() > 0) {
                    if (emptyText != null) {
                        emptyText.setVisibility(View.GONE);
                    }
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    if (callHistoryList != null) {
                        // Jumps back to the first row, so a new filter or type does not leave the
                        // list scrolled into the old result set.
                        callHistoryList.setSelection(0);
                        callHistoryList.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (callHistoryList != null) {
                        callHistoryList.setVisibility(View.GONE);
                    }
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    if (emptyText != null) {
                        emptyText.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<MatrixCursor> loader) {
            if (loader.getId() == 0) {
                // Swapping in null detaches the adapter from the cursor before the loader discards
                // its data, and the returned cursor is closed here.
                Cursor old = callHistoryAdapter.swapCursor(null);
                if (old != null) {
                    old.close();
                }
            }
        }

        @Override
        public Loader<MatrixCursor> onCreateLoader(int id, Bundle args) {
            // searchQuery and selectedTypeIndex are read only when the loader is created. This is
            // why filter changes call restartLoader: initLoader would reuse the existing loader
            // with its old values.
            if (id == 0) {
                // call history
                return new CallLogCursorLoader(
                        SettingsCallHistorySelectActivity.this,
                        null,
                        searchQuery,
                        selectedTypeIndex,
                        CallLogCursorLoader.Mode.CALL_BLOCKING);
            } else {
                Logger.log("onCreateLoader - incorrect ID provided (" + id + ")");
            }
            // Ids other than 0 are logged and get a null loader.
            return null;
        }
    };

    public final AdapterView.OnItemSelectedListener typeSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (spinnerReady) {
                // Indexes 0 to 6 each set a type icon. Any higher index keeps the previous icon
                // but still triggers a reload.
                selectedTypeIndex = typeSpinner.getSelectedItemPosition();
                switch (selectedTypeIndex) {
                    case 0:
                        typeIcon.setImageResource(R.drawable.agenda);
                        break;
                    case 1:
                        typeIcon.setImageResource(R.drawable.call_received);
                        break;
                    case 2:
                        typeIcon.setImageResource(R.drawable.call_made);
                        break;
                    case 3:
                        typeIcon.setImageResource(R.drawable.call_missed);
                        break;
                    case 4:
                        typeIcon.setImageResource(R.drawable.round_voicemail_black_18);
                        break;
                    case 5:
                        typeIcon.setImageResource(R.drawable.call_rejected);
                        break;
                    case 6:
                        typeIcon.setImageResource(R.drawable.call_blocked);
                        break;
                }
                // Reload the list for the selected type.
                reloadList();
            } else {
                spinnerReady = true;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) { }
    };

    public final View.OnClickListener searchClickListener = v -> {
        onSearchClick(v);
    };

    /**
     * Swaps the toolbar for the search bar by hiding the spinner, the gap and the two button
     * shadows and showing the search shadow. It then focuses the edit field and asks for the
     * keyboard with SHOW_IMPLICIT.
     */
    private void onSearchClick(View v) {
        typeSpinnerShadow.setVisibility(View.GONE);
        actionButtonsGap.setVisibility(View.GONE);
        searchButtonShadow.setVisibility(View.GONE);
        selectAllShadow.setVisibility(View.GONE);
        searchLayoutShadow.setVisibility(View.VISIBLE);
        searchEdit.requestFocus();
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
    }

    public final View.OnClickListener searchBackClickListener = v -> {
        onSearchBackClick(v);
    };

    private void onSearchBackClick(View v) {
        closeSearch();
    }

    public final TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // The query is trimmed, so whitespace alone never triggers a reload. For example,
            // going from "ab" to "ab " trims back to "ab", which equals lastQuery, so nothing
            // happens.
            searchQuery = searchEdit.getText().toString().trim();
            if (!lastQuery.equals(searchQuery)) {
                // While the adapter is null, lastQuery is left unchanged, so the next keystroke
                // compares against the old value and retries.
                if (callHistoryAdapter != null) {
                    lastQuery = searchQuery;
                    callHistoryAdapter.setSearchQuery(searchQuery);
                    // Each change to the query empties the shared selection, so no selected record
                    // survives into a differently filtered list. updateSelectionUi then resets the
                    // title and hides Done.
                    BlockListHolder.getInstance().getBlockedItems().clear();
                    updateSelectionUi();
                    // Unlike reloadList, this keeps the list visible and shows no progress spinner
                    // while typing.
                    getSupportLoaderManager().restartLoader(0, null, loaderCallbacks);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    public final View.OnClickListener searchClearClickListener = v -> onSearchClearClick(v);

    private void onSearchClearClick(View v) {
        // Clearing the text goes through searchTextWatcher, which reloads with an empty query and
        // clears the selection only if the previous query was not already empty.
        searchEdit.setText("");
    }

    public final View.OnClickListener selectAllClickListener = v -> {
        onSelectAllClick(v);
    };

    private void onSelectAllClick(View v) {
        selectAllItems();
    }

    /**
     * Hides the list and shows progress until onLoadFinished decides between the list and the
     * empty text.
     */
    public final void reloadList() {
        // Restart the loader when filter criteria change.
        getSupportLoaderManager().restartLoader(0, null, loaderCallbacks);
        if (callHistoryList != null) {
            callHistoryList.setVisibility(View.GONE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * setText("") runs first so the watcher can restore the unfiltered list. Any failure while
     * toggling views is logged and leaves the layout as it was at that point.
     */
    public final void closeSearch() {
        try {
            searchEdit.setText("");
            hideKeyboard();

            searchLayoutShadow.setVisibility(View.GONE);

            typeSpinnerShadow.setVisibility(View.VISIBLE);
            actionButtonsGap.setVisibility(View.VISIBLE);
            searchButtonShadow.setVisibility(View.VISIBLE);
            selectAllShadow.setVisibility(View.VISIBLE);

        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Rebuilds the shared selection from scratch rather than toggling it, so pressing the button
     * twice gives the same result. Only rows whose column 7 is 0 are added. For example, 5 rows
     * with two nonzero column-7 values yield 3 records. Records made here carry no view holder,
     * unlike those from addCallRecord.
     */
    public final void selectAllItems() {
        try {
            if (callHistoryAdapter == null) {
                return;
            }
            int itemCount = callHistoryAdapter.getCount();
            BlockListHolder.getInstance().getBlockedItems().clear();
            for (int i = 0; i < itemCount; i++) {
                // Each call returns the adapter's cursor positioned at row i, so columns are read
                // straight from it: 2 is the number and 1 the time.
                MatrixCursor cursor = (MatrixCursor) callHistoryList.getItemAtPosition(i);
                if (cursor != null) {
                    int isCallBlocked = cursor.getInt(7);
                    if (isCallBlocked == 0) {
                        CallRecord callRecord = new CallRecord();
                        callRecord.setNumber(cursor.getString(2));
                        callRecord.setTime(cursor.getLong(1));
                        BlockListHolder.getInstance().getBlockedItems().add(callRecord);
                    }
                }
            }
            updateSelectionUi();
            if (callHistoryAdapter != null) {
                callHistoryAdapter.notifyDataSetChanged();
            }
        } catch (Exception ee) {
            Logger.logException(ee);
        }
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * Uses the window token of whichever view currently has focus, and does nothing when no view
     * is focused.
     */
    public final void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // ---------------------------------------------------------------------------
    // Selection on call row click
    @Override
    public void onClick(View v) {
        onRowClick(v);
    }

    /**
     * The row's position comes from the view holder stored in its tag, not from the clicked view
     * itself. Any failure, such as a missing or different tag, is logged and the click is ignored.
     */
    public final void onRowClick(View v) {
        try {
            CallHistoryAdapter.CallHistoryViewHolder viewHolder = (CallHistoryAdapter.CallHistoryViewHolder) v.getTag();
            int position = viewHolder.position;
            MatrixCursor cursor = (MatrixCursor)callHistoryAdapter.getItem(position);
            if (cursor != null) {
                addCallRecord(cursor, viewHolder);
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * The record carries the view holder together with the number (column 2) and time (column 1).
     * Adding or removing it is left to callHistoryAdapter.addSelection, and updateSelectionUi then
     * reads the shared list size.
     */
    public final void addCallRecord(MatrixCursor cursor, CallHistoryAdapter.CallHistoryViewHolder holder) {
        CallRecord callRecord = new CallRecord();
        callRecord.setHolder(holder);
        callRecord.setNumber(cursor.getString(2));
        callRecord.setTime(cursor.getLong(1));
        callHistoryAdapter.addSelection(SettingsCallHistorySelectActivity.this, callRecord);
        updateSelectionUi();
    }

    /**
     * Options come from R.array.call_log_type_options. The initial selection restores
     * selectedTypeIndex, which is 0 on a fresh start.
     */
    public final void setupTypeSpinner() {
        if (typeSpinner != null) {
            ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(
                this,
                R.layout.theme_dark_call_log_type_spinner_item,
                getResources().getStringArray(R.array.call_log_type_options));
            typeSpinner.setAdapter(adapter);
            typeSpinner.setSelection(selectedTypeIndex);
        }
    }

    /**
     * Applies one fixed colour set: a blue title bar, white text and icons, and transparent shadow
     * colours on the toolbar and search shadows.
     */
    public final void applyTheme() {
        int backgroundColor = ContextCompat.getColor(this, R.color.call_history_blue);
        int statusBarColor = ContextCompat.getColor(this, R.color.colorPrimary);
        int textColor = ContextCompat.getColor(this, R.color.white);
        int spinnerColor = ContextCompat.getColor(this, R.color.transparent);
        int selectAllColor = ContextCompat.getColor(this, R.color.white);
        int searchIconColor = ContextCompat.getColor(this, R.color.white);
        int searchEditHintColor = ContextCompat.getColor(this, R.color.white_transparent_80);

        int newUi = getWindow().getDecorView().getSystemUiVisibility();
        // Clearing the light-status-bar flag makes the system draw light status bar icons against
        // the dark colours set here.
        newUi &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        getWindow().getDecorView().setSystemUiVisibility(newUi);

        // SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR exists only from API 26, so navigation bar colouring
        // is limited to O and later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            getWindow().setNavigationBarColor(statusBarColor);
            newUi = getWindow().getDecorView().getSystemUiVisibility();
            newUi &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            getWindow().getDecorView().setSystemUiVisibility(newUi);
        }

        if (container != null) {
            container.setBackgroundColor(statusBarColor);
        }

        if (titleLayout != null) {
            titleLayout.setBackgroundColor(backgroundColor);
        }

        if (backButton != null) {
            backButton.setColorFilter(textColor);
            backButton.setBackgroundResource(R.drawable.selectable_item_round_bg_transparent);
        }

        if (titleText != null) {
            titleText.setTextColor(textColor);
        }

        if (doneButton != null) {
            doneButton.setTextColor(textColor);
            doneButton.setBackgroundResource(R.drawable.theme_dark_selection_done_btn_call_history_bg);
        }

        if (typeSpinnerShadow != null) {
            typeSpinnerShadow.setShadowColor(spinnerColor);
            typeSpinnerShadow.refreshShadow();
        }

        if (typeIcon != null) {
            typeIcon.setColorFilter(selectAllColor);
        }

        if (typeArrow != null) {
            typeArrow.setColorFilter(searchIconColor);
        }

        if (searchButtonShadow != null) {
            searchButtonShadow.setShadowColor(spinnerColor);
            searchButtonShadow.refreshShadow();
        }

        if (selectAllShadow != null) {
            selectAllShadow.setShadowColor(spinnerColor);
            selectAllShadow.refreshShadow();
        }

        if (searchLayoutShadow != null) {
            searchLayoutShadow.setShadowColor(spinnerColor);
            searchLayoutShadow.refreshShadow();
        }

        if (searchBackIcon != null) {
            searchBackIcon.setColorFilter(selectAllColor);
        }

        if (searchEdit != null) {
            searchEdit.setTextColor(selectAllColor);
            searchEdit.setHintTextColor(searchEditHintColor);
        }

        if (searchClearIcon != null) {
            searchClearIcon.setColorFilter(selectAllColor);
        }

        if (emptyText != null) {
            emptyText.setTextColor(textColor);
        }

        if (spinnerLayout != null) {
            spinnerLayout.setBackgroundResource(R.drawable.theme_dark_call_history_type_spinner_bg);
        }

        if (typeSpinner != null) {
            typeSpinner.setPopupBackgroundResource(R.drawable.theme_dark_call_history_type_popup_bg);
        }
        if (searchButton != null) {
            searchButton.setBackgroundResource(R.drawable.theme_dark_call_history_toolbar_btn_bg);
        }
        if (searchIcon != null) {
            searchIcon.setImageResource(R.drawable.theme_dark_search);
        }
        if (selectAllButton != null) {
            selectAllButton.setBackgroundResource(R.drawable.theme_dark_call_history_toolbar_btn_bg);
        }

        if (selectAllIcon != null) {
            selectAllIcon.setImageResource(R.drawable.theme_dark_select_all);
        }
        if (searchLayout != null) {
            searchLayout.setBackgroundResource(R.drawable.theme_dark_search_bg_call_history);
        }
        if (searchBackButton != null) {
            searchBackButton.setBackgroundResource(R.drawable.theme_dark_call_history_toolbar_btn_bg);
        }
        if (searchClearButton != null) {
            searchClearButton.setBackgroundResource(R.drawable.theme_dark_call_history_toolbar_btn_bg);
        }

    }

    /**
     * The 300 ms fade runs only on the transition from GONE. Repeated calls while the button is
     * already visible do not restart the animation.
     */
    public final void showDoneButton() {
        if (doneButton != null) {
            if (doneButton.getVisibility() == View.GONE) {
                doneButton.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn)
                    .duration(300)
                    .playOn(doneButton);
            }
        }
    }

    /**
     * Hides the button immediately, without the fade used when showing it.
     */
    public final void hideDoneButton() {
        if (doneButton != null) {
            if (doneButton.getVisibility() == View.VISIBLE) {
                doneButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The size of the shared list is the only input here. Errors from the holder or the views are
     * logged instead of propagated.
     */
    public final void updateSelectionUi() {
        try {
            setTitleCount(BlockListHolder.getInstance().getBlockedItems().size());
            if (BlockListHolder.getInstance().getBlockedItems().size() > 0) {
                showDoneButton();
            } else {
                hideDoneButton();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * A count of 0 shows the select_logs string. Any other count is formatted into items_selected,
     * for example 3 items.
     */
    public final void setTitleCount(int count) {
        if (titleText != null) {
            if (count == 0) {
                String title = getString(R.string.select_logs);
                titleText.setText(title);
            } else {
                String title = getString(R.string.items_selected, count);
                titleText.setText(title);
            }
        }
    }

    /**
     * Returns true only when the search bar was visible and has now been closed, which lets
     * onBackPressed use up that press.
     */
    public final boolean closeSearchIfOpen() {
        if (searchLayoutShadow != null) {
            if (searchLayoutShadow.getVisibility() == View.VISIBLE) {
                closeSearch();
                return true;
            }
        }
        return false;
    }

    /**
     * Back works in stages: close search, then clear the selection, then leave. For example, with
     * "55" typed and 2 rows selected, the first press closes search and also clears the selection,
     * because emptying the text fires searchTextWatcher. The second press then finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (closeSearchIfOpen()) {
            return;
        }

        if (BlockListHolder.getInstance().getBlockedItems().size() > 0) {
            BlockListHolder.getInstance().getBlockedItems().clear();
            updateSelectionUi();
            if (callHistoryAdapter != null) {
                callHistoryAdapter.notifyDataSetChanged();
            }
        } else {
            try {
                // Exceptions from the default back handling are logged instead of crashing the
                // screen.
                super.onBackPressed();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // This is the cursor from the last load; earlier ones were closed when they were
            // swapped out. Through a configuration change the loader stays and delivers it again.
            if (!isChangingConfigurations() && cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume asks PinLockUtils whether a PIN is needed. If so, the PIN screen is started
        // and this activity finishes. Otherwise the lock timeout is reset.
        if (PinLockUtils.shouldRequirePin(getApplicationContext())) {
            Intent i = new Intent(this, PinEntryActivity.class);
            startActivity(i);
            finish();
        } else {
            PinLockUtils.resetTimeout();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Called on every pause, including when the PIN screen launched from onResume takes over.
        PinLockUtils.markUnlocked();
    }

}
