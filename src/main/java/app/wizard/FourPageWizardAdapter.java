package app.wizard;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class FourPageWizardAdapter extends FragmentStatePagerAdapter implements SummaryProvider {

    /**
     * Static and non-final. A later change alters getCount, but not the length of a pages array
     * that already exists.
     */
    public static int pageCount = 4;



    public Context context;
    public Fragment[] pages;

    public FourPageWizardAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        pages = new Fragment[getCount()];
    }

    @Override
    public StepInfo[] getSummaryItems() {
        StepInfo[] items = new StepInfo[getCount()];
        for (int i = 0; i < getCount(); ++i) {
            // This loop also builds pages that have never been shown. The cast requires every
            // page, the summary fragment included, to implement WizardPage.
            WizardPage page = (WizardPage) getItem(i);
            items[i] = page.getStepInfo();
        }
        return items;
    }


    @Override
    public Fragment getItem(int position) {

        // Positions past the end fall back to the last page, so 6 becomes 3 and returns the
        // summary.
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
