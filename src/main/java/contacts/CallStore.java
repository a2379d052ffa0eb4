package contacts;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import callerinfo.CallerInfo;
import callerinfo.ContactInfoLoader;
import lookup.CallerLookup;

/**
 * The contacts as the missed-call notifier asks them: the contact a number belongs to, if any.
 */
public class CallStore implements CallerLookup {
    public final Context context;

    public CallStore(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public List<CallerInfo> lookup(String number) {
        List<CallerInfo> result = new ArrayList<>();
        CallerInfo callerInfo = new ContactInfoLoader(context, number).call();
        if (callerInfo != null) {
            result.add(callerInfo);
        }
        return result;
    }
}
