/*
 * Holds a replaceable list of telecom Call objects; the constructor takes an ArrayList, while the
 * setter accepts any List.
 */
package app.dialer;

import android.telecom.Call;

import java.util.ArrayList;
import java.util.List;

public class CallListHolder {

    public List<Call> calls;

    public CallListHolder(ArrayList<Call> calls) {
        this.calls = calls;
    }

    public List<Call> getCalls() {
        return calls;
    }

    public void setCalls(List<Call> calls) {
        this.calls = calls;
    }
}
