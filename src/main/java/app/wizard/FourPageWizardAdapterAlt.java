package app.wizard;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class FourPageWizardAdapterAlt extends FragmentStatePagerAdapter implements SummaryProvider {

    /**
     * Static and non-final. Each pages array keeps the length it got in the constructor, even if
     * this value changes later.
     */
    public static int pageCount = 4;



    public Context context;
    public Fragment[] pages;

    public FourPageWizardAdapterAlt(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        pages = new Fragment[getCount()];
    }

    @Override
    public StepInfo[] getSummaryItems() {
        StepInfo[] items = new StepInfo[getCount()];
        for (int i = 0; i < getCount(); ++i) {
            // Any page not yet shown is built here. The cast requires every page, including the
            // summary fragment, to implement WizardPage.
            WizardPage page = (WizardPage) getItem(i);
            items[i] = page.getStepInfo();
        }
        return items;
    }


    @Override
    public Fragment getItem(int position) {

        // Positions past the end fall back to the last page; for example, 5 becomes 3.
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
                pages[3] = SummaryFragment.newInstance(this);
            }
        }
        return pages[position];
    }

    @Override
    public int getCount() {
        return pageCount;
    }
}
