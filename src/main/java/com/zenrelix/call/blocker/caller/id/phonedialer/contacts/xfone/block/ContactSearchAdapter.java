/*
 * Binds a cursor of contacts to RecyclerView rows that show a name, number, country flag, avatar
 * and initials, plus a delete button. Each bind reads the number from column 1 and the name from
 * column 2, highlights the search query in each of them separately, and gives the delete button to
 * the click listener with the holder as its tag. Colors are chosen once in the constructor, from
 * fixed resources or from AppSettings, and applyColors applies them on every bind.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.block;

import android.content.Context;
import android.database.Cursor;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.AppSettings;

import app.call.FlagLoader;
import app.call.PhoneNumberHelper;

import java.util.Locale;

import adapter.BaseCursorAdapter;

import logging.Logger;

public class ContactSearchAdapter extends BaseCursorAdapter<ContactSearchAdapter.ContactViewHolder> {

    public final TextAppearanceSpan highlightSpan;
    public final Context context;
    public final LayoutInflater inflater;
    public final View.OnClickListener clickListener;
    public int primaryTextColor;
    public int secondaryTextColor;
    public int blueColor;
    public int deleteBackground;
    /**
     * Search text; null or empty disables highlighting. setQuery only stores it, so rows change on
     * their next bind.
     */
    public String query;

    public static class ContactViewHolder extends RecyclerView.ViewHolder {
        /**
         * Cursor position of the last bind; FlagLoadTask receives it along with the holder.
         */
        public int position;
        public View itemView;
        public TextView nameView;
        public TextView numberView;
        public ImageView countryFlag;
        public ImageView avatarImage;
        public TextView firstLetterView;
        public TextView secondLetterView;
        public FrameLayout deleteButton;
        public ImageView deleteButtonIcon;


        public ContactViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            nameView = itemView.findViewById(R.id.title);
            numberView = itemView.findViewById(R.id.text1);
            countryFlag = itemView.findViewById(R.id.country_flag);
            avatarImage = itemView.findViewById(R.id.avatar_image);
            firstLetterView = itemView.findViewById(R.id.first_letter);
            secondLetterView = itemView.findViewById(R.id.second_letter);
            deleteButton = itemView.findViewById(R.id.delete_btn);
            deleteButtonIcon = itemView.findViewById(R.id.delete_btn_icon);
        }
    }

    public ContactSearchAdapter(Context context, View.OnClickListener listener) {
        super(null);
        this.context = context;
        inflater = LayoutInflater.from(context);

        // Pre-allocate the text appearance span for the query text, so that we don't
        // need to re-create it each time we render the list item for a matching row.
        highlightSpan =
                new TextAppearanceSpan(context, R.style.ContactsSearchTextHiglight);

        clickListener = listener;
        // Under BlockingListFragment the text colours come from AppSettings. Elsewhere fixed
        // white shades are used.
        if(listener instanceof BlockingListFragment) {
            initThemeColors(context);
        } else {
            initColors(context);
        }
    }

    /**
     * Case-insensitive match position of the query in a name under the default locale; a null name
     * or an empty query gives -1. For example, query "an" in "Anna" gives 0.
     */
    public final int findQueryIndex(String query) {
        if (!TextUtils.isEmpty(this.query) && query != null) {
            return query.toLowerCase(Locale.getDefault()).indexOf(
                    this.query.toLowerCase(Locale.getDefault()));
        }
        return -1;
    }

    /**
     * Runs the same search on the number text. For example, query "55" in "+1555" gives 2.
     */
    public final int findNumberQueryIndex(String number) {
        if (!TextUtils.isEmpty(this.query)) {
            return number.toLowerCase(Locale.getDefault()).indexOf(
                    this.query.toLowerCase(Locale.getDefault()));
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(ContactSearchAdapter.ContactViewHolder holder, Cursor c) {
        holder.position = c.getPosition();
        String name = c.getString(2);
        String number = c.getString(1);

        int nameIndex = findQueryIndex(name);
        int numberIndex = findNumberQueryIndex(number);

        // With no match in either field, the first line shows the name, or the number when the
        // name is empty, and the second line shows the number.
        if (nameIndex == -1 && numberIndex == -1) {
            holder.nameView.setText("");
            if (TextUtils.isEmpty(name)) {
                holder.nameView.setText(number);
            } else {
                holder.nameView.setText(name);
            }
            holder.numberView.setText(number);
        } else {
            // Each field is highlighted on its own, so a match found only in the number leaves the
            // name plain.
            if (nameIndex != -1) {
                try {
                    SpannableString s = new SpannableString(name);
                    // The span covers the query length from the match. If lowercasing shifted the
                    // lengths and the end falls past the name, setSpan throws and the plain text
                    // is used.
                    s.setSpan(highlightSpan, nameIndex, nameIndex + query.length(), 0);
                    holder.nameView.setText(s);
                } catch (IndexOutOfBoundsException iobe) {
                    Logger.logError(iobe);
                    if (TextUtils.isEmpty(name)) {
                        holder.nameView.setText(number);
                    } else {
                        holder.nameView.setText(name);
                    }
                }
            } else {
                if (TextUtils.isEmpty(name)) {
                    holder.nameView.setText(number);
                } else {
                    holder.nameView.setText(name);
                }
            }
            if (numberIndex != -1) {
                try {
                    SpannableString s = new SpannableString(number);
                    s.setSpan(highlightSpan, numberIndex, numberIndex + query.length(), 0);
                    holder.numberView.setText(s);
                } catch (IndexOutOfBoundsException iobe) {
                    Logger.logError(iobe);
                    holder.numberView.setText(number);
                }
            } else {
                holder.numberView.setText(number);
            }
        }

        // Cleared before the loaders run, so a recycled row does not keep the previous row's
        // image.
        holder.countryFlag.setImageDrawable(null);
        FlagLoader.showCountryFlag(context, holder.countryFlag, PhoneNumberHelper.getCountryIso(context, number));

        holder.avatarImage.setImageDrawable(null);
        // The loader is given the name along with the holder and its bound position.
        FlagLoadTask loadTask = new FlagLoadTask(context, holder, holder.position);
        loadTask.execute(name);
        // Initials are the first characters of the first two whitespace-separated words, so "Anna
        // Maria Lopez" gives A and M. A leading space makes the first word empty, so " Bob" shows
        // no first letter and B as the second. A missing name shows a question mark.
        if (name == null || name.length() == 0) {
            holder.firstLetterView.setText("?");
            holder.secondLetterView.setText("");
        } else {
            holder.firstLetterView.setText("");
            holder.secondLetterView.setText("");
            String[] strings = name.split("\\s+");
            if (strings != null && strings.length > 0) {
                String namePart = strings[0];
                if (namePart != null && namePart.length() > 0) {
                    holder.firstLetterView.setText(strings[0].substring(0, 1));
                }
                if (strings.length > 1) {
                    namePart = strings[1];
                    if (namePart != null && namePart.length() > 0) {
                        holder.secondLetterView.setText(strings[1].substring(0, 1));
                    }
                }
            }
        }

        // The listener gets the holder as the view tag, so it can tell which row's delete button
        // was pressed.
        holder.deleteButton.setOnClickListener(clickListener);
        holder.deleteButton.setTag(holder);
        applyColors(holder);
    }


    /**
     * An OutOfMemoryError while inflating is logged, and null is returned in place of a holder.
     */
    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        try {
            view = inflater.inflate(R.layout.settings_contact_list_item, parent, false);
        } catch (OutOfMemoryError e) {
            Logger.logError(e);
            return null;
        }
        ContactViewHolder holder = new ContactViewHolder(view);
        view.setTag(holder);
        return holder;
    }

    /**
     * Fixed white shades, used when the listener is not a BlockingListFragment.
     */
    public final void initColors(Context context) {
        primaryTextColor = ContextCompat.getColor(context, R.color.white);
        secondaryTextColor = ContextCompat.getColor(context, R.color.white_transparent_80);
        blueColor = ContextCompat.getColor(context, R.color.call_history_blue);
        deleteBackground = R.drawable.theme_dark_settings_delete_blacklist_contact_btn_bg;
    }

    public final void applyColors(ContactViewHolder holder) {
        holder.nameView.setTextColor(primaryTextColor);
        holder.numberView.setTextColor(secondaryTextColor);
        holder.deleteButton.setBackgroundResource(deleteBackground);
        holder.deleteButtonIcon.setColorFilter(blueColor);
    }

    /**
     * The text colors are read from AppSettings once, at construction, so later changes there
     * reach only adapters created afterwards.
     */
    public void initThemeColors(Context context) {
        primaryTextColor = AppSettings.getSurfaceColor(context);
        secondaryTextColor = AppSettings.getOverlayTextColor(context);
        blueColor = ContextCompat.getColor(context, R.color.call_history_blue);
        deleteBackground = R.drawable.theme_dark_settings_delete_blacklist_contact_btn_bg;
    }

    public void setQuery(String query) {
        this.query = query;
    }
}
