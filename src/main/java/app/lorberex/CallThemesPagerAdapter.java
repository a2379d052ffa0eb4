/*
 * Supplies a view pager with two fragments, a featured-themes page and a theme list page. When the
 * adapter is built with a theme id and a phone number, both values go into each page's arguments
 * under "theme_id_key" and "phone_number_key". The one-argument constructor leaves hasArgs false,
 * so the pages get no such keys.
 */
package app.lorberex;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class CallThemesPagerAdapter extends FragmentPagerAdapter {
    public CallThemesPagerAdapter(FragmentManager mgr) {
        super(mgr);
    }

    public CallThemesPagerAdapter(FragmentManager mgr, Integer themeId, String phoneNumber) {
        super(mgr);
        this.themeId = themeId;
        this.phoneNumber = phoneNumber;
        hasArgs = true;
    }

    /**
     * Two fixed pages: position 0 builds FeaturedThemesFragment, every other position builds
     * CallThemesListFragment.
     */
    @Override
    public int getCount() {
        return (2);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment newFFrag;
        Bundle args;
        if (position == 0) {
            newFFrag = new FeaturedThemesFragment();
            // Without hasArgs no Bundle is set, so the featured page gets no arguments at all,
            // unlike the list page.
            if (hasArgs) {
                Bundle bundle = new Bundle();
                bundle.putString("phone_number_key", phoneNumber);
                // putInt unboxes themeId, so a null themeId throws NullPointerException here.
                bundle.putInt("theme_id_key", themeId);
                newFFrag.setArguments(bundle);
            }
        } else {

            newFFrag = new CallThemesListFragment();
            args = new Bundle();
            args.putBoolean("is_category_list", false);
            if (hasArgs) {
                args.putString("phone_number_key", phoneNumber);
                args.putInt("theme_id_key", themeId);
            }
            newFFrag.setArguments(args);
        }

        return (newFFrag);
    }

    public Integer themeId;
    public String phoneNumber;
    public boolean hasArgs = false;
}
