/*
 * Shows the general settings screen. A placeholder holding a ViewStub is inflated first, and the
 * real layout is inflated and bound only once the fragment has been resumed. bindViews then wires
 * each settings button to its own activity, fills in the recording status and the storage ring,
 * builds the premium card and applies theme colors, in that order. The storage ring compares used
 * space or file count with the limit chosen in AppPreferences. The totals are cached in usedMemory
 * and usedFiles and refreshed when the storage screen returns. The premium card has a subscriber
 * form and a non-subscriber form, and each comes in a standard and a compact layout chosen by
 * screen height.
 */
package app.recording2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.billing.PremiumManager;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.CallMasterApp;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.AppSettings;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.premium.PremiumActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.settings.CallerIdSettingsActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.settings.DialerSettingsActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.settings.MemorySettingsActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.settings.PinSettingsActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.settings.RecordingSettingsActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.widget.ProgressWheel;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.widget.ShadowLayout;

import androidx.core.content.ContextCompat;

import app.calls.CrashReporter;

import java.io.File;
import java.util.Locale;

import logging.Logger;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import app.call.AppUtils;
import app.call.PositionedCrop;

/**
 * Keeps the bound views in fields so the update and theming methods can run again after binding.
 * Each of those methods checks the fields it touches for null.
 */
public class GeneralSettingsFragment extends Fragment {

    /**
     * Placeholder view whose layout resource is set to the real settings layout. It is inflated in
     * onCreateView or in onResume, whichever first sees the fragment resumed and the view unbound.
     */
    public ViewStub viewStub;

    /**
     * Every view field below stays null until bindViews or setPremiumCard looks it up, which is
     * why each update and theming method null-checks before use.
     */
    public TextView storageTitle;
    public TextView storageSubtitle;
    public TextView settingsTitle;
    public TextView settingsSubtitle;
    public TextView pinTitle;
    public TextView callerIdTitle;
    public TextView contactTitle;
    public TextView premiumMessage1;
    public TextView premiumMessage1Small;
    public TextView premiumMessage2;
    public TextView premiumMessage2Small;
    public TextView dialerSettingsTitle;
    public TextView premiumVersionTitle;
    public TextView recordingTitle;
    public TextView recordingSubtitle;
    public ProgressWheel storageProgressWheel;
    public LinearLayout container;
    public LinearLayout pinButton;
    public LinearLayout callerIdButton;
    public LinearLayout contactButton;
    public LinearLayout dialerSettingsButton;
    public ShadowLayout storageSl;
    public ShadowLayout pinSl;
    public ShadowLayout callerIdSl;
    public ShadowLayout contactSl;
    public ShadowLayout premiumContainerSl;
    public ShadowLayout premiumContainerSlSmall;
    public ShadowLayout dialerSettingsSl;
    public ShadowLayout premiumDiamondSl;
    public ShadowLayout premiumDiamondSlSmall;
    public ShadowLayout recordingSl;
    public RelativeLayout premiumContainer;
    public RelativeLayout premiumContainerSmall;
    public RelativeLayout storageButton;
    public RelativeLayout premiumDiamondLayout;
    public RelativeLayout premiumDiamondLayoutSmall;
    public RelativeLayout recordingButton;
    public View contentView;
    public FrameLayout premiumParent;
    public FrameLayout premiumParentSmall;
    /**
     * resumed becomes true on the first onResume and is never cleared. viewBound is set by
     * hideStubProgress and cleared in onCreateView and onDetach.
     */
    public Boolean resumed = false;
    public Boolean viewBound = false;
    /**
     * Total size in bytes of the recording files, taken from the last scan or from the storage
     * screen's result. A value of -1 means unknown and forces a rescan in updateStorageUsage.
     */
    public long usedMemory;
    /**
     * Number of recording files, taken from the last scan or from the storage screen's result. A
     * value of -1 likewise forces a rescan.
     */
    public int usedFiles;

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment.
     */
    public GeneralSettingsFragment() {
    }

    /**
     * The recording screen is started through the host activity, so its result comes back to the
     * activity under code 10132 rather than through this fragment's own request.
     */
    public final View.OnClickListener recordingClick = view -> openRecordingSettings(view);

    private void openRecordingSettings(View view) {
        Intent intent = new Intent(getActivity(), RecordingSettingsActivity.class);
        getActivity().startActivityForResult(intent, 10132);

    }

    /**
     * Opens the storage screen and hands it the cached totals.
     */
    public final View.OnClickListener storageClick = view -> openMemorySettings(view);

    private void openMemorySettings(View view) {
        Intent intent = new Intent(getActivity(), MemorySettingsActivity.class);
        // The cached totals travel as extras, and the storage screen may return updated ones under
        // the same keys. onActivityResult reads them back.
        intent.putExtra("USED_MEMORY", usedMemory);
        intent.putExtra("USED_FILES", usedFiles);
        // Started from the fragment itself, so onActivityResult here receives request 10131.
        startActivityForResult(intent, 10131);

    }

    /**
     * Opens the PIN screen without waiting for a result.
     */
    public final View.OnClickListener pinClick = view -> openPinSettings(view);

    private void openPinSettings(View view) {
        startActivity(new Intent(getActivity(), PinSettingsActivity.class));
    }

    public final View.OnClickListener callerIdClick = view -> openCallerIdSettings(view);

    private void openCallerIdSettings(View view) {
        Activity activity = getActivity();
        // When the fragment has no activity or the activity is closing, the tap is reported to
        // CrashReporter as an exception and otherwise ignored.
        if (activity == null || activity.isFinishing()){
            CrashReporter.recordException(new NullPointerException("Activity is null or finishing"));
            return;
        }

        Intent intent = new Intent(getActivity(), CallerIdSettingsActivity.class);
        // The result goes to the host activity under code 10134.
        activity.startActivityForResult(intent, 10134);
    }

    public final View.OnClickListener contactClick = view -> sendFeedbackEmail(view);

    /**
     * Builds a feedback email with the app name as subject. The body lists device, model, SDK
     * level and OS release, plus the app version when the package lookup succeeds, followed by two
     * blank lines for the user's message.
     */
    private void sendFeedbackEmail(View view) {
        try {
            Context context = CallMasterApp.getAppContext();
            PackageInfo info = null;
            try {
                // Flag 0 requests basic package info; only the version name is read from it.
                info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            } catch (PackageManager.NameNotFoundException e) {
                // A failed lookup leaves info null, so only the AppVer line is dropped from the
                // body.
                Logger.error(e);
            }

            String appName = getString(R.string.in_app_name);
            String text = "App: " + appName
                    + "\ndevice:" + Build.DEVICE
                    + "\nmodel :" + Build.MODEL
                    + "\nSDK   :" + Build.VERSION.SDK_INT
                    + "\nOSVer :" + Build.VERSION.RELEASE;
            if (info != null) {
                text += "\nAppVer:" + info.versionName;
            }
            text += "\n\n";

            // The ACTION_SENDTO mailto: intent becomes the selector of the ACTION_SEND intent. The
            // chooser then offers apps that handle mailto links, while the extras still carry
            // recipient, subject and body.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:"));

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, appName);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.setSelector(emailIntent);

            // Wraps the send intent in a chooser titled with the send_email string.
            startActivity(Intent.createChooser(intent, getString(R.string.send_email)));
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public final View.OnClickListener dialerSettingsClick = view -> openDialerSettings(view);

    private void openDialerSettings(View view) {
        Intent intent = new Intent(getActivity(), DialerSettingsActivity.class);
        // Started through the host activity, so the result arrives there under code 10133.
        getActivity().startActivityForResult(intent, 10133);
    }

    /**
     * Opens the store's subscription management page in a new task. It backs the unsubscribe
     * button of the cards built in updatePremiumDiamond.
     */
    private void openSubscriptionsFromPremium(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Same target as openSubscriptionsFromPremium; setPremiumCard wires it to the unsubscribe
     * button.
     */
    private void openSubscriptionsFromSettings(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Takes the owning activity explicitly and never reads the view argument. The result arrives
     * in owner's onActivityResult under 10171, the same code openPremiumFromCard uses.
     */
    public static void openPremiumFromReminder(Activity owner, View view) {
        Intent intent = new Intent(owner, PremiumActivity.class);
        owner.startActivityForResult(intent, 10171);
    }

    /**
     * The standard reminder card uses this entry point and the compact one uses
     * openPremiumFromReminder; both launch PremiumActivity with 10171.
     */
    public static void openPremiumFromCard(Activity owner, View view) {
        Intent intent = new Intent(owner, PremiumActivity.class);
        owner.startActivityForResult(intent, 10171);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only the light placeholder. attachToRoot is false because the fragment manager
        // adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_view_stub, container, false);
        viewStub = view.findViewById(R.id.fragmentViewStub);
        // Reset because a new placeholder view starts unbound, even when the fragment object
        // survives a view recreation.
        viewBound = false;
        // The layout must be set before inflate, whichever of the two paths inflates it.
        viewStub.setLayoutResource(R.layout.general_settings_fragment_new);
        // The real layout is inflated lazily, once the fragment has been resumed
        if (resumed && !viewBound) {
            // Taken when the view is created after an earlier resume. hideStubProgress marks the
            // view bound, so the following onResume skips a second inflation.
            View inflated = viewStub.inflate();
            bindViews(inflated);
            hideStubProgress(view);
        } else {
            // Until the real layout is inflated, the placeholder background takes the theme's
            // background color.
            View stubBackground = view.findViewById(R.id.stub_background);
            if (stubBackground != null) {
                stubBackground.setBackgroundColor(AppSettings.getBackgroundColor(CallMasterApp.getAppContext()));
            }
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the next created view gets bound again.
        viewBound = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before the check, so any later onCreateView inflates at once instead of waiting.
        resumed = true;
        // viewStub is null until onCreateView has run. viewBound stops a second inflation when
        // onCreateView already did it.
        if (viewStub != null && !viewBound) {
            View inflated = viewStub.inflate();
            bindViews(inflated);
            hideStubProgress(getView());
        }
    }

    /**
     * Marks the view bound even when view is null, then hides the inflateProgressbar spinner if
     * the placeholder has one.
     */
    public void hideStubProgress(View view) {
        viewBound = true;
        if (view != null) {
            ProgressBar inflateProgressbar = view.findViewById(R.id.inflateProgressbar);
            if (inflateProgressbar != null) {
                inflateProgressbar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Formats message 1 with the price from PremiumManager when its singleton exists. Otherwise it
     * falls back to the message string without a price.
     */
    public final String premiumReminderText() {
        String premiumReminderText;
        if (PremiumManager.getInstance() != null) {
            premiumReminderText = getString(R.string.premium_reminder_message_1, PremiumManager.getInstance().getFormattedPrice());
        } else {
            premiumReminderText = getString(R.string.premium_reminder_message_1_fallback);
        }
        return premiumReminderText;
    }

    /**
     * Order matters here. Each group's fields are looked up before the call that fills them:
     * updateRecordingStatus, updateStorageUsage, and setPremiumCard, which needs contentView and
     * both parents. applyThemeColors runs last so it finds every title, button and shadow view.
     */
    public final void bindViews(View view) {
        FragmentActivity activity = getActivity();

        // Stored first because setPremiumCard and updatePremiumDiamond search the inflated cards
        // through contentView and do nothing while it is null.
        contentView = view;

        recordingButton = view.findViewById(R.id.btn_recording);
        recordingButton.setOnClickListener(recordingClick);
        recordingTitle = view.findViewById(R.id.btn_recording_title);
        recordingSubtitle = view.findViewById(R.id.btn_recording_subtitle);
        updateRecordingStatus(activity);
        storageButton = view.findViewById(R.id.btn_storage);
        storageButton.setOnClickListener(storageClick);
        storageTitle = view.findViewById(R.id.btn_storage_title);
        storageSubtitle = view.findViewById(R.id.btn_storage_subtitle);
        storageProgressWheel = view.findViewById(R.id.progress_wheel_storage);
        // true forces a fresh scan of the recording files regardless of the cached totals.
        updateStorageUsage(true);
        pinButton = view.findViewById(R.id.btn_pin);
        pinButton.setOnClickListener(pinClick);
        pinTitle = view.findViewById(R.id.btn_pin_title);
        callerIdButton = view.findViewById(R.id.btn_caller_id);
        callerIdButton.setOnClickListener(callerIdClick);
        callerIdTitle = view.findViewById(R.id.btn_caller_id_title);
        contactButton = view.findViewById(R.id.btn_contact);
        contactButton.setOnClickListener(contactClick);
        contactTitle = view.findViewById(R.id.btn_contact_title);
        container = view.findViewById(R.id.container);
        settingsTitle = view.findViewById(R.id.settings_title);
        settingsSubtitle = view.findViewById(R.id.settings_subtitle);
        premiumParent = view.findViewById(R.id.premium_container_layout_parent);
        premiumParentSmall = view.findViewById(R.id.premium_container_layout_parent_small_screen);
        setPremiumCard(activity);
        dialerSettingsButton = view.findViewById(R.id.btn_dialer_settings);
        dialerSettingsButton.setOnClickListener(dialerSettingsClick);
        dialerSettingsTitle = view.findViewById(R.id.btn_dialer_settings_title);

        recordingSl = view.findViewById(R.id.btn_recording_sl);
        storageSl = view.findViewById(R.id.btn_storage_sl);
        pinSl = view.findViewById(R.id.btn_pin_sl);
        callerIdSl = view.findViewById(R.id.btn_caller_id_sl);
        contactSl = view.findViewById(R.id.btn_contact_sl);
        dialerSettingsSl = view.findViewById(R.id.btn_dialer_settings_sl);

        ImageView dataIcon = view.findViewById(R.id.btn_storage_icon);
        boolean isRightToLeft = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
        // In right-to-left locales the storage icon is aligned to the end of its bounds instead of
        // the start.
        dataIcon.setScaleType(isRightToLeft != false ? ImageView.ScaleType.FIT_END : ImageView.ScaleType.FIT_START);

        applyThemeColors();
    }

    /**
     * Rebuilds the card only for subscribers and leaves non-subscriber cards unchanged. It matches
     * the subscriber branch of setPremiumCard, except that each parent is made visible after
     * inflating and the unsubscribe button uses openSubscriptionsFromPremium.
     */
    public void updatePremiumDiamond(Activity activity) {
        if (contentView != null) {
            if (premiumParent != null && premiumParentSmall != null) {
                boolean premiumSubscription = AppPreferences.getInstance(activity).isPremiumSubscription();
                if (premiumSubscription) {
                    // Screens shorter than 673dp get the compact card layout
                    boolean smallScreen = AppUtils.getScreenSizeDp(activity).y < 673;
                    if (smallScreen) {
                        premiumParent.setVisibility(View.GONE);
                        // Cleared before inflating so repeated calls do not stack duplicate cards
                        // in the parent.
                        premiumParentSmall.removeAllViews();
                        LayoutInflater li = LayoutInflater.from(activity);
                        li.inflate(R.layout.premium_diamond_small, premiumParentSmall);
                        // Found through contentView, which contains premiumParentSmall, after the
                        // inflate has attached the card.
                        premiumDiamondSlSmall = contentView.findViewById(R.id.premium_diamond_layout_sl_small_screen);
                        premiumDiamondLayoutSmall = contentView.findViewById(R.id.premium_diamond_layout_small_screen);
                        ImageView diamondBg = contentView.findViewById(R.id.premium_diamond_image_bg_small_screen);

                        boolean isRightToLeft = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
                        // Horizontal factor 0.2 in right-to-left locales and 0.8 otherwise, passed
                        // to PositionedCrop with 0.5 vertically. RoundedCorners then rounds the
                        // image to the settings button radius in pixels.
                        float focusX = isRightToLeft ? 0.2f : 0.8f;

                        RequestOptions options = new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                .transform(new PositionedCrop(activity, focusX, 0.5f),
                                        new RoundedCorners((int) AppUtils.getDimensionPx(getResources(), R.dimen.settings_button_radius)));
                        // Glide.with(activity) ties the image request to the activity's lifecycle.
                        Glide.with(activity)
                                .load(R.drawable.premium_version_card_stars)
                                .apply(options)
                                .into(diamondBg);
                        premiumParentSmall.setVisibility(View.VISIBLE);
                    } else {
                        premiumParentSmall.setVisibility(View.GONE);
                        premiumParent.removeAllViews();
                        LayoutInflater li = LayoutInflater.from(activity);
                        li.inflate(R.layout.premium_diamond_std, premiumParent);
                        premiumDiamondSl = contentView.findViewById(R.id.premium_diamond_layout_sl);
                        premiumDiamondLayout = contentView.findViewById(R.id.premium_diamond_layout);
                        premiumParent.setVisibility(View.VISIBLE);
                    }
                    // Both card layouts use the same ids for the title and unsubscribe button, so
                    // one lookup serves either branch.
                    premiumVersionTitle = contentView.findViewById(R.id.premium_version_title);
                    Button unsubscribe = contentView.findViewById(R.id.premium_button_unsubscribe);
                    unsubscribe.setOnClickListener(v -> openSubscriptionsFromPremium(v));
                    // Applies colors and backgrounds to whichever diamond fields the branch just
                    // found.
                    applyCardTheme();
                }
            }
        }
    }

    /**
     * Shows enabled or disabled from the record-calls preference, and does nothing before the
     * subtitle has been bound.
     */
    public void updateRecordingStatus(Context context) {
        if (recordingSubtitle != null) {
            boolean isRecordCalls = AppPreferences.getInstance(context).isRecordCalls();
            recordingSubtitle.setText(isRecordCalls ? R.string.enabled : R.string.disabled);
        }
    }


    /**
     * Sets the storage subtitle to describe the active limit and feeds setStorageProgress a
     * fraction plus an overflow flag. uiInit true forces a rescan of the recording folder; false
     * reuses the cached totals unless either one is -1.
     */
    public void updateStorageUsage(boolean uiInit) {
        if (storageSubtitle == null) {
            return;
        }
        try {
            boolean overflow = false;
            // Either total can be -1 after onActivityResult reads a result that lacks the extra.
            if (uiInit || (usedMemory == -1 || usedFiles == -1)) {
                String path = AppPreferences.getInstance(getActivity()).getDefaultLocation();
                RecordingCleaner cleaner = new RecordingCleaner(path, getActivity());
                // Reset before summing so a rescan never adds to an old total.
                usedMemory = 0;
                File[] files = cleaner.listRecordingFiles();

                if (files != null) {
                    // Sum of File.length over the listed files; for example, files of 1, 2 and 5
                    // MB give about 8 MB in bytes.
                    for (File f : files) {
                        usedMemory += f.length();
                    }
                }

                // A null listing and an empty listing both count as 0 files.
                if (files != null && files.length > 0) {
                    usedFiles = files.length;
                } else {
                    usedFiles = 0;
                }
            }

            boolean isMemoryLimit = AppPreferences.getInstance(getActivity()).isUseMemoryLimit();
            int type = AppPreferences.getInstance(getActivity()).getMemoryLimitType();
            // These defaults give 0/1 = 0. The overflow branches never change them, so an overflow
            // passes fullPercent 0 to setStorageProgress.
            float maxLimit = 1.0f;
            float currentLimit = 0;
            // With no limit, the ring compares used space with used plus free space: 200 MB used
            // and 800 MB free give 0.2.
            if (!isMemoryLimit) {
                long storageFreeSpace = AppUtils.getAvailableStorage();
                storageSubtitle.setText(R.string.no_limit);
                maxLimit = storageFreeSpace + usedMemory;
                currentLimit = usedMemory;
            } else {
                // 3: limit by file age, 1: limit by file count, otherwise: limit by used space
                if (type == 3) {
                    long storageFreeSpace = AppUtils.getAvailableStorage();
                    int dateLimitOption = AppPreferences.getInstance(getActivity()).getFileDateLimitOption();
                    Resources resources = getResources();

                    int[] daysArray = resources.getIntArray(R.array.day_array);
                    // The saved option indexes day_array. An index outside the array throws and
                    // ends in the catch below.
                    int countDays = daysArray[dateLimitOption];
                    String maxFileAge = getString(R.string.max_file_age, countDays);

                    storageSubtitle.setText(maxFileAge);

                    // The age limit appears only in the subtitle; the ring uses the same
                    // used-versus-free ratio as the no-limit case.
                    maxLimit = storageFreeSpace + usedMemory;
                    currentLimit = usedMemory;
                } else if (type == 1) {
                    Resources resources = getResources();
                    int spaceLimitOption = AppPreferences.getInstance(getActivity()).getFileNumberLimitOption();
                    int[] fileNumArray = resources.getIntArray(R.array.file_num_array);
                    int maxFile = fileNumArray[spaceLimitOption];
                    String limitLabel = getString(R.string.limited_to_files, maxFile);
                    storageSubtitle.setText(limitLabel);

                    // 30 files against a limit of 100 give 0.3, while 120 files exceed it and set
                    // overflow.
                    if (usedFiles <= maxFile) {
                        maxLimit = maxFile;
                        currentLimit = usedFiles;
                    } else {
                        overflow = true;
                    }
                } else {
                    Resources resources = getResources();
                    int spaceLimitOption = AppPreferences.getInstance(getActivity()).getFileSizeLimitOption();

                    String[] spaceLimitArrayMb = resources.getStringArray(R.array.space_array_mb);
                    // space_array_mb supplies the label and space_array_b the byte limit, both
                    // read at the same index, so the two arrays must stay parallel.
                    int[] spaceLimitArray = resources.getIntArray(R.array.space_array_b);
                    String limitedToSpace = getString(R.string.limited_to_space, spaceLimitArrayMb[spaceLimitOption]);
                    storageSubtitle.setText(limitedToSpace);
                    int maxSpace = spaceLimitArray[spaceLimitOption];

                    // Compares bytes with bytes: 50 MB used against a 100 MB limit gives 0.5.
                    if (usedMemory <= maxSpace) {
                        maxLimit = maxSpace;
                        currentLimit = usedMemory;
                    } else {
                        overflow = true;
                    }
                }
            }

            // A fraction, not a percentage; setStorageProgress scales it by 100 for the text and
            // by 360 for the sweep.
            float fullPercent = currentLimit / maxLimit;
            setStorageProgress(fullPercent, overflow);
        } catch (Exception e) {
            // Failures such as an out-of-range preference index are logged, and the ring keeps its
            // previous state.
            Logger.error(e);
        }

    }

    /**
     * Expects fullPercent as a fraction from 0 to 1. For example, 0.375 shows 37% because the cast
     * truncates, and it sweeps (int)(0.375*360) = 135. On overflow the bar and rim switch to the
     * full color and the text is forced to 100%, but the sweep still follows fullPercent.
     */
    public final void setStorageProgress(float fullPercent, boolean overflow) {
        if (storageProgressWheel == null) {
            return;
        }
        int percentValue = (int) (fullPercent * 100);
        if (overflow) {
            storageProgressWheel.setBarColor(ContextCompat.getColor(getActivity(), R.color.storage_capacity_progress_full));
            storageProgressWheel.setRimColor(ContextCompat.getColor(getActivity(), R.color.storage_capacity_progress_full));
            percentValue = 100;
        } else {
            storageProgressWheel.setBarColor(ContextCompat.getColor(getActivity(), R.color.call_history_blue));
            storageProgressWheel.setRimColor(ContextCompat.getColor(getActivity(), R.color.general_settings_progress_wheel_rim));
        }

        storageProgressWheel.setText(percentValue + "%");
        storageProgressWheel.setProgress((int) (fullPercent * 360));
        // Forces a redraw so the new colors, text and progress appear together.
        storageProgressWheel.invalidate();
    }

    /**
     * Copies premiumReminderText into whichever reminder variants have been bound; calling it
     * again picks up the current price.
     */
    public void updatePremiumMessages() {
        if (premiumMessage1 != null) {
            premiumMessage1.setText(premiumReminderText());
        }
        if (premiumMessage1Small != null) {
            premiumMessage1Small.setText(premiumReminderText());
        }
    }

    /**
     * Chooses among four cards: subscriber or not, compact below 673 dp of screen height, standard
     * otherwise. Each branch empties its parent, inflates the card, hides the other parent, finds
     * the card's views through contentView and wires its button. applyCardTheme then styles
     * whatever was found.
     */
    public void setPremiumCard(Activity activity) {
        if (contentView != null) {
            if (premiumParent != null && premiumParentSmall != null) {
                // Height in dp, kept as a float so it also serves the scaling ratio below.
                float screenHeight = AppUtils.getScreenSizeDp(activity).y;
                Logger.debug("setPremiumCard - screenHeightDp: %s", screenHeight);
                boolean premiumSubscription = AppPreferences.getInstance(activity).isPremiumSubscription();
                if (premiumSubscription) {
                    if (screenHeight < 673) {
                        premiumParent.setVisibility(View.GONE);
                        premiumParentSmall.removeAllViews();
                        premiumParentSmall.setVisibility(View.VISIBLE);
                        LayoutInflater li = LayoutInflater.from(activity);
                        li.inflate(R.layout.premium_diamond_small, premiumParentSmall);
                        premiumDiamondSlSmall = contentView.findViewById(R.id.premium_diamond_layout_sl_small_screen);
                        premiumDiamondLayoutSmall = contentView.findViewById(R.id.premium_diamond_layout_small_screen);
                        ImageView diamondBg = contentView.findViewById(R.id.premium_diamond_image_bg_small_screen);

                        boolean isRightToLeft = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
                        float focusX = isRightToLeft ? 0.2f : 0.8f;

                        RequestOptions options = new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                .transform(new PositionedCrop(activity, focusX, 0.5f),
                                        new RoundedCorners((int) AppUtils.getDimensionPx(getResources(), R.dimen.settings_button_radius)));
                        Glide.with(activity)
                                .load(R.drawable.premium_version_card_stars)
                                .apply(options)
                                .into(diamondBg);
                    } else {
                        premiumParentSmall.setVisibility(View.GONE);
                        premiumParent.removeAllViews();
                        premiumParent.setVisibility(View.VISIBLE);
                        LayoutInflater li = LayoutInflater.from(activity);
                        li.inflate(R.layout.premium_diamond_std, premiumParent);
                        premiumDiamondSl = contentView.findViewById(R.id.premium_diamond_layout_sl);
                        premiumDiamondLayout = contentView.findViewById(R.id.premium_diamond_layout);
                    }
                    premiumVersionTitle = contentView.findViewById(R.id.premium_version_title);
                    Button unsubscribe = contentView.findViewById(R.id.premium_button_unsubscribe);
                    // The unsubscribe button opens the subscription management page.
                    unsubscribe.setOnClickListener(v -> openSubscriptionsFromSettings(v));
                } else {
                    // Non-subscribers get the reminder card that leads to PremiumActivity.
                    if (screenHeight < 673) {
                        premiumParentSmall.removeAllViews();
                        LayoutInflater li = LayoutInflater.from(activity);
                        li.inflate(R.layout.premium_layout_small, premiumParentSmall);
                        premiumParent.setVisibility(View.GONE);

                        Resources resources = getResources();
                        ImageView premiumBg = contentView.findViewById(R.id.premium_image_bg_small_screen);
                        RequestOptions options = new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                .transform(new CenterCrop(),
                                        new RoundedCorners((int) AppUtils.getDimensionPx(resources, R.dimen.settings_button_radius)));
                        Glide.with(activity)
                                .load(R.drawable.premium_reminder_card_stars)
                                .apply(options)
                                .into(premiumBg);
                        premiumContainerSmall = contentView.findViewById(R.id.premium_container_layout_small_screen);


                        premiumMessage1Small = contentView.findViewById(R.id.premium_message_1_small_screen);
                        // Called right after premiumMessage1Small is found, so the compact
                        // reminder receives its priced text.
                        updatePremiumMessages();
                        premiumMessage2Small = contentView.findViewById(R.id.premium_message_2_small_screen);
                        Button startPremiumBtnBtn = contentView.findViewById(R.id.premium_button_start_small_screen);

                        // Scale margins and text sizes down to the actual screen height
                        float ratio = screenHeight / 673;
                        // For a 600 dp screen the ratio is 600/673, about 0.89, so a 20 px margin
                        // becomes (int)17.8 = 17 px. Text sizes are truncated to whole pixels the
                        // same way.
                        int topMarginMessage = (int) (AppUtils.getDimensionPx(resources, R.dimen.premium_reminder_message_margin_top) * ratio);
                        int topMarginButton = (int) (AppUtils.getDimensionPx(resources, R.dimen.premium_reminder_button_margin_top) * ratio);
                        int textSize1 = (int) (AppUtils.getDimensionPx(resources, R.dimen.premium_reminder_message_1_text) * ratio);
                        int textSize2 = (int) (AppUtils.getDimensionPx(resources, R.dimen.premium_reminder_message_2_text) * ratio);

                        ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) premiumMessage1Small.getLayoutParams();
                        // Only the top margin changes; start, end and bottom margins are kept.
                        mp.setMargins(mp.getMarginStart(), topMarginMessage, mp.getMarginEnd(), mp.bottomMargin);
                        premiumMessage1Small.requestLayout();

                        mp = (ViewGroup.MarginLayoutParams) premiumMessage2Small.getLayoutParams();
                        mp.setMargins(mp.getMarginStart(), topMarginMessage, mp.getMarginEnd(), mp.bottomMargin);
                        premiumMessage2Small.requestLayout();

                        mp = (ViewGroup.MarginLayoutParams) startPremiumBtnBtn.getLayoutParams();
                        // The button gets the scaled margin both above and below.
                        mp.setMargins(mp.getMarginStart(), topMarginButton, mp.getMarginEnd(), topMarginButton);
                        startPremiumBtnBtn.requestLayout();

                        // Sizes are given in pixels because getDimensionPx has already converted
                        // them.
                        premiumMessage1Small.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize1);
                        premiumMessage2Small.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2);

                        // The lambda captures the activity passed into setPremiumCard, not a later
                        // getActivity().
                        startPremiumBtnBtn.setOnClickListener(view -> openPremiumFromReminder(activity, view));
                        premiumContainerSlSmall = contentView.findViewById(R.id.premium_container_layout_sl_small_screen);
                        premiumParentSmall.setVisibility(View.VISIBLE);
                    } else {
                        premiumParent.removeAllViews();
                        LayoutInflater li = LayoutInflater.from(activity);
                        li.inflate(R.layout.premium_layout_std, premiumParent);
                        premiumParentSmall.setVisibility(View.GONE);
                        premiumContainer = contentView.findViewById(R.id.premium_container_layout);
                        premiumMessage1 = contentView.findViewById(R.id.premium_message_1);
                        // Filled as soon as premiumMessage1 is found, so the standard reminder
                        // shows the priced text.
                        updatePremiumMessages();
                        premiumMessage2 = contentView.findViewById(R.id.premium_message_2);
                        Button startPremiumBtnBtn = contentView.findViewById(R.id.premium_button_start);
                        startPremiumBtnBtn.setOnClickListener(view -> openPremiumFromCard(activity, view));
                        premiumContainerSl = contentView.findViewById(R.id.premium_container_layout_sl);
                        premiumParent.setVisibility(View.VISIBLE);
                    }
                }
                // Runs after every branch, once the new card's fields are set.
                applyCardTheme();
            }

        }
    }

    /**
     * Returns early when the fragment is not added or its activity is missing or finishing,
     * because colors and drawables are resolved from the activity.
     */
    public void applyCardTheme() {
        Activity activity = getActivity();
        if (!isAdded() || activity == null || activity.isFinishing()) {
            return;
        }
        int shadowColor = AppSettings.getShadowColor(activity);
        // The subscription state decides which set of card fields is styled; fields from the other
        // card form are left untouched.
        boolean premiumSubscription = AppPreferences.getInstance(activity).isPremiumSubscription();
        if (premiumSubscription) {
            if (premiumVersionTitle != null) {
                premiumVersionTitle.setTextColor(ContextCompat.getColor(activity, R.color.premium_version_card_text));
            }
            if (premiumDiamondSl != null) {
                premiumDiamondSl.setShadowColor(shadowColor);
                premiumDiamondSl.invalidateShadow();
            }
            if (premiumDiamondSlSmall != null) {
                premiumDiamondSlSmall.setShadowColor(shadowColor);
                premiumDiamondSlSmall.invalidateShadow();
            }
            if (premiumDiamondLayout != null) {
                premiumDiamondLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.premium_version_card));
            }
            if (premiumDiamondLayoutSmall != null) {
                premiumDiamondLayoutSmall.setBackground(ContextCompat.getDrawable(activity, R.drawable.premium_version_card_bg));
            }
        } else {
            int textColor = AppSettings.getSurfaceColor(activity);
            if (premiumMessage1 != null) {
                premiumMessage1.setTextColor(textColor);
            }
            if (premiumMessage1Small != null) {
                premiumMessage1Small.setTextColor(textColor);
            }
            if (premiumMessage2 != null) {
                premiumMessage2.setTextColor(textColor);
            }
            if (premiumMessage2Small != null) {
                premiumMessage2Small.setTextColor(textColor);
            }
            if (premiumContainerSl != null) {
                premiumContainerSl.setShadowColor(shadowColor);
                premiumContainerSl.invalidateShadow();
            }
            if (premiumContainerSlSmall != null) {
                premiumContainerSlSmall.setShadowColor(shadowColor);
                premiumContainerSlSmall.invalidateShadow();
            }
            int selectedTheme = AppSettings.getThemeMode(activity);
            int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            // Theme 1 is dark; theme 0 follows the system night mode
            if (selectedTheme == 1 || (selectedTheme == 0 && (currentNightMode == Configuration.UI_MODE_NIGHT_YES))) {
                if (premiumContainer != null) {
                    premiumContainer.setBackground(ContextCompat.getDrawable(activity, R.drawable.theme_dark_premium_reminder_card));
                }
                if (premiumContainerSmall != null) {
                    premiumContainerSmall.setBackground(ContextCompat.getDrawable(activity, R.drawable.theme_dark_call_history_type_popup_bg));
                }
            } else {
                // Any other theme value falls back to the light drawables.
                if (premiumContainer != null) {
                    premiumContainer.setBackground(ContextCompat.getDrawable(activity, R.drawable.theme_light_premium_reminder_card));
                }
                if (premiumContainerSmall != null) {
                    premiumContainerSmall.setBackground(ContextCompat.getDrawable(activity, R.drawable.recording_settings_gain_bg));
                }
            }
        }

    }

    /**
     * Paints the main screen from AppSettings colors: the background, titles, subtitle, ring text
     * and every button shadow. It then picks dark or light button selectors by theme mode. Each
     * view is null-checked, so views not yet bound are simply skipped.
     */
    public void applyThemeColors() {
        Activity activity = getActivity();
        if (!isAdded() || activity == null || activity.isFinishing()) {
            return;
        }
        int toolbarColor = AppSettings.getBackgroundColor(activity);
        int primaryTextColor = AppSettings.getSurfaceColor(activity);
        int primarySubTextColor = AppSettings.getOverlayTextColor(activity);
        int shadowColor = AppSettings.getShadowColor(activity);
        if (container != null) {
            container.setBackgroundColor(toolbarColor);
        }
        if (settingsTitle != null) {
            settingsTitle.setTextColor(primaryTextColor);
        }
        if (settingsSubtitle != null) {
            settingsSubtitle.setTextColor(primarySubTextColor);
        }

        if (recordingTitle != null) {
            recordingTitle.setTextColor(primaryTextColor);
        }
        if (storageTitle != null) {
            storageTitle.setTextColor(primaryTextColor);
        }
        if (storageProgressWheel != null) {
            storageProgressWheel.setTextColor(primaryTextColor);
            // The ring draws its own text, so it is invalidated after the color change.
            storageProgressWheel.invalidate();
        }
        if (pinTitle != null) {
            pinTitle.setTextColor(primaryTextColor);
        }
        if (callerIdTitle != null) {
            callerIdTitle.setTextColor(primaryTextColor);
        }
        if (contactTitle != null) {
            contactTitle.setTextColor(primaryTextColor);
        }
        if (dialerSettingsTitle != null) {
            dialerSettingsTitle.setTextColor(primaryTextColor);
        }
        if (recordingSl != null) {
            recordingSl.setShadowColor(shadowColor);
            recordingSl.invalidateShadow();
        }
        if (storageSl != null) {
            storageSl.setShadowColor(shadowColor);
            storageSl.invalidateShadow();
        }
        if (pinSl != null) {
            pinSl.setShadowColor(shadowColor);
            pinSl.invalidateShadow();
        }
        if (callerIdSl != null) {
            callerIdSl.setShadowColor(shadowColor);
            callerIdSl.invalidateShadow();
        }
        if (contactSl != null) {
            contactSl.setShadowColor(shadowColor);
            contactSl.invalidateShadow();
        }
        if (dialerSettingsSl != null) {
            dialerSettingsSl.setShadowColor(shadowColor);
            dialerSettingsSl.invalidateShadow();
        }

        int selectedTheme = AppSettings.getThemeMode(activity);
        int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // Theme 1 is dark; theme 0 follows the system night mode
        if (selectedTheme == 1 || (selectedTheme == 0 && (currentNightMode == Configuration.UI_MODE_NIGHT_YES))) {
            if (recordingButton != null) {
                recordingButton.setBackgroundResource(R.drawable.general_settings_button_selector3);
            }
            if (storageButton != null) {
                storageButton.setBackgroundResource(R.drawable.general_settings_button_selector3);
            }
            if (pinButton != null) {
                pinButton.setBackgroundResource(R.drawable.general_settings_button_selector3);
            }
            if (callerIdButton != null) {
                callerIdButton.setBackgroundResource(R.drawable.general_settings_button_selector3);
            }
            if (contactButton != null) {
                contactButton.setBackgroundResource(R.drawable.general_settings_button_selector3);
            }
            if (dialerSettingsButton != null) {
                dialerSettingsButton.setBackgroundResource(R.drawable.general_settings_button_selector3);
            }
        } else {
            if (recordingButton != null) {
                recordingButton.setBackgroundResource(R.drawable.general_settings_big_btn_selector2);
            }
            if (storageButton != null) {
                storageButton.setBackgroundResource(R.drawable.general_settings_big_btn_selector2);
            }
            if (pinButton != null) {
                pinButton.setBackgroundResource(R.drawable.general_settings_big_btn_selector2);
            }
            if (callerIdButton != null) {
                callerIdButton.setBackgroundResource(R.drawable.general_settings_big_btn_selector2);
            }
            if (contactButton != null) {
                contactButton.setBackgroundResource(R.drawable.general_settings_big_btn_selector2);
            }
            if (dialerSettingsButton != null) {
                dialerSettingsButton.setBackgroundResource(R.drawable.general_settings_big_btn_selector2);
            }
        }
    }

    /**
     * Only request 10131 is handled here, since the storage screen is the one started through this
     * fragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 10131) {
            // Keep the pre used number of files & memory in case user cancels the activity.
            if (resultCode == Activity.RESULT_OK) {
                // A missing extra stores -1, which makes the following updateStorageUsage rescan.
                if (data != null) {
                    usedMemory = data.getLongExtra("USED_MEMORY", -1);
                    usedFiles = data.getIntExtra("USED_FILES", -1);
                }
            }
            // Called whatever the result code, so a cancel still refreshes the subtitle and ring
            // from the kept totals without a rescan.
            updateStorageUsage(false);
        }
    }
}
