/*
 * Shows a draggable floating window for a phone call, run as a service that adds its own overlay
 * window over other apps. Each start replaces any earlier window and does the following: it
 * inflates the layout, wires clicks and touch, registers broadcast receivers and starts lookups
 * for the caller's number. The receivers fill the window with a matched contact, a business place
 * or a spam warning as results arrive. A separate touch listener moves the window and asks this
 * service to toggle collapsed and expanded views or to snap to a screen edge. Buttons act on the
 * current call, and destroying the service removes the window and the receivers.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.aftercallscreen;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.places.PlacesManager;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.CallBroadcastReceiver;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.CallMasterApp;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.RecordService;

import app.call.CallRecordService;
import app.call.AppUtils;
import app.call.ThreadPools;

import app.recording2.AppPreferences;

import app.callblock.SpamReporter;

import app.calls.CallStateListener;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import ads.InAppAdManager;

import logging.Logger;

import callerinfo.CallerInfo;

/**
 * Owns the overlay window and caches its child views, and is itself the click listener for every
 * button wired in inflateWidgetView and setClickListeners.
 */
public class FloatingWidgetService extends Service implements View.OnClickListener {
    /**
     * Written by snapToEdge with the side the widget was last sent to; starts as left.
     */
    public boolean snappedLeft = true;
    public WindowManager windowManager;
    public View widgetView;
    public View collapsedView;
    public View expandedView;
    /**
     * Finger and window positions captured by the touch listener on ACTION_DOWN; every later drag
     * position is an offset from these four values.
     */
    public int initialTouchX;
    public int initialTouchY;
    public int initialViewX;
    public int initialViewY;
    public TextView titleLabel;
    public TextView detailLabel;
    public TextView recordingText;
    public TextView contactNameCollapsed;
    public TextView firstLetter;
    public TextView secondLetter;
    public TextView firstLetterExpanded;
    public TextView secondLetterExpanded;
    public ImageView topImageCollapsed;
    public ImageView topImageExpanded;
    public ImageView collapsedAvatar;
    public ImageView expandedAvatar;
    public RelativeLayout warningHolder;
    public ImageButton closeBusinessInfoButton;
    public LinearLayout businessExpandedContainer;
    public RelativeLayout businessCollapsedContainer;
    public LinearLayout businessContainer;
    public ImageButton closeWidgetButton;
    /**
     * Display size in pixels, refilled on each start and each orientation change; edge snapping
     * and vertical clamping both read it.
     */
    public Point screenSize = new Point();
    /**
     * Taken from the "phone" extra; a start with a null intent keeps the value from the previous
     * start.
     */
    public String phoneNumber = null;

    /**
     * Created with the service on the main thread and used only for the delayed recording check,
     * so onDestroy can clear it in one call.
     */
    public final Handler uiHandler = new Handler();
    /**
     * Name found for the number, either a contact name or a place name; when non-empty it replaces
     * the raw number as the calendar event title.
     */
    public String resolvedNumber = null;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Fetched first because both removing an earlier window and adding the new one go through
        // it.
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // A second start replaces the first start's window and receivers instead of adding more.
        if (widgetView != null) {
            windowManager.removeView(widgetView);
            unregisterReceivers();
        }
        // Must run before any snap or clamp math uses screenSize.
        updateScreenSize();
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        initWindowParams(inflater);
        inflateWidgetView(inflater);
        setClickListeners();
        setTouchListener();
        // The contact photo is loaded through the image loader, which needs its configuration.
        ImageLoader.getInstance().init(AppUtils.getImageLoader(this));
        // Registered only after the views exist, because every receiver writes into them.
        registerReceivers();
        if (intent != null) {
            phoneNumber = intent.getStringExtra("phone");
        }
        // A null number shows as empty text rather than "null".
        contactNameCollapsed.setText(phoneNumber != null ? phoneNumber : "");
        titleLabel.setText(phoneNumber != null ? phoneNumber : "");
        detailLabel.setText("");

        // Cleared so a name resolved during an earlier call is not used as this call's calendar
        // title.
        resolvedNumber = null;

        Logger.d("Places called from floating widget");
        // The receivers are already registered before the lookups start, so a result broadcast
        // finds them in place.
        PlacesManager.loadPlaceAsync(phoneNumber, true);
        ThreadPools.execute(new SpamReporter(getApplicationContext(), phoneNumber));

        // The recording state is read 600 ms from now instead of immediately.
        scheduleRecordingCheck();
        // Ads are loaded only when the user has no premium subscription and after-call ads are
        // enabled; the manager is reset before each load.
        if (!AppPreferences.getInstance(this).isPremiumSubscription() && AppPreferences.getInstance().getShowAftercallAds()) {
            InAppAdManager.getInstance().reset();
            InAppAdManager.getInstance().loadAd(this);
        }
        // Returns the base class's default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    public final void initWindowParams(LayoutInflater inflater) {
        WindowManager.LayoutParams params;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE, // Use TYPE_PHONE below Android 8
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT
            );
        } else {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, // Use TYPE_APPLICATION_OVERLAY for Android 8 and above
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT
            );
        }

        params.gravity = Gravity.TOP | Gravity.LEFT;
    }

    /**
     * Must run after windowManager is set. The window is not focusable, so key input keeps going
     * to the app underneath. It starts 200 px from the left and 400 px from the top.
     */
    public final void inflateWidgetView(LayoutInflater inflater) {
        widgetView = inflater.inflate(R.layout.floating_widget_layout, null);
        WindowManager.LayoutParams params;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE, // Use TYPE_PHONE below Android 8
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT
            );
        } else {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, // Use TYPE_APPLICATION_OVERLAY for Android 8 and above
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT
            );
        }
        // Top-left gravity makes x and y absolute offsets from the screen's top-left corner, which
        // is what the drag, clamp and snap arithmetic assumes.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 200;
        params.y = 400;
        windowManager.addView(widgetView, params);
        collapsedView = widgetView.findViewById(R.id.collapsed_container);
        expandedView = widgetView.findViewById(R.id.expanded_container);
        contactNameCollapsed = widgetView.findViewById(R.id.contact_name_collapsed);
        titleLabel = widgetView.findViewById(R.id.floating_widget_title_label);
        detailLabel = widgetView.findViewById(R.id.floating_widget_detail_label);
        recordingText = widgetView.findViewById(R.id.recording_text);
        closeWidgetButton = widgetView.findViewById(R.id.close_widget);
        /*
         * Initialize caller Ui
         */
        topImageCollapsed = widgetView.findViewById(R.id.top_image_collapsed);
        topImageExpanded = widgetView.findViewById(R.id.top_image_expanded);
        collapsedAvatar = widgetView.findViewById(R.id.avatar_image_collapsed_widget);
        expandedAvatar = widgetView.findViewById(R.id.expanded_widget_image_view);
        firstLetter = widgetView.findViewById(R.id.first_letter);
        secondLetter = widgetView.findViewById(R.id.second_letter);
        firstLetterExpanded = widgetView.findViewById(R.id.first_letter_expanded);
        secondLetterExpanded = widgetView.findViewById(R.id.second_letter_expanded);
        collapsedAvatar = widgetView.findViewById(R.id.avatar_image_collapsed_widget);
        expandedAvatar = widgetView.findViewById(R.id.expanded_widget_image_view);
        /*
         * business info view initialization
         */
        closeBusinessInfoButton = widgetView.findViewById(R.id.close_business_info);
        businessExpandedContainer = widgetView.findViewById(R.id.business_expanded_container);
        businessContainer = widgetView.findViewById(R.id.business_container);
        businessCollapsedContainer = widgetView.findViewById(R.id.business_collapsed_container);
        warningHolder = widgetView.findViewById(R.id.warning_holder);

        closeBusinessInfoButton.setOnClickListener(this);
        businessCollapsedContainer.setOnClickListener(this);

        // Restores the collapsed or expanded view that updateExpandedState last saved.
        if (AppPreferences.getInstance().isWidgetExpandedState()) {
            expandedView.setVisibility(View.VISIBLE);
            collapsedView.setVisibility(View.GONE);
        } else {
            expandedView.setVisibility(View.GONE);
            collapsedView.setVisibility(View.VISIBLE);
        }
        // The business panel starts in its collapsed entry form; the full panel appears only once
        // a place name resolves.
        showBusinessCollapsed();
    }

    public final void setClickListeners() {
        widgetView.findViewById(R.id.btn_record).setOnClickListener(this);
        widgetView.findViewById(R.id.close_widget).setOnClickListener(this);
        widgetView.findViewById(R.id.close_warning).setOnClickListener(this);
        widgetView.findViewById(R.id.btn_sms).setOnClickListener(this);
        widgetView.findViewById(R.id.btn_calendar).setOnClickListener(this);
        widgetView.findViewById(R.id.btn_mute).setOnClickListener(this);
    }

    /**
     * Runs 600 ms after start. If either recorder is already recording, the animation is shown.
     * Otherwise the record button is enabled only while a call is in progress. With no call in
     * progress, the button stays disabled until a "call_active" broadcast enables it.
     */
    private void initRecordingState() {
        if (RecordService.recording || CallRecordService.recording) {
            startRecordingAnimation();
        } else {
            if (CallStateListener.callInProgress) {
                setRecordEnabled(true);
            } else {
                setRecordEnabled(false);
                registerAppReceiver(callActiveReceiver, "call_active");
            }
        }

    }

    /**
     * Leaves only the collapsed business entry visible and hides the attribution image.
     */
    public final void showBusinessCollapsed() {
        businessContainer.setVisibility(View.GONE);
        businessExpandedContainer.setVisibility(View.GONE);
        businessCollapsedContainer.setVisibility(View.VISIBLE);
        ((ImageView) widgetView.findViewById(R.id.powered_by_google)).setVisibility(View.GONE);
    }

    /**
     * On a place-changed broadcast, a contact match wins: it fills the photo, initials and name.
     * Without a match, a non-empty place name is shown as a business. Either way, resolvedNumber
     * takes the name found, which may be null or empty.
     */
    public final BroadcastReceiver numberResolvedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d("NUMBER_RESOLVED Broadcast ");
            CallerInfo authData = PlacesManager.getCurrentAuth();
            if (authData != null) {
                bindContactDetails(authData.getPhotoUri(), authData.getContactId(), authData.getName());
                resolvedNumber = authData.getName();
            } else {
                resolvedNumber = PlacesManager.getCurrentPlaceName();
                if (resolvedNumber != null && !resolvedNumber.isEmpty()) {
                    updateCallerUi(false, resolvedNumber);
                }
            }
        }
    };

    /**
     * Fills the business detail views once the details fetch, started by tapping the collapsed
     * business entry, reports back.
     */
    public final BroadcastReceiver detailsResolvedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PlacesManager.bindPlaceView(widgetView, PlacesManager.getCurrentPlace());
        }
    };

    /**
     * Switches the whole caller area to the spam presentation.
     */
    public final BroadcastReceiver spamReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d("spamBroadcastReceiver");
            updateCallerUi(true, null);
        }
    };

    /**
     * Registered only by initRecordingState when no call was in progress, so the record button
     * becomes usable once the call goes active.
     */
    public final BroadcastReceiver callActiveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d("callActiveReceiver");
            setRecordEnabled(true);
        }
    };

    /**
     * With no window inflated, the widget counts as collapsed.
     */
    public final boolean isCollapsed() {
        return (widgetView == null) || (widgetView.findViewById(R.id.collapsed_container).getVisibility() == View.VISIBLE);
    }

    /**
     * Toggles between the two views and persists the choice. The next inflate restores it, and
     * bindContactDetails uses it to pick which avatar loads first.
     */
    public final void updateExpandedState() {
        if (isCollapsed()) {
            collapsedView.setVisibility(View.GONE);
            expandedView.setVisibility(View.VISIBLE);
            AppPreferences.getInstance().setWidgetExpandedState(true);
        } else {
            collapsedView.setVisibility(View.VISIBLE);
            expandedView.setVisibility(View.GONE);
            AppPreferences.getInstance().setWidgetExpandedState(false);
        }
    }

    /**
     * The call_active receiver is not registered here; initRecordingState registers it only when
     * needed.
     */
    public final void registerReceivers() {
        registerAppReceiver(numberResolvedReceiver, PlacesManager.ACTION_PLACE_CHANGED);
        registerAppReceiver(detailsResolvedReceiver, PlacesManager.ACTION_DETAILS_CHANGED);
        registerAppReceiver(spamReceiver, "spam_detected_broadcast");
    }

    /**
     * The senders are this app, so from API 33 the receivers are registered as not exported.
     */
    private static void registerAppReceiver(BroadcastReceiver receiver, String action) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            CallMasterApp.getInstance().registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        } else {
            CallMasterApp.getInstance().registerReceiver(receiver, new IntentFilter(action));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_calendar:
                // The resolved name is preferred as the event title; the raw number is the
                // fallback.
                if (resolvedNumber != null && !resolvedNumber.isEmpty()) {
                    addCalendarEvent(resolvedNumber);
                } else {
                    addCalendarEvent(phoneNumber);
                }
                break;

            case R.id.close_business_info:
                businessExpandedContainer.setVisibility(View.GONE);
                businessCollapsedContainer.setVisibility(View.VISIBLE);
                break;

            case R.id.close_warning:
                // Dismissing the warning makes the close button usable again.
                warningHolder.setVisibility(View.GONE);
                closeWidgetButton.setEnabled(true);
                break;

            case R.id.close_widget:
                // Stopping the service leads to onDestroy, which removes the window and the
                // receivers.
                stopSelf();
                break;

            case R.id.btn_record:
                CallBroadcastReceiver.getManager(FloatingWidgetService.this);
                // A recording is started through the call manager only if none has started and a
                // manager exists; the button animation is shown in every case.
                if (!CallStateListener.recordingStarted && CallBroadcastReceiver.getManager(FloatingWidgetService.this) != null) {
                    CallBroadcastReceiver.getManager(FloatingWidgetService.this).startRecording();
                }
                startRecordingAnimation();
                break;

            case R.id.btn_sms:
                // With an empty or null number the tap does nothing.
                if (!TextUtils.isEmpty(phoneNumber)) {
                    // The smsto scheme opens a message composer addressed to the number; NEW_TASK
                    // is required because the activity is started from a service rather than from
                    // an activity.
                    Uri uri = Uri.parse("smsto:" + phoneNumber);
                    Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
                    smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(smsIntent);
                    } catch (ActivityNotFoundException ae) {
                        // no activity handles the intent directly, so try via chooser
                        Intent sendIntentChooser = Intent.createChooser(smsIntent, getString(R.string.action_send_text));
                        sendIntentChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(sendIntentChooser);
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                }
                break;

            case R.id.btn_mute:
                ImageView muteButton = (ImageButton) widgetView.findViewById(R.id.btn_mute);

                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // The microphone is toggled only while the audio mode is in-call or
                // in-communication; in any other mode the tap changes nothing, including the icon.
                if (!audioManager.isMicrophoneMute()) {
                    if (audioManager.getMode() == AudioManager.MODE_IN_CALL || audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION) {
                        audioManager.setMicrophoneMute(true);
                        muteButton.setImageResource(R.drawable.volume_up_blue);

                    }
                } else {
                    if (audioManager.getMode() == AudioManager.MODE_IN_CALL || audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION) {
                        audioManager.setMicrophoneMute(false);
                        muteButton.setImageResource(R.drawable.mic_off_widget);

                    }
                }
                break;

            case R.id.business_collapsed_container:
                businessExpandedContainer.setVisibility(View.VISIBLE);
                businessCollapsedContainer.setVisibility(View.GONE);
                // Expanding the panel triggers the details fetch, whose broadcast is handled by
                // detailsResolvedReceiver.
                PlacesManager.fetchDetailsAsync();
                break;
        }
    }

    /**
     * Opens the calendar's insert screen with an event that starts now and lasts 30 * 60_000 =
     * 1,800,000 ms, that is, 30 minutes. A null title becomes empty text.
     */
    public void addCalendarEvent(String title) {
        Intent calIntent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, title != null ? title : "")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, System.currentTimeMillis())
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, System.currentTimeMillis() + 30 * 60_000);
        // Resolved first, so a device with no calendar app simply does nothing instead of throwing
        // ActivityNotFoundException.
        if (calIntent.resolveActivity(this.getPackageManager()) != null) {
            startActivity(calIntent);
        }
    }

    /**
     * Picks the nearer side from the release x. On a 1080 px wide screen the half is 540, so an
     * endX of 540 or less goes left and 541 goes right.
     */
    public final void snapToEdge(int endX) {
        if (endX <= screenSize.x / 2) {
            snappedLeft = true;
            animateToLeftEdge(endX);
        } else {
            snappedLeft = false;
            animateToRightEdge(endX);
        }
    }


    /**
     * Runs a 500 ms CountDownTimer ticking every 5 ms against the window's layout params, then
     * places the window exactly at x 0 in onFinish.
     */
    public final void animateToLeftEdge(final int startX) {
        final int destinationX = 0;
        new CountDownTimer(500, 5) {
            public WindowManager.LayoutParams mParams = (WindowManager.LayoutParams) widgetView.getLayoutParams();

            @Override
            public void onTick(long t) {
                long step = (500 - t) / 5;
                mParams.x = destinationX - (int) (startX * startX * step);
                // A failed layout update, for example on a window already removed while the timer
                // still runs, is logged rather than thrown.
                try {
                    windowManager.updateViewLayout(widgetView, mParams);
                } catch (Exception e) {
                    Logger.error(e);
                }
            }

            @Override
            public void onFinish() {
                mParams.x = destinationX;
                try {
                    windowManager.updateViewLayout(widgetView, mParams);
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        }.start();
    }

    /**
     * Same timer as the left animation. onFinish rests the window flush with the right edge: on a
     * 1080 px screen with a 200 px wide widget, x ends at 880.
     */
    public final void animateToRightEdge(final int startX) {
        new CountDownTimer(500, 5) {
            public WindowManager.LayoutParams mParams = (WindowManager.LayoutParams) widgetView.getLayoutParams();

            @Override
            public void onTick(long t) {
                long step = (500 - t) / 5;
                mParams.x = (int) (screenSize.x + startX * startX * step - widgetView.getWidth());
                try {
                    windowManager.updateViewLayout(widgetView, mParams);
                } catch (Exception e) {
                    Logger.error(e);
                }
            }

            @Override
            public void onFinish() {
                mParams.x = screenSize.x - widgetView.getWidth();
                try {
                    windowManager.updateViewLayout(widgetView, mParams);
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending recording checks are dropped first, so none can reach the views of a removed
        // window.
        uiHandler.removeCallbacksAndMessages(null);
        if (widgetView != null) {
            // Removed only if a window was actually added.
            windowManager.removeView(widgetView);
        }
        unregisterReceivers();
    }

    public final void unregisterReceivers() {
        try {
            CallMasterApp.getInstance().unregisterReceiver(numberResolvedReceiver);
            CallMasterApp.getInstance().unregisterReceiver(detailsResolvedReceiver);
            CallMasterApp.getInstance().unregisterReceiver(spamReceiver);
            // This receiver is unregistered last. If it was never registered, the exception it
            // raises is caught after the other three have already been removed.
            CallMasterApp.getInstance().unregisterReceiver(callActiveReceiver);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Shows either the spam warning or a business name in place of contact details.
     */
    public final void updateCallerUi(boolean isSpam, String businessName) {

        // In both branches the initials and avatars are hidden and the top icon is shown in their
        // place.
        firstLetter.setVisibility(View.GONE);
        firstLetterExpanded.setVisibility(View.GONE);
        secondLetter.setVisibility(View.GONE);
        secondLetterExpanded.setVisibility(View.GONE);
        collapsedAvatar.setVisibility(View.GONE);
        expandedAvatar.setVisibility(View.GONE);
        topImageCollapsed.setVisibility(View.VISIBLE);
        topImageExpanded.setVisibility(View.VISIBLE);

        if (isSpam) {
            detailLabel.setText(phoneNumber != null ? phoneNumber : "");
            titleLabel.setText(R.string.spam_call);
            contactNameCollapsed.setText(R.string.spam_call);
            // The close button turns red only in the spam case.
            closeWidgetButton.setBackgroundResource(R.drawable.widget_button_red);
            topImageCollapsed.setImageResource(R.drawable.spam_call);
            topImageExpanded.setImageResource(R.drawable.spam_call);

        } else {
            topImageCollapsed.setImageResource(R.drawable.business_icon);
            topImageExpanded.setImageResource(R.drawable.business_icon);
            contactNameCollapsed.setText(businessName);
            titleLabel.setText(businessName);
            detailLabel.setText(phoneNumber != null ? phoneNumber : "");
            // The business panel and the attribution image are revealed only when a business name
            // is shown.
            businessContainer.setVisibility(View.VISIBLE);
            businessCollapsedContainer.setVisibility(View.VISIBLE);
            ((ImageView) widgetView.findViewById(R.id.powered_by_google)).setVisibility(View.VISIBLE);
            ((TextView) widgetView.findViewById(R.id.business_info_title)).setText(businessName);
        }

    }

    /**
     * Shows a matched contact's photo, name and initials in both the collapsed and expanded views.
     */
    public final void bindContactDetails(String photoUri, int contactId, String name) {

        // Cleared first, so a photo from an earlier contact does not remain when the new one has
        // none.
        collapsedAvatar.setImageDrawable(null);
        expandedAvatar.setImageDrawable(null);

        ImageView targetImageView;
        ImageView dummyTarget;
        // The avatar in the view the user currently sees is loaded first.
        if (AppPreferences.getInstance().isWidgetExpandedState()) {
            targetImageView = expandedAvatar;
            dummyTarget = collapsedAvatar;
        } else {
            targetImageView = collapsedAvatar;
            dummyTarget = expandedAvatar;
        }
        ImageView secondaryTargetImageView = dummyTarget;

        if (photoUri != null && !photoUri.isEmpty()) {
            // The image key is the contact id as text; photoUri only decides whether any load is
            // attempted. The hidden avatar is loaded only after the visible one succeeds, so a
            // failed or cancelled load leaves both empty.
            ImageLoader.getInstance().displayImage("" + contactId, targetImageView, AppUtils.getSampledOptions(),
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                            ImageLoader.getInstance().displayImage("" + contactId, secondaryTargetImageView, AppUtils.getSampledOptions());
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason reason) {
                        }
                    });


        }
        // With no name, both initials show "?", and the name and number labels keep their earlier
        // text.
        if (name == null || name.length() == 0) {
            firstLetter.setText("?");
            firstLetterExpanded.setText("?");
            secondLetter.setText("");
            secondLetterExpanded.setText("");
        } else {
            contactNameCollapsed.setText(name);
            titleLabel.setText(name);
            detailLabel.setText(phoneNumber != null ? phoneNumber : "");
            firstLetter.setText("");
            secondLetter.setText("");
            firstLetterExpanded.setText("");
            secondLetterExpanded.setText("");
            // Initials come from the first two whitespace-separated words: "Ann Marie Lee" gives
            // "A" and "M". " Ann" with leading whitespace splits into "" and "Ann", so the first
            // letter stays empty and the second is "A".
            String[] words = name.split("\\s+");
            if (words != null && words.length > 0) {
                if (words[0] != null && words[0].length() > 0) {
                    firstLetter.setText(words[0].substring(0, 1));
                    firstLetterExpanded.setText(words[0].substring(0, 1));
                }
                if (words.length > 1) {
                    if (words[1] != null && words[1].length() > 0) {
                        secondLetter.setText(words[1].substring(0, 1));
                        secondLetterExpanded.setText(words[1].substring(0, 1));
                    }
                }
            }
        }
    }

    /**
     * The button is made unclickable so a second tap cannot start another recording. The animated
     * drawable is then swapped in and started.
     */
    public void startRecordingAnimation() {
        ImageButton startRecord = widgetView.findViewById(R.id.btn_record);
        startRecord.setClickable(false);
        startRecord.setImageResource(R.drawable.record_animation);
        AnimationDrawable animationDrawable = (AnimationDrawable) startRecord.getDrawable();
        animationDrawable.start();
        recordingText.setText(R.string.recording);

    }

    public void setRecordEnabled(boolean enabled) {
        ImageButton startRecord = widgetView.findViewById(R.id.btn_record);
        startRecord.setEnabled(enabled);
    }

    /**
     * Gap in dp kept between the widget's bottom and the screen's bottom whenever the vertical
     * position is clamped.
     */
    private final static float CONTENT_OFFSET_DP = 25;

    public final int getOffsetPx() {
        // Rounds up after scaling by density. For example, at density 2.75 the result is 25 × 2.75
        // = 68.75, which gives 69 px.
        return (int) Math.ceil(CONTENT_OFFSET_DP * getApplicationContext().getResources().getDisplayMetrics().density);
    }

    public final void updateScreenSize() {
        windowManager.getDefaultDisplay().getSize(screenSize);
    }

    public final void onLongPress() {
    }

    public final void setTouchListener() {
        View rootContainer = widgetView.findViewById(R.id.root_container);
        // Touches anywhere on the root container drag the whole window.
        rootContainer.setOnTouchListener(new WidgetTouchListener(this));

    }

    public void scheduleRecordingCheck() {
        uiHandler.postDelayed(
                this::initRecordingState,
                600);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateScreenSize();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) widgetView.getLayoutParams();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int bottomY = params.y + (widgetView.getHeight() + getOffsetPx());
            if (bottomY > screenSize.y) {
                params.y = screenSize.y - (widgetView.getHeight() + getOffsetPx());
                try {
                    windowManager.updateViewLayout(widgetView, params);
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
            // Runs when the window is not at the left edge and starts inside the width.
            if (params.x != 0 && params.x < screenSize.x) {
                snapToEdge(screenSize.x);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait, the window is moved only when its x lies beyond the new width.
            if (params.x > screenSize.x) {
                snapToEdge(screenSize.x);
            }
        }
    }

    /**
     * These static pass-throughs let the touch listener and the long-press runnable read and
     * change the drag state and call the service's methods.
     */
    public static View getWidgetView(FloatingWidgetService floatingWidgetService) {
        return floatingWidgetService.widgetView;
    }

    public static WindowManager getWindowManager(FloatingWidgetService service) {
        return service.windowManager;
    }

    public static Point getScreenSize(FloatingWidgetService service) {
        return service.screenSize;
    }

    public static int getInitialTouchX(FloatingWidgetService service) {
        return service.initialTouchX;
    }

    public static int getInitialViewX(FloatingWidgetService service) {
        return service.initialViewX;
    }

    public static int getInitialTouchY(FloatingWidgetService service) {
        return service.initialTouchY;
    }

    public static int getInitialViewY(FloatingWidgetService service) {
        return service.initialViewY;
    }

    public static void setInitialTouchX(FloatingWidgetService service, int initialTouchX) {
        service.initialTouchX = initialTouchX;
    }

    public static void setInitialViewX(FloatingWidgetService service, int initialViewX) {
        service.initialViewX = initialViewX;
    }

    public static void setInitialTouchY(FloatingWidgetService service, int initialTouchY) {
        service.initialTouchY = initialTouchY;
    }

    public static void setInitialViewY(FloatingWidgetService service, int initialViewY) {
        service.initialViewY = initialViewY;
    }

    public static int getOffsetPxOf(FloatingWidgetService service) {
        return service.getOffsetPx();
    }

    public static void updateExpandedStateOf(FloatingWidgetService service) {
        service.updateExpandedState();
    }

    public static void notifyLongPress(FloatingWidgetService service) {
        service.onLongPress();
    }

    public static void snapToEdgeOf(FloatingWidgetService service, int endX) {
        service.snapToEdge(endX);
    }

    public static void updateCallerUiOf(FloatingWidgetService service, boolean isSpam, String businessName) {
        service.updateCallerUi(isSpam, businessName);
    }

    public static void bindContactDetailsOf(FloatingWidgetService service, String photoUri, int contactId, String name) {
        service.bindContactDetails(photoUri, contactId, name);
    }
}
