package app.calllog.ui;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.provider.CallLog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.c1_2;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.MainActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.CallLogPrefs;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.ContactInfo;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.LookupRequest;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dialpad.CmDigitsEditText;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dialpad.graph.CallStatsLoader;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dialpad.graph.DayCallStats;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dialpad.graph.GraphFragment;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dialpad.graph.GraphPagerAdapter;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dialpad.graph.GraphSegment;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history.CallHistoryAdapter;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history.CallHistoryLoaderState;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history.ContactsAdapter;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.widget.CustomListView;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.widget.CustomRecyclerView;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.widget.ShadowLayout;

import app.calls.AssistedDialingHelper;
import base.BaseFragment;
import format.NumberFormatter;
import logging.Logger;
import app.recording.AppSession;
import sim.SimManager;
import tasks.TaskRunner;
import app.call.DialerUtils;
import app.call.PhoneNumberHelper;
import app.call.ShareRecordingTask;
import java.util.HashMap;

/**
 * Dialpad screen: digit entry with as-you-type formatting, search over call history or contacts,
 * the graph pager, and dialing on one or several SIMs.
 */
public class DialpadFragment extends BaseFragment implements View.OnTouchListener, AdapterView.OnItemClickListener, View.OnClickListener, View.OnLongClickListener, ShareRecordingTask.ShareListener, ViewPager.j_2, CustomRecyclerView.OnClampPrescrollOffsetListener, c1_2.c_2 {

    /**
     * Static, so it is shared by every instance. refreshIfPending clears it.
     */
    public static boolean deleteInProgress;
    public CollapsingToolbarLayout collapsingToolbar;
    public AppBarLayout appBar;

    // UI references
    public EditText searchEdit;
    public CmDigitsEditText digitsEditText;
    public NumberFormatter numberFormatter;
    public ImageView clearIcon;
    public CustomListView listView;
    public CustomRecyclerView recyclerView;
    public TextView emptyView;
    public LinearLayout contentLayout;
    public ImageButton deleteButton;
    public ShadowLayout actionShadow, cardShadowSeven;
    public FrameLayout actionButtonsGap;
    public ShadowLayout addContactLayout, bottomSheetShadow;
    public ShadowLayout btnSelectAllSl, btnShowGraphSl, btnHideGraphSl;

    public DialpadSearchAdapter callHistoryAdapter;

    public int currentPage;
    public int dialpadHeight;
    public int appBarOffset;
    public boolean animated;
    public String searchQuery;

    // State
    public String digits = "";
    public String countryCode = "US";
    public boolean formatAsYouType = true;
    public boolean enablePound = true;
    public boolean deleteAllMode = false;
    public boolean deleteFlag = false;
    public boolean isDialpadHidden = false;
    public boolean showContactList = false;
    public boolean inputCleared = false;
    public View appBarOverlay;
    public ViewPager viewPager;
    public String[] tabTitles;
    public GraphPagerAdapter graphAdapter;
    public CallHistoryAdapter historyAdapter;
    public ContactsAdapter contactsAdapter;
    public final Handler handler = new Handler();
    /**
     * Day summaries keyed by the segment's day.
     */
    public final HashMap<Long, DayCallStats> contactCache = new HashMap<>();
    /**
     * 7 or 14, set by the days spinner.
     */
    public int daysRange = 7;
    public boolean pagerReady = false;
    public int pageScrollState = 0;

    public DialpadListener listener;
    public boolean animating = false;

    public boolean clearingDigits = false;

    public boolean callInitiated = false;

    public final View.OnClickListener keyClickListener = v -> onDialButtonClicked(v);

    public final View.OnLongClickListener keyLongClickListener = v -> onCallButtonLongClick(v);
    public final View.OnClickListener actionClickListener = v -> showKeypadInput(v);
    public final View.OnClickListener menuClickListener = v -> onMenuClick(v);
    public final View.OnClickListener searchClearListener = v -> onSearchClearClick(v);

    public final TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            setPendingNumber(DialpadFragment.this, getSearchEditText(DialpadFragment.this).getText().toString().trim());
            // Reloads only when the trimmed text actually changes, so whitespace-only edits
            // trigger nothing. Any selected item is cleared first.
            if (!getLastNumber(DialpadFragment.this).equals(getPendingNumber(DialpadFragment.this))) {
                setLastNumber(DialpadFragment.this, getPendingNumber(DialpadFragment.this));
                AppSession.getInstance().setSelectedItem(null);
                if (CallLogPrefs.isCallHistoryMode(getActivity())) {
                    if (getHistoryAdapter(DialpadFragment.this) != null) {
                        getHistoryAdapter(DialpadFragment.this).setSearchText(getPendingNumber(DialpadFragment.this));
                        getLoaderManager().e(4, null, getHistoryLoaderCallbacks(DialpadFragment.this));
                    }
                } else {
                    if (getContactsAdapter(DialpadFragment.this) != null) {
                        getContactsAdapter(DialpadFragment.this).setSearchText(getPendingNumber(DialpadFragment.this));
                        getLoaderManager().e(0, null, getContactsLoaderCallbacks(DialpadFragment.this));
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    private void onHomeClicked(View view) {
        if(!isDialpadHidden) collapseSearchBar();
    }
    private void refreshCurrentPage() {
        try {
            // instantiateItem hands back the page's fragment. Failures are logged, not thrown.
            Fragment fragment = (Fragment) graphAdapter.instantiateItem(viewPager, currentPage);
            if (fragment instanceof GraphFragment) {
                ((GraphFragment) fragment).refresh();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }
    public final View.OnFocusChangeListener searchFocusListener = (v, hasFocus) -> onDigitsFocusChanged(v, hasFocus);
    public final View.OnTouchListener searchTouchListener = (v, event) -> onDigitsTouch(v, event);

    public final AdapterView.OnItemSelectedListener daysSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The first selection callback only marks the spinner as initialized, and the pager is
            // left as is. Position 0 means 7 days and 1 means 14. Any other position keeps the
            // current range but still rebuilds the pager.
            if (isDaysInitialized(DialpadFragment.this)) {
                int selectedItemPosition = getDaysSpinner(DialpadFragment.this).getSelectedItemPosition();
                if (selectedItemPosition == 0) {
                    setDaysRange(DialpadFragment.this, 7);
                } else if (selectedItemPosition == 1) {
                    setDaysRange(DialpadFragment.this, 14);
                }
                DialpadFragment.this.setupPager();
            } else {
                setDaysInitialized(DialpadFragment.this, true);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    public final View.OnClickListener showKeypadListener = v -> showKeypad(v);
    public final View.OnClickListener hideKeypadListener = v -> hideKeypad(v);
    public final View.OnClickListener clearSearchListener = v -> onClearSearchClicked(v);

    private void loadCallLogForContact(GraphSegment segment) {
        Cursor cursor = null;
        try {
            // Reads the whole call log, newest first, and summarizes the segment's day. A missing
            // call-log permission surfaces as SecurityException and is only logged.
            cursor = getActivity().getContentResolver().query(CallLog.Calls.CONTENT_URI, CallStatsLoader.PROJECTION_WITH_TYPE, null, null, CallLog.Calls.DATE + " desc");
            final DayCallStats stats = CallStatsLoader.getInstance().summarizeDayByType(cursor, segment.getEntry().getDay());
            // The UI update is posted to the handler, and the result is cached by day. The cursor
            // is closed on every path.
            handler.post(() -> onGraphItemSelected(segment, stats));
            contactCache.put(segment.getEntry().getDay(), stats);
        } catch (SecurityException e) {
            Logger.error(e);
        } catch(Exception e) {
            Logger.error(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * A forced call runs the conference animation and still consumes deleteInProgress. It skips
     * the listener and adapter refresh.
     */
    private void refreshIfPending(boolean force) {
        try {
            if (force) {
                animateConferenceView(true, false);
            }
            if(deleteInProgress) {
                deleteInProgress = false;
                if(!force) {
                    if(listener != null) {
                        listener.onDataChanged();
                    }
                    if(bottomSheetShadow != null && bottomSheetShadow.getVisibility() == View.GONE) {
                        FragmentActivity act = getActivity();
                        // The dialpad button comes back only on page 1 and only while the bottom
                        // sheet shadow is gone.
                        if((act instanceof MainActivity) && ((MainActivity)act).getCurrentPage() == 1) {
                            ((MainActivity)act).showDialpadButton();
                        }
                    }

                    if (CallLogPrefs.isCallHistoryMode(getActivity())) {
                        historyAdapter.clearExpandedItems();
                        historyAdapter.prefillViewHolderPool();
                    } else {
                        contactsAdapter.clearExpandedItems();
                        contactsAdapter.prefillViewHolderPool();
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private void onExpandItemAnimationEnd(boolean expand, Activity act, CallHistoryLoaderState state) {
        // Reset whether or not the item expanded.
        animating = false;
        if(expand) {
            collapseSearchBar();
            if (CallLogPrefs.isCallHistoryMode(act)) {
                Logger.debug("invokeExpandItem - expandItemAnimationEnded: %s", state.getCallHistoryAdapter().expandItemAnimationEnded);
                // Refresh only if the adapter has not already reported the expand animation as
                // finished.
                if (!state.getCallHistoryAdapter().expandItemAnimationEnded) {
                    refreshAdapter();
                }
            } else {
                Logger.debug("invokeExpandItem - expandItemAnimationEnded: %s", state.getContactsAdapter().expandItemAnimationEnded);
                if (!state.getContactsAdapter().expandItemAnimationEnded) {
                    refreshAdapter();
                }
            }
        }
    }

    /**
     * Assisted dialing may take over, and in that case no call is placed here.
     */
    private void onDialContactChosen(Activity act, String call, ContactInfo qlcontact) {
        if (AssistedDialingHelper.showAssistedDialingIfNeeded(act, getFragmentManager(), call, qlcontact.getSimSlot())) {
            return;
        }
        DialerUtils.placeCall(act, call, qlcontact.getSimSlot());
    }
    private void onDialButtonClicked(View view) {
        if (!TextUtils.isEmpty(digits)) {
            Activity act = getActivity();
            String call = digits;
            // inputCleared is consumed once. While it is set, the number is converted to E.164
            // before use.
            if(inputCleared) {
                inputCleared = false;
                call = PhoneNumberHelper.formatNumberE164(act, digits);
            }
            SimManager simManager = SimManager.getInstance(act);
            // With several SIMs, the contact is looked up first so the call can use the contact's
            // SIM slot. callInitiated is set before that lookup returns.
            if(simManager.isMultiSim()) {
                // Look up the contact first so the call can go out on its SIM
                String cn = PhoneNumberHelper.formatNumberE164(act, PhoneNumberHelper.stripNonDialChars(digits));
                final String simCall = call;
                TaskRunner taskRunner = new TaskRunner();
                taskRunner.execute(new LookupRequest(cn, -1), (ContactInfo qlcontact) -> onDialContactChosen(act, simCall, qlcontact));
            } else {
                if (AssistedDialingHelper.showAssistedDialingIfNeeded(act, getFragmentManager(), call, 0)) {
                    return;
                }
                DialerUtils.placeCall(act, call, 0);
            }
            callInitiated = true;
        }
    }

    private boolean onCallButtonLongClick(View view) {
        if(!TextUtils.isEmpty(digits)) {
            Activity act = getActivity();
            // Acts only while the fragment is attached and the activity is alive. Returning true
            // consumes the long press.
            if (isAdded() && act != null && !act.isFinishing()) {
                if(inputCleared) {
                    inputCleared = false;
                    searchQuery = PhoneNumberHelper.formatNumberE164(getActivity(), digits);
                } else {
                    searchQuery = digits;
                }
                showSimMenu(act, view);
                return true;
            }
        }
        // Empty digits or a detached fragment leave the long press unhandled.
        return false;
    }

    /**
     * Hides the action buttons and focuses the search field. The soft keyboard is asked for with
     * SHOW_IMPLICIT.
     */
    private void showKeypadInput(View view) {
        actionShadow.setVisibility(View.GONE);
        actionButtonsGap.setVisibility(View.GONE);
        addContactLayout.setVisibility(View.GONE);
        btnSelectAllSl.setVisibility(View.GONE);
        btnShowGraphSl.setVisibility(View.GONE);
        cardShadowSeven.setVisibility(View.VISIBLE);
        searchEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
    }

    private void onDigitsFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            setAppBarExpanded(false, true);
            collapseSearchBar();
        }
    }

    private boolean onDigitsTouch(View v, MotionEvent event) {
        if (MotionEvent.ACTION_UP == event.getAction()) {
            setAppBarExpanded(false, true);
            collapseSearchBar();
        }

        // Returns false so the EditText still gets the touch for cursor placement and focus.
        return false;
    }

    private void showKeypad(View view) {
        YoYo.AnimationComposer animationComposer;
        setAppBarExpanded(false, true);
        if (btnShowGraphSl != null) {
            // The graph button is shown only while cardShadowSeven is gone.
            if (cardShadowSeven != null && cardShadowSeven.getVisibility() == View.GONE) {
                btnShowGraphSl.setVisibility(View.VISIBLE);
                animationComposer = YoYo.with(Techniques.ZoomIn).duration(300);
                animationComposer.playOn(btnShowGraphSl);
            }
        }

        setAppBarDraggable(false);

        // The app bar state is stored so it matches the keypad being shown.
        CallLogPrefs.setAppBarExpanded(getActivity(), false);
    }

    private void hideKeypad(View view) {
        setAppBarExpanded(true, true);

        if (btnShowGraphSl != null) {
            YoYo.with(Techniques.ZoomOut)
                    .duration(400)
                    .withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                            // getKeyOneLayout is hidden only after the zoom-out finishes.
                            getKeyOneLayout(DialpadFragment.this).setVisibility(View.GONE);

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    })
                    .playOn(btnShowGraphSl);
        }

        setAppBarDraggable(true);

        // Stored as expanded, matching the hidden keypad.
        CallLogPrefs.setAppBarExpanded(getActivity(), true);
    }
    private void onClearSearchClicked(View view) {
        AppSession.getInstance().setSelectedItem(null);
        selectAllItems();
    }

    private void appendDigit(char digit) {
        // Stays true for the whole edit. Every exit path, including the early returns in
        // deleteDigit, resets it.
        clearingDigits = true;
        // A null text is treated as empty.
        String curDigits = digitsEditText.getText() != null ? digitsEditText.getText().toString() : "";
        int selectionPosition = digitsEditText.getSelectionStart();
        if(selectionPosition != -1) {
            if(selectionPosition != curDigits.length()) {
                int selectionEnd = digitsEditText.getSelectionEnd();
                // Inserting mid-text replaces any selected range with the digit. Both sides are
                // stripped to dial characters so the whole number can be formatted again from raw
                // digits.
                String left = curDigits.substring(0, selectionPosition);
                String right = curDigits.substring(selectionEnd);
                left = PhoneNumberHelper.stripNonDialChars(left);
                right = PhoneNumberHelper.stripNonDialChars(right);
                digits = left + digit + right;
                numberFormatter = PhoneNumberHelper.getPhoneUtil(getActivity()).getFormatter(countryCode);
                if (formatAsYouType) {
                    updateFormattedDigits(digits);
                } else {
                    digitsEditText.setText(digits);
                }
                String formatted = digitsEditText.getText().toString();
                selectionPosition = digitsEditText.getText().length();
                // Place the cursor right after the inserted digit, skipping formatting characters
                char[] chars = formatted.toCharArray();
                int index = 0;
                int count = 0;
                for (char aChar : chars) {
                    String item = String.valueOf(aChar);
                    index++;
                    // Counts only dial characters (digits, +, *, #) in the formatted text and
                    // stops at the inserted one. For example, with left "555", digit '1' and
                    // formatted text "(555) 1", the fourth dial character sits at index 7, so the
                    // cursor lands after the '1'.
                    if (!item.matches("[^\\d\\+\\*\\#]")) {
                        count++;
                        if (count == left.length() + 1) {
                            selectionPosition = index;
                            break;
                        }
                    }
                }
                digitsEditText.setSelection(selectionPosition);
            } else {
                digits += digit;
                if(formatAsYouType) {
                    // At the end, only the new digit goes to the formatter. This relies on
                    // numberFormatter already holding every earlier digit in order. The mid-text
                    // and delete paths fetch a formatter again and reformat the whole string
                    // instead.
                    digitsEditText.setText(numberFormatter.inputDigit(digit));
                } else {
                    digitsEditText.setText(digits);
                }
                digitsEditText.setSelection(digitsEditText.getText().length());
            }
            if(callHistoryAdapter != null) {
                callHistoryAdapter.setQuery(digits);
            }
            getLoaderManager().e(2, null, recentsLoaderCallbacks);
            showContactList = true;
            inputCleared = false;
            if(deleteButton != null && deleteButton.getVisibility() == View.GONE) {
                showWithAnimation(deleteButton, true, Techniques.FadeIn);
            }
            // The selection panel is dismissed one second after each accepted digit.
            handler.postDelayed(this::dismissSelectionPanel, 1000);
        }
        clearingDigits = false;
    }

    private void deleteDigit() {
        clearingDigits = true;
        inputCleared = false;
        if(!digits.isEmpty() && digitsEditText.getText() != null) {
            String curDigits = digitsEditText.getText().toString();
            int selectionPosition = digitsEditText.getSelectionStart();
            if(selectionPosition != -1) {
                if(selectionPosition == curDigits.length()) {
                    // Cursor at the end: drop the last raw digit and reformat from scratch.
                    digits = digits.substring(0, digits.length() - 1);
                    numberFormatter = PhoneNumberHelper.getPhoneUtil(getActivity()).getFormatter(countryCode);
                    if (formatAsYouType) {
                        updateFormattedDigits(digits);
                    } else {
                        digitsEditText.setText(digits);
                    }
                    digitsEditText.setSelection(digitsEditText.getText().length());
                } else {
                    int selectionEnd = digitsEditText.getSelectionEnd();

                    // Cursor at the very start with nothing selected: there is nothing to delete.
                    // The flag must still be reset before returning.
                    if (selectionPosition == 0 && selectionEnd == 0) {
                        clearingDigits = false;
                        return;
                    }

                    String left = curDigits.substring(0, selectionPosition);
                    String strippedRightChars;
                    int selection;

                    // With a collapsed cursor, one character before it is removed. With a range
                    // selected, the range itself is dropped and left keeps all its characters.
                    if(selectionPosition == selectionEnd) {
                        // A collapsed cursor right after a formatting character only moves one
                        // step left. Nothing is deleted, so the next press reaches a real digit.
                        String rightmostChar = String.valueOf(left.charAt(left.length() - 1));
                        if(rightmostChar.matches("[^\\d\\+\\*\\#]")) {
                            digitsEditText.setSelection(selectionPosition - 1);
                            clearingDigits = false;
                            return;
                        }
                        left = left.substring(0, left.length() - 1);
                    }
                    left = PhoneNumberHelper.stripNonDialChars(left);
                    strippedRightChars = PhoneNumberHelper.stripNonDialChars(curDigits.substring(selectionEnd));
                    digits = left + strippedRightChars;
                    numberFormatter = PhoneNumberHelper.getPhoneUtil(getActivity()).getFormatter(countryCode);
                    if (formatAsYouType) {
                        updateFormattedDigits(digits);
                    } else {
                        digitsEditText.setText(digits);
                    }
                    String formatted = digitsEditText.getText().toString();
                    if(selectionEnd == curDigits.length()) {
                        selection = formatted.length();
                    } else {
                        // Keep the cursor in front of the digits that followed the deleted ones
                        char[] chars = formatted.toCharArray();
                        int index = 0;
                        int count = 0;
                        selection = 0;
                        // Walks backward, counting dial characters until it has passed as many as
                        // followed the deleted range. For example, formatted "555-1234" with "34"
                        // on the right gives 8 - 2 = 6, just before "34".
                        for (int i = chars.length - 1; i >= 0; i--) {
                            String item = String.valueOf(chars[i]);
                            index++;
                            if (!item.matches("[^\\d\\+\\*\\#]")) {
                                count++;
                                if (count == strippedRightChars.length()) {
                                    selection = formatted.length() - index;
                                    break;
                                }
                            }
                        }

                    }

                    digitsEditText.setSelection(selection);
                }

                if(callHistoryAdapter != null) {
                    callHistoryAdapter.setQuery(digits);
                }

                // Once the last digit is gone, the search list gives way to the current mode's
                // list, or to the empty view when that list has no items.
                if(digits.isEmpty()) {
                    listView.setVisibility(View.GONE);
                    showContactList = false;
                    if (CallLogPrefs.isCallHistoryMode(getActivity())) {
                        if(historyAdapter != null && historyAdapter.getItemCount() > 0) {
                            emptyView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if(contactsAdapter != null && contactsAdapter.getItemCount() > 0) {
                            emptyView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                    contentLayout.setVisibility(View.VISIBLE);

                    hideWithAnimation(deleteButton, true, Techniques.FadeOut);

                } else {
                    getLoaderManager().e(2, null, recentsLoaderCallbacks);
                }
            }
        }
        clearingDigits = false;
    }

    /**
     * Reloads whichever adapter matches the current mode. Nothing happens if that adapter is null.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void refreshAdapter() {
        if (CallLogPrefs.isCallHistoryMode(getActivity())) {
            if(historyAdapter != null) {
                historyAdapter.notifyDataSetChanged();
                historyAdapter.prefillViewHolderPool();
            }
        } else {
            if(contactsAdapter != null) {
                contactsAdapter.notifyDataSetChanged();
                contactsAdapter.prefillViewHolderPool();
            }
        }
    }

    public interface DialpadListener {
        void onDataChanged();

        void onDismiss();

        void onCountUpdated(int count);

        void onItemsLoaded(int count, int inboxCount, boolean callLogEnabled);
    }

}
