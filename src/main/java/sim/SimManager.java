package sim;

import android.content.Context;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import java.util.Collections;
import java.util.List;

/**
 * The SIMs calls can go out on, as the call-capable phone accounts of the TelecomManager. SIMs are
 * numbered from 1 in the order the system lists those accounts; 0 stands for "no SIM chosen", so
 * the system picks one. Without the phone-state permission no account is seen.
 */
public class SimManager {

    public static SimManager instance = null;
    public final Context context;

    public SimManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static SimManager getInstance(Context context) {
        if (null == instance)
            instance = new SimManager(context);

        return instance;
    }

    public static SimManager get(Context context) {
        return getInstance(context);
    }

    public List<PhoneAccountHandle> getAccounts() {
        try {
            TelecomManager telecom = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            List<PhoneAccountHandle> accounts = telecom == null ? null : telecom.getCallCapablePhoneAccounts();
            if (accounts != null) {
                return accounts;
            }
        } catch (SecurityException e) {
            // READ_PHONE_STATE not granted
        }
        return Collections.emptyList();
    }

    public int getSimCount() {
        return getAccounts().size();
    }

    /**
     * True with more than one SIM, when the user can choose the SIM of a call.
     */
    public boolean isMultiSim() {
        return getSimCount() > 1;
    }

    public boolean isDualSim() {
        return isMultiSim();
    }

    public boolean hasMultipleSims() {
        return isMultiSim();
    }

    public boolean isEnabled() {
        return isMultiSim();
    }

    public boolean isSimAvailable() {
        return isMultiSim();
    }

    /**
     * The account of SIM number slot (from 1), or null when there is no such SIM.
     */
    public PhoneAccountHandle getPhoneAccountHandle(int slot) {
        List<PhoneAccountHandle> accounts = getAccounts();
        if (slot < 1 || slot > accounts.size()) {
            return null;
        }
        return accounts.get(slot - 1);
    }

    /**
     * The SIM number (from 1) of a call's account, or 0 when the account is no SIM of this list.
     */
    public int getSimSlot(PhoneAccountHandle handle) {
        return getAccounts().indexOf(handle) + 1;
    }

    public int getSlotIndex(PhoneAccountHandle handle) {
        return getSimSlot(handle);
    }
}
