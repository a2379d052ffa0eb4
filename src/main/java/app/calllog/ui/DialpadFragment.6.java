package app.calllog.ui;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.widget.c1_2;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.MainActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.ActiveCall;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.CallLogPrefs;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dialpad.CmDigitsEditText;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dialpad.graph.GraphPagerAdapter;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history.CallHistoryAdapter;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history.CallHistoryAdapter3;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history.CallHistoryEntry;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history.CallHistoryLoaderState;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history.ContactsAdapter;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.widget.CustomListView;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.widget.CustomRecyclerView;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.widget.ShadowLayout;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.wizard.PermissionWarningManager;

import base.BaseFragment;

import app.call.PhoneNumberHelper;
import app.call.ProgressDialogFragment;
import app.call.ShareRecordingTask;

import logging.Logger;

import app.calls.PermissionWarningFragment;

import app.recording.AppSession;

// Dialpad screen: digit entry with search, the call history lists, recording playback
// and permission warnings.
public class DialpadFragment extends BaseFragment implements View.OnTouchListener, AdapterView.OnItemClickListener,
        View.OnClickListener, View.OnLongClickListener, ShareRecordingTask.ShareListener,
        ViewPager.j_2, CustomRecyclerView.OnClampPrescrollOffsetListener, c1_2.c_2 {
    /**
     * Static, so the value is shared by every instance of this fragment.
     */
    public static boolean deleteInProgress;
    public TextView emptyView;
    public TextView callCountText;
    public LinearLayout contentLayout;
    public ShadowLayout btnShowGraphSl;
    public LinearLayout contentLayout3;
    public ImageButton deleteButton;
    public ShadowLayout callShadow;
    public ProgressBar loadingBar;
    public ImageView iconView;
    public GraphPagerAdapter graphAdapter;
    public String[] tabTitles;
    public CmDigitsEditText digitsEditText;
    public bm.b_2 numberFormatter;
    public View appBarOverlay;
    public CustomListView listView;
    public DialpadSearchAdapter callHistoryAdapter;
    public CustomRecyclerView recyclerView;
    public int dialpadHeight;
    public CallHistoryAdapter3 historyAdapter;
    public ContactsAdapter contactsAdapter;
    public int iconBg;
    /**
     * Dialable characters only; kept in step with the input by applyDigitsChange.
     */
    public String digits = "";
    public String countryCode = "US";
    public boolean formatAsYouType = true;
    public boolean enablePound = true;

    // used to determine whether search results should be displayed or not
    public boolean showContactList = false;
    public boolean inputCleared = false;

    public final Handler handler = new Handler();
    public boolean animating = false;
    public boolean clearingDigits = false;
    public int daysRange = 7;
    public final View.OnLongClickListener keyLongClickListener;
    public final View.OnClickListener fabClickListener;

    public final void applyDigitsChange() {
        // This stays true through the setText calls below and is reset only on a normal return, so
        // an exception leaves it set.
        clearingDigits = true;
        inputCleared = false;

        String sDigits = "";
        if (digitsEditText.getText() != null) {
            sDigits = digitsEditText.getText().toString();
        }
        // digits keeps only the dialable characters. This stripped form, not the displayed text,
        // feeds the search query and the empty check.
        digits = PhoneNumberHelper.stripNonDialChars(sDigits);
        int start = digitsEditText.getSelectionStart();
        // A cursor at the end only has to be moved back to the new end after reformatting. Only an
        // insertion point in the middle needs the position-restoring scan below.
        if (start == sDigits.length()) {
            // The formatter is rebuilt on every change from the current countryCode, so a changed
            // country takes effect on the next keystroke.
            numberFormatter = PhoneNumberHelper.getPhoneUtil(getActivity()).q(countryCode);
            if (formatAsYouType) {
                updateFormattedDigits(digits);
            } else {
                digitsEditText.setText(digits);
            }
            digitsEditText.setSelection(digitsEditText.getText().length());
        } else {
            int end = digitsEditText.getSelectionEnd();
            // Despite its name, this holds the text after the selection end. Only its count of
            // dialable characters is kept, so the cursor can be put back in front of that many
            // dialable characters once the text is reformatted.
            String textBeforeChanges = sDigits.substring(end);
            String notDialableTextBeforeChanges = PhoneNumberHelper.stripNonDialChars(textBeforeChanges);
            numberFormatter = PhoneNumberHelper.getPhoneUtil(getActivity()).q(countryCode);
            if (formatAsYouType) {
                updateFormattedDigits(digits);
            } else {
                digitsEditText.setText(digits);
            }
            // A cursor at the very start stays there, and the scan is skipped.
            if (start == 0 && end == 0) {
                digitsEditText.setSelection(0);
            } else {
                String textAfterChanges = digitsEditText.getText().toString();
                int checked = 0;
                int dialableMatched = 0;
                // Fallback when the scan finds no match. If nothing dialable followed the cursor,
                // the count to match is 0, the check never succeeds, and the cursor ends up at the
                // end of the text.
                int selection = digitsEditText.getText().length();
                char[] chars = textAfterChanges.toCharArray();
                // Scans the reformatted text from the end until as many dialable characters have
                // been passed as stood after the cursor. Example: "555-1234" with the cursor at 6
                // leaves "34" after it; the scan passes '4' and '3', so selection = 8 - 2 = 6.
                for (int i = chars.length - 1; i >= 0; i--) {
                    checked++;
                    String tmp = String.valueOf(chars[i]);
                    // The regex matches one character that is not a digit, '+', '*' or '#';
                    // negated, it accepts only dialable characters.
                    if (!tmp.matches("[^\\d\\+\\*\\#]")) {
                        // symbol is dialable
                        dialableMatched++;
                        // check if we have the same amount of dialable
                        if (dialableMatched == notDialableTextBeforeChanges.length()) {
                            // we have a match
                            selection = textAfterChanges.length() - checked;
                            break;
                        }
                    }
                }
                digitsEditText.setSelection(selection);
            }
        }

        if (callHistoryAdapter != null) {
            callHistoryAdapter.setQuery(digits);
        }

        // Empty input leaves search mode. The search list is hidden, and either the call list or
        // emptyView is shown, depending on whether the backing adapter has rows.
        if (digits.isEmpty()) {
            // hide search results
            listView.setVisibility(View.GONE);
            showContactList = false;

            // isPromptShown decides which adapter backs recyclerView: CallHistoryAdapter3 when
            // true, ContactsAdapter otherwise. The same split runs through this class, and every
            // v.getTag() cast must match the current mode or it throws ClassCastException.
            if (CallLogPrefs.isPromptShown(getActivity())) {
                if (historyAdapter != null && historyAdapter.getItemCount() > 0) {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                if (contactsAdapter != null && contactsAdapter.getItemCount() > 0) {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
            contentLayout.setVisibility(View.VISIBLE);

            animateHide(deleteButton, true, Techniques.FadeOut);
        } else {
            // load search results
            getLoaderManager().e(2, null, recentsLoaderCallbacks);
            showContactList = true;
            if(deleteButton != null) {
                if (deleteButton.getVisibility() == View.GONE) {
                    showWithAnimation(deleteButton, true, Techniques.FadeIn);
                }
            }
        }
        clearingDigits = false;
    }

    public final void hideKeyboardInActivity() {
        Activity activity = getActivity();
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            mainActivity.hideKeyboard();
        }
    }

    public final void openPlaceInMaps(View v) {
        String placeName;
        String placeId;
        if (CallLogPrefs.isPromptShown(getActivity())) {
            CallHistoryAdapter3.CallHistoryViewHolder tag = (CallHistoryAdapter3.CallHistoryViewHolder) v.getTag();
            placeName = tag.placeName;
            placeId = tag.placeId;
        } else {
            ContactsAdapter.LegacyCallLogTag tag = (ContactsAdapter.LegacyCallLogTag) v.getTag();
            placeName = tag.placeName;
            placeId = tag.placeId;
        }
        // Nothing happens unless both the place name and the place id are non-empty.
        if (!TextUtils.isEmpty(placeName) && !TextUtils.isEmpty(placeId)) {
            String location = String.format("https://www.google.com/maps/search/?api=1&query=%s&query_place_id=%s",
                    placeName, placeId);
            Intent location_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(location));
            // setPackage limits the intent to the Google Maps app. If that app is not installed,
            // startActivity throws ActivityNotFoundException, which is not caught here.
            location_intent.setPackage("com.google.android.apps.maps");
            location_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(location_intent);
        }
    }

    public final void animateHide(final View view, boolean animate, Techniques technique) {
        if (view == null) {
            return;
        }
        // With animation, GONE is set only when the 400 ms animation ends; a cancelled animation
        // leaves the view visible.
        if (animate) {
            YoYo.with(technique)
                    .duration(400L)
                    .withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            view.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    })
                    .playOn(view);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    public final void playLegacyRecording(ContactsAdapter.LegacyCallLogTag tag, String filePath) {
        ActiveCall activeCall = AppSession.getInstance().getActiveCall();
        if (activeCall != null) {
            // Playback controls act only on the row whose id equals the active call's index; any
            // other row is ignored silently. The same check guards the play, rewind, fast-forward
            // and pause methods below.
            if (activeCall.getIndex() == tag.callId) {
                Logger.debug("Play file: %s", filePath);
                contactsAdapter.setupPlayerForItem(tag, filePath);
            }
        }
    }

    public final void showPermissionWarning(boolean calendarPermission) {
        Activity activity = getActivity();
        // Fragment transactions and view changes are skipped once the fragment is detached or its
        // activity is finishing.
        if (!isAdded() || activity == null || activity.isFinishing()) {
            return;
        }
        try {
            PermissionWarningFragment.WarningType warningType = PermissionWarningManager.getInstance().resolveWarningType(activity, calendarPermission);
                // UNKNOWN means there is no warning to show, so the normal layout is restored
                // instead.
                if (warningType == PermissionWarningFragment.WarningType.UNKNOWN) {
                updateLayout(activity);
                return;
            }
            PermissionWarningFragment fragment = PermissionWarningFragment.newInstance(warningType, false, false);
            FragmentManager manager = getChildFragmentManager();
            if (manager != null) {
                FragmentTransaction ft = manager.p();
                // The same string serves as the fragment tag and as the back stack name.
                ft.s(R.id.warning_holder, fragment, "EnablePermissionsWarningNew");
                ft.g("EnablePermissionsWarningNew");
                ft.j();
            }

            contentLayout3.setVisibility(View.GONE);
            callShadow.setVisibility(View.GONE);
            // The app bar is forced open and made draggable, with the graph button hidden, only
            // when the option is off.
            if (!CallLogPrefs.isOptionEnabled(activity)) {
                setAppBarExpanded(true, false);
                btnShowGraphSl.setVisibility(View.GONE);
                setAppBarDraggable(true);
            }
        } catch (IllegalStateException ignored) {
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    public final void handleHistoryItemClick(View v) {
        // Needs an active call that carries history items. getBindingAdapterPosition gives
        // NO_POSITION for a holder that is not bound to an adapter position, and such a click is
        // dropped.
        if (AppSession.getInstance().getActiveCall() == null || AppSession.getInstance().getActiveCall().getHistoryItems() == null) {
            return;
        }
        CallHistoryAdapter.CallHistoryViewHolder tag = (CallHistoryAdapter.CallHistoryViewHolder) v.getTag();
        int position = tag.getBindingAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        CallHistoryEntry callHistoryEntry = (CallHistoryEntry) AppSession.getInstance().getActiveCall().getHistoryItems().get(position);
        if (callHistoryEntry == null) {
            return;
        }
        String filePath = callHistoryEntry.getLabel();
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        // Player controls are shown for any entry with a label, but the player is set up below
        // only for blocked entries.
        tag.setPlayerControlsVisible(true);

        int buttonId = v.getId();
        // The play button marks the item; a click anywhere else on the row animates it instead.
        if (buttonId == R.id.expanded_log_play_btn) {
            markItem(v, true);
        } else {
            animateItem(tag, callHistoryEntry);
        }

        if (callHistoryEntry.isBlocked()) {
            Logger.debug("Play file: %s", filePath);
            if(AppSession.getInstance().getActiveCall().getHistoryHolder().historyRecycler.getAdapter() != null) {
                ((CallHistoryAdapter) AppSession.getInstance().getActiveCall().getHistoryHolder().historyRecycler.getAdapter()).setupPlayer(tag, filePath);
            }
        }
    }

    public final void expandHistoryItem(View v, final int position, final String phoneNumber,
                                   final long timestamp, final boolean isCountryTabSelected) {
        animating = true;

        if (!(v instanceof LinearLayout)) {
            return;
        }
        final CallHistoryLoaderState newState;
        final boolean needAnimation;
        Activity activity = getActivity();
        if (CallLogPrefs.isPromptShown(activity)) {
            CallHistoryAdapter3.CallHistoryViewHolder tag = (CallHistoryAdapter3.CallHistoryViewHolder) v.getTag();
            newState = new CallHistoryLoaderState();
            newState.setItemOptions(tag.itemOptions);
            newState.setPosition(position);
            newState.setSettings(tag);
            newState.setNumber(phoneNumber);
            newState.setTimestamp(timestamp);
            newState.setLoading(isCountryTabSelected);
            LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
            // The range handed to the adapter is widened by one row on each side: the lm.t2()
            // value minus one (never below zero) through lm.v2() plus one. Example: 4 and 9 give 3
            // to 10.
            int startPosition = lm.t2();
            if (startPosition > 0) startPosition--;
            int endPosition = lm.v2() + 1;
            needAnimation = historyAdapter.expandItem(activity, position, startPosition, endPosition, newState, isCountryTabSelected);
        } else {
            ContactsAdapter.LegacyCallLogTag tag = (ContactsAdapter.LegacyCallLogTag) v.getTag();
            newState = new CallHistoryLoaderState();
            newState.setItemOptions(tag.itemOptions);
            newState.setPosition(position);
            newState.setAdapter(tag);
            newState.setNumber(phoneNumber);
            newState.setTimestamp(timestamp);
            newState.setLoading(isCountryTabSelected);
            LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
            int startPosition = lm.t2();
            if (startPosition > 0) startPosition--;
            int endPosition = lm.v2() + 1;
            needAnimation = contactsAdapter.expandItem(activity, position, startPosition, endPosition, newState, isCountryTabSelected);
        }
        // newState and needAnimation are captured for a callback that runs 350 ms later on the
        // main thread. This fragment may have been detached by then.
        handler.postDelayed(() -> onExpandItemAnimationEnd(needAnimation, activity, newState), 350L);
    }

    public final void playCallHistoryRecording(CallHistoryAdapter3.CallHistoryViewHolder tag, String filePath) {
        ActiveCall activeCall = AppSession.getInstance().getActiveCall();
        if (activeCall != null) {
            if (activeCall.getIndex() == tag.position) {
                Logger.debug("Play file: %s", filePath);
                historyAdapter.setupPlayerForItem(tag, filePath);
            }
        }
    }

    public final boolean addLegacyItem(MatrixCursor item, ContactsAdapter.LegacyCallLogTag tag, int previousPosition) {
        CallHistoryLoaderState newState = new CallHistoryLoaderState();
        newState.setAdapter(tag);
        newState.setContainer(tag.container);
        newState.setFrameLayout(tag.frameLayout);
        // The cursor must already sit on a row. Column 1 is read as the timestamp and column 2 as
        // the number.
        newState.setTimestamp(item.getLong(1));
        newState.setPosition(previousPosition);
        newState.setNumber(item.getString(2));
        LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Unlike expandHistoryItem, the range here is passed without widening.
        contactsAdapter.addExpandedItem(getActivity(), previousPosition, lm.t2(), lm.v2(), newState);
        // The result is whatever handleBack reports, after the expanded item has been added.
        return handleBack();
    }

    public final void playFirstRecording() {
        Activity activity = getActivity();
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            if (!mainActivity.isPlayRecordingFromTop()) return;
            // The one-shot flag is cleared before scanning, so a scan that finds nothing playable
            // is not retried.
            mainActivity.setPlayRecordingFromTop(false);
            // lm.Y is called with 1 through 5; index 0 is never tried. The first null result ends
            // the search.
            for (int tries = 1; tries < 6; tries++) {
                View v = recyclerView.getLayoutManager().Y(tries);
                if (v == null) return;
                if (CallLogPrefs.isPromptShown(activity)) {
                    TextView typeLabel = v.findViewById(R.id.type_label_and_date);
                    // In history mode, a row without a type label ends the whole search rather
                    // than moving on to the next row.
                    if (typeLabel == null || typeLabel.getText() == null) {
                        return;
                    }
                    // a conference call row is opened instead of played directly
                    String conference_call = getString(R.string.conference_call_title);
                    if (typeLabel.getText().toString().equals(conference_call)) {
                        View container = v.findViewById(R.id.item_holder);
                        if (container != null) {
                            // This static flag is set before the click so the conference row's
                            // handler can tell that it was opened by this auto-play.
                            CallHistoryAdapter3.playRecordingFromTop = true;
                            container.performClick();
                        }
                        return;
                    }
                }
                View play = v.findViewById(R.id.play_btn);
                if (play != null && play.getVisibility() == View.VISIBLE) {
                    play.performClick();
                    return;
                }
            }
        }
    }

    public final boolean addHistoryItem(MatrixCursor item, CallHistoryAdapter3.CallHistoryViewHolder tag, int previousPosition) {
        CallHistoryLoaderState newState = new CallHistoryLoaderState();
        newState.setSettings(tag);
        newState.setContainer(tag.itemHolder);
        newState.setFrameLayout(tag.checkHolder);
        newState.setTimestamp(item.getLong(1));
        newState.setPosition(previousPosition);
        newState.setNumber(item.getString(2));
        newState.setLimit(tag.callCount);
        LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
        historyAdapter.addExpandedItem(getActivity(), previousPosition, lm.t2(), lm.v2(), newState);
        return handleBack();
    }

    public void refreshAdapters(boolean updating) {
        if (historyAdapter != null) {
            // The player is released before the expanded logs are refreshed.
            historyAdapter.releasePlayer(updating);
            historyAdapter.refreshExpandedLogs();
        }

        if (contactsAdapter != null) {
            contactsAdapter.setUpdating(updating);
        }
    }

    public final void fastForwardRecording(View v) {
        // Errors from the cast or the adapter call are logged and never reach the click handler.
        try {
            int position;
            if (CallLogPrefs.isPromptShown(getActivity())) {
                CallHistoryAdapter3.CallHistoryViewHolder tag = (CallHistoryAdapter3.CallHistoryViewHolder) v.getTag();
                position = tag.position;
                ActiveCall activeCall = AppSession.getInstance().getActiveCall();
                if (activeCall != null) {
                    if (activeCall.getIndex() == position) {
                        historyAdapter.fastForward(tag);
                    }
                }
            } else {
                ContactsAdapter.LegacyCallLogTag tag = (ContactsAdapter.LegacyCallLogTag) v.getTag();
                position = tag.callId;
                ActiveCall activeCall = AppSession.getInstance().getActiveCall();
                if (activeCall != null) {
                    if (activeCall.getIndex() == position) {
                        contactsAdapter.fastForward(tag);
                    }
                }
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    public final void fastForwardItem(View v) {
        if (AppSession.getInstance().getActiveCall() == null || AppSession.getInstance().getActiveCall().getHistoryItems() == null) {
            return;
        }
        try {
            CallHistoryAdapter.CallHistoryViewHolder tag = (CallHistoryAdapter.CallHistoryViewHolder) v.getTag();
            int position = tag.getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                CallHistoryEntry callHistoryEntry = (CallHistoryEntry) AppSession.getInstance().getActiveCall().getHistoryItems().get(position);
                if (callHistoryEntry == null) {
                    return;
                }
                // In the CallHistoryAdapter path, the controls act only on entries marked blocked.
                if (callHistoryEntry.isBlocked()) {
                    if(AppSession.getInstance().getActiveCall().getHistoryHolder().historyRecycler.getAdapter() != null) {
                        ((CallHistoryAdapter) AppSession.getInstance().getActiveCall().getHistoryHolder().historyRecycler.getAdapter()).fastForward(tag);
                    }
                }
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    public final void togglePlayPauseRecording(View v) {
        try {
            int position;
            if (CallLogPrefs.isPromptShown(getActivity())) {
                CallHistoryAdapter3.CallHistoryViewHolder tag = (CallHistoryAdapter3.CallHistoryViewHolder) v.getTag();
                position = tag.position;
                ActiveCall activeCall = AppSession.getInstance().getActiveCall();
                if (activeCall != null) {
                    if (activeCall.getIndex() == position) {
                        historyAdapter.togglePlayPause(tag);
                    }
                }
            } else {
                ContactsAdapter.LegacyCallLogTag tag = (ContactsAdapter.LegacyCallLogTag) v.getTag();
                position = tag.callId;
                ActiveCall activeCall = AppSession.getInstance().getActiveCall();
                if (activeCall != null) {
                    if (activeCall.getIndex() == position) {
                        contactsAdapter.togglePlayPause(tag);
                    }
                }
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    public final void togglePlayPauseItem(View v) {
        if (AppSession.getInstance().getActiveCall() == null || AppSession.getInstance().getActiveCall().getHistoryItems() == null) {
            return;
        }
        try {
            CallHistoryAdapter.CallHistoryViewHolder tag = (CallHistoryAdapter.CallHistoryViewHolder) v.getTag();
            int position = tag.getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                CallHistoryEntry historyEntry = (CallHistoryEntry) AppSession.getInstance().getActiveCall().getHistoryItems().get(position);
                if (historyEntry == null) {
                    return;
                }
                if (historyEntry.isBlocked()) {
                    if(AppSession.getInstance().getActiveCall().getHistoryHolder().historyRecycler.getAdapter() != null) {
                        ((CallHistoryAdapter) AppSession.getInstance().getActiveCall().getHistoryHolder().historyRecycler.getAdapter()).togglePlayPause(tag);
                    }
                }
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    @Override
    public void onShareReady(Intent intent) {
        // The share progress dialog is dismissed even when intent is null, so a failed share still
        // clears it.
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            Fragment prev = fm.i0("share_progress_dialog");
            if (prev instanceof ProgressDialogFragment) {
                ProgressDialogFragment progress = (ProgressDialogFragment) prev;
                progress.dismissProgress();
            }
        }
        if (intent != null) {
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                // The chooser has an empty title. It is started only while the activity is alive.
                activity.startActivity(Intent.createChooser(intent, ""));
            }
        }
    }

    public final void rewindRecording(View v) {
        try {
            int position;
            if (CallLogPrefs.isPromptShown(getActivity())) {
                CallHistoryAdapter3.CallHistoryViewHolder tag = (CallHistoryAdapter3.CallHistoryViewHolder) v.getTag();
                position = tag.position;
                ActiveCall activeCall = AppSession.getInstance().getActiveCall();
                if (activeCall != null) {
                    if (activeCall.getIndex() == position) {
                        historyAdapter.rewind(tag);
                    }
                }
            } else {
                ContactsAdapter.LegacyCallLogTag tag = (ContactsAdapter.LegacyCallLogTag) v.getTag();
                position = tag.callId;
                ActiveCall activeCall = AppSession.getInstance().getActiveCall();
                if (activeCall != null) {
                    if (activeCall.getIndex() == position) {
                        contactsAdapter.rewind(tag);
                    }
                }
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    public final void rewindItem(View v) {
        if (AppSession.getInstance().getActiveCall() == null || AppSession.getInstance().getActiveCall().getHistoryItems() == null) {
            return;
        }
        try {
            CallHistoryAdapter.CallHistoryViewHolder tag = (CallHistoryAdapter.CallHistoryViewHolder) v.getTag();
            int position = tag.getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                CallHistoryEntry callHistoryEntry = (CallHistoryEntry) AppSession.getInstance().getActiveCall().getHistoryItems().get(position);
                if (callHistoryEntry == null) {
                    return;
                }
                if (callHistoryEntry.isBlocked()) {
                    if(AppSession.getInstance().getActiveCall().getHistoryHolder().historyRecycler.getAdapter() != null) {
                        ((CallHistoryAdapter) AppSession.getInstance().getActiveCall().getHistoryHolder().historyRecycler.getAdapter()).rewind(tag);
                    }
                }
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    public void animateConferenceView(boolean resetActiveCall, boolean resetPlayer) {
        if (isAdded() && getActivity() != null) {
            if (resetActiveCall) {
                // Clearing the active call turns the playback controls above into no-ops until a
                // new active call is set.
                AppSession.getInstance().setActiveCall(null);
            }
            // The loading bar replaces the list only when the search list is hidden; during a
            // search, the results stay on screen.
            if (listView != null && listView.getVisibility() == View.GONE) {
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
                if (recyclerView != null) {
                    recyclerView.setVisibility(View.GONE);
                }
                if (loadingBar != null) {
                    loadingBar.setVisibility(View.VISIBLE);
                }
            }
            if (CallLogPrefs.isPromptShown(getActivity())) {
                // Loader id 4 with the history callbacks in one mode, and id 0 with the contacts
                // callbacks in the other, matching the adapter split.
                getLoaderManager().e(4, null, historyLoaderCallbacks);
            } else {
                getLoaderManager().e(0, null, contactsLoaderCallbacks);
            }
            refreshAdapters(true);
            if (resetPlayer) releasePlayer();
        }
    }
}
