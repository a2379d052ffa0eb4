package lookup;

import android.content.Context;

import java.util.concurrent.Callable;

import callerinfo.ContactInfoLoader;

/**
 * Looks a row's number up in the contacts, for TaskRunner, and keeps the row position with the
 * result.
 */
public class CallerLookupTask implements Callable<CallerLookupResult> {
    public final Context context;
    public final int position;
    public final String number;

    public CallerLookupTask(Context context, int position, String number) {
        this.context = context;
        this.position = position;
        this.number = number;
    }

    @Override
    public CallerLookupResult call() {
        return new CallerLookupResult(position, new ContactInfoLoader(context, number).call());
    }
}
