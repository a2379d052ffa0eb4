/*
 * Plain holder that pairs a contact list ViewHolder with a LinearLayout container and a list of
 * CallNumber matches, through getters and setters. It adds no logic of its own and inherits the
 * rest from ActiveCall. Its fields stay null until they are set.
 */
package app.contacts;

import android.widget.LinearLayout;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.ActiveCall;

import java.util.ArrayList;

public class ContactSection extends ActiveCall {
    public ContactListAdapter.ViewHolder holder;

    public LinearLayout container;
    public ArrayList<CallNumber> matches;

    public ContactListAdapter.ViewHolder getHolder() {
        return holder;
    }

    public LinearLayout getContainer() {return container;}
    public ArrayList<CallNumber> getMatches() {return matches;}

    public void setHolder(ContactListAdapter.ViewHolder holder) {
        this.holder = holder;
    }

    public void setContainer(LinearLayout container) {
        this.container = container;
    }

    public void setMatches(ArrayList<CallNumber> matches) {
        this.matches = matches;
    }
}
