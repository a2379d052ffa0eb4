/*
 * Shows the entries of the private list in a searchable, sortable RecyclerView fed by loader 3,
 * whose ContactSearchLoader returns a MatrixCursor built from the current mSearchQuery and
 * mSortAscending. Sort clicks, search typing and reloadList all restart that loader, and
 * onLoadFinished swaps the new cursor into the adapter and chooses between the list, the empty
 * view, the empty-search view and the progress bar. The add button opens a popup that starts a
 * screen to enter a number or pick from the call log or contacts. Returning from a picker clears a
 * shared singleton selection, and a row's delete button hands its number to ContactSettingsUpdater
 * on a background pool. onCreate must create the adapter and onCreateView must bind the views
 * before onActivityCreated starts the loader.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.block;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.ContactSettingsUpdater;

import app.call.ThreadPools;

import app.callblock.BlockListHolder;
import app.callblock.BlockListStore;

import logging.Logger;

/**
 * The fragment is its own loader callback, the click listener for row delete buttons and the popup
 * item listener, so one instance is passed to the adapter, the loader manager and the popup.
 */
public class SettingsPrivateListFragment extends Fragment implements LoaderManager.LoaderCallbacks<MatrixCursor>, View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    public ContactSearchAdapter mAdapter;
    public ProgressBar mProgressBar;
    public TextView mEmptyView;
    public TextView mEmptySearchView;
    public RecyclerView mRecyclerView;

    /**
     * mSearchQuery is the trimmed text in the search box, and mAppliedQuery is the last value
     * pushed to the adapter and loader. Comparing them skips a restart when only whitespace
     * changed, for example typing "ab " after "ab".
     */
    public String mSearchQuery = "";
    public String mAppliedQuery = "";
    /**
     * It is overwritten from saved settings in onCreateView before the loader is first created, so
     * the default here only lasts until the view exists.
     */
    public boolean mSortAscending = true;
    public View mActionGap;
    public LinearLayout mSortButton;
    public ImageView mSortIcon;
    public FrameLayout mSearchButton;
    public LinearLayout mSearchContainer;
    public EditText mSearchEdit;
    public FrameLayout mPrivateListButton;
    /**
     * Holds the last cursor delivered by the loader, so that onDestroy can close it.
     */
    public MatrixCursor mCursor;

    /**
     * Flips the order, rebuilds the loader so that it sorts the new way, updates the icon and
     * saves the choice for the next time the view is created.
     */
    private void toggleSortOrder(View view) {
        mSortAscending = !mSortAscending;
        // The flag is flipped first because onCreateLoader reads mSortAscending when the loader is
        // rebuilt.
        getLoaderManager().restartLoader(3, null, this);
        mSortIcon.setImageResource(mSortAscending ? R.drawable.sort_asc : R.drawable.sort_desc);
        BlockSettings.setPrivateListSortAscending(getActivity(), mSortAscending);
    }

    /**
     * Hides every action button and shows the search bar in their place; closeSearch undoes
     * exactly these visibility changes.
     */
    private void showSearch(View view) {
        mSortButton.setVisibility(View.GONE);
        mPrivateListButton.setVisibility(View.GONE);
        mSearchButton.setVisibility(View.GONE);
        mActionGap.setVisibility(View.GONE);
        mSearchContainer.setVisibility(View.VISIBLE);
        mSearchEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mSearchEdit, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Opens the add-to-list popup anchored on the clicked view. MenuPopupHelper and MenuBuilder
     * are restricted AppCompat classes, hence the lint suppression, and they are used because only
     * the helper can force item icons to show. The chosen item is handled in onMenuItemClick.
     */
    @SuppressLint("RestrictedApi")
    public final View.OnClickListener mOnClickListener = view -> {
        final PopupMenu popup = new PopupMenu(getActivity(), view);
        popup.setOnMenuItemClickListener(this);
        popup.inflate(R.menu.popup_add_to_list);
        final MenuPopupHelper menuHelper = new MenuPopupHelper(getActivity(), (MenuBuilder) popup.getMenu(), view);
        menuHelper.setForceShowIcon(true);
        menuHelper.show();
    };

    public final View.OnClickListener mOnSortClick = view -> toggleSortOrder(view);

    public final View.OnClickListener mOnSearchClick = view -> showSearch(view);

    @Override
    public void onLoadFinished(@NonNull Loader<MatrixCursor> loader, MatrixCursor data) {
        // The cursor is kept before the ID check, so onDestroy can close whatever arrived last.
        this.mCursor = data;
        switch (loader.getId()) {
            case 3: {
                // swapCursor hands back the cursor the adapter used before, which nothing else
                // uses now, so it is closed here.
                final Cursor oldCursor = mAdapter.swapCursor(mCursor);
                if (oldCursor != null) {
                    oldCursor.close();
                }

                if (mRecyclerView != null) {
                    // The adapter is attached only on the first delivery, so the RecyclerView
                    // stays without an adapter until data first arrives.
                    if (mRecyclerView.getAdapter() == null) {
                        mRecyclerView.setAdapter(mAdapter);
                    }

                    // With rows, the list is shown and scrolled back to the top, because a new
                    // sort or filter starts again from the first row. Without rows, the empty
                    // message depends on the query: for example, a query "ab" matching nothing
                    // shows the empty-search view, while an empty query shows the plain empty
                    // view.
                    if (mAdapter.getItemCount() > 0) {
                        if (mEmptyView != null) {
                            mEmptyView.setVisibility(View.GONE);
                        }
                        if (mEmptySearchView != null) {
                            mEmptySearchView.setVisibility(View.GONE);
                        }
                        if (mProgressBar != null) {
                            mProgressBar.setVisibility(View.GONE);
                        }
                        ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
                        mRecyclerView.setVisibility(View.VISIBLE);
                    } else {
                        mRecyclerView.setVisibility(View.GONE);
                        if (mProgressBar != null) {
                            mProgressBar.setVisibility(View.GONE);
                        }

                        if(mSearchQuery.isEmpty()) {
                            if (mEmptySearchView != null) {
                                mEmptySearchView.setVisibility(View.GONE);
                            }

                            if (mEmptyView != null) {
                                mEmptyView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (mEmptyView != null) {
                                mEmptyView.setVisibility(View.GONE);
                            }
                            if (mEmptySearchView != null) {
                                mEmptySearchView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

                break;
            }
        }
    }

    /**
     * Does nothing when the fragment is not attached. Otherwise it hides the list and both empty
     * views and shows the progress bar until onLoadFinished picks the next view.
     */
    public void reloadList() {
        if (isAdded() && getActivity() != null) {
            if (mRecyclerView != null) {
                mRecyclerView.setVisibility(View.GONE);
            }
            if (mEmptyView != null) {
                mEmptyView.setVisibility(View.GONE);
            }
            if (mEmptySearchView != null) {
                mEmptySearchView.setVisibility(View.GONE);
            }
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
            getLoaderManager().restartLoader(3, null, this);
        }
    }

    /**
     * Returns true only if the search bar was open and has now been closed, so a caller can tell
     * whether anything happened.
     */
    public boolean hideSearchIfVisible() {
        if (mSearchContainer != null && mSearchContainer.getVisibility() == View.VISIBLE) {
            closeSearch();
            return true;
        }
        return false;
    }

    public final void closeSearch() {
        // Clearing the text fires mSearchTextWatcher, which sets the query back to "" and restarts
        // the loader if a filter had been applied.
        mSearchEdit.setText("");
        refreshParentActivity();

        mSearchContainer.setVisibility(View.GONE);
        mSortButton.setVisibility(View.VISIBLE);
        mPrivateListButton.setVisibility(View.VISIBLE);
        mSearchButton.setVisibility(View.VISIBLE);
        mActionGap.setVisibility(View.VISIBLE);
    }

    /**
     * Only hides the keyboard, and only when the host is SettingsPrivateListActivity; under any
     * other host it does nothing.
     */
    public final void refreshParentActivity() {
        FragmentActivity activity = getActivity();
        if(activity instanceof SettingsPrivateListActivity) {
            ((SettingsPrivateListActivity)activity).hideKeyboard();
        }
    }

    public final TextWatcher mSearchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // The text is trimmed, so "  abc " and "abc" count as the same query.
            mSearchQuery = mSearchEdit.getText().toString().trim();
            // With no adapter yet, mAppliedQuery is left unchanged, so the next keystroke retries
            // the same query.
            if(mAppliedQuery.equals(mSearchQuery) || mAdapter == null) {
                return;
            }

            mAppliedQuery = mSearchQuery;
            mAdapter.setQuery(mSearchQuery);
            // The restart makes onCreateLoader build a loader from the new mSearchQuery, while
            // setQuery above gives the adapter the same text.
            getLoaderManager().restartLoader(3, null, SettingsPrivateListFragment.this);
        }

        @Override
        public void afterTextChanged(Editable editable) {}
    };

    public final View.OnClickListener mSearchBackClickListener = view -> closeSearch();

    /**
     * Clears the text only, leaving the search bar open; the watcher then reloads the unfiltered
     * list.
     */
    public final View.OnClickListener mSearchClearClickListener = view -> mSearchEdit.setText("");

    @Override
    public void onLoaderReset(@NonNull Loader<MatrixCursor> loader) {
        switch (loader.getId()) {
            case 3: {
                // The adapter gives up its cursor when the loader is reset, and the cursor it held
                // is closed here.
                final Cursor oldCursor = mAdapter.swapCursor(null);
                if (oldCursor != null) {
                    oldCursor.close();
                }
                break;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses a loader that already exists, for example one kept across a
        // configuration change, and only calls onCreateLoader when there is none. It runs here
        // because mRecyclerView must already be bound.
        getLoaderManager().initLoader(3, null, this);
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {}

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Any drag or fling, meaning any state other than idle, hides the keyboard through
                // the host activity.
                if(newState != RecyclerView.SCROLL_STATE_IDLE) {
                    refreshParentActivity();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These codes match the ones passed to startActivityForResult in onMenuItemClick. The
        // shared selection of the matching picker is emptied whatever resultCode came back.
        if(requestCode == 10101) {
            // returning from the contacts picker
            final BlockListStore blockListStore = BlockListStore.getInstance();
            blockListStore.getEntries().clear();
        } else if(requestCode == 10102) {
            // returning from the call log picker
            final BlockListHolder blockListHolder = BlockListHolder.getInstance();
            blockListHolder.getBlockedItems().clear();
        }
    }

    @Override
    public void onClick(View view) {
        // delete button of a list row
        if (view.getId() == R.id.delete_btn) {
            // Each delete button carries its row's ContactViewHolder as its tag, and the row
            // position is read from that holder.
            final ContactSearchAdapter.ContactViewHolder holder = (ContactSearchAdapter.ContactViewHolder) view.getTag();
            final int position = holder.position;
            final MatrixCursor cur = (MatrixCursor)mAdapter.getCursor();
            if(cur != null) {
                // The cursor is moved to the row before column 1 is read, and that value is passed
                // to ContactSettingsUpdater as the number.
                cur.moveToPosition(position);
                final String number = cur.getString(1);

                // perform the list update in background
                final ContactSettingsUpdater contactSettingsUpdater = new ContactSettingsUpdater(getActivity(), false, number);
                ThreadPools.execute(contactSettingsUpdater);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created in onCreate, before any view exists, and gets this fragment,
        // whose onClick expects delete buttons tagged with their holder.
        mAdapter = new ContactSearchAdapter(getActivity(), this);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View contentView = inflater.inflate(R.layout.settings_private_list_fragment, container, false);
        final FragmentActivity activity = getActivity();

        mRecyclerView = contentView.findViewById(R.id.contact_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));

        mEmptyView = contentView.findViewById(android.R.id.empty);
        mEmptyView.setVisibility(View.GONE);

        mEmptySearchView = contentView.findViewById(R.id.empty_search);
        mEmptySearchView.setVisibility(View.GONE);


        mSortButton = contentView.findViewById(R.id.btn_sort);
        mSortButton.setOnClickListener(mOnSortClick);

        mSortIcon = contentView.findViewById(R.id.btn_sort_icon);
        // The saved sort order is read here, before onActivityCreated creates the loader that uses
        // it.
        mSortAscending = BlockSettings.isPrivateListSortAscending(activity);
        mSortIcon.setImageResource(mSortAscending ? R.drawable.sort_asc : R.drawable.sort_desc);

        mPrivateListButton = contentView.findViewById(R.id.btn_to_private_list);
        mPrivateListButton.setOnClickListener(mOnClickListener);

        mSearchButton = contentView.findViewById(R.id.btn_search);
        mSearchButton.setOnClickListener(mOnSearchClick);

        mActionGap = contentView.findViewById(R.id.action_buttons_gap);

        mSearchContainer = contentView.findViewById(R.id.search_layout);

        final FrameLayout searchBackButton = contentView.findViewById(R.id.search_back);
        searchBackButton.setOnClickListener(mSearchBackClickListener);

        mSearchEdit = contentView.findViewById(R.id.search_edit);
        mSearchEdit.addTextChangedListener(mSearchTextWatcher);

        final FrameLayout searchClearButton = contentView.findViewById(R.id.search_clear);
        searchClearButton.setOnClickListener(mSearchClearClickListener);

        mProgressBar = contentView.findViewById(R.id.progressBar);
        // The progress bar shows from the start and is hidden by the first onLoadFinished.
        if(mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Failures while closing are only printed, so destruction continues. Through a
        // configuration change the loader stays and delivers the cursor again.
        try {
            if (!requireActivity().isChangingConfigurations() && mCursor != null && !mCursor.isClosed()) {
                mCursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        final int id = menuItem.getItemId();
        // Each choice opens a screen with list_type_key set to PRIVATE_LIST. Number entry starts
        // with no result code, while the call log and contacts pickers use 10102 and 10101, which
        // onActivityResult handles.
        if(id == R.id.enter_number) {
            final Intent intent = new Intent(getActivity(), SettingsEnterNumberActivity.class);
            intent.putExtra("list_type_key", BlockSettings.BlockType.PRIVATE_LIST);
            startActivity(intent);
            return true;
        } else if(id == R.id.from_call_log) {
            final Intent intent = new Intent(getActivity(), SettingsCallHistorySelectActivity.class);
            intent.putExtra("list_type_key", BlockSettings.BlockType.PRIVATE_LIST);
            startActivityForResult(intent, 10102);
            return true;
        } else if(id == R.id.from_contacts) {
            final Intent intent = new Intent(getActivity(), SettingsContactsSelectActivity.class);
            intent.putExtra("list_type_key", BlockSettings.BlockType.PRIVATE_LIST);
            startActivityForResult(intent, 10101);
            return true;
        }
        // Returning false leaves any other menu item unhandled by this listener.
        return false;
    }

    @Override
    public Loader<MatrixCursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 3: {
                // The loader takes the query and sort order when it is built, so changing either
                // one requires restartLoader.
                return new ContactSearchLoader(getActivity(), mSearchQuery, BlockSettings.BlockType.PRIVATE_LIST, mSortAscending);
            }
        }
        // Any other ID is logged and gets null instead of a loader.
        Logger.error("onCreateLoader - incorrect ID provided (" + id + ")");
        return null;
    }
}
