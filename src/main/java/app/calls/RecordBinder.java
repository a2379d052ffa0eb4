/*
 * Binder exposing the recording service through a weak reference; getService returns null before
 * setService runs or after the service is collected.
 */
package app.calls;

import android.os.Binder;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.RecordService;

import java.lang.ref.WeakReference;

public class RecordBinder extends Binder {
    public WeakReference<RecordService> service;

    public RecordBinder() {

    }

    public RecordService getService()
    {
        if(service == null)
            return null;

        return service.get();
    }

    public void setService(RecordService service)
    {
        this.service = new WeakReference<>(service);
    }
}
