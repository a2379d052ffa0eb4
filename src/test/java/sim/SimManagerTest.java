package sim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SimManagerTest {
    private Context context;
    private TelecomManager telecom;

    @Before
    public void setUp() {
        context = ApplicationProvider.getApplicationContext();
        telecom = context.getSystemService(TelecomManager.class);
        SimManager.instance = null;
    }

    private PhoneAccountHandle addSim(String id) {
        PhoneAccountHandle handle = new PhoneAccountHandle(new ComponentName("com.android.phone", "Telephony"), id);
        telecom.registerPhoneAccount(PhoneAccount.builder(handle, id)
                .setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER).setIsEnabled(true).build());
        return handle;
    }

    /** SIMs count from 1, so 0 stays "the system picks" for DialerUtils. */
    @Test
    public void simNumbersStartAtOneAndLeadBackToTheirAccount() {
        PhoneAccountHandle first = addSim("sim1");
        assertFalse(SimManager.getInstance(context).isMultiSim());
        PhoneAccountHandle second = addSim("sim2");

        SimManager sims = SimManager.getInstance(context);
        assertEquals(2, sims.getSimCount());
        assertTrue(sims.isMultiSim());
        assertEquals(1, sims.getSimSlot(first));
        assertEquals(2, sims.getSlotIndex(second));
        assertEquals(second, sims.getPhoneAccountHandle(2));
        assertNull(sims.getPhoneAccountHandle(0));
        assertNull(sims.getPhoneAccountHandle(3));
        assertEquals(0, sims.getSimSlot(new PhoneAccountHandle(new ComponentName("other", "Other"), "x")));
    }
}
