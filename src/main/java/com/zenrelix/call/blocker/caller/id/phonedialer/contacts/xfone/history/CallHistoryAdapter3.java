/*
 * Binds call-history cursor rows into a RecyclerView as call rows, two kinds of header rows and
 * contact search results, each call or search row with an options panel that can expand. Rows with
 * a call count above one also carry a nested list of their log entries. onBindViewHolder reads the
 * cursor columns into a CallHistoryViewHolder and fills the name from a result cache or from
 * asynchronous contact and place lookups. It then calls bindCallItem or bindSearchItem to lay the
 * row out as expanded, selected or normal. The expanded row lives in AppSession and the selected
 * rows in HistoryCache, so every bind, expand, collapse and selection call reads and writes those
 * shared singletons, then posts its animation 100 ms later on mainHandler. One AudioPlayer per
 * adapter plays recordings: two 16 ms handler loops poll its position and push it to the expanded
 * row's seek bar, waveform and time label, while waveforms are decoded on a background thread and
 * cached for the row last shown.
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
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.CallMasterApp;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.audioplayer.CustomWaveformSeekBar;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.ActiveCall;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.ContactData;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.ResultCache;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.LookupPositionResult;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.LookupRequest;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.DialerData;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.AppSettings;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dbmodel.CallHistory;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dbmodel.PlacesData;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.widget.DividerView;

import app.call.AppUtils;
import app.call.FlagLoader;
import app.call.LocaleUtil;
import app.call.PhoneNumberHelper;

import app.ui.anim.ExpandOptionsAnimation;
import app.ui.anim.HistoryItemExpandAnimation;
import app.ui.anim.LogExpandAnimation;
import app.ui.anim.PanelToggleAnimation;
import app.ui.anim.ViewSlideAnimation;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Stack;

import adapter.BaseCursorAdapter;
import app.contacts.BlockStatusTask;
import app.calls.CrashReporter;
import app.places.PlacesManager;
import audio.AudioPlayer;
import sim.SimManager;
import tasks.TaskRunner;
import audio.SoundFile;
import timber.log.Timber;
import androidx.core.content.ContextCompat;
import com.nostra13.universalimageloader.core.ImageLoader;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

/**
 * The adapter implements the four MediaPlayer callbacks itself and passes itself to every
 * AudioPlayer it creates. When those callbacks run, they update whichever holder AppSession's
 * expanded item currently points at, not a holder captured when playback began.
 */
public class CallHistoryAdapter3 extends BaseCursorAdapter<CallHistoryAdapter3.CallHistoryViewHolder>
        implements MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener,
                   MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
    /**
     * These static drawables are written by loadThemeColors and read by the static view holder's
     * bindExpandedBackground and bindSearchBlockState. Because they are static, whichever adapter
     * instance loaded its theme last decides them for every holder of every instance.
     */
    public static int expandedBgRes;
    public static int optionsActionsBgRes;
    public static int optionsActionsBg2Res;
    public static int optionsActionsBg3Res;
    public static int optionsLineBgRes;
    /**
     * The constructor resets this static flag to false. playRecordingFromTopCheck reads it after
     * the nested log list is refreshed and clears it as soon as it has clicked a play button, so
     * setting it starts at most one recording.
     */
    public static boolean playRecordingFromTop;
    /**
     * Holds the formatted total length of the recording being played. bindCallItem uses it to
     * refill the total-time label when the expanded row is rebound, without reading the file
     * again.
     */
    public String durationText;
    /**
     * Holds the path given to the last preparePlayer call. bindCallItem passes it to bindWaveform
     * when it rebinds a row whose player is open.
     */
    public String playingPath;
    /**
     * Holds the text the user is searching for. When it is null or empty, indexOfSearchText and
     * indexOfSearchTextInNumber return -1, so no name or number gets a highlight span.
     */
    public String searchText;

    // Theme
    public int primaryTextColor;
    public int secondaryTextColor;
    public int receivedIconColor;
    public int madeIconColor;
    public int missedIconColor;
    public int playIconColor;
    public int callIconColor;
    public int selectableItemBg;
    public int receivedAvatarBg;
    public int madeAvatarBg;
    public int missedAvatarBg;
    public int receivedLetterBg;
    public int madeLetterBg;
    public int missedLetterBg;
    public int toolbarBtnBg;
    public int blockedBtnBg;
    public int expandedLogsBg;
    public int optionsPlayerBg;
    /**
     * Recording length in milliseconds, taken from the file's metadata. It stays 0 when the
     * metadata cannot be read, and that also makes the seek bar's maximum 0.
     */
    public long duration;
    public int optionsRecordingBg;
    /**
     * Runs the delayed expand, collapse, restore and player-panel steps. The no-argument Handler
     * constructor binds it to the looper of the thread that builds the adapter.
     */
    public final Handler mainHandler = new Handler();
    /**
     * Holds the single active player, or null when nothing is loaded. Both polling runnables check
     * this field on every tick and stop reposting once it is null.
     */
    public AudioPlayer audioPlayer = null;
    /**
     * progressRunnable is posted here and positionRunnable on positionHandler. stopPlayer removes
     * each runnable from its own handler, so the two loops can be cancelled separately.
     */
    public final Handler progressHandler = new Handler();
    public final Handler positionHandler = new Handler();
    /**
     * Last polled playback position in milliseconds. positionRunnable writes it; progressRunnable
     * and bindCallItem read it to place the seek bar and the time label.
     */
    public int currentPosition = 0;
    /**
     * currentSeconds is currentPosition in whole seconds. lastSeconds is the second last written
     * to the time label, so updateProgress changes the text only when the two differ.
     */
    public int currentSeconds = 0;
    public int lastSeconds = 0;
    /**
     * Waveform gains for the row at playingPosition, assigned on the main thread by loadWaveform.
     * bindWaveform shows these again, without decoding, when that same row is bound again.
     */
    public int[] samples = null;
    public SoundFile waveformLoader = null;
    /**
     * Cursor position of the row whose waveform is in samples. It starts at -1, which matches no
     * bound row, so the first bindWaveform always decodes.
     */
    public int playingPosition = -1;
    // Item views inflated ahead of time, reused in onCreateViewHolder
    public final Stack<View> viewPool = new Stack<>();
    /**
     * Pushes the last polled position to the expanded row about every 16 ms, roughly once per
     * frame at 60 frames per second. It does not read the player itself; it shows whatever
     * positionRunnable stored most recently.
     */
    public final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (audioPlayer == null) {
                return;
            }
            updateProgress(currentPosition);
            progressHandler.postDelayed(this, 16L);
        }
    };
    /**
     * Polls the player every 16 ms. It reposts itself before deriving seconds, and it ends on the
     * first tick after audioPlayer becomes null. Example: a position of 4250 ms gives
     * currentSeconds 4.
     */
    public final Runnable positionRunnable = new Runnable() {
        @Override
        public void run() {
            if (audioPlayer == null) {
                return;
            }
            currentPosition = audioPlayer.getCurrentPosition();
            positionHandler.postDelayed(this, 16L);
            currentSeconds = currentPosition / 1000;
        }
    };
    public final Context context;
    public final LayoutInflater inflater;
    /**
     * The same click listener serves every tappable view of every row. Each of those views gets
     * its holder as its tag, which is how the listener can reach the row's data.
     */
    public final View.OnClickListener clickListener;
    public final View.OnLongClickListener longClickListener;
    /**
     * These spans mark matches: the contacts style for names and the dialpad style for the numbers
     * of search results.
     */
    public final TextAppearanceSpan contactsHighlightSpan;
    public final TextAppearanceSpan dialpadHighlightSpan;

    /**
     * The adapter starts with no cursor, so getItemViewType returns 0 for every position until one
     * is supplied. Pooled views begin inflating before the theme is loaded, which is harmless
     * because colours and backgrounds are applied at bind time. The global ImageLoader is
     * initialised on every construction.
     */
    public CallHistoryAdapter3(Context context, View.OnClickListener clickListener,
                               View.OnLongClickListener longClickListener) {
        super(null);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        playRecordingFromTop = false;
        ImageLoader.getInstance().init(AppUtils.getImageLoader(context));
        contactsHighlightSpan = new TextAppearanceSpan(context, R.style.ContactsSearchTextHiglight);
        dialpadHighlightSpan = new TextAppearanceSpan(context, R.style.DialpadSearchTextHiglight);
        preInflateViews();
        loadThemeColors(context);
    }

    /**
     * Callback for lookupContact, run when the asynchronous contact query returns. It changes the
     * holder only if the holder still shows the row the lookup was started for.
     */
    private void onContactLookupResult(CallHistoryViewHolder holder, String number, int position, Resources resources,
                                       long date, ContactLookupResult result) {
        // By now the holder may have been recycled for another row, so its current binding
        // position can differ from the one in the request. A late result for an old row is then
        // dropped instead of overwriting the new row's name.
        if (result.getPosition() == holder.getBindingAdapterPosition()) {
            ContactData contact = result.getContactData();
            if (contact != null) {
                String name = contact.getName();
                String formattedNumber = PhoneNumberHelper.stripNonDialChars(number);
                // A name equal to the stripped number means the contact record holds only the
                // number. A cached place name then takes its place; if there is none, an
                // asynchronous place lookup is started.
                if (name != null && name.equals(formattedNumber)) {
                    String placeName = PlacesManager.getPlaceNameFor(number);
                    if (!TextUtils.isEmpty(placeName)) {
                        showPlace(holder, placeName, PlacesManager.getPlaceIdFor(number));
                        name = placeName;
                    } else {
                        // With no cached place, the name stays the number for now.
                        // onPlaceLookupResult replaces it later if the place lookup finds
                        // something for this row.
                        lookupPlace(number, position, holder);
                    }
                }
                // Rows that group several calls show the count after the name; for example "Anna"
                // with callCount 3 becomes "Anna (3)". The search highlight is applied to that
                // whole string.
                setHighlightedName(holder.callCount > 1 ? name + " (" + holder.callCount + ")" : name, holder);
                if (holder.callCount > 1) {
                    holder.typeLabelAndDate.setText(R.string.conference_call_title);
                } else {
                    bindTypeLabelAndDate(context, resources, contact.getType(), contact.getLabel(), date, holder);
                }
            }
        }
    }

    /**
     * Callback for lookupPlace. It applies the place only if the result's getRank value equals the
     * holder's current binding position, so results for recycled rows are ignored. The count
     * suffix is added here the same way as in onContactLookupResult.
     */
    private void onPlaceLookupResult(CallHistoryViewHolder holder, PlaceRank result) {
        if (result.getRank() == holder.getBindingAdapterPosition()) {
            PlacesData data = result.getPlace();
            if (data != null) {
                String placeName = data.getPlaceName();
                if (holder.callCount > 1) {
                    placeName = placeName + " (" + holder.callCount + ")";
                }
                setHighlightedName(placeName, holder);
                showPlace(holder, placeName, data.getPlaceId());
            }
        }
    }

    /**
     * Hides the player panel and slides the options view over 200 ms with an accelerating curve.
     * expandPlayer runs the same pair with a decelerating curve; closePlayer posts this call 100
     * ms after marking the player hidden.
     */
    public static void collapsePlayer(CallHistoryViewHolder holder) {
        View player = holder.itemPlayer;
        Animation animation = new PanelToggleAnimation(holder, 200);
        animation.setInterpolator(new AccelerateInterpolator());
        player.startAnimation(animation);
        View options = holder.itemOptions;
        Animation optionsAnimation = new ViewSlideAnimation(options, 200);
        optionsAnimation.setInterpolator(new AccelerateInterpolator());
        options.startAnimation(optionsAnimation);
    }

    /**
     * Starts the expand animation class on the item's options view with an accelerating curve, the
     * curve used for every closing motion in this adapter. collapseIfExpanded posts it for the row
     * that was tapped. The item must not be null.
     */
    public static void animateCollapse(CallHistoryLoaderState item) {
        View options = item.getSettings().itemOptions;
        Animation animation = new HistoryItemExpandAnimation(item, 200);
        animation.setInterpolator(new AccelerateInterpolator());
        options.startAnimation(animation);
    }

    /**
     * Form of animateCollapse that accepts null. collapseExpandedItem passes null when the
     * expanded row was off screen, and then nothing animates.
     */
    public static void animateCollapseIfPresent(CallHistoryLoaderState item) {
        if (item != null) {
            View options = item.getSettings().itemOptions;
            Animation animation = new HistoryItemExpandAnimation(item, 200);
            animation.setInterpolator(new AccelerateInterpolator());
            options.startAnimation(animation);
        }
    }

    /**
     * Used by collapseExpandedItemIfVisible, which only calls it with a snapshot it has just
     * built, so no null check is made here.
     */
    public static void animateCollapseVisible(CallHistoryLoaderState item) {
        View options = item.getSettings().itemOptions;
        Animation animation = new HistoryItemExpandAnimation(item, 200);
        animation.setInterpolator(new AccelerateInterpolator());
        options.startAnimation(animation);
    }

    /**
     * Posted by toggleSelection 100 ms after an item is added to the selection. It rebinds the
     * row's selected look and fades the item's frame layout in over 300 ms.
     */
    private void restoreSelectedItem(Context context, int position, CallHistoryLoaderState item) {
        bindSelection(context, position, item.getSettings(), item.getNumber());
        YoYo.with(Techniques.FadeIn).duration(300L).playOn(item.getFrameLayout());
    }

    /**
     * Closes the previously expanded row, if it is given, and opens the new one, both over 200 ms
     * with a decelerating curve. Log entries load and the old row is rebound only after the
     * opening animation ends.
     */
    private void animateExpand(CallHistoryLoaderState previous, CallHistoryLoaderState item, Context context) {
        if (previous != null) {
            View previousOptions = previous.getSettings().itemOptions;
            Animation animation = new HistoryItemExpandAnimation(previous, 200);
            animation.setInterpolator(new DecelerateInterpolator());
            previousOptions.startAnimation(animation);
        }
        View options = item.getSettings().itemOptions;
        // Cleared before the animation starts, so any updateLogs call made with waitForAnimation
        // true is skipped until onAnimationEnd sets the flag again.
        item.getSettings().animationFinished = false;
        Animation animation = new HistoryItemExpandAnimation(item, 200);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation endedAnimation) {
                item.getSettings().animationFinished = true;
                // The nested log list is filled only once the panel is fully open, and only for
                // rows that group more than one call with entries present.
                if (item.getSettings().callCount > 1 && item.getItems() != null) {
                    item.getSettings().updateLogs(context, item.getItems(), false);
                }
                // Rebinding the old row lets bindCallItem draw it collapsed, now that AppSession
                // points at the new item.
                ActiveCall previousItem = previous;
                if (previousItem != null) {
                    notifyItemChanged(previousItem.getPosition());
                }
            }

            @Override
            public void onAnimationRepeat(Animation repeatedAnimation) {}

            @Override
            public void onAnimationStart(Animation startedAnimation) {}
        });
        options.startAnimation(animation);
    }

    /**
     * Animates a log entry inside the expanded row's nested list. When another entry was open,
     * previousHolder closes it first, and then logHolder opens. The offset passed for the opening
     * entry covers any change in player height between the two entries.
     */
    public static void animateLogExpand(CallHistoryAdapter.CallHistoryViewHolder previousHolder, Context context,
                                        CallHistoryLoaderState item, boolean withPlayer, boolean previousHadPlayer,
                                        CallHistoryAdapter.CallHistoryViewHolder logHolder, boolean wasExpanded) {
        if (previousHolder != null) {
            Animation animation = new LogExpandAnimation(context, previousHolder,
                    item.getSettings().itemOptions, item.getSettings().expandedLogsList,
                    false, 0, 200);
            animation.setInterpolator(new DecelerateInterpolator());
            previousHolder.itemHolder.startAnimation(animation);
            float dimension;
            boolean resize;
            int offset;
            // Offset rules: both entries with a player, or neither, give 0 and no resize. Opening
            // with a player after one without gives plus the player height. Opening without a
            // player after one with gives the negative player-height dimension.
            if (withPlayer) {
                if (previousHadPlayer) {
                    resize = false;
                    offset = 0;
                } else {
                    dimension = AppUtils.getDimensionPx(context.getResources(),
                            R.dimen.history_item_options_player_height);
                    resize = true;
                    offset = (int) dimension;
                }
            } else if (!previousHadPlayer) {
                resize = false;
                offset = 0;
            } else {
                dimension = AppUtils.getDimensionPx(context.getResources(),
                        R.dimen.history_item_options_player_height_negative);
                resize = true;
                offset = (int) dimension;
            }
            Animation logAnimation = new LogExpandAnimation(context, logHolder,
                    item.getSettings().itemOptions, item.getSettings().expandedLogsList,
                    resize, offset, 200);
            logAnimation.setInterpolator(new DecelerateInterpolator());
            logHolder.itemHolder.startAnimation(logAnimation);
        } else {
            // No other entry was open, so only this entry toggles, with resize on. It uses an
            // accelerating curve when closing (wasExpanded) and a decelerating one when opening,
            // matching the player animations.
            Animation animation = new LogExpandAnimation(context, logHolder,
                    item.getSettings().itemOptions, item.getSettings().expandedLogsList,
                    true, 0, 200);
            if (wasExpanded) {
                animation.setInterpolator(new AccelerateInterpolator());
            } else {
                animation.setInterpolator(new DecelerateInterpolator());
            }
            logHolder.itemHolder.startAnimation(animation);
        }
    }

    /**
     * Opening counterpart of collapsePlayer: it runs the same panel and slide animations with a
     * decelerating curve. openPlayer posts it 100 ms after marking the player visible.
     */
    public static void expandPlayer(CallHistoryViewHolder holder) {
        View player = holder.itemPlayer;
        Animation animation = new PanelToggleAnimation(holder, 200);
        animation.setInterpolator(new DecelerateInterpolator());
        player.startAnimation(animation);
        View options = holder.itemOptions;
        Animation optionsAnimation = new ViewSlideAnimation(options, 200);
        optionsAnimation.setInterpolator(new DecelerateInterpolator());
        options.startAnimation(optionsAnimation);
    }

    /**
     * Shows or hides the player of one log entry. playerWasVisible is the state before the toggle:
     * true means the player is closing, which gets an accelerating curve.
     */
    public static void animateLogPlayer(Context context, CallHistoryAdapter.CallHistoryViewHolder logHolder, CallHistoryLoaderState item,
                                        boolean playerWasVisible) {
        Animation animation = new ExpandOptionsAnimation(context, logHolder,
                item.getSettings().itemOptions, item.getSettings().expandedLogsList, 200);
        if (playerWasVisible) {
            animation.setInterpolator(new AccelerateInterpolator());
        } else {
            animation.setInterpolator(new DecelerateInterpolator());
        }
        logHolder.itemHolder.startAnimation(animation);
    }

    /**
     * Stores the SIM slot found for a call row. It applies only if the holder still shows the
     * requested position; otherwise the 0 set in onBindViewHolder stays.
     */
    public static void applyContactInfo(CallHistoryViewHolder holder, LookupPositionResult info) {
        if (info.getPosition() == holder.getBindingAdapterPosition()) {
            holder.infoValue = info.getSimSlot();
        }
    }

    /**
     * Same rule for search-result rows: the slot is kept only if the holder's binding position
     * matches the request.
     */
    public static void applySearchContactInfo(CallHistoryViewHolder holder, LookupPositionResult info) {
        if (info.getPosition() == holder.getBindingAdapterPosition()) {
            holder.infoValue = info.getSimSlot();
        }
    }

    // View types: 0 call item, 1 and 3 headers, 2 contact search result
    @Override
    public CallHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Search rows (type 2) always inflate fresh. Call rows (type 0) take a pre-inflated view
        // from viewPool when one is ready and inflate synchronously only when the pool is empty.
        View view;
        if (viewType != 1 && viewType != 3) {
            if (viewType == 2) {
                view = inflater.inflate(R.layout.call_history_item_contacts_search, parent, false);
            } else {
                if (viewPool != null && !viewPool.isEmpty()) {
                    view = viewPool.pop();
                    // Pooled views were inflated with a null parent, so they carry no RecyclerView
                    // layout params. They get MATCH_PARENT by WRAP_CONTENT params here, which
                    // onBindViewHolder later casts to RecyclerView.LayoutParams for its margins.
                    view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                } else {
                    view = inflater.inflate(R.layout.call_history_item, parent, false);
                }
            }
        } else {
            // Header rows (types 1 and 3) are disabled and have no click listener, so tapping them
            // does nothing.
            view = inflater.inflate(R.layout.call_history_header, parent, false);
            view.setEnabled(false);
            view.setOnClickListener(null);
        }
        CallHistoryViewHolder holder = new CallHistoryViewHolder(view, viewType);
        // The view's tag is the holder, so code that only receives the view can get back to the
        // row's state.
        view.setTag(holder);
        return holder;
    }

    /**
     * Loads a recording into the holder and starts a player for it. Order: read the duration, set
     * up the labels and the seek bar, bind the waveform, then create the player. The adapter
     * fields duration, durationText and playingPath are overwritten for the new file.
     */
    public void preparePlayer(CallHistoryViewHolder holder, String path) {
        duration = 0L;
        playingPath = path;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String durationValue = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            try {
                // extractMetadata can return null; parseLong then throws, the error is caught, and
                // duration stays 0.
                duration = Long.parseLong(durationValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            Timber.w(e);
        } finally {
            // The retriever is released in finally, so its native resources are freed even when
            // setDataSource fails.
            try {
                retriever.release();
            } catch (Exception e) {
                Timber.w(e);
            }
        }
        // Example: a duration of 65000 ms gives "01:05". The current time starts at the literal
        // "0:00" until updateProgress first rewrites it.
        String totalText = durationText = formatTime(duration);
        holder.totalTime.setText(totalText);
        holder.currentTime.setText("0:00");
        // The seek bar works in milliseconds, so every progress value passed to setProgress or
        // seekTo below is a playback position.
        holder.recordProgress.setMax((int) duration);
        holder.recordProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only touches by the user seek the player. setProgress calls from updateProgress,
                // forward and rewind report fromUser false, so they do not cause a second seek.
                if (fromUser) {
                    try {
                        holder.recordProgress.setProgress(progress);
                        if (holder.waveformSeekBar.getSample() != null && holder.waveformSeekBar.getSample().length > 0
                                && holder.recordProgress.getMax() > 0) {
                            // The waveform bar takes a percentage. Example: progress 30000 with a
                            // maximum of 120000 gives 25. The check that the maximum is above 0
                            // prevents division by zero when the duration is unknown.
                            int percent = progress * 100 / holder.recordProgress.getMax();
                            holder.waveformSeekBar.setProgress(percent);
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
            public void onStartTrackingTouch(SeekBar bar) {}

            @Override
            public void onStopTrackingTouch(SeekBar bar) {}
        });
        // The waveform is bound before the player is created, and createPlayer releases any
        // earlier player before making the new one.
        bindWaveform(holder, path);
        createPlayer(path);
    }

    /**
     * Ends playback and polling. With clearSamples true, the cached waveform is also dropped, so
     * the next bindWaveform decodes the file again.
     */
    public void stopPlayer(boolean clearSamples) {
        try {
            AudioPlayer player = audioPlayer;
            if (player != null) {
                // The local copy is null-checked, then the field is released and cleared; both
                // runnables see the null on their next tick.
                player.pause();
                audioPlayer.release();
                audioPlayer = null;
            }
            // Removing the callbacks cancels any tick that is already queued instead of waiting
            // for it to see the null player.
            progressHandler.removeCallbacks(progressRunnable);
            positionHandler.removeCallbacks(positionRunnable);
            if (clearSamples) {
                samples = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the player of the nested log adapter inside the expanded row. The cast matches the
     * CallHistoryAdapter that setupExpandedLogs installs. Any failure, for example a missing
     * expanded item, is printed and ignored.
     */
    public void stopLogsPlayer() {
        try {
            if (AppSession.getInstance().getExpandedItem() != null
                    && AppSession.getInstance().getExpandedItem().getSettings().expandedLogsList.getAdapter() != null) {
                ((CallHistoryAdapter) AppSession.getInstance().getExpandedItem().getSettings()
                        .expandedLogsList.getAdapter()).releasePlayer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips 5000 ms ahead, capped at the duration. Example: at 58000 ms in a 60000 ms file, the
     * target 63000 becomes 60000. The seek bar, waveform percentage and time label are set right
     * away rather than waiting for the next poll.
     */
    public void forward(CallHistoryViewHolder holder) {
        AudioPlayer player = audioPlayer;
        if (player != null) {
            int position = player.getCurrentPosition() + 5000;
            int end = (int) duration;
            if (position > end) {
                position = end;
            }
            holder.recordProgress.setProgress(position);
            if (holder.waveformSeekBar.getSample() != null && holder.waveformSeekBar.getSample().length > 0
                    && holder.recordProgress.getMax() > 0) {
                int percent = position * 100 / holder.recordProgress.getMax();
                holder.waveformSeekBar.setProgress(percent);
            }
            audioPlayer.seekTo(position);
            holder.currentTime.setText(formatTime(position));
        }
    }

    /**
     * Switches between pause and play and shows the opposite action. Resuming posts both polling
     * runnables again, because they stop only when audioPlayer is null.
     */
    public void togglePlayPause(CallHistoryViewHolder holder) {
        AudioPlayer player = audioPlayer;
        if (player != null) {
            if (player.isPlaying()) {
                audioPlayer.pause();
                holder.playPauseIcon.setImageResource(R.drawable.history_play2);
                holder.playPauseText.setText(R.string.btn_play);
            } else {
                audioPlayer.start();
                progressHandler.post(progressRunnable);
                positionHandler.post(positionRunnable);
                holder.playPauseIcon.setImageResource(R.drawable.history_pause2);
                holder.playPauseText.setText(R.string.pause);
            }
        }
    }

    /**
     * Skips 5000 ms back, floored at 0. Example: at 3000 ms the target -2000 becomes 0. The UI is
     * then updated the same way as in forward.
     */
    public void rewind(CallHistoryViewHolder holder) {
        AudioPlayer player = audioPlayer;
        if (player != null) {
            int position = player.getCurrentPosition() - 5000;
            if (position < 0) {
                position = 0;
            }
            holder.recordProgress.setProgress(position);
            if (holder.waveformSeekBar.getSample() != null && holder.waveformSeekBar.getSample().length > 0
                    && holder.recordProgress.getMax() > 0) {
                int percent = position * 100 / holder.recordProgress.getMax();
                holder.waveformSeekBar.setProgress(percent);
            }
            audioPlayer.seekTo(position);
            holder.currentTime.setText(formatTime(position));
        }
    }

    // Call types: 1 received, 2 made, 3 missed, 4 voicemail, 5 rejected, 6 blocked
    public final void bindCallTypeIcon(CallHistoryViewHolder holder) {
        // Every type icon and blocked marker is hidden first, because a recycled holder may still
        // show the icons of its previous row; then exactly one icon set is made visible.
        holder.callReceived.setVisibility(View.GONE);
        holder.callMade.setVisibility(View.GONE);
        holder.callMissed.setVisibility(View.GONE);
        holder.callVoicemail.setVisibility(View.GONE);
        holder.callRejected.setVisibility(View.GONE);
        holder.callBlocked.setVisibility(View.GONE);
        holder.blockedImageFrame.setVisibility(View.GONE);
        holder.blockedImageBlacklist.setVisibility(View.GONE);
        holder.blockedImageSpamCall.setVisibility(View.GONE);
        holder.blockedImageUnknownNumber.setVisibility(View.GONE);
        holder.blockedImageInternational.setVisibility(View.GONE);
        holder.blockedImageDoNotDisturb.setVisibility(View.GONE);
        holder.blockedImageGeneral.setVisibility(View.GONE);
        holder.multipleCalls.setVisibility(View.GONE);
        holder.multipleCallsSelected.setVisibility(View.GONE);
        // A row that groups several calls always shows the multiple-calls icon and returns early,
        // so the blocked frame stays hidden even when the calls were blocked.
        if (holder.callCount > 1) {
            showCallTypeIcon(holder.multipleCalls, holder, R.drawable.avatar_back_blue,
                    R.drawable.theme_dark_call_history_toolbar_btn);
            return;
        }
        switch (holder.callType) {
            case 1:
                showCallTypeIcon(holder.callReceived, holder, receivedAvatarBg, receivedLetterBg);
                break;
            case 2:
                showCallTypeIcon(holder.callMade, holder, madeAvatarBg, madeLetterBg);
                break;
            case 3:
                showCallTypeIcon(holder.callMissed, holder, missedAvatarBg, missedLetterBg);
                break;
            case 4:
                showCallTypeIcon(holder.callVoicemail, holder, receivedAvatarBg, receivedLetterBg);
                break;
            case 5:
                showCallTypeIcon(holder.callRejected, holder, R.drawable.avatar_back_call_rejected,
                        R.drawable.call_history_letters_back_bg_call_rejected);
                break;
            case 6:
                {
                    showCallTypeIcon(holder.callBlocked, holder, R.drawable.avatar_back_call_blocked,
                            R.drawable.theme_dark_call_history_letters_back_bg_call_missed);
                    // For blocked calls the call button is hidden and the blocked frame with its
                    // reason icon takes its place.
                    holder.callButton.setVisibility(View.GONE);
                    int reason = holder.blockReason;
                    // Each block reason id selects one icon and label. A reason matching none of
                    // these ids shows the frame with no icon visible.
                    if (reason == CallHistory.BlockReason.BLACKLIST.id) {
                        holder.blockedImageBlacklist.setColorFilter(ContextCompat.getColor(context, R.color.blocked_call_button_title));
                        holder.blockedImageBlacklist.setVisibility(View.VISIBLE);
                        holder.blockedImageText.setText(R.string.block_settings_block_mode_blacklist_title);
                    } else if (reason == CallHistory.BlockReason.SPAMCALL.id) {
                        holder.blockedImageSpamCall.setColorFilter(ContextCompat.getColor(context, R.color.blocked_call_button_title));
                        holder.blockedImageSpamCall.setVisibility(View.VISIBLE);
                        holder.blockedImageText.setText(R.string.spam);
                    } else if (reason == CallHistory.BlockReason.UNKNOWNNR.id) {
                        holder.blockedImageUnknownNumber.setColorFilter(ContextCompat.getColor(context, R.color.blocked_call_button_title));
                        holder.blockedImageUnknownNumber.setVisibility(View.VISIBLE);
                        holder.blockedImageText.setText(R.string.unknown);
                    } else if (reason == CallHistory.BlockReason.INTERNATIONAL.id) {
                        holder.blockedImageInternational.setColorFilter(ContextCompat.getColor(context, R.color.blocked_call_button_title));
                        holder.blockedImageInternational.setVisibility(View.VISIBLE);
                        holder.blockedImageText.setText(R.string.international_short);
                    } else if (reason == CallHistory.BlockReason.DND.id) {
                        holder.blockedImageDoNotDisturb.setColorFilter(ContextCompat.getColor(context, R.color.blocked_call_button_title));
                        holder.blockedImageDoNotDisturb.setVisibility(View.VISIBLE);
                        holder.blockedImageText.setText(R.string.do_not_disturb_short);
                    } else if (reason == CallHistory.BlockReason.NOT_SET.id) {
                        holder.blockedImageGeneral.setColorFilter(ContextCompat.getColor(context, R.color.blocked_call_button_title));
                        holder.blockedImageGeneral.setVisibility(View.VISIBLE);
                        holder.blockedImageText.setText(R.string.button_blocked_title);
                    }
                    holder.blockedImageFrame.setVisibility(View.VISIBLE);
                    break;
                }
            default:
                break;
        }
    }

    public void toggleSelection(Context context, int position, int firstVisible, int lastVisible, CallHistoryLoaderState item) {
        // Tapping an item that is already selected removes it from the selection and stops here.
        if (removeSelection(context, position, item)) {
            return;
        }
        try {
            // The item is added to the shared selection list first, so the loop below finds it
            // among the entries with this position.
            HistoryCache.getInstance().getItems().add(item);
            int size = HistoryCache.getInstance().getItems().size();
            for (int i = 0; i < size; i++) {
                CallHistoryLoaderState selected = HistoryCache.getInstance().getItems().get(i);
                // For each entry at this position that has a container, a restore is posted 100 ms
                // later and the expanded row is collapsed. Selecting a row therefore always closes
                // any open row that is visible.
                if (selected.getPosition() == position && selected.getContainer() != null) {
                    Runnable runnable = createRestoreRunnable(context, position, selected);
                    mainHandler.postDelayed(runnable, 100L);
                    collapseExpandedItem(firstVisible, lastVisible);
                }
            }
        } catch (Exception e) {
            Timber.w(e);
        }
    }

    /**
     * Shows one call-type icon and sets the circle and letter backgrounds that go with it.
     */
    public final void showCallTypeIcon(View view, CallHistoryViewHolder holder, int avatarBg, int lettersBg) {
        view.setVisibility(View.VISIBLE);
        holder.callLogTypeCircle.setBackgroundResource(avatarBg);
        holder.lettersBack.setBackgroundResource(lettersBg);
    }

    /**
     * Lays out a call row as expanded or collapsed and, when collapsed, as selected or normal.
     * Theme colours are applied on every bind, so a recycled or pooled view always takes the
     * adapter's current values.
     */
    public final void bindCallItem(Context context, int position, CallHistoryViewHolder holder, String number) {
        try {
            holder.avatarLineTop.setDividerColor(primaryTextColor);
            holder.avatarLineTop2.setDividerColor(primaryTextColor);
            holder.avatarLineBottom.setDividerColor(primaryTextColor);
            holder.avatarLineBottom2.setDividerColor(primaryTextColor);
            holder.callLayoutExpandedIcon.setColorFilter(ContextCompat.getColor(context, R.color.call_history_options_call_icon2));
            holder.playerCloseIcon.setColorFilter(ContextCompat.getColor(context, R.color.call_history_call_received_icon));
            holder.playButton.setBackgroundResource(toolbarBtnBg);
            holder.playButtonIcon.setColorFilter(playIconColor);
            holder.callButton.setBackgroundResource(toolbarBtnBg);
            holder.callButtonIcon.setColorFilter(callIconColor);
            holder.blockedImageFrame.setBackgroundResource(blockedBtnBg);
            holder.itemPlayer.setBackgroundResource(optionsPlayerBg);
            holder.recordingOptions.setBackgroundResource(optionsRecordingBg);
            // Only rows grouping more than one call show the nested log list, in the expanded-logs
            // background.
            if (holder.callCount > 1) {
                holder.expandedLogsList.setBackgroundResource(expandedLogsBg);
                holder.expandedLogsList.setVisibility(View.VISIBLE);
            } else {
                holder.expandedLogsList.setVisibility(View.GONE);
            }
            bindCallTypeIcon(holder);
            // isExpanded compares this position with the one stored in AppSession; that stored
            // state, not the holder, decides the layout.
            boolean expanded = isExpanded(position);
            if (expanded) {
                // The session's expanded item is pointed at this holder. updateProgress,
                // updatePlayPauseButton and the log animations then reach the view that now shows
                // the row, even after recycling.
                AppSession.getInstance().getExpandedItem().setSettings(holder);
                boolean blocked = AppSession.getInstance().getExpandedItem().isBlocked();
                holder.bindButtons(true, holder.hasRecording, holder.callType, holder.callCount);
                boolean playerVisible = AppSession.getInstance().getExpandedItem().isPlayerVisible();
                // The recording strip appears only for a single call with a recording. Inside it,
                // the player panel is visible only if the session records it as open.
                if (holder.callCount == 1 && holder.hasRecording) {
                    holder.recordingOptions.setVisibility(View.VISIBLE);
                    holder.showPlayerButtons(playerVisible);
                    holder.itemPlayer.setVisibility(playerVisible ? View.VISIBLE : View.GONE);
                    // An open player is restored from the adapter fields (durationText, duration,
                    // playingPath and currentPosition), not from the file, so rebinding keeps the
                    // player's current state.
                    if (playerVisible) {
                        holder.totalTime.setText(durationText);
                        holder.recordProgress.setMax((int) duration);
                        // This is the same user-only seek listener as in preparePlayer, attached
                        // again because this holder may not be the one preparePlayer configured.
                        holder.recordProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                                if (fromUser) {
                                    try {
                                        holder.recordProgress.setProgress(progress);
                                        if (holder.waveformSeekBar.getSample() != null
                                                && holder.waveformSeekBar.getSample().length > 0
                                                && holder.recordProgress.getMax() > 0) {
                                            int percent = progress * 100 / holder.recordProgress.getMax();
                                            holder.waveformSeekBar.setProgress(percent);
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
                            public void onStartTrackingTouch(SeekBar bar) {}

                            @Override
                            public void onStopTrackingTouch(SeekBar bar) {}
                        });
                        bindWaveform(holder, playingPath);
                        updatePlayPauseButton();
                        holder.currentTime.setText(formatTime(currentPosition));
                    }
                } else {
                    holder.recordingOptions.setVisibility(View.GONE);
                    holder.itemPlayer.setVisibility(View.GONE);
                }
                // The expanded layout hides the selection check, the avatar divider lines and the
                // selection delimiters that the collapsed layout may have shown.
                holder.itemOptions.setVisibility(View.VISIBLE);
                holder.bindExpandedBackground(holder.callType, holder.hasRecording, holder.callCount);
                holder.checkHolder.setVisibility(View.GONE);
                holder.avatarLineTop.setVisibility(View.GONE);
                holder.avatarLineTop2.setVisibility(View.GONE);
                holder.avatarLineBottom.setVisibility(View.GONE);
                holder.avatarLineBottom2.setVisibility(View.GONE);
                holder.selectDelimiterTop.setVisibility(View.GONE);
                holder.selectDelimiterBottom.setVisibility(View.GONE);
                holder.multipleCallsSelected.setVisibility(View.GONE);
                // A theme id above 0 shows the "change theme" action; a null or non-positive id
                // shows "set theme".
                holder.bindThemeButton(AppSession.getInstance().getExpandedItem().getThemeId() != null
                        && AppSession.getInstance().getExpandedItem().getThemeId().intValue() > 0);
                holder.bindBlockButton(blocked);
                holder.lettersBack.setVisibility(View.GONE);
                holder.multipleCallsWithoutAvatarBg.setVisibility(View.GONE);
                holder.avatarImage.setImageDrawable(null);
                holder.applyBlockedState(context, blocked, true);
                String formattedNumber = PhoneNumberHelper.stripNonDialChars(number);
                String e164Number = PhoneNumberHelper.formatNumberE164(CallMasterApp.getAppContext(), formattedNumber);
                // The avatar is cleared and then reloaded asynchronously from the stripped and
                // E.164 forms of the number. The true flag marks the expanded case, while
                // bindSelection passes false.
                new ContactIconLoader(context, holder, position, number, e164Number, true)
                        .execute(new String[]{null, null});
                if (holder.callCount > 1) {
                    holder.updateLogs(context, AppSession.getInstance().getExpandedItem().getItems(), false);
                }
            } else {
                // Collapsed rows hide the options and player panels. A single call with a
                // recording keeps its recording strip with the player buttons off, and
                // bindSelection then decides between the selected and normal look.
                holder.bindButtons(false, holder.hasRecording, holder.callType, holder.callCount);
                holder.itemOptions.setVisibility(View.GONE);
                holder.itemPlayer.setVisibility(View.GONE);
                if (holder.callCount == 1 && holder.hasRecording) {
                    holder.recordingOptions.setVisibility(View.VISIBLE);
                    holder.showPlayerButtons(false);
                } else {
                    holder.recordingOptions.setVisibility(View.GONE);
                }
                bindSelection(context, position, holder, number);
            }
            // Sizes the options panel last, after the visibility choices above, because its height
            // depends on the expanded state, the call count and whether the player is visible.
            holder.updateOptionsLayout(context, expanded);
        } catch (Exception e) {
            Timber.w(e);
        }
    }

    public final void bindSearchItem(Context context, int position, LinearLayout layout, CallHistoryViewHolder holder,
                                     String number) {
        // Lays out a contact search row. The block state is reset to unblocked colours first and
        // set again only in the expanded branch.
        try {
            boolean expanded = isExpanded(position);
            holder.avatarBlockedBg.setVisibility(View.GONE);
            holder.avatarBlockedImage.setVisibility(View.GONE);
            holder.blockedContactButton.setVisibility(View.GONE);
            holder.callLayoutExpanded.setVisibility(View.GONE);
            holder.callButton.setVisibility(View.GONE);
            holder.nameText.setTextColor(primaryTextColor);
            holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
            holder.numberText.setTextColor(secondaryTextColor);
            TextView numberView = holder.numberText;
            // Removes strike-through left from an earlier bind. Here only the expanded branch
            // calls applyBlockedState, which strikes the number through again when it is blocked.
            numberView.setPaintFlags(numberView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            holder.blockedContactButton.setBackgroundResource(selectableItemBg);
            holder.blockedContactSubtitle.setTextColor(primaryTextColor);
            holder.callButton.setBackgroundResource(toolbarBtnBg);
            holder.callButtonIcon.setColorFilter(callIconColor);
            if (expanded) {
                // The expanded branch gives the options panel its full height with zero margins,
                // and the block and theme actions show the state stored in AppSession.
                ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) AppUtils.getDimensionPx(context.getResources(), R.dimen.contact_list_item_options_height));
                params.setMargins(0, 0, 0, 0);
                layout.setLayoutParams(params);
                boolean blocked = AppSession.getInstance().getExpandedItem().isBlocked();
                layout.setVisibility(View.VISIBLE);
                holder.callLayoutExpanded.setVisibility(View.VISIBLE);
                holder.applyBlockedState(context, blocked, true);
                holder.bindSearchBlockState(blocked);
                holder.bindThemeButton(AppSession.getInstance().getExpandedItem().getThemeId() != null
                        && AppSession.getInstance().getExpandedItem().getThemeId().intValue() > 0);
            } else {
                // The collapsed branch starts an asynchronous block-status check. A negative
                // bottom margin as tall as the panel gives the hidden options no net height in the
                // row.
                new BlockStatusTask(context, holder, position).execute(new String[]{number});
                holder.itemHolder.setBackgroundResource(selectableItemBg);
                layout.setVisibility(View.GONE);
                ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) AppUtils.getDimensionPx(context.getResources(), R.dimen.contact_list_item_options_height));
                params.setMargins(0, 0, 0,
                        (int) AppUtils.getDimensionPx(context.getResources(),
                                R.dimen.contact_list_item_options_height_negative));
                layout.setLayoutParams(params);
            }
        } catch (Exception e) {
            Timber.w(e);
        }
    }

    /**
     * Makes the maps action visible and stores the place name and id on the holder, where the
     * click listener can read them.
     */
    public final void showPlace(CallHistoryViewHolder holder, String placeName, String placeId) {
        holder.mapsLayout.setVisibility(View.VISIBLE);
        holder.placeName = placeName;
        holder.placeId = placeId;
    }

    /**
     * Highlights the first case-insensitive match of the search text in the name. Example: name
     * "Anna" with search "nn" gives start 1, so the span covers characters 1 to 3.
     */
    public final void setHighlightedName(String name, CallHistoryViewHolder holder) {
        int start = indexOfSearchText(name);
        if (start == -1) {
            holder.nameText.setText(name);
        } else {
            try {
                SpannableString highlighted = new SpannableString(name);
                // The index comes from a lowercased copy of the name, and lowercasing can change
                // the length of some characters. A span that falls outside the original name is
                // caught, and the plain name is shown.
                highlighted.setSpan(contactsHighlightSpan, start, searchText.length() + start, 0);
                holder.nameText.setText(highlighted);
            } catch (IndexOutOfBoundsException e) {
                Timber.w(e);
                holder.nameText.setText(name);
            }
        }
    }

    /**
     * Builds the line under the name from the phone type label and the call time. Failures are
     * logged and leave the line as it was.
     */
    public final void bindTypeLabelAndDate(Context context, Resources resources, int type, String label, long date,
                                           CallHistoryViewHolder holder) {
        try {
            String typeLabel = "";
            // Type 0 with no custom label, or any type whose label resolves to empty, is shown as
            // "unsaved".
            if (type == 0 && TextUtils.isEmpty(label)) {
                typeLabel = context.getString(R.string.unsaved);
            } else {
                CharSequence phoneTypeLabel = ContactsContract.CommonDataKinds.Phone.getTypeLabel(resources, type, label);
                if (!TextUtils.isEmpty(phoneTypeLabel)) {
                    typeLabel = phoneTypeLabel.toString();
                }
            }
            if (TextUtils.isEmpty(typeLabel)) {
                typeLabel = context.getString(R.string.unsaved);
            }
            String language = LocaleUtil.currentLanguage();
            // Example: for "de" the text is just the label and the time; for "fr" the "at" word is
            // added only when the sw360dp boolean is true; for "en" it is always added.
            boolean wideScreen = resources.getBoolean(R.bool.sw360dp);
            // Some languages leave out the "at" word, others only on narrow screens
            String text = (!language.equalsIgnoreCase("tr") && !language.equalsIgnoreCase("de")
                    && (!language.equalsIgnoreCase("es") || wideScreen)
                    && (!language.equalsIgnoreCase("fr") || wideScreen) && (!language.equalsIgnoreCase("it") || wideScreen)
                    && (!language.equalsIgnoreCase("ko") || wideScreen) && (!language.equalsIgnoreCase("ms") || wideScreen)
                    && (!language.equalsIgnoreCase("nl") || wideScreen) && (!language.equalsIgnoreCase("pt") || wideScreen)
                    && (!language.equalsIgnoreCase("ru") || wideScreen)
                    ? typeLabel + " " + context.getString(R.string.at) : typeLabel)
                    + " " + DateUtils.formatDateTime(context, date, DateUtils.FORMAT_SHOW_TIME);
            holder.typeLabelAndDate.setText(text);
        } catch (Exception e) {
            Timber.w(e);
        }
    }

    /**
     * Chooses between the selected and normal look, based on whether HistoryCache holds this
     * position. The result is also saved in holder.isSelected.
     */
    public final void bindSelection(Context context, int position, CallHistoryViewHolder holder, String number) {
        try {
            holder.isSelected = isSelected(position);
            if (holder.isSelected) {
                // Selected rows get a blue background, white text and icons, the check mark and
                // the selection delimiters, and they hide the avatar circle and the action
                // buttons.
                holder.itemHolder.setBackgroundColor(ContextCompat.getColor(context, R.color.call_history_blue));
                holder.applyBlockedState(context, false, false);
                holder.applySelectedColors(holder.callType, holder.callCount);
                holder.bindSelectionButtons(true, holder.hasRecording, holder.callType, holder.callCount);
                holder.checkHolder.setVisibility(View.VISIBLE);
                holder.avatarLineTop.setVisibility(View.GONE);
                holder.avatarLineTop2.setVisibility(View.GONE);
                holder.avatarLineBottom.setVisibility(View.GONE);
                holder.avatarLineBottom2.setVisibility(View.GONE);
                holder.lettersBack.setVisibility(View.GONE);
                holder.multipleCallsWithoutAvatarBg.setVisibility(View.GONE);
                holder.callLayoutExpanded.setVisibility(View.GONE);
                holder.selectDelimiterTop.setVisibility(View.VISIBLE);
                holder.selectDelimiterBottom.setVisibility(View.VISIBLE);
                holder.callLogTypeCircle.setVisibility(View.GONE);
            } else {
                // Normal rows restore the theme colours and avatar lines. The avatar is cleared
                // and then reloaded asynchronously, so a recycled view does not keep the previous
                // row's photo.
                holder.itemHolder.setBackgroundResource(selectableItemBg);
                holder.applyNormalColors(context, holder.callType, holder.callCount, primaryTextColor,
                        secondaryTextColor, receivedIconColor, madeIconColor, missedIconColor);
                holder.bindSelectionButtons(false, holder.hasRecording, holder.callType, holder.callCount);
                holder.checkHolder.setVisibility(View.GONE);
                holder.avatarLineTop2.setVisibility(View.GONE);
                holder.avatarLineTop.setVisibility(View.VISIBLE);
                holder.avatarLineBottom2.setVisibility(View.GONE);
                holder.avatarLineBottom.setVisibility(View.VISIBLE);
                holder.selectDelimiterTop.setVisibility(View.GONE);
                holder.selectDelimiterBottom.setVisibility(View.GONE);
                holder.callLogTypeCircle.setVisibility(View.VISIBLE);
                holder.lettersBack.setVisibility(View.GONE);
                holder.multipleCallsWithoutAvatarBg.setVisibility(View.GONE);
                holder.avatarImage.setImageDrawable(null);
                String formattedNumber = PhoneNumberHelper.stripNonDialChars(number);
                String e164Number = PhoneNumberHelper.formatNumberE164(CallMasterApp.getAppContext(), formattedNumber);
                new ContactIconLoader(context, holder, position, number, e164Number, false)
                        .execute(new String[]{null, null});
            }
        } catch (Exception e) {
            // On failure, the position, the holder's view and the selection list size are sent to
            // the crash reporter; a failure while logging is ignored.
            try {
                int size = HistoryCache.getInstance().getItems().size();
                CrashReporter.log("position: " + position + ", itemHolder: " + holder.itemHolder + ", listsize: " + size);
            } catch (Exception ignored) {}
            Timber.w(e);
        }
    }

    /**
     * Reads theme colours from AppSettings and picks light or dark drawables. The static fields
     * set here apply to all holders, and already bound rows change only when they are rebound.
     */
    public void loadThemeColors(Context context) {
        primaryTextColor = AppSettings.getSurfaceColor(context);
        secondaryTextColor = AppSettings.getOverlayTextColor(context);
        receivedIconColor = AppSettings.getCallReceivedIconColor(context);
        madeIconColor = AppSettings.getCallHistoryBlueColor(context);
        missedIconColor = AppSettings.getCallMissedIconColor(context);
        playIconColor = AppSettings.getSecondaryReceivedIconColor(context);
        callIconColor = AppSettings.getLinkColor(context);
        int themeMode = AppSettings.getThemeMode(context);
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // Light theme unless dark is chosen, or the system setting is followed and night mode is on
        if (themeMode != 1 && (themeMode != 0 || nightMode != Configuration.UI_MODE_NIGHT_YES)) {
            // Example: themeMode 0 with the system in night mode selects the dark set; themeMode 0
            // in day mode, or any mode other than 0 and 1, selects the light set.
            selectableItemBg = R.drawable.selectable_item_bg;
            receivedAvatarBg = R.drawable.avatar_back_blue;
            madeAvatarBg = R.drawable.theme_light_avatar_back_call_made;
            missedAvatarBg = R.drawable.theme_light_avatar_back_call_missed;
            receivedLetterBg = R.drawable.theme_dark_call_history_toolbar_btn;
            madeLetterBg = R.drawable.theme_light_call_history_letters_back_bg_call_made;
            missedLetterBg = R.drawable.theme_light_call_history_letters_back_bg_call_missed;
            toolbarBtnBg = R.drawable.theme_dark_call_history_toolbar_btn_bg;
            blockedBtnBg = R.drawable.theme_light_call_history_btn_blocked;
            expandedBgRes = R.drawable.theme_light_call_history_expanded_bg;
            optionsActionsBgRes = R.drawable.theme_light_call_history_options_actions_bg;
            optionsActionsBg2Res = R.drawable.theme_light_call_history_options_actions_bg2;
            optionsActionsBg3Res = R.drawable.theme_light_call_history_options_actions_bg3;
            optionsLineBgRes = R.drawable.theme_light_call_history_options_actions_line_bg;
            expandedLogsBg = R.drawable.theme_light_call_history_expanded_logs_bg;
            optionsPlayerBg = R.drawable.theme_light_call_history_options_player_bg;
            optionsRecordingBg = R.drawable.theme_light_call_history_options_recording_bg;
        } else {
            selectableItemBg = R.drawable.selectable_item_bg_transparent;
            receivedAvatarBg = R.drawable.theme_dark_avatar_back_call_received;
            madeAvatarBg = R.drawable.avatar_back_blue;
            missedAvatarBg = R.drawable.theme_dark_avatar_back_call_missed;
            receivedLetterBg = R.drawable.theme_dark_call_history_letters_back_bg_call_received;
            madeLetterBg = R.drawable.theme_dark_call_history_toolbar_btn;
            missedLetterBg = R.drawable.theme_dark_call_history_letters_back_bg_call_missed;
            toolbarBtnBg = R.drawable.call_history_btn_white_bg;
            blockedBtnBg = R.drawable.theme_dark_call_history_btn_blocked;
            expandedBgRes = R.drawable.theme_dark_call_history_expanded_bg;
            optionsActionsBgRes = R.drawable.theme_dark_call_history_options_actions_bg;
            optionsActionsBg2Res = R.drawable.theme_dark_call_history_options_actions_bg2;
            optionsActionsBg3Res = R.drawable.theme_dark_call_history_options_actions_bg3;
            optionsLineBgRes = R.drawable.theme_dark_call_history_options_actions_line_bg;
            expandedLogsBg = R.drawable.theme_dark_call_history_expanded_logs_bg;
            optionsPlayerBg = R.drawable.theme_dark_call_history_options_player_bg;
            optionsRecordingBg = R.drawable.theme_dark_call_history_options_recording_bg;
        }
    }

    /**
     * Fills viewPool to 20 call-row views. Example: with 5 views pooled, 15 inflations are queued.
     * The application context is used if the adapter has none.
     */
    public void preInflateViews() {
        if (viewPool != null && viewPool.size() < 20) {
            Context inflateContext = context;
            if (inflateContext == null) {
                inflateContext = CallMasterApp.getAppContext();
            }
            if (inflateContext != null) {
                int count = 20 - viewPool.size();
                // AsyncLayoutInflater inflates off the main thread and delivers each view through
                // its callback on the main thread, where onViewInflated pushes it onto the pool.
                AsyncLayoutInflater asyncInflater = new AsyncLayoutInflater(inflateContext);
                for (int i = 0; i < count; i++) {
                    asyncInflater.inflate(R.layout.call_history_item, null,
                            (view, resId, parent) -> onViewInflated(view, resId, parent));
                }
            }
        }
    }

    /**
     * Keeps at most one player: any existing player is released before a new one is made for the
     * path, with this adapter as its listener. If construction throws, audioPlayer stays null and
     * the play, seek and skip controls do nothing.
     */
    public final void createPlayer(String path) {
        try {
            if (audioPlayer != null) {
                Timber.i("CallPlayer onCreate called with aplayer already allocated, destroying old one.");
                audioPlayer.release();
                audioPlayer = null;
            }
            Timber.i("CallPlayer onCreate with data: %s", path);
            audioPlayer = new AudioPlayer(path, this);
        } catch (Exception e) {
            Timber.e(e, "CallPlayer onCreate failed while creating AudioPlayerControl");
        }
    }

    /**
     * Pads to two digits: 0 gives "00", 7 gives "07", and 12 gives "12".
     */
    public final String twoDigits(int value) {
        if (value == 0) {
            return "00";
        }
        if (value / 10 == 0) {
            return "0" + value;
        }
        return String.valueOf(value);
    }

    /**
     * If the position is selected, removes the first selection entry for it, rebinds the row as
     * unselected and returns true; otherwise returns false. The loop returns right after removing,
     * so index shifts in the list never matter.
     */
    public final boolean removeSelection(Context context, int position, CallHistoryLoaderState item) {
        try {
            int size = HistoryCache.getInstance().getItems().size();
            for (int i = 0; i < size; i++) {
                if (HistoryCache.getInstance().getItems().get(i).getPosition() == position) {
                    HistoryCache.getInstance().getItems().remove(i);
                    bindSelection(context, position, item.getSettings(), item.getNumber());
                    return true;
                }
            }
        } catch (Exception e) {
            Timber.w(e);
        }
        return false;
    }

    /**
     * Order: the session flag goes false first, playback and polling stop at once, and the panel
     * animation runs 100 ms later. The cached waveform is kept, so reopening the same row needs no
     * new decode.
     */
    public void closePlayer(CallHistoryViewHolder holder) {
        AppSession.getInstance().getExpandedItem().setPlayerVisible(false);
        mainHandler.postDelayed(() -> collapsePlayer(holder), 100L);
        stopPlayer(false);
    }

    /**
     * Shows pause while the player runs and play otherwise, on the expanded item's holder. It is
     * called from playback callbacks and from bindCallItem when the player is open.
     */
    public final void updatePlayPauseButton() {
        CallHistoryLoaderState item = AppSession.getInstance().getExpandedItem();
        if (item != null) {
            if (audioPlayer.isPlaying()) {
                item.getSettings().playPauseIcon.setImageResource(R.drawable.history_pause2);
                item.getSettings().playPauseText.setText(R.string.pause);
            } else {
                item.getSettings().playPauseIcon.setImageResource(R.drawable.history_play2);
                item.getSettings().playPauseText.setText(R.string.btn_play);
            }
        }
    }

    /**
     * If the tapped position is the expanded one, playback and the nested log player are stopped,
     * the session is cleared, and the collapse animation is posted 100 ms later; it returns true.
     * Any other position returns false and changes nothing.
     */
    public final boolean collapseIfExpanded(int position, CallHistoryLoaderState item) {
        try {
            CallHistoryLoaderState expandedItem = AppSession.getInstance().getExpandedItem();
            if (expandedItem != null && expandedItem.getPosition() == position) {
                if (expandedItem.isPlayerVisible()) {
                    stopPlayer(false);
                }
                stopLogsPlayer();
                // The session is cleared before the posted animation runs, so any rebind in
                // between draws the row collapsed.
                AppSession.getInstance().setExpandedItem(null);
                mainHandler.postDelayed(() -> animateCollapse(item), 100L);
                return true;
            }
        } catch (Exception e) {
            Timber.w(e);
        }
        return false;
    }

    /**
     * Moves the expanded row's seek bar and waveform to progress, given in milliseconds. A missing
     * holder or seek bar is reported to the crash reporter and skipped instead of throwing.
     */
    public final void updateProgress(int progress) {
        CallHistoryLoaderState item = AppSession.getInstance().getExpandedItem();
        if (item != null) {
            if (item.getSettings() == null) {
                CrashReporter.recordException(new NullPointerException("expandedItem.getSettings() is null"));
                return;
            }
            if (item.getSettings().recordProgress == null) {
                CrashReporter.recordException(
                        new NullPointerException("expandedItem.getSettings().recordProgress is null"));
                return;
            }
            item.getSettings().recordProgress.setProgress(progress);
            if (item.getSettings().waveformSeekBar.getSample() != null
                    && item.getSettings().waveformSeekBar.getSample().length > 0) {
                // Progress 0, as sent by onCompletion, gives the waveform -1, and for that value
                // the label is reset and lastSeconds set to 0 below.
                if (progress == 0) {
                    item.getSettings().waveformSeekBar.setProgress(-1);
                } else if (item.getSettings().recordProgress.getMax() > 0) {
                    int percent = progress * 100 / item.getSettings().recordProgress.getMax();
                    item.getSettings().waveformSeekBar.setProgress(percent);
                }
            }
            if (progress == 0) {
                item.getSettings().currentTime.setText(formatTime(progress));
                lastSeconds = 0;
                return;
            }
            // Refresh the time label only once per second
            if (currentSeconds != lastSeconds) {
                // Example: while currentSeconds stays at 4, only the first frame with lastSeconds
                // 3 rewrites the label; the other frames in that second change only the bars.
                item.getSettings().currentTime.setText(formatTime(progress));
                lastSeconds = currentSeconds;
            }
        }
    }

    /**
     * Collapses whatever row is expanded. A copy is animated only if that row lies between
     * firstVisible and lastVisible; otherwise the session is cleared and animateCollapseIfPresent
     * receives null.
     */
    public final void collapseExpandedItem(int firstVisible, int lastVisible) {
        Timber.d("collapseExpandedItem - firstVisiblePosition: %d, lastVisiblePosition: %d", firstVisible, lastVisible);
        CallHistoryLoaderState collapsed;
        if (AppSession.getInstance().getExpandedItem() != null
                && AppSession.getInstance().getExpandedItem().getPosition() >= firstVisible
                && AppSession.getInstance().getExpandedItem().getPosition() <= lastVisible) {
            // The copy keeps the data, holder and number, because the session's reference is
            // cleared before the posted animation runs.
            collapsed = new CallHistoryLoaderState();
            collapsed.setData(AppSession.getInstance().getExpandedItem().getData());
            collapsed.setSettings(AppSession.getInstance().getExpandedItem().getSettings());
            collapsed.setNumber(AppSession.getInstance().getExpandedItem().getNumber());
        } else {
            collapsed = null;
        }
        if (AppSession.getInstance().getExpandedItem() != null && AppSession.getInstance().getExpandedItem().isPlayerVisible()) {
            stopPlayer(false);
        }
        stopLogsPlayer();
        AppSession.getInstance().setExpandedItem(null);
        CallHistoryLoaderState collapsedItem = collapsed;
        mainHandler.postDelayed(() -> animateCollapseIfPresent(collapsedItem), 100L);
    }

    /**
     * Shows the waveform for the holder's row: cached samples when this row is the one last
     * decoded, otherwise a fresh background decode.
     */
    public final void bindWaveform(CallHistoryViewHolder holder, String path) {
        // The waveform bar is display only; seeking goes through recordProgress, which mirrors its
        // position onto the bar as a percentage.
        holder.waveformSeekBar.setEnabled(false);
        int[] loadedSamples = samples;
        Timber.d("holder.position: %d, waveformCurrentPosition: %d, samples: %s", holder.itemPosition, playingPosition,
                loadedSamples != null ? Integer.valueOf(loadedSamples.length) : "null");
        // A cache hit needs this row to equal playingPosition and non-empty samples. Example:
        // rebinding row 7 after row 7's waveform was shown returns at once.
        if (holder.itemPosition == playingPosition) {
            int[] currentSamples = samples;
            if (currentSamples != null && currentSamples.length > 0) {
                holder.waveformSeekBar.setSample(currentSamples);
                return;
            }
        }
        loadWaveform(holder, path);
    }

    public boolean collapseExpandedItemIfVisible(int firstVisible, int lastVisible) {
        Timber.d("collapseExpandedItemIfVisible - firstVisiblePosition: %d, lastVisiblePosition: %d", firstVisible,
                lastVisible);
        if (AppSession.getInstance().getExpandedItem() != null
                && AppSession.getInstance().getExpandedItem().getPosition() >= firstVisible
                && AppSession.getInstance().getExpandedItem().getPosition() <= lastVisible) {
            CallHistoryLoaderState collapsed = new CallHistoryLoaderState();
            collapsed.setData(AppSession.getInstance().getExpandedItem().getData());
            collapsed.setSettings(AppSession.getInstance().getExpandedItem().getSettings());
            collapsed.setNumber(AppSession.getInstance().getExpandedItem().getNumber());
            if (AppSession.getInstance().getExpandedItem().isPlayerVisible()) {
                stopPlayer(false);
            }
            stopLogsPlayer();
            AppSession.getInstance().setExpandedItem(null);
            mainHandler.postDelayed(() -> animateCollapseVisible(collapsed), 100L);
            return true;
        }
        return false;
    }

    /**
     * Decoding runs on a plain thread into local copies; the shared samples field is set on the
     * main thread. Only showSamples, posted to mainHandler, touches views. INVISIBLE keeps the bar's space in
     * the layout until the samples fade in.
     */
    public final void loadWaveform(CallHistoryViewHolder holder, String path) {
        holder.waveformSeekBar.setVisibility(View.INVISIBLE);
        // The cursor position is captured now, so the result can be checked against the holder's
        // position when the decode finishes.
        final int position = holder.itemPosition;
        new Thread() {
            // Called on the main thread with the decoded samples. Null or empty samples are
            // reported to the crash reporter, and the bar stays invisible. On success the bar
            // fades in over 300 ms, and its row becomes playingPosition.
            private void showSamples(CallHistoryViewHolder target) {
                if (samples == null) {
                    CrashReporter.recordException(new NullPointerException("Samples array is null"));
                    return;
                }
                if (samples.length <= 0) {
                    CrashReporter.recordException(
                            new RuntimeException("Samples array length is <= 0; length: " + samples.length));
                    return;
                }
                target.waveformSeekBar.setSample(samples);
                target.waveformSeekBar.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).duration(300L).playOn(target.waveformSeekBar);
                playingPosition = target.itemPosition;
            }

            @Override
            public void run() {
                SoundFile loader = null;
                try {
                    // If the file cannot be opened or decoded, nothing is posted and the bar stays
                    // INVISIBLE.
                    loader = SoundFile.create(path, null);
                } catch (Exception e) {
                    Timber.e(e, "Error while loading sound file");
                }
                if (loader != null) {
                    int[] loaded = null;
                    try {
                        int[] frameGains = loader.getSamples();
                        int frameCount = loader.getNumSamples();
                        loaded = new int[frameCount];
                        // Only the first getNumSamples() gains are copied, so the copy's length
                        // equals the frame count.
                        System.arraycopy(frameGains, 0, loaded, 0, frameCount);
                    } catch (Exception e) {
                        Timber.w(e);
                    }
                    // result is null when copying the gains failed. showSamples then reports the
                    // null and returns, leaving samples null.
                    int[] result = loaded;
                    mainHandler.post(() -> {
                        // The holder has been rebound to another row during the decode, so the
                        // result is dropped and the cached samples stay unchanged.
                        if (holder.itemPosition != position) {
                            return;
                        }
                        samples = result;
                        showSamples(holder);
                    });
                }
            }
        }.start();
    }

    /**
     * Empties the shared selection list and rebinds every row, so all rows return to the normal
     * look.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void clearSelection() {
        HistoryCache.getInstance().getItems().clear();
        notifyDataSetChanged();
    }

    /**
     * Expands a row, optionally with its player open. It returns false when the row was already
     * expanded, since it is then collapsed instead, or when setup throws before the session is
     * updated.
     */
    public boolean expandItem(Context context, int position, int firstVisible, int lastVisible, CallHistoryLoaderState item,
                              boolean withPlayer) {
        Timber.d("expandItem - position: %d", position);
        if (collapseIfExpanded(position, item)) {
            return false;
        }
        try {
            Timber.d("expandItem - firstVisiblePosition: %d, lastVisiblePosition: %d", firstVisible, lastVisible);
            CallHistoryLoaderState previous;
            // The previous row is copied with its position only when it is visible, because
            // animateExpand needs the position for notifyItemChanged and has nothing to animate
            // for an off-screen row.
            if (AppSession.getInstance().getExpandedItem() != null
                    && AppSession.getInstance().getExpandedItem().getPosition() >= firstVisible
                    && AppSession.getInstance().getExpandedItem().getPosition() <= lastVisible) {
                Timber.d("Previous Item: %s, position: %d",
                        AppSession.getInstance().getExpandedItem().getSettings().nameText.getText(),
                        AppSession.getInstance().getExpandedItem().getPosition());
                previous = new CallHistoryLoaderState();
                previous.setData(AppSession.getInstance().getExpandedItem().getData());
                previous.setSettings(AppSession.getInstance().getExpandedItem().getSettings());
                previous.setNumber(AppSession.getInstance().getExpandedItem().getNumber());
                previous.setPosition(AppSession.getInstance().getExpandedItem().getPosition());
            } else {
                previous = null;
            }
            if (AppSession.getInstance().getExpandedItem() != null
                    && AppSession.getInstance().getExpandedItem().isPlayerVisible()) {
                // stopPlayer clears the cached samples only when the new row opens with a player,
                // so bindWaveform decodes the new recording instead of reusing samples cached for
                // playingPosition.
                stopPlayer(withPlayer);
            }
            try {
                AppSession.getInstance().setExpandedItem(item);
                // The disabled block and theme layouts are shown until bindCallItem reaches
                // bindBlockButton and bindThemeButton for this row, which hide them again.
                item.getSettings().blockUnblockLayout.setVisibility(View.GONE);
                item.getSettings().blockUnblockLayoutDisabled.setVisibility(View.VISIBLE);
                item.getSettings().themeLayout.setVisibility(View.GONE);
                item.getSettings().themeLayoutDisabled.setVisibility(View.VISIBLE);
                // With a player, the options and player layout params get their with-player sizes
                // before the animation starts, and the player is made visible.
                if (withPlayer) {
                    LinearLayout.LayoutParams layoutParams =
                            (LinearLayout.LayoutParams) item.getSettings().itemOptions.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = (int) AppUtils.getDimensionPx(context.getResources(),
                            R.dimen.history_item_options_with_player_height);
                    int bottomMargin = (int) AppUtils.getDimensionPx(context.getResources(),
                            R.dimen.history_item_options_with_player_height_negative);
                    layoutParams.setMargins(layoutParams.getMarginStart(), 0, 0, bottomMargin);
                    item.getSettings().itemOptions.setLayoutParams(layoutParams);
                    LinearLayout.LayoutParams playerParams =
                            (LinearLayout.LayoutParams) item.getSettings().itemPlayer.getLayoutParams();
                    playerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    playerParams.height = (int) AppUtils.getDimensionPx(context.getResources(),
                            R.dimen.history_item_options_player_height);
                    playerParams.setMargins(playerParams.getMarginStart(), 0, 0, 0);
                    item.getSettings().itemPlayer.setLayoutParams(playerParams);
                    item.getSettings().itemPlayer.setVisibility(View.VISIBLE);
                }
                CallHistoryLoaderState previousItem = previous;
                mainHandler.postDelayed(() -> animateExpand(previousItem, item, context), 100L);
            } catch (Exception e) {
                Timber.w(e);
            }
            // Returns true even if the inner block threw, because that failure is only logged once
            // the session already points at the new item.
            return true;
        } catch (Exception e) {
            Timber.w(e);
            return false;
        }
    }

    /**
     * Opens or closes one log entry of the expanded row, at index, optionally with its player. It
     * does nothing when no row is expanded or the row has no entries, and any nested log playback
     * stops first.
     */
    public void toggleLogItem(Context context, int index, CallHistoryAdapter.CallHistoryViewHolder logHolder,
                              boolean withPlayer) {
        if (AppSession.getInstance().getExpandedItem() == null) {
            return;
        }
        try {
            CallHistoryLoaderState item = AppSession.getInstance().getExpandedItem();
            stopLogsPlayer();
            if (item.getItems() != null) {
                // get throws if index is outside the entry list; the outer catch logs the failure,
                // and nothing changes after the logs player stop.
                CallHistoryEntry entry = item.getItems().get(index);
                boolean wasExpanded;
                if (entry != null) {
                    wasExpanded = entry.isExpanded();
                    // The entry's expanded flag is flipped and its player flag set, so
                    // updateOptionsLayout can add its extra height on the next layout.
                    entry.setExpanded(!wasExpanded);
                    entry.setPlayerVisible(withPlayer);
                } else {
                    wasExpanded = false;
                }
                if (withPlayer) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) logHolder.itemOptions.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = (int) AppUtils.getDimensionPx(context.getResources(),
                            R.dimen.history_expanded_log_recording_options_with_player_height);
                    // A bottom margin of minus its own height leaves the options block with no net
                    // height in the list.
                    layoutParams.setMargins(layoutParams.getMarginStart(), 0, 0, -layoutParams.height);
                    logHolder.itemOptions.setLayoutParams(layoutParams);
                    LinearLayout.LayoutParams playerParams = (LinearLayout.LayoutParams) logHolder.itemPlayer.getLayoutParams();
                    playerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    playerParams.height = (int) AppUtils.getDimensionPx(context.getResources(),
                            R.dimen.history_item_options_player_height);
                    playerParams.setMargins(playerParams.getMarginStart(), 0, 0, 0);
                    logHolder.itemPlayer.setLayoutParams(playerParams);
                    logHolder.itemPlayer.setVisibility(View.VISIBLE);
                }
                if (entry != null) {
                    // The entry keeps the holder it was shown in, so a later toggle of another
                    // entry can animate this one closed.
                    entry.setViewHolder(logHolder);
                }
                // Another log entry that is open gets closed
                CallHistoryAdapter.CallHistoryViewHolder previousHolder = null;
                boolean previousHadPlayer = false;
                // Only an opening entry closes another: the first other expanded entry found loses
                // its expanded and player flags, and its holder and player state go to the
                // animation.
                if (!wasExpanded) {
                    for (int i = 0; i < item.getItems().size(); i++) {
                        if (i != index) {
                            CallHistoryEntry other = item.getItems().get(i);
                            if (other != null && other.isExpanded()) {
                                previousHolder = other.getViewHolder();
                                previousHadPlayer = other.isPlayerVisible();
                                other.setPlayerVisible(false);
                                other.setExpanded(false);
                                break;
                            }
                        }
                    }
                }
                // These final copies exist because the posted lambda can only capture effectively
                // final locals.
                CallHistoryAdapter.CallHistoryViewHolder previousLogHolder = previousHolder;
                boolean previousPlayer = previousHadPlayer;
                boolean entryWasExpanded = wasExpanded;
                mainHandler.postDelayed(() -> animateLogExpand(previousLogHolder, context, item, withPlayer,
                        previousPlayer, logHolder, entryWasExpanded), 100L);
            }
        } catch (Exception e) {
            Timber.w(e);
        }
    }

    /**
     * Marks the expanded row's player visible and posts the opening animation 100 ms later. It
     * needs an expanded item in AppSession and does not create a player itself.
     */
    public void openPlayer(CallHistoryViewHolder holder) {
        AppSession.getInstance().getExpandedItem().setPlayerVisible(true);
        mainHandler.postDelayed(() -> expandPlayer(holder), 100L);
    }

    /**
     * Shows or hides one log entry's player. Hiding also releases the nested log player. Nothing
     * happens when no row is expanded.
     */
    public void toggleLogPlayer(Context context, CallHistoryAdapter.CallHistoryViewHolder logHolder, CallHistoryEntry entry) {
        if (AppSession.getInstance().getExpandedItem() == null) {
            return;
        }
        try {
            boolean playerWasVisible = entry.isPlayerVisible();
            entry.setPlayerVisible(!playerWasVisible);
            CallHistoryLoaderState item = AppSession.getInstance().getExpandedItem();
            mainHandler.postDelayed(() -> animateLogPlayer(context, logHolder, item, playerWasVisible), 100L);
            if (playerWasVisible) {
                stopLogsPlayer();
            }
        } catch (Exception e) {
            Timber.w(e);
        }
    }

    /**
     * Converts milliseconds to mm:ss, or hh:mm:ss from one hour up. Example: 3725000 ms gives 3725
     * s, which is 1 h, 2 min and 5 s, shown as "01:02:05"; 65000 ms gives "01:05".
     */
    public final String formatTime(long millis) {
        int totalSeconds = (int) (millis / 1000L);
        int hours = totalSeconds / 3600;
        int minutes = totalSeconds % 3600 / 60;
        int seconds = totalSeconds % 60;
        return hours > 0 ? twoDigits(hours) + ":" + twoDigits(minutes) + ":" + twoDigits(seconds)
                : twoDigits(minutes) + ":" + twoDigits(seconds);
    }

    /**
     * Returns the first case-insensitive match of searchText in text, lowercasing with the default
     * locale, or -1 when there is no search text or no match. text must not be null.
     */
    public final int indexOfSearchText(String text) {
        if (!TextUtils.isEmpty(searchText)) {
            return text.toLowerCase(Locale.getDefault()).indexOf(searchText.toLowerCase(Locale.getDefault()));
        }
        return -1;
    }

    /**
     * Moves the cursor to position and reads three flag columns in order: 7 non-zero gives 1, else
     * 12 gives 2, else 14 gives 3, else 0. A row with several flags takes the first match.
     */
    @Override
    public int getItemViewType(int position) {
        Cursor cursor = getCursor();
        int viewType = 0;
        if (cursor != null) {
            cursor.moveToPosition(position);
            if (cursor.getInt(7) != 0) {
                viewType = 1;
            } else if (cursor.getInt(12) != 0) {
                viewType = 2;
            } else if (cursor.getInt(14) != 0) {
                viewType = 3;
            }
        }
        return viewType;
    }

    /**
     * Same matching as indexOfSearchText; bindSearchResult uses it on the raw number.
     */
    public final int indexOfSearchTextInNumber(String text) {
        if (!TextUtils.isEmpty(searchText)) {
            return text.toLowerCase(Locale.getDefault()).indexOf(searchText.toLowerCase(Locale.getDefault()));
        }
        return -1;
    }

    /**
     * True only when AppSession holds an expanded item at this position. At most one row can be
     * expanded at a time.
     */
    public final boolean isExpanded(int position) {
        ActiveCall item = AppSession.getInstance().getExpandedItem();
        return item != null && item.getPosition() == position;
    }

    /**
     * Scans the shared selection list linearly for an entry at this position.
     */
    public final boolean isSelected(int position) {
        int size = HistoryCache.getInstance().getItems().size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                if (HistoryCache.getInstance().getItems().get(i).getPosition() == position) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * When playback ends, the button goes back to play, the bars and label go to 0, and the player
     * is rewound so the next play starts from the beginning.
     */
    @Override
    public void onCompletion(MediaPlayer player) {
        updatePlayPauseButton();
        updateProgress(0);
        audioPlayer.seekTo(0);
        Timber.d("CallPlayer finished playing");
    }

    /**
     * Starts playback as soon as the player is prepared, updates the button, and begins both 16 ms
     * polling loops.
     */
    @Override
    public void onPrepared(MediaPlayer player) {
        Timber.i("CallPlayer onPrepared about to construct MediaController object");
        player.start();
        updatePlayPauseButton();
        progressHandler.post(progressRunnable);
        positionHandler.post(positionRunnable);
    }

    /**
     * Binds one cursor row by its view type: headers get text and a height, search rows go to
     * bindSearchResult, and call rows are read column by column and passed to bindCallItem.
     */
    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(CallHistoryViewHolder holder, Cursor cursor) {
        int position = cursor.getPosition();
        // getItemViewType moves the cursor to this same position, so the column reads below still
        // refer to this row.
        int itemViewType = getItemViewType(position);
        // itemPosition is the cursor position, which the waveform code compares. The lookups
        // compare getBindingAdapterPosition instead.
        holder.itemPosition = position;
        Resources resources = context.getResources();
        if (itemViewType != 1 && itemViewType != 3) {
            if (itemViewType == 2) {
                bindSearchResult(resources, holder, cursor, position);
            } else {
                long date = cursor.getLong(1);
                String number = cursor.getString(2);
                holder.callType = cursor.getInt(6);
                // A non-empty value in column 9 marks the call as having a recording.
                holder.hasRecording = !TextUtils.isEmpty(cursor.getString(9));
                holder.blockReason = cursor.getInt(10);
                holder.callCount = cursor.getInt(11);
                holder.isFlagged = cursor.getInt(15) == 1;
                // A fresh one-element sample array replaces any waveform left from the view's
                // previous row until bindWaveform sets the real samples.
                holder.waveformSeekBar.setSample(new int[1]);
                holder.isSearchResult = false;
                String formattedNumber = PhoneNumberHelper.stripNonDialChars(number);
                // If stripping the number leaves it empty, the row shows the "unknown" string.
                String displayName = TextUtils.isEmpty(formattedNumber)
                        ? context.getString(R.string.unknown)
                        : formattedNumber;
                // Place info is reset, so the maps action appears only if this bind or a later
                // place lookup finds a place.
                holder.mapsLayout.setVisibility(View.GONE);
                holder.placeName = null;
                holder.placeId = null;
                // A cached contact fills the name at once. On a miss, the number is shown and
                // lookupContact fills the name asynchronously.
                ContactData contact = ResultCache.getInstance().get(number);
                String name;
                String label;
                int type;
                if (contact != null) {
                    name = contact.getName();
                    type = contact.getType();
                    label = contact.getLabel();
                    // A contact without a name shows a known place instead, if any
                    if (name != null && name.equals(formattedNumber)) {
                        displayName = PlacesManager.getPlaceNameFor(number);
                        if (!TextUtils.isEmpty(displayName)) {
                            showPlace(holder, displayName, PlacesManager.getPlaceIdFor(number));
                        } else {
                            lookupPlace(number, position, holder);
                            displayName = name;
                        }
                        name = displayName;
                    }
                } else {
                    lookupContact(resources, date, number, position, holder);
                    label = "";
                    type = 0;
                    name = displayName;
                }
                setHighlightedName(holder.callCount > 1 ? name + " (" + holder.callCount + ")" : name, holder);
                if (holder.callCount > 1) {
                    holder.typeLabelAndDate.setText(R.string.conference_call_title);
                } else {
                    bindTypeLabelAndDate(context, resources, type, label, date, holder);
                }
                // The SIM slot starts at 0 and is set by the asynchronous lookup only when a SIM
                // is available.
                holder.infoValue = 0;
                if (SimManager.getInstance(context).isSimAvailable()) {
                    String e164Number = PhoneNumberHelper.formatNumberE164(context, formattedNumber);
                    new TaskRunner().executeAsync(new LookupRequest(e164Number, position),
                            info -> applyContactInfo(holder, info));
                }
                holder.setupExpandedLogs(context, clickListener);
                holder.itemHolder.setOnClickListener(clickListener);
                holder.itemHolder.setOnLongClickListener(longClickListener);
                holder.itemHolder.setTag(holder);
                holder.callButton.setOnClickListener(clickListener);
                // Long-press on the call buttons is set only when a SIM is available.
                if (SimManager.getInstance(context).isSimAvailable()) {
                    holder.callButton.setOnLongClickListener(longClickListener);
                }
                holder.callButton.setTag(holder);
                holder.playButton.setOnClickListener(clickListener);
                holder.playButton.setTag(holder);
                holder.shareLayout.setOnClickListener(clickListener);
                holder.shareLayout.setTag(holder);
                holder.deleteLayout.setOnClickListener(clickListener);
                holder.deleteLayout.setTag(holder);
                holder.playLayout.setOnClickListener(clickListener);
                holder.playLayout.setTag(holder);
                holder.blockUnblockLayout.setOnClickListener(clickListener);
                holder.blockUnblockLayout.setTag(holder);
                holder.themeLayout.setOnClickListener(clickListener);
                holder.themeLayout.setTag(holder);
                holder.sendTextLayout.setOnClickListener(clickListener);
                holder.sendTextLayout.setTag(holder);
                holder.playerClose.setOnClickListener(clickListener);
                holder.playerClose.setTag(holder);
                holder.infoLayout.setOnClickListener(clickListener);
                holder.infoLayout.setTag(holder);
                holder.infoLayout.setVisibility(View.VISIBLE);
                holder.mapsLayout.setOnClickListener(clickListener);
                holder.mapsLayout.setTag(holder);
                holder.rewindLayout.setOnClickListener(clickListener);
                holder.rewindLayout.setTag(holder);
                holder.playPauseLayout.setOnClickListener(clickListener);
                holder.playPauseLayout.setTag(holder);
                holder.forwardLayout.setOnClickListener(clickListener);
                holder.forwardLayout.setTag(holder);
                holder.callLayoutExpanded.setOnClickListener(clickListener);
                if (SimManager.getInstance(context).isSimAvailable()) {
                    holder.callLayoutExpanded.setOnLongClickListener(longClickListener);
                }
                holder.callLayoutExpanded.setTag(holder);
                bindCallItem(context, position, holder, number);
                ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) holder.rootView.getLayoutParams();
                // The last row gets a bottom margin of the footer height; every other row's margin
                // is reset to 0, because views are recycled between positions.
                if (position == getItemCount() - 1) {
                    layoutParams.setMargins(0, 0, 0,
                            (int) AppUtils.getDimensionPx(resources, R.dimen.history_footer_item_height));
                } else {
                    layoutParams.setMargins(0, 0, 0, 0);
                }
                holder.rootView.setLayoutParams(layoutParams);
            }
        } else {
            // Header rows show the text in column 8. The header at position 0 uses the
            // first-header height; every other header uses the list item height.
            holder.nameText.setText(cursor.getString(8));
            View header = holder.header;
            if (header != null) {
                ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) header.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                if (position == 0) {
                    layoutParams.height = (int) AppUtils.getDimensionPx(resources, R.dimen.history_header_item_first_height);
                } else {
                    layoutParams.height = (int) AppUtils.getDimensionPx(resources, R.dimen.contact_list_item_height);
                }
                holder.header.setLayoutParams(layoutParams);
            }
            // Type 1 headers use the primary colour and header text size; type 3 headers use the
            // secondary colour and default text size.
            if (itemViewType == 1) {
                holder.nameText.setTextColor(primaryTextColor);
                holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        AppUtils.getDimensionPx(resources, R.dimen.history_header_item_text));
            } else {
                holder.nameText.setTextColor(secondaryTextColor);
                holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        AppUtils.getDimensionPx(resources, R.dimen.default_text_size));
            }
        }
    }

    /**
     * Binds a contact search row: name and number with match highlights, flag, photo, initials,
     * SIM slot and listeners, then the expand state through bindSearchItem.
     */
    public final void bindSearchResult(Resources resources, CallHistoryViewHolder holder, Cursor cursor, int position) {
        String name = cursor.getString(3);
        // Column 13 holds the contact id; the avatar is the contact's photo, read through the
        // contact URI.
        String photoUri = cursor.getString(13) != null ? ContactsContract.Contacts.CONTENT_URI + "/" + cursor.getString(13) : null;
        String number = cursor.getString(2);
        holder.isSearchResult = true;
        DialerData data = PhoneNumberHelper.parseToDialerData(context, number);
        int nameIndex = indexOfSearchText(name);
        int numberIndex = indexOfSearchTextInNumber(data.getRawNumber());
        // With no match in either the name or the number, the name is shown, or the raw number if
        // the name is empty, without highlights.
        if (nameIndex == -1 && numberIndex == -1) {
            holder.nameText.setText("");
            if (TextUtils.isEmpty(name)) {
                holder.nameText.setText(data.getRawNumber());
            } else {
                holder.nameText.setText(name);
            }
            holder.numberText.setText(data.getRawNumber());
        } else {
            if (nameIndex != -1) {
                try {
                    SpannableString highlighted = new SpannableString(name);
                    // The span end is computed from the search text's length; if that falls
                    // outside the name, the plain name or the number is shown instead.
                    highlighted.setSpan(contactsHighlightSpan, nameIndex, searchText.length() + nameIndex, 0);
                    holder.nameText.setText(highlighted);
                } catch (IndexOutOfBoundsException e) {
                    Timber.w(e);
                    if (TextUtils.isEmpty(name)) {
                        holder.nameText.setText(data.getRawNumber());
                    } else {
                        holder.nameText.setText(name);
                    }
                }
            } else if (TextUtils.isEmpty(name)) {
                holder.nameText.setText(data.getRawNumber());
            } else {
                holder.nameText.setText(name);
            }
            if (numberIndex != -1) {
                try {
                    SpannableString highlighted = new SpannableString(data.getRawNumber());
                    highlighted.setSpan(dialpadHighlightSpan, numberIndex, searchText.length() + numberIndex, 0);
                    holder.numberText.setText(highlighted);
                } catch (IndexOutOfBoundsException e) {
                    Timber.w(e);
                    holder.numberText.setText(data.getRawNumber());
                }
            } else {
                holder.numberText.setText(data.getRawNumber());
            }
        }
        // The flag and photo are cleared before loading, so a recycled view does not briefly show
        // the previous contact's images.
        holder.countryFlag.setImageDrawable(null);
        FlagLoader.showCountryFlag(context, holder.countryFlag, data.getCountryCode());
        holder.avatarImage.setImageDrawable(null);
        ImageLoader.getInstance().displayImage(photoUri, holder.avatarImage, AppUtils.getSampledOptions());
        // Initials come from the first two whitespace-separated words. Example: "Anna Maria Lee"
        // gives "A" and "M". A name starting with a space splits into an empty first word, so only
        // the second letter is set. An empty name shows "?".
        if (name != null && name.length() != 0) {
            holder.firstLetter.setText("");
            holder.secondLetter.setText("");
            String[] words = name.split("\\s+");
            if (words != null && words.length > 0) {
                String firstWord = words[0];
                if (firstWord != null && firstWord.length() > 0) {
                    holder.firstLetter.setText(words[0].substring(0, 1));
                }
                if (words.length > 1) {
                    String secondWord = words[1];
                    if (secondWord != null && secondWord.length() > 0) {
                        holder.secondLetter.setText(words[1].substring(0, 1));
                    }
                }
            }
        } else {
            holder.firstLetter.setText("?");
            holder.secondLetter.setText("");
        }
        // Search rows look up the SIM slot with the raw number instead of the E.164 form used for
        // call rows.
        holder.infoValue = 0;
        if (SimManager.getInstance(context).isSimAvailable()) {
            new TaskRunner().executeAsync(new LookupRequest(data.getRawNumber(), position),
                    info -> applySearchContactInfo(holder, info));
        }
        holder.itemHolder.setOnClickListener(clickListener);
        holder.itemHolder.setTag(holder);
        holder.callButton.setOnClickListener(clickListener);
        if (SimManager.getInstance(context).isSimAvailable()) {
            holder.callButton.setOnLongClickListener(longClickListener);
        }
        holder.callButton.setTag(holder);
        holder.callLayoutExpanded.setOnClickListener(clickListener);
        if (SimManager.getInstance(context).isSimAvailable()) {
            holder.callLayoutExpanded.setOnLongClickListener(longClickListener);
        }
        holder.callLayoutExpanded.setTag(holder);
        holder.blockUnblockLayout.setOnClickListener(clickListener);
        holder.blockUnblockLayout.setTag(holder);
        holder.themeLayout.setOnClickListener(clickListener);
        holder.themeLayout.setTag(holder);
        holder.inviteLayout.setOnClickListener(clickListener);
        holder.infoLayout.setOnClickListener(clickListener);
        holder.infoLayout.setTag(holder);
        holder.infoLayout.setVisibility(View.VISIBLE);
        holder.blockedContactButton.setOnClickListener(clickListener);
        holder.blockedContactButton.setTag(holder);
        // cursor.getPosition() equals position here, so the expanded check matches the row being
        // bound.
        bindSearchItem(context, cursor.getPosition(), holder.itemOptions, holder, data.getRawNumber());
        ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) holder.rootView.getLayoutParams();
        if (position == getItemCount() - 1) {
            layoutParams.setMargins(0, 0, 0,
                    (int) AppUtils.getDimensionPx(resources, R.dimen.history_footer_item_height));
        } else {
            layoutParams.setMargins(0, 0, 0, 0);
        }
        holder.rootView.setLayoutParams(layoutParams);
    }

    /**
     * AsyncLayoutInflater callback: it adds each finished view to the pool that onCreateViewHolder
     * pops from.
     */
    private void onViewInflated(View view, int resId, ViewGroup parent) {
        viewPool.push(view);
    }

    /**
     * Only stores the text; rows change on their next bind, so the caller must refresh the list to
     * see new highlights.
     */
    public void setSearchText(String text) {
        searchText = text;
    }

    /**
     * Queries the contact for the number off the main thread; onContactLookupResult applies it
     * only if the holder still shows this row.
     */
    public final void lookupContact(Resources resources, long date, String number, int position,
                                    CallHistoryViewHolder holder) {
        new TaskRunner().executeAsync(new ContactLookupRequest(context, number, position),
                result -> onContactLookupResult(holder, number, position, resources, date, result));
    }

    /**
     * Queries the place for the number off the main thread; onPlaceLookupResult applies it only if
     * its position check matches.
     */
    public final void lookupPlace(String number, int position, CallHistoryViewHolder holder) {
        new TaskRunner().executeAsync(new PlaceLookupTask(number, position), result -> onPlaceLookupResult(holder, result));
    }

    /**
     * Wraps restoreSelectedItem so toggleSelection can post it with a delay.
     */
    public final Runnable createRestoreRunnable(Context context, int position, CallHistoryLoaderState item) {
        return () -> restoreSelectedItem(context, position, item);
    }

    /**
     * Logs the error codes and returns true, which tells a MediaPlayer reporting here that the
     * error is handled, so it does not also call onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        Timber.d("CallPlayer onError with what " + what + " extra " + extra);
        return true;
    }

    /**
     * Only logs the info event and returns false.
     */
    @Override
    public boolean onInfo(MediaPlayer player, int what, int extra) {
        Timber.i("CallPlayer onInfo with what " + what + " extra " + extra);
        return false;
    }

    /**
     * Holds the views of one row. The constructor fills only the fields for its view type, so the
     * other fields stay null: header holders have just nameText and header, and search holders
     * lack the player and call-type views.
     */
    public static class CallHistoryViewHolder extends RecyclerView.ViewHolder {
        /**
         * Cursor position at the last bind. loadWaveform and bindWaveform compare it; the lookup
         * callbacks use getBindingAdapterPosition instead.
         */
        public int itemPosition;
        public boolean hasRecording;
        public boolean isSelected;
        public int callType;
        public int blockReason;
        /**
         * Number of calls grouped in the row. Above 1 switches to the conference title, the
         * multiple-calls icon and the nested log list.
         */
        public int callCount;
        /**
         * False while the expand animation runs; updateLogs with waitForAnimation true does
         * nothing until it is true again.
         */
        public boolean animationFinished;
        public String placeName;
        public String placeId;
        /**
         * SIM slot from the last lookup for this row, reset to 0 on each bind.
         */
        public int infoValue;
        public boolean isFlagged;
        public boolean isSearchResult;
        public View rootView;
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
        public FrameLayout optionsHorizontalLine;
        public LinearLayout optionsActions;
        public ImageView blockUnblockImage;
        public TextView blockUnblockText;
        public LinearLayout inviteLayout;
        public LinearLayout blockUnblockLayout;
        public RelativeLayout blockUnblockLayoutDisabled;
        public LinearLayout infoLayout;
        public LinearLayout themeLayout;
        public RelativeLayout themeLayoutDisabled;
        public ImageView contactTheme;
        public TextView themeText;
        public TextView typeLabelAndDate;
        public FrameLayout lettersBack;
        public FrameLayout multipleCallsWithoutAvatarBg;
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
        public LinearLayout recordingOptions;
        public LinearLayout recordingOptionsButtons;
        public LinearLayout playerButtons;
        public FrameLayout playerClose;
        public ImageView playerCloseIcon;
        public DividerView avatarLineTop;
        public DividerView avatarLineTop2;
        public DividerView avatarLineBottom;
        public DividerView avatarLineBottom2;
        public View selectDelimiterTop;
        public View selectDelimiterBottom;
        public FrameLayout callLogTypeCircle;
        public ImageView callLayoutExpandedIcon;
        public LinearLayout blockedImageFrame;
        public ImageView blockedImageBlacklist;
        public ImageView blockedImageSpamCall;
        public ImageView blockedImageUnknownNumber;
        public ImageView blockedImageInternational;
        public ImageView blockedImageDoNotDisturb;
        public ImageView blockedImageGeneral;
        public TextView blockedImageText;
        public LinearLayout sendTextLayout;
        public LinearLayout mapsLayout;
        public RelativeLayout itemPlayer;
        public LinearLayout playPauseLayout;
        public ImageView playPauseIcon;
        public TextView playPauseText;
        public LinearLayout rewindLayout;
        public LinearLayout forwardLayout;
        public SeekBar recordProgress;
        public TextView totalTime;
        public TextView currentTime;
        public RelativeLayout multipleCalls;
        public RelativeLayout multipleCallsSelected;
        public RecyclerView expandedLogsList;
        public CustomWaveformSeekBar waveformSeekBar;
        public FrameLayout header;

        /**
         * Looks up views by view type. Type 2 takes the search layout ids, types 1 and 3 only the
         * header ids, and every other type the call row ids.
         */
        public CallHistoryViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType != 1 && viewType != 3) {
                if (viewType == 2) {
                    rootView = itemView;
                    nameText = (TextView) itemView.findViewById(R.id.title);
                    numberText = itemView.findViewById(R.id.text1);
                    countryFlag = itemView.findViewById(R.id.country_flag);
                    avatarImage = itemView.findViewById(R.id.avatar_image);
                    firstLetter = itemView.findViewById(R.id.first_letter);
                    secondLetter = itemView.findViewById(R.id.second_letter);
                    itemHolder = itemView.findViewById(R.id.item_holder);
                    itemOptions = itemView.findViewById(R.id.item_options);
                    callButton = itemView.findViewById(R.id.call_btn);
                    callButtonIcon = itemView.findViewById(R.id.call_btn_icon);
                    blockedContactButton = itemView.findViewById(R.id.blocked_contact_btn);
                    blockedContactSubtitle = itemView.findViewById(R.id.blocked_contact_btn_subtitle);
                    avatarBlockedBg = itemView.findViewById(R.id.avatar_blocked_bg);
                    avatarBlockedImage = itemView.findViewById(R.id.avatar_blocked_image);
                    callLayoutExpanded = itemView.findViewById(R.id.call_layout_expanded);
                    optionsHorizontalLine = itemView.findViewById(R.id.item_options_horizontal_line);
                    optionsActions = itemView.findViewById(R.id.item_options_actions);
                    blockUnblockImage = itemView.findViewById(R.id.block_unblock_image);
                    blockUnblockText = itemView.findViewById(R.id.block_unblock_text);
                    inviteLayout = itemView.findViewById(R.id.invite_layout);
                    blockUnblockLayout = itemView.findViewById(R.id.block_unblock_layout);
                    blockUnblockLayoutDisabled = itemView.findViewById(R.id.block_unblock_layout_disabled);
                    infoLayout = itemView.findViewById(R.id.info_layout);
                    themeLayout = itemView.findViewById(R.id.theme_layout);
                    themeLayoutDisabled = itemView.findViewById(R.id.theme_layout_disabled);
                    contactTheme = itemView.findViewById(R.id.contact_theme);
                    themeText = itemView.findViewById(R.id.theme_txt);
                } else {
                    rootView = itemView;
                    nameText = (TextView) itemView.findViewById(R.id.name);
                    callButton = itemView.findViewById(R.id.call_btn);
                    callButtonIcon = itemView.findViewById(R.id.call_btn_icon);
                    typeLabelAndDate = itemView.findViewById(R.id.type_label_and_date);
                    avatarImage = itemView.findViewById(R.id.avatar_image);
                    lettersBack = itemView.findViewById(R.id.letters_back);
                    multipleCallsWithoutAvatarBg = itemView.findViewById(R.id.multiple_calls_without_avatar_bg);
                    itemHolder = itemView.findViewById(R.id.item_holder);
                    checkHolder = itemView.findViewById(R.id.check_holder);
                    itemOptions = itemView.findViewById(R.id.item_options);
                    shareLayout = itemView.findViewById(R.id.item_option_share_layout);
                    deleteLayout = itemView.findViewById(R.id.item_option_delete_layout);
                    playLayout = itemView.findViewById(R.id.item_option_play_layout);
                    callMade = itemView.findViewById(R.id.call_made);
                    callMadeIcon = itemView.findViewById(R.id.call_made_icon);
                    callReceived = itemView.findViewById(R.id.call_received);
                    callReceivedIcon = itemView.findViewById(R.id.call_received_icon);
                    callMissed = itemView.findViewById(R.id.call_missed);
                    callMissedIcon = itemView.findViewById(R.id.call_missed_icon);
                    callVoicemail = itemView.findViewById(R.id.call_voicemail);
                    callVoicemailIcon = itemView.findViewById(R.id.call_voicemail_icon);
                    callRejected = itemView.findViewById(R.id.call_rejected);
                    callRejectedIcon = itemView.findViewById(R.id.call_rejected_icon);
                    callBlocked = itemView.findViewById(R.id.call_blocked);
                    callBlockedIcon = itemView.findViewById(R.id.call_blocked_icon);
                    playButton = itemView.findViewById(R.id.play_btn);
                    playButtonIcon = itemView.findViewById(R.id.play_btn_icon);
                    recordingOptions = itemView.findViewById(R.id.item_recording_options);
                    recordingOptionsButtons = itemView.findViewById(R.id.item_recording_options_buttons);
                    playerButtons = itemView.findViewById(R.id.item_player_buttons);
                    playerClose = itemView.findViewById(R.id.player_close);
                    playerCloseIcon = itemView.findViewById(R.id.player_close_icon);
                    avatarLineTop = itemView.findViewById(R.id.avatar_line_top);
                    avatarLineTop2 = itemView.findViewById(R.id.avatar_line_top_2);
                    avatarLineBottom = itemView.findViewById(R.id.avatar_line_bottom);
                    avatarLineBottom2 = itemView.findViewById(R.id.avatar_line_bottom_2);
                    selectDelimiterTop = itemView.findViewById(R.id.select_delimiter_top);
                    selectDelimiterBottom = itemView.findViewById(R.id.select_delimiter_bottom);
                    callLogTypeCircle = itemView.findViewById(R.id.call_log_type_circle);
                    callLayoutExpanded = itemView.findViewById(R.id.call_layout_expanded);
                    callLayoutExpandedIcon = itemView.findViewById(R.id.call_layout_expanded_icon);
                    blockedImageFrame = itemView.findViewById(R.id.blocked_image_frame);
                    blockedImageBlacklist = itemView.findViewById(R.id.blocked_image_blacklist);
                    blockedImageSpamCall = itemView.findViewById(R.id.blocked_image_spam_call);
                    blockedImageUnknownNumber = itemView.findViewById(R.id.blocked_image_unknown_number);
                    blockedImageInternational = itemView.findViewById(R.id.blocked_image_international_number);
                    blockedImageDoNotDisturb = itemView.findViewById(R.id.blocked_image_do_not_disturb);
                    blockedImageGeneral = itemView.findViewById(R.id.blocked_image_general);
                    blockedImageText = itemView.findViewById(R.id.blocked_image_text);
                    avatarBlockedBg = itemView.findViewById(R.id.avatar_blocked_bg);
                    avatarBlockedImage = itemView.findViewById(R.id.avatar_blocked_image);
                    optionsHorizontalLine = itemView.findViewById(R.id.item_options_horizontal_line);
                    optionsActions = itemView.findViewById(R.id.item_options_actions);
                    blockUnblockImage = itemView.findViewById(R.id.block_unblock_image);
                    blockUnblockText = itemView.findViewById(R.id.block_unblock_text);
                    sendTextLayout = itemView.findViewById(R.id.send_text_layout);
                    blockUnblockLayout = itemView.findViewById(R.id.block_unblock_layout);
                    blockUnblockLayoutDisabled = itemView.findViewById(R.id.block_unblock_layout_disabled);
                    themeLayout = itemView.findViewById(R.id.theme_layout);
                    themeLayoutDisabled = itemView.findViewById(R.id.theme_layout_disabled);
                    contactTheme = itemView.findViewById(R.id.contact_theme);
                    themeText = itemView.findViewById(R.id.theme_txt);
                    infoLayout = itemView.findViewById(R.id.more_info_layout);
                    mapsLayout = itemView.findViewById(R.id.maps_layout);
                    itemPlayer = itemView.findViewById(R.id.item_player);
                    playPauseLayout = itemView.findViewById(R.id.item_player_play_pause_layout);
                    playPauseIcon = itemView.findViewById(R.id.item_player_play_pause_icon);
                    playPauseText = itemView.findViewById(R.id.item_player_play_pause_text);
                    rewindLayout = itemView.findViewById(R.id.item_player_rewind_layout);
                    forwardLayout = itemView.findViewById(R.id.item_player_forward_layout);
                    recordProgress = itemView.findViewById(R.id.seekBarPlay);
                    totalTime = itemView.findViewById(R.id.total_time);
                    currentTime = itemView.findViewById(R.id.current_time);
                    multipleCalls = itemView.findViewById(R.id.multiple_calls);
                    multipleCallsSelected = itemView.findViewById(R.id.multiple_calls_selected);
                    expandedLogsList = itemView.findViewById(R.id.expanded_logs_list);
                    (waveformSeekBar = itemView.findViewById(R.id.waveformSeekBar))
                            .setSample(new int[1]);
                }
            } else {
                // In header layouts, nameText refers to the view with the date id.
                nameText = (TextView) itemView.findViewById(R.id.date);
                header = (FrameLayout) itemView.findViewById(R.id.header);
            }
        }

        /**
         * Creates the nested log adapter only once per holder and reuses it on later binds. Nested
         * scrolling is off, so the inner list keeps the fixed height that updateOptionsLayout
         * gives it.
         */
        public void setupExpandedLogs(Context context, View.OnClickListener listener) {
            if (expandedLogsList.getAdapter() == null) {
                LinearLayoutManager manager = new LinearLayoutManager(context);
                expandedLogsList.setLayoutManager(manager);
                expandedLogsList.setAdapter(new CallHistoryAdapter(context, null, listener));
                expandedLogsList.setOverScrollMode(View.OVER_SCROLL_NEVER);
                expandedLogsList.setNestedScrollingEnabled(false);
            }
        }

        /**
         * When the static flag is set, clicks the first visible play button among the nested
         * list's first five children and clears the flag. It stops at the first missing child, so
         * it does nothing before the list has laid out any children.
         */
        public final void playRecordingFromTopCheck() {
            Timber.d("playRecordingFromTopCheck() called; playRecordingFromTop: %s",
                    CallHistoryAdapter3.playRecordingFromTop);
            if (CallHistoryAdapter3.playRecordingFromTop) {
                // Start the first visible recording among the top log entries
                for (int i = 0; i < 5; i++) {
                    View view = expandedLogsList.getLayoutManager().getChildAt(i);
                    if (view == null) {
                        return;
                    }
                    View playButtonView = view.findViewById(R.id.expanded_log_play_btn);
                    if (playButtonView != null && playButtonView.getVisibility() == View.VISIBLE) {
                        playButtonView.performClick();
                        CallHistoryAdapter3.playRecordingFromTop = false;
                        return;
                    }
                }
            }
        }

        /**
         * Colours the name and second line by block state and by expanded state. For search rows
         * the number is struck through when blocked and cleared otherwise; call rows recolour the
         * type-and-date line instead.
         */
        public void applyBlockedState(Context context, boolean blocked, boolean expanded) {
            if (blocked) {
                avatarBlockedBg.setVisibility(View.VISIBLE);
                avatarBlockedImage.setVisibility(View.VISIBLE);
                nameText.setTextColor(expanded
                        ? ContextCompat.getColor(context, R.color.colorPrimaryTransparent)
                        : AppSettings.getOverlayTextColor(context));
            } else {
                avatarBlockedBg.setVisibility(View.GONE);
                avatarBlockedImage.setVisibility(View.GONE);
                nameText.setTextColor(expanded
                        ? ContextCompat.getColor(context, R.color.colorPrimary)
                        : AppSettings.getSurfaceColor(context));
            }
            if (isSearchResult) {
                if (blocked) {
                    numberText.setTextColor(expanded
                            ? ContextCompat.getColor(context, R.color.blocked_contact_number)
                            : AppSettings.getSpinnerArrowColor(context));
                    TextView view = numberText;
                    view.setPaintFlags(view.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    numberText.setTextColor(expanded
                            ? ContextCompat.getColor(context, R.color.colorPrimaryTransparent)
                            : AppSettings.getOverlayTextColor(context));
                    TextView view = numberText;
                    view.setPaintFlags(view.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                }
            } else {
                typeLabelAndDate.setTextColor(expanded
                        ? ContextCompat.getColor(context, R.color.colorPrimaryTransparent)
                        : AppSettings.getOverlayTextColor(context));
            }
        }

        /**
         * Both branches hide the disabled layout and show the active one; only the icon and label
         * switch between block and unblock.
         */
        public void bindBlockButton(boolean blocked) {
            if (blocked) {
                blockUnblockLayoutDisabled.setVisibility(View.GONE);
                blockUnblockImage.setImageResource(R.drawable.unblock);
                blockUnblockText.setText(R.string.action_unblock);
                blockUnblockLayout.setVisibility(View.VISIBLE);
            } else {
                blockUnblockLayoutDisabled.setVisibility(View.GONE);
                blockUnblockImage.setImageResource(R.drawable.block);
                blockUnblockText.setText(R.string.action_block);
                blockUnblockLayout.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Picks the expanded backgrounds in priority order: grouped calls first, then a blocked
         * call without a recording, then by recording. Example: a blocked call with a recording
         * gets the normal expanded background with the recording actions background.
         */
        public void bindExpandedBackground(int callType, boolean hasRecording, int callCount) {
            if (callCount > 1) {
                itemHolder.setBackgroundResource(CallHistoryAdapter3.expandedBgRes);
                optionsHorizontalLine.setBackgroundResource(CallHistoryAdapter3.optionsLineBgRes);
                optionsActions.setBackgroundResource(CallHistoryAdapter3.optionsActionsBg3Res);
            } else if (callType == 6 && !hasRecording) {
                itemHolder.setBackgroundResource(R.drawable.call_history_blocked_expanded_bg);
                optionsHorizontalLine.setBackgroundResource(R.drawable.call_history_options_blocked_actions_line_bg);
                optionsActions.setBackgroundResource(R.drawable.call_history_options_blocked_actions_bg2);
            } else {
                itemHolder.setBackgroundResource(CallHistoryAdapter3.expandedBgRes);
                optionsHorizontalLine.setBackgroundResource(CallHistoryAdapter3.optionsLineBgRes);
                if (!hasRecording) {
                    optionsActions.setBackgroundResource(CallHistoryAdapter3.optionsActionsBg2Res);
                } else {
                    optionsActions.setBackgroundResource(CallHistoryAdapter3.optionsActionsBgRes);
                }
            }
        }

        /**
         * Expanded rows show only the large call action. Collapsed rows show the call button, or
         * the blocked frame for type 6, plus the play button when a single call has a recording.
         */
        public void bindButtons(boolean expanded, boolean hasRecording, int callType, int callCount) {
            if (expanded) {
                playButton.setVisibility(View.GONE);
                callButton.setVisibility(View.GONE);
                blockedImageFrame.setVisibility(View.GONE);
                callLayoutExpanded.setVisibility(View.VISIBLE);
            } else {
                callLayoutExpanded.setVisibility(View.GONE);
                if (callCount > 1) {
                    playButton.setVisibility(View.GONE);
                    blockedImageFrame.setVisibility(View.GONE);
                    callButton.setVisibility(View.VISIBLE);
                } else {
                    if (hasRecording) {
                        playButton.setVisibility(View.VISIBLE);
                    } else {
                        playButton.setVisibility(View.GONE);
                    }
                    if (callType == 6) {
                        callButton.setVisibility(View.GONE);
                        blockedImageFrame.setVisibility(View.VISIBLE);
                    } else {
                        blockedImageFrame.setVisibility(View.GONE);
                        callButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        /**
         * Sets the options panel height for the row's state and requests layout. Collapsed panels
         * get a negative bottom margin equal to their height, so they take no net space.
         */
        public void updateOptionsLayout(Context context, boolean expanded) {
            Resources resources = context.getResources();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.itemOptions.getLayoutParams();
            if (expanded) {
                // Example, assuming a list item height of 72 px and 1 dp = 3 px: three collapsed
                // entries give logsHeight 216, and listHeight 216 + 2·3 + 15 + 3 = 240. Each
                // expanded entry adds its options height, which is taller when its player is
                // visible.
                if (callCount > 1) {
                    CallHistoryLoaderState item = AppSession.getInstance().getExpandedItem();
                    int logsHeight;
                    if (item != null) {
                        logsHeight = 0;
                        for (CallHistoryEntry entry : item.getItems()) {
                            logsHeight += (int) AppUtils.getDimensionPx(resources, R.dimen.contact_list_item_height);
                            if (entry.isExpanded()) {
                                logsHeight += (int) (entry.isPlayerVisible()
                                        ? AppUtils.getDimensionPx(resources,
                                        R.dimen.history_expanded_log_recording_options_with_player_height)
                                        : AppUtils.getDimensionPx(resources,
                                        R.dimen.history_expanded_log_recording_options_height));
                            }
                        }
                    } else {
                        logsHeight = 0;
                    }
                    int listHeight = logsHeight + (callCount - 1) * (int) AppUtils.dpToPixels(resources, 1)
                            + (int) AppUtils.dpToPixels(resources, 5) + callCount;
                    layoutParams.height = (int) AppUtils.getDimensionPx(resources,
                            R.dimen.history_item_options_without_no_recording_info_height) + listHeight;
                    layoutParams.setMargins(0, 0, 0, 0);
                    ((LinearLayout.LayoutParams) expandedLogsList.getLayoutParams()).height = listHeight;
                    expandedLogsList.requestLayout();
                } else {
                    // A single call reads the player state from AppSession, so an expanded item
                    // must exist. A hidden player gets a negative bottom margin of its own height,
                    // so it takes no space.
                    boolean playerVisible = AppSession.getInstance().getExpandedItem().isPlayerVisible();
                    if (hasRecording) {
                        layoutParams.height = (int) (playerVisible
                                ? AppUtils.getDimensionPx(resources, R.dimen.history_item_options_with_player_height)
                                : AppUtils.getDimensionPx(resources, R.dimen.history_item_options_with_rec_height));
                    } else {
                        layoutParams.height = (int) AppUtils.getDimensionPx(resources,
                                R.dimen.history_item_options_without_no_recording_info_height);
                    }
                    layoutParams.setMargins(layoutParams.getMarginStart(), 0, 0, 0);
                    if (hasRecording) {
                        LinearLayout.LayoutParams playerParams = (LinearLayout.LayoutParams) itemPlayer.getLayoutParams();
                        playerParams.height = (int) AppUtils.getDimensionPx(resources, R.dimen.history_item_options_player_height);
                        int bottomMargin = !playerVisible
                                ? (int) AppUtils.getDimensionPx(resources, R.dimen.history_item_options_player_height_negative)
                                : 0;
                        playerParams.setMargins(playerParams.getMarginStart(), 0, 0, bottomMargin);
                        itemPlayer.requestLayout();
                    }
                }
            } else {
                // Collapsed grouped rows compute the list height as if every entry were collapsed,
                // then the negative margin hides the whole panel.
                int count = callCount;
                if (count > 1) {
                    int listHeight = count * (int) AppUtils.getDimensionPx(resources, R.dimen.contact_list_item_height)
                            + (callCount - 1) * (int) AppUtils.dpToPixels(resources, 1)
                            + (int) AppUtils.dpToPixels(resources, 5) + callCount;
                    layoutParams.height = (int) AppUtils.getDimensionPx(resources,
                            R.dimen.history_item_options_without_no_recording_info_height) + listHeight;
                    // A margin of minus the full height keeps the panel measured while giving it
                    // no net height, ready for the expand animation.
                    layoutParams.setMargins(0, 0, 0, -layoutParams.height);
                    ((LinearLayout.LayoutParams) expandedLogsList.getLayoutParams()).height = listHeight;
                    expandedLogsList.requestLayout();
                } else {
                    float negativeHeight;
                    if (hasRecording) {
                        layoutParams.height = (int) AppUtils.getDimensionPx(resources,
                                R.dimen.history_item_options_with_rec_height);
                        negativeHeight = AppUtils.getDimensionPx(resources,
                                R.dimen.history_item_options_with_rec_height_negative);
                    } else {
                        layoutParams.height = (int) AppUtils.getDimensionPx(resources,
                                R.dimen.history_item_options_without_no_recording_info_height);
                        negativeHeight = AppUtils.getDimensionPx(resources,
                                R.dimen.history_item_options_without_no_recording_info_height_negative);
                    }
                    int bottomMargin = (int) negativeHeight;
                    layoutParams.setMargins(layoutParams.getMarginStart(), 0, 0, bottomMargin);
                    if (hasRecording) {
                        LinearLayout.LayoutParams playerParams = (LinearLayout.LayoutParams) itemPlayer.getLayoutParams();
                        playerParams.height = (int) AppUtils.getDimensionPx(resources, R.dimen.history_item_options_player_height);
                        int playerMargin = (int) AppUtils.getDimensionPx(resources,
                                R.dimen.history_item_options_player_height_negative);
                        playerParams.setMargins(playerParams.getMarginStart(), 0, 0, playerMargin);
                        itemPlayer.requestLayout();
                    }
                }
            }
            this.itemOptions.requestLayout();
        }

        /**
         * Loads the entries into the nested adapter, reapplies its theme and refreshes it, then
         * checks for an automatic start after 400 ms. With waitForAnimation true, it does nothing
         * while the expand animation runs.
         */
        @SuppressLint("NotifyDataSetChanged")
        public void updateLogs(Context context, ArrayList<CallHistoryEntry> logs, boolean waitForAnimation) {
            if (expandedLogsList.getAdapter() != null && (!waitForAnimation || animationFinished)) {
                CallHistoryAdapter adapter = (CallHistoryAdapter) expandedLogsList.getAdapter();
                adapter.setItems(logs);
                adapter.loadThemeColors(context);
                adapter.notifyDataSetChanged();
                expandedLogsList.postDelayed(() -> playRecordingFromTopCheck(), 400L);
            }
        }

        /**
         * Sets the expanded search-row backgrounds and the block or unblock action, then always
         * shows the active block layout.
         */
        public void bindSearchBlockState(boolean blocked) {
            if (blocked) {
                itemHolder.setBackgroundResource(R.drawable.call_history_blocked_expanded_bg);
                optionsHorizontalLine.setBackgroundResource(R.drawable.call_history_options_blocked_actions_line_bg);
                optionsActions.setBackgroundResource(R.drawable.contact_list_options_blocked_actions_bg);
                blockUnblockImage.setImageResource(R.drawable.unblock);
                blockUnblockText.setText(R.string.action_unblock);
            } else {
                itemHolder.setBackgroundResource(CallHistoryAdapter3.expandedBgRes);
                optionsHorizontalLine.setBackgroundResource(CallHistoryAdapter3.optionsLineBgRes);
                optionsActions.setBackgroundResource(CallHistoryAdapter3.optionsActionsBg2Res);
                blockUnblockImage.setImageResource(R.drawable.block);
                blockUnblockText.setText(R.string.action_block);
            }
            blockUnblockLayoutDisabled.setVisibility(View.GONE);
            blockUnblockLayout.setVisibility(View.VISIBLE);
        }

        /**
         * Normal colours: theme text colours, then the multiple-calls icon for grouped rows or a
         * tint on the type icon. Rejected calls use a fixed colour, and the blocked icon's tint is
         * removed.
         */
        public void applyNormalColors(Context context, int callType, int callCount, int textColor, int secondaryColor,
                                      int receivedColor, int madeColor, int missedColor) {
            nameText.setTextColor(textColor);
            typeLabelAndDate.setTextColor(secondaryColor);
            if (callCount > 1) {
                multipleCallsSelected.setVisibility(View.GONE);
                multipleCalls.setVisibility(View.VISIBLE);
            } else {
                switch (callType) {
                    case 1:
                        callReceivedIcon.setColorFilter(receivedColor);
                        break;
                    case 2:
                        callMadeIcon.setColorFilter(madeColor);
                        break;
                    case 3:
                        callMissedIcon.setColorFilter(missedColor);
                        break;
                    case 4:
                        callVoicemailIcon.setColorFilter(receivedColor);
                        break;
                    case 5:
                        callRejectedIcon.setColorFilter(ContextCompat.getColor(context, R.color.call_history_call_rejected_icon));
                        break;
                    case 6:
                        callBlockedIcon.clearColorFilter();
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * Selected colours: white text, and either the selected multiple-calls icon or a white
         * tint on the single type icon.
         */
        public void applySelectedColors(int callType, int callCount) {
            nameText.setTextColor(Color.WHITE);
            typeLabelAndDate.setTextColor(Color.WHITE);
            if (callCount > 1) {
                multipleCalls.setVisibility(View.GONE);
                multipleCallsSelected.setVisibility(View.VISIBLE);
            } else {
                switch (callType) {
                    case 1:
                        callReceivedIcon.setColorFilter(Color.WHITE);
                        break;
                    case 2:
                        callMadeIcon.setColorFilter(Color.WHITE);
                        break;
                    case 3:
                        callMissedIcon.setColorFilter(Color.WHITE);
                        break;
                    case 4:
                        callVoicemailIcon.setColorFilter(Color.WHITE);
                        break;
                    case 5:
                        callRejectedIcon.setColorFilter(Color.WHITE);
                        break;
                    case 6:
                        callBlockedIcon.setColorFilter(Color.WHITE);
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * Switches the strip between recording options and player buttons. Hiding the player
         * resets the button to pause, since onPrepared starts playback as soon as the player is
         * ready.
         */
        public void showPlayerButtons(boolean playerVisible) {
            if (playerVisible) {
                recordingOptionsButtons.setVisibility(View.GONE);
                playerButtons.setVisibility(View.VISIBLE);
            } else {
                playerButtons.setVisibility(View.GONE);
                recordingOptionsButtons.setVisibility(View.VISIBLE);
                playPauseIcon.setImageResource(R.drawable.history_pause2);
                playPauseText.setText(R.string.pause);
            }
        }

        /**
         * Selected rows hide all three buttons. Unselected rows follow the same rules as the
         * collapsed branch of bindButtons.
         */
        public void bindSelectionButtons(boolean selected, boolean hasRecording, int callType, int callCount) {
            if (selected) {
                playButton.setVisibility(View.GONE);
                callButton.setVisibility(View.GONE);
                blockedImageFrame.setVisibility(View.GONE);
            } else if (callCount > 1) {
                playButton.setVisibility(View.GONE);
                blockedImageFrame.setVisibility(View.GONE);
                callButton.setVisibility(View.VISIBLE);
            } else {
                if (hasRecording) {
                    playButton.setVisibility(View.VISIBLE);
                } else {
                    playButton.setVisibility(View.GONE);
                }
                if (callType == 6) {
                    callButton.setVisibility(View.GONE);
                    blockedImageFrame.setVisibility(View.VISIBLE);
                } else {
                    blockedImageFrame.setVisibility(View.GONE);
                    callButton.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Shows "change theme" when the contact has a theme and "set theme" otherwise, and
         * replaces the disabled layout that expandItem showed.
         */
        public void bindThemeButton(boolean hasTheme) {
            if (hasTheme) {
                contactTheme.setImageResource(R.drawable.change_theme);
                themeText.setText(R.string.change_theme);
            } else {
                contactTheme.setImageResource(R.drawable.set_theme);
                themeText.setText(R.string.set_theme);
            }
            themeLayoutDisabled.setVisibility(View.GONE);
            themeLayout.setVisibility(View.VISIBLE);
        }
    }
}
