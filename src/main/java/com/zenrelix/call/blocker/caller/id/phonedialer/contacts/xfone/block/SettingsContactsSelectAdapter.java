/*
 * Binds contact cursor rows to the pick-contact list. Header rows show only a section name; other
 * rows show name and number with the filter text highlighted, a country flag, a photo or initials,
 * and a selected or favorite background. Selection lives in the shared BlockListStore entry list,
 * not in the adapter: toggleSelection adds or removes SelectableContact entries, then refreshes
 * one row or the whole list. Rows are read by column index (0 id, 2 name, 3 photo URI, 4 number, 5
 * section key, 6 starred flag), and swapCursor keeps the AlphabetIndexer over column 5 on the same
 * cursor.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.block;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.DialerData;

import app.contacts.ContactSearchLoader;
import app.call.AppUtils;
import app.call.FlagLoader;
import app.call.PhoneNumberHelper;
import logging.Logger;
import app.callblock.BlockListStore;
import app.calls.CrashReporter;

import java.util.Locale;
import androidx.core.content.ContextCompat;
import com.nostra13.universalimageloader.core.ImageLoader;
import androidx.cursoradapter.widget.CursorAdapter;

/**
 *
 * Adapter for pick contact list
 *
 */
public class SettingsContactsSelectAdapter extends CursorAdapter implements SectionIndexer {

    public final LayoutInflater inflater;
    /**
     * Text to highlight; it is read at bind time, and null or empty turns highlighting off.
     */
    public String filterText;
    public final AlphabetIndexer alphabetIndexer;
    public final TextAppearanceSpan highlightSpan;
    /**
     * Used by toggleSelection to post delayed refreshes; bound to the looper of the thread that
     * constructs the adapter.
     */
    public final Handler handler = new Handler();
    public int normalTextColor;
    public int headerBackground;
    public int singleSelector;
    public int firstSelector;
    public int lastSelector;
    public int middleSelector;
    public int transparentBackground;
    /**
     * Installed as each contact row's click listener; the row's tag carries its ViewHolder.
     */
    public SettingsContactsSelectActivity clickListener = null;

    public SettingsContactsSelectAdapter(Context context, SettingsContactsSelectActivity clickListener) {
        super(context, null, 0);
        inflater = LayoutInflater.from(context);
        String alphabet = context.getString(R.string.alphabet);
        // Sections are read from cursor column 5. The indexer has no cursor until swapCursor() hands it
        // one.
        alphabetIndexer = new AlphabetIndexer(null, 5, alphabet);
        highlightSpan = new TextAppearanceSpan(context, R.style.ContactsSearchTextHiglight);
        this.clickListener = clickListener;
        loadResources(context);
    }

    @Override
    public void bindView(View v, Context context, Cursor c) {
        ViewHolder viewHolder = (ViewHolder) v.getTag();

        // Position and id are kept on the holder: updateItemState parses contactId as the favorite
        // rank and logs the position when styling fails.
        viewHolder.position = c.getPosition();
        viewHolder.contactId = c.getString(0);
        String contactName = c.getString(2);
        String photoUri = c.getString(3);
        String phoneNumber = c.getString(4);
        int starredFlag = c.getInt(6);
        viewHolder.favorite = (starredFlag == 1);

        // A row with a name but no photo and no number is a section header. Its click listener is
        // cleared because a recycled view may still carry the contact listener, and the row stays
        // clickable with no listener.
        if (contactName != null && photoUri == null && phoneNumber == null) {
            viewHolder.avatarFrame.setVisibility(View.GONE);
            viewHolder.countryFlag.setVisibility(View.GONE);
            viewHolder.titleAndNumber.setVisibility(View.GONE);
            viewHolder.topDelimiter.setVisibility(View.GONE);
            viewHolder.bottomDelimiter.setVisibility(View.GONE);
            viewHolder.headerText.setText(contactName);
            viewHolder.headerText.setVisibility(View.VISIBLE);
            viewHolder.itemHolder.setClickable(true);
            viewHolder.itemHolder.setOnClickListener(null);
            viewHolder.itemHolder.setBackgroundResource(headerBackground);
        } else {
            DialerData dialerData = PhoneNumberHelper.parseToDialerData(context, phoneNumber);
            viewHolder.headerText.setVisibility(View.GONE);

            int contactNameDivider = 0;
            int phoneNumberDivider = 0;

            // Each divider is the match start used for highlighting, or -1 when there is no filter
            // or no match.
            contactNameDivider = indexOfName(contactName);
            phoneNumberDivider = indexOfNumber(dialerData.getRawNumber());


            if (contactNameDivider != -1 || phoneNumberDivider != -1) {
                if (contactNameDivider != -1) {
                    // The span runs from the match start to start plus filter length, e.g. name
                    // "Joanna" with filter "ann" spans 2 to 5. Matching is done on lowercased
                    // text, and lowercasing can change a string's length, so the end may pass the
                    // original text; that exception is caught and the plain name shown.
                    try {
                        SpannableString nameSpan = new SpannableString(contactName);
                        // highlight search value in the name
                        nameSpan.setSpan(highlightSpan,
                                contactNameDivider,
                                contactNameDivider + filterText.length(),
                                0);
                        viewHolder.nameView.setText(nameSpan);
                    } catch (IndexOutOfBoundsException ex) {
                        Logger.logException(ex);
                        if (TextUtils.isEmpty(contactName)) {
                            viewHolder.nameView.setText(dialerData.getRawNumber());
                        } else {
                            viewHolder.nameView.setText(contactName);
                        }
                    }
                } else {
                    // Without a name, the number stands in as the title.
                    if (TextUtils.isEmpty(contactName)) {
                        viewHolder.nameView.setText(dialerData.getRawNumber());
                    } else {
                        viewHolder.nameView.setText(contactName);
                    }
                }

                if (phoneNumberDivider != -1) {
                    try {
                        SpannableString numberSpan = new SpannableString(dialerData.getRawNumber());
                        // highlight search value in the number
                        numberSpan.setSpan(highlightSpan, phoneNumberDivider, phoneNumberDivider + filterText.length(), 0);
                        viewHolder.numberView.setText(numberSpan);
                    } catch (IndexOutOfBoundsException ex) {
                        Logger.logException(ex);
                        viewHolder.numberView.setText(dialerData.getRawNumber());
                    }
                } else {
                    viewHolder.numberView.setText(dialerData.getRawNumber());
                }
            } else {
                viewHolder.nameView.setText("");
                if (TextUtils.isEmpty(contactName)) {
                    viewHolder.nameView.setText(dialerData.getRawNumber());
                } else {
                    viewHolder.nameView.setText(contactName);
                }
                viewHolder.numberView.setText(dialerData.getRawNumber());
            }

            viewHolder.titleAndNumber.setVisibility(View.VISIBLE);
            // Old images are cleared first so a recycled row does not keep the previous contact's
            // flag or photo while the new ones load.
            viewHolder.countryFlag.setImageDrawable(null);
            FlagLoader.showCountryFlag(context, viewHolder.countryFlag, dialerData.getCountryCode());
            viewHolder.avatarImage.setImageDrawable(null);

            ImageLoader.getInstance().displayImage(photoUri, viewHolder.avatarImage, AppUtils.getSampledOptions());

            if (contactName != null && contactName.length() != 0) {
                viewHolder.firstLetter.setText("");
                viewHolder.secondLetter.setText("");

                // Initials are the first characters of the first two whitespace-separated words:
                // "Mary Ann Lee" gives M and A. A leading space makes the first word empty, so "
                // Bob" gives no first letter and B as the second.
                String[] xContactName = contactName.split("\\s+");
                if ((xContactName != null) && (xContactName.length > 0)) {

                    if ((xContactName[0] != null) && (xContactName[0].length() > 0)) {
                        viewHolder.firstLetter.setText(xContactName[0].substring(0, 1));
                    }
                    if (xContactName.length > 1) {
                        if ((xContactName[1] != null) && (xContactName[1].length() > 0)) {
                            viewHolder.secondLetter.setText(xContactName[1].substring(0, 1));
                        }
                    }
                }
            } else {
                // Unnamed contacts show a question mark in place of initials.
                viewHolder.firstLetter.setText("?");
                viewHolder.secondLetter.setText("");
            }

            viewHolder.avatarFrame.setVisibility(View.VISIBLE);
            // The holder goes on the clickable view as its tag so the listener can read it from
            // the clicked view.
            viewHolder.itemHolder.setOnClickListener(clickListener);
            viewHolder.itemHolder.setTag(viewHolder);

            // Background, check mark and text colors come from updateItemState, which consults the
            // shared selection list.
            updateItemState(context, viewHolder, phoneNumber, contactName);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View view = null;
        try {
            // If inflation runs out of memory, the error is logged and null is returned in place
            // of a view.
            view = inflater.inflate(R.layout.settings_contacts_select_list_item, viewGroup, false);
        } catch (OutOfMemoryError e) {
            Logger.logException(e);
            return null;
        }
        // View lookups run once here and stay on the tag, so bindView reuses them on recycled
        // views.
        ViewHolder holder = new ViewHolder();
        holder.nameView = view.findViewById(R.id.title);
        holder.numberView = view.findViewById(R.id.text1);
        holder.countryFlag = view.findViewById(R.id.country_flag);
        holder.headerText = view.findViewById(R.id.header_text);
        holder.titleAndNumber = view.findViewById(R.id.title_and_number);
        holder.avatarImage = view.findViewById(R.id.avatar_image);
        holder.firstLetter = view.findViewById(R.id.first_letter);
        holder.secondLetter = view.findViewById(R.id.second_letter);
        holder.avatarFrame = view.findViewById(R.id.avatar_frame);
        holder.avatarBackground = view.findViewById(R.id.avatar_bg);
        holder.itemHolder = view.findViewById(R.id.item_holder);
        holder.checkHolder = view.findViewById(R.id.check_holder);
        holder.topDelimiter = view.findViewById(R.id.select_delimiter_top);
        holder.bottomDelimiter = view.findViewById(R.id.select_delimiter_bottom);
        view.setTag(holder);

        return view;
    }

    @Override
    public int getCount() {
        if (getCursor() == null) {
            return 0;
        }
        return super.getCount();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // The section methods answer 0 while no cursor is set, since the indexer then has nothing
        // to index.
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

    @Override
    public Object[] getSections() {
        // Sections come from the alphabet string, so they are available even before a cursor is
        // set.
        return alphabetIndexer.getSections();
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        // The indexer is pointed at the new cursor before the adapter swaps, so section lookups
        // and row binding read the same data; a null cursor clears the indexer as well.
        alphabetIndexer.setCursor(cursor);

        return super.swapCursor(cursor);
    }

    /**
     * Case-insensitive start of filterText in name under the default locale, or -1 with no filter,
     * no name or no match.
     */
    public final int indexOfName(String name) {
        if (!TextUtils.isEmpty(filterText) && name != null) {
            return name.toLowerCase(Locale.getDefault()).indexOf(filterText.toLowerCase(Locale.getDefault()));
        }
        return -1;
    }

    /**
     * Same match as indexOfName, applied to the raw number.
     */
    public final int indexOfNumber(String number) {
        if (!TextUtils.isEmpty(filterText)) {
            return number.toLowerCase(Locale.getDefault()).indexOf(filterText.toLowerCase(Locale.getDefault()));
        }
        return -1;
    }

    /**
     * Linear scan of the shared selection list. A contact counts as selected only when both number
     * and name equal a stored entry's non-null values, so a row whose cursor name is null never
     * shows as selected.
     */
    public final boolean isSelected(String phoneNumber, String contactName) {
        int listSize = BlockListStore.getInstance().getEntries().size();
        if (listSize > 0) {
            for (int i = 0; i < listSize; i++) {
                SelectableContact listItem = BlockListStore.getInstance().getEntries().get(i);
                if (listItem.getFirst() != null && listItem.getFirst().equals(phoneNumber) &&
                        listItem.getSecond() != null && listItem.getSecond().equals(contactName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void toggleSelection(Context context, SelectableContact selectedContact) {
        // A matching entry already stored means this tap deselects: removeSelection drops and
        // refreshes it, and nothing is added.
        if (removeSelection(context, selectedContact)) {
            return;
        }
        try {
            // Otherwise the contact is appended. Then each stored entry with the same number and
            // name and a bound row gets a refresh posted 100 ms later: a full notifyDataSetChanged
            // when that entry's selected flag is set, else a restyle of its row alone. Any
            // exception is logged, and the entry added here stays in the list.
            BlockListStore.getInstance().getEntries().add(selectedContact);
            int listSize = BlockListStore.getInstance().getEntries().size();

            for (int i = 0; i < listSize; i++) {
                SelectableContact selectableContact = BlockListStore.getInstance().getEntries().get(i);
                if (selectableContact.getFirst() != null && selectableContact.getFirst().equals(selectedContact.getFirst()) &&
                        selectableContact.getSecond() != null && selectableContact.getSecond().equals(selectedContact.getSecond())
                        && selectableContact.getViewHolder().itemHolder != null) {
                    Runnable runnable = null;
                    if (selectableContact.isSelected()) {
                        runnable = notifyChangeTask();
                    } else {
                        runnable = refreshItemTask(context, selectableContact);
                    }
                    handler.postDelayed(runnable, 100);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The text color is resolved now, while backgrounds are kept as dark-theme drawable ids for
     * setBackgroundResource at bind time.
     */
    public void loadResources(Context context) {
        normalTextColor = ContextCompat.getColor(context, R.color.white);
        headerBackground = R.drawable.theme_dark_contact_list_header_bg;
        singleSelector = R.drawable.theme_dark_contact_list_favorite_item_single_selector;
        firstSelector = R.drawable.theme_dark_contact_list_favorite_item_first_selector;
        lastSelector = R.drawable.theme_dark_contact_list_favorite_item_last_selector;
        middleSelector = R.drawable.theme_dark_contact_list_favorite_item_middle_selector;
        transparentBackground = R.drawable.selectable_item_bg_transparent;
    }

    /**
     * Selected rows get the green background, white text, a visible check mark and delimiters, and
     * lose the avatar background. Other rows are styled as part of the starred block, using the
     * static starredCount from ContactSearchLoader and contactId as the row's 1-based rank. With 3
     * starred, id 1 gets the first selector, 3 the last and 2 the middle; with 1 starred the
     * single selector is used. A non-numeric id logs and falls back to middle; non-favorites or a
     * zero count get the transparent background.
     */
    public final void updateItemState(Context context, ViewHolder viewHolder, String contactNumber, String contactName) {
        try {
            if (isSelected(contactNumber, contactName)) {
                viewHolder.itemHolder.setBackgroundColor(ContextCompat.getColor(context, R.color.contactsGreen));
                viewHolder.setSelectedState(context, true, normalTextColor);
                viewHolder.checkHolder.setVisibility(View.VISIBLE);
                viewHolder.avatarBackground.setVisibility(View.GONE);
                viewHolder.topDelimiter.setVisibility(View.VISIBLE);
                viewHolder.bottomDelimiter.setVisibility(View.VISIBLE);

            } else {
                viewHolder.setSelectedState(context, false, normalTextColor);
                viewHolder.checkHolder.setVisibility(View.GONE);
                viewHolder.avatarBackground.setVisibility(View.VISIBLE);
                viewHolder.topDelimiter.setVisibility(View.GONE);
                viewHolder.bottomDelimiter.setVisibility(View.GONE);
                int starredCount = ContactSearchLoader.starredCount;
                if (starredCount > 0 && viewHolder.favorite) {

                    if (starredCount == 1) {
                        viewHolder.itemHolder.setBackgroundResource(singleSelector);
                    } else {
                        try {
                            int id = Integer.parseInt(viewHolder.contactId);

                            if (id == 1) {
                                viewHolder.itemHolder.setBackgroundResource(firstSelector);
                            } else {
                                if (id == ContactSearchLoader.starredCount) {
                                    viewHolder.itemHolder.setBackgroundResource(lastSelector);
                                } else {
                                    viewHolder.itemHolder.setBackgroundResource(middleSelector);
                                }
                            }

                        } catch (Exception e) {
                            Logger.logException(e);
                            viewHolder.itemHolder.setBackgroundResource(middleSelector);
                        }
                    }

                } else {
                    viewHolder.itemHolder.setBackgroundResource(transparentBackground);
                }
            }
        } catch (Exception e) {
            // If styling throws, the row position, its item view and the selection list size go to
            // the crash reporter. A failure while gathering them is swallowed, so the original
            // exception is still logged.
            try {
                int listSize = BlockListStore.getInstance().getEntries().size();
                CrashReporter.log("position: " + viewHolder.position + ", itemHolder: " + viewHolder.itemHolder + ", listsize: " + listSize);
            } catch (Exception xe) {

            }
            Logger.logException(e);
        }
    }

    /**
     * Removes the first stored entry whose number and name both equal the given contact's, then
     * returns true; the loop returns right after the removal, so shifted indexes are never read.
     * If the removed entry was flagged selected the whole list is notified; otherwise only the row
     * held by the passed contact is restyled. Returns false when nothing matched or an exception
     * was caught.
     */
    public final boolean removeSelection(Context context, SelectableContact selectedContact) {
        try {
            int listSize = BlockListStore.getInstance().getEntries().size();

            for (int i = 0; i < listSize; i++) {
                SelectableContact selectableContact = BlockListStore.getInstance().getEntries().get(i);
                if (selectableContact.getFirst() != null && selectableContact.getFirst().equals(selectedContact.getFirst()) &&
                        (selectableContact.getSecond() != null && selectableContact.getSecond().equals(selectedContact.getSecond()))) {
                    BlockListStore.getInstance().getEntries().remove(i);
                    if (selectableContact.isSelected()) {
                        notifyDataSetChanged();
                    } else {
                        updateItemState(context, selectedContact.getViewHolder(), selectedContact.getFirst(), selectedContact.getSecond());
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return false;
    }

    private void refreshItem(Context context, SelectableContact selectableContact) {
        updateItemState(context, selectableContact.getViewHolder(), selectableContact.getFirst(), selectableContact.getSecond());
    }

    /**
     * Wraps a single-row restyle in a Runnable so toggleSelection can post it through the handler.
     */
    public final Runnable refreshItemTask(final Context context, final SelectableContact selectableContact) {
        return () -> refreshItem(context, selectableContact);
    }

    /**
     * Runnable form of notifyDataSetChanged for the same delayed posting.
     */
    public final Runnable notifyChangeTask() {
        return () -> notifyDataSetChanged();
    }

    /**
     * Per-row view cache kept as the item view's tag; position, favorite and contactId are
     * refilled on every bind.
     */
    public static class ViewHolder {
        public TextView nameView;
        public TextView numberView;
        public ImageView countryFlag;
        public TextView headerText;
        public LinearLayout titleAndNumber;
        public ImageView avatarImage;
        public TextView firstLetter;
        public TextView secondLetter;
        public RelativeLayout avatarFrame;
        public RelativeLayout avatarBackground;
        public RelativeLayout itemHolder;
        public FrameLayout checkHolder;
        public View topDelimiter;
        public View bottomDelimiter;
        public int position;
        public boolean favorite;
        public String contactId;

        /**
         * Selected rows use white for both lines; unselected rows use the passed color for the
         * name and contactsGreen for the number.
         */
        public void setSelectedState(Context context, boolean selected, int normalTextColor) {
            if (selected) {
                nameView.setTextColor(Color.WHITE);
                numberView.setTextColor(Color.WHITE);
            } else {
                nameView.setTextColor(normalTextColor);
                int textColor = ContextCompat.getColor(context, R.color.contactsGreen);
                numberView.setTextColor(textColor);
            }
        }
    }

    /**
     * Only stores the text; highlighting changes once rows are bound again.
     */
    public void setFilterText(String filterText) {
        this.filterText = filterText;
    }

}
