package app.calllog.ui;

import android.app.Activity;
import android.content.Context;
import android.database.MatrixCursor;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import androidx.appcompat.widget.c1_2;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.MainActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.CallLogPrefs;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.AppSettings;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dialpad.graph.GraphColors;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dialpad.graph.GraphFragment;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dialpad.graph.GraphPagerAdapter;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history.CallHistoryAdapter;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history.CallHistoryAdapter3;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history.CallHistoryLoaderState;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history.ContactsAdapter;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history.ContactsAdapter.LegacyCallLogTag;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.widget.CustomListView;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.widget.CustomRecyclerView;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.widget.ShadowLayout;

import base.BaseFragment;
import app.call.DialerUtils;
import app.call.PhoneNumberHelper;
import app.call.ShareRecordingTask;
import app.calls.AssistedDialingHelper;
import app.calls.PermissionWarningFragment;
import logging.Logger;
import app.recording.HistoryCache;

/**
 * Each list action branches on CallLogPrefs.useHistoryAdapter, which picks the adapter in use.
 * With it on, rows come from historyAdapter and row tags are
 * CallHistoryAdapter3.CallHistoryViewHolder. With it off, rows come from contactsAdapter and tags
 * are LegacyCallLogTag. A tag cast for the other mode throws ClassCastException.
 */
public class DialpadFragment extends BaseFragment implements View.OnTouchListener,
        AdapterView.OnItemClickListener, View.OnClickListener, View.OnLongClickListener,
        ShareRecordingTask.ShareListener, ViewPager.j_2,
        CustomRecyclerView.OnClampPrescrollOffsetListener, c1_2.c_2 {

    public EditText searchEdit;

    // Fragment state flags
    public boolean enablePound = true;
    public boolean deleteAllMode = false;
    public boolean deleteFlag = false;
    public boolean showContactList = false;
    public boolean callInitiated = false;
    public boolean pendingReload = false;

    public CustomRecyclerView recyclerView;

    // Cursor adapters
    public ContactsAdapter contactsAdapter;
    public CallHistoryAdapter3 historyAdapter;

    public CustomListView listView;
    public ContactSearchAdapter callHistoryAdapter;

    public DialpadListener listener;
    public View primaryCallNumberView;
    public FrameLayout actionButtonsGap;
    public GraphPagerAdapter graphAdapter;

    public boolean appBarExpanded = true;
    /**
     * Static, so the flag is shared by every instance of this fragment. The recycler scroll
     * listener also reads it to decide whether to show the dialpad button.
     */
    public static boolean deleteInProgress;

    public int dialpadHeight;

    public ToneGenerator toneGenerator = null;

    private static final String ENABLE_PERMISSION_WARNING_NEW_FRAGMENT_TAG =
            "EnablePermissionsWarningNew";
    public String searchQuery;
    public ShadowLayout addContactLayout;
    public ShadowLayout cardShadowSeven;
    public ShadowLayout actionShadow;
    public ShadowLayout btnShowGraphSl;
    public ShadowLayout btnSelectAllSl;
    public ShadowLayout callButtonLayout;
    public ProgressBar footerProgress;
    public ViewPager viewPager;
    public String[] tabTitles;
    public int currentPage;
    public int lastTabIndex;
    public int daysRange = 7;

    public final View.OnClickListener addContactClickListener;
    public final View.OnClickListener selectAllClickListener;
    public final View.OnClickListener showGraphClickListener;
    public final View.OnClickListener cancelSelectionClickListener;

    public void dismissPermissionWarning() {
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager == null) {
            return;
        }

        PermissionWarningFragment fragment = (PermissionWarningFragment)fragmentManager
                .findFragmentByTag(ENABLE_PERMISSION_WARNING_NEW_FRAGMENT_TAG);
        if (fragment != null) {
            try {
                // setPermissionWarningDismissed runs only if this call does not throw.
                // IllegalStateException is dropped without logging; any other exception is logged.
                fragmentManager.d1(ENABLE_PERMISSION_WARNING_NEW_FRAGMENT_TAG, 1);
                setPermissionWarningDismissed(true);
            } catch (IllegalStateException e) {
                // ignored
            } catch (Exception e) {
                // catch all
                Logger.logException(e);
            }
        }
    }

    public interface DialpadListener {
        void onDismiss();
        void onDataChanged();
        void onItemsLoaded(int adapterCount, int itemsCount, boolean permissionIssue);

        void onCountUpdated(int pagerPosition);
    }

    /**
     * Despite its name, this only calls refresh on the pager's current graph fragment. A null
     * graphAdapter ends up in the catch and is logged.
     */
    public void releasePlayer() {
        try {
            final GraphFragment fragment = (GraphFragment)graphAdapter.getCurrentFragment();
            if (fragment == null) {
                return;
            }
            fragment.refresh();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The progress bar is shown before the adapter is built. If building fails, the exception is
     * logged and the progress bar stays visible.
     */
    public void setupPager() {
        if (footerProgress != null) {
            footerProgress.setVisibility(View.VISIBLE);
        }

        FragmentActivity activity = getActivity();

        int newToday = AppSettings.getGraphLineColor(activity);
        int unknownToday = AppSettings.getGraphPointColor(activity);
        int newYesterday = AppSettings.getOverlayColor(activity);
        int unknownYesterday = AppSettings.getGraphCardColor(activity);
        int newOthers = AppSettings.getGraphTextColor(activity);
        int unknownOthers = AppSettings.getGridLineColor(activity);
        int otherTextColor = AppSettings.getOverlayTextColor(activity);

        // All seven colors are read from the theme each time, so theme changes apply on the next
        // setupPager call.
        GraphColors colors = new GraphColors(newToday, unknownToday, newYesterday, unknownYesterday, newOthers, unknownOthers, otherTextColor);

        try {
            // daysRange (7 by default) is read only here. Changing it takes effect on the next
            // setupPager call.
            graphAdapter =
                    new GraphPagerAdapter(getChildFragmentManager(), daysRange, colors);
            viewPager.setAdapter(graphAdapter);
            // currentPage is set to the same item the pager is moved to, so both start out at 999.
            currentPage = 999;
            viewPager.setCurrentItem(999);
        }
        catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Clears the search and shows the action row; the graph button appears only when the graph is
     * not hidden. A null view or adapter ends in the catch, leaving the layout partly updated.
     */
    public final void refreshLayout() {
        try {
            searchEdit.setText("");
            resetSearchState();

            cardShadowSeven.setVisibility(View.GONE);
            actionShadow.setVisibility(View.VISIBLE);
            actionButtonsGap.setVisibility(View.VISIBLE);
            addContactLayout.setVisibility(View.VISIBLE);
            btnSelectAllSl.setVisibility(View.VISIBLE);
            boolean graphHidden = CallLogPrefs.isGraphHidden(getActivity());
            btnShowGraphSl.setVisibility(graphHidden ? View.GONE : View.VISIBLE);
            btnShowGraphSl.requestLayout();

            // The app bar is expanded only when the active adapter has no items.
            if (CallLogPrefs.useHistoryAdapter(getActivity())) {
                if (historyAdapter.getItemCount() == 0) {
                    setAppBarExpanded(true, true);
                }
            }
            else {
                if (contactsAdapter.getItemCount() == 0) {
                    setAppBarExpanded(true, true);
                }
            }
        }
        catch (Exception e) {
            Logger.logException(e);
        }
    }

    public final void selectAllItems() {
        try {
            if (CallLogPrefs.useHistoryAdapter(getActivity())) {
                if (historyAdapter == null) {
                    return;
                }

                deleteAllMode = true;
                int count = historyAdapter.getItemCount();
                // The shared selection list is cleared before refilling, so repeating select-all
                // does not add duplicates. If the cursor is null every row is skipped, leaving the
                // list empty while deleteAllMode stays true.
                HistoryCache.getInstance().getItems().clear();

                for (int i = 0; i < count; i++) {
                    MatrixCursor cursor = (MatrixCursor) historyAdapter.getCursor();
                    if (cursor == null) {
                        continue;
                    }
                    cursor.moveToPosition(i);
                    // Both loops read the same columns: 7 (non-zero for voicemail), 1 (timestamp),
                    // 2 (number) and 9 (recording file name). Voicemail rows are skipped, so
                    // select-all never adds them.
                    boolean isVoicemail = cursor.getInt(7) != 0;
                    if (isVoicemail) {
                        continue;
                    }

                    CallHistoryLoaderState state = new CallHistoryLoaderState();
                    // getChildAt counts attached children, not adapter positions, and row i is
                    // matched to child i + 1. Rows with no attached child still get a state, just
                    // without container or frame layout.
                    View view = recyclerView.getChildAt(i + 1);
                    if (view != null) {
                        LinearLayout holder = view.findViewById(R.id.item_holder);
                        FrameLayout checkHolder = view.findViewById(R.id.check_holder);
                        state.setContainer(holder);
                        state.setFrameLayout(checkHolder);
                    }

                    // get the timestamp
                    long timestamp = cursor.getLong(1);
                    state.setTimestamp(timestamp);
                    state.setPosition(i);
                    HistoryCache.getInstance().getItems().add(state);
                }
            }
            else {
                if (contactsAdapter == null) {
                    return;
                }

                deleteAllMode = true;
                int count = contactsAdapter.getItemCount();
                HistoryCache.getInstance().getItems().clear();

                for (int i = 0; i < count; i++) {
                    MatrixCursor cursor = (MatrixCursor) contactsAdapter.getCursor();
                    if (cursor == null) {
                        continue;
                    }
                    cursor.moveToPosition(i);
                    boolean isVoicemail = cursor.getInt(7) != 0;
                    if (isVoicemail) {
                        continue;
                    }

                    CallHistoryLoaderState state = new CallHistoryLoaderState();
                    View view = recyclerView.getChildAt(i + 1);
                    if (view != null) {
                        LinearLayout holder = view.findViewById(R.id.item_holder);
                        FrameLayout checkHolder = view.findViewById(R.id.check_holder);
                        state.setContainer(holder);
                        state.setFrameLayout(checkHolder);
                    }

                    // get the timestamp
                    long timestamp = cursor.getLong(1);
                    state.setTimestamp(timestamp);
                    state.setPosition(i);
                    HistoryCache.getInstance().getItems().add(state);
                }
            }

            // Runs only after the selection list is complete, so the refreshed adapter sees every
            // selected row.
            handleBack();
            refreshAdapter();
        }
        catch (Exception e) {
            Logger.logException(e);
            // Only the mode flag is rolled back here. HistoryCache may still hold the rows added
            // before the exception.
            deleteAllMode = false;
        }
    }

    // toggle selection of an item
    public final boolean toggleItemSelection(View view) {
        try {
            if (CallLogPrefs.useHistoryAdapter(getActivity())) {
                CallHistoryAdapter3.CallHistoryViewHolder holder =
                        (CallHistoryAdapter3.CallHistoryViewHolder)view.getTag();
                boolean isVoicemail = holder.isVoicemail;
                if (isVoicemail) {
                    return false;
                }

                int position = holder.position;
                MatrixCursor cursor = (MatrixCursor) historyAdapter.getCursor();
                if (cursor != null) {
                    cursor.moveToPosition(position);

                    return conferenceCall3Layout(cursor, holder, position);
                }
            }
            else {
                LegacyCallLogTag holder = (LegacyCallLogTag) view.getTag();
                boolean isVoicemail = holder.isVoicemail;
                if (isVoicemail) {
                    return false;
                }

                int position = holder.position;
                MatrixCursor cursor = (MatrixCursor) contactsAdapter.getCursor();
                if (cursor != null) {
                    cursor.moveToPosition(position);

                    return toggleLegacySelection(cursor, holder, position);
                }
            }
        }
        catch (Exception e) {
            Logger.logException(e);
        }

        return false;
    }

    /**
     * Returns false without touching the cursor when the fragment is detached or the activity is
     * gone or finishing. Otherwise it puts the row's number in searchQuery, passing voicemail
     * numbers through formatNumberE164. Then it opens the SIM menu and returns true.
     */
    public final boolean handleItemLongPress(View view) {
        Activity activity = getActivity();
        if (!isAdded() || (activity == null) || activity.isFinishing()) {
            return false;
        }

        if (CallLogPrefs.useHistoryAdapter(activity)) {
            CallHistoryAdapter3.CallHistoryViewHolder holder =
                    (CallHistoryAdapter3.CallHistoryViewHolder)view.getTag();
            int position = holder.position;
            MatrixCursor cursor = (MatrixCursor) historyAdapter.getCursor();
            if (cursor == null) {
                return false;
            }
            cursor.moveToPosition(position);
            searchQuery = cursor.getString(2);

            if (holder.isVoicemail) {
                searchQuery = PhoneNumberHelper.formatNumberE164(activity, searchQuery);
            }
        }
        else {
            LegacyCallLogTag holder = (LegacyCallLogTag) view.getTag();
            int position = holder.position;
            MatrixCursor cursor = (MatrixCursor) contactsAdapter.getCursor();
            if (cursor == null) {
                return false;
            }
            cursor.moveToPosition(position);
            searchQuery = cursor.getString(2);

            if (holder.isVoicemail) {
                searchQuery = PhoneNumberHelper.formatNumberE164(activity, searchQuery);
            }
        }
        showSimMenu(activity, view);

        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Activity hostActivity = getActivity();

        initCallLoader(hostActivity);

        if (recyclerView != null) {
            recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // Idle events are ignored, so this work runs only when a drag or fling starts
                    // or changes.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        return;
                    }

                    if (getHistoryAdapter(DialpadFragment.this) != null
                            || getContactsAdapter(DialpadFragment.this) != null) {
                        // The digits-entered flag lets the search bar be hidden only once while
                        // the call button is visible.
                        if ((getCallButtonLayout(DialpadFragment.this) != null)
                                && (getCallButtonLayout(DialpadFragment.this).getVisibility() == View.VISIBLE) &&
                                !isDigitsEntered(DialpadFragment.this)) {
                            setDigitsEntered(DialpadFragment.this, true);
                            hideSearchBar(true);
                        }

                        if ((hostActivity instanceof MainActivity) &&
                                (((MainActivity) hostActivity).getDialpadButtonView() != null)) {
                            // The dialpad button is shown again only if it is invisible and no
                            // delete is in progress.
                            if (((MainActivity) hostActivity).getDialpadButtonView().getVisibility()
                                    == View.INVISIBLE &&
                                    !deleteInProgress) {
                                ((MainActivity) hostActivity).showDialpadButton();
                            }
                        }

                        // Runs on every non-idle state change while either adapter exists.
                        reloadPanels(DialpadFragment.this);
                    }

                }


                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                }

            });
        }
        getLoaderManager().c(2, null, recentsLoaderCallbacks);

        // adapter for the phone numbers list
        callHistoryAdapter = new ContactSearchAdapter(hostActivity);
        if (listView != null) {
            listView.setOnItemClickListener(this);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        return;
                    }

                    if (getFilterAdapter(DialpadFragment.this) != null) {
                        if ((getCallButtonLayout(DialpadFragment.this) != null)
                                && (getCallButtonLayout(DialpadFragment.this).getVisibility() == View.VISIBLE) &&
                                !isDigitsEntered(DialpadFragment.this)) {
                            setDigitsEntered(DialpadFragment.this, true);
                            hideSearchBar(true);
                        }

                        if ((hostActivity instanceof MainActivity) &&
                                (((MainActivity) hostActivity).getDialpadButtonView() != null)) {
                            if (((MainActivity) hostActivity).getDialpadButtonView().getVisibility()
                                    == View.INVISIBLE) {
                                ((MainActivity) hostActivity).showDialpadButton();
                            }
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                     int totalItemCount) {

                }
            });
        }

        // The pager is set up last, after the loaders and scroll listeners.
        setupPager();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only when the host context implements DialpadListener. Otherwise it
        // stays null and listener callbacks are skipped.
        if (context instanceof DialpadFragment.DialpadListener) {
            listener = (DialpadFragment.DialpadListener)context;
        }
    }

    @Override
    public void onClick(View view) {
        // while a delete is in progress a click only toggles the item selection
        if (deleteInProgress) {
            // While a delete is in progress every click, whatever view it comes from, only toggles
            // the item's selection.
            toggleItemSelection(view);
            return;
        }

        if (view.getId() == R.id.item_holder) {
            handleCallClick(view, false);
        }
        else if (view.getId() == R.id.call_btn ||
                (view.getId() == R.id.call_layout_expanded)) {
            // handle click on the call button
            FragmentActivity activity = getActivity();
            if (CallLogPrefs.useHistoryAdapter(activity)) {
                try {
                    // try to get access to the cursor first
                    CallHistoryAdapter3.CallHistoryViewHolder holder =
                            (CallHistoryAdapter3.CallHistoryViewHolder)view.getTag();
                    int position = holder.position;
                    MatrixCursor cursor = (MatrixCursor) historyAdapter.getCursor();
                    if (cursor == null) {
                        return;
                    }
                    cursor.moveToPosition(position);

                    String number = cursor.getString(2);
                    // Only voicemail rows are reformatted to E.164 before dialing; other numbers
                    // are dialed as stored.
                    if (holder.isVoicemail) {
                        number = PhoneNumberHelper.formatNumberE164(activity, number);
                    }
                    // When the assisted dialing check returns true, the call is not placed here
                    // and callInitiated stays false.
                    if (AssistedDialingHelper.showAssistedDialingIfNeeded(activity, getFragmentManager(), number,
                            holder.loadedSampleIndex)) {
                        return;
                    }

                    DialerUtils.placeCall(activity, number, holder.loadedSampleIndex);
                    // Set only after placeCall returns without throwing.
                    callInitiated = true;
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
            else {
                try {
                    // try to get access to the cursor first
                    LegacyCallLogTag holder = (LegacyCallLogTag) view.getTag();
                    int position = holder.position;
                    MatrixCursor cursor = (MatrixCursor) contactsAdapter.getCursor();
                    if (cursor == null) {
                        return;
                    }
                    cursor.moveToPosition(position);

                    String number = cursor.getString(2);
                    if (holder.isVoicemail) {
                        number = PhoneNumberHelper.formatNumberE164(activity, number);
                    }

                    if (AssistedDialingHelper.showAssistedDialingIfNeeded(activity, getFragmentManager(), number,
                            holder.subscriptIndex)) {
                        return;
                    }

                    DialerUtils.placeCall(activity, number, holder.subscriptIndex);
                    callInitiated = true;
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
        else if (view.getId() == R.id.item_option_play_layout ||
        (view.getId() == R.id.play_btn)) {
            if (CallLogPrefs.useHistoryAdapter(getActivity())) {
                try {
                    // try to get access to the cursor first
                    CallHistoryAdapter3.CallHistoryViewHolder holder =
                            (CallHistoryAdapter3.CallHistoryViewHolder)view.getTag();
                    int position = holder.position;
                    MatrixCursor cursor = (MatrixCursor) historyAdapter.getCursor();
                    if (cursor == null) {
                        return;
                    }
                    cursor.moveToPosition(position);

                    String fileName = cursor.getString(9);
                    // Rows without a recording file name ignore play clicks, and the player state
                    // is left unchanged.
                    if (TextUtils.isEmpty(fileName)) {
                        return;
                    }

                    holder.setPlayerState(true);

                    // play_btn goes through handleCallClick with true, while the option layout
                    // goes through deleteWithAnimation. Both then start playback of the same file.
                    if (view.getId() == R.id.play_btn) {
                        handleCallClick(view, true);
                    }
                    else {
                        deleteWithAnimation(view);
                    }

                    startHistoryPlayback(holder, fileName);
                }
                catch (Exception e) {
                    Logger.logException(e);
                }
            }
            else {
                // try to get access to the cursor first
                LegacyCallLogTag holder = (LegacyCallLogTag) view.getTag();
                int position = holder.position;
                MatrixCursor cursor = (MatrixCursor) contactsAdapter.getCursor();
                if (cursor == null) {
                    return;
                }
                cursor.moveToPosition(position);

                String fileName = cursor.getString(9);
                if (TextUtils.isEmpty(fileName)) {
                    return;
                }

                holder.setPlayerState(true);

                if (view.getId() == R.id.play_btn) {
                    handleCallClick(view, true);
                }
                else {
                    deleteWithAnimation(view);
                }

                startLegacyPlayback(holder, fileName);
            }
        }
        else if ((view.getId() == R.id.expanded_log_item_option_play_layout) ||
                (view.getId() == R.id.expanded_log_play_btn)) {
            // play the file
            playExpandedLog(view);
        }
        else if ((view.getId() == R.id.expanded_log_item_option_delete_layout) ||
                (view.getId() == R.id.item_option_delete_layout)) {
            // ask callback for the delete layout
            if (listener != null) {
                // The holder type depends on the clicked view. item_option_delete_layout carries
                // the current mode's holder. The expanded layout carries a CallHistoryAdapter
                // holder, whose binding adapter position is used.
                int position;
                if (view.getId() == R.id.item_option_delete_layout) {
                    if (CallLogPrefs.useHistoryAdapter(getActivity())) {
                        CallHistoryAdapter3.CallHistoryViewHolder holder =
                                (CallHistoryAdapter3.CallHistoryViewHolder)view.getTag();
                        position = holder.position;
                    }
                    else {
                        LegacyCallLogTag holder = (LegacyCallLogTag) view.getTag();
                        position = holder.position;
                    }
                }
                else {
                    CallHistoryAdapter.CallHistoryViewHolder holder =
                            (CallHistoryAdapter.CallHistoryViewHolder)view.getTag();
                    position = holder.getBindingAdapterPosition();
                }
                // The row position and the clicked view id go into onItemsLoaded's first two
                // arguments, with true as the third. Nothing happens when no listener is attached.
                listener.onItemsLoaded(position, view.getId(), true);
            }
        }
        else if ((view.getId() == R.id.expanded_log_item_option_share_layout) ||
                (view.getId() == R.id.item_option_share_layout)) {
            // share the recording with another app
            shareEntry(view);
        }
        else if (view.getId() == R.id.player_close) {
            removeEntry(view);
        }
        else if (view.getId() == R.id.expanded_log_player_close) {
            openDetails(view);
        }
        else if (view.getId() == R.id.item_player_rewind_layout) {
            rewindItem(view);
        }
        else if (view.getId() == R.id.expanded_log_item_player_rewind_layout) {
            rewindExpanded(view);
        }
        else if (view.getId() == R.id.item_player_play_pause_layout) {
            togglePlayPauseItem(view);
        }
        else if (view.getId() == R.id.expanded_log_item_player_play_pause_layout) {
            togglePlayPauseExpanded(view);
        }
        else if (view.getId() == R.id.item_player_forward_layout) {
            fastForwardItem(view);
        }
        else if (view.getId() == R.id.expanded_log_item_player_forward_layout) {
            fastForwardExpanded(view);
        }
        else if ((view.getId() == R.id.expanded_log_show_actions_btn) ||
                (view.getId() == R.id.expanded_log_hide_actions_btn)) {
            markItem(view, false);
        }
        else if (view.getId() == R.id.block_unblock_layout) {
            // The clicked view is stored before toggleBlockState runs, since that method takes no
            // arguments.
            primaryCallNumberView = view;
            toggleBlockState();
        }
        else if (view.getId() == R.id.theme_layout) {
            openThemeSelect(view);
        }
        else if (view.getId() == R.id.send_text_layout) {
            callItemNumber(view);
        }
        else if (view.getId() == R.id.info_layout ||
                (view.getId() == R.id.more_info_layout)) {
            openNumberHistory(view);
        }
        else if (view.getId() == R.id.invite_layout) {
            shareApp();
        }
        else if ((view.getId() == R.id.blocked_contact_btn)) {
            openMainScreen();
        }
        else if (view.getId() == R.id.maps_layout) {
            openMaps(view);
        }
    }
}
