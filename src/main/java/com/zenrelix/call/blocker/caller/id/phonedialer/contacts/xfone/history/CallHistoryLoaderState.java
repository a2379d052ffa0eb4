/*
 * Mutable holder for one call-history row. It carries the row's view references, the entries
 * loaded for the row, and the timestamp and count that a load uses. CallLogLoader reads the
 * timestamp and the settings holder's call count from it. One boolean serves as both the loading
 * flag and the player-visible flag, so the two setters write the same field.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history;

import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.ActiveCall;

import java.util.ArrayList;

public class CallHistoryLoaderState extends ActiveCall
{
    public int limit;
    public ContactsAdapter.LegacyCallLogTag adapter;
    public CallHistoryAdapter2.ItemViewHolder view2;
    public FrameLayout frameLayout;
    /**
     * CallLogLoader.call() uses this holder's callCount as its row limit, so this must be set
     * before that loader runs.
     */
    public CallHistoryAdapter3.CallHistoryViewHolder settings;
    public ArrayList<CallHistoryEntry> items;
    /**
     * Inclusive upper bound on call dates for CallLogLoader, whose query is date <= timestamp.
     */
    public long timestamp;
    public LinearLayout container;
    /**
     * Starts false. isLoading and isPlayerVisible read this field, and setLoading and
     * setPlayerVisible write it, so toggling under either name changes both.
     */
    public boolean loading = false;

    public void setLoading(boolean loading)
    {
        this.loading = loading;
    }

    /**
     * The row's player is open: the same flag as loading, under the name CallHistoryAdapter3 uses.
     */
    public boolean isPlayerVisible()
    {
        return loading;
    }

    /**
     * Writes loading, so a later isLoading() returns this same value.
     */
    public void setPlayerVisible(boolean playerVisible)
    {
        this.loading = playerVisible;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public int getLimit()
    {
        return limit;
    }

    public FrameLayout getFrameLayout()
    {
        return frameLayout;
    }

    public ArrayList<CallHistoryEntry> getItems()
    {
        return items;
    }

    public ContactsAdapter.LegacyCallLogTag getAdapter()
    {
        return adapter;
    }

    public CallHistoryAdapter3.CallHistoryViewHolder getSettings()
    {
        return settings;
    }

    public LinearLayout getContainer()
    {
        return container;
    }

    public CallHistoryAdapter2.ItemViewHolder getView2()
    {
        return view2;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public boolean isLoading()
    {
        return loading;
    }

    public void setLimit(int i) {
        this.limit = i;
    }

    public void setFrameLayout(FrameLayout mainContent) {
        this.frameLayout = mainContent;
    }

    public void setItems(ArrayList<CallHistoryEntry> items1) {
        this.items = items1;
    }

    public void setAdapter(ContactsAdapter.LegacyCallLogTag adapter) {
        this.adapter = adapter;
    }

    public void setSettings(CallHistoryAdapter3.CallHistoryViewHolder settings) {
        this.settings = settings;
    }

    public void setContainer(LinearLayout container) {
        this.container = container;
    }

    public void setView(CallHistoryAdapter2.ItemViewHolder view2) {
        this.view2 = view2;
    }

    /**
     * Forwards to setView, so the two setters are interchangeable and both write view2.
     */
    public void setView2(CallHistoryAdapter2.ItemViewHolder view2) {
        setView(view2);
    }
}
