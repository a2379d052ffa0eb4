/*
 * Binds contact rows from a cursor into list items and highlights where the dialpad query matches
 * the name or the number. newView inflates the item layout and caches its child views in a
 * ViewHolder tag, and bindView reads that tag back for each row. bindView reads name, number and
 * contact id from cursor columns 2, 4 and 3. A name match takes precedence over a number match,
 * and the method then fills the flag, photo and initials. Colours are chosen in loadColors from
 * app settings and night mode, and every bind applies them.
 */
package app.calllog.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.AppSettings;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.DialerData;

import app.call.AppUtils;
import app.call.FlagLoader;
import app.call.PhoneNumberHelper;
import logging.Logger;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.nostra13.universalimageloader.core.ImageLoader;
import androidx.cursoradapter.widget.CursorAdapter;

public class ContactsAdapter extends CursorAdapter {

    /**
     * Child views are looked up once in newView and kept as the item view's tag, so each bind of a
     * reused view skips the lookups.
     */
    public static class ViewHolder {

        public TextView nameView;
        public TextView numberView;
        public ImageView countryFlag;
        public ImageView avatar;
        public TextView firstLetter;
        public TextView secondLetter;

    }

    public final LayoutInflater inflater;
    public final TextAppearanceSpan highlightSpan;
    /**
     * While the query is null or empty, both index methods return -1 and rows show without
     * highlighting.
     */
    public String query;

    public int backgroundRes;
    public int textColor;
    public int numberColor;


    public ContactsAdapter(Context context) {
        // The adapter starts without a cursor, so getCount reports 0 until one is set.
        super(context, null, 0);
        inflater = LayoutInflater.from(context);
        highlightSpan = new TextAppearanceSpan(context, R.style.DialpadSearchTextHiglight);

        loadColors(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final ContactsAdapter.ViewHolder views = (ContactsAdapter.ViewHolder)view.getTag();

        String name = cursor.getString(2); // name
        String rawNumber = cursor.getString(4); // number
        String contactId = cursor.getString(3); // contact id
        // The avatar is the contact's photo, which the image loader reads through the contact URI.
        String photoURI = contactId != null ? ContactsContract.Contacts.CONTENT_URI + "/" + contactId : null;

        DialerData numberData = PhoneNumberHelper.parseToDialerData(context, rawNumber);

        // The number match is a case-insensitive substring. The name match is a regex where each
        // key stands for its letters. For query "23" the regex is "[2abc][3def].*", and on "Ed
        // Adams" it first matches at index 3, which highlights "Ad".
        int numberIndex = indexOfQuery(numberData.getRawNumber());
        int nameIndex = regexMatchStart(name);

        try {
            if (numberIndex == -1 && nameIndex == -1) {
                // Show it as it is
                views.numberView.setText(numberData.getRawNumber());
                views.nameView.setText(name);
            } else if (nameIndex != -1) {
                // Name matches, number is fine
                try {
                    SpannableString spannable = new SpannableString(name);
                    // The span covers query.length() characters from the match start. If that runs
                    // past the end of the name, setSpan throws, and the catch shows the plain name
                    // instead.
                    spannable.setSpan(highlightSpan, nameIndex, nameIndex + query.length(), 0);
                    views.nameView.setText(spannable);
                } catch (IndexOutOfBoundsException e) {
                    Logger.log(e);
                    views.nameView.setText(name);
                }
                views.numberView.setText(numberData.getRawNumber());
            } else {
                // Number matches, name is fine
                try {
                    // Highlight search query!
                    SpannableString spannable = new SpannableString(numberData.getRawNumber());
                    // Here the span covers query.length() characters from the substring match. If
                    // setSpan throws, the catch falls back to the unhighlighted number.
                    spannable.setSpan(highlightSpan, numberIndex, numberIndex + query.length(), 0);
                    views.numberView.setText(spannable);
                } catch (IndexOutOfBoundsException e) {
                    // Handle the exception gracefully
                    Logger.log(e);
                    // Fallback: just show the number without highlighting
                    views.numberView.setText(numberData.getRawNumber());
                }
                views.nameView.setText(name);
            }

            // Country flag and avatar image
            views.countryFlag.setImageDrawable(null);
            FlagLoader.showCountryFlag(context, views.countryFlag, numberData.getCountryCode());

            // The image is cleared before the asynchronous load, so a reused item view does not
            // briefly show the previous contact's photo. photoURI is null when the row has no
            // contact id.
            views.avatar.setImageDrawable(null);
            ImageLoader.getInstance().displayImage(photoURI, views.avatar, AppUtils.getSampledOptions());

            final String str = name;

            if (str != null && str.length() != 0) {
                // Both letters are reset first because either may be left unset below, and the
                // item view may be reused. The letters are the first characters of the first two
                // whitespace-separated words, so "Ada King" gives "A" and "K". A leading space in
                // "  Ada" splits to ["", "Ada"], which leaves the first letter empty and sets the
                // second to "A".
                views.firstLetter.setText("");
                views.secondLetter.setText("");
                String[] drawnames = str.split("\\s+");
                if (drawnames != null && drawnames.length > 0) {
                    if (drawnames[0] != null && drawnames[0].length() > 0) {
                        views.firstLetter.setText(drawnames[0].substring(0, 1));
                    }
                    if (drawnames.length > 1 && drawnames[1] != null && drawnames[1].length() > 0) {
                        views.secondLetter.setText(drawnames[1].substring(0, 1));
                    }
                }
            } else {
                views.firstLetter.setText("?");
                views.secondLetter.setText("");
            }

            view.setClickable(false);
            applyColors(view, views);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(R.layout.contact_list_item, parent, false);

        // cache the views
        final ContactsAdapter.ViewHolder views = new ContactsAdapter.ViewHolder();
        views.nameView = view.findViewById(R.id.title);
        views.numberView = view.findViewById(R.id.text1);
        views.countryFlag = view.findViewById(R.id.country_flag);

        // Avatar
        views.avatar = view.findViewById(R.id.avatar_image);
        views.firstLetter = view.findViewById(R.id.first_letter);
        views.secondLetter = view.findViewById(R.id.second_letter);

        view.setTag(views);
        return view;
    }

    @Override
    public int getCount() {
        Cursor nullableCursor = getCursor();
        // Reports no rows while getCursor() returns null, rather than taking the superclass count.
        if (nullableCursor == null) {
            return 0;
        }
        return super.getCount();
    }

    /**
     * Both strings are lower-cased in the default locale before the search. For example, query
     * "55" in "0155512" gives 2.
     */
    public final int indexOfQuery(String rawNumber) {
        if (!TextUtils.isEmpty(query)) {
            return rawNumber.toLowerCase(Locale.getDefault()).indexOf(query.toLowerCase(Locale.getDefault()));
        }
        return -1;
    }

    /**
     * The regex is rebuilt on each call. find() is unanchored, so a match can start mid-word. The
     * method returns -1 when the name is null, the query is empty, the query has no known key, or
     * nothing matches.
     */
    public final int regexMatchStart(String name) {
        if (name != null && !TextUtils.isEmpty(query)) {
            String regex = DialpadRegex.toSearchRegex(query);
            if (regex != null) {
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(name.toLowerCase(Locale.getDefault()));
                if (matcher.find()) {
                    return matcher.start();
                }
            }
        }
        return -1;
    }

    public final void applyColors(View view, ViewHolder holder) {
        view.setBackgroundResource(backgroundRes);
        holder.nameView.setTextColor(textColor);
        holder.numberView.setTextColor(numberColor);
    }

    /**
     * Settings are read only when this runs, and binds apply the stored fields, so a settings
     * change shows only after this runs again. For example, themeMode 2 gives selectable_item_bg
     * whatever the night mode.
     */
    public void loadColors(Context context) {
        textColor = AppSettings.getSurfaceColor(context);
        numberColor = AppSettings.getOverlayTextColor(context);

        int themeMode = AppSettings.getThemeMode(context);
        // The mask keeps only the night-mode bits of uiMode.
        int systemMode =
                context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // Theme mode 1, or mode 0 while the system is in night mode, gets the transparent background
        if (themeMode != 1 && (themeMode != 0
                || systemMode != Configuration.UI_MODE_NIGHT_YES)) {
            backgroundRes = R.drawable.selectable_item_bg;
        } else {
            backgroundRes = R.drawable.selectable_item_bg_transparent;
        }
    }

    /**
     * Only stores the query. Rows already on screen keep their old highlighting until they are
     * bound again.
     */
    public void setQuery(String query) {
        this.query = query;
    }


}
