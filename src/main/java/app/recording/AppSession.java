package app.recording;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history.CallHistoryLoaderState;

/**
 * Shared holder of the one expanded row of the call log, created on first getInstance call. The
 * lists name that row in their own words (expanded item, current, active call, current contact,
 * selected item); every getter and setter here reads or writes the same
 * field, so a row expanded by one list is the row the others see. Null means no row is expanded.
 */
public class AppSession {

    public static AppSession instance = null;
    public CallHistoryLoaderState expandedItem;

    public static AppSession getInstance() {
        if (null == instance)
            instance = new AppSession();

        return instance;
    }

    public CallHistoryLoaderState getExpandedItem() {
        return expandedItem;
    }

    public void setExpandedItem(CallHistoryLoaderState item) {
        this.expandedItem = item;
    }

    /**
     * Makes the given row the expanded one once its state has been filled in.
     */
    public void register(CallHistoryLoaderState item) {
        setExpandedItem(item);
    }

    public CallHistoryLoaderState getCurrent() {
        return expandedItem;
    }

    public void setCurrent(CallHistoryLoaderState item) {
        setExpandedItem(item);
    }

    public CallHistoryLoaderState getActiveCall() {
        return expandedItem;
    }

    public void setActiveCall(CallHistoryLoaderState item) {
        setExpandedItem(item);
    }

    public CallHistoryLoaderState getCurrentContact() {
        return expandedItem;
    }

    public void setCurrentContact(CallHistoryLoaderState item) {
        setExpandedItem(item);
    }

    public void setSelectedItem(CallHistoryLoaderState item) {
        setExpandedItem(item);
    }
}
