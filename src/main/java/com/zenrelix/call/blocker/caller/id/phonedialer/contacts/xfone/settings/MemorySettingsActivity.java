/*
 * Shows how much storage the recordings use and lets the user set an automatic cleanup limit by
 * file count, total space or file age. The limit is set through a checkbox, three mode buttons and
 * a seek bar with minus and plus buttons. onCreate binds the views, loads the option arrays from
 * resources and the saved choices from AppPreferences, then works out the used space and draws
 * everything. Each user change is written through saveSetting, which updates both the preference
 * and the matching field, and the refresh methods then redraw from those fields. Cleanup runs a
 * CleanupTask and rescans when it reports back; a local broadcast also triggers a rescan. Leaving
 * returns the used bytes and file count to the caller.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.PinEntryActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;

import app.call.AppUtils;
import app.call.ProgressDialogFragment;
import logging.Logger;
import app.recording2.AppPreferences;
import app.recording2.RecordingCleaner;
import app.calls.PinLockUtils;

import java.io.File;

/**
 * Implements the cleanup listener so that CleanupTask can call onCleanupFinished on this activity
 * when it is done.
 */
public class MemorySettingsActivity extends AppCompatActivity implements CleanupTask.CleanupListener {

    public FrameLayout button1;
    public FrameLayout button2;
    public FrameLayout button3;
    public TextView label1;
    public TextView label2;
    public TextView label3;
    public TextView limitDesc;
    public TextView limitDescPart2;
    public TextView limitDescSubtitle;
    public TextView stepLabel1;
    public TextView stepLabel2;
    public TextView stepLabel3;
    public TextView stepLabel4;
    public TextView stepLabel5;
    public TextView stepLabel6;
    public TextView usedInfoText;
    public TextView usedInfoText2;
    public TextView limitInfoText;
    public TextView freeInfoText;
    public TextView noLimitInfoText;
    public SeekBar seekBar;
    public FrameLayout coverLimit;

    public CheckBox useLimitCheck;
    public TextView useLimitTitle;
    public TextView useLimitSubtitle;

    public LinearLayout progressLayoutNoLimit;
    public FrameLayout progressUsed;
    public FrameLayout progressGap;
    public FrameLayout progressFree;
    public LinearLayout progressLayoutWithLimit;
    public FrameLayout progressUsedLimit;
    public FrameLayout progressFreeLimit;
    public FrameLayout progressFullLimit;
    public FrameLayout progressUsedInfoCircle;
    public FrameLayout progressFullInfoCircle;
    public LinearLayout capacityError;
    public FrameLayout coverBtnCleanup;
    public LinearLayout progressInfoNoLimit;
    public LinearLayout progressInfoWithLimit;

    /**
     * The value -1 means "not known yet". refreshUsedMemory rescans the recordings folder whenever
     * either this field or usedFileCount is still -1.
     */
    public long usedMemory = -1;
    public int usedFileCount = -1;
    public boolean useLimit;
    /**
     * 1 means limit by file count, 2 by total space, 3 by file age, matching btn1, btn2 and btn3.
     * Any other value leaves the mode buttons and the seek bar unchanged.
     */
    public int limitType;
    /**
     * fileLimitIndex, spaceLimitIndex and dayLimitIndex are seek bar positions and also indexes
     * into the option arrays below; each mode keeps its own index.
     */
    public int fileLimitIndex;
    public int spaceLimitIndex;
    public int dayLimitIndex;
    public int[] fileNumOptions;
    /**
     * spaceOptionsMb holds the text that is displayed, and spaceOptionsBytes holds the numbers
     * used for the over-limit comparison. Both are read at the same spaceLimitIndex, so the two
     * arrays must line up entry for entry.
     */
    public String[] spaceOptionsMb;
    public int[] spaceOptionsBytes;
    public int[] dayOptions;
    /**
     * Built by refreshUsedMemory and only shown by refreshProgressViews, so refreshUsedMemory has
     * to run first or these stay null.
     */
    public String memoryUsedText;
    public String fileCountText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Result code 0 (canceled) stays in place unless the user leaves through onBackPressed or
        // onBackClick, which replace it with RESULT_OK and the counts.
        setResult(0);
        setContentView(R.layout.memory_settings_activity);

        // Set navigation bar color and flags for Android Oreo+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            // Clear dark navigation bar icons (LIGHT_NAVIGATION_BAR flag)
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }

        // Get passed values
        Bundle extras = getIntent().getExtras();
        // When the caller passes the counts, the directory scan is skipped. A missing key leaves
        // -1, which forces a scan in refreshUsedMemory.
        if (extras != null) {
            usedMemory = extras.getLong("USED_MEMORY", -1);
            usedFileCount = extras.getInt("USED_FILES", -1);
        }

        // -------- Top Bar --------
        FrameLayout backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this::onBackClick);

        useLimitCheck = findViewById(R.id.use_limit_check);
        // Using a Selector allows the checkbox to show different states
        useLimitCheck.setButtonDrawable(R.drawable.checkbox_selector_general_settings2);

        useLimitTitle = findViewById(R.id.use_limit_check_title);
        useLimitSubtitle = findViewById(R.id.use_limit_check_subtitle);

        coverLimit = findViewById(R.id.cover_limit);

        // -------- Mode Buttons --------
        button1 = findViewById(R.id.btn1);
        button1.setOnClickListener(modeClickListener);

        button2 = findViewById(R.id.btn2);
        button2.setOnClickListener(modeClickListener);

        button3 = findViewById(R.id.btn3);
        button3.setOnClickListener(modeClickListener);

        label1 = findViewById(R.id.tv1);
        label2 = findViewById(R.id.tv2);
        label3 = findViewById(R.id.tv3);

        limitDesc = findViewById(R.id.limit_desc);
        limitDescPart2 = findViewById(R.id.limit_desc_pt2);
        limitDescSubtitle = findViewById(R.id.limit_desc_subtitle);

        // -------- SeekBar and Steps --------
        seekBar = findViewById(R.id.seek_bar);
        stepLabel1 = findViewById(R.id.tv_step1);
        stepLabel2 = findViewById(R.id.tv_step2);
        stepLabel3 = findViewById(R.id.tv_step3);
        stepLabel4 = findViewById(R.id.tv_step4);
        stepLabel5 = findViewById(R.id.tv_step5);
        stepLabel6 = findViewById(R.id.tv_step6);

        progressLayoutNoLimit = findViewById(R.id.progress_layout_no_limit);
        progressUsed = findViewById(R.id.progress_used);
        progressGap = findViewById(R.id.progress_gap);
        progressFree = findViewById(R.id.progress_free);

        progressLayoutWithLimit = findViewById(R.id.progress_layout_with_limit);
        progressUsedLimit = findViewById(R.id.progress_used_limit);
        progressFreeLimit = findViewById(R.id.progress_free_limit);
        progressFullLimit = findViewById(R.id.progress_full_limit);

        progressUsedInfoCircle = findViewById(R.id.progress_used_info_circle);
        progressFullInfoCircle = findViewById(R.id.progress_full_info_circle);

        usedInfoText = findViewById(R.id.progress_used_info_text);
        usedInfoText2 = findViewById(R.id.progress_used_info_text_2);
        limitInfoText = findViewById(R.id.progress_limit_info_text);
        freeInfoText = findViewById(R.id.progress_free_info_text);
        capacityError = findViewById(R.id.capacity_error);

        coverBtnCleanup = findViewById(R.id.cover_btn_cleanup);

        progressInfoNoLimit = findViewById(R.id.progress_info_no_limit);
        progressInfoWithLimit = findViewById(R.id.progress_info_with_limit);
        noLimitInfoText = findViewById(R.id.progress_no_limit_info_text);

        // Initialize layout
        loadOptionArrays();
        loadSettings();
        refreshUsedMemory(false);
        refreshUseLimitViews();

        // Listeners
        useLimitCheck.setOnCheckedChangeListener(this::onUseLimitChanged);

        // Fires for programmatic setProgress calls too, because fromUser is ignored. That means
        // the step buttons and refreshModeButtons also save through this path. Example: in mode 1
        // with progress 2, saveSetting(3, 0) stores fileLimitIndex = 2, the type is stored again,
        // and the label shows fileNumOptions[2] with "#".
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (limitType == 1) {
                    saveSetting(3, 0);
                    saveSetting(2, 1);
                    setLimitTexts(String.valueOf(fileNumOptions[progress]), "#", getString(R.string.memory_limit));
                    refreshProgressViews();
                }
                else if (limitType == 2) {
                    saveSetting(4, 0);
                    saveSetting(2, 2);
                    setLimitTexts(spaceOptionsMb[progress], "MB", getString(R.string.memory_limit));
                    refreshProgressViews();
                }
                else if (limitType == 3) {
                    saveSetting(5, 0);
                    saveSetting(2, 3);
                    setLimitTexts(String.valueOf(dayOptions[progress]), getString(R.string.days),
                            getString(R.string.max_age));
                    refreshProgressViews();
                }
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // The minus and plus buttons only move the seek bar by one step; saving happens in the
        // seek bar listener above.
        FrameLayout stepMinus = findViewById(R.id.btn_step_minus);
        stepMinus.setOnClickListener(stepClickListener);

        FrameLayout stepPlus = findViewById(R.id.btn_step_plus);
        stepPlus.setOnClickListener(stepClickListener);

        LinearLayout cleanup = findViewById(R.id.btn_cleanup);
        cleanup.setOnClickListener(cleanupClickListener);

        // Registered here and removed in onDestroy, so a rescan can be requested by a local
        // broadcast with this action for as long as the activity exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(capacityReceiver,
                new IntentFilter("refresh_capacity_info_broadcast"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(capacityReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        PinLockUtils.markUnlocked();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When a PIN is required, this activity opens PinEntryActivity and finishes itself without
        // setting RESULT_OK, so the caller receives no counts.
        if (PinLockUtils.shouldRequirePin(getApplicationContext())) {
            Intent intent = new Intent(this, PinEntryActivity.class);
            startActivity(intent);
            finish();
        } else {
            PinLockUtils.resetTimeout();
        }
    }

    // ================= LOGIC =================

    private void onUseLimitChanged(CompoundButton buttonView, boolean isChecked) {
        saveSetting(1, 0);
        refreshUseLimitViews();
    }

    /**
     * Reads the five saved choices. The stored indexes are used directly as array indexes later,
     * so they must be within the lengths of the option arrays.
     */
    public final void loadSettings() {
        useLimit = AppPreferences.getInstance(this).isUseMemoryLimit();
        limitType = AppPreferences.getInstance(this).getMemoryLimitType();
        fileLimitIndex = AppPreferences.getInstance(this).getFileNumberLimitOption();
        spaceLimitIndex = AppPreferences.getInstance(this).getFileSizeLimitOption();
        dayLimitIndex = AppPreferences.getInstance(this).getFileDateLimitOption();
    }

    /**
     * setStepLabels reads entries 0 to 5 of whichever array is active, so each array needs at
     * least six entries.
     */
    public final void loadOptionArrays() {
        fileNumOptions = getResources().getIntArray(R.array.file_num_array);
        spaceOptionsMb = getResources().getStringArray(R.array.space_array_mb);
        spaceOptionsBytes = getResources().getIntArray(R.array.space_array_b);
        dayOptions = getResources().getIntArray(R.array.day_array);
    }

    /**
     * With the limit off, the cover views lie over the limit controls and the cleanup button. The
     * mode buttons and progress bars are still redrawn so they are correct once the limit is
     * turned on.
     */
    public final void refreshUseLimitViews() {
        useLimitCheck.setChecked(useLimit);

        // Updates the text color for the title and subtitle based on limitation status
        useLimitTitle.setTextColor(ContextCompat.getColor(this,
                useLimit ? R.color.call_history_blue : R.color.white_transparent_80));

        useLimitSubtitle.setTextColor(ContextCompat.getColor(this,
                useLimit ? R.color.white : R.color.white_transparent_40));

        coverLimit.setVisibility(useLimit ? View.GONE : View.VISIBLE);
        coverBtnCleanup.setVisibility(useLimit ? View.GONE : View.VISIBLE);

        refreshModeButtons();
        refreshProgressViews();
    }

    /**
     * Sums the byte length of every recording file that RecordingCleaner lists. For example, files
     * of 1,000,000 and 500,000 bytes give usedMemory 1,500,000 and usedFileCount 2. A null list
     * gives 0 bytes and 0 files. Any exception is logged, and the previous texts and bar are kept.
     */
    public final void refreshUsedMemory(boolean forceScan) {
        try {
            if (forceScan || (usedMemory == -1 || usedFileCount == -1)) {
                String defaultPath = AppPreferences.getInstance(this).getDefaultLocation();
                RecordingCleaner cleaner = new RecordingCleaner(defaultPath, this);
                usedMemory = 0L;
                File[] files = cleaner.listRecordingFiles();
                if (files != null) {
                    for (File f : files) {
                        usedMemory += f.length();
                    }
                }
                usedFileCount = (files != null && files.length > 0) ? files.length : 0;
            }

            memoryUsedText = getString(R.string.memory_used, AppUtils.formatFileSize(usedMemory));
            fileCountText = getResources().getQuantityString(R.plurals.file_count, usedFileCount, usedFileCount);

            // Get Free Space
            long freeBytes = AppUtils.getAvailableStorage();
            freeInfoText.setText(getString(R.string.memory_free, AppUtils.formatFileSize(freeBytes)));

            // Hide gap if used is 0
            progressGap.setVisibility(usedMemory == 0L ? View.GONE : View.VISIBLE);

            // Calculate weights
            float weightUsed = (float) usedMemory / (float) (usedMemory + freeBytes);
            if (usedMemory != 0L && weightUsed < 0.1) weightUsed = (float) (weightUsed + 0.05);

            setProgressWeights(weightUsed, progressUsed, progressFree);
        }
        catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Highlights the selected mode button, greys out the other two, moves the seek bar to that
     * mode's stored index, and sets the large value text and the six step labels. The setProgress
     * call can fire the seek bar listener, which saves the same index back.
     */
    public final void refreshModeButtons() {
        if (limitType == 1) {
            button1.setBackground(ContextCompat.getDrawable(this,
                    R.drawable.time_picker_button_default));
            label1.setTextColor(ContextCompat.getColor(this, R.color.settings_black));
            seekBar.setProgress(fileLimitIndex);
            setLimitTexts(String.valueOf(fileNumOptions[fileLimitIndex]),
                    "#", getString(R.string.memory_limit));

            button2.setBackground(ContextCompat
                    .getDrawable(this, R.drawable.storage_button_disabled_bg));
            label2.setTextColor(ContextCompat.getColor(this, R.color.storage_button_disabled_text));
            button3.setBackground(ContextCompat
                    .getDrawable(this,R.drawable.storage_button_disabled_bg));
            label3.setTextColor(ContextCompat.getColor(this, R.color.storage_button_disabled_text));
        }
        else if (limitType == 2) {
            button2.setBackground(ContextCompat.getDrawable(this,
                    R.drawable.time_picker_button_default));
            label2.setTextColor(ContextCompat.getColor(this, R.color.settings_black));
            seekBar.setProgress(spaceLimitIndex);
            setLimitTexts(spaceOptionsMb[spaceLimitIndex], "MB",
                    getString(R.string.memory_limit));

            button1.setBackground(ContextCompat
                    .getDrawable(this,R.drawable.storage_button_disabled_bg));
            label1.setTextColor(ContextCompat.getColor(this, R.color.storage_button_disabled_text));
            button3.setBackground(ContextCompat
                    .getDrawable(this,R.drawable.storage_button_disabled_bg));
            label3.setTextColor(ContextCompat.getColor(this, R.color.storage_button_disabled_text));
        }
        else if (limitType == 3) {
            button3.setBackground(ContextCompat
                    .getDrawable(this, R.drawable.time_picker_button_default));
            label3.setTextColor(ContextCompat.getColor(this, R.color.settings_black));
            seekBar.setProgress(dayLimitIndex);
            setLimitTexts(String.valueOf(dayOptions[dayLimitIndex]),
                    getString(R.string.days), getString(R.string.max_age));

            button1.setBackground(ContextCompat
                    .getDrawable(this, R.drawable.storage_button_disabled_bg));
            label1.setTextColor(ContextCompat.getColor(this, R.color.storage_button_disabled_text));
            button2.setBackground(ContextCompat
                    .getDrawable(this,R.drawable.storage_button_disabled_bg));
            label2.setTextColor(ContextCompat.getColor(this, R.color.storage_button_disabled_text));
        }
        setStepLabels(limitType);
    }

    /**
     * No-limit and age modes use the plain bar, whose weights refreshUsedMemory sets. Count and
     * space modes use the limit bar, whose weights are set here from the usage compared with the
     * chosen limit.
     */
    public final void refreshProgressViews() {
        if (!useLimit) {
            // NO LIMIT CASE
            progressLayoutWithLimit.setVisibility(View.GONE);
            progressInfoWithLimit.setVisibility(View.GONE);
            progressLayoutNoLimit.setVisibility(View.VISIBLE);
            progressInfoNoLimit.setVisibility(View.VISIBLE);

            usedInfoText.setText(memoryUsedText);
            noLimitInfoText.setText(R.string.no_limit);
            capacityError.setVisibility(View.GONE);
        }
        else if (limitType == 1 || limitType == 2) {
            // LIMITED BY FILE NUMBER OR SPACE
            progressLayoutNoLimit.setVisibility(View.GONE);
            progressInfoNoLimit.setVisibility(View.GONE);
            progressLayoutWithLimit.setVisibility(View.VISIBLE);
            progressInfoWithLimit.setVisibility(View.VISIBLE);

            if (limitType == 1) {
                usedInfoText2.setText(fileCountText);
            }
            else {
                usedInfoText2.setText(memoryUsedText);
            }

            // Both limits are looked up whatever the mode, so both stored indexes must be valid
            // even though only one is used.
            int maxFileNum = fileNumOptions[fileLimitIndex];
            long maxSpace = spaceOptionsBytes[spaceLimitIndex];

            if (limitType == 1) {
                limitInfoText.setText(getString(R.string.limited_to_files, maxFileNum));
            }
            else {
                limitInfoText.setText(getString(R.string.limited_to_space,
                        spaceOptionsMb[spaceLimitIndex]));
            }

            // The test is strictly greater than the limit. Example: with a limit of 100 files,
            // exactly 100 files gives weight 1.0 and a full used segment, while 101 files switches
            // to the full bar and shows the capacity error.
            boolean overLimit = (limitType == 1 && usedFileCount > maxFileNum) || (limitType == 2 && usedMemory > maxSpace);

            if (overLimit) {
                progressUsedLimit.setVisibility(View.GONE);
                progressFreeLimit.setVisibility(View.GONE);
                progressFullLimit.setVisibility(View.VISIBLE);

                progressUsedInfoCircle.setVisibility(View.GONE);
                progressFullInfoCircle.setVisibility(View.VISIBLE);
                capacityError.setVisibility(View.VISIBLE);
            }
            else {
                float weight;
                if (limitType == 1) {
                    // Example: 3 files against a limit of 100 gives 0.03, which is below 0.1 and
                    // becomes 0.08 so a small usage still shows.
                    weight = (float) usedFileCount / (float) maxFileNum;
                    if (usedFileCount != 0 && weight < 0.1) {
                        weight = (float) (weight + 0.05);
                    }
                }
                else {
                    weight = (float) usedMemory / (float) maxSpace;
                    if (usedMemory != 0 && weight < 0.1) {
                        weight = (float) (weight + 0.05);
                    }
                }
                setProgressWeights(weight, progressUsedLimit, progressFreeLimit);

                progressFullLimit.setVisibility(View.GONE);
                progressUsedLimit.setVisibility(View.VISIBLE);
                progressFreeLimit.setVisibility(View.VISIBLE);

                progressFullInfoCircle.setVisibility(View.GONE);
                progressUsedInfoCircle.setVisibility(View.VISIBLE);
                capacityError.setVisibility(View.GONE);
            }
        }
        else if (limitType == 3) {
            // LIMITED BY AGE
            progressLayoutWithLimit.setVisibility(View.GONE);
            progressInfoWithLimit.setVisibility(View.GONE);
            progressLayoutNoLimit.setVisibility(View.VISIBLE);
            progressInfoNoLimit.setVisibility(View.VISIBLE);

            usedInfoText.setText(memoryUsedText);
            noLimitInfoText.setText(getString(R.string.max_file_age, dayOptions[dayLimitIndex]));
            capacityError.setVisibility(View.GONE);
        }
    }

    /**
     * A width of 0 with a weight makes the parent LinearLayout split its space in proportion. For
     * example, weight 0.08 gives the used part 8% and the free part 92%. Callers keep the weight
     * between 0 and 1, so the free weight is never negative.
     */
    public final void setProgressWeights(float weight, FrameLayout used, FrameLayout free) {
        LinearLayout.LayoutParams usedParams = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.MATCH_PARENT, weight);
        used.setLayoutParams(usedParams);

        LinearLayout.LayoutParams freeParams = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.MATCH_PARENT, 1 - weight);
        free.setLayoutParams(freeParams);
    }

    /**
     * Returns the counts under the same keys that onCreate reads from its extras.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("USED_MEMORY", usedMemory);
        intent.putExtra("USED_FILES", usedFileCount);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    /**
     * limitType is set before refreshModeButtons so the seek bar moves to the index stored for the
     * new mode. The explicit saveSetting(2, ...) stores the type even when the seek bar position
     * did not change and so its listener did not fire.
     */
    private void onModeClick(View v) {
        if (v.getId() == R.id.btn1) {
            limitType = 1;
            refreshModeButtons();
            refreshProgressViews();
            saveSetting(2, 1);
        }
        else if (v.getId() == R.id.btn2) {
            limitType = 2;
            refreshModeButtons();
            refreshProgressViews();
            saveSetting(2, 2);
        }
        else if (v.getId() == R.id.btn3) {
            limitType = 3;
            refreshModeButtons();
            refreshProgressViews();
            saveSetting(2, 3);
        }
    }

    public final View.OnClickListener modeClickListener = v -> onModeClick(v);

    /**
     * Keeps the seek bar between 0 and its maximum; a press at either end does nothing.
     */
    private void onStepClick(View v) {
        int current = seekBar.getProgress();
        if (v.getId() == R.id.btn_step_minus) {
            if (current == 0) return;
            seekBar.setProgress(current - 1);
        }
        else if (v.getId() == R.id.btn_step_plus) {
            if (current == seekBar.getMax()) return;
            seekBar.setProgress(current + 1);
        }
    }

    public final View.OnClickListener stepClickListener = v -> onStepClick(v);

    /**
     * Sets the large value, its unit (such as "#", "MB" or days) and the caption under it.
     */
    public final void setLimitTexts(String text1, String text2, String text3) {
        limitDesc.setText(text1);
        limitDescPart2.setText(text2);
        limitDescSubtitle.setText(text3);
    }

    /**
     * Always fills exactly six labels from the first six entries of the active array; a type other
     * than 1 to 3 leaves them as they are.
     */
    public final void setStepLabels(int limitType) {
        // Set step labels
        if (limitType == 1) {
            stepLabel1.setText(String.valueOf(fileNumOptions[0]));
            stepLabel2.setText(String.valueOf(fileNumOptions[1]));
            stepLabel3.setText(String.valueOf(fileNumOptions[2]));
            stepLabel4.setText(String.valueOf(fileNumOptions[3]));
            stepLabel5.setText(String.valueOf(fileNumOptions[4]));
            stepLabel6.setText(String.valueOf(fileNumOptions[5]));
        }
        else if (limitType == 2) {
            stepLabel1.setText(spaceOptionsMb[0]);
            stepLabel2.setText(spaceOptionsMb[1]);
            stepLabel3.setText(spaceOptionsMb[2]);
            stepLabel4.setText(spaceOptionsMb[3]);
            stepLabel5.setText(spaceOptionsMb[4]);
            stepLabel6.setText(spaceOptionsMb[5]);
        }
        else if (limitType == 3) {
            stepLabel1.setText(String.valueOf(dayOptions[0]));
            stepLabel2.setText(String.valueOf(dayOptions[1]));
            stepLabel3.setText(String.valueOf(dayOptions[2]));
            stepLabel4.setText(String.valueOf(dayOptions[3]));
            stepLabel5.setText(String.valueOf(dayOptions[4]));
            stepLabel6.setText(String.valueOf(dayOptions[5]));
        }
    }

    /**
     * Does the same as onBackPressed for the toolbar back button, but calls finish directly.
     */
    private void onBackClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("USED_MEMORY", usedMemory);
        intent.putExtra("USED_FILES", usedFileCount);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * step chooses what is stored: 1 the checkbox state, 2 the limit type (the only step that uses
     * newLimitType), and 3, 4 and 5 the current seek bar position as the count, space or age
     * index. Any other step does nothing. Each branch also updates the field, so the refresh
     * methods never reread the preferences.
     */
    public final void saveSetting(int step, int newLimitType) {
        int newProgress = seekBar.getProgress();
        if (step == 1) {
            AppPreferences.getInstance(this).setUseMemoryLimit(useLimitCheck.isChecked());
            useLimit = useLimitCheck.isChecked();
        }
        else if (step == 2) {
            AppPreferences.getInstance(this).setMemoryLimitType(newLimitType);
            limitType = newLimitType;
        }
        else if (step == 3) {
            AppPreferences.getInstance(this).setFileNumberLimitOption(newProgress);
            fileLimitIndex = newProgress;
        }
        else if (step == 4) {
            AppPreferences.getInstance(this).setFileSizeLimitOption(newProgress);
            spaceLimitIndex = newProgress;
        }
        else {
            if (step == 5) {
                AppPreferences.getInstance(this).setFileDateLimitOption(newProgress);
                dayLimitIndex = newProgress;
            }
        }
    }

    /**
     * The dialog gets a tag so that onCleanupFinished can find and dismiss it. If showing the
     * dialog fails, the cleanup task is started anyway with this activity as its listener.
     */
    private void onCleanupClick(View v) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            try {
                ProgressDialogFragment dialog = ProgressDialogFragment.newInstance(R.string.please_wait, R.string.cleanup_progress, true, false);
                dialog.show(fm, "cleanup_progress_dialog");
            }
            catch (IllegalStateException e) {
                // The dialog could not be shown; the cleanup still runs
            }
            catch (Exception e) {
                Logger.logError(e);
            }
        }
        String location = AppPreferences.getInstance(this).getDefaultLocation();
        CleanupTask cleanupTask = new CleanupTask(this, location, this);
        cleanupTask.execute(null, null);
    }

    /**
     * Forces a rescan because files may have been deleted, redraws the bars, then dismisses the
     * progress dialog by its tag. If the dialog was never shown, the lookup finds nothing and
     * nothing is dismissed.
     */
    @Override
    public void onCleanupFinished(CleanupTask task) {
        refreshUsedMemory(true);
        refreshProgressViews();

        FragmentManager fm = getSupportFragmentManager();
        if (fm == null) {
            return;
        }

        Fragment fragment = fm.findFragmentByTag("cleanup_progress_dialog");
        if (fragment instanceof ProgressDialogFragment) {
            ((ProgressDialogFragment)fragment).dismiss();
        }
    }

    public final View.OnClickListener cleanupClickListener = v -> onCleanupClick(v);


    /**
     * Each broadcast forces a full rescan of the recordings folder before redrawing, even if
     * counts were passed in the extras.
     */
    public final BroadcastReceiver capacityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("Capacity info refresh message received!");
            refreshUsedMemory(true);
            refreshProgressViews();
        }
    };
}
