/*
 * Binds a cursor of call-history rows to a RecyclerView: rows with a nonzero column 7 become date
 * headers, and the rest become call entries. Names come from ResultCache or from a background
 * contact lookup that may fall through to a place lookup, and late results apply only while the
 * holder still shows the requested row. At most one entry is expanded, and it is held in
 * AppSession's expanded item; expand and collapse change that record, then post their animations
 * 100 ms later. An expanded entry with a recording hosts a player whose prepare callback starts
 * two 16 ms loops that feed seek bar, waveform and clock until stopPlayer removes them.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history;

import app.calls.CrashReporter;
import app.places.PlacesManager;
import app.recording.AppSession;
import app.recording.ContactLookupRequest;
import app.recording.ContactLookupResult;
import app.recording.HistoryCache;
import app.recording.PlaceLookupTask;
import app.recording.PlaceRank;

import app.call.AppUtils;
import app.call.LocaleUtil;
import app.call.PhoneNumberHelper;

import app.ui.anim.FooterToggleAnimation;
import app.ui.anim.HistoryItemToggleAnimation;
import app.ui.anim.ViewSlideAnimation;

import tasks.TaskRunner;
import logging.Logger;
import audio.AudioPlayer;
import audio.SoundFile;
import adapter.BaseCursorAdapter;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.CallMasterApp;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.audioplayer.CustomWaveformSeekBar;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.ActiveCall;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.ContactData;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.ResultCache;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.AppSettings;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dbmodel.CallHistory;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dbmodel.PlacesData;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.widget.DividerView;

import java.util.Stack;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Acts as both the list adapter and the MediaPlayer listener for the one recording that can play
 * at a time, so player callbacks and list binding share the same fields. Only the holder currently
 * stored as the session item's view2 receives the periodic progress updates, so rebinding that row
 * must re-attach it.
 */
public class CallHistoryAdapter2 extends BaseCursorAdapter<CallHistoryAdapter2.ItemViewHolder> implements MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener {

    /**
     * Theme backgrounds are static so the holder's updateItemBackground and the static getters can
     * read them without an adapter reference. loadThemeResources overwrites them, so building
     * another adapter changes them for every holder at once.
     */
    public static int expandedBgRes;
    public static int optionsActionsBgRes;
    public static int optionsActionsBg2Res;
    public static int optionsActionsLineBgRes;

    /**
     * Used for resources, strings, colors and as the inflation context; fillRecycledViews falls
     * back to the application context only when this is null.
     */
    public final Context appContext;

    public final LayoutInflater inflater;
    /**
     * One listener is attached to every tappable view of a call row, and each of those views
     * carries the holder as its tag, so the listener can recover the row's state from whichever
     * view was clicked.
     */
    public final View.OnClickListener clickListener;

    /**
     * Created without a Looper argument, so it is bound to the thread that constructs the adapter.
     * It delays every expand and collapse animation by 100 ms and carries waveform results back
     * from the worker thread.
     */
    public final Handler mainHandler = new Handler();

    /**
     * Null whenever nothing is loaded: createPlayer sets it, stopPlayer releases and clears it,
     * and both update loops and all playback controls except updatePlayPauseButton test it before
     * use.
     */
    public AudioPlayer audioPlayer = null;
    public final Handler progressHandler = new Handler();
    public final Handler timeHandler = new Handler();
    /**
     * Last position read from the player by timeUpdater; progressUpdater never queries the player
     * and only pushes this value to the views.
     */
    public int currentPositionMs = 0;
    /**
     * Whole seconds of currentPositionMs, truncated, so 2999 ms gives 2.
     */
    public int currentSecond = 0;
    /**
     * Second last written to the current-time label; updateSeekBarProgress rewrites the label only
     * when currentSecond differs, so the text changes about once a second while the bar moves on
     * every tick.
     */
    public int lastShownSecond = 0;
    /**
     * Samples of the most recently loaded waveform, valid only for the row in playingItemPosition.
     * bindWaveform reuses them on rebind instead of decoding the file again, and stopPlayer(true)
     * drops them.
     */
    public int[] waveformSamples = null;
    public SoundFile waveform = null;
    /**
     * Total-length text computed by bindPlayer and reapplied when the expanded row is rebound, so
     * a reused holder shows the same length without reading the file's metadata again.
     */
    public String durationText;
    /**
     * Path of the file being played; bindOptions passes it to bindWaveform when it rebinds the
     * expanded row.
     */
    public String playbackPath;
    /**
     * Length in milliseconds from the file's metadata, or 0 when it can't be read. It is the seek
     * bar maximum and the upper clamp for fastForward.
     */
    public long audioDurationMs;
    /**
     * Cursor position whose samples sit in waveformSamples; -1 until a waveform has loaded.
     */
    public int playingItemPosition = -1;

    /**
     * Drawables chosen by loadThemeResources for the dark or light theme and applied in
     * bindOptions and resetOptionVisibility on every bind.
     */
    public int itemBackgroundRes;
    public int callMadeAvatarRes;
    public int callMissedAvatarRes;
    public int avatarBackgroundRes;
    public int lettersBgRes;
    public int callMadeBgRes;
    public int callMissedBgRes;
    public int toolbarButtonBgRes;
    public int blockedButtonRes;
    public int playerBgRes;
    public int recordingBgRes;

    /**
     * Colors read from AppSettings in loadThemeResources. In bindOptions, primaryTextColor also
     * tints the avatar dividers, and dividerTopColor, dividerBottomColor and dividerBottomColor2
     * go to applyIconTint as the incoming or voicemail, outgoing and missed icon tints.
     */
    public int primaryTextColor;
    public int secondaryTextColor;
    public int dividerTopColor;
    public int dividerBottomColor;
    public int dividerBottomColor2;
    public int playIconColor;
    public int callIconColor;

    /**
     * Pool of item views inflated off the main thread when the adapter is built;
     * onCreateViewHolder takes from it before falling back to inflating synchronously. Views enter
     * only through recycleView, which AsyncLayoutInflater calls on the main thread.
     */
    public final Stack<View> recycledViews = new Stack<>();

    // Runnable to update the SeekBar periodically
    public final Runnable progressUpdater = new Runnable() {
        @
        Override
        public void run() {
            // Returning without reposting ends this loop, so once audioPlayer is null a tick that
            // was already queued runs once more and then stops.
            if (audioPlayer == null) {
                return;
            }
            // Uses the position sampled by timeUpdater instead of querying the player; both loops
            // run on the constructing thread's Looper, so they share currentPositionMs without
            // locking.
            updateSeekBarProgress(currentPositionMs);
            progressHandler.postDelayed(this, 1000 / 60); // 60fps = 16ms

        }
    };

    // Runnable to update the audio playing time
    public final Runnable timeUpdater = new Runnable() {
        @
                Override
        public void run() {
            // createPlayer can leave audioPlayer null while this loop is still posted.
            if (audioPlayer == null) {
                return;
            }
            // This reading feeds both progressUpdater and, through currentSecond, the
            // once-a-second label refresh in updateSeekBarProgress.
            currentPositionMs = audioPlayer.getCurrentPosition();
            timeHandler.postDelayed(this, 1000 / 60); // 60fps = 16ms
            // Integer division: 4020 ms gives second 4.
            currentSecond = currentPositionMs / 1000;
        }
    };

    /**
     * Holds either a date-header row or a call row. For view type 1, only nameText and
     * headerLayout are looked up, and every other view field stays null, so call-row code must not
     * run on a header holder. The trailing int and boolean fields are per-row state written by
     * onBindViewHolder and read by the binding and animation methods.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public FrameLayout headerLayout;
        public LinearLayout itemHolder;
        public LinearLayout itemOptions;
        public View rootView;

        public FrameLayout callButton;
        public ImageView callButtonIcon;

        public TextView typeAndDateText;

        public ImageView avatarImage;
        public FrameLayout lettersBack;
        public FrameLayout checkHolder;

        public LinearLayout shareOption;
        public LinearLayout deleteOption;
        public LinearLayout playOption;

        public FrameLayout callMadeLayout;
        public ImageView callMadeIcon;

        public FrameLayout callReceivedLayout;
        public ImageView callReceivedIcon;

        public FrameLayout callMissedLayout;
        public ImageView callMissedIcon;

        public FrameLayout voicemailLayout;
        public ImageView voicemailIcon;

        public FrameLayout rejectedLayout;
        public ImageView rejectedIcon;

        public FrameLayout blockedLayout;
        public ImageView blockedIcon;

        public FrameLayout playButton;
        public ImageView playButtonIcon;

        public LinearLayout recordingOptions;
        public LinearLayout recordingOptionsButtons;
        public LinearLayout playerButtons;

        public FrameLayout playerCloseButton;
        public ImageView playerCloseIcon;

        /**
         * Two divider pairs: collapsed rows show avatarLineTop and avatarLineBottom only, and
         * expanded rows hide all four.
         */
        public DividerView avatarLineTop;
        public DividerView avatarLineTop2;
        public DividerView avatarLineBottom;
        public DividerView avatarLineBottom2;

        public View selectDelimiterTop;
        public View selectDelimiterBottom;

        public FrameLayout callLogTypeCircle;

        public LinearLayout callLayoutExpanded;
        public ImageView callLayoutExpandedIcon;

        /**
         * Six reason icons share one frame, and resetOptionVisibility shows at most one of them,
         * chosen by blockReason.
         */
        public LinearLayout blockedImageFrame;
        public ImageView blockedBlacklistIcon;
        public ImageView blockedSpamIcon;
        public ImageView blockedUnknownIcon;
        public ImageView blockedInternationalIcon;
        public ImageView blockedDndIcon;
        public ImageView blockedGeneralIcon;
        public TextView blockedText;

        public FrameLayout avatarBlockedBg;
        public ImageView avatarBlockedImage;

        public FrameLayout optionsHorizontalLine;

        public LinearLayout optionsActions;

        public ImageView deleteIcon;
        public TextView deleteText;
        public LinearLayout deleteLayout;

        /**
         * Inline player panel, visible only while the expanded row's player is open. Its height
         * and bottom margin are set in code by bindOptions and expandItem, not left to the layout.
         */
        public RelativeLayout itemPlayer;

        public LinearLayout playPauseLayout;
        public ImageView playPauseIcon;
        public TextView playPauseText;

        public LinearLayout rewindLayout;

        public LinearLayout forwardLayout;

        /**
         * playerSeekBar works in milliseconds of the recording, while waveformSeekBar takes a
         * percentage of that range.
         */
        public SeekBar playerSeekBar;

        public TextView totalTimeText;

        public TextView currentTimeText;

        public CustomWaveformSeekBar waveformSeekBar;

        /**
         * Cursor position of the row last bound. loadWaveformAsync compares it after decoding to
         * tell whether the holder was rebound to another row in the meantime, and bindWaveform
         * matches it against playingItemPosition.
         */
        public int cursorPosition;
        /**
         * Raw CallLog type from column 6, compared with the Calls constants when choosing badges,
         * tints, backgrounds and buttons.
         */
        public int callType;
        /**
         * True when column 9 is non-empty; it decides the options height and whether recording
         * controls appear.
         */
        public boolean hasRecording;
        /**
         * Matched against the CallHistory.BlockReason ids to choose the blocked icon and label.
         */
        public int blockReason;
        /**
         * Cleared when animateItemSwap starts opening this row and set once that animation ends.
         */
        public boolean optionsExpanded;
        public boolean isVoicemail;

        /**
         * Looks up every view once so binding never calls findViewById. The viewType argument must
         * match the layout inflated in onCreateViewHolder, or the lookups return null.
         */
        public ItemViewHolder(View view, int viewType) {
            super(view);

            // view type 1 is a date header
            if (viewType == 1) {
                nameText = (TextView) view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.date);
                headerLayout = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.header);
            } else {
                rootView = view;

                nameText = (TextView) view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.name);

                callButton = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.call_btn);
                callButtonIcon = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.call_btn_icon);

                typeAndDateText = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.type_label_and_date);

                avatarImage = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.avatar_image);
                lettersBack = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.letters_back);
                itemHolder = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.item_holder);
                checkHolder = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.check_holder);
                itemOptions = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.item_options);
                shareOption = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.item_option_share_layout);
                deleteOption = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.item_option_delete_layout);
                playOption = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.item_option_play_layout);
                callMadeLayout = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.call_made);
                callMadeIcon = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.call_made_icon);
                callReceivedLayout = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.call_received);
                callReceivedIcon = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.call_received_icon);
                callMissedLayout = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.call_missed);
                callMissedIcon = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.call_missed_icon);
                voicemailLayout = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.call_voicemail);
                voicemailIcon = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.call_voicemail_icon);
                rejectedLayout = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.call_rejected);
                rejectedIcon = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.call_rejected_icon);
                blockedLayout = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.call_blocked);
                blockedIcon = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.call_blocked_icon);
                playButton = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.play_btn);
                playButtonIcon = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.play_btn_icon);
                recordingOptions = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.item_recording_options);
                recordingOptionsButtons = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.item_recording_options_buttons);
                playerButtons = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.item_player_buttons);

                playerCloseButton = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.player_close);
                playerCloseIcon = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.player_close_icon);

                avatarLineTop = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.avatar_line_top);
                avatarLineTop2 = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.avatar_line_top_2);
                avatarLineBottom = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.avatar_line_bottom);
                avatarLineBottom2 = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.avatar_line_bottom_2);

                selectDelimiterTop = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.select_delimiter_top);
                selectDelimiterBottom = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.select_delimiter_bottom);

                callLogTypeCircle = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.call_log_type_circle);

                callLayoutExpanded = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.call_layout_expanded);
                callLayoutExpandedIcon = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.call_layout_expanded_icon);

                blockedImageFrame = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.blocked_image_frame);
                blockedBlacklistIcon = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.blocked_image_blacklist);
                blockedSpamIcon = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.blocked_image_spam_call);
                blockedUnknownIcon = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.blocked_image_unknown_number);
                blockedInternationalIcon = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.blocked_image_international_number);
                blockedDndIcon = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.blocked_image_do_not_disturb);
                blockedGeneralIcon = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.blocked_image_general);
                blockedText = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.blocked_image_text);

                avatarBlockedBg = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.avatar_blocked_bg);
                avatarBlockedImage = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.avatar_blocked_image);

                optionsHorizontalLine = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.item_options_horizontal_line);

                optionsActions = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.item_options_actions);

                deleteIcon = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.delete_image);
                deleteText = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.delete_text);
                deleteLayout = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.delete_layout);

                itemPlayer = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.item_player);

                playPauseLayout = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.item_player_play_pause_layout);
                playPauseIcon = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.item_player_play_pause_icon);
                playPauseText = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.item_player_play_pause_text);

                rewindLayout = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.item_player_rewind_layout);

                forwardLayout = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.item_player_forward_layout);

                playerSeekBar = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.seekBarPlay);

                totalTimeText = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.total_time);

                currentTimeText = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.current_time);

                waveformSeekBar = view.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.waveformSeekBar);

                // Gives the waveform bar a one-element sample array so it never starts without
                // samples; onBindViewHolder resets it the same way before any real waveform is
                // loaded.
                waveformSeekBar.setSample(new int[1]);
            }
        }

        /**
         * Compact-row buttons: play appears only when a recording exists, and for blocked calls
         * the blocked badge replaces the call button.
         */
        public void updateCallButtons(boolean hasRecording, int callType) {
            if (hasRecording) {
                playButton.setVisibility(View.VISIBLE);
            } else {
                playButton.setVisibility(View.GONE);
            }
            if (callType == Calls.BLOCKED_TYPE) {
                callButton.setVisibility(View.GONE);
                blockedImageFrame.setVisibility(View.VISIBLE);
            } else {
                blockedImageFrame.setVisibility(View.GONE);
                callButton.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Blocked calls without a recording get fixed blocked drawables whatever the theme. All
         * other rows use the static theme backgrounds, and the action strip picks the variant for
         * rows with or without a recording.
         */
        public void updateItemBackground(int callType, boolean hasRecording) {
            if (callType == Calls.BLOCKED_TYPE && !hasRecording) {
                itemHolder.setBackgroundResource(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.drawable.call_history_blocked_expanded_bg);
                optionsHorizontalLine.setBackgroundResource(R.drawable.call_history_options_blocked_actions_line_bg);
                optionsActions.setBackgroundResource(R.drawable.call_history_options_blocked_actions_bg2);
            } else {
                itemHolder.setBackgroundResource(expandedBgRes);
                optionsHorizontalLine.setBackgroundResource(optionsActionsLineBgRes);
                if (!hasRecording) {
                    optionsActions.setBackgroundResource(optionsActionsBg2Res);
                } else {
                    optionsActions.setBackgroundResource(optionsActionsBgRes);
                }
            }
        }

        /**
         * Expanded rows hide the compact play, call and blocked controls and show
         * callLayoutExpanded instead. Collapsed rows hide it and apply the same rules as
         * updateCallButtons.
         */
        public void updateOptionsVisibility(boolean optionsExpanded, boolean hasRecording, int callType) {
            if (optionsExpanded) {
                playButton.setVisibility(View.GONE);
                callButton.setVisibility(View.GONE);
                blockedImageFrame.setVisibility(View.GONE);
                callLayoutExpanded.setVisibility(View.VISIBLE);
            } else {
                callLayoutExpanded.setVisibility(View.GONE);
                if (hasRecording) {
                    playButton.setVisibility(View.VISIBLE);
                } else {
                    playButton.setVisibility(View.GONE);
                }
                if (callType == Calls.BLOCKED_TYPE) {
                    callButton.setVisibility(View.GONE);
                    blockedImageFrame.setVisibility(View.VISIBLE);
                } else {
                    blockedImageFrame.setVisibility(View.GONE);
                    callButton.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Sets both text colors, then tints only the icon matching the call type. Rejected calls
         * use a fixed color resource, blocked calls clear any tint, and any other type tints
         * nothing.
         */
        public void applyIconTint(Context appContext, int callType, int primaryColor, int secondaryColor, int iconColor1, int iconColor2, int iconColor3) {
            nameText.setTextColor(primaryColor);
            typeAndDateText.setTextColor(secondaryColor);
            switch (callType) {
                case Calls.INCOMING_TYPE:
                    callReceivedIcon.setColorFilter(iconColor1);
                    break;
                case Calls.OUTGOING_TYPE:
                    callMadeIcon.setColorFilter(iconColor2);
                    break;
                case Calls.MISSED_TYPE:
                    callMissedIcon.setColorFilter(iconColor3);
                    break;
                case Calls.VOICEMAIL_TYPE:
                    voicemailIcon.setColorFilter(iconColor1);
                    break;
                case Calls.REJECTED_TYPE:
                    rejectedIcon.setColorFilter(ContextCompat.getColor(appContext, com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.color.call_history_call_rejected_icon));
                    break;
                case Calls.BLOCKED_TYPE:
                    blockedIcon.clearColorFilter();
                    break;
            }
        }


        /**
         * Blocked numbers show the blocked overlay on the avatar. Expanded rows draw the name in
         * colorPrimary, or colorPrimaryTransparent when blocked, and the type line always in
         * colorPrimaryTransparent. Collapsed rows use the overlay color for blocked names and the
         * type line, and the surface color for other names.
         */
        public void applyNameColor(Context appContext, boolean isBlocked, boolean optionsExpanded) {
            if (isBlocked) {
                avatarBlockedBg.setVisibility(View.VISIBLE);
                avatarBlockedImage.setVisibility(View.VISIBLE);
                if (optionsExpanded)
                    nameText.setTextColor(ContextCompat.getColor(appContext, com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.color.colorPrimaryTransparent));
                else {
                    int secondaryColor = AppSettings.getOverlayTextColor(appContext);
                    nameText.setTextColor(secondaryColor);
                }
            } else {
                avatarBlockedBg.setVisibility(View.GONE);
                avatarBlockedImage.setVisibility(View.GONE);
                if (optionsExpanded)
                    nameText.setTextColor(ContextCompat.getColor(appContext, com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.color.colorPrimary));
                else {
                    int primaryColor = AppSettings.getSurfaceColor(appContext);
                    nameText.setTextColor(primaryColor);
                }
            }

            if (optionsExpanded)
                typeAndDateText.setTextColor(ContextCompat.getColor(appContext, com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.color.colorPrimaryTransparent));
            else {
                int secondaryColor = AppSettings.getOverlayTextColor(appContext);
                typeAndDateText.setTextColor(secondaryColor);
            }
        }

        /**
         * Swaps the recording buttons for the player controls. Hiding the player also resets the
         * play/pause control to its pause look, matching onPrepared, which starts playback as soon
         * as the file is ready.
         */
        public void setPlayerMode(boolean showPlayer) {
            if (showPlayer) {
                recordingOptionsButtons.setVisibility(View.GONE);
                playerButtons.setVisibility(View.VISIBLE);
            } else {
                playerButtons.setVisibility(View.GONE);
                recordingOptionsButtons.setVisibility(View.VISIBLE);
                playPauseIcon.setImageResource(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.drawable.history_pause2);
                playPauseText.setText(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.string.pause);
            }
        }
    }

    /**
     * Starts with no cursor, so getItemViewType reports 0 until one is supplied. The view pool
     * starts filling before the theme fields are read; pooled views get their colors only when
     * bound.
     */
    public CallHistoryAdapter2(Context appContext, View.OnClickListener clickListener) {
        super(null);
        this.appContext = appContext;
        this.inflater = LayoutInflater.from(appContext);

        this.clickListener = clickListener;
        // The shared ImageLoader is configured with the app's options on every construction,
        // before any avatar is loaded.
        ImageLoader.getInstance().init(AppUtils.getImageLoader(appContext));
        fillRecycledViews();

        loadThemeResources(appContext);
    }

    /**
     * Picks the dark set when the theme mode is 1, or when it is 0 and the system is in night
     * mode. Any other case, such as mode 0 by day or mode 2, gets the light set, and the static
     * background fields change with it.
     */
    public void loadThemeResources(Context context) {
        primaryTextColor = AppSettings.getSurfaceColor(context);
        secondaryTextColor = AppSettings.getOverlayTextColor(context);
        dividerTopColor = AppSettings.getCallReceivedIconColor(context);
        dividerBottomColor = AppSettings.getCallHistoryBlueColor(context);
        dividerBottomColor2 = AppSettings.getCallMissedIconColor(context);
        playIconColor = AppSettings.getSecondaryReceivedIconColor(context);
        callIconColor = AppSettings.getLinkColor(context);

        int themeSelection = AppSettings.getThemeMode(context);
        // Masking uiMode keeps only the night bits, so the comparison below ignores the other UI
        // mode flags.
        int nightModeConfiguration = context.getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK;

        if (themeSelection == 1 || (themeSelection == 0 && nightModeConfiguration == Configuration.UI_MODE_NIGHT_YES)) {
            itemBackgroundRes = R.drawable.selectable_item_bg_transparent;
            avatarBackgroundRes = R.drawable.theme_dark_avatar_back_call_received;
            callMadeAvatarRes = R.drawable.avatar_back_blue;
            callMissedAvatarRes = R.drawable.theme_dark_avatar_back_call_missed;
            lettersBgRes = R.drawable.theme_dark_call_history_letters_back_bg_call_received;
            callMadeBgRes = R.drawable.theme_dark_call_history_toolbar_btn;
            callMissedBgRes = R.drawable.theme_dark_call_history_letters_back_bg_call_missed;
            toolbarButtonBgRes = R.drawable.call_history_btn_white_bg;
            blockedButtonRes = R.drawable.theme_dark_call_history_btn_blocked;
            expandedBgRes = R.drawable.theme_dark_call_history_expanded_bg;
            optionsActionsBgRes = R.drawable.theme_dark_call_history_options_actions_bg;
            optionsActionsBg2Res = R.drawable.theme_dark_call_history_options_actions_bg2;
            optionsActionsLineBgRes = R.drawable.theme_dark_call_history_options_actions_line_bg;
            playerBgRes = R.drawable.theme_dark_call_history_options_player_bg;
            recordingBgRes = R.drawable.theme_dark_call_history_options_recording_bg;
        } else {
            itemBackgroundRes = R.drawable.selectable_item_bg;
            avatarBackgroundRes = R.drawable.avatar_back_blue;
            callMadeAvatarRes = R.drawable.theme_light_avatar_back_call_made;
            callMissedAvatarRes = R.drawable.theme_light_avatar_back_call_missed;
            lettersBgRes = R.drawable.theme_dark_call_history_toolbar_btn;
            callMadeBgRes = R.drawable.theme_light_call_history_letters_back_bg_call_made;
            callMissedBgRes = R.drawable.theme_light_call_history_letters_back_bg_call_missed;
            toolbarButtonBgRes = R.drawable.theme_dark_call_history_toolbar_btn_bg;
            blockedButtonRes = R.drawable.theme_light_call_history_btn_blocked;
            expandedBgRes = R.drawable.theme_light_call_history_expanded_bg;
            optionsActionsBgRes = R.drawable.theme_light_call_history_options_actions_bg;
            optionsActionsBg2Res = R.drawable.theme_light_call_history_options_actions_bg2;
            optionsActionsLineBgRes = R.drawable.theme_light_call_history_options_actions_line_bg;
            playerBgRes = R.drawable.theme_light_call_history_options_player_bg;
            recordingBgRes = R.drawable.theme_light_call_history_options_recording_bg;
        }
    }

    /**
     * Tops the pool up to 15 views: with 4 already pooled, it queues 11 asynchronous inflations.
     * Only views already pushed are counted, so inflations still pending from an earlier call are
     * not.
     */
    public void fillRecycledViews() {
        if (recycledViews != null && recycledViews.size() < 15) {
            Context ctx = appContext;
            if (ctx == null) {
                ctx = CallMasterApp.getContext();
            }

            if (ctx != null) {
                int itemCount = 15 - recycledViews.size();
                AsyncLayoutInflater mAsyncInflater = new AsyncLayoutInflater(ctx);

                for (int i = 0; i < itemCount; i++) {
                    // Inflated with no parent, so the view has no RecyclerView layout params until
                    // onCreateViewHolder assigns them. Each finished view reaches the pool through
                    // recycleView.
                    mAsyncInflater.inflate(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.layout.call_history_item_delete, null, this::recycleView);
                }
            }
        }
    }

    /**
     * AsyncLayoutInflater completion callback; the layout id and parent are ignored.
     */
    private void recycleView(View view, int i, ViewGroup viewGroup) {
        recycledViews.push(view);
    }

    /**
     * Header rows are always inflated fresh and made non-clickable, while call rows prefer a
     * pooled view. The holder is also stored as the root view's tag.
     */
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // view type 1 is a date header
        if (viewType == 1) {
            view = inflater.inflate(R.layout.call_history_header, parent, false);
            view.setEnabled(false);
            view.setOnClickListener(null);
        } else {
            // reuse a pre-inflated item view when one is available
            if (recycledViews != null && !recycledViews.isEmpty()) {
                // A popped view was freshly inflated and never bound. Once the pool is empty,
                // every new call row is inflated on the main thread.
                view = recycledViews.pop();
                // Pooled views need RecyclerView.LayoutParams. onBindViewHolder casts rootView's
                // params to that type to set the footer margin.
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                view = inflater.inflate(R.layout.call_history_item_delete, parent, false);
            }
        }

        ItemViewHolder holder = new ItemViewHolder(view, viewType);
        view.setTag(holder);
        return holder;
    }

    @
            Override
    public void onBindViewHolder(ItemViewHolder holder, Cursor cursor) {
        // The cursor's own position doubles as the adapter position here. It is stored on the
        // holder so the waveform logic can later tell whether the holder still shows this row.
        final int position = cursor.getPosition();
        final int viewType = getItemViewType(position);

        holder.cursorPosition = position;

        final Resources resources = appContext.getResources();

        if (viewType == 1) {
            // Header rows show column 8 as their text and return early, so none of the call-row
            // views, listeners or margins are touched.
            holder.nameText.setText(cursor.getString(8));

            if (holder.headerLayout != null) {
                // Header params are treated as RecyclerView.LayoutParams and forced to full width
                // before the height is chosen.
                ViewGroup.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.headerLayout.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // The first header in the list uses its own height dimen; every later header uses
                // the contact list item height.
                if (position == 0) {
                    layoutParams.height = (int) AppUtils.getDimensionPx(resources, com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.dimen.history_header_item_first_height);
                } else {
                    layoutParams.height = (int) AppUtils.getDimensionPx(resources, com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.dimen.contact_list_item_height);
                }
                holder.headerLayout.setLayoutParams(layoutParams);
            }

            holder.nameText.setTextColor(primaryTextColor);
            holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPx(resources, com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.dimen.history_header_item_text));
            return;
        }

        // Call rows read column 1 as the call time in milliseconds for DateUtils, 2 as the number,
        // 6 as the CallLog type, 9 as the recording name, 10 as the block reason and 14 as a
        // voicemail flag where 1 means set.
        long date = cursor.getLong(1);
        String number = cursor.getString(2);
        holder.callType = cursor.getInt(6);
        String recordingName = cursor.getString(9);
        // Any non-empty recording name counts as a recording; the file itself is not checked here.
        holder.hasRecording = !TextUtils.isEmpty(recordingName);
        holder.blockReason = cursor.getInt(10);
        holder.isVoicemail = cursor.getInt(14) == 1;
        // Resets the waveform to one sample so a reused holder doesn't keep another row's
        // waveform; bindWaveform loads a real one only for the expanded row.
        holder.waveformSeekBar.setSample(new int[1]);

        // Fallback label: the number with non-dial characters removed, or the unknown string when
        // nothing is left, for example when the number column is empty.
        String simpleNumber = PhoneNumberHelper.stripNonDialChars(number);
        String displayName = TextUtils.isEmpty(simpleNumber)
                ? appContext.getString(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.string.unknown)
                : simpleNumber;

        String name;
        String callLabel;
        int callType;

        // A cache hit whose name equals the stripped number means no contact name is known, so a
        // stored place name is tried. When none exists, a place lookup starts and the number stays
        // on screen until it finishes.
        ContactData contactData = ResultCache.getInstance().get(number);

        if (contactData != null) {
            name = contactData.getName();
            callType = contactData.getType();
            callLabel = contactData.getLabel();
            if (name != null) {
                if (name.equals(simpleNumber)) {
                    displayName = PlacesManager.getPlaceNameFor(number);
                    if (TextUtils.isEmpty(displayName)) {
                        loadPlaceInfo(number, position, holder);
                        displayName = name;
                    }
                    name = displayName;
                }
            }
        } else {
            // A cache miss shows the number at once with type 0 and an empty label, which
            // bindCallLabel turns into the unsaved text. The background lookup fills in the name
            // and label later.
            loadContactInfo(resources, date, number, position, holder);
            callLabel = "";
            callType = 0;
            name = displayName;
        }

        // bindContactName or bindPlaceName may replace this later if their lookups still match
        // this holder.
        holder.nameText.setText(name);

        bindCallLabel(appContext, resources, callType, callLabel, date, holder);

        // Every clickable part shares clickListener and carries the holder as tag; reused holders
        // get both again on each bind.
        holder.itemHolder.setOnClickListener(clickListener);
        holder.itemHolder.setTag(holder);

        holder.callButton.setOnClickListener(clickListener);
        holder.callButton.setTag(holder);

        holder.playButton.setOnClickListener(clickListener);
        holder.playButton.setTag(holder);

        holder.shareOption.setOnClickListener(clickListener);
        holder.shareOption.setTag(holder);

        holder.deleteOption.setOnClickListener(clickListener);
        holder.deleteOption.setTag(holder);

        holder.playOption.setOnClickListener(clickListener);
        holder.playOption.setTag(holder);

        holder.deleteLayout.setOnClickListener(clickListener);
        holder.deleteLayout.setTag(holder);

        holder.playerCloseButton.setOnClickListener(clickListener);
        holder.playerCloseButton.setTag(holder);

        holder.playPauseLayout.setOnClickListener(clickListener);
        holder.playPauseLayout.setTag(holder);

        holder.rewindLayout.setOnClickListener(clickListener);
        holder.rewindLayout.setTag(holder);

        holder.forwardLayout.setOnClickListener(clickListener);
        holder.forwardLayout.setTag(holder);

        holder.callLayoutExpanded.setOnClickListener(clickListener);
        holder.callLayoutExpanded.setTag(holder);

        // Applies theme colors, the call-type badge and the expanded or compact layout, and starts
        // the avatar load.
        bindOptions(appContext, position, holder, number);

        // Only the last row gets a bottom margin of the footer height. All others are reset to 0,
        // because a holder that was last may be reused for another position.
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.rootView.getLayoutParams();
        if (position == this.getItemCount() - 1) {
            lp.setMargins(0, 0, 0, (int) AppUtils.getDimensionPx(resources, com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.dimen.history_footer_item_height));
        } else {
            lp.setMargins(0, 0, 0, 0);
        }

        holder.rootView.setLayoutParams(lp);
    }

    /**
     * Runs a ContactLookupRequest through a new TaskRunner. The row position goes into the request
     * and comes back in the result, so bindContactName can discard answers meant for a row the
     * holder no longer shows.
     */
    public final void loadContactInfo(Resources resources, long date, String number, int position, ItemViewHolder holder) {
        ContactLookupRequest callable = new ContactLookupRequest(appContext, number, position);
        TaskRunner taskRunner = new TaskRunner();
        taskRunner.executeAsync(callable, result -> {
            bindContactName(holder, number, position, resources, date, result);
        });
    }

    private void bindContactName(ItemViewHolder holder, String number, int position, Resources resources, long date, ContactLookupResult contactResult) {
        // getBindingAdapterPosition is NO_POSITION (-1) once the holder is no longer bound, so a
        // result for row 12 is dropped if the holder now shows row 30 or has been recycled.
        if (contactResult.getPosition() == holder.getBindingAdapterPosition()) {
            ContactData contactData = contactResult.getContactData();

            // A null contact leaves the number that onBindViewHolder already set.
            if (contactData != null) {
                String name = contactData.getName();
                String simpleNumber = PhoneNumberHelper.stripNonDialChars(number);
                if (name != null) {
                    // Same rule as the cache path: a name equal to the stripped number means no
                    // contact name, so a known place replaces it. Otherwise the number shows now
                    // while a place lookup runs.
                    if (name.equals(simpleNumber)) {
                        String place = PlacesManager.getPlaceNameFor(number);
                        if (!TextUtils.isEmpty(place)) {
                            name = place;
                        } else {
                            loadPlaceInfo(number, position, holder);
                        }
                    }
                }

                holder.nameText.setText(name);

                // The type line is rebuilt with the contact's phone type and custom label,
                // replacing the unsaved text set on the cache miss.
                bindCallLabel(appContext, resources, contactData.getType(), contactData.getLabel(), date, holder);
            }
        }
    }

    /**
     * Same pattern for places: a fresh TaskRunner runs PlaceLookupTask, and bindPlaceName checks
     * the result before touching the holder.
     */
    public final void loadPlaceInfo(String number, int position, ItemViewHolder holder) {
        TaskRunner taskRunner = new TaskRunner();
        taskRunner.executeAsync(new PlaceLookupTask(number, position), place -> {
            bindPlaceName(holder, place);
        });
    }

    public static void bindPlaceName(ItemViewHolder holder, PlaceRank placeResult) {
        // The result's getRank value is compared with the holder's binding position, so only a
        // match updates the name; a null place changes nothing.
        if (placeResult.getRank() == holder.getBindingAdapterPosition()) {
            PlacesData placesData = placeResult.getPlace();
            if (placesData != null) {
                String place = placesData.getPlaceName();
                holder.nameText.setText(place);
            }
        }
    }

    /**
     * Builds the type line as label, then an optional at string, then the time. In English, a
     * mobile number reads "Mobile", then the at string, then a time such as 3:45 PM. In German, or
     * in Spanish when sw360dp is false, the at string is left out.
     */
    public final void bindCallLabel(Context context, Resources resources, int callType, String callLabel, long date, ItemViewHolder holder) {
        String typeAndDate;
        // Type 0 with an empty label gives the unsaved text directly. Type 0 with a custom label
        // goes to Phone.getTypeLabel, which returns that label for the custom type.
        if (callType == 0 && TextUtils.isEmpty(callLabel)) {
            typeAndDate = context.getString(R.string.unsaved);
        } else {
            CharSequence rawTypeLabel = Phone.getTypeLabel(resources, callType, callLabel);
            if (!TextUtils.isEmpty(rawTypeLabel)) {
                typeAndDate = rawTypeLabel.toString();
            } else {
                typeAndDate = "";
            }
        }

        // Catches an empty getTypeLabel result, so the line never starts with a bare separator.
        if (TextUtils.isEmpty(typeAndDate)) {
            typeAndDate = context.getString(R.string.unsaved);
        }

        String currentLanguage = LocaleUtil.currentLanguage();
        // sw360dp is a boolean resource, and the language list below drops the at string for some
        // languages only where it is false.
        boolean stringIsLarge = resources.getBoolean(R.bool.sw360dp);

        // some languages leave out the "at" word, on small screens or always
        if (!(currentLanguage.equalsIgnoreCase("tr") || currentLanguage.equalsIgnoreCase("de") || (
                currentLanguage.equalsIgnoreCase("es") && !stringIsLarge) || (
                currentLanguage.equalsIgnoreCase("fr") && !stringIsLarge) || (
                currentLanguage.equalsIgnoreCase("it") && !stringIsLarge) || (
                currentLanguage.equalsIgnoreCase("ko") && !stringIsLarge) || (
                currentLanguage.equalsIgnoreCase("ms") && !stringIsLarge) || (
                currentLanguage.equalsIgnoreCase("nl") && !stringIsLarge) || (
                currentLanguage.equalsIgnoreCase("pt") && !stringIsLarge) || (
                currentLanguage.equalsIgnoreCase("ru") && !stringIsLarge))) {
            // Reached for any language other than tr and de, and for es, fr, it, ko, ms, nl, pt
            // and ru only when sw360dp is true.
            typeAndDate = typeAndDate + " " + context.getString(R.string.at);
        }

        // FORMAT_SHOW_TIME alone gives the time of day, so this line holds no date.
        typeAndDate += " " + DateUtils.formatDateTime(context, date, DateUtils.FORMAT_SHOW_TIME);

        holder.typeAndDateText.setText(typeAndDate);
    }

    /**
     * Applies theme colors, the call-type badge and then one of two layouts: the expanded one when
     * this position is the session's expanded item, otherwise the compact one. The whole body sits
     * in a try, so an exception is logged and skips the rest of the binding.
     */
    public final void bindOptions(Context appContext, int position, ItemViewHolder holder, String number) {
        try {
            // Theme colors are reapplied on every bind because holders are reused and the adapter
            // reads the colors only once.
            holder.avatarLineTop.setDividerColor(primaryTextColor);
            holder.avatarLineTop2.setDividerColor(primaryTextColor);
            holder.avatarLineBottom.setDividerColor(primaryTextColor);
            holder.avatarLineBottom2.setDividerColor(primaryTextColor);

            holder.callLayoutExpandedIcon.setColorFilter(ContextCompat.getColor(appContext, com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.color.call_history_options_call_icon2));
            holder.playerCloseIcon.setColorFilter(ContextCompat.getColor(appContext, com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.color.call_history_call_received_icon));

            holder.playButton.setBackgroundResource(toolbarButtonBgRes);
            holder.playButtonIcon.setColorFilter(playIconColor);
            holder.callButton.setBackgroundResource(toolbarButtonBgRes);
            holder.callButtonIcon.setColorFilter(callIconColor);
            holder.blockedImageFrame.setBackgroundResource(blockedButtonRes);
            holder.itemPlayer.setBackgroundResource(playerBgRes);
            holder.recordingOptions.setBackgroundResource(recordingBgRes);

            // This runs before the branch below so the expanded layout can hide the blocked badge
            // it shows for blocked calls. The other order would leave that badge visible on an
            // expanded blocked row.
            resetOptionVisibility(holder);

            if (isExpanded(position)) {
                // Points the shared expanded item at this freshly bound holder. The progress loop,
                // play/pause updates and later animations then work on views that are on screen,
                // not on a holder that was recycled.
                AppSession.getInstance().getExpandedItem().setView2(holder);
                boolean nameIsBlocked = AppSession.getInstance().getExpandedItem().isBlocked();

                holder.updateOptionsVisibility(true, holder.hasRecording, holder.callType);

                // The session item's loading flag marks the player as open: showOptions sets it
                // and collapseOptions clears it. When set, the options area takes the with-player
                // height and the player is visible with zero margin. When clear, the player stays
                // hidden behind a negative bottom margin.
                boolean itemExpanded = AppSession.getInstance().getExpandedItem().isLoading();

                // The options area is reset to full width on each bind; only its height and
                // margins differ between states.
                LinearLayout.LayoutParams optionsLayoutParams = (LinearLayout.LayoutParams) holder.itemOptions.getLayoutParams();
                optionsLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;

                if (holder.hasRecording) {
                    if (itemExpanded) {
                        optionsLayoutParams.height = (int) AppUtils.getDimensionPx(appContext.getResources(), R.dimen.history_item_options_with_player_height);
                    } else {
                        optionsLayoutParams.height = (int) AppUtils.getDimensionPx(appContext.getResources(), R.dimen.history_item_options_with_rec_height);
                    }
                } else {
                    optionsLayoutParams.height = (int) AppUtils.getDimensionPx(appContext.getResources(), R.dimen.history_item_options_without_no_recording_info_height);
                }

                // Keeps the start margin and zeroes the rest, removing the negative bottom margin
                // a compact bind of this holder may have set.
                optionsLayoutParams.setMargins(optionsLayoutParams.getMarginStart(), 0, 0, 0);
                holder.itemOptions.setLayoutParams(optionsLayoutParams);

                if (holder.hasRecording) {
                    holder.recordingOptions.setVisibility(View.VISIBLE);
                    holder.setPlayerMode(itemExpanded);

                    LinearLayout.LayoutParams playerLayoutParams = (LinearLayout.LayoutParams) holder.itemPlayer.getLayoutParams();
                    playerLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    playerLayoutParams.height = (int) AppUtils.getDimensionPx(appContext.getResources(), R.dimen.history_item_options_player_height);

                    int margin;
                    if (itemExpanded) {
                        margin = 0;
                    } else {
                        margin = (int) AppUtils.getDimensionPx(appContext.getResources(), R.dimen.history_item_options_player_height_negative);
                    }
                    playerLayoutParams.setMargins(playerLayoutParams.getMarginStart(), 0, 0, margin);
                    holder.itemPlayer.setLayoutParams(playerLayoutParams);

                    if (itemExpanded) {
                        holder.itemPlayer.setVisibility(View.VISIBLE);
                    } else {
                        holder.itemPlayer.setVisibility(View.GONE);
                    }

                    // Rebinding the row that is already playing: total time and seek maximum come
                    // from the fields set by bindPlayer, the seek listener is re-attached because
                    // it refers to this holder, and the waveform, play/pause look and current time
                    // are restored without touching the player.
                    if (itemExpanded) {

                        holder.totalTimeText.setText(durationText);
                        holder.playerSeekBar.setMax((int) audioDurationMs);

                        // Only user drags update the waveform and seek the player; setProgress
                        // calls from the loops report fromUser as false and are ignored.
                        holder.playerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                if (fromUser) {
                                    try {
                                        holder.playerSeekBar.setProgress(progress);

                                        if (holder.waveformSeekBar.getSample() != null && holder.waveformSeekBar.getSample().length > 0) {
                                            if (holder.playerSeekBar.getMax() > 0) {
                                                // Waveform progress is a percentage of the seek
                                                // maximum in integer math: 30000 ms of 120000 ms
                                                // gives 25. The getMax() > 0 check skips it when the
                                                // duration was unreadable.
                                                int progressPct = (progress * 100) / holder.playerSeekBar.getMax();
                                                holder.waveformSeekBar.setProgress(progressPct);
                                            }
                                        }
                                        // Seeks only when a player exists; without one, the bar
                                        // still moves.
                                        if (audioPlayer != null) {
                                            audioPlayer.seekTo(progress);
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

                        // Reuses cached samples when this holder's cursorPosition equals
                        // playingItemPosition; otherwise the file is decoded again.
                        bindWaveform(holder, playbackPath);
                        updatePlayPauseButton();
                        // Shows currentPositionMs at once instead of waiting for the next loop
                        // tick.
                        holder.currentTimeText.setText(formatDuration(currentPositionMs));
                    }

                } else {
                    holder.recordingOptions.setVisibility(View.GONE);
                    holder.itemPlayer.setVisibility(View.GONE);
                }

                // Once layout and player state are set, the options area is shown and the row gets
                // the expanded or blocked background.
                holder.itemOptions.setVisibility(View.VISIBLE);
                holder.updateItemBackground(holder.callType, holder.hasRecording);

                // The expanded look hides the check box, all four avatar dividers, both selection
                // delimiters and the letters background.
                holder.checkHolder.setVisibility(View.GONE);

                holder.avatarLineTop.setVisibility(View.GONE);
                holder.avatarLineTop2.setVisibility(View.GONE);
                holder.avatarLineBottom.setVisibility(View.GONE);
                holder.avatarLineBottom2.setVisibility(View.GONE);

                holder.selectDelimiterTop.setVisibility(View.GONE);
                holder.selectDelimiterBottom.setVisibility(View.GONE);

                holder.lettersBack.setVisibility(View.GONE);
                // The avatar is cleared before the async ContactIconLoader starts, so a reused
                // holder doesn't show the previous contact's picture while loading. The loader's
                // last argument is true here and false in the compact branch.
                holder.avatarImage.setImageDrawable(null);

                holder.applyNameColor(appContext, nameIsBlocked, true);

                String simpleNumber = PhoneNumberHelper.stripNonDialChars(number);

                // The loader gets both the raw number and a form built by
                // PhoneNumberHelper.formatNumberE164 from the stripped number.
                String formattedNumber = PhoneNumberHelper.formatNumberE164(CallMasterApp.getContext(), simpleNumber);

                ContactIconLoader iconLoader = new ContactIconLoader(appContext, holder, position, number, formattedNumber, true);
                iconLoader.execute(new String[]{null, null});


            } else {

                // Compact rows hide the options area and pull it up with a negative bottom margin,
                // and keep the player hidden.
                holder.updateOptionsVisibility(false, holder.hasRecording, holder.callType);
                holder.itemOptions.setVisibility(View.GONE);

                LinearLayout.LayoutParams optionsLayoutParams = (LinearLayout.LayoutParams) holder.itemOptions.getLayoutParams();
                optionsLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;

                if (holder.hasRecording) {
                    optionsLayoutParams.height = (int) AppUtils.getDimensionPx(appContext.getResources(), R.dimen.history_item_options_with_rec_height);
                } else {
                    optionsLayoutParams.height = (int) AppUtils.getDimensionPx(appContext.getResources(), R.dimen.history_item_options_without_no_recording_info_height);
                }

                // The negative margin matches the height chosen above: the with-rec negative dimen
                // for rows with a recording, and the no-recording negative dimen otherwise.
                int margin;

                if (holder.hasRecording) {
                    margin = (int) AppUtils.getDimensionPx(appContext.getResources(), R.dimen.history_item_options_with_rec_height_negative);
                } else {
                    margin = (int) AppUtils.getDimensionPx(appContext.getResources(), R.dimen.history_item_options_without_no_recording_info_height_negative);
                }

                optionsLayoutParams.setMargins(optionsLayoutParams.getMarginStart(), 0, 0, margin);
                holder.itemOptions.setLayoutParams(optionsLayoutParams);

                holder.itemPlayer.setVisibility(View.GONE);

                // Rows with a recording keep the recording buttons visible in non-player mode, and
                // the player gets its negative margin so it takes no space.
                if (holder.hasRecording) {
                    holder.recordingOptions.setVisibility(View.VISIBLE);
                    holder.setPlayerMode(false);

                    LinearLayout.LayoutParams playerLayoutParams = (LinearLayout.LayoutParams) holder.itemPlayer.getLayoutParams();
                    playerLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    playerLayoutParams.height = (int) AppUtils.getDimensionPx(appContext.getResources(), R.dimen.history_item_options_player_height);
                    margin = (int) AppUtils.getDimensionPx(appContext.getResources(), R.dimen.history_item_options_player_height_negative);
                    playerLayoutParams.setMargins(playerLayoutParams.getMarginStart(), 0, 0, margin);
                    holder.itemPlayer.setLayoutParams(playerLayoutParams);
                } else {
                    holder.recordingOptions.setVisibility(View.GONE);
                }

                try {
                    holder.itemHolder.setBackgroundResource(itemBackgroundRes);
                    // Compact rows restore the selectable background, text colors and call-type
                    // icon tint, then the compact buttons. This undoes what an earlier expanded
                    // bind set on the same holder.
                    holder.applyIconTint(appContext, holder.callType, primaryTextColor, secondaryTextColor, dividerTopColor, dividerBottomColor, dividerBottomColor2);
                    holder.updateCallButtons(holder.hasRecording, holder.callType);

                    holder.checkHolder.setVisibility(View.GONE);

                    holder.avatarLineTop2.setVisibility(View.GONE);
                    // Compact rows show one top and one bottom avatar divider; the second of each
                    // pair stays hidden.
                    holder.avatarLineTop.setVisibility(View.VISIBLE);
                    holder.avatarLineBottom2.setVisibility(View.GONE);
                    holder.avatarLineBottom.setVisibility(View.VISIBLE);

                    holder.selectDelimiterTop.setVisibility(View.GONE);
                    holder.selectDelimiterBottom.setVisibility(View.GONE);

                    holder.callLogTypeCircle.setVisibility(View.VISIBLE);

                    holder.lettersBack.setVisibility(View.GONE);

                    holder.avatarImage.setImageDrawable(null);

                    String simpleNumber = PhoneNumberHelper.stripNonDialChars(number);

                    String formattedNumber = PhoneNumberHelper.formatNumberE164(CallMasterApp.getContext(), simpleNumber);

                    // Same avatar loading as the expanded branch, with false as the loader's last
                    // argument.
                    ContactIconLoader iconLoader = new ContactIconLoader(appContext, holder, position, number, formattedNumber, false);
                    iconLoader.execute(new String[]{null, null});

                } catch (Exception e) {
                    // Compact-bind failures are reported with the position, the item holder and
                    // the cached history size before being logged; a failure while gathering that
                    // report is ignored.
                    try {
                        int listsize = HistoryCache.getInstance().getItems().size();
                        CrashReporter.log("position: " + position + ", itemHolder: " + holder.itemHolder + ", listsize: " + listsize);
                    } catch (Exception ignore) {
                    }
                    Logger.error(e);
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Hides all six call-type badges and every blocked-reason icon first, because the holder may
     * have shown another call. Exactly one badge is then shown for the known types, together with
     * its circle and letters backgrounds. Any other type shows no badge and keeps the old circle
     * and letters backgrounds.
     */
    public final void resetOptionVisibility(ItemViewHolder holder) {
        holder.callReceivedLayout.setVisibility(View.GONE);
        holder.callMadeLayout.setVisibility(View.GONE);
        holder.callMissedLayout.setVisibility(View.GONE);
        holder.voicemailLayout.setVisibility(View.GONE);
        holder.rejectedLayout.setVisibility(View.GONE);
        holder.blockedLayout.setVisibility(View.GONE);
        holder.blockedImageFrame.setVisibility(View.GONE);
        holder.blockedBlacklistIcon.setVisibility(View.GONE);
        holder.blockedSpamIcon.setVisibility(View.GONE);
        holder.blockedUnknownIcon.setVisibility(View.GONE);
        holder.blockedInternationalIcon.setVisibility(View.GONE);
        holder.blockedDndIcon.setVisibility(View.GONE);
        holder.blockedGeneralIcon.setVisibility(View.GONE);

        switch (holder.callType) {
            case Calls.INCOMING_TYPE:
                showCallTypeLayout(holder.callReceivedLayout, holder, avatarBackgroundRes, lettersBgRes);
                break;
            case Calls.OUTGOING_TYPE:
                showCallTypeLayout(holder.callMadeLayout, holder, callMadeAvatarRes, callMadeBgRes);
                break;
            case Calls.MISSED_TYPE:
                showCallTypeLayout(holder.callMissedLayout, holder, callMissedAvatarRes, callMissedBgRes);
                break;
            case Calls.VOICEMAIL_TYPE:
                showCallTypeLayout(holder.voicemailLayout, holder, avatarBackgroundRes, lettersBgRes);
                break;
            case Calls.REJECTED_TYPE:
                showCallTypeLayout(holder.rejectedLayout, holder, R.drawable.avatar_back_call_rejected, R.drawable.call_history_letters_back_bg_call_rejected);
                break;
            // Blocked calls also hide the call button and show the blocked badge with one icon and
            // label picked by the block reason. A reason matching none of the six leaves every
            // icon hidden and the label as it was.
            case Calls.BLOCKED_TYPE: {
                showCallTypeLayout(holder.blockedLayout, holder, R.drawable.avatar_back_call_blocked, R.drawable.theme_dark_call_history_letters_back_bg_call_missed);
                holder.callButton.setVisibility(View.GONE);

                // Reasons are compared with the CallHistory.BlockReason ids; each pairs one icon,
                // tinted with the blocked title color, with one label string.
                int blockReason = holder.blockReason;
                if (blockReason == CallHistory.BlockReason.BLACKLIST.id) {
                    holder.blockedBlacklistIcon.setColorFilter(ContextCompat.getColor(appContext, R.color.blocked_call_button_title));
                    holder.blockedBlacklistIcon.setVisibility(View.VISIBLE);
                    holder.blockedText.setText(R.string.block_settings_block_mode_blacklist_title);
                } else if (blockReason == CallHistory.BlockReason.SPAMCALL.id) {
                    holder.blockedSpamIcon.setColorFilter(ContextCompat.getColor(appContext, R.color.blocked_call_button_title));
                    holder.blockedSpamIcon.setVisibility(View.VISIBLE);
                    holder.blockedText.setText(R.string.spam);
                } else if (blockReason == CallHistory.BlockReason.UNKNOWNNR.id) {
                    holder.blockedUnknownIcon.setColorFilter(ContextCompat.getColor(appContext, R.color.blocked_call_button_title));
                    holder.blockedUnknownIcon.setVisibility(View.VISIBLE);
                    holder.blockedText.setText(R.string.unknown);
                } else if (blockReason == CallHistory.BlockReason.INTERNATIONAL.id) {
                    holder.blockedInternationalIcon.setColorFilter(ContextCompat.getColor(appContext, R.color.blocked_call_button_title));
                    holder.blockedInternationalIcon.setVisibility(View.VISIBLE);
                    holder.blockedText.setText(R.string.international_short);
                } else if (blockReason == CallHistory.BlockReason.DND.id) {
                    holder.blockedDndIcon.setColorFilter(ContextCompat.getColor(appContext, R.color.blocked_call_button_title));
                    holder.blockedDndIcon.setVisibility(View.VISIBLE);
                    holder.blockedText.setText(R.string.do_not_disturb_short);
                } else if (blockReason == CallHistory.BlockReason.NOT_SET.id) {
                    holder.blockedGeneralIcon.setColorFilter(ContextCompat.getColor(appContext, R.color.blocked_call_button_title));
                    holder.blockedGeneralIcon.setVisibility(View.VISIBLE);
                    holder.blockedText.setText(R.string.button_blocked_title);
                }

                holder.blockedImageFrame.setVisibility(View.VISIBLE);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Shows the given badge and sets the avatar circle and letters backgrounds together, so each
     * call type pairs its badge with both drawables.
     */
    public final void showCallTypeLayout(FrameLayout layout, ItemViewHolder holder, int circleBgRes, int lettersBgRes) {
        layout.setVisibility(View.VISIBLE);
        holder.callLogTypeCircle.setBackgroundResource(circleBgRes);
        holder.lettersBack.setBackgroundResource(lettersBgRes);
    }

    /**
     * Return the theme backgrounds last written by loadThemeResources, without needing an adapter
     * instance.
     */
    public static int getExpandedBgRes() {
        return expandedBgRes;
    }


    public static int getOptionsActionsBgRes() {
        return optionsActionsBgRes;
    }

    public static int getOptionsActionsBg2Res() {
        return optionsActionsBg2Res;
    }

    public static int getOptionsLineBgRes() {
        return optionsActionsLineBgRes;
    }

    /**
     * True only when a session item exists and its index equals this adapter position.
     */
    public final boolean isExpanded(int position) {
        ActiveCall activeCall = AppSession.getInstance().getExpandedItem();
        return activeCall != null && activeCall.getIndex() == position;
    }

    /**
     * Handles a tap on the row that is already expanded. It stops playback if the player was open,
     * clears the session item, posts the collapse animation for newItem 100 ms later and returns
     * true so expandItem does nothing more. Any other position, or an exception, returns false.
     */
    public final boolean collapseIfExpanded(int position, CallHistoryLoaderState newItem) {
        try {
            CallHistoryLoaderState activeCall = AppSession.getInstance().getExpandedItem();
            if (activeCall != null) {
                if (activeCall.getIndex() == position) {
                    if (activeCall.isLoading()) {
                        stopPlayer(false);
                    }

                    // The session item is cleared before the animation is posted, so any rebind
                    // within the next 100 ms already draws the row collapsed.
                    AppSession.getInstance().setExpandedItem(null);

                    // The animation runs on newItem, the item built for this tap, not on the
                    // stored session item.
                    mainHandler.postDelayed(() -> animateItemCollapse(newItem), 100);
                    return true;

                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }

        return false;
    }

    /**
     * Returns false when the tap collapsed the row instead. Otherwise the previous row is
     * snapshotted only if its index lies in the visible range, its player is stopped, with animate
     * also dropping the cached waveform, newItem becomes the session item, and the swap animation
     * is posted 100 ms later. Example: an old row 5 with rows 2 to 9 visible animates closed; an
     * old row 20 does not.
     */
    public boolean expandItem(Context appContext, int position, int firstVisiblePosition, int lastVisiblePosition, CallHistoryLoaderState newItem, boolean animate) {
        Logger.debug("expandItem - position: %d", position);
        if (collapseIfExpanded(position, newItem)) {
            return false;
        }

        try {
            Logger.debug("expandItem - firstVisiblePosition: %d, lastVisiblePosition: %d", firstVisiblePosition, lastVisiblePosition);
            CallHistoryLoaderState oldItem = null;
            ActiveCall activeCall = AppSession.getInstance().getExpandedItem();
            if (activeCall != null && activeCall.getIndex() >= firstVisiblePosition && activeCall.getIndex() <= lastVisiblePosition) {
                Logger.debug("Previous Item: %s, position: %d", AppSession.getInstance().getExpandedItem().view2.nameText.getText(), AppSession.getInstance().getExpandedItem().getIndex());
                oldItem = new CallHistoryLoaderState();
                oldItem.setView(AppSession.getInstance().getExpandedItem().getView());
                oldItem.setView2(AppSession.getInstance().getExpandedItem().getView2());
                oldItem.setLabel(AppSession.getInstance().getExpandedItem().getLabel());
                oldItem.setIndex(AppSession.getInstance().getExpandedItem().getIndex());
            }

            // Still the old session item at this point, so its player stops before newItem takes
            // over.
            if (AppSession.getInstance().getExpandedItem() != null && AppSession.getInstance().getExpandedItem().isLoading()) {
                stopPlayer(animate);
            }

            try {
                AppSession.getInstance().setExpandedItem(newItem);

                // With animate set, the options area gets the with-player height and its negative
                // counterpart as bottom margin, and the player is made visible before the
                // animation starts.
                if (animate) {
                    LinearLayout.LayoutParams optionsLayoutParams = (LinearLayout.LayoutParams) newItem.getView2().itemOptions.getLayoutParams();
                    optionsLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    optionsLayoutParams.height = (int) AppUtils.getDimensionPx(appContext.getResources(), R.dimen.history_item_options_with_player_height);
                    int margin = (int) AppUtils.getDimensionPx(appContext.getResources(), R.dimen.history_item_options_with_player_height_negative);
                    optionsLayoutParams.setMargins(optionsLayoutParams.getMarginStart(), 0, 0, margin);
                    newItem.getView2().itemOptions.setLayoutParams(optionsLayoutParams);

                    LinearLayout.LayoutParams playerLayoutParams = (LinearLayout.LayoutParams) newItem.getView2().itemPlayer.getLayoutParams();
                    playerLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    playerLayoutParams.height = (int) AppUtils.getDimensionPx(appContext.getResources(), R.dimen.history_item_options_player_height);
                    playerLayoutParams.setMargins(playerLayoutParams.getMarginStart(), 0, 0, 0);
                    newItem.getView2().itemPlayer.setLayoutParams(playerLayoutParams);

                    newItem.getView2().itemPlayer.setVisibility(View.VISIBLE);
                }

                // Copied into a final local so the posted lambda can capture it; it is null when
                // the old row was off screen.
                final CallHistoryLoaderState prevItem = oldItem;
                mainHandler.postDelayed(() -> animateItemSwap(prevItem, newItem), 100);
            } catch (Exception e) {
                Logger.error(e);
            }
        } catch (Exception e) {
            // Only an exception before the session item changes returns false. One after it is
            // logged by the inner catch, and the method still returns true.
            Logger.error(e);
            return false;
        }

        return true;
    }

    /**
     * Closes the player but keeps the row expanded: it clears the loading flag, posts the
     * slide-out 100 ms later and stops playback with the waveform cache kept, so reopening the
     * same row reuses its samples. A session item must exist, since it is used without a null
     * check.
     */
    public void collapseOptions(ItemViewHolder holder) {
        AppSession.getInstance().getExpandedItem().setLoading(false);
        mainHandler.postDelayed(() -> animateOptionsOut(holder), 100);
        stopPlayer(false);
    }

    /**
     * Collapses whatever row is expanded, but only when its index lies in the visible range.
     * Otherwise the session item stays as it is and the method returns false. Playback stops if
     * the player was open.
     */
    public boolean collapseVisibleExpandedItem(int firstVisiblePosition, int lastVisiblePosition) {
        Logger.debug("collapseExpandedItemIfVisible - firstVisiblePosition: %d, lastVisiblePosition: %d", firstVisiblePosition, lastVisiblePosition);
        ActiveCall activeCall = AppSession.getInstance().getExpandedItem();
        if (activeCall != null && activeCall.getIndex() >= firstVisiblePosition && activeCall.getIndex() <= lastVisiblePosition) {
            final CallHistoryLoaderState item = new CallHistoryLoaderState();
            item.setView(AppSession.getInstance().getExpandedItem().getView());
            item.setView2(AppSession.getInstance().getExpandedItem().getView2());
            item.setLabel(AppSession.getInstance().getExpandedItem().getLabel());

            if (AppSession.getInstance().getExpandedItem().isLoading()) {
                stopPlayer(false);
            }

            AppSession.getInstance().setExpandedItem(null);

            mainHandler.postDelayed(() -> animateItemCollapseFromQuery(item), 100);
            return true;
        }

        return false;
    }

    /**
     * Opens the player with two 200 ms decelerating animations: the footer toggle on the player
     * and the slide on the options area.
     */
    public static void animateOptionsIn(ItemViewHolder holder) {
        Animation itemPlayerAnimation = new FooterToggleAnimation(holder, 200);
        itemPlayerAnimation.setInterpolator(new DecelerateInterpolator());
        holder.itemPlayer.startAnimation(itemPlayerAnimation);

        Animation optionsAnimation = new ViewSlideAnimation(holder.itemOptions, 200);
        optionsAnimation.setInterpolator(new DecelerateInterpolator());
        holder.itemOptions.startAnimation(optionsAnimation);
    }

    /**
     * The same pair with an accelerating interpolator, used by collapseOptions.
     */
    public static void animateOptionsOut(ItemViewHolder holder) {
        Animation itemPlayerAnimation = new FooterToggleAnimation(holder, 200);
        itemPlayerAnimation.setInterpolator(new AccelerateInterpolator());
        holder.itemPlayer.startAnimation(itemPlayerAnimation);

        Animation optionsAnimation = new ViewSlideAnimation(holder.itemOptions, 200);
        optionsAnimation.setInterpolator(new AccelerateInterpolator());
        holder.itemOptions.startAnimation(optionsAnimation);
    }

    /**
     * Animates a snapshot item's options area with HistoryItemToggleAnimation over 200 ms;
     * animateItemCollapseFromQuery below does exactly the same.
     */
    public static void animateItemCollapse(CallHistoryLoaderState item) {
        Animation optionsAnimation = new HistoryItemToggleAnimation(item, 200);
        optionsAnimation.setInterpolator(new AccelerateInterpolator());
        item.getView2().itemOptions.startAnimation(optionsAnimation);
    }

    public static void animateItemCollapseFromQuery(CallHistoryLoaderState item) {
        Animation optionsAnimation = new HistoryItemToggleAnimation(item, 200);
        optionsAnimation.setInterpolator(new AccelerateInterpolator());
        item.getView2().itemOptions.startAnimation(optionsAnimation);
    }

    /**
     * Animates the old row closed, if it was visible, and the new row open. The new holder's
     * optionsExpanded is false while the animation runs and becomes true when it ends, and then
     * the old row is rebound so it picks up its compact layout.
     */
    private void animateItemSwap(final CallHistoryLoaderState item1, final CallHistoryLoaderState item2) {
        if (item1 != null) {
            Animation optionsAnimation = new HistoryItemToggleAnimation(item1, 200);
            optionsAnimation.setInterpolator(new DecelerateInterpolator());
            item1.getView2().itemOptions.startAnimation(optionsAnimation);
        }

        item2.getView2().optionsExpanded = false;
        Animation optionsAnimation2 = new HistoryItemToggleAnimation(item2, 200);
        optionsAnimation2.setInterpolator(new DecelerateInterpolator());
        optionsAnimation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                item2.getView2().optionsExpanded = true;
                if (item1 != null) {
                    // Rebinding the old row runs bindOptions on it, which finds isExpanded false
                    // and applies the compact layout.
                    notifyItemChanged(item1.getIndex());
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        item2.getView2().itemOptions.startAnimation(optionsAnimation2);
    }

    /**
     * Marks the player open in the session item, which bindOptions reads on rebind, then posts the
     * slide-in 100 ms later. A session item must exist.
     */
    public void showOptions(ItemViewHolder holder) {
        AppSession.getInstance().getExpandedItem().setLoading(true);
        mainHandler.postDelayed(() -> animateOptionsIn(holder), 100);
    }

    public void rewind(ItemViewHolder holder) {
        if (audioPlayer != null) {
            // Steps back 5000 ms. The target is clamped at 0, so at 3200 ms the seek bar, the
            // waveform and the player all go to 0.
            int newTime = audioPlayer.getCurrentPosition() - 5000;
            if (newTime < 0) {
                newTime = 0;
            }
            holder.playerSeekBar.setProgress(newTime);

            // Percent of the seek maximum for the waveform: 10000 ms of 120000 ms gives 8.
            if (holder.waveformSeekBar.getSample() != null && holder.waveformSeekBar.getSample().length > 0) {
                if (holder.playerSeekBar.getMax() > 0) {
                    int progressPct = (newTime * 100) / holder.playerSeekBar.getMax();
                    holder.waveformSeekBar.setProgress(progressPct);
                }
            }

            audioPlayer.seekTo(newTime);
            // The label is set directly because updateSeekBarProgress only rewrites it when the
            // whole second changes.
            holder.currentTimeText.setText(formatDuration(newTime));
        }
    }

    /**
     * Steps forward 5000 ms, clamped at audioDurationMs: at 118000 ms of 120000 ms it lands on
     * 120000. With an unreadable duration of 0, every jump lands on 0.
     */
    public void fastForward(ItemViewHolder holder) {
        if (audioPlayer != null) {
            int newTime = audioPlayer.getCurrentPosition() + 5000;
            if (newTime > audioDurationMs) {
                newTime = (int) audioDurationMs;
            }

            holder.playerSeekBar.setProgress(newTime);

            if (holder.waveformSeekBar.getSample() != null && holder.waveformSeekBar.getSample().length > 0) {
                if (holder.playerSeekBar.getMax() > 0) {
                    int progressPct = (newTime * 100) / holder.playerSeekBar.getMax();
                    holder.waveformSeekBar.setProgress(progressPct);
                }
            }

            audioPlayer.seekTo(newTime);
            holder.currentTimeText.setText(formatDuration(newTime));
        }
    }

    public final String formatDuration(long durationMs) {
        // Truncates to whole seconds and shows hours only from one hour up: 3725000 ms gives
        // 01:02:05, 65000 ms gives 01:05 and 999 ms gives 00:00.
        int duration_s = (int) (durationMs / 1000);
        int hours = duration_s / 60 / 60;
        int minutes = duration_s / 60 % 60;
        int seconds = duration_s % 60;
        if (hours > 0) {
            return formatTwoDigits(hours) + ":" +
                    formatTwoDigits(minutes) + ":" +
                    formatTwoDigits(seconds);
        } else {
            return formatTwoDigits(minutes) + ":" + formatTwoDigits(seconds);
        }
    }

    /**
     * Turns 0 into "00" and 1 to 9 into a leading-zero form, so 7 gives "07"; 10 and above are
     * returned as they are.
     */
    public final String formatTwoDigits(int digit) {
        if (digit == 0) {
            return "00";
        } else if ((digit / 10) == 0) {
            return "0" + digit;
        }
        return String.valueOf(digit);
    }

    @
            Override
    public int getItemViewType(final int position) {
        // This moves the shared cursor. onBindViewHolder calls it with the cursor's own position, so
        // the column reads that follow stay on the same row.
        Cursor cursor = getCursor();

        if (cursor != null) {
            cursor.moveToPosition(position);
            // If the cursor is a header
            boolean isHeader = cursor.getInt(7) != 0;

            // A nonzero column 7 marks a date header, type 1; any other row is a call, type 0.
            return isHeader ? 1 : 0;
        }

        return 0;
    }

    /**
     * Pausing swaps the control to its play look. Resuming restarts playback and posts both update
     * loops again. Nothing happens without a player.
     */
    public void togglePlayPause(ItemViewHolder holder) {
        if (audioPlayer != null) {
            if (audioPlayer.isPlaying()) {
                audioPlayer.pause();
                holder.playPauseIcon.setImageResource(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.drawable.history_play2);
                holder.playPauseText.setText(R.string.btn_play);
            } else {
                audioPlayer.start();
                progressHandler.post(progressUpdater);
                timeHandler.post(timeUpdater);
                holder.playPauseIcon.setImageResource(R.drawable.history_pause2);
                holder.playPauseText.setText(R.string.pause);
            }
        }
    }

    /**
     * Pauses and releases the player and cancels any queued update-loop callbacks. resetAll also
     * drops the cached waveform, so the next bindWaveform decodes again. Exceptions are printed
     * and swallowed.
     */
    public void stopPlayer(boolean resetAll) {
        try {
            if (audioPlayer != null) {
                audioPlayer.pause();
                audioPlayer.release();
                audioPlayer = null;
            }

            // Pending ticks are removed whether or not a player existed, so no loop outlives this
            // call.
            progressHandler.removeCallbacks(progressUpdater);
            timeHandler.removeCallbacks(timeUpdater);

            if (resetAll) {
                waveformSamples = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepares playback for one recording in a fixed order. The duration comes first, so the seek
     * maximum and total time exist before any progress arrives; then the seek listener and the
     * waveform; then createPlayer, whose prepare callback starts playback.
     */
    public void bindPlayer(ItemViewHolder holder, String recordingName) {
        audioDurationMs = 0;
        playbackPath = recordingName;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(recordingName);
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                try {
                    // A missing or non-numeric duration leaves audioDurationMs at 0. That makes
                    // the seek maximum 0 and turns off every percent update guarded by getMax() >
                    // 0.
                    audioDurationMs = Long.parseLong(duration);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } finally {
                // Released in finally, so the retriever is freed even when setDataSource throws.
                retriever.release();
            }
        } catch (Exception e) {
            Logger.error(e);
        }

        // Formatting 0 gives 00:00 when the duration was unreadable.
        durationText = formatDuration(audioDurationMs);

        holder.totalTimeText.setText(durationText);
        // Starts the current-time label at zero; the loops replace it once playback begins.
        holder.currentTimeText.setText("0:00");
        holder.playerSeekBar.setMax((int) audioDurationMs);

        holder.playerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    try {
                        holder.playerSeekBar.setProgress(progress);

                        if (holder.waveformSeekBar.getSample() != null && holder.waveformSeekBar.getSample().length > 0) {
                            if (holder.playerSeekBar.getMax() > 0) {
                                int progressPct = (progress * 100) / holder.playerSeekBar.getMax();
                                holder.waveformSeekBar.setProgress(progressPct);
                            }
                        }
                        if (audioPlayer != null) {
                            audioPlayer.seekTo(progress);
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

        bindWaveform(holder, playbackPath);
        // createPlayer releases any player still held before building the new one.
        createPlayer(playbackPath);
    }

    /**
     * The waveform bar is disabled for touch, so seeking goes through playerSeekBar only.
     */
    public final void bindWaveform(ItemViewHolder holder, String recordingName) {
        holder.waveformSeekBar.setEnabled(false);
        Logger.debug("holder.position: %d, waveformCurrentPosition: %d, samples: %s", holder.cursorPosition, playingItemPosition, waveformSamples != null ? waveformSamples.length : "null");
        // The cache is used only when it belongs to the same cursor position and holds at least
        // one sample; a different row always triggers a fresh decode.
        if (holder.cursorPosition == playingItemPosition && waveformSamples != null && waveformSamples.length > 0) {
            holder.waveformSeekBar.setSample(waveformSamples);
        } else {
            loadWaveformAsync(holder, recordingName);
        }
    }

    public final void loadWaveformAsync(ItemViewHolder holder, String recordingName) {
        holder.waveformSeekBar.setVisibility(View.INVISIBLE);
        // Captured before the thread starts; at delivery, onWaveformLoaded compares it with the
        // holder's position to drop results for a row the holder no longer shows.
        final int position = holder.cursorPosition;
        new Thread() {
            // Runs on the main thread via mainHandler. Null or empty results are reported to
            // CrashReporter and leave the bar hidden. A matching result is cached, shown with a
            // 300 ms fade-in and recorded under playingItemPosition.
            private void onWaveformLoaded(ItemViewHolder holder, int[] loadedSamples) {
                if (loadedSamples == null) {
                    CrashReporter.recordException(new NullPointerException("Samples array is null"));
                    return;
                }
                if (loadedSamples.length <= 0) {
                    CrashReporter.recordException(new RuntimeException("Samples array length is <= 0; length: " + loadedSamples.length));
                    return;
                }
                // If the holder was rebound to another row during decoding, the samples are
                // dropped and not cached.
                if (holder.cursorPosition != position) {
                    return;
                }
                waveformSamples = loadedSamples;
                holder.waveformSeekBar.setSample(waveformSamples);
                holder.waveformSeekBar.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).duration(300).playOn(holder.waveformSeekBar);
                // Recorded only after a successful show, so bindWaveform reuses these samples for
                // this row alone.
                playingItemPosition = position;
            }

            @Override
            public void run() {
                // Decodes on this worker thread. If the file can't be opened, nothing is posted
                // and the bar stays invisible.
                SoundFile soundFile = null;
                try {
                    soundFile = SoundFile.create(recordingName, null);
                } catch (Exception e) {
                    Logger.error(e, "Error while loading sound file");
                }
                if (soundFile != null) {
                    int[] loadedSamples = null;
                    try {
                        int[] samples = soundFile.getSamples();
                        int numSamples = soundFile.getNumSamples();
                        // Copies exactly getNumSamples() values, so the cached array length
                        // equals the sample count.
                        loadedSamples = new int[numSamples];
                        System.arraycopy(samples, 0, loadedSamples, 0, numSamples);
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                    final int[] result = loadedSamples;
                    // Only the array crosses back to the main thread; a copy failure posts null,
                    // which onWaveformLoaded reports.
                    mainHandler.post(() -> onWaveformLoaded(holder, result));
                }
            }
        }.start();
    }

    /**
     * Drives the holder attached to the session item. Progress 0 clears the waveform with -1 and
     * resets the label and lastShownSecond. Any other value sets the waveform percent and rewrites
     * the label only when currentSecond has moved on. Nothing happens without a session item.
     */
    public final void updateSeekBarProgress(int progress) {
        CallHistoryLoaderState activeCall = AppSession.getInstance().getExpandedItem();
        if (activeCall != null) {
            // The seek bar takes raw milliseconds because its maximum is the duration in
            // milliseconds.
            activeCall.getView2().playerSeekBar.setProgress(progress);

            if (activeCall.getView2().waveformSeekBar.getSample() != null && activeCall.getView2().waveformSeekBar.getSample().length > 0) {
                if (progress == 0) {
                    activeCall.getView2().waveformSeekBar.setProgress(-1);
                } else {
                    if (activeCall.getView2().playerSeekBar.getMax() > 0) {
                        int progressPct = (progress * 100) / activeCall.getView2().playerSeekBar.getMax();
                        activeCall.getView2().waveformSeekBar.setProgress(progressPct);
                    }
                }
            }

            if (progress == 0) {
                activeCall.getView2().currentTimeText.setText(formatDuration(progress));
                lastShownSecond = 0;
            } else {
                // Example: at 4020 ms, currentSecond is 4; if lastShownSecond is 3, the label
                // becomes 00:04 and lastShownSecond becomes 4, and later ticks within that second
                // leave it alone.
                if (currentSecond != lastShownSecond) {
                    activeCall.getView2().currentTimeText.setText(formatDuration(progress));
                    lastShownSecond = currentSecond;
                }
            }
        }
    }

    /**
     * Shows the pause look while the player is playing and the play look otherwise, on the holder
     * attached to the session item. audioPlayer must be set when this runs.
     */
    public final void updatePlayPauseButton() {
        CallHistoryLoaderState activeCall = AppSession.getInstance().getExpandedItem();
        if (activeCall != null) {
            if (audioPlayer.isPlaying()) {
                activeCall.getView2().playPauseIcon.setImageResource(R.drawable.history_pause2);
                activeCall.getView2().playPauseText.setText(R.string.pause);
            } else {
                activeCall.getView2().playPauseIcon.setImageResource(R.drawable.history_play2);
                activeCall.getView2().playPauseText.setText(R.string.btn_play);
            }
        }
    }

    // Creates the audio player for the given file, releasing any previous one
    public final void createPlayer(String myData) {
        try {
            if (audioPlayer != null) {
                Logger.info("CallPlayer onCreate called with aplayer already allocated, destroying old one.");
                audioPlayer.release();
                audioPlayer = null;
            }

            Logger.info("CallPlayer onCreate with data: %s", myData);

            // The adapter is passed as the listener argument because it implements the four
            // MediaPlayer listener interfaces. If construction throws, audioPlayer stays null, and
            // the loops and controls that test it do nothing.
            audioPlayer = new AudioPlayer(myData, this);
        } catch (Exception x) {
            Logger.error(x, "CallPlayer onCreate failed while creating AudioPlayerControl");
        }
    }

    // Callback when the audio player is prepared to play
    @
            Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        Logger.info("CallPlayer onPrepared about to construct MediaController object");

        // Playback starts as soon as preparation finishes, with no extra tap, matching the pause
        // look that setPlayerMode shows when the player opens.
        mediaPlayer.start();

        // Update the play/pause button after audio is prepared
        updatePlayPauseButton();

        // Start the SeekBar update process
        progressHandler.post(progressUpdater);
        // Start the audio playing time update process
        timeHandler.post(timeUpdater);
    }

    // Callback when the audio playback is completed
    @
            Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Update the play/pause button after audio playback is completed
        updatePlayPauseButton();

        // Reset the SeekBar to zero
        updateSeekBarProgress(0);

        // Reset the audio playback position to the beginning
        audioPlayer.seekTo(0);

        Logger.debug("CallPlayer finished playing");
    }

    // Callback for handling errors during audio playback
    @
            Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Logger.debug("CallPlayer onError with what " + what + " extra " + extra);
        // Returning true reports the error as handled; under MediaPlayer's contract, that keeps
        // onCompletion from being called for it.
        return true;
    }

    // Callback for handling informational events during audio playback
    @
            Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        Logger.info("CallPlayer onInfo with what " + what + " extra " + extra);
        // Returning false leaves info events unhandled; they are only logged.
        return false;
    }
}
