/*
 * Shows a floating panel with the ringing caller and accept and decline buttons over other apps.
 * show starts the service only when overlay permission and the default dialer role are both held.
 * onCreate adds the panel to the WindowManager, wires the buttons and looks up the caller in the
 * background, then fills the name, number and avatar. The static running flag is set in onCreate
 * and cleared in onDestroy, which lets hide skip stopService when no panel exists, and onDestroy
 * removes the panel.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.call;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.telecom.Call;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.callnotify.DialerRoleUtils;

import app.call.PhoneNumberHelper;

import app.places.PlacesManager;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;

import callerinfo.CallerInfo;
import callerinfo.ContactInfoLoader;

import logging.Logger;

import tasks.TaskRunner;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

public class CallOverlayService extends Service implements View.OnClickListener {
    /**
     * Static, so it is shared by the process and says whether an instance currently exists.
     */
    public static boolean running;
    public WindowManager windowManager;
    public View overlayView;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Takes one of three paths. A known caller gets a name, a photo when there is one and a
     * formatted number. An unknown number with a place name gets that name, the formatted number
     * and the business avatar. Anything else shows the raw displayName as the name with an empty
     * number and the default contact avatar.
     */
    private void bindCallerInfo(View overlayView, Context context, CallInfo callInfo, CallerInfo callerInfo) {
        final TextView callerNameText = overlayView.findViewById(R.id.contact_info);
        final TextView callerNumberText = overlayView.findViewById(R.id.contact_number);

        final TextView incomingTitle = overlayView.findViewById(R.id.incoming_label);
        startBlinkAnimation(incomingTitle);

        final AppCompatImageView avatarImageView =
                overlayView.findViewById(R.id.avatar_image);

        if(callerInfo != null) {
            if(callerInfo.getPhoto() != null) {
                Glide.with(CallOverlayService.this)
                        .load(callerInfo.getPhoto())
                        .circleCrop().into(avatarImageView);
            }
            callerNameText.setText(callerInfo.getName());

            final PhoneNumberUtil phoneNumberUtil = PhoneNumberHelper.getPhoneUtil(context);
            String numberToDisplay = callInfo.displayName;
            try {
                // With a null region, libphonenumber only parses numbers in international form,
                // such as one starting with "+". On failure the exception is logged and the raw
                // displayName is shown.
                numberToDisplay = phoneNumberUtil.format(phoneNumberUtil.parse(numberToDisplay, null), PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            } catch (Exception e) {
                Logger.logException(e);
            }
            callerNumberText.setText(numberToDisplay);
        } else {
            final String placeName = PlacesManager.getPlaceNameFor(callInfo.displayName);
            if(placeName != null) {
                callerNameText.setText(placeName);
                final PhoneNumberUtil phoneNumberUtil = PhoneNumberHelper.getPhoneUtil(context);
                String numberToDisplay = callInfo.displayName;
                try {
                    numberToDisplay = phoneNumberUtil.format(phoneNumberUtil.parse(numberToDisplay, null), PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                } catch (Exception e) {
                    Logger.logException(e);
                }
                callerNumberText.setText(numberToDisplay);
                avatarImageView.setImageResource(R.drawable.business_img_vector_call_log);
            } else {
                callerNameText.setText(callInfo.displayName);
                callerNumberText.setText("");
                avatarImageView.setImageResource(R.drawable.contact);
            }
        }
    }

    public final void startBlinkAnimation(TextView view) {
        // The fade runs from fully transparent to opaque over 500 ms, then reverses, and it
        // repeats forever after a 20 ms start offset.
        final int BLINK_DELAY_MS = 500;

        final Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(BLINK_DELAY_MS);
        animation.setStartOffset(20);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);

        view.startAnimation(animation);
    }

    /**
     * With no ringing call the service stops at once. Otherwise ContactInfoLoader runs through
     * TaskRunner, and its result, which may be null, is bound to the panel in the callback.
     */
    public final void loadCallerInfo(View overlayView) {
        final Context context = getApplicationContext();
        final CallManager callManager = CallManager.getInstance(context);
        final Call call = callManager.getRingingCall();
        if (call != null) {
            final CallInfo callInfo = new CallInfo(call);
            final CallOverlayService finalRef = this;
            // load the caller data here, then bind to the UI

            final TaskRunner taskRunner = new TaskRunner();
            final ContactInfoLoader callableTask = new ContactInfoLoader(context, callInfo.displayName);
            taskRunner.executeAsync(callableTask, (callerInfo) ->
                    finalRef.bindCallerInfo(overlayView, context, callInfo, callerInfo));
        } else {
            stopSelf();
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons stop the service after acting on the call, and onDestroy then removes the
        // panel.
        if(v.getId() == R.id.accept_call) {
            CallManager.getInstance(this).answerRingingCall();
            stopSelf();
        } else if(v.getId() == R.id.decline_call) {
            CallManager.getInstance(this).endRingingCall();
            stopSelf();
        }
    }

    public static void show(Context context) {
        try {
            Logger.debug("Show call overlay");
            // Returns silently without overlay permission or the default dialer role, and any
            // exception from starting the service is logged and not thrown.
            if (!Settings.canDrawOverlays(context) || !DialerRoleUtils.isDefaultDialer(context)) {
                return;
            }
            final Intent intent = new Intent(context, CallOverlayService.class);
            context.startService(intent);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static void hide(Context context) {
        // The running flag skips stopService when no instance was created.
        if(running) {
            Intent intent = new Intent(context, CallOverlayService.class);
            context.stopService(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        windowManager = ((WindowManager)getSystemService(Context.WINDOW_SERVICE));
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The view is inflated with no parent because it is attached straight to the
        // WindowManager, not to a view hierarchy.
        overlayView = inflater.inflate(R.layout.call_overlay_layout, null);

        WindowManager.LayoutParams params;

        // From Android O, overlay windows must use TYPE_APPLICATION_OVERLAY, and TYPE_PHONE serves
        // older releases. FLAG_NOT_FOCUSABLE leaves key input to the windows behind, while the
        // panel's buttons still get touches.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        } else {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        }

        // With MATCH_PARENT width, gravity at top and start and zero offsets, the panel spans the
        // top edge of the screen.
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = 0;
        params.y = 0;

        windowManager.addView(overlayView, params);

        final MaterialButton acceptCallButton = overlayView.findViewById(R.id.accept_call);
        final MaterialButton declineCallButton = overlayView.findViewById(R.id.decline_call);

        acceptCallButton.setOnClickListener(this);
        declineCallButton.setOnClickListener(this);

        loadCallerInfo(overlayView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
        // The null check and reset mean removeView is never called twice for the same panel.
        if(overlayView != null) {
            windowManager.removeView(overlayView);
            overlayView = null;
        }
    }
}
