/*
 * Shows the call history of one phone number, with header actions to call, text, block or unblock,
 * choose a call theme, pick a SIM, and add or open the matching contact. onCreate reads the
 * number, name, SIM and block or theme state from the launching intent; when the extras say more
 * data is needed, block and theme are fetched in the background. Rows come from a
 * CallLogCursorLoader with id 0 as a MatrixCursor that is swapped into CallHistoryAdapter2. Row
 * taps arrive in onClick by view id and read columns 1 (timestamp), 2 (number) and 9 (recording
 * file name) at the row's cursorPosition. The player controls act only on the row whose index
 * matches the active call in AppSession. Pending flags, local broadcasts and a call-log observer
 * reload the list after the user returns from the dialer or the contacts app, and the refresh
 * flags go back to the caller as result extras.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history;

import app.contacts.ContactBlockCallable;
import app.contacts.ContactLookupResult;
import app.recording.AppSession;
import app.recording.PlaceLookupTask;
import app.recording.PlaceRank;
import logging.Logger;
import app.places.PlacesManager;
import sim.SimManager;
import tasks.TaskRunner;
import app.calls.AssistedDialingHelper;
import app.calls.DeleteDialogFragment;
import app.calls.NumberActionListener;
import app.calls.NumberReportListener;
import app.calls.PinLockUtils;
import app.calls.PositionListener;
import app.calls.ReportDialogFragment;
import app.call.ContactLookup;
import app.call.DialerUtils;
import app.call.PhoneNumberHelper;
import app.call.ProgressDialogFragment;
import app.call.ShareRecordingTask;
import app.call.ThreadPools;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.PinEntryActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.ActiveCall;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.AppSettings;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.CallHistoryDeleter;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.CallLogObserver;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.ContactSettingsUpdater;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.DeleteFileTask;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dbmodel.PlacesData;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.themes.ThemeSelectActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.widget.ShadowLayout;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

/**
 * Implements the listener interfaces so that the adapter, dialogs, popup menu and share task call
 * back into this activity. onClick dispatches taps on row views, onPositionChanged deletes a row's
 * recording or log entry, onNumberReported follows the report dialog, onMenuItemClick takes the
 * SIM choice, onNumberAction places a call, and onShareReady receives the finished share intent.
 */
public class CallHistoryForNumberActivity extends AppCompatActivity implements
        View.OnClickListener, ShareRecordingTask.ShareListener,
        PositionListener, NumberReportListener, PopupMenu.OnMenuItemClickListener, NumberActionListener {
    /**
     * Wrapper of the add-contact button; applyTheme shows it only when contactName is empty and
     * shows existingContactButtons otherwise.
     */
    public ShadowLayout addContactLayout;
    public LinearLayout existingContactButtons;
    /**
     * Looked up in setupSimSelector on every device, but simImage and simText are looked up only
     * on multi-SIM devices, so they stay null elsewhere and applyTheme null-checks them.
     */
    public LinearLayout simLayout;
    public ImageView simImage;
    public TextView simText;
    public LinearLayout sendTextLayout;
    public LinearLayout callLayout;
    public LinearLayout blockUnblockLayout;
    public LinearLayout setThemeLayout;
    public LinearLayout container;
    public LinearLayout backLayout;
    public ImageView backArrow;
    public TextView backText;
    public TextView fullLogText;
    public ImageView callImage;
    public TextView callText;
    public ImageView sendTextImage;
    public TextView sendTextView;
    public ImageView blockUnblockImage;
    public TextView blockUnblockText;
    public ImageView themeImage;
    public TextView themeText;
    /**
     * Extra strip above the list, made visible by applyTheme only in the dark theme.
     */
    public FrameLayout listTopBackground;
    public RelativeLayout historyLayout;
    public TextView emptyText;
    public TextView nameText;
    public ProgressBar progressBar;

    /**
     * Adapter for the history rows. Every row view's tag holds a CallHistoryAdapter2.ItemViewHolder
     * whose cursorPosition indexes the loaded cursor.
     */
    public CallHistoryAdapter2 adapter;
    public RecyclerView recyclerView;
    /**
     * Latest cursor delivered by the loader, also held by the adapter after swapCursor; onDestroy
     * closes it unless the activity is only being recreated for a configuration change.
     */
    public MatrixCursor cursor;
    /**
     * Number from the call log entry; getNumber prefers it over resolvedNumber for dialing,
     * texting, loading and contact lookups.
     */
    public String callLogNumber;
    /**
     * Number used to save per-number settings (block state, SIM) and to look up block and theme
     * when needsMoreData is set.
     */
    public String resolvedNumber;
    /**
     * Empty or null selects the not-in-contacts header in applyTheme; contactsReceiver may fill it
     * later from a background thread.
     */
    public String contactName;
    /**
     * Block state shown on the header button; flipped by blockClickListener and by toggleBlock,
     * and sent to ContactSettingsUpdater each time.
     */
    public boolean blocked;
    /**
     * When true, blocked and themeId are not read from the extras and are instead filled by
     * loadContactNumber through applyContactDetails.
     */
    public boolean needsMoreData;
    /**
     * -1 until known; updateThemeLabel treats any value above 0 as an existing theme.
     */
    public int themeId;
    /**
     * 0 means no SIM chosen; otherwise the 1-based item id from the SIM popup, for example 2 for
     * the second SIM.
     */
    public int simId;

    /**
     * Locks row expansion and player opening for 350 ms after one starts, so taps during the
     * animation are ignored.
     */
    public boolean expandAnimating = false;
    public final Handler handler = new Handler();

    /**
     * Set after a call is placed from this screen; the call-log observer clears it and reloads
     * only when it is set, so unrelated call-log changes are ignored.
     */
    public boolean callPending = false;
    /**
     * Set when the contact editor is launched, and together with addContactPending makes
     * contactsReceiver reload and look up the name again.
     */
    public boolean editPending = false;
    public boolean addContactPending = false;
    /**
     * Returned to the caller as REFRESH_MAIN_CALL_HISTORY; set after a call from this screen
     * changed the call log.
     */
    public boolean refreshMainHistory = false;
    /**
     * Returned to the caller as REFRESH_CONTACTS; set when a contact was edited or added from this
     * screen.
     */
    public boolean refreshContacts = false;
    /**
     * Set when the header block button opened the report dialog; onNumberReported uses it to
     * choose between re-clicking the header button and toggleBlock.
     */
    public boolean blockPending = false;
    /**
     * Row view whose block option was tapped; toggleBlock reads its holder and does nothing while
     * it is null.
     */
    public View pendingView;

    /**
     * False until the first load completes; later loads call fillRecycledViews before the new
     * cursor is swapped in.
     */
    public boolean loading = false;

    /**
     * Called by ShareRecordingTask when the share intent is ready. It closes the progress dialog
     * that onClick showed under the same tag before the chooser opens; a null intent only closes
     * the dialog.
     */
    @Override
    public void onShareReady(Intent shareIntent) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            Fragment shareProgressDialog = fm.findFragmentByTag("share_progress_dialog");
            if (shareProgressDialog instanceof ProgressDialogFragment) {
                ((ProgressDialogFragment) shareProgressDialog).dismiss();
            }
        }
        if (shareIntent != null) {
            startActivity(Intent.createChooser(shareIntent, ""));
        }
    }

    /**
     * Callback of the ContactBlockCallable started in loadContactNumber. It copies the block and
     * theme state and only then sets up both header buttons; a null result changes nothing.
     */
    private void applyContactDetails(ContactLookupResult result) {
        if (result != null) {
            blocked = result.isBlocked();
            themeId = result.getThemeId();
            setupBlockButton();
            setupThemeButton();
        }
    }

    /**
     * openContact runs contact-provider queries, so it runs on a new thread and posts its UI work
     * back with runOnUiThread.
     */
    private void onEditInfoClick(final View view) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                openContact(view);
            }
        }).start();
    }

    /**
     * Finds the contact id first by contactName and, failing that, by the name the number resolves
     * to; with no id nothing opens. The edit button opens the editor and sets editPending so that
     * contactsReceiver reloads afterwards, while the see button opens the contact for viewing. If
     * no app handles the intent, a chooser titled after the tapped button is shown instead. Then
     * the active call is cleared and a redraw is scheduled one second later, so the expanded row
     * is collapsed when the user comes back.
     */
    private void openContact(View view) {
        String contactId = ContactLookup.getContactId(CallHistoryForNumberActivity.this, contactName);
        if (TextUtils.isEmpty(contactId)) {
            contactId = ContactLookup.getContactId(CallHistoryForNumberActivity.this, PhoneNumberHelper.lookupContactName(CallHistoryForNumberActivity.this, getNumber()));
        }
        if (!TextUtils.isEmpty(contactId)) {
            Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
            Intent intent;
            if (view.getId() == R.id.btn_edit_info) {
                intent = new Intent(Intent.ACTION_EDIT);
                editPending = true;
            } else {
                intent = new Intent(Intent.ACTION_VIEW);
            }
            intent.setData(contactUri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Intent chooser = Intent.createChooser(intent, (view.getId() == R.id.btn_edit_info) ? getResources().getString(R.string.edit_info) :
                        getResources().getString(R.string.see_contact));
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(chooser);
            }
            AppSession.getInstance().setActiveCall(null);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    scheduleNotifyAfterCall();
                }
            });
        }
    }

    /**
     * Opens the contact insert screen prefilled with getNumber, falling back to a chooser when no
     * app handles it. addContactPending lets contactsReceiver reload and pick up the new name once
     * the contact is saved; the active call is cleared and the list redrawn one second later.
     */
    private void addContact(View v) {
        Intent addContactIntent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        addContactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, getNumber());
        addContactIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        addContactPending = true;
        try {
            startActivity(addContactIntent);
        } catch (ActivityNotFoundException e) {
            Intent chooser = Intent.createChooser(addContactIntent, getResources().getString(R.string.menu_add_contact));
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(chooser);
        }
        AppSession.getInstance().setActiveCall(null);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                scheduleNotify();
            }
        });
    }

    /**
     * The tapped view's tag is the row holder; its cursorPosition selects the cursor row whose
     * column 2 supplies the number to text.
     */
    public final void onSendTextItemClick(final View v) {
        CallHistoryAdapter2.ItemViewHolder holder = (CallHistoryAdapter2.ItemViewHolder) v.getTag();
        int rawPosition = holder.cursorPosition;
        MatrixCursor cursor = (MatrixCursor) adapter.getCursor();
        if (cursor != null) {
            cursor.moveToPosition(rawPosition);
            String number = cursor.getString(2);
            openSms(number);
        }
    }

    @SuppressLint("RestrictedApi")
    public final View.OnClickListener simClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            showSimMenu(v);
        }
    };

    /**
     * The selector is shown only on multi-SIM devices. Its label reads the R.string.sim format
     * with simId when a SIM is set (simId 2 gives the second-SIM label) and the select prompt when
     * simId is 0.
     */
    public final void setupSimSelector() {
        simLayout = findViewById(R.id.sim_for_calls_layout);
        SimManager simManager = SimManager.getInstance(this);
        if (simManager.isMultiSim()) {
            simImage = findViewById(R.id.sim_for_calls_image);
            simText = findViewById(R.id.sim_for_calls_text);
            if (simId > 0) {
                simText.setText(String.format(getString(R.string.sim), simId));
            } else {
                simText.setText(R.string.select_sim);
            }
            simLayout.setOnClickListener(simClickListener);
            simLayout.setVisibility(View.VISIBLE);
        } else {
            simLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The item id is the SIM number (1 to the SIM count), so it becomes simId directly. It is
     * saved for resolvedNumber on the thread pool, and later calls from this screen use it.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        simId = item.getItemId();
        simText.setText(String.format(getString(R.string.sim), simId));
        ThreadPools.execute(new ContactSettingsUpdater(this, resolvedNumber, simId));
        return true;
    }

    /**
     * Adds one item per SIM with ids starting at 1, so two SIMs give items 1 and 2 that
     * onMenuItemClick receives. MenuPopupHelper shows the menu built by PopupMenu at the tapped
     * view.
     */
    private void showSimMenu(View v) {
        PopupMenu popupMenu = new PopupMenu(this, v);
        popupMenu.setOnMenuItemClickListener(this);
        int simCount = SimManager.getInstance(this).getSimCount();
        for (int i = 0; i < simCount; ++i) {
            popupMenu.getMenu().add(0, i + 1, 0, String.format(getString(R.string.sim), i + 1));
        }
        MenuPopupHelper menuHelper = new MenuPopupHelper(this, (MenuBuilder) popupMenu.getMenu(),v);
        menuHelper.show();
    }

    /**
     * Routes taps on the header theme button to onThemeClick.
     */
    public final View.OnClickListener themeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            onThemeClick(v);
        }
    };

    /**
     * Opens theme selection for the row's number, first stripped of non-dial characters and then
     * formatted to E.164. The first argument comes from the active call's count, so with no active
     * call the exception is logged and nothing opens.
     */
    public final void onThemeItemClick(final View v) {
        CallHistoryAdapter2.ItemViewHolder holder = (CallHistoryAdapter2.ItemViewHolder) v.getTag();
        int rawPosition = holder.cursorPosition;

        MatrixCursor cursor = (MatrixCursor) adapter.getCursor();
        if (cursor != null) {
            cursor.moveToPosition(rawPosition);
            String originalNumber = cursor.getString(2);
            String strippedNumber = PhoneNumberHelper.stripNonDialChars(originalNumber);
            String formattedNumber = PhoneNumberHelper.formatNumberE164(this, strippedNumber);

            try {
                int callCount = AppSession.getInstance().getActiveCall().getCount();
                ThemeSelectActivity.start(this, callCount, formattedNumber);
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
    }

    /**
     * Header version of theme selection: it uses getNumber, normalized the same way, and passes
     * the current themeId.
     */
    private void onThemeClick(View view) {
        String strippedNumber = PhoneNumberHelper.stripNonDialChars(getNumber());
        String formattedNumber = PhoneNumberHelper.formatNumberE164(this, strippedNumber);
        ThemeSelectActivity.start(this, themeId, formattedNumber);
    }

    /**
     * Resets every state field before reading extras so nothing carries over, then finds all views
     * before setupSimSelector, the button setup and applyTheme touch them. The adapter is created
     * before initLoader so onLoadFinished can swap its cursor, but it is attached to the
     * RecyclerView only on the first load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays canceled unless the user leaves through onBackPressed or the back button, which
        // set RESULT_OK with the refresh flags.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.call_history_for_number_activity);

        callLogNumber = null;
        resolvedNumber = null;
        contactName = null;
        blocked = false;
        themeId = -1;
        simId = 0;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            callLogNumber = extras.getString("call_log_number_key");
            resolvedNumber = extras.getString("resolved_number_key");
            contactName = extras.getString("name_key");
            // getInt gives 0 when the key is missing, which means no SIM chosen.
            simId = extras.getInt("sim_for_calls_key");

            needsMoreData = extras.getBoolean("is_contact_needs_more_data_key");
            // With needsMoreData set, blocked and themeId keep false and -1 until the background
            // lookup answers.
            if (!needsMoreData) {
                blocked = extras.getBoolean("is_contact_blocked_key");
                themeId = extras.getInt("contact_theme_id_key");
            }
        }

        progressBar = findViewById(R.id.progressBar);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        backLayout = findViewById(R.id.back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onBackClick(v);
            }
        });

        final Context ctx = getApplicationContext();
        container = findViewById(R.id.container);
        backArrow = findViewById(R.id.back_arrow);
        backText = findViewById(R.id.back_text);
        fullLogText = findViewById(R.id.full_log_text);
        nameText = findViewById(R.id.name);
        existingContactButtons = findViewById(R.id.existing_contact_btns);
        addContactLayout = findViewById(R.id.btn_add_contact_sl);
        listTopBackground = findViewById(R.id.list_top_bg);
        callLayout = findViewById(R.id.call_layout);
        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onCallClick(ctx, v);
            }
        });
        callImage = findViewById(R.id.call_image);
        callText = findViewById(R.id.call_text);
        sendTextLayout = findViewById(R.id.send_text_layout);
        sendTextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onSendTextButtonClick(v);
            }
        });
        sendTextImage = findViewById(R.id.send_text_image);
        sendTextView = findViewById(R.id.send_text_tv);
        blockUnblockImage = findViewById(R.id.block_unblock_image);
        blockUnblockText = findViewById(R.id.block_unblock_text);
        themeImage = findViewById(R.id.theme_image);
        themeText = findViewById(R.id.theme_txt);

        setupSimSelector();
        // The block and theme buttons are set up either here from the extras or later in
        // applyContactDetails, never both on the same path.
        if (needsMoreData) {
            loadContactNumber(resolvedNumber);
        } else {
            setupBlockButton();
            setupThemeButton();
        }

        recyclerView = findViewById(R.id.call_history);
        recyclerView.setLayoutManager(new LinearLayoutManager(ctx));
        // Null removes the default item animations, so rows change without them when the cursor is
        // swapped or notified.
        recyclerView.setItemAnimator(null);

        adapter = new CallHistoryAdapter2(ctx, this);

        historyLayout = findViewById(R.id.call_history_layout);
        emptyText = findViewById(R.id.call_history_empty);

        // applyTheme needs historyLayout and emptyText, found just above, and chooses the header
        // look from contactName.
        applyTheme();
        loadDisplayName();

        // These receivers are unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver,
                new IntentFilter("refresh_call_history_for_number_broadcast"));
        LocalBroadcastManager.getInstance(this).registerReceiver(notifyReceiver,
                new IntentFilter("ndsc_call_history_for_number_broadcast"));
        LocalBroadcastManager.getInstance(this).registerReceiver(contactsReceiver,
                new IntentFilter("contacts_change_detected_broadcast"));

        // If registration fails, the error is only logged and calls from this screen no longer
        // reload the list.
        try {
            getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI,
                    true, callLogObserver);
        } catch (Exception e) {
            Logger.logError(e);
        }

        // Id 0 is the only id the callbacks handle.
        getSupportLoaderManager().initLoader(0, null, loaderCallbacks);
    }

    /**
     * The assisted-dialing helper may take over the call; then nothing is dialed here and
     * callPending stays false. Otherwise the call is placed with the chosen SIM and callPending
     * lets the next call-log change reload the list.
     */
    private void onCallClick(Context ctx, View v) {
        if (AssistedDialingHelper.showAssistedDialingIfNeeded(ctx, getSupportFragmentManager(), getNumber(), simId)) {
            return;
        }
        DialerUtils.placeCall(ctx, getNumber(), simId);
        callPending = true;
    }

    /**
     * Loads this number's history into a MatrixCursor and shows it in the adapter, switching
     * between the list, the empty text and the progress bar.
     */
    public final LoaderManager.LoaderCallbacks<MatrixCursor> loaderCallbacks
            = new LoaderManager.LoaderCallbacks<MatrixCursor>() {
        @Override
        public Loader<MatrixCursor> onCreateLoader(int id, Bundle args) {
            Loader<MatrixCursor> loader = null;
            if (id == 0) {
                loader = new CallLogCursorLoader(CallHistoryForNumberActivity.this, getNumber(), null, 0, CallLogCursorLoader.Mode.MORE_INFO);
            } else {
                Logger.error("onCreateLoader - incorrect ID provided (" + id + ")");
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<MatrixCursor> loader, MatrixCursor data) {
            // Kept in the field so onDestroy can close it.
            cursor = data;
            if (loader.getId() == 0) {
                if (loading) {
                    adapter.fillRecycledViews();
                } else {
                    loading = true;
                }
                Cursor oldCursor = adapter.swapCursor(cursor);
                if (oldCursor != null) {
                    oldCursor.close();
                }
                if (recyclerView != null && recyclerView.getAdapter() == null) {
                    recyclerView.setAdapter(adapter);
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (adapter.getItemCount() > 0) {
                    if (emptyText != null) {
                        emptyText.setVisibility(View.GONE);
                    }
                    if (recyclerView != null) {
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (recyclerView != null) {
                        recyclerView.setVisibility(View.GONE);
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
                Cursor oldCursor = adapter.swapCursor(null);
                if (oldCursor != null) {
                    oldCursor.close();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        // Closes the last cursor (kept open through a configuration change, when the loader
        // delivers it again) and removes every receiver and the observer registered in onCreate.
        // Any failure is logged.
        super.onDestroy();
        try {
            if (!isChangingConfigurations() && cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(notifyReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(contactsReceiver);
            getContentResolver().unregisterContentObserver(callLogObserver);
        } catch (Exception ex) {
            Logger.logError(ex);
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
     * Reloads on request; the extra defaults to true, so a broadcast without it also collapses the
     * expanded row.
     */
    public final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("Call history refresh message received!");
            boolean clearExpandedItem = intent.getBooleanExtra("clear_expanded_item_extra", true);
            reloadCallLog(clearExpandedItem);
        }
    };

    /**
     * Only redraws the rows with the current cursor, without querying again.
     */
    public final BroadcastReceiver notifyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("Call history notify data set changed message received!");
            notifyAdapterChanged();
        }
    };

    /**
     * Reacts only when an edit or add was launched from this screen. It clears both flags, marks
     * contacts for refresh in the result, reloads the list and looks up the name off the UI
     * thread.
     */
    public final BroadcastReceiver contactsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("Contacts change detected message received!");
            if (editPending || addContactPending) {
                editPending = false;
                addContactPending = false;
                refreshContacts = true;
                reloadCallLog(true);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        loadContactName();
                    }
                }).start();
            }
        }

        // Runs on the background thread started above and writes contactName there. The UI update
        // is posted only when a name was found, so an unchanged unknown number keeps its header.
        private void loadContactName() {
            contactName = PhoneNumberHelper.lookupContactName(CallHistoryForNumberActivity.this, getNumber());
            if (!TextUtils.isEmpty(contactName)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateNameText();
                    }
                });
            }
        }

        // Re-applying the theme after the name arrives switches the header from the add-contact
        // layout to the edit and see contact buttons, because contactName is now non-empty.
        private void updateNameText() {
            nameText.setText(contactName);
            applyTheme();
        }
    };

    /**
     * Gets the activity's handler, built on the main thread, so onChange can reload the loader and
     * touch views.
     */
    public final CallLogObserver callLogObserver =
            new CallLogObserver(handler) {

                @Override
                public void onChange(boolean selfChange, Uri uri, int flags) {
                    super.onChange(selfChange, uri, flags);
                    if (callPending) {
                        callPending = false;
                        reloadCallLog(true);
                        refreshMainHistory = true;
                    }
                }
            };

    /**
     * Waits one second before redrawing, giving the launched contacts activity time to come up.
     */
    private void scheduleNotifyAfterCall() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyAdapterChanged();
            }
        }, 1000);
    }

    private void scheduleNotify() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyAdapterChanged();
            }
        }, 1000);
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            adapter.fillRecycledViews();
        }
    }

    /**
     * restartLoader runs the query again. Until onLoadFinished decides what to show, the list and
     * empty text are hidden and the progress bar shown. Playback is stopped because rows and their
     * positions can change; clearing the active call collapses the expanded row.
     */
    public final void reloadCallLog(boolean clearExpandedItem) {
        if (clearExpandedItem) {
            AppSession.getInstance().setActiveCall(null);
        }
        getSupportLoaderManager().restartLoader(0, null, loaderCallbacks);
        if (emptyText != null) {
            emptyText.setVisibility(View.GONE);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        resetAdapterPlayer();
    }

    /**
     * An empty number returns without a lookup, which leaves the block and theme buttons without
     * listeners. Otherwise ContactBlockCallable runs through TaskRunner and its result goes to
     * applyContactDetails.
     */
    public final void loadContactNumber(String resolvedNumber) {
        if (TextUtils.isEmpty(resolvedNumber)) {
            return;
        }
        new TaskRunner().execute(
                new ContactBlockCallable(resolvedNumber),
                result -> applyContactDetails(result)
        );
    }

    /**
     * Always stops playback. The active call is kept while the report dialog is open, because the
     * dialog's follow-up in toggleBlock reads and flips its selected state.
     */
    @Override
    public void onStop() {
        super.onStop();
        resetAdapterPlayer();
        if (!isReportDialogShown()) {
            AppSession.getInstance().setActiveCall(null);
            notifyAdapterChanged();
        }
    }

    /**
     * Result of the place lookup started in loadDisplayName; the number shown in the header is
     * replaced only when a place was found.
     */
    private void applyPlaceRank(PlaceRank placeRank) {
        PlacesData place = placeRank.getPlace();
        if (place != null) {
            nameText.setText(place.getPlaceName());
        }
    }

    /**
     * Updates icon and label from blocked before the click listener is attached.
     */
    public final void setupBlockButton() {
        updateBlockState(blocked);
        blockUnblockLayout = findViewById(R.id.block_unblock_layout);
        blockUnblockLayout.setOnClickListener(blockClickListener);
    }

    /**
     * A blocked number shows the unblock icon and label, an unblocked one shows the block pair.
     */
    public final void updateBlockState(boolean blocked) {
        if (blocked) {
            blockUnblockImage.setImageResource(R.drawable.unblock_more_info);
            blockUnblockText.setText(R.string.action_unblock);
        } else {
            blockUnblockImage.setImageResource(R.drawable.block_more_info);
            blockUnblockText.setText(R.string.action_block);
        }
    }

    public final void setupThemeButton() {
        updateThemeLabel(themeId);
        setThemeLayout = findViewById(R.id.set_theme_layout);
        setThemeLayout.setOnClickListener(themeClickListener);
    }

    /**
     * Any themeId above 0 shows change theme; 0 and the default -1 show set theme.
     */
    public final void updateThemeLabel(int themeId) {
        if (themeId > 0) {
            themeImage.setImageResource(R.drawable.change_theme);
            themeText.setText(R.string.change_theme);
        } else {
            themeImage.setImageResource(R.drawable.set_theme);
            themeText.setText(R.string.set_theme);
        }
    }

    /**
     * Colors the screen from AppSettings and chooses between two header styles. With no contact
     * name it uses the blue palette and the add-contact button; with a name it uses the green
     * palette and the edit and see buttons. Each branch sets the status bar color and its
     * light-icon flag, and on Android 8.0 and later also the navigation bar color and flag, so the
     * bar icons suit the dark or light theme.
     */
    public final void applyTheme() {
        int customBackground = AppSettings.getBackgroundColor(this);
        int surfaceText = AppSettings.getSurfaceColor(this);

        if (historyLayout != null) {
            historyLayout.setBackgroundColor(customBackground);
        }
        if (emptyText != null) {
            emptyText.setTextColor(surfaceText);
        }

        int themeMode = AppSettings.getThemeMode(this);
        int currentNightMode = getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;
        // Mode 1 forces the dark look, mode 0 follows the system night mode
        boolean isUsingDarkTheme = (themeMode == 1)
                || (themeMode == 0
                && currentNightMode == Configuration.UI_MODE_NIGHT_YES);
        // Dark theme uses the transparent ripple background on every action layout, the light
        // theme the regular one.
        if (isUsingDarkTheme) {
            if (backLayout != null) {
                backLayout.setBackgroundResource(R.drawable.selectable_item_bg_transparent);
            }
            if (callLayout != null) {
                callLayout.setBackgroundResource(R.drawable.selectable_item_bg_transparent);
            }
            if (sendTextLayout != null) {
                sendTextLayout.setBackgroundResource(R.drawable.selectable_item_bg_transparent);
            }
            if (blockUnblockLayout != null) {
                blockUnblockLayout.setBackgroundResource(R.drawable.selectable_item_bg_transparent);
            }
            if (setThemeLayout != null) {
                setThemeLayout.setBackgroundResource(R.drawable.selectable_item_bg_transparent);
            }
            if (simLayout != null) {
                simLayout.setBackgroundResource(R.drawable.selectable_item_bg_transparent);
            }
        } else {
            if (backLayout != null) {
                backLayout.setBackgroundResource(R.drawable.selectable_item_bg);
            }
            if (callLayout != null) {
                callLayout.setBackgroundResource(R.drawable.selectable_item_bg);
            }
            if (sendTextLayout != null) {
                sendTextLayout.setBackgroundResource(R.drawable.selectable_item_bg);
            }
            if (blockUnblockLayout != null) {
                blockUnblockLayout.setBackgroundResource(R.drawable.selectable_item_bg);
            }
            if (setThemeLayout != null) {
                setThemeLayout.setBackgroundResource(R.drawable.selectable_item_bg);
            }
            if (simLayout != null) {
                simLayout.setBackgroundResource(R.drawable.selectable_item_bg);
            }
        }

        if (TextUtils.isEmpty(contactName)) {
            final int topBarBackground = AppSettings.getNumberTextBlue(this);
            final int whiteBackTextColor = AppSettings.getAccentBlue(this);
            int yellowNotInContactsTextColor = ContextCompat.getColor(this, R.color.call_history_for_number_text_blue);
            int blueNameTextColor = AppSettings.getGridLineColor(this);
            int darkActionColor = AppSettings.getMoreInfoActionColorAlt(this);

            final int STATUSBAR_RGB_BLUE = topBarBackground;
            final int BOTTOMBAR_RGB_BLUE = customBackground;

            // Save the original system UI flags
            final int origSystemUiVis = getWindow().getDecorView().getSystemUiVisibility();

            // Current values of the flags
            final boolean dark_sbar_flag_is_set =
                    (origSystemUiVis & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0;

            // Needed values of the flags
            final boolean should_dark_sbar_flag_be_set = !isUsingDarkTheme;

            // Only the light-status-bar bit changes: in the light theme it is ORed in when absent,
            // in the dark theme it is masked out when present, and every other flag keeps its
            // value.
            int resultUiFlags = origSystemUiVis;

            // check LIGHT STATUS BAR
            if (should_dark_sbar_flag_be_set != dark_sbar_flag_is_set) {
                if (should_dark_sbar_flag_be_set) {
                    resultUiFlags = origSystemUiVis | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    resultUiFlags = origSystemUiVis & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
            }

            // Set the UI
            getWindow().getDecorView().setSystemUiVisibility(resultUiFlags);

            // SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR and the navigation bar color are handled only
            // from API 26, the Build.VERSION_CODES.O level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // First set the background color
                getWindow().setNavigationBarColor(BOTTOMBAR_RGB_BLUE);

                // Save the original system UI flags
                final int origBottomBarUiVis = getWindow().getDecorView().getSystemUiVisibility();

                // Current values of the flags
                final boolean dark_nbar_flag_is_set =
                        (origBottomBarUiVis & View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR) != 0;

                // Needed values of the flags
                final boolean should_dark_nbar_flag_be_set = !isUsingDarkTheme;

                int resultBottomUiFlags = origBottomBarUiVis;

                // first handle LIGHT NAVIGATION BAR
                if (should_dark_nbar_flag_be_set != dark_nbar_flag_is_set) {
                    if (should_dark_nbar_flag_be_set) {
                        resultBottomUiFlags = origBottomBarUiVis | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                    } else {
                        resultBottomUiFlags = origBottomBarUiVis & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                    }
                }

                // Set the UI
                getWindow().getDecorView().setSystemUiVisibility(resultBottomUiFlags);
            }

            // The status bar takes the header color (topBarBackground), while the navigation bar
            // above took the page background.
            getWindow().setStatusBarColor(STATUSBAR_RGB_BLUE);

            if (container != null) {
                container.setBackgroundColor(topBarBackground);
            }
            if (backArrow != null) {
                backArrow.setColorFilter(whiteBackTextColor);
            }
            if (backText != null) {
                backText.setTextColor(whiteBackTextColor);
            }
            if (fullLogText != null) {
                fullLogText.setTextColor(yellowNotInContactsTextColor);
            }
            if (nameText != null) {
                nameText.setTextColor(blueNameTextColor);
            }
            if (callImage != null) {
                callImage.setColorFilter(blueNameTextColor);
            }
            if (callText != null) {
                callText.setTextColor(darkActionColor);
            }
            if (sendTextImage != null) {
                sendTextImage.setColorFilter(blueNameTextColor);
            }
            if (sendTextView != null) {
                sendTextView.setTextColor(darkActionColor);
            }
            if (blockUnblockImage != null) {
                blockUnblockImage.setColorFilter(blueNameTextColor);
            }
            if (blockUnblockText != null) {
                blockUnblockText.setTextColor(darkActionColor);
            }
            if (themeImage != null) {
                themeImage.setColorFilter(blueNameTextColor);
            }
            if (themeText != null) {
                themeText.setTextColor(darkActionColor);
            }
            if (simImage != null) {
                simImage.setColorFilter(blueNameTextColor);
            }
            if (simText != null) {
                simText.setTextColor(darkActionColor);
            }
            if (isUsingDarkTheme) {
                listTopBackground.setBackgroundResource(R.drawable.call_history_for_number_list_top_bg_blue);
                listTopBackground.setVisibility(View.VISIBLE);
            } else {
                listTopBackground.setVisibility(View.GONE);
            }

            // This local btn_add_contact is the clickable button; the field of the same name is
            // its shadow wrapper, which is the view made visible below.
            LinearLayout addContactLayout = findViewById(R.id.btn_add_contact);
            addContactLayout.setOnClickListener(addContactClickListener);
            existingContactButtons.setVisibility(View.GONE);
            this.addContactLayout.setVisibility(View.VISIBLE);
        } else {
            // Contact branch: same flag handling as above, with the green palette and the edit and
            // see buttons in place of add contact.
            final int topBarBackground = AppSettings.getAccentGreen(this);
            final int greenBackTextColor = AppSettings.getNumberTextGreen(this);
            int yellowNotInContactsTextColor = ContextCompat.getColor(this, R.color.call_history_for_number_text_green);
            int lightNameTextColor = AppSettings.getCardTextColor(this);
            int darkActionColor = AppSettings.getMoreInfoActionColor(this);

            final int STATUSBAR_RGB_GREEN = topBarBackground;
            final int BOTTOMBAR_RGB_GREEN = customBackground;

            // Save the original system UI flags
            final int origSystemUiVis = getWindow().getDecorView().getSystemUiVisibility();

            // Current values of the flags
            final boolean dark_sbar_flag_is_set =
                    (origSystemUiVis & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0;

            // Needed values of the flags
            final boolean should_dark_sbar_flag_be_set = !isUsingDarkTheme;

            int resultUiFlags = origSystemUiVis;

            // check LIGHT STATUS BAR
            if (should_dark_sbar_flag_be_set != dark_sbar_flag_is_set) {
                if (should_dark_sbar_flag_be_set) {
                    resultUiFlags = origSystemUiVis | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    resultUiFlags = origSystemUiVis & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
            }

            // Set the UI
            getWindow().getDecorView().setSystemUiVisibility(resultUiFlags);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // First set the background color
                getWindow().setNavigationBarColor(BOTTOMBAR_RGB_GREEN);

                // Save the original system UI flags
                final int origBottomBarUiVis = getWindow().getDecorView().getSystemUiVisibility();

                // Current values of the flags
                final boolean dark_nbar_flag_is_set =
                        (origBottomBarUiVis & View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR) != 0;

                // Needed values of the flags
                final boolean should_dark_nbar_flag_be_set = !isUsingDarkTheme;

                int resultBottomUiFlags = origBottomBarUiVis;

                // first handle LIGHT NAVIGATION BAR
                if (should_dark_nbar_flag_be_set != dark_nbar_flag_is_set) {
                    if (should_dark_nbar_flag_be_set) {
                        resultBottomUiFlags = origBottomBarUiVis | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                    } else {
                        resultBottomUiFlags = origBottomBarUiVis & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                    }
                }

                // Set the UI
                getWindow().getDecorView().setSystemUiVisibility(resultBottomUiFlags);
            }

            getWindow().setStatusBarColor(STATUSBAR_RGB_GREEN);

            if (container != null) {
                container.setBackgroundColor(topBarBackground);
            }
            if (backArrow != null) {
                backArrow.setColorFilter(greenBackTextColor);
            }
            if (backText != null) {
                backText.setTextColor(greenBackTextColor);
            }
            if (fullLogText != null) {
                fullLogText.setTextColor(yellowNotInContactsTextColor);
            }
            if (nameText != null) {
                nameText.setTextColor(lightNameTextColor);
            }
            if (callImage != null) {
                callImage.setColorFilter(lightNameTextColor);
            }
            if (callText != null) {
                callText.setTextColor(darkActionColor);
            }
            if (sendTextImage != null) {
                sendTextImage.setColorFilter(lightNameTextColor);
            }
            if (sendTextView != null) {
                sendTextView.setTextColor(darkActionColor);
            }
            if (blockUnblockImage != null) {
                blockUnblockImage.setColorFilter(lightNameTextColor);
            }
            if (blockUnblockText != null) {
                blockUnblockText.setTextColor(darkActionColor);
            }
            if (themeImage != null) {
                themeImage.setColorFilter(lightNameTextColor);
            }
            if (themeText != null) {
                themeText.setTextColor(darkActionColor);
            }
            if (simImage != null) {
                simImage.setColorFilter(lightNameTextColor);
            }
            if (simText != null) {
                simText.setTextColor(darkActionColor);
            }
            if (isUsingDarkTheme) {
                listTopBackground.setBackgroundResource(R.drawable.call_history_for_number_list_top_bg_green);
                listTopBackground.setVisibility(View.VISIBLE);
            } else {
                listTopBackground.setVisibility(View.GONE);
            }

            // Both buttons share one listener; openContact tells edit from view by the tapped
            // view's id.
            LinearLayout editInfoLayout = findViewById(R.id.btn_edit_info);
            editInfoLayout.setOnClickListener(editInfoClickListener);
            LinearLayout seeContactLayout = findViewById(R.id.btn_see_contact);
            seeContactLayout.setOnClickListener(editInfoClickListener);
            addContactLayout.setVisibility(View.GONE);
            existingContactButtons.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the contact name when known. Otherwise a cached place name for callLogNumber is used
     * if there is one; if not, the stripped number is shown at once and a background
     * PlaceLookupTask may replace it through applyPlaceRank.
     */
    public final void loadDisplayName() {
        if (TextUtils.isEmpty(contactName)) {
            String name = PlacesManager.getPlaceNameFor(callLogNumber);
            if (!TextUtils.isEmpty(name)) {
                nameText.setText(name);
            } else {
                nameText.setText(PhoneNumberHelper.stripNonDialChars(callLogNumber));
                new TaskRunner().execute(
                        new PlaceLookupTask(callLogNumber, -1),
                        result -> applyPlaceRank(result)
                );
            }
        } else {
            nameText.setText(contactName);
        }
    }

    /**
     * Lets the adapter collapse an expanded row inside the visible range; true means the back
     * press was used for collapsing. The cast relies on the LinearLayoutManager set in onCreate.
     */
    public boolean isExpandedVisible() {
        if (recyclerView != null && adapter != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstVisibleItem;
            int lastVisibleItem;
            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            lastVisibleItem = layoutManager.findLastVisibleItemPosition();

            return adapter.collapseVisibleExpandedItem(firstVisibleItem, lastVisibleItem);
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Prefers callLogNumber and falls back to resolvedNumber; it is null when the extras had
     * neither.
     */
    public String getNumber() {
        return callLogNumber == null ? resolvedNumber : callLogNumber;
    }

    /**
     * Handles taps inside history rows. Each row view's tag is its holder, and cursorPosition
     * picks the cursor row.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item_holder) {
            onItemClick(v, false);
        } else if (v.getId() == R.id.call_btn || v.getId() == R.id.call_layout_expanded) {
            CallHistoryAdapter2.ItemViewHolder holder = (CallHistoryAdapter2.ItemViewHolder) v.getTag();
            int rawPosition = holder.cursorPosition;
            MatrixCursor cursor = (MatrixCursor) adapter.getCursor();
            if (cursor != null) {
                cursor.moveToPosition(rawPosition);
                if (AssistedDialingHelper.showAssistedDialingIfNeeded(CallHistoryForNumberActivity.this, getSupportFragmentManager(),
                        cursor.getString(2), simId)) {
                    return;
                }
                DialerUtils.placeCall(CallHistoryForNumberActivity.this, cursor.getString(2), simId);
                callPending = true;
            }
        } else if (v.getId() == R.id.item_option_play_layout || v.getId() == R.id.play_btn) {
            CallHistoryAdapter2.ItemViewHolder holder = (CallHistoryAdapter2.ItemViewHolder) v.getTag();
            int rawPosition = holder.cursorPosition;
            MatrixCursor cursor = (MatrixCursor) adapter.getCursor();
            if (cursor != null) {
                cursor.moveToPosition(rawPosition);
                String fileName = cursor.getString(9);
                if (!TextUtils.isEmpty(fileName)) {
                    holder.setPlayerMode(true);
                    if (v.getId() == R.id.play_btn) {
                        onItemClick(v, true);
                    } else {
                        onPlayerOpen(v);
                    }
                    playFile(holder, fileName);
                }
            }
        } else if (v.getId() == R.id.player_close) {
            onPlayerCloseClick(v);
        } else if (v.getId() == R.id.item_player_rewind_layout) {
            onRewindClick(v);
        } else if (v.getId() == R.id.item_player_play_pause_layout) {
            onPlayPauseClick(v);
        } else if (v.getId() == R.id.item_player_forward_layout) {
            onForwardClick(v);
        } else if (v.getId() == R.id.item_option_share_layout) {

            FragmentManager fm = getSupportFragmentManager();
            if (fm != null) {
                try {
                    ProgressDialogFragment f = ProgressDialogFragment.newInstance(
                            0, R.string.please_wait, true, false);
                    f.show(fm, "share_progress_dialog");
                } catch (IllegalStateException ignore) {
                } catch (Exception ex) {
                    Logger.logError(ex);
                }
            }

            CallHistoryAdapter2.ItemViewHolder holder = (CallHistoryAdapter2.ItemViewHolder) v.getTag();
            int rawPosition = holder.cursorPosition;
            MatrixCursor cursor = (MatrixCursor) adapter.getCursor();
            if (cursor != null) {
                cursor.moveToPosition(rawPosition);
                String fileName = cursor.getString(9);

                String number = cursor.getString(2);
                // Column 1 is the call's timestamp, passed with the number so the share task can
                // describe the recording.
                long timestamp = cursor.getLong(1);
                if (!TextUtils.isEmpty(fileName)) {
                    shareFile(fileName, number, timestamp);
                } else {
                    if (fm != null) {
                        Fragment progressFragment = fm.findFragmentByTag("share_progress_dialog");
                        if (progressFragment instanceof ProgressDialogFragment) {
                            ((ProgressDialogFragment) progressFragment).dismiss();
                        }
                    }
                }
            } else {
                if (fm != null) {
                    Fragment progressFragment = fm.findFragmentByTag("share_progress_dialog");
                    if (progressFragment instanceof ProgressDialogFragment) {
                        ((ProgressDialogFragment) progressFragment).dismiss();
                    }
                }
            }
        } else if (v.getId() == R.id.delete_layout) {
            CallHistoryAdapter2.ItemViewHolder holder = (CallHistoryAdapter2.ItemViewHolder) v.getTag();
            int rawPosition = holder.cursorPosition;
            showRemoveDialog(rawPosition);
        } else if (v.getId() == R.id.item_option_delete_layout) {
            CallHistoryAdapter2.ItemViewHolder holder = (CallHistoryAdapter2.ItemViewHolder) v.getTag();
            int rawPosition = holder.cursorPosition;
            showDeleteDialog(rawPosition);
        } else if (v.getId() == R.id.block_unblock_layout) {
            // The row view is remembered before toggleBlock, which reads its holder and later the
            // report dialog's follow-up reuses it.
            pendingView = v;
            toggleBlock();
        } else if (v.getId() == R.id.theme_layout) {
            onThemeItemClick(v);
        } else if (v.getId() == R.id.send_text_layout) {
            onSendTextItemClick(v);
        }
    }

    public final View.OnClickListener addContactClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            addContact(v);
        }
    };

    /**
     * Header block button: flips blocked, updates the button, mirrors the state onto the active
     * call when there is one and saves it for resolvedNumber on the thread pool. Only blocking
     * opens the report dialog and sets blockPending; unblocking opens nothing.
     */
    public final View.OnClickListener blockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            try {
                blocked = !blocked;
                updateBlockState(blocked);
                if (AppSession.getInstance().getActiveCall() != null) {
                    AppSession.getInstance().getActiveCall().setSelected(blocked);
                }

                ThreadPools.execute(new ContactSettingsUpdater(CallHistoryForNumberActivity.this, resolvedNumber,
                        blocked, true, "CallHistoryForNumberActivity"));

                if (blocked) {
                    showReportDialog(callLogNumber, resolvedNumber, contactName, v.getId());
                    blockPending = true;
                }
            } catch (Exception ex) {
                Logger.logError(ex);
            }
        }
    };

    private void onSendTextButtonClick(View v) {
        openSms(getNumber());
    }

    /**
     * Hands the number to PhoneNumberHelper.sendSms, shared by the header button and row taps.
     */
    public final void openSms(final String withNumber) {
        PhoneNumberHelper.sendSms(CallHistoryForNumberActivity.this, withNumber);
    }

    @Override
    public void onNumberReported(String number, int param) {
        if (blockPending) {
            if (blockUnblockLayout != null) {
                blockUnblockLayout.callOnClick();
            }
        } else {
            toggleBlock();
        }
    }

    @Override
    public void onNumberAction(String number, int simId) {
        DialerUtils.placeCall(CallHistoryForNumberActivity.this, number, simId);
        callPending = true;
    }

    /**
     * Row version of block toggling. It needs pendingView set by a row block tap and an active
     * call, whose selected flag is inverted to give the new state. That state goes to the row name
     * color, the header button, blocked, the active call and the saved settings. Blocking opens
     * the report dialog with blockPending cleared, so onNumberReported comes back here rather than
     * to the header button. With no active call the exception is logged and nothing changes.
     */
    public final void toggleBlock() {
        if (pendingView == null) {
            return;
        }
        CallHistoryAdapter2.ItemViewHolder holder = (CallHistoryAdapter2.ItemViewHolder) pendingView.getTag();
        int rawPosition = holder.cursorPosition;
        MatrixCursor cursor = (MatrixCursor) adapter.getCursor();

        if (cursor == null) {
            return;
        }

        cursor.moveToPosition(rawPosition);
        try {
            boolean selectedState = !AppSession.getInstance().getActiveCall().isSelected();
            holder.applyNameColor(this, selectedState, true);
            updateBlockState(selectedState);
            blocked = selectedState;
            AppSession.getInstance().getActiveCall().setSelected(selectedState);

            ThreadPools.execute(new ContactSettingsUpdater(CallHistoryForNumberActivity.this,
                    resolvedNumber, selectedState, true, "CallHistoryForNumberActivity"));

            if (selectedState) {
                showReportDialog(callLogNumber, resolvedNumber, contactName, pendingView.getId());
                blockPending = false;
            }

        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    /**
     * Looks for the dialog by the tag that showReportDialog uses.
     */
    public final boolean isReportDialogShown() {
        ReportDialogFragment reportDialog = (ReportDialogFragment) getSupportFragmentManager()
                .findFragmentByTag("ReportDialogFragment");
        return reportDialog != null;
    }

    /**
     * Binds the player only to the expanded row, whose cursor position equals the active call's
     * index; any other row is ignored.
     */
    public final void playFile(CallHistoryAdapter2.ItemViewHolder holder, final String fileName) {
        ActiveCall activeCall = AppSession.getInstance().getActiveCall();
        if ((activeCall == null) || (activeCall.getIndex() != holder.cursorPosition)) {
            return;
        }

        Logger.debug("Play file: %s", fileName);
        adapter.bindPlayer(holder, fileName);
    }

    /**
     * The task gets this activity as its listener, so onShareReady receives the share intent when
     * it completes.
     */
    public final void shareFile(final String fileName, final String number, final long timestamp) {
        Logger.debug("Share file: %s", fileName);
        new ShareRecordingTask(this, this, fileName, number, timestamp).execute(new Void[]{null, null});
    }

    /**
     * Removes the recording on the thread pool; the timestamp identifies the call it belongs to.
     */
    public final void deleteFile(final String fileName, final long timestamp) {
        Logger.debug("Delete file: %s", fileName);
        ThreadPools.execute(new DeleteFileTask(this, timestamp, fileName, "CallHistoryForNumberActivity"));
    }

    /**
     * Like the rewind, forward and play-pause handlers below, this acts only on the row matching
     * the active call's index, does nothing without an active call, and logs any exception.
     */
    public final void onPlayerCloseClick(View v) {
        try {
            CallHistoryAdapter2.ItemViewHolder holder = (CallHistoryAdapter2.ItemViewHolder) v.getTag();
            int rawPosition = holder.cursorPosition;
            ActiveCall activeCall = AppSession.getInstance().getActiveCall();
            if (activeCall == null) {
                return;
            }
            if (activeCall.getIndex() != rawPosition) {
                return;
            }
            adapter.collapseOptions(holder);
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    /**
     * Opens the options of the expanded row and holds expandAnimating for 350 ms, so repeated taps
     * during the animation are dropped.
     */
    public final void onPlayerOpen(View v) {
        try {
            if (expandAnimating) {
                return;
            }

            CallHistoryAdapter2.ItemViewHolder holder = (CallHistoryAdapter2.ItemViewHolder) v.getTag();
            int rawPosition = holder.cursorPosition;
            ActiveCall activeCall = AppSession.getInstance().getActiveCall();
            if (activeCall == null) {
                return;
            }
            if (activeCall.getIndex() != rawPosition) {
                return;
            }
            expandAnimating = true;
            adapter.showOptions(holder);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clearExpanding();
                }
            }, 350);
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    private void clearExpanding() {
        expandAnimating = false;
    }

    public final void onRewindClick(View v) {
        try {
            CallHistoryAdapter2.ItemViewHolder holder = (CallHistoryAdapter2.ItemViewHolder) v.getTag();
            int rawPosition = holder.cursorPosition;
            ActiveCall activeCall = AppSession.getInstance().getActiveCall();
            if (activeCall == null) {
                return;
            }
            if (activeCall.getIndex() != rawPosition) {
                return;
            }
            adapter.rewind(holder);
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    /**
     * Stops playback through the adapter, used before reloads and when the screen stops; does
     * nothing before the adapter exists.
     */
    public final void resetAdapterPlayer() {
        if (adapter != null) {
            adapter.stopPlayer(true);
        }
    }

    public final void onForwardClick(View v) {
        try {
            CallHistoryAdapter2.ItemViewHolder holder = (CallHistoryAdapter2.ItemViewHolder) v.getTag();
            int rawPosition = holder.cursorPosition;
            ActiveCall activeCall = AppSession.getInstance().getActiveCall();
            if (activeCall == null) {
                return;
            }
            if (activeCall.getIndex() != rawPosition) {
                return;
            }
            adapter.fastForward(holder);
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    public final void onPlayPauseClick(View v) {
        try {
            CallHistoryAdapter2.ItemViewHolder holder = (CallHistoryAdapter2.ItemViewHolder) v.getTag();
            int rawPosition = holder.cursorPosition;
            ActiveCall activeCall = AppSession.getInstance().getActiveCall();
            if (activeCall == null) {
                return;
            }
            if (activeCall.getIndex() != rawPosition) {
                return;
            }
            adapter.togglePlayPause(holder);
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    /**
     * Ignored while an expansion is running. Reads the row's number from column 2 and expands the
     * holder's root view; exceptions are logged.
     */
    public final void onItemClick(View v, boolean isPlayClick) {
        try {
            if (expandAnimating) {
                return;
            }

            CallHistoryAdapter2.ItemViewHolder holder = (CallHistoryAdapter2.ItemViewHolder) v.getTag();
            int rawPosition = holder.cursorPosition;
            MatrixCursor cursor = (MatrixCursor) adapter.getCursor();
            if (cursor != null) {
                cursor.moveToPosition(rawPosition);
                String number = cursor.getString(2);
                expandItem(holder.rootView, holder.cursorPosition, number, isPlayClick);
            }
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    @Override
    public void onPositionChanged(int groupPosition, int expandedPosition, final boolean onlyFile) {
        if (groupPosition == -1) {
            return;
        }

        try {
            MatrixCursor cursor = (MatrixCursor) adapter.getCursor();
            if (cursor == null) {
                return;
            }

            cursor.moveToPosition(groupPosition);
            if (onlyFile) {
                String fileName = cursor.getString(9);
                if (!TextUtils.isEmpty(fileName)) {
                    deleteFile(fileName, cursor.getLong(1));
                }
            } else {
                long timestamp = cursor.getLong(1);
                ThreadPools.execute(new CallHistoryDeleter(getApplicationContext(), timestamp));
            }
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    /**
     * Opens the delete dialog with the flag true; the shared tag with showRemoveDialog means only
     * one such dialog is open at a time.
     */
    public final void showDeleteDialog(final int position) {
        DeleteDialogFragment deleteDialog = (DeleteDialogFragment) getSupportFragmentManager()
                .findFragmentByTag("DeleteDialogFragment");
        if (deleteDialog == null) {
            try {
                DeleteDialogFragment.newInstance(position, -1, true).show(
                        getSupportFragmentManager(), "DeleteDialogFragment");
            } catch (Exception ex) {
                Logger.logError(ex);
            }
        }
    }

    /**
     * Same dialog as showDeleteDialog but with the flag false, opened from the row's
     * delete_layout.
     */
    public final void showRemoveDialog(final int position) {
        DeleteDialogFragment deleteDialog = (DeleteDialogFragment) getSupportFragmentManager()
                .findFragmentByTag("DeleteDialogFragment");
        if (deleteDialog == null) {
            try {
                DeleteDialogFragment.newInstance(position, -1, false).show(
                        getSupportFragmentManager(), "DeleteDialogFragment");
            } catch (Exception ex) {
                Logger.logError(ex);
            }
        }
    }
    
    /**
     * Opens at most one report dialog, found by its tag, and passes the tapped view's id to it;
     * failures are logged.
     */
    public final void showReportDialog(final String formattedNumberText,
                                  final String normalizedNumberText, final String name, final int viewId) {
        ReportDialogFragment reportingDialog = (ReportDialogFragment) getSupportFragmentManager()
                .findFragmentByTag("ReportDialogFragment");
        if (reportingDialog == null) {
            try {
                ReportDialogFragment.newInstance(formattedNumberText, normalizedNumberText, name,
                        null, "CallHistoryForNumberActivity", viewId).show(
                                getSupportFragmentManager(), "ReportDialogFragment");
            } catch (Exception ex) {
                Logger.logError(ex);
            }
        }
    }

    public final View.OnClickListener editInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            onEditInfoClick(v);
        }
    };

    /**
     * Expands a row's options. A non-LinearLayout view returns at once without taking the
     * animation lock. The visible range passed to the adapter is widened by one row on each side,
     * with the top kept at 0: visible rows 3 to 7 give 2 to 8, rows 0 to 4 give 0 to 5. After 350
     * ms onExpandAnimationEnd releases the lock.
     */
    public final void expandItem(View v, final int position, final String number, final boolean isPlayClick) {
        if (!(v instanceof LinearLayout)) {
            return;
        }
        expandAnimating = true;

        final CallHistoryLoaderState loaderState = new CallHistoryLoaderState();
        CallHistoryAdapter2.ItemViewHolder holder = (CallHistoryAdapter2.ItemViewHolder) v.getTag();
        loaderState.setItemOptions(holder.itemOptions);
        loaderState.setPosition(position);
        loaderState.setView(holder);
        loaderState.setNumber(number);
        loaderState.setLoading(isPlayClick);

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        if (firstVisibleItem > 0) {
            firstVisibleItem--;
        }
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition() + 1;

        final boolean expandItem = adapter.expandItem(
                CallHistoryForNumberActivity.this, position, firstVisibleItem, lastVisibleItem, loaderState, isPlayClick);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onExpandAnimationEnd(expandItem, loaderState);
            }
        }, 350);
    }

    /**
     * Releases the animation lock. When the adapter reported an expansion but the holder's options
     * are not expanded, every row is redrawn so the list shows the real state.
     */
    private void onExpandAnimationEnd(boolean expandItem, CallHistoryLoaderState loaderState) {
        expandAnimating = false;

        if (expandItem) {
            Logger.debug("invokeExpandItem - expandItemAnimationEnded: %s",
                    loaderState.getView2().optionsExpanded);

            if (!loaderState.getView2().optionsExpanded) {
                notifyAdapterChanged();
            }
        }
    }

    /**
     * A back press first collapses a visible expanded row and stops there; the next one clears the
     * active call and returns RESULT_OK with both refresh flags.
     */
    @Override
    public void onBackPressed() {
        boolean expanded = isExpandedVisible();
        if (expanded) {
            return;
        }

        AppSession.getInstance().setActiveCall(null);
        Intent data = new Intent();
        data.putExtra("REFRESH_MAIN_CALL_HISTORY", refreshMainHistory);
        data.putExtra("REFRESH_CONTACTS", refreshContacts);
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }

    /**
     * The on-screen back button returns the same result as onBackPressed but skips the collapse
     * check and finishes at once.
     */
    private void onBackClick(View v) {
        AppSession.getInstance().setActiveCall(null);
        Intent data = new Intent();
        data.putExtra("REFRESH_MAIN_CALL_HISTORY", refreshMainHistory);
        data.putExtra("REFRESH_CONTACTS", refreshContacts);
        setResult(RESULT_OK, data);
        finish();
    }
}
