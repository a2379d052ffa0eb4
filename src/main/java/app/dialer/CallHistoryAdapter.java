/*
 * Binds a cursor of call-log rows to a RecyclerView and picks one of four view types for each row
 * from flag columns: header rows (1 and 3), contact rows (2) and call entries (0). A call entry
 * first shows its number or a cached contact name. Background lookups for contacts, places and SIM
 * slots, run through TaskRunner, then refine it. Each lookup callback drops its result unless the
 * holder's current adapter position still matches the position the lookup was started for.
 * Call-entry views come from a stack that an async inflater fills ahead of time. The constructor
 * runs loadTheme, which fills the colors and drawable ids that every bind path reads, and
 * setSearchQuery controls which parts of names and numbers are highlighted.
 */
package app.dialer;

import app.recording.ContactLookupRequest;
import app.recording.ContactLookupResult;
import app.recording.PlaceLookupTask;
import app.recording.PlaceRank;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.CallMasterApp;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.ContactData;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.LookupPositionResult;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.DialerData;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.LookupRequest;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.ResultCache;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.AppSettings;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dbmodel.PlacesData;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history.ContactIconLoader;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.widget.DividerView;

import tasks.TaskRunner;

import app.call.AppUtils;
import app.call.FlagLoader;
import app.call.LocaleUtil;
import app.call.PhoneNumberHelper;

import logging.Logger;

import java.util.Locale;
import java.util.Stack;

import adapter.BaseCursorAdapter;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

import app.places.PlacesManager;

import com.nostra13.universalimageloader.core.ImageLoader;

import androidx.core.content.ContextCompat;

import sim.SimManager;

public class CallHistoryAdapter extends BaseCursorAdapter<CallHistoryAdapter.ViewHolder> {
    /**
     * Highlight for the matched part of a name; this one instance is set on every highlighted
     * name.
     */
    public final TextAppearanceSpan contactsHighlightSpan;
    /**
     * Highlight for the matched part of a number, used only by contact rows.
     */
    public final TextAppearanceSpan dialpadHighlightSpan;
    public final LayoutInflater inflater;
    public final Context context;
    public final View.OnClickListener clickListener;
    /**
     * Pool of pre-inflated call-entry views, filled up to 15 by prefillViewPool and drained by
     * onCreateViewHolder for view type 0.
     */
    public final Stack<View> recycledViews = new Stack<>();
    /**
     * Text to highlight; when it is null or empty, both match methods return -1 and nothing is
     * highlighted.
     */
    public String searchQuery;
    /**
     * Drawable ids for the call-type circle and letter backgrounds, chosen by loadTheme for the
     * dark or light theme.
     */
    public int callMadeBack;
    public int callReceivedBack;
    public int callMissedBack;
    /**
     * Colors read from AppSettings by loadTheme and cached here; they change only when loadTheme
     * runs again.
     */
    public int primaryTextColor;
    public int secondaryTextColor;
    public int receivedIconColor;
    public int madeIconColor;
    public int missedIconColor;
    public int callVoicemailBack;
    /**
     * Call button background drawable id and icon tint, both set by loadTheme.
     */
    public int callButtonBackground;
    public int callButtonTint;
    public int callBlockedBack;
    public int callRejectedBack;

    /**
     * Starts with no cursor, so getItemViewType reports type 0 until a cursor is supplied; the
     * global ImageLoader is initialized on each construction.
     */
    public CallHistoryAdapter(final Context context, final View.OnClickListener clickListener) {
        super(null);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
        ImageLoader.getInstance().init(AppUtils.getImageLoader(context));
        contactsHighlightSpan = new TextAppearanceSpan(context, R.style.ContactsSearchTextHiglight);
        dialpadHighlightSpan = new TextAppearanceSpan(context, R.style.DialpadSearchTextHiglight);
        // Inflation finishes later through recycleView, so the first onCreateViewHolder calls may
        // find the pool empty and inflate directly.
        prefillViewPool();
        loadTheme(context);
    }

    @Override
    public void onBindViewHolder(final CallHistoryAdapter.ViewHolder vh, final Cursor cursor) {
        // The item position comes from the cursor's current position; getItemViewType then moves
        // the cursor to that same position, so later column reads still hit this row.
        final int position = cursor.getPosition();
        final int type = getItemViewType(position);
        vh.position = position;
        final Resources resources = context.getResources();
        // Header rows show the text of column 8; types 1 and 3 share a layout and differ only in
        // color and text size.
        if (type == 1 || type == 3) {
            vh.nameText.setText(cursor.getString(8));

            // Only header holders have headerFrame; the header at position 0 gets its own
            // first-header height, and every later header gets the list item height.
            if (vh.headerFrame != null) {
                final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) vh.headerFrame.getLayoutParams();
                lp.width = RecyclerView.LayoutParams.MATCH_PARENT;
                if (position == 0) {
                    lp.height = (int) AppUtils.getDimensionPx(resources, R.dimen.history_header_item_first_height);
                } else {
                    lp.height = (int) AppUtils.getDimensionPx(resources, R.dimen.contact_list_item_height);
                }
                vh.headerFrame.setLayoutParams(lp);
            }
            if (type == 1) {
                vh.nameText.setTextColor(primaryTextColor);
                vh.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPx(resources, R.dimen.history_header_item_text));
            } else {
                vh.nameText.setTextColor(secondaryTextColor);
                vh.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPx(resources, R.dimen.default_text_size));
            }
        } else if (type == 2) {
            bindContactRow(resources, vh, cursor, position);
        } else {
            // Call entry: column 1 is the call time in milliseconds given to DateUtils, column 2
            // the number, and column 6 the call type read by resetCallTypeIcons and applyColors.
            final long date = cursor.getLong(1);
            final String number = cursor.getString(2);

            vh.callType = cursor.getInt(6);
            // Every call-entry bind sets this to false; only bindContactRow sets it to true.
            vh.hasNoContact = false;

            // The default name is the number stripped to dial characters, or the unknown string
            // when nothing dialable is left.
            final String strippedNumber = PhoneNumberHelper.stripNonDialChars(number);
            String name = TextUtils.isEmpty(strippedNumber) ? context.getString(R.string.unknown) : strippedNumber;
            int type1;
            String label;
            // The cache is keyed by the raw number. A hit fills the row at once; a miss keeps the
            // default name and starts lookupContact, whose result arrives later.
            ContactData cData = ResultCache.getInstance().get(number);
            if (cData != null) {
                String newName = cData.getName();
                type1 = cData.getType();
                label = cData.getLabel();
                if (newName != null && newName.equals(strippedNumber)) {
                    // the cached name is only the number, so prefer a known place name
                    String placeName = PlacesManager.getPlaceNameFor(number);
                    // No place name is known yet, so a place lookup is started and the cached
                    // name, which equals the stripped number, is shown until it answers.
                    if (TextUtils.isEmpty(placeName)) {
                        lookupPlace(number, position, vh);
                        placeName = newName;
                    }
                    newName = placeName;
                }
                name = newName;
            } else {
                // Type 0 with an empty label makes setTypeAndDate show the unsaved text until the
                // contact lookup returns.
                lookupContact(resources, date, number, position, vh);
                label = "";
                type1 = 0;
            }
            setNameWithHighlight(name, vh);
            setTypeAndDate(context, resources, type1, label, date, vh);

            // Reset before any SIM lookup so a reused holder doesn't keep the slot of the row it
            // showed before.
            vh.avatarResId = 0;
            // Only on multi-SIM devices: the lookup uses the E.164 form of the number, and
            // applyCallerIcon stores the SIM slot if the holder still shows this position.
            if (SimManager.getInstance(context).isMultiSim()) {
                String e164num = PhoneNumberHelper.formatNumberE164(context, strippedNumber);
                LookupRequest lr = new LookupRequest(e164num, position);
                new TaskRunner().execute(lr, contactInfo -> applyCallerIcon(vh, contactInfo));
            }

            // The click listener receives the holder through the button tag, so it can read the
            // tapped row's position, callType and other fields.
            vh.callButton.setOnClickListener(clickListener);
            vh.callButton.setTag(vh);

            // Styles the row for its call type and starts the avatar load through
            // ContactIconLoader.
            loadCallDetails(context, position, vh, number);

            final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) vh.rootView.getLayoutParams();
            // Only the last item gets a bottom margin of footer height. Every other row resets it
            // to 0, because a holder may have been last before it was reused.
            if (position == getItemCount() - 1) {
                lp.setMargins(0, 0, 0, (int) AppUtils.getDimensionPx(resources, R.dimen.history_footer_item_height));
            } else {
                lp.setMargins(0, 0, 0, 0);
            }
            vh.rootView.setLayoutParams(lp);
        }
    }

    @Override
    public CallHistoryAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view;
        // Headers are disabled and get no click listener.
        if (viewType == 1 || viewType == 3) {
            view = inflater.inflate(R.layout.call_history_header, parent, false);
            view.setEnabled(false);
            view.setOnClickListener(null);
        } else if (viewType == 2) {
            view = inflater.inflate(R.layout.add_call_contact, parent, false);
        } else if (recycledViews != null && !recycledViews.isEmpty()) {
            view = recycledViews.pop();
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        } else {
            // With the pool empty, the view is inflated directly; the pool is not refilled here.
            view = inflater.inflate(R.layout.call_history_item, parent, false);
        }
        final CallHistoryAdapter.ViewHolder vh = new CallHistoryAdapter.ViewHolder(view, viewType);
        view.setTag(vh);
        return vh;
    }

    @Override
    public int getItemViewType(final int position) {
        // Moves the adapter's cursor as a side effect, so code that reads the cursor afterwards
        // sees this position's row.
        final Cursor cursor = getCursor();
        // 0: call log entry, 1 and 3: header rows, 2: contact row
        int type = 0;
        if (cursor != null) {
            cursor.moveToPosition(position);
            // Columns 7, 11 and 13 are checked in that order and the first non-zero one wins. For
            // example, a row with column 7 = 0, 11 = 1 and 13 = 1 is type 2.
            if (cursor.getInt(7) != 0) {
                type = 1;
            } else if (cursor.getInt(11) != 0) {
                type = 2;
            } else if (cursor.getInt(13) != 0) {
                type = 3;
            }
        }
        return type;
    }

    /**
     * Tops the pool up to 15 views by background inflation and does nothing once 15 or more are
     * pooled.
     */
    public void prefillViewPool() {
        if (recycledViews == null || recycledViews.size() >= 15) {
            return;
        }
        Context ctx = context;
        // Falls back to the application instance when no context was stored; with neither, nothing
        // is inflated.
        if (ctx == null) {
            ctx = CallMasterApp.getInstance();
        }
        if (ctx == null) {
            return;
        }
        // For example, with 4 views pooled, 11 inflations are queued.
        int toFill = 15 - recycledViews.size();
        // This local inflater shadows the field. Views are inflated without a parent and handed to
        // recycleView.
        AsyncLayoutInflater inflater = new AsyncLayoutInflater(ctx);
        for (int i = 0; i < toFill; i++) {
            inflater.inflate(R.layout.call_history_item, null, this::recycleView);
        }
    }

    /**
     * Case-insensitive index of searchQuery in name, using the default locale. It returns -1 when
     * there is no query, no name or no match; for example, name "Anna Smith" with query "smi"
     * gives 5.
     */
    public final int findNameMatch(final String name) {
        if (!TextUtils.isEmpty(searchQuery) && name != null) {
            return name.toLowerCase(Locale.getDefault()).indexOf(searchQuery.toLowerCase(Locale.getDefault()));
        }
        return -1;
    }

    /**
     * Same search for numbers; number is expected to be non-null whenever a query is set.
     */
    public final int findNumberMatch(final String number) {
        if (!TextUtils.isEmpty(searchQuery)) {
            return number.toLowerCase(Locale.getDefault()).indexOf(searchQuery.toLowerCase(Locale.getDefault()));
        }
        return -1;
    }

    /**
     * Binds a contact row (type 2). Column 3 is the name, column 12 the photo id given to
     * ImageLoader as the image URI, and column 2 the number, which is parsed into DialerData for
     * its raw form and country code.
     */
    public final void bindContactRow(final Resources resources, final CallHistoryAdapter.ViewHolder vh, final Cursor cursor, final int position) {
        final String name = cursor.getString(3);
        final String photoId = cursor.getString(12);
        final String number = cursor.getString(2);

        // Set before applyRowStyle runs, so that it colors numberText; contact holders have no
        // typeLabelAndDate.
        vh.hasNoContact = true;

        DialerData dialerData = PhoneNumberHelper.parseToDialerData(context, number);

        int matchName = findNameMatch(name);
        int matchNumber = findNumberMatch(dialerData.getRawNumber());

        // With no match at all, an empty name falls back to the raw number, and the number is
        // shown without a highlight.
        if (matchName == -1 && matchNumber == -1) {
            vh.nameText.setText("");
            if (TextUtils.isEmpty(name)) {
                vh.nameText.setText(dialerData.getRawNumber());
            } else {
                vh.nameText.setText(name);
            }
            vh.numberText.setText(dialerData.getRawNumber());
        } else {
            // Name and number highlights are set independently. If a span would run past its text,
            // setSpan throws IndexOutOfBoundsException, which is logged, and the plain text is
            // shown instead.
            if (matchName != -1) {
                try {
                    SpannableString ssName = new SpannableString(name);
                    ssName.setSpan(contactsHighlightSpan, matchName, matchName + searchQuery.length(), 0);
                    vh.nameText.setText(ssName);
                } catch (IndexOutOfBoundsException e) {
                    Logger.logError(e);
                    if (TextUtils.isEmpty(name)) {
                        vh.nameText.setText(dialerData.getRawNumber());
                    } else {
                        vh.nameText.setText(name);
                    }
                }
            } else {
                if (TextUtils.isEmpty(name)) {
                    vh.nameText.setText(dialerData.getRawNumber());
                } else {
                    vh.nameText.setText(name);
                }
            }

            if (matchNumber != -1) {
                try {
                    final SpannableString ssSubtitle = new SpannableString(dialerData.getRawNumber());
                    ssSubtitle.setSpan(dialpadHighlightSpan, matchNumber, matchNumber + searchQuery.length(), 0);
                    vh.numberText.setText(ssSubtitle);
                } catch (IndexOutOfBoundsException e) {
                    Logger.logError(e);
                    vh.numberText.setText(dialerData.getRawNumber());
                }
            } else {
                vh.numberText.setText(dialerData.getRawNumber());
            }
        }

        // The flag and avatar are cleared before loading, so a reused holder doesn't keep showing
        // the previous contact's images.
        vh.countryFlag.setImageDrawable(null);
        FlagLoader.showCountryFlag(context, vh.countryFlag, dialerData.getCountryCode());

        vh.avatarImage.setImageDrawable(null);
        ImageLoader.getInstance().displayImage(photoId, vh.avatarImage, AppUtils.getSampledOptions());
        // Initials are "?" when there is no name; otherwise they are the first letters of the
        // first two whitespace-separated words. For example, "Anna Marie Smith" shows A and M,
        // while " Anna" splits into an empty first word, so only the second letter, A, is shown.
        if (name == null || name.length() == 0) {
            vh.firstLetter.setText("?");
            vh.secondLetter.setText("");
        } else {
            vh.firstLetter.setText("");
            vh.secondLetter.setText("");

            String[] parts = name.split("\\s+");
            if (parts != null && parts.length > 0) {
                if (parts[0] != null && parts[0].length() > 0) {
                    vh.firstLetter.setText(parts[0].substring(0, 1));
                }

                if (parts.length > 1) {
                    if (parts[1] != null && parts[1].length() > 0) {
                        vh.secondLetter.setText(parts[1].substring(0, 1));
                    }
                }
            }
        }

        vh.avatarResId = 0;
        // Unlike call entries, this SIM lookup uses the raw number, not the E.164 form.
        if (SimManager.getInstance(context).isMultiSim()) {
            LookupRequest lr = new LookupRequest(dialerData.getRawNumber(), position);
            new TaskRunner().execute(lr, contactInfo -> applyCallerIconAsync(vh, contactInfo));
        }

        vh.callButton.setOnClickListener(clickListener);
        vh.callButton.setTag(vh);

        // Runs after the texts are set; it recolors them from the theme and the current settings.
        applyRowStyle(context, vh);

        // Same last-row footer margin rule as for call entries.
        final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) vh.rootView.getLayoutParams();
        if (position == getItemCount() - 1) {
            lp.setMargins(0, 0, 0, (int) AppUtils.getDimensionPx(resources, R.dimen.history_footer_item_height));
        } else {
            lp.setMargins(0, 0, 0, 0);
        }
        vh.rootView.setLayoutParams(lp);
    }

    public final void applyRowStyle(final Context context, final CallHistoryAdapter.ViewHolder holder) {
        // Everything is inside one try block, so a missing view logs the error and skips the
        // remaining styling steps.
        try {
            holder.callButton.setVisibility(View.VISIBLE);

            holder.nameText.setTextColor(primaryTextColor);
            holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);

            holder.numberText.setTextColor(secondaryTextColor);
            // Clears bit 0x10 of the paint flags and keeps all other flags.
            final int flags = holder.numberText.getPaintFlags() & (~(0x00000010));
            holder.numberText.setPaintFlags(flags);
            holder.callButton.setBackgroundResource(callButtonBackground);
            holder.callButtonIcon.setColorFilter(callButtonTint);

            // Replaces the primaryTextColor set above with a fresh read of the surface color from
            // AppSettings.
            holder.nameText.setTextColor(AppSettings.getSurfaceColor(context));
            // Contact rows (hasNoContact true) recolor the number text; other holders recolor
            // typeLabelAndDate, which only call-entry holders have.
            if (holder.hasNoContact) {
                holder.numberText.setTextColor(AppSettings.getOverlayTextColor(context));
                final int flags1 = holder.numberText.getPaintFlags() & (~(0x00000010));
                holder.numberText.setPaintFlags(flags1);
            } else {
                holder.typeLabelAndDate.setTextColor(AppSettings.getOverlayTextColor(context));
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Runs when a contact lookup finishes. It drops the result if the holder now shows another
     * position, and leaves the row unchanged when no contact data came back.
     */
    private void applyContactResult(final CallHistoryAdapter.ViewHolder vh, final String number, final int position,
                                    final Resources resources, final long date, final ContactLookupResult contactData) {
        if (contactData.getPosition() != vh.getBindingAdapterPosition()) return;
        final ContactData cd = contactData.getContactData();
        if (cd != null) {
            String newName = cd.getName();
            final String normalized = PhoneNumberHelper.stripNonDialChars(number);
            // As in onBindViewHolder, a name that is only the stripped number is replaced by a
            // known place name; otherwise a place lookup starts and the number stays until it
            // answers.
            if (newName != null && newName.equals(normalized)) {
                final String placeName = PlacesManager.getPlaceNameFor(number);
                if (!TextUtils.isEmpty(placeName)) {
                    newName = placeName;
                } else {
                    lookupPlace(number, position, vh);
                }
            }
            setNameWithHighlight(newName, vh);
            // The contact's own type and label now replace the unsaved text set during binding.
            setTypeAndDate(context, resources, cd.getType(), cd.getLabel(), date, vh);
        }
    }

    /**
     * Runs a ContactLookupRequest through TaskRunner. The callback keeps the holder, number,
     * position, resources and date, so the row can be redrawn without reading the cursor again.
     */
    public final void lookupContact(final Resources resources, final long date, final String number, final int position, final CallHistoryAdapter.ViewHolder vh) {
        new TaskRunner().execute(new ContactLookupRequest(context, number, position),
                contactLookupResult -> applyContactResult(vh, number, position, resources, date, contactLookupResult));
    }

    private void applyPlaceResult(final CallHistoryAdapter.ViewHolder vh, final PlaceRank placeRank) {
        // Drops the result unless getRank() equals the holder's current adapter position; a null
        // place leaves the current name as it is.
        if (placeRank.getRank() != vh.getBindingAdapterPosition()) return;
        final PlacesData place = placeRank.getPlace();
        if (place != null) {
            setNameWithHighlight(place.getPlaceName(), vh);
        }
    }

    /**
     * Passes position into the task so applyPlaceResult can reject a result once the holder has
     * been rebound.
     */
    public final void lookupPlace(final String number, final int position, final CallHistoryAdapter.ViewHolder vh) {
        new TaskRunner().execute(new PlaceLookupTask(number, position),
                placeRank -> applyPlaceResult(vh, placeRank));
    }

    /**
     * Shows name with the query highlighted, or as plain text when there is no match; a null name
     * gives -1 and goes straight to setText.
     */
    public final void setNameWithHighlight(final String name, final CallHistoryAdapter.ViewHolder vh) {
        int match = findNameMatch(name);
        if (match == -1) {
            vh.nameText.setText(name);
        } else {
            try {
                final SpannableString ssName = new SpannableString(name);
                ssName.setSpan(contactsHighlightSpan, match, match + searchQuery.length(), 0);
                vh.nameText.setText(ssName);
            } catch (IndexOutOfBoundsException e) {
                Logger.logError(e);
                vh.nameText.setText(name);
            }
        }
    }

    /**
     * Builds "label [at] time". The label is the unsaved string for type 0 with an empty label;
     * otherwise it is the phone type label from ContactsContract, with unsaved again when that
     * comes back empty.
     */
    public final void setTypeAndDate(final Context context, final Resources resources, final int type,
                                     final String label, final long date, final CallHistoryAdapter.ViewHolder vh) {
        String typeLabel;
        if (type == 0 && TextUtils.isEmpty(label)) {
            typeLabel = context.getString(R.string.unsaved);
        } else {
            final CharSequence phoneTypeLabel = ContactsContract.CommonDataKinds.Phone.getTypeLabel(resources, type, label);
            typeLabel = TextUtils.isEmpty(phoneTypeLabel) ? "" : phoneTypeLabel.toString();
        }
        if (TextUtils.isEmpty(typeLabel)) {
            typeLabel = context.getString(R.string.unsaved);
        }
        // The at text is left out for tr and de on every screen, and for es, fr, it, ko, nl, ms,
        // ru and pt when R.bool.sw360dp is false. For example, es with sw360dp true keeps it, and
        // es with false drops it.
        String lang = LocaleUtil.currentLanguage();
        boolean isLarge = resources.getBoolean(R.bool.sw360dp);
        // some languages leave out the "at" text, some of them only on small screens
        if (!(lang.equalsIgnoreCase("tr") || lang.equalsIgnoreCase("de")
                || (lang.equalsIgnoreCase("es") && !isLarge)
                || (lang.equalsIgnoreCase("fr") && !isLarge)
                || (lang.equalsIgnoreCase("it") && !isLarge)
                || (lang.equalsIgnoreCase("ko") && !isLarge)
                || (lang.equalsIgnoreCase("nl") && !isLarge)
                || (lang.equalsIgnoreCase("ms") && !isLarge)
                || (lang.equalsIgnoreCase("ru") && !isLarge)
                || (lang.equalsIgnoreCase("pt") && !isLarge))) {
            typeLabel += " " + context.getString(R.string.at);
        }
        // The date is formatted by DateUtils with only FORMAT_SHOW_TIME.
        final String dateAndType = typeLabel + " " + DateUtils.formatDateTime(context, date, DateUtils.FORMAT_SHOW_TIME);

        vh.typeLabelAndDate.setText(dateAndType);
    }

    /**
     * Restyles a call-entry holder from the cached theme fields. It shows the first top and bottom
     * divider variants and the type circle, hides the letters background, then starts
     * ContactIconLoader for the avatar; an exception is logged and ends the remaining steps.
     */
    public final void loadCallDetails(final Context context, final int position, final CallHistoryAdapter.ViewHolder vh, final String number) {
        try {
            int color = ContextCompat.getColor(context, R.color.transparent);
            vh.itemHolder.setBackgroundColor(color);
            vh.avatarLineTop.setDividerColor(primaryTextColor);
            vh.avatarLineTop2.setDividerColor(primaryTextColor);
            vh.avatarLineBottom.setDividerColor(primaryTextColor);
            vh.avatarLineBottom2.setDividerColor(primaryTextColor);
            vh.callButton.setBackgroundResource(callButtonBackground);
            vh.callButtonIcon.setColorFilter(callButtonTint);
            vh.callButton.setVisibility(View.VISIBLE);
            // Depends on vh.callType, which onBindViewHolder sets from column 6 before calling
            // this method; applyColors reads it too.
            resetCallTypeIcons(vh);
            vh.applyColors(context, vh.callType, primaryTextColor, secondaryTextColor, receivedIconColor, madeIconColor, missedIconColor);

            vh.avatarLineTop2.setVisibility(View.GONE);
            vh.avatarLineTop.setVisibility(View.VISIBLE);

            vh.avatarLineBottom2.setVisibility(View.GONE);
            vh.avatarLineBottom.setVisibility(View.VISIBLE);

            vh.callLogTypeCircle.setVisibility(View.VISIBLE);
            vh.lettersBack.setVisibility(View.GONE);

            vh.avatarImage.setImageDrawable(null);
            new ContactIconLoader(context, vh, position, number).execute(new String[]{null, null});
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Theme mode 1 forces the dark set, mode 0 follows the system night flag, and any other value
     * gives the light set. For example, mode 0 with the device in night mode picks dark.
     */
    public void loadTheme(final Context context) {
        primaryTextColor = AppSettings.getSurfaceColor(context);
        secondaryTextColor = AppSettings.getOverlayTextColor(context);
        receivedIconColor = AppSettings.getCallReceivedIconColor(context);
        madeIconColor = AppSettings.getCallHistoryBlueColor(context);
        missedIconColor = AppSettings.getCallMissedIconColor(context);
        callButtonTint = AppSettings.getLinkColor(context);
        int theme = AppSettings.getThemeMode(context);
        int nightModeFlags = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (theme == 1 || (theme == 0 && nightModeFlags == Configuration.UI_MODE_NIGHT_YES)) {
            // dark theme
            callMadeBack = R.drawable.theme_dark_avatar_back_call_received;
            callReceivedBack = R.drawable.avatar_back_blue;
            callMissedBack = R.drawable.theme_dark_avatar_back_call_missed;
            callVoicemailBack = R.drawable.theme_dark_call_history_letters_back_bg_call_received;
            callBlockedBack = R.drawable.theme_dark_call_history_toolbar_btn;
            callRejectedBack = R.drawable.theme_dark_call_history_letters_back_bg_call_missed;
            callButtonBackground = R.drawable.call_history_btn_white_bg;
        } else {
            // light theme
            callMadeBack = R.drawable.avatar_back_blue;
            callReceivedBack = R.drawable.theme_light_avatar_back_call_made;
            callMissedBack = R.drawable.theme_light_avatar_back_call_missed;
            callVoicemailBack = R.drawable.theme_dark_call_history_toolbar_btn;
            callBlockedBack = R.drawable.theme_light_call_history_letters_back_bg_call_made;
            callRejectedBack = R.drawable.theme_light_call_history_letters_back_bg_call_missed;
            callButtonBackground = R.drawable.theme_dark_call_history_toolbar_btn_bg;
        }
    }

    public final void resetCallTypeIcons(final CallHistoryAdapter.ViewHolder vh) {
        // All six frames are hidden first, because holders are reused, and then only the frame for
        // callType is shown. A callType outside 1 to 6 leaves every frame hidden and keeps the old
        // backgrounds.
        vh.callReceivedFrame.setVisibility(View.GONE);
        vh.callMadeFrame.setVisibility(View.GONE);
        vh.callMissedFrame.setVisibility(View.GONE);
        vh.callVoicemailFrame.setVisibility(View.GONE);
        vh.callRejectedFrame.setVisibility(View.GONE);
        vh.callBlockedFrame.setVisibility(View.GONE);

        // 1: received, 2: made, 3: missed, 4: voicemail, 5: rejected, 6: blocked
        switch (vh.callType) {
            case 1:
                showCallTypeIcon(vh.callReceivedFrame, vh, callMadeBack, callVoicemailBack);
                break;

            case 2:
                showCallTypeIcon(vh.callMadeFrame, vh, callReceivedBack, callBlockedBack);
                break;

            case 3:
                showCallTypeIcon(vh.callMissedFrame, vh, callMissedBack, callRejectedBack);
                break;

            case 4:
                showCallTypeIcon(vh.callVoicemailFrame, vh, callMadeBack, callVoicemailBack);
                break;

            case 5:
                // Rejected and blocked calls use fixed drawables that don't depend on the theme.
                showCallTypeIcon(vh.callRejectedFrame, vh, R.drawable.avatar_back_call_rejected, R.drawable.call_history_letters_back_bg_call_rejected);
                break;

            case 6:
                showCallTypeIcon(vh.callBlockedFrame, vh, R.drawable.avatar_back_call_blocked, R.drawable.theme_dark_call_history_letters_back_bg_call_missed);
                break;
        }
    }

    /**
     * Shows frame v, puts background on the type circle and background2 on the letters frame.
     */
    public final void showCallTypeIcon(final FrameLayout v, final CallHistoryAdapter.ViewHolder holder, final int background, final int background2) {
        v.setVisibility(View.VISIBLE);
        holder.callLogTypeCircle.setBackgroundResource(background);
        holder.lettersBack.setBackgroundResource(background2);
    }

    /**
     * Only stores the query; rows already bound keep their old highlight until they are bound
     * again.
     */
    public void setSearchQuery(final String searchQuery) {
        this.searchQuery = searchQuery;
    }

    /**
     * Holds one row's views. Which fields get looked up depends on the view type, and the rest
     * stay null, so each bind path must touch only its own type's fields.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Call type from cursor column 6, set only for call entries.
         */
        public int callType;
        public boolean hasNoContact;
        public View rootView;
        public TextView nameText;
        public TextView numberText;
        /**
         * SIM slot from the multi-SIM lookup; it is reset to 0 on every bind.
         */
        public int avatarResId;
        public TextView typeLabelAndDate;
        public ImageView countryFlag;
        public ImageView avatarImage;
        public TextView firstLetter;
        public TextView secondLetter;
        public FrameLayout lettersBack;
        public LinearLayout itemHolder;
        public DividerView avatarLineTop;
        public DividerView avatarLineTop2;
        public DividerView avatarLineBottom;
        public DividerView avatarLineBottom2;
        public FrameLayout headerFrame;
        /**
         * Cursor position recorded at bind time.
         */
        public int position;

        public FrameLayout callMadeFrame;
        public ImageView callMadeIcon;
        public FrameLayout callReceivedFrame;
        public ImageView callReceivedIcon;
        public FrameLayout callMissedFrame;
        public ImageView callMissedIcon;
        public FrameLayout callVoicemailFrame;
        public ImageView callVoicemailIcon;
        public FrameLayout callRejectedFrame;
        public ImageView callRejectedIcon;
        public FrameLayout callBlockedFrame;
        public ImageView callBlockedIcon;

        public ImageView callButtonIcon;
        public FrameLayout callButton;
        public FrameLayout callLogTypeCircle;

        public ViewHolder(View itemView, int type) {
            super(itemView);

            // Header rows map nameText to the date view; they have no other views.
            if (type == 1 || type == 3) {
                nameText = itemView.findViewById(R.id.date);
                headerFrame = itemView.findViewById(R.id.header);
            } else if (type == 2) {
                this.rootView = itemView;
                nameText = itemView.findViewById(R.id.title);
                numberText = itemView.findViewById(R.id.text1);
                countryFlag = itemView.findViewById(R.id.country_flag);
                avatarImage = itemView.findViewById(R.id.avatar_image);
                firstLetter = itemView.findViewById(R.id.first_letter);
                secondLetter = itemView.findViewById(R.id.second_letter);

                callButton = itemView.findViewById(R.id.call_btn);
                callButtonIcon = itemView.findViewById(R.id.call_btn_icon);
            } else {
                this.rootView = itemView;

                nameText = itemView.findViewById(R.id.name);

                callButton = itemView.findViewById(R.id.call_btn);
                callButtonIcon = itemView.findViewById(R.id.call_btn_icon);

                typeLabelAndDate = itemView.findViewById(R.id.type_label_and_date);
                avatarImage = itemView.findViewById(R.id.avatar_image);
                lettersBack = itemView.findViewById(R.id.letters_back);
                itemHolder = itemView.findViewById(R.id.item_holder);

                callMadeFrame = itemView.findViewById(R.id.call_made);
                callMadeIcon = itemView.findViewById(R.id.call_made_icon);
                callReceivedFrame = itemView.findViewById(R.id.call_received);
                callReceivedIcon = itemView.findViewById(R.id.call_received_icon);
                callMissedFrame = itemView.findViewById(R.id.call_missed);
                callMissedIcon = itemView.findViewById(R.id.call_missed_icon);
                callVoicemailFrame = itemView.findViewById(R.id.call_voicemail);
                callVoicemailIcon = itemView.findViewById(R.id.call_voicemail_icon);
                callRejectedFrame = itemView.findViewById(R.id.call_rejected);
                callRejectedIcon = itemView.findViewById(R.id.call_rejected_icon);
                callBlockedFrame = itemView.findViewById(R.id.call_blocked);
                callBlockedIcon = itemView.findViewById(R.id.call_blocked_icon);

                avatarLineTop = itemView.findViewById(R.id.avatar_line_top);
                avatarLineTop2 = itemView.findViewById(R.id.avatar_line_top_2);
                avatarLineBottom = itemView.findViewById(R.id.avatar_line_bottom);
                avatarLineBottom2 = itemView.findViewById(R.id.avatar_line_bottom_2);

                callLogTypeCircle = itemView.findViewById(R.id.call_log_type_circle);
            }
        }

        /**
         * Only valid for call-entry holders, which have typeLabelAndDate. It tints just the icon
         * for type: voicemail also uses the received color, rejected uses a fixed resource color,
         * and blocked has its tint cleared.
         */
        public void applyColors(final Context context, final int type, final int primaryTextColor, final int secondaryTextColor,
                                final int receivedIconColor, final int madeIconColor, final int missedIconColor) {
            nameText.setTextColor(primaryTextColor);
            typeLabelAndDate.setTextColor(secondaryTextColor);

            switch (type) {
                case 1:
                    callReceivedIcon.setColorFilter(receivedIconColor);
                    break;

                case 2:
                    callMadeIcon.setColorFilter(madeIconColor);
                    break;

                case 3:
                    callMissedIcon.setColorFilter(missedIconColor);
                    break;

                case 4:
                    callVoicemailIcon.setColorFilter(receivedIconColor);
                    break;

                case 5:
                    callRejectedIcon.setColorFilter(ContextCompat.getColor(context, R.color.call_history_call_rejected_icon));
                    break;

                case 6:
                    callBlockedIcon.clearColorFilter();
                    break;
            }
        }

    }

    /**
     * Callback for the E.164 SIM lookup of call entries; it stores the SIM slot only if the holder
     * still shows the looked-up position.
     */
    public static void applyCallerIcon(final CallHistoryAdapter.ViewHolder holder, final LookupPositionResult contactInfo) {
        // check if we have still the correct view holder
        if (contactInfo.getPosition() != holder.getBindingAdapterPosition()) {
            return;
        }
        holder.avatarResId = contactInfo.getSimSlot();
    }

    /**
     * Callback for the raw-number SIM lookup of contact rows, with the same position check and
     * slot store.
     */
    public static void applyCallerIconAsync(final CallHistoryAdapter.ViewHolder holder, final LookupPositionResult contactInfo) {
        // check if we have still the correct view holder
        if (contactInfo.getPosition() != holder.getBindingAdapterPosition()) {
            return;
        }
        holder.avatarResId = contactInfo.getSimSlot();
    }

    /**
     * Callback for AsyncLayoutInflater; pushes each finished view into the pool.
     */
    private void recycleView(final View view, final int resid, final ViewGroup parent) {
        // AsyncLayoutInflater delivers this on the main thread, the same thread where
        // onCreateViewHolder pops from the stack.
        recycledViews.push(view);
    }
}
