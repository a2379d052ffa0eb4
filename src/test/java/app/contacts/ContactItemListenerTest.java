package app.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.ContactSettingsUpdater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ContactItemListenerTest {
    private final Application context = ApplicationProvider.getApplicationContext();
    private ContactItemListener tab;

    @Before
    public void addContacts() throws Exception {
        shadowOf(context).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        TestContactsProvider.register();
        TestContactsProvider.addContact(context, "Bob Brown", false, "+16505550102");
        TestContactsProvider.addContact(context, "Anna Adams", true, "+16505550101");
        TestContactsProvider.addContact(context, "Carl Cole", false, "+16505550103");
    }

    private void openTab() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        tab = new ContactItemListener();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        waitFor(() -> tab.adapter.getCount() > 0);
    }

    /** The loader and the row lookups run on background threads and answer on the main thread. */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertEquals(true, condition.getAsBoolean());
    }

    private View row(int position) {
        return tab.adapter.getView(position, null, tab.listView);
    }

    /** Each row as shown: a section header in brackets, or the contact's name. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < tab.adapter.getCount(); i++) {
            View row = row(i);
            TextView header = row.findViewById(R.id.header_text);
            TextView name = row.findViewById(R.id.title);
            rows.add(header.getVisibility() == View.VISIBLE ? "[" + header.getText() + "]" : name.getText().toString());
        }
        return rows;
    }

    private List<String> favorites() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tab.favoritesGrid.getChildCount(); i++) {
            names.add(((TextView) tab.favoritesGrid.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    @Test
    public void listsContactsInSectionsUnderTheFavourites() {
        openTab();

        assertEquals(Arrays.asList("[A]", "Anna Adams", "[B]", "Bob Brown", "[C]", "Carl Cole"), rows());
        assertEquals(Arrays.asList("Anna Adams"), favorites());
        // The A–Z index jumps to a letter's header ("#" comes first).
        assertEquals(2, tab.adapter.getPositionForSection(2));
    }

    @Test
    public void searchNarrowsTheListAndHidesTheFavourites() {
        openTab();

        ((EditText) tab.requireView().findViewById(R.id.search_edit)).setText("bro");
        waitFor(() -> tab.adapter.getCount() == 1);

        assertEquals(Arrays.asList("Bob Brown"), rows());
        assertEquals(0, favorites().size());
    }

    @Test
    public void tappingTheCallButtonOfARowCallsItsNumber() {
        openTab();

        row(3).findViewById(R.id.call_btn).performClick();

        TelecomManager telecom = context.getSystemService(TelecomManager.class);
        assertEquals("+16505550102", shadowOf(telecom).getLastOutgoingCall().address.getSchemeSpecificPart());
    }

    @Test
    public void aContactOnTheBlockListShowsAsBlocked() {
        new ContactSettingsUpdater(context, "+16505550102", true, true, "test").run();
        openTab();

        View bob = row(3);
        View anna = row(1);
        waitFor(() -> bob.findViewById(R.id.blocked_contact_btn).getVisibility() == View.VISIBLE);

        assertEquals(View.GONE, bob.findViewById(R.id.call_btn).getVisibility());
        assertEquals(View.VISIBLE, bob.findViewById(R.id.avatar_blocked_bg).getVisibility());
        waitFor(() -> anna.findViewById(R.id.call_btn).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, anna.findViewById(R.id.blocked_contact_btn).getVisibility());
    }
}
