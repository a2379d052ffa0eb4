/*
 * Supplies the fragments for a five-page ViewPager2. Page 0 is a DialpadFragment with
 * format-as-you-type on, a visible cursor, and the saved country as its region code. Pages 1 to 4
 * each map to one fixed fragment class. Every call builds a new fragment, and FragmentStateAdapter
 * keeps and restores them.
 */
package app.calls;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.lorberex.CallThemesFragment2;
import app.call.CountryPrefs;
import app.callblock.SettingsFragment;
import app.calllog.ui.DialpadFragment;
import app.contacts.ContactItemListener;
import app.recording2.GeneralSettingsFragment;

import java.util.Locale;

public class DialerPagerAdapter extends FragmentStateAdapter {

    public final Context context;

    public DialerPagerAdapter(FragmentActivity host, Context context) {
        super(host);
        this.context = context;
    }

    @Override
    public Fragment createFragment(int position) {
        if(position == 0) {
            Fragment fragment = new DialpadFragment();
            Bundle args = new Bundle();
            args.putBoolean("EXTRA_FORMAT_AS_YOU_TYPE", true);
            args.putBoolean("EXTRA_CURSOR_VISIBLE", true);
            String region = CountryPrefs.getInstance(context).getCountry();
            if(region != null) {
                // Locale.ENGLISH keeps the upper-casing independent of the device language, so
                // "tr" becomes "TR" even under Turkish case rules; a null country stays null and
                // is stored as null.
                region = region.toUpperCase(Locale.ENGLISH);
            }
            args.putString("EXTRA_REGION_CODE", region);

            fragment.setArguments(args);
            return fragment;
        } else if(position == 1) {
            return new ContactItemListener();
        } else if(position == 2) {
            return new CallThemesFragment2();
        } else if(position == 3) {
            return new SettingsFragment();
        } else {
            // Any position other than 0 to 3 gets this fragment, which with an item count of 5
            // means only position 4.
            return new GeneralSettingsFragment();
        }
    }

    @Override
    public int getItemCount() {
        // Must stay in step with the branches in createFragment.
        return 5;
    }
}
