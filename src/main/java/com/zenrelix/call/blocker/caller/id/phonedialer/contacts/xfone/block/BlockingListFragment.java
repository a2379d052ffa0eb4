/*
 * Shows the blocking list in a RecyclerView. The rows come from a loader with id 3 and are bound
 * by a ContactSearchAdapter, with a sort toggle, a search bar and a popup for adding entries. The
 * trimmed search text and the sort flag are read by onCreateLoader, and a change to either
 * restarts the loader. onLoadFinished then swaps in the new cursor and chooses between the list,
 * the plain empty message and the empty-search message. Search mode is shown by making the search
 * layout shadow visible in place of the action button shadows. When the parent is a
 * SettingsFragment, its app bar collapses while searching and expands again for an empty list.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.block;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.MainActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.ContactSettingsUpdater;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.AppSettings;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.widget.ShadowLayout;

import app.call.ThreadPools;

import app.callblock.BlockListHolder;
import app.callblock.BlockListStore;
import app.callblock.SettingsFragment;

import logging.Logger;

/**
 * Displays the blocking list, either all entries or those matching
 * the user specified search term.
 */
public class BlockingListFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<MatrixCursor>,
        View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    /**
     * View references are all assigned in onCreateView; many methods null-check them, but the
     * click handlers and closeSearch dereference them directly, so those must only run once the
     * view exists.
     */
    public RecyclerView recyclerView;
    public ContactSearchAdapter adapter;
    public TextView emptyText;
    public TextView emptySearchText;
    public LinearLayout sortButton;
    public ImageView sortIcon;
    public TextView sortText;
    public FrameLayout searchButton;
    public ImageView searchIcon;
    public FrameLayout searchBackButton;
    public ImageView searchBackIcon;
    public EditText searchEdit;
    public LinearLayout searchLayout; // text bar
    public ShadowLayout searchLayoutShadow;
    public ShadowLayout sortShadow;
    public ShadowLayout toListShadow;
    public ShadowLayout searchShadow;
    public FrameLayout toListButton;
    public ImageView toListIcon;
    public View actionButtonsGap;
    public ProgressBar progressBar;
    public RelativeLayout container;
    public FrameLayout coverView;
    public LinearLayout listsPagerButtons;
    public TextView listsTitle;

    public FrameLayout searchClearButton;
    public ImageView searchClearIcon;

    /**
     * searchText is the trimmed content of the search edit, read by onCreateLoader and by
     * onLoadFinished to pick the empty message; filterText is the last term pushed to the adapter,
     * so typing "ab " after "ab" trims to an equal value and does not reload.
     */
    public String searchText = "";
    public String filterText = "";
    /**
     * Starts true but is replaced in onCreateView by the stored preference, then flipped by
     * onSortClick and passed to each new loader.
     */
    public boolean sortAscending = true;
    /**
     * Latest cursor delivered by the loader, kept so onDestroy can close it.
     */
    public MatrixCursor cursor;

    // Handles sort option button
    public final View.OnClickListener sortClickListener = v -> onSortClick(v);

    /**
     * Restarting loader 3 makes onCreateLoader build a fresh loader that reads the flipped
     * sortAscending; the flag is also stored so the next onCreateView restores the same order and
     * icon.
     */
    private void onSortClick(View v) {
        sortAscending = !sortAscending;

        // Trigger loader so we can sort the list.
        getLoaderManager().restartLoader(3,
                null, this);
        if (sortAscending) {
            sortIcon.setImageResource(R.drawable.sort_asc);
        } else {
            sortIcon.setImageResource(R.drawable.sort_desc);
        }
        BlockSettings.setSortAscending(getActivity(), sortAscending);
    }

    /**
     * Manipulates search edit so user can enter search term.
     * The search back button turns search input off.
     */
    public final View.OnClickListener searchClickListener = v -> onSearchClick(v);

    /**
     * Hides the sort, add and search buttons and their gap, then shows the search bar; requesting
     * focus also fires onSearchFocusChange, which collapses the parent app bar before the keyboard
     * is asked to show.
     */
    private void onSearchClick(View v) {
        sortShadow.setVisibility(View.GONE);
        toListShadow.setVisibility(View.GONE);
        searchShadow.setVisibility(View.GONE);
        actionButtonsGap.setVisibility(View.GONE);
        searchLayoutShadow.setVisibility(View.VISIBLE);
        searchEdit.requestFocus();

        InputMethodManager manger = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        manger.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
    }

    // Handles the back button that turns off search input mode.
    public final View.OnClickListener searchBackClickListener = v -> onSearchBackClick(v);

    private void onSearchBackClick(View v) {
        closeSearch();
    }

    public final View.OnClickListener searchClearClickListener = v -> onSearchClearClick(v);

    /**
     * Emptying the edit fires the TextWatcher, which reloads the unfiltered list when a filter was
     * active.
     */
    private void onSearchClearClick(View v) {
        searchEdit.setText("");
    }

    /**
     * Changes search term and calls loader so list is refreshed.
     */
    public final TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i,
                                      int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Reads the edit itself rather than the callback arguments and trims it, so leading or
            // trailing spaces never change the query.
            searchText = searchEdit.getText().toString().trim();

            if (!filterText.equals(searchText)) {
                // filterText is only updated when an adapter exists, so a change skipped here is
                // still seen as new on the next keystroke; the adapter is normally created in
                // onCreate.
                if (adapter != null) {
                    filterText = searchText;
                    adapter.setQuery(searchText);
                    getLoaderManager().restartLoader(3,
                            null, BlockingListFragment.this);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    public final View.OnFocusChangeListener searchFocusListener = (v, hasFocus) -> onSearchFocusChange(v, hasFocus);

    /**
     * Collapses the parent when the search field gains focus.
     *
     * @see SettingsFragment#setAppBarExpanded
     */
    private void onSearchFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            setParentAppBarExpanded(false);
        }
    }

    /**
     * Does nothing when the parent is not a SettingsFragment, so the fragment can be hosted
     * elsewhere without effect.
     */
    public final void setParentAppBarExpanded(boolean expanded) {
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof SettingsFragment) {
            ((SettingsFragment) parentFragment).setAppBarExpanded(expanded);
        }
    }

    public final View.OnTouchListener searchTouchListener = (v, event) -> onSearchTouch(v, event);

    /**
     * Returning false leaves the touch to the EditText, so focus and cursor placement still work
     * after the app bar collapses.
     */
    private boolean onSearchTouch(View v, MotionEvent event) {
        if (MotionEvent.ACTION_UP == event.getAction()) {
            // collapse the parent when the search text field is touched
            setParentAppBarExpanded(false);
        }
        // Let the event pass on
        return false;
    }

    @SuppressLint("RestrictedApi")
    public final View.OnClickListener toListClickListener = v -> onToListClick(v);

    /**
     * Shows the add-to-list popup menu with icons.
     */
    private void onToListClick(View v) {
        // The PopupMenu inflates the menu and holds this fragment as its item listener; the
        // MenuPopupHelper displays that same menu so that icons can be forced, and popup.show is
        // not called.
        PopupMenu popup = new PopupMenu(getActivity(), v);
        popup.setOnMenuItemClickListener(this);
        popup.inflate(R.menu.popup_add_to_list);
        MenuPopupHelper menuHelper;
        menuHelper = new MenuPopupHelper(getActivity(), (MenuBuilder) popup.getMenu(), v);
        menuHelper.setForceShowIcon(true);
        menuHelper.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Each item opens a picker with list_type_key set to BLOCKING. Manual entry needs no
        // result, but the call log and contacts pickers use request codes 10102 and 10101, which
        // onActivityResult checks. Unknown items return false so the event is not consumed.
        int itemId = item.getItemId();
        if (itemId == R.id.enter_number) {
            Intent insert = new Intent(getActivity(), SettingsEnterNumberActivity.class);
            insert.putExtra("list_type_key", BlockSettings.BlockType.BLOCKING);
            startActivity(insert);
        } else if (itemId == R.id.from_call_log) {
            Intent fromCallLog = new Intent(getActivity(), SettingsCallHistorySelectActivity.class);
            fromCallLog.putExtra("list_type_key", BlockSettings.BlockType.BLOCKING);
            startActivityForResult(fromCallLog, 10102);
        } else if (itemId == R.id.from_contacts) {
            Intent fromContacts = new Intent(getActivity(), SettingsContactsSelectActivity.class);
            fromContacts.putExtra("list_type_key", BlockSettings.BlockType.BLOCKING);
            startActivityForResult(fromContacts, 10101);
        } else {
            return false;
        }
        return true;
    }

    public void setCoverHidden(boolean hidden) {
        // Before onCreateView the cover is null and the call is ignored; onCreateView hides it
        // when blocking is enabled and shows it over the list when blocking is disabled.
        View u = coverView;
        if (u != null) {
            u.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * True when the list is scrolled away from its top, so it can still scroll up.
     */
    public boolean canScrollList() {
        // Direction -1 asks whether the list can still scroll toward its first row.
        return recyclerView != null && recyclerView.canScrollVertically(-1);
    }

    public final void hideMainKeyboard() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).hideKeyboard();
        }
    }

    /**
     * Closes the search input if it is shown.
     *
     * @return true if the event has been processed and shouldn't be processed
     * anymore.
     */
    public boolean handleBackPressed() {
        // The search layout shadow's visibility is the only marker of search mode, set in
        // onSearchClick and cleared in closeSearch.
        View view = searchLayoutShadow;
        if (view != null && view.getVisibility() == View.VISIBLE) {
            closeSearch();
            return true;
        }
        return false;
    }

    @Override
    public void onLoadFinished(Loader<MatrixCursor> cursorLoader,
                                     MatrixCursor data) {
        // Stored before the id check so onDestroy can close whatever was delivered last.
        cursor = data;
        switch (cursorLoader.getId()) {
            case 3:
                // Swap in the new cursor and close the old one.
                Cursor data2 = adapter.swapCursor(cursor);
                // swapCursor hands back the previous cursor, which nothing else uses after the
                // swap, so it is closed here.
                if (data2 != null) {
                    data2.close();
                }

                if (recyclerView != null) {
                    // The adapter is attached only after the first load, so the RecyclerView has
                    // no adapter until data arrives.
                    if (recyclerView.getAdapter() == null) {
                        recyclerView.setAdapter(adapter);
                    }

                    if (adapter.getItemCount() > 0) {
                        if (emptyText != null) {
                            emptyText.setVisibility(View.GONE);
                        }
                        if (emptySearchText != null) {
                            emptySearchText.setVisibility(View.GONE);
                        }
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        // Each load jumps back to the first row, so a new sort order or filter
                        // starts at the top. The cast relies on the LinearLayoutManager set in
                        // onCreateView.
                        LinearLayoutManager mgr = (LinearLayoutManager) recyclerView.getLayoutManager();
                        mgr.scrollToPositionWithOffset(0, 0);
                        recyclerView.setVisibility(View.VISIBLE);

                    } else {
                        recyclerView.setVisibility(View.GONE);

                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }

                        // With no search term the plain empty text is shown; with a term such as
                        // "123" that has no matches, the empty-search text is shown instead.
                        if (searchText.isEmpty()) {
                            if (emptySearchText != null) {
                                emptySearchText.setVisibility(View.GONE);
                            }
                            if (emptyText != null) {
                                emptyText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (emptyText != null) {
                                emptyText.setVisibility(View.GONE);
                            }
                            if (emptySearchText != null) {
                                emptySearchText.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    // if we have no items in the list and no search, expand the parent
                    if (adapter.getItemCount() == 0 && searchText.isEmpty()) {
                        setParentAppBarExpanded(true);
                    }
                }
                break;
        }
    }

    public void reloadList() {
        // Returns early while detached, because getLoaderManager and the views are not usable
        // then.
        if (!isAdded() || getActivity() == null) {
            return;
        }

        // Hide the list while it's reloading
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }

        if (emptyText != null) {
            emptyText.setVisibility(View.GONE);
        }

        if (emptySearchText != null) {
            emptySearchText.setVisibility(View.GONE);
        }

        // Show progress bar while waiting for the new list
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // The progress bar shown above is hidden again in onLoadFinished, whether or not the list
        // is empty.
        getLoaderManager().restartLoader(3, null, this);
    }

    public final void closeSearch() {
        // Clearing the text reloads the unfiltered list through the watcher, and the keyboard is
        // hidden only when the host is MainActivity.
        searchEdit.setText("");
        hideMainKeyboard();
        searchLayoutShadow.setVisibility(View.GONE);
        sortShadow.setVisibility(View.VISIBLE);
        toListShadow.setVisibility(View.VISIBLE);
        searchShadow.setVisibility(View.VISIBLE);
        actionButtonsGap.setVisibility(View.VISIBLE);

        // if we have no items in the list, expand the parent
        if (adapter.getItemCount() == 0) {
            setParentAppBarExpanded(true);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void applyTheme(boolean refresh) {
        final Activity a = getActivity();
        // Skips work when detached or finishing, since getResources and the color lookups need a
        // live activity.
        if (!isAdded() || a == null || a.isFinishing()) {
            return;
        }
        // Icons, the search text and the button backgrounds use fixed white and dark resources in
        // every mode; only the empty texts and the title take the surface color.
        int themeColor = AppSettings.getSurfaceColor(a);
        int white = ContextCompat.getColor(a, R.color.white);
        int whiteAlpha80 = ContextCompat.getColor(a, R.color.white_transparent_80);

        if (sortIcon != null) {
            sortIcon.setColorFilter(white);
        }
        if (sortText != null) {
            sortText.setTextColor(white);
        }
        if (searchIcon != null) {
            searchIcon.setColorFilter(white);
        }
        if (toListIcon != null) {
            toListIcon.setColorFilter(white);
        }
        if (searchBackIcon != null) {
            searchBackIcon.setColorFilter(white);
        }
        if (searchEdit != null) {
            searchEdit.setTextColor(white);
            searchEdit.setHintTextColor(whiteAlpha80);
        }
        if (searchClearIcon != null) {
            searchClearIcon.setColorFilter(white);
        }
        if (emptyText != null) {
            emptyText.setTextColor(themeColor);
        }
        if (emptySearchText != null) {
            emptySearchText.setTextColor(themeColor);
        }
        if (sortButton != null) {
            sortButton.setBackgroundResource(R.drawable.theme_dark_settings_blacklist_action_button_selector);
        }
        if (searchButton != null) {
            searchButton.setBackgroundResource(R.drawable.theme_dark_call_history_toolbar_btn_bg);
        }
        if (toListButton != null) {
            toListButton.setBackgroundResource(R.drawable.theme_dark_call_history_toolbar_btn_bg);
        }
        if (searchLayout != null) {
            searchLayout.setBackgroundResource(R.drawable.theme_dark_search_bg_call_history);
        }
        if (searchBackButton != null) {
            searchBackButton.setBackgroundResource(R.drawable.selectable_item_round_bg_transparent);
        }
        if (searchClearButton != null) {
            searchClearButton.setBackgroundResource(R.drawable.selectable_item_round_bg_transparent);
        }

        if (listsTitle != null) {
            listsTitle.setTextColor(themeColor);
        }

        int theme = AppSettings.getThemeMode(a);
        // The mask keeps only the night bits of uiMode, so this is true only when the system
        // reports night mode.
        boolean systemDarkTheme = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;

        int containerColor;
        // 1 is the dark theme, 0 follows the system setting
        if (theme == 1 || (theme == 0 && systemDarkTheme)) {
            containerColor = ContextCompat.getColor(a, R.color.graph_bg);
            if (listsPagerButtons != null) {
                listsPagerButtons.setBackground(ContextCompat.getDrawable(a, R.drawable.theme_dark_settings_lists_bg));
            }
        } else {
            containerColor = ContextCompat.getColor(a, R.color.grey_200);
            if (listsPagerButtons != null) {
                listsPagerButtons.setBackground(ContextCompat.getDrawable(a, R.drawable.theme_light_settings_lists_bg));
            }
        }

        if (container != null) {
            container.setBackgroundColor(containerColor);
        }

        if (refresh) {
            // refresh the list
            if (adapter != null) {
                adapter.initThemeColors(a);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<MatrixCursor> cursorLoader) {
        // Passing null detaches the cursor, so the adapter never holds one that the loader has
        // released; the old cursor is closed.
        switch (cursorLoader.getId()) {
            case 3:
                // Detach the cursor from the adapter and close it.
                Cursor data = adapter.swapCursor(null);
                if (data != null) {
                    data.close();
                }
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initLoader reuses an existing loader 3, for example after a configuration change, and
        // redelivers its last data; onCreateLoader runs only when none exists.
        getLoaderManager().initLoader(3, null, this);

        // recyclerView is set by now because onCreateView runs first. The keyboard is hidden as
        // soon as the list starts dragging or settling.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    hideMainKeyboard(); // Hide keyboard, if shown.
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are ignored, so the picker's cached entries are cleared whether or
        // not the user confirmed a choice.
        super.onActivityResult(requestCode, resultCode, data);

        // Clear the cached entries of the selection screen that returned
        if (requestCode == 10101) {
            BlockListStore.getInstance().getEntries().clear();
        } else if (requestCode == 10102) {
            BlockListHolder.getInstance().getBlockedItems().clear();
        }
    }

    // This is the click handler for when the delete icon is clicked on an item.
    @Override
    public void onClick(View v) {
        // Expects the delete button's tag to be the row's ContactViewHolder and uses its stored
        // position to find the cursor row.
        if (v.getId() == R.id.delete_btn) {
            ContactSearchAdapter.ContactViewHolder itemHolder = (ContactSearchAdapter.ContactViewHolder) v.getTag();
            int position = itemHolder.position;

            MatrixCursor data = (MatrixCursor) adapter.getCursor();
            if (data != null) {
                // Column 1 of that row is the value handed to ContactSettingsUpdater, which is run
                // through ThreadPools.execute rather than on this thread.
                data.moveToPosition(position);
                String value = data.getString(1);
                ThreadPools.execute(new ContactSettingsUpdater(getActivity(), value, false, true, "SettingsBlockingListFragment"));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before any view or loader callback, so the watcher and
        // onLoadFinished find an adapter; the fragment itself is passed in with the activity.
        adapter = new ContactSearchAdapter(getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.settings_blocking_list_fragment, container, false);
        FragmentActivity activity = getActivity();

        recyclerView = view.findViewById(R.id.contact_list);
        LinearLayoutManager mgr = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(mgr);
        // Nested scrolling lets a coordinating parent react to list scrolls.
        recyclerView.setNestedScrollingEnabled(true);

        emptyText = view.findViewById(android.R.id.empty);
        emptySearchText = view.findViewById(R.id.empty_search);

        sortButton = view.findViewById(R.id.btn_sort);
        sortButton.setOnClickListener(sortClickListener);
        sortIcon = view.findViewById(R.id.btn_sort_icon);

        // Read before the first load, so the loader created in onActivityCreated already uses the
        // stored order.
        sortAscending = BlockSettings.isSortAscending(activity);

        if (sortAscending) {
            sortIcon.setImageResource(R.drawable.sort_asc);
        } else {
            sortIcon.setImageResource(R.drawable.sort_desc);
        }

        sortText = view.findViewById(R.id.btn_sort_text);
        sortShadow = view.findViewById(R.id.btn_sort_sl);

        toListButton = view.findViewById(R.id.btn_to_list);
        toListButton.setOnClickListener(toListClickListener);
        toListIcon = view.findViewById(R.id.btn_to_list_icon);
        toListShadow = view.findViewById(R.id.btn_to_list_sl);

        searchButton = view.findViewById(R.id.btn_search);
        searchButton.setOnClickListener(searchClickListener);
        searchIcon = view.findViewById(R.id.btn_search_icon);
        searchShadow = view.findViewById(R.id.btn_search_sl);

        actionButtonsGap = view.findViewById(R.id.action_buttons_gap);

        searchLayout = view.findViewById(R.id.search_layout);
        searchLayoutShadow = view.findViewById(R.id.search_layout_sl);

        searchBackButton = view.findViewById(R.id.search_back);
        searchBackButton.setOnClickListener(searchBackClickListener);
        searchBackIcon = view.findViewById(R.id.search_back_icon);

        searchEdit = view.findViewById(R.id.search_edit);
        searchEdit.addTextChangedListener(searchTextWatcher);
        searchEdit.setOnFocusChangeListener(searchFocusListener);
        searchEdit.setOnTouchListener(searchTouchListener);

        searchClearButton = view.findViewById(R.id.search_clear);
        searchClearButton.setOnClickListener(searchClearClickListener);
        searchClearIcon = view.findViewById(R.id.search_clear_icon);

        progressBar = view.findViewById(R.id.progressBar);

        // On first start we show progress bar while the list is loaded.
        if (progressBar != null) {
            // Stays visible until onLoadFinished runs for the first time.
            progressBar.setVisibility(View.VISIBLE);
        }

        this.container = view.findViewById(R.id.container);

        coverView = view.findViewById(R.id.enable_disable_cover);
        setCoverHidden(BlockSettings.isEnabled(activity));

        // components specific to pager tab fragment work
        listsPagerButtons = view.findViewById(R.id.lists_pager_buttons);
        listsTitle = view.findViewById(R.id.lists_pager_buttons_title);

        // No adapter refresh at creation, because the list has not been loaded yet.
        applyTheme(false);

        return view;
    }

    @Override
    public void onDestroy() {
        // requireActivity throws while detached; the catch below keeps that from escaping
        // onDestroy.
        super.onDestroy();
        try {
            // Closing is guarded and exceptions are caught so teardown never throws. A cursor
            // already closed by the loader is skipped, and one that the loader delivers again
            // after a configuration change is kept.
            if (!requireActivity().isChangingConfigurations() && cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Loader<MatrixCursor> onCreateLoader(int id,
                                                            Bundle args) {
        // Only id 3 is supported; any other id is logged and null is returned. The loader captures
        // searchText and sortAscending when it is created, so later changes take effect only
        // through restartLoader.
        switch (id) {
            case 3:
                return new ContactSearchLoader(getActivity(), searchText, BlockSettings.BlockType.BLOCKING, sortAscending);
            default:
                Logger.log("onCreateLoader - incorrect ID provided ("
                        + id + ")");
        }
        return null;
    }
}
