/*
 * Runs the call-blocking settings screen: a global on/off checkbox, two mode buttons that choose
 * between the block list and do-not-disturb, schedule times, a prompt to become the default
 * dialer, and a two-page pager that holds the child screens. Layout inflation is deferred, because
 * onCreateView returns a wrapper holding a ViewStub and the stub is inflated and bound either
 * there or in onResume, with viewInflated making sure this happens once per view. bindViews fills
 * the view fields and syncs them from BlockSettings. Later clicks, broadcasts and theme changes
 * read those fields and reach the child fragments through the pager adapter at positions 0 and 1.
 * Several update methods return early while their views are still null, so they can be called
 * before binding.
 */
package app.callblock;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.CallMasterApp;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.MainActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.block.BlockSettings;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.block.BlockingListFragment;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.AppSettings;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.widget.LockableViewPager;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.widget.ShadowLayout;

import androidx.core.content.ContextCompat;
import app.call.DialerRoleUtils;
import app.calls.PinLockUtils;
import logging.Logger;

/**
 * Settings screen with a swipe-locked two-page pager, where page 0 holds a BlockingListFragment
 * and page 1 a DoNotDisturbFragment. The real layout sits behind a ViewStub and is inflated at
 * most once per view, either in onCreateView or in the first onResume.
 */
public class SettingsFragment extends Fragment implements ViewPager.OnPageChangeListener {

    /**
     * The listeners are held as fields so one instance can serve two views. The block and DND
     * listeners each go on both a button and its radio area, and each writes the DND flag and then
     * redraws.
     */
    public final android.view.View.OnClickListener blockClickListener = view -> this.onBlockClick(view);
    public final android.view.View.OnClickListener dndClickListener = view -> this.onDndClick(view);
    /**
     * Attached only by updateDefaultDialerVisibility, and only when the app is not the default
     * dialer.
     */
    public final android.view.View.OnClickListener defaultPhoneClickListener = view -> this.onDefaultPhoneClick(view);

    /**
     * Replaced in every onCreateView; if onCreateView did not inflate it, onResume does.
     */
    public ViewStub viewStub;
    /**
     * True once the current view's stub has been inflated and bound. It is set in hideProgress and
     * cleared in onDestroyView and onDetach, and it guards against a second ViewStub.inflate,
     * which throws once the stub has replaced itself in its parent.
     */
    public Boolean viewInflated = Boolean.FALSE;
    /**
     * Set in onResume and never cleared, so every view created after the first resume inflates its
     * stub directly in onCreateView.
     */
    public Boolean resumed = Boolean.FALSE;

    public LockableViewPager pager;
    public BlockPagerAdapter pagerAdapter;
    public TextView settingsTitle;
    public TextView settingsSubtitle;
    public CollapsingToolbarLayout collapsingToolbar;
    public AppBarLayout appBarLayout;

    /**
     * Views of the block-mode button. updateBlockModeViews swaps blockEnabledShadow and
     * blockDisabledLayout, and applyTheme recolors the others.
     */
    public RelativeLayout blockDisabledButton;
    public ShadowLayout blockEnabledShadow;
    public FrameLayout blockDisabledLayout;
    public RelativeLayout blockDisabledWithRb;
    public ImageView blockIcon;
    public TextView blockStatus;
    public TextView blockTitle;
    public TextView blockSubtitle;
    public LinearLayout scheduleEnabledLayout;
    public LinearLayout scheduleDisabledLayout;
    public TextView startTimeText;
    public TextView endTimeText;

    /**
     * Second copies of the schedule views, shown inside the unselected button; updateScheduleViews
     * keeps them in step with the primary ones.
     */
    public LinearLayout scheduleEnabledLayoutBtnDisabled;
    public LinearLayout scheduleDisabledLayoutBtnDisabled;
    public TextView startTimeTextBtnDisabled;
    public TextView endTimeTextBtnDisabled;
    public ImageView scheduleDisabledIcon;
    public ImageView startTimeIcon;
    public ImageView endTimeIcon;
    public TextView scheduleDisabledTextBtn;
    public TextView untilTextBtnDisabled;
    public FrameLayout blockRadio;

    /**
     * Do-not-disturb counterparts of the block-mode button views, swapped and recolored the same
     * way.
     */
    public RelativeLayout dndDisabledButton;
    public ShadowLayout dndEnabledShadow;
    public FrameLayout dndDisabledLayout;
    public RelativeLayout dndDisabledWithRb;
    public ImageView dndIcon;
    public TextView dndStatus;
    public TextView dndTitle;
    public TextView dndSubtitle;
    public View dndLine;
    public FrameLayout dndRadio;
    /**
     * Made visible by setBlockEnabled while blocking is off and hidden while it is on.
     */
    public FrameLayout enableDisableCover;
    public CheckBox blockCheckBox;

    public LinearLayout defaultDialerLayout;
    public Button defaultPhoneButton;

    /**
     * Reloads the block list when a number is blocked or unblocked (ContactSettingsUpdater's
     * "refresh_blacklist_broadcast"). Registered while the fragment exists.
     */
    public final BroadcastReceiver blacklistRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // LocalBroadcastManager delivers this on the main thread, and refreshBlockList itself
            // checks that the pager has been bound.
            refreshBlockList();
        }
    };

    /**
     * Public no-argument constructor, which the fragment framework needs to recreate this fragment
     * from saved state.
     */
    public SettingsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, not from view to view, so a refresh can
        // arrive while no view exists.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(blacklistRefreshReceiver,
                new IntentFilter("refresh_blacklist_broadcast"));
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, pairing the registration made in onCreate.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(blacklistRefreshReceiver);
        super.onDestroy();
    }

    private void onDndClick(android.view.View view) {
        // Saves do-not-disturb as the active mode, then redraws both mode buttons, which also
        // moves the pager to page 1.
        BlockSettings.setDndActive(getActivity(), true);
        updateBlockModeViews(getActivity());
    }

    private void onDefaultPhoneClick(android.view.View view) {
        FragmentActivity activity = getActivity();
        // Checked on each click so that no request is made once the role is already held.
        if (!DialerRoleUtils.isDefaultDialer(activity)) {
            requestDefaultDialer();
        }
    }

    private void onBlockCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The UI and the child covers are updated first, and the value is saved afterwards.
        // Nothing is saved when the fragment has no activity. setBlockEnabled calls setChecked
        // with the value the box already holds, which does not fire this listener again because
        // CompoundButton notifies only on a change.
        setBlockEnabled(isChecked);

        Context context = getActivity();
        if (context != null) {
            BlockSettings.saveBlockEnabled(context, isChecked);
        }
    }

    private void onBlockClick(android.view.View view) {
        // Saves block-list mode as active, then redraws the buttons, which also moves the pager to
        // page 0.
        BlockSettings.setDndActive(getActivity(), false);
        updateBlockModeViews(getActivity());
    }

    /**
     * Looks up every view in the inflated settings layout, wires the listeners and the pager, and
     * loads the initial state. Order matters here: setBlockEnabled has no null checks and needs
     * blockCheckBox, enableDisableCover, settingsSubtitle, pager and pagerAdapter, and
     * updateBlockModeViews draws only once its four views and the pager are assigned.
     */
    public final void bindViews(android.view.View view) {
        FragmentActivity activity = getActivity();

        settingsTitle = view.findViewById(R.id.settings_title);
        settingsSubtitle = view.findViewById(R.id.settings_subtitle);

        blockCheckBox = view.findViewById(R.id.cb_block_global);
        blockCheckBox.setButtonDrawable(R.drawable.checkbox_selector_general_settings2);
        enableDisableCover = view.findViewById(R.id.enable_disable_cover);

        // Attached before the saved state is applied below. If the saved value differs from the
        // checkbox's state in the layout, setChecked fires this listener, which redraws and saves
        // the same value back.
        blockCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> this.onBlockCheckedChanged(buttonView, isChecked));

        pager = view.findViewById(R.id.pager);
        pager.setSwipeLocked(true);
        pager.addOnPageChangeListener(this);
        pagerAdapter = new BlockPagerAdapter(getChildFragmentManager());
        // With a limit of one page on each side and only two pages, the pager keeps both pages, so
        // either child can be reached while the other is shown.
        pager.setOffscreenPageLimit(1);
        pager.setAdapter(pagerAdapter);

        boolean isBlockEnabled = BlockSettings.isBlockEnabled(activity);
        // Runs before the mode-button views exist. That works because setBlockEnabled touches only
        // the checkbox, cover, subtitle and the pager's children.
        setBlockEnabled(isBlockEnabled);

        appBarLayout = view.findViewById(R.id.app_bar_layout);

        blockDisabledButton = view.findViewById(R.id.btn_block_settings_disabled);
        blockDisabledButton.setOnClickListener(blockClickListener);
        blockEnabledShadow = view.findViewById(R.id.btn_block_settings_enabled_sl);
        blockDisabledLayout = view.findViewById(R.id.btn_block_settings_disabled_fl);
        // Selecting the radio area selects block mode, the same as tapping the button.
        FrameLayout radio = view.findViewById(R.id.btn_block_settings_disabled_radio_layout);
        radio.setOnClickListener(blockClickListener);
        blockRadio = view.findViewById(R.id.btn_block_settings_disabled_radio);
        blockDisabledWithRb = view.findViewById(R.id.btn_block_settings_disabled_with_rb);
        blockStatus = view.findViewById(R.id.btn_block_settings_disabled_status);
        blockIcon = view.findViewById(R.id.btn_block_settings_disabled_icon);
        blockTitle = view.findViewById(R.id.btn_block_settings_disabled_title);
        blockSubtitle = view.findViewById(R.id.btn_block_settings_disabled_subtitle);

        scheduleEnabledLayout = view.findViewById(R.id.schedule_enabled_layout);
        scheduleDisabledLayout = view.findViewById(R.id.schedule_disabled_layout);
        startTimeText = view.findViewById(R.id.start_time_text);
        endTimeText = view.findViewById(R.id.end_time_text);

        scheduleEnabledLayoutBtnDisabled = view.findViewById(R.id.schedule_enabled_layout_btn_disabled);
        scheduleDisabledLayoutBtnDisabled = view.findViewById(R.id.schedule_disabled_layout_btn_disabled);
        startTimeTextBtnDisabled = view.findViewById(R.id.start_time_text_btn_disabled);
        endTimeTextBtnDisabled = view.findViewById(R.id.end_time_text_btn_disabled);
        scheduleDisabledIcon = view.findViewById(R.id.schedule_disabled_icon_btn_disabled);
        startTimeIcon = view.findViewById(R.id.start_time_icon_btn_disabled);
        endTimeIcon = view.findViewById(R.id.end_time_icon_btn_disabled);
        scheduleDisabledTextBtn = view.findViewById(R.id.schedule_disabled_text_btn_disabled);
        untilTextBtnDisabled = view.findViewById(R.id.until_text_btn_disabled);

        // Called once every schedule field is assigned, so both the layout toggle and the time
        // text are drawn.
        updateScheduleViews(activity);

        dndDisabledButton = view.findViewById(R.id.btn_do_not_disturb_disabled);
        dndDisabledButton.setOnClickListener(dndClickListener);
        dndEnabledShadow = view.findViewById(R.id.btn_do_not_disturb_enabled_sl);
        dndDisabledLayout = view.findViewById(R.id.btn_do_not_disturb_disabled_fl);
        FrameLayout dndDisabledRadio = view.findViewById(R.id.btn_do_not_disturb_disabled_radio_layout);
        dndDisabledRadio.setOnClickListener(dndClickListener);

        dndRadio = view.findViewById(R.id.btn_do_not_disturb_disabled_radio);
        dndDisabledWithRb = view.findViewById(R.id.btn_do_not_disturb_disabled_with_rb);
        dndStatus = view.findViewById(R.id.btn_do_not_disturb_disabled_status);
        dndIcon = view.findViewById(R.id.btn_do_not_disturb_disabled_icon);
        dndTitle = view.findViewById(R.id.btn_do_not_disturb_disabled_title);
        dndSubtitle = view.findViewById(R.id.btn_do_not_disturb_disabled_subtitle);
        dndLine = view.findViewById(R.id.btn_do_not_disturb_disabled_line);

        // The four fields that updateBlockModeViews checks are all assigned by this point, and the
        // pager was set earlier, so the buttons and the current page are drawn now.
        updateBlockModeViews(activity);

        collapsingToolbar = view.findViewById(R.id.collapsing_toolbar_layout);

        defaultDialerLayout = view.findViewById(R.id.default_dialer_layout);
        defaultPhoneButton = view.findViewById(R.id.default_phone_app_button);
        updateDefaultDialerVisibility(); //must be after defaultDialerLayout and defaultPhoneButton are assigned

        // Passing false skips the subtitle recolor and the re-theming of the child pages, which
        // are done only on the resume path.
        applyTheme(false);
    }

    /**
     * Asks the adapter for position 0 and reloads the list if that fragment is a
     * BlockingListFragment. It is skipped until bindViews has created the pager and adapter, and
     * any exception from the lookup is logged rather than thrown into the broadcast receiver.
     */
    public void refreshBlockList() {
        if (pagerAdapter != null && pager != null) {
            try {
                Fragment childFragment =
                        (Fragment) pagerAdapter.instantiateItem(pager, 0);

                if (childFragment instanceof BlockingListFragment) {
                    ((BlockingListFragment) childFragment).reloadList();
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    /**
     * The pin-lock timeout is extended and MainActivity is flagged as waiting for a permission
     * result only when DialerRoleUtils.requestDefaultDialer returns true; a false result changes
     * nothing else.
     */
    public final void requestDefaultDialer() {
        FragmentActivity activity = getActivity();
        if (DialerRoleUtils.requestDefaultDialer(activity)) {
            PinLockUtils.extendTimeout();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).markPermissionResultPending();
            }
        }
    }

    /**
     * Reads BlockSettings.isDndActive. When do-not-disturb is active, this hides the block
     * button's selected shadow and the DND button's unselected layout, shows the opposite pair and
     * moves to page 1; otherwise it does the reverse and moves to page 0. Either way, one button
     * appears selected and the other unselected. It returns until bindViews has assigned the four
     * views, and pager is assigned earlier in bindViews, so pager is set whenever this guard
     * passes.
     */
    public final void updateBlockModeViews(Context context) {
        if (blockEnabledShadow == null || blockDisabledLayout == null ||
                dndEnabledShadow == null || dndDisabledLayout == null) {
            return;
        }

        if (BlockSettings.isDndActive(context)) {
            blockEnabledShadow.setVisibility(View.GONE);
            dndDisabledLayout.setVisibility(View.GONE);

            blockDisabledLayout.setVisibility(View.VISIBLE);
            dndEnabledShadow.setVisibility(View.VISIBLE);

            // A change of current page fires onPageSelected, which hides the keyboard.
            pager.setCurrentItem(1);
        } else {

            blockDisabledLayout.setVisibility(View.GONE);
            dndEnabledShadow.setVisibility(View.GONE);

            blockEnabledShadow.setVisibility(View.VISIBLE);
            dndDisabledLayout.setVisibility(View.VISIBLE);

            pager.setCurrentItem(0);
        }
    }
    
    /**
     * Hides the prompt when the app already holds the dialer role; otherwise it shows the prompt
     * and attaches the click listener again. Before bindViews the fields are null and it does
     * nothing.
     */
    public void updateDefaultDialerVisibility(){
        if (defaultDialerLayout == null || defaultPhoneButton == null) { // Views are not yet initialized. Will be set again in bindViews
            return;
        }

        if(DialerRoleUtils.isDefaultDialer(getActivity())){
            defaultDialerLayout.setVisibility(View.GONE);
        } else {
            defaultPhoneButton.setOnClickListener(defaultPhoneClickListener);
            defaultDialerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Two separate guards: the layout toggle runs only when its four layouts exist, and the time
     * text only when its four text views exist. Times are zero-padded to HH:MM, so start hour 7
     * and minute 5 become "07" and "05", giving "07:05", while 22 and 30 stay "22:30".
     */
    public void updateScheduleViews(Context context) {
        if (scheduleEnabledLayout != null && scheduleDisabledLayout != null
                && scheduleEnabledLayoutBtnDisabled != null && scheduleDisabledLayoutBtnDisabled != null) {
            if (BlockSettings.isScheduleEnabled(context)) {
                scheduleDisabledLayout.setVisibility(View.GONE);
                scheduleDisabledLayoutBtnDisabled.setVisibility(View.GONE);
                scheduleEnabledLayout.setVisibility(View.VISIBLE);
                scheduleEnabledLayoutBtnDisabled.setVisibility(View.VISIBLE);
            } else {
                scheduleEnabledLayout.setVisibility(View.GONE);
                scheduleEnabledLayoutBtnDisabled.setVisibility(View.GONE);
                scheduleDisabledLayout.setVisibility(View.VISIBLE);
                scheduleDisabledLayoutBtnDisabled.setVisibility(View.VISIBLE);
            }
        }

        // This return skips only the time text; the layout toggle above has already run if its
        // views were bound.
        if (startTimeText == null || endTimeText == null || startTimeTextBtnDisabled == null || endTimeTextBtnDisabled == null) {
            return;
        }

        String startHour = String.valueOf(BlockSettings.getStartHour(context));
        String startMinute = String.valueOf(BlockSettings.getStartMinute(context));
        String endHour = String.valueOf(BlockSettings.getEndHour(context));
        String endMinute = String.valueOf(BlockSettings.getEndMinute(context));

        if (startHour.length() == 1) startHour = "0" + startHour;
        if (startMinute.length() == 1) startMinute = "0" + startMinute;
        String startTime = startHour + ":" + startMinute;

        startTimeText.setText(startTime);
        startTimeTextBtnDisabled.setText(startTime);

        // The end time is padded the same way, so hour 9 and minute 0 give "09:00".
        if (endHour.length() == 1) endHour = "0" + endHour;
        if (endMinute.length() == 1) endMinute = "0" + endMinute;
        String endTime = endHour + ":" + endMinute;

        endTimeText.setText(endTime);
        endTimeTextBtnDisabled.setText(endTime);
    }

    /**
     * Picks a dark or light color set and applies it, along with the toolbar and title colors, to
     * whichever views exist. It does nothing when the fragment is not added or its activity is
     * missing or finishing, because the resource and color lookups below need a live activity.
     */
    public void applyTheme(boolean fromResume) {
        Activity activityLocal = getActivity();
        if(!isAdded() || activityLocal == null || activityLocal.isFinishing()) {
            return;
        }

        int toolbarColor = AppSettings.getToolbarColor(activityLocal);
        int titleColor = AppSettings.getSurfaceColor(activityLocal);
        int textColor;
        int iconColor;
        int layoutColor;
        int lineColor;
        int statusBarColor = AppSettings.getSurfaceColor(activityLocal);

        int theme = AppSettings.getThemeMode(activityLocal);
        // Masks uiMode down to its night bits, so the comparison ignores the other mode flags.
        int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        // Dark resources for theme mode 1, or for mode 0 while the system is in night mode
        if (theme == 1 ||
                (theme == 0
                        && currentNightMode == Configuration.UI_MODE_NIGHT_YES)) {

            // For example, mode 0 with the system night mode on takes this branch. Mode 0 in day
            // mode, or any other mode value such as 2, falls to the light set even at night.
            textColor = ContextCompat.getColor(activityLocal, R.color.theme_dark_settings_button_disabled_text);
            iconColor = ContextCompat.getColor(activityLocal, R.color.theme_dark_settings_button_disabled_icon);
            layoutColor = ContextCompat.getColor(activityLocal, R.color.settings_button_disabled_subtitle);
            lineColor = ContextCompat.getColor(activityLocal, R.color.settings_blacklist_action_button_bg);

            // Each view is null-checked because this can run before bindViews has assigned it.
            if (blockDisabledWithRb != null) {
                blockDisabledWithRb.setBackgroundResource(R.drawable.theme_dark_settings_button_disabled_2);
            }
            if (dndDisabledWithRb != null) {
                dndDisabledWithRb.setBackgroundResource(R.drawable.theme_dark_settings_button_disabled_2);
            }
            if (blockDisabledButton != null) {
                blockDisabledButton.setBackgroundResource(R.drawable.theme_dark_settings_button_disabled_selector);
            }
            if (dndDisabledButton != null) {
                dndDisabledButton.setBackgroundResource(R.drawable.theme_dark_settings_button_disabled_selector);
            }
            if (blockRadio != null) {
                blockRadio.setBackgroundResource(R.drawable.theme_dark_settings_button_radio_off);
            }
            if (dndRadio != null) {
                dndRadio.setBackgroundResource(R.drawable.theme_dark_settings_button_radio_off);
            }
        } else {
            // Light-theme equivalents of the same four colors and six backgrounds.
            textColor = ContextCompat.getColor(activityLocal, R.color.theme_light_settings_button_disabled_text);
            iconColor = ContextCompat.getColor(activityLocal, R.color.theme_light_settings_button_disabled_icon);
            layoutColor = ContextCompat.getColor(activityLocal, R.color.theme_light_settings_button_disabled_subtitle);
            lineColor = ContextCompat.getColor(activityLocal, R.color.theme_light_settings_button_disabled_line);

            if (blockDisabledWithRb != null) {
                blockDisabledWithRb.setBackgroundResource(R.drawable.theme_light_settings_button_disabled_2);
            }
            if (dndDisabledWithRb != null) {
                dndDisabledWithRb.setBackgroundResource(R.drawable.theme_light_settings_button_disabled_2);
            }
            if (blockDisabledButton != null) {
                blockDisabledButton.setBackgroundResource(R.drawable.theme_light_settings_button_disabled_selector);
            }
            if (dndDisabledButton != null) {
                dndDisabledButton.setBackgroundResource(R.drawable.theme_light_settings_button_disabled_selector);
            }
            if (blockRadio != null) {
                blockRadio.setBackgroundResource(R.drawable.theme_light_settings_button_radio_off);
            }
            if (dndRadio != null) {
                dndRadio.setBackgroundResource(R.drawable.theme_light_settings_button_radio_off);
            }
        }

        // Toolbar, title and status colors are applied after either branch, using the colors
        // chosen above.
        if (appBarLayout != null) {
            appBarLayout.setBackgroundColor(toolbarColor);
        }
        if (collapsingToolbar != null) {
            collapsingToolbar.setContentScrimColor(toolbarColor);
        }
        if (settingsTitle != null) {
            settingsTitle.setTextColor(titleColor);
        }
        if (blockStatus != null) {
            blockStatus.setTextColor(textColor);
        }
        if (dndStatus != null) {
            dndStatus.setTextColor(textColor);
        }
        if (startTimeTextBtnDisabled != null) {
            startTimeTextBtnDisabled.setTextColor(textColor);
        }
        if (endTimeTextBtnDisabled != null) {
            endTimeTextBtnDisabled.setTextColor(textColor);
        }
        if (scheduleDisabledTextBtn != null) {
            scheduleDisabledTextBtn.setTextColor(textColor);
        }
        if (blockIcon != null) {
            blockIcon.setColorFilter(iconColor);
        }
        if (dndIcon != null) {
            dndIcon.setColorFilter(iconColor);
        }
        if (scheduleDisabledIcon != null) {
            scheduleDisabledIcon.setColorFilter(iconColor);
        }
        if (startTimeIcon != null) {
            startTimeIcon.setColorFilter(iconColor);
        }
        if (endTimeIcon != null) {
            endTimeIcon.setColorFilter(iconColor);
        }
        // The mode-button titles take the surface color, the same value that titleColor holds.
        if (blockTitle != null) {
            blockTitle.setTextColor(statusBarColor);
        }
        if (dndTitle != null) {
            dndTitle.setTextColor(statusBarColor);
        }
        if (blockSubtitle != null) {
            blockSubtitle.setTextColor(layoutColor);
        }
        if (dndSubtitle != null) {
            dndSubtitle.setTextColor(layoutColor);
        }
        if (untilTextBtnDisabled != null) {
            untilTextBtnDisabled.setTextColor(layoutColor);
        }
        if (dndLine != null) {
            dndLine.setBackgroundColor(lineColor);
        }
        // On the resume path, the overlay color is restored on the subtitle while blocking is off,
        // and both child pages are re-themed. A failed child lookup is logged and does not
        // propagate to the caller.
        if (fromResume) {
            if (!BlockSettings.isBlockEnabled(activityLocal)) {
                if (settingsSubtitle != null) {
                    settingsSubtitle.setTextColor(AppSettings.getOverlayTextColor(activityLocal));
                }
            }
            try {
                if (pagerAdapter != null) {
                    Fragment tabFragment =
                            (Fragment) pagerAdapter.instantiateItem(pager, 0);
                    if (tabFragment instanceof BlockingListFragment) {
                        ((BlockingListFragment) tabFragment).applyTheme(true);
                    }

                    tabFragment =
                            (Fragment) pagerAdapter.instantiateItem(pager, 1);
                    if (tabFragment instanceof DoNotDisturbFragment) {
                        ((DoNotDisturbFragment) tabFragment).applyTheme2(true);
                    }
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Enabling hides the cover, ticks the box and shows the enabled text in call_history_blue.
     * Disabling shows the cover and uses the overlay text color. The flag is then passed on: page
     * 0 receives it through setCoverHidden and page 1 through setEnableDisableCoverVisible.
     * Nothing here is null-checked, so it must not run before bindViews has assigned these views.
     */
    public final void setBlockEnabled(boolean enabled) {
        if (enabled) {
            enableDisableCover.setVisibility(android.view.View.GONE);
            blockCheckBox.setChecked(true);
            settingsSubtitle.setText(R.string.enabled);
            settingsSubtitle.setTextColor(ContextCompat.getColor(getActivity(),
                    R.color.call_history_blue));
        } else {
            enableDisableCover.setVisibility(android.view.View.VISIBLE);
            blockCheckBox.setChecked(false);
            settingsSubtitle.setText(R.string.disabled);
            settingsSubtitle.setTextColor(AppSettings.getOverlayTextColor(getActivity()));
        }
        // Any exception from the child lookups is logged, so the state already set on this screen
        // is kept.
        try {
            Fragment tabFragment =
                    (Fragment) pagerAdapter.instantiateItem(pager, 0);
            if (tabFragment instanceof BlockingListFragment) {
                ((BlockingListFragment) tabFragment).setCoverHidden(enabled);
            }

            tabFragment =
                    (Fragment) pagerAdapter.instantiateItem(pager, 1);
            if (tabFragment instanceof DoNotDisturbFragment) {
                ((DoNotDisturbFragment) tabFragment).setEnableDisableCoverVisible(enabled);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The wrapper is what the fragment returns. The real settings layout is set on the stub
        // and is inflated either just below or in onResume.
        android.view.View view = inflater.inflate(R.layout.fragment_view_stub, container, false);
        viewStub = view.findViewById(R.id.fragmentViewStub);
        viewStub.setLayoutResource(R.layout.settings_fragment);

        // This path is taken only when the fragment has already been resumed before (resumed is
        // never reset) and the stub has not been inflated since the last view was destroyed.
        if (resumed && !viewInflated) {
            // The view is bound at once, and hideProgress then marks it inflated so that onResume
            // skips it.
            android.view.View inflated = viewStub.inflate();
            bindViews(inflated);
            hideProgress(view);
        } else {
            // First-time path: nothing is bound yet, and the placeholder background takes the
            // toolbar color, read through the application context, until onResume inflates the
            // stub.
            android.view.View stubBg = view.findViewById(R.id.stub_background);
            if (stubBg != null) {
                stubBg.setBackgroundColor(
                        AppSettings.getToolbarColor(CallMasterApp
                                .getAppContext()));
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next view comes with a fresh stub, which must be inflated and bound again.
        viewInflated = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Also cleared on detach, matching onDestroyView.
        viewInflated = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // After inflation the stub is no longer in the view tree, so the viewInflated check is
        // what stops a later onResume from inflating it again.
        if (viewStub != null && !viewInflated) {
            android.view.View inflated = viewStub.inflate();
            bindViews(inflated);

            // getView returns the wrapper from onCreateView, the same view that onCreateView
            // passes, and the progress bar is looked up in it.
            hideProgress(getView());
        }
    }

    /**
     * Marks the view as inflated even when view is null, then hides the progress bar only if one
     * is found.
     */
    public void hideProgress(android.view.View view) {
        viewInflated = true;
        if (view != null) {
            ProgressBar progressBar = view.findViewById(R.id.inflateProgressbar);
            if (progressBar != null) {
                progressBar.setVisibility(android.view.View.GONE);
            }
        }
    }

    /**
     * Animates the change, and does nothing before the app bar has been bound.
     */
    public void setAppBarExpanded(boolean expanded) {
        if (appBarLayout != null) {
            appBarLayout.setExpanded(expanded, true);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Each change of page hides the keyboard through MainActivity; the other two pager callbacks
     * do nothing.
     */
    @Override
    public void onPageSelected(int i) {
        openMainScreen();
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    /**
     * Does nothing when the host activity is not a MainActivity.
     */
    public final void openMainScreen() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).hideKeyboard();
        }
    }

    /**
     * Returns true only when page 0 is current and its fragment is a BlockingListFragment whose
     * list can scroll. Every other case gives false, including an unbound pager or an exception
     * during the lookup.
     */
    public boolean canScrollBlockList() {
        if (pagerAdapter == null || pager == null || pager.getCurrentItem() != 0) {
            return false;
        }

        try {
            Fragment childFragment =
                    (Fragment) pagerAdapter.instantiateItem(pager, 0);
            if (childFragment instanceof BlockingListFragment) {
                return ((BlockingListFragment) childFragment).canScrollList();
            }
        } catch (Exception e) {
            Logger.error(e);
        }

        return false;
    }
}
