/*
 * Shows and hides the floating caller widget service and opens the after-call screen, always
 * through the application context. All three widget methods do nothing without overlay permission,
 * when the caller ID setting is off, or when this app holds the default dialer role, as
 * isCallInProgress reports.
 */
package app.call;

import android.content.Intent;
import android.provider.Settings;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.CallMasterApp;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.aftercallscreen.AfterCallActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.aftercallscreen.FloatingWidgetService;

import app.callnotify.DialerRoleUtils;
import app.recording2.AppPreferences;

import logging.Logger;

public class FloatingWidgetController {

    public static void broadcastCallActive() {

        // Overlay permission is checked first, so without it no broadcast is sent.
        if(!Settings.canDrawOverlays(CallMasterApp.getContext())) {
            return;
        }

        // isCallInProgress only checks the default dialer role, so being the default dialer blocks
        // the broadcast even when no call is active.
        if (!AppPreferences.getInstance(CallMasterApp.getContext()).isCallerIdBlockingEnabled() || isCallInProgress()) {
            return;
        }

        Logger.debug("callactive broadcast sent");
        Intent messageIntent = new Intent("call_active");
        CallMasterApp.getContext().sendBroadcast(messageIntent);
    }

    public static void hideWidget2(boolean muted, boolean showAfterCallPanel, boolean callRecorded) {

        try{

            Logger.debug("hideWidget()");

            if(!Settings.canDrawOverlays(CallMasterApp.getContext())) {
                return;
            }

            if (!AppPreferences.getInstance(CallMasterApp.getContext()).isCallerIdBlockingEnabled() || isCallInProgress()) {
                return;
            }

            Logger.debug("Stoping Widget");
            // Stopping the service removes the widget; the after-call screen is opened only after
            // that.
            CallMasterApp.getContext().stopService(new Intent(CallMasterApp.getContext(), FloatingWidgetService.class));
            Logger.debug("Widget Stoped");

            if (showAfterCallPanel) {
                // Only callRecorded reaches the activity; muted is not put into the intent.
                startAfterCallScreen(muted, callRecorded);
            }

        } catch (Exception ex) {
            Logger.warn(ex);
        }
    }

    public static void startAfterCallScreen(boolean muted, boolean callRecorded) {

        try{
            Intent intent = new Intent(CallMasterApp.getContext(), AfterCallActivity.class);

            intent.putExtra("call_recorded_extra", callRecorded);

            // NEW_TASK is required because the application context is not an Activity; CLEAR_TOP
            // reuses an existing AfterCallActivity in the task by clearing the activities above
            // it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            CallMasterApp.getContext().startActivity(intent);
        } catch (Exception ex) {
            Logger.warn(ex);
        }
    }

    public static void showWidget2(String phone) {

        try{
            Logger.debug("showWidget()");

            if(!Settings.canDrawOverlays(CallMasterApp.getContext())) {
                return;
            }

            if (!AppPreferences.getInstance(CallMasterApp.getContext()).isCallerIdBlockingEnabled() || isCallInProgress()) {
                return;
            }

            Logger.debug("Showing Widget!");

            Intent intent = new Intent(CallMasterApp.getContext(), FloatingWidgetService.class);
            // The number is passed to the service under the "phone" extra.
            intent.putExtra("phone", phone);
            CallMasterApp.getContext().startService(intent);
        } catch (Exception ex) {
            Logger.warn(ex);
        }
    }

    public static boolean isCallInProgress() {
        return DialerRoleUtils.isDefaultDialer(CallMasterApp.getContext());
    }
}
