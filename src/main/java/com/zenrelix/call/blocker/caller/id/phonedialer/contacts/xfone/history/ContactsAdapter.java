/*
 * Feeds a RecyclerView of call history from one cursor that holds three kinds of row: date
 * headers, contact search results and calls. The kind for each position comes from flag columns. A
 * call row shows a name from a result cache or the number at once, then fills it in from
 * background contact and place lookups. One row at a time can be expanded; that row is the
 * AppSession current entry. Rows can also be queued in the HistoryCache list, which shows them as
 * selected. Expanding, collapsing and queueing rebind or animate after a 100 ms post on
 * mainHandler. An expanded row with a recording hosts an inline player: bindPlayer reads the
 * duration, loads a waveform on a background thread and creates the player, whose onPrepared
 * starts playback and two 16 ms loops that sample and draw the position.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history;

import app.recording.AppSession;
import app.recording.ContactLookupRequest;
import app.recording.ContactLookupResult;
import app.recording.HistoryCache;
import app.recording.PlaceLookupTask;
import app.recording.PlaceRank;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.TextAppearanceSpan;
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

import androidx.recyclerview.widget.RecyclerView;

import app.places.PlacesManager;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.CallMasterApp;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.audioplayer.CustomWaveformSeekBar;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.ActiveCall;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.ContactData;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.LookupPositionResult;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.DialerData;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.LookupRequest;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.ResultCache;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.AppSettings;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dbmodel.CallHistory;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dbmodel.PlacesData;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.widget.DividerView;

import tasks.TaskRunner;

import app.call.AppUtils;
import app.call.FlagLoader;
import app.call.LocaleUtil;
import app.call.PhoneNumberHelper;

import logging.Logger;

import app.ui.anim.HistoryItemAnimation;
import app.ui.anim.ViewSlideAnimation;
import app.ui.anim.ViewToggleAnimation;

import adapter.BaseCursorAdapter;

import app.calls.CrashReporter;

import audio.AudioPlayer;

import audio.SoundFile;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

import com.nostra13.universalimageloader.core.ImageLoader;

import androidx.core.content.ContextCompat;

import sim.SimManager;

import app.contacts.BlockStatusTask;

import java.util.Locale;
import java.util.Stack;

/**
 * Implements the four MediaPlayer callbacks itself because createPlayer passes this adapter to the
 * AudioPlayer as its listener. Prepare, error, info and completion events are then handled here
 * against the holder of the AppSession current entry.
 */
public class ContactsAdapter extends BaseCursorAdapter<ContactsAdapter.LegacyCallLogTag> implements MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    /**
     * inflater builds rows synchronously when the prefetched stack is empty or for other layouts.
     * The two listeners are shared by every tappable control of call and search rows. Each control
     * also carries its holder as a tag, so one handler can tell which row was hit.
     */
    public final LayoutInflater inflater;
    public final View.OnClickListener clickListener;

    public final View.OnLongClickListener longClickListener;
    /**
     * Each span is built once from a text style and reused. Every bind sets it on a fresh
     * SpannableString covering the matched range.
     */
    public final TextAppearanceSpan nameHighlightSpan;
    public final TextAppearanceSpan numberHighlightSpan;
    /**
     * This is the current filter text. When it is null or empty, both find methods return -1 and
     * no highlight is drawn. Matching ignores case in the default locale.
     */
    public String searchQuery;
    /**
     * loadThemeResources fills these colours from AppSettings, and each bind copies them into the
     * holders. A theme change therefore needs another loadThemeResources call and a rebind before
     * rows change.
     */
    public int primaryTextColor;
    public int secondaryTextColor;
    public int receivedIconColor;
    public int callHistoryBlueColor;
    public int missedIconColor;
    public int secondaryReceivedIconColor;
    public int linkColor;
    /**
     * These are drawable ids for call-type avatar circles and letter backgrounds, toolbar buttons,
     * the blocked button and the row background. loadThemeResources picks them from a light or a
     * dark set.
     */
    public int receivedAvatarRes;
    public int madeAvatarRes;
    public int missedAvatarRes;
    public int receivedLetterBgRes;
    public int madeLetterBgRes;
    public int missedLetterBgRes;
    public int toolbarButtonBgRes;
    public int blockedButtonRes;
    public int itemBackgroundRes;
    /**
     * These are static because LegacyCallLogTag is a static nested class and reads them through
     * the static getters, with no adapter reference. Every call to loadThemeResources, on any
     * adapter, overwrites them for all holders.
     */
    public static int expandedBgRes;
    public static int optionsActionsBgRes;
    public static int optionsActionsBg2Res;
    public static int optionsLineBgRes;
    public int playerBgRes;
    public int recordingBgRes;
    /**
     * Describes the single recording in use. bindPlayer sets the duration in ms from file
     * metadata, and it stays 0 when that is unreadable. It also sets the path and the formatted
     * duration, and bindOptions writes them again when the playing row is rebound.
     */
    public long audioDurationMs;
    public String audioPath;
    public String durationText;
    public final Context appContext;
    /**
     * timeUpdater writes currentPositionMs and currentSecond every 16 ms. lastShownSecond is the
     * second last drawn, so updateSeekProgress rewrites the time text only when the second
     * changes.
     */
    public int currentPositionMs = 0;
    public int currentSecond = 0;
    public int lastShownSecond = 0;
    /**
     * This is the row whose decoded samples sit in waveformSamples, or -1 before applyWaveform
     * first succeeds. bindWaveform reuses the samples only when the row being bound has this
     * position.
     */
    public int playingItemPosition = -1;
    public int[] waveformSamples = null;
    public SoundFile waveform = null;
    /**
     * Handler() binds to the looper of the thread that builds the adapter. mainHandler runs
     * delayed animations and waveform results. The other two each run one update loop, so
     * stopPlayer can cancel each loop separately.
     */
    public final Handler mainHandler = new Handler();
    /**
     * It is null when no recording is loaded. Both update loops and the seek, rewind, forward and
     * play controls check for null and do nothing without a player.
     */
    public AudioPlayer audioPlayer = null;
    public final Handler progressHandler = new Handler();
    public final Handler timeHandler = new Handler();
    /**
     * Views are pushed by AsyncLayoutInflater callbacks and popped in onCreateViewHolder.
     */
    public final Stack<View> recycledViews = new Stack<>();

    /**
     * Holds the views of any of the three row layouts. Fields that the inflated layout lacks stay
     * null, so each method must only touch fields of the row kind it was given. It also carries
     * per-bind data that the click listeners read back through the view tag.
     */
    public static class LegacyCallLogTag extends RecyclerView.ViewHolder {
        public View itemView;
        public TextView nameText;
        public TextView numberText;
        public ImageView countryFlag;
        public ImageView avatarImage;
        public TextView firstLetter;
        public TextView secondLetter;
        public LinearLayout itemHolder;
        public LinearLayout itemOptions;
        public FrameLayout callButton;
        public ImageView callButtonIcon;
        public LinearLayout blockedContactButton;
        public TextView blockedContactSubtitle;
        public FrameLayout avatarBlockedBg;
        public ImageView avatarBlockedImage;
        public LinearLayout callLayoutExpanded;
        public FrameLayout itemOptionsHorizontalLine;
        public LinearLayout itemOptionsActions;
        public ImageView blockUnblockImage;
        public TextView blockUnblockText;
        public LinearLayout inviteLayout;
        public LinearLayout blockUnblockLayout;
        public RelativeLayout blockUnblockLayoutDisabled;
        public LinearLayout infoLayout;
        public LinearLayout themeLayout;
        public RelativeLayout themeLayoutDisabled;
        public ImageView contactThemeIcon;
        public TextView themeText;
        public TextView typeLabelAndDate;
        public FrameLayout lettersBack;
        public FrameLayout checkHolder;
        public LinearLayout shareLayout;
        public LinearLayout deleteLayout;
        public LinearLayout playLayout;
        public FrameLayout callMade;
        public ImageView callMadeIcon;
        public FrameLayout callReceived;
        public ImageView callReceivedIcon;
        public FrameLayout callMissed;
        public ImageView callMissedIcon;
        public FrameLayout callVoicemail;
        public ImageView callVoicemailIcon;
        public FrameLayout callRejected;
        public ImageView callRejectedIcon;
        public FrameLayout callBlocked;
        public ImageView callBlockedIcon;
        public FrameLayout playButton;
        public ImageView playButtonIcon;
        public LinearLayout itemRecordingOptions;
        public LinearLayout recordingOptions;
        public LinearLayout itemPlayerButtons;
        public FrameLayout playerClose;
        public ImageView playerCloseIcon;
        public DividerView avatarLineTop;
        public DividerView avatarLineTop2;
        public DividerView avatarLineBottom;
        public DividerView avatarLineBottom2;
        public FrameLayout header;
        public View selectDelimiterTop;
        public View selectDelimiterBottom;
        /**
         * Per-bind data set in onBindViewHolder: hasRecording, place name and id, queued state,
         * search-row flag, cursor position, call type and block reason. They must be rewritten on
         * every bind because the holder is reused for other rows.
         */
        public boolean hasRecording;
        public String placeName;
        public String placeId;
        public boolean isQueued;
        public boolean animationFinished;
        public boolean isSearchResult;
        public int position;
        /**
         * This is the sim slot from the status lookup started in the bind. It is reset to 0 on
         * every bind and set only when a result for the same binding position arrives.
         */
        public int contactStatus;
        public FrameLayout callLogTypeCircle;
        public ImageView callLayoutExpandedIcon;
        public LinearLayout blockedImageFrame;
        public ImageView blockedImageBlacklist;
        public ImageView blockedImageSpamCall;
        public ImageView blockedImageUnknownNumber;
        public ImageView blockedImageInternational;
        public ImageView blockedImageDnd;
        public ImageView blockedImageGeneral;
        public TextView blockedImageText;
        public LinearLayout sendTextLayout;
        public int callType;
        public int blockReason;
        public boolean optionsVisible;
        public LinearLayout mapsLayout;
        public RelativeLayout itemPlayer;
        public LinearLayout playPauseLayout;
        public ImageView playPauseIcon;
        public TextView playPauseText;
        public LinearLayout rewindLayout;
        public LinearLayout forwardLayout;
        public SeekBar seekBar;
        public TextView totalTime;
        public TextView currentTime;
        public CustomWaveformSeekBar waveformSeekBar;

        /**
         * The view type decides which ids are looked up. Types 1 and 3 are headers, type 2 is the
         * contact search layout, and any other value is the call history row. Each branch returns
         * early so later lookups do not run for another layout.
         */
        public LegacyCallLogTag(View view, int vt) {
            super(view);
            if (vt != 1 && vt != 3) {
                if (vt == 2) {
                    this.itemView = view;
                    this.nameText = view.findViewById(R.id.title);
                    this.numberText = view.findViewById(R.id.text1);
                    this.countryFlag = view.findViewById(R.id.country_flag);
                    this.avatarImage = view.findViewById(R.id.avatar_image);
                    this.firstLetter = view.findViewById(R.id.first_letter);
                    this.secondLetter = view.findViewById(R.id.second_letter);
                    this.itemHolder = view.findViewById(R.id.item_holder);
                    this.itemOptions = view.findViewById(R.id.item_options);
                    this.callButton = view.findViewById(R.id.call_btn);
                    this.callButtonIcon = view.findViewById(R.id.call_btn_icon);
                    this.blockedContactButton = view.findViewById(R.id.blocked_contact_btn);
                    this.blockedContactSubtitle = view.findViewById(R.id.blocked_contact_btn_subtitle);
                    this.avatarBlockedBg = view.findViewById(R.id.avatar_blocked_bg);
                    this.avatarBlockedImage = view.findViewById(R.id.avatar_blocked_image);
                    this.callLayoutExpanded = view.findViewById(R.id.call_layout_expanded);
                    this.itemOptionsHorizontalLine = view.findViewById(R.id.item_options_horizontal_line);
                    this.itemOptionsActions = view.findViewById(R.id.item_options_actions);
                    this.blockUnblockImage = view.findViewById(R.id.block_unblock_image);
                    this.blockUnblockText = view.findViewById(R.id.block_unblock_text);
                    this.inviteLayout = view.findViewById(R.id.invite_layout);
                    this.blockUnblockLayout = view.findViewById(R.id.block_unblock_layout);
                    this.blockUnblockLayoutDisabled = view.findViewById(R.id.block_unblock_layout_disabled);
                    this.infoLayout = view.findViewById(R.id.info_layout);
                    this.themeLayout = view.findViewById(R.id.theme_layout);
                    this.themeLayoutDisabled = view.findViewById(R.id.theme_layout_disabled);
                    this.contactThemeIcon = view.findViewById(R.id.contact_theme);
                    this.themeText = view.findViewById(R.id.theme_txt);
                    return;
                }
                // Reached for type 0 and for any type other than 1, 2 and 3. onCreateViewHolder
                // inflates the call history row for all of these.
                this.itemView = view;
                this.nameText = view.findViewById(R.id.name);
                this.callButton = view.findViewById(R.id.call_btn);
                this.callButtonIcon = view.findViewById(R.id.call_btn_icon);
                this.typeLabelAndDate = view.findViewById(R.id.type_label_and_date);
                this.avatarImage = view.findViewById(R.id.avatar_image);
                this.lettersBack = view.findViewById(R.id.letters_back);
                this.itemHolder = view.findViewById(R.id.item_holder);
                this.checkHolder = view.findViewById(R.id.check_holder);
                this.itemOptions = view.findViewById(R.id.item_options);
                this.shareLayout = view.findViewById(R.id.item_option_share_layout);
                this.deleteLayout = view.findViewById(R.id.item_option_delete_layout);
                this.playLayout = view.findViewById(R.id.item_option_play_layout);
                this.callMade = view.findViewById(R.id.call_made);
                this.callMadeIcon = view.findViewById(R.id.call_made_icon);
                this.callReceived = view.findViewById(R.id.call_received);
                this.callReceivedIcon = view.findViewById(R.id.call_received_icon);
                this.callMissed = view.findViewById(R.id.call_missed);
                this.callMissedIcon = view.findViewById(R.id.call_missed_icon);
                this.callVoicemail = view.findViewById(R.id.call_voicemail);
                this.callVoicemailIcon = view.findViewById(R.id.call_voicemail_icon);
                this.callRejected = view.findViewById(R.id.call_rejected);
                this.callRejectedIcon = view.findViewById(R.id.call_rejected_icon);
                this.callBlocked = view.findViewById(R.id.call_blocked);
                this.callBlockedIcon = view.findViewById(R.id.call_blocked_icon);
                this.playButton = view.findViewById(R.id.play_btn);
                this.playButtonIcon = view.findViewById(R.id.play_btn_icon);
                this.itemRecordingOptions = view.findViewById(R.id.item_recording_options);
                this.recordingOptions = view.findViewById(R.id.item_recording_options_buttons);
                this.itemPlayerButtons = view.findViewById(R.id.item_player_buttons);
                this.playerClose = view.findViewById(R.id.player_close);
                this.playerCloseIcon = view.findViewById(R.id.player_close_icon);
                this.avatarLineTop = view.findViewById(R.id.avatar_line_top);
                this.avatarLineTop2 = view.findViewById(R.id.avatar_line_top_2);
                this.avatarLineBottom = view.findViewById(R.id.avatar_line_bottom);
                this.avatarLineBottom2 = view.findViewById(R.id.avatar_line_bottom_2);
                this.selectDelimiterTop = view.findViewById(R.id.select_delimiter_top);
                this.selectDelimiterBottom = view.findViewById(R.id.select_delimiter_bottom);
                this.callLogTypeCircle = view.findViewById(R.id.call_log_type_circle);
                this.callLayoutExpanded = view.findViewById(R.id.call_layout_expanded);
                this.callLayoutExpandedIcon = view.findViewById(R.id.call_layout_expanded_icon);
                this.blockedImageFrame = view.findViewById(R.id.blocked_image_frame);
                this.blockedImageBlacklist = view.findViewById(R.id.blocked_image_blacklist);
                this.blockedImageSpamCall = view.findViewById(R.id.blocked_image_spam_call);
                this.blockedImageUnknownNumber = view.findViewById(R.id.blocked_image_unknown_number);
                this.blockedImageInternational = view.findViewById(R.id.blocked_image_international_number);
                this.blockedImageDnd = view.findViewById(R.id.blocked_image_do_not_disturb);
                this.blockedImageGeneral = view.findViewById(R.id.blocked_image_general);
                this.blockedImageText = view.findViewById(R.id.blocked_image_text);
                this.avatarBlockedBg = view.findViewById(R.id.avatar_blocked_bg);
                this.avatarBlockedImage = view.findViewById(R.id.avatar_blocked_image);
                this.itemOptionsHorizontalLine = view.findViewById(R.id.item_options_horizontal_line);
                this.itemOptionsActions = view.findViewById(R.id.item_options_actions);
                this.blockUnblockImage = view.findViewById(R.id.block_unblock_image);
                this.blockUnblockText = view.findViewById(R.id.block_unblock_text);
                this.sendTextLayout = view.findViewById(R.id.send_text_layout);
                this.blockUnblockLayout = view.findViewById(R.id.block_unblock_layout);
                this.blockUnblockLayoutDisabled = view.findViewById(R.id.block_unblock_layout_disabled);
                this.themeLayout = view.findViewById(R.id.theme_layout);
                this.themeLayoutDisabled = view.findViewById(R.id.theme_layout_disabled);
                this.contactThemeIcon = view.findViewById(R.id.contact_theme);
                this.themeText = view.findViewById(R.id.theme_txt);
                this.infoLayout = view.findViewById(R.id.more_info_layout);
                this.mapsLayout = view.findViewById(R.id.maps_layout);
                this.itemPlayer = view.findViewById(R.id.item_player);
                this.playPauseLayout = view.findViewById(R.id.item_player_play_pause_layout);
                this.playPauseIcon = view.findViewById(R.id.item_player_play_pause_icon);
                this.playPauseText = view.findViewById(R.id.item_player_play_pause_text);
                this.rewindLayout = view.findViewById(R.id.item_player_rewind_layout);
                this.forwardLayout = view.findViewById(R.id.item_player_forward_layout);
                this.seekBar = (SeekBar) view.findViewById(R.id.seekBarPlay);
                this.totalTime = view.findViewById(R.id.total_time);
                this.currentTime = view.findViewById(R.id.current_time);
                this.waveformSeekBar = view.findViewById(R.id.waveformSeekBar);
                // A one-element sample array makes getSample() non-null with length 1 before any
                // waveform loads. The length checks in updateSeekProgress and the seek listeners
                // therefore already pass on a fresh holder.
                this.waveformSeekBar.setSample(new int[1]);
                return;
            }
            // header rows show the date in the name field
            this.nameText = view.findViewById(R.id.date);
            this.header = (FrameLayout) view.findViewById(R.id.header);
        }

        /**
         * blocked shows the blocked overlay on the avatar. expanded picks colours from the
         * colorPrimary resources, while a collapsed row uses AppSettings theme colours. Search
         * rows also recolour the number and strike it through when blocked. Call rows have no
         * numberText, so they recolour typeLabelAndDate instead.
         */
        public void applyTextColors(Context context, boolean blocked, boolean expanded) {
            if (blocked) {
                this.avatarBlockedBg.setVisibility(View.VISIBLE);
                this.avatarBlockedImage.setVisibility(View.VISIBLE);
                this.nameText.setTextColor(expanded ? ContextCompat.getColor(context, R.color.colorPrimaryTransparent) : AppSettings.getOverlayTextColor(context));
            } else {
                this.avatarBlockedBg.setVisibility(View.GONE);
                this.avatarBlockedImage.setVisibility(View.GONE);
                this.nameText.setTextColor(expanded ? ContextCompat.getColor(context, R.color.colorPrimary) : AppSettings.getSurfaceColor(context));
            }
            if (this.isSearchResult) {
                if (blocked) {
                    this.numberText.setTextColor(expanded ? ContextCompat.getColor(context, R.color.blocked_contact_number) : AppSettings.getSpinnerArrowColor(context));
                    TextView textView = this.numberText;
                    // ORing 16 (Paint.STRIKE_THRU_TEXT_FLAG) adds the strike-through and keeps
                    // every other paint flag.
                    textView.setPaintFlags(textView.getPaintFlags() | 16);
                    return;
                }
                this.numberText.setTextColor(expanded ? ContextCompat.getColor(context, R.color.colorPrimaryTransparent) : AppSettings.getOverlayTextColor(context));
                TextView textView2 = this.numberText;
                // ANDing -17, which is ~16, clears only the strike-through bit. A reused holder
                // may still carry that bit from a blocked contact it showed earlier.
                textView2.setPaintFlags(textView2.getPaintFlags() & (-17));
                return;
            }
            this.typeLabelAndDate.setTextColor(expanded ? ContextCompat.getColor(context, R.color.colorPrimaryTransparent) : AppSettings.getOverlayTextColor(context));
        }

        /**
         * true shows the change-theme icon and label, false the set-theme ones. Either way it
         * hides the disabled theme placeholder that expandItem showed and reveals the live button.
         */
        public void setThemeState(boolean hasThemeSet) {
            if (hasThemeSet) {
                this.contactThemeIcon.setImageResource(R.drawable.change_theme);
                this.themeText.setText(R.string.change_theme);
            } else {
                this.contactThemeIcon.setImageResource(R.drawable.set_theme);
                this.themeText.setText(R.string.set_theme);
            }
            this.themeLayoutDisabled.setVisibility(View.GONE);
            this.themeLayout.setVisibility(View.VISIBLE);
        }

        /**
         * Both branches hide the disabled placeholder that expandItem showed and reveal the live
         * block button. Only the icon and label differ: a blocked contact gets unblock and any
         * other contact gets block.
         */
        public void setBlockState(boolean blocked) {
            if (blocked) {
                this.blockUnblockLayoutDisabled.setVisibility(View.GONE);
                this.blockUnblockImage.setImageResource(R.drawable.unblock);
                this.blockUnblockText.setText(R.string.action_unblock);
                this.blockUnblockLayout.setVisibility(View.VISIBLE);
                return;
            }
            this.blockUnblockLayoutDisabled.setVisibility(View.GONE);
            this.blockUnblockImage.setImageResource(R.drawable.block);
            this.blockUnblockText.setText(R.string.action_block);
            this.blockUnblockLayout.setVisibility(View.VISIBLE);
        }

        /**
         * Type 6 without a recording gets the fixed blocked drawables. Every other case, including
         * type 6 with a recording, gets the themed drawables from the static fields. In that case
         * the actions strip uses optionsActionsBgRes with a recording and optionsActionsBg2Res
         * without one.
         */
        public void applyItemBackgrounds(int vt, boolean hasRecording) {
            if (vt != 6 || hasRecording) {
                this.itemHolder.setBackgroundResource(ContactsAdapter.getExpandedBgRes());
                this.itemOptionsHorizontalLine.setBackgroundResource(ContactsAdapter.getOptionsLineBgRes());
                if (!hasRecording) {
                    this.itemOptionsActions.setBackgroundResource(ContactsAdapter.getOptionsActionsBg2Res());
                    return;
                } else {
                    this.itemOptionsActions.setBackgroundResource(ContactsAdapter.getOptionsActionsBgRes());
                    return;
                }
            }
            this.itemHolder.setBackgroundResource(R.drawable.call_history_blocked_expanded_bg);
            this.itemOptionsHorizontalLine.setBackgroundResource(R.drawable.call_history_options_blocked_actions_line_bg);
            this.itemOptionsActions.setBackgroundResource(R.drawable.call_history_options_blocked_actions_bg2);
        }

        /**
         * When queued is true, the play button, call button and blocked-reason frame are hidden
         * and callLayoutExpanded is shown; bindOptions passes true for the expanded row. Otherwise
         * play follows hasRecording, and type 6 swaps the call button for the blocked-reason
         * frame.
         */
        public void applyOptionsVisibility(boolean queued, boolean hasRecording, int current) {
            if (queued) {
                this.playButton.setVisibility(View.GONE);
                this.callButton.setVisibility(View.GONE);
                this.blockedImageFrame.setVisibility(View.GONE);
                this.callLayoutExpanded.setVisibility(View.VISIBLE);
            } else {
                this.callLayoutExpanded.setVisibility(View.GONE);
                if (hasRecording) {
                    this.playButton.setVisibility(View.VISIBLE);
                } else {
                    this.playButton.setVisibility(View.GONE);
                }
                if (current == 6) {
                    this.callButton.setVisibility(View.GONE);
                    this.blockedImageFrame.setVisibility(View.VISIBLE);
                } else {
                    this.blockedImageFrame.setVisibility(View.GONE);
                    this.callButton.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Used for search rows. A blocked contact gets the blocked backgrounds and the unblock
         * action. Any other contact gets the themed backgrounds with optionsActionsBg2Res and the
         * block action. Both cases then hide the disabled placeholder and show the live button.
         */
        public void applyBlockedOptions(boolean blocked) {
            if (blocked) {
                this.itemHolder.setBackgroundResource(R.drawable.call_history_blocked_expanded_bg);
                this.itemOptionsHorizontalLine.setBackgroundResource(R.drawable.call_history_options_blocked_actions_line_bg);
                this.itemOptionsActions.setBackgroundResource(R.drawable.contact_list_options_blocked_actions_bg);
                this.blockUnblockImage.setImageResource(R.drawable.unblock);
                this.blockUnblockText.setText(R.string.action_unblock);
            } else {
                this.itemHolder.setBackgroundResource(ContactsAdapter.getExpandedBgRes());
                this.itemOptionsHorizontalLine.setBackgroundResource(ContactsAdapter.getOptionsLineBgRes());
                this.itemOptionsActions.setBackgroundResource(ContactsAdapter.getOptionsActionsBg2Res());
                this.blockUnblockImage.setImageResource(R.drawable.block);
                this.blockUnblockText.setText(R.string.action_block);
            }
            this.blockUnblockLayoutDisabled.setVisibility(View.GONE);
            this.blockUnblockLayout.setVisibility(View.VISIBLE);
        }

        /**
         * Only the icon for the row's own type is tinted; resetOptionVisibility keeps the other
         * type frames hidden. Type 4 shares the received colour and type 5 uses a fixed colour
         * resource. Type 6 clears the filter, which undoes the white tint a queued row may have
         * left on a reused holder.
         */
        public void applyCallTypeColors(Context context, int current, int primaryTextColor, int secondaryTextColor, int receivedIconColor, int callsBlueColor, int missedIconColor) {
            this.nameText.setTextColor(primaryTextColor);
            this.typeLabelAndDate.setTextColor(secondaryTextColor);
            switch (current) {
                case 1:
                    this.callReceivedIcon.setColorFilter(receivedIconColor);
                    return;
                case 2:
                    this.callMadeIcon.setColorFilter(callsBlueColor);
                    return;
                case 3:
                    this.callMissedIcon.setColorFilter(missedIconColor);
                    return;
                case 4:
                    this.callVoicemailIcon.setColorFilter(receivedIconColor);
                    return;
                case 5:
                    this.callRejectedIcon.setColorFilter(ContextCompat.getColor(context, R.color.call_history_call_rejected_icon));
                    return;
                case 6:
                    this.callBlockedIcon.clearColorFilter();
                    return;
                default:
                    return;
            }
        }

        /**
         * Opposite of applyCallTypeColors for a queued row. It tints the matching type icon with
         * -1, which as an ARGB int is opaque white (0xFFFFFFFF), the same white as the text.
         */
        public void resetCallTypeColors(int current) {
            // Queued rows sit on the blue background set in bindCallItem, and
            // text and type icons turn white there.
            this.nameText.setTextColor(Color.WHITE);
            this.typeLabelAndDate.setTextColor(Color.WHITE);
            switch (current) {
                case 1:
                    this.callReceivedIcon.setColorFilter(-1);
                    return;
                case 2:
                    this.callMadeIcon.setColorFilter(-1);
                    return;
                case 3:
                    this.callMissedIcon.setColorFilter(-1);
                    return;
                case 4:
                    this.callVoicemailIcon.setColorFilter(-1);
                    return;
                case 5:
                    this.callRejectedIcon.setColorFilter(-1);
                    return;
                case 6:
                    this.callBlockedIcon.setColorFilter(-1);
                    return;
                default:
                    return;
            }
        }

        /**
         * Playing shows the player buttons instead of the recording options. Not playing shows the
         * recording options again and resets the player button to the pause icon and label.
         * updatePlayPauseButton later sets that button to the real player state.
         */
        public void setPlayingState(boolean playing) {
            if (playing) {
                this.recordingOptions.setVisibility(View.GONE);
                this.itemPlayerButtons.setVisibility(View.VISIBLE);
                return;
            }
            this.itemPlayerButtons.setVisibility(View.GONE);
            this.recordingOptions.setVisibility(View.VISIBLE);
            this.playPauseIcon.setImageResource(R.drawable.history_pause2);
            this.playPauseText.setText(R.string.pause);
        }

        /**
         * Same as applyOptionsVisibility except that callLayoutExpanded is never touched.
         * bindCallItem calls it with true for queued rows, which hides play, call and
         * blocked-reason controls and returns early.
         */
        public void applyOptionsState(boolean queued, boolean hasRecording, int current) {
            if (queued) {
                this.playButton.setVisibility(View.GONE);
                this.callButton.setVisibility(View.GONE);
                this.blockedImageFrame.setVisibility(View.GONE);
                return;
            }
            if (hasRecording) {
                this.playButton.setVisibility(View.VISIBLE);
            } else {
                this.playButton.setVisibility(View.GONE);
            }
            if (current == 6) {
                this.callButton.setVisibility(View.GONE);
                this.blockedImageFrame.setVisibility(View.VISIBLE);
            } else {
                this.blockedImageFrame.setVisibility(View.GONE);
                this.callButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The adapter starts with a null cursor, so getItemViewType returns 0 until a cursor is set.
     * The image loader is configured before any search row calls displayImage. Row prefetching
     * starts before the theme values are loaded.
     */
    public ContactsAdapter(Context context, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        super(null);
        this.appContext = context;
        this.inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        ImageLoader.getInstance().init(AppUtils.getImageLoader(context));
        this.nameHighlightSpan = new TextAppearanceSpan(context, R.style.ContactsSearchTextHiglight);
        this.numberHighlightSpan = new TextAppearanceSpan(context, R.style.DialpadSearchTextHiglight);
        fillRecycledViews();
        loadThemeResources(context);
    }

    /**
     * Toggles the row at position. Tapping the expanded row again collapses it and returns false.
     * Otherwise the old expanded row is copied, with its index, only if it lies in the visible
     * range, so its collapse can be animated. The new entry becomes current, and its block and
     * theme buttons are swapped for disabled placeholders. Returns true whenever the new entry is
     * set, even if a later step throws and is only logged.
     */
    public boolean expandItem(Context context, int position, int firstVisiblePosition, int lastVisiblePosition, CallHistoryLoaderState li, boolean showPlayer) {
        Logger.debug("expandItem - position: %d", Integer.valueOf(position));
        if (collapseIfExpanded(position, li)) {
            return false;
        }
        try {
            Logger.debug("expandItem - firstVisiblePosition: %d, lastVisiblePosition: %d", Integer.valueOf(firstVisiblePosition), Integer.valueOf(lastVisiblePosition));
            CallHistoryLoaderState previous;
            if (AppSession.getInstance().getCurrent() != null && AppSession.getInstance().getCurrent().getIndex() >= firstVisiblePosition && AppSession.getInstance().getCurrent().getIndex() <= lastVisiblePosition) {
                Logger.debug("Previous Item: %s, position: %d", AppSession.getInstance().getCurrent().getAdapter().nameText.getText(), Integer.valueOf(AppSession.getInstance().getCurrent().getIndex()));
                previous = new CallHistoryLoaderState();
                previous.setView(AppSession.getInstance().getCurrent().getView());
                previous.setAdapter(AppSession.getInstance().getCurrent().getAdapter());
                previous.setLabel(AppSession.getInstance().getCurrent().getLabel());
                previous.setIndex(AppSession.getInstance().getCurrent().getIndex());
            } else {
                previous = null;
            }
            // Passing showPlayer as the playbackError argument means an expand with the player
            // open also drops the cached waveform samples. The next bindWaveform then decodes the
            // file again.
            if (AppSession.getInstance().getCurrent() != null && AppSession.getInstance().getCurrent().isLoading()) {
                stopPlayer(showPlayer);
            }
            try {
                AppSession.getInstance().setCurrent(li);
                li.getAdapter().blockUnblockLayout.setVisibility(View.GONE);
                li.getAdapter().blockUnblockLayoutDisabled.setVisibility(View.VISIBLE);
                li.getAdapter().themeLayout.setVisibility(View.GONE);
                li.getAdapter().themeLayoutDisabled.setVisibility(View.VISIBLE);
                // With showPlayer, the options area takes the with-player height and the matching
                // negative bottom margin. The player strip is shown at full player height, the
                // same sizes bindOptions uses for a playing row.
                if (showPlayer) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) li.getAdapter().itemOptions.getLayoutParams();
                    lp.width = -1;
                    lp.height = (int) AppUtils.getDimensionPx(context.getResources(), R.dimen.history_item_options_with_player_height);
                    int negativeMarginBottom = (int) AppUtils.getDimensionPx(context.getResources(), R.dimen.history_item_options_with_player_height_negative);
                    lp.setMargins(lp.getMarginStart(), 0, 0, negativeMarginBottom);
                    li.getAdapter().itemOptions.setLayoutParams(lp);
                    LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) li.getAdapter().itemPlayer.getLayoutParams();
                    lp2.width = -1;
                    lp2.height = (int) AppUtils.getDimensionPx(context.getResources(), R.dimen.history_item_options_player_height);
                    lp2.setMargins(lp2.getMarginStart(), 0, 0, 0);
                    li.getAdapter().itemPlayer.setLayoutParams(lp2);
                    li.getAdapter().itemPlayer.setVisibility(View.VISIBLE);
                }
                // The animation gets the copy taken above, not the session entry, because the
                // session now points at the new row. It starts 100 ms later on mainHandler.
                final CallHistoryLoaderState previousItem = previous;
                this.mainHandler.postDelayed(() -> {
                    animateItemExpand(previousItem, li);
                }, 100L);
            } catch (Exception e) {
                Logger.logException(e);
            }
            return true;
        } catch (Exception e) {
            Logger.logException(e);
            return false;
        }
    }

    /**
     * Only when the expanded row is the one at position does this clear the session entry and
     * return true; a loading player is stopped first. The collapse animation uses the caller's
     * state. Any exception is logged and gives false, so expandItem goes on to expand the row.
     */
    public final boolean collapseIfExpanded(int position, CallHistoryLoaderState li) {
        try {
            CallHistoryLoaderState current = AppSession.getInstance().getCurrent();
            if (current != null && current.getIndex() == position) {
                if (current.isLoading()) {
                    stopPlayer(false);
                }
                AppSession.getInstance().setCurrent(null);
                this.mainHandler.postDelayed(() -> {
                    animateItemCollapse(li);
                }, 100L);
                return true;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return false;
    }

    /**
     * Scans the queue for the first entry with this index, removes it and rebinds the row, which
     * is now unqueued and gets normal colours back. The entry's label is passed as the phone
     * argument. It returns at once after the removal, so the cached size is never read past a
     * shifted list.
     */
    public final boolean removeQueuedItem(Context context, int position, CallHistoryLoaderState li) {
        try {
            int queueSize = HistoryCache.getInstance().getItems().size();
            for (int i = 0; i < queueSize; i++) {
                CallHistoryLoaderState ll = HistoryCache.getInstance().getItems().get(i);
                if (ll.getIndex() == position) {
                    HistoryCache.getInstance().getItems().remove(i);
                    bindCallItem(context, position, li.getAdapter(), li.getLabel());
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return false;
    }

    /**
     * Toggles a row in and out of multi-selection. An already queued row is removed and rebound.
     * Otherwise the state is appended, and each queue entry with this index and a non-null
     * container gets a rebind with fade-in 100 ms later. The expanded row, if any, is also
     * collapsed.
     */
    public void queueExpandedItem(Context context, final int position, int firstVisiblePosition, int lastVisiblePosition, CallHistoryLoaderState li) {
        if (removeQueuedItem(context, position, li)) {
            return;
        }
        try {
            HistoryCache.getInstance().getItems().add(li);
            int queueSize = HistoryCache.getInstance().getItems().size();
            for (int i = 0; i < queueSize; i++) {
                final CallHistoryLoaderState ll = HistoryCache.getInstance().getItems().get(i);
                if (ll.getIndex() == position && ll.getContainer() != null) {
                    Runnable createExpandItemRunnable = createItemRunnable(context, position, ll);
                    this.mainHandler.postDelayed(createExpandItemRunnable, 100L);
                    collapseExpandedItem(firstVisiblePosition, lastVisiblePosition);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Wraps showExpandedItem with its context, position and entry so the rebind can be posted to
     * mainHandler with a delay.
     */
    public final Runnable createItemRunnable(Context context, final int position, final CallHistoryLoaderState ll) {
        return () -> {
            showExpandedItem(context, position, ll);
        };
    }

    /**
     * bindCallItem finds the row queued and applies the selected styling. The row's frame layout
     * then fades in over 300 ms.
     */
    private void showExpandedItem(Context context, int position, CallHistoryLoaderState li) {
        bindCallItem(context, position, li.getAdapter(), li.getLabel());
        YoYo.AnimationComposer composer = YoYo.with(Techniques.FadeIn).duration(300L);
        composer.playOn(li.getFrameLayout());
    }

    /**
     * Unlike collapseExpandedItemIfVisible, this always clears the session entry. The copy for the
     * animation is made only when the expanded row lies in the visible range, and
     * animateItemCollapseIfPresent skips a null copy. The copy carries view, holder and label but
     * not the index.
     */
    public final void collapseExpandedItem(int firstVisiblePosition, int lastVisiblePosition) {
        Logger.debug("collapseExpandedItem - firstVisiblePosition: %d, lastVisiblePosition: %d", Integer.valueOf(firstVisiblePosition), Integer.valueOf(lastVisiblePosition));
        CallHistoryLoaderState clone = null;
        if (AppSession.getInstance().getCurrent() != null && AppSession.getInstance().getCurrent().getIndex() >= firstVisiblePosition && AppSession.getInstance().getCurrent().getIndex() <= lastVisiblePosition) {
            clone = new CallHistoryLoaderState();
            clone.setView(AppSession.getInstance().getCurrent().getView());
            clone.setAdapter(AppSession.getInstance().getCurrent().getAdapter());
            clone.setLabel(AppSession.getInstance().getCurrent().getLabel());
        }
        if (AppSession.getInstance().getCurrent() != null && AppSession.getInstance().getCurrent().isLoading()) {
            stopPlayer(false);
        }
        AppSession.getInstance().setCurrent(null);
        final CallHistoryLoaderState currentClone = clone;
        this.mainHandler.postDelayed(() -> {
            animateItemCollapseIfPresent(currentClone);
        }, 100L);
    }

    /**
     * Returns false and leaves the session untouched when nothing is expanded or the expanded row
     * is off screen, for example index 20 with a visible range of 0 to 12. Otherwise it copies the
     * entry, stops a loading player, clears the session and animates the copy closed 100 ms later.
     */
    public boolean collapseExpandedItemIfVisible(int firstVisiblePosition, int lastVisiblePosition) {
        Logger.debug("collapseExpandedItemIfVisible - firstVisiblePosition: %d, lastVisiblePosition: %d", Integer.valueOf(firstVisiblePosition), Integer.valueOf(lastVisiblePosition));
        if (AppSession.getInstance().getCurrent() == null || AppSession.getInstance().getCurrent().getIndex() < firstVisiblePosition || AppSession.getInstance().getCurrent().getIndex() > lastVisiblePosition) {
            return false;
        }
        final CallHistoryLoaderState clone = new CallHistoryLoaderState();
        clone.setView(AppSession.getInstance().getCurrent().getView());
        clone.setAdapter(AppSession.getInstance().getCurrent().getAdapter());
        clone.setLabel(AppSession.getInstance().getCurrent().getLabel());
        if (AppSession.getInstance().getCurrent().isLoading()) {
            stopPlayer(false);
        }
        AppSession.getInstance().setCurrent(null);
        this.mainHandler.postDelayed(() -> {
            animateItemCollapseFinal(clone);
        }, 100L);
        return true;
    }

    /**
     * The lookup finishes later, by which time the holder may show another row. The result's
     * position is compared with the holder's current binding position, and a mismatched result is
     * dropped. On a match, contactStatus takes the result's sim slot.
     */
    public static void applySearchContactStatus(LegacyCallLogTag h, LookupPositionResult contact) {
        if (contact.getPosition() == h.getBindingAdapterPosition()) {
            h.contactStatus = contact.getSimSlot();
        }
    }

    /**
     * Reads theme colours, then picks the light or dark drawable set. The uiMode mask 48 keeps the
     * UI_MODE_NIGHT bits, and 32 is UI_MODE_NIGHT_YES. For example, theme 0 with night mode on
     * gives the dark set, while theme 2 gives the light set even in night mode.
     */
    public void loadThemeResources(Context context) {
        this.primaryTextColor = AppSettings.getSurfaceColor(context);
        this.secondaryTextColor = AppSettings.getOverlayTextColor(context);
        this.receivedIconColor = AppSettings.getCallReceivedIconColor(context);
        this.callHistoryBlueColor = AppSettings.getCallHistoryBlueColor(context);
        this.missedIconColor = AppSettings.getCallMissedIconColor(context);
        this.secondaryReceivedIconColor = AppSettings.getSecondaryReceivedIconColor(context);
        this.linkColor = AppSettings.getLinkColor(context);
        int theme = AppSettings.getThemeMode(context);
        int nightModeFlags = context.getResources().getConfiguration().uiMode & 48;
        // light resources unless the dark theme is chosen or follows a night-mode system
        if (theme != 1 && (theme != 0 || nightModeFlags != 32)) {
            this.itemBackgroundRes = R.drawable.selectable_item_bg;
            this.receivedAvatarRes = R.drawable.avatar_back_blue;
            this.madeAvatarRes = R.drawable.theme_light_avatar_back_call_made;
            this.missedAvatarRes = R.drawable.theme_light_avatar_back_call_missed;
            this.receivedLetterBgRes = R.drawable.theme_dark_call_history_toolbar_btn;
            this.madeLetterBgRes = R.drawable.theme_light_call_history_letters_back_bg_call_made;
            this.missedLetterBgRes = R.drawable.theme_light_call_history_letters_back_bg_call_missed;
            this.toolbarButtonBgRes = R.drawable.theme_dark_call_history_toolbar_btn_bg;
            this.blockedButtonRes = R.drawable.theme_light_call_history_btn_blocked;
            expandedBgRes = R.drawable.theme_light_call_history_expanded_bg;
            optionsActionsBgRes = R.drawable.theme_light_call_history_options_actions_bg;
            optionsActionsBg2Res = R.drawable.theme_light_call_history_options_actions_bg2;
            optionsLineBgRes = R.drawable.theme_light_call_history_options_actions_line_bg;
            this.playerBgRes = R.drawable.theme_light_call_history_options_player_bg;
            this.recordingBgRes = R.drawable.theme_light_call_history_options_recording_bg;
            return;
        }
        this.itemBackgroundRes = R.drawable.selectable_item_bg_transparent;
        this.receivedAvatarRes = R.drawable.theme_dark_avatar_back_call_received;
        this.madeAvatarRes = R.drawable.avatar_back_blue;
        this.missedAvatarRes = R.drawable.theme_dark_avatar_back_call_missed;
        this.receivedLetterBgRes = R.drawable.theme_dark_call_history_letters_back_bg_call_received;
        this.madeLetterBgRes = R.drawable.theme_dark_call_history_toolbar_btn;
        this.missedLetterBgRes = R.drawable.theme_dark_call_history_letters_back_bg_call_missed;
        this.toolbarButtonBgRes = R.drawable.call_history_btn_white_bg;
        this.blockedButtonRes = R.drawable.theme_dark_call_history_btn_blocked;
        expandedBgRes = R.drawable.theme_dark_call_history_expanded_bg;
        optionsActionsBgRes = R.drawable.theme_dark_call_history_options_actions_bg;
        optionsActionsBg2Res = R.drawable.theme_dark_call_history_options_actions_bg2;
        optionsLineBgRes = R.drawable.theme_dark_call_history_options_actions_line_bg;
        this.playerBgRes = R.drawable.theme_dark_call_history_options_player_bg;
        this.recordingBgRes = R.drawable.theme_dark_call_history_options_recording_bg;
    }

    /**
     * These static getters let the static holder methods read the themed backgrounds without an
     * adapter reference.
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
        return optionsLineBgRes;
    }

    /**
     * Inflates call history rows in the background until 15 are kept for reuse in onCreateViewHolder.
     */
    public void fillRecycledViews() {
        Stack<View> stack = this.recycledViews;
        // Tops the stack up to 15 views; with 4 already kept, prefillItems is 11. The count covers
        // only views already pushed, not inflations still running.
        if (stack != null && stack.size() < 15) {
            Context context = this.appContext;
            // Falls back to the application context when the adapter was built with a null
            // context. Without either, nothing is prefetched.
            if (context == null) {
                context = CallMasterApp.getAppContext();
            }
            if (context != null) {
                int prefillItems = 15 - this.recycledViews.size();
                AsyncLayoutInflater inflater = new AsyncLayoutInflater(context);
                for (int i = 0; i < prefillItems; i++) {
                    // Views are inflated with no parent, so they carry no layout params.
                    // onCreateViewHolder sets RecyclerView params on each popped view.
                    inflater.inflate(R.layout.call_history_item, null, (view, resId, parent) -> {
                        recycleView(view, resId, parent);
                    });
                }
            }
        }
    }

    /**
     * AsyncLayoutInflater delivers finished views on the main thread. These pushes and the pops in
     * onCreateViewHolder therefore run on the same thread.
     */
    private void recycleView(View view, int resId, ViewGroup parent) {
        this.recycledViews.push(view);
    }

    /**
     * Empties the shared queue of selected rows and rebinds every row, so queued styling
     * disappears from rows still on screen.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void clearHistory() {
        HistoryCache.getInstance().getItems().clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        Cursor c = getCursor();
        if (c == null) {
            return 0;
        }
        c.moveToPosition(position);
        if (c.getInt(7) != 0) {
            return 1;
        }
        if (c.getInt(11) != 0) {
            return 2;
        }
        return c.getInt(13) != 0 ? 3 : 0;
    }

    /**
     * For example, name "Anna Smith" with query "smi" gives start 5 and a span from 5 to 8 over
     * "Smi". An empty query or no match shows the name unstyled.
     */
    public final void setHighlightedName(String name, LegacyCallLogTag h) {
        int start = findNameMatchIndex(name);
        if (start == -1) {
            h.nameText.setText(name);
            return;
        }
        // The match index comes from lowercased strings, so lowercasing that changes length can
        // push the span end past name. The catch then falls back to plain text.
        try {
            SpannableString spannableString = new SpannableString(name);
            spannableString.setSpan(this.nameHighlightSpan, start, this.searchQuery.length() + start, 0);
            h.nameText.setText(spannableString);
        } catch (IndexOutOfBoundsException e) {
            Logger.logException(e);
            h.nameText.setText(name);
        }
    }

    /**
     * Builds the phone type label, an optional "at" word and the time of day. A type of 0 with an
     * empty custom label, or a label that resolves empty, falls back to the unsaved string. For
     * example, type 2 in English gives the mobile label, the at word and the time, while German
     * never gets the at word.
     */
    public final void bindTypeAndDate(Context context, Resources res, int cp, String label, long date, LegacyCallLogTag h) {
        String typeAndDate;
        String labelTypeName = "";
        if (cp != 0 || !TextUtils.isEmpty(label)) {
            // getTypeLabel returns the custom label for the custom type when one is given, and the
            // localised standard label otherwise.
            CharSequence typeLabel = ContactsContract.CommonDataKinds.Phone.getTypeLabel(res, cp, label);
            if (!TextUtils.isEmpty(typeLabel)) {
                labelTypeName = typeLabel.toString();
            }
            typeAndDate = labelTypeName;
        } else {
            typeAndDate = context.getString(R.string.unsaved);
        }
        if (TextUtils.isEmpty(typeAndDate)) {
            typeAndDate = context.getString(R.string.unsaved);
        }
        String localePrefix = LocaleUtil.currentLanguage();
        boolean isTablet = res.getBoolean(R.bool.sw360dp);
        // these languages skip the "at" word (some of them only on narrow screens)
        if (!(localePrefix.equalsIgnoreCase("tr") || localePrefix.equalsIgnoreCase("de") || ((localePrefix.equalsIgnoreCase("es") && !isTablet) || ((localePrefix.equalsIgnoreCase("fr") && !isTablet) || ((localePrefix.equalsIgnoreCase("it") && !isTablet) || ((localePrefix.equalsIgnoreCase("ko") && !isTablet) || ((localePrefix.equalsIgnoreCase("ms") && !isTablet) || ((localePrefix.equalsIgnoreCase("nl") && !isTablet) || ((localePrefix.equalsIgnoreCase("pt") && !isTablet) || (localePrefix.equalsIgnoreCase("ru") && !isTablet)))))))))) {
            typeAndDate = typeAndDate + " " + context.getString(R.string.at);
        }
        // Flag 1 is DateUtils.FORMAT_SHOW_TIME, so only the time of day is appended, not the date.
        String typeAndDate2 = typeAndDate + " " + DateUtils.formatDateTime(context, date, 1);
        h.typeLabelAndDate.setText(typeAndDate2);
    }

    /**
     * Case-insensitive position of the query in text, or -1 when the query is empty or not found.
     * findNumberMatchIndex computes the same for numbers.
     */
    public final int findNameMatchIndex(String text) {
        if (TextUtils.isEmpty(this.searchQuery)) {
            return -1;
        }
        return text.toLowerCase(Locale.getDefault()).indexOf(this.searchQuery.toLowerCase(Locale.getDefault()));
    }

    public final int findNumberMatchIndex(String text) {
        if (TextUtils.isEmpty(this.searchQuery)) {
            return -1;
        }
        return text.toLowerCase(Locale.getDefault()).indexOf(this.searchQuery.toLowerCase(Locale.getDefault()));
    }

    /**
     * True only when an entry is expanded and its index equals position.
     */
    public final boolean isCurrentItem(int position) {
        ActiveCall li = AppSession.getInstance().getCurrent();
        return li != null && li.getIndex() == position;
    }

    /**
     * Linear scan of the queue by index. An empty queue or an index not present gives false.
     */
    public final boolean isItemQueued(int position) {
        int queueSize = HistoryCache.getInstance().getItems().size();
        if (queueSize > 0) {
            for (int i = 0; i < queueSize; i++) {
                CallHistoryLoaderState ll = HistoryCache.getInstance().getItems().get(i);
                if (ll.getIndex() == position) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Releases any previous player first, so at most one exists. The new one gets this adapter as
     * its listener, and playback starts in onPrepared. If construction throws, the error is logged
     * and audioPlayer stays null, so the controls do nothing.
     */
    public final void createPlayer(String data) {
        try {
            if (this.audioPlayer != null) {
                Logger.info("CallPlayer onCreate called with aplayer already allocated, destroying old one.");
                this.audioPlayer.release();
                this.audioPlayer = null;
            }
            Logger.info("CallPlayer onCreate with data: %s", data);
            this.audioPlayer = new AudioPlayer(data, this);
        } catch (Exception ex) {
            Logger.logError(ex, "CallPlayer onCreate failed while creating AudioPlayerControl");
        }
    }

    /**
     * Whole seconds only. For example, 65000 ms gives "01:05", and 3725000 ms gives 3725 s, which
     * is 1 h 2 min 5 s, shown as "01:02:05". The hours field appears only when it is nonzero.
     */
    public final String formatDuration(long durationMs) {
        int totalSecs = (int) (durationMs / 1000);
        int hours = totalSecs / 3600;
        int minutes = (totalSecs % 3600) / 60;
        int secs = totalSecs % 60;
        if (hours > 0) {
            String res = formatTwoDigits(hours) + ":" + formatTwoDigits(minutes) + ":" + formatTwoDigits(secs);
            return res;
        }
        String res2 = formatTwoDigits(minutes) + ":" + formatTwoDigits(secs);
        return res2;
    }

    /**
     * Pads single digits with a leading zero: 7 gives "07", 0 gives "00", and 42 stays "42".
     */
    public final String formatTwoDigits(int digit) {
        if (digit == 0) {
            return "00";
        }
        int decimal = digit / 10;
        if (decimal == 0) {
            return "0" + digit;
        }
        return String.valueOf(digit);
    }

    /**
     * Samples the player position every 16 ms while a player exists, for example 61500 ms and
     * second 61. It stops rescheduling once audioPlayer is null, and stopPlayer also removes it.
     */
    public final Runnable timeUpdater = new Runnable() {
        @Override
        public void run() {
            if (ContactsAdapter.this.audioPlayer == null) {
                return;
            }
            currentPositionMs = audioPlayer.getCurrentPosition();
            timeHandler.postDelayed(this, 16L);
            currentSecond = currentPositionMs / 1000;
        }
    };

    /**
     * Draws the position that timeUpdater last stored, at the same 16 ms rate, without reading the
     * player itself.
     */
    public final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (ContactsAdapter.this.audioPlayer == null) {
                return;
            }
            ContactsAdapter.this.updateSeekProgress(ContactsAdapter.this.currentPositionMs);
            progressHandler.postDelayed(this, 16L);
        }
    };

    /**
     * Draws on whichever holder the session entry points to, so updates follow the playing row
     * when it is rebound. Waveform progress is a percentage of the seek bar max: 30000 of 120000
     * gives 25. Position 0 sets the waveform to -1 and always redraws the time.
     */
    public final void updateSeekProgress(int pos) {
        CallHistoryLoaderState li = AppSession.getInstance().getCurrent();
        if (li != null && li.getAdapter() != null) {
            li.getAdapter().seekBar.setProgress(pos);
            if (li.getAdapter().waveformSeekBar.getSample() != null && li.getAdapter().waveformSeekBar.getSample().length > 0) {
                if (pos == 0) {
                    li.getAdapter().waveformSeekBar.setProgress(-1);
                } else if (li.getAdapter().seekBar.getMax() > 0) {
                    int progressq = (pos * 100) / li.getAdapter().seekBar.getMax();
                    li.getAdapter().waveformSeekBar.setProgress(progressq);
                }
            }
            if (pos == 0) {
                li.getAdapter().currentTime.setText(formatDuration(pos));
                this.lastShownSecond = 0;
            } else if (this.currentSecond != this.lastShownSecond) {
                li.getAdapter().currentTime.setText(formatDuration(pos));
                this.lastShownSecond = this.currentSecond;
            }
        }
    }

    /**
     * Shows the play button, since the player is no longer playing, and resets seek bar, waveform
     * and time to zero. It then rewinds the player so the next play starts at the beginning. The
     * player is kept rather than released.
     */
    @Override
    public void onCompletion(MediaPlayer arg0) {
        updatePlayPauseButton();
        updateSeekProgress(0);
        this.audioPlayer.seekTo(0);
        Logger.debug("CallPlayer finished playing");
    }

    /**
     * Returning true marks the error handled, which under MediaPlayer's contract keeps
     * onCompletion from being called for it.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.debug("CallPlayer onError with what " + what + " extra " + extra);
        return true;
    }

    /**
     * Only logs the event. Returning false reports it as not handled.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Logger.info("CallPlayer onInfo with what " + what + " extra " + extra);
        return false;
    }

    /**
     * Starts playback as soon as the media is ready. It then switches the button to pause and
     * starts both update loops.
     */
    @Override
    public void onPrepared(MediaPlayer player) {
        Logger.info("CallPlayer onPrepared about to construct MediaController object");
        player.start();
        updatePlayPauseButton();
        this.progressHandler.post(this.progressUpdater);
        this.timeHandler.post(this.timeUpdater);
    }

    /**
     * Does not rebind anything; rows pick up the new query on their next bind.
     */
    public void setSearchQuery(String query) {
        this.searchQuery = query;
    }

    /**
     * Dispatches on view type. Headers get their date text and height, type 2 goes to
     * bindContactSearchRow, and every other type is bound as a call row from cursor columns.
     * Background results for a call row apply only if the holder still shows the same position.
     */
    @Override
    public void onBindViewHolder(LegacyCallLogTag h, Cursor c) {
        h.position = c.getPosition();
        int vt = getItemViewType(h.position);
        Resources res = this.appContext.getResources();
        if (vt == 1 || vt == 3) {
            h.nameText.setText(c.getString(8));
            // The first header gets its own height and later headers get the contact row height.
            // The width is set to MATCH_PARENT each time.
            if (h.header != null) {
                ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) h.header.getLayoutParams();
                layoutParams.width = -1;
                if (h.position == 0) {
                    layoutParams.height = (int) AppUtils.getDimensionPx(res, R.dimen.history_header_item_first_height);
                } else {
                    layoutParams.height = (int) AppUtils.getDimensionPx(res, R.dimen.contact_list_item_height);
                }
                h.header.setLayoutParams(layoutParams);
            }
            // Type 1 headers use the primary colour at the header text size. Type 3 headers use
            // the secondary colour at the default size.
            if (vt == 1) {
                h.nameText.setTextColor(this.primaryTextColor);
                // The dimension is already converted to pixels.
                h.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPx(res, R.dimen.history_header_item_text));
            } else {
                h.nameText.setTextColor(this.secondaryTextColor);
                h.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPx(res, R.dimen.default_text_size));
            }
        } else if (vt == 2) {
            bindContactSearchRow(res, h, c, h.position);
        } else {
            // Columns read for a call row: 1 date, 2 number, 6 call type, 9 recording path
            // (non-empty means there is a recording), 10 block reason and 14 a flag equal to 1.
            long date = c.getLong(1);
            String phone2 = c.getString(2);
            h.callType = c.getInt(6);
            h.hasRecording = !TextUtils.isEmpty(c.getString(9));
            h.blockReason = c.getInt(10);
            h.optionsVisible = c.getInt(14) == 1;
            // Reset on every bind because holders are reused. Real samples reach the seek bar only
            // through bindWaveform.
            h.waveformSeekBar.setSample(new int[1]);
            h.isSearchResult = false;
            String phoneStripped = PhoneNumberHelper.stripNonDialChars(phone2);
            // Shown when no contact is known: the number with non-dial characters removed, or the
            // unknown string when stripping leaves an empty string.
            String labelLocal = TextUtils.isEmpty(phoneStripped) ? this.appContext.getString(R.string.unknown) : phoneStripped;
            // Place data is cleared because the holder may still carry another number's place and
            // maps button.
            h.mapsLayout.setVisibility(View.GONE);
            h.placeName = null;
            h.placeId = null;
            ContactData contactData = ResultCache.getInstance().get(phone2);
            String label = "";
            String name2 = labelLocal;
            int cp = 0;
            // A cache hit gives name, number type and custom label at once. A miss starts
            // loadContactInfo, and the row shows the fallback text and the unsaved label until a
            // result for this position arrives.
            if (contactData != null) {
                name2 = contactData.getName();
                cp = contactData.getType();
                label = contactData.getLabel();
                // a contact name equal to the number means no saved name, so try a place name
                if (name2 != null && name2.equals(phoneStripped)) {
                    String placeName = PlacesManager.getPlaceNameFor(phone2);
                    if (!TextUtils.isEmpty(placeName)) {
                        setPlaceInfo(h, placeName, PlacesManager.getPlaceIdFor(phone2));
                        name2 = placeName;
                    } else {
                        loadPlaceInfo(phone2, h.position, h);
                    }
                }
            } else {
                loadContactInfo(res, date, phone2, h.position, h);
            }
            setHighlightedName(name2, h);
            bindTypeAndDate(this.appContext, res, cp, label, date, h);
            // Reset so a reused holder does not keep another row's slot. Without a SIM no lookup
            // runs and the value stays 0.
            h.contactStatus = 0;
            if (SimManager.getInstance(this.appContext).isSimAvailable()) {
                String phone3 = PhoneNumberHelper.formatNumberE164(this.appContext, phoneStripped);
                // The status lookup uses the E.164 form of the stripped number. applyContactStatus
                // applies the result only if the position still matches.
                new TaskRunner().execute(new LookupRequest(phone3, h.position), result -> applyContactStatus(h, result));
            }
            // Every control gets the same listener and the holder as its tag. The shared handler
            // finds the row through getTag and tells controls apart by the clicked view.
            h.itemHolder.setOnClickListener(this.clickListener);
            h.itemHolder.setOnLongClickListener(this.longClickListener);
            h.itemHolder.setTag(h);
            h.callButton.setOnClickListener(this.clickListener);
            // Long press on the call buttons is registered only when a SIM is available.
            if (SimManager.getInstance(this.appContext).isSimAvailable()) {
                h.callButton.setOnLongClickListener(this.longClickListener);
            }
            h.callButton.setTag(h);
            h.playButton.setOnClickListener(this.clickListener);
            h.playButton.setTag(h);
            h.shareLayout.setOnClickListener(this.clickListener);
            h.shareLayout.setTag(h);
            h.deleteLayout.setOnClickListener(this.clickListener);
            h.deleteLayout.setTag(h);
            h.playLayout.setOnClickListener(this.clickListener);
            h.playLayout.setTag(h);
            h.blockUnblockLayout.setOnClickListener(this.clickListener);
            h.blockUnblockLayout.setTag(h);
            h.themeLayout.setOnClickListener(this.clickListener);
            h.themeLayout.setTag(h);
            h.sendTextLayout.setOnClickListener(this.clickListener);
            h.sendTextLayout.setTag(h);
            h.playerClose.setOnClickListener(this.clickListener);
            h.playerClose.setTag(h);
            h.infoLayout.setOnClickListener(this.clickListener);
            h.infoLayout.setTag(h);
            h.infoLayout.setVisibility(View.VISIBLE);
            h.mapsLayout.setOnClickListener(this.clickListener);
            h.mapsLayout.setTag(h);
            h.rewindLayout.setOnClickListener(this.clickListener);
            h.rewindLayout.setTag(h);
            h.playPauseLayout.setOnClickListener(this.clickListener);
            h.playPauseLayout.setTag(h);
            h.forwardLayout.setOnClickListener(this.clickListener);
            h.forwardLayout.setTag(h);
            h.callLayoutExpanded.setOnClickListener(this.clickListener);
            if (SimManager.getInstance(this.appContext).isSimAvailable()) {
                h.callLayoutExpanded.setOnLongClickListener(this.longClickListener);
            }
            h.callLayoutExpanded.setTag(h);
            // Sets up type icons, options layout and the expanded or collapsed state for this row.
            bindOptions(this.appContext, h.position, h, phone2);
            // The last row gets a bottom margin of the footer height and all others get none.
            // Resetting to zero matters because a holder moves between positions. The cast relies
            // on the RecyclerView params set in onCreateViewHolder.
            ViewGroup.MarginLayoutParams lp2 = (RecyclerView.LayoutParams) h.itemView.getLayoutParams();
            if (h.position == getItemCount() - 1) {
                lp2.setMargins(0, 0, 0, (int) AppUtils.getDimensionPx(res, R.dimen.history_footer_item_height));
            } else {
                lp2.setMargins(0, 0, 0, 0);
            }
            h.itemView.setLayoutParams(lp2);
        }
    }

    /**
     * Shows the maps button and stores the place on the holder for the click handler. Called both
     * from cache hits and from lookup results.
     */
    public final void setPlaceInfo(LegacyCallLogTag h, String name, String placeId) {
        h.mapsLayout.setVisibility(View.VISIBLE);
        h.placeName = name;
        h.placeId = placeId;
    }

    /**
     * Runs the place lookup in the background. bindPlaceName applies the result only to a holder
     * still at position.
     */
    public final void loadPlaceInfo(String phone, int position, LegacyCallLogTag h) {
        new TaskRunner().execute(new PlaceLookupTask(phone, position), result -> bindPlaceName(h, result));
    }

    /**
     * Runs the contact lookup in the background. bindContactName receives the original number,
     * position, resources and date so it can build the name and type line.
     */
    public final void loadContactInfo(Resources res, long date, String phone, int position, LegacyCallLogTag h) {
        new TaskRunner().execute(new ContactLookupRequest(this.appContext, phone, position), result -> bindContactName(h, phone, position, res, date, result));
    }

    /**
     * A null contact leaves the fallback number on screen. A name equal to the stripped number is
     * handled as in onBindViewHolder: a stored place name replaces it, otherwise a place lookup
     * starts.
     */
    private void bindContactName(LegacyCallLogTag h, String phone, int position, Resources res, long date, ContactLookupResult result) {
        if (result.getPosition() == h.getBindingAdapterPosition()) {
            ContactData contact = result.getContactData();
            if (contact != null) {
                String name = contact.getName();
                String phoneStripped = PhoneNumberHelper.stripNonDialChars(phone);
                if (name != null && name.equals(phoneStripped)) {
                    String placeName = PlacesManager.getPlaceNameFor(phone);
                    if (!TextUtils.isEmpty(placeName)) {
                        setPlaceInfo(h, placeName, PlacesManager.getPlaceIdFor(phone));
                        name = placeName;
                    } else {
                        loadPlaceInfo(phone, position, h);
                    }
                }
                setHighlightedName(name, h);
                bindTypeAndDate(this.appContext, res, contact.getType(), contact.getLabel(), date, h);
            }
        }
    }

    /**
     * Applies only when the result's getRank() equals the holder's binding position. A null place
     * leaves the row unchanged.
     */
    private void bindPlaceName(LegacyCallLogTag h, PlaceRank result) {
        if (result.getRank() == h.getBindingAdapterPosition()) {
            PlacesData place = result.getPlace();
            if (place != null) {
                String name = place.getPlaceName();
                setHighlightedName(name, h);
                h.mapsLayout.setVisibility(View.VISIBLE);
                setPlaceInfo(h, name, place.getPlaceId());
            }
        }
    }

    /**
     * Same position guard as applySearchContactStatus, used for call rows: stale results for a
     * reused holder are ignored.
     */
    public static void applyContactStatus(LegacyCallLogTag h, LookupPositionResult contact) {
        if (contact.getPosition() == h.getBindingAdapterPosition()) {
            h.contactStatus = contact.getSimSlot();
        }
    }

    /**
     * Styles the call row for the theme, shows its type icon, then lays out options for one of two
     * states. The current row re-registers this holder with the session, sizes options by
     * recording and playback, rewires a playing player and loads the icon. Other rows collapse
     * their options and continue in bindCallItem. Exceptions are logged and end the bind.
     */
    public final void bindOptions(Context context, int position, LegacyCallLogTag h, String phone) {
        try {
            h.avatarLineTop.setDividerColor(this.primaryTextColor);
            h.avatarLineTop2.setDividerColor(this.primaryTextColor);
            h.avatarLineBottom.setDividerColor(this.primaryTextColor);
            h.avatarLineBottom2.setDividerColor(this.primaryTextColor);
            h.callLayoutExpandedIcon.setColorFilter(ContextCompat.getColor(context, R.color.call_history_options_call_icon2));
            h.playerCloseIcon.setColorFilter(ContextCompat.getColor(context, R.color.call_history_call_received_icon));
            h.playButton.setBackgroundResource(this.toolbarButtonBgRes);
            h.playButtonIcon.setColorFilter(this.secondaryReceivedIconColor);
            h.callButton.setBackgroundResource(this.toolbarButtonBgRes);
            h.callButtonIcon.setColorFilter(this.linkColor);
            h.blockedImageFrame.setBackgroundResource(this.blockedButtonRes);
            h.itemPlayer.setBackgroundResource(this.playerBgRes);
            h.itemRecordingOptions.setBackgroundResource(this.recordingBgRes);
            resetOptionVisibility(h);
            boolean current = isCurrentItem(position);
            if (current) {
                // The session entry is pointed at this holder, so player updates and animations
                // reach the view actually on screen after a rebind.
                AppSession.getInstance().getCurrent().setAdapter(h);
                // The session entry's isSelected flag drives the block button and text colours.
                // Its isLoading flag, read below, decides whether the player is shown.
                boolean blocked = AppSession.getInstance().getCurrent().isSelected();
                h.applyOptionsVisibility(true, h.hasRecording, h.callType);
                boolean playing = AppSession.getInstance().getCurrent().isLoading();
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) h.itemOptions.getLayoutParams();
                lp.width = -1;
                if (h.hasRecording) {
                    // A recording that is playing uses the with-player height, a recording alone
                    // the with-rec height, and no recording the without-recording height.
                    lp.height = (int) AppUtils.getDimensionPx(context.getResources(), playing ? R.dimen.history_item_options_with_player_height : R.dimen.history_item_options_with_rec_height);
                } else {
                    lp.height = (int) AppUtils.getDimensionPx(context.getResources(), R.dimen.history_item_options_without_no_recording_info_height);
                }
                lp.setMargins(lp.getMarginStart(), 0, 0, 0);
                h.itemOptions.setLayoutParams(lp);
                if (h.hasRecording) {
                    h.itemRecordingOptions.setVisibility(View.VISIBLE);
                    h.setPlayingState(playing);
                    LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) h.itemPlayer.getLayoutParams();
                    lp2.width = -1;
                    lp2.height = (int) AppUtils.getDimensionPx(context.getResources(), R.dimen.history_item_options_player_height);
                    // When not playing, the player strip gets the negative player-height bottom
                    // margin and is hidden. While playing it has a zero margin and is visible.
                    int negativeMarginBottom = !playing ? (int) AppUtils.getDimensionPx(context.getResources(), R.dimen.history_item_options_player_height_negative) : 0;
                    lp2.setMargins(lp2.getMarginStart(), 0, 0, negativeMarginBottom);
                    h.itemPlayer.setLayoutParams(lp2);
                    h.itemPlayer.setVisibility(playing ? View.VISIBLE : View.GONE);
                    // A rebind of the playing row restores duration, seek range, listener and
                    // waveform from adapter fields. The holder may not be the one bindPlayer set
                    // up.
                    if (playing) {
                        h.totalTime.setText(this.durationText);
                        h.seekBar.setMax((int) this.audioDurationMs);
                        // Only user drags seek. Programmatic setProgress calls from the update
                        // loops and the skip buttons report fromUser false. Waveform progress is
                        // progress times 100 over the max.
                        h.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                if (fromUser) {
                                    try {
                                        h.seekBar.setProgress(progress);
                                        if (h.waveformSeekBar.getSample() != null && h.waveformSeekBar.getSample().length > 0 && h.seekBar.getMax() > 0) {
                                            int progressq = (progress * 100) / h.seekBar.getMax();
                                            h.waveformSeekBar.setProgress(progressq);
                                        }
                                        if (ContactsAdapter.this.audioPlayer != null) {
                                            ContactsAdapter.this.audioPlayer.seekTo(progress);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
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
                        bindWaveform(h, this.audioPath);
                        updatePlayPauseButton();
                        h.currentTime.setText(formatDuration(this.currentPositionMs));
                    }
                } else {
                    h.itemRecordingOptions.setVisibility(View.GONE);
                    h.itemPlayer.setVisibility(View.GONE);
                }
                h.itemOptions.setVisibility(View.VISIBLE);
                h.applyItemBackgrounds(h.callType, h.hasRecording);
                h.checkHolder.setVisibility(View.GONE);
                h.avatarLineTop.setVisibility(View.GONE);
                h.avatarLineTop2.setVisibility(View.GONE);
                h.avatarLineBottom.setVisibility(View.GONE);
                h.avatarLineBottom2.setVisibility(View.GONE);
                h.selectDelimiterTop.setVisibility(View.GONE);
                h.selectDelimiterBottom.setVisibility(View.GONE);
                h.setThemeState(AppSession.getInstance().getCurrent().getCount() != null && AppSession.getInstance().getCurrent().getCount().intValue() > 0);
                h.setBlockState(blocked);
                h.lettersBack.setVisibility(View.GONE);
                h.avatarImage.setImageDrawable(null);
                h.applyTextColors(context, blocked, true);
                String formattedPhone = PhoneNumberHelper.stripNonDialChars(phone);
                String formattedPhoneE164 = PhoneNumberHelper.formatNumberE164(CallMasterApp.getAppContext(), formattedPhone);
                // The final true marks the expanded case. The loader gets the raw number and its
                // E.164 form.
                new ContactIconLoader(context, h, position, phone, formattedPhoneE164, true).execute(new String[]{null, null});
            } else {
                h.applyOptionsVisibility(false, h.hasRecording, h.callType);
                h.itemOptions.setVisibility(View.GONE);
                LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) h.itemOptions.getLayoutParams();
                lp3.width = -1;
                if (h.hasRecording) {
                    lp3.height = (int) AppUtils.getDimensionPx(context.getResources(), R.dimen.history_item_options_with_rec_height);
                } else {
                    lp3.height = (int) AppUtils.getDimensionPx(context.getResources(), R.dimen.history_item_options_without_no_recording_info_height);
                }
                // Collapsed options keep their full height and take the negative bottom margin
                // from the matching negative dimension for rows with or without a recording.
                int negativeMarginBottom2 = (int) (h.hasRecording ? AppUtils.getDimensionPx(context.getResources(), R.dimen.history_item_options_with_rec_height_negative) : AppUtils.getDimensionPx(context.getResources(), R.dimen.history_item_options_without_no_recording_info_height_negative));
                lp3.setMargins(lp3.getMarginStart(), 0, 0, negativeMarginBottom2);
                h.itemOptions.setLayoutParams(lp3);
                h.itemPlayer.setVisibility(View.GONE);
                if (h.hasRecording) {
                    h.itemRecordingOptions.setVisibility(View.VISIBLE);
                    h.setPlayingState(false);
                    LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams) h.itemPlayer.getLayoutParams();
                    lp4.width = -1;
                    lp4.height = (int) AppUtils.getDimensionPx(context.getResources(), R.dimen.history_item_options_player_height);
                    int negativeMarginBottom3 = (int) AppUtils.getDimensionPx(context.getResources(), R.dimen.history_item_options_player_height_negative);
                    lp4.setMargins(lp4.getMarginStart(), 0, 0, negativeMarginBottom3);
                    h.itemPlayer.setLayoutParams(lp4);
                } else {
                    h.itemRecordingOptions.setVisibility(View.GONE);
                }
                // Collapsed rows finish in bindCallItem, which applies queued or normal styling.
                bindCallItem(context, position, h, phone);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Shows the given type frame and sets the avatar circle and letters backgrounds that belong to
     * that type.
     */
    public final void showTypeIcon(FrameLayout typeLayout, LegacyCallLogTag h, int iconBg, int textBg) {
        typeLayout.setVisibility(View.VISIBLE);
        h.callLogTypeCircle.setBackgroundResource(iconBg);
        h.lettersBack.setBackgroundResource(textBg);
    }

    /**
     * Hides all six type frames and every blocked-reason icon, then shows the one frame for
     * callType with its backgrounds. Types 1 and 4 share the received backgrounds, and any type
     * outside 1 to 6 shows no frame. Hiding everything first matters because holders are reused
     * across call types.
     */
    public final void resetOptionVisibility(LegacyCallLogTag h) {
        h.callReceived.setVisibility(View.GONE);
        h.callMade.setVisibility(View.GONE);
        h.callMissed.setVisibility(View.GONE);
        h.callVoicemail.setVisibility(View.GONE);
        h.callRejected.setVisibility(View.GONE);
        h.callBlocked.setVisibility(View.GONE);
        h.blockedImageFrame.setVisibility(View.GONE);
        h.blockedImageBlacklist.setVisibility(View.GONE);
        h.blockedImageSpamCall.setVisibility(View.GONE);
        h.blockedImageUnknownNumber.setVisibility(View.GONE);
        h.blockedImageInternational.setVisibility(View.GONE);
        h.blockedImageDnd.setVisibility(View.GONE);
        h.blockedImageGeneral.setVisibility(View.GONE);
        switch (h.callType) {
            case 1:
                showTypeIcon(h.callReceived, h, this.receivedAvatarRes, this.receivedLetterBgRes);
                return;
            case 2:
                showTypeIcon(h.callMade, h, this.madeAvatarRes, this.madeLetterBgRes);
                return;
            case 3:
                showTypeIcon(h.callMissed, h, this.missedAvatarRes, this.missedLetterBgRes);
                return;
            case 4:
                showTypeIcon(h.callVoicemail, h, this.receivedAvatarRes, this.receivedLetterBgRes);
                return;
            case 5:
                showTypeIcon(h.callRejected, h, R.drawable.avatar_back_call_rejected, R.drawable.call_history_letters_back_bg_call_rejected);
                return;
            case 6:
                showTypeIcon(h.callBlocked, h, R.drawable.avatar_back_call_blocked, R.drawable.theme_dark_call_history_letters_back_bg_call_missed);
                // Blocked calls swap the call button for a frame showing why the call was blocked.
                // A reason matching none of the six ids shows the frame without a reason icon.
                h.callButton.setVisibility(View.GONE);
                if (h.blockReason == CallHistory.BlockReason.BLACKLIST.id) {
                    h.blockedImageBlacklist.setColorFilter(ContextCompat.getColor(this.appContext, R.color.blocked_call_button_title));
                    h.blockedImageBlacklist.setVisibility(View.VISIBLE);
                    h.blockedImageText.setText(R.string.block_settings_block_mode_blacklist_title);
                } else if (h.blockReason == CallHistory.BlockReason.SPAMCALL.id) {
                    h.blockedImageSpamCall.setColorFilter(ContextCompat.getColor(this.appContext, R.color.blocked_call_button_title));
                    h.blockedImageSpamCall.setVisibility(View.VISIBLE);
                    h.blockedImageText.setText(R.string.spam);
                } else if (h.blockReason == CallHistory.BlockReason.UNKNOWNNR.id) {
                    h.blockedImageUnknownNumber.setColorFilter(ContextCompat.getColor(this.appContext, R.color.blocked_call_button_title));
                    h.blockedImageUnknownNumber.setVisibility(View.VISIBLE);
                    h.blockedImageText.setText(R.string.unknown);
                } else if (h.blockReason == CallHistory.BlockReason.INTERNATIONAL.id) {
                    h.blockedImageInternational.setColorFilter(ContextCompat.getColor(this.appContext, R.color.blocked_call_button_title));
                    h.blockedImageInternational.setVisibility(View.VISIBLE);
                    h.blockedImageText.setText(R.string.international_short);
                } else if (h.blockReason == CallHistory.BlockReason.DND.id) {
                    h.blockedImageDnd.setColorFilter(ContextCompat.getColor(this.appContext, R.color.blocked_call_button_title));
                    h.blockedImageDnd.setVisibility(View.VISIBLE);
                    h.blockedImageText.setText(R.string.do_not_disturb_short);
                } else if (h.blockReason == CallHistory.BlockReason.NOT_SET.id) {
                    h.blockedImageGeneral.setColorFilter(ContextCompat.getColor(this.appContext, R.color.blocked_call_button_title));
                    h.blockedImageGeneral.setVisibility(View.VISIBLE);
                    h.blockedImageText.setText(R.string.button_blocked_title);
                }
                h.blockedImageFrame.setVisibility(View.VISIBLE);
                return;
            default:
                return;
        }
    }

    /**
     * Sets the session holder's button to the player's actual state: pause while playing, play
     * otherwise.
     */
    public final void updatePlayPauseButton() {
        CallHistoryLoaderState li = AppSession.getInstance().getCurrent();
        if (li != null && this.audioPlayer != null) {
            // This reads audioPlayer and the current session row, and does nothing while no
            // player exists.
            if (this.audioPlayer.isPlaying()) {
                li.getAdapter().playPauseIcon.setImageResource(R.drawable.history_pause2);
                li.getAdapter().playPauseText.setText(R.string.pause);
            } else {
                li.getAdapter().playPauseIcon.setImageResource(R.drawable.history_play2);
                li.getAdapter().playPauseText.setText(R.string.btn_play);
            }
        }
    }

    /**
     * Headers (types 1 and 3) and search rows (type 2) are always inflated here. Call rows take a
     * prefetched view when one is left and are inflated synchronously otherwise.
     */
    @Override
    public LegacyCallLogTag onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType != 1 && viewType != 3) {
            if (viewType == 2) {
                v = this.inflater.inflate(R.layout.call_history_item_contacts_search, parent, false);
            } else if (this.recycledViews != null && !this.recycledViews.isEmpty()) {
                // Prefetched views were inflated without a parent, so they get MATCH_PARENT by
                // WRAP_CONTENT RecyclerView params here. The casts to RecyclerView.LayoutParams in
                // the bind methods depend on this.
                v = this.recycledViews.pop();
                v.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
            } else {
                v = this.inflater.inflate(R.layout.call_history_item, parent, false);
            }
        } else {
            v = this.inflater.inflate(R.layout.call_history_header, parent, false);
            // Header rows are disabled and carry no click listener.
            v.setEnabled(false);
            v.setOnClickListener((View.OnClickListener) null);
        }
        LegacyCallLogTag h = new LegacyCallLogTag(v, viewType);
        // The holder is also stored as the root view's tag.
        v.setTag(h);
        return h;
    }

    /**
     * Applies selection styling. A queued row gets the blue background, white text and icons, the
     * check mark and delimiters, and hides the type circle and controls. Any other row gets the
     * theme background and colours, avatar lines and a fresh icon load. In the queued branch
     * applyTextColors runs before resetCallTypeColors, so the white wins.
     */
    public final void bindCallItem(Context context, int position, LegacyCallLogTag h, String phone) {
        try {
            h.isQueued = isItemQueued(position);
            if (h.isQueued) {
                h.itemHolder.setBackgroundColor(ContextCompat.getColor(context, R.color.call_history_blue));
                h.applyTextColors(context, false, false);
                h.resetCallTypeColors(h.callType);
                h.applyOptionsState(true, h.hasRecording, h.callType);
                h.checkHolder.setVisibility(View.VISIBLE);
                h.avatarLineTop.setVisibility(View.GONE);
                h.avatarLineTop2.setVisibility(View.GONE);
                h.avatarLineBottom.setVisibility(View.GONE);
                h.avatarLineBottom2.setVisibility(View.GONE);
                h.lettersBack.setVisibility(View.GONE);
                h.callLayoutExpanded.setVisibility(View.GONE);
                h.selectDelimiterTop.setVisibility(View.VISIBLE);
                h.selectDelimiterBottom.setVisibility(View.VISIBLE);
                h.callLogTypeCircle.setVisibility(View.GONE);
                return;
            }
            h.itemHolder.setBackgroundResource(this.itemBackgroundRes);
            h.applyCallTypeColors(context, h.callType, this.primaryTextColor, this.secondaryTextColor, this.receivedIconColor, this.callHistoryBlueColor, this.missedIconColor);
            h.applyOptionsState(false, h.hasRecording, h.callType);
            h.checkHolder.setVisibility(View.GONE);
            h.avatarLineTop2.setVisibility(View.GONE);
            h.avatarLineTop.setVisibility(View.VISIBLE);
            h.avatarLineBottom2.setVisibility(View.GONE);
            h.avatarLineBottom.setVisibility(View.VISIBLE);
            h.selectDelimiterTop.setVisibility(View.GONE);
            h.selectDelimiterBottom.setVisibility(View.GONE);
            h.callLogTypeCircle.setVisibility(View.VISIBLE);
            h.lettersBack.setVisibility(View.GONE);
            // The avatar is cleared before the background icon load, so a reused holder does not
            // show the previous contact's picture meanwhile.
            h.avatarImage.setImageDrawable(null);
            String formattedPhone = PhoneNumberHelper.stripNonDialChars(phone);
            String formattedPhoneE164 = PhoneNumberHelper.formatNumberE164(CallMasterApp.getAppContext(), formattedPhone);
            new ContactIconLoader(context, h, position, phone, formattedPhoneE164, false).execute(new String[]{null, null});
        } catch (Exception e) {
            // Position, holder view and queue size go to the crash reporter. A failure while
            // reporting is ignored, so the original exception is still logged.
            try {
                int listsize = HistoryCache.getInstance().getItems().size();
                CrashReporter.log("position: " + position + ", itemHolder: " + h.itemHolder + ", listsize: " + listsize);
            } catch (Exception e2) {
            }
            Logger.logException(e);
        }
    }

    /**
     * Counterpart of bindOptions for search rows, with styles reset first because holders are
     * reused. The current row shows full-height options with block and theme state from the
     * session entry. Any other row starts a BlockStatusTask for the number and collapses its
     * options with a negative bottom margin.
     */
    public final void bindContactOptions(Context context, int position, LinearLayout containerLayout, LegacyCallLogTag h, String phone) {
        try {
            boolean current = isCurrentItem(position);
            h.avatarBlockedBg.setVisibility(View.GONE);
            h.avatarBlockedImage.setVisibility(View.GONE);
            h.blockedContactButton.setVisibility(View.GONE);
            h.callLayoutExpanded.setVisibility(View.GONE);
            h.callButton.setVisibility(View.GONE);
            h.nameText.setTextColor(this.primaryTextColor);
            h.nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0f);
            h.numberText.setTextColor(this.secondaryTextColor);
            h.numberText.setPaintFlags(h.numberText.getPaintFlags() & (-17));
            h.blockedContactButton.setBackgroundResource(this.itemBackgroundRes);
            h.blockedContactSubtitle.setTextColor(this.primaryTextColor);
            h.callButton.setBackgroundResource(this.toolbarButtonBgRes);
            h.callButtonIcon.setColorFilter(this.linkColor);
            if (current) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, (int) AppUtils.getDimensionPx(context.getResources(), R.dimen.contact_list_item_options_height));
                lp.setMargins(0, 0, 0, 0);
                containerLayout.setLayoutParams(lp);
                boolean blocked = AppSession.getInstance().getCurrent().isSelected();
                containerLayout.setVisibility(View.VISIBLE);
                h.callLayoutExpanded.setVisibility(View.VISIBLE);
                h.applyTextColors(context, blocked, true);
                h.applyBlockedOptions(blocked);
                h.setThemeState(AppSession.getInstance().getCurrent().getCount() != null && AppSession.getInstance().getCurrent().getCount().intValue() > 0);
                return;
            }
            new BlockStatusTask(context, h, position).execute(phone);
            h.itemHolder.setBackgroundResource(this.itemBackgroundRes);
            containerLayout.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(-1, (int) AppUtils.getDimensionPx(context.getResources(), R.dimen.contact_list_item_options_height));
            lp2.setMargins(0, 0, 0, (int) AppUtils.getDimensionPx(context.getResources(), R.dimen.contact_list_item_options_height_negative));
            containerLayout.setLayoutParams(lp2);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public final void bindContactSearchRow(Resources res, LegacyCallLogTag h, Cursor c, int position) {
        // Search-row columns: 2 number, 3 name, 12 contact id; the avatar is the contact's photo,
        // read through the contact URI.
        String name = c.getString(3);
        String avaUrl = c.getString(12) != null ? ContactsContract.Contacts.CONTENT_URI + "/" + c.getString(12) : null;
        String phone = c.getString(2);
        h.isSearchResult = true;
        DialerData td = PhoneNumberHelper.parseToDialerData(this.appContext, phone);
        // Matches are looked for in the name and in the raw number, and each match gets its own
        // span. With no match, both texts are shown plain and the number stands in for a missing
        // name.
        int colorStart = name != null ? findNameMatchIndex(name) : -1;
        int numberStart = findNumberMatchIndex(td.getRawNumber());
        if (colorStart != -1 || numberStart != -1) {
            if (colorStart != -1) {
                try {
                    SpannableString titleText = new SpannableString(name);
                    titleText.setSpan(this.nameHighlightSpan, colorStart, this.searchQuery.length() + colorStart, 0);
                    h.nameText.setText(titleText);
                } catch (IndexOutOfBoundsException nfe) {
                    Logger.logException(nfe);
                    if (TextUtils.isEmpty(name)) {
                        h.nameText.setText(td.getRawNumber());
                    } else {
                        h.nameText.setText(name);
                    }
                }
            } else if (TextUtils.isEmpty(name)) {
                h.nameText.setText(td.getRawNumber());
            } else {
                h.nameText.setText(name);
            }
            if (numberStart != -1) {
                try {
                    SpannableString number = new SpannableString(td.getRawNumber());
                    number.setSpan(this.numberHighlightSpan, numberStart, this.searchQuery.length() + numberStart, 0);
                    h.numberText.setText(number);
                } catch (IndexOutOfBoundsException nfe2) {
                    Logger.logException(nfe2);
                    h.numberText.setText(td.getRawNumber());
                }
            } else {
                h.numberText.setText(td.getRawNumber());
            }
        } else {
            h.nameText.setText("");
            if (TextUtils.isEmpty(name)) {
                h.nameText.setText(td.getRawNumber());
            } else {
                h.nameText.setText(name);
            }
            h.numberText.setText(td.getRawNumber());
        }
        h.countryFlag.setImageDrawable(null);
        FlagLoader.showCountryFlag(this.appContext, h.countryFlag, td.getCountryCode());
        h.avatarImage.setImageDrawable(null);
        // displayImage receives a null URL for rows with no contact id. The previous picture was
        // cleared just before.
        ImageLoader.getInstance().displayImage(avaUrl, h.avatarImage, AppUtils.getSampledOptions());
        // Initials come from the first two whitespace-separated words: "Anna Maria Smith" gives
        // "A" and "M". A leading space yields an empty first word, so " Bob" shows only "B" as the
        // second letter. A null or empty name shows "?".
        if (name != null && name.length() != 0) {
            h.firstLetter.setText("");
            h.secondLetter.setText("");
            String[] names = name.split("\\s+");
            if (names != null) {
                if (names.length > 0 && names[0] != null && names[0].length() > 0) {
                    h.firstLetter.setText(names[0].substring(0, 1));
                }
                if (names.length > 1 && names[1] != null && names[1].length() > 0) {
                    h.secondLetter.setText(names[1].substring(0, 1));
                }
            }
        } else {
            h.firstLetter.setText("?");
            h.secondLetter.setText("");
        }
        h.contactStatus = 0;
        // Unlike call rows, the status lookup here uses the raw number rather than its E.164 form.
        if (SimManager.getInstance(this.appContext).isSimAvailable()) {
            new TaskRunner().execute(new LookupRequest(td.getRawNumber(), position), result -> applySearchContactStatus(h, result));
        }
        h.itemHolder.setOnClickListener(this.clickListener);
        h.itemHolder.setTag(h);
        h.callButton.setOnClickListener(this.clickListener);
        if (SimManager.getInstance(this.appContext).isSimAvailable()) {
            h.callButton.setOnLongClickListener(this.longClickListener);
        }
        h.callButton.setTag(h);
        h.callLayoutExpanded.setOnClickListener(this.clickListener);
        if (SimManager.getInstance(this.appContext).isSimAvailable()) {
            h.callLayoutExpanded.setOnLongClickListener(this.longClickListener);
        }
        h.callLayoutExpanded.setTag(h);
        h.blockUnblockLayout.setOnClickListener(this.clickListener);
        h.blockUnblockLayout.setTag(h);
        h.themeLayout.setOnClickListener(this.clickListener);
        h.themeLayout.setTag(h);
        h.inviteLayout.setOnClickListener(this.clickListener);
        h.infoLayout.setOnClickListener(this.clickListener);
        h.infoLayout.setTag(h);
        h.infoLayout.setVisibility(View.VISIBLE);
        h.blockedContactButton.setOnClickListener(this.clickListener);
        h.blockedContactButton.setTag(h);
        // c.getPosition() equals position here, because onBindViewHolder passes the cursor
        // position.
        bindContactOptions(this.appContext, c.getPosition(), h.itemOptions, h, td.getRawNumber());
        ViewGroup.MarginLayoutParams lp = (RecyclerView.LayoutParams) h.itemView.getLayoutParams();
        if (position == getItemCount() - 1) {
            lp.setMargins(0, 0, 0, (int) AppUtils.getDimensionPx(res, R.dimen.history_footer_item_height));
        } else {
            lp.setMargins(0, 0, 0, 0);
        }
        h.itemView.setLayoutParams(lp);
    }

    /**
     * Prepares the holder's player for audioPath and then creates the player. The duration becomes
     * the seek bar range and the total time text. Playback starts only when onPrepared fires.
     */
    public void bindPlayer(final LegacyCallLogTag h, String audioPath) {
        this.audioDurationMs = 0L;
        this.audioPath = audioPath;
        try {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(audioPath);
                // Key 9 is MediaMetadataRetriever.METADATA_KEY_DURATION, a string in milliseconds.
                // A null or non-numeric value leaves the duration at 0. release runs in finally,
                // so the retriever is freed even when setDataSource throws.
                String durationStr = mmr.extractMetadata(9);
                try {
                    this.audioDurationMs = Long.parseLong(durationStr);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } finally {
                mmr.release();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        this.durationText = formatDuration(this.audioDurationMs);
        h.totalTime.setText(this.durationText);
        h.currentTime.setText("0:00");
        // The seek bar counts milliseconds, so a progress value goes straight to seekTo.
        h.seekBar.setMax((int) this.audioDurationMs);
        h.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    try {
                        h.seekBar.setProgress(progress);
                        if (h.waveformSeekBar.getSample() != null && h.waveformSeekBar.getSample().length > 0 && h.seekBar.getMax() > 0) {
                            int progressq = (progress * 100) / h.seekBar.getMax();
                            h.waveformSeekBar.setProgress(progressq);
                        }
                        if (ContactsAdapter.this.audioPlayer != null) {
                            ContactsAdapter.this.audioPlayer.seekTo(progress);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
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
        // The waveform load starts before the player is created. Both begin after the seek UI is
        // ready.
        bindWaveform(h, audioPath);
        createPlayer(audioPath);
    }

    /**
     * The waveform cannot be touched; it only mirrors the seek bar.
     */
    public final void bindWaveform(LegacyCallLogTag h, String audioPath) {
        h.waveformSeekBar.setEnabled(false);
        Object[] logArgs = new Object[3];
        logArgs[0] = Integer.valueOf(h.position);
        logArgs[1] = Integer.valueOf(this.playingItemPosition);
        int[] samples = this.waveformSamples;
        logArgs[2] = samples != null ? Integer.valueOf(samples.length) : "null";
        Logger.debug("holder.position: %d, waveformCurrentPosition: %d, samples: %s", logArgs);
        // reuse the samples already loaded for this row
        if (h.position != this.playingItemPosition || this.waveformSamples == null || samples.length <= 0) {
            loadWaveformAsync(h, audioPath);
        } else {
            h.waveformSeekBar.setSample(this.waveformSamples);
        }
    }

    /**
     * Hides the waveform and decodes the file on a new thread. INVISIBLE keeps its layout space.
     * position is captured now because the holder's field changes if it is rebound before the
     * result is posted back.
     */
    public final void loadWaveformAsync(final LegacyCallLogTag h, final String audioPath) {
        h.waveformSeekBar.setVisibility(View.INVISIBLE);
        final int position = h.position;
        new Thread() {
            @Override
            public void run() {
                int[] samples;
                SoundFile soundFile = null;
                try {
                    soundFile = SoundFile.create(audioPath, null);
                } catch (Exception ex) {
                    // If decoding fails, nothing is posted and the waveform stays invisible for
                    // this bind.
                    Logger.logError(ex, "Error while loading sound file");
                }
                if (soundFile != null) {
                    int[] loadedSamples = null;
                    try {
                        samples = soundFile.getSamples();
                        int numSamples = soundFile.getNumSamples();
                        // Copies exactly numSamples entries into a new array, which becomes the
                        // shared sample set.
                        loadedSamples = new int[numSamples];
                        System.arraycopy(samples, 0, loadedSamples, 0, numSamples);
                    } catch (Exception ex2) {
                        Logger.logException(ex2);
                    }
                    // View work and the shared sample field are handled on the main handler
                    // because this runs on a plain background thread. A load for a path that is
                    // no longer the current one, or whose holder now shows another row, is dropped.
                    final int[] result = loadedSamples;
                    mainHandler.post(() -> {
                        if (TextUtils.equals(audioPath, ContactsAdapter.this.audioPath) && h.position == position) {
                            ContactsAdapter.this.waveformSamples = result;
                            applyWaveform(h);
                        }
                    });
                }
            }

            // A null result (getSamples threw) or an empty one goes to the crash reporter and the
            // waveform stays hidden. Otherwise the waveform fades in over 300 ms, and
            // playingItemPosition records the row so bindWaveform can reuse the samples.
            private void applyWaveform(LegacyCallLogTag h) {
                if (ContactsAdapter.this.waveformSamples == null) {
                    CrashReporter.recordException(new NullPointerException("Samples array is null"));
                } else if (ContactsAdapter.this.waveformSamples.length <= 0) {
                    CrashReporter.recordException(new RuntimeException("Samples array length is <= 0; length: " + ContactsAdapter.this.waveformSamples.length));
                } else {
                    h.waveformSeekBar.setSample(ContactsAdapter.this.waveformSamples);
                    h.waveformSeekBar.setVisibility(View.VISIBLE);
                    YoYo.AnimationComposer composer = YoYo.with(Techniques.FadeIn).duration(300L);
                    composer.playOn(h.waveformSeekBar);
                    ContactsAdapter.this.playingItemPosition = h.position;
                }
            }
        }.start();
    }

    /**
     * Pauses and releases the player and cancels both update loops. playbackError true also drops
     * the cached samples, forcing the next bindWaveform to decode again. With no player, only the
     * loops are cancelled. Exceptions are printed, not rethrown.
     */
    public void stopPlayer(boolean playbackError) {
        try {
            AudioPlayer audioPlayer = this.audioPlayer;
            if (audioPlayer != null) {
                audioPlayer.pause();
                this.audioPlayer.release();
                this.audioPlayer = null;
            }
            this.progressHandler.removeCallbacks(this.progressUpdater);
            this.timeHandler.removeCallbacks(this.timeUpdater);
            if (playbackError) {
                this.waveformSamples = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Jumps 5 s ahead, clamped to the duration: at 118000 ms of a 120000 ms file, 123000 becomes
     * 120000. Seek bar, waveform and time update at once. The programmatic setProgress does not
     * trigger a second seek from the listener.
     */
    public void fastForward(LegacyCallLogTag h) {
        AudioPlayer audioPlayer = this.audioPlayer;
        if (audioPlayer != null) {
            int targetPosition = audioPlayer.getCurrentPosition() + 5000;
            if (targetPosition > ((int) this.audioDurationMs)) {
                targetPosition = (int) this.audioDurationMs;
            }
            h.seekBar.setProgress(targetPosition);
            if (h.waveformSeekBar.getSample() != null && h.waveformSeekBar.getSample().length > 0 && h.seekBar.getMax() > 0) {
                int progressq = (targetPosition * 100) / h.seekBar.getMax();
                h.waveformSeekBar.setProgress(progressq);
            }
            this.audioPlayer.seekTo(targetPosition);
            h.currentTime.setText(formatDuration(targetPosition));
        }
    }

    /**
     * Pausing only swaps the button. Starting again also posts both update loops and shows pause.
     * Nothing happens without a player.
     */
    public void togglePlayPause(LegacyCallLogTag h) {
        AudioPlayer audioPlayer = this.audioPlayer;
        if (audioPlayer != null) {
            if (audioPlayer.isPlaying()) {
                this.audioPlayer.pause();
                h.playPauseIcon.setImageResource(R.drawable.history_play2);
                h.playPauseText.setText(R.string.btn_play);
                return;
            }
            this.audioPlayer.start();
            this.progressHandler.post(this.progressUpdater);
            this.timeHandler.post(this.timeUpdater);
            h.playPauseIcon.setImageResource(R.drawable.history_pause2);
            h.playPauseText.setText(R.string.pause);
        }
    }

    /**
     * Jumps 5 s back, clamped at zero: 3000 ms gives -2000, which becomes 0. UI updates match
     * fastForward.
     */
    public void rewind(LegacyCallLogTag h) {
        AudioPlayer audioPlayer = this.audioPlayer;
        if (audioPlayer != null) {
            int targetPosition = audioPlayer.getCurrentPosition() - 5000;
            if (targetPosition < 0) {
                targetPosition = 0;
            }
            h.seekBar.setProgress(targetPosition);
            if (h.waveformSeekBar.getSample() != null && h.waveformSeekBar.getSample().length > 0 && h.seekBar.getMax() > 0) {
                int progressq = (targetPosition * 100) / h.seekBar.getMax();
                h.waveformSeekBar.setProgress(progressq);
            }
            this.audioPlayer.seekTo(targetPosition);
            h.currentTime.setText(formatDuration(targetPosition));
        }
    }

    /**
     * Clears the session's loading flag, which bindOptions reads as playing. The player is stopped
     * at once, and the hide animation starts 100 ms later.
     */
    public void collapseOptions(final LegacyCallLogTag h) {
        AppSession.getInstance().getCurrent().setLoading(false);
        this.mainHandler.postDelayed(() -> {
            animateOptionsOut(h);
        }, 100L);
        stopPlayer(false);
    }

    /**
     * Sets the session's loading flag, so expand and collapse calls stop the player and
     * bindOptions lays the row out as playing. The show animation starts 100 ms later.
     */
    public void showOptions(final LegacyCallLogTag h) {
        AppSession.getInstance().getCurrent().setLoading(true);
        this.mainHandler.postDelayed(() -> {
            animateOptionsIn(h);
        }, 100L);
    }

    /**
     * Runs a 200 ms ViewToggleAnimation on the player strip and a ViewSlideAnimation on the
     * options area, both accelerating. animateOptionsIn runs the same pair with deceleration.
     */
    public static void animateOptionsOut(LegacyCallLogTag h) {
        View player = h.itemPlayer;
        Animation animation = new ViewToggleAnimation(h, 200);
        animation.setInterpolator(new AccelerateInterpolator());
        player.startAnimation(animation);
        View options = h.itemOptions;
        Animation animation1 = new ViewSlideAnimation(options, 200);
        animation1.setInterpolator(new AccelerateInterpolator());
        options.startAnimation(animation1);
    }

    public static void animateOptionsIn(LegacyCallLogTag h) {
        View player = h.itemPlayer;
        Animation animation = new ViewToggleAnimation(h, 200);
        animation.setInterpolator(new DecelerateInterpolator());
        player.startAnimation(animation);
        View options = h.itemOptions;
        Animation animation1 = new ViewSlideAnimation(options, 200);
        animation1.setInterpolator(new DecelerateInterpolator());
        options.startAnimation(animation1);
    }

    /**
     * Runs a 200 ms accelerating HistoryItemAnimation on the options area of the given state.
     * animateItemCollapseFinal does the same, and animateItemCollapseIfPresent adds a null check.
     */
    public static void animateItemCollapse(CallHistoryLoaderState li) {
        View options = li.getAdapter().itemOptions;
        Animation animation = new HistoryItemAnimation(li, 200);
        animation.setInterpolator(new AccelerateInterpolator());
        options.startAnimation(animation);
    }

    public static void animateItemCollapseIfPresent(CallHistoryLoaderState li) {
        if (li != null) {
            View options = li.getAdapter().itemOptions;
            Animation animation = new HistoryItemAnimation(li, 200);
            animation.setInterpolator(new AccelerateInterpolator());
            options.startAnimation(animation);
        }
    }

    public static void animateItemCollapseFinal(CallHistoryLoaderState li) {
        View options = li.getAdapter().itemOptions;
        Animation animation = new HistoryItemAnimation(li, 200);
        animation.setInterpolator(new AccelerateInterpolator());
        options.startAnimation(animation);
    }

    /**
     * Runs the previous row's and the new row's 200 ms animations together, and animationFinished
     * stays false while the new row expands. When it ends, the previous row is rebound through
     * notifyItemChanged. That uses the index expandItem copied into previous.
     */
    private void animateItemExpand(CallHistoryLoaderState previous, CallHistoryLoaderState current) {
        if (previous != null) {
            View previousOptions = previous.getAdapter().itemOptions;
            Animation previousAnimation = new HistoryItemAnimation(previous, 200);
            previousAnimation.setInterpolator(new DecelerateInterpolator());
            previousOptions.startAnimation(previousAnimation);
        }
        View options = current.getAdapter().itemOptions;
        current.getAdapter().animationFinished = false;
        Animation animation = new HistoryItemAnimation(current, 200);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation endedAnimation) {
                current.getAdapter().animationFinished = true;
                ActiveCall previousCall = previous;
                if (previousCall != null) {
                    ContactsAdapter.this.notifyItemChanged(previousCall.getIndex());
                }
            }

            @Override
            public void onAnimationRepeat(Animation repeatedAnimation) {
            }

            @Override
            public void onAnimationStart(Animation startedAnimation) {
            }
        });
        options.startAnimation(animation);
    }
}
