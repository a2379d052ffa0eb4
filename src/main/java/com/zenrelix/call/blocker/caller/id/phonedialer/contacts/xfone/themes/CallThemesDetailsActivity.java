/*
 * Previews one call theme as a mock incoming-call screen and lets the user make it the default
 * theme or, when a phone number is passed in, assign it to that one contact. onCreate reads the
 * theme, phone number and paid flag from the intent extras, loads the thumbnail with Glide, then
 * counts assigned contacts on a background task whose result drives the collapsible assign-info
 * panel. A local broadcast triggers a recount later, and video themes get a looping ExoPlayer
 * whose create/release pair depends on the SDK level. Paid themes route every action through
 * showPremiumIfLocked first.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.themes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.MutableBoolean;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bitvale.lightprogress.LightProgress;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.PinEntryActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex.LorbeRex;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex.MediaType;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex.SpamReporter;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex.ThemeManager;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex.ThemePrefs;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.ContactSettingsUpdater;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.AppSettings;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.premium.PremiumActivity;

import app.billing.PremiumManager;

import app.recording2.AppPreferences;

import app.lorberex.ContactAssignment;
import app.lorberex.ContactCache;
import app.lorberex.ContactSortTask;
import app.lorberex.ThemeItem;
import app.lorberex.VideoCache;
import app.lorberex.AssignedContactsAdapter;

import app.call.AppUtils;
import app.call.FadeUtil;
import app.call.PhoneNumberHelper;
import app.call.ThreadPools;

import app.calls.PinLockUtils;

import app.ui.anim.ExpandCollapseAnimation;

import tasks.TaskRunner;

import callerinfo.CallerInfo;
import callerinfo.ContactInfoLoader;

import org.parceler.Parcels;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

import es.dmoral.toasty.Toasty;
import timber.log.Timber;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Views, player and flags are public fields and are also returned by the static getters at the
 * end; view fields stay null until onCreate's findViewById calls run.
 */
public class CallThemesDetailsActivity extends AppCompatActivity {
    /**
     * Stays null when there are no extras or unwrapping yields null; onCreate then shows the error
     * message and skips the thumbnail, the contact count and the default button update.
     */
    public LorbeRex theme = null;
    /**
     * Set by initPlayer and set back to null by releasePlayer; onResume treats null as "no player
     * yet" and creates one.
     */
    public ExoPlayer player;
    public PlayerView playerView;
    public TextView errorMessage, setDefaultText;
    public ProgressBar progressBar, assignInfoProgressBar, bufferingProgress;
    public LinearLayout themeActions, btnSet, btnSetDefault, assignInfoLayout, assignInfoCollapsedTopLayout, assignInfoExpandedTopLayout;
    public TextView assignInfoCollapsedText, assignInfoExpandedTitle, assignInfoContactsEdit;
    public ImageView themeImage, assignInfoCollapsedArrow;
    public RecyclerView contactList;
    /**
     * True while the assign-info panel is expanded; animateAssignInfo writes it, and onBackPressed
     * and updateAssignedInfo read it.
     */
    public boolean expanded = false;
    /**
     * True only when a non-empty phone_number_key extra arrived; it switches the bottom bar to
     * confirm/cancel and hides the assign-info panel.
     */
    public boolean contactMode = false;
    public String phoneNumber;
    public Integer selectedThemeId;
    public RelativeLayout mainContainer;
    /**
     * Runs the delayed panel animations and the posted disabling of assign actions.
     */
    public final Handler handler = new Handler();
    public AppCompatImageView setDefaultImage;
    public TextView backText, contactName;
    public ImageView backArrow, avatarImage, avatarContact;
    public LinearLayout backButton, loadingVideoGroup;
    public ImageView simSlotIcon;
    public LightProgress lightProgress;
    public TextView simSlotText, callStatusText;
    public RelativeLayout avatarBackground;
    public FrameLayout rejectCallButton;

    /**
     * Callback for ContactInfoLoader in contact mode. A null result leaves the default avatar and
     * name untouched, and a finishing activity is skipped so no Glide load starts on it. Any
     * exception while filling the views is only logged.
     */
    private void showContactInfo(CallerInfo info) {
        if (info != null) {
            try {
                if (isFinishing()) {
                    return;
                }
                // A photo swaps the placeholder avatar for a circle-cropped image in the second
                // ImageView.
                if (info.getPhoto() != null) {
                    avatarImage.setVisibility(View.GONE);
                    avatarContact.setVisibility(View.VISIBLE);
                    Glide.with(this)
                            .load(info.getPhoto())
                            .circleCrop()
                            .into(avatarContact);
                }

                if (info.getName() != null) {
                    contactName.setText(info.getName());
                } else {
                    // With no contact name, the raw phone number is shown after passing through
                    // addPlusPrefix.
                    String contactNumber = phoneNumber;
                    contactNumber = PhoneNumberHelper.addPlusPrefix(contactNumber);
                    contactName.setText(contactNumber);
                }
            } catch (Exception e) {
                Timber.w(e);
            }
        }
    }

    /**
     * Registered in onCreate for "refresh_theme_assigned_contacts_broadcast" and unregistered in
     * onDestroy. Each message starts a fresh ContactSortTask for the current theme id, and its
     * result reaches updateAssignedInfo through refreshAssignedInfo.
     */
    public final BroadcastReceiver contactsRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.d("Assigned contacts refresh message received!");
            TaskRunner mTaskRunner = new TaskRunner();
            ContactSortTask task = new ContactSortTask(CallThemesDetailsActivity.this, theme.getId());
            mTaskRunner.executeAsync(task, this::onContactsRefreshed);
        }

        private void onContactsRefreshed(Integer result) {
            refreshAssignedInfo(CallThemesDetailsActivity.this, result);
        }
    };

    /**
     * Registered in a field initializer, so the registration happens before the activity is
     * started, as registerForActivityResult requires.
     */
    public final ActivityResultLauncher<Intent> premiumLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onPremiumResult
    );
    /**
     * True marks the shown theme as paid; it is set once in onCreate and read only by
     * showPremiumIfLocked.
     */
    public boolean isPremium = false;

    /**
     * Only RESULT_OK asks PremiumManager to refresh its state. isPremium is not changed here, so
     * the next gated click checks the subscription again through showPremiumIfLocked.
     */
    private void onPremiumResult(ActivityResult result) {
        if (result.getResultCode() != RESULT_OK) {
            return;
        }

        PremiumManager licenceManager = PremiumManager.getInstance();
        licenceManager.refreshPremiumState(this);
    }

    /**
     * The order matters. Gate, read the old saved theme, queue a download for a non-built-in
     * theme, save, queue cleanup of the old theme, refresh the button, notify listeners, report,
     * then toast.
     */
    private void onSetDefaultThemeClick(View view) {
        if (showPremiumIfLocked()) {
            return;
        }

        // Must be read before saveTheme below, or it would return the theme being set now.
        LorbeRex previouslySetTheme = ThemePrefs.getSavedTheme(this);

        if (!theme.isDefaulTheme()) {
            ThemeDownloadWorker.enqueue(getApplicationContext(), theme);
        }
        ThemePrefs.saveTheme(this, theme);
        // Built-in default themes are never cleaned up or downloaded, only the other kind.
        // Re-selecting the current default cannot reach here because updateDefaultButton removes
        // this listener. No saved theme could be read when it is null.
        if (previouslySetTheme != null && !previouslySetTheme.isDefaulTheme()) {
            ThemeCleanUpWorker.enqueue(this, previouslySetTheme);
        }
        // Refreshes the button from the preference just written, which switches it to the
        // "default" look.
        updateDefaultButton();
        // Lets other screens that listen locally refresh their default-theme display.
        broadcastThemeRefresh(this);
        SpamReporter.reportSpamAsync(theme.getId());
        // The Toasty config is global, so the centered gravity also applies to later Toasty toasts
        // in the app.
        Toasty.Config.getInstance().setGravity(Gravity.CENTER).apply();
        Toast toast = Toasty.success(this, R.string.theme_default, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Does nothing outside contact mode. In contact mode a paid theme without a subscription opens
     * the premium screen and stays here; otherwise the assignment is queued and the activity
     * finishes with RESULT_OK.
     */
    private void onConfirmClick(View view) {
        if (contactMode) {
            if(showPremiumIfLocked()) {
                return;
            }
            assignThemeToContacts();
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Outside contact mode the click is ignored; in contact mode the activity finishes with
     * RESULT_CANCELED.
     */
    private void onCancelClick(View view) {
        if (contactMode) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Kept in fields so updateDefaultButton can attach the same listener instance again after
     * clearing it.
     */
    public final View.OnClickListener onSetDefaultClickListener = view -> onSetDefaultThemeClick(view);
    public final View.OnClickListener onConfirmClickListener = view -> onConfirmClick(view);
    public final View.OnClickListener onCancelClickListener = view -> onCancelClick(view);
    public final View.OnClickListener onSelectContactsClickListener = view -> onSelectContactsClick(view);

    /**
     * Greys out both assign entry points (alpha 0.4, disabled) while the contact picker is open.
     */
    private void disableAssignActions() {
        setViewEnabled(btnSet, false);
        setViewEnabled(assignInfoContactsEdit, false);
    }

    /**
     * A paid theme without a subscription opens the premium screen instead. Otherwise the theme
     * goes to the picker, wrapped with Parceler under "theme_object", and the disabling is posted
     * so it runs after this click handler returns.
     */
    private void onSelectContactsClick(View view) {
        if(showPremiumIfLocked()) {
            return;
        }
        Intent intent = new Intent(CallThemesDetailsActivity.this, CallThemesContactsSelectActivity.class);
        Parcelable parcelable = Parcels.wrap(theme);
        intent.putExtra("theme_object", parcelable);
        startActivityForResult(intent, CONTACT_PICKER_RESULT);
        handler.post(() -> disableAssignActions());
    }

    /**
     * Only a cancelled picker re-enables the two actions here. Other results leave them disabled
     * until updateAssignedInfo runs again, which enables btnSet and, for a non-zero count, the
     * edit link.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CONTACT_PICKER_RESULT) {
            if (resultCode == RESULT_CANCELED) {
                setViewEnabled(btnSet, true);
                setViewEnabled(assignInfoContactsEdit, true);
            }
        }
    }

    /**
     * Shared with the video source built by VideoCache; while its value is true, the listener
     * leaves the loading and buffering indicators alone.
     */
    public final MutableBoolean suppressFlag = new MutableBoolean(false);

    /**
     * initPlayer adds a new instance to each player it builds; the listener toggles the loading
     * overlay and hides the thumbnail once video frames appear.
     */
    public class PlayerEventListener implements Player.Listener {

        /**
         * The thumbnail lies over the player until the first frame is drawn, then fades out over
         * 120 ms to reveal the video.
         */
        @Override
        public void onRenderedFirstFrame() {
            FadeUtil.fadeOut(themeImage, 120L);
        }

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            // 3: ready
            if (playbackState == 3) {
                // The video is playing now
                Timber.d("Player.STATE_READY");
                if (!suppressFlag.value) {
                    loadingVideoGroup.setVisibility(View.INVISIBLE);
                    bufferingProgress.setVisibility(View.INVISIBLE);
                    lightProgress.off();
                }
            // 4: ended
            } else if (playbackState == 4) {
                Timber.d("Player.STATE_ENDED");
            // 2: buffering
            } else if (playbackState == 2) {
                // Temporary interruption while playing video
                Timber.d("Player.STATE_BUFFERING");
                if (!suppressFlag.value) {
                    loadingVideoGroup.setVisibility(View.VISIBLE);
                    bufferingProgress.setVisibility(View.VISIBLE);
                    lightProgress.on();
                }
            }
        }

        @Override
        public void onIsPlayingChanged(boolean playWhenReady) {
            if (!playWhenReady) {
                Timber.d("Player Stopped");
            }
        }

        /**
         * Any other error code gets no handling here.
         */
        @Override
        public void onPlayerError(PlaybackException error) {
            // Restart playback on error code 1002
            if (error.errorCode == 1002) {
                player.seekToDefaultPosition();
                player.prepare();
            }
        }

        public PlayerEventListener() {
        }
    }

    /**
     * Closes the screen with the RESULT_CANCELED that onCreate set, unless a confirm click already
     * changed it.
     */
    private void onBackClick(View view) {
        finish();
    }

    /**
     * The three panel handlers only schedule the animation; the actual toggle runs 100 ms later
     * through scheduleAnimation.
     */
    private void onCollapseClick(View view) {
        scheduleAnimation(false);
    }

    /**
     * Attached by updateAssignedInfo when the panel is collapsed and at least one contact is
     * assigned.
     */
    private void onExpandClick(View view) {
        scheduleAnimation(true);
    }

    /**
     * Attached by animateAssignInfo after a collapse, so tapping the collapsed panel expands it
     * again.
     */
    private void onAssignInfoClick(View view) {
        scheduleAnimation(true);
    }

    /**
     * Request code that pairs onSelectContactsClick with onActivityResult.
     */
    private static final int CONTACT_PICKER_RESULT = 10151;

    /**
     * Back first collapses an expanded panel; only a back press with the panel collapsed leaves
     * the screen.
     */
    @Override
    public void onBackPressed() {
        if (expanded) {
            scheduleAnimation(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sets up the screen. The steps run in order: extras, view binding, bar styling, theme
     * loading, the broadcast receiver, contact lookup, then text colors.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so that any exit before a confirm, including the layout failure below, reports
        // a cancel.
        setResult(RESULT_CANCELED);

        try {
            setContentView(R.layout.call_themes_details_activity_new);
        } catch (Throwable e) {
            Timber.w(e);
            finish();
            return;
        }

        // Without extras, theme stays null, contactMode stays false and isPremium stays false.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Parcelable parcelable = extras.getParcelable("theme_object");
            theme = Parcels.unwrap(parcelable);
            phoneNumber = extras.getString("phone_number_key", null);
            // selectedThemeId is 0 when the extra is absent.
            selectedThemeId = extras.getInt("selected_theme_id_key", 0);
            if (!TextUtils.isEmpty(phoneNumber)) {
                contactMode = true;
            }

            if (theme != null) {
                // Any getFree value other than 1, null included, marks the theme as paid. A null
                // theme leaves isPremium false.
                isPremium = !Objects.equals(theme.getFree(), 1);
            }
        }

        // The same pixel radius rounds the player view outline and the thumbnail, so both show
        // identical corners.
        final float radius = AppUtils.getDimensionPx(getResources(), R.dimen.settings_button_radius);

        playerView = findViewById(R.id.player_view);
        // The outline plus setClipToOutline below clip the video surface to a rounded rectangle
        // that matches the view size.
        playerView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        playerView.setClipToOutline(true);
        // Zoom mode fills the whole view and crops the video instead of letting it show bars.
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
        contactName = (TextView) findViewById(R.id.contact_name);
        avatarImage = (ImageView) findViewById(R.id.avatarImageView);
        avatarContact = (ImageView) findViewById(R.id.avatar_contact);
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this::onBackClick);
        backArrow = findViewById(R.id.back_arrow);
        backText = findViewById(R.id.back_text);
        themeImage = findViewById(R.id.theme);
        themeImage.setImageDrawable(null);
        errorMessage = findViewById(R.id.error_message);
        errorMessage.setVisibility(View.GONE);
        themeActions = findViewById(R.id.theme_actions);
        // The actions stay hidden until the thumbnail loads successfully in onResourceReady.
        themeActions.setVisibility(View.GONE);
        btnSet = (LinearLayout) findViewById(R.id.btn_set);
        btnSet.setOnClickListener(onSelectContactsClickListener);
        // Disabled until the first assigned-contacts count reaches updateAssignedInfo.
        setViewEnabled(btnSet, false);
        btnSetDefault = (LinearLayout) findViewById(R.id.btn_set_default);
        btnSetDefault.setOnClickListener(onSetDefaultClickListener);
        LinearLayout themeSelector = findViewById(R.id.theme_selector);
        LinearLayout themeContactSelector = findViewById(R.id.theme_contact_selector);
        // Exactly one of the two action bars is visible: set-default/assign normally,
        // cancel/confirm in contact mode.
        if (!contactMode) {
            themeContactSelector.setVisibility(View.GONE);
            themeSelector.setVisibility(View.VISIBLE);
        } else {
            themeSelector.setVisibility(View.GONE);
            themeContactSelector.setVisibility(View.VISIBLE);
        }
        setDefaultText = (TextView) findViewById(R.id.txt_set_default);
        setDefaultImage = findViewById(R.id.img_set_default);

        // Collapsed by default action
        assignInfoLayout = (LinearLayout) findViewById(R.id.assign_info_layout);
        // Starts inert; updateAssignedInfo makes it clickable only when at least one contact is
        // assigned.
        assignInfoLayout.setEnabled(false);
        assignInfoLayout.setOnClickListener(null);
        LinearLayout btnContactCancel = findViewById(R.id.btn_contact_cancel);
        LinearLayout btnSetContact = findViewById(R.id.btn_set_contact);

        btnContactCancel.setOnClickListener(onCancelClickListener);
        btnSetContact.setOnClickListener(onConfirmClickListener);

        assignInfoContactsEdit = (TextView) findViewById(R.id.assign_info_contacts_edit);
        assignInfoContactsEdit.setOnClickListener(onSelectContactsClickListener);
        setViewEnabled(assignInfoContactsEdit, false);

        LinearLayout assignInfoCollapseAction = findViewById(R.id.assign_info_collapse_action);
        assignInfoCollapseAction.setOnClickListener(this::onCollapseClick);

        assignInfoCollapsedText = findViewById(R.id.assign_info_collapsed_text);
        assignInfoCollapsedText.setVisibility(View.GONE);
        assignInfoCollapsedArrow = (ImageView) findViewById(R.id.assign_info_collapsed_arrow);
        assignInfoCollapsedArrow.setVisibility(View.GONE);
        assignInfoExpandedTopLayout = (LinearLayout) findViewById(R.id.assign_info_expanded_top_layout);
        assignInfoExpandedTopLayout.setVisibility(View.GONE);
        assignInfoExpandedTitle = (TextView) findViewById(R.id.assign_info_expanded_title);
        contactList = findViewById(R.id.assign_info_contact_list);
        contactList.setVisibility(View.GONE);
        assignInfoCollapsedTopLayout = (LinearLayout) findViewById(R.id.assign_info_collapsed_top_layout);
        assignInfoCollapsedTopLayout.setVisibility(View.VISIBLE);

        progressBar = findViewById(R.id.progressBar);
        assignInfoProgressBar = (ProgressBar) findViewById(R.id.progressBarAssignInfo);
        // Spins until updateAssignedInfo hides it.
        assignInfoProgressBar.setVisibility(View.VISIBLE);

        loadingVideoGroup = findViewById(R.id.loading_video_group);
        lightProgress = findViewById(R.id.light_progress);

        bufferingProgress = findViewById(R.id.buffering_progress);
        bufferingProgress.getIndeterminateDrawable().setColorFilter(-1, android.graphics.PorterDuff.Mode.MULTIPLY);

        mainContainer = findViewById(R.id.main_container);
        simSlotIcon = findViewById(R.id.simSlotIcon);
        simSlotText = findViewById(R.id.simSlotTextView);
        // The mock call screen always shows SIM slot 1.
        String simText = String.format(getString(R.string.sim), 1);
        simSlotText.setText(simText);
        callStatusText = findViewById(R.id.callStatusTextView);
        avatarBackground = findViewById(R.id.avatarBg);
        rejectCallButton = findViewById(R.id.rejectCallButton);

        // Called after the views are bound so its null-checked background and color updates take
        // effect.
        applySystemBarStyle();

        // Without a theme only the error text appears; the thumbnail, the count task and the
        // default button are all skipped.
        if (theme == null) {
            progressBar.setVisibility(View.GONE);
            errorMessage.setVisibility(View.VISIBLE);
        } else {
            // Local copy of the theme image; its existence decides both the Glide source and the
            // cache strategy below.
            File settingsFile = ThemeManager.getInstance().getImageFile(this, theme);

            RequestOptions thumbReqestOptions;
            // Uses the local image file when it exists, otherwise the theme's thumbnail URI. The
            // two options differ only in the value passed to diskCacheStrategy.
            if (!settingsFile.exists()) {
                thumbReqestOptions = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .transform(new CenterCrop(), new RoundedCorners((int) radius));
            } else {
                thumbReqestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
                        .transform(new CenterCrop(), new RoundedCorners((int) radius));
            }
            // Both listener callbacks return false, so Glide still sets the drawable or the error
            // state on themeImage after they hide the spinner.
            Glide.with(this)
                    .load(settingsFile.exists() ? settingsFile : theme.getThumbUri())
                    .apply(thumbReqestOptions)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            errorMessage.setVisibility(View.VISIBLE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            themeActions.setVisibility(View.VISIBLE);
                            return false;
                        }


                    })
                    .into(themeImage);
            // Counts the contacts assigned to this theme off the main thread, then fills the
            // assign-info panel in updateAssignedInfo.
            TaskRunner mTaskRunner = new TaskRunner();
            ContactSortTask task = new ContactSortTask(CallThemesDetailsActivity.this, theme.getId());
            mTaskRunner.executeAsync(task, this::updateAssignedInfo);

            // Shows whether this theme is already the saved default.
            updateDefaultButton();
        }

        // Listen for assigned contacts refresh requests
        LocalBroadcastManager
                .getInstance(CallThemesDetailsActivity.this)
                .registerReceiver(contactsRefreshReceiver,
                        new IntentFilter("refresh_theme_assigned_contacts_broadcast"));
        // The contact's photo and name are looked up asynchronously and applied in
        // showContactInfo.
        if (contactMode) {
            TaskRunner mTaskRunner = new TaskRunner();
            ContactInfoLoader task = new ContactInfoLoader(CallThemesDetailsActivity.this, phoneNumber);
            mTaskRunner.executeAsync(task, this::showContactInfo);
        }
        // Runs last because it reads the theme and the mock-call views bound above.
        applyTextColors();
    }

    /**
     * Pairs with the receiver registration in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager
                .getInstance(CallThemesDetailsActivity.this)
                .unregisterReceiver(contactsRefreshReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The player's lifetime depends on Util.SDK_INT. Above 23 it is created in onStart and released
        // in onStop. Otherwise it is created in onResume and released in onPause. Both pairs must
        // change together or a player is leaked or created twice.
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            initPlayer();
            if (playerView != null) {
                playerView.onResume();
            }
        }
    }

    /**
     * A required PIN opens PinEntryActivity and finishes this screen; otherwise the PIN timeout
     * restarts. The player step below runs in both cases.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (PinLockUtils.shouldRequirePin(getApplicationContext())) {
            Intent intent = new Intent(this, PinEntryActivity.class);
            startActivity(intent);
            finish();
        } else {
            PinLockUtils.resetTimeout();
        }
        // On newer SDKs onStart normally builds the player already. The null check rebuilds it
        // when none exists; for example, a non-video theme never gets a player, so initPlayer runs
        // again and simply hides playerView again.
        if (Util.SDK_INT <= Build.VERSION_CODES.M || player == null) {
            initPlayer();
            if (playerView != null) {
                playerView.onResume();
            }
        }
    }

    /**
     * Every pause marks the PIN lock as unlocked; only on SDK 23 and below is the player released
     * here.
     */
    @Override
    public void onPause() {
        super.onPause();
        PinLockUtils.markUnlocked();
        if (Util.SDK_INT <= Build.VERSION_CODES.M) {
            if (playerView != null) {
                playerView.onPause();
            }
            releasePlayer();
        }
    }

    /**
     * Counterpart to onStart for SDK above 23: pauses the view and releases the player.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            if (playerView != null) {
                playerView.onPause();
            }
            releasePlayer();
        }
    }

    /**
     * Static bridge that lets the receiver's callback reach the instance method.
     */
    public static void refreshAssignedInfo(CallThemesDetailsActivity activity, int result) {
        activity.updateAssignedInfo(result);
    }

    /**
     * Applies an assigned-contacts count. Contact mode hides the panel. Zero gives a collapsed,
     * non-clickable panel with the "not assigned" text. A positive count fills the text and the
     * contact list, then sizes the panel by the expanded flag. btnSet is enabled in every case.
     */
    public final void updateAssignedInfo(int contactNumber) {
        setViewEnabled(btnSet, true);
        if (contactMode) {
            assignInfoLayout.setVisibility(View.GONE);
        } else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) assignInfoLayout.getLayoutParams();

            // The zero case hides the arrow, the expanded header and the list, so nothing suggests
            // the panel can open.
            if (contactNumber == 0) {
                params.height = (int) AppUtils.getDimensionPx(getResources(), R.dimen.call_themes_details_assign_info_height_collapsed);
                assignInfoLayout.setEnabled(false);
                assignInfoLayout.setOnClickListener(null);

                assignInfoCollapsedText.setText(getString(R.string.theme_not_assigned));
                assignInfoCollapsedArrow.setVisibility(View.GONE);
                assignInfoExpandedTopLayout.setVisibility(View.GONE);
                contactList.setVisibility(View.GONE);

                assignInfoProgressBar.setVisibility(View.GONE);
                assignInfoCollapsedText.setVisibility(View.VISIBLE);

                assignInfoCollapsedTopLayout.setVisibility(View.VISIBLE);
            } else {
                // The count both picks the plural form and fills the format argument; for example,
                // 3 gives the plural text for three contacts.
                String themeAssignText = getResources().getQuantityString(R.plurals.theme_assigned, contactNumber, contactNumber);
                assignInfoCollapsedText.setText(themeAssignText);

                setViewEnabled(assignInfoContactsEdit, true);
                String assignedText = getString(R.string.theme_assigned_phone_numbers, contactNumber);
                assignInfoExpandedTitle.setText(assignedText);
                LinearLayoutManager gridLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                contactList.setLayoutManager(gridLayoutManager);
                // Each cached contact is copied into a new ThemeItem with only title, subtitle and
                // image URL; the list length comes from ContactCache, not from contactNumber.
                ArrayList<ThemeItem> assignedContacs = new ArrayList<>();
                ContactCache contactCache = ContactCache.getInstance();
                ArrayList<ThemeItem> theItems = contactCache.getContacts();
                for (ThemeItem oneItem : theItems) {
                    assignedContacs.add(new ThemeItem(oneItem.getTitle(), oneItem.getSubtitle(), oneItem.getImageUrl()));
                }
                AssignedContactsAdapter adapter = new AssignedContactsAdapter(CallThemesDetailsActivity.this, assignedContacs);
                contactList.setAdapter(adapter);
                assignInfoProgressBar.setVisibility(View.GONE);

                // A refresh that arrives while the panel is open keeps it expanded at full height,
                // with the list visible and no click handler on the panel.
                if (expanded) {
                    params.height = (int) AppUtils.getDimensionPx(getResources(), R.dimen.call_themes_details_assign_info_height_expanded);
                    assignInfoLayout.setEnabled(false);
                    assignInfoLayout.setOnClickListener(null);
                    assignInfoCollapsedTopLayout.setVisibility(View.GONE);
                    assignInfoExpandedTopLayout.setVisibility(View.VISIBLE);
                    contactList.setVisibility(View.VISIBLE);
                } else {
                    params.height = (int) AppUtils.getDimensionPx(getResources(), R.dimen.call_themes_details_assign_info_height_collapsed);
                    assignInfoLayout.setOnClickListener(this::onExpandClick);
                    assignInfoLayout.setEnabled(true);
                    assignInfoExpandedTopLayout.setVisibility(View.GONE);
                    contactList.setVisibility(View.GONE);
                    assignInfoCollapsedText.setVisibility(View.VISIBLE);
                    assignInfoCollapsedArrow.setVisibility(View.VISIBLE);

                    assignInfoCollapsedTopLayout.setVisibility(View.VISIBLE);
                }
            }
            // The height was changed on the existing LayoutParams object, so a layout pass must be
            // requested for it to take effect.
            assignInfoLayout.requestLayout();
        }
    }

    /**
     * Colors the system bars and the header from app settings. Theme mode 1 forces dark, mode 0
     * follows the system night mode, and any other value gives light. For example, mode 0 with
     * night mode on clears the light status bar flag and picks the transparent ripple and dark
     * backgrounds.
     */
    public final void applySystemBarStyle() {
        final int statusBarColor = AppSettings.getToolbarColor(this);
        final int textColor = AppSettings.getSurfaceColor(this);
        final int navColor = AppSettings.getGraphLineColor(this);
        int flags = getWindow().getDecorView().getSystemUiVisibility();
        int themeMode = AppSettings.getThemeMode(this);
        int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        boolean isDarkTheme = themeMode == 1 || (themeMode == 0 && nightModeFlags == Configuration.UI_MODE_NIGHT_YES);
        int selectableItemBg;
        int themeActionsBg;
        int assignInfoLayoutBg;
        if (isDarkTheme) {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
            selectableItemBg = R.drawable.selectable_item_bg_transparent;
            themeActionsBg = R.drawable.theme_dark_call_themes_details_actions_bg;
            assignInfoLayoutBg = R.drawable.theme_dark_call_themes_details_assign_info_bg;
        } else {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
            selectableItemBg = R.drawable.selectable_item_bg;
            themeActionsBg = R.drawable.theme_light_call_themes_details_actions_bg;
            assignInfoLayoutBg = R.drawable.theme_light_call_themes_details_assign_info_bg;
        }
        getWindow().setStatusBarColor(statusBarColor);

        // Navigation bar color and its light-icon flag are applied only on API 26 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().setNavigationBarColor(navColor);
            // Flags are re-read so the status bar bit written above is kept when the navigation
            // bar flag is added or cleared.
            flags = getWindow().getDecorView().getSystemUiVisibility();
            if (isDarkTheme) {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            } else {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
        // The status bar color doubles as the screen background; each view is null-checked so the
        // method also works before binding.
        if (mainContainer != null) {
            mainContainer.setBackgroundColor(statusBarColor);

        }
        if (backButton != null) {
            backButton.setBackground(ContextCompat.getDrawable(this, selectableItemBg));
        }
        if (backArrow != null) {
            backArrow.setColorFilter(textColor);
        }
        if (backText != null) {
            backText.setTextColor(textColor);
        }
        if (themeActions != null) {
            themeActions.setBackground(ContextCompat.getDrawable(this, themeActionsBg));
        }
        if (assignInfoLayout != null) {
            assignInfoLayout.setBackground(ContextCompat.getDrawable(this, assignInfoLayoutBg));
        }
    }

    /**
     * Colors the mock call screen for the theme's background. Only an explicit true from
     * isWhiteBackground selects the dark-on-light colors and tints the SIM icon; null or false
     * selects white text and clears the tint.
     */
    public final void applyTextColors() {
        final int minorTextColor;
        int textColor = 0;
        int backgroundRes;
        int rejectCallBtnRes;
        if (theme != null && theme.isWhiteBackground() != null && theme.isWhiteBackground()) {
            textColor = ContextCompat.getColor(this, R.color.theme_light_text);
            minorTextColor = ContextCompat.getColor(this, R.color.theme_light_call_log_type_label_and_date);
            if(simSlotIcon != null) {
                simSlotIcon.setColorFilter(textColor);
            }
            backgroundRes = R.drawable.theme_light_call_activity_avatar_bg;
            rejectCallBtnRes = R.drawable.theme_light_reject_call_btn_bg;
        } else {
            textColor = ContextCompat.getColor(this, R.color.white);
            minorTextColor = ContextCompat.getColor(this, R.color.white_transparent_80);
            if(simSlotIcon != null) {
                simSlotIcon.clearColorFilter();
            }
            backgroundRes = R.drawable.call_activity_avatar_bg;
            rejectCallBtnRes = R.drawable.call_history_btn_white_bg;
        }
        if (simSlotText != null) {
            simSlotText.setTextColor(textColor);
        }
        if (callStatusText != null) {
            callStatusText.setTextColor(minorTextColor);
        }
        if (contactName != null) {
            contactName.setTextColor(textColor);
        }
        if (avatarBackground != null) {
            avatarBackground.setBackgroundResource(backgroundRes);
        }
        if (avatarImage != null){
            avatarImage.setColorFilter(textColor);
        }
        if (rejectCallButton != null){
            rejectCallButton.setBackgroundResource(rejectCallBtnRes);
        }
    }

    /**
     * Compares the saved theme id with this theme's id. A match shows the "default" label and a
     * yellow check and removes the click listener, so the current default can't be set again.
     * Otherwise the label, the white icon and the listener are restored.
     */
    public final void updateDefaultButton() {

        if (ThemePrefs.getSavedThemeType(this) == theme.getId()) {
            setDefaultText.setText(getString(R.string.theme_default));
            setDefaultImage.setImageResource(R.drawable.round_done_outline_black_36);
            setDefaultImage.setImageTintList(ColorStateList.valueOf(Color.YELLOW));
            btnSetDefault.setOnClickListener(null);
        } else {
            setDefaultText.setText(getString(R.string.themes_set_default));
            btnSetDefault.setOnClickListener(onSetDefaultClickListener);
            setDefaultImage.setImageResource(R.drawable.international_2);
            setDefaultImage.setImageTintList(ColorStateList.valueOf(Color.WHITE));
        }
    }

    /**
     * Sends the local "refresh_default_call_theme_info_broadcast" intent through the given
     * context.
     */
    public final void broadcastThemeRefresh(Context context) {
        Timber.d("Broadcasting refresh default call theme info message");
        Intent intent = new Intent("refresh_default_call_theme_info_broadcast");
        LocalBroadcastManager
                .getInstance(context)
                .sendBroadcast(intent);
    }

    /**
     * Queues one assignment of this theme to phoneNumber on ThreadPools and returns right away;
     * onConfirmClick finishes the activity without waiting for it. Non-built-in themes also get a
     * download queued, as when setting the default.
     */
    public void assignThemeToContacts() {
        ArrayList<ContactAssignment> assignments = new ArrayList<>();
        assignments.add(new ContactAssignment(phoneNumber, theme.getId(), false));
        Context context = getApplicationContext();
        ThreadPools.execute(new ContactSettingsUpdater(context, assignments, false, null));

        if (!theme.isDefaulTheme()) {
            ThemeDownloadWorker.enqueue(context, theme);
        }
    }

    /**
     * Only video themes get a player; any other type, or no theme, hides playerView. The thumbnail
     * is made visible again so it covers the view until the listener fades it out.
     */
    public final void initPlayer() {
        if (theme != null && Objects.equals(theme.getType(), MediaType.VIDEO.getValue())) {
            Timber.d("Exo player INIT");
            themeImage.setVisibility(View.VISIBLE);
            // Buffer limits in milliseconds: keep 50 s minimum and maximum, start after 1.5 s
            // buffered, and resume after 5 s following a rebuffer.
            DefaultLoadControl loadController = new DefaultLoadControl.Builder()
                    .setBufferDurationsMs(50000, 50000, 1500, 5000)
                    .build();

            // Above Android S the track selector stops limiting audio channel count to device
            // capabilities; a failure here is only logged.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S) {
                try {
                    DefaultTrackSelector.Parameters parameters = new DefaultTrackSelector.Parameters.Builder(this).
                            setConstrainAudioChannelCountToDeviceCapabilities(false).build();
                    DefaultTrackSelector trackSelector = new DefaultTrackSelector(this);
                    trackSelector.setParameters(parameters);
                    player = new ExoPlayer.Builder(this)
                            .setLoadControl(loadController)
                            .setTrackSelector(trackSelector)
                            .build();
                } catch (Exception e) {
                    Timber.w(e);
                }
            } else {
                player = new ExoPlayer.Builder(this)
                        .setLoadControl(loadController)
                        .build();
            }

            // Hides the playback controls, so the preview acts like a call background.
            playerView.setUseController(false);
            playerView.setPlayer(player);

            MediaSource mediaSource = createMediaSourceFactory();

            // Wraps the source so the video loops with no end.
            LoopingMediaSource mediaSourceFactory = new LoopingMediaSource(mediaSource);
            player.setMediaSource(mediaSourceFactory);
            player.addListener(new CallThemesDetailsActivity.PlayerEventListener());
            // Playback starts as soon as prepare has buffered enough.
            player.setPlayWhenReady(true);
            player.prepare();
        } else {
            playerView.setVisibility(View.GONE);
            Timber.d("Exo player NOT Initialized - theme is not video enabled");
        }
    }

    /**
     * Defers the panel toggle by 100 ms; each call posts its own runnable.
     */
    public final void scheduleAnimation(final boolean expand) {
        handler.postDelayed(() -> animateAssignInfo(expand), 100L);
    }

    /**
     * Builds the video source from VideoCache for the current theme and hands over the shared
     * suppressFlag.
     */
    public final MediaSource createMediaSourceFactory() {
        MediaSource dataSourceFactory =
                VideoCache.getThemeVideoSource(
                        this,
                        theme,
                        suppressFlag);
        return dataSourceFactory;
    }

    /**
     * Runs a 200 ms ExpandCollapseAnimation over the panel views. Expanding decelerates and makes
     * the panel non-clickable; collapsing accelerates and re-attaches the expand handler. expanded
     * changes when the animation starts, not when it ends.
     */
    private void animateAssignInfo(boolean expand) {
        Animation a = new ExpandCollapseAnimation(CallThemesDetailsActivity.this,
                assignInfoLayout, assignInfoCollapsedTopLayout, assignInfoExpandedTopLayout, assignInfoCollapsedText,
                contactList, assignInfoCollapsedArrow,
                200, expand);
        if (expand) {
            a.setInterpolator(new DecelerateInterpolator());
            assignInfoLayout.setOnClickListener(null);
            assignInfoLayout.setEnabled(false);
            expanded = true;
        } else {
            a.setInterpolator(new AccelerateInterpolator());
            assignInfoLayout.setOnClickListener(this::onAssignInfoClick);
            assignInfoLayout.setEnabled(true);
            expanded = false;
        }
        assignInfoLayout.startAnimation(a);
    }

    /**
     * Nulling the field after release lets onResume detect the missing player and stops a second
     * release.
     */
    public final void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Returns true and opens the premium screen only for a paid theme without a subscription;
     * callers stop their action on true. For example, a theme whose getFree is 1 has isPremium
     * false, so this returns false whatever the subscription state.
     */
    public final boolean showPremiumIfLocked() {
        if (isPremium && !AppPreferences.getInstance(this).isPremiumSubscription()) {
            Intent myIntent = new Intent(CallThemesDetailsActivity.this, PremiumActivity.class);
            premiumLauncher.launch(myIntent);
            return true;
        }
        return false;
    }

    /**
     * Null-safe helper that pairs the enabled state with its look: full opacity when enabled, 0.4
     * when disabled.
     */
    public final void setViewEnabled(View view, boolean enabled) {
        if (view == null) {
            return;
        }
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1.0f : 0.4f);
    }
    /**
     * These static getters return the instance fields as they are at call time; view fields are
     * null before onCreate binds them, and getPlayer returns null after releasePlayer.
     */
    public static ProgressBar getProgressBar(CallThemesDetailsActivity activity) {
        return activity.progressBar;
    }

    public static TextView getErrorMessage(CallThemesDetailsActivity activity) {
        return activity.errorMessage;
    }

    public static LinearLayout getLoadingVideoGroup(CallThemesDetailsActivity activity) {
        return activity.loadingVideoGroup;
    }

    public static LightProgress getLightProgress(CallThemesDetailsActivity activity) {
        return activity.lightProgress;
    }

    public static ProgressBar getBufferingProgress(CallThemesDetailsActivity activity) {
        return activity.bufferingProgress;
    }

    public static ExoPlayer getPlayer(CallThemesDetailsActivity activity) {
        return activity.player;
    }

    public static LorbeRex getTheme(CallThemesDetailsActivity activity) {
        return activity.theme;
    }

    public static MutableBoolean getSuppressFlag(CallThemesDetailsActivity activity) {
        return activity.suppressFlag;
    }

    public static LinearLayout getThemeActions(CallThemesDetailsActivity activity) {
        return activity.themeActions;
    }

    public static ImageView getThemeImage(CallThemesDetailsActivity activity) {
        return activity.themeImage;
    }
}
