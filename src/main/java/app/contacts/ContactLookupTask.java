/*
 * Looks up what is known about one phone number off the main thread and shows it in a
 * ContactSection. doInBackground reads the stored ContactSettings row for the number to get its
 * blocked flag and lorbeRexId. When contactType is above 1, findContacts also searches the device
 * contacts for other numbers under the same display name. The filled section goes to the listener
 * and to ResultHolder, and onPostExecute then binds it to the section's holder on the main thread.
 * Both the context and the listener are held weakly, so the task does not keep a screen alive
 * while it runs.
 */
package app.contacts;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.orm.SugarRecord;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.CallMasterApp;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dbmodel.ContactSettings;

import logging.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import sim.SimManager;
import app.call.PhoneNumberHelper;

public class ContactLookupTask extends AsyncTask<String, Void, ContactSection> {
    /**
     * If the listener has been collected by the time the lookup ends, doInBackground returns null
     * and onPostExecute binds nothing. A collected context only makes findContacts and
     * onPostExecute fall back to the app-wide context.
     */
    public final WeakReference<Context> contextRef;
    public final WeakReference<ContactSection> listenerRef;

    /**
     * Only values greater than 1 make doInBackground read params[1] and run the device contacts
     * search.
     */
    public final int contactType;

    public ContactLookupTask(Context context, ContactSection listener, int contactType) {
        contextRef = new WeakReference<>(context);
        listenerRef = new WeakReference<>(listener);
        this.contactType = contactType;
    }

    /**
     * params[0] is the number. It is compared with E.164 strings in findContacts, so it has to be
     * in that form for the self-match to be skipped. params[1] is the display name and is read
     * only when contactType is above 1. The method returns the filled listener, or null if the
     * listener is gone or any step throws.
     */
    @Override public ContactSection doInBackground(String... params) {

        boolean blocked = false;
        String number = params[0];

        try {

            // Stays 0 when no settings row exists for the number.
            Integer lorbeRexId = 0;

            // Do lookup
            List<ContactSettings> settingsList = SugarRecord.find
                    (ContactSettings.class, "phone_number = ?", number);
            // Only the first stored row for the number is used, and any further rows with the same
            // phone_number are ignored.
            ContactSettings contactSettings = null;
            if (settingsList != null && settingsList.size() != 0) {
                contactSettings = settingsList.get(0);
            }
            if (contactSettings != null) {
                blocked = contactSettings.isBlocked();
                lorbeRexId = contactSettings.getLorbeRexId();
            }


            // Null means "not searched". onPostExecute then counts only the looked-up number and
            // leaves the holder's number list untouched.
            ArrayList<CallNumber> matches = null;
            if (contactType > 1) {
                matches = findContacts(params[1], number);
            }

            ContactSection listener = listenerRef.get();
            if (listener != null) {
                listener.setBlocked(blocked);
                listener.setLorbeRexId(lorbeRexId);
                listener.setMatches(matches);

                // Each successful run overwrites the shared result, so ResultHolder keeps the
                // section from whichever task finished last.
                ResultHolder.getInstance().setResult(listener);
                return listener;
            }
        } catch(Exception e) {
            // Any failure, including one from the database lookup, ends with a null result, so
            // onPostExecute skips binding.
            Logger.logException(e);
        }

        return null;
    }

    /**
     * Gets the phone rows of visible contacts whose display name equals displayName. Each number
     * is stripped of non-dial characters and formatted to E.164. The one equal to the searched
     * number is dropped, and the rest are deduplicated by their E.164 form. Each kept number
     * becomes a CallNumber carrying its stored blocked flag, lorbeRexId and, on dual-SIM devices,
     * its SIM for calls. For example, if "Ann" has the searched number plus two rows that both
     * format to the same other E.164 string, the result holds one CallNumber. The method returns
     * null when there is no context, the cursor is null or the query throws, and an empty list
     * when nothing qualifies.
     */
    public final ArrayList<CallNumber> findContacts(String displayName, String number) {
        Context context = contextRef.get();

        if (context == null) {
            context = CallMasterApp.getAppContext();
        }

        if (context == null) {
            return null;
        }

        Cursor phoneCursor = null;
        ArrayList<CallNumber> matches = null;
        try {
            // The projection order NUMBER, TYPE, LABEL must match the indexes 0, 1 and 2 read
            // below.
            phoneCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.LABEL},
                    "display_name = ? AND in_visible_group = 1",

                    new String[]{displayName}, ContactsContract.Contacts.SORT_KEY_PRIMARY + " ASC");

            if (phoneCursor != null) {
                matches = new ArrayList<>();
                while (phoneCursor.moveToNext()) {
                    // Each row has its own try, so one bad row is logged and skipped instead of
                    // ending the loop.
                    try {

                        String foundNum = phoneCursor.getString(0);
                        int type = phoneCursor.getInt(1);
                        String label = phoneCursor.getString(2); // custom label, used when type is 0

                        // check, if number is valid
                        if (foundNum != null) {
                            // Strip here
                            foundNum = PhoneNumberHelper.stripNonDialChars(foundNum);

                            String foundNumE164 = PhoneNumberHelper.formatNumberE164(
                                    context, foundNum);
                            // if after conversion to E164 format the number differs
                            // from the search parameter
                            if (!foundNumE164.equals(number)) {
                                // With an empty list the duplicate scan could find nothing, so the
                                // first entry is added directly. Both branches build the
                                // CallNumber the same way.
                                boolean first = matches.isEmpty();

                                if (first) {
                                    boolean block = false;
                                    int theme = 0;
                                    // The SIM choice is copied only when the device reports dual
                                    // SIM; otherwise it stays 0.
                                    int dualSimForCalls = 0;

                                    List<ContactSettings> settingsList2 = SugarRecord.find
                                            (ContactSettings.class, "phone_number = ?", foundNumE164);
                                    ContactSettings contactSettings = null;
                                    if (settingsList2 != null && settingsList2.size() != 0) {
                                        contactSettings = settingsList2.get(0);
                                    }
                                    if (contactSettings != null) {
                                        block = contactSettings.isBlocked();
                                        theme = contactSettings.getLorbeRexId();
                                        if (SimManager.getInstance(context).isDualSim()) {
                                            dualSimForCalls = contactSettings.getSimForCalls();
                                        }
                                    }
                                    // It's first! Just add...
                                    matches.add(new CallNumber
                                            (foundNumE164, type, label, block, theme, dualSimForCalls));
                                } else {
                                    // It's not first. Check if the E164 is already added
                                    boolean alreadyAdded = false;
                                    // A linear scan by E.164 string, so two device rows that
                                    // format to the same number add only one CallNumber.
                                    for (CallNumber foundContact : matches) {
                                        if (foundNumE164.equals(foundContact.getNumber())) {
                                            alreadyAdded = true;
                                            break;
                                        }
                                    }

                                    if (!alreadyAdded) {
                                        boolean block = false;
                                        int theme = 0;
                                        int dualSimForCalls = 0;

                                        List<ContactSettings> settingsList2 = SugarRecord.find
                                                (ContactSettings.class, "phone_number = ?", foundNumE164);
                                        ContactSettings contactSettings = null;
                                        if (settingsList2 != null && settingsList2.size() != 0) {
                                            contactSettings = settingsList2.get(0);
                                        }
                                        if (contactSettings != null) {
                                            block = contactSettings.isBlocked();
                                            theme = contactSettings.getLorbeRexId();
                                            if (SimManager.getInstance(context).isDualSim()) {
                                                dualSimForCalls = contactSettings.getSimForCalls();
                                            }
                                        }
                                        // This is a new contact. Add.
                                        matches.add(new CallNumber
                                                (foundNumE164, type, label, block, theme, dualSimForCalls));
                                    }
                                }

                            }
                        }

                    } catch(Exception e) {
                        Logger.logException(e);
                    }
                }
                phoneCursor.close();
            }
        } catch (Exception e) {
            Logger.logException(e);
            // An outer failure throws away any list already built, and the caller sees null.
            matches = null;
        }
        return matches;
    }

    /**
     * The count starts at 1 for the looked-up number and adds one per extra match. For example,
     * two matches give setNumberAndCount(number, 3), while null matches give 1. The theme action
     * is enabled only for a positive lorbeRexId.
     */
    @Override public void onPostExecute(ContactSection result) {
        if (result != null) {
            Context context = contextRef.get();
            if (context == null) {
                context = CallMasterApp.getAppContext();
            }
            if (context != null) {
                int count = 1;
                // The holder's number list is replaced only when a search ran, so a null result
                // leaves whatever the holder had.
                if (result.getMatches() != null) {
                    result.getHolder().setNumbers(result.getMatches());
                    count += result.getMatches().size();
                }
                result.getHolder().setNumberAndCount(result.getNumber(), count);


                boolean hasLorbeRex = false;
                // lorbeRexId is an Integer; null or 0 means no theme.
                if ((result.getLorbeRexId() != null) && result.getLorbeRexId() > 0) {
                    hasLorbeRex = true;
                }
                result.getHolder().bindThemeAction(hasLorbeRex);
                result.getHolder().bindNumber(context, result.getNumber(), true);
            }
        }
    }
}
