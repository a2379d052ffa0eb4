package app.calllog.ui;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.widget.c1_2;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.MainActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.CallHistoryDeleter2;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.CallLogPrefs;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.ContactData;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.ContactSettingsUpdater;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.DeleteFileTask;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.ResultCache;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dialpad.graph.DayCallStats;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dialpad.graph.GraphData;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dialpad.graph.GraphPagerAdapter;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history.CallHistoryAdapter;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history.CallHistoryAdapter3;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history.CallHistoryEntry;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history.CallHistoryForNumberActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history.CallHistoryLoaderState;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history.ContactsAdapter;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.themes.ThemeSelectActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.widget.CustomRecyclerView;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.widget.ShadowLayout;

import app.base.BaseFragment;
import app.call.AppUtils;
import app.call.CalendarUtils;
import app.call.PhoneNumberHelper;
import app.call.ProgressDialogFragment;
import app.call.ShareRecordingTask;
import app.call.ThreadPools;
import app.calls.CrashReporter;
import logging.Logger;
import app.recording.AppSession;
import app.recording.HistoryCache;

import java.util.ArrayList;
import java.util.HashMap;

public class DialpadFragment extends BaseFragment implements View.OnTouchListener, AdapterView.OnItemClickListener,
        View.OnClickListener,
        View.OnLongClickListener, ShareRecordingTask.ShareListener, ViewPager.j_2,
        CustomRecyclerView.OnClampPrescrollOffsetListener, c1_2.c_2 {
    public LinearLayout contentLayout2;
    public ShadowLayout bottomPanel;
    public ShadowLayout callShadow;
    public ProgressBar footerProgress;
    public ShadowLayout cardShadowSeven;
    public ShadowLayout btnSelectAllSl;
    public ShadowLayout bottomSheetShadow;

    public ViewPager viewPager;
    public GraphPagerAdapter graphAdapter;
    public String[] tabTitles;

    public TextView callCountText;

    public View appBarOverlay;
    public int lastScrollY;
    public CustomRecyclerView recyclerView;
    public CallHistoryAdapter3 historyAdapter;
    public ContactsAdapter contactsAdapter;
    public boolean enablePound = true;
    public boolean deleteAllMode = false;
    public boolean deleteFlag = false;
    public boolean showContactList = false;
    public boolean forceReload = false;

    /**
     * Total call count per graph period, keyed by GraphData.getPeriod() and filled in
     * onCallCountsLoaded.
     */
    public final HashMap<Integer, Integer> itemCounts = new HashMap<>();
    public int daysRange = 7;

    public int callLogType = 0;

    public final View.OnTouchListener touchListener;
    public final AdapterView.OnItemSelectedListener itemSelectedListener;
    public final View.OnClickListener primaryClickListener;
    public final View.OnClickListener secondaryClickListener;

    /**
     * Flips the blocked state of the number on the row tagged on appBarOverlay, updates the row,
     * saves the change and, when blocking, offers a report dialog.
     */
    public void toggleBlockState() {
        if (appBarOverlay == null) {
            return;
        }
        boolean isBlocked = false;
        String rawPhoneNumber;
        String strippedPhoneNumber;
        String normalizedNumber;
        // Which adapter backs the list depends on this preference, and the view tag type must
        // match it: CallHistoryAdapter3 holders when it returns true,
        // ContactsAdapter.LegacyCallLogTag otherwise. The same split repeats in every per-row
        // handler below.
        if (CallLogPrefs.isPromptShown(getActivity())) {
            CallHistoryAdapter3.CallHistoryViewHolder viewHolder = (CallHistoryAdapter3.CallHistoryViewHolder) appBarOverlay.getTag();
            int itemPosition = viewHolder.position;

            MatrixCursor matrixCursor = (MatrixCursor) historyAdapter.getCursor();
            if (matrixCursor == null) {
                return;
            }
            matrixCursor.moveToPosition(itemPosition);
            rawPhoneNumber = matrixCursor.getString(2);
            strippedPhoneNumber = PhoneNumberHelper.stripNonDialChars(rawPhoneNumber);
            normalizedNumber = PhoneNumberHelper.formatNumberE164(getActivity(), strippedPhoneNumber);

            try {
                // The new state is the inverse of the session contact's current flag. The row is
                // repainted first, and the flag is stored and written in the background
                // afterwards.
                isBlocked = !AppSession.getInstance().getCurrentContact().isBlocked();
                viewHolder.applyNameColors(getActivity(), isBlocked, true);
                if (viewHolder.isVoicemail) {
                    viewHolder.setBlockedState(isBlocked);
                } else {
                    viewHolder.setBlockButtonState(isBlocked);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            ContactsAdapter.LegacyCallLogTag viewHolder = (ContactsAdapter.LegacyCallLogTag) appBarOverlay.getTag();
            int itemPosition = viewHolder.position;
            MatrixCursor matrixCursor = (MatrixCursor) contactsAdapter.getCursor();
            if (matrixCursor == null) {
                return;
            }
            matrixCursor.moveToPosition(itemPosition);
            rawPhoneNumber = matrixCursor.getString(2);
            strippedPhoneNumber = PhoneNumberHelper.stripNonDialChars(rawPhoneNumber);
            normalizedNumber = PhoneNumberHelper.formatNumberE164(getActivity(), strippedPhoneNumber);

            try {
                isBlocked = !AppSession.getInstance().getCurrentContact().isBlocked();
                viewHolder.applyNameColors(getActivity(), isBlocked, true);
                if (viewHolder.isVoicemail) {
                    viewHolder.setBlockedState(isBlocked);
                } else {
                    viewHolder.setBlockButtonState(isBlocked);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        try {
            AppSession.getInstance().getCurrentContact().setBlocked(isBlocked);
            // The setting is saved on the shared pool under the E.164 form of the number. The
            // cache lookup below uses the raw column value instead.
            ThreadPools.execute(new ContactSettingsUpdater(getActivity(), normalizedNumber, isBlocked, true, "CmDialpadFragment"));
            // The report dialog opens only when the number becomes blocked, never when it is
            // unblocked.
            if (isBlocked) {
                ContactData cd = ResultCache.getInstance().get(rawPhoneNumber);
                String conferenceName = "";
                if (cd != null) {
                    String name = cd.getName();
                    if (name != null) {
                        // A cached name equal to the bare number is not a real name, so the dialog
                        // gets an empty string instead.
                        if (!name.equals(strippedPhoneNumber))
                            conferenceName = name;
                    }
                }
                showReportDialog(rawPhoneNumber, normalizedNumber, conferenceName, appBarOverlay.getId());
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Handles a menu action for one item, or deletes the selected items when the position is -1.
     */
    public void onItemActionSelected(int groupItemPosition, int menuItemId, boolean isDeleteFile) {
        // A position of -1 means a bulk delete of the selected rows. Any other value is a row
        // position.
        if (groupItemPosition != -1) {
            if (menuItemId == R.ViewIds.item_option_delete_layout) {
                if (CallLogPrefs.isPromptShown(getActivity())) {
                    MatrixCursor matrixCursor = (MatrixCursor) historyAdapter.getCursor();
                    if (matrixCursor != null) {
                        matrixCursor.moveToPosition(groupItemPosition);
                        // Column 9 holds the recording path and column 1 its date. Rows with no
                        // path are left alone.
                        String filePath = matrixCursor.getString(9);
                        if (!TextUtils.isEmpty(filePath)) {
                            deleteFile(filePath, matrixCursor.getLong(1));
                        }
                    }
                } else {
                    MatrixCursor matrixCursor = (MatrixCursor) contactsAdapter.getCursor();
                    if (matrixCursor != null) {
                        matrixCursor.moveToPosition(groupItemPosition);
                        String filePath = matrixCursor.getString(9);
                        if (!TextUtils.isEmpty(filePath)) {
                            deleteFile(filePath, matrixCursor.getLong(1));
                        }
                    }
                }
            } else {
                if (AppSession.getInstance().getCurrentContact() == null) {
                    return;
                }
                if (AppSession.getInstance().getCurrentContact().getCallEntries() == null) {
                    return;
                }
                try {
                    CallHistoryEntry callHistoryEntry = (CallHistoryEntry) AppSession.getInstance().getCurrentContact()
                            .getCallEntries().get(groupItemPosition);

                    if (callHistoryEntry != null) {
                        String filePath = callHistoryEntry.getFilePath();
                        if (!TextUtils.isEmpty(filePath)) {
                            // The entry is cleared and the list adapter refreshed before the file
                            // is removed, so the row stops showing a recording even if the
                            // deletion runs later.
                            callHistoryEntry.setFilePath("");
                            callHistoryEntry.setHasRecording(false);
                            callHistoryEntry.setPlaying(false);
                            if (AppSession.getInstance().getCurrentContact().getViewHolder().historyList.getAdapter() != null) {
                                ((CallHistoryAdapter) AppSession.getInstance().getCurrentContact().getViewHolder().historyList.getAdapter())
                                        .setItems(AppSession.getInstance().getCurrentContact().getCallEntries());
                            }
                            deleteFile(filePath, callHistoryEntry.getDate());
                        }
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        } else {
            // Delete call log item(s)
            FragmentManager fm = getFragmentManager();
            if (fm != null) {
                try {
                    ProgressDialogFragment progress = ProgressDialogFragment
                            .newInstance(R.string.please_wait,
                                    R.string.deleting,
                                    true, false);
                    // The dialog is shown and dismissed under this one tag, so the lookups below
                    // must use the same string.
                    progress.show(fm, "delete_progress_dialog");
                } catch (IllegalStateException e) {
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
            Activity activity = getActivity();
            // No task is started here, so the dialog shown above has to be dismissed by hand or it
            // stays on screen.
            if (activity == null || activity.isFinishing()) {
                if (fm != null) {
                    Fragment fragment = fm.findFragmentByTag("delete_progress_dialog");
                    if (fragment instanceof ProgressDialogFragment) {
                        ((ProgressDialogFragment) fragment).dismiss();
                    }
                }

                CrashReporter.recordException(new NullPointerException("Activity is null or finishing"));
            } else if (deleteAllMode) {
                if (isDeleteFile) {
                    ThreadPools.execute(new DeleteFileTask(activity,
                            true));
                } else {
                    ThreadPools.execute(new CallHistoryDeleter2(activity,
                            true));
                }
            } else {
                ArrayList list = HistoryCache.getInstance().getItems();

                if (list != null) {
                    if (isDeleteFile) {
                        // The task gets its own copy of the list, so later changes to the cache's
                        // list do not change which rows it deletes.
                        ThreadPools.execute(new DeleteFileTask(activity,
                                new ArrayList<CallHistoryLoaderState>(list)));
                    } else {
                        ThreadPools.execute(new CallHistoryDeleter2(activity,
                                new ArrayList<CallHistoryLoaderState>(list)));
                    }
                } else {
                    // With no selection list nothing is deleted, so the progress dialog is closed
                    // here as well.
                    if (fm != null) {
                        Fragment fragment = fm.findFragmentByTag("delete_progress_dialog");
                        if (fragment instanceof ProgressDialogFragment) {
                            ((ProgressDialogFragment) fragment).dismiss();
                        }
                    }

                    Logger.logException(new NullPointerException("CallHistoryMultiSelectList.getInstance().getList() returned null"));
                }
            }
        }
    }

    public void onCallCountsLoaded(GraphData data) {
        if (data != null && data.getDayStats() != null) {
            int total = 0;
            // Null days are skipped, and the rest are summed per period. For example, daily counts
            // 3, 0 and 5 store 8 under data.getPeriod().
            for (DayCallStats c : data.getDayStats()) {
                if (c == null) {
                    continue;
                }
                total += c.getCallCount();
            }

            itemCounts.put(data.getPeriod(), total);

            if (viewPager != null) {
                int pos = viewPager.getCurrentItem();
                updateCallCount(pos);
                updateMonthLabel(viewPager.getCurrentItem());
            }
        }

        // These views are updated even when data or its day list is null, so the footer spinner is
        // always replaced by the count.
        if (footerProgress != null) {
            footerProgress.setVisibility(View.GONE);
        }

        if (callCountText != null) {
            callCountText.setVisibility(View.VISIBLE);
        }

        if (contentLayout2 != null) {
            contentLayout2.setVisibility(View.VISIBLE);
        }

        // Set on every load, including an empty one.
        forceReload = true;
    }

    /**
     * Scrolls the list to the day header matching the given time. If no header matches, the list
     * does not move.
     */
    public void scrollToDate(long time) {
        if (CallLogPrefs.isPromptShown(getActivity())) {
            if (historyAdapter == null || recyclerView == null) {
                return;
            }

            // Only header rows, where column 7 is non-zero, are compared. The first header whose
            // column 1 date falls on the same day as time is scrolled to.
            int count = historyAdapter.getItemCount();
            for (int i = 0; i < count; i++) {
                MatrixCursor matrixCursor = (MatrixCursor) historyAdapter.getCursor();
                // With no cursor, every row is skipped and the list does not move.
                if (matrixCursor == null) continue;

                matrixCursor.moveToPosition(i);
                boolean isHeader = matrixCursor.getInt(7) != 0;
                if (!isHeader) continue;

                long recordDate = matrixCursor.getLong(1);
                // Position 0 is scrolled flush to the top. Any later header is offset by the
                // history_header_item_first_difference dimension.
                if (CalendarUtils.isSameDay(recordDate, time)) {
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(i, i != 0 ? (int) AppUtils.getDimensionPx(getResources(),R.dimen.history_header_item_first_difference) : 0);
                    return;
                }
            }
        } else {
            if (contactsAdapter == null || recyclerView == null) {
                return;
            }

            int count = contactsAdapter.getItemCount();
            for (int i = 0; i < count; i++) {
                MatrixCursor matrixCursor = (MatrixCursor) contactsAdapter.getCursor();
                if (matrixCursor == null) continue;

                matrixCursor.moveToPosition(i);
                boolean isHeader = matrixCursor.getInt(7) != 0;
                if (!isHeader) continue;

                long recordDate = matrixCursor.getLong(1);
                if (CalendarUtils.isSameDay(recordDate, time)) {
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(i, i != 0 ? (int) AppUtils.getDimensionPx(getResources(),R.dimen.history_header_item_first_difference) : 0);
                    return;
                }
            }
        }
    }

    /**
     * Handle the more info menu item.
     */
    public final void openNumberHistory(View view) {
        // These defaults are sent if reading the row fails, because the activity is still started
        // after the catch.
        String moreInfoAddress = "", remoteContact = "", moreInfoRemotePerson = "";
        int moreInfoSimCard = 0;
        Activity activity = getActivity();

        if (CallLogPrefs.isPromptShown(activity)) {
            CallHistoryAdapter3.CallHistoryViewHolder viewHolder = (CallHistoryAdapter3.CallHistoryViewHolder) view.getTag();
            int itemPosition = viewHolder.position;

            MatrixCursor matrixCursor = (MatrixCursor) historyAdapter.getCursor();
            if (matrixCursor == null) {
                return;
            }
            matrixCursor.moveToPosition(itemPosition);
            try {
                moreInfoAddress = matrixCursor.getString(2);
                remoteContact = PhoneNumberHelper.formatNumberE164(activity, PhoneNumberHelper.stripNonDialChars(moreInfoAddress));
                // Voicemail rows take the name from column 3. Other rows take it from the lookup
                // cache, and only when it differs from the bare number.
                if (viewHolder.isVoicemail) {
                    moreInfoRemotePerson = matrixCursor.getString(3);
                } else {
                    ContactData cd = ResultCache.getInstance().get(moreInfoAddress);
                    if (cd != null) {
                        String name = cd.getName();
                        if (name != null) {
                            if (!name.equals(PhoneNumberHelper.stripNonDialChars(moreInfoAddress)))
                                moreInfoRemotePerson = name;
                        }
                    }
                }
                // The two holder types keep the SIM value in different fields: loadedSampleIndex
                // here, simSlot in the legacy tag.
                moreInfoSimCard = viewHolder.loadedSampleIndex;
            } catch (Exception e) {
                Logger.logError(e);
                CrashReporter.log("onMoreInfoClicked err - item position: " + itemPosition + ", call log type: " + callLogType);
                CrashReporter.recordException(e);
            }
        } else {
            ContactsAdapter.LegacyCallLogTag viewHolder = (ContactsAdapter.LegacyCallLogTag) view.getTag();
            int itemPosition = viewHolder.position;

            MatrixCursor matrixCursor = (MatrixCursor) contactsAdapter.getCursor();
            if (matrixCursor == null) {
                return;
            }
            matrixCursor.moveToPosition(itemPosition);
            try {
                moreInfoAddress = matrixCursor.getString(2);
                remoteContact = PhoneNumberHelper.formatNumberE164(activity, PhoneNumberHelper.stripNonDialChars(moreInfoAddress));
                if (viewHolder.isVoicemail) {
                    moreInfoRemotePerson = matrixCursor.getString(3);
                } else {
                    ContactData cd = ResultCache.getInstance().get(moreInfoAddress);
                    if (cd != null) {
                        String name = cd.getName();
                        if (name != null) {
                            if (!name.equals(PhoneNumberHelper.stripNonDialChars(moreInfoAddress)))
                                moreInfoRemotePerson = name;
                        }
                    }
                }
                moreInfoSimCard = viewHolder.simSlot;
            } catch (Exception e) {
                Logger.logError(e);
                CrashReporter.log("onMoreInfoClicked err - item position: " + itemPosition + ", call log type: " + callLogType);
                CrashReporter.recordException(e);
            }
        }

        try {
            boolean isBlocked = AppSession.getInstance().getCurrentContact().isBlocked();
            // A missing theme id is sent as 0.
            int themeId = AppSession.getInstance().getCurrentContact().getThemeId() != null ? AppSession.getInstance().getCurrentContact().getThemeId() : 0;

            /* start number info activity */
            Intent intent = new Intent(activity, CallHistoryForNumberActivity.class);
            intent.putExtra("call_log_number_key", moreInfoAddress);
            intent.putExtra("resolved_number_key", remoteContact);
            intent.putExtra("name_key", moreInfoRemotePerson);
            intent.putExtra("is_contact_blocked_key", isBlocked);
            intent.putExtra("contact_theme_id_key", themeId);
            intent.putExtra("sim_for_calls_key", moreInfoSimCard);
            intent.putExtra("is_contact_needs_more_data_key", false);

            // The result returns with request code 10121 to the host activity, not to this
            // fragment.
            activity.startActivityForResult(intent, 10121);
            // The session contact is cleared only after its blocked flag and theme were read for
            // the extras above.
            AppSession.getInstance().setCurrentContact(null);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Returns true only when the selection panel was visible, in which case the layout is
     * refreshed.
     */
    public boolean dismissSelectionPanel() {
        if (cardShadowSeven != null && cardShadowSeven.getVisibility() == View.VISIBLE) {
            refreshLayout();
            return true;
        }
        return false;
    }

    /**
     * Reads the number from column 2 of the tapped row and hands it to PhoneNumberHelper.sendSms.
     */
    public final void callItemNumber(View view) {
        if (CallLogPrefs.isPromptShown(getActivity())) {
            CallHistoryAdapter3.CallHistoryViewHolder viewHolder = (CallHistoryAdapter3.CallHistoryViewHolder) view.getTag();
            int itemPosition = viewHolder.position;

            MatrixCursor matrixCursor = (MatrixCursor) historyAdapter.getCursor();
            if (matrixCursor != null) {
                matrixCursor.moveToPosition(itemPosition);
                String address = matrixCursor.getString(2);
                PhoneNumberHelper.sendSms(getActivity(), address);
            }
        } else {
            ContactsAdapter.LegacyCallLogTag viewHolder = (ContactsAdapter.LegacyCallLogTag) view.getTag();
            int itemPosition = viewHolder.position;

            MatrixCursor matrixCursor = (MatrixCursor) contactsAdapter.getCursor();
            if (matrixCursor != null) {
                matrixCursor.moveToPosition(itemPosition);
                String address = matrixCursor.getString(2);
                PhoneNumberHelper.sendSms(getActivity(), address);
            }
        }
    }

    public void hideSearchBar(boolean useAnimation) {
        if (bottomSheetShadow != null) {
            // The animated path hides the call button layout and unlocks the keyboard only when
            // the slide-out ends. It leaves deleteFlag as it was.
            if (useAnimation) {
                YoYo.with(Techniques.SlideOutDown)
                        .duration(400)
                        .withListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                getCallButtonLayout(DialpadFragment.this).setVisibility(View.GONE);
                                setKeyboardLocked(DialpadFragment.this, false);
                                // When digits are typed but the filter adapter has no matches, the
                                // empty state is shown. Otherwise the caret moves to the end of
                                // the typed text.
                                if (getDigits(DialpadFragment.this).length() > 0
                                        && getFilterAdapter(DialpadFragment.this) != null
                                        && getFilterAdapter(DialpadFragment.this).getCount() == 0) {
                                    updateEmptyState(true);
                                } else if (getDigitsEditText(DialpadFragment.this) != null && getDigitsEditText(DialpadFragment.this).getText() != null) {
                                    getDigitsEditText(DialpadFragment.this).setSelection(getDigitsEditText(DialpadFragment.this).getText().length());
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        })
                        .playOn(bottomSheetShadow);
            } else {
                // Without animation the panel disappears at once and deleteFlag is cleared here.
                bottomSheetShadow.setVisibility(View.GONE);
                deleteFlag = false;
            }
        }
    }

    /**
     * Opens theme selection for the tapped row's number with the session contact's current theme.
     */
    public final void openThemeSelect(View view) {
        if (CallLogPrefs.isPromptShown(getActivity())) {
            CallHistoryAdapter3.CallHistoryViewHolder viewHolder = (CallHistoryAdapter3.CallHistoryViewHolder) view.getTag();
            int itemPosition = viewHolder.position;
            MatrixCursor matrixCursor = (MatrixCursor) historyAdapter.getCursor();
            if (matrixCursor == null) {
                return;
            }
            matrixCursor.moveToPosition(itemPosition);
            String rawPhoneNumber = matrixCursor.getString(2);
            String strippedPhoneNumber = PhoneNumberHelper.stripNonDialChars(rawPhoneNumber);
            // The theme screen is keyed by the E.164 form of the number. A null theme id is passed
            // through unchanged.
            String normalizedNumber = PhoneNumberHelper.formatNumberE164(getActivity(), strippedPhoneNumber);

            try {
                Integer themeId = AppSession.getInstance().getCurrentContact().getThemeId();
                ThemeSelectActivity.start(getActivity(), themeId, normalizedNumber);
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            ContactsAdapter.LegacyCallLogTag viewHolder = (ContactsAdapter.LegacyCallLogTag) view.getTag();
            int itemPosition = viewHolder.position;
            MatrixCursor matrixCursor = (MatrixCursor) contactsAdapter.getCursor();
            if (matrixCursor == null) {
                return;
            }
            matrixCursor.moveToPosition(itemPosition);
            String rawPhoneNumber = matrixCursor.getString(2);
            String strippedPhoneNumber = PhoneNumberHelper.stripNonDialChars(rawPhoneNumber);
            String normalizedNumber = PhoneNumberHelper.formatNumberE164(getActivity(), strippedPhoneNumber);

            try {
                Integer themeId = AppSession.getInstance().getCurrentContact().getThemeId();
                ThemeSelectActivity.start(getActivity(), themeId, normalizedNumber);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Hides the bottom sheet with animation if it is showing, then brings back the main activity's
     * floating button.
     */
    public final void collapseSearchBar() {
        // deleteFlag is set only when the bottom sheet was visible, just before the animated hide
        // starts.
        if (bottomSheetShadow != null && bottomSheetShadow.getVisibility() == View.VISIBLE) {
            deleteFlag = true;
            hideSearchBar(true);
        }

        FragmentActivity activity = getActivity();

        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;

            // The floating button is brought back only from INVISIBLE. A GONE button stays hidden.
            if (mainActivity.getFloatingButton() != null && mainActivity.getFloatingButton().getVisibility() == View.INVISIBLE) {
                mainActivity.showFloatingButton();
            }
        }
    }

}
