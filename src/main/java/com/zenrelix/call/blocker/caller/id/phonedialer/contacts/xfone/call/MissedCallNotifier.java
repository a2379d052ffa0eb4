/*
 * Keeps a running count of missed calls and shows them as a single notification with a fixed id,
 * replaced on each update. onMissedCall updates missedCallCount and lastNumber, then runs a
 * NotificationTextTask through TaskRunner to look up the caller and build the title, text and
 * avatar. A result is shown only if no newer call has changed the count in the meantime.
 * resetNotification clears both fields and cancels the notification, and markCallLogRead also
 * marks missed entries read in the call log. showUnseenMissedCalls rebuilds the count from
 * call-log entries still marked new.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.call;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.CallLog;
import android.telecom.PhoneAccount;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.MainActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.call.service.CallActionsBroadcastReceiver;

import app.call.AppUtils;
import app.call.LocaleUtil;
import app.callnotify.CallNotifier;
import app.callnotify.NotificationHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import tasks.TaskRunner;
import app.call.PhoneNumberHelper;
import logging.Logger;
import lookup.CallerLookup;

import java.util.List;
import java.util.concurrent.Callable;

public class MissedCallNotifier {

    /**
     * Column order matters, because showUnseenMissedCalls reads the number at index 1, the
     * presentation at 2 and the date at 3.
     */
    public static final String[] CALL_LOG_COLUMNS = new String[]{
            CallLog.Calls._ID,
            CallLog.Calls.NUMBER,
            CallLog.Calls.NUMBER_PRESENTATION,
            CallLog.Calls.DATE,
            CallLog.Calls.DURATION,
            CallLog.Calls.TYPE
    };

    public final Context context;
    public final CallerLookup callerLookup;
    public final NotificationManager notificationManager;
    /**
     * Captured by NotificationTextTask when it is created in onMissedCall, and compared again
     * before its result is shown.
     */
    public int missedCallCount = 0;
    /**
     * Holds the display name while every call counted so far came from that one number. It becomes
     * null once two numbers differ or after a reset.
     */
    public String lastNumber = null;

    public MissedCallNotifier(Context context, CallerLookup callerLookup) {
        this.context = context;
        this.callerLookup = callerLookup;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public class CallerInfo {
        public String name;
        public Bitmap avatar;

        public CallerInfo(String name, Bitmap avatar) {
            this.name = name;
            this.avatar = avatar;
        }
    }

    /**
     * Receives content built for one count. Because the id 2020 is fixed, each call replaces the
     * previous missed-call notification rather than adding another.
     */
    private void showNotification(CallInfo callRecord, NotificationContent notificationContent) {
        NotificationCompat.Builder builder = NotificationHelper
            .getInstance(context)
            .getCallBuilder(context, false);

        builder.setSmallIcon(R.drawable.ic_call_missed_white);
        builder.setAutoCancel(true);
        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setContentTitle(context.getText(notificationContent.getTitleRes()));
        builder.setContentText(notificationContent.getText());
        builder.setContentIntent(openAppIntent());
        builder.setDeleteIntent(clearMissedCallsIntent());

        int nightModeFlags =
            context.getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        // The dark accent color and the dark default avatar are used only when night mode is
        // explicitly off. An undefined night setting also falls here, because it does not equal
        // UI_MODE_NIGHT_NO.
        boolean useDarkColors = nightModeFlags == Configuration.UI_MODE_NIGHT_NO;
        Logger.debug("useDarkColors: %s", useDarkColors);

        int colorResId = useDarkColors ? R.color.colorPrimary : R.color.theme_light_primary;
        int color = ContextCompat.getColor(context, colorResId);
        builder.setColor(color);

        // creationTimeMillis is a boxed value; when it is null, setWhen is not called.
        if (callRecord.creationTimeMillis != null) {
            builder.setWhen(callRecord.creationTimeMillis);
        }

        if (notificationContent.getAvatar() != null) {
            builder.setLargeIcon(notificationContent.getAvatar());
        } else {
            int drawableId = useDarkColors ? R.drawable.ic_account_circle : R.drawable.ic_account_circle_white;
            Drawable defaultAvatar = ContextCompat.getDrawable(context, drawableId);
            if (defaultAvatar != null) {
                Bitmap bitmap = CallNotifier.drawableToBitmap(defaultAvatar);
                builder.setLargeIcon(bitmap);
            }
        }

        // Call back / message actions only make sense for a single missed call
        if (missedCallCount == 1)
        {
            Uri handle = callRecord.handle;
            // For a tel: handle the scheme-specific part is the bare number. The actions are
            // skipped when it is empty or equals the restricted-number string.
            String preferredNumber = handle == null ? null : handle.getSchemeSpecificPart();
            if (!TextUtils.isEmpty(preferredNumber) && !TextUtils.equals(preferredNumber, context.getString(R.string.handle_restricted))) {
                builder.addAction(R.drawable.ic_stat_call_notif, context.getString(R.string.notification_missedCall_call_back), callBackIntent(handle));
                builder.addAction(R.drawable.ic_stat_sms_notif, context.getString(R.string.notification_missedCall_message), sendSmsIntent(handle));
            }
        }

        Notification notification = builder.build();
        addNotificationFlags(notification);
        notificationManager.notify(2020, notification);
    }

    /**
     * Clearing both fields makes the next onMissedCall start again at a count of 1 with a fresh
     * lastNumber.
     */
    public final void resetNotification() {
        missedCallCount = 0;
        lastNumber = null;
        notificationManager.cancel(2020);
    }

    public void markCallLogRead() {
        try {
            // Without WRITE_CALL_LOG the update is skipped, yet the notification is still reset
            // below. Any exception from the update is only logged.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALL_LOG) == PackageManager.PERMISSION_GRANTED)
            {
                ContentValues values = new ContentValues();
                // Only entries that are both new and missed are changed, and they are marked not
                // new and read. showUnseenMissedCalls selects on the same condition, so it will no
                // longer find them.
                values.put(CallLog.Calls.NEW, 0);
                values.put(CallLog.Calls.IS_READ, 1);
                context
                    .getContentResolver()
                    .update(CallLog.Calls.CONTENT_URI, values, CallLog.Calls.NEW + " = 1 AND " + CallLog.Calls.TYPE + " = ?",
                        new String[] { Integer.toString(CallLog.Calls.MISSED_TYPE) });
            }
        } catch (Exception ex) {
            Logger.logError(ex);
        }
        resetNotification();
    }

    /**
     * Shows the notification again for the missed calls that the call log still marks new, as after
     * a reboot. The calls are counted oldest first as onMissedCall counts them, and one
     * notification is built for the newest.
     */
    public void showUnseenMissedCalls() {
        try (Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, CALL_LOG_COLUMNS,
                CallLog.Calls.NEW + " = 1 AND " + CallLog.Calls.TYPE + " = ?",
                new String[] { Integer.toString(CallLog.Calls.MISSED_TYPE) }, CallLog.Calls.DATE + " ASC")) {
            CallInfo previous = null;
            while (cursor != null && cursor.moveToNext()) {
                // Each row except the last is counted here, one step behind, with the same rule as
                // onMissedCall. The last row goes to onMissedCall below, which counts it and posts
                // the notification. For example, new rows A, A, B leave count 2 with lastNumber A
                // after the loop; onMissedCall(B) then makes the count 3 and lastNumber null.
                if (previous != null) {
                    boolean same = lastNumber != null && lastNumber.equals(previous.displayName);
                    missedCallCount += 1;
                    lastNumber = (missedCallCount == 1 || same) ? previous.displayName : null;
                }
                previous = new CallInfo();
                String number = cursor.getString(1);
                // Only an allowed presentation gives a number to show, call back or text.
                if (cursor.getInt(2) == CallLog.Calls.PRESENTATION_ALLOWED && !TextUtils.isEmpty(number)) {
                    previous.number = number;
                    previous.displayName = number;
                    previous.handle = Uri.fromParts(PhoneAccount.SCHEME_TEL, number, null);
                }
                previous.creationTimeMillis = cursor.getLong(3);
            }
            // With no new missed rows, previous stays null and nothing is shown.
            if (previous != null) {
                onMissedCall(previous);
            }
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    @SuppressWarnings("deprecation")
    public final void addNotificationFlags(Notification notification) {
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
    }

    public final PendingIntent callBackIntent(@NonNull Uri handle) {
        Intent intent = new Intent("com.zenrelix.call.ACTION_CALL_BACK_FROM_NOTIFICATION",
            handle,
            context,
            CallActionsBroadcastReceiver.class);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    public final PendingIntent openAppIntent() {
        Intent mainActivity = new Intent(context, MainActivity.class);
        mainActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The request code comes from the current time, so each notification tends to get its own
        // PendingIntent rather than matching an earlier one.
        return PendingIntent.getActivity(
            context, (int) System.currentTimeMillis(), mainActivity, PendingIntent.FLAG_IMMUTABLE);
    }

    public final PendingIntent clearMissedCallsIntent() {
        Intent intent = new Intent("com.zenrelix.call.ACTION_CLEAR_MISSED_CALLS",
            null,
            context,
            CallActionsBroadcastReceiver.class);
        return PendingIntent.getBroadcast(
            context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    public final PendingIntent sendSmsIntent(Uri handle) {
        // Rewrites the tel handle as an smsto: URI with the same number. The handle must not be
        // null here.
        Intent intent = new Intent("com.zenrelix.call.ACTION_SEND_SMS_FROM_NOTIFICATION",
            Uri.fromParts("smsto", handle.getSchemeSpecificPart(), null),
            context,
            CallActionsBroadcastReceiver.class);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Builds the title and text from the counter as it was when the task was created. A count of 1 names
     * the caller and adds the avatar. More calls from the same number give "N missed calls from
     * X". Otherwise only the count is shown, with no avatar.
     */
    public class NotificationTextTask implements Callable<NotificationContent> {

        public final CallInfo callRecord;
        public final boolean sameNumber;
        /**
         * Initialised when onMissedCall builds the task, after its increment. If a second call
         * arrives before the first task finishes, the first task holds 1 while the counter holds
         * 2, so onMissedCall drops the stale result.
         */
        public final int callCount = missedCallCount;

        public NotificationTextTask(CallInfo info, boolean theSame) {
            callRecord = info;
            sameNumber = theSame;
        }

        @SuppressLint("StringFormatMatches")
        @Override
        public NotificationContent call() {
            String contentText;
            int titleRes;
            Bitmap avatar = null;

            // A single call is the only case in which the title is the singular missed-call title.
            if (callCount == 1) {
                CallerInfo info = lookupCallerInfo(callRecord);
                contentText = info.name;
                avatar = info.avatar;
                titleRes = R.string.notification_missedCallTitle;
            } else if (sameNumber) {
                CallerInfo info = lookupCallerInfo(callRecord);
                String lang = LocaleUtil.currentLanguage();
                // These languages put the caller name before the count
                if (lang.equalsIgnoreCase("ko") || lang.equalsIgnoreCase("tr") || lang.equalsIgnoreCase("zh")) {
                    // The same format string is given the name and the count in swapped order for
                    // these languages.
                    contentText = context.getString(R.string.notification_missedCallsMsgFrom,
                        info.name, callCount);
                } else {
                    contentText = context.getString(R.string.notification_missedCallsMsgFrom,
                        callCount, info.name);
                }
                avatar = info.avatar;
                titleRes = R.string.notification_missedCallsTitle;
            } else {
                // Calls from different numbers show only the count and leave the avatar null, so
                // showNotification uses the default avatar.
                contentText = context.getString(R.string.notification_missedCallsMsg, callCount);
                titleRes = R.string.notification_missedCallsTitle;
            }


            NotificationContent value = new NotificationContent(titleRes, contentText);

            if (avatar != null) {
                value.setAvatar(avatar);
            }
            return value;
        }
    }

    @SuppressWarnings("WeakerAccess")
    public static class NotificationContent {

        public final int titleRes;
        public final String text;
        public Bitmap avatar = null;


        public NotificationContent(int titleRes, String text) {
            this.titleRes = titleRes;
            this.text = text;
        }

        @Nullable
        public Bitmap getAvatar() {
            return avatar;
        }

        public String getText() {
            return text;
        }

        public int getTitleRes() {
            return titleRes;
        }

        public void setAvatar(Bitmap avatar) {
            this.avatar = avatar;
        }
    }

    /**
     * Uses only the first lookup match for the display name. The title is the contact name,
     * trimmed, when it is non-empty and has visible characters. Otherwise it is the handle's
     * number in international format, or else the unknown string. An empty or null lookup result
     * gives a photo id of -1 and therefore no avatar.
     */
    public final CallerInfo lookupCallerInfo(CallInfo callRecord) {
        List<callerinfo.CallerInfo> lookupResult = callerLookup.lookup(callRecord.displayName);
        callerinfo.CallerInfo callerInfo = lookupResult == null || lookupResult.size() <= 0 ? null : lookupResult.get(0);

        String name = callerInfo == null ? "" : callerInfo.getName();
        String preferredNumber = callRecord.handle == null ? null : callRecord.handle.getSchemeSpecificPart();
        String title;

        if (!TextUtils.isEmpty(name) && TextUtils.isGraphic(name)) {
            title = name.trim();
        } else if (!TextUtils.isEmpty(preferredNumber)) {
            title = PhoneNumberHelper.formatInternational(context, preferredNumber);
        } else {
            title = context.getString(R.string.unknown);
        }

        long photoId = callerInfo == null ? -1 : callerInfo.getPhotoId();
        Bitmap avatar = null;

        if (photoId != -1) {
            // The loader is initialised before each load, then the photo is fetched synchronously
            // with its id as the key.
            ImageLoader.getInstance().init(AppUtils.getImageLoader(context));
            Bitmap photoBitmap = ImageLoader.getInstance().loadImageSync(String.valueOf(photoId), AppUtils.getPlainOptions());
            if (photoBitmap != null) {
                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), photoBitmap);

                // The circular crop is drawn back into a bitmap because the notification's large
                // icon takes a bitmap.
                drawable.setCircular(true);

                avatar = CallNotifier.drawableToBitmap(drawable);
            }
        }

        return new CallerInfo(title, avatar);
    }

    @SuppressLint("StringFormatMatches")
    public void onMissedCall(CallInfo callRecord) {
        // The count is raised before the task is built, so the task captures the new value.
        missedCallCount += 1;
        String number = callRecord.displayName;
        // lastNumber is kept only while every call so far came from one number, and a null number
        // on either side never counts as the same. For example, calls A then A give true with
        // count 2, while A then B give false.
        boolean theSame = (lastNumber != null && number != null) && lastNumber.equals(number);
        // The first call always sets lastNumber. After a call from a different number clears it,
        // it stays null until a reset, because theSame can no longer be true.
        lastNumber = (missedCallCount == 1 || theSame) ? number : null;

        NotificationTextTask task = new NotificationTextTask(callRecord, theSame);
        new TaskRunner()
            .execute(
                task,
                content -> {
                    // Only the task built for the current count shows its result. An older task
                    // that finished late would otherwise replace the notification with a lower
                    // count.
                    if (task.callCount == missedCallCount) {
                        showNotification(callRecord, content);
                    }
                });
    }
}
