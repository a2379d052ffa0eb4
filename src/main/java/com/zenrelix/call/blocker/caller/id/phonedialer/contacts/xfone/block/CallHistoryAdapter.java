/*
 * Binds a call-log cursor to a list of date headers and call rows from which the user picks calls.
 * newView and bindView both branch on getItemViewType, which reads column 7 of the cursor, so each
 * view gets a holder built for its own layout. For each call row, bindView looks up a display name
 * in the contact cache, then tries a place name, and otherwise starts background lookups whose
 * results are applied only if the holder still shows the same position. Selection lives in the
 * shared BlockListHolder list of CallRecord entries, matched by number and time. addSelection
 * toggles an entry, and bindItemState redraws a row as selected or unselected.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.block;

import app.recording.ContactLookupRequest;
import app.recording.ContactLookupResult;
import app.recording.PlaceLookupTask;
import app.recording.PlaceRank;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.CursorAdapter;

import app.callblock.BlockListHolder;
import app.calls.CrashReporter;
import app.call.LocaleUtil;
import app.call.PhoneNumberHelper;
import app.places.PlacesManager;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.ContactData;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.ResultCache;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dbmodel.PlacesData;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history.ContactIconLoader;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.widget.DividerView;

import logging.Logger;

import java.util.Locale;

import tasks.TaskRunner;

public class CallHistoryAdapter extends CursorAdapter {
    /**
     * Values returned by getItemViewType; they must stay within 0 to getViewTypeCount() minus one,
     * because the list uses them to keep separate pools of recycled views.
     */
    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_HISTORY_ITEM = 0;
    public final TextAppearanceSpan highlightSpan;
    public final SettingsCallHistorySelectActivity clickListener;
    /**
     * Text to highlight in names; null or empty turns highlighting off, because findQueryIndex
     * then returns -1.
     */
    public String searchQuery;
    public final LayoutInflater inflater;
    /**
     * The fields from here through missedIconColor hold resolved color ints that are passed to
     * setTextColor and setColorFilter.
     */
    public int primaryTextColor;
    public int secondaryTextColor;
    public int receivedIconColor;
    public int selectedColor;
    public int missedIconColor;
    /**
     * From here on the fields hold drawable resource ids, not colors; showIcon and bindItemState
     * pass them to setBackgroundResource.
     */
    public int selectableItemBackground;
    public int receivedAvatarBack;
    public int blueAvatarBack;
    public int missedAvatarBack;
    public int receivedLettersBack;
    public int typeCircleBackground;
    public int missedLettersBack;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that created
     * the adapter; addSelection uses it to delay row redraws.
     */
    public final Handler handler ;

    public CallHistoryAdapter(Context context, SettingsCallHistorySelectActivity listener) {
        super(context, null, 0);
        handler = new Handler();
        inflater = LayoutInflater.from(context);
        clickListener = listener;

        // Pre-allocate the text appearance span for the query text, so that we don't
        // need to re-create it each time we render the call log list item for a matching row.
        highlightSpan =
                new TextAppearanceSpan(context, R.style.ContactsSearchTextHiglight);
        initColors(context);
    }

    /**
     * Caches the child views of one row. Header rows fill only nameView, so the item-only fields
     * stay null for them. callType and position are rewritten on every bind, and position is what
     * the async callbacks compare against.
     */
    public static class CallHistoryViewHolder {
        public int callType;
        public int position;
        public View itemView;
        public TextView nameView;
        public TextView typeLabelView;
        public ImageView avatarImage;
        public FrameLayout lettersBack;
        public LinearLayout itemHolder;
        public FrameLayout checkHolder;
        public FrameLayout callMadeHolder;
        public ImageView callMadeIcon;
        public FrameLayout callReceivedHolder;
        public ImageView callReceivedIcon;
        public FrameLayout callMissedHolder;
        public ImageView callMissedIcon;
        public FrameLayout callVoicemailHolder;
        public ImageView callVoicemailIcon;
        public FrameLayout callRejectedHolder;
        public ImageView callRejectedIcon;
        public FrameLayout callBlockedHolder;
        public ImageView callBlockedIcon;
        public DividerView avatarLineTop;
        public DividerView avatarLineTopSecond;
        public DividerView avatarLineBottom;
        public DividerView avatarLineBottomSecond;
        public View selectDelimiterTop;
        public View selectDelimiterBottom;
        public FrameLayout callLogTypeCircle;

        /**
         * Tints the text and only the icon for the given call type. color goes to voicemail and
         * incoming, missedIconColor to missed, selectedColor to outgoing, a fixed resource color
         * to rejected, and blocked loses any tint. Types outside these six leave every icon
         * untouched.
         */
        public void applyColors(Context context, int type, int textColor, int textColor2,
                                final int color, int selectedColor, int missedIconColor) {
            nameView.setTextColor(textColor);
            typeLabelView.setTextColor(textColor2);
            switch (type) {
                case Calls.VOICEMAIL_TYPE:
                    callVoicemailIcon.setColorFilter(color);
                    break;
                case Calls.MISSED_TYPE:
                    callMissedIcon.setColorFilter(missedIconColor);
                    break;
                case Calls.INCOMING_TYPE:
                    callReceivedIcon.setColorFilter(color);
                    break;
                case Calls.OUTGOING_TYPE:
                    callMadeIcon.setColorFilter(selectedColor);
                    break;
                case Calls.REJECTED_TYPE:
                    callRejectedIcon.setColorFilter(ContextCompat.getColor(context, R.color.call_history_call_rejected_icon));
                    break;
                case Calls.BLOCKED_TYPE:
                    callBlockedIcon.clearColorFilter();
                    break;
            }
        }

        /**
         * Selected-state counterpart of applyColors: the text and the one icon for the type turn
         * white so they stand out on the blue background that bindItemState sets.
         */
        public void resetColors(int type) {
            nameView.setTextColor(Color.WHITE);
            typeLabelView.setTextColor(Color.WHITE);
            switch (type) {
                case Calls.VOICEMAIL_TYPE:
                    callVoicemailIcon.setColorFilter(Color.WHITE);
                    break;
                case Calls.MISSED_TYPE:
                    callMissedIcon.setColorFilter(Color.WHITE);
                    break;
                case Calls.INCOMING_TYPE:
                    callReceivedIcon.setColorFilter(Color.WHITE);
                    break;
                case Calls.OUTGOING_TYPE:
                    callMadeIcon.setColorFilter(Color.WHITE);
                    break;
                case Calls.REJECTED_TYPE:
                    callRejectedIcon.setColorFilter(Color.WHITE);
                    break;
                case Calls.BLOCKED_TYPE:
                    callBlockedIcon.setColorFilter(Color.WHITE);
                    break;
            }
        }
    }

    /**
     * Inflates the header or the item layout according to the view type at the cursor's current
     * position, and stores the holder as the view tag for bindView to fetch.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        View view;
        CallHistoryViewHolder viewHolder = new CallHistoryViewHolder();

        int viewType = getItemViewType(cursor.getPosition());
        if (viewType == VIEW_TYPE_HEADER) {
            view = inflater.inflate(R.layout.call_history_header, parent, false);
            // Header rows are disabled and have no click listener, so they cannot be picked.
            view.setEnabled(false);
            view.setOnClickListener(null);
            // For headers, nameView points at the date text, and bindView writes the heading from
            // column 8 there.
            viewHolder.nameView = view.findViewById(R.id.date);
        } else {
            view = inflater.inflate(R.layout.call_history_item, parent, false);
            viewHolder.itemView = view;
            viewHolder.nameView = view.findViewById(R.id.name);

            viewHolder.typeLabelView = view.findViewById(R.id.type_label_and_date);

            viewHolder.avatarImage = view.findViewById(R.id.avatar_image);
            viewHolder.lettersBack = (FrameLayout) view.findViewById(R.id.letters_back);
            viewHolder.itemHolder = (LinearLayout) view.findViewById(R.id.item_holder);
            viewHolder.checkHolder = view.findViewById(R.id.check_holder);

            viewHolder.callMadeHolder = view.findViewById(R.id.call_made);
            viewHolder.callMadeIcon = view.findViewById(R.id.call_made_icon);

            viewHolder.callReceivedHolder = view.findViewById(R.id.call_received);
            viewHolder.callReceivedIcon = view.findViewById(R.id.call_received_icon);

            viewHolder.callMissedHolder = view.findViewById(R.id.call_missed);
            viewHolder.callMissedIcon = view.findViewById(R.id.call_missed_icon);

            viewHolder.callVoicemailHolder = view.findViewById(R.id.call_voicemail);
            viewHolder.callVoicemailIcon = view.findViewById(R.id.call_voicemail_icon);

            viewHolder.callRejectedHolder = view.findViewById(R.id.call_rejected);
            viewHolder.callRejectedIcon = view.findViewById(R.id.call_rejected_icon);

            viewHolder.callBlockedHolder = view.findViewById(R.id.call_blocked);
            viewHolder.callBlockedIcon = view.findViewById(R.id.call_blocked_icon);

            viewHolder.avatarLineTop = view.findViewById(R.id.avatar_line_top);
            viewHolder.avatarLineTopSecond = view.findViewById(R.id.avatar_line_top_2);
            viewHolder.avatarLineBottom = view.findViewById(R.id.avatar_line_bottom);
            viewHolder.avatarLineBottomSecond = view.findViewById(R.id.avatar_line_bottom_2);
            viewHolder.selectDelimiterTop = view.findViewById(R.id.select_delimiter_top);
            viewHolder.selectDelimiterBottom = view.findViewById(R.id.select_delimiter_bottom);
            viewHolder.callLogTypeCircle = view.findViewById(R.id.call_log_type_circle);

        }
        view.setTag(viewHolder);
        return view;
    }

    /**
     * Fills a recycled row. The columns used are 1 for the call date in milliseconds, 2 for the
     * number, 6 for the call type and 8 for the heading text of header rows.
     */
    @Override
    public void bindView(View view, Context context, final Cursor c) {
        CallHistoryViewHolder holder = (CallHistoryViewHolder) view.getTag();
        int position = c.getPosition();
        int viewType = getItemViewType(position);
        holder.position = position;

        if (viewType == VIEW_TYPE_HEADER) {
            String heading = c.getString(8);
            holder.nameView.setText(heading);
            holder.nameView.setTextColor(primaryTextColor);
        } else {
            long date = c.getLong(1);
            String number = c.getString(2);
            holder.callType = c.getInt(6);
            // Lookup contacts with this number
            Resources resources = context.getResources();

            // Set the name and type
            int type = 0;
            String label = "";
            // This is the name shown until a lookup says otherwise: the number with non-dial
            // characters removed, or the unknown string when nothing is left.
            String strippedNumber = PhoneNumberHelper.stripNonDialChars(number);
            String name = strippedNumber;
            if (TextUtils.isEmpty(name)) {
                name = context.getString(R.string.unknown);
            }
            ResultCache cacheInstance = ResultCache.getInstance();
            // The cache is keyed by the raw number, while the name comparisons below use the
            // stripped form.
            ContactData data = cacheInstance.get(number);
            if (data != null) {
                name = data.getName();
                type = data.getType();
                label = data.getLabel();
                // A cached name equal to the stripped number means no contact name was found, so a
                // place name is tried. PlacesManager is asked synchronously first; if it has
                // nothing, a background lookup renames the row later.
                if (name != null && name.equals(strippedNumber)) {
                    String placeName = PlacesManager.getPlaceNameFor(number);
                    if(!TextUtils.isEmpty(placeName)) {
                        name = placeName;
                    } else {
                        loadPlaceAsync(number, position, holder);
                    }
                }
            } else {
                // On a cache miss the row first shows the stripped number with type 0 and an empty
                // label, which setDetailText renders as the unsaved text. applyContactResult
                // replaces both when the lookup returns.
                loadContactAsync(context, resources, date, number, position, holder);
            }
            bindName(name, holder);
            setDetailText(context, resources, type, label, date, holder);
            // The holder becomes the click tag, so the listener receives the holder of the clicked
            // row.
            holder.itemHolder.setOnClickListener(clickListener);
            holder.itemHolder.setTag(holder);
            bindItem(context, holder, number, date);
        }
    }

    /**
     * Builds the second line from the type label, an optional at-word and the time of day. Type 0
     * with no label, or a type whose system label is empty, shows the unsaved text instead.
     */
    public final void setDetailText(Context context, Resources resources, int type, String label,
                               long date, CallHistoryViewHolder holder) {

        String typeLabel = "";
        if (type == 0 && TextUtils.isEmpty(label)) {
            typeLabel = context.getString(R.string.unsaved);
        } else {
            CharSequence phoneTypeLabel =
                    ContactsContract.CommonDataKinds.Phone.getTypeLabel(resources, type, label);
            if (!TextUtils.isEmpty(phoneTypeLabel)) {
                typeLabel = phoneTypeLabel.toString();
            }
        }

        if (TextUtils.isEmpty(typeLabel)) {
            typeLabel = context.getString(R.string.unsaved);
        }

        String lang = LocaleUtil.currentLanguage();
        // The listed languages leave out the "at" word, most of them only on narrow screens
        if (!(lang.equalsIgnoreCase("tr") || lang.equalsIgnoreCase("de") ||
                (lang.equalsIgnoreCase("es") && !resources.getBoolean(R.bool.sw360dp)) ||
                (lang.equalsIgnoreCase("fr") && !resources.getBoolean(R.bool.sw360dp)) ||
                (lang.equalsIgnoreCase("it") && !resources.getBoolean(R.bool.sw360dp)) ||
                (lang.equalsIgnoreCase("ko") && !resources.getBoolean(R.bool.sw360dp)) ||
                (lang.equalsIgnoreCase("ms") && !resources.getBoolean(R.bool.sw360dp)) ||
                (lang.equalsIgnoreCase("nl") && !resources.getBoolean(R.bool.sw360dp)) ||
                (lang.equalsIgnoreCase("pt") && !resources.getBoolean(R.bool.sw360dp)) ||
                (lang.equalsIgnoreCase("ru") && !resources.getBoolean(R.bool.sw360dp)))) {
            typeLabel += " " + context.getString(R.string.at);
        }
        // Only the time of day is formatted. For example, a German row reads as the type label, a
        // space, then the time, while an English row gets the at-word between them.
        typeLabel += " " + DateUtils.formatDateTime(context, date, DateUtils.FORMAT_SHOW_TIME);
        holder.typeLabelView.setText(typeLabel);

    }

    /**
     * Resets the divider colors and the type icon before bindItemState, since the view may be
     * recycled from another row. Any exception is logged, and the row is left partly bound rather
     * than failing the whole list.
     */
    public final void bindItem(Context context, CallHistoryViewHolder holder, String number, long date) {
        try {
            holder.avatarLineTop.setDividerColor(primaryTextColor);
            holder.avatarLineTopSecond.setDividerColor(primaryTextColor);
            holder.avatarLineBottom.setDividerColor(primaryTextColor);
            holder.avatarLineBottomSecond.setDividerColor(primaryTextColor);
            resetIcons(holder);
            bindItemState(context, holder, number, date);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Hides all six type icons, then shows the one matching callType with its avatar and letters
     * backgrounds. A call type outside these six leaves every icon hidden and the previous
     * backgrounds in place.
     */
    public final void resetIcons(CallHistoryViewHolder holder) {
        holder.callReceivedHolder.setVisibility(View.GONE);
        holder.callMadeHolder.setVisibility(View.GONE);
        holder.callMissedHolder.setVisibility(View.GONE);
        holder.callVoicemailHolder.setVisibility(View.GONE);
        holder.callRejectedHolder.setVisibility(View.GONE);
        holder.callBlockedHolder.setVisibility(View.GONE);

        switch (holder.callType) {
            case Calls.VOICEMAIL_TYPE:
                showIcon(holder.callVoicemailHolder, holder, receivedAvatarBack, receivedLettersBack);
                break;
            case Calls.MISSED_TYPE:
                showIcon(holder.callMissedHolder, holder, missedAvatarBack, missedLettersBack);
                break;
            case Calls.INCOMING_TYPE:
                showIcon(holder.callReceivedHolder, holder, receivedAvatarBack, receivedLettersBack);
                break;
            case Calls.OUTGOING_TYPE:
                showIcon(holder.callMadeHolder, holder, blueAvatarBack, typeCircleBackground);
                break;
            case Calls.REJECTED_TYPE:
                // Rejected and blocked rows use fixed drawables instead of the fields set by
                // initColors.
                showIcon(holder.callRejectedHolder, holder, R.drawable.avatar_back_call_rejected, R.drawable.call_history_letters_back_bg_call_rejected);
                break;
            case Calls.BLOCKED_TYPE:
                showIcon(holder.callBlockedHolder, holder, R.drawable.avatar_back_call_blocked, R.drawable.theme_dark_call_history_letters_back_bg_call_missed);
                break;
        }
    }

    /**
     * Makes one type icon visible and sets drawable resource ids as backgrounds for the type
     * circle and the letters frame.
     */
    public final void showIcon(FrameLayout icon, CallHistoryViewHolder holder, int avatarBack, int lettersBack) {
        icon.setVisibility(View.VISIBLE);
        holder.callLogTypeCircle.setBackgroundResource(avatarBack);
        holder.lettersBack.setBackgroundResource(lettersBack);
    }

    /**
     * Returns where searchQuery first occurs in the text, ignoring case under the default locale,
     * or -1 when there is no query or no match. For example, query "smi" in "John Smith" gives 5.
     */
    public final int findQueryIndex(String query) {
        if (!TextUtils.isEmpty(searchQuery)) {
            String match = searchQuery;
            return query.toLowerCase(Locale.getDefault()).indexOf(
                    match.toLowerCase(Locale.getDefault()));
        }
        return -1;
    }

    /**
     * Highlights from the match index to the index plus the query length, for example 5 to 8 in
     * the case above. Lowercasing can change string lengths in some locales, so the span end may
     * fall past the text; setSpan then throws, and the plain name is shown instead.
     */
    public final void bindName(String name, CallHistoryViewHolder holder) {
        int index = findQueryIndex(name);
        if (index == -1) {
            holder.nameView.setText(name);
        } else {
            try {
                SpannableString s = new SpannableString(name);
                s.setSpan(highlightSpan, index, index + searchQuery.length(), 0);
                holder.nameView.setText(s);
            } catch (IndexOutOfBoundsException iobe) {
                Logger.logError(iobe);
                holder.nameView.setText(name);
            }
        }
    }

    /**
     * Draws the row as selected or unselected according to the BlockListHolder list. Selected rows
     * get the blue background, white text and icons, the check mark and the select delimiters,
     * with the avatar lines and type circle hidden. Unselected rows get the themed colors and
     * lines back and start ContactIconLoader for the avatar.
     */
    public final void bindItemState(Context context, CallHistoryViewHolder holder,
                               String number, long date) {
        try {
            if (isSelected(number, date)) {
                holder.itemHolder.setBackgroundColor(ContextCompat.getColor(context, R.color.call_history_blue));
                holder.resetColors(holder.callType);
                holder.checkHolder.setVisibility(View.VISIBLE);
                holder.avatarLineTop.setVisibility(View.GONE);
                holder.avatarLineTopSecond.setVisibility(View.GONE);
                holder.avatarLineBottom.setVisibility(View.GONE);
                holder.avatarLineBottomSecond.setVisibility(View.GONE);
                holder.lettersBack.setVisibility(View.GONE);
                holder.selectDelimiterTop.setVisibility(View.VISIBLE);
                holder.selectDelimiterBottom.setVisibility(View.VISIBLE);
                holder.callLogTypeCircle.setVisibility(View.GONE);
            } else {
                holder.itemHolder.setBackgroundResource(selectableItemBackground);
                holder.applyColors(context, holder.callType, primaryTextColor, secondaryTextColor, receivedIconColor, selectedColor, missedIconColor);
                holder.checkHolder.setVisibility(View.GONE);
                holder.avatarLineTopSecond.setVisibility(View.GONE);
                holder.avatarLineTop.setVisibility(View.VISIBLE);
                holder.avatarLineBottomSecond.setVisibility(View.GONE);
                holder.avatarLineBottom.setVisibility(View.VISIBLE);
                holder.selectDelimiterTop.setVisibility(View.GONE);
                holder.selectDelimiterBottom.setVisibility(View.GONE);
                holder.callLogTypeCircle.setVisibility(View.VISIBLE);
                holder.lettersBack.setVisibility(View.GONE);
                // The avatar is cleared before the loader runs, so a recycled row does not show
                // the previous row's image.
                holder.avatarImage.setImageDrawable(null);
                ContactIconLoader task = new ContactIconLoader(context, holder, holder.position,
                        number);
                task.execute(null, null);
            }
        } catch (Exception e) {
            // On failure, the position, holder and list size are sent to CrashReporter. Errors
            // while gathering them are ignored, so the original exception is still logged.
            try {
                int size = BlockListHolder.getInstance().getBlockedItems().size();
                CrashReporter.log("position: " + holder.position + ", itemHolder: " + holder.itemHolder + ", listsize: " + size);
            } catch (Exception e1) {
                // do nothing
            }
            Logger.logError(e);
        }
    }

    /**
     * Toggles a call. If a record with the same number and time is already selected,
     * removeSelection drops it, redraws the row and this method returns. Otherwise the record is
     * appended, and every listed record matching it whose holder has an item view, including the
     * one just added, gets a redraw posted 100 ms later on the handler.
     */
    public void addSelection(Context context, CallRecord itemRecord) {
        final boolean removed = removeSelection(context, itemRecord);
        if (removed) {
            return;
        }

        try {
            BlockListHolder.getInstance().getBlockedItems().add(itemRecord);
            final int size = BlockListHolder.getInstance().getBlockedItems().size();
            for (int i = 0; i < size; i++) {
                CallRecord callRecord = BlockListHolder.getInstance().getBlockedItems().get(i);
                if (callRecord.getNumber() != null && callRecord.getNumber().equals(itemRecord.getNumber()) &&
                        callRecord.getTime() == itemRecord.getTime() && callRecord.getHolder().itemHolder != null) {
                    final Runnable runnable = createRefreshTask(context, callRecord);
                    handler.postDelayed(runnable, 100);
                }
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Wraps refreshItem for the handler; the runnable keeps the context and the record until it
     * runs.
     */
    public final Runnable createRefreshTask(Context context, CallRecord callRecord) {
        return () -> refreshItem(context, callRecord);
    }

    /**
     * Removes the first record with the same number and time, then rebinds the holder carried by
     * the passed record, not the one stored in the list. Returns false when nothing matched or
     * when an exception was logged.
     */
    public final boolean removeSelection(Context context, CallRecord itemRecord) {
        try {
            final int size = BlockListHolder.getInstance().getBlockedItems().size();
            for (int i = 0; i < size; i++) {
                CallRecord callRecord = BlockListHolder.getInstance().getBlockedItems().get(i);
                if (callRecord.getNumber() != null && callRecord.getNumber().equals(itemRecord.getNumber()) &&
                        callRecord.getTime() == itemRecord.getTime()) {
                    BlockListHolder.getInstance().getBlockedItems().remove(i);
                    bindItemState(context, itemRecord.getHolder(), itemRecord.getNumber(), itemRecord.getTime());
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.logError(e);
        }

        return false;
    }
    /**
     * Scans the shared list for an entry with the same number and time; entries with a null number
     * never match.
     */
    public final boolean isSelected(String number, long date) {
        final int size = BlockListHolder.getInstance().getBlockedItems().size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                CallRecord callRecord = BlockListHolder.getInstance().getBlockedItems().get(i);
                if (callRecord.getNumber() != null && callRecord.getNumber().equals(number) &&
                        callRecord.getTime() == date) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Called once from the constructor, so binds reuse these values instead of resolving resources
     * for every row.
     */
    public final void initColors(Context context) {
        primaryTextColor = ContextCompat.getColor(context, R.color.white);
        secondaryTextColor = ContextCompat.getColor(context, R.color.white_transparent_80);
        receivedIconColor = ContextCompat.getColor(context, R.color.call_history_call_received_icon);
        selectedColor = ContextCompat.getColor(context, R.color.call_history_blue);
        missedIconColor = ContextCompat.getColor(context, R.color.call_history_call_missed_icon);
        selectableItemBackground = R.drawable.selectable_item_bg_transparent;
        receivedAvatarBack = R.drawable.theme_dark_avatar_back_call_received;
        blueAvatarBack = R.drawable.avatar_back_blue;
        missedAvatarBack = R.drawable.theme_dark_avatar_back_call_missed;
        receivedLettersBack = R.drawable.theme_dark_call_history_letters_back_bg_call_received;
        typeCircleBackground = R.drawable.theme_dark_call_history_toolbar_btn;
        missedLettersBack = R.drawable.theme_dark_call_history_letters_back_bg_call_missed;
    }

    /**
     * There are two types, header and call row, so the list keeps separate recycled views for each
     * layout.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Moves the adapter's cursor to the position and reads column 7; any nonzero value marks a
     * date header. With no cursor, every row counts as a call row.
     */
    @Override
    public int getItemViewType(int position) {
        final Cursor cursor = getCursor();
        if (cursor != null) {
            cursor.moveToPosition(position);
            int type = cursor.getInt(7);
            return (type != 0) ? VIEW_TYPE_HEADER : VIEW_TYPE_HISTORY_ITEM;
        }
        return VIEW_TYPE_HISTORY_ITEM;
    }

    /**
     * Only stores the query; rows pick it up on their next bind.
     */
    public void setSearchQuery(String query) {
        searchQuery = query;
    }

    /**
     * Redraws the holder stored in the record, using that record's number and time.
     */
    private void refreshItem(Context context, CallRecord item) {
        bindItemState(context, item.getHolder(), item.getNumber(), item.getTime());
    }

    /**
     * Starts a background contact lookup tagged with the row position; the callback goes to
     * applyContactResult.
     */
    public final void loadContactAsync(Context context, Resources resources,
                                  long date, String number, int position, CallHistoryViewHolder holder) {
        ContactLookupRequest contactLookupRequest = new ContactLookupRequest(context, number, position);
        TaskRunner taskRunner = new TaskRunner();
        taskRunner.executeAsync(contactLookupRequest, result -> {
            applyContactResult(holder, number, position, context, resources, date, result);
        });
    }

    private void applyContactResult(CallHistoryViewHolder holder, String number,
                                    int position, Context context, Resources resources,
                                    long date, ContactLookupResult result) {
        // Drops the result if the holder has since been rebound to another position, so a late
        // lookup cannot rename a different row.
        if (result.getPosition() == holder.position) {
            ContactData newData = result.getContactData();
            if (newData != null) {
                String newName = newData.getName();
                int newType = newData.getType();
                String newLabel = newData.getLabel();
                String strippedNumber = PhoneNumberHelper.stripNonDialChars(number);
                // This is the same place-name fallback as in bindView, used when the found name is
                // just the stripped number.
                if (newName != null && newName.equals(strippedNumber)) {
                    String name = PlacesManager.getPlaceNameFor(number);
                    if(!TextUtils.isEmpty(name)) {
                        newName = name;
                    } else {
                        loadPlaceAsync(number, position, holder);
                    }
                }
                bindName(newName, holder);
                setDetailText(context, resources, newType, newLabel, date, holder);
            }
        }
    }

    /**
     * Starts a background place lookup tagged with the row position; applyPlaceResult checks that
     * position before renaming.
     */
    public final void loadPlaceAsync(String number, int position, CallHistoryViewHolder holder) {
        PlaceLookupTask placeLookupTask = new PlaceLookupTask(number, position);
        TaskRunner taskRunner1 = new TaskRunner();
        taskRunner1.executeAsync(placeLookupTask, result -> applyPlaceResult(holder, result));

    }

    private void applyPlaceResult(CallHistoryViewHolder holder, PlaceRank placeRank) {
        // The rank in the result must equal holder.position; otherwise the result is ignored.
        if(placeRank.getRank() == holder.position) {
            PlacesData placesData = placeRank.getPlace();
            if(placesData != null) {
                bindName(placesData.getPlaceName(), holder);
            }
        }
    }
}
