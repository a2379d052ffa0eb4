/*
 * Runs a long-lived service that the app keeps in the foreground and uses to handle calls. A
 * static weak reference, set in onCreate and cleared in onDestroy, lets static helpers find the
 * live instance. They reach it through a short bind that yields the CallerIdBinder, then unbind.
 * dispatchIntent gives an intent to a running instance, which creates a fresh CallRecordService,
 * and falls back to RecordingWork when none is running.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone;

import app.calls.CallerIdBinder;
import app.calls.NotificationChannels;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.utils.RecordingWork;

import java.lang.ref.WeakReference;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import app.call.CallRecordService;
import timber.log.Timber;

public class CallerIdService extends Service {
    /**
     * Weak, so this static field does not keep a destroyed service alive. A null or cleared
     * reference counts as no service.
     */
    public static WeakReference<CallerIdService> instanceRef = null;
    public final CallerIdBinder binder = new CallerIdBinder();
    /**
     * Null until startCallHandling runs, and reset to null by stopCallHandler.
     */
    public CallRecordService callHandler = null;

    @Override // android.app.Service
    public boolean onUnbind(Intent intent) {
        return false;
    }

    public static void startCallerIdService(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(context, new Intent(context, CallerIdService.class));
        } else {
            // On Android 8+ the service is bound first and then promotes itself to the foreground.
            bindToStartForeground(context);
        }
    }

    public static void bindToStartForeground(Context context) {
        final Context applicationContext = context.getApplicationContext();
        // Flag 1 is BIND_AUTO_CREATE, so this bind creates the service if needed. The connection
        // unbinds right after promoting, and the service keeps running because promoteToForeground
        // has also started it.
        applicationContext.bindService(new Intent(context, CallerIdService.class), new ServiceConnection() {
            @Override // android.content.ServiceConnection
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                CallerIdService callerIdService;
                if ((iBinder instanceof CallerIdBinder) && (callerIdService = ((CallerIdBinder) iBinder).getService()) != null) {
                    callerIdService.promoteToForeground();
                }
                applicationContext.unbindService(this);
            }

            @Override // android.content.ServiceConnection
            public void onServiceDisconnected(ComponentName componentName) {
            }
        }, 1);
    }

    public static void stopCallerIdService(Context context) {
        try {
            context.stopService(new Intent(context, CallerIdService.class));
        } catch (Exception e) {
            Timber.w(e);
        }
    }

    /**
     * Acts only on API 26 and later. Starting itself with startForegroundService requires a prompt
     * startForeground call, which showForegroundNotification makes straight after; failures are
     * logged, not thrown.
     */
    public void promoteToForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                ContextCompat.startForegroundService(this, new Intent(this, CallerIdService.class));
                showForegroundNotification();
            } catch (Exception e) {
                Timber.w(e);
            }
        }
    }

    public final void showForegroundNotification() {
        PendingIntent activity = PendingIntent.getActivity(this, 0, new Intent(this, NotificationDummyActivity.class), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // Channel setup runs here because CallMasterApp skips it on a first launch on API 33 and
        // later.
        NotificationChannels.getInstance(this).setupAllChannels();
        startForeground(121412, new NotificationCompat.Builder(this, "channel_02").setContentTitle(getText(R.string.in_app_name)).setContentText(getText(R.string.caller_id_service_description)).setSmallIcon(R.drawable.baseline_radio_button_checked_white_24).setContentIntent(activity).build());
    }

    /**
     * Always true, so isServiceRunning depends only on the weak reference still yielding an
     * instance.
     */
    public final boolean isRunning() {
        return true;
    }

    public static boolean isServiceRunning() {
        try {
            WeakReference<CallerIdService> weakReference = instanceRef;
            if (weakReference != null) {
                CallerIdService callerIdService = weakReference.get();
                if (callerIdService != null && callerIdService.isRunning()) {
                    return true;
                }
            }
        } catch (Throwable th) {
        }
        return false;
    }

    public static void dispatchIntent(final Context context, final Intent intent) {
        if (isServiceRunning()) {
            final Context applicationContext = context.getApplicationContext();
            // Flag 0 omits BIND_AUTO_CREATE, so this bind does not create the service itself. It
            // relies on the instance found running above.
            applicationContext.bindService(new Intent(context, CallerIdService.class), new ServiceConnection() {
                @Override // android.content.ServiceConnection
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    // A binder of another type drops the intent. A binder with no service sends
                    // the intent to RecordingWork instead.
                    if (iBinder instanceof CallerIdBinder) {
                        CallerIdService callerIdService = ((CallerIdBinder) iBinder).getService();
                        if (callerIdService != null) {
                            CallerIdService.deliverIntent(callerIdService, intent);
                        } else {
                            RecordingWork.enqueueRecording(context, intent);
                        }
                    }
                    applicationContext.unbindService(this);
                }

                @Override // android.content.ServiceConnection
                public void onServiceDisconnected(ComponentName componentName) {
                }
            }, 0);
            return;
        }
        RecordingWork.enqueueRecording(context, intent);
    }

    public static void deliverIntent(CallerIdService callerIdService, Intent intent) {
        callerIdService.startCallHandling(intent);
    }

    public static void stopCallHandler() {
        try {
            WeakReference<CallerIdService> weakReference = instanceRef;
            if (weakReference != null) {
                CallerIdService callerIdService = weakReference.get();
                if (callerIdService != null) {
                    CallRecordService handler = callerIdService.callHandler;
                    if (handler != null) {
                        handler.onDestroy();
                        callerIdService.callHandler = null;
                    }
                }
            }
        } catch (Throwable th) {
            Timber.w(th);
        }
    }

    /**
     * Creates a new CallRecordService for each intent and passes it this service through init
     * before onStart gets the intent. The new handler replaces whatever the field held.
     */
    public final void startCallHandling(Intent intent) {
        this.callHandler = new CallRecordService();
        this.callHandler.init(this);
        this.callHandler.onStart(intent);
    }

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        // The binder is pointed at this instance on every bind, which is how getService returns it
        // in the connections above.
        this.binder.setService(this);
        return this.binder;
    }

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
        WeakReference<CallerIdService> weakReference = new WeakReference<>(this);
        instanceRef = weakReference;
        // Before API 26, ContextCompat starts the service with startService, so the service shows
        // its notification itself. From API 26 on, promoteToForeground does this.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            showForegroundNotification();
        }
    }

    @Override // android.app.Service
    public void onDestroy() {
        super.onDestroy();
        WeakReference<CallerIdService> weakReference = instanceRef;
        if (weakReference != null) {
            weakReference.clear();
        }
    }

    @Override // android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            showForegroundNotification();
        }
        // 1 is START_STICKY, so the system may recreate the service after killing it and call this
        // again with a null intent.
        return 1;
    }
}
