/*
 * Builds the screen shown after a call ends from the current place lookup result. onCreate picks
 * either a business layout or a contact layout, binds the views, and fills in the country. It then
 * starts a duration poll on a worker thread, resolves the SIM slot for redialing, scales sizes to
 * the screen height, shows an ad and applies the saved theme. The duration and the SIM slot arrive
 * later, through mHandler and a TaskRunner callback, while the message and call-again buttons read
 * mPhoneNumber and mLookupPosition when tapped. Two receivers refresh the expanded business panel
 * and retry a deferred ad, and window insets set the bottom margins and system bar styling once.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.aftercallscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.CallerIdService;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.MainActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex.LorbeRex;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex.ThemePrefs;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex.ThemeManager;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.LookupPositionResult;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.LookupRequest;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.utils.ClickableLinearLayout;

import app.places.PlaceInfo;
import app.places.PlacesManager;

import app.recording2.AppPreferences;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import app.call.AppUtils;
import app.call.DialerRoleUtils;
import app.call.DialerUtils;
import app.call.LocaleUtil;
import app.call.PhoneNumberHelper;

import ads.InAppAdManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import sim.SimManager;

import tasks.TaskRunner;

import com.bumptech.glide.request.RequestOptions;
import app.dialer.DateFormatter;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import java.io.File;
import java.util.Locale;
import timber.log.Timber;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * View fields stay null until initViews runs from onCreate. Views that may be missing from the
 * inflated layout are null-checked where they are used.
 */
public class AfterCallActivity extends AppCompatActivity {

    public ClickableLinearLayout ad;
    public ClickableLinearLayout adBanner;
    public ImageView backgroundImageView;
    public ImageView imageView;
    public ImageView countryIcon;
    public ImageView durationIcon;
    public ImageView businessCollapsedIcon;
    public AppCompatImageView businessImageView;
    public ImageButton closeBusiness;
    public FrameLayout imageBackground;
    public FrameLayout iconCountryBackground;
    public FrameLayout iconDurationBackground;
    public FrameLayout mCallEndedMessageButton;
    public FrameLayout mCallEndedCallAgainButton;
    public FrameLayout btnSetDefault;
    public LinearLayout mCallDetailsLayout;
    public LinearLayout callEndedInfo;
    public LinearLayout defaultDialerLayout;
    public LinearLayout mCallEndedCommands;
    public LinearLayout mCollapsedContainer;
    public LinearLayout mExpandedContainer;
    public LinearLayout mCallRecordedLayout;
    public LinearLayout btnPlayRecording;
    public TextView contactName;
    public TextView phoneNumber;
    public TextView callStatus;
    public TextView countryTitle;
    public TextView durationTitle;
    public TextView durationTextView;
    public TextView mCallEndedMessageText;
    public TextView mCallEndedCallAgainText;
    public TextView businessInfoTitle;
    public TextView country;
    public TextView businessInfo;
    /**
     * Set once a nonzero navigation bar height has been handled. After that, applyBottomInset
     * returns at once on every later inset pass.
     */
    public boolean mIsWindowInsetsConfigured = false;
    /**
     * Keeps the zero-inset branch of applyBottomInset from calling setBottomMargins(0) more than
     * once. setBottomMargins adds to the command row's current margin, so each extra call would
     * stack the offset again.
     */
    private boolean mZeroInsetMarginsApplied = false;
    /**
     * Number taken from the place query in onCreate and used by the message and call-again
     * buttons.
     */
    public String mPhoneNumber;
    /**
     * SIM slot passed to DialerUtils.placeCall. It starts at 0 and is replaced later by
     * onLookupPositionResolved, so a tap before the lookup finishes dials with slot 0.
     */
    public int mLookupPosition = 0;
    /**
     * Main-looper handler used to post the duration result from the worker thread and to delay
     * finish after a message or a call.
     */
    public final Handler mHandler = new Handler(Looper.getMainLooper());
    public LorbeRex mLorbeRex;
    public RelativeLayout frameParent;
    /**
     * Set when loadAd finds the ad manager not ready. adLoadedReceiver checks it, clears it and
     * calls loadAd again.
     */
    public boolean mPendingAdRequest = false;
    /**
     * Taken from the call_recorded_extra of the launching intent. bindCallInfo uses it to choose
     * between the recorded-call row and the default-dialer row.
     */
    public boolean mIsCallRecorded = false;

    /**
     * Shared by the two command buttons, which are told apart by view id. Both buttons act on
     * mPhoneNumber as it is at tap time.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.callEndedMessageButton) {
                sendMessage(mPhoneNumber);
            } else if (id == R.id.callEndedCallAgainButton) {
                callAgain(mPhoneNumber, mLookupPosition);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to request code 112. If the app holds the default dialer role after the
        // request, the caller ID service is started.
        if (requestCode == 112) {
            if (DialerRoleUtils.isDefaultDialer(this)) {
                CallerIdService.startCallerIdService(this);
            }
        }
    }

    /**
     * Rebinds the expanded business panel with the current place whenever PlacesManager broadcasts
     * a details change. Without that panel in the layout, the broadcast is ignored.
     */
    public final BroadcastReceiver phoneDetailsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mExpandedContainer != null) {
                PlaceInfo placeInfo = PlacesManager.getCurrentPlace();
                PlacesManager.bindPlaceView(mExpandedContainer, placeInfo);
            }
        }
    };
    /**
     * Acts only if an earlier loadAd deferred. The flag is cleared before loadAd runs, so a second
     * broadcast does not show the ad again, unless loadAd sets the flag once more because the
     * manager is still not ready.
     */
    public final BroadcastReceiver adLoadedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.d("Ad loaded message received!");
            if (mPendingAdRequest) {
                mPendingAdRequest = false;
                loadAd();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // A launch with no extras leaves the call treated as not recorded.
        if (bundle != null) {
            mIsCallRecorded = bundle.getBoolean("call_recorded_extra", false);
        }

        // This one place snapshot decides the layout and feeds all later binding. The insets
        // lambda below also captures it.
        PlaceInfo placeInfo = PlacesManager.getCurrentPlace();
        // If inflation fails, the activity finishes before any view lookup, since every later step
        // assumes the layout exists.
        try {
            if (placeInfo.isBusiness) {
                setContentView(R.layout.activity_after_call_place);
            } else {
                setContentView(R.layout.activity_after_call);
            }
        } catch (Exception e) {
            Timber.w(e);
            finish();
            return;
        }

        // The order matters here. Views must be found before anything binds them. mLorbeRex is set
        // only inside loadTheme, and the insets listener is attached after it, so the bar styling
        // in applyBottomInset sees the saved theme.
        initViews();
        showCountry(placeInfo.query);
        startDurationLookup(placeInfo.query);
        loadLookupPosition(placeInfo.query);
        bindCallInfo(placeInfo);
        mPhoneNumber = placeInfo.query;
        adjustLayoutToScreenHeight(placeInfo);
        loadAd();
        setClickListeners();
        loadTheme(this);

        // Every inset pass is consumed here, so child views get no insets. In the business layout
        // each pass also realigns the expanded panel.
        ViewCompat.setOnApplyWindowInsetsListener(this.getWindow().getDecorView(), (view, windowInsets) -> onApplyInsets(placeInfo, view, windowInsets));

        // Both receivers are unregistered in onDestroy.
        // The sender is this app, so from API 33 the receiver is registered as not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(phoneDetailsReceiver, new IntentFilter(PlacesManager.ACTION_DETAILS_CHANGED), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(phoneDetailsReceiver, new IntentFilter(PlacesManager.ACTION_DETAILS_CHANGED));
        }

        // The ad-loaded signal goes through LocalBroadcastManager, so only broadcasts from inside
        // this process reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(adLoadedReceiver, new IntentFilter("ad_loaded_broadcast"));
    }

    private WindowInsetsCompat onApplyInsets(PlaceInfo placeInfo, View view, WindowInsetsCompat windowInsets) {
        // Only the navigation bar's bottom inset is used. For example, a 48px bar passes 48, and
        // applyBottomInset acts only on the first nonzero value it gets.
        int bottom = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
        applyBottomInset(bottom);
        if (placeInfo.isBusiness) {
            alignExpandedContainer();
        }
        return WindowInsetsCompat.CONSUMED;
    }

    private void setDuration(long duration) {
        // The stored duration is multiplied by 1000 before formatting, so a value of 75 reaches
        // formatDuration as 75000.
        String dateString = DateFormatter.formatDuration(duration * 1000);
        durationTextView.setText(dateString);
    }

    /**
     * Runs on the worker thread started by startDurationLookup. A negative duration counts as not
     * yet available, so each round sleeps first and then reads the last call details again, for at
     * most about two seconds in total.
     */
    private void loadCallDuration(String phoneNumber) {
        long duration = -1;
        int numberOfRetries = 0;
        // Poll for the call duration up to four times, half a second apart.
        while (duration < 0 && numberOfRetries < 4) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // An interrupt only logs the stack trace, and the loop still goes on to read.
                e.printStackTrace();
            }
            duration = PhoneNumberHelper.getLastCallDetails(this, phoneNumber).getDuration();
            numberOfRetries++;
        }

        // If all four reads stay negative, nothing is posted and the duration label keeps its
        // layout text.
        if (duration >= 0) {
            final long resolvedDuration = duration;
            Runnable runnableCode = new Runnable() {
                @Override
                public void run() {
                    setDuration(resolvedDuration);
                }
            };

            // Views may be touched only on the main thread, so the setter runs through mHandler
            // instead of on this thread.
            mHandler.post(runnableCode);
        }
    }

    private void onCollapsedContainerClick(View view) {
        // The collapsed row becomes INVISIBLE rather than GONE, so it keeps its space, and the
        // expanded panel placed at its screen Y by alignExpandedContainer stays in line.
        mExpandedContainer.setVisibility(View.VISIBLE);
        mCollapsedContainer.setVisibility(View.INVISIBLE);
        // Starts a details fetch. phoneDetailsReceiver rebinds the panel when PlacesManager
        // broadcasts a change.
        PlacesManager.fetchDetailsAsync();
    }

    private void onCloseBusinessInfoClick(View view) {
        // Closing removes the panel from the layout with GONE and brings back the collapsed row.
        mExpandedContainer.setVisibility(View.GONE);
        mCollapsedContainer.setVisibility(View.VISIBLE);
    }

    private void onPlayRecordingClick(View view) {
        // Hands playback over to MainActivity. CLEAR_TOP reuses an existing MainActivity in the
        // task instead of stacking a new one, and this screen then closes.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("PLAY_RECORDING_FROM_TOP", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public final void loadAd() {
        // Does nothing for premium subscribers or when after-call ads are turned off in
        // preferences.
        if (!AppPreferences.getInstance().isPremiumSubscription() &&
                AppPreferences.getInstance().getShowAftercallAds()) {
            if (InAppAdManager.getInstance().isReady()) {
                String adType = InAppAdManager.getInstance().getAdType();
                Timber.d("loadBannerAd - Ad type: %s", adType);
                // The ad type picks the container: banner goes into adBanner, and any other type
                // goes into ad. The container is emptied first, so a repeated call does not stack
                // ad views.
                if ("banner".equals(adType)) {
                    adBanner.setVisibility(View.VISIBLE);
                    adBanner.setBackgroundColor(Color.WHITE);
                    adBanner.removeAllViews();
                    InAppAdManager.getInstance().showAdIn(adBanner);
                } else {
                    ad.setVisibility(View.VISIBLE);
                    ad.setBackgroundColor(Color.WHITE);
                    ad.removeAllViews();
                    InAppAdManager.getInstance().showAdIn(ad);
                }
            } else {
                // Deferred until adLoadedReceiver fires.
                mPendingAdRequest = true;
            }

            // Both containers get the click-block timeout from preferences, even when the ad is
            // deferred. Any failure here is only logged.
            try {
                ad.setBlockClicks(AppPreferences.getInstance().getAfterCallAdsTimeout());
                adBanner.setBlockClicks(AppPreferences.getInstance().getAfterCallAdsTimeout());
            } catch (Exception e) {
                Timber.w(e);
            }
        }
    }

    /**
     * A default theme loads straight from its URI. A custom theme prefers its stored image file
     * and falls back to the URI when the file does not exist yet. Theme colours are applied only
     * after mLorbeRex is assigned.
     */
    public final void loadTheme(Context context) {
        backgroundImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mLorbeRex = ThemePrefs.getSavedTheme(context);
        String imageUri = mLorbeRex.getImageUri();
        if (mLorbeRex.isDefaulTheme()) {
            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE);
            Glide.with(this).load(imageUri)
                    .apply(options.centerCrop())
                    .into(backgroundImageView);
        } else {
            File targetFile = ThemeManager.getInstance().getImageFile(this, mLorbeRex);
            RequestOptions options;
            // A custom theme whose file is missing loads from its URI with DATA disk caching. The
            // local file and default themes load with no disk cache.
            if (!targetFile.exists()) {
                options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA);
            } else {
                options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE);
            }
            Glide.with(this).load(!targetFile.exists() ? mLorbeRex.getImageUri() : targetFile)
                    .apply(options.centerCrop())
                    .into(backgroundImageView);
        }
        applyThemeColors();
    }

    public final void callAgain(String phoneNumber, int lookupPosition) {
        DialerUtils.placeCall(this, phoneNumber, lookupPosition);
        Runnable runnableCode = new Runnable() {

            @Override
            public void run() {
                finish();
            }
        };

        mHandler.postDelayed(runnableCode, 1000);
    }

    public final void sendMessage(String phoneNumber) {
        PhoneNumberHelper.sendSms(this, phoneNumber);
        Runnable runnableCode = new Runnable() {

            @Override
            public void run() {
                finish();
            }
        };

        mHandler.postDelayed(runnableCode, 1000);
    }

    public final void setBottomMargins(int navigationBarHeight) {
        // Adds the bar height plus a dimension offset on top of the command row's current bottom
        // margin, so calling this twice stacks. Each ad container instead has its bottom margin
        // replaced by the bar height. For example, a 20px margin, a 48px bar and a 16px offset
        // give the commands 84px and each ad container 48px.
        ViewGroup.MarginLayoutParams mCallEndedCommandsParams = (ViewGroup.MarginLayoutParams)
                mCallEndedCommands.getLayoutParams();
        mCallEndedCommandsParams.setMargins(
                mCallEndedCommandsParams.getMarginStart(),
                mCallEndedCommandsParams.topMargin,
                mCallEndedCommandsParams.getMarginEnd(),
                mCallEndedCommandsParams.bottomMargin +
                        navigationBarHeight +
                        (int) AppUtils.getDimensionPx(getResources(), R.dimen.call_ended_commands_margin_bottom_offset)
        );

        ViewGroup.MarginLayoutParams adParams = (ViewGroup.MarginLayoutParams)
                ad.getLayoutParams();
        adParams.setMargins(
                adParams.getMarginStart(),
                adParams.topMargin,
                adParams.getMarginEnd(),
                navigationBarHeight
        );

        ViewGroup.MarginLayoutParams adBannerParams = (ViewGroup.MarginLayoutParams)
                adBanner.getLayoutParams();
        adBannerParams.setMargins(
                adBannerParams.getMarginStart(),
                adBannerParams.topMargin,
                adBannerParams.getMarginEnd(),
                navigationBarHeight
        );

    }

    public final void alignExpandedContainer() {
        // Business layouts are the only ones that reach this, but the null check keeps a layout
        // without the row from failing.
        if (this.mCollapsedContainer == null) {
            return;
        }
        // Screen coordinates are valid only after layout, so the work waits for the next layout
        // pass. The listener removes itself, so each call positions the panel once, and every
        // inset pass registers a new one.
        this.mCollapsedContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mCollapsedContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int[] coordinates = new int[] {0,0};
                mCollapsedContainer.getLocationOnScreen(coordinates);
                if (mExpandedContainer != null) {
                    // Moves the expanded panel to the collapsed row's on-screen Y, so it opens
                    // where the row sits.
                    mExpandedContainer.setY(coordinates[1]);
                }
            }
        });
    }

    /**
     * Picks one of two palettes: light text for dark themes, and dark text with tinted icons for
     * white backgrounds. Every target view is null-checked, because a view may be missing from the
     * inflated layout.
     */
    public final void applyThemeColors() {
        int textColor;
        int subtextColor;
        int greyTextColor;
        int titleColor;
        int greyLabelColor;
        int closeButtonBackground;
        int ctaButtonBackground;
        int debugInfoButtonBackground;
        int dialerLayoutBackground;

        // No loaded theme, or a null white flag, counts as a dark theme. The null check also keeps
        // a null Boolean from being unboxed.
        if (mLorbeRex == null || mLorbeRex.isWhiteBackground() == null || !mLorbeRex.isWhiteBackground()) {
            textColor = ContextCompat.getColor(this, R.color.white);
            subtextColor = ContextCompat.getColor(this, R.color.white_transparent_80);
            greyTextColor = ContextCompat.getColor(this, R.color.white_transparent_d9);
            titleColor = ContextCompat.getColor(this, R.color.settings_button_disabled_subtitle);
            greyLabelColor = ContextCompat.getColor(this, R.color.white_transparent_bf);
            // Dark themes clear any earlier tint, so the icons show their own colours again.
            if (businessCollapsedIcon != null) {
                businessCollapsedIcon.clearColorFilter();
            }
            if (countryIcon != null) {
                countryIcon.clearColorFilter();
            }
            if (durationIcon != null) {
                durationIcon.clearColorFilter();
            }
            // The same background drawable is applied to both the country and the duration icon
            // circles further down.
            closeButtonBackground = R.drawable.theme_dark_call_history_graph_hide_btn;
            ctaButtonBackground = R.drawable.call_history_btn_white_bg;
            debugInfoButtonBackground = R.drawable.call_recorded_layout_bg;
            dialerLayoutBackground = R.drawable.after_call_default_dialer_layout_bg;
        } else {
            textColor = ContextCompat.getColor(this, R.color.theme_light_text);
            subtextColor = ContextCompat.getColor(this, R.color.theme_light_call_log_type_label_and_date);
            greyTextColor = ContextCompat.getColor(this, R.color.theme_light_text_transparent_d9);
            titleColor = ContextCompat.getColor(this, R.color.theme_light_text_transparent_66);
            greyLabelColor = ContextCompat.getColor(this, R.color.theme_light_text_transparent_bf);

            if (businessCollapsedIcon != null) {
                businessCollapsedIcon.setColorFilter(textColor);
            }
            if (countryIcon != null) {
                countryIcon.setColorFilter(textColor);
            }
            if (durationIcon != null) {
                durationIcon.setColorFilter(textColor);
            }
            closeButtonBackground = R.drawable.theme_light_call_ended_info_icon_bg;
            ctaButtonBackground = R.drawable.theme_light_call_ended_message_btn_bg;

            debugInfoButtonBackground = R.drawable.theme_light_call_recorded_layout_bg;
            dialerLayoutBackground = R.drawable.theme_light_after_call_default_dialer_layout_bg;
        }


        if (callStatus != null) {
            callStatus.setTextColor(subtextColor);
        }

        if (contactName != null) {
            contactName.setTextColor(textColor);
        }

        if (phoneNumber != null) {
            phoneNumber.setTextColor(greyTextColor);
        }

        if (businessInfo != null) {
            businessInfo.setTextColor(textColor);
        }

        if (iconCountryBackground != null) {
            iconCountryBackground.setBackgroundResource(closeButtonBackground);
        }

        if (countryTitle != null) {
            countryTitle.setTextColor(titleColor);
        }

        if (country != null) {
            country.setTextColor(greyTextColor);
        }

        if (iconDurationBackground != null) {
            iconDurationBackground.setBackgroundResource(closeButtonBackground);
        }

        if (durationTitle != null) {
            durationTitle.setTextColor(titleColor);
        }

        if (durationTextView != null) {
            durationTextView.setTextColor(greyTextColor);
        }

        if (mCallEndedMessageButton != null) {
            mCallEndedMessageButton.setBackgroundResource(ctaButtonBackground);
        }

        if (mCallEndedMessageText != null) {
            mCallEndedMessageText.setTextColor(greyLabelColor);
        }

        if (mCallEndedCallAgainText != null) {
            mCallEndedCallAgainText.setTextColor(greyLabelColor);
        }

        if (mCallRecordedLayout != null) {
            mCallRecordedLayout.setBackgroundResource(debugInfoButtonBackground);
        }

        if (defaultDialerLayout != null) {
            defaultDialerLayout.setBackgroundResource(dialerLayoutBackground);
        }
    }

    public void updateNavigationBar() {
        // Uses the same white test as applyThemeColors. A white background gets a light navigation
        // bar with dark buttons, and any other theme clears that bit.
        boolean windowBackgroundIsWhite = mLorbeRex != null &&
                mLorbeRex.isWhiteBackground() != null && mLorbeRex.isWhiteBackground();
        // Reads the current flags first, so only the light-navigation bit changes and the other
        // flags survive.
        int flags = getWindow().getDecorView().getSystemUiVisibility();
        if (windowBackgroundIsWhite) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.grey_200));
            getWindow().getDecorView().setSystemUiVisibility(flags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        } else {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.graph_bg));
            getWindow().getDecorView().setSystemUiVisibility(flags & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
    }

    public final void updateStatusBar() {
        // Mirrors updateNavigationBar for the status bar: only the light-status bit is set or
        // cleared, and the bar colour is left alone.
        boolean windowBackgroundIsWhite = mLorbeRex != null &&
                mLorbeRex.isWhiteBackground() != null && mLorbeRex.isWhiteBackground();
        int flags = getWindow().getDecorView().getSystemUiVisibility();
        if (windowBackgroundIsWhite) {
            getWindow().getDecorView().setSystemUiVisibility(flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public final void bindCallInfo(PlaceInfo placeInfo) {
        // A business shows the place name and number, opens with the panel collapsed, and shows
        // the recorded row only for a recorded call.
        if (placeInfo.isBusiness) {
            businessImageView.setVisibility(View.VISIBLE);
            contactName.setText(placeInfo.placeName);
            phoneNumber.setText(placeInfo.query);
            mCollapsedContainer.setVisibility(View.VISIBLE);
            mExpandedContainer.setVisibility(View.GONE);
            businessInfoTitle.setText(placeInfo.placeName);
            mCallRecordedLayout.setVisibility(mIsCallRecorded? View.VISIBLE: View.GONE);
        } else {
            // A known contact name shows the name, the number and the photo. Otherwise the number
            // takes the name slot and the second number line is hidden.
            if (placeInfo.placeName != null && placeInfo.placeName.length() > 0) {
                contactName.setText(placeInfo.placeName);
                phoneNumber.setText(placeInfo.query);
                // The loader is configured right before the display call. The photo id is turned
                // into a string for it.
                ImageLoader.getInstance().init(AppUtils.getImageLoader(this));
                ImageLoader.getInstance().displayImage("" + placeInfo.photoId, imageView, AppUtils.getSampledOptions());
            } else {
                contactName.setText(placeInfo.query);
                phoneNumber.setVisibility(View.GONE);
            }
            // Screens under 790dp tall skip the optional row unless the user is premium. For
            // example, a 760dp screen with a recorded call and no subscription hides the dialer
            // row and leaves the recorded row as the layout has it.
            boolean smallScreenHeight = AppUtils.getScreenSizeDp(this).y < 790;
            boolean premiumSubscription = AppPreferences.getInstance().isPremiumSubscription();
            if (mIsCallRecorded) {
                defaultDialerLayout.setVisibility(View.GONE);
                if (!smallScreenHeight || premiumSubscription) {
                    mCallRecordedLayout.setVisibility(View.VISIBLE);
                }
            } else {
                mCallRecordedLayout.setVisibility(View.GONE);
                if (!smallScreenHeight || premiumSubscription) {
                    defaultDialerLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public final void showCountry(String phoneNumber) {
        // Starts with the unknown label, which stays if building the Locale throws. Otherwise the
        // country for the number's ISO code is named in the app's current language.
        String countryName = getString(R.string.unknown);
        String isoCode = PhoneNumberHelper.getCountryIso(this, phoneNumber);
        try {
            Locale l = new Locale(LocaleUtil.currentLanguage(), isoCode);
            countryName = l.getDisplayCountry();
        } catch (Exception e) {
            Timber.w(e);
        }

        country.setText(countryName);
    }

    public final void startDurationLookup(String phoneNumber) {
        // Kept off the main thread, because loadCallDuration sleeps between reads.
        new Thread(() -> loadCallDuration(phoneNumber)).start();
    }

    public final void loadLookupPosition(String phoneNumber) {
        // Resets to slot 0 first, so call-again dials with 0 when SIM management is off or while
        // the lookup is still running.
        mLookupPosition = 0;
        if (SimManager.getInstance(this).isEnabled()) {
            // The number is stripped to dialable characters and formatted as E.164 before the
            // background lookup.
            String callData = PhoneNumberHelper.stripNonDialChars(phoneNumber);
            String convertedNumber = PhoneNumberHelper.formatNumberE164(this, callData);
            new TaskRunner()
                    .execute(new LookupRequest(convertedNumber,-1), this::onLookupPositionResolved);
        }
    }

    private void onLookupPositionResolved(LookupPositionResult result) {
        // TaskRunner callback. It only stores the slot, and callAgain reads the stored value when
        // tapped.
        mLookupPosition = result.getSimSlot();
    }

    public final void adjustLayoutToScreenHeight(PlaceInfo placeInfo){
        // Both the pixel and the dp screen heights are read. The pixel height sets the raw gaps
        // and the dp height sets the scale factors.
        int screenHeightPx = AppUtils.getScreenSize(this).y;
        float screenHeightDp = AppUtils.getScreenSizeDp(this).y;

        Timber.d("setVerticalGapsAndSizesBasedOnScreenHeight - screenHeightDp: %s", screenHeightDp);

        Resources res = getResources();
        RelativeLayout.LayoutParams avatarParams
                = (RelativeLayout.LayoutParams) imageBackground.getLayoutParams();

        // Sizes are scaled relative to an 832dp reference screen height.
        float gapRatio = 1.45f;
        // Float division, since screenHeightDp is a float. For example, 640dp gives 640/832*1.45 ≈
        // 1.115, so a 100px base size becomes 111px, and an 832dp screen gets the full 1.45.
        int avatarWidth = (int) (AppUtils.getDimensionPx(res, R.dimen.in_call_avatar_bg_size)
                * (screenHeightDp / 832 * gapRatio));

        avatarParams.width = avatarWidth;
        avatarParams.height = avatarWidth;
        int marginTop = 80;
        // Screens taller than 637dp get a 90dp top margin above the avatar, and others get 80dp,
        // both converted to pixels.
        if(screenHeightDp > 637) {
               marginTop = 90;
        }

        avatarParams.setMargins(
                avatarParams.getMarginStart(),
                (int) AppUtils.dpToPixels(res, marginTop),
                avatarParams.getMarginEnd(),
                avatarParams.bottomMargin
        );
        imageBackground.requestLayout();
        // The inner avatar and business images are 4dp smaller than their background frame. For
        // example, at density 3 a 300px frame holds 288px images.
        int imageColorMargin = (int) AppUtils.dpToPixels(res, 4);
        int imageColorAndBgDiff = avatarWidth - imageColorMargin;
        FrameLayout.LayoutParams avatarImageViewParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        avatarImageViewParams.width = imageColorAndBgDiff;
        avatarImageViewParams.height = imageColorAndBgDiff;
        imageView.requestLayout();

        FrameLayout.LayoutParams businessImageViewParams = (FrameLayout.LayoutParams) businessImageView.getLayoutParams();
        businessImageViewParams.width = imageColorAndBgDiff;
        businessImageViewParams.height = imageColorAndBgDiff;
        businessImageView.requestLayout();

        // The gap is 5% of the pixel height, shrunk further at or under 832dp. For example, 2400px
        // at 800dp gives 120, then 120*800/832*0.9 ≈ 103px.
        int topGapContactName = (int) (screenHeightPx * 0.05f);
        if(screenHeightDp <= 832){
            topGapContactName =  (int) ((topGapContactName * screenHeightDp / 832) * 0.9f);
        }

        LinearLayout.LayoutParams callDetailsParams = (LinearLayout.LayoutParams) mCallDetailsLayout.getLayoutParams();
        callDetailsParams.setMargins(
                callDetailsParams.getMarginStart(),
                topGapContactName,
                callDetailsParams.getMarginEnd(),
                callDetailsParams.bottomMargin
        );

        // The top padding stays at 1% with no scaling, while the bottom gap of 1.5% is scaled like
        // the name gap. For example, 2400px at 800dp gives 24px on top and 36 → 31px at the
        // bottom.
        int topYGap = (int) (0.01f * screenHeightPx);
        int verticalGap = (int) (0.015f * screenHeightPx);
        if(screenHeightDp <= 832){
            verticalGap = (int) ((verticalGap * screenHeightDp / 832)  * 0.9f);
        }
        callEndedInfo.setPadding(
                callEndedInfo.getPaddingLeft(),
                topYGap,
                callEndedInfo.getPaddingRight(),
                verticalGap
        );

        // Margins and padding were changed directly on the existing params, so a new layout pass
        // is requested.
        mCallDetailsLayout.requestLayout();
        callEndedInfo.requestLayout();
    }

    public final void applyBottomInset(final int navigationBarHeight) {
        // The first nonzero height wins, and every later inset pass stops here.
        if (mIsWindowInsetsConfigured) {
            return;
        }

        // A negative height also sets the flag, yet it takes the zero branch below.
        if (navigationBarHeight != 0) {
            mIsWindowInsetsConfigured = true;
        }

        // A positive height shifts the margins. On API 26 and later the window also draws without
        // limits and styles the navigation bar, while older versions only get a translucent status
        // bar.
        if (navigationBarHeight > 0) {
            setBottomMargins(navigationBarHeight);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                updateNavigationBar();
            } else {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        } else {
            // A zero height does not set the configured flag, so a later pass with a real height
            // can still apply. The zero margins themselves are applied only once.
            if (!mZeroInsetMarginsApplied) {
                mZeroInsetMarginsApplied = true;
                setBottomMargins(0);
            }
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        // Status bar styling runs on every pass that gets past the guard, including the
        // zero-height ones.
        updateStatusBar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both unregister calls share one try block, so a throw from the first skips the second.
        // Errors are only logged.
        try {

            unregisterReceiver(phoneDetailsReceiver);

            LocalBroadcastManager.getInstance(this).unregisterReceiver(adLoadedReceiver);
        } catch (Throwable tr) {
            Timber.w(tr);
        }
    }

    public final void setClickListeners() {
        // Only the default-dialer button, the collapsed row and the close button are null-checked.
        // The message, call-again and play-recording buttons are used directly, so any layout used
        // here must contain them.
        View setDefaultDialer = btnSetDefault;
        if (setDefaultDialer != null) {
            setDefaultDialer.setOnClickListener(view -> {
                onSetDefaultClick(view);
            });
        }


        mCallEndedMessageButton.setOnClickListener(clickListener);
        mCallEndedCallAgainButton.setOnClickListener(clickListener);

        View collapsedContainer = mCollapsedContainer;
        if (collapsedContainer != null) {
            collapsedContainer.setOnClickListener(view -> {
                onCollapsedContainerClick(view);
            });
        }

        View closeButton = closeBusiness;
        if (closeButton != null) {
            closeButton.setOnClickListener(view -> {
                onCloseBusinessInfoClick(view);
            });
        }

        btnPlayRecording.setOnClickListener(view -> {
            onPlayRecordingClick(view);
        });
    }

    private void onSetDefaultClick(View view) {
        DialerRoleUtils.requestDefaultDialer(this);
    }

    public final void initViews() {
        // Both ad containers start hidden, and only loadAd shows one of them.
        ad = findViewById(R.id.ad_parent);
        ad.setVisibility(View.GONE);
        adBanner = findViewById(R.id.ad_parent_banner);
        adBanner.setVisibility(View.GONE);

        frameParent = findViewById(R.id.frame_parent);
        backgroundImageView = findViewById(R.id.call_background_img);
        imageBackground = findViewById(R.id.avatarBg);
        imageView = findViewById(R.id.avatarImageView);
        businessImageView = findViewById(R.id.businessImageView);
        contactName = findViewById(R.id.contactName);
        phoneNumber = (TextView) findViewById(R.id.phoneNumber);
        mCallDetailsLayout = findViewById(R.id.callDetailsLayout);
        callEndedInfo = findViewById(R.id.callEndedInfo);
        // The info block and the command row are forced visible, whatever the layout sets. Views
        // missing from the inflated layout stay null, since findViewById returns null for them.
        callEndedInfo.setVisibility(View.VISIBLE);
        country = findViewById(R.id.callEndedCountry);
        iconCountryBackground = findViewById(R.id.callEndedCountryIconBg);
        countryIcon = findViewById(R.id.callEndedCountryIcon);
        countryTitle = findViewById(R.id.callEndedCountryTitle);

        durationTextView = findViewById(R.id.durationTextView);
        iconDurationBackground = findViewById(R.id.callEndedDurationIconBg);
        durationIcon = findViewById(R.id.callEndedDurationIcon);
        durationTitle = findViewById(R.id.callEndedDurationTitle);

        defaultDialerLayout = findViewById(R.id.defaultDialerLayout);
        btnSetDefault = findViewById(R.id.btnSetDefault);
        mCallEndedCommands = findViewById(R.id.callEndedCommands);
        mCallEndedCommands.setVisibility(View.VISIBLE);
        mCallEndedMessageButton = findViewById(R.id.callEndedMessageButton);
        mCallEndedMessageText = findViewById(R.id.callEndedMessageText);
        mCallEndedCallAgainButton = findViewById(R.id.callEndedCallAgainButton);
        mCallEndedCallAgainText = findViewById(R.id.callEndedCallAgainText);

        businessInfoTitle = findViewById(R.id.business_info_title);
        mCollapsedContainer = findViewById(R.id.business_collapsed_container);
        businessInfo = findViewById(R.id.business_collapsed_container_text);
        businessCollapsedIcon = findViewById(R.id.business_collapsed_container_icon);
        mExpandedContainer = findViewById(R.id.business_expanded_container);
        closeBusiness = findViewById(R.id.close_business_info);
        mCallRecordedLayout = findViewById(R.id.callRecordedLayout);
        btnPlayRecording = findViewById(R.id.btnPlayRecording);

        callStatus = findViewById(R.id.callStatusTextView);
    }
}
