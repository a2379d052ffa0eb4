/*
 * Rebuilds two shared lists, ContactCache and ThemeItemStore, from the contact settings stored for
 * one theme. Each stored phone number becomes a ThemeItem whose subtitle is the looked-up contact
 * name and whose image URL comes from ContactLookup. Both lists receive the same objects, but only
 * the ContactCache list is then sorted by the comparator. call returns the number of rows found,
 * or 0 when none are found or an error occurs.
 */
package app.lorberex;

import android.content.Context;

import app.call.ContactLookup;
import app.call.PhoneNumberHelper;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dbmodel.ContactSettings;

import com.orm.SugarRecord;

import java.text.Normalizer;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import logging.Logger;

public class ContactSortTask implements Callable<Integer> {

    public final Context context;
    public final int themeId;

    /**
     * Contacts with a name sort before those without one, and unnamed contacts are ordered by
     * number. Names are compared after NFKD decomposition, keeping only letters and digits,
     * mapping a few letters through normalizeChar, and ignoring case. For example, "Émile"
     * decomposes to E plus a combining accent, and the accent is dropped, so it ties with "emile"
     * and the number breaks the tie.
     */
    public final Comparator<ThemeItem> comparator = (firstContact, secondContact) -> {
                    if (firstContact.getSubtitle().isEmpty()) {
                        if (secondContact.getSubtitle().isEmpty()) {
                            return firstContact.getTitle().compareTo(secondContact.getTitle());
                        }
                        return 1;
                    } else if (secondContact.getSubtitle().isEmpty()) {
                        return -1;
                    }

                    char[] letters = Normalizer.normalize(firstContact.getSubtitle(), Normalizer.Form.NFKD).toCharArray();
                    StringBuilder stringBuilder = new StringBuilder();
                    for (char letter : letters) {
                        if (Character.isLetterOrDigit(letter)) {
                            stringBuilder.append(normalizeChar(letter));
                        }
                    }
                    String stripFirstName = stringBuilder.toString();

                    letters = Normalizer.normalize(secondContact.getSubtitle(), Normalizer.Form.NFKD).toCharArray();
                    stringBuilder = new StringBuilder();
                    for (char letter : letters) {
                        if (Character.isLetterOrDigit(letter)) {
                            stringBuilder.append(normalizeChar(letter));
                        }
                    }
                    String stripSecondName = stringBuilder.toString();

                    int value = stripFirstName.compareToIgnoreCase(stripSecondName);
                    if (value == 0) {
                        value = firstContact.getTitle().compareTo(secondContact.getTitle());
                    }
                    return value;
                };

    public ContactSortTask(Context context, int themeId) {
        this.context = context;
        this.themeId = themeId;
    }

    @Override
    public Integer call() {
        // Both lists are cleared before the query, so an empty result leaves them empty. An
        // exception partway through leaves the items added so far, unsorted.
        ContactCache.getInstance().getContacts().clear();
        ThemeItemStore.getInstance().getItems().clear();
        try {
            List<ContactSettings> result = SugarRecord.find(ContactSettings.class,
                "call_theme_id = ?",
                String.valueOf(themeId));
            if ((result != null) && (result.size() > 0)) {
                for (ContactSettings contactSettings : result) {
                    ThemeItem item = new ThemeItem();
                    String phone = contactSettings.getPhoneNumber();
                    item.setTitle(phone);
                    String contactName = PhoneNumberHelper.lookupContactName(context, item.getTitle());
                    item.setSubtitle(contactName);
                    // The contact id used as the avatar source is looked up by the resolved name,
                    // not by the number.
                    item.setImageUrl(ContactLookup.getContactId(context, contactName));
                    ContactCache.getInstance().getContacts().add(item);
                    // The same item object goes into both lists, so a change to one item shows in
                    // both; only their order differs.
                    ThemeItemStore.getInstance().getItems().add(item);
                }
                Collections.sort(ContactCache.getInstance().getContacts(), comparator);
                return result.size();
            }
        } catch(Exception e) {
            Logger.log(e);
        }
        return 0;
    }

    /**
     * Replace special characters with standard alpha-numeric equivalent
     *
     * @param letter Letter to normalise
     * @return Normalised letter
     */
    public final char normalizeChar(char letter) {
        // Unicode gives these letters no decomposition, so the NFKD step cannot reduce them. They
        // are mapped by hand to base letters, and the case-insensitive comparison makes the
        // lowercase result match either case.
        switch(letter) {
            case '\u00d0': // fall
            case '\u0110': // fall
            case '\u0111': // fall
            case '\u0189':
                return 'd';
            case '\u0141': // fall
            case '\u0142':
                return 'l';
            case '\u00d8': // fall
            case '\u00f8':
                return 'o';
            default:
                return letter;
        }
    }
}
