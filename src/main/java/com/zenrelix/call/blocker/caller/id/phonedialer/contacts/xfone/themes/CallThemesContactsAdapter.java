/*
 * Binds a contacts cursor to list rows for choosing contacts, drawing header rows, name and number
 * text with the filter match highlighted, avatar initials, a country flag, and a check mark for
 * contacts already in the shared ThemeItemStore list. Rows are built once in newView, which stores
 * a ViewHolder on the view, and bindView refills that holder for each cursor position as views are
 * recycled. swapCursor hands each new cursor to the AlphabetIndexer as well, so fast-scroll
 * sections follow the list data. toggleContact and removeContact change the store list and then
 * post notifyDataSetChanged after 100 ms, so every visible row rebinds and redraws its check mark.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.themes;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.text.Spannable;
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

import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.CursorAdapter;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.DialerData;

import app.lorberex.ThemeItem;
import app.lorberex.ThemeItemStore;

import app.call.PhoneNumberHelper;
import app.call.AppUtils;
import app.call.FlagLoader;

import java.util.Locale;

import app.calls.CrashReporter;

import logging.Logger;

import com.nostra13.universalimageloader.core.ImageLoader;

public class CallThemesContactsAdapter extends CursorAdapter implements SectionIndexer {
    public final AlphabetIndexer indexer;
    public final LayoutInflater inflater;
    public final TextAppearanceSpan highlightSpan;
    /**
     * Null or empty turns highlighting off; otherwise it is matched case-insensitively in the
     * default locale against names and raw numbers.
     */
    public String filterText;
    /**
     * Set as the click listener on every contact row, so taps go to the activity and not to the
     * adapter.
     */
    public final CallThemesContactsSelectActivity clickListener;
    /**
     * Created on the thread that builds the adapter and bound to its Looper; the delayed refreshes
     * run there.
     */
    public final Handler handler = new Handler();

    public CallThemesContactsAdapter(Context context, CallThemesContactsSelectActivity clickListener) {
        // Starts with no cursor, so getCount and the section methods return 0 until swapCursor
        // supplies data.
        super(context, null, 0);

        inflater = LayoutInflater.from(context);
        String alphabet = context.getString(R.string.alphabet_call_themes);
        // sections are taken from cursor column 5
        indexer = new AlphabetIndexer(null, 5, alphabet);
        highlightSpan = new TextAppearanceSpan(context, R.style.ContactsSearchTextHiglight);
        this.clickListener = clickListener;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();

        // Kept in the holder so the crash log in updateCheckMark can report which row failed.
        int position = cursor.getPosition();
        holder.position = position;

        String name = cursor.getString(2);
        String photoUri = cursor.getString(3);
        String phoneNumber = cursor.getString(4);

        // a row with only a name is a section header
        if (name != null && photoUri == null && phoneNumber == null) {
            holder.avatarBg.setVisibility(View.GONE);
            holder.titleAndNumber.setVisibility(View.GONE);
            holder.checkHolder.setVisibility(View.GONE);

            holder.headerText.setText(name);
            holder.headerText.setVisibility(View.VISIBLE);

            // A recycled view may have been a contact row, so its click listener is cleared;
            // header rows stay clickable with no action.
            holder.itemHolder.setClickable(true);
            holder.itemHolder.setOnClickListener(null);

            // Even and odd cursor positions get different colours; for example, positions 0 and 2
            // are white and position 1 uses the odd-item colour.
            if (cursor.getPosition() % 2 == 0) {
                holder.itemHolder.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            } else {
                holder.itemHolder.setBackgroundColor(ContextCompat.getColor(context, R.color.call_themes_contacts_select_odd_item_bg));
            }

            return;
        }

        // Builds the raw number and country code used by the subtitle, the flag and the check-mark
        // lookup.
        DialerData dialerData = PhoneNumberHelper.parseToDialerData(context, phoneNumber);

        holder.headerText.setVisibility(View.GONE);
        holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.call_themes_contacts_select_item_title));
        holder.subtitleText.setTextColor(ContextCompat.getColor(context, R.color.call_themes_contacts_select_item_subtitle));

        // Each index is -1 when there is no filter or no match, and then that text is shown
        // without a span.
        int nindex = indexOfName(name);
        int pindex = indexOfNumber(dialerData.getRawNumber());

        if (nindex != -1 || pindex != -1) {

            if (nindex != -1) {
                try {
                    Spannable str = new SpannableString(name);
                    // The span covers the matched range; with name "Anna Lee" and filter "lee",
                    // the index is 5 and characters 5 to 8 are highlighted.
                    str.setSpan(highlightSpan, nindex, nindex + filterText.length(), 0);
                    holder.titleText.setText(str);
                } catch (IndexOutOfBoundsException e) {
                    Logger.logException(e);
                    if (TextUtils.isEmpty(name)) {
                        holder.titleText.setText(dialerData.getRawNumber());
                    } else {
                        holder.titleText.setText(name);
                    }
                }
            } else {
                if (TextUtils.isEmpty(name)) {
                    holder.titleText.setText(dialerData.getRawNumber());
                } else {
                    holder.titleText.setText(name);
                }
            }

            if (pindex != -1) {
                try {
                    Spannable str = new SpannableString(dialerData.getRawNumber());
                    str.setSpan(highlightSpan, pindex, pindex + filterText.length(), 0);
                    holder.subtitleText.setText(str);
                } catch (IndexOutOfBoundsException e) {
                    Logger.logException(e);
                    holder.subtitleText.setText(dialerData.getRawNumber());
                }
            } else {
                holder.subtitleText.setText(dialerData.getRawNumber());
            }
        } else {
            // A row with no match shows the name, or the raw number if the name is empty.
            holder.titleText.setText("");
            if (TextUtils.isEmpty(name)) {
                holder.titleText.setText(dialerData.getRawNumber());
            } else {
                holder.titleText.setText(name);
            }

            holder.subtitleText.setText(dialerData.getRawNumber());
        }

        holder.titleAndNumber.setVisibility(View.VISIBLE);

        // The old image is cleared first, so a recycled row does not show the previous contact's
        // flag or photo while the new one loads.
        holder.countryFlag.setImageDrawable(null);
        FlagLoader.showCountryFlag(context, holder.countryFlag, dialerData.getCountryCode());

        holder.avatarImage.setImageDrawable(null);
        ImageLoader.getInstance().displayImage(photoUri, holder.avatarImage, AppUtils.getSampledOptions());

        // Initials are the first letters of the first two whitespace-separated words, or "?" when
        // there is no name.
        if (name == null || name.length() == 0) {
            holder.firstLetter.setText("?");
            holder.secondLetter.setText("");
        } else {

            holder.firstLetter.setText("");
            holder.secondLetter.setText("");
            // "Mary Ann Smith" gives "M" and "A"; " Bob" splits into "" and "Bob", so the first
            // letter stays blank and the second is "B".
            String[] names = name.split("\\s+");

            if (names != null && names.length > 0) {
                String name1 = names[0];
                if (name1 != null && name1.length() > 0) {
                    holder.firstLetter.setText(names[0].substring(0, 1));
                }

                if (names.length > 1) {
                    String name2 = names[1];
                    if (name2 != null && name2.length() > 0) {
                        holder.secondLetter.setText(names[1].substring(0, 1));
                    }
                }
            }
        }

        holder.avatarBg.setVisibility(View.VISIBLE);
        holder.checkHolder.setVisibility(View.VISIBLE);

        // The contact-row version of the alternating background uses drawables instead of flat
        // colours.
        if (cursor.getPosition() % 2 == 0) {
            holder.itemHolder.setBackground(ContextCompat.getDrawable(context, R.drawable.selectable_item_bg));
        } else {
            holder.itemHolder.setBackground(ContextCompat.getDrawable(context, R.drawable.call_themes_contacts_select_odd_item_bg));
        }

        holder.itemHolder.setOnClickListener(clickListener);
        // The tag gives the click handler this holder from the clicked view.
        holder.itemHolder.setTag(holder);

        // The check mark is worked out again on every bind, because the store list can change
        // between binds.
        updateCheckMark(holder, dialerData.getRawNumber(), name);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        View view;
        try {
            view = inflater.inflate(R.layout.call_themes_contacts_select_list_item, parent, false);
        } catch (OutOfMemoryError ex) {
            Logger.logException(ex);
            return null;
        }

        ViewHolder holder = new ViewHolder();

        holder.titleText = view.findViewById(R.id.title);
        holder.subtitleText = view.findViewById(R.id.text1);
        holder.countryFlag = view.findViewById(R.id.country_flag);
        holder.headerText = view.findViewById(R.id.header_text);
        holder.titleAndNumber = view.findViewById(R.id.title_and_number);

        holder.avatarImage = view.findViewById(R.id.avatar_image);
        holder.firstLetter = view.findViewById(R.id.first_letter);
        holder.secondLetter = view.findViewById(R.id.second_letter);
        holder.avatarBg = view.findViewById(R.id.avatar_bg);
        holder.itemHolder = view.findViewById(R.id.item_holder);

        holder.checkHolder = view.findViewById(R.id.check_holder);
        holder.uncheckedIcon = view.findViewById(R.id.unchecked);
        holder.checkedIcon = view.findViewById(R.id.checked);

        // bindView depends on this tag; each row view is expected to come from newView.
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
        if (getCursor() == null) {
            return 0;
        }
        return indexer.getPositionForSection(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        if (getCursor() == null) {
            return 0;
        }
        return indexer.getSectionForPosition(position);
    }

    @Override
    public Cursor swapCursor(Cursor c) {
        // The indexer gets the cursor before the adapter swaps it, so section lookups use the same
        // data the list shows.
        indexer.setCursor(c);
        return super.swapCursor(c);
    }

    /**
     * Returns the position of the first case-insensitive match of the filter, for example 0 for
     * "Bob" with filter "BO".
     */
    public final int indexOfName(String name) {
        if (!TextUtils.isEmpty(filterText) && name != null) {
            return name.toLowerCase(Locale.getDefault()).indexOf(filterText.toLowerCase(Locale.getDefault()));
        }
        return -1;
    }

    public final int indexOfNumber(String number) {
        if (!TextUtils.isEmpty(filterText)) {
            return number.toLowerCase(Locale.getDefault()).indexOf(filterText.toLowerCase(Locale.getDefault()));
        }
        return -1;
    }

    /**
     * Scans the whole store list and returns true for the first item whose title and subtitle are
     * both non-null and equal to the two arguments.
     */
    public final boolean isContactChecked(String phoneTitle, String phoneNumber) {
        int listSize = ThemeItemStore.getInstance().getItems().size();
        if (listSize > 0) {
            for (int i = 0; i < listSize; i++) {
                ThemeItem pi = ThemeItemStore.getInstance().getItems().get(i);
                if (pi.getTitle() != null && pi.getTitle().equals(phoneTitle)) {
                    if (pi.getSubtitle() != null && pi.getSubtitle().equals(phoneNumber)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Deletes a matching item if there is one, and otherwise appends the item; both paths schedule
     * a refresh.
     */
    public void toggleContact(ThemeItem phoneItem) {
        boolean removed = removeContact(phoneItem);
        if (removed) {
            return;
        }

        try {
            ThemeItemStore.getInstance().getItems().add(phoneItem);
            handler.postDelayed(refreshTask(), 100);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Shows the checked or unchecked icon; if the lookup throws, both icons keep the visibility
     * they already had.
     */
    public final void updateCheckMark(ViewHolder holder, String phoneNumber, String phoneTitle) {
        try {
            if (isContactChecked(phoneNumber, phoneTitle)) {
                holder.uncheckedIcon.setVisibility(View.GONE);
                holder.checkedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkedIcon.setVisibility(View.GONE);
                holder.uncheckedIcon.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            // Diagnostics are written in a separate try, so a failure while reporting cannot hide
            // the original exception.
            try {
                int size = ThemeItemStore.getInstance().getItems().size();
                CrashReporter.log("position: " + holder.position + ", itemHolder: " + holder.itemHolder + ", listsize: " + size);
            } catch (Exception ex2) {
            }
            Logger.logException(ex);
        }
    }

    /**
     * Removes only the first item whose title and subtitle match, then returns at once, so the
     * loop never reads indexes shifted by the removal; on an exception it returns false.
     */
    public final boolean removeContact(ThemeItem phoneItem) {
        try {
            int size = ThemeItemStore.getInstance().getItems().size();
            for (int i = 0; i < size; i++) {
                ThemeItem pi = ThemeItemStore.getInstance().getItems().get(i);
                if (pi.getTitle() != null && pi.getTitle().equals(phoneItem.getTitle())) {
                    if (pi.getSubtitle() != null && pi.getSubtitle().equals(phoneItem.getSubtitle())) {
                        ThemeItemStore.getInstance().getItems().remove(i);

                        handler.postDelayed(refreshTask(), 100);
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        return false;
    }

    @Override
    public Object[] getSections() {
        return indexer.getSections();
    }

    /**
     * Returns a new Runnable on each call that rebinds all visible rows.
     */
    public final Runnable refreshTask() {
        return this::notifyDataSetChanged;
    }

    /**
     * Does not refresh by itself; the new text takes effect on the next bind.
     */
    public void setFilterText(String text) {
        filterText = text;
    }

    /**
     * Caches the row's child views so bindView does not look them up on every bind.
     */
    public static class ViewHolder {
        public TextView titleText;
        public TextView subtitleText;
        public ImageView countryFlag;
        public TextView headerText;
        public LinearLayout titleAndNumber;
        public ImageView avatarImage;
        public TextView firstLetter;
        public TextView secondLetter;
        public RelativeLayout avatarBg;
        public LinearLayout itemHolder;
        public FrameLayout checkHolder;
        public FrameLayout uncheckedIcon;
        public FrameLayout checkedIcon;
        public int position;
    }
}
