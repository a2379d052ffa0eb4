/*
 * Builds a recording settings screen whose widgets take their starting state from AppPreferences
 * and write each user change straight back. onCreateView inflates the layout and looks up every
 * view into the public fields. It seeds the checkboxes, spinners and seek bars from stored values
 * and attaches most listeners only afterwards, so the seeding does not write back; the two
 * spinners instead skip their first selection callback through the ready flags. Notification state
 * comes from a default SharedPreferences flag before Android O, and from the "channel_01"
 * notification channel from O on, with the system channel settings screen returning through
 * onActivityResult. applyTheme recolours the looked-up views last, and onResume hides the cover
 * panel.
 */
package app.recording2;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.widget.ShadowLayout;

import io.feeeei.circleseekbar.CircleSeekBar;

import app.calls.PermissionWarningFragment;

import androidx.core.content.ContextCompat;

import app.call.DialerRoleUtils;

/**
 * Every view field is filled in onCreateView. applyTheme, refreshNotificationCheck and tintLabels
 * check for nulls, but hideDisabledCover, bindQualityClicks and the gain and quality listeners use
 * their views directly, so those must only run after the view exists.
 */
public class RecordingSettingsFragment extends Fragment {

    public TextView qualityLowMono;
    public TextView qualityModerate1Mono;
    public TextView qualityModerate2Mono;
    public TextView qualityHighStereo;

    public FrameLayout qualityLowDot;
    public FrameLayout qualityModerate1Dot;
    public FrameLayout qualityModerate2Dot;
    public FrameLayout qualityHighDot;

    public LinearLayout qualityLowRow,
            qualityModerate1Row, qualityModerate2Row, qualityHighRow;

    public TextView audioSourceSubtitle;
    public TextView audioFormatSubtitle;
    public ShadowLayout audioSourceShadow;
    public ShadowLayout audioFormatShadow;

    public RelativeLayout audioSourceLayout;
    public RelativeLayout audioFormatLayout;
    public RelativeLayout disabledCoverPanel;

    public TextView recordingCheckSubtitle;

    public TextView gainCheckSubtitle;
    public FrameLayout gainCoverFrame;

    public TextView notificationsCheckSubtitle;
    /**
     * Starts as null so refreshNotificationCheck and onActivityResult can tell whether the view
     * has been looked up yet.
     */
    public CheckBox notificationsCheck = null;

    public ShadowLayout gainLayoutShadow;



    public View rootView;
    public LinearLayout headerContainer;
    public TextView titleText;

    public TextView audioQualityDesc;
    public CircleSeekBar qualitySeekBar;

    public Spinner audioSourceSpinner;
    public Spinner audioFormatSpinner;

    public TextView recordingCheckTitle;

    public TextView gainCheckTitle;
    public TextView gainDesc;
    public SeekBar gainSeekBar;

    public TextView extrasTitle;

    public TextView notificationsCheckTitle;

    /**
     * Set to false just before its listener is attached in onCreateView. The first onItemSelected
     * call after that only flips the flag, so the selection made while seeding the spinner from
     * preferences is not saved again, and every later call is treated as a user choice.
     */
    public boolean audioSourceReady = false;
    public boolean audioFormatReady = false;


    public RecordingSettingsFragment() {
        // Required empty public constructor


    }

    /**
     * Stores the new record-calls choice and recolours its labels. It is attached after the box is
     * seeded in onCreateView, so the initial setChecked does not fire it.
     */
    public final CompoundButton.OnCheckedChangeListener recordingCheckListener = (checkbox, isChecked) -> {

        AppPreferences.getInstance(getActivity()).setRecordCalls(isChecked);

        tintLabels(recordingCheckTitle, recordingCheckSubtitle, isChecked);

    };

    public final CompoundButton.OnCheckedChangeListener gainCheckListener = (checkbox, isChecked) -> {
        // enable or disable the layout based on the checkbox state
        AppPreferences.getInstance(getActivity()).setUseAudioGain(isChecked);

        tintLabels(gainCheckTitle, gainCheckSubtitle, isChecked);
        // A visible cover frame sits over the gain controls while gain is off; GONE uncovers them
        // once the box is checked.
        gainCoverFrame.setVisibility(isChecked ? View.GONE : View.VISIBLE);

    };

    /**
     * Only wired before Android O, where the checkbox itself is the stored setting; from O on, a
     * click goes to onNotificationsClicked instead.
     */
    private void onNotificationCheckChanged(CompoundButton compoundButton, boolean isChecked) {

        saveNotificationPref();

    }

    // setup spinners
    //
    public final void setupAudioQualitySpinner() {

        // Skips setup if the spinner has not been looked up. onCreateView attaches
        // audioSourceListener before calling here, so the selection made below is the one that
        // audioSourceReady swallows.
        if (null != audioSourceSpinner) {

            Context context = getActivity();
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(context, R.layout.theme_dark_recording_settings_spinner_item,
                    getResources().getStringArray(R.array.audio_source_options));
            audioSourceSpinner.setAdapter(spinnerArrayAdapter);

            // Preferences hold the source value rather than its list position, so
            // selectAudioSource maps the value back to an index.
            int audiosource_value = AppPreferences.getInstance(context).getAudioSource();

            selectAudioSource(audioSourceSpinner, audiosource_value);

        }
    }

    /**
     * Scans audio_source_values for the stored value and selects the matching index, so with
     * values {1, 4, 7} and a stored 4 the spinner moves to position 1. A value that matches
     * nothing leaves the selection where it was, and a value listed twice ends on the later index
     * because the loop keeps going after a match.
     */
    public final void selectAudioSource(Spinner spinner, int audiosource_value) {

        int size = getResources().getIntArray(R.array.audio_source_values).length;

        for (int i = 0; i < size; i++) {

            if (getResources().getIntArray(R.array.audio_source_values)[i] == audiosource_value) {
                spinner.setSelection(i);
            }
        }

    }

    public final void setupAudioFormatSpinner() {

        // Unlike the source spinner, the stored format number is used directly as the list
        // position, with no lookup in audio_format_values.
        if (null != audioFormatSpinner) {

            Context context = getActivity();
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(context, R.layout.theme_dark_recording_settings_spinner_item,
                    getResources().getStringArray(R.array.audio_format_options));
            audioFormatSpinner.setAdapter(spinnerArrayAdapter);

            audioFormatSpinner.setSelection(AppPreferences.getInstance(context).getAudioFormat());
        }
    }

    public final AdapterView.OnItemSelectedListener audioSourceListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {

            if (!audioSourceReady) {

                audioSourceReady = true;

            } else {

                FragmentActivity context = getActivity();

                // The callback can arrive after the fragment is detached or while the activity is
                // closing. Returning then avoids reading resources and preferences through a dead
                // context.
                if (!isAdded() || context == null || context.isFinishing()) {
                    return;
                }

                // Reads the position back from the spinner and converts it through
                // audio_source_values, so position 1 with values {1, 4, 7} stores 4.
                int audiosource_pos = audioSourceSpinner.getSelectedItemPosition();

                int audiosource_value = context.getResources().getIntArray(R.array.audio_source_values)[audiosource_pos];
                AppPreferences.getInstance(context).setAudioSource(audiosource_value);
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    public final AdapterView.OnItemSelectedListener audioFormatListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {

            if (!audioFormatReady) {

                audioFormatReady = true;

            } else {

                // The position is translated through audio_format_values before saving, so the
                // stored number is the array entry at that position.
                int encoder_position = audioFormatSpinner.getSelectedItemPosition();

                int encoder = getResources().getIntArray(R.array.audio_format_values)[encoder_position];
                AppPreferences.getInstance(getActivity()).setAudioFormat(encoder);

            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    // responsible for gain seek bar
    //
    public final SeekBar.OnSeekBarChangeListener gainSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar,
                                      int progress, boolean fromUser) {
            // Fires for every progress change once attached, including setProgress calls from the
            // step buttons, so each step is saved at once.
            AppPreferences.getInstance(getActivity()).setAudioGainLevel(progress);

            // The label shows ten times the stored step: progress 3 is saved as 3 and shown as
            // "30".
            gainDesc.setText(Integer.valueOf(progress * 10).toString());
        }
    };


    // for quality
    //

    public final CircleSeekBar.OnSeekBarChangeListener qualitySeekBarListener = (seekBar, progress) -> {

        // position 4 resets the bar to the lowest level
        if (progress == 4) {
            // Returns before saving, so the stored level keeps its previous value and the label is
            // not updated on this call.
            qualitySeekBar.setCurProcess(0);
            return;
        }

        Context context = getActivity();

        // Levels 0 to 3 are stored as they are, and onCreateView later uses the stored level to
        // place the bar and pick the label.
        AppPreferences.getInstance(context).setQualityLevel(progress);

        // Choosing level 1 also overwrites the stored audio format with 1. The format spinner on
        // screen is not touched here, so it keeps showing its current item.
        if (progress == 1) {
            AppPreferences.getInstance(context).setAudioFormat(1);
        }

        updateQualityText(progress);

    };

    /**
     * The rows are bound in the order low, moderate 1, moderate 2, high, and each one sets the bar
     * directly to 0, 1, 2 or 3. The rows must already be looked up, so onCreateView calls this
     * only after finding them.
     */
    public final void bindQualityClicks() {

        qualityLowRow.setOnClickListener(view -> onQualityLowClick(view));

        qualityModerate1Row.setOnClickListener(view -> onQualityModerate1Click(view));

        qualityModerate2Row.setOnClickListener(view -> onQualityModerate2Click(view));

        qualityHighRow.setOnClickListener(view -> onQualityHighClick(view));

    }

    private void onQualityLowClick(View view) {

        qualitySeekBar.setCurProcess(0);

    }

    private void onQualityModerate1Click(View view) {

        qualitySeekBar.setCurProcess(1);

    }

    private void onQualityModerate2Click(View view) {

        qualitySeekBar.setCurProcess(2);

    }

    private void onQualityHighClick(View view) {

        qualitySeekBar.setCurProcess(3);

    }

    // gain step tunning
    //

    public final View.OnClickListener stepClickListener = view -> {

        // Each click changes progress by one, held between 0 and getMax(); at either limit the
        // click returns without calling setProgress. From 5, minus sets 4, which reaches
        // gainSeekBarListener and is saved and shown as "40".
        int currentStep = gainSeekBar.getProgress();

        if (view.getId() == R.id.btn_step_minus) {
            if (currentStep == 0) return;
            gainSeekBar.setProgress(--currentStep);
        } else if (view.getId() == R.id.btn_step_plus) {
            if (currentStep == gainSeekBar.getMax()) return;
            gainSeekBar.setProgress(++currentStep);
        }
    };

    private void onNotificationsClicked(View view) {

        // The box is flipped first so it responds at once, but from O on its real state comes from
        // the channel, and onActivityResult overwrites it when the settings screen returns.
        notificationsCheck.setChecked(!notificationsCheck.isChecked());

        Intent settingsFlowIntent;
        {
            // Opens the system settings page for this package's "channel_01" channel. This action
            // exists only from O on, which matches the only place this handler is wired.
            settingsFlowIntent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
            settingsFlowIntent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
            settingsFlowIntent.putExtra(Settings.EXTRA_CHANNEL_ID, "channel_01");
        }
        // The request code must match the case in onActivityResult for the box to be refreshed
        // afterwards.
        startActivityForResult(settingsFlowIntent, 10161);

    }

    /**
     * Persists the checkbox as PREF_NOTIFY_BAR_ICON in the default SharedPreferences and recolours
     * its labels; apply writes asynchronously. This is the pre-O store that
     * refreshNotificationCheck reads back.
     */
    public final void saveNotificationPref() {

        Context context = getActivity();
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();


        boolean notificationEnabled = notificationsCheck.isChecked();
        tintLabels(notificationsCheckTitle, notificationsCheckSubtitle, notificationEnabled);

        prefs.putBoolean("PREF_NOTIFY_BAR_ICON", notificationEnabled);

        prefs.apply();

    }

    public final void updateQualityText(int value) {

        // Levels 1 and 2 share the moderate label. Any other value, such as 4, leaves the text as
        // it was.
        switch (value) {
            case 0:
                audioQualityDesc.setText(R.string.low);

                break;

            case 1:
            case 2:
                audioQualityDesc.setText(R.string.moderate);

                break;

            case 3:
                audioQualityDesc.setText(R.string.high);

                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case 10161: {
                // Below O the request is never sent, so nothing needs refreshing there. From O on,
                // the channel is read again because the user may have changed it in system
                // settings.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                    // The result can arrive while the views are not set; in that case nothing is
                    // updated.
                    if (null == notificationsCheck ||
                            null == notificationsCheckTitle ||
                            null == notificationsCheckSubtitle) {
                        return;
                    }

                    NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                    NotificationChannel callStateNotificationChannel = notificationManager.getNotificationChannel("channel_01");

                    // A missing channel counts as off, as does importance NONE; any other
                    // importance counts as on.
                    boolean isCallStateNotificationChannelEnabled = callStateNotificationChannel != null && callStateNotificationChannel.getImportance() != NotificationManager.IMPORTANCE_NONE;

                    // From O on, only a click listener is attached to the box, so setting it here
                    // does not trigger any save.
                    notificationsCheck.setChecked(isCallStateNotificationChannelEnabled);
                    tintLabels(notificationsCheckTitle, notificationsCheckSubtitle, isCallStateNotificationChannelEnabled);

                }
                break;
            }
        }

    }

    /**
     * Shows the current notification state without saving anything. onCreateView calls it before
     * the checkbox listener is attached, so before O the stored flag is not written back.
     */
    public final void refreshNotificationCheck() {

        if (null == notificationsCheck ||
                null == notificationsCheckTitle ||
                null == notificationsCheckSubtitle) {
            return;
        }

        // Setup notification checkbox
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean isNotificationEnabled;
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {

            // Defaults to true, so before O the box starts checked when nothing has been stored
            // yet.
            isNotificationEnabled = preferences.getBoolean("PREF_NOTIFY_BAR_ICON", true);

        } else {

            NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel callStateNotificationChannel = notificationManager.getNotificationChannel("channel_01");

            // Uses the same rule as onActivityResult: a missing channel or importance NONE means
            // off.
            isNotificationEnabled = callStateNotificationChannel != null && callStateNotificationChannel.getImportance() != NotificationManager.IMPORTANCE_NONE;

        }

        notificationsCheck.setChecked(isNotificationEnabled);
        tintLabels(notificationsCheckTitle, notificationsCheckSubtitle, isNotificationEnabled);

    }

    /**
     * Replaces whatever sits in warning_card_holder_record with a new accessibility warning card
     * and puts the transaction on the child back stack under the same tag. Because onCreateView
     * calls it, each new view gets a fresh card and another back stack entry.
     */
    public final void showPermissionWarning() {

        // onCreateView sets rootView before calling here, so this guard only stops calls made
        // before the view exists.
        if (null == rootView) {
            return;
        }

        final PermissionWarningFragment fragment = PermissionWarningFragment.newInstance(PermissionWarningFragment.WarningType.ACCESSIBILITY_NEUTRAL, true, true);

        final FragmentManager fragmentManager = getChildFragmentManager();
        if (null != fragmentManager) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.warning_card_holder_record, fragment, "EnablePermissionsWarningNew");
            transaction.addToBackStack("EnablePermissionsWarningNew");
            transaction.commit();
        }

    }

    /**
     * Active rows get a call_history_blue title over a white subtitle, and inactive rows get the
     * white_transparent_80 and white_transparent_40 colours. Nothing changes if either label is
     * null.
     */
    public final void tintLabels(TextView title, TextView subtitle, boolean active) {

        Context context = getActivity();

        if (title == null || subtitle == null) {
            return;
        }

        if (active) {

            title.setTextColor(ContextCompat.getColor(context, R.color.call_history_blue));
            subtitle.setTextColor(ContextCompat.getColor(context, R.color.white));

        } else {

            title.setTextColor(ContextCompat.getColor(context, R.color.white_transparent_80));
            subtitle.setTextColor(ContextCompat.getColor(context, R.color.white_transparent_40));

        }
    }

    /**
     * Returns early if the fragment is detached or its activity is closing. Otherwise each view is
     * recoloured only if its field is non-null, so the method tolerates a partly built screen.
     */
    public final void applyTheme() {

        Activity activity = getActivity();

        if (!isAdded() || activity == null || activity.isFinishing()) {
            return;
        }

        int colorPrimary = ContextCompat.getColor(activity, R.color.colorPrimary);
        int white = ContextCompat.getColor(activity, R.color.white);
        int gray1A = ContextCompat.getColor(activity, R.color.transparent);
        int white80 = ContextCompat.getColor(activity, R.color.white_transparent_80);
        int primaryAccentDim = ContextCompat.getColor(activity, R.color.colorPrimaryTransparent2);

        if (null != headerContainer) {
            headerContainer.setBackgroundColor(colorPrimary);
        }
        if (null != titleText) {
            titleText.setTextColor(white);
        }

        if (null != audioQualityDesc) {
            audioQualityDesc.setTextColor(white);
        }
        if (null != qualityLowMono) {
            qualityLowMono.setTextColor(white);
        }
        if (null != qualityModerate1Mono) {
            qualityModerate1Mono.setTextColor(white);
        }
        if (null != qualityModerate2Mono) {
            qualityModerate2Mono.setTextColor(white);
        }
        if (null != qualityHighStereo) {
            qualityHighStereo.setTextColor(white);
        }
        if (null != extrasTitle) {
            extrasTitle.setTextColor(white80);
        }
        if (null != audioSourceSubtitle) {
            audioSourceSubtitle.setTextColor(white);
        }

        // Each of the three shadow cards gets the transparent colour and then has invalidateShadow
        // called on it after the change.
        if (null != audioSourceShadow) {
            audioSourceShadow.setShadowColor(gray1A);

            audioSourceShadow.invalidateShadow();
        }

        if (null != audioFormatSubtitle) {
            audioFormatSubtitle.setTextColor(white);
        }

        if (null != audioFormatShadow) {
            audioFormatShadow.setShadowColor(gray1A);

            audioFormatShadow.invalidateShadow();
        }

        if (null != gainLayoutShadow) {
            gainLayoutShadow.setShadowColor(gray1A);

            gainLayoutShadow.invalidateShadow();
        }

        // This is the same frame that the gain checkbox shows and hides, tinted with
        // colorPrimaryTransparent2.
        if (null != gainCoverFrame) {
            gainCoverFrame.setBackgroundColor(primaryAccentDim);
        }

        if (null != qualityLowRow) {
            qualityLowRow.setBackgroundResource(R.drawable.selectable_item_bg_transparent);
        }

        if (null != qualityModerate1Row) {
            qualityModerate1Row.setBackgroundResource(R.drawable.selectable_item_bg_transparent);
        }

        if (null != qualityModerate2Row) {
            qualityModerate2Row.setBackgroundResource(R.drawable.selectable_item_bg_transparent);
        }

        if (null != qualityHighRow) {
            qualityHighRow.setBackgroundResource(R.drawable.selectable_item_bg_transparent);
        }

        if (null != qualityLowDot) {
            qualityLowDot.setBackgroundResource(R.drawable.theme_dark_recording_settings_dot);
        }

        if (null != qualityModerate1Dot) {
            qualityModerate1Dot.setBackgroundResource(R.drawable.theme_dark_recording_settings_dot);
        }

        if (null != qualityModerate2Dot) {
            qualityModerate2Dot.setBackgroundResource(R.drawable.theme_dark_recording_settings_dot);
        }

        if (null != qualityHighDot) {
            qualityHighDot.setBackgroundResource(R.drawable.theme_dark_recording_settings_dot);
        }

        // Both spinner containers and their popups get the dark spinner drawables.
        if (null != audioSourceLayout) {
            audioSourceLayout.setBackgroundResource(R.drawable.theme_dark_recording_settings_spinner_bg);
        }

        if (null != audioSourceSpinner) {
            audioSourceSpinner.setPopupBackgroundResource(R.drawable.theme_dark_recording_settings_spinner_popup_bg);
        }

        if (null != audioFormatLayout) {
            audioFormatLayout.setBackgroundResource(R.drawable.theme_dark_recording_settings_spinner_bg);
        }

        if (null != audioFormatSpinner) {
            audioFormatSpinner.setPopupBackgroundResource(R.drawable.theme_dark_recording_settings_spinner_popup_bg);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.recording_settings_fragment, container, false);

        final Context context = getActivity();

        audioSourceSpinner = rootView.findViewById(R.id.audio_source_spinner);
        // The flag is reset before the listener and adapter are set, so the selection made in
        // setupAudioQualitySpinner is the one that is skipped. A recreated view would otherwise
        // carry over a true flag and save that seeding selection.
        audioSourceReady = false;
        audioSourceSpinner.setOnItemSelectedListener(audioSourceListener);

        setupAudioQualitySpinner();

        audioSourceSubtitle = rootView.findViewById(R.id.audio_source_spinner_subtitle);
        audioSourceShadow = rootView.findViewById(R.id.audio_source_spinner_sl);
        audioSourceLayout = rootView.findViewById(R.id.audio_source_spinner_layout);
        disabledCoverPanel = rootView.findViewById(R.id.disabled_cover_panel);

        audioFormatSpinner = rootView.findViewById(R.id.audio_format_spinner);
        // Same ordering as the source spinner: reset the flag, attach the listener, then seed the
        // selection.
        audioFormatReady = false;
        audioFormatSpinner.setOnItemSelectedListener(audioFormatListener);
        setupAudioFormatSpinner();

        audioFormatSubtitle = rootView.findViewById(R.id.audio_format_spinner_subtitle);
        audioFormatShadow = rootView.findViewById(R.id.audio_format_spinner_sl);
        audioFormatLayout = rootView.findViewById(R.id.audio_format_spinner_layout);

        audioQualityDesc = rootView.findViewById(R.id.audio_quality_desc);
        qualitySeekBar = rootView.findViewById(R.id.seek_bar_audio_quality);

        // The quality bar is drawn rotated by 45 degrees.
        qualitySeekBar.setRotation(45f);

        CheckBox recordingCheck = rootView.findViewById(R.id.recording_check);
        recordingCheck.setButtonDrawable(R.drawable.checkbox_selector_general_settings2);
        recordingCheckTitle = rootView.findViewById(R.id.recording_check_title);
        recordingCheckSubtitle = rootView.findViewById(R.id.recording_check_subtitle);

        boolean recEnabled = AppPreferences.getInstance(context).isRecordCalls();
        // The box and its labels are seeded before the listener is attached a few lines down, so
        // this setChecked does not write to preferences.
        recordingCheck.setChecked(recEnabled);
        tintLabels(recordingCheckTitle, recordingCheckSubtitle, recEnabled);

        recordingCheck.setOnCheckedChangeListener(recordingCheckListener);

        CheckBox gainCheck = rootView.findViewById(R.id.gain_check);
        gainCheck.setButtonDrawable(R.drawable.checkbox_selector_general_settings2);
        gainCheckTitle = rootView.findViewById(R.id.gain_check_title);
        gainCheckSubtitle = rootView.findViewById(R.id.gain_check_subtitle);
        gainSeekBar = rootView.findViewById(R.id.seek_bar_gain_level);
        gainDesc = rootView.findViewById(R.id.gain_desc);
        gainCoverFrame = rootView.findViewById(R.id.cover_gain_level);

        boolean gainEnabled = AppPreferences.getInstance(context).isUseAudioGain();
        gainCheck.setChecked(gainEnabled);
        tintLabels(gainCheckTitle, gainCheckSubtitle, gainEnabled);

        int gainLevel = AppPreferences.getInstance(context).getAudioGainLevel();
        // incrementProgressBy moves the bar, but setProgress on the next line replaces that with
        // the stored level. Both calls happen before any listener is attached, so neither saves
        // anything. The label is the step times ten, so a stored level of 4 shows "40".
        gainSeekBar.incrementProgressBy(10);
        gainSeekBar.setProgress(gainLevel);
        gainDesc.setText(Integer.valueOf(gainLevel * 10).toString());
        // Uses the same visibility rule as gainCheckListener, so the cover matches the seeded
        // checkbox.
        gainCoverFrame.setVisibility(gainEnabled ? View.GONE : View.VISIBLE);

        gainCheck.setOnCheckedChangeListener(gainCheckListener);

        gainSeekBar.setOnSeekBarChangeListener(gainSeekBarListener);

        gainLayoutShadow = rootView.findViewById(R.id.gain_layout_sl);

        int progress = AppPreferences.getInstance(context).getQualityLevel();

        // Seeded before the listener is attached, so the initial position is neither saved nor
        // allowed to force the audio format.
        qualitySeekBar.setCurProcess(progress);
        updateQualityText(progress);
        qualitySeekBar.setOnSeekBarChangeListener(qualitySeekBarListener);

        qualityLowRow = rootView.findViewById(R.id.audio_quality_low);
        qualityLowMono = rootView.findViewById(R.id.audio_quality_low_mono);
        qualityLowDot = rootView.findViewById(R.id.audio_quality_low_dot);

        qualityModerate1Row = (LinearLayout) rootView.findViewById(R.id.audio_quality_moderate_1);
        qualityModerate1Mono = rootView.findViewById(R.id.audio_quality_moderate_1_mono);
        qualityModerate1Dot = rootView.findViewById(R.id.audio_quality_moderate_1_dot);

        qualityModerate2Row = (LinearLayout) rootView.findViewById(R.id.audio_quality_moderate_2);
        qualityModerate2Mono = rootView.findViewById(R.id.audio_quality_moderate_2_mono);
        qualityModerate2Dot = rootView.findViewById(R.id.audio_quality_moderate_2_dot);


        qualityHighRow = (LinearLayout) rootView.findViewById(R.id.audio_quality_high);
        qualityHighStereo = rootView.findViewById(R.id.audio_quality_high_stereo);
        qualityHighDot = rootView.findViewById(R.id.audio_quality_high_dot);

        bindQualityClicks();

        // steps
        //
        ((FrameLayout) rootView.findViewById(R.id.btn_step_minus)).setOnClickListener(stepClickListener);
        ((FrameLayout) rootView.findViewById(R.id.btn_step_plus)).setOnClickListener(stepClickListener);

        headerContainer = rootView.findViewById(R.id.container);
        titleText = rootView.findViewById(R.id.title);

        extrasTitle = rootView.findViewById(R.id.extras_title);

        notificationsCheck = rootView.findViewById(R.id.notifications_check);
        notificationsCheck.setButtonDrawable(R.drawable.checkbox_selector_general_settings2);
        notificationsCheckTitle = rootView.findViewById(R.id.notifications_check_title);
        notificationsCheckSubtitle = rootView.findViewById(R.id.notifications_check_subtitle);

        // Runs before either notification listener is attached, so reflecting the current state
        // writes nothing.
        refreshNotificationCheck();

        // Before O the checkbox is the setting and saves through onNotificationCheckChanged. From
        // O on, a click opens the channel settings, and the channel decides the state.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            notificationsCheck.setOnCheckedChangeListener((button, isChecked) -> onNotificationCheckChanged(button, isChecked));
        } else {
            notificationsCheck.setOnClickListener(view -> onNotificationsClicked(view));
        }

        LinearLayout notificationsCheckLayout = rootView.findViewById(R.id.notifications_check_layout);

        // On Android Q and later, the whole notification row is hidden when DialerRoleUtils
        // reports the app as the default dialer; otherwise it is shown.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q &&
                DialerRoleUtils.isDefaultDialer(context)) {

            notificationsCheckLayout.setVisibility(View.GONE);
        } else {
            notificationsCheckLayout.setVisibility(View.VISIBLE);
        }

        // The warning card and the theme come last, after every view field is assigned, since
        // applyTheme recolours whatever it finds non-null.
        showPermissionWarning();

        applyTheme();

        return rootView;
    }

    @Override
    public void onResume() {

        super.onResume();
        // disabledCoverPanel is assigned in onCreateView, which runs before onResume for a
        // fragment that has a view.
        hideDisabledCover();
    }

    /**
     * Has no null check, so it relies on onCreateView having already looked up the panel.
     */
    public final void hideDisabledCover() {
        disabledCoverPanel.setVisibility(View.GONE);
    }


}
