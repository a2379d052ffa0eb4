/*
 * Runs the onboarding wizard: a ViewPager of WizardPage fragments whose adapter depends on a
 * WizardType, plus back and continue buttons that the pages configure through setActions. onCreate
 * takes the type from the intent extra, or stores DIALER_ORGANIC as the default, then waits for
 * the first global layout to show page 0. Continue asks the current page to confirm, and the page
 * moves the wizard on through onResult or onFixClicked. onPageSelected then makes the new page
 * current. On the last page, completeWizard shows progress and posts finishOnboarding, which opens
 * MainActivity and closes the wizard. While still on page 0, the static handleCampaign can swap in
 * a campaign-specific adapter through instanceRef.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.wizard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.call.PackageGuard;
import app.call.ProgressDialogFragment;
import app.calls.CrashReporter;
import app.calls.PinLockUtils;
import logging.Logger;
import app.recording2.AppPreferences;
import app.wizard.FivePageWizardAdapter;
import app.wizard.FivePageWizardAdapterExtra;
import app.wizard.FourPageWizardAdapter;
import app.wizard.FourPageWizardAdapterAlt;
import app.wizard.FourPageWizardAdapterNoticeFirst;
import app.wizard.FourPageWizardAdapterPlain;
import app.wizard.FullSetupPagerAdapter;
import app.wizard.ExtendedPagerAdapter;
import app.wizard.OverlayPagerAdapter;
import app.wizard.OverlayPermissionPagerAdapter;
import app.wizard.PageNavigation;
import app.wizard.PrivacyPagerAdapter;
import app.wizard.SetupPagerAdapter;
import app.wizard.ShortSetupPagerAdapter;
import app.wizard.TwoPageWizardAdapter;
import app.wizard.WizardListener;
import app.wizard.WizardPage;

import com.calldorado.ads.adsapi.AdsAPI;
import com.pixelcan.inkpageindicator.InkPageIndicator;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.MainActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.PinEntryActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex.ThemeManager;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.CallLogPrefs;

import java.lang.ref.WeakReference;

public class WizardActivity extends AppCompatActivity implements WizardListener, ViewPager.OnPageChangeListener {


    /**
     * The value is a WizardType, stored as a Serializable by start and read back with
     * getSerializable in onCreate.
     */
    public static String EXTRA_WIZARD_TYPE = "wizard_extra_type";

    /**
     * Substrings looked for in a lowercased campaign name. Since "extendeddialer" contains
     * "dialer", handleCampaign must test EXTENDED_DIALER_KEY first.
     */
    public static String DIALER_KEY = "dialer";
    public static String CALLERID_KEY = "callerid";
    public static String CALL_SCREENS_KEY = "callscreens";

    public static String EXTENDED_DIALER_KEY = "extendeddialer";

    /**
     * Set in onCreate and held weakly, so the static campaign methods can reach the live wizard
     * without keeping a finished one in memory.
     */
    public static WeakReference<WizardActivity> instanceRef;

    public Button backButton;
    public Button continueButton;
    public CardView progressLayout;

    public ViewPager viewPager;
    public InkPageIndicator pageIndicator;
    /**
     * Every item must be a WizardPage fragment, because showCurrentPage and onPageNext cast to it.
     */
    public FragmentStatePagerAdapter pagerAdapter;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Index of the active page. onResult advances it and onPageSelected overwrites it, and
     * handleCampaign only switches adapters while it is 0.
     */
    public int currentPage = 0;

    /**
     * The no-argument constructor binds this handler to the looper of the thread that builds the
     * activity.
     */
    public final Handler delayedHandler = new Handler();

    /**
     * The id values are persisted through AppPreferences.setWizardType and turned back into
     * constants with fromId, so changing an existing id would change how stored values are read.
     */
    public enum WizardType {
        ALL(0), RECORDER(1), THEMES(2),
        DIALER(3), ACCESSIBILITY(4), OVERLAY(5),
        NOTIFICATIONS(6), OVERLAY_NOTIFICATIONS(7), STANDARD_PERMISSIONS(8),
        DIALER_CAMPAIGN(9),
        EXTENDED_DIALER_CAMPAIGN(10),
        CALLERID_CAMPAIGN(11),
        CALL_THEMES_CAMPAIGN(12), DIALER_ORGANIC(13),

        DEFAULT_DIALER(14),

        UNKNOWN(15);

        public final int id;

        private WizardType(int id) {
            this.id = id;
        }

        /**
         * Maps a stored id back to its constant, for example 14 to DEFAULT_DIALER. Any id without
         * a case, such as 15 or 99, becomes UNKNOWN.
         */
        public static WizardType fromId(int id) {
            switch (id) {
                case 0:
                    return WizardType.ALL;
                case 1:
                    return WizardType.RECORDER;
                case 2:
                    return WizardType.THEMES;
                case 3:
                    return WizardType.DIALER;
                case 4:
                    return WizardType.ACCESSIBILITY;
                case 5:
                    return WizardType.OVERLAY;
                case 6:
                    return WizardType.NOTIFICATIONS;
                case 7:
                    return WizardType.OVERLAY_NOTIFICATIONS;
                case 8:
                    return WizardType.STANDARD_PERMISSIONS;
                case 9:
                    return WizardType.DIALER_CAMPAIGN;
                case 10:
                    return WizardType.EXTENDED_DIALER_CAMPAIGN;
                case 11:
                    return WizardType.CALLERID_CAMPAIGN;
                case 12:
                    return WizardType.CALL_THEMES_CAMPAIGN;
                case 13:
                    return WizardType.DIALER_ORGANIC;
                case 14:
                    return WizardType.DEFAULT_DIALER;
                default:
                    return WizardType.UNKNOWN;
            }
        }
    }

    public WizardType wizardType;

    /**
     * Switches the wizard to a campaign flow chosen from the campaign name. Example:
     * "Promo_ExtendedDialer" lowercases to contain "extendeddialer" and selects
     * EXTENDED_DIALER_CAMPAIGN, "x_callerid" selects CALLERID_CAMPAIGN, and a non-empty name with
     * no key keeps DIALER_CAMPAIGN. A null or empty name, or a call made once the user has left
     * page 0, is only logged and reported, and nothing changes. Any exception thrown inside is
     * logged, not rethrown.
     */
    public static void handleCampaign(final Context context, final String campaign) {
        try {
            if (instanceRef.get().currentPage != 0) {
                Logger.warn("Campaign name received:" + campaign + ", " +
                        "however it is too late.");
                AdsAPI.sendAdEvent("LATE_CAMPAIGN_" + campaign);
                CrashReporter.logEvent(context, "WIZARD_LATE_CAMPAIGN_" + campaign);



                return;
            }

            Logger.debug("Campaign name received: %s, switching adapter.", campaign);
            WizardType wizardType = WizardType.DIALER_CAMPAIGN;
            if (campaign != null && campaign.length() > 0) {
                String campaignLower = campaign.toLowerCase();
                CrashReporter.logEvent(context, "WIZARD_CAMPAIGN_NAME_" + campaignLower);
                if (campaignLower.contains(EXTENDED_DIALER_KEY)) {
                    wizardType = WizardType.EXTENDED_DIALER_CAMPAIGN;
                    Logger.debug("Switching to extended dialer.");


                } else if (campaignLower.contains((DIALER_KEY)) ) {
                    wizardType = WizardType.DIALER_CAMPAIGN;


                } else if (campaignLower.contains(CALLERID_KEY)) {
                    wizardType = WizardType.CALLERID_CAMPAIGN;
                } else if (campaignLower.contains(CALL_SCREENS_KEY)) {
                    wizardType = WizardType.CALL_THEMES_CAMPAIGN;
                }
            } else {
                Logger.warn("Campaign name empty");
                AdsAPI.sendAdEvent("EMPTY_CAMPAIGN");
                CrashReporter.logEvent(context, "WIZARD_EMPTY_CAMPAIGN");
                return;
            }

            final WizardType loadedType = wizardType;

            // The reload is posted to the activity's delayedHandler, not run directly on the
            // caller's thread.
            instanceRef.get().delayedHandler.post(new Runnable() {
                @Override
                public void run() {
                    WizardActivity.loadWizardType(loadedType);

                }
            });

        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Loads a new adapter into whichever wizard instanceRef currently points at.
     */
    public static void loadWizardType(WizardType wizardType) {
        instanceRef.get().loadWizard(wizardType);
    }

    /**
     * Returning true consumes every touch, so the pager cannot be swiped and pages change only
     * through setCurrentItem.
     */
    public static boolean consumeTouch(View v, MotionEvent event) {
        return true;
    }

    public View.OnClickListener backContinueListener = view -> WizardActivity.this.onButtonClick(view);

    public final ViewTreeObserver.OnGlobalLayoutListener layoutListener = () -> onLayoutReady();

    /**
     * This method finishes the layout of the Wizard when the end of rendering
     * of the views is called.
     */
    private void onLayoutReady() {

        // Once, on the first layout: page 0's onBack sets the buttons, which lays them out again,
        // so a listener left in place would run it on every pass without end.
        if (currentPage == 0) {
            getWindow().getDecorView().getRootView().getViewTreeObserver()
                    .removeOnGlobalLayoutListener(layoutListener);

            showCurrentPage();
        }

    }

    /**
     * Both buttons share one listener, and the view id decides which action runs.
     */
    private void onButtonClick(View v) {
        int id = v.getId();

        if (id == R.id.button_back) {
            onBackClicked();
        } else if (id == R.id.button_continue) {
            continueOrFinish();
        }
    }


    /**
     * NEW_TASK with CLEAR_TOP starts MainActivity on a cleared stack. The event names carry the
     * type, for example "WIZARD_FINISHED_DIALER_ORGANIC".
     */
    private void finishOnboarding() {

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        AdsAPI.sendAdEvent("ONBOARD_FINISHED_" + wizardType.name());
        String name = "WIZARD_FINISHED_" + wizardType.name();
        CrashReporter.logEvent(getApplicationContext(), name);
        finish();
    }

    /**
     * Sends the type as an extra, so onCreate loads it instead of the organic default and does not
     * store it.
     */
    public static void start(Activity activity, WizardType wizardType) {
        Intent startIntent = new Intent(activity, WizardActivity.class);
        startIntent.putExtra(EXTRA_WIZARD_TYPE, wizardType);
        activity.startActivity(startIntent);

    }


    public final void onBackClicked() {
    }

    /**
     * With 4 pages, page 3 completes the wizard. Pages 0 to 2 only ask the page to confirm, and
     * the page decides whether to advance.
     */
    public final void continueOrFinish() {
        if (currentPage == pagerAdapter.getCount() - 1) {
            completeWizard();
        } else {
            onPageNext();
        }
    }

    @Override
    public void onResult(boolean result) {

        // The pre-increment sets currentPage before the pager moves, and onPageSelected then
        // writes the same value. The result flag is not read.
        viewPager.setCurrentItem(++currentPage);
    }

    @Override
    public void onFixClicked(int targetPage) {
        // Unlike onResult, this leaves currentPage unchanged until onPageSelected() receives the new position.
        viewPager.setCurrentItem(targetPage);
    }


    /**
     * A page's onBack sets up the buttons for that page through setActions.
     */
    public final void showCurrentPage() {
        WizardPage page = (WizardPage) pagerAdapter.getItem(currentPage);
        page.onBack();
    }

    public final void onPageNext() {
        WizardPage page = (WizardPage) pagerAdapter.getItem(currentPage);
        page.onConfirm();
    }

    /**
     * From Android 12 (S) the inline progress card is shown. Older versions use a dialog fragment,
     * and an IllegalStateException from show, as when state is already saved, is ignored.
     */
    public final void completeWizard() {




        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (progressLayout != null) {
                progressLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // Show progress dialog
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager != null) {
                ProgressDialogFragment progressDialog = null;
                try {
                    progressDialog = ProgressDialogFragment.newInstance(0, R.string.please_wait, true, false);

                    progressDialog.show(fragmentManager, "run_app_progress_dialog");
                } catch (IllegalStateException e) {
                    // Ignored
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        }

        // The completion event is only logged while the flag is still set, so it is reported once.
        if (CallLogPrefs.isFlagEnabledOrFalse(this)) {

            CrashReporter.logEvent(getApplicationContext(), "Wizard_COMPLETED)");
            // The wizard is done: the next start goes to the main screen.
            CallLogPrefs.setFlagEnabledOrFalse(this, false);
        }

        // Posting the finish lets the click that started it return first.
        mainHandler.post(() -> finishOnboarding());
    }

    /**
     * Installs the adapter for the given type. For UNKNOWN or null no branch matches, so
     * pagerAdapter keeps its previous value; on the first load the organic flow is used.
     */
    public final void loadWizard(WizardType wizardType) {
        // The views are looked up on every call, so a reload from handleCampaign reuses the same
        // pager and indicator.
        viewPager = findViewById(R.id.wizard_pager);

        this.wizardType = wizardType;


        Context context = getApplicationContext();
        if (wizardType == WizardType.ALL) {
            pagerAdapter = new FivePageWizardAdapter(getSupportFragmentManager(), context);


            CrashReporter.logEvent(context, "WizardType_ALL)");

        } else if (wizardType == WizardType.DIALER) {
            pagerAdapter = new FourPageWizardAdapterPlain(getSupportFragmentManager(), context);

            CrashReporter.logEvent(context, "WizardType_DIALER)");


        } else if (wizardType == WizardType.RECORDER) {
            pagerAdapter = new ExtendedPagerAdapter(getSupportFragmentManager(), context);

            CrashReporter.logEvent(context, "WizardType_RECORDER)");

        } else if (wizardType == WizardType.STANDARD_PERMISSIONS) {
            pagerAdapter = new OverlayPermissionPagerAdapter(getSupportFragmentManager(), context);

            CrashReporter.logEvent(context, "WizardType_PERMISSIONS)");
        } else if (wizardType == WizardType.ACCESSIBILITY) {
            pagerAdapter = new TwoPageWizardAdapter(getSupportFragmentManager(), context);

            CrashReporter.logEvent(context, "WizardType_ACCESSIBILITY)");
        } else if (wizardType == WizardType.OVERLAY_NOTIFICATIONS) {
            pagerAdapter = new PrivacyPagerAdapter(getSupportFragmentManager(), context);
        } else if (wizardType == WizardType.NOTIFICATIONS) {
            pagerAdapter = new ShortSetupPagerAdapter(getSupportFragmentManager(), context);
        } else if (wizardType == WizardType.OVERLAY) {
            pagerAdapter = new OverlayPagerAdapter(getSupportFragmentManager(), context);
        } else if (wizardType == WizardType.DIALER_CAMPAIGN) {
            pagerAdapter = new FourPageWizardAdapterAlt(getSupportFragmentManager(), context);
        } else if (wizardType == WizardType.EXTENDED_DIALER_CAMPAIGN) {
            pagerAdapter = new FullSetupPagerAdapter(getSupportFragmentManager(), context);
        } else if (wizardType == WizardType.CALLERID_CAMPAIGN) {
            pagerAdapter = new FourPageWizardAdapter(getSupportFragmentManager(), context);
        } else if (wizardType == WizardType.CALL_THEMES_CAMPAIGN) {
            pagerAdapter = new FivePageWizardAdapterExtra(getSupportFragmentManager(), context);
        } else if (wizardType == WizardType.DIALER_ORGANIC) {
            pagerAdapter = new SetupPagerAdapter(getSupportFragmentManager(), context);
        } else if (wizardType == WizardType.DEFAULT_DIALER) {
            pagerAdapter = new FourPageWizardAdapterNoticeFirst(getSupportFragmentManager(), context);
        } else if (pagerAdapter == null) {
            // A type without an adapter of its own (THEMES, UNKNOWN or none) gets the organic flow.
            this.wizardType = WizardType.DIALER_ORGANIC;
            pagerAdapter = new SetupPagerAdapter(getSupportFragmentManager(), context);
        }


        // Setting a new adapter replaces all pages. The indicator is then bound again to match the
        // new page count.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        pageIndicator = findViewById(R.id.view_pager_indicator);


        viewPager.setOnTouchListener((v, event) -> consumeTouch(v, event));

        pageIndicator.setViewPager(viewPager);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results from screens that a page launched go back to the page at currentPage, so
        // currentPage must match the page that started them.
        pagerAdapter.getItem(currentPage).onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored before the package check, so the static campaign methods can find this instance
        // as soon as it exists.
        instanceRef = new WeakReference<WizardActivity>(this);

        // If the check fails, none of the views or the adapter are set up.
        if (!PackageGuard.verifyAppOrExit(this)) {
            return;
        }


        setContentView(R.layout.wizard_activity_main);
        // The result stays RESULT_CANCELED unless something sets it later.
        setResult(RESULT_CANCELED);

        backButton = findViewById(R.id.button_back);
        backButton.setOnClickListener(backContinueListener);

        continueButton = findViewById(R.id.button_continue);
        continueButton.setOnClickListener(backContinueListener);

        progressLayout = findViewById(R.id.progress_layout);
        // Kept hidden until completeWizard shows it on Android 12 and later.
        progressLayout.setVisibility(View.GONE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);


        // Load themes
        ThemeManager.getInstance().refreshThemes(this);

        // Get notified when the window is finished with layout
        getWindow().getDecorView().getRootView().
                getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);




        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // The extra may be missing even when other extras are present, which gives a null
            // type; loadWizard then falls back to the organic flow.
            WizardType wizardType = (WizardType) bundle.getSerializable(EXTRA_WIZARD_TYPE);
            loadWizard(wizardType);
        } else {

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {


                WizardType wizardType = WizardType.DIALER_ORGANIC;
                loadWizard(wizardType);

                AppPreferences prefs = AppPreferences.getInstance(getApplicationContext());
                // The stored id is what PermissionWarningManager later reads with
                // WizardType.fromId.
                prefs.setWizardType(wizardType.id);


            } else {
                WizardType wizardType = WizardType.DIALER_ORGANIC;
                loadWizard(wizardType);
                AppPreferences prefs = AppPreferences.getInstance(getApplicationContext());
                prefs.setWizardType(wizardType.id);
            }
        }
        if (CallLogPrefs.isFlagEnabledOrFalse(this)) {
            CrashReporter.logEvent(getApplicationContext(), "Wizard_STARTED)");
        }


    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the app as unlocked while pausing; onResume then asks PinLockUtils whether the PIN
        // is required again.
        PinLockUtils.markUnlocked();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("onResume");

        // When a PIN is required, the PIN screen is started and the wizard is finished rather than
        // left underneath it.
        if (PinLockUtils.shouldRequirePin(getApplicationContext())) {
            Intent pinIntent = new Intent(this, PinEntryActivity.class);
            startActivity(pinIntent);
            finish();
        } else {
            PinLockUtils.resetTimeout();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (position == 1) {
            AdsAPI.sendAdEvent("ONBOARD_STARTED_" + wizardType.name());
            String name = "WIZARD_STARTED_" + wizardType.name();
            CrashReporter.logEvent(getApplicationContext(), name);
        }
        // currentPage must be updated before showCurrentPage, which looks the page up by this
        // index.
        this.currentPage = position;
        showCurrentPage();

        Logger.debug("PageSelected %d", position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void setActions(PageNavigation back, PageNavigation continueAction) {
        if (back != null) {
            backButton.setEnabled(back.enabled);
            backButton.setVisibility(back.position);
            if (back.labelRes != 0) {
                backButton.setText(back.labelRes);
            }
        }

        if (continueAction != null) {
            continueButton.setEnabled(continueAction.enabled);
            continueButton.setVisibility(continueAction.position);
            if (continueAction.labelRes != 0) {
                continueButton.setText(continueAction.labelRes);
            }
        }
    }



}
