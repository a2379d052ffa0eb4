/*
 * Builds and posts one ongoing call notification. It uses a custom RemoteViews layout chosen by
 * call state, theme and screen height, with answer, hang-up, speaker, mute and unhold buttons that
 * broadcast to CallActionReceiver. showCallNotification stores its arguments in static fields, and
 * buildNotification then reads both its parameters and some of those fields, so the fields must be
 * set before a build. While the caller is unresolved, a receiver for place-change broadcasts
 * replays the stored state to redraw the notification. cancelCallNotification removes the
 * notification under the same id, clears the state, re-enables the keyguard and unregisters that
 * receiver.
 */
package app.callnotify;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.call.CallActionReceiver;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.call.CallInfo;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.call.CallManager;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.call.InCallScreenActivity;

import callerinfo.CallerInfo;
import sim.SimManager;
import logging.Logger;
import app.call.AppUtils;
import app.places.PlacesManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.app.NotificationCompat;
public class CallNotifier {

    /**
     * True from a successful registration of placesReceiver in showCallNotification until
     * cancelCallNotification tries to unregister it; it keeps the receiver from being registered
     * twice on the application context.
     */
    public static boolean placesReceiverRegistered;
    /**
     * These fields hold the last values passed to showCallNotification. placesReceiver replays
     * them, and buildNotification reads fromCallLog, activeAndHolding and callCount from here
     * rather than from its parameters.
     */
    public static CallerInfo place;
    public static CallInfo call;
    public static boolean muted;
    public static boolean fromCallLog;
    public static boolean activeAndHolding;
    /**
     * A count above 1 is one of the two conditions buildNotification needs before it treats the
     * call as a conference.
     */
    public static int callCount;
    /**
     * Created once, on the first build, and kept across calls so that cancelCallNotification
     * re-enables the same lock that buildNotification disabled.
     */
    private static KeyguardManager.KeyguardLock keyguardLock;
    public static final BroadcastReceiver placesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d("Places broadcast received");
            // Passes true for fromCallLog, so the redraw takes its name and business avatar from
            // PlacesManager instead of from the stored caller info.
            showCallNotification(context, place, call, muted, true, activeAndHolding, callCount);
        }
    };


    /**
     * Called from cancelCallNotification. With call cleared, any later replay through
     * showCallNotification returns before posting.
     */
    public static void resetState() {
        place = null;
        call = null;
        muted = false;
        fromCallLog = false;
        activeAndHolding = false;
        callCount = 0;
    }


    /**
     * Writes up to two initials from the first two whitespace-separated words. "Ann Lee" gives A
     * and L, "Ann" gives A and an empty second letter, and null or empty input gives "?". Both
     * letters are blanked first so text from an earlier build does not stay.
     */
    public static void setAvatarInitials(RemoteViews remoteViews, String displayName) {
        if (displayName == null || displayName.length() == 0) {
            remoteViews.setTextViewText(R.id.firstLetter, "?");
            remoteViews.setTextViewText(R.id.secondLetter, "");
        } else {
            remoteViews.setTextViewText(R.id.firstLetter, "");
            remoteViews.setTextViewText(R.id.secondLetter, "");
            // A leading space yields an empty first element: " Ann Lee" splits to "", "Ann",
            // "Lee", so the first letter stays blank and the second becomes A.
            String[] nameParts = displayName.split("\\s+");
            if (nameParts != null && nameParts.length > 0) {
                if (nameParts[0] != null && nameParts[0].length() > 0) {
                    remoteViews.setTextViewText(R.id.firstLetter, nameParts[0].substring(0, 1));
                }

                if (nameParts.length > 1) {
                    if (nameParts[1] != null && nameParts[1].length() > 0) {
                        remoteViews.setTextViewText(R.id.secondLetter, nameParts[1].substring(0, 1));
                    }
                }
            }

        }
    }

    /**
     * Falls back from the looked-up name to the number, then to the unknown string. A null name
     * with number "555" shows 555, and when both are empty the unknown string is shown.
     */
    public static void setDisplayName(Context context, RemoteViews remoteViews, String displayName, String number) {
        String name = displayName;
        if (TextUtils.isEmpty(name)) {
            if (!TextUtils.isEmpty(number)) {
                name = number;
            } else {
                name = context.getString(R.string.unknown);
            }
        }
        remoteViews.setTextViewText(R.id.nameTextView, name);
    }

    public static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static void cancelCallNotification(Context context) {
        NotificationManager notificationManager = getNotificationManager(context);
        // The id must match the one showCallNotification posts under, or the notification stays.
        notificationManager.cancel(2002);
        resetState();
        // Undoes the disableKeyguard call made on every build.
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
        }
        if (placesReceiverRegistered) {
            Logger.d("Unregister placesBroadcastReceiver");
            try {
                Context appContext = context.getApplicationContext();
                appContext.unregisterReceiver(placesReceiver);
            } catch (Throwable t) {
                Logger.e(t);
            } finally {
                // Cleared in finally, so even a failed unregister lets the next unresolved caller
                // register the receiver again.
                placesReceiverRegistered = false;
            }
        }

    }

    /**
     * A full wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on.
     */
    public static void acquireWakeLock(Context context, int duration, String tag) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, tag);
        // Acquiring with a timeout makes the lock release itself after duration milliseconds, so
        // the lock object does not need to be kept.
        wl.acquire(duration);

    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;
        // A drawable without an intrinsic size reports -1 or 0, and createBitmap rejects a zero
        // size, so such drawables get a 1×1 bitmap.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        // Bounds are set to the whole canvas so the drawable fills the bitmap it is drawn into.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Each call disables the keyguard and wakes the screen for 14 seconds, then returns a
     * notification without posting it. Layout, avatar, texts and button intents depend on
     * call.state and on the static callCount, fromCallLog and activeAndHolding, which the caller
     * must have set beforehand.
     */
    public static Notification buildNotification(Context context, CallerInfo place, CallInfo call, boolean muted) {
        Intent contentIntent = new Intent(context, InCallScreenActivity.class);
        contentIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The millisecond clock cut to int gives a request code that differs between builds, so
        // each build gets its own content PendingIntent instead of reusing an earlier one.
        int requestId = (int) System.currentTimeMillis();

        PendingIntent contentPendingIntent = PendingIntent.getActivity(context, requestId,
                contentIntent,  PendingIntent.FLAG_IMMUTABLE);

        KeyguardManager keyguardManager = (KeyguardManager) context.getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardLock == null) {
            keyguardLock = keyguardManager.newKeyguardLock("IN");
        }
        keyguardLock.disableKeyguard();
        acquireWakeLock(context, 14000, "nofitication");

        boolean incoming = call.state == CallInfo.CallState.RINGING;
        boolean active = call.state == CallInfo.CallState.ACTIVE;
        boolean holding = call.state == CallInfo.CallState.HOLDING;
        // Both conditions are required: with callCount 2 but no conferenced flag from the call
        // manager, the calls are shown as separate, not as a conference.
        boolean conference = callCount > 1
                && CallManager.getInstance(context.getApplicationContext()).isConferenced();

        NotificationHelper helper = NotificationHelper.getInstance(context);
        // A ringing call gets a builder on the incoming-call channel; every other state uses the
        // missed/outgoing channel.
        NotificationCompat.Builder builder = helper.getCallBuilder(context, incoming);

        builder.setSmallIcon(R.drawable.ic_answer_phone_call_white);
        builder.setContentIntent(contentPendingIntent);
        builder.setOngoing(true);
        builder.setAutoCancel(false);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        if (incoming) {
            builder.setVibrate(new long[]{});
        }

        // Heights above 673 dp choose the regular layouts, the regular conference avatar and the
        // SIM label; 673 or less chooses the small-screen variants.
        int screenHeightDp = AppUtils.getScreenSizeDp(context).y;
        Logger.d("Screen height in DP: %d", screenHeightDp);

        // Masking keeps only the night-mode bits: YES, NO or UNDEFINED.
        int currentNightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        RemoteViews remoteViews = null;

        // Dark layouts on Android 10+ unless night mode is explicitly off; smaller layouts on short screens
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && currentNightMode != Configuration.UI_MODE_NIGHT_NO) {
            if (incoming) {
                if (screenHeightDp > 673) {
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.incoming_notification_dark);
                } else {
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.incoming_notification_dark_small_screen);
                }
            } else if (!active && (!conference || holding)) {
                if (!holding) {
                    if (screenHeightDp > 673) {
                        remoteViews = new RemoteViews(context.getPackageName(), R.layout.calling_notification_dark);
                    } else {
                        remoteViews = new RemoteViews(context.getPackageName(), R.layout.calling_notification_dark_small_screen);
                    }
                } else {
                    if (screenHeightDp > 673) {
                        remoteViews = new RemoteViews(context.getPackageName(), R.layout.holding_notification_dark);
                    } else {
                        remoteViews = new RemoteViews(context.getPackageName(), R.layout.holding_notification_dark_small_screen);
                    }
                }

            } else {
                if (screenHeightDp > 673) {
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.call_in_progress_notification_dark);
                } else {
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.call_in_progress_notification_dark_small_screen);
                }

            }
        } else {
            if (incoming) {
                if (screenHeightDp > 673) {
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.incoming_notification_light);
                } else {
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.incoming_notification_light_small_screen);
                }
            } else if (!active && (!conference || holding)) {
                if (!holding) {
                    if (screenHeightDp > 673) {
                        remoteViews = new RemoteViews(context.getPackageName(), R.layout.calling_notification_light);
                    } else {
                        remoteViews = new RemoteViews(context.getPackageName(), R.layout.calling_notification_light_small_screen);
                    }
                } else {
                    if (screenHeightDp > 673) {
                        remoteViews = new RemoteViews(context.getPackageName(), R.layout.holding_notification_light);
                    } else {
                        remoteViews = new RemoteViews(context.getPackageName(), R.layout.holding_notification_light_small_screen);
                    }
                }

            } else {
                if (screenHeightDp > 673) {
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.call_in_progress_notification_light);
                } else {
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.call_in_progress_notification_light_small_screen);
                }
            }
        }

        // Stays null when no source below yields a name, and setDisplayName then falls back to the
        // number.
        String displayName = null;

        // Avatar and name come from exactly one source, in this order: conference, call-log place,
        // then caller info.
        if (conference) {
            if (screenHeightDp > 673) {
                remoteViews.setImageViewResource(R.id.avatarImageViewRound, R.drawable.conference_call_notification_avatar_image);
            } else {
                remoteViews.setImageViewResource(R.id.avatarImageViewRound, R.drawable.conference_call_notification_avatar_image_small_screen);
            }

            remoteViews.setInt(R.id.avatarImageViewRound, "setVisibility", View.VISIBLE);
            displayName = context.getString(R.string.conference_call);
        } else if (fromCallLog) {
            // Only a business place gets a resource avatar here; otherwise the avatar views keep
            // the layout's defaults.
            if (PlacesManager.getCurrentPlace().isBusiness) {
                remoteViews.setImageViewResource(R.id.avatarImageViewRound, R.drawable.business_img_vector_call_log);
                remoteViews.setInt(R.id.avatarImageViewRound, "setVisibility", View.VISIBLE);
            }

            if (PlacesManager.getCurrentPlaceName() != null) {
                displayName = PlacesManager.getCurrentPlaceName();
            }

        } else {
            if (place != null) {

                Bitmap bitmap = null;

                // A contact id of -1 marks a caller with no contact, such as the placeholder made
                // in showCallNotification, so no photo load is tried.
                if (place.getContactId() != -1) {

                    // The loader is configured before each synchronous load so it is ready even on
                    // the first notification. The contact id, as a string, is the key passed to
                    // it.
                    ImageLoader.getInstance().init(AppUtils.getImageLoader(context));
                    bitmap =
                            ImageLoader.getInstance().loadImageSync(String.valueOf(place.getContactId()), AppUtils.getPlainOptions());

                    if (bitmap != null) {
                        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                        drawable.setCircular(true);
                        Bitmap roundBitmap = drawableToBitmap(drawable);
                        if (roundBitmap != null) {
                            remoteViews.setImageViewBitmap(R.id.avatarImageViewRound, roundBitmap);
                            remoteViews.setInt(R.id.avatarImageViewRound, "setVisibility", View.VISIBLE);
                        }
                    }
                }

                // The square photo view is used only when no contact bitmap was loaded, whether
                // the load failed or was skipped for id -1.
                if (bitmap == null && place.getPhotoUri() != null) {
                    remoteViews.setImageViewUri(R.id.avatarImageViewSquare, Uri.parse(place.getPhotoUri()));
                    remoteViews.setInt(R.id.avatarImageViewSquare, "setVisibility", View.VISIBLE);
                }
                displayName = place.getDisplayName();
            }

        }

        // call.displayName is passed as the number fallback for the name line.
        setDisplayName(context, remoteViews, displayName, call.displayName);

        // Conference and call-log entries show resource or blank avatars, so initials are written
        // only for caller-info names.
        if (!(conference || fromCallLog)) {
            setAvatarInitials(remoteViews, displayName);
        }

        // The SIM label appears only on the taller layouts; it formats the slot of the call's
        // account into the sim string.
        if (screenHeightDp > 673) {
            String simText = String.format(context.getString(R.string.sim), SimManager.getInstance(context).getSimSlot(call.accountHandle));
            remoteViews.setTextViewText(R.id.simSlotTextView, simText);
        }


        // Every broadcast PendingIntent here uses request code 0, but each has its own action, so
        // they do not replace each other. FLAG_UPDATE_CURRENT reuses the matching one.
        Intent cancelIntent = new Intent(context, CallActionReceiver.class);
        cancelIntent.setAction("com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.ACTION_HANGUP");
        remoteViews.setOnClickPendingIntent(R.id.cancelCall, PendingIntent.getBroadcast(context, 0,
                cancelIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

        if (incoming) {
            // When a name is shown, the number line shows call.displayName beneath it. With no
            // name, the name line already shows the number fallback, so the number line is hidden.
            if (!TextUtils.isEmpty(displayName)) {
                remoteViews.setTextViewText(R.id.numberTextView, call.displayName);
            } else {
                remoteViews.setInt(R.id.numberTextView, "setVisibility", View.GONE);
            }

            Intent answerIntent = new Intent(context, CallActionReceiver.class);
            answerIntent.setAction("com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.ACTION_ANSWER");

            remoteViews.setOnClickPendingIntent(R.id.answerCall, PendingIntent.getBroadcast(context, 0,
                    answerIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            // Same condition as the in-progress layout: the call is active, or it is a conference
            // not on hold.
            if (active || (conference && !holding)) {
                String statusText = context.getString(R.string.call_in_progress);
                remoteViews.setTextViewText(R.id.statusTextView, activeAndHolding ? context.getString(R.string.call_active_and_holding) : statusText);

                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

                // The speaker button's look follows the live AudioManager state, not a stored
                // flag.
                if (audioManager.isSpeakerphoneOn()) {
                    remoteViews.setInt(R.id.speakerButton, "setBackgroundResource", R.drawable.call_action_selected_bg);
                    remoteViews.setInt(R.id.speakerIcon, "setImageResource", R.drawable.speaker_new_white);
                } else {
                    remoteViews.setInt(R.id.speakerButton, "setBackgroundResource", R.drawable.call_history_btn_white_bg);
                    remoteViews.setInt(R.id.speakerIcon, "setImageResource", R.drawable.speaker_new_blue);
                }

                // The mute button's look follows the muted argument.
                if (muted) {
                    remoteViews.setInt(R.id.muteButton, "setBackgroundResource", R.drawable.call_action_selected_bg);
                    remoteViews.setInt(R.id.muteIcon, "setImageResource", R.drawable.ic_mic_new_white);
                } else {
                    remoteViews.setInt(R.id.muteButton, "setBackgroundResource", R.drawable.call_history_btn_white_bg);
                    remoteViews.setInt(R.id.muteIcon, "setImageResource", R.drawable.ic_mic_new_blue);
                }

                Intent speakerIntent = new Intent(context, CallActionReceiver.class);
                speakerIntent.setAction("com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.ACTION_SPEAKER");
                remoteViews.setOnClickPendingIntent(R.id.speakerButton,
                        PendingIntent.getBroadcast(context, 0, speakerIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));


                Intent muteIntent = new Intent(context, CallActionReceiver.class);
                muteIntent.setAction("com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.ACTION_MUTE");
                remoteViews.setOnClickPendingIntent(R.id.muteButton,
                        PendingIntent.getBroadcast(context, 0, muteIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

            } else if (holding) {

                Intent unHoldIntent = new Intent(context, CallActionReceiver.class);
                unHoldIntent.setAction("com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.ACTION_UNHOLD");
                remoteViews.setOnClickPendingIntent(R.id.unHoldButton,
                        PendingIntent.getBroadcast(context, 0, unHoldIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

            }
        }

        // DecoratedCustomViewStyle shows the custom view inside the system's standard header.
        builder.setCustomContentView(remoteViews);
        builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());

        return builder.build();
    }

    /**
     * Arguments are stored before the null check, so the receiver always replays the latest call.
     * With a null call, or once no call is left, nothing is posted and any existing notification
     * stays.
     */
    public static void showCallNotification(Context context, CallerInfo place,
                                            CallInfo call, boolean muted, boolean fromCallLog, boolean activeAndHolding, int callCount) {
        CallNotifier.place = place;
        CallNotifier.call = call;
        CallNotifier.muted = muted;
        CallNotifier.fromCallLog = fromCallLog;
        CallNotifier.activeAndHolding = activeAndHolding;
        CallNotifier.callCount = callCount;

        // A caller lookup can finish after the last call is gone: then there is nothing to show.
        if (call == null || !CallManager.getInstance(context.getApplicationContext()).hasAnyCall()) {
            return;
        }

        // An unresolved caller gets a placeholder with contact id -1 and the call's number. It is
        // stored so that replays reuse it, and the -1 triggers the receiver registration below.
        if (place == null) {
            place = new CallerInfo(-1, call.number, null);
            CallNotifier.place = place;
        }

        Notification notification = buildNotification(context, place, call, muted);
        NotificationManager manager = getNotificationManager(context);
        // A failed post is logged and returns early, so no receiver is registered for a
        // notification that is not shown.
        try {
            manager.notify(2002, notification);
        } catch (Exception e) {
            Logger.e(e);
            return;
        }

        // Unknown caller: refresh the notification once the number is resolved
        if (place.getContactId() == -1) {
            if (!placesReceiverRegistered) {
                Logger.d("Register placesBroadcastReceiver");
                try {
                    // The application context is used so the registration outlives the calling
                    // component and matches the context that cancelCallNotification unregisters
                    // from.
                    Context appContext = context.getApplicationContext();
                    IntentFilter placesReceiverFilter = new IntentFilter(app.places.PlacesManager.ACTION_PLACE_CHANGED);
                    // RECEIVER_NOT_EXPORTED exists from API 33. It stops other apps from
                    // delivering the place broadcast.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        appContext.registerReceiver(placesReceiver, placesReceiverFilter, Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        appContext.registerReceiver(placesReceiver, placesReceiverFilter);
                    }
                    // Set only after registration succeeds; after a failure the next call tries
                    // again.
                    placesReceiverRegistered = true;
                } catch (Throwable t) {
                    Logger.e(t);
                }
            }
        }
    }

}
