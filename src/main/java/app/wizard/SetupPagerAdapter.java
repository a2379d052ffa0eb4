package app.wizard;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class SetupPagerAdapter extends FragmentStatePagerAdapter implements SummaryProvider {

    public Context context;
    public Fragment[] pages;
    public static int pageCount = 4;

    public SetupPagerAdapter(FragmentManager fm, Context c) {
        super(fm);
        this.context = c;
        // The array length is fixed here from getCount(), while getItem() and getSummaryItems() call getCount() again,
        // so pageCount must not grow once an adapter exists.
        this.pages = new Fragment[getCount()];
    }

    // Number of pages
    @Override
    public int getCount() {
        return pageCount;
    }

    // Page at the given position, created on first use
    @Override
    public Fragment getItem(int position) {
        // Positions past the end map to the last page, the summary: position 7 with 4 pages gives
        // 3. Negative positions are not clamped.
        if (position >= getCount()) {
            position = getCount() - 1;
        }

        if (position == 0) {
            if (pages[0] == null) {
                pages[0] = new PrivacyPolicyFragment();
            }
        } else if (position == 1) {
            if (pages[1] == null) {
                pages[1] = new PermissionsFragment();
            }
        } else if (position == 2) {
            if (pages[2] == null) {
                pages[2] = new OverlayPage();
            }
        } else if (position == 3) {
            if (pages[3] == null) {
                // The summary gets this adapter so it can call getSummaryItems().
                pages[3] = SummaryFragment.newInstance(this);
            }
        }

        return pages[position];
    }

    @Override
    public StepInfo[] getSummaryItems() {
        StepInfo[] info = new StepInfo[getCount()];

        for (int i = 0; i < getCount(); i++) {
            // Every page must implement WizardPage or this cast throws. Calling getItem(i) also creates
            // any page not yet built.
            WizardPage page = (WizardPage) getItem(i);
            info[i] = page.getStepInfo();
        }

        return info;
    }
}
