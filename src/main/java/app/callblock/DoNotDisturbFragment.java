/*
 * Builds the do-not-disturb settings screen: onCreateView inflates the layout, binds the views,
 * styles each row from the values stored in BlockSettings and attaches click listeners. Each
 * handler writes its change to BlockSettings at once and restyles the affected row; schedule and
 * time-range changes are also pushed to a parent SettingsFragment through notifyParentChanged. The
 * two ring-exception handlers keep ring and its exceptions consistent: toggling ring with no
 * exception set checks my-contacts, and clearing the last exception turns ring off. applyTheme2
 * recolors the views for the light or dark theme, and view fields stay null until onCreateView has
 * run.
 */
package app.callblock;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.block.SettingsPrivateListActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.block.BlockSettings;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.AppSettings;

import androidx.core.content.ContextCompat;
import logging.Logger;

/**
 * View fields are assigned in onCreateView; applyTheme2 and setEnableDisableCoverVisible
 * null-check them, but the click handlers and refreshTimeLabels use them directly and so need
 * onCreateView to have run.
 */
public class DoNotDisturbFragment extends Fragment {

    public TextView scheduledTitle;
    public TextView scheduledSubtitle;
    /**
     * Shown over the time-range rows while the schedule is off and hidden while it is on, through
     * updateRowAppearance; applyTheme2 sets its background color.
     */
    public FrameLayout timeRangeCover;
    public TextView startTimeValue;
    public TextView endTimeValue;
    /**
     * Only one of endTimeNextDay and endTime is visible at a time; refreshTimeLabels picks which
     * one from the stored start and end.
     */
    public LinearLayout endTimeNextDay;
    public TextView endTime;
    public LinearLayout startTimeButton;
    public LinearLayout endTimeButton;
    public TextView ringTitle;
    public TextView ringSubtitle;
    public CheckBox ringCheckBox;
    /**
     * Same role as timeRangeCover, but for the ring row: visible while ring is off.
     */
    public FrameLayout ringCover;
    public LinearLayout myContactsButton;
    public CheckBox myContactsCheckBox;
    public LinearLayout privateListButton;
    public CheckBox privateListCheckBox;
    /**
     * Visible while BlockSettings.isDoNotDisturbEnabled is false and gone while it is true, set in
     * onCreateView through setEnableDisableCoverVisible.
     */
    public FrameLayout enableDisableCover2;
    public FrameLayout topBg;
    public NestedScrollView containerScrollView;
    public RelativeLayout containerLayout;
    public TextView startTimeTitle;
    public TextView endTimeNextDayTitle;
    public TextView endTimeNextDaySubtitle;
    public ImageView startTimeIcon2;
    public View startTimeLine;
    public ImageView endTimeIcon2;
    public View endTimeLine;
    public TextView myContactsText;
    public ImageView myContactsIcon;
    public TextView privateListText;
    public ImageView privateListIcon;
    public TextView editPrivateListText;
    public ImageView editPrivateListIcon;

    /**
     * Each listener forwards to a private handler. The my-contacts and private-list listeners are
     * each attached to both a row and its checkbox, and the handler tells the two apart by the
     * clicked view's id.
     */
    public final View.OnClickListener scheduledClickListener = v -> this.onScheduledToggled(v);
    public final View.OnClickListener ringClickListener = v -> this.onRingToggled(v);
    public final View.OnClickListener myContactsClickListener = v -> this.onMyContactsClicked(v);
    public final View.OnClickListener privateListClickListener = v -> this.onPrivateListClicked(v);
    public final View.OnClickListener startTimeClickListener = v -> this.showStartTimePicker(v);
    public final View.OnClickListener endTimeClickListener = v -> this.showEndTimePicker(v);
    public final View.OnClickListener editListClickListener = v -> this.openPrivateListEditor(v);

    // Scheduled time-range checkbox toggled
    private void onScheduledToggled(View v) {
        // The state is read from the clicked CheckBox, which has already toggled itself before its
        // click listener runs.
        boolean isChecked = ((CheckBox) v).isChecked();
        FragmentActivity activity = this.getActivity();
        this.updateRowAppearance(activity, isChecked, this.scheduledTitle, this.scheduledSubtitle, this.timeRangeCover);
        // Saved before notifyParentChanged, so the parent's updateScheduleViews runs after the
        // stored flag has changed.
        BlockSettings.setScheduledEnabled(activity, isChecked);
        this.notifyParentChanged();
    }

    // Ring-calls checkbox toggled — if all exceptions are off, re-enable my-contacts as default
    private void onRingToggled(View v) {
        // As with the schedule row, the checkbox has already flipped, so isChecked is the new ring
        // state.
        boolean isChecked = ((CheckBox) v).isChecked();
        FragmentActivity activity = this.getActivity();
        this.updateRowAppearance(activity, isChecked, this.ringTitle, this.ringSubtitle, this.ringCover);
        BlockSettings.setRingEnabled(activity, isChecked);
        // This check runs whether ring was turned on or off. Example: both exceptions stored as
        // false and the user turns ring on, so ring is saved true and my-contacts is checked and
        // saved true.
        if (!BlockSettings.isRingMyContacts(activity) && !BlockSettings.isRingPrivateList(activity)) {
            this.myContactsCheckBox.setChecked(true);
            BlockSettings.setRingMyContacts(activity, true);
        }
    }

    // My contacts exception tapped — if row tapped, toggle the checkbox too
    private void onMyContactsClicked(View v) {
        // A tap on the row must flip the checkbox by hand; a tap on the checkbox itself has
        // already flipped it, so flipping it here too would cancel the tap.
        if (v.getId() == R.id.my_contacts) {
            this.myContactsCheckBox.setChecked(!this.myContactsCheckBox.isChecked());
        }
        FragmentActivity activity = this.getActivity();
        // The value saved is the checkbox state after any manual flip.
        BlockSettings.setRingMyContacts(activity, this.myContactsCheckBox.isChecked());
        // Clearing my-contacts while the private list is also off leaves ring with no exception,
        // so ring itself is switched off. Example: my-contacts on, private list off, tap
        // my-contacts, and both my-contacts and ring become false.
        if (!this.myContactsCheckBox.isChecked() && !BlockSettings.isRingPrivateList(activity)) {
            this.disableRing();
        }
    }

    // Private list exception tapped — if row tapped, toggle the checkbox too
    private void onPrivateListClicked(View v) {
        // Same row-versus-checkbox rule as onMyContactsClicked: only a row tap needs the manual
        // flip.
        if (v.getId() == R.id.private_list) {
            this.privateListCheckBox.setChecked(!this.privateListCheckBox.isChecked());
        }
        FragmentActivity activity = this.getActivity();
        BlockSettings.setRingPrivateList(activity, this.privateListCheckBox.isChecked());
        // Mirrors the my-contacts rule: turning off the last remaining exception turns ring off
        // through disableRing.
        if (!this.privateListCheckBox.isChecked() && !BlockSettings.isRingMyContacts(activity)) {
            this.disableRing();
        }
    }

    // Start time picker callback
    private void onStartTimeSet(Activity activity, TimePicker picker, int hour, int minute) {
        // Hour and minute come from a 24-hour picker; both labels are redrawn because the next-day
        // choice depends on start and end together.
        BlockSettings.setStartHour(activity, hour);
        BlockSettings.setStartMinute(activity, minute);
        this.refreshTimeLabels(activity);
        this.notifyParentChanged();
    }

    private void showStartTimePicker(View v) {
        // The dialog opens at the stored start time in 24-hour mode. The callback uses the
        // activity captured here, and any exception while building or showing the dialog is logged
        // rather than thrown.
        try {
            Activity activity = this.getActivity();
            new TimePickerDialog(activity, R.style.TimePickerDialogTheme,
                    (picker, hour, minute) -> this.onStartTimeSet(activity, picker, hour, minute),
                    BlockSettings.getStartHour(activity), BlockSettings.getStartMinute(activity), true).show();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    // End time picker callback
    private void onEndTimeSet(Activity activity, TimePicker picker, int hour, int minute) {
        // Same flow as onStartTimeSet: store, redraw both labels, then tell the parent.
        BlockSettings.setEndHour(activity, hour);
        BlockSettings.setEndMinute(activity, minute);
        this.refreshTimeLabels(activity);
        this.notifyParentChanged();
    }

    private void showEndTimePicker(View v) {
        // Same as showStartTimePicker, but seeded with and saving to the end time.
        try {
            Activity activity = this.getActivity();
            new TimePickerDialog(activity, R.style.TimePickerDialogTheme,
                    (picker, hour, minute) -> this.onEndTimeSet(activity, picker, hour, minute),
                    BlockSettings.getEndHour(activity), BlockSettings.getEndMinute(activity), true).show();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void openPrivateListEditor(View v) {
        // Starts the private-list editor as its own activity; nothing is read back from it here.
        Intent intent = new Intent(this.getActivity(), SettingsPrivateListActivity.class);
        this.startActivity(intent);
    }

    /**
     * Turns ring off in three places that must agree: the row styling, the ring checkbox and the
     * stored flag. Unlike a tap on the ring checkbox, it does not re-enable any exception.
     */
    public final void disableRing() {
        FragmentActivity activity = this.getActivity();
        this.updateRowAppearance(activity, false, this.ringTitle, this.ringSubtitle, this.ringCover);
        this.ringCheckBox.setChecked(false);
        BlockSettings.setRingEnabled(activity, false);
    }

    /**
     * true hides the cover (GONE) and false shows it (VISIBLE). Nothing happens before
     * onCreateView has assigned the cover.
     */
    public void setEnableDisableCoverVisible(boolean enabled) {
        View cover = this.enableDisableCover2;
        if (cover != null) {
            cover.setVisibility(enabled ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Enabled rows get a blue title, a surface-colored subtitle and a hidden cover. Disabled rows
     * get both texts in the overlay text color and a visible cover. It is used for the schedule
     * and ring rows, both at creation and again from applyTheme2.
     */
    public final void updateRowAppearance(Context context, boolean enabled, TextView title, TextView subtitle, FrameLayout cover) {
        if (enabled) {
            title.setTextColor(ContextCompat.getColor(context, R.color.call_history_blue));
            subtitle.setTextColor(AppSettings.getSurfaceColor(context));
            cover.setVisibility(View.GONE);
        } else {
            title.setTextColor(AppSettings.getOverlayTextColor(context));
            subtitle.setTextColor(AppSettings.getOverlayTextColor(context));
            cover.setVisibility(View.VISIBLE);
        }
    }

    public final void applyCheckBoxStyle(Context context, CheckBox checkbox) {
        // Returning early on null lets callers pass a checkbox that has not been bound.
        if (checkbox == null) {
            return;
        }
        int mode = AppSettings.getThemeMode(context);
        // Masking with 48 keeps the night bits of uiMode (Configuration.UI_MODE_NIGHT_MASK); 32 is
        // UI_MODE_NIGHT_YES.
        int nightMode = this.getResources().getConfiguration().uiMode & 48;
        // Dark when forced dark, or when following a system that is in night mode
        if (mode == 1 || mode == 0 && nightMode == 32) {
            checkbox.setButtonDrawable(R.drawable.checkbox_selector_ring_exception);
        } else {
            checkbox.setButtonDrawable(R.drawable.theme_light_checkbox_selector_ring_exception);
        }
    }

    public final void notifyParentChanged() {
        // Only acts when this fragment is nested in a SettingsFragment; with no parent, or a
        // parent of another type, it does nothing.
        Fragment parent = this.getParentFragment();
        if (parent instanceof SettingsFragment) {
            ((SettingsFragment)parent).updateScheduleViews(this.getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.settings_do_not_disturb_fragment, container, false);
        FragmentActivity activity = this.getActivity();
        this.scheduledTitle = root.findViewById(R.id.cb_scheduled_title);
        this.scheduledSubtitle = root.findViewById(R.id.cb_scheduled_subtitle);
        // The scheduled checkbox is kept in a local only; its handler reaches it through the
        // clicked view.
        CheckBox scheduledCheckBox = root.findViewById(R.id.cb_scheduled);
        scheduledCheckBox.setButtonDrawable(R.drawable.checkbox_selector_general_settings2);
        scheduledCheckBox.setOnClickListener(this.scheduledClickListener);
        this.timeRangeCover = root.findViewById(R.id.time_range_cover);
        boolean scheduledEnabled = BlockSettings.isScheduledEnabled(activity);
        // The row is styled from the stored flag and the checkbox is then set to match, so both
        // agree when the view first appears.
        this.updateRowAppearance(activity, scheduledEnabled, this.scheduledTitle, this.scheduledSubtitle, this.timeRangeCover);
        scheduledCheckBox.setChecked(scheduledEnabled);
        this.startTimeValue = root.findViewById(R.id.start_time_value);
        this.endTimeValue = root.findViewById(R.id.end_time_value);
        this.endTimeNextDay = root.findViewById(R.id.end_time_next_day);
        this.endTime = root.findViewById(R.id.end_time);
        // Called only after all four time views are bound, since refreshTimeLabels writes to them
        // without null checks.
        this.refreshTimeLabels(activity);
        this.startTimeButton = root.findViewById(R.id.start_time_button);
        this.startTimeButton.setOnClickListener(this.startTimeClickListener);
        this.endTimeButton = root.findViewById(R.id.end_time_button);
        this.endTimeButton.setOnClickListener(this.endTimeClickListener);
        this.ringTitle = root.findViewById(R.id.cb_ring_title);
        this.ringSubtitle = root.findViewById(R.id.cb_ring_subtitle);
        this.ringCheckBox = root.findViewById(R.id.cb_ring);
        // The schedule and ring checkboxes use one fixed drawable; only the exception checkboxes
        // get a theme-dependent one from applyCheckBoxStyle.
        this.ringCheckBox.setButtonDrawable(R.drawable.checkbox_selector_general_settings2);
        this.ringCheckBox.setOnClickListener(this.ringClickListener);
        this.ringCover = root.findViewById(R.id.ring_cover);
        boolean ringEnabled = BlockSettings.isRingEnabled(activity);
        this.updateRowAppearance(activity, ringEnabled, this.ringTitle, this.ringSubtitle, this.ringCover);
        this.ringCheckBox.setChecked(ringEnabled);
        this.myContactsButton = root.findViewById(R.id.my_contacts);
        this.myContactsButton.setOnClickListener(this.myContactsClickListener);
        this.myContactsCheckBox = root.findViewById(R.id.cb_ring_my_contacts);
        this.applyCheckBoxStyle(activity, this.myContactsCheckBox);
        // The same listener is on the row and the checkbox; onMyContactsClicked flips the box only
        // when the row was tapped.
        this.myContactsCheckBox.setOnClickListener(this.myContactsClickListener);
        this.myContactsCheckBox.setChecked(BlockSettings.isRingMyContacts(activity));
        this.privateListButton = root.findViewById(R.id.private_list);
        this.privateListButton.setOnClickListener(this.privateListClickListener);
        this.privateListCheckBox = root.findViewById(R.id.cb_ring_private_list);
        this.applyCheckBoxStyle(activity, this.privateListCheckBox);
        this.privateListCheckBox.setOnClickListener(this.privateListClickListener);
        this.privateListCheckBox.setChecked(BlockSettings.isRingPrivateList(activity));
        LinearLayout editListButton = root.findViewById(R.id.btn_edit_private_list);
        editListButton.setOnClickListener(this.editListClickListener);
        this.enableDisableCover2 = root.findViewById(R.id.enable_disable_cover);
        // Passes the do-not-disturb flag as "enabled", so the cover is hidden while the feature is
        // on.
        this.setEnableDisableCoverVisible(BlockSettings.isDoNotDisturbEnabled(activity));
        // The views bound from here on are used only by applyTheme2 for coloring.
        this.containerScrollView = root.findViewById(R.id.container_nsv);
        this.containerLayout = root.findViewById(R.id.container_rl);
        this.topBg = root.findViewById(R.id.top_bg);
        this.startTimeTitle = root.findViewById(R.id.start_time_title);
        this.endTimeNextDayTitle = root.findViewById(R.id.end_time_next_day_title);
        this.endTimeNextDaySubtitle = root.findViewById(R.id.end_time_next_day_subtitle);
        this.myContactsText = root.findViewById(R.id.my_contacts_text);
        this.privateListText = root.findViewById(R.id.private_list_text);
        this.startTimeIcon2 = root.findViewById(R.id.start_time_icon);
        this.startTimeLine = root.findViewById(R.id.start_time_line);
        this.endTimeIcon2 = root.findViewById(R.id.end_time_icon);
        this.endTimeLine = root.findViewById(R.id.end_time_line);
        this.myContactsIcon = root.findViewById(R.id.my_contacts_icon);
        this.privateListIcon = root.findViewById(R.id.private_list_icon);
        this.editPrivateListIcon = root.findViewById(R.id.btn_edit_private_list_icon);
        this.editPrivateListText = root.findViewById(R.id.btn_edit_private_list_text);
        // false recolors the theme-dependent views but skips restyling the rows and exception
        // checkboxes, which were just styled above.
        this.applyTheme2(false);
        return root;
    }

    /**
     * Recolors every theme-dependent view. With apply true, it also restyles the schedule and ring
     * rows from stored settings and swaps the exception checkbox drawables for the current theme.
     */
    public void applyTheme2(boolean apply) {
        int coverColor;
        int disabledSubtitleColor;
        int lineColor;
        int iconTintColor;
        int backgroundColor;
        int editTextColor;
        Activity activity = this.getActivity();
        // Skips everything when the fragment is detached or its activity is missing or finishing,
        // since every color and drawable is loaded through the activity.
        if (!this.isAdded() || activity == null || activity.isFinishing()) {
            return;
        }

        // The surface color is the primary text color for titles and time values in both themes.
        int primaryTextColor = AppSettings.getSurfaceColor(activity);
        int nightMode = AppSettings.getThemeMode(activity);
        int uiMode = this.getResources().getConfiguration().uiMode & 48;
        // Light unless dark is forced or a system in night mode is followed
        boolean isLightTheme = nightMode != 1 && (nightMode != 0 || uiMode != 32);

        if (isLightTheme) {
            coverColor = ContextCompat.getColor(activity, R.color.theme_light_do_not_disturb_cover);
            disabledSubtitleColor = ContextCompat.getColor(activity, R.color.theme_light_settings_button_disabled_subtitle);
            lineColor = ContextCompat.getColor(activity, R.color.theme_light_settings_button_disabled_line);
            iconTintColor = ContextCompat.getColor(activity, R.color.black_transparent_99);
            backgroundColor = ContextCompat.getColor(activity, R.color.grey_200);
            editTextColor = ContextCompat.getColor(activity, R.color.white);

            // Each view is null-checked, so a view missing from the layout is skipped instead of
            // failing the whole recolor.
            if (this.startTimeButton != null) {
                this.startTimeButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.theme_light_time_picker_button_selector));
            }
            if (this.endTimeButton != null) {
                this.endTimeButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.theme_light_time_picker_button_selector));
            }

            if (this.myContactsButton != null) {
                this.myContactsButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.theme_light_do_not_disturb_ring_exception_selector));
            }
            if (this.privateListButton != null) {
                this.privateListButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.theme_light_do_not_disturb_ring_exception_selector));
            }

            if (this.topBg != null) {
                this.topBg.setBackground(ContextCompat.getDrawable(activity, R.drawable.theme_light_settings_lists_bg));
            }

            // The light theme tints these icons, and the dark branch clears the tint, so switching
            // back and forth leaves no stale filter.
            if (this.startTimeIcon2 != null) {
                this.startTimeIcon2.setColorFilter(ContextCompat.getColor(activity, R.color.theme_light_text), PorterDuff.Mode.SRC_IN);
            }
            if (this.endTimeIcon2 != null) {
                this.endTimeIcon2.setColorFilter(ContextCompat.getColor(activity, R.color.theme_light_text), PorterDuff.Mode.SRC_IN);
            }

            ImageView editIcon = this.editPrivateListIcon;
            if (editIcon != null) {
                // The single-argument setColorFilter uses SRC_ATOP as its default mode, unlike the
                // SRC_IN given explicitly for the other icons.
                editIcon.setColorFilter(ContextCompat.getColor(activity, R.color.white));
            }
        } else {
            coverColor = ContextCompat.getColor(activity, R.color.graph_bg_transparent);
            disabledSubtitleColor = ContextCompat.getColor(activity, R.color.settings_button_disabled_subtitle);
            lineColor = ContextCompat.getColor(activity, R.color.settings_blacklist_action_button_bg);
            iconTintColor = ContextCompat.getColor(activity, R.color.call_history_options_blocked_content);
            backgroundColor = ContextCompat.getColor(activity, R.color.graph_bg);
            editTextColor = ContextCompat.getColor(activity, R.color.block_settings_edit_btn_text);

            if (this.startTimeButton != null) {
                this.startTimeButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.time_picker_button_selector));
            }
            if (this.endTimeButton != null) {
                this.endTimeButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.time_picker_button_selector));
            }

            if (this.myContactsButton != null) {
                this.myContactsButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.do_not_disturb_ring_exception_selector));
            }
            if (this.privateListButton != null) {
                this.privateListButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.do_not_disturb_ring_exception_selector));
            }

            if (this.topBg != null) {
                this.topBg.setBackground(ContextCompat.getDrawable(activity, R.drawable.theme_dark_settings_lists_bg));
            }

            if (this.startTimeIcon2 != null) {
                this.startTimeIcon2.clearColorFilter();
            }
            if (this.endTimeIcon2 != null) {
                this.endTimeIcon2.clearColorFilter();
            }

            ImageView editIcon = this.editPrivateListIcon;
            if (editIcon != null) {
                editIcon.clearColorFilter();
            }
        }

        // From here, the colors chosen by either branch are applied the same way; both covers
        // share coverColor.
        if (this.timeRangeCover != null) {
            this.timeRangeCover.setBackgroundColor(coverColor);
        }
        if (this.startTimeValue != null) {
            this.startTimeValue.setTextColor(primaryTextColor);
        }
        if (this.endTimeValue != null) {
            this.endTimeValue.setTextColor(primaryTextColor);
        }
        if (this.endTime != null) {
            this.endTime.setTextColor(primaryTextColor);
        }
        if (this.ringCover != null) {
            this.ringCover.setBackgroundColor(coverColor);
        }
        if (this.containerScrollView != null) {
            this.containerScrollView.setBackgroundColor(backgroundColor);
        }
        if (this.containerLayout != null) {
            this.containerLayout.setBackgroundColor(backgroundColor);
        }
        if (this.startTimeTitle != null) {
            this.startTimeTitle.setTextColor(primaryTextColor);
        }
        if (this.endTimeNextDayTitle != null) {
            this.endTimeNextDayTitle.setTextColor(primaryTextColor);
        }
        if (this.endTimeNextDaySubtitle != null) {
            // Only the next-day subtitle takes the disabled-subtitle color; the other texts use
            // the primary color.
            this.endTimeNextDaySubtitle.setTextColor(disabledSubtitleColor);
        }
        if (this.myContactsText != null) {
            this.myContactsText.setTextColor(primaryTextColor);
        }
        if (this.privateListText != null) {
            this.privateListText.setTextColor(primaryTextColor);
        }
        if (this.startTimeLine != null) {
            this.startTimeLine.setBackgroundColor(lineColor);
        }
        if (this.endTimeLine != null) {
            this.endTimeLine.setBackgroundColor(lineColor);
        }
        if (this.myContactsIcon != null) {
            this.myContactsIcon.setColorFilter(iconTintColor, PorterDuff.Mode.SRC_IN);
        }
        if (this.privateListIcon != null) {
            this.privateListIcon.setColorFilter(iconTintColor, PorterDuff.Mode.SRC_IN);
        }
        if (this.editPrivateListText != null) {
            this.editPrivateListText.setTextColor(editTextColor);
        }

        // Restyling reads BlockSettings again, so rows reflect the stored flags and the exception
        // checkboxes get the drawable for the new theme.
        if (apply) {
            this.updateRowAppearance(activity, BlockSettings.isScheduledEnabled(activity), this.scheduledTitle, this.scheduledSubtitle, this.timeRangeCover);
            this.updateRowAppearance(activity, BlockSettings.isRingEnabled(activity), this.ringTitle, this.ringSubtitle, this.ringCover);
            this.applyCheckBoxStyle(activity, this.myContactsCheckBox);
            this.applyCheckBoxStyle(activity, this.privateListCheckBox);
        }
    }

    /**
     * Formats the stored start and end as HH:mm with zero padding, then decides which end label is
     * shown.
     */
    public final void refreshTimeLabels(Context context) {
        int startHour = BlockSettings.getStartHour(context);
        int startMinute = BlockSettings.getStartMinute(context);
        int endHour = BlockSettings.getEndHour(context);
        int endMinute = BlockSettings.getEndMinute(context);

        String startHourStr = String.valueOf(startHour);
        String startMinuteStr = String.valueOf(startMinute);
        String endHourStr = String.valueOf(endHour);
        String endMinuteStr = String.valueOf(endMinute);

        StringBuilder startSb = new StringBuilder();
        // A single-digit value gets one leading zero. Example: hour 7, minute 5 gives 07:05, while
        // two-digit values such as 22 are kept as they are.
        if (startHourStr.length() == 1) {
            startHourStr = "0" + startHourStr;
        }
        startSb.append(startHourStr).append(":");
        if (startMinuteStr.length() == 1) {
            startMinuteStr = "0" + startMinuteStr;
        }
        startSb.append(startMinuteStr);
        this.startTimeValue.setText(startSb.toString());

        StringBuilder endSb = new StringBuilder();
        // Same padding for the end time. Example: 6 and 0 give 06:00.
        if (endHourStr.length() == 1) {
            endHourStr = "0" + endHourStr;
        }
        endSb.append(endHourStr).append(":");
        if (endMinuteStr.length() == 1) {
            endMinuteStr = "0" + endMinuteStr;
        }
        endSb.append(endMinuteStr);
        this.endTimeValue.setText(endSb.toString());

        // An end time not after the start time means the range crosses midnight, e.g. 22:00 to
        // 06:00 or 22:30 to 22:10, so the next-day label replaces the plain one. Hours and minutes
        // are compared as BlockingManager.isInDndSchedule compares them.
        if (endHour * 100 + endMinute <= startHour * 100 + startMinute) {
            this.endTime.setVisibility(View.GONE);
            this.endTimeNextDay.setVisibility(View.VISIBLE);
        } else {
            this.endTimeNextDay.setVisibility(View.GONE);
            this.endTime.setVisibility(View.VISIBLE);
        }
    }
}
