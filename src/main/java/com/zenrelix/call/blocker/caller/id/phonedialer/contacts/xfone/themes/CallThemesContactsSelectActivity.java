/*
 * Lets the user pick contacts to receive the call theme passed in the "theme_object" extra. A
 * ContactSearchLoader with id 1 supplies a MatrixCursor of contacts filtered by the search text.
 * Each change of the query restarts it, and onLoadFinished swaps the cursor into
 * CallThemesContactsAdapter and switches between the list, the empty view and the progress bar.
 * Tapping a row builds a ThemeItem from that cursor row and toggles it in the adapter. The assign
 * button compares the shared ThemeItemStore and ContactCache singletons and hands the resulting
 * ContactAssignment list to ContactSettingsUpdater on a thread pool. Cancel and back refill
 * ThemeItemStore from ContactCache.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.themes;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.lorberex.ContactAssignment;
import app.lorberex.ContactCache;
import app.lorberex.ThemeItem;
import app.lorberex.ThemeItemStore;

import app.call.LocaleUtil;
import app.call.PhoneNumberHelper;
import app.call.ProgressDialogFragment;
import app.call.ThreadPools;

import app.calls.PinLockUtils;

import app.contacts.ContactSearchLoader;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.PinEntryActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex.LorbeRex;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.ContactSettingsUpdater;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.widget.indexablelistview.IndexableListView;

import logging.Logger;

import org.parceler.Parcels;

import indexscroller.SectionIndexStyle;

import java.util.ArrayList;

public class CallThemesContactsSelectActivity extends AppCompatActivity
        implements LoaderManager.LoaderCallbacks<MatrixCursor>, View.OnClickListener {

    /**
     * Trimmed search text, which onCreateLoader reads when the loader is restarted.
     */
    public String currentQuery = "";
    /**
     * The query that last caused a reload. Comparing against it skips reloads for edits that only
     * change surrounding whitespace.
     */
    public String lastQuery = "";
    public CallThemesContactsAdapter contactsAdapter;
    public IndexableListView listView;
    public TextView emptyView;
    /**
     * The latest cursor delivered by the loader, closed in onDestroy.
     */
    public MatrixCursor cursor;
    public EditText searchEditText;
    public ProgressBar progressBar;
    /**
     * Stays null when the intent has no extras.
     */
    public LorbeRex theme = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so any exit other than the assign button reports a cancel.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.call_themes_contacts_select_activity);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            theme = Parcels.unwrap(bundle.getParcelable("theme_object"));
        }

        contactsAdapter = new CallThemesContactsAdapter(this, this);

        listView = findViewById(android.R.id.list);
        // The list and the empty view stay hidden and the progress bar shows until the first load
        // finishes.
        listView.setVisibility(View.GONE);

        emptyView = findViewById(android.R.id.empty);
        emptyView.setVisibility(View.GONE);

        searchEditText = findViewById(R.id.search);
        progressBar = findViewById(R.id.progressBar);

        progressBar.setVisibility(View.VISIBLE);

        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is read again and trimmed, so "ann " and "ann" count as the same query
                // and do not restart the loader.
                currentQuery = searchEditText.getText().toString().trim();
                if (!lastQuery.equals(currentQuery)) {
                    if (contactsAdapter != null) {
                        lastQuery = currentQuery;
                        if (listView != null && listView.getScroller() != null) {
                            // The side index scroller is hidden while a search is typed and shown
                            // again when the query is empty.
                            if (!currentQuery.isEmpty()) {
                                listView.getScroller().hide();
                            } else {
                                listView.getScroller().show();
                            }
                        }
                        contactsAdapter.setFilterText(currentQuery);
                        // restartLoader drops the running load and creates a new
                        // ContactSearchLoader through onCreateLoader with the new currentQuery.
                        LoaderManager.getInstance(CallThemesContactsSelectActivity.this).restartLoader(1, null, CallThemesContactsSelectActivity.this);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        String appLanguage = LocaleUtil.currentLanguage();

        // For these language codes the index scroller is turned off. Every other language gets a
        // black scroller with a white drag view.
        if (appLanguage.equalsIgnoreCase("ar") || appLanguage.equalsIgnoreCase("iw")
                || appLanguage.equalsIgnoreCase("he") || appLanguage.equalsIgnoreCase("hi")
                || appLanguage.equalsIgnoreCase("ja") || appLanguage.equalsIgnoreCase("ko")
                || appLanguage.equalsIgnoreCase("zh") || appLanguage.equalsIgnoreCase("th")) {
            listView.toggleScroller(false, 0, null);
        } else {
            int mainColor = ContextCompat.getColor(this, R.color.black);
            int dragViewColor = ContextCompat.getColor(this, R.color.white);
            SectionIndexStyle scrollerStyle = new SectionIndexStyle(mainColor, 96, dragViewColor);
            listView.toggleScroller(true, 0, scrollerStyle);
            listView.getScroller().show();
        }

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll state other than idle hides the keyboard.
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    hideKeyboard();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        FrameLayout doneButton = findViewById(R.id.btn_assign);
        doneButton.setOnClickListener(assignClickListener);

        FrameLayout cancButton = findViewById(R.id.btn_cancel);
        cancButton.setOnClickListener(cancelClickListener);

        applyStatusBarStyle();

        // initLoader reuses an existing loader with id 1 after a configuration change, so its last
        // cursor is delivered again instead of querying anew.
        getSupportLoaderManager().initLoader(1, null, this);
    }

    /**
     * Sets white status and navigation bars with dark icons. The navigation bar part runs only on
     * API 26 and up.
     */
    public final void applyStatusBarStyle() {
        int bgColor = ContextCompat.getColor(this, R.color.white);
        int systemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
        systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().setNavigationBarColor(bgColor);
            int systemBarVisibility = getWindow().getDecorView().getSystemUiVisibility();
            systemBarVisibility |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            getWindow().getDecorView().setSystemUiVisibility(systemBarVisibility);
        }

        getWindow().setStatusBarColor(bgColor);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // This is the last cursor delivered by the loader, which the adapter may still hold.
            // Through a configuration change the loader stays and delivers it again.
            if (cursor != null && !isChangingConfigurations()) {
                if (!cursor.isClosed())
                    cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        PinLockUtils.markUnlocked();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (PinLockUtils.shouldRequirePin(getApplicationContext())) {
            startActivity(new Intent(this, PinEntryActivity.class));
            finish();
        } else {
            PinLockUtils.resetTimeout();
        }
    }

    /**
     * Does nothing when no view has focus.
     */
    public final void hideKeyboard() {
        InputMethodManager imm;
        View view = getCurrentFocus();
        if (view != null) {
            imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Reads the cursor at its current row. Column 4, passed through formatNumberE164, becomes the
     * title and column 2 the subtitle. The titles are what onAssignClick compares between
     * ThemeItemStore and ContactCache.
     */
    public final void addContact(MatrixCursor cursor) {
        final ThemeItem item = new ThemeItem();

        item.setTitle(PhoneNumberHelper.formatNumberE164(this, cursor.getString(4)));

        item.setSubtitle(cursor.getString(2));

        contactsAdapter.toggleContact(item);
    }

    @Override
    public void onLoadFinished(Loader<MatrixCursor> loader, MatrixCursor data) {
        // Stored before the id check, so onDestroy closes whatever cursor arrived last.
        this.cursor = data;
        if (loader.getId() == 1) {
            // swapCursor returns the previous cursor, and it is closed here rather than by the
            // adapter.
            Cursor oldCursor = contactsAdapter.swapCursor(cursor);
            if (oldCursor != null) {
                oldCursor.close();
            }
            if (listView != null) {
                if (listView.getAdapter() == null) {
                    listView.setAdapter(contactsAdapter);
                }
                // The item count decides whether the list or the empty view shows. The progress
                // bar is hidden either way, and setSelection(0) scrolls back to the top after each
                // new result.
                if (contactsAdapter.getCount() > 0) {
                    if (emptyView != null) {
                        emptyView.setVisibility(View.GONE);
                    }
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }

                    if (listView != null) {
                        listView.setSelection(0);
                        listView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (listView != null) {
                        listView.setVisibility(View.GONE);
                    }
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    if (emptyView != null) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<MatrixCursor> loader) {
        if (loader.getId() == 1) {
            Cursor oldCursor = contactsAdapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

    @Override
    public Loader<MatrixCursor> onCreateLoader(int id, Bundle args) {
        if (id == 1) {
            return new ContactSearchLoader(this,
                    currentQuery, true, ContactSearchLoader.ListMode.CALL_THEMES);
        }
        Logger.error("onCreateLoader - incorrect ID provided (" + id + ")");
        return null;
    }

    /**
     * Discards the current picks by clearing ThemeItemStore and refilling it with the ContactCache
     * entries, with a progress dialog shown around the copy. When ContactCache is empty, the store
     * is left empty and no dialog appears.
     */
    public final void resetSelection() {
        ThemeItemStore.getInstance().getItems().clear();
        if (ContactCache.getInstance().getContacts().size() <= 0) {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            try {
                ProgressDialogFragment updateDialog = ProgressDialogFragment
                        .newInstance(0, R.string.please_wait, true, false);
                updateDialog.show(fm, "update_progress_dialog");
            } catch (IllegalStateException e) {
                // ignored
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }

        // restore the previously marked contacts
        for (ThemeItem contactSettings : ContactCache.getInstance().getContacts()) {
            ThemeItemStore.getInstance().getItems().add(contactSettings);
        }

        if (fm != null) {
            Fragment progressDialog = fm.findFragmentByTag("update_progress_dialog");
            if (progressDialog instanceof ProgressDialogFragment) {
                ((ProgressDialogFragment) progressDialog).dismiss();
            }
        }
    }

    public final View.OnClickListener assignClickListener = this::onAssignClick;

    public final View.OnClickListener cancelClickListener = this::onCancelClick;

    /**
     * Builds the assignments. Each ThemeItemStore item gets (title, theme id, false), and each
     * ContactCache entry whose title is absent from the store gets (title, theme id, true).
     * theSame stays true only when the cache is non-empty and the store is empty. For example,
     * cache {A,B} with store {B,C} gives B false, C false, A true and theSame false; cache {A}
     * with an empty store gives A true and theSame true.
     */
    private void onAssignClick(View view) {
        FragmentManager fm = getSupportFragmentManager();
        boolean theSame = true;
        if (fm != null) {
            try {
                ProgressDialogFragment updateDialog = ProgressDialogFragment
                        .newInstance(0, R.string.please_wait, true, false);
                updateDialog.show(fm, "update_progress_dialog");
            } catch (IllegalStateException e) {
                // ignored
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }

        ArrayList<ContactAssignment> contactsToUpdate = new ArrayList<>();

        if (ThemeItemStore.getInstance().getItems().size() > 0) {
            for (ThemeItem item : ThemeItemStore.getInstance().getItems()) {
                ContactAssignment settings = new ContactAssignment(item.getTitle(),
                        theme.getId(), false);
                contactsToUpdate.add(settings);
            }
        }

        if (ContactCache.getInstance().getContacts().size() > 0) {
            if (ThemeItemStore.getInstance().getItems().size() <= 0) {
                for (ThemeItem contactSettings : ContactCache.getInstance().getContacts()) {
                    ContactAssignment settings = new ContactAssignment(contactSettings.getTitle(),
                            theme.getId(), true);
                    contactsToUpdate.add(settings);
                }
            } else {
                // compare if any updates are necessary
                boolean changeNecessary;
                for (ThemeItem item : ContactCache.getInstance().getContacts()) {
                    changeNecessary = true;
                    for (ThemeItem contactSettings : ThemeItemStore.getInstance().getItems()) {
                        // Matching is by title string equality only.
                        if (item.getTitle().equals(contactSettings.getTitle())) {
                            changeNecessary = false;
                            break;
                        }
                    }
                    if (changeNecessary) {
                        ContactAssignment settings = new ContactAssignment(item.getTitle(),
                                theme.getId(), true);
                        contactsToUpdate.add(settings);
                    }
                }
                theSame = false;
            }
        } else {
            theSame = false;
        }

        // When both lists give nothing, no update runs, yet the screen still returns RESULT_OK.
        if (!contactsToUpdate.isEmpty()) {
            // The update runs on ThreadPools; the dialog is dismissed and the screen finishes
            // without waiting for it.
            ThreadPools.execute(new ContactSettingsUpdater(this, contactsToUpdate, theSame, theme));
        }

        if (fm != null) {
            Fragment progressDialog = fm.findFragmentByTag("update_progress_dialog");
            if (progressDialog instanceof ProgressDialogFragment) {
                ((ProgressDialogFragment) progressDialog).dismiss();
            }
        }

        Intent resultIntent = new Intent();
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Restores the store, then finishes with the RESULT_CANCELED set in onCreate.
     */
    private void onCancelClick(View view) {
        resetSelection();
        finish();
    }

    /**
     * The row view's tag must be the adapter's ViewHolder, whose position picks the cursor item
     * handed to addContact. Any exception, such as a tag of another type, is logged.
     */
    public final void onContactRowClick(View view) {
        try {
            Object tag = view.getTag();
            CallThemesContactsAdapter.ViewHolder holder = (CallThemesContactsAdapter.ViewHolder) tag;
            int position = holder.position;
            MatrixCursor c = (MatrixCursor) contactsAdapter.getItem(position);
            if (c != null) {
                addContact(c);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * A first back press clears a non-empty search and hides the keyboard. A back press with an
     * empty search restores the selection and leaves.
     */
    @Override
    public void onBackPressed() {
        boolean empty = searchEditText.getText().toString().trim().isEmpty();
        if (!empty) {
            searchEditText.setText("");
            hideKeyboard();
        } else {
            resetSelection();
            try {
                super.onBackPressed();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    @Override
    public void onClick(View v) {
        onContactRowClick(v);
    }
}
