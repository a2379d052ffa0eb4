/*
 * Backs a scrolling contact list with a CursorAdapter whose rows are either alphabet section
 * headers or contacts that expand in place to show block, info, theme and call actions plus a list
 * of the contact's numbers. Row views come from a pool inflated off the main thread and are bound
 * from fixed cursor columns, while an AlphabetIndexer on column 5 answers fast-scroll section
 * queries and follows every swapCursor. Which row is expanded is kept in the shared ResultHolder
 * result, whose index is compared with each bound position. expandItem, collapseItemAt and
 * collapseExpandedItemIfVisible change that result and then post slide animations 100 ms later.
 * Rows are restyled from scratch on each bind, and the nested ViewHolder carries each row's views,
 * values and painting helpers.
 */
package app.contacts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AlphabetIndexer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.CallMasterApp;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.ActiveCall;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.LookupPositionResult;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.DialerData;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.LookupRequest;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.AppSettings;

import app.call.AppUtils;
import app.call.FlagLoader;
import app.call.PhoneNumberHelper;

import com.nostra13.universalimageloader.core.ImageLoader;

import app.ui.anim.CallDetailsSlideAnimation;
import app.ui.anim.ContactOptionsAnimation;

import androidx.core.content.ContextCompat;

import androidx.cursoradapter.widget.CursorAdapter;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

import logging.Logger;

import sim.SimManager;

import tasks.TaskRunner;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Stack;

public class ContactListAdapter extends CursorAdapter implements SectionIndexer {

    /**
     * Target size of the pre-inflated row pool; prefillViewPool only inflates the shortfall below
     * this count.
     */
    private final static int RECYCLED_VIEW_COUNT = 15;
    public final LayoutInflater inflater;
    public final ContactItemListener itemClickListener;
    public final ContactItemListener itemLongClickListener;
    public final AlphabetIndexer alphabetIndexer;
    public final TextAppearanceSpan highlightSpan;
    /**
     * A Handler made with no Looper argument binds to the thread that builds the adapter, so every
     * delayed animation below runs on that thread.
     */
    public final Handler handler = new Handler();
    /**
     * Null or empty means no search, and both match helpers then return -1.
     */
    public String searchQuery;
    /**
     * The previously expanded row, captured only while it is still on screen, so that
     * animateExpansionSwap or animateCollapseExpanded can slide it shut; null when it was off
     * screen.
     */
    public ContactSection expandedItem = null;
    /**
     * The colours and drawable ids below are filled by applyTheme and read on every bind, so
     * applyTheme must run again before rebinding if the theme changes.
     */
    public int nameColor;
    public int numberColor;
    public int headerBackground;
    public int selectableBackground;
    public int actionButtonBackground;
    /**
     * Filled by the AsyncLayoutInflater callbacks in recycleView and drained one view per newView
     * call; it is never refilled automatically.
     */
    public final Stack<View> recycledViews = new Stack<>();
    public final Context context;

    /**
     * The same listener serves clicks and long clicks; each clickable view gets the ViewHolder as
     * its tag so the listener can tell which row was hit.
     */
    public ContactListAdapter(Context context, ContactItemListener clickListener) {
        // Starts with no cursor and flags 0, so no content observer or requery is set up; rows
        // appear only after swapCursor supplies a cursor.
        super(context, null, 0);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        String alphabet = context.getString(R.string.alphabet);
        // Sections are built from the letters of the alphabet string resource, matched against
        // cursor column 5; the cursor is attached later in swapCursor.
        this.alphabetIndexer = new AlphabetIndexer(null, 5, alphabet);
        this.highlightSpan = new TextAppearanceSpan(context, R.style.ContactsSearchTextHiglight);
        this.itemClickListener = clickListener;
        this.itemLongClickListener = clickListener;
        // Runs after the context field is set, so the pool inflates with this context and falls
        // back to the application context only when a null context was passed.
        prefillViewPool();
        applyTheme(context);
    }

    /**
     * Slides the old expanded row shut and the new one open at the same time, both over 200 ms
     * with deceleration; the old row is skipped when it was off screen.
     */
    private void animateExpansionSwap(ContactSection expandedNow) {
        if (expandedItem != null) {
            Animation expandedItemAnim = new CallDetailsSlideAnimation(expandedItem, 200);
            expandedItemAnim.setInterpolator(new DecelerateInterpolator());
            expandedItem.getView().startAnimation(expandedItemAnim);
        }

        Animation expandingItemAnim = new CallDetailsSlideAnimation(expandedNow, 200);
        expandingItemAnim.setInterpolator(new DecelerateInterpolator());
        expandedNow.getView().startAnimation(expandingItemAnim);
    }

    /**
     * Opens or closes the option strip of one number inside an expanded contact. wasExpanded is
     * the state before the toggle, so closing uses acceleration and opening uses deceleration.
     */
    public static void animateOptions(Context context, NumberAdapter.ViewHolder numberHolder,
                                      ContactSection expandedSection, boolean wasExpanded) {
        Animation expandingItemAnim = new ContactOptionsAnimation(context, numberHolder, expandedSection.getView(),
                expandedSection.getHolder().expandedNumbersList, 200);
        if (wasExpanded) {
            expandingItemAnim.setInterpolator(new AccelerateInterpolator());
        } else {
            expandingItemAnim.setInterpolator(new DecelerateInterpolator());
        }
        numberHolder.options.startAnimation(expandingItemAnim);
    }

    /**
     * Lookups finish asynchronously while rows are recycled, so the result is applied only if the
     * holder still shows the position the lookup was made for; otherwise it is dropped.
     */
    public static void applyLookupResult(ViewHolder holder, LookupPositionResult info) {
        if (info.getPosition() == holder.position) {
            holder.lookupCount = info.getSimSlot();
        }
    }

    /**
     * Plays the 200 ms accelerating slide on a section that has just been cleared from the shared
     * result.
     */
    public static void animateCollapse(ContactSection item) {
        Animation anim = new CallDetailsSlideAnimation(item, 200);
        anim.setInterpolator(new AccelerateInterpolator());
        item.getView().startAnimation(anim);
    }

    /**
     * Slides shut the row captured in expandedItem by collapseExpandedItemIfVisible.
     */
    private void animateCollapseExpanded() {
        Animation anim = new CallDetailsSlideAnimation(expandedItem, 200);
        anim.setInterpolator(new AccelerateInterpolator());
        if (expandedItem != null) {
            expandedItem.getView().startAnimation(anim);
        }
    }

    /**
     * Decides from the shared result whether this position is the expanded row and paints the row
     * to match. Every exception is logged and swallowed, so a failure leaves the row partly styled
     * instead of crashing the list.
     */
    public final void updateExpandState(final Context context, final int position,
                                        final LinearLayout optionsContainer, final ViewHolder holder, final String phoneNumber) {
        try {
            // The row counts as expanded only when a result exists and its index equals this
            // cursor position.
            boolean expanded = ResultHolder.getInstance().getResult() != null &&
                    ResultHolder.getInstance().getResult().getIndex() == position;
            // Rows are reused for other contacts, so every view that the expanded or blocked state
            // can change is first reset to the plain collapsed look before either branch runs.
            holder.avatarBlockedBackground.setVisibility(View.GONE);
            holder.avatarBlockedImage.setVisibility(View.GONE);
            holder.blockedContactButton.setVisibility(View.GONE);
            holder.callButtonExpanded.setVisibility(View.GONE);
            holder.callButton.setVisibility(View.GONE);
            holder.expandedNumbersList.setVisibility(View.GONE);
            holder.name.setTextColor(nameColor);
            holder.number.setTextColor(context.getResources().getColor(R.color.contactsGreen));
            holder.number.setPaintFlags(holder.number.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            holder.blockedContactButton.setBackgroundResource(selectableBackground);
            holder.blockedContactSubtitle.setTextColor(nameColor);
            holder.callButton.setBackgroundResource(actionButtonBackground);
            holder.callButtonIcon.setColorFilter(numberColor);
            holder.numberTypeLabel.setVisibility(View.GONE);
            // In the expanded branch the block flag comes straight from the shared result instead
            // of a fresh lookup.
            if (expanded) {
                boolean isBlocked = ResultHolder.getInstance().getResult().isSelected();
                optionsContainer.setVisibility(View.VISIBLE);
                holder.callButtonExpanded.setVisibility(View.VISIBLE);
                holder.bindBlockState(context, isBlocked, true);
                // bindBlockAction also swaps in the enabled block and theme layouts that
                // expandItem had replaced with disabled placeholders.
                holder.bindBlockAction(isBlocked, holder.numberCount);
                // The theme action reads as change rather than set only when the result's count is
                // non-null and above zero.
                holder.bindThemeAction(
                        ResultHolder.getInstance().getResult().getCount() != null &&
                                ResultHolder.getInstance().getResult().getCount() > 0
                );
                holder.bindNumberType(context);
                // The number list is filled only for contacts with more than one number;
                // setupNumberList has already run in bindView, so the adapter that setNumbers
                // needs is in place.
                if (holder.numberCount > 1) {
                    holder.setNumbers(ResultHolder.getInstance().getResult().getMatches());
                }
            } else {
                // Collapsed rows learn their block state from a background task keyed by position,
                // since the shared result holds data only for the expanded row.
                BlockStatusTask task = new BlockStatusTask(context, holder, position);
                task.execute(phoneNumber);
                holder.itemHolder.setBackgroundResource(selectableBackground);
                optionsContainer.setVisibility(View.GONE);
            }
            // Sizes or hides the option strip last, once numberCount and the shared matches are
            // settled.
            holder.updateOptionsHeight(context, expanded);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public void applyTheme(final Context context) {
        this.nameColor = AppSettings.getSurfaceColor(context);
        this.numberColor = AppSettings.getLinkColor(context);
        int themeMode = AppSettings.getThemeMode(context);
        int mask = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // Mode 1 forces the dark theme, mode 0 follows the system night mode
        if (themeMode != 1 &&
                (themeMode != 0 || mask != Configuration.UI_MODE_NIGHT_YES)) {
            // Any theme mode other than 0 or 1, and mode 0 while the system is not in night mode,
            // gets the light resources.
            headerBackground = R.drawable.theme_light_contact_list_header_bg;
            selectableBackground = R.drawable.selectable_item_bg;
            actionButtonBackground = R.drawable.contacts_btn_green_bg;
        } else {
            headerBackground = R.drawable.theme_dark_contact_list_header_bg;
            selectableBackground = R.drawable.selectable_item_bg_transparent;
            actionButtonBackground = R.drawable.contacts_btn_blue_bg;
        }
    }

    /**
     * Fills one row from the cursor, either as an alphabet header or as a contact row with search
     * highlight, flag, avatar, initials, listeners and expand state.
     */
    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        // The tag is the ViewHolder attached in newView; the row must come from newView for this
        // cast to work.
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.position = cursor.getPosition();
        // Fixed column order: 2 name, 3 photo URI, 4 number, 6 number count, 7 number type, 8
        // custom label; column 5 belongs to the AlphabetIndexer.
        holder.contactName = cursor.getString(2);
        holder.photoUri = cursor.getString(3);
        String phoneNumber = cursor.getString(4);
        holder.numberCount = cursor.getInt(6);
        holder.numberType = cursor.getInt(7);
        holder.numberLabel = cursor.getString(8);
        // A header row is recognised by a name with every other column empty: null photo, number
        // and label, count 0 and type -1. The name then holds the section letter.
        final boolean isEmptyRow =
                holder.contactName != null &&
                        holder.photoUri == null &&
                        phoneNumber == null &&
                        holder.numberCount == 0 &&
                        holder.numberType == -1 &&
                        holder.numberLabel == null;
        if (isEmptyRow) { // EMPTY ROW
            holder.avatarFrame.setVisibility(View.GONE);
            holder.countryFlag.setVisibility(View.GONE);
            holder.titleAndNumber.setVisibility(View.GONE);
            holder.callButton.setVisibility(View.GONE);
            holder.blockedContactButton.setVisibility(View.GONE);
            holder.callButtonExpanded.setVisibility(View.GONE);
            holder.avatarBlockedBackground.setVisibility(View.GONE);
            holder.avatarBlockedImage.setVisibility(View.GONE);
            holder.itemOptions.setVisibility(View.GONE);
            holder.expandedNumbersList.setVisibility(View.GONE);
            holder.headerText.setText(holder.contactName);
            holder.headerText.setTextColor(nameColor);
            holder.headerText.setVisibility(View.VISIBLE);
            // The header stays clickable with no listener, so taps on it do nothing.
            holder.itemHolder.setClickable(true);
            holder.itemHolder.setOnClickListener(null);
            holder.itemHolder.setBackgroundResource(headerBackground);
        } else { // NORMAL ROW
            // Parsing splits out the number shown on screen and the country code used for the flag
            // below.
            DialerData data = PhoneNumberHelper.parseToDialerData(context, phoneNumber);
            holder.headerText.setVisibility(View.GONE);
            // Both matches are case-insensitive; for query "an" and name "Joanna" the lowercase
            // name "joanna" gives index 2, so the span covers characters 2 to 4.
            int contactNameMatchIndex = nameMatchIndex(holder.contactName);
            int numberMatchIndex = numberMatchIndex(data.getRawNumber());
            // With no match, or no search, a contact with an empty name shows its number in the
            // name line as well.
            if (contactNameMatchIndex == -1 && numberMatchIndex == -1) {
                holder.name.setText("");
                if (TextUtils.isEmpty(holder.contactName)) {
                    holder.name.setText(data.getRawNumber());
                } else {
                    holder.name.setText(holder.contactName);
                }
                holder.number.setText(data.getRawNumber());
            } else {
                if (contactNameMatchIndex != -1) {
                    try {
                        // The span end is the match index plus the query length; lower-casing can
                        // change a string's length in some locales, and the catch falls back to
                        // plain text when the span would end past the text.
                        SpannableString styledName = new SpannableString(holder.contactName);
                        styledName.setSpan(highlightSpan, contactNameMatchIndex,
                                contactNameMatchIndex + searchQuery.length(), 0);
                        holder.name.setText(styledName);
                    } catch (IndexOutOfBoundsException e) {
                        Logger.error(e);
                        if (TextUtils.isEmpty(holder.contactName)) {
                            holder.name.setText(data.getRawNumber());
                        } else {
                            holder.name.setText(holder.contactName);
                        }
                    }
                } else {
                    if (TextUtils.isEmpty(holder.contactName)) {
                        holder.name.setText(data.getRawNumber());
                    } else {
                        holder.name.setText(holder.contactName);
                    }
                }
                if (numberMatchIndex != -1) {
                    try {
                        // The number is highlighted the same way, with the same fallback to plain
                        // text.
                        SpannableString styledNumber = new SpannableString(data.getRawNumber());
                        styledNumber.setSpan(highlightSpan, numberMatchIndex,
                                numberMatchIndex + searchQuery.length(), 0);
                        holder.number.setText(styledNumber);
                    } catch (IndexOutOfBoundsException e) {
                        Logger.error(e);
                        holder.number.setText(data.getRawNumber());
                    }
                } else {
                    holder.number.setText(data.getRawNumber());
                }
            }
            holder.titleAndNumber.setVisibility(View.VISIBLE);
            // Clearing the flag and avatar before their loaders run keeps a recycled row from
            // showing the previous contact's images while the new ones load.
            holder.countryFlag.setImageDrawable(null);
            FlagLoader.showCountryFlag(context, holder.countryFlag, data.getCountryCode());
            holder.inviteLayout.setOnClickListener(itemClickListener);
            holder.inviteLayout.setTag(holder);
            holder.avatarImage.setImageDrawable(null);
            ImageLoader.getInstance().displayImage(holder.photoUri, holder.avatarImage, AppUtils.getSampledOptions());
            // Initials fall back to "?" when the name is null or empty.
            if (holder.contactName == null || holder.contactName.length() == 0) {
                holder.firstLetter.setText("?");
                holder.secondLetter.setText("");
            } else {
                holder.firstLetter.setText("");
                holder.secondLetter.setText("");
                // Splitting on runs of whitespace turns "Mary Ann Lee" into M and A. A leading
                // space leaves an empty first part, so " Bob" shows no first letter and B as the
                // second.
                String[] items = holder.contactName.split("\\s+");
                if (items != null && items.length > 0) {
                    if (items[0] != null && items[0].length() > 0) {
                        holder.firstLetter.setText(items[0].substring(0, 1));
                    }
                    if (items.length > 1) {
                        if (items[1] != null && items[1].length() > 0) {
                            holder.secondLetter.setText(items[1].substring(0, 1));
                        }
                    }
                }
            }
            // Reset before any new lookup so a recycled row does not keep the previous contact's
            // value; the lookup runs only when SimManager reports it enabled.
            holder.lookupCount = 0;
            if (SimManager.getInstance(context).isEnabled()) {
                new TaskRunner().execute(
                        new LookupRequest(data.getRawNumber(), cursor.getPosition()),
                        (result) -> applyLookupResult(holder, result)
                );
            }
            holder.avatarFrame.setVisibility(View.VISIBLE);
            // Must run before updateExpandState, which fills the number list through the adapter
            // made here.
            holder.setupNumberList(context, itemClickListener);
            holder.itemHolder.setOnClickListener(itemClickListener);
            holder.itemHolder.setTag(holder);
            holder.blockUnblockLayout.setOnClickListener(itemClickListener);
            holder.blockUnblockLayout.setTag(holder);
            holder.infoLayout.setOnClickListener(itemClickListener);
            holder.infoLayout.setTag(holder);
            holder.setThemeLayout.setOnClickListener(itemClickListener);
            holder.setThemeLayout.setTag(holder);
            holder.blockedContactButton.setOnClickListener(itemClickListener);
            holder.blockedContactButton.setTag(holder);
            holder.callButton.setOnClickListener(itemClickListener);
            // Long clicks on the call buttons are attached only while SimManager reports enabled.
            if (SimManager.getInstance(context).isEnabled()) {
                holder.callButton.setOnLongClickListener(itemLongClickListener);
            }
            holder.callButton.setTag(holder);
            holder.callButtonExpanded.setOnClickListener(itemClickListener);
            if (SimManager.getInstance(context).isEnabled()) {
                holder.callButtonExpanded.setOnLongClickListener(itemLongClickListener);
            }
            holder.callButtonExpanded.setTag(holder);
            // updateExpandState receives this row's options container together with the parsed
            // number for the block status task.
            updateExpandState(context, cursor.getPosition(), holder.itemOptions, holder, data.getRawNumber());
            // When this position is the expanded one, the shared result is pointed at this row's
            // current views, so later collapse animations act on the views now on screen and not
            // on a recycled row.
            if (ResultHolder.getInstance().getResult() != null &&
                    ResultHolder.getInstance().getResult().getIndex() == cursor.getPosition()) {
                ResultHolder.getInstance().getResult().setView(holder.itemOptions);
                ResultHolder.getInstance().getResult().setContainer(holder.itemHolder);
                ResultHolder.getInstance().getResult().setHolder(holder);
            }
        }
    }

    /**
     * Takes a pooled view when one is ready, else inflates synchronously, then looks up every
     * child view once and stores them in a fresh ViewHolder tag.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View rowView;
        try {
            if (recycledViews != null && !recycledViews.isEmpty()) {
                rowView = recycledViews.pop();
                // Pooled views were inflated with no parent and carry no layout params, so list
                // params of full width and wrapped height are set before use.
                rowView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));
            } else {
                rowView = inflater.inflate(R.layout.fragment_contact_list_item, parent, false);
            }
        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError the error is logged and null is returned in place of a row.
            Logger.error(e);
            return null;
        }
        ViewHolder holder = new ViewHolder();
        holder.name = (TextView) rowView.findViewById(R.id.title);
        holder.number = (TextView) rowView.findViewById(R.id.text1);
        holder.countryFlag = rowView.findViewById(R.id.country_flag);
        holder.headerText = rowView.findViewById(R.id.header_text);
        holder.titleAndNumber = rowView.findViewById(R.id.title_and_number);
        holder.avatarImage = rowView.findViewById(R.id.avatar_image);
        holder.firstLetter = rowView.findViewById(R.id.first_letter);
        holder.secondLetter = rowView.findViewById(R.id.second_letter);
        holder.avatarFrame = rowView.findViewById(R.id.avatar_frame);
        holder.itemHolder = rowView.findViewById(R.id.item_holder);
        holder.itemOptions = rowView.findViewById(R.id.item_options);
        holder.callButton = rowView.findViewById(R.id.call_btn);
        holder.callButtonIcon = rowView.findViewById(R.id.call_btn_icon);
        holder.blockedContactButton = rowView.findViewById(R.id.blocked_contact_btn);
        holder.blockedContactSubtitle = rowView.findViewById(R.id.blocked_contact_btn_subtitle);
        holder.avatarBlockedBackground = rowView.findViewById(R.id.avatar_blocked_bg);
        holder.avatarBlockedImage = rowView.findViewById(R.id.avatar_blocked_image);
        holder.callButtonExpanded = rowView.findViewById(R.id.call_btn_expanded);
        holder.optionsHorizontalLine = rowView.findViewById(R.id.item_options_horizontal_line);
        holder.optionsActions = rowView.findViewById(R.id.item_options_actions);
        holder.blockUnblockImage = rowView.findViewById(R.id.block_unblock_image);
        holder.blockUnblockText = rowView.findViewById(R.id.block_unblock_text);
        holder.inviteLayout = rowView.findViewById(R.id.invite_layout);
        holder.blockUnblockLayout = rowView.findViewById(R.id.block_unblock_layout);
        holder.blockUnblockLayoutDisabled = rowView.findViewById(R.id.block_unblock_layout_disabled);
        holder.infoLayout = rowView.findViewById(R.id.info_layout);
        holder.setThemeLayout = rowView.findViewById(R.id.set_theme_layout);
        holder.themeLayoutDisabled = rowView.findViewById(R.id.theme_layout_disabled);
        holder.themeImage = rowView.findViewById(R.id.theme_image);
        holder.themeText = rowView.findViewById(R.id.theme_txt);
        holder.expandedNumbersList = rowView.findViewById(R.id.expanded_numbers_list);
        holder.numberTypeLabel = rowView.findViewById(R.id.number_type_label);
        rowView.setTag(holder);
        return rowView;
    }

    /**
     * Reports 0 while no cursor is attached, as the section methods below also do.
     */
    @Override
    public int getCount() {
        if (getCursor() == null) {
            return 0;
        }
        return super.getCount();
    }

    @Override
    public Object[] getSections() {
        return alphabetIndexer.getSections();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        if (getCursor() == null) {
            return 0;
        }
        return alphabetIndexer.getPositionForSection(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        if (getCursor() == null) {
            return 0;
        }
        return alphabetIndexer.getSectionForPosition(position);
    }

    /**
     * The indexer is switched before the superclass swap so section lookups and the new rows refer
     * to the same cursor.
     */
    @Override
    public Cursor swapCursor(Cursor cursor) {
        alphabetIndexer.setCursor(cursor);
        return super.swapCursor(cursor);
    }

    /**
     * Queues async inflation for as many rows as the pool lacks; with 15 as the target and 4
     * pooled, 11 inflations are queued. The pool fills only as callbacks arrive, so early newView
     * calls may still inflate directly.
     */
    public void prefillViewPool() {
        if (recycledViews != null && recycledViews.size() < RECYCLED_VIEW_COUNT) {
            Context ct = context;
            if (ct == null) {
                ct = CallMasterApp.getAppContext();
            }
            if (ct != null) {
                int viewsNeeded = RECYCLED_VIEW_COUNT - recycledViews.size();
                AsyncLayoutInflater asyncInflater = new AsyncLayoutInflater(ct);
                for (int i = 0; i < viewsNeeded; i++) {
                    // Each finished inflation is pushed by recycleView on the main thread, where
                    // AsyncLayoutInflater delivers its callbacks.
                    asyncInflater.inflate(R.layout.fragment_contact_list_item, null,
                            (view, resid, parent) -> recycleView(view, resid, parent));
                }
            }
        }
    }

    /**
     * Collapses the row only when it is the one in the shared result, returning true in that case;
     * any other position, no result or an exception returns false.
     */
    public final boolean collapseItemAt(int position, ContactSection section) {
        try {
            ActiveCall activeCall = ResultHolder.getInstance().getResult();
            if (activeCall != null && activeCall.getIndex() == position) {
                // The result is cleared at once so any rebind during the 100 ms delay already
                // draws the row collapsed.
                ResultHolder.getInstance().setResult(null);
                handler.postDelayed(() -> animateCollapse(section), 100);
                return true;
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return false;
    }

    /**
     * Collapses the expanded item if it lies within the given visible range.
     */
    public boolean collapseExpandedItemIfVisible(int firstVisiblePosition, int lastVisiblePosition) {
        // Visibility is an inclusive range check on the shared result's index; for first 10 and
        // last 18, index 18 counts as visible and index 19 does not.
        Logger.debug("collapseExpandedItemIfVisible - firstVisiblePosition: %d, lastVisiblePosition: %d",
                firstVisiblePosition, lastVisiblePosition);
        boolean statusChanged = false;
        boolean expandedItemStillVisible = (ResultHolder.getInstance().getResult() != null &&
                ResultHolder.getInstance().getResult().getIndex() >= firstVisiblePosition &&
                ResultHolder.getInstance().getResult().getIndex() <= lastVisiblePosition);
        if (expandedItemStillVisible) {
            // The row's view, container, index, holder and label are copied into expandedItem
            // before the result is cleared, so the delayed animation still has them.
            expandedItem = new ContactSection();
            expandedItem.setView(ResultHolder.getInstance().getResult().getView());
            expandedItem.setContainer(ResultHolder.getInstance().getResult().getContainer());
            expandedItem.setIndex(ResultHolder.getInstance().getResult().getIndex());
            expandedItem.setHolder(ResultHolder.getInstance().getResult().getHolder());
            expandedItem.setLabel(ResultHolder.getInstance().getResult().getLabel());
            ResultHolder.getInstance().setResult(null);
            // When the expanded row is off screen, nothing is animated and the shared result is
            // left set.
            handler.postDelayed(() -> animateCollapseExpanded(), 100);
            statusChanged = true;
        }
        return statusChanged;
    }

    /**
     * Expands a contact item, or collapses it if it is already expanded.
     */
    public boolean expandItem(int position, int firstVisiblePosition, int lastVisiblePosition, ContactSection section) {
        // If the item we started to expand is already expanded - collaps it
        boolean collapsed = collapseItemAt(position, section);
        // A false return means the tap collapsed the already expanded row instead of expanding it.
        if (collapsed) {
            return false;
        }

        try {
            Logger.debug("firstVisiblePosition: " + firstVisiblePosition + ", lastVisiblePosition: " + lastVisiblePosition);
            // Remember the previously expanded item if it's still visible so it can be animated
            boolean expandedItemStillVisible = (ResultHolder.getInstance().getResult() != null &&
                    ResultHolder.getInstance().getResult().getIndex() >= firstVisiblePosition &&
                    ResultHolder.getInstance().getResult().getIndex() <= lastVisiblePosition);

            // An off-screen previous row is forgotten, so only the new row animates; it redraws
            // collapsed when it next binds, since the result index moves.
            if (expandedItemStillVisible) {
                expandedItem = new ContactSection();
                expandedItem.setView(ResultHolder.getInstance().getResult().getView());
                expandedItem.setContainer(ResultHolder.getInstance().getResult().getContainer());
                expandedItem.setIndex(ResultHolder.getInstance().getResult().getIndex());
                expandedItem.setHolder(ResultHolder.getInstance().getResult().getHolder());
                expandedItem.setLabel(ResultHolder.getInstance().getResult().getLabel());
            } else {
                expandedItem = null;
            }

            try {
                // The new section becomes the shared result before the animation is posted, so the
                // next bind of that position draws it expanded.
                ResultHolder.getInstance().setResult(section);
                // The block and theme actions show disabled placeholders until updateExpandState
                // binds the real state through bindBlockAction and bindThemeAction.
                section.getHolder().blockUnblockLayout.setVisibility(View.GONE);
                section.getHolder().blockUnblockLayoutDisabled.setVisibility(View.VISIBLE);
                section.getHolder().setThemeLayout.setVisibility(View.GONE);
                section.getHolder().themeLayoutDisabled.setVisibility(View.VISIBLE);
                handler.postDelayed(() -> {
                    animateExpansionSwap(section);
                }, 100);
            } catch (Exception ex) {
                Logger.error(ex);
            }
            // Returns true even when setting up the new section threw, since the inner exception
            // is only logged.
            return true;
        } catch (Exception ex) {
            Logger.error(ex);
            return false;
        }
    }

    /**
     * Flips the expanded flag of one number inside the expanded contact and animates its option
     * strip. It does nothing when no contact is expanded or the matches list is null.
     */
    public void toggleNumberExpanded(Context context, int position, NumberAdapter.ViewHolder holder) {
        if (ResultHolder.getInstance().getResult() == null) {
            return;
        }
        try {
            ContactSection section = ResultHolder.getInstance().getResult();
            if (section.getMatches() != null) {
                // The position indexes the shared result's matches list, which also fills the
                // nested list through setNumbers, so both orders agree.
                CallNumber number = section.getMatches().get(position);
                boolean wasExpanded = false;
                if (number != null) {
                    wasExpanded = number.isExpanded();
                    number.setExpanded(!wasExpanded);
                }
                // Copied into an effectively final local so the posted lambda can read it; a null
                // entry counts as not expanded and animates open.
                boolean finalWasExpanded = wasExpanded;
                handler.postDelayed(() -> animateOptions(context, holder, section, finalWasExpanded), 100);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public void setQuery(String query) {
        searchQuery = query;
    }

    /**
     * Returns the first case-insensitive index of the query in the name using the default locale,
     * or -1 when there is no query, no name or no match.
     */
    public final int nameMatchIndex(String name) {
        int matchIndex = -1;
        if (!TextUtils.isEmpty(searchQuery) && name != null) {
            matchIndex = name.toLowerCase(Locale.getDefault()).indexOf(searchQuery.toLowerCase(Locale.getDefault()));
        }
        return matchIndex;
    }

    /**
     * Same matching as nameMatchIndex for the number; unlike it, there is no null check on the
     * number.
     */
    public final int numberMatchIndex(String number) {
        int matchIndex = -1;
        if (!TextUtils.isEmpty(searchQuery)) {
            matchIndex = number.toLowerCase(Locale.getDefault()).indexOf(searchQuery.toLowerCase(Locale.getDefault()));
        }
        return matchIndex;
    }

    /**
     * Callback target for AsyncLayoutInflater; the resource id and parent are not needed since
     * every pooled view uses the one row layout.
     */
    private void recycleView(View view, int resid, ViewGroup parent) {
        recycledViews.push(view);
    }

    /**
     * Per-row cache of child views and the values read from the cursor; it is the tag on the row
     * and on each clickable view, so listeners get the row back from the view.
     */
    public static class ViewHolder {
        public TextView name;
        public TextView number;
        public ImageView countryFlag;
        public TextView headerText;
        public LinearLayout titleAndNumber;
        /**
         * Cursor position last bound to this holder, compared by applyLookupResult to drop late
         * lookup results.
         */
        public int position;
        public String contactName;
        public String photoUri;
        public ImageView avatarImage;
        public TextView firstLetter;
        public TextView secondLetter;
        public RelativeLayout avatarFrame;
        public LinearLayout itemHolder;
        public LinearLayout itemOptions;
        public FrameLayout callButton;
        public ImageView callButtonIcon;
        public LinearLayout blockedContactButton;
        public TextView blockedContactSubtitle;
        public FrameLayout avatarBlockedBackground;
        public ImageView avatarBlockedImage;
        public FrameLayout optionsHorizontalLine;
        public LinearLayout optionsActions;
        public ImageView blockUnblockImage;
        public TextView blockUnblockText;
        public LinearLayout inviteLayout;
        public LinearLayout blockUnblockLayout;
        public RelativeLayout blockUnblockLayoutDisabled;
        public LinearLayout infoLayout;
        public LinearLayout setThemeLayout;
        public RelativeLayout themeLayoutDisabled;
        public ImageView themeImage;
        public TextView themeText;
        public FrameLayout callButtonExpanded;
        /**
         * Number of phone numbers the contact has, from cursor column 6; above 1 the row shows a
         * nested number list and sizes its options for it.
         */
        public int numberCount;
        public int numberType;
        public String numberLabel;
        public RecyclerView expandedNumbersList;
        public TextView numberTypeLabel;
        /**
         * Reset to 0 on each bind and set only when a lookup result still matches this holder's
         * position.
         */
        public int lookupCount;

        /**
         * Builds the nested list once per row view; later binds reuse the adapter and only swap
         * its data in setNumbers.
         */
        public void setupNumberList(Context context, ContactItemListener clickListener) {
            if (expandedNumbersList.getAdapter() == null) { // Not setup yet
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                expandedNumbersList.setLayoutManager(layoutManager);
                NumberAdapter adapter = new NumberAdapter(context, null, clickListener);
                expandedNumbersList.setAdapter(adapter);
                expandedNumbersList.setOverScrollMode(View.OVER_SCROLL_NEVER);
                expandedNumbersList.setNestedScrollingEnabled(false);
            }
        }

        /**
         * Blocked numbers get the avatar overlay and struck-through text, while unblocked ones
         * drop both. The colours depend on whether the row is expanded.
         */
        public void bindBlockState(Context context, boolean isBlocked, boolean expanded) {
            if (isBlocked) {
                avatarBlockedBackground.setVisibility(View.VISIBLE);
                avatarBlockedImage.setVisibility(View.VISIBLE);
                if (expanded) {
                    name.setTextColor(AppSettings.getGraphTextColor(context));
                    number.setTextColor(ContextCompat.getColor(context, R.color.blocked_contact_number));
                } else {
                    name.setTextColor(AppSettings.getOverlayTextColor(context));
                    number.setTextColor(AppSettings.getSpinnerArrowColor(context));
                }
                number.setPaintFlags(number.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                avatarBlockedBackground.setVisibility(View.GONE);
                avatarBlockedImage.setVisibility(View.GONE);
                int nameColorStateList;
                if (expanded) {
                    nameColorStateList = AppSettings.getGraphPointColor(context);
                } else {
                    nameColorStateList = AppSettings.getSurfaceColor(context);
                }
                name.setTextColor(nameColorStateList);
                int numberColorStateList;
                if (expanded) {
                    numberColorStateList = AppSettings.getBlackTextColor(context);
                } else {
                    numberColorStateList = ContextCompat.getColor(context, R.color.contactsGreen);
                }
                number.setTextColor(numberColorStateList);
                number.setPaintFlags(number.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }

        /**
         * Sets the option strip height and the nested list height; a collapsed strip keeps its
         * full height but gets an equal negative bottom margin, so it takes no space and can slide
         * open.
         */
        public void updateOptionsHeight(Context context, boolean isExpanded) {
            Resources resources = context.getResources();
            int height;
            int expandedListItemsHeight = 0;
            LinearLayout.LayoutParams optionsParams = (LinearLayout.LayoutParams) itemOptions.getLayoutParams();
            if (isExpanded) {
                if (numberCount > 1) {
                    ContactSection section = ResultHolder.getInstance().getResult();
                    if (section != null) {
                        // The expanded height counts one item per match plus an options strip per
                        // opened number. With 3 matches, one opened, item 60 px and strip 48 px,
                        // the list is 180 + 48 + 2 border pixels = 230 and the strip total is 278.
                        for (CallNumber number : section.getMatches()) {
                            expandedListItemsHeight += (int) AppUtils.getDimensionPx(resources, R.dimen.contact_list_item_height_2);
                            if (number.isExpanded()) {
                                expandedListItemsHeight += (int) AppUtils.getDimensionPx(resources, R.dimen.contact_list_item_options_height);
                            }
                        }
                    }
                    // One pixel per border between numbers, so 3 numbers add 2 pixels.
                    expandedListItemsHeight += numberCount - 1; // borders
                }
                height = expandedListItemsHeight +
                        (int) AppUtils.getDimensionPx(resources, R.dimen.contact_list_item_options_height);
                optionsParams.setMargins(0, 0, 0, 0);
            } else {
                // The collapsed size counts numberCount minus one items, without the shared
                // matches. For 3 numbers at 60 px that is 122 with borders, and 170 with a 48 px
                // strip, hidden by a bottom margin of -170.
                if (numberCount > 1) {
                    expandedListItemsHeight = (numberCount - 1) *
                            (int) AppUtils.getDimensionPx(resources, R.dimen.contact_list_item_height_2);
                    expandedListItemsHeight += numberCount - 1; // borders
                }
                height = (int) AppUtils.getDimensionPx(resources, R.dimen.contact_list_item_options_height) +
                        expandedListItemsHeight;

                optionsParams.setMargins(0, 0, 0, -height);
            }
            optionsParams.height = height;
            itemOptions.requestLayout();
            // The nested list gets only the items part, excluding the contact's own option strip.
            LinearLayout.LayoutParams listParams = (LinearLayout.LayoutParams) expandedNumbersList.getLayoutParams();
            listParams.height = expandedListItemsHeight;
            expandedNumbersList.requestLayout();
        }

        /**
         * Replaces the whole list, so a full notifyDataSetChanged is used. Nothing happens if
         * setupNumberList has not yet attached the adapter.
         */
        @SuppressLint("NotifyDataSetChanged")
        public void setNumbers(ArrayList<CallNumber> numbers) {
            if (expandedNumbersList.getAdapter() != null) {
                NumberAdapter adapter = (NumberAdapter) expandedNumbersList.getAdapter();
                adapter.setNumbers(numbers);
                adapter.notifyDataSetChanged();
                expandedNumbersList.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Paints the expanded backgrounds, with a different action bar background when the contact
         * has several numbers. The block item offers unblock for a blocked number and block
         * otherwise.
         */
        public void bindBlockAction(boolean isBlocked, int numberCount) {
            itemHolder.setBackgroundResource(R.drawable.contact_list_expanded_bg);
            optionsHorizontalLine.setBackgroundResource(R.drawable.contact_list_options_actions_line_bg);
            if (numberCount > 1) {
                optionsActions.setBackgroundResource(R.drawable.contact_list_options_actions_more_numbers_bg);
            } else {
                optionsActions.setBackgroundResource(R.drawable.contact_list_options_actions_bg);
            }

            if (isBlocked) {
                blockUnblockImage.setImageResource(R.drawable.unblock);
                blockUnblockText.setText(R.string.action_unblock);
            } else {
                blockUnblockImage.setImageResource(R.drawable.block);
                blockUnblockText.setText(R.string.action_block);
            }
            // Replaces the disabled placeholder that expandItem shows while the row opens.
            blockUnblockLayoutDisabled.setVisibility(View.GONE);
            blockUnblockLayout.setVisibility(View.VISIBLE);
        }

        /**
         * Type 0 is the contacts provider's custom type, so a custom type with no label has
         * nothing to show and reads as unsaved; other types use the provider's localized label.
         */
        public void bindNumberType(Context context) {
            String strLabel;
            if (numberType == 0 && TextUtils.isEmpty(numberLabel)) {
                strLabel = context.getString(R.string.unsaved);
            } else {
                CharSequence label = ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(),
                        numberType, numberLabel);
                if (!TextUtils.isEmpty(label)) {
                    strLabel = label.toString();
                } else {
                    strLabel = "";
                }
            }
            // An empty provider label also falls back to the unsaved text, so the label view never
            // shows blank.
            if (TextUtils.isEmpty(strLabel)) {
                strLabel = context.getString(R.string.unsaved);
            }
            numberTypeLabel.setText(strLabel);
            numberTypeLabel.setVisibility(View.VISIBLE);
        }

        /**
         * The row takes its expanded look as its options slide open; the end of the closing slide
         * turns both back.
         */
        public void onExpand(Context context) {
            itemHolder.setBackgroundResource(R.drawable.contact_list_expanded_bg);
            bindNumberType(context);
        }

        /**
         * Shows or hides the option strip and sizes it to match, sharing updateOptionsHeight's
         * rules.
         */
        public void setOptionsVisible(Context context, boolean visible) {
            itemOptions.setVisibility(visible ? View.VISIBLE : View.GONE);
            updateOptionsHeight(context, visible);
        }

        /**
         * The lookup's answer for the expanded row: its number and how many numbers the contact
         * has, which sizes the options.
         */
        public void setNumberAndCount(String phoneNumber, int count) {
            number.setText(phoneNumber);
            numberCount = count;
        }

        /**
         * Shows the block state that the lookup found for the number of the expanded row, its block
         * action and type, and sizes the options for its numbers.
         */
        public void bindNumber(Context context, String phoneNumber, boolean expanded) {
            // Reads the shared result, so it reflects the contact now expanded, not necessarily
            // the one this holder last showed.
            ContactSection section = ResultHolder.getInstance().getResult();
            // Both a matching number and the section's blocked flag are required; with no result
            // or a different number the row paints unblocked.
            boolean isBlocked = section != null && TextUtils.equals(phoneNumber, section.getNumber())
                    && section.isBlocked();
            bindBlockState(context, isBlocked, expanded);
            bindBlockAction(isBlocked, numberCount);
            bindNumberType(context);
            updateOptionsHeight(context, expanded);
        }

        /**
         * Shows set for a contact without a theme and change for one that has one, then swaps out
         * the disabled placeholder from expandItem.
         */
        public void bindThemeAction(boolean hasTheme) {
            if (!hasTheme) {
                themeImage.setImageResource(R.drawable.set_theme);
                themeText.setText(R.string.set_theme);
            } else {
                themeImage.setImageResource(R.drawable.change_theme);
                themeText.setText(R.string.change_theme);
            }
            themeLayoutDisabled.setVisibility(View.GONE);
            setThemeLayout.setVisibility(View.VISIBLE);
        }
    }
}
