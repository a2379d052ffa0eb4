package app.wizard;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class FivePageWizardAdapterExtra extends FragmentStatePagerAdapter implements SummaryProvider {

    /**
     * Static and non-final. The pages array size is fixed from getCount() when the instance is
     * constructed.
     */
    public static int pageCount = 5;



    public Context context;
    public Fragment[] pages;

    public FivePageWizardAdapterExtra(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        pages = new Fragment[getCount()];
    }

    @Override
    public StepInfo[] getSummaryItems() {
        StepInfo[] items = new StepInfo[getCount()];
        for (int i = 0; i < getCount(); ++i) {
            // Reading the summary builds every page that has not been shown yet. The cast requires
            // each of them, the summary fragment included, to implement WizardPage.
            WizardPage page = (WizardPage) getItem(i);
            items[i] = page.getStepInfo();
        }
        return items;
    }


    @Override
    public Fragment getItem(int position) {

        // Positions at or past the end fall back to the last page; for example, 9 becomes 4.
        if (position >= getCount()) {
            position = getCount() - 1;
        }

        if (position == 0) {
            if (pages[0] == null) {
                pages[0] = new PrivacyPolicyFragment();
            }

        } else if(position == 1) {
            if (pages[1] == null) {
                pages[1] = new PermissionsFragment();
            }
        } else if(position == 2) {
            if (pages[2] == null) {
                pages[2] = new OverlayPage();
            }
        } else if(position == 3) {
            if (pages[3] == null) {
                pages[3] = new ThemesFragment();
            }
        } else if(position == 4) {
            // The summary fragment is given this adapter so it can call getSummaryItems.
            if (pages[4] == null) {
                pages[4] = SummaryFragment.newInstance(this);
            }
        }
        return pages[position];
    }

    @Override
    public int getCount() {
        return pageCount;
    }
}
