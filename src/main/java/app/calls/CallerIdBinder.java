/*
 * Binder that hands out a service through a weak reference, so holding the binder does not keep
 * the service alive.
 */
package app.calls;

import android.os.Binder;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.CallerIdService;

import java.lang.ref.WeakReference;

public class CallerIdBinder extends Binder {

    public CallerIdBinder() {
    }

    public WeakReference<CallerIdService> service;

    /**
     * Null before setService is called or once the service has been collected.
     */
    public CallerIdService getService()
    {
        if(service == null) {
            return null;
        }

        return service.get();
    }

    public void setService(CallerIdService service)
    {
        this.service = new WeakReference<>(service);
    }
}
