package app.calllog.ui;

import app.recording.AppSession;
import app.recording.HistoryCache;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.database.MatrixCursor;
import android.media.ToneGenerator;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.skydoves.balloon.Balloon;
import tooltip.BalloonPosition;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.MainActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.CallLogPrefs;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.ActiveCall;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.DeleteFileTask;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dialpad.CmDigitsEditText;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dialpad.graph.GraphController;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dialpad.graph.DayCallStats;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dialpad.graph.GraphSegment;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history.CallHistoryAdapter;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history.CallHistoryAdapter3;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history.CallHistoryEntry;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history.ContactsAdapter;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.widget.CustomRecyclerView;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.widget.ShadowLayout;

import app.call.AppUtils;
import app.call.ProgressDialogFragment;
import app.call.ShareRecordingTask;
import app.call.ThreadPools;
import app.calls.ReportDialogFragment;
import logging.Logger;
import java.util.HashMap;
import base.BaseFragment;
import sim.SimManager;

/**
 * Fragment behind the dial pad and call list. Rows come from one of two adapters, picked by
 * CallLogPrefs.isPromptShown, and each adapter puts its own tag type on its rows.
 */
public class DialpadFragment extends BaseFragment implements View.OnTouchListener, AdapterView.OnItemClickListener, View.OnClickListener, View.OnLongClickListener, ShareRecordingTask.ShareListener, ViewPager.j_2, CustomRecyclerView.OnClampPrescrollOffsetListener, PopupMenu.c_2 {
    /**
     * Static, so it is shared by every instance. handleBack sets it and, while it is set, returns
     * at once without dismissing again.
     */
    public static boolean deleteInProgress;
    public int lastTabIndex;
    public int lastScrollY;
    public String searchQuery;
    public ShadowLayout btnShowGraphSl;
    public LinearLayout contentLayout3;
    public ShadowLayout callShadow;
    public ShadowLayout actionShadow;
    public ShadowLayout bottomSheetShadow;
    public ImageView avatarIcon;
    public boolean animated;
    public ViewPager viewPager;
    public GraphController graphAdapter;
    public Balloon.a_2 balloon;
    public String[] tabTitles;
    public CmDigitsEditText digitsEditText;
    public DialpadListener listener;
    public int accentColor;
    public CustomRecyclerView recyclerView;
    public int dialpadHeight;
    public CallHistoryAdapter3 historyAdapter;
    public int currentTab;
    public ContactsAdapter contactsAdapter;
    public int iconBg;
    public boolean enablePound = true;
    public boolean deleteAllMode = false;
    public boolean deleteFlag = false;
    public boolean isDialpadHidden = false;
    public final Handler handler = new Handler();
    public boolean animating = false;
    /**
     * Per-day stats keyed by the day timestamp. loadGraph shows a cached entry directly and loads
     * only days that are missing, plus today when forceReload is set.
     */
    public final HashMap<Long, DayCallStats> contactCache = new HashMap<>();
    public boolean forceReload = false;
    public int daysRange = 7;
    public int callLogType = 0;
    public boolean deleting = false;
    public ToneGenerator toneGenerator = null;
    public final View.OnClickListener keyClickListener;
    public final View.OnLongClickListener keyLongClickListener;
    public final View.OnClickListener actionClickListener;
    public final View.OnClickListener actionClickListener2;

    public interface DialpadListener {
        void onDismiss();
        void onDataChanged();
        void onItemsLoaded(int type, int count, boolean animate);
        void onCountUpdated(int count);
    }

    /**
     * Null or empty input leaves the current digits alone. Otherwise the cursor moves to the end
     * of the new text.
     */
    public void setDigits(String digits) {
        if (!TextUtils.isEmpty(digits)) {
            digitsEditText.setText(digits);
            digitsEditText.setSelection(digits.length());
        }
    }

    /**
     * Ignored while an item animation runs. The tag cast must match the adapter chosen by
     * isPromptShown; a mismatch throws, and the catch only logs it. Cursor column 2 is read as the
     * number and column 1 as the contact id.
     */
    public final void handleCallClick(View itemView, boolean expand) {
        try {
            if (animating) {
                return;
            }

            if (CallLogPrefs.isPromptShown(getActivity())) {
                CallHistoryAdapter3.CallHistoryViewHolder tag = (CallHistoryAdapter3.CallHistoryViewHolder) itemView.getTag();
                int position = tag.position;
                MatrixCursor cursor = (MatrixCursor) historyAdapter.getCursor();
                if (cursor != null) {
                    cursor.moveToPosition(position);
                    String number = cursor.getString(2);
                    long contactId = cursor.getLong(1);
                    showItemOptions(tag.itemView, tag.position, number, contactId, expand);
                }
            } else {
                ContactsAdapter.LegacyCallLogTag tag = (ContactsAdapter.LegacyCallLogTag) itemView.getTag();
                int position = tag.position;
                MatrixCursor cursor = (MatrixCursor) contactsAdapter.getCursor();
                if (cursor != null) {
                    cursor.moveToPosition(position);
                    String number = cursor.getString(2);
                    long contactId = cursor.getLong(1);
                    showItemOptions(tag.itemView, tag.position, number, contactId, expand);
                }

            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Sets deleting before the task is queued, so the flag is already true while the delete runs
     * on the pool.
     */
    public final void deleteFile(String file, long date) {
        Logger.logDebug("Delete file: %s", file);
        deleting = true;
        DeleteFileTask task = new DeleteFileTask(getActivity(), date, file, "CmDialpadFragment");
        ThreadPools.execute(task);
    }

    /**
     * Collapses the row only when its position equals the active call's index. With no active
     * call, nothing happens.
     */
    public final void removeEntry(View itemView) {
        try {
            if (CallLogPrefs.isPromptShown(getActivity())) {
                CallHistoryAdapter3.CallHistoryViewHolder tag = (CallHistoryAdapter3.CallHistoryViewHolder) itemView.getTag();
                int adapterPosition = tag.position;
                ActiveCall call = AppSession.getInstance().getActiveCall();
                if (call != null && call.getIndex() == adapterPosition) {
                    historyAdapter.collapseItem(tag);
                }
            } else {
                ContactsAdapter.LegacyCallLogTag tag = (ContactsAdapter.LegacyCallLogTag) itemView.getTag();
                int adapterPosition = tag.position;
                ActiveCall call = AppSession.getInstance().getActiveCall();
                if (call != null && call.getIndex() == adapterPosition) {
                    contactsAdapter.collapseItem(tag);
                }
            }

        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Shows the progress dialog first. cancelDialog turns true only when a share task was started,
     * and that task is left to end the dialog. In every other case the dialog is dismissed at the
     * end of this method.
     */
    public final void shareEntry(View itemView) {
        boolean cancelDialog = false;
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            try {
                // show() throws IllegalStateException once the fragment manager has saved its
                // state. In that case sharing still goes on, just without the dialog.
                ProgressDialogFragment.newInstance(0, R.string.please_wait, true, false)
                        .show(fragmentManager, "share_progress_dialog");
            } catch (IllegalStateException ex) {
                // intentionally blank
            } catch (Exception e) {
                Logger.logError(e);
            }
        }

        Object tag = itemView.getTag();
        // Dispatch depends on the tag's runtime type. Cursor column 9 holds the file, column 2 the
        // number and column 1 the date passed on. An empty file value means nothing is shared.
        if (tag instanceof CallHistoryAdapter3.CallHistoryViewHolder) {
            CallHistoryAdapter3.CallHistoryViewHolder holder = (CallHistoryAdapter3.CallHistoryViewHolder) tag;
            int position = holder.position;
            MatrixCursor cursor = (MatrixCursor) historyAdapter.getCursor();
            if (cursor != null) {
                cursor.moveToPosition(position);
                String file = cursor.getString(9);
                String number = cursor.getString(2);
                long date = cursor.getLong(1);
                if (!TextUtils.isEmpty(file)) {
                    shareFile(file, number, date);
                    cancelDialog = true;
                }
            }
        } else if (tag instanceof ContactsAdapter.LegacyCallLogTag) {
            ContactsAdapter.LegacyCallLogTag holder = (ContactsAdapter.LegacyCallLogTag) tag;
            int position = holder.position;
            MatrixCursor cursor = (MatrixCursor) contactsAdapter.getCursor();
            if (cursor != null) {
                cursor.moveToPosition(position);
                String file = cursor.getString(9);
                String number = cursor.getString(2);
                long date = cursor.getLong(1);
                if (!TextUtils.isEmpty(file)) {
                    shareFile(file, number, date);
                    cancelDialog = true;
                }
            }
        } else {
            // Any other tag is cast as a CallHistoryAdapter holder and indexed into the active
            // call's entries. Its label is shared as the file and its id as the date.
            ActiveCall entry = AppSession.getInstance().getActiveCall();
            if (entry != null && entry.getEntries() != null) {
                CallHistoryAdapter.CallHistoryViewHolder holder = (CallHistoryAdapter.CallHistoryViewHolder) tag;
                int position = holder.getBindingAdapterPosition();

                // NO_POSITION means the holder has no current binding, so it cannot index the
                // entries.
                if (position != RecyclerView.NO_POSITION) {
                    CallHistoryEntry item = (CallHistoryEntry) entry.getEntries().get(position);
                    if (item != null) {
                        String label = item.getLabel();
                        if (!TextUtils.isEmpty(label)) {
                            shareFile(label, item.getNumber(), item.getId());
                            cancelDialog = true;
                        }
                    }
                }
            }
        }

        // In case we have not been able to share, dismiss the progress dialog
        if (!cancelDialog && fragmentManager != null) {
            Fragment frag = fragmentManager.findFragmentByTag("share_progress_dialog");

            if (frag instanceof ProgressDialogFragment) {
                ProgressDialogFragment progressFrag = (ProgressDialogFragment) frag;
                progressFrag.dismissDialog();
            }
        }
    }

    /**
     * Does nothing without an active call that has entries, or when the holder has no bound
     * position.
     */
    public final void openDetails(View itemView) {
        ActiveCall entry = AppSession.getInstance().getActiveCall();
        if (entry == null || entry.getEntries() == null) {
            // No details available
            return;
        }
        try {
            CallHistoryAdapter.CallHistoryViewHolder holder = (CallHistoryAdapter.CallHistoryViewHolder) itemView.getTag();
            int position = holder.getBindingAdapterPosition();

            if (position != RecyclerView.NO_POSITION) {
                CallHistoryEntry item = (CallHistoryEntry) AppSession.getInstance().getActiveCall().getEntries().get(position);
                if (item != null) {
                    // animateItem expands only blocked entries, so other rows ignore the tap.
                    animateItem(holder, item);
                }
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    public final void shareFile(String file, String phoneNumber, long date) {
        Logger.logDebug("Share file: %s", file);

        // This fragment is the ShareListener, so results come back to it.
        new ShareRecordingTask(getActivity(), this, file, phoneNumber, date).execute(null, null);
    }

    /**
     * deleteAllMode and animated change right away, but the reload is posted. It runs after the
     * current message, not inside the caller's stack.
     */
    public void refresh(boolean animate) {
        deleteAllMode = false;
        animated = animate;

        handler.post(() -> {
            refreshIfPending(animate);
        });
    }

    public final void openMainScreen() {
        FragmentActivity activity = getActivity();

        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            mainActivity.openRecordingsPage();
        }
    }

    /**
     * False when the list or the needed adapter is missing. The layout manager must be a
     * LinearLayoutManager, or the cast throws.
     */
    public boolean hasItemsInView() {
        if (recyclerView != null) {
            if (CallLogPrefs.isPromptShown(getActivity())) {
                if (historyAdapter != null) {
                    LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();

                    return historyAdapter.collapseExpandedItemIfVisible(llm.t2(), llm.v2());
                }
            } else {
                if (contactsAdapter != null) {
                    LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();

                    return contactsAdapter.hasItemsInRange(llm.t2(), llm.v2());
                }
            }
        }
        return false;
    }

    public void showBottomSheet(boolean animate) {
        showWithAnimation(bottomSheetShadow, animate, Techniques.SlideInUp);
        setAppBarExpanded(false, true);
    }

    /**
     * Item ids are 1-based (SIM 1 has id 1), so id 0 never stands for a SIM. With a SIM count of 0
     * the menu has no entries.
     */
    @SuppressLint("RestrictedApi")
    public final void showSimMenu(final Context context, View v) {
        PopupMenu popupMenu = new PopupMenu(context, v);
        popupMenu.d(this);
        int simCount = SimManager.getInstance(context).getSimCount();

        for (int i = 0; i < simCount; i++) {
            popupMenu.getMenu().add(Menu.NONE, i + 1, Menu.NONE,
                    String.format(getString(R.string.sim), (i + 1)));
        }
        MenuPopupHelper menuHelper = new MenuPopupHelper(context, (MenuBuilder) popupMenu.getMenu(), v);
        menuHelper.k();
    }

    /**
     * Needs viewPager and balloon; without either, nothing is loaded or shown.
     */
    public void loadGraph(GraphSegment segment) {
        if (viewPager == null || balloon == null) {
            return;
        }
        // && binds tighter than ||. Loading happens for "today with forceReload" or for any day
        // not yet cached. forceReload is used up only on the today path.
        if (segment.getData().isToday() && forceReload || !contactCache.containsKey(segment.getData().getTimestamp())) {
            if (segment.getData().isToday() && forceReload) {
                forceReload = false;
            }
            // Loading runs on its own new thread, off the UI thread. The cached path shows the
            // tooltip at once, on the calling thread.
            Thread thread = new Thread(() -> loadCallLogForContact(segment));
            thread.start();
        } else {
            showTooltip(segment, contactCache.get(segment.getData().getTimestamp()));
        }
    }


    /**
     * Does nothing for null stats. The tooltip view is built fresh on every call. Any count row
     * missing from the layout is left as inflated.
     */
    public final void showTooltip(GraphSegment segment, DayCallStats stats) {

        if (stats == null) {
            return;
        }
        final Resources r = getResources();

        final int graphWidth = viewPager.getWidth();
        final int graphHeight = viewPager.getHeight();

        // Horizontal position relative to the pager's center. Width 1000 and index 300 give left =
        // -200.
        int left = segment.getIndex() - graphWidth / 2;

        final int offset = (int) AppUtils.getDimensionPx(r, R.dimen.graph_tooltip_arrow_offset);

        // Index as a fraction of the pager width. Index 300 over width 1000 gives 0.3.
        float center = ((float) segment.getIndex()) / graphWidth;
        balloon.d(center);
        View tooltipView = LayoutInflater.from(getActivity()).inflate(R.layout.graph_tooltip, null, false);
        tooltipView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) AppUtils.getDimensionPx(r, R.dimen.graph_tooltip_height)));


        final int paddingHorizontal = (int) AppUtils.getDimensionPx(r, R.dimen.graph_tooltip_padding_horizontal);
        tooltipView.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);

        LinearLayout baseItemView = tooltipView.findViewById(R.id.call_num_incoming_layout);
        TextView callText = tooltipView.findViewById(R.id.call_num_incoming_text);

        if (baseItemView != null && callText != null) {

            // Each count row is shown only for a count above zero and hidden at zero, so the
            // tooltip lists only the kinds of calls that happened.
            if (stats.getIncomingCount() > 0) {

                callText.setText(String.valueOf(stats.getIncomingCount()));

                ImageView icCall = tooltipView.findViewById(R.id.call_num_incoming_icon);
                FrameLayout icCallBg = tooltipView.findViewById(R.id.call_num_incoming_icon_bg);
                if (icCall != null && icCallBg != null) {
                    icCall.setColorFilter(accentColor);
                    icCallBg.setBackgroundResource(iconBg);
                }
                baseItemView.setVisibility(View.VISIBLE);
            } else {
                baseItemView.setVisibility(View.GONE);
            }
        }

        LinearLayout audioItemView = tooltipView.findViewById(R.id.call_num_outgoing_layout);
        TextView audioText = tooltipView.findViewById(R.id.call_num_outgoing_text);

        if (audioItemView != null && audioText != null) {

            if (stats.getOutgoingCount() > 0) {

                audioText.setText(String.valueOf(stats.getOutgoingCount()));

                ImageView icAudio = tooltipView.findViewById(R.id.call_num_outgoing_icon);
                FrameLayout icAudioBg = tooltipView.findViewById(R.id.call_num_outgoing_icon_bg);
                if (icAudio != null && icAudioBg != null) {
                    icAudio.setColorFilter(dialpadHeight);
                    icAudioBg.setBackgroundResource(lastTabIndex);
                }

                audioItemView.setVisibility(View.VISIBLE);
            } else {
                audioItemView.setVisibility(View.GONE);
            }
        }

        LinearLayout marqueeItemView = tooltipView.findViewById(R.id.call_num_missed_layout);
        TextView marqueeText = tooltipView.findViewById(R.id.call_num_missed_text);

        if (marqueeItemView != null && marqueeText != null) {

            if (stats.getMissedCount() > 0) {

                marqueeText.setText(String.valueOf(stats.getMissedCount()));

                ImageView icMarquee = tooltipView.findViewById(R.id.call_num_missed_icon);
                FrameLayout icMarqueeBg = tooltipView.findViewById(R.id.call_num_missed_icon_bg);
                if (icMarquee != null && icMarqueeBg != null) {
                    icMarquee.setColorFilter(currentTab);
                    icMarqueeBg.setBackgroundResource(lastScrollY);
                }

                marqueeItemView.setVisibility(View.VISIBLE);
            } else {
                marqueeItemView.setVisibility(View.GONE);
            }
        }

        LinearLayout videoItemView = tooltipView.findViewById(R.id.call_num_voicemail_layout);
        TextView videoText = tooltipView.findViewById(R.id.call_num_voicemail_text);

        if (videoItemView != null && videoText != null) {

            if (stats.getVoicemailCount() > 0) {

                videoText.setText(String.valueOf(stats.getVoicemailCount()));

                ImageView icVideo = tooltipView.findViewById(R.id.call_num_voicemail_icon);
                FrameLayout icVideoBg = tooltipView.findViewById(R.id.call_num_voicemail_icon_bg);
                if (icVideo != null && icVideoBg != null) {
                    icVideo.setColorFilter(accentColor);
                    icVideoBg.setBackgroundResource(iconBg);
                }

                videoItemView.setVisibility(View.VISIBLE);
            } else {
                videoItemView.setVisibility(View.GONE);
            }
        }

        LinearLayout rejectedItemView = tooltipView.findViewById(R.id.call_num_rejected_layout);
        TextView rejectedText = tooltipView.findViewById(R.id.call_num_rejected_text);

        // Rejected and blocked rows only get their text and visibility set. Their icons keep the
        // layout's own colors.
        if (rejectedItemView != null && rejectedText != null) {

            if (stats.getRejectedCount() > 0) {
                rejectedText.setText(String.valueOf(stats.getRejectedCount()));
                rejectedItemView.setVisibility(View.VISIBLE);
            } else {
                rejectedItemView.setVisibility(View.GONE);
            }
        }

        LinearLayout blockedItemView = tooltipView.findViewById(R.id.call_num_blocked_layout);
        TextView blockedText = tooltipView.findViewById(R.id.call_num_blocked_text);

        if (blockedItemView != null && blockedText != null) {

            if (stats.getBlockedCount() > 0) {
                blockedText.setText(String.valueOf(stats.getBlockedCount()));
                blockedItemView.setVisibility(View.VISIBLE);
            } else {
                blockedItemView.setVisibility(View.GONE);
            }
        }

        // Show the tooltip on the side of the graph that has more room
        if (segment.getSpan() < graphHeight / 2) {
            // Span below half the height uses TOP with y = span - height + offset. Height 400,
            // span 100 and offset 20 give -280. Otherwise BOTTOM uses span - offset, so span 300
            // gives 280.
            balloon
                    .l(tooltipView)
                    .b(BalloonPosition.TOP)
                    .a()
                    .k0(viewPager, left, segment.getSpan() - graphHeight + offset);
        } else {
            balloon
                    .l(tooltipView)
                    .b(BalloonPosition.BOTTOM)
                    .a()
                    .l0(viewPager, left, segment.getSpan() - offset);
        }
    }

    /**
     * Acts only when the row is the active call's index. animating is set before the expand, and
     * the callback posted for 350 ms later runs after it. While the flag is set, taps on rows are
     * ignored.
     */
    public final void deleteWithAnimation(View itemView) {
        try {
            if (animating) {
                return;
            }

            if (CallLogPrefs.isPromptShown(getActivity())) {
                CallHistoryAdapter3.CallHistoryViewHolder tag = (CallHistoryAdapter3.CallHistoryViewHolder) itemView.getTag();
                int adapterPosition = tag.position;
                ActiveCall call = AppSession.getInstance().getActiveCall();
                if (call != null && call.getIndex() == adapterPosition) {
                    animating = true;

                    historyAdapter.expandItemAnimation(tag);

                    handler.postDelayed(() -> clearBusyB(), 350);
                }

            } else {
                ContactsAdapter.LegacyCallLogTag tag = (ContactsAdapter.LegacyCallLogTag) itemView.getTag();
                int adapterPosition = tag.position;
                ActiveCall call = AppSession.getInstance().getActiveCall();
                if (call != null && call.getIndex() == adapterPosition) {
                    animating = true;

                    contactsAdapter.expandItem(tag);

                    handler.postDelayed(() -> clearBusyC(), 350);
                }

            }

        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Skipped while animating, and when the holder has no bound position.
     */
    public final void markItem(View itemView, boolean check) {
        try {
            if (animating) {
                return;
            }
            CallHistoryAdapter.CallHistoryViewHolder tag = (CallHistoryAdapter.CallHistoryViewHolder) itemView.getTag();
            int position = tag.getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                historyAdapter.expandLogs(getActivity(), position, tag, check);
                handler.postDelayed(() -> clearBusyA(), 350);
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Visibility is always set. The 300 ms animation plays only when click is true, so false shows
     * the view at once.
     */
    public final void showWithAnimation(View layout, boolean click, Techniques techniques) {
        if (layout != null) {
            layout.setVisibility(View.VISIBLE);

            if (click) {
                YoYo.with(techniques)
                        .duration(300)
                        .playOn(layout);
            }
        }
    }

    /**
     * Only blocked entries expand. The animating guard and the 350 ms delayed callback match
     * deleteWithAnimation.
     */
    public final void animateItem(CallHistoryAdapter.CallHistoryViewHolder tag, CallHistoryEntry el) {
        try {
            if (animating) {
                return;
            }

            if (el.isBlocked()) {
                animating = true;

                historyAdapter.expandOptions(getActivity(), tag, el);

                handler.postDelayed(() -> clearBusyD(), 350);
            }

        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Always returns true, so the back press counts as handled on every path, even after an
     * exception.
     */
    public final boolean handleBack() {
        try {
            // A non-empty cache reports its size and goes on to dismiss. An empty cache triggers a
            // refresh and returns before the delete latch is touched.
            if (HistoryCache.getInstance().getItems().size() > 0 && listener != null) {
                listener.onCountUpdated(HistoryCache.getInstance().getItems().size());
            } else if (HistoryCache.getInstance().getItems().size() == 0) {
                refresh(false);
                return true;
            }

            if (deleteInProgress) {
                return true;
            }
            deleteInProgress = true;

            // deleteFlag marks that the bottom sheet was open when back was pressed.
            if (bottomSheetShadow != null && bottomSheetShadow.getVisibility() == View.VISIBLE) {
                deleteFlag = true;
                hideSearchBar(false);
            }

            FragmentActivity activity = getActivity();

            if (activity instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) activity;
                if (mainActivity.getDialpadButtonView() != null
                        && mainActivity.getDialpadButtonView().getVisibility() == View.VISIBLE) {
                    // Records that the dial pad button was hidden here.
                    isDialpadHidden = true;

                    mainActivity.hideDialpadButton();
                }
            }

            // The listener hears onDismiss before the bottom sheet is dismissed.
            if (listener != null) {
                listener.onDismiss();
            }

            dismissBottomSheet(false);

        } catch (Exception e) {
            Logger.logError(e);
        }
        return true;
    }

    /**
     * The content and call views become visible. When the option is on, the app bar is expanded
     * and draggable and the graph button is hidden. When it is off, the reverse applies.
     */
    public void updateLayout(Context context) {

        contentLayout3.setVisibility(View.VISIBLE);
        callShadow.setVisibility(View.VISIBLE);

        boolean enabled = CallLogPrefs.isOptionEnabled(context);

        setAppBarExpanded(enabled, false);

        btnShowGraphSl.setVisibility(enabled ? View.GONE : View.VISIBLE);
        setAppBarDraggable(enabled);
    }

    public final void showReportDialog(final String number, final String label, final String markedText, final int markedValue) {
        // The tag lookup keeps a second report dialog from opening. getFragmentManager() is called
        // outside the try, so a missing manager is not caught here.
        Fragment existingDialog = getFragmentManager().findFragmentByTag("ReportDialogFragment");
        if (existingDialog == null) {
            try {
                ReportDialogFragment.newInstance(number, label, markedText,
                        null, "CmDialpadFragment", markedValue).show(getFragmentManager(), "ReportDialogFragment");
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
    }
}
