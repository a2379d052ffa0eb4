/*
 * Looks up whether a phone number is blocked, off the main thread, and then updates one list row
 * to match. doInBackground first checks a shared in-memory cache of boolean flags keyed by number.
 * On a miss it reads the first ContactSettings record stored for the number and caches the answer,
 * which is false when no record exists. onPostExecute runs on the UI thread and picks a Context,
 * the weakly held one or else the application context. applyTo then updates whichever holder field
 * is set, but only if that holder still shows the position captured when the task was created.
 */
package app.contacts;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.orm.SugarRecord;
import logging.Logger;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.CallMasterApp;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.BooleanCache;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dbmodel.ContactSettings;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history.CallHistoryAdapter2;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history.CallHistoryAdapter3;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history.ContactsAdapter;

import java.lang.ref.WeakReference;
import java.util.List;

public class BlockStatusTask extends AsyncTask<String, Void, Void> {
    /**
     * Held weakly so a pending task does not keep its screen alive; when the reference has been
     * cleared, onPostExecute falls back to the application context.
     */
    public final WeakReference<Context> contextRef;
    /**
     * Adapter position the row was bound to when the task was built; applyTo compares it with the
     * holder's current position and skips the update if the row has since been rebound to another
     * item.
     */
    public final int requestId;
    /**
     * Each constructor sets one of these holder fields and leaves the others null; applyTo updates
     * the first non-null one in this order.
     */
    public ContactListAdapter.ViewHolder holder = null;
    public CallHistoryAdapter2.ItemViewHolder historyHolder = null;
    public CallHistoryAdapter3.CallHistoryViewHolder historyRow = null;
    public ContactsAdapter.LegacyCallLogTag historyCard = null;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask runs these in that order, so
     * the UI thread sees the final value.
     */
    public boolean blocked = false;

    public BlockStatusTask(Context context, ContactListAdapter.ViewHolder holder, int position) {
        this.contextRef = new WeakReference<>(context);
        this.holder = holder;
        this.requestId = position;
    }

    public BlockStatusTask(Context context, CallHistoryAdapter3.CallHistoryViewHolder holder, int position) {
        this.contextRef = new WeakReference<>(context);
        this.historyRow = holder;
        this.requestId = position;
    }

    public BlockStatusTask(Context context, ContactsAdapter.LegacyCallLogTag holder, int position) {
        this.contextRef = new WeakReference<>(context);
        this.historyCard = holder;
        this.requestId = position;
    }

    @Override
    public Void doInBackground(String... params) {
        // params[0] must hold the number; this read sits outside the try, so calling execute with
        // no arguments throws instead of being logged.
        String number = params[0];
        try {
            // Reset first so that a failure before any lookup leaves the row shown as not blocked.
            blocked = false;
            // A stored false is a real answer, distinct from null, which means the number has not
            // been looked up yet.
            Boolean cached = BooleanCache.getInstance().get(number);
            if (cached != null) {
                blocked = cached.booleanValue();
            } else {
                // The where clause binds the number as given, so it matches only records whose
                // stored phone_number is the same string.
                List<ContactSettings> contactSettingsList = SugarRecord.find(ContactSettings.class, "phone_number = ?", number);
                // If several records share the number, only the first returned one decides the
                // state.
                ContactSettings contactSettings = (contactSettingsList != null && contactSettingsList.size() != 0)
                        ? contactSettingsList.get(0) : null;
                if (contactSettings != null) {
                    blocked = contactSettings.isBlocked();
                }
                // Misses are cached too: a number with no record is stored as false, so later rows
                // with that number skip the database.
                BooleanCache.getInstance().put(number, blocked);
            }
        } catch (Exception e) {
            // Errors are logged and swallowed; blocked keeps whatever value was set before the
            // failure, and the row is still updated with it.
            Logger.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        final Context host = contextRef.get();
        // The weak reference is gone, for example after the screen was destroyed; the application
        // context is enough to bind colors to a row that still exists.
        if (host == null) {
            // fall back to the application context
            final Context appCtx = CallMasterApp.getAppContext();
            // With no context at all, the row is left as it was.
            if (appCtx == null) return;
            applyTo(appCtx);
            return;
        }
        applyTo(host);
    }

    private void applyTo(final Context ctx) {
        if (holder != null) {
            // For example, a task made for position 5 whose holder now shows position 12 returns
            // here, so a fast scroll cannot paint one number's state on another row.
            if (holder.position != requestId) return;
            // The call button and the blocked indicator are shown alternately, never both, for
            // this row type.
            if (blocked) {
                holder.callButton.setVisibility(View.GONE);
                holder.blockedContactButton.setVisibility(View.VISIBLE);
            } else {
                holder.blockedContactButton.setVisibility(View.GONE);
                holder.callButton.setVisibility(View.VISIBLE);
            }
            holder.bindBlockState(ctx, blocked, false);
            return;
        }

        if (historyHolder != null) {
            // This row type only has its name recolored; it has no button pair to swap here.
            if (historyHolder.cursorPosition != requestId) return;
            historyHolder.applyNameColor(ctx, blocked, false);
            return;
        }

        if (historyRow != null) {
            if (historyRow.itemPosition != requestId) return;
            if (blocked) {
                historyRow.callButton.setVisibility(View.GONE);
                historyRow.blockedContactButton.setVisibility(View.VISIBLE);
            } else {
                historyRow.blockedContactButton.setVisibility(View.GONE);
                historyRow.callButton.setVisibility(View.VISIBLE);
            }
            historyRow.applyBlockedState(ctx, blocked, false);
            return;
        }

        if (historyCard != null) {
            // Same position guard and button swap as the contact row, then text colors for this
            // card type.
            if (historyCard.position != requestId) return;
            if (blocked) {
                historyCard.callButton.setVisibility(View.GONE);
                historyCard.blockedContactButton.setVisibility(View.VISIBLE);
            } else {
                historyCard.blockedContactButton.setVisibility(View.GONE);
                historyCard.callButton.setVisibility(View.VISIBLE);
            }
            historyCard.applyTextColors(ctx, blocked, false);
        }
    }
}
