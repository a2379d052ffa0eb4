/*
 * Looks up a number's ContactSettings row in the background, then refreshes whichever view the
 * given CallHistoryLoaderState points to. doInBackground stores the blocked flag and lorbeRex id
 * on the state, registers the state with AppSession and returns it. onPostExecute styles the first
 * non-null target among getSettings, getView2 and getAdapter from those two values. The state and
 * the context are held weakly, and a state that is gone ends the task with no change to the UI.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history;

import android.content.Context;
import android.os.AsyncTask;

import com.orm.SugarRecord;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.CallMasterApp;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dbmodel.ContactSettings;

import logging.Logger;
import app.recording.AppSession;

import java.lang.ref.WeakReference;
import java.util.List;

public class ContactSettingsLoader extends AsyncTask<String, Void, CallHistoryLoaderState> {
    public final WeakReference<CallHistoryLoaderState> callRef;
    public final WeakReference<Context> contextRef;

    public ContactSettingsLoader(Context context, CallHistoryLoaderState callHistoryLoaderState) {
        this.contextRef = new WeakReference<>(context);
        this.callRef = new WeakReference<>(callHistoryLoaderState);
    }

    @Override // android.os.AsyncTask
    public CallHistoryLoaderState doInBackground(String... strArr) {
        boolean blocked;
        String number = strArr[0];
        Integer lorbeRex = 0;
        try {
            List find = SugarRecord.find(ContactSettings.class, "phone_number = ?", number);
            ContactSettings contactSettings = null;
            if (find == null || find.size() == 0) {
                blocked = false;
            } else {
                contactSettings = (ContactSettings) find.get(0);
            }
            if (contactSettings != null) {
                blocked = contactSettings.isBlocked();
                // May be null; onPostExecute treats null and any value not above 0 alike, passing
                // false to the theme methods.
                lorbeRex = contactSettings.getLorbeRexId();
            } else {
                blocked = false;
            }
            CallHistoryLoaderState callHistoryLoaderState = callRef.get();
            if (callHistoryLoaderState == null) {
                return null;
            }
            callHistoryLoaderState.setBlocked(blocked);
            callHistoryLoaderState.setLorbeRex(lorbeRex);
            // Registration happens on the background thread, before onPostExecute runs.
            AppSession.getInstance().register(callHistoryLoaderState);
            return callHistoryLoaderState;
        } catch (Exception e) {
            Logger.logError(e);
            return null;
        }
    }

    @Override // android.os.AsyncTask
    public void onPostExecute(CallHistoryLoaderState callHistoryLoaderState) {
        if (callHistoryLoaderState != null) {
            Context context = contextRef.get();
            if (context == null) {
                context = CallMasterApp.getAppContext();
            }
            if (context != null) {
                // Only the first non-null target is styled, in the order settings, view2, adapter,
                // and every styling call passes compact as true.
                if (callHistoryLoaderState.getSettings() != null) {
                    callHistoryLoaderState.getSettings().applyBlockedState(context, callHistoryLoaderState.isBlocked(), true);
                    // A lorbeRex of 3 passes true here; 0 or null passes false.
                    callHistoryLoaderState.getSettings().bindThemeButton(callHistoryLoaderState.getLorbeRex() != null && callHistoryLoaderState.getLorbeRex().intValue() > 0);
                    if (callHistoryLoaderState.getSettings().isSearchResult) {
                        callHistoryLoaderState.getSettings().bindSearchBlockState(callHistoryLoaderState.isBlocked());
                    } else {
                        callHistoryLoaderState.getSettings().bindBlockButton(callHistoryLoaderState.isBlocked());
                    }
                } else if (callHistoryLoaderState.getView2() != null) {
                    callHistoryLoaderState.getView2().applyNameColor(context, callHistoryLoaderState.isBlocked(), true);
                } else if (callHistoryLoaderState.getAdapter() != null) {
                    callHistoryLoaderState.getAdapter().applyTextColors(context, callHistoryLoaderState.isBlocked(), true);
                    callHistoryLoaderState.getAdapter().setThemeState(callHistoryLoaderState.getLorbeRex() != null && callHistoryLoaderState.getLorbeRex().intValue() > 0);
                    if (!callHistoryLoaderState.getAdapter().isSearchResult) {
                        callHistoryLoaderState.getAdapter().setBlockState(callHistoryLoaderState.isBlocked());
                    } else {
                        callHistoryLoaderState.getAdapter().applyBlockedOptions(callHistoryLoaderState.isBlocked());
                    }
                }
            }
        }
    }
}
