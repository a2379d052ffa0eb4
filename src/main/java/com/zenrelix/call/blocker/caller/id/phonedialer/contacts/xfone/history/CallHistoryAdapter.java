/*
 * Binds a list of call history entries to rows in a RecyclerView and plays one audio file at a
 * time inside an expanded row. onBindViewHolder fills in each row's texts and call-type icon, then
 * bindRecordingOptions sizes and shows the action and player sections. It routes every row control
 * to one shared click listener, with the holder as the tag. setupPlayer reads the file duration,
 * loads waveform samples on a background thread and creates an AudioPlayer that reports back
 * through the MediaPlayer callbacks here. The player, duration, position counters and cached
 * samples are adapter-wide fields, so a rebound expanded row redraws from them. Two 16 ms handler
 * loops keep the position and the on-screen progress up to date.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.audioplayer.CustomWaveformSeekBar;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.AppSettings;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dbmodel.CallHistory;

import app.call.AppUtils;
import app.call.LocaleUtil;

import app.calls.CrashReporter;

import app.dialer.DateFormatter;

import app.recording.AppSession;

import audio.AudioPlayer;

import audio.SoundFile;

import androidx.core.content.ContextCompat;

import logging.Logger;

import java.util.ArrayList;

public class CallHistoryAdapter extends RecyclerView.Adapter<CallHistoryAdapter.CallHistoryViewHolder> implements MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
    /**
     * Used for inflating rows, reading resources and strings, and resolving colours throughout
     * binding.
     */
    public final Context context;
    /**
     * One listener serves every clickable control in every row; each control's tag is set to its
     * holder so the listener can tell which row and entry was touched.
     */
    public final View.OnClickListener clickListener;
    /**
     * Holds the caller's list reference, not a copy; getItemCount treats null as an empty list.
     */
    public ArrayList<CallHistoryEntry> items;
    /**
     * The three avatar background drawable ids are filled by loadThemeColors; until it runs they
     * are 0.
     */
    public int receivedAvatarBack;
    public int madeAvatarBack;
    public int missedAvatarBack;
    /**
     * Length of the file given to setupPlayer, in ms; stays 0 when the metadata can't be read. It
     * is the progress bar maximum and the upper limit for fastForward.
     */
    public long durationMs;
    /**
     * Formatted form of durationMs, kept so an expanded row can show it again on rebind without
     * reading the file.
     */
    public String totalTimeText;
    /**
     * Last path passed to setupPlayer, reused to reload the waveform when the expanded row is
     * bound again.
     */
    public String audioFilePath;
    /**
     * The three tint colours are read from AppSettings by loadThemeColors and passed to
     * setCallTypeColor on every bind.
     */
    public int receivedColor;
    public int madeColor;
    public int missedColor;
    /**
     * Created with the no-argument Handler constructor, so it posts to the looper of the thread
     * that builds the adapter; the waveform thread uses it to deliver results on that thread.
     */
    public final Handler mainHandler = new Handler();
    // waveform
    public AudioPlayer player = null;
    /**
     * Runs waveformUpdater; kept apart from timerHandler so each loop can be removed on its own.
     */
    public final Handler progressHandler = new Handler();
    public final Handler timerHandler = new Handler();
    /**
     * Last position read by timeUpdater, in ms; waveformUpdater pushes this value to the row.
     */
    public int currentPositionMs = 0;
    /**
     * currentSecond is the whole second of currentPositionMs; displayedSecond is the second last
     * written to the time text, and updateWaveformProgress rewrites the text only when the two
     * differ.
     */
    public int currentSecond = 0;
    public int displayedSecond = 0;
    /**
     * Samples cached for the row at playingPosition, so setupWaveform can skip decoding the file
     * when that row is bound again.
     */
    public int[] waveformSamples = null;
    public SoundFile soundFile = null;
    /**
     * Adapter position whose waveform is in waveformSamples; -1 until a load succeeds.
     */
    public int playingPosition = -1;

    /**
     * Stores the list reference as given, so later changes to that list appear on the next bind
     * once the RecyclerView is notified.
     */
    public CallHistoryAdapter(Context context, ArrayList<CallHistoryEntry> data, View.OnClickListener listener) {
        this.context = context;
        items = data;
        clickListener = listener;
    }

    @Override
    public CallHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent for layout params but does not attach, since RecyclerView
        // attaches the view itself.
        View v = LayoutInflater.from(context).inflate(R.layout.call_history_expanded_log_item, parent, false);
        return new CallHistoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CallHistoryViewHolder holder, int position) {
        CallHistoryEntry current = items.get(position);
        Resources resources = context.getResources();

        long id = current.getId();
        int numberType = current.getType();
        String label = current.getName();
        // The holder keeps three values for later use by bindCallTypeIcon and setCallTypeColor.
        // callType is taken from getBlockReason(), hasRecordingFile is true when getLabel() is
        // non-empty, and blockReason is taken from getSubscriptionId().
        holder.callType = current.getBlockReason();
        holder.hasRecordingFile = !TextUtils.isEmpty(current.getLabel());
        holder.blockReason = current.getSubscriptionId();

        // Resets a recycled holder to a one-element sample so it doesn't show the previous row's
        // waveform before setupWaveform supplies new samples.
        holder.waveformSeekBar.setSample(new int[1]);

        // The first row has no row above it, so its top connector line is removed.
        if (position == 0) {
            holder.topLine.setVisibility(View.GONE);
        } else {
            holder.topLine.setVisibility(View.VISIBLE);
        }

        // Entries with id 0 keep their space but are not drawn. The method returns before any
        // text, listener or section is rebound, so nothing else in the holder is reset.
        boolean showDebugInfo = id == 0;

        if (showDebugInfo) {
            holder.itemHolder.setVisibility(View.INVISIBLE);
            return;
        }

        // The stored timestamp is in seconds and DateFormatter receives milliseconds, e.g. 90
        // becomes 90000.
        String timestamp = DateFormatter.format(current.getTimestamp() * 1000L);
        holder.nameText.setText(timestamp);

        String callLabel = "";
        // Type 0 is the custom phone type in ContactsContract, whose label is the custom text
        // itself; with no text there is nothing to show, so the row says unsaved.
        if (numberType == 0 && TextUtils.isEmpty(label)) {
            callLabel = context.getString(R.string.unsaved);
        } else {
            // For a custom type getTypeLabel returns the given label, and for built-in types a
            // localized name, e.g. type 2 gives the mobile label.
            CharSequence numberTypeLabel = ContactsContract.CommonDataKinds.Phone.getTypeLabel(resources, numberType, label);
            if (!TextUtils.isEmpty(numberTypeLabel)) {
                callLabel = numberTypeLabel.toString();
            }
        }
        // Fallback when getTypeLabel produced an empty label.
        if (TextUtils.isEmpty(callLabel)) {
            callLabel = context.getString(R.string.unsaved);
        }

        // Decides whether to insert the " at" word. tr and de never get it; es, fr, it, ko, ms,
        // nl, pt and ru skip it only when the sw360dp flag is false; every other language gets it,
        // e.g. fr with sw360dp true gives "Mobile at 3:45 PM".
        String lang = LocaleUtil.currentLanguage();
        boolean isLarge = resources.getBoolean(R.bool.sw360dp);
        if (lang.equalsIgnoreCase("tr") || lang.equalsIgnoreCase("de")
                || (lang.equalsIgnoreCase("es") && !isLarge)
                || (lang.equalsIgnoreCase("fr") && !isLarge)
                || (lang.equalsIgnoreCase("it") && !isLarge)
                || (lang.equalsIgnoreCase("ko") && !isLarge)
                || (lang.equalsIgnoreCase("ms") && !isLarge)
                || (lang.equalsIgnoreCase("nl") && !isLarge)
                || (lang.equalsIgnoreCase("pt") && !isLarge)
                || (lang.equalsIgnoreCase("ru") && !isLarge)) {
            // no "at" word for these languages
        } else {
            callLabel += " " + context.getString(R.string.at);
        }

        // The time of day comes from the entry id, formatted as milliseconds with FORMAT_SHOW_TIME
        // only, so no date is added.
        callLabel += " " + DateUtils.formatDateTime(context, id, DateUtils.FORMAT_SHOW_TIME);

        holder.typeLabelAndDateText.setText(callLabel);
        // The loader text and the real label share a spot; the loader is hidden once the label is
        // ready.
        holder.loaderText.setVisibility(View.GONE);
        holder.typeLabelAndDateText.setVisibility(View.VISIBLE);

        // Every control below gets the same listener and the holder as its tag. They are re-set on
        // each bind because a recycled holder may belong to a different entry now.
        holder.showActionsBtn.setOnClickListener(clickListener);
        holder.showActionsBtn.setTag(holder);

        holder.hideActionsBtn.setOnClickListener(clickListener);
        holder.hideActionsBtn.setTag(holder);

        holder.playBtn.setOnClickListener(clickListener);
        holder.playBtn.setTag(holder);

        holder.shareLayout.setOnClickListener(clickListener);
        holder.shareLayout.setTag(holder);

        holder.deleteLayout.setOnClickListener(clickListener);
        holder.deleteLayout.setTag(holder);

        holder.playLayout.setOnClickListener(clickListener);
        holder.playLayout.setTag(holder);

        holder.playerCloseLayout.setOnClickListener(clickListener);
        holder.playerCloseLayout.setTag(holder);

        holder.rewindLayout.setOnClickListener(clickListener);
        holder.rewindLayout.setTag(holder);

        holder.playPauseLayout.setOnClickListener(clickListener);
        holder.playPauseLayout.setTag(holder);

        holder.forwardLayout.setOnClickListener(clickListener);
        holder.forwardLayout.setTag(holder);

        // Runs after the listeners are set, and reads the callType and hasRecordingFile values
        // stored on the holder above.
        bindRecordingOptions(context, holder, current);

        // Made visible last, so a holder that was hidden by the id 0 branch while showing another
        // entry reappears.
        holder.itemHolder.setVisibility(View.VISIBLE);
    }

    /**
     * Lays out a row in one of two states chosen by isBlocked(). When it is true, the actions are
     * open and isSpam() picks whether the player is also open. When it is false, the options and
     * player are collapsed. Any exception is logged and not rethrown, so one bad row doesn't stop
     * the list from binding.
     */
    public final void bindRecordingOptions(Context context, CallHistoryViewHolder holder, CallHistoryEntry current) {
        try {
            holder.playerCloseIcon.setColorFilter(ContextCompat.getColor(context, R.color.call_history_call_received_icon));

            // Tints the text and the icon for this call type, then shows only the matching icon
            // container.
            holder.setCallTypeColor(context, holder.callType, receivedColor, madeColor, missedColor);
            bindCallTypeIcon(holder);

            Resources resources = context.getResources();

            boolean isRecording = current.isBlocked();
            if (isRecording) {
                // Open state: the hide button replaces the show button and the collapsed play
                // button is hidden.
                holder.setActionsState(context, true, holder.hasRecordingFile);
                holder.setPlayButtonVisibility(true, holder.hasRecordingFile);

                // expanded item
                boolean isActionsExpanded = current.isSpam();
                // The options area is taller when it must also hold the player.
                LinearLayout.LayoutParams ioParam = (LinearLayout.LayoutParams) holder.itemOptions.getLayoutParams();
                if (isActionsExpanded) {
                    ioParam.height = (int) AppUtils.getDimensionPx(resources, R.dimen.history_expanded_log_recording_options_with_player_height);
                } else {
                    ioParam.height = (int) AppUtils.getDimensionPx(resources, R.dimen.history_expanded_log_recording_options_height);
                }
                ioParam.setMargins(ioParam.getMarginStart(), 0, 0, 0);
                // The layout params were changed in place, so a layout pass has to be requested
                // for the new height and margins to apply.
                holder.itemOptions.requestLayout();

                holder.recordingOptions.setVisibility(View.VISIBLE);

                // player buttons
                holder.setPlayerControlsVisible(isActionsExpanded);

                // player
                LinearLayout.LayoutParams ioPlayer = (LinearLayout.LayoutParams) holder.itemPlayer.getLayoutParams();
                // The player keeps its full height in both cases; only its bottom margin and
                // visibility change.
                ioPlayer.height = (int) AppUtils.getDimensionPx(resources, R.dimen.history_item_options_player_height);

                // When the player is closed, a negative bottom margin from resources pulls the
                // following content up over the player's space; when open the margin is 0.
                int pos = 0;
                if (!isActionsExpanded) {
                    pos = (int) AppUtils.getDimensionPx(resources, R.dimen.history_item_options_player_height_negative);
                }
                ioPlayer.setMargins(ioPlayer.getMarginStart(), 0, 0, pos);
                holder.itemPlayer.requestLayout();
                holder.itemPlayer.setVisibility(isActionsExpanded ? View.VISIBLE : View.GONE);

                // Restores the shared playback state into this holder: total time, progress
                // maximum, seek listener, waveform, play/pause look and current time. The holder
                // may have been recycled, so all of it is set again.
                if (isActionsExpanded) {
                    holder.totalTimeText.setText(totalTimeText);
                    holder.progressSeekBar.setMax((int) durationMs);
                    holder.progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // Only user drags are handled. updateWaveformProgress and the rewind
                            // and forward buttons call setProgress from code, which reports
                            // fromUser false and so doesn't trigger another seek.
                            if (fromUser) {
                                try {
                                    holder.progressSeekBar.setProgress(progress);
                                    if (holder.waveformSeekBar.getSample() != null
                                            && holder.waveformSeekBar.getSample().length > 0
                                            && holder.progressSeekBar.getMax() > 0) {
                                        // Maps ms to a 0–100 waveform position, e.g. 30000 of
                                        // 120000 gives 25; progress * 100 stays within int range
                                        // up to 21,474,836 ms.
                                        int waveformProgress = (progress * 100) / holder.progressSeekBar.getMax();
                                        holder.waveformSeekBar.setProgress(waveformProgress);
                                    }
                                    if (player != null) {
                                        // Seeks the player to the bar value, which is in ms
                                        // because the bar maximum is durationMs.
                                        player.seekTo(progress);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    });

                    // setupWaveform reuses the cached samples when this is the row they were
                    // loaded for, so rebinding doesn't decode the file again.
                    setupWaveform(holder, audioFilePath);
                    updatePlayButtonState();
                    // Shows the last position from timeUpdater instead of waiting for the next
                    // loop tick.
                    holder.currentTimeText.setText(formatDuration(currentPositionMs));
                }

                holder.itemOptions.setVisibility(View.VISIBLE);
            } else {
                // Closed state: show the show-actions button and play button only when the entry
                // has a recording file.
                holder.setActionsState(context, false, holder.hasRecordingFile);
                holder.setPlayButtonVisibility(false, holder.hasRecordingFile);
                holder.itemOptions.setVisibility(View.GONE);
                if (holder.hasRecordingFile) {
                    // Stores the collapsed geometry in the options' layout params: height h from
                    // resources and bottom margin -h, so the area adds no height.
                    LinearLayout.LayoutParams ioParam = (LinearLayout.LayoutParams) holder.itemOptions.getLayoutParams();
                    ioParam.height = (int) AppUtils.getDimensionPx(context.getResources(), R.dimen.history_expanded_log_recording_options_height);
                    ioParam.setMargins(ioParam.getMarginStart(), 0, 0, -ioParam.height);
                    holder.itemOptions.requestLayout();
                }
                holder.itemPlayer.setVisibility(View.GONE);

                // collapsed item
                if (holder.hasRecordingFile) {
                    holder.recordingOptions.setVisibility(View.VISIBLE);

                    holder.setPlayerControlsVisible(false);

                    // player
                    LinearLayout.LayoutParams ioPlayer = (LinearLayout.LayoutParams) holder.itemPlayer.getLayoutParams();
                    ioPlayer.height = (int) AppUtils.getDimensionPx(resources, R.dimen.history_item_options_player_height);

                    ioPlayer.setMargins(ioPlayer.getMarginStart(), 0, 0,
                            (int) AppUtils.getDimensionPx(resources, R.dimen.history_item_options_player_height_negative));
                    holder.itemPlayer.requestLayout();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Chooses tints and avatar backgrounds for the current theme and should run before rows are
     * bound. Colours come from AppSettings, and the drawables depend on the theme mode and the
     * system night mode.
     */
    public void loadThemeColors(Context context) {
        receivedColor = AppSettings.getCallReceivedIconColor(context);
        madeColor = AppSettings.getCallHistoryBlueColor(context);
        missedColor = AppSettings.getCallMissedIconColor(context);

        int themeMode = AppSettings.getThemeMode(context);
        // Masks uiMode down to its night bits, so it can be compared with UI_MODE_NIGHT_YES.
        int nightModeFlags =
                context.getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK;

        // 1 forces the dark theme, 0 follows the system night mode
        if (themeMode != 1
                && (themeMode != 0 || nightModeFlags != Configuration.UI_MODE_NIGHT_YES)) {
            receivedAvatarBack = R.drawable.avatar_back_blue;
            madeAvatarBack = R.drawable.theme_light_avatar_back_call_made;
            missedAvatarBack = R.drawable.theme_light_avatar_back_call_missed;
        } else {
            receivedAvatarBack = R.drawable.theme_dark_avatar_back_call_received;
            madeAvatarBack = R.drawable.avatar_back_blue;
            missedAvatarBack = R.drawable.theme_dark_avatar_back_call_missed;
        }
    }

    /**
     * Hides all six type containers, the blocked label and the loader icon, then shows the one for
     * holder.callType. The reset matters because holders are recycled, and an unknown call type
     * leaves every container hidden.
     */
    public final void bindCallTypeIcon(CallHistoryViewHolder holder) {
        holder.callReceivedLayout.setVisibility(View.GONE);
        holder.callMadeLayout.setVisibility(View.GONE);
        holder.callMissedLayout.setVisibility(View.GONE);
        holder.callVoicemailLayout.setVisibility(View.GONE);
        holder.callRejectedLayout.setVisibility(View.GONE);
        holder.callBlockedLayout.setVisibility(View.GONE);
        holder.blockedImageText.setVisibility(View.GONE);
        holder.loaderIcon.setVisibility(View.GONE);

        switch (holder.callType) {
            case CallLog.Calls.INCOMING_TYPE:
                showCallTypeIcon(holder.callReceivedLayout, holder, receivedAvatarBack);
                break;
            case CallLog.Calls.OUTGOING_TYPE:
                showCallTypeIcon(holder.callMadeLayout, holder, madeAvatarBack);
                break;
            case CallLog.Calls.MISSED_TYPE:
                showCallTypeIcon(holder.callMissedLayout, holder, missedAvatarBack);
                break;
            case CallLog.Calls.VOICEMAIL_TYPE:
                // Voicemail reuses the received background, and rejected and blocked use fixed
                // drawables whatever the theme.
                showCallTypeIcon(holder.callVoicemailLayout, holder, receivedAvatarBack);
                break;
            case CallLog.Calls.REJECTED_TYPE:
                showCallTypeIcon(holder.callRejectedLayout, holder, R.drawable.avatar_back_call_rejected);
                break;
            // Blocked calls also show a short reason under the icon, picked by comparing
            // blockReason with each BlockReason id; a value that matches none shows the generic
            // blocked title.
            case CallLog.Calls.BLOCKED_TYPE: {
                showCallTypeIcon(holder.callBlockedLayout, holder, R.drawable.avatar_back_call_blocked);
                final int blockReasonTextId;
                if (holder.blockReason == CallHistory.BlockReason.BLACKLIST.id) {
                    blockReasonTextId = R.string.block_settings_block_mode_blacklist_title;
                } else if (holder.blockReason == CallHistory.BlockReason.SPAMCALL.id) {
                    blockReasonTextId = R.string.spam;
                } else if (holder.blockReason == CallHistory.BlockReason.UNKNOWNNR.id) {
                    blockReasonTextId = R.string.unknown;
                } else if (holder.blockReason == CallHistory.BlockReason.INTERNATIONAL.id) {
                    blockReasonTextId = R.string.international_short;
                } else if (holder.blockReason == CallHistory.BlockReason.DND.id) {
                    blockReasonTextId = R.string.do_not_disturb_short;
                } else {
                    blockReasonTextId = R.string.button_blocked_title;
                }

                holder.blockedImageText.setText(blockReasonTextId);
                holder.blockedImageText.setVisibility(View.VISIBLE);
                break;
            }
            default:
                break;
        }
    }

    /**
     * All six containers share one circle image, so its drawable is replaced each time a type is
     * shown.
     */
    public final void showCallTypeIcon(FrameLayout container, CallHistoryViewHolder holder, int backDrawable) {
        container.setVisibility(View.VISIBLE);
        holder.callTypeCircleIcon.setImageResource(backDrawable);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Only swaps the list reference and doesn't notify the RecyclerView; a notify call is needed
     * before rows reflect the new list.
     */
    public void setItems(ArrayList<CallHistoryEntry> list) {
        items = list;
    }

    /**
     * Caches every view lookup for one row layout. It also carries three per-row values, set in
     * onBindViewHolder, that bindRecordingOptions reads.
     */
    public static class CallHistoryViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView typeLabelAndDateText;
        public FrameLayout callMadeLayout;
        public ImageView callMadeIcon;
        public FrameLayout callReceivedLayout;
        public ImageView callReceivedIcon;
        public FrameLayout callMissedLayout;
        public ImageView callMissedIcon;
        public FrameLayout callVoicemailLayout;
        public ImageView callVoicemailIcon;
        public FrameLayout callRejectedLayout;
        public ImageView callRejectedIcon;
        public FrameLayout callBlockedLayout;
        public ImageView callBlockedIcon;
        public TextView blockedImageText;
        public LinearLayout itemHolder;
        public RelativeLayout itemPlayer;
        public LinearLayout itemOptions;
        public LinearLayout playerButtons;
        public LinearLayout recordingOptions;
        public LinearLayout recordingOptionsButtons;
        public LinearLayout shareLayout;
        public LinearLayout deleteLayout;
        public LinearLayout playLayout;
        public LinearLayout playPauseLayout;
        public LinearLayout rewindLayout;
        public LinearLayout forwardLayout;
        public FrameLayout showActionsBtn;
        public FrameLayout hideActionsBtn;
        public FrameLayout playBtn;
        public FrameLayout playerCloseLayout;
        public FrameLayout topLine;
        public ImageView showActionsIcon;
        public ImageView hideActionsIcon;
        public ImageView loaderIcon;
        public ImageView callTypeCircleIcon;
        public ImageView playerCloseIcon;
        public TextView loaderText;
        public SeekBar progressSeekBar;
        public TextView totalTimeText;
        public TextView currentTimeText;
        public TextView playPauseText;
        public CustomWaveformSeekBar waveformSeekBar;
        public ImageView playPauseIcon;
        public int callType;
        public boolean hasRecordingFile;
        public int blockReason;

        public CallHistoryViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.name);
            typeLabelAndDateText = itemView.findViewById(R.id.type_label_and_date);
            itemHolder = itemView.findViewById(R.id.item_holder);
            itemOptions = itemView.findViewById(R.id.item_options);
            shareLayout = itemView.findViewById(R.id.expanded_log_item_option_share_layout);
            deleteLayout = itemView.findViewById(R.id.expanded_log_item_option_delete_layout);
            playLayout = itemView.findViewById(R.id.expanded_log_item_option_play_layout);
            callMadeLayout = itemView.findViewById(R.id.call_made);
            callMadeIcon = itemView.findViewById(R.id.call_made_icon);
            callReceivedLayout = itemView.findViewById(R.id.call_received);
            callReceivedIcon = itemView.findViewById(R.id.call_received_icon);
            callMissedLayout = itemView.findViewById(R.id.call_missed);
            callMissedIcon = itemView.findViewById(R.id.call_missed_icon);
            callVoicemailLayout = itemView.findViewById(R.id.call_voicemail);
            callVoicemailIcon = itemView.findViewById(R.id.call_voicemail_icon);
            callRejectedLayout = itemView.findViewById(R.id.call_rejected);
            callRejectedIcon = itemView.findViewById(R.id.call_rejected_icon);
            callBlockedLayout = itemView.findViewById(R.id.call_blocked);
            callBlockedIcon = itemView.findViewById(R.id.call_blocked_icon);
            playBtn = itemView.findViewById(R.id.expanded_log_play_btn);

            recordingOptions = itemView.findViewById(R.id.item_recording_options);
            recordingOptionsButtons = itemView.findViewById(R.id.item_recording_options_buttons);
            playerButtons = itemView.findViewById(R.id.item_player_buttons);
            playerCloseLayout = itemView.findViewById(R.id.expanded_log_player_close);
            playerCloseIcon = itemView.findViewById(R.id.player_close_icon);
            callTypeCircleIcon = itemView.findViewById(R.id.call_log_type_circle);
            blockedImageText = itemView.findViewById(R.id.blocked_image_text);

            itemPlayer = itemView.findViewById(R.id.item_player);
            playPauseLayout = itemView.findViewById(R.id.expanded_log_item_player_play_pause_layout);
            playPauseIcon = itemView.findViewById(R.id.item_player_play_pause_icon);
            playPauseText = itemView.findViewById(R.id.item_player_play_pause_text);

            rewindLayout = itemView.findViewById(R.id.expanded_log_item_player_rewind_layout);
            forwardLayout = itemView.findViewById(R.id.expanded_log_item_player_forward_layout);

            progressSeekBar = itemView.findViewById(R.id.seekBarPlay);
            totalTimeText = itemView.findViewById(R.id.total_time);
            currentTimeText = itemView.findViewById(R.id.current_time);

            showActionsBtn = itemView.findViewById(R.id.expanded_log_show_actions_btn);
            showActionsIcon = itemView.findViewById(R.id.expanded_log_show_actions_btn_icon);
            hideActionsBtn = itemView.findViewById(R.id.expanded_log_hide_actions_btn);
            hideActionsIcon = itemView.findViewById(R.id.expanded_log_hide_actions_btn_icon);

            topLine = itemView.findViewById(R.id.top_horizontal_line);

            loaderIcon = itemView.findViewById(R.id.call_log_type_loader_icon);
            loaderText = itemView.findViewById(R.id.type_label_and_date_loader_text);

            waveformSeekBar = itemView.findViewById(R.id.waveformSeekBar);
            // Starts with a one-element sample so the waveform bar has data before any real
            // samples arrive.
            waveformSeekBar.setSample(new int[1]);
        }

        /**
         * The collapsed play button appears only when the actions are closed and a recording file
         * exists; in every other case it is hidden.
         */
        public void setPlayButtonVisibility(boolean isRecording, boolean hasRecordingFile) {
            if (isRecording) {
                playBtn.setVisibility(View.GONE);
            } else {
                if (hasRecordingFile) {
                    playBtn.setVisibility(View.VISIBLE);
                } else {
                    playBtn.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Resets the name and label text colours, then tints only the icon for the given type.
         * Blocked clears the tint so that icon shows its own colours, and unknown types tint
         * nothing.
         */
        public void setCallTypeColor(Context context, int callType, int receivedColor, int madeColor, int missedColor) {
            nameText.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            typeLabelAndDateText.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryTransparent));

            switch (callType) {
                case CallLog.Calls.INCOMING_TYPE:
                    callReceivedIcon.setColorFilter(receivedColor);
                    break;
                case CallLog.Calls.OUTGOING_TYPE:
                    callMadeIcon.setColorFilter(madeColor);
                    break;
                case CallLog.Calls.MISSED_TYPE:
                    callMissedIcon.setColorFilter(missedColor);
                    break;
                case CallLog.Calls.VOICEMAIL_TYPE:
                    callVoicemailIcon.setColorFilter(receivedColor);
                    break;
                case CallLog.Calls.REJECTED_TYPE:
                    callRejectedIcon.setColorFilter(ContextCompat.getColor(context, R.color.call_history_call_rejected_icon));
                    break;
                case CallLog.Calls.BLOCKED_TYPE:
                    callBlockedIcon.clearColorFilter();
                    break;
                default:
                    break;
            }
        }

        /**
         * The player buttons and the recording option buttons take turns. Hiding the player also
         * resets the play/pause control to its pause look.
         */
        public void setPlayerControlsVisible(boolean actionsVisible) {
            if (actionsVisible) {
                recordingOptionsButtons.setVisibility(View.GONE);
                playerButtons.setVisibility(View.VISIBLE);
            } else {
                playerButtons.setVisibility(View.GONE);
                recordingOptionsButtons.setVisibility(View.VISIBLE);
                // reset btn state
                playPauseIcon.setImageResource(R.drawable.history_pause2);
                playPauseText.setText(R.string.pause);
            }
        }

        /**
         * With the actions open only the hide button shows. With them closed, the show button
         * appears only when there is a recording file to act on, so entries without one show
         * neither button.
         */
        public void setActionsState(Context context, boolean actionsVisible, boolean hasRecordingFile) {
            if (actionsVisible) {
                showActionsBtn.setVisibility(View.GONE);
                hideActionsIcon.setColorFilter(ContextCompat.getColor(context, R.color.call_history_blue));
                hideActionsBtn.setVisibility(View.VISIBLE);
            } else {
                if (hasRecordingFile) {
                    hideActionsBtn.setVisibility(View.GONE);
                    showActionsIcon.setColorFilter(ContextCompat.getColor(context, R.color.call_history_blue));
                    showActionsBtn.setVisibility(View.VISIBLE);
                } else {
                    hideActionsBtn.setVisibility(View.GONE);
                    showActionsBtn.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Stops playback and frees the player. It then removes both loops' pending callbacks and drops
     * the cached samples, so the next setupWaveform decodes the file again. Exceptions are printed
     * and swallowed.
     */
    public void releasePlayer() {
        try {
            if (player != null) {
                player.pause();
                player.release();
                player = null;
            }
            // стираем таймеры
            progressHandler.removeCallbacks(waveformUpdater);
            timerHandler.removeCallbacks(timeUpdater);
            waveformSamples = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any current player with a new AudioPlayer for the path, passing this adapter as the
     * MediaPlayer listener, so onPrepared and the other callbacks here drive playback. On failure
     * the error is logged and player stays null.
     */
    public final void createPlayer(String filePath) {
        try {
            if (player != null) {
                Logger.logInfo("CallPlayer onCreate called with aplayer already allocated, destroying old one.");
                player.release();
                player = null;
            }

            Logger.logInfo("CallPlayer onCreate with data: %s", filePath);
            player = new AudioPlayer(filePath, this);
        } catch (Exception e) {
            Logger.logError(e, "CallPlayer onCreate failed while creating AudioPlayerControl");
        }
    }

    // Custom time formatter
    public final String formatDuration(long ms) {
        // Seconds are truncated, and hours appear only when at least one hour has passed. E.g.
        // 3725000 ms gives 3725 s, so "01:02:05", and 65000 ms gives "01:05".
        int totalSeconds = (int) (ms / 1000);
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds % 3600) / 60;
        int seconds = totalSeconds % 60;

        if (hours > 0) {
            return padTwoDigits(hours) + ":" + padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
        } else {
            return padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
        }
    }

    // Helper to pad single digit numbers (ex: 5 -> 05)
    public final String padTwoDigits(int n) {
        // Values 0–9 get a leading zero, e.g. 5 gives "05". Larger values print all their digits,
        // e.g. 12 gives "12" and 125 hours gives "125".
        if (n == 0) {
            return "00";
        } else {
            if (n / 10 == 0) {
                return "0" + n;
            } else {
                return String.valueOf(n);
            }
        }
    }


    // waveform and player updated functions

    public void setupPlayer(CallHistoryViewHolder holder, String path) {
        // Prepares playback for one file in this order: duration, texts and progress bar, then
        // seek listener, waveform and player. durationMs is reset first so a failed read leaves 0
        // instead of the previous file's length.
        durationMs = 0;
        audioFilePath = path;
        try {
            MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
            try {
                metadataRetriever.setDataSource(path);
                String duration = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                try {
                    // A missing duration makes extractMetadata return null, and parseLong then
                    // throws; the exception is caught and durationMs stays 0.
                    durationMs = Long.parseLong(duration);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } finally {
                // The retriever is released even when setDataSource throws.
                metadataRetriever.release();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        totalTimeText = formatDuration(durationMs);
        holder.totalTimeText.setText(totalTimeText);
        holder.currentTimeText.setText("0:00");
        // With a maximum of 0 the waveform-mapping branches are skipped, which avoids dividing by
        // zero.
        holder.progressSeekBar.setMax((int) durationMs);
        holder.progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    try {
                        holder.progressSeekBar.setProgress(progress);
                        if (holder.waveformSeekBar.getSample() != null
                                && holder.waveformSeekBar.getSample().length > 0
                                && holder.progressSeekBar.getMax() > 0) {
                            int waveformProgress = (progress * 100) / holder.progressSeekBar.getMax();
                            holder.waveformSeekBar.setProgress(waveformProgress);
                        }
                        if (player != null) {
                            player.seekTo(progress);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The waveform loads on its own thread, so creating the player right after doesn't wait
        // for decoding.
        setupWaveform(holder, path);
        createPlayer(path);
    }

    /**
     * Sets the play/pause icon and text from the player state on the row found through
     * AppSession's expanded item. It returns quietly when there is no state, no list or no
     * matching entry. player must be non-null here, since isPlaying() is called on it without a
     * check.
     */
    public final void updatePlayButtonState() {
        CallHistoryLoaderState state = AppSession.getInstance().getExpandedItem();

        if (state == null) {
            return;
        }

        ArrayList<CallHistoryEntry> list = state.getItems();
        if (list == null) {
            return;
        }

        CallHistoryEntry current = null;
        for (CallHistoryEntry entry : list) {
            // Only the first entry whose isSpam() is true is updated, through the views returned
            // by its getLorbeRex().
            if (entry.isSpam()) {
                current = entry;
                break;
            }
        }

        if (current == null) {
            return;
        }

        if (current.getLorbeRex() != null) {
            if (player.isPlaying()) {
                current.getLorbeRex().playPauseIcon.setImageResource(R.drawable.history_pause2);
                current.getLorbeRex().playPauseText.setText(R.string.pause);
            } else {
                current.getLorbeRex().playPauseIcon.setImageResource(R.drawable.history_play2);
                current.getLorbeRex().playPauseText.setText(R.string.btn_play);
            }
        }
    }

    /**
     * Pushes a position in ms to the row found through AppSession's expanded item, in the same way
     * as updatePlayButtonState. Progress 0 resets the waveform highlight to -1, shows "00:00" and
     * clears displayedSecond. Other values set the waveform percentage and rewrite the time text
     * only when the whole second has changed.
     */
    public final void updateWaveformProgress(int progress){
        CallHistoryLoaderState state = AppSession.getInstance().getExpandedItem();
        if (state == null) {
            return;
        }

        ArrayList<CallHistoryEntry> list = state.getItems();
        if (list == null) {
            return;
        }

        CallHistoryEntry current = null;
        for (CallHistoryEntry entry : list) {
            if (entry.isSpam()) {
                current = entry;
                break;
            }
        }

        if (current == null) {
            return;
        }

        if (current.getLorbeRex() != null) {
            current.getLorbeRex().progressSeekBar.setProgress(progress);
            if (current.getLorbeRex().waveformSeekBar.getSample() != null
                    && current.getLorbeRex().waveformSeekBar.getSample().length > 0) {
                if (progress == 0) {
                    // reset highlighter in the start pos
                    current.getLorbeRex().waveformSeekBar.setProgress(-1);
                } else {
                    if (current.getLorbeRex().progressSeekBar.getMax() > 0) {
                        int waveformProgress = (progress * 100) / current.getLorbeRex().progressSeekBar.getMax();
                        current.getLorbeRex().waveformSeekBar.setProgress(waveformProgress);
                    }
                }
            }
            // update the time text only when the shown second changes
            if (progress == 0) {
                current.getLorbeRex().currentTimeText.setText(formatDuration(progress));
                displayedSecond = 0;
            } else {
                // currentSecond is set by timeUpdater, not taken from progress, so the text
                // changes once per second; e.g. from 61999 ms to 62000 ms it changes from "01:01"
                // to "01:02".
                if (currentSecond != displayedSecond) {
                    current.getLorbeRex().currentTimeText.setText(formatDuration(progress));
                    displayedSecond = currentSecond;
                }
            }
        }
    }

    /**
     * The waveform bar is disabled for touch, so seeking happens only through the progress bar.
     */
    public final void setupWaveform(CallHistoryViewHolder holder, String path) {
        holder.waveformSeekBar.setEnabled(false);

        int pos = holder.getBindingAdapterPosition();

        Logger.logDebug("holder.position: %d, waveformCurrentPosition: %d, samples: %s",
                pos, playingPosition, waveformSamples != null ? waveformSamples.length : "null");

        // Cache hit: the holder is at the position the samples were loaded for and they are
        // non-empty.
        if (pos == playingPosition && waveformSamples != null && waveformSamples.length > 0) {
            holder.waveformSeekBar.setSample(waveformSamples);
            return;
        }
        loadWaveformAsync(holder, path);
    }

    /**
     * Decodes the file on a new thread and hands the samples to the main handler. If
     * SoundFile.create fails, nothing is posted and the waveform stays invisible. The position is
     * captured first so a result that arrives after the holder was rebound elsewhere is dropped.
     */
    public final void loadWaveformAsync(CallHistoryViewHolder holder, String path) {
        holder.waveformSeekBar.setVisibility(View.INVISIBLE);
        final int boundPosition = holder.getBindingAdapterPosition();
        new Thread() {
            public void run() {
                SoundFile file = null;
                try {
                    file = SoundFile.create(path, null);
                } catch (Exception e) {
                    Logger.logError(e, "Error while loading sound file");
                }
                if (file != null) {
                    int[] loaded = null;
                    try {
                        // If getSamples or getNumSamples throws, loaded stays null. If the copy
                        // itself throws, loaded keeps the zero-filled array made just before it.
                        int[] samples = file.getSamples();
                        int numSamples = file.getNumSamples();
                        loaded = new int[numSamples];
                        System.arraycopy(samples, 0, loaded, 0, numSamples);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                    final int[] result = loaded;

                    mainHandler.post(() -> {
                        // The holder was recycled for another position while decoding ran, so
                        // these samples no longer belong to it.
                        if (holder.getBindingAdapterPosition() != boundPosition) {
                            return;
                        }
                        if (result == null) {
                            CrashReporter.recordException(new NullPointerException("Samples array is null"));
                            return;
                        }

                        // Successful samples are cached with this position, so a later bind of the
                        // same row skips decoding. The bar fades in over 300 ms.
                        if (result.length > 0) {
                            waveformSamples = result;
                            holder.waveformSeekBar.setSample(result);
                            holder.waveformSeekBar.setVisibility(View.VISIBLE);
                            YoYo.with(Techniques.FadeIn)
                                    .duration(300)
                                    .playOn(holder.waveformSeekBar);
                            playingPosition = holder.getBindingAdapterPosition();
                        } else {
                            CrashReporter.recordException(new RuntimeException("Samples array length is <= 0; length: " + result.length));
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Called when the player is ready: starts playback, sets the button look from the now-playing
     * player, and starts both update loops.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        Logger.logInfo("CallPlayer onPrepared about to construct MediaController object");
        mediaPlayer.start();
        // set buttons state
        updatePlayButtonState();
        // start the progress updaters
        progressHandler.post(waveformUpdater);
        timerHandler.post(timeUpdater);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer doesn't go on to call
        // onCompletion for it.
        Logger.logDebug("CallPlayer onError with what " + what + " extra " + extra);
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        // Returning false leaves info events unhandled, so they are only logged.
        Logger.logInfo("CallPlayer onInfo with what " + what + " extra " + extra);
        return false;
    }

    /**
     * Does nothing without a player. Resuming posts both loops again, because they are not removed
     * on pause.
     */
    public void togglePlayPause(CallHistoryViewHolder holder) {
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
                holder.playPauseIcon.setImageResource(R.drawable.history_play2);
                holder.playPauseText.setText(R.string.btn_play);
            } else {
                player.start();
                progressHandler.post(waveformUpdater);
                timerHandler.post(timeUpdater);
                holder.playPauseIcon.setImageResource(R.drawable.history_pause2);
                holder.playPauseText.setText(R.string.pause);
            }
        }
    }

    /**
     * Jumps 5000 ms back, but not past the start, e.g. 12000 goes to 7000 and 3200 goes to 0. The
     * bars and time text update at once instead of waiting for the loops.
     */
    public void rewind(CallHistoryViewHolder holder) {
        if (player != null) {
            int newPos = player.getCurrentPosition() - 5000;
            if (newPos < 0) {
                newPos = 0;
            }
            holder.progressSeekBar.setProgress(newPos);
            if (holder.waveformSeekBar.getSample() != null
                    && holder.waveformSeekBar.getSample().length > 0
                    && holder.progressSeekBar.getMax() > 0) {
                int waveformProgress = (newPos * 100) / holder.progressSeekBar.getMax();
                holder.waveformSeekBar.setProgress(waveformProgress);
            }
            player.seekTo(newPos);
            holder.currentTimeText.setText(formatDuration(newPos));
        }
    }

    /**
     * Jumps 5000 ms forward, but not past durationMs, e.g. 18000 of 20000 goes to 20000.
     */
    public void fastForward(CallHistoryViewHolder holder) {
        if (player != null) {
            int newPos = player.getCurrentPosition() + 5000;
            if (newPos > (int) durationMs) {
                newPos = (int) durationMs;
            }
            holder.progressSeekBar.setProgress(newPos);
            if (holder.waveformSeekBar.getSample() != null
                    && holder.waveformSeekBar.getSample().length > 0
                    && holder.progressSeekBar.getMax() > 0) {
                int waveformProgress = (newPos * 100) / holder.progressSeekBar.getMax();
                holder.waveformSeekBar.setProgress(waveformProgress);
            }
            player.seekTo(newPos);
            holder.currentTimeText.setText(formatDuration(newPos));
        }
    }

    // When play completed
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // After playback ends the button switches to its play look, the bars and time reset to 0,
        // and the player is moved back to the start for the next play.
        updatePlayButtonState();
        updateWaveformProgress(0);
        player.seekTo(0);
        Logger.logDebug("CallPlayer finished playing");
    }

    /**
     * Every 16 ms, pushes the last position read by timeUpdater to the expanded row. It stops
     * rescheduling once player is null.
     */
    public final Runnable waveformUpdater = new Runnable() {
        @Override
        public void run() {
            if (player == null) return;
            updateWaveformProgress(currentPositionMs);
            progressHandler.postDelayed(waveformUpdater, 16); // ~60fps
        }
    };

    /**
     * Every 16 ms, reads the player position and its whole second, e.g. 61500 ms gives second 61.
     * It stops rescheduling once player is null.
     */
    public final Runnable timeUpdater = new Runnable() {
        @Override
        public void run() {
            if (player == null) return;
            currentPositionMs = player.getCurrentPosition();
            timerHandler.postDelayed(timeUpdater, 16);
            currentSecond = currentPositionMs / 1000;
        }
    };
}
